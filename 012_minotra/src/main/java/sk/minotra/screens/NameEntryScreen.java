/*
 * Lets the player build a name of up to five letters for a score and stores it. init lays out the
 * panel, arrows, letter box and text field from sprite and image sizes, and loads record store 0
 * to take the last saved name as the starting text. update pulses the arrows and, every fifth
 * call, scrolls the letter wheel while a direction is held; restore scrolls once and delays the
 * next poll. onKey appends the centre letter, drops the last one, or saves a ScoreEntry and shows
 * the high score screen.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.RecordStorage;
import sk.minotra.ResourceManager;
import sk.minotra.data.ScoreEntry;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class NameEntryScreen implements Screen {
	
	private GameCanvas game;
	
	/**
	 * 1 after hide, 0 otherwise; resume plays music only at 0.
	 */
	private int state = 0;
	
	/**
	 * 0 left soft key, 1 left arrow, 2 right arrow, 3 centre letter box, 4 right soft key, 5 text
	 * field.
	 */
	private Rect[] buttons = new Rect[6];
	
	private Rect panel;
	
	/** Current letter index */
	private int letterIndex;
	
	/**
	 * Letters offered by the wheel; letterIndex stays within 0..LETTERS.length - 1.
	 */
	private static final char[] LETTERS = new char[] {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
		'K', 'L', 'M', 'N', 'O', 'P', 'R', 'S', 'T', 'Q',
		'U', 'V', 'W', 'X', 'Y', 'Z'
	};
	
	private String enteredText;
	
	/**
	 * Counts update calls between held-key polls; restore sets it negative to lengthen the next
	 * wait.
	 */
	private int frameCounter = 0;
	
	/**
	 * Pixels the arrows are pushed outward; update swings it between -2 and 8.
	 */
	private int slideOffset = 0;
	
	private boolean reverse = false;
	
	/**
	 * Score result and screen id are copied into the submitted ScoreEntry.
	 */
	private int resultCode;
	
	private int screenId;
	
	public NameEntryScreen(GameCanvas game, int screenId, int result) {
		this.game = game;
		this.resultCode = result;
		this.screenId = screenId;
		
	}
	
	public void init() {
		//load resources
		ResourceManager.loadImages(new int[] {2, 15});
		ResourceManager.loadSprites(new int[] {1, 18});

		ResourceManager.loadFont(0);
		if (!ResourceManager.systemFont) {
			ResourceManager.loadFont(0);
		}
		
		//init rectangles
		int w = ResourceManager.sprites[1].getWidth();
		int h = ResourceManager.sprites[1].getHeight();
		buttons[0] = new Rect(0, GameCanvas.screenHeight - h, w, h);
		buttons[4] = new Rect(GameCanvas.screenWidth - w, GameCanvas.screenHeight - h, w, h);
		
		// The panel is half the height of image 15 and centred vertically, e.g. screen height 320
		// and image height 120 give y 130, height 60 and centerY 160; the text field then sits 30
		// above that centre and the letter box 10 below it.
		int px = (GameCanvas.screenHeight >> 1) - (ResourceManager.images[15].getHeight() >> 2);
		panel = 
			new Rect(w, px, GameCanvas.screenWidth - (w << 1), ResourceManager.images[15].getHeight() >> 1);
		
		
		//input rect
		buttons[5] = 
			new Rect(panel.x + 20 + 2, panel.centerY() - 20 - 10, panel.width - 40 + 2, 20);
		
		int sw = ResourceManager.sprites[18].getWidth();
		int sh = ResourceManager.sprites[18].getHeight();

		int y = panel.centerY() + 10;
		Layer s = ResourceManager.sprites[18];
		Image i = ResourceManager.images[15];
		//left arrow
		buttons[1] = 
			new Rect(((Canvas)game).getWidth() / 2 - i.getWidth() / 2 - s.getWidth(), panel.centerY(), w, s.getHeight());
		//right arrow
		buttons[2] = 
			new Rect(((Canvas)game).getWidth() / 2 + i.getWidth() / 2, panel.centerY(), w, s.getHeight());
		
		//scroller
		buttons[3] = new Rect((panel.centerX() - sw / 2), y, sw, sh);
		
		// The wheel always starts at the first letter, whatever name was loaded.
		letterIndex = 0;
		
		//load the record / current data
		RecordStorage.open(0);
		RecordStorage.stores[0].load();
		enteredText = RecordStorage.scores.lastName;
		System.out.println(enteredText);
		
	}

	public void release() {
		ResourceManager.releaseImages(new int[] {2, 15});
		ResourceManager.releaseSprites(new int[] {1, 18});
		ResourceManager.releaseFont(0);
	}

	public void hide() {
		GameCanvas.sound.stop();
		state = 1;

	}

	public void resume() {
		if (state == 0) {
			if (GameCanvas.sound.isEnabled()) {
				GameCanvas.sound.play(0, -1);
			}
		}

	}

	public void update(long delta) {
		if (!reverse) {
			// Trace: the offset climbs to 8, stays one call while reverse flips, falls to -2,
			// stays one call and climbs again, so one full swing takes 22 calls.
			if (slideOffset < 8) {
				slideOffset++;
			} else if (slideOffset == 8) {
				reverse = true;
			}
		} else {
			
			if (slideOffset > -2) {
				slideOffset--;
			} else if (slideOffset == -2) {
				reverse = false;
			}
		}
		((Canvas)game).repaint();
		
		//poll the held keys every fifth frame
		frameCounter++;
		// Java's % keeps the sign, so -5 % 5 is 0; the > 0 test stops a poll while the counter
		// climbs from the negative value restore sets.
		if ((frameCounter % 5 == 0) && frameCounter > 0) {
			scrollLetters();
			frameCounter = 0;
			((Canvas)game).repaint();
		}

	}
	
	/**
	 * Scroll the current character right or left
	 */
	private void scrollLetters() {
		// Both directions clamp instead of wrapping, so holding past the ends leaves the index at
		// 0 or 25.
		if (KeyInput.isHeld(3)) {
			letterIndex--;
			if (letterIndex < 0) {
				letterIndex = 0;
			}
		}
		if (KeyInput.isHeld(4)) {
			letterIndex++;
			if (letterIndex > LETTERS.length - 1) {
				letterIndex = LETTERS.length - 1;
			}
		}
	}

	public void restore() {
		// Music restarts only when the canvas reports a pause and hide ran before.
		if (game.isPaused() && state == 1) {
			state = 0;
			resume();
		}

		//delays the next key poll
		frameCounter = -10;
		scrollLetters();

	}

	public void onKey(int keyCode) {
		
		// The entry carries screenId, mode 0, the constructor's result and the typed name, which
		// is also kept as lastName for the next visit.
		if (KeyInput.isLeftSoft(keyCode) || KeyInput.isKeyCode(-9999)) {
			//submit
			ScoreEntry e = new ScoreEntry();
			e.screenId = screenId;
			e.mode = 0;
			e.result = resultCode;
			e.name = enteredText;

			//update and submit
			RecordStorage.scores.lastName = enteredText;
			RecordStorage.scores.add(e, true);
			
			//flush the record
			if (!RecordStorage.stores[0].isOpen()) {
				RecordStorage.stores[0].open();
			}
			RecordStorage.stores[0].save();
			
			game.setScreen(new HighScoreScreen(game, screenId));
			
		} else if (KeyInput.isRightSoft(keyCode) || KeyInput.isKeyCode(8)) {
			//remove the last character
			int len = enteredText.length();
			// On empty text the delete does nothing.
			if (len > 0) {
				enteredText = enteredText.substring(0, len - 1);
			}
		} else if (KeyInput.isAction(5, keyCode)) {
			// Names are capped at five characters; further selects are ignored.
			if (enteredText.length() < 5) {
				enteredText += LETTERS[letterIndex];
			}
		}
		
		((Canvas)game).repaint();

	}

	public void paint(Graphics g) {
		// draw background
		g.drawImage(ResourceManager.images[2], 0, 0, Graphics.TOP + Graphics.LEFT);
		
		g.setClip(0, panel.y, GameCanvas.screenWidth, panel.height);
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.drawImage(ResourceManager.images[15], panel.centerX(), panel.centerY(), Graphics.VCENTER + Graphics.HCENTER);
		
		
		Sprite s = ResourceManager.sprites[18];
		
		//draw the input rectangle
		g.setColor(0xffe700);
		// The left edge is the canvas centre minus half the panel image width plus one arrow
		// width, and the width is the canvas width minus twice that edge, so the field is centred;
		// e.g. canvas 240, image 200 and arrow 16 give x 36 and width 168.
		g.drawRect(((Canvas)this.game).getWidth() / 2 - 
		        ResourceManager.images[15].getWidth() / 2 + s.getWidth(), 
		        buttons[5].y, ((Canvas)this.game).getWidth() - 2 * (((Canvas)this.game).getWidth() / 2 - 
		        ResourceManager.images[15].getWidth() / 2 + s.getWidth()), buttons[5].height);

		//draw the scroller
		//rectangle under the scroller
		g.drawRect(buttons[3].x, buttons[3].y, buttons[3].width, buttons[3].height);
		
		//draw arrows
		s.setFrame(0);
		// The same offset moves the left arrow left and the right arrow right, so both pulse
		// outward together.
		s.setPosition(buttons[1].x - slideOffset, buttons[1].y);
		s.paint(g);
		
		s.setFrame(1);
		s.setPosition(buttons[2].x + slideOffset, buttons[2].y);
		s.paint(g);
		
		//draw the entered text
		if (ResourceManager.systemFont) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0xd2c61c);
			
			// With a TOP anchor, subtracting half the font height centres each string on its box.
			int h = g.getFont().getHeight();
			g.drawString(enteredText, ((Canvas)this.game).getWidth() / 2 - 
		            ResourceManager.images[15].getWidth() / 2 + s.getWidth() + 3, 
		            buttons[5].centerY() - h / 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(LETTERS[letterIndex] + "", buttons[3].centerX(), 
					buttons[3].centerY() - h / 2, 
					Graphics.TOP | Graphics.HCENTER);
			// Neighbouring letters go one and two box widths either side of the centre box; each
			// is skipped when its index leaves the array, so the wheel never wraps.
			if (letterIndex - 1 >= 0) {
				g.drawString(LETTERS[letterIndex - 1] + "", buttons[3].centerX() - buttons[3].width,
						buttons[3].centerY() - h / 2, Graphics.HCENTER | Graphics.TOP);
				if (letterIndex - 2 >= 0) {
					g.drawString(LETTERS[letterIndex - 2] + "", buttons[3].centerX() - (buttons[3].width << 1),
							buttons[3].centerY() - h / 2, Graphics.HCENTER | Graphics.TOP);
				}
			}
			
			if (letterIndex + 1 < LETTERS.length) {
				g.drawString(LETTERS[letterIndex + 1] + "", buttons[3].centerX() + buttons[3].width,
						buttons[3].centerY() - h / 2, Graphics.HCENTER | Graphics.TOP);
				if (letterIndex + 2 < LETTERS.length) {
					g.drawString(LETTERS[letterIndex + 2] + "", buttons[3].centerX() + (buttons[3].width << 1),
							buttons[3].centerY() - h / 2, Graphics.HCENTER | Graphics.TOP);
				}
			}
			
			
		} else {
			
			ResourceManager.fonts[0].drawChars(g, enteredText.toCharArray(), 
					((Canvas)this.game).getWidth() / 2 - 
			        ResourceManager.images[15].getWidth() / 2 + s.getWidth() + 3, 
					buttons[5].centerY(), 
					Graphics.VCENTER | Graphics.LEFT);
			ResourceManager.fonts[0].drawChars(g, (LETTERS[letterIndex] + "").toCharArray(), buttons[3].centerX(), 
					buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);

			if (letterIndex - 1 >= 0) {
				ResourceManager.fonts[0].drawChars(g, (LETTERS[letterIndex - 1] + 
						"").toCharArray(), buttons[3].centerX() - buttons[3].width,
						buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				if (letterIndex - 2 >= 0) {
					ResourceManager.fonts[0].drawChars(g, (LETTERS[letterIndex - 2] + 
							"").toCharArray(), buttons[3].centerX() - (buttons[3].width << 1),
							buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			
			if (letterIndex + 1 < LETTERS.length) {
				ResourceManager.fonts[0].drawChars(g, (LETTERS[letterIndex + 1] + 
						"").toCharArray(), buttons[3].centerX() + buttons[3].width,
						buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				if (letterIndex + 2 < LETTERS.length) {
					ResourceManager.fonts[0].drawChars(g, (LETTERS[letterIndex + 2] + 
							"").toCharArray(), buttons[3].centerX() + (buttons[3].width << 1),
							buttons[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			
			
		}
		
		//bottom-left icon
		s = ResourceManager.sprites[1];
		// Frame 3 on the left marks the submit key and frame 10 on the right the delete key.
		s.setFrame(3);
        s.setPosition(buttons[0].x, buttons[0].y);
        s.paint(g);

		//bottom-right icon
        s.setFrame(10);
        s.setPosition(buttons[4].x, buttons[4].y);
        s.paint(g);
        
        
	}

}
