package sk.minotra.scene;

import javax.microedition.lcdui.Graphics;

/**
 * Ein Screen auf dem Stack von GameView.
 */
public interface Screen {
	void init();

	void update(long ms);

	void paint(Graphics g);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	/**
	 * Release carries no position, unlike press and drag.
	 */
	void pointerReleased();

	void pause();

	void resume();
}
