package sk.minotra;

public final class GameConfig
{
	public static int modeMenu       = 1;
	public static int modeGame       = 2;
	public static int modeOver       = 3;
	public static final String[] midiPaths  = { "/menu.mid", "/game.mid", "/over.mid", "/win.mid" };
	public static final byte[] zeroBytes    = { 0, 0, 0, 0 };
	public static final byte[] fourBytes    = { 4, 4, 4, 4 };
}
