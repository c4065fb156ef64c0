package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the state of one object in the single record of a record store.
 */
public final class ConfigLoader
{
	private String name;
	private Persistable target;

	public ConfigLoader(String name, Persistable target)
	{
		this.name = name;
		this.target = target;
	}

	public final boolean exists()
	{
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite has no stores.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(name)) return true;
		}
		return false;
	}

	/** Replaces the store by a new one holding the default content. */
	public final void create()
	{
		// Deleting first makes the default the first record of a fresh store, so it gets ID 1, the
		// one load reads.
		delete();
		write(true);
	}

	/** Reads the object from the store; false if it cannot be read. */
	public final boolean load()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, false);
			target.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
			return true;
		}
		catch (Exception e)
		{
			// A missing store, a missing record or unreadable content all give false, so the
			// caller can fall back to create().
			return false;
		}
		finally
		{
			close(rs);
		}
	}

	public final void save()
	{
		write(false);
	}

	public final void delete()
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}

	private void write(boolean asDefault)
	{
		RecordStore rs = null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bytes);
			if (asDefault) target.saveDefault(os);
			else target.save(os);
			byte[] data = bytes.toByteArray();

			rs = RecordStore.openRecordStore(name, true);
			// Record IDs start at 1, so the first write adds the record and later ones overwrite
			// it. Failures are dropped, and save() gives no sign of them.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(rs);
		}
	}

	private static void close(RecordStore rs)
	{
		try
		{
			// Every openRecordStore needs a matching close, since MIDP keeps a store open until it
			// is closed as often as it was opened.
			if (rs != null) rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
}
