/*
 * Checks scoring by name order in one session. It starts with the standard points for moves and
 * the time penalty. It goes on to Vegas, with its opening balance and a single pass through the
 * stock. Last comes cumulative Vegas, which carries the balance to the next deal.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {

	@BeforeClass
	public static void game() throws Exception {
		startAtMenu();
		play();
	}

	@Test
	public void a_standardScoring() throws Exception {
		assertEquals(0, getInt("score"));
		arrange(new String[] {"KC*", "AS 9D", "", "", "", "", "10S", "2S"});
		// Standard points traced: waste to tableau +5, waste to foundation +10, tableau to
		// foundation +10 and foundation to tableau -15, giving 5, 15, 25 and 10.
		move(1, 6);
		assertEquals("waste to tableau", 5, getInt("score"));
		move(1, 2);
		assertEquals("waste to foundation", 15, getInt("score"));
		move(7, 2);
		assertEquals("tableau to foundation", 25, getInt("score"));
		move(2, 7);
		assertEquals("foundation to tableau", 10, getInt("score"));
		set("elapsedMs", 9000);
		// elapsedMs starts just under ten seconds, so the clock passes the mark during the wait
		// and takes 2 points, turning 10 into 8.
		Thread.sleep(300);
		waitFor(() -> getInt("elapsedMs") >= 10000);
		Thread.sleep(100);
		assertEquals("two points every ten seconds", 8, getInt("score"));
	}

	@Test
	public void b_vegasScoringAndOnePass() throws Exception {
		pauseItem(5);
		waitState(1, 2);
		key(LEFT_SOFT);
		waitState(1, 0);
		// Three presses down reach row 3, Vegas.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("a started game is lost, so it asks", 5, getInt("mode"));
		key(LEFT_SOFT);
		assertTrue(Settings.flags[3]);
		barItem(2);
		waitState(1, 2);
		play();
		// A Vegas game opens at -52 points.
		assertEquals(-52, getInt("score"));
		arrange(new String[] {"KC*", "AS 9D", "", "", "", "", "10S"});
		move(1, 6);
		assertEquals(-52, getInt("score"));
		move(1, 2);
		assertEquals("a card to a foundation wins 5", -47, getInt("score"));
		// Taking the card back from the foundation costs the 5 again.
		move(2, 6);
		assertEquals(-52, getInt("score"));
		arrange(new String[] {"", "AS 9D", "", "", "", "", "KH*"});
		// With the stock empty, fire does not turn the waste back in Vegas draw one.
		key(FIRE);
		assertEquals("one pass only in Vegas draw one", "", cards(0));
		assertEquals("AS 9D", cards(1));
	}

	@Test
	public void c_cumulativeVegasCarriesTheBalance() throws Exception {
		pauseItem(5);
		waitState(1, 2);
		key(LEFT_SOFT);
		waitState(1, 0);
		// Four presses down reach row 4, cumulative Vegas.
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertTrue(Settings.flags[4]);
		barItem(2);
		waitState(1, 2);
		play();
		set("score", -40);
		// A new game keeps the -40 balance in stats[9] and adds the new deal's -52, giving -92.
		pauseItem(2);
		assertEquals("new game asks", 6, getInt("mode"));
		key(LEFT_SOFT);
		waitFor(() -> !bool("revealing"));
		assertEquals(-40, Stats.currentStats()[9]);
		assertEquals(-92, getInt("score"));
	}
}
