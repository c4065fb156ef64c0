/*
 * Drives the whole game screen as a two-level state machine. State 0 loads assets, shows a logo,
 * lets the player pick a language, asks about sound and then builds the menu. State 1 is the menu:
 * level selection, options, help and about pages. State 2 runs the RoadRace held in pong, with its
 * score box and pause menu. Each frame update advances timers and slide animations and asks the
 * canvas to repaint, paint draws what the current state and subState call for, and the key
 * handlers move between states. Widgets, dialogBox, the cursor offsets and the soft button ids are
 * shared and rebuilt by whichever method opens a screen, so a screen must be opened through its
 * method before paint reaches it.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameAssets;
import sk.minotra.GameContext;
import sk.minotra.GameSettings;
import sk.minotra.MainCanvas;
import sk.minotra.SoundConfig;
import sk.minotra.font.BitmapFont;
import sk.minotra.play.RoadRace;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.TextLayout;
import sk.minotra.widget.FrameLabel;
import sk.minotra.widget.ImageAnchor;
import sk.minotra.widget.LineText;
import sk.minotra.widget.NinePatch;
import sk.minotra.widget.Panel;
import sk.minotra.widget.ScrollText;
import sk.minotra.widget.TextBox;

/**
 * One instance serves every state; paint draws nothing until the first loading step has filled the
 * fonts, images and sprites below.
 */
public final class GameScreen implements Scene {
	/**
	 * Used only to check isPaused and to request a repaint at the end of each update.
	 */
	private MainCanvas canvas;

	/**
	 * Taken from GameAssets.fonts[0..5] in the loading step and null until then.
	 */
	private BitmapFont font, labelFont, textFont, smallFont;
	public BitmapFont headerFont;
	private BitmapFont scoreFont;

	/**
	 * Null until the loading step copies them from GameAssets.images.
	 */
	private Image logoImage, panelImage, bgImage, fieldImage, zeroImage, coinImage;
	private Image cursorImage;

	/**
	 * optionSprite is set to null once the menu is built, so the language grid case in paint must
	 * not be reached after that.
	 */
	private Sprite optionSprite, frameLayer, buttonLayer, selectorLayer, dialogSprite, digitLayer, emptySprite, levelSprite;

	/**
	 * Created in the state 0, subState 5 setup; every state 2 path and the select key in the level
	 * menu dereference it.
	 */
	private RoadRace pong;
	/**
	 * State 0 is startup, 1 is the menu and 2 is play; subState picks a screen within that state.
	 */
	private int state;
	public int subState;

	/**
	 * Static half screen size, set in the loading step and read for centring by every layout
	 * method.
	 */
	public static int centerX, centerY;
	/**
	 * Milliseconds, counted down by update's delta; setState resets it to 1000, so a different
	 * value must be set after any setState call.
	 */
	private int timer;
	/**
	 * Cleared around the two heavy setup steps so paint skips frames while assets are being loaded
	 * or released.
	 */
	private boolean ready = false;

	/**
	 * showingDialog is the exit confirmation on the level screen, showingPrompt is the timed
	 * not-enough-points box, and transitioning is the continue prompt raised by resume.
	 */
	private boolean showingDialog = false;
	private boolean showingPrompt = false;
	private boolean transitioning = false;

	/**
	 * Cursor row, 0..2, in the options and pause lists, compared with each FrameLabel's id.
	 */
	private int selectedIndex = -1;

	/**
	 * Accumulated points, copied to GameSettings.score whenever it changes.
	 */
	public int score;
	private int highScore;
	/**
	 * Chooses which of the two score box layouts paint uses in play subState 2.
	 */
	private boolean newHighScore;

	private TextLayout textLayout;

	/**
	 * Indexed by gridCursor, so its six entries match the six cells of gridCells.
	 */
	private static String[] languageCodes = {"en", "de", "fr", "es", "br", "it"};
	private Rect[] gridCells = new Rect[6];
	/**
	 * Index 0..5 into gridCells, filled column by column: 0..2 left column, 3..5 right column.
	 */
	private int gridCursor;

	/**
	 * selectedSlot is the level being browsed, 0..4; currentSlot is the last level started and is
	 * saved as GameSettings.level.
	 */
	private int selectedSlot = 0;
	public int currentSlot = 0;

	/**
	 * Five prices where 0 means unlocked; slot 0 is always 0.
	 */
	private int[] levelPrices;
	/**
	 * Level names in the chosen language, filled when a language is picked.
	 */
	private String[] slotLabels;

	private FrameLabel itemButton, leftButton, rightButton;
	/**
	 * Cursor offsets; the loading step overwrites these start values and each menu builder sets
	 * them again for its own layout.
	 */
	private int offsetX = 50, offsetY = 15;
	/**
	 * Screen-proportional spacing, all computed once in the loading step.
	 */
	private int unit, gapY, lineSpacing, padding, smallPadding, cellHeight, margin, extraWidth;
	private FrameLabel plusButton, minusButton;
	/**
	 * Vertical shift for the level selection layout, set to a quarter cellHeight in the menu
	 * setup.
	 */
	private int yShift = -5;
	/**
	 * The panel stops at centerY - slideDistance and moves slideSpeed pixels per update on the way
	 * there.
	 */
	private int slideDistance, slideSpeed;

	private ImageAnchor panel, secondPanel;
	private Panel speechBubble;

	private FrameLabel optionOne, optionTwo, optionThree;
	private FrameLabel itemOne, itemTwo, itemThree;

	private TextBox scoreBox, dialogBox;
	private ScrollText helpScroll;
	private LineText titleLabel, subtitleLabel;

	private String soundOnText, soundOffText, currentSoundText, promptText, aboutLabel, helpLabel, helpText;
	private String menuLabel, titleText, infoText, continueText, versionText, versionLabel, winTitle, loseTitle;

	/**
	 * Level icon bounce: slideOffset climbs by slideStep to slideTarget while slideUp is set, then
	 * falls back to 0. skipInput swallows the key release that follows closing the continue
	 * prompt.
	 */
	private int slideTarget, slideStep;
	private int slideOffset = 0;
	private boolean slideUp = true, sliding = false, skipInput = false;

	/**
	 * scrollY is the top of the score box text and scrollBase its resting value; gapA and gapB
	 * space the text lines; scrollTarget is handed to pong once the box has landed.
	 */
	private int scrollY = 0, scrollBase = 0, gapA = 0, gapB = 0;
	private int scrollTarget = 0;
	private boolean scrolling = false;

	/**
	 * Only keeps the canvas; all assets and layout wait for the first update in state 0.
	 */
	public GameScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Reloads the saved profile and restarts from the loading step, taking score and highScore
	 * from the loaded settings.
	 */
	public final void reset() {
		GameSettings.loadProfile();
		this.state = 0;
		this.subState = 0;

		this.score = GameSettings.score;
		this.highScore = GameSettings.highScore;
	}

	/**
	 * Does nothing during startup. During play in subState 0 or 1 it toggles the pause only while
	 * the game is not over.
	 */
	public final void pause() {
		if (this.state == 0)
			return;

		MainCanvas.sound.stopAll();

		if (this.state == 2 && (this.subState == 0 || this.subState == 1) && !this.pong.isGameOver()) {
			this.pong.togglePause();
		}

		MainCanvas.sound.stopAll();
	}

