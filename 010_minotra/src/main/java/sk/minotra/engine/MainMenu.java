/*
 * Runs the title-screen front end as a small state machine. start() loads assets and lays out a
 * fixed table of touch rectangles, setState() prepares text and the selection for each sub-screen,
 * paint() draws whichever screen the state names, and handleKey() moves between states or leaves
 * for the level, the game menu or an external URL. Touch input is turned into the same key codes
 * the keypad path uses: pointerPressed() picks the tapped rectangle and injects a key,
 * pointerReleased() cancels it if the pointer left the rectangle, and fire() hands a still-held
 * key to handleKey(). The fields state, selectedItem, hitAreas and focusedArea are shared by all
 * three paths, and selectedItem means a menu index, a page number or a hit-area index depending on
 * the state.
 */
package sk.minotra.engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ArchiveRegistry;
import sk.minotra.GameBoard;
import sk.minotra.GameMidlet;
import sk.minotra.GameView;
import sk.minotra.HintFlags;
import sk.minotra.ProgressFlags;
import sk.minotra.Resources;
import sk.minotra.ScreenLayout;
import sk.minotra.font.BitmapFont;
import sk.minotra.screen.LevelScreen;
import sk.minotra.screen.MenuScreen;
import sk.minotra.screen.GameMenu;
import sk.minotra.screen.Screen;
import sk.minotra.text.Tokenizer;

/**
 * Implements the Screen lifecycle (start, stop, pause, resume, update, paint, pointer events,
 * fire) for the menu; only one state is active at a time, and every transition goes through
 * setState so that text and selection are prepared before the next paint.
 */
public final class MainMenu implements Screen
{
	private GameView canvas;
	/**
	 * One of the STATE_* constants at the end of the class; setState reads the old value before
	 * replacing it.
	 */
	private int state;
	/**
	 * Countdown in the same unit as update's delta; STATE_EXIT leaves the application once it is
	 * no longer positive.
	 */
	private long timeLeft;
	/**
	 * Touch rectangles indexed by role rather than by screen: 0 and 1 are the bottom soft-key
	 * bars, 2 to 4 the main menu arrows and panel, 5 and 6 the top page arrows, 7 to 9 and 16 the
	 * option rows, 10 to 15 the areas left and right of rows 7 to 9, and 17 and 18 the achievement
	 * scroll buttons. Slots 17 and 18 stay null until the achievements screen is first opened.
	 */
	private Rect[] hitAreas;
	/**
	 * Index into hitAreas of the last tapped rectangle, or -1 after a tap on the controls screen;
	 * pointerReleased and fire use it to pick the key code that pointerPressed injected.
	 */
	private int focusedArea;
	/**
	 * Its meaning depends on the state: the main menu entry, the instructions or achievements page
	 * number, or, on the options and save screens, the hitAreas index of the highlighted row (7,
	 * 8, 9, 16 or 8, 9).
	 */
	private int selectedItem;
	/**
	 * Labels of the main menu, six or seven entries; handleScroll also reuses it for the lines of
	 * the current achievements page, and setState(STATE_MAIN) rebuilds it before the main menu
	 * draws it again.
	 */
	private String[] menuItems;
	private Vector[] itemLines; //current achievement page lines, used when scrolling
	/**
	 * Pre-split lines for the quit, overwrite, more-games, credits and save prompts, filled by
	 * setState for the state being entered.
	 */
	private String[] textLines;
	private BitmapFont font;
	/**
	 * Wrapped multi-line text for the controls and instructions screens; it is re-wrapped whenever
	 * the page or the text area changes.
	 */
	private TextLayout textBox;
	/**
	 * Content rectangle of the current text screen; its size differs per state, so the rectangle
	 * is rebuilt in setState.
	 */
	private Rect textArea;
	/**
	 * Static so other classes can see which menu variant is active; handleKey relies on it to map
	 * selectedItem to the seven-entry or six-entry layout.
	 */
	public static boolean extendedMenu; // extended menu, ie BUY installed
	/**
	 * Read from a language-specific application property; in the code shown it only decides,
	 * together with the setup property, whether the extended menu is built.
	 */
	private String storeUrl; // store url of application
	/**
	 * Pixel amount by which the achievement list is shifted up; it is kept between 0 and the
	 * overflow computed in handleScroll.
	 */
	private int scrollOffset;
	
	public MainMenu() { }
	
	/**
	 * Only stores the canvas and the starting state; hit areas and resources are prepared later in
	 * start(), so paint and input must not run before start().
	 */
	public MainMenu(GameView canvas)
	{
		hitAreas = new Rect[19];
		canvas.switchingScreen = true;
		this.canvas = canvas;
		state = STATE_MAIN;
	}

