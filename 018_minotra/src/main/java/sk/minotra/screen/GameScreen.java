/*
 * Runs a Klondike-style patience game on a MIDP canvas, with one object owning the layout, images,
 * sprites, menus, the thirteen card piles and the scoring. keyPressed acts on fire presses over
 * cards directly, but otherwise only stores a command number in pendingCommand. processInput then
 * runs that number through handleCommand, or for numbers of 30 and up loads a language or applies
 * a customise row. update advances timers and animations, and paint draws from the same state. The
 * fields screen, subScreen and mode pick nearly every branch, and only setScreen and setSubMode
 * change them, rebuilding the bottom bar, cursor and resources as they go.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.GameCanvasScreen;
import sk.minotra.ResourceLoader;
import sk.minotra.SaveData;
import sk.minotra.Settings;
import sk.minotra.Stats;
import sk.minotra.cards.Card;
import sk.minotra.cards.CardPile;
import sk.minotra.cards.MoveRecord;
import sk.minotra.font.BitmapFont;
import sk.minotra.text.TextResource;
import sk.minotra.util.KeyInput;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

/**
 * All state lives in instance fields. The three final ints are fixed by the constructor from the
 * screen height; layout sizes, sprites and text labels stay unset until setScreen, processInput or
 * loadLayout first fills them, so their order of use matters.
 */
public final class GameScreen {
	/**
	 * Set by autoPlay when it is asked for a hint and no stock card fits anywhere. While it is
	 * true, isIdle is false, which blocks command 5 and greys the hint icon; a new deal or an undo
	 * clears it.
	 */
	private boolean hintPending;
	/**
	 * Latch for the time penalty in update, so two points are taken once per ten-second mark
	 * rather than on every frame of that second. startNewGame sets it so the first second of play,
	 * where elapsedMs / 1000 % 10 is also 0, is not charged.
	 */
	private boolean penaltyArmed;
	/**
	 * True while selectCards shows a suggested move; update then flips blinkOn every 500 ms and
	 * the piles are painted with the blink, until clearSelection resets it.
	 */
	private boolean dragging;
	private boolean blinkOn;
	/**
	 * True during the deal animation started by startNewGame; update calls advanceReveal every 50
	 * ms, and any key finishes the deal at once.
	 */
	private boolean revealing;
	/**
	 * Auto-finish in progress: update calls autoMove(true) every 100 ms, and the undo icon is
	 * greyed because hasPendingMove returns false.
	 */
	private boolean autoPlaying;
	/**
	 * Ensures the auto-finish offer (mode 9) is made at most once per game; startNewGame clears
	 * it.
	 */
	private boolean warnedLow;
	/**
	 * Set by a fire press in modes 0 to 2 and cleared by the next processInput, so drawCursorAt
	 * shows the pressed cursor frame until the command has run.
	 */
	private boolean actionQueued;
	/**
	 * Both flags are set by checkWin on a win and make the result screen draw a pip beside the
	 * time and score lines.
	 */
	private boolean bestImproved;
	private boolean newRecord;
	/**
	 * Entries 1 and 2 record that the menu layout (setScreen) and the game layout (loadLayout)
	 * have been computed, so later visits reuse the rects.
	 */
	private boolean[] layoutBuilt = new boolean[3];
	/**
	 * One entry per result line; each particle burst on the result screen is spawned once, when
	 * its line finishes counting.
	 */
	private boolean[] hintShown = new boolean[3];
	private final int padding;
	private final int titleOffset;
	private final int rounding;
	/**
	 * Both start at -1 so that the first setScreen call sees a change of screen.
	 */
	private int screen = -1;
	private int subScreen = -1;
	/**
	 * Command waiting for processInput, or -1. Values below 30 are handleCommand cases; 30 and up
	 * carry a language index or a customise slot plus 30.
	 */
	private int pendingCommand = -1;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	private int elapsedMs;
	/**
	 * Shared timer for the deal steps, auto-finish steps, the selection blink and the result
	 * stages; each user resets it when it starts.
	 */
	private int stateTimer;
	private int frameTimer;
	/**
	 * Nesting count from setBusy; while above zero, update only repaints and paint draws nothing
	 * outside screen 0.
	 */
	private int busyDepth;
	/**
	 * Overlay mode, set only by setSubMode: 0 play or plain menu, 1 pause menu, 2 result screen, 3
	 * sound question, 4 exit question, 5 option-change confirmation, 6 new game, 7 restart, 8
	 * statistics reset, 9 auto-finish offer.
	 */
	private int mode;
	private int listHeight;
	private int scrollOffset;
	private int scrollLimit;
	/**
	 * Screen that opened the rules page (command 24), so command 22 can go back to the options
	 * list or to the game's pause menu.
	 */
	private int lastScreen;
	/**
	 * Which option change a mode 5 dialog is confirming; paint picks the dialog text and command
	 * 20 the action from it.
	 */
	private int confirmAction = -1;
	/**
	 * Customise row under the cursor, cursorIndex / 3, used by left and right to cycle that row's
	 * value.
	 */
	private int pageIndex;
	/**
	 * Vertical spacing handed to every CardPile, chosen from the card face height in setScreen.
	 */
	private int rowStep;
	private int moveCount;
	private int score;
	/**
	 * Number of times the waste has been turned back into the stock this game; drives the recycle
	 * penalties and canAutoplay.
	 */
	private int flipCount;
	/**
	 * Row (pile) and column of the next card advanceReveal will deal from cardGrid.
	 */
	private int pairRow;
	private int pairCol;
	/**
	 * Stage of the result animation: 0 waits 250 ms, 1 to 3 count up score, time and games won, 4
	 * is done. paint reveals pips and particles as stages pass.
	 */
	private int unlockedLevels;
	/**
	 * Counting rate for the result animation: units per millisecond for large targets,
	 * milliseconds per unit for small ones, with rateCounter keeping leftover time.
	 */
	private int rateNumer;
	private int rateCounter;
	private int listY;
	private int hudRepeats;
	private int headerY;
	private int colX1;
	private int colX2;
	private int colX3;
	private int rowY;
	private int bubbleCols;
	private int tilesAcross;
	private int tilesDown;
	private int bannerY;
	private int labelX;
	private int valueX1;
	private int valueX2;
	private int statsY;
	private int bottomY;
	private int topY;
	private int animFrame;
	private int rowBlockH;
	private int rowH;
	private int rowPitch;
	private int bottomBarH;
	private int cellW;
	private int topBarH;
	private int iconW;
	private int iconH;
	private int arrowW;
	private int arrowH;
	private int selW;
	private int selH;
	private int cardW;
	private int cardH;
	private int slotW;
	private int slotH;
	private int spinnerW;
	private int spinnerH;
	private int badgeW;
	private int badgeH;
	private int tileW;
	private int tileH;
	private int labelIconW;
	private int labelIconH;
	private int faceW;
	private int faceH;
	private int pipW;
	private int pipH;
	private int hintH;
	private int rulesImage1H;
	private int rulesImage2H;
	private int lineH;
	/**
	 * Cursor position, read differently per screen. In the game cursorRow is a pile index 0 to 12,
	 * or 13 for the bottom bar, and cursorIndex is the card within the pile or the bar slot. In
	 * menus, cursorIndex equal to itemCount means the bar, with cursorRow as the slot.
	 */
	private int cursorIndex = 0;
	private int cursorRow = 0;
	/**
	 * Customise choices being browsed; they become Settings.values only when changeOption is
	 * called with delta 0.
	 */
	private byte[] optionValues = new byte[3];
	/**
	 * Five bottom bar commands, -1 for an empty cell. The first and last entries are what the soft
	 * keys fire in play.
	 */
	private int[] menuItems = new int[5];
	/**
	 * Pause menu commands, parallel to pauseLabels and menuRects2.
	 */
	private int[] menuItemsA = {27, 28, 26, 8, 24, 29};
	/**
	 * Options list commands: the first five match the toggle rows and optionNames, and the last
	 * opens the rules page from confirmRect.
	 */
	private int[] menuItemsB = {8, 9, 10, 12, 13, 24};
	/**
	 * Result screen commands, parallel to resultLabels and optionRects.
	 */
	private int[] menuItemsC = {26, 28, 29};
	/**
	 * Target values (score, time, games won) for the result animation, and the values currently
	 * shown while counting up.
	 */
	private int[] resultBase;
	private int[] resultCurrent;
	/**
	 * Random face frame per border cell of the win animation; paint offsets the index by the cell
	 * number so neighbouring cells differ.
	 */
	private int[] animFrames;
	/**
	 * Font index for each background's label in the customise screen.
	 */
	private int[] spriteModes;
	/**
	 * Extra downward shift for each background preview in the customise row, picked by the back
	 * image height in setScreen.
	 */
	private int[] frameOffsets;
	private long startTime;
	/**
	 * Time of the last fire press in play, for double-press detection; any other key sets it to 0
	 * so the next fire is not counted as a double.
	 */
	private long lastInputTime;
	private Rect dialogRect;
	private Rect confirmRect;
	private Rect exitRect;
	private Rect okRect;
	private Rect cancelRect;
	private Rect cursorRect;
	/**
	 * Six language cells laid out two per row over three rows; built on the first splash and
	 * dropped when the menu layout is built.
	 */
	private Rect[] boardRects = new Rect[6];
	/**
	 * Five equal cells across the bottom bar, shared by menus and the game.
	 */
	private Rect[] menuRects = new Rect[5];
	private Rect[] headerRects;
	private Rect[] menuRects2;
	private Rect[] rowRects;
	private Rect[] optionRects;
	/**
	 * One rect per customise row; slotRects holds three per row: left arrow, right arrow and the
	 * apply button (width in tiles).
	 */
	private Rect[] rowSlots = new Rect[3];
	private Rect[] slotRects = new Rect[9];
	/**
	 * Cells around the border of the win animation, in clockwise order, built by loadLayout.
	 */
	private Rect[] gridRects;
	private Image bgImage;
	private Image introImage;
	private Image logoImage;
	private Image tileImage;
	private Image frameImage;
	private Image titleImage;
	private Image backImage;
	private Image backImage2;
	private Image backImage3;
	private Image backImage4;
	private Image backImage5;
	private Image rulesImage1;
	private Image rulesImage2;
	private Image pipImage;
	private Image[] backgrounds;
	private Sprite cursorSprite;
	private Sprite introSprite;
	private Sprite hudSprite;
	private Sprite iconSprite;
	private Sprite buttonSprite;
	private Sprite buttonSpriteB;
	private Sprite slotSprite;
	private Sprite spinSprite;
	private Sprite pointerSprite;
	private Sprite markSprite;
	private Sprite badgeSprite;
	private Sprite labelSprite;
	private Sprite emptySlotSprite;
	private Sprite backSprite;
	private Sprite faceSprite;
	private Sprite bigFaceSprite;
	private Sprite coolFaceSprite;
	private Sprite animSprite;
	private Sprite[] faceSprites;
	private GameCanvasScreen canvas;
	private ParticleSystem particles = new ParticleSystem();
	/**
	 * Cards the player has picked up, or the candidate cards a search is testing. canStack reads
	 * its length and placeCards moves it, so callers set it before either.
	 */
	private Card[] hintCards;
	/**
	 * Highlighted suggestion from selectCards: raised cards and a flagged target pile, undone by
	 * clearSelection.
	 */
	private Card[] selectedCards;
	/**
	 * Per-pile arrays of cards prepared by startNewGame and dealt onto the piles by advanceReveal.
	 */
	private Card[][] cardGrid;
	private CardPile selectedPile;
	private CardPile[] piles;
	/**
	 * MoveRecord list for undo. Turning a face-down card by hand clears it, because that change is
	 * not recorded.
	 */
	private Vector moveHistory = new Vector();
	private BitmapFont fontSmall;
	private BitmapFont fontLarge;
	private BitmapFont[] fonts;
	private String soundLabel;
	private String yesLabel;
	private String noLabel;
	private String applyLabel;
	private String selectedLabel;
	private String resetLabel;
	private String newGameLabel;
	private String resumeLabel;
	private String restartLabel;
	private String optionsTitle;
	private String customizeTitle;
	private String statsTitle;
	private String rulesLabel;
	private String menuLabel;
	private String autoFlipLabel;
	private String swapTopRowLabel;
	private String vegasLabel;
	private String cumulativeVegasLabel;
	private String drawOneLabel;
	private String drawThreeLabel;
	private String cardFaceLabel;
	private String cardBackLabel;
	private String backgroundLabel;
	private String soundPrompt;
	private String exitPrompt;
	private String confirmPrompt;
	private String vegasPrompt;
	private String drawThreePrompt;
	private String drawOnePrompt;
	private String autoFinishPrompt;
	private String winTitle;
	private String scoreLabel;
	private String bestScoreLabel;
	private String timeLabel;
	private String bestTimeLabel;
	private String averageTimeLabel;
	private String movesLabel;
	private String fewestMovesLabel;
	private String mostMovesLabel;
	private String gamesWonLabel;
	private String gamesPlayedLabel;
	private String currentStreakLabel;
	private String longestStreakLabel;
	private String[] optionNames;
	private String[] customizeLabels;
	private String[] pauseLabels;
	private String[] resultLabels;
	private String[] statLabels;
	private String[] soundPromptLines;
	private String[] exitPromptLines;
	private String[] confirmLines;
	private String[] vegasLines;
	private String[] drawThreeLines;
	private String[] drawOneLines;
	private String[] rulesLines1;
	private String[] rulesLines2;
	private String[] rulesLines3;
	private String[] rulesText1;
	private String[] rulesText2;
	private String[] rulesText3;
	/**
	 * Scratch array reused by wrapParagraphs.
	 */
	private String[][] wrapped;
	/**
	 * Wrapped lines of each statistics label, used by the stats page.
	 */
	private String[][] statRows;

	/**
	 * Advances timers by delta milliseconds and requests a repaint. On the splash screens it waits
	 * out 3000 ms; in play it runs the deal, the game clock, auto-finish and the blink; on the
	 * result screen it counts the three values up stage by stage.
	 */
	public final void update(long delta) {
		// While busy, no timer moves, so loading time is not added to the game clock.
		if (busyDepth > 0) {
			canvas.repaint();
			return;
		}
		if (screen == 0) {
			// keyPressed backdates startTime by 3000 ms, so this check passes on the next frame
			// after a key.
			if (System.currentTimeMillis() - startTime > 3000L) {
				if (subScreen == 0) {
					setScreen(0, 1);
				} else if (subScreen == 3) {
					setScreen(1, 2);
				}
			}
		} else if (screen == 2) {
			// Mode 0 is live play; overlays other than the result screen (mode 2) freeze the
			// clock.
			if (mode == 0) {
				if (revealing) {
					stateTimer += delta;
					if (stateTimer >= 50) {
						advanceReveal(false);
					}
				} else {
					elapsedMs += delta;
					if (!Settings.flags[3] && elapsedMs > 0) {
						// standard scoring loses two points every ten seconds
						int second = elapsedMs / 1000 % 10;
						// Example: at elapsedMs 10,000 second is 0 and the latch is off, so two
						// points go and the latch sets; at 11,000 second is 1 and the latch clears
						// for the next mark. Math.min stops the score at zero.
						if (second == 0 && !penaltyArmed) {
							score -= Math.min(score, 2);
							penaltyArmed = true;
						} else if (penaltyArmed && second != 0) {
							penaltyArmed = false;
						}
					}
				}
				// Auto-finish takes priority over the blink; each autoMove call makes one move or
				// a stock step.
				if (autoPlaying) {
					stateTimer += delta;
					if (stateTimer >= 100) {
						autoMove(true);
						stateTimer = 0;
					}
				} else if (dragging) {
					stateTimer += delta;
					if (stateTimer >= 500) {
						blinkOn = !blinkOn;
						stateTimer = 0;
					}
				}
			} else if (mode == 2) {
				// frameTimer steps the border animation every 250 ms, independent of stateTimer,
				// which drives the counting stages.
				frameTimer += delta;
				stateTimer += delta;
				if (frameTimer >= 250) {
					animFrame++;
					if (animFrame == animFrames.length) {
						animFrame = 0;
					}
					frameTimer = 0;
				}
				// Stage 0 is a 250 ms pause; the leftover time is carried over by subtracting
				// rather than zeroing stateTimer.
				switch (unlockedLevels) {
				case 0:
					if (stateTimer >= 250) {
						unlockedLevels++;
						stateTimer -= 250;
					}
					break;
				case 1:
				case 2:
				case 3: {
					// Stages 1, 2 and 3 count resultCurrent[0], [1] and [2] respectively.
					int index = unlockedLevels - 1;
					// After a full second the value snaps to its target and the next stage starts,
					// with the surplus time kept. A zero or negative target never enters the
					// counting below and appears only at this snap.
					if (stateTimer >= 1000) {
						if (unlockedLevels == 3) {
							unlockedLevels = 4;
						} else {
							unlockedLevels++;
						}
						resultCurrent[index] = resultBase[index];
						rateCounter = 0;
						stateTimer -= 1000;
						break;
					}
					// count the shown value up to the result within 750 ms
					if (resultCurrent[index] < resultBase[index]) {
						// Large targets step by target / 750 per millisecond. Example: a time of
						// 90,000 ms gives 120 per ms, so 16 ms frames add 1,920 each, and Math.min
						// stops at the target.
						if (resultBase[index] >= 750) {
							rateNumer = resultBase[index] / 750;
							resultCurrent[index] = (int) (resultCurrent[index]
									+ Math.min(resultBase[index] - resultCurrent[index], rateNumer * delta));
							break;
						}
						// Small targets add one unit every 750 / target ms. Example: 5 games won
						// gives one unit per 150 ms, and the while loop catches up after a long
						// frame.
						rateNumer = 750 / resultBase[index];
						rateCounter += delta;
						while (rateCounter >= rateNumer && resultCurrent[index] < resultBase[index]) {
							resultCurrent[index]++;
							rateCounter -= rateNumer;
						}
						break;
					}
					// Once the value has arrived, the stage's remaining wait is cut to at most 250
					// ms.
					if (stateTimer < 750) {
						stateTimer = 750;
					}
					break;
				}
				default:
					break;
				}
				particles.update();
			}
		}
		canvas.repaint();
	}