	/**
	 * Raises the continue prompt: transitioning makes update return early and keyReleased wait for
	 * left soft or select. The prompt is as wide as the gap between the soft buttons, e.g. left x
	 * 35, right x 205, both 40 wide: 205 - 40 - 35 - 40 = 90.
	 */
	public final void resume() {
		if (this.state == 0)
			return;

		MainCanvas.sound.stopAll();

		this.transitioning = true;
		this.dialogSprite = GameAssets.sprites[4];
		this.textLayout = new TextLayout(this.font);

		String prompt = this.continueText + "?";
		// gridCursor 3 is the Spanish ("es") entry in languageCodes, which gets an opening
		// inverted question mark.
		if (this.gridCursor == 3) {
			prompt = "\u00bf" + this.continueText + "?";
		}

		int promptWidth = this.rightButton.x - this.rightButton.width - this.leftButton.x - this.leftButton.width;

		this.dialogBox = new TextBox(centerX, centerY, promptWidth);
		this.dialogBox.setTextLayout(this.textLayout, prompt, this.font);
		this.dialogBox.showWithHeight(this.margin << 1);

		this.leftButton.setId(0x3);
	}

	/**
	 * Every state change restarts timer at 1000 ms.
	 */
	public final void setState(int state, int subState) {
		this.state = state;
		this.subState = subState;

		this.timer = 1000;
	}

	/**
	 * Direction 0 moves up and 1 moves down through 0..2 with wrap-around; from -1, down gives 0
	 * and up gives 2.
	 */
	private void cycleSelection(int direction) {
		switch (direction) {
		case 0:
			if (this.selectedIndex > 0)
				this.selectedIndex--;
			else
				this.selectedIndex = 2;
			break;

		case 1:
			if (this.selectedIndex < 2)
				this.selectedIndex++;
			else
				this.selectedIndex = 0;
			break;
		}
	}

	/**
	 * Nothing advances while the canvas is paused or the continue prompt is open; otherwise the
	 * frame ends with a repaint.
	 */
	public final void update(long delta) {
		if (this.canvas.isPaused() || this.transitioning)
			return;

		switch (this.state) {
		case 0:
			switch (this.subState) {
			// Loading step: all assets are loaded here and copied into fields by index before any
			// layout value is derived from their sizes.
			case 0: {
				this.ready = false;

				GameAssets.loadFonts(new int[] { 0, 1, 2, 3, 4, 5 });

				this.font = GameAssets.fonts[0];
				this.textFont = GameAssets.fonts[1];
				this.smallFont = GameAssets.fonts[2];
				this.labelFont = GameAssets.fonts[3];
				this.headerFont = GameAssets.fonts[4];
				this.scoreFont = GameAssets.fonts[5];

				GameAssets.loadImages(new int[] { 1, 2, 3, 5, 4, 6, 7, 8 });

				this.logoImage = GameAssets.images[1];
				this.panelImage = GameAssets.images[2];
				this.bgImage = GameAssets.images[6];
				this.fieldImage = GameAssets.images[3];

				this.zeroImage = GameAssets.images[4];
				this.coinImage = GameAssets.images[8];
				this.cursorImage = GameAssets.images[5];

				GameAssets
						.loadSprites(new int[] { 2, 3, 1, 0, 4, 13, 5, 6, 8, 7, 9, 10, 11, 12 });

				this.optionSprite = GameAssets.sprites[0];
				this.frameLayer = GameAssets.sprites[1];
				this.buttonLayer = GameAssets.sprites[2];
				this.selectorLayer = GameAssets.sprites[3];

				this.emptySprite = GameAssets.sprites[5];
				this.levelSprite = GameAssets.sprites[6];
				this.dialogSprite = GameAssets.sprites[4];
				this.digitLayer = GameAssets.sprites[13];

				centerX = MainCanvas.screenWidth >> 1;
				centerY = MainCanvas.screenHeight >> 1;

				// Derived from screen height; for a 320 pixel screen: unit 29, gapY 80,
				// lineSpacing 64, padding 20, smallPadding 10, cellHeight 35.
				this.unit = MainCanvas.screenHeight / 11;
				this.gapY = MainCanvas.screenHeight / 4;
				this.lineSpacing = MainCanvas.screenHeight / 5;
				this.padding = MainCanvas.screenHeight / 16;
				this.smallPadding = MainCanvas.screenHeight / 32;

				this.cellHeight = MainCanvas.screenHeight / 9;
				this.margin = MainCanvas.screenWidth / 24;
				this.extraWidth = MainCanvas.screenWidth / 16;

				this.offsetX = this.unit + this.padding;
				this.offsetY = this.unit >> 1;

				this.panel = new ImageAnchor(this.fieldImage);
				this.secondPanel = new ImageAnchor(this.panelImage);

				int sideMargin = MainCanvas.screenWidth / 16;

				// Soft button centres sit half a frame plus 1/16 screen width in from each side,
				// at screenHeight minus three quarters of cellHeight; for 320 high that is 320 -
				// 17 - 8 = 295.
				this.leftButton = new FrameLabel((this.frameLayer.getWidth() >> 1) + sideMargin,
						MainCanvas.screenHeight - (this.cellHeight >> 1) - (this.cellHeight >> 2),
						this.frameLayer.getWidth(),
						this.frameLayer.getHeight());
				this.rightButton = new FrameLabel(MainCanvas.screenWidth
						- (this.frameLayer.getWidth() >> 1)
						- sideMargin,
						MainCanvas.screenHeight - (this.cellHeight >> 1) - (this.cellHeight >> 2),
						this.frameLayer.getWidth(),
						this.frameLayer.getHeight());

				this.gridCursor = 0;

				// Cursor offset from a flag cell's top-left corner: one fifth across and four
				// fifths down.
				this.offsetX = this.optionSprite.getWidth() / 5;
				this.offsetY = this.optionSprite.getHeight()
						- this.optionSprite.getHeight() / 5;

				this.gridCells = new Rect[6];

				int column = 0;
				int row = 0;
				int gridX = MainCanvas.screenWidth / 8;
				int gridY = this.padding;

				// Two flag columns with one gap between them, and three rows with two gaps. E.g.
				// 240x320 and 60x40 flags: gridX 30, gridY 20, block 150x160, origin (45, 80),
				// right column at x 135.
				int gridWidth = (this.optionSprite.getWidth() << 1) + gridX;
				int gridHeight = this.optionSprite.getHeight() * 3 + (gridY << 1);

				int originX = centerX - (gridWidth >> 1);
				int originY = centerY - (gridHeight >> 1);

				// language flags are laid out in two columns of three
				for (int k = 0; k < 6; k++) {

					int baseX = originX + (gridX + this.optionSprite.getWidth()) * column;
					int baseY = originY + (gridY + this.optionSprite.getHeight()) * row;

					this.gridCells[k] = new Rect(baseX, baseY,
							this.optionSprite.getWidth(),
							this.optionSprite.getHeight());

					// Rows fill first, so k 0..2 go down the left column and 3..5 down the right;
					// moveGridCursor relies on this ±3 step between columns.
					row++;

					if (row == 3) {
						row = 0;
						column++;
					}
				}

				this.ready = true;

				// SubState 1 then leads to 2, which shows the logo for 1000 ms. SubStates 3 and 4
				// have no update work and wait for keyReleased.
				this.setState(0, 1);
				break;
			}

			case 1:
				this.timer = 1000;
				this.setState(0, 2);
				break;

			case 2:
				// delta is a long; the compound assignment narrows the result back to int.
				if (this.timer > 0)
					this.timer -= delta;
				else
					this.setState(0, 3);
				break;

			// Runs after the sound question: builds the menu widgets, releases sprites and creates
			// pong. ready is false meanwhile so paint does not touch the sprite being dropped.
			case 5: {
				// The panel starts fully above the screen and slides to centerY - slideDistance,
				// e.g. 320 / 3.4 = 94 above the centre.
				this.slideDistance = (int) (MainCanvas.screenHeight / 3.4f);
				this.panel.setPosition(centerX, -this.panel.height);

				this.yShift = this.cellHeight / 4;
				this.slideTarget = MainCanvas.screenHeight / 10;
				this.slideStep = this.smallPadding;
				this.slideSpeed = this.padding;

				this.itemButton = new FrameLabel(centerX, this.leftButton.getTop(),
						this.selectorLayer.getWidth(),
						this.selectorLayer.getHeight());

				int buttonMarginX = MainCanvas.screenWidth / 12;
				int buttonMarginY = MainCanvas.screenHeight / 12;

				this.plusButton = new FrameLabel((this.frameLayer.getWidth() >> 1) + buttonMarginX,
						centerY + (this.frameLayer.getHeight() >> 1) - buttonMarginY + this.yShift,
						this.frameLayer.getWidth(),
						this.frameLayer.getHeight());
				this.minusButton = new FrameLabel(MainCanvas.screenWidth
						- (this.frameLayer.getWidth() >> 1) - buttonMarginX,
						centerY + (this.frameLayer.getHeight() >> 1) - buttonMarginY + this.yShift,
						this.frameLayer.getWidth(),
						this.frameLayer.getHeight());

				this.leftButton.setId(2);
				this.rightButton.setId(1);

				this.selectedIndex = 0;
				this.sliding = false;
				this.slideOffset = 0;

				this.loadLevelPrices();

				this.ready = false;
				GameAssets.releaseSprites(new int[] { 0, 1 });
				this.optionSprite = null;

				System.gc();

				this.pong = new RoadRace(this);
				this.pong.initialize();

				// Restores the last level; the sound choice made in subState 4 is applied again
				// and, if on, starts the menu track.
				this.currentSlot = GameSettings.level;
				this.selectedSlot = this.currentSlot;

				if (GameSettings.soundEnabled) {
					this.enableSound();
					playMenuMusic();
				} else {
					this.disableSound();
				}

				// The state becomes 1 here, and the fall-through below runs the menu animation in
				// this same frame.
				this.setState(0x1, 0);
				this.ready = true;
				break;
			}
			}
			// falls through: the menu animation below also runs on the loading frames

		case 1:
			// Reached from state 0 too. After subState 0 or 1 only the helpScroll case can match,
			// and it does nothing while helpScroll is null.
			switch (this.subState) {
			case 0:
				// slide the main panel in
				if (this.panel.y < centerY - this.slideDistance)
					this.panel.y += this.slideSpeed;
				else
					this.panel.y = centerY - this.slideDistance;

				// bounce of the selected level icon before the game starts
				if (this.sliding) {
					// E.g. slideTarget 32, slideStep 10: offset 10, 20, 30, 40 turns it down, then
					// 30, 20, 10, 0.
					if (this.slideUp) {
						this.slideOffset += this.slideStep;

						if (this.slideOffset >= this.slideTarget)
							this.slideUp = false;
					} else {
						this.slideOffset -= this.slideStep;

						if (this.slideOffset <= 0) {
							this.slideOffset = 0;

							// The 500 ms set on selection only counts down while the icon rests at
							// offset 0.
							if (this.timer > 0)
								this.timer -= delta;
							else {
								this.sliding = false;
								this.slideUp = true;

								// Ends the bounce: switches to the game track, sets the level in
								// pong and enters play subState 0.
								playGameMusic();

								this.pong.setLevel();
								this.setState(2, 0);
							}
						}
					}
				}

				// Hides the not-enough-points box once the 1500 ms from showInfoDialog run out.
				if (this.showingPrompt) {
					if (this.timer > 0)
						this.timer -= delta;
					else
						this.showingPrompt = false;
				}
				break;

			case 1:
				if (this.helpScroll != null)
					this.helpScroll.update();
				break;
			}
			break;

		case 2:
			// pong advances in every play subState; the ball bounce below runs only on the score
			// box screen.
			this.pong.update(delta);

			switch (this.subState) {
			case 2:
				// score box drops in from the top
				if (this.scrolling) {
					this.scoreBox.shiftY(this.padding);
					this.scrollY += this.padding;

					if (this.scoreBox.y >= centerY) {
						this.scoreBox.x = centerX;
						this.scoreBox.y = centerY;
						this.scrollY = this.scrollBase;

						// The bounce target is itemButton.y minus its height, passed to pong from
						// the next frame on.
						this.scrollTarget = this.itemButton.y - this.itemButton.height;
						this.scrolling = false;
					}
				} else {
					this.pong.updateBallBounce(this.scrollTarget);
				}
				break;
			}
			break;
		}

		this.canvas.repaint();
	}

