/*
 * Checks the exit question from the main menu. The right soft key opens it as mode 4, and a second
 * right soft key closes it. Opened again, it is answered yes with the left soft key, which
 * destroys the MIDlet.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static sk.minotra.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitQuestionNoStaysYesEndsTheMidlet() throws Exception {
		startAtMenu();
		key(RIGHT_SOFT);
		assertEquals(4, getInt("mode"));
		key(RIGHT_SOFT);
		assertEquals(0, getInt("mode"));
		assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));

		key(RIGHT_SOFT);
		key(LEFT_SOFT);
		assertNull("MIDlet destroyed", MIDletBridge.getMIDletContext(GameMidlet.instance));
	}
}
