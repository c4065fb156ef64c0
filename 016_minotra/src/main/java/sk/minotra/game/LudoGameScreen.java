/*
 * Runs the whole Ludo front end as one Scene: a splash and language picker, a three-tab menu
 * (options, player setup, exit question), the board game itself, and modal dialogs drawn over
 * whichever screen is showing. update advances timers and animations by the elapsed milliseconds
 * and asks the view to repaint, and paint draws the current screen, page and dialog from shared
 * layout fields. A pointer press records an action code, a drag cancels it or scrolls the help
 * text, and release hands it to handleAction, which changes settings, starts or saves games, or
 * queues a page or dialog. Queued changes are not applied at once: updateSlide eases the current
 * layer off-screen, then setScreen or setDialog swaps and lays out the content, and the layer
 * eases back in. During play the class sets the turn order, picks computer moves in chooseMove and
 * ranks the players passed to playerFinished.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameData;
import sk.minotra.GameView;
import sk.minotra.LudoSettings;
import sk.minotra.MainMidlet;
import sk.minotra.ResourceLoader;
import sk.minotra.board.BoardLayout;
import sk.minotra.board.BoardSlot;
import sk.minotra.board.Piece;
import sk.minotra.text.StringTable;
import sk.minotra.util.BitmapFont;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

/**
 * Screen, page and dialog are small integer ids. Screen 0 is the splash (page 0 logo, page 1
 * flags, page 2 title), screen 1 is the menu (pages 0 to 2 match the tabs) and screen 2 is the
 * board. Dialog 0 means none; 1 asks about sound, 2 and 3 are tutorial hints, 4 offers to continue
 * a saved game, 5 is scrolling help, 6 is the about box, 7 asks to leave a game, 8 announces a
 * winner and 9 shows the final ranking.
 */
public final class LudoGameScreen implements Scene {
	private boolean soundOn;
	/**
	 * Set when the current player's next step should run by itself after a 500 ms pause; update
	 * then rolls the dice or calls chooseMove(false).
	 */
	private boolean cpuWaiting;
	private boolean blink;
	/**
	 * Set by saveGame when it has to wait for a move to finish; nextTurn then completes the save,
	 * and presses on the board are ignored while it is set.
	 */
	public boolean savePending;
	/**
	 * Set by pause and resume so that the next pointer press calls applySound and restores music
	 * to match soundOn.
	 */
	private boolean soundRestartPending;
	/**
	 * loaded[1] marks that the menu assets and layout were built once by loadSprites; loaded[2]
	 * marks that the game sprite sizes were measured once in setScreen.
	 */
	private boolean[] loaded = new boolean[3];
	public static int margin;
	private static int cornerRadius;
	public static int fontOffset;
	public static int[] glyphOffsets;
	/**
	 * RGB colours as taken by Graphics.setColor(int), indexed by a player's colour number; they
	 * fill the winner box and the game tab bar.
	 */
	public static final int[] COLORS = {5224191, 16765504, 10474564, 16080984};
	/**
	 * One colour per menu tab, indexed by page, taken from COLORS entries 0, 2 and 3.
	 */
	private static int[] tabColors = {COLORS[0], COLORS[2], COLORS[3]};
	/**
	 * All three start at -1 so the first setScreen counts as a change and closes the -1 dialog
	 * through setDialog(0).
	 */
	private int screen = -1;
	private int page = -1;
	private int dialog = -1;
	private int pressedAction = -1;
	/**
	 * -1 means nothing is queued; otherwise updateSlide slides the current page or dialog out and
	 * then switches to this id.
	 */
	private int pendingPage = -1;
	private int pendingDialog = -1;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	/**
	 * One clock shared by the page slide, the dialog slide and the computer's 500 ms delay, so
	 * each of them resets it to 0 when it finishes.
	 */
	private int slideTime;
	/**
	 * Milliseconds since the tutorial animation last stepped; it steps every 375 ms.
	 */
	private int blinkTime;
	private int playTime;
	/**
	 * Nesting count from setBusy; update does nothing and paint draws only the splash while it is
	 * above zero.
	 */
	private int busyCount;
	private int scrollHeight;
	/**
	 * Vertical shift of the help text, between scrollMin and 0; negative values move the text up.
	 */
	private int scrollOffset;
	/**
	 * scrollHeight minus the text height, so it is negative when the help text is taller than its
	 * window.
	 */
	private int scrollMin;
	private int optionsLeft;
	private int optionsRight;
	private int rowHeight;
	private int tileColumns;
	private int tileRows;
	private int headerY;
	private int dialogY;
	private int dialogHeight;
	private int dialogHiddenOffset;
	private int dialogTextY;
	private int winnerBoxY;
	private int winnerBoxHeight;
	private int rankNameX;
	private int rankMedalX;
	private int rankRowHeight;
	private int versionImageHeight;
	private int tabHeight;
	private int tileWidth;
	private int tileHeight;
	public static int titleFontHeight;
	private static int fontHeight;
	public static int diceWidth;
	public static int diceHeight;
	public static int buttonWidth;
	public static int buttonHeight;
	public static int iconWidth;
	public static int iconHeight;
	public static int star2Width;
	public static int star2Height;
	public static int thumbWidth;
	public static int thumbHeight;
	public static int checkWidth;
	public static int checkHeight;
	public static int frameWidth;
	private static int bannerHeight;
	public static int medalWidth;
	public static int medalHeight;
	private int currentPlayer;
	private int playerCount;
	private int finishedCount;
	/**
	 * Current slide distances in pixels: 0 means fully shown, larger values push the page or
	 * dialog down toward the bottom edge.
	 */
	private int pageOffset;
	private int dialogOffset;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int border;
	private int cellWidth;
	private int cellHeight;
	private int playButtonWidth;
	private int playButtonHeight;
	private int typeIconWidth;
	private int typeIconHeight;
	private int tabIconWidth;
	private int tabIconHeight;
	private int checkboxWidth;
	private int checkboxHeight;
	private int menuButtonWidth;
	private int menuButtonHeight;
	private int themeIconWidth;
	private int themeIconHeight;
	private int hintArrowWidth;
	private int hintArrowHeight;
	private int scrollArrowWidth;
	private int scrollArrowHeight;
	/**
	 * Frame shown on the first player card during hint dialog 2, cycling through every player-type
	 * icon.
	 */
	private int hintFrame;
	/**
	 * Number of characters of the first player's name shown during hint dialog 3; -1 makes the
	 * next step restart from the first character.
	 */
	private int hintLength;
	private int pressX;
	private int pressY;
	private int scrollStart;
	/**
	 * Action codes for the three tab buttons; -1 disables a tab, so it is neither drawn nor
	 * hit-tested.
	 */
	private int[] tabActions = {0, 1, 2};
	/**
	 * Action codes for the options page: sound toggle, two theme toggles, help button and about
	 * button.
	 */
	private int[] optionActions = {3, 4, 5, 6, 7};
	/**
	 * How many of the four players have each type: index 0 humans, 1 computer players, 2 switched
	 * off. playerCount is the sum of the first two.
	 */
	private int[] typeCounts = new int[3];
	private long splashStart;
	private Rect okButton;
	private Rect cancelButton;
	private Rect yesButton;
	private Rect noButton;
	private Rect menuButton;
	/**
	 * flagRects and tabRects are in pixels; playerRects and nameRects keep pixel x and y but width
	 * and height counted in sprite cells, as makeRect returns.
	 */
	private Rect[] flagRects = new Rect[6];
	private Rect[] tabRects = new Rect[tabActions.length];
	private Rect[] rowRects = new Rect[optionActions.length];
	private Rect[] playerRects = new Rect[4];
	private Rect[] nameRects = new Rect[5];
	private static Image titleImage;
	private static Image logoImage;
	private static Image versionImage;
	private static Image panelImage;
	private static Image tileImage;
	private static Image backImage;
	private static Image backImageAlt;
	private static Image arrowImage;
	public static Image backdropImage;
	private static Image bannerImage;
	private static Sprite flagSprite;
	private static Sprite cellSprite;
	private static Sprite playButtonSprite;
	private static Sprite menuButtonSprite;
	private static Sprite playerTypeSprite;
	private static Sprite tabIconSprite;
	private static Sprite toggleSprite;
	private static Sprite themeSprite;
	private static Sprite hintArrowSprite;
	private static Sprite scrollArrowSprite;
	public static Sprite optionSprite;
	public static Sprite frameSprite;
	private static Sprite thumbSprite;
	public static Sprite diceSprite;
	public static Sprite buttonSprite;
	public static Sprite iconSprite;
	public static Sprite checkSprite;
	public static Sprite starSprite;
	public static Sprite starSprite2;
	public static Sprite medalSprite;
	private static Sprite particleSprite;
	private GameView view;
	private ParticleSystem particles = new ParticleSystem();
	private BoardSlot selectedPlayer;
	/**
	 * Players in finishing order; rankedPlayers[0] is the winner and the array holds playerCount
	 * entries.
	 */
	private BoardSlot[] rankedPlayers;
	public BoardSlot[] players = new BoardSlot[4];
	public BoardLayout board;
	private BitmapFont titleFont;
	private BitmapFont headerFont;
	private BitmapFont bodyFont;
	private BitmapFont smallFont;
	private BitmapFont captionFont;
	private BitmapFont tinyFont;
	private BitmapFont[] fonts;
	private String firstLabel;
	private String secondLabel;
	private String hintTextA;
	private String hintTextB;
	private String leftLabel;
	private String rightLabel;
	public String cancelLabel;
	private String defaultName;
	public String nameBoxTitle;
	private String winnerTitle;
	private String playLabel;
	private String soundQuestion;
	private String exitQuestion;
	private String continueQuestion;
	private String winnerText;
	private String declineLabel;
	private String confirmLabel;
	private String typedText = "";
	/**
	 * Lines shown in the current dialog, set by setDialog from one of the prewrapped arrays below.
	 */
	private String[] listLines;
	private String[] rowLabels;
	private String[] soundLines;
	private String[] exitLines;
	private String[] hintLinesA;
	private String[] hintLinesB;
	private String[] continueLines;
	private String[] winnerLines;
	private String[] helpLines;
	private String[] helpTexts;
	/**
	 * Per-paragraph wrapped lines kept from the last wrapParagraphs call.
	 */
	private String[][] wrapCache;

