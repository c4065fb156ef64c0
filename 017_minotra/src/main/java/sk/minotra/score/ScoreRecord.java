package sk.minotra.score;

// one line of a high-score table; level is the table (the game mode)
public final class ScoreRecord {

	public String name;
	public int score;
	public int level;
	public int mode;
}
