/*
 * Plays the timed anagram mode through the emulator, sharing one MIDlet session across jobs that
 * run in name order. Each job starts on the screen the one before it left. anagram builds a save
 * record for slot 2, and continueGame opens it from the mode page. Keys then move the letter
 * tiles, and the game's level, score, elapsed time, tile row and high scores are checked. The
 * time-up jobs seed an elapsed value close to the 60000 written after it, so the game ends soon
 * after it continues.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sk.minotra.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.menu.TimedWordScreen;
import sk.minotra.score.ScoreEntry;

/**
 * Mode 1, the timed anagrams, played from the MIDlet's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnagramJobsTest {

    /**
     * Writes the fields in the order the timed game loads them: the score, level and elapsed
     * arguments go into fixed positions, followed by a tile count and one tile per letter, all of
     * type 0.
     */
    static byte[] anagram(String letters, int level, int score, int elapsed) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = stream(bytes);
        out.writeInt(-1);
        out.writeInt(0);
        out.writeInt(score);
        out.writeInt(level);
        out.writeInt(1);
        out.writeInt(elapsed);
        out.writeInt(60000);
        out.writeInt(0);
        out.writeUTF("");
        out.writeInt(letters.length());
        for (int i = 0; i < letters.length(); ++i) {
            tile(out, 0, letters.charAt(i));
        }
        return bytes.toByteArray();
    }

    static void continueGame() {
        // Cursor 9 is the entry whose region exists only when a save does, so the save is
        // continued rather than a new game started.
        assertEquals(9, get(top(), "cursor"));
        key(FIRE);
        waitFor("the anagram screen", new Condition() { public boolean holds() { return top() instanceof TimedWordScreen; } });
    }

    static void leaveToMenu() {
        // Opens the pause menu and picks its third entry, which returns to mode page 3.
        key(SOFT_RIGHT);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitForMenu(3);
    }

    @BeforeClass
    public static void startGame() throws Exception {
        start("");
        waitFor("the sound question", new Condition() { public boolean holds() { return state() == 1; } });
        // x 200 lies in the right half of the 240-wide screen, which answers the sound question
        // with no.
        tap(200, 300);
        assertFalse("a tap on the right half answers no", MainCanvas.soundManager.isSoundOn());
        waitForMenu(10);
    }

    @Test
    public void job5aSolvedWordGivesTheNextLevel() throws Exception {
        // The slot is written before the mode page opens, so the page finds the save and offers
        // continue.
        writeSlot(2, anagram("TCA", 1, 0, 0));
        key(FIRE);
        waitForMenu(0);
        key(DOWN);
        key(FIRE);
        waitForMenu(3);
        continueGame();

        // SOFT_LEFT submits the row as it stands: TCA is no word, so the level stays 1.
        key(SOFT_LEFT);
        assertEquals("TCA", WordDictionary.currentWord);
        assertFalse(WordDictionary.wordFound);
        assertEquals(1, GameState.timedGame.getLevel());

        // FIRE picks up the T, two RIGHTs carry it to the end, and FIRE puts it down, turning TCA
        // into CAT.
        key(FIRE);
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        key(SOFT_LEFT);
        assertEquals("CAT", WordDictionary.currentWord);
        // CAT scores 15, which is the board's 60 for the same word without its x4 bonus tile. The
        // level advances and the clock restarts at 0.
        assertEquals(15, GameState.timedGame.getScore());
        assertEquals(2, GameState.timedGame.getLevel());
        assertEquals(0, GameState.timedGame.getElapsedSeconds());
    }

    @Test
    public void job5bTimeUpEndsTheGameAndStoresTheScore() throws Exception {
        // The game from job5a is still open, so it is left first and its state saved. That save is
        // then replaced by the near-timeout record, which continue loads.
        leaveToMenu();
        writeSlot(2, anagram("DGO", 2, 15, 59900));
        continueGame();
        waitFor("time up", new Condition() { public boolean holds() { return state() == 2; } });
        // Time up deletes the save, and the score of 15 carried in the record becomes the newest
        // entry in mode 2's table.
        assertFalse(slotExists(2));
        Vector scores = GameState.highScores.getScores(2);
        assertEquals(15, ((ScoreEntry) scores.lastElement()).score);
        key(SOFT_LEFT);
        waitForMenu(3);
    }

    @Test
    public void job5cHidingTheTimeUpDialogKeepsItAndStoresTheScoreOnce() throws Exception {
        // The mode page was left on after time up removed the save, so it is reopened through the
        // mode list to offer continue for the new record.
        writeSlot(2, anagram("DGO", 2, 15, 59900));
        key(SOFT_RIGHT);
        waitForMenu(0);
        key(FIRE);
        waitForMenu(3);
        continueGame();
        waitFor("time up", new Condition() { public boolean holds() { return state() == 2; } });
        int stored = GameState.highScores.getScores(2).size();
        // Hiding and showing while the dialog is up must neither dismiss it nor let the following
        // FIRE store the score a second time; the short sleep gives any wrong reaction time to
        // appear.
        serially(new Runnable() { public void run() { canvas.hideNotify(); canvas.showNotify(); } });
        key(FIRE);
        Thread.sleep(300);
        assertEquals("the time-up dialog stays", 2, state());
        assertEquals("the score is stored once", stored, GameState.highScores.getScores(2).size());
        key(SOFT_LEFT);
        waitForMenu(3);
    }

    @Test
    public void job7HidingSavesAndContinueRestoresTheLevel() throws Exception {
        // The page is reopened after writing so that it sees this record, with level 3 and score
        // 40.
        writeSlot(2, anagram("TCA", 3, 40, 0));
        waitForMenu(3);
        key(SOFT_RIGHT);
        waitForMenu(0);
        key(FIRE);
        waitForMenu(3);
        continueGame();
        key(FIRE);
        // FIRE picks up the T and RIGHT carries it one place, so the row reads CTA while the tile
        // is still held when the canvas is hidden.
        key(RIGHT);
        hideAndShow(2);
        leaveToMenu();
        continueGame();
        assertEquals(3, GameState.timedGame.getLevel());
        assertEquals(40, GameState.timedGame.getScore());
        assertEquals("the carried tile stays where it was put", "CTA", rowLetters());
    }

    static String rowLetters() {
        // Reads the private tiles Vector, whose element order is the row shown on screen.
        Vector tiles = (Vector) get(GameState.timedGame, "tiles");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < tiles.size(); ++i) {
            text.append((char) ((LetterTile) tiles.elementAt(i)).getLetter());
        }
        return text.toString();
    }
}
