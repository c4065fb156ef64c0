/*
 * Shows a framed message panel with text entry 2 from Resources and two corner buttons. A confirm
 * key calls AppController.proceed, and a back key replaces this screen with a LevelMenu for the
 * same stage. Touches on the corner buttons press key codes -6 or -7. Back keys are handled at
 * once, while other codes count only when they belong to the last touched button.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppController;
import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class StageScreen implements Screen {
	public StageScreen(GameCanvas canvas, int i) {
		this.canvas = canvas;
		this.stage = i;
	}

	public void enter() {
		Resources.loadImages(new int[]{3,4});
		Resources.loadSprites(new int[]{1,23,25});

		int buttonW = ((Layer)(Resources.sprites[1])).getWidth();
		int buttonH = ((Layer)(Resources.sprites[1])).getHeight();
		int nameX = (GameCanvas.screenWidth - Metrics.panelWidth) >> 1;
		int nameY = (GameCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
		int nameH = Resources.images[3].getHeight() - Metrics.panelMargin;
		nameH += (Metrics.panelMargin >> 1);
		// Panel geometry matches NameEntryScreen's input box: image height less the margin, moved
		// down by half the margin.
		message = new Rect(nameX, nameY + (Metrics.panelMargin >> 1), Metrics.panelWidth, nameH - (Metrics.panelMargin >> 1));

		buttons[0] = new Rect(0, GameCanvas.screenHeight - buttonH, buttonW, buttonH);
		buttons[1] = new Rect(GameCanvas.screenWidth - buttonW, GameCanvas.screenHeight - buttonH, buttonW, buttonH);
		if(!Resources.useSystemFont){
			Resources.loadFont(0);
		}
	}

	public void exit() {
		Resources.unloadImages(new int[]{2,3,4});
		Resources.unloadSprites(new int[]{1,23,25});
		Resources.unloadFont(0);
	}

	public void pause() {
	}

	public void resume() {
		if(GameCanvas.music.isEnabled()){
            GameCanvas.music.play(0, -1);
        }
	}

	public void update(long delta) {
	}

	public void paint(Graphics g) {
		g.setColor(0x021702);
		//bg
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		//corners
		Sprite spr = Resources.sprites[25];
        spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(0, 0);
		spr.paint(g);
		spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(GameCanvas.screenWidth - spr.getWidth(), 0);
		spr.paint(g);

		//message panel
		spr = Resources.sprites[23];
        spr.setTransform(Sprite.TRANS_NONE);
		spr.setPosition(message.x - Metrics.sideOffset, message.centerY() - (spr.getHeight() >> 1));
		spr.paint(g);
        spr.setTransform(Sprite.TRANS_MIRROR);
		spr.setPosition(message.right() - (spr.getWidth() - Metrics.sideOffset), message.centerY() - (spr.getHeight() >> 1));
		spr.paint(g);

		g.setColor(0x053d01);
		g.fillRect(message.x, message.y, message.width, message.height);

		g.drawImage(Resources.images[4], message.centerX(), message.y - Metrics.titleOffset, Graphics.HCENTER | Graphics.VCENTER);


        if(Resources.useSystemFont){
            g.setFont(Font.getDefaultFont());
            g.setColor(0xe6bd00);
            // The string is anchored at its top, so it is raised by half the font height to sit
            // centered on the screen middle.
            g.drawString(Resources.texts.get(2), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) -  (Font.getDefaultFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER );
            g.setColor(0x000000);
        }else{
            Resources.fonts[0].drawChars(g, Resources.texts.get(2).toCharArray(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

		spr = Resources.sprites[1];
		spr.setFrame(3);
		spr.setPosition(buttons[0].x, buttons[0].y);
		spr.paint(g);
		spr.setFrame(4);
		spr.setPosition(buttons[1].x, buttons[1].y);
		spr.paint(g);


	}
	private void handleKey(int key){
		if(Keys.isConfirm(key)) {
			// Confirm is tested first, so a code that is both confirm and back proceeds.
			AppController.proceed();
		}else if(Keys.isBack(key)){
            canvas.setScreen(new LevelMenu(canvas,stage));
		}
       
		canvas.repaint();
	}
	public void pointerPressed(int x, int y) {
		for(int i=0; i<buttons.length; i++){
			if(buttons[i].contains(x, y)){
				selected = i;
				switch(selected){
				case 0: {
					Keys.press(-6);
					break;
				}
				case 1: {
					Keys.press(-7);
					break;
				}
				default: {
					Keys.press(53);
				}
				}
				// Stops at the first hit, so one touch presses one key.
				return;
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if(!buttons[selected].contains(x, y)){
			switch(selected){
				case 0: {
					Keys.release(-6);
					break;
				}
				case 1: {
					Keys.release(-7);
					break;
				}
				default: {
					Keys.release(53);
				}
			}
			// After the old key is withdrawn the touch is tested again, so sliding onto the other
			// button presses that button's key.
			pointerPressed(x, y);
		}

	}

	public void keyPressed(int key) {
		// Back keys act whatever button was touched and are then released so they act once.
		if(Keys.isBack(key)){
			handleKey(key);
			Keys.release(key);
			return;
		}
		// Other keys count only if the code of the last touched button is down. Before any touch
		// selected is 0, so -6 is checked.
		switch(selected){
			case 0:
				if(Keys.isPressed(-6)){
					handleKey(-6);
					Keys.release(-6);
					return;
				}
				break;
			case 1:
				if(Keys.isPressed(-7)){
					handleKey(-7);
					Keys.release(-7);
					return;
				}
				break;
			default:
				if(Keys.isPressed(53)){
					handleKey(53);
					Keys.release(53);
				}
		}
	}

	private GameCanvas canvas;
	private int selected;
	private int stage;

	private Rect[] buttons = new Rect[2];
	private Rect message;
}
