package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import sk.minotra.engine.MainMenu;
import sk.minotra.screen.MenuScreen;

/** Job 1: logo and splash, the first run's language and music question, later runs. */
public class FirstRunTest {
    @Test
    public void firstRunAsksLanguageAndMusicAndLaterRunsUseTheSavedChoice() throws Exception {
        Play.start("");
        // Choice 1 picks German, with music off.
        Play.firstRun(1, false);
        assertEquals("de", Resources.language);
        assertEquals("SPIELEN", Resources.textTable.getText(19));
        // music off, tips on, language 1
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 1}, Play.record("settings.conf"));

        // a later start finds settings.conf and goes from the splash straight to the menu
        ArchiveRegistry.settings.languageIndex = 0;
        // These are set against the saved values so the checks below show that settings.conf was
        // read back.
        ArchiveRegistry.settings.musicOn = true;
        Play.serially(() -> Play.view().setScreen(new MenuScreen(Play.view())));
        // Two taps at the centre of a 240 by 320 screen lead through to the menu.
        Play.tap(120, 160);
        Play.tap(120, 160);
        Play.waitFor("the main menu", () -> Play.top() instanceof MainMenu);
        assertEquals(1, ArchiveRegistry.settings.languageIndex);
        assertFalse(ArchiveRegistry.settings.musicOn);
        assertEquals("de", Resources.language);
    }
}
