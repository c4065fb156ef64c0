/*
 * Checks undo, the hint and its charge kept in GameProfile.lives, the timed refill of that charge,
 * and the extra hint given once for the tenth level of mode 0. Nine levels are opened in the
 * profile before the menu, so that indexes 2 and 9 can be picked from the first page.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.GameProfile;

/** Job 6: undo, hints (cost, restart, only the hinted move, refill over time) and the hint for every tenth level. */
public class HintUndoTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
		GameProfile.unlocked[0] = 9;
		toMenu(0, false);
	}

	@Test
	public void undoHintRefillAndBonus() throws Exception
	{
		play(0, 2);
		slide(1, 0, 1);
		assertEquals(1, num("movesUsed"));
		waitFor("the tile to settle", () -> get("movingTile") == null);
		// While playing, 280,228 is undo. After it the counters are back at zero and cell 5 holds
		// tile type 5 again.
		tap(280, 228);
		waitFor("the undo", () -> get("movingTile") == null);
		assertEquals(0, num("movesUsed"));
		assertEquals(0, num("undoCount"));
		assertEquals("the tile is back in its cell", 5, ((sk.minotra.level.Tile[])get("tiles"))[5].tileType);

		slide(1, 0, 1);
		// 40,228 opens the pause screen (substate 4). Its 192,158 button takes a hint, which costs
		// one charge and restarts the level.
		tap(40, 228);
		waitScreen(2, 0, 4);
		tap(192, 158);
		waitScreen(2, 0, 0);
		assertTrue(is("hintActive"));
		assertEquals(2, GameProfile.lives);
		assertEquals("the hint restarts the level", 0, num("movesUsed"));
		waitFor("the board", () -> is("boardDrawn"));
		slide(1, 0, 1);
		assertEquals("only the hinted move is taken", 0, num("movesUsed"));
		for (int row = 1; row <= 3; row++)
			slide(row, 2, 3);
		waitScreen(2, 0, 5);
		assertEquals(3, num("score"));

		// With one charge left the hint takes the last one, and timeMs then holds about 600000 ms
		// to the next. Setting it to 100 makes the refill arrive at once.
		GameProfile.lives = 1;
		tap(159, 158);
		waitScreen(2, 0, 0);
		tap(40, 228);
		tap(192, 158);
		waitFor("the last hint", () -> is("hintActive"));
		assertEquals(0, GameProfile.lives);
		assertEquals("ten minutes to the next hint", 600000L, ((Long)get("timeMs")).longValue(), 2000);
		set("timeMs", Long.valueOf(100));
		waitFor("a hint after the wait", () -> GameProfile.lives == 1);

		// Back to the menu through the pause screen's 60,158 button, then level index 9. Its win
		// adds a charge to the one refilled and sets bonusClaimed[0].
		tap(40, 228);
		tap(60, 158);
		waitScreen(1, 0, 0);
		assertFalse(GameProfile.bonusClaimed[0]);
		play(0, 9);
		slide(1, 0, 2);
		slide(1, 1, 3);
		waitScreen(2, 0, 5);
		assertEquals("the tenth level gives a hint", 2, GameProfile.lives);
		assertTrue(GameProfile.bonusClaimed[0]);
	}
}
