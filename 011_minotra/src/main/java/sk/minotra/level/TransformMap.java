package sk.minotra.level;

/**
 * Mapovanie smeru na opacny smer.
 */
public final class TransformMap {

    public static final int[] ROTATIONS =
            {
                2, 3, 0, 1, 4
            };
}
