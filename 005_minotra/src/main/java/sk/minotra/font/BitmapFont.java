/*
 * Draws strings with a glyph-sheet image in which the glyphs sit side by side in rows, and
 * measures their pixel width. The constructor finds each glyph's source rectangle from the
 * character list and per-glyph advances. drawString and the width methods then look each character
 * up through the same linear search. Any character missing from the list is drawn and measured as
 * a blank gap of spaceWidth. Two static helpers also turn times and large integers into display
 * strings.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {

    private Image image = null;
    /**
     * Glyph widths in pixels, indexed by a glyph's position in chars after newlines are removed;
     * each width also sets how wide a region is copied from the image.
     */
    private short[] advances = null;
    /**
     * Top-left source coordinates of each glyph in the image, filled by the constructor in the
     * same order as chars and advances.
     */
    private short[] xPositions = null;
    private short[] yPositions = null;
    private char[] chars = null;
    private int lineHeight=0;
    /**
     * Horizontal gap used for every character not found in chars, space included.
     */
    private int spaceWidth = 0;
    private int letterSpacing = 0;

    /**
     * In the chars argument, '\n' marks the start of the next glyph row in the image. advances
     * needs one entry per non-newline character, in the same order.
     */
    public BitmapFont(final Image image, final char[] chars, final short[] advances, int letterSpacing, int spaceWidth) {
        this.image = image;
        this.advances = advances;
        this.spaceWidth = spaceWidth;
        this.letterSpacing = letterSpacing;

        //compute number of lines
        int ln=1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {ln++;}
        }
        // All rows share one height, so image height is split evenly. For example, "AB\nCD" gives
        // ln = 2, and a 20-pixel-high image gives lineHeight 10.
        lineHeight = image.getHeight() / ln;
        
        // Newlines only mark rows and are not stored, so the lookup array drops ln - 1 entries.
        this.chars = new char[chars.length-(ln-1)];
        this.xPositions = new short[this.chars.length];
        this.yPositions = new short[this.chars.length];
        int curx=0;
        int cury=0;
        int idx=0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                curx=0;
                cury+=lineHeight;
            }
            else {
                this.chars[idx] = chars[i];
                
                this.xPositions[idx] = (short)curx;
                this.yPositions[idx] = (short)cury;
                // Glyphs in a row are packed left to right by their advances. For "AB\nCD", B
                // starts at x = advances[0], and C restarts at (0, lineHeight).
                curx += advances[idx];

                idx++;
            }
        }        
    }

    public final void drawString(final Graphics g, final String s, int x, int y, final int anchor) {
        final int len = s.length();
        int index;

        // Vertical anchoring shifts y by one line height, since drawing always uses the glyph's
        // top edge.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= lineHeight;
        }
        else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= lineHeight / 2;
        }

        // LEFT and HCENTER share the forward loop. RIGHT walks the string from its last character,
        // so no width needs computing first.
        if (((anchor & Graphics.HCENTER) != Graphics.HCENTER) && ((anchor & Graphics.LEFT) != Graphics.LEFT)) {
            // right-anchored text is drawn backwards from the last character
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                for (int i = len - 1; i >= 0; i--) {
                    if ((index = indexOf(s.charAt(i))) == -1) {
                        x -= spaceWidth;
                        continue;
                    }

                    // The glyph is moved left by its own width before drawing, so its right edge
                    // lands on the current x.
                    x -= advances[index];
                    g.drawRegion(image, xPositions[index], yPositions[index], advances[index], lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                    x -= letterSpacing;
                }
            }
        }
        else {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                // Shifting by half of stringWidth, which counts letterSpacing after every glyph,
                // centers the text that the forward loop then draws.
                x -= stringWidth(s) / 2;
            }
            for (int i = 0; i < len; i++) {
                if ((index = indexOf(s.charAt(i))) == -1) {
                    x += spaceWidth;
                    continue;
                }

                g.drawRegion( image, xPositions[index], yPositions[index], advances[index], lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += advances[index] + letterSpacing;
            }
        }
    }

    /**
     * Linear scan that returns the first matching position, or -1. Its result indexes advances,
     * xPositions and yPositions.
     */
    private int indexOf(final char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses the same sum as stringWidth. Each known glyph adds its advance plus letterSpacing, and
     * each unknown character adds spaceWidth.
     */
    public final int charsWidth(final char[] ch) {
        int stringWidth = 0;
        int c;
        for (int i = ch.length - 1; i >= 0; i--) {
            if ((c = indexOf(ch[i])) == -1) {
                stringWidth += spaceWidth;
                continue;
            }

            stringWidth += advances[c] + letterSpacing;
        }

        return stringWidth;
    }

    public final int stringWidth(final String str) {
        int stringWidth = 0;
        int c;

        for (int i = str.length() - 1; i >= 0; i--) {
            if ((c = indexOf(str.charAt(i))) == -1) {
                stringWidth += spaceWidth;
                continue;
            }

            stringWidth += advances[c] + letterSpacing;
        }

        return stringWidth;
    }

    public final int getHeight() {
        return lineHeight;
    }

    /**
     * Leaves every array null and lineHeight 0, so only the static helpers work on an instance
     * built this way.
     */
    public BitmapFont() {
    }

    /**
     * Hours appear only when nonzero; minutes and seconds are always two digits. For example, 3725
     * gives "1:02:05" and 59 gives "00:59".
     */
    public static String formatTime(int seconds) {
        String ret = "";
        int h = seconds / 3600;
        if (h > 0) {
            ret = Integer.toString(h) + ":";
        }
        int m = (seconds % 3600) / 60;
        if (m > 9) {
            ret += Integer.toString(m) + ":";
        }
        else if (m > 0) {
            ret += "0" + Integer.toString(m) + ":";
        }
        else {
            ret += "00:";
        }
        int s = seconds % 60;
        if (s > 9) {
            ret += Integer.toString(s);
        }
        else if (s > 0) {
            ret += "0" + Integer.toString(s);
        }
        else {
            ret += "00";
        }
        return ret; 
    }

    /**
     * Peels off groups of three digits from the right and pads each group to three digits after a
     * space. For example, 1005 gives "1 005" and 1234567 gives "1 234 567".
     */
    public static String formatNumber(int num) {
        StringBuffer ret = new StringBuffer();
        int p=num;
        while (p >= 1000) {
            if ((p % 1000) == 0) {
                ret.insert(0, " 000");
            }
            else if ((p % 1000) < 10) {
                ret.insert(0, Integer.toString(p % 1000)).insert(0, " 00");
            }
            else if ((p % 1000) < 100) {
                ret.insert(0, Integer.toString(p % 1000)).insert(0, " 0");
            }
            else {
                ret.insert(0, Integer.toString(p % 1000)).insert(0, ' ');
            }
            p/=1000;
        }
        ret.insert(0, Integer.toString(p));
        return ret.toString();
    }
}
