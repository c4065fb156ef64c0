/*
 * Runs one gem-board round in one of two modes. show loads the images, sprites and font that the
 * mode needs, places a score row above the board and a second row with a quit icon below it, and
 * restores a saved board from this mode's store slot. update passes elapsed time to the board
 * until it reports game over; then it deletes the save, starts the game-over music and, after a
 * delay, opens a menu scene with the final score. A touch either arms key -7 for quitting or moves
 * and selects on the board. Releasing while -7 is held saves the round and leaves for the menu, as
 * pause does.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.GameResources;
import sk.minotra.GemBoard;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.ResourceRegistry;
import sk.minotra.SoundConfig;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

public final class BonusScreen implements Screen {
	private MainCanvas game;
	private int mode;
	private int autoAdvanceTimer;
	private Rect[] hitArea = new Rect[1];
	private static int textGap;
	private static int scoreY;
	public static int rowY;
	private static int scoreX;
	public static int secondX;
	private static int thirdX;

	public BonusScreen(MainCanvas pGame, int mode) {
		game = pGame;
		this.mode = mode;
		// Starting above 1500 lets the first update after game over act as the transition: it
		// clamps the timer to 1500, deletes the save and starts the music. Later updates count
		// down from there, so with 50 ms frames the menu opens 30 updates later.
		autoAdvanceTimer = 2001;
	}

	public final void show() {
		MainCanvas.sound.play(SoundConfig.game3Music, -1);
		GameResources.loadImages(new int[] { 18, 19, 22, 25 });
		GameResources.loadSprites(new int[] { 9 });
		if (mode == 0) {
			GameResources.loadImages(new int[] { 21, 27 });
		} else {
			GameResources.loadImages(new int[] { 26, 17, 20 });
			GameResources.loadSprites(new int[] { 8, 10 });
		}
		GameResources.loadFonts(new int[] { 1 });
		ResourceRegistry.gemsBoard.init(mode);
		// Half the font height is the horizontal space between each icon and its number.
		textGap = GameResources.fonts[1].getHeight() >> 1;
		// the score row sits above the board, the second row below it
		scoreY = GemBoard.bounds.y - 29 * GemBoard.bounds.height / 220 - Layout.bonusRowOffset;
		rowY = GemBoard.bounds.bottom() + 29 * GemBoard.bounds.height / 220 + Layout.bonusRowOffset;
		// scoreX and secondX use the same formula, so both rows start at the same left edge. On a
		// 240-pixel screen this gives 120 - 105 = 15, plus panelOffsetX.
		scoreX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.panelOffsetX;
		secondX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.panelOffsetX;
		thirdX = (MainCanvas.screenWidth >> 1) + 75 * MainCanvas.screenWidth / 240 + Layout.panelOffsetXCorrection;
		// The quit hit area starts half the icon's size left of and above (thirdX, rowY).
		int quitX = thirdX - (GameResources.images[25].getWidth() >> 1);
		int quitY = rowY - (GameResources.images[25].getHeight() >> 1);
		// The rectangle reaches the right and bottom screen edges, so any touch to the right of
		// and below the quit corner counts as quit.
		hitArea[0] = new Rect(quitX, quitY, MainCanvas.screenWidth - quitX, MainCanvas.screenHeight - quitY);
		// The slot for (2, mode) is shared by show, hide, update and saveGame, so they all read
		// and write the same saved round.
		int i = MenuScreen.slotIndex(2, mode);
		ResourceRegistry.openStore(i);
		// If a save exists but fails to load, the record is deleted and the board is initialised
		// again, so the round starts fresh.
		if (ResourceRegistry.stores[i].exists() && !ResourceRegistry.stores[i].load()) {
			ResourceRegistry.stores[i].delete();
			ResourceRegistry.gemsBoard.init(mode);
		}
	}

	public final void hide() {
		GameResources.unloadImages(new int[] { 18, 21, 19, 22, 25, 26, 27, 17, 20 });
		GameResources.unloadSprites(new int[] { 9, 8, 10 });
		GameResources.unloadGameFont();
		ResourceRegistry.closeStore(MenuScreen.slotIndex(2, mode));
		MainCanvas.sound.stopAll();
	}

	public final void pause() {
		// A finished game is never saved, because update deletes its save.
		if (!ResourceRegistry.gemsBoard.isGameOver()) {
			saveGame();
			game.setScene(new MenuScreen(game, 3, 2, mode, 0));
		}
	}

	public final void resume() {
		/* empty */
	}

	public final void update(long time) {
		if (ResourceRegistry.gemsBoard.isGameOver()) {
			if (autoAdvanceTimer > 1500) {
				autoAdvanceTimer = 1500;
				ResourceRegistry.stores[MenuScreen.slotIndex(2, mode)].delete();
				if (MainCanvas.sound.isSoundEnabled()) {
					MainCanvas.sound.play(SoundConfig.gameOverMusic, 1);
				}
			} else {
				// Elapsed milliseconds are subtracted and the result is cast to int.
				autoAdvanceTimer = (int) (autoAdvanceTimer - time);
			}
			if (autoAdvanceTimer <= 0) {
				game.setScene(new MenuScreen(game, 8, 2, mode, ResourceRegistry.gemsBoard.getScore()));
			}
		} else {
			ResourceRegistry.gemsBoard.update(time);
		}
		game.repaint();
	}

	public final void paint(Graphics g) {
		// Anchor 3 is HCENTER|VCENTER, so the background is centred on the screen.
		g.drawImage(GameResources.images[18], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
		BitmapFont font = GameResources.fonts[1];
		Image image = GameResources.images[22];
		// Anchor 6 is LEFT|VCENTER, so each icon and its text share the vertical centre of their
		// row.
		g.drawImage(image, scoreX, scoreY, 6);
		font.drawString(g, Integer.toString(ResourceRegistry.gemsBoard.getScore()), scoreX + image.getWidth() + textGap, scoreY, 6);
		// Mode 0 shows the remaining moves with image 27. Any other mode shows the formatted time
		// left with image 26. These match the images show loads for each mode.
		if (mode == 0) {
			image = GameResources.images[27];
			g.drawImage(image, secondX, rowY, 6);
			font.drawString(g, Integer.toString(ResourceRegistry.gemsBoard.getMoves()), secondX + image.getWidth() + textGap, rowY, 6);
		} else {
			image = GameResources.images[26];
			g.drawImage(GameResources.images[26], secondX, rowY, 6);
			font.drawString(g, BitmapFont.formatTime(ResourceRegistry.gemsBoard.getTimeLeft()), secondX + image.getWidth() + textGap, rowY, 6);
		}
		g.drawImage(GameResources.images[25], thirdX, rowY, 6);
		// The board is painted last, on top of the background and the rows.
		ResourceRegistry.gemsBoard.paint(g);
	}

	/**
	 * The store record is created on first save, and every later save overwrites it.
	 */
	private void saveGame() {
		int i = MenuScreen.slotIndex(2, mode);
		if (!ResourceRegistry.stores[i].exists()) {
			ResourceRegistry.stores[i].create();
		}
		ResourceRegistry.stores[i].save();
	}

	public final void pointerPressed(int x, int y) {
		if (ResourceRegistry.gemsBoard.isGameOver()) {
			return;
		}
		// Touching the quit area only marks -7 as held; pointerReleased decides whether to quit.
		if (hitArea[0].contains(x, y)) {
			KeyState.press(-7);
		} else {
			ResourceRegistry.gemsBoard.setCursor(x, y);
		}
	}

	public final void pointerDragged(int x, int y) {
		if (ResourceRegistry.gemsBoard.isGameOver()) {
			return;
		}
		// Dragging out of the quit area cancels the held key and moves the board cursor instead.
		// Dragging inside it changes nothing.
		if (!hitArea[0].contains(x, y)) {
			KeyState.release(-7);
			ResourceRegistry.gemsBoard.setCursor(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (ResourceRegistry.gemsBoard.isGameOver()) {
			return;
		}
		// -7 is released after the scene switch so that the next press starts clean.
		if (KeyState.isKeyHeld(-7)) {
			saveGame();
			game.setScene(new MenuScreen(game, 3, 2, mode, ResourceRegistry.gemsBoard.getScore()));
			KeyState.release(-7);
			game.repaint();
		} else {
			ResourceRegistry.gemsBoard.select(x, y);
		}
	}
}
