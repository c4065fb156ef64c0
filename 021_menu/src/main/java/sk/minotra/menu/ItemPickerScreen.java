/*
 * Shows one of five items (indices 0 to 4) with a caption and a scrollable description from
 * GameAssets.texts[0], and starts a GameScreen for the chosen index. start loads the assets and
 * builds every layout rectangle, so it must run before update or paint, which read them. update
 * animates the arrows and scrolls the text while action 1 or 2 is held, and paint draws the
 * result. Touches become simulated key presses in KeyInput through hitAreas. handleKey cycles
 * items, toggles sound, returns to the menu or starts the game.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.GameAssets;
import sk.minotra.GameDisplay;
import sk.minotra.Sounds;
import sk.minotra.b.BitmapFont;
import sk.minotra.b.KeyInput;
import sk.minotra.b.Rectangle;
import sk.minotra.b.TextLayout;

public final class ItemPickerScreen implements Screen {

	/**
	 * Indices into GameAssets.sprites. SIDE_ARROW also serves as the hitAreas index of the left
	 * side arrow in start.
	 */
	private static final int
		ARROW = 2,
		SIDE_ARROW = 3,
		ITEM_CURSOR = 4;

	private GameDisplay game;

	/**
	 * Touch targets by index: 0 and 1 are the bottom corners, 2 the item cursor row, 3 and 4 the
	 * left and right side arrows, 5 and 6 the upper and lower scroll arrows, and 7 the description
	 * area. The press, release and drag handlers all use this numbering.
	 */
	private Rectangle hitAreas[] = new Rectangle[8];
	private Rectangle titleArea;

	/**
	 * showBottomArrow drives the arrow painted at hitAreas[5], above the text. showTopArrow drives
	 * the one at hitAreas[6], below it.
	 */
	private boolean showBottomArrow = false;
	private boolean showTopArrow = true;

	/**
	 * Pixel offsets that make the arrows bob. The retreating flags tell update which way each
	 * offset is moving.
	 */
	private int verticalArrowOffset = 0;
	private int sideArrowOffset = 0;
	private boolean verticalArrowRetreating = false;
	private boolean sideArrowRetreating = false;

	/**
	 * Index of the last area pressed. A press outside every area leaves it unchanged, so release
	 * and drag then act on the earlier area.
	 */
	private int focusedArea;

	private int selectedIndex;
	private TextLayout textBox;
	private String caption;
	private Rectangle textArea;
	/**
	 * Scroll of the description in pixels, kept between 0 and the text height minus
	 * textArea.height.
	 */
	private int scrollOffset;

	/**
	 * The x coordinate that swipes are measured from. handleDrag moves it to the pointer after
	 * each item change.
	 */
	private int pressPosition = 0;
	private int dragPosition = 0;
	private boolean dragged = false;

	public ItemPickerScreen(GameDisplay dsplGame, int itemIndex) {

	    this.game = dsplGame;
	    this.selectedIndex = itemIndex;
	}

	public void start() {

		GameAssets.loadImages(new int[] { 2, 15 });
		GameAssets.loadSprites(new int[] { 1, 2, 3, 4 });

		// Only the system font gets an explicit colour. paint repeats this branch for the caption.
		if (GameAssets.useSystemFont) {
			textBox = new TextLayout(Font.getDefaultFont());
			textBox.setColor(0xd2c61c);
		} else {
			GameAssets.loadFont(0);
			textBox = new TextLayout(GameAssets.fonts[0]);
		}

		int cornerW = GameAssets.sprites[1].getWidth();
		int cornerH = GameAssets.sprites[1].getHeight();
		int arrowW = GameAssets.sprites[2].getWidth();

		// A band the height of images[15], centred vertically and inset by one corner sprite width
		// on each side. Most other areas are placed relative to it.
		titleArea = new Rectangle(cornerW, GameDisplay.screenHeight / 2 - GameAssets.images[15].getHeight() / 2,
			GameDisplay.screenWidth - cornerW * 2,
			GameAssets.images[15].getHeight());

		hitAreas[2] = new Rectangle(titleArea.x, titleArea.y + GameAssets.sprites[2].getWidth(),
			titleArea.width,
			GameAssets.sprites[ITEM_CURSOR].getHeight());

		int textHeight;
		if (GameAssets.useSystemFont) {
			textHeight = Font.getDefaultFont().getHeight();
		} else {
			textHeight = GameAssets.fonts[0].getHeight();
		}

		hitAreas[SIDE_ARROW] = new Rectangle(0, titleArea.centerY(),
			cornerW, GameAssets.sprites[SIDE_ARROW].getHeight());
		hitAreas[4] = new Rectangle(game.getWidth() / 2 + GameAssets.images[15].getWidth() / 2, titleArea.centerY(),
			cornerW, GameAssets.sprites[SIDE_ARROW].getHeight());

		// The scroll arrow areas are twice the arrow sprite height. The upper one starts 1.5 text
		// heights below the cursor row, and the lower one three arrow heights above the title
		// bottom.
		hitAreas[5] = new Rectangle(titleArea.centerX() - (GameAssets.sprites[ARROW].getWidth() >> 1),
			hitAreas[2].bottom() + textHeight / 2 + textHeight,
			GameAssets.sprites[ARROW].getWidth(), GameAssets.sprites[ARROW].getHeight() << 1);
		hitAreas[6] = new Rectangle(titleArea.centerX() - (GameAssets.sprites[ARROW].getWidth() >> 1),
			titleArea.bottom() - GameAssets.sprites[ARROW].getHeight() * 3,
			GameAssets.sprites[ARROW].getWidth(),
			GameAssets.sprites[ARROW].getHeight() << 1);

		hitAreas[0] = new Rectangle(0, GameDisplay.screenHeight - cornerH, cornerW, cornerH);
		hitAreas[1] = new Rectangle(GameDisplay.screenWidth - cornerW, GameDisplay.screenHeight - cornerH, cornerW, cornerH);

		// Spans the centre tile less one arrow width on each side and 4 more pixels. It starts
		// half a text height above the bottom of the upper arrow area.
		textArea = new Rectangle(game.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 + arrowW,
			hitAreas[5].bottom() - textHeight / 2,
			GameAssets.images[15].getWidth() - arrowW * 2 - 4,
			titleArea.bottom() - hitAreas[5].bottom() + 4 - (GameAssets.images[15].getHeight() / 4 >> 1) - GameAssets.sprites[ARROW].getHeight());

		// This is the same object as textArea, so a touch on the description counts as a hit on
		// area 7.
		hitAreas[7] = textArea;

		textBox.init();

		// refreshText wraps against textArea.width, so it must come after textArea is built and
		// textBox.init has run.
		refreshText();
	}

	public void stop() {

		GameAssets.unloadImages(new int[] { 2, 15 });
		GameAssets.unloadSprites(new int[] { 1, 2, 3, 4 });
		GameAssets.unloadFont(0);

	}

	public void onLeftSoftKey() {
		game.sound.stop();
	}

	public void onRightSoftKey() {
		game.sound.play(0, -1);
	}

	/**
	 * Item i uses caption text 8+i and description 13+i, so items 0 to 4 read ids 8–12 and 13–17.
	 * When the wrapped text fits, both arrows are hidden. Otherwise only the lower arrow shows,
	 * marking more text below.
	 */
	private void refreshText() {

		scrollOffset = 0;
		caption = GameAssets.texts[0].getText(8 + selectedIndex);
		textBox.setText(GameAssets.texts[0].getText(13 + selectedIndex), textArea.width);
		if (textArea.height >= textBox.getTextHeight() && scrollOffset == 0) {
			showTopArrow = false;
			showBottomArrow = false;
		} else {
			showTopArrow = true;
			showBottomArrow = false;
		}
	}

	public void update(long deltaTime) {

		// animate side arrows
		if (!sideArrowRetreating) {
			// Each call moves the side arrows one pixel between -2 and 8, with one still call at
			// each end to flip direction. A full cycle takes 22 calls.
			if (sideArrowOffset < 8) {
				sideArrowOffset++;
			} else if (sideArrowOffset == 8) {
				sideArrowRetreating = true;
			}
		} else {
			if (sideArrowOffset > -2) {
				sideArrowOffset--;
			} else if (sideArrowOffset == -2) {
				sideArrowRetreating = false;
			}
		}
		game.repaint();

		// animate vertical arrows
		if (!verticalArrowRetreating) {
			// Same pattern between 0 and 2: two calls up, a flip, two down, a flip, so six calls
			// per cycle.
			if (verticalArrowOffset < 2) {
				verticalArrowOffset++;
			} else if (verticalArrowOffset == 2) {
				verticalArrowRetreating = true;
			}
		} else {
			if (verticalArrowOffset > 0) {
				verticalArrowOffset--;
			} else if (verticalArrowOffset == 0) {
				verticalArrowRetreating = false;
			}
		}
		game.repaint();

		// check for scroll key presses
		if (KeyInput.isActionHeld(1)) {
			// Steps by half a font height. With the bitmap font the step is 0 when the text fits,
			// so nothing moves. With a 12-pixel font, an offset of 15 goes to 9, then 3, then
			// clamps at 0.
			int lineHeight1 = 0;
			if (GameAssets.useSystemFont) {
				lineHeight1 = Font.getDefaultFont().getHeight() >> 1;
			} else {
				if (textArea.height < textBox.getTextHeight()) {
					lineHeight1 = GameAssets.fonts[0].getHeight() >> 1;
				}
			}
			scrollOffset -= lineHeight1;

			showBottomArrow = true;
			showTopArrow = true;

			// At the top, the upper arrow is hidden and the lower one shows only if the text
			// overflows.
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				showBottomArrow = false;
				if (textArea.height < textBox.getTextHeight()) {
					showTopArrow = true;
				} else {
					showTopArrow = false;
				}
			}

			game.repaint();
		} else if (KeyInput.isActionHeld(2)) {
			// Scrolls only when the text is taller than the view. Text 100 high in a 70-pixel area
			// gives maxScroll 30, reached after five 6-pixel steps.
			int maxScroll = textBox.getTextHeight() - textArea.height;
			if (textBox.getTextHeight() > textArea.height) {
				int lineHeight = 0;
				if (GameAssets.useSystemFont) {
					lineHeight = Font.getDefaultFont().getHeight() >> 1;
					showBottomArrow = true;
					showTopArrow = true;
				} else {
					lineHeight = GameAssets.fonts[0].getHeight() >> 1;
					showBottomArrow = true;
					showTopArrow = true;

				}
				this.scrollOffset += lineHeight;

				// At the end the lower arrow is hidden and the upper kept, since only upward
				// scrolling remains.
				if (this.scrollOffset >= maxScroll) {
					this.scrollOffset = maxScroll;
					if (textBox.getTextHeight() > textArea.height) {
						showBottomArrow = true;
					} else {
						showBottomArrow = false;
					}
					showTopArrow = false;
				}
				game.repaint();
			}
		}
	}

	public void paint(Graphics g) {

		int topY;

		// draw background
		g.drawImage(GameAssets.images[2], 0, 0, Graphics.LEFT | Graphics.TOP);

		// draw center tile
		g.drawImage(GameAssets.images[15], titleArea.centerX(), titleArea.centerY(),
			Graphics.HCENTER | Graphics.VCENTER);

		// draw item cursor
		ItemCursorDisplay(g);

		// draw description frame
		if (GameAssets.useSystemFont) {

			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			// The caption's top sits 1.5 font heights above the upper arrow area, the same offset
			// the bitmap branch uses.
			g.drawString(caption,
				titleArea.centerX(),
				hitAreas[5].y - (Font.getDefaultFont().getHeight()) - (Font.getDefaultFont().getHeight() / 2),
				Graphics.HCENTER | Graphics.TOP);
		} else {
			BitmapFont font = GameAssets.fonts[0];
			char[] tmpCapt = caption.toCharArray();
			topY = hitAreas[5].y - (font.getHeight()) - (font.getHeight() / 2);
			font.drawChars(g, tmpCapt, titleArea.centerX(),
				topY,
				Graphics.HCENTER | Graphics.TOP);
		}

		// draw text
		textBox.paint(g, textArea, scrollOffset, Graphics.LEFT | Graphics.TOP);

		// The flags alone don't decide: scroll arrows appear only while the text is at least as
		// tall as textArea.
		if (textBox.getTextHeight() >= textArea.height) {
			Sprite arrow = GameAssets.sprites[ARROW];

			// draw arrow above the text
			if (showBottomArrow) {
				arrow.setFrame(1);
				arrow.setPosition(hitAreas[5].x, hitAreas[5].y - verticalArrowOffset);
				arrow.paint(g);
			}
			// draw arrow below the text
			if (showTopArrow) {
				arrow.setFrame(0);
				arrow.setPosition(hitAreas[6].x, hitAreas[6].y + verticalArrowOffset);
				arrow.paint(g);
			}
		}
		// draw left side arrow
		Sprite sideArrow = GameAssets.sprites[SIDE_ARROW];
		sideArrow.setFrame(0);
		// The side arrows sit just outside the centre tile's edges. sideArrowOffset pushes both
		// outward by the same amount, so they move in mirror.
		sideArrow.setPosition(game.getWidth() / 2 - GameAssets.images[15].getWidth() / 2 - sideArrow.getWidth() - sideArrowOffset,
			titleArea.centerY());
		sideArrow.paint(g);

		// draw right side arrow
		sideArrow.setFrame(1);
		sideArrow.setPosition(game.getWidth() / 2 + GameAssets.images[15].getWidth() / 2 + sideArrowOffset,
			titleArea.centerY());
		sideArrow.paint(g);

		VisualElementDisplay(g);
	}

	/**
	 * Uses frame selectedIndex, so the cursor sprite needs at least five frames. It is placed 1.5
	 * arrow heights below the top of the centre tile.
	 */
	private void ItemCursorDisplay(Graphics g) {
		Sprite itemCursor = GameAssets.sprites[ITEM_CURSOR];

		itemCursor.setFrame(selectedIndex);
		itemCursor.setPosition(titleArea.centerX() - itemCursor.getWidth() / 2,
			GameAssets.sprites[ARROW].getHeight() / 2 + GameAssets.sprites[ARROW].getHeight() + (GameDisplay.screenHeight >> 1) - (GameAssets.images[15].getHeight() >> 1));
		itemCursor.paint(g);
	}

	private void VisualElementDisplay(Graphics g) {
		Sprite corner = GameAssets.sprites[1];

		// The left corner shows frame 7 while sound is enabled and 8 otherwise, following the left
		// soft key toggle in handleKey. The right corner always shows frame 5.
		corner.setFrame(game.sound.isEnabled() ? 7 : 8);
		corner.setPosition(hitAreas[0].x, hitAreas[0].y);
		corner.paint(g);

		corner.setFrame(5);
		corner.setPosition(hitAreas[1].x, hitAreas[1].y);
		corner.paint(g);
	}


	public void onHide() {
	}

	public void handleKey(int key) {

		// Keys 1, 3, 7 and 9 do nothing beyond the repaint at the end.
		if (key != Canvas.KEY_NUM1 && key != Canvas.KEY_NUM3 && key != Canvas.KEY_NUM9 && key != Canvas.KEY_NUM7) {
			if (KeyInput.isLeftSoftKey(key)) {
				if (game.sound.isEnabled()) {
					game.sound.setEnabled(false);
					game.sound.stop();
				} else {
					game.sound.setEnabled(true);
					game.sound.play(0, -1);
				}
			} else if (KeyInput.isRightSoftKey(key)) {
				game.setScreen(new MenuScreen(game, 0));
			} else if (KeyInput.isAction(3, key)) {
				// wrap around the five items
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
				scrollOffset = 0;
				game.repaint();
				refreshText();
			} else if (KeyInput.isAction(4, key)) {
				++selectedIndex;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
				scrollOffset = 0;
				game.repaint();
				refreshText();
			} else if (KeyInput.isAction(5, key)) {
				// The game screen receives the chosen index. The current track is stopped, and the
				// game track starts only if sound is enabled.
				GameScreen item = new GameScreen(game, selectedIndex);
				game.setScreen(item);
				game.sound.stop();
				if (game.sound.isEnabled()) {
					game.sound.play(Sounds.GAME_TRACK, -1);
				}
			}
		}
		game.repaint();
	}

	@Override
	public void handlePress(int x, int y) {

		pressPosition = x;

		// Areas are tested in index order and the first hit wins, so overlaps go to the lowest
		// index. Each hit presses a simulated key instead of acting directly.
		for (int i = 0; i < hitAreas.length; i++) {
			if (hitAreas[i].contains(x, y)) {

				focusedArea = i;

				switch (focusedArea) {
					case 3:
						KeyInput.pressKey(Canvas.KEY_NUM4);
						return;
					case 4:
						KeyInput.pressKey(Canvas.KEY_NUM6);
						return;
					case 2:
						KeyInput.pressKey(Canvas.KEY_NUM5);
						return;
					case 5:
						KeyInput.pressKey(Canvas.KEY_NUM2);
						return;
					case 6:
						KeyInput.pressKey(Canvas.KEY_NUM8);
						return;
					case 0:
						KeyInput.pressKey(-6);
						return;
					case 1:
						KeyInput.pressKey(-7);
						return;
					case 7:
						KeyInput.pressKey(Canvas.KEY_NUM5);
						return;
				}
				KeyInput.pressKey(Canvas.KEY_NUM5);
				return;
			}
		}
	}

	@Override
	public void handleRelease(int x, int y) {

		// check if mouse is moved away from the click button
		if (!hitAreas[focusedArea].contains(x, y)) {

			// A release inside the focused area releases nothing here. Outside it, the focused
			// area's case releases the code shown.
			switch (focusedArea) {
				case 3: {
					KeyInput.releaseKey(3);
				}
				break;
				case 4: {
					KeyInput.releaseKey(4);
				}
				break;
				case 5: {
					KeyInput.releaseKey(1);
				}
				break;
				case 6: {
					KeyInput.releaseKey(2);
				}
				break;
				case 2:
				case 7: {
					KeyInput.releaseKey(5);
				}
				break;
				case 0: {
					KeyInput.releaseKey(-6);
				}
				break;
				case 1: {
					KeyInput.releaseKey(-7);
				}
				break;
				default: {
					KeyInput.releaseKey(Canvas.KEY_NUM5);
				}
				break;
			}
		}
	}

	@Override
	public void handleDrag(int x) {

		dragPosition = x;

		// Swipes are checked only while dragged is false. Moving more than 20 pixels right of
		// pressPosition selects the next item, and left the previous, with wrap-around. Resetting
		// pressPosition lets a long swipe step again: press at 100, drag to 125 for the next item,
		// then to 150 for the one after.
		if (!dragged) {

			// drag pointer right
			if (dragPosition > pressPosition + 20) {

				++selectedIndex;
				if (selectedIndex > 4) {
					selectedIndex = 0;
				}
				pressPosition = dragPosition;
				refreshText();
				game.repaint();
				KeyInput.resetKeys();
			}
            // drag pointer left
			else if (dragPosition + 20 < pressPosition) {

				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = 4;
				}
				pressPosition = dragPosition;
				refreshText();
				game.repaint();
				KeyInput.resetKeys();
			} else {
				// A move within 20 pixels marks the gesture as a drag, which stops swipe checks
				// until a forwarded key clears the flag.
				dragged = true;
			}
		}

		// If the focused area's simulated key is still pressed, it goes to handleKey once and is
		// released. Clearing dragged re-enables swipe checks.
		switch (focusedArea) {
			case 3: {
				if (KeyInput.isKeyPressed(Canvas.KEY_NUM4)) {
					handleKey(Canvas.KEY_NUM4);
					KeyInput.releaseKey(Canvas.KEY_NUM4);
					dragged = false;
				}
			}
			break;
			case 4: {
				if (KeyInput.isKeyPressed(Canvas.KEY_NUM6)) {
					handleKey(Canvas.KEY_NUM6);
					KeyInput.releaseKey(Canvas.KEY_NUM6);
					dragged = false;
				}
			}
			break;
			case 5: {
				if (KeyInput.isKeyPressed(Canvas.KEY_NUM2)) {
					handleKey(Canvas.KEY_NUM2);
					KeyInput.releaseKey(Canvas.KEY_NUM2);
					dragged = false;
				}
			}
			break;
			case 6: {
				if (KeyInput.isKeyPressed(Canvas.KEY_NUM8)) {
					handleKey(Canvas.KEY_NUM8);
					KeyInput.releaseKey(Canvas.KEY_NUM8);
					dragged = false;
				}
			}
			break;
			case 0: {
				if (KeyInput.isKeyPressed(-6)) {
					handleKey(-6);
					KeyInput.releaseKey(-6);
					dragged = false;
				}
			}
			break;
			case 1: {
				if (KeyInput.isKeyPressed(-7)) {
					handleKey(-7);
					KeyInput.releaseKey(-7);
					dragged = false;
				}
			}
			break;
			case 2:
			case 7: {
				// These two areas also need dragged, so a drag call that changed the item does not
				// also forward the selection key.
				if (dragged && KeyInput.isKeyPressed(Canvas.KEY_NUM5)) {
					handleKey(Canvas.KEY_NUM5);
					KeyInput.releaseKey(Canvas.KEY_NUM5);
					dragged = false;
				}
			}
			break;
			default: {
				if (KeyInput.isKeyPressed(Canvas.KEY_NUM5)) {
					handleKey(Canvas.KEY_NUM5);
					KeyInput.releaseKey(Canvas.KEY_NUM5);
					dragged = false;
				}
			}
			break;
		}
	}
}
