/*
 * Holds static sound settings as a mutable track number and three equal-length, two-entry
 * per-track arrays.
 */
package sk.minotra;

public final class SoundConfig {

    /**
     * Mutable and shared by all users of the class; the arrays have two entries, so zero-based
     * indexes are 0 and 1.
     */
    public static int currentTrack = 1;

    public static final String[] trackFiles = {
        "/menu.mid",
        "/game.mid"
    };
    public static final byte[] trackTypes = {
        0,
        0
    };
    public static final byte[] trackLevels = {
        4,
        4
    };

}
