/*
 * Looks up texts by integer key in a resource of key/text pairs, memoizing found texts in a
 * Hashtable keyed by the key's decimal string.
 */
package sk.minotra.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class StringTable
{
    private MIDlet midlet;
    private String resourcePath;

    private Hashtable cache = null;
 
    public StringTable( MIDlet midlet, String resourcePath )
    {
        this.resourcePath = resourcePath;
        this.midlet = midlet;
        this.cache = new Hashtable();
    }

    public final String get( int key )
    {
        // Keys are cached as decimal strings, so key 7 is stored under "7"; null results are not
        // cached, so a missing key is searched again on every call.
        String keyObject = String.valueOf( key );

        if ( cache.containsKey( keyObject ) ) {
            return (String)cache.get( keyObject );
        }

        String ret = findString( keyObject );

        if ( ret != null ) {
            cache.put( keyObject, ret );
        }

        return ret;
    }

    /**
     * Reopens the resource on each call, reads an entry count then that many UTF key and text
     * pairs, and returns the first matching text trimmed; a missing key, short stream or read
     * error yields null.
     */
    private String findString( String key )
    {
        InputStream is = null;

        try {
            is = midlet.getClass().getResourceAsStream( resourcePath );

            DataInputStream dis = new DataInputStream( is );

            int len = dis.readInt();

            while ( len > 0 ) {
                String entryKey = dis.readUTF();
                String entryText = dis.readUTF();
 
                if ( entryKey.equals( key ) ) {
                    return entryText.trim();
                } else {
                    len--;
                }
            }
        } catch ( Throwable e ) {
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch ( Exception e ) {
                }
            }
        }

        return null;
    }
}