	public LudoGameScreen(GameView view) {
		// The constructor only reads screen size and picks metrics; images, fonts and layout come
		// later from setScreen and loadSprites.
		this.view = view;
		screenWidth = GameView.screenWidth;
		screenHeight = GameView.screenHeight;
		// Shifting right by one halves the size, for example 360 x 640 gives a centre of 180, 320.
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		// layout metrics depend on the screen height
		if (screenHeight <= 432) {
			margin = 2;
			cornerRadius = 25;
			fontOffset = -2;
			glyphOffsets = new int[]{0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
		} else if (screenHeight <= 480) {
			margin = 4;
			cornerRadius = 35;
			fontOffset = -2;
			glyphOffsets = new int[]{-2, -2, 1, 1, 3, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0, 3};
		} else if (screenHeight <= 696) {
			margin = 5;
			cornerRadius = 45;
			fontOffset = -2;
			glyphOffsets = new int[]{-2, -2, -1, 0, 0, 0, -1, -1, 1, 0, 0, 0, 0, 0, 0, 1};
		} else {
			margin = 7;
			cornerRadius = 50;
			fontOffset = -1;
			glyphOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		}
		// Registers this instance in a static field so other classes can reach the running screen.
		MainMidlet.gameScreen = this;
	}

	public final void update(long elapsed) {
		// Skip all animation while setScreen or startGame are loading resources.
		if (busyCount > 0) {
			return;
		}
		if (screen == 0) {
			// The splash waits 3000 ms; a tap on the logo or title subtracts 3000 from splashStart
			// so this test passes on the next update.
			if (System.currentTimeMillis() - splashStart >= 3000L) {
				if (page == 0) {
					// The logo page slides away to the flag page; the flag page itself waits for a
					// tap and never times out.
					pendingPage = 1;
				} else if (page == 2) {
					setScreen(1, 1);
				}
			}
		} else if (screen == 1) {
			if (dialog == 2 || dialog == 3) {
				blinkTime = (int) (blinkTime + elapsed);
				// Every 375 ms the tutorial advances one step and blink flips, which moves the
				// hint arrow by one margin in paint.
				if (blinkTime >= 375) {
					if (dialog == 2) {
						hintFrame++;
						if (hintFrame == playerTypeSprite.getFrameSequenceLength()) {
							hintFrame = 0;
						}
					} else {
						String name = LudoSettings.playerNames[0];
						// Reveals one more character of the first name, so a name of 8 characters
						// is typed out over 8 steps before restarting.
						typedText = name.substring(0, ++hintLength);
						if (hintLength == name.length()) {
							// Setting -1 means the next pre-increment gives 0 and an empty string,
							// so the name starts over.
							hintLength = -1;
						}
					}
					blinkTime = 0;
					blink = !blink;
				}
			}
		} else if (screen == 2) {
			if (dialog == 0) {
				// playTime counts only while no dialog is open, so pauses behind dialogs are not
				// counted.
				playTime = (int) (playTime + elapsed);
				if (cpuWaiting) {
					slideTime = (int) (slideTime + elapsed);
					if (slideTime >= 500) {
						slideTime = 0;
						cpuWaiting = false;
						// State 1 means the player is waiting to roll; any other state means the
						// roll is done and a piece must be chosen.
						if (selectedPlayer.state == 1) {
							selectedPlayer.rollDice();
						} else {
							chooseMove(false);
						}
					}
				}
				// Every player, including the inactive ones, gets the tick and the current player
				// so its own animation can run.
				for (int i = 0; i < players.length; i++) {
					players[i].update(elapsed, selectedPlayer);
				}
			}
			particles.step();
		}
		// Both slide layers advance each tick, the page first and then the dialog.
		updateSlide(0, elapsed);
		updateSlide(1, elapsed);
		view.repaint();
	}

	public final void paint(Graphics g) {
		// While loading, only the splash keeps being drawn so the screen does not go blank between
		// splash pages.
		if (busyCount > 0 && screen != 0) {
			return;
		}
		if (screen == 2 && LudoSettings.theme == 1) {
			// Anchor 3 centres the image on the given point; the alternative backdrop is used only
			// on the board with theme 1.
			g.drawImage(backImageAlt, centerX, centerY, 3);
		} else {
			g.drawImage(backImage, centerX, centerY, 3);
		}
		switch (screen) {
			case 0:
				switch (page) {
					case 0:
						g.drawImage(logoImage, centerX, centerY + pageOffset, 3);
						break;
					case 1:
						for (int i = 0; i < flagRects.length; i++) {
							Rect rect = flagRects[i];
							// ResourceLoader.order maps each flag slot to its frame in the flag
							// sprite, and the slot index itself is the action code returned on a
							// tap.
							flagSprite.setFrame(ResourceLoader.order[i]);
							flagSprite.setPosition(rect.x, rect.y + pageOffset);
							flagSprite.paint(g);
						}
						break;
					case 2:
						g.drawImage(titleImage, centerX, centerY, 3);
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (page) {
					case 0: {
						drawPanel(g);
						g.drawImage(panelImage, centerX, headerY, 3);
						Rect soundRect = rowRects[0];
						// Anchors are combined as verticalAnchor | horizontalAnchor in drawText;
						// here the label is left-aligned at optionsLeft and centred on the toggle
						// row.
						drawText(g, 0, rowLabels[0], optionsLeft, soundRect.y + (checkboxHeight >> 1) + pageOffset, 2, 4);
						toggleSprite.setFrame(soundOn ? 1 : 0);
						toggleSprite.setPosition(soundRect.x, soundRect.y + pageOffset);
						toggleSprite.paint(g);
						Rect themeRect = rowRects[1];
						drawText(g, 0, rowLabels[1], optionsLeft,
								themeRect.y + (checkboxHeight >> 1) - (rowHeight >> 1) + pageOffset, 32, 4);
						// Draws the two theme choices: i - 4 gives the icon frame and the theme
						// value, and the second pass moves to rowRects[2].
						for (int i = 4; i <= 5; i++) {
							themeSprite.setFrame(i - 4);
							themeSprite.setPosition(themeRect.x - margin - themeIconWidth,
									themeRect.y + (checkboxHeight >> 1) - (themeIconHeight >> 1) + pageOffset);
							themeSprite.paint(g);
							toggleSprite.setFrame(LudoSettings.theme == i - 4 ? 1 : 0);
							toggleSprite.setPosition(themeRect.x, themeRect.y + pageOffset);
							toggleSprite.paint(g);
							themeRect = rowRects[2];
						}
						for (int i = 3; i <= 4; i++) {
							Rect button = rowRects[i];
							// Help and about buttons use cell style 0 and stride 6, their width
							// counted in cells.
							drawSpriteGrid(g, cellSprite, 0, 0, 6, button.x, button.y + pageOffset, button.width,
									button.height, cellWidth, cellHeight);
							drawText(g, 4, rowLabels[i], centerX, button.y + (cellHeight >> 1) + pageOffset, 2, 1);
						}
						drawTabBar(g);
						break;
					}
					case 1: {
						drawPanel(g);
						g.drawImage(panelImage, centerX, headerY, 3);
						for (int i = 0; i < playerRects.length; i++) {
							drawPlayerCard(g, i);
							drawPlayerName(g, i);
						}
						Rect playRect = nameRects[nameRects.length - 1];
						// The play button uses style 1 when fewer than two players are active and
						// no saved game exists, which are the cases where action 16 does nothing.
						drawSpriteGrid(g, playButtonSprite, playerCount < 2 && !GameData.hasSavedGame ? 1 : 0, 0, 2,
								playRect.x, playRect.y + pageOffset, playRect.width, playRect.height, playButtonWidth,
								playButtonHeight);
						drawText(g, 4, playLabel, centerX, playRect.y + (playButtonHeight >> 1) + pageOffset, 2, 1);
						drawTabBar(g);
						break;
					}
					case 2: {
						drawPanel(g);
						g.drawImage(panelImage, centerX, headerY, 3);
						for (int i = 0; i < exitLines.length; i++) {
							// Question lines stack upward from the yes button, the last line
							// sitting just above it.
							drawText(g, 3, exitLines[i], centerX,
									yesButton.y - (exitLines.length - i) * fontHeight + pageOffset, 32, 1);
						}
						drawSpriteGrid(g, cellSprite, 3, 0, 6, yesButton.x, yesButton.y + pageOffset, yesButton.width,
								yesButton.height, cellWidth, cellHeight);
						drawSpriteGrid(g, cellSprite, 3, 0, 6, noButton.x, noButton.y + pageOffset, noButton.width,
								noButton.height, cellWidth, cellHeight);
						drawText(g, 4, leftLabel, yesButton.x + (yesButton.width * cellWidth >> 1),
								yesButton.y + (cellHeight >> 1) + pageOffset, 2, 1);
						drawText(g, 4, rightLabel, noButton.x + (noButton.width * cellWidth >> 1),
								noButton.y + (cellHeight >> 1) + pageOffset, 2, 1);
						drawTabBar(g);
						break;
					}
					default:
						break;
				}
				break;
			case 2: {
				board.paint(g);
				for (int i = 0; i < players.length; i++) {
					BoardSlot player = players[i];
					// Inactive players are skipped and the current player is drawn last so it ends
					// up on top.
					if (!player.equals(selectedPlayer) && player.type != 2) {
						player.paint(g);
					}
				}
				selectedPlayer.paint(g);
				particles.render(g);
				drawTabBar(g);
				break;
			}
			default:
				break;
		}
		// Any open dialog first covers the whole screen with the repeated tile image, tileColumns
		// by tileRows copies anchored top-left.
		if (dialog != 0) {
			int boxX = centerX - (panelWidth >> 1);
			for (int row = 0; row < tileRows; row++) {
				for (int column = 0; column < tileColumns; column++) {
					g.drawImage(tileImage, column * tileWidth, row * tileHeight, 20);
				}
			}
			if (dialog == 8) {
				BoardSlot winner = rankedPlayers[0];
				int columns = nameRects[0].width;
				// The banner sits two borders and half a font height below the top of the winner
				// box, and the box moves with dialogOffset.
				int bannerY = winnerBoxY + (border << 1) + (fontHeight >> 1) + dialogOffset;
				g.setColor(255, 255, 255);
				// Three nested round rectangles make the frame: white, the winner's colour one
				// border in, then white two borders in. With cornerRadius 45 the radii are 45, 34
				// and 22.
				g.fillRoundRect(boxX, winnerBoxY + dialogOffset, panelWidth, winnerBoxHeight, cornerRadius, cornerRadius);
				g.setColor(COLORS[winner.color]);
				g.fillRoundRect(boxX + border, winnerBoxY + border + dialogOffset, panelWidth - (border << 1),
						winnerBoxHeight - (border << 1), cornerRadius - (cornerRadius >> 2),
						cornerRadius - (cornerRadius >> 2));
				g.setColor(255, 255, 255);
				g.fillRoundRect(boxX + (border << 1), winnerBoxY + (border << 1) + dialogOffset,
						panelWidth - (border << 2), winnerBoxHeight - (border << 2), cornerRadius >> 1,
						cornerRadius >> 1);
				g.drawImage(bannerImage, centerX, bannerY, 17);
				int titleY = bannerY + (bannerHeight + margin);
				drawText(g, winner.color, winnerTitle, centerX, titleY, 16, 1);
				int nameY = titleY + (fontHeight + margin + (cellHeight >> 1));
				// The winner's name card reuses the width of the player name cards and is centred
				// on the screen.
				drawSpriteGrid(g, cellSprite, winner.color, 0, 6, centerX - (columns * cellWidth >> 1),
						nameY - (cellHeight >> 1), columns, 1, cellWidth, cellHeight);
				drawText(g, 4, winner.name, centerX, nameY, 2, 1);
			}
			g.setColor(255, 255, 255);
			// The dialog box uses the same three-layer frame as the winner box, with COLORS[0] as
			// the middle ring.
			g.fillRoundRect(boxX, dialogY + dialogOffset, panelWidth, dialogHeight, cornerRadius, cornerRadius);
			g.setColor(COLORS[0]);
			g.fillRoundRect(boxX + border, dialogY + border + dialogOffset, panelWidth - (border << 1),
					dialogHeight - (border << 1), cornerRadius - (cornerRadius >> 2),
					cornerRadius - (cornerRadius >> 2));
			g.setColor(255, 255, 255);
			g.fillRoundRect(boxX + (border << 1), dialogY + (border << 1) + dialogOffset, panelWidth - (border << 2),
					dialogHeight - (border << 2), cornerRadius >> 1, cornerRadius >> 1);
			switch (dialog) {
				case 5:
					// Arrows appear only where more text remains: above when scrolled down, below
					// while the offset has not reached scrollMin.
					if (scrollOffset < 0) {
						// Transform 3 is Sprite.TRANS_ROT180, turning the downward arrow into an
						// upward one.
						scrollArrowSprite.setTransform(3);
						scrollArrowSprite.setPosition(centerX - (scrollArrowWidth >> 1),
								dialogTextY - margin - scrollArrowHeight + dialogOffset);
						scrollArrowSprite.paint(g);
					}
					if (scrollOffset > scrollMin) {
						scrollArrowSprite.setTransform(0);
						scrollArrowSprite.setPosition(centerX - (scrollArrowWidth >> 1),
								dialogTextY + scrollHeight + margin + dialogOffset);
						scrollArrowSprite.paint(g);
					}
					// The clip keeps scrolled lines inside the text window and is reset to the
					// full screen right after.
					g.setClip(boxX + (border << 1), dialogTextY + dialogOffset, panelWidth - (border << 2), scrollHeight);
					for (int i = 0; i < listLines.length; i++) {
						drawText(g, 0, listLines[i], centerX, dialogTextY + i * fontHeight + scrollOffset + dialogOffset,
								16, 1);
					}
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				case 6: {
					int lineY = dialogTextY + dialogOffset;
					drawText(g, 0, "LUDO ROYAL 1.0.1", centerX, lineY, 16, 1);
					int imageY = lineY + fontHeight;
					g.drawImage(versionImage, centerX, imageY, 17);
					int yearY = imageY + versionImageHeight;
					drawText(g, 0, "2018", centerX, yearY, 16, 1);
					drawText(g, 0, "ALL RIGHTS RESERVED", centerX, yearY + fontHeight, 16, 1);
					break;
				}
				case 9: {
					int columns = nameRects[0].width;
					int rowY = dialogTextY + (rankRowHeight >> 1) + dialogOffset;
					// One row per finished player; the medal frame is the rank index, so frame 0
					// goes to the winner.
					for (int i = 0; i < finishedCount; i++) {
						BoardSlot player = rankedPlayers[i];
						drawSpriteGrid(g, cellSprite, player.color, 0, 6, rankNameX, rowY - (cellHeight >> 1), columns, 1,
								cellWidth, cellHeight);
						drawText(g, 4, player.name, rankNameX + (columns * cellWidth >> 1), rowY, 2, 1);
						medalSprite.setFrame(i);
						medalSprite.setPosition(rankMedalX, rowY - (medalHeight >> 1));
						medalSprite.paint(g);
						rowY += rankRowHeight + margin;
					}
					break;
				}
				default:
					for (int i = 0; i < listLines.length; i++) {
						drawText(g, 0, listLines[i], centerX, dialogTextY + i * fontHeight + dialogOffset, 16, 1);
					}
					break;
			}
			// okButton width and height are in cells and are turned into pixels here to centre the
			// label.
			int okWidth = okButton.width * cellWidth;
			int okHeight = okButton.height * cellHeight;
			drawSpriteGrid(g, cellSprite, 5, 0, 6, okButton.x, okButton.y + dialogOffset, okButton.width,
					okButton.height, cellWidth, cellHeight);
			if (hasSingleButton()) {
				drawText(g, 4, "OK", okButton.x + (okWidth >> 1), okButton.y + (okHeight >> 1) + dialogOffset, 2, 1);
			} else {
				drawSpriteGrid(g, cellSprite, 5, 0, 6, cancelButton.x, cancelButton.y + dialogOffset,
						cancelButton.width, cancelButton.height, cellWidth, cellHeight);
				// The ranking dialog has its own confirm and decline labels; other two-button
				// dialogs use the shared yes and no labels.
				if (dialog == 9) {
					drawText(g, 4, confirmLabel, okButton.x + (okWidth >> 1),
							okButton.y + (okHeight >> 1) + dialogOffset, 2, 1);
					// The cancel label is centred with okWidth, which works because both buttons
					// are built with the same width.
					drawText(g, 4, declineLabel, cancelButton.x + (okWidth >> 1),
							cancelButton.y + (okHeight >> 1) + dialogOffset, 2, 1);
				} else {
					drawText(g, 4, leftLabel, okButton.x + (okWidth >> 1), okButton.y + (okHeight >> 1) + dialogOffset,
							2, 1);
					drawText(g, 4, rightLabel, cancelButton.x + (okWidth >> 1),
							cancelButton.y + (okHeight >> 1) + dialogOffset, 2, 1);
				}
			}
			// tutorial hints point at the first player's card or name
			if (dialog == 2 || dialog == 3) {
				if (dialog == 2) {
					// The first player's card or name is drawn again over the tile cover so the
					// hint points at something visible.
					drawPlayerCard(g, 0);
					Rect rect = playerRects[0];
					hintArrowSprite.setTransform(0);
					// The arrow sits right of the card and moves one more margin to the right
					// whenever blink is set.
					hintArrowSprite.setPosition(rect.x + rect.width * cellWidth + margin + (blink ? margin : 0),
							rect.y + (cellHeight >> 1) - (hintArrowHeight >> 1));
				} else {
					drawPlayerName(g, 0);
					Rect rect = nameRects[0];
					hintArrowSprite.setTransform(3);
					// For the name the arrow is rotated 180 degrees and placed left of the name
					// card.
					hintArrowSprite.setPosition(rect.x - margin - hintArrowWidth - (blink ? margin : 0),
							rect.y + (cellHeight >> 1) - (hintArrowHeight >> 1));
				}
				hintArrowSprite.paint(g);
			}
		}
	}

	private void drawPanel(Graphics g) {
		// The panel has a white outer ring, a middle layer in the current tab's colour and a white
		// centre, each inset by one border.
		g.setColor(255, 255, 255);
		g.fillRoundRect(panelX, panelY + pageOffset, panelWidth, panelHeight, cornerRadius, cornerRadius);
		g.setColor(tabColors[page]);
		// The rounded middle layer covers only the upper half plus a border; the rectangle below
		// squares the lower corners so the panel meets the tab bar flush.
		g.fillRoundRect(panelX + border, panelY + border + pageOffset, screenWidth - (panelX + border << 1),
				(panelHeight >> 1) + border, cornerRadius - (cornerRadius >> 2), cornerRadius - (cornerRadius >> 2));
		// Height stops one tab height and one border short of the panel bottom, leaving room for
		// drawTabBar.
		g.fillRect(panelX + border, panelY + (panelHeight >> 1) + pageOffset, screenWidth - (panelX + border << 1),
				panelHeight - (panelHeight >> 1) - tabRects[0].height - border);
		g.setColor(255, 255, 255);
		g.fillRoundRect(panelX + (border << 1), panelY + (border << 1) + pageOffset,
				screenWidth - (panelX << 1) - (border << 2), (panelHeight >> 1) + border, cornerRadius >> 1,
				cornerRadius >> 1);
		g.fillRect(panelX + (border << 1), panelY + (panelHeight >> 1) + pageOffset,
				screenWidth - (panelX << 1) - (border << 2),
				panelHeight - (panelHeight >> 1) - tabRects[0].height - (border << 1));
	}

	private void drawPlayerCard(Graphics g, int index) {
		Rect rect = playerRects[index];
		// Type 2 players get cell style 4 instead of their seat colour, marking them as switched
		// off.
		drawSpriteGrid(g, cellSprite, players[index].type == 2 ? 4 : index, 0, 6, rect.x, rect.y + pageOffset,
				rect.width, rect.height, cellWidth, cellHeight);
		// During hint dialog 2 the first card cycles through the type icons instead of showing the
		// real type.
		if (dialog == 2 && index == 0) {
			playerTypeSprite.setFrame(hintFrame);
		} else {
			playerTypeSprite.setFrame(players[index].type);
		}
		playerTypeSprite.setPosition(rect.x + (rect.width * cellWidth >> 1) - (typeIconWidth >> 1),
				rect.y + (cellHeight >> 1) - (typeIconHeight >> 1) + pageOffset);
		playerTypeSprite.paint(g);
	}

	private void drawPlayerName(Graphics g, int index) {
		Rect rect = nameRects[index];
		int textX = rect.x + (rect.width * cellWidth >> 1);
		drawSpriteGrid(g, cellSprite, index, 0, 6, rect.x, rect.y + pageOffset, rect.width, rect.height, cellWidth,
				cellHeight);
		// Anchor 17 is TOP | HCENTER, so the arrow image is centred on the top edge of the name
		// card.
		g.drawImage(arrowImage, textX, rect.y + pageOffset, 17);
		// During hint dialog 3 the first name card shows the partly typed name from update.
		if (dialog == 3 && index == 0) {
			drawText(g, 4, typedText, textX, rect.y + (cellHeight >> 1) + pageOffset, 2, 1);
			return;
		}
		drawText(g, 4, players[index].name, textX, rect.y + (cellHeight >> 1) + pageOffset, 2, 1);
	}

	private void drawTabBar(Graphics g) {
		// On the board only the menu button is drawn; its frame was set from the theme in
		// setScreen.
		if (screen == 2) {
			menuButtonSprite.setPosition(menuButton.x, menuButton.y);
			menuButtonSprite.paint(g);
			return;
		}
		g.setColor(255, 255, 255);
		// A white strip one border taller than the tabs sits behind the tab bar.
		g.fillRect(panelX, tabRects[0].y - border, panelWidth, tabRects[0].height + border);
		for (int i = 0; i < tabRects.length; i++) {
			if (tabActions[i] != -1) {
				Rect rect = tabRects[i];
				// The active tab starts one border higher so it joins the panel above, but only
				// once the page has finished sliding.
				int top = i == page && pageOffset == 0 ? rect.y - border : rect.y;
				g.setColor(tabColors[i]);
				// Each tab is filled from its top down to the screen bottom in its own colour.
				g.fillRect(rect.x, top, rect.width, screenHeight - top);
				tabIconSprite.setFrame(i);
				tabIconSprite.setPosition(rect.x + (rect.width >> 1) - (tabIconWidth >> 1),
						rect.y + (rect.height >> 1) - (tabIconHeight >> 1));
				tabIconSprite.paint(g);
			}
		}
	}

	// Draws a box of sliced frames: first, middle and last row and column use their own frames.
	private static void drawSpriteGrid(Graphics g, Sprite sprite, int style, int variant, int stride, int x, int y,
			int columns, int rows, int stepX, int stepY) {
		// Frame number = variant * 9 * stride + row part + style * 3 + column part, where the row
		// part is 0, 3 * stride or 6 * stride and the column part is 0, 1 or 2. With stride 6,
		// style 2, variant 0, a middle row and last column give 0 + 18 + 6 + 2 = 26.
		for (int row = 0; row < rows; row++) {
			int rowBase;
			// A single row matches row == 0 first and so uses only top-row frames; a single column
			// likewise uses only first-column frames.
			if (row == 0) {
				rowBase = variant * 9 * stride;
			} else if (row == rows - 1) {
				rowBase = variant * 9 * stride + stride * 6;
			} else {
				rowBase = variant * 9 * stride + stride * 3;
			}
			for (int column = 0; column < columns; column++) {
				int frame;
				if (column == 0) {
					frame = rowBase + style * 3;
				} else if (column == columns - 1) {
					frame = rowBase + style * 3 + 2;
				} else {
					frame = rowBase + style * 3 + 1;
				}
				sprite.setFrame(frame);
				sprite.setPosition(x + column * stepX, y + row * stepY);
				sprite.paint(g);
			}
		}
	}

	public static void drawSpriteGridInRect(Graphics g, Sprite sprite, int style, int variant, Rect rect, int stepX,
			int stepY) {
		// Same slicing with a stride of 4 and the position and cell counts taken from rect.
		drawSpriteGrid(g, sprite, style, variant, 4, rect.x, rect.y, rect.width, rect.height, stepX, stepY);
	}

	// layer 0 slides the page, layer 1 slides the dialog
	private void updateSlide(int layer, long elapsed) {
		// For the page the slide distance is the screen height; for a dialog it is
		// dialogHiddenOffset, just far enough to push the box past the bottom edge.
		int target;
		int offset;
		int limit;
		if (layer == 0) {
			target = pendingPage;
			offset = pageOffset;
			limit = screenHeight;
		} else {
			target = pendingDialog;
			offset = dialogOffset;
			limit = dialogHiddenOffset;
		}
		// With a change queued, the current layer first eases out from 0 to limit; once 500 ms
		// have passed or it has reached limit, the switch happens.
		if (target != -1) {
			if (slideTime < 500 && offset < limit) {
				slideTime = (int) (slideTime + elapsed);
				if (layer == 0) {
					// ease(0, limit, limit, t) slows down toward the end: with limit 640 and t 250
					// the offset is (2 * 250 * 250 * 640 + 250 * 250 * 640) / 250000 = 480.
					pageOffset = ease(0, limit, limit, slideTime);
					return;
				}
				dialogOffset = ease(0, limit, limit, slideTime);
				return;
			}
			// The offset stays at limit, so after setScreen or setDialog the block below slides
			// the new content back in.
			slideTime = 0;
			if (layer == 0) {
				pageOffset = limit;
				pendingPage = -1;
				// Calling setScreen with the same screen keeps pageOffset, because it resets the
				// offset only when the screen changes.
				setScreen(screen, target);
				return;
			}
			dialogOffset = limit;
			pendingDialog = -1;
			// setDialog sets dialogOffset to its own new hidden offset, ready to slide back in.
			setDialog(target);
			return;
		}
		// The dialog layer slides in only if a dialog is open; a closed dialog stays parked at
		// screenHeight.
		if (offset > 0 && (layer == 0 || dialog != 0)) {
			slideTime = (int) (slideTime + elapsed);
			// ease(limit, 0, 0, t) equals (500 - t)^2 * limit / 250000, so the content speeds up
			// as it arrives; at t 250 the offset is a quarter of limit.
			int value = ease(limit, 0, 0, slideTime);
			if (layer == 0) {
				pageOffset = value;
			} else {
				dialogOffset = value;
			}
			if (slideTime >= 500 || value <= 0) {
				if (layer == 0) {
					pageOffset = 0;
				} else {
					dialogOffset = 0;
				}
				slideTime = 0;
			}
		}
	}

	private void startGame(boolean resume) {
		// Game setup loads resources in setScreen, so painting and updating stay blocked until
		// setBusy(false) at the end.
		setBusy(true);
		int seat = 0;
		int order = 0;
		finishedCount = 0;
		savePending = false;
		iconSprite.setFrame(0);
		if (!resume) {
			for (int i = 0; i < players.length; i++) {
				BoardSlot player = players[i];
				// A new game starts with the first human seat, or with the first computer seat
				// when there are no humans.
				if (player.type == 0 || typeCounts[0] == 0 && player.type == 1) {
					seat = i;
					currentPlayer = i;
					break;
				}
			}
			// The starting seat is saved and any saved game is cleared before play begins, so
			// starting over discards the old save.
			GameData.firstPlayer = (byte) seat;
			GameData.hasSavedGame = false;
			GameData.save();
			playTime = 0;
		} else {
			seat = GameData.firstPlayer;
			currentPlayer = GameData.currentPlayer;
			playerCount = GameData.playerCount;
			playTime = GameData.playTime;
		}
		selectedPlayer = players[currentPlayer];
		// Sized for active players only; playerFinished and the resume loop fill it by rank.
		rankedPlayers = new BoardSlot[playerCount];
		if (screenHeight <= 432) {
			board = new BoardLayout(centerX, screenHeight >> 1, seat, this);
		} else {
			// The board is centred horizontally and, on taller screens, vertically within the area
			// above the menu button.
			board = new BoardLayout(centerX, menuButton.y >> 1, seat, this);
		}
		// Goes round all four seats starting at the first seat, so setup gives that seat order 0
		// and the others 1 to 3 in seat order.
		for (int i = 0; i < players.length; i++) {
			BoardSlot player = players[seat];
			player.setup(order++);
			if (resume) {
				Piece[] pieces = players[seat].units;
				// Restores rank, dice, type and name for this seat from the saved data.
				player.rank = GameData.ranks[seat];
				player.diceValue = GameData.diceValues[seat];
				player.type = GameData.types[seat];
				player.name = GameData.names[seat];
				if (player.rank != -1) {
					// A saved rank puts the player back into rankedPlayers and counts it as
					// finished.
					rankedPlayers[player.rank] = player;
					finishedCount++;
				}
				for (int j = 0; j < pieces.length; j++) {
					Piece piece = pieces[j];
					// Each seat owns four pieces at saved indices seat * 4 + j; seat 2, piece 3
					// uses index 11.
					piece.onBoard = GameData.pieceActive[(seat << 2) + j];
					piece.moveTo(GameData.piecePositions[(seat << 2) + j], false);
				}
				player.mergeUnits();
			}
			seat++;
			if (seat == players.length) {
				seat = 0;
			}
		}
		if (resume) {
			// After a resume, every safe cell before homeEntry[0] is claimed on the new board.
			for (int i = 0; i < BoardLayout.homeEntry[0]; i++) {
				if (BoardLayout.isSafe(i)) {
					board.claimCell(i);
				}
			}
		}
		int longest = 0;
		String longestName = null;
		for (int i = 0; i < players.length; i++) {
			BoardSlot player = players[i];
			// The i == 0 test seeds the search with the first name; later names replace it only
			// when strictly longer.
			if (i == 0 || player.name.length() > longest) {
				longest = player.name.length();
				longestName = player.name;
			}
		}
		selectedPlayer.state = 1;
		cpuWaiting = selectedPlayer.type == 1;
		// setScreen(2) must run before the name box is sized, because it sets diceWidth and
		// diceHeight on the first visit.
		setScreen(2, -1);
		// The name box is measured in dice-sized cells, wide enough for the longest name in font 5
		// or a button, plus a margin each side.
		Rect nameRect = makeRect(Math.max(textWidth(longestName, 5), buttonWidth) + (margin << 1),
				titleFontHeight + buttonHeight + 3 * margin, diceWidth, diceHeight, 0, 0, true);
		if (screenHeight <= 432) {
			for (int i = 0; i < players.length; i++) {
				// On short screens every player's layout is shifted right to clear the menu
				// button.
				players[i].layout((margin << 1) + menuButtonWidth, nameRect);
			}
		} else {
			for (int i = 0; i < players.length; i++) {
				players[i].layout(0, nameRect);
			}
		}
		setBusy(false);
	}

	public final void playerFinished(BoardSlot player) {
		// Ranks follow the finishing order: the first player to finish gets rank 0.
		player.rank = finishedCount;
		rankedPlayers[finishedCount++] = player;
		// A deferred save is dropped once a player finishes.
		savePending = false;
		// Particles burst from the centre of the player's dice box, whose bounds are counted in
		// dice-sized cells; color -1 picks random frames.
		spawnParticles(player.bounds.x + (player.bounds.width * diceWidth >> 1),
				player.bounds.y + (player.bounds.height * diceHeight >> 1), -1);
		// When only one active player is left unfinished, that player gets the last rank and the
		// ranking dialog follows. With three players, the second finisher makes finishedCount 2,
		// which equals 3 - 1.
		if (finishedCount == playerCount - 1) {
			for (int i = 0; i < players.length; i++) {
				BoardSlot other = players[i];
				if (other.type != 2 && other.rank == -1) {
					other.rank = finishedCount;
					rankedPlayers[finishedCount++] = other;
					break;
				}
			}
			pendingDialog = 9;
			return;
		}
		// With more than two players the first finisher gets the winner dialog; with two players
		// the test above has already ended the game.
		if (finishedCount == 1) {
			pendingDialog = 8;
			return;
		}
		nextTurn(true);
	}

	public final void nextTurn(boolean advance) {
		if (advance) {
			// Checks up to three following seats, wrapping from 3 to 0, and takes the first active
			// player who has not finished.
			for (int i = 0; i < players.length - 1; i++) {
				currentPlayer++;
				if (currentPlayer == players.length) {
					currentPlayer = 0;
				}
				BoardSlot player = players[currentPlayer];
				if (player.type != 2 && player.rank == -1) {
					selectedPlayer = player;
					break;
				}
			}
		}
		// A save deferred by saveGame is completed here, between turns.
		if (savePending) {
			saveGame();
			return;
		}
		// State 1 means waiting to roll; computer players roll after the 500 ms delay in update.
		selectedPlayer.state = 1;
		cpuWaiting = selectedPlayer.type == 1;
	}

	public final void chooseMove(boolean wait) {
		// With wait set, the player is parked in state 0 and update calls chooseMove(false) after
		// 500 ms, for humans as well as computer players.
		if (wait) {
			this.selectedPlayer.state = 0;
			cpuWaiting = true;
			return;
		}
		BoardSlot player = this.selectedPlayer;
		int count = 0;
		player.movablePieces = new Piece[4];
		for (int i = 0; i < player.units.length; i++) {
			Piece piece = player.units[i];
			int dice = player.diceValue;
			// A piece in the base may move only on a 6; any other piece may move unless it is on
			// the board and the roll would take it past finishEntry + 5, the last cell of its
			// finish lane.
			if (BoardLayout.isHome(piece.position) ? dice == 6
					: !(piece.onBoard && BoardLayout.nextIndex(piece, dice) >= BoardLayout.finishEntry[piece.owner.level] + 6)) {
				boolean duplicate = false;
				for (int j = 0; j < count; j++) {
					// Pieces sharing a cell count once, so two pieces stacked in the base give a
					// single choice.
					if (piece.position == player.movablePieces[j].position) {
						duplicate = true;
					}
				}
				if (!duplicate) {
					player.movablePieces[count++] = piece;
				}
			}
		}
		Piece[] movable = new Piece[count];
		// The list is copied into an array of exact length, and each piece in it is marked
		// selectable.
		for (int i = 0; i < count; i++) {
			movable[i] = player.movablePieces[i];
			movable[i].selectable = true;
		}
		player.movablePieces = movable;
		Piece[] pieces = this.selectedPlayer.movablePieces;
		// With no legal move the turn passes; with exactly one, it is played at once without
		// asking.
		if (pieces.length == 0) {
			nextTurn(true);
			return;
		}
		if (pieces.length == 1) {
			this.selectedPlayer.movePiece(pieces[0]);
			return;
		}
		if (this.selectedPlayer.type == 0) {
			BoardSlot human = this.selectedPlayer;
			for (int i = 0; i < human.movablePieces.length; i++) {
				Piece piece = human.movablePieces[i];
				// The pick area for each piece sits to the right of the piece, pushed left so it
				// stays one margin inside the screen, and directly above it.
				piece.screenBounds.x = Math.min(piece.bounds.x + piece.bounds.width,
						GameView.screenWidth - margin - piece.screenBounds.width);
				piece.screenBounds.y = piece.bounds.y - piece.screenBounds.height;
			}
			// State 2 makes onPointerPress accept a tap on one of these pieces.
			this.selectedPlayer.state = 2;
			return;
		}
		// computer player: capture, then a safe cell, then escape or chase, else a random piece off a safe cell,
		// else the piece that went furthest
		boolean lookForSafe = true;
		boolean escapeOpen = true;
		boolean chaseOpen = true;
		boolean leavesSafe = false;
		boolean riskyEscape = false;
		int bestProgress = 0;
		int outsideBase = 0;
		Piece capturePiece = null;
		Piece safePiece = null;
		Piece escapePiece = null;
		Piece chasePiece = null;
		BoardSlot cpu = this.selectedPlayer;
		int unsafeCount = 0;
		// Collects the movable pieces not standing on a safe cell, for the random fallback.
		for (int i = 0; i < cpu.movablePieces.length; i++) {
			if (!BoardLayout.isSafe(cpu.movablePieces[i].position)) {
				unsafeCount++;
			}
		}
		Piece[] unsafePieces = new Piece[unsafeCount];
		int unsafeIndex = 0;
		for (int i = 0; i < cpu.movablePieces.length; i++) {
			Piece piece = cpu.movablePieces[i];
			if (!BoardLayout.isSafe(piece.position)) {
				unsafePieces[unsafeIndex++] = piece;
			}
		}
		for (int i = 0; i < pieces.length; i++) {
			Piece piece = pieces[i];
			int target = BoardLayout.nextIndex(piece, this.selectedPlayer.diceValue);
			boolean onSafe = BoardLayout.isSafe(piece.position);
			// A move into the last cell of the finish lane wins outright and stops the search for
			// safe moves.
			if (BoardLayout.isSafe(target) && lookForSafe) {
				if (target == BoardLayout.finishEntry[piece.owner.level] + 6 - 1) {
					safePiece = piece;
					lookForSafe = false;
				} else if (piece.position < BoardLayout.homeEntry[0] && (!leavesSafe || !onSafe)) {
					int progress = piece.stepsToHome();
					if (safePiece == null || progress < bestProgress || !leavesSafe && !onSafe) {
						bestProgress = progress;
						safePiece = piece;
						if (!onSafe) {
							leavesSafe = true;
						}
					}
				}
			} else if (!BoardLayout.isSafe(target) && board.hasOtherPlayerAt(target, this.selectedPlayer)
					&& (capturePiece == null || !onSafe)) {
				capturePiece = piece;
			} else {
				boolean safeNow = true;
				boolean safeAfter = true;
				boolean preyAhead = false;
				// Scans six cells behind the piece now, six behind its target, and six ahead of
				// its target.
				for (int step = 0; step < 6; step++) {
					if (board.hasOtherPlayerAt(BoardLayout.nextIndex(piece, -step - 1), this.selectedPlayer)) {
						safeNow = false;
					}
					if (board.hasOtherPlayerAt(BoardLayout.nextIndex(piece, this.selectedPlayer.diceValue - step - 1),
							this.selectedPlayer)) {
						safeAfter = false;
					}
					if (board.hasOtherPlayerAt(BoardLayout.nextIndex(piece, this.selectedPlayer.diceValue + step + 1),
							this.selectedPlayer)) {
						preyAhead = true;
					}
				}
				// Escape picks a threatened piece on an unsafe cell whose target is unthreatened,
				// or any threatened one while none has claimed the slot; an unthreatened piece
				// qualifies when it is on a safe cell and the current pick is too, or off one
				// while the slot is open and no risky pick is held.
				if (!onSafe && !safeNow && (safeAfter || escapeOpen) || safeAfter && safeNow
						&& (onSafe && (escapePiece == null || BoardLayout.isSafe(escapePiece.position))
								|| !onSafe && escapeOpen && !riskyEscape)) {
					if (!safeAfter) {
						riskyEscape = true;
					} else if (!onSafe && !safeNow) {
						escapeOpen = false;
					}
					escapePiece = piece;
				}
				// Chase picks a piece with an opponent up to six cells past its target, preferring
				// pieces off safe cells that are threatened now.
				if (preyAhead && (!onSafe && (!safeNow || chaseOpen)
						|| onSafe && safeNow && (chasePiece == null || BoardLayout.isSafe(chasePiece.position)))) {
					if (!safeNow && !onSafe) {
						chaseOpen = false;
					}
					chasePiece = piece;
				}
			}
			if (!BoardLayout.isHome(piece.position)) {
				outsideBase++;
			}
			// On the last piece, a 6 with no safe pick or at most one piece outside the base
			// brings out a random base piece instead.
			if (i == pieces.length - 1 && this.selectedPlayer.diceValue == 6 && (safePiece == null || outsideBase <= 1)) {
				Piece[] basePieces = new Piece[4];
				int baseCount = 0;
				for (int j = 0; j < pieces.length; j++) {
					Piece other = pieces[j];
					if (BoardLayout.isHome(other.position)) {
						basePieces[baseCount++] = other;
					}
				}
				if (baseCount > 0) {
					safePiece = basePieces[Rand.nextBelow(baseCount)];
				}
			}
		}
		// Priority order: capture, safe cell or bring-out, escape, chase, then a random piece from
		// an unsafe cell.
		if (capturePiece != null) {
			this.selectedPlayer.movePiece(capturePiece);
			return;
		}
		if (safePiece != null) {
			this.selectedPlayer.movePiece(safePiece);
			return;
		}
		if (escapePiece != null) {
			this.selectedPlayer.movePiece(escapePiece);
			return;
		}
		if (chasePiece != null) {
			this.selectedPlayer.movePiece(chasePiece);
			return;
		}
		if (unsafePieces.length > 0) {
			this.selectedPlayer.movePiece(unsafePieces[Rand.nextBelow(unsafePieces.length)]);
			return;
		}
		Piece furthest = null;
		for (int i = 0; i < pieces.length; i++) {
			Piece piece = pieces[i];
			int progress = piece.stepsToHome();
			// The first piece seeds bestProgress, so the leftover value from the safe search does
			// not matter; the piece with the fewest steps left is moved.
			if (furthest == null || progress < bestProgress) {
				bestProgress = progress;
				furthest = piece;
			}
		}
		this.selectedPlayer.movePiece(furthest);
	}

	private void handleAction(int action) {
		// Codes: 0-2 tabs, 3 sound, 4-5 theme, 6 help, 7 about, 8-11 player type, 12-15 player
		// name, 16 play, 17 yes, 18 no, 19 single OK, 20 roll dice, 21 game menu.
		switch (action) {
			case 0:
				// Selecting the tab that is already shown does nothing.
				if (page != 0) {
					pendingPage = 0;
					return;
				}
				break;
			case 1:
				if (page != 1) {
					pendingPage = 1;
					return;
				}
				break;
			case 2:
				if (page != 2) {
					pendingPage = 2;
					return;
				}
				break;
			case 3:
				soundOn = !soundOn;
				applySound();
				return;
			case 4:
			case 5:
				action -= 4;
				// The theme is saved only when it actually changes.
				if (LudoSettings.theme != action) {
					LudoSettings.theme = (byte) action;
					LudoSettings.save();
					return;
				}
				break;
			case 6:
				pendingDialog = 5;
				return;
			case 7:
				pendingDialog = 6;
				return;
			case 8:
			case 9:
			case 10:
			case 11: {
				int index = action - 8;
				// Types cycle human, computer, off and back to human, with typeCounts adjusted on
				// both sides so playerCount stays correct.
				typeCounts[players[index].type]--;
				players[index].type++;
				if (players[index].type == 3) {
					players[index].type = 0;
				}
				typeCounts[players[index].type]++;
				playerCount = typeCounts[0] + typeCounts[1];
				LudoSettings.playerTypes[index] = (byte) players[index].type;
				LudoSettings.save();
				return;
			}
			case 12:
			case 13:
			case 14:
			case 15: {
				int index = action - 12;
				try {
					// The text box gets the seat index and current name; an
					// IllegalArgumentException is caught and the press is ignored.
					MainMidlet.instance.showTextBox(index, players[index].name);
					return;
				} catch (IllegalArgumentException e) {
					return;
				}
			}
			case 16:
				// A saved game first triggers the continue question; otherwise a new game starts
				// only with at least two active players.
				if (GameData.hasSavedGame) {
					pendingDialog = 4;
					return;
				}
				if (playerCount >= 2) {
					startGame(false);
					return;
				}
				break;
			case 17:
				// Yes on the exit page quits the application.
				if (screen == 1 && page == 2) {
					MainMidlet.quit();
					return;
				}
				if (dialog != 0) {
					switch (dialog) {
						case 1:
							// Answering the sound question either way stores the choice and moves
							// on to the title splash.
							soundOn = true;
							applySound();
							setScreen(0, 2);
							return;
						case 4:
							startGame(true);
							return;
						// Yes on the in-game exit question saves and returns to the menu.
						case 7:
							saveGame();
							return;
						case 8:
							// After the winner dialog, play goes on with the remaining players.
							pendingDialog = 0;
							nextTurn(true);
							return;
						case 9:
							// Yes on the ranking dialog starts a new game with the same players.
							startGame(false);
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 18:
				if (screen == 1 && page == 2) {
					// No on the exit page goes back to the player page.
					pendingPage = 1;
					return;
				}
				if (dialog != 0) {
					switch (dialog) {
						case 1:
							soundOn = false;
							applySound();
							setScreen(0, 2);
							return;
						case 4:
							// No to continuing starts a fresh game if possible and otherwise just
							// closes the dialog.
							if (playerCount >= 2) {
								startGame(false);
								return;
							}
							pendingDialog = 0;
							return;
						case 7:
							pendingDialog = 0;
							return;
						case 8:
						case 9:
							// Leaving after the winner or ranking dialog discards any save and
							// returns to the player page.
							GameData.hasSavedGame = false;
							GameData.save();
							setScreen(1, 1);
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 19:
				// The first hint leads to the second; closing the second marks the tutorial as
				// seen so it is not shown again.
				if (dialog == 2) {
					pendingDialog = 3;
					return;
				}
				if (dialog == 3) {
					pendingDialog = 0;
					LudoSettings.tutorialSeen = true;
					LudoSettings.save();
					return;
				}
				if (dialog != 5 && dialog != 6) {
					break;
				}
				pendingDialog = 0;
				return;
			case 20:
				selectedPlayer.rollDice();
				return;
			case 21:
				pendingDialog = 7;
				break;
			default:
				break;
		}
	}

	public final void setPlayerName(int index, String name) {
		// Keeps the player and the stored settings in step, then writes the settings.
		players[index].name = name;
		LudoSettings.playerNames[index] = name;
		LudoSettings.save();
	}

	private void restoreState() {
		for (int i = 0; i < players.length; i++) {
			// Types and names come back from the saved settings; typeCounts is not rebuilt here,
			// so it must already match those types.
			players[i].type = LudoSettings.playerTypes[i];
			players[i].name = LudoSettings.playerNames[i];
		}
		playerCount = typeCounts[0] + typeCounts[1];
	}

	private void saveGame() {
		// saving waits until the current move has finished
		if (!savePending && selectedPlayer.state != 1
				&& (selectedPlayer.type != 0 || selectedPlayer.state != 2 && !selectedPlayer.animating)) {
			// The save is deferred: the dialog closes, play continues, and nextTurn calls saveGame
			// again once the move is done. It saves right away when a save is already pending,
			// when the player waits to roll, or when a human is choosing a piece or animating.
			savePending = true;
			pendingDialog = 0;
			return;
		}
		GameData.currentPlayer = (byte) currentPlayer;
		GameData.playerCount = (byte) playerCount;
		GameData.playTime = playTime;
		for (int i = 0; i < players.length; i++) {
			BoardSlot player = players[i];
			// Values are narrowed to bytes, so ranks, dice values, types and positions must fit in
			// a byte.
			GameData.ranks[i] = (byte) player.rank;
			GameData.diceValues[i] = (byte) player.diceValue;
			GameData.types[i] = (byte) player.type;
			GameData.names[i] = player.name;
			for (int j = 0; j < player.units.length; j++) {
				Piece piece = player.units[j];
				GameData.pieceActive[(i << 2) + j] = piece.onBoard;
				// Pieces are stored at player * 4 + piece, matching the layout read back in
				// startGame.
				GameData.piecePositions[(i << 2) + j] = (byte) piece.position;
			}
		}
		GameData.hasSavedGame = true;
		GameData.save();
		// After saving, the menu's player page is shown.
		setScreen(1, 1);
	}

	private void stopSound() {
		// Music is disabled, deactivated and stopped, and any pending restart is cancelled.
		GameView.music.setEnabled(false);
		GameView.music.setActive(false);
		GameView.music.stopAll();
		soundRestartPending = false;
	}

	private void applySound() {
		if (soundOn) {
			// Turning sound on restarts music from the beginning: stop, apply the volume, then
			// play track 0 with a loop count of -1.
			GameView.music.setEnabled(true);
			GameView.music.setActive(true);
			GameView.music.stopAll();
			GameView.music.applyVolume();
			GameView.music.play(0, -1);
			soundRestartPending = false;
			return;
		}
		stopSound();
	}

	public final void onPointerPress(int x, int y) {
		// The first press after a pause or resume restores the music state.
		if (soundRestartPending) {
			applySound();
		}
		if (screen != 2 || !savePending) {
			// Presses are accepted only when the page is at rest and the dialog is either fully
			// shown or closed and parked.
			if (pageOffset == 0 && (dialogOffset == 0 || dialogOffset == dialogHiddenOffset && dialog == 0)) {
				this.pressX = x;
				this.pressY = y;
				if (dialog != 0) {
					// Single-button dialogs turn the OK press into action 19; two-button dialogs
					// use 17 and 18.
					if (hitTest(okButton, cellWidth, cellHeight, x, y)) {
						pressedAction = hasSingleButton() ? 19 : 17;
						return;
					}
					if (!hasSingleButton() && hitTest(cancelButton, cellWidth, cellHeight, x, y)) {
						pressedAction = 18;
					}
					// While a dialog is open nothing else can be pressed.
					return;
				}
				if (screen != 0) {
					if (screen == 2) {
						if (menuButton.contains(x, y)) {
							pressedAction = 21;
							return;
						}
					} else {
						for (int i = 0; i < tabRects.length; i++) {
							// Tabs are hit-tested in pixels and only when enabled.
							if (tabRects[i].contains(x, y) && tabActions[i] != -1) {
								pressedAction = tabActions[i];
								return;
							}
						}
					}
				}
				switch (screen) {
					case 0:
						if (page != 0 && page != 2) {
							if (page == 1) {
								for (int i = 0; i < flagRects.length; i++) {
									if (flagRects[i].contains(x, y)) {
										pressedAction = i;
										return;
									}
								}
								return;
							}
							break;
						}
						// A tap on the logo or title skips the rest of the 3000 ms wait.
						splashStart -= 3000L;
						return;
					case 1:
						switch (page) {
							case 0: {
								// The first three option rects are toggles measured in pixels; the
								// last two are cell-based buttons and need hitTest.
								int buttonIndex = rowRects.length - 2;
								for (int i = 0; i < buttonIndex; i++) {
									if (rowRects[i].contains(x, y)) {
										pressedAction = optionActions[i];
										break;
									}
								}
								if (hitTest(rowRects[buttonIndex], cellWidth, cellHeight, x, y)) {
									pressedAction = optionActions[buttonIndex];
									return;
								}
								if (hitTest(rowRects[buttonIndex + 1], cellWidth, cellHeight, x, y)) {
									pressedAction = optionActions[buttonIndex + 1];
									return;
								}
								return;
							}
							case 1:
								if (dialog == 0) {
									for (int i = 0; i < playerRects.length; i++) {
										// Player cards give 8 to 11 and name cards 12 to 15, one
										// code per seat.
										if (hitTest(playerRects[i], cellWidth, cellHeight, x, y)) {
											pressedAction = i + 8;
											return;
										}
										if (hitTest(nameRects[i], cellWidth, cellHeight, x, y)) {
											pressedAction = i + 12;
											return;
										}
									}
									if (hitTest(nameRects[4], playButtonWidth, playButtonHeight, x, y)) {
										pressedAction = 16;
										return;
									}
								}
								break;
							case 2:
								break;
							default:
								return;
						}
						// Pages 1 and 2 both go on to test the exit page's yes and no buttons.
						if (hitTest(yesButton, cellWidth, cellHeight, x, y)) {
							pressedAction = 17;
							return;
						}
						if (hitTest(noButton, cellWidth, cellHeight, x, y)) {
							pressedAction = 18;
							return;
						}
						break;
					case 2:
						if (dialog == 0 && selectedPlayer.type == 0) {
							// Only a human player can act by tapping: the dice box while waiting
							// to roll, a piece while choosing.
							if (selectedPlayer.state == 1 && hitTest(selectedPlayer.bounds, diceWidth, diceHeight, x, y)) {
								pressedAction = 20;
								return;
							}
							if (selectedPlayer.state == 2) {
								Piece[] pieces = selectedPlayer.movablePieces;
								for (int i = 0; i < pieces.length; i++) {
									Piece piece = pieces[i];
									// The tap area is three times the piece size, reaching one
									// piece width and height beyond it on every side. For a 20 px
									// piece at x 100 it covers x 80 to 140.
									if (x >= piece.bounds.x - piece.bounds.width
											&& x <= piece.bounds.x + (piece.bounds.width << 1)
											&& y >= piece.bounds.y - piece.bounds.height
											&& y <= piece.bounds.y + (piece.bounds.height << 1)) {
										// The piece moves on press rather than release.
										selectedPlayer.state = 0;
										selectedPlayer.movePiece(piece);
										return;
									}
								}
							}
						}
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	public final void onPointerDrag(int x, int y) {
		int dx = x - pressX;
		int dy = y - pressY;
		// Moving more than 5 px in either direction turns the press into a drag and cancels the
		// action.
		if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
			pressedAction = -1;
		}
		// Scrolling starts only if the press landed inside the help text window and there is room
		// to move that way.
		if (dialog == 5 && pressY > dialogTextY && pressY < dialogTextY + scrollHeight
				&& (dy > 0 && scrollOffset < 0 || dy < 0 && scrollOffset > scrollMin)) {
			// The offset follows the finger from where the last drag ended and is clamped to the
			// range scrollMin to 0.
			scrollOffset = scrollStart + dy;
			if (scrollOffset > 0) {
				scrollOffset = 0;
				return;
			}
			if (scrollOffset < scrollMin) {
				scrollOffset = scrollMin;
			}
		}
	}

	public final void onPointerRelease() {
		if (pressedAction != -1) {
			// On the flag page the action is the flag index, used as the language to load.
			if (screen == 0 && page == 1 && dialog == 0) {
				// language chosen: load its texts and lay out the dialog buttons
				ResourceLoader.loadLanguage(pressedAction);
				StringTable texts = ResourceLoader.languageFiles[0];
				helpTexts = new String[]{texts.get(3), texts.get(4)};
				firstLabel = texts.get(1);
				secondLabel = texts.get(2);
				hintTextA = texts.get(6);
				hintTextB = texts.get(7);
				leftLabel = texts.get(8);
				rightLabel = texts.get(9);
				cancelLabel = texts.get(10);
				defaultName = texts.get(11);
				nameBoxTitle = texts.get(12);
				winnerTitle = texts.get(13);
				playLabel = texts.get(16);
				soundQuestion = texts.get(18);
				exitQuestion = texts.get(19);
				continueQuestion = texts.get(20);
				winnerText = texts.get(21);
				declineLabel = texts.get(22);
				confirmLabel = texts.get(23);
				rowLabels = new String[]{texts.get(15), texts.get(17), "", firstLabel, secondLabel};
				for (int i = 0; i < LudoSettings.playerNames.length; i++) {
					// Default names are the language's default name, a space and the seat number,
					// for example a default of "PLAYER" gives "PLAYER 1" to "PLAYER 4".
					LudoSettings.playerNames[i] = new StringBuffer().append(defaultName).append(" ").append(i + 1)
							.toString();
				}
				MainMidlet.instance.initTextBox();
				ResourceLoader.unloadLanguage();
				// Both dialog buttons take the width of the widest label in font 4 plus a margin
				// each side, rounded up to whole cells.
				okButton = makeRect(Math.max(Math.max(Math.max(Math.max(textWidth(leftLabel, 4), textWidth(rightLabel, 4)),
						textWidth(confirmLabel, 4)), textWidth(declineLabel, 4)), textWidth("OK", 4)) + (margin << 1),
						cellHeight, cellWidth, cellHeight, 0, 0, true);
				int buttonPixels = okButton.width * cellWidth;
				// Three equal gaps around the two buttons: a 360 px screen and 100 px buttons give
				// a gap of 53, so OK sits at 53 and cancel at 207.
				int gap = (screenWidth - (buttonPixels << 1)) / 3;
				okButton.x = gap;
				cancelButton = makeRect(buttonPixels, cellHeight, cellWidth, cellHeight, 0, 0, true);
				cancelButton.x = screenWidth - gap - buttonPixels;
				// Text may use the screen width minus four times margin plus border; with margin 5
				// and border 7 that leaves 312 of 360 px.
				int lineWidth = screenWidth - (margin + border << 2);
				soundLines = wrapText(soundQuestion, 0, lineWidth);
				exitLines = wrapText(exitQuestion, 3, lineWidth);
				hintLinesA = wrapText(hintTextA, 0, lineWidth);
				hintLinesB = wrapText(hintTextB, 0, lineWidth);
				continueLines = wrapText(continueQuestion, 0, lineWidth);
				winnerLines = wrapText(winnerText, 0, lineWidth);
				helpLines = wrapParagraphs(helpTexts, lineWidth);
				// The language choice is followed by the sound question.
				pendingDialog = 1;
			} else if (pressedAction < 26) {
				handleAction(pressedAction);
			} else {
				pressedAction -= 26;
			}
			pressedAction = -1;
			return;
		}
		// A release without an action keeps the help scroll position as the start for the next
		// drag.
		if (dialog == 5) {
			scrollStart = scrollOffset;
		}
	}

	private static boolean hitTest(Rect rect, int stepX, int stepY, int x, int y) {
		// The rect's size is in cells, so it spans rect.width * stepX pixels; the right and bottom
		// edges are excluded.
		if (x >= rect.x && x < rect.x + rect.width * stepX && y >= rect.y && y < rect.y + rect.height * stepY) {
			return true;
		}
		return false;
	}

	public final void init() {
		setScreen(0, 0);
	}

	public final void pause() {
		stopSound();
		// Leaving the app mid-game opens the exit question, so the game waits behind a dialog.
		if (screen == 2 && dialog == 0) {
			handleAction(21);
		}
		soundRestartPending = true;
	}

	public final void resume() {
		if (screen == 2 && dialog == 0) {
			handleAction(21);
		}
		soundRestartPending = true;
	}

	private void loadSprites() {
		// The game-only images and sprites are dropped before the menu set is loaded.
		bannerImage = null;
		backImageAlt = null;
		particleSprite = null;
		medalSprite = null;
		starSprite2 = null;
		diceSprite = null;
		ResourceLoader.loadImages(new int[]{7, 2});
		arrowImage = ResourceLoader.images[7];
		versionImage = ResourceLoader.images[2];
		ResourceLoader.loadSprites(new int[]{3, 5, 6, 7, 8, 9, 10});
		playButtonSprite = ResourceLoader.sprites[3];
		playerTypeSprite = ResourceLoader.sprites[5];
		tabIconSprite = ResourceLoader.sprites[6];
		toggleSprite = ResourceLoader.sprites[7];
		themeSprite = ResourceLoader.sprites[8];
		hintArrowSprite = ResourceLoader.sprites[9];
		scrollArrowSprite = ResourceLoader.sprites[10];
		// The first visit to the menu also loads the shared sprites and builds the whole menu
		// layout, which needs the language strings and panel metrics set before.
		if (!loaded[1]) {
			logoImage = null;
			titleImage = null;
			flagSprite = null;
			// The splash images, flags and their rects are no longer needed once the menu is
			// reached.
			flagRects = null;
			ResourceLoader.loadImages(new int[]{8});
			backdropImage = ResourceLoader.images[8];
			ResourceLoader.loadSprites(new int[]{2, 11, 13, 12, 15, 16, 17, 18, 4});
			cellSprite = ResourceLoader.sprites[2];
			optionSprite = ResourceLoader.sprites[11];
			frameSprite = ResourceLoader.sprites[12];
			thumbSprite = ResourceLoader.sprites[13];
			buttonSprite = ResourceLoader.sprites[15];
			iconSprite = ResourceLoader.sprites[16];
			checkSprite = ResourceLoader.sprites[17];
			starSprite = ResourceLoader.sprites[18];
			menuButtonSprite = ResourceLoader.sprites[4];
			versionImageHeight = versionImage.getHeight();
			playButtonWidth = playButtonSprite.getWidth();
			playButtonHeight = playButtonSprite.getHeight();
			typeIconWidth = playerTypeSprite.getWidth();
			typeIconHeight = playerTypeSprite.getHeight();
			tabIconWidth = tabIconSprite.getWidth();
			tabIconHeight = tabIconSprite.getHeight();
			frameWidth = frameSprite.getWidth();
			frameSprite.getHeight();
			buttonWidth = buttonSprite.getWidth();
			buttonHeight = buttonSprite.getHeight();
			iconWidth = iconSprite.getWidth();
			iconHeight = iconSprite.getHeight();
			checkboxWidth = toggleSprite.getWidth();
			checkboxHeight = toggleSprite.getHeight();
			menuButtonWidth = menuButtonSprite.getWidth();
			menuButtonHeight = menuButtonSprite.getHeight();
			themeIconWidth = themeSprite.getWidth();
			themeIconHeight = themeSprite.getHeight();
			hintArrowWidth = hintArrowSprite.getWidth();
			hintArrowHeight = hintArrowSprite.getHeight();
			scrollArrowWidth = scrollArrowSprite.getWidth();
			scrollArrowHeight = scrollArrowSprite.getHeight();
			thumbWidth = thumbSprite.getWidth();
			thumbHeight = thumbSprite.getHeight();
			checkWidth = checkSprite.getWidth();
			checkHeight = checkSprite.getHeight();
			starSprite.getWidth();
			starSprite.getHeight();
			menuButton = new Rect(screenWidth - margin - menuButtonWidth, screenHeight - margin - menuButtonHeight,
					menuButtonWidth, menuButtonHeight);
			for (int i = 0; i < players.length; i++) {
				// The four players are created once from the stored types and names, and
				// typeCounts is counted from the same types.
				players[i] = new BoardSlot(LudoSettings.playerTypes[i], i, LudoSettings.playerNames[i], this);
				typeCounts[LudoSettings.playerTypes[i]]++;
			}
			playerCount = typeCounts[0] + typeCounts[1];
			tabHeight = (margin << 1) + tabIconHeight;
			tabRects = new Rect[tabActions.length];
			// Three equal tabs across the panel's inner width: left, centred and right.
			int tabWidth = (panelWidth - (border << 2)) / tabRects.length;
			tabRects[0] = new Rect(panelX + border, screenHeight - tabHeight, tabWidth, tabHeight);
			tabRects[1] = new Rect(centerX - (tabWidth >> 1), screenHeight - tabHeight, tabWidth, tabHeight);
			tabRects[2] = new Rect(panelX + panelWidth - border - tabWidth, screenHeight - tabHeight, tabWidth, tabHeight);
			int innerWidth = panelWidth - (border << 2);
			// Four card rows and the play button share the leftover height with six equal gaps.
			int rowGap = (screenHeight - tabHeight - panelY - (border << 2) - (cellHeight << 2) - playButtonHeight) / 6;
			// Name cards fill the inner width left after three card cells and three margins,
			// rounded down to whole cells.
			Rect nameSize = makeRect(innerWidth - 3 * (cellWidth + margin), cellHeight, cellWidth, cellHeight, 0, 0, false);
			// Three equal gaps: left of the cards, between card and name, and right of the name.
			int columnGap = (innerWidth - (nameSize.width + 3) * cellWidth) / 3;
			int left = panelX + (border << 1) + columnGap;
			int top = panelY + (border << 1) + rowGap;
			playerRects = new Rect[4];
			nameRects = new Rect[5];
			for (int i = 0; i < playerRects.length; i++) {
				// Each player card is 3 cells wide and 1 tall.
				playerRects[i] = new Rect(left, top + i * (cellHeight + rowGap), 3, 1);
				nameRects[i] = new Rect(left + 3 * cellWidth + columnGap, top + i * (cellHeight + rowGap), nameSize.width, 1);
			}
			nameRects[4] = makeRect(textWidth(playLabel, 4) + (margin << 1), playButtonHeight, playButtonWidth,
					playButtonHeight, centerX, 0, true);
			nameRects[4].y = nameRects[3].y + cellHeight + rowGap;
			int labelWidth = 0;
			// Only the first four labels are measured to size the option rows; the widest sets the
			// total options width.
			for (int i = 0; i < rowLabels.length - 1; i++) {
				int width;
				if ((width = textWidth(rowLabels[i], 4)) > labelWidth) {
					labelWidth = width;
				}
			}
			int optionsWidth = labelWidth + (margin + checkboxWidth);
			optionsLeft = centerX - (optionsWidth >> 1);
			optionsRight = centerX + (optionsWidth >> 1);
			rowHeight = Math.max(Math.max(fontHeight, checkboxHeight), themeIconHeight);
			// Three option rows and two buttons share the height with five equal gaps.
			int optionGap = (screenHeight - tabHeight - panelY - (border << 2) - (3 * rowHeight + (cellHeight << 1))) / 5;
			int soundRowY = panelY + (border << 1) + optionGap + (rowHeight >> 1);
			int buttonTextWidth = Math.max(textWidth(firstLabel, 4), textWidth(secondLabel, 4)) + (margin << 1);
			Rect helpButton = makeRect(buttonTextWidth, cellHeight, cellWidth, cellHeight, centerX, 0, true);
			int themeWidth = themeIconWidth + margin + checkboxWidth;
			int themeGap = (screenWidth - (panelX << 1) - (border << 2) - (themeWidth << 1)) / 3;
			rowRects[0] = new Rect(optionsRight - checkboxWidth, soundRowY - (checkboxHeight >> 1), checkboxWidth,
					checkboxHeight);
			// The theme row is two row heights below the sound row, leaving space for its label
			// above the icons.
			int themeRowY = soundRowY + (optionGap + (rowHeight << 1));
			rowRects[1] = new Rect(panelX + (border << 1) + themeGap + themeIconWidth + margin,
					themeRowY - (checkboxHeight >> 1), checkboxWidth, checkboxHeight);
			// The second theme toggle sits one checkbox, one theme gap, one icon and one margin to
			// the right of the first.
			rowRects[2] = new Rect(panelX + (border + themeGap + themeIconWidth + margin << 1) + checkboxWidth,
					themeRowY - (checkboxHeight >> 1), checkboxWidth, checkboxHeight);
			int helpRowY = themeRowY + ((rowHeight >> 1) + optionGap);
			rowRects[3] = helpButton;
			helpButton.y = helpRowY;
			int aboutRowY = helpRowY + (cellHeight + optionGap);
			rowRects[4] = makeRect(buttonTextWidth, cellHeight, cellWidth, cellHeight, centerX, 0, true);
			rowRects[4].y = aboutRowY;
			Rect answerSize;
			int answerWidth = (answerSize = makeRect(Math.max(textWidth(leftLabel, 4), textWidth(rightLabel, 4)) + (margin << 1),
					cellHeight, cellWidth, cellHeight, 0, 0, true)).width * cellWidth;
			int answerGap = (innerWidth - (answerWidth << 1)) / 3;
			int questionHeight = exitLines.length * fontHeight + margin;
			// The question lines and the yes/no row are centred as a block between the panel top
			// and the tab bar.
			int questionTop = panelY + (screenHeight - tabHeight - panelY >> 1) - (questionHeight + cellHeight >> 1);
			// Yes and no are placed half a gap left and right of the centre.
			yesButton = new Rect(centerX - (answerGap >> 1) - answerWidth, questionTop + questionHeight, answerSize.width, 1);
			noButton = new Rect(centerX + (answerGap >> 1), questionTop + questionHeight, answerSize.width, 1);
			loaded[1] = true;
		}
		// Flushing after loading lets the loader release data it no longer needs.
		ResourceLoader.flushImages();
		ResourceLoader.flushSprites();
	}

	private void setBusy(boolean busy) {
		if (busy) {
			// Calls nest: only the matching number of setBusy(false) calls makes the screen active
			// again, and extra ones never push the count below zero.
			busyCount++;
		} else if (busyCount > 0) {
			busyCount--;
		}
		view.repaint();
	}

	private void setScreen(int newScreen, int newPage) {
		setBusy(true);
		boolean changed = screen != newScreen;
		// Changing screen or page always closes any open dialog first.
		if (dialog != 0) {
			setDialog(0);
		}
		screen = newScreen;
		page = newPage;
		particles.clear();
		// Only a new screen resets the slides and drops queued changes; a page change on the same
		// screen keeps pageOffset so it can slide back in.
		if (changed) {
			slideTime = 0;
			pageOffset = 0;
			pendingPage = -1;
			pendingDialog = -1;
		}
		switch (screen) {
			case 0:
				switch (page) {
					case 0: {
						tabActions = new int[]{-1, -1, -1};
						slideTime = 0;
						splashStart = System.currentTimeMillis();
						// The splash loads backgrounds, fonts and the cell sprite that every later
						// screen uses.
						ResourceLoader.loadImages(new int[]{0, 1, 3, 4, 5});
						titleImage = ResourceLoader.images[0];
						logoImage = ResourceLoader.images[1];
						panelImage = ResourceLoader.images[3];
						tileImage = ResourceLoader.images[4];
						backImage = ResourceLoader.images[5];
						tileWidth = tileImage.getWidth();
						tileHeight = tileImage.getHeight();
						// Tile counts round up so the tiles cover the whole screen; 360 px with 64
						// px tiles needs 6 columns.
						tileColumns = screenWidth / tileWidth + (screenWidth % tileWidth > 0 ? 1 : 0);
						tileRows = screenHeight / tileHeight + (screenHeight % tileHeight > 0 ? 1 : 0);
						ResourceLoader.loadSprites(new int[]{1, 2});
						flagSprite = ResourceLoader.sprites[1];
						cellSprite = ResourceLoader.sprites[2];
						cellWidth = cellSprite.getWidth();
						cellHeight = cellSprite.getHeight();
						// The second argument is true on screens up to 696 px tall.
						ResourceLoader.loadFonts(new int[]{0, 1, 2, 3, 4, 5}, screenHeight <= 696);
						titleFont = ResourceLoader.fonts[0];
						headerFont = ResourceLoader.fonts[1];
						bodyFont = ResourceLoader.fonts[2];
						smallFont = ResourceLoader.fonts[3];
						captionFont = ResourceLoader.fonts[4];
						tinyFont = ResourceLoader.fonts[5];
						// The order here defines the font numbers used by drawText and textWidth:
						// 0 caption, 1 tiny, 2 small, 3 body, 4 header, 5 title.
						fonts = new BitmapFont[]{captionFont, tinyFont, smallFont, bodyFont, headerFont, titleFont};
						titleFontHeight = titleFont.getHeight();
						fontHeight = headerFont.getHeight();
						int flagWidth = flagSprite.getWidth();
						int flagHeight = flagSprite.getHeight();
						// Flags form two columns and three rows; the gap is the smaller of a third
						// of the free width and a quarter of the free height. On 360 x 640 with
						// 100 x 80 flags that is min(53, 100) = 53.
						int gap = Math.min((screenWidth - (flagWidth << 1)) / 3, screenHeight - flagHeight * 3 >> 2);
						// The first row starts so that the three rows and two gaps are centred
						// vertically.
						int flagY = centerY - (3 * (flagHeight + gap) - gap >> 1);
						for (int i = 0; i < 6; i++) {
							int flagX;
							if (i % 2 == 0) {
								flagX = centerX - (gap >> 1) - flagWidth;
							} else {
								flagX = centerX + (gap >> 1);
							}
							flagRects[i] = new Rect(flagX, flagY, flagWidth, flagHeight);
							if (i % 2 != 0) {
								flagY += flagHeight + gap;
							}
						}
						// The header image is centred one margin plus half its height from the
						// top, and the panel starts at twice that offset and reaches the bottom of
						// the screen.
						headerY = margin + (panelImage.getHeight() >> 1);
						panelWidth = screenWidth - (margin << 1);
						panelHeight = screenHeight - (headerY << 1);
						// Border is one and a half margins rounded down, so margin 5 gives border
						// 7.
						border = margin + (margin >> 1);
						panelX = centerX - (panelWidth >> 1);
						panelY = headerY << 1;
						ResourceLoader.flushImages();
						ResourceLoader.flushSprites();
						ResourceLoader.flushFonts();
						break;
					}
					case 2: {
						slideTime = 0;
						splashStart = System.currentTimeMillis();
						// Settings and any saved game are read while the title is shown.
						LudoSettings.load();
						GameData.load();
						// default names from any language are replaced by the current language's default
						String[] prefixes = {"PLAYER ", "SPIEL. ", "JUGAD. ", "JOUEUR ", "UTENTE ", "JOGAD. "};
						for (int i = 0; i < LudoSettings.playerNames.length; i++) {
							String name = LudoSettings.playerNames[i];
							String savedName = GameData.names[i];
							for (int j = 0; j < prefixes.length; j++) {
								String prefix = prefixes[j];
								// A name whose first seven characters appear in one of the
								// prefixes is reset to the current language's default for that
								// seat; saved-game names get the same treatment.
								if (name.length() >= 7 && prefix.indexOf(name.substring(0, 7)) > -1) {
									LudoSettings.playerNames[i] = new StringBuffer().append(defaultName).append(" ")
											.append(i + 1).toString();
								}
								if (savedName != null && savedName.trim() != "" && savedName.length() >= 7
										&& prefix.indexOf(savedName.substring(0, 7)) > -1) {
									GameData.names[i] = new StringBuffer().append(defaultName).append(" ")
											.append(i + 1).toString();
								}
							}
						}
						break;
					}
					default:
						break;
				}
				break;
			case 1:
				switch (page) {
					case 1:
						if (changed) {
							tabActions = new int[]{0, 1, 2};
							loadSprites();
							restoreState();
							// The tutorial hints open on arrival at the menu until they have been
							// completed once.
							if (!LudoSettings.tutorialSeen) {
								pendingDialog = 2;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 2:
				if (changed) {
					// On the board only the third tab slot is active, holding the menu action 21.
					tabActions = new int[]{-1, -1, 21};
					versionImage = null;
					arrowImage = null;
					scrollArrowSprite = null;
					hintArrowSprite = null;
					themeSprite = null;
					toggleSprite = null;
					tabIconSprite = null;
					playerTypeSprite = null;
					playButtonSprite = null;
					ResourceLoader.loadImages(new int[]{9});
					bannerImage = ResourceLoader.images[9];
					if (LudoSettings.theme == 1) {
						// The alternative background is loaded only for theme 1, the only case in
						// which paint uses it.
						ResourceLoader.loadImageByIndex(6);
						backImageAlt = ResourceLoader.images[6];
					}
					ResourceLoader.loadSprites(new int[]{14, 19, 20, 21});
					diceSprite = ResourceLoader.sprites[14];
					starSprite2 = ResourceLoader.sprites[19];
					medalSprite = ResourceLoader.sprites[20];
					particleSprite = ResourceLoader.sprites[21];
					// The menu button's frame follows the chosen theme.
					menuButtonSprite.setFrame(LudoSettings.theme);
					if (!loaded[2]) {
						diceWidth = diceSprite.getWidth();
						diceHeight = diceSprite.getHeight();
						star2Width = starSprite2.getWidth();
						star2Height = starSprite2.getHeight();
						bannerImage.getWidth();
						bannerHeight = bannerImage.getHeight();
						medalWidth = medalSprite.getWidth();
						medalHeight = medalSprite.getHeight();
						loaded[2] = true;
					}
					ResourceLoader.flushImages();
					ResourceLoader.flushSprites();
				}
				break;
			default:
				break;
		}
		setBusy(false);
	}

	private void setDialog(int value) {
		dialog = value;
		int forcedY = -1;
		switch (dialog) {
			case 0:
				// A closed dialog is parked one full screen height down.
				dialogHiddenOffset = dialogOffset = screenHeight;
				break;
			case 1:
				listLines = soundLines;
				break;
			case 2:
				listLines = hintLinesA;
				// The hints sit just below the card or name they point at.
				forcedY = playerRects[0].y + cellHeight + margin;
				break;
			case 3:
				listLines = hintLinesB;
				forcedY = nameRects[0].y + cellHeight + margin;
				break;
			case 4:
				listLines = continueLines;
				break;
			case 5:
				listLines = helpLines;
				scrollOffset = 0;
				scrollStart = 0;
				break;
			case 7:
				listLines = exitLines;
				break;
			case 8:
				listLines = winnerLines;
				// The winner box holds the banner, title and name card inside four borders and two
				// margins.
				winnerBoxHeight = (border << 2) + (margin << 1) + bannerHeight + (fontHeight << 1) + cellHeight;
				break;
			case 9: {
				int nameWidth = nameRects[0].width * cellWidth;
				int innerWidth = panelWidth - (border << 2);
				int innerLeft = centerX - (innerWidth >> 1);
				// Three equal gaps around the name card and the medal in each ranking row.
				int gap = (innerWidth - nameWidth - medalWidth) / 3;
				rankNameX = innerLeft + gap;
				rankMedalX = innerLeft + (gap << 1) + nameWidth;
				rankRowHeight = Math.max(cellHeight, medalHeight);
				break;
			}
			default:
				break;
		}
		if (dialog != 0) {
			int contentHeight;
			if (dialog == 9) {
				// Ranking rows are separated by a margin, with no margin after the last row.
				contentHeight = (rankRowHeight + margin) * finishedCount - margin;
			} else if (dialog == 6) {
				contentHeight = 3 * fontHeight + versionImageHeight;
			} else {
				contentHeight = listLines.length * fontHeight;
			}
			int maxHeight = screenHeight - 3 * margin - cellHeight;
			// Content plus one font height of padding and four borders, capped so the box and its
			// buttons still fit on screen.
			dialogHeight = Math.min(contentHeight + fontHeight + (border << 2), maxHeight);
			if (dialog == 8) {
				// The winner box and the dialog stack with three equal gaps: box at the first gap,
				// dialog two gaps plus the box height down.
				int gap = (screenHeight - (dialogHeight + margin + cellHeight) - winnerBoxHeight) / 3;
				forcedY = (gap << 1) + winnerBoxHeight;
				winnerBoxY = gap;
			}
			// Box and buttons are centred together; a forced position replaces this value.
			dialogY = centerY - (dialogHeight + margin + cellHeight >> 1);
			dialogY += (forcedY == -1 ? dialogY : forcedY) - dialogY;
			// The hidden offset moves the topmost box just past the bottom edge, which for the
			// winner dialog is the winner box.
			dialogHiddenOffset = screenHeight - (dialog == 8 ? winnerBoxY : dialogY);
			dialogOffset = dialogHiddenOffset;
			if (dialog == 5) {
				// The help window leaves room for frame, margin and a scroll arrow above and
				// below. A 400 px box with border 7, margin 5 and 20 px arrows gets a 312 px
				// window; 480 px of text gives scrollMin -168.
				int padding = (border + margin << 1) + scrollArrowHeight;
				dialogTextY = dialogY + padding;
				scrollHeight = dialogHeight - (padding << 1);
				scrollMin = scrollHeight;
				scrollMin = scrollHeight - contentHeight;
			} else {
				// Other dialogs centre their content vertically in the box.
				dialogTextY = dialogY + (dialogHeight >> 1) - (contentHeight >> 1);
			}
			if (hasSingleButton()) {
				okButton.x = centerX - (okButton.width * cellWidth >> 1);
			} else {
				// With two buttons OK mirrors cancel: cancel at 207 and 100 px wide on a 360 px
				// screen puts OK at 53.
				okButton.x = screenWidth - cancelButton.x - cancelButton.width * cellWidth;
			}
			// Buttons sit one margin below the box.
			okButton.y = cancelButton.y = dialogY + dialogHeight + margin;
		}
	}

	private boolean hasSingleButton() {
		// The tutorial hints, help and about boxes show one OK button; every other dialog shows
		// two.
		if (dialog != 2 && dialog != 3 && dialog != 5 && dialog != 6) {
			return false;
		}
		return true;
	}

	// Size in cells for the given pixel size, horizontally centred on middleX.
	private Rect makeRect(int width, int height, int stepX, int stepY, int middleX, int middleY, boolean roundUp) {
		// The returned width and height are in cells, x centres the pixel width on middleX and y
		// is minus half the pixel height, so callers set y themselves.
		Rect rect = new Rect();
		int columns = width / stepX;
		int rows = height / stepY;
		if (roundUp) {
			// Rounding up adds a cell for any remainder unless that reaches the screen size: 130
			// px with 24 px cells gives 6 cells, 144 px wide.
			if (width % stepX > 0 && (columns + 1) * stepX < screenWidth) {
				columns++;
			}
			if (height % stepY > 0 && (rows + 1) * stepY < screenHeight) {
				rows++;
			}
		}
		int pixelWidth = columns * stepX;
		int pixelHeight = rows * stepY;
		rect.width = columns;
		rect.height = rows;
		rect.x = middleX - (pixelWidth >> 1);
		rect.y = 0 - (pixelHeight >> 1);
		return rect;
	}

	// Wraps each paragraph and joins them with an empty line between.
	private String[] wrapParagraphs(String[] paragraphs, int maxWidth) {
		// Each paragraph adds its lines plus one blank separator, and the last separator is
		// dropped: paragraphs of 3 and 2 lines give 6 lines with a blank at index 3.
		int total = 0;
		wrapCache = new String[paragraphs.length][];
		for (int i = 0; i < wrapCache.length; i++) {
			wrapCache[i] = wrapText(paragraphs[i], 0, maxWidth);
			total += wrapCache[i].length + 1;
		}
		String[] lines = new String[total - 1];
		int offset = 0;
		for (int i = 0; i < wrapCache.length; i++) {
			System.arraycopy(wrapCache[i], 0, lines, offset, wrapCache[i].length);
			offset += wrapCache[i].length + 1;
		}
		for (int i = 0; i < lines.length; i++) {
			// The separator slots were never written by arraycopy and are filled with empty
			// strings.
			if (lines[i] == null) {
				lines[i] = "";
			}
		}
		return lines;
	}

	public final void drawText(Graphics g, int font, String text, int x, int y, int verticalAnchor,
			int horizontalAnchor) {
		// The font index selects from fonts, so the fonts must be loaded by the splash before any
		// text is drawn.
		fonts[font].drawText(g, text.toCharArray(), x, y, verticalAnchor | horizontalAnchor);
	}

	private String[] wrapText(String text, int font, int maxWidth) {
		String[] lines = new String[1];
		int count = 0;
		int cut;
		// Greedy wrapping: while the rest is at least maxWidth wide, a line is cut from its front;
		// what remains becomes the last line, which may be empty.
		for (; textWidth(text, font) >= maxWidth; text = text.substring(cut)) {
			String line = text;
			do {
				int space;
				// With a space, the line is shortened at the last space and the cut skips that
				// space.
				if ((space = line.lastIndexOf(' ')) == -1) {
					// no space left: break the word with a hyphen
					for (; textWidth(line, font) >= maxWidth; line = line.substring(0, line.length() - 1)) {}
					// The fitting word keeps all but its last character plus a hyphen, and the cut
					// leaves the replaced character for the next line: if "ABCDEFG" fits, the line
					// is "ABCDEF-" and the next starts at "G".
					cut = (line = new StringBuffer().append(line.substring(0, line.length() - 1)).append("-").toString())
							.length() - 1;
				} else {
					cut = (line = line.substring(0, space)).length() + 1;
				}
			} while (textWidth(line, font) >= maxWidth);
			lines = appendLine(lines, line, count++);
		}
		return appendLine(lines, text, count);
	}

	private static String[] appendLine(String[] lines, String line, int index) {
		// Returns an array one longer than index, so calls must pass indices 0, 1, 2 in turn with
		// the previous result.
		String[] result = new String[index + 1];
		System.arraycopy(lines, 0, result, 0, lines.length);
		result[index] = line;
		return result;
	}

	private int textWidth(String text, int font) {
		// Width of the text in the given font number, in pixels.
		return fonts[font].measureWidth(text.toCharArray());
	}

	public final void spawnParticles(int x, int y, int color) {
		// Each colour has four particle frames spaced 4 apart, for example colour 1 uses frames 1,
		// 5, 9 and 13.
		int[] frames = {color, color + 4, color + 8, color + 12};
		// Fifty particles, each with random signed values from Rand and a final value of 10 plus
		// Rand.nextBelow(11).
		for (int i = 0; i < 50; i++) {
			particles.spawn(x, y, Rand.nextSigned(), Rand.nextSigned(), Rand.nextSigned(), Rand.nextSigned(), particleSprite,
					color == -1 ? Rand.nextBelow(particleSprite.getFrameSequenceLength()) : frames[Rand.nextBelow(frames.length)],
					10 + Rand.nextBelow(11));
		}
	}

	// Quadratic Bezier interpolation over 500 ms.
	private static int ease(int from, int control, int to, int time) {
		// The curve runs from time 0 to 500, with 250000 being 500 squared. A time past 500, which
		// can happen when an update overshoots, leaves the value close to the end point, and
		// updateSlide clamps it on its next call.
		int rest = 500 - time;
		return (rest * rest * from + (rest * time * control << 1) + time * time * to) / 250000;
	}
}
