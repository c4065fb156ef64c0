/*
 * Shows image 1 centred on a white screen for 2000 ms, then switches the canvas to a
 * LanguageScreen; taps are forwarded to the canvas as a KEY_NUM5 press and release. Also provides
 * static helpers that tile a nine-frame sprite into box borders: frames 0, 2, 6 and 8 are the
 * corners, 1 and 7 the top and bottom edges, 3 and 5 the side edges, and 4 the fill.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameResources;
import sk.minotra.MainCanvas;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

public final class SplashScreen implements Screen {
	/**
	 * Milliseconds the splash stays up before update switches scenes.
	 */
	private long showTimer;
	private MainCanvas canvas;

	public SplashScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void show() {
		GameResources.loadImage(1);
		showTimer = 2000;
	}

	public final void hide() {
		GameResources.unloadImage(1);
	}

	public final void pause() {

	}

	public final void resume() {

	}

	public final void update(long elapsed) {
		if (showTimer > 0) {
			showTimer -= elapsed;
			return;
		}

		// serviceRepaints makes the new scene paint at once rather than on a later frame.
		canvas.setScene(new LanguageScreen(canvas));
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, MainCanvas.screenWidth,
				MainCanvas.screenHeight);
		graphics.drawImage(GameResources.images[1],
				MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void pointerPressed(int x, int y) {
		canvas.keyPressed(Canvas.KEY_NUM5);
	}

	public final void pointerDragged(int x, int y) {

	}

	/**
	 * Sends the release only if the press is still registered as held.
	 */
	public final void pointerReleased(int x, int y) {
		if (KeyState.isKeyHeld(Canvas.KEY_NUM5))
			canvas.keyReleased(Canvas.KEY_NUM5);
	}

	public SplashScreen() {
	}

	/**
	 * Paints the top row of a frame, with a given rectangle.
	 * 
	 */
	public static void paintTopRow(Graphics graphics, Sprite corners,
			Rect rect) {
		// Edge tiles are painted first and the corners last, so the corners cover any overrun.
		// E.g. with x 0, width 50 and tile size 16, tiles go at 16 and 32, and the right corner at
		// 34 is painted over the tile at 32.
		int cornerSize = corners.getWidth();
		int x = rect.x + cornerSize;
		int endX = rect.right() - cornerSize;

		corners.setFrame(1);

		while (x < endX) {
			corners.setPosition(x, rect.y);
			corners.paint(graphics);
			x += cornerSize;
		}

		corners.setFrame(0);
		corners.setPosition(rect.x, rect.y);
		corners.paint(graphics);

		corners.setFrame(2);
		corners.setPosition(rect.right() - cornerSize, rect.y);
		corners.paint(graphics);
	}

	/**
	 * Paints a framed box over the given rectangle: edges, corners and the
	 * filled center.
	 * 
	 */
	public static void paintFrame(Graphics graphics, Sprite corners, Rect rect) {
		int cornerSize = corners.getWidth();
		int edgeHeight = corners.getHeight();
		int x = rect.x + cornerSize;
		int y = rect.y + edgeHeight;
		int endX = rect.right() - cornerSize;
		int endY = rect.bottom() - edgeHeight;
		// The caller's clip is saved so each band can be clipped to its overlap with it, which
		// stops edge tiles from spilling past the band, and is restored afterwards.
		Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight());
		Rect bounds = new Rect(x, rect.y, rect.width - (cornerSize << 1), rect.height);

		Rect query = clip.intersection(bounds);

		// With no overlap, moving x to its end skips the loop, and the original clip is set so
		// setClip still gets valid values.
		if (query == null) {
			query = clip;
			x = endX;
		}

		graphics.setClip(query.x, query.y, query.width, query.height);

		while (x < endX) {
			corners.setFrame(1);
			corners.setPosition(x, rect.y);
			corners.paint(graphics);

			corners.setFrame(7);
			corners.setPosition(x, endY);
			corners.paint(graphics);

			x += cornerSize;
		}

		// Second band: the full width between the top and bottom edges, for the side tiles.
		bounds.x = rect.x;
		bounds.y = y;
		bounds.width = rect.width;
		bounds.height = rect.height - (edgeHeight << 1);

		query = clip.intersection(bounds);

		if (query == null) {
			query = clip;
			y = endY;
		}

		graphics.setClip(query.x, query.y, query.width, query.height);

		while (y < endY) {
			corners.setFrame(3);
			corners.setPosition(rect.x, y);
			corners.paint(graphics);

			corners.setFrame(5);
			corners.setPosition(endX, y);
			corners.paint(graphics);

			y += edgeHeight;
		}

		// Corners are painted under the caller's own clip, over the ends of the edge bands.
		graphics.setClip(clip.x, clip.y, clip.width, clip.height);
		corners.setFrame(0);
		corners.setPosition(rect.x, rect.y);
		corners.paint(graphics);

		corners.setFrame(2);
		corners.setPosition(rect.right() - cornerSize, rect.y);
		corners.paint(graphics);

		corners.setFrame(6);
		corners.setPosition(rect.x, rect.bottom() - edgeHeight);
		corners.paint(graphics);

		corners.setFrame(8);
		corners.setPosition(rect.right() - cornerSize, rect.bottom()
				- edgeHeight);
		corners.paint(graphics);

		bounds.x = rect.x + cornerSize;
		bounds.y = rect.y + edgeHeight;
		bounds.width = rect.width - (cornerSize << 1);
		bounds.height = rect.height - (edgeHeight << 1);

		query = clip.intersection(bounds);

		// The clip was already restored, so returning here leaves it as the caller set it.
		if (query == null)
			return;

		graphics.setClip(query.x, query.y, query.width, query.height);

		x = rect.x + cornerSize;
		y = rect.y + edgeHeight;

		// The fill is tiled column by column, and y is reset at the start of each column.
		while (x < endX) {
			while (y < endY) {
				corners.setFrame(4);
				corners.setPosition(x, y);
				corners.paint(graphics);
				y += edgeHeight;
			}

			x += cornerSize;
			y = rect.y + edgeHeight;
		}

		graphics.setClip(clip.x, clip.y, clip.width, clip.height);
	}
}
