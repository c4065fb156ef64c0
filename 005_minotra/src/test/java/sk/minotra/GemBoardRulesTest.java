/*
 * Checks the gem game rules on GemBoard objects loaded from a hand-built stream. The board helper
 * sets the time, mode, hint and a 10 by 10 grid. tap points the cursor at a cell through
 * GemBoard's static bounds and selects it, and run advances the board in 40 ms steps. A
 * checkerboard of gems 0 and 1 serves as background, so only the cells a test changes form groups.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.util.Rect;

/** Rules of the gem game: group scores, failed taps, closing columns, refills, hints and the clock. */
public class GemBoardRulesTest {
    @BeforeClass
    public static void loadArt() throws Exception {
        GameDriver.start("");
        GameResources.loadSprites(new int[] { 9 });
        GameResources.loadFonts(new int[] { 1 });
    }

    /** A checkerboard of gems 0 and 1, where no gem touches its colour. */
    private static byte[][] checkers() {
        byte[][] gems = new byte[10][10];
        // (c + r) % 2 alternates 0 and 1, so no two cells that touch across or down match.
        for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++) gems[c][r] = (byte) ((c + r) % 2);
        return gems;
    }

    private static GemBoard board(int mode, long time, byte[][] gems, int hintType, int hintPos) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bytes);
        // Written in GemBoard.load's order. The tests expect 5 moves at the start, then the hint
        // type and position, then 100000.
        os.writeLong(time);
        os.writeInt(0);
        os.writeInt(1);
        os.writeInt(5);
        os.writeInt(0);
        os.writeInt(mode);
        os.writeByte(hintType);
        os.writeInt(hintPos);
        os.writeInt(100000);
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 10; r++) {
                // Each cell is written as its gem, a zero byte, -1 and a zero int, with a zero int
                // after each column. Gem -1 marks an empty cell.
                os.writeByte(gems[c][r]);
                os.writeByte(0);
                os.writeByte(-1);
                os.writeInt(0);
            }
            os.writeInt(0);
        }
        GemBoard board = new GemBoard();
        // init runs before load, so the loaded stream sets the final state.
        board.init(mode);
        board.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return board;
    }

    private static void tap(GemBoard board, int c, int r) {
        Rect b = GemBoard.bounds;
        // Each cell is a tenth of the bounds width wide. The +1 puts the point just inside the
        // cell's top-left corner, and setCursor receives the same point before select.
        int cell = b.width / 10;
        board.setCursor(b.x + c * cell + 1, b.y + r * cell + 1);
        board.select(b.x + c * cell + 1, b.y + r * cell + 1);
    }

    private static void run(GemBoard board, int frames) {
        for (int i = 0; i < frames; i++) board.update(40);
    }

    private static int scoreOfGroup(int size) throws Exception {
        byte[][] gems = checkers();
        // A row of gem 2 along the bottom from column 0. The gems above and to its right are 0 or
        // 1, so the group has exactly `size` gems.
        for (int c = 0; c < size; c++) gems[c][9] = 2;
        GemBoard board = board(0, 60000, gems, 0, 0);
        tap(board, 0, 9);
        return board.getScore();
    }

    @Test
    public void groupsScoreBySize() throws Exception {
        // Each gem is expected to earn 100 in a group of 3, 200 in a group of 5 and 400 in a group
        // of 9.
        assertEquals(100 * 3, scoreOfGroup(3));
        assertEquals(200 * 5, scoreOfGroup(5));
        assertEquals(400 * 9, scoreOfGroup(9));
    }

    @Test
    public void loneGemCostsAMoveAndEmptyColumnsClose() throws Exception {
        byte[][] gems = checkers();
        // Only columns 4 to 6 keep gems, with column 5 reduced to its bottom gem 0 between two gem
        // 1 neighbours. A tap on (5, 9) therefore hits a lone gem.
        for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++) if (c < 4 || c > 6 || (c == 5 && r < 9)) gems[c][r] = -1;
        byte right = gems[6][9];
        GemBoard board = board(0, 60000, gems, 0, 0);
        tap(board, 5, 9);
        assertEquals(4, board.getMoves());
        assertEquals(0, board.getScore());
        // After 20 frames the bottom gem of column 6 is expected in column 5, with column 6 empty
        // at the bottom.
        run(board, 20);
        byte[][] now = (byte[][]) GameDriver.get(board, "gems");
        assertEquals("the right column moved in", right, now[5][9]);
        assertEquals(-1, now[6][9]);
    }

    @Test
    public void clearedBoardRefillsAndGivesAMove() throws Exception {
        byte[][] gems = new byte[10][10];
        for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++) gems[c][r] = -1;
        // Two gem 3 cells make up the whole board, so clearing them, worth 200, empties it.
        gems[0][9] = 3;
        gems[1][9] = 3;
        GemBoard board = board(0, 60000, gems, 0, 0);
        tap(board, 0, 9);
        assertEquals(200, board.getScore());
        run(board, 10);
        // After the refill, moves go from 5 to 6 and every cell holds a gem.
        assertEquals(6, board.getMoves());
        byte[][] now = (byte[][]) GameDriver.get(board, "gems");
        for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++) assertTrue(now[c][r] >= 0);
    }

    @Test
    public void timedVariantDoublesOnTheHintAndEndsWithTheClock() throws Exception {
        byte[][] gems = checkers();
        gems[0][9] = 2;
        gems[1][9] = 2;
        gems[2][9] = 2;
        // Mode 1 with hint type 3 at this position is expected to double the 300 for the three-gem
        // group.
        GemBoard board = board(1, 500, gems, 3, (1 << 4) | 9);
        tap(board, 0, 9);
        assertEquals(100 * 3 * 2, board.getScore());
        // 500 ms left: still running after 300 ms, ended with time up after 600 ms.
        board.update(300);
        assertFalse(board.isGameOver());
        board.update(300);
        assertTrue(board.isGameOver());
        assertTrue(board.isTimeUp());
    }
}
