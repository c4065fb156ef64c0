/*
 * Opens record storage lazily per store id, binding each to one long-lived state object, and
 * closes it by dropping the reference.
 */
package sk.minotra;

import sk.minotra.game.RecordStorage;

public final class SaveManager {

    // store handles
    public static final int SETTINGS_STORE = 0;
    public static final int GAME_STORE = 1;
    public static final int STATS_STORE = 2;
    /**
     * Indexed by the three handle constants; a null entry means that store is closed.
     */
    public static RecordStorage[] stores = new RecordStorage[3];
    // state objects
    private static Settings settingsState = new Settings();
    private static SaveData gameState = new SaveData();
    private static Stats statsState = new Stats();

    public static void openStore(int id) {
        // An open store is kept as is, so repeated opens are cheap. An id outside 0 to 2 throws
        // here.
        if (stores[id] != null) {
            return;
        }
        switch (id) {
            case SETTINGS_STORE:
                stores[id] = new RecordStorage("profSolRoyalSettings.conf", settingsState);
                break;
            case GAME_STORE:
                stores[id] = new RecordStorage("profSolRoyalGame.conf", gameState);
                break;
            case STATS_STORE:
                stores[id] = new RecordStorage("profSolRoyalStats.conf", statsState);
                break;
        }
    }

    public static void closeStore(int id) {
        // Only the storage is released; the state objects stay, so a reopen binds the same object
        // again.
        stores[id] = null;
        System.gc();
    }
}
