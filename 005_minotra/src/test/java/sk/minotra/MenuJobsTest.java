/*
 * Walks the menus of the running MIDlet in name order, each test starting where the previous one
 * stopped. It covers the splash, the choice of Portuguese (checked by its texts), the sound
 * question and the main menu buttons with the exit question. It then goes through the game type
 * and variant choice, the game menu with high scores and instructions, and the about and credits
 * texts. Each step waits on a menu state number before the next tap.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.menu.IntroScreen;
import sk.minotra.menu.MenuScreen;
import sk.minotra.score.ScoreEntry;

/** Jobs 1, 2, 3 and 9: start, main menu, game choice and game menu, text screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Only starts the MIDlet, because these tests reach the menus themselves.
        GameDriver.start("");
    }

    @Test
    public void job1_splashLanguageSoundTitleMenu() throws Exception {
        GameDriver.waitScene("SplashScreen");
        assertNotNull("logo", GameResources.images[1]);
        GameDriver.waitScene("LanguageScreen");
        // The chosen language must change GameResources.language and menu string 3.
        GameDriver.tap(200, 270); // bottom right flag: Portuguese
        GameDriver.waitScene("IntroScreen");
        assertEquals("pt", GameResources.language);
        assertEquals("Ligar o som?", GameResources.menuData[0].getString(3));
        // Sound must be off at once, and the intro must be at its title stage 1.
        GameDriver.tap(200, 300); // right half: no sound
        assertFalse(MainCanvas.sound.isSoundEnabled());
        assertEquals("title shown", 1, ((Integer) GameDriver.get(GameDriver.scene(), "stage")).intValue());
        assertTrue(GameDriver.scene() instanceof IntroScreen);
        // State 10 is the main menu. Its music resource is also parsed as MIDI to show the data
        // loads.
        GameDriver.waitState(10);
        assertEquals("Jogar", GameDriver.get(GameDriver.scene(), "titleText"));
        assertEquals("/menu.mid", ((String[]) GameDriver.get(MainCanvas.sound, "resourceNames"))[0]);
        assertNotNull(MidiSystem.getSequence(getClass().getResourceAsStream("/menu.mid")));
    }

    @Test
    public void job2_mainMenuButtons() throws Exception {
        // Button 5 is absent because start was given no extra descriptor lines.
        assertNull("no more games without the descriptor entries", GameDriver.button(5));
        // Buttons 3 and 4 open states 5 and 7, and arrow 1 brings each back to state 10.
        GameDriver.press(3);
        GameDriver.waitState(5);
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(4);
        GameDriver.waitState(7);
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(0); // sound arrow
        // Sound, turned off at the intro, is now expected to be on.
        assertTrue(MainCanvas.sound.isSoundEnabled());
        GameDriver.press(1); // exit arrow
        GameDriver.waitState(1);
        assertEquals("Sair do jogo?", GameDriver.get(GameDriver.scene(), "titleText"));
        GameDriver.press(1); // no
        GameDriver.waitState(10);
        // Button 2 leaves the main menu at state 0, the game type choice where job3 begins.
        GameDriver.press(2);
        GameDriver.waitState(0);
    }

    @Test
    public void job3_typeVariantGameMenu() throws Exception {
        GameDriver.press(7); // falling triples
        GameDriver.waitState(2);
        GameDriver.press(10); // timed
        GameDriver.waitState(3);
        // No timed triples game has been saved yet, so continue is absent.
        assertNull("no continue without a save", GameDriver.button(11));
        GameDriver.press(1);
        GameDriver.waitState(2);
        GameDriver.press(9); // classic
        GameDriver.waitState(3);
        // In the game menu, 13 opens high scores (state 6), 14 opens instructions (state 11) and
        // 12 starts play in PlayScreen.
        GameDriver.press(13);
        GameDriver.waitState(6);
        GameDriver.press(1);
        GameDriver.waitState(3);
        GameDriver.press(14);
        GameDriver.waitState(11);
        GameDriver.press(1);
        GameDriver.waitState(3);
        GameDriver.press(12);
        GameDriver.waitScene("PlayScreen");
    }

    @Test
    public void job9_highScoresInstructionsAboutCredits() throws Exception {
        // Hiding and then showing the canvas during play is expected to land on the game menu,
        // state 3.
        GameDriver.canvas.hideNotify();
        GameDriver.canvas.showNotify();
        GameDriver.waitState(3);
        GameDriver.press(13);
        GameDriver.waitState(6);
        String[] values = (String[]) GameDriver.get(GameDriver.scene(), "scoreValues");
        String[] names = (String[]) GameDriver.get(GameDriver.scene(), "scoreNames");
        // The high score screen shows defaults from 10000 down to 1000, led by the name Sample.
        assertEquals("defaults for an unreadable store", "10000", values[0]);
        assertEquals("1000", values[9]);
        assertEquals("Sample", names[0]);
        // Slot (2, 1) of the shared score store also holds 10 defaults, the best being 10000.
        Vector other = ResourceRegistry.scoreStore.getScores(MenuScreen.slotIndex(2, 1));
        assertEquals(10, other.size());
        assertEquals(10000, ((ScoreEntry) other.elementAt(0)).score);
        GameDriver.press(1);
        GameDriver.waitState(3);
        GameDriver.press(14);
        GameDriver.waitState(11);
        assertTrue(GameDriver.wrapped().startsWith("Trios cl"));
        // Backs out one arrow press at a time: state 3, then 2, then 0, then 10.
        GameDriver.press(1);
        GameDriver.waitState(3);
        GameDriver.press(1);
        GameDriver.waitState(2);
        GameDriver.press(1);
        GameDriver.waitState(0);
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(3);
        GameDriver.waitState(5);
        // The about text is wrapped and joined, and must end with its closing thanks.
        String about = GameDriver.wrapped();
        assertTrue(about.startsWith("Tr"));
        assertTrue(about.endsWith("Obrigado por jogar!"));
        GameDriver.press(1);
        GameDriver.waitState(10);
        GameDriver.press(4);
        GameDriver.waitState(7);
        // The credits title joins the MIDlet name and version from the descriptor that
        // GameDriver.start wrote.
        assertEquals("Block Puzzle 3in1, 1.0.0", GameDriver.get(GameDriver.scene(), "titleText"));
        assertTrue(GameDriver.wrapped().indexOf("Minotra") > 0);
    }
}
