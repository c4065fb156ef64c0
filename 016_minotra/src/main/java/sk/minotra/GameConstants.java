package sk.minotra;

public final class GameConstants {

	public static final String[] musicFiles = new String[1];
	public static final byte[] menuTrackIds = new byte[]{4};
	public static final byte[] startTrackIds = new byte[]{0};
	
	static {		
		String f = "/menu.mid";
		int i = 0;
		musicFiles[i++] = f;
	}
	
}
