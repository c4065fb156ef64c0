package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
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
	private int timeLeft;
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
		timeLeft = 2001;
	}

	public final void show() {
		MainCanvas.sound.play(SoundConfig.game2Id, -1);
		GameResources.loadImages(new int[] { 18, 19, 22, 25 });
		GameResources.loadSprites(new int[] { 9 });
		if (mode == 0) {
			GameResources.loadImages(new int[] { 21, 27 });
		} else {
			GameResources.loadImages(new int[] { 26, 17, 20 });
			GameResources.loadSprites(new int[] { 8, 10 });
		}
		GameResources.loadFonts(new int[] { 1 });
		ResourceRegistry.configStoreC.init(mode);
		BonusScreen screen = this;
		textGap = GameResources.fonts[1].getHeight() >> 1;
		// the score row sits above the board, the second row below it
		scoreY = GemBoard.bounds.y - 29 * GemBoard.bounds.height / 220 - Layout.bonusRowOffset;
		rowY = GemBoard.bounds.bottom() + 29 * GemBoard.bounds.height / 220 + Layout.bonusRowOffset;
		scoreX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.panelOffsetX;
		secondX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.panelOffsetX;
		thirdX = (MainCanvas.screenWidth >> 1) + 75 * MainCanvas.screenWidth / 240 + Layout.panelOffsetXCorrection;
		int slotIndex = thirdX - (GameResources.images[25].getWidth() >> 1);
		int finish = rowY - (GameResources.images[25].getHeight() >> 1);
		screen.hitArea[0] = new Rect(slotIndex, finish, MainCanvas.screenWidth - slotIndex, MainCanvas.screenHeight - finish);
		int i = MenuScreen.slotIndex(2, mode);
		ResourceRegistry.loadResource(i);
		if (ResourceRegistry.resources[i].exists() && !ResourceRegistry.resources[i].load()) {
			ResourceRegistry.resources[i].delete();
			ResourceRegistry.configStoreC.init(mode);
		}
	}

	public final void hide() {
		GameResources.unloadImages(new int[] { 18, 21, 19, 22, 25, 26, 27, 17, 20 });
		GameResources.unloadSprites(new int[] { 9, 8, 10 });
		GameResources.unloadGameFont();
		ResourceRegistry.unloadResource(MenuScreen.slotIndex(2, mode));
		MainCanvas.sound.stopAll();
	}

	public final void pause() {
		if (!ResourceRegistry.configStoreC.isGameOver()) {
			loadRound();
			game.setScene(new MenuScreen(game, 3, 2, mode, 0));
		}
	}

	public final void resume() {
		/* empty */
	}

	public final void update(long time) {
		if (ResourceRegistry.configStoreC.isGameOver()) {
			if (timeLeft > 1500) {
				timeLeft = 1500;
				ResourceRegistry.resources[MenuScreen.slotIndex(2, mode)].delete();
				if (MainCanvas.sound.isSoundEnabled()) {
					MainCanvas.sound.play(SoundConfig.game3Id, 1);
				}
			} else {
				timeLeft = (int) (timeLeft - time);
			}
			if (timeLeft <= 0) {
				game.setScene(new MenuScreen(game, 8, 2, mode, ResourceRegistry.configStoreC.getScore()));
			}
		} else {
			ResourceRegistry.configStoreC.update(time);
		}
		((Canvas) game).repaint();
	}

	public final void paint(Graphics g) {
		g.drawImage(GameResources.images[18], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
		Graphics gfx = g;
		BonusScreen screen = this;
		BitmapFont font = GameResources.fonts[1];
		Image image = GameResources.images[22];
		gfx.drawImage(image, scoreX, scoreY, 6);
		font.drawString(gfx, Integer.toString(ResourceRegistry.configStoreC.getScore()), scoreX + image.getWidth() + textGap, scoreY, 6);
		if (screen.mode == 0) {
			image = GameResources.images[27];
			gfx.drawImage(image, secondX, rowY, 6);
			font.drawString(gfx, Integer.toString(ResourceRegistry.configStoreC.getMoves()), secondX + image.getWidth() + textGap, rowY, 6);
		} else {
			image = GameResources.images[26];
			gfx.drawImage(GameResources.images[26], secondX, rowY, 6);
			font.drawString(gfx, BitmapFont.formatTime(ResourceRegistry.configStoreC.getTimeLeft()), secondX + image.getWidth() + textGap, rowY, 6);
		}
		gfx.drawImage(GameResources.images[25], thirdX, rowY, 6);
		ResourceRegistry.configStoreC.paint(g);
	}

	private void loadRound() {
		int i = MenuScreen.slotIndex(2, mode);
		if (!ResourceRegistry.resources[i].exists()) {
			ResourceRegistry.resources[i].create();
		}
		ResourceRegistry.resources[i].save();
	}

	public final void pointerPressed(int x, int y) {
		if (ResourceRegistry.configStoreC.isGameOver()) {
			return;
		}
		if (hitArea[0].contains(x, y)) {
			KeyState.press(-7);
		} else {
			ResourceRegistry.configStoreC.setCursor(x, y);
		}
	}

	public final void pointerDragged(int x, int y) {
		if (ResourceRegistry.configStoreC.isGameOver()) {
			return;
		}
		if (!hitArea[0].contains(x, y)) {
			KeyState.release(-7);
			ResourceRegistry.configStoreC.setCursor(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (ResourceRegistry.configStoreC.isGameOver()) {
			return;
		}
		if (KeyState.isKeyHeld(-7)) {
			loadRound();
			game.setScene(new MenuScreen(game, 3, 2, mode, ResourceRegistry.configStoreC.getScore()));
			KeyState.release(-7);
			((Canvas) game).repaint();
		} else {
			ResourceRegistry.configStoreC.select(x, y);
		}
	}
}
