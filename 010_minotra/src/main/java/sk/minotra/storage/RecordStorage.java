/*
 * Keeps one serialized object in a single record of a MIDP record store, with the RecordSerializer
 * given to the constructor doing all reading and writing. create() empties the store and adds one
 * record of defaults. save() and load() open the store without creating it, so they rely on
 * create() having run, and they work on the first record id an enumeration returns. That id is
 * kept in recordId. Errors are printed and swallowed; only load() reports them, by returning
 * false.
 */
package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
	private String name;
	private RecordSerializer serializer;
	/**
	 * Stays -1 until a record id is found; save() and load() look it up again each time rather
	 * than reusing it.
	 */
	private int recordId = -1;

	public RecordStorage(String rmsName, RecordSerializer handler) {
		System.out.println("rmsName: " + rmsName);
		System.out.println("handler: " + handler.toString());
		this.name = rmsName;
		this.serializer = handler;
	}

	/**
	 * Save the serialized data to the first record of the RMS
	 */
	public final void save() {
		System.out.println("save name: " + name);
		RecordStore rs = null;
		try {

			// Passing false makes a missing store throw RecordStoreNotFoundException, so nothing
			// is written.
			rs = RecordStore.openRecordStore(name, false);

			RecordEnumeration enumer = rs.enumerateRecords(null, null, false);
			// On an empty store this throws, and the catch below ends the save.
			recordId = enumer.nextRecordId();
			System.out.println("id: " + recordId);

			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(data);

			serializer.write(out);
			rs.setRecord(recordId, data.toByteArray(), 0, data.toByteArray().length);
			rs.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs even after the close inside try. Any exception from closing a second time,
				// or from a null rs when opening failed, is caught and dropped.
				rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Load the data from the first record of the RMS
	 */
	public final boolean load() {
		System.out.println("load name: " + name);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			System.out.println(rs.toString());
			RecordEnumeration enumer = rs.enumerateRecords(null, null, false);
			recordId = enumer.nextRecordId();
			System.out.println("id: " + recordId);
			byte[] rec = rs.getRecord(recordId);
			if (rec == null)
				System.out.println("record null");
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
			// Any failure while reading, such as a record shorter than the serializer expects,
			// reaches the catch, and load returns false.
			serializer.read(in);

			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}
		return false;
	}

	/**
	 * Create new RMS file overwriting the present one and write the default
	 * values
	 */
	public final void create() {
		System.out.println("create name: " + name);
		try {
			// Deleting first makes the reopened store empty; the error from a missing store is
			// ignored.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			// Is zero unless the delete failed and old records remain, in which case no defaults
			// are added and recordId is unchanged.
			if (rs.getNumRecords() == 0) {

				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(data);

				serializer.writeDefaults(out);
				recordId = rs.addRecord(data.toByteArray(), 0, data.toByteArray().length);
				System.out.println("id: " + recordId);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Deletes the whole RMS for the current Storage
	 * @return false if the RMS could not be deleted, true otherwise (also when it did not exist)
	 */
	public final boolean delete() {
		System.out.println("delete name: " + name);
		boolean retVal = true;
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
			// A store that does not exist counts as deleted.
			retVal = true;
		} catch (RecordStoreException e) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Does RMS for the current storage exist.
	 * @return RMS does exist
	 */
	public final boolean exists() {
		System.out.println("isexist name: " + name);
		RecordStore rs = null;
		boolean retVal = true;
		try {
			rs = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			// Only a missing store gives false; any other exception leaves retVal true.
			retVal = false;
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}
		return retVal;
	}
}
