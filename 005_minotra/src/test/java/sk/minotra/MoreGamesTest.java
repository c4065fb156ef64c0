/*
 * Plays one scripted path through the running game with a descriptor that lists menu and exit for
 * the offer. It checks that the menu button opens its question, that the wrapped text mentions the
 * offer, and that the exit screen still shows the button with time left on its timer.
 */
package sk.minotra;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2 with the descriptor offering more games: the menu button, its question, and the exit screen. */
public class MoreGamesTest {
    @Test
    public void job2_moreGamesWhenTheDescriptorEnablesIt() throws Exception {
        // The descriptor's buy-setup line names menu and exit, and a second line gives an en-GB
        // address for the offer.
        GameDriver.start("C2M-BuySetup: menu,exit\nC2M-URL-en-GB: http://localhost/games\n");
        GameDriver.toMainMenu();
        assertNotNull(GameDriver.button(5));
        GameDriver.press(5);
        GameDriver.waitState(13);
        assertEquals("Get more games", GameDriver.get(GameDriver.scene(), "titleText"));
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(3);
        GameDriver.waitState(5);
        assertTrue(GameDriver.wrapped().indexOf("More games are waiting in the menu.") > 0);
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(1);
        GameDriver.waitState(1);
        GameDriver.press(0);
        GameDriver.waitState(9);
        assertNotNull("more games on the way out", GameDriver.button(5));
        // The timer is read as a Long and must be above 2000 as soon as state 9 is reached.
        assertTrue("stays 5 s", ((Long) GameDriver.get(GameDriver.scene(), "timer")).longValue() > 2000);
    }
}