	public final void start()
	{
		// Music track 0 is started here and again in resume(), so the menu music plays after
		// returning from a pause.
		canvas.playMusic(0);
		
		// Resources are loaded before the layout below, because every rectangle size is derived
		// from the sprite dimensions.
		Resources.loadImages(new int[]{ 5, 4 });
		Resources.loadSprites(new int[]{ 28, 0, 1, 2, 27, 30 });
		Resources.loadFont(0);
		
		// Font 0 is loaded just above; the TextLayout shares it and uses the layout's base offset
		// as extra space between lines.
		font = Resources.fonts[0];
		textBox = new TextLayout(font);
		textBox.setLineSpacing(ScreenLayout.baseOffset);

		Layer panel0 = Resources.sprites[0];
		Layer cursor = Resources.sprites[2];

		//main menu hit areas
		int wMenuItem = 4 * panel0.getWidth();
		// Splits the width left over by the two soft-key bars into three equal gaps. With a 240 px
		// screen and 16 px panels, wMenuItem is 64 and wMargin is (240 - 128) / 3 = 37, so the
		// bars sit at x 37 and x 138.
		int wMargin = (GameView.screenWidth - (wMenuItem << 1)) / 3;
		// Centered main menu panel of barCount tiles, placed one and a half panel heights above
		// the bottom edge; areas 2 and 3 take all the width to its left and right at the same
		// height.
		hitAreas[4] = new Rect(
			(GameView.screenWidth - ScreenLayout.barCount * panel0.getWidth()) >> 1,
			GameView.screenHeight - panel0.getHeight() - (panel0.getHeight() / 2),
			ScreenLayout.barCount * panel0.getWidth(), panel0.getHeight());
		// The left and right arrow areas reach from the screen edge to the panel, so a tap
		// anywhere beside the panel counts as an arrow.
		hitAreas[2] = new Rect(0, hitAreas[4].y, hitAreas[4].x, hitAreas[4].height);
		hitAreas[3] = new Rect(hitAreas[4].right(), hitAreas[4].y, GameView.screenWidth - hitAreas[4].right(), hitAreas[4].height);
		//page arrow hit areas
		hitAreas[5] = new Rect(0, 0, (GameView.screenWidth >> 1), cursor.getHeight() << 1);
		// The two page arrow areas split the top band in halves; the band is twice the cursor
		// sprite height, which gives the text screens their top margin through
		// hitAreas[5].bottom().
		hitAreas[6] = new Rect((GameView.screenWidth >> 1), 0, (GameView.screenWidth >> 1), cursor.getHeight() << 1);
		//soft key hit areas
		hitAreas[0] = new Rect(wMargin, GameView.screenHeight - panel0.getHeight() - (panel0.getHeight() / 4), wMenuItem, panel0.getHeight());
		// The right bar starts after two gaps and one bar, so both bars are placed quarter of a
		// panel height above the bottom edge, a bit lower than the main panel.
		hitAreas[1] = new Rect((wMargin << 1) + wMenuItem, GameView.screenHeight - panel0.getHeight() - (panel0.getHeight() / 4), wMenuItem, panel0.getHeight());
		//submenu hit areas
		final int itemOffset = (hitAreas[1].y - 4 * panel0.getHeight()) / 5;
		// Each option row is stacked below the previous one by its height plus itemOffset; row 16
		// is the fourth row and has no arrow areas.
		hitAreas[7] = new Rect((GameView.screenWidth - ScreenLayout.barCount * panel0.getWidth()) >> 1, itemOffset, ScreenLayout.barCount * panel0.getWidth(), panel0.getHeight());
		hitAreas[8] = new Rect((GameView.screenWidth - ScreenLayout.barCount * panel0.getWidth()) >> 1, hitAreas[7].y + hitAreas[7].height + itemOffset, ScreenLayout.barCount * panel0.getWidth(), panel0.getHeight());
		hitAreas[9] = new Rect((GameView.screenWidth - ScreenLayout.barCount * panel0.getWidth()) >> 1, hitAreas[8].y + hitAreas[8].height + itemOffset, ScreenLayout.barCount * panel0.getWidth(), panel0.getHeight());
		hitAreas[16] =  new Rect((GameView.screenWidth - ScreenLayout.barCount * panel0.getWidth()) >> 1, hitAreas[9].y + hitAreas[9].height + itemOffset, ScreenLayout.barCount * panel0.getWidth(), panel0.getHeight());
		//submenu navigation hit areas
		hitAreas[10] = new Rect(0, hitAreas[7].y, hitAreas[7].x, hitAreas[7].height);
		// Areas 10 to 15 pair with rows 7, 8 and 9 as left and right neighbours and span from the
		// row to the screen edge.
		hitAreas[11] = new Rect(hitAreas[7].right(), hitAreas[7].y, GameView.screenWidth - hitAreas[7].right(), hitAreas[7].height);
		hitAreas[12] = new Rect(0, hitAreas[8].y, hitAreas[8].x, hitAreas[8].height);
		hitAreas[13] = new Rect(hitAreas[8].right(), hitAreas[8].y, GameView.screenWidth - hitAreas[8].right(), hitAreas[8].height);
		hitAreas[14] = new Rect(0, hitAreas[9].y, hitAreas[9].x, hitAreas[9].height);
		hitAreas[15] = new Rect(hitAreas[9].right(), hitAreas[9].y, GameView.screenWidth - hitAreas[9].right(), hitAreas[9].height);
		
		// Runs after the hit areas exist, because the state setup reads hitAreas for text areas
		// and scroll buttons.
		setState(state);
		
		// Archive 0 is loaded here so that the new-game choice can test whether a saved game
		// exists; archive 2 holds the shown-hint flags drawn on the achievements screen.
		ArchiveRegistry.loadArchive(0);
		ArchiveRegistry.loadArchive(2);
		if (ArchiveRegistry.archives[2].exists() == false)
		{
			// A missing archive is created; one that exists but fails to load is deleted and the
			// hint flags are reset, so the achievements screen starts from a cleared state instead
			// of reading half-loaded data.
			ArchiveRegistry.archives[2].create();
		}
		else if (ArchiveRegistry.archives[2].load() == false)
		{
			ArchiveRegistry.archives[2].delete();
			HintFlags.resetHints();
		}
	}

	public final void stop()
	{
		// Releases what start() loaded; archives 0 and 2 are unloaded in the reverse role of
		// start(), and archive 1 is only loaded briefly when options are saved.
		Resources.clearCache();
		
		ArchiveRegistry.unloadArchive(0);
		ArchiveRegistry.unloadArchive(2);
	}

	public final void pause()
	{
	}
	
	public final void resume()
	{
		canvas.playMusic(0);
	}
	
