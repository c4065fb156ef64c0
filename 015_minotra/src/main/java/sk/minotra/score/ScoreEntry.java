/*
 * A mutable holder for one score: a name, points, a category and a level.
 */
package sk.minotra.score;

/**
 * One high score.
 */
public final class ScoreEntry {
	public String name;
	public int score;
	public int category;
	public int level;
}
