package sk.minotra;

import static org.junit.Assert.assertEquals;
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

/**
 * Mode 2, the five by five grid, played from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridJobsTest {

    static byte[] grid(String letters, int cursor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = stream(bytes);
        out.writeInt(cursor);
        out.writeInt(0);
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
    public void job6UsedWordIsRefusedAndEndingStoresTheScore() throws Exception {
        writeSlot(3, grid("CATQQ" + "CATQQ" + "QQQQQ" + "QQQQQ" + "QQQQQ", 0));
        key(UP);
        assertEquals(12, get(top(), "cursor"));
        key(DOWN);
        key(FIRE);
        waitFor("the grid", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });

        chainRight(3);
        assertEquals(15, GameState.grid.getScore());
        key(DOWN);
        key(LEFT);
        key(LEFT);
        assertEquals(5, GameState.grid.cursor);
        chainRight(3);
        assertEquals("the word was used", 3, state());
        assertEquals(15, GameState.grid.getScore());
        key(SOFT_LEFT);
        assertEquals(0, state());

        hideAndShow(3);

        key(UP);
        key(FIRE);
        assertEquals(2, state());
        Vector scores = GameState.highScores.getScores(3);
        assertEquals(15, ((ScoreEntry) scores.lastElement()).score);
        assertEquals(1, GameState.grid.chainCount);
        key(SOFT_LEFT);
        waitForMenu(3);
    }

    @Test
    public void job7ContinueRestoresTheGrid() {
        assertEquals(9, get(top(), "cursor"));
        key(FIRE);
        waitFor("the grid", new Condition() { public boolean holds() { return top() instanceof GameScreen; } });
        assertEquals(15, GameState.grid.getScore());
        assertEquals(7, GameState.grid.cursor);
        LetterTile[] cells = (LetterTile[]) get(GameState.grid, "cells");
        assertEquals("the refused word kept its tiles", 'C', cells[5].getLetter());
    }
}
