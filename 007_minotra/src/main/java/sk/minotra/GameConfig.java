package sk.minotra;

/**
 * Konfiguration der Spielparameter
 */
public final class GameConfig {
	public static int firstStage = 1;
	public static int secondStage = 2;

	// Audio-Dateien
	public static final String[] musicFiles = {
			"/menu.mid",
			"/game.mid",
			"/result.mid"
	};

	// Loop-Markierungen für Audio-Tracks
	public static final byte[] trackLoops = { 0, 0, 0 };

	// Volume-Level für Audio
	public static final byte[] trackVolumes = { 4, 4, 4 };

}
