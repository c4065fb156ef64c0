package sk.minotra;

import sk.minotra.scene.GameScene;
import sk.minotra.score.ScoreTable;

/**
 * Saved games and high scores. Slot 0 holds the scores, slots 1-3 the games of modes 0-2.
 */
public final class GameState {

	public static GameBoard game = new GameBoard();
	public static TimedWordGame timedGame = new TimedWordGame();
	public static WordGrid grid = new WordGrid();
	public static ScoreTable highScores = new ScoreTable();

	public static SaveSlot[] records = new SaveSlot[4];

	private static GameScene[] scenes = new GameScene[] { highScores, game, timedGame, grid };

	// opens the slot and loads its saved data, if any, into its game
	public static void openRecord(int slot) {
		if (records[slot] == null) {
			records[slot] = new SaveSlot("minotra-word-" + slot, scenes[slot]);
		}
		records[slot].load();
	}

	public static void closeRecord(int slot) {
		records[slot] = null;
	}
}
