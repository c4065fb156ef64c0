/*
 * Runs a three-stage intro. Stage 0 shows prompt texts and waits for select or back, which also
 * switch sound on or off. Stages 1 and 2 each show an image for about 2000 ms, or until the action
 * 5 key is pressed. update counts the timer down and handleKey reacts to keys, and both call
 * advance. advance moves to the next stage and, after stage 2, hands control to a ListMenuScreen.
 */
package sk.minotra.input;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.screens.ListMenuScreen;
import sk.minotra.screens.Screen;

public final class IntroScreen implements Screen
{
	/**
	 * Current intro step, 0 to 2; update, paint and handleKey each switch on it.
	 */
	private int stage;
	/**
	 * Milliseconds left before the current image stage advances by itself.
	 */
	private long timer;
	private MainCanvas game;
	
	public IntroScreen() {}

	
	public IntroScreen(MainCanvas mainCanvas) {
		this.game = mainCanvas;
	}


	public final void reset()
	{
		// Back to the prompt stage; no image is loaded here, since advance loads each one on
		// entering stage 1 or 2.
		stage = 0;
		Resources.initIntro();
	}
	
	public final void onExit() {}
	
	public final void onHide() {}
	
	public final void onShow() {}
	
	public final void update(long elapsedTime)
	{
		switch(this.stage)
		{
		case 1: // fall through
		case 2:
			// Advance happens on the first update after the timer reaches zero or below; for
			// example, 2000 ms at 50 ms per update reaches 0 after 40 updates and advances on the
			// 41st.
			if(this.timer > 0)
			{
				this.timer -= elapsedTime;
			} else
			{
				advance();
			}
			//$FALL-THROUGH$
		case 0: default:
			return;
		}
	}
	
	/**
	 * Each image is freed on leaving its stage before the next is loaded, so this screen holds at
	 * most one of images 1 and 0 at a time. The forced repaint draws the new stage at once instead
	 * of on the next frame.
	 */
	private void advance()
	{
		switch(this.stage)
		{
		case 0:
			Resources.loadImage(1);
			timer = 2000;
			stage = 1;
			break;
		case 1:
			Resources.freeImage(1);
			Resources.loadImage(0);
			timer = 2000;
			stage = 2;
			break;
		case 2:
			Resources.freeImage(0);
			if(MainCanvas.engine.isEnabled())
			{
				// Starts sound 0 only when the player chose sound on in stage 0.
				MainCanvas.engine.play(0, -1);
			} 
			this.game.setScreen(new ListMenuScreen(this.game, 0));
			break;
		default:
			return;
		}
		this.game.repaint();
		this.game.serviceRepaints();
	}
	
	public final void paint(Graphics g)
	{
		switch(this.stage)
		{
		case 0:
			g.setColor(0xFFFFFF);
			g.setFont(Font.getDefaultFont());
			g.drawString(
				Resources.texts.get(5), 
				MainCanvas.screenWidth / 2, 
				MainCanvas.screenHeight / 2, 
				Graphics.TOP| Graphics.HCENTER);
			
			g.drawString(Resources.texts.get(6) + " " + Resources.texts.get(29), 
				0, 
				MainCanvas.screenHeight, 
				Graphics.LEFT| Graphics.BOTTOM);
			
			g.drawString(Resources.texts.get(30) + " " + Resources.texts.get(7), 
				MainCanvas.screenWidth, 
				MainCanvas.screenHeight, 
				Graphics.BOTTOM + Graphics.RIGHT);
			break;
		case 1:
			g.drawImage(Resources.images[1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER| Graphics.VCENTER);
			break;
		case 2:
			g.drawImage(Resources.images[0], 0, 0, Graphics.TOP + Graphics.LEFT);
			break;
		}
	}
	
	public final void onKeyDown() {}
	
	public final void handleKey(int keyCode)
	{
		switch(this.stage)
		{
		case 0:
			if(Keys.isSelectKey(keyCode))
			{
				// Select turns sound on and back turns it off; any other key leaves stage 0
				// waiting.
				Settings.soundEnabled = true;
				MainCanvas.engine.setEnabled(Settings.soundEnabled);
				
				advance();
			} else if (Keys.isBackKey(keyCode))
			{
				Settings.soundEnabled = false;
				MainCanvas.engine.setEnabled(Settings.soundEnabled);
				
				advance();
			}
			break;
		case 1: case 2:
			// action 5: select / fire
			if(Keys.matchesAction(5, keyCode))
			{
				advance();
			}
			break;
		}
	}
}
