/*
 * Runs the game as a full-screen canvas with its own update thread and a stack of screens, where
 * the last element is the top screen. The constructor starts the thread, loads the tracks listed
 * in GameConfig into a SoundManager, and registers for global and key events. The run loop only
 * repaints until the first paint has pushed a GameScene, then updates every screen with the
 * elapsed milliseconds. paint draws all screens bottom to top, while pause, resume and pointer
 * input reach only the top screen.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

import sk.minotra.scene.GameScene;
import sk.minotra.scene.Screen;
import sk.minotra.sound.SoundManager;
import sk.minotra.util.StateHelper;

/**
 * Hauptklasse des Spiels - extends GameCanvas und verwaltet die Spieloberflaeche.
 * Verwaltet Screens, Audio und Game-Loop.
 */
public final class GameView extends GameCanvas implements Runnable, GlobalEventListener, KeyListener {

	// Bildschirmabmessungen mit Standardwerten (wird von paint() nachgeführt).
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// Design-Format aus dem Aufloesungs-String
	private static int designWidth = 0;
	private static int designHeight = 0;

	static {
		try {
			String s = "360x480";
			// The size string is split at its "x", so "360x480" gives 360 for the width and 480
			// for the height; any parse exception is swallowed and both pairs keep 0.
			screenWidth = designWidth = Integer.valueOf(s.substring(0, s.indexOf("x")));
			screenHeight = designHeight = Integer.valueOf(s.substring(s.indexOf("x") + 1));
		} catch (Exception ex) {
		}
	}

	/**
	 * run keeps looping only while the running thread is the one stored here.
	 */
	private static Thread thread;
	private Vector screens = new Vector(); // Stack von Screens (letzter = aktuell)
	private long lastTime; // Zeitstempel des letzten Spiel-Tick

	private boolean isPaused;
	private boolean wrongOrientation;
	private boolean initialized;

	public static SoundManager audioManager;
	private UiApplication application;

	private static int fps = 0;
	private static long fpsTimeDiff = 0;
	private static int fpsCount = 0;
	private static long lastUpdateTime = 0;

	public GameView() {
		// Passing false keeps key events delivered to keyPressed and keyReleased, which keyDown
		// and keyUp feed.
		super(false);

		setFullScreenMode(true);

		thread = new Thread(this);
		thread.start();
		isPaused = false;
		initialized = false;
		lastTime = 0;
		wrongOrientation = false;

		// AudioManager initialisieren
		audioManager = new SoundManager(2);
		audioManager.loadTracks(
				GameConfig.musicFiles,
				GameConfig.trackTypes,
				GameConfig.trackFlags);

		this.application = UiApplication.getUiApplication();
		this.application.addGlobalEventListener(this);
		this.application.addKeyListener(this);
	}

	public final void eventOccurred(long guid, int type, int data0, Object data1, Object data2) {
		// GUID des Ereignisses, auf das die Anwendung reagiert
		if (guid == 5961289116197897667L) {
			switch (type) {
			case 1:
				hideNotify();
				break;
			case 2:
				showNotify();
			}
		}
	}

	public final boolean keyChar(char key, int status, int time) {
		return false;
	}

	public final boolean keyDown(int keycode, int time) {
		// Keys that StateHelper.isSentinel accepts are forwarded as code 4098 and escape as
		// itself; returning true consumes the key, and false leaves it to the platform.
		if (StateHelper.isSentinel(Keypad.key(keycode))) {
			keyPressed(4098);
			return true;
		} else if (Keypad.key(keycode) == Keypad.KEY_ESCAPE) {
			keyPressed(Keypad.KEY_ESCAPE);
			return true;
		}
		return false;
	}

	public final boolean keyRepeat(int keycode, int time) {
		return false;
	}

	public final boolean keyStatus(int keycode, int time) {
		return false;
	}

	public final boolean keyUp(int keycode, int time) {
		if (StateHelper.isSentinel(Keypad.key(keycode))) {
			keyReleased(4098);
			return true;
		} else if (Keypad.key(keycode) == Keypad.KEY_ESCAPE) {
			keyReleased(Keypad.KEY_ESCAPE);
			return true;
		}
		return false;
	}

	public final void hideNotify() {
		// The isPaused flag makes repeated calls no-ops, so audio is stopped and the top screen
		// paused once per pause.
		if (isPaused)
			return;
		isPaused = true;
		audioManager.stopAll();
		if (screens.size() > 0)
			((Screen) screens.lastElement()).pause();
	}

