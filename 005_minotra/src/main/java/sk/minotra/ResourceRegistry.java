package sk.minotra;

import sk.minotra.score.ScoreStore;
import sk.minotra.storage.ConfigLoader;

public final class ResourceRegistry {

    public static ConfigLoader[] resources =
            new ConfigLoader[7];
    public static Board configStoreA = new Board();
    public static GameBoard configStoreB = new GameBoard();
    public static GemBoard configStoreC = new GemBoard();
    public static ScoreStore scoreStore = new ScoreStore();

    public static void loadResource(int id) {
        if (resources[id] != null) {
            return;
        }
        switch (id) {
            case 0:
                resources[id] = new ConfigLoader("local.scores", scoreStore);
                break;
            case 1:
                resources[id] = new ConfigLoader("game1a.conf", configStoreA);
                break;
            case 2:
                resources[id] = new ConfigLoader("game1b.conf", configStoreA);
                break;
            case 3:
                resources[id] = new ConfigLoader("game2a.conf", configStoreB);
                break;
            case 4:
                resources[id] = new ConfigLoader("game2b.conf", configStoreB);
                break;
            case 5:
                resources[id] = new ConfigLoader("game3a.conf", configStoreC);
                break;
            case 6:
                resources[id] = new ConfigLoader("game3b.conf", configStoreC);
                break;
        }
    }

    public static void unloadResource(int id) {
        resources[id] = null;
    }
}
