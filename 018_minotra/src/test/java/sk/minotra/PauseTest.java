/*
 * Goes through each pause menu item during one game. Resume comes first, then restart, answered no
 * and then yes, which replays the deal. New game deals another, sound is switched off, and the
 * rules open and close. hideNotify pauses the game, and the last item leaves for the menu, which
 * saves the game.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseMenuItemsAndHidingTheMidlet() throws Exception {
		startAtMenu();
		play();
		String deal = position();
		key(FIRE);
		pauseItem(0);
		assertEquals("resume", 0, getInt("mode"));

		pauseItem(1);
		assertEquals("restart asks", 7, getInt("mode"));
		key(RIGHT_SOFT);
		assertEquals("no: back to the pause menu", 1, getInt("mode"));
		key(DOWN);
		key(FIRE);
		key(LEFT_SOFT);
		waitFor(() -> !bool("revealing"));
		assertEquals("the same deal again", deal, position());

		pauseItem(2);
		assertEquals("new game asks", 6, getInt("mode"));
		key(LEFT_SOFT);
		waitFor(() -> !bool("revealing"));
		assertNotEquals(deal, position());
		// Three deals so far: play, restart and new game.
		assertEquals(3, Stats.currentStats()[5]);

		pauseItem(3);
		assertTrue("sound switched on", Settings.flags[0]);
		key(FIRE);
		assertFalse(Settings.flags[0]);

		key(DOWN);
		key(FIRE);
		waitState(1, 4);
		key(RIGHT_SOFT);
		waitState(2, -1);
		assertEquals("back from the rules to the pause menu", 1, getInt("mode"));
		key(FIRE);
		assertEquals(0, getInt("mode"));

		canvas.hideNotify();
		assertEquals("hiding pauses the game", 1, getInt("mode"));
		canvas.showNotify();
		assertEquals(1, getInt("mode"));

		// Five presses down move the cursor to the menu item.
		for (int i = 0; i < 5; i++) {
			key(DOWN);
		}
		key(FIRE);
		waitState(1, 2);
		assertTrue(SaveData.gameSaved);
	}
}
