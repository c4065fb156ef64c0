package sk.minotra;

public final class CONST
{
	// 0 = audio/midi; bit 1 of a preload flag keeps the sound silent
	public static final String[] SAMPLE_FILES = new String[]{"/menu.mid", "/game.mid"};
	public static final byte[] SAMPLE_TYPES = new byte[]{0, 0};
	public static final byte[] SAMPLE_PRELOAD = new byte[]{0, 0};
}
