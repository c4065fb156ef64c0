/*
 * Draws text from one font image whose glyphs sit side by side in rows. The constructor turns the
 * character map into parallel arrays of characters, widths and source positions. drawString looks
 * up each character with indexOf and hands known glyphs to drawChar, which draws the whole image
 * through a clip window the size of one glyph. Characters missing from the map move the pen by
 * spaceWidth and draw nothing. The caller's clip is saved before drawing and set back at the end,
 * because drawChar replaces it for each glyph.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.engine.HitRect;

/**
 * Pomocna trieda na vykreslovanie textu.
 */
public final class BitmapFont {

    private Image image = null; // obrazok fontu
    private short[] charWidths = null; // sirka jednotlivych pismen
    /**
     * Left edge of each glyph in the image, at the same index as chars and charWidths.
     */
    private short[] srcX = null;
    /**
     * Top edge of each glyph's row in the image.
     */
    private short[] srcY = null;
    private char[] chars = null;
    private int lineHeight = 0; // vyska jedneho pruzku
    private int spaceWidth = 0; // traktuj spacesy ako pismena s touto sirkou
    private int letterSpacing = 0; // odstup medzi pismenami

    /**
     * charWidths must have one entry for every non-newline character in charMap, in the same
     * order; a '\n' in charMap starts the next image row.
     */
    public BitmapFont(Image fontImage, char[] charMap, short[] charWidths,
            int letterSpacing, int spaceWidth) {
        image = fontImage;
        this.charWidths = charWidths;
        this.spaceWidth = spaceWidth;
        this.letterSpacing = letterSpacing;

        int charRows = 1;
        for (int i = 0; i < charMap.length; i++) {
            if (charMap[i] == '\n') {
                charRows++;
            }
        }
        // Every row has the same height, for example a 20-pixel image with one newline gives two
        // rows of 10.
        lineHeight = fontImage.getHeight() / charRows;
        chars = new char[charMap.length - (charRows - 1)];
        srcX = new short[chars.length];
        srcY = new short[chars.length];

        int index = 0;
        int curX = 0, curY = 0;
        for (int i = 0; i < charMap.length; i++) {
            if (charMap[i] == '\n') {
                curX = 0;
                curY += lineHeight;
                continue;
            }

            chars[index] = charMap[i];
            srcX[index] = (short) curX;
            srcY[index] = (short) curY;
            // For "AB\nC" with widths 5, 6, 7, A sits at (0,0), B at (5,0) and C at (0,10).
            curX += charWidths[index];
            index++;
        }
    }

    /**
     * Vykresli retazec uzivatelskym fontom
     */
    public final void drawString(Graphics gc, char[] text, int x, int y, int anchor) {
        int length = text.length;
        HitRect oldClip = new HitRect(gc.getClipX(), gc.getClipY(),
                gc.getClipWidth(), gc.getClipHeight());
        // Moves y to the glyph top, since glyphs are always drawn from their top edge.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= lineHeight;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= (lineHeight / 2); // treba najst exaktnejsi vypocet
        }
        if (((anchor & Graphics.LEFT) != Graphics.LEFT) && (anchor & Graphics.HCENTER) != Graphics.HCENTER) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                // Walks from the last character so x ends up as the left edge of each glyph before
                // it is drawn.
                for (int i = length - 1; i >= 0; i--) {
                    int index = indexOf(text[i]);
                    if (index == -1) {
                        x -= spaceWidth;
                    } else {
                        x -= charWidths[index];
                        drawChar(gc, oldClip, x, y, index);
                        x -= letterSpacing;
                    }
                }
            }
        } else {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                // Centers by half of stringWidth, which includes the letter spacing after the last
                // glyph.
                x -= stringWidth(text) / 2;
            }

            for (int i = 0; i < length; i++) {
                int index = indexOf(text[i]);
                if (index == -1) {
                    x += spaceWidth;
                } else {
                    drawChar(gc, oldClip, x, y, index);
                    x += charWidths[index] + letterSpacing;
                }
            }
        }
        gc.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height); // obnovi povodny clip
    }

    private void drawChar(Graphics gc, HitRect oldClip, int x, int y, int index) {
        // Skips glyphs lying wholly outside the saved clip, so the clip rectangle below never gets
        // a zero or negative size.
        if ((x + charWidths[index] <= oldClip.x)
                || (x >= oldClip.x + oldClip.width) // kresli sa celkom mimo clipu
                || (y + lineHeight <= oldClip.y)
                || (y >= oldClip.y + oldClip.height)) {
            return;
        }
        // Intersects the glyph cell with the saved clip on each side, so text never draws outside
        // the caller's clip.
        HitRect currClip = new HitRect(x, y, charWidths[index], lineHeight);
        if (x < oldClip.x) {
            currClip.x = oldClip.x;
            currClip.width = charWidths[index] - (oldClip.x - x);
        }
        if (y < oldClip.y) {
            currClip.y = oldClip.y;
            currClip.height = lineHeight - (oldClip.y - y);
        }
        if (currClip.x + currClip.width > oldClip.x + oldClip.width) {
            currClip.width -= (currClip.x + currClip.width)
                    - (oldClip.x + oldClip.width);
        }
        if (currClip.y + currClip.height > oldClip.y + oldClip.height) {
            currClip.height -= (currClip.y + currClip.height)
                    - (oldClip.y + oldClip.height);
        }
        gc.setClip(currClip.x, currClip.y, currClip.width, currClip.height);
        // Shifts the image so the glyph's source spot lands at (x,y); a glyph at srcX 5 drawn at x
        // 100 puts the image at 95.
        gc.drawImage(image, x - srcX[index], y - srcY[index], Graphics.TOP
                | Graphics.LEFT);
    }

    /**
     * pomocna metoda na ziskanie indexu pismena
     */
    private int indexOf(char c) {
        // Linear search, so with duplicate characters the first one wins; -1 means unmapped,
        // including plain spaces.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** metoda vrati dlzku retazca */
    public final int stringWidth(char[] text) {
        int length = text.length;
        int width = 0;
        // Adds width plus letterSpacing for each known glyph, so "AB" with widths 5, 6 and spacing
        // 1 gives 13.
        for (int i = length - 1; i >= 0; i--) {
            int index = indexOf(text[i]);
            if (index == -1) { // medzera
                width += spaceWidth;
            } else {
                width += charWidths[index] + letterSpacing;
            }
        }
        return width;
    }

    /** metoda vrati vysku jedneho znaku */
    public final int getLineHeight() {
        return lineHeight;
    }

    /**
     * Leaves every field at its default, with the arrays null and the sizes zero.
     */
    public BitmapFont() {}

    public static void fillWithSentinel(int[] tab) {
        // Overwrites every element with the same marker value; an empty array is left as it is.
        for (int i = 0;i < tab.length;i++) {
            tab[i] = -9999999;
        }
    }
}
