/*
 * Checks the falling blocks rules on Board objects built from a byte stream, without going through
 * the menus. The board helper writes fields in the order Board.load reads them, so each test fixes
 * the mode, level, lines left, time, current piece and cell grid exactly. Tests then advance the
 * board with 40 ms updates and assert the score, level, lines, piece position, cells and end
 * state. Sprite set 4 and font 1 are loaded before any board is built.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the falling blocks: line scores, levels, speed, the timed variant and the end. */
public class BoardRulesTest {
    @BeforeClass
    public static void loadArt() throws Exception {
        GameDriver.start("");
        GameResources.loadSprites(new int[] { 4 });
        GameResources.loadFonts(new int[] { 1 });
    }

    /**
     * Cells are indexed [column][row] over 10 columns and 19 rows. Here -1 marks an empty cell,
     * and the tests treat values of 0 or more as filled.
     */
    private static byte[][] empty() {
        byte[][] cells = new byte[10][19];
        for (int i = 0; i < 10; i++) for (int j = 0; j < 19; j++) cells[i][j] = -1;
        return cells;
    }

    /** Fills rows from..18 but for column 0. */
    private static byte[][] wellAtLeft(int from) {
        byte[][] cells = empty();
        for (int i = 1; i < 10; i++) for (int j = from; j < 19; j++) cells[i][j] = (byte) (i % 7);
        return cells;
    }

