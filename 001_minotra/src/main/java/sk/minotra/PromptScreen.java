/*
 * Shows a framed text message from string 4 of map 0 with two soft buttons below it. show loads
 * the images and sprite, lays out the frame and an inset text area, and wraps the text to that
 * width. handleInput runs on both update and key press: the left soft flag exits the application,
 * and the right soft flag switches to screen 1. Pointer presses on the two buttons set those same
 * flags.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.graphics.BorderPainter;
import sk.minotra.render.Scene;
import sk.minotra.text.TextBox;

public final class PromptScreen implements Scene {

	private Canvas canvas;
	private Rect[] buttons;
	private int selectedButton;

	private Rect textArea = null;
	private Rect frameArea = null;
	/**
	 * The field is static, so it is shared by all instances and rebuilt on each show.
	 */
	private static TextBox textView = null;
	private int mode;

	public PromptScreen(Canvas canvas) {
		this.buttons = new Rect[2];
		this.canvas = canvas;
	}

	public final void show() {
		ResourceLoader.loadImages(new int[]{0, 22, 23});
		ResourceLoader.loadSprites(new int[]{2});
		int w = ResourceLoader.images[23].getWidth();
		int h = ResourceLoader.images[23].getHeight();
		// Both soft buttons take their size from image 23; the left one is drawn with image 22.
		this.buttons[0] = new Rect(0 + 0, 0 + (GameScreen.screenHeight - h), w, h);
		this.buttons[1] = new Rect(0 + (GameScreen.screenWidth - w), 0 + (GameScreen.screenHeight - h), w, h);
		this.frameArea = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight - h);
		int frameWidth = ResourceLoader.sprites[2].getWidth();
		int frameHeight = ResourceLoader.sprites[2].getHeight();
		// The text area is inset by one frame width at each side, two frame heights at the top and
		// four frame heights in total.
		this.textArea = new Rect(this.frameArea.left + frameWidth, this.frameArea.top + (2 * frameHeight), this.frameArea.width - (2 * frameWidth),
				this.frameArea.height - (4 * frameHeight));
		ResourceLoader.loadMap(0);
		this.mode = 0;
		ResourceLoader.loadFont(0);
		textView = new TextBox(ResourceLoader.fonts[0]);
		textView.setText(ResourceLoader.maps[0].getString(4), this.textArea.width);
	}

	public final void hide() {
		ResourceLoader.unloadImages(new int[]{0, 22, 23});
		ResourceLoader.unloadSprites(new int[]{2});
		ResourceLoader.unloadFont(0);
	}

	public final void update(long elapsedMillis) {
		handleInput();
		this.canvas.repaint();
	}

	/**
	 * Only reads KeyHandler flags. The left soft flag is checked first, so if both flags are set,
	 * the application exits.
	 */
	private static void handleInput() {
		if (KeyHandler.leftSoftPressed) {
			GameMidlet.exit();
		} else if (KeyHandler.rightSoftPressed) {
			GameMidlet.gameScreen.setScreen(1, null);
		}
	}

	public final void release() {
	}

	public final void keyPressed(int keyCode) {
		handleInput();
		this.canvas.repaint();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.drawImage(ResourceLoader.images[0], 0, 0, 0x14);
		BorderPainter.paintFrame(g, new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()),
				ResourceLoader.sprites[2], this.frameArea);
		// The text is drawn with no scroll offset, using anchor 0x3, which has the bits of
		// HCENTER|VCENTER.
		textView.draw(g, this.textArea, 0, 0x3);
		g.drawImage(ResourceLoader.images[22], this.buttons[0].left, this.buttons[0].top, 0x14);
		g.drawImage(ResourceLoader.images[23], this.buttons[1].left, this.buttons[1].top, 0x14);
	}

	public final void pointerPressed(int x, int y) {
		// The last button containing the point wins; a miss leaves selectedButton unchanged.
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i].contains(x, y)) {
				this.selectedButton = i;
				switch (this.selectedButton) {
				case 0:
					KeyHandler.leftSoftPressed = true;
					break;
				case 1:
					KeyHandler.rightSoftPressed = true;
					break;
				default:
					KeyHandler.firePressed = true;
					break;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// The action runs only on a release inside the pressed button; the flag is cleared after
		// keyPressed reads it.
		if (this.buttons[this.selectedButton].contains(x, y)) {
			keyPressed(8);
		}
		switch (this.selectedButton) {
		case 0:
			KeyHandler.leftSoftPressed = false;
			return;
		case 1:
			KeyHandler.rightSoftPressed = false;
			return;
		default:
			KeyHandler.firePressed = false;
			return;
		}
	}
}
