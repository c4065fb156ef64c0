/*
 * Tests run in name order on one main menu that every test returns to with area 1, or that the
 * last test ends. select steps forward with area 3 until the wanted label is selected and then
 * taps area 4. The tests check the six menu items, the exit question, options and the reset of
 * achievements, achievement and instruction pages, credits, and ending the MIDlet.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import sk.minotra.engine.Rect;

/** Jobs 2, 7 and 8 on the main menu: the carousel, options, achievements, instructions, credits and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Play.start("");
        Play.firstRun(0, true);
    }

    private static Rect area(int i) {
        return Play.rects(Play.top(), "hitAreas")[i];
    }

    private static int state() {
        return Play.intOf(Play.top(), "state");
    }

    /**
     * The label must be one of menuItems, because the loop has no other way out.
     */
    private static void select(String item) throws Exception {
        String[] items = (String[]) Play.get(Play.top(), "menuItems");
        while (!items[Play.intOf(Play.top(), "selectedItem")].equals(item)) {
            Play.tap(area(3));
        }
        Play.tap(area(4));
    }

    @Test
    public void a_carouselCyclesTheSixItemsAndExitAsks() throws Exception {
        String[] items = (String[]) Play.get(Play.top(), "menuItems");
        assertEquals(Arrays.asList("PLAY", "OPTIONS", "INSTRUCTIONS", "ACHIEVEMENTS", "CREDITS", "EXIT"), Arrays.asList(items));
        // Area 2 steps back from item 0 to item 5, and area 3 steps forward to 0, so the carousel
        // wraps both ways.
        Play.tap(area(2));
        assertEquals(5, Play.intOf(Play.top(), "selectedItem"));
        Play.tap(area(3));
        assertEquals(0, Play.intOf(Play.top(), "selectedItem"));
        select("EXIT");
        assertEquals(1, state());
        Play.tap(area(1));
        assertEquals(0, state());
    }

    @Test
    public void b_optionsSwitchMusicTipsLanguageAndResetAchievementsAfterAsking() throws Exception {
        // In options (state 7), area 11 turns music off, 13 turns tips off, 15 picks language 1
        // and 14 goes back to language 0.
        select("OPTIONS");
        assertEquals(7, state());
        Play.tap(area(11));
        assertFalse(ArchiveRegistry.settings.musicOn);
        Play.tap(area(13));
        assertFalse(ArchiveRegistry.settings.notificationsOn);
        assertFalse(ProgressFlags.notificationsEnabled);
        Play.tap(area(15));
        assertEquals(1, ArchiveRegistry.settings.languageIndex);
        assertEquals("de", Resources.language);
        Play.tap(area(14));
        assertEquals("en", Resources.language);

        HintFlags.shown[3] = true;
        // Area 16 asks (state 11). Area 1 keeps hint 3, while area 0 clears it and writes 20 zero
        // bytes.
        Play.tap(area(16));
        assertEquals(11, state());
        Play.tap(area(1));
        assertTrue(HintFlags.shown[3]);
        Play.tap(area(16));
        Play.tap(area(0));
        assertFalse(HintFlags.shown[3]);
        assertArrayEquals(new byte[20], Play.record("achievements.conf"));

        Play.tap(area(1));
        assertEquals(0, state());
        // Leaving options saves the settings, which are all six zero bytes after music and tips
        // were turned off and language 0 picked.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0}, Play.record("settings.conf"));
    }

    @Test
    public void c_achievementPagesShowTheUnlockedOnes() throws Exception {
        HintFlags.shown[5] = true;
        select("ACHIEVEMENTS");
        assertEquals(2, state());
        // Area 6 turns to the next achievement page, item 1.
        Play.tap(area(6));
        assertEquals(1, Play.intOf(Play.top(), "selectedItem"));
        assertEquals("MAKE AN L SHAPE", Resources.textTable.getText(35).split("\n")[1]);
        Play.tap(area(18));
        Play.tap(area(1));
        assertEquals(0, state());
    }

    @Test
    public void d_instructionPagesTurnBothWays() throws Exception {
        select("INSTRUCTIONS");
        assertEquals(5, state());
        Play.tap(area(6));
        Play.tap(area(6));
        assertEquals(2, Play.intOf(Play.top(), "selectedItem"));
        // Stepping back three times from page 2 lands on page 5, so the pages wrap past 0.
        Play.tap(area(5));
        Play.tap(area(5));
        Play.tap(area(5));
        assertEquals(5, Play.intOf(Play.top(), "selectedItem"));
        Play.tap(area(1));
        assertEquals(0, state());
    }

    @Test
    public void e_creditsNameTheApplication() throws Exception {
        select("CREDITS");
        assertEquals(6, state());
        String[] lines = (String[]) Play.get(Play.top(), "textLines");
        assertEquals("ZODIAC MATCH", lines[0]);
        assertEquals("V1.0.0", lines[1]);
        Play.tap(area(1));
        assertEquals(0, state());
    }

    @Test
    public void f_exitAfterYesEndsTheMidlet() throws Exception {
        // Answering yes to EXIT must end the MIDlet. This test is last in name order, because the
        // game is gone afterwards.
        select("EXIT");
        Play.tap(area(0));
        Play.waitFor("the end of the MIDlet", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
    }
}
