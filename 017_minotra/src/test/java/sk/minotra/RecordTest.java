package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sk.minotra.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.screens.MenuScreen2;

// a game over below the best of the mode's table, held since the start, is no record and shows none
public class RecordTest {

	@Test
	public void scoreBelowTheBestIsNoRecord() throws Exception {
		start();
		toMainMenu(0, false);
		key(FIRE);
		key(RIGHT);
		key(RIGHT); // mode 2, rising blockers
		key(FIRE);
		MenuScreen2 play = (MenuScreen2) top();
		waitFor(() -> boardInt("state") == 2);
		set(board(), "points", Integer.valueOf(500));
		Tile[] tiles = (Tile[]) get(board(), "tiles");
		tiles[4].setKind(7); // a blocker on the top row leaves the board when the time runs out
		set(board(), "timeLeft", Long.valueOf(1));
		waitFor(() -> ((Integer) get(play, "state")).intValue() == 2);
		assertEquals(-1, ((Integer) get(play, "rollFrame")).intValue());
		Image shot = Image.createImage(176, 220);
		play.paint(shot.getGraphics());
		int[] line = new int[176 * 11]; // where the record text stands, below the score
		shot.getRGB(line, 0, 176, 0, 130, 176, 11);
		for (int i = 0; i < line.length; i++)
			assertFalse((line[i] & 0xFFFFFF) == 0xD2C61C);
	}
}
