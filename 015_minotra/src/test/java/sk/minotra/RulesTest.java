/*
 * Checks the word-game rules by driving real scenes and reading their private fields through
 * Emulator.get. A single class setup starts the emulator, loads the dictionary and sprites and
 * sets the static layout rectangles that every test shares. Each test then builds a scene from
 * bytes made by the other job tests' helpers, plays moves and submits, and checks scores, chain
 * lengths, levels and timers. The save and load helpers pass scenes through in-memory data
 * streams, so a saved state can be reloaded and compared byte for byte.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.get;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.scene.GameScene;
import sk.minotra.score.ScoreEntry;
import sk.minotra.score.ScoreTable;
import sk.minotra.ui.Rect;

/**
 * The rules the jobs rest on: the dictionary and word score, chains, used words, anagram levels and time, saves.
 */
public class RulesTest {

    /**
     * Runs once before all tests. The rectangles go into static fields, so this geometry holds for
     * every scene the tests create, and a failed dictionary load stops the class here.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start("");
        assertTrue(WordDictionary.load());
        Assets.loadSprites(new int[] {4, 25, 26, 28});
        GameBoard.viewport = new Rect(22, 51, 196, 210);
        WordGrid.gridBounds = new Rect(50, 94, 140, 140);
        TimedWordGame.rowBounds = new Rect(0, 140, 0, 28);
    }

    /**
     * Wraps the bytes in a DataInputStream for the scene's own load, so the bytes must follow the
     * layout that the scene's save writes.
     */
    static void load(GameScene scene, byte[] data) throws Exception {
        scene.load(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Saving into a memory buffer lets savesLoadBackUnchanged compare the bytes of an original
     * with those of its reloaded copy.
     */
    static byte[] save(GameScene scene) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        scene.save(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * newGame runs first so the board is set up before the given 49 letters, tile types and cursor
     * overwrite it. Tiles are indexed row by row in seven columns, so cursor 21 is row 3, column
     * 0.
     */
    static GameBoard board(String letters, String types, int cursor) throws Exception {
        GameBoard board = new GameBoard();
        board.newGame();
        load(board, BoardJobsTest.board(letters, types, cursor));
        return board;
    }

    /**
     * The named field must hold a Vector, and its size is the number of tiles or cells in the
     * current chain.
     */
    static int chain(Object game, String field) {
        return ((Vector) get(game, field)).size();
    }

    /**
     * Besides its yes or no answer, checkWord leaves the matched word in currentWord and its score
     * in wordScore. For QUIZ the letter values 10, 1, 1 and 10 add to 22, and times four letters
     * that gives 88.
     */
    @Test
    public void dictionaryFindsWordsAndScoresLetterValuesTimesLength() {
        assertTrue(WordDictionary.checkWord("QUIZ".getBytes()));
        assertEquals((10 + 1 + 1 + 10) * 4, WordDictionary.wordScore);
        assertEquals("QUIZ", WordDictionary.currentWord);
        // The first and last entries check both ends of the word list, and a longer word, a letter
        // mix and a single letter are all refused.
        assertTrue("first entry", WordDictionary.checkWord("ABIDE".getBytes()));
        assertTrue("last entry", WordDictionary.checkWord("ZOOM".getBytes()));
        assertFalse(WordDictionary.checkWord("ZOOMX".getBytes()));
        assertFalse(WordDictionary.checkWord("QZX".getBytes()));
        assertFalse("one letter is no word", WordDictionary.checkWord("A".getBytes()));
        // Twenty random words from generateWord(5, 3) must each have three to five letters and
        // pass checkWord.
        for (int i = 0; i < 20; ++i) {
            String word = WordDictionary.generateWord(5, 3);
            assertTrue(word, word.length() >= 3 && word.length() <= 5);
            assertTrue(word, WordDictionary.checkWord(word.getBytes()));
        }
    }

    /**
     * Cursor 22 is row 3 of column 1. The move right keeps row 3 and the move up lands on 16, row
     * 2 of column 2. That tile does not touch the first one, so the submit starts a new chain of
     * one.
     */
    @Test
    public void boardChainsFollowTheShiftedColumns() throws Exception {
        String q = "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ";
        String plain = q.replace('Q', '0');
        GameBoard board = board(q, plain, 22);
        board.submit();
        board.moveRight();
        board.moveUp();
        board.submit();
        assertEquals("row 2 of column 2 does not touch row 3 of the lower column 1", 1, chain(board, "selection"));
        assertEquals(16, get(board, "cursor"));

        // Moving down instead reaches 30, row 4 of column 2, which touches the start and makes the
        // chain two long. A tile to the right makes three, and going back left to a tile already
        // in the chain cuts the chain back to that tile.
        board = board(q, plain, 22);
        board.submit();
        board.moveRight();
        board.moveDown();
        board.submit();
        assertEquals("row 4 of column 2 does", 2, chain(board, "selection"));
        board.moveRight();
        board.submit();
        assertEquals(3, chain(board, "selection"));
        board.moveLeft();
        board.submit();
        assertEquals("choosing a chained tile cuts the chain back to it", 2, chain(board, "selection"));

        // From cursor 21, seven submits take row 3 across all seven columns. The moves at i == 6
        // bring the eighth submit to another tile, which cannot join a full chain and so starts a
        // new one.
        board = board(q, plain, 21);
        for (int i = 0; i < 8; ++i) {
            board.submit();
            board.moveRight();
            if (i == 6) {
                board.moveUp();
            }
        }
        assertEquals("a chain holds seven letters at most", 1, chain(board, "selection"));
    }

    @Test
    public void boardScoreMultipliesBonusTilesAndBonusesAge() throws Exception {
        // Row 3 reads CAT, with types 1 and 2 under C and A. Index 40 holds a type-4 tile and
        // index 48 a type-1 tile.
        String letters = "QQQQQQQ" + "QQQQQQQ" + "QQQQQQQ" + "CATQQQQ" + "QQQQQQQ" + "QQQQQQQ" + "QQQQQQQ";
        String types   = "0000000" + "0000000" + "0000000" + "1200000" + "0000000" + "0000040" + "0000001";
        GameBoard board = board(letters, types, 21);
        LetterTile[] tiles = (LetterTile[]) get(board, "tiles");
        LetterTile falling = tiles[40];
        LetterTile bonus = tiles[48];
        for (int i = 0; i < 3; ++i) {
            board.submit();
            board.moveRight();
        }
        // After C, A and T are chained, a second submit on T, the chain's last tile, scores the
        // word. The letter values 3 + 1 + 1 = 5, times 3 letters gives 15, and times the factors 4
        // and 3 gives 180.
        board.moveLeft();
        board.submit();
        assertEquals("(3 + 1 + 1) x 3 x 4 x 3", 15 * 12, board.getScore());
        // Afterwards the tile at 48 reads type 2 and the type-4 tile shows at 47, one row below
        // 40. The object taken from 40 now reports type 0.
        assertEquals("an unused bonus tile loses a step", 2, bonus.getType());
        assertEquals("the falling tile moved down a row", 4, tiles[47].getType());
        assertEquals(0, falling.getType());
        assertFalse(board.isOver());
    }

    /**
     * The 5x5 grid has CAT in row 0 from cell 0 and in row 1 from cell 6. Cell 6 touches cell 0
     * only diagonally, so submitting it starts a new chain of one.
     */
    @Test
    public void gridRefusesDiagonalsAndUsedWords() throws Exception {
        WordGrid grid = new WordGrid();
        grid.init();
        load(grid, GridJobsTest.grid("CATQQ" + "QCATQ" + "QQQQQ" + "QQQQQ" + "QQQQQ", 0, 0));
        grid.submitWord();
        grid.cursor = 6;
        grid.submitWord();
        assertEquals("a diagonal starts a new chain", 1, chain(grid, "selectedCells"));
        // Cell 0 does not touch cell 6 either, so a new chain starts at C. Cells 1 and 2 follow,
        // and the second submit on cell 2 scores CAT as 5 letter points times 3 = 15, with
        // submitWord returning false each time.
        grid.cursor = 0;
        grid.submitWord();
        for (int i = 1; i <= 3; ++i) {
            grid.cursor = i < 3 ? i : 2;
            assertFalse(grid.submitWord());
        }
        assertEquals(15, grid.getScore());
        // Chaining the second CAT in row 1 and submitting its last cell again returns true. The
        // score stays 15 and the chain is emptied, so a word counts only once.
        for (int i = 6; i <= 8; ++i) {
            grid.cursor = i;
            grid.submitWord();
        }
        assertTrue("CAT again is refused", grid.submitWord());
        assertEquals(15, grid.getScore());
        assertEquals(0, chain(grid, "selectedCells"));
    }

    /**
     * The saved state holds the letters ACT at level 9. Two moves right, a select, two moves left
     * and a select reorder them to TAC, which is no word. Reloading gives ACT back, and submitting
     * it unchanged raises the level to 10.
     */
    @Test
    public void anagramLevelsShortenTheTime() throws Exception {
        TimedWordGame game = new TimedWordGame();
        game.init();
        byte[] data = AnagramJobsTest.anagram("ACT", 9, 0, 0);
        load(game, data);
        game.moveRight();
        game.moveRight();
        game.select();
        game.moveLeft();
        game.moveLeft();
        game.select();
        game.submitWord();
        assertEquals("TAC is no word: the level stays", 9, game.getLevel());
        load(game, data);
        game.submitWord();
        assertEquals(10, game.getLevel());
        assertEquals("level 10 has 45 s", 2, game.getTimeRating());
        // Forty-five updates of 999 ms, 44955 ms in all, leave the time running, and the
        // forty-sixth passes the 45 s limit.
        for (int i = 0; i < 45; ++i) {
            assertFalse(game.isTimeUp());
            game.update(999);
        }
        assertFalse(game.isTimeUp());
        game.update(999);
        assertTrue(game.isTimeUp());
        // The elapsed count reads 44 at that point, and a single update of 5000 ms leaves it
        // unchanged.
        assertEquals(44, game.getElapsedSeconds());
        game.update(5000);
        assertEquals("a stall over a second does not count", 44, game.getElapsedSeconds());
    }

    /**
     * Each scene is played a little, saved, loaded into a fresh instance and saved again. Equal
     * bytes mean that load restores every field that save writes.
     */
    @Test
    public void savesLoadBackUnchanged() throws Exception {
        GameBoard board = new GameBoard();
        board.newGame();
        board.moveDown();
        board.submit();
        board.moveRight();
        board.submit();
        byte[] saved = save(board);
        GameBoard copy = new GameBoard();
        copy.newGame();
        load(copy, saved);
        assertArrayEquals(saved, save(copy));

        WordGrid grid = new WordGrid();
        grid.init();
        grid.submitWord();
        saved = save(grid);
        WordGrid gridCopy = new WordGrid();
        gridCopy.init();
        load(gridCopy, saved);
        assertArrayEquals(saved, save(gridCopy));

        TimedWordGame anagram = new TimedWordGame();
        anagram.init();
        anagram.select();
        saved = save(anagram);
        // The anagram copy gets no init before load, so load alone has to rebuild a state that
        // saves to the same bytes.
        TimedWordGame anagramCopy = new TimedWordGame();
        load(anagramCopy, saved);
        assertArrayEquals(saved, save(anagramCopy));
    }

    @Test
    public void scoreTableSortsPerCategoryAndSurvivesTheStore() throws Exception {
        ScoreTable table = new ScoreTable();
        // Entries alternate between categories 1 and 2: 300 and 100 go to category 1, and 900 and
        // 500 go to category 2.
        int[] scores = {300, 900, 100, 500};
        for (int i = 0; i < scores.length; ++i) {
            ScoreEntry entry = new ScoreEntry();
            entry.name = "P" + i;
            entry.score = scores[i];
            entry.category = 1 + i % 2;
            table.add(entry, true);
        }
        // Both slots use the same name, so the second one loads into an empty table what the first
        // one saved. Within category 1 the higher score comes first, and after delete a new slot
        // with that name finds nothing.
        SaveSlot slot = new SaveSlot("rules-scores", table);
        slot.save();
        ScoreTable loaded = new ScoreTable();
        SaveSlot reopened = new SaveSlot("rules-scores", loaded);
        reopened.load();
        assertTrue(reopened.exists());
        assertTrue(reopened.isValid());
        Vector first = loaded.getScores(1);
        assertEquals(2, first.size());
        assertEquals(300, ((ScoreEntry) first.elementAt(0)).score);
        assertEquals(100, ((ScoreEntry) first.elementAt(1)).score);
        assertEquals(900, ((ScoreEntry) loaded.getScores(2).elementAt(0)).score);
        reopened.delete();
        assertFalse(new SaveSlot("rules-scores", loaded).exists());
    }

    @Test
    public void brokenSaveIsMarkedInvalid() throws Exception {
        // A record of only three bytes counts as present in slot 3 but fails validation.
        Emulator.writeSlot(3, new byte[] {0, 0, 0});
        GameState.grid.init();
        GameState.openRecord(3);
        assertTrue(GameState.records[3].exists());
        assertFalse(GameState.records[3].isValid());
    }
}
