/*
 * A shared generator giving numbers from 0 to n - 1.
 */
package sk.minotra.util;

import java.util.Random;

public final class RandomUtil {
    private static Random random = new Random();

    public static int nextInt(int n) {
        // Masking the sign bit keeps the result non-negative. n must be positive.
        return (random.nextInt() & 0x7fffffff) % n;
    }
}
