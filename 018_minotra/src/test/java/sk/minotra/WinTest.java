/*
 * Lays out a position one move from auto-finish and finishes it. It then checks the win screen and
 * the statistics of a first win, and that they reload from the record store.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sk.minotra.Emulator.*;

import org.junit.Test;

public class WinTest {

	@Test
	public void autoFinishThenWinScreenAndStatistics() throws Exception {
		startAtMenu();
		play();
		// The foundations hold every card except KD, QC and KC, so moving QC onto KD leaves all
		// cards face up.
		arrange(new String[] {"", "", run('S', 0, 12), run('H', 0, 12), run('D', 0, 11), run('C', 0, 10), "KD", "QC", "KC"});
		set("moveCount", 4);
		set("elapsedMs", 65000);
		cursor(7, 0);
		key(FIRE);
		key(LEFT);
		key(FIRE);
		assertEquals("KD QC", cards(6));
		assertEquals("all cards face up: finish?", 9, getInt("mode"));
		key(LEFT_SOFT);
		waitMode(2);
		assertEquals(run('C', 0, 12), cards(5));

		int[] stats = Stats.currentStats();
		assertEquals("won", 1, stats[6]);
		assertEquals("streak", 1, stats[8]);
		assertEquals("longest streak", 1, stats[7]);
		assertEquals("fewest moves", getInt("moveCount"), stats[3]);
		assertEquals("best time", getInt("elapsedMs"), stats[1]);
		assertEquals("best score", getInt("score"), stats[0]);
		assertFalse("the finished game is not continued", SaveData.gameStarted);
		// The win screen counts its results up, and the test waits for unlockedLevels to reach 4
		// before comparing them.
		waitFor(() -> getInt("unlockedLevels") == 4);
		assertArrayEquals("score, time and wins counted up", (int[]) get("resultBase"), (int[]) get("resultCurrent"));

		// the statistics come back from the record store
		int[] saved = (int[]) stats.clone();
		java.util.Arrays.fill(stats, 0);
		Stats.load();
		assertArrayEquals(saved, Stats.currentStats());

		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitState(1, 2);
	}
}
