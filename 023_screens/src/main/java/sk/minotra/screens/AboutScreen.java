/*
 * Shows a scrollable about panel. show() loads images, sprites and a font, works out the panel,
 * text and touch rectangles from the screen and image sizes, and builds a centred TextView from
 * two text entries followed by the MIDlet name and version. update() moves scrollOffset by half a
 * font line while action 1 or 2 is held, clamps it to the text's overflow and repaints only when
 * it moved. paint() draws the background, decorations, panel and title, then the scroll arrows
 * when the text overflows, the text, an image that scrolls with the text, and the return button.
 * Touches on the rectangles become simulated key presses, and the back key returns to LevelMenu.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppController;
import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.font.BitmapFont;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextView;

/**
 * The layout rectangles and textBox are only set in show(), so show() must run before update() or
 * paint().
 */
public final class AboutScreen implements Screen {

	/**
	 * the GameCanvas - entry point to the game
	 */
	private GameCanvas canvas;
	/**
	 * Set again on every update() call and true only when scrollOffset changed, so the screen
	 * repaints only after scrolling.
	 */
	private boolean redraw;
	/**
	 * clickable areas, and additional areas
	 */
	private Rect[] buttons = new Rect[3];
	/**
	 * graphical area of the panel
	 */
	private Rect listArea;
	/**
	 * text area of the panel
	 */
	private Rect textArea;
	/**
	 * current active button
	 */
	private int activeButton;
	/**
	 * TextView for scroller
	 */
	private static TextView textBox;
	/**
	 * scroll offset of the contents
	 */
	private int scrollOffset;
	
	/**
	 * constructs the about screen
	 * @param canvas
	 */
	public AboutScreen(GameCanvas canvas) {
		// Only stores the canvas; all resources are loaded later in show().
		this.canvas = canvas;
	}
	
	public void show() {
		Resources.loadImages(new int[] {3, 4});
		Resources.loadSprites(new int[] {1, 2, 25, 23});
		
		// The return button is the size of one frame of sprite 1 and sits in the bottom-right
		// corner of the screen.
		final int vcw = Resources.sprites[1].getWidth();
		final int vch = Resources.sprites[1].getHeight();
		
		// The panel is centred on image 3's height, then shrunk by panelInset, with half taken
		// from each end; e.g. screenHeight 320, image height 200 and inset 20 give y = 60 + 10 =
		// 70 and height 180.
		listArea = new Rect(
			(GameCanvas.screenWidth - Metrics.panelWidth) >> 1,
			((GameCanvas.screenHeight - Resources.images[3].getHeight()) >> 1) + (Metrics.panelInset >> 1),
			Metrics.panelWidth,
			Resources.images[3].getHeight() - Metrics.panelInset);
		// the return button
		buttons[0] = new Rect(GameCanvas.screenWidth - vcw, GameCanvas.screenHeight - vch, vcw, vch); 
		
		// fch is half the title image height; the text area starts fch below the panel top and
		// ends fch/2 above its bottom, e.g. fch 16 gives margins of 16 and 8.
		final int fch = Resources.images[4].getHeight() >> 1;
		textArea = new Rect(
			listArea.x + Metrics.padding, listArea.y + fch,
			listArea.width - (Metrics.padding << 1), listArea.height - fch - (fch >> 1));
		// buttons[1] is the band above the text area and buttons[2] the band below it; they are
		// the scroll touch zones and the places where the arrows are drawn.
		buttons[1] = new Rect(listArea.x, listArea.y + Metrics.arrowInset,
			listArea.width, textArea.y - listArea.y - Metrics.padding);
		buttons[2] = new Rect(listArea.x, textArea.bottom() + Metrics.padding - Metrics.arrowInset,
			listArea.width, listArea.bottom() - textArea.bottom() - Metrics.padding);
		
		Resources.loadImages(new int[] {1});
		Resources.loadFont(0);
		// Reset so the text starts at the top each time the screen is shown.
		scrollOffset = 0;
		
		// setup TextView for scroller
		if (Resources.useSystemFont) {
			// With the system font the text colour is set here; the bitmap font path below leaves
			// the colour alone.
			final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			textBox = new TextView(font);
			textBox.setColor(0xE6BD00);
		} else {
			Resources.loadFont(0);
			final BitmapFont font = Resources.fonts[0];
			textBox = new TextView(font);
		}
		final String text = Resources.texts.get(1) + "\n\n" + Resources.texts.get(3);
		// The run of blank lines leaves empty space near the end of the text, where paint() draws
		// image 1, before the name and version line.
		final String about = text +
			"\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + ((MIDlet) AppController.midlet).getAppProperty("MIDlet-Name").toUpperCase() +
			", " + ((MIDlet) AppController.midlet).getAppProperty("MIDlet-Version");
		textBox.setText(about, TextView.ALIGN_CENTER);
		// layout() must follow setText() so that getHeight() gives the wrapped height, which the
		// scroll limit and the arrow check depend on.
		textBox.layout();
	}

