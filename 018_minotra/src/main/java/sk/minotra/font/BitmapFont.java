/*
 * Draws text from one image strip of glyphs. The constructor sums the glyph widths into start
 * offsets, and charsWidth measures a string. drawChars moves the anchor point back by that width
 * or by the image height, then copies each glyph's region from left to right. A character that is
 * not in the table advances the pen by spaceWidth and draws nothing.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A bitmap font cut from one row of glyphs; glyph i starts where glyph i - 1 ends. */
public final class BitmapFont {

	private Image image;
	private char[] chars;
	private short[] widths;
	/**
	 * Left edge of each glyph in the image; offsets[0] stays 0.
	 */
	private int[] offsets;
	private int letterSpacing;
	private int spaceWidth;

	public BitmapFont(Image image, char[] chars, short[] widths, int letterSpacing, int spaceWidth) {
		this.image = image;
		this.chars = chars;
		this.widths = widths;
		this.letterSpacing = letterSpacing;
		this.spaceWidth = spaceWidth;
		offsets = new int[chars.length];
		// Running sum of the widths before glyph i: widths {3, 5, 4} give offsets {0, 3, 8}.
		for (int i = 1; i < chars.length; i++) {
			offsets[i] = offsets[i - 1] + widths[i - 1];
		}
	}

	public final int getHeight() {
		return image.getHeight();
	}

	private int indexOf(char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public final int charsWidth(char[] text) {
		int width = 0;
		for (int i = 0; i < text.length; i++) {
			int glyph = indexOf(text[i]);
			// letterSpacing follows every character, the last one too, so three glyphs of width 4
			// with spacing 1 measure 15.
			width += (glyph < 0 ? spaceWidth : widths[glyph]) + letterSpacing;
		}
		return width;
	}

	public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// Half the width by shift: a width of 15 moves x left by 7.
			x -= charsWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= charsWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		for (int i = 0; i < text.length; i++) {
			int glyph = indexOf(text[i]);
			if (glyph < 0) {
				x += spaceWidth + letterSpacing;
				continue;
			}
			// Each glyph is cut from row 0 at the full height of the image.
			g.drawRegion(image, offsets[glyph], 0, widths[glyph], image.getHeight(), Sprite.TRANS_NONE, x, y,
					Graphics.TOP | Graphics.LEFT);
			x += widths[glyph] + letterSpacing;
		}
	}
}
