package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

import sk.minotra.screen.LanguageScreen;
import sk.minotra.screens.MainMenu;
import sk.minotra.screens.MessageScreen;
import sk.minotra.screens.SplashScreen;

// language choice, sound question, splash, main menu with its sound toggle and exit prompt
public class StartTest {

	@Test
	public void startsWithLanguageAndSoundThenMainMenu() throws Exception {
		start();
		assertTrue(top() instanceof LanguageScreen);
		key(RIGHT); // de
		key(FIRE);
		waitFor(() -> top() instanceof SplashScreen);
		assertEquals("SPIEL BEENDEN?", Resources.texts[0].get(2));
		assertEquals("TON EINSCHALTEN?", Resources.texts[0].get(5));
		key(RIGHT_SOFT); // no sound
		assertFalse(MainCanvas.engine.isEnabled());
		waitFor(() -> top() instanceof MainMenu);
		assertFalse(MainCanvas.engine.isEnabled());
		key(LEFT_SOFT); // sound on in the menu
		assertTrue(MainCanvas.engine.isEnabled());
		assertTrue(Options.musicEnabled);
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MessageScreen);
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MainMenu);
	}
}