	/**
	 * Draws the back image, then the current screen, then any dialog for the current mode on top.
	 * Many layout fields are only filled by setScreen for the matching screen, so each branch
	 * relies on that screen having been entered first.
	 */
	public final void paint(Graphics g) {
		// The splash screens still paint while busy, so the first loading step has something on
		// screen.
		if (busyDepth > 0 && screen != 0) {
			return;
		}
		g.drawImage(backImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 0:
				g.drawImage(introImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				// Each language cell shows the flag frame that ResourceLoader lists for it.
				for (int i = 0; i < boardRects.length; i++) {
					introSprite.setFrame(ResourceLoader.flagFrames[i]);
					introSprite.setPosition(boardRects[i].x, boardRects[i].y);
					introSprite.paint(g);
				}
				drawCursor(g);
				break;
			case 2:
				// Painting the sound sub-screen switches to mode 3, so the dialog drawn at the end
				// of paint is the sound question.
				setSubMode(3);
				drawMenuBar(g);
				break;
			case 3:
				g.drawImage(bgImage, centerX, 0, Graphics.HCENTER | Graphics.TOP);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (subScreen) {
			case 0: {
				g.setColor(3901867);
				for (int i = 0; i < rowRects.length; i++) {
					Rect row = rowRects[i];
					g.fillRect(row.x, row.y, row.width, row.height);
					drawText(g, 0, optionNames[i], row.x + padding, row.y + (row.height >> 1), Graphics.VCENTER,
							Graphics.LEFT);
					// Badge frame 0 marks a flag that is on, frame 1 one that is off.
					badgeSprite.setFrame(Settings.flags[i] ? 0 : 1);
					badgeSprite.setPosition(screenWidth - padding - badgeW, row.y + (row.height >> 1) - (badgeH >> 1));
					badgeSprite.paint(g);
				}
				drawButtonLabel(g, confirmRect, rulesLabel, -1);
				drawHud(g);
				drawMenuBar(g);
				drawCursor(g);
				break;
			}
			case 1: {
				g.setColor(3901867);
				Rect faceRow = rowSlots[0];
				// The preview uses the face sprite chosen by the pending value and draws three
				// cards, the last one centred and raised by a quarter card height over the other
				// two.
				Sprite face = faceSprites[optionValues[0]];
				g.fillRect(faceRow.x, faceRow.y, faceRow.width, faceRow.height);
				face.setFrame(2);
				face.setPosition(centerX - faceW - 5,
						faceRow.y + (faceRow.height >> 1) - (faceH >> 1) + (faceH >> 2));
				face.paint(g);
				face.setFrame(1);
				face.setPosition(centerX + 5, faceRow.y + (faceRow.height >> 1) - (faceH >> 1) + (faceH >> 2));
				face.paint(g);
				face.setFrame(25);
				face.setPosition(centerX - (faceW >> 1), faceRow.y + (faceRow.height >> 1) - (faceH >> 1));
				face.paint(g);
				Rect backRow = rowSlots[1];
				Sprite back = backSprite;
				g.fillRect(backRow.x, backRow.y, backRow.width, backRow.height);
				back.setFrame(optionValues[1]);
				back.setPosition(centerX - faceW - 5,
						backRow.y + (backRow.height >> 1) - (faceH >> 1) + (faceH >> 2));
				back.paint(g);
				back.setPosition(centerX + 5, backRow.y + (backRow.height >> 1) - (faceH >> 1) + (faceH >> 2));
				back.paint(g);
				back.setPosition(centerX - (faceW >> 1), backRow.y + (backRow.height >> 1) - (faceH >> 1));
				back.paint(g);
				Rect backgroundRow = rowSlots[2];
				g.fillRect(backgroundRow.x, backgroundRow.y, backgroundRow.width, backgroundRow.height);
				// The background preview is clipped to its row and anchored at the row bottom,
				// shifted by that background's frameOffsets entry; the full clip is restored right
				// after.
				g.setClip(backgroundRow.x, backgroundRow.y, backgroundRow.width, backgroundRow.height);
				g.drawImage(backgrounds[optionValues[2]], centerX,
						backgroundRow.y + backgroundRow.height + frameOffsets[optionValues[2]],
						Graphics.HCENTER | Graphics.BOTTOM);
				g.setClip(0, 0, screenWidth, screenHeight);
				for (int i = 0; i < rowSlots.length; i++) {
					Rect row = rowSlots[i];
					if (i == 2) {
						drawText(g, spriteModes[optionValues[i]], customizeLabels[i], row.x, row.y, Graphics.TOP,
								Graphics.LEFT);
					} else {
						drawText(g, 0, customizeLabels[i], row.x, row.y, Graphics.TOP, Graphics.LEFT);
					}
					markSprite.setFrame(0);
					markSprite.setTransform(Sprite.TRANS_NONE);
					markSprite.setPosition(slotRects[i * 3].x, slotRects[i * 3].y);
					markSprite.paint(g);
					markSprite.setFrame(1);
					markSprite.setTransform(Sprite.TRANS_NONE);
					markSprite.setPosition(slotRects[i * 3 + 1].x, slotRects[i * 3 + 1].y);
					markSprite.paint(g);
					// The apply button appears only while the browsed value differs from the saved
					// one; otherwise the selected label is shown at the row's bottom right.
					if (optionValues[i] != Settings.values[i]) {
						drawButtonLabel(g, slotRects[i * 3 + 2], applyLabel, 23);
					} else {
						drawText(g, 0, selectedLabel, screenWidth, row.y + row.height, Graphics.BOTTOM,
								Graphics.RIGHT);
					}
				}
				drawHud(g);
				drawMenuBar(g);
				drawCursor(g);
				break;
			}
			case 2:
				g.drawImage(logoImage, centerX, bannerY, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(frameImage, headerRects[0].x, headerRects[0].y, Graphics.LEFT | Graphics.TOP);
				drawButtonLabel(g, headerRects[1], drawOneLabel, 14);
				drawButtonLabel(g, headerRects[2], drawThreeLabel, 15);
				drawMenuBar(g);
				drawCursor(g);
				break;
			case 3: {
				int headY = statsY;
				g.setColor(3901867);
				g.fillRect(0, headY, screenWidth, rowH);
				drawText(g, 0, drawOneLabel, valueX1, headY + (rowH >> 1), Graphics.VCENTER, Graphics.HCENTER);
				drawText(g, 0, drawThreeLabel, valueX2, headY + (rowH >> 1), Graphics.VCENTER, Graphics.HCENTER);
				int listTop = headY + rowH;
				// The list scrolls under the header row: scrollOffset runs from 0 down to
				// scrollLimit, and the clip hides rows outside the list area.
				g.setClip(0, listTop, screenWidth, listHeight - rowH);
				int lineY = listTop + scrollOffset;
				for (int i = 0; i < statLabels.length; i++) {
					if (i % 2 != 0) {
						g.fillRect(0, lineY, screenWidth, rowBlockH);
					}
					String[] lines = statRows[i];
					for (int j = 0; j < lines.length; j++) {
						drawText(g, 0, lines[j], labelX,
								lineY + (rowBlockH >> 1) - (lines.length * lineH >> 1) + j * lineH, Graphics.TOP,
								Graphics.HCENTER);
					}
					// best and average time are shown as mm:ss
					if (i != 2 && i != 1) {
						// Other statistics are plain counts.
						drawInt(g, Stats.drawOneStats[i], valueX1, lineY + (rowBlockH >> 1), Graphics.VCENTER);
						drawInt(g, Stats.drawThreeStats[i], valueX2, lineY + (rowBlockH >> 1), Graphics.VCENTER);
					} else {
						drawText(g, 0, formatTime(Stats.drawOneStats[i]), valueX1, lineY + (rowBlockH >> 1),
								Graphics.VCENTER, Graphics.HCENTER);
						drawText(g, 0, formatTime(Stats.drawThreeStats[i]), valueX2, lineY + (rowBlockH >> 1),
								Graphics.VCENTER, Graphics.HCENTER);
					}
					lineY += rowBlockH;
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				// Arrows appear only when there is more to scroll: up while the list has moved up,
				// down while scrollOffset has not yet reached scrollLimit.
				if (scrollOffset < 0) {
					markSprite.setFrame(0);
					markSprite.setTransform(Sprite.TRANS_ROT90);
					markSprite.setPosition(centerX - (arrowH >> 1), topBarH);
					markSprite.paint(g);
				}
				if (scrollOffset > scrollLimit) {
					markSprite.setFrame(0);
					markSprite.setTransform(Sprite.TRANS_ROT270);
					markSprite.setPosition(centerX - (arrowH >> 1), exitRect.y - arrowW);
					markSprite.paint(g);
				}
				drawButtonLabel(g, exitRect, resetLabel, -1);
				drawHud(g);
				drawMenuBar(g);
				drawCursor(g);
				break;
			}
			case 4: {
				int boxY = topBarH + padding;
				int clipY = topBarH + padding + arrowW;
				// The text area is the box minus one arrow height at top and bottom, so lines
				// never draw under the arrows.
				int clipH = listHeight - (arrowW << 1);
				g.setColor(1718605);
				g.fillRoundRect(padding, boxY, screenWidth - (padding << 1), listHeight, rounding, rounding);
				if (scrollOffset < 0) {
					markSprite.setFrame(0);
					markSprite.setTransform(Sprite.TRANS_ROT90);
					markSprite.setPosition(centerX - (arrowH >> 1), boxY);
					markSprite.paint(g);
				}
				if (scrollOffset > scrollLimit) {
					markSprite.setFrame(0);
					markSprite.setTransform(Sprite.TRANS_ROT270);
					markSprite.setPosition(centerX - (arrowH >> 1), boxY + listHeight - arrowW);
					markSprite.paint(g);
				}
				g.setClip(padding, clipY, screenWidth - (padding << 1), clipH);
				int y = clipY + scrollOffset;
				for (int i = 0; i < rulesLines1.length; i++) {
					// Lines wholly outside the clip are skipped, but y still advances so later
					// blocks keep their places.
					if (y + lineH > clipY && y < clipY + clipH) {
						drawText(g, 0, rulesLines1[i], centerX, y, Graphics.TOP, Graphics.HCENTER);
					}
					y += lineH;
				}
				y += lineH;
				if (y + rulesImage1H > clipY && y < clipY + clipH) {
					g.drawImage(rulesImage1, centerX, y, Graphics.HCENTER | Graphics.TOP);
				}
				y += rulesImage1H + lineH;
				for (int i = 0; i < rulesLines2.length; i++) {
					if (y + lineH > clipY && y < clipY + clipH) {
						drawText(g, 0, rulesLines2[i], centerX, y, Graphics.TOP, Graphics.HCENTER);
					}
					y += lineH;
				}
				y += lineH;
				if (y + rulesImage2H > clipY && y < clipY + clipH) {
					g.drawImage(rulesImage2, centerX, y, Graphics.HCENTER | Graphics.TOP);
				}
				y += rulesImage2H + lineH;
				for (int i = 0; i < rulesLines3.length; i++) {
					// The last block does not advance y; each line's position is y plus its own
					// offset.
					if (y + (i + 1) * lineH > clipY && y + i * lineH < clipY + clipH) {
						drawText(g, 0, rulesLines3[i], centerX, y + i * lineH, Graphics.TOP, Graphics.HCENTER);
					}
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				drawHud(g);
				drawMenuBar(g);
				break;
			}
			default:
				break;
			}
			break;
		case 2: {
			// The chosen background is anchored to the bottom centre of the screen.
			g.drawImage(backgrounds[Settings.values[2]], centerX, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
			if (mode != 2) {
				for (int i = 0; i < piles.length; i++) {
					// The blink only shows while a suggestion is highlighted, and every mode
					// except play draws the piles in their inactive look.
					piles[i].paint(g, dragging && blinkOn, canAutoplay(), mode != 0);
				}
				// Picked-up cards follow the cursor, stacked downward by their pile's spacing
				// starting one step below the cursor rect.
				if (hintCards != null) {
					for (int i = 0; i < hintCards.length; i++) {
						hintCards[i].paint(g, cursorRect.x, cursorRect.y + (i + 1) * hintCards[i].pile.spacing);
					}
				}
			}
			drawHud(g);
			drawMenuBar(g);
			if (mode == 1) {
				drawBackground(g);
				drawButtonRow(g, menuRects2, pauseLabels, menuItemsA);
			} else if (mode == 2) {
				for (int i = 0; i < gridRects.length; i++) {
					Rect cell = gridRects[i];
					// Each border cell shows the frame at animFrame plus its own index, so the
					// pattern rotates around the border every 250 ms.
					animSprite.setFrame(animFrames[(animFrame + i) % animFrames.length]);
					animSprite.setPosition(cell.x, cell.y);
					animSprite.paint(g);
				}
				drawBackground(g);
				g.drawImage(titleImage, centerX, topBarH >> 1, Graphics.HCENTER | Graphics.VCENTER);
				drawText(g, 1, winTitle, centerX, (topBarH >> 1) - titleOffset, Graphics.VCENTER, Graphics.HCENTER);
				g.setColor(2575979);
				g.fillRect(0, topY, screenWidth, bottomY - topY);
				g.setColor(3838388);
				g.fillRect(0, bottomY, screenWidth, screenHeight - bottomY);
				drawButtonRow(g, optionRects, resultLabels, menuItemsC);
				// resultCurrent holds the animated value, so these lines count up as update
				// advances the stages.
				String scoreLine = scoreLabel + ": " + resultCurrent[0];
				int scoreY = topY + padding;
				drawText(g, 0, scoreLine, centerX, scoreY, Graphics.TOP, Graphics.HCENTER);
				// A line gets its pip and particle burst once counting has moved past its stage:
				// score after stage 1, time after stage 2, wins after stage 3.
				if (unlockedLevels > 1) {
					if (newRecord) {
						g.drawImage(pipImage, centerX + (textWidth(scoreLine, 0) >> 1) + padding,
								scoreY + (lineH >> 1), Graphics.VCENTER | Graphics.LEFT);
					}
					if (!hintShown[0]) {
						spawnParticles(centerX, scoreY);
						hintShown[0] = true;
					}
				}
				String timeLine = timeLabel + ": " + formatTime(resultCurrent[1]);
				int timeY = topY + (padding << 1) + lineH;
				drawText(g, 0, timeLine, centerX, timeY, Graphics.TOP, Graphics.HCENTER);
				if (unlockedLevels > 2) {
					if (bestImproved) {
						g.drawImage(pipImage, centerX + (textWidth(timeLine, 0) >> 1) + padding,
								timeY + (lineH >> 1), Graphics.VCENTER | Graphics.LEFT);
					}
					if (!hintShown[1]) {
						spawnParticles(centerX, timeY);
						hintShown[1] = true;
					}
				}
				String winsLine = gamesWonLabel + ": " + resultCurrent[2];
				int winsY = topY + 3 * padding + (lineH << 1);
				drawText(g, 0, winsLine, centerX, winsY, Graphics.TOP, Graphics.HCENTER);
				if (unlockedLevels > 3 && !hintShown[2]) {
					spawnParticles(centerX, winsY);
					hintShown[2] = true;
				}
				particles.paint(g);
			}
			drawCursor(g);
			break;
		}
		default:
			break;
		}
		// Dialogs are drawn last, over whatever the screen drew, including a tiled dim layer from
		// drawBackground.
		switch (mode) {
		case 3:
			drawDialog(g, soundPromptLines, yesLabel, noLabel);
			return;
		case 4:
			drawDialog(g, exitPromptLines, yesLabel, noLabel);
			return;
		case 5:
			// A confirmation for command 13 uses the special text only while cumulative scoring
			// (flag 4) is on; other confirmations share confirmLines.
			if (confirmAction == 14) {
				drawDialog(g, drawOneLines, yesLabel, noLabel);
				return;
			}
			if (confirmAction == 15) {
				drawDialog(g, drawThreeLines, yesLabel, noLabel);
				return;
			}
			if (confirmAction == 13 && Settings.flags[4]) {
				drawDialog(g, vegasLines, yesLabel, noLabel);
				return;
			}
			drawDialog(g, confirmLines, yesLabel, noLabel);
			return;
		case 6:
			drawDialog(g, confirmLines, yesLabel, noLabel);
			return;
		case 7:
			drawDialog(g, confirmLines, yesLabel, noLabel);
			return;
		case 8:
			drawDialog(g, confirmLines, yesLabel, noLabel);
			return;
		case 9:
			drawDialog(g, new String[] {autoFinishPrompt}, yesLabel, noLabel);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a key into a queued command, except for fire presses over the cards in play, which
	 * pick up, turn or place cards at once. The directional checks use the digit keys 2, 4, 8 and
	 * 6 (codes 50, 52, 56, 54) as alternatives, and 5 (code 53) counts as fire.
	 */
	public final void keyPressed(int keyCode) {
		boolean fire = KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53);
		// On the two splash sub-screens no other key handling runs.
		if (screen == 0 && (subScreen == 0 || subScreen == 3)) {
			// any key skips the splash
			startTime -= 3000L;
			return;
		}
		// Any other key breaks a double press, so only two fire presses in a row within 250 ms
		// count.
		if (screen == 2 && !fire) {
			lastInputTime = 0L;
		}
		// A key during the deal finishes it; the key is otherwise ignored.
		if (revealing) {
			revealing = false;
			advanceReveal(true);
			return;
		}
		// Soft keys answer dialogs as yes (20) and no (21); in play or a plain menu they run the
		// first or last bar item, and the pause and result menus ignore them.
		if (KeyInput.isPrimaryKey(keyCode) && mode != 1 && mode != 2) {
			if (mode != 0) {
				pendingCommand = 20;
				return;
			}
			if (menuItems[0] != -1) {
				pendingCommand = menuItems[0];
				return;
			}
		} else if (KeyInput.isSecondaryKey(keyCode) && mode != 1 && mode != 2) {
			if (mode != 0) {
				pendingCommand = 21;
				return;
			}
			if (menuItems[menuItems.length - 1] != -1) {
				pendingCommand = menuItems[menuItems.length - 1];
				return;
			}
		} else if (fire) {
			if (mode == 0) {
				switch (screen) {
				case 0:
					if (subScreen == 1) {
						// The language is the cell number in the two-column grid, with cursorIndex
						// as the row and cursorRow as the column. Example: row 1, column 1 gives
						// 30 + 2 + 1 = 33, that is language 3.
						pendingCommand = 30 + (cursorIndex << 1) + cursorRow;
					}
					break;
				case 1:
					switch (subScreen) {
					case 0:
						// cursorIndex one past the last list entry means the cursor is on the
						// bottom bar, where cursorRow picks the cell.
						if (cursorIndex == menuItemsB.length) {
							pendingCommand = menuItems[cursorRow];
							break;
						}
						pendingCommand = menuItemsB[cursorIndex];
						break;
					case 1:
						if (cursorIndex == slotRects.length) {
							pendingCommand = menuItems[cursorRow];
							break;
						}
						// Fire on any of a row's three slots queues 30 + slot; processInput
						// divides by 3 and applies that row. Example: slot 5 becomes 35, then row
						// 1.
						pendingCommand = 30 + cursorIndex;
						break;
					case 2:
						if (cursorIndex == headerRects.length) {
							pendingCommand = menuItems[cursorRow];
							break;
						}
						if (cursorIndex == 0) {
							pendingCommand = 26;
							break;
						}
						if (cursorIndex == 1) {
							pendingCommand = 14;
							break;
						}
						if (cursorIndex == 2) {
							pendingCommand = 15;
						}
						break;
					case 3:
						if (cursorIndex == 1) {
							pendingCommand = menuItems[cursorRow];
							break;
						}
						pendingCommand = 25;
						break;
					default:
						break;
					}
					break;
				case 2:
					// Row 13 is the bottom bar; fire there runs the middle bar cell, which
					// setScreen fills with command 5.
					if (cursorRow == 13) {
						pendingCommand = menuItems[2];
						break;
					}
					if (!autoPlaying) {
						if (hintCards == null) {
							// Hit tests use the horizontal middle of a card at the cursor's top
							// edge.
							int x = cursorRect.x + (faceW >> 1);
							int y = cursorRect.y;
							// Fire on the stock deals or recycles through autoPlay, as a real
							// move.
							if (!piles[0].slots[0].contains(x, y)) {
								search: for (int p = 1; p < piles.length; p++) {
									CardPile pile = piles[p];
									Rect[] slots = pile.slots;
									Card top = pile.top();
									int size = pile.cards.size();
									for (int s = Math.min(size, slots.length) - 1; s >= 0; s--) {
										if (slots[s].contains(x, y)) {
											// In the waste only its top card can be taken; the
											// waste shows its last slots.length cards, so slot s
											// holds card size - slots.length + s. Example: 5 cards
											// and 3 slots put card 4, the top, in slot 2. Piles 2
											// to 5 give their top card.
											if (p == 1 && pile.cardAt(Math.max(size - slots.length, 0) + s).equals(top)
													|| p >= 2 && p <= 5) {
												hintCards = new Card[] {top};
											} else if (p >= 6) {
												Card card = pile.cardAt(s);
												if (card.faceDown && card.equals(top) && !Settings.flags[1]) {
													card.faceDown = false;
													moveHistory.removeAllElements();
													if (!Settings.flags[3]) {
														score += 5;
													}
													clearSelection();
													checkWin();
													break search;
												}
												// Fire on a face-up card picks up that card and
												// every card above it.
												if (!card.faceDown) {
													hintCards = pile.cardsFrom(card);
												}
											}
											// Picked-up cards are hidden in their pile because
											// paint draws them at the cursor instead.
											if (hintCards != null) {
												for (int i = 0; i < hintCards.length; i++) {
													hintCards[i].hidden = true;
												}
												clearSelection();
											}
											break search;
										}
									}
								}
							} else {
								autoPlay(false);
								clearSelection();
							}
						} else if (System.currentTimeMillis() - lastInputTime <= 250L) {
							// a second press within 250 ms sends the cards to the first pile that takes them
							selectAt(cursorRect.x + (faceW >> 1), cursorRect.y, true);
						} else {
							// A single press drops the held cards on the pile under the cursor.
							selectAt(cursorRect.x + (faceW >> 1), cursorRect.y, false);
						}
						// Records the press time even when nothing was picked up, so the next
						// press can count as the second of a double press.
						lastInputTime = System.currentTimeMillis();
					}
					break;
				default:
					break;
				}
			} else if (mode == 1) {
				pendingCommand = menuItemsA[cursorIndex];
			} else if (mode == 2) {
				pendingCommand = menuItemsC[cursorIndex];
			}
			// Fire in modes 0 to 2 ends here; in dialog modes fire falls through and is ignored.
			if (mode == 0 || mode == 1 || mode == 2) {
				actionQueued = true;
				return;
			}
		} else {
			// Commands 16 to 19 are up, left, down and right in handleCommand. Left and right only
			// apply in play mode 0, because the pause and result menus are single columns.
			if ((KeyInput.isActionPressed(1) || KeyInput.isKeyPressed(50)) && (mode == 0 || mode == 1 || mode == 2)) {
				pendingCommand = 16;
				return;
			}
			if ((KeyInput.isActionPressed(3) || KeyInput.isKeyPressed(52)) && mode == 0) {
				pendingCommand = 17;
				return;
			}
			if ((KeyInput.isActionPressed(2) || KeyInput.isKeyPressed(56)) && (mode == 0 || mode == 1 || mode == 2)) {
				pendingCommand = 18;
				return;
			}
			if ((KeyInput.isActionPressed(4) || KeyInput.isKeyPressed(54)) && mode == 0) {
				pendingCommand = 19;
				return;
			}
			// Key 1 (code 49) jumps from the top row or the bar to the tableau via navigate(1).
			if (KeyInput.isKeyPressed(49) && mode == 0) {
				navigate(1);
			}
		}
	}

	/**
	 * Runs the queued command, if any, and clears the queue and the pressed-cursor flag.
	 */
	public final void processInput() {
		if (pendingCommand != -1) {
			// Commands below 30 are handleCommand cases; the rest are split by the screen the
			// cursor was on when the command was queued.
			if (pendingCommand < 30) {
				handleCommand(pendingCommand);
			} else {
				// commands from 30 up carry a language or an option slot
				pendingCommand -= 30;
				if (screen == 0 && subScreen == 1) {
					// After loading the chosen language, every label and prompt is copied out of
					// string table 0 before the tables are freed, because later code only uses
					// these fields.
					ResourceLoader.loadLanguage(pendingCommand);
					TextResource table = ResourceLoader.texts[0];
					rulesText1 = new String[] {table.get(1), table.get(2)};
					rulesText2 = new String[] {table.get(3)};
					String lastRule = table.get(34);
					// The third rules block holds 29 fixed entries plus table entry 34 as a last
					// paragraph when that entry is not empty.
					rulesText3 = new String[29 + (lastRule.equals("") ? 0 : 1)];
					rulesText3[0] = table.get(4);
					rulesText3[1] = table.get(5);
					rulesText3[2] = table.get(6);
					rulesText3[3] = table.get(7);
					rulesText3[4] = table.get(8);
					rulesText3[5] = table.get(9);
					rulesText3[6] = table.get(10);
					rulesText3[7] = table.get(11);
					rulesText3[8] = table.get(12);
					rulesText3[9] = table.get(13);
					rulesText3[10] = table.get(14);
					rulesText3[11] = table.get(15);
					rulesText3[12] = table.get(16);
					rulesText3[13] = table.get(17);
					rulesText3[14] = table.get(18);
					rulesText3[15] = table.get(19);
					rulesText3[16] = table.get(20);
					rulesText3[17] = table.get(21);
					rulesText3[18] = table.get(22);
					rulesText3[19] = table.get(23);
					rulesText3[20] = table.get(24);
					rulesText3[21] = table.get(26);
					rulesText3[22] = table.get(27);
					rulesText3[23] = table.get(28);
					rulesText3[24] = table.get(29);
					rulesText3[25] = table.get(30);
					rulesText3[26] = table.get(31);
					rulesText3[27] = table.get(32);
					rulesText3[28] = table.get(33);
					if (!lastRule.equals("")) {
						rulesText3[29] = lastRule;
					}
					soundLabel = table.get(35);
					yesLabel = table.get(36);
					noLabel = table.get(37);
					applyLabel = table.get(38);
					selectedLabel = table.get(39);
					resetLabel = table.get(40);
					newGameLabel = table.get(41);
					resumeLabel = table.get(42);
					restartLabel = table.get(43);
					optionsTitle = table.get(44);
					customizeTitle = table.get(45);
					statsTitle = table.get(46);
					rulesLabel = table.get(47);
					menuLabel = table.get(48);
					autoFlipLabel = table.get(49);
					swapTopRowLabel = table.get(50);
					vegasLabel = table.get(51);
					cumulativeVegasLabel = table.get(52);
					drawOneLabel = table.get(53);
					drawThreeLabel = table.get(54);
					cardFaceLabel = table.get(55);
					cardBackLabel = table.get(56);
					backgroundLabel = table.get(57);
					soundPrompt = table.get(58);
					exitPrompt = table.get(59);
					confirmPrompt = table.get(60);
					vegasPrompt = table.get(61);
					drawThreePrompt = table.get(62);
					drawOnePrompt = table.get(63);
					autoFinishPrompt = table.get(64);
					winTitle = table.get(65);
					scoreLabel = table.get(66);
					bestScoreLabel = table.get(67);
					timeLabel = table.get(68);
					bestTimeLabel = table.get(69);
					averageTimeLabel = table.get(70);
					movesLabel = table.get(71);
					fewestMovesLabel = table.get(72);
					mostMovesLabel = table.get(73);
					gamesWonLabel = table.get(74);
					gamesPlayedLabel = table.get(75);
					currentStreakLabel = table.get(76);
					longestStreakLabel = table.get(77);
					optionNames = new String[] {soundLabel, autoFlipLabel, swapTopRowLabel, vegasLabel,
							cumulativeVegasLabel};
					customizeLabels = new String[] {cardFaceLabel, cardBackLabel, backgroundLabel};
					pauseLabels = new String[] {resumeLabel, restartLabel, newGameLabel, soundLabel, rulesLabel,
							menuLabel};
					resultLabels = new String[] {newGameLabel, restartLabel, menuLabel};
					statLabels = new String[] {bestScoreLabel, bestTimeLabel, averageTimeLabel, fewestMovesLabel,
							mostMovesLabel, gamesPlayedLabel, gamesWonLabel, longestStreakLabel, currentStreakLabel};
					// The string tables are released once all texts have been taken from them.
					ResourceLoader.freeStringTables();
					// size the dialog for the widest prompt
					int widest = textWidth(soundPrompt, 0);
					String widestText = soundPrompt;
					String[] prompts = {exitPrompt, confirmPrompt, vegasPrompt, drawThreePrompt, drawOnePrompt};
					for (int i = 0; i < prompts.length; i++) {
						String prompt = prompts[i];
						int width;
						if ((width = textWidth(prompt, 0)) > widest) {
							widest = width;
							widestText = prompt;
						}
					}
					// The dialog spans the screen minus padding when the widest prompt needs
					// wrapping; otherwise it shrinks to that prompt plus padding. Example: width
					// 240 and padding 2 give dialogW 236 and text width 232.
					int dialogW = screenWidth - (padding << 1);
					int textW = dialogW - (padding << 1);
					int dialogH;
					if (widest > textW) {
						String[] lines = wrapText(widestText, 0, textW);
						dialogH = 3 * padding + lines.length * lineH + pipH;
					} else {
						dialogW = widest + (padding << 1);
						dialogH = 3 * padding + lineH + pipH;
					}
					// The height is at least two button heights plus padding, so a short prompt
					// still leaves room for the buttons.
					int height = Math.max(dialogH, (pipH + padding) << 1);
					dialogRect = new Rect(centerX - (dialogW >> 1), centerY - (height >> 1), dialogW, height);
					// The yes and no buttons store their width as a tile count, as drawButtonLabel
					// expects: half the dialog minus two paddings, divided by the tile width.
					// Example: dialog 236, padding 2, tile 20 gives 114 / 20 = 5 tiles.
					int tiles = ((dialogRect.width >> 1) - (padding << 1)) / pipW;
					okRect = new Rect(dialogRect.x + padding, dialogRect.y + dialogRect.height - padding - pipH, tiles,
							1);
					cancelRect = new Rect(dialogRect.x + dialogRect.width - padding - tiles * pipW, okRect.y, tiles, 1);
					// Every prompt is wrapped to the final dialog width, so all dialogs share one
					// size.
					soundPromptLines = wrapText(soundPrompt, 0, dialogRect.width - (padding << 1));
					exitPromptLines = wrapText(exitPrompt, 0, dialogRect.width - (padding << 1));
					confirmLines = wrapText(confirmPrompt, 0, dialogRect.width - (padding << 1));
					vegasLines = wrapText(vegasPrompt, 0, dialogRect.width - (padding << 1));
					drawThreeLines = wrapText(drawThreePrompt, 0, dialogRect.width - (padding << 1));
					drawOneLines = wrapText(drawOnePrompt, 0, dialogRect.width - (padding << 1));
					rulesLines1 = wrapParagraphs(rulesText1);
					rulesLines2 = wrapParagraphs(rulesText2);
					rulesLines3 = wrapParagraphs(rulesText3);
					// From the language choice the flow moves to the sound question.
					setScreen(0, 2);
				} else if (screen == 1 && subScreen == 1) {
					// Only the customise screen uses slot numbers; the row is the slot divided by
					// 3, and delta 0 saves the browsed value.
					changeOption(pendingCommand / 3, 0);
				}
			}
			pendingCommand = -1;
		}
		// Cleared on every call, even with nothing queued, so the pressed cursor frame lasts at
		// most until the next processInput.
		actionQueued = false;
	}

	public final void start() {
		setScreen(0, 0);
	}

	/**
	 * Audio is stopped, and live play is switched to the pause menu.
	 */
	public final void pause() {
		muteAll();
		if (screen == 2 && mode == 0) {
			handleCommand(7);
		}
	}

	/**
	 * Play is paused if it is still live; sound comes back only if the sound flag is on.
	 */
	public final void resume() {
		if (screen == 2 && mode == 0) {
			handleCommand(7);
		}
		applySound();
	}

	/**
	 * Takes the screen size from the canvas class and picks padding, title offset and corner
	 * rounding by height band. Example: a height of 320 falls in the second band, giving padding
	 * 2, offset 3, rounding 5. Everything else is built later by setScreen.
	 */
	public GameScreen(GameCanvasScreen canvas) {
		this.canvas = canvas;
		screenWidth = GameCanvasScreen.screenWidth;
		screenHeight = GameCanvasScreen.screenHeight;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		if (screenHeight <= 307) {
			padding = 2;
			titleOffset = 2;
			rounding = 5;
			return;
		}
		if (screenHeight <= 432) {
			padding = 2;
			titleOffset = 3;
			rounding = 5;
			return;
		}
		if (screenHeight <= 480) {
			padding = 3;
			titleOffset = 5;
			rounding = 10;
			return;
		}
		if (screenHeight <= 696) {
			padding = 4;
			titleOffset = 5;
			rounding = 10;
			return;
		}
		padding = 6;
		titleOffset = 6;
		rounding = 15;
	}

	/**
	 * Tiles tileImage over the whole screen. tilesAcross and tilesDown are rounded up, so the last
	 * tiles may run past the edge.
	 */
	private void drawBackground(Graphics g) {
		for (int y = 0; y < tilesDown; y++) {
			for (int x = 0; x < tilesAcross; x++) {
				g.drawImage(tileImage, x * tileW, y * tileH, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * On menu screens it draws the title bar and the sub-screen's title. In play it draws time,
	 * moves and score in three columns, with labels above the centre line and values below.
	 */
	private void drawHud(Graphics g) {
		if (screen == 1) {
			hudSprite.setFrame(0);
			for (int x = 0; x < hudRepeats; x++) {
				hudSprite.setPosition(x * cellW, 0);
				hudSprite.paint(g);
			}
			switch (subScreen) {
			case 0:
				drawText(g, 0, optionsTitle, centerX, topBarH >> 1, Graphics.VCENTER, Graphics.HCENTER);
				return;
			case 1:
				drawText(g, 0, customizeTitle, centerX, topBarH >> 1, Graphics.VCENTER, Graphics.HCENTER);
				return;
			case 3:
				drawText(g, 0, statsTitle, centerX, topBarH >> 1, Graphics.VCENTER, Graphics.HCENTER);
				return;
			case 4:
				drawText(g, 0, rulesLabel, centerX, topBarH >> 1, Graphics.VCENTER, Graphics.HCENTER);
				return;
			default:
				return;
			}
		}
		String prefix = "";
		hudSprite.getFrameSequenceLength();
		String scoreText;
		// Under flag 3 scoring the score is shown as money, with the sign placed before the dollar
		// sign. Example: -52 becomes "-$52".
		if (Settings.flags[3]) {
			if (score < 0) {
				prefix = prefix + "-";
			}
			scoreText = prefix + "$" + Math.abs(score);
		} else {
			scoreText = String.valueOf(score);
		}
		for (int x = 0; x < hudRepeats; x++) {
			hudSprite.setPosition(x * cellW, 0);
			hudSprite.paint(g);
		}
		drawText(g, 0, timeLabel, colX1, rowY, Graphics.BOTTOM, Graphics.HCENTER);
		drawText(g, 0, formatTime(elapsedMs), colX1, rowY, Graphics.TOP, Graphics.HCENTER);
		drawText(g, 0, movesLabel, colX2, rowY, Graphics.BOTTOM, Graphics.HCENTER);
		drawInt(g, moveCount, colX2, rowY, Graphics.TOP);
		drawText(g, 0, scoreLabel, colX3, rowY, Graphics.BOTTOM, Graphics.HCENTER);
		drawText(g, 0, scoreText, colX3, rowY, Graphics.TOP, Graphics.HCENTER);
	}

	/**
	 * Draws the bottom bar. In menus the icon frame is the command number plus 5 for the tab of
	 * the current sub-screen; in play each cell gets a backing that matches the chosen background,
	 * then the command icon.
	 */
	private void drawMenuBar(Graphics g) {
		if (screen == 1) {
			g.setColor(4624304);
			g.fillRect(0, screenHeight - bottomBarH, screenWidth, bottomBarH);
			for (int i = 0; i < menuRects.length; i++) {
				int item;
				if ((item = menuItems[i]) != -1) {
					Rect button = menuRects[i];
					// Command 22, back from the rules page, reuses frame 2 mirrored.
					if (item == 22) {
						pointerSprite.setFrame(2);
						pointerSprite.setTransform(Sprite.TRANS_MIRROR);
					} else {
						pointerSprite.setFrame((item == subScreen ? 5 : 0) + item);
						pointerSprite.setTransform(Sprite.TRANS_NONE);
					}
					pointerSprite.setPosition(button.x + (button.width >> 1) - (iconW >> 1),
							button.y + (button.height >> 1) - (iconH >> 1));
					pointerSprite.paint(g);
				}
			}
			return;
		}
		if (screen == 2) {
			for (int i = 0; i < menuRects.length; i++) {
				int item;
				if ((item = menuItems[i]) != -1) {
					Rect button = menuRects[i];
					int x = button.x + (button.width >> 1);
					int y = button.y + (button.height >> 1);
					int background;
					// A background index beyond the backing sprite's frames falls back to frame 0.
					if ((background = Settings.values[2]) >= spinSprite.getFrameSequenceLength()) {
						background = 0;
					}
					spinSprite.setFrame(background);
					spinSprite.setPosition(x - (spinnerW >> 1), y - (spinnerH >> 1));
					spinSprite.paint(g);
					// Play bar commands 5, 6 and 7 map to icon frames 10 to 12, and a disabled
					// command adds 3. Example: undo (6) with no history gives 6 - 5 + 3 + 10 = 14.
					int frame = menuItems[i] - 5;
					// disabled look for undo and hint
					if (item == 6 && !hasPendingMove() || item == 5 && !isIdle()) {
						frame += 3;
					}
					pointerSprite.setFrame(frame + 10);
					pointerSprite.setPosition(x - (iconW >> 1), y - (iconH >> 1));
					pointerSprite.paint(g);
				}
			}
		}
	}

	/**
	 * Draws a modal box over a dimmed screen, with the text centred between the box top and the
	 * buttons. dialogRect, okRect and cancelRect come from processInput's language step.
	 */
	private void drawDialog(Graphics g, String[] text, String okText, String cancelText) {
		drawBackground(g);
		g.setColor(3838388);
		g.fillRoundRect(dialogRect.x, dialogRect.y, dialogRect.width, dialogRect.height, rounding, rounding);
		int textTop = dialogRect.y + padding;
		// The text block is centred vertically in the space above the buttons, half its height
		// above the middle.
		int textY = textTop + ((okRect.y - padding - textTop) >> 1) - (text.length * lineH >> 1);
		for (int i = 0; i < text.length; i++) {
			drawText(g, 0, text[i], centerX, textY + i * lineH, Graphics.TOP, Graphics.HCENTER);
		}
		drawButtonLabel(g, okRect, okText, 20);
		drawButtonLabel(g, cancelRect, cancelText, 21);
	}

	/**
	 * Picks the rect the cursor points at for the current screen and mode and passes the size
	 * needed to centre on it. Rects that store a tile count as width need the tile size; plain
	 * rects pass 0.
	 */
	private void drawCursor(Graphics g) {
		switch (screen) {
		case 0:
			if (subScreen == 1) {
				drawCursorAt(g, boardRects[(cursorIndex << 1) + cursorRow], 0, 0, Graphics.VCENTER);
				return;
			}
			break;
		case 1:
			switch (subScreen) {
			case 0:
				if (cursorIndex == menuItemsB.length) {
					drawCursorAt(g, menuRects[cursorRow], 0, 0, Graphics.VCENTER);
					return;
				}
				// The last list entry is the rules button, whose width is a tile count of cardW
				// tiles.
				if (cursorIndex == menuItemsB.length - 1) {
					drawCursorAt(g, confirmRect, cardW, cardH, Graphics.VCENTER);
					return;
				}
				drawCursorAt(g, rowRects[cursorIndex], 0, 0, Graphics.VCENTER);
				return;
			case 1:
				if (cursorIndex == slotRects.length) {
					drawCursorAt(g, menuRects[cursorRow], 0, 0, Graphics.VCENTER);
					return;
				}
				drawCursorAt(g, slotRects[cursorIndex], selW, selH, Graphics.VCENTER);
				return;
			case 2:
				if (cursorIndex == headerRects.length) {
					drawCursorAt(g, menuRects[cursorRow], 0, 0, Graphics.VCENTER);
					return;
				}
				if (cursorIndex == 0) {
					drawCursorAt(g, headerRects[cursorIndex], 0, 0, Graphics.VCENTER);
					return;
				}
				drawCursorAt(g, headerRects[cursorIndex], slotW, slotH, Graphics.VCENTER);
				return;
			case 3:
				if (cursorIndex == 0) {
					drawCursorAt(g, exitRect, cardW, cardH, Graphics.VCENTER);
					return;
				}
				drawCursorAt(g, menuRects[cursorRow], 0, 0, Graphics.VCENTER);
				return;
			default:
				return;
			}
		case 2:
			if (mode == 0) {
				if (cursorRow == 13) {
					drawCursorAt(g, menuRects[cursorIndex], 0, 0, Graphics.VCENTER);
					return;
				}
				int anchor = Graphics.TOP;
				// Top row piles and a pile's top card get a centred cursor; a card deeper in a
				// tableau pile gets a top-anchored one, so the cursor sits on the visible strip of
				// that card.
				if (cursorRow <= 5 || cursorIndex == piles[cursorRow].cards.size() - 1) {
					anchor = Graphics.VCENTER;
				}
				drawCursorAt(g, cursorRect, 0, 0, anchor);
				return;
			}
			if (mode == 1) {
				if (cursorIndex < menuRects2.length - 2) {
					drawCursorAt(g, menuRects2[cursorIndex], cardW, cardH, Graphics.VCENTER);
					return;
				}
				drawCursorAt(g, menuRects2[cursorIndex], slotW, slotH, Graphics.VCENTER);
				return;
			}
			if (mode == 2) {
				drawCursorAt(g, optionRects[cursorIndex], cardW, cardH, Graphics.VCENTER);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Places the cursor sprite on a rect. With width 0 the rect is in pixels and the cursor goes
	 * to its centre; otherwise rect.width is a tile count, so the centre is rect.width times the
	 * tile width over two. The vertical centre then comes from the single tile's height.
	 */
	private void drawCursorAt(Graphics g, Rect rect, int width, int height, int anchor) {
		// Frame 1 shows while a pressed action waits or while the player holds cards in play.
		cursorSprite.setFrame(!actionQueued && (hintCards == null || mode != 0) ? 0 : 1);
		if (width == 0) {
			cursorSprite.setPosition(rect.x + (rect.width >> 1), rect.y + (anchor == Graphics.TOP ? 0 : rect.height >> 1));
		} else {
			cursorSprite.setPosition(rect.x + (rect.width * width >> 1), rect.y + (anchor == Graphics.TOP ? 0 : height >> 1));
		}
		cursorSprite.paint(g);
	}

	// for buttons the rect width holds the number of tiles
	private void drawButtonLabel(Graphics g, Rect rect, String text, int id) {
		// Ids 14 and 15 are the two draw-count switches, drawn with the slot sprite and an icon;
		// all other ids are three-part tiled buttons with centred text.
		if (id != 14 && id != 15) {
			int font = 0;
			Sprite sprite;
			int partW;
			int partH;
			// Id 23 is the apply button, ids 20 and 21 the dialog buttons, which also use font 1;
			// every other id uses the standard button sprite.
			if (id == 23) {
				sprite = iconSprite;
				partW = selW;
				partH = selH;
			} else if (id != 20 && id != 21) {
				sprite = buttonSprite;
				partW = cardW;
				partH = cardH;
			} else {
				sprite = buttonSpriteB;
				partW = pipW;
				partH = pipH;
				font = 1;
			}
			// The first tile uses the left-end frame, the last the right-end frame and the rest
			// the middle frame; a one-tile button gets only the left end.
			for (int i = 0; i < rect.width; i++) {
				int frame;
				if (i == 0) {
					frame = 0;
				} else if (i == rect.width - 1) {
					frame = 2;
				} else {
					frame = 1;
				}
				sprite.setFrame(frame);
				sprite.setPosition(rect.x + i * partW, rect.y);
				sprite.paint(g);
			}
			// In the pause menu, the sound entry (id 8) shows its current on or off state after
			// the label.
			if (mode == 1 && id == 8) {
				drawText(g, font, text + ": " + (Settings.flags[0] ? yesLabel : noLabel),
						rect.x + (rect.width * partW >> 1), rect.y + (partH >> 1), Graphics.VCENTER, Graphics.HCENTER);
				return;
			}
			drawText(g, font, text, rect.x + (rect.width * partW >> 1), rect.y + (partH >> 1), Graphics.VCENTER,
					Graphics.HCENTER);
			return;
		}
		int middle = rect.x + (rect.width * slotW >> 1);
		int firstFrame;
		int active;
		int iconX;
		int icon;
		// The active switch uses the frame set 6 higher, and draw three starts at frame 3.
		// Example: draw three while flag 5 is on uses frames 9, 10 and 11. The icon and text are
		// centred together in the button.
		if (id == 14) {
			firstFrame = 0;
			active = !Settings.flags[5] ? 1 : 0;
			iconX = middle - ((labelIconW + padding + textWidth(drawOneLabel, 0)) >> 1);
			icon = 0;
		} else {
			firstFrame = 3;
			active = Settings.flags[5] ? 1 : 0;
			iconX = middle - ((labelIconW + padding + textWidth(drawThreeLabel, 0)) >> 1);
			icon = 1;
		}
		for (int i = 0; i < rect.width; i++) {
			int frame;
			if (i == 0) {
				frame = 0;
			} else if (i == rect.width - 1) {
				frame = 2;
			} else {
				frame = 1;
			}
			slotSprite.setFrame(active * 6 + firstFrame + frame);
			slotSprite.setPosition(rect.x + i * slotW, rect.y);
			slotSprite.paint(g);
		}
		labelSprite.setFrame(icon);
		labelSprite.setPosition(iconX, rect.y + (slotH >> 1) - (labelIconH >> 1));
		labelSprite.paint(g);
		drawText(g, 0, text, iconX + labelIconW + padding, rect.y + (slotH >> 1), Graphics.VCENTER, Graphics.LEFT);
	}

	private void drawButtonRow(Graphics g, Rect[] rects, String[] labels, int[] ids) {
		for (int i = 0; i < rects.length; i++) {
			drawButtonLabel(g, rects[i], labels[i], ids[i]);
		}
	}

	// dealMode 0 deals a new game, 1 replays the last deal, 2 restores the saved game
	private void startNewGame(int dealMode) {
		// The busy count stays raised across the rebuild so update and paint skip half-built
		// piles.
		setBusy(true);
		// Card faces come from the chosen face set and are also used by the piles.
		animSprite = faceSprites[Settings.values[0]];
		piles = new CardPile[13];
		moveHistory = new Vector();
		for (int i = 0; i < 13; i++) {
			piles[i] = new CardPile(i, headerY, animSprite, backSprite, emptySlotSprite, rowStep, screenHeight - bottomBarH);
		}
		int[] stats = Stats.currentStats();
		if (dealMode == 0) {
			// Dealing starts with an ordered deck spread over piles 2 to 5, one suit each. Random
			// cards are then moved from a random source pile to a random target pile that still
			// has room.
			for (int suit = 0; suit < 4; suit++) {
				for (int rank = 0; rank < 13; rank++) {
					piles[suit + 2].addCard(new Card(suit, rank));
				}
			}
			Vector sources = new Vector(4);
			sources.addElement(new Integer(2));
			sources.addElement(new Integer(3));
			sources.addElement(new Integer(4));
			sources.addElement(new Integer(5));
			// Targets are the stock (0) and the seven tableau piles (6 to 12).
			Vector targets = new Vector(8);
			targets.addElement(new Integer(0));
			for (int i = 6; i < 13; i++) {
				targets.addElement(new Integer(i));
			}
			// Each target gets a fixed-size row sized by CardPile.dealSizes; dealt counts how many
			// cards it has received so far.
			cardGrid = new Card[piles.length][];
			for (int i = 0; i < cardGrid.length; i++) {
				cardGrid[i] = new Card[CardPile.dealSizes[i]];
			}
			int[] dealt = new int[cardGrid.length];
			while (!sources.isEmpty()) {
				int sourceSlot = RandomUtil.nextInt(sources.size());
				CardPile source = piles[((Integer) sources.elementAt(sourceSlot)).intValue()];
				int cardIndex = RandomUtil.nextInt(source.cards.size());
				Card card = source.cardAt(cardIndex);
				int targetSlot = RandomUtil.nextInt(targets.size());
				CardPile target = piles[((Integer) targets.elementAt(targetSlot)).intValue()];
				int capacity = CardPile.dealSizes[target.index];
				int position = dealt[target.index];
				cardGrid[target.index][position] = card;
				source.removeCard(card);
				// Stock cards and every tableau card except the last one placed in its pile start
				// face down.
				if (target.index == 0 || position < capacity - 1) {
					card.faceDown = true;
				}
				// The card key suit * 13 + rank, 0 to 51, indexes the stored deal so a replay can
				// rebuild the same layout.
				int key = card.suit * 13 + card.rank;
				SaveData.dealPiles[key] = (byte) target.index;
				SaveData.dealIndices[key] = (byte) position;
				SaveData.dealFaceUp[key] = !card.faceDown;
				if (source.isEmpty()) {
					sources.removeElementAt(sourceSlot);
				}
				// A full target and an empty source are removed, and the loop ends when every
				// source pile is empty.
				if (++dealt[target.index] == capacity) {
					targets.removeElementAt(targetSlot);
				}
			}
			// Index 5 counts games played. If the previous game had started, abandoning it resets
			// the current streak (index 8), and under cumulative scoring the running score is
			// carried in index 9.
			stats[5]++;
			if (SaveData.gameStarted) {
				stats[8] = 0;
				if (Settings.flags[4]) {
					stats[9] = score;
				}
			}
			Stats.save();
			SaveData.gameStarted = true;
			SaveData.gameSaved = false;
			SaveData.save();
			// Flag 3 scoring starts each game at -52, plus the carried total when cumulative
			// scoring is on; standard scoring starts at 0.
			if (Settings.flags[3]) {
				score = -52;
				if (Settings.flags[4]) {
					score += stats[9];
				}
			} else {
				score = 0;
			}
			elapsedMs = 0;
			moveCount = 0;
			flipCount = 0;
		} else {
			int suit = 0;
			int rank = 0;
			byte[] pileOf;
			byte[] indexOf;
			boolean[] faceUp;
			// Replay rebuilds the stored deal and counts as a new game played, with the same
			// streak and carry handling as a fresh deal.
			if (dealMode == 1) {
				pileOf = SaveData.dealPiles;
				indexOf = SaveData.dealIndices;
				faceUp = SaveData.dealFaceUp;
				SaveData.gameSaved = false;
				SaveData.save();
				stats[5]++;
				stats[8] = 0;
				if (SaveData.gameStarted && Settings.flags[4]) {
					stats[9] = score;
				}
				Stats.save();
				if (Settings.flags[3]) {
					score = -52;
					if (Settings.flags[4]) {
						score += Stats.currentStats()[9];
					}
				} else {
					score = 0;
				}
				elapsedMs = 0;
				moveCount = 0;
				flipCount = 0;
			} else {
				// Restoring a saved game takes clock, moves, score and recycle count from
				// SaveData.
				pileOf = SaveData.cardLocations;
				indexOf = SaveData.cardStacks;
				faceUp = SaveData.cardVisible;
				elapsedMs = SaveData.savedTime;
				moveCount = SaveData.savedMoves;
				score = SaveData.savedScore;
				flipCount = SaveData.savedPasses;
			}
			// Restored rows use CardPile.capacities, since a saved position can hold more cards in
			// a pile than the deal does.
			cardGrid = new Card[piles.length][];
			for (int i = 0; i < cardGrid.length; i++) {
				cardGrid[i] = new Card[CardPile.capacities[i]];
			}
			// Entry i is card i: suit and rank are counted up alongside it, so entry 14 is suit 1,
			// rank 1.
			for (int i = 0; i < pileOf.length; i++) {
				byte pileIndex = pileOf[i];
				byte position = indexOf[i];
				Card card = new Card(suit, rank++);
				card.faceDown = !faceUp[i];
				cardGrid[pileIndex][position] = card;
				if (rank == 13) {
					suit++;
					rank = 0;
				}
			}
		}
		hintPending = false;
		// Setting the latch keeps the first second from costing the time penalty.
		penaltyArmed = true;
		autoPlaying = false;
		warnedLow = false;
		clearHint();
		clearSelection();
		setScreen(2, -1);
		setBusy(false);
		pairCol = 0;
		pairRow = 0;
		// The deal animation starts only after setScreen has built the empty piles.
		revealing = true;
	}

	// deals the prepared cards onto the piles, one step at a time or all at once
	private void advanceReveal(boolean all) {
		// Deals the next step from cardGrid onto the piles, or with all set, every remaining card
		// at once. A null entry ends a row, since restored rows can be longer than their cards.
		if (all) {
			for (int p = pairRow; p < cardGrid.length; p++) {
				Card[] row = cardGrid[p];
				for (int i = pairCol; i < row.length; i++) {
					if (row[i] == null) {
						pairCol = 0;
						break;
					}
					row[i].moveTo(piles[p]);
				}
				pairCol = 0;
			}
		} else {
			// One stepped call puts the whole stock down at once, then one card per call on the
			// other piles.
			Card[] row = cardGrid[pairRow];
			if (pairCol != row.length && row[pairCol] != null) {
				if (pairRow == 0) {
					for (int i = pairCol; i < row.length && row[i] != null; i++) {
						row[i].moveTo(piles[pairRow]);
					}
					pairCol = row.length;
				} else {
					row[pairCol++].moveTo(piles[pairRow]);
				}
			} else {
				// A finished or empty row moves on to the next and recurses at once, so each call
				// moves something until the last row, where revealing ends.
				pairCol = 0;
				pairRow++;
				if (pairRow == cardGrid.length) {
					revealing = false;
				} else {
					advanceReveal(false);
				}
			}
		}
		stateTimer = 0;
	}

	/**
	 * Formats milliseconds as two-digit minutes and seconds. Example: 125,000 gives "02:05"; over
	 * 99 minutes the minutes simply take more digits.
	 */
	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		int minutes = seconds / 60;
		int rest = seconds % 60;
		String s = "";
		if (minutes < 10) {
			s = s + "0";
		}
		String text = s + minutes + ":";
		if (rest < 10) {
			text = text + "0";
		}
		return text + rest;
	}

	/**
	 * Clears the saved position, its counters and both game flags in SaveData; Stats is not
	 * touched.
	 */
	private static void resetStats() {
		SaveData.savedTime = 0;
		SaveData.savedMoves = 0;
		SaveData.savedScore = 0;
		SaveData.savedPasses = 0;
		SaveData.gameStarted = false;
		SaveData.gameSaved = false;
		SaveData.save();
	}

	/**
	 * Moves hintCards onto target and applies flips, scoring, cursor and win checks. record is
	 * true for player moves, which are stored for undo; undo and auto moves pass false.
	 */
	private void placeCards(CardPile target, boolean record) {
		int count = hintCards.length;
		Card first = hintCards[0];
		CardPile source = first.pile;
		// Cards going back to the stock are turned face down. A recorded recycle counts one pass:
		// outside flag 3 scoring, draw one loses 100 from the second pass on and draw three loses
		// 20 from the fourth.
		if (target.index == 0) {
			for (int i = 0; i < count; i++) {
				hintCards[i].faceDown = true;
			}
			if (record) {
				flipCount++;
				if (!Settings.flags[3]) {
					if (!Settings.flags[5] && flipCount > 1) {
						score -= Math.min(score, 100);
					} else if (Settings.flags[5] && flipCount > 3) {
						score -= Math.min(score, 20);
					}
				}
			}
		} else if (target.index == 1) {
			for (int i = 0; i < count; i++) {
				hintCards[i].faceDown = false;
			}
		} else if (!record && !autoPlaying && target.index >= 6 && Settings.flags[1]) {
			MoveRecord last = (MoveRecord) moveHistory.lastElement();
			Card top;
			if ((top = target.top()) != null && last.faceUp) {
				top.faceDown = true;
				if (!Settings.flags[3]) {
					score -= Math.min(score, 5);
				}
			}
		}
		for (int i = 0; i < count; i++) {
			hintCards[i].moveTo(target);
		}
		moveCount++;
		clearHint();
		// The cursor lands on the target pile's first face-up card; undo and auto moves also move
		// it to the target pile.
		cursorIndex = findCursorIndex(target, false);
		if (!record) {
			cursorRow = target.index;
		}
		updateCursorTarget();
		// A move counts as revealing when the source's new top is face down. With flag 1 on, that
		// card is turned right away for 5 points outside flag 3 scoring.
		if (record) {
			boolean revealed = false;
			Card sourceTop = source.top();
			if (sourceTop != null && sourceTop.faceDown) {
				revealed = true;
			}
			moveHistory.addElement(new MoveRecord(first, source, target, revealed, count));
			if (Settings.flags[1] && source.index >= 6 && revealed) {
				sourceTop.faceDown = false;
				if (!Settings.flags[3]) {
					score += 5;
				}
			}
		}
		int from = source.index;
		int to = target.index;
		boolean undo = !record && !autoPlaying;
		boolean fromFoundation = from >= 2 && from <= 5;
		boolean fromTableau = from >= 6 && from <= 12;
		boolean toFoundation = to >= 2 && to <= 5;
		boolean toTableau = to >= 6 && to <= 12;
		// Flag 3 scoring gives 5 for reaching a foundation (2 to 5) and takes 5 for leaving one.
		// Standard scoring gives waste to tableau 5, waste or tableau to foundation 10, and
		// foundation to tableau -15. An undo back to the waste takes 5 or 10 back, and Math.min
		// keeps the score from going below zero.
		if (Settings.flags[3]) {
			if (!fromFoundation && toFoundation) {
				score += 5;
			} else if (fromFoundation && !toFoundation) {
				score -= 5;
			}
		} else if (undo && (!fromFoundation || !toTableau)) {
			if (to == 1) {
				if (fromTableau) {
					score -= Math.min(score, 5);
				} else if (fromFoundation) {
					score -= Math.min(score, 10);
				}
			}
		} else if (from == 1) {
			if (toTableau) {
				score += 5;
			} else if (toFoundation) {
				score += 10;
			}
		} else if (fromTableau && toFoundation) {
			score += 10;
		} else if (fromFoundation && toTableau) {
			score -= Math.min(score, 15);
		}
		// Every placement ends with a win check, which may open the result screen or the
		// auto-finish offer.
		checkWin();
	}

	// finds a useful move; performs it or only shows it as a hint
	private void autoMove(boolean perform) {
		// Scans tableau piles 6 to 12 and then, as p = 13, only the waste's top card. For each
		// face-up card it tries targets 2 to 12. A waste card is always taken; a tableau card only
		// when the move frees a column, turns a card, fills an empty pile or changes the rank
		// under it.
		for (int p = 6; p <= 13; p++) {
			CardPile pile;
			boolean allowed;
			int start;
			if (p == 13) {
				pile = piles[1];
				allowed = true;
				start = pile.cards.size() - 1;
			} else {
				pile = piles[p];
				allowed = false;
				start = 0;
			}
			// An empty pile is skipped.
			if (!pile.isEmpty()) {
				for (int i = start; i < pile.cards.size(); i++) {
					Card card;
					if (!(card = pile.cardAt(i)).faceDown) {
						for (int t = 2; t < 13; t++) {
							CardPile target = piles[t];
							if (pile.index != target.index) {
								// hintCards is set before canStack because foundations accept only
								// a single card, judged by its length.
								hintCards = pile.cardsFrom(card);
								if (canStack(card, target)) {
									// A card with nothing under it is taken unless it is a king
									// heading for another tableau pile. Moving a card whose under
									// card has the same rank as the target's top only trades
									// places, so it is refused.
									Card below = pile.cardAt(i - 1);
									if (!allowed && (below == null && (card.rank != 12 || target.index >= 2 && target.index <= 5)
											|| below != null && (below.faceDown || target.isEmpty() || below.rank != target.top().rank))) {
										allowed = true;
									}
									if (allowed) {
										if (perform) {
											placeCards(target, false);
											return;
										}
										selectCards(hintCards, target);
										return;
									}
								}
								clearHint();
							}
						}
					} else if (!Settings.flags[1] && card.equals(pile.top())) {
						// A face-down top (flag 1 off) counts as a move: performing turns it for 5
						// points; hinting highlights it.
						if (perform) {
							card.faceDown = false;
							moveHistory.removeAllElements();
							if (!Settings.flags[3]) {
								score += 5;
							}
							checkWin();
							return;
						}
						selectCards(new Card[] {card}, null);
						return;
					}
				}
			}
		}
		// No card move found: perform deals or recycles the stock, and a hint highlights the stock
		// step instead.
		autoPlay(!perform);
	}

	private void checkWin() {
		boolean won;
		// won needs stock, waste and all tableau piles empty, that is all cards on the
		// foundations. allFaceUp needs stock and waste empty and each non-empty tableau pile face
		// up from its bottom card.
		boolean allFaceUp = won = piles[0].isEmpty() && piles[1].isEmpty();
		for (int p = 6; p < 13; p++) {
			CardPile pile;
			if (!(pile = piles[p]).isEmpty()) {
				won = false;
				if (pile.cardAt(0).faceDown) {
					allFaceUp = false;
				}
			}
		}
		// On a win the saved game is cleared and statistics updated: cumulative scoring stores the
		// score as the carry, otherwise a higher score in standard scoring sets a new best.
		if (won) {
			resetStats();
			newRecord = false;
			bestImproved = false;
			int[] stats = Stats.currentStats();
			if (Settings.flags[4]) {
				stats[9] = score;
			} else if (!Settings.flags[3] && score > stats[0]) {
				stats[0] = score;
				newRecord = true;
			}
			// The current streak (index 8) grows and raises the longest streak (index 7); index 6
			// counts wins and index 4 keeps the most moves.
			int streak = stats[8] + 1;
			stats[8] = streak;
			if (streak > stats[7]) {
				stats[7] = streak;
			}
			stats[6]++;
			if (moveCount > stats[4]) {
				stats[4] = moveCount;
			}
			int fewest;
			// Zero in fewest moves or best time means no value yet, so the first win always sets
			// them.
			if ((fewest = stats[3]) == 0 || moveCount < fewest) {
				stats[3] = moveCount;
			}
			int bestTime;
			if ((bestTime = stats[1]) == 0 || elapsedMs < bestTime) {
				stats[1] = elapsedMs;
				bestImproved = true;
			}
			// Index 10 totals winning time and index 2 is its average per win. Example: 600,000 ms
			// over 3 wins gives 200,000, shown as 03:20.
			stats[10] += elapsedMs;
			stats[2] = stats[10] / stats[6];
			Stats.save();
			// The result animation starts from zero at stage 0 and counts toward score, time and
			// wins.
			resultCurrent = new int[] {0, 0, 0};
			resultBase = new int[] {score, elapsedMs, stats[6]};
			hintShown = new boolean[3];
			unlockedLevels = 0;
			frameTimer = 0;
			animFrame = 0;
			rateCounter = 0;
			rateNumer = 0;
			// One random face frame per border cell.
			animFrames = new int[gridRects.length];
			for (int i = 0; i < animFrames.length; i++) {
				animFrames[i] = RandomUtil.nextInt(faceSprite.getFrameSequenceLength());
			}
			setSubMode(2);
			return;
		}
		// offer to finish the game once every tableau card is face up
		if (allFaceUp && !warnedLow) {
			setSubMode(9);
			warnedLow = true;
		}
	}

	/**
	 * Undo is possible with at least one record and no auto-finish running.
	 */
	private boolean hasPendingMove() {
		if (moveHistory.size() > 0 && !autoPlaying) {
			return true;
		}
		return false;
	}

	/**
	 * Hints are offered only when no hint is pending, nothing is highlighted and auto-finish is
	 * off.
	 */
	private boolean isIdle() {
		if (!hintPending && !dragging && !autoPlaying) {
			return true;
		}
		return false;
	}

	/**
	 * Returns picked-up cards to view in their pile and drops the reference.
	 */
	private void clearHint() {
		if (hintCards != null) {
			for (int i = 0; i < hintCards.length; i++) {
				hintCards[i].hidden = false;
			}
			hintCards = null;
		}
	}

	/**
	 * Highlights a suggestion: cards are raised, a target pile is flagged, and blinking starts.
	 * The cursor moves to the first raised card or, with no cards, onto the pile's top.
	 */
	private void selectCards(Card[] cards, CardPile pile) {
		if (cards != null) {
			for (int i = 0; i < cards.length; i++) {
				cards[i].raised = true;
			}
		}
		selectedCards = cards;
		if (pile != null) {
			pile.hidden = true;
		}
		selectedPile = pile;
		dragging = true;
		clearHint();
		// hintCards has already been cleared, so the cursor is found through the kept
		// selectedCards array.
		if (selectedCards != null) {
			CardPile owner = selectedCards[0].pile;
			cursorIndex = owner.cards.indexOf(selectedCards[0]);
			cursorRow = owner.index;
			updateCursorTarget();
			return;
		}
		if (pile != null) {
			cursorIndex = findCursorIndex(pile, true);
			cursorRow = pile.index;
			updateCursorTarget();
		}
	}

	/**
	 * Undoes selectCards and stops the blink.
	 */
	private void clearSelection() {
		if (selectedCards != null) {
			for (int i = 0; i < selectedCards.length; i++) {
				selectedCards[i].raised = false;
			}
			selectedCards = null;
		}
		if (selectedPile != null) {
			selectedPile.hidden = false;
			selectedPile = null;
		}
		dragging = false;
	}

	/**
	 * Runs one command. Cases 0 to 3 switch menu tabs, 4 asks to exit, 5 hints, 6 undoes, 7
	 * pauses, 8 toggles sound, 9 to 15 change options, 16 to 19 move, 20 and 21 answer dialogs, 22
	 * and 24 leave and open the rules page, 25 to 29 handle game and statistics actions.
	 */
	private void handleCommand(int command) {
		switch (command) {
		case 0:
			setScreen(1, 0);
			return;
		case 1:
			setScreen(1, 1);
			return;
		case 2:
			setScreen(1, 2);
			return;
		case 3:
			setScreen(1, 3);
			return;
		case 4:
			setSubMode(4);
			return;
		case 5:
			// A hint finds a move without performing it.
			if (isIdle()) {
				autoMove(false);
				return;
			}
			break;
		case 6:
			if (hasPendingMove()) {
				// undo the last move
				MoveRecord move = (MoveRecord) moveHistory.lastElement();
				CardPile target = move.to;
				CardPile source = move.from;
				int size = target.cards.size();
				// Undoing a recycle sends every stock card back to the waste in reverse order and
				// takes back one pass.
				if (target.index == 0) {
					hintCards = new Card[size];
					for (int i = size - 1; i >= 0; i--) {
						hintCards[size - 1 - i] = target.cardAt(i);
					}
					placeCards(source, false);
					flipCount--;
				} else if (source.index == 0) {
					// Undoing a stock deal takes the dealt count back from the top of the waste.
					int count = move.count;
					hintCards = new Card[count];
					for (int i = 0; i < count; i++) {
						hintCards[i] = target.cardAt(size - 1 - i);
					}
					placeCards(source, false);
				} else {
					hintCards = target.cardsFrom(move.card);
					placeCards(source, false);
				}
				// The record is removed only after placeCards, which reads it for the flip rule.
				moveHistory.removeElement(move);
				hintPending = false;
				clearSelection();
				return;
			}
			break;
		case 7:
			setSubMode(1);
			return;
		case 8:
			Settings.flags[0] = !Settings.flags[0];
			applySound();
			return;
		case 9:
			// While a game has started, changing this option goes through a confirmation, because
			// accepting clears the saved game.
			if (SaveData.gameStarted) {
				confirmAction = 9;
				setSubMode(5);
				return;
			}
			toggleOption(1);
			return;
		case 10:
			toggleOption(2);
			return;
		case 12:
			if (SaveData.gameStarted) {
				confirmAction = 12;
				setSubMode(5);
				return;
			}
			toggleOption(3);
			return;
		case 13: {
			boolean vegas = Settings.flags[3];
			boolean cumulative = Settings.flags[4];
			// Confirmation is asked when switching money scoring on or, with cumulative scoring
			// on, off, since either way the current game is dropped.
			if (SaveData.gameStarted && (!vegas || cumulative)) {
				confirmAction = 13;
				setSubMode(5);
				return;
			}
			toggleOption(4);
			return;
		}
		case 14:
			// Switching the draw count during a started game also needs confirmation.
			if (Settings.flags[5] && SaveData.gameStarted) {
				confirmAction = 14;
				setSubMode(5);
				return;
			}
			setFlag(5, false);
			return;
		case 15:
			if (!Settings.flags[5] && SaveData.gameStarted) {
				confirmAction = 15;
				setSubMode(5);
				return;
			}
			setFlag(5, true);
			return;
		case 16:
			switch (screen) {
			case 0:
				if (subScreen == 1 && cursorIndex > 0) {
					cursorIndex--;
					return;
				}
				break;
			case 1:
				switch (subScreen) {
				case 0:
					if (cursorIndex > 0) {
						cursorIndex--;
						return;
					}
					break;
				case 1:
					// In customise, up moves one row of three slots, and from the bar goes back to
					// the last slot; pageIndex follows the row.
					if (cursorIndex == slotRects.length) {
						cursorIndex--;
					} else if (cursorIndex > 2) {
						cursorIndex -= 3;
					}
					pageIndex = cursorIndex / 3;
					return;
				case 2:
					// On the main menu, up from the bar lands on the active draw-count button, and
					// from a button goes to the large frame (index 0).
					if (cursorIndex == headerRects.length) {
						cursorIndex = Settings.flags[5] ? 1 : 2;
						return;
					}
					if (cursorIndex > 0) {
						cursorIndex = 0;
						return;
					}
					break;
				case 3:
					// Scrolling back to the top comes before the cursor moves; each step moves by
					// one row, capped at what remains.
					if (scrollOffset < 0) {
						scrollOffset += Math.min(rowH, -scrollOffset);
						return;
					}
					if (cursorIndex > 0) {
						cursorIndex--;
						return;
					}
					break;
				case 4:
					if (scrollOffset < 0) {
						scrollOffset += Math.min(lineH, -scrollOffset);
						return;
					}
					break;
				default:
					return;
				}
				break;
			case 2:
				if (mode == 0) {
					navigate(0);
					return;
				}
				if (mode != 1 && mode != 2 || cursorIndex <= 0) {
					break;
				}
				cursorIndex--;
				return;
			default:
				return;
			}
			break;
		case 17:
			switch (screen) {
			case 0:
				if (subScreen == 1 && cursorRow > 0) {
					cursorRow--;
					return;
				}
				break;
			case 1:
				// On the bar, left and right cycle through its five cells, wrapping from the first
				// to the last.
				if (cursorIndex == itemCount(subScreen)) {
					cursorRow--;
					if (cursorRow < 0) {
						cursorRow = menuItems.length - 1;
						return;
					}
					break;
				}
				if (subScreen == 1) {
					changeOption(pageIndex, -1);
					return;
				}
				break;
			case 2:
				if (mode == 0) {
					// Flag 2 swaps left and right for piles 0 to 5.
					if (cursorRow <= 5 && Settings.flags[2]) {
						navigate(4);
						return;
					}
					navigate(3);
					return;
				}
				break;
			default:
				return;
			}
			break;
		case 18:
			switch (screen) {
			case 0:
				if (subScreen == 1 && cursorIndex < 2) {
					cursorIndex++;
					return;
				}
				break;
			case 1:
				switch (subScreen) {
				case 0:
					if (cursorIndex < menuItemsB.length) {
						cursorIndex++;
						return;
					}
					break;
				case 1:
					if (cursorIndex < slotRects.length - 1) {
						cursorIndex += 3;
						pageIndex = cursorIndex / 3;
						return;
					}
					if (cursorIndex < slotRects.length) {
						cursorIndex++;
						return;
					}
					break;
				case 2:
					if (cursorIndex == 0) {
						cursorIndex = Settings.flags[5] ? 1 : 2;
						return;
					}
					if (cursorIndex < headerRects.length) {
						cursorIndex = headerRects.length;
						return;
					}
					break;
				case 3:
					if (cursorIndex < 1) {
						cursorIndex++;
						return;
					}
					// Down scrolls toward scrollLimit in row steps, never past it.
					if (scrollOffset > scrollLimit) {
						scrollOffset -= Math.min(rowH, -scrollLimit + scrollOffset);
						return;
					}
					break;
				case 4:
					if (scrollOffset > scrollLimit) {
						scrollOffset -= Math.min(lineH, -scrollLimit + scrollOffset);
						return;
					}
					break;
				default:
					return;
				}
				break;
			case 2:
				if (mode == 0) {
					navigate(2);
					return;
				}
				if (mode == 1 && cursorIndex < menuRects2.length - 1) {
					cursorIndex++;
					return;
				}
				if (mode == 2 && cursorIndex < optionRects.length - 1) {
					cursorIndex++;
					return;
				}
				break;
			default:
				return;
			}
			break;
		case 19:
			switch (screen) {
			case 0:
				if (subScreen == 1 && cursorRow < 1) {
					cursorRow++;
					return;
				}
				break;
			case 1:
				if (cursorIndex == itemCount(subScreen)) {
					cursorRow++;
					if (cursorRow == menuItems.length) {
						cursorRow = 0;
						return;
					}
					break;
				}
				if (subScreen == 1) {
					changeOption(pageIndex, 1);
					return;
				}
				break;
			case 2:
				if (mode == 0) {
					if (cursorRow <= 5 && Settings.flags[2]) {
						navigate(3);
						return;
					}
					navigate(4);
					return;
				}
				break;
			default:
				return;
			}
			break;
		case 20:
			switch (mode) {
			case 3:
				// Yes to the sound question turns sound on and moves to the second splash.
				Settings.flags[0] = true;
				applySound();
				setScreen(0, 3);
				break;
			case 4:
				GameMidlet.exit();
				break;
			case 5:
				switch (confirmAction) {
				case 9:
					toggleOption(1);
					break;
				case 12:
					toggleOption(3);
					break;
				case 13:
					toggleOption(4);
					break;
				case 14:
					setFlag(5, false);
					break;
				case 15:
					setFlag(5, true);
					break;
				default:
					break;
				}
				// A confirmed option change clears the saved game, and inside the game deals
				// afresh.
				resetStats();
				if (screen == 2) {
					startNewGame(0);
					break;
				}
				confirmAction = -1;
				break;
			case 6:
				startNewGame(0);
				break;
			case 7:
				startNewGame(1);
				break;
			case 8:
				// Clears all eleven statistics entries for both draw modes, and the saved game
				// too.
				for (int i = 0; i < 11; i++) {
					Stats.drawOneStats[i] = 0;
					Stats.drawThreeStats[i] = 0;
				}
				Stats.save();
				resetStats();
				break;
			case 9:
				// Accepting auto-finish starts the timed autoMove calls in update.
				stateTimer = 0;
				autoPlaying = true;
				blinkOn = true;
				break;
			default:
				break;
			}
			setSubMode(0);
			return;
		case 21:
			if (mode == 3) {
				Settings.flags[0] = false;
				applySound();
				setScreen(0, 3);
				return;
			}
			// No inside the game returns to the pause menu, except for the auto-finish offer,
			// which resumes play.
			if (screen == 2 && mode != 9) {
				setSubMode(1);
				return;
			}
			confirmAction = -1;
			setSubMode(0);
			return;
		case 22:
			// The rules page goes back to the options list if it was opened from the menus,
			// otherwise to the game's pause menu.
			if (lastScreen == 1) {
				setScreen(1, 0);
				return;
			}
			setScreen(2, -1);
			setSubMode(1);
			return;
		case 23:
			return;
		case 24:
			lastScreen = screen;
			setScreen(1, 4);
			return;
		case 25:
			setSubMode(8);
			return;
		case 26:
			// From the main menu, a saved game is restored, a started one is replayed from its
			// deal, and otherwise a new deal is made.
			if (screen == 1) {
				if (SaveData.gameSaved) {
					startNewGame(2);
					return;
				}
				if (SaveData.gameStarted) {
					startNewGame(1);
					return;
				}
				startNewGame(0);
				return;
			}
			// In the game this asks first, except on the result screen, where it deals at once.
			if (mode != 2) {
				setSubMode(6);
				return;
			}
			startNewGame(0);
			return;
		case 27:
			setSubMode(0);
			return;
		case 28:
			if (mode != 2) {
				setSubMode(7);
				return;
			}
			startNewGame(1);
			return;
		case 29:
			if (mode != 2) {
				// save the current position
				for (int p = 0; p < piles.length; p++) {
					// Each card's pile, position and face are stored under its key suit * 13 +
					// rank, plus the counters, so startNewGame(2) can rebuild the position. The
					// result screen saves nothing.
					CardPile pile = piles[p];
					for (int i = 0; i < pile.cards.size(); i++) {
						Card card = pile.cardAt(i);
						SaveData.cardLocations[card.suit * 13 + card.rank] = (byte) pile.index;
						SaveData.cardStacks[card.suit * 13 + card.rank] = (byte) i;
						SaveData.cardVisible[card.suit * 13 + card.rank] = !card.faceDown;
					}
				}
				SaveData.savedTime = elapsedMs;
				SaveData.savedMoves = moveCount;
				SaveData.savedScore = score;
				SaveData.savedPasses = flipCount;
				SaveData.gameSaved = true;
				SaveData.save();
			}
			setScreen(1, 2);
			break;
		default:
			break;
		}
	}

	// 0 up, 1 jump to the piles, 2 down, 3 and 4 sideways, 5 first pile
	private void navigate(int direction) {
		// first and last bound the cursor's group: piles 0 to 5 or piles 6 to 12. On the bar (row
		// 13) first stays -1, so sideways moves do nothing there.
		int first = -1;
		int last = 0;
		int oldIndex = cursorIndex;
		int oldRow = cursorRow;
		if (cursorRow <= 5) {
			first = 0;
			last = 5;
		} else if (cursorRow >= 6 && cursorRow < 13) {
			first = 6;
			last = 12;
		}
		switch (direction) {
		case 0:
			// Up from the bar tries the tableau first and falls back to the top row.
			if (cursorRow == 13) {
				moveToCard(6, 12, 1);
				if (cursorIndex == oldIndex && cursorRow == oldRow) {
					moveToCard(0, 5, 1);
				}
				break;
			}
			if (cursorRow >= 6 && cursorRow <= 12) {
				// Up inside a tableau pile steps through its face-up cards, then leaves for the
				// top row.
				if (cursorIndex > findCursorIndex(piles[cursorRow], false)) {
					cursorIndex--;
					break;
				}
				moveToCard(0, 5, 1);
			}
			break;
		case 1:
			if (cursorRow != 13) {
				if (cursorRow >= 6) {
					moveToCard(0, 5, 1);
				}
				break;
			}
			// from the menu bar continue with the first pile
		case 5:
			moveToCard(0, 12, 1);
			break;
		case 2:
			// Down from the top row goes to the tableau; inside a pile it steps up to the top
			// card, but not while holding cards.
			if (cursorRow <= 5) {
				moveToCard(6, 12, 1);
			} else if (cursorRow < 13 && hintCards == null && cursorIndex < findCursorIndex(piles[cursorRow], true)) {
				cursorIndex++;
			}
			// If nothing moved, the cursor drops to the bar's middle cell; while holding cards it
			// stays in place.
			if (hintCards == null && cursorIndex == oldIndex && cursorRow == oldRow) {
				cursorIndex = 2;
				cursorRow = 13;
			}
			break;
		case 3:
			if (first != -1) {
				// Sideways searches toward the group's edge first, then wraps from the far edge.
				// Example: from pile 8 going left, piles 7 and 6 are tried, then 12 down to 9.
				moveToCard(Math.max(cursorRow - 1, first), first, -1);
				if (cursorIndex == oldIndex && cursorRow == oldRow) {
					moveToCard(last, Math.min(cursorRow + 1, last), -1);
				}
			}
			break;
		case 4:
			if (first != -1) {
				moveToCard(Math.min(cursorRow + 1, last), last, 1);
				if (cursorIndex == oldIndex && cursorRow == oldRow) {
					moveToCard(first, Math.max(cursorRow - 1, first), 1);
				}
			}
			break;
		default:
			break;
		}
		updateCursorTarget();
	}

	private void updateCursorTarget() {
		if (cursorRow < 13) {
			Rect[] slots = piles[cursorRow].slots;
			// Piles with fewer slots than cards map deeper cards onto their last slot.
			cursorRect = slots[Math.min(cursorIndex, slots.length - 1)];
		}
	}

	/**
	 * Returns the top card's index, or with topCard false the first face-up card or the top card.
	 * An empty pile gives 0.
	 */
	private static int findCursorIndex(CardPile pile, boolean topCard) {
		Card top;
		if ((top = pile.top()) != null) {
			if (topCard) {
				return pile.cards.indexOf(top);
			}
			for (int i = 0; i < pile.cards.size(); i++) {
				Card card;
				if (!(card = pile.cardAt(i)).faceDown || card.equals(top)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Puts the cursor on the first usable pile from from to to in step order and leaves it
	 * unchanged if none fits. Usable means non-empty, or the stock while the waste can be
	 * recycled; while holding cards it means a pile that accepts them.
	 */
	private void moveToCard(int from, int to, int step) {
		if (hintCards == null) {
			// face-down tops come first so they can be turned
			for (int p = from; step == -1 ? p >= to : p <= to; p += step) {
				CardPile pile = piles[p];
				if (p >= 6 && !pile.isEmpty() && pile.top().faceDown) {
					cursorRow = p;
					cursorIndex = findCursorIndex(pile, true);
					return;
				}
			}
		}
		for (int p = from; step == -1 ? p >= to : p <= to; p += step) {
			CardPile pile = piles[p];
			if (hintCards == null && (!pile.isEmpty() || pile.index == 0 && !piles[1].isEmpty())) {
				cursorRow = p;
				cursorIndex = findCursorIndex(pile, pile.index < 6);
				return;
			}
			if (hintCards != null && canStack(hintCards[0], pile)) {
				cursorRow = p;
				cursorIndex = findCursorIndex(pile, true);
				return;
			}
		}
	}

	/**
	 * Cycles the browsed value with wraparound, or with delta 0 saves it. Example: with 3 choices,
	 * value 0 and delta -1 gives 2.
	 */
	private void changeOption(int option, int delta) {
		if (delta == -1) {
			optionValues[option]--;
			if (optionValues[option] < 0) {
				optionValues[option] = (byte) (Settings.optionCounts[option] - 1);
				return;
			}
		} else if (delta == 1) {
			optionValues[option]++;
			if (optionValues[option] == Settings.optionCounts[option]) {
				optionValues[option] = 0;
				return;
			}
		} else {
			Settings.values[option] = optionValues[option];
			Settings.save();
		}
	}

	/**
	 * Keeps the two scoring flags consistent: cumulative (4) on forces money scoring (3) on, and 3
	 * off forces 4 off. Turning 4 off clears the carried score (index 9). On the menu screen a
	 * draw-count change moves the cursor to the button now active.
	 */
	private void setFlag(int flag, boolean enabled) {
		if (flag == 3) {
			Settings.flags[3] = enabled;
			if (!Settings.flags[3] && Settings.flags[4]) {
				Settings.flags[4] = false;
				Stats.currentStats()[9] = 0;
				Stats.save();
			}
		} else if (flag == 4) {
			Settings.flags[4] = enabled;
			if (Settings.flags[4]) {
				Settings.flags[3] = true;
			} else {
				Stats.currentStats()[9] = 0;
				Stats.save();
			}
		} else {
			Settings.flags[flag] = enabled;
			if (screen == 1 && flag == 5) {
				cursorIndex = enabled ? 1 : 2;
			}
		}
		Settings.save();
	}

	private void toggleOption(int flag) {
		setFlag(flag, !Settings.flags[flag]);
	}

	/**
	 * Stops audio and disables music and effects.
	 */
	private static void muteAll() {
		GameCanvasScreen.audio.setMusicEnabled(false);
		GameCanvasScreen.audio.setEffectsEnabled(false);
		GameCanvasScreen.audio.stop();
	}

	/**
	 * With sound on, playback restarts from the beginning of track 0.
	 */
	private static void applySound() {
		if (Settings.flags[0]) {
			GameCanvasScreen.audio.setMusicEnabled(true);
			GameCanvasScreen.audio.setEffectsEnabled(true);
			GameCanvasScreen.audio.stop();
			GameCanvasScreen.audio.prefetch();
			GameCanvasScreen.audio.play(0, -1);
			return;
		}
		muteAll();
	}

	/**
	 * Places the held cards. A double press tries piles 2 to 12 in order and takes the first that
	 * accepts them; a single press needs the pile under the point. Either way, held cards that
	 * were not placed are returned.
	 */
	private void selectAt(int x, int y, boolean doubleTap) {
		if (hintCards != null) {
			Card card = hintCards[0];
			if (doubleTap) {
				for (int p = 2; p < piles.length; p++) {
					if (canStack(card, piles[p])) {
						CardPile source = card.pile;
						placeCards(piles[p], true);
						// When the move emptied the source pile, the cursor searches all piles;
						// otherwise it goes to the source's new top.
						if (source.isEmpty()) {
							moveToCard(0, 12, 1);
							updateCursorTarget();
							return;
						}
						cursorIndex = findCursorIndex(source, true);
						cursorRow = source.index;
						updateCursorTarget();
						return;
					}
				}
			} else {
				for (int p = 2; p < piles.length; p++) {
					CardPile pile = piles[p];
					Rect[] slots = pile.slots;
					for (int i = 0; i < slots.length; i++) {
						if (slots[i].contains(x, y)) {
							if (canStack(card, pile)) {
								placeCards(pile, true);
							}
							clearHint();
							return;
						}
					}
				}
			}
			clearHint();
		}
	}

	// deals from the stock, or turns the waste over when the stock is empty
	private void autoPlay(boolean hintOnly) {
		// Deals from the stock or recycles the waste; with hintOnly it only highlights that step.
		// It also sets hintPending when no stock card could be played anywhere.
		CardPile stock = piles[0];
		CardPile waste = piles[1];
		if (hintOnly) {
			boolean playable = false;
			for (int i = 0; i < stock.cards.size(); i++) {
				hintCards = new Card[] {stock.cardAt(i)};
				for (int t = 2; t < 13; t++) {
					if (canStack(hintCards[0], piles[t])) {
						playable = true;
						clearHint();
						break;
					}
				}
				clearHint();
				if (playable) {
					break;
				}
			}
			hintPending = !playable;
		}
		// A recycle is offered only when canAutoplay allows another pass.
		if (stock.isEmpty() && !waste.isEmpty() && canAutoplay()) {
			int size = waste.cards.size();
			hintCards = new Card[size];
			// The waste is reversed so its top card goes to the stock first and ends at the
			// bottom, giving back the original stock order.
			for (int i = size - 1; i >= 0; i--) {
				hintCards[size - 1 - i] = waste.cardAt(i);
			}
			if (hintOnly) {
				selectCards(null, stock);
				return;
			}
			placeCards(stock, true);
			return;
		}
		if (!stock.isEmpty()) {
			int size = stock.cards.size();
			// Draw three takes up to three cards, one in draw-one mode. The stock's top card moves
			// first, so the third card taken ends on top of the waste.
			int count = Settings.flags[5] ? Math.min(size, 3) : 1;
			hintCards = new Card[count];
			for (int i = 0; i < count; i++) {
				hintCards[i] = stock.cardAt(size - 1 - i);
			}
			if (hintOnly) {
				selectCards(hintCards, null);
				return;
			}
			placeCards(waste, true);
		}
	}

	/**
	 * Decides whether card may go on pile. Foundations (2 to 5) take an ace on empty, then the
	 * next rank of the same suit, and only a single held card, judged from hintCards. Tableau
	 * piles take a king on empty, then a face-up top one rank higher whose suit is neither the
	 * card's own nor its Card.sameColorSuit partner.
	 */
	private boolean canStack(Card card, CardPile pile) {
		if (pile.isEmpty()) {
			if (pile.index >= 2 && pile.index <= 5 && card.rank == 0 && hintCards.length == 1
					|| pile.index >= 6 && card.rank == 12) {
				return true;
			}
			return false;
		}
		Card top = pile.top();
		if (pile.index >= 2 && pile.index <= 5 && card.rank == top.rank + 1 && card.suit == top.suit
				&& hintCards.length == 1
				|| pile.index >= 6 && card.rank == top.rank - 1 && card.suit != top.suit
						&& Card.sameColorSuit[card.suit] != top.suit && !top.faceDown) {
			return true;
		}
		return false;
	}

	/**
	 * Governs recycling the waste: under money scoring, draw one allows no recycles and draw three
	 * allows them while fewer than two passes have been made.
	 */
	private boolean canAutoplay() {
		if (Settings.flags[3] && (!Settings.flags[5] || flipCount >= 2)) {
			return false;
		}
		return true;
	}

	/**
	 * Number of cursor positions before the bar on each menu sub-screen; that count is the cursor
	 * value that means the bar.
	 */
	private int itemCount(int menu) {
		switch (menu) {
		case 0:
			return menuItemsB.length;
		case 1:
			return slotRects.length;
		case 2:
			return headerRects.length;
		case 3:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Swaps menu-only images for game ones and, the first time, builds the pause menu, result
	 * screen and win border rects.
	 */
	private void loadLayout() {
		frameImage = null;
		logoImage = null;
		badgeSprite = null;
		iconSprite = null;
		ResourceLoader.loadImages(new int[] {5, 13});
		titleImage = ResourceLoader.images[5];
		pipImage = ResourceLoader.images[13];
		ResourceLoader.loadSprites(new int[] {7});
		spinSprite = ResourceLoader.sprites[7];
		if (!layoutBuilt[2]) {
			// The pause buttons are stacked as one block centred in the area above the bar.
			int y = ((screenHeight - bottomBarH) >> 1) - (((menuItemsA.length - 1) * (cardH + padding) - padding) >> 1);
			spinnerW = spinSprite.getWidth();
			spinnerH = spinSprite.getHeight();
			hintH = pipImage.getHeight();
			menuRects2 = new Rect[menuItemsA.length];
			for (int i = 0; i < menuRects2.length; i++) {
				int cols;
				int x;
				if (menuItemsA[i] == 14) {
					cols = (bubbleCols >> 1) + cardW / slotW + (cardW % slotW > 0 ? 1 : 0);
					x = centerX - cols * slotW;
				} else if (menuItemsA[i] == 15) {
					cols = (bubbleCols >> 1) + cardW / slotW + (cardW % slotW > 0 ? 1 : 0);
					x = centerX;
				} else {
					cols = bubbleCols;
					x = centerX - (cols * cardW >> 1);
				}
				menuRects2[i] = new Rect(x, y, cols, 1);
				if (menuItemsA[i] != 14) {
					y += cardH + padding;
				}
			}
			int textHeight = Math.max(lineH, hintH);
			// The result buttons sit at the bottom; above them a band holds three text lines, each
			// as tall as the larger of a line and the pip.
			bottomY = screenHeight - (cardH + padding) * menuItemsC.length - padding;
			topY = bottomY - 3 * (textHeight + padding) - padding;
			optionRects = new Rect[menuItemsC.length];
			for (int i = 0; i < menuItemsC.length; i++) {
				optionRects[i] = new Rect(centerX - (bubbleCols * cardW >> 1), bottomY + padding + i * (cardH + padding),
						bubbleCols, 1);
			}
			// The border fits as many faces as the space allows, with one gap taken as the smaller
			// of the spare width and spare height shares. Example: width 240 and face width 36
			// give 6 columns and (240 - 216) / 7 = 3 pixels horizontally.
			int columns = screenWidth / faceW;
			int rows = (topY - topBarH) / faceH;
			int col = 0;
			int row = 0;
			int gap = Math.min((screenWidth - columns * faceW) / (columns + 1),
					(topY - topBarH - rows * faceH) / (rows + 1));
			int startX = centerX - ((columns * (faceW + gap) - gap) >> 1);
			int startY = topBarH + ((topY - topBarH) >> 1) - ((rows * (faceH + gap) - gap) >> 1);
			// The cell count is the full top and bottom rows plus two per middle row. Example: 6
			// columns and 4 rows give 12 + 4 = 16; one row gives just 6.
			gridRects = new Rect[(rows > 1 ? 2 : 1) * columns + (Math.max(rows - 2, 0) << 1)];
			// cells run clockwise along the border of the grid
			for (int i = 0; i < gridRects.length; i++) {
				gridRects[i] = new Rect(startX + col * (faceW + gap), startY + row * (faceH + gap), faceW, faceH);
				// The walk goes right along the top, down the right column, left along the bottom
				// and up the left column.
				if (row == 0) {
					if (col != columns - 1) {
						col++;
						continue;
					}
				} else {
					if (row == rows - 1) {
						if (col == 0) {
							row--;
							continue;
						}
						col--;
						continue;
					}
					if (col == 0) {
						row--;
						continue;
					}
				}
				row++;
			}
			layoutBuilt[2] = true;
		}
		ResourceLoader.finishImages();
		ResourceLoader.finishSprites();
	}

	/**
	 * Nestable busy marker: each true must be matched by a false, and the count never goes below
	 * zero.
	 */
	private void setBusy(boolean busy) {
		if (busy) {
			busyDepth++;
		} else if (busyDepth > 0) {
			busyDepth--;
		}
		canvas.repaint();
	}

	/**
	 * Switches screen and sub-screen: it resets scrolling and the cursor, clears particles, leaves
	 * overlay mode, loads what the target needs and sets its bar commands. Screen 1 sub-screens 3
	 * and 4 use layout built by sub-screen 2, and the game uses layout from loadLayout, so the
	 * main menu has to be entered before them.
	 */
	private void setScreen(int newScreen, int newSubScreen) {
		setBusy(true);
		// Resources for a screen load only when screen changes, not when moving between its
		// sub-screens.
		boolean screenChanged = screen != newScreen;
		scrollOffset = 0;
		if (screen == 1 && mode == 0 && cursorIndex == itemCount(subScreen)) {
			// keep the cursor on the menu bar
			cursorIndex = itemCount(newSubScreen);
			cursorRow = newSubScreen;
		} else {
			cursorIndex = 0;
			cursorRow = 0;
		}
		screen = newScreen;
		subScreen = newSubScreen;
		particles.clear();
		setSubMode(0);
		switch (screen) {
		case 0:
			switch (subScreen) {
			case 0: {
				// First start: loads the splash, cursor, dialog button and font resources and the
				// saved settings, game and statistics. The six language cells are laid out two per
				// row, with one gap the smaller of a third of the spare width and a quarter of the
				// spare height.
				startTime = System.currentTimeMillis();
				ResourceLoader.loadImages(new int[] {0, 1, 3, 6});
				bgImage = ResourceLoader.images[0];
				introImage = ResourceLoader.images[1];
				tileImage = ResourceLoader.images[3];
				backImage = ResourceLoader.images[6];
				tileW = tileImage.getWidth();
				tileH = tileImage.getHeight();
				tilesAcross = screenWidth / tileW + (screenWidth % tileW > 0 ? 1 : 0);
				tilesDown = screenHeight / tileH + (screenHeight % tileH > 0 ? 1 : 0);
				ResourceLoader.loadSprites(new int[] {0, 1, 5});
				cursorSprite = ResourceLoader.sprites[0];
				introSprite = ResourceLoader.sprites[1];
				buttonSpriteB = ResourceLoader.sprites[5];
				pipW = buttonSpriteB.getWidth();
				pipH = buttonSpriteB.getHeight();
				ResourceLoader.loadFonts(new int[] {0, 1});
				fontSmall = ResourceLoader.fonts[0];
				fontLarge = ResourceLoader.fonts[1];
				fonts = new BitmapFont[] {fontSmall, fontLarge};
				spriteModes = new int[] {0, 0, 1, 1, 0};
				lineH = fontSmall.getHeight();
				int flagW = introSprite.getWidth();
				int flagH = introSprite.getHeight();
				int gap = Math.min((screenWidth - (flagW << 1)) / 3, (screenHeight - flagH * 3) >> 2);
				int y = centerY - ((3 * (flagH + gap) - gap) >> 1);
				for (int i = 0; i < 6; i++) {
					int x;
					if (i % 2 == 0) {
						x = centerX - (gap >> 1) - flagW;
					} else {
						x = centerX + (gap >> 1);
					}
					boardRects[i] = new Rect(x, y, flagW, flagH);
					if (i % 2 != 0) {
						y += flagH + gap;
					}
				}
				ResourceLoader.finishImages();
				ResourceLoader.finishSprites();
				ResourceLoader.finishFonts();
				Settings.load();
				SaveData.load();
				Stats.load();
				menuItems = new int[] {-1, -1, -1, -1, -1};
				stateTimer = 0;
				break;
			}
			case 1:
				menuItems = new int[] {-1, -1, -1, -1, -1};
				break;
			case 2:
				// The sound question binds the soft keys to yes (20) and no (21).
				menuItems = new int[] {20, -1, -1, -1, 21};
				break;
			case 3:
				startTime = System.currentTimeMillis();
				menuItems = new int[] {-1, -1, -1, -1, -1};
				stateTimer = 0;
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (subScreen) {
			case 0:
				menuItems = new int[] {0, 1, 2, 3, 4};
				break;
			case 1:
				menuItems = new int[] {0, 1, 2, 3, 4};
				// Customise browsing starts from the saved values, so leaving without applying
				// loses the browsed choices.
				optionValues[0] = Settings.values[0];
				optionValues[1] = Settings.values[1];
				optionValues[2] = Settings.values[2];
				pageIndex = 0;
				break;
			case 2:
				// Entering the menus from another screen frees the game-only images and loads the
				// menu ones; the first time, splash resources are also dropped and the shared game
				// sprites loaded.
				if (screenChanged) {
					pipImage = null;
					titleImage = null;
					spinSprite = null;
					ResourceLoader.loadImages(new int[] {2, 4});
					logoImage = ResourceLoader.images[2];
					frameImage = ResourceLoader.images[4];
					ResourceLoader.loadSprites(new int[] {3, 10});
					iconSprite = ResourceLoader.sprites[3];
					badgeSprite = ResourceLoader.sprites[10];
					if (!layoutBuilt[1]) {
						introImage = null;
						bgImage = null;
						introSprite = null;
						boardRects = null;
						ResourceLoader.loadImages(new int[] {7, 8, 9, 10, 11, 12});
						backImage2 = ResourceLoader.images[7];
						backImage3 = ResourceLoader.images[8];
						backImage4 = ResourceLoader.images[9];
						backImage5 = ResourceLoader.images[10];
						rulesImage1 = ResourceLoader.images[11];
						rulesImage2 = ResourceLoader.images[12];
						ResourceLoader.loadSprites(new int[] {2, 4, 6, 8, 9, 11, 12, 13, 14, 15, 16, 7});
						hudSprite = ResourceLoader.sprites[2];
						buttonSprite = ResourceLoader.sprites[4];
						slotSprite = ResourceLoader.sprites[6];
						pointerSprite = ResourceLoader.sprites[8];
						markSprite = ResourceLoader.sprites[9];
						labelSprite = ResourceLoader.sprites[11];
						emptySlotSprite = ResourceLoader.sprites[12];
						backSprite = ResourceLoader.sprites[13];
						faceSprite = ResourceLoader.sprites[14];
						bigFaceSprite = ResourceLoader.sprites[15];
						coolFaceSprite = ResourceLoader.sprites[16];
						faceSprites = new Sprite[] {faceSprite, bigFaceSprite, coolFaceSprite};
						backgrounds = new Image[] {backImage, backImage2, backImage3, backImage4, backImage5};
						cellW = hudSprite.getWidth();
						topBarH = hudSprite.getHeight();
						selW = iconSprite.getWidth();
						selH = iconSprite.getHeight();
						cardW = buttonSprite.getWidth();
						cardH = buttonSprite.getHeight();
						slotW = slotSprite.getWidth();
						slotH = slotSprite.getHeight();
						badgeW = badgeSprite.getWidth();
						badgeH = badgeSprite.getHeight();
						iconW = pointerSprite.getWidth();
						iconH = pointerSprite.getHeight();
						arrowW = markSprite.getWidth();
						arrowH = markSprite.getHeight();
						labelIconW = labelSprite.getWidth();
						labelIconH = labelSprite.getHeight();
						faceW = faceSprite.getWidth();
						faceH = faceSprite.getHeight();
						rulesImage1H = rulesImage1.getHeight();
						rulesImage2H = rulesImage2.getHeight();
						headerY = topBarH;
						// Pile row spacing follows the card face height.
						switch (faceH) {
						case 26:
							rowStep = 8;
							break;
						case 39:
							rowStep = 12;
							headerY = topBarH;
							break;
						case 66:
							rowStep = 18;
							break;
						case 88:
							rowStep = 24;
							break;
						default:
							break;
						}
						// Background preview offsets are picked by the back image height.
						switch (backImage.getHeight()) {
						case 220:
							frameOffsets = new int[] {0, 0, 30, 35, 40};
							break;
						case 320:
							frameOffsets = new int[] {0, 0, 30, 40, 50};
							break;
						case 480:
							frameOffsets = new int[] {0, 0, 55, 70, 75};
							break;
						case 640:
							frameOffsets = new int[] {0, 0, 80, 85, 100};
							break;
						case 800:
							frameOffsets = new int[] {0, 0, 90, 105, 120};
							break;
						default:
							break;
						}
						// HUD columns are centred in thirds of the width. Example: width 240 gives
						// 40, 120 and 200.
						int third = screenWidth / 3;
						colX1 = third >> 1;
						colX2 = third + (third >> 1);
						colX3 = (third << 1) + (third >> 1);
						rowY = topBarH >> 1;
						hudRepeats = screenWidth / cellW + (screenWidth % cellW > 0 ? 1 : 0);
						int barIconH = ResourceLoader.sprites[7].getHeight();
						bottomBarH = (padding << 1) + barIconH;
						menuRects = new Rect[menuItems.length];
						// The bar is cut into five equal cells, with the leftover width split as
						// an inset on both sides. Example: width 242 gives cells of 48 and an
						// inset of 1.
						int step = screenWidth / menuRects.length;
						int inset = (screenWidth - menuRects.length * step) >> 1;
						listY = screenHeight - bottomBarH + inset;
						for (int i = 0; i < menuRects.length; i++) {
							menuRects[i] = new Rect(inset + i * step, listY, step, bottomBarH - (inset << 1));
						}
						// Button width in tiles fits the widest of: both draw-count labels with
						// their icons side by side, the rules, reset, pause and result labels. It
						// is then rounded up to an even count so the two draw-count halves meet at
						// the centre.
						int widest = Math.max(Math.max(
								(Math.max(textWidth(drawOneLabel, 0), textWidth(drawThreeLabel, 0)) + padding + labelIconW) << 1,
								textWidth(rulesLabel, 0)), textWidth(resetLabel, 0));
						for (int i = 0; i < pauseLabels.length; i++) {
							widest = Math.max(widest, textWidth(pauseLabels[i], 0));
						}
						for (int i = 0; i < resultLabels.length; i++) {
							widest = Math.max(widest, textWidth(resultLabels[i], 0));
						}
						bubbleCols = fitTiles(widest, cardH, cardW, cardH, 0, 0, true).width;
						if (bubbleCols % 2 != 0) {
							bubbleCols++;
						}
						int frameW = frameImage.getWidth();
						int frameH = frameImage.getHeight();
						int halfCols = (bubbleCols >> 1) + cardW / slotW + (cardW % slotW > 0 ? 1 : 0);
						int logoH = logoImage.getHeight();
						// Logo, frame and draw-count buttons are spaced by four equal gaps above
						// the bar.
						int gap = (screenHeight - bottomBarH - (logoH + frameH + slotH)) >> 2;
						bannerY = gap + (logoH >> 1);
						int frameY = (gap << 1) + logoH;
						headerRects = new Rect[3];
						headerRects[0] = new Rect(centerX - (frameW >> 1), frameY, frameW, frameH);
						headerRects[1] = new Rect(centerX - halfCols * slotW, frameY + frameH + gap, halfCols, 1);
						headerRects[2] = new Rect(centerX, frameY + frameH + gap, halfCols, 1);
						// The options rows are tall enough for a line or a badge, plus padding,
						// and the rules button is centred in the space below them.
						rowH = Math.max(lineH, badgeH) + (padding << 1);
						rowRects = new Rect[menuItemsB.length - 1];
						for (int i = 0; i < rowRects.length; i++) {
							rowRects[i] = new Rect(0, topBarH + padding + i * (rowH + padding), screenWidth, rowH);
						}
						int rowsBottom = rowRects[rowRects.length - 1].y + rowH;
						int buttonY = rowsBottom + ((screenHeight - bottomBarH - rowsBottom) >> 1) - (cardH >> 1);
						confirmRect = new Rect(centerX - (bubbleCols * cardW >> 1), buttonY, bubbleCols, 1);
						int areaH = screenHeight - topBarH - bottomBarH;
						// The customise area is split into three rows with four equal gaps.
						rowPitch = (areaH - (padding << 2)) / 3;
						int rowGap = (areaH - 3 * rowPitch) >> 2;
						int firstRowY = topBarH + rowGap;
						int applyCols = fitTiles(textWidth(applyLabel, 0) + (padding << 1), selH, selW, selH, 0, 0, true).width;
						int slot = 0;
						int markW = markSprite.getWidth();
						int markH = markSprite.getHeight();
						for (int i = 0; i < rowSlots.length; i++) {
							rowSlots[i] = new Rect(0, firstRowY + i * (rowPitch + rowGap), screenWidth, rowPitch);
							slotRects[slot++] = new Rect(padding, rowSlots[i].y + (rowPitch >> 1) - (markH >> 1), markW,
									markH);
							slotRects[slot++] = new Rect(screenWidth - markW - padding,
									rowSlots[i].y + (rowPitch >> 1) - (markH >> 1), markW, markH);
							slotRects[slot++] = new Rect(screenWidth - padding - applyCols * selW,
									rowSlots[i].y + rowPitch - padding - selH, applyCols, 1);
						}
						textWidth(statLabels[0], 0);
						for (int i = 1; i < statLabels.length; i++) {
							textWidth(statLabels[i], 0);
						}
						// Value columns are as wide as the wider column heading or "00:00"; the
						// label column gets the rest.
						int valueW = Math.max(Math.max(textWidth(drawOneLabel + "  ", 0),
								textWidth(drawThreeLabel + "  ", 0)), textWidth("00:00", 0));
						int labelW = screenWidth - (valueW << 1) - (padding << 2);
						// maxLines ends as the largest line count of any label, and every stat row
						// gets that height.
						int maxLines = areaH;
						statRows = new String[statLabels.length][];
						for (int i = 0; i < statRows.length; i++) {
							statRows[i] = wrapText(statLabels[i], 0, labelW);
							if (i == 0 || statRows[i].length > maxLines) {
								maxLines = statRows[i].length;
							}
						}
						rowBlockH = maxLines * rowH;
						labelX = padding + (labelW >> 1);
						valueX1 = padding + labelW + padding + (valueW >> 1);
						valueX2 = valueX1 + padding + valueW;
						statsY = topBarH + arrowW;
						int exitW = bubbleCols * cardW;
						exitRect = new Rect(centerX - (exitW >> 1), screenHeight - bottomBarH - padding - cardH,
								bubbleCols, 1);
						layoutBuilt[1] = true;
					}
					ResourceLoader.finishImages();
					ResourceLoader.finishSprites();
				}
				menuItems = new int[] {0, 1, 2, 3, 4};
				break;
			case 3:
				menuItems = new int[] {0, 1, 2, 3, 4};
				// scrollLimit is negative when the rows are taller than the list, and then is how
				// far the list can scroll up.
				listHeight = exitRect.y - arrowW - statsY;
				scrollLimit = listHeight - statLabels.length * rowBlockH - rowH;
				break;
			case 4:
				menuItems = new int[] {-1, -1, -1, -1, 22};
				// The rules scroll range covers all lines, both images and four blank lines
				// between blocks.
				listHeight = screenHeight - bottomBarH - (padding << 1) - topBarH;
				scrollLimit = listHeight - (arrowW << 1) - rulesImage1H - rulesImage2H
						- (4 + rulesLines1.length + rulesLines2.length + rulesLines3.length) * lineH;
				break;
			default:
				break;
			}
			break;
		case 2:
			if (screenChanged) {
				loadLayout();
			}
			// The game bar holds undo (6), hint (5) in the middle, and pause (7).
			menuItems = new int[] {6, -1, 5, -1, 7};
			clearHint();
			clearSelection();
			navigate(5);
			break;
		default:
			break;
		}
		setBusy(false);
	}

	/**
	 * Sets the overlay mode. In the game it also resets the cursor, and returning to play drops
	 * any held cards or highlight and puts the cursor on the first usable pile.
	 */
	private void setSubMode(int newMode) {
		scrollOffset = 0;
		if (screen == 2) {
			cursorRow = 0;
			cursorIndex = 0;
		}
		mode = newMode;
		if (screen == 2) {
			if (mode == 0) {
				clearHint();
				clearSelection();
				navigate(5);
				return;
			}
			if (mode == 2) {
				stateTimer = 0;
			}
		}
	}

	// the returned rect holds the number of tiles in width and height
	private Rect fitTiles(int width, int height, int tileWidth, int tileHeight, int offsetX, int offsetY, boolean centered) {
		// Counts whole tiles covering width and height, adding a partial tile only if the grown
		// size still fits on the screen. Example: width 100 with 16-pixel tiles is 6 remainder 4,
		// so 7 tiles when 112 fits. x and y hold minus half the pixel size.
		Rect area = new Rect();
		int cols = width / tileWidth;
		int rows = height / tileHeight;
		if (width % tileWidth > 0 && (cols + 1) * tileWidth < screenWidth) {
			cols++;
		}
		if (height % tileHeight > 0 && (rows + 1) * tileHeight < screenHeight) {
			rows++;
		}
		int totalW = cols * tileWidth;
		int totalH = rows * tileHeight;
		area.width = cols;
		area.height = rows;
		area.x = 0 - (totalW >> 1);
		area.y = 0 - (totalH >> 1);
		return area;
	}

	// wraps each paragraph and joins them with an empty line between
	private String[] wrapParagraphs(String[] paragraphs) {
		// total counts each paragraph's lines plus one blank after it; the last blank is dropped.
		// Example: paragraphs of 2 and 3 lines give 6 entries, with entry 2 blank.
		int total = 0;
		wrapped = new String[paragraphs.length][];
		for (int i = 0; i < wrapped.length; i++) {
			wrapped[i] = wrapText(paragraphs[i], 0, screenWidth - (padding << 2));
			total += wrapped[i].length + 1;
		}
		String[] lines = new String[total - 1];
		int position = 0;
		for (int i = 0; i < wrapped.length; i++) {
			System.arraycopy(wrapped[i], 0, lines, position, wrapped[i].length);
			position += wrapped[i].length + 1;
		}
		// The blank separator slots are still null after copying, so they become empty strings.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] == null) {
				lines[i] = "";
			}
		}
		return lines;
	}

	/**
	 * Draws with the font chosen by index, using the two anchors combined.
	 */
	private void drawText(Graphics g, int font, String text, int x, int y, int verticalAnchor, int horizontalAnchor) {
		fonts[font].drawChars(g, text.toCharArray(), x, y, verticalAnchor | horizontalAnchor);
	}

	private void drawInt(Graphics g, int value, int x, int y, int verticalAnchor) {
		drawText(g, 0, String.valueOf(value), x, y, verticalAnchor, Graphics.HCENTER);
	}

	/**
	 * Greedy wrapping: while the rest is at least maxWidth wide, the line is cut back at its last
	 * space until it fits. A line with no space is trimmed a character at a time until it fits,
	 * shortened once more and given a hyphen. The final remainder becomes the last line.
	 */
	private String[] wrapText(String text, int font, int maxWidth) {
		String[] lines = new String[1];
		int count = 0;
		int cut;
		for (; textWidth(text, 0) >= maxWidth; text = text.substring(cut)) {
			String line = text;
			do {
				int space;
				if ((space = line.lastIndexOf(' ')) == -1) {
					// no space left: break the word with a hyphen
					for (; textWidth(line, 0) >= maxWidth; line = line.substring(0, line.length() - 1)) {
					}
					// cut excludes the hyphen, so the character the hyphen replaced starts the
					// next line.
					line = line.substring(0, line.length() - 1) + "-";
					cut = line.length() - 1;
				} else {
					// cut skips the space, so the next line does not start with one.
					line = line.substring(0, space);
					cut = line.length() + 1;
				}
			} while (textWidth(line, 0) >= maxWidth);
			lines = appendLine(lines, line, count++);
		}
		return appendLine(lines, text, count);
	}

	/**
	 * Returns a copy one entry longer than index with line at index; callers pass the running
	 * count, so the array grows by one per line.
	 */
	private static String[] appendLine(String[] lines, String line, int index) {
		String[] grown = new String[index + 1];
		System.arraycopy(lines, 0, grown, 0, lines.length);
		grown[index] = line;
		return grown;
	}

	private int textWidth(String text, int font) {
		return fonts[0].charsWidth(text.toCharArray());
	}

	/**
	 * Adds 50 particles at the point, each with random values from RandomUtil.
	 */
	private void spawnParticles(int x, int y) {
		for (int i = 0; i < 50; i++) {
			particles.add(x, y, RandomUtil.nextSigned(15), RandomUtil.nextSigned(15), RandomUtil.nextSigned(10),
					RandomUtil.nextSigned(10), 1 + RandomUtil.nextInt(3), 16500058, 25 + RandomUtil.nextInt(26));
		}
	}
}
