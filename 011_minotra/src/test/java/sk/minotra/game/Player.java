/*
 * Test driver shared by the game tests. start launches the MIDlet in MicroEmulator's headless mode
 * from a temporary JAD and keeps the canvas and its top screen. The input helpers press, drag and
 * release through the emulator's display access, then flush. The wait and read helpers poll
 * private fields of LevelScreen by reflection. A test calls start once, then toMenu, then play or
 * its own taps.
 */
package sk.minotra.game;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sk.minotra.AppConfig;
import sk.minotra.MainCanvas;

/** Starts the real MIDlet in MicroEmulator's headless mode (320x240) and plays it with the pointer. */
final class Player
{
	/**
	 * Both are set only by start and are static, so every test class in one JVM uses the pair
	 * taken by its own start call.
	 */
	static MainCanvas canvas;
	static LevelScreen game;

	interface Check
	{
		boolean ok() throws Exception;
	}

	static void start() throws Exception
	{
		File jad = File.createTempFile("011-test", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: Bunny Adventure\nMIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n"
				+ "MIDlet-1: Bunny Adventure, /logo.png, sk.minotra.GameMidlet\n");
		w.close();
		// With the record store in memory, no profile from an earlier run is loaded. The device
		// file sets the 320x240 screen that all tap coordinates assume.
		Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "-d", "org/microemu/device/default/bunny320x240.xml",
				"sk.minotra.GameMidlet", "--propertiesjad", jad.getPath()});
		// Waits until the MIDlet constructor has set AppConfig.instance and the display shows the
		// MainCanvas.
		waitFor("the canvas", () -> AppConfig.instance != null && Display.getDisplay(AppConfig.instance).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas)Display.getDisplay(AppConfig.instance).getCurrent();
		Field f = MainCanvas.class.getDeclaredField("screens");
		f.setAccessible(true);
		Vector screens = (Vector)f.get(canvas);
		// The screens vector fills on the first paint. Its last element is taken as the one screen
		// the helpers inspect, and it is read only here.
		waitFor("the first paint", () -> !screens.isEmpty());
		game = (LevelScreen)screens.lastElement();
	}

	/** Splash (tap skips it), the flag in the given slot, then the sound answer. */
	static void toMenu(int flag, boolean sound) throws Exception
	{
		waitScreen(0, 0, 0);
		tap(160, 120);
		waitScreen(0, 1, 0);
		// Flags sit two to a row: even slots at x 123, odd slots at x 197, rows 45 px apart from y
		// 102. Slot 1 is therefore 197,102.
		tap(flag % 2 == 0 ? 123 : 197, 102 + 45 * (flag / 2));
		waitScreen(0, 2, 1);
		tap(sound ? 32 : 288, 228);
		waitScreen(1, 0, 0);
	}

	/** From the main menu: the mode button, then the level's cell on the first page. */
	static void play(int mode, int level) throws Exception
	{
		// Mode buttons are 31 px apart from y 88. Level cells are 40 px apart in 7 columns from
		// 40,72, so level 9 is at 120,112.
		tap(160, 88 + 31 * mode);
		waitScreen(1, 1, 0);
		tap(40 + 40 * (level % 7), 72 + 40 * (level / 7));
		waitScreen(2, 0, 0);
		waitFor("the board", () -> is("boardDrawn"));
	}

	static void tap(int x, int y) throws Exception
	{
		pointer().pointerPressed(x, y);
		pointer().pointerReleased(x, y);
		flush();
	}

	static void swipe(int x, int y, int dx, int dy) throws Exception
	{
		pointer().pointerPressed(x, y);
		pointer().pointerDragged(x + dx, y + dy);
		pointer().pointerReleased(x + dx, y + dy);
		flush();
	}

	/** The emulator's own event queue, so that taps and paints take turns as on a phone. */
	static DisplayAccess pointer()
	{
		return MIDletBridge.getMIDletAccess(AppConfig.instance).getDisplayAccess();
	}

	static void flush() throws Exception
	{
		// callSerially runs after the events queued before it, so a finished await means the taps
		// were handled. A screen that changes later still needs waitScreen.
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(AppConfig.instance).callSerially(done::countDown);
		done.await();
	}

	/** Swipes the tile at row, col of the board in a direction: 0 up, 1 right, 2 down, 3 left. */
	static void slide(int row, int col, int dir) throws Exception
	{
		waitFor("the tile to settle", () -> get("movingTile") == null);
		int size = num("boardSize");
		// A 4x4 board has 32x29 px cells from 112,67, and other sizes 26x23 px cells from 108,66.
		// Row 1 col 1 on a 4x4 board is 144,96.
		int x = size == 4 ? 112 + 32 * col : 108 + 26 * col;
		int y = size == 4 ? 67 + 29 * row : 66 + 23 * row;
		// The drag is 20 px in the chosen direction; y grows downward, so up is -20.
		swipe(x, y, dir == 1 ? 20 : dir == 3 ? -20 : 0, dir == 2 ? 20 : dir == 0 ? -20 : 0);
	}

	static void waitFor(String what, Check check) throws Exception
	{
		// Polls every 20 ms on the test thread and fails with an AssertionError after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitScreen(int screen, int state, int sub) throws Exception
	{
		waitFor("screen " + screen + "/" + state + "/" + sub,
				() -> num("screen") == screen && num("screenState") == state && num("subState") == sub && !is("busy"));
	}

	static Object get(String name) throws Exception
	{
		// Reads the private field of that name from the screen taken in start. num and is unbox it
		// and fail on any other type.
		Field f = LevelScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	static void set(String name, Object value) throws Exception
	{
		Field f = LevelScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(game, value);
	}

	static int num(String name) throws Exception
	{
		return ((Number)get(name)).intValue();
	}

	static boolean is(String name) throws Exception
	{
		return ((Boolean)get(name)).booleanValue();
	}

	static Object call(String name) throws Exception
	{
		Method m = LevelScreen.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(game);
	}
}
