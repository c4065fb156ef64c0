package sk.minotra.util;

import java.util.Random;

public final class RandomUtil {

	private static Random random = new Random();

	/**
	 * Returns random.nextInt() % nRange, so the result lies in
	 * -(nRange-1)..(nRange-1).
	 */
	public static final int nextSigned(int nRange) {
		return random.nextInt() % nRange;
	}

	/** Returns a value in 0..nRange-1, or 0 when nRange <= 1. */
	public static final int nextInt(int nRange) {
		return nRange <= 1 ? 0 : Math.abs(random.nextInt() % nRange);
	}

}
