/*
 * Shows a scrollable help page. show loads images, sprites and, when the system font is not used,
 * a bitmap font; it then centres a frame, derives a text area and strips above and below it, and
 * wraps two joined help texts to the text width. update moves scrollY by half a line per press of
 * input 1 or 2, clamps it to the text overflow and repaints only on change. paint reads the layout
 * and textBox, so show must run before update or paint; hide releases what was loaded.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.util.ScrollText;
import sk.minotra.gfx.TextRenderer;

public final class HelpScreen implements Screen {
	private MainCanvas canvas;

	/**
	 * Index 0 is the back button in the bottom-right corner, 1 the strip above the text and 2 the
	 * strip below it.
	 */
	private Rect layouts[] = new Rect[3];

	private Rect frameRect;

	private Rect textRect;

	/**
	 * Static, so all instances share it; each show replaces it.
	 */
	private static ScrollText textBox;

	private int scrollY;

	private boolean scrollChanged;

	public HelpScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void show() {
		// load
		Resources.loadImages(new int[] { 3, 4 });
		Resources.loadSprites(new int[] { 1, 2, 24 });
		// layout
		int backw = Resources.sprites[1].getWidth();
		int backh = Resources.sprites[1].getHeight();
		int offx = (MainCanvas.screenWidth - Config.frameWidth) >> 1;
		// Subtraction binds tighter than the shift, so this centres vertically: with screen height
		// 320 and image height 200 the frame starts at 60.
		int midy = MainCanvas.screenHeight - Resources.images[3].getHeight() >> 1;
		frameRect = new Rect(offx, midy, Config.frameWidth,
				Resources.images[3].getHeight());
		layouts[0] = new Rect(MainCanvas.screenWidth - backw,
				MainCanvas.screenHeight - backh, backw, backh);
		int ttlh2 = Resources.images[4].getHeight() >> 1;
		// The text starts half a title height below the frame top and ends a quarter title height
		// above its bottom: a 40 px title gives a frame height minus 30.
		textRect = new Rect(frameRect.x + Config.margin,
				frameRect.y + ttlh2,
				frameRect.width - (Config.margin << 1), frameRect.height - ttlh2
						- (ttlh2 >> 1));
		layouts[1] = new Rect(frameRect.x, frameRect.y,
				frameRect.width, textRect.y - frameRect.y - Config.margin);
		layouts[2] = new Rect(frameRect.x, textRect.bottom()
				+ Config.margin, frameRect.width, frameRect.bottom()
				- textRect.bottom()
				- Config.margin);
		// init help text
		scrollY = 0;
		// The system font needs an explicit colour; the bitmap font must be loaded before the box
		// can use it.
		if (Resources.useSystemFont) {
			textBox = new ScrollText(Font.getDefaultFont());
			textBox.setColor(0xe6bd00);
		} else {
			Resources.loadFont(0);
			textBox = new ScrollText(Resources.fonts[0]);
		}
		String s = Resources.texts.get(1);
		s += "\n\n";
		s += Resources.texts.get(4);
		// Wrapping uses the width given here, so text width must be set before wrap.
		textBox.setText(s, textRect.width);
		textBox.wrap();
	}

	public final void hide() {
		Resources.freeImages(new int[] { 2, 3, 4 });
		Resources.freeSprites(new int[] { 1, 2, 24 });
		Resources.freeFont(0);
	}

	public final void onStart() {
	}

	public final void onPause() {
		if (MainCanvas.sound.isEnabled()) {
			MainCanvas.sound.play(0, -1);
		}
	}

	public final void update(long delta) {
		scrollChanged = false;
		if (Input.isPressed(1)) {
			if (Resources.useSystemFont) {
	            // Each press scrolls half the font height, for example 8 px for a 16 px font,
	            // clamped at 0.
	            scrollY -= (Font.getDefaultFont().getHeight() >> 1);
	        } else {
	            scrollY -= (Resources.fonts[0].getHeight() >> 1);
	        }
			if (scrollY < 0) {
				scrollY = 0;
			}
			scrollChanged = true;
		} else if (Input.isPressed(2)) {
			// Text 500 px high in a 300 px area allows 200; text that fits gives 0, so the text
			// cannot scroll down.
			int maxScroll = Math.max(0, textBox.getTextHeight() - textRect.height);
			if (Resources.useSystemFont) {
	            scrollY += (Font.getDefaultFont().getHeight() >> 1);
	        } else {
	            scrollY += (Resources.fonts[0].getHeight() >> 1);
	        }
			if (scrollY > maxScroll) {
				scrollY = maxScroll;
			}
			scrollChanged = true;
		}
		if (scrollChanged) {
			canvas.repaint();
		}
	}

	public final void onStop() {
	}

	public final void handleKey(int keyCode) {
		if (Input.isBackKey(keyCode)) {
			// Leaving builds a new menu screen, so no scroll state survives.
			canvas.switchScreen(new MainMenu(canvas, 1));
			canvas.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x021702);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		TextRenderer.drawFrame(g, Resources.images[3], frameRect);
		g.drawImage(Resources.images[4],
				frameRect.centerX(),
				frameRect.y + Config.titleOffsetY, 3);
		Sprite bubbles = Resources.sprites[24];
		bubbles.setTransform(Sprite.TRANS_NONE);
		bubbles.setPosition(
				frameRect.x - Config.bubbleOffsetX, frameRect.bottom() - Config.bubbleOffsetY);
		bubbles.paint(g);
		// The mirrored copy overhangs the right edge by the same bubbleOffsetX as the left copy.
		bubbles.setTransform(Sprite.TRANS_MIRROR);
		bubbles.setPosition(
				frameRect.right() - (bubbles.getWidth() - Config.bubbleOffsetX),
				frameRect.bottom()
						- Config.bubbleOffsetY);
		bubbles.paint(g);
		// scroll arrows only when the text does not fit
		if (textBox.getTextHeight() > textRect.height) {
			Sprite arrow = Resources.sprites[2];
			// Frame 0 sits on the bottom of the upper strip, frame 1 on the top of the lower
			// strip.
			arrow.setFrame(0);
			arrow.setPosition(layouts[1].centerX()
					- (arrow.getWidth() >> 1), layouts[1].bottom()
					- arrow.getHeight());
			arrow.paint(g);
			arrow.setFrame(1);
			arrow.setPosition(layouts[2].centerX() - (arrow.getWidth() >> 1),
					layouts[2].y);
			arrow.paint(g);
		}
		textBox.paint(g, textRect, scrollY, Graphics.LEFT
				| Graphics.TOP);
		Sprite back = Resources.sprites[1];
		back.setFrame(5);
		back.setPosition(layouts[0].x, layouts[0].y);
		back.paint(g);
	}
}
