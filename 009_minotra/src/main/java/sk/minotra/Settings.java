/*
 * Holds option switches and option values in static fields and moves them through a data stream
 * behind a leading flag; writeEmpty writes just a false flag so read leaves the fields alone. save
 * and load open the settings store through SaveManager, run its save or load and close it.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class Settings implements Persistable {

    /**
     * Has as many entries as values.
     */
    public static final byte[] optionCounts = {3, 5, 5};
    // index 0 is never stored
    public static boolean[] flags = new boolean[6];
    public static byte[] values = new byte[3];

    static {
        new Settings();
    }

    public Settings() {
    }

    public final void read(DataInputStream dis) throws IOException {
        boolean ok = dis.readBoolean();
        if (!ok) return;
        // Reading starts at 1 to match write; a full record is 9 bytes: the flag, five switches
        // and three values.
        for (int i = 1; i < flags.length; i++) {
            flags[i] = dis.readBoolean();
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readByte();
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(true);
        for (int i = 1; i < flags.length; i++) {
            dos.writeBoolean(flags[i]);
        }
        for (int i = 0; i < values.length; i++) {
            dos.writeByte(values[i]);
        }
    }

    public final void writeEmpty(DataOutputStream dos) throws IOException {
        dos.writeBoolean(false);
    }

    public static void save() {
        SaveManager.openStore(SaveManager.SETTINGS_STORE);
        // Opens the store itself when it still reports closed after openStore.
        if (!SaveManager.stores[SaveManager.SETTINGS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.SETTINGS_STORE].open();
        }
        SaveManager.stores[SaveManager.SETTINGS_STORE].save();
        SaveManager.closeStore(SaveManager.SETTINGS_STORE);
    }

    public static void load() {
        SaveManager.openStore(SaveManager.SETTINGS_STORE);
        if (!SaveManager.stores[SaveManager.SETTINGS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.SETTINGS_STORE].open();
        }
        SaveManager.stores[SaveManager.SETTINGS_STORE].load();
        SaveManager.closeStore(SaveManager.SETTINGS_STORE);
    }
}
