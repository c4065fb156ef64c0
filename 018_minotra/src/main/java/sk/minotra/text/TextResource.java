package sk.minotra.text;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/** The texts of one language: readInt count, then count pairs of readUTF id and readUTF text. */
public final class TextResource {

	private Hashtable texts = new Hashtable();

	public TextResource(MIDlet midlet, String path) {
		try {
			DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(path));
			for (int n = in.readInt(); n > 0; n--) {
				String key = in.readUTF();
				texts.put(key, in.readUTF());
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public final String get(int id) {
		return (String) texts.get(String.valueOf(id));
	}
}
