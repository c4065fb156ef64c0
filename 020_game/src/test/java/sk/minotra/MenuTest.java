/*
 * Walks the main menu from item to item: help is scrolled by holding DOWN, sound is toggled and
 * reloaded from storage, and about shows the title and version. BACK opens the exit question,
 * which is cancelled once and then confirmed to destroy the MIDlet.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import sk.minotra.util.WrappedText;

public class MenuTest {

	@Test
	public void helpSoundAboutAndExit() throws Exception {
		startAtMenu();

		key(DOWN);
		key(FIRE);
		waitState(1, 1);
		hold(DOWN, 300);
		assertTrue("help scrolled", getInt("scrollOffset") > 0);
		key(BACK);
		waitState(1, 0);

		key(DOWN);
		// The selection survives the help screen, so one more DOWN reaches item 2.
		assertEquals(2, getInt("selectedMenuItem"));
		boolean sound = Settings.soundOn;
		key(FIRE);
		assertEquals(!sound, Settings.soundOn);
		// Restoring the old value before load proves that the toggled value came back from
		// storage.
		Settings.soundOn = sound;
		Settings.load();
		assertEquals("saved", !sound, Settings.soundOn);
		waitState(1, 0);

		key(DOWN);
		key(FIRE);
		waitState(1, 2);
		WrappedText about = (WrappedText) get("messageText");
		assertEquals("2 CARS", about.getLine(0));
		assertEquals("Version 1.0.0", about.getLine(1));
		key(BACK);
		waitState(1, 0);

		key(BACK);
		waitState(1, 3);
		key(BACK);
		waitState(1, 0);
		key(BACK);
		waitState(1, 3);
		assertNotNull(MIDletBridge.getMIDletContext(AppHolder.midlet));
		key(CONFIRM);
		assertNull("MIDlet destroyed", MIDletBridge.getMIDletContext(AppHolder.midlet));
	}
}
