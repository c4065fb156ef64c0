/*
 * Defines a screen that is updated with elapsed time, painted with a Graphics context, receives
 * key and pointer input, and can be shown, hidden and released.
 */
package sk.minotra.render;

import javax.microedition.lcdui.Graphics;

public interface Scene {

	public void update(long deltaTime);
	
	public void paint(Graphics g);
	
	public void release();
	
    public void keyPressed(int keyCode);

    public void pointerPressed(int x, int y);

    public void pointerReleased(int x, int y);
    
    public void hide();
    
    public void show();

}
