/*
 * Drives the game through the emulator by key presses to test the five by five grid mode. It
 * writes a hand-built save into slot 3, plays words by chaining tiles, and checks the score, the
 * cursor, the refused-word state, the restored save and the stored high scores. The tests run in
 * name order and share the emulator state that startGame sets up once. So job7 starts from the
 * menu job6 left behind, and job8 continues the game job7 resumed.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sk.minotra.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.GameScreen;
import sk.minotra.ui.Rect;

/**
 * Mode 2, the five by five grid, played from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridJobsTest {

    /**
     * Builds a save image in this order: cursor, score, a false flag, a zero int, an empty string,
     * the 25 tiles taken row by row from letters, then two zero ints; letters needs at least 25
     * characters or charAt throws.
     */
    static byte[] grid(String letters, int cursor, int score) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = stream(bytes);
        out.writeInt(cursor);
        out.writeInt(score);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeUTF("");
        for (int i = 0; i < 25; ++i) {
            tile(out, 0, letters.charAt(i));
        }
        out.writeInt(0);
        out.writeInt(0);
        return bytes.toByteArray();
    }

    /**
     * Presses FIRE on the current tile, then RIGHT and FIRE for each further letter, then one more
     * FIRE; for 3 letters that is FIRE, RIGHT, FIRE, RIGHT, FIRE, FIRE.
     */
    static void chainRight(int letters) {
        key(FIRE);
        for (int i = 1; i < letters; ++i) {
            key(RIGHT);
            key(FIRE);
        }
        key(FIRE);
    }

    @BeforeClass
    public static void startGame() throws Exception {
        start("");
        toMainMenu(SOFT_LEFT);
        key(FIRE);
        waitForMenu(0);
        key(UP);
        key(FIRE);
        waitForMenu(3);
    }

    @Test
    public void job6UsedWordIsRefused() throws Exception {
        // The grid holds CAT twice, in cells 0 to 2 and in cells 5 to 7, with the cursor on cell 0
        // and the score at 0.
        writeSlot(3, grid("CATQQ" + "CATQQ" + "QQQQQ" + "QQQQQ" + "QQQQQ", 0, 0));
        key(UP);
        assertEquals(12, get(top(), "cursor"));
        key(DOWN);
        key(FIRE);
        waitFor("the grid", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });

        chainRight(3);
        assertEquals(15, GameState.grid.getScore());
        hideAndShow(3);
        key(FIRE);
        key(DOWN);
        key(LEFT);
        key(LEFT);
        // The chain ended on cell 2, so DOWN reaches 7 and two LEFTs reach 5, the start of the
        // second CAT.
        assertEquals(5, GameState.grid.cursor);
        chainRight(3);
        // Refusing the repeated word leaves the score at 15 and the chain count at 1.
        assertEquals("the word was used", 3, state());
        assertEquals(15, GameState.grid.getScore());
        assertEquals(1, GameState.grid.chainCount);
        key(SOFT_LEFT);
        assertEquals(0, state());
        // SOFT_LEFT returns to state 0 with the cursor on 7, so two LEFTs reach 5 again.
        key(LEFT);
        key(LEFT);
        chainRight(3);
        assertEquals("the word was used again", 3, state());

        hideAndShow(3);

        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForMenu(3);
    }

    @Test
    public void job7ContinueRestoresTheGrid() {
        assertEquals(9, get(top(), "cursor"));
        key(FIRE);
        waitFor("the grid", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });
        assertEquals(15, GameState.grid.getScore());
        // Cursor 7 and the 'C' still in cell 5 show the refused chain left its tiles in place.
        assertEquals(7, GameState.grid.cursor);
        LetterTile[] cells = (LetterTile[]) get(GameState.grid, "cells");
        assertEquals("the refused word kept its tiles", 'C', cells[5].getLetter());
    }

    @Test
    public void job8EndingAGameStoresItsScoreOnceAndDeletesItsSave() throws Exception {
        key(SOFT_RIGHT);
        key(UP);
        key(FIRE);
        assertEquals("ended from the pause menu", 2, state());
        Vector scores = GameState.highScores.getScores(3);
        assertEquals(15, ((ScoreEntry) scores.lastElement()).score);
        assertFalse("the ended game's save is gone", slotExists(3));
        key(SOFT_LEFT);
        waitForMenu(3);
        assertNull("no continue", ((Rect[]) get(top(), "regions"))[9]);

        // A new save with cursor -1 and score 40 brings back the continue region once the menu is
        // reopened.
        writeSlot(3, grid("CATQQ" + "CATQQ" + "QQQQQ" + "QQQQQ" + "QQQQQ", -1, 40));
        key(SOFT_RIGHT);
        waitForMenu(0);
        key(FIRE);
        waitForMenu(3);
        key(FIRE);
        waitFor("the grid", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });
        key(SOFT_LEFT);
        assertEquals("ended by the grid", 2, state());
        // Ending the game from the grid adds exactly one entry to the list counted before.
        assertEquals(scores.size() + 1, GameState.highScores.getScores(3).size());
        assertFalse("the ended game's save is gone", slotExists(3));
        key(SOFT_LEFT);
        waitForMenu(3);
        assertNull("no continue", ((Rect[]) get(top(), "regions"))[9]);
    }
}
