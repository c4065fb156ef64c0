/*
 * Runs the startup sequence as a three-state machine: state 0 asks with the soft keys whether
 * music should play, state 1 shows the logo and state 2 the title image. advanceState performs
 * every transition, loading and releasing images and forcing an immediate repaint so the new state
 * is drawn at once. update counts the 3000 ms timer down in states 1 and 2, and a matching key
 * release skips ahead early. Leaving state 2 starts music if enabled and hands control to the main
 * menu.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Options;
import sk.minotra.Resources;
import sk.minotra.util.Keys;

public final class SplashScreen implements Screen {
	
	/**
	 * Set to 1 by onHide; onShow restarts music only while this is still 0, so music is not
	 * resumed after the screen has been hidden.
	 */
	private int paused = 0;
	
	private MainCanvas game;
	
	private int state;

	private long timer;
	
	public SplashScreen(MainCanvas game) {
		this.game = game;
	}

	public void load() {
		state = 0;
		
		//load resources
		Resources.loadTexts(0);
		Resources.loadSprite(1);
	}

	public void release() {
	}

	public void onHide() {
		MainCanvas.engine.stop();
		paused = 1;
	}

	public void onShow() {
		if (paused == 0) {
			if (MainCanvas.engine.isEnabled()) {
				MainCanvas.engine.play(0, -1);
			}
		}
	}

	/**
	 * State 0 has no case here, so the sequence waits for a soft key there. With a delta of 16 ms,
	 * the 3000 ms timer lasts about 188 frames.
	 */
	public void update(long delta) {

		switch (state) {
		
		//logo screen
		case 1:
			if (timer > 0) {
				timer -= delta;
				return;
			}
			advanceState();
		break;
		//title image
		case 2:
			if (timer > 0) {
				timer -= delta;
				return;
			}
			advanceState();
		break;

		}
	}
	
	private void advanceState() {
		switch (state) {
		case 0:
			
			//show the logo
			Resources.loadImage(1);
			Resources.loadSprite(1);
			timer = 3000;
			state = 1;

			game.repaint();
			game.serviceRepaints();
			
		break;

		case 1:
			
			//show the title image
			Resources.releaseImage(1); //release the logo
			Resources.loadImage(0);
			timer = 3000;
			state = 2;

			game.repaint();
			game.serviceRepaints();
		break;

		case 2:
			
			Resources.releaseImage(0);
			
			if (MainCanvas.engine.isEnabled()) {
				MainCanvas.engine.play(0, -1);
			}
			game.setScreen(new MainMenu(game, 0));
			
			game.repaint();
			game.serviceRepaints();
		break;
		}
	}

	public void paint(Graphics g) {
		switch (state) {
		case 0:
			
			// Both soft-key choices lead to advanceState, so the music choice must be made before
			// the logo appears.
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.setColor(94, 18, 48);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			g.drawString(Resources.texts[0].get(5), MainCanvas.screenWidth / 2, 
					MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
			
			//soft key icons
			Sprite s = Resources.sprites[1];
			s.setFrame(3);
			s.setPosition(0, MainCanvas.screenHeight - s.getHeight());
			s.paint(g);
			
			s.setFrame(4);
			s.setPosition(MainCanvas.screenWidth - s.getWidth(), MainCanvas.screenHeight - s.getHeight());
			s.paint(g);
			
		break;
		case 1:
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.setColor(94, 18, 48);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

			g.drawImage(Resources.images[1], 
					MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 
					Graphics.HCENTER | Graphics.VCENTER);
		break;
		case 2:
			g.drawImage(Resources.images[0], 0, 0, Graphics.TOP + Graphics.LEFT);
		break;
		}
	}

	public void onKeyPressed() {
	}
	
	/**
	 * In state 0 the left soft key enables music and the right one disables it, and both store the
	 * choice in Options before advancing.
	 */
	public void onKeyReleased(int keyCode) {
		switch (state) {

		case 0:
			if (Keys.isLeftSoftKey(keyCode)) {
				Options.musicEnabled = true;
				MainCanvas.engine.setEnabled(true);
				advanceState();
			} else if (Keys.isRightSoftKey(keyCode)) {
				Options.musicEnabled = false;
				MainCanvas.engine.setEnabled(false);
				advanceState();
			}
		break;
		case 1:
		case 2:
			if (Keys.isAction(5, keyCode)) {
				advanceState();
			}
		break;
		}
	}

}
