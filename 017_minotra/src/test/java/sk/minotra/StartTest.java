/*
 * The first test plays the first run by keys: a language, no to sound, then the main menu's sound
 * toggle and the exit prompt, which the right soft key closes again. The second loads each of the
 * eight offered languages. It checks that every listed text id is non-empty and, unless the
 * language uses the system font, made only of the bitmap font's characters, spaces and newlines.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

import sk.minotra.util.BitmapFont;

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
		// Still off once the menu shows, so passing the splash does not turn sound on.
		assertFalse(MainCanvas.engine.isEnabled());
		key(LEFT_SOFT); // sound on in the menu
		assertTrue(MainCanvas.engine.isEnabled());
		assertTrue(Options.musicEnabled);
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MessageScreen);
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MainMenu);
	}

	// every language of the choice has each text the screens read, in letters its font draws
	@Test
	public void everyOfferedLanguageHasItsTexts() throws Exception {
		// The text ids the screens read; an id left out here is not checked.
		int[] ids = { 1, 2, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27, 34, 36 };
		String[] codes = (String[]) get(LanguageScreen.class, "LANG_CODES");
		assertEquals(8, codes.length);
		String font = (String) ((Object[]) get(Resources.class, "CHARS"))[0] + " ";
		for (int i = 0; i < codes.length; i++) {
			Resources.setLanguage(codes[i]);
			Resources.loadTexts(0);
			// Only ru and tr use the system font, which skips the character check below.
			assertEquals(codes[i].equals("ru") || codes[i].equals("tr"), Resources.useSystemFont);
			for (int k = 0; k < ids.length; k++) {
				String text = Resources.texts[0].get(ids[k]);
				assertTrue(codes[i] + " " + ids[k], text.length() > 0);
				for (int c = 0; !Resources.useSystemFont && c < text.length(); c++)
					assertTrue(codes[i] + " " + ids[k] + " " + text.charAt(c), font.indexOf(text.charAt(c)) >= 0 || text.charAt(c) == '\n');
			}
		}
	}
}
