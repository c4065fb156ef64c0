package sk.minotra;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.app.Headless;

import sk.minotra.cards.Card;
import sk.minotra.cards.CardPile;
import sk.minotra.screen.GameScreen;

/** Starts the real MIDlet in MicroEmulator's headless mode (176x220) and plays it through its canvas. */
final class Emulator {

	/**
	 * The key codes are the negative codes the device sends for the arrows, fire and the soft
	 * keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	static GameCanvasScreen canvas;
	static GameScreen screen;

	/** Starts the MIDlet and waits for the intro. */
	static void start() throws Exception {
		// The memory record store makes each start begin with empty records; the jad properties
		// are read from the test resources.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "-d",
				"org/microemu/device/default/device176x220.xml", "sk.minotra.GameMidlet", "--propertiesjad",
				new java.io.File(Emulator.class.getResource("/app.jad").toURI()).getPath()});
		// The test waits until the MIDlet has built its canvas and that canvas holds a screen.
		waitFor(() -> field(GameMidlet.class, null, "gameScreen") != null
				&& ((Vector) field(GameCanvasScreen.class, field(GameMidlet.class, null, "gameScreen"), "screens")).size() > 0);
		canvas = (GameCanvasScreen) field(GameMidlet.class, null, "gameScreen");
		// Every field read and write below goes to this first screen.
		screen = (GameScreen) ((Vector) field(GameCanvasScreen.class, canvas, "screens")).elementAt(0);
		waitState(0, 0);
	}

	/** Starts the MIDlet, picks the first language, answers the sound question with no and waits for the menu. */
	static void startAtMenu() throws Exception {
		start();
		key(FIRE);
		waitState(0, 1);
		key(FIRE);
		waitState(0, 2);
		key(RIGHT_SOFT);
		waitState(0, 3);
		key(FIRE);
		waitState(1, 2);
	}

	/** From the main menu: Play, then waits until the cards are dealt. */
	static void play() throws Exception {
		set("cursorIndex", 0);
		// The cursor is put on Play first.
		key(FIRE);
		waitState(2, -1);
		// revealing turns false once the deal has been shown.
		waitFor(() -> !bool("revealing"));
	}

	/**
	 * An owner of null reads a static field.
	 */
	static Object field(Class type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Object get(String name) throws Exception {
		return field(GameScreen.class, screen, name);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	static boolean bool(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(screen, value);
	}

	static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(screen, args);
	}

	static CardPile pile(int index) throws Exception {
		return ((CardPile[]) get("piles"))[index];
	}

	/** "10H" is the ten of hearts; suits 0 S, 1 H, 2 D, 3 C (S and C black); a trailing * lies face down. */
	static Card card(String name) {
		boolean down = name.endsWith("*");
		String s = down ? name.substring(0, name.length() - 1) : name;
		// Three-char names are tens and map to T; ranks run 0 for ace to 12 for king, so "10H" is
		// suit 1, rank 9, and "KS*" is suit 0, rank 12, face down.
		Card card = new Card("SHDC".indexOf(s.charAt(s.length() - 1)), "A23456789TJQK".indexOf(
				s.length() == 3 ? 'T' : s.charAt(0)));
		card.faceDown = down;
		return card;
	}

	static String name(Card card) {
		// Rank 9 prints as "10", so the names read back through card.
		return (card.rank == 9 ? "10" : "A23456789TJQK".substring(card.rank, card.rank + 1)) + "SHDC".charAt(card.suit)
				+ (card.faceDown ? "*" : "");
	}

	/** The cards of a pile, bottom first. */
	static String cards(int index) throws Exception {
		CardPile pile = pile(index);
		String s = "";
		for (int i = 0; i < pile.cards.size(); i++) {
			s += (i > 0 ? " " : "") + name(pile.cardAt(i));
		}
		return s;
	}

	/** Every pile's cards, stock first. */
	static String position() throws Exception {
		String s = "";
		// There are 13 piles, indices 0 to 12.
		for (int p = 0; p < 13; p++) {
			s += cards(p) + "|";
		}
		return s;
	}

	/** Opens the pause menu and fires item i: 0 resume, 1 restart, 2 new game, 3 sound, 4 rules, 5 menu. */
	static void pauseItem(int item) throws Exception {
		key(RIGHT_SOFT);
		waitMode(1);
		// Each down steps from the first item to the next.
		for (int i = 0; i < item; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** On a menu page: down to the bottom bar, then right to bar item i and fire. */
	static void barItem(int item) throws Exception {
		for (int i = 0; i < 8; i++) {
			key(DOWN);
		}
		// On the bar, cursorRow holds the bar item.
		while (getInt("cursorRow") != item) {
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Moves the top card of pile from (with the cards above it) to pile to, as a player's move. */
	static void move(int from, int to) throws Exception {
		set("hintCards", pile(from).cardsFrom(pile(from).top()));
		// hintCards holds the top card of from, and placeCards with TRUE counts the move as the
		// player's.
		call("placeCards", new Class[] {CardPile.class, boolean.class}, new Object[] {pile(to), Boolean.TRUE});
	}

	/** Lays out a position: layout[i] holds pile i's cards, bottom first; the cursor goes to the stock. */
	static void arrange(String[] layout) throws Exception {
		for (int p = 0; p < 13; p++) {
			// A missing or empty entry leaves its pile empty.
			pile(p).cards.removeAllElements();
			if (p < layout.length && layout[p] != null && layout[p].length() > 0) {
				String[] names = layout[p].split(" ");
				for (int i = 0; i < names.length; i++) {
					card(names[i]).moveTo(pile(p));
				}
			}
		}
		((Vector) get("moveHistory")).removeAllElements();
		// The move history is cleared so undo cannot reach back before the laid-out position.
		cursor(0, 0);
	}

	/** The cards of one suit from rank from to rank to, face up. */
	static String run(char suit, int from, int to) {
		String s = "";
		for (int r = from; r <= to; r++) {
			// For example run('H', 0, 2) gives "AH 2H 3H".
			s += (r > from ? " " : "") + (r == 9 ? "10" : "A23456789TJQK".substring(r, r + 1)) + suit;
		}
		return s;
	}

	static void cursor(int row, int index) throws Exception {
		set("cursorRow", row);
		set("cursorIndex", index);
		// The cursor target is updated from the fields just set.
		call("updateCursorTarget", new Class[0], new Object[0]);
	}

	/** A key press and release, as the device sends them. */
	static void key(int code) throws Exception {
		canvas.keyPressed(code);
		// The 60 ms pauses give the game loop time to see the press and the release one at a time.
		Thread.sleep(60);
		canvas.keyReleased(code);
		Thread.sleep(60);
	}

	/** Two quick presses of fire. */
	static void doubleFire() throws Exception {
		canvas.keyPressed(FIRE);
		canvas.keyReleased(FIRE);
		// The second press comes only 50 ms after the first.
		Thread.sleep(50);
		canvas.keyPressed(FIRE);
		canvas.keyReleased(FIRE);
		Thread.sleep(60);
	}

	/** Waits for a screen whose bottom bar is set, as the screen is entered before its layout is loaded. */
	static void waitState(final int screenId, final int subScreen) throws Exception {
		// -1 is an empty bar slot; the game screen, 2, shows 6, -1, 5, -1, 7.
		final int[] bar = screenId == 2 ? new int[] {6, -1, 5, -1, 7}
				: screenId == 0 ? (subScreen == 2 ? new int[] {20, -1, -1, -1, 21} : new int[] {-1, -1, -1, -1, -1})
				: subScreen == 4 ? new int[] {-1, -1, -1, -1, 22} : new int[] {0, 1, 2, 3, 4};
		waitFor(() -> getInt("screen") == screenId && getInt("subScreen") == subScreen && getInt("busyDepth") == 0
				&& java.util.Arrays.equals(bar, (int[]) get("menuItems")));
	}

	static void waitMode(final int mode) throws Exception {
		waitFor(() -> getInt("mode") == mode);
	}

	static void waitFor(Condition condition) throws Exception {
		// Polls every 20 ms and fails after 30 s, naming the screen, mode and busy depth.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out at screen " + (screen == null ? "none" : get("screen") + "," + get("subScreen") + " mode " + get("mode")
						+ " busy " + get("busyDepth")));
			}
			Thread.sleep(20);
		}
	}
}
