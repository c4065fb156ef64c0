/*
 * A screen on the canvas stack: enter and exit bound its life, hide and show its pauses, update
 * and draw its frames, and the rest carry its input.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

/**
 * One screen on the main canvas's stack.
 */
public interface Screen {

	void enter();

	void exit();

	void hide();

	void show();

	void update(long delta);

	void draw(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
