/*
 * Two-stage start-up screen. In stage 0 it draws three strings from menu data 0 and waits for a
 * choice that turns sound on or off. advance then loads two images, sets a 2000 ms timer and moves
 * to stage 1, which shows them on white. Stage 1 ends when update runs out the timer or action 5
 * is pressed; advance then unloads the images and opens the menu scene. In stage 0 touches map to
 * keys by screen half, and in stage 1 to KEY_NUM5.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameResources;
import sk.minotra.MainCanvas;
import sk.minotra.Options;
import sk.minotra.util.KeyState;

public final class IntroScreen implements Screen {
	private MainCanvas game;
	private int stage;
	private long timer;

	public IntroScreen(MainCanvas game) {
		this.game = game;
	}

	public final void show() {
		stage = 0;
		GameResources.loadMenuData(0);
	}

	public final void hide() {
		/* empty */
	}

	public final void pause() {
		/* empty */
	}

	public final void resume() {
		/* empty */
	}

	public final void update(long time) {
		switch (stage) {
			case 1:
				// The timer counts down by elapsed time, and advance runs on the first update
				// where it is no longer positive. For example, 2000 ms at 40 ms per frame takes 50
				// updates.
				if (timer > 0) {
					timer -= time;
				} else {
					advance();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The current stage decides what advancing does. repaint followed by serviceRepaints makes the
	 * new stage paint at once instead of on the next cycle.
	 */
	private void advance() {
		switch (stage) {
			case 0:
				GameResources.loadImage(11);
				GameResources.loadImage(29);
				timer = 2000;
				stage = 1;
				game.repaint();
				game.serviceRepaints();
				break;
			case 1:
				GameResources.unloadImage(11);
				GameResources.unloadImage(29);
				game.setScene(new MenuScreen(game, 10, 0, 0, 0));
				game.repaint();
				game.serviceRepaints();
				break;
			default:
				break;
		}
	}

	public final void paint(Graphics g) {
		switch (stage) {
			case 0:
				g.setColor(16777215);
				g.setFont(Font.getDefaultFont());
				// Anchor 17 is TOP|HCENTER. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so
				// the two labels sit in the bottom corners.
				g.drawString(GameResources.menuData[0].getString(3), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 17);
				g.drawString(GameResources.menuData[0].getString(5), 0, MainCanvas.screenHeight, 36);
				g.drawString(GameResources.menuData[0].getString(6), MainCanvas.screenWidth, MainCanvas.screenHeight, 40);
				break;
			case 1:
				g.setColor(16777215);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				g.drawImage(GameResources.images[11], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
				// + binds tighter than >>, so x is (screenWidth + width) / 2, the right edge of
				// the centred image 11. Anchor 24 is TOP|RIGHT, so image 29 hangs from that
				// image's bottom-right corner. With a 240-pixel screen and a 100-pixel image, x =
				// 170.
				g.drawImage(GameResources.images[29], MainCanvas.screenWidth + GameResources.images[11].getWidth() >> 1, MainCanvas.screenHeight + GameResources.images[11].getHeight() >> 1, 24);
			default:
				break;
		}
	}

	private void handleKey(int key) {
		switch (stage) {
			case 0:
				// the left soft key turns sound on, the right one off
				if (KeyState.isLeftSoftKey(key)) {
					Options.soundOn = true;
					MainCanvas.sound.setSoundEnabled(true);
					MainCanvas.sound.setMusicEnabled(true);
					advance();
				} else if (KeyState.isRightSoftKey(key)) {
					Options.soundOn = false;
					MainCanvas.sound.setSoundEnabled(false);
					MainCanvas.sound.setMusicEnabled(false);
					advance();
				}
				break;
			case 1:
				if (KeyState.matchesAction(5, key)) {
					advance();
				}
				break;
			default:
				break;
		}
	}

	public final void pointerPressed(int x, int y) {
		switch (stage) {
			case 0:
				// The left half calls game.keyPressed(-6), and the right half marks -7 as held. On
				// release, the half decides whether handleKey gets -6 or -7.
				if (x < MainCanvas.screenWidth / 2) {
					game.keyPressed(-6);
				} else {
					KeyState.press(-7);
				}
				break;
			case 1:
				KeyState.press(Canvas.KEY_NUM5);
			default:
				break;
		}
	}

	public final void pointerDragged(int x, int y) {
		/* empty */
	}

	public final void pointerReleased(int x, int y) {
		switch (stage) {
			case 0:
				if (x < MainCanvas.screenWidth / 2) {
					handleKey(-6);
					KeyState.release(-6);
				} else {
					handleKey(-7);
					KeyState.release(-7);
				}
				break;
			case 1:
				// A release acts only if KEY_NUM5 is still held from the press.
				if (KeyState.isKeyHeld(Canvas.KEY_NUM5)) {
					handleKey(Canvas.KEY_NUM5);
					KeyState.release(Canvas.KEY_NUM5);
				}
			default:
				break;
		}
	}
}
