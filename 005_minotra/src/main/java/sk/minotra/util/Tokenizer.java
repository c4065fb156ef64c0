package sk.minotra.util;

/**
 * Splits a text into tokens at a delimiter. The last token is the rest of
 * the text.
 */
public final class Tokenizer {
	private String text;
	private String delimiter;

	public Tokenizer(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
	}

	public final boolean hasMore() {
		return text != null;
	}

	public final String next() {
		String token;
		int i = text.indexOf(delimiter);

		if (i < 0) {
			token = text;
			text = null;
		} else {
			token = text.substring(0, i);
			text = text.substring(i + delimiter.length());
		}

		return token;
	}
}
