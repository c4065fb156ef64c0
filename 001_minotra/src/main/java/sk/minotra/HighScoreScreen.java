/*
 * Shows a scrollable list of high scores for one mode inside a framed panel, with a back button
 * below. show lays out the panel from sprite and image sizes, loads store 1 (resetting it if
 * loading fails), and builds one padded text line per score item of the mapped kind into a shared
 * TextBox. handleScroll runs on every update and key press: it either leaves the screen or moves
 * scrollOffset by half a line, clamped to the text height. Pointer presses on the upper or lower
 * half of the panel set the up or down flags.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.graphics.BorderPainter;
import sk.minotra.render.Scene;
import sk.minotra.state.Item;
import sk.minotra.text.TextBox;

public final class HighScoreScreen implements Scene {

	private Canvas canvas;
	private Rect[] buttons = new Rect[3];
	private int selectedButton;

	private Rect listArea = null;
	private Rect fullArea = null;
	/**
	 * The field is static, so it is shared by all instances and replaced on each show.
	 */
	private static TextBox textView = null;
	/**
	 * Pixels scrolled from the top of the text, kept between 0 and the text height minus listArea
	 * height.
	 */
	private int scrollOffset;
	/**
	 * Already mapped through mapSlot; used as the item kind when filtering scores.
	 */
	private int mode;

	public HighScoreScreen(Canvas canvas, int mode) {
		this.canvas = canvas;
		this.mode = StoreRegistry.mapSlot(mode);
	}

	public final void show() {
		ResourceLoader.loadImages(new int[] { 0, 23, 27, 28 });
		ResourceLoader.loadSprites(new int[] { 2 });

		int backWidth = ResourceLoader.images[23].getWidth();
		int backHeight = ResourceLoader.images[23].getHeight();
		buttons[0] = new Rect(0 + (GameScreen.screenWidth - backWidth),
				0 + (GameScreen.screenHeight - backHeight), backWidth, backHeight);
		fullArea = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight - backHeight);

		int frameWidth = ResourceLoader.sprites[2].getWidth();
		int frameHeight = ResourceLoader.sprites[2].getHeight();
		int arrowHeight = ResourceLoader.images[27].getHeight();
		// Worked example for a 240x320 screen, a 40-pixel back button, an 8-pixel frame and a
		// 10-pixel arrow: fullArea is 240x280 and listArea is at (8,26) with size 224x228.
		listArea = new Rect(fullArea.left + frameWidth, fullArea.top + (2 * frameHeight) + arrowHeight, fullArea.width
				- 2 * frameWidth, fullArea.height - (4 * frameHeight) - (2 * arrowHeight));
		int middleY = fullArea.getCenterY();
		// The panel is split at its vertical centre: a tap on the top half scrolls up, a tap on
		// the lower half scrolls down.
		buttons[1] = new Rect(fullArea.left, fullArea.top, fullArea.width, middleY - 1);
		buttons[2] = new Rect(fullArea.left, middleY, fullArea.width, middleY - 1);

		scrollOffset = 0;
		ResourceLoader.loadFont(0);
		textView = new TextBox(ResourceLoader.fonts[0]);

		StoreRegistry.openStore(1);
		String text = "";
		// If loading fails, the store is reset, so the query below reads the reset contents.
		if (!StoreRegistry.stores[1].load()) {
			StoreRegistry.stores[1].reset();
		}
		Vector scores = StoreRegistry.scoreStore.getItemsByKind(mode);
		if (scores != null) {
			int size = scores.size();
			for (int i = 0; i < size; i++) {
				Item item = (Item) scores.elementAt(i);
				String label = new String(item.label);
				String line;
				// pad the name with spaces until the line fills the list width
				for (line = item.order + " " + label + " " + item.priority; ResourceLoader.fonts[0]
						.measureWidth((line + " ").toCharArray()) < listArea.width; line = item.order + " " + label
						+ " " + item.priority) {
					label = label + " ";
				}
				// Entries are joined with newlines, with none after the last.
				text = text + line + (i == size - 1 ? "" : "\n");
			}
		}
		textView.setText(text, listArea.width);
	}

	public final void hide() {
		ResourceLoader.unloadImages(new int[] { 0, 23, 27, 28 });
		ResourceLoader.unloadSprites(new int[] { 2 });
		ResourceLoader.unloadFont(0);
	}

	public final void update(long delta) {
		handleScroll();
		canvas.repaint();
	}

	/**
	 * Called from both update and keyPressed, so a held key keeps scrolling on each tick.
	 */
	private void handleScroll() {
		if (KeyHandler.rightSoftPressed) {
			GameMidlet.gameScreen.setScreen(1, null);
		} else {
			int maxScroll;
			if (KeyHandler.upPressed) {
				// The step is half the font's line height: with 14-pixel lines, each call moves 7
				// pixels.
				scrollOffset -= ResourceLoader.fonts[0].getLineHeight() / 2;
				if (scrollOffset < 0) {
					scrollOffset = 0;
					return;
				}
			} else if (KeyHandler.downPressed) {
				// Scrolls down only if the text is taller than the list: a 300-pixel text in a
				// 228-pixel area gives maxScroll 72.
				if ((maxScroll = textView.getTextHeight() - listArea.height) > 0) {
					scrollOffset += ResourceLoader.fonts[0].getLineHeight() / 2;
					if (scrollOffset > maxScroll) {
						scrollOffset = maxScroll;
					}
				}
			}
		}
	}

	public final void release() {
	}

	public final void keyPressed(int keyCode) {
		handleScroll();
		canvas.repaint();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.drawImage(ResourceLoader.images[0], 0, 0, 0x14);
		// The frame is painted around fullArea. The arrows use anchor 0x11 (TOP|HCENTER) at the
		// top and 0x21 (BOTTOM|HCENTER) at the bottom, each inset by one frame sprite height.
		BorderPainter.paintFrame(g, new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()),
				ResourceLoader.sprites[2], fullArea);
		g.drawImage(ResourceLoader.images[27], fullArea.getCenterX(), fullArea.top
				+ ResourceLoader.sprites[2].getHeight(), 0x11);
		g.drawImage(ResourceLoader.images[28], fullArea.getCenterX(), fullArea.getBottom()
				- ResourceLoader.sprites[2].getHeight(), 0x21);
		// The text is drawn inside listArea, shifted up by scrollOffset.
		textView.draw(g, listArea, scrollOffset, 0x11);
		g.drawImage(ResourceLoader.images[23], buttons[0].left, buttons[0].top, 0x14);
	}

	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].contains(x, y)) {
				selectedButton = i;
				switch (selectedButton) {
				case 0:
					KeyHandler.rightSoftPressed = true;
					break;
				case 1:
					KeyHandler.upPressed = true;
					break;
				case 2:
					KeyHandler.downPressed = true;
					break;
				default:
					KeyHandler.firePressed = true;
					break;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// The action runs only on a release inside the pressed button, and the flag is cleared
		// afterwards.
		if (buttons[selectedButton].contains(x, y)) {
			keyPressed(8);
		}
		switch (selectedButton) {
		case 0:
			KeyHandler.rightSoftPressed = false;
			return;
		case 1:
			KeyHandler.upPressed = false;
			return;
		case 2:
			KeyHandler.downPressed = false;
			return;
		default:
			KeyHandler.firePressed = false;
			return;
		}
	}
}
