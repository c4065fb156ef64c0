/*
 * Keeps one object's state in a named record store: create adds an initial record from saveEmpty,
 * while save overwrites and load reads the first record id an enumeration returns. save and load
 * open the store without creating it, so create must run first; failures in every step are
 * swallowed.
 */
package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// One record store holding a single record that a Persistable writes and reads.
public final class ProfileFile {

	private String storeName;
	private Persistable data;

	public ProfileFile(String storeName, Persistable data) {
		this.storeName = storeName;
		this.data = data;
	}

	public final boolean exists() {
		// listRecordStores returns null when the suite has no stores, which the loop guard treats
		// as not found.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(storeName))
				return true;
		}
		return false;
	}

	public final void create() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.saveEmpty(new DataOutputStream(bytes));
			// Each call adds another record, so calling create on an existing store leaves more
			// than one record behind.
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			// do nothing
		} finally {
			close(store);
		}
	}

	public final void save() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.save(new DataOutputStream(bytes));
			store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			// do nothing
		} finally {
			close(store);
		}
	}

	public final void load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
			data.load(new DataInputStream(new ByteArrayInputStream(record)));
		} catch (Exception e) {
			// do nothing
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		// A store that failed to open is still null here and is skipped.
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {
			// do nothing
		}
	}

}
