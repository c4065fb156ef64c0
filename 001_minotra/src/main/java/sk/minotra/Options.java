/*
 * Keeps the sound, vibration and music switches in static fields shared by all instances, and
 * stores them as three booleans.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.store.Saveable;

public final class  Options
        implements Saveable {
    public static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static boolean musicEnabled;

    /**
     * Any new instance resets all three shared switches to on, overwriting values read earlier.
     */
    public Options() {
        soundEnabled = true;
        vibrationEnabled = true;
        musicEnabled = true;
    }

    /**
     * The field order must match writeTo and writeDefault, or restored flags land in the wrong
     * switches.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        soundEnabled = in.readBoolean();
        vibrationEnabled = in.readBoolean();
        musicEnabled = in.readBoolean();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeBoolean(soundEnabled);
        out.writeBoolean(vibrationEnabled);
        out.writeBoolean(musicEnabled);
    }

    public final void writeDefault(DataOutputStream out) throws IOException {
        out.writeBoolean(true); // sound
        out.writeBoolean(true); // vibration
        out.writeBoolean(true); // music
    }

}
