package sk.minotra.data;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Text table of one language: an int count, then that many UTF strings, indexed from 0.
 */
public final class CsrFile {
	private String[] strings = new String[0];

	public CsrFile(MIDlet midlet, String path) {
		try {
			InputStream input = midlet.getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(input);
			strings = new String[data.readInt()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = data.readUTF();
			}
			input.close();
		} catch (Exception e) {
		}
	}

	public final String get(int id) {
		return id < strings.length && strings[id] != null ? strings[id] : "";
	}

	public final String getText(int id) {
		return get(id);
	}
}