	public void hide() {
		Resources.freeImages(new int[]
		    {2, 3, 4, 1});
		Resources.freeSprites(new int[]
		    {1, 2, 23, 25});
		Resources.freeFont(0);
	}
	
	public void onDestroy() {
	}
	public void onBack() {
		if (GameCanvas.sound.isEnabled()) {
			GameCanvas.sound.play(0, -1);
		}
	}
	
	public void update(long deltaTime) {
		redraw = false;
		if (Keys.isActionPressed(1)) {
			if (Resources.useSystemFont) {
				// Each update() call while the key is held moves the text by half a line, e.g. 7
				// px for a 14 px font, and the offset stops at 0.
				scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollOffset -= Resources.fonts[0].getHeight() >> 1;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			redraw = true;
		} else if (Keys.isActionPressed(2)) {
			// limit is how far the text overflows the visible area, e.g. 300 - 180 = 120; it is 0
			// when the text fits, so scrolling down has no effect.
			int limit = Math.max(0, textBox.getHeight() - textArea.height);
			if (Resources.useSystemFont) {
				scrollOffset += Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollOffset += Resources.fonts[0].getHeight() >> 1;
			}
			if (scrollOffset > limit) {
				scrollOffset = limit;
			}
			redraw = true;
		}
		if (redraw) {
			((Canvas) canvas).repaint();
		}
	}
	
	/**
	 * Drawing order sets what is on top: background, decorations, panel, title, arrows, text and
	 * image, then the return button last.
	 */
	public void paint(Graphics g) {
		g.setColor(0x021702);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Sprite s = Resources.sprites[25];
		// The transform stays set on the sprite, so it is set again before each paint and the
		// mirrored copy fills the right corner.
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
		// Arrows appear only when the text is taller than the area that shows it.
		if (textBox.getHeight() > textArea.height) { 
			s = Resources.sprites[2];
			s.setFrame(0);
			s.setPosition(buttons[1].centerX() - (s.getWidth() >> 1), buttons[1].bottom() - s.getHeight());
			s.paint(g);
			s.setFrame(1);
			s.setPosition(buttons[2].centerX() - (s.getWidth() >> 1), buttons[2].y);
			s.paint(g);
		}
		textBox.paint(g, textArea, scrollOffset, Graphics.TOP | Graphics.LEFT);
		// The clip keeps the image inside the text area while it scrolls, and it is reset
		// afterwards so the return button is not cut off.
		g.setClip(textArea.x, textArea.y, textArea.width, textArea.height);
		Image img = Resources.images[1];
		// The image is centred on the screen, and its bottom sits three bitmap-font lines above
		// the scrolled text end; e.g. textArea.y 40, text 400, image 60, scroll 100 and font 10
		// give y = 40 + 400 - 60 - 100 - 30 = 250.
		Rect img_rect = new Rect((GameCanvas.screenWidth >> 1) - (img.getWidth() >> 1),
			(textBox.getHeight() + textArea.y) - img.getHeight() - scrollOffset
			- (Resources.fonts[0].getHeight() << 1)
			- Resources.fonts[0].getHeight(),
			img.getWidth(), img.getHeight());
		g.drawImage(Resources.images[1], img_rect.x, img_rect.y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		s = Resources.sprites[1];
		s.setFrame(5);
		s.setPosition(buttons[0].x, buttons[0].y);
		s.paint(g);
	}
	
	/**
	 * Acts only on the back key, which replaces this screen with LevelMenu(canvas, 1).
	 */
	private void handleKey(int keyCode) {
		if (Keys.isBackKey(keyCode)) {
			canvas.setScreen(new LevelMenu(canvas, 1));
			((Canvas) canvas).repaint();
		}
	}
	
	/**
	 * Each rectangle that contains the point simulates its key, and activeButton keeps the index
	 * of the last one hit for pointerReleased() and keyPressed().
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
					Keys.press(50);
					break;
				case 2:
					Keys.press(56);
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
				Keys.release(50);
				break;
			case 2:
				Keys.release(56);
				break;
			default:
				Keys.release(53);
			}
		}
	}

	/**
	 * The back key is handled and released at once; any other key only acts when the key mapped to
	 * activeButton is down, and that key is then released.
	 */
	public void keyPressed(int keyCode) {
		if (Keys.isBackKey(keyCode)) {
			handleKey(keyCode);
			Keys.release(keyCode);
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
			if (Keys.isPressed(50)) {
				handleKey(50);
				Keys.release(50);
			}
			break;
		case 2:
			if (Keys.isPressed(56)) {
				handleKey(56);
				Keys.release(56);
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
