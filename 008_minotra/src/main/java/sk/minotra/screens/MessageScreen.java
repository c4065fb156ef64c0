/*
 * Shows a full-screen message panel with text entry 2 of GameResources.texts centred on it,
 * decorative sprites around it, and two soft-key icons in the bottom corners. enter loads the
 * images, sprites and font that paint uses and builds the panel and button rectangles, so it must
 * run before the first paint. Select quits the game, Cancel replaces this scene with
 * ModeSelectScreen, and a pointer release only stops any playing audio.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Game;
import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;

public final class MessageScreen implements Screen {

	private GameView canvas;

	/**
	 * Index 0 is the bottom-left soft key and index 1 the bottom-right one, each the size of one
	 * frame of sprite 1.
	 */
	private Rect[] buttons = new Rect[2];

	/**
	 * Never read here except to pass on unchanged to ModeSelectScreen when Cancel is pressed.
	 */
	private int screenId;

	private Rect messageArea;

	public MessageScreen(GameView canvas, int screenId) 
	{
		this.canvas = canvas;
		this.screenId = screenId;
	}

	public void enter() {

		GameResources.loadImages(new int[] {3, 4});
		GameResources.loadSprites(new int[] {1, 23, 25});

		int letterW = GameResources.sprites[1].getWidth();
		int letterH = GameResources.sprites[1].getHeight();

		// Centres the panel horizontally; for example, a 240-px screen and a 200-px panel give x =
		// 20.
		int x = (GameView.screenWidth - GameConfig.panelWidth) >> 1;
		int y = (GameView.screenHeight - GameResources.images[3].getHeight()) >> 1;
		int h = GameResources.images[3].getHeight() - GameConfig.panelMargin;

		// The panel is panelMargin shorter than image 3 and shifted down by half that margin, so
		// the gap is split evenly above and below; for example, an image height of 100 and a
		// margin of 10 give h = 90 and an offset of 5.
		messageArea = new Rect(x, y + (GameConfig.panelMargin >> 1), GameConfig.panelWidth, h);

		buttons[0]  = new Rect(0,
				GameView.screenHeight - letterH, 
				letterW, letterH);
		buttons[1]  = new Rect(GameView.screenWidth - letterW,
				GameView.screenHeight - letterH, 
				letterW, letterH);

		// The bitmap font is only needed when text is not drawn with the device font.
		if (!GameResources.useNativeFont)
			GameResources.loadFont(0);

	}

	public void exit() {
		GameResources.releaseImages(new int[] {2, 3, 4});

		GameResources.releaseSprites(new int[] {1, 23, 25});
		GameResources.releaseFont(0);
	}

	public void pause() {	       
	}

	/**
	 * Touch input does not navigate on this screen.
	 */
	public void onPointerRelease() 
	{
		if (GameView.audio.isPlaying())
		{
			GameView.audio.stop(0, -1);
		}	
	}

	public void update(long dt) {
	}

	public void paint(Graphics g) {

		// background
		g.setColor(0x021702);
		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

		Sprite s = GameResources.sprites[25];
		// Sprites are shared through GameResources and keep their last transform, so each draw
		// sets the transform it needs; sprite 25 is drawn plain at the left and mirrored at the
		// right edge.
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition(0, 0);
		s.paint(g);

		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(GameView.screenWidth - s.getWidth(), 0);
		s.paint(g);

		s = GameResources.sprites[23];
		s.setTransform(Sprite.TRANS_NONE);
		// The arrow starts arrowInset pixels left of the panel, and the mirrored copy ends
		// arrowInset pixels past its right edge; both are vertically centred on the panel.
		s.setPosition(messageArea.x - GameConfig.arrowInset, messageArea.centerY() - (s.getHeight() >> 1));
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(messageArea.right() - (s.getWidth() - GameConfig.arrowInset), messageArea.centerY() - (s.getHeight() >> 1));
		s.paint(g);

		// The panel is filled after the arrows, so it covers the part of each arrow that overlaps
		// it.
		g.setColor(5, 61, 1);
		g.fillRect(messageArea.x, messageArea.y, messageArea.width, messageArea.height);

		g.drawImage(GameResources.images[4],
				messageArea.centerX(), 
				messageArea.y - GameConfig.imageOffsetY, 
				Graphics.HCENTER | Graphics.VCENTER);

		if (GameResources.useNativeFont)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(0xE6BD00);
			// MIDP text anchors cannot use VCENTER, so the string is anchored at TOP and raised by
			// half the font height to centre it on the screen.
			g.drawString(GameResources.texts.get(2), 
						GameView.screenWidth >> 1, 
						(GameView.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1), 
						Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x000000);
		}
		else
			GameResources.fonts[0].drawString(g, GameResources.texts.get(2).toCharArray(), 
					GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

		// navigation keys
		s = GameResources.sprites[1];
		// Frames 3 and 4 of sprite 1 are the icons drawn for the left and right soft keys.
		s.setFrame(3);
		s.setPosition(buttons[0].x, buttons[0].y);
		s.paint(g);
		s.setFrame(4);
		s.setPosition(buttons[1].x, buttons[1].y);
		s.paint(g);

	}

	public void onResume() {
	}

	public void onKeyPressed(int keyCode) 
	{
		if (Input.isSelectPressed(keyCode))
		{
			Game.exit();
		}
		else if (Input.isCancelPressed(keyCode))
		{
			canvas.replaceScene(new ModeSelectScreen(canvas, screenId));
		}

		// Repaints after every key, including keys that change nothing.
		canvas.repaint();
	}
}
