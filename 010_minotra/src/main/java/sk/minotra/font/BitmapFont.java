/*
 * Draws text from one font image whose glyphs sit in rows, and measures text with the same
 * per-glyph widths. The constructor splits the character list on '\n' into rows and records each
 * glyph's source x and y in the image. drawText and measureText find glyphs by linear search, and
 * any character not in the set advances by the space width. The static helpers wrap words to a
 * pixel width using measureText, split a string on a separator, and pick a localized URL
 * application property.
 */
package sk.minotra.font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.Resources;
import sk.minotra.text.Tokenizer;

public final class BitmapFont {
	private Image image = null;
	private short[] charWidths = null, charX = null, charY = null;
	private char[] chars = null;
	private int charHeight = 0, spaceWidth = 0, cursor = 0;

	/**
	 *
	 * @param img
	 *            - font image
	 * @param chars
	 *            - characters to render, rows separated by '\n'
	 * @param charWidths
	 *            - character widths
	 * @param h
	 *            - character size(unsupported)
	 * @param space
	 *            - space width
	 */
	public BitmapFont(Image img, char[] chars, short[] charWidths, int h, int space) {
		this.image = img;
		this.charWidths = charWidths;
		this.spaceWidth = space;

		int x = 0, y = 0;
		this.cursor = 0;

		// The row count is one more than the number of '\n' separators; the image height is
		// divided evenly among the rows.
		int rows = 1;

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\n') {
				rows++;
			}
		}

		this.charHeight = img.getHeight() / rows;
		// Separators are dropped, so glyph k, charX[k], charY[k] and charWidths[k] all describe
		// the same character. For example, "AB\nC" with widths {5,6,7} and a 20-pixel image places
		// A at (0,0), B at (5,0) and C at (0,10).
		this.chars = new char[chars.length - (rows - 1)];
		charX = new short[this.chars.length];
		charY = new short[this.chars.length];

		int pos = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != '\n') {
				this.chars[pos] = chars[i];
				charX[pos] = (short) x;
				charY[pos] = (short) y;
				x += charWidths[pos];
				pos++;

			} else {
				x = 0;
				y += this.charHeight;
			}
		}
	}

	/**
	 * Draw String with the given alignment
	 *
	 * @param g
	 * @param str
	 * @param X
	 * @param Y
	 * @param align
	 */
	public final void drawText(Graphics g, String str, int X, int Y, int align) {
		int str_len = str.length();
		// BOTTOM raises the row by one line height and VCENTER by half; other vertical anchors
		// leave Y unchanged.
		if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
			Y -= charHeight;
		} else if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
			Y -= charHeight / 2;
		}

		// Left and centered text is drawn left to right; if align has none of HCENTER, LEFT or
		// RIGHT, nothing is drawn.
		if ((align & Graphics.HCENTER) == Graphics.HCENTER || (align & Graphics.LEFT) == Graphics.LEFT) {
			int offsetX = 0;
			if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
				offsetX = -measureText(str.toCharArray()) / 2;
			}

			for (int i = 0; i < str_len; i++) {
				int idx = 0;
				if ((idx = glyphIndex(str.charAt(i))) == -1) {
					offsetX += spaceWidth;
				} else {
					g.drawRegion(image, charX[idx], charY[idx], charWidths[idx], charHeight, Sprite.TRANS_NONE,
							X + offsetX, Y, Graphics.LEFT | Graphics.TOP);
					offsetX += charWidths[idx];
				}
			}
		} else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
			int offsetX = 0;

			// Right-aligned text walks backward and moves X left before each glyph, so the last
			// glyph ends exactly at X.
			for (int i = str_len - 1; i >= 0; i--) {
				int idx = 0;
				if ((idx = glyphIndex(str.charAt(i))) == -1) {
					X -= spaceWidth;
				} else {
					X -= charWidths[idx];
					g.drawRegion(image, charX[idx], charY[idx], charWidths[idx], charHeight, Sprite.TRANS_NONE,
							X + offsetX, Y, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * Returns the first match, so a duplicated character always uses its first glyph; -1 means the
	 * character has no glyph.
	 */
	private int glyphIndex(char c) {
		for (int k = 0; k < chars.length; k++) {
			if (chars[k] == c) {
				return k;
			}
		}

		return -1;
	}

	/**
	 *
	 * @param chars
	 *            - chars to measure
	 * @return width of string
	 */
	public final int measureText(char[] chars) {
		// The width is a plain sum, so scanning order does not matter; unknown characters count as
		// spaceWidth, as in drawText.
		int w = 0, idx;

		for (int i = chars.length - 1; i >= 0; i--) {
			idx = 0;

			if ((idx = glyphIndex(chars[i])) == -1) {
				w += spaceWidth;
			} else {
				w += charWidths[idx];
			}
		}

		return w;
	}

	public final int getLineHeight() {
		return charHeight;
	}

	public BitmapFont() {
	}

	/**
	 * Greedily adds space-separated words while the line fits. A single word wider than width is
	 * still placed alone on a line, unbroken.
	 */
	public static void wrapText(Vector wrappedText, String originalText, int width, BitmapFont font) {
		String lineStr = "";
		String tempLine = "";
		Tokenizer tz = new Tokenizer(originalText, " ");
		while (tz.hasMore()) {
			String nextWord = tz.next();
			tempLine += (tempLine == "" ? "" : " ") + nextWord;

			if (font.measureText(tempLine.toCharArray()) <= width) {
				lineStr = new String(tempLine);
			} else {
				wrappedText.addElement(new String(lineStr));
				tempLine = nextWord;
				lineStr = tempLine;
			}
		}

		// The line still being built is always appended at the end.
		wrappedText.addElement(new String(lineStr));
	}

	public static String getLocalizedUrl() {
		String url = null;
		// Any failure while reading the property yields null, and languages with no matching
		// branch fall back to the en-GB key.
		try {
			if (Resources.language == "pt") {
				url = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
			} else if (Resources.language == "es") {
				url = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
			} else if (Resources.language == "fr") {
				url = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
			} else if (Resources.language == "de") {
				url = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
			} else if (Resources.language == "it") {
				url = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
			} else {
				url = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
			}
		} catch (Exception e) {
			url = null;
		}

		return url;
	}

	/**
	 *
	 * @param str
	 *            - String to split
	 * @param splitBy
	 *            - sequence
	 * @return String[]
	 */
	public static String[] split(String str, String splitBy) {
		Vector tempSplit = new Vector();
		int startIdx = str.indexOf(splitBy);
		while (startIdx >= 0) {
			tempSplit.addElement(str.substring(0, startIdx));
			str = str.substring(startIdx + splitBy.length());
			startIdx = str.indexOf(splitBy);
		}

		tempSplit.addElement(str);

		String[] splitResult = new String[tempSplit.size()];
		for (int i = 0; i < tempSplit.size(); i++) {
			splitResult[i] = (String) tempSplit.elementAt(i);
		}

		return splitResult;
	}
}
