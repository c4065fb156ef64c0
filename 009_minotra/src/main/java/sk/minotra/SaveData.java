/*
 * Holds the saved game in static fields: sound and music switches, win and loss counts, the state
 * of each of the 52 cards, the last deal and the saved game's counters. read and write move every
 * field through a data stream in one fixed order behind a leading flag, and writeEmpty writes only
 * a false flag. The static save and load open the game store through SaveManager, run its save or
 * load and close it again.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class SaveData implements Persistable {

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
    // the last deal and the saved game, by card key suit * 13 + rank
    public static byte[] dealPiles = new byte[52];
    public static byte[] dealIndices = new byte[52];
    public static boolean[] dealFaceUp = new boolean[52];
    public static int savedTime;
    public static int savedMoves;
    public static int savedScore;
    public static int savedPasses;
    public static boolean gameStarted;
    public static boolean gameSaved;

    static {
        // Creates an instance as soon as the class is loaded; the constructor itself does nothing.
        new SaveData();
    }

    public SaveData() {
    }

    public final void read(DataInputStream dis) throws IOException {
        // A false flag marks the record from writeEmpty; returning here keeps every field at its
        // current value.
        boolean ok = dis.readBoolean();
        if (!ok) return;
        soundEnabled = dis.readBoolean();
        musicEnabled = dis.readBoolean();
        wins = dis.readInt();
        losses = dis.readInt();
        draws = dis.readInt();
        streak = dis.readInt();
        // Each card array takes 52 bytes, one per entry, booleans included.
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
        // A record shorter than this layout makes readFully, like the other reads, throw
        // EOFException, leaving the fields read before it already changed.
        dis.readFully(dealPiles);
        dis.readFully(dealIndices);
        for (int i = 0; i < dealFaceUp.length; i++) {
            dealFaceUp[i] = dis.readBoolean();
        }
        savedTime = dis.readInt();
        savedMoves = dis.readInt();
        savedScore = dis.readInt();
        savedPasses = dis.readInt();
        gameStarted = dis.readBoolean();
        gameSaved = dis.readBoolean();
    }

    public final void write(DataOutputStream dos) throws IOException {
        // Field order must match read exactly; a full record is 505 bytes: 3 flag bytes, 16 for
        // four ints, 312 for six card arrays, 156 for the deal arrays, 16 for four more ints and 2
        // for the last flags.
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
        dos.write(dealPiles);
        dos.write(dealIndices);
        for (int i = 0; i < dealFaceUp.length; i++) {
            dos.writeBoolean(dealFaceUp[i]);
        }
        dos.writeInt(savedTime);
        dos.writeInt(savedMoves);
        dos.writeInt(savedScore);
        dos.writeInt(savedPasses);
        dos.writeBoolean(gameStarted);
        dos.writeBoolean(gameSaved);
    }

    public final void writeEmpty(DataOutputStream dos) throws IOException {
        // One byte: read sees false and stops before touching any field.
        dos.writeBoolean(false);
    }

    public static void save() {
        SaveManager.openStore(SaveManager.GAME_STORE);
        // Opens the store itself when it still reports closed after SaveManager.openStore.
        if (!SaveManager.stores[SaveManager.GAME_STORE].isOpen()) {
            SaveManager.stores[SaveManager.GAME_STORE].open();
        }
        SaveManager.stores[SaveManager.GAME_STORE].save();
        SaveManager.closeStore(SaveManager.GAME_STORE);
    }

    public static void load() {
        // Same open, use and close sequence as save, ending in the store's load.
        SaveManager.openStore(SaveManager.GAME_STORE);
        if (!SaveManager.stores[SaveManager.GAME_STORE].isOpen()) {
            SaveManager.stores[SaveManager.GAME_STORE].open();
        }
        SaveManager.stores[SaveManager.GAME_STORE].load();
        SaveManager.closeStore(SaveManager.GAME_STORE);
    }
}
