/*
 * Holds at most one open profile file in a static one-slot array, built with shared default
 * settings; closeProfile empties the slot so openProfile can create it again.
 */
package sk.minotra;

import sk.minotra.storage.PersistentFile;

public final class ProfileStore {

    public static PersistentFile[] profiles;

    private static GameSettings defaultSettings;

    static {
        profiles = new PersistentFile[1];
        defaultSettings = new GameSettings();
    }

    public static void openProfile() {
        // Repeat calls keep the already open file.
        if (profiles[0] != null)
            return;
        profiles[0] = new PersistentFile("profile.conf", defaultSettings);
    }

    public static void closeProfile() {
        profiles[0] = null;
        System.gc();
    }
}
