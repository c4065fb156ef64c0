/*
 * Shows an about panel with a back button, a centred image button and the application's
 * upper-cased name and version, read from the MIDlet properties and wrapped to the title width.
 * load computes every rectangle from the current screen size and the sprite and image sizes, and
 * paint only reads them. Only the right soft key reacts, replacing this screen with the main menu.
 * formatNumber is a standalone helper that groups digits by thousands with dots.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.TextDrawer;

public final class AboutScreen implements Screen {

	private MainCanvas canvas;
	/**
	 * Two entries: index 0 is the back button at the bottom-right corner, and index 1 is the image
	 * button centred in the panel.
	 */
	private Rect[] buttonRects;
	private Rect titleRect;
	private Rect panelRect;
	/**
	 * Static, so all instances share it, and each load replaces it.
	 */
	private static TextDrawer font;

	public final void load() {
		Resources.loadImages(new int[] { 2, 3, 1, 15 });
		Resources.loadLayers(new int[] { 0, 1 });
		int sideOffset = Resources.layers[1].getWidth();
		int buttonHeight = Resources.layers[1].getHeight();
		// The panel is centred vertically, inset on each side by the width of a layer 1 frame, and
		// as tall as image 15.
		this.panelRect = new Rect(sideOffset, (MainCanvas.screenHeight >> 1)
				- (Resources.images[15].getHeight() >> 1),
				MainCanvas.screenWidth - (sideOffset << 1),
				Resources.images[15].getHeight());
		this.buttonRects[0] = new Rect(MainCanvas.screenWidth - sideOffset,
				MainCanvas.screenHeight - buttonHeight,
				sideOffset,
				buttonHeight);
		Image btn = Resources.images[1];
		// The image button is centred horizontally in the panel and sits 20 px above its vertical
		// centre.
		this.buttonRects[1] = new Rect(this.panelRect.x
				+ (this.panelRect.width >> 1) - (btn.getWidth() >> 1),
				this.panelRect.y + (this.panelRect.height >> 1)
						- (btn.getHeight() >> 1) - 20, btn.getWidth(),
				btn.getHeight());
		// The title area starts 20 px below the image button and spans the panel width.
		this.titleRect = new Rect(this.panelRect.x,
				this.buttonRects[1].bottom() + 20, this.panelRect.width,
				(this.panelRect.height >> 1) - 20);
		// Either the platform default font in a fixed colour or bitmap font 0 is used, and release
		// frees font 0 in both cases.
		if (Resources.useDefaultFont) {
			AboutScreen.font = new TextDrawer(Font.getDefaultFont());
			AboutScreen.font.setColor(0xD2C61C);
		} else {
			Resources.loadFont(0);
			AboutScreen.font = new TextDrawer(
					Resources.fonts[0]);
		}
		AboutScreen.font.setText(GameMidlet.instance.getAppProperty("MIDlet-Name")
				.toUpperCase()
				+ ", "
				+ GameMidlet.instance.getAppProperty("MIDlet-Version"), this.titleRect.width);
	}

	public final void release() {
		Resources.releaseImages(new int[] { 2, 3, 1, 15 });
		Resources.releaseLayers(new int[] { 1 });
		Resources.releaseFont(0);
	}

	public final void onHide() {
		MainCanvas.engine.stopAll();
	}

	public final void onShow() {
		// Restarts sound 0, which onHide stopped.
		MainCanvas.engine.play(0, -1);
	}

	public final void update(long delta) {
		// no action

	}

	public final void onKeyPressed() {
		// no action

	}

	public final void onKeyReleased(int key) {
		if (Keys.isRightSoftKey(key)) {
			// setScreen releases this screen before the menu loads.
			this.canvas.setScreen(new MainMenu(this.canvas, 3));
		}
		this.canvas.repaint();
	}

	public final void paint(Graphics g) {
		Resources.loadLayer(2);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(94, 18, 48);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Sprite btn = Resources.layers[1];
		// Frame 5 of the layer 1 strip is drawn as the back button.
		btn.setFrame(5);
		btn.setPosition(this.buttonRects[0].x, this.buttonRects[0].y);
		btn.paint(g);
		g.drawImage(Resources.images[1],
				this.buttonRects[1].x, this.buttonRects[1].y, Graphics.TOP
						| Graphics.LEFT);
		AboutScreen.font.draw(g, this.titleRect, 0, Graphics.TOP
				| Graphics.HCENTER);
	}

	/**
	 * For example, 1234567 gives ".567", then ".234.567", then "1.234.567", and 1005 pads its
	 * remainder to ".005". Values below 1000, including negatives, skip the loop and are returned
	 * as plain digits.
	 */
	public static String formatNumber(int number) {
		String result = "";
		while (number >= 1000) {
			if (number % 1000 < 10) {
				result = ".00" + Integer.toString(number % 1000) + result;
			} else if (number % 1000 < 100) {
				result = ".0" + Integer.toString(number % 1000) + result;
			} else {
				result = "." + Integer.toString(number % 1000) + result;
			}
			number /= 1000;
		}
		result = Integer.toString(number) + result;
		return result;
	}

	public AboutScreen(MainCanvas canvas) {
		// The rectangle array must exist before load fills it.
		this.buttonRects = new Rect[2];
		this.canvas = canvas;
	}

	public AboutScreen() {
	}
}
