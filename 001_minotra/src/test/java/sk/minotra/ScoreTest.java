/*
 * Plays the name entry with keys and checks the score it stores, then fills the score store
 * directly and checks the high score screen for one difficulty.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.state.Item;
import sk.minotra.state.SaveData;
import sk.minotra.store.RecordStoreSaver;

public class ScoreTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startAtMenu();
	}

	@Test
	public void nameEntryAddsDeletesConfirmsAndStoresTheScore() throws Exception {
		// Opens the name entry straight away with the values 1 and 9876; the stored item gets
		// score 9876 under kind 5.
		GameMidlet.gameScreen.setScreen(7, new int[] { 1, 9876 });
		waitForScene(NameEntryScreen.class);
		assertEquals("ME", field(scene(), "name"));
		// Right soft deletes the last letter of the default name ME.
		key(RIGHT_SOFT);
		assertEquals("M", field(scene(), "name"));
		key(RIGHT);
		key(FIRE);
		assertEquals("MB", field(scene(), "name"));
		key(LEFT);
		key(LEFT);
		// LEFT from B goes to A and stops there rather than wrapping round.
		assertEquals("the carousel stops at A", 0, field(scene(), "letterIndex"));
		for (int i = 0; i < 8; i++) {
			key(FIRE);
		}
		// Eight presses append A until the name holds 8 letters, and the presses after that are
		// ignored.
		assertEquals("at most 8 letters", "MBAAAAAA", field(scene(), "name"));

		key(LEFT_SOFT);
		waitForScene(HighScoreScreen.class);
		SaveData stored = new SaveData();
		assertTrue(new RecordStoreSaver("local.scores", stored).load());
		Item item = (Item) stored.getItemsByKind(5).elementAt(0);
		assertEquals("MBAAAAAA", item.label);
		assertEquals(9876, item.priority);
		assertEquals("MBAAAAAA", stored.playerName);
	}

	@Test
	public void highScoresPerDifficultyScroll() throws Exception {
		StoreRegistry.openStore(1);
		StoreRegistry.stores[1].reset();
		StoreRegistry.stores[1].load();
		// Scores 0 to 290 in steps of 10 go under kind 6, so P29 is the best.
		for (int i = 0; i < 30; i++) {
			Item item = new Item();
			item.kind = 6;
			item.label = "P" + i;
			item.priority = i * 10;
			StoreRegistry.scoreStore.addItem(item, true);
		}
		StoreRegistry.stores[1].save();

		toMenu();
		key(UP);
		key(FIRE);
		waitForScene(ButtonScreen.class);
		key(UP);
		key(FIRE);
		waitForScene(HighScoreScreen.class);
		// UP and FIRE, twice over, reach the high score screen for kind 6.
		assertEquals(6, field(scene(), "mode"));
		Vector shown = StoreRegistry.scoreStore.getItemsByKind(6);
		assertEquals("P29", ((Item) shown.elementAt(0)).label);
		hold(DOWN, 400);
		assertTrue("scrolled", ((Integer) field(scene(), "scrollOffset")).intValue() > 0);
		key(RIGHT_SOFT);
		waitForScene(MenuScreen.class);
	}
}
