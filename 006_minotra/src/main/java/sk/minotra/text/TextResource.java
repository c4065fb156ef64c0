/*
 * Loads the whole text table at construction, keyed by the decimal id; a read error stops loading
 * and keeps the pairs read so far.
 */
package sk.minotra.text;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

// A text table: an int count, then count pairs of UTF strings (id, text).
public final class TextResource {
    private Hashtable strings = new Hashtable();

    public TextResource(MIDlet midlet, String path) {
        DataInputStream input = null;
        try {
            input = new DataInputStream(midlet.getClass().getResourceAsStream(path));
            for (int count = input.readInt(); count > 0; count--) {
                String id = input.readUTF();
                strings.put(id, input.readUTF());
            }
        } catch (Exception e) {
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public String getString(int id) {
        // Returns null for an id the table lacks; id 7 looks up the key "7".
        return (String) strings.get(String.valueOf(id));
    }
}
