/*
 * Two static flag arrays are cleared together, and a magnitude check matches one fixed constant.
 */
package sk.minotra.util;

import sk.minotra.font.BitmapFont;

public final class StateHelper
{
	private static int	  flagsA[] = new int[4];
	private static int	  flagsB[] = new int[2];
	public static void resetFlags()
	{
		BitmapFont.clearArray(flagsB);
		BitmapFont.clearArray(flagsA);
	}

	public static boolean isSentinel(int input)
	{
		// Ignores sign, so both the constant and its negation match.
		return Math.abs(input) == Math.abs(0x1002);
	}
}
