/*
 * Drives the game on a canvas: a background thread ticks at most every 40 ms, passing each
 * GameScreen in a Vector the elapsed milliseconds, while paint draws every screen in insertion
 * order and key events go to the last one. The first paint in the design orientation creates the
 * initial screen, so nothing updates before a frame is drawn. Hide and show notifications release
 * audio and pause or resume the top screen, and the loop reuses that pair after a long stall.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.util.KeyInput;
import sk.minotra.sound.SoundPlayer;
import sk.minotra.screen.GameScreen;

public final class GameCanvasScreen extends GameCanvas implements Runnable {

	public static int				screenWidth;
	public static int				screenHeight;
	private static int				designWidth		= 0;
	private static int				designHeight	= 0;
	private static Thread			gameThread;
	private Vector					screens			= new Vector();
	private long					lastFrameTime;
	private boolean					paused;
	private boolean					transitioning;
	private boolean					started;
	public static SoundPlayer		audio;
	private static int				fps				= 0;
	private static long				fpsElapsed		= 0;
	private static int				frameCount		= 0;
	private static long				lastPaintTime	= 0;

	static {
		try {
			// Parsed into the design size, 176 wide and 220 tall, so the design counts as portrait
			// when paint compares orientations.
			String dim = "176x220";
			int deviderIndex = dim.indexOf("x");
			GameCanvasScreen.screenWidth = designWidth = Integer.valueOf(dim.substring(0, deviderIndex)).intValue();
			GameCanvasScreen.screenHeight = designHeight = Integer.valueOf(dim.substring(deviderIndex + 1)).intValue();
		}
		catch (Exception e) {}
	}

	public final void hideNotify() {
		if (paused)
			return;
		paused = true;
		audio.release();
		if (screens.size() > 0)
			((GameScreen) screens.lastElement()).pause();
	}

	public final void showNotify() {
		if (!paused)
			return;
		paused = false;
		if (screens.size() > 0)
			((GameScreen) screens.lastElement()).resume();
		repaint();
	}

	public final void run() {
		// Replacing the static thread reference ends this loop at its next check.
		while (Thread.currentThread() == gameThread) {
			Thread.yield();
			long now = System.currentTimeMillis();
			// at most one frame every 40 ms
			if (now - lastFrameTime < 40) {
				continue;
			}
			// Counts ticks until at least 1000 ms have gathered, then keeps that count as fps, for
			// example 25 ticks at 40 ms each.
			if (lastPaintTime != 0) {
				fpsElapsed += now - lastPaintTime;
				frameCount++;
				if (fpsElapsed >= 1000) {
					fps = frameCount;
					frameCount = 0;
					fpsElapsed = 0;
				}
			}
			// Until paint creates the first screen the loop only requests repaints.
			if (!started) {
				repaint();
				lastFrameTime = now;
				continue;
			}
			// While the orientation is wrong lastFrameTime is not advanced, so the first tick
			// afterwards can exceed the 2000 ms stall threshold.
			if (transitioning) {
				repaint();
				continue;
			}
			// a long stall is treated like the application being suspended and resumed
			if (now - lastFrameTime > 2000 && lastFrameTime != 0) {
				hideNotify();
				showNotify();
			}
			try {
				Thread.sleep(5);
			}
			catch (Exception e1) {
			}
			int size = screens.size();
			for (int i = 0; i < size; i++) {
				((GameScreen) screens.elementAt(i)).update(now - lastFrameTime);
			}
			lastFrameTime = System.currentTimeMillis();
			lastPaintTime = lastFrameTime;
		}
	}

	public GameCanvasScreen() {
		super(false);
		super.setFullScreenMode(true);
		gameThread = new Thread(this);
		gameThread.start();
		paused = false;
		started = false;
		lastFrameTime = 0;
		KeyInput.canvas = this;
		transitioning = false;
		audio = new SoundPlayer(2);
		audio.load(MusicConstants.menuMusicPaths, MusicConstants.menuMusicTypes, MusicConstants.menuMusicModes);
	}

	public final void paint(Graphics g) {
		screenHeight = g.getClipHeight();
		screenWidth = g.getClipWidth();
		// orientation differs from the design resolution: blank the screen and wait
		if (designWidth < designHeight && screenWidth > screenHeight || designWidth > designHeight && screenWidth < screenHeight) {
			transitioning = true;
			g.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
			int aux = GameCanvasScreen.screenHeight;
			GameCanvasScreen.screenHeight = GameCanvasScreen.screenWidth;
			GameCanvasScreen.screenWidth = aux;
			return;
		}
		else
			transitioning = false;
		// Runs once, on the first paint whose orientation matches the design.
		if (!started) {
			started = true;
			GameScreen screen = new GameScreen(this);
			KeyInput.reset();
			screen.start();
			screens.addElement(screen);
		}
		if (screens.size() > 0) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
			g.setColor(0xffffff);

			g.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);

			int size = screens.size();
			for (int i = 0; i < size; i++) {
				((GameScreen) screens.elementAt(i)).paint(g);
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (transitioning)
			return;
		KeyInput.press(keyCode);
		if (screens.size() > 0)
			((GameScreen) screens.lastElement()).keyPressed(keyCode);
		// soft keys act on press, the rest on release
		if (KeyInput.isKeyPressed(-6) || KeyInput.isKeyPressed(-7)) {
			runCommand(keyCode);
		}
	}

	private void runCommand(int keyCode) {
		if (screens.size() > 0)
			((GameScreen) screens.lastElement()).processInput();
		KeyInput.release(keyCode);
	}

	/**
	 * Soft keys are skipped here because keyPressed already ran their command.
	 */
	public final void keyReleased(int keyCode) {
		if (transitioning)
			return;
		if (keyCode != -6 && keyCode != -7)
			runCommand(keyCode);
	}
}
