package sk.minotra;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

import sk.minotra.game.GameScreen;

/** Starts the real MIDlet in MicroEmulator's headless mode (240x320) and plays it through its canvas. */
final class Emulator {

	/**
	 * Key codes as the canvas gets them from the emulated device.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	static MainCanvas canvas;
	static GameScreen scene;

	/** Starts the MIDlet and waits for the language grid. */
	static void start() throws Exception {
		// Record stores are kept in memory. The jad file comes from the test classpath.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "-d",
				"org/microemu/device/default/device240x320.xml", "sk.minotra.AppHolder", "--propertiesjad",
				new java.io.File(Emulator.class.getResource("/app.jad").toURI()).getPath() });
		// AppHolder sets its canvas only once the MIDlet has started, so the test polls for it.
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return field(AppHolder.class, null, "canvas") != null;
			}
		});
		canvas = (MainCanvas) field(AppHolder.class, null, "canvas");
		scene = (GameScreen) field(MainCanvas.class, canvas, "scene");
	}

	/** Starts the MIDlet, picks English, answers the sound question with no and waits for the main menu. */
	static void startAtMenu() throws Exception {
		start();
		waitState(0, 3);
		key(FIRE);
		waitState(0, 4);
		key(BACK);
		waitState(1, 0);
	}

	/**
	 * Reads private fields through reflection. A static field takes a null owner.
	 */
	static Object field(Class type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Object get(String name) throws Exception {
		return field(GameScreen.class, scene, name);
	}

	static int getInt(String name) throws Exception {
		// An int field comes back boxed as an Integer.
		return ((Integer) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(scene, value);
	}

	static void call(String name) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		m.invoke(scene, new Object[0]);
	}

	/** A key press and release, as the device sends them. */
	static void key(int code) throws Exception {
		// The sleeps let the game see the press and the release as separate events.
		canvas.keyPressed(code);
		Thread.sleep(150);
		canvas.keyReleased(code);
		Thread.sleep(50);
	}

	static void hold(int code, long millis) throws Exception {
		canvas.keyPressed(code);
		Thread.sleep(millis);
		canvas.keyReleased(code);
	}

	/** Waits for a screen whose panels have finished sliding in. */
	static void waitState(final int state, final int subState) throws Exception {
		// Only a matching screen with no transition pending, nothing sliding out and all rows
		// shown counts, so keys sent afterwards reach a settled screen.
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return getInt("screenState") == state && getInt("screenSubState") == subState
						&& !((Boolean) get("transitionPending")).booleanValue()
						&& !((Boolean) get("slidingOut")).booleanValue()
						&& getInt("visibleRows") == getInt("totalRows");
			}
		});
	}

	static void waitFor(Condition condition) throws Exception {
		// Gives up after 10 seconds and names the screen state the game was stuck in.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out in state " + get("screenState") + "," + get("screenSubState"));
			}
			Thread.sleep(20);
		}
	}
}
