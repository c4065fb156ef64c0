package sk.minotra.text;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Texte einer Sprache aus einer m.csr-Datei: Anzahl, dann Paare (Id, Text).
 * Die Schrift hat nur Grossbuchstaben, daher werden die Texte gross geschrieben.
 */
public final class TextTable {
	private Hashtable texts = new Hashtable();

	public TextTable(MIDlet midlet, String path) {
		try {
			DataInputStream input = new DataInputStream(midlet.getClass().getResourceAsStream(path));
			for (int count = input.readInt(); count > 0; count--) {
				String id = input.readUTF();
				texts.put(id, input.readUTF().toUpperCase());
			}
			input.close();
		} catch (Exception ex) {
		}
	}

	public final String getText(int id) {
		String text = (String) texts.get(String.valueOf(id));
		return text == null ? "" : text;
	}
}
