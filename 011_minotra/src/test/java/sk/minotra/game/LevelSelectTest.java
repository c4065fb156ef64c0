/*
 * Checks the level select of mode 0 with 30 open levels. It covers the start page, paging by
 * horizontal swipes that stop at page 0, the stars stored for level 0, the private bonus test
 * reached by reflection, and starting a level from page 1.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.GameProfile;

/** Job 3: the level select of a mode: pages, locked levels, stars, bonus marks on every tenth level. */
public class LevelSelectTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
		GameProfile.unlocked[0] = 30;
		GameProfile.levelScores[0] = 2;
		GameProfile.bonusClaimed[1] = true;
		toMenu(0, false);
	}

	@Test
	public void pagesLocksStarsAndBonusMarks() throws Exception
	{
		tap(160, 88);
		waitScreen(1, 1, 0);
		assertEquals(12, num("pageCount"));
		assertEquals("the page of the highest open level", 1, num("page"));
		swipe(160, 100, 60, 0);
		assertEquals(0, num("page"));
		swipe(160, 100, 60, 0);
		assertEquals("no page before the first", 0, num("page"));
		assertEquals(2, ((byte[])get("cellStars"))[0]);

		// Index 9 is marked, 19 is not because bonusClaimed[1] is set, and 10 is not a tenth
		// level.
		Method bonus = LevelScreen.class.getDeclaredMethod("isBonusLevel", int.class);
		bonus.setAccessible(true);
		assertTrue(((Boolean)bonus.invoke(game, Integer.valueOf(9))).booleanValue());
		assertFalse("claimed", ((Boolean)bonus.invoke(game, Integer.valueOf(19))).booleanValue());
		assertFalse(((Boolean)bonus.invoke(game, Integer.valueOf(10))).booleanValue());

		swipe(160, 100, -60, 0);
		assertEquals(1, num("page"));
		// A page holds 21 cells in 7 columns. Row 2, col 6 of page 1 is index 21 + 20 = 41, which
		// is locked, so the screen stays. Row 1, col 2 is 21 + 9 = 30, which starts.
		tap(40 + 40 * 6, 72 + 40 * 2);
		waitScreen(1, 1, 0);
		tap(40 + 40 * 2, 72 + 40 * 1);
		waitScreen(2, 0, 0);
		assertEquals("the open level 31 starts", 30, num("levelNum"));
	}
}
