/*
 * Persists one Saveable object as the first record of a named MIDP record store. reset deletes and
 * recreates the store with the object's default bytes, which save and load depend on, since both
 * open the store without creating it. save overwrites that record with writeTo output, and load
 * feeds the record to readFrom. Errors are swallowed, and only load, delete and exists report a
 * boolean.
 */
package sk.minotra.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreSaver {

	private String storeName;
	private Saveable data;
	/**
	 * Id of the record last used, set from enumeration on each save or load and from addRecord in
	 * reset.
	 */
	private int recordId = -1;

	public RecordStoreSaver(String pName, Saveable pData) {
		storeName = pName;
		data = pData;
	}

	public final void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, false);
			// Takes the first record the unfiltered enumeration yields, which is the one record
			// reset adds; if the store has no records, nextRecordId throws and the save is
			// silently dropped.
			recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(bytes);
			data.writeTo(dataOutput);
			recordStore.setRecord(recordId, bytes.toByteArray(), 0, bytes.toByteArray().length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// do nothing
		} finally {
			// The finally close covers the exception paths; its failures, including a null store
			// when opening failed, are ignored.
			try {
				recordStore.closeRecordStore();
			} catch (Throwable e) {
				// do nothing
			}
		}
	}

	public final boolean load() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, false);
			recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
			byte[] dataBytes = recordStore.getRecord(recordId);
			DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(dataBytes));
			data.readFrom(dataInput);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// Any failure, such as a missing store or unreadable bytes, reports false; readFrom
			// may already have changed some fields by then.
			return false;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable e) {
				// do nothing
			}
		}

		return true;
	}

	public final void reset() {
		try {
			// Deleting first makes reset start from an empty store even if one existed; a missing
			// store is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			// do nothing
		}
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() == 0) {
				// empty store: write the default data
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new DataOutputStream(bytes);
				data.writeDefault(dataOutput);
				// The new record's id is the one later saves and loads find through enumeration.
				recordId = recordStore.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable e) {
				// do nothing
			}
		}

	}

	/**
	 * A store that is already absent counts as deleted; only other record store errors return
	 * false.
	 */
	public final boolean delete() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
			// do nothing
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	public final boolean exists() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (RecordStoreNotFoundException ex) {
			return false;
		} catch (Exception e) {
			// Any error other than not-found is taken to mean the store is present.
			return true;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Throwable e) {
				// do nothing
			}
		}

		return true;
	}
}
