/*
 * Shared random source; nextInt(n) needs n above zero.
 */
package sk.minotra.util;

import java.util.Random;

public final class Rand {
    private static Random random = new Random();

    // 0 .. n-1
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
