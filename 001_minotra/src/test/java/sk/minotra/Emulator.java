package sk.minotra;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import sk.minotra.render.Scene;

/** Starts the real MIDlet in MicroEmulator's headless mode (240x320) and plays it through its canvas. */
final class Emulator {

	/**
	 * Soft key codes of the emulated device. The digit keys double as directions and fire.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5, RIGHT = Canvas.KEY_NUM6,
			DOWN = Canvas.KEY_NUM8;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet and waits for the sound question. */
	static void start() throws Exception {
		// "--rms memory" keeps record stores in memory rather than on disk for the run.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "-d",
				"org/microemu/device/default/device240x320.xml", "sk.minotra.GameMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return scene() instanceof IntroScreen;
			}
		});
	}

	/** Starts the MIDlet, answers the sound question with "no", skips the logo and waits for the menu. */
	static void startAtMenu() throws Exception {
		start();
		key(RIGHT_SOFT);
		key(FIRE);
		waitForScene(MenuScreen.class);
	}

	/** Back to the main menu, as the screens' back buttons do. */
	static void toMenu() throws Exception {
		// Switches screens directly, without going through keys or taps.
		GameMidlet.gameScreen.setScreen(1, null);
		waitForScene(MenuScreen.class);
	}

	static Scene scene() {
		try {
			// Reads GameScreen's private static currentScreen by reflection, so tests can check
			// which scene is active.
			Field f = GameScreen.class.getDeclaredField("currentScreen");
			f.setAccessible(true);
			return (Scene) f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the runtime class itself are found, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A key press and release, as the device sends them. */
	static void key(int code) throws Exception {
		GameMidlet.gameScreen.keyPressed(code);
		// The 60 ms pauses let the game handle each event before the next one arrives.
		Thread.sleep(60);
		GameMidlet.gameScreen.keyReleased(code);
		Thread.sleep(60);
	}

	/** A key held down for some game ticks. */
	static void hold(int code, long millis) throws Exception {
		GameMidlet.gameScreen.keyPressed(code);
		Thread.sleep(millis);
		GameMidlet.gameScreen.keyReleased(code);
		Thread.sleep(60);
	}

	static void tap(int x, int y) throws Exception {
		GameMidlet.gameScreen.pointerPressed(x, y);
		Thread.sleep(60);
		GameMidlet.gameScreen.pointerReleased(x, y);
		Thread.sleep(60);
	}

	static void waitForScene(final Class type) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return type.isInstance(scene());
			}
		});
	}

	static void waitFor(Condition condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds. On timeout the failure names the scene that is
		// showing.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out, current scene " + scene());
			}
			Thread.sleep(20);
		}
	}
}
