/*
 * Checks RecordStoreSaver against the emulator's in-memory record stores: save needs an existing
 * store, reset creates one with defaults, and a save followed by a load keeps the name and the
 * scores.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.state.Item;
import sk.minotra.state.SaveData;
import sk.minotra.store.RecordStoreSaver;

public class StoreTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Only starts the emulator, which provides the record store system these tests use.
		Emulator.start();
	}

	@Test
	public void saveNeedsAStoreThatResetCreatesWithDefaults() {
		SaveData data = new SaveData();
		data.playerName = "ANNA";
		RecordStoreSaver saver = new RecordStoreSaver("test.scores", data);
		saver.save();
		assertFalse("save does not create the store", saver.exists());
		assertFalse(saver.load());

		// After reset, load replaces ANNA in data with the default name ME.
		saver.reset();
		assertTrue(saver.exists());
		assertTrue(saver.load());
		assertEquals("defaults written", "ME", data.playerName);
	}

	@Test
	public void roundTripKeepsNameAndScores() {
		SaveData data = new SaveData();
		RecordStoreSaver saver = new RecordStoreSaver("round.scores", data);
		saver.reset();
		data.playerName = "BOB";
		Item item = new Item();
		item.kind = 4;
		item.label = "BOB";
		item.priority = 9000;
		data.addItem(item, true);
		saver.save();

		SaveData loaded = new SaveData();
		assertTrue(new RecordStoreSaver("round.scores", loaded).load());
		assertEquals("BOB", loaded.playerName);
		Item read = (Item) loaded.getItemsByKind(4).elementAt(0);
		assertEquals(9000, read.priority);
		// Loaded items get their rank again, 1 for the only kind-4 score.
		assertEquals(1, read.order);

		assertTrue(saver.delete());
		assertFalse(saver.exists());
	}
}
