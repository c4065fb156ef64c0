/*
 * Shows one of four score tables, chosen by selectedItem from 1 to 4, with bouncing arrows to
 * switch tables and a soft key to return to the menu. enter lays out the panel, list area and
 * touch areas, opens record store 0 and writes 40 default entries when the stored data is missing
 * or invalid, then loadScores copies the chosen table into the names and scores arrays. paint
 * draws the table title and up to ten rows from those arrays in either the system font or bitmap
 * font 0. Tables change through actions 3 and 4 in handleKey or a horizontal swipe of more than 20
 * pixels, wrapping from 4 to 1 and back.
 */
package sk.minotra.menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameAssets;
import sk.minotra.GameDisplay;
import sk.minotra.RecordStore;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.BitmapFont;
import sk.minotra.ui.KeyInput;
import sk.minotra.ui.Rectangle;

public final class ScoreScreen implements Screen {
	private GameDisplay display;
	/**
	 * Table number 1 to 4; it also picks the title string 8 + selectedItem, so 9 to 12.
	 */
	private int selectedItem;

	/**
	 * Index 0 is the soft key, 1 the left arrow area and 2 the right arrow area.
	 */
	private Rectangle[] buttons = new Rectangle[3];
	private Rectangle panelRect;
	private Rectangle listArea;

	private int pressedButton;

	/**
	 * Width of the arrow sprite, reused in paint as the column indent for ranks, names and scores.
	 */
	private static int arrowWidth;

	/**
	 * A null name marks the end of the table; a score is only read where its name is set.
	 */
	private String[] names = new String[10];
	private String[] scores = new String[10];

	/**
	 * Arrow slide offset, moving between -2 and 8.
	 */
	private int slideOffset = 0;
	private boolean bouncingDown = false;

	/**
	 * pressX is set on each press; dragHandled lets a single press cause at most one swipe.
	 */
	private int pressX = 0;
	private int dragX = 0;
	private boolean dragHandled = false;

	public ScoreScreen(GameDisplay display, int item) {
		this.display = display;
		selectedItem = item;
	}

	public final void enter() {
		GameAssets.loadImages(new int[]{2, 15});
		GameAssets.loadSprites(new int[]{1, 18, 2});

		int softKeyWidth = GameAssets.sprites[1].getWidth();
		int softKeyHeight = GameAssets.sprites[1].getHeight();
		arrowWidth = GameAssets.sprites[18].getWidth();

		// Only the vertical centre of this rectangle is used, to place the arrows.
		panelRect = new Rectangle(display.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 + GameAssets.sprites[2].getWidth(),
				display.getHeight() / 2 - GameAssets.images[15].getHeight() / 2, GameAssets.images[15].getWidth(), GameAssets.images[15].getHeight());

		// Inset by the sprite 2 width on both sides, starting one arrow height below the panel top
		// and three arrow heights shorter than the panel.
		listArea = new Rectangle(display.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 + GameAssets.sprites[2].getWidth(),
				display.getHeight() / 2 - GameAssets.images[15].getHeight() / 2 + GameAssets.sprites[18].getHeight(),
				GameAssets.images[15].getWidth() - 2 * GameAssets.sprites[2].getWidth(),
				GameAssets.images[15].getHeight() - 3 * GameAssets.sprites[18].getHeight());

		buttons[0] = new Rectangle(GameDisplay.screenWidth - softKeyWidth, GameDisplay.screenHeight - softKeyHeight, softKeyWidth, softKeyHeight);

		display.getHeight();
		GameAssets.images[15].getHeight();

		arrowWidth = GameAssets.sprites[18].getWidth();
		int arrowHeight = GameAssets.sprites[18].getHeight();
		// Arrow touch areas are three times the arrow size, with their top at the panel centre;
		// the left one starts one arrow width left of the panel, the right one at its right edge.
		int buttonWidth = arrowWidth * 3;
		int buttonHeight = arrowHeight * 3;

		buttons[1] = new Rectangle(display.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 - GameAssets.sprites[18].getWidth(),
				panelRect.getCenterY(), buttonWidth, buttonHeight);
		buttons[2] = new Rectangle(display.getWidth() / 2 + GameAssets.images[15].getWidth() / 2, panelRect.getCenterY(), buttonWidth, buttonHeight);

		for (int i = 0; i < 10; i++) {
			names[i] = null;
		}

		if (!GameAssets.useSystemFont) {
			GameAssets.loadFont(0);
		}

		RecordStore.open(0);

		// fill all four tables with default entries when no stored scores are available
		if (!RecordStore.stores[0].exists() || !RecordStore.stores[0].isValid()) {
			// Seeds four tables of ten entries each, scores 100 to 1000 under the name "ZZ", and
			// saves them so later visits find valid data.
			RecordStore.stores[0].clear();

			for (int i = 1; i <= 4; i++) {
				for (int j = 0; j < 10; j++) {
					ScoreEntry entry = new ScoreEntry();
					entry.category = i;
					entry.level = 0;
					entry.score = (j + 1) * 100;

					entry.name = "ZZ";

					RecordStore.scores.addEntry(entry, true);
				}
			}

			RecordStore.stores[0].save();
		}

		loadScores();
	}

