/*
 * Stores one Persistable as record 1 of a named record store: create writes the placeholder from
 * writeEmpty, save writes writeState, and load feeds record 1 back to readState. Each call opens
 * the store and closes it again, and any exception is swallowed, so a failed save or load gives
 * the caller no sign.
 */
package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Keeps one Persistable in the first record of a record store.
public final class PersistentFile {
    private String name;
    private Persistable data;

    public PersistentFile(String name, Persistable data) {
        this.name = name;
        this.data = data;
    }

    public boolean exists() {
        // listRecordStores returns null when the suite has no stores, which the loop condition
        // allows for.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void create() {
        write(true);
    }

    public void save() {
        write(false);
    }

    public void load() {
        RecordStore store = null;
        try {
            // false here makes a missing store throw, so load then leaves the data unchanged.
            store = RecordStore.openRecordStore(name, false);
            data.readState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private void write(boolean empty) {
        RecordStore store = null;
        try {
            // Serialising before opening means a writer that throws never creates or changes the
            // store.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            if (empty) {
                data.writeEmpty(output);
            } else {
                data.writeState(output);
            }
            byte[] record = bytes.toByteArray();

            store = RecordStore.openRecordStore(name, true);
            // A new store has no records, and its first addRecord gets id 1, the id that load and
            // later saves use.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
