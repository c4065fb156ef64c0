/*
 * Runs the start-up sequence as three states: a first logo (0), a choice between sound on and off
 * (1), and a second logo (2). The sequence then replaces itself with a Command screen. In the logo
 * states, update counts a timer down by dt, and either the timer running out or an action key
 * calls advance. advance steps one state at a time, loads and unloads the logo images, and
 * repaints. Taps are turned into the same key handling, so touch and keys follow one path.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.GameLogic;
import sk.minotra.GameResources;
import sk.minotra.Settings;
import sk.minotra.ui.Command;
import sk.minotra.ui.Screen;

public final class IntroScreen implements Screen {

	private GameCanvas display = null;
	private int state;

	public IntroScreen(){

	}

	/**
	 * advance uses display both to repaint and to switch screens, and only this constructor sets
	 * it.
	 */
	public IntroScreen(GameCanvas display){
		this.display = display;
		GameLogic.setMode(0);
	}

	/**
	 * Must run before update: it loads image 1, which state 0 paints, and arms the first 2000-unit
	 * timer.
	 */
	public final void init() {
		state = 0;
		timer = 2000;
		GameResources.loadImage(1);
		GameResources.loadData();
	}

	public final void hide() {

	}

	public final void show() {

	}

	public final void pause() {

	}

	private long timer = 0;

	/**
	 * Example: with timer 2000 and dt 50, 40 updates bring the timer to 0, and the next update
	 * advances. State 1 ignores the timer and waits for a key.
	 */
	public final void update(long dt) {
		switch(state){
		case 0: 		 //first logo
		case 2: 		 //second logo
			if(timer > 0){
				timer-=dt;
				break;
			}
			advance();
		}
	}

	private void advance(){
		switch(state){
		case 0: //first logo
			GameResources.unloadImage(1);
			state = 1; //soft key choice
		break;

		// Image 11 is loaded here, before state becomes 2, so the state 2 paint finds it in place.
		case 1: //soft key choice
			GameResources.loadImage(11);
			timer = 2000;
			state = 2;
		break;

		case 2: //second logo
			GameResources.unloadImage(11);
			display.setScreen(new Command(display, 10, 0));
		break;
		}
		display.repaint();
	}

	public final void paint(Graphics g) {
		switch(state){
		case 0: //first logo
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			g.drawImage(GameResources.images[1], GameCanvas.width>>1, GameCanvas.height>>1, Graphics.HCENTER | Graphics.VCENTER);
		break;
		case 1: //soft key choice
			g.setColor(0xffffff);
			g.setFont(Font.getDefaultFont());
			g.drawString(GameResources.csrData.getString(1), GameCanvas.width>>1, GameCanvas.height>>1, Graphics.HCENTER | Graphics.TOP);
			String currentLang = GameResources.csrData.getString(5);
			String otherLang = GameResources.csrData.getString(6);
			// The two strings are drawn in the bottom corners as labels for the left and right
			// choices.
			g.drawString(currentLang, 0, GameCanvas.height, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(otherLang, GameCanvas.width, GameCanvas.height, Graphics.BOTTOM | Graphics.RIGHT);
		break;
		
		case 2: //second logo
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			g.drawImage(GameResources.images[11], GameCanvas.width>>1, GameCanvas.height>>1, Graphics.HCENTER | Graphics.VCENTER);
		break;
		}
	}

	public final void keyPressed(final int keyCode) {
		switch(state){
		case 0:
			if(KeyInput.isGameAction(KeyInput.ACTION_EXE, keyCode)){
				advance();
			}
		break;
		
		case 1:
			// Both keys store the choice in Settings and in the sound player, then advance, so the
			// choice is made once.
			if(KeyInput.isLeftSoftKey(keyCode)){
				Settings.soundEnabled = true;
				GameCanvas.sound.setMusicEnabled(true);
				GameCanvas.sound.setEffectsEnabled(true);
				advance();
			} else if(KeyInput.isRightSoftKey(keyCode)){
				Settings.soundEnabled = false;
				GameCanvas.sound.setMusicEnabled(false);
				GameCanvas.sound.setEffectsEnabled(false);
				advance();
			}
		break;
		
		case 2:
			if(KeyInput.isGameAction(KeyInput.ACTION_EXE, keyCode)){
				advance();
			}
		break;
		}
	}

	/**
	 * In the logo states a tap only marks EXE as pressed; keyReleased then runs the advance. In
	 * state 1 the half of the screen tapped picks which code goes to the display.
	 */
	public final void pointerPressed(int x, int y) {
		switch(state){
			case 0:
				KeyInput.press(KeyInput.KEY_EXE);
			break;
			case 1:
				if(x < (GameCanvas.width >> 1)){
					display.keyPressed(-21);
				} else {
					display.keyPressed(-22);
				}
			break;
			case 2:
				KeyInput.press(KeyInput.KEY_EXE);
			break;
		}
	}

	public final void pointerReleased(int x, int y) {
		
	}

	/**
	 * Replays the marked press and then clears it, so a held key or tap advances only once.
	 */
	public final void keyReleased(int keyCode) {
		switch(state){
			case 0:
				if(KeyInput.isPressed(KeyInput.KEY_EXE)){
					keyPressed(KeyInput.KEY_EXE);
					KeyInput.release(KeyInput.KEY_EXE);
				}
			break;
			case 1:
				if(KeyInput.isPressed(-21)){
					keyPressed(-21);
					KeyInput.release(-21);
				} else if(KeyInput.isPressed(-22)){
					keyPressed(-22);
					KeyInput.release(-22);
				}
			break;
			case 2:
				if(KeyInput.isPressed(KeyInput.KEY_EXE)){
					keyPressed(KeyInput.KEY_EXE);
					KeyInput.release(KeyInput.KEY_EXE);
				}
			break;
		}
	}
}
