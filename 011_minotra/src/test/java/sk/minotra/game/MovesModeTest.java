/*
 * Runs its tests in name order, since the second one starts from the main menu that the first
 * leaves open. The first sets star counts to show modes opening at 120 and 300 stars, and scores a
 * moves-mode level against par. The second plays a timed level, where holding the launch button
 * ends the countdown.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.GameProfile;

/** Job 5: moves mode against par, timed walk with the launch button; modes open at 120 and 300 stars. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovesModeTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	@Test
	public void modesOpenByStarsAndScoreMovesAgainstPar() throws Exception
	{
		// Forty levels at 3 stars with one at 2 make 119 stars, one short of the 120 that opens
		// mode index 1.
		for (int i = 0; i < 40; i++)
			GameProfile.levelScores[i] = 3;
		GameProfile.levelScores[39] = 2;
		toMenu(0, false);
		assertEquals("119 stars keep mode 2 locked", 0, num("unlockedTier"));
		tap(160, 119);
		waitScreen(1, 0, 0);

		GameProfile.levelScores[39] = 3;
		play(0, 0);
		// The tier is read again only after a return to the main menu, here through the pause
		// screen's 60,158 button.
		tap(40, 228);
		waitScreen(2, 0, 4);
		tap(60, 158);
		waitScreen(1, 0, 0);
		assertEquals("120 stars open mode 2", 1, num("unlockedTier"));

		GameProfile.unlocked[1] = 1;
		play(1, 1);
		assertEquals(2, num("threeStarMoves"));
		slide(1, 0, 2);
		slide(2, 0, 0);
		slide(1, 0, 2);
		slide(1, 1, 3);
		waitScreen(2, 0, 5);
		assertEquals(4, num("movesUsed"));
		// With a par of 2, the 4 moves here give 2 stars, and the 6 moves of the replay give 1.
		assertEquals("par + 3 moves give 2 stars", 2, num("score"));
		// levelScores runs across modes 240 levels apart, so mode 1 level 1 is index 241. It holds
		// the best move count, 4.
		assertEquals(4, GameProfile.levelScores[241]);

		tap(159, 158);
		waitFor("the replay", () -> num("subState") == 0 && is("boardDrawn"));
		for (int i = 0; i < 2; i++)
		{
			slide(1, 0, 2);
			slide(2, 0, 0);
		}
		slide(1, 0, 2);
		slide(1, 1, 3);
		waitScreen(2, 0, 5);
		assertEquals("more than par + 3 moves give 1 star", 1, num("score"));
		// cellStars keeps 2 for index 241 and the saved best stays 4, so the worse replay changes
		// neither.
		assertEquals("a worse replay keeps the best", 2, ((byte[])get("cellStars"))[241]);
		assertEquals(4, GameProfile.levelScores[241]);

		for (int i = 40; i < 100; i++)
			GameProfile.levelScores[i] = 3;
		tap(71, 158);
		waitScreen(1, 1, 0);
		tap(32, 228);
		waitScreen(1, 0, 0);
		assertEquals("300 stars open mode 3", 2, num("unlockedTier"));
	}

	@Test
	public void timedWalkRunsOffAnOpenTrackAndWinsOnAClosedOne() throws Exception
	{
		waitScreen(1, 0, 0);
		play(2, 0);
		// The countdown starts near 6000 ms. Holding 280,228 and flushing once drops it to 0 and
		// sets the fast step. Releasing only after the result lets the walk run off the open
		// track.
		assertEquals(6000, num("startCountdownMs"), 100);
		pointer().pointerPressed(280, 228);
		flush();
		assertEquals("launch ends the countdown", 0, num("startCountdownMs"));
		assertEquals("and runs fast", num("normalStep"), num("stepSize"));
		waitScreen(2, 0, 5);
		pointer().pointerReleased(280, 228);
		assertTrue("the bunny fell off the open track", is("failed"));

		tap(159, 158);
		waitFor("the replay", () -> num("subState") == 0 && is("boardDrawn"));
		// Without the button the replay walks at slowStep, and one slide closes the track in time.
		// Index 480 is mode 2 level 0.
		assertEquals("it walks slowly by itself", num("slowStep"), num("stepSize"));
		slide(1, 1, 0);
		waitScreen(2, 0, 5);
		assertFalse(is("failed"));
		assertEquals(3, num("score"));
		assertEquals(1, GameProfile.levelScores[480]);
	}
}
