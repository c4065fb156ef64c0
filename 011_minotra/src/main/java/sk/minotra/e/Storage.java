/*
 * Looks up one text by numeric id in a resource file and caches each text it finds, so later calls
 * for it skip the file.
 */
package sk.minotra.e;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Text table of one language: an int count, then count pairs of UTF strings (id, text).
 */
public final class Storage
{
	private final MIDlet midlet;
	private final String path;
	private final Hashtable cache = new Hashtable();

	public Storage(MIDlet midlet, String path)
	{
		this.midlet = midlet;
		this.path = path;
	}

	public String getText(int id)
	{
		String key = String.valueOf(id);
		String text = (String)cache.get(key);
		// Only found texts are cached, so an id missing from the file is searched for again on
		// every call and keeps returning null.
		if (text == null)
		{
			text = read(key);
			if (text != null)
				cache.put(key, text);
		}
		return text;
	}

	private String read(String key)
	{
		InputStream is = null;
		try
		{
			is = midlet.getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			// Each lookup reopens the resource and scans pairs from the start, stopping at the
			// first id equal to the key; a read error or the end of the data gives null.
			for (int count = dis.readInt(); count > 0; count--)
			{
				String id = dis.readUTF();
				String value = dis.readUTF();
				if (id.equals(key))
					return value.trim();
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (Throwable t)
			{
			}
		}
		return null;
	}
}
