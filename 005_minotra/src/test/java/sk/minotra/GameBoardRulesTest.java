/*
 * Checks the falling triples rules on GameBoard objects loaded from a hand-built stream with no
 * falling bar. Each board holds a mode, the time left and a 10 by 12 grid whose cells carry a
 * colour and a type. A few 40 ms updates then let the board find runs, score them, clear them and
 * let cells fall. The tests cover runs in four directions, the doubling, bomb and clock cell
 * types, and both ways the game can end.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the falling triples: runs in four directions, specials and the end. */
public class GameBoardRulesTest {
    @BeforeClass
    public static void loadArt() throws Exception {
        GameDriver.start("");
        GameResources.loadSprites(new int[] { 5 });
        GameResources.loadFonts(new int[] { 1 });
    }

    /** A board with no falling bar; cells given as {x, y, colour, type}. */
    private static GameBoard board(int mode, long time, int[][] cells) throws Exception {
        // Grids are indexed [x][y], 10 wide and 12 high, with y 11 at the bottom. Colour -1 is
        // empty, and type 0 is a plain cell.
        byte[][] colour = new byte[10][12], type = new byte[10][12];
        for (int x = 0; x < 10; x++) for (int y = 0; y < 12; y++) colour[x][y] = -1;
        for (int i = 0; i < cells.length; i++) {
            colour[cells[i][0]][cells[i][1]] = (byte) cells[i][2];
            type[cells[i][0]][cells[i][1]] = (byte) cells[i][3];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bytes);
        // Written in GameBoard.load's order. 0xFFF and the bytes 3 and 0 are fixed values the
        // tests never vary.
        os.writeInt(mode);
        os.writeInt(0);
        os.writeBoolean(false);
        os.writeInt(0);
        os.writeLong(time);
        os.writeInt(0);
        os.writeInt(0xFFF);
        os.writeInt(0);
        os.writeByte(3);
        os.writeByte(0);
        // Cells follow column by column, each as colour, type, two zero bytes and a zero int.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 12; y++) {
                os.writeByte(colour[x][y]);
                os.writeByte(type[x][y]);
                os.writeByte(0);
                os.writeByte(0);
                os.writeInt(0);
            }
        }
        GameBoard board = new GameBoard();
        board.start(mode);
        board.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return board;
    }

    /**
     * A single 40 ms update is expected to score runs already present when the board loads.
     */
    private static int score(int mode, int[][] cells) throws Exception {
        GameBoard board = board(mode, 180000, cells);
        board.update(40);
        return board.getScore();
    }

    @Test
    public void runsOfThreeOrMoreClearInFourDirections() throws Exception {
        // Three colour 0 cells in a row score 30, and the colour 1 cell at x 3 ends the run.
        assertEquals("across", 30, score(0, new int[][] { {0, 11, 0, 0}, {1, 11, 0, 0}, {2, 11, 0, 0}, {3, 11, 1, 0} }));
        // A vertical run of four is expected to score 80.
        assertEquals("down, four", 80, score(0, new int[][] { {9, 8, 1, 0}, {9, 9, 1, 0}, {9, 10, 1, 0}, {9, 11, 1, 0} }));
        assertEquals("diagonal", 30, score(0, new int[][] { {4, 9, 2, 0}, {5, 10, 2, 0}, {6, 11, 2, 0} }));
        // Runs from upper right to lower left count as well as the other diagonal.
        assertEquals("other diagonal", 30, score(0, new int[][] { {2, 9, 3, 0}, {1, 10, 3, 0}, {0, 11, 3, 0} }));
        assertEquals("two apart do not clear", 0, score(0, new int[][] { {0, 11, 0, 0}, {1, 11, 0, 0}, {2, 11, 1, 0} }));
        // Type 3 on the middle cell, in mode 1, is expected to double a run of three from 30 to
        // 60.
        assertEquals("x2 cell doubles", 60, score(1, new int[][] { {0, 11, 0, 0}, {1, 11, 0, 3}, {2, 11, 0, 0} }));

        // Once the run clears, the colour 4 cell above its middle must drop to y 11. Twenty frames
        // give it time to fall.
        GameBoard cleared = board(0, 180000, new int[][] { {0, 11, 0, 0}, {1, 11, 0, 0}, {2, 11, 0, 0}, {1, 10, 4, 0} });
        for (int i = 0; i < 20; i++) cleared.update(40);
        byte[][] cells = (byte[][]) GameDriver.get(cleared, "cells");
        assertEquals("the cell above falls in", 4, cells[1][11]);
        assertEquals(-1, cells[0][11]);
    }

    @Test
    public void bombClearsItsNeighboursAndClockGivesFiveSeconds() throws Exception {
        // Type 1 marks the bomb in the middle of the bottom run. The three differently coloured
        // cells above it form no run of their own.
        GameBoard bomb = board(1, 180000, new int[][] { {0, 11, 0, 0}, {1, 11, 0, 1}, {2, 11, 0, 0},
                {0, 10, 3, 0}, {1, 10, 4, 0}, {2, 10, 3, 0} });
        for (int i = 0; i < 30; i++) bomb.update(40);
        // The test expects all of row 10 at x 0 to 2 to be empty afterwards.
        assertEquals("run 30, blast of three 30", 60, bomb.getScore());
        byte[][] cells = (byte[][]) GameDriver.get(bomb, "cells");
        for (int x = 0; x < 3; x++) assertEquals(-1, cells[x][10]);

        // Type 2 at x 0 is the clock. Clearing its run adds 5000 ms, so after 12 frames 180000 −
        // 480 + 5000 = 184520 remain.
        GameBoard clock = board(1, 180000, new int[][] { {0, 11, 0, 2}, {1, 11, 0, 0}, {2, 11, 0, 0} });
        for (int i = 0; i < 12; i++) clock.update(40);
        assertEquals(180000 - 12 * 40 + 5000, ((Long) GameDriver.get(clock, "timeLeft")).longValue());
    }

    @Test
    public void gameEndsWhenTheTopIsReachedOrTimeIsUp() throws Exception {
        // Three cells of different colours on row 0 form no run but reach the top. That alone ends
        // the game, with time up false.
        GameBoard top = board(0, 180000, new int[][] { {3, 0, 0, 0}, {4, 0, 1, 0}, {5, 0, 2, 0} });
        top.update(40);
        assertTrue(top.isFinished());
        assertFalse(top.isTimeUp());

        // An empty board with 500 ms left is still running after 300 ms and finished, with time
        // up, after 600 ms.
        GameBoard timed = board(1, 500, new int[][] {});
        timed.update(300);
        assertFalse(timed.isFinished());
        timed.update(300);
        assertTrue(timed.isFinished());
        assertTrue(timed.isTimeUp());
    }
}
