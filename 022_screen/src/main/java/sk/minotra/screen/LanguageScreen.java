package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

/**
 * <p>
 * Title: LanguageScreen
 * </p>
 * <p>
 * Description: Screen for language selection.
 * </p>
 */
public final class LanguageScreen implements Screen
{
	// references to game
	private GameCanvas				game;
	// flag images of the language buttons
	private static int[]			imageIndices = {5, 6, 7, 9, 10, 12};
	// language to button correspondences
	private static String			languageCodes[] = {"en", "de", "fr", "es", "pt", "sk"};
	// buttons rectangles
	private Rect[]					buttons;
	// selected button
	private Rect					cursor;

	// selected language, 0=English, 1=German, 2=French, 3=Spanish, 4=Portuguese, 5=Slovak
	private int						selected;
	
	public LanguageScreen(GameCanvas game)
	{
		// archive references to game
		this.game = game;

		// initialize array
		buttons = new Rect[imageIndices.length];
	}

	public void start()
	{
		// load flag images
		Resources.loadImages (new int[] {5, 6, 7, 9, 10, 12});

		// placing of buttons and flags
		int x = (GameCanvas.screenWidth - (Resources.images[5].getWidth() << 1)) / 3;
		// Three gaps split the width around two columns; for example, width 240 and flag width 80
		// give x = 26, with columns at 26 and 132. The height is split by five around four flag
		// heights; for example, height 320 and flag height 60 give y = 16, with rows at 16, 92 and
		// 168.
		int y = (GameCanvas.screenHeight - (Resources.images[5].getHeight() << 2)) / 5;

		// layout buttons
		for (int i = 0; i < imageIndices.length; i++)
		{
			// Button i sits in column i % 2 and row i / 2, so buttons, imageIndices and
			// languageCodes must stay in the same order.
			buttons[i] = new Rect(x + (i % 2) * (Resources.images[5].getWidth() + x), y + (i / 2) * (Resources.images[5].getHeight() + y), Resources.images[5].getWidth(), Resources.images[5].getHeight());
		}
		
		// set cursor rectangle
		cursor = new Rect(0, 0, Resources.images[5].getWidth(), Resources.images[5].getHeight());
		
		// default language
		selected = 0;
		
		// update cursor rectangle etc.
		moveCursor();
	}

	public void stop()
	{
		// unload flag images
		Resources.unloadImages (new int[] {5, 6, 7, 9, 10, 12});
	}

	public void softLeft()
	{
	}

	public void softRight()
	{
	}

	/**
	 * Updates cursor rectangle to current selected language.
	 */
	private void moveCursor()
	{
		// touch devices are rendered without cursor
		if (GameCanvas.touchScreen)
		{
			// do not update cursor position
			return;
		}

		// update cursor position
		cursor.x = buttons[selected].x;
		// The cursor stays where it is on touch screens, because paint does not draw it there.
		cursor.y = buttons[selected].y;
	}

	public void update(long delta)
	{
	}

	public void paint(Graphics g)
	{
		// clip with whole screen
		g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// clear with black beforhand
		g.setColor(0x000000);
		// fill with black
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// clip with whole screen
		g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// set maroon color
		g.setColor(0x5E1230);
		// fill whole screen with maroon
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// render flags
		for (int i = 0; i < imageIndices.length; i++)
		{
			// Every flag is drawn in a cell sized from image 5, so all flag images are expected to
			// share its size.
			g.drawImage (Resources.images[imageIndices[i]], buttons[i].x, buttons[i].y, Graphics.LEFT | Graphics.TOP);
		}
		
		// render cursor
		if (!GameCanvas.touchScreen)
		{
			// set cursor color
			g.setColor(0xFFE700);
			// render outer rectangle
			g.drawRect(cursor.x, cursor.y, cursor.width, cursor.height);
			// render inner rectangle
			g.drawRect(cursor.x - 1, cursor.y - 1, cursor.width + 2, cursor.height + 2);
		}
	}
	
	/**
	 * Every button is tested, so if rectangles overlap the last matching one is selected. A tap
	 * always posts '5', which keyPressed treats as confirmation.
	 */
	public void pointerPressed(int x, int y)
	{
		// pointer activated, check button selection
		for (int i = 0; i < buttons.length; i++)
		{
			// check if user pressed menu button
			if (buttons[i].contains(x, y))
			{
				// remember selected button
				selected = i;
				
				// save action into input
				Input.press (53);
			}
		}
	}

	/**
	 * Lifting the pointer off the pressed flag cancels the pending '5', so the tap does not
	 * confirm.
	 */
	public void pointerReleased(int x, int y)
	{
		// pointer released
		if (!buttons[selected].contains(x, y))
		{
			// unselect last action
			Input.release (53);
		}
	}

	public void keyPressed(int keyCode)
	{
		// a tap on a flag leaves '5' pressed, whatever code comes with it
		if (Input.isPressed (53))
		{
			// The rest of this method, including the final release, then works on '5'.
			keyCode = 53;
		}

		// check action
		if (Input.isPressed (keyCode))
		{
			// check input
			if (Input.isAction (3, keyCode))
			{
				// move cursor left
				if (selected % 2 == 1)
				{
					// move cursor
					selected--;

					// update cursor rectangle etc.
					moveCursor();
				}
			}
			else if (Input.isAction (4, keyCode))
			{
				// move cursor right
				if (selected % 2 == 0)
				{
					// move cursor
					selected++;

					// update cursor rectangle etc.
					moveCursor();
				}
			}
			else if (Input.isAction (1, keyCode))
			{
				// move cursor up
				if (selected / 2 > 0)
				{
					// move cursor
					selected -= 2;

					// update cursor rectangle etc.
					moveCursor();
				}
			}
			else if (Input.isAction (2, keyCode))
			{
				// move cursor down
				if (selected == 5 || selected == 4 || selected / 2 >= 3)
				{
					// cursor can not be moved
				}
				else
				{
					// move cursor
					selected += 2;

					// update cursor rectangle etc.
					moveCursor();
				}
			}
			else if (Input.isAction (5, keyCode))
			{
				// set language
				Resources.setLanguage(languageCodes[selected]);

				// corresponding language selected
				game.setScreen (new SplashScreen (game));
			}
			else if (Input.isAction (-6, keyCode))
			{
				// set language
				Resources.setLanguage(languageCodes[selected]);
			}
			else if (Input.isAction (-7, keyCode))
			{
				// set language
				Resources.setLanguage(languageCodes[selected]);
			}
			
			// repaint screen
			game.repaint ();

			// repaint screen
			game.repaint ();

			// release action
			Input.release (keyCode);
		}
	}
}
