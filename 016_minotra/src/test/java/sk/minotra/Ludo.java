package sk.minotra;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Random;

import org.microemu.app.Headless;

import sk.minotra.board.BoardLayout;
import sk.minotra.board.BoardSlot;
import sk.minotra.board.Piece;
import sk.minotra.game.LudoGameScreen;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

/** Starts the real MIDlet headless at 360x640 and plays it through the canvas. */
public final class Ludo {

	public static GameView view;
	public static LudoGameScreen game;

	public static void start() throws Exception {
		File jad = File.createTempFile("016-ludo", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: Ludo Royal\nMIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n"
				+ "MIDlet-1: Ludo Royal, , sk.minotra.MainMidlet\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
		w.close();
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
				"-d", "org/microemu/device/default/ludo360x640.xml", "sk.minotra.MainMidlet",
				"--propertiesjad", jad.getPath()});
		waitFor("the scene", new Check() { public boolean ok() { return MainMidlet.gameScreen != null; } });
		view = (GameView) get(MainMidlet.class, null, "canvas");
		game = MainMidlet.gameScreen;
	}

	/** Logo, flag of the language, the sound answer, title and the menu's players page. */
	public static void toMenu(int language, boolean sound) throws Exception {
		waitIdle();
		tap(180, 320);
		waitScreen(0, 1);
		tap((Rect[]) get("flagRects"), language);
		waitDialog(1);
		tapCells(sound ? "okButton" : "cancelButton");
		pastTitle();
	}

	/** Taps the title away, which may also have timed out already. */
	public static void pastTitle() throws Exception {
		waitFor("the menu", new Check() {
			public boolean ok() {
				if (num("screen") == 0 && num("page") == 2)
					tap(180, 320);
				return num("screen") == 1 && num("page") == 1;
			}
		});
		waitIdle();
	}

	/** Both tutorial hints answered, as the first run asks. */
	public static void skipTutorial() throws Exception {
		waitDialog(2);
		tapCells("okButton");
		waitDialog(3);
		tapCells("okButton");
		waitDialog(0);
	}

	/** Taps the seat cards until the seats have these types (0 human, 1 CPU, 2 none). */
	public static void seats(int[] types) throws Exception {
		for (int i = 0; i < 4; i++) {
			while (game.players[i].type != types[i]) {
				tapCells(((Rect[]) get("playerRects"))[i], num("cellWidth"), num("cellHeight"));
			}
		}
	}

	/** Starts the MIDlet and a new game with these seat types from the menu. */
	public static void newGame(int[] types) throws Exception {
		start();
		toMenu(0, false);
		skipTutorial();
		seats(types);
		play();
		waitScreen(2, -1);
	}

	public static void play() throws Exception {
		tapCells(((Rect[]) get("nameRects"))[4], num("playButtonWidth"), num("playButtonHeight"));
	}

	/** The next draws of the game's random numbers, the last one repeated: 1-6 is a roll of the dice. */
	public static void dice(final int[] values) {
		set(Rand.class, null, "random", new Random() {
			int next = 0;

			public int nextInt() {
				return values[Math.min(next++, values.length - 1)] - 1;
			}
		});
	}

	public static void dice(int value) {
		dice(new int[] {value});
	}

	public static BoardSlot turn() {
		return (BoardSlot) get("selectedPlayer");
	}

	/** Waits until the board is free and the seat on turn waits for its roll (state 1) or a tapped pawn (state 2). */
	public static void waitTurn(final BoardSlot player, final int state) throws Exception {
		waitFor("the turn", new Check() {
			public boolean ok() {
				for (int i = 0; i < 4; i++)
					if (player.units[i].moving)
						return false;
				return turn() == player && player.state == state && !player.animating && num("dialog") == 0
						&& num("pendingDialog") == -1;
			}
		});
	}

	public static void tapDice(BoardSlot player) {
		tapCells(player.bounds, LudoGameScreen.diceWidth, LudoGameScreen.diceHeight);
	}

	public static void tapPiece(Piece piece) {
		tap(piece.bounds.x + piece.bounds.width / 2, piece.bounds.y + piece.bounds.height / 2);
	}

	public static void tap(int x, int y) {
		view.pointerPressed(x, y);
		view.pointerReleased(x, y);
	}

	public static void tap(Rect[] rects, int i) {
		tap(rects[i].x + rects[i].width / 2, rects[i].y + rects[i].height / 2);
	}

	public static void tapCells(String rect) {
		tapCells((Rect) get(rect), num("cellWidth"), num("cellHeight"));
	}

	public static void tapCells(Rect r, int stepX, int stepY) {
		tap(r.x + r.width * stepX / 2, r.y + r.height * stepY / 2);
	}

	/** A position for place(): the piece's own cell in the yard. */
	public static final int YARD = -1;

	/** Places the pieces of a seat on these positions; those in the home lane have been round the board. */
	public static void place(BoardSlot player, int[] positions) {
		for (int i = 0; i < 4; i++) {
			player.units[i].onBoard = positions[i] >= 68;
			player.units[i].moveTo(positions[i] == YARD ? BoardLayout.homeEntry[player.level] + i : positions[i], false);
		}
		player.mergeUnits();
	}

	public static int num(String name) {
		return ((Integer) get(name)).intValue();
	}

	public static Object get(String name) {
		return get(LudoGameScreen.class, game, name);
	}

	public static Object get(Class c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Class c, Object o, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until no page or dialog slides, so a tap is taken. */
	public static void waitIdle() throws Exception {
		waitFor("the slides", new Check() {
			public boolean ok() {
				int dialog = num("dialog"), offset = num("dialogOffset");
				return num("pendingPage") == -1 && num("pendingDialog") == -1 && num("pageOffset") == 0
						&& num("busyCount") == 0 && (offset == 0 || dialog == 0 && offset == num("dialogHiddenOffset"));
			}
		});
	}

	public static void waitScreen(final int screen, final int page) throws Exception {
		waitFor("screen " + screen + " page " + page, new Check() {
			public boolean ok() { return num("screen") == screen && num("page") == page; }
		});
		waitIdle();
	}

	public static void waitDialog(final int dialog) throws Exception {
		waitFor("dialog " + dialog, new Check() {
			public boolean ok() { return num("dialog") == dialog; }
		});
		waitIdle();
	}
}
