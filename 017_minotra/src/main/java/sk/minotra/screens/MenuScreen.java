/*
 * Lets the player pick one of five entries, indices 0 to 4, by cycling with the keys Keys.matches
 * tests as 3 and 4, and shows the entry's label frame, its title and a scrollable description.
 * load lays out rectangles from the screen size and sprite sizes and then fills the text. update
 * animates the side arrows and scroll arrows on every tick and scrolls the description while
 * Keys.isHeld reports 1 or 2, and paint draws from that state. The left soft key toggles sound,
 * the right soft key returns to the main menu, and key 5 starts a play screen for the chosen
 * index. Texts come from Resources.texts[0], with titles at 8 plus the index and descriptions at
 * 13 plus the index.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.BitmapFont;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.TextDrawer;

public final class MenuScreen implements Screen {

	private MainCanvas canvas;
	/**
	 * Wraps within 0 to 4, so 0 goes back to 4 and 4 goes forward to 0.
	 */
	private int selectedIndex;
	/**
	 * The two scroll-arrow flags are set by refreshText and update and read by paint, which draws
	 * the arrows only when the text is at least as tall as its box.
	 */
	private boolean scrollDownVisible = false;
	private boolean scrollUpVisible = true;
	/**
	 * Oscillates between -2 and 8 one step per tick, moving the side arrows outward and back.
	 */
	private int slideOffset = 0;
	/**
	 * Bobs between 0 and 2 to animate the scroll arrows.
	 */
	private int arrowOffset = 0;
	private boolean slideOut = false;
	private boolean arrowPulse = false;
	/**
	 * Slots 0 and 1 are the soft-key buttons, 2 the label area, 3 and 4 the side arrows, 5 and 6
	 * the upper and lower scroll arrows, and 7 the text box.
	 */
	private Rect[] itemRects = new Rect[8];
	private Rect listRect;
	private Rect textRect;
	private TextDrawer font;
	private String selectedText;
	/**
	 * Pixel offset into the wrapped description, from 0 at the top to text height minus box
	 * height.
	 */
	private int textScroll;

	public final void load() {
		Resources.loadImages(new int[] { 2, 15 });
		Resources.loadLayers(new int[] { 1, 2, 3, 4 });

		if (Resources.useDefaultFont) {
			font = new TextDrawer(Font.getDefaultFont());
			font.setColor(0xD2C61C);
		} else {
			Resources.loadFont(0);
			font = new TextDrawer(Resources.fonts[0]);
		}

		int sideOffset = Resources.layers[1].getWidth();
		int bottomOffset = Resources.layers[1].getHeight();
		int textOffset = Resources.layers[2].getWidth();
		// Centred vertically, inset on each side by one layer 1 frame width, and as tall as the
		// panel image.
		listRect = new Rect(
				sideOffset,
				(MainCanvas.screenHeight >> 1)
						- (Resources.images[15].getHeight() >> 1),
				MainCanvas.screenWidth - (sideOffset << 1),
				Resources.images[15].getHeight());
		Sprite menu = Resources.layers[4];

		Sprite arrow_vertical = Resources.layers[2];
		Sprite arrow_horizontal = Resources.layers[3];

		itemRects[2] = new Rect(listRect.x, listRect.y
				+ Resources.layers[2].getWidth(), listRect.width, menu.getHeight());
		int fontHeight = Resources.useDefaultFont ? Font.getDefaultFont()
				.getHeight()
				: Resources.fonts[0].getHeight();
		// Leaves one and a half font heights below the label area, where paint draws the entry
		// title just above the upper scroll arrow.
		int upperArrowY = itemRects[2].bottom()  + (fontHeight >> 1)
				+ fontHeight;
		Image menuPanel = Resources.images[15];
		itemRects[3] = new Rect(0, listRect.centerY(), sideOffset,
				arrow_horizontal.getHeight());
		itemRects[4] = new Rect(canvas.getWidth() / 2 + menuPanel.getWidth()
				/ 2, listRect.centerY(), sideOffset,
				arrow_horizontal.getHeight());
		// Both scroll-arrow areas are twice the arrow sprite height, and the lower one sits three
		// arrow heights above the list bottom.
		itemRects[5] = new Rect(listRect.centerX() - (arrow_vertical.getWidth() >> 1), upperArrowY, arrow_vertical
				.getWidth(), arrow_vertical.getHeight() << 1);
		itemRects[6] = new Rect(listRect.centerX() - (arrow_vertical.getWidth() >> 1), listRect.bottom()
				- 3 * arrow_vertical.getHeight(),
				arrow_vertical.getWidth(), arrow_vertical.getHeight() << 1);
		itemRects[0] = new Rect(0, MainCanvas.screenHeight - bottomOffset,
				sideOffset, bottomOffset);
		itemRects[1] = new Rect(MainCanvas.screenWidth - sideOffset,
				MainCanvas.screenHeight - bottomOffset, sideOffset,
				bottomOffset);
		int textStart = itemRects[5].bottom();
		// The box starts half a font height above the upper arrow's bottom, is inset by a layer 2
		// width on each side plus 4 px, and ends above the lower arrow area.
		textRect = new Rect(
				canvas.getWidth()
						/ 2
						- Resources.images[15].getWidth()
						/ 2 + textOffset,
				textStart - fontHeight / 2,
				Resources.images[15].getWidth()
						- (textOffset << 1) - 4, 
				listRect.bottom() + 4
						- textStart
						- (Resources.images[15].getHeight() / 4 >> 1)
						- arrow_vertical.getHeight());
		itemRects[7] = textRect;

		font.prepare();
		// Runs last because it wraps the text to textRect's width.
		refreshText();
	}

	public final void release() {
		Resources.releaseImages(new int[] { 2, 15 });
		Resources.releaseLayers(new int[] { 1, 2, 3, 4 });

		Resources.releaseFont(0);
	}

	public final void onHide() {
		MainCanvas.engine.stopAll();
	}

	public final void onShow() {
		MainCanvas.engine.play(0, -1);
	}

	public final void onKeyPressed() {
	}

	public final void onKeyReleased(int key) {
		switch (key) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM9:
		case Canvas.KEY_NUM7:
			canvas.repaint();
			return;
		}
		// Toggling sound stops all playback at once or restarts sound 0.
		if (Keys.isLeftSoftKey(key)) {
			if (MainCanvas.engine.isEnabled()) {
				MainCanvas.engine.setEnabled(false);
				MainCanvas.engine.stopAll();
			} else {
				MainCanvas.engine.setEnabled(true);
				MainCanvas.engine.play(0, -1);
			}
		} else if (Keys.isRightSoftKey(key)) {
			canvas.setScreen(new MainMenu(canvas, 0));
		} else if (Keys.matches(3, key)) {
			// For example, index 0 moves to 4, and the scroll resets so the new description starts
			// at its top.
			--selectedIndex;
			if (selectedIndex < 0) selectedIndex = 4;
			textScroll = 0;
			canvas.repaint();
			refreshText();
		} else if (Keys.matches(4, key)) {
			++selectedIndex;
			if (selectedIndex > 4) selectedIndex = 0;
			textScroll = 0;
			canvas.repaint();
			refreshText();
		} else if (Keys.matches(5, key)) {
			// setScreen releases this menu before the play screen loads, and then the music
			// changes to Config.startIndex only if sound is enabled.
			canvas.setScreen(new PlayScreen(canvas, selectedIndex));
			MainCanvas.engine.stopAll();
			if (MainCanvas.engine.isEnabled()) MainCanvas.engine.play(
					Config.startIndex, -1);
		}
		canvas.repaint();
	}

	private void refreshText() {
		textScroll = 0;
		selectedText = Resources.texts[0].get(8 + selectedIndex);
		font.setText(
				Resources.texts[0].get(13 + selectedIndex), textRect.width);
		// When the wrapped text fits, both arrows are hidden; otherwise only the scrollUpVisible
		// arrow shows, and paint draws it at the lower position, itemRects[6].
		if (textRect.height >= font.getTextHeight() && textScroll == 0) {
			this.scrollDownVisible = false;
			this.scrollUpVisible = false;
		} else {
			scrollUpVisible = true;
			scrollDownVisible = false;
		}
	}

	public final void update(long delta) {
		// Each bound is held for one extra tick, because the direction flips on the tick after the
		// offset reaches 8 or -2.
		if (!slideOut) {
			if (slideOffset < 8) {
				++slideOffset;
			} else if (slideOffset == 8) {
				slideOut = true;
			}
		} else {
			if (slideOffset > -2) {
				--slideOffset;
			} else if (slideOffset == -2) {
				slideOut = false;
			}
		}
		canvas.repaint();
		if (!arrowPulse) {
			if (arrowOffset < 2) {
				++arrowOffset;
			} else if (arrowOffset == 2) {
				arrowPulse = true;
			}
		} else {
			if (arrowOffset > 0) {
				--arrowOffset;
			} else if (arrowOffset == 0) {
				arrowPulse = false;
			}
		}
		canvas.repaint();
		if (Keys.isHeld(1)) {
			// Each tick moves up by half a font height, and with the bitmap font the step is 0
			// when the text fits.
			textScroll -= (Resources.useDefaultFont ? Font.getDefaultFont()
					.getHeight() >> 1
					: (textRect.height < font.getTextHeight() ? Resources.fonts[0]
							.getHeight() >> 1
							: 0));
			scrollDownVisible = true;
			scrollUpVisible = true;
			// At the top the upper arrow hides, and the lower arrow stays only if the text
			// overflows the box.
			if (textScroll <= 0) {
				textScroll = 0;
				scrollDownVisible = false;
				if (textRect.height < font.getTextHeight()) {
					scrollUpVisible = true;
				} else {
					scrollUpVisible = false;
				}
			}
			canvas.repaint();
		} else if (Keys.isHeld(2)) {
			// For example, 120 px of text in an 80 px box gives a destination of 40, reached in 8
			// ticks with a 10 px font.
			int destination = font.getTextHeight() - textRect.height;
			if (font.getTextHeight() > textRect.height) {
				textScroll += (Resources.useDefaultFont ? Font
						.getDefaultFont().getHeight() >> 1
						: Resources.fonts[0]
								.getHeight() >> 1);
				scrollDownVisible = true;
				scrollUpVisible = true;
				// At the bottom the lower arrow hides and the upper one stays.
				if (textScroll >= destination) {
					textScroll = destination;
					if (font.getTextHeight() > textRect.height) {
						scrollDownVisible = true;
					} else {
						scrollDownVisible = false;
					}
					scrollUpVisible = false;
				}
				canvas.repaint();
			}
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(94, 18, 48);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Image img = Resources.images[15];
		g.drawImage(img, listRect.centerX(), listRect.centerY(),
				Graphics.HCENTER | Graphics.VCENTER);
		Sprite label = Resources.layers[4];
		label.setFrame(selectedIndex);
		// The resulting y equals listRect.y plus one and a half layer 2 frame heights.
		label.setPosition(listRect.centerX() - label.getWidth() / 2,
				Resources.layers[2].getHeight() / 2
						+ Resources.layers[2].getHeight() + (MainCanvas.screenHeight >> 1)
						- (Resources.images[15].getHeight() >> 1));
		label.paint(g);

		if (Resources.useDefaultFont) {
			g.setColor(0xD2C61C);
			g.setFont(Font.getDefaultFont());
			g.drawString(selectedText, listRect.centerX(), itemRects[5].y
					- Font.getDefaultFont().getHeight()
					- (Font.getDefaultFont().getHeight() >> 1), Graphics.TOP
					| Graphics.HCENTER);
		} else {
			BitmapFont currentFont = Resources.fonts[0];
			currentFont.drawChars(g, selectedText.toCharArray(), listRect.centerX(),
					itemRects[5].y
							- currentFont.getHeight()
							- (currentFont.getHeight() >> 1), Graphics.TOP
							| Graphics.HCENTER);
		}
		font.draw(g, textRect, textScroll, Graphics.TOP | Graphics.LEFT);
		// The arrows bob by arrowOffset in opposite directions, with frame 1 on top and frame 0
		// below.
		if (this.font.getTextHeight() >= textRect.height) {
			Sprite scroll = Resources.layers[2];
			if (this.scrollDownVisible) {
				scroll.setFrame(1);
				scroll.setPosition(this.itemRects[5].x,
						this.itemRects[5].y - arrowOffset);
				scroll.paint(g);
			}
			if (this.scrollUpVisible) {
				scroll.setFrame(0);
				scroll.setPosition(this.itemRects[6].x,
						this.itemRects[6].y + arrowOffset);
				scroll.paint(g);
			}
		}
		Sprite sideArrows = Resources.layers[3];
		sideArrows.setFrame(0);
		// The side arrows sit just outside the panel image, and slideOffset pushes them outward.
		sideArrows.setPosition(canvas.getWidth() / 2
				- img.getWidth() / 2
				- sideArrows.getWidth()
				- slideOffset, listRect.centerY());
		sideArrows.paint(g);
		sideArrows.setFrame(1);
		sideArrows.setPosition(canvas.getWidth() / 2
				+ img.getWidth()
				/ 2
				+ slideOffset, listRect.centerY());
		sideArrows.paint(g);
		Sprite sprite = Resources.layers[1];
		// Frame 7 or 8 of the layer 1 strip reflects whether sound is enabled, and frame 5 marks
		// the right soft key.
		sprite.setFrame(MainCanvas.engine.isEnabled() ? 7 : 8);
		sprite.setPosition(itemRects[0].x, itemRects[0].y);
		sprite.paint(g);
		sprite.setFrame(5);
		sprite.setPosition(itemRects[1].x, itemRects[1].y);
		sprite.paint(g);
	}

	/**
	 * The index becomes the initial selection, and load must run before paint or update use the
	 * layout.
	 */
	public MenuScreen(MainCanvas canvas, int index) {
		this.canvas = canvas;
		selectedIndex = index;
	}
}
