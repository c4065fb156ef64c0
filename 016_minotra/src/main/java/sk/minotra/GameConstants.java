/*
 * Parallel one-entry music file, type and flag arrays for GameView's sound player.
 */
package sk.minotra;

public final class GameConstants {

	public static final String[] musicFiles = new String[]{"/menu.mid"};
	public static final byte[] musicFlags = new byte[]{4};
	public static final byte[] musicTypes = new byte[]{0};
	
}
