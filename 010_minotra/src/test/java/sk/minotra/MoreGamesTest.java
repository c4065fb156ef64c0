/*
 * Starts the game with store-setup lines added to the JAD. The carousel then holds seven items,
 * with MORE GAMES at index 5 and the store address taken from the JAD. Selecting that item asks
 * first (state 8), and declining returns to state 0.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.minotra.engine.Rect;

/** Job 2: the JAD's store setup adds MORE GAMES to the carousel, and it asks before leaving. */
public class MoreGamesTest {
    @Test
    public void storeSetupInTheJadAddsMoreGamesWhichAsks() throws Exception {
        Play.start("C2M-BuySetup: sms, menu\nC2M-URL-en-GB: http://localhost/zodiac\n");
        Play.firstRun(0, false);
        String[] items = (String[]) Play.get(Play.top(), "menuItems");
        assertEquals(7, items.length);
        assertEquals("MORE GAMES", items[5]);
        assertEquals("http://localhost/zodiac", Play.get(Play.top(), "storeUrl"));
        Rect[] areas = Play.rects(Play.top(), "hitAreas");
        // Two steps back from item 0 reach item 5.
        Play.tap(areas[2]);
        Play.tap(areas[2]);
        Play.tap(areas[4]);
        assertEquals(8, Play.intOf(Play.top(), "state"));
        Play.tap(areas[1]);
        assertEquals(0, Play.intOf(Play.top(), "state"));
    }
}