    /** A board in the given state; the piece is at column layer + 1, top row drops. */
    private static Board board(int mode, int level, int lines, long time, byte[][] cells,
            char type, int layer, int drops, int kind) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bytes);
        // Every write must match Board.load in order and width, or all later values shift. The
        // zero and constant values fill fields that no test varies.
        os.writeInt(mode);
        os.writeInt(0);
        os.writeInt(level);
        os.writeInt(lines);
        os.writeBoolean(false);
        os.writeLong(time);
        // The current piece follows: its type char, a zero byte, then column layer, row drops and
        // kind. In the timed test, kind 1 is expected to add five seconds when its lines clear.
        os.writeChar(type);
        os.writeByte(0);
        os.writeByte(layer);
        os.writeByte(drops);
        os.writeByte(kind);
        // A second piece record follows with fixed values, always of type I.
        os.writeChar('I');
        os.writeByte(0);
        os.writeByte(3);
        os.writeByte(0);
        os.writeByte(0);
        // For each of the 19 rows an int is written, then four bytes per column. Only the first of
        // those bytes, the cell value, is varied.
        for (int j = 0; j < 19; j++) {
            os.writeInt(0);
            for (int i = 0; i < 10; i++) {
                os.writeByte(cells[i][j]);
                os.writeByte(0);
                os.writeByte(0);
                os.writeByte(0);
            }
        }
        Board board = new Board();
        // start(mode) runs before load, so the loaded stream sets the final state.
        board.start(mode);
        board.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return board;
    }

    private static void run(Board board, int frames) {
        // Each frame passes 40 ms, so 60 frames are 2400 ms of game time.
        for (int i = 0; i < frames; i++) board.update(40);
    }

    @Test
    public void classicLinesScoreByTableAndRaiseTheLevel() throws Exception {
        Board one = board(0, 0, 10, 90000, wellAtLeft(18), 'I', -1, 15, 0);
        run(one, 60);
        assertEquals(40, one.getScore());
        assertEquals(9, one.getLinesLeft());
        assertEquals(0, one.getLevel());

        Board four = board(0, 2, 1, 90000, wellAtLeft(15), 'I', -1, 15, 0);
        run(four, 60);
        // Four lines at level 2 are expected to score 300 each times level + 1, so 4 × 300 × 3 =
        // 3600. With one line left before the drop, the level becomes 3 and 7 lines remain.
        assertEquals(4 * 300 * 3, four.getScore());
        assertEquals(3, four.getLevel());
        assertEquals(7, four.getLinesLeft());
    }

    @Test
    public void fallSpeedRisesWithLevel() throws Exception {
        // Both boards hold the same piece at row 2 on an empty grid and differ only in level.
        // Fifteen frames are 600 ms.
        Board slow = board(0, 0, 10, 90000, empty(), 'I', 3, 2, 0);
        Board fast = board(0, 3, 10, 90000, empty(), 'I', 3, 2, 0);
        for (int i = 0; i < 15; i++) {
            slow.update(40);
            fast.update(40);
        }
        Tetromino s = (Tetromino) GameDriver.get(slow, "current");
        Tetromino f = (Tetromino) GameDriver.get(fast, "current");
        // 600 ms is short of the 800 ms step at level 0 but past the 560 ms step at level 3, so
        // only the fast piece moves down one row.
        assertEquals("600 ms at level 0: 800 ms a row", 2, s.getRow());
        assertEquals("600 ms at level 3: 560 ms a row", 3, f.getRow());
    }

    @Test
    public void timedLinesScoreByTheirTableAndClocksGiveFiveSeconds() throws Exception {
        // Mode 1 is the timed variant, and piece kind 1 makes its cleared lines add time.
        Board board = board(1, 3, 10, 90000, wellAtLeft(15), 'I', -1, 15, 1);
        run(board, 60);
        // Four timed lines at level 3 are expected to score 1200 each, 4800 in all.
        assertEquals(1200 * 4, board.getScore());
        // 90000 minus 2400 elapsed plus the 5000 bonus gives 92600.
        assertEquals(90000 - 60 * 40 + 5000, ((Long) GameDriver.get(board, "timeLeft")).longValue());
        assertFalse(board.isGameOver());
    }

    @Test
    public void specialCellsFallThroughFillAndErase() throws Exception {
        byte[][] cells = empty();
        // A single cell at row 17 of column 0 sits over the empty floor row 18.
        cells[0][17] = 3;
        Board through = board(1, 3, 10, 90000, cells, 'v', -1, 16, 0);
        run(through, 60);
        // The v piece is expected to pass that cell, leave value 9 in row 18 below it, and leave
        // the 3 in row 17 untouched.
        assertEquals("v passes the stack into the hole", 9, ((byte[][]) GameDriver.get(through, "cells"))[0][18]);
        assertEquals(3, ((byte[][]) GameDriver.get(through, "cells"))[0][17]);

        cells = empty();
        cells[0][18] = 3;
        Board erase = board(1, 3, 10, 90000, cells, 'e', -1, 0, 0);
        // A release with no drag in between fires the piece's drop, here straight down column 0.
        erase.enableTouch();
        erase.onRelease();
        run(erase, 20);
        assertEquals("e's drop erases the cell it lands on", -1, ((byte[][]) GameDriver.get(erase, "cells"))[0][18]);

        Board fill = board(1, 3, 10, 90000, empty(), 'a', -1, 0, 0);
        fill.enableTouch();
        fill.onRelease();
        run(fill, 20);
        assertTrue("a's drop becomes a cell", ((byte[][]) GameDriver.get(fill, "cells"))[0][18] >= 0);
    }

    @Test
    public void fillDropShotBeforeAHardDropStillFills() throws Exception {
        Board fill = board(1, 3, 10, 90000, empty(), 'a', -1, 0, 0);
        fill.enableTouch();
        fill.onRelease();
        fill.enableTouch();
        // Drags from the current pointer position down by two cell heights, read from Board's
        // static cellSize. The release after the drag hard-drops the piece after its drop was
        // already fired.
        fill.onDrag(MainCanvas.pointerX, MainCanvas.pointerY + 2 * ((Integer) GameDriver.get(Board.class, "cellSize")).intValue());
        fill.onRelease();
        run(fill, 30);
        byte[][] cells = (byte[][]) GameDriver.get(fill, "cells");
        // The landed a piece is expected to take value 7 on the floor, with the drop it fired
        // earlier settling in row 17 above it.
        assertEquals("the a piece lies on the floor", 7, cells[0][18]);
        assertTrue("its drop fills the cell above it", cells[0][17] >= 0);
    }

    @Test
    public void rotationAtTheLeftWallKicksOnlyWhereItFits() throws Exception {
        byte[][] cells = empty();
        // A J piece at column -1 against the left wall, with one block at column 3, row 10.
        cells[3][10] = 1;
        Board kick = board(0, 0, 10, 90000, cells, 'J', -1, 10, 0);
        kick.enableTouch();
        kick.onRelease();
        Tetromino j = (Tetromino) GameDriver.get(kick, "current");
        // The turn succeeds by pushing the piece from column -1 to 0.
        assertEquals("a far cell does not stop the kick", 1, ((Byte) GameDriver.get(j, "rotation")).intValue());
        assertEquals(0, j.getColumn());

        cells = empty();
        // With the block at column 0, row 10, there is no room, so both rotation and column must
        // stay unchanged.
        cells[0][10] = 1;
        Board refused = board(0, 0, 10, 90000, cells, 'J', -1, 10, 0);
        refused.enableTouch();
        refused.onRelease();
        j = (Tetromino) GameDriver.get(refused, "current");
        assertEquals("no room: no turn", 0, ((Byte) GameDriver.get(j, "rotation")).intValue());
        assertEquals("and no sideways push", -1, j.getColumn());
    }

    @Test
    public void gameEndsOnBlockedSpawnOrTimeUp() throws Exception {
        byte[][] cells = empty();
        for (int i = 3; i < 7; i++) for (int j = 0; j < 4; j++) cells[i][j] = 1;
        Board blocked = board(0, 0, 10, 90000, cells, 'I', -1, 15, 0);
        run(blocked, 30);
        assertTrue(blocked.isGameOver());
        assertFalse(blocked.isTimeUp());

        // 500 ms left: after 300 ms the game still runs, and after 600 ms it has ended with time
        // up.
        Board timed = board(1, 3, 10, 500, empty(), 'I', 3, 0, 0);
        timed.update(300);
        assertFalse(timed.isGameOver());
        timed.update(300);
        assertTrue(timed.isGameOver());
        assertTrue(timed.isTimeUp());
    }
}
