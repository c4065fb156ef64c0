package sk.minotra.io;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Reads texts by id from a string file: a count, then pairs of the decimal
 * id and the text. Texts already read are kept.
 */
public final class ResourceReader
{
	private MIDlet midlet;
	private String path;
	private Hashtable texts = new Hashtable();

	public ResourceReader(MIDlet midlet, String path)
	{
		this.midlet = midlet;
		this.path = path;
	}

	/** Returns the text with the given id, or null if the file lacks it. */
	public final String getString(int id)
	{
		String key = Integer.toString(id);
		String text = (String) texts.get(key);
		if (text == null)
		{
			text = read(key);
			if (text != null) texts.put(key, text);
		}
		return text;
	}

	private String read(String key)
	{
		InputStream in = null;
		try
		{
			in = midlet.getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(in);
			for (int count = data.readInt(); count > 0; count--)
			{
				String id = data.readUTF();
				String text = data.readUTF();
				if (id.equals(key)) return text;
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}
}
