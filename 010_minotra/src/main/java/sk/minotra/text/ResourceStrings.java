package sk.minotra.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 *
 * @brief Provides localized string resources loaded from a binary blob.
 *
 * The ResourceStrings class is used to load and cache strings from a binary resource file.
 * Strings are identified by integer IDs and are automatically converted to uppercase.
 *
 */
public final class ResourceStrings {

    ///< Cached strings indexed by ID.
    private Hashtable cache = null;
    ///< Path to the resource strings bin file.
    private String resourcePath;
    ///< Reference to the MIDlet to access resources.
    private MIDlet midlet;

    /**
     * @brief Instantiates a new ResourceStrings object.
     *
     * Initializes the string cache.
     *
     * @param midlet The MIDlet used to access the resource file.
     * @param fileName The path to the binary resource file.
     */
    public ResourceStrings( MIDlet midlet, String fileName ) {
        // init the resource filename
        resourcePath = fileName;

        this.midlet = midlet;

        // init the cache
        cache = new Hashtable();
    }

    /**
     * @brief Retrieves the string associated with the given ID.
     *
     * If the string is already cached, it is returned directly. Otherwise, it is read from the resource file,
     * converted to uppercase, and added to the cache.
     *
     * @param id The ID of the string to retrieve.
     * @return The string value in uppercase.
     */
    public final String getText(int id) {
        // convert the id to a string
        String idStr = String.valueOf(id);

        // check if the string is already in cache
        if (cache.containsKey(idStr)) {
            // Cached values were uppercased before they were stored.
            return (String) cache.get(idStr);
        } else {
            // read the string from the file
            String str = readEntry(idStr);
            // A missing id maps to an empty string and is not cached, so each later request for it
            // rereads the file.
            if (str == null) {
                return "";
            }
            str = str.toUpperCase();

            // add the string to cache
            cache.put(idStr, str);

            // return the string
            return str;
        }
    }

    /**
     * @brief Reads a string entry from the binary resource file by its key (as String).
     *
     * The resource file is expected to contain an int count followed by key-value pairs of UTF strings.
     *
     * @param key The key of the entry to read (string representation of the numeric ID).
     * @return The string value if found, or null otherwise.
    */
    private String readEntry(String key) {
        // initialization
        InputStream inStream = null;
        DataInputStream dataStream = null;
        int entriesCount = 0;
        String entryKey;
        String entryValue;
        // Every lookup reopens the resource and scans it from the start. The format is a
        // big-endian int count, then key/value pairs in DataInput's modified UTF-8. The first
        // matching key wins. A missing resource, a short file, or a count larger than the real
        // entries ends in the catch and yields null.
        try {
            // open the input stream
            inStream = midlet.getClass().getResourceAsStream(resourcePath);

            // create a datainput stream from the inputstream
            dataStream = new DataInputStream(inStream);

            // get number of strings in the file
            entriesCount = dataStream.readInt();

            // try to find the corresponding string and return it
            while (entriesCount > 0) {
                // read the key
                entryKey = dataStream.readUTF();

                // read the value
                entryValue = dataStream.readUTF();

                // check if it's the key we're looking for
                if (entryKey.equals(key)) {
                    // Only the value is trimmed; keys must match exactly.
                    return entryValue.trim();
                }

                // decrement the entries count
                entriesCount--;
            }

            // no luck
            return null;
        } catch (Throwable th) {
            // no luck
            return null;
        } finally {

          // Closing the source stream also ends the DataInputStream built on it.
          try {
            if( inStream != null)
              inStream.close();
          } catch( Exception e) {
          }
        }
    }

}
