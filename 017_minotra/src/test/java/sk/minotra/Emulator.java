/*
 * Runs the game's MIDlet under the headless MicroEmulator with an in-memory record store and plays
 * it like a user. Each key press and release goes through the display's event queue, and sync then
 * waits for a marker queued behind it, so everything queued before it has run. Tests read the game
 * through the canvas, the top of its private screen stack and private fields by reflection. start
 * must run first, since most helpers need canvas, GameMidlet.instance or RecordManager.game.
 */
package sk.minotra;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sk.minotra.screens.Screen;
import sk.minotra.util.Keys;

// starts the real MIDlet headless at 176x220 and plays it through the canvas
final class Emulator {

	/**
	 * The digit characters equal Canvas.KEY_NUM2 and the like; -6 and -7 are the codes Keys treats
	 * as soft keys.
	 */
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
		// Polled, since the canvas and the first screen appear only after Headless.main has
		// started the MIDlet.
		waitFor(() -> Keys.canvas != null);
		canvas = (MainCanvas) Keys.canvas;
		waitFor(() -> top() != null);
		return canvas;
	}

	// the language (index of en de fr tr es pt ru sk), yes to sound, then the splash to the main menu
	static void toMainMenu(int language, boolean sound) throws Exception {
		// Two languages to a row. Worked: index 5 is one RIGHT (5 % 2) and two DOWN (5 / 2).
		for (int i = 0; i < language % 2; i++) key(RIGHT);
		for (int i = 0; i < language / 2; i++) key(DOWN);
		key(FIRE);
		key(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor(() -> top() instanceof sk.minotra.screens.MainMenu);
	}

	static PuzzleBoard board() {
		return (PuzzleBoard) RecordManager.game;
	}

	static int boardInt(String field) throws Exception {
		return ((Integer) get(board(), field)).intValue();
	}

	// a swap of a cell with its right (0) or lower (1) neighbour that lines up three, or that does not
	static int[] findSwap(boolean matching) throws Exception {
		Tile[] tiles = (Tile[]) get(board(), "tiles");
		for (int cell = 0; cell < 64; cell++)
			for (int dir = 0; dir < 2; dir++) {
				int other = cell + (dir == 0 ? 1 : 8);
				// A right swap from column 7 would wrap to the next row, so it is skipped, as are
				// empty cells and specials.
				if ((dir == 0 && cell % 8 == 7) || other > 63 || !tiles[cell].hasPiece() || !tiles[other].hasPiece()
						|| tiles[cell].getKind() != 0 || tiles[other].getKind() != 0) continue;
				int[] colours = new int[64];
				for (int i = 0; i < 64; i++)
					colours[i] = tiles[i].hasPiece() ? tiles[i].getColor() : -1 - i;
				colours[cell] = tiles[other].getColor();
				colours[other] = tiles[cell].getColor();
				// Only the two moved cells can form a new line. The first swap whose result equals
				// matching is returned, or null if none does.
				if ((lines(colours, cell) || lines(colours, other)) == matching) return new int[] { cell, dir };
			}
		return null;
	}

	private static boolean lines(int[] c, int cell) {
		// Counts the cell and its like neighbours each way. Worked: equal colours at columns 0 to
		// 2 give h = 3 for cell 1.
		int h = 1, v = 1;
		for (int x = cell % 8 - 1; x >= 0 && c[cell - cell % 8 + x] == c[cell]; x--) h++;
		for (int x = cell % 8 + 1; x < 8 && c[cell - cell % 8 + x] == c[cell]; x++) h++;
		for (int y = cell - 8; y >= 0 && c[y] == c[cell]; y -= 8) v++;
		for (int y = cell + 8; y < 64 && c[y] == c[cell]; y += 8) v++;
		return h > 2 || v > 2;
	}

	// moves the cursor to the cell with the arrows, picks it with fire and swaps it with an arrow
	static void playSwap(int[] swap) throws Exception {
		// Rows first, then columns. Each key is synced, so current is read after the cursor has
		// moved.
		waitFor(() -> boardInt("state") == 2);
		while (boardInt("current") / 8 < swap[0] / 8) key(DOWN);
		while (boardInt("current") / 8 > swap[0] / 8) key(UP);
		while (boardInt("current") % 8 < swap[0] % 8) key(RIGHT);
		while (boardInt("current") % 8 > swap[0] % 8) key(LEFT);
		key(FIRE);
		key(swap[1] == 0 ? RIGHT : DOWN);
	}

	// keys go through the emulator's event queue, the thread that paints too
	static void key(int code) throws Exception {
		press(code);
		release(code);
	}

	static void press(int code) throws Exception {
		display().keyPressed(code);
		sync();
	}

	static void release(int code) throws Exception {
		display().keyReleased(code);
		sync();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
	}

	private static void sync() throws Exception {
		// When the marker runs, every event queued before it has run; after 30 seconds the test
		// fails instead of hanging.
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		assertTrue("event queue stuck", done.await(30, TimeUnit.SECONDS));
	}

	static Screen top() {
		try {
			// The last element of the private screenStack is the screen shown; null if the stack
			// is empty or cannot be read.
			Field f = MainCanvas.class.getDeclaredField("screenStack");
			f.setAccessible(true);
			Vector stack = (Vector) f.get(canvas);
			return stack.isEmpty() ? null : (Screen) stack.lastElement();
		} catch (Exception e) {
			return null;
		}
	}

	static Object get(Object owner, String name) throws Exception {
		// A Class owner reads a static field of that class; any other owner reads a field declared
		// on its own runtime class, not an inherited one.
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
		// Polls every 20 ms. A null or false result keeps waiting, and 30 seconds without true
		// fails the test.
		while (!Boolean.TRUE.equals(condition.call())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
