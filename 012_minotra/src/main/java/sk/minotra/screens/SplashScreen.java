package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.Settings;
import sk.minotra.util.KeyInput;

public final class SplashScreen implements Screen {
	
	private int paused = 0;
	
	private GameCanvas game;
	
	private int state;

	private long timer;
	
	public SplashScreen(GameCanvas game) {
		this.game = game;
	}

	public void init() {
		state = 0;
		
		//load resources
		ResourceManager.loadTexts(0);
		ResourceManager.loadSprite(1);
	}

	public void release() {
	}

	public void hide() {
		GameCanvas.sound.stop();
		paused = 1;
	}

	public void resume() {
		if (paused == 0) {
			if (GameCanvas.sound.isEnabled()) {
				GameCanvas.sound.play(0, -1);
			}
		}
	}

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
			ResourceManager.loadImage(1);
			ResourceManager.loadSprite(1);
			timer = 3000;
			state = 1;

			((Canvas)game).repaint();
			((Canvas)game).serviceRepaints();
			
		break;

		case 1:
			
			//show the title image
			ResourceManager.releaseImage(1); //release the logo
			ResourceManager.loadImage(0);
			timer = 3000;
			state = 2;

			((Canvas)game).repaint();
			((Canvas)game).serviceRepaints();
		break;

		case 2:
			
			ResourceManager.releaseImage(0);
			
			if (GameCanvas.sound.isEnabled()) {
				GameCanvas.sound.play(0, -1);
			}
			game.setScreen(new MenuScreen(game, 0));
			
			((Canvas)game).repaint();
			((Canvas)game).serviceRepaints();
		break;
		}
	}

	public void paint(Graphics g) {
		switch (state) {
		case 0:
			
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(94, 18, 48);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			g.drawString(ResourceManager.texts[0].get(5), GameCanvas.screenWidth / 2, 
					GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
			
			//soft key icons
			Sprite s = ResourceManager.sprites[1];
			s.setFrame(3);
			s.setPosition(0, GameCanvas.screenHeight - s.getHeight());
			s.paint(g);
			
			s.setFrame(4);
			s.setPosition(GameCanvas.screenWidth - s.getWidth(), GameCanvas.screenHeight - s.getHeight());
			s.paint(g);
			
		break;
		case 1:
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(94, 18, 48);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			g.drawImage(ResourceManager.images[1], 
					GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 
					Graphics.HCENTER | Graphics.VCENTER);
		break;
		case 2:
			g.drawImage(ResourceManager.images[0], 0, 0, Graphics.TOP + Graphics.LEFT);
		break;
		}
	}

	public void restore() {
	}
	
	public void onKey(int keyCode) {
		switch (state) {

		case 0:
			if (KeyInput.isLeftSoft(keyCode)) {
				Settings.SOUND = true;
				GameCanvas.sound.setEnabled(true);
				advanceState();
			} else if (KeyInput.isRightSoft(keyCode)) {
				Settings.SOUND = false;
				GameCanvas.sound.setEnabled(false);
				advanceState();
			}
		break;
		case 1:
		case 2:
			if (KeyInput.isAction(5, keyCode)) {
				advanceState();
			}
		break;
		}
	}

}
