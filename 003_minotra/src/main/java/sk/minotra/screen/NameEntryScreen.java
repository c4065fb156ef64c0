/*
 * Lets the player spell a name of up to eight letters from A–Z with a scrolling letter picker,
 * then saves it with the score and level and starts a GameScreen. load sets up assets and layout,
 * loads storage 0, and starts name from the score table's lastName. tick moves the picker while a
 * key is held, and handleKey appends, deletes or commits. paint relies on the rectangles and name
 * set in load.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Config;
import sk.minotra.Game;
import sk.minotra.GameCanvas;
import sk.minotra.util.Keys;
import sk.minotra.util.Offset;
import sk.minotra.score.ScoreRecord;

public final class NameEntryScreen implements Screen {

	private GameCanvas canvas;
	/**
	 * Box roles: 0 and 4 are the bottom-left and bottom-right buttons, 5 is the name field, 3 is
	 * the current-letter box, and 1 and 2 hold the arrow sprites on either side of it.
	 */
	private Offset[] buttonRects = new Offset[6];
	private Offset panelRect;
	/**
	 * Index into LETTERS; moveLetter keeps it within 0..25 without wrapping.
	 */
	private int letterIndex;
	private String name;
	private int level;
	private int score;
	/**
	 * Counts tick calls between letter moves. It goes negative after activate to delay the first
	 * repeat.
	 */
	private int frameCounter = 0;
	
	private static final char[] LETTERS = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
		};
	
	
	public NameEntryScreen(GameCanvas canvas, int level, int score) {
		this.canvas = canvas;
		this.score = score;
		this.level = level;
	}

	public void load() {
		Assets.loadImages(new int[] {3,4});
		Assets.loadSprites(new int[] {1,21,23,25});
		Assets.loadFont(0);
		if (!Assets.wideCharset)
			Assets.loadFont(0);

		int btnWidth = Assets.sprites[1].getWidth();
		int btnHeight = Assets.sprites[1].getHeight();

		
		int panelX = ((GameCanvas.screenWidth - Config.panelWidth) >> 1);
		int panelY = ((GameCanvas.screenHeight - Assets.images[3].getHeight()) >> 1) + (Config.panelInset >> 1);
		int panelWidth = Config.panelWidth;
		int panelHeight = Assets.images[3].getHeight() - Config.panelInset;

		panelRect = new Offset(panelX, panelY, panelWidth, panelHeight);
		buttonRects[0] = new Offset(0, GameCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
		buttonRects[4] = new Offset(GameCanvas.screenWidth - btnWidth, GameCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
		// The name field is inset 20 pixels on each side and 20 high, with its bottom 10 pixels
		// above the panel centre. The letter row starts 10 pixels below the centre, leaving a
		// 20-pixel gap.
		buttonRects[5] = new Offset(panelRect.x + 20, panelRect.centerY() - 20 - 10, panelRect.width - 40, 20);
		int charBtnWidth = Assets.sprites[21].getWidth();
		int charBtnHeight = Assets.sprites[21].getHeight();
		int charBtnY = panelRect.centerY() + 10;
		
		buttonRects[1] = new Offset(panelRect.x + 20, charBtnY, charBtnWidth, charBtnHeight);
		buttonRects[2] = new Offset(panelRect.right() - 20 - charBtnWidth, charBtnY, charBtnWidth, charBtnHeight);
		// The current-letter box is centred in the panel, between the two arrow boxes.
		buttonRects[3] = new Offset(panelRect.centerX() - charBtnWidth / 2, charBtnY, charBtnWidth, charBtnHeight);
		letterIndex = 0;
		
		// Storage 0 is set up and loaded before lastName is read.
		Game.initStorage(0);
		Game.storages[0].load();

		name = Game.scoreTable.lastName;
		System.out.println(name);
	}

	public void release() {
		Assets.unloadImages(new int[] {2,3,4});
		Assets.unloadSprites(new int[] {1,21,23,25});
		Assets.unloadFont(0);
	}

	public void pause() {
		
	}

	public void poll() {
		if (GameCanvas.keyBuffer.hasPending())
			GameCanvas.keyBuffer.set(0, -1);
	}

	public void tick(long dt) {
		// Acts on every fifth tick once the counter is positive. After activate sets it to -10,
		// the values -5 and 0 pass the modulo test but fail the > 0 test, so the first repeat
		// comes on tick 15 and later ones every 5 ticks.
		if (++frameCounter % 5 == 0 && frameCounter > 0)
		{
			moveLetter();
			frameCounter = 0;
			((Canvas)canvas).repaint();
		}
	}
	
	/**
	 * Holding 3 steps back and holding 4 steps forward, each clamped at the ends. Holding both
	 * leaves the index unchanged except at an end.
	 */
	private void moveLetter() {
		if (Keys.isHeld(3))
		{
			letterIndex--;
			if (letterIndex < 0)
				letterIndex = 0;
		}
		if (Keys.isHeld(4))
		{
			letterIndex++;
			if (letterIndex > LETTERS.length - 1)
				letterIndex = LETTERS.length-1;
		}
	}

	public void activate() {
		// Moves once right away, then waits longer than usual before auto-repeat.
		frameCounter = -10;
		moveLetter();
	}

	public void handleKey(int key) {
		//
		//je stlaceny Cancel, cize OK, cize ukladam score
		//
		
		if (Keys.isConfirm(key) || Keys.isKeyDown(-9999)) {
			// Commit builds a mode-0 record and keeps the name as lastName for next time. It adds
			// the record, opens storage if it is closed, saves, and then starts a new GameScreen
			// for the same level.
			ScoreRecord r = new ScoreRecord();
			r.level = level;
			r.mode = 0;
			r.score = score;
			r.name = name;
			Game.scoreTable.lastName = name;
			Game.scoreTable.add(r, true);
			if (!Game.storages[0].isOpen())
				Game.storages[0].open();
			
			Game.storages[0].save();
			
			canvas.setScreen(new GameScreen(canvas,level));
		}
		else if (Keys.isBack(key) || Keys.isKeyDown(-8)) {
			// Deletes the last character; an empty name stays empty.
			int l = name.length();
			if (l > 0)
				name = name.substring(0, l-1);
		}
		else if (Keys.isAction(5, key)) {
			// Appends the current letter only while the name is shorter than 8.
			if (name.length() < 8)
				name += LETTERS[letterIndex];
		}

		((Canvas)canvas).repaint();
	}
	

	
	public void paint(Graphics g) {
		g.setColor(136962);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);

		Sprite s;
		s = Assets.sprites[25];
		s.setTransform(0);
		s.setPosition(0,0);
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(GameCanvas.screenWidth - s.getWidth(), 0);
		s.paint(g);

		s = Assets.sprites[23];
		s.setTransform(0);
		s.setPosition(panelRect.x - Config.sideOffset, panelRect.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(panelRect.right() - (s.getWidth() - Config.sideOffset), panelRect.bottom() - (s.getHeight() >> 1));
		s.paint(g);
		
		
		g.setColor(5,61,1);
		g.fillRect(panelRect.x, panelRect.y, panelRect.width, panelRect.height);
		
		g.drawImage(Assets.images[4], panelRect.centerX(), panelRect.y - Config.titleOffset,
				Graphics.VCENTER | Graphics.HCENTER);
 	
		// Outlines the name field and the current-letter box.
		g.setColor(16770816);
		
		g.drawRect(buttonRects[5].x, buttonRects[5].y, buttonRects[5].width, buttonRects[5].height);
		g.drawRect(buttonRects[3].x, buttonRects[3].y, buttonRects[3].width, buttonRects[3].height);
		
		s = Assets.sprites[21];
		s.setFrame(0);
		// The left arrow is right-aligned inside box 1, and the right arrow is placed at box 2.
		s.setPosition(buttonRects[1].right() - s.getWidth(), buttonRects[1].y);
		s.paint(g);
		s.setFrame(1);
		s.setPosition(buttonRects[2].x, buttonRects[2].y);
		s.paint(g);
		if (Assets.wideCharset)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(15121664);
			// drawString is anchored at TOP, so each y is lifted by half the font height to centre
			// the text in its box.
			int h = g.getFont().getHeight();
			g.drawString(name,
					buttonRects[5].x + 3, //+3
					buttonRects[5].centerY() - (h >> 1),
					Graphics.TOP | Graphics.LEFT);
			
			g.drawString(LETTERS[letterIndex]+"",
						 buttonRects[3].centerX(), buttonRects[3].centerY() - (h >> 1),
						 Graphics.TOP | Graphics.HCENTER);
			// Up to two neighbours are drawn on each side, one box width apart, and are skipped
			// past the ends. Index 0 shows A B C, and index 25 shows X Y Z.
			if (letterIndex - 1 >= 0) {
				g.drawString(LETTERS[letterIndex-1]+"",
						 buttonRects[3].centerX() - buttonRects[3].width, buttonRects[3].centerY() - (h >> 1),
						 Graphics.TOP | Graphics.HCENTER);
				if (letterIndex - 2 >= 0)
					g.drawString(LETTERS[letterIndex-2]+"",
						 buttonRects[3].centerX() - buttonRects[3].width * 2, buttonRects[3].centerY() - (h >> 1),
						 Graphics.TOP | Graphics.HCENTER);
			}
		
			if (letterIndex + 1 < LETTERS.length) {
				g.drawString(LETTERS[letterIndex+1]+"",
						 buttonRects[3].centerX() + buttonRects[3].width, buttonRects[3].centerY() - (h >> 1),
						 Graphics.TOP | Graphics.HCENTER);
				if (letterIndex + 2 < LETTERS.length)
					g.drawString(LETTERS[letterIndex+2]+"",
						 buttonRects[3].centerX() + buttonRects[3].width * 2, buttonRects[3].centerY() - (h >> 1),
						 Graphics.TOP | Graphics.HCENTER);
			}

		}
		else
		{
			// The bitmap-font path spaces the neighbours by the box width plus 2 and centres each
			// glyph with VCENTER.
			final int size = buttonRects[3].width + 2;
			Assets.fonts[0].drawChars(g, name.toCharArray(),
					buttonRects[5].x + 3, //+3
					buttonRects[5].centerY(),
					Graphics.LEFT | Graphics.VCENTER);
			
			Assets.fonts[0].drawChars(g, (""+LETTERS[letterIndex]).toCharArray(),
						 buttonRects[3].centerX(), buttonRects[3].centerY(),
						 Graphics.HCENTER | Graphics.VCENTER);
			if (letterIndex - 1 >= 0) {
				Assets.fonts[0].drawChars(g, (""+LETTERS[letterIndex-1]).toCharArray(),
						 buttonRects[3].centerX() - size, buttonRects[3].centerY(),
						 Graphics.HCENTER | Graphics.VCENTER);
				if (letterIndex - 2 >= 0)
				Assets.fonts[0].drawChars(g, (""+LETTERS[letterIndex-2]).toCharArray(),
						 buttonRects[3].centerX() - size * 2, buttonRects[3].centerY(),
						 Graphics.HCENTER | Graphics.VCENTER);
			}
		
			if (letterIndex + 1 < LETTERS.length) {
				Assets.fonts[0].drawChars(g, (""+LETTERS[letterIndex+1]).toCharArray(),
						 buttonRects[3].centerX() + size, buttonRects[3].centerY(),
						 Graphics.HCENTER | Graphics.VCENTER);
			if (letterIndex + 2 < LETTERS.length)
				Assets.fonts[0].drawChars(g, (""+LETTERS[letterIndex+2]).toCharArray(),
						 buttonRects[3].centerX() + size * 2, buttonRects[3].centerY(),
						 Graphics.HCENTER | Graphics.VCENTER);
			}

		}
		
		s = Assets.sprites[1];
		// Frames 3 and 10 of sprite 1 are the faces of the left and right bottom buttons.
		s.setFrame(3);
		s.setPosition(buttonRects[0].x, buttonRects[0].y);
		s.paint(g);
		s.setFrame(10);
		s.setPosition(buttonRects[4].x, buttonRects[4].y);
		s.paint(g);
	}
}
