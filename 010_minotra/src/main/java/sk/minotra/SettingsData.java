/*
 * Holds music, notification and language settings and serializes them as two booleans then an int,
 * in a fixed order; writeDefaults emits the same layout using the fields' initial values.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.RecordSerializer;

public final class SettingsData implements RecordSerializer {
	public boolean musicOn = true;
	public boolean notificationsOn = true;

	public int languageIndex = 0;

	/**
	 * The read order must match write exactly, or each field receives another field's bytes.
	 */
	public final void read(DataInputStream inputStream) throws IOException {
		this.musicOn = inputStream.readBoolean();
		this.notificationsOn = inputStream.readBoolean();
		this.languageIndex = inputStream.readInt();
	}

	public final void write(DataOutputStream outputStream) throws IOException {
		outputStream.writeBoolean(this.musicOn);
		outputStream.writeBoolean(this.notificationsOn);
		outputStream.writeInt(this.languageIndex);
	}

	public final void writeDefaults(DataOutputStream outputStream) throws IOException {
		outputStream.writeBoolean(true);
		outputStream.writeBoolean(true);
		outputStream.writeInt(0);
	}
}
