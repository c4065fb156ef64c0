/*
 * Runs the game's menu as one screen that switches between modes: main menu, difficulty choice,
 * level actions, scrolling text panels, yes/no prompts and a closing greeting. Key and pointer
 * input both end in keyPressed, which either moves the cursor or calls slideOut. update then
 * slides the two soft keys off screen, and only then does enterMode(pendingMode) rebuild buttons,
 * panel and text and slide the soft keys back. Buttons and panels share one regions array and
 * widen frame by frame in update. enter must run first, since it sets menuTop, the soft-key
 * regions and the text box.
 */
package sk.minotra.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Constants;
import sk.minotra.MainCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.GameState;
import sk.minotra.WordDictionary;
import sk.minotra.font.BitmapFont;
import sk.minotra.score.ScoreEntry;
import sk.minotra.text.TextView;
import sk.minotra.ui.KeyState;
import sk.minotra.ui.Rect;

public final class MenuScreen implements Screen {

	// modes
	private static final int DIFFICULTY_SELECT = 0;
	/**
	 * Mode values are only compared in the switch statements of update, draw, keyPressed and
	 * isRegionActive; a mode with no case there draws just the background and ignores keys.
	 */
	private static final int QUIT_CONFIRM = 1;
	private static final int OPEN_LEVEL = 3;
	private static final int OVERWRITE_CONFIRM = 4;
	private static final int HELP = 5;
	private static final int HIGH_SCORES = 6;
	private static final int ABOUT = 7;
	private static final int CONTINUE_PROMPT = 8;
	private static final int QUIT_GREETING = 9;
	private static final int MAIN_MENU = 10;
	private static final int LEVEL_INFO = 11;
	private static final int BUY_PROMPT = 12;

	/**
	 * Canvas that owns this screen, used to pause updates in the constructor, to repaint and to
	 * swap in a game screen.
	 */
	private MainCanvas display;
	/**
	 * Static, so it is shared by every instance; the constructor overwrites it only for a nonzero
	 * argument, so passing 0 keeps the last choice. Values 0, 1 and 2 pick the record slot through
	 * levelCode, the story in LEVEL_INFO and the game screen in openLevel.
	 */
	private static int difficulty;
	private int mode;
	/**
	 * Mode that update hands to enterMode once the soft-key slide-out started by slideOut has
	 * finished.
	 */
	private int pendingMode;
	/**
	 * Index layout: 0 and 1 are the left and right soft keys, 2 to 5 the main-menu buttons, 6 to 8
	 * the difficulty buttons, 9 to 12 the level buttons (9 only when a save exists) and 13 the
	 * logo in ABOUT; QUIT_GREETING reuses 5 as a bottom bar. Entries stay from earlier modes, so
	 * isRegionActive decides which ones count.
	 */
	private Rect[] regions = new Rect[14];
	/**
	 * Index of the region hit by the last pointer press; pointerDragged and pointerReleased use it
	 * to release or replay the matching key.
	 */
	private int selected = 0;
	/**
	 * Index into regions of the highlighted button; draw puts the pointer image on regions[cursor]
	 * and pointerPressed moves it to the tapped button.
	 */
	private int cursor;
	/**
	 * Fixed-point bob of the pointer image: animPhase runs between 0 and animLimit in steps of
	 * animStep, and draw shifts the image by animPhase >> 8 pixels.
	 */
	private int animPhase, animLimit, animStep;
	/**
	 * Frame of the prompt or text panel; setPanel creates it narrow and animatePanel widens it
	 * toward maxWidth.
	 */
	private Rect panel;
	/**
	 * Area inside the panel where textBox is painted and scrolled, with room on its right for the
	 * scrollbar.
	 */
	private Rect textArea;
	/**
	 * Wraps and scrolls the text of HELP, ABOUT and LEVEL_INFO; in HIGH_SCORES it only supplies
	 * the scroll range.
	 */
	private TextView textBox;
	/**
	 * Strings of the current mode: button labels, prompt lines, name and version in ABOUT, or
	 * names and scores in HIGH_SCORES.
	 */
	private String[] lines;
	/**
	 * Vertical centre for button stacks and panels, set in enter from the title image and soft-key
	 * heights.
	 */
	private static int menuTop;
	/**
	 * Target width that update and animatePanel grow buttons or the panel toward; the text areas
	 * are also laid out from it.
	 */
	private int maxWidth;
	/**
	 * Horizontal speed of the buttons or the panel in pixels per frame. The sign sets the
	 * direction, each frame adds a sixteenth of the width, and 0 means no slide.
	 */
	private int slideSpeed = 0;
	/**
	 * Per-frame step of the soft keys: negative moves them off screen before a mode change,
	 * positive brings them back, 0 means at rest; draw hides the pointer image while it is
	 * nonzero.
	 */
	private int slideDistance = 0;

	/**
	 * Pixels of pointer scrolling still to apply in the text modes, positive meaning forward;
	 * update applies it and shrinks it by a quarter each frame.
	 */
	private int dragOffset = 0;
	
	/**
	 * Milliseconds left before QUIT_GREETING moves on, counted down by update's delta.
	 */
	private long timeout;
	
	/**
	 * Maps a difficulty to its saved-game record slot: 0, 1 and 2 give slots 1, 2 and 3, any other
	 * value gives -1. Slot 0 is never returned here; loadHighScores uses it for the score table.
	 */
	public static int levelCode(int difficulty) {
		int slot = 0;
		switch (difficulty) {
			case 0:
				slot = 1;
				break;
			case 1:
				slot = 2;
				break;
			case 2:
				slot = 3;
				break;
			default:
				slot = -1;
		}
		return slot;
	}

	/**
	 * Only stores state; layout waits for enter, which calls enterMode. OPEN_LEVEL starts on the
	 * continue button, which enterMode moves to new game when no save exists. MAIN_MENU starts on
	 * its first button, and other modes keep the default cursor.
	 */
	public MenuScreen(MainCanvas display, int mode, int difficulty) {
		display.pauseUpdates();
		
		this.display=display;
		if (difficulty != 0) {
			MenuScreen.difficulty = difficulty;
		}
		this.mode=mode;
		
		if (mode == OPEN_LEVEL) {
			this.cursor = 9;
		} else if (mode == MAIN_MENU) {
			this.cursor = 2;
		}
		
		WordDictionary.load();
	}

	/**
	 * Starts the leave animation without changing mode: the soft keys move out by a quarter of
	 * their width per frame, and update calls enterMode(pendingMode) once they are off screen.
	 * Example: width 40 gives a step of -10.
	 */
	private void slideOut(int pendingMode) {
		this.slideDistance = -(regions[0].width >> 2);
		this.pendingMode = pendingMode;
	}

