/*
 * Shows one message string from text set 0, centred on a filled background, with soft-key button
 * sprites in the two bottom corners, and acts on the player's key. load() brings in the images,
 * the button sprite, the texts and, when the system font is off, bitmap font 0, and release()
 * unloads them again. onShow and onHide start and stop sound through the shared engine. Select
 * shuts the MIDlet down, and back opens MainMenu with the stage this screen was built with.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class MessageScreen implements Screen {

	private MainCanvas game;
    /* hold coordinates for buttons */
	private Rect[] arrows; 
    /* hold stage-- needed to switch stage for main menu */
    private int stage;

	public MessageScreen( MainCanvas game, int stage ) {
		arrows = new Rect[2];
		this.game = game;
        this.stage = stage;
	}

	public void load() {
		Resources.loadImages( new int[] { 2, 15 } );
		Resources.loadSprites( new int[] { 1 } );
	
		int xButWidth = Resources.sprites[1].getWidth();
		int xButHeight = Resources.sprites[1].getHeight();
        // Puts the top of image 15 so that the image is vertically centred, for example screen
        // height 320 and image height 100 give 160 - 50 = 110.
        int xButY = ( MainCanvas.screenHeight >> 1 )
                 - ( Resources.images[15].getHeight() >> 1);
        Rect dialog = new Rect( xButWidth,
                                xButY,
                                MainCanvas.screenWidth - ( xButWidth << 1),
                                Resources.images[15].getHeight() );
        
        // Both rects take the size of the button sprite and sit on the bottom edge, for example a
        // 40x30 sprite on a 240x320 screen gives (0,290) and (200,290).
        arrows[0] = new Rect( 0, MainCanvas.screenHeight - xButHeight,
                              xButWidth, xButHeight );
        arrows[1] = new Rect( MainCanvas.screenWidth - xButWidth,
                              MainCanvas.screenHeight - xButHeight,
                              xButWidth, xButHeight );

        // Text set 0 supplies the string at index 2 that paint draws.
        Resources.loadTexts( 0 );
        
        // The bitmap font is needed only when the system font is off, because only that branch of
        // paint uses fonts[0].
        if (!Resources.useSystemFont)
            Resources.loadFonts( 0 );
	}

	public void release() {

		Resources.unloadImages( new int[] { 2, 15 } );
		Resources.unloadSprites( new int[] { 1 } );

        Resources.unloadFonts( 0 );

	}

	public void onHide() {
		MainCanvas.engine.stopAll();
	}

	public void onShow() {
		MainCanvas.engine.play( 0, -1 );
	}

	public void update( long elapsedTime ) {
	}

	public void paint( Graphics g ) {
		Resources.selectSet( 2 );

        g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		// clear the screen
		g.setColor( 94, 18, 48 );
		g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

        g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		// clear the screen
		g.setColor( 94, 18, 48 );
		g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
        
        if (Resources.useSystemFont)
        {
            g.setFont( Font.getDefaultFont() );
            g.setColor( 0xd2c61c );
            // The anchor is TOP, so y is raised by half the font height to centre the text, while
            // the bitmap font branch centres with VCENTER instead.
            g.drawString(Resources.texts[0].getText( 2 ), 
                         MainCanvas.screenWidth >> 1,
                         ( MainCanvas.screenHeight >> 1) - ( Font.getDefaultFont().getHeight() >> 1),
                         Graphics.TOP | Graphics.HCENTER);
            g.setColor( 0x000000 );
        }
        else
        {
            Resources.fonts[0]
                     .drawText(g,
                              Resources.texts[0]
                              .getText( 2 ).toCharArray(),
                              MainCanvas.screenWidth >> 1, 
                              MainCanvas.screenHeight >> 1,
                              Graphics.VCENTER | Graphics.HCENTER );
        }

		/* paint back/next buttons */

		Sprite buttons = Resources.sprites[1];
		// One Sprite object draws both buttons, so the frame and position must be set again before
		// each paint.
		buttons.setFrame( 3 );
		buttons.setPosition( arrows[0].x, arrows[0].y );
		buttons.paint( g );
		buttons.setFrame( 4 );
		buttons.setPosition( arrows[1].x, arrows[1].y );
		buttons.paint( g );

	}

	public void onKeyPressed() {
	}

	public void onKeyReleased( int keyCode ) {
		// Any key other than select or back changes nothing but still causes a repaint.
		if (Keys.isSelect( keyCode )) {
            GameMidlet.shutdown();
		} else if (Keys.isBack( keyCode ) ) {
			game.setScreen( new MainMenu( game, stage ) );
		}
		game.repaint();
	}
}
