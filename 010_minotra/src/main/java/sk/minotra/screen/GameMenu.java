/*
 * Runs the in-game screen as a state machine kept in the field state: 0 is live play, 7 shows a
 * time-up message over the board, 1 shows level results, 2 is the pause menu, and 3 to 6 are the
 * settings, instructions, leave-confirmation and hint-page screens it opens. start builds every
 * touch rectangle in areas from screen and sprite sizes, then loads a stored game or starts a
 * fresh level, so it must run before paint or any input. update advances play only in state 0 and
 * works out the bonuses once when the level completes; paint draws whatever the current state
 * needs. Outside play, pointerPressed turns a tap into a simulated key press, pointerReleased
 * cancels it if the finger slides off, and fire hands a still-held key to handleKey, so taps and
 * keys share one handler. Every route into the pause menu from play saves archives 0 and 2 first.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ArchiveRegistry;
import sk.minotra.GameBoard;
import sk.minotra.GameConstants;
import sk.minotra.GameView;
import sk.minotra.HintFlags;
import sk.minotra.MessageBox;
import sk.minotra.Player2;
import sk.minotra.PopupQueue;
import sk.minotra.ProgressFlags;
import sk.minotra.Resources;
import sk.minotra.ScreenLayout;
import sk.minotra.TargetIndicator;
import sk.minotra.text.Tokenizer;
import sk.minotra.engine.Input;
import sk.minotra.engine.MainMenu;
import sk.minotra.engine.Rect;
import sk.minotra.engine.TextLayout;
import sk.minotra.font.BitmapFont;

/** In-game play screen managing gameplay, power-ups, results, the pause menu and its sub-screens. */
public final class GameMenu implements Screen {

    // -------------------------------------------------------------------------
    // Static interactive areas (set during start)
    // -------------------------------------------------------------------------

    /** Board area that receives taps during play. */
    public static Rect boardArea;
    /** Sprite index used for the stage progress indicator. */
    public static int spriteIndex;

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------

    private GameView view;

    /**
     * Current screen mode that paint, handleKey and both pointer handlers switch on: 0 and 7 draw
     * the board, 1 the results, 2 the pause menu, 3 settings, 4 instructions, 5 the leave
     * confirmation and 6 the hint pages.
     */
    private int state;

    /**
     * Touch rectangles kept at fixed slot numbers shared by every handler: 0, 1, 19, 2, 3 and 4
     * are the pause rows from top to bottom, 5 and 6 the two bottom buttons, 7 to 9 the settings
     * rows with 10 to 15 their side strips, 16 and 17 the top arrow halves, 18 the title bar, 20
     * to 25 the power-up buttons, 26 the centred banner, and 28 and 29 the hint scroll arrows.
     * Slots 28 and 29 stay null until hint pages are first opened, and slot 27 is never assigned
     * here.
     */
    private Rect[] areas;
    /**
     * Framed panel between the top arrow strip and the bottom buttons; it holds the results table
     * and the hint pages, and its height bounds hint scrolling.
     */
    private Rect infoArea;

    /**
     * Has two roles. In the pause menu and settings it is the highlighted item, stored as that
     * item's areas slot number, which lets a tap copy the slot index straight in. On the
     * instruction and hint screens it is the page index instead, so each exit back to the pause
     * menu resets it to the slot of the row that opened the page.
     */
    private int selected;
    /**
     * Slot of the most recent area tapped outside play; pointerReleased and fire use it to pick
     * the simulated key code that belongs to the current tap.
     */
    private int lastHit;

    /**
     * Blink clock for the reward badge, cycled between 300 and -300 by update and read by paint.
     */
    private int timer;
    /**
     * Counts paints between frame steps of the target indicator; reset at 4, so it stays within 0
     * to 3.
     */
    private int animCounter;

    /**
     * Newline-split text: the leave-confirmation lines in state 5, or the paragraphs of the
     * current hint page in state 6.
     */
    private String[] lines;
    /**
     * Wrapped lines of each hint paragraph, four slots per page to match the four HintFlags
     * entries each page owns.
     */
    private Vector[] wrappedLines;
    /**
     * Pixels the hint page content is shifted upward; reset to 0 on every page change and clamped
     * in handleScroll.
     */
    private int scrollOffset;

    private BitmapFont font;
    /**
     * Wraps and paints the multi-line instruction text inside textArea.
     */
    private TextLayout textLayout;
    /**
     * Region below the top arrow strip for instruction text; created only when instructions are
     * opened from the pause menu, so state 4 needs it set first.
     */
    private Rect textArea;
    /**
     * Strip two font lines tall across the top of the screen, framed behind the bonus text during
     * play.
     */
    private Rect popupArea;

    /**
     * Bonus parts computed once when the level completes; their sum is already added to the score,
     * and they are kept only so the results screen can show each row.
     */
    private int timeBonus;
    private int medalBonus;
    private int speedBonus;
    private int extraBonus;

    //  CONSTRUCTOR

    /** Creates a new game menu screen. */
    public GameMenu(GameView gameView) {
        animCounter = 0;
        // Thirty slots cover the highest slot index used, 29; the rectangles themselves are
        // created in start and, for 28 and 29, when hint pages open.
        areas = new Rect[30];
        view = gameView;
        // Begins in live play, but paint and input still depend on start having filled the areas,
        // the font and the board rectangle.
        state = 0;
    }

    // -------------------------------------------------------------------------
    //  LIFECYCLE
    // -------------------------------------------------------------------------

