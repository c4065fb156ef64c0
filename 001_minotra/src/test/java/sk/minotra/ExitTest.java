/*
 * Plays the exit prompt from the main menu: its no answer returns to the menu and leaves the
 * MIDlet running, and its yes answer destroys it.
 */
package sk.minotra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static sk.minotra.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitPromptNoReturnsYesEndsTheMidlet() throws Exception {
		startAtMenu();
		key(RIGHT_SOFT);
		waitForScene(PromptScreen.class);
		key(RIGHT_SOFT);
		waitForScene(MenuScreen.class);
		// A running MIDlet still has a context in the emulator bridge.
		assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));

		key(RIGHT_SOFT);
		waitForScene(PromptScreen.class);
		key(LEFT_SOFT);
		assertNull("MIDlet destroyed", MIDletBridge.getMIDletContext(GameMidlet.instance));
	}
}
