/*
 * Lets the player build a name of at most 8 letters from A to Z after a game, then stores it with
 * the score and level in the high-score table and moves to HighScoreScreen. init lays out the
 * rectangles and loads the saved table, seeding the name with the last one used. A key press
 * scrolls the letter selector once through onKeyDown, and update keeps scrolling every 5 calls
 * while a direction is held. onKey confirms, deletes or appends, and paint draws the field, the
 * selected letter with up to two neighbours on each side, and the soft-key icons.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.ScoreStore;
import sk.minotra.data.ScoreEntry;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.ui.Input;
import sk.minotra.ui.Rect;

public final class NameEntryScreen implements Screen {
	private MainCanvas display;
	private int score;
	private int level;
	/**
	 * 0 and 4 are the left and right soft-key areas, 1 and 2 the arrow icons, 3 the
	 * selected-letter box and 5 the name field.
	 */
	private Rect[] buttons = new Rect[6];
	private Rect panel;

	/**
	 * Position in LETTERS, kept within 0..25 by scrollLetter.
	 */
	private int letterIndex;

	private String name;
	
	/**
	 * Counts update calls between auto-repeat scrolls; onKeyDown sets it negative to lengthen the
	 * first wait.
	 */
	private int frameCounter = 0;

	private static final char[] LETTERS = { 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z' };
	
	public NameEntryScreen(MainCanvas display, int level, int score) {
		this.display = display;
		this.score = score;
		this.level = level;
	}
	
	public void init() {
		Resources.loadImages (new int[] { 3,4 });
		Resources.loadSprites( new int[] { 1,21, 24 });
		Resources.loadFont(0);
		
		if (!Resources.useSystemFont)
			Resources.loadFont(0);

		
		int buttonWidth = Resources.sprites[1].getWidth();
		int buttonHeight = Resources.sprites[1].getHeight();
		
		int panelX = (MainCanvas.screenWidth - Config.panelWidth) >> 1;
		int panelY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;

		panel = new Rect(panelX, panelY, Config.panelWidth, Resources.images[3].getHeight());

		buttons[0] = new Rect( 0, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

		int iconWidth = buttonWidth;
		buttons[4] = new Rect(MainCanvas.screenWidth - iconWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);


		// -- name field above the panel centre
		int modalWidth = panel.width;
		int x = panel.x + 20;
		// With centerY 160 the field spans y 130..150 and the arrow row starts at 170, leaving a
		// 20-pixel gap around the centre.
		int y = panel.centerY() - 20 - 10;

		// Inset 20 pixels from each side of the panel, so it is 40 narrower.
		buttons[5] = new Rect( x, y, modalWidth - 40 , 20);
				
		// -- letter arrows and the selected letter box below the panel centre
		int iconW = Resources.sprites[21].getWidth(), iconH = Resources.sprites[21].getHeight();		
		x = panel.x + 20;
		y = panel.centerY() + 10;
		buttons[1] = new Rect(x, y, iconW, iconH);

		x = panel.right() - 20 - iconW;
		buttons[2] = new Rect(x, y, iconW, iconH);
		
		// The box is the size of one arrow icon, centred between the two arrows.
		x = panel.centerX() - (iconW / 2);
		buttons[3] = new Rect(x, y, iconW, iconH);
		
		letterIndex = 0;

		// Loads the same store that onKey later saves to, so name starts as the last one
		// confirmed.
		ScoreStore.create (0);
		ScoreStore.stores[0].load (); 
		name = ScoreStore.table.lastName;
		System.out.println(this.name);
	}

	public void unload() {
		Resources.unloadImages(new int[] { 2,3,4 });
		Resources.unloadSprites(new int[] { 1,21, 24 });
		Resources.unloadFont(0);
	}

	public void hide() {
	}

	public void show() {
		if (MainCanvas.audioManager.isSoundEnabled())
			 MainCanvas.audioManager.play(0, -1);
	}
	
	public void update(long delta) {

		// The frameCounter > 0 test stops a scroll at -5 and 0, since both give 0 % 5. After
		// onKeyDown sets -10, the first repeat comes on the 15th call, then every 5th. With no key
		// held, scrollLetter changes nothing.
		if (++frameCounter % 5 == 0 && frameCounter > 0) {
			scrollLetter();
			frameCounter = 0;
			((Canvas) display).repaint();
		}
	}

	private void scrollLetter() {
		// Held input 3 moves left and 4 moves right; the index clamps at A and Z rather than
		// wrapping.
		if (Input.isHeld(3)) {
				letterIndex--;
				if (letterIndex < 0)
					letterIndex = 0;

			}
		if (Input.isHeld(4)) {
				letterIndex++;
				if (letterIndex > LETTERS.length - 1)
					letterIndex = LETTERS.length - 1;
			}
	}
	
	public void onKeyDown() {
		// scroll at once, then wait a little longer before auto-repeat
		frameCounter = -10;
		scrollLetter();
	}

	public void onKey(int keyCode) {
		int length;
		// lastName is set before saving, so the next entry starts from this name; the store is
		// opened first if it is closed.
		if (Input.isLeftSoftKey(keyCode) || Input.wasPressed(-9999)) { // confirm and store the score
			ScoreEntry e = new ScoreEntry();
			e.level = level;
			e.rank = 0;
			e.score = score;
			e.name = name;

			ScoreStore.table.lastName = name;

			ScoreStore.table.add (e, true);
			if (!ScoreStore.stores[0].isOpen())
				ScoreStore.stores[0].open();
				
			ScoreStore.stores[0].save ();
		
			display.switchScreen(new HighScoreScreen(display,level));
		} else if (Input.isRightSoftKey(keyCode) || Input.wasPressed(-8)) { // delete last letter
			// An empty name is left as it is.
			if ((length = name.length()) > 0)
				name = name.substring(0, length - 1);
		} else if (Input.isAction(5,keyCode)) {
			// Further letters are ignored once the name has 8 characters.
			if (name.length() < 8)
				name += LETTERS[letterIndex];
		} 
		
		((Canvas) display).repaint();			
	}
	
	public void paint(Graphics g) {
		// logo a menu
		g.setColor (0x21702);
		g.fillRect(0,0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], panel);
		g.drawImage( Resources.images[4], panel.centerX(), panel.y + Config.logoOffsetY, Graphics.HCENTER|Graphics.VCENTER);

		Sprite s = Resources.sprites[24];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition (panel.x - Config.cornerOffsetX, panel.bottom() - Config.cornerOffsetY);
		s.paint (g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition (panel.right() - (s.getWidth()-Config.cornerOffsetX), panel.bottom() - Config.cornerOffsetY);
		s.paint (g);


		g.setColor(0x00FFE700);
		g.drawRect (buttons[5].x, buttons[5].y, buttons[5].width, buttons[5].height);
		// выбор буквы
		g.drawRect (buttons[3].x, buttons[3].y, buttons[3].width, buttons[3].height);
		
		s = Resources.sprites[21];
		s.setFrame(0);
		s.setPosition(buttons[1].right() - s.getWidth(), buttons[1].y);
		s.paint( g );
		s.setFrame(1);
		s.setPosition(buttons[2].x, buttons[2].y);
		s.paint( g );

		if (Resources.useSystemFont ) {
						
			g.setFont (Font.getDefaultFont());
			g.setColor (0xE6BD00);
			int h = g.getFont().getHeight();
					
			// Inset 3 pixels; subtracting half the font height centres the TOP-anchored text in
			// the field.
			g.drawString(name, buttons[5].x + 3, buttons[5].centerY() - h / 2, Graphics.TOP|Graphics.LEFT);

			// draw the selected letter and up to two neighbours on each side
			String let= LETTERS[letterIndex] + "";
			g.drawString(let, buttons[3].centerX(), buttons[3].centerY() - h / 2, Graphics.HCENTER|Graphics.TOP);

				// Neighbours are one and two box widths away, so near an end fewer are drawn, e.g.
				// index 1 ('B') shows A on the left but no second letter.
				if (letterIndex - 1 >= 0) {
					g.drawString(LETTERS[letterIndex - 1] + "", buttons[3].centerX()
							- buttons[3].width, buttons[3].centerY() - h / 2,
							Graphics.HCENTER | Graphics.TOP);
					if (letterIndex - 2 >= 0) {
						g.drawString(LETTERS[letterIndex - 2] + "",
								buttons[3].centerX() - (buttons[3].width << 1),
								buttons[3].centerY() - h / 2, Graphics.HCENTER
										| Graphics.TOP);
					}
				}

				if (letterIndex + 1 < LETTERS.length) {
					g.drawString(LETTERS[letterIndex + 1] + "", buttons[3]
							.centerX()
							+ buttons[3].width, buttons[3].centerY() - h / 2,
							Graphics.HCENTER | Graphics.TOP);
					if (letterIndex + 2 < LETTERS.length) {
						g.drawString(LETTERS[letterIndex + 2] + "",
								buttons[3].centerX() + (buttons[3].width << 1),
								buttons[3].centerY() - h / 2, Graphics.HCENTER
										| Graphics.TOP);
					}
				}

		}
		else {
			// Bitmap letters are spaced by the box width plus 2 and use VCENTER, so no font-height
			// correction is needed.
			int letHorSpace = buttons[3].width + 2;
			
			Resources.fonts[0].drawChars(g, name.toCharArray(), buttons[5].x + 3, buttons[5].centerY(), Graphics.LEFT|Graphics.VCENTER );
			
			// draw the selected letter and up to two neighbours on each side
			String let= LETTERS[letterIndex] + "";
			Resources.fonts[0].drawChars(g, let.toCharArray(), buttons[3].centerX(), buttons[3].centerY(), Graphics.HCENTER|Graphics.VCENTER );

			if (letterIndex - 1 >= 0) {
				Resources.fonts[0].drawChars(g,
						(LETTERS[letterIndex - 1] + "").toCharArray(), buttons[3]
								.centerX()
								- letHorSpace, buttons[3].centerY(),
						Graphics.HCENTER | Graphics.VCENTER);
				if (letterIndex - 2 >= 0)
					Resources.fonts[0].drawChars(g,
							(LETTERS[letterIndex - 2] + "").toCharArray(),
							buttons[3].centerX() - (letHorSpace << 1),
							buttons[3].centerY(), Graphics.HCENTER | Graphics.VCENTER);
			}

			if (letterIndex + 1 < LETTERS.length) {
				Resources.fonts[0].drawChars(g,
						(LETTERS[letterIndex + 1] + "").toCharArray(), buttons[3]
								.centerX()
								+ letHorSpace, buttons[3].centerY(),
						Graphics.HCENTER | Graphics.VCENTER);
				if (letterIndex + 2 < LETTERS.length)
					Resources.fonts[0].drawChars(g,
							(LETTERS[letterIndex + 2] + "").toCharArray(),
							buttons[3].centerX() + (letHorSpace << 1),
							buttons[3].centerY(), Graphics.HCENTER | Graphics.VCENTER);
			}
			
			
		}
		
		
		// -- soft key icons
		s = Resources.sprites[1];
		s.setFrame(3);
		s.setPosition(buttons[0].x, buttons[0].y);
		s.paint( g );

		s = Resources.sprites[1];
		// The right soft key uses frame 10 here, not the frame 3 used for the left key.
		s.setFrame(10);
		s.setPosition(buttons[4].x, buttons[4].y);
		s.paint( g );		
	}
	
}
