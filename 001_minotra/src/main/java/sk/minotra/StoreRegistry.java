/*
 * Keeps one saver per record store id, together with the data objects those savers persist.
 * openStore creates a saver the first time an id is used and closeStore drops it. Ids 3 to 5 all
 * save the same puzzle model under different file names.
 */
package sk.minotra;

import sk.minotra.core.FlagStore;
import sk.minotra.state.SaveData;
import sk.minotra.store.RecordStoreSaver;

public final class StoreRegistry {
    public static RecordStoreSaver[] stores = new RecordStoreSaver[6];
    public static PuzzleModel gameStore = new PuzzleModel();
    
    private static Options settingsStore = new Options();
    public static SaveData scoreStore = new SaveData();
    public static FlagStore galleryStore = new FlagStore(6);

    /**
     * Levels 0 to 2 become store ids 4 to 6; any other level gives 0.
     */
    public static int mapSlot(int level) {
        switch (level) {
        case 0:
            return 4;

        case 1:
            return 5;

        case 2:
            return 6;

        default:
            return 0;

        }
    }

    public static void openStore(int id) {
        // An existing saver is kept, so opening the same id again does not replace it; the id must
        // be 0 to 5.
        if (stores[id] != null) {
            return;
        }

        switch (id) {
        case 0:
            stores[id] = new RecordStoreSaver("settings.conf", settingsStore);
            break;

        case 1:
            stores[id] = new RecordStoreSaver("local.scores", scoreStore);
            break;

        case 2:
            stores[id] = new RecordStoreSaver("gallery.conf", galleryStore);
            break;

        case 3:
            stores[id] = new RecordStoreSaver("game1.conf", gameStore);
            break;

        case 4:
            stores[id] = new RecordStoreSaver("game2.conf", gameStore);
            break;

        case 5:
            stores[id] = new RecordStoreSaver("game3.conf", gameStore);
            break;

        }
    }

    public static void closeStore(int id) {
        // This only drops the reference and requests a collection; nothing here writes the data
        // out.
        stores[id] = null;
        System.gc();
    }

}
