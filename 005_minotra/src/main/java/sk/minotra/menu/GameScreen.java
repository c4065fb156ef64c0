/*
 * Runs one game session in one of two modes. show loads assets, starts the shared board and lays
 * out the side panel from the board viewport. If a saved game for this mode loads, it also starts
 * a three-second effect during which the board is frozen. update then runs exactly one phase per
 * frame: the effect countdown, a board step, or the game-over countdown, which deletes the save
 * and opens a results menu with the score. paint draws the background, the next-piece preview, the
 * panel values, the quit image, the board and the effect. Touch goes to the board, except a press
 * and release on the quit area, which saves and opens a menu.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Board;
import sk.minotra.GameResources;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.ResourceRegistry;
import sk.minotra.SoundConfig;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

public final class GameScreen implements Screen {
	private MainCanvas canvas;

	/**
	 * Picks the panel layout and label images: 0 shows lines left and level, any other value shows
	 * time left; it also selects the save slot through MenuScreen.slotIndex.
	 */
	private int mode;
	/**
	 * Milliseconds left of the resumed-game effect; while above zero, update does not step the
	 * board and touches are not passed to it.
	 */
	private int effectTimer;
	/**
	 * Starts above 1500 so update can tell the first game-over frame from later ones.
	 */
	private int autoAdvanceTimer;

	/**
	 * One touch area, the quit control, filled in by show.
	 */
	private Rect[] buttonAreas = new Rect[1];

	/**
	 * Layout values are static, so all instances share them and every show recomputes them.
	 */
	private static int textOffset;
	public static int centerX;
	private static int centerY, row1Y;
	public static int row2Y;
	private static int row3Y, bottomY;

	public GameScreen(MainCanvas canvas, int mode) {
		this.canvas = canvas;
		this.mode = mode;

		effectTimer = 0;
		autoAdvanceTimer = 2001;
	}

	public final void show() {
		MainCanvas.sound.play(SoundConfig.game1Music, -1);

		GameResources.loadImages(new int[] { 15, 21, 22, 25 });

		GameResources.loadSprites(new int[] { 4 });
		GameResources.loadFonts(new int[] { 1 });

		// Mode-specific label images; hide unloads both sets.
		if (mode == 0) {
			GameResources.loadImages(new int[] { 23, 24 });
		} else {
			GameResources.loadImages(new int[] { 26, 17 });
		}

		// The board is started before the save slot is checked, so with no save the game simply
		// begins fresh.
		ResourceRegistry.blocksBoard.start(mode);

		BitmapFont menuText = GameResources.fonts[1];

		// Half the font height, used as the gap between each label image and the number drawn
		// under it.
		textOffset = menuText.getHeight() >> 1;
		// The panel column sits at 205/240 of the screen width, e.g. 205 on a 240-wide screen,
		// plus the layout correction.
		centerX = ((MainCanvas.screenWidth * 205) / 240) + Layout.offsetXCorrection;
		centerY = Board.viewport.y
				+ ((Board.viewport.height * 42) / 304);

		// side panel rows are laid out on a 304 pixel high reference
		if (mode == 0) {
			// Example: a 304-high viewport at y 0 gives rows at 96, 150 and 204; a 152-high one
			// gives 48, 75 and 102.
			row1Y = Board.viewport.y
					+ ((Board.viewport.height * 96) / 304);

			row2Y = Board.viewport.y
					+ ((Board.viewport.height * 150) / 304);

			row3Y = Board.viewport.y
					+ ((Board.viewport.height * 204) / 304);

			// On 128-pixel-wide screens the upper rows and the label-to-number gap are pulled up
			// by a few pixels.
			if (MainCanvas.screenWidth == 128) {
				row1Y -= 4;
				row2Y -= 2;
				textOffset -= 2;
			}
		} else {
			row1Y = Board.viewport.y
					+ ((Board.viewport.height * 117) / 304);
			row2Y = Board.viewport.y
					+ ((Board.viewport.height * 190) / 304);

			if (MainCanvas.screenWidth == 128)
				row1Y -= 4;
		}

		bottomY = Board.viewport.y
				+ ((Board.viewport.height * 258) / 304);

		// paint draws the quit image top-anchored at bottomY, while its hit area starts half the
		// image size left of centerX and above bottomY.
		int quitX = centerX
				- (GameResources.images[25].getWidth() >> 1);
		int quitY = bottomY
				- (GameResources.images[25].getHeight() >> 1);

		// The hit area runs from that corner to the bottom-right corner of the screen.
		buttonAreas[0] = new Rect(quitX, quitY, MainCanvas.screenWidth - quitX,
				MainCanvas.screenHeight - quitY);

		int slot = MenuScreen.slotIndex(0, mode);
		ResourceRegistry.openStore(slot);

		if (ResourceRegistry.stores[slot].exists()) {
			// A store that exists but fails to load is deleted and the board restarted; the effect
			// sprite is not loaded and effectTimer stays 0.
			if (!ResourceRegistry.stores[slot].load()) {
				ResourceRegistry.stores[slot].delete();
				ResourceRegistry.blocksBoard.start(mode);
				return;
			} else {
				// Resumed game: the effect sprite is centred on the board viewport and runs for
				// 3000 ms.
				GameResources.loadSprites(new int[] { 11 });

				Layer sprite = GameResources.sprites[11];
				sprite.setPosition(Board.viewport.centerX()
						- (sprite.getWidth() >> 1), Board.viewport.centerY()
						- (sprite.getHeight() >> 1));

				effectTimer = 3000;
			}
		}
	}

	public final void hide() {
		GameResources.unloadImages(new int[] { 15, 21, 22, 23, 24, 25, 26 });

		GameResources.unloadSprites(new int[] { 4, 11 });

		GameResources.unloadGameFont();

		ResourceRegistry.closeStore(MenuScreen.slotIndex(0, mode));

		MainCanvas.sound.stopAll();
	}

	public final void pause() {
		// Only an unfinished game is saved; after game over nothing is saved and this screen is
		// kept.
		if (!ResourceRegistry.blocksBoard.isGameOver()) {
			saveGame();
			canvas.setScene(new MenuScreen(canvas, 3, 0,
					mode, 0));
		}
	}

	public final void resume() {

	}

	public final void update(long elapsed) {
		if (effectTimer > 0) {
			effectTimer -= elapsed;
		} else if (ResourceRegistry.blocksBoard.isGameOver()) {
			// On the first game-over frame the timer is clamped to 1500 so this branch runs once,
			// the save is deleted and the game-over music plays if sound is on. Later frames count
			// down; e.g. at 50 ms a frame the menu opens 30 frames later.
			if (autoAdvanceTimer > 1500) {
				autoAdvanceTimer = 1500;

				ResourceRegistry.stores[MenuScreen.slotIndex(0, mode)]
						.delete();

				if (MainCanvas.sound.isSoundEnabled())
					MainCanvas.sound.play(SoundConfig.gameOverMusic, 1);
			} else {
				autoAdvanceTimer -= elapsed;
			}

			// Opens the results menu with the final score.
			if (autoAdvanceTimer <= 0)
				canvas.setScene(new MenuScreen(canvas, 8,
						0, mode, ResourceRegistry.blocksBoard.getScore()));
		} else {
			ResourceRegistry.blocksBoard.update(elapsed);
		}

		canvas.repaint();
	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(GameResources.images[15],
				MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1,
				Graphics.VCENTER | Graphics.HCENTER);

		Sprite block = GameResources.sprites[4];
		// Each piece type owns a run of six frames, and the preview shows the first frame of that
		// run.
		block.setFrame(ResourceRegistry.blocksBoard.getNext().getTypeIndex() * 6);

		int blockHalf = (block.getHeight() >> 1);
		int blockFull = block.getHeight();

		// preview of the next piece, by its type code
		switch (ResourceRegistry.blocksBoard.getNext().getType()) {
		// Blocks are placed around (centerX, centerY) so each shape sits roughly centred; this
		// case stacks four blocks in one column from centerY minus two blocks to centerY plus two.
		case 73:
			block.setPosition(centerX - blockHalf, centerY - (blockFull << 1));
			block.paint(graphics);
			block.setPosition(centerX - blockHalf, centerY - blockFull);
			block.paint(graphics);
			block.setPosition(centerX - blockHalf, centerY);
			block.paint(graphics);
			block.setPosition(centerX - blockHalf, centerY + blockFull);
			block.paint(graphics);
			break;
		// Here and in cases 76 and 84, a three-block column spans centerY minus 1.5 blocks to plus
		// 1.5 blocks, with one more block beside it.
		case 74:
			block.setPosition(centerX, centerY - blockFull - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY + blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY + blockHalf);
			block.paint(graphics);
			break;
		case 76:
			block.setPosition(centerX - blockFull, centerY - blockFull - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY + blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY + blockHalf);
			block.paint(graphics);
			break;
		// Two by two square centred on (centerX, centerY); blockHalf << 1 equals blockFull only
		// for even block heights.
		case 79:
			block.setPosition(centerX - blockFull, centerY - (blockHalf << 1));
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY);
			block.paint(graphics);
			block.setPosition(centerX, centerY - blockFull);
			block.paint(graphics);
			block.setPosition(centerX, centerY);
			block.paint(graphics);
			break;
		// This case and 90 draw two two-block columns, one shifted a block lower than the other.
		case 83:
			block.setPosition(centerX - blockFull, centerY - blockFull - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY + blockHalf);
			block.paint(graphics);
			break;
		case 84:
			block.setPosition(centerX - blockFull, centerY - blockFull - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY + blockHalf);
			block.paint(graphics);
			break;
		case 90:
			block.setPosition(centerX, centerY - blockFull - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY - blockHalf);
			block.paint(graphics);
			block.setPosition(centerX - blockFull, centerY + blockHalf);
			block.paint(graphics);
			break;
		// These types preview as a single centred block; a type not listed draws no preview.
		case 97:
		case 101:
		case 118:
			block.setPosition(centerX - blockHalf, centerY - blockHalf);
			block.paint(graphics);
			break;

		}

		BitmapFont textFont = GameResources.fonts[1];

		// Each label image is top-anchored on its row, and its value is drawn below it after a gap
		// of textOffset.
		graphics.drawImage(GameResources.images[22], centerX,
				row1Y, Graphics.TOP | Graphics.HCENTER);

		textFont.drawString(graphics,
				Integer.toString(ResourceRegistry.blocksBoard.getScore()), centerX,
				row1Y + textOffset
						+ GameResources.images[22].getHeight(),
				Graphics.TOP | Graphics.HCENTER);

		if (mode == 0) {
			graphics.drawImage(GameResources.images[23],
					centerX, row2Y, Graphics.TOP | Graphics.HCENTER);

			textFont.drawString(graphics,
					Integer.toString(ResourceRegistry.blocksBoard.getLinesLeft()), centerX,
					row2Y + textOffset
							+ GameResources.images[23].getHeight(),
					Graphics.TOP | Graphics.HCENTER);

			graphics.drawImage(
					GameResources.images[24],
					centerX,
					row3Y,
					Graphics.TOP | Graphics.HCENTER);

			textFont.drawString(graphics,
					Integer.toString(ResourceRegistry.blocksBoard.getLevel()), centerX,
					row3Y + textOffset
							+ GameResources.images[24].getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics.drawImage(GameResources.images[26],
					centerX, row2Y, Graphics.TOP | Graphics.HCENTER);

			textFont.drawString(graphics,
					Integer.toString(ResourceRegistry.blocksBoard.getTimeLeft()), centerX,
					row2Y + textOffset
							+ GameResources.images[26].getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		}

		graphics.drawImage(
				GameResources.images[25],
				centerX,
				bottomY,
				Graphics.TOP | Graphics.HCENTER);

		// The board is drawn after the panel and before the effect, so the effect lies on top of
		// it.
		ResourceRegistry.blocksBoard.paint(graphics);

		if (effectTimer > 0) {
			Sprite effect = GameResources.sprites[11];

			// The frame follows the time left: above 2000 ms frame 0, 1001 to 2000 frame 1,
			// otherwise frame 2.
			if (effectTimer > 1000) {
				if (effectTimer > 2000)
					effect.setFrame(0);
				else
					effect.setFrame(1);
			} else {
				effect.setFrame(2);
			}

			effect.paint(graphics);
		}
	}

	/**
	 * Creates the mode's store on the first save, then saves into it.
	 */
	private void saveGame() {
		int slot = MenuScreen.slotIndex(0, mode);

		if (!ResourceRegistry.stores[slot].exists())
			ResourceRegistry.stores[slot].create();

		ResourceRegistry.stores[slot].save();
	}

	/**
	 * A press on the quit area holds key code -7 in KeyState; elsewhere, once the effect is over,
	 * it enables board touch.
	 */
	public final void pointerPressed(int x, int y) {
		if (ResourceRegistry.blocksBoard.isGameOver())
			return;

		if (buttonAreas[0].contains(x, y))
			KeyState.press(-7);
		else if (effectTimer <= 0)
			ResourceRegistry.blocksBoard.enableTouch();
	}

	public final void pointerDragged(int x, int y) {
		if (ResourceRegistry.blocksBoard.isGameOver())
			return;

		// Dragging off the quit area cancels the pending quit, and the drag then goes to the
		// board.
		if (!buttonAreas[0].contains(x, y)) {
			KeyState.release(-7);

			if (effectTimer <= 0)
				ResourceRegistry.blocksBoard.onDrag(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (ResourceRegistry.blocksBoard.isGameOver())
			return;

		// A release while the quit key is still held saves the game, opens the menu with the
		// current score and releases the key.
		if (KeyState.isKeyHeld(-7)) {
			saveGame();
			canvas.setScene(new MenuScreen(canvas, 3, 0,
					mode, ResourceRegistry.blocksBoard.getScore()));

			KeyState.release(-7);
			canvas.repaint();

			return;
		}

		// Any other release goes to the board once the effect is over.
		if (effectTimer <= 0)
			ResourceRegistry.blocksBoard.onRelease();
	}
}
