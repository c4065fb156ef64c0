package sk.minotra;

public final class Config
{
	public static int modeMenu       = 1;
	public static int modeGame       = 2;
	public static int modeOver       = 3;
	public static final String[] midiPaths  = { "/menu.mid", "/game.mid", "/over.mid", "/win.mid" };
	public static final byte[] zeroBytes    = { 0, 0, 0, 0 };
	public static final byte[] fourBytes    = { 4, 4, 4, 4 };
	// the player: 0 plays the tracks above, channels = tracks taken, volume in percent
	public static int soundMode      = 0;
	/**
	 * Follows midiPaths, so it is 4 now.
	 */
	public static int soundChannels  = midiPaths.length;
	public static int soundVolume    = 100;
	// tracks: game music, then the tunes of a game that ends and of a level that is done
	public static int startIndex     = 1;
	/**
	 * Indexes into midiPaths: 1 is /game.mid, 2 /over.mid, 3 /win.mid. Reordering the paths
	 * changes these.
	 */
	public static int gameMusic      = 1;
	public static int soundGameOver  = 2;
	public static int soundLevelDone = 3;
}
