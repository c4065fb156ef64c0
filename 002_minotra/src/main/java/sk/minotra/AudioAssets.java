/*
 * Holds static audio settings: a mutable track number, two MIDI resource paths, and three-slot
 * flag and level arrays set at class load, while the sound file names are dropped.
 */
package sk.minotra;

public final class AudioAssets {
	/* current track */
	public static int currentTrack = 1;

	/* music files */
	public static final String[] musicFiles = { "/menu.mid", "/game.mid" };

	/* sound flags */
	public static final byte[] soundFlags;

	/* sound levels */
	public static final byte[] soundLevels;

	static {
		/* sound files, not kept */
		String[] soundFiles = { "rotate.wav", "drop.wav", "time.wav", "tetris_remove.wav", "tri_remove.wav", "cascade_remove0.wav", "cascade_remove1.wav", "cascade_remove2.wav",
				"cascade_remove3.wav", "cascade_remove4.wav", "explosion.wav", };
		// The final fields fix both arrays at three slots, but any caller can still change their
		// elements.
		soundFlags = new byte[] { 0, 0, 0 };
		soundLevels = new byte[] { 4, 4, 4 };
	}
}
