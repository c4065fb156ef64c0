/*
 * Main menu screen that places four stacked list buttons and two bottom corner buttons around a
 * centred title, paints the highlighted button with a mirrored pair of cursor arrows, and routes
 * key and touch input. Keys step menuIndex around the list 0–3 and action 5 opens the matching
 * screen; the left soft key toggles sound and the right soft key returns to TitleScreen. Touch is
 * turned into key state: handlePress records the hit area and presses a key, handleRelease
 * releases it if the pointer ends outside that area, and handleDrag turns a still-pressed key into
 * a handleKey call. start must run before paint or any input handler, because it loads the assets
 * and builds the rectangles that stop later unloads.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.GameAssets;
import sk.minotra.GameDisplay;
import sk.minotra.b.KeyInput;
import sk.minotra.b.Rectangle;

public final class MenuScreen implements Screen {

	// project references
	private GameDisplay game;

	// buttons
	private Rectangle buttonAreas[] = new Rectangle[7];
	private Rectangle titleArea;

	// current and new selected menu
	private int menuIndex;
	private int savedIndex;
	private int confirmedIndex;
	/**
	 * Field initialisers run before the constructor body, so this always starts at 0 whatever
	 * index is passed in.
	 */
	private int lastChosenIndex = menuIndex;

	public MenuScreen(GameDisplay gameDisplay, int index) {
		game = gameDisplay;
		menuIndex = index;
		savedIndex = index;
	}

	public void start() {

		GameAssets.loadImages(new int[] { 2, 3, 14 });
		GameAssets.loadSprites(new int[] { 0, 1, 20 });

		int buttonW = GameAssets.sprites[0].getWidth();
		int buttonH = GameAssets.sprites[0].getHeight();
		int cornerW = GameAssets.sprites[1].getWidth();
		int cornerH = GameAssets.sprites[1].getHeight();

		// Spans the width between the two corner buttons, e.g. screen 240 and corner 40 give x 40
		// and width 160.
		titleArea = new Rectangle(cornerW, GameDisplay.screenHeight / 2 - GameAssets.images[14].getHeight() / 2,
			GameDisplay.screenWidth - cornerW * 2,
			GameAssets.images[14].getHeight());

		// The list starts two button heights above centre, so with height 320 and buttonH 30 the
		// rows sit at y 100, 130, 160 and 190, centred on the screen.
		buttonAreas[0] = new Rectangle(GameDisplay.screenWidth / 2 - buttonW / 2,
			GameDisplay.screenHeight / 2 - buttonH * 2,
			buttonW, buttonH);

		buttonAreas[1] = new Rectangle(GameDisplay.screenWidth / 2 - buttonW / 2,
			GameDisplay.screenHeight / 2 - buttonH * 2 + buttonH,
			buttonW, buttonH);

		buttonAreas[2] = new Rectangle(GameDisplay.screenWidth / 2 - buttonW / 2,
			GameDisplay.screenHeight / 2 - buttonH * 2 + buttonH * 2,
			buttonW, buttonH);

		buttonAreas[3] = new Rectangle(GameDisplay.screenWidth / 2 - buttonW / 2,
			GameDisplay.screenHeight / 2 - buttonH * 2 + buttonH * 3,
			buttonW, buttonH);

		buttonAreas[4] = new Rectangle(0, GameDisplay.screenHeight - cornerH, cornerW, cornerH);
		buttonAreas[5] = new Rectangle(GameDisplay.screenWidth - cornerW, GameDisplay.screenHeight - cornerH, cornerW, cornerH);

	}

	public void stop() {

		GameAssets.unloadImages(new int[] { 2, 3, 14 });
		GameAssets.unloadSprites(new int[] { 0, 1, 20 });

	}

	public void onLeftSoftKey() {
		game.sound.stop();
	}

	public void onRightSoftKey() {
		game.sound.play(0, -1);
	}

	public void update(long deltaTime) {
	}

	public void paint(Graphics g) {

		// draw background
		g.drawImage(GameAssets.images[2], 0, 0, Graphics.LEFT | Graphics.TOP);

		// draw title
		g.drawImage(GameAssets.images[14], titleArea.centerX(), titleArea.centerY(), Graphics.HCENTER | Graphics.VCENTER);

		//draw buttons
		ButtonsDisplay(g);

		// display item cursor
		ItemCursorDisplay(g);

		//draw corner menu
		VisualElementDisplay(g);
	}

	private void ButtonsDisplay(Graphics g) {
		Sprite button0 = GameAssets.sprites[0];
		// Button k uses frame 2k normally and 2k+1 when it is the saved selection.
		button0.setFrame(0 + (savedIndex == 0 ? 1 : 0));
		button0.setPosition(buttonAreas[0].x, buttonAreas[0].y);
		button0.paint(g);

		button0.setFrame(2 + (savedIndex == 1 ? 1 : 0));
		button0.setPosition(buttonAreas[1].x, buttonAreas[1].y);
		button0.paint(g);

		button0.setFrame(4 + (savedIndex == 2 ? 1 : 0));
		button0.setPosition(buttonAreas[2].x, buttonAreas[2].y);
		button0.paint(g);

		button0.setFrame(6 + (savedIndex == 3 ? 1 : 0));
		button0.setPosition(buttonAreas[3].x, buttonAreas[3].y);
		button0.paint(g);
	}

	private void ItemCursorDisplay(Graphics g) {
		Sprite item_cursor = GameAssets.sprites[20];

		// Limits the cursor to list buttons, which keeps the buttonAreas lookup on a list
		// rectangle.
		if (savedIndex < 4) {
			item_cursor.setFrame(0);

			// The mirrored arrow sits just left of a span as wide as the title image around screen
			// centre, the plain one just right of it, both centred on the selected row.
			item_cursor.setTransform(Sprite.TRANS_MIRROR);
			item_cursor.setPosition(game.getWidth() / 2 - GameAssets.images[14].getWidth() / 2 - item_cursor.getWidth(),
				buttonAreas[savedIndex].centerY() - GameAssets.sprites[20].getHeight() / 2);
			item_cursor.paint(g);

			item_cursor.setTransform(Sprite.TRANS_NONE);
			item_cursor.setPosition(game.getWidth() / 2 + GameAssets.images[14].getWidth() / 2,
				buttonAreas[savedIndex].centerY() - GameAssets.sprites[20].getHeight() / 2);
			item_cursor.paint(g);
		}
	}


	private void VisualElementDisplay(Graphics g) {
		Sprite corner = GameAssets.sprites[1];

		// The sound corner shows frame 7 while sound is enabled and frame 8 while it is off.
		corner.setFrame(game.sound.isEnabled() ? 7 : 8);
		corner.setPosition(buttonAreas[4].x, buttonAreas[4].y);
		corner.paint(g);

		corner.setFrame(1);
		corner.setPosition(buttonAreas[5].x, buttonAreas[5].y);
		corner.paint(g);
	}


	public void onHide() {

	}

	public void handleKey(int key) {

		if (KeyInput.isLeftSoftKey(key)) {

			if (game.sound.isEnabled()) {
				game.sound.setEnabled(false);
				game.sound.stop();
			} else {
				game.sound.setEnabled(true);
				game.sound.play(0, -1);
			}
		} else if (KeyInput.isRightSoftKey(key)) {
			game.setScreen(new TitleScreen(game, savedIndex));
		} else {
			// Keys 1, 3, 7 and 9 skip navigation but still reach the index copy below.
			if (key != Canvas.KEY_NUM1 && key != Canvas.KEY_NUM3 && key != Canvas.KEY_NUM9 && key != Canvas.KEY_NUM7) {
				// In every case action 1 steps back and action 2 steps forward, wrapping between 0
				// and 3, and action 5 replaces this screen.
				switch (menuIndex) {
					case 0: {
						if (KeyInput.isAction(1, key)) {
							menuIndex = 3;
						} else if (KeyInput.isAction(2, key)) {
							menuIndex = 1;
						} else if (KeyInput.isAction(5, key)) {
							ItemPickerScreen ip = new ItemPickerScreen(game, 0);
							game.setScreen(ip);
						}
					}
					break;
					case 1: {
						if (KeyInput.isAction(1, key)) {
							menuIndex = 0;
						} else if (KeyInput.isAction(2, key)) {
							menuIndex = 2;
						} else if (KeyInput.isAction(5, key)) {
							HelpScreen hs = new HelpScreen(game);
							game.setScreen(hs);
						}
					}
					break;
					case 2: {
						if (KeyInput.isAction(1, key)) {
							menuIndex = 1;
						} else if (KeyInput.isAction(2, key)) {
							menuIndex = 3;
						} else if (KeyInput.isAction(5, key)) {
							ScoreScreen ss = new ScoreScreen(game, 1);
							game.setScreen(ss);
						}
					}
					break;
					case 3: {
						if (KeyInput.isAction(1, key)) {
							menuIndex = 2;
						} else if (KeyInput.isAction(2, key)) {
							menuIndex = 0;
						} else if (KeyInput.isAction(5, key)) {
							AboutScreen gs = new AboutScreen(game);
							game.setScreen(gs);
						}
					}
					break;
				}
			}

			// Also runs after a screen switch, so a key sets the highlight as well as the focus.
			savedIndex = menuIndex;
			confirmedIndex = menuIndex;
		}
		game.repaint();
	}

	@Override
	public void handlePress(int x, int y) {
		// The first area that contains the point wins and the method returns.
		for (int i = 0; i < buttonAreas.length; i++) {
			if (i == 6) {
				continue;
			}
			if (buttonAreas[i].contains(x, y)) {
				// Corner presses leave this unchanged so the sound corner can restore the last
				// list choice.
				lastChosenIndex = (i <= 3) ? i : lastChosenIndex;
				menuIndex = i;
				switch (menuIndex) {
					case 5:
						KeyInput.pressKey(-7);
						break;
					case 4:
						// Restores focus and highlight to the last touched list button, then
						// toggles sound the same way the left soft key does.
						confirmedIndex = lastChosenIndex;
						menuIndex = confirmedIndex;
						savedIndex = confirmedIndex;
						if (game.sound.isEnabled()) {
							game.sound.setEnabled(false);
							game.sound.stop();
						} else {
							game.sound.setEnabled(true);
							game.sound.play(0, -1);
						}
						break;
					default:
						savedIndex = i;
						confirmedIndex = menuIndex;
						// Highlights at once and leaves fire pressed so handleDrag can act on it.
						KeyInput.pressKey(Canvas.KEY_NUM5);
						game.repaint();
						break;
				}
				return;
			}
		}
	}

	@Override
	public void handleRelease(int x, int y) {
		if (menuIndex != 6) {
			// Ending outside the pressed area cancels by releasing the key without acting; ending
			// inside leaves it pressed.
			if (!buttonAreas[menuIndex].contains(x, y)) {
				switch (menuIndex) {
					case 5:
						KeyInput.releaseKey(-7);
						break;
					case 4:
						KeyInput.releaseKey(-6);
						break;
					default:
						KeyInput.releaseKey(Canvas.KEY_NUM5);
						break;
				}
			}
		} else {
			game.repaint();
		}
	}

	@Override
	public void handleDrag(int x) {
		// A still-pressed key acts once through handleKey and is then released, so later drags do
		// not repeat it.
		if (menuIndex != 6) {
			switch (menuIndex) {
				case 5:
					if (KeyInput.isKeyPressed(-7)) {
						handleKey(-7);
						KeyInput.releaseKey(-7);
					}
					break;
				case 4:
					if (KeyInput.isKeyPressed(-6)) {
						menuIndex = confirmedIndex;
					}
					break;
				default:
					if (KeyInput.isKeyPressed(Canvas.KEY_NUM5)) {
						handleKey(Canvas.KEY_NUM5);
						KeyInput.releaseKey(Canvas.KEY_NUM5);
					}
					break;
			}
		}
		game.repaint();
	}
}
