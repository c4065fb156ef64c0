/*
 * Static random helpers over one shared generator, giving ranges that start at zero or sit around
 * zero.
 */
package sk.minotra.util;

import java.util.Random;

public final class Rnd {

	private static final Random random = new Random();

	// 0 .. n-1
	public static int nextInt(int n) {
		// Shifting out the sign bit keeps the remainder non-negative. An n of zero or less gives
		// 0.
		return n > 0 ? (random.nextInt() >>> 1) % n : 0;
	}

	// -n .. n
	public static int nextSigned(int n) {
		// n = 2 draws 0..4 and subtracts 2, giving -2..2.
		return nextInt((n << 1) + 1) - n;
	}

	public static int nextDelta(int n) {
		return nextSigned(n);
	}
}