    /** Allocates layout areas, loads resources, and prepares gameplay for the current level. */
    @Override
    public final void start() {
        int itemWidth;
        int itemHeight;
        int spacing;
        int yPos;

        // Music, images, sprites and fonts are loaded before any size is read, because every
        // rectangle below is derived from sprite and image dimensions.
        view.playMusic(GameConstants.gameMusic);
        Resources.loadImages(new int[] {4, 17, 18, 16, 12, 13, 14, 15, 10});
        Resources.loadSprites(new int[] {27, 28, 3, 4, 0, 1, 2, 5, 6, 7, 9, 10, 23, 24, 25, 26, 29, 30});

        // Font 0 becomes the screen font; the text layout and MessageBox both wrap with it, and
        // the layout's line spacing comes from ScreenLayout.baseOffset.
        Resources.loadFont(1);
        Resources.loadFont(0);
        font = Resources.fonts[0];
        textLayout = new TextLayout(font);
        textLayout.setLineSpacing(ScreenLayout.baseOffset);
        MessageBox.init(font);

        // tileSize has to be read from sprite 3 before boardArea is built, which is an 8 by 8 tile
        // square centred on screen; e.g. a 240 by 320 screen with 24-pixel tiles gives a 192-pixel
        // board at x 24, y 64.
        Player2.tileSize = Resources.sprites[3].getWidth();
        boardArea = new Rect(
                (GameView.screenWidth - 8 * Player2.tileSize) >> 1,
                (GameView.screenHeight - 8 * Player2.tileSize) >> 1,
                8 * Player2.tileSize,
                8 * Player2.tileSize);

        Layer menuTile = Resources.sprites[0];
        // Six pause rows share the screen height with seven equal gaps, one above each row and one
        // below the last; e.g. height 320 and tile height 30 give a gap of (320 - 180) / 7 = 20
        // and rows at y 20, 70, 120, 170, 220 and 270. Any remainder of the division is left at
        // the bottom.
        int verticalGap = (GameView.screenHeight - 6 * menuTile.getHeight()) / 7;
        // Rows are barCount tiles wide and centred horizontally; the same width and centring are
        // reused for the settings rows and title bar below.
        int horizontalOffset = (GameView.screenWidth - menuTile.getWidth() * ScreenLayout.barCount) >> 1;

        // Pause menu buttons
        areas[0] = new Rect(horizontalOffset, verticalGap, menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        areas[1] = new Rect(horizontalOffset, verticalGap + (menuTile.getHeight() + verticalGap),
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        // Slot 19 sits in the third row although it is numbered after the others, so paint and the
        // pause key navigation both treat 0, 1, 19, 2, 3, 4 as the top-to-bottom order.
        areas[19] = new Rect(horizontalOffset, verticalGap + (menuTile.getHeight() + verticalGap) * 2,
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        areas[2] = new Rect(horizontalOffset, verticalGap + (menuTile.getHeight() + verticalGap) * 3,
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        areas[3] = new Rect(horizontalOffset, verticalGap + (menuTile.getHeight() + verticalGap) * 4,
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        areas[4] = new Rect(horizontalOffset, verticalGap + (menuTile.getHeight() + verticalGap) * 5,
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());

        // Banner centred vertically, shown during play once progress reaches the goal.
        areas[26] = new Rect(horizontalOffset, (GameView.screenHeight - menuTile.getHeight()) >> 1,
                menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());

        itemWidth = 4 * menuTile.getWidth();
        // Two bottom buttons, each four tiles wide, get three equal gaps: left, between and right;
        // e.g. width 240 with 25-pixel tiles gives 100-pixel buttons at x 13 and x 126.
        horizontalOffset = (GameView.screenWidth - (itemWidth << 1)) / 3;
        itemHeight = Resources.sprites[2].getHeight();
        // Both buttons sit a tile height plus a quarter of it above the bottom edge; e.g. height
        // 320 and tile height 30 give y = 320 - 30 - 7 = 283.
        areas[5] = new Rect(horizontalOffset,
                GameView.screenHeight - menuTile.getHeight() - (menuTile.getHeight() >> 2),
                itemWidth, menuTile.getHeight());
        areas[6] = new Rect(horizontalOffset + itemWidth + horizontalOffset,
                GameView.screenHeight - menuTile.getHeight() - (menuTile.getHeight() >> 2),
                itemWidth, menuTile.getHeight());

        // Top arrow regions
        spacing = GameView.screenWidth >> 1;
        // The top strip is twice the arrow sprite's height and split into left and right halves,
        // giving wide tap targets for the page arrows drawn at its outer edges.
        itemHeight = itemHeight << 1;
        areas[16] = new Rect(0, 0, spacing, itemHeight);
        areas[17] = new Rect(GameView.screenWidth >> 1, 0, GameView.screenWidth >> 1, itemHeight);

        // Settings menu buttons and arrow regions
        spacing = (areas[6].y - menuTile.getHeight() * 3) / 4;
        // The three settings rows share the space above the bottom buttons with four equal gaps;
        // with the figures above, (283 - 90) / 4 = 48 places rows at y 48, 126 and 204.
        yPos = spacing;
        areas[7] = new Rect((GameView.screenWidth - menuTile.getWidth() * ScreenLayout.barCount) >> 1,
                yPos, menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        yPos += menuTile.getHeight() + spacing;
        areas[8] = new Rect((GameView.screenWidth - menuTile.getWidth() * ScreenLayout.barCount) >> 1,
                yPos, menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());
        yPos += menuTile.getHeight() + spacing;
        areas[9] = new Rect((GameView.screenWidth - menuTile.getWidth() * ScreenLayout.barCount) >> 1,
                yPos, menuTile.getWidth() * ScreenLayout.barCount, menuTile.getHeight());

        // Each settings row gets one strip from the left screen edge to the row and one from the
        // row to the right edge; these are the arrow tap targets, and paint draws the arrow
        // sprites at their outer ends.
        areas[10] = new Rect(0, areas[7].y, areas[7].x, areas[7].height);
        areas[11] = new Rect(areas[7].right(), areas[7].y, GameView.screenWidth - areas[7].right(), areas[7].height);
        areas[12] = new Rect(0, areas[8].y, areas[8].x, areas[8].height);
        areas[13] = new Rect(areas[8].right(), areas[8].y, GameView.screenWidth - areas[8].right(), areas[8].height);
        areas[14] = new Rect(0, areas[9].y, areas[9].x, areas[9].height);
        areas[15] = new Rect(areas[9].right(), areas[9].y, GameView.screenWidth - areas[9].right(), areas[9].height);

        // Title bar centred vertically on the top arrow strip, used by the results and hint
        // screens.
        areas[18] = new Rect(
                (GameView.screenWidth - menuTile.getWidth() * ScreenLayout.barCount) >> 1,
                areas[16].centerY() - (menuTile.getHeight() >> 1),
                menuTile.getWidth() * ScreenLayout.barCount,
                menuTile.getHeight());

        // Inset by smallStepY on the left and right and kept smallStepY above the bottom buttons.
        infoArea = new Rect(
                ScreenLayout.smallStepY, areas[16].bottom(),
                GameView.screenWidth - (ScreenLayout.smallStepY << 1),
                areas[5].y - areas[16].bottom() - ScreenLayout.smallStepY);

        // Its height follows the font, so it can only be built after font is assigned.
        popupArea = new Rect(
                ScreenLayout.smallStepY, 0,
                GameView.screenWidth - (ScreenLayout.smallStepY << 1),
                2 * font.getLineHeight());

        // Bonus button hitboxes
        itemHeight = Resources.sprites[7].getWidth();
        // Square hitboxes as wide as sprite 7, centred on the layout item points; slot 20 uses
        // point 1 and slot 21 point 0, while slots 22 to 25 follow points 2 to 5. itemHeight is
        // reused here to hold that width.
        areas[20] = new Rect(ScreenLayout.itemX[1] - (itemHeight >> 1), ScreenLayout.itemY[1] - (itemHeight >> 1), itemHeight, itemHeight);
        areas[21] = new Rect(ScreenLayout.itemX[0] - (itemHeight >> 1), ScreenLayout.itemY[0] - (itemHeight >> 1), itemHeight, itemHeight);
        areas[22] = new Rect(ScreenLayout.itemX[2] - (itemHeight >> 1), ScreenLayout.itemY[2] - (itemHeight >> 1), itemHeight, itemHeight);
        areas[23] = new Rect(ScreenLayout.itemX[3] - (itemHeight >> 1), ScreenLayout.itemY[3] - (itemHeight >> 1), itemHeight, itemHeight);
        areas[24] = new Rect(ScreenLayout.itemX[4] - (itemHeight >> 1), ScreenLayout.itemY[4] - (itemHeight >> 1), itemHeight, itemHeight);
        areas[25] = new Rect(ScreenLayout.itemX[5] - (itemHeight >> 1), ScreenLayout.itemY[5] - (itemHeight >> 1), itemHeight, itemHeight);

        // A fresh level from LevelScreen's choice is set up first, so play has a level even when
        // no stored game is loaded.
        ArchiveRegistry.gameData.startLevel(LevelScreen.level, LevelScreen.page);
        ArchiveRegistry.loadArchive(2);
        ArchiveRegistry.loadArchive(0);

        // A stored game in archive 0 replaces that fresh start; if loading it fails the stored
        // file is removed and play restarts at level 0, page 0, otherwise
        // GameBoard.selectTileTypes runs on the loaded data.
        if (ArchiveRegistry.archives[0].exists()) {
            if (!ArchiveRegistry.archives[0].load()) {
                ArchiveRegistry.archives[0].delete();
                ArchiveRegistry.gameData.startLevel(0, 0);
            } else {
                GameBoard.selectTileTypes();
            }
        }

        // Each level has its own goal meter sprite, numbered from 11; e.g. level 2 loads sprite
        // 13, which paint draws as the progress meter.
        spriteIndex = 11 + LevelScreen.level;
        Resources.loadSprite(spriteIndex);
    }

    /** Releases resources allocated by this screen. */
    @Override
    public final void stop() {
        // Drops cached resources and both archives loaded in start, and silences all sound.
        Resources.clearCache();
        ArchiveRegistry.unloadArchive(0);
        ArchiveRegistry.unloadArchive(2);
        GameView.sound.stopAll();
    }

    // -------------------------------------------------------------------------
    // PAUSE / RESUME
    // -------------------------------------------------------------------------

    @Override
    public final void pause() {
        // Only live play is interrupted: the screen moves to the pause menu and saves archive 0,
        // creating it if missing, and archive 2, as every route into the pause menu does. In any
        // other state nothing happens, so repeated pauses do not save again.
        if (state == 0) {
            state = 2;
            if (!ArchiveRegistry.archives[0].exists()) {
                ArchiveRegistry.archives[0].create();
            }
            ArchiveRegistry.archives[0].save();
            ArchiveRegistry.archives[2].save();
        }
    }

    @Override
    public final void resume() {
        // Only the music restarts; the state set by pause keeps the player in the pause menu.
        view.playMusic(GameConstants.gameMusic);
    }

    // -------------------------------------------------------------------------
    // UPDATE
    // -------------------------------------------------------------------------

    @Override
    public final void update(long timeNow) {
        // Play advances only in state 0 and only while no message box is open, so a showing
        // message freezes both the blink clock and the game tick.
        if (state == 0) {
            MessageBox.update(timeNow);

            if (!MessageBox.isShowing()) {
                // timer drops by timeNow each update and snaps back to 300 once below -300, so it
                // sweeps a 600-unit cycle and is positive for roughly half of it; paint shows the
                // reward badge only while it is positive, which makes the badge blink.
                timer = (int) (timer - timeNow);
                if (timer < -300) {
                    timer = 300;
                }

                ArchiveRegistry.gameData.tick(timeNow);

                // Completion is tested before time-out, so when both hold on the same tick the
                // level counts as complete. State then leaves 0, so the bonuses are worked out
                // once: e.g. timeLeft 45000 gives a time bonus of 4500, bonusCounter 3 gives 3000,
                // rewardPending false adds 10000, and a true levelCleared entry for the level adds
                // 1,000,000.
                if (ArchiveRegistry.gameData.isLevelComplete()) {
                    timeBonus = (int) (ArchiveRegistry.gameData.timeLeft / 10L);
                    medalBonus = (ArchiveRegistry.gameData.rewardPending) ? 0 : 10000;
                    speedBonus = ArchiveRegistry.gameData.bonusCounter * 1000;
                    extraBonus = (GameBoard.levelCleared[GameBoard.level]) ? 1000000 : 0;
                    ArchiveRegistry.gameData.score += timeBonus + medalBonus + speedBonus + extraBonus;
                    // The level score, with every bonus included, is added to the running total
                    // that the results screen shows on its last row.
                    GameBoard.totalScore += ArchiveRegistry.gameData.score;
                    state = 1;
                } else if (ArchiveRegistry.gameData.isTimeUp()) {
                    // Shows text 58 and moves to state 7, where paint keeps drawing the board and
                    // any key or tap then starts a new LevelScreen.
                    MessageBox.show(Resources.textTable.getText(58), 2);
                    state = 7;
                }
            }
        }
        // A repaint is requested in every state, so menus keep redrawing even though update
        // changes nothing there.
        view.repaint();
    }

    // -------------------------------------------------------------------------
    // PAINT
    // -------------------------------------------------------------------------

    @Override
    public final void paint(Graphics g) {
        Sprite sprite;
        Sprite layer;
        int itemCount;
        int fontHeight;
        int yPos;

        // Image 4 is drawn centred with anchor 3, horizontal and vertical centre; without it the
        // screen is cleared to black so earlier frames never show through.
        if (Resources.images[4] != null) {
            g.drawImage(Resources.images[4], GameView.screenWidth >> 1, GameView.screenHeight >> 1, 3);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        }

        switch (state) {
            // The time-up state reuses the play view so the board stays visible under its message
            // box.
            case 0:
            case 7:
                // --- Target indicator ---
                if (TargetIndicator.isActive() && (sprite = Resources.sprites[26]) != null) {
                    // The indicator advances one frame every fourth paint, so its speed follows
                    // the repaint rate.
                    animCounter++;
                    if (animCounter % 4 == 0) {
                        sprite.nextFrame();
                        animCounter = 0;
                    }
                    sprite.setPosition(
                            (GameView.screenWidth - sprite.getWidth()) >> 1,
                            ScreenLayout.centerLineY - (sprite.getHeight() >> 1));
                    sprite.paint(g);
                }

                // Timer bar
                sprite = Resources.sprites[10];
                // The bar is drawn at full size but clipped to the fraction of time left; e.g.
                // timeLeft 30000 of savedTime 60000 on a 100-pixel sprite shows 50 pixels.
                // savedTime must be nonzero, and the full clip is restored at once so later
                // drawing is not cut.
                sprite.setFrame(0);
                sprite.setPosition(
                        ((GameView.screenWidth - sprite.getWidth()) >> 1) - 1,
                        ScreenLayout.stepSize);
                g.setClip(
                        ((GameView.screenWidth - sprite.getWidth()) >> 1) - 1, 0,
                        (int) (ArchiveRegistry.gameData.timeLeft * sprite.getWidth()
                                / ArchiveRegistry.gameData.savedTime),
                        GameView.screenHeight);
                sprite.paint(g);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

                // Top / bottom overlays
                g.drawImage(Resources.images[17], GameView.screenWidth >> 1, 0, 17);
                // Image 17 is anchored top-centre at the top edge and image 18 bottom-centre at
                // the bottom edge, anchors 17 and 33.
                g.drawImage(Resources.images[18], GameView.screenWidth >> 1,
                        GameView.screenHeight, 33);

                // The frame counts down as GameBoard.stage rises; e.g. stage 1 shows frame 2.
                if ((sprite = Resources.sprites[29]) != null) {
                    sprite.setFrame(3 - GameBoard.stage);
                    sprite.setPosition(
                            ScreenLayout.itemX[0] - (sprite.getWidth() >> 1),
                            ScreenLayout.bottomLineY);
                    sprite.paint(g);
                }

                // Goal progress
                sprite = Resources.sprites[spriteIndex];
                // Each stage owns a block of six frames, and the clip reveals a height
                // proportional to progress; e.g. stage 1 uses frame 12, and progress 15 of goal 20
                // with 24-pixel tiles shows the top 18 pixels. goal must be nonzero for the
                // division.
                sprite.setFrame(6 * (3 - GameBoard.stage));
                sprite.setPosition(
                        ScreenLayout.itemX[0] - (sprite.getWidth() >> 1),
                        ScreenLayout.bottomLineY);
                g.setClip(0, ScreenLayout.bottomLineY, GameView.screenWidth,
                        ArchiveRegistry.gameData.progress * Player2.tileSize / ArchiveRegistry.gameData.goal);
                sprite.paint(g);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

                // Reward stars
                sprite = Resources.sprites[23];
                sprite.setPosition(
                        ((GameView.screenWidth - sprite.getWidth()) >> 1) - 1, 0);
                // Every reward frame below rewardStage is painted at the same spot, so later
                // frames overlay earlier ones; a rewardStage of 0 draws none.
                for (int i = 0; i < ArchiveRegistry.gameData.rewardStage; i++) {
                    sprite.setFrame(i);
                    sprite.paint(g);
                }

                // Bonus badge
                if (ArchiveRegistry.gameData.bonusTimer >= 0) {
                    sprite = Resources.sprites[25];
                    sprite.setPosition(
                            ScreenLayout.itemX[0] - (sprite.getWidth() >> 1) - 1,
                            ScreenLayout.itemY[0] - (sprite.getHeight() >> 1));
                    sprite.setFrame(0);
                    sprite.paint(g);

                    Tokenizer.tileFrame(g, Resources.sprites[27], popupArea);
                    font.drawText(g,
                            Resources.textTable.getText(102),
                            popupArea.centerX(),
                            popupArea.centerY(), 3);

                } else if (timer > 0) {
                    sprite = Resources.sprites[25];
                    sprite.setPosition(
                            ScreenLayout.itemX[0] - (sprite.getWidth() >> 1) - 1,
                            ScreenLayout.itemY[0] - (sprite.getHeight() >> 1));
                    // The badge frame follows rewardStage thresholds: 12 or more gives frame 3, 9
                    // to 11 frame 0, 7 or 8 frame 2, exactly 6 frame 1, and below 6 no badge is
                    // drawn.
                    if (ArchiveRegistry.gameData.rewardStage >= 12) {
                        sprite.setFrame(3);
                        sprite.paint(g);
                    } else if (ArchiveRegistry.gameData.rewardStage >= 9) {
                        sprite.setFrame(0);
                        sprite.paint(g);
                    } else if (ArchiveRegistry.gameData.rewardStage >= 7) {
                        sprite.setFrame(2);
                        sprite.paint(g);
                    } else if (ArchiveRegistry.gameData.rewardStage == 6) {
                        sprite.setFrame(1);
                        sprite.paint(g);
                    }
                }

                // Game data and the message box are painted after the HUD so they sit on top of
                // it.
                ArchiveRegistry.gameData.paint(g);
                MessageBox.paint(g);

                // Once progress reaches the goal, the centred banner with text 89 is drawn over
                // everything else.
                if (ArchiveRegistry.gameData.progress >= ArchiveRegistry.gameData.goal) {
                    Tokenizer.tileHorizontal(g, Resources.sprites[0], areas[26]);
                    font.drawText(g,
                            Resources.textTable.getText(89),
                            areas[26].centerX(),
                            areas[26].centerY(), 3);
                }
                return;

            case 1:
                // --- Results screen ---
                sprite = Resources.sprites[1];
                layer = Resources.sprites[0];

                // Title
                Tokenizer.tileHorizontal(g, sprite, areas[18]);
                font.drawText(g,
                        Resources.textTable.getText(29),
                        areas[18].centerX(),
                        areas[18].centerY(), 3);

                // Score info
                Tokenizer.tileFrame(g, Resources.sprites[27], infoArea);

                // The last stage adds one extra bonus row. The leftover panel height is split into
                // itemCount + 1 equal gaps; e.g. a 200-pixel panel with 16-pixel lines and five
                // rows gives (200 - 80) / 6 = 20 pixels above, between and below the rows.
                itemCount = GameBoard.isLastStage() ? 6 : 5;
                fontHeight = (infoArea.height - itemCount * font.getLineHeight())
                        / (itemCount + 1);

                // Rows: time, speed, medal, [extra], total, total moves
                yPos = infoArea.y + fontHeight;

                // Each row puts its label at the panel's left inset and its number at the right
                // inset.
                font.drawText(g,
                        Resources.textTable.getText(103),
                        infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                font.drawText(g,
                        Integer.toString(timeBonus),
                        infoArea.right() - ScreenLayout.smallStepY, yPos, 24);
                yPos += font.getLineHeight() + fontHeight;

                font.drawText(g,
                        Resources.textTable.getText(104),
                        infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                font.drawText(g,
                        Integer.toString(speedBonus),
                        infoArea.right() - ScreenLayout.smallStepY, yPos, 24);
                yPos += font.getLineHeight() + fontHeight;

                font.drawText(g,
                        Resources.textTable.getText(105),
                        infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                font.drawText(g,
                        Integer.toString(medalBonus),
                        infoArea.right() - ScreenLayout.smallStepY, yPos, 24);

                // The extra bonus row is drawn only on the last stage, matching the row count used
                // for the spacing.
                if (GameBoard.isLastStage()) {
                    yPos += font.getLineHeight() + fontHeight;
                    font.drawText(g,
                            Resources.textTable.getText(108),
                            infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                    font.drawText(g,
                            Integer.toString(extraBonus),
                            infoArea.right() - ScreenLayout.smallStepY, yPos, 24);
                }

                // This row shows the level score, which already includes every bonus listed above
                // it.
                yPos += font.getLineHeight() + fontHeight;
                font.drawText(g,
                        Resources.textTable.getText(106),
                        infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                font.drawText(g,
                        Integer.toString(ArchiveRegistry.gameData.score),
                        infoArea.right() - ScreenLayout.smallStepY, yPos, 24);

                // The last row shows the running total across levels.
                yPos += font.getLineHeight() + fontHeight;
                font.drawText(g,
                        Resources.textTable.getText(107),
                        infoArea.x + ScreenLayout.smallStepY, yPos, 20);
                font.drawText(g,
                        Integer.toString(GameBoard.totalScore),
                        infoArea.right() - ScreenLayout.smallStepY, yPos, 24);

                // Next button
                Tokenizer.tileHorizontal(g, layer, areas[5]);
                // Slot 5 is the only tap target here; a tap on it or the matching soft key moves
                // on to the next LevelScreen.
                font.drawText(g,
                        Resources.textTable.getText(30),
                        areas[5].centerX(),
                        areas[5].centerY(), 3);
                return;

            case 2:
                // --- Pause menu ---
                layer = Resources.sprites[0];
                sprite = Resources.sprites[1];

                // The highlighted row is tiled with sprite 0 and the rest with sprite 1; rows are
                // compared by their area slot because selected holds slot numbers in this menu.
                if (selected == 0) {
                    Tokenizer.tileHorizontal(g, layer, areas[0]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[0]);
                }
                font.drawText(g,
                        Resources.textTable.getText(32),
                        areas[0].centerX(),
                        areas[0].centerY(), 3);

                if (selected == 1) {
                    Tokenizer.tileHorizontal(g, layer, areas[1]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[1]);
                }
                font.drawText(g,
                        Resources.textTable.getText(33),
                        areas[1].centerX(),
                        areas[1].centerY(), 3);

                if (selected == 19) {
                    Tokenizer.tileHorizontal(g, layer, areas[19]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[19]);
                }
                font.drawText(g,
                        Resources.textTable.getText(31),
                        areas[19].centerX(),
                        areas[19].centerY(), 3);

                if (selected == 2) {
                    Tokenizer.tileHorizontal(g, layer, areas[2]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[2]);
                }
                font.drawText(g,
                        Resources.textTable.getText(21),
                        areas[2].centerX(),
                        areas[2].centerY(), 3);

                if (selected == 3) {
                    Tokenizer.tileHorizontal(g, layer, areas[3]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[3]);
                }
                font.drawText(g,
                        Resources.textTable.getText(20),
                        areas[3].centerX(),
                        areas[3].centerY(), 3);

                if (selected == 4) {
                    Tokenizer.tileHorizontal(g, layer, areas[4]);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[4]);
                }
                font.drawText(g,
                        Resources.textTable.getText(45),
                        areas[4].centerX(),
                        areas[4].centerY(), 3);
                return;

            case 3:
                // --- Settings menu ---
                layer = Resources.sprites[0];
                sprite = Resources.sprites[1];
                Sprite arrowSprite = Resources.sprites[2];

                // Music toggle
                if (selected == 7) {
                    // A highlighted row uses sprite 0 tiles and arrow frames 2 and 3, an idle row
                    // sprite 1 tiles and frames 0 and 1; the arrows sit at the outer ends of the
                    // row's side strips.
                    Tokenizer.tileHorizontal(g, layer, areas[7]);
                    arrowSprite.setFrame(2);
                    arrowSprite.setPosition(areas[10].x,
                            areas[10].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(3);
                    arrowSprite.setPosition(areas[11].right() - arrowSprite.getWidth(),
                            areas[11].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[7]);
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(areas[10].x,
                            areas[10].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(1);
                    arrowSprite.setPosition(areas[11].right() - arrowSprite.getWidth(),
                            areas[11].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                }
                // The label is text 14 followed by text 109 or text 13, chosen by the music flag.
                font.drawText(g,
                        new StringBuffer().append(Resources.textTable.getText(14))
                        .append(" ")
                        .append(Resources.textTable.getText(ArchiveRegistry.settings.musicOn ? 109 : 13)).toString(),
                        areas[7].centerX(), areas[7].centerY(), 3);

                // Notifications toggle
                if (selected == 8) {
                    Tokenizer.tileHorizontal(g, layer, areas[8]);
                    arrowSprite.setFrame(2);
                    arrowSprite.setPosition(areas[12].x,
                            areas[12].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(3);
                    arrowSprite.setPosition(areas[13].right() - arrowSprite.getWidth(),
                            areas[13].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[8]);
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(areas[12].x,
                            areas[12].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(1);
                    arrowSprite.setPosition(areas[13].right() - arrowSprite.getWidth(),
                            areas[13].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                }
                // Same pattern for the notifications flag, with text 15 as the label.
                font.drawText(g,
                        new StringBuffer().append(Resources.textTable.getText(15))
                        .append(" ")
                        .append(Resources.textTable.getText(ArchiveRegistry.settings.notificationsOn ? 109 : 13)).toString(),
                        areas[8].centerX(), areas[8].centerY(), 3);

                // Language picker
                if (selected == 9) {
                    Tokenizer.tileHorizontal(g, layer, areas[9]);
                    arrowSprite.setFrame(2);
                    arrowSprite.setPosition(areas[14].x,
                            areas[14].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(3);
                    arrowSprite.setPosition(areas[15].right() - arrowSprite.getWidth(),
                            areas[15].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                } else {
                    Tokenizer.tileHorizontal(g, sprite, areas[9]);
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(areas[14].x,
                            areas[14].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                    arrowSprite.setFrame(1);
                    arrowSprite.setPosition(areas[15].right() - arrowSprite.getWidth(),
                            areas[15].centerY() - (arrowSprite.getHeight() >> 1));
                    arrowSprite.paint(g);
                }
                // The language row shows the name at languageIndex, which the key handler keeps
                // within 0 to 4.
                font.drawText(g,
                        new StringBuffer().append(Resources.textTable.getText(16))
                        .append(" ")
                        .append(MenuScreen.languageNames[ArchiveRegistry.settings.languageIndex]).toString(),
                        areas[9].centerX(), areas[9].centerY(), 3);

                // Back button
                Tokenizer.tileHorizontal(g, layer, areas[6]);
                // The back button in slot 6 is always drawn highlighted, and taps on it use the
                // same key code as the right soft key.
                font.drawText(g,
                        Resources.textTable.getText(6),
                        areas[6].centerX(),
                        areas[6].centerY(), 3);
                return;

            case 4:
                // --- Game instructions ---
                layer = Resources.sprites[0];
                arrowSprite = Resources.sprites[2];

                // Page arrows sit at the outer edges of the top strip's halves, slots 16 and 17.
                arrowSprite.setFrame(2);
                arrowSprite.setPosition(areas[16].x,
                        areas[16].centerY() - (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(g);
                arrowSprite.setFrame(3);
                arrowSprite.setPosition(areas[17].right() - arrowSprite.getWidth(),
                        areas[17].centerY() - (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(g);

                Tokenizer.tileHorizontal(g, layer, areas[6]);
                // The wrapped text is painted into textArea with anchor 17; wrapping happens when
                // a page is chosen in handleKey, not here.
                textLayout.paint(g, textArea, 17);
                font.drawText(g,
                        Resources.textTable.getText(6),
                        areas[6].centerX(),
                        areas[6].centerY(), 3);
                return;

            case 5:
                // --- Confirmation before leaving to the main menu ---
                layer = Resources.sprites[0];

                // Lines are centred horizontally, the first one line above the quarter-height
                // mark; e.g. height 320 with 16-pixel lines places them at y 64, 80, 96.
                for (int i = 0; i < lines.length; i++) {
                    font.drawText(g, lines[i],
                            GameView.screenWidth >> 1,
                            (GameView.screenHeight >> 2) + i * font.getLineHeight() - font.getLineHeight(), 3);
                }

                // Slot 5 shows text 4 and leaves for the main menu when chosen; slot 6 shows text
                // 5 and returns to the pause menu.
                Tokenizer.tileHorizontal(g, layer, areas[5]);
                font.drawText(g,
                        Resources.textTable.getText(4),
                        areas[5].centerX(),
                        areas[5].centerY(), 3);

                Tokenizer.tileHorizontal(g, layer, areas[6]);
                font.drawText(g,
                        Resources.textTable.getText(5),
                        areas[6].centerX(),
                        areas[6].centerY(), 3);
                return;

            case 6:
                // The hint pages need enough drawing to have their own method.
                renderCredits(g);
                return;

            default:
                return;
        }
    }

    // -------------------------------------------------------------------------
    // HINT PAGES RENDERING
    // -------------------------------------------------------------------------

    private void renderCredits(Graphics g) {
        // Draws one hint page: title text 31, the page arrows, a framed panel headed by text 39 +
        // selected, and the page's paragraphs as bulleted blocks shifted up by scrollOffset.
        // lines, wrappedLines and slots 28 and 29 must already be built by handleKey or
        // handleScroll.
        Sprite arrowSprite;
        int fontHeight;
        int yPos;
        Sprite sprite = Resources.sprites[0];
        Sprite bottomSprite = Resources.sprites[30];
        Sprite topSprite = Resources.sprites[1];
        arrowSprite = Resources.sprites[2];
        Sprite bulletSprite = Resources.sprites[28];

        Tokenizer.tileHorizontal(g, topSprite, areas[18]);
        font.drawText(g,
                Resources.textTable.getText(31),
                areas[18].centerX(),
                areas[18].centerY(), 3);

        arrowSprite.setFrame(2);
        arrowSprite.setPosition(areas[16].x,
                areas[16].centerY() - (arrowSprite.getHeight() >> 1));
        arrowSprite.paint(g);
        arrowSprite.setFrame(3);
        arrowSprite.setPosition(areas[17].right() - arrowSprite.getWidth(),
                areas[17].centerY() - (arrowSprite.getHeight() >> 1));
        arrowSprite.paint(g);

        Tokenizer.tileFrame(g, Resources.sprites[27], infoArea);

        yPos = infoArea.y + ScreenLayout.smallStepY;

        int topY = yPos;
        // The heading text follows the page, so pages 0 to 4 use texts 39 to 43.
        font.drawText(g,
                Resources.textTable.getText(39 + selected),
                infoArea.centerX(),
                topY, 17);
        // Row pitch for paragraph lines: one font line plus the layout's extra spacing, the same
        // pitch handleScroll uses to measure content.
        fontHeight = font.getLineHeight() + ScreenLayout.baseOffset;

        // The clip below starts one line under this point and ends smallStepY above the panel
        // bottom, so scrolled text never overwrites the heading or the frame.
        yPos = topY + ScreenLayout.smallStepY;

        // Clip scrollable area
        g.setClip(0, yPos + font.getLineHeight(),
                GameView.screenWidth,
                infoArea.bottom() - yPos - font.getLineHeight() - ScreenLayout.smallStepY);

        // Scroll arrows
        bottomSprite.setPosition(areas[28].x, areas[28].y);
        // The scroll arrows are painted inside the same clip, at the positions of slots 28 and 29,
        // frame 1 for the upper and frame 0 for the lower.
        bottomSprite.setFrame(1);
        bottomSprite.paint(g);
        bottomSprite.setPosition(areas[29].x, areas[29].y);
        bottomSprite.setFrame(0);
        bottomSprite.paint(g);

        // Moving the starting point up by scrollOffset scrolls every block; the clip hides
        // whatever passes above the heading.
        yPos -= scrollOffset;

        // Bullet points with progress checklist
        for (int line = 0; line < wrappedLines.length; line++) {
            // Each page owns four consecutive HintFlags entries, so page 2, paragraph 1 reads
            // index 9; frame 1 marks a shown hint and frame 2 any other.
            int flagIndex = (selected << 2) + line;
            int sy;

            bulletSprite.setFrame(HintFlags.shown[flagIndex] ? 1 : 2);

            // Lines are drawn one pitch apart, starting one pitch below yPos, and the bullet is
            // centred on a middle line: the third for five or four lines, halfway between the
            // second and third for three, the second for two, and half a pitch below the first for
            // one. Only blocks of one to five lines are drawn; yPos then moves smallStepY past the
            // last line's top.
            if (wrappedLines[line].size() == 5) {
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(0),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy = yPos + fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(1),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(2),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                bulletSprite.setPosition(
                        infoArea.x + (ScreenLayout.smallStepY >> 1),
                        sy - (bulletSprite.getHeight() >> 1));
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(3),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(4),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                yPos = sy + ScreenLayout.smallStepY;

            } else if (wrappedLines[line].size() == 4) {
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(0),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy = yPos + fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(1),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(2),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                bulletSprite.setPosition(
                        infoArea.x + (ScreenLayout.smallStepY >> 1),
                        sy - (bulletSprite.getHeight() >> 1));
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(3),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                yPos = sy + ScreenLayout.smallStepY;

            } else if (wrappedLines[line].size() == 3) {
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(0),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy = yPos + fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(1),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                bulletSprite.setPosition(
                        infoArea.x + (ScreenLayout.smallStepY >> 1),
                        sy + (fontHeight >> 1) - (bulletSprite.getHeight() >> 1));
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(2),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                yPos = sy + ScreenLayout.smallStepY;

            } else if (wrappedLines[line].size() == 2) {
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(0),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy = yPos + fontHeight, 20);
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(1),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy += fontHeight, 20);
                bulletSprite.setPosition(
                        infoArea.x + (ScreenLayout.smallStepY >> 1),
                        sy - (bulletSprite.getHeight() >> 1));
                yPos = sy + ScreenLayout.smallStepY;

            } else if (wrappedLines[line].size() == 1) {
                font.drawText(g,
                        (String) wrappedLines[line].elementAt(0),
                        infoArea.x + ScreenLayout.smallStepY + bulletSprite.getWidth(),
                        sy = yPos + fontHeight, 20);
                bulletSprite.setPosition(
                        infoArea.x + (ScreenLayout.smallStepY >> 1),
                        sy + (fontHeight >> 1) - (bulletSprite.getHeight() >> 1));
                yPos = sy + ScreenLayout.smallStepY;
            }

            // The bullet is painted once per paragraph, at the position its line-count branch set.
            bulletSprite.paint(g);
        }

        // The full clip is restored before the back button, which lies outside the panel.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        // Back button
        Tokenizer.tileHorizontal(g, sprite, areas[6]);
        font.drawText(g,
                Resources.textTable.getText(6),
                areas[6].centerX(),
                areas[6].centerY(), 3);
    }

    // -------------------------------------------------------------------------
    // INPUT HANDLING
    // -------------------------------------------------------------------------

    private void handleKey(int key) {
        // Applies one key code to the current state. fire, its caller here, passes the code that a
        // tap simulated, so these branches serve both keys and taps.
        int i;

    switch (state) {
        case 0:
            // While a message is open, only action 5 does anything, advancing to the next message.
            if (MessageBox.isShowing()) {
                if (Input.matchesAction(5, key))
                    MessageBox.showNext();
            } else {
                // The right soft key pauses, saving archive 0, created if missing, and archive 2
                // exactly as pause does.
                if (Input.isRightSoftKey(key)) {
                    state     = 2;
                    selected = 0;
                    if (!ArchiveRegistry.archives[0].exists())
                        ArchiveRegistry.archives[0].create();
                    ArchiveRegistry.archives[0].save();
                    ArchiveRegistry.archives[2].save();

                } else if (Input.matchesAction(3, key)) {
                    ArchiveRegistry.gameData.moveLeft();

                } else if (Input.matchesAction(4, key)) {
                    ArchiveRegistry.gameData.moveRight();

                } else if (Input.matchesAction(1, key)) {
                    ArchiveRegistry.gameData.moveUp();

                } else if (Input.matchesAction(2, key)) {
                    ArchiveRegistry.gameData.moveDown();

                } else if (Input.matchesAction(5, key)) {
                    // Action 5 opens the pause menu instead of confirming when mode is 0 and
                    // startDir is 1.
                    if (ArchiveRegistry.gameData.mode == 0 && ArchiveRegistry.gameData.startDir == 1) {
                        state     = 2;
                        selected = 0;
                        if (!ArchiveRegistry.archives[0].exists())
                            ArchiveRegistry.archives[0].create();
                        ArchiveRegistry.archives[0].save();
                        ArchiveRegistry.archives[2].save();
                    } else {
                        ArchiveRegistry.gameData.confirm();
                    }
                } else if (Input.isLeftSoftKey(key)) {
                    ArchiveRegistry.gameData.startMove();

                } else if (Input.isKeyHeld(48)) {
                    // This branch tests whether code 48 is held, not the key passed in.
                    ArchiveRegistry.gameData.triggerBonus();
                }
            }
            break;

        case 1:
            // needsReset is set before the next LevelScreen is built, and advancePage is called on
            // it only after it has been installed as the current screen.
            if (Input.isLeftSoftKey(key)) {
                LevelScreen.needsReset = true;
                LevelScreen nextScreen = new LevelScreen(view, GameBoard.getLevel(), GameBoard.getStage());
                view.setScreen(nextScreen);
                nextScreen.advancePage();
            }
            break;

        case 2:
            // Up and down walk the visual order 0, 1, 19, 2, 3, 4 and wrap at both ends, e.g. up
            // from 0 goes to 4.
            if (Input.matchesAction(1, key)) {
                if (selected == 0) {
                    selected = 4;
                } else if (selected == 1) {
                    selected = 0;
                } else if (selected == 19) {
                    selected = 1;
                } else if (selected == 2) {
                    selected = 19;
                } else if (selected == 3) {
                    selected = 2;
                } else if (selected == 4) {
                    selected = 3;
                }
            } else if (Input.matchesAction(2, key)) {
                if (selected == 0) {
                    selected = 1;
                } else if (selected == 1) {
                    selected = 19;
                } else if (selected == 19) {
                    selected = 2;
                } else if (selected == 2) {
                    selected = 3;
                } else if (selected == 3) {
                    selected = 4;
                } else if (selected == 4) {
                    selected = 0;
                }
            } else if (Input.matchesAction(5, key)) {
                // Choosing slot 0 resumes play; slot 1 restarts the current level and stage
                // through startLevel and then resumes.
                if (selected == 0) {
                    state = 0;
                } else if (selected == 1) {
                    ArchiveRegistry.gameData.startLevel(GameBoard.level, GameBoard.stage);
                    state  = 0;
                } else if (selected == 19) {
                    // Opening the hints starts at page 0, unscrolled, from text 34; selected now
                    // holds the page number.
                    scrollOffset = 0;
                    selected     = 0;
                    lines        = BitmapFont.split(Resources.textTable.getText(34), "\n");
                    wrappedLines = new Vector[4];
                    // Each paragraph wraps to the panel width minus both insets, the bullet and
                    // the scroll arrow, so text clears both sprites. Hint texts must hold at most
                    // four paragraphs to fit the four slots.
                    for (i = 0; i < lines.length; i++) {
                        wrappedLines[i] = new Vector();
                        BitmapFont.wrapText(wrappedLines[i], lines[i],
                                infoArea.width
                                        - (ScreenLayout.smallStepY << 1)
                                        - Resources.sprites[28].getWidth()
                                        - Resources.sprites[30].getWidth(),
                                font);
                    }
                    Layer scrollArrow = Resources.sprites[30];
                    // Arrow hitboxes are twice the sprite size for easier tapping; the upper one
                    // sits just below the heading and the lower one against the panel's bottom
                    // inset. They exist only from this point, which is why pointerPressed checks
                    // slots for null.
                    areas[28] = new Rect(
                            infoArea.right() - scrollArrow.getWidth()
                                    - (ScreenLayout.smallStepY >> 1),
                            infoArea.y + font.getLineHeight() + (ScreenLayout.smallStepY << 1),
                            scrollArrow.getWidth() << 1,
                            scrollArrow.getHeight() << 1);
                    areas[29] = new Rect(
                            infoArea.right() - scrollArrow.getWidth()
                                    - (ScreenLayout.smallStepY >> 1),
                            infoArea.bottom() - scrollArrow.getHeight()
                                    - ScreenLayout.smallStepY,
                            scrollArrow.getWidth() << 1,
                            scrollArrow.getHeight() << 1);
                    state = 6;
                } else if (selected == 2) {
                    // Instructions start at page 0; textArea spans from under the arrow strip to
                    // the screen bottom and page 0 wraps text 7.
                    selected  = 0;
                    textArea = new Rect(
                            ScreenLayout.smallStepY,
                            areas[16].bottom(),
                            GameView.screenWidth - (ScreenLayout.smallStepY << 1),
                            GameView.screenHeight - areas[16].bottom());
                    textLayout.wrapText(Resources.textTable.getText(7), textArea.width);
                    state    = 4;
                } else if (selected == 3) {
                    // Settings open with the music row, slot 7, highlighted.
                    selected  = 7;
                    state     = 3;
                } else if (selected == 4) {
                    // Leave confirmation text 26 is split into lines for paint to centre.
                    lines  = BitmapFont.split(Resources.textTable.getText(26), "\n");
                    state = 5;
                }
            }
            break;

        case 3:
            // Leaving settings writes them by loading archive 1, saving it and unloading it again;
            // the highlight returns to slot 3, the pause row that opens settings.
            if (Input.isRightSoftKey(key)) {
                ArchiveRegistry.loadArchive(1);
                ArchiveRegistry.archives[1].save();
                ArchiveRegistry.unloadArchive(1);
                selected  = 3;
                state     = 2;
            } else if (Input.matchesAction(3, key)) {
                // Left and right behave the same on the two flag rows, flipping the flag; only the
                // language row uses direction, stepping back through five entries with wrap from 0
                // to 4.
                switch (selected) {
                    case 7:
                        // The sound system is switched together with the stored flag: turning off
                        // stops everything, turning on starts the game music again with a loop
                        // count of -1.
                        if (ArchiveRegistry.settings.musicOn) {
                            ArchiveRegistry.settings.musicOn = false;
                            GameView.sound.setEnabled(false);
                            GameView.sound.stopAll();
                        } else {
                            ArchiveRegistry.settings.musicOn = true;
                            GameView.sound.setEnabled(true);
                            GameView.sound.play(GameConstants.gameMusic, -1);
                        }
                        break;

                    case 8:
                        // The notifications flag is mirrored into ProgressFlags so the change
                        // takes effect right away.
                        if (ArchiveRegistry.settings.notificationsOn) {
                            ArchiveRegistry.settings.notificationsOn = false;
                            ProgressFlags.notificationsEnabled = false;
                        } else {
                            ArchiveRegistry.settings.notificationsOn = true;
                            ProgressFlags.notificationsEnabled = true;
                        }
                        break;

                    case 9:
                        ArchiveRegistry.settings.languageIndex--;
                        if (ArchiveRegistry.settings.languageIndex < 0)
                            ArchiveRegistry.settings.languageIndex = 4;
                        // Texts are reloaded right after the language changes, so the next paint
                        // already shows the new strings.
                        Resources.setLanguage(MenuScreen.languageCodes[ArchiveRegistry.settings.languageIndex]);
                        Resources.loadTexts();
                        break;
                }
            } else if (Input.matchesAction(4, key)) {
                switch (selected) {
                    case 7:
                        if (ArchiveRegistry.settings.musicOn) {
                            ArchiveRegistry.settings.musicOn = false;
                            GameView.sound.setEnabled(false);
                            GameView.sound.stopAll();
                        } else {
                            ArchiveRegistry.settings.musicOn = true;
                            GameView.sound.setEnabled(true);
                            GameView.sound.play(GameConstants.gameMusic, -1);
                        }
                        break;

                    case 8:
                        if (ArchiveRegistry.settings.notificationsOn) {
                            ArchiveRegistry.settings.notificationsOn = false;
                            ProgressFlags.notificationsEnabled = false;
                        } else {
                            ArchiveRegistry.settings.notificationsOn = true;
                            ProgressFlags.notificationsEnabled = true;
                        }
                        break;

                    case 9:
                        // Right steps forward through the same five entries, wrapping from 4 to 0.
                        ArchiveRegistry.settings.languageIndex++;
                        if (ArchiveRegistry.settings.languageIndex > 4)
                            ArchiveRegistry.settings.languageIndex = 0;
                        Resources.setLanguage(MenuScreen.languageCodes[ArchiveRegistry.settings.languageIndex]);
                        Resources.loadTexts();
                        break;
                }
            } else if (Input.matchesAction(1, key)) {
                // Up and down cycle the three rows 7, 8, 9 with wrap, e.g. up from 7 goes to 9.
                if (selected == 7)
                    selected = 9;
                else if (selected == 8)
                    selected = 7;
                else if (selected == 9)
                    selected = 8;
            } else if (Input.matchesAction(2, key)) {
                if (selected == 7)
                    selected = 8;
                else if (selected == 8)
                    selected = 9;
                else if (selected == 9)
                    selected = 7;
            }
            break;

        case 4:
            // Leaving instructions puts the pause highlight back on slot 2, the row that opened
            // them.
            if (Input.isRightSoftKey(key)) {
                selected = 2;
                state    = 2;
            } else if (Input.matchesAction(3, key) || Input.matchesAction(4, key)) {
                // Six pages wrap both ways, 0 to 5, and page n shows text 7 + n; e.g. left from
                // page 0 gives page 5 and text 12.
                if (Input.matchesAction(3, key)) {
                    selected--;
                    if (selected < 0)
                        selected = 5;
                } else if (Input.matchesAction(4, key)) {
                    selected++;
                    if (selected > 5)
                        selected = 0;
                }

                // Extra menu lines are appended only on page 2; every other page shows its text
                // unchanged.
                String str = "";
                // The appended lines depend on MainMenu.extendedMenu and on Resources.language,
                // with the English lines used for any language not listed.
                if (selected == 2) {
                    if (MainMenu.extendedMenu) {
                        if (Resources.language == "es") {
                            str = "\n6. M\u00c1S JUEGOS: BUSCAR OTROS JUEGOS.\n7. ABANDONAR: SALIR DEL JUEGO.";
                        } else if (Resources.language == "de") {
                            str = "\n6. MEHR SPIELE - NACH ANDEREN SPIELEN SUCHEN.\n7. VERLASSEN - SPIEL BEENDEN.";
                        } else if (Resources.language == "fr") {
                            str = "\n6. PLUS DE JEUX - D\u00c9COUVRIR D'AUTRES JEUX.\n7. QUITTER - QUITTER LE JEU.";
                        } else if (Resources.language == "pt") {
                            str = "\n6. MAIS JOGOS - PROCURAR OUTROS JOGOS.\n7. SAIR - SAIR DO JOGO.";
                        } else {
                            str = "\n6. MORE GAMES - BROWSE FOR ANOTHER GAMES.\n7. QUIT - EXIT GAME.";
                        }
                    } else if (Resources.language == "es") {
                        str = "\n6. ABANDONAR: SALIR DEL JUEGO.";
                    } else if (Resources.language == "de") {
                        str = "\n6. VERLASSEN - SPIEL BEENDEN.";
                    } else if (Resources.language == "fr") {
                        str = "\n6. QUITTER - QUITTER LE JEU.";
                    } else if (Resources.language == "pt") {
                        str = "\n6. SAIR - SAIR DO JOGO.";
                    } else {
                        str = "\n6. QUIT - EXIT GAME.";
                    }
                }
                // The page is rewrapped to textArea's width on each change, so paint only draws
                // what is already laid out.
                textLayout.wrapText(
                        new StringBuffer()
                                .append(Resources.textTable.getText(7 + selected))
                                .append(str)
                                .toString(),
                        textArea.width);
            }
            break;

        case 5:
            // The left soft key replaces this screen with the main menu; the right soft key
            // returns to the pause menu with its highlight still on slot 4.
            if (Input.isLeftSoftKey(key)) {
                view.setScreen(new MainMenu(view));
                view.repaint();
            } else if (Input.isRightSoftKey(key)) {
                state = 2;
            }
            break;

        case 6:
            // All hint page keys go through handleScroll.
            handleScroll(key);
            break;

        case 7:
            // In the time-up state any key starts a new LevelScreen for the current level and
            // stage.
            view.setScreen(new LevelScreen(view, GameBoard.level, GameBoard.stage));
            view.repaint();
            break;

        default:
            break;
    }
}

/**
 * Handles keys on the hint pages: the right soft key returns to the pause menu on the hints row,
 * left and right step through five pages with wrap and rebuild the wrapped paragraphs from text 34
 * + page, and down and up scroll by smallStepY.
 */
private void handleScroll(int key) {
    int i;
    int totalHeight;
    if (Input.isRightSoftKey(key)) {
        selected = 19;
        state    = 2;
    } else if (Input.matchesAction(3, key)) {
        // A page change always resets scrolling so the new page starts at its top.
        scrollOffset = 0;
        selected--;
        if (selected < 0)
            selected = 4;
        lines        = BitmapFont.split(Resources.textTable.getText(34 + selected), "\n");
        wrappedLines = new Vector[4];
        for (i = 0; i < lines.length; i++) {
            wrappedLines[i] = new Vector();
            BitmapFont.wrapText(wrappedLines[i], lines[i],
                    infoArea.width
                            - (ScreenLayout.smallStepY << 1)
                            - Resources.sprites[28].getWidth()
                            - Resources.sprites[30].getWidth(),
                    font);
        }
    } else if (Input.matchesAction(4, key)) {
        scrollOffset = 0;
        selected++;
        if (selected > 4)
            selected = 0;
        lines        = BitmapFont.split(Resources.textTable.getText(34 + selected), "\n");
        wrappedLines = new Vector[4];
        for (i = 0; i < lines.length; i++) {
            wrappedLines[i] = new Vector();
            BitmapFont.wrapText(wrappedLines[i], lines[i],
                    infoArea.width
                            - (ScreenLayout.smallStepY << 1)
                            - Resources.sprites[28].getWidth()
                            - Resources.sprites[30].getWidth(),
                    font);
        }
    } else if (Input.matchesAction(2, key)) {
        // Visible height is the panel minus three insets and one heading row; content is three
        // insets plus every wrapped line at the row pitch. E.g. a 200-pixel panel, smallStepY 8
        // and an 18-pixel pitch give 158 visible; ten lines give 204 of content, so the offset
        // grows 8, 16, up to 40 and is then capped at 46.
        totalHeight = infoArea.height
                - ScreenLayout.smallStepY * 3
                - (font.getLineHeight() + ScreenLayout.baseOffset);
        int contentHeight = 3 * ScreenLayout.smallStepY;
        for (i = 0; i < wrappedLines.length; i++)
            contentHeight += wrappedLines[i].size() * (font.getLineHeight() + ScreenLayout.baseOffset);
        // A page whose content fits is never scrolled; down does nothing there.
        if (contentHeight > totalHeight) {
            scrollOffset += ScreenLayout.smallStepY;
            if (scrollOffset > contentHeight - totalHeight)
                scrollOffset = contentHeight - totalHeight;
        }
    } else if (Input.matchesAction(1, key)) {
        // Up scrolls back by the same step and stops at the top, offset 0.
        scrollOffset -= ScreenLayout.smallStepY;
        if (scrollOffset < 0)
            scrollOffset = 0;
    }
}

// -------------------------------------------------------------------------
// POINTER EVENTS
// -------------------------------------------------------------------------

@Override
public final void pointerPressed(int x, int y) {
    // During play a tap acts directly on the game; in state 7 it simulates a key press; in every
    // other state it finds the first active slot containing the point, records it in lastHit and
    // simulates that slot's key press, which fire later hands to handleKey.
    int i;
    if (state == 0) {
        // A tap while a message is open only advances the message.
        if (MessageBox.isShowing()) {
            MessageBox.showNext();
            return;
        }
        // Taps are ignored while the target indicator runs, a row is pending or a popup waits, so
        // neither the board nor the power-ups change during any of these.
        if (TargetIndicator.isActive())
            return;
        if (ArchiveRegistry.gameData.pendingRow >= 0)
            return;
        if (PopupQueue.isPending())
            return;

        // Board taps go straight to handlePress with screen coordinates.
        if (boardArea.contains(x, y)) {
            ArchiveRegistry.gameData.handlePress(x, y);
            return;
        }
        // Any tap off the board clears the cursor selection before the buttons are tested, even
        // when no button is hit.
        ArchiveRegistry.gameData.deselectCursor();

        // Slot 20 pauses with the same saves as the other pause routes.
        if (areas[20].contains(x, y)) {
            state = 2;
            selected = 0;
            if (!ArchiveRegistry.archives[0].exists())
                ArchiveRegistry.archives[0].create();
            ArchiveRegistry.archives[0].save();
            ArchiveRegistry.archives[2].save();

        } else if (areas[21].contains(x, y)) {
            ArchiveRegistry.gameData.triggerBonus();

        } else if (areas[22].contains(x, y)) {
            // Power-up buttons need a positive count. A second tap on the armed power-up disarms
            // it and returns to mode 1; a tap while another one is armed switches to this one,
            // e.g. moveDir 4 armed, tap here sets moveDir 2.
            if (GameBoard.matchBonusCount > 0) {
                if (ArchiveRegistry.gameData.powerUpActive && ArchiveRegistry.gameData.moveDir == 2) {
                    ArchiveRegistry.gameData.powerUpActive = false;
                    ArchiveRegistry.gameData.mode = 1;
                } else {
                    ArchiveRegistry.gameData.powerUpActive = true;
                    ArchiveRegistry.gameData.moveDir = 2;
                    ArchiveRegistry.gameData.mode = 2;
                }
            }

        } else if (areas[23].contains(x, y)) {
            // The shuffle acts at once instead of arming: it sets moveDir 3 and mode 2 just for
            // the confirm call, then drops back to mode 1.
            if (GameBoard.shuffleBonusCount > 0) {
                ArchiveRegistry.gameData.powerUpActive = false;
                ArchiveRegistry.gameData.moveDir = 3;
                ArchiveRegistry.gameData.mode = 2;
                ArchiveRegistry.gameData.confirm();
                ArchiveRegistry.gameData.mode = 1;
            }

        } else if (areas[24].contains(x, y)) {
            if (GameBoard.blastBonusCount > 0) {
                if (ArchiveRegistry.gameData.powerUpActive && ArchiveRegistry.gameData.moveDir == 4) {
                    ArchiveRegistry.gameData.powerUpActive = false;
                    ArchiveRegistry.gameData.mode = 1;
                } else {
                    ArchiveRegistry.gameData.powerUpActive = true;
                    ArchiveRegistry.gameData.moveDir = 4;
                    ArchiveRegistry.gameData.mode = 2;
                }
            }

        } else if (areas[25].contains(x, y)) {
            // Arming the swap clears prevCursor so no earlier pick is carried over; disarming also
            // deselects the previous pick.
            if (GameBoard.swapBonusCount > 0) {
                if (ArchiveRegistry.gameData.powerUpActive && ArchiveRegistry.gameData.moveDir == 5) {
                    ArchiveRegistry.gameData.powerUpActive = false;
                    ArchiveRegistry.gameData.deselectPrevious();
                    ArchiveRegistry.gameData.mode = 1;
                } else {
                    ArchiveRegistry.gameData.prevCursor = -1;
                    ArchiveRegistry.gameData.powerUpActive = true;
                    ArchiveRegistry.gameData.moveDir = 5;
                    ArchiveRegistry.gameData.mode = 2;
                }
            }
        }

    } else if (state == 7) {
        // Any tap here simulates the same key code that other taps use by default, with no area
        // test.
        Input.keyPressed(53);

    } else {
        // Only the slots drawn in the current state respond; e.g. the settings screen accepts its
        // six side strips and the back button, so taps on the rows themselves do nothing.
        for (i = 0; i < areas.length; i++) {
            boolean active;
            switch (state) {
                case 0: active = (i == 20 || i == 21 || i == 22 || i == 23 || i == 24 || i == 25); break;
                case 1: active = (i == 5); break;
                case 2: active = (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 19); break;
                case 3: active = (i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 6); break;
                case 4: active = (i == 16 || i == 17 || i == 6); break;
                case 5: active = (i == 5 || i == 6); break;
                case 6: active = (i == 16 || i == 17 || i == 29 || i == 28 || i == 6); break;
                default: active = false; break;
            }
            // The null check matters for slots 28 and 29, which exist only after the hint pages
            // have been opened.
            if (active && areas[i] != null && areas[i].contains(x, y)) {
                lastHit = i;
                switch (lastHit) {
                    // Each slot maps to one simulated key code: slot 5 sends -6 and slot 6 sends
                    // -7, the codes fire later passes to handleKey for the bottom buttons.
                    case 5: Input.keyPressed(-6); break;
                    case 6: Input.keyPressed(-7); break;
                    // A left strip first moves the settings highlight to its row, then falls
                    // through to the same code the top-left arrow, slot 16, sends, so handleKey
                    // applies a leftward change to that row.
                    case 10:
                    case 12:
                    case 14:
                        if (lastHit == 10) selected = 7;
                        else if (lastHit == 12) selected = 8;
                        else if (lastHit == 14) selected = 9;
                        // falls through to the left-arrow key press
                    case 16: Input.keyPressed(52); break;
                    // Right strips do the same for their rows and share code 54 with the top-right
                    // arrow, slot 17.
                    case 11:
                    case 13:
                    case 15:
                    case 17:
                        if (lastHit == 11) { selected = 7; Input.keyPressed(54); break; }
                        if (lastHit == 13) { selected = 8; Input.keyPressed(54); break; }
                        if (lastHit == 15) selected = 9;
                        Input.keyPressed(54);
                        break;
                    case 28: Input.keyPressed(50); break;
                    case 29: Input.keyPressed(56); break;
                    // The remaining active slots are pause rows, so selected becomes the tapped
                    // row's slot before code 53 is pressed, letting handleKey act on that row.
                    default: selected = lastHit; Input.keyPressed(53); break;
                }
                // The first matching slot wins and the search stops.
                return;
            }
        }
    }
}

@Override
public final void pointerReleased(int x, int y) {
    // During play a release is passed to the same handlePress under the press guards, apart from
    // the message box check.
    if (state == 0) {
        if (TargetIndicator.isActive())
            return;
        if (ArchiveRegistry.gameData.pendingRow >= 0)
            return;
        if (PopupQueue.isPending())
            return;
        if (boardArea.contains(x, y))
            ArchiveRegistry.gameData.handlePress(x, y);
    } else {
        // Sliding off the tapped area releases its simulated key early, so fire finds it no longer
        // held and skips the action; a release inside leaves the key held for fire to consume.
        if (!areas[lastHit].contains(x, y)) {
            switch (lastHit) {
                case 5: Input.keyReleased(-6); break;
                case 6: Input.keyReleased(-7); break;
                case 10:
                case 12:
                case 14:
                case 16: Input.keyReleased(52); break;
                case 11:
                case 13:
                case 15:
                case 17: Input.keyReleased(54); break;
                case 28: Input.keyReleased(50); break;
                case 29: Input.keyReleased(56); break;
                default: Input.keyReleased(53); break;
            }
        }
    }
}

@Override
public final void fire() {
    // Does nothing during play, where taps act on the game directly in the pointer handlers.
    if (state == 0)
        return;
    // Each slot maps to the code pointerPressed sent for it; if that key is still held, handleKey
    // runs once with it and the key is released, so one tap yields at most one action.
    switch (lastHit) {
        case 5:
            if (Input.isKeyHeld(-6)) {
                handleKey(-6);
                Input.keyReleased(-6);
            }
            break;
        case 6:
            if (Input.isKeyHeld(-7)) {
                handleKey(-7);
                Input.keyReleased(-7);
            }
            break;
        case 10:
        case 12:
        case 14:
        case 16:
            if (Input.isKeyHeld(52)) {
                handleKey(52);
                Input.keyReleased(52);
            }
            break;
        case 11:
        case 13:
        case 15:
        case 17:
            if (Input.isKeyHeld(54)) {
                handleKey(54);
                Input.keyReleased(54);
            }
            break;
        case 28:
            if (Input.isKeyHeld(50)) {
                handleKey(50);
                Input.keyReleased(50);
            }
            break;
        case 29:
            if (Input.isKeyHeld(56)) {
                handleKey(56);
                Input.keyReleased(56);
            }
            break;
        default:
            if (Input.isKeyHeld(53)) {
                handleKey(53);
                Input.keyReleased(53);
            }
            break;
    }
}

}