	/**
	 * Background first, then the state's screen, then the continue overlay last so it covers
	 * everything.
	 */
	public final void paint(Graphics g) {
		if (!this.ready)
			return;

		// background
		g.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		switch (this.state) {
		case 0:
			switch (this.subState) {
			case 2:
				g.drawImage(this.logoImage,
						centerX - (this.logoImage.getWidth() >> 1),
						centerY - (this.logoImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				break;

			case 3:
				// Frame i of optionSprite is the flag for languageCodes[i]; the cursor image is
				// centred at the cell corner plus offsetX and offsetY.
				for (int i = 0; i < 6; i++) {
					this.optionSprite.setFrame(i);
					this.optionSprite.setPosition(this.gridCells[i].x, this.gridCells[i].y);
					this.optionSprite.paint(g);

					if (i == this.gridCursor) {
						g.drawImage(this.cursorImage, this.gridCells[i].x + this.offsetX,
								this.gridCells[i].y + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}

				break;

			case 4:
				// Sound question: the left soft button means on and the right means off in
				// keyReleased.
				this.dialogBox.paintWithText(g, this.dialogSprite, this.font);

				this.leftButton.drawFrameSprite(g, this.frameLayer, 3);
				this.rightButton.drawFrameSprite(g, this.frameLayer, 5);
				break;
			}
			break;

		case 1:
			switch (this.subState) {
			case 0:
				// draw panel
				this.panel.drawImage(g, this.fieldImage);

				// level selection
				if (!this.showingDialog && !this.transitioning) {
					// Operator precedence makes offset (lineHeight - coinHeight) >> 1, e.g. (16 -
					// 10) >> 1 = 3, which centres the coin on the text line. width spans price,
					// half a margin and the coin so the pair can be centred.
					String text = "" + this.levelPrices[this.selectedSlot];
					int offset = this.smallFont.getLineHeight() - this.coinImage.getHeight() >> 1;
					int width = this.smallFont.measureText(text.toCharArray())
							+ (this.margin >> 1) + this.coinImage.getWidth();

					// locked level: icon with its price
					if (this.levelPrices[this.selectedSlot] > 0) {
						if (!this.showingPrompt) {
							this.levelSprite.setFrame(this.selectedSlot);
							this.levelSprite.setPosition(centerX
									- (this.levelSprite.getWidth() >> 1),
									centerY - (this.levelSprite.getHeight() >> 1)
											- this.smallPadding + this.yShift);
							this.levelSprite.paint(g);

							this.smallFont.drawText(g, text.toCharArray(),
									centerX - (width >> 1), centerY + this.gapY + this.yShift,
									Graphics.TOP | Graphics.LEFT);

							g.drawImage(this.coinImage, centerX - (width >> 1) + width
									- this.coinImage.getWidth(), centerY + this.gapY + offset
									+ this.yShift, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						// Unlocked level: zeroImage is bottom-aligned with where the icon's bottom
						// would be, and the icon is raised by slideOffset for the bounce.
						g.drawImage(this.zeroImage, centerX, centerY
								- (this.levelSprite.getHeight() >> 1) - this.smallPadding
								+ this.yShift + this.levelSprite.getHeight(),
								Graphics.HCENTER | Graphics.BOTTOM);

						this.emptySprite.setFrame(this.selectedSlot);
						this.emptySprite.setPosition(centerX
								- (this.emptySprite.getWidth() >> 1), centerY
								- (this.levelSprite.getHeight() >> 1) - this.smallPadding
								+ this.yShift - this.slideOffset);
						this.emptySprite.paint(g);
					}

					// points
					this.drawLabelWithIcon(g, "" + this.score);

					// level name
					if (!this.showingPrompt)
						this.font.drawText(g, this.slotLabels[this.selectedSlot].toCharArray(),
								centerX, centerY + this.lineSpacing + (this.smallPadding >> 1)
										+ this.yShift, Graphics.HCENTER | Graphics.VCENTER);

					// draw UI hints
					this.plusButton.drawFrameSprite(g, this.frameLayer, 6);
					this.minusButton.drawFrameSprite(g, this.frameLayer, 7);

					// The centre button frame shows whether select will buy (10) or start (8).
					if (this.levelPrices[this.selectedSlot] > 0) {
						this.itemButton.drawFrameSprite(g, this.selectorLayer, 10);
					} else {
						this.itemButton.drawFrameSprite(g, this.selectorLayer, 8);
					}

					this.leftButton.drawFrameSpriteAt(g, this.frameLayer, 2);
					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 1);
				}

				// exit confirmation
				if (this.showingDialog) {
					if (!this.transitioning) {
						this.dialogBox.paintWithText(g, this.dialogSprite, this.font);

						this.leftButton.drawFrameSpriteAt(g, this.frameLayer, 3);
						this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 5);
					}
				}

				// not enough points
				if (this.showingPrompt) {
					// Drawn with smallFont because showInfoDialog laid it out with that font.
					this.dialogBox.paintWithText(g, this.dialogSprite, this.smallFont);
				}
				break;

			case 1:
				// draw panel
				this.panel.drawImage(g, this.fieldImage);

				if (!this.transitioning) {
					this.speechBubble.paintFrame(g, this.dialogSprite);

					this.titleLabel.paint(g, this.smallFont);
					// helpScroll exists only after the help page has been opened once.
					if (this.helpScroll != null)
						this.helpScroll.paint(g, this.labelFont);

					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 0);
				}
				break;

			case 2:
				// draw panel
				this.panel.drawImage(g, this.fieldImage);

				if (!this.transitioning) {
					this.speechBubble.paintFrame(g, this.dialogSprite);
					// The about page draws secondPanel between the title above and the version
					// line below.
					this.secondPanel.drawImage(g, this.panelImage);

					this.titleLabel.paint(g, this.smallFont);
					this.subtitleLabel.paint(g, this.labelFont);

					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 0);
				}
				break;

			case 3:
				if (!this.transitioning) {
					// Each row gets the shared cursor offsets and selectedIndex, set by
					// openOptionsMenu.
					this.optionOne.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.optionTwo.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.optionThree.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 0);
				}
				break;
			}
			break;

		case 2:
			// The race is drawn under every play overlay.
			this.pong.paint(g);

			switch (this.subState) {
			case 0:
				if (!this.transitioning) {
					this.font.drawText(g, this.titleText.toCharArray(), centerX, centerY
							- this.padding, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;

			case 1:
				if (!this.transitioning) {
					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 4);
				}
				break;

			case 2:
				if (!this.transitioning) {
					// A new record stacks winTitle, loseTitle and the record, each one line height
					// plus gapA lower; otherwise the race score is large, with loseTitle and
					// highScore below in smallFont.
					if (this.newHighScore) {
						// new high score!
						this.scoreBox.paintFrame(g, this.dialogSprite);
						this.font.drawText(g, this.winTitle.toCharArray(), this.scoreBox.x,
								this.scrollY, Graphics.TOP | Graphics.HCENTER);

						this.font.drawText(g, this.loseTitle.toCharArray(), this.scoreBox.x,
								this.scrollY + this.font.getLineHeight() + this.gapA,
								Graphics.TOP | Graphics.HCENTER);

						String text = "" + this.highScore;
						this.scoreFont.drawText(g, text.toCharArray(), this.scoreBox.x, this.scrollY
								+ (this.font.getLineHeight() << 1) + (this.gapA << 1),
								Graphics.TOP | Graphics.HCENTER);
					} else {
						// draw score
						this.scoreBox.paintFrame(g, this.dialogSprite);

						String text = "" + this.pong.score;
						this.scoreFont.drawText(g, text.toCharArray(), this.scoreBox.x,
								this.scrollY, Graphics.TOP | Graphics.HCENTER);

						this.smallFont.drawText(g, this.loseTitle.toCharArray(), this.scoreBox.x,
								this.scrollY + this.scoreFont.getLineHeight() + this.gapA,
								Graphics.TOP | Graphics.HCENTER);

						text = "" + this.highScore;
						this.smallFont.drawText(g, text.toCharArray(), this.scoreBox.x, this.scrollY
								+ this.scoreFont.getLineHeight() + this.smallFont.getLineHeight()
								+ this.gapA + this.gapB, Graphics.TOP | Graphics.HCENTER);
					}

					this.itemButton.drawFrameSprite(g, this.selectorLayer, 8);
					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 0);
				}
				break;

			case 3:
				if (!this.transitioning) {
					this.itemOne.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.itemTwo.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.itemThree.drawFrame(g, this.buttonLayer, this.cursorImage, this.textFont,
							this.offsetX, this.offsetY, this.selectedIndex);

					this.rightButton.drawFrameSpriteAt(g, this.frameLayer, 0);
				}
				break;
			}
			break;
		}

		// Shares dialogBox with other dialogs; resume rebuilds it, so the overlay shows the
		// continue prompt.
		if (this.transitioning) {
			this.dialogBox.paintWithText(g, this.dialogSprite, this.font);

			this.leftButton.drawFrameSpriteAt(g, this.frameLayer, 3);
		}
	}

	/**
	 * 0 and 1 step backward or forward through 0..5 with wrap-around, following the columns (2 + 1
	 * = 3 jumps to the top of the right column). 2 moves right only from the left column, and 3
	 * moves left only from the right column.
	 */
	private void moveGridCursor(int i) {
		switch (i) {
		case 0:
			if (this.gridCursor > 0)
				this.gridCursor--;
			else
				this.gridCursor = 5;
			break;

		case 1:
			if (this.gridCursor < 5)
				this.gridCursor++;
			else
				this.gridCursor = 0;
			break;

		case 2:
			if (this.gridCursor < 3)
				this.gridCursor += 3;
			break;

		case 3:
			if (this.gridCursor > 2)
				this.gridCursor -= 3;
			break;
		}
	}

	/**
	 * Sets the shared flag and both sound channels but does not save the profile; toggleSound
	 * saves.
	 */
	private void enableSound() {
		GameSettings.soundEnabled = true;

		MainCanvas.sound.setSoundEnabled(true);
		MainCanvas.sound.setMusicEnabled(true);

		this.currentSoundText = this.soundOnText;
	}

	private void disableSound() {
		GameSettings.soundEnabled = false;

		MainCanvas.sound.setSoundEnabled(false);
		MainCanvas.sound.setMusicEnabled(false);

		this.currentSoundText = this.soundOffText;
	}

	/**
	 * Flips the saved preference and saves it. Turning sound on restarts musicType looping (-1).
	 * Both menu labels are refreshed, whichever of them has been built.
	 */
	private void toggleSound(int musicType) {
		GameSettings.soundEnabled = !GameSettings.soundEnabled;

		GameSettings.saveProfile();

		if (GameSettings.soundEnabled) {
			this.enableSound();
			MainCanvas.sound.stopAll();
			MainCanvas.sound.play(musicType, -1);

			this.currentSoundText = this.soundOnText;
		} else {
			this.disableSound();
			this.currentSoundText = this.soundOffText;
		}

		if (this.optionOne != null)
			this.optionOne.setText(this.currentSoundText);

		if (this.itemTwo != null)
			this.itemTwo.setText(this.currentSoundText);
	}

	/**
	 * Game music is whatever SoundConfig.currentTrack holds, looped.
	 */
	private static void playGameMusic() {
		MainCanvas.sound.stopAll();
		MainCanvas.sound.play(SoundConfig.currentTrack, -1);
	}

	private static void playMenuMusic() {
		MainCanvas.sound.stopAll();
		MainCanvas.sound.play(0, -1);
	}

	/**
	 * Back to level selection with cursor, bounce and soft button ids reset. Prices are reloaded
	 * from settings, which also resets selectedSlot to currentSlot.
	 */
	private void restartGame() {
		this.setState(0x1, 0);
		this.leftButton.setId(2);
		this.rightButton.setId(1);
		this.selectedIndex = 0;
		this.sliding = false;
		this.slideOffset = 0;

		this.loadLevelPrices();
	}

	/**
	 * Rebuilt from GameSettings each time, so buying a level must write 0 there as well as here.
	 */
	private void loadLevelPrices() {
		this.levelPrices = new int[5];

		this.levelPrices[0] = 0;
		this.levelPrices[1] = GameSettings.level1Price;
		this.levelPrices[2] = GameSettings.level2Price;
		this.levelPrices[3] = GameSettings.level3Price;
		this.levelPrices[4] = GameSettings.level4Price;

		this.selectedSlot = this.currentSlot;
	}

	/**
	 * Wraps through 0..4; any value other than 1 or -1 leaves the slot unchanged.
	 */
	private void moveSlot(int i) {
		if (i == 1) {
			this.selectedSlot++;

			if (this.selectedSlot == 5)
				this.selectedSlot = 0;
		} else if (i == -1) {
			this.selectedSlot--;

			if (this.selectedSlot == -1)
				this.selectedSlot = 4;
		}
	}

	/**
	 * Width covers the text, two and a half coin widths and one digitLayer height and width. The
	 * number is right-aligned 2 × digitLayer height in from x + width/2, and the coin's right edge
	 * sits textWidth plus half a coin further left. E.g. text 30, coin 12, digits 8x8, screen 240:
	 * width 76, x 202, number right edge 224, coin right edge 188.
	 */
	public final void drawLabelWithIcon(Graphics g, String text) {
		int textWidth = this.smallFont.measureText(text.toCharArray());
		int width = textWidth + this.coinImage.getWidth()
				+ this.coinImage.getWidth() + (this.coinImage.getWidth() >> 1)
				+ this.digitLayer.getHeight() + this.digitLayer.getWidth();

		// Three digitLayer heights is used both as the y position and as the nine-patch height.
		int y = this.digitLayer.getHeight() * 3;
		int x = MainCanvas.screenWidth - (width >> 1);

		// 9-patch
		NinePatch.drawNinePatch(g, this.digitLayer, x, y, width, y);

		// coin
		g.drawImage(this.coinImage, x + (width >> 1) - (this.digitLayer.getHeight() << 1)
				- textWidth - (this.coinImage.getWidth() >> 1),
				y, Graphics.RIGHT | Graphics.VCENTER);

		// number
		this.smallFont.drawText(g, text.toCharArray(), x + (width >> 1) - (this.digitLayer.getHeight() << 1), y,
				Graphics.RIGHT | Graphics.VCENTER);
	}

	/**
	 * Timed prompt holding versionText, placed at minusButton's top and as wide as the space
	 * between the plus and minus buttons. Its height is raised to at least two sprite heights plus
	 * smallPadding so the frame fits.
	 */
	private void showInfoDialog() {
		this.timer = 1500;
		this.showingPrompt = true;
		this.dialogSprite = GameAssets.sprites[4];

		this.textLayout = new TextLayout(this.smallFont);

		int width = this.minusButton.x - this.minusButton.width - this.plusButton.x
				- this.plusButton.width;

		this.dialogBox = new TextBox(centerX, this.minusButton.getTop(), width);
		this.dialogBox.setTextLayout(this.textLayout, this.versionText, this.smallFont);
		this.dialogBox.showWithHeight(this.margin);

		if (this.dialogBox.height <= this.dialogSprite.getHeight() << 1) {
			this.dialogBox.height = (this.dialogSprite.getHeight() << 1) + this.smallPadding;
		}
	}

	/**
	 * Confirmation box with infoText, centred between the soft buttons. While showingDialog is
	 * set, left soft exits the game and right soft closes it.
	 */
	private void showHelpDialog() {
		this.showingDialog = true;
		this.dialogSprite = GameAssets.sprites[4];

		this.textLayout = new TextLayout(this.font);

		int width = this.rightButton.x - this.rightButton.width - this.leftButton.x
				- this.leftButton.width;

		this.dialogBox = new TextBox(centerX, centerY, width);
		this.dialogBox.setTextLayout(this.textLayout, this.infoText, this.font);
		this.dialogBox.showWithHeight(this.smallPadding << 1);

		if (this.dialogBox.height <= this.dialogSprite.getHeight() << 1) {
			this.dialogBox.height = (this.dialogSprite.getHeight() << 1) + this.smallPadding;
		}

		this.leftButton.setId(0x3);
		this.rightButton.setId(0x5);
	}

	/**
	 * Three rows, each three button heights tall, spaced gap apart, with the block centred. E.g.
	 * screen 320, button height 12: gap 53, height 36, block 214, top 53, rows at 89, 142 and 195.
	 */
	private void openOptionsMenu() {
		this.setState(0x1, 0x3);

		if (GameSettings.soundEnabled) {
			this.currentSoundText = this.soundOnText;
		} else {
			this.currentSoundText = this.soundOffText;
		}

		int gap = MainCanvas.screenHeight / 6;
		int height = this.buttonLayer.getHeight() * 3;
		int top = centerY - ((height * 3 + (gap << 1)) >> 1);

		int aboutWidth = this.textFont.measureText(this.aboutLabel.toCharArray());
		int helpWidth = this.textFont.measureText(this.helpLabel.toCharArray());
		int soundOnWidth = this.textFont.measureText(this.soundOnText.toCharArray());
		int soundOffWidth = this.textFont.measureText(this.soundOffText.toCharArray());

		// As wide as the widest of the four labels plus extraWidth and a quarter button width, so
		// either sound label fits without a rebuild.
		int width = max4(aboutWidth, helpWidth, soundOnWidth, soundOffWidth) + this.extraWidth + this.buttonLayer.getWidth() / 4;

		this.optionOne = new FrameLabel(centerX, top + height + 0, width, height);
		this.optionTwo = new FrameLabel(centerX, top + height + gap, width, height);
		this.optionThree = new FrameLabel(centerX, top + height + (gap << 1), width, height);

		this.optionOne.setIdAndText(0, this.currentSoundText);
		this.optionTwo.setIdAndText(1, this.aboutLabel);
		this.optionThree.setIdAndText(2, this.helpLabel);

		// Places the cursor a quarter cursor width beyond the row's left half-width, at half row
		// height.
		this.offsetX = -width / 2 - this.cursorImage.getWidth() / 4;
		this.offsetY = height / 2;

		this.leftButton.setId(0x3);
		this.rightButton.setId(0x0);

		this.selectedIndex = 0;
	}

	/**
	 * Acts on the row whose id equals selectedIndex: 0 toggles sound with track 0, 1 opens about
	 * (subState 2), 2 opens help (subState 1).
	 */
	private void openSubmenu() {
		if (this.transitioning)
			return;

		if (this.optionOne.isId(this.selectedIndex)) {
			this.toggleSound(0);
		}

		if (this.optionTwo.isId(this.selectedIndex)) {
			this.setState(0x1, 0x2);

			this.dialogSprite = GameAssets.sprites[4];

			this.speechBubble = new Panel();
			this.speechBubble.setBounds(this.panel.getLeft(), this.panel.getCenterY()
					+ this.smallPadding, MainCanvas.screenWidth - this.panel.getRight(),
					MainCanvas.screenHeight - this.leftButton.y + this.smallPadding);

			this.secondPanel.setPosition(centerX, this.speechBubble.centerY);
			this.textLayout = new TextLayout(this.smallFont);

			this.titleLabel = new LineText(centerX, this.speechBubble.getTop()
					+ (this.smallPadding >> 1));
			this.titleLabel.setWrappedText(this.textLayout, this.aboutLabel, this.smallFont,
					this.speechBubble.width);

			// centre the title between the bubble top and the picture
			int top = this.speechBubble.getTop();
			this.titleLabel.y = top
					+ (this.secondPanel.y - (this.secondPanel.height >> 1) - top) / 2
					- this.smallFont.getLineHeight() / 2;

			this.subtitleLabel = new LineText(centerX, this.speechBubble.getBottom());
			this.subtitleLabel.setSingleLine(this.versionLabel, this.labelFont);

			int bottom = this.speechBubble.getBottom();
			// Centres the version line between the bubble bottom and the image centre, less half a
			// line height.
			this.subtitleLabel.y = bottom + (this.secondPanel.getCenterY() - bottom) / 2
					- this.labelFont.getLineHeight() / 2;

			// Widened only after the labels are placed, to the widest piece plus margin.
			this.speechBubble.width = max4(this.titleLabel.maxWidth, this.secondPanel.width,
					this.subtitleLabel.maxWidth, this.panel.width) + this.margin;

			this.rightButton.setId(0x0);

			this.selectedIndex = 0;
		}

		if (this.optionThree.isId(this.selectedIndex)) {
			this.setState(0x1, 0x1);

			this.dialogSprite = GameAssets.sprites[4];

			this.speechBubble = new Panel();
			this.speechBubble.setBounds(this.panel.getLeft(), this.panel.getCenterY()
					+ this.smallPadding, MainCanvas.screenWidth - this.panel.getRight(),
					MainCanvas.screenHeight - this.leftButton.y + this.smallPadding);
			this.textLayout = new TextLayout(this.smallFont);

			this.titleLabel = new LineText(centerX, this.speechBubble.getTop() + this.smallPadding);
			this.titleLabel.setWrappedText(this.textLayout, this.helpLabel, this.smallFont,
					this.speechBubble.width);

			// Width is the wrapped title or the panel plus margin, whichever is larger.
			this.speechBubble.width = Math.max(this.titleLabel.maxWidth, this.panel.width + this.margin);

			this.rightButton.setId(0x0);

			this.selectedIndex = 0;

			// Scroll area starts just below the bubble centre and is nine tenths of the bubble's
			// width.
			this.helpScroll = new ScrollText(centerX, this.speechBubble.centerY
					+ this.speechBubble.height / 12, this.speechBubble.width - this.speechBubble.width / 10,
					this.speechBubble.getBottom() - this.speechBubble.centerY + this.speechBubble.height / 10);

			this.helpScroll.init();
			this.helpScroll.setText(this.helpText, this.labelFont, 10);
		}
	}

	/**
	 * The record check compares i, the amount just added, with highScore, so highScore holds the
	 * largest single award. Box size starts from pong's vertical gap, e.g. gap 160: 80 + 10 = 90.
	 */
	public final void addScore(int i) {
		this.score += i;

		int boxSize = (this.pong.getVerticalGap() >> 1)
				+ (this.pong.getVerticalGap() >> 4);

		if (i > this.highScore) {
			this.highScore = i;

			GameSettings.highScore = this.highScore;
			this.newHighScore = true;

			this.dialogSprite = GameAssets.sprites[4];

			int textWidth = this.font.measureText(this.loseTitle.toCharArray());

			// Grows the box to fit the title, e.g. width 100 + smallPadding 10 > 90 gives 100 +
			// padding 20 = 120.
			if (textWidth + this.smallPadding > boxSize) {
				boxSize = textWidth + this.padding;
			}

			textWidth = this.font.measureText(this.winTitle.toCharArray());

			if (textWidth + this.smallPadding > boxSize) {
				boxSize = textWidth + this.padding;
			}

			this.scoreBox = new TextBox(centerX, centerY, boxSize >> 1);
			this.scoreBox.showSized(boxSize, boxSize);

			// Integer line gap that scales with the box, e.g. 120 / 29 = 4.
			this.gapA = this.scoreBox.height / this.unit;

			int totalHeight = this.font.getLineHeight() + this.font.getLineHeight()
					+ this.scoreFont.getLineHeight() + (this.gapA << 1);

			// If the stacked lines plus padding don't fit, the box grows once by padding and stays
			// square.
			if (this.scoreBox.height < totalHeight + this.padding) {
				this.scoreBox.height += this.padding;
				this.scoreBox.width = this.scoreBox.height;
			}

			// Offsets the text stack from the box centre by half its height and half the stack
			// height; paint stacks the lines down from this y.
			this.scrollY = this.scoreBox.getCenterY() + (this.scoreBox.height >> 1)
					- (totalHeight >> 1);
		} else {
			// Smaller box for an ordinary result, at least two sprite heights plus smallPadding.
			this.newHighScore = false;

			this.dialogSprite = GameAssets.sprites[4];
			boxSize = this.pong.getVerticalGap() >> 1;

			int textWidth = this.smallFont.measureText(this.loseTitle.toCharArray());

			if (textWidth + this.smallPadding > boxSize) {
				boxSize = textWidth + this.padding;
			}

			if (boxSize <= this.dialogSprite.getHeight() << 1) {
				boxSize = (this.dialogSprite.getHeight() << 1) + this.smallPadding;
			}

			this.scoreBox = new TextBox(centerX, centerY, boxSize >> 2);
			this.scoreBox.showSized(boxSize, boxSize);

			this.gapA = this.scoreBox.height / this.padding;
			this.gapB = this.scoreBox.height / this.cellHeight;

			int totalHeight = this.scoreFont.getLineHeight() + this.smallFont.getLineHeight()
					+ this.smallFont.getLineHeight() + this.gapA + this.gapB;

			if (this.scoreBox.height < totalHeight + this.padding) {
				this.scoreBox.height += this.padding;
				this.scoreBox.width = this.scoreBox.height;
			}

			this.scrollY = this.scoreBox.getCenterY() + (this.scoreBox.height >> 1)
					- (totalHeight >> 1);
		}

		// The total and the record are saved on every award.
		GameSettings.score = this.score;
		GameSettings.saveProfile();

		// start above the screen, update() slides the box down
		this.scrollBase = this.scrollY;
		this.scrolling = true;

		this.scoreBox.shiftY(-this.scoreBox.height);
		this.scrollY -= this.scoreBox.height;

		this.leftButton.setId(0x3);
		this.rightButton.setId(0x0);

		// The score screen: select replays the round and right soft returns to the menu.
		this.setState(0x2, 0x2);
	}

	/**
	 * Same row layout as the options menu, without the quarter button width. Rows are continue,
	 * sound and menu.
	 */
	public final void openPauseMenu() {
		this.setState(0x2, 0x3);

		if (GameSettings.soundEnabled) {
			this.currentSoundText = this.soundOnText;
		} else {
			this.currentSoundText = this.soundOffText;
		}

		int gap = MainCanvas.screenHeight / 6;
		int height = this.buttonLayer.getHeight() * 3;
		int top = centerY - ((height * 3 + (gap << 1)) >> 1);

		int aboutWidth = this.textFont.measureText(this.aboutLabel.toCharArray());
		int helpWidth = this.textFont.measureText(this.helpLabel.toCharArray());
		int soundOnWidth = this.textFont.measureText(this.soundOnText.toCharArray());
		int soundOffWidth = this.textFont.measureText(this.soundOffText.toCharArray());

		int width = max4(aboutWidth, helpWidth, soundOnWidth, soundOffWidth) + this.extraWidth;

		this.itemOne = new FrameLabel(centerX, top + height + 0, width, height);
		this.itemTwo = new FrameLabel(centerX, top + height + gap, width, height);
		this.itemThree = new FrameLabel(centerX, top + height + (gap << 1), width, height);

		this.itemOne.setIdAndText(0, this.continueText);
		this.itemTwo.setIdAndText(1, this.currentSoundText);
		this.itemThree.setIdAndText(2, this.menuLabel);

		this.offsetX = -width / 2 - this.cursorImage.getWidth() / 4;
		this.offsetY = height / 2;

		this.leftButton.setId(0x3);
		this.rightButton.setId(0x0);

		this.selectedIndex = 0;
	}

	// handles keys that are held down
	public final void keyPressed() {
		// Sets the help scroll flags while 2 or 8 is held; keyReleased clears them.
		if (this.transitioning)
			return;

		switch (this.state) {
		case 1:
			switch (this.subState) {
			case 1:
				if (Keys.isDown(0x1) || Keys.isKeyChar('2')) {
					this.helpScroll.scrollingUp = true;
				} else if (Keys.isDown(0x2) || Keys.isKeyChar('8')) {
					this.helpScroll.scrollingDown = true;
				}
				break;
			}
			break;

		case 2:
			switch (this.subState) {
			case 1:
				if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.pong.clearPause();
				}
				break;
			}
			break;
		}
	}

