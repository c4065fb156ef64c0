package sk.minotra.level;

/**
 * Mapovanie smeru na opacny smer.
 */
public final class TransformMap {

    public static final int[] opposite =
            {
                2, 3, 0, 1, 4
            };
}
