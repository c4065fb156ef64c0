/*
 * Tests the score table and its record-store loader directly, after one MIDlet start. The first
 * test checks that each category keeps its best ten scores from high to low, that an equal score
 * added later goes after the earlier one, and that a save followed by a load into a fresh table
 * gives back the same order. The second test checks the life cycle: load fails before create and
 * fails on an empty record, succeeds after save, and delete removes the store.
 */
package sk.minotra;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.score.ScoreEntry;
import sk.minotra.score.ScoreStore;
import sk.minotra.storage.ConfigLoader;

/** The record store behind saved games and the score table. */
public class StorageRulesTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Starts with an empty descriptor, once, before any test in the class.
        GameDriver.start("");
    }

    /**
     * Fills only the three public fields the table sorts and shows.
     */
    private static ScoreEntry entry(int category, int score, String name) {
        ScoreEntry e = new ScoreEntry();
        e.category = category;
        e.score = score;
        e.name = name;
        return e;
    }

    @Test
    public void scoresKeepTheBestTenPerCategoryInOrder() throws Exception {
        ScoreStore scores = new ScoreStore();
        // Scores 100 to 1200 plus a second 600 give 13 entries, of which ten stay: 1200, 1100,
        // 1000, 900, 800, 700, p6, tie, 500, 400. So index 6 is p6, index 7 the tie and index 9 is
        // 400.
        for (int i = 1; i <= 12; i++) scores.add(entry(3, i * 100, "p" + i), true);
        scores.add(entry(3, 600, "tie"), true);
        scores.add(entry(4, 50, "other"), true);
        Vector table = scores.getScores(3);
        assertEquals(10, table.size());
        assertEquals(1200, ((ScoreEntry) table.elementAt(0)).score);
        assertEquals("p6", ((ScoreEntry) table.elementAt(6)).name);
        assertEquals("tie", ((ScoreEntry) table.elementAt(7)).name);
        assertEquals(400, ((ScoreEntry) table.elementAt(9)).score);
        assertEquals(1, scores.getScores(4).size());
        // A category with no entries gives null, not an empty vector.
        assertNull(scores.getScores(5));

        // One loader writes and a new loader with an empty table reads under the same name, so the
        // checks cover what was stored, not the table in memory.
        ConfigLoader store = new ConfigLoader("test.scores", scores);
        store.create();
        store.save();
        ScoreStore read = new ScoreStore();
        assertTrue(new ConfigLoader("test.scores", read).load());
        assertEquals(10, read.getScores(3).size());
        assertEquals("tie", ((ScoreEntry) read.getScores(3).elementAt(7)).name);
        assertEquals("other", ((ScoreEntry) read.getScores(4).elementAt(0)).name);
    }

    @Test
    public void newStoreCannotBeReadUntilSavedAndDeleteRemovesIt() throws Exception {
        ScoreStore scores = new ScoreStore();
        scores.add(entry(1, 10, "a"), true);
        ConfigLoader store = new ConfigLoader("test.conf", scores);
        assertFalse(store.exists());
        assertFalse(store.load());
        store.create();
        assertTrue(store.exists());
        assertFalse("an empty record fails", store.load());
        store.save();
        assertTrue(store.load());
        assertEquals(1, scores.getScores(1).size());
        store.delete();
        assertFalse(store.exists());
    }
}
