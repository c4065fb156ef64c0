/*
 * Holds the sound and vibration flags in static fields and reads or writes them as three booleans
 * in a fixed order. saveDefaults writes that same layout with every flag true, without touching
 * the fields.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.StateSaveable;

public final class Options implements StateSaveable {
	public static boolean musicEnabled;
	private static boolean sfxEnabled;
	private static boolean vibrationEnabled;

	/**
	 * Each new instance resets the shared static flags to true, so every other instance sees the
	 * change.
	 */
	public Options() {
		musicEnabled = true;
		sfxEnabled = true;
		vibrationEnabled = true;
	}

	public final void load(DataInputStream dis) throws IOException {
		musicEnabled = dis.readBoolean();
		sfxEnabled = dis.readBoolean();
		vibrationEnabled = dis.readBoolean();
	}

	public final void save(DataOutputStream dos) throws IOException {
		dos.writeBoolean(musicEnabled);
		dos.writeBoolean(sfxEnabled);
		dos.writeBoolean(vibrationEnabled);
	}

	public final void saveDefaults(DataOutputStream dos) throws IOException {
		dos.writeBoolean(true);
		dos.writeBoolean(true);
		dos.writeBoolean(true);
	}
}
