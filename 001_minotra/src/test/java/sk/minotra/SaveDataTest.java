/*
 * Checks that SaveData keeps the items of each kind ordered by priority, highest first, with
 * ranks, and apart from other kinds.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import sk.minotra.state.Item;
import sk.minotra.state.SaveData;

public class SaveDataTest {

	private static void add(SaveData data, int kind, String label, int score) {
		Item item = new Item();
		item.kind = kind;
		item.label = label;
		item.priority = score;
		data.addItem(item, true);
	}

	@Test
	public void scoresKeptHighToLowWithRanksPerDifficulty() {
		SaveData data = new SaveData();
		add(data, 4, "B", 500);
		add(data, 5, "X", 100);
		add(data, 4, "A", 900);
		add(data, 4, "C", 200);
		add(data, 4, "D", 700);

		Vector easy = data.getItemsByKind(4);
		String[] labels = { "A", "D", "B", "C" };
		for (int i = 0; i < labels.length; i++) {
			Item item = (Item) easy.elementAt(i);
			assertEquals(labels[i], item.label);
			// order is the 1-based rank within the kind: A with 900 is 1, and C with 200 is 4.
			assertEquals(i + 1, item.order);
		}
		assertEquals(1, data.getItemsByKind(5).size());
		// A kind with no items gives null, not an empty list.
		assertNull(data.getItemsByKind(6));
	}
}
