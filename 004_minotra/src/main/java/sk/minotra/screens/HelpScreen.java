/*
 * Shows a scrollable page of help text inside a centred panel, with a button sprite and label in
 * the bottom-right corner. show() loads the resources, works out the panel, the text area and the
 * strips above and below it, and wraps the text once. update() and keyPressed() both run
 * handleInput(), which moves scrollY by half a font line and asks for a repaint. paint() draws the
 * background, panel, decorations, the scroll arrows (only when the text overflows), the text
 * offset by scrollY, and the button. show() must run before paint() or handleInput(), since they
 * use textBox and the rectangles it builds.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;
import sk.minotra.input.TextBox;

public final class HelpScreen implements Screen {

	private boolean dirty;
	private Button []buttonRects = new Button[3];
	private Button titleRect, textRect;
	
	private MainCanvas host;
	
	public HelpScreen (MainCanvas host)
	{
		this.host = host;
	}
	
	public final void show() {
		
		Resources.loadImages(new int[]{3, 4});
		Resources.loadSprites(new int[]{1, 2, 24});
		
		int buttonWidth = Resources.sprites[1].getWidth();
		int buttonHeight = Resources.sprites[1].getHeight();
		int titleWidth = Layout.panelWidth;
		int titleHeight = Resources.images[3].getHeight();
		
		// Centres the panel by halving the spare space: a 240-pixel screen and a 200-pixel panel
		// give x = 20.
		titleRect = new Button((MainCanvas.screenWidth - titleWidth) >> 1, (MainCanvas.screenHeight - titleHeight) >> 1, titleWidth, titleHeight);
		
		buttonRects[0] = new Button(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);//button at the end
		
		int deltaY = Resources.images[4].getHeight() >> 1;
		// The text area is inset by the margin on both sides and starts half a divider height
		// below the panel top. Its bottom ends a quarter divider height above the panel bottom:
		// with deltaY = 20 it starts 20 pixels down and stops 10 pixels short.
		textRect = new Button(titleRect.x + Layout.margin, titleRect.y + deltaY, titleRect.width - (Layout.margin << 1), titleRect.height - deltaY - (deltaY >> 1));
		// The strip between the panel top and the text area, less the margin; paint() places the
		// up arrow in it.
		buttonRects[1] = new Button(titleRect.x, titleRect.y, titleRect.width, textRect.y - titleRect.y - Layout.margin);
		// The matching strip from below the text area to the panel bottom, which holds the down
		// arrow.
		buttonRects[2] = new Button(titleRect.x, textRect.bottom() + Layout.margin, titleRect.width, titleRect.bottom() - textRect.bottom() - Layout.margin);
		
		// Each show() starts at the top of the text.
		scrollY = 0;

		//initialize text box
		String help;
		
		if (Resources.useSystemFont) {
			textBox = new TextBox(Font.getDefaultFont());
			textBox.setColor(0xe6bd00);
		} else {
			Resources.loadFont(0);

			textBox = new TextBox(Resources.fonts[0]);
		}

		//create help text
		help = Resources.texts.get(1) + "\n\n" + Resources.texts.get(28);
		
		// Wraps to the text area's width; layout() has to follow before getTextHeight() or paint()
		// give correct results.
		textBox.setText(help, textRect.width);
		textBox.layout();
	}
	
	public final void hide() {
		Resources.freeImages(new int[]{2, 3, 4});
		Resources.freeSprites(new int[]{1, 2, 24});
		Resources.freeFont(0);
	}

	public final void pause() {
	}

	public final void goBack() {
		// Queues key code 0 on the host rather than switching screens directly.
		host.queueKey(0);
	}

	public final void update(long ms) {
		// Cleared before handleInput() so a repaint is asked for only when a scroll step ran.
		dirty = false;
		
		handleInput();
		
		if (dirty) {
			((Canvas)host).repaint();
		}
	}
	
	private void handleInput() {
		int fontHeight = 0, textBoxOffsetY = 0; 
		
		if (Keys.isActionDown(1)) { //scroll up in text
			
			if (Resources.useSystemFont) {
				// Each step is half a font line: a 16-pixel font scrolls 8 pixels per call,
				// clamped at 0 below.
				fontHeight = Font.getDefaultFont().getHeight() >> 1;
				scrollY -= fontHeight;
			} else {
				fontHeight = Resources.fonts[0].getHeight() >> 1; 
				scrollY -= fontHeight;
			}
			
			if (scrollY < 0) scrollY = 0;

			dirty = true;
			
		} else if (Keys.isActionDown(2)) { //scroll down in text
			
			// The largest scroll is the overflow height, and 0 when the text fits. Text 300 high
			// in a 200-high area allows scrolling to 100.
			textBoxOffsetY = Math.max(0, textBox.getTextHeight() - textRect.height);
			
			if (Resources.useSystemFont) {
				fontHeight = Font.getDefaultFont().getHeight() >> 1;
				scrollY += fontHeight;
			} else {
				fontHeight = Resources.fonts[0].getHeight() >> 1; 
				scrollY += fontHeight;
			}
			
			if (scrollY > textBoxOffsetY) scrollY = textBoxOffsetY;
			dirty = true;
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

		//draw text, and the correct scroll indicators
		if (textBox.getTextHeight() > textRect.height ) {
			//draw scroll indicators
			spr = (Sprite)Resources.sprites[2];
			spr.setFrame(0);
			// The up arrow is centred and bottom-aligned in the upper strip, next to the text.
			spr.setPosition(buttonRects[1].centerX() - (spr.getWidth() >> 1), buttonRects[1].bottom() - spr.getHeight());
			spr.paint(g);

			spr.setFrame(1);
			// The down arrow is centred and top-aligned in the lower strip.
			spr.setPosition(buttonRects[2].centerX() - (spr.getWidth() >> 1), buttonRects[2].y);
			spr.paint(g);
		}

		textBox.paint(g, textRect, scrollY, Graphics.TOP | Graphics.LEFT);
		
		//draw button
		spr = (Sprite)Resources.sprites[1];
		spr.setFrame(5);
		spr.setPosition(buttonRects[0].x,buttonRects[0].y);
		spr.paint(g);
		if (Resources.useSystemFont) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0xe6bd00);
			// Anchored BOTTOM|RIGHT at the button's left edge, so the label ends where the sprite
			// begins.
			g.drawString(Resources.texts.get(30), buttonRects[0].x, buttonRects[0].bottom(), Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			Resources.fonts[0].drawChars(g, Resources.texts.get(30).toCharArray(), buttonRects[0].x, buttonRects[0].bottom(), Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Static, so it is shared by all instances; each show() replaces it.
	 */
	private static TextBox textBox;

	private int scrollY;
	
	public final void resume() {
	}

	public final void keyPressed(int key) {
		// The back key returns to the list menu; any other key goes through the same scrolling as
		// update(), so a single press also scrolls.
		if (Keys.isBackKey(key))
		{
			host.setScreen(new ListMenuScreen(host, 1));
			((Canvas)host).repaint();
		}
		else {
			dirty = false;
			handleInput();
			if (dirty) {
				((Canvas)host).repaint();
			}
		}
	}
}
