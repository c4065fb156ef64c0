/*
 * Walks the main menu item by item with DOWN and FIRE: help, high scores, about and mode select,
 * each left with the right soft key after a value on it is checked. It ends by turning sound off
 * and quitting through the exit prompt. It then polls record 1 of the diamonds6 store until its
 * first byte is 0.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.util.Vector;

import org.junit.Test;

import sk.minotra.score.ScoreRecord;
import sk.minotra.screens.HighScores;
import sk.minotra.screens.InfoScreen;
import sk.minotra.screens.MainMenu;
import sk.minotra.screens.MenuScreen;
import sk.minotra.screens.MessageScreen;
import sk.minotra.screens.AboutScreen;
import sk.minotra.util.TextDrawer;

// menu music, help, high scores, about, mode select with its texts, exit
public class MenusTest {

	@Test
	public void menusLeadToEveryScreenAndBack() throws Exception {
		start();
		toMainMenu(0, true);
		// Slot 0 of the engine's channels is filled only once a music track has started.
		assertNotNull(((Object[]) get(MainCanvas.engine, "channels"))[0]); // menu music started

		key(DOWN);
		key(FIRE);
		assertTrue(top() instanceof InfoScreen);
		TextDrawer help = (TextDrawer) get(InfoScreen.class, "textDrawer");
		assertTrue(help.getHeight() > 0);
		key(RIGHT_SOFT);
		// Back on the main menu with help, item 1, still selected, so the next DOWN reaches high
		// scores.
		assertEquals(1, ((Integer) get(top(), "selected")).intValue());

		key(DOWN);
		key(FIRE);
		assertTrue(top() instanceof HighScores);
		for (int table = 1; table <= 4; table++) {
			Vector scores = RecordManager.scoreStore.getScores(table);
			assertEquals(10, scores.size());
			assertEquals(1000, ((ScoreRecord) scores.elementAt(0)).score);
		}
		assertEquals("JB", ((String[]) get(top(), "names"))[0]);
		key(RIGHT);
		assertEquals(2, ((Integer) get(top(), "slot")).intValue());
		key(RIGHT_SOFT);

		key(DOWN);
		key(FIRE);
		assertTrue(top() instanceof AboutScreen);
		TextDrawer about = (TextDrawer) get(AboutScreen.class, "font");
		assertEquals("DIAMONDS, 1.0.0", ((Vector) get(about, "lines")).elementAt(0));
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MainMenu);

		key(DOWN);
		key(FIRE);
		assertTrue(top() instanceof MenuScreen);
		assertEquals("ENDLESS", get(top(), "selectedText"));
		key(LEFT);
		assertEquals("MARKS", get(top(), "selectedText"));
		// Two rights from MARKS go one past ENDLESS, to RACE.
		key(RIGHT);
		key(RIGHT);
		assertEquals("RACE", get(top(), "selectedText"));
		press(DOWN); // the description scrolls while down is held
		waitFor(() -> ((Integer) get(top(), "textScroll")).intValue() > 0);
		release(DOWN);
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MainMenu);

		key(LEFT_SOFT); // sound off
		key(RIGHT_SOFT);
		assertTrue(top() instanceof MessageScreen);
		// Sent straight to the display without sync; the wait below polls the record store
		// instead.
		display().keyPressed(LEFT_SOFT); // quit: the switches are saved on the way out
		display().keyReleased(LEFT_SOFT);
		waitFor(() -> javax.microedition.rms.RecordStore.openRecordStore("diamonds6", false).getRecord(1)[0] == 0);
	}
}
