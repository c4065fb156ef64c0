/*
 * Shows one of five selectable entries, each with a title and a scrolling description in a frame.
 * onShow loads resources and lays out the panel and the rectangles, and it must run before the
 * other callbacks because it creates scroller, panel and textArea. onKey cycles the selection and
 * calls refreshText, while onTick scrolls the text when input is held and swings the side
 * ornaments. onPaint draws from the rectangles onShow built. onHide releases the same image and
 * sprite indices onShow loaded.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AudioConfig;
import sk.minotra.GameConfig;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.effects.Input;
import sk.minotra.effects.Rect;
import sk.minotra.effects.ScrollText;

/**
 * Obrazovka s výberom z piatich položiek.
 *
 * <p>Pre vybranú položku zobrazuje nadpis a rolujúci popis
 * v ráme. Bočné ozdoby sa pohybujú tam a späť.</p>
 *
 * @see FrameDrawer
 */
public final class MainMenuScreen implements Screen {
	private GameView game;
	/**
	 * Layout by index: 0 and 1 are the bottom corner icons, 2 is the entry sprite row, 3 and 4 are
	 * the strips beside it, 5 and 6 are the upper and lower scroll indicators, and 7 and 8 anchor
	 * the spikes ornaments.
	 */
	private Rect[] buttons = new Rect[9];
	private Rect panel;
	private Rect textArea;
	/**
	 * Entry index in 0..4; onKey wraps it at both ends.
	 */
	private int selected;
	private String label;
	private ScrollText scroller;
	/**
	 * Ornament offset in 8-bit fixed point, bounced between -wobbleRange and wobbleRange by
	 * wobbleStep.
	 */
	private int wobble;
	private int wobbleStep;
	private int wobbleRange;
	/**
	 * Pixel offset into the description, clamped by onTick to 0..max(0, content height minus
	 * textArea height).
	 */
	private int scrollY;
	private static int textY;

	/**
	 * Vytvorí novú inštanciu hlavného menu.
	 *
	 * @param game hlavná inštancia {@link GameView}
	 */

	public MainMenuScreen(GameView game) {
		this.game = game;
		selected = 0;
	}

