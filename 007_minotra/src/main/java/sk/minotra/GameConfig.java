package sk.minotra;

/**
 * Konfiguration der Spielparameter
 */
public final class GameConfig {
	/**
	 * Mutable statics, unlike the final audio tables below, so other classes may reassign them.
	 */
	public static int firstStage = 1;
	public static int secondStage = 2;

	// Audio-Dateien
	public static final String[] musicFiles = {
			"/menu.mid",
			"/game.mid",
			"/result.mid"
	};

	// MIME-Typ der Audio-Tracks (Index in SoundManager.MIME_TYPES)
	public static final byte[] trackTypes = { 0, 0, 0 };

	// Flags der Audio-Tracks (Bit 1: Track wird nicht gespielt)
	public static final byte[] trackFlags = { 4, 4, 4 };

}
