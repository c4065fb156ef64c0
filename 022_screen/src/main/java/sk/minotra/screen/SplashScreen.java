package sk.minotra.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;

/**
 * Splash screen.
 */
public final class SplashScreen implements Screen
{
	// reference to game
	private GameCanvas game;
	// marginal time
	private long time;
	/**
	 * Stage 0 asks about sound, stage 1 shows image 1, and stage 2 shows image 0, after which the
	 * menu follows.
	 */
	private int stage;

	public SplashScreen(GameCanvas game)
	{
		// store reference to game
		this.game = game;
	}

	public void start()
	{
		// prepare first stage
		stage = 0;
		
		Resources.loadMusic(0);
		// Sprite 1 supplies the two soft-key buttons painted in stage 0.
		Resources.loadSprite(1);
	}

	public void stop()
	{
	}

	public void softLeft()
	{
		// stop sound
		GameCanvas.sound.stop();
	}

	public void softRight()
	{
		// start player
		GameCanvas.sound.play(0, -1);
	}

	/**
	 * Stage 0 waits only for input. Stages 1 and 2 count time down by delta and advance once it is
	 * no longer positive; the break inside the if leaves the whole switch.
	 */
	public void update(long delta)
	{
		switch (stage)
		{
			case 2: // fall through
			case 1:
			{
				// check time
				if (time > 0)
				{
					// decrease timer
					time -= delta;
					// and quit
					break;
				}
			}
			
			// next step
			this.advance();
			break;

			default:
				break;
		}
	}
	
	/**
	 * Each call moves one stage forward. It runs both on timeout and on a key, so a key press
	 * skips the rest of the delay.
	 */
	private void advance()
	{
		switch (stage)
		{
			case 0:
			{
				// load next image
				Resources.loadImage (1);
				Resources.loadSprite (1);

				// set timer
				time = 3000;

				// increment stage
				stage = 1;

				// repaint screen
				game.repaint ();
				// serviceRepaints paints the new stage before this method returns, rather than
				// waiting for the next frame.
				game.serviceRepaints ();

				break;
			}

			case 1:
			{
				// swap images
				Resources.unloadImage (1);
				// Image 1 is freed before image 0 is loaded, so at most one of them is held at a
				// time.
				Resources.loadImage (0);

				// set timer
				time = 3000;

				// increment stage
				stage = 2;

				// repaint screen
				game.repaint ();
				game.serviceRepaints ();

				break;
			}

			// show main menu
			case 2:
			{
				// unload image
				Resources.unloadImage (0);

				// check flag
				if (GameCanvas.sound.isEnabled() == true)
				{
					// setup player
					GameCanvas.sound.play(0, -1);
				}

				// main menu
				game.setScreen (new MenuScreen (game));
				// This repaints the new menu screen, since setScreen has already replaced this
				// one.
				game.repaint ();
				game.serviceRepaints ();
				
				break;
			}
		}
	}

	public void paint(Graphics g)
	{
		switch (stage)
		{
			case 0:
			{
				// clip with whole screen
				g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				// set maroon color
				g.setColor(0x5E1230);
				// fill whole screen with maroon
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				g.setColor(0xD2C61C);
				g.setFont(Font.getDefaultFont());
				
				g.drawString (Resources.texts[0].get(5), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
								
				// load buttons 2 
				Sprite sprite = Resources.sprites[1];
				
				sprite.setFrame(3);
				sprite.setPosition(0, GameCanvas.screenHeight - sprite.getHeight());
				sprite.paint(g);
				
				sprite.setFrame(4);
				sprite.setPosition(GameCanvas.screenWidth - sprite.getWidth(), GameCanvas.screenHeight - sprite.getHeight());
				sprite.paint(g);
				
				break;
			}

			case 1:
			{
				// clip with whole screen
				g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				// set maroon color
				g.setColor(0x5E1230);
				// fill whole screen with maroon
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				// render logo
				g.drawImage(Resources.images[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				
				break;
			}
			
			case 2:
			{
				// render logo
				g.drawImage(Resources.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}
	}

	private void handleKey(int navigator)
	{
		switch (stage)
		{
			case 0:
			{
				// check navigation
				if (Input.isSoftLeft (navigator))
				{
					// remember the choice
					Config.soundEnabled = true;

					// toggle sound
					GameCanvas.sound.setEnabled (true);

					// next stage
					this.advance();
				}
				else if (Input.isSoftRight (navigator))
				{
					// remember the choice
					Config.soundEnabled = false;

					// toggle sound
					GameCanvas.sound.setEnabled (false);

					// next stage
					this.advance();
				}

				break;
			}
			
			case 1: // fall through
			case 2:
			{
				// handle input
				if (Input.isAction (5, navigator))
				{
					// pass to next state
					this.advance();
				}
				
				break;
			}
		}
	}

	public void pointerPressed(int x, int y)
	{
		// pointer activated, check selection
		switch (stage)
		{
			case 0:
			{
				// check if user pressed menu button
				if (x < GameCanvas.screenWidth / 2)
				{
					Input.press (-6);
				}
				else
				{
					Input.press (-7);
				}

				break;
			}

			case 1:
			case 2:
			{
				// user pressed start game
				Input.press (53);
			}
		}
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void keyPressed(int keyCode)
	{
		// handle input
		switch (stage)
		{
			case 0:
			{
				// The check accepts either a real key or a code left pressed by pointerPressed.
				if (Input.isSoftLeft (keyCode) || Input.isPressed (-6))
				{
					// The fixed code is passed instead of keyCode, so a tap is handled the same as
					// the key.
					this.handleKey (-6);

					// release input
					Input.release(-6);
				}
				else if (Input.isSoftRight (keyCode) || Input.isPressed (-7))
				{
					this.handleKey (-7);
					// release input
					Input.release(-7);
				}
				
				break;
			}
			
			case 1:
			case 2:
			{
				// handle input
				if (Input.isAction (5, keyCode) || Input.isPressed (53))
				{
					this.handleKey (53);
					// release input
					Input.release(53);
				}
				break;
			}
		}
	}
}