	/**
	 * While the continue prompt is open, only left soft or select act. They reapply the sound
	 * preference and pick game music for any play subState or menu music otherwise. They also
	 * rebuild whichever dialog was open and swallow the next release through skipInput.
	 */
	public final void keyReleased(int key) {
		if (this.transitioning) {
			if (Keys.isLeftSoft(key) || Keys.isDown(0x5) || Keys.isKeyChar('5')) {
				if (GameSettings.soundEnabled) {
					this.enableSound();
				} else {
					this.disableSound();
				}

				if (this.state == 0x2 && (this.subState == 0 || this.subState == 1 || this.subState == 2 || this.subState == 3)) {
					playGameMusic();
				} else {
					playMenuMusic();
				}

				if (this.optionOne != null)
					this.optionOne.setText(this.currentSoundText);

				if (this.itemTwo != null)
					this.itemTwo.setText(this.currentSoundText);

				this.skipInput = true;

				if (this.showingPrompt)
					this.showInfoDialog();

				if (this.showingDialog)
					this.showHelpDialog();

				if (this.state == 2 && this.subState == 2) {
					this.dialogSprite = GameAssets.sprites[4];
				}

				this.transitioning = false;
			}

			return;
		}

		// The release after closing the prompt belongs to that close and must not act on the
		// screen below.
		if (this.skipInput) {
			this.skipInput = false;
			return;
		}

		switch (this.state) {
		case 0:
			switch (this.subState) {
			case 3:
				if (Keys.isDown(0x1) || Keys.isKeyChar('2')) {
					this.moveGridCursor(0x0);
				} else if (Keys.isDown(0x2) || Keys.isKeyChar('8')) {
					this.moveGridCursor(0x1);
				} else if (Keys.isDown(0x4) || Keys.isKeyChar('6')) {
					this.moveGridCursor(0x2);
				} else if (Keys.isDown(0x3) || Keys.isKeyChar('4')) {
					this.moveGridCursor(0x3);
				} else if (Keys.isLeftSoft(key) || Keys.isDown(0x5)
						|| Keys.isKeyChar('5')) {
					// pick a language
					GameAssets.setLanguage(languageCodes[this.gridCursor]);
					GameAssets.loadText(0);

					GameAssets.texts[0].getString(7);
					GameAssets.texts[0].getString(6);

					this.soundOnText = GameAssets.texts[0].getString(15);
					this.soundOffText = GameAssets.texts[0].getString(16);
					this.currentSoundText = this.soundOnText;

					this.promptText = GameAssets.texts[0].getString(2);
					this.aboutLabel = GameAssets.texts[0].getString(10);
					this.helpLabel = GameAssets.texts[0].getString(8);

					GameAssets.texts[0].getString(8);

					this.helpText = GameAssets.texts[0].getString(28) + "\n\n"
							+ GameAssets.texts[0].getString(27);

					GameAssets.texts[0].getString(10);

					this.menuLabel = GameAssets.texts[0].getString(11);
					this.titleText = GameAssets.texts[0].getString(22);
					this.infoText = GameAssets.texts[0].getString(12);
					this.continueText = GameAssets.texts[0].getString(19);
					this.versionText = GameAssets.texts[0].getString(9);

					// Adds the MIDlet-Version property from the application descriptor,
					// upper-cased.
					this.versionLabel = GameAssets.texts[0].getString(17) + " "
							+ GameContext.midlet.getAppProperty("MIDlet-Version").toUpperCase();

					this.winTitle = GameAssets.texts[0].getString(23);
					this.loseTitle = GameAssets.texts[0].getString(24);

					this.slotLabels = new String[5];

					// slot text
					this.slotLabels[0] = GameAssets.texts[0].getString(30);
					this.slotLabels[1] = GameAssets.texts[0].getString(31);
					this.slotLabels[2] = GameAssets.texts[0].getString(32);
					this.slotLabels[3] = GameAssets.texts[0].getString(33);
					this.slotLabels[4] = GameAssets.texts[0].getString(34);

					this.setState(0, 4);

					this.dialogSprite = GameAssets.sprites[4];

					this.textLayout = new TextLayout(this.font);

					// The language prompt is wider than other dialogs by extraWidth.
					int width = this.rightButton.x - this.rightButton.width
							- this.leftButton.x - this.leftButton.width + this.extraWidth;

					this.dialogBox = new TextBox(centerX, centerY, width);
					this.dialogBox.setTextLayout(this.textLayout, this.promptText, this.font);
					this.dialogBox.showWithHeight(this.margin);

					if (this.dialogBox.height <= this.dialogSprite.getHeight() << 1) {
						this.dialogBox.height = (this.dialogSprite.getHeight() << 1) + this.smallPadding;
					}
				}
				break;

			// Either answer stores the choice and moves on to the menu setup in update.
			case 4:
				if (Keys.isLeftSoft(key)) {
					// sound on
					this.enableSound();
					this.setState(0, 5);
				} else if (Keys.isRightSoft(key)) {
					// sound off
					this.disableSound();
					this.setState(0, 5);
				}
				break;
			}
			break;

		case 1:
			switch (this.subState) {
			case 0:
				// Browsing and selecting are blocked while the confirmation or the prompt is up.
				if (!this.showingDialog) {
					if (!this.showingPrompt) {
						if (Keys.isDown(0x3) || Keys.isKeyChar('4')) {
							this.moveSlot(-1);
						} else if (Keys.isDown(0x4) || Keys.isKeyChar('6')) {
							this.moveSlot(1);
						} else if (Keys.isLeftSoft(key)) {
							this.openOptionsMenu();
						} else if (Keys.isRightSoft(key)) {
							this.showHelpDialog();
						} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
							// Called before the branch, so the round is reset whether the level
							// starts or a purchase is tried.
							this.pong.restartRound();

							if (this.levelPrices[this.selectedSlot] <= 0) {
								// unlocked level: start it
								this.currentSlot = this.selectedSlot;
								GameSettings.level = this.currentSlot;
								GameSettings.saveProfile();

								// The bounce in update plays first, then waits these 500 ms at
								// rest before play starts.
								this.timer = 500;
								this.sliding = true;
							} else {
								// locked level: buy it if there are enough points
								boolean changed = false;

								// Buys when the score covers the price, e.g. score 120, price 100
								// leaves 20. The slot's settings field is set to 0 and saved;
								// otherwise changed stays false and the prompt shows.
								if (this.levelPrices[this.selectedSlot] <= this.score) {
									this.score -= this.levelPrices[this.selectedSlot];
									this.levelPrices[this.selectedSlot] = 0;

									GameSettings.score = this.score;

									switch (this.selectedSlot) {
									case 1:
										GameSettings.level1Price = this.levelPrices[this.selectedSlot];
										GameSettings.saveProfile();
										changed = true;
										break;

									case 2:
										GameSettings.level2Price = this.levelPrices[this.selectedSlot];
										GameSettings.saveProfile();
										changed = true;
										break;

									case 3:
										GameSettings.level3Price = this.levelPrices[this.selectedSlot];
										GameSettings.saveProfile();
										changed = true;
										break;

									case 4:
										GameSettings.level4Price = this.levelPrices[this.selectedSlot];
										GameSettings.saveProfile();
										changed = true;
										break;
									}
								}

								if (!changed) {
									this.showInfoDialog();
								}
							}
						}
					}
				} else {
					// In the confirmation, left soft exits the game; right soft closes it and
					// restores the usual button ids.
					if (Keys.isLeftSoft(key)) {
						GameContext.exitGame();
					} else if (Keys.isRightSoft(key)) {
						this.showingDialog = false;
						this.leftButton.setId(0x2);
						this.rightButton.setId(0x1);
					}
				}
				break;

			case 1:
				// Releasing 2 or 8 stops scrolling; right soft or select goes back to options.
				if (Keys.isDown(0x1) || Keys.isKeyChar('2')) {
					this.helpScroll.scrollingUp = false;
				} else if (Keys.isDown(0x2) || Keys.isKeyChar('8')) {
					this.helpScroll.scrollingDown = false;
				} else if (Keys.isRightSoft(key)) {
					this.openOptionsMenu();
				} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.openOptionsMenu();
				}
				break;

			case 2:
				if (Keys.isRightSoft(key)) {
					this.openOptionsMenu();
				} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.openOptionsMenu();
				}
				break;

