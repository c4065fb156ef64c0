/*
 * Callbacks a screen answers: loading and release, show and hide, keys, per-frame update and
 * painting.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	public void load();
	public void release();
	public void onHide();
	public void onKeyReleased(int i);
	public void onKeyPressed();
	public void onShow();
	public void paint(Graphics g);
	public void update(long dt);
}
