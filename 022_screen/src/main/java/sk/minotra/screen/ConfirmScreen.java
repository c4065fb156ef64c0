package sk.minotra.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppControl;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

/**
 * Confirmation dialog screen.
 */
public final class ConfirmScreen implements Screen
{
	// reference to game
	private GameCanvas game;
		
	// hit area of confirmation
	private Rect[] hitAreas;
	// selected button
	private int selected;
	
	/**
	 * Create confirmation dialog and show it.
	 */
	public ConfirmScreen(GameCanvas game, int screen)
	{
		// store reference to game
		this.game = game;
		
		// initialize array
		hitAreas = new Rect[2]; 
	}
	
	/**
	 * Buttons are placed in the two bottom corners, each the size of sprite 1, so the touch zones
	 * line up with the soft-key buttons drawn in paint.
	 */
	public void start()
	{
		// load icons and buttons
		Resources.loadImages (new int[] {2, 15});
		Resources.loadSprites(new int[] {1});

		// get right button width
		int width = Resources.sprites[1].getWidth();		
		int height = Resources.sprites[1].getHeight();
		// calculate position of dialog
		int y = (GameCanvas.screenHeight >> 1) - (Resources.images[15].getHeight() >> 1); 
		// set confirmation hit area
		Rect confirmationHitArea = new Rect(width, y, GameCanvas.screenWidth - (width << 1), Resources.images[15].getHeight());

		// set confirmation hit area
		hitAreas[0] = new Rect(0, GameCanvas.screenHeight - height, width, height);
		// The right button sits flush with the right edge: x = screenWidth - width, so on a
		// 240-wide screen with 40-wide buttons it starts at 200.
		hitAreas[1] = new Rect(GameCanvas.screenWidth - width, GameCanvas.screenHeight - height, width, height);
			
		// load background music
		Resources.loadMusic(0);
		
		// bitmap font is needed only without system font
		if (Resources.useSystemFont == false)
		{
			// load bitmap font
			Resources.loadFont (0);
		}
	}
	
	public void stop()
	{
		// unload icon (screen merged)
		Resources.unloadImages (new int[] {2, 15});
		Resources.unloadSprites(new int[] {1});

		// free bitmap font
		Resources.unloadFont (0);
	}
	
	public void softLeft()
	{
		// stop sound
		GameCanvas.sound.stop ();
	}
	
	public void softRight()
	{
		// start player
		GameCanvas.sound.play (0, -1);
	}
	
	public void update (long delta)
	{
	}
	
	public void paint(Graphics g)
	{
		// render background
		g.drawImage(Resources.images [2], 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// render dialog		
		g.drawImage(Resources.images [15], game.getWidth() / 2, game.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				
		if (Resources.useSystemFont)
		{
			// set font
			g.setFont(Font.getDefaultFont());
			
			// set text color
		    g.setColor(0xD2C61C);
		    // render caption
		    g.drawString(Resources.texts[0].get(2), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
		    // set black color
		    g.setColor(0x000000);
		}
		else
		{
			// render caption
			Resources.fonts[0].drawText (g, Resources.texts[0].get(2).toCharArray (), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		// load buttons
		Sprite sprite = Resources.sprites[1];
		// render softleft menu
		sprite.setFrame (3);
		// Buttons are drawn at their hit-area origins, so moving a hit area also moves the drawn
		// button.
		sprite.setPosition (hitAreas[0].x, hitAreas[0].y);
		sprite.paint (g);
		
		// render softright menu
		sprite.setFrame (4);
		sprite.setPosition (hitAreas[1].x, hitAreas[1].y);
		sprite.paint (g);
	}

	/**
	 * Soft left quits the application and soft right replaces this screen with the menu; any other
	 * code only triggers the repaint.
	 */
	private void handleKey(int keyCode)
	{
		// handle input
		if (Input.isSoftLeft(keyCode))
		{
			// exit confirmation screen
			AppControl.exit ();
		}
		else if (Input.isSoftRight(keyCode))
		{
			// load main menu screen
			game.setScreen (new MenuScreen(game));
		}
		
		game.repaint();
	}
	
	/**
	 * A touch is turned into the matching soft-key code in Input, so keyPressed handles touch and
	 * keys the same way. The first area containing the point wins, and a miss leaves selected
	 * unchanged.
	 */
	public void pointerPressed(int x, int y)
	{
		// pointer activated, recognize item by position
		for (int i = 0; i < hitAreas.length; i++)
		{
			// check for hit area
			if (hitAreas[i].contains(x, y) == false)
			{
				// area is not pressed, check next one
				continue;
			}

			// store selected button
			selected = i;

			// handle input
			switch (selected)
			{
				case 0:
					Input.press (-6);
					break;
					
				case 1:
					Input.press (-7);
					break;
					
				default:
					Input.press (53);
					break;
			}
			
			return;
		}
	}

	/**
	 * Releasing off the pressed button cancels its code and re-tests the release point, so sliding
	 * onto the other button selects it instead. selected starts at 0 before any touch.
	 */
	public void pointerReleased(int x, int y)
	{
		// pointer released
		if (hitAreas[selected].contains(x, y) == false)
		{
			// handle input
			switch (selected)
			{
				case 0:
					Input.release (-6);
					break;
					
				case 1:
					Input.release (-7);
					break;
					
				default:
					Input.release (53);
					break;
			}

			// just press again
			this.pointerPressed(x, y);
		}
	}

	public void keyPressed(int keyCode)
	{
		// the right soft key goes back whichever button was touched last
		if (Input.isSoftRight (keyCode))
		{
			// The key is handled before it is released, because handleKey may already have
			// replaced this screen.
			this.handleKey (keyCode);
			Input.release (keyCode);
			return;
		}

		// process key for current selected button
		switch (selected)
		{
			// For other keys the incoming code is ignored; only the selected button's code is
			// checked in Input.
			case 0:
				// check softmenu activation
				if (Input.isPressed (-6))
				{
					// handle input
					this.handleKey (-6);
					// release input
					Input.release(-6);
				}
				break;
				
			case 1:
				if (Input.isPressed (-7))
				{
					// handle input
					this.handleKey (-7);
					// release input
					Input.release(-7);
				}
				break;
				
			default:
				// check input
				if (Input.isPressed (53))
				{
					// handle input
					this.handleKey (53);
					// release input
					Input.release(53);
				}
				break;
		}
	}
}
