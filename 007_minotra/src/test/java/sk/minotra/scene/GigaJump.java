/*
 * Starts the real MIDlet in MicroEmulator's headless mode from a temporary JAD, with in-memory
 * record stores and a custom device file. Reflection then reads GameContext's private view and the
 * view's screen stack, and the first screen is taken as the game scene. The static view and scene
 * are shared by both test classes, so start must run before tap, toMenu or any test that reads
 * scene.
 */
package sk.minotra.scene;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import sk.minotra.GameContext;
import sk.minotra.GameView;

/** Starts the real MIDlet in MicroEmulator's headless mode and reaches its scene. */
final class GigaJump {

	static GameView view;
	static GameScene scene;

	static void start() throws Exception {
		// The JAD only supplies the MIDlet properties and is removed when the JVM exits.
		File jad = File.createTempFile("gigajump", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: GigaJump 2, , sk.minotra.GameContext\nMIDlet-Name: GigaJump 2\n"
				+ "MIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n");
		out.close();
		// The memory record store keeps saved profiles only for the life of this JVM.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "-d",
				"org/microemu/device/default/gigajump.xml", "sk.minotra.GameContext", "--propertiesjad",
				jad.getPath() });
		view = (GameView) field(GameContext.class, "view").get(GameContext.context);
		final Vector screens = (Vector) field(GameView.class, "screens").get(view);
		// Wait until the view has pushed its first screen before casting it to GameScene.
		waitFor(() -> !screens.isEmpty());
		scene = (GameScene) screens.firstElement();
	}

	/** Taps the canvas where the player would. */
	static void tap(int x, int y) {
		view.pointerPressed(x, y);
		view.pointerReleased(x, y);
	}

	/** Taps through the splash and picks the language on the given flag slot. */
	static void toMenu(int flagSlot) throws Exception {
		while (scene.state == GameScene.SPLASH) {
			tap(180, 240);
		}
		// Flags sit in a two-column grid, 180 apart across and 110 down. Slot 1 gives (270,143)
		// and slot 2 gives (90,253).
		tap(90 + (flagSlot & 1) * 180, 143 + (flagSlot >> 1) * 110);
		waitFor(() -> scene.state == GameScene.MENU);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	private static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
