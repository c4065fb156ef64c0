/*
 * Shows an options screen with five entries, each drawn as an icon, a title and a scrollable
 * description, between two tiles at the sides that swing back and forth. load() must run before
 * update or paint: it loads the resources and works out every layout rectangle from the screen
 * size and the sprite sizes. handleKey changes selected, toggles sound or switches screens, and
 * calls refreshText to fetch the new strings. update applies held-key scrolling and moves the
 * swing, and paint draws all of this shared state.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.Constants;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.util.ScrollText;

public final class OptionsMenu implements Screen {
	
	private MainCanvas gameCanvas;
	/**
	 * Slots 0 and 1 are the bottom corner buttons, 2 is the icon row, 3 and 4 flank the panel at
	 * that row, 5 and 6 hold the scroll arrows, and 7 and 8 hold the swinging side tiles.
	 */
	private Rect[] regions = new Rect[9];
	private Rect panelRect;
	private Rect descRect;
	private int selected;
	private String title;
	private ScrollText scrollText;
	/**
	 * animOffset is fixed point: the range is the tile width times 64, and paint shifts right by
	 * 8, so a 32-pixel tile gives a range of 2048, a step of 512 and a swing of at most 8 pixels.
	 */
	private int animOffset, animStep, animRange;
	private int scrollOffset;
	
	/**
	 * Set by load() and read by paint as the baseline for the title.
	 */
	private static int textY;
	
	public OptionsMenu (MainCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
		selected = 0;
	}

	public final void load () {
		Resources.loadImages(new int [] {
			3,
			4,
			17
		});

		Resources.loadSprites(new int[] {
			1,
			2, 
			4,
			24,
			21
		});
		
		if (Resources.useSystemFont) {
			scrollText = new ScrollText(Font.getDefaultFont());
			scrollText.setColor(230 << 16 | 189 << 8);
		} else {
			Resources.loadFont(0);
			scrollText = new ScrollText(Resources.fonts[0]);
		}		

		int panelX, panelY;
		Layer spr;
		int sub;
		
		// Centres the panel horizontally; panelY below centres it vertically using the panel image
		// height.
		panelX = (MainCanvas.screenWidth - Config.PANEL_WIDTH) >> 1;
		panelY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
		
		panelRect = new Rect(panelX, panelY,
			Config.PANEL_WIDTH, Resources.images[3].getHeight());
		
		spr = Resources.sprites[4];		
		// The icon row starts a quarter of the header image's height, plus a gap, below the panel
		// top.
		sub = Resources.images[4].getHeight() >> 2;
		regions[2] = new Rect(
			panelRect.x, 
			panelRect.y + sub + Config.GAP_Y,
			panelRect.width,
			spr.getHeight());
		
		int txtHeight = 0;
		if (Resources.useSystemFont)
			txtHeight = Font.getDefaultFont().getHeight();
		else
			txtHeight = Resources.fonts[0].getHeight();
		
		textY = regions[2].bottom() + Config.GAP_SMALL;
		
		spr = Resources.sprites[2];
		regions[3] = new Rect(
			0, 
			regions[2].y, 
			panelX, 
			regions[2].height);
		
		regions[4] = new Rect(
			panelRect.right(), 
			regions[2].y, 
			panelX, 
			regions[2].height);
		
		// The up-arrow area sits just under the title line and is twice the arrow sprite's height.
		regions[5] = new Rect(
			panelRect.centerX() - (spr.getWidth() >> 1), 
			textY + txtHeight, 
			spr.getWidth(), 
			spr.getHeight() << 1);
		
		regions[6] = new Rect(
			panelRect.centerX() - (spr.getWidth() >> 1),
			panelRect.bottom() - spr.getHeight(),
			spr.getWidth(),
			spr.getHeight() << 1);
		
		spr = Resources.sprites[21];		
		
		// sub is reused here as the vertical gap between the icon row and the up arrow, and the
		// side-tile areas fill that gap.
		sub = regions[5].y - 
			regions[3].bottom();
		
		regions[7] = new Rect(
			0,
			regions[3].bottom(),
			panelX + (spr.getWidth() << 1),
			sub);
		
		regions[8] = new Rect(
			panelRect.right() - (spr.getWidth() << 1),
			regions[4].bottom(),
			panelX + (spr.getWidth() << 1),
			sub);
		
		int w, h;
		
		w = Resources.sprites[1].getWidth();
		h = Resources.sprites[1].getHeight();
		
		regions[0] = new Rect(
			0, 
			MainCanvas.screenHeight - h,
			w, 
			h);
		
		regions[1] = new Rect(
			MainCanvas.screenWidth - w, 
			MainCanvas.screenHeight - h,
			w, 
			h);
		
		int y;
		
		y = regions[5].bottomEdge();
		
		// Insets the description by a sixteenth of the panel width on each side, so a 160-pixel
		// panel gives x + 10 and width 140; the height stops one arrow-sprite height above the
		// panel bottom.
		descRect = new Rect(
			panelRect.x + (panelRect.width >> 4),
			y,
			panelRect.width - (panelRect.width >> 3),
			panelRect.bottom() - y - Resources.sprites[2].getHeight());
		
		animOffset = 0;
		animRange = Resources.sprites[21].getWidth() << 6; 
		animStep = animRange >> 2;
		
		// The scroll text is reset before refreshText gives it the first entry's text.
		scrollText.reset();
		
		refreshText();
	}

	public final void unload () {
		Resources.unloadImages(new int [] {
			3,
			4,
			17
		});				

		Resources.unloadSprites(new int[] {
			1, 
			2, 
			4,
			24,
			21
		});
		
		Resources.unloadFont(0);
	}
	
	public final void hide () {
		
	}

	public final void refresh () {
		// When sound is on, sound 0 starts again on returning to this screen.
		if (MainCanvas.audioManager.isSoundEnabled()) {
			MainCanvas.audioManager.playSound(0, -1);
		}
	}
	
	private void refreshText () {
		// A new entry always starts scrolled to the top.
		scrollOffset = 0;
		// Titles start at text 8, descriptions at text 13, one per entry
		title = Resources.texts.getString(8 + selected);
		
		scrollText.setText(Resources.texts.getString(
			13 + selected), descRect.width);
	}
	
	public final void update (long delta) {
		// Key 1 scrolls up by half a line on each update while held, clamped at 0.
		if (Input.isHeld(1)) {
			
			if (Resources.useSystemFont) {
				scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollOffset -= Resources.fonts[0].getHeight() >> 1;
			}
			
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			
			gameCanvas.repaint();
		} else if (Input.isHeld(2)) {
			
			// t is the largest useful offset, for example text 120 high in an 80-high box gives
			// 40, and it is 0 when the text fits, so the view cannot scroll.
			int t = Math.max(0, scrollText.getHeight() - descRect.height);
			
			if (Resources.useSystemFont) {
				scrollOffset += Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollOffset += Resources.fonts[0].getHeight() >> 1;
			}
			
			if (scrollOffset > t) {
				scrollOffset = t;
			}
			
			gameCanvas.repaint();
		}
		
		// Swing the side tiles back and forth between -animRange and animRange
		animOffset += animStep;
		
		// The step flips once the offset reaches a bound, so with step 512 the offset runs 0, 512
		// … 2048 and then back down to -2048.
		if (animOffset >= animRange ||
			animOffset <= -animRange) {
			animStep = -animStep;
		}
		
		// Repaints on every update, because the swing moves even without input.
		gameCanvas.repaint();
	}
	
	public final void paint (Graphics g) {		
		Sprite spr;
		
		g.setColor(2 << 16 | 23 << 8 | 2);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], panelRect);
		
		g.drawImage(Resources.images[4], 
				panelRect.centerX(), 
				panelRect.y + Config.ICON_OFFSET_Y, 
				Graphics.HCENTER | Graphics.VCENTER);
		
		spr = Resources.sprites[24];
		spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(
				panelRect.x - Config.ICON_INSET_X, 
				panelRect.bottom() - Config.ICON_INSET_Y);
		spr.paint(g);
		
		// The mirrored copy is placed so that its right edge sits as far past the panel's right
		// side as the first copy sits past its left side.
		spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(
				panelRect.right() - (spr.getWidth() - Config.ICON_INSET_X), 
				panelRect.bottom() - Config.ICON_INSET_Y);
		spr.paint(g);
		
		spr = Resources.sprites[4];
		// The frame index is the selected entry, so this sprite needs a frame for each of the five
		// entries.
		spr.setFrame(selected);
		spr.setPosition(regions[2].centerX() - (spr.getWidth() >> 1),
			regions[2].y);
		spr.paint(g);
		
		g.drawImage(
			Resources.images[17], 			
			regions[2].centerX(),
			regions[2].bottom() + (panelRect.width >> 6),
			Graphics.HCENTER | Graphics.TOP);
			
		spr = Resources.sprites[21];
		spr.setFrame(0);
		// The two tiles move in opposite directions by the same shifted offset, so they swing as a
		// mirrored pair.
		spr.setPosition(
				regions[7].right() - spr.getWidth() + (animOffset >> 8), 
				regions[7].bottom() - spr.getHeight());
		spr.paint(g);
		
		spr.setFrame(1);
		spr.setPosition(regions[8].x - (animOffset >> 8),
				regions[8].bottom() - spr.getHeight());
		spr.paint(g);
		
		if (Resources.useSystemFont) {
			g.setColor(230 << 16 | 189 << 8);
			g.setFont(Font.getDefaultFont());
			
			g.drawString(title, descRect.centerX(), textY, Graphics.HCENTER | Graphics.TOP);
		} else {
			Resources.fonts[0].drawChars(g, 
				title.toCharArray(), descRect.centerX(), textY, Graphics.HCENTER | Graphics.TOP);
		}
				
		scrollText.draw(g, descRect, scrollOffset,
			Graphics.LEFT | Graphics.TOP);
		
		// The arrows appear only when the description is taller than its box.
		if (scrollText.getHeight() > descRect.height) {
			spr = Resources.sprites[2];
			spr.setFrame(0);
			spr.setPosition(regions[5].x,
				regions[5].y);
			spr.paint(g);
			
			spr.setFrame(1);
			spr.setPosition(regions[6].x,
				regions[6].y);
			spr.paint(g);
		}
		
		spr = Resources.sprites[1];
		// Frame 8 shows sound on and frame 7 shows sound off.
		spr.setFrame(MainCanvas.audioManager.isSoundEnabled() ? 8 : 7);		
		spr.setPosition(regions[0].x, regions[0].y);
		spr.paint(g);
		
		spr.setFrame(5);
		spr.setPosition(regions[1].x, regions[1].y);
		spr.paint(g);
	}

	public final void resume () {
		
	}

	public final void handleKey (int key) {
		
		// Fire toggles sound: disabling it stops playback, and enabling it starts sound 0.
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
			gameCanvas.switchScreen(
				new MainMenu(gameCanvas, 0));
		} else {
			if (Input.isPressed(3, key)) {
				// Selection wraps around, so left from entry 0 goes to 4 and right from 4 goes to
				// 0.
				--selected;
				if (selected < 0) {
					selected = 4;
				}
				
				refreshText();
			} else
			if (Input.isPressed(4, key)) {
				++selected;
				if (selected > 4) {
					selected = 0;
				}

				refreshText();
			} else
			if (Input.isPressed(5, key)) {
				// The chosen entry index goes to LevelScreen, and the select sound plays after the
				// switch.
				LevelScreen levelScreen = new LevelScreen(gameCanvas, selected);			
				gameCanvas.switchScreen(levelScreen);

				if (MainCanvas.audioManager.isSoundEnabled()) {
					MainCanvas.audioManager.playSound(Constants.SOUND_SELECT, -1);
				}				
			}
		}
		
		// Repaints after every key, even one that matched no branch.
		gameCanvas.repaint();
	}
}
