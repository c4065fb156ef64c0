/*
 * Runs the game loop and hosts a stack of screens on a full-screen game canvas. A background
 * thread started by the constructor calls update on every stacked screen about every 40 ms, but
 * only after the first paint has set started, while paint fills black and draws all screens bottom
 * to top. The first paint creates and loads the language screen, and setScreen later swaps only
 * the top screen, releasing the old one before loading the new. Key events feed the shared Keys
 * state and the top screen, and hide/show notifications stop sound and forward to the top screen.
 * When the live orientation differs from the design resolution, paint shows a centred image
 * instead, and updates and keys pause.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.screen.LanguageScreen;
import sk.minotra.screens.Screen;
import sk.minotra.sound.SoundPlayer;
import sk.minotra.util.Keys;

public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * run keeps looping only while the running thread is the one stored here.
	 */
	private static Thread loopThread;
	/**
	 * Screens are painted and updated from index 0 upward, and only the last element receives keys
	 * and hide/show calls.
	 */
	private Vector screenStack = new Vector();
	private boolean started;
	private long lastTickTime;
	/**
	 * Set by setScreen so that paint skips drawing while the top screen is being replaced.
	 */
	private boolean switchingScreen;
	/**
	 * True while the orientation-mismatch image is shown: run stops updating screens, and key
	 * events are dropped.
	 */
	private boolean drawingBlank;
	private boolean hidden;
	/**
	 * True while paint draws the screens, and setScreen waits for it to clear before releasing the
	 * top screen.
	 */
	private boolean rendering;
	/**
	 * Starts at the design size and is overwritten from the clip size on every paint.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Fixed after static initialisation and compared with the live size to detect rotation.
	 */
	private static int designWidth = 0;
	private static int designHeight = 0;
	public static SoundPlayer engine;

	static {
		// design resolution written as "width x height"
		String size = "176x220";
		try {
			// "176x220" splits at the x into 176 and 220, and if parsing fails all four sizes stay
			// 0.
			screenWidth = designWidth = Integer.valueOf(
					size.substring(0, size.indexOf("x"))).intValue();
			screenHeight = designHeight = Integer.valueOf(
					size.substring(size.indexOf("x") + 1)).intValue();
		} catch (Exception e) {
		}
	}

	public final void setScreen(Screen newScreen) {
		// Nothing happens when the stack is empty, that is, before the first paint has pushed the
		// initial screen.
		if (newScreen == null || screenStack.size() == 0) return;
		Keys.reset();
		switchingScreen = true;
		while (rendering) System.out.println("wait");

		((Screen) screenStack.lastElement()).release();
		// The old top is released before the new screen loads, so both screens' resources are not
		// held together.
		screenStack.removeElement(screenStack.lastElement());
		System.gc();
		newScreen.load();
		screenStack.addElement(newScreen);
		switchingScreen = false;
	}

	public final void hideNotify() {
		// The flag makes repeated hide notifications reach the top screen only once.
		if (hidden) return;
		hidden = true;
		engine.stopAll();
		if (screenStack.size() > 0)
			((Screen) screenStack.lastElement()).onHide();
	}

	public final void showNotify() {
		if (!hidden) return;
		hidden = false;
		if (screenStack.size() > 0)
			((Screen) screenStack.lastElement()).onShow();
		repaint();
	}

	public final void run() {
		int i;
		lastTickTime = System.currentTimeMillis();

		long now;
		while (Thread.currentThread() == loopThread) {
			Thread.yield();
			// For example, if 55 ms have passed, each screen's update receives 55 and lastTickTime
			// moves to now; below 40 ms the loop only yields.
			if ((now = System.currentTimeMillis()) - lastTickTime >= 40) {
				// Until the first paint sets started, the loop only requests repaints so paint can
				// create the initial screen.
				if (started) {
					// lastTickTime is not advanced here, so the first update after the blank phase
					// receives the whole elapsed time.
					if (drawingBlank) {
						repaint();
						continue;
					}
					int size = screenStack.size();
					for (i = 0; i < size; ++i)
						((Screen) screenStack.elementAt(i)).update(now
								- lastTickTime);
					lastTickTime = now;
				} else repaint();
			}
		}
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void paint(Graphics g) {
		if (switchingScreen) return;
		MainCanvas.screenHeight = g.getClipHeight();
		MainCanvas.screenWidth = g.getClipWidth();
		// A portrait design (176 < 220) on a landscape clip, or the reverse, counts as a mismatch,
		// and a square design never triggers it.
		if ((designWidth < designHeight && screenWidth > screenHeight)
				|| (designWidth > designHeight && screenWidth < screenHeight)) {
			drawingBlank = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// The image is loaded on the first blank frame and drawn on later ones, which run
			// keeps requesting.
			if (Resources.images[13] == null) {
				Resources.loadImage(13);
			} else {
				g.drawImage(Resources.images[13],
						screenWidth / 2, screenHeight / 2, Graphics.HCENTER
								| Graphics.VCENTER);
			}
			// After the swap, a 220x176 clip leaves screenWidth 176 and screenHeight 220, matching
			// the design orientation until the next paint.
			int x = screenWidth;
			screenWidth = screenHeight;
			screenHeight = x;
			return;
		} else drawingBlank = false;
		// The initial screen is created inside paint, so its load uses the live size just read
		// from the clip.
		if (!started) {
			MainCanvas.screenHeight = g.getClipHeight();
			MainCanvas.screenWidth = g.getClipWidth();
			started = true;

			Screen scr = new LanguageScreen(this);
			Keys.reset();
			scr.load();
			screenStack.addElement(scr);

		}

		int size;
		if ((size = screenStack.size()) > 0) {
			rendering = true;
			g.setColor(0x00);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			for (int i = 0; i < size; ++i)
				((Screen) screenStack.elementAt(i)).paint(g);
			rendering = false;
		}
	}

	public final void keyPressed(int keyCode) {
		// NUM1, NUM3, NUM7 and NUM9 are dropped before they reach Keys or the screen.
		if (drawingBlank) return;
		switch (keyCode) {
		case KEY_NUM1:
		case KEY_NUM3:
		case KEY_NUM9:
		case KEY_NUM7:
			return;
		}
		Keys.press(keyCode);

		if (screenStack.size() > 0)
			((Screen) screenStack.lastElement())
					.onKeyPressed();
	}

	public final void keyReleased(int key) {
		if (drawingBlank) return;
		switch (key) {
		case KEY_NUM1:
		case KEY_NUM3:
		case KEY_NUM9:
		case KEY_NUM7:
			return;
		}
		// The top screen is notified of the release before Keys.release is called.
		if (screenStack.size() > 0) ((Screen) screenStack
				.lastElement()).onKeyReleased(key);
		Keys.release(key);
	}

	public MainCanvas() {
		super(false);

		super.setFullScreenMode(true);
		// The loop thread starts before the remaining fields are set, and it only updates screens
		// once paint has set started.
		loopThread = new Thread(this);
		loopThread.start();

		hidden = false;
		rendering = false;
		switchingScreen = false;
		started = false;

		lastTickTime = 0;

		Keys.canvas = this;

		drawingBlank = false;

		engine = new SoundPlayer(2);
		engine.init(Config.soundMode, Config.soundChannels, Config.soundVolume);
	}
}
