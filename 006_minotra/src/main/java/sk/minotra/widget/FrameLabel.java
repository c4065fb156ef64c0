/*
 * Holds a rectangle (top-left corner and size) plus a label text and an active id, and draws it as
 * a bordered box. drawFrame tiles a nine-frame Sprite around the rectangle's centre, clipping each
 * edge run so partial tiles are trimmed. It then draws the text and, when the passed id matches
 * the stored one, an icon at the centre. Clip sizes come from the static screen dimensions in
 * MainCanvas, and the text must be set before drawFrame is called.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;

public final class FrameLabel{
    public int x = 0, y = 0;
    public int width = 0, height = 0;
    /**
     * Starts at -1, so until setId or setIdAndText is called the icon only draws when drawFrame is
     * passed -1.
     */
    private int activeId = -1;
    private String text;
    
    public FrameLabel() {
    }
    
    /**
     * The given point is the box centre, converted to a top-left corner; for example, _x=100 and
     * w=40 give x=80.
     */
    public FrameLabel(int _x, int _y, int w, int h){
        x = _x - (w>>1);
        y = _y - (h>>1);
        width = w;
        height = h;
    }

    public final void setIdAndText(int id, String _text) {
        activeId = id;
        text = _text;
    }
    
    public final void setId(int id) {
        activeId = id;
    }
    
    public final void setText(String _text) {
        text = _text;
    }
    
    public final int getTop() {
        return y;
    }

    public final int getCenterY() {
        return y + height/2;
    }
    
    /**
     * Tiles start at x exactly, since sx = x + width/2 - width/2. A height below two tile heights
     * is raised to two tiles and spread evenly around the centre: height 20 with 16-pixel tiles
     * gives frameH=32 and sy=y-6. The method leaves the clip set to the whole screen.
     */
    public final void drawFrame(Graphics g, Sprite frame, Image img, BitmapFont font, int iconDX, int iconDY, int id) {
        int centerX = x + (width>>1);
        int centerY = y + (height>>1);
    
        int frameW = width;
        int frameH = height;

        Sprite frames = frame;
        Graphics g2  = g;
        if(frameH < frames.getHeight()<<1) {
            frameH = frames.getHeight()<<1;
        }

        int sx = centerX - (frameW>>1);
        int sy = centerY - (frameH>>1);

        // Counts of edge tiles between the corners, rounded up by one. For example, frameH=50 with
        // 16-pixel tiles gives corner_h=18 and ny=2, covering 32 pixels; the clip then trims the
        // overhang to 18.
        int nx = (frameW - (frames.getWidth()<<1)) / frames.getWidth() + 1;
        int ny = (frameH - (frames.getHeight()<<1)) / frames.getHeight() + 1;

        int corner_h = frameH - (frames.getHeight()<<1);
        int corner_w = frameW - (frames.getWidth()<<1);

        int dx = sx;
        int dy = sy;

        int i;

        // sprite frames 0..8 are the border tiles, row by row: top, middle, bottom
        frames.setFrame(0);
        frames.setPosition(sx, sy);
        frames.paint(g2);
        // Limits the left edge run to the gap between the two left corners, so the last tile
        // cannot spill into the bottom-left corner.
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

        // The centre tiles are clipped only horizontally, so the last frame-4 tile may overlap the
        // bottom row; frame 7 is painted after it to cover that overlap.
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
        
        // Throws if text was never set.
        font.drawText(g, text.toCharArray(), x + (width>>1), y + (height>>1), 3);
        
        // The icon is centred at the box centre, offset by iconDX and iconDY.
        if(id == activeId && img != null) {
            g.drawImage(img, x+(width>>1)+iconDX, y+(height>>1)+iconDY, 3);
        }
    }
    
    /**
     * Paints one sprite frame with its top-left at the stored corner, not centred, and without
     * changing the clip.
     */
    public final void drawFrameSprite(Graphics g, Sprite frame, int id) {
        frame.setFrame(id);
        frame.setPosition(x, y);
        frame.paint(g);
    }
    
    public final void drawFrameSpriteAt(Graphics g, Sprite frames, int id) {
        frames.setFrame(id);
        frames.setPosition(x, y);
        frames.paint(g);
    }

    public final boolean isId(int id) {
        if (activeId == id) {
            return true;
        }
        return false;
    }
}
