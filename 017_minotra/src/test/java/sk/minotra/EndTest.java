package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.score.ScoreRecord;
import sk.minotra.screens.HighScores;
import sk.minotra.screens.PlayScreen;
import sk.minotra.screens.NameEntryScreen;

// a level done leads to the next level and its intro; a game over shows why, notices a record and no other,
// takes a name and shows the mode's table
public class EndTest {

	/**
	 * The record checks rest on the memory record store that each start begins with: its tables
	 * are topped by 1000, which 500 stays below and 5000 beats.
	 */
	@Test
	public void levelDoneThenGameOverNameAndTable() throws Exception {
		start();
		toMainMenu(0, false);
		key(FIRE);
		key(RIGHT);
		key(RIGHT); // mode 2, rising blockers
		key(FIRE);
		PlayScreen play = (PlayScreen) top();
		// The board's fields are changed only once it waits in state 2, the state every swap here
		// starts from.
		waitFor(() -> boardInt("state") == 2);
		set(board(), "blockersNeed", Integer.valueOf(0));
		// With blockersNeed set to 0, this first scoring swap ends the level.
		playSwap(findSwap(true));
		waitFor(() -> board().isLevelComplete());
		waitFor(() -> ((Integer) get(play, "state")).intValue() == 2);
		key(LEFT_SOFT); // nothing: the level is left with the right soft key
		assertEquals(2, ((Integer) get(play, "state")).intValue());
		int score = board().getScore();
		key(RIGHT_SOFT);
		assertEquals(2, board().getLevelNumber());
		// The score carries over into the next level.
		assertEquals(score, board().getScore());
		assertEquals(4, ((Integer) get(play, "state")).intValue()); // the level's intro
		key(RIGHT_SOFT);
		assertEquals(0, ((Integer) get(play, "state")).intValue());

		gameOver(play, 500);
		assertEquals(-1, ((Integer) get(play, "rollFrame")).intValue()); // below the top of the table read at the start
		Image shot = Image.createImage(176, 220);
		play.paint(shot.getGraphics());
		int[] line = new int[176 * 11]; // where the record text stands, below the score
		// These are rows 130 to 140 across the full 176-pixel width, so 176 * 11 = 1936 pixels.
		shot.getRGB(line, 0, 176, 0, 130, 176, 11);
		// The alpha byte is masked off, so only the colour of the record text counts.
		for (int i = 0; i < line.length; i++)
			assertFalse((line[i] & 0xFFFFFF) == 0xD2C61C);
		key(RIGHT_SOFT); // again from level 1
		gameOver(play, 5000);
		assertTrue(((Integer) get(play, "rollFrame")).intValue() >= 0); // beats the table's top
		// A game that is over leaves no saved game behind.
		assertFalse(RecordManager.saves[3].exists());
		key(LEFT_SOFT);
		assertTrue(top() instanceof NameEntryScreen);
		key(RIGHT_SOFT); // delete the name held from before
		// Each fire enters one letter, and two of them give the name AA checked below.
		key(FIRE);
		key(FIRE);
		key(LEFT_SOFT);
		assertTrue(top() instanceof HighScores);
		// The table shown is the one of the mode just played.
		assertEquals(2, ((Integer) get(top(), "slot")).intValue());
		ScoreRecord best = (ScoreRecord) RecordManager.scoreStore.getScores(2).elementAt(0);
		assertEquals(5000, best.score);
		assertEquals("AA", best.name);
		assertEquals("AA", ((String[]) get(top(), "names"))[0]);
	}

	static void gameOver(PlayScreen play, int points) throws Exception {
		// The points are set before the time runs out, so the game over counts them.
		waitFor(() -> boardInt("state") == 2);
		set(board(), "points", Integer.valueOf(points));
		Tile[] tiles = (Tile[]) get(board(), "tiles");
		tiles[4].setKind(7); // a blocker on the top row leaves the board when the time runs out
		set(board(), "timeLeft", Long.valueOf(1));
		// With one unit of time left, the next tick ends the game.
		waitFor(() -> board().isGameOver());
		waitFor(() -> ((Integer) get(play, "state")).intValue() == 2);
	}

	// a table keeps the best ten of a mode, best first, and reads back what it wrote
	@Test
	public void scoreTableKeepsTheBestTen() throws Exception {
		RecordManager.ScoreTable table = new RecordManager.ScoreTable();
		for (int i = 0; i < 12; i++) {
			ScoreRecord record = new ScoreRecord();
			record.level = 3;
			// Since 7 and 12 share no factor, i = 0 to 11 gives each of 0 to 1100 once: for
			// example i = 1 gives 700 and i = 2 gives 200. The best ten are therefore 1100 down to
			// 200, and 0 and 100 are dropped.
			record.score = (i * 7) % 12 * 100;
			record.name = "N" + i;
			table.add(record, true);
		}
		// The name is written and then cleared, so only load can bring it back.
		table.playerName = "ME";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		table.save(new DataOutputStream(bytes));
		table.playerName = "";
		table.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Vector scores = table.getScores(3);
		assertEquals(10, scores.size());
		for (int i = 0; i < 10; i++)
			assertEquals((11 - i) * 100, ((ScoreRecord) scores.elementAt(i)).score);
		assertEquals("ME", table.playerName);
	}
}
