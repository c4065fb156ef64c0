package sk.minotra;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import sk.minotra.screens.Screen;
import sk.minotra.util.Keys;

// starts the real MIDlet headless at 176x220 and plays it through the canvas
final class Emulator {

	static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static MainCanvas canvas;

	static MainCanvas start() throws Exception {
		File jad = File.createTempFile("diamonds", ".jad");
		jad.deleteOnExit();
		try (InputStream in = Emulator.class.getResourceAsStream("/diamonds.jad")) {
			Files.copy(in, jad.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "-d",
				"org/microemu/device/default/diamonds.xml", "sk.minotra.GameMidlet", "--propertiesjad", jad.getPath() });
		waitFor(() -> Keys.canvas != null);
		canvas = (MainCanvas) Keys.canvas;
		waitFor(() -> top() != null);
		return canvas;
	}

	// the language (index of en de fr tr es pt ru sk), yes to sound, then the splash to the main menu
	static void toMainMenu(int language, boolean sound) throws Exception {
		for (int i = 0; i < language % 2; i++) key(RIGHT);
		for (int i = 0; i < language / 2; i++) key(DOWN);
		key(FIRE);
		key(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor(() -> top() instanceof sk.minotra.screens.MainMenu);
	}

	static void key(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	static Screen top() {
		try {
			Field f = MainCanvas.class.getDeclaredField("screenStack");
			f.setAccessible(true);
			Vector stack = (Vector) f.get(canvas);
			return stack.isEmpty() ? null : (Screen) stack.lastElement();
		} catch (Exception e) {
			return null;
		}
	}

	static Object get(Object owner, String name) throws Exception {
		Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!Boolean.TRUE.equals(condition.call())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
