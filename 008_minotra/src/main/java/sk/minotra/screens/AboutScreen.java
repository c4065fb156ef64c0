/*
 * Shows a scrollable about panel. enter loads images, sprites and texts, lays out the panel, text
 * area and helper rectangles, and fills a ScrollText with two text entries plus the MIDlet name
 * and version. animate moves scrollY on up or down input and repaints only when it changed. paint
 * draws the panel, the text at scrollY, and a logo clipped to the text area. enter must run before
 * animate or paint, since both use the rectangles and text box it builds.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.Game;
import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;
import sk.minotra.effects.ScrollText;

	public final class AboutScreen implements Screen
	{
		private GameView canvas;

		private boolean dirty;

		/**
		 * Index 0 is the bottom-right corner icon, 1 the strip above the text area and 2 the strip
		 * below it, where the scroll arrows go.
		 */
		private Rect[] rects = new Rect[3];
		private Rect panel;
		private Rect textArea;
		/**
		 * Static, so every instance shares it; each enter replaces it.
		 */
		private static ScrollText textBox;

		/**
		 * Pixel offset into the text content, kept between 0 and the overflow by animate.
		 */
		private int scrollY;

		public AboutScreen(GameView gameView)
		{
			canvas = gameView;
		}

		public final void enter()
		{
			GameResources.loadImages(new int[] { 3, 4 });
			GameResources.loadSprites(new int[] { 1, 2, 25, 23 });

			int x;
			int y;
			int iconWidth;
			int iconHeight;

			iconWidth = GameResources.sprites[1].getWidth();
			iconHeight = GameResources.sprites[1].getHeight();

			// Centers by halving the spare width with a shift; a 240 screen and 200 panel give x =
			// 20.
			x = (GameView.screenWidth - GameConfig.panelWidth) >> 1;
			y = (GameView.screenHeight - GameResources.images[3].getHeight()) >> 1;

			// Moves the panel down by half the header and shortens it by the whole header.
			panel = new Rect(x, y + (GameConfig.headerHeight >> 1), GameConfig.panelWidth, GameResources.images[3]
					.getHeight()
					- GameConfig.headerHeight);

			rects[0] = new Rect(GameView.screenWidth - iconWidth, GameView.screenHeight - iconHeight, iconWidth,
					iconHeight);

			int iconHalf;

			iconHalf = GameResources.images[4].getHeight() >> 1;

			// Top inset is half the icon image height and the bottom inset a quarter; an icon 40
			// high gives 20 above and height panel.height - 30.
			textArea = new Rect(panel.x + GameConfig.padding, panel.y + iconHalf, panel.width
					- (GameConfig.padding << 1), panel.height - iconHalf - (iconHalf >> 1));

			rects[1] = new Rect(panel.x, panel.y + GameConfig.lineSpacing, panel.width, textArea.y - panel.y
					- GameConfig.padding);

			rects[2] = new Rect(panel.x, textArea.bottom() + GameConfig.padding - GameConfig.lineSpacing, panel.width,
					panel.bottom() - textArea.bottom() - GameConfig.padding);

			GameResources.loadImages(new int[] { 1 });
			GameResources.loadTexts(0);

			scrollY = 0;

			Font font;

			if (GameResources.systemFont)
			{
				// paint places the logo by the height of font 0
				GameResources.loadFont(0);
					font = Font.getFont(0, 0, Font.SIZE_SMALL);
				textBox = new ScrollText(font);
				textBox.setColor(230 << 16 | 189 << 8);
			}
			else
			{
				GameResources.loadTexts(0);
				textBox = new ScrollText(GameResources.fonts[0]);
			}

			String t = GameResources.texts.get(1) + "\n\n" + GameResources.texts.get(4);

			// blank lines leave room for the logo drawn below the text
			t = t
					+ "\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + ((MIDlet) Game.midlet).getAppProperty("MIDlet-Name").toUpperCase()
					+ ", " + ((MIDlet) Game.midlet).getAppProperty("MIDlet-Version");
			// Wrapping to the area width sets the content height that the scroll limit and arrow
			// test read.
			textBox.setText(t, textArea.width);
			textBox.layout();
		}

		public final void exit()
		{
			GameResources.releaseImages(new int[] { 2, 3, 4, 1 });
			GameResources.releaseSprites(new int[] { 1, 2, 23, 25 });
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

		public final void animate(long time)
		{
			dirty = false;

			// One press scrolls half a font height, so a 14 pixel font moves 7 pixels.
			if (Input.isPressed(1))
			{
				if (GameResources.systemFont)
					scrollY -= Font.getDefaultFont().getHeight() >> 1;
				else
					scrollY -= GameResources.fonts[0].getHeight() >> 1;

				if (scrollY < 0)
					scrollY = 0;

				dirty = true;
			}
			else if (Input.isPressed(2))
			{
				int limit;

				// Zero when the text fits, which keeps down presses from scrolling at all.
				limit = Math.max(0, textBox.getContentHeight() - textArea.height);

				if (GameResources.systemFont)
					scrollY += Font.getDefaultFont().getHeight() >> 1;
				else
					scrollY += GameResources.fonts[0].getHeight() >> 1;

				if (scrollY > limit)
					scrollY = limit;

				dirty = true;
			}

			if (dirty)
				canvas.repaint();
		}

		public final void handleKey(int keyCode)
		{
			if (Input.isFire(keyCode))
			{
				// Fire leaves for the mode select screen.
				canvas.replaceScene(new ModeSelectScreen(canvas, 1));
				canvas.repaint();
			}
		}

		public final void paint(Graphics g)
		{
			g.setColor((2 << 16) | (23 << 8) | (2 << 0));
			g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

			Sprite s;

			s = GameResources.sprites[25];

			// The transform stays on the sprite between calls, so it is reset before the
			// unmirrored draw.
			s.setTransform(Sprite.TRANS_NONE);
			s.setPosition(0, 0);
			s.paint(g);

			s.setTransform(Sprite.TRANS_MIRROR);
			s.setPosition(GameView.screenWidth - s.getWidth(), 0);
			s.paint(g);

			s = GameResources.sprites[23];

			s.setTransform(Sprite.TRANS_NONE);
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

			// Arrows appear only when the text overflows the area.
			if (textBox.getContentHeight() > textArea.height)
			{
				s = GameResources.sprites[2];

				s.setFrame(0);
				s.setPosition(rects[1].centerX() - (s.getWidth() >> 1), rects[1].bottom() - s.getHeight());
				s.paint(g);

				s.setFrame(1);
				s.setPosition(rects[2].centerX() - (s.getWidth() >> 1), rects[2].y);
				s.paint(g);
			}

			textBox.draw(g, textArea, scrollY, Graphics.TOP | Graphics.LEFT);

			// Limits the logo to the text area so it scrolls out of view with the text.
			g.setClip(textArea.x, textArea.y, textArea.width, textArea.height);
			{
				Image image;
				Rect r;

				image = GameResources.images[1];
				// Sets the logo three font heights above the content end, minus scrollY, so it
				// sits in the blank lines; content 300, area y 50, image 40, font 10 and scroll 0
				// give y = 280.
				r = new Rect((GameView.screenWidth >> 1) - (image.getWidth() >> 1), textBox.getContentHeight()
						+ textArea.y - image.getHeight() - scrollY - (GameResources.fonts[0].getHeight() << 1)
						- GameResources.fonts[0].getHeight(), image.getWidth(), image.getHeight());

				g.drawImage(GameResources.images[1], r.x, r.y, Graphics.TOP | Graphics.LEFT);
			}

			// Restores the full clip so the corner icon is visible.
			g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

			s = GameResources.sprites[1];

			s.setFrame(5);
			s.setPosition(rects[0].x, rects[0].y);
			s.paint(g);
		}
	}
