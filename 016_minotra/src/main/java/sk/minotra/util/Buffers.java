/*
 * Keeps two static int arrays, of four and two slots, and resets both through
 * BoardSlot.clearArray.
 */
package sk.minotra.util;

import sk.minotra.board.BoardSlot;

public final class Buffers {

    private static int[] buffer4 = new int[4];
    private static int[] buffer2 = new int[2];

	public static void resetBuffers() {
        BoardSlot.clearArray(buffer2);
        BoardSlot.clearArray(buffer4);
	}

}
