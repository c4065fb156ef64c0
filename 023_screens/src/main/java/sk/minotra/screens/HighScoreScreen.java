/*
 * Shows one of four high-score lists (rows 1 to 4) in a panel, with bouncing left and right arrows
 * that switch lists. show() lays out the panel, text area and touch rectangles, opens store 0,
 * fills it with default entries when it is missing or invalid, and then refreshList() copies up to
 * ten names and scores for selectedRow into arrays. update() moves the arrows one step and
 * repaints on every call. The back key returns to LevelMenu; actions 3 and 4 step selectedRow down
 * or up, wrapping within 1 to 4, and reload the arrays. Touches on the rectangles become simulated
 * key presses.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Game;
import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.font.BitmapFont;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;

/**
 * selectedRow runs from 1 to 4: handleKey wraps it within that range, and paint() uses text entry
 * 8 + selectedRow as the list title.
 */
public final class HighScoreScreen implements Screen {
	
	/**
	 * the GameCanvas - entry point to the game
	 */
	private GameCanvas canvas;
	/**
	 * the selected score list
	 */
	private int selectedRow;
	/**
	 * clickable areas, and additional areas
	 */
	private Rect[] buttons = new Rect[3];
	/**
	 * graphical area for the list of names
	 */
	private Rect listArea;
	/**
	 * text area for the list of names
	 */
	private Rect textArea;
	/**
	 * current active button
	 */
	private int activeButton;
	
	/**
	 * animation offset of the arrows, its step and limit
	 */
	private int scrollPos, scrollStep, scrollLimit;
	/**
	 * list of ten names and score as string
	 */
	private String[] names = new String[10],
		scores = new String[10];
	
	/**
	 * constructs the screen showing the given score list
	 * @param canvas
	 */
	public HighScoreScreen(GameCanvas canvas, int selectedRow) {
		// Only stores the canvas and the list to show first; resources and scores are loaded in
		// show().
		this.canvas = canvas;
		this.selectedRow = selectedRow;
	}
	
	public void show() {
		Resources.loadImages(new int[] {3, 4});
		Resources.loadSprites(new int[] {1, 21, 23, 25});
		final int vcw = Resources.sprites[1].getWidth();
		final int vch = Resources.sprites[1].getHeight();
		
		listArea = new Rect(
			(GameCanvas.screenWidth - Metrics.panelWidth) >> 1,
			((GameCanvas.screenHeight - Resources.images[3].getHeight()) >> 1) + (Metrics.panelInset >> 1),
			Metrics.panelWidth,
			Resources.images[3].getHeight() - Metrics.panelInset);
		// the return button
		buttons[0] = new Rect(GameCanvas.screenWidth - vcw, GameCanvas.screenHeight - vch, vcw, vch); 
		
		final int fch = Resources.images[4].getHeight() >> 1;
		// Same margins as the about panel, moved down by half the arrow sprite's height to make
		// room for the title row with the arrows.
		textArea = new Rect(
			listArea.x + Metrics.padding,
			listArea.y + fch + (Resources.sprites[21].getHeight() >> 1),
			listArea.width - (Metrics.padding << 1),
			listArea.height - fch - (fch >> 1) - (Resources.sprites[21].getHeight() >> 1));
		// The left touch zone runs from the screen edge to an arrow width past the panel padding,
		// and is four arrow heights tall; e.g. screen 240, panel 200, padding 4 and arrow 16 give
		// width 20 + 4 + 16 = 40 and height 64.
		buttons[1] = new Rect(0,
			listArea.y + (Resources.sprites[21].getHeight() >> 1),
			(((GameCanvas.screenWidth - listArea.width) >> 1) + Metrics.padding + Resources.sprites[21].getWidth()), 
			(Resources.sprites[21].getHeight() << 2)
		);
		// The right touch zone mirrors the left one, starting an arrow width plus padding inside
		// the panel's right edge.
		buttons[2] = new Rect(listArea.right() - Metrics.padding - Resources.sprites[21].getWidth(),
			listArea.y + (Resources.sprites[21].getHeight() >> 1),
			(((GameCanvas.screenWidth - listArea.width) >> 1) + Metrics.padding + Resources.sprites[21].getWidth()),
			(Resources.sprites[21].getHeight() << 2)
		);
		// scrollPos is kept at 256 times pixel scale: with a 16 px arrow the limit is 1024 and the
		// step 256, so paint's scrollPos >> 8 swings between -4 and 4 pixels.
		scrollPos = 0;
		scrollLimit = Resources.sprites[21].getWidth() << 6;
		scrollStep = scrollLimit >> 2;
		// Cleared so paint() draws nothing until refreshList() fills the list.
		for (int i = 0; i < 10; i++) {
			names[i] = null;
		}
		
		if (!Resources.useSystemFont) {
			Resources.loadFont(0);
		}
		Game.openStore(0);
		// fill the store with default scores when it is missing or invalid
		if (!Game.stores[0].exists() || !Game.stores[0].isValid()) {
			// Defaults are four modes with ten entries each, scores 5000 to 50000 in steps of
			// 5000, level 0 and name "X-MAS", saved so that later calls find a valid store.
			Game.stores[0].reset();
			for (int i = 1; i <= 4; i++) {
				for (int j = 0; j < 10; j++) {
					ScoreEntry score = new ScoreEntry();
					score.mode = i;
					score.level = 0;
					score.score = 5000 * (j + 1);
					score.name = "X-MAS";
					Game.highScores.add(score, true);
				}
			}
			Game.stores[0].save();
		}
		refreshList();
	}

