package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class GameState implements Persistable {

    public static boolean soundEnabled;
    public static boolean musicEnabled;

    public static int wins;
    public static int losses;
    public static int draws;
    public static int streak;
    public static byte[] cardSuits = new byte[52];
    public static byte[] cardValues = new byte[52];
    public static boolean[] cardVisible = new boolean[52];
    public static byte[] cardLocations = new byte[52];
    public static byte[] cardStacks = new byte[52];
    public static boolean[] cardLocked = new boolean[52];

    static {
        new GameState();
    }

    public GameState() {
    }

    public final void read(DataInputStream dis) throws IOException {
        boolean ok = dis.readBoolean();
        if (!ok) return;
        soundEnabled = dis.readBoolean();
        musicEnabled = dis.readBoolean();
        wins = dis.readInt();
        losses = dis.readInt();
        draws = dis.readInt();
        streak = dis.readInt();
        for (int i = 0; i < cardSuits.length; i++) {
            cardSuits[i] = dis.readByte();
        }
        for (int i = 0; i < cardValues.length; i++) {
            cardValues[i] = dis.readByte();
        }
        for (int i = 0; i < cardVisible.length; i++) {
            cardVisible[i] = dis.readBoolean();
        }
        for (int i = 0; i < cardLocations.length; i++) {
            cardLocations[i] = dis.readByte();
        }
        for (int i = 0; i < cardStacks.length; i++) {
            cardStacks[i] = dis.readByte();
        }
        for (int i = 0; i < cardLocked.length; i++) {
            cardLocked[i] = dis.readBoolean();
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(true);
        dos.writeBoolean(soundEnabled);
        dos.writeBoolean(musicEnabled);
        dos.writeInt(wins);
        dos.writeInt(losses);
        dos.writeInt(draws);
        dos.writeInt(streak);
        for (int i = 0; i < cardSuits.length; i++) {
            dos.writeByte(cardSuits[i]);
        }
        for (int i = 0; i < cardValues.length; i++) {
            dos.writeByte(cardValues[i]);
        }
        for (int i = 0; i < cardVisible.length; i++) {
            dos.writeBoolean(cardVisible[i]);
        }
        for (int i = 0; i < cardLocations.length; i++) {
            dos.writeByte(cardLocations[i]);
        }
        for (int i = 0; i < cardStacks.length; i++) {
            dos.writeByte(cardStacks[i]);
        }
        for (int i = 0; i < cardLocked.length; i++) {
            dos.writeBoolean(cardLocked[i]);
        }
    }

    public final void writeEmpty(DataOutputStream dos) throws IOException {
        dos.writeBoolean(false);
    }

    public static void saveGameState() {
        SaveManager.openStore(SaveManager.GAME_STORE);
        if (!SaveManager.stores[SaveManager.GAME_STORE].isOpen()) {
            SaveManager.stores[SaveManager.GAME_STORE].open();
        }
        SaveManager.stores[SaveManager.GAME_STORE].save();
        SaveManager.closeStore(SaveManager.GAME_STORE);
    }

    public static void loadGameState() {
        SaveManager.openStore(SaveManager.GAME_STORE);
        if (!SaveManager.stores[SaveManager.GAME_STORE].isOpen()) {
            SaveManager.stores[SaveManager.GAME_STORE].open();
        }
        SaveManager.stores[SaveManager.GAME_STORE].load();
        SaveManager.closeStore(SaveManager.GAME_STORE);
    }
}
