/*
 * Holds 30 progress flags in shared static state, shows a message box the first time each one is
 * set, and stores them as 30 booleans in index order, so load must read what save wrote.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressFlags {
    public static boolean[] flags = new boolean[30];
    public static boolean notificationsEnabled = true;

    public static void reset() {
        for (int i = 0; i < 30; i++) {
            flags[i] = false;
        }
    }

    public static boolean setFlag(int index) {
        boolean wasSet = flags[index];
        flags[index] = true;
        if (!wasSet && notificationsEnabled) {
            // Flag n shows text entry n + 59 (flag 3 shows entry 62); repeat sets and muted
            // notifications show nothing.
            MessageBox.show(Resources.textTable.getText(index + 59), 2);
        }
        return wasSet;
    }

    public static void load(DataInputStream in) throws IOException {
        for (int i = 0; i < 30; i++) {
            flags[i] = in.readBoolean();
        }
    }

    public static void save(DataOutputStream out) throws IOException {
        for (int i = 0; i < 30; i++) {
            out.writeBoolean(flags[i]);
        }
    }
}
