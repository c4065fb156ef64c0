package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.RecordSerializer;

public final class SettingsData implements RecordSerializer {
	public boolean musicEnabled = true;
	public boolean sfxEnabled = true;

	public int volume = 0;

	public final void read(DataInputStream inputStream) throws IOException {
		this.musicEnabled = inputStream.readBoolean();
		this.sfxEnabled = inputStream.readBoolean();
		this.volume = inputStream.readInt();
	}

	public final void write(DataOutputStream outputStream) throws IOException {
		outputStream.writeBoolean(this.musicEnabled);
		outputStream.writeBoolean(this.sfxEnabled);
		outputStream.writeInt(this.volume);
	}

	public final void writeDefaults(DataOutputStream outputStream) throws IOException {
		outputStream.writeBoolean(true);
		outputStream.writeBoolean(true);
		outputStream.writeInt(0);
	}
}
