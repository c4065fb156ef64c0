/*
 * Keeps three static storage slots, each created on demand by loadArchive with a fixed file name
 * and one of the shared data objects; unloadArchive only clears a slot so the next load builds it
 * again.
 */
package sk.minotra;

import sk.minotra.storage.RecordStorage;

public final class ArchiveRegistry {
	public static RecordStorage[] archives = new RecordStorage[3];
	public static GameBoard gameData = new GameBoard();
	public static SettingsData settings = new SettingsData();
	public static HintFlags hints = new HintFlags();

	public static void loadArchive(int id) {
		// Any id other than 0, 1 or 2 throws here, since the array has three slots.
		if (archives[id] != null) {
			return;
		}
		switch (id) {
		case 0:
			archives[id] = new RecordStorage("game.conf", gameData);
			break;
		case 1:
			archives[id] = new RecordStorage("settings.conf", settings);
			break;
		case 2:
			archives[id] = new RecordStorage("achievements.conf", hints);
		}
	}

	public static void unloadArchive(int id) {
		archives[id] = null;
	}
}