	public final void leave() {
		GameAssets.unloadImages(new int[]{2, 15});
		GameAssets.unloadSprites(new int[]{1, 18, 2});
		GameAssets.unloadFont(0);
	}

	public final void pressLeftSoft() {
		GameDisplay.sound.stop();
	}

	public final void pressRightSoft() {
		GameDisplay.sound.play(0, -1);
	}

	/**
	 * Copies at most ten entries of the selected table in the order getEntries returns them; a
	 * null vector counts as empty and unused rows become null.
	 */
	private void loadScores() {
		Vector vector = RecordStore.scores.getEntries(selectedItem);

		int entryCount = 0;

		if (vector != null) {
			entryCount = vector.size();
		}

		for (int i = 0; i < 10; i++) {
			if (i < entryCount) {
				ScoreEntry entry = (ScoreEntry) vector.elementAt(i);

				names[i] = new String(entry.name);
				scores[i] = Integer.toString(entry.score);
			} else {
				names[i] = null;
			}
		}
	}

	/**
	 * From 0 the offset rises to 8, holds one tick, falls to -2, holds one tick and rises again,
	 * so after the first rise a cycle lasts 22 ticks.
	 */
	public final void tick(long elapsed) {
		if (!bouncingDown) {
			if (slideOffset < 8) {
				slideOffset++;
			} else if (slideOffset == 8) {
				bouncingDown = true;
			}
		} else {
			if (slideOffset > -2) {
				slideOffset--;
			} else if (slideOffset == -2) {
				bouncingDown = false;
			}
		}

		display.repaint();
	}

	public final void refresh() {

	}

