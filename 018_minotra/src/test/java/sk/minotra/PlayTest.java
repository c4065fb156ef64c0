/*
 * Tests card handling on one dealt game, by name order, with each test laying out its own position
 * through arrange. The tests cover the hand cursor picking up and dropping runs, the stacking
 * rules called directly through canStack, and dealing from the stock and turning the waste. They
 * also cover undo, the hint, a double press sending a card home, and auto-finish. In the layouts,
 * pile 0 is the stock, 1 the waste, 2 to 5 the foundations and 6 to 12 the tableau.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.cards.Card;
import sk.minotra.cards.CardPile;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void game() throws Exception {
		startAtMenu();
		play();
	}

	@Test
	public void a_handPicksUpARunAndDropsItWhereTheRulesAllow() throws Exception {
		// Pile 6 holds 9S* 8H 7C, so the hand picks up the run 8H 7C. 9D on pile 7 has the colour
		// of 8H and is skipped, and 9C on pile 8 takes the run.
		arrange(new String[] {"KC* QC*", "", "", "", "", "", "9S* 8H 7C", "5D* 9D", "10H* 9C", "KH"});
		key(DOWN);
		assertEquals(6, getInt("cursorRow"));
		assertEquals("the hand stops on the first face-up card", 1, getInt("cursorIndex"));
		key(FIRE);
		assertEquals(2, ((Card[]) get("hintCards")).length);
		key(RIGHT);
		assertEquals("the hand skips the red nine", 8, getInt("cursorRow"));
		key(FIRE);
		assertEquals("10H* 9C 8H 7C", cards(8));
		assertEquals("9S*", cards(6));
		assertEquals(1, getInt("moveCount"));

		// a seven onto a nine is refused
		cursor(8, 3);
		key(FIRE);
		cursor(7, 1);
		key(FIRE);
		assertEquals("10H* 9C 8H 7C", cards(8));
		assertEquals("5D* 9D", cards(7));
		assertEquals(1, getInt("moveCount"));

		// fire on a face-down top turns it
		int score = getInt("score");
		// Turning a face-down top card adds 5 points.
		cursor(6, 0);
		key(FIRE);
		assertEquals("9S", cards(6));
		assertEquals(score + 5, getInt("score"));
	}

	@Test
	public void b_stackingRules() throws Exception {
		// Foundation 2 holds AS, foundation 3 and pile 7 are empty, pile 6 holds a face-up 9D and
		// pile 8 a face-down 9C.
		arrange(new String[] {"KC*", "", "AS", "", "", "", "9D", "", "9C*"});
		assertTrue("ace on an empty foundation", stacks("AH", 3));
		assertFalse(stacks("2H", 3));
		assertTrue("up in suit", stacks("2S", 2));
		assertFalse(stacks("2C", 2));
		assertFalse(stacks("3S", 2));
		assertTrue("king on an empty pile", stacks("KH", 7));
		assertFalse(stacks("QH", 7));
		assertTrue("one lower, other colour", stacks("8S", 6));
		assertTrue(stacks("8C", 6));
		assertFalse(stacks("8H", 6));
		assertFalse(stacks("8D", 6));
		assertFalse(stacks("7S", 6));
		assertFalse("not on a face-down card", stacks("8D", 8));
		set("hintCards", new Card[] {card("2S"), card("AH")});
		assertFalse("a run does not go to a foundation", ((Boolean) call("canStack", new Class[] {Card.class,
				CardPile.class}, new Object[] {((Card[]) get("hintCards"))[0], pile(2)})).booleanValue());
		set("hintCards", null);
	}

	@Test
	public void c_stockDealsOneAndTurnsTheWaste() throws Exception {
		arrange(new String[] {"3C* 2C* AC*", "", "", "", "", "", "KD*"});
		set("score", 150);
		set("flipCount", 0);
		// With three cards in the stock, three fires deal AC, 2C and 3C onto the waste. The fourth
		// fire turns the waste back face down.
		key(FIRE);
		assertEquals("AC", cards(1));
		key(FIRE);
		key(FIRE);
		assertEquals("AC 2C 3C", cards(1));
		key(FIRE);
		assertEquals("3C* 2C* AC*", cards(0));
		assertEquals("the first pass is free", 150, getInt("score"));
		// Four more fires deal the three cards again and turn the waste a second time.
		for (int i = 0; i < 4; i++) {
			key(FIRE);
		}
		assertEquals("3C* 2C* AC*", cards(0));
		assertEquals("the second pass costs 100", 50, getInt("score"));
	}

	@Test
	public void d_undoTakesBackMovesAndDeals() throws Exception {
		arrange(new String[] {"AC* 4S*", "QD", "", "", "", "", "KS"});
		set("score", 0);
		// QD goes from the waste to KS for 5 points, then the stock deals 4S. The first undo takes
		// back the deal, and the second takes back the move and its points.
		cursor(1, 0);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertEquals("KS QD", cards(6));
		assertEquals(5, getInt("score"));
		cursor(0, 0);
		key(FIRE);
		assertEquals("4S", cards(1));
		key(LEFT_SOFT);
		assertEquals("AC* 4S*", cards(0));
		key(LEFT_SOFT);
		assertEquals("QD", cards(1));
		assertEquals("KS", cards(6));
		assertEquals(0, getInt("score"));
		key(LEFT_SOFT);
		assertEquals("nothing left to undo", "QD", cards(1));
	}

	@Test
	public void e_hintShowsAMoveAndDoublePressSendsACardHome() throws Exception {
		arrange(new String[] {"KC*", "", "AS", "", "", "", "5D* 2S", "QH* 9C"});
		cursor(6, 1);
		// Walking down past the tableau reaches cursor row 13, where fire shows the hint: 2S on
		// pile 6 raised and foundation 2 hidden.
		while (getInt("cursorRow") != 13) {
			key(DOWN);
		}
		key(FIRE);
		assertTrue("the two blinks", pile(6).top().raised);
		assertTrue(pile(2).hidden);
		cursor(6, 1);
		set("lastInputTime", Long.valueOf(0));
		// With lastInputTime cleared before, the two presses 50 ms apart send 2S onto AS, and the
		// hand is emptied.
		doubleFire();
		assertEquals("AS 2S", cards(2));
		assertEquals("5D*", cards(6));
		assertNull(get("hintCards"));
	}

	@Test
	public void f_autoFinishOntoAPileLeavesItFaceUp() throws Exception {
		Settings.flags[1] = true; // auto-flip
		arrange(new String[] {"", "", "", "", "", "", "5H", "6S", "KD* 9C", "10H"});
		// Moving 9C onto 10H uncovers KD, which auto-flip turns, so every card lies face up and
		// the finish question comes up.
		move(8, 9);
		assertEquals("KD", cards(8));
		assertEquals("all cards face up: finish?", 9, getInt("mode"));
		key(LEFT_SOFT);
		// The finish moves 5H onto 6S, so the test waits until pile 6 is empty.
		waitFor(() -> cards(6).isEmpty());
		assertEquals("6S 5H", cards(7));
	}

	/**
	 * Puts the single card in hand before calling canStack, which also looks at hintCards, as the
	 * two-card case shows; the hand is cleared afterwards.
	 */
	private static boolean stacks(String name, int pile) throws Exception {
		Card card = card(name);
		set("hintCards", new Card[] {card});
		boolean stacks = ((Boolean) call("canStack", new Class[] {Card.class, CardPile.class}, new Object[] {card,
				pile(pile)})).booleanValue();
		set("hintCards", null);
		return stacks;
	}
}
