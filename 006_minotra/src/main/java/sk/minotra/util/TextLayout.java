/*
 * Word-wraps text for a BitmapFont: wrap clears the stored lines, cuts the text at each newline
 * and hands each piece to wrapParagraph, which adds words to the current line until the measured
 * width exceeds the limit. getLine and getHeight then read the result.
 */
package sk.minotra.util;

import java.util.Vector;

import sk.minotra.font.BitmapFont;

// Breaks a text into lines that fit a width; '\n' starts a new line.
public final class TextLayout {
    private BitmapFont font;
    private Vector lines = new Vector();

    public TextLayout(BitmapFont font) {
        this.font = font;
    }

    public void wrap(String text, int width) {
        lines.removeAllElements();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            wrapParagraph(text.substring(start, end), width);
            start = end + 1;
        }
        wrapParagraph(text.substring(start), width);
    }

    private void wrapParagraph(String text, int width) {
        String line = "";
        int start = 0;
        // The <= bound lets the word after the final space be taken; an empty paragraph still
        // yields one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the limit is never split; it stands alone on its own line.
            if (line.length() > 0 && font.measureText(joined.toCharArray()) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        lines.addElement(line);
    }

    public String getLine(int i) {
        return (String) lines.elementAt(i);
    }

    public int getHeight() {
        return lines.size() * font.getLineHeight();
    }
}
