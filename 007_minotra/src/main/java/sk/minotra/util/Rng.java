/*
 * Static random helpers drawing from one shared Random.
 */
package sk.minotra.util;

import java.util.Random;

public final class Rng
{
	private static Random random = new Random();

	public static final int nextSigned(int range)
	{
		// The remainder keeps nextInt's sign, so results span -(range-1) to range-1.
		return random.nextInt() % range;
	}

	public static final int nextIndex(int arrayLength)
	{
		if (arrayLength <= 1) return 0;
		return Math.abs(random.nextInt() % arrayLength);
	}
}
