/*
 * Walks the menus of a freshly started MIDlet in one session, with jobs running in name order so
 * that jobZ, which quits, comes last. The jobs cover the splash's sound question, the main menu's
 * sound toggle and pages, and a mode page's entries. They also cover the default high-score table,
 * scrolling the help text while a key is held, and quitting through its question and greeting.
 * Every job returns to the main menu, page 10, for the next.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import sk.minotra.menu.MenuScreen;
import sk.minotra.text.TextView;
import sk.minotra.ui.Rect;
import sk.minotra.ui.SplashScreen;

/**
 * Splash, main menu, mode pages, high scores and the text pages, played from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start("");
    }

    @Test
    public void job1SplashAsksForSoundThenShowsTheMenu() {
        waitFor("the sound question", new Condition() { public boolean holds() { return state() == 1; } });
        // x 30 lies in the left half of the 240-wide screen and answers yes. The setting and the
        // sound manager change at once, and the splash moves on to state 2 before the menu slides
        // in.
        tap(30, 300);
        assertTrue(Settings.soundEnabled);
        assertTrue(MainCanvas.soundManager.isSoundOn());
        assertEquals(2, state());
        waitForMenu(10);
        assertEquals(2, get(top(), "cursor"));
    }

    @Test
    public void job2MainMenuTogglesSoundShowsPagesAndQuits() {
        Rect[] regions = (Rect[]) get(top(), "regions");
        // The descriptor was started without buy attributes, so the region at index 5 is null.
        assertNull("no buy entry without the descriptor's buy setup", regions[5]);
        // Each SOFT_LEFT on the main menu flips the sound manager's sound flag.
        key(SOFT_LEFT);
        assertFalse(MainCanvas.soundManager.isSoundOn());
        key(SOFT_LEFT);
        assertTrue(MainCanvas.soundManager.isSoundOn());

        key(DOWN);
        key(FIRE);
        // Entry 3 opens page 5, and SOFT_RIGHT returns to the menu with the cursor kept on 3.
        waitForMenu(5);
        key(SOFT_RIGHT);
        waitForMenu(10);
        assertEquals(3, get(top(), "cursor"));
        key(DOWN);
        assertEquals(4, get(top(), "cursor"));
        key(FIRE);
        waitForMenu(7);
        String[] lines = (String[]) get(top(), "lines");
        // The about page takes its first two lines from the descriptor's MIDlet-Name and
        // MIDlet-Version, the version prefixed with "v".
        assertEquals("Word Game", lines[0]);
        assertEquals("v1.0.0", lines[1]);
        key(SOFT_RIGHT);
        waitForMenu(10);
        key(DOWN);
        // The entries are 2 to 4 because entry 5 is absent, so DOWN from 4 goes round to 2.
        assertEquals("the cursor wraps without a buy entry", 2, get(top(), "cursor"));
    }

    @Test
    public void job3ModePagesOfferNewGameHighScoresAndInfo() {
        key(FIRE);
        waitForMenu(0);
        // The mode list opens on entry 6, and UP goes round to 8.
        assertEquals(6, get(top(), "cursor"));
        key(UP);
        assertEquals(8, get(top(), "cursor"));
        key(FIRE);
        waitForMenu(3);
        assertNull("no continue without a save", ((Rect[]) get(top(), "regions"))[9]);
        // With no save the page starts on entry 10; two DOWNs reach 12, which opens page 11.
        assertEquals(10, get(top(), "cursor"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForMenu(11);
        key(SOFT_RIGHT);
        waitForMenu(3);
        key(SOFT_RIGHT);
        waitForMenu(0);
        assertEquals("back on the mode chosen before", 8, get(top(), "cursor"));
    }

    @Test
    public void job8HighScoresStartWithDefaults() {
        // DOWN from 8 goes round to 6, and on that mode's page DOWN from 10 to 11 opens the high
        // scores, page 6.
        key(DOWN);
        assertEquals(6, get(top(), "cursor"));
        key(FIRE);
        waitForMenu(3);
        key(DOWN);
        key(FIRE);
        waitForMenu(6);
        String[] lines = (String[]) get(top(), "lines");
        for (int i = 0; i < 10; ++i) {
            // Rows 0 to 9 hold "365" in the first ten lines and scores from 1000 down to 100 in
            // the next ten: i 0 gives 1000, i 9 gives 100.
            assertEquals("365", lines[i]);
            assertEquals(Integer.toString((10 - i) * 100), lines[i + 10]);
        }
        // Showing the table leaves a record in store 0.
        assertTrue(slotExists(0));
        key(SOFT_RIGHT);
        waitForMenu(3);
        key(SOFT_RIGHT);
        waitForMenu(0);
        key(SOFT_RIGHT);
        waitForMenu(10);
    }

    @Test
    public void job9HelpTextScrollsWithTheKeys() {
        key(DOWN);
        key(FIRE);
        waitForMenu(5);
        final TextView text = (TextView) get(top(), "textBox");
        Rect area = (Rect) get(top(), "textArea");
        assertTrue("the help is longer than its page", text.getContentHeight() > area.height);
        // Scrolling goes on while the key is held, so press and release are sent apart, with a
        // wait for the offset between them; UP is then held until the text is back at the top.
        press(DOWN);
        waitFor("scrolling down", new Condition() { public boolean holds() { return text.getScrollOffset() > 0; } });
        release(DOWN);
        press(UP);
        waitFor("scrolling up", new Condition() { public boolean holds() { return text.getScrollOffset() == 0; } });
        release(UP);
        key(SOFT_RIGHT);
        waitForMenu(10);
    }

    @Test
    public void jobZQuitAsksThenGreetsAndExits() {
        // SOFT_RIGHT on the main menu asks the quit question on page 1. A second SOFT_RIGHT
        // declines, and SOFT_LEFT confirms.
        key(SOFT_RIGHT);
        waitForMenu(1);
        key(SOFT_RIGHT);
        waitForMenu(10);
        key(SOFT_RIGHT);
        waitForMenu(1);
        key(SOFT_LEFT);
        // Confirming shows page 9 before the MIDlet ends, after which the emulator no longer has a
        // context for it.
        waitForMenu(9);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() { return MIDletBridge.getMIDletContext(MidletHolder.instance) == null; }
        });
    }
}
