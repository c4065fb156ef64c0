/*
 * Lazily creates and discards two profile files in a shared static array, slot 0 bound to the
 * settings object and slot 1 to the game data object.
 */
package sk.minotra;

import sk.minotra.storage.ProfileFile;

public final class ProfileStore {

	public static ProfileFile[] stores = new ProfileFile[2];

	private static LudoSettings ludoSettings = new LudoSettings();
	private static GameData ludoGame = new GameData();

	public static void open(int i) {
		// An already open slot keeps its existing file instead of being replaced.
		if (stores[i] != null)
			return;
		switch (i) {
		case 0:
			stores[i] = new ProfileFile("profileLudoSettings.conf",
				ludoSettings);
			break;
		case 1:
			stores[i] = new ProfileFile("profileLudoGame.conf", ludoGame);
			break;
		}
	}

	public static void close(int i) {
		// Only clears the slot, so a later open builds a new file around the same static object.
		stores[i] = null;
		System.gc();
	}

}
