/*
 * Saves a scene's state as the single record of a named record store and reads it back, with valid
 * telling whether the last load or save succeeded. save serializes to bytes first and only then
 * opens the store, creating it if needed; load checks exists first and then parses record 1.
 * Errors from the store or the scene are swallowed, leaving valid false after a load and unchanged
 * after a save.
 */
package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import sk.minotra.scene.GameScene;

/**
 * One record store holding the saved state of one game scene.
 */
public final class SaveSlot {

	private String name;
	private GameScene scene;
	private boolean valid;

	public SaveSlot(String name, GameScene scene) {
		this.name = name;
		this.scene = scene;
	}

	public final boolean exists() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			return store.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			close(store);
		}
	}

	// true when the last load read the saved data without an error
	public final boolean isValid() {
		return valid;
	}

	final void load() {
		valid = false;
		if (!exists()) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			scene.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
			valid = true;
		} catch (Exception e) {
		} finally {
			close(store);
		}
	}

	public final void create() {
		try {
			close(RecordStore.openRecordStore(name, true));
		} catch (Exception e) {
		}
	}

	public final void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			scene.save(new DataOutputStream(bytes));
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(name, true);
			// A store opened empty gets the data as its first record, which the record store
			// numbers 1, so load and later saves can address it as record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			valid = true;
		} catch (Exception e) {
		} finally {
			close(store);
		}
	}

	public final void delete() {
		valid = false;
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	private static void close(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
