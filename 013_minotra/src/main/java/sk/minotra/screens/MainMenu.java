/*
 * Runs the main menu screen, which shows a centred panel, four vertically stacked menu tiles and
 * two bottom-corner icons, one of which reflects whether sound is on. load fetches the images and
 * sprites and computes every layout rectangle from their sizes, so it must run before paint.
 * handleKey moves the cursor, toggles sound or switches screens through the shared MainCanvas,
 * copies cursor into lastCursor and requests a repaint. paint reads only lastCursor to decide
 * which tile is highlighted.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

public final class MainMenu implements Screen {

	private MainCanvas gameCanvas;
	/**
	 * Indices 0 to 3 are the menu tiles in cursor order; 4 and 5 are the bottom-left and
	 * bottom-right corner icons.
	 */
	private Rect[] tileRects = new Rect[6];
	private Rect panelRect;	
	/**
	 * Both start at the given index, so the first paint already highlights the chosen tile.
	 */
	private int cursor, lastCursor;
	
	public MainMenu (MainCanvas gameCanvas, int cursor) {
		this.gameCanvas = gameCanvas;
		this.cursor = cursor;
		this.lastCursor = cursor;
	}

	public final void load () {
		Resources.loadImages(new int [] {
			3,
			4
		});								
		
		Resources.loadSprites(new int[] {
			0, 	
			1,
			23
		});
		
		int x, y, w, h;
		Layer spr;
		int sx, sy;
		int sub;
		
		// The sizes are read only after loadSprites, because the sprite slots are filled by that
		// call.
		spr = Resources.sprites[0];		
		sx = spr.getWidth();
		sy = spr.getHeight();
		
		spr = Resources.sprites[1];		
		w = spr.getWidth();
		h = spr.getHeight();
		
		// Centres the panel horizontally; for example, a 240-pixel screen and a panel width of 200
		// give x = 20.
		x = (MainCanvas.screenWidth - Config.PANEL_WIDTH) >> 1;
		y = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
		
		panelRect = new Rect(x, y, Config.PANEL_WIDTH, Resources.images[3].getHeight());
		
		// Four menu tiles stacked vertically around the screen centre
		sub = sy >> 4;
		tileRects[0] = new Rect(
				(MainCanvas.screenWidth >> 1) - (sx >> 1), 
				(MainCanvas.screenHeight >> 1) - (sy << 1) - 3 * (sub >> 2), 
				sx, 
				sy);
		
		tileRects[1] = new Rect(
				(MainCanvas.screenWidth >> 1) - (sx >> 1), 
				(MainCanvas.screenHeight >> 1) - (sy << 1) - 3 * (sub >> 2) + (sy + sub), 
				sx, 
				sy);
		
		tileRects[2] = new Rect(
				(MainCanvas.screenWidth >> 1) - (sx >> 1), 
				(MainCanvas.screenHeight >> 1) - (sy << 1) - 3 * (sub >> 2) + (sy + sub) * 2, 
				sx, 
				sy);
		
		tileRects[3] = new Rect(
				(MainCanvas.screenWidth >> 1) - (sx >> 1), 
				(MainCanvas.screenHeight >> 1) - (sy << 1) - 3 * (sub >> 2) + (sy + sub) * 3, 
				sx, 
				sy);
		
		tileRects[4] = new Rect(
				0, 
				MainCanvas.screenHeight - h,
				w, 
				h);				
		
		tileRects[5] = new Rect(
				MainCanvas.screenWidth - w, 
				MainCanvas.screenHeight - h,
				w, 
				h);
	}	

	public final void unload () {
		Resources.unloadImages(new int [] {
			2,
			3,
			4
		});
		
		Resources.unloadSprites(new int[] {
			0, 
			1,
			23
		});		
	}
	
	public final void hide () {
		
	}

	public final void refresh () {
		// Uses the same call as the fire handler when it turns sound back on.
		if (MainCanvas.audioManager.isSoundEnabled()) {
			MainCanvas.audioManager.playSound(0, -1);
		}
	}
	
	public final void update (long delta) {
			
	}
	
	public final void paint (Graphics g) {		
		Sprite spr;
		
		// Packs red 2, green 23 and blue 2 into one RGB int for the background fill.
		g.setColor(2 << 16 | 23 << 8 | 2);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], panelRect);
		
		g.drawImage(Resources.images[4], 
				panelRect.centerX(), 
				panelRect.y + Config.ICON_OFFSET_Y, 
				Graphics.HCENTER | Graphics.VCENTER);
		
		spr = Resources.sprites[23];
		// The transform is set before the position because setTransform moves the sprite to keep
		// its reference pixel fixed; a later setPosition then places it exactly.
		spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(
				panelRect.x - Config.ICON_INSET_X, 
				panelRect.bottom() - Config.ICON_INSET_Y);
		spr.paint(g);
		
		// The same sprite, mirrored, is placed at the right edge using the same insets as the left
		// copy.
		spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(
				panelRect.right() - (spr.getWidth() - Config.ICON_INSET_X), 
				panelRect.bottom() - Config.ICON_INSET_Y);
		spr.paint(g);		
		
		// Each tile has a normal frame followed by a highlighted one
		spr = Resources.sprites[0];
		// Tile i uses frame 2i, plus one when it is selected; with lastCursor = 2 the frames drawn
		// are 0, 2, 5 and 6.
		spr.setFrame(0 + (lastCursor == 0 ? 1 : 0));
		spr.setPosition(tileRects[0].x, tileRects[0].y);
		spr.paint(g);
		
		spr.setFrame(2 + (lastCursor == 1 ? 1 : 0));
		spr.setPosition(tileRects[1].x, tileRects[1].y);
		spr.paint(g);
		
		spr.setFrame(4 + (lastCursor == 2 ? 1 : 0));
		spr.setPosition(tileRects[2].x, tileRects[2].y);
		spr.paint(g);
		
		spr.setFrame(6 + (lastCursor == 3 ? 1 : 0));
		spr.setPosition(tileRects[3].x, tileRects[3].y);
		spr.paint(g);
		
		spr = Resources.sprites[1];
		// The corner icon shows frame 8 while sound is enabled and frame 7 otherwise.
		spr.setFrame(MainCanvas.audioManager.isSoundEnabled() ? 8 : 7);
		spr.setPosition(tileRects[4].x, tileRects[4].y);
		spr.paint(g);
		
		spr.setFrame(1);
		spr.setPosition(tileRects[5].x, tileRects[5].y);
		spr.paint(g);		
	}

	public final void resume () {
		
	}

	public final void handleKey (int key) {
		// Fire and back are checked first, so the cursor switch runs only for other keys.
		if (Input.isFire(key)) {
			if (MainCanvas.audioManager.isSoundEnabled()) {
				MainCanvas.audioManager.setSoundEnabled(false);
				MainCanvas.audioManager.stopPlayback();
			} else {
				MainCanvas.audioManager.setSoundEnabled(true);
				MainCanvas.audioManager.playSound(0, -1);
			}
		} else
		if (Input.isBack(key)) {
			gameCanvas.switchScreen(new MessageScreen(gameCanvas, lastCursor));
		} else
		
		switch (cursor) {
		case 0:
			if (Input.isPressed(1, key)) {
				cursor = 3;
			} else
			if (Input.isPressed(2, key)) {
				cursor = 1;
			} else
			if (Input.isPressed(5, key)) {
				gameCanvas.switchScreen(new OptionsMenu(gameCanvas));
			}
			break;
		case 1:
			if (Input.isPressed(1, key)) {
				cursor = 0;
			} else
			if (Input.isPressed(2, key)) {
				cursor = 2;
			} else
			if (Input.isPressed(5, key)) {
				gameCanvas.switchScreen(new HelpScreen(gameCanvas));
			}
			
			break;
		case 2:
			if (Input.isPressed(1, key)) {
				cursor = 1;
			} else
			if (Input.isPressed(2, key)) {
				cursor = 3;
			} else
			if (Input.isPressed(5, key)) {
				gameCanvas.switchScreen(new HighScoreScreen(gameCanvas, 1));
			}				
			
			break;
		case 3:
			if (Input.isPressed(1, key)) {
				cursor = 2;
			} else
			if (Input.isPressed(2, key)) {
				cursor = 0;
			} else
			if (Input.isPressed(5, key)) {
				gameCanvas.switchScreen(new SplashScreen(gameCanvas));
			}				
			
			break;
		}
		
		// Copies the new cursor so the next paint highlights it.
		lastCursor = cursor;
		
		gameCanvas.repaint();
	}
}
