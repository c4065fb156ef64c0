/*
 * Follows a fresh start through the intro and the language grid, where the cursor cannot go above
 * the first row. It picks the fourth flag, French, and checks its texts. Fire leaves the sound
 * question open, and the left soft key answers yes. The splash then leads to the menu with no game
 * started.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void introLanguageSoundQuestionSplashThenMenu() throws Exception {
		start();
		waitState(0, 1);
		key(UP);
		assertEquals("no flag above the first row", 0, getInt("cursorIndex"));
		key(DOWN);
		key(RIGHT);
		assertEquals(1, getInt("cursorIndex"));
		assertEquals(1, getInt("cursorRow"));
		key(FIRE);
		waitState(0, 2);
		assertEquals("the fourth flag is French", "OUI", get("yesLabel"));
		assertEquals("BONNE CHANCE !", ((String[]) get("rulesText3"))[28]);
		assertEquals("the optional rules line is empty", 29, ((String[]) get("rulesText3")).length);

		waitMode(3);
		key(FIRE);
		assertEquals("fire does not answer the sound question", 2, getInt("subScreen"));
		key(LEFT_SOFT);
		waitState(0, 3);
		assertTrue(Settings.flags[0]);
		waitState(1, 2);
		assertFalse(SaveData.gameStarted);
	}
}
