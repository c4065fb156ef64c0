/*
 * Walks the options pages in one session. It switches on the five flags and checks that Vegas and
 * cumulative Vegas switch each other. It then reloads the flags from the record store, scrolls the
 * rules and picks a card face and back. Finally it resets the statistics after a no and a yes, and
 * deals a game with the swapped top row.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void optionsCustomiseStatisticsAndRules() throws Exception {
		startAtMenu();
		key(LEFT_SOFT);
		waitState(1, 0);
		// Each row is toggled and the cursor moves down, ending below the fifth row.
		for (int row = 0; row < 5; row++) {
			key(FIRE);
			key(DOWN);
		}
		assertTrue(Settings.flags[0] && Settings.flags[1] && Settings.flags[2] && Settings.flags[3] && Settings.flags[4]);
		// Two presses up land on row 3, Vegas, so switching it off also clears flags[4].
		key(UP);
		key(UP);
		key(FIRE);
		assertFalse("Vegas off turns cumulative Vegas off", Settings.flags[4]);
		key(DOWN);
		key(FIRE);
		assertTrue("cumulative Vegas turns Vegas on", Settings.flags[3] && Settings.flags[4]);
		key(DOWN);
		// the options come back from the record store, all but sound
		java.util.Arrays.fill(Settings.flags, false);
		Settings.load();
		assertTrue(Settings.flags[1] && Settings.flags[2] && Settings.flags[3]);

		key(FIRE);
		waitState(1, 4);
		key(DOWN);
		assertTrue("the rules scroll", getInt("scrollOffset") < 0);
		key(RIGHT_SOFT);
		waitState(1, 0);

		barItem(1);
		waitState(1, 1);
		key(UP);
		key(UP);
		key(UP);
		key(LEFT);
		key(LEFT);
		assertEquals(0, Settings.values[0]);
		key(FIRE);
		assertEquals("the third card face", 1, Settings.values[0]);
		key(DOWN);
		key(RIGHT);
		key(FIRE);
		assertEquals("the second card back", 1, Settings.values[1]);
		java.util.Arrays.fill(Settings.values, (byte) 0);
		Settings.load();
		assertEquals(1, Settings.values[0]);

		// A nonzero count shows whether a no keeps the statistics and a yes clears them.
		Stats.currentStats()[5] = 7;
		barItem(3);
		waitState(1, 3);
		key(UP);
		key(FIRE);
		assertEquals("reset asks", 8, getInt("mode"));
		key(RIGHT_SOFT);
		assertEquals(7, Stats.currentStats()[5]);
		key(FIRE);
		key(LEFT_SOFT);
		assertEquals(0, Stats.currentStats()[5]);

		barItem(2);
		waitState(1, 2);
		play();
		assertTrue("swapped top row: the stock stands right of the waste", pile(0).slots[0].x > pile(1).slots[0].x);
	}
}
