/*
 * Holds game settings and progress in static fields and serializes them through the Persistable
 * hooks. writeState writes a marker int of 1 followed by the fields. writeEmpty writes only a 0
 * marker. readState uses that marker to either read the fields back in the same order or restore
 * starting values. loadProfile and saveProfile both open the first ProfileStore profile, create it
 * if missing, load or save it, then close it.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class GameSettings implements Persistable {
    public static boolean soundEnabled = true;
    public static int level = 0;
    public static int score = 0;
    public static int highScore = 0;
    public static int lives = 0;
    public static int level1Price = 150;
    public static int level2Price = 400;
    public static int level3Price = 650;
    public static int level4Price = 1000;

    static {
        new GameSettings();
    }

    @Override
    public void readState(DataInputStream input) throws IOException {
        // Any marker other than 1, such as the 0 from writeEmpty, takes the default branch below.
        final boolean filePresent = input.readInt() == 1;
        if (filePresent) {
            // The read order must match writeState exactly, with highScore last; reordering either
            // side shifts every following value.
            soundEnabled = input.readBoolean();
            level = input.readInt();
            score = input.readInt();
            lives = input.readInt();
            level1Price = input.readInt();
            level2Price = input.readInt();
            level3Price = input.readInt();
            level4Price = input.readInt();
            highScore = input.readInt();
            return;
        }

        // default values
        soundEnabled = true;
        // highScore is not assigned on this path, so it keeps whatever value it already holds.
        level = 0;
        score = 0;
        lives = 0;
        level1Price = 150;
        level2Price = 400;
        level3Price = 650;
        level4Price = 1000;
    }

    @Override
    public void writeState(DataOutputStream output) throws IOException {
        output.writeInt(1); // mark that saved data exist
        output.writeBoolean(soundEnabled);
        output.writeInt(level);
        output.writeInt(score);
        output.writeInt(lives);
        output.writeInt(level1Price);
        output.writeInt(level2Price);
        output.writeInt(level3Price);
        output.writeInt(level4Price);
        output.writeInt(highScore);
    }

    @Override
    public void writeEmpty(DataOutputStream output) throws IOException {
        output.writeInt(0); // state is empty
    }

    public static void loadProfile() {
        ProfileStore.openProfile();
        // The store is opened before the profile is touched and closed after, and a missing
        // profile is created before load or save runs on it.
        if (!ProfileStore.profiles[0].exists()) {
            ProfileStore.profiles[0].create();
        }
        ProfileStore.profiles[0].load();
        ProfileStore.closeProfile();
    }

    public static void saveProfile() {
        ProfileStore.openProfile();
        if (!ProfileStore.profiles[0].exists()) {
            ProfileStore.profiles[0].create();
        }
        ProfileStore.profiles[0].save();
        ProfileStore.closeProfile();
    }
}
