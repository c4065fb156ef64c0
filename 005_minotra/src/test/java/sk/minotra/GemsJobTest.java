/*
 * Plays the classic variant of the gem game through the running MIDlet, choosing each tap from the
 * live grid. tapGem waits until no cell is moving, then flood-fills from each gem to find its
 * group size and taps the first gem whose group is lone or not, as asked. The tests run in name
 * order. The first scores a group and then loses a move on a lone gem. The second forces a known
 * score, spends the remaining moves, and checks the results screen and the stored high score
 * table.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.menu.MenuScreen;
import sk.minotra.score.ScoreEntry;
import sk.minotra.score.ScoreStore;
import sk.minotra.storage.ConfigLoader;
import sk.minotra.util.Rect;

/** Jobs 6 and 8: the gem game, classic variant, played by touch, then the results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemsJobTest {
    private static final GemBoard board = ResourceRegistry.gemsBoard;

    @BeforeClass
    public static void startGame() throws Exception {
        // Type button 8 and variant 9 start the gem game, whose scene is BonusScreen.
        GameDriver.newGame(8, 9, "BonusScreen");
    }

    private static byte[][] gems() throws Exception {
        return (byte[][]) GameDriver.get(board, "gems");
    }

    private static int group(byte[][] g, boolean[][] seen, int c, int r, byte gem) {
        // Returns 0 for a cell off the grid, already counted, or holding another gem. seen keeps
        // each cell from being counted twice.
        if (c < 0 || c > 9 || r < 0 || r > 9 || seen[c][r] || g[c][r] != gem) return 0;
        seen[c][r] = true;
        return 1 + group(g, seen, c - 1, r, gem) + group(g, seen, c + 1, r, gem)
                + group(g, seen, c, r - 1, gem) + group(g, seen, c, r + 1, gem);
    }

    /** Taps the first gem whose group has the wanted kind (lone or not); returns the group size. */
    private static int tapGem(boolean lone) throws Exception {
        GameDriver.waitFor("a still board", new GameDriver.Check() { public boolean ok() throws Exception {
            int[][] offsets = (int[][]) GameDriver.get(board, "offsetY");
            byte[][] states = (byte[][]) GameDriver.get(board, "cellState");
            // A non-zero offsetY or cellState means gems are still moving or changing, so the grid
            // would not yet show what a tap will hit.
            for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++)
                if (offsets[c][r] != 0 || states[c][r] != 0) return false;
            return true;
        } });
        byte[][] g = gems();
        // Searches columns left to right and rows bottom up, and taps the centre of the chosen
        // cell.
        for (int c = 0; c < 10; c++) {
            for (int r = 9; r >= 0; r--) {
                if (g[c][r] < 0) continue;
                int size = group(g, new boolean[10][10], c, r, g[c][r]);
                if ((size == 1) == lone) {
                    Rect b = GemBoard.bounds;
                    int cell = b.width / 10;
                    GameDriver.tap(b.x + c * cell + cell / 2, b.y + r * cell + cell / 2);
                    return size;
                }
            }
        }
        throw new AssertionError("no such gem");
    }

    @Test
    public void job6_groupScoresAndLoneGemCostsMove() throws Exception {
        int size = tapGem(false);
        // Expected points per gem: 100 up to 4 gems, 200 from 5, doubling for each of 8, 16, 32
        // and 64 that the size exceeds. For example, size 9 gives 400 and 9 × 400 = 3600.
        int bonus = size > 4 ? 200 : 100;
        for (int n = 8; n < size && n <= 64; n <<= 1) bonus <<= 1;
        assertEquals(bonus * size, board.getScore());
        // A scoring tap leaves the 5 moves unchanged.
        assertEquals(5, board.getMoves());
        tapGem(true);
        assertEquals("a failed tap costs a move", 4, board.getMoves());
    }

    @Test
    public void job8_resultsStoreTheNewBest() throws Exception {
        // Setting the score by reflection makes the result a known 12345. Lone taps then use up
        // the moves.
        GameDriver.set(board, "score", new Integer(12345));
        while (board.getMoves() > 0) tapGem(true);
        // State 8 is the results screen. Its footer shows the score with a space between
        // thousands.
        GameDriver.waitState(8);
        assertEquals("Game over", GameDriver.get(GameDriver.scene(), "titleText"));
        assertEquals("12 345", GameDriver.get(GameDriver.scene(), "footerText"));
        assertEquals("new best", Boolean.TRUE, GameDriver.get(GameDriver.scene(), "newRecord"));
        ScoreStore stored = new ScoreStore();
        // A fresh ScoreStore reads local.scores back, showing the score was saved and not only
        // shown.
        assertTrue(new ConfigLoader("local.scores", stored).load());
        Vector scores = stored.getScores(MenuScreen.slotIndex(2, 0));
        assertEquals(12345, ((ScoreEntry) scores.elementAt(0)).score);
        assertEquals("Player", ((ScoreEntry) scores.elementAt(0)).name);
        // The table keeps 10 entries, with the new best first under the name Player.
        assertEquals(10, scores.size());

        // Playing again must reset the score to 0 and the moves to 5.
        GameDriver.press(0); // play again
        GameDriver.waitScene("BonusScreen");
        assertEquals(0, board.getScore());
        assertEquals(5, board.getMoves());
        // Leaves the game paused at the game menu, state 3.
        GameDriver.canvas.hideNotify();
        GameDriver.waitState(3);
    }
}