	/**
	 * Metóda volaná pri zobrazení scény.
	 *
	 * <p>Načítava potrebné obrázky, sprite-y a font, inicializuje
	 * rolujúci text, panel a rozmiestnenie tlačidiel.</p>
	 */
	public final void onShow() {
		GameResources.loadImages(new int[] { 3, 4, 17 });
		GameResources.loadSprites(new int[] { 1, 2, 4, 23, 25, 21 });
		// The system-font choice here must agree with the branches in onTick and onPaint, which
		// read the same flag.
		if (GameResources.useSystemFont) {
			Font smallFont = Font.getFont(0, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			this.scroller = new ScrollText(smallFont);
			this.scroller.setColor(15121664);
		} else {
			GameResources.loadFont(0);
			this.scroller = new ScrollText(GameResources.fonts[0]);
		}

		// Centers the panel on frame image 3, shrinking it by panelInset and moving it down by
		// half of that.
		this.panel = new Rect(
				(GameView.screenWidth - GameConfig.panelWidth) >> 1,
				((GameView.screenHeight - GameResources.images[3]
						.getHeight()) >> 1) + (GameConfig.panelInset >> 1),
				GameConfig.panelWidth, GameResources.images[3].getHeight()
						- GameConfig.panelInset);
		Sprite start = GameResources.sprites[4];
		GameResources.images[4].getHeight();
		// The entry row's top sits three quarters of the sprite height above the panel center.
		buttons[2] = new Rect(this.panel.x, this.panel.centerY()
				- (start.getHeight() >> 1) - (start.getHeight() >> 2),
				this.panel.width, start.getHeight());
		int textHeight;
		if (GameResources.useSystemFont) {
			textHeight = Font.getDefaultFont().getHeight();
		} else {
			textHeight = GameResources.fonts[0].getLineHeight();
		}
		// The title line starts one spacing below the entry row, and buttons[5] starts one text
		// line below the title.
		this.textY = buttons[2].bottom() + GameConfig.spacing;
		Sprite checkboxes = GameResources.sprites[2];
		buttons[3] = new Rect(0, buttons[2].y, this.panel.x, buttons[2].height);
		buttons[4] = new Rect(this.panel.right(), buttons[2].y, this.panel.x,
				buttons[2].height);
		buttons[5] = new Rect(this.panel.centerX()
				- (checkboxes.getWidth() >> 1), this.textY + textHeight,
				checkboxes.getWidth(), checkboxes.getHeight() << 1);
		buttons[6] = new Rect(this.panel.centerX()
				- (checkboxes.getWidth() >> 1), this.panel.bottom()
				- checkboxes.getHeight(), checkboxes.getWidth(),
				checkboxes.getHeight() << 1);
		Sprite spikes = GameResources.sprites[21];
		// Spans from the entry row's bottom to the upper indicator's top; areas 7 and 8 reach two
		// spike widths into the panel.
		int textAreaHeight = buttons[5].y - buttons[3].bottom();
		buttons[7] = new Rect(0, buttons[3].bottom(), this.panel.x
				+ (spikes.getWidth() << 1), textAreaHeight);
		buttons[8] = new Rect(this.panel.right() - (spikes.getWidth() << 1),
				buttons[4].bottom(), this.panel.x + (spikes.getWidth() << 1),
				textAreaHeight);
		int buttonWidth = GameResources.sprites[1].getWidth();
		int buttonHeight = GameResources.sprites[1].getHeight();
		buttons[0] = new Rect(0, GameView.screenHeight - buttonHeight,
				buttonWidth, buttonHeight);
		buttons[1] = new Rect(GameView.screenWidth - buttonWidth,
				GameView.screenHeight - buttonHeight, buttonWidth,
				buttonHeight);
		int textAreaY = buttons[5].centerY();
		// Insets the text area by a sixteenth of the panel width on each side and ends it one
		// indicator height above the panel bottom.
		this.textArea = new Rect(this.panel.x + (this.panel.width >> 4),
				textAreaY, this.panel.width - (this.panel.width >> 3),
				this.panel.bottom() - textAreaY - checkboxes.getHeight());
		this.wobble = 0;
		// Spikes width 16 gives a range of 1024 and a step of 256, so the ornaments swing up to 4
		// pixels each way.
		this.wobbleRange = spikes.getWidth() << 6;
		this.wobbleStep = this.wobbleRange >> 2;
		// Runs last because refreshText needs textArea.width.
		this.scroller.reset();
		refreshText();
	}

	/**
	 * Metóda volaná pri opustení scény.
	 *
	 * <p>Uvoľňuje obrázky, sprite-y a font.</p>
	 */
	public final void onHide() {
		GameResources.releaseImages(new int[] { 3, 4, 17 });
		GameResources
				.releaseSprites(new int[] { 1, 2, 4, 23, 25, 21 });
		GameResources.unloadFont(0);
	}

	public final void onPause() {
	}

	/**
	 * Ak je zvuk zapnutý, spustí prehrávanie zvuku 0.
	 */
	public final void onFire() {
		if (GameView.audio.isOn())
			GameView.audio.play(0, -1);
	}

	/**
	 * Nastaví nadpis a rolujúci text podľa vybranej položky
	 * a vráti rolovanie na začiatok.
	 */

	private void refreshText() {
		// Titles use text ids 8..12 and descriptions 13..17; selected 2 picks texts 10 and 15.
		scrollY = 0;
		label = GameResources.texts.getText(8 + selected);
		scroller.setText(GameResources.texts.getText(13 + selected),
				textArea.width);
	}

	/**
	 * Aktualizácia scény každý frame.
	 *
	 * <p>Pri držaní kláves roluje text o polovicu výšky riadku,
	 * posúva kývanie bočných ozdôb a prekreslí obrazovku.</p>
	 *
	 * @param time čas
	 */
	public final void onTick(long time) {
		// Each tick with input held scrolls by half a line height.
		if (Input.isHeld(1)) {
			if (GameResources.useSystemFont) {
				scrollY -= Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollY -= GameResources.fonts[0].getLineHeight() >> 1;
			}
			if (scrollY < 0)
				scrollY = 0;
			game.repaint();
		} else if (Input.isHeld(2)) {
			// The description is 200 high and the area 120, giving a limit of 80; when the text
			// fits, the limit is 0 and scrolling stays at 0.
			int limit = Math.max(0, scroller.getContentHeight() - textArea.height);
			if (GameResources.useSystemFont) {
				scrollY += Font.getDefaultFont().getHeight() >> 1;
			} else {
				scrollY += GameResources.fonts[0].getLineHeight() >> 1;
			}
			if (scrollY > limit)
				scrollY = limit;

			game.repaint();
		}
		this.wobble += this.wobbleStep;
		// The step is a quarter of the range, and the range is a multiple of 64, so wobble lands
		// exactly on each bound before the step flips.
		if (this.wobble >= this.wobbleRange || this.wobble <= -wobbleRange) {
			this.wobbleStep = -this.wobbleStep;
		}
		// Repaints on every tick because the ornaments move even without input.
		game.repaint();
	}

	/**
	 * Vykreslí scénu menu.
	 *
	 * <p>Zahŕňa pozadie, rám, vybranú položku, nadpis s rolujúcim
	 * textom, šípky rolovania, ozdoby a spodné ikony vrátane
	 * ikony zvuku.</p>
	 *
	 * @param g grafický kontext
	 */
	public final void onPaint(Graphics g) {
		g.setColor(0x21702);
		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

		Sprite top = GameResources.sprites[25];
		// Transform 2 is Sprite.TRANS_MIRROR, so the second copy is the mirror image at the right
		// edge.
		top.setTransform(0);
		top.setPosition(
				0,
				0);
		top.paint(g);
		top.setTransform(2);
		top.setPosition(
				GameView.screenWidth - top.getWidth(),
				0);
		top.paint(g);
		FrameDrawer.drawFrame(g, GameResources.images[3],
				this.panel);

		Sprite sprite = GameResources.sprites[4];
		// Uses the frame index equal to the entry, one frame per entry.
		sprite.setFrame(selected);
		sprite.setPosition(
				this.buttons[2].centerX()
						- (sprite.getWidth() >> 1),
				this.buttons[2].y);
		sprite.paint(g);
		g.drawImage(GameResources.images[17],
				this.buttons[2].centerX(),
				this.buttons[2].bottom()
						+ (this.panel.width >> 6),
				Graphics.TOP | Graphics.HCENTER);
		
		int adj = 0;
		Sprite spikes = GameResources.sprites[21];
		if(GameView.screenHeight == 307)
			adj = spikes.getWidth();
		spikes.setFrame(0);
		// Both spikes move by wobble>>8 pixels in opposite directions, anchored to the inner edges
		// of areas 7 and 8.
		spikes.setPosition(
				this.buttons[7].right() - spikes.getWidth()
						+ (wobble >> 8) - adj,
				this.buttons[7].bottom() - spikes.getHeight());
		spikes.paint(g);
		spikes.setFrame(1);
		spikes.setPosition(
				this.buttons[8].x - (wobble >> 8) + adj,
				this.buttons[8].bottom()
						- spikes.getHeight());
		spikes.paint(g);
		if (GameResources.useSystemFont) {
			g.setColor(0xE6BD00);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(label,
					textArea.centerX(), textY,
					Graphics.TOP | Graphics.HCENTER);
		} else {
			GameResources.fonts[0].drawChars(g,
					label.toCharArray(),
					textArea.centerX(), textY,
					17);
		}
		// The scroller paints the description inside textArea, starting scrollY pixels into it.
		this.scroller.paint(g, this.textArea,
				this.scrollY, 20);

		// Shows the indicators only when the text overflows, the same case in which the onTick
		// limit is above 0.
		if (this.scroller.getContentHeight() > this.textArea.height) {
			Sprite checkboxes = GameResources.sprites[2];
			checkboxes.setFrame(0);
			checkboxes.setPosition(
					this.buttons[5].x,
					this.buttons[5].y);
			checkboxes.paint(g);
			checkboxes.setFrame(1);
			checkboxes.setPosition(
					this.buttons[6].x,
					this.buttons[6].y);
			checkboxes.paint(g);
		}
		Sprite bar = GameResources.sprites[23];
		g.drawImage(GameResources.images[4],
				this.panel.centerX(), this.panel.y
						- GameConfig.overlapY,
				Graphics.HCENTER | Graphics.VCENTER);
		bar.setTransform(Sprite.TRANS_NONE);
		// The bar is centered vertically on the top edge of the entry row, since buttons[2].y uses
		// the same offsets.
		bar.setPosition(this.panel.x - GameConfig.sideOffset,
				this.panel.centerY() - (bar.getHeight() >> 1)
						- (sprite.getHeight() >> 1)
						- (sprite.getHeight() >> 2));
		bar.paint(g);
		bar.setTransform(Sprite.TRANS_MIRROR);
		bar.setPosition(this.panel.right()
				- (bar.getWidth() - GameConfig.sideOffset),
				this.panel.centerY() - (bar.getHeight() >> 1)
						- (sprite.getHeight() >> 1)
						- (sprite.getHeight() >> 2));
		bar.paint(g);
		Sprite back = GameResources.sprites[1];
		back
				.setFrame(GameView.audio.isOn() ? 8 : 7);
		back.setPosition(this.buttons[0].x, this.buttons[0].y);
		back.paint(g);

		back.setFrame(1 + 4);
		back.setPosition(this.buttons[1].x, this.buttons[1].y);
		back.paint(g);
	}

	public final void onResume() {
	}

	/**
	 * Spracúva vstup z klávesnice.
	 *
	 * <p>Zahŕňa:</p>
	 * <ul>
	 *     <li>zapínanie/vypínanie zvuku</li>
	 *     <li>návrat na obrazovku {@link ModeSelectScreen}</li>
	 *     <li>prepínanie vybranej položky</li>
	 *     <li>potvrdenie výberu otvorením {@link InfoScreen}</li>
	 * </ul>
	 *
	 * @param key kód stlačenej klávesy
	 */
	public final void onKey(int key) {
		// The sound key toggles sound and starts or stops sound 0, so the left icon changes on the
		// repaint below.
		if (Input.isSoundKey(key)) {
			if (GameView.audio.isOn()) {
				GameView.audio.setOn(false);
				GameView.audio.stop();
			} else {
				GameView.audio.setOn(true);
				GameView.audio.play(
						0, -1);
			}

		} else if (Input.isMenuKey(key)) {
			game.replaceScene(new ModeSelectScreen(game, 0));

		} else if (Input.isAction(3, key)) {
			// Wraps from 0 to 4, and refreshText also resets scrolling.
			selected--;
			if (selected < 0)
				selected = 4;
			refreshText();

		} else if (Input.isAction(4, key)) {
			selected++;
			if (selected > 4)
				selected = 0;
			refreshText();

		} else if (Input.isAction(5, key)) {
			// Opens an InfoScreen for the current entry, and the select sound plays after the
			// scene is replaced.
			Screen screen = new InfoScreen(game, selected);
			game.replaceScene(screen);
			if (GameView.audio.isOn())
				GameView.audio.play(
						AudioConfig.SOUND_SELECT, -1);
		}
		// Repaints after every key, whether or not any branch handled it.
		game.repaint();
	}
}
