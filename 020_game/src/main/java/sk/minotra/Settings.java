/*
 * Keeps the sound switch and best score in static fields, stored in record 1 as a boolean followed
 * by an int. load fills the fields from the store and keeps the current values when the store is
 * missing. save writes them, adding the record the first time. Both close the store through close
 * in a finally block.
 */
package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Sound switch and best score, one record in the store "settings". */
public final class Settings {
    public static boolean soundOn = true;
    public static int bestScore = 0;

    private static final String STORE = "settings";

    public static void load() {
        RecordStore rs = null;
        try {
            // Passing false keeps load from creating the store. A missing store throws, and the
            // fields keep their values.
            rs = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // Read in the same order that save writes them.
            soundOn = in.readBoolean();
            bestScore = in.readInt();
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    public static void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeInt(bestScore);
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE, true);
            // A fresh store has no records, so the first save adds one, which becomes record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            // rs is null when opening failed, so there is nothing to close.
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
