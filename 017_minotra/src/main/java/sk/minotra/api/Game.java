/*
 * A playable board that is also saved and loaded through StateSaveable, and RecordManager keeps
 * one shared instance for its five save stores. Its methods take setup values, time steps, drawing
 * and moves, and answer queries on score, progress and end state.
 */
package sk.minotra.api;

import javax.microedition.lcdui.Graphics;

import sk.minotra.storage.StateSaveable;

// the board the play screen drives
public interface Game extends StateSaveable {

	public void setup(int mode, int level, int score);

	public void update(long time);

	public void paint(Graphics g);

	public void moveUp();

	public void moveDown();

	public void moveLeft();

	public void moveRight();

	public void fire();

	public void skip();

	public int getWorld();

	public int getLevelNumber();

	public int getScore();

	public int getProgress();

	public String getInfoText();

	public int getMessageId();

	public boolean isLevelComplete();

	public boolean isGameOver();
}
