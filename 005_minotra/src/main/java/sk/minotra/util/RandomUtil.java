package sk.minotra.util;

import java.util.Random;

/**
 * Provides random number utility methods, backed by an instance of Random.
 * 
 */
public final class RandomUtil {
	private static Random random = new Random();

	/**
	 * Returns a random integer between 0 (inclusive) and max (exclusive).
	 * 
	 */
	public static final int nextInt(int max) {
		return (max == 1) ? 0 : Math.abs(random.nextInt() % max);
	}

	/**
	 * Returns a random byte between 0 (inclusive) and max (exclusive).
	 * 
	 */
	public static final byte nextByte(int max) {
		return (byte) (Math.abs(random.nextInt() % max));
	}
}
