/*
 * A name-entry screen where the player picks capital letters from a scrolling strip to build a
 * name, then records it as a score entry. show lays out the panel and button rectangles from image
 * and sprite sizes and loads the last used name from save store 0. update steps the letter cursor
 * while a direction action is held, keyPressed appends, deletes or commits, and paint draws the
 * name plus up to five letters around the cursor. show must run before paint or keyPressed, since
 * it creates the rectangles and sets playerName; committing saves the score table and switches to
 * the high-score screen.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.SaveManager;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;
import sk.minotra.score.ScoreEntry;

public final class NameEntryScreen implements Screen {

	/**
	 * Counts update calls between cursor steps; it is reset to 0 after each step and set to -10 by
	 * resume.
	 */
	private int blinkTicks;
	
	private String playerName;
	/**
	 * letterIndex is kept within 0..25 so it always indexes LETTERS.
	 */
	private int letterIndex, level, slot;
	/**
	 * Slots: 0 and 4 are the bottom-corner buttons, 1 and 2 the scroll arrows, 3 the
	 * current-letter box and 5 the name field.
	 */
	private Button []buttonRects = new Button[6];
	private Button panelRect;
	
	private MainCanvas host;
	private static final char []LETTERS = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'}; 
	
	public NameEntryScreen(MainCanvas host, int slot, int level) {
		this.blinkTicks = 0;
		this.host = host;
		this.level = level;
		this.slot = slot;
	}
	
	public final void show() {
		Resources.loadImages(new int[]{3, 4});
		Resources.loadSprites(new int[]{1, 21, 24});
		
		Resources.loadFont(0);
		if (!Resources.useSystemFont) {
			Resources.loadFont(0);
		}

		int buttonWidth = Resources.sprites[1].getWidth();
		int buttonHeight = Resources.sprites[1].getHeight();
		int titleWidth = Layout.panelWidth;
		int titleHeight = Resources.images[3].getHeight();
		
		// The panel is centred by halving the leftover space, e.g. a 240 px screen and a 200 px
		// panel give x = 20.
		panelRect = new Button((MainCanvas.screenWidth - titleWidth) >> 1, (MainCanvas.screenHeight - titleHeight) >> 1, titleWidth, titleHeight);		
		buttonRects[0] = new Button(0, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight); //bottom left button
		buttonRects[4] = new Button(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

		//name entry
		buttonRects[5] = new Button(panelRect.x + 20, panelRect.centerY() - 20 - 10, panelRect.width - 40, 20);

		// The name field ends 10 px above the panel centre (y = centerY - 30, height 20) and the
		// scroll row starts 10 px below it, leaving a 20 px gap.
		int scrollWidth = ((Sprite)Resources.sprites[21]).getWidth(),
		scrollHeight = ((Sprite)Resources.sprites[21]).getHeight(),
		scrollY = panelRect.centerY() + 10;

		//scroll left
		buttonRects[1] = new Button(panelRect.x + 20, scrollY, scrollWidth, scrollHeight);
		//scroll right
		buttonRects[2] = new Button(panelRect.right() - 20 - scrollWidth, scrollY, scrollWidth, scrollHeight);
		//letter entry
		buttonRects[3] = new Button(panelRect.centerX() - (scrollWidth >> 1), scrollY, scrollWidth, scrollHeight);
		
		letterIndex = 0;
		
		// The store is loaded before lastName is read, so the field starts with the previously
		// saved name.
		SaveManager.openStore(0);
		SaveManager.stores[0].load();

		playerName = SaveManager.scoreTable.lastName;
		System.out.println(playerName);
	}
	
	public final void hide() {
		Resources.freeImages(new int[]{2, 3, 4});
		Resources.freeSprites(new int[]{1, 21, 24});
		Resources.freeFont(0);
	}

	public final void pause() {
	}

	public final void goBack() {
		host.queueKey(0);
	}

	public final void update(long ms) {
		
		blinkTicks++;
		// blinkTicks > 0 stops the negative value set by resume from triggering at -5, so after
		// resume the next step comes 15 updates later, at 5.
		if (blinkTicks % 5 == 0 && blinkTicks > 0) {
			
			moveLetter();			
			blinkTicks = 0;
			
			((Canvas)host).repaint();
		}
	}
	
	private void moveLetter() {
		
		// Action 3 steps left and action 4 steps right; the cursor stops at A or Z instead of
		// wrapping.
		if (Keys.isActionDown(3)) {
			letterIndex--;
			if (letterIndex < 0) letterIndex = 0;
		}
		
		if (Keys.isActionDown(4)) {
			letterIndex++;
			if (letterIndex > (LETTERS.length - 1)) letterIndex = (LETTERS.length - 1);
		}
	}
	
	public final void resume() {
		//delay the next repeated letter move
		blinkTicks = -10;
		// Steps once at once, so a press that resumes the screen moves the cursor before the
		// longer delay starts.
		moveLetter();
	}

	public final void keyPressed(int key) {
		ScoreEntry sEntry;
		
		// Committing stores the constructor's slot in the entry's level and its level in the
		// entry's score, and remembers the name for the next visit.
		if (Keys.isSelectKey(key) || Keys.isKeyDown(10)) {
			sEntry  = new ScoreEntry();
			sEntry.level = slot;
			sEntry.round = 0;
			sEntry.score = level;
			sEntry.name = playerName;
			SaveManager.scoreTable.lastName = playerName;
			SaveManager.scoreTable.addScore(sEntry, true);
			
			// The store is created on first use so that save has somewhere to write.
			if (!SaveManager.stores[0].exists())
				SaveManager.stores[0].create();
			SaveManager.stores[0].save();
			
			host.setScreen(new HighScoreScreen(host, slot));

		} else if(Keys.isBackKey(key) || Keys.isKeyDown(8))	{
			int nameLen = playerName.length();
			// Removes the last character; an empty name is left as it is.
			if (nameLen > 0) playerName = playerName.substring(0, nameLen - 1);
			
		} else {
			if (Keys.matchesAction(5, key)) {
				// Letters are appended only while the name is shorter than eight characters.
				if (playerName.length() < 8)
					playerName += LETTERS[letterIndex];
			}
		}
		
		((Canvas)host).repaint();
	}

	public final void paint(Graphics g) {
		//clear screen
		g.setColor(0x240021);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], panelRect);
		
		//draw divider
		g.drawImage(Resources.images[4], panelRect.centerX(), panelRect.y + Layout.dividerOffsetY, Graphics.VCENTER | Graphics.HCENTER);
		
		int halfWidth;
		Sprite spr;
		
		//draw decoration on the left
		spr = (Sprite)Resources.sprites[24];
		spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(panelRect.x - Layout.decorationOffsetX, panelRect.bottom() - Layout.decorationOffsetY);
		spr.paint(g);

		//draw decoration on the right
		spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(panelRect.right() - (spr.getWidth() - Layout.decorationOffsetX), panelRect.bottom() - Layout.decorationOffsetY);
		spr.paint(g);
		
		g.setColor(0xffe700);
		g.drawRect(buttonRects[5].x, buttonRects[5].y, buttonRects[5].width, buttonRects[5].height);
		g.drawRect(buttonRects[3].x, buttonRects[3].y, buttonRects[3].width, buttonRects[3].height);
		

		//draw name entry scroller bars
		spr = (Sprite)Resources.sprites[21];
		spr.setFrame(0);
		// The left arrow is right-aligned inside its rectangle, and the right arrow left-aligned
		// in its own.
		spr.setPosition(buttonRects[1].right() - spr.getWidth(), buttonRects[1].y);
		spr.paint(g);
		
		spr.setFrame(1);
		spr.setPosition(buttonRects[2].x, buttonRects[2].y);
		spr.paint(g);
		
		
		if (Resources.useSystemFont) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0xe6bd00);
			int fontHeight = g.getFont().getHeight();
			
			// drawString is anchored at TOP here, so half the font height is subtracted to centre
			// the text vertically.
			g.drawString(playerName, buttonRects[5].x + 3, buttonRects[5].centerY() - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + LETTERS[letterIndex], buttonRects[3].centerX(), buttonRects[3].centerY() - (fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			
			// Neighbours sit one and two box widths from the centre and are skipped past either
			// end of the alphabet, e.g. at B only A, B, C and D appear.
			if (letterIndex - 1 >= 0) {
				g.drawString("" + LETTERS[letterIndex - 1], buttonRects[3].centerX() - buttonRects[3].width, buttonRects[3].centerY() - (fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				if (letterIndex - 2 >= 0) 
					g.drawString("" + LETTERS[letterIndex - 2], buttonRects[3].centerX() - (buttonRects[3].width << 1), buttonRects[3].centerY() - (fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			}
			if (letterIndex + 1 < LETTERS.length) {
				g.drawString("" + LETTERS[letterIndex + 1], buttonRects[3].centerX() + buttonRects[3].width, buttonRects[3].centerY() - (fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
				if (letterIndex + 2 < LETTERS.length) 
					g.drawString("" + LETTERS[letterIndex + 2], buttonRects[3].centerX() + (buttonRects[3].width << 1), buttonRects[3].centerY() - (fontHeight / 2), Graphics.TOP | Graphics.HCENTER);
			}			
		} else {
			// The bitmap font spaces neighbours one box width plus 2 px apart, e.g. a 16 px box
			// puts them at ±18 and ±36.
			halfWidth = buttonRects[3].width + 2;
			// drawChars is called with VCENTER, so no font-height offset is needed in this branch.
			Resources.fonts[0].drawChars(g, playerName.toCharArray(), buttonRects[5].x + 3, buttonRects[5].centerY(), Graphics.VCENTER | Graphics.LEFT);

			
			Resources.fonts[0].drawChars(g, ("" + LETTERS[letterIndex]).toCharArray(), buttonRects[3].centerX(), buttonRects[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
			if (letterIndex - 1 >= 0) {
				Resources.fonts[0].drawChars(g, ("" + LETTERS[letterIndex - 1]).toCharArray(), buttonRects[3].centerX() - halfWidth, buttonRects[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				if (letterIndex - 2 >= 0) Resources.fonts[0].drawChars(g, ("" + LETTERS[letterIndex - 2]).toCharArray(), buttonRects[3].centerX() - (halfWidth << 1), buttonRects[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
			}
			if (letterIndex + 1 < LETTERS.length) {
				Resources.fonts[0].drawChars(g, ("" + LETTERS[letterIndex + 1]).toCharArray(), buttonRects[3].centerX() + halfWidth, buttonRects[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
				if (letterIndex + 2 < LETTERS.length) 
					Resources.fonts[0].drawChars(g, ("" + LETTERS[letterIndex + 2]).toCharArray(), buttonRects[3].centerX() + (halfWidth << 1), buttonRects[3].centerY(), Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}
}
