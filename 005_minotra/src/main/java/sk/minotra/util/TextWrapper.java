package sk.minotra.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.font.BitmapFont;

/**
 * Wraps longer strings to multiple lines of fixed width, to fit on the screen.
 * Can draw the lines to screen, using either a bitmap font or a system font.
 * 
 */

public final class TextWrapper {
	public static final int SLOT_EMPTY = -9999999;

	public static void clearSlots(int[] slots) {
		for (int i = 0; i < slots.length; i++)
			slots[i] = SLOT_EMPTY;
	}

	public static boolean containsSlot(int[] slots, int value) {
		int foundSlot = -1;

		for (int i = 0; i < slots.length; i++)
			if (slots[i] == value) {
				foundSlot = i;
				break;
			}

		return (foundSlot != -1);
	}

	public static void addUnique(int[] slots, int value) {
		if (!containsSlot(slots, value))
			addSlot(slots, value);
	}

	public static void addSlot(int[] slots, int value) {
		for (int i = 0; i < slots.length; i++)
			if (slots[i] == SLOT_EMPTY) {
				slots[i] = value;
				break;
			}
	}

	public static int removeSlot(int[] slots, int value) {
		int removed = 0;

		for (int i = 0; i < slots.length; i++)
			if (slots[i] == value) {
				slots[i] = SLOT_EMPTY;
				removed++;
			}

		return removed;
	}

	private Vector lines = null;

	private Font font = null;
	private BitmapFont customFont = null;

	private int color = 0x0000ff00;
	private int scrollOffset = 0;

	public TextWrapper() {
	}

	/**
	 * Creates a new TextWrapper using the given system font.
	 * 
	 */
	public TextWrapper(Font font) {
		this.font = font;
	}

	/**
	 * Creates a new TextWrapper using the given bitmap font.
	 * 
	 */
	public TextWrapper(BitmapFont font) {
		customFont = font;
	}

	/**
	 * Completely breaks down the given line into multiple lines of fixed width,
	 * and adds them to the given Vector.
	 * 
	 */
	private void wrapLine(Vector lines, String text, int width) {
		String currentWord;
		String currentLine = "";
		String nextLine = "";
		int wordWidth = 0;
		Tokenizer wordTokenizer = new Tokenizer(text, " ");

		while (wordTokenizer.hasMore()) {
			currentWord = wordTokenizer.next();
			currentLine += (currentLine == "") ? "" : " ";
			currentLine += currentWord;

			if (customFont != null) {
				wordWidth = customFont.charsWidth(currentLine.toCharArray());
			} else if (font != null) {
				wordWidth = font.stringWidth(currentLine);
			}

			if (wordWidth <= width) {
				nextLine = new String(currentLine);
			} else {
				lines.addElement(new String(nextLine));
				currentLine = currentWord;
				nextLine = currentWord;
			}
		}

		lines.addElement(new String(nextLine));
	}

	/**
	 * Breaks the given text into multiple lines of fixed width.
	 * 
	 */
	public final void wrapText(String text, int width) {
		Vector textLines = new Vector();
		Tokenizer lineTokenizer = new Tokenizer(text, "\n");

		while (lineTokenizer.hasMore())
			textLines.addElement(lineTokenizer.next());

		lines = new Vector();
		int size = textLines.size();

		for (int i = 0; i < size; i++)
			wrapLine(lines, (String) textLines.elementAt(i), width);
	}

	/**
	 * Draw the text onto the screen in the given rectangle.
	 * 
	 */
	public final void paint(Graphics graphics, Rect rect, int anchor) {
		int x, y, totalHeight = 0;
		int finalX, finalY;
		Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight());
		Rect query = clip.intersection(rect);

		if (query == null)
			return;

		graphics.setClip(query.x, query.y, query.width, query.height);

		if (customFont != null) {
			totalHeight = customFont.getHeight();
		} else if (font != null) {
			totalHeight = font.getHeight();
		}

		int size = lines.size();

		x = rect.x;
		y = rect.y;

		for (int i = 0; i < size; i++) {
			finalX = x;
			finalY = y + (i * totalHeight);

			if (customFont != null) {
				customFont.drawString(graphics, (String) lines.elementAt(i),
						finalX, finalY - scrollOffset, Graphics.TOP
								| Graphics.LEFT);
			} else if (font != null) {
				graphics.setColor(color);
				graphics.drawString((String) lines.elementAt(i), finalX,
						finalY - scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	/**
	 * Sets the drawing color of lines painted to the screen. Works only for
	 * system fonts.
	 * 
	 */
	public final void setColor(int argb) {
		color = argb;
	}

	/**
	 * Return the total height (in pixels) of the wrapped text, when painted to
	 * the screen.
	 * 
	 */
	public final int getContentHeight() {
		return lines.size() * getLineHeight();
	}

	/**
	 * Return the height (in pixels) of a line of wrapped text, when painted to
	 * the screen.
	 * 
	 */
	public final int getLineHeight() {
		if (customFont != null) {
			return customFont.getHeight();
		} else if (font != null) {
			return font.getHeight();
		}

		return 0;
	}

	/**
	 * Sets the vertical scroll offset of the wrapped text; negative values
	 * are clamped to zero.
	 * 
	 */
	public final void setScrollOffset(int offset) {
		scrollOffset = offset;
		if (scrollOffset < 0)
			scrollOffset = 0;
	}

	/**
	 * Returns the current vertical scroll offset of the wrapped text.
	 * 
	 */
	public final int getScrollOffset() {
		return scrollOffset;
	}
}
