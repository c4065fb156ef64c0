/*
 * Plays through the menus on one MIDlet started once. The tests run in name order, and each one
 * starts where the last one stopped, from job1 to job7. Together they cover the language grid,
 * turning sound off, buying a level with coins, the options, about and help screens, and exiting
 * with confirmation. States are compared as the single number from Polar.state, so 2 and 3 are
 * sub-states of state 0.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Polar.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import sk.minotra.widget.ScrollText;

// Jobs 1, 2, 3 and 7 in the order a player meets them, on one MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void job1_logoLanguageAndSoundQuestion() {
        waitFor("the logo", () -> state() == 2);
        waitFor("the language choice", () -> state() == 3);
        // From the first cell, DOWN then RIGHT gives cell 4; after that, LEFT then DOWN gives cell
        // 2.
        key(DOWN);
        key(RIGHT);
        assertEquals(4, get(screen, "gridCursor"));
        key(RIGHT); // already in the right column: stays
        assertEquals(4, get(screen, "gridCursor"));
        key(LEFT);
        key(DOWN);
        assertEquals(2, get(screen, "gridCursor"));
        // Confirming the language leads to state 4, where the first slot label reads MANCHOT.
        key(FIRE);
        assertEquals(4, state());
        assertEquals("MANCHOT", ((String[]) get(screen, "slotLabels"))[0]);

        key(SOFT_RIGHT); // sound off
        waitFor("the level select", () -> state() == 10);
        assertFalse(GameSettings.soundEnabled);
    }

    @Test
    public void job2_levelSelectBuysWithEnoughCoins() {
        assertArrayEquals(new int[] {0, 150, 400, 650, 1000}, (int[]) get(screen, "levelPrices"));
        key(LEFT);
        key(LEFT);
        key(LEFT);
        key(LEFT);
        assertEquals(1, get(screen, "selectedSlot"));

        // Coins are set straight on the screen: 149 is one short of the 150 price, so FIRE only
        // shows the prompt and the price stays.
        screen.score = 149;
        key(FIRE);
        assertTrue("too few coins: the message", (Boolean) get(screen, "showingPrompt"));
        assertEquals(150, ((int[]) get(screen, "levelPrices"))[1]);
        waitFor("the message to close", () -> !(Boolean) get(screen, "showingPrompt"));

        // With exactly 150 the purchase goes through: the price becomes 0 and so do the coins.
        // Changing the settings in memory and then reloading shows that both values were saved.
        screen.score = 150;
        key(FIRE);
        assertEquals(0, ((int[]) get(screen, "levelPrices"))[1]);
        assertEquals(0, screen.score);
        GameSettings.level1Price = 150;
        GameSettings.score = 5;
        GameSettings.loadProfile(); // loads the saved profile
        assertEquals(0, GameSettings.level1Price);
        assertEquals(0, GameSettings.score);
        assertEquals(10, state());
    }

    @Test
    public void job3_optionsSoundAboutHelp() {
        // SOFT_LEFT on the level select opens the options (13). FIRE turns sound on, and clearing
        // the flag then reloading shows the choice was saved.
        key(SOFT_LEFT);
        assertEquals(13, state());
        key(FIRE); // sound on, saved
        assertTrue(GameSettings.soundEnabled);
        GameSettings.soundEnabled = false;
        GameSettings.loadProfile();
        assertTrue(GameSettings.soundEnabled);

        key(DOWN);
        key(FIRE);
        assertEquals(12, state());
        assertEquals("VERSION 1.0.0", get(screen, "versionLabel"));
        key(SOFT_RIGHT);
        assertEquals(13, state());

        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(11, state());
        ScrollText help = (ScrollText) get(screen, "helpScroll");
        // Press and release are sent as two separate calls, so the help text can scroll while the
        // key is held; the release must stop the scrolling.
        serially(() -> GameContext.canvas.keyPressed(DOWN));
        waitFor("the help to scroll", () -> (Integer) get(help, "scrollPos") > 0);
        serially(() -> GameContext.canvas.keyReleased(DOWN));
        assertFalse(help.scrollingDown);

        key(SOFT_RIGHT);
        assertEquals(13, state());
        key(SOFT_RIGHT);
        assertEquals(10, state());
    }

    @Test
    public void job7_exitAfterConfirmation() {
        // The emulator must report this MIDlet as current before the exit, so the last wait can
        // tell when it has ended.
        assertSame(GameContext.instance, MIDletBridge.getCurrentMIDlet());
        key(SOFT_RIGHT);
        assertTrue((Boolean) get(screen, "showingDialog"));
        key(SOFT_RIGHT); // no: back to the level select
        assertFalse((Boolean) get(screen, "showingDialog"));
        key(SOFT_RIGHT);
        key(SOFT_LEFT); // yes
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameContext.instance);
    }
}
