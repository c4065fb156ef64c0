/*
 * Starts fresh: FIRE leaves the splash (0,2) for the language grid, and the arrows pick button 3,
 * Italian. CONFIRM at the sound question turns sound on, and the menu labels then show in Italian.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashLanguageSoundQuestionThenMenu() throws Exception {
		start();
		waitState(0, 2);
		key(FIRE);
		waitState(0, 3);

		// UP stays on button 0; then RIGHT, DOWN, LEFT, RIGHT end on button 3.
		key(UP);
		assertEquals("no row above the first", 0, getInt("selectedButton"));
		key(RIGHT);
		key(DOWN);
		key(Emulator.LEFT);
		key(Emulator.RIGHT);
		assertEquals(3, getInt("selectedButton"));
		key(FIRE);
		waitState(0, 4);
		assertEquals("it", Resources.language);
		assertEquals("Gioca", Resources.texts[0].get(7));

		key(CONFIRM);
		waitState(1, 0);
		assertTrue(Settings.soundOn);
		String[] labels = (String[]) get("menuLabels");
		assertEquals("Suono sì", labels[2]);
	}
}
