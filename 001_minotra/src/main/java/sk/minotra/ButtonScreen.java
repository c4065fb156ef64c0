/*
 * Menu scene with three stacked buttons (images 8 to 10) and a corner button (image 23) drawn over
 * a background image. show must run before paint or input because it builds the button rectangles
 * and the selector, and hide unloads the same images. Keys move a selector over the stacked
 * buttons, fire opens screen 8 with the chosen index, and the right soft key opens screen 1.
 * Touches set the same KeyHandler flags, and once GameScreen.touched is set the selector is
 * neither moved nor drawn.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.render.Scene;

public final class ButtonScreen implements Scene 
{	
	private Canvas canvas;
	private Rect []buttons = new Rect [4];
	private Rect selection;
	private int selectedButton;
		
	public ButtonScreen(Canvas cv)
	{	
		canvas = cv;
	}
	
	/**
	 * Puts the selector's top-left corner at the centre of the selected button; it is skipped
	 * under touch input, where the selector is not drawn.
	 */
	private void updateSelection()
	{
		if(GameScreen.touched)
			return;
		selection.left = buttons[selectedButton].getCenterX();
		selection.top = buttons[selectedButton].getCenterY();
	}
	
	public final void show()
	{
		ResourceLoader.loadImages(new int []{0,8,9,10,23,7});
		
		Rect r = LayoutCalculator.computeLayout(GameScreen.screenWidth,GameScreen.screenHeight);		
		int buttonW = ResourceLoader.images[8].getWidth();	
		int buttonH = ResourceLoader.images[8].getHeight();
					
		// Splits the leftover height into four equal gaps, above, between and below the three
		// buttons; height 120 and button height 20 give (120-60)/4 = 15, so the tops fall at
		// r.top+15, +50 and +85.
		int step = (r.height-(3*buttonH))/4;
				
		// The column's left edge sits two button widths left of the layout's right edge.
		int tempX = r.getRight() - (buttonW<<1);				
		int tempY = r.top+step;		
		buttons[0] = new Rect(tempX,tempY,buttonW,buttonH);		
		tempY+=(buttonH+step);		
		buttons[1] = new Rect(tempX,tempY,buttonW,buttonH);			
		tempY+=(buttonH+step);
		buttons[2] = new Rect(tempX,tempY,buttonW,buttonH);		
		
		buttonW = ResourceLoader.images[23].getWidth();
		buttonH = ResourceLoader.images[23].getHeight();
		// The fourth button is anchored to the screen's bottom-right corner rather than to the
		// layout rectangle.
		tempX = GameScreen.screenWidth-buttonW;
		tempY = GameScreen.screenHeight-buttonH;
		buttons[3] = new Rect(tempX,tempY,buttonW,buttonH);
		
		selection = new Rect(0,0,ResourceLoader.images[7].getWidth(),ResourceLoader.images[7].getHeight());
			
		selectedButton = 0;
		updateSelection();		
	}
	
	public final void hide()
	{				
		ResourceLoader.unloadImages(new int []{0,8,9,10,23,7});
	}
	public final void update(long delta) {	}
	public final void release() { }
	/**
	 * GameScreen calls this on key release, and the action comes from the KeyHandler flags, not
	 * keyCode; up and down wrap among buttons 0 to 2.
	 */
	public final void keyPressed(int keyCode)
	{		
		if(KeyHandler.rightSoftPressed)
			GameMidlet.gameScreen.setScreen(1,null);
		else
		{
			switch(selectedButton)
			{				
				case 0:					
					if(KeyHandler.upPressed)
					{
						selectedButton=2;
						updateSelection();
					}
					else if (KeyHandler.downPressed)
						selectedButton=1;					
					else if (KeyHandler.firePressed)
						GameMidlet.gameScreen.setScreen(8, new Integer(0));
					break;
				case 1:
					if (KeyHandler.upPressed)
						selectedButton=0;
					else if(KeyHandler.downPressed)
					{
						selectedButton=2;
					}
					else if(KeyHandler.firePressed)
						GameMidlet.gameScreen.setScreen(8, new Integer(1));
					break;
				case 2:
					if(KeyHandler.upPressed)
						selectedButton=1;
					else if(KeyHandler.downPressed)
						selectedButton=0;
					else if(KeyHandler.firePressed)
						GameMidlet.gameScreen.setScreen(8, new Integer(2));					
					break;				
			}
			updateSelection();
		}
		canvas.repaint();
	}
	public final void paint(Graphics g)
	{
		g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		g.setColor(0x00000000);
		g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
		
		g.drawImage(ResourceLoader.images[0],0,0,Graphics.TOP|Graphics.LEFT);
		
		g.drawImage(ResourceLoader.images[8],buttons[0].left,buttons[0].top,Graphics.TOP|Graphics.LEFT);
		g.drawImage(ResourceLoader.images[9],buttons[1].left,buttons[1].top,Graphics.TOP|Graphics.LEFT);
		g.drawImage(ResourceLoader.images[10],buttons[2].left,buttons[2].top,Graphics.TOP|Graphics.LEFT);
		g.drawImage(ResourceLoader.images[23],buttons[3].left,buttons[3].top,Graphics.TOP|Graphics.LEFT);
			
		if(!GameScreen.touched)
			g.drawImage(ResourceLoader.images[7],selection.left,selection.top,Graphics.TOP|Graphics.LEFT);		
	}
	
	/**
	 * Selects the button under the point and sets the flag that pointerReleased replays through
	 * keyPressed: right soft for button 3, fire for the others; a miss changes nothing.
	 */
	public final void pointerPressed(int x, int y) 
	{
		for(int i=0;i<buttons.length;i++)
		{
			if(buttons[i].contains(x,y))
			{
				selectedButton = i;	
				switch(selectedButton)
				{					
					case 3:
						KeyHandler.rightSoftPressed = true;
						break;
					default:
						KeyHandler.firePressed = true;
						break;
				}				
			}
		}		
	}
	
	// Releasing the pointer over the pressed button triggers it
	public final void pointerReleased(int x, int y) 
	{
		if(buttons[selectedButton].contains(x,y))
			keyPressed(8);
		// Clears the flag set by pointerPressed, after keyPressed has read it.
		switch (selectedButton)
		{
		case 3:
			KeyHandler.rightSoftPressed = false;
			break;
		default:
			KeyHandler.firePressed = false;
			break;
		}		
	}	
}
