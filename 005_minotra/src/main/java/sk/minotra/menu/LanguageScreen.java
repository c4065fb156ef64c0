/*
 * Language picker that shows six flags in a two-by-three grid. The same index picks a flag's image
 * in buttonIds, its rectangle in buttonRects and its code in languageCodes. A touch on a flag
 * selects it and holds KEY_NUM5. On release, KeyState's action mapping either moves the selection
 * or confirms it; confirming sets the language and opens IntroScreen.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameResources;
import sk.minotra.MainCanvas;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

public final class LanguageScreen implements Screen {
	private MainCanvas game;
	/**
	 * The six entries line up index by index with languageCodes.
	 */
	private static int[] buttonIds = { 2, 3, 4, 5, 6, 7 };
	private static String[] languageCodes = { "en", "de", "fr", "it", "es", "pt" };
	private Rect[] buttonRects;
	private int selected;

	public LanguageScreen(MainCanvas game) {
		this.buttonRects = new Rect[buttonIds.length];
		this.game = game;
	}

	public final void show() {
		GameResources.loadImages(new int[] { 2, 3, 4, 5, 6, 7, 14 });
		int flagWidth = GameResources.images[2].getWidth();
		int flagHeight = GameResources.images[2].getHeight();
		// Three horizontal gaps surround two columns and four vertical gaps surround three rows.
		// For example, a 240-pixel width with 60-pixel flags gives gapX = (240 - 120) / 3 = 40, so
		// the columns start at 40 and 140.
		int gapX = (MainCanvas.screenWidth - (flagWidth << 1)) / 3;
		int gapY = (MainCanvas.screenHeight - flagHeight * 3) / 4;
		// flags are laid out in two columns and three rows
		for (int i = 0; i < buttonIds.length; i++) {
			// i % 2 gives the column and i / 2 the row, so index 3 lands in column 1, row 1.
			buttonRects[i] = new Rect(gapX + (i % 2 * (flagWidth + gapX)), gapY + (i / 2 * (flagHeight + gapY)), flagWidth, flagHeight);
		}
		selected = 0;
	}

	public final void hide() {
		GameResources.unloadImages(new int[] { 2, 3, 4, 5, 6, 7, 14 });
	}

	public final void pause() {
		/* empty */
	}

	public final void resume() {
		/* empty */
	}

	public final void update(long time) {
		/* empty */
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(16047506);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (int i = 0; i < buttonIds.length; i++) {
			// Anchor 20 is TOP|LEFT, which matches the corners stored in buttonRects.
			g.drawImage(GameResources.images[buttonIds[i]], buttonRects[i].x, buttonRects[i].y, 20);
		}
	}

	public final void pointerPressed(int x, int y) {
		// A touch outside every flag leaves the selection unchanged and holds no key.
		for (int i = 0; i < buttonRects.length; i++) {
			if (buttonRects[i].contains(x, y)) {
				selected = i;
				KeyState.press(Canvas.KEY_NUM5);
			}
		}
		game.repaint();
	}

	public final void pointerDragged(int x, int y) {
		// Dragging off the selected flag cancels the held key, so the release does nothing.
		if (!buttonRects[selected].contains(x, y)) {
			KeyState.release(Canvas.KEY_NUM5);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (KeyState.isKeyHeld(Canvas.KEY_NUM5)) {
			// The checks keep the selection in range. Left and right stay within a row, and up and
			// down stay within rows 0 to 2. For example, selected 4 with action 2 gives 4 / 2 = 2,
			// which is not below 2, so it stays 4.
			if (KeyState.matchesAction(3, Canvas.KEY_NUM5)) {
				if (selected % 2 == 1) {
					selected--;
				}
			} else if (KeyState.matchesAction(4, Canvas.KEY_NUM5)) {
				if (selected % 2 == 0) {
					selected++;
				}
			} else if (KeyState.matchesAction(1, Canvas.KEY_NUM5)) {
				if (selected / 2 > 0) {
					selected -= 2;
				}
			} else if (KeyState.matchesAction(2, Canvas.KEY_NUM5)) {
				if (selected / 2 < 2) {
					selected += 2;
				}
			} else if (KeyState.matchesAction(5, Canvas.KEY_NUM5)) {
				GameResources.setLanguage(languageCodes[selected]);
				game.setScene(new IntroScreen(game));
			}
			game.repaint();
			KeyState.release(Canvas.KEY_NUM5);
		}
	}
}
