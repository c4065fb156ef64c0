package sk.minotra.score;

/**
 * One line of the high score table.
 */
public final class ScoreEntry
{
	public int category;
	public int bonus;
	public int score;
	public String name;
}
