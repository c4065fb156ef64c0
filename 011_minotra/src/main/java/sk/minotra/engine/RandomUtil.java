/*
 * Integer helpers that share one Random instance.
 */
package sk.minotra.engine;

import java.util.Random;

public final class RandomUtil
{
	private static Random random = new Random();

	/**
	 * The remainder keeps the sign of nextInt, so results run from -(modulo-1) to modulo-1, and a
	 * modulo of 0 throws ArithmeticException.
	 */
	public static final int randomRange(int modulo)
	{
		return (random.nextInt() % modulo);
	}

	public static final int randomBelow(int max)
	{
		// Returns 0 to max-1, and returns 0 whenever max is 1 or less.
		return (max <= 1) ? 0 : Math.abs(random.nextInt() % max);
	}

	public static final byte randomBit()
	{
		// Math.abs turns the possible -1, 0 and 1 into 0 or 1.
		return (byte)Math.abs(randomRange(2));
	}
}
