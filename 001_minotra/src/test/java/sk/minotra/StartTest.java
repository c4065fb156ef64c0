/*
 * Runs the start of the MIDlet: the sound question, the logo and the splash, then the menu with
 * sound on.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void soundQuestionThenLogoAndSplashThenMenuWithSound() throws Exception {
		start();
		key(FIRE);
		// State 0 is the sound question, and state 1 is the logo that follows the yes answer.
		assertEquals("fire does not answer the sound question", 0, field(scene(), "state"));

		key(LEFT_SOFT);
		assertTrue(Options.soundEnabled);
		assertTrue(GameScreen.soundPlayer.isEnabled());
		assertEquals(1, field(scene(), "state"));
		assertNotNull("logo", ResourceLoader.images[1]);

		waitForScene(MenuScreen.class);
		assertNotNull("splash, the menu background", ResourceLoader.images[0]);
		assertTrue(GameScreen.soundPlayer.isEnabled());
	}
}
