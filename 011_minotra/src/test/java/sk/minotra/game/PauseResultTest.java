/*
 * Covers pausing by the button and by hideNotify, the sound switch and restart on the pause
 * screen, and the replay, next and menu buttons of the result. It also checks progress that load()
 * reads back over cleared fields. A second test reads every record of Levels.dat and Hints.dat
 * through the private readRecord.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.GameProfile;

/** Jobs 7 and 8: pause (button or hiding the MIDlet) and the result; progress is saved and read back. */
public class PauseResultTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
		toMenu(0, true);
	}

	@Test
	public void pauseResultAndSavedProgress() throws Exception
	{
		play(0, 0);
		tap(40, 228);
		waitScreen(2, 0, 4);
		tap(40, 228);
		waitScreen(2, 0, 0);
		// Hiding the canvas while playing also brings substate 4, the pause screen, and showNotify
		// keeps it there.
		canvas.hideNotify();
		waitScreen(2, 0, 4);
		canvas.showNotify();
		tap(258, 158);
		assertFalse("sound from the pause", GameProfile.soundEnabled);
		tap(40, 228);
		slide(1, 1, 0);
		waitScreen(2, 0, 5);
		assertEquals(3, num("score"));

		tap(159, 158);
		waitFor("the replay", () -> num("subState") == 0 && is("boardDrawn"));
		tap(40, 228);
		tap(126, 158);
		waitScreen(2, 0, 0);
		assertEquals("restart keeps the level", 0, num("levelNum"));
		tap(40, 228);
		tap(60, 158);
		waitScreen(1, 0, 0);

		play(0, 0);
		slide(1, 1, 0);
		waitScreen(2, 0, 5);
		tap(247, 158);
		waitFor("the next level", () -> num("levelNum") == 1 && is("boardDrawn"));
		slide(1, 0, 2);
		slide(1, 1, 3);
		waitScreen(2, 0, 5);
		tap(71, 158);
		waitScreen(1, 1, 0);

		// The fields are cleared before load(), so the values must come from storage. Two won
		// levels give unlocked 2, level 1 has 3 stars, and sound stays off as it was set on the
		// pause screen.
		GameProfile.unlocked[0] = 0;
		GameProfile.levelScores[1] = 0;
		GameProfile.soundEnabled = true;
		GameProfile.load();
		assertEquals(2, GameProfile.unlocked[0]);
		assertEquals(3, GameProfile.levelScores[1]);
		assertFalse(GameProfile.soundEnabled);
	}

	@Test
	public void everyLevelAndHintRecordIsRead() throws Exception
	{
		Method read = LevelScreen.class.getDeclaredMethod("readRecord", String.class, int.class, boolean.class);
		read.setAccessible(true);
		// The 720 records are three blocks of 240. The first 240 are kind 0 with a 10-byte head;
		// the rest are kind 1 with an 8-byte head. Each head is followed by 3 bytes per cell, so a
		// size-4 kind-0 level is 10 + 48 = 58 bytes. A hint record's length leaves remainder 1
		// when divided by 3.
		for (int i = 0; i < 720; i++)
		{
			byte[] level = (byte[])read.invoke(game, "/Levels.dat", Integer.valueOf(i), Boolean.TRUE);
			int size = level[1];
			assertEquals("record " + i, i < 240 ? 0 : 1, level[0]);
			assertEquals("record " + i, (i < 240 ? 10 : 8) + 3 * size * size, level.length);
			byte[] hint = (byte[])read.invoke(game, "/Hints.dat", Integer.valueOf(i), Boolean.FALSE);
			assertEquals("record " + i, 1, hint.length % 3);
		}
	}
}