	/**
	 * Prepares the data the target screen paints and sets its initial selection, then stores the
	 * new state. Callers that need a different selection must assign selectedItem after calling
	 * this, since each case overwrites it.
	 */
	private void setState(int newState)
	{
		switch (newState)
		{
		// The choice below reads state before it is replaced at the end of this method, so it
		// still holds the screen being left.
		case STATE_MAIN:
			//focus the entry of the screen we came back from
			if (state == STATE_OPTIONS)
			{
				selectedItem = 1;
			}
			else if (state == STATE_INSTRUCTIONS)
			{
				selectedItem = 2;
			}
			else if (state == STATE_ACHIEVEMENTS)
			{
				selectedItem = 3;
			}
			else if (state == STATE_CREDITS)
			{
				selectedItem = 4;
			}
			else if (state == STATE_QUIT)
			{
				selectedItem = 5;
			}
			else
			{
				selectedItem = 0;
			}
			// A language-specific store property is read; any exception leaves storeUrl null,
			// which later forces the six-entry menu.
			MIDlet app = GameMidlet.instance;
			try
			{
				if(Resources.language == "pt")
				{
					storeUrl = app.getAppProperty("C2M-URL-pt-PT"); 
				}
				else if(Resources.language == "es")
				{
					storeUrl = app.getAppProperty("C2M-URL-es-ES");
				}
				else if(Resources.language == "fr")
				{
					storeUrl = app.getAppProperty("C2M-URL-fr-FR"); 
				}
				else if(Resources.language == "de")
				{
					storeUrl = app.getAppProperty("C2M-URL-de-DE"); 
				}
				else if(Resources.language == "it")
				{
					storeUrl = app.getAppProperty("C2M-URL-it-IT");
				}
				else
				{
					storeUrl = app.getAppProperty("C2M-URL-en-GB");
				}
			}
			catch (Exception e)
			{
				storeUrl = null;
			}
			
			String setupString = null;
			try
			{
				// An exception while reading the setup property is ignored and leaves setupString
				// null, which is treated the same as a missing entry.
				setupString = app.getAppProperty("C2M-BuySetup");
			}
			catch (Exception e) { }
			//look for a "menu" entry in the comma separated setup list
			boolean buyInstalled = false;
			// Walks the comma separated list one trimmed entry at a time. For a value like
			// "splash, menu", the first pass trims to "splash, menu", does not match, and cuts
			// after the comma to " menu"; the second pass trims to "menu" and sets buyInstalled.
			if (setupString != null)
			{
				String setupList = setupString;
				do
				{
					setupString = setupList.trim();
					if (setupString.startsWith("menu"))
					{
						buyInstalled = true;
						break;
					}
					int pos = setupString.indexOf(",");
					if (pos < 0)
					{
						setupList = "";
					}
					else
					{						
						setupList = setupString.substring(pos + 1, setupString.length());
					}
				} while (setupList != "");
			}
			
			// The extended menu needs both the setup entry and a store address; otherwise the six
			// labels omit text 23 and exit moves from index 6 to index 5.
			if (!buyInstalled || storeUrl == null)
			{
				menuItems = new String[6];
				menuItems[0] = Resources.textTable.getText(19);
				menuItems[1] = Resources.textTable.getText(20);
				menuItems[2] = Resources.textTable.getText(21);
				menuItems[3] = Resources.textTable.getText(31);
				menuItems[4] = Resources.textTable.getText(22);
				menuItems[5] = Resources.textTable.getText(24);
				extendedMenu = false;
			}
			else
			{
				menuItems = new String[7];
				menuItems[0] = Resources.textTable.getText(19);
				menuItems[1] = Resources.textTable.getText(20);
				menuItems[2] = Resources.textTable.getText(21);
				menuItems[3] = Resources.textTable.getText(31);
				menuItems[4] = Resources.textTable.getText(22);
				menuItems[5] = Resources.textTable.getText(23);
				menuItems[6] = Resources.textTable.getText(24);
				extendedMenu = true;
			}
			break;
		case STATE_QUIT:
			// The quit prompt opens with selectedItem 1; the same value is used by the other
			// yes/no prompts.
			textLines = BitmapFont.split(Resources.textTable.getText(2), "\n");
			selectedItem = 1;
			break;
		case STATE_ACHIEVEMENTS:
			// Entering achievements always starts at page 0 with the list scrolled to the top.
			scrollOffset = 0;
			// The text area sits between the page arrow band and the soft-key bars, with a
			// smallStepY margin on the left, right and bottom.
			textArea = new Rect(ScreenLayout.smallStepY,
				hitAreas[5].bottom(),
				GameView.screenWidth - (ScreenLayout.smallStepY << 1),
				hitAreas[0].y - hitAreas[5].bottom() - ScreenLayout.smallStepY);
			selectedItem = 0;
			// Text 34 is page 0; each line is one achievement, and handleScroll loads texts 34 to
			// 38 for pages 0 to 4. The paint loop reads all four slots of itemLines, so each page
			// text supplies four lines.
			String[] lines = BitmapFont.split(Resources.textTable.getText(34), "\n");
			itemLines = new Vector[4];
			//split achievement item description to lines that fits current text area
			for (int i = 0; i < lines.length; i++)
			{
				// The wrap width leaves room for the inner margins, the tick sprite on the left
				// and the scroll sprite on the right. With a 224 px area, smallStepY 8, a 16 px
				// tick and a 12 px scroll sprite, lines wrap at 224 - 16 - 16 - 12 = 180 px.
				int columnWidth = textArea.width - (ScreenLayout.smallStepY << 1)
					- Resources.sprites[28].getWidth()
					- Resources.sprites[30].getWidth();
				itemLines[i] = new Vector();
				BitmapFont.wrapText(itemLines[i], lines[i], columnWidth, font);
			}
			//scrollbar controls
			Layer imgScroll = Resources.sprites[30];
			// Scroll up and down buttons are anchored near the right edge, one below the page
			// title and one at the bottom of the area; the rectangles are twice the sprite size so
			// they are easier to tap.
			hitAreas[17] = new Rect(textArea.right() - imgScroll.getWidth() - (ScreenLayout.smallStepY >> 1),
				textArea.y + font.getLineHeight() + 2 * ScreenLayout.smallStepY,
				imgScroll.getWidth() << 1, imgScroll.getHeight() << 1);
			hitAreas[18] = new Rect(textArea.right() - imgScroll.getWidth() - (ScreenLayout.smallStepY >> 1),
				textArea.bottom() - imgScroll.getHeight() - ScreenLayout.smallStepY,
				imgScroll.getWidth() << 1, imgScroll.getHeight() << 1);
			break;
		case STATE_GAME_CONTROLS:
			// Progress flags and board statics are cleared before the first level starts, so a new
			// game does not inherit values left by an earlier one.
			ProgressFlags.reset();
			GameBoard.resetStatics();
			// The controls text may use the whole screen height; paintControls anchors it to the
			// bottom of this area.
			textArea = new Rect(ScreenLayout.smallStepY,
				0,
				GameView.screenWidth - (ScreenLayout.smallStepY << 1),
				GameView.screenHeight);
			textBox.wrapText(Resources.textTable.getText(25), textArea.width);
			break;
		case STATE_OVERWRITE_SAVE:
			textLines = BitmapFont.split(Resources.textTable.getText(27), "\n");
			selectedItem = 1;
			break;
		case STATE_INSTRUCTIONS:
			selectedItem = 0;
			textArea = new Rect(ScreenLayout.smallStepY,
				hitAreas[5].bottom(),
				GameView.screenWidth - (ScreenLayout.smallStepY << 1),
				GameView.screenHeight - hitAreas[5].bottom());
			// Instructions open on page 0 (text 7); handleKey re-wraps texts 7 to 12 as the page
			// changes.
			textBox.wrapText(Resources.textTable.getText(7), textArea.width);
			break;
		case STATE_CREDITS:
			// The credits text is built from the MIDlet-Name, MIDlet-Version and MIDlet-Vendor
			// application attributes plus fixed lines, and is upper-cased, then split into one
			// line per newline.
			String credits = (GameMidlet.instance.getAppProperty("MIDlet-Name")+"\nv"+GameMidlet.instance.getAppProperty("MIDlet-Version")
				+"\nDeveloped By:\n"+GameMidlet.instance.getAppProperty("MIDlet-Vendor")
				+ "\nVisit us at: publisher.example"
				+"\n\nSupport contact:\nhelp@publisher.example\n\u00a9 Sample Studio, 2013.").toUpperCase();
			textLines = BitmapFont.split(credits, "\n");
			break;
		case STATE_OPTIONS:
			// On the options screen selectedItem holds the hitAreas index of the highlighted row,
			// starting with row 7.
			selectedItem = 7;
			break;
		case STATE_MORE_GAMES:
			textLines = BitmapFont.split(Resources.textTable.getText(3), "\n");
			selectedItem = 1;
			break;
		case STATE_GAME_SAVE:
			textLines = BitmapFont.split(Resources.textTable.getText(44), "\n");
			// The save prompt highlights row 8 first; rows 8 and 9 reuse the option row
			// rectangles.
			selectedItem = 8;
			break;
		case STATE_CONFIRM_RESET:
			selectedItem = 1;
			break;
		}
		// The new state is stored only after all preparation is done, so the case code above can
		// still compare against the previous state.
		state = newState;
		System.gc();
	}
	
	/**
	 * Only the exit state is timed: timeLeft counts down by delta, and once it is no longer
	 * positive the application exits on that update.
	 */
	public final void update(long delta)
	{
		switch (state)
		{
		case STATE_EXIT:
			if (timeLeft > 0)
			{
				timeLeft -= delta;
			}
			else
			{
				GameMidlet.exitApp();
			}
			break;
		}
	}

