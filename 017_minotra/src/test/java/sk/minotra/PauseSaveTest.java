/*
 * Scores once in the first mode, then works the pause menu by keys, telling its stages apart by
 * the play screen's private state and focus. Pausing saves the game, right soft toggles sound,
 * help returns to focus 6 and restart clears the score. After a hide and show it returns to the
 * mode select. It then checks that choosing the mode again offers the save, kept by right soft and
 * dropped by left soft.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

import sk.minotra.screens.MenuScreen;
import sk.minotra.screens.PlayScreen;

// the pause menu (resume, restart, help, mode select, sound) and the saved game of a mode
public class PauseSaveTest {

	private static int state() throws Exception {
		return ((Integer) get(top(), "state")).intValue();
	}

	private static int focus() throws Exception {
		return ((Integer) get(top(), "focus")).intValue();
	}

	@Test
	public void pauseMenuAndSavedGame() throws Exception {
		start();
		toMainMenu(0, true);
		key(FIRE);
		key(FIRE);
		playSwap(findSwap(true));
		waitFor(() -> board().getScore() > 0);
		key(LEFT_SOFT);
		assertEquals(1, state());
		assertTrue(RecordManager.saves[1].exists());
		key(RIGHT_SOFT);
		assertFalse(MainCanvas.engine.isEnabled());
		key(RIGHT_SOFT);
		assertTrue(MainCanvas.engine.isEnabled());
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals(5, state()); // help
		key(LEFT_SOFT);
		assertEquals(6, focus());
		key(UP);
		key(FIRE); // restart
		assertEquals(0, state());
		assertEquals(0, board().getScore());

		playSwap(findSwap(true));
		waitFor(() -> board().getScore() > 0);
		waitFor(() -> boardInt("state") == 2);
		int score = board().getScore();
		canvas.hideNotify(); // the MIDlet hidden: saved and paused
		canvas.showNotify();
		assertEquals(1, state());
		assertEquals(2, focus());
		// From focus 2, UP and FIRE open the mode select.
		key(UP);
		key(FIRE);
		assertTrue(top() instanceof MenuScreen);
		key(FIRE);
		assertTrue(top() instanceof PlayScreen);
		assertEquals(3, state()); // start new or continue
		assertEquals(score, board().getScore());
		// Right soft continues the saved game with its score.
		key(RIGHT_SOFT);
		assertEquals(0, state());
		assertEquals(score, board().getScore());

		key(LEFT_SOFT);
		key(UP);
		key(FIRE);
		key(FIRE);
		assertEquals(3, state());
		key(LEFT_SOFT); // a new game instead
		assertEquals(0, state());
		assertEquals(0, board().getScore());
		assertFalse(RecordManager.saves[1].exists());
	}
}
