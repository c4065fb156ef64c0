/*
 * Shows a centred prompt over a filled background with soft-key icons in both bottom corners: the
 * left soft key quits the application, and the right one opens a MenuScreen with the screen id
 * given to the constructor. init must run before paint, because it loads the images, sprite, texts
 * and font that paint reads. hide and restore share the paused flag, so music restarts only after
 * a pause ends.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.App;
import sk.minotra.GameCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class ConfirmScreen implements Screen {
	
	/** Parent screen */
	private GameCanvas game;
	
	/** Paused screen flag */
	private int paused = 0;
	
	/** Button rects */
	private Rect[] buttons = new Rect[2];
	
	/**
	 * Screen id handed on to the MenuScreen when the right soft key is pressed.
	 */
	private int nextId;

	public ConfirmScreen(GameCanvas game, int screenId) {
		this.game = game;
		this.nextId = screenId;
	}

	public void init() {
		//load images
		int[] res = {2, 15};
		ResourceManager.loadImages(res);
		int[] sprs = {1};
		ResourceManager.loadSprites(sprs);
		
		//init pads
		int w = ResourceManager.sprites[1].getWidth();
		int h = ResourceManager.sprites[1].getHeight();

		int px = (GameCanvas.screenHeight >> 1) - (ResourceManager.images[15].getHeight() >> 1);
		new Rect(w, px, GameCanvas.screenWidth - (w << 1), ResourceManager.images[15].getHeight());
			
		// Each button takes the size of one sprite-1 frame and sits flush in a bottom corner, e.g.
		// a 24x24 frame on a 240x320 screen puts the buttons at x 0 and 216, both at y 296.
		buttons[0] = new Rect(0, GameCanvas.screenHeight - h, w, h);
		buttons[1] = new Rect(GameCanvas.screenWidth - w, GameCanvas.screenHeight - h, w, h);

		//load texts and font
		ResourceManager.loadTexts(0);
		if (!ResourceManager.systemFont) {
			ResourceManager.loadFont(0);
		}
		
	}

	public void release() {
		int[] res = {2, 15};
		ResourceManager.releaseImages(res);
		int[] sprs = {1};
		ResourceManager.releaseSprites(sprs);
		ResourceManager.releaseFont(0);
	}

	public void hide() {
		GameCanvas.sound.stop();
		paused = 1;
	}

	public void resume() {
		// Music starts only with no pause pending; restore clears the flag before calling here.
		if (paused == 0) {
			if (GameCanvas.sound.isEnabled()) {
				GameCanvas.sound.play(0, -1);
			}
		}
	}

	public void update(long delta) {

	}

	public void paint(Graphics g) {
		//clear background
		g.drawImage(ResourceManager.images[2], 0, 0, Graphics.TOP + Graphics.LEFT);
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(94, 18, 48);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		//draw text
		if (ResourceManager.systemFont) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0xd2c61c);
			// The default font is anchored at TOP, so half its height is subtracted to centre the
			// line like the VCENTER bitmap text.
			g.drawString(ResourceManager.texts[0].get(2), GameCanvas.screenWidth >> 1, 
					(GameCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1), 
					Graphics.HCENTER | Graphics.TOP);
			g.setColor(0);
		} else {
			ResourceManager.fonts[0].drawChars(g, ResourceManager.texts[0].get(2).toCharArray(), 
					GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 
					Graphics.HCENTER | Graphics.VCENTER);
		}
		
		Sprite s = ResourceManager.sprites[1];
		s.setFrame(3);
        s.setPosition(buttons[0].x, buttons[0].y);
        s.paint(g);
		
        s.setFrame(4);
        s.setPosition(buttons[1].x, buttons[1].y);
        s.paint(g);
        
	}

	public void restore() {
		if (paused == 1) {
			paused = 0;
			resume();
		}
	}
	
	public void onKey(int keyCode) {
		// Left soft key quits; right soft key replaces this screen; other keys only repaint.
		if (KeyInput.isLeftSoft(keyCode)) {
			App.exit();
		} else if (KeyInput.isRightSoft(keyCode)) {
			game.setScreen(new MenuScreen(game, nextId));
		}
		
		((Canvas)game).repaint();

	}

}
