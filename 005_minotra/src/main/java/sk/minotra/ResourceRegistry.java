/*
 * Keeps one shared instance of each of the three boards and of the score store, and creates a
 * ConfigLoader per store id only when it is first opened, pairing a file name with the object it
 * serves.
 */
package sk.minotra;

import sk.minotra.score.ScoreStore;
import sk.minotra.storage.ConfigLoader;

public final class ResourceRegistry {

    /**
     * Indexed by store id 0 to 6; an entry is null until openStore fills it and again after
     * closeStore.
     */
    public static ConfigLoader[] stores =
            new ConfigLoader[7];
    public static Board blocksBoard = new Board();
    public static GameBoard barsBoard = new GameBoard();
    public static GemBoard gemsBoard = new GemBoard();
    public static ScoreStore scoreStore = new ScoreStore();

    public static void openStore(int id) {
        // A store that is already open is kept, so a second call does not create another loader.
        if (stores[id] != null) {
            return;
        }
        // Ids 1 and 2, 3 and 4, and 5 and 6 each pair two file names with the same board object;
        // id 0 is the score file.
        switch (id) {
            case 0:
                stores[id] = new ConfigLoader("local.scores", scoreStore);
                break;
            case 1:
                stores[id] = new ConfigLoader("game1a.conf", blocksBoard);
                break;
            case 2:
                stores[id] = new ConfigLoader("game1b.conf", blocksBoard);
                break;
            case 3:
                stores[id] = new ConfigLoader("game2a.conf", barsBoard);
                break;
            case 4:
                stores[id] = new ConfigLoader("game2b.conf", barsBoard);
                break;
            case 5:
                stores[id] = new ConfigLoader("game3a.conf", gemsBoard);
                break;
            case 6:
                stores[id] = new ConfigLoader("game3b.conf", gemsBoard);
                break;
        }
    }

    public static void closeStore(int id) {
        stores[id] = null;
    }
}
