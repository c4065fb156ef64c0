/*
 * Holds a player's saved state and item list, and serializes it in a fixed field order through the
 * Saveable read, write and default-write methods. Items of one kind are kept in descending
 * priority. addItem renumbers their order fields 1, 2, 3 after each insertion, while readFrom
 * restores the stored order values as written.
 */
package sk.minotra.state;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.store.Saveable;

public final class SaveData implements Saveable {

	/**
	 * Expected version loaded from data, or saved to data
	 */
	private int version = 0;

	public String playerName = "ME";

	private int gold = 0;

	private int level = 0;

	/**
	 * Holds Item objects of all kinds in one list; items of the same kind need not be adjacent,
	 * since a first item of a kind is appended at the end.
	 */
	private Vector items = new Vector();

	public SaveData() {

	}

	public final Vector getItemsByKind(int kind) {
		// Stays null until a match is found, so callers get null, not an empty Vector, when no
		// item has this kind.
		Vector result = null;

		for (int i = 0, s = items.size(); i < s; i++) {
			if (((Item) items.elementAt(i)).kind == kind) {
				if (result == null) {
					result = new Vector();
				}
				result.addElement((Item) items.elementAt(i));
			}
		}

		return result;
	}

	public final void addItem(Item item, boolean activateIfFirst) {
		// determine if we have first item

		int size = items.size();
		boolean isFirst = true;
		for (int i = 0; i < size; i++) {
			Item orig = (Item) items.elementAt(i);
			if (item.kind == orig.kind) {
				isFirst = false;
				break;

			}
		}

		if (isFirst) {
			// just add it
			item.order = 1;
			items.addElement(item);
			return;
		}

		boolean added = false;

		// find another items of the same kind and insert it before it, if
		// possible
		for (int i = 0; i < size; i++) {
			Item orig = (Item) items.elementAt(i);
			// Strict comparison places a new item after existing ones of equal priority; for
			// example, priorities 5, 3 plus a new 4 give 5, 4, 3.
			if (orig.kind == item.kind && orig.priority < item.priority) {
				items.insertElementAt(item, i);
				added = true;
				break;
			}
		}

		// Reached when every same-kind item has a priority at least as high as the new one.
		if (!added) {
			// else just add at the end
			items.addElement(item);
		}

		// The list has grown by one, so size + 1 covers every element; same-kind items get orders
		// 1, 2, 3 by list position, so the 5, 4, 3 example becomes orders 1, 2, 3.
		int order = 1;

		// recalculate item orders
		for (int i = 0; i < size + 1; i++) {
			Item orig = (Item) items.elementAt(i);
			if (orig.kind == item.kind) {
				orig.order = order;
				order++;
			}
		}

	}

	/**
	 * Reads fields in the exact order that writeTo and writeDefault write them, so a change to one
	 * layout must be matched in the others. Existing items are discarded first, and stored order
	 * values are kept without renumbering.
	 */
	public final void readFrom(DataInputStream dataInput) throws IOException {
		version = dataInput.readInt();
		playerName = dataInput.readUTF();
		gold = dataInput.readInt();
		level = dataInput.readInt();

		items.removeAllElements();

		int size = dataInput.readInt();
		for (int i = 0; i < size; i++) {
			Item item = new Item();
			item.kind = dataInput.readInt();
			item.label = dataInput.readUTF();
			item.order = dataInput.readInt();
			item.priority = dataInput.readInt();
			items.addElement(item);
		}

	}

	public final void writeTo(DataOutputStream dataOutput) throws IOException {
		dataOutput.writeInt(version);
		dataOutput.writeUTF(playerName);
		dataOutput.writeInt(gold);
		dataOutput.writeInt(level);

		int size = items.size();
		dataOutput.writeInt(size);
		Item item = null;
		for (int i = 0; i < size; i++) {
			item = (Item) items.elementAt(i);
			dataOutput.writeInt(item.kind);
			dataOutput.writeUTF(item.label);
			dataOutput.writeInt(item.order);
			dataOutput.writeInt(item.priority);
		}
	}


	/**
	 * Writes the layout of a fresh save: version 0, name ME, zero gold and level, and an item
	 * count of zero, so readFrom then reads no items.
	 */
	public final void writeDefault(DataOutputStream dataOutput) throws IOException {
		dataOutput.writeInt(0); // version

		dataOutput.writeUTF("ME"); // PLAYER NAME
		dataOutput.writeInt(0); // GOLD
		dataOutput.writeInt(0); // LEVEL
		dataOutput.writeInt(0); // ITEMS
	}

}
