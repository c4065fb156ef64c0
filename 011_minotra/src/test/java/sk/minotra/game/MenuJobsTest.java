/*
 * Walks from the splash to the main menu with the flag in slot 1. It then checks the language path
 * and text, the saved sound toggle, the still-locked higher modes, scrolling help, the about
 * screen, and the exit that ends the MIDlet.
 */
package sk.minotra.game;

import static org.junit.Assert.*;
import static sk.minotra.game.Player.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import sk.minotra.AppConfig;
import sk.minotra.GameAssets;
import sk.minotra.GameProfile;

/** Jobs 1 and 2: splash, language, sound question, main menu, sound toggle, help, about and exit. */
public class MenuJobsTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	@Test
	public void fromSplashToMenuThenHelpAboutAndExit() throws Exception
	{
		toMenu(1, false);
		assertEquals("/lang/de/", GameAssets.dataPath);
		assertEquals("Karotten", ((String[])get("modeNames"))[0]);
		assertFalse(GameProfile.soundEnabled);

		// On the main menu 32,228 toggles sound. load() reading true back after the field was
		// cleared shows the choice was written to the record store.
		tap(32, 228);
		assertTrue(GameProfile.soundEnabled);
		GameProfile.soundEnabled = false;
		GameProfile.load();
		assertTrue("the sound choice is saved", GameProfile.soundEnabled);

		tap(160, 119);
		tap(160, 150);
		waitScreen(1, 0, 0);
		assertEquals("modes 2 and 3 stay locked below 120 stars", 0, num("unlockedTier"));

		tap(160, 228);
		waitScreen(1, 0, 2);
		waitFor("the help text", () -> get("helpLinesE") != null);
		swipe(160, 150, 0, -60);
		assertEquals(-60, num("scrollY"));
		tap(32, 228);
		waitScreen(1, 0, 0);

		tap(288, 228);
		waitScreen(1, 0, 3);
		tap(288, 228);
		waitScreen(1, 0, 0);
		// The third tap at 288,228 asks to leave. The press and release at 32,228 then skip flush,
		// and the test waits until the emulator drops the MIDlet's context.
		tap(288, 228);
		pointer().pointerPressed(32, 228);
		pointer().pointerReleased(32, 228);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(AppConfig.instance) == null);
	}
}
