/*
 * Shows a scrolling-free high-score table for one of four game modes, switched with left and right
 * keys, with fire returning to the mode selection screen. enter() loads images and sprites,
 * derives every layout rectangle from their sizes, seeds the score store with default entries when
 * slot 0 is missing or invalid, and then fills the name and score arrays through loadScores().
 * animate() swings a fixed-point offset back and forth that paint() uses to slide two arrow
 * sprites. paint() draws the table with either the system font or a bitmap font, and it relies on
 * enter() having built the rectangles first.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.ScreenManager;
import sk.minotra.fonts.BitmapFont;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;
import sk.minotra.scores.HighScoreRecord;

	public final class HighScoreScreen implements Screen
	{
		private GameView canvas;

		/**
		 * Index 0 is the bottom-right icon area, index 1 the band holding the left arrow, index 2
		 * the band holding the right arrow.
		 */
		private Rect[] rects = new Rect[3];
		private Rect panel;
		private Rect contentArea;

		/**
		 * Oscillates between -scrollLimit and +scrollLimit; scrollSpeed changes sign at each end.
		 */
		private int scrollOffset;
		private int scrollSpeed;
		private int scrollLimit;

		/**
		 * A null name marks the end of the filled rows; a score entry is read only where its name
		 * is non-null.
		 */
		private String[] names = new String[10];
		private String[] scores = new String[10];

		/**
		 * Mode number kept in the range 1 to 4; it also picks the title text at index 8 +
		 * selected.
		 */
		private int selected;

		public HighScoreScreen(GameView gameView, int selected)
		{
			canvas = gameView;

			this.selected = selected;
		}

		public final void enter()
		{
			GameResources.loadImages(new int[] { 3, 4 });
			GameResources.loadSprites(new int[] { 1, 21, 23, 25 });

			int x;
			int y;
			int iconWidth;
			int iconHeight;

			iconWidth = GameResources.sprites[1].getWidth();
			iconHeight = GameResources.sprites[1].getHeight();

			x = (GameView.screenWidth - GameConfig.panelWidth) >> 1;
			y = (GameView.screenHeight - GameResources.images[3].getHeight()) >> 1;

			// The panel is shifted down by half the header height and made one header height
			// shorter than image 3.
			panel = new Rect(x, y + (GameConfig.headerHeight >> 1), GameConfig.panelWidth, GameResources.images[3]
					.getHeight()
					- GameConfig.headerHeight);

			rects[0] = new Rect(GameView.screenWidth - iconWidth, GameView.screenHeight - iconHeight, iconWidth,
					iconHeight);

			int iconHalf;

			iconHalf = GameResources.images[4].getHeight() >> 1;

			contentArea = new Rect(panel.x + GameConfig.padding, panel.y + iconHalf + (GameResources.sprites[21]
					.getHeight() >> 1), panel.width - (GameConfig.padding << 1), panel.height - iconHalf
					- (iconHalf >> 1) - (GameResources.sprites[21].getHeight() >> 1));

			rects[1] = new Rect(0, panel.y + (GameResources.sprites[21].getHeight() >> 1), x + GameConfig.padding
					+ GameResources.sprites[21].getWidth(), GameResources.sprites[21].getHeight() << 2);

			rects[2] = new Rect(panel.right() - GameConfig.padding - GameResources.sprites[21].getWidth(), panel.y
					+ (GameResources.sprites[21].getHeight() >> 1), x + GameConfig.padding
					+ GameResources.sprites[21].getWidth(), GameResources.sprites[21].getHeight() << 2);

			scrollOffset = 0;
			// Width shifted left by 6 in 8-bit fixed point is a quarter of the sprite width in
			// pixels; for a 16-pixel sprite the limit is 1024 and the speed 256, so the arrows
			// move 1 pixel per frame over a ±4 pixel swing, and the limit is always an exact
			// multiple of the speed.
			scrollLimit = GameResources.sprites[21].getWidth() << 6;
			scrollSpeed = scrollLimit >> 2;

			// Cleared so that no stale rows can be drawn before loadScores() runs.
			for (int i = 0; i < 10; i++)
			{
				names[i] = null;
			}

			if (!GameResources.systemFont)
				GameResources.loadTexts(0);

			ScreenManager.openSlot(0);
			if (!ScreenManager.slots[0].exists() || !ScreenManager.slots[0].isValid())
			{
				// fill the table with default scores for every mode
				ScreenManager.slots[0].create();

				HighScoreRecord r;

				// Modes 1 to 4 match the range that handleKey() cycles through; each mode gets 10
				// entries worth 5000 to 50000.
				for (int n = 1; n <= 4; n++)
				{
					for (int i = 0; i < 10; i++)
					{
						r = new HighScoreRecord();
						r.mode = n;
						r.extra = 0;
						r.score = (i + 1) * 5000;
						r.name = "X-MAS";

						ScreenManager.ScoreStore.add(r, true);
					}
				}

				ScreenManager.slots[0].close();
			}

			loadScores();
		}

		public final void exit()
		{
			GameResources.releaseImages(new int[] { 2, 3, 4 });
			GameResources.releaseSprites(new int[] { 1, 21, 23, 25 });
			GameResources.setMusic(0);
		}

		public final void pause()
		{
		}

		public final void resume()
		{
		}

		public final void update()
		{
			if (GameView.audio.isPlaying())
			{
				GameView.audio.play(0, -1);
			}
		}

		private void loadScores()
		{
			int limit;
			Vector v;
			HighScoreRecord r;

			// The result may be null; limit then stays 0 and every row is cleared.
			v = ScreenManager.ScoreStore.getScores(selected);

			limit = 0;
			if (v != null)
			{
				limit = v.size();
			}

			// At most 10 records are copied, and any further records are ignored.
			for (int i = 0; i < 10; i++)
			{
				if (i < limit)
				{
					r = (HighScoreRecord) v.elementAt(i);

					names[i] = new String(r.name);
					scores[i] = Integer.toString(r.score);
				}
				else
				{
					names[i] = null;
				}
			}
		}

		public final void animate(long time)
		{
			// The speed reverses only after the offset reaches a limit, so the next step moves it
			// back inside the range.
			scrollOffset += scrollSpeed;

			if (scrollOffset >= scrollLimit || scrollOffset <= -scrollLimit)
				scrollSpeed = -scrollSpeed;

			canvas.repaint();
		}

		public final void handleKey(int keyCode)
		{
			if (Input.isFire(keyCode))
			{
				// Fire leaves this screen; the scene swap happens before the repaint so that the
				// new screen is drawn.
				canvas.replaceScene(new ModeSelectScreen(canvas, 2));
				canvas.repaint();
			}
			else if (Input.isPressed(3))
			{
				// Wraps around at the low end: from mode 1, left gives 0, which becomes 4.
				selected--;
				if (selected < 1)
					selected = 4;

				loadScores();

				canvas.repaint();
			}
			else if (Input.isPressed(4))
			{
				selected++;
				if (selected > 4)
					selected = 1;

				loadScores();

				canvas.repaint();
			}
		}

		public final void paint(Graphics g)
		{
			// Packs the red, green and blue components into one 0xRRGGBB value.
			g.setColor((2 << 16) | (23 << 8) | (2 << 0));
			g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

			Sprite s;

			s = GameResources.sprites[25];

			s.setTransform(Sprite.TRANS_NONE);
			s.setPosition(0, 0);
			s.paint(g);

			// The same sprite is mirrored so that it decorates the opposite top corner.
			s.setTransform(Sprite.TRANS_MIRROR);
			s.setPosition(GameView.screenWidth - s.getWidth(), 0);
			s.paint(g);

			s = GameResources.sprites[23];

			s.setTransform(Sprite.TRANS_NONE);
			// The decoration is centred vertically on the panel's bottom edge, offset outward by
			// arrowInset.
			s.setPosition(panel.x - GameConfig.arrowInset, panel.bottom() - (s.getHeight() >> 1));
			s.paint(g);

			s.setTransform(Sprite.TRANS_MIRROR);

			s.setPosition(panel.right() - (s.getWidth() - GameConfig.arrowInset), panel.bottom()
					- (s.getHeight() >> 1));
			s.paint(g);

			g.setColor(5, 61, 1);
			g.fillRect(panel.x, panel.y, panel.width, panel.height);

			g.drawImage(GameResources.images[4], panel.centerX(), panel.y - GameConfig.iconOffset, Graphics.HCENTER
					| Graphics.VCENTER);

			// scrollOffset is fixed point, shifted by 8 bits
			s = GameResources.sprites[21];
			
			s.setFrame(0);
			// A positive offset moves the left arrow right and the right arrow left, so the two
			// arrows pulse toward and away from each other.
			s.setPosition(rects[1].right() - s.getWidth() + (scrollOffset >> 8), rects[1].centerY()
					- (s.getHeight() >> 1));
			s.paint(g);

			s.setFrame(1);
			s.setPosition(rects[2].x - (scrollOffset >> 8), rects[2].centerY() - (s.getHeight() >> 1));
			s.paint(g);

			if (GameResources.systemFont)
			{
				int y;

				g.setColor((230 << 16) | (189 << 8) | (0 << 0));
				g.setFont(Font.getDefaultFont());

				g.drawString(GameResources.texts.get(8 + selected), panel.centerX(), rects[1].centerY()
						- (Font.getDefaultFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);

				y = contentArea.y;
				for (int i = 0; i < 10; i++)
				{
					if (names[i] == null)
						break;

					// The row advance happens both before and after drawing, so each row uses two
					// font heights and the first row starts one height below contentArea. The loop
					// stops before any row that would pass the panel's bottom.
					y += Font.getDefaultFont().getHeight();
					if ((y + Font.getDefaultFont().getHeight()) > panel.bottom())
						break;

					g.drawString(Integer.toString(i + 1), contentArea.x, y, Graphics.TOP | Graphics.LEFT);

					g.drawString(new StringBuffer().append("  ").append(names[i]).toString(), contentArea.x
							+ (GameConfig.padding >> 1), y, Graphics.TOP | Graphics.LEFT);

					g.drawString(scores[i], contentArea.right(), y, Graphics.TOP | Graphics.RIGHT);

					y += Font.getDefaultFont().getHeight();
				}
			}
			else
			{
				BitmapFont f;
				int y;

				f = GameResources.fonts[0];

				f.drawText(g, GameResources.texts.get(8 + selected).toCharArray(), panel.centerX(), rects[1].centerY(),
						Graphics.HCENTER | Graphics.VCENTER);

				y = contentArea.y;
				for (int i = 0; i < 10; i++)
				{
					// loadScores() fills the rows contiguously, so the first null ends the list.
					if (names[i] == null)
						break;

					// Bitmap rows use a single font height each, with no leading gap.
					if ((y + f.getHeight()) > panel.bottom())
						break;

					f.drawText(g, Integer.toString(i + 1).toCharArray(), contentArea.x, y, Graphics.TOP
							| Graphics.LEFT);

					f.drawText(g, names[i].toCharArray(), contentArea.x + (GameConfig.padding << 1), y,
							Graphics.TOP | Graphics.LEFT);

					f.drawText(g, scores[i].toCharArray(), contentArea.right(), y, Graphics.TOP | Graphics.RIGHT);

					y += f.getHeight();
				}
			}

			s = GameResources.sprites[1];

			// Frame 5 of sprite 1 is drawn in the bottom-right icon area.
			s.setFrame(5);
			s.setPosition(rects[0].x, rects[0].y);
			s.paint(g);
		}
	}
