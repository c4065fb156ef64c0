/*
 * Draws text from one glyph-strip image. The constructor works out where each character sits in
 * the image. drawText places each glyph by clipping the screen to that glyph's cell, then drawing
 * the whole image offset so the cell lands at the pen position. Characters not in the font become
 * blank gaps of spaceWidth. measureWidth gives the width used for centred text, and drawText
 * restores the caller's clip when it finishes.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image = null;
    private short[] advances = null;
    private short[] offsetX = null;
    private short[] offsetY = null;
    private char[] chars = null;
    private int lineHeight = 0;
    private int spaceWidth = 0;
    private int letterSpacing = 0;

    public BitmapFont() {}

    /**
     * chars lists the glyphs in image order, with newline characters marking the start of a new
     * image row; advances holds one width per non-newline character. Rows are treated as equally
     * tall, so lineHeight is the image height divided by the row count. Example: chars "AB\nC",
     * advances {5,6,7} and height 20 give two rows of 10, with A at (0,0), B at (5,0) and C at
     * (0,10).
     */
    public BitmapFont(Image image, char[] chars, short[] advances, int letterSpacing, int spaceWidth) {
        this.image = image;
        this.advances = advances;
        this.spaceWidth = spaceWidth;
        this.letterSpacing = letterSpacing;
        int count = 1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 0x000a)
                count++;
        }
        this.lineHeight = image.getHeight() / count;
        this.chars = new char[chars.length - (count - 1)];
        this.offsetX = new short[this.chars.length];
        this.offsetY = new short[this.chars.length];
        int k = 0;
        int xoff = 0;
        int yoff = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != 0x000a) {
                this.chars[k] = chars[i];
                this.offsetX[k] = (short) xoff;
                this.offsetY[k] = (short) yoff;
                // advances is indexed by k, the position among non-newline characters, not by i.
                xoff += advances[k];
                k++;
            } else {
                xoff = 0;
                yoff += this.lineHeight;
            }
        }
    }

    /**
     * anchor takes the Graphics anchor constants, and if none of LEFT, HCENTER or RIGHT is set,
     * nothing is drawn. Vertically, y is the top unless BOTTOM or VCENTER raises it by a full or
     * half line.
     */
    public final void drawText(Graphics g, char[] text, int x, int y, int anchor) {
        int width = text.length;
        // Saved so each glyph's clip can be intersected with it, and so it can be restored at the
        // end.
        Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        int index;
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
            y -= this.lineHeight;
        else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
            y -= (this.lineHeight / 2);
        if (((anchor & Graphics.LEFT) == Graphics.LEFT) || ((anchor & Graphics.HCENTER) == Graphics.HCENTER)) {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                x -= (measureWidth(text) / 2);
            for (int i = 0; i < width; i++) {
                index = indexOf(text[i]);
                if (index == -1)
                    x += this.spaceWidth;
                else {
                    drawChar(g, oldClip, x, y, index);
                    x = x + this.advances[index] + this.letterSpacing;
                }
            }
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            // For RIGHT, x is the right edge, so characters are laid out from the last one
            // backwards, subtracting each advance before drawing.
            for (int i = width - 1; i >= 0; i--) {
                index = indexOf(text[i]);
                if (index == -1)
                    x -= this.spaceWidth;
                else {
                    x = x - this.advances[index];
                    drawChar(g, oldClip, x, y, index);
                    x -= this.letterSpacing;
                }
            }
        }
        g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
    }

    private void drawChar(Graphics g, Rect oldClip, int x, int y, int index) {
        // Skips any glyph whose cell lies wholly outside the caller's clip; otherwise shrinks the
        // cell to its overlap with that clip. Example: with a clip spanning x 0..100, a glyph at
        // x=-3 with advance 8 gets clip x=0, width 5.
        if (!(((x + this.advances[index]) <= oldClip.x) || (x >= oldClip.x + oldClip.width) || ((y + this.lineHeight) <= oldClip.y) || (y >= oldClip.y + oldClip.height))) {
            Rect adjustedClip = new Rect(x, y, this.advances[index], this.lineHeight);
            if (x < oldClip.x) {
                adjustedClip.x = oldClip.x;
                adjustedClip.width = (this.advances[index] - (oldClip.x - x));
            }
            if (y < oldClip.y) {
                adjustedClip.y = oldClip.y;
                adjustedClip.height = (this.lineHeight - (oldClip.y - y));
            }
            if (adjustedClip.x + adjustedClip.width > oldClip.x + oldClip.width) {
                adjustedClip.width = (adjustedClip.width - ((adjustedClip.x + adjustedClip.width) - (oldClip.x + oldClip.width)));
            }
            if (adjustedClip.y + adjustedClip.height > oldClip.y + oldClip.height) {
                adjustedClip.height = (adjustedClip.height - ((adjustedClip.y + adjustedClip.height) - (oldClip.y + oldClip.height)));
            }
            g.setClip(adjustedClip.x, adjustedClip.y, adjustedClip.width, adjustedClip.height);
            // Shifting the image by the glyph's atlas offset makes only that glyph show through
            // the clip.
            g.drawImage(this.image, (x - this.offsetX[index]), (y - this.offsetY[index]), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Linear search over the compacted character list; -1 means the character is not in the font.
     */
    private int indexOf(char c) {
        for (int i = 0; i < this.chars.length; i++) {
            if (this.chars[i] == c)
                return i;
        }
        return -1;
    }

    /**
     * Adds the same steps drawText takes, so the total includes letterSpacing after the last
     * glyph. For example, "AB" with advances 5 and 6 and spacing 1 measures 13.
     */
    public final int measureWidth(char[] text) {
        int width = 0;
        for (int i = text.length - 1; i >= 0; i--) {
            int index = indexOf(text[i]);
            if (index == -1)
                width += this.spaceWidth;
            else
                width = width + this.advances[index] + this.letterSpacing;
        }
        return width;
    }

    public final int getHeight() {
        return this.lineHeight;
    }

}
