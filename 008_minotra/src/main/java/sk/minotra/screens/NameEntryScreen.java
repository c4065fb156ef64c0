/*
 * Lets the player build a name of up to 8 capital letters for a score in a given mode, then saves
 * it as a HighScoreRecord and opens HighScoreScreen. enter loads store 0 through ScreenManager and
 * prefills the name with the last name saved. While direction keys 3 or 4 are held, update moves a
 * letter cursor every fifth tick. Action 5 appends the selected letter, Cancel deletes the last
 * one, and Select saves. paint shows the name field and a picker with the selected letter and up
 * to two neighbours on each side.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.ScreenManager;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;
import sk.minotra.highscore.HighScoreRecord;

public final class NameEntryScreen implements Screen {

	private GameView canvas;

	// 0, 4: soft keys; 1, 2: arrows; 3: letter picker; 5: name field
	private Rect[] areas = new Rect[6];

	private Rect panel;

	/**
	 * Filled from ScoreStore.lastName in enter; onKeyPressed calls name.length(), so enter must
	 * have run first.
	 */
	private String name;

	private int score;

	/**
	 * Copied into the saved record and passed on to HighScoreScreen.
	 */
	private int mode;

	/**
	 * Counts update calls between scroll steps; onResume sets it negative to delay the next step.
	 */
	private int tickCounter = 0;

	/**
	 * Index into LETTERS, kept in 0..25 by scrollLetters, with no wrap-around.
	 */
	private int letterIndex;

	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F',
		'G', 'H', 'I', 'J', 'K', 'L',
		'M', 'N', 'O', 'P', 'Q', 'R',
		'S', 'T', 'U', 'V', 'W', 'X',
		'Y', 'Z'};

	public NameEntryScreen(GameView canvas, int mode, int score) 
	{
		this.canvas = canvas;
		this.score = score;
		this.mode = mode;
	}

	public void enter() {

		GameResources.loadImages(new int[] {3, 4});
		GameResources.loadSprites(new int[] {1, 21, 23, 25});
		GameResources.loadFont(0);

		if (!GameResources.useNativeFont)
			GameResources.loadFont(0);

		int letterW = GameResources.sprites[1].getWidth();
		int letterH = GameResources.sprites[1].getHeight();

		int x = (GameView.screenWidth - GameConfig.panelWidth) >> 1;
		int y = (GameView.screenHeight - GameResources.images[3].getHeight()) >> 1;
		int h = GameResources.images[3].getHeight() - GameConfig.panelMargin;

		panel = new Rect(x, y + (GameConfig.panelMargin >> 1), GameConfig.panelWidth, h);

		areas[0]  = new Rect(0,
				GameView.screenHeight - letterH, 
				letterW, letterH);
		areas[4]  = new Rect(GameView.screenWidth - letterW,
				GameView.screenHeight - letterH, 
				letterW, letterH);

		// The name field is inset 20 px on each side, 20 px tall, and ends 10 px above the panel
		// bottom; for example, a 200-px panel gives a 160-px field.
		areas[5]  = new Rect(panel.x + 20, 
									panel.bottom() - 20 - 10, 
									panel.width - 40, 20);

		int w = GameResources.sprites[21].getWidth();
		int arrowH = GameResources.sprites[21].getHeight();

		// Draws a row 10 px below the panel: the left arrow 20 px in from the left edge, the right
		// arrow 20 px in from the right edge, and the picker box centred. All three are the size
		// of sprite 21.
		x = panel.centerX();
		y = panel.bottom() + 10;
		areas[1]  = new Rect(panel.x + 20, y, w, arrowH);
		areas[2]  = new Rect(panel.right() - 20 - w, y, w, arrowH);
		areas[3]  = new Rect(x - (w >> 1), y, w, arrowH);

		letterIndex = 0;
		// Store 0 must be made active and loaded before lastName is read, otherwise the prefilled
		// name would not come from that store.
		ScreenManager.setActive(0);
		ScreenManager.screens[0].load();
		name = ScreenManager.ScoreStore.lastName;
		System.out.println(name);
	}

	public void exit() {
		GameResources.releaseImages(new int[] {2, 3, 4});
		GameResources.releaseSprites(new int[] {1, 21, 23, 25});
		GameResources.releaseFont(0);
	}

	public void pause() {
	}

	public void onPointerRelease() 
	{
		if (GameView.audio.isPlaying())
		{
			GameView.audio.stop(0, -1);
		}
	}

	public void update(long dt) 
	{	
		// Scrolls on every fifth call. The tickCounter > 0 test only matters after onResume sets
		// -10: the values -5 and 0 are multiples of 5 but are skipped, so the first step comes at
		// 5, after 15 calls.
		if ((++tickCounter % 5) == 0 && tickCounter > 0)
		{
			scrollLetters();
			tickCounter = 0;
			canvas.repaint();
		}
	}

	private void scrollLetters()
	{

		// Each step moves the cursor by one while the key is held and clamps it at 'A' or 'Z'
		// instead of wrapping.
		if (Input.isHeld(3))
		{
			letterIndex--;
			if (letterIndex < 0) letterIndex = 0;
		}

		if (Input.isHeld(4))
		{
			letterIndex++;
			if (letterIndex > LETTERS.length - 1) letterIndex = LETTERS.length - 1;
		}
	}

	public void onResume() {
		// Takes one step at once, then waits longer than usual before the next repeat.
		tickCounter = -10;
		scrollLetters();
	}

	public void onKeyPressed(int keyCode) 
	{
		if (Input.isSelectPressed(keyCode) || Input.isKeyPressed(-9999))
		{
			HighScoreRecord rec = new HighScoreRecord();
			rec.mode = mode;
			rec.rank = 0;
			rec.score = score;
			// The record takes the name currently shown, which can be empty, and lastName is
			// updated so the next entry starts from it.
			rec.name = name;
			ScreenManager.ScoreStore.lastName = name;
			ScreenManager.ScoreStore.add(rec, true);

			if (!ScreenManager.screens[0].onResume())
				ScreenManager.screens[0].pause();
			ScreenManager.screens[0].enter();

			canvas.replaceScene(new HighScoreScreen(canvas, mode));
		}
		else if (Input.isCancelPressed(keyCode) || Input.isKeyPressed(-8))
		{
			// Deleting from an empty name does nothing.
			int len = name.length();
			if (len > 0)
			{
				name = name.substring(0, len - 1);
			}
		}
		else if (Input.isActionPressed(5, keyCode))
		{
			// Presses beyond 8 characters are ignored.
			if (name.length() < 8)
			{
				name += LETTERS[letterIndex]; 
			}
		}

		canvas.repaint();
	}

	public void paint(Graphics g) 
	{	
		// background
		g.setColor(0x021702);
		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

		Sprite s = GameResources.sprites[25];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition(0, 0);
		s.paint(g);

		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(GameView.screenWidth - s.getWidth(), 0);
		s.paint(g);

		s = GameResources.sprites[23];
		s.setTransform(Sprite.TRANS_NONE);
		s.setPosition(panel.x - GameConfig.arrowInset, panel.centerY() - (s.getHeight() >> 1));
		s.paint(g);
		s.setTransform(Sprite.TRANS_MIRROR);
		s.setPosition(panel.right() - (s.getWidth() - GameConfig.arrowInset), panel.centerY() - (s.getHeight() >> 1));
		s.paint(g);

		g.setColor(5, 61, 1);
		g.fillRect(panel.x, panel.y, panel.width, panel.height);

		g.drawImage(GameResources.images[4],
				panel.centerX(), 
				panel.y - GameConfig.imageOffsetY, 
				Graphics.HCENTER | Graphics.VCENTER);

		// Outlines the name field and the picker box in yellow.
		g.setColor(0xFFE700);
		g.drawRect(areas[5].x, areas[5].y, areas[5].width, areas[5].height);

		g.drawRect(areas[3].x, areas[3].y, 
				areas[3].width, areas[3].height);

		s = GameResources.sprites[21];
		s.setFrame(0);
		// Frame 0 is right-aligned in the left arrow area and frame 1 is left-aligned in the right
		// one; because each area is exactly the sprite's width, both fill their areas.
		s.setPosition(areas[1].right() - s.getWidth(), areas[1].y);
		s.paint(g);
		s.setFrame(1);
		s.setPosition(areas[2].x, 
				areas[2].y);
		s.paint(g);

		if (GameResources.useNativeFont)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(0xE6BD00);

			int h = g.getFont().getHeight();
			// The TOP anchor at bottom − h/2 places text across the field's bottom edge; for
			// example, with a 16-px font it spans from 8 px above that edge to 8 px below it.
			g.drawString(name, areas[5].x + 3, 
					areas[5].bottom() - h / 2, 
					Graphics.LEFT | Graphics.TOP);

			g.drawString("" + LETTERS[letterIndex], areas[3].centerX(), 
					areas[3].bottom() - (h / 2), Graphics.HCENTER | Graphics.TOP);

			// Neighbours are spaced one box width apart, and the bounds checks drop those past
			// either end; at index 0 ('A') only 'B' and 'C' appear, to the right.
			if (letterIndex - 1 >= 0)
			{
				g.drawString("" + LETTERS[letterIndex - 1], 
						areas[3].centerX() - areas[3].width , 
						areas[3].bottom() - (h / 2), 
						Graphics.HCENTER | Graphics.TOP);
				if (letterIndex - 2 >= 0)
				{
					g.drawString("" + LETTERS[letterIndex - 2], 
							areas[3].centerX() - (areas[3].width << 1), 
							areas[3].bottom() - (h / 2), 
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (letterIndex + 1 < LETTERS.length)
			{
				g.drawString("" + LETTERS[letterIndex + 1], 
						areas[3].centerX() + areas[3].width , 
						areas[3].bottom() - (h / 2), 
						Graphics.HCENTER | Graphics.TOP);
				if (letterIndex + 2 < LETTERS.length)
				{
					g.drawString("" + LETTERS[letterIndex + 2], 
							areas[3].centerX() + (areas[3].width << 1), 
							areas[3].bottom() - (h / 2), 
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		else
		{
			// The bitmap font path spaces letters 2 px wider than the box and anchors them with
			// VCENTER on the area's bottom edge.
			int dist = areas[3].width + 2;
			GameResources.fonts[0].drawString(g, name.toCharArray(), areas[5].x + 3, 
					areas[5].bottom(), Graphics.LEFT | Graphics.VCENTER);

			GameResources.fonts[0].drawString(g, ("" + LETTERS[letterIndex]).toCharArray(), 
					areas[3].centerX(), 
					areas[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);

			if (letterIndex - 1 >= 0)
			{
				GameResources.fonts[0].drawString(g, ("" + LETTERS[letterIndex - 1]).toCharArray(),
						areas[3].centerX() - dist,
						areas[3].bottom(),
						Graphics.HCENTER | Graphics.VCENTER);

				if (letterIndex - 2 >= 0)
				{
					GameResources.fonts[0].drawString(g, ("" + LETTERS[letterIndex - 2]).toCharArray(),
							areas[3].centerX() - (dist << 1),
							areas[3].bottom(),
							Graphics.HCENTER | Graphics.VCENTER);					
				}
			}
			if (letterIndex + 1 < LETTERS.length)
			{
				GameResources.fonts[0].drawString(g, ("" + LETTERS[letterIndex + 1]).toCharArray(),
						areas[3].centerX() + dist,
						areas[3].bottom(),
						Graphics.HCENTER | Graphics.VCENTER);

				if (letterIndex + 2 < LETTERS.length)
				{
					GameResources.fonts[0].drawString(g, ("" + LETTERS[letterIndex + 2]).toCharArray(),
							areas[3].centerX() + (dist << 1),
							areas[3].bottom(),
							Graphics.HCENTER | Graphics.VCENTER);					
				}
			}		
		}

		// navigation keys
		s = GameResources.sprites[1];
		// Frames 3 and 10 of sprite 1 are the icons for the left and right soft keys.
		s.setFrame(3);
		s.setPosition(areas[0].x, areas[0].y);
		s.paint(g);
		s.setFrame(10);
		s.setPosition(areas[4].x, areas[4].y);
		s.paint(g);
	}
}
