package sk.minotra.score;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sk.minotra.storage.Persistable;

/**
 * High score tables, the best 10 entries of each category.
 */
public final class ScoreStore implements Persistable
{
	private static final int MAX_ENTRIES = 10;

	private Hashtable tables = new Hashtable();

	/** Entries of the category, the best first; null when there are none. */
	public final Vector getScores(int category)
	{
		return (Vector) tables.get(new Integer(category));
	}

	/** Inserts the entry in order, higher scores first if highFirst is set. */
	public final void add(ScoreEntry entry, boolean highFirst)
	{
		Vector table = getScores(entry.category);
		if (table == null)
		{
			table = new Vector();
			tables.put(new Integer(entry.category), table);
		}
		int i = 0;
		while (i < table.size())
		{
			int other = ((ScoreEntry) table.elementAt(i)).score;
			// The comparison is strict, so an equal score goes after those already there and older
			// entries keep the higher rank.
			if (highFirst ? entry.score > other : entry.score < other) break;
			i++;
		}
		table.insertElementAt(entry, i);
		// Only one entry is inserted per call, so dropping index 10 keeps ten. An entry worse than
		// all ten is dropped at once.
		if (table.size() > MAX_ENTRIES) table.removeElementAt(MAX_ENTRIES);
	}

	public final void load(DataInputStream is) throws IOException
	{
		// Loading replaces the tables rather than merging into them.
		tables.clear();
		int count = is.readInt();
		for (int i = 0; i < count; i++)
		{
			ScoreEntry entry = new ScoreEntry();
			entry.category = is.readInt();
			entry.bonus = is.readInt();
			entry.score = is.readInt();
			entry.name = is.readUTF();
			// Every table is rebuilt high first, whatever order it was saved in.
			add(entry, true);
		}
	}

	public final void save(DataOutputStream os) throws IOException
	{
		Vector all = new Vector();
		for (Enumeration e = tables.elements(); e.hasMoreElements();)
		{
			Vector table = (Vector) e.nextElement();
			for (int i = 0; i < table.size(); i++) all.addElement(table.elementAt(i));
		}
		// Layout: the entry count, then per entry category, bonus, score and UTF name. Categories
		// come in Hashtable order, which is unspecified.
		os.writeInt(all.size());
		for (int i = 0; i < all.size(); i++)
		{
			ScoreEntry entry = (ScoreEntry) all.elementAt(i);
			os.writeInt(entry.category);
			os.writeInt(entry.bonus);
			os.writeInt(entry.score);
			os.writeUTF(entry.name);
		}
	}

	/** A new store holds no entries, so reading it fails and defaults are set. */
	public final void saveDefault(DataOutputStream os) throws IOException
	{
	}
}
