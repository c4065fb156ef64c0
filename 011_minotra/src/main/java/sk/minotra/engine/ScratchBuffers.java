/*
 * Resets both static scratch arrays through BitmapFont.fillWithSentinel, starting with the
 * two-slot one.
 */
package sk.minotra.engine;

import sk.minotra.font.BitmapFont;

public final class ScratchBuffers
{
	private static int[] scratchA = new int[4];
	private static int[] scratchB = new int[2];

	public static void clearScratch()
	{
		BitmapFont.fillWithSentinel(scratchB);
		BitmapFont.fillWithSentinel(scratchA);
	}
}
