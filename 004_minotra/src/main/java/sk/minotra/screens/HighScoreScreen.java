/*
 * Shows up to ten high scores for one of four levels in a centred panel, with two arrow sprites
 * that sway sideways and left/right actions that cycle the level. show() lays out the panel, list
 * area and arrow areas, then opens score store 0. If the store is missing or fails to load, it
 * creates the store, seeds ten entries per level and saves. loadScores() copies the current
 * level's entries into the names and scores arrays, and paint() reads them. update() advances the
 * sway and asks for a repaint on every call.
 */
package sk.minotra.screens;

import java.util.Vector;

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

public final class HighScoreScreen implements Screen {

	private int scrollX, scrollRange, scrollSpeed, level;
	private Button []buttonRects = new Button[3];
	private Button titleRect, listRect;
	
	private String []names = new String[10], scores = new String[10];
	
	private MainCanvas host;
	
	public HighScoreScreen(MainCanvas host, int slot) {
		this.host = host;
		this.level = slot;
	}
	
	public final void show() {
		Resources.loadImages(new int[]{3, 4});
		Resources.loadSprites(new int[]{1, 21, 24});
		 
		int buttonWidth = Resources.sprites[1].getWidth();
		int buttonHeight = Resources.sprites[1].getHeight();
		int titleWidth = Layout.panelWidth;
		int titleHeight = Resources.images[3].getHeight();
		
		// Horizontal reach of each arrow area: the margin plus one arrow width.
		int deltaX = (Layout.margin + Resources.sprites[21].getWidth());
		// Each arrow area is four arrow heights tall.
		int scrollHeight = Resources.sprites[21].getHeight() << 2;
		
		titleRect = new Button((MainCanvas.screenWidth - titleWidth) >> 1, (MainCanvas.screenHeight - titleHeight) >> 1, titleWidth, titleHeight);
		
		buttonRects[0] = new Button(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);//button at the end
		
		int deltaY = Resources.images[4].getHeight() >> 1; 
		// Laid out like the help text area, but pushed down by a further half arrow height.
		listRect = new Button(titleRect.x + Layout.margin, titleRect.y + deltaY + (Resources.sprites[21].getHeight() >> 1), 
							titleRect.width - (Layout.margin << 1), titleRect.height - deltaY - (deltaY >> 1) - (Resources.sprites[21].getHeight() >> 1));
		// The left arrow area starts at screen x 0 and ends deltaX past the panel's left edge.
		buttonRects[1] = new Button(0, titleRect.y + (Resources.sprites[21].getHeight() >> 1) + Layout.arrowOffsetY, titleRect.x + deltaX, scrollHeight);
		buttonRects[2] = new Button(titleRect.right() - Layout.margin - Resources.sprites[21].getWidth(), titleRect.y + (Resources.sprites[21].getHeight() >> 1) + Layout.arrowOffsetY, titleRect.x + deltaX, scrollHeight);
	
		scrollX = 0;
		// Positions use scrollX >> 8, so a range of width << 6 sways the arrows up to a quarter of
		// their width. With a 16-pixel arrow the range is 1024 and the speed 256. scrollX then
		// runs 0, 256, 512, 768, 1024, turns back, and reaches -1024 to turn again, moving at most
		// 4 pixels.
		scrollRange = Resources.sprites[21].getWidth() << 6;
		scrollSpeed = scrollRange >> 2;

		//clear current names
		for (int i = 0; i < 10; i++) {
			// Clears names from the previous show.
			names[i] = null;
		}
		
		if (!Resources.useSystemFont) {
			Resources.loadFont(0);
		}
		
		//initialize the high scores
		SaveManager.openStore(0);
		
		// The score table is used as loaded only when the store exists and load() succeeds;
		// otherwise it is recreated below.
		if (SaveManager.stores[0].exists() && SaveManager.stores[0].load() );
		else {
			SaveManager.stores[0].create();
			
			for (int i = 1; i <= 4; i++) {
				ScoreEntry sEntry;
				for (int j = 0; j < 10; j++) {
					sEntry = new ScoreEntry();
					sEntry.level = i;
					sEntry.round = 0;
					// Seeds scores of 5000 up to 50000 in steps of 5000 for each level 1 to 4.
					sEntry.score = (j + 1) * 5000;
					sEntry.name = "X-MAS";
					SaveManager.scoreTable.addScore(sEntry, true);
				}				
			}
			
			SaveManager.stores[0].save();
		}
		
		loadScores();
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

	private void loadScores() {
		// A null result counts as an empty list. From the first missing slot on, names holds null,
		// and paint() stops the list there. Scores in those slots are left unchanged and are not
		// drawn.
		Vector levelScores = SaveManager.scoreTable.getScores(level);
		int levelScoresSize = 0;
		if (levelScores != null) {
			levelScoresSize = levelScores.size();
		}
		
		for (int i = 0; i < 10; i++) {
			if (i < levelScoresSize) {
				ScoreEntry sEntry = (ScoreEntry)levelScores.elementAt(i);
				names[i] = new String(sEntry.name);
				scores[i] = Integer.toString(sEntry.score);
			} else {
				names[i] = null;
			}			
		}
	}
	
	public final void update(long ms) {
		
		scrollX += scrollSpeed;
		// The direction flips once scrollX reaches either end of the range, so it swings between
		// -scrollRange and scrollRange.
		if ((scrollX >= scrollRange) || (scrollX <= -scrollRange)) {
			scrollSpeed = -scrollSpeed;
		}
		
		((Canvas)host).repaint();
	}

	public final void resume() {
	}

	public final void keyPressed(int key) {
		
		if (Keys.isBackKey(key))
		{
			host.setScreen(new ListMenuScreen(host, 2));
			((Canvas)host).repaint();
		}
		else if (Keys.isActionDown(3)) {
			level--;
			// The level wraps within 1 to 4, and the list is reloaded for it.
			if (level < 1) level = 4;
			
			loadScores();
			((Canvas)host).repaint();
		} else if (Keys.isActionDown(4)) {
			level++;
			if (level > 4) level = 1;
			
			loadScores();
			((Canvas)host).repaint();			
		}
	}

	public final void paint(Graphics g) {
		//clear screen
		g.setColor(0x240021);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], titleRect);
		
