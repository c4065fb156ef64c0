/*
 * Keeps every score in one list; load replaces the list from a count followed by that many
 * entries, and save writes the same layout. getScores picks one category out of that shared list.
 */
package sk.minotra.score;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.scene.GameScene;

/**
 * The high scores of all modes, kept in save slot 0.
 */
public final class ScoreTable implements GameScene {
	private Vector entries = new Vector();

	// with sorted set, the entry goes before every lower score
	public void add(ScoreEntry entry, boolean sorted) {
		// Walks back from the end past strictly lower scores only, so equal scores keep arrival
		// order: with 50, 40, 30 a new 40 goes to index 2, after the old 40. Without sorted the
		// entry is appended.
		int index = entries.size();
		while (sorted && index > 0 && ((ScoreEntry) entries.elementAt(index - 1)).score < entry.score) {
			--index;
		}
		entries.insertElementAt(entry, index);
	}

	public Vector getScores(int category) {
		// Returns a new list on each call holding the matching entries in stored order, empty when
		// none match.
		Vector scores = new Vector();
		for (int i = 0; i < entries.size(); ++i) {
			ScoreEntry entry = (ScoreEntry) entries.elementAt(i);
			if (entry.category == category) {
				scores.addElement(entry);
			}
		}
		return scores;
	}

	public void paint(Graphics g) {
	}

	public void load(DataInputStream stream) throws IOException {
		entries.removeAllElements();
		int count = stream.readInt();
		for (int i = 0; i < count; ++i) {
			ScoreEntry entry = new ScoreEntry();
			entry.name = stream.readUTF();
			entry.score = stream.readInt();
			entry.category = stream.readInt();
			entry.level = stream.readInt();
			entries.addElement(entry);
		}
	}

	public void save(DataOutputStream stream) throws IOException {
		stream.writeInt(entries.size());
		for (int i = 0; i < entries.size(); ++i) {
			ScoreEntry entry = (ScoreEntry) entries.elementAt(i);
			stream.writeUTF(entry.name);
			stream.writeInt(entry.score);
			stream.writeInt(entry.category);
			stream.writeInt(entry.level);
		}
	}
}
