/*
 * Keeps one Persistable object as a single record in a named MIDP record store. reset deletes and
 * recreates the store and seeds one record from writeEmpty. save and load then find that record
 * through an enumeration and write or read it through the serializer. Failures are swallowed: save
 * and reset return quietly, and load returns false.
 */
package sk.minotra.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sk.minotra.data.Persistable;

public final class RecordStorage
{
	private String name;
	private Persistable serializer;
	/**
	 * Starts at -1 and is overwritten with the id that save, load or reset last found or added.
	 */
	private int recordId;

	public RecordStorage()
	{
	}

	public RecordStorage(String name, Persistable serializer)
	{
		this.recordId = -1;
		this.name = name;
		this.serializer = serializer;
	}

	public final void save()
	{
		RecordStore rs = null;
		try
		{
			// Passing false means a missing store throws, so save writes nothing until reset has
			// created the store.
			rs = RecordStore.openRecordStore(name, false);
			RecordEnumeration en = rs.enumerateRecords(null, null, false);
			// Takes the first id the enumeration yields, which relies on the store holding exactly
			// one record.
			recordId = en.nextRecordId();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			serializer.write(dos);

			rs.setRecord(recordId, baos.toByteArray(), 0, baos.toByteArray().length);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			return;
		}
		finally
		{
			// This closes the store a second time, and that failure is ignored; a null rs after a
			// failed open is ignored here too.
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable t)
			{
			}
		}
	}

	public final boolean load()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, false);
			RecordEnumeration en = rs.enumerateRecords(null, null, false);
			recordId = en.nextRecordId();
			byte[] data = rs.getRecord(recordId);
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			serializer.read(is);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable t)
			{
			}
		}
		return true;
	}

	public final void reset()
	{
		try
		{
			// A failed delete, such as when no store exists yet, is ignored so that creation still
			// goes ahead.
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex)
		{
		}

		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			// The check keeps a second record out if the delete failed and the old record
			// survived.
			if (rs.getNumRecords() == 0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				serializer.writeEmpty(dos);

				recordId = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}

			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			return;
		}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable t)
			{
			}
		}
	}

	public final boolean exists()
	{
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(name, false);
		}
		catch (RecordStoreNotFoundException e)
		{
			return false;
		}
		catch (Exception ex)
		{
			// Any failure other than not-found is treated as the store existing.
			return true;
		}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable t)
			{
			}
		}
		return true;
	}
}
