/*
 * Drives the game. A thread started in the constructor updates a stack of scenes about every 40
 * ms, paint draws them bottom to top, and pointer events reach only the topmost scene. The thread
 * only requests repaints until the first paint creates and initialises the LudoGameScreen. When
 * paint finds the orientation differs from the design size, it sets rotated, which blanks the
 * screen, suspends updates and drops input.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.util.Buffers;
import sk.minotra.game.LudoGameScreen;
import sk.minotra.game.Scene;
import sk.minotra.sound.SoundPlayer;

public final class GameView extends GameCanvas implements Runnable {
	
	public static int screenWidth = 0, screenHeight = 0;
	private static int designWidth = GameView.screenWidth, designHeight = GameView.screenHeight; 
	private static Thread gameThread;
	private Vector screens = new Vector();
	private long lastFrameTime;
	private boolean paused;
	private boolean rotated;
	private boolean started;
	public static SoundPlayer music;

	static {
		try {
			String size = "360x360";
			// For "360x360", indexOf("x") is 3, so the width comes from substring(0, 3) and the
			// height from substring(4), and both are 360.
			GameView.screenWidth = GameView.designWidth = Integer.valueOf(size.substring(0, size.indexOf("x"))).intValue();
			GameView.screenHeight = GameView.designHeight = Integer.valueOf(size.substring(size.indexOf("x")+1)).intValue();
		} catch (Exception e) {
			
		}
	}
	
	public GameView(){
		super(false);
		super.setFullScreenMode(true);
		gameThread = new Thread(this);
		gameThread.start();
		paused = false;
		started = false;
		lastFrameTime = 0;
		rotated = false;
		music = new SoundPlayer(2);
		music.setSources(GameConstants.musicFiles, GameConstants.musicTypes, GameConstants.musicFlags);
	}

	public final void hideNotify() {
		if (paused) return;
		// The paused flag turns repeated calls into no-ops. Music is stopped here, but showNotify
		// does not restart it.
		paused = true;
		music.stopAll();
		if (screens.size() > 0) ((Scene)screens.lastElement()).pause();
	}
	
	public final void showNotify() {
		if (!paused) return;
		paused = false;
		if (screens.size() > 0) ((Scene)screens.lastElement()).resume();
		repaint();
	}
	
	private static int fps = 0;
	private static long fpsWindowMs = 0L;
	private static int frameCount = 0;
	private static long frameStart = 0L;
	
	public final void run(){
		// gameThread is static, so this loop ends as soon as it points at another thread, for
		// example one started by a newer GameView.
		while (Thread.currentThread() == gameThread) {
			Thread.yield();
			long now = System.currentTimeMillis();
			// Frames run at least 40 ms apart, so there are at most 25 updates a second. fps takes
			// the number of frames counted once the summed frame gaps reach 1000 ms.
			if ((now - lastFrameTime) >= 40) {
				if (frameStart != 0) {
					long dt = now - frameStart;
					fpsWindowMs += dt;
					frameCount++;
					if (fpsWindowMs >= 1000) {
						fps = frameCount;
						frameCount = 0;
						fpsWindowMs = 0;
					}
				}
				if (!started){
					repaint();
					lastFrameTime = now;
				}
				else {
					// lastFrameTime is not advanced while rotated. The first update after rotation
					// ends therefore receives the whole rotated time as its delta, and if that is
					// over 2000 ms it also triggers the pause cycle below.
					if (rotated) {
						repaint();
						continue;
					}
					// after a long stall, cycle the pause state
					if (((now - lastFrameTime) > 2000) && (lastFrameTime != 0)){
						hideNotify();
						showNotify();
					}
					for (int i = 0, n = screens.size(); i < n; i++) {
						((Scene)screens.elementAt(i)).update(now - lastFrameTime);
					}
					lastFrameTime = System.currentTimeMillis();
					frameStart = lastFrameTime;
				}
			}
		}
	}

	public final void paint(Graphics g){
		screenHeight = g.getClipHeight();
		screenWidth = g.getClipWidth();
		// orientation differs from the design size: blank the screen and skip drawing
		if ((((designWidth < designHeight) && (screenWidth > screenHeight)) || ((designWidth > designHeight) && (screenWidth < screenHeight)))){
			// With the square 360x360 design size both tests fail, so rotated stays false unless
			// the design size changes.
			rotated = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
			return;
		}
		else {
			rotated = false;
		}
		if (!started){
			started = true;
			Scene s = new LudoGameScreen(this);
			Buffers.resetBuffers();
			s.init();
			screens.addElement(s);
		}
		if (screens.size() > 0) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.setClip(0, 0, screenWidth, screenHeight);
			for (int i = 0, n = screens.size(); i < n; i++) {
				((Scene)screens.elementAt(i)).paint(g);
			}
		}
	}
	
	public final void pointerPressed(int x, int y) {
		if (rotated) return;
		if (screens.size() > 0) {
			((Scene)screens.lastElement()).onPointerPress(x, y);
		}
	}
	
	public final void pointerDragged(int x, int y) {
		if (rotated) return;
		if (screens.size() > 0) {
			((Scene)screens.lastElement()).onPointerDrag(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (rotated) return;
		if (screens.size() > 0) {
			((Scene)screens.lastElement()).onPointerRelease();
		}
	}
	
}
