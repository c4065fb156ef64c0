/*
 * Tracks twenty static shown flags for one-time hints; unlock sets a flag and, only on its first
 * call for that id, shows the matching hint text in a message box. Flags are stored as twenty
 * booleans in index order, with all false as defaults.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.font.BitmapFont;
import sk.minotra.storage.RecordSerializer;

public final class HintFlags implements RecordSerializer {
	public static boolean[] shown = new boolean[20];

	public static void resetHints() {
		for (int i = 0; i < 20; i++) {
			shown[i] = false;
		}
	}

	public final boolean unlock(int id) {
		boolean wasShown = shown[id];
		shown[id] = true;

		if (!wasShown) {
			// Each text entry holds four hints separated by newlines
			String[] message = BitmapFont.split(
					Resources.textTable.getText(id / 4 + 34), "\n");
			MessageBox.show(message[id % 4].replace('#', ' '), 1);
		}
		return wasShown;
	}

	public final void read(DataInputStream inputStream) throws IOException {
		for (int i = 0; i < 20; i++) {
			shown[i] = inputStream.readBoolean();
		}
	}

	public final void write(DataOutputStream outputStream) throws IOException {
		for (int i = 0; i < 20; i++) {
			outputStream.writeBoolean(shown[i]);
		}
	}

	public final void writeDefaults(DataOutputStream outputStream) throws IOException {
		for (int i = 0; i < 20; i++) {
			outputStream.writeBoolean(false);
		}
	}
}
