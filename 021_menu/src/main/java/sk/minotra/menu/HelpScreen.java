/*
 * Shows a scrollable help text on a centred panel and lets the user leave back to the menu. enter
 * lays out the text viewport and three touch areas, then wraps three joined text strings to the
 * viewport width. tick animates the arrow bounce and scrolls by half a font line while action 1 or
 * 2 is pressed, clamping the offset between zero and the overflow height. Pointer handlers turn
 * touches into KeyInput presses or direct scrolling, and leave releases the assets that enter
 * loaded.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameAssets;
import sk.minotra.GameDisplay;
import sk.minotra.ui.KeyInput;
import sk.minotra.ui.Rectangle;
import sk.minotra.ui.TextLayout;

public final class HelpScreen implements Screen {

	private GameDisplay display;

	/**
	 * Both flags only decide which arrows paint draws; they start as they should at offset 0, with
	 * only down possible.
	 */
	private boolean canScrollUp = false;
	private boolean canScrollDown = true;

	private boolean scrolled;

	/**
	 * Index 0 is the soft-key area, 1 the area above the viewport and 2 the one below it;
	 * pressedButton holds one of these indices.
	 */
	private Rectangle[] buttons = new Rectangle[3];

	private Rectangle textRegion;
	private Rectangle textViewport;

	/**
	 * Keeps its previous value, 0 at first, when a press hits no button, so pointerReleased can
	 * always index buttons with it.
	 */
	private int pressedButton;

	/**
	 * Static, but enter builds a new layout every time the screen is entered.
	 */
	private static TextLayout textLayout;

	private int scrollOffset;

	/**
	 * Pixel offset for the arrows, moved between 0 and 4 by tick.
	 */
	private int arrowBounce = 0;
	private boolean arrowBouncingUp = false;

	public HelpScreen(GameDisplay display) {
		this.display = display;
	}

	public final void enter() {
		GameAssets.loadImages(new int[]{2, 15});
		GameAssets.loadSprites(new int[]{1, 2});

		int softKeyWidth = GameAssets.sprites[1].getWidth();
		int softKeyHeight = GameAssets.sprites[1].getHeight();
		int arrowWidth = GameAssets.sprites[2].getWidth();
		int arrowHeight = GameAssets.sprites[2].getHeight();

		// Top edge of the panel image when centred vertically, e.g. screen height 320 and panel
		// height 200 give 160 - 100 = 60.
		int panelTop = (GameDisplay.screenHeight >> 1) - (GameAssets.images[15].getHeight() >> 1);
		// Spans the panel width less one arrow width, centred horizontally, and starts below the
		// panel top by the soft-key and arrow heights.
		textRegion = new Rectangle(display.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 + arrowWidth / 2, panelTop + softKeyHeight
				+ arrowHeight, GameAssets.images[15].getWidth() - arrowWidth, GameAssets.images[15].getHeight() - softKeyWidth - arrowHeight);

		buttons[0] = new Rectangle(GameDisplay.screenWidth - softKeyWidth, GameDisplay.screenHeight - softKeyHeight, softKeyWidth, softKeyHeight);

		// With a panel 200 pixels high, lineHeight is 25 and the viewport loses 25 + 12 = 37
		// pixels of height, which leaves room for the lower arrow.
		int lineHeight = GameAssets.images[15].getHeight() / 8;
		textViewport = new Rectangle(textRegion.x + 16, textRegion.y, textRegion.width - 32 - 4, textRegion.height - lineHeight - (lineHeight >> 1));

		int arrowX = textRegion.getCenterX();
		// Both arrow areas are centred on the text region and twice the arrow height; the upper
		// one ends at the viewport top and the lower one starts at its bottom.
		buttons[1] = new Rectangle(arrowX - (arrowWidth >> 1), textViewport.y - (arrowHeight << 1), arrowWidth, arrowHeight << 1);
		buttons[2] = new Rectangle(arrowX - (arrowWidth >> 1), textViewport.getBottom(), arrowWidth, arrowHeight << 1);

		GameAssets.loadTexts(0);
		// Reset on each entry so the text always opens at its start.
		scrollOffset = 0;

		if (GameAssets.useSystemFont) {
			textLayout = new TextLayout(Font.getDefaultFont());
			textLayout.setColor(0xd2c61c);
		} else {
			GameAssets.loadFont(0);
			textLayout = new TextLayout(GameAssets.fonts[0]);
		}

		String maxText = GameAssets.texts[0].getString(35);
		// format must run after setText so that getHeight gives the wrapped height that tick and
		// paint use for scroll limits.
		textLayout.setText(GameAssets.texts[0].getString(1) + "\n\n" + maxText + "\n\n" + GameAssets.texts[0].getString(36), textViewport.width);
		textLayout.format();
	}

	public final void leave() {
		GameAssets.unloadImages(new int[]{2, 15});
		GameAssets.unloadSprites(new int[]{1, 2});
		GameAssets.unloadFont(0);
	}

	public final void pressLeftSoft() {
		GameDisplay.sound.stop();
	}

	public final void pressRightSoft() {
		GameDisplay.sound.play(0, -1);
	}

	/**
	 * Bounce sequence from 0 is 1,2,3,4, then 4 held while the flag flips, then 3,2,1,0, then 0
	 * held, so one cycle takes 10 ticks.
	 */
	public final void tick(long elapsed) {
		if (!arrowBouncingUp) {
			if (arrowBounce < 4) {
				arrowBounce++;
			} else {
				if (arrowBounce == 4) {
					arrowBouncingUp = true;
				}
			}
		} else {
			if (arrowBounce > 0) {
				arrowBounce--;
			} else {
				if (arrowBounce == 0) {
					arrowBouncingUp = false;
				}
			}
		}

		display.repaint();

		scrolled = false;

		if (KeyInput.isActionPressed(1)) {
			// scroll up by half a line
			if (GameAssets.useSystemFont) {
				// Half a line per tick, e.g. a 16-pixel font moves 8 pixels; the clamp below hides
				// the up arrow at the top.
				scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
				canScrollUp = true;
				canScrollDown = true;
			} else {
				scrollOffset -= GameAssets.fonts[0].getHeight() >> 1;
				canScrollUp = true;
				canScrollDown = true;
			}

			if (scrollOffset < 0) {
				scrollOffset = 0;
				canScrollUp = false;
				canScrollDown = true;
			}

			scrolled = true;
		} else if (KeyInput.isActionPressed(2)) {
			// Zero when the text fits, so scrolling down never moves it; text 300 high in a
			// 160-pixel viewport gives at most 140.
			int maxOffset = Math.max(0, textLayout.getHeight() - textViewport.height);

			// scroll down by half a line
			if (GameAssets.useSystemFont) {
				scrollOffset += Font.getDefaultFont().getHeight() >> 1;
				canScrollUp = true;
				canScrollDown = true;
			} else {
				scrollOffset += GameAssets.fonts[0].getHeight() >> 1;
				canScrollUp = true;
				canScrollDown = true;
			}

			if (scrollOffset > maxOffset) {
				scrollOffset = maxOffset;
				canScrollUp = true;
				canScrollDown = false;
			}

			scrolled = true;
		}

		if (scrolled) {
			display.repaint();
		}
	}

	/**
	 * Drawing order sets stacking: background, panel, arrows, text, then the soft key on top.
	 * Anchor 20 is TOP | LEFT.
	 */
	public final void paint(Graphics g) {
		g.drawImage(GameAssets.images[2], 0, 0, 20);

		g.drawImage(GameAssets.images[15], display.getWidth() / 2, display.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		// arrows are shown only when the text does not fit the viewport
		if (textLayout.getHeight() >= textViewport.height) {
			Sprite arrow = GameAssets.sprites[2];

			if (canScrollUp) {
				arrow.setFrame(1);
				// The up arrow sits at the bottom of its area and rises by arrowBounce, while the
				// down arrow sits at its top and sinks by it.
				arrow.setPosition(buttons[1].x, buttons[1].getBottom() - arrow.getHeight() - arrowBounce);
				arrow.paint(g);
			}

			if (canScrollDown) {
				arrow.setFrame(0);
				arrow.setPosition(buttons[2].x, buttons[2].y + arrowBounce);
				arrow.paint(g);
			}
		}

		textLayout.draw(g, textViewport, scrollOffset, Graphics.TOP | Graphics.LEFT);

		Sprite sprite = GameAssets.sprites[1];

		sprite.setFrame(5);
		sprite.setPosition(buttons[0].x, buttons[0].y);
		sprite.paint(g);
	}

	public final void refresh() {
		display.repaint();
	}

	/**
	 * Keys 1, 3, 7 and 9 are ignored outright; scrolling is not handled here but polled in tick.
	 */
	public final void handleKey(int keyCode) {
		if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM9 && keyCode != Canvas.KEY_NUM7) {
			if (KeyInput.isExitKey(keyCode)) {
				display.setScreen(new MenuScreen(display, 1));
				display.repaint();
			}
		}
	}

	/**
	 * Every button is tested, so if areas overlap the last hit one sets pressedButton; each hit
	 * registers its key with KeyInput.
	 */
	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].contains(x, y)) {
				pressedButton = i;

				// map the touched button to a key code
				switch (pressedButton) {
				case 0:
					KeyInput.pressKey(-7);
					break;
				case 1:
					KeyInput.pressKey(Canvas.KEY_NUM2);
					break;
				case 2:
					KeyInput.pressKey(Canvas.KEY_NUM8);
					break;
				default:
					display.keyPressed(Canvas.KEY_NUM5);
					break;
				}
			}
		}
	}

	/**
	 * A key is released here only when the release point lies outside the recorded button.
	 */
	public final void pointerReleased(int x, int y) {
		if (!buttons[pressedButton].contains(x, y)) {
			switch (pressedButton) {
			case 0:
				KeyInput.releaseKey(-7);
				break;
			default:
				KeyInput.releaseKey(Canvas.KEY_NUM5);
				break;
			}
		}

		// a tap in the lower half scrolls down, in the upper half scrolls up
		if (y > GameDisplay.screenHeight / 2 && y < GameDisplay.screenHeight - GameAssets.sprites[1].getHeight()) {
			if (x >= textRegion.x && x <= textRegion.x + textRegion.width) {
				int maxOffset = Math.max(0, textLayout.getHeight() - textViewport.height);

				if (GameAssets.useSystemFont) {
					scrollOffset += Font.getDefaultFont().getHeight() >> 1;
					canScrollUp = true;
					canScrollDown = true;
				} else {
					scrollOffset += GameAssets.fonts[0].getHeight() >> 1;
					canScrollUp = true;
					canScrollDown = true;
				}

				if (scrollOffset > maxOffset) {
					scrollOffset = maxOffset;
					canScrollUp = true;
					canScrollDown = false;
				}

				scrolled = true;
				display.repaint();
			}
		} else if (y < GameDisplay.screenHeight / 2 && y > 0 + GameAssets.sprites[1].getHeight()) {
			if (x >= textRegion.x && x <= textRegion.x + textRegion.width) {
				if (GameAssets.useSystemFont) {
					scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
					canScrollUp = true;
					canScrollDown = true;
				} else {
					scrollOffset -= GameAssets.fonts[0].getHeight() >> 1;
					canScrollUp = true;
					canScrollDown = true;
				}

				if (scrollOffset < 0) {
					scrollOffset = 0;
					canScrollUp = false;
					canScrollDown = true;
				}

				scrolled = true;
				display.repaint();
			}
		}
	}

	/**
	 * x is not used; for the recorded button, a key still held is handled once through handleKey
	 * and then released.
	 */
	public final void pointerDragged(int x) {
		switch (pressedButton) {
		case 0:
			if (KeyInput.isKeyPressed(-7)) {
				handleKey(-7);
				KeyInput.releaseKey(-7);
			}

			break;
		case 1:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM2)) {
				handleKey(Canvas.KEY_NUM2);
				KeyInput.releaseKey(Canvas.KEY_NUM2);
			}

			break;
		case 2:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM8)) {
				handleKey(Canvas.KEY_NUM8);
				KeyInput.releaseKey(Canvas.KEY_NUM8);
			}

			break;
		default:
			if (KeyInput.isKeyPressed(Canvas.KEY_NUM2)) {
				handleKey(Canvas.KEY_NUM2);
				KeyInput.releaseKey(Canvas.KEY_NUM2);
			}

			if (KeyInput.isKeyPressed(Canvas.KEY_NUM8)) {
				handleKey(Canvas.KEY_NUM8);
				KeyInput.releaseKey(Canvas.KEY_NUM8);
			}

			if (KeyInput.isKeyPressed(Canvas.KEY_NUM5)) {
				handleKey(Canvas.KEY_NUM5);
				KeyInput.releaseKey(Canvas.KEY_NUM5);
			}

			break;
		}
	}
}
