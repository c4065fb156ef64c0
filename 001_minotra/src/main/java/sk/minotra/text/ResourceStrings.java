package sk.minotra.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Uses a resource file to read strings from.
 * Keeps a cache of already read strings.
 */
public final class  ResourceStrings {
    private String resourcePath;
    private Hashtable cache = null;
    private MIDlet midlet;

    /**
     * Creates and initializes the object.
     *
     * @param fileName The resource file path, which the strings are to
     * be read from.
     */
    public ResourceStrings(MIDlet midlet, String fileName) {
        resourcePath = fileName;
        this.midlet = midlet;
        cache = new Hashtable();
    }

    /**
     * Gets the string value for the specified id.
     *
     * @param id The string id.
     * @return The string value.
     */
    public final String getString(int id) {
        // Keys in the file are decimal ids stored as strings.
        String key = String.valueOf(id);

        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        } else {
            String value = readString(key);
            // Missing ids are not cached, so every lookup of one rereads the file.
            if (value != null) {
                cache.put(key, value);
            }
            return value;
        }
    }

    /**
     * Reads a string value from the resource file.
     *
     * @param key The string key.
     * @return The string value.
     */
    private String readString(String key) {
        InputStream is = null;
        DataInputStream dis = null;
        // Each miss reopens and scans the file from the start. Format: an int count, then that
        // many UTF key/value pairs.
        try {
            // open file
            is = midlet.getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(is);

            // read number of strings
            int len = dis.readInt();

            // read strings
            String keyStr, valStr;
            // Stops after count pairs. A zero or negative count yields null.
            while (len > 0) {
                keyStr = dis.readUTF();
                valStr = dis.readUTF();

                if (keyStr.equals(key)) {
                    // First matching key wins, and its value is returned trimmed.
                    return valStr.trim();
                } else {
                    len--;
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                // Closing the underlying stream is enough; dis wraps only this one stream.
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
