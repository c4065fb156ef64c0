/*
 * Shows a full-screen panel holding one menu text (entry 2 of Assets.menuData) with two buttons in
 * the bottom corners, and turns the confirm and back keys into leaving the app or going back to
 * the level screen. load must run before paint, because it fills messageRect and buttonRects,
 * which paint reads on every frame. release unloads the assets again. tick and activate do
 * nothing, so the screen only redraws after a key is handled.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Config;
import sk.minotra.GameCanvas;
import sk.minotra.GameMidlet;
import sk.minotra.util.Keys;
import sk.minotra.util.Offset;

public final class InfoScreen implements Screen {

	private GameCanvas canvas;
	/**
	 * Holds the bottom-left [0] and bottom-right [1] button boxes, each the size of sprite 1, set
	 * in load.
	 */
	private Offset buttonRects[] = new Offset[2];
	private int level;
	
	private Offset messageRect;
	
	public InfoScreen(GameCanvas canvas, int level) {
		super();
		this.canvas = canvas;
		this.level = level;
	}

	public void load() {
		Assets.loadImages(new int[] {3,4});
		Assets.loadSprites(new int[] {1,23,25});

		int btnWidth = Assets.sprites[1].getWidth();
		int btnHeight = Assets.sprites[1].getHeight();

		
		// Centres the panel across the screen and on the height of image 3, then shrinks it by the
		// inset. Example: screen 320 high, image 200, inset 20 gives panelY = 60 + 10 = 70 and
		// height 180, leaving 10 pixels at each end of the image's span.
		int panelX = ((GameCanvas.screenWidth - Config.panelWidth) >> 1);
		int panelY = ((GameCanvas.screenHeight - Assets.images[3].getHeight()) >> 1) + (Config.panelInset >> 1);
		int panelWidth = Config.panelWidth;
		int panelHeight = Assets.images[3].getHeight() - Config.panelInset;
		
		messageRect = new Offset(panelX, panelY, panelWidth, panelHeight);		
		buttonRects[0] = new Offset(0, GameCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
		buttonRects[1] = new Offset(GameCanvas.screenWidth - btnWidth, GameCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
		// The bitmap font is needed only when wideCharset is false; otherwise paint uses the
		// system default font.
		if (!Assets.wideCharset)
			Assets.loadFont(0);
	}

	public void release() {
		Assets.unloadImages(new int[] {2,3,4});
		Assets.unloadSprites(new int[] {1,23,25});
		Assets.unloadFont(0);
	}

	public void pause() {
		
	}
	
	public void poll() {
		// Whenever input is pending, slot 0 of the shared key buffer is set to -1.
		if (GameCanvas.keyBuffer.hasPending())
			GameCanvas.keyBuffer.set(0, -1);
	}
	
	public void tick(long dt) {
	}

	public void activate() {
	}


	/**
	 * Confirm ends the app and back swaps in a new LevelScreen for the same level; any key
	 * triggers a repaint.
	 */
	public void handleKey(int key) {
		if (Keys.isConfirm(key))
		{
			GameMidlet.shutdown();
		}
		else if (Keys.isBack(key))
		{
			canvas.setScreen(new LevelScreen(canvas, level));
		}
		((Canvas)canvas).repaint();
	}
	
	public void paint(Graphics g) {
		g.setColor(136962);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);

		Sprite s;
		s = Assets.sprites[25];
		// The corner sprite is shared and left mirrored by the last paint, so its transform is
		// reset before the left copy is drawn.
		s.setTransform(0);
		s.setPosition(0,0);
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(GameCanvas.screenWidth - s.getWidth(), 0);
		s.paint(g);
		
		s = Assets.sprites[23];
		s.setTransform(0);
		// The side sprites sit half below the panel's bottom edge.
		s.setPosition(messageRect.x - Config.sideOffset, messageRect.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(messageRect.right() - (s.getWidth() - Config.sideOffset), messageRect.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		
		
		g.setColor(5,61,1);
		g.fillRect(messageRect.x, messageRect.y, messageRect.width, messageRect.height);
		
		g.drawImage(Assets.images[4], messageRect.centerX(), messageRect.y - Config.titleOffset,
				Graphics.VCENTER | Graphics.HCENTER);

		
		if (Assets.wideCharset)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(15121664);
			// drawString is anchored at TOP, so the y is lifted by half the font height to centre
			// the line on the screen.
			g.drawString(Assets.menuData.getText(2), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1),
						Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);
		}
		else
			Assets.fonts[0].drawChars(g, Assets.menuData.getText(2).toCharArray(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
 			Graphics.VCENTER | Graphics.HCENTER);
		
		s = Assets.sprites[1];
		// Frames 3 and 4 of sprite 1 are the left and right button faces.
		s.setFrame(3);
		s.setPosition(buttonRects[0].x, buttonRects[0].y);
		s.paint(g);
		s.setFrame(4);
		s.setPosition(buttonRects[1].x, buttonRects[1].y);
		s.paint(g);
	}
}
