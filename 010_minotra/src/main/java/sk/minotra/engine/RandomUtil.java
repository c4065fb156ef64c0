package sk.minotra.engine;

import java.util.Random;

/**
 * @brief Utility class for generating pseudo-random numbers.
 *
 * This class provides several helper methods for generating bounded random values,
 * signed offsets, and array indices using a shared java.util.Random instance.
 */
public final class RandomUtil {

    /**
     * Shared random number generator.
     */
    private static Random rand = new Random();

    /**
     * Generates a pseudo-random integer within the specified bound.
     * The result may be positive or negative.
     * Useful for generating offsets, ranges, or direction modifiers.
     *
     * @param range The exclusive bound of the magnitude. MUST NOT be zero.
     * @return A pseudo-random integer (can be positive or negative).
     */

    public final static int randomInt( int range ) {
        return rand.nextInt() % range;
    }
    /**
     * Generates a signed pseudo-random value skewed away from 0 by 384.
     *
     * If the random value is positive, 384 is added; otherwise, 384 is subtracted.
     *
     * @param range Not currently used. Internally fixed to 640.
     * @return A pseudo-random integer in -1023..-384 or 385..1023.
     */

    public final static int randomSigned( int range ) {
        int r = rand.nextInt() % 640;

        if ( r > 0 ) {
            return r + 384;
        } else {
            return r - 384;
        }
    }
    /**
     * Generates a pseudo-random index in the range 0..(count - 1).
     *
     * @param count The number of elements in the array (must be > 0).
     * @return A pseudo-random index.
     */

    public final static int randomIndex( int count ) {
        if ( count == 1 ) {
            return 0;
        }

        return Math.abs( rand.nextInt() % count );
    }

}
