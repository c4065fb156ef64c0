/*
 * Wraps a string into lines and paints them inside a rectangle, through either a device Font or a
 * BitmapFont, whichever constructor was used. setText fills the line list that getHeight and paint
 * read, so it has to run before either gives a useful result. paint clips to the area, offsets the
 * lines by the scroll amount, skips lines outside the area and restores the caller's clip.
 */
package sk.minotra.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// text wrapped to a width, drawn into a rectangle from a scroll offset
public final class TextDrawer {

	private Font font;
	private BitmapFont bitmapFont;
	private int color = 0xFFFFFF;
	private Vector lines = new Vector();

	public TextDrawer(Font font) {
		this.font = font;
	}

	public TextDrawer(BitmapFont font) {
		this.bitmapFont = font;
	}

	public void setColor(int color) {
		this.color = color;
	}

	private int lineHeight() {
		// Exactly one of the two fonts is set, chosen by the constructor.
		return font != null ? font.getHeight() : bitmapFont.getHeight();
	}

	private int width(char[] c, int from, int to) {
		return font != null ? font.charsWidth(c, from, to - from) : bitmapFont.charsWidth(c, from, to - from);
	}

	// breaks the text at spaces to the width and at every "\n"
	public void setText(String text, int width) {
		lines.removeAllElements();
		char[] c = text.toCharArray();
		int start = 0;
		int space = -1;
		// Runs one past the end so the last piece is always added. Empty text yields a single
		// empty line.
		for (int i = 0; i <= c.length; i++) {
			if (i == c.length || c[i] == '\n') {
				lines.addElement(new String(c, start, i - start));
				start = i + 1;
				space = -1;
			} else if (width(c, start, i + 1) > width && space > start) {
				lines.addElement(new String(c, start, space - start));
				start = space + 1;
				space = -1;
				// Rewinds so the loop resumes at the first character after the space and measures
				// the new line from there.
				i = start - 1;
			} else if (c[i] == ' ') {
				space = i;
			}
		}
	}

	public void layout() {
	}

	public void prepare() {
	}

	public int getHeight() {
		return lines.size() * lineHeight();
	}

	public int getTextHeight() {
		return getHeight();
	}

	public int textHeight() {
		return getHeight();
	}

	public void paint(Graphics g, Rect area, int scrollY, int anchor) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(area.x, area.y, area.width, area.height);
		// Only HCENTER moves x. Every other anchor draws from the left edge of the area.
		int x = (anchor & Graphics.HCENTER) != 0 ? area.centerX() : area.x;
		int y = area.y - scrollY;
		for (int i = 0; i < lines.size(); i++, y += lineHeight()) {
			// Skips lines wholly above or below the area. The clip trims lines that are partly
			// visible.
			if (y + lineHeight() < area.y || y > area.bottom()) continue;
			String line = (String) lines.elementAt(i);
			if (font != null) {
				g.setFont(font);
				g.setColor(color);
				g.drawString(line, x, y, anchor);
			} else {
				bitmapFont.drawChars(g, line.toCharArray(), x, y, anchor);
			}
		}
		// Puts back the clip saved at entry.
		g.setClip(cx, cy, cw, ch);
	}

	public void draw(Graphics g, Rect area, int scrollY, int anchor) {
		paint(g, area, scrollY, anchor);
	}

	// marks every slot free
	public static void fill(int[] slots) {
		// Writes -9999999 into every slot, the same free marker that ArrayUtil uses.
		for (int i = 0; i < slots.length; i++)
			slots[i] = -9999999;
	}
}
