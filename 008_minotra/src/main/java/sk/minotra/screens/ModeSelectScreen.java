package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;

/**
 * Obrazovka s tromi tlačidlami pod sebou.
 *
 * <p>Potvrdenie vybraného tlačidla otvorí {@link MainMenuScreen},
 * {@link AboutScreen} alebo {@link HighScoreScreen}.</p>
 *
 * @see GameView
 */
public final class ModeSelectScreen implements Screen {

	private GameView game;
	private Rect[] buttons = new Rect[5];
	private Rect panel;
	private int mode;
	private int lastMode;

	/**
	 * Vytvorí novú instanciu obrazovky výberu režimu.
	 *
	 * @param game     hlavný objekt hry {@link GameView}
	 * @param lastMode naposledy zvolený herný režim
	 */
	public ModeSelectScreen(GameView game, int lastMode) {
		this.game = game;
		this.mode = lastMode;
		this.lastMode = lastMode;
	}

	/**
	 * Metóda volaná pri zobrazení obrazovky.
	 *
	 * <p>Načítava obrázky a sprite-y a rozmiestni panel
	 * a tlačidlá.</p>
	 */

	public final void onShow() {
		GameResources.loadImages(new int[] { 3, 4});
		GameResources
				.loadSprites(new int[] { 0, 1, 23, 25});

		int modeButtonWidth = GameResources.sprites[0]
				.getWidth();
		int modeButtonHeight = GameResources.sprites[0]
				.getHeight();
		int backButtonWidth = GameResources.sprites[1]
				.getWidth();
		int backButtonHeight = GameResources.sprites[1]
				.getHeight();

		panel = new Rect((GameView.screenWidth - GameConfig.panelWidth) >> 1,
						((GameView.screenHeight - GameResources.images[3].getHeight()) >> 1) + (GameConfig.panelInset >> 1),
						GameConfig.panelWidth,
						GameResources.images[3].getHeight() - GameConfig.panelInset);
		
		int spacing = modeButtonHeight >> 4;
		int startX = (GameView.screenWidth >> 1) - (modeButtonWidth >> 1);
		int startY = panel.centerY() - spacing - (modeButtonHeight >> 1) - modeButtonHeight; 

		buttons[0] = new Rect(startX, startY, modeButtonWidth, modeButtonHeight);

		buttons[1] = new Rect(startX, startY + modeButtonHeight + spacing,
				modeButtonWidth, modeButtonHeight);

		buttons[2] = new Rect(startX, startY + (modeButtonHeight + spacing) + 
				modeButtonHeight + spacing, modeButtonWidth, modeButtonHeight);

		buttons[3] = new Rect(0, GameView.screenHeight - backButtonHeight,
				backButtonWidth, backButtonHeight);

		buttons[4] = new Rect(GameView.screenWidth - backButtonWidth,
				GameView.screenHeight - backButtonHeight, backButtonWidth,
				backButtonHeight);
	}

	/**
	 * Metóda volaná pri skrytí obrazovky.
	 *
	 * <p>Uvoľňuje obrázky a sprite-y tejto scény.</p>
	 */

	public final void onHide() {
		GameResources.releaseImages(new int[] { 2, 3, 4 });
		GameResources.releaseSprites(new int[] { 0, 1, 23, 25 });

	}

	public final void onPause() {
	}

	public final void onResume() {
	}
	
	public final void onTick(long time) {
	}
	
	/**
	 * Ak je zvuk zapnutý, spustí prehrávanie zvuku 0.
	 */