	/**
	 * keyCode is only tested for exit; table switching reads action states 3 and 4 instead.
	 */
	public final void handleKey(int keyCode) {
		if (KeyInput.isExitKey(keyCode)) {
			display.setScreen(new MenuScreen(display, 2));
			display.repaint();
		} else if (KeyInput.isActionPressed(3)) {
			// previous table, wrapping around
			selectedItem--;

			// Going back from table 1 wraps to 4.
			if (selectedItem <= 0) {
				selectedItem = 4;
			}

			loadScores();
			display.repaint();
		} else if (KeyInput.isActionPressed(4)) {
			// next table, wrapping around
			selectedItem++;

			if (selectedItem > 4) {
				selectedItem = 1;
			}

			loadScores();
			display.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameAssets.images[2], 0, 0, 20);

		Image image = GameAssets.images[15];

		g.drawImage(image, display.getWidth() / 2, display.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		Sprite sprite = GameAssets.sprites[18];

		sprite.setFrame(0);
		// left arrow
		sprite.setPosition(display.getWidth() / 2 - image.getWidth() / 2 - sprite.getWidth() - slideOffset, panelRect.getCenterY());
		sprite.paint(g);

		sprite.setFrame(1);
		// right arrow
		sprite.setPosition(display.getWidth() / 2 + image.getWidth() / 2 + slideOffset, panelRect.getCenterY());
		sprite.paint(g);

		BitmapFont bf;	

		if (GameAssets.useSystemFont) {
			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			// Anchor 17 is HCENTER | TOP, so the title is centred on the first line of the list
			// area.
			g.drawString(GameAssets.texts[0].getString(8 + selectedItem), listArea.getCenterX(), listArea.y, 17);

			// yPos advances before each row and the row is drawn one font height below it, so with
			// listArea.y 50 and a 15-pixel font row 1 sits at 80; the loop stops at the first null
			// name or once yPos plus one font height passes the list bottom.
			int yPos = listArea.y;

			for (int i = 0; i < 10; i++) {
				if (names[i] == null) {
					break;
				}

				yPos += Font.getDefaultFont().getHeight();

				if (yPos + Font.getDefaultFont().getHeight() > listArea.getBottom()) {
					break;
				}

				// Columns: the rank indented one arrow width, the name two arrow widths, the score
				// right-aligned one arrow width from the right edge.
				g.drawString(Integer.toString(i + 1), listArea.x + arrowWidth, Font.getDefaultFont().getHeight() + yPos,
						Graphics.TOP | Graphics.LEFT);
				g.drawString(names[i], listArea.x + 2 * arrowWidth, Font.getDefaultFont().getHeight() + yPos, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(scores[i], listArea.getRight() - arrowWidth, Font.getDefaultFont().getHeight() + yPos, Graphics.TOP
						| Graphics.RIGHT);
			}
		} else {
			// Same layout with the bitmap font, with the row step taken from that font's height.
			bf = GameAssets.fonts[0];

			bf.drawChars(g, GameAssets.texts[0].getString(8 + selectedItem).toCharArray(), listArea.getCenterX(), listArea.y, Graphics.HCENTER
					| Graphics.TOP);

			int yPos = listArea.y;

			for (int i = 0; i < 10; i++) {
				if (names[i] == null) {
					break;
				}

				yPos += bf.getHeight();

				if (yPos + bf.getHeight() > listArea.getBottom()) {
					break;
				}

				bf.drawChars(g, Integer.toString(i + 1).toCharArray(), listArea.x + arrowWidth, Font.getDefaultFont().getHeight() + yPos,
						Graphics.TOP | Graphics.LEFT);
				bf.drawChars(g, names[i].toCharArray(), listArea.x + 2 * arrowWidth, yPos + Font.getDefaultFont().getHeight(), Graphics.TOP
						| Graphics.LEFT);
				bf.drawChars(g, scores[i].toCharArray(), listArea.getRight() - arrowWidth, yPos + Font.getDefaultFont().getHeight(), Graphics.TOP
						| Graphics.RIGHT);
			}
		}

		sprite = GameAssets.sprites[1];
		sprite.setFrame(5);
		sprite.setPosition(buttons[0].x, buttons[0].y);
		sprite.paint(g);
	}

	/**
	 * Each press starts a new possible swipe from x and registers the touched button's key with
	 * KeyInput.
	 */
	public final void pointerPressed(int x, int y) {
		pressX = x;
		dragHandled = false;

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].contains(x, y)) {
				pressedButton = i;

				// map the touched button to a key code
				switch (pressedButton) {
				case 0:
					KeyInput.pressKey(-7);
					break;
				case 1:
					KeyInput.pressKey(Canvas.KEY_NUM4);
					break;
				case 2:
					KeyInput.pressKey(Canvas.KEY_NUM6);
					break;
				default:
					KeyInput.pressKey(Canvas.KEY_NUM5);
					break;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// Leaving the recorded button before release releases the key that pointerPressed set for
		// it.
		if (!buttons[pressedButton].contains(x, y)) {
			switch (pressedButton) {
			case 0:
				KeyInput.releaseKey(-7);
				break;
			case 1:
				KeyInput.releaseKey(Canvas.KEY_NUM4);
				break;
			case 2:
				KeyInput.releaseKey(Canvas.KEY_NUM6);
				break;
			default:
				KeyInput.releaseKey(Canvas.KEY_NUM5);
				break;
			}
		}
	}

	/**
	 * The first drag after a press decides: for example a press at 100 and a drag to 125 selects
	 * the next table, 75 the previous one, and anything in between marks the swipe as used.
	 */
	public final void pointerDragged(int x) {
		dragX = x;

		if (!dragHandled) {
			// a horizontal swipe of more than 20 pixels switches the table
			if (dragX > pressX + 20) {
				selectedItem++;

				if (selectedItem > 4) {
					selectedItem = 1;
				}

				loadScores();
				display.repaint();

				// Key state is cleared right after a swipe, before the button switch below runs.
				KeyInput.clearKeys();
				dragHandled = true;
			} else if (dragX + 20 < pressX) {
				selectedItem--;

				if (selectedItem <= 0) {
					selectedItem = 4;
				}

				loadScores();
				display.repaint();

				KeyInput.clearKeys();
				dragHandled = true;
			} else {
				dragHandled = true;
			}
		}

		// A button key still held is handled once, then released, and dragHandled is cleared so a
		// later drag in the same press can still swipe.
		switch (pressedButton) {
		case 0:
			if (KeyInput.isKeyPressed(-7)) {
				handleKey(-7);
				KeyInput.releaseKey(-7);
				dragHandled = false;
			}

			break;
		case 1:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM4)) {
				handleKey(Canvas.KEY_NUM4);
				KeyInput.releaseKey(Canvas.KEY_NUM4);
				dragHandled = false;
			}

			break;
		case 2:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM6)) {
				handleKey(Canvas.KEY_NUM6);
				KeyInput.releaseKey(Canvas.KEY_NUM6);
				dragHandled = false;
			}

			break;
		default:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM5)) {
				handleKey(Canvas.KEY_NUM5);
				KeyInput.releaseKey(Canvas.KEY_NUM5);
				dragHandled = false;
			}

			break;
		}
	}
}