	public final void paint(Graphics gr)
	{
		// The main menu gets a black fill under its own full-screen image; other screens use image
		// 4 as background, falling back to black when it is not loaded.
		if (state == STATE_MAIN || Resources.images[4] == null)
		{
			gr.setColor(0x000000);
			gr.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
		}
		else
		{
			gr.drawImage(Resources.images[4], 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		
		// STATE_EXIT has no case here, so during the exit countdown only the background is drawn.
		switch (state)
		{
		case STATE_MAIN:
			paintMain(gr);
			break;
		case STATE_QUIT:
		case STATE_OVERWRITE_SAVE:
		case STATE_MORE_GAMES:
			paintText(gr);
			break;
		case STATE_ACHIEVEMENTS:
			paintAchievements(gr);
			break;
		case STATE_GAME_CONTROLS:
			paintControls(gr);
			break;
		case STATE_INSTRUCTIONS:
			paintInstructions(gr);
			break;
		case STATE_CREDITS:
			paintRollText(gr);
			break;
		case STATE_OPTIONS:
			paintSettings(gr);
			break;
		case STATE_GAME_SAVE:
			paintGameSave(gr);
			break;
		case STATE_CONFIRM_RESET:
			paintConfirmation(gr);
			break;
		}
	}
	
	private void paintMain(Graphics gr)
	{
		gr.drawImage(Resources.images[5], 0, 0, Graphics.LEFT | Graphics.TOP);
		
		Sprite panel = Resources.sprites[0];
		Sprite arrows = Resources.sprites[2];
		
		// The panel is tiled across area 4 and the arrows are placed against its sides: the left
		// arrow is right-aligned in area 2 and the right arrow left-aligned in area 3, both
		// vertically centered.
		Tokenizer.tileHorizontal(gr, panel, hitAreas[4]);
		arrows.setFrame(2);
		arrows.setPosition(hitAreas[2].right() - arrows.getWidth(), hitAreas[2].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);
		arrows.setFrame(3);
		arrows.setPosition(hitAreas[3].x, hitAreas[3].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);
		// Only the selected entry is shown, centered in the panel; the arrows step through the
		// list in handleKey.
		font.drawText(gr, menuItems[selectedItem], hitAreas[4].centerX(), hitAreas[4].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintText(Graphics gr)
	{
		Sprite panel = Resources.sprites[0];
		
		Tokenizer.tileHorizontal(gr, panel, hitAreas[0]);
		Tokenizer.tileHorizontal(gr, panel, hitAreas[1]);
		
		for (int i = 0; i < textLines.length; i++)
		{
			// Lines are centered around a quarter of the screen height, starting one line higher.
			// With a 320 px screen and 12 px lines, centers fall at 68, 80, 92 and so on.
			font.drawText(gr, textLines[i], GameView.screenWidth >> 1, (GameView.screenHeight >> 2) + i * font.getLineHeight() - font.getLineHeight(), Graphics.HCENTER | Graphics.VCENTER);
		}
		
		// Text 4 labels the left bar and text 5 the right bar; handleKey treats the left soft key
		// as the confirming choice on these prompts.
		font.drawText(gr, Resources.textTable.getText(4), hitAreas[0].centerX(), hitAreas[0].centerY(), Graphics.HCENTER | Graphics.VCENTER);
		font.drawText(gr, Resources.textTable.getText(5), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void paintControls(Graphics gr)
	{
		textBox.paint(gr, textArea, Graphics.HCENTER | Graphics.BOTTOM);
	}

	private void paintRollText(Graphics gr)
	{
		Sprite panel = Resources.sprites[0];
		Tokenizer.tileHorizontal(gr, panel, hitAreas[1]);
		
		for (int i = 0; i < textLines.length; i++)
		{
			// Lines are drawn from the top edge one line height apart, with no scroll offset.
			font.drawText(gr, textLines[i], GameView.screenWidth >> 1, i * font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
		}
		
		font.drawText(gr, Resources.textTable.getText(6), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void paintSettings(Graphics gr)
	{
		Sprite panel0 = Resources.sprites[0];
		Sprite panel1 = Resources.sprites[1];
		Sprite sprMenuButtons = Resources.sprites[2];

		// A highlighted row uses panel0 and arrow frames 2 and 3; the other rows use panel1 and
		// frames 0 and 1. The arrows sit at the outer screen edges of areas 10 and 11.
		if (selectedItem == 7)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[7]);
			sprMenuButtons.setFrame(2);
			sprMenuButtons.setPosition(hitAreas[10].x, hitAreas[10].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(3);
			sprMenuButtons.setPosition(hitAreas[11].right() - sprMenuButtons.getWidth(), hitAreas[11].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[7]);
			sprMenuButtons.setFrame(0);
			sprMenuButtons.setPosition(hitAreas[10].x, hitAreas[10].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(1);
			sprMenuButtons.setPosition(hitAreas[11].right() - sprMenuButtons.getWidth(), hitAreas[11].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		// Labels are read from the text table on each paint, so a language switch from this screen
		// shows at once.
		font.drawText(gr, Resources.textTable.getText(14) + " " + Resources.textTable.getText(ArchiveRegistry.settings.musicOn ? 109 : 13), hitAreas[7].centerX(), hitAreas[7].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		if (selectedItem == 8)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[8]);
			sprMenuButtons.setFrame(2);
			sprMenuButtons.setPosition(hitAreas[12].x, hitAreas[12].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(3);
			sprMenuButtons.setPosition(hitAreas[13].right() - sprMenuButtons.getWidth(), hitAreas[13].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[8]);
			sprMenuButtons.setFrame(0);
			sprMenuButtons.setPosition(hitAreas[12].x, hitAreas[12].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(1);
			sprMenuButtons.setPosition(hitAreas[13].right() - sprMenuButtons.getWidth(), hitAreas[13].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		font.drawText(gr, Resources.textTable.getText(15) + " " + Resources.textTable.getText(ArchiveRegistry.settings.notificationsOn ? 109 : 13), hitAreas[8].centerX(), hitAreas[8].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		if (selectedItem == 9)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[9]);
			sprMenuButtons.setFrame(2);
			sprMenuButtons.setPosition(hitAreas[14].x, hitAreas[14].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(3);
			sprMenuButtons.setPosition(hitAreas[15].right() - sprMenuButtons.getWidth(), hitAreas[15].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[9]);
			sprMenuButtons.setFrame(0);
			sprMenuButtons.setPosition(hitAreas[14].x, hitAreas[14].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
			sprMenuButtons.setFrame(1);
			sprMenuButtons.setPosition(hitAreas[15].right() - sprMenuButtons.getWidth(), hitAreas[15].centerY() - (sprMenuButtons.getHeight() >> 1));
			sprMenuButtons.paint(gr);
		}
		// Shows the name at the saved language index; handleKey keeps that index within 0 to 4.
		font.drawText(gr, Resources.textTable.getText(16) + " " + MenuScreen.languageNames[ArchiveRegistry.settings.languageIndex], hitAreas[9].centerX(), hitAreas[9].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		// The reset row has no arrows because it is activated, not cycled.
		if (selectedItem == 16)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[16]);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[16]);
		}
		font.drawText(gr, Resources.textTable.getText(110), hitAreas[16].centerX(), hitAreas[16].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		Tokenizer.tileHorizontal(gr, panel0, hitAreas[1]);
		font.drawText(gr, Resources.textTable.getText(6), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void paintConfirmation(Graphics gr)
	{
		Sprite panel0 = Resources.sprites[0];

		// The reset question reuses the row label text 110 with a question mark added.
		font.drawText(gr, Resources.textTable.getText(110) + "?", GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		Tokenizer.tileHorizontal(gr, panel0, hitAreas[1]);
		
		Tokenizer.tileHorizontal(gr, panel0, hitAreas[0]);
		font.drawText(gr, Resources.textTable.getText(4), hitAreas[0].centerX(), hitAreas[0].centerY(), Graphics.HCENTER | Graphics.VCENTER);
		font.drawText(gr, Resources.textTable.getText(5), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void paintAchievements(Graphics gr)
	{
		Sprite panel0 = Resources.sprites[0];
		Sprite sprScroll = Resources.sprites[30];
		Sprite arrows = Resources.sprites[2];
		Sprite sprTick = Resources.sprites[28];

		font.drawText(gr, Resources.textTable.getText(31), GameView.screenWidth >> 1, hitAreas[5].centerY(), Graphics.HCENTER | Graphics.VCENTER);
		
		arrows.setFrame(2);
		arrows.setPosition(hitAreas[5].x, hitAreas[5].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);
		arrows.setFrame(3);
		arrows.setPosition(hitAreas[6].right() - arrows.getWidth(),
			hitAreas[6].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);

		// Draws a frame from sprite 27 around the text area, then the page title (texts 39 to 43
		// for pages 0 to 4) just inside its top.
		Tokenizer.tileFrame(gr, Resources.sprites[27], textArea);
		int y = (textArea.y + ScreenLayout.smallStepY);
		font.drawText(gr,
			Resources.textTable.getText(39 + selectedItem),
			textArea.centerX(), y,
			Graphics.HCENTER | Graphics.TOP);
		// dy is the step between item lines: line height plus the layout base offset.
		int dy = (font.getLineHeight() + ScreenLayout.baseOffset);
		y += ScreenLayout.smallStepY;
		//clip the list below the page title
		int clipY = y + font.getLineHeight();
		// The list is clipped to start one line below the title and to end one smallStepY above
		// the frame bottom, so scrolled items never overlap the title or frame; the clip is set
		// before the scroll buttons are drawn, so they are clipped too.
		int clipH = textArea.bottom() - y - font.getLineHeight() - ScreenLayout.smallStepY;
		gr.setClip(0, clipY, GameView.screenWidth, clipH);
		//draw scrollbar
		sprScroll.setPosition(hitAreas[17].x, hitAreas[17].y);
		// Frame 1 is drawn on the upper button and frame 0 on the lower one.
		sprScroll.setFrame(1);
		sprScroll.paint(gr);
		sprScroll.setPosition(hitAreas[18].x, hitAreas[18].y);
		sprScroll.setFrame(0);
		sprScroll.paint(gr);
		//shift content location based on scroll offset
		y -= scrollOffset;
		//draw achievements
		for (int i = 0; i < itemLines.length; i++)
		{
			// Each page holds four achievements, so the flag index is page * 4 + item; page 2,
			// item 3 reads HintFlags.shown[11]. Frame 2 marks a hint not yet shown, frame 1 one
			// already shown.
			final int aIdx = (selectedItem << 2) + i;
			sprTick.setFrame(HintFlags.shown[aIdx] == false ? 2 : 1);
			sprTick.setPosition(textArea.x + ScreenLayout.smallStepY, y);
			// Wrapped items of one to five lines each have their own case; each line advances y by
			// dy before it is drawn, the tick is moved to about the middle of the item, and a
			// smallStepY gap follows. An item of any other length draws no text and keeps the tick
			// at its first position.
			if (itemLines[i].size() == 5)
			{
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(0)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(1)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(2)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				// For five lines the tick is centered on the top of the third line.
				sprTick.setPosition(textArea.x + (ScreenLayout.smallStepY >> 1), y - (sprTick.getHeight() >> 1));
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(3)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(4)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += ScreenLayout.smallStepY;
			}
			else if (itemLines[i].size() == 4)
			{
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(0)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(1)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(2)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				sprTick.setPosition(textArea.x + (ScreenLayout.smallStepY >> 1), y - (sprTick.getHeight() >> 1));
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(3)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += ScreenLayout.smallStepY;
			}
			else if (itemLines[i].size() == 3)
			{
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(0)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(1)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				// For three lines the tick is centered halfway between the tops of the second and
				// third lines.
				sprTick.setPosition(textArea.x + (ScreenLayout.smallStepY >> 1), y + (dy >> 1) - (sprTick.getHeight() >> 1));
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(2)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += ScreenLayout.smallStepY;
			}
			else if (itemLines[i].size() == 2)
			{
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(0)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(1)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				sprTick.setPosition(textArea.x + (ScreenLayout.smallStepY >> 1), y - (sprTick.getHeight() >> 1));
				y += ScreenLayout.smallStepY;
			}
			else if (itemLines[i].size() == 1)
			{
				y += dy;
				font.drawText(gr, (String)(itemLines[i].elementAt(0)), textArea.x + ScreenLayout.smallStepY + sprTick.getWidth(), y, Graphics.LEFT | Graphics.TOP);
				sprTick.setPosition(textArea.x + (ScreenLayout.smallStepY >> 1), y + (dy >> 1) - (sprTick.getHeight() >> 1));
				y += ScreenLayout.smallStepY;
			}
			// The tick is drawn after the text, at the position chosen for that line count.
			sprTick.paint(gr);
		}
		// The clip is restored to the full screen before the done bar, which lies below the list
		// area.
		gr.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		//done button
		Tokenizer.tileHorizontal(gr, panel0, hitAreas[1]);
		font.drawText(gr, Resources.textTable.getText(6), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintGameSave(Graphics gr)
	{
		Sprite panel0 = Resources.sprites[0];
		Sprite panel1 = Resources.sprites[1];

		for (int i = 0; i < textLines.length; i++)
		{
			// Uses the same vertical start as paintText, but anchors each line by its top rather
			// than its center.
			font.drawText(gr, textLines[i], GameView.screenWidth >> 1, (GameView.screenHeight >> 2) + i * font.getLineHeight() - font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
		}

		// Continue (text 17) and start over (text 18) are drawn in rows 8 and 9, highlighted by
		// selectedItem.
		if (selectedItem == 8)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[8]);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[8]);
		}
		
		font.drawText(gr, Resources.textTable.getText(17), hitAreas[8].centerX(), hitAreas[8].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		if (selectedItem == 9)
		{
			Tokenizer.tileHorizontal(gr, panel0, hitAreas[9]);
		}
		else
		{
			Tokenizer.tileHorizontal(gr, panel1, hitAreas[9]);
		}
		
		font.drawText(gr, Resources.textTable.getText(18), hitAreas[9].centerX(), hitAreas[9].centerY(), Graphics.HCENTER | Graphics.VCENTER);

		Tokenizer.tileHorizontal(gr, panel0, hitAreas[1]);
		font.drawText(gr, Resources.textTable.getText(6), hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintInstructions(Graphics gr)
	{
		Sprite panel0 = Resources.sprites[0];
		Sprite arrows = Resources.sprites[2];

		arrows.setFrame(2);
		arrows.setPosition(hitAreas[5].x, hitAreas[5].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);
		arrows.setFrame(3);
		arrows.setPosition(hitAreas[6].right() - arrows.getWidth(), hitAreas[6].centerY() - (arrows.getHeight() >> 1));
		arrows.paint(gr);

		Tokenizer.tileHorizontal(gr, panel0, hitAreas[1]);
		// The page text is anchored to the top of the text area, just under the page arrows.
		textBox.paint(gr, textArea, Graphics.HCENTER | Graphics.TOP);
		
		String doneText = Resources.textTable.getText(6);
		font.drawText(gr, doneText, hitAreas[1].centerX(), hitAreas[1].centerY(), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Applies one key to the current state: selections wrap around, choices call setState or
	 * switch the canvas to another screen, and the canvas is repainted after any key, even one
	 * that changed nothing.
	 */
	private void handleKey(int keyCode)
	{
		switch (state)
		{
		case STATE_MAIN:
			// Action 3 steps back and action 4 forward through the labels, wrapping at both ends;
			// with seven entries, stepping back from 0 gives 6.
			if (Input.matchesAction(3, keyCode))
			{
				selectedItem--;
				if (selectedItem < 0)
				{
					selectedItem = menuItems.length - 1;
				}
			}
			else if (Input.matchesAction(4, keyCode))
			{
				selectedItem++;
				if (selectedItem > menuItems.length - 1)
				{
					selectedItem = 0;
				}
			}
			else if (Input.matchesAction(5, keyCode))
			{
				// The two switches differ only from index 5 on: the extended menu inserts more
				// games at 5 and moves exit to 6.
				if (extendedMenu)
				{
					switch (selectedItem)
					{
					case 0: //new game
						// An existing archive 0 means a saved game, so the player is asked whether
						// to continue or start over; otherwise the controls screen leads straight
						// to a new level.
						if (ArchiveRegistry.archives[0].exists())
						{
							setState(STATE_GAME_SAVE);
						}
						else
						{
							setState(STATE_GAME_CONTROLS);
						}
						break;
					case 1: //options
						setState(STATE_OPTIONS);
						break;
					case 2: //instructions
						setState(STATE_INSTRUCTIONS);
						break;
					case 3: //achievements
						setState(STATE_ACHIEVEMENTS);
						break;
					case 4: //credits
						setState(STATE_CREDITS);
						break;
					case 5: //more games
						setState(STATE_MORE_GAMES);
						break;
					case 6: //exit
						setState(STATE_QUIT);
						break;
					}
				}
				else
				{
					switch (selectedItem)
					{
					case 0: //new game
						if (ArchiveRegistry.archives[0].exists())
						{
							setState(STATE_GAME_SAVE);
						}
						else
						{
							setState(STATE_GAME_CONTROLS);
						}
						break;
					case 1: //options
						setState(STATE_OPTIONS);
						break;
					case 2: //instructions
						setState(STATE_INSTRUCTIONS);
						break;
					case 3: //achievements
						setState(STATE_ACHIEVEMENTS);
						break;
					case 4: //credits
						setState(STATE_CREDITS);
						break;
					case 5: //exit
						setState(STATE_QUIT);
						break;
					}
				}
			}
			break;
		case STATE_QUIT:
			if (Input.isLeftSoftKey(keyCode))
			{
				setState(STATE_EXIT);
			}
			else if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_MAIN);
			}
			break;
		case STATE_ACHIEVEMENTS:
			handleScroll(keyCode);
			break;
		case STATE_GAME_CONTROLS:
			// Any soft key or action 5 leaves the controls screen and starts level screen 0, 0
			// with needsReset cleared; other keys are ignored.
			if (!Input.isRightSoftKey(keyCode) && !Input.isLeftSoftKey(keyCode) && !Input.matchesAction(5, keyCode))
			{
				break;
			}
			LevelScreen.needsReset = false;
			canvas.setScreen(new LevelScreen(canvas, 0, 0));
			break;
		case STATE_OVERWRITE_SAVE:
			if (Input.isLeftSoftKey(keyCode))
			{
				// Starting over deletes archive 0 before the controls screen, so the new game is
				// not offered the old save.
				ArchiveRegistry.archives[0].delete();
				setState(STATE_GAME_CONTROLS);
			}
			else if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_GAME_SAVE);
				// Set after setState because entering STATE_GAME_SAVE highlights row 8; going back
				// keeps the start-over row highlighted.
				selectedItem = 9;
			}
			break;
		case STATE_INSTRUCTIONS:
			if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_MAIN);
				break;
			}
			// Only the two page keys change the page; the six pages wrap from 0 to 5.
			if (!Input.matchesAction(3, keyCode) && !Input.matchesAction(4, keyCode))
			{
				break;
			}
			if (Input.matchesAction(3, keyCode))
			{
				selectedItem--;
				if (selectedItem < 0)
				{
					selectedItem = 5;
				}
			}
			else if (Input.matchesAction(4, keyCode))
			{
				selectedItem++;
				if (selectedItem > 5)
				{
					selectedItem = 0;
				}
			}
			//page 2 ends with the menu entries that depend on the store setup
			String pageSuffix = "";
			if (selectedItem == 2)
			{
				if (extendedMenu)
				{
					if (Resources.language == "es")
					{
						pageSuffix = "\n6. M\u00c1S JUEGOS: BUSCAR OTROS JUEGOS.\n7. ABANDONAR: SALIR DEL JUEGO.";
					}
					else if (Resources.language == "de")
					{
						pageSuffix = "\n6. MEHR SPIELE - NACH ANDEREN SPIELEN SUCHEN.\n7. VERLASSEN - SPIEL BEENDEN.";
					}
					else if (Resources.language == "fr")
					{
						pageSuffix = "\n6. PLUS DE JEUX - D\u00c9COUVRIR D'AUTRES JEUX.\n7. QUITTER - QUITTER LE JEU.";
					}
					else if (Resources.language == "pt")
					{
						pageSuffix = "\n6. MAIS JOGOS - PROCURAR OUTROS JOGOS.\n7. SAIR - SAIR DO JOGO.";
					}
					else
					{
						pageSuffix = "\n6. MORE GAMES - BROWSE FOR ANOTHER GAMES.\n7. QUIT - EXIT GAME.";
					}
				}
				else if (Resources.language == "es")
				{
					pageSuffix = "\n6. ABANDONAR: SALIR DEL JUEGO.";
				}
				else if (Resources.language == "de")
				{
					pageSuffix = "\n6. VERLASSEN - SPIEL BEENDEN.";
				}
				else if (Resources.language == "fr")
				{
					pageSuffix = "\n6. QUITTER - QUITTER LE JEU.";
				}
				else if (Resources.language == "pt")
				{
					pageSuffix = "\n6. SAIR - SAIR DO JOGO.";
				}
				else
				{
					pageSuffix = "\n6. QUIT - EXIT GAME.";
				}
			}
			// Page n shows text 7 + n, re-wrapped to the area width each time the page changes.
			textBox.wrapText(Resources.textTable.getText(7 + selectedItem) + pageSuffix, textArea.width);
			break;
		case STATE_CREDITS:
			if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_MAIN);
			}
			break;
		case STATE_OPTIONS:
			if (Input.isRightSoftKey(keyCode))
			{
				// Settings are persisted by loading archive 1, saving it and unloading it again,
				// then the main menu is rebuilt in the possibly new language.
				ArchiveRegistry.loadArchive(1);
				ArchiveRegistry.archives[1].save();
				ArchiveRegistry.unloadArchive(1);
				setState(STATE_MAIN);
			}
			else if (Input.matchesAction(3, keyCode))
			{
				// Both arrow actions toggle music and notifications the same way; only the
				// language row depends on direction.
				switch (selectedItem)
				{
				case 7:
					if (ArchiveRegistry.settings.musicOn)
					{
						ArchiveRegistry.settings.musicOn = false;
						// The sound player is disabled and all playback stopped when music is
						// turned off; turning it on enables the player and plays track 0 with -1
						// as the second argument.
						GameView.sound.setEnabled(false);
						GameView.sound.stopAll();
					}
					else
					{
						ArchiveRegistry.settings.musicOn = true;
						GameView.sound.setEnabled(true);
						GameView.sound.play(0, -1);
					}
					break;
				case 8:
					if (ArchiveRegistry.settings.notificationsOn)
					{
						ArchiveRegistry.settings.notificationsOn = false;
						ProgressFlags.notificationsEnabled = false;
					}
					else
					{
						ArchiveRegistry.settings.notificationsOn = true;
						ProgressFlags.notificationsEnabled = true;
					}
					break;
				case 9:
					// Cycles through five languages, wrapping from 0 to 4, then switches the
					// resource language and reloads the text table so labels change at once.
					ArchiveRegistry.settings.languageIndex--;
					if (ArchiveRegistry.settings.languageIndex < 0)
					{
						ArchiveRegistry.settings.languageIndex = 4;
					}
					Resources.setLanguage(MenuScreen.languageCodes[ArchiveRegistry.settings.languageIndex]);
					Resources.loadTexts();
					break;
				}
			}
			else if (Input.matchesAction(4, keyCode))
			{
				switch (selectedItem)
				{
				case 7:
					if (ArchiveRegistry.settings.musicOn)
					{
						ArchiveRegistry.settings.musicOn = false;
						GameView.sound.setEnabled(false);
						GameView.sound.stopAll();
					}
					else
					{
						ArchiveRegistry.settings.musicOn = true;
						GameView.sound.setEnabled(true);
						GameView.sound.play(0, -1);
					}
					break;
				case 8:
					if (ArchiveRegistry.settings.notificationsOn)
					{
						ArchiveRegistry.settings.notificationsOn = false;
						ProgressFlags.notificationsEnabled = false;
					}
					else
					{
						ArchiveRegistry.settings.notificationsOn = true;
						ProgressFlags.notificationsEnabled = true;
					}
					break;
				case 9:
					ArchiveRegistry.settings.languageIndex++;
					if (ArchiveRegistry.settings.languageIndex > 4)
					{
						ArchiveRegistry.settings.languageIndex = 0;
					}
					Resources.setLanguage(MenuScreen.languageCodes[ArchiveRegistry.settings.languageIndex]);
					Resources.loadTexts();
					break;
				}
			}
			else if (Input.matchesAction(1, keyCode))
			{
				// Action 1 moves up the rows in the order 7, 16, 9, 8, 7 and action 2 moves down
				// in the order 7, 8, 9, 16, 7; the values are hitAreas indices, as painting
				// expects.
				switch (selectedItem)
				{
				case 7:
					selectedItem = 16;
					break;
				case 8:
					selectedItem = 7;
					break;
				case 9:
					selectedItem = 8;
					break;
				case 16:
					selectedItem = 9;
					break;
				}
			}
			else if (Input.matchesAction(2, keyCode))
			{
				switch (selectedItem)
				{
				case 7:
					selectedItem = 8;
					break;
				case 8:
					selectedItem = 9;
					break;
				case 9:
					selectedItem = 16;
					break;
				case 16:
					selectedItem = 7;
					break;
				}
			}
			else if (Input.matchesAction(5, keyCode) && selectedItem == 16)
			{
				setState(STATE_CONFIRM_RESET);
			}
			break;
		case STATE_MORE_GAMES:
			if (Input.isLeftSoftKey(keyCode))
			{
				// Leaves the application for the address returned by BitmapFont.getLocalizedUrl.
				String url = BitmapFont.getLocalizedUrl();
				GameMidlet.instance.exitToUrl(url);
			}
			else if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_MAIN);
			}
			break;
		case STATE_GAME_SAVE:
			if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_MAIN);
			}
			else if (Input.matchesAction(1, keyCode) || Input.matchesAction(2, keyCode))
			{
				switch (selectedItem)
				{
				case 8:
					selectedItem = 9;
					break;
				case 9:
					selectedItem = 8;
					break;
				}
			}
			else if (Input.matchesAction(5, keyCode))
			{
				switch (selectedItem)
				{
				case 8: //continue saved game
					// Continuing resets the board statics and switches to the game menu screen,
					// which takes over from here.
					GameBoard.resetStatics();
					canvas.setScreen(new GameMenu(canvas));
					break;
				case 9: //start over
					setState(STATE_OVERWRITE_SAVE);
					break;
				}
			}
			break;
		case STATE_CONFIRM_RESET:
			if (Input.isLeftSoftKey(keyCode))
			{
				// Confirming clears the hint flags and saves archive 2, so the achievement ticks
				// stay cleared after a restart.
				HintFlags.resetHints();
				ArchiveRegistry.archives[2].save();
				setState(STATE_OPTIONS);
				// Set after setState, which would highlight row 7, so the reset row stays
				// highlighted when returning.
				selectedItem = 16;
			}
			else if (Input.isRightSoftKey(keyCode))
			{
				setState(STATE_OPTIONS);
				selectedItem = 16;
			}
			break;
		}
		
		canvas.repaint();
	}
	
	/**
	 * Handles achievements input: the right soft key leaves, actions 3 and 4 change page, and
	 * actions 2 and 1 scroll down and up by smallStepY.
	 */
	private void handleScroll(int keyCode)
	{
		if (Input.isRightSoftKey(keyCode))
		{
			setState(STATE_MAIN);
		}
		else if (Input.matchesAction(3, keyCode))
		{
			// A page change resets the scroll, wraps the page within 0 to 4 and re-wraps that
			// page's text (34 + page) the same way setState does.
			scrollOffset = 0;
			selectedItem--;
			if (selectedItem < 0)
			{
				selectedItem = 4;
			}
			String[] lines = BitmapFont.split(Resources.textTable.getText(34 + selectedItem), "\n");
			menuItems = lines;
			itemLines = new Vector[4];
			for (int i = 0; i < menuItems.length; i++)
			{
				itemLines[i] = new Vector();
				BitmapFont.wrapText(itemLines[i], menuItems[i], textArea.width - (ScreenLayout.smallStepY << 1) - Resources.sprites[28].getWidth() - Resources.sprites[30].getWidth(), font);
			}
		}
		else if (Input.matchesAction(4, keyCode))
		{
			scrollOffset = 0;
			selectedItem++;
			if (selectedItem > 4)
			{
				selectedItem = 0;
			}
			String[] lines = BitmapFont.split(Resources.textTable.getText(34 + selectedItem), "\n");
			menuItems = lines;
			itemLines = new Vector[4];
			for (int i = 0; i < menuItems.length; i++)
			{
				itemLines[i] = new Vector();
				BitmapFont.wrapText(itemLines[i], menuItems[i], textArea.width - (ScreenLayout.smallStepY << 1) - Resources.sprites[28].getWidth() - Resources.sprites[30].getWidth(), font);
			}
		}
		else if (Input.matchesAction(2, keyCode))
		{
			// tfh is one line step. The visible height fh leaves out three smallStepY margins and
			// one line for the title; the content height sh adds up all item lines plus three
			// margins. With tfh 14, smallStepY 8, area height 200 and 14 item lines, fh is 162 and
			// sh is 220, so scrolling stops at 58.
			int tfh = font.getLineHeight() + ScreenLayout.baseOffset;
			//visible height of the list
			int fh = textArea.height - ScreenLayout.smallStepY * 3 - tfh;
			//total height of the list content
			int sh = 3 * ScreenLayout.smallStepY;
			for (int i = 0; i < itemLines.length; i++)
			{
				sh += itemLines[i].size() * tfh;
			}
			// Content that fits leaves the offset unchanged; otherwise each step adds smallStepY
			// and clamps at sh - fh, so steps go 8, 16 ... 56 and then 58.
			if (sh > fh)
			{
				scrollOffset += ScreenLayout.smallStepY;
				if (scrollOffset > sh - fh)
				{
					scrollOffset = sh - fh;
				}
			}
		}
		else if (Input.matchesAction(1, keyCode))
		{
			// Scrolling up removes one step and stops at 0.
			scrollOffset -= ScreenLayout.smallStepY;
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
		}
	}
	
	public final void pointerPressed(int x, int y)
	{
		// On the controls screen any tap counts as a confirm; focusedArea is set to -1 so fire()
		// takes its default branch for key 53.
		if (state == STATE_GAME_CONTROLS)
		{
			focusedArea = -1;
			Input.keyPressed(53);
			return;
		}
		
		int i;
		// Only rectangles shown in the current state are tested, in index order, and the first one
		// containing the point wins; states not listed, such as STATE_EXIT, react to no taps.
		for (i = 0; i < hitAreas.length; i++)
		{
			//only the areas shown on the current screen react
			switch(state)
			{
			case STATE_MAIN:
				if (i != 4 && i != 2 && i != 3)
				{
					continue;
				}
				break;
			case STATE_QUIT:
			case STATE_OVERWRITE_SAVE:
			case STATE_MORE_GAMES:
			case STATE_CONFIRM_RESET:
				if (i != 0 && i != 1)
				{
					continue;
				}
				break;
			case STATE_ACHIEVEMENTS:
				if (i != 17 && i != 18 && i != 5 && i != 6 && i != 1)
				{
					continue;
				}
				break;
			case STATE_INSTRUCTIONS:
				if (i != 5 && i != 6 && i != 1)
				{
					continue;
				}
				break;
			case STATE_CREDITS:
				if (i != 1)
				{
					continue;
				}
				break;
			case STATE_OPTIONS:
				if (i != 10 && i != 11 && i != 12 && i != 13 && i != 14 && i != 15 && i != 1 && i != 16)
				{
					continue;
				}
				break;
			case STATE_GAME_SAVE:
				if (i != 8 && i != 9 && i != 1)
				{
					continue;
				}
				break;
			default:
				continue;
			}
			
			if (hitAreas[i] == null || !hitAreas[i].contains(x, y))
			{
				continue;
			}

			// The tapped area is remembered so pointerReleased and fire use the key code injected
			// here.
			focusedArea = i;
			switch (focusedArea)
			{
			case 0:
				Input.keyPressed(-6);
				break;
			case 1:
				Input.keyPressed(-7);
				break;
			case 2:
			case 5:
				Input.keyPressed(52);
				break;
			case 3:
			case 6:
				Input.keyPressed(54);
				break;
			case 10:
			case 12:
			case 14:
				// A tap on the left or right neighbour of an option row first highlights that row,
				// so the injected arrow key changes the tapped row rather than the one highlighted
				// before.
				if (focusedArea == 10)
				{
					selectedItem = 7;
				}
				else if (focusedArea == 12)
				{
					selectedItem = 8;
				}
				else if (focusedArea == 14)
				{
					selectedItem = 9;
				}
				Input.keyPressed(52);
				break;
			case 11:
			case 13:
			case 15:
				if (focusedArea == 11)
				{
					selectedItem = 7;
				}
				else if (focusedArea == 13)
				{
					selectedItem = 8;
				}
				else if (focusedArea == 15)
				{
					selectedItem = 9;
				}
				Input.keyPressed(54);
				break;
			// The reset row is highlighted and then confirmed, which opens the reset confirmation
			// in a single tap.
			case 16:
				selectedItem = 16;
				Input.keyPressed(53);
				break;
			case 17:
				Input.keyPressed(50);
				break;
			case 18:
				Input.keyPressed(56);
				break;
			default:
				// Remaining areas (the main panel and the save screen rows) inject key 53; on the
				// save screen the tapped row is highlighted first, so one tap chooses it.
				if (state == STATE_GAME_SAVE && (focusedArea == 8 || focusedArea == 9))
				{
					selectedItem = focusedArea;
				}
				Input.keyPressed(53);
				break;
			}
			break;
		}
		canvas.repaint();
	}

	public final void pointerReleased(int x, int y)
	{
		// On the controls screen the injected key stays held, so fire() can still act on it.
		if (state == STATE_GAME_CONTROLS)
		{
			return;
		}
		
		// Releasing outside the tapped area releases the injected key, so fire() finds nothing
		// held and the tap is cancelled; releasing inside leaves the key for fire(). Each case
		// releases the same code pointerPressed injected for that area.
		if (!hitAreas[focusedArea].contains(x, y))
		{
			switch (focusedArea)
			{
			case 0:
				Input.keyReleased(-6);
				break;
			case 1:
				Input.keyReleased(-7);
				break;
			case 2:
			case 5:
			case 10:
			case 12:
			case 14:
				Input.keyReleased(52);
				break;
			case 3:
			case 6:
			case 11:
			case 13:
			case 15:
				Input.keyReleased(54);
				break;
			case 17:
				Input.keyReleased(50);
				break;
			case 18:
				Input.keyReleased(56);
				break;
			default:
				Input.keyReleased(53);
				break;
			}
		}
	}

	/**
	 * Turns a completed tap into one key action: the key injected for focusedArea is passed to
	 * handleKey only while still held, and is released right after so one tap acts once.
	 */
	public final void fire()
	{
		switch (focusedArea)
		{
		case 0:
			if (Input.isKeyHeld(-6))
			{
				handleKey(-6);
				Input.keyReleased(-6);
			}
			break;
		case 1:
			if (Input.isKeyHeld(-7))
			{
				handleKey(-7);
				Input.keyReleased(-7);
			}
			break;
		case 2:
		case 5:
		case 10:
		case 12:
		case 14:
			if (Input.isKeyHeld(52))
			{
				handleKey(52);
				Input.keyReleased(52);
			}
			break;
		case 3:
		case 6:
		case 11:
		case 13:
		case 15:
			if (Input.isKeyHeld(54))
			{
				handleKey(54);
				Input.keyReleased(54);
			}
			break;
		case 17:
			if (Input.isKeyHeld(50))
			{
				handleKey(50);
				Input.keyReleased(50);
			}
			break;
		case 18:
			if (Input.isKeyHeld(56))
			{
				handleKey(56);
				Input.keyReleased(56);
			}
			break;
		default:
			if (Input.isKeyHeld(53))
			{
				handleKey(53);
				Input.keyReleased(53);
			}
			break;
		}
		canvas.repaint();
	}

	/**
	 * State identifiers stored in state; STATE_EXIT is reached only from the quit prompt and is
	 * handled by update rather than by paint or input.
	 */
	private static final int STATE_MAIN = 0;
	private static final int STATE_QUIT = 1;
	private static final int STATE_ACHIEVEMENTS = 2;
	private static final int STATE_GAME_CONTROLS = 3;
	private static final int STATE_OVERWRITE_SAVE = 4;
	private static final int STATE_INSTRUCTIONS = 5;
	private static final int STATE_CREDITS = 6;
	private static final int STATE_OPTIONS = 7;
	private static final int STATE_MORE_GAMES = 8;
	private static final int STATE_EXIT = 9;
	private static final int STATE_GAME_SAVE = 10;
	private static final int STATE_CONFIRM_RESET = 11;
	
}
