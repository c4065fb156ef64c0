/*
 * Keeps an image's size and a draw point, and draws the image centred on that point (anchor
 * HCENTER|VCENTER). getLeft and getRight give the x-coordinates half a width to either side of
 * that point.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageAnchor{
    private int x = 0;
    public int y = 0, width, height;

    public ImageAnchor(Image img) {
        width = img.getWidth();
        height = img.getHeight();
    }

    public final void setPosition(int _x, int _y) {
        x = _x;
        y = _y;
    }
    
    public final int getLeft() {
        return x - (width>>1);
    }
    
    public final int getRight() {
        return x + (width>>1);
    }
    
    public final int getCenterY() {
        return y + (height>>1);
    }
    
    public final void drawImage(Graphics g, Image img){
        g.drawImage(img, x, y, 3);
    }
}
