/*
 * Plays the falling blocks game end to end through the running MIDlet. The class starts one new
 * game, and its two tests run in name order because the second continues the game the first left
 * running. The first test moves, rotates and pulls down the live piece by touch, then waits until
 * a cell lies on the bottom row. The second pauses through hideNotify and reads the saved record,
 * then continues and checks that a fresh save matches it. It then plays the menus into a new game.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.util.Rect;

/** Jobs 4 and 7: the falling blocks game played by touch; pause, continue and new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlocksJobTest {
    /**
     * Taken from the registry, so reads here see the same board the running game updates.
     */
    private static final Board board = ResourceRegistry.blocksBoard;

    @BeforeClass
    public static void startGame() throws Exception {
        // Buttons 6 and 9 pick the game type and variant, and the call returns only once
        // GameScreen is the top scene.
        GameDriver.newGame(6, 9, "GameScreen");
    }

    private static Tetromino current() throws Exception {
        return (Tetromino) GameDriver.get(board, "current");
    }

    private static int rotation() throws Exception {
        return ((Byte) GameDriver.get(current(), "rotation")).intValue();
    }

    @Test
    public void job4_dragTapAndPullDown() throws Exception {
        // Waits for an active piece that is still near the top (row under 4), so the drag and tap
        // below act on it before it lands.
        GameDriver.waitFor("a falling piece", new GameDriver.Check() { public boolean ok() throws Exception {
            return current().isActive() && current().getRow() < 4;
        } });
        int layer = current().getColumn();
        // The test expects a 16 pixel drag to the right to move the piece exactly one column.
        GameDriver.drag(80, 150, 96, 150);
        assertEquals("dragged one cell right", layer + 1, current().getColumn());

        int rotation = rotation();
        GameDriver.tap(80, 150);
        // Rotation wraps modulo 4, so a piece at rotation 3 is expected back at 0.
        assertEquals("tapped: rotated", (rotation + 1) % 4, rotation());

        // A 40 pixel downward drag pulls the piece down. The wait then scans columns 0 to 9 of row
        // 18, the bottom row, for any non-negative (filled) cell.
        GameDriver.drag(80, 100, 80, 140);
        GameDriver.waitFor("the piece on the floor", new GameDriver.Check() { public boolean ok() throws Exception {
            byte[][] cells = (byte[][]) GameDriver.get(board, "cells");
            for (int i = 0; i < 10; i++) if (cells[i][18] >= 0) return true;
            return false;
        } });
        assertFalse(board.isGameOver());
    }

    @Test
    public void job7_pauseSavesAndContinueRestores() throws Exception {
        // Pausing must bring the menu to state 3, with button 11 (continue) shown.
        GameDriver.canvas.hideNotify();
        GameDriver.waitState(3);
        assertNotNull("continue offered", GameDriver.button(11));
        // Record 1 of game1a.conf is read before continuing, so the comparison below uses the
        // state written when the game paused.
        RecordStore rs = RecordStore.openRecordStore("game1a.conf", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        GameDriver.canvas.showNotify();

        GameDriver.press(11);
        GameDriver.waitScene("GameScreen");
        // An effectTimer above 2000 shows a countdown after continue. A new game is expected to
        // have it at 0.
        assertTrue("3-2-1", ((Integer) GameDriver.get(GameDriver.scene(), "effectTimer")).intValue() > 2000);
        ByteArrayOutputStream now = new ByteArrayOutputStream();
        board.save(new DataOutputStream(now));
        assertArrayEquals("restored", saved, now.toByteArray());

        // Area 0 of the game scene is the pause button, tapped 2 pixels inside its corner.
        Rect pause = ((Rect[]) GameDriver.get(GameDriver.scene(), "buttonAreas"))[0];
        GameDriver.tap(pause.x + 2, pause.y + 2);
        GameDriver.waitState(3);
        // From the game menu, 12 leads to state 4. Arrow 1 backs out to state 3 once before going
        // there again, and 0 then confirms a fresh game with score 0 and 10 lines left.
        GameDriver.press(12);
        GameDriver.waitState(4);
        GameDriver.press(1);
        GameDriver.waitState(3);
        GameDriver.press(12);
        GameDriver.waitState(4);
        GameDriver.press(0);
        GameDriver.waitScene("GameScreen");
        assertEquals("fresh game", 0, ((Integer) GameDriver.get(GameDriver.scene(), "effectTimer")).intValue());
        assertEquals(0, board.getScore());
        assertEquals(10, board.getLinesLeft());
    }
}