	public final void onFire() {
		if (GameView.audio.isOn())
			GameView.audio.play(0, -1);

	}
	
	
	/**
	 * Vykreslí pozadie, panel, tlačidlá a spodné ikony.
	 *
	 * <p>Vybrané tlačidlo je graficky zvýraznené a ikona zvuku
	 * zodpovedá aktuálnemu stavu zvuku.</p>
	 *
	 * @param g grafický kontext
	 */	
	public final void onPaint(Graphics g) {

		// Pozadie
		g.setColor(0x21702);
		g.fillRect(0, 0, GameView.screenWidth,
				GameView.screenHeight);

		// Okraje
		Sprite chameleon = GameResources.sprites[25];
		chameleon.setTransform(0);
		chameleon.setPosition(0, 0);
		chameleon.paint(g);
		chameleon.setTransform(2);
		chameleon.setPosition(
				GameView.screenWidth
						- chameleon.getWidth(),
				0);		
		chameleon.paint(g);
		
		// Panel
		FrameDrawer.drawFrame(g, GameResources.images[3],
				this.panel);
		
		g.drawImage(GameResources.images[4],
				this.panel.centerX(), this.panel.y
						- GameConfig.overlapY,
				Graphics.HCENTER
						| Graphics.VCENTER);

		// Ornamenty
		Sprite bar = GameResources.sprites[23];
		bar.setTransform(Sprite.TRANS_NONE);
		bar.setPosition(this.panel.x - GameConfig.sideOffset, 
				this.panel.bottom() - (bar.getHeight() >> 1));
		bar.paint(g);
		bar.setTransform(Sprite.TRANS_MIRROR);
		bar.setPosition(this.panel.right()
				- (bar.getWidth() - GameConfig.sideOffset), 
				this.panel.bottom() - (bar.getHeight() >> 1));
		bar.paint(g);

		// Tlacidla
		Sprite modes = GameResources.sprites[0];
		modes.setFrame(0 + (lastMode == 0 ? 1 : 0));
		modes.setPosition(buttons[0].x, buttons[0].y);
		modes.paint(g);

		modes.setFrame(2 + (lastMode == 1 ? 1 : 0));
		modes.setPosition(buttons[1].x, buttons[1].y);
		modes.paint(g);

		modes.setFrame(4 + (lastMode == 2 ? 1 : 0));
		modes.setPosition(buttons[2].x, buttons[2].y);
		modes.paint(g);

		Sprite back = GameResources.sprites[1];
		back
				.setFrame((GameView.audio.isOn()) ? 8 : 7);
		back.setPosition(buttons[3].x, buttons[3].y);
		back.paint(g);

		back.setFrame(1);
		back.setPosition(buttons[4].x, buttons[4].y);
		back.paint(g);
	}

	/**
	 * Spracúva klávesové vstupy.
	 *
	 * <p>Funkcie obsluhy zahŕňajú:</p>
	 * <ul>
	 *     <li>prepínanie zvuku</li>
	 *     <li>návrat na obrazovku {@link MessageScreen}</li>
	 *     <li>posun výberu medzi tromi tlačidlami (s pretečením)</li>
	 *     <li>otvorenie obrazovky zvoleného tlačidla</li>
	 * </ul>
	 *
	 * @param key kód stlačenej klávesy
	 */
	public final void onKey(int key) {
		if (Input.isSoundKey(key)) {
			if (GameView.audio.isOn()) {
				GameView.audio.setOn(false);
				GameView.audio.stop();
			} else {
				GameView.audio.setOn(true);
				GameView.audio.play(
						0, -1);
			}
		}

		else if (Input.isMenuKey(key)) {
			game.replaceScene(new MessageScreen(game, lastMode));
		} else {
			switch (mode) {
			case 0:
				if (Input.isAction(1, key)) {
					mode = 2;
				} else if (Input.isAction(2, key)) {
					mode = 1;
				} else if (Input.isAction(5, key)) {
					game.replaceScene(new MainMenuScreen(game));
				}
				break;

			case 1:
				if (Input.isAction(1, key)) {
					mode = 0;
				} else if (Input.isAction(2, key)) {
					mode = 2;
				} else if (Input.isAction(5, key)) {
					game.replaceScene(new AboutScreen(game));
				}
				break;

			case 2:
				if (Input.isAction(1, key)) {
					mode = 1;
				} else if (Input.isAction(2, key)) {
					mode = 0;
				} else if (Input.isAction(5, key)) {
					game.replaceScene(new HighScoreScreen(game, 1));
				}
				break;

			}
			lastMode = mode;
		}
		game.repaint();
	}
}
