/*
 * Track numbers for SoundPlayer.play. They index its file table, where 0 is the menu track.
 */
package sk.minotra;

public final class SoundIds {
    public static final int game = 1;
    public static final int gameOver = 2;
}
