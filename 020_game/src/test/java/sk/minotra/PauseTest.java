/*
 * Starts a run from the menu and works its pause menu. BACK is ignored until the tutorial is
 * confirmed, and then it opens the pause menu (2,2), where FIRE toggles sound and DOWN then FIRE
 * opens (2,3). Hiding and showing the canvas suspends it and brings a fade that CONFIRM clears.
 * Item 2 asks (2,4) before quitting to the main menu.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseMenuHelpSoundQuitAndResumeAfterHiding() throws Exception {
		startAtMenu();
		key(FIRE);
		waitState(2, 0);
		key(BACK);
		assertEquals("no pause during the tutorial", 0, getInt("screenSubState"));
		key(CONFIRM);
		Thread.sleep(500);

		key(BACK);
		waitState(2, 2);
		boolean sound = Settings.soundOn;
		key(FIRE);
		assertEquals(!sound, Settings.soundOn);
		waitState(2, 2);
		key(DOWN);
		key(FIRE);
		waitState(2, 3);
		key(BACK);
		waitState(2, 2);
		key(BACK);
		waitState(2, 0);

		// hiding the MIDlet pauses; showing it again asks to resume over the pause menu
		canvas.hideNotify();
		assertTrue(canvas.isSuspended());
		canvas.showNotify();
		assertTrue(((Boolean) get("fading")).booleanValue());
		assertEquals(2, getInt("screenSubState"));
		key(CONFIRM);
		assertFalse(((Boolean) get("fading")).booleanValue());
		waitState(2, 2);

		key(UP);
		assertEquals(2, getInt("selectedMenuItem"));
		key(FIRE);
		waitState(2, 4);
		key(BACK);
		waitState(2, 2);
		key(FIRE);
		waitState(2, 4);
		key(CONFIRM);
		waitState(1, 0);
	}
}
