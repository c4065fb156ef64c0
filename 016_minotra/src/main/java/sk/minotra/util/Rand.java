/*
 * Shared static Random helpers: nextBelow(i) gives 0..i-1, or 0 when i ≤ 1; nextSigned gives
 * -9..9.
 */
package sk.minotra.util;

import java.util.Random;

public final class Rand {

    private static Random random = new Random();

    public static final int nextSigned() {
        return random.nextInt() % 10;
    }

    public static final int nextBelow(int i) {
        return (i <= 1) ? 0 : Math.abs(random.nextInt() % i);
    }

}
