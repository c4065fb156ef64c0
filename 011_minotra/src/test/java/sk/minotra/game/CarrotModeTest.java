/*
 * Plays three carrot-mode levels in the emulator: a win that opens level 2, a second win, then on
 * level 3 a lost run and a winning replay. The checks read the level screen's private fields
 * through Player. The taps, waits and asserts must keep this order.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.GameProfile;

/** Job 4: carrots mode; tiles move only into the empty cell, the track leads to the goal, stars are the carrots. */
public class CarrotModeTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
		toMenu(0, true);
	}

	@Test
	public void carrotLevelsAreWonWithCarrotsAndLostWithout() throws Exception
	{
		play(0, 0);
		slide(0, 0, 1);
		slide(1, 1, 2);
		slide(1, 2, 0);
		// The first three swipes are all refused, so the move counter is still zero before the one
		// slide that counts.
		assertEquals("grey tiles and taken cells refuse the swipe", 0, num("movesUsed"));
		slide(1, 1, 0);
		assertEquals(1, num("movesUsed"));
		assertTrue("the track reaches the goal", is("reachedGoal"));
		waitScreen(2, 0, 5);
		assertFalse(is("failed"));
		assertEquals(3, num("score"));
		assertEquals(3, GameProfile.levelScores[0]);
		assertEquals("the next level opens", 1, GameProfile.unlocked[0]);

		// On the result screen 247,158 leads to the next level, as the wait for levelNum 1 shows;
		// 159,158 is used later for the replay.
		tap(247, 158);
		waitFor("level 2", () -> num("levelNum") == 1 && is("boardDrawn"));
		slide(1, 0, 2);
		assertFalse(is("reachedGoal"));
		slide(1, 1, 3);
		waitScreen(2, 0, 5);
		assertEquals(3, num("score"));

		tap(247, 158);
		waitFor("level 3", () -> num("levelNum") == 2 && is("boardDrawn"));
		assertEquals(5, num("boardSize"));
		assertArrayEquals(new int[]{7, 12, 17}, (int[])get("slotCells"));
		for (int row = 1; row <= 3; row++)
			slide(row, 0, 1);
		waitScreen(2, 0, 5);
		// After two wins unlocked[0] is 2, and the lost run on level 3 does not raise it.
		assertTrue("a track without a carrot loses", is("failed"));
		assertEquals(2, GameProfile.unlocked[0]);
		assertEquals(11, ((int[])get("resultIds"))[2]);

		tap(159, 158);
		waitFor("the replay", () -> num("subState") == 0 && is("boardDrawn"));
		for (int row = 1; row <= 3; row++)
			slide(row, 2, 3);
		waitScreen(2, 0, 5);
		assertFalse(is("failed"));
		assertEquals(3, num("score"));
	}
}
