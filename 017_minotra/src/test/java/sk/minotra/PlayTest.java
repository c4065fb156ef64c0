package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Test;

import sk.minotra.screens.MainMenu;
import sk.minotra.screens.MenuScreen;
import sk.minotra.screens.PlayScreen;

// each mode played from the mode select: a swap that lines up three scores; in the first mode a swap
// that lines up nothing goes back, and the hint moves the cursor to a playable diamond
public class PlayTest {

	@Test
	public void everyModeIsPlayedWithTheKeys() throws Exception {
		start();
		toMainMenu(0, false);
		key(FIRE);
		// Each pass leaves through the pause menu's mode select and steps right once, so the modes
		// come in the order 0 to 4.
		for (int mode = 0; mode < 5; mode++) {
			assertTrue(top() instanceof MenuScreen);
			key(FIRE);
			assertTrue(top() instanceof PlayScreen);
			assertEquals(mode, board().getWorld());
			if (mode == 0) {
				int[] wrong = findSwap(false);
				Tile[] tiles = (Tile[]) get(board(), "tiles");
				Tile a = tiles[wrong[0]];
				playSwap(wrong);
				// The board enters state 4 while the swap goes back, then state 2 once it is idle
				// again.
				waitFor(() -> boardInt("state") == 4);
				waitFor(() -> boardInt("state") == 2);
				// The same tile object stands at its old index, so the swap was undone.
				assertSame(a, tiles[wrong[0]]);
				assertEquals(0, board().getScore());
				key(RIGHT_SOFT);
				// The right soft key asks for the hint.
				assertEquals(boardInt("hint"), boardInt("current"));
			}
			playSwap(findSwap(true));
			waitFor(() -> board().getScore() > 0);
			key(LEFT_SOFT); // pause menu, then up to its last item: the mode select
			key(UP);
			key(FIRE);
			key(RIGHT);
		}
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MainMenu);
	}
}
