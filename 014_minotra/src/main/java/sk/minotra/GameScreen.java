/*
 * Runs the game as a full-screen canvas that drives a list of scenes from a background thread. The
 * thread updates every scene with the elapsed time, at most once every 40 ms, and requests
 * repaints. The first GameScene is created lazily in paint once the screen is in its initial
 * orientation. Key events from the device listener and from the canvas both pass through
 * keyPressed and keyReleased, which remap letters and then feed KeyHandler and the top scene.
 * Screen size and the engine are static and shared with other classes.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

import sk.minotra.effects.KeyHandler;
import sk.minotra.scene.GameScene;
import sk.minotra.scene.Scene;
import sk.minotra.engine.Engine;

public final class GameScreen extends GameCanvas implements Runnable, GlobalEventListener, KeyListener
{
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static int initialWidth = 0;
	private static int initialHeight = 0;

	static
	{
		// Parsed into width 360 and height 400; if parsing fails, both stay 0, and the orientation
		// check in paint can then never trigger.
		String size = "360x400";

		try
		{
			screenWidth = initialWidth = Integer.valueOf(size
					.substring(0, size.indexOf("x")));
			screenHeight = initialHeight = Integer.valueOf(size.substring(size
					.indexOf("x") + 1));
		}
		catch (Exception ex)
		{
		}
	}

	private static Thread thread;

	/**
	 * Frames counted over a window of at least 1000 ms; fps holds the count of the last full
	 * window.
	 */
	private static int fps = 0;
	private static long fpsWindow = 0;
	private static int fpsF = 0;
	private static long last = 0;

	private Vector screens = new Vector();
	private long lastThinkTime;
	private boolean paused;

	private boolean rotating;
	private boolean started;

	public static Engine engine;
	private UiApplication uiApp;

	public GameScreen()
	{
		super(false);

		super.setFullScreenMode(true);
		// The loop only repaints until paint sets started, so it can run before the engine below
		// is initialised.
		thread = new Thread(this);
		thread.start();
		paused = false;
		started = false;
		lastThinkTime = 0;

		KeyHandler.canvas = this;

		rotating = false;

		engine = new Engine(0x02);
		engine.init(EngineConfig.IDS, EngineConfig.FILES, EngineConfig.TYPES);

		uiApp = UiApplication.getUiApplication();
		uiApp.addGlobalEventListener(this);
		uiApp.addKeyListener(this);
	}

	public void eventOccurred(long guid, int data0, int data1, Object data2,
			Object data3)
	{
		// Only this one event id is handled: data0 of 1 pauses and data0 of 2 resumes.
		if (guid == 5961289116197897667L)
		{
			if (data0 == 1)
				hideNotify();
			else if (data0 == 2)
				showNotify();
		}
	}

	public boolean keyChar(char key, int status, int time)
	{
		return false;
	}

	public boolean keyDown(int keycode, int time)
	{
		// Returning true consumes the key so the platform does not handle it as well.
		if (KeyHandler.isSelectKey(Keypad.key(keycode)))
		{
			keyPressed(4098);
			return true;
		}
		else if (Keypad.key(keycode) == 27)
		{
			keyPressed(27);
			return true;
		}
		return false;
	}

	public boolean keyRepeat(int keycode, int time)
	{
		return false;
	}

	public boolean keyStatus(int keycode, int time)
	{
		return false;
	}

	public boolean keyUp(int keycode, int time)
	{
		if (KeyHandler.isSelectKey(Keypad.key(keycode)))
		{
			keyReleased(4098);
			return true;
		}
		else if (Keypad.key(keycode) == 27)
		{
			keyReleased(27);
			return true;
		}
		return false;
	}

	public final void hideNotify()
	{
		// The paused flag makes repeated pause or resume calls do nothing.
		if (paused)
			return;
		paused = true;
		engine.stop();

		if (screens.size() > 0)
			((Scene) screens.lastElement()).stop();
	}

	public final void showNotify()
	{
		if (!paused)
			return;
		paused = false;
		if (screens.size() > 0)
			((Scene) screens.lastElement()).destroy();
		repaint();
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void run()
	{
		long time;
		while (Thread.currentThread() == thread)
		{
			Thread.yield();
			time = System.currentTimeMillis();
			// Busy-yields until 40 ms have passed since the last update, so scenes get at most
			// about 25 updates per second.
			if (time - lastThinkTime < 40)
			{
				continue;
			}

			if (last != 0)
			{
				fpsWindow += time - last;
				fpsF++;
				if (fpsWindow >= 1000)
				{
					fps = fpsF;
					fpsF = 0;
					fpsWindow = 0;
				}
			}

			if (!started)
			{
				repaint();
				lastThinkTime = time;
				continue;
			}

			// lastThinkTime is not advanced while rotated, so the first update after rotation sees
			// the whole gap, which may then trigger the pause and resume below.
			if (rotating)
			{
				repaint();
				continue;
			}

			// a long gap between frames is treated as a pause and resume
			if (time - lastThinkTime > 2000 && lastThinkTime != 0)
			{
				hideNotify();
				showNotify();
			}

			// Each scene receives the time since the previous update, not an absolute time.
			for (int i = 0, size = screens.size(); i < size; i++)
			{
				((Scene) screens.elementAt(i)).update(time - lastThinkTime);
			}

			// The clock is re-read after the updates, so the time spent updating is not counted in
			// the next delta.
			lastThinkTime = System.currentTimeMillis();
			last = lastThinkTime;
		}
	}

	public final void paint(Graphics g)
	{
		screenHeight = g.getClipHeight();
		screenWidth = g.getClipWidth();

		// orientation differs from the initial one: blank the screen and wait
		if ((initialWidth < initialHeight && screenWidth > screenHeight)
				|| (initialWidth > initialHeight && screenWidth < screenHeight))
		{
			rotating = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int tmp = 0;
			tmp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = tmp;
			return;
		}
		rotating = false;

		// The first scene is created on the first paint in the right orientation, which also
		// releases the run loop from its repaint-only state.
		if (!started)
		{
			Scene scene;
			started = true;
			scene = new GameScene(this);
			KeyHandler.clearKeys();
			scene.start();
			screens.addElement(scene);
		}

		if (screens.size() > 0)
		{
			g.setColor(0x00);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.setClip(0, 0, screenWidth, screenHeight);
			for (int i = 0, size = screens.size(); i < size; i++)
			{
				((Scene) screens.elementAt(i)).paint(g);
			}
		}

	}

	// QWERTY keys are mapped onto the numeric keypad
	public final void keyPressed(int key)
	{
		if (rotating)
			return;
		// Letters are remapped to keypad constants, and the listed keys are dropped before
		// reaching KeyHandler or the scene.
		if (key == 's')
			key = KEY_NUM4;
		else if (key == 'f')
			key = KEY_NUM6;
		else if (key == 'd')
			key = KEY_NUM5;
		else if (key == 'e')
			key = KEY_NUM2;
		else if (key == 'x')
			key = KEY_NUM8;
		else if (key == 'a' || key == '*')
			key = KEY_STAR;
		else if (key == ' ' || key == 'j' || key == 'u' || key == 'k'
				|| key == 'h' || key == 'n' || key == 'l' || key == 'g'
				|| key == 'c' || key == 'r' || key == '\b')
			return;

		// KeyHandler records the key before the top scene handles it, so the scene can see the key
		// as held.
		KeyHandler.pressKey(key);

		if (screens.size() > 0)
		{
			((Scene) screens.lastElement()).handleKey(key);
		}
	}

	public final void keyReleased(int key)
	{
		if (rotating)
			return;

		if (key == 's')
			key = KEY_NUM4;
		else if (key == 'f')
			key = KEY_NUM6;
		else if (key == 'd')
			key = KEY_NUM5;
		else if (key == 'e')
			key = KEY_NUM2;
		else if (key == 'x')
			key = KEY_NUM8;
		else if (key == 'a' || key == '*')
			key = KEY_STAR;
		else if (key == ' ' || key == 'j' || key == 'u' || key == 'k'
				|| key == 'h' || key == 'n' || key == 'l' || key == 'g'
				|| key == 'c' || key == 'r' || key == '\b')
			return;

		Scene scene;

		if (screens.size() > 0)
		{
			// The top scene is reset before KeyHandler forgets the key.
			scene = (Scene) screens.lastElement();
			scene.reset();
		}

		KeyHandler.releaseKey(key);
	}
}
