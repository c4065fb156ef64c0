/*
 * Sets up seven record stores during class initialization, and the five save stores all write and
 * read the same Game object. Each Store keeps a loaded flag that turns true after a successful
 * load or save and false on delete or unloadSlot, and saveAll writes back only stores with that
 * flag set. ScoreTable keeps five lists of at most ten records each, plus the last player name.
 */
package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import sk.minotra.api.Game;
import sk.minotra.score.ScoreRecord;
import sk.minotra.screens.HighScores;
import sk.minotra.storage.StateSaveable;

// record stores: 0 high scores, 1..5 the saved game of modes 0..4, 6 the options
public final class RecordManager {

	public static Game game = new PuzzleBoard();
	public static ScoreTable scoreStore = new ScoreTable();
	public static ScoreTable scores = scoreStore;
	public static Store[] records = new Store[7];
	/**
	 * saves and stores name this same array, and scores names scoreStore, so a change through one
	 * is seen through all of them.
	 */
	public static Store[] saves = records;
	public static Store[] stores = records;

	static {
		records[0] = new Store("diamonds0", scoreStore);
		for (int i = 1; i <= 5; i++)
			records[i] = new Store("diamonds" + i, game);
		records[6] = new Store("diamonds6", new Options());
		// Options are read right away; when the store is missing or unreadable, the options in
		// memory are written so a store exists from then on.
		open(6);
		if (!records[6].isValid()) records[6].save();
		HighScores.loadScores();
	}

	// reads a store when it exists
	public static void open(int i) {
		// A missing store is left untouched, so its loaded flag keeps whatever value it had.
		if (records[i].exists()) records[i].load();
	}

	public static void loadSlot(int i) {
		open(i);
	}

	public static void unloadSlot(int i) {
		// Clearing the flag makes saveAll skip this slot until it is loaded or saved again.
		records[i].loaded = false;
	}

	// writes every store that is held in memory
	public static void saveAll() {
		for (int i = 0; i < records.length; i++)
			if (records[i].isValid()) records[i].save();
	}

	public static final class Store {

		private String name;
		private StateSaveable content;
		private boolean loaded;

		Store(String name, StateSaveable content) {
			this.name = name;
			this.content = content;
		}

		public boolean exists() {
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++)
				if (names[i].equals(name)) return true;
			return false;
		}

		public void create() {
			try {
				RecordStore.openRecordStore(name, true).closeRecordStore();
			} catch (Exception e) {
			}
		}

		public void delete() {
			loaded = false;
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}

		public void clear() {
			delete();
			if (content instanceof ScoreTable) ((ScoreTable) content).clear();
		}

		public void load() {
			loaded = false;
			try {
				// The store is closed before parsing, so a parse error does not leave it open; the
				// data is always record 1, the first record save adds.
				RecordStore store = RecordStore.openRecordStore(name, false);
				byte[] data = store.getRecord(1);
				store.closeRecordStore();
				content.load(new DataInputStream(new ByteArrayInputStream(data)));
				loaded = true;
			} catch (Exception e) {
			}
		}

		public void save() {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				content.save(new DataOutputStream(bytes));
				byte[] data = bytes.toByteArray();
				RecordStore store = RecordStore.openRecordStore(name, true);
				// An empty store gets the data as its first record, numbered 1, and later saves
				// overwrite that record.
				if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
				else store.setRecord(1, data, 0, data.length);
				store.closeRecordStore();
				loaded = true;
			} catch (Exception e) {
			}
		}

		public boolean isValid() {
			return loaded;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public boolean isChecked() {
			return loaded;
		}
	}

	// the best ten of each mode, best first, and the last name entered
	public static final class ScoreTable implements StateSaveable {

		public String playerName = "";
		private Vector[] tables = new Vector[5];

		ScoreTable() {
			clear();
		}

		void clear() {
			for (int i = 0; i < tables.length; i++)
				tables[i] = new Vector();
		}

		/**
		 * record.level picks the table, so it must be 0 to 4. The walk passes only strictly lower
		 * scores, so ties keep arrival order: with 50, 40, 30 a new 40 lands at index 2. A table
		 * grown to eleven drops the entry at index 10.
		 */
		public void add(ScoreRecord record, boolean sorted) {
			Vector table = tables[record.level];
			int i = table.size();
			while (sorted && i > 0 && ((ScoreRecord) table.elementAt(i - 1)).score < record.score)
				i--;
			table.insertElementAt(record, i);
			if (table.size() > 10) table.removeElementAt(10);
		}

		public void insert(ScoreRecord record, boolean sorted) {
			add(record, sorted);
		}

		public Vector getScores(int table) {
			return tables[table];
		}

		public Vector getTable(int table) {
			return getScores(table);
		}

		public void load(DataInputStream in) throws IOException {
			String name = in.readUTF();
			// New tables are filled before any field changes, so a read that fails part way leaves
			// the old name and tables in place.
			Vector[] read = new Vector[tables.length];
			for (int t = 0; t < read.length; t++) {
				read[t] = new Vector();
				for (int n = in.readInt(); n > 0; n--) {
					ScoreRecord record = new ScoreRecord();
					// The table number is not in the data: each record takes it from the block it
					// was read in, and save writes only mode, score and name.
					record.level = t;
					record.mode = in.readInt();
					record.score = in.readInt();
					record.name = in.readUTF();
					read[t].addElement(record);
				}
			}
			playerName = name;
			tables = read;
		}

		public void save(DataOutputStream out) throws IOException {
			out.writeUTF(playerName);
			for (int t = 0; t < tables.length; t++) {
				out.writeInt(tables[t].size());
				for (int i = 0; i < tables[t].size(); i++) {
					ScoreRecord record = (ScoreRecord) tables[t].elementAt(i);
					out.writeInt(record.mode);
					out.writeInt(record.score);
					out.writeUTF(record.name);
				}
			}
		}
	}
}
