/*
 * Shows a fixed text from texts entry 2 on a centred panel with a logo and two corner decorations,
 * with an icon in each bottom corner for the soft keys. The left soft key quits the application.
 * The right soft key replaces this screen with the main menu and passes messageId along. init must
 * run before paint, because it loads the images and sprites and builds the rectangles that paint
 * reads; unload releases those resources again.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.gfx.TextRenderer;
import sk.minotra.ui.Input;
import sk.minotra.ui.Rect;

public final class MessageScreen implements Screen {
	private MainCanvas display;
	/**
	 * Index 0 is the bottom-left soft-key area and index 1 the bottom-right one, both the size of
	 * sprite 1; they only position the icons and are never hit-tested.
	 */
	private Rect[] buttons = new Rect[2];
	
	private Rect panel;
	/**
	 * Not read here except to hand on to MainMenu.
	 */
	private int messageId;
	
	public MessageScreen(MainCanvas display, int messageId) {
		this.display = display;
		this.messageId = messageId;
	}
	
	public void init() {
		Resources.loadImages( new int[] { 3,4 });
		Resources.loadSprites( new int[] { 1,24 });

		int buttonWidth = Resources.sprites[1].getWidth();
		int buttonHeight = Resources.sprites[1].getHeight();
		
		// Halving the spare width centres the panel, e.g. screenWidth 240 and panelWidth 200 give
		// (240 - 200) >> 1 = 20.
		int panelX = (MainCanvas.screenWidth - Config.panelWidth) >> 1;
		int panelY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;

		panel = new Rect(panelX, panelY, Config.panelWidth, Resources.images[3].getHeight());

		buttons[0] = new Rect( 0, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

		int iconWidth = buttonWidth;
		buttons[1] = new Rect(MainCanvas.screenWidth - iconWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

		// The bitmap font is loaded only when the system font is off; paint chooses its text path
		// by the same flag.
		if (!Resources.useSystemFont)
			Resources.loadFont(0);

	}
	
	public void unload() {
		Resources.unloadImages(new int[] { 2,3,4 });
		Resources.unloadSprites(new int[] { 1,24 });
		Resources.unloadFont(0);
	}
	
	public void hide() {
	}
	
	public void show() {
		if (MainCanvas.audioManager.isSoundEnabled())
			 MainCanvas.audioManager.play(0, -1);

	}

	public void update(long delta) {
	}
	

	public void paint(Graphics g) {
		// logo a menu
		g.setColor (0x21702);
		g.fillRect(0,0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		TextRenderer.drawPanel(g, Resources.images[3], panel);
		g.drawImage( Resources.images[4], panel.centerX(), panel.y + Config.logoOffsetY, Graphics.HCENTER|Graphics.VCENTER);

		Sprite s = Resources.sprites[24];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition (panel.x - Config.cornerOffsetX, panel.bottom() - Config.cornerOffsetY);
		s.paint (g);
		s.setTransform(Sprite.TRANS_MIRROR);
		// Mirrored copy placed so it sticks out past panel.right() by cornerOffsetX, just as the
		// first copy sticks out left of panel.x.
		s.setPosition (panel.right() - (s.getWidth()-Config.cornerOffsetX), panel.bottom() - Config.cornerOffsetY);
		s.paint (g);

		if (Resources.useSystemFont ) {
			g.setFont (Font.getDefaultFont());
			g.setColor (0xE6BD00);
			// The text is TOP-anchored, so half the font height is subtracted to centre it, e.g.
			// height 320 and font height 16 give y = 160 - 8 = 152.
			g.drawString(Resources.texts.get(2), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >>1), Graphics.HCENTER|Graphics.TOP);			
			g.setColor (0x00);
		}
		else 
			Resources.fonts[0].drawChars(g, Resources.texts.get(2).toCharArray(), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >>1, Graphics.HCENTER|Graphics.VCENTER);
		
		// -- soft key icons
		s = Resources.sprites[1];
		// Frame 3 is drawn at the left soft key and frame 4 at the right one.
		s.setFrame(3);
		s.setPosition(buttons[0].x, buttons[0].y);
		s.paint( g );

		s = Resources.sprites[1];
		s.setFrame(4);
		s.setPosition(buttons[1].x, buttons[1].y);
		s.paint( g );

	}
	
	public void onKeyDown() {
	}
	
	public void onKey (int keyCode) {
		if (Input.isLeftSoftKey(keyCode)) {
			GameMidlet.quit();
		} else if (Input.isRightSoftKey(keyCode)) {
			display.switchScreen(new MainMenu(display,messageId));
		}
		
		((Canvas)display).repaint();
	}
}
