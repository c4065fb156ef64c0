/*
 * Lets the player pick one of six languages from a grid of icons, then opens the splash screen.
 * init loads the icons, lays them out two per row and puts a cursor rectangle on the selected
 * index. onKey moves that index by column or row and calls moveCursor, and paint draws the icons
 * and a yellow outline at the cursor. The index maps straight into LANGUAGES, so IMAGES and
 * LANGUAGES must keep the same length and order.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.GameCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class LanguageScreen implements Screen {
	
	private GameCanvas game;
	
	/** Language display icons */
	private static int[] IMAGES = {
		5, 6, 7, 9, 10, 12
	};
	
	/** Language array */
	private static String[] LANGUAGES = {
		"en", "de", "fr", "es", "pt", "sk"
	};
	
	/** Rectangles for each icon */
	private Rect[] icons = new Rect[IMAGES.length];
	
	/** Cursor rectangle */
	private Rect cursor;
	
	/** Selected index */
	private int selected;
	
	public LanguageScreen(GameCanvas game) {
		this.game = game;
	}

	public void init() {
		//load resources
		int[] res = {
				5, 6, 7, 9, 10, 12
		};
		ResourceManager.loadImages(res);
		
		//init rectangles
		int cols = 2;
		int rows = 4;
		
		int imgw = ResourceManager.images[res[0]].getWidth();
		int imgh = ResourceManager.images[res[0]].getHeight();
		
		// cols+1 gaps share the width left after the icons, and rows+1 gaps share the height for
		// four rows although six icons fill three; e.g. width 240 and 60-pixel icons give pw 40,
		// so columns start at x 40 and 140.
		int pw = (GameCanvas.screenWidth - imgw * cols) / (cols + 1);
		int ph = (GameCanvas.screenHeight - imgh * rows) / (rows + 1);
		
		for (int i = 0; i < IMAGES.length; i++) {
			// Index i goes to column i % 2 and row i / 2, so even indices sit left and odd ones
			// right.
			icons[i] = new Rect(pw + ((i % cols) * (imgw + pw)), 
					ph + ((i / cols) * (imgh + ph)), imgw, imgh);
		}
		
		//init cursor
		Image img = ResourceManager.images[res[0]];
		cursor = new Rect(0, 0, img.getWidth(), img.getHeight());
		selected = 0;

		moveCursor();
	}

	public void release() {
		int[] res = {
				5, 6, 7, 9, 10, 12
		};
		ResourceManager.releaseImages(res);
	}

	public void hide() {
	}

	public void resume() {
	}

	/**
	 * Move the cursor onto the selected icon
	 */
	private void moveCursor() {
		cursor.x = icons[selected].x;
		cursor.y = icons[selected].y;
	}
	
	public void update(long delta) {
	}

	public void restore() {
		((Canvas)game).repaint();
	}
	
	public void onKey(int keyCode) {
		
		if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 ||
				keyCode == Canvas.KEY_NUM9 || keyCode == Canvas.KEY_NUM7)
		{
			// Keys 1, 3, 7 and 9 stop here and cannot reach the action tests below; they only
			// repaint.
			;
		} else if (KeyInput.isAction(3, keyCode)) {
			//move on the left
				if (selected % 2 == 1) {
					selected -= 1;
					moveCursor();
				}
		} else if (KeyInput.isAction(4, keyCode)) {
				if (selected % 2 == 0) {
					selected += 1;
					moveCursor();
				}
		} else if (KeyInput.isAction(Canvas.UP, keyCode)) {
			// The row is selected / 2; up works only from rows 1 and 2.
			if (selected / 2 > 0) {
				selected -= 2;
				moveCursor();
			}
		} else if (KeyInput.isAction(2, keyCode)) {
			// Indices 4 and 5 form the bottom row, so down does nothing there; from 0 to 3 the row
			// test always passes.
			if (selected == 5 || selected == 4) {
				;
			} else if ((selected / 2) < 3) {
				selected += 2;
				moveCursor();
			}
		} else if (KeyInput.isAction(5, keyCode)) {
			//load the splash
			ResourceManager.setLanguage(LANGUAGES[selected]);
			// The chosen code is stored before the splash screen is created; the two soft-key
			// branches below store it without leaving.
			game.setScreen(new SplashScreen(game));
			

		} else if (KeyInput.isAction(-6, keyCode)) {
			//set selected language
			ResourceManager.setLanguage(LANGUAGES[selected]);
			
		} else if (KeyInput.isAction(-7, keyCode)) {
			//set selected language
			ResourceManager.setLanguage(LANGUAGES[selected]);
			
		}
		
		((Canvas)game).repaint();

		
		
		((Canvas)game).repaint();
		
	}

	public void paint(Graphics g) {
		// draw background
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(94, 18, 48);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		//draw icons
		for (int i = 0; i < IMAGES.length; i++) {
			g.drawImage(ResourceManager.images[IMAGES[i]], icons[i].x, 
					icons[i].y, Graphics.TOP + Graphics.LEFT);
		}
		
		//draw cursor
		g.setColor(0xffe700);
		// Two rectangles one pixel apart give a two-pixel outline around the selected icon.
		g.drawRect(cursor.x, cursor.y, cursor.width, cursor.height);
		g.drawRect(cursor.x - 1, cursor.y - 1, cursor.width + 2, cursor.height + 2);
	}

}
