/*
 * Word-wraps text into lines using a BitmapFont's widths, then draws those lines scrolled and
 * aligned inside a rectangle. setText must run before draw or getTextHeight, since both read the
 * lines it builds. With a null measurer every width and line height is 0, so nothing wraps and
 * draw paints nothing.
 */
package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.Rect;
import sk.minotra.graphics.BitmapFont;

public final class  TextBox {
    private Vector lines = null;
    private Font font = null;
    private BitmapFont measurer = null;
    private int lineColor = 0x00ff00;

    public TextBox(BitmapFont measurer) {
        this.measurer = measurer;
    }

    // splits one paragraph into lines that fit into maxWidth
    private void wrapLine(Vector lines, String s, int maxWidth) {
        // Example, with 10 pixels per character and maxWidth 50: "aa bb cc" gives "aa bb" (50,
        // fits), then "cc".
        String result = "";
        String buff = "";
        int strWidth = 0;
        String str = null;
        StringSplitter ss = new StringSplitter(s, " ");
        while (ss.hasMore()) {
            str = ss.next();
            // result starts as the interned literal "", so == matches only before the first word
            // and no leading space is added.
            result = result + ((result == "") ? "" : " ") + str;
            if (measurer != null) {
                strWidth = measurer.measureWidth(result.toCharArray());
            }
            if (strWidth <= maxWidth) {
                buff = new String(result);
            } else {
                // The new line starts with the overflowing word, so a word wider than maxWidth is
                // kept whole on its own line.
                result = str;
                lines.addElement(new String(buff));
                buff = str;
            }
        }
        // The pending line is always added, so each paragraph yields at least one line, which is
        // empty when the paragraph has no words.
        lines.addElement(new String(buff));
    }

    public final void setText(String sText, int width) {
        StringSplitter ss;
        Vector vlines = new Vector();
        String str = null;
        // Newlines end paragraphs, and each paragraph is wrapped separately.
        ss = new StringSplitter(sText, "\n");
        while (ss.hasMore()) {
            vlines.addElement(ss.next());
        }
        
        lines = new Vector();
        int size = vlines.size();
        for (int i = 0; i < size; i++) {
            str = (String) vlines.elementAt(i);
            wrapLine(lines, str, width);
        }
    }
    
    public final void draw(Graphics g, Rect r, int scrollY, int anchor) {
        int lineHeight = 0;
        Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setClip(r.left, r.top, r.width, r.height);
        
        if (measurer != null) {
            lineHeight = measurer.getLineHeight();
        }
                
        int h = lines.size();
        int offsetX = r.left, offsetY = r.top;
        
        // BOTTOM puts the last line's y at the bottom edge, and VCENTER centres the span from the
        // first to the last line's y.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            offsetY = r.getBottom() - (h - 1) * lineHeight;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            offsetY = r.getCenterY() - ((h - 1) * lineHeight) / 2;
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            offsetX = r.getRight();
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            offsetX = r.getCenterX();
        }

        
        for (int i = 0; i < h; i++) {
            if (measurer != null) {
                // The anchor is passed on, so each line aligns to offsetX on its own.
                measurer.drawText(g, ((String)lines.elementAt(i)).toCharArray(),
                                    offsetX, offsetY + i * lineHeight - scrollY, anchor);
            }
        }

        // Restores the caller's clip so later painting is not confined to r.
        g.setClip(clip.left, clip.top, clip.width, clip.height);
    }
    
    public final int getTextHeight() {
        int lineHeight = 0;
        
        if (measurer != null) {
            lineHeight = measurer.getLineHeight();
        }
        
        return lines.size() * lineHeight;
    }

}
