/*
 * Lets the player build a name of up to five characters from a fixed character table and saves it
 * with a score. load() lays out the name box and button rects from dialog image 15 and the
 * sprites, opens record store 0 and starts from the last saved player name. update() animates the
 * two arrow sprites and, while a direction is held, steps the selection every fifth call, and
 * onKeyPressed steps once at once and holds back the repeat. onKeyReleased adds or removes a
 * character or saves the entry and moves to HighScores. paint draws the name, the selected
 * character with up to two neighbours on each side, and the buttons.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.RecordManager;
import sk.minotra.Resources;
import sk.minotra.score.ScoreRecord;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class NameEntryScreen implements Screen {

	private MainCanvas game;

	private int score;

	private int stage;

	/**
	 * Index 0 and 4 are the bottom-left and bottom-right soft keys, 1 and 2 the arrows beside the
	 * dialog, 3 the box of the selected character and 5 the name field.
	 */
	private Rect[] buttons;

	private Rect nameBox;

	//	 shows currently selected letter from alphabet
	private int letterIndex;

	private String name;

	/**
	 * Counts update calls between selection steps, and onKeyPressed sets it below zero to delay
	 * the first repeat.
	 */
	private int tick;

	/**
	 * letterIndex indexes this table, and its order is the order the player scrolls through.
	 */
	private static final char[] alphabet = { 
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 
        76, 77, 78, 79, 80, 82, 83, 84, 81, 85, 86, 87, 
        88, 89, 90};

	/**
	 * Pixel offset of the arrow sprites that moves between -2 and 8, and shifting is true while it
	 * is falling.
	 */
	private int shift;

	private boolean shifting;

	public NameEntryScreen( MainCanvas game, int stage, int score ) {
		buttons = new Rect[6];
		tick = 0;
		shift = 0;
		shifting = false;

		this.game = game;
		this.score = score;
		this.stage = stage;
	}

	public void load() {
		Resources.loadImages( new int[] { 2, 15 } );
		Resources.loadSprites( new int[] { 1, 18 } );

		Resources.loadFonts( 0 );
		if (!Resources.useSystemFont)
			Resources.loadFonts( 0 );

		int xButWidth = Resources.sprites[1].getWidth();
		int xButHeight = Resources.sprites[1].getHeight();
		buttons[0] = new Rect( 0, MainCanvas.screenHeight - xButHeight,
				xButWidth, xButHeight );
		buttons[4] = new Rect( MainCanvas.screenWidth - xButWidth,
				MainCanvas.screenHeight - xButHeight, xButWidth, xButHeight );

		// nameBox is half the dialog height and centred on the screen, for example screen 320 and
		// image 120 give y = 160 - 30 = 130 and height 60.
		int nameBoxY = ( MainCanvas.screenHeight >> 1 )
				- ( Resources.images[15].getHeight() >> 2 );
		nameBox = new Rect( xButWidth, nameBoxY, MainCanvas.screenWidth
				- ( xButWidth << 1 ), Resources.images[15]
				.getHeight() >> 1 );

		// The name field starts 22 px inside nameBox, is 20 px high, ends 10 px above the nameBox
		// centre and is 38 px narrower than nameBox.
		buttons[5] = new Rect( nameBox.x + 20 + 2, 
                               nameBox.centerY() - 20 - 10, 
                               nameBox.width + 2 - 40, 
                               20 );

		int xButWidth2 = Resources.sprites[18].getWidth();
		int xButHeight2 = Resources.sprites[18].getHeight();
		int xButY = nameBox.centerY() + 10;

		Sprite browser = Resources.sprites[18];
		Image dialog = Resources.images[15];

		// buttons[1] lies one arrow width left of the dialog image and buttons[2] at its right
		// edge, both starting at the nameBox centre line.
		buttons[1] = new Rect( game.getWidth() / 2 - dialog.getWidth() / 2
				- browser.getWidth(), nameBox.centerY(), xButWidth, browser
				.getHeight() );
		buttons[2] = new Rect( game.getWidth() / 2 + dialog.getWidth() / 2,
				nameBox.centerY(), xButWidth, browser.getHeight() );
		// Centred on nameBox 10 px below its centre, and paint uses its width as the spacing
		// between neighbouring characters.
		buttons[3] = new Rect( nameBox.centerX() - xButWidth2 / 2, xButY,
				xButWidth2, xButHeight2 );

		letterIndex = 0;

		// The store is loaded before playerName is read, and later code calls methods on name, so
		// it relies on this value.
		RecordManager.open( 0 );
		RecordManager.stores[0].load();

		/* get last used name */
		name = RecordManager.scoreStore.playerName;
		System.out.println( name );
	}

	public void release() {
		Resources.unloadImages( new int[] { 2, 15 } );
		Resources.unloadSprites( new int[] { 1, 18 } );
		Resources.unloadFonts( 0 );

	}

	public void onHide() {
		MainCanvas.engine.stopAll();
	}

	public void onShow() {
		MainCanvas.engine.play( 0, -1 );
	}

	/**
	 * shift climbs one step per call to 8, holds for one call while the direction flips, falls to
	 * -2, holds one call again, and so repeats every 22 calls.
	 */
	public void update( long elapsedTime ) {
		if (!shifting) {
			if (shift < 8) {
				shift++;
			} else {
				if (shift == 8) {
					shifting = true;
				}
			}
		} else {
			if (shift > -2) {
				shift--;
			} else {
				if (shift == -2) {
					shifting = false;
				}
			}
		}
		game.repaint();
		tick++;
		// scroll letters every fifth update
		if (tick % 5 == 0 && tick > 0) {
			scrollLetters();
			tick = 0;

			game.repaint();
		}
	}

	/**
	 * Reads the held direction state rather than a key code, and clamps at both ends of the table
	 * with no wrap.
	 */
	private void scrollLetters() {
		if (Keys.isDirection( 3 )) {
			letterIndex--;
			if (letterIndex < 0) {
				letterIndex = 0;
			}
		}
		if (Keys.isDirection( 4 )) {
			letterIndex++;
			if (letterIndex > alphabet.length - 1) {
				letterIndex = alphabet.length - 1;
			}
		}
	}

	public void onKeyPressed() {
		tick = -10;
		scrollLetters();
	}

	public void onKeyReleased( int keyCode ) {
		// Select or key code -9999 saves the entry, and the store is created first if it does not
		// exist yet, so save has a target.
		if (Keys.isSelect( keyCode ) || Keys.isKeyCode( -9999 )) {
			ScoreRecord recentScore = new ScoreRecord();
			recentScore.level = stage;

			recentScore.mode = 0;
			recentScore.score = score;
			recentScore.name = name;

			/* save name to rms */
			RecordManager.scoreStore.playerName = name;
			RecordManager.scoreStore.insert( recentScore, true );
			if (!RecordManager.stores[0].exists()) {
				RecordManager.stores[0].create();
			}
			RecordManager.stores[0].save();

			game.setScreen( new HighScores( game, stage ) );

		} else if (Keys.isBack( keyCode ) || Keys.isKeyCode( -8 )) {
			int len;

			// Back or key code -8 drops the last character, and an empty name stays empty.
			if ((len = name.length()) > 0)
				name = name.substring( 0, len - 1 );
		} else {
			// Action 5 appends the selected character only while the name is shorter than 5, which
			// caps the name at five characters.
			if (Keys.isAction( 5, keyCode )) {
				if (name.length() < 5)
					name = name + alphabet[letterIndex];
			}
		}

		game.repaint();
	}

	public void paint( Graphics g ) {

		Resources.selectSet( 2 );

		g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		// clear the screen
		g.setColor( 94, 18, 48 );
		g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		g.setClip( 0, nameBox.y, MainCanvas.screenWidth, nameBox.height );

		g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		// dialog background
		g.drawImage( Resources.images[15], nameBox.centerX(),
				nameBox.centerY(), Graphics.VCENTER | Graphics.HCENTER );

		Sprite arrow = Resources.sprites[18];

		g.setColor( 0xffe700 );
		// The outline starts one arrow width in from the left edge of the image and mirrors that
		// inset on the right, for example screen 240, image 200 and arrow 16 give x = 36 and width
		// 240 - 72 = 168.
		g.drawRect( game.getWidth() / 2 - Resources.images[15].getWidth() / 2 + arrow.getWidth(),
			        buttons[5].y, 
			        game.getWidth() - 2 * (game.getWidth() / 2 - Resources.images[15].getWidth() / 2 + arrow.getWidth()), 
			        buttons[5].height );

		g.drawRect( buttons[3].x, buttons[3].y, buttons[3].width,
				buttons[3].height );

		arrow.setFrame( 0 );
        // The left arrow moves left and the right arrow moves right as shift grows, so the pair
        // moves apart and back together.
        arrow.setPosition( buttons[1].x - shift, buttons[1].y);
        arrow.paint( g );
		
		arrow.setFrame( 1 );
        arrow.setPosition(buttons[2].x + shift, buttons[2].y);
        arrow.paint( g );

		if (Resources.useSystemFont) {
			g.setFont( Font.getDefaultFont() );
			g.setColor( 0xd2c61c );
			int height = g.getFont().getHeight();

			// currently entered name/string
			g.drawString( name, game.getWidth() / 2 - Resources.images[15].getWidth() / 2 + arrow.getWidth() + 3, 
					      buttons[5].centerY() - height / 2, 
					      Graphics.TOP | Graphics.LEFT );

			// selected letter
			g.drawString( "" + alphabet[letterIndex], buttons[3].centerX(),
					buttons[3].centerY() - height / 2,
					Graphics.TOP | Graphics.HCENTER );

			// Neighbours sit one and two box widths away, and the bounds checks drop those that
			// fall outside the table, so index 0 shows only the two on the right.
			if (letterIndex - 1 >= 0) {
				g.drawString( "" + alphabet[letterIndex - 1],
						buttons[3].centerX() - buttons[3].width,
						buttons[3].centerY() - height / 2,
						Graphics.TOP | Graphics.HCENTER );

				if (letterIndex - 2 >= 0) {
					g.drawString( "" + alphabet[letterIndex - 2],
					 		       buttons[3].centerX() - 2 * buttons[3].width,
							       buttons[3].centerY() - height / 2,
							       Graphics.TOP | Graphics.HCENTER );
				}
			}
			if (letterIndex + 1 < alphabet.length) {
				g.drawString( "" + alphabet[letterIndex + 1],
                               buttons[3].centerX() + buttons[3].width,
					           buttons[3].centerY() - height / 2,
                               Graphics.TOP | Graphics.HCENTER );

				if (letterIndex + 2 < alphabet.length) {
					g.drawString( "" + alphabet[letterIndex + 2],
							buttons[3].centerX() + 2 * buttons[3].width,
							buttons[3].centerY() - height / 2,
							Graphics.TOP | Graphics.HCENTER );
				}
			}
		} else {
			// user should be able to choose any letter

			// currently entered name/string
			Resources.fonts[0].drawText( g, name.toCharArray(),
					game.getWidth() / 2 - Resources.images[15].getWidth() / 2 + arrow.getWidth() + 3,
					buttons[5].centerY(), 
                    Graphics.VCENTER | Graphics.LEFT);

			// selected letter
			Resources.fonts[0].drawText( g, ("" + alphabet[letterIndex])
					.toCharArray(), 
                    buttons[3].centerX(), 
                    buttons[3].centerY(),
					Graphics.VCENTER | Graphics.HCENTER );

			// neighbouring letters on the left
			if (letterIndex - 1 >= 0) {
				Resources.fonts[0].drawText( g, ("" + alphabet[letterIndex - 1])
						.toCharArray(), buttons[3].centerX() - buttons[3].width,
						buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER );

				if (letterIndex - 2 >= 0) {
					Resources.fonts[0].drawText( g, ("" + alphabet[letterIndex - 2])
							.toCharArray(),
							buttons[3].centerX() - 2 * buttons[3].width,
							buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER );
				}
			}
			// neighbouring letters on the right
			if (letterIndex + 1 < alphabet.length) {
				Resources.fonts[0].drawText( g, ("" + alphabet[letterIndex + 1])
						.toCharArray(), buttons[3].centerX() + buttons[3].width,
						buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER );

				if (letterIndex + 2 < alphabet.length) {
					Resources.fonts[0].drawText( g, ("" + alphabet[letterIndex + 2])
							.toCharArray(),
							buttons[3].centerX() + 2 * buttons[3].width,
							buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER );
				}
			}
		}

		// The same sprite draws frame 3 in the bottom-left and frame 10 in the bottom-right, with
		// the frame and position set before each paint.
		Sprite button = Resources.sprites[1];
		button.setFrame( 3 );
		button.setPosition( buttons[0].x, buttons[0].y );
		button.paint( g );

		button.setFrame( 10 );
		button.setPosition( buttons[4].x, buttons[4].y );
		button.paint( g );
	}
}