	public void hide() {
		Resources.freeImages(new int[] {2, 3, 4});
		Resources.freeSprites(new int[] {1, 21, 23, 25});
		Resources.freeFont(0);
	}
	
	public void onDestroy() {
	}
	public void onBack() {
		if (GameCanvas.sound.isEnabled()) {
			GameCanvas.sound.play(0, -1);
		}
	}
	
	/**
	 * refreshes the list of names with the scores of the selected row
	 */
	private void refreshList() {
		// A null list counts as empty; a null name marks the end of the list for paint(), and
		// scores beyond that point are never read.
		Vector list = Game.highScores.getList(selectedRow);
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		for (int i = 0; i < 10; i++) {
			if (i < size) {
				ScoreEntry score = (ScoreEntry) list.elementAt(i);
				names[i] = new String(score.name);
				scores[i] = Integer.toString(score.score);
			} else {
				names[i] = null;
			}
		}
	}
	
	public void update(long deltaTime) {
		// The step reverses once scrollPos reaches either limit, so the arrows bounce; repaint
		// runs on every call because they always move.
		scrollPos += scrollStep;
		if ((scrollPos >= scrollLimit) || (scrollPos <= -scrollLimit)) {
			scrollStep = -scrollStep;
		}
		((Canvas) canvas).repaint();
	}
	
	/**
	 * The back key leaves for LevelMenu(canvas, 2) and returns before the list keys are checked.
	 */
	private void handleKey(int keyCode) {
		if (Keys.isBackKey(keyCode)) {
			canvas.setScreen(new LevelMenu(canvas, 2));
			((Canvas) canvas).repaint();
			return;
		}
		if (Keys.isActionPressed(3)) {
			// Wraps below 1 to 4, e.g. row 1 becomes 0 and then 4; the next branch wraps above 4
			// to 1.
			selectedRow--;
			if (selectedRow < 1) {
				selectedRow = 4;
			}
			refreshList();
			((Canvas) canvas).repaint();
		} else if (Keys.isActionPressed(4)) {
			selectedRow++;
			if (selectedRow > 4) {
				selectedRow = 1;
			}
			refreshList();
			((Canvas) canvas).repaint();
		}		
	}
	
