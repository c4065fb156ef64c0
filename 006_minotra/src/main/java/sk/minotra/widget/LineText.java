/*
 * Holds a block of text lines and draws them one line height apart from a fixed origin.
 * setWrappedText fills it from a TextLayout wrap and setSingleLine from one string. Both add the
 * font padding to the widest line to get maxWidth, and paint draws whatever lines are stored.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;

import sk.minotra.font.BitmapFont;
import sk.minotra.util.TextLayout;

public final class LineText {
    private int originX = 0;
    public int y = 0;
    private int lineCount = 0;
    public int maxWidth = 0;
    private String[] lines;
    
    public LineText() {
        originX = 0;
        this.y = 0;
    }
    
    public LineText(int x, int y) {
        originX = x;
        this.y = y;
    }
    
    public final void setWrappedText(TextLayout l, String _text, BitmapFont font, int wd) {
        int len;
        l.wrap(_text, wd);
        // The layout reports only a pixel height, so the line count is found by dividing that
        // height by the font's line height.
        lineCount = l.getHeight() / font.getLineHeight();
        len = lineCount;
        
        // empty lines are dropped from the top
        for (int i = 0; i < lineCount; ++i) {
            String line = l.getLine(i);
            if(line.length() < 1) {
                --len;
            } else {
                break;
            }
        }
        lines = new String[len];
        
        for (int i = 0; i < len; ++i) {
            String line = l.getLine(i + (lineCount - len));
            lines[i] = line;

            int w = font.getTextWidth(lines[i].toCharArray());
            
            if(maxWidth < w) {
                maxWidth = w;
            }
        }
        lineCount = len;
        maxWidth += font.getPadding();
    }
    
    public final void setSingleLine(String _text, BitmapFont font) {
        lineCount = 1;
        lines = new String[lineCount];
        lines[0] = _text;
        
        maxWidth = font.getTextWidth(lines[0].toCharArray());
        maxWidth += font.getPadding();
    }
    
    public final void paint(Graphics g, BitmapFont font) {
        // With a null font nothing is drawn.
        if(font != null) {
            for(int i=0; i<lineCount; ++i) {
                int dy = y + (i*font.getLineHeight());
                font.drawText(g, lines[i].toCharArray(), originX, dy, 17);
            }
        }
    }
}
