/*
 * Draws text from one image strip of glyphs laid side by side, using a parallel table of
 * characters and pixel widths. The constructor turns the widths into running start offsets.
 * charsWidth measures a run, and drawChars uses that measure to shift for the anchor before
 * copying each glyph region. Characters missing from the table advance by the space width instead
 * of drawing.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// one row of glyphs; glyph i is widths[i] pixels wide
public final class BitmapFont {

	private Image image;
	private char[] chars;
	private short[] widths;
	private int[] offsets;
	private int spacing;
	private int spaceWidth;

	public BitmapFont(Image image, char[] chars, short[] widths, int spacing, int spaceWidth) {
		this.image = image;
		this.chars = chars;
		this.widths = widths;
		this.spacing = spacing;
		this.spaceWidth = spaceWidth;
		// Running sum of the earlier widths: widths {5, 7, 6} give offsets {0, 5, 12}, the x where
		// each glyph starts in the image.
		offsets = new int[widths.length];
		for (int i = 1; i < widths.length; i++)
			offsets[i] = offsets[i - 1] + widths[i - 1];
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int lineHeight() {
		return getHeight();
	}

	private int indexOf(char c) {
		// Bounded by both arrays, so a character table longer than the widths never yields an
		// index that has no width.
		for (int i = 0; i < chars.length && i < widths.length; i++)
			if (chars[i] == c) return i;
		return -1;
	}

	public int charsWidth(char[] text, int offset, int length) {
		int w = 0;
		for (int i = offset; i < offset + length; i++) {
			int k = indexOf(text[i]);
			// Every character, the last one included, adds the spacing, so "AB" with widths 8 and
			// spacing 1 measures 18.
			w += (k < 0 ? spaceWidth : widths[k]) + spacing;
		}
		return w;
	}

	public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		int w = charsWidth(text, 0, text.length);
		// Horizontal anchor: a width of 18 with HCENTER moves x left by 9, and RIGHT moves it by
		// 18. Vertical centring uses half the image height.
		if ((anchor & Graphics.HCENTER) != 0) x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= w;
		if ((anchor & Graphics.VCENTER) != 0) y -= getHeight() >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= getHeight();
		for (int i = 0; i < text.length; i++) {
			int k = indexOf(text[i]);
			if (k < 0) {
				x += spaceWidth + spacing;
				continue;
			}
			// Copies the glyph's column band at the full image height, placed with its top-left
			// corner at x, y.
			g.drawRegion(image, offsets[k], 0, widths[k], getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[k] + spacing;
		}
	}

	public void drawText(Graphics g, char[] text, int x, int y, int anchor) {
		drawChars(g, text, x, y, anchor);
	}
}
