/*
 * Runs menu scenarios by name order in one emulator session, and each test goes on from where the
 * previous one left the game. The first deals a game and then replays the same deal. The second
 * switches to draw three while a game is started. The third leaves a game through the menu and
 * restores it from the record store.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void menu() throws Exception {
		startAtMenu();
	}

	@Test
	public void a_playDealsAnewThenReplaysTheDeal() throws Exception {
		play();
		assertTrue(SaveData.gameStarted);
		// stats[5] rises by one for each game dealt in these tests.
		assertEquals(1, Stats.currentStats()[5]);
		assertEquals(24, pile(0).cards.size());
		assertTrue("the stock lies face down", pile(0).top().faceDown);
		for (int p = 7; p < 13; p++) {
			// Tableau piles 7 to 12 hold 2 to 7 cards, so pile p has p - 5 cards and its card at
			// index p - 7, just under the top, lies face down.
			assertEquals(p - 5, pile(p).cards.size());
			assertFalse("only the top is face up", pile(p).top().faceDown);
			assertTrue(pile(p).cardAt(p - 7).faceDown);
		}
		String deal = position();

		pauseItem(5);
		waitState(1, 2);
		// a game left without the menu (the MIDlet ended) keeps its deal but no saved position
		SaveData.gameSaved = false;
		play();
		assertEquals("the same deal again", deal, position());
		assertEquals(2, Stats.currentStats()[5]);
	}

	@Test
	public void b_drawThreeAsksWhileAGameIsStarted() throws Exception {
		pauseItem(5);
		waitState(1, 2);
		// One press down moves the cursor from Play to draw three, at index 2.
		key(DOWN);
		assertEquals("draw three is the other button", 2, getInt("cursorIndex"));
		key(FIRE);
		assertEquals(5, getInt("mode"));
		key(RIGHT_SOFT);
		assertEquals(0, getInt("mode"));
		assertFalse(Settings.flags[5]);

		// Fire asks again, and this time the left soft key answers yes.
		key(FIRE);
		key(LEFT_SOFT);
		assertTrue(Settings.flags[5]);
		assertFalse("the started game is given up", SaveData.gameStarted);
		play();
		assertEquals("draw three fans the waste over three slots", 3, pile(1).slots.length);
		// One fire on the stock deals three cards onto the waste.
		key(FIRE);
		assertEquals(3, pile(1).cards.size());
	}

	@Test
	public void c_menuSavesThePositionAndPlayContinuesIt() throws Exception {
		// This fire is the game's second move, after the deal in the previous test, which is why
		// moveCount is 2 after the restore.
		key(FIRE);
		String position = position();
		int score = getInt("score");
		pauseItem(5);
		waitState(1, 2);
		assertTrue(SaveData.gameSaved);
		// the position comes back from the record store
		java.util.Arrays.fill(SaveData.cardLocations, (byte) 0);
		SaveData.savedMoves = 0;
		SaveData.load();

		play();
		assertEquals(position, position());
		assertEquals(2, getInt("moveCount"));
		assertEquals(score, getInt("score"));
	}
}
