/*
 * Runs one bars-board round. show loads the resources, adding more in mode 1, which also shows
 * time left. It puts the score, the optional timer and a quit icon in one row below the board,
 * then starts the board. When a saved round loads, a three-frame countdown sprite runs for 3000
 * ms; meanwhile update leaves the board alone and touches other than quit are ignored. When the
 * board finishes, update deletes the save, starts the game-over music and, 1500 ms later, opens a
 * menu scene with the score. A touch in the quit area arms -7; anywhere else, pressing activates,
 * dragging moves the pointer and releasing processes input.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameBoard;
import sk.minotra.GameResources;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.ResourceRegistry;
import sk.minotra.SoundConfig;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

public final class PlayScreen implements Screen {
	private MainCanvas game;
	private int mode;
	private int introTimer;
	private int autoAdvanceTimer;
	private Rect[] hitArea = new Rect[1];
	private static int textGap;
	public static int rowY;
	private static int scoreX;
	public static int secondX;
	private static int thirdX;

	public PlayScreen(MainCanvas pGame, int mode) {
		game = pGame;
		this.mode = mode;
		introTimer = 0;
		// Starting above 1500 marks the first finished update as the transition, which clamps the
		// timer, deletes the save and starts the music.
		autoAdvanceTimer = 2001;
	}

	public final void show() {
		MainCanvas.sound.play(SoundConfig.game2Music, -1);
		GameResources.loadImages(new int[] { 16, 21, 22, 25 });
		GameResources.loadSprites(new int[] { 5 });
		if (mode == 1) {
			GameResources.loadImages(new int[] { 26, 17 });
			GameResources.loadSprites(new int[] { 6, 8, 7 });
		}
		GameResources.loadFonts(new int[] { 1 });
		ResourceRegistry.barsBoard.start(mode);
		textGap = GameResources.fonts[1].getHeight() >> 1;
		// The row sits 25/264 of the board height below the board. A 264-pixel board gives 25
		// pixels, plus playRowOffset.
		rowY = GameBoard.area.bottom() + 25 * GameBoard.area.height / 264 + Layout.playRowOffset;
		scoreX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.panelOffsetX;
		// secondX sits 10/240 of the width left of centre, which is 110 on a 240-pixel screen.
		secondX = (MainCanvas.screenWidth >> 1) - 10 * MainCanvas.screenWidth / 240;
		thirdX = (MainCanvas.screenWidth >> 1) + 75 * MainCanvas.screenWidth / 240 + Layout.panelOffsetXCorrection;
		int quitX = thirdX - (GameResources.images[25].getWidth() >> 1);
		int quitY = rowY - (GameResources.images[25].getHeight() >> 1);
		// The hit area runs from half the quit icon's size left of and above (thirdX, rowY) to the
		// bottom-right screen corner.
		hitArea[0] = new Rect(quitX, quitY, MainCanvas.screenWidth - quitX, MainCanvas.screenHeight - quitY);
		int slotIndex = MenuScreen.slotIndex(1, mode);
		ResourceRegistry.openStore(slotIndex);
		// A save that fails to load is deleted and the board restarted. A save that loads gets the
		// countdown instead.
		if (ResourceRegistry.stores[slotIndex].exists()) {
			if (!ResourceRegistry.stores[slotIndex].load()) {
				ResourceRegistry.stores[slotIndex].delete();
				ResourceRegistry.barsBoard.start(mode);
			} else {
				// a stored round is resumed after a short countdown
				GameResources.loadSprites(new int[] { 11 });
				Layer roundBegin = GameResources.sprites[11];
				// The countdown sprite is centred on the board area.
				roundBegin.setPosition(GameBoard.area.centerX() - (roundBegin.getWidth() >> 1), GameBoard.area.centerY() - (roundBegin.getHeight() >> 1));
				introTimer = 3000;
			}
		}
	}

	public final void hide() {
		GameResources.unloadImages(new int[] { 16, 21, 22, 25, 26, 17 });
		GameResources.unloadSprites(new int[] { 5, 6, 8, 7 });
		GameResources.unloadGameFont();
		ResourceRegistry.closeStore(MenuScreen.slotIndex(1, mode));
		MainCanvas.sound.stopAll();
	}

	public final void pause() {
		if (!ResourceRegistry.barsBoard.isFinished()) {
			saveGame();
			game.setScene(new MenuScreen(game, 3, 1, mode, ResourceRegistry.barsBoard.getScore()));
		}
	}

	public final void resume() {
		/* empty */
	}

	public final void update(long time) {
		// The countdown takes precedence, so the board is frozen until introTimer drops to 0 or
		// below. It may go negative, which is why checks elsewhere use > 0 and <= 0.
		if (introTimer > 0) {
			introTimer = (int) (introTimer - time);
		} else if (ResourceRegistry.barsBoard.isFinished()) {
			if (autoAdvanceTimer > 1500) {
				autoAdvanceTimer = 1500;
				ResourceRegistry.stores[MenuScreen.slotIndex(1, mode)].delete();
				if (MainCanvas.sound.isSoundEnabled()) {
					MainCanvas.sound.play(SoundConfig.gameOverMusic, 1);
				}
			} else {
				// autoAdvanceTimer counts down by elapsed time, and at 0 or below the next check
				// opens the menu.
				autoAdvanceTimer = (int) (autoAdvanceTimer - time);
			}
			if (autoAdvanceTimer <= 0) {
				game.setScene(new MenuScreen(game, 8, 1, mode, ResourceRegistry.barsBoard.getScore()));
			}
		} else {
			ResourceRegistry.barsBoard.update(time);
		}
		game.repaint();
	}

	public final void paint(Graphics g) {
		// Anchor 20 is TOP|LEFT, so the background is drawn from the screen origin.
		g.drawImage(GameResources.images[16], 0, 0, 20);
		BitmapFont font = GameResources.fonts[1];
		Image image = GameResources.images[22];
		g.drawImage(image, scoreX, rowY, 6);
		font.drawString(g, Integer.toString(ResourceRegistry.barsBoard.getScore()), scoreX + image.getWidth() + textGap, rowY, 6);
		if (mode == 1) {
			image = GameResources.images[26];
			g.drawImage(image, secondX, rowY, 6);
			font.drawString(g, BitmapFont.formatTime(ResourceRegistry.barsBoard.getTimeLeft()), secondX + image.getWidth() + textGap, rowY, 6);
		}
		g.drawImage(GameResources.images[25], thirdX, rowY, 6);
		// The board is painted after the row so that the countdown sprite, drawn last, stays on
		// top.
		ResourceRegistry.barsBoard.paint(g);
		if (introTimer > 0) {
			Sprite roundBegin;
			// Above 2000 shows frame 0, 1001 to 2000 shows frame 1, and 1 to 1000 shows frame 2.
			// For example, 1500 selects frame 1.
			if (introTimer > 1000) {
				roundBegin = GameResources.sprites[11];
				if (introTimer > 2000) {
					roundBegin.setFrame(0);
				} else {
					roundBegin.setFrame(1);
				}
			} else {
				roundBegin = GameResources.sprites[11];
				roundBegin.setFrame(2);
			}
			roundBegin.paint(g);
		}
	}

	/**
	 * The store record is created on first save, then overwritten each time.
	 */
	private void saveGame() {
		int slotIndex = MenuScreen.slotIndex(1, mode);
		if (!ResourceRegistry.stores[slotIndex].exists()) {
			ResourceRegistry.stores[slotIndex].create();
		}
		ResourceRegistry.stores[slotIndex].save();
	}

	public final void pointerPressed(int x, int y) {
		if (ResourceRegistry.barsBoard.isFinished()) {
			return;
		}
		if (hitArea[0].contains(x, y)) {
			KeyState.press(-7);
			return;
		}
		// During the countdown only the quit area responds to a press.
		if (introTimer <= 0) {
			ResourceRegistry.barsBoard.activate();
		}
	}

	public final void pointerDragged(int x, int y) {
		if (ResourceRegistry.barsBoard.isFinished()) {
			return;
		}
		// Dragging out of the quit area cancels quitting. The pointer reaches the board only after
		// the countdown.
		if (!hitArea[0].contains(x, y)) {
			KeyState.release(-7);
			if (introTimer <= 0) {
				ResourceRegistry.barsBoard.handlePointer(x, y);
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		if (ResourceRegistry.barsBoard.isFinished()) {
			return;
		}
		// Releasing with -7 still held saves and leaves for the menu with the current score.
		// Otherwise the board processes the input once the countdown is over.
		if (KeyState.isKeyHeld(-7)) {
			saveGame();
			game.setScene(new MenuScreen(game, 3, 1, mode, ResourceRegistry.barsBoard.getScore()));
			KeyState.release(-7);
			game.repaint();
		} else {
			if (introTimer <= 0) {
				ResourceRegistry.barsBoard.processInput();
			}
		}
	}
}
