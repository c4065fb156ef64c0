/*
 * Treats an int array as a fixed set of slots where -9999999 means free. push fills the first free
 * slot, and add does so only for a value not already present.
 */
package sk.minotra.util;

/** Slot arrays: a free slot holds -9999999. */
public final class ArrayUtil {

	public static void clear(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -9999999;
		}
	}

	public static void push(int[] slots, int value) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == -9999999) {
				slots[i] = value;
				// Stops at the first free slot. A full array takes nothing.
				return;
			}
		}
	}

	public static void add(int[] slots, int value) {
		// Duplicates are dropped, so add places a value at most once.
		if (!contains(slots, value)) {
			push(slots, value);
		}
	}

	public static boolean contains(int[] slots, int value) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == value) {
				return true;
			}
		}
		return false;
	}
}
