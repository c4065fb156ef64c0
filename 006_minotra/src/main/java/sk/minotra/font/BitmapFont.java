/*
 * Draws text with a bitmap font whose glyphs sit side by side in one image row. The constructor
 * turns glyph widths into start offsets, measureText sums per-character advances, and drawText
 * uses that width to apply the anchor before copying each glyph region. Characters are found by a
 * linear search of chars, and a character absent from it takes a space's width but draws nothing.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Glyphs stand left to right in one row of the image, each as wide as its entry in widths.
public final class BitmapFont {
    private Image image;
    private char[] chars;
    private short[] widths;
    private int[] offsets;
    private int spacing, spaceWidth, height;

    public BitmapFont(Image image, char[] chars, short[] widths, int spacing, int spaceWidth) {
        this.image = image;
        this.chars = chars;
        this.widths = widths;
        this.spacing = spacing;
        this.spaceWidth = spaceWidth;
        height = image.getHeight();
        // offsets[0] stays 0 and each next glyph starts where the last ended: widths {5,3,4} give
        // offsets {0,5,8}.
        offsets = new int[chars.length];
        for (int i = 1; i < chars.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
    }

    private int indexOf(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    // a character the font lacks advances like a space
    private int advance(int index) {
        // spacing is added after every character, the last one included, so it also counts in
        // measureText.
        return (index < 0 ? spaceWidth : widths[index]) + spacing;
    }

    public int measureText(char[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            width += advance(indexOf(text[i]));
        }
        return width;
    }

    public int getTextWidth(char[] text) {
        return measureText(text);
    }

    public int getLineHeight() {
        return height;
    }

    public int getHeight() {
        return height;
    }

    public int getPadding() {
        return spacing;
    }

    public void drawText(Graphics g, char[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Only one horizontal and one vertical shift applies; HCENTER wins over RIGHT, VCENTER
            // over BOTTOM, and LEFT or TOP leave the point as given.
            x -= measureText(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureText(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length; i++) {
            int index = indexOf(text[i]);
            // Zero-width glyphs are skipped but still advance by the spacing.
            if (index >= 0 && widths[index] > 0) {
                g.drawRegion(image, offsets[index], 0, widths[index], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += advance(index);
        }
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor);
    }
}
