/*
 * Places and draws a block of wrapped text centred on an anchor point, optionally inside a
 * nine-patch frame. setTextLayout must run first: it stores the lines and measures the widest line
 * and the total height. showSized or showWithHeight then sizes the frame and turns on frame
 * drawing, and paintFrame or paintWithText renders it. shiftY moves the frame and the text anchor
 * together.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.util.TextLayout;

public final class TextBox {
    private int x2 = 0, y2 = 0, max_width = 0;
    public int x = 0, y = 0, width = 0, height = 0;
    private int width2 = 0, lineCount = 0, destY = 0, destHeight = 0;
    private String[] text;
    private boolean wide = false;
    
    public TextBox(int _x, int _y, int maxWidth) {
        max_width = maxWidth;
        x2 = _x;
        y2 = _y;
    }
    
    /**
     * Returns y minus half the height; the frame is drawn centred on y, so this is its top edge
     * unless the height was raised to two tile heights.
     */
    public final int getCenterY() {
        return y - (height>>1);
    }
    
    public final void setTextLayout(TextLayout l, String _text, BitmapFont font) {
        int i;

        l.wrap(_text, max_width);
        lineCount = l.getHeight() / font.getLineHeight();
        int shownLines = lineCount;

        // empty lines are dropped from the top
        for (i=0; i < lineCount; ++i) {
                String line = l.getLine(i);
                // Counts leading empty lines only; the loop stops at the first non-empty line.
                if(line.length() < 1) --shownLines;
                else break;
        }

        text = new String[shownLines];

        for (i=0; i < shownLines; ++i) {
                String line = l.getLine(i + (lineCount - shownLines));
                text[i] = line;

                int w = font.getTextWidth(text[i].toCharArray());
                if(width2 < w) width2 = w;
        }
        lineCount = shownLines;
        // destY is half the text height, so paintWithText can start the first line that far above
        // y2 and centre the block on it.
        destY = (lineCount*font.getLineHeight()) / 2;
        destHeight = lineCount*font.getLineHeight();
        width2 += font.getPadding();
    }
    
    public final void showSized(int w, int h) {
        wide = true;
        x = x2;
        // The frame centre is placed half the text height below the anchor y2.
        y = y2 + (destHeight>>1);
        width = w;
        height = h;
    }
    
    public final void showWithHeight(int h) {
        wide = true;
        // The frame is at least max_width wide, and wider if the widest line plus padding exceeds
        // that. Its height is the text height plus the extra h: 3 lines of 12 px with h 16 give
        // 52.
        if(width2 > max_width) {
            width = width2;
        } else {
            width = max_width;
        }
        height = destHeight + h;
        x = x2;
        y = y2;
    }
    
    public final void shiftY(int dy){
        y += dy;
        // Both values move so that text drawn from y2 stays inside the frame drawn at y.
        y2 += dy;
    }
    
    public final void paintFrame(Graphics g, Sprite frames){
        // wide is set only by the show methods, so no frame is drawn until one of them has run.
        if(wide){
            drawNinePatch(g, frames, x, y, width, height);
        }
    }
    
    public final void paintWithText(Graphics g, Sprite frames, BitmapFont font) {
        if(wide){
            drawNinePatch(g, frames, x, y, width, height);
        }
        if(font != null){
            for(int i=0; i<lineCount; ++i){
                // Text is drawn from x2,y2 even without a frame: with 3 lines of 12 px, destY is
                // 18 and the lines start at y2-18, y2-6 and y2+6.
                int dy = y2 + (i*font.getLineHeight()) - destY;
                font.drawText(g, text[i].toCharArray(), x2, dy, 17);
            }
        }
    }
    
    // sprite frames 0..8 are the border tiles, row by row: top, middle, bottom
    private static void drawNinePatch(Graphics g, Sprite frame, int _x, int _y, int w, int h){
        // Works like NinePatch.drawNinePatch: height raised to two tile heights, corners painted
        // once, edges and centre tiled with the clip trimming the overhang, and the clip reset to
        // the full screen after each run.
        int centerX = _x;
        int centerY = _y;
    
        int frameW = w;
        int frameH = h;

        Sprite frames = frame;
        Graphics g2  = g;
        if(frameH < frames.getHeight()<<1){
            frameH = frames.getHeight()<<1;
        }

        int sx = centerX - (frameW>>1);
        int sy = centerY - (frameH>>1);

        int nx = (frameW - (frames.getWidth()<<1)) / frames.getWidth() + 1;
        int ny = (frameH - (frames.getHeight()<<1)) / frames.getHeight() + 1;

        int corner_h = frameH - (frames.getHeight()<<1);
        int corner_w = frameW - (frames.getWidth()<<1);

        int dx = sx;
        int dy = sy;

        int i;

        frames.setFrame(0);
        frames.setPosition(sx, sy);
        frames.paint(g2);
        g2.setClip(sx, sy+frames.getHeight(), sk.minotra.MainCanvas.screenWidth, corner_h);

        for(i=0; i<ny; ++i){
                dy += frames.getHeight();
                frames.setFrame(3);
                frames.setPosition(sx, dy);
                frames.paint(g2);
        }
        g2.setClip(0, 0, sk.minotra.MainCanvas.screenWidth, sk.minotra.MainCanvas.screenHeight);

        dx = sx;
        dy = sy+frameH-frames.getHeight();
        frames.setFrame(6);
        frames.setPosition(sx, dy);
        frames.paint(g2);

        for(i=0,g2.setClip(sx+frames.getWidth(), sy, corner_w, sk.minotra.MainCanvas.screenHeight); i<nx; ++i){
                dx += frames.getWidth();
                dy = sy;
                frames.setFrame(1);
                frames.setPosition(dx, dy);
                frames.paint(g2);

                for(int j=0; j<ny; ++j){
                        dy += frames.getHeight();
                        frames.setFrame(4);
                        frames.setPosition(dx, dy);
                        frames.paint(g2);
                }
                dy = sy+frameH-frames.getHeight();
                frames.setFrame(7);
                frames.setPosition(dx, dy);
                frames.paint(g2);
        }
        g2.setClip(0, 0, sk.minotra.MainCanvas.screenWidth, sk.minotra.MainCanvas.screenHeight);

        dx = sx+frameW-frames.getWidth();
        dy = sy;
        frames.setFrame(2);
        frames.setPosition(dx, dy);
        frames.paint(g2);
        g2.setClip(dx, sy+frames.getHeight(), sk.minotra.MainCanvas.screenWidth, corner_h);

        for(i=0; i<ny; ++i){
                dy += frames.getHeight();
                frames.setFrame(5);
                frames.setPosition(dx, dy);
                frames.paint(g2);
        }
        dx = sx+frameW-frames.getWidth();
        dy = sy+frameH-frames.getHeight();

        g2.setClip(0, 0, sk.minotra.MainCanvas.screenWidth, sk.minotra.MainCanvas.screenHeight);

        frames.setFrame(8);
        frames.setPosition(dx, dy);
        frames.paint(g2);
    }
}
