/*
 * Plays the falling-tile board through the emulator in one MIDlet session, running jobs in name
 * order so that job4aZ follows job4a. board writes a 49-tile save record for slot 1 from LETTERS
 * and TYPES. Arrow keys and FIRE build word chains on that board. Checks then cover scoring, game
 * over, the pause menu, and restoring a game hidden mid-move. Each job leaves the mode page or
 * board where the next one expects it.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.menu.GameScreen;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.Rect;

/**
 * Mode 0, the board of falling tiles, played from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardJobsTest {

    // row 3 holds C A T, the A a bonus tile (x4); a falling tile waits in the bottom right corner
    static final String LETTERS = "QQQQQQQ" + "QQQQQQQ" + "QQQQQQQ" + "CATQQQQ" + "QQQQQQQ" + "QQQQQQQ" + "QQQQQQQ";
    /**
     * Each digit becomes the type byte of the tile at the same index: '1' sits at index 22, under
     * the A, and '4' at index 48, the last cell.
     */
    static final String TYPES   = "0000000" + "0000000" + "0000000" + "0100000" + "0000000" + "0000000" + "0000004";

    /**
     * The cursor is written first; 21 is row 3, column 0 (3 × 7 + 0) of the 7-wide board, so play
     * starts on the C.
     */
    static byte[] board(String letters, String types, int cursor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = stream(bytes);
        out.writeInt(cursor);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("");
        for (int i = 0; i < 49; ++i) {
            tile(out, types.charAt(i) - '0', letters.charAt(i));
        }
        out.writeInt(0);
        return bytes.toByteArray();
    }

    static String letters() {
        // Reads the board's private tiles array row by row, so substring(21, 28) is row 3.
        LetterTile[] tiles = (LetterTile[]) get(GameState.game, "tiles");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < tiles.length; ++i) {
            text.append((char) tiles[i].getLetter());
        }
        return text.toString();
    }

    static void openModePage() {
        // FIRE on the main menu opens the mode list, and FIRE on its preselected entry opens this
        // mode's page.
        key(FIRE);
        waitForMenu(0);
        key(FIRE);
        waitForMenu(3);
    }

    static void waitForBoard() {
        waitFor("the board", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });
    }

    @BeforeClass
    public static void startGame() throws Exception {
        start("");
        // The answer is given with SOFT_RIGHT, which job4a confirms left sound off.
        toMainMenu(SOFT_RIGHT);
    }

    @Test
    public void job4aWordsScoreAndAFallingTileEndsTheGame() throws Exception {
        assertFalse("the right soft key answered no", MainCanvas.soundManager.isSoundOn());
        writeSlot(1, board(LETTERS, TYPES, 21));
        openModePage();
        assertNotNull("continue is offered for the save", ((Rect[]) get(top(), "regions"))[9]);
        key(FIRE);
        waitForBoard();
        assertEquals("CATQQQQ", letters().substring(21, 28));

        // FIRE on C, then RIGHT and FIRE on A builds the chain CA. A second FIRE on the last
        // chosen tile submits it.
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals("CA", WordDictionary.currentWord);
        assertFalse(WordDictionary.wordFound);
        key(FIRE);
        assertEquals("a non-word scores nothing and drops the chain", 0, GameState.game.getScore());
        assertEquals("", WordDictionary.currentWord);

        // LEFT returns to cell 21, and the chain C, A, T is built across cells 21 to 23; a
        // repeated FIRE on the T submits it.
        key(LEFT);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        assertEquals("(3 + 1 + 1) x 3 letters x 4 for the bonus tile", 60, GameState.game.getScore());
        assertEquals("CAT", GameState.game.bestWord);

        // With the word scored, the waiting type-4 tile ends the game, which deletes the save and
        // files the score under the default name.
        waitFor("game over", new Condition() { public boolean holds() { return state() == 2; } });
        assertFalse("the finished game's save is gone", slotExists(1));
        Vector scores = GameState.highScores.getScores(1);
        ScoreEntry last = (ScoreEntry) scores.lastElement();
        assertEquals(60, last.score);
        assertEquals("Player", last.name);
        key(SOFT_LEFT);
        waitForMenu(3);
        // After game over there is no save, so the continue region is gone.
        assertNull(((Rect[]) get(top(), "regions"))[9]);
    }

    @Test
    public void job4aZHidingTheGameOverDialogKeepsItAndStoresTheScoreOnce() throws Exception {
        writeSlot(1, board(LETTERS, TYPES, 21));
        // Back to the mode list and into the page again, so the freshly written slot is offered at
        // cursor 9.
        key(SOFT_RIGHT);
        waitForMenu(0);
        key(FIRE);
        waitForMenu(3);
        key(FIRE);
        waitForBoard();
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        waitFor("game over", new Condition() { public boolean holds() { return state() == 2; } });
        int stored = GameState.highScores.getScores(1).size();
        // Hides and shows during game over; the dialog and the stored score count must stay
        // unchanged after the next FIRE.
        serially(new Runnable() { public void run() { canvas.hideNotify(); canvas.showNotify(); } });
        key(FIRE);
        Thread.sleep(300);
        assertEquals("the game-over dialog stays", 2, state());
        assertEquals("the score is stored once", stored, GameState.highScores.getScores(1).size());
        key(SOFT_LEFT);
        waitForMenu(3);
    }

    @Test
    public void job4bPauseMenuResumesShufflesStartsAnewAndLeaves() {
        // With no save left, the page's cursor rests on entry 10, which starts a new game.
        assertEquals(10, get(top(), "cursor"));
        key(FIRE);
        waitForBoard();
        key(SOFT_RIGHT);
        assertEquals(1, state());
        assertTrue("pausing saves", slotExists(1));
        key(FIRE);
        assertEquals("resume", 0, state());

        String before = letters();
        // The pause entries are reached from the top: one DOWN shuffles and two start a new game.
        // The sorted letter strings prove shuffling only moves tiles.
        key(SOFT_RIGHT);
        key(DOWN);
        key(FIRE);
        assertEquals(0, state());
        char[] a = before.toCharArray();
        char[] b = letters().toCharArray();
        java.util.Arrays.sort(a);
        java.util.Arrays.sort(b);
        assertEquals("shuffling keeps the letters", new String(a), new String(b));

        LetterTile first = ((LetterTile[]) get(GameState.game, "tiles"))[0];
        key(SOFT_RIGHT);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(0, state());
        assertNotSame("a new game deals new tiles", first, ((LetterTile[]) get(GameState.game, "tiles"))[0]);

        key(SOFT_RIGHT);
        // UP from the first pause entry reaches the entry that leaves to the page. The game is
        // still saved, so continue is offered.
        key(UP);
        key(FIRE);
        waitForMenu(3);
        assertNotNull(((Rect[]) get(top(), "regions"))[9]);
    }

    @Test
    public void job7HidingSavesAndContinueRestoresTheBoard() {
        // job4b left a save, so the cursor rests on continue. DOWN and FIRE choose a new game,
        // which first asks for confirmation on page 4.
        assertEquals(9, get(top(), "cursor"));
        key(DOWN);
        key(FIRE);
        waitForMenu(4);
        key(SOFT_LEFT);
        waitForBoard();
        // Starting anew removes the save until the game is next saved.
        assertFalse("the old save is overwritten", slotExists(1));

        // Two RIGHTs end on cell 26, row 3, column 5. FIRE selects that one tile, and the
        // selection must survive hiding and continuing.
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        String dealt = letters();
        hideAndShow(1);

        // hideAndShow leaves the pause menu open, so UP and FIRE pick its leave entry.
        key(UP);
        key(FIRE);
        waitForMenu(3);
        key(FIRE);
        waitForBoard();
        assertEquals(dealt, letters());
        assertEquals(26, get(GameState.game, "cursor"));
        assertEquals(1, ((Vector) get(GameState.game, "selection")).size());
    }
}
