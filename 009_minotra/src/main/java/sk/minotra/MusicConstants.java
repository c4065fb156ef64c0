/*
 * Parallel arrays for menu music: index i pairs a resource path with a type byte and a mode byte.
 */
package sk.minotra;

public final class MusicConstants {

    public static final String[] menuMusicPaths = {"/menu.mid"};

    public static final byte[] menuMusicTypes = {0};

    public static final byte[] menuMusicModes = {4};

}
