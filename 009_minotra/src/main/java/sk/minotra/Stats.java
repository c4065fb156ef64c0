/*
 * Keeps two tables of eleven integer counters, saves and restores them through the stats record
 * store, and returns the table that matches the current setting. A saved record is a boolean flag
 * followed, when true, by the 11 draw-one values and then the 11 draw-three values: 1 + 22 × 4 =
 * 89 bytes. read relies on that same order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class Stats implements Persistable {

    public static final int[] drawOneStats = new int[11];
    public static final int[] drawThreeStats = new int[11];

    static {
        // Builds and discards one instance when the class is first initialized.
        new Stats();
    }

    public Stats() {
    }

    public final void read(DataInputStream dis) throws IOException {
        boolean ok = dis.readBoolean();
        // A false flag marks an empty record, as written by writeEmpty, and leaves both arrays as
        // they are.
        if (!ok) return;
        for (int i = 0; i < drawOneStats.length; i++) {
            drawOneStats[i] = dis.readInt();
        }
        for (int i = 0; i < drawThreeStats.length; i++) {
            drawThreeStats[i] = dis.readInt();
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(true);
        for (int i = 0; i < drawOneStats.length; i++) {
            dos.writeInt(drawOneStats[i]);
        }
        for (int i = 0; i < drawThreeStats.length; i++) {
            dos.writeInt(drawThreeStats[i]);
        }
    }

    public final void writeEmpty(DataOutputStream dos) throws IOException {
        dos.writeBoolean(false);
    }

    public static void save() {
        // Each call opens the store, opens it directly if openStore left it closed, saves, then
        // closes it again.
        SaveManager.openStore(SaveManager.STATS_STORE);
        if (!SaveManager.stores[SaveManager.STATS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.STATS_STORE].open();
        }
        SaveManager.stores[SaveManager.STATS_STORE].save();
        SaveManager.closeStore(SaveManager.STATS_STORE);
    }

    public static void load() {
        SaveManager.openStore(SaveManager.STATS_STORE);
        if (!SaveManager.stores[SaveManager.STATS_STORE].isOpen()) {
            SaveManager.stores[SaveManager.STATS_STORE].open();
        }
        SaveManager.stores[SaveManager.STATS_STORE].load();
        SaveManager.closeStore(SaveManager.STATS_STORE);
    }

    public static int[] currentStats() {
        // When Settings.flags[5] is true, the draw-three counters are returned. The result is the
        // static array itself, so changes made through it are what save writes.
        return Settings.flags[5] ? drawThreeStats : drawOneStats;
    }
}
