/*
 * Describes a rectangle by its centre and size, fitted to the screen by margins in setBounds and
 * then outlined by paintFrame. paintFrame tiles a nine-frame Sprite around the centre, clipping
 * each edge run to the gap between corners. Call setBounds first, because the fields all start at
 * zero.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Panel{
    private int centerX = 0;
    public int centerY = 0;
    public int width = 0, height = 0;
    public Panel(){
        this.centerX = 0;
        this.centerY = 0;
        this.width = 0;
        this.height = 0;
    }
    
    public final int getBottom() {
        return centerY + (height >> 1);
    }
    
    public final int getTop() {
        return centerY - (height >> 1);
    }
    
    /**
     * Fills the screen minus the four margins. For example, on a 240x320 screen with margins 10,
     * 20, 10, 30 this gives width=220, height=270, centerX=120 and centerY=155, so getTop is 20
     * and getBottom is 290.
     */
    public final void setBounds(int offsetX1, int offsetY1, int offsetX2, int offsetY2) {
        height = sk.minotra.MainCanvas.screenHeight - offsetY2 - offsetY1;
        width = sk.minotra.MainCanvas.screenWidth - offsetX1 - offsetX2;
        centerX = offsetX1 + (width>>1);
        centerY = offsetY1 + (height>>1);
    }
    
    // sprite frames 0..8 are the border tiles, row by row: top, middle, bottom
    public final void paintFrame(Graphics g, Sprite frame){
        int frameW = width;
        int frameH = height;

        Sprite frames = frame;
        Graphics g2  = g;
        // Unlike the width, a height below two tile heights is written back to the field. As a
        // result getTop and getBottom report the enlarged frame after the first paint, while
        // centerY stays the same.
        if(frameH < frames.getHeight()<<1){
            frameH = frames.getHeight()<<1;
            // the panel keeps the enlarged height
            height = frameH;
        }
        
        int sx = centerX - (frameW>>1);
        int sy = centerY - (frameH>>1);
        
        // These are the tile counts between corners, rounded up by one. Any overhang of the last
        // tile is trimmed by the clips set below.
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

        // The middle columns are clipped only horizontally, so each frame-7 tile is painted after
        // its frame-4 tiles to cover any of them that reach into the bottom row.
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
        // Restricts the right edge run vertically to the gap between the right corners.
        g2.setClip(dx, sy+frames.getHeight(), sk.minotra.MainCanvas.screenWidth, corner_h);

        for(i=0; i<ny; ++i){
                dy += frames.getHeight();
                frames.setFrame(5);
                frames.setPosition(dx, dy);
                frames.paint(g2);
        }
        dx = sx+frameW-frames.getWidth();
        dy = sy+frameH-frames.getHeight();
        
        // Leaves the clip covering the whole screen after painting; any clip the caller had set
        // beforehand is not restored.
        g2.setClip(0, 0, sk.minotra.MainCanvas.screenWidth, sk.minotra.MainCanvas.screenHeight);
        
        frames.setFrame(8);
        frames.setPosition(dx, dy);
        frames.paint(g2);
    }
}
