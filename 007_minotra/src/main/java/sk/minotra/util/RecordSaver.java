/*
 * Saves and loads one Persistable through a single record in a named RMS record store. reset()
 * rebuilds the store with default data. After that, save() overwrites and load() reads the first
 * record that enumeration returns.
 */
package sk.minotra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sk.minotra.data.Persistable;

public final class RecordSaver
{
	private String			storeName;
	private Persistable	state;
	private int					recordId;

	public RecordSaver(String rmsName, Persistable saveContainer)
	{
		recordId = -1;
		storeName = rmsName;
		state = saveContainer;
	}

	public RecordSaver()
	{}

	public final void save()
	{
		RecordStore rs = null;
		try
		{
			// Opened without creating it, so a missing store makes save() do nothing, and every
			// failure is dropped silently.
			rs = RecordStore.openRecordStore(this.storeName, false);
			this.recordId = rs.enumerateRecords(null, null, false).nextRecordId();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			this.state.write(dos);
			rs.setRecord(recordId, baos.toByteArray(), 0, baos.toByteArray().length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				// Absorbs the second close after the one in the try block, and the null store left
				// when opening failed.
				rs.closeRecordStore();
			}
			catch (Throwable e)
			{}
		}
	}
	public final boolean load()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, false);
			// nextRecordId() throws on an empty store, so load() then returns false like any other
			// failure.
			this.recordId = rs.enumerateRecords(null, null, false).nextRecordId();
			byte[] inp = rs.getRecord(recordId);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(inp));
			this.state.read(dis);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable e)
			{}
		}
		return true;
	}

	// recreates the store holding the default data
	public final void reset()
	{
		try
		{
			// Errors here, such as a store that does not exist yet, are ignored.
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception e)
		{}
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, true);
			// Adds the default record only to an empty store, and keeps its id for later calls.
			if (rs.getNumRecords() == 0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				this.state.writeDefault(dos);
				recordId = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable e)
			{}
		}
	}

	public final boolean exists()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, false);
		}
		catch (RecordStoreNotFoundException e)
		{
			// Only a missing store gives false; other open failures still return true.
			return false;
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable e)
			{}
		}
		return true;
	}
}
