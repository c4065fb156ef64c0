/*
 * Shows wrapped text in a clipped rectangle that scrolls vertically while the public scrollingUp
 * or scrollingDown flag is set, with a rounded scrollbar thumb at its right edge. init must run
 * before setText, because setText reads and positions the thumb. After that, each update call
 * moves the scroll position one step, and paint draws the text and the thumb.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;

import sk.minotra.font.BitmapFont;
import sk.minotra.util.Rect;
import sk.minotra.util.TextLayout;

public final class ScrollText{
    private int originX = 0, originY = 0, width = 0, height = 0;
    public boolean scrollingUp = false, scrollingDown = false;
    private Rect thumb;
    private int offsetY = 0, scrollSpeed = 4, cornerRadius;
    private float scale = 0.0f;
    private TextLayout lines;
    private int lineCount;
    private int scrollPos = 0;
    private int maxScroll = 0;
    
    public ScrollText(){
    }
    
    public ScrollText(int x, int y, int w, int h){
        // The constructor takes the centre of the area; the origin is stored as its top-left
        // corner.
        originX = x - (w>>1);
        originY = y - (h>>1);
        width = w;
        height = h;
    }
    
    public final void setText(String text, BitmapFont font, int textType) {
        int wrapWidth = width - thumb.width - 10;
        lines = new TextLayout(font);
        lines.wrap(text, wrapWidth);
        lineCount = lines.getHeight() / font.getLineHeight();
        scrollPos = 0;
        // the scrollbar sits at the right edge of the text area
        thumb.x = originX + width - thumb.width;
        thumb.y = originY;
        float contentHeight = font.getLineHeight() * lineCount;
        // Example: a 100 px tall area with 250 px of text gives scale 2.5, a 40 px thumb and
        // maxScroll 150. Shorter text clamps scale to 1 and makes maxScroll negative, so scrolling
        // down never starts.
        scale = ((float)contentHeight / (float)height);
        if(scale < 1.0f) {
            scale = 1.0f;
        }
        thumb.height = (int)(height / scale);
        maxScroll = ((int)contentHeight - height);
        // Each update step scrolls by one line.
        scrollSpeed = font.getLineHeight();
    }
    
    public final void init() {
        thumb = new Rect(0, 0, 2, 20);
        cornerRadius = 15;
    }
    
    public final void update() {
        if(scrollingUp && scrollPos > 0) {
            scrollPos -= scrollSpeed;
            if(scrollPos < 0) {
                scrollPos = 0;
            }
            
            if(scale > 0.0f) {
                // Dividing by scale maps the text offset to the thumb offset: scrollPos 150 / 2.5
                // = 60, which puts the thumb's bottom at 60 + 40 = 100, the bottom of the area.
                offsetY = (int)((float)scrollPos / scale);
            }
        }
        
        if(scrollingDown && scrollPos < maxScroll) {
            scrollPos += scrollSpeed;
            if(scrollPos > maxScroll) {
                scrollPos = maxScroll;
            }
            
            if(scale > 0.0f) {
                offsetY = (int)((float)scrollPos / scale);
            }
        }
    }
    
    public final void paint(Graphics g, BitmapFont font) {
        int x = originX;
        int y = originY;
        g.setClip(x, y, width, height);
        
        for(int ln=0; ln<lineCount; ++ln) {
            int ly = y + ln * font.getLineHeight() - scrollPos;
            font.drawText(g, lines.getLine(ln).toCharArray(), originX + width/2, ly, 17);
        }
        
        g.setClip(0, 0, sk.minotra.MainCanvas.screenWidth, sk.minotra.MainCanvas.screenHeight);
        
        g.setColor(0xF7A815);
        g.fillRoundRect(thumb.x, thumb.y+offsetY, thumb.width, thumb.height, cornerRadius, cornerRadius);
    }
}
