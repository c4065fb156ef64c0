/*
 * Holds the music file table with its per-track type and flag bytes, which GameView hands to
 * SoundPlayer.loadSounds, plus a mutable gameMusic track index.
 */
package sk.minotra;

public final class GameConstants {
    public static int gameMusic = 1;
    public static final String[] musicFiles = {"/menu.mid", "/game.mid"};
    public static final byte[] musicTypes = {0, 0, 0, 0, 0};
    public static final byte[] musicFlags = {4, 4, 4, 4, 4};

    static {
        String[] soundFiles = {"rotate.wav", "drop.wav", "time.wav", "tetris_remove.wav", "tri_remove.wav", "cascade_remove0.wav", "cascade_remove1.wav", "cascade_remove2.wav", "cascade_remove3.wav", "cascade_remove4.wav", "explosion.wav"};
    }
}