	public final void showNotify() {
		if (!isPaused)
			return;
		isPaused = false;
		if (screens.size() > 0)
			((Screen) screens.lastElement()).resume();
		repaint();
	}

	public final boolean isPaused() {
		return isPaused;
	}

	/**
	 * Haupt-Update-Loop - wird im Game-Thread ausgefuehrt.
	 */
	public final void run() {
		while (Thread.currentThread() == thread) {
			Thread.yield();

			long currentTime;
			// A tick runs only once at least 40 ms have passed since the last one; in between, the
			// loop only yields.
			if ((currentTime = System.currentTimeMillis()) - lastTime >= 40) {
				// FPS-Messung
				{
					if (lastUpdateTime != 0) {
						fpsTimeDiff += currentTime - lastUpdateTime;
						fpsCount++;

						// Counts ticks per second: with a tick every 50 ms, fpsTimeDiff reaches
						// 1000 after 20 ticks and fps becomes 20.
						if (fpsTimeDiff >= 1000) {
							fps = fpsCount;
							fpsCount = 0;
							fpsTimeDiff = 0;
						}
					}
				}

				// Nicht initialisiert → Repaint triggern
				if (!initialized) {
					repaint();
					// Advancing lastTime here keeps the waiting time before initialization out of
					// the first real delta.
					lastTime = currentTime;
					continue;
				}

				// Falsche Orientierung → nur Repaint
				if (wrongOrientation) {
					// lastTime is left unchanged here, so a long spell in this state later
					// produces a gap over 2 s and the pause/resume cycle below.
					repaint();
					continue;
				}

				// Resume nach langem Pause-Intervall (> 2s)
				if (currentTime - lastTime > 2000 && lastTime != 0) {
					hideNotify();
					showNotify();
				}

				// 5ms Sleep zwischen Ticks
				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}

				// Screen-Update mit deltaTime
				int screenCount = screens.size();
				for (int i = 0; i < screenCount; i++) {
					((Screen) screens.elementAt(i)).update(currentTime - lastTime);
				}

				// lastTime is read again after the updates, so the time spent updating is not
				// counted in the next delta.
				lastTime = System.currentTimeMillis();
				lastUpdateTime = lastTime;
			}
		}
	}

	/**
	 * Zeichnet den aktuellen Screen auf den Canvas.
	 * Bei falscher Orientierung wird nichts gemalt.
	 */
	public final void paint(Graphics g) {
		// Canvas-Abmessungen merken
		screenHeight = g.getClipHeight();
		screenWidth = g.getClipWidth();
		// Abmessungen fest auf das Design-Format (360x480) setzen
		screenWidth = 360;
		screenHeight = 480;

		// Orientierung weicht vom Design-Format ab: Breite/Hoehe tauschen, nichts malen
		if ((designWidth < designHeight && screenWidth > screenHeight)
				|| (designWidth > designHeight && screenWidth < screenHeight)) {
			wrongOrientation = true;
			int height = screenHeight;
			screenHeight = screenWidth;
			screenWidth = height;
			return;
		}
		wrongOrientation = false;

		// Erster Start: GameScene laden
		if (!initialized) {
			// The flag is set before the scene is built, so the scene is created once; StateHelper
			// flags are reset before its init.
			initialized = true;
			Screen initialScene = new GameScene(this);

			StateHelper.resetFlags();
			initialScene.init();
			screens.addElement(initialScene);
		}

		// Screen rendern
		if (screens.size() > 0) {
			g.setColor(0x000000);
			// The area is cleared to black before the screens draw; the earliest screen is drawn
			// first and the top screen last.
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, screenWidth, screenHeight);

			int screenCount = screens.size();
			for (int i = 0; i < screenCount; i++) {
				((Screen) screens.elementAt(i)).paint(g);
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		if (wrongOrientation)
			return;
		if (screens.size() > 0) {
			((Screen) screens.lastElement()).pointerPressed(x, y);
		}
	}

	public final void pointerDragged(int x, int y) {
		if (wrongOrientation)
			return;
		if (screens.size() > 0) {
			((Screen) screens.lastElement()).pointerDragged(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (wrongOrientation)
			return;
		// Only the top screen gets the release, and without coordinates.
		if (screens.size() > 0) {
			((Screen) screens.lastElement()).pointerReleased();
		}
	}
}