			case 3:
				// Options list: 2 and 8 move the cursor, left soft or select activate the row,
				// right soft returns to level selection.
				if (Keys.isDown(0x1) || Keys.isKeyChar('2')) {
					this.cycleSelection(0x0);
				} else if (Keys.isDown(0x2) || Keys.isKeyChar('8')) {
					this.cycleSelection(0x1);
				} else if (Keys.isLeftSoft(key)) {
					this.openSubmenu();
				} else if (Keys.isRightSoft(key)) {
					this.restartGame();
				} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.openSubmenu();
				}
				break;
			}
			break;

		case 2:
			switch (this.subState) {
			case 0:
				// From the title overlay, select restarts pong if the game is over, or passes the
				// input on, and enters subState 1 either way.
				if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					if (this.pong.isGameOver()) {
						this.pong.restartGame();
					} else {
						this.pong.onInputRelease();
					}

					this.setState(0x2, 0x1);
				}
				break;

			case 1:
				if (Keys.isRightSoft(key)) {
					this.pong.togglePause();
				} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.pong.onInputRelease();
				}
				break;

			case 2:
				// Select replays the round; right soft goes back to the menu with menu music.
				if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					this.pong.restartRound();
					this.setState(0x2, 0x0);
				}

				if (Keys.isRightSoft(key)) {
					this.pong.restartRound();
					playMenuMusic();
					this.restartGame();
				}
				break;

			case 3:
				// Right soft resumes play. Select acts on the row matching selectedIndex: continue
				// unpauses, sound toggles with the current game track, and menu leaves the race.
				if (Keys.isRightSoft(key)) {
					this.pong.togglePause();
					this.setState(0x2, 0x1);
				}

				if (Keys.isDown(0x1) || Keys.isKeyChar('2')) {
					this.cycleSelection(0x0);
				} else if (Keys.isDown(0x2) || Keys.isKeyChar('8')) {
					this.cycleSelection(0x1);
				} else if (Keys.isDown(0x5) || Keys.isKeyChar('5')) {
					if (this.transitioning)
						return;

					if (this.itemOne.isId(this.selectedIndex))
						this.pong.togglePause();

					if (this.itemTwo.isId(this.selectedIndex))
						this.toggleSound(SoundConfig.currentTrack);

					if (this.itemThree.isId(this.selectedIndex)) {
						this.pong.restartRound();
						playMenuMusic();
						this.restartGame();
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Largest of four ints; used to size the option rows and the about bubble.
	 */
	private static int max4(int first, int second, int third, int fourth) {
		int result = first;

		if (result < second)
			result = second;

		if (result < third)
			result = third;

		if (result < fourth)
			result = fourth;

		return result;
	}
}
