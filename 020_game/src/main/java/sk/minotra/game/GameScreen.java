/*
 * Runs the whole scene as a two-level state machine keyed by screenState and screenSubState: state
 * 0 loads resources, shows a splash image, a six-cell language grid and a sound prompt; state 1 is
 * the main menu and its pages; state 2 is two-lane play with its overlays. update advances the
 * current state, paint draws it, and onKeyPressed turns keys into cursor moves, lane switches or
 * screen changes. A screen change goes through changeScreen or startSlide, which set the banner,
 * top panel, footer and corner badges sliding away and raise transitionPending. update waits until
 * every hide flag clears, then enterScreen switches state and layoutTexts rebuilds wrapped text
 * and panel rectangles. In play, two paddle rectangles snap between lane slots while ten recycled
 * block rectangles per side scroll down, and many fields are shared between update and paint, some
 * of whose slide flags are raised from inside the draw methods.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppHolder;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.SoundIds;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;
import sk.minotra.util.WrappedText;
import sk.minotra.ui.BitmapFont;

public final class GameScreen implements Scene
{
	private MainCanvas canvas;
	private BitmapFont font;
	private BitmapFont smallFont;
	private BitmapFont boldFont;
	/**
	 * Copied into splashTimer by enterScreen on 0/2; update then subtracts elapsed time from that
	 * copy, so this static value itself is never changed.
	 */
	private static int splashDelay = 3000;
	private int splashTimer;
	/**
	 * Sprite frame index for each of the six grid cells, in the same order as buttonRects; paint
	 * passes menuOrder[tr] to bulletSprite.setFrame for cell tr.
	 */
	private int[] menuOrder = { 5, 4, 1, 0, 3, 2 };
	/**
	 * Indexed by selectedButton when enterScreen reaches 0/4, so grid cell k chooses
	 * languageCodes[k] for Resources.setLanguage.
	 */
	private String[] languageCodes = { "en", "de", "fr", "it", "es", "pt" };
	/**
	 * Six grid cells laid out as three rows of two, with index = row * 2 + column; moveCursor
	 * relies on this when it steps by 2 for rows and by 1 for columns.
	 */
	private Rect[] buttonRects = new Rect[6];
	private int selectedButton;
	private Image titleImage;
	private Image bannerImage;
	private Image tileImage;
	private Image buttonImage;
	private Image buttonWideImage;
	private Image panelImage;
	private Image overlayImage;
	private Image footerImage;
	private Image backgroundTile;
	private Image tileNormal;
	private Image tileAlt;
	private Sprite bulletSprite;
	private Sprite markerSprite;
	private Sprite indicatorSprite;
	private Sprite leftCapSprite;
	private Sprite rightCapSprite;
	private Sprite middleSprite;
	private Sprite paddleSprite;
	private Sprite headerSprite;
	private Sprite pointerSprite;
	private WrappedText messageText;
	private WrappedText menuText;
	private Rect[] menuItems;
	private Rect[] subMenuItems;
	/**
	 * Positions of the two help-page scroll arrows: index 0 sits just above the text band and
	 * index 1 just below it, both built in startGame.
	 */
	private Rect[] controlZones = new Rect[2];
	/**
	 * Hit rectangles of the two paddles, inset from the sprite by spriteOffsetX, spriteOffsetY and
	 * spriteBottomOffset; paint subtracts the offsets again to place the sprite image.
	 */
	private Rect[] paddles = new Rect[2];
	/**
	 * Ten recycled block rectangles per side; leftBlocks sit on lane slots 0 and 1, rightBlocks on
	 * slots 2 and 3, each paired with the same index in leftBlockType or rightBlockType.
	 */
	private Rect[] leftBlocks = new Rect[10];
	private Rect[] rightBlocks = new Rect[10];
	private Rect topPanel;
	private Rect footerArea;
	private Rect centerArea;
	/**
	 * Insets that shrink the paddle sprite, the normal tile and the alt tile into their hit
	 * rectangles; update 0/1 sets them from a table or scales them from image heights.
	 */
	private int spriteOffsetX = 0;
	private int spriteOffsetY = 0;
	private int spriteBottomOffset = 0;
	private int blockOffsetX = 0;
	private int blockOffsetY = 0;
	private int blockGapY = 4;
	private int altOffsetX = 0;
	private int altOffsetY = 0;
	private int altGap = 12;
	private int paddleWidth = 0;
	private int paddleHeight = 0;
	/**
	 * Per-frame speed picked from the screen height in update 0/1; every slide animation, the
	 * paddle top speed and the menu background scroll are derived from it.
	 */
	private int scrollSpeed = 0;
	/**
	 * Extra scroll added on top of paddleSpeed during play; tickTimer raises it every 15 points
	 * and it is zeroed when a run starts and at game over.
	 */
	private int bonusScore = 0;
	/**
	 * Current play speed, ramped up toward scrollSpeed in update and used for the paddle rise, the
	 * sideways moves, the block scroll and the background scroll.
	 */
	private int paddleSpeed = 0;
	/**
	 * tileRows copies of tileImage make one strip of height tileHeightTotal; tileScrollA and
	 * tileScrollB are the y of two such strips kept one strip apart.
	 */
	private int tileRows = 0;
	private int tileHeightTotal = 0;
	private int tileScrollA = 0;
	private int tileScrollB = 0;
	/**
	 * Half-distances from the screen centre to the outer and inner lane centres, chosen from the
	 * tile image size in update 0/1.
	 */
	private int[] paddleSizes = new int[2];
	/**
	 * Lane centre x values from left to right: 0 outer left, 1 inner left, 2 inner right, 3 outer
	 * right.
	 */
	private int[] paddleSlots = new int[4];
	/**
	 * Lane choice per paddle, 0 or 1; the left paddle uses paddleSlots[frame] and the right one
	 * paddleSlots[frame + 2], and the same value picks the paddle sprite frame in paint.
	 */
	private int[] paddleFrame = new int[2];
	/**
	 * Target x of each paddle rectangle; update moves paddles[i].x toward it in clamped steps each
	 * frame.
	 */
	private int[] paddleX = new int[2];
	/**
	 * Block kinds as update's collision checks treat them: 0 must be caught by the paddle, 1 must
	 * not touch it.
	 */
	private int[] leftBlockType = new int[10];
	private int[] rightBlockType = new int[10];
	/**
	 * Y of the topmost placed block on each side; it moves down with the blocks so that recycled
	 * blocks land a random number of rowHeight above the current top.
	 */
	private int leftRowY = 0;
	private int rightRowY = 0;
	private int rowHeight = 0;
	/**
	 * Index of the block that ended the run on each side, or -1; paint makes that block blink
	 * while dragging is set.
	 */
	private int lastLeft = -1;
	private int lastRight = -1;
	/**
	 * blinkTimer toggles blinkOn; holdTimer measures how long the loss animation has run before
	 * game over begins. Both restart in setLastTouch.
	 */
	private int blinkTimer = 0;
	private int holdTimer = 0;
	/**
	 * Current and resting y of the top banner: menuY slides between -headerHeight (hidden) and
	 * menuMaxY (shown), and menuMaxY is also where topPanel comes to rest.
	 */
	private int menuY;
	private int menuMaxY;
	private int headerHeight;
	private int topPanelY;
	private int centerTop;
	private int panelBottomY;
	private int centerHeight;
	private int popupWidth;
	private int endHeight;
	private int popupHeight;
	private int endWidth;
	private int menuItemHeight;
	private int overlayWidth;
	private int overlayHeight;
	private int resultBoxHeight;
	private int scoreBoxHeight;
	private int scoreBoxWidth;
	private String labelPlay;
	private String labelOptions;
	private String labelAbout;
	private String labelSoundOn;
	private String labelSoundOff;
	private String labelBack;
	private String labelRestart;
	private String labelScore;
	private String labelBest;
	private String labelHighScore;
	private String[] menuLabels;
	private String[] subMenuLabels;
	private String resumeLabel;
	private boolean needsFlash = false;
	private boolean transitioning = false;
	private boolean gameOver = false;
	private boolean showTitle = true;
	private boolean dragging = false;
	private boolean blinkOn = true;
	/**
	 * The two-level screen key read by update, paint and onKeyPressed; only enterScreen and reset
	 * assign it.
	 */
	private int screenState;
	private int screenSubState;
	private int selectedMenuItem = 0;
	/**
	 * Sideways wiggle of the selected grid cell on 0/3: bounceOffset swings between plus and minus
	 * twice bounceAmount, moving in direction bounceDir.
	 */
	private int bounceDir;
	private int bounceOffset;
	private int bounceAmount;
	private int frameCounter = 0;
	/**
	 * timeElapsed is the run's score counted by tickTimer; displayTime counts up to it on the
	 * results screen; recordTime is the best score that screen shows.
	 */
	private int timeElapsed;
	private int displayTime;
	private int recordTime;
	/**
	 * Reveal step of the results screen, from 0 to 5, and the timer that advances it; paint shows
	 * more of the panel as stage grows.
	 */
	private int stage = 0;
	private int stageTimer = 0;
	/**
	 * Help-text scroll position in pixels and its upper limit; scrollMax is zero or negative when
	 * the text fits, which leaves scrolling disabled.
	 */
	private int scrollOffset = 0;
	private int scrollMax = 0;
	/**
	 * Wrapped line counts of messageText (textLines) and menuText (textLinesF), used to centre
	 * those texts vertically.
	 */
	private int textLines = 1;
	private int textLinesF = 1;
	/**
	 * Set by resume: a reduced mode where update only animates and paint shows the resume message
	 * until onKeyPressed sees a confirm key.
	 */
	private boolean fading = false;
	/**
	 * Raised by changeScreen and startSlide and held until update sees every hide animation
	 * finished, then it moves to nextState and nextSubState.
	 */
	private boolean transitionPending = false;
	/**
	 * Short hold after startSlide during which the slide animations pause and updateSlideIn
	 * wiggles the selection arrows; slideTimer counts it down.
	 */
	private boolean slidingOut = false;
	/**
	 * Kinds of pending transition set by startSlide: slideIsBack starts a fresh run, toggleSound
	 * only flips sound and keeps the current screen.
	 */
	private boolean slideIsBack = false;
	private boolean toggleSound = false;
	/**
	 * Show and hide flags of the banner, top panel and footer; draw methods raise the showing flag
	 * when an element is away from its resting place, the refresh methods raise hiding.
	 */
	private boolean menuShowing = false;
	private boolean menuHiding = false;
	private boolean topPanelShowing = false;
	private boolean topPanelHiding = false;
	private boolean footerShowing = false;
	private boolean footerHiding = false;
	/**
	 * Corner badge flags: the SlideIn flags ask a badge to move on screen, the Sliding flags move
	 * it off; slideLeftPanels consumes them.
	 */
	private boolean leftSlideIn = false;
	private boolean leftSliding = false;
	private boolean rightSlideIn = false;
	private boolean rightSliding = false;
	/**
	 * Play logic in 2/0 runs only while this is false; changeScreen sets it true and enterScreen
	 * 2/0 or dismissing the title sets it false.
	 */
	private boolean canInput = true;
	/**
	 * Y where the paddles stop rising and play begins, computed in initPaddles.
	 */
	private int paddleRestY = 0;
	private int slideTimer = 0;
	private int nextState = 0;
	private int nextSubState = 0;
	/**
	 * Arrow wiggle: slideOffset steps by slideUnit between -slideUnit and +slideUnit, with the
	 * current direction in slideDirection.
	 */
	private int slideUnit = 1;
	private int slideDirection = 1;
	private int slideOffset = 0;
	private int footerY = 0;
	private int footerTargetY = 0;
	/**
	 * Staggered reveal: visibleRows counts from -1 up to totalRows, one step per interval, and
	 * item i is drawn once visibleRows reaches i.
	 */
	private int rowTimer = 0;
	private int visibleRows = -1;
	private int totalRows = 0;
	/**
	 * How far each corner badge is pushed off screen: 0 is fully shown and the panelImage width is
	 * fully hidden.
	 */
	private int leftPanelX = 0;
	private int rightPanelX = 0;
	/**
	 * Per-frame step sizes: slideStep for the background scroll, paddleStep for sideways paddle
	 * moves, rowStep for the block scroll.
	 */
	private int slideStep = 0;
	private int paddleStep = 0;
	private int rowStep = 0;
	/**
	 * Drawing values cached on first use in paint and reused afterwards; a value of 0 means not
	 * yet computed.
	 */
	private int menuImageX = 0;
	private int menuImageHeight = 0;
	private int textX = 0;
	private int textY = 0;
	private int bgTileWidth = 0;
	private int bgTileHeight = 0;
	private int bgTilesX = 0;
	private int bgTilesY = 0;
	private int coinSlotWidth = 0;
	private int coinX = 0;
	private int coinY = 0;
	private String scoreString = "";
	private int scoreStringWidth = 0;
	private int scoreSlotWidth = 0;
	private int scoreX = 0;
	/**
	 * Times of the last accepted lane switch per paddle, used to drop repeats that come within 100
	 * ms.
	 */
	private long lastTouchTimeA = 0L;
	private long lastTouchTimeB = 0L;
    
    /**
     * Only keeps the canvas; fonts, images, sprites and every layout value are filled in later by
     * update in state 0 substates 0 and 1.
     */
    public GameScreen(final MainCanvas _canvas) {
        super();
        final int[] gameColors = { 16716565, 12914703, 11079181 };
        final int[] menuColors = { 1217790, 948988, 1070793 };
        final int[] helpColors = { 16776960, 16047616, 15521536, 13153280 };
        final int[] infoColors = { 11619349, 11361324, 11691833, 11698785 };
        this.canvas = _canvas;
    }
    
    /**
     * Called each tick with the elapsed time and does nothing while the canvas reports suspension.
     * In fading mode it only runs slides and the row reveal. Otherwise, unless transitioning is
     * raised, it runs slides, the current state's logic, and then either the slidingOut countdown
     * or the completion of a pending transition, and finally asks for a repaint.
     */
    @Override
    public final void update(final long _elapsed) {
        if (this.canvas.isSuspended()) {
            return;
        }
        if (this.fading) {
            // While slidingOut is set the panels hold still, so the arrow wiggle plays for a
            // moment before anything starts hiding.
            if (!this.slidingOut) {
                this.slideLeftPanels();
                this.slideMenu();
                this.slideTopPanel();
                this.slideFooter();
            }
            this.updateRows(_elapsed);
            this.canvas.repaint();
        }
        else {
            // transitioning is raised around the heavy load and layout steps; while it is set the
            // whole tick is skipped, and drawHelpText skips its text.
            if (!this.transitioning) {
                if (!this.slidingOut) {
                    this.slideLeftPanels();
                    this.slideMenu();
                    this.slideTopPanel();
                    this.slideFooter();
                }
                this.updateRows(_elapsed);
                switch (this.screenState) {
                    case 0: {
                        switch (this.screenSubState) {
                            // Loads every font, image and sprite by fixed resource index into the
                            // fields the rest of the class reads. Since screenState is still 0,
                            // changeScreen enters 0/1 at once instead of waiting for slides.
                            case 0: {
                                this.transitioning = true;
                                Resources.loadFonts(new int[] { 0, 1, 2 });
                                this.font = Resources.fonts[0];
                                this.smallFont = Resources.fonts[1];
                                this.boldFont = Resources.fonts[2];
                                Resources.loadImages(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
                                this.titleImage = Resources.images[2];
                                this.bannerImage = Resources.images[3];
                                this.tileImage = Resources.images[4];
                                this.buttonImage = Resources.images[5];
                                this.buttonWideImage = Resources.images[6];
                                this.panelImage = Resources.images[7];
                                this.overlayImage = Resources.images[8];
                                this.footerImage = Resources.images[9];
                                this.backgroundTile = Resources.images[10];
                                this.tileNormal = Resources.images[11];
                                this.tileAlt = Resources.images[12];
                                Resources.loadSprites(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
                                this.bulletSprite = Resources.sprites[0];
                                this.markerSprite = Resources.sprites[1];
                                this.indicatorSprite = Resources.sprites[2];
                                this.leftCapSprite = Resources.sprites[3];
                                this.rightCapSprite = Resources.sprites[4];
                                this.middleSprite = Resources.sprites[5];
                                this.paddleSprite = Resources.sprites[6];
                                this.headerSprite = Resources.sprites[7];
                                this.pointerSprite = Resources.sprites[8];
                                this.changeScreen(0, 1);
                                this.transitioning = false;
                                break;
                            }
                            case 1: {
                                this.transitioning = true;
                                this.selectedButton = 0;
                                // Spreads two button columns and three rows with equal gaps. With
                                // width 240 and a 60-pixel sprite, centerX = (240 - 120) / 3 = 40,
                                // giving columns at 40 and 140; with height 320, panel 40 and
                                // sprite height 60, topY = (320 - 40 - 180) / 4 = 25 and rows land
                                // at 25, 110 and 195. The x values are overwritten further down
                                // once the lane slots are known.
                                final int centerX = (MainCanvas.screenWidth - (this.bulletSprite.getWidth() << 1)) / 3;
                                final int topY = (MainCanvas.screenHeight - this.panelImage.getHeight() - this.bulletSprite.getHeight() * 3) / 4;
                                int idx = 0;
                                int unused = 0;
                                for (int r = 0; r < 3; ++r) {
                                    final int y = topY + r * (this.bulletSprite.getHeight() + topY);
                                    this.buttonRects[idx] = new Rect(centerX, y, this.bulletSprite.getWidth(), this.bulletSprite.getHeight());
                                    this.buttonRects[idx + 1] = new Rect((centerX << 1) + this.bulletSprite.getWidth(), y, this.bulletSprite.getWidth(), this.bulletSprite.getHeight());
                                    idx += 2;
                                }
                                final int menuTitleWidth = this.bannerImage.getWidth();
                                final int overlayWidth = this.paddleSprite.getWidth();
                                final int panelWidth = this.buttonImage.getWidth();
                                this.headerHeight = this.bannerImage.getHeight();
                                // The banner's resting y is an eighth of its height, a sixteenth
                                // on screens up to 224 tall and a thirty-second up to 160, never
                                // below 1; a 40-pixel banner rests at 5, 2 and 1 respectively.
                                this.menuMaxY = this.headerHeight >> 3;
                                if (MainCanvas.screenHeight <= 160) {
                                    this.menuMaxY = this.headerHeight >> 5;
                                }
                                else if (MainCanvas.screenHeight <= 224) {
                                    this.menuMaxY = this.headerHeight >> 4;
                                }
                                if (this.menuMaxY < 1) {
                                    this.menuMaxY = 1;
                                }
                                // The banner starts fully above the screen, so drawMenuTitle will
                                // slide it down the first time it is drawn.
                                this.menuY = -this.headerHeight;
                                this.menuItemHeight = this.buttonImage.getHeight();
                                final int panelW = this.buttonWideImage.getWidth();
                                // topPanel and footerArea share the wide button width and are
                                // centred horizontally; topPanel rests at the banner's y while
                                // footerArea is centred vertically.
                                this.topPanel = new Rect((MainCanvas.screenWidth >> 1) - (panelW >> 1), this.menuMaxY, panelW, this.menuItemHeight);
                                final int btnTopY = (MainCanvas.screenHeight >> 1) - (this.menuItemHeight >> 1);
                                this.footerArea = new Rect((MainCanvas.screenWidth >> 1) - (panelW >> 1), btnTopY, panelW, this.menuItemHeight);
                                final int titleTopY = this.paddleSprite.getWidth();
                                this.overlayWidth = this.middleSprite.getWidth();
                                // The overlay frame's height is the overlay image height plus the
                                // paddle sprite's width, so the frame drawn in paint leaves room
                                // below the image for the pointer sprite.
                                this.overlayHeight = this.overlayImage.getHeight() + titleTopY;
                                // Thresholds run from tallest to 0, so the loop takes the first
                                // entry not above the screen height and the 0 entry catches any
                                // screen. A height of 480 gives index 4 and speed 11; a 640 × 480
                                // screen hits index 3 and gets 13 + 1 = 14.
                                final int[] heightThresholds = { 854, 800, 696, 640, 480, 400, 320, 260, 208, 176, 0 };
                                final int[] speedValues = { 16, 15, 14, 13, 11, 10, 9, 8, 7, 6, 5 };
                                for (int i = 0; i < heightThresholds.length; ++i) {
                                    if (MainCanvas.screenHeight >= heightThresholds[i]) {
                                        this.scrollSpeed = speedValues[i];
                                        if (i == 3 && MainCanvas.screenWidth >= 480) {
                                            ++this.scrollSpeed;
                                        }
                                        break;
                                    }
                                }
                                this.bonusScore = 0;
                                this.paddleSpeed = 0;
                                // Column k of each table belongs to the k-th recognised paddle
                                // height in the switch below, from 45 to 158.
                                final int[] offX = { 0, 0, 0, 0, 0, 1 };
                                final int[] offY = { 0, 0, 0, 0, 0, 0 };
                                final int[] bottomOff = { 10, 12, 18, 24, 25, 36 };
                                final int[] blkOffX = { 0, 0, 0, 0, 0, 1 };
                                final int[] blkOffY = { 0, 0, 0, 0, 0, 0 };
                                final int[] blkGap = { 3, 4, 5, 7, 8, 11 };
                                final int[] altOffX = { 0, 0, 0, 0, 0, 0 };
                                final int[] altOffY = { 0, 0, 0, 0, 0, 0 };
                                final int[] altGaps = { 10, 14, 17, 24, 28, 36 };
                                int sizeIdx = -1;
                                // Known paddle sprite heights use tuned hit-box insets; others are scaled
                                switch (this.paddleSprite.getHeight()) {
                                    case 45: {
                                        sizeIdx = 0;
                                        break;
                                    }
                                    case 57: {
                                        sizeIdx = 1;
                                        break;
                                    }
                                    case 79: {
                                        sizeIdx = 2;
                                        break;
                                    }
                                    case 105: {
                                        sizeIdx = 3;
                                        break;
                                    }
                                    case 116: {
                                        sizeIdx = 4;
                                        break;
                                    }
                                    case 158: {
                                        sizeIdx = 5;
                                        break;
                                    }
                                    // An unrecognised paddle height scales the insets with integer
                                    // division: a 86-pixel paddle gets 86 * 10 / 43 = 20 bottom
                                    // inset, a 54-pixel normal tile gets a gap of 10, a 17-pixel
                                    // alt tile a gap of 10.
                                    default: {
                                        this.spriteOffsetX = 0;
                                        this.spriteOffsetY = 0;
                                        this.spriteBottomOffset = this.paddleSprite.getHeight() * 10 / 43;
                                        this.blockOffsetX = 0;
                                        this.blockOffsetY = 0;
                                        this.blockGapY = this.tileNormal.getHeight() * 10 / 54;
                                        this.altOffsetX = 0;
                                        this.altOffsetY = 0;
                                        this.altGap = this.tileAlt.getHeight() * 10 / 17;
                                        break;
                                    }
                                }
                                if (sizeIdx != -1) {
                                    this.spriteOffsetX = offX[sizeIdx];
                                    this.spriteOffsetY = offY[sizeIdx];
                                    this.spriteBottomOffset = bottomOff[sizeIdx];
                                    this.blockOffsetX = blkOffX[sizeIdx];
                                    this.blockOffsetY = blkOffY[sizeIdx];
                                    this.blockGapY = blkGap[sizeIdx];
                                    this.altOffsetX = altOffX[sizeIdx];
                                    this.altOffsetY = altOffY[sizeIdx];
                                    this.altGap = altGaps[sizeIdx];
                                }
                                // The hit box is the sprite minus its insets: a 60-pixel-wide
                                // sprite with spriteOffsetX 1 gives width 58, and a 158-pixel-tall
                                // sprite with bottom inset 36 gives height 122.
                                this.paddleWidth = this.paddleSprite.getWidth() - (this.spriteOffsetX << 1);
                                this.paddleHeight = this.paddleSprite.getHeight() - this.spriteOffsetY - this.spriteBottomOffset;
                                // One more tile row than fits the screen makes each strip at least
                                // a screen tall; strip B starts exactly one strip above strip A so
                                // the two always cover the screen as they scroll.
                                this.tileRows = MainCanvas.screenHeight / this.tileImage.getHeight() + 1;
                                this.tileHeightTotal = this.tileRows * this.tileImage.getHeight();
                                this.tileScrollA = 0;
                                this.tileScrollB = -this.tileHeightTotal;
                                // The tile image width picks the half-distances to the lane
                                // centres; widths 320 and 480 are further split by tile height,
                                // and any other width scales from the height, for example height
                                // 100 gives 75 and 32.
                                switch (this.tileImage.getWidth()) {
                                    case 128: {
                                        this.paddleSizes[0] = 40;
                                        this.paddleSizes[1] = 17;
                                        break;
                                    }
                                    case 176: {
                                        this.paddleSizes[0] = 55;
                                        this.paddleSizes[1] = 23;
                                        break;
                                    }
                                    case 208: {
                                        this.paddleSizes[0] = 55;
                                        this.paddleSizes[1] = 23;
                                        break;
                                    }
                                    case 220: {
                                        this.paddleSizes[0] = 40;
                                        this.paddleSizes[1] = 17;
                                        break;
                                    }
                                    case 240: {
                                        this.paddleSizes[0] = 75;
                                        this.paddleSizes[1] = 32;
                                        break;
                                    }
                                    case 320: {
                                        if (this.tileImage.getHeight() >= 135) {
                                            this.paddleSizes[0] = 101;
                                            this.paddleSizes[1] = 43;
                                            break;
                                        }
                                        this.paddleSizes[0] = 55;
                                        this.paddleSizes[1] = 23;
                                        break;
                                    }
                                    case 352: {
                                        this.paddleSizes[0] = 101;
                                        this.paddleSizes[1] = 43;
                                        break;
                                    }
                                    case 360: {
                                        this.paddleSizes[0] = 113;
                                        this.paddleSizes[1] = 48;
                                        break;
                                    }
                                    case 480: {
                                        if (this.tileImage.getHeight() >= 202) {
                                            this.paddleSizes[0] = 151;
                                            this.paddleSizes[1] = 65;
                                            break;
                                        }
                                        this.paddleSizes[0] = 75;
                                        this.paddleSizes[1] = 32;
                                        break;
                                    }
                                    case 640: {
                                        this.paddleSizes[0] = 113;
                                        this.paddleSizes[1] = 48;
                                        break;
                                    }
                                    default: {
                                        this.paddleSizes[0] = this.tileImage.getHeight() * 75 / 100;
                                        this.paddleSizes[1] = (this.tileImage.getHeight() << 5) / 100;
                                        break;
                                    }
                                }
                                // Lane slots mirror around the screen centre. With width 240 and
                                // sizes 75 and 32 the slots are 45, 88, 152 and 195.
                                this.paddleSlots[0] = (MainCanvas.screenWidth >> 1) - this.paddleSizes[0];
                                this.paddleSlots[1] = (MainCanvas.screenWidth >> 1) - this.paddleSizes[1];
                                this.paddleSlots[2] = (MainCanvas.screenWidth >> 1) + this.paddleSizes[1];
                                this.paddleSlots[3] = (MainCanvas.screenWidth >> 1) + this.paddleSizes[0];
                                // Re-centres each grid column midway between a lane pair, shifted
                                // left by half the sprite width; with slots 45 and 88 and a
                                // 60-pixel sprite that is 45 + 21 - 30 = 36. The subtraction binds
                                // before the shift, so the halved value is the slot distance.
                                final int menuCenterRowCol1 = this.paddleSlots[0] + (this.paddleSlots[1] - this.paddleSlots[0] >> 1) - (this.bulletSprite.getWidth() >> 1);
                                final int menuCenterRowCol2 = this.paddleSlots[2] + (this.paddleSlots[3] - this.paddleSlots[2] >> 1) - (this.bulletSprite.getWidth() >> 1);
                                idx = 0;
                                for (int row = 0; row < 3; ++row) {
                                    this.buttonRects[idx].x = menuCenterRowCol1;
                                    this.buttonRects[idx + 1].x = menuCenterRowCol2;
                                    idx += 2;
                                }
                                // Everything that slides starts off screen; the draw methods then
                                // request it to slide into place.
                                this.resetPanels();
                                this.resetMenuY();
                                this.resetTopPanel();
                                this.resetFooter();
                                this.bounceDir = 1;
                                this.bounceOffset = 0;
                                // Wiggle step is the screen width over 120, or the height over 160
                                // in landscape; on very small screens it comes out as 0, which
                                // leaves the selected cell still.
                                this.bounceAmount = MainCanvas.screenWidth / 120;
                                if (MainCanvas.screenWidth > MainCanvas.screenHeight) {
                                    this.bounceAmount = MainCanvas.screenHeight / 160;
                                }
                                this.changeScreen(0, 2);
                                this.transitioning = false;
                                break;
                            }
                            case 2: {
                                // Splash countdown; onKeyPressed cuts the remaining time to 100 so
                                // any key skips most of it.
                                if (this.splashTimer > 0) {
                                    this.splashTimer -= (int)_elapsed;
                                    break;
                                }
                                this.changeScreen(0, 3);
                                break;
                            }
                            case 3: {
                                // Runs the wiggle on every other tick. With bounceAmount 2 the
                                // offset goes 2, 4 (turn), 2, 0, -2, -4 (turn) and back.
                                ++this.frameCounter;
                                if (this.frameCounter > 1) {
                                    this.frameCounter = 0;
                                    if (this.bounceDir > 0) {
                                        this.bounceOffset += this.bounceAmount;
                                        if (this.bounceOffset >= this.bounceAmount << 1) {
                                            this.bounceDir = -1;
                                        }
                                    }
                                    else {
                                        this.bounceOffset -= this.bounceAmount;
                                        if (this.bounceOffset <= -(this.bounceAmount << 1)) {
                                            this.bounceDir = 1;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Menu screens scroll the tile background at half scrollSpeed; sub 0
                        // wiggles the selection arrows while a slide is held, and sub 1 handles
                        // help-text scrolling.
                        this.updateMenuScroll(false);
                        switch (this.screenSubState) {
                            case 0: {
                                this.updateSlideIn();
                                break;
                            }
                            case 1: {
                                this.updateScroll();
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (this.screenSubState) {
                            case 0: {
                                // Play logic runs only after the title overlay is dismissed and
                                // enterScreen or the title key has cleared canInput; dragging
                                // means a block has already ended the run.
                                if (!this.canInput && !this.showTitle) {
                                    if (!this.dragging) {
                                        this.updateMenuScroll(true);
                                        if (!this.topPanelShowing && !this.topPanelHiding && !this.transitionPending) {
                                            // Accelerates by a sixth of scrollSpeed per tick, at
                                            // least 1, and clamps at scrollSpeed; with scrollSpeed
                                            // 16 the speed reaches 16 after 8 ticks.
                                            if (this.paddleSpeed < this.scrollSpeed) {
                                                final int spdStep = this.scrollSpeed / 6;
                                                this.paddleSpeed += ((spdStep < 1) ? 1 : spdStep);
                                                if (this.paddleSpeed > this.scrollSpeed) {
                                                    this.paddleSpeed = this.scrollSpeed;
                                                }
                                            }
                                            // First phase: both paddles rise together from below
                                            // the screen to paddleRestY. Only after they arrive do
                                            // sideways moves, block scrolling and collision checks
                                            // run.
                                            if (this.paddles[0].y != this.paddleRestY) {
                                                this.paddles[0].y -= this.paddleSpeed;
                                                if (this.paddles[0].y <= this.paddleRestY) {
                                                    this.paddles[0].y = this.paddleRestY;
                                                }
                                                this.paddles[1].y = this.paddles[0].y;
                                            }
                                            else {
                                                // Sideways moves go three times paddleSpeed per tick
                                                // and are clamped so a paddle stops exactly on its
                                                // target; at speed 11 that is 33 pixels per tick.
                                                this.paddleStep = (this.paddleSpeed << 1) + this.paddleSpeed;
                                                for (int pi = 0; pi < 2; ++pi) {
                                                    if (this.paddles[pi].x != this.paddleX[pi]) {
                                                        if (this.paddles[pi].x < this.paddleX[pi]) {
                                                            this.paddles[pi].x += this.paddleStep;
                                                            if (this.paddles[pi].x > this.paddleX[pi]) {
                                                                this.paddles[pi].x = this.paddleX[pi];
                                                            }
                                                        }
                                                        else if (this.paddles[pi].x > this.paddleX[pi]) {
                                                            this.paddles[pi].x -= this.paddleStep;
                                                            if (this.paddles[pi].x < this.paddleX[pi]) {
                                                                this.paddles[pi].x = this.paddleX[pi];
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (!this.topPanelShowing && !this.topPanelHiding && !this.transitionPending && this.paddles[0].y == this.paddleRestY) {
                                            // Blocks, and the spawn cursors with them, move down
                                            // by paddleSpeed plus bonusScore, so scoring speeds up
                                            // the fall.
                                            this.rowStep = this.paddleSpeed + this.bonusScore;
                                            this.leftRowY += this.rowStep;
                                            this.rightRowY += this.rowStep;
                                            for (int i = 0; i < 10; ++i) {
                                                this.leftBlocks[i].y += this.rowStep;
                                                this.rightBlocks[i].y += this.rowStep;
                                            }
                                            for (int i = 0; i < 10; ++i) {
                                                // A block whose top has passed the screen bottom is
                                                // moved a random number of row heights (2 plus
                                                // RandomUtil.nextInt(4)) above the current topmost
                                                // block and given a new kind and lane by placeBlock.
                                                if (this.leftBlocks[i].y > MainCanvas.screenHeight) {
                                                    this.leftRowY -= this.rowHeight * (2 + RandomUtil.nextInt(4));
                                                    this.placeBlock(0, i, this.leftRowY);
                                                }
                                                if (this.rightBlocks[i].y > MainCanvas.screenHeight) {
                                                    this.rightRowY -= this.rowHeight * (2 + RandomUtil.nextInt(4));
                                                    this.placeBlock(1, i, this.rightRowY);
                                                }
                                            }
                                        }
                                        if (!this.topPanelShowing && !this.topPanelHiding && !this.transitionPending && this.paddles[0].y == this.paddleRestY) {
                                            // Slack for the missed-block test: half the bottom
                                            // inset on screens under 220 tall, a quarter
                                            // otherwise; a bottom inset of 24 gives 12 or 6.
                                            final int tolerance = (MainCanvas.screenHeight < 220) ? (this.spriteBottomOffset >> 1) : (this.spriteBottomOffset >> 2);
                                            for (int i = 0; i < 10; ++i) {
                                                boolean lost = false;
                                                // A kind 1 block overlapping its paddle ends the
                                                // run; a kind 0 block whose top has dropped to the
                                                // paddle's bottom edge plus inset minus slack while
                                                // still on screen also ends it, as a missed catch.
                                                if (this.paddles[0].intersects(this.leftBlocks[i])) {
                                                    if (this.leftBlockType[i] == 1) {
                                                        this.setLastTouch(0, i);
                                                        lost = true;
                                                    }
                                                }
                                                if (this.paddles[1].intersects(this.rightBlocks[i])) {
                                                    if (this.rightBlockType[i] == 1) {
                                                        this.setLastTouch(1, i);
                                                        lost = true;
                                                    }
                                                }
                                                if (this.leftBlocks[i].y - this.blockOffsetY >= this.paddles[0].bottom() + this.spriteBottomOffset - tolerance && this.leftBlocks[i].y < MainCanvas.screenHeight && this.leftBlockType[i] == 0) {
                                                    this.setLastTouch(0, i);
                                                    lost = true;
                                                }
                                                if (this.rightBlocks[i].y - this.blockOffsetY >= this.paddles[1].bottom() + this.spriteBottomOffset - tolerance && this.rightBlocks[i].y < MainCanvas.screenHeight && this.rightBlockType[i] == 0) {
                                                    this.setLastTouch(1, i);
                                                    lost = true;
                                                }
                                                // Without a loss, a kind 0 block overlapping its
                                                // paddle scores a point and is parked at the
                                                // screen's bottom edge, so the next scroll step
                                                // pushes it past the edge and it is recycled.
                                                if (!lost) {
                                                    if (this.paddles[0].intersects(this.leftBlocks[i]) && this.leftBlockType[i] == 0) {
                                                        this.tickTimer();
                                                        this.leftBlocks[i].y = MainCanvas.screenHeight;
                                                    }
                                                    if (this.paddles[1].intersects(this.rightBlocks[i]) && this.rightBlockType[i] == 0) {
                                                        this.tickTimer();
                                                        this.rightBlocks[i].y = MainCanvas.screenHeight;
                                                    }
                                                }
                                                else {
                                                    // A loss requests a one-tick full-screen flash,
                                                    // which paint draws and clears, and sends the corner
                                                    // badges off screen.
                                                    this.needsFlash = true;
                                                    this.refreshPanelState();
                                                }
                                            }
                                        }
                                    }
                                    else if (!this.gameOver) {
                                        // After a loss the touched block blinks every 314 units of
                                        // elapsed time, and after 2200 units the run ends once;
                                        // gameOver stops this branch from repeating.
                                        this.blinkTimer += (int)_elapsed;
                                        if (this.blinkTimer > 314) {
                                            this.blinkTimer -= 314;
                                            this.blinkOn = !this.blinkOn;
                                        }
                                        this.holdTimer += (int)_elapsed;
                                        if (this.holdTimer > 2200 && !this.gameOver) {
                                            this.gameOver = true;
                                            this.blinkOn = true;
                                            this.displayTime = 0;
                                            this.stage = 0;
                                            this.stageTimer = 0;
                                            this.bonusScore = 0;
                                            this.paddleSpeed = 0;
                                            // Because screenState is 2, this only queues the
                                            // results screen; it appears after update sees the
                                            // hide animations finish.
                                            this.changeScreen(2, 1);
                                            MainCanvas.sound.stopAll();
                                            MainCanvas.sound.play(SoundIds.gameOver, -1);
                                        }
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // The results panel reveals itself in steps 300 units apart once
                                // all rows are shown. At stage 4 it first counts displayTime up by
                                // an eighth of the score per tick, at least 1 (score 40 takes 8
                                // ticks), then waits 500 units before recordTime jumps to the
                                // saved best, and only then continues to stage 5.
                                if (this.visibleRows == this.totalRows && this.gameOver && this.stage < 5) {
                                    if (this.stage == 4) {
                                        if (this.displayTime != this.timeElapsed) {
                                            final int sStep = this.timeElapsed >> 3;
                                            this.displayTime += ((sStep < 1) ? 1 : sStep);
                                            if (this.displayTime >= this.timeElapsed) {
                                                this.displayTime = this.timeElapsed;
                                                this.stageTimer = 0;
                                            }
                                            // This break leaves the whole switch, so the stage
                                            // timer below does not run while the score is still
                                            // counting up.
                                            break;
                                        }
                                        if (this.recordTime != Settings.bestScore) {
                                            this.stageTimer += (int)_elapsed;
                                            if (this.stageTimer >= 500) {
                                                this.stageTimer -= 500;
                                                this.recordTime = Settings.bestScore;
                                            }
                                            break;
                                        }
                                    }
                                    this.stageTimer += (int)_elapsed;
                                    if (this.stageTimer >= 300) {
                                        this.stageTimer -= 300;
                                        ++this.stage;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                this.updateSlideIn();
                                break;
                            }
                            case 3: {
                                this.updateScroll();
                                break;
                            }
                        }
                        break;
                    }
                }
                if (this.slidingOut) {
                    // slideTimer starts at 1, so the hold lasts until the next tick's elapsed time
                    // takes it to zero or below, and one more tick clears slidingOut.
                    if (this.slideTimer > 0) {
                        this.slideTimer -= (int)_elapsed;
                    }
                    else {
                        this.slideTimer = 0;
                        this.slidingOut = false;
                    }
                }
                else if (this.transitionPending && !this.leftSliding && !this.rightSliding && !this.menuHiding && !this.topPanelHiding && !this.footerHiding) {
                    this.transitionPending = false;
                    if (this.slideIsBack) {
                        this.slideIsBack = false;
                        this.initPaddles();
                        this.initBlocks();
                        this.dragging = false;
                        this.blinkOn = true;
                        this.lastLeft = -1;
                        this.lastRight = -1;
                        this.blinkTimer = 0;
                        this.holdTimer = 0;
                        this.gameOver = false;
                        this.timeElapsed = 0;
                        this.displayTime = 0;
                        this.stage = 0;
                        this.stageTimer = 0;
                        this.bonusScore = 0;
                        this.paddleSpeed = 0;
                        // transitionPending was cleared just above, so changeScreen accepts this
                        // and queues 2/0 again; with everything already hidden it completes on the
                        // next tick.
                        this.changeScreen(2, 0);
                        MainCanvas.sound.stopAll();
                        MainCanvas.sound.play(SoundIds.game, -1);
                    }
                    else if (this.toggleSound) {
                        this.toggleSound = false;
                    }
                    else {
                        this.enterScreen();
                    }
                }
                this.canvas.repaint();
            }
        }
    }
    
    /**
     * Moves the help text by one font line per tick while a scroll key reads as pressed, clamped
     * to 0 and scrollMax; when scrollMax is zero or negative the downward step never happens.
     */
    private void updateScroll() {
        if ((KeyInput.isActionPressed(1) || KeyInput.isKeyPressed(50)) && this.scrollOffset > 0) {
            this.scrollOffset -= this.font.getHeight();
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
        if ((KeyInput.isActionPressed(2) || KeyInput.isKeyPressed(56)) && this.scrollOffset < this.scrollMax) {
            this.scrollOffset += this.font.getHeight();
            if (this.scrollOffset > this.scrollMax) {
                this.scrollOffset = this.scrollMax;
            }
        }
    }
    
    /**
     * Scrolls the two tile strips down and, when one strip's top passes tileHeightTotal, re-stacks
     * it one strip above the other. With a 330-pixel strip, A at 335 and B at 5, A moves to 5 -
     * 330 = -325. In play the strips move with the blocks and freeze until the paddles reach rest;
     * in menus they move at half scrollSpeed.
     */
    private void updateMenuScroll(final boolean _inGame) {
        if (_inGame && (this.topPanelShowing || this.topPanelHiding || this.transitionPending || this.paddles[0].y != this.paddleRestY)) {
            return;
        }
        if (_inGame) {
            this.slideStep = this.paddleSpeed + this.bonusScore;
        }
        else {
            this.slideStep = this.scrollSpeed >> 1;
        }
        this.tileScrollA += this.slideStep;
        this.tileScrollB += this.slideStep;
        if (this.tileScrollA > this.tileHeightTotal) {
            this.tileScrollA = this.tileScrollB - this.tileHeightTotal;
        }
        else if (this.tileScrollB > this.tileHeightTotal) {
            this.tileScrollB = this.tileScrollA - this.tileHeightTotal;
        }
    }
    
    /**
     * Recycles one block: rerolls its kind and picks one of its side's two lanes, centres the tile
     * image on that slot and shrinks it by the insets. A 50 × 54 normal tile with blockOffsetX 1
     * and gap 8 gets x = slot - 25 + 1, width 48 and height 46.
     */
    private void placeBlock(final int _side, final int _i, final int _y) {
        if (_side == 0) {
            this.leftBlockType[_i] = RandomUtil.nextInt(2);
            int x;
            int w;
            int h;
            if (this.leftBlockType[_i] == 0) {
                x = this.paddleSlots[RandomUtil.nextInt(2)] - (this.tileNormal.getWidth() >> 1) + this.blockOffsetX;
                w = this.tileNormal.getWidth() - (this.blockOffsetX << 1);
                h = this.tileNormal.getHeight() - this.blockOffsetY - this.blockGapY;
            }
            else {
                x = this.paddleSlots[RandomUtil.nextInt(2)] - (this.tileAlt.getWidth() >> 1) + this.altOffsetX;
                w = this.tileAlt.getWidth() - (this.altOffsetX << 1);
                h = this.tileAlt.getHeight() - this.altOffsetY - this.altGap;
            }
            this.leftBlocks[_i].x = x;
            this.leftBlocks[_i].y = _y;
            this.leftBlocks[_i].width = w;
            this.leftBlocks[_i].height = h;
        }
        else if (_side == 1) {
            this.rightBlockType[_i] = RandomUtil.nextInt(2);
            int x;
            int w;
            int h;
            if (this.rightBlockType[_i] == 0) {
                x = this.paddleSlots[2 + RandomUtil.nextInt(2)] - (this.tileNormal.getWidth() >> 1) + this.blockOffsetX;
                w = this.tileNormal.getWidth() - (this.blockOffsetX << 1);
                h = this.tileNormal.getHeight() - this.blockOffsetY - this.blockGapY;
            }
            else {
                x = this.paddleSlots[2 + RandomUtil.nextInt(2)] - (this.tileAlt.getWidth() >> 1) + this.altOffsetX;
                w = this.tileAlt.getWidth() - (this.altOffsetX << 1);
                h = this.tileAlt.getHeight() - this.altOffsetY - this.altGap;
            }
            this.rightBlocks[_i].x = x;
            this.rightBlocks[_i].y = _y;
            this.rightBlocks[_i].width = w;
            this.rightBlocks[_i].height = h;
        }
    }
    
    /**
     * Adds one point up to a cap of 9999; every 15th point raises bonusScore by a sixtieth of the
     * paddle hit height, at least 1, so a 122-pixel paddle adds 2.
     */
    private void tickTimer() {
        if (this.timeElapsed < 9999) {
            ++this.timeElapsed;
            if (this.timeElapsed % 15 == 0) {
                final int inc = this.paddleHeight / 60;
                this.bonusScore += ((inc < 1) ? 1 : inc);
            }
        }
    }
    
    /**
     * Draws the background, then the current state's layer, then the corner badges on top, then
     * the optional flash. Several draw helpers also raise slide-in flags, so drawing is what
     * starts many show animations.
     */
    @Override
    public final void paint(final Graphics g) {
        // The scrolling tile background appears everywhere except state 0 substates 0 to 2, which
        // get a plain fill; its x and row height are cached on first use.
        if (this.screenState != 0 || this.screenSubState == 4 || this.screenSubState == 3) {
            if (this.menuImageHeight == 0) {
                this.menuImageX = (MainCanvas.screenWidth >> 1) - (this.tileImage.getWidth() >> 1);
                this.menuImageHeight = this.tileImage.getHeight();
            }
            for (int i = 0; i < this.tileRows; ++i) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawImage call here; both
                // strips are drawn each time so the seam between them stays covered.
                g.drawImage(this.tileImage, this.menuImageX, i * this.menuImageHeight + this.tileScrollA, 20);
                g.drawImage(this.tileImage, this.menuImageX, i * this.menuImageHeight + this.tileScrollB, 20);
            }
        }
        else {
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
        if (this.fading) {
            // In the resumed mode only the background, banner, resume message and left badge are
            // drawn, and the game layer is left out.
            this.drawBackground(g);
            this.drawMenuTitle(g, this.menuY);
            this.drawCenteredPanel(g, this.footerArea);
            this.drawLeftBadge(g);
            return;
        }
        switch (this.screenState) {
            case 0: {
                switch (this.screenSubState) {
                    case 2: {
                        g.drawImage(this.titleImage, (MainCanvas.screenWidth >> 1) - (this.titleImage.getWidth() >> 1), (MainCanvas.screenHeight >> 1) - (this.titleImage.getHeight() >> 1), 20);
                        break;
                    }
                    case 3: {
                        // Cell tr appears once visibleRows reaches tr, so the grid pops in one
                        // cell at a time; only the selected cell wiggles, and only after every
                        // cell is shown.
                        for (int tr = 0; tr < 6; ++tr) {
                            if (this.visibleRows >= tr) {
                                int off = 0;
                                if (tr == this.selectedButton && this.visibleRows == this.totalRows) {
                                    off = this.bounceOffset;
                                }
                                this.bulletSprite.setFrame(this.menuOrder[tr]);
                                this.bulletSprite.setPosition(this.buttonRects[tr].x + off, this.buttonRects[tr].y);
                                this.bulletSprite.paint(g);
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.drawCenteredPanel(g, this.footerArea);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.screenSubState) {
                    case 0: {
                        this.drawMenuTitle(g, this.menuY);
                        for (int mi = 0; mi < this.menuItems.length; ++mi) {
                            if (this.visibleRows >= mi) {
                                // A menu rectangle wider than the normal button image means
                                // startGame chose the wide layout, so the wide image is drawn
                                // instead.
                                if (this.menuItems[mi].width > this.buttonImage.getWidth()) {
                                    g.drawImage(this.buttonWideImage, this.menuItems[mi].x, this.menuItems[mi].y, 20);
                                }
                                else {
                                    g.drawImage(this.buttonImage, this.menuItems[mi].x, this.menuItems[mi].y, 20);
                                }
                                // The selection arrows appear only after every row is revealed, so
                                // they never point at a button that is not yet drawn.
                                if (this.visibleRows == this.totalRows && mi == this.selectedMenuItem) {
                                    this.drawArrows(g, this.menuItems[mi].x, this.menuItems[mi].right(), this.menuItems[mi].centerY());
                                }
                                this.textX = this.menuItems[mi].centerX() - (this.font.stringWidth(this.menuLabels[mi].toCharArray()) >> 1);
                                this.textY = this.menuItems[mi].centerY() - (this.font.getHeight() >> 1);
                                this.font.drawChars(g, this.menuLabels[mi].toCharArray(), this.textX, this.textY, 20);
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.drawHelpText(g);
                        break;
                    }
                    case 2: {
                        // Starts the top panel sliding down whenever it is away from rest and
                        // nothing else is moving it.
                        if (this.topPanel.y != this.menuMaxY && !this.topPanelShowing && !this.topPanelHiding && !this.slidingOut) {
                            this.topPanelShowing = true;
                        }
                        this.drawPanelText(g, this.topPanel, this.labelOptions);
                        if (this.visibleRows == this.totalRows) {
                            this.drawFramedImage(g, this.centerArea.centerX(), this.centerArea.centerY(), this.centerArea.width, this.centerArea.height);
                            final int bmY = this.centerArea.centerY() - (this.popupHeight >> 1);
                            g.drawImage(this.titleImage, this.centerArea.centerX() - (this.titleImage.getWidth() >> 1), bmY, 20);
                            // Starts the text two font lines above the popup's bottom half; when
                            // smallFont exists the second line is moved down by the difference in
                            // line heights so its bottom lines up with where a full-size line
                            // would end.
                            int curY = this.centerArea.centerY() + (this.popupHeight >> 1) - (this.font.getHeight() << 1);
                            final String line1 = this.messageText.getLine(0);
                            this.font.drawChars(g, line1.toCharArray(), (MainCanvas.screenWidth >> 1) - (this.font.stringWidth(line1.toCharArray()) >> 1), curY, 20);
                            curY += this.font.getHeight();
                            final String line2 = this.messageText.getLine(1);
                            if (this.smallFont != null) {
                                curY += this.font.getHeight() - this.smallFont.getHeight();
                                this.smallFont.drawChars(g, line2.toCharArray(), (MainCanvas.screenWidth >> 1) - (this.smallFont.stringWidth(line2.toCharArray()) >> 1), curY, 20);
                            }
                            else {
                                this.font.drawChars(g, line2.toCharArray(), (MainCanvas.screenWidth >> 1) - (this.font.stringWidth(line2.toCharArray()) >> 1), curY, 20);
                            }
                        }
                        break;
                    }
                    case 3: {
                        this.drawMenuTitle(g, this.menuY);
                        this.drawCenteredPanel(g, this.footerArea);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // A block is drawn while its bottom is at or below -altOffsetY; while dragging,
                // the block that ended the run is skipped whenever blinkOn is false, which makes
                // it blink. The inset is subtracted so the full tile image covers the hit box.
                for (int bi = 0; bi < 10; ++bi) {
                    if (this.leftBlocks[bi].bottom() >= -this.altOffsetY && (!this.dragging || this.blinkOn || this.lastLeft != bi)) {
                        if (this.leftBlockType[bi] == 0) {
                            g.drawImage(this.tileNormal, this.leftBlocks[bi].x - this.blockOffsetX, this.leftBlocks[bi].y - this.blockOffsetY, 20);
                        }
                        else {
                            g.drawImage(this.tileAlt, this.leftBlocks[bi].x - this.altOffsetX, this.leftBlocks[bi].y - this.altOffsetY, 20);
                        }
                    }
                    if (this.rightBlocks[bi].bottom() >= -this.altOffsetY && (!this.dragging || this.blinkOn || this.lastRight != bi)) {
                        if (this.rightBlockType[bi] == 0) {
                            g.drawImage(this.tileNormal, this.rightBlocks[bi].x - this.blockOffsetX, this.rightBlocks[bi].y - this.blockOffsetY, 20);
                        }
                        else {
                            g.drawImage(this.tileAlt, this.rightBlocks[bi].x - this.altOffsetX, this.rightBlocks[bi].y - this.altOffsetY, 20);
                        }
                    }
                }
                for (int pi = 0; pi < 2; ++pi) {
                    // Each paddle uses the sprite frame equal to its index, shifted back by the
                    // insets so the image surrounds the hit rectangle.
                    this.paddleSprite.setFrame(pi);
                    this.paddleSprite.setPosition(this.paddles[pi].x - this.spriteOffsetX, this.paddles[pi].y - this.spriteOffsetY);
                    this.paddleSprite.paint(g);
                }
                switch (this.screenSubState) {
                    case 0: {
                        // Before the first play the instruction overlay covers the game: the
                        // wrapped menuText lines are centred in the top panel and the overlay
                        // image with the pointer sprite is centred on screen.
                        if (this.showTitle) {
                            this.drawBackground(g);
                            if (this.topPanel.y != this.menuMaxY && !this.topPanelShowing && !this.topPanelHiding && !this.slidingOut) {
                                this.topPanelShowing = true;
                            }
                            this.drawFramedImage(g, this.topPanel.centerX(), this.topPanel.centerY(), this.topPanel.width, this.topPanel.height);
                            int tY = this.topPanel.centerY() - this.font.getHeight() * this.textLinesF / 2;
                            for (int ml = 0; ml < this.textLinesF; ++ml) {
                                this.font.drawChars(g, this.menuText.getLine(ml).toCharArray(), this.topPanel.centerX(), tY, 17);
                                tY += this.font.getHeight();
                            }
                            if (this.visibleRows == this.totalRows) {
                                final int panelCX = MainCanvas.screenWidth >> 1;
                                final int panelCY = MainCanvas.screenHeight >> 1;
                                this.drawFramedImage(g, panelCX, panelCY, this.overlayWidth, this.overlayHeight);
                                g.drawImage(this.overlayImage, panelCX - (this.overlayImage.getWidth() >> 1), panelCY - (this.overlayImage.getHeight() >> 1), 20);
                                // The pointer is placed right of centre by a quarter of the
                                // overlay frame width and near the bottom of the overlay image,
                                // nudged by small fractions of its own size.
                                final int ppX = panelCX + (this.overlayWidth >> 2) - (this.pointerSprite.getWidth() >> 1) - this.spriteOffsetX + (this.pointerSprite.getWidth() >> 5);
                                final int ppY = panelCY + (this.overlayImage.getHeight() >> 1) - this.pointerSprite.getHeight() + (this.pointerSprite.getHeight() >> 3);
                                this.pointerSprite.setFrame(1);
                                this.pointerSprite.setPosition(ppX, ppY);
                                this.pointerSprite.paint(g);
                            }
                            break;
                        }
                        // During play the footer HUD slides down on first draw and shows an
                        // indicator icon and the score.
                        if (this.footerY != this.footerTargetY && !this.footerShowing && !this.footerHiding) {
                            this.footerShowing = true;
                        }
                        g.drawImage(this.footerImage, (MainCanvas.screenWidth >> 1) - (this.footerImage.getWidth() >> 1), this.footerY, 20);
                        // Cached once: the indicator sits at the left edge of a slot that is the
                        // footer width minus one indicator width, centred on screen.
                        if (this.coinSlotWidth == 0) {
                            this.coinSlotWidth = this.footerImage.getWidth() - this.indicatorSprite.getWidth();
                            this.coinX = (MainCanvas.screenWidth >> 1) - (this.coinSlotWidth >> 1);
                        }
                        this.coinY = this.footerY + (this.footerImage.getHeight() >> 1);
                        this.indicatorSprite.setFrame(8);
                        this.indicatorSprite.setPosition(this.coinX, this.coinY - (this.indicatorSprite.getHeight() >> 1));
                        this.indicatorSprite.paint(g);
                        this.scoreString = this.timeElapsed + "";
                        this.scoreStringWidth = this.font.stringWidth(this.scoreString.toCharArray());
                        if (this.scoreSlotWidth == 0) {
                            this.scoreSlotWidth = this.coinSlotWidth - this.indicatorSprite.getWidth();
                        }
                        // Centres the score in the part of the slot right of the indicator. With a
                        // 200-pixel footer and a 40-pixel indicator the slot is 160 and the score
                        // area 120, so the text centre lands at screen centre plus 20.
                        this.scoreX = (MainCanvas.screenWidth >> 1) + (this.coinSlotWidth >> 1) - (this.scoreSlotWidth >> 1) - (this.scoreStringWidth >> 1);
                        this.font.drawChars(g, this.scoreString.toCharArray(), this.scoreX, this.coinY - (this.font.getHeight() >> 1), 20);
                        break;
                    }
                    case 1: {
                        this.drawBackground(g);
                        if (this.topPanel.y != this.menuMaxY && !this.topPanelShowing && !this.topPanelHiding && !this.slidingOut) {
                            this.topPanelShowing = true;
                        }
                        this.drawPanelText(g, this.topPanel, this.labelRestart);
                        if (this.visibleRows == this.totalRows) {
                            final int panelW = this.centerArea.width;
                            final int panelCX = this.centerArea.centerX();
                            final int panelCY = this.centerArea.centerY();
                            this.drawFramedImage(g, panelCX, panelCY, panelW, this.centerArea.height);
                            // Builds the results panel downward from the top of the score box;
                            // stage 2 adds the score label and counted-up score, stage 3 the best
                            // label and recordTime, stage 5 the final message.
                            int gameOverY = panelCY - (this.scoreBoxHeight >> 1);
                            if (this.stage >= 2) {
                                final String scoreStr = this.labelScore;
                                final int scX = panelCX - (this.font.stringWidth(scoreStr.toCharArray()) >> 1);
                                this.font.drawChars(g, scoreStr.toCharArray(), scX, gameOverY, 20);
                                gameOverY += this.font.getHeight() + (this.font.getHeight() >> 1);
                                final String timeStr = this.displayTime + "";
                                final int tmX = panelCX - (this.boldFont.stringWidth(timeStr.toCharArray()) >> 1);
                                this.boldFont.drawChars(g, timeStr.toCharArray(), tmX, gameOverY, 20);
                            }
                            // Tall screens get extra half-line gaps here and below, which matches
                            // the extra font line that startGame adds to scoreBoxHeight for
                            // screens at least 320 tall.
                            if (MainCanvas.screenHeight >= 320) {
                                gameOverY += this.font.getHeight() >> 1;
                            }
                            if (this.stage >= 3) {
                                gameOverY += this.boldFont.getHeight() + (this.font.getHeight() >> 1);
                                final String bestStr = this.labelBest;
                                final int bX = panelCX - (this.font.stringWidth(bestStr.toCharArray()) >> 1);
                                this.font.drawChars(g, bestStr.toCharArray(), bX, gameOverY, 20);
                                gameOverY += this.font.getHeight() + (this.font.getHeight() >> 1);
                                final String recStr = this.recordTime + "";
                                final int rX = panelCX - (this.boldFont.stringWidth(recStr.toCharArray()) >> 1);
                                this.boldFont.drawChars(g, recStr.toCharArray(), rX, gameOverY, 20);
                            }
                            if (MainCanvas.screenHeight >= 320) {
                                gameOverY += this.font.getHeight() >> 1;
                            }
                            if (this.stage >= 5) {
                                // When labelHighScore wrapped to a single line it is drawn
                                // directly; otherwise the first two wrapped lines of messageText
                                // are drawn.
                                if (this.messageText.getHeight() == this.font.getHeight()) {
                                    gameOverY += this.boldFont.getHeight() + this.font.getHeight();
                                    final String newStr = this.labelHighScore;
                                    final int nX = panelCX - (this.font.stringWidth(newStr.toCharArray()) >> 1);
                                    this.font.drawChars(g, newStr.toCharArray(), nX, gameOverY, 20);
                                }
                                else {
                                    gameOverY += this.boldFont.getHeight() + (this.font.getHeight() >> 1);
                                    final String rA = this.messageText.getLine(0);
                                    final int rAX = panelCX - (this.font.stringWidth(rA.toCharArray()) >> 1);
                                    this.font.drawChars(g, rA.toCharArray(), rAX, gameOverY, 20);
                                    gameOverY += this.font.getHeight();
                                    final String rB = this.messageText.getLine(1);
                                    final int rBX = panelCX - (this.font.stringWidth(rB.toCharArray()) >> 1);
                                    this.font.drawChars(g, rB.toCharArray(), rBX, gameOverY, 20);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.drawBackground(g);
                        this.drawSubMenuLabels(g);
                        break;
                    }
                    case 3: {
                        this.drawBackground(g);
                        this.drawHelpText(g);
                        break;
                    }
                    case 4: {
                        this.drawBackground(g);
                        this.drawMenuTitle(g, this.menuY);
                        this.drawCenteredPanel(g, this.footerArea);
                        break;
                    }
                }
                break;
            }
        }
        // Second pass drawing the corner badges over everything, per screen; drawing a badge is
        // also what asks it to slide into view.
        switch (this.screenState) {
            case 0: {
                switch (this.screenSubState) {
                    case 3: {
                        this.drawLeftBadge(g);
                        break;
                    }
                    case 4: {
                        this.drawLeftBadge(g);
                        this.drawRightBadge(g);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.screenSubState) {
                    case 0: {
                        this.drawLeftBadge(g);
                        this.drawRightBadge(g);
                        break;
                    }
                    case 1:
                    case 2: {
                        this.drawRightBadge(g);
                        break;
                    }
                    case 3: {
                        this.drawLeftBadge(g);
                        this.drawRightBadge(g);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.screenSubState) {
                    case 0: {
                        if (this.showTitle) {
                            this.drawLeftBadge(g);
                            break;
                        }
                        this.drawRightBadge(g);
                        break;
                    }
                    case 1: {
                        if (this.stage >= 5) {
                            this.drawLeftBadge(g);
                            this.drawRightBadge(g);
                        }
                        break;
                    }
                    case 2: {
                        this.drawLeftBadge(g);
                        this.drawRightBadge(g);
                        break;
                    }
                    case 3: {
                        this.drawRightBadge(g);
                        break;
                    }
                    case 4: {
                        this.drawLeftBadge(g);
                        this.drawRightBadge(g);
                        break;
                    }
                }
                break;
            }
        }
        // The flash covers the whole frame and is cleared right after, so it lasts a single paint.
        if (this.needsFlash) {
            g.setColor(16777215);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            this.needsFlash = false;
        }
    }
    
    /**
     * Draws the bottom-left badge using footerImage as its plate and indicator frame 4 as its
     * icon; leftPanelX shifts both left, off screen, as it grows toward the panel width. The icon
     * is nudged outward by an eighth of its width.
     */
    private void drawLeftBadge(final Graphics g) {
        if (!this.leftSlideIn) {
            this.leftSlideIn = true;
        }
        final int hs = this.indicatorSprite.getWidth() >> 3;
        g.drawImage(this.footerImage, this.panelImage.getWidth() - this.footerImage.getWidth() - this.leftPanelX, MainCanvas.screenHeight - this.panelImage.getHeight(), 20);
        this.indicatorSprite.setFrame(4);
        this.indicatorSprite.setPosition((this.panelImage.getWidth() >> 1) - (this.indicatorSprite.getWidth() >> 1) - this.leftPanelX - hs, MainCanvas.screenHeight - (this.panelImage.getHeight() >> 1) - (this.indicatorSprite.getHeight() >> 1));
        this.indicatorSprite.paint(g);
    }
    
    /**
     * Draws the bottom-right badge, shifted right by rightPanelX. During play after a loss or at
     * game over it does not ask to slide in, so a hidden badge stays hidden; it also never asks
     * while a transition is pending. The icon frame is picked from the state pair.
     */
    private void drawRightBadge(final Graphics g) {
        if (this.screenState != 2 || this.screenSubState != 0 || (!this.dragging && !this.gameOver)) {
            if (!this.rightSlideIn && !this.transitionPending) {
                this.rightSlideIn = true;
            }
        }
        final int hs = this.indicatorSprite.getWidth() >> 3;
        final int px = MainCanvas.screenWidth - this.panelImage.getWidth() + this.rightPanelX;
        g.drawImage(this.footerImage, px, MainCanvas.screenHeight - this.panelImage.getHeight(), 20);
        final int sx = MainCanvas.screenWidth - (this.panelImage.getWidth() >> 1) - (this.indicatorSprite.getWidth() >> 1) + this.rightPanelX + hs;
        switch (this.screenState) {
            case 0: {
                this.indicatorSprite.setFrame(5);
                break;
            }
            case 1: {
                if (this.screenSubState == 0) {
                    this.indicatorSprite.setFrame(0);
                    break;
                }
                if (this.screenSubState == 3) {
                    this.indicatorSprite.setFrame(5);
                    break;
                }
                this.indicatorSprite.setFrame(6);
                break;
            }
            case 2: {
                if (this.screenSubState == 0) {
                    if (!this.showTitle) {
                        this.indicatorSprite.setFrame(7);
                        break;
                    }
                }
                else if (this.screenSubState == 4 || this.screenSubState == 1) {
                    this.indicatorSprite.setFrame(5);
                    break;
                }
                this.indicatorSprite.setFrame(6);
                break;
            }
        }
        this.indicatorSprite.setPosition(sx, MainCanvas.screenHeight - (this.panelImage.getHeight() >> 1) - (this.indicatorSprite.getHeight() >> 1));
        this.indicatorSprite.paint(g);
    }
    
    /**
     * Draws the banner at _y and starts its slide down when it is away from rest and nothing else
     * is moving it; every caller passes menuY.
     */
    private void drawMenuTitle(final Graphics g, final int _y) {
        if (this.menuY != this.menuMaxY && !this.menuShowing && !this.menuHiding && !this.slidingOut) {
            this.menuShowing = true;
        }
        g.drawImage(this.bannerImage, (MainCanvas.screenWidth >> 1) - (this.bannerImage.getWidth() >> 1), _y, 20);
    }
    
    /**
     * Same staggered layout as the main menu, for the three in-game menu rows.
     */
    private void drawSubMenuLabels(final Graphics g) {
        this.drawMenuTitle(g, this.menuY);
        for (int li = 0; li < this.subMenuItems.length; ++li) {
            if (this.visibleRows >= li) {
                if (this.subMenuItems[li].width > this.buttonImage.getWidth()) {
                    g.drawImage(this.buttonWideImage, this.subMenuItems[li].x, this.subMenuItems[li].y, 20);
                }
                else {
                    g.drawImage(this.buttonImage, this.subMenuItems[li].x, this.subMenuItems[li].y, 20);
                }
                if (this.visibleRows == this.totalRows && li == this.selectedMenuItem) {
                    this.drawArrows(g, this.subMenuItems[li].x, this.subMenuItems[li].right(), this.subMenuItems[li].centerY());
                }
                this.textX = this.subMenuItems[li].centerX() - (this.font.stringWidth(this.subMenuLabels[li].toCharArray()) >> 1);
                this.textY = this.subMenuItems[li].centerY() - (this.font.getHeight() >> 1);
                this.font.drawChars(g, this.subMenuLabels[li].toCharArray(), this.textX, this.textY, 20);
            }
        }
    }
    
    private void drawArrows(final Graphics g, final int _leftX, final int _rightX, final int _y) {
        // Arrows sit four slide units inside the button, plus two units for markers at least 35
        // tall or one unit for those at least 25 tall; with slideUnit 2 and a 40-pixel marker that
        // is 12 pixels. slideOffset moves both arrows in or out together.
        int off = this.slideUnit << 2;
        if (this.markerSprite.getHeight() >= 35) {
            off += this.slideUnit << 1;
        }
        else if (this.markerSprite.getHeight() >= 25) {
            off += this.slideUnit;
        }
        this.markerSprite.setFrame(0);
        // The transform must be reset here because the shared sprite was left rotated by the
        // previous call.
        this.markerSprite.setTransform(0);
        this.markerSprite.setPosition(_leftX + off + this.slideOffset, _y - (this.markerSprite.getHeight() >> 1));
        this.markerSprite.paint(g);
        // Transform 3 is Sprite.TRANS_ROT180, so the same frame is drawn turned half around for
        // the right-hand arrow.
        this.markerSprite.setTransform(3);
        this.markerSprite.setPosition(_rightX - this.markerSprite.getWidth() - off - this.slideOffset, _y - (this.markerSprite.getHeight() >> 1));
        this.markerSprite.paint(g);
    }
    
    /**
     * Tiles backgroundTile over the screen; the tile counts are computed once and each axis gets
     * one extra tile so a partial edge tile is covered.
     */
    private void drawBackground(final Graphics g) {
        if (this.bgTileWidth == 0) {
            this.bgTileWidth = this.backgroundTile.getWidth();
            this.bgTileHeight = this.backgroundTile.getHeight();
            this.bgTilesX = MainCanvas.screenWidth / this.bgTileWidth + 1;
            this.bgTilesY = MainCanvas.screenHeight / this.bgTileHeight + 1;
        }
        for (int tx = 0; tx < this.bgTilesX; ++tx) {
            for (int ty = 0; ty < this.bgTilesY; ++ty) {
                g.drawImage(this.backgroundTile, tx * this.bgTileWidth, ty * this.bgTileHeight, 20);
            }
        }
    }
    
    /**
     * Draws the help page: title panel, then after all rows are shown the framed box, the scroll
     * arrows only in directions where scrolling is possible, and the text lines clipped to the
     * text band.
     */
    private void drawHelpText(final Graphics g) {
        if (this.topPanel.y != this.menuMaxY && !this.topPanelShowing && !this.topPanelHiding && !this.slidingOut) {
            this.topPanelShowing = true;
        }
        this.drawPanelText(g, this.topPanel, this.labelAbout);
        if (this.visibleRows == this.totalRows) {
            this.drawFramedImage(g, this.centerArea.centerX(), this.centerArea.centerY(), this.centerArea.width, this.centerArea.height);
            if (!this.transitioning) {
                if (this.scrollOffset > 0) {
                    this.indicatorSprite.setFrame(1);
                    this.indicatorSprite.setPosition(this.controlZones[0].centerX() - (this.indicatorSprite.getWidth() >> 1), this.controlZones[0].centerY() - (this.indicatorSprite.getHeight() >> 1));
                    this.indicatorSprite.paint(g);
                }
                if (this.scrollOffset < this.scrollMax) {
                    this.indicatorSprite.setFrame(2);
                    this.indicatorSprite.setPosition(this.controlZones[1].centerX() - (this.indicatorSprite.getWidth() >> 1), this.controlZones[1].centerY() - (this.indicatorSprite.getHeight() >> 1));
                    this.indicatorSprite.paint(g);
                }
                // The clip keeps lines from spilling outside the text band; a line is drawn only
                // when its top lies strictly inside the box, and the clip is restored to the full
                // screen afterwards.
                g.setClip(0, this.centerTop, MainCanvas.screenWidth, this.centerHeight);
                for (int line = 0; line < this.textLines; ++line) {
                    if (this.smallFont != null) {
                        final int tY = this.centerTop + line * this.smallFont.getHeight() - this.scrollOffset;
                        if (tY > this.centerArea.y && tY + this.smallFont.getHeight() < this.centerArea.bottom()) {
                            this.smallFont.drawChars(g, this.messageText.getLine(line).toCharArray(), MainCanvas.screenWidth >> 1, tY, 17);
                        }
                    }
                    else {
                        final int tY = this.centerTop + line * this.font.getHeight() - this.scrollOffset;
                        if (tY > this.centerArea.y && tY + this.font.getHeight() < this.centerArea.bottom()) {
                            this.font.drawChars(g, this.messageText.getLine(line).toCharArray(), MainCanvas.screenWidth >> 1, tY, 17);
                        }
                    }
                }
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            }
        }
    }
    
    /**
     * Draws a framed panel with the label centred in it; only for Spanish on the results screen is
     * the frame forced to the wide button width.
     */
    private void drawPanelText(final Graphics g, final Rect _r, final String _label) {
        if (Resources.language.compareTo("es") == 0 && this.screenState == 2 && this.screenSubState == 1) {
            this.drawFramedImage(g, _r.centerX(), _r.centerY(), this.buttonWideImage.getWidth(), _r.height);
        }
        else {
            this.drawFramedImage(g, _r.centerX(), _r.centerY(), _r.width, _r.height);
        }
        this.font.drawChars(g, _label.toCharArray(), _r.centerX() - (this.font.stringWidth(_label.toCharArray()) >> 1), _r.centerY() - (this.font.getHeight() >> 1), 20);
    }
    
    /**
     * Once all rows are shown, draws a frame at _r and the textLines lines of messageText centred
     * vertically inside it.
     */
    private void drawCenteredPanel(final Graphics g, final Rect _r) {
        if (this.visibleRows == this.totalRows) {
            this.drawFramedImage(g, _r.centerX(), _r.centerY(), _r.width, _r.height);
            int curY = _r.centerY() - this.font.getHeight() * this.textLines / 2;
            for (int line = 0; line < this.textLines; ++line) {
                this.font.drawChars(g, this.messageText.getLine(line).toCharArray(), _r.centerX(), curY, 17);
                curY += this.font.getHeight();
            }
        }
    }
    
    /**
     * Picks one of three frame sprites from the requested width: exactly the middle sprite's width
     * uses it, a width below both the wide button and the right cap uses the left cap, and
     * anything else the right cap. The drawn frame takes the chosen sprite's width, centred on _x,
     * and the height is padded by half the left cap's height.
     */
    private void drawFramedImage(final Graphics g, final int _x, final int _y, final int _w, final int _h) {
        final int right = _h + (this.leftCapSprite.getHeight() >> 1);
        if (_w == this.middleSprite.getWidth()) {
            final Rect ra = new Rect(_x - (this.middleSprite.getWidth() >> 1), _y - (right >> 1), this.middleSprite.getWidth(), right);
            BitmapFont.drawFrame(g, this.middleSprite, ra);
        }
        else if (_w < this.buttonWideImage.getWidth() && _w < this.rightCapSprite.getWidth()) {
            final Rect ra = new Rect(_x - (this.leftCapSprite.getWidth() >> 1), _y - (right >> 1), this.leftCapSprite.getWidth(), right);
            BitmapFont.drawFrame(g, this.leftCapSprite, ra);
        }
        else {
            final Rect ra = new Rect(_x - (this.rightCapSprite.getWidth() >> 1), _y - (right >> 1), this.rightCapSprite.getWidth(), right);
            BitmapFont.drawFrame(g, this.rightCapSprite, ra);
        }
    }
    
    /**
     * In resumed mode only a confirm key counts: it sends the badges, and except on the screens
     * that keep the banner also the banner, off screen, rewraps the texts, restarts the music
     * matching the screen, and for live play clears canInput so play resumes.
     */
    @Override
    public final void onKeyPressed(final int _code) {
        if (this.fading) {
            if (KeyInput.isConfirm(_code)) {
                this.fading = false;
                this.refreshPanelState();
                if ((this.screenState != 1 || (this.screenSubState != 0 && this.screenSubState != 3)) && (this.screenState != 2 || (this.screenSubState != 2 && this.screenSubState != 4))) {
                    this.refreshMenuState();
                }
                this.layoutTexts();
                MainCanvas.sound.stopAll();
                MainCanvas.sound.release();
                if (this.screenState == 2 && (this.screenSubState == 0 || this.screenSubState == 1)) {
                    if (this.screenSubState == 0) {
                        MainCanvas.sound.play(SoundIds.game, -1);
                    }
                    else if (this.screenSubState == 1) {
                        MainCanvas.sound.play(SoundIds.gameOver, -1);
                    }
                }
                else {
                    MainCanvas.sound.play(0, -1);
                }
                this.fading = false;
                if (this.screenState == 2 && this.screenSubState == 0) {
                    this.canInput = false;
                }
            }
            return;
        }
        switch (this.screenState) {
            case 0: {
                switch (this.screenSubState) {
                    // Any key during the splash shortens the wait to 100 units.
                    case 2: {
                        if (this.splashTimer > 100) {
                            this.splashTimer = 100;
                        }
                        break;
                    }
                    // Confirm goes to the sound prompt; the four direction checks move the grid
                    // cursor.
                    case 3: {
                        if (KeyInput.isConfirm(_code) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) {
                            this.changeScreen(0, 4);
                            break;
                        }
                        if (KeyInput.isActionPressed(1) || KeyInput.isKeyPressed(50)) {
                            this.moveCursor(0);
                            break;
                        }
                        if (KeyInput.isActionPressed(2) || KeyInput.isKeyPressed(56)) {
                            this.moveCursor(1);
                            break;
                        }
                        if (KeyInput.isActionPressed(3) || KeyInput.isKeyPressed(52)) {
                            this.moveCursor(2);
                            break;
                        }
                        if (KeyInput.isActionPressed(4) || KeyInput.isKeyPressed(54)) {
                            this.moveCursor(3);
                        }
                        break;
                    }
                    // Both answers start the menus; confirm turns sound on first and back turns it
                    // off.
                    case 4: {
                        if (KeyInput.isConfirm(_code)) {
                            this.enableSound();
                            this.startGame();
                            break;
                        }
                        if (KeyInput.isBack(_code)) {
                            this.disableSound();
                            this.startGame();
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.screenSubState) {
                    // Back queues the exit prompt 1/3. Confirm acts on the selected row: 0 starts
                    // a fresh run, 1 opens 1/1, 2 flips sound in place, 3 opens 1/2.
                    case 0: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(1, 3);
                            break;
                        }
                        if (KeyInput.isConfirm(_code) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) {
                            switch (this.selectedMenuItem) {
                                case 0: {
                                    this.startSlide(-1, -1, true, false);
                                    break;
                                }
                                case 1: {
                                    this.startSlide(1, 1, false, false);
                                    break;
                                }
                                case 2: {
                                    this.startSlide(-1, -1, false, true);
                                    break;
                                }
                                case 3: {
                                    this.startSlide(1, 2, false, false);
                                    break;
                                }
                            }
                            break;
                        }
                        if (KeyInput.isActionPressed(1) || KeyInput.isKeyPressed(50)) {
                            this.changeSelection(0);
                            break;
                        }
                        if (KeyInput.isActionPressed(2) || KeyInput.isKeyPressed(56)) {
                            this.changeSelection(1);
                        }
                        break;
                    }
                    case 1: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(1, 0);
                        }
                        break;
                    }
                    case 2: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(1, 0);
                        }
                        break;
                    }
                    // On the exit prompt, back returns to the menu and confirm exits through
                    // AppHolder.
                    case 3: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(1, 0);
                            break;
                        }
                        if (KeyInput.isConfirm(_code)) {
                            AppHolder.exit();
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.screenSubState) {
                    case 0: {
                        // Back during play opens the in-game menu 2/2, but only while the run is
                        // still alive.
                        if (KeyInput.isBack(_code) && !this.showTitle) {
                            if (!this.dragging && !this.gameOver) {
                                this.selectedMenuItem = 0;
                                this.changeScreen(2, 2);
                                MainCanvas.sound.stopAll();
                                MainCanvas.sound.play(0, -1);
                            }
                            break;
                        }
                        // While the instruction overlay shows, confirm hides it, clears canInput
                        // so play logic starts, and sends the top panel and badges off screen.
                        if (this.showTitle) {
                            if (KeyInput.isConfirm(_code) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) {
                                this.showTitle = false;
                                this.canInput = false;
                                this.refreshTopPanelState();
                                this.refreshPanelState();
                            }
                            break;
                        }
                        // Lane switches are accepted only once the paddles have reached rest, and
                        // each paddle ignores repeats within 100 ms.
                        if (this.paddles[0].y == this.paddleRestY) {
                            if (KeyInput.isActionPressed(3) || KeyInput.isKeyPressed(52)) {
                                if (System.currentTimeMillis() - this.lastTouchTimeA > 100L) {
                                    if (this.paddleFrame[0] == 0) {
                                        this.paddleFrame[0] = 1;
                                    }
                                    else if (this.paddleFrame[0] == 1) {
                                        this.paddleFrame[0] = 0;
                                    }
                                    // Flipping the lane choice retargets the paddle to centre on
                                    // the other slot of its pair; update then moves it there.
                                    this.paddleX[0] = this.paddleSlots[this.paddleFrame[0]] - (this.paddleWidth >> 1);
                                    this.lastTouchTimeA = System.currentTimeMillis();
                                }
                            }
                            if (KeyInput.isActionPressed(4) || KeyInput.isKeyPressed(54)) {
                                if (System.currentTimeMillis() - this.lastTouchTimeB > 100L) {
                                    if (this.paddleFrame[1] == 0) {
                                        this.paddleFrame[1] = 1;
                                    }
                                    else if (this.paddleFrame[1] == 1) {
                                        this.paddleFrame[1] = 0;
                                    }
                                    this.paddleX[1] = this.paddleSlots[this.paddleFrame[1] + 2] - (this.paddleWidth >> 1);
                                    this.lastTouchTimeB = System.currentTimeMillis();
                                }
                            }
                        }
                        break;
                    }
                    // After the results have fully revealed, back returns to the main menu and
                    // confirm starts a fresh run.
                    case 1: {
                        if (this.stage >= 5) {
                            if (KeyInput.isBack(_code)) {
                                this.selectedMenuItem = 0;
                                this.changeScreen(1, 0);
                                MainCanvas.sound.stopAll();
                                MainCanvas.sound.play(0, -1);
                                break;
                            }
                            if (KeyInput.isConfirm(_code)) {
                                this.startSlide(-1, -1, true, false);
                            }
                        }
                        break;
                    }
                    // Back resumes play with the game music. Confirm acts on the row: 0 flips
                    // sound, 1 opens help 2/3, 2 opens the quit prompt 2/4.
                    case 2: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(2, 0);
                            MainCanvas.sound.stopAll();
                            MainCanvas.sound.play(SoundIds.game, -1);
                            break;
                        }
                        if (KeyInput.isConfirm(_code) || KeyInput.isActionPressed(5) || KeyInput.isKeyPressed(53)) {
                            switch (this.selectedMenuItem) {
                                case 0: {
                                    this.startSlide(-1, -1, false, true);
                                    break;
                                }
                                case 1: {
                                    this.startSlide(2, 3, false, false);
                                    break;
                                }
                                case 2: {
                                    this.startSlide(2, 4, false, false);
                                    break;
                                }
                            }
                            break;
                        }
                        if (KeyInput.isActionPressed(1) || KeyInput.isKeyPressed(50)) {
                            this.changeSelection(0);
                            break;
                        }
                        if (KeyInput.isActionPressed(2) || KeyInput.isKeyPressed(56)) {
                            this.changeSelection(1);
                        }
                        break;
                    }
                    case 3: {
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(2, 2);
                        }
                        break;
                    }
                    case 4: {
                        // On the quit prompt, back returns to the in-game menu and confirm ends
                        // the run for the main menu.
                        if (KeyInput.isBack(_code)) {
                            this.changeScreen(2, 2);
                            break;
                        }
                        if (KeyInput.isConfirm(_code)) {
                            this.selectedMenuItem = 0;
                            this.changeScreen(1, 0);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Moves the grid cursor only once every cell is shown and no slide is held. Direction 0 goes
     * up a row, 1 down, 2 to the left column, 3 to the right; from index 3, up gives 1, down gives
     * 5, left gives 2 and right is refused.
     */
    private void moveCursor(final int _direction) {
        if (this.slidingOut || this.visibleRows != this.totalRows) {
            return;
        }
        switch (_direction) {
            case 0: {
                if (this.selectedButton >= 2) {
                    this.selectedButton -= 2;
                }
                break;
            }
            case 1: {
                if (this.selectedButton <= 3) {
                    this.selectedButton += 2;
                }
                break;
            }
            case 2: {
                if (this.selectedButton % 2 == 1) {
                    --this.selectedButton;
                }
                break;
            }
            case 3: {
                if (this.selectedButton % 2 == 0) {
                    ++this.selectedButton;
                }
                break;
            }
        }
    }
    
    /**
     * Turns music and sound effects on and puts the sound-on label into both menus' sound rows;
     * this only changes Settings.soundOn in memory, and startSlide is where Settings.save follows
     * a toggle.
     */
    private void enableSound() {
        Settings.soundOn = true;
        MainCanvas.sound.setMusicEnabled(true);
        MainCanvas.sound.setSoundEnabled(true);
        this.menuLabels[2] = this.labelSoundOn;
        this.subMenuLabels[0] = this.labelSoundOn;
    }
    
    private void disableSound() {
        Settings.soundOn = false;
        MainCanvas.sound.setMusicEnabled(false);
        MainCanvas.sound.setSoundEnabled(false);
        this.menuLabels[2] = this.labelSoundOff;
        this.subMenuLabels[0] = this.labelSoundOff;
    }
    
    /**
     * Moves the list selection with wrap-around, ignored until rows are all shown and while a
     * slide or transition is pending. The main menu wraps over 4 rows (from 0 up gives 3) and the
     * in-game menu over 3.
     */
    private void changeSelection(final int _direction) {
        if (this.slidingOut || this.visibleRows != this.totalRows || this.transitionPending) {
            return;
        }
        switch (this.screenState) {
            case 1: {
                if (this.screenSubState == 0) {
                    if (_direction == 0) {
                        if (this.selectedMenuItem > 0) {
                            --this.selectedMenuItem;
                            break;
                        }
                        this.selectedMenuItem = 3;
                        break;
                    }
                    if (_direction == 1) {
                        this.selectedMenuItem = (this.selectedMenuItem + 1) % 4;
                    }
                }
                break;
            }
            case 2: {
                if (this.screenSubState == 2) {
                    if (_direction == 0) {
                        if (this.selectedMenuItem > 0) {
                            --this.selectedMenuItem;
                            break;
                        }
                        this.selectedMenuItem = 2;
                        break;
                    }
                    if (_direction == 1) {
                        this.selectedMenuItem = (this.selectedMenuItem + 1) % 3;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Reloads settings and returns to 0/0, so the next update reloads every resource and rebuilds
     * the layout.
     */
    public final void reset() {
        Settings.load();
        this.screenState = 0;
        this.screenSubState = 0;
    }
    
    /**
     * After a pause outside state 0, live play is pushed straight into the in-game menu with every
     * sliding element reset off screen; then fading mode starts with the resume text in
     * footerArea.
     */
    @Override
    public final void resume() {
        if (this.screenState != 0) {
            MainCanvas.sound.stopAll();
            this.canInput = true;
            if (this.screenState == 2 && this.screenSubState == 0 && !this.showTitle && !this.dragging && !this.gameOver) {
                this.selectedMenuItem = 0;
                this.nextState = this.screenState;
                this.nextSubState = 2;
                this.enterScreen();
                this.resetPanels();
                this.resetMenuY();
                this.resetTopPanel();
                this.resetFooter();
            }
            this.fading = true;
            this.setFooterText(this.resumeLabel);
        }
    }
    
    /**
     * Outside state 0, stops and releases sound and raises canInput so play logic stays frozen.
     */
    @Override
    public final void pause() {
        if (this.screenState != 0) {
            MainCanvas.sound.stopAll();
            MainCanvas.sound.release();
            this.canInput = true;
        }
    }
    
    // Lays out menus and panels once the language has been chosen.
    private void startGame() {
        // Frees the grid sprite and drops the reference, since the grid is never shown again;
        // initPaddles and initBlocks need the lane slots built in update 0/1.
        this.transitioning = true;
        Resources.freeSprites(new int[] { 0 });
        this.bulletSprite = null;
        System.gc();
        this.initPaddles();
        this.initBlocks();
        this.timeElapsed = 0;
        this.displayTime = 0;
        // Menu buttons are centred between the banner's bottom and the badge strip. With banner
        // bottom 45, screen 320 and a 40-pixel panel the centre is 45 + 235 / 2 = 162; four
        // 40-pixel buttons with gap 5 span 175, so the first lands at 162 - 87 = 75. The
        // subtraction binds before the shift here too.
        final int menuSpacing = this.menuMaxY + this.headerHeight;
        final int bottomSpace = MainCanvas.screenHeight - menuSpacing - this.panelImage.getHeight();
        final int firstBtnY = menuSpacing + (bottomSpace >> 1);
        int gap = this.buttonImage.getHeight() >> 3;
        if (MainCanvas.screenHeight <= 160) {
            gap = 1;
        }
        else if (MainCanvas.screenHeight <= 224) {
            gap = 2;
        }
        int secondBtnY = firstBtnY - (4 * (this.buttonImage.getHeight() + gap) - gap >> 1);
        if (MainCanvas.screenHeight <= 220) {
            ++secondBtnY;
        }
        int menuBtnW = this.buttonImage.getWidth();
        // French, Italian, Spanish and Portuguese use the wide button image for menu rows; paint
        // detects this by comparing rectangle widths.
        if (Resources.language.compareTo("fr") == 0 || Resources.language.compareTo("it") == 0 || Resources.language.compareTo("es") == 0 || Resources.language.compareTo("pt") == 0) {
            menuBtnW = this.buttonWideImage.getWidth();
        }
        final int menuBtnX = (MainCanvas.screenWidth >> 1) - (menuBtnW >> 1);
        int menuBtnY = secondBtnY;
        this.menuItems = new Rect[4];
        for (int j = 0; j < 4; ++j) {
            this.menuItems[j] = new Rect(menuBtnX, menuBtnY, menuBtnW, this.buttonImage.getHeight());
            menuBtnY += this.buttonImage.getHeight() + gap;
        }
        int subBtnY = firstBtnY - (3 * (this.buttonImage.getHeight() + gap) - gap >> 1);
        this.subMenuItems = new Rect[3];
        for (int idx = 0; idx < 3; ++idx) {
            this.subMenuItems[idx] = new Rect(menuBtnX, subBtnY, menuBtnW, this.buttonImage.getHeight());
            subBtnY += this.buttonImage.getHeight() + gap;
        }
        // The help and about area sits below the top panel with a quarter-button margin and ends
        // above the badge strip; the scroll-arrow zones are placed just above and below the text
        // band.
        final int headerH = this.menuItemHeight >> 2;
        this.topPanelY = this.menuMaxY + this.topPanel.height + headerH;
        this.panelBottomY = MainCanvas.screenHeight - this.topPanelY - this.panelImage.getHeight() - headerH;
        if (MainCanvas.screenHeight <= 160) {
            this.topPanelY += this.font.getHeight() >> 2;
            this.panelBottomY -= this.font.getHeight() >> 1;
        }
        this.centerHeight = this.panelBottomY - (this.panelImage.getHeight() << 1) - (this.panelImage.getHeight() >> 2);
        this.centerTop = this.topPanelY + (this.panelBottomY >> 1) - (this.centerHeight >> 1);
        this.popupWidth = this.buttonWideImage.getWidth();
        final int leftPanelW = (MainCanvas.screenWidth >> 1) - (this.panelImage.getWidth() >> 1);
        final int leftPanelY = this.topPanelY + (this.panelBottomY >> 1) - (this.centerHeight >> 1) - this.panelImage.getHeight();
        this.controlZones[0] = new Rect(leftPanelW, leftPanelY, this.panelImage.getWidth(), this.panelImage.getHeight());
        final int rightPanelY = this.topPanelY + (this.panelBottomY >> 1) + (this.centerHeight >> 1);
        this.controlZones[1] = new Rect(leftPanelW, rightPanelY, this.panelImage.getWidth(), this.panelImage.getHeight());
        this.centerArea = new Rect((MainCanvas.screenWidth >> 1) - (this.popupWidth >> 1), this.topPanelY, this.popupWidth, this.panelBottomY);
        // Heights for the about popup and the results box grow with the font and are capped at the
        // available panelBottomY height.
        this.popupHeight = this.titleImage.getHeight() + (this.font.getHeight() << 1) + this.font.getHeight() - (this.font.getHeight() >> 2);
        this.endHeight = this.popupHeight + this.font.getHeight() * 3;
        if (MainCanvas.screenHeight <= 160) {
            this.endHeight -= this.font.getHeight();
        }
        if (this.endHeight > this.panelBottomY) {
            this.endHeight = this.panelBottomY;
        }
        this.endWidth = this.middleSprite.getWidth();
        this.scoreBoxHeight = this.font.getHeight() * 5 + (this.font.getHeight() >> 1) + (this.headerSprite.getHeight() << 1);
        if (MainCanvas.screenHeight >= 320) {
            this.scoreBoxHeight += this.font.getHeight();
        }
        this.resultBoxHeight = this.scoreBoxHeight + this.font.getHeight() * 3;
        if (MainCanvas.screenHeight <= 160) {
            this.resultBoxHeight -= this.font.getHeight() << 1;
        }
        else if (MainCanvas.screenHeight <= 224) {
            this.resultBoxHeight -= this.font.getHeight();
        }
        if (this.resultBoxHeight > this.panelBottomY) {
            this.resultBoxHeight = this.panelBottomY;
        }
        this.scoreBoxWidth = this.buttonWideImage.getWidth();
        // showTitle makes the first run show the instruction overlay; recordTime is seeded from
        // the saved best so the results screen can show the old value before updating it.
        this.showTitle = true;
        this.recordTime = Settings.bestScore;
        this.changeScreen(1, 0);
        if (Settings.soundOn) {
            this.enableSound();
            MainCanvas.sound.stopAll();
            MainCanvas.sound.play(0, -1);
        }
        else {
            this.disableSound();
        }
        this.transitioning = false;
    }
    
    /**
     * Rebuilds wrapped text and panel sizes for the current state, and runs after each enterScreen
     * and on resume. It resets both line counts to 1 first, then fills messageText, menuText and
     * the panel rectangles as the screen needs.
     */
    private void layoutTexts() {
        this.textLines = 1;
        this.textLinesF = 1;
        boolean useInfoLayout = false;
        switch (this.screenState) {
            case 0: {
                switch (this.screenSubState) {
                    case 4: {
                        this.setFooterText(Resources.texts[0].get(2));
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.screenSubState) {
                    case 3: {
                        this.setFooterText(Resources.texts[0].get(12));
                        break;
                    }
                    case 2: {
                        final StringBuffer about = new StringBuffer();
                        // The about text is the MIDlet-Name and MIDlet-Version application
                        // properties, upper-cased around a localised word, wrapped to the screen
                        // width.
                        about.append(AppHolder.midlet.getAppProperty("MIDlet-Name").toUpperCase()).append("\n");
                        about.append(Resources.texts[0].get(17)).append(" ");
                        about.append(AppHolder.midlet.getAppProperty("MIDlet-Version").toUpperCase());
                        this.messageText = new WrappedText(this.font);
                        this.messageText.wrap(about.toString(), MainCanvas.screenWidth);
                        this.centerArea.width = this.endWidth;
                        this.centerArea.x = (MainCanvas.screenWidth >> 1) - (this.centerArea.width >> 1);
                        this.centerArea.height = this.endHeight;
                        this.centerArea.y = (MainCanvas.screenHeight >> 1) - (this.centerArea.height >> 1);
                        break;
                    }
                    case 1: {
                        useInfoLayout = true;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.screenSubState) {
                    case 4: {
                        this.setFooterText(Resources.texts[0].get(14));
                        break;
                    }
                    case 3: {
                        useInfoLayout = true;
                        break;
                    }
                    case 1:
                    case 0: {
                        // Before the first run the instruction text is wrapped to seven eighths of
                        // the top panel's width and the panel grows by one font line per extra
                        // line; 3 lines with a 12-pixel font add 24.
                        if (this.screenSubState == 0 && this.showTitle) {
                            String topLabel = Resources.texts[0].get(25);
                            this.topPanel.height = this.menuItemHeight;
                            int tw = this.topPanel.width - (this.topPanel.width >> 3);
                            if (this.menuText == null) {
                                this.menuText = new WrappedText(this.font);
                            }
                            this.menuText.wrap(topLabel, tw);
                            this.textLinesF = this.menuText.getHeight() / this.font.getHeight();
                            if (this.textLinesF > 1) {
                                this.topPanel.height += (this.textLinesF - 1) * this.font.getHeight();
                            }
                        }
                        // The results box is centred on screen and labelHighScore is wrapped to
                        // seven eighths of its width, or three quarters on screens at least 320 ×
                        // 480.
                        this.centerArea.width = this.scoreBoxWidth;
                        this.centerArea.x = (MainCanvas.screenWidth >> 1) - (this.centerArea.width >> 1);
                        this.centerArea.height = this.resultBoxHeight;
                        this.centerArea.y = (MainCanvas.screenHeight >> 1) - (this.centerArea.height >> 1);
                        int mw = this.centerArea.width - (this.centerArea.width >> 3);
                        if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                            mw = this.centerArea.width - (this.centerArea.width >> 2);
                        }
                        this.messageText = new WrappedText(this.font);
                        this.messageText.wrap(this.labelHighScore, mw);
                        this.textLines = this.messageText.getHeight() / this.font.getHeight();
                        break;
                    }
                }
                break;
            }
        }
        // Help text is two texts separated by blank lines, wrapped in smallFont when it exists.
        // scrollMax is text height minus band height, so 300 pixels of text in a 200-pixel band
        // can scroll 100.
        if (useInfoLayout) {
            this.transitioning = true;
            String temp = Resources.texts[0].get(26) + "\n\n\n";
            temp += Resources.texts[0].get(28);
            this.centerArea.width = this.popupWidth;
            this.centerArea.x = (MainCanvas.screenWidth >> 1) - (this.centerArea.width >> 1);
            this.centerArea.height = this.panelBottomY;
            this.centerArea.y = this.topPanelY;
            int tw = this.centerArea.width - (this.centerArea.width >> 3);
            if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
                tw = this.centerArea.width - (this.centerArea.width >> 2);
            }
            if (this.smallFont != null) {
                this.messageText = new WrappedText(this.smallFont);
                this.messageText.wrap(temp, tw);
                this.textLines = this.messageText.getHeight() / this.smallFont.getHeight();
            }
            else {
                this.messageText = new WrappedText(this.font);
                this.messageText.wrap(temp, tw);
                this.textLines = this.messageText.getHeight() / this.font.getHeight();
            }
            this.scrollOffset = 0;
            this.scrollMax = this.messageText.getHeight() - this.centerHeight;
            this.transitioning = false;
        }
    }
    
    /**
     * Queues a move to another screen and is ignored while one is pending. Leaving state 0 for the
     * menus first sets the arrow wiggle size. A pending sound toggle returns before anything
     * hides. From states 1 and 2 the badges, top panel and footer are sent off screen, and the
     * banner too except between a menu and its own exit prompt. State 0 switches at once; other
     * states wait for update.
     */
    private void changeScreen(final int _nextState, final int _nextSubState) {
        if (this.transitionPending) {
            return;
        }
        this.canInput = true;
        if (this.screenState == 0 && _nextState == 1) {
            this.slideUnit = MainCanvas.screenWidth / 120;
            if (this.slideUnit < 1) {
                this.slideUnit = 1;
            }
            this.slideDirection = 1;
            this.slideOffset = -this.slideUnit;
        }
        if (this.toggleSound) {
            return;
        }
        if (this.screenState != 0) {
            this.refreshPanelState();
            if ((this.screenState != 1 || _nextState != 1 || ((this.screenSubState != 0 || _nextSubState != 3) && (this.screenSubState != 3 || _nextSubState != 0))) && (this.screenState != 2 || _nextState != 2 || ((this.screenSubState != 2 || _nextSubState != 4) && (this.screenSubState != 4 || _nextSubState != 2))) && (this.screenState != 2 || _nextState != 1 || this.screenSubState != 4 || _nextSubState != 0)) {
                this.refreshMenuState();
            }
            this.refreshTopPanelState();
            this.refreshFooterState();
        }
        this.nextState = _nextState;
        this.nextSubState = _nextSubState;
        if (this.screenState != 0) {
            this.transitionPending = true;
        }
        else {
            this.enterScreen();
        }
    }
    
    /**
     * Like changeScreen, but also holds the screen briefly with slidingOut so the selection arrows
     * wiggle first. _back marks a fresh run and _sound flips and saves the sound setting without
     * leaving the screen, in which case nothing is sent off screen.
     */
    private void startSlide(final int _nextState, final int _nextSubState, final boolean _back, final boolean _sound) {
        if (this.slidingOut || this.transitionPending) {
            return;
        }
        this.canInput = true;
        this.transitionPending = true;
        this.slidingOut = true;
        this.slideTimer = 1;
        this.nextState = _nextState;
        this.nextSubState = _nextSubState;
        this.slideIsBack = _back;
        this.toggleSound = _sound;
        if (_sound) {
            Settings.soundOn = !Settings.soundOn;
            Settings.save();
            if (Settings.soundOn) {
                this.enableSound();
                MainCanvas.sound.stopAll();
                MainCanvas.sound.play(0, -1);
                return;
            }
            this.disableSound();
        }
        else {
            if (this.screenState != 0) {
                this.refreshPanelState();
                if ((this.screenState != 1 || _nextState != 1 || ((this.screenSubState != 0 || _nextSubState != 3) && (this.screenSubState != 3 || _nextSubState != 0))) && (this.screenState != 2 || _nextState != 2 || ((this.screenSubState != 2 || _nextSubState != 4) && (this.screenSubState != 4 || _nextSubState != 2))) && (this.screenState != 2 || _nextState != 1 || this.screenSubState != 4 || _nextSubState != 0)) {
                    this.refreshMenuState();
                }
                this.refreshTopPanelState();
                this.refreshFooterState();
            }
        }
    }
    
    /**
     * Makes the queued state current, sets how many rows its reveal counts through, runs
     * per-screen setup, and finally rebuilds texts. totalRows is one past the last row index, so
     * visibleRows == totalRows also means the reveal has finished.
     */
    private void enterScreen() {
        System.gc();
        this.screenState = this.nextState;
        this.screenSubState = this.nextSubState;
        switch (this.screenState) {
            case 0: {
                this.setRowCount(1);
                switch (this.screenSubState) {
                    case 2: {
                        this.splashTimer = GameScreen.splashDelay;
                        break;
                    }
                    case 3: {
                        this.setRowCount(6);
                        break;
                    }
                    case 4: {
                        // The language chosen on the grid is applied here, and every label string
                        // plus both menu label arrays are read from the loaded text table.
                        Resources.setLanguage(this.languageCodes[this.selectedButton]);
                        Resources.loadTexts(0);
                        this.selectedMenuItem = 0;
                        this.labelPlay = Resources.texts[0].get(7);
                        this.labelOptions = Resources.texts[0].get(10);
                        this.labelAbout = Resources.texts[0].get(8);
                        this.labelSoundOn = Resources.texts[0].get(9) + " " + Resources.texts[0].get(15);
                        this.labelSoundOff = Resources.texts[0].get(9) + " " + Resources.texts[0].get(16);
                        Resources.texts[0].get(20);
                        this.labelBack = Resources.texts[0].get(13);
                        this.labelRestart = Resources.texts[0].get(21);
                        this.labelScore = Resources.texts[0].get(22);
                        this.labelBest = Resources.texts[0].get(23);
                        this.labelHighScore = Resources.texts[0].get(24);
                        if (Settings.soundOn) {
                            this.menuLabels = new String[] {
                                this.labelPlay, this.labelAbout, this.labelSoundOn, this.labelOptions
                            };
                            this.subMenuLabels = new String[] {
                                this.labelSoundOn, this.labelAbout, this.labelBack
                            };
                        }
                        else {
                            this.menuLabels = new String[] {
                                this.labelPlay, this.labelAbout, this.labelSoundOff, this.labelOptions
                            };
                            this.subMenuLabels = new String[] {
                                this.labelSoundOff, this.labelAbout, this.labelBack
                            };
                        }
                        this.resumeLabel = Resources.texts[0].get(19);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.screenSubState) {
                    case 0: {
                        this.setRowCount(4);
                        break;
                    }
                    default: {
                        this.setRowCount(1);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.screenSubState) {
                    case 0: {
                        this.setRowCount(1);
                        // Clearing canInput is what lets update run the play logic for the new
                        // screen.
                        this.canInput = false;
                        break;
                    }
                    case 1: {
                        this.setRowCount(5);
                        // The best score is raised and saved as the results screen is entered,
                        // while recordTime still holds the old best until the reveal updates it.
                        if (this.timeElapsed > Settings.bestScore) {
                            Settings.bestScore = this.timeElapsed;
                        }
                        Settings.save();
                        break;
                    }
                    case 2: {
                        this.setRowCount(3);
                        break;
                    }
                    default: {
                        this.setRowCount(1);
                        break;
                    }
                }
                break;
            }
        }
        this.layoutTexts();
    }
    
    /**
     * Puts both corner badges fully off screen and clears all their slide flags.
     */
    private void resetPanels() {
        this.leftPanelX = this.panelImage.getWidth();
        this.rightPanelX = this.panelImage.getWidth();
        this.leftSlideIn = false;
        this.leftSliding = false;
        this.rightSlideIn = false;
        this.rightSliding = false;
    }
    
    /**
     * Cancels any slide-in and marks each badge that is at least partly visible to slide off.
     */
    private void refreshPanelState() {
        this.leftSlideIn = false;
        this.rightSlideIn = false;
        if (this.leftPanelX != this.panelImage.getWidth()) {
            this.leftSliding = true;
        }
        else {
            this.leftSliding = false;
        }
        if (this.rightPanelX != this.panelImage.getWidth()) {
            this.rightSliding = true;
        }
        else {
            this.rightSliding = false;
        }
    }
    
    /**
     * Hides badges at one and a half times scrollSpeed and shows them at scrollSpeed, clamped at
     * their end positions. Showing waits for no pending transition, and on the results screen
     * waits for stage 5 unless in resumed mode. With scrollSpeed 11 a badge hides 16 pixels and
     * shows 11 pixels per tick.
     */
    private void slideLeftPanels() {
        if (this.panelImage != null) {
            if (this.leftSliding || this.rightSliding) {
                if (this.leftPanelX != this.panelImage.getWidth()) {
                    this.leftPanelX += this.scrollSpeed + (this.scrollSpeed >> 1);
                    if (this.leftPanelX >= this.panelImage.getWidth()) {
                        this.leftPanelX = this.panelImage.getWidth();
                    }
                }
                else {
                    this.leftSliding = false;
                    this.leftSlideIn = false;
                }
                if (this.rightPanelX != this.panelImage.getWidth()) {
                    this.rightPanelX += this.scrollSpeed + (this.scrollSpeed >> 1);
                    if (this.rightPanelX >= this.panelImage.getWidth()) {
                        this.rightPanelX = this.panelImage.getWidth();
                    }
                }
                else {
                    this.rightSliding = false;
                    this.rightSlideIn = false;
                }
            }
            else if ((this.leftSlideIn || this.rightSlideIn) && !this.transitionPending && (this.screenState != 2 || this.screenSubState != 1 || this.stage >= 5 || this.fading)) {
                if (this.leftSlideIn && this.leftPanelX != 0) {
                    this.leftPanelX -= this.scrollSpeed;
                    if (this.leftPanelX <= 0) {
                        this.leftPanelX = 0;
                    }
                }
                if (this.rightSlideIn && this.rightPanelX != 0) {
                    this.rightPanelX -= this.scrollSpeed;
                    if (this.rightPanelX <= 0) {
                        this.rightPanelX = 0;
                    }
                }
            }
        }
        else {
            if (this.rightSliding) {
                this.rightSliding = false;
            }
            if (this.rightSlideIn) {
                this.rightSlideIn = false;
            }
        }
    }
    
    /**
     * The footer rests a quarter of its height below the top, plus an eighth more in portrait, and
     * starts fully above the screen.
     */
    private void resetFooter() {
        this.footerTargetY = this.footerImage.getHeight() >> 2;
        if (MainCanvas.screenHeight > MainCanvas.screenWidth) {
            this.footerTargetY += this.footerImage.getHeight() >> 3;
        }
        this.footerY = -this.footerImage.getHeight();
        this.footerShowing = false;
        this.footerHiding = false;
    }
    
    /**
     * Cancels showing and marks the footer to hide if it is not already fully above the screen.
     */
    private void refreshFooterState() {
        this.footerShowing = false;
        if (this.footerY != -this.footerImage.getHeight()) {
            this.footerHiding = true;
        }
        else {
            this.footerHiding = false;
        }
    }
    
    /**
     * Hides the footer upward at one and a half times scrollSpeed and shows it downward at three
     * quarters of it, clamped at both ends; with scrollSpeed 11 that is 16 and 9 pixels per tick.
     */
    private void slideFooter() {
        if (this.footerImage != null) {
            if (this.footerHiding) {
                if (this.footerY == -this.footerImage.getHeight()) {
                    this.footerHiding = false;
                    this.footerShowing = false;
                    return;
                }
                this.footerY -= this.scrollSpeed + (this.scrollSpeed >> 1);
                if (this.footerY <= -this.footerImage.getHeight()) {
                    this.footerY = -this.footerImage.getHeight();
                }
            }
            else if (this.footerShowing && !this.transitionPending) {
                if (this.footerY == this.footerTargetY) {
                    this.footerShowing = false;
                    return;
                }
                this.footerY += this.scrollSpeed - (this.scrollSpeed >> 2);
                if (this.footerY >= this.footerTargetY) {
                    this.footerY = this.footerTargetY;
                }
            }
        }
        else {
            if (this.footerShowing) {
                this.footerShowing = false;
            }
            if (this.footerHiding) {
                this.footerHiding = false;
            }
        }
    }
    
    /**
     * Puts the top panel fully above the screen with no slide running.
     */
    private void resetTopPanel() {
        this.topPanel.y = -this.topPanel.height;
        this.topPanelShowing = false;
        this.topPanelHiding = false;
    }
    
    /**
     * Cancels showing and marks the top panel to hide if it is not already fully above the screen.
     */
    private void refreshTopPanelState() {
        this.topPanelShowing = false;
        if (this.topPanel.y != -this.topPanel.height) {
            this.topPanelHiding = true;
        }
        else {
            this.topPanelHiding = false;
        }
    }
    
    /**
     * Hides the top panel at one and a half times scrollSpeed and lowers it to menuMaxY at
     * scrollSpeed, clamped at both ends; showing waits while a transition is pending.
     */
    private void slideTopPanel() {
        if (this.topPanel != null) {
            if (this.topPanelHiding) {
                if (this.topPanel.y == -this.topPanel.height) {
                    this.topPanelHiding = false;
                    this.topPanelShowing = false;
                    return;
                }
                this.topPanel.y -= this.scrollSpeed + (this.scrollSpeed >> 1);
                if (this.topPanel.y <= -this.topPanel.height) {
                    this.topPanel.y = -this.topPanel.height;
                }
            }
            else if (this.topPanelShowing && !this.transitionPending) {
                if (this.topPanel.y == this.menuMaxY) {
                    this.topPanelShowing = false;
                    return;
                }
                this.topPanel.y += this.scrollSpeed;
                if (this.topPanel.y >= this.menuMaxY) {
                    this.topPanel.y = this.menuMaxY;
                }
            }
        }
        else {
            if (this.topPanelHiding) {
                this.topPanelHiding = false;
            }
            if (this.topPanelShowing) {
                this.topPanelShowing = false;
            }
        }
    }
    
    /**
     * Puts the banner fully above the screen with no slide running.
     */
    private void resetMenuY() {
        this.menuY = -this.headerHeight;
        this.menuHiding = false;
        this.menuShowing = false;
    }
    
    /**
     * Cancels showing and marks the banner to hide if it is not already at -headerHeight.
     */
    private void refreshMenuState() {
        this.menuShowing = false;
        if (this.menuY != -this.headerHeight) {
            this.menuHiding = true;
        }
        else {
            this.menuHiding = false;
        }
    }
    
    /**
     * Hides the banner at three times scrollSpeed and lowers it at twice scrollSpeed, clamped at
     * both ends. Reaching either end falls through to the last line, which clears menuShowing.
     */
    private void slideMenu() {
        if (this.menuHiding) {
            if (this.menuY != -this.headerHeight) {
                this.menuY -= (this.scrollSpeed << 1) + this.scrollSpeed;
                if (this.menuY <= -this.headerHeight) {
                    this.menuY = -this.headerHeight;
                }
                return;
            }
            this.menuHiding = false;
        }
        else {
            if (!this.menuShowing || this.transitionPending) {
                return;
            }
            if (this.menuY != this.menuMaxY) {
                this.menuY += this.scrollSpeed << 1;
                if (this.menuY >= this.menuMaxY) {
                    this.menuY = this.menuMaxY;
                }
                return;
            }
        }
        this.menuShowing = false;
    }
    
    /**
     * Restarts the staggered reveal with nothing shown; -1 keeps even row 0 hidden until the first
     * interval passes.
     */
    private void setRowCount(final int _rows) {
        this.rowTimer = 0;
        this.visibleRows = -1;
        this.totalRows = _rows;
    }
    
    /**
     * Reveals one more row every 20 units in state 0 or in resumed mode and every 50 otherwise,
     * but only when no transition is pending and the banner, top panel and footer have stopped
     * showing. For 4 rows at 50 units, rows 0 to 3 appear at 50 to 200 and the reveal completes at
     * 250.
     */
    private void updateRows(final long _elapsed) {
        if (this.transitionPending) {
            return;
        }
        int interval = (this.screenState == 0) ? 20 : 50;
        boolean ready = false;
        if (this.fading) {
            interval = 20;
            ready = true;
        }
        else if (!this.menuShowing && !this.topPanelShowing && !this.footerShowing) {
            ready = true;
        }
        if (ready && this.visibleRows < this.totalRows) {
            this.rowTimer += (int)_elapsed;
            if (this.rowTimer >= interval) {
                this.rowTimer -= interval;
                ++this.visibleRows;
                if (this.visibleRows > this.totalRows) {
                    this.visibleRows = this.totalRows;
                }
            }
        }
    }
    
    /**
     * While slidingOut, swings slideOffset by slideUnit and turns at each end; with unit 2 it goes
     * -2, 0, 2, then back through 0 to -2.
     */
    private void updateSlideIn() {
        if (this.slidingOut) {
            if (this.slideDirection > 0) {
                if (this.slideOffset < this.slideUnit) {
                    this.slideOffset += this.slideUnit;
                }
                else {
                    this.slideDirection = -1;
                }
            }
            else if (this.slideOffset > -this.slideUnit) {
                this.slideOffset -= this.slideUnit;
            }
            else {
                this.slideDirection = 1;
            }
        }
    }
    
    /**
     * Wraps the label to seven eighths of footerArea's width and grows the area by one font line
     * per extra wrapped line, starting from one button height.
     */
    private void setFooterText(final String _label) {
        this.footerArea.height = this.menuItemHeight;
        final int tw = this.footerArea.width - (this.footerArea.width >> 3);
        this.messageText = new WrappedText(this.font);
        this.messageText.wrap(_label, tw);
        this.textLines = this.messageText.getHeight() / this.font.getHeight();
        if (this.textLines > 1) {
            this.footerArea.height += (this.textLines - 1) * this.font.getHeight();
        }
    }
    
    /**
     * The left paddle starts on slot 0 and the right on slot 3, both just below the screen. They
     * rest above the taller tile; a 320-pixel screen with a 158-pixel sprite and a 54-pixel tile
     * rests them at 108.
     */
    private void initPaddles() {
        this.paddleFrame[0] = 0;
        this.paddleFrame[1] = 1;
        this.paddleRestY = MainCanvas.screenHeight - this.paddleSprite.getHeight();
        this.paddleRestY -= ((this.tileNormal.getHeight() > this.tileAlt.getHeight()) ? this.tileNormal.getHeight() : this.tileAlt.getHeight());
        this.paddleX[0] = this.paddleSlots[this.paddleFrame[0]] - (this.paddleWidth >> 1);
        this.paddleX[1] = this.paddleSlots[this.paddleFrame[1] + 2] - (this.paddleWidth >> 1);
        this.paddles[0] = new Rect(this.paddleX[0], MainCanvas.screenHeight + this.spriteOffsetY, this.paddleWidth, this.paddleHeight);
        this.paddles[1] = new Rect(this.paddleX[1], MainCanvas.screenHeight + this.spriteOffsetY, this.paddleWidth, this.paddleHeight);
    }
    
    /**
     * Builds ten blocks per side going upward: the first one or two row heights above the screen
     * top, each next one a random two or more rows higher. A row is the paddle sprite height plus
     * an eighth, so 158 gives 177. Kind, lane and inset size follow the same rules as placeBlock.
     */
    private void initBlocks() {
        this.leftRowY = 0;
        this.rightRowY = 0;
        this.rowHeight = this.paddleSprite.getHeight();
        this.rowHeight += this.paddleSprite.getHeight() >> 3;
        for (int i = 0; i < 10; ++i) {
            if (i == 0) {
                this.leftRowY = -(this.rowHeight * (1 + RandomUtil.nextInt(2)));
                this.rightRowY = -(this.rowHeight * (1 + RandomUtil.nextInt(2)));
            }
            else {
                this.leftRowY -= this.rowHeight * (2 + RandomUtil.nextInt(4));
                this.rightRowY -= this.rowHeight * (2 + RandomUtil.nextInt(4));
            }
            this.leftBlockType[i] = RandomUtil.nextInt(2);
            int lx;
            int lw;
            int lh;
            if (this.leftBlockType[i] == 0) {
                lx = this.paddleSlots[RandomUtil.nextInt(2)] - (this.tileNormal.getWidth() >> 1) + this.blockOffsetX;
                lw = this.tileNormal.getWidth() - this.blockOffsetX;
                lw -= this.blockOffsetX;
                lh = this.tileNormal.getHeight() - this.blockOffsetY - this.blockGapY;
            }
            else {
                lx = this.paddleSlots[RandomUtil.nextInt(2)] - (this.tileAlt.getWidth() >> 1) + this.altOffsetX;
                lw = this.tileAlt.getWidth() - this.altOffsetX;
                lw -= this.altOffsetX;
                lh = this.tileAlt.getHeight() - this.altOffsetY - this.altGap;
            }
            this.leftBlocks[i] = new Rect(lx, this.leftRowY, lw, lh);
            this.rightBlockType[i] = RandomUtil.nextInt(2);
            int rx;
            int rw;
            int rh;
            if (this.rightBlockType[i] == 0) {
                rx = this.paddleSlots[2 + RandomUtil.nextInt(2)] - (this.tileNormal.getWidth() >> 1) + this.blockOffsetX;
                rw = this.tileNormal.getWidth() - this.blockOffsetX;
                rw -= this.blockOffsetX;
                rh = this.tileNormal.getHeight() - this.blockOffsetY - this.blockGapY;
            }
            else {
                rx = this.paddleSlots[2 + RandomUtil.nextInt(2)] - (this.tileAlt.getWidth() >> 1) + this.altOffsetX;
                rw = this.tileAlt.getWidth() - this.altOffsetX;
                rw -= this.altOffsetX;
                rh = this.tileAlt.getHeight() - this.altOffsetY - this.altGap;
            }
            this.rightBlocks[i] = new Rect(rx, this.rightRowY, rw, rh);
        }
    }
    
    /**
     * Records which block ended the run and restarts the blink and hold timers; dragging then
     * stops play logic in update and blinkOn starts visible.
     */
    private void setLastTouch(final int _side, final int _idx) {
        if (_side == 0) {
            this.lastLeft = _idx;
        }
        else if (_side == 1) {
            this.lastRight = _idx;
        }
        this.blinkTimer = 0;
        this.holdTimer = 0;
        this.dragging = true;
        this.blinkOn = true;
    }
}