	/**
	 * Rebuilds regions, lines, panel and text for the given mode and makes slideDistance positive
	 * so the soft keys slide back in. slideSpeed is zeroed so new buttons only grow in place. It
	 * reads regions[0], menuTop and textBox, so enter must have run.
	 */
	private void enterMode(int mode) {
		this.mode = mode;
		slideDistance = regions[0].width >> 2;
		slideSpeed = 0;

		switch (this.mode) {
			case DIFFICULTY_SELECT: {
				// Buttons are created 1.5 sprite widths wide, and update widens them to this
				// six-width target.
				maxWidth = Assets.sprites[0].getWidth() * 6;
				int buttonWidth = (Assets.sprites[0].getWidth() * 3) / 2;
				int buttonHeight = Assets.sprites[0].getHeight();
				int buttonTop = menuTop;
				int buttonX = (MainCanvas.screenWidth - buttonWidth) >> 1;
				int buttonY;
				// options
				buttonY = buttonTop - buttonHeight * 3 / 2 - Constants.spacing;
				// The first top is chosen so the stack of three centres on menuTop: the stack is
				// 3h plus two spacings, half of that is 1.5h plus one spacing. Example: h 20,
				// spacing 4, menuTop 150 puts the tops at 116, 140 and 164.
				regions[6] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
				buttonY += buttonHeight + Constants.spacing;
				regions[7] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
				buttonY += buttonHeight + Constants.spacing;
				regions[8] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);

				animPhase = 0;
				// The step is the pointer image width times 4 in 1/256-pixel units, and the limit
				// is eight steps. Example: width 16 gives step 64 and limit 512, so the image
				// moves 0 to 2 pixels.
				animStep = (Assets.images[7].getWidth() << 2);
				animLimit = animStep << 3;
				lines = new String[3];
				lines[0] = Assets.texts.getText(13);
				lines[1] = Assets.texts.getText(14);
				lines[2] = Assets.texts.getText(15);
				break;
			}
			case QUIT_CONFIRM: {
				// Screens 176 pixels wide get a smaller confirm panel than other sizes.
				if (MainCanvas.screenWidth == 176) {
					setPanel(5, 2);
				} else {
					setPanel(8, 3);
				}
				lines = GameScreen.split(Assets.texts.getText(2), "\n");
				break;
			}
			case OPEN_LEVEL: {
				maxWidth = Assets.sprites[0].getWidth() * 6;
				int buttonWidth = (Assets.sprites[0].getWidth() * 3) / 2;
				int buttonHeight = Assets.sprites[0].getHeight();
				int buttonTop = menuTop;
				int buttonX = (MainCanvas.screenWidth - buttonWidth) >> 1;
				int buttonY;
				// The slot has to be opened before exists() is read below.
				GameState.openRecord(levelCode(difficulty));
				
				// the continue button is shown only when the slot holds a saved game
				if (GameState.records[MenuScreen.levelCode(difficulty)].exists()) {
					// With four buttons, the top is menuTop minus 2h and 1.5 spacings, which puts
					// the centre of the whole stack on menuTop.
					buttonY = buttonTop - buttonHeight * 2 - (Constants.spacing * 3) / 2;
					regions[9] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
				} else {
					// Without a save only three buttons are laid out, centred like the difficulty
					// stack. A cursor still on the missing continue button moves to new game.
					buttonY = buttonTop - buttonHeight * 3 / 2 - Constants.spacing;
					regions[9] = null;
					if (cursor == 9) {
						cursor = 10;
					}
				}
				regions[10] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
				buttonY += buttonHeight + Constants.spacing;
				regions[11] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
				buttonY += buttonHeight + Constants.spacing;
				regions[12] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);

				animPhase = 0;
				animStep = (Assets.images[7].getWidth() << 2);
				animLimit = animStep << 3;
				lines = new String[4];
				lines[0] = Assets.texts.getText(16);
				lines[1] = Assets.texts.getText(17);
				lines[2] = Assets.texts.getText(18);
				lines[3] = Assets.texts.getText(19);
				break;
			}
			case OVERWRITE_CONFIRM: {
				setPanel(Constants.listWidthUnits, Constants.listHeightUnits);
				lines = GameScreen.split(Assets.texts.getText(3), "\n");
				break;
			}
			case HELP: {
				setPanel(Constants.panelWidthUnits, Constants.panelHeightUnits);
				Layer arrows = Assets.sprites[3];
				// setPanel runs first because textArea is laid out from the final maxWidth, not
				// from the narrow starting panel. The width drops three paddings and the arrow
				// sprite to leave room for the scrollbar.
				textArea = new Rect(panel.centerX() - (maxWidth >> 1) + Constants.padding, panel.y + Constants.padding, maxWidth - Constants.padding * 3 - arrows.getWidth(), panel.height - (Constants.padding << 1));
				
				String help = Assets.texts.getText(20);
				// The buy hint is added only under the same condition that shows the fourth
				// main-menu button.
				if (MainCanvas.menuEnabled && MainCanvas.buyUrl != null) {
					help += "\n" + Assets.texts.getText(21);
				}
				help += "\n" + Assets.texts.getText(22);
				
				textBox.setText(help, textArea.width);
				break;
			}
			case HIGH_SCORES: {
				setPanel(Constants.panelWidthUnits, Constants.panelHeightUnits);
				Layer arrows = Assets.sprites[3];
				textArea = new Rect(panel.centerX() - (maxWidth >> 1) + Constants.padding, panel.y + Constants.padding, maxWidth - Constants.padding * 3 - arrows.getWidth(), panel.height - (Constants.padding << 1));

				// names in the first ten entries, scores in the last ten
				lines = new String[20];
				// The text box holds only newlines, because draw paints the rows itself and the
				// box only gives a content height for scrolling and the scrollbar; loadHighScores
				// replaces this with one line per loaded score.
				textBox.setText("\n\n\n\n\n\n\n\n\n\n", textArea.width);

				loadHighScores();
				break;
			}
			case ABOUT: {
				setPanel(Constants.panelWidthUnits, Constants.panelHeightUnits);
				Layer arrows = Assets.sprites[3];
				// leave two lines above the text for the name and version
				textArea = new Rect(panel.centerX() - (maxWidth >> 1) + Constants.padding, panel.y + Constants.padding + (textBox.getLineHeight() << 1), maxWidth - (Constants.padding << 1) - arrows.getWidth(), panel.height - (Constants.padding << 1) - (textBox.getLineHeight() << 1));
				Image logo = Assets.images[2];
				// regions[13] only records where the logo goes; draw moves its x along with
				// textArea during slides.
				regions[13] = new Rect(textArea.x, panel.y + Constants.padding, logo.getWidth(), logo.getHeight());
				
				lines = new String[2];
				// Name and version come from the application descriptor properties, and draw
				// places them to the right of the logo.
				lines[0] = MidletHolder.platform.getAppProperty("MIDlet-Name");
				lines[1] = "v" + MidletHolder.platform.getAppProperty("MIDlet-Version");
				
				String about = Assets.texts.getText(39) + "\n" + MidletHolder.platform.getAppProperty("MIDlet-Vendor");
				about = about + "\n" + Assets.texts.getText(40) + "\npublisher.example";
				about = about + "\n\n" + Assets.texts.getText(41) + "\nsupport@publisher.example\n\u00a9 Sample Publisher Inc., 2012.";
				
				textBox.setText(about, textArea.width);
				break;
			}
			case CONTINUE_PROMPT: {
				setPanel(Constants.messageWidthUnits, Constants.messageHeightUnits);
				break;
			}
			case QUIT_GREETING: {
				// Exit prompt
				maxWidth = Assets.sprites[0].getWidth() * 6;
				int buttonHeight = Assets.sprites[0].getHeight();
				regions[5] = null;
				// The bottom bar in regions[5] appears only when exit offers are enabled and a buy
				// URL is set. With the bar, the greeting stays 5000 ms; without it, 2000 ms.
				if (MainCanvas.exitEnabled && MainCanvas.buyUrl != null) {
					regions[5] = new Rect(0, MainCanvas.screenHeight - buttonHeight, maxWidth, buttonHeight);
				}
				if (regions[5] == null) {
					timeout = 2000; 
				} else {
					timeout = 5000;
				}

				lines = new String[1];
				lines[0] = Assets.texts.getText(12);
				break;
			}
			case MAIN_MENU: {
				maxWidth = Assets.sprites[0].getWidth() * 6;
				int buttonWidth = (Assets.sprites[0].getWidth() * 3) / 2;
				int buttonHeight = Assets.sprites[0].getHeight();
				int buttonTop = menuTop;
				int buttonX = (MainCanvas.screenWidth - buttonWidth) >> 1;
				int buttonY;
				// A fourth button in regions[5] exists only when the menu option is on and a buy
				// URL is set. Otherwise regions[5] is cleared, so cursor wrapping and draw skip
				// it.
				if (MainCanvas.menuEnabled && MainCanvas.buyUrl != null) {
					buttonY = buttonTop - buttonHeight * 2 - (Constants.spacing * 3) / 2;
					regions[2] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
					regions[3] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
					regions[4] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
					regions[5] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
				} else {
					buttonY = buttonTop - buttonHeight * 3 / 2 - Constants.spacing;
					regions[2] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
					regions[3] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					buttonY += buttonHeight + Constants.spacing;
					regions[4] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
					regions[5] = null;
				}
				animPhase = 0;
				animStep = (Assets.images[7].getWidth() << 2);
				animLimit = animStep << 3;
				lines = new String[4];
				lines[0] = Assets.texts.getText(7);
				lines[1] = Assets.texts.getText(10);
				lines[2] = Assets.texts.getText(11);
				lines[3] = Assets.texts.getText(12);
				break;
			}
			case LEVEL_INFO: {
				setPanel(Constants.panelWidthUnits, Constants.panelHeightUnits);
				Layer arrows = Assets.sprites[3];
				textArea = new Rect(panel.centerX() - (maxWidth >> 1) + Constants.padding, panel.y + Constants.padding, maxWidth - Constants.padding * 3 - arrows.getWidth(), panel.height - (Constants.padding << 1));
				
				String story = "";
				// Any other difficulty leaves the story empty.
				switch (difficulty) {
					case 0: {
						String baseStory = Assets.texts.getText(23);
						story = baseStory + "\n\n" + Assets.texts.getText(26);
						break;
					}
					case 1: {
						String baseStory = Assets.texts.getText(24);
						story = baseStory + "\n\n" + Assets.texts.getText(27);
						break;
					}
					case 2: {
						String baseStory = Assets.texts.getText(25);
						story = baseStory + "\n\n" + Assets.texts.getText(28);
						break;
					}
				}
				
				textBox.setText(story, textArea.width);
				break;
			}
			case BUY_PROMPT: {
				setPanel(Constants.listWidthUnits, 4);
				lines = GameScreen.split(Assets.texts.getText(4), "\n");
				break;
			}
		}
		// Requests a collection right after the previous mode's strings and rectangles have been
		// replaced.
		System.gc();
	}
	
	/**
	 * Sets maxWidth to the final panel width and creates the panel two sprite units wide, centred
	 * horizontally and on menuTop vertically; animatePanel then widens it by one unit per frame.
	 * Example: unit 16 and 8 units give maxWidth 128 from a start of 32, reached in 6 frames.
	 */
	private void setPanel(int panelWidthUnits, int panelHeightUnits) {
		maxWidth = Assets.sprites[2].getWidth() * panelWidthUnits;
		int panelWidth = Assets.sprites[2].getWidth() * 2;
		int panelHeight = Assets.sprites[2].getHeight() * panelHeightUnits;
		panel = new Rect((MainCanvas.screenWidth - panelWidth) >> 1, menuTop - (panelHeight >> 1), panelWidth, panelHeight);
	}

	/**
	 * Fills lines with up to ten names (0 to 9) and scores (10 to 19) for the current difficulty's
	 * slot. The score record 0 is reset first when missing or invalid, and is closed at the end.
	 */
	private void loadHighScores() {
		GameState.openRecord(0);
		if (!GameState.records[0].exists() || !GameState.records[0].isValid()) {
			GameScreen.resetScores();
		}
		
		Vector scoresVector = GameState.highScores.getScores(levelCode(difficulty));
		int numScores = 0;
		if (scoresVector != null) {
			numScores = scoresVector.size();
		}
		
		// Capped at ten because lines only has room for ten rows.
		if (numScores > 10) {
			numScores = 10;
		}
		System.out.println(numScores);
		// Unfilled rows clear the name, and their score stays null from the fresh array, which
		// ends the row loop in draw.
		for (int i = 0; i < 10; i++) {
			if (i < numScores) {
				ScoreEntry score = (ScoreEntry)scoresVector.elementAt(i);
				lines[i]=score.name;
				lines[i+10]=Integer.toString(score.score);
			} else {
				lines[i]=null;
			}
		}
		
		StringBuffer text;
		(text = new StringBuffer()).append("\n\n\n\n\n\n\n\n\n\n".toCharArray(), 0, (numScores < 1) ? 0 : (numScores - 1));
		
		this.textBox.setText(text.toString(), textArea.width);
		GameState.closeRecord(0);
		
		System.out.println("text: " + text.toString());
	}
	
	/**
	 * Starts the menu music, loads the images, sprites and font the modes draw with, lays out the
	 * soft keys and builds the first mode.
	 */
	public final void enter() {
		MainCanvas.soundManager.stop();
		MainCanvas.soundManager.play(0, -1);

		Assets.loadImages(new int[] {3, 5, 6, 4, 7, 2, 1});
		
		// prepare sprites
		Assets.loadSprites(new int[] {2, 0, 1, 3});
		
		Assets.loadFonts(0);
		int buttonWidth = Assets.sprites[1].getWidth() + Constants.spacing;
		int buttonHeight = Assets.sprites[1].getHeight() + Constants.spacing;
		int imageHeight = Assets.images[4].getHeight();
		// Centres menuTop in the space between the title image and the soft-key row, plus one
		// spacing. Example: screen 320, key height 36 plus spacing 4, image 100: 100 + (320 - 40 -
		// 100) / 2 + 4 = 194.
		menuTop = imageHeight + (MainCanvas.screenHeight - buttonHeight - imageHeight) / 2 + Constants.spacing;
		// Both soft keys start off screen: the left one is 1.5 widths past the left edge, the
		// right one half a width past the right edge. The slide-in set by enterMode brings them to
		// rest.
		regions[0] = new Rect(-(buttonWidth * 3 / 2), MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);
		regions[1] = new Rect(MainCanvas.screenWidth + buttonWidth / 2, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

	    // Must exist before enterMode, which sets text on it in the text modes.
	    textBox = new TextView(Assets.fonts[0]);
	    
	    enterMode(mode);
	}

	/**
	 * Frees the loaded assets and stops sound when the screen is left.
	 */
	public final void exit() {
		Assets.release();
		MainCanvas.soundManager.stop();
	}

	public final void hide() {
	}

	public final void show() {
		MainCanvas.scheduleSound(0);
	}

	/**
	 * Advances one frame: per-mode growth, sliding, scrolling or countdown, then the soft-key
	 * slide. It repaints only when something moved, though the button modes repaint every frame
	 * for the pointer bob. A finished slide-out is where the mode actually changes.
	 */
	public final void update(long delta) {
		boolean repaint = false;
		
		switch (mode) {
			case DIFFICULTY_SELECT:
			case OPEN_LEVEL:
			case MAIN_MENU: {

				boolean change = false;
				// Each active button other than the soft keys and the logo widens by one sprite
				// width per frame about its centre until it reaches maxWidth. Example: 24 toward
				// 96 with step 16 gives 40, 56, 72, 88, 96.
				for (int i = regions.length - 1; i >= 0; --i) {
					if (i != 0 && i != 1 && i != 13 && isRegionActive(i) && regions[i] != null) {
						if (regions[i].width < maxWidth) {
							int x = regions[i].centerX();
							regions[i].width += Assets.sprites[0].getWidth();
							if (regions[i].width > maxWidth) {
								regions[i].width = maxWidth;
							}
							regions[i].x = x - (regions[i].width >> 1);
							change = true;
						}
						// During a slide, each button moves by slideSpeed, and the speed grows by
						// a sixteenth of the width in its current direction. change stays true
						// while any button still overlaps the screen, and when nothing changed the
						// slide is ended.
						if (slideSpeed!=0) {
							regions[i].x+=slideSpeed;
							slideSpeed += (slideSpeed < 0) ? -regions[i].width >> 4 : regions[i].width >> 4;
							if (regions[i].x < MainCanvas.screenWidth && regions[i].right() > 0) {
								change = true;
							}
						}
					}
				}
				if (!change) {
					slideSpeed = 0;
				}
				repaint |= change;

				// Animation progress
				animPhase += animStep;
				// Reverses at either end so animPhase bounces between 0 and animLimit; repaint is
				// then forced so the bob shows every frame.
				if (animPhase <= 0 || animPhase >= animLimit) {
					animStep = -animStep;
				}
				repaint = true;
				break;
			}
			case QUIT_CONFIRM:
			case OVERWRITE_CONFIRM:
			case BUY_PROMPT:
			{
				repaint |= animatePanel();
				break;
			}
			case HELP:
			case HIGH_SCORES:
			case ABOUT:
			case LEVEL_INFO: {
				repaint |= animatePanel();

				boolean scroll = false;
				// Backward momentum decays the same way as forward and snaps to 0 once it is above
				// -4.
				if (dragOffset < 0) {
					textBox.setScrollOffset(textBox.getScrollOffset() + dragOffset);
					dragOffset -= dragOffset / 4;
					if (dragOffset > -4) {
						dragOffset = 0;
					}
					scroll = true;
				}
				// Forward momentum: the remaining offset is applied and then loses a quarter each
				// frame, snapping to 0 below 4. Example: 20 scrolls 20, 15, 12, 9, 7, 6, 5, 4,
				// then stops.
				if (dragOffset > 0) {
					// scroll forward
					int scrollOffset = textBox.getScrollOffset() + dragOffset;
					// Clamped to the content height minus the visible height, floored at 0 when
					// the text fits.
					int maxScroll = textBox.getContentHeight() - textArea.height;
					if (maxScroll < 0) {
						maxScroll = 0;
					}
					if (scrollOffset > maxScroll) {
						scrollOffset = maxScroll;
					}
					textBox.setScrollOffset(scrollOffset);
					dragOffset -= dragOffset / 4;
					if (dragOffset < 4) {
						dragOffset = 0;
					}
					scroll = true;
				} else if (KeyState.isHeld(KeyState.BUTTON1)) {
					// scroll up
					int scrollOffset = textBox.getScrollOffset() - (textBox.getLineHeight() >> 1);
					// Held keys scroll half a line per frame, and are read only when no forward
					// momentum is pending.
					textBox.setScrollOffset(scrollOffset);
					scroll = true;
				} else if (KeyState.isHeld(KeyState.BUTTON2)) {
					// scroll down
					int scrollOffset = textBox.getScrollOffset() + (textBox.getLineHeight() >> 1);
					int maxScroll = textBox.getContentHeight() - textArea.height;
					if (maxScroll < 0) {
						maxScroll = 0;
					}
					if (scrollOffset > maxScroll) {
						scrollOffset = maxScroll;
					}
					textBox.setScrollOffset(scrollOffset);
					scroll = true;
				}
				repaint |= scroll;
				break;
			}
			case CONTINUE_PROMPT: {
				repaint |= animatePanel();
				break;
			}
			case QUIT_GREETING: {
				// Counts down by the frame delta; once it is zero or below, MidletHolder.next()
				// moves on.
				if (timeout > 0) {
					timeout -= delta;
				} else {
					MidletHolder.next();
				}
				break;
			}
		}

		boolean slide = false;
		// Slide-in: the keys step toward their corners until the left one passes x 0, then snap to
		// rest with the right key flush against the right edge.
		if (slideDistance>0) {
			regions[0].x += slideDistance;
			regions[1].x -= slideDistance;
			if (regions[0].x > 0) {
				regions[0].x = 0;
				regions[1].x = MainCanvas.screenWidth - regions[1].width;
				slideDistance = 0;
			}
			slide = true;
		} else if (slideDistance < 0) {
			// Slide-out: the keys move apart until the left one is more than 1.5 widths past the
			// edge, then snap to the start positions used by enter, and the pending mode is built.
			// Example: width 40 and step -10 from x 0 reach -70 on the seventh frame.
			regions[0].x += slideDistance;
			regions[1].x -= slideDistance;
			if (regions[0].x < -(3 * regions[0].width / 2)) {
				regions[0].x = -(3 * regions[0].width / 2);
				regions[1].x = MainCanvas.screenWidth + (regions[1].width >> 1);
				slideDistance=0;
				enterMode(pendingMode);
			}
			slide = true;
		}

		repaint |= slide;

		if (repaint) {
			display.repaint();
		}
	}

	/**
	 * Panel counterpart of the button growth and slide in update, returning whether anything
	 * moved. A slide stops once the panel is fully off screen, and textArea is re-centred on the
	 * panel so the text moves with it.
	 */
	private boolean animatePanel() {
		boolean repaint = false;
		if (panel.width < maxWidth) {
			int x = panel.centerX();
			panel.width += Assets.sprites[2].getWidth();
			if (panel.width > maxWidth) {
				panel.width = maxWidth;
			}
			panel.x = x - (panel.width >> 1);
			repaint = true;
		}
		if (slideSpeed != 0) {
			panel.x += slideSpeed;
			slideSpeed += (slideSpeed < 0) ? -panel.width >> 4 : panel.width >> 4;
			if (panel.x < MainCanvas.screenWidth && panel.right() > 0) {
				repaint = true;
			} else {
				slideSpeed = 0;
			}

			if (textArea != null) {
				Layer arrows = Assets.sprites[3];
				textArea.x = panel.centerX() - ((textArea.width + arrows.getWidth()) >> 1);
			}
		}
		return repaint;
	}

	/**
	 * Paints the background and the corner images when they are loaded. The centred title is
	 * clamped to x 0 when wider than the screen, and the current mode is painted on top.
	 */
	public final void draw(Graphics g) {
        // Background
		g.drawImage(Assets.images[3], 0, 0, Graphics.LEFT | Graphics.TOP);
		
		if (Assets.images[5] != null) {
			g.drawImage(Assets.images[5], 0, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (Assets.images[6] != null) {
			g.drawImage(Assets.images[6], MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
		
		int logoX = (MainCanvas.screenWidth - Assets.images[4].getWidth()) >> 1;
		g.drawImage(Assets.images[4], logoX < 0 ? 0 : logoX, 0, Graphics.LEFT | Graphics.TOP);

		switch (mode) {
			case DIFFICULTY_SELECT: {				    
				Sprite sprite = Assets.sprites[1];

				// The left soft key's frame shows the sound state; it is drawn right-aligned
				// inside regions[0], while the right key is drawn at regions[1].x.
				sprite.setFrame(MainCanvas.soundManager.isSoundOn() ? 1 : 2);
				sprite.setPosition(regions[0].right() - sprite.getWidth(), regions[0].y);
				sprite.paint(g);

				sprite.setFrame(3);
				sprite.setPosition(regions[1].x, regions[1].y);
				sprite.paint(g);

				Graphics g2 = g;
				MenuScreen self = this;
				
				sprite = Assets.sprites[0];

				TextView.paintSpriteRow(g2, sprite, self.regions[6]);
				TextView.paintSpriteRow(g2, sprite, self.regions[7]);
				TextView.paintSpriteRow(g2, sprite, self.regions[8]);

				// Clips to the first button's column so labels are cut while buttons are still
				// narrow; all three buttons share x and width because they start alike and grow
				// alike.
				g2.setClip(self.regions[6].x, 0, self.regions[6].width, MainCanvas.screenHeight);
				BitmapFont font = Assets.fonts[0];
				font.drawString(g2, self.lines[0], self.regions[6].centerX(), self.regions[6].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[1], self.regions[7].centerX(), self.regions[7].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[2], self.regions[8].centerX(), self.regions[8].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				if (self.slideDistance == 0) {
					// The pointer sits at the lower right of the cursor button, shifted by
					// animPhase >> 8 on both axes, and is hidden while the soft keys slide.
					g2.drawImage(Assets.images[7], self.regions[self.cursor].right() - ((self.regions[self.cursor].width) / 5) + (self.animPhase >> 8), self.regions[self.cursor].bottom() - (self.regions[self.cursor].height) / 3 + (self.animPhase >> 8), Graphics.LEFT | Graphics.TOP);
				}

				break;
			}
			case QUIT_CONFIRM:
			case OVERWRITE_CONFIRM: 
			case BUY_PROMPT: {
				Graphics g2 = g;
				MenuScreen self = this;
				
				TextView.paintSpriteFrame(g2, Assets.sprites[2], self.panel);
				g2.setClip(self.panel.x, self.panel.y, self.panel.width, self.panel.height);
				BitmapFont font = Assets.fonts[0];
				// center vertically
				int y = self.panel.centerY() - (((self.lines.length - 1) * font.getHeight()) / 2);
				for (int i = 0; i < self.lines.length; ++i) {
					font.drawString(g2, self.lines[i], self.panel.centerX(), y, Graphics.HCENTER | Graphics.VCENTER);
					y += font.getHeight();
				}
				g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				
				g2 = g;
				self = this;

				Sprite sprite = Assets.sprites[1];

				sprite.setFrame(4);
				sprite.setPosition(self.regions[0].right() - sprite.getWidth(), self.regions[0].y);
				sprite.paint(g2);

				sprite.setFrame(5);
				sprite.setPosition(self.regions[1].x, self.regions[1].y);
				sprite.paint(g2);
				break;
			}
			case OPEN_LEVEL: {
				Sprite sprite = Assets.sprites[1];

				sprite.setFrame(MainCanvas.soundManager.isSoundOn() ? 1 : 2);
				sprite.setPosition(regions[0].right() - sprite.getWidth(), regions[0].y);
				sprite.paint(g);

				sprite.setFrame(3);
				sprite.setPosition(regions[1].x, regions[1].y);
				sprite.paint(g);

				Graphics g2 = g;
				MenuScreen self = this;

				sprite = Assets.sprites[0];

				if (self.regions[9] != null) {
					TextView.paintSpriteRow(g2, sprite, self.regions[9]);
				}
				TextView.paintSpriteRow(g2, sprite, self.regions[10]);
				TextView.paintSpriteRow(g2, sprite, self.regions[11]);
				TextView.paintSpriteRow(g2, sprite, self.regions[12]);

				// The clip uses regions[10], which exists in both layouts, because regions[9] may
				// be null.
				g2.setClip(self.regions[10].x, 0, self.regions[10].width, MainCanvas.screenHeight);
				BitmapFont font = Assets.fonts[0];
				if (self.regions[9] != null) {
					font.drawString(g2, self.lines[0], self.regions[9].centerX(), self.regions[9].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				}
				font.drawString(g2, self.lines[1], self.regions[10].centerX(), self.regions[10].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[2], self.regions[11].centerX(), self.regions[11].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[3], self.regions[12].centerX(), self.regions[12].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				if (self.slideDistance == 0) {
					g2.drawImage(Assets.images[7], self.regions[self.cursor].right() - ((self.regions[self.cursor].width) / 5) + (self.animPhase >> 8), self.regions[self.cursor].bottom() - (self.regions[self.cursor].height) / 3 + (self.animPhase >> 8), Graphics.LEFT | Graphics.TOP);
				}
				break;
			}
			case HELP:
			case LEVEL_INFO: 
			{
				Graphics g2 = g;
				MenuScreen self = this;
				
				TextView.paintSpriteFrame(g2, Assets.sprites[2], self.panel);

				Rect clip;
				// A null intersection means the text area and the narrow, growing panel do not
				// overlap yet, and the text and scrollbar are then skipped.
				if ((clip = self.textArea.intersection(self.panel)) != null) {

					g2.setClip(clip.x, clip.y, clip.width, clip.height);
					self.textBox.paint(g2, self.textArea, Graphics.LEFT | Graphics.TOP);

					g2.setClip(self.panel.x, self.panel.y, self.panel.width, self.panel.height);
					self.drawScrollbar(g2, self.textArea.right() + Constants.padding, self.textArea.y);

					g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
				self.drawBackButton(g);
				break;
			}
			case HIGH_SCORES: {
				Graphics g2 = g;
				MenuScreen self = this;
				
				TextView.paintSpriteFrame(g2, Assets.sprites[2], self.panel);

				Rect clip;
				if ((clip = self.textArea.intersection(self.panel)) != null) {
					g2.setClip(clip.x, clip.y, clip.width, clip.height);

					BitmapFont font = Assets.fonts[0];
					// Rows are painted directly, offset by the text box's scroll position. The
					// loop stops after ten rows, at the first missing score, or below the text
					// area, and rows wholly above the area are skipped.
					int y = self.textArea.y - self.textBox.getScrollOffset();
					for (int i = 0; (i < 10) && self.lines[i + 10] != null && y <= self.textArea.bottom(); y += font.getHeight(), ++i) {
						// only draw visible rows
						if (y + font.getHeight() >= self.textArea.y) {
							font.drawString(g2, Integer.toString(i + 1), self.textArea.x, y, Graphics.LEFT | Graphics.TOP);
							// Names are indented by the width of "10 " so they line up after one-
							// and two-digit ranks; scores are right-aligned at the area's edge.
							font.drawString(g2, self.lines[i], self.textArea.x + font.stringWidth("10 "), y, Graphics.LEFT | Graphics.TOP);
							font.drawString(g2, self.lines[i + 10], self.textArea.right(), y, Graphics.RIGHT | Graphics.TOP);
						}
					}
					g2.setClip(self.panel.x, self.panel.y, self.panel.width, self.panel.height);
					self.drawScrollbar(g2, self.textArea.right() + Constants.padding, self.textArea.y);
					g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
				self.drawBackButton(g);
				break;
			}
			case ABOUT: {
				Graphics g2 = g;
				MenuScreen self = this;
				
				TextView.paintSpriteFrame(g2, Assets.sprites[2], self.panel);
				g2.setClip(self.panel.x, self.panel.y, self.panel.width, self.panel.height);
				// Keeps the logo with textArea, which animatePanel moves during slides.
				self.regions[13].x = self.textArea.x;
				g2.drawImage(Assets.images[2], self.regions[13].x, self.regions[13].y, Graphics.LEFT | Graphics.TOP);

				BitmapFont font = Assets.fonts[0];
				font.drawString(g2, self.lines[0], self.regions[13].right() + Constants.padding, self.panel.y + Constants.padding, Graphics.LEFT | Graphics.TOP);
				font.drawString(g2, self.lines[1], self.regions[13].right() + Constants.padding, self.panel.y + Constants.padding + font.getHeight(), Graphics.LEFT | Graphics.TOP);

				self.textBox.paint(g2, self.textArea, Graphics.LEFT | Graphics.TOP);
				g2.setClip(self.panel.x, self.panel.y, self.panel.width, self.panel.height);
				self.drawScrollbar(g2, self.textArea.right(), self.textArea.y);
				g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				self.drawBackButton(g);
				break;
			}
			case CONTINUE_PROMPT: {
				Graphics g2 = g;
				MenuScreen self = this;
				
				TextView.paintSpriteFrame(g2, Assets.sprites[2], self.panel);
				BitmapFont font = Assets.fonts[0];
				font.drawString(g2, self.lines[0], self.panel.centerX(), self.panel.centerY() - (font.getHeight() << 1), Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[1], self.panel.centerX(), self.panel.centerY(), Graphics.BOTTOM | Graphics.HCENTER);
				font.drawString(g2, self.lines[2], self.panel.centerX(), self.panel.centerY(), Graphics.TOP | Graphics.HCENTER);

				g2 = g;
				self = this;

				Sprite sprite = Assets.sprites[1];

				sprite.setFrame(6);
				sprite.setPosition(self.regions[0].right() - sprite.getWidth(), self.regions[0].y);
				sprite.paint(g2);

				sprite.setFrame(7);
				sprite.setPosition(self.regions[1].x, self.regions[1].y);
				sprite.paint(g2);
				break;
			}
			case QUIT_GREETING: {
				Graphics g2 = g;
				MenuScreen self = this;
								
				// White screen with the centred closing image; the bar and its soft-key icon
				// appear only when regions[5] was created.
				g2.setColor(0xffffff);
				g2.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				g2.drawImage(Assets.images[1], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

				Sprite sprite = Assets.sprites[0];

				if (self.regions[5] != null) {
					TextView.paintSpriteRow(g2, sprite, self.regions[5]);
					Assets.fonts[0].drawString(g2, self.lines[0], self.regions[5].centerX(), self.regions[5].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				
					sprite = Assets.sprites[1];
	
					sprite.setFrame(0);
					sprite.setPosition(self.regions[1].right() - sprite.getWidth(), self.regions[1].y);
					sprite.paint(g2);
				}
				break;
			}
			case MAIN_MENU: {				    
				Sprite sprite = Assets.sprites[1];
				
				sprite.setFrame(MainCanvas.soundManager.isSoundOn() ? 1 : 2);
				sprite.setPosition(regions[0].right() - sprite.getWidth(), regions[0].y);
				sprite.paint(g);

				sprite.setFrame(0);
				sprite.setPosition(regions[1].x, regions[1].y);
				sprite.paint(g);

				Graphics g2 = g;
				MenuScreen self = this;

				sprite = Assets.sprites[0];

				TextView.paintSpriteRow(g2, sprite, self.regions[2]);
				TextView.paintSpriteRow(g2, sprite, self.regions[3]);
				TextView.paintSpriteRow(g2, sprite, self.regions[4]);
				if (self.regions[5] != null) {
					TextView.paintSpriteRow(g2, sprite, self.regions[5]);
				}

				g2.setClip(self.regions[2].x, 0, self.regions[2].width, MainCanvas.screenHeight);
				BitmapFont font = Assets.fonts[0];
				font.drawString(g2, self.lines[0], self.regions[2].centerX(), self.regions[2].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[1], self.regions[3].centerX(), self.regions[3].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(g2, self.lines[2], self.regions[4].centerX(), self.regions[4].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				if (self.regions[5] != null) {
					font.drawString(g2, self.lines[3], self.regions[5].centerX(), self.regions[5].centerY() + Constants.textOffset, Graphics.HCENTER | Graphics.VCENTER);
				}
				g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				if (self.slideDistance == 0) {
					g2.drawImage(Assets.images[7], self.regions[self.cursor].right() - ((self.regions[self.cursor].width) / 5) + (self.animPhase >> 8), self.regions[self.cursor].bottom() - (self.regions[self.cursor].height) / 3 + (self.animPhase >> 8), Graphics.LEFT | Graphics.TOP);
				}

				break;
			}
		}
	}

	/**
	 * Draws arrow sprites at the top (frame 1) and bottom (frame 0) of textArea with a bordered
	 * track between them. When the content is taller than the area, a thumb is drawn by scroll
	 * offset. Example: track 100, border 2: thumb 48 high, travel 100 - 48 - 4 = 48, so half the
	 * maximum scroll puts it 24 down.
	 */
	private void drawScrollbar(Graphics g, int x, int y) {
		Sprite buttons = Assets.sprites[3];
		buttons.setFrame(1);
		buttons.setPosition(x, y);
		buttons.paint(g);
		buttons.setFrame(0);
		buttons.setPosition(x, textArea.bottom() - buttons.getHeight());
		buttons.paint(g);

		y += buttons.getHeight() + Constants.scrollbarBorder;
		int width = buttons.getWidth();
		int height = textArea.height - (buttons.getHeight() << 1) - (Constants.scrollbarBorder << 1);
		g.setColor(0x6e35a0);

		int minSize = height >> 1;
		int startSize = minSize - Constants.scrollbarBorder;
		// Nested rectangles, each one pixel inside the last, form a border scrollbarBorder pixels
		// thick.
		for (int i = 0; i < Constants.scrollbarBorder; ++i) {
			g.drawRect(x + i, y + i, width - (i << 1) - 1, height - (i << 1) - 1);
		}
		int maxScroll = textBox.getContentHeight() - textArea.height;
		if (maxScroll > 0) { // draw the scrollbar
			int minDistance = height - startSize - (Constants.scrollbarBorder << 1);
			int scrollOffset = textBox.getScrollOffset();
			int dy = scrollOffset * minDistance / maxScroll;

			g.fillRect(x, y + Constants.scrollbarBorder + dy, width, startSize);
		}
	}

	/**
	 * Right soft key with frame 3, used by the text-panel modes to go back.
	 */
	private void drawBackButton(Graphics g) {
		Sprite sprite = Assets.sprites[1];
		sprite.setFrame(3);
		sprite.setPosition(regions[1].x, regions[1].y);
		sprite.paint(g);
	}

	/**
	 * Handles one key in the current mode. In button modes BUTTON1 moves the cursor up and BUTTON2
	 * down, wrapping at the ends, and BUTTON5 acts on the button. Soft keys toggle sound, go back
	 * or answer prompts. Mode changes go through slideOut; slideSpeed -1 sends the buttons or
	 * panel left, 1 sends them right.
	 */
	public final void keyPressed(final int keyCode) {
		switch (mode) {
			case DIFFICULTY_SELECT: {
				if (KeyState.isLeftSoftKey(keyCode)) {
					// sound button
				    toggleSound();
				} else if (KeyState.isRightSoftKey(keyCode)) {
					cursor = 2;
					slideOut(MAIN_MENU);
					slideSpeed = 1;
				} else {
					switch (cursor) {
						case 6: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 8;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 7;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								// Stored before the slide so that enterMode(OPEN_LEVEL) lays out
								// and opens this difficulty's slot.
								difficulty = 0;
								cursor = 9;
								slideOut(OPEN_LEVEL);
								slideSpeed = -1;
							}
							break;
						}
						case 7: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 6;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 8;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								difficulty = 1;
								cursor = 9;
								slideOut(OPEN_LEVEL);
								slideSpeed = -1;
							}
							break;
						}
						case 8: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 7;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 6;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								difficulty = 2;
								cursor = 9;
								slideOut(OPEN_LEVEL);
								slideSpeed = -1;
							}
							break;
						}
					}
				}
				break;
			}
			case QUIT_CONFIRM: {
				if (KeyState.isLeftSoftKey(keyCode)) {
					slideSpeed = 1;
					slideOut(QUIT_GREETING);
					this.cursor = 5;
				} else if (KeyState.isRightSoftKey(keyCode)) {
					slideSpeed = -1;
					slideOut(MAIN_MENU);
				}
				break;
			}
			case OPEN_LEVEL: {
				if (KeyState.isLeftSoftKey(keyCode)) {
					// sound button
				    toggleSound();
				} else if (KeyState.isRightSoftKey(keyCode)) {
					// back to the difficulty chosen before
					cursor = difficulty == 2 ? 8 : difficulty == 1 ? 7 : 6;
					slideOut(DIFFICULTY_SELECT);
					slideSpeed = 1;
				} else {
					switch (cursor) {
					case 9: {
						if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
							cursor = 12;
						} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
							cursor = 10;
						} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
							openLevel();
						}
						break;
					}
					case 10: {
						if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
							// Continue may be absent, so moving up from new game then wraps to the
							// last button.
							if (regions[9] == null) {
								cursor = 12;
							} else {
								cursor = 9;
							}
						} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
							cursor = 11;
						} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
							// Without a saved game, new game starts right away.
							if (regions[9] == null) {
								openLevel();
							} else {
								// a saved game exists, ask before overwriting it
								slideOut(OVERWRITE_CONFIRM);
								slideSpeed = -1;
							}
						}
						break;
					}
					case 11: {
						if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
							cursor = 10;
						} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
							cursor = 12;
						} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
							slideOut(HIGH_SCORES);
							slideSpeed = -1;
						}
						break;
					}
					case 12: {
						if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
							cursor = 11;
						} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
							if (regions[9] == null) {
								cursor = 10;
							} else {
								cursor = 9;
							}
						} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
							slideOut(LEVEL_INFO);
							slideSpeed = -1;
						}
						break;
					}
				}
			}

			break;
			}
			case OVERWRITE_CONFIRM: {
				if (KeyState.isLeftSoftKey(keyCode)) {
					// init saveslot
					GameState.records[levelCode(difficulty)].delete();
					
					// open game
					openLevel();
				} else if (KeyState.isRightSoftKey(keyCode)) {
					slideOut(OPEN_LEVEL);
					slideSpeed = 1;
				}
				break;
			}
			case HELP:
			case ABOUT: {
				if (KeyState.isRightSoftKey(keyCode)) {
					slideOut(MAIN_MENU);
					slideSpeed = 1;
					display.repaint();
				}
				break;
			}
			case HIGH_SCORES:
			case LEVEL_INFO: {
				if (KeyState.isRightSoftKey(keyCode)) {
					slideOut(OPEN_LEVEL);
					slideSpeed = 1;
					display.repaint();						
				}
				break;
			}
			case CONTINUE_PROMPT: {
				if (KeyState.isRightSoftKey(keyCode)) {
					// Declining returns to the level buttons with new game highlighted.
					cursor = 10;
					slideOut(OPEN_LEVEL);
					slideSpeed = 1;
					display.repaint();
				} else if (KeyState.isLeftSoftKey(keyCode)) {
					openLevel();
					display.repaint();
				}
				break;
			}
			case QUIT_GREETING: {
				// Responds only while the bar exists and the cursor, set to 5 on leaving
				// QUIT_CONFIRM, points at it; otherwise the greeting only waits out its timeout.
				if (cursor == 5 && regions[5] != null) {
					if (KeyState.isLeftSoftKey(keyCode) || (this.cursor == 5 && KeyState.matchesAction(KeyState.BUTTON5, keyCode))) {
						//open url
						if (MainCanvas.buyUrl != null) {
							MidletHolder.platform.openUrl(MainCanvas.buyUrl);
						}
					} else if (KeyState.isRightSoftKey(keyCode)) {
						MidletHolder.next();
					}
				}
				break;
			}
			case MAIN_MENU: {				    
				if (KeyState.isLeftSoftKey(keyCode)) {
					// sound button
				    toggleSound();
				} else if (KeyState.isRightSoftKey(keyCode)) {
					slideSpeed = 1;
					slideOut(QUIT_CONFIRM);
				} else {
					switch (cursor) {
						case 2: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								// The fourth button exists only with a buy URL, so wrapping up
								// from the top goes to it or to the third button.
								if (regions[5] != null) {
									cursor = 5;
								} else {
									cursor = 4;
								}
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 3;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								// The difficulty buttons open with the first one highlighted.
								cursor = 6;
								slideOut(DIFFICULTY_SELECT);
								slideSpeed = -1;
							}
							break;
						}
						case 3: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 2;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 4;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								slideOut(HELP);
								slideSpeed = -1;
							}
							break;
						}
						case 4: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 3;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								if (regions[5] != null) {
									cursor = 5;
								} else {
									cursor = 2;
								}
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								slideOut(ABOUT);
								slideSpeed = -1;
							}
							break;
						}
						case 5: {
							if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
								cursor = 4;
							} else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
								cursor = 2;
							} else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
								slideOut(BUY_PROMPT);
								slideSpeed = 1;
							}
							break;
						}
					}
				}
				break;
			}
			case BUY_PROMPT: {
				if (KeyState.isLeftSoftKey(keyCode)) {
					if (MainCanvas.buyUrl != null) {
						MidletHolder.platform.openUrl(MainCanvas.buyUrl);
					}
				} else if (KeyState.isRightSoftKey(keyCode)) {
					slideSpeed = -1;
					slideOut(MAIN_MENU);
				}
				break;
			}
			default: 
		}
		// Repaints even when the key did nothing in this mode.
		display.repaint();
	}

	/**
	 * Music and sound flags change together. Turning sound on restarts track 0 with the same call
	 * as enter, and turning it off stops playback.
	 */
	private static void toggleSound() {
		if (MainCanvas.soundManager.isSoundOn()) {
			MainCanvas.soundManager.setMusicOn(false);
			MainCanvas.soundManager.setSoundOn(false);
			MainCanvas.soundManager.stop();
		} else {
			MainCanvas.soundManager.setMusicOn(true);
			MainCanvas.soundManager.setSoundOn(true);
			MainCanvas.soundManager.play(0, -1);
		}
	}

	/**
	 * Replaces this screen with the game screen for the stored difficulty; any other value leaves
	 * the menu in place.
	 */
	private void openLevel() {
		if (difficulty == 0) {
			display.replaceScreen(new GameScreen(display));
		} else if (difficulty == 1) {
			display.replaceScreen(new TimedWordScreen(display));
		} else if (difficulty == 2) {
			display.replaceScreen(new sk.minotra.ui.GameScreen(display));
		}
	}

	/**
	 * Takes the first active, non-null region under the point, in index order, and queues a key.
	 * Regions 0 and 1 queue the two soft keys; any other region moves the cursor there and queues
	 * 53, the MIDP code for the 5 key. Nothing acts until pointerReleased replays the key. Scroll
	 * momentum is cancelled.
	 */
	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < regions.length; ++i) {
			if (isRegionActive(i) && regions[i] != null && regions[i].contains(x, y)) {
				selected = i;

		        switch (selected) {
		        	case 0:
		        		KeyState.press(KeyState.KEY_SOFT1);
		        		break;
		        	case 1:
		        		KeyState.press(KeyState.KEY_SOFT2);
		        		break;
		        	default:
		        		cursor = selected;
		        		KeyState.press(53);
		        }
				break;
			}
		}
		display.repaint();
		dragOffset = 0;
	}

	/**
	 * Tells which region indices respond to taps and grow in the current mode. Callers still check
	 * for null, since indices such as 5 and 9 may be absent.
	 */
	private boolean isRegionActive(int region) {
		switch (mode) {
			case DIFFICULTY_SELECT: {
				if (region == 6) return true;
				if (region == 7) return true;
				if (region == 8) return true;
				if (region == 0) return true;
				if (region == 1) return true;
				return false;
			}
			case QUIT_CONFIRM:
			case OVERWRITE_CONFIRM:
			case CONTINUE_PROMPT:
			case BUY_PROMPT:
			{
				if (region == 0) return true;
				if (region == 1) return true;
				return false;
			}
			case OPEN_LEVEL: {
				if (region == 9) return true;
				if (region == 10) return true;
				if (region == 11) return true;
				if (region == 12) return true;
				if (region == 0) return true;
				if (region == 1) return true;
				return false;
			}
			case HELP:
			case HIGH_SCORES: 
			case ABOUT: 
			case LEVEL_INFO: {
				if (region == 1) return true;
				return false;
			}
			case MAIN_MENU: {
				if (region == 2) return true;
				if (region == 3) return true;
				if (region == 4) return true;
				if (region == 0) return true;
			}
			// falls through: regions 1 and 5 are also active in the main menu
			case QUIT_GREETING: {
				if (region == 1) return true;
				if (region == 5) return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * Moving off the pressed region releases its queued key, so pointerReleased will not act on
	 * it. In the scrolling modes, vertical motion adds to dragOffset, and dragging upward scrolls
	 * forward. Example: lastPointerY 150 and y 140 add 10.
	 */
	public final void pointerDragged(int x, int y) {
		if (!regions[selected].contains(x, y)) {
			// release button
			switch (selected) {
	        	case 0:
	        		KeyState.release(KeyState.KEY_SOFT1);
	        		break;
	        	case 1:
	        		KeyState.release(KeyState.KEY_SOFT2);
	        		break;
	        	default:
	        		KeyState.release(53);
	        }
		}
		if ((mode == ABOUT) || (mode == LEVEL_INFO) || (mode == HELP) || (mode == HIGH_SCORES)) {
			dragOffset += MainCanvas.lastPointerY - y;
			MainCanvas.lastPointerY = y;
		}
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * Acts only if the key queued by pointerPressed is still queued, meaning the pointer stayed on
	 * its region. The key is passed to keyPressed and then released.
	 */
	public final void pointerReleased(int x, int y) {
    	switch (selected) {
        	case 0:
        		if (KeyState.isQueued(KeyState.KEY_SOFT1)) {
        			keyPressed(KeyState.KEY_SOFT1);
        			KeyState.release(KeyState.KEY_SOFT1);
        		}
        		break;
        	case 1:
        		if (KeyState.isQueued(KeyState.KEY_SOFT2)) {
        			keyPressed(KeyState.KEY_SOFT2);
        			KeyState.release(KeyState.KEY_SOFT2);
        		}
        		break;
        	default:
        		if (KeyState.isQueued(53)) {
        			keyPressed(53);
        			KeyState.release(53);
        		}
        }
	}
}
