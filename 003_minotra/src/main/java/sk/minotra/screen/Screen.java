package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	public void load();
	public void release();
	public void pause();
	public void handleKey(int i);
	public void activate();
	public void poll();
	public void paint(Graphics g);
	public void tick(long dt);
}
