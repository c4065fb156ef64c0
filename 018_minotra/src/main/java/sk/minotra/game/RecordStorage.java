/*
 * Keeps a Persistable in record 1 of a named record store. open deletes any existing store and
 * writes the object's empty form as the first record, so record 1 exists for save to overwrite.
 * load reads that record back into the object. Each call opens and closes the store itself, and
 * failures are caught, so load reports them as false.
 */
package sk.minotra.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import sk.minotra.storage.Persistable;

/** One record store holding one record of a Persistable. */
public final class RecordStorage {

	private String name;
	private Persistable data;

	public RecordStorage(String name, Persistable data) {
		this.name = name;
		this.data = data;
	}

	/** Whether the store exists. */
	public final boolean isOpen() {
		// Returns null when the suite has no stores, hence the null check.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Creates the store anew with one empty record. */
	public final void open() {
		try {
			if (isOpen()) {
				// Deleting first makes the new store start empty, so the added record gets id 1.
				RecordStore.deleteRecordStore(name);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.writeEmpty(new DataOutputStream(bytes));
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			data.write(new DataOutputStream(bytes));
			RecordStore store = RecordStore.openRecordStore(name, true);
			// Overwrites record 1, which open must have created. Without it this call fails and
			// nothing is saved.
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final boolean load() {
		try {
			// Passing false stops a missing store from being created here, so load returns false
			// instead.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] record = store.getRecord(1);
			store.closeRecordStore();
			data.read(new DataInputStream(new ByteArrayInputStream(record)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
