/*
 * Draws text from a single-row glyph image, with per-glyph widths turned into start offsets in the
 * constructor. stringWidth measures a text. drawChars uses that measure only to centre
 * horizontally, then copies each glyph region left to right, advancing by the space width for
 * characters not in the table. The static drawFrame paints a three-part panel sprite stretched to
 * a rectangle's height.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rect;

/** A font cut from one row of glyphs; glyph i starts where glyph i - 1 ends. */
public final class BitmapFont {
    private Image image;
    private char[] chars;
    private short[] widths;
    private short[] offsets;
    private int spacing;
    private int spaceWidth;

    public BitmapFont(Image image, char[] chars, short[] widths, int spacing, int spaceWidth) {
        this.image = image;
        this.chars = chars;
        this.widths = widths;
        this.spacing = spacing;
        this.spaceWidth = spaceWidth;
        offsets = new short[chars.length];
        for (int i = 1; i < chars.length; i++) {
            // Start x of each glyph: widths {8, 8, 8} give offsets {0, 8, 16}.
            offsets[i] = (short) (offsets[i - 1] + widths[i - 1]);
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

    public final int stringWidth(char[] text) {
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            int g = indexOf(text[i]);
            // Spacing follows every character, the last one included.
            w += (g < 0 ? spaceWidth : widths[g]) + spacing;
        }
        return w;
    }

    public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        // HCENTER is the only anchor handled. Any other anchor draws with x as the left edge and y
        // as the top.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        }
        for (int i = 0; i < text.length; i++) {
            int c = indexOf(text[i]);
            if (c < 0) {
                x += spaceWidth + spacing;
                continue;
            }
            // The region is the glyph's column band over the whole image height.
            g.drawRegion(image, offsets[c], 0, widths[c], image.getHeight(), Sprite.TRANS_NONE, x, y,
                    Graphics.TOP | Graphics.LEFT);
            x += widths[c] + spacing;
        }
    }

    /** A panel of the rect's height: frame 0 on top, frame 1 repeated, frame 2 at the bottom. */
    public static void drawFrame(Graphics g, Sprite sprite, Rect r) {
        int h = sprite.getHeight();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // Limits the middle tiles to the band between the caps, intersected with the current clip.
        g.clipRect(r.x, r.y + h, r.width, r.height - (h << 1));
        sprite.setFrame(1);
        // For r.y 10, height 100 and h 16, tiles go at 26, 42, 58, 74 and 90, and the clip cuts
        // the last one off at 94.
        for (int y = r.y + h; y < r.bottom() - h; y += h) {
            sprite.setPosition(r.x, y);
            sprite.paint(g);
        }
        g.setClip(cx, cy, cw, ch);
        // The caps are drawn after the clip is restored, so the middle band does not trim them.
        sprite.setFrame(0);
        sprite.setPosition(r.x, r.y);
        sprite.paint(g);
        sprite.setFrame(2);
        sprite.setPosition(r.x, r.bottom() - h);
        sprite.paint(g);
    }
}
