/*
 * Breaks a string into lines for a BitmapFont. wrap splits at each newline, and wrapParagraph
 * fills lines word by word, measuring each candidate line with the font. The line list is then
 * read through getLine and getHeight.
 */
package sk.minotra.util;

import java.util.Vector;

import sk.minotra.ui.BitmapFont;

/** A text broken into lines that fit a width, at spaces and at "\n". */
public final class WrappedText {
    private BitmapFont font;
    private Vector lines = new Vector();

    public WrappedText(BitmapFont font) {
        this.font = font;
    }

    public final void wrap(String text, int width) {
        lines.removeAllElements();
        int start = 0;
        // The <= lets a trailing newline, or empty text, still add one empty paragraph.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width);
            start = end + 1;
        }
    }

    private void wrapParagraph(String text, int width) {
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word that does not fit starts the next line. The first word of a line is not
            // measured, so a word wider than the width stands alone on its line.
            if (line.length() > 0 && font.stringWidth(joined.toCharArray()) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        // The last line is always added, so an empty paragraph adds one empty line.
        lines.addElement(line);
    }

    public final String getLine(int i) {
        // Indexes past the end give an empty string.
        return i < lines.size() ? (String) lines.elementAt(i) : "";
    }

    public final int getHeight() {
        return lines.size() * font.getHeight();
    }
}