		//draw divider
		g.drawImage(Resources.images[4], titleRect.centerX(), titleRect.y + Layout.dividerOffsetY, Graphics.VCENTER | Graphics.HCENTER);
		
		Sprite spr;
		
		//draw decoration on the left
		spr = (Sprite)Resources.sprites[24];
		spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(titleRect.x - Layout.decorationOffsetX, titleRect.bottom() - Layout.decorationOffsetY);
		spr.paint(g);

		//draw decoration on the right
		spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(titleRect.right() - (spr.getWidth() - Layout.decorationOffsetX), titleRect.bottom() - Layout.decorationOffsetY);
		spr.paint(g);
		
		//draw the moving level switch arrows
		spr = (Sprite)Resources.sprites[21];
		spr.setFrame(0);
		// The left arrow is right-aligned in its area and shifted by scrollX >> 8. The right arrow
		// (next) shifts the opposite way, so the two move towards and away from each other
		// together.
		spr.setPosition(buttonRects[1].right() - spr.getWidth() + (scrollX >> 8), buttonRects[1].centerY() - (spr.getHeight() >> 1));
		spr.paint(g);
		spr.setFrame(1);
		spr.setPosition(buttonRects[2].x - (scrollX >> 8), buttonRects[2].centerY() - (spr.getHeight() >> 1));
		spr.paint(g);
		
		if (Resources.useSystemFont) {
			g.setColor(0xe6bd00);
			g.setFont(Font.getDefaultFont());
			
			// Levels 1 to 4 take their titles from texts 9 to 12.
			g.drawString(Resources.texts.get(8 + level), titleRect.centerX(), buttonRects[1].centerY() - (Font.getDefaultFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
			
			int currentY = listRect.y, h = 0;
			
			
			for (int i = 0; i < 10; i++) {
				if (names[i] != null) {
					// Each row starts one font height below currentY, and the next currentY is one
					// height below the row. With font height F, rows sit at listRect.y + F, + 3F,
					// and so on. The loop stops before a row whose next line would pass the panel
					// bottom.
					h = currentY + Font.getDefaultFont().getHeight();
					if (h + Font.getDefaultFont().getHeight() > titleRect.bottom())
						break;
					
					g.drawString( Integer.toString(i + 1), listRect.x, h, Graphics.TOP | Graphics.LEFT);
					g.drawString(names[i], listRect.x + (Layout.margin >> 1), h, Graphics.TOP | Graphics.LEFT);
					g.drawString(scores[i], listRect.right(), h, Graphics.TOP | Graphics.RIGHT);

					currentY = h + Font.getDefaultFont().getHeight();
				} else break;
			}
		} else {
			TextRenderer renderer = Resources.fonts[0];
			
			renderer.drawChars(g, Resources.texts.get(8 + level).toCharArray(), titleRect.centerX(), buttonRects[1].centerY(), Graphics.VCENTER | Graphics.HCENTER);

			int currentY = listRect.y;
			
			for (int i = 0; i < 10; i++) {
				if (names[i] != null) {
					// Rows are packed one font height apart, and drawing stops before a row that
					// would cross the panel bottom.
					if (currentY + renderer.getHeight() > titleRect.bottom())
						break;
					
					renderer.drawChars(g, Integer.toString(i + 1).toCharArray(), listRect.x, currentY, Graphics.TOP | Graphics.LEFT);
					renderer.drawChars(g, names[i].toCharArray(), listRect.x + (Layout.margin << 1), currentY, Graphics.TOP | Graphics.LEFT);
					renderer.drawChars(g, scores[i].toCharArray(), listRect.right(), currentY, Graphics.TOP | Graphics.RIGHT);

					currentY += renderer.getHeight();
				} else break;
			}
		}
		
		spr = (Sprite)Resources.sprites[1];
		spr.setFrame(5);
		spr.setPosition(buttonRects[0].x,buttonRects[0].y);
		spr.paint(g);
		if (Resources.useSystemFont) {
			// Reuses the colour and font set at the start of the system-font branch.
			g.drawString(Resources.texts.get(30), buttonRects[0].x, buttonRects[0].bottom(), Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			Resources.fonts[0].drawChars(g, Resources.texts.get(30).toCharArray(), buttonRects[0].x, buttonRects[0].bottom(), Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
