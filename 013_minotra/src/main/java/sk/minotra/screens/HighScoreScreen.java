/*
 * Shows the high score table for one of four levels: two input codes step the level down or up
 * with wraparound, and the back key returns to the main menu. show loads the images and sprites,
 * works out the frame, list and arrow rectangles from the screen and image sizes, and fills the
 * score store with default entries if it is not open or not valid. refreshScores copies the chosen
 * level's entries into the names and scores arrays that paint reads. update swings a shared offset
 * back and forth and repaints, and paint uses that offset to slide the two side arrows.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.ScoreStore;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.score.ScoreEntry;

public final class HighScoreScreen implements Screen {
	private MainCanvas canvas;

	/**
	 * Index 0 holds the back button in the bottom-right corner, 1 the arrow area on the left of
	 * the frame, 2 the arrow area on its right.
	 */
	private Rect layouts[] = new Rect[3];

	private Rect frameRect;

	private Rect listRect;

	/**
	 * Fixed-point value that paint shifts right by 8 to get pixels, so the arrows move at most
	 * scrollLimit >> 8 pixels.
	 */
	private int scrollOffset;

	private int scrollStep;

	private int scrollLimit;

	/**
	 * A null name marks the end of the list, and both paint loops stop at the first null.
	 */
	private String[] names = new String[10];

	private String[] scores = new String[10];

	private int level;

	public HighScoreScreen(MainCanvas canvas, int level) {
		this.canvas = canvas;
		this.level = level;
	}

	public final void show() {
		// load resources
		Resources.loadImages(new int[] { 3, 4 });
		Resources.loadSprites(new int[] { 1, 21, 24 });
		// layout
		int backw = Resources.sprites[1].getWidth();
		int backh = Resources.sprites[1].getHeight();
		int offx = (MainCanvas.screenWidth - Config.frameWidth) >> 1;
		// Subtraction binds tighter than the shift, so this is (screenHeight - frame image height)
		// / 2, which centres the frame vertically.
		int midy = MainCanvas.screenHeight - Resources.images[3].getHeight() >> 1;
		frameRect = new Rect(offx, midy, Config.frameWidth,
				Resources.images[3].getHeight());
		layouts[0] = new Rect(MainCanvas.screenWidth - backw,
				MainCanvas.screenHeight - backh, backw, backh);
		int ttlh2 = Resources.images[4].getHeight() >> 1;
		int bahh2 = Resources.sprites[21].getHeight() >> 1;
		// The list starts half the title height plus half the arrow height below the frame top,
		// and leaves space for the title and bubbles at the bottom.
		listRect = new Rect(frameRect.x + Config.margin,
				frameRect.y + ttlh2
				+ bahh2,
				frameRect.width - (Config.margin << 1), frameRect.height - ttlh2
						- (ttlh2 >> 1) - bahh2);
		layouts[1] = new Rect(0, frameRect.y
				+ bahh2, offx + Config.margin + Resources.sprites[21].getWidth(),
				Resources.sprites[21].getHeight() << 2);
		layouts[2] = new Rect(frameRect.right() - Config.margin
				- Resources.sprites[21].getWidth(), frameRect.y
				+ bahh2, offx + Config.margin + Resources.sprites[21].getWidth(),
				Resources.sprites[21].getHeight() << 2);
		scrollOffset = 0;
		// For an arrow 16 pixels wide, the limit is 1024 and the step is 256. That is one pixel
		// per update, up to 4 pixels either way.
		scrollLimit = Resources.sprites[21].getWidth() << 6;
		scrollStep = scrollLimit >> 2;
		// Clears names so rows from an earlier show are not drawn before refreshScores runs.
		for (int i = 0; i < 10; i++) {
			names[i] = null;
		}
		// init high score records
		if (!Resources.useSystemFont) {
			Resources.loadFont(0);
		}
		ScoreStore.open(0);
		if (!ScoreStore.stores[0].isOpen() || !ScoreStore.stores[0].isValid()) {
			ScoreStore.stores[0].reset();
			// Seeds 4 levels with 10 entries each, with scores 5000, 10000, ... 50000.
			for (int level = 1; level <= 4; level++) {
				for (int i = 0; i < 10; i++) {
					ScoreEntry se = new ScoreEntry();
					se.level = level;
					se.state = 0;
					se.score = 5000 * (i + 1);
					se.name = "X-MAS";
					ScoreStore.Scores.add(se, true);
				}
			}
			ScoreStore.stores[0].save();
		}
		refreshScores();
	}

	public final void hide() {
		Resources.freeImages(new int[] { 2, 3, 4 });
		Resources.freeSprites(new int[] { 1, 21, 24 });
		Resources.freeFont(0);
	}

	public final void onStart() {
	}

	public final void onPause() {
		if (MainCanvas.sound.isEnabled()) {
			MainCanvas.sound.play(0, -1);
		}
	}

	private void refreshScores() {
		// read
		Vector scoresVector = ScoreStore.Scores.getScores(level);
		// A null vector counts as an empty list, so every name becomes null and no rows are drawn.
		int nscores = (scoresVector == null) ? 0 : scoresVector.size();
		for (int i = 0; i < 10; i++) {
			if (i < nscores) {
				ScoreEntry se = (ScoreEntry) scoresVector.elementAt(i);
				names[i] = new String(se.name);
				scores[i] = Integer.toString(se.score);
			} else {
				// Old score strings are left in place, but the null name keeps them from being
				// painted.
				names[i] = null;
			}
		}
	}

	public final void update(long delta) {
		// move the side arrows back and forth
		scrollOffset += scrollStep;
		// The step is a quarter of the limit, so the offset lands exactly on ±limit. From 0 it
		// goes 256, 512, 768, 1024, then reverses and runs down to -1024.
		if (scrollOffset >= scrollLimit || scrollOffset <= -scrollLimit) {
			scrollStep = -scrollStep;
		}
		canvas.repaint();
	}

	public final void onStop() {
	}

	public final void handleKey(int keyCode) {
		if (Input.isBackKey(keyCode)) {
			canvas.switchScreen(new MainMenu(canvas, 2));
			canvas.repaint();
		} else if (Input.isPressed(3)) {
			// Levels wrap within 1..4, matching the range the seeded entries and the text lookup
			// use.
			level--;
			if (level < 1) {
				level = 4;
			}
			refreshScores();
			canvas.repaint();
		} else if (Input.isPressed(4)) {
			level++;
			if (level > 4) {
				level = 1;
			}
			refreshScores();
			canvas.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x021702);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		TextRenderer.drawFrame(g, Resources.images[3], frameRect);
		g.drawImage(Resources.images[4],
				frameRect.centerX(),
				frameRect.y + Config.titleOffsetY, 3);
		Sprite bubbles = Resources.sprites[24];
		bubbles.setTransform(Sprite.TRANS_NONE);
		bubbles.setPosition(
				frameRect.x - Config.bubbleOffsetX, frameRect.bottom() - Config.bubbleOffsetY);
		bubbles.paint(g);
		bubbles.setTransform(Sprite.TRANS_MIRROR);
		bubbles.setPosition(
				frameRect.right() - (bubbles.getWidth() - Config.bubbleOffsetX),
				frameRect.bottom()
						- Config.bubbleOffsetY);
		bubbles.paint(g);
		Sprite bahn = Resources.sprites[21];
		bahn.setFrame(0);
		bahn.setPosition(layouts[1].right() - bahn.getWidth()
				+ (scrollOffset >> 8), layouts[1].centerY()
				- (bahn.getHeight() >> 1));
		bahn.paint(g);
		bahn.setFrame(1);
		bahn.setPosition(layouts[2].x - (scrollOffset >> 8), layouts[2].centerY()
				- (bahn.getHeight() >> 1));
		bahn.paint(g);
		if (Resources.useSystemFont) {
			g.setColor(0xe6bd00);
			g.setFont(Font.getDefaultFont());
			// Levels 1..4 select texts 9..12 as the level caption.
			g.drawString(Resources.texts.get(8 + level),
					frameRect.centerX(),
					layouts[1].centerY() - (Font.getDefaultFont().getHeight() >> 1),
					Graphics.TOP | Graphics.HCENTER);
			int rowy = listRect.y;
			for (int i = 0; i < 10; i++) {
				if (names[i] == null) {
					break;
				}
				// if not enough space stop drawing
				if (rowy + Font.getDefaultFont().getHeight()
						+ Font.getDefaultFont().getHeight() > frameRect.bottom()) {
					break;
				}
				rowy += Font.getDefaultFont().getHeight();
				g.drawString(Integer.toString(i + 1), listRect.x,
						rowy, Graphics.LEFT
								| Graphics.TOP);
				g.drawString(names[i],
						listRect.x + (Config.margin >> 1), rowy,
						Graphics.LEFT | Graphics.TOP);
				g.drawString(scores[i], listRect.right(), rowy,
						Graphics.RIGHT | Graphics.TOP);
				rowy += Font.getDefaultFont().getHeight();
			}
		} else {
			TextRenderer f = Resources.fonts[0];
			f.drawChars(g, Resources.texts.get(8 + level).toCharArray(),
					frameRect.centerX(),
					layouts[1].centerY(),
					Graphics.HCENTER | Graphics.VCENTER);
			int rowy = listRect.y;
			for (int i = 0; i < 10; i++) {
				if (names[i] == null) {
					break;
				}
				// if not enough space stop drawing
				if (rowy + f.getHeight() > frameRect.bottom()) {
					break;
				}
				f.drawChars(g, Integer.toString(i + 1).toCharArray(),
						listRect.x, rowy, Graphics.LEFT
								| Graphics.TOP);
				// The name indent is twice the margin here, but half the margin in the system-font
				// branch.
				f.drawChars(g, names[i].toCharArray(), listRect.x
						+ (Config.margin << 1), rowy, Graphics.LEFT
								| Graphics.TOP);
				f.drawChars(g, scores[i].toCharArray(),
						listRect.right(), rowy, Graphics.RIGHT
								| Graphics.TOP);
				rowy += f.getHeight();
			}
		}
		Sprite back = Resources.sprites[1];
		// Frame 5 of the shared button sprite is drawn as the back button.
		back.setFrame(5);
		back.setPosition(layouts[0].x, layouts[0].y);
		back.paint(g);
	}
}