	public void paint(Graphics g) {
		g.setColor(0x021702);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Sprite s = Resources.sprites[25];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition(0, 0);
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(GameCanvas.screenWidth - s.getWidth(), 0);
		s.paint(g);
		s = Resources.sprites[23];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition(listArea.x - Metrics.decorationOffset, listArea.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(listArea.right() - (s.getWidth() - Metrics.decorationOffset), listArea.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		g.setColor(5, 61, 1);
		g.fillRect(listArea.x, listArea.y, listArea.width, listArea.height);
		g.drawImage(Resources.images[4], listArea.centerX(), listArea.y - Metrics.titleOffset, Graphics.HCENTER | Graphics.VCENTER);
		s = Resources.sprites[21];
		s.setFrame(0);
		// The left arrow moves right as scrollPos grows while the right arrow moves left, so the
		// pair moves in and out together.
		s.setPosition(
			buttons[1].right() - s.getWidth() + (scrollPos >> 8),
			buttons[1].centerY() - (s.getHeight() >> 1)
		);
		s.paint(g);
		s.setFrame(1);
		s.setPosition(
			buttons[2].x - (scrollPos >> 8),
			buttons[2].centerY() - (s.getHeight() >> 1)
		);
		s.paint(g);
		
		// i is the y cursor for the rows and lh is the top of the current row.
		int lh, i = textArea.y;
		if (Resources.useSystemFont) {
			g.setColor(0xE6BD00);
			g.setFont(Font.getDefaultFont());
			g.drawString(
				Resources.texts.get(8 + selectedRow),
				listArea.centerX(),
				buttons[1].centerY() - (Font.getDefaultFont().getHeight() >> 1),
				Graphics.TOP | Graphics.HCENTER);
			// Each row takes two line heights and is drawn after the first, e.g. with a 12 px font
			// and textArea.y 50 rows start at 62, 86 and 110; the loop stops at ten rows, at the
			// first null name, or when the next row would pass the panel bottom.
			for (int j = 0; (j < 10) && (names[j] != null)
				&& (i + Font.getDefaultFont().getHeight() + Font.getDefaultFont().getHeight() <= listArea.bottom()); j++) {
				i += Font.getDefaultFont().getHeight();
				lh = i;
				i += Font.getDefaultFont().getHeight();
				g.drawString(Integer.toString(j + 1), textArea.x, lh, Graphics.TOP | Graphics.LEFT);
				g.drawString("  " + names[j], textArea.x + (Metrics.padding >> 1), lh, Graphics.TOP | Graphics.LEFT);
				g.drawString(scores[j], textArea.right(), lh, Graphics.TOP | Graphics.RIGHT);
			}
		} else {
			BitmapFont font = Resources.fonts[0];
			font.drawChars( g, Resources.texts.get(8 + selectedRow).toCharArray(),
					listArea.centerX(), buttons[1].centerY(), Graphics.HCENTER | Graphics.VCENTER
			);
			// The bitmap font uses one line per row starting at textArea.y, and names are indented
			// by twice the padding.
			for (int j = 0; (j < 10) && (names[j] != null)
				&& (i + font.getHeight() <= listArea.bottom()); j++) {
				lh = i;
				i += font.getHeight();
				font.drawChars( g, Integer.toString(j + 1).toCharArray(), textArea.x, lh, Graphics.TOP | Graphics.LEFT);
				font.drawChars( g, names[j].toCharArray(), textArea.x + (Metrics.padding << 1), lh, Graphics.TOP | Graphics.LEFT);
				font.drawChars( g, scores[j].toCharArray(), textArea.right(), lh, Graphics.TOP | Graphics.RIGHT);
			}
		}
		// The return button is drawn last so that it stays on top.
		s = Resources.sprites[1];
		s.setFrame(5);
		s.setPosition(buttons[0].x, buttons[0].y);
		s.paint(g);
	}
	
	/**
	 * As in the about screen, each rectangle that contains the point simulates its key, and
	 * activeButton keeps the last index hit.
	 */
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].contains(x, y)) {
				activeButton = i;
				switch (activeButton) {
				case 0:
					Keys.press(-7);
					break;
				case 1:
					Keys.press(52);
					break;
				case 2:
					Keys.press(54);
					break;
				default:
					Keys.press(53);
				}
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if (!buttons[activeButton].contains(x, y)) {
			switch (activeButton) {
			case 0:
				Keys.release(-7);
				break;
			case 1:
				Keys.release(52);
				break;
			case 2:
				Keys.release(54);
				break;
			default:
				Keys.release(53);
			}
		}
	}

	/**
	 * The back key goes straight to handleKey; any other key acts only when the key mapped to
	 * activeButton is down, and that key is then released.
	 */
	public void keyPressed(int keyCode) {
		if (Keys.isBackKey(keyCode)) {
			handleKey(keyCode);
			return;
		}
		switch (activeButton) {
		case 0:
			if (Keys.isPressed(-7)) {
				handleKey(-7);
				Keys.release(-7);
			}
			break;
		case 1:
			if (Keys.isPressed(52)) {
				handleKey(52);
				Keys.release(52);
			}
			break;
		case 2:
			if (Keys.isPressed(54)) {
				handleKey(54);
				Keys.release(54);
			}
			break;
		default:
			if (Keys.isPressed(53)) {
				handleKey(53);
				Keys.release(53);
			}
		}
	}
}
