package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class SettingsState implements Persistable {

    public static final byte[] defaultLevels = {3, 5, 5};
    // index 0 is never stored
    public static boolean[] unlocked = new boolean[6];
    public static byte[] levelScores = new byte[3];

    static {
        new SettingsState();
    }

    public SettingsState() {
    }

    public final void read(DataInputStream dis) throws IOException {
        boolean ok = dis.readBoolean();
        if (!ok) return;
        for (int i = 1; i < unlocked.length; i++) {
            unlocked[i] = dis.readBoolean();
        }
        for (int i = 0; i < levelScores.length; i++) {
            levelScores[i] = dis.readByte();
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(true);
        for (int i = 1; i < unlocked.length; i++) {
            dos.writeBoolean(unlocked[i]);
        }
        for (int i = 0; i < levelScores.length; i++) {
            dos.writeByte(levelScores[i]);
        }
    }

    public final void writeEmpty(DataOutputStream dos) throws IOException {
        dos.writeBoolean(false);
    }

    public static void saveSettings() {
        SaveManager.openStore(SaveManager.SETTINGS_STORE);
        if (!SaveManager.stores[SaveManager.SETTINGS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.SETTINGS_STORE].open();
        }
        SaveManager.stores[SaveManager.SETTINGS_STORE].save();
        SaveManager.closeStore(SaveManager.SETTINGS_STORE);
    }

    public static void loadSettings() {
        SaveManager.openStore(SaveManager.SETTINGS_STORE);
        if (!SaveManager.stores[SaveManager.SETTINGS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.SETTINGS_STORE].open();
        }
        SaveManager.stores[SaveManager.SETTINGS_STORE].load();
        SaveManager.closeStore(SaveManager.SETTINGS_STORE);
    }
}
