/*
 * Reads the whole file into up to 64 texts indexed by id; get returns an empty string for ids
 * never set.
 */
package sk.minotra.text;

import java.io.InputStream;
import java.io.InputStreamReader;

// texts of one language: a UTF-8 file of lines "id=text", "\n" in a text breaks the line
public final class StringTable {

	private String[] texts = new String[64];

	public StringTable(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				// Reaching the end also ends the last line, so a file without a final newline
				// keeps its last entry; carriage returns are dropped so CRLF files parse the same.
				if (c == '\n' || c == -1) {
					add(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
			reader.close();
		} catch (Exception e) {
			System.out.println("texts " + path + ": " + e);
		}
	}

	private void add(String line) {
		int eq = line.indexOf('=');
		// Lines with no '=' or with '=' first, blank lines among them, are skipped.
		if (eq <= 0) return;
		StringBuffer text = new StringBuffer();
		for (int i = eq + 1; i < line.length(); i++) {
			char c = line.charAt(i);
			// A backslash followed by n becomes a newline: "3=Hi\nthere" stores Hi, a line break
			// and there at index 3.
			if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
				text.append('\n');
				i++;
			} else {
				text.append(c);
			}
		}
		// An id that is not a number, or above 63, throws out of the constructor's read loop and
		// leaves the later lines unread.
		texts[Integer.parseInt(line.substring(0, eq).trim())] = text.toString();
	}

	public String get(int id) {
		return texts[id] != null ? texts[id] : "";
	}

	public String getText(int id) {
		return get(id);
	}

	public String getString(int id) {
		return get(id);
	}
}
