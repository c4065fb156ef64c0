/*
 * Runs every view of a sliding-tile track puzzle. The views are a timed title, a six-button
 * language menu, intro text, a mode list with help and about overlays, a paged level grid, and a
 * board. On the board, swipes slide tiles into empty cells until a track joins the start tile to a
 * type 3 tile, and a figure then walks along it. The host calls tick once per frame, paint on
 * repaint, and the pointer and visibility callbacks. setScreen and setSubState decide which images
 * and sprites are loaded, which bottom buttons exist, and which branch of tick, paint and
 * pointerReleased runs. Levels and hint scripts are digit strings in two bundled resources whose
 * record boundaries are indexed once on the title screen. Progress lives in the static GameProfile
 * fields and is saved after each change. Some animation, such as tile sliding, the hint arrow and
 * the result stars, advances inside paint, so it moves once per repaint rather than once per tick.
 */
package sk.minotra.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppConfig;
import sk.minotra.GameAssets;
import sk.minotra.GameMidlet;
import sk.minotra.GameProfile;
import sk.minotra.MainCanvas;
import sk.minotra.engine.HitRect;
import sk.minotra.engine.RandomUtil;
import sk.minotra.engine.SpritePool;
import sk.minotra.level.Tile;
import sk.minotra.level.TransformMap;
import sk.minotra.e.Storage;
import sk.minotra.font.BitmapFont;

/**
 * Every callback branches on screen and screenState, plus subState for overlays, so the same tap
 * or frame does different work in each view. setScreen and openSubState keep these three values in
 * step with the loaded assets and the bottom buttons.
 */
public final class LevelScreen implements Renderable
{

    private final MainCanvas canvas;

    private Font font;
    private BitmapFont fontMain, fontModeA, fontModeB, fontModeC, fontBody, fontLocked, fontLevel;
    private BitmapFont[] fonts;

    private int screen = -1;        // 0 = splash, 1 = menu, 2 = game
    /**
     * The view within screen. On screen 0, view 0 is the timed title, 1 is the six-button menu
     * that sets the language path, and 2 is the intro text. On screen 1, view 0 is the mode list
     * and 1 is the level grid. Screen 2 only uses 0.
     */
    private int screenState = -1;
    /**
     * Id of the button under the current press, or -1. Ids 0 to 16 select a frame of the shared
     * button sprite and an entry of buttonLabels. Level cells use 17 plus the level index. The id
     * is set in pointerPressed, acted on in pointerReleased, and then cleared.
     */
    private int hovered = -1;
    /**
     * Index of the level-grid page on show. Page p starts at level p * gridSize.
     */
    private int page;

    private int width, height;
    private int centerX, centerY;
    /**
     * Serves two counters. On the title view it accumulates milliseconds until 3000. After
     * finishLevel resets it to 0, drawResult counts paints with it to reveal stars one by one.
     */
    private int introTimer;
    /**
     * Highest mode index the mode list lets the player open. setScreen derives it from the total
     * stars: 120 opens mode 1 and 300 opens mode 2.
     */
    private int unlockedTier;
    /**
     * dragDx shifts every grid cell horizontally while a drag is in progress and is reset to 0 on
     * release. scrollY is the vertical offset of the help text, which is zero or negative.
     */
    private int dragDx, scrollY;
    /**
     * Overlay on the current view. 0 is none. 1 is the prompt whose buttons 0 and 1 turn sound off
     * or on before the mode list. 2 is help, 3 is about, 4 is pause and 5 is the level result.
     */
    private int subState;
    /**
     * Milliseconds left until one hint is given back. tick only counts it down while
     * GameProfile.lives is 0. setScreen copies it to and from GameProfile.refillSeconds so the
     * wait survives restarts.
     */
    private long timeMs;
    /**
     * Where the current press began. Taps, swipe directions, page drags and help scrolling are all
     * measured from this point.
     */
    private int touchX, touchY;
    /**
     * scrollBase is scrollY when the drag began, so a drag adds to the previous scroll. dragDir is
     * the page step of -1, 0 or +1 that pointerReleased applies to page.
     */
    private int scrollBase, dragDir;

    private String[] modeNames;
    private String[] buttonLabels;

    // first 720 entries hold the record starts, the next 720 the record ends
    private int[] levelOffsets;
    /**
     * Same layout as levelOffsets, but for the hint resource: record starts in the first 720
     * entries and last-digit positions in the next 720.
     */
    private int[] hintOffsets;

    /**
     * Sum of cellStars for each of the three modes. It is rebuilt each time screen 1 is entered.
     */
    private int[] starTotals;
    /**
     * Distances into the current tile at which drawPlayer switches the walk or cheer frame. It is
     * rebuilt by every updatePlayerSprite call.
     */
    private int[] frameThresholds;
    /**
     * Stars from 0 to 3 for each level of each mode. There are 720 entries: three modes of 240
     * levels, indexed by recordIndex. Scores are filled in from the saved profile by loadStars and
     * raised during play.
     */
    private byte[] cellStars = new byte[720];

    /**
     * Digits of the current level's hint record. nextHint reads them in triples starting at
     * hintPos.
     */
    private byte[] hintData;

    /**
     * These three arrays are indexed by direction: 0 up, 1 right, 2 down, 3 left. The side sprite
     * fills both 1 and 3, and updatePlayerSprite mirrors it for 3.
     */
    private Sprite[] idleSprites;
    private Sprite[] walkSprites;
    private Sprite[] cheerSprites;

    /**
     * The final fields down to cellInsetLarge are fixed once per device in the constructor.
     * bottomMargin and lineSpacing depend on screen width and the rest on screen height.
     */
    private final int columnGap;
    private final int rowGap;
    private final int cellGap;
    private final int lineOffset;
    private final int pad;
    private final int lineSpacing;
    private final int bottomMargin;
    private final int innerPad;
    private final int topPad;
    private final int listTop;
    private final int statsOffset;
    /**
     * Pixels the figure moves per step. slowStep is used in mode 2 until the launch button is held
     * or a hint replay starts, and normalStep is used everywhere else.
     */
    private final int slowStep;
    private final int normalStep;
    /**
     * Ticks the figure waits between steps during the slow walk of mode 2. turnDelay is the wait
     * between frames of the intro and failure animations.
     */
    private final int pauseTicks;
    private final int turnDelay;
    private final int headOffset;
    /**
     * Pixels a swapped tile slides per paint in drawBoard. arrowStep is the pixels the hint arrow
     * moves per paint.
     */
    private final int moveStep;
    private final int arrowStep;
    /**
     * cellInsetSmall is the vertical row overlap for 4x4 boards and cellInsetLarge the overlap for
     * any other size. startLevel copies one of them into cellInset.
     */
    private final int cellInsetSmall;
    private final int cellInsetLarge;

    /**
     * Six language buttons laid out in three rows of two. The entry at index i chooses
     * GameAssets.languageCodes[i].
     */
    private HitRect[] menuRects = new HitRect[6];

    /**
     * Cells per grid page, sized in setScreen to fit between the top and bottom bars. gridSize
     * equals gridCols * gridRows.
     */
    private int gridCols, gridRows, gridSize;
    /**
     * Pages needed to show 240 levels, rounded up.
     */
    private int pageCount;

    private String[] helpLinesA;
    private String[] helpLinesB;
    private String[] introLines;
    private String[] helpLinesC;
    private String[] aboutLines;
    private String[] failedLines;
    private String[] starsLines;
    private String[] helpLinesD;
    private String[] helpLinesE;

    private Image titleImage;
    private Image panelImage;
    private Image tileImage;
    private Image floorImage;
    private Image headerImage;
    private Image headerAltImage;
    private Image footerImage;
    private Image barImage;
    private Image bottomBarImage;
    private Image levelBgA;
    private Image levelBgB;
    private Image levelBgC;
    private Image levelBadgeA;
    private Image levelBadgeB;
    private Image levelBadgeC;
    private Image levelBadge;
    private Image badgeImage;
    private Image badgeWideImage;
    private Image lockImage;
    private Image markImage;
    private Image shadowImage;
    private Image markerImageA;
    private Image markerImageB;
    private Image markerImageC;
    private Image starCountImage;
    private Image selectRing;
    private Image cursorRing;
    private Image cursorShadow;
    private Image cellHighlight;
    private Image goalHighlight;
    private Image statsBgImage;
    private Image dustImageA;
    private Image dustImageB;
    private Image flowArrow;
    private Image flowSource;
    private Image emptyHint;

    private Sprite menuSprite;
    private Sprite iconSprite;
    private Sprite iconSpriteAlt;
    private Sprite counterSpriteA;
    private Sprite counterSpriteB;
    private Sprite tileSprite;
    private Sprite pipSprite;
    private Sprite tipSprite;
    private Sprite heartSprite;
    private Sprite boardSprite;
    private Sprite pulseSprite;
    private Sprite hintSprite;
    private Sprite idleSpriteDown;
    private Sprite idleSpriteUp;
    private Sprite idleSpriteSide;
    private Sprite walkSpriteDown;
    private Sprite walkSpriteUp;
    private Sprite walkSpriteSide;
    private Sprite cheerSpriteDown;
    private Sprite cheerSpriteUp;
    private Sprite cheerSpriteSide;
    private Sprite pathSprite;

    /**
     * Size of the icon sprite that every bottom, pause, result, sound and pause-corner button is
     * drawn with and hit-tested by.
     */
    private int menuBtnW, menuBtnH;
    private int viewW, viewH;
    private int headerH;
    private int footerH;
    private int tileW;
    private int tileH;
    private int floorW;
    private int floorH;
    private int bottomBarH;
    private int pipW;
    private int boardW;
    private int boardH;
    private int starCountW;
    private int heartW;
    private int heartH;
    private int hintW;
    private int hintH;
    private int badgeW;
    private int badgeH;
    private int badgeWideW;
    private int badgeWideH;
    private int statsW;
    private int statsH;
    private int tipW;
    private int tipH;
    private int levelBadgeW;
    private int levelBadgeH;
    private int tilesAcross;
    private int tilesDown;
    private int floorAcross;
    private int floorDown;
    /**
     * Top-left of the centred panel built from the header image with the footer image below it.
     * viewW and viewH are its size.
     */
    private int viewX;
    private int viewY;
    private int statsX;
    private int statsY;
    /**
     * Font index used for the current mode's name: 1, 2 or 3 for modes 0, 1 and 2. pointerReleased
     * sets it together with levelBadge.
     */
    private int labelFont;
    /**
     * Pixels by which consecutive board rows overlap. rowY uses it, and placeBall uses it for top
     * and bottom entries.
     */
    private int cellInset;
    /**
     * Lower edge of the grid's top bar. It is also the upper limit of the band where horizontal
     * drags turn pages.
     */
    private int topBarY;
    /**
     * Lower edge of the game top bar. The board is centred between this line and bottomY.
     */
    private int badgeBarY;
    /**
     * Top of the bottom button area. The panel, menus, grid and board are all centred in the space
     * above it.
     */
    private int bottomY;
    /**
     * Total pixel height of the wrapped intro text. helpHeight and statHeight hold the same for
     * help and about. Each is computed once when its lines are first wrapped.
     */
    private int listHeight;
    private int helpHeight;
    private int statHeight;

    /**
     * Hit areas of the bottom buttons. There are five slots on screens 0 and 1 and four in the
     * game, rebuilt whenever the screen changes. Slot i holds button bottomIds[i], and -1 means
     * the slot is empty.
     */
    private HitRect[] bottomRects;
    private HitRect[] modeRects = new HitRect[3];
    /**
     * Cell rectangles of one grid page. Slot i shows level page * gridSize + i.
     */
    private HitRect[] gridRects;
    private HitRect[] resultRects;
    private HitRect[] pauseRects;
    /**
     * Three decorative points scattered at random over the board on the first paint of each level.
     */
    private HitRect[] markerSpots = new HitRect[3];
    /**
     * The figure's foot point in x and y, with the size of the walk sprite. Tick steps this point,
     * drawBoard carries it along when its tile slides, and drawPlayer draws around it.
     */
    private HitRect ball;
    /**
     * Top-right sound and pause buttons of the game view. They are hit-tested in pointerPressed on
     * every screen size but drawn only on screens taller than 480.
     */
    private HitRect soundRect;
    private HitRect pauseRect;

    /**
     * Parallel to undoStack. Each entry is the direction that slides the matching tile back.
     */
    private int[] undoDirs;
    /**
     * In mode 0, the board cell index of each of the three collectibles, or -1 once collected.
     * swapTiles moves an index along with the tile that leaves that cell.
     */
    private int[] slotCells = new int[3];
    /**
     * Button ids for the bottom slots, pause panel and result panel. setSubState sets them, and
     * they match bottomRects, pauseRects and resultRects position by position.
     */
    private int[] bottomIds;
    private int[] resultIds;
    private int[] pauseIds;

    /**
     * The board in row-major order, with cell index boardSize * row + col. swapTiles keeps each
     * tile's row and col equal to its slot in this array.
     */
    private Tile[] tiles;
    /**
     * Tiles moved by the player, most recent last. undoCount entries are valid and the array grows
     * by 10 when full.
     */
    private Tile[] undoStack;
    /**
     * The type 2 tile found while parsing the level. advanceTile(null) starts the walk here.
     */
    private Tile startTile;
    /**
     * Tile the figure is walking through. It becomes null when the next tile does not connect, and
     * the level is then lost.
     */
    private Tile currentTile;
    /**
     * Tile that drawBoard is still sliding toward its new cell. While it is non-null, canMove
     * refuses swipes and the walk waits if the goal is reached.
     */
    private Tile movingTile;
    /**
     * Tile the figure was last placed on, with ballExit its exit side. checkPath traces the track
     * from here, and drawBoard moves the figure with this tile when it slides.
     */
    private Tile ballTile;
    /**
     * The tile the current hint asks to move and the cell it should move into. hintTile is null
     * while the hint replay is letting the figure walk.
     */
    private Tile hintTile;
    private Tile hintTarget;

    /**
     * In mode 0, collectibles picked up this attempt. In other modes, after a win it is the star
     * grade set by finishLevel.
     */
    private byte score;
    /**
     * Swaps made this attempt, each counted by swapTiles. undo subtracts two because its own swap
     * also counts one.
     */
    private short movesUsed;
    /**
     * Stored record for this level from GameProfile.levelScores: the most collectibles in mode 0,
     * the fewest moves otherwise. 0 means no record, and the top bar then shows "-".
     */
    private short bestMoves;

    /**
     * Top-left of the left half of the board image. The right half is drawn mirrored at boardX +
     * boardW, so boardX + boardW is the board's centre line.
     */
    private int boardX, boardY;
    /**
     * Unit direction of the figure's travel, each -1, 0 or 1 with only one of them non-zero.
     */
    private int stepDx, stepDy;
    private int lastX, lastY;
    /**
     * Ticks between figure steps. It is 0 outside the slow walk of mode 2, so the figure then
     * steps every tick.
     */
    private int waitTicks;
    private int moveTimer;
    /**
     * Pixels per figure step, either slowStep or normalStep.
     */
    private int stepSize;
    /**
     * In a hint replay, the tiles the figure may still enter before nextHint reads the next
     * instruction.
     */
    private int hintsLeft;
    /**
     * Figure animation: 0 idle on the start tile, 1 walking, 2 cheering. tick and drawPlayer
     * branch on it.
     */
    private int pathState;
    /**
     * Idle effect timing. pulseTimer counts up in milliseconds, and the pulse sprite plays once
     * pulseTimer reaches nextPulse.
     */
    private int nextPulse;
    private int pulseTimer;
    /**
     * Sides through which the figure entered and will leave currentTile: 0 up, 1 right, 2 down, 3
     * left. TransformMap.opposite turns an exit into the next tile's entry.
     */
    private int entryDir;
    private int exitDir;
    private int ballExit;
    /**
     * Direction in which movingTile slides toward its new cell, each -1, 0 or 1.
     */
    private int swapDx, swapDy;
    /**
     * Selected mode from 0 to 2. It selects the block of level records and changes the rules:
     * collectibles in mode 0, move counts and an automatic walk in mode 2.
     */
    private int mode;
    /**
     * Level index within the mode, from 0 to 239, shown to the player as levelNum + 1.
     */
    private int levelNum;
    /**
     * Moves at or under which a win earns three stars. twoStarMoves is always three more.
     */
    private int threeStarMoves;
    private int twoStarMoves;
    /**
     * Milliseconds before the figure starts walking on its own in mode 2. It is 6000 at level
     * start and 0 in other modes.
     */
    private int startCountdownMs;
    private int boardSize;
    private int undoCount;
    /**
     * Next read position in hintData. It is set to 1 when a hint replay starts.
     */
    private int hintPos;
    private int hintDir;
    /**
     * Current position of the sliding hint arrow. goalX and goalY are the top-left of the cell the
     * hinted tile should move into.
     */
    private int arrowX, arrowY;
    private int goalX, goalY;
    /**
     * Centre of currentTile. placeBall puts the figure here on the start tile.
     */
    private int cursorX, cursorY;
    /**
     * Width of the start tile's sprite, taken as the size of every board cell.
     */
    private int cellSize;
    /**
     * Scratch target cell position used while drawBoard draws each tile.
     */
    private int targetX, targetY;

    /**
     * Set while setScreen or startLevel rebuild state. tick returns at once while it is set, so no
     * frame runs on a half-built screen.
     */
    private boolean busy = false;
    /**
     * False until the first paint of a level has placed the figure and markers. drawBoard does
     * that placement once and then sets this flag.
     */
    private boolean boardDrawn = false;
    /**
     * True during a paid hint replay. While it is set, swipes must follow the hint, undo is
     * disabled, and the walk is metered by hintsLeft.
     */
    private boolean hintActive = false;
    /**
     * Set by checkPath once a track joins the figure's tile to a type 3 tile. The figure then
     * walks, and swipes stop.
     */
    private boolean reachedGoal = false;
    /**
     * True after a loss. In mode 2, tick plays hintSprite's animation before the result opens.
     */
    private boolean failed = false;
    /**
     * Which of the three result stars have already fired their particle burst, so each fires only
     * once per result.
     */
    private boolean[] starsEarned = new boolean[3];
    /**
     * Indexed by screen number. Entries 1 and 2 record that the size-based layout of that screen
     * is done, so later visits skip it.
     */
    private boolean[] layoutDone = new boolean[3];
    /**
     * True while currentTile is type 5. When the figure reaches that tile's centre, tick snaps it
     * there and turns it toward exitDir.
     */
    private boolean atSpecial = false;
    /**
     * True while the start tile's idle animation plays. The figure does not move during that time.
     */
    private boolean introPlaying = true;

    /**
     * Dust particles of the result star bursts. tick updates them only while subState is 5.
     */
    private SpritePool particles = new SpritePool();

    /**
     * Text for the current language. setScreen(0, 2) loads it from storage 0, and buttonLabels and
     * modeNames are built from it.
     */
    private String helpTextA;
    private String helpTextB;
    private String helpTextC;
    private String helpTextD;
    private String helpTextE;
    private String goLabel;
    private String starsLabel;
    private String replayLabel;
    private String nextLabel;
    private String modeNameA;
    private String modeNameB;
    private String modeNameC;
    private String aboutText;
    private String backLabel;
    private String restartLabel;
    private String launchLabel;
    private String hintsLabel;
    private String undoLabel;
    private String menuLabel;
    private String levelLabel;
    private String movesLabel;
    private String parLabel;
    private String bestLabel;
    private String movesResultLabel;
    private String completedLabel;
    private String failedLabel;
    private String failedText;
    private String introBody;
    private String soundLabel;
    private String helpLabel;
    private String pausedLabel;
    private String aboutLabel;

    /**
     * Chooses layout and speed constants from the screen size given by MainCanvas. bottomMargin
     * and lineSpacing come from width bands of 128, 176, 240, 360 and 480, and everything else
     * from height bands of 176, 260, 432, 480 and 696. Each height branch returns early, so every
     * final field is assigned exactly once on every path, as Java requires.
     */
    public LevelScreen(MainCanvas canvas)
    {
        new Random();
        this.canvas = canvas;
        width = MainCanvas.screenWidth;
        height = MainCanvas.screenHeight;
        centerX = MainCanvas.screenWidth >> 1;
        centerY = MainCanvas.screenHeight >> 1;
        // System face, plain style, medium size, since the three zeros are the FACE_SYSTEM,
        // STYLE_PLAIN and SIZE_MEDIUM constants. drawText, textWidth and fontHeight use this font
        // instead of bitmap font 4 on screens taller than 480.
        font = Font.getFont(0, 0, 0);
        if (width <= 128)
        {
            bottomMargin = 5;
            lineSpacing = 5;
        }
        else if (width <= 176)
        {
            bottomMargin = 6;
            lineSpacing = 6;
        }
        else if (width <= 240)
        {
            bottomMargin = 9;
            lineSpacing = 9;
        }
        else if (width <= 360)
        {
            lineSpacing = 13;
            bottomMargin = 32;
        }
        else if (width <= 480)
        {
            lineSpacing = 18;
            bottomMargin = 42;
        }
        else
        {
            lineSpacing = 10;
            bottomMargin = 25;
        }
        // From here every field depends on height alone. For example, a 240x320 screen falls in
        // the band up to 432: pad 3, moveStep 6, cellInset 4.
        if (height <= 176)
        {
            pad = 1;
            innerPad = 3;
            lineOffset = 19;
            topPad = 0;
            listTop = 0;
            statsOffset = 0;
            columnGap = 15;
            rowGap = 5;
            cellGap = 1;
            slowStep = 1;
            normalStep = 2;
            pauseTicks = 6;
            turnDelay = 3;
            headOffset = 4;
            moveStep = 3;
            arrowStep = 1;
            cellInsetSmall = 2;
            cellInsetLarge = 2;
            return;
        }
        if (height <= 260)
        {
            pad = 2;
            innerPad = 5;
            lineOffset = 19;
            topPad = 0;
            listTop = 0;
            statsOffset = 0;
            columnGap = 15;
            rowGap = 5;
            cellGap = 1;
            slowStep = 1;
            normalStep = 3;
            pauseTicks = 5;
            turnDelay = 3;
            headOffset = 5;
            moveStep = 4;
            arrowStep = 2;
            cellInsetSmall = 3;
            cellInsetLarge = 3;
            return;
        }
        if (height <= 432)
        {
            pad = 3;
            innerPad = 7;
            lineOffset = 28;
            topPad = 0;
            listTop = 0;
            statsOffset = 0;
            columnGap = 25;
            rowGap = 20;
            cellGap = 4;
            slowStep = 1;
            normalStep = 3;
            pauseTicks = 3;
            turnDelay = 3;
            headOffset = 9;
            moveStep = 6;
            arrowStep = 3;
            cellInsetSmall = 4;
            cellInsetLarge = 4;
            return;
        }
        if (height <= 480)
        {
            pad = 3;
            innerPad = 7;
            lineOffset = 28;
            topPad = 0;
            listTop = 0;
            statsOffset = 0;
            columnGap = 25;
            rowGap = 10;
            cellGap = 1;
            slowStep = 1;
            normalStep = 5;
            pauseTicks = 2;
            turnDelay = 3;
            headOffset = 11;
            moveStep = 9;
            arrowStep = 4;
            cellInsetSmall = 6;
            cellInsetLarge = 6;
            return;
        }
        if (height <= 696)
        {
            pad = 4;
            innerPad = 13;
            lineOffset = 56;
            topPad = 9;
            listTop = 57;
            statsOffset = 100;
            columnGap = 40;
            rowGap = 20;
            cellGap = 5;
            slowStep = 1;
            normalStep = 5;
            pauseTicks = 2;
            turnDelay = 3;
            headOffset = 11;
            moveStep = 9;
            arrowStep = 4;
            cellInsetSmall = 6;
            cellInsetLarge = 6;
            return;
        }
        // Screens taller than 696 fall through to these values.
        pad = 5;
        innerPad = 17;
        lineOffset = 70;
        topPad = 12;
        listTop = 77;
        statsOffset = 133;
        columnGap = 40;
        rowGap = 25;
        cellGap = 10;
        slowStep = 1;
        normalStep = 7;
        pauseTicks = 1;
        turnDelay = 2;
        headOffset = 14;
        moveStep = 10;
        arrowStep = 5;
        cellInsetSmall = 8;
        cellInsetLarge = 8;
    }

    /**
     * Advances one frame by delta milliseconds. On the title view it counts to 3000 ms and then
     * opens the language menu. On the board with no overlay it runs the countdown, the figure's
     * steps, the idle pulse and the hint refill timer. During the result overlay it moves
     * particles. It requests a repaint every time unless busy is set.
     */
    @Override
    public final void tick(long delta)
    {
        // Returning before repaint means nothing is drawn while setScreen or startLevel is
        // rebuilding.
        if (busy)
        {
            return;
        }
        if (screen == 0 && screenState == 0)
        {
            if (introTimer < 3000)
            {
                introTimer = (int) (introTimer + delta);
            }
            else
            {
                // A tap sets introTimer to 2900, so the title still needs about 100 ms more of
                // ticks before this switch.
                setScreen(0, 1);
            }
        }
        else if (screen == 2 && screenState == 0)
        {
            if (subState == 0)
            {
                // The countdown can pass below zero, which only matters for the <= 0 test below
                // and the digit shown in drawBoard.
                if (startCountdownMs > 0)
                {
                    startCountdownMs = (int) (startCountdownMs - delta);
                }
                // The figure walks only in these cases. It walks once a finished track exists and
                // no tile is sliding. In mode 2 it walks after the countdown, or in a hint replay
                // while hintsLeft is positive and no tile slides. Otherwise only the idle pulse
                // runs.
                boolean moving;
                if (screen == 2 && screenState == 0 && subState == 0)
                {
                    if (reachedGoal)
                    {
                        moving = movingTile == null;
                    }
                    else if (mode == 2)
                    {
                        moving = hintActive ? hintsLeft > 0 && movingTile == null : startCountdownMs <= 0;
                    }
                    else
                    {
                        moving = false;
                    }
                }
                else
                {
                    moving = false;
                }
                if (moving)
                {
                    // Frame delay: turnDelay while the intro or failure animation plays, waitTicks
                    // while walking. For example, with pauseTicks 3, moveTimer counts 0, 1 and 2
                    // and acts on the fourth tick, so the slow figure moves one slowStep every
                    // four ticks.
                    if (moveTimer >= (!introPlaying && !failed ? waitTicks : turnDelay))
                    {
                        if (introPlaying)
                        {
                            // The intro runs through the start animation once and then switches
                            // the figure to its walking sprite.
                            if (pathSprite.getFrame() < pathSprite.getFrameSequenceLength() - 1)
                            {
                                pathSprite.nextFrame();
                            }
                            else
                            {
                                introPlaying = false;
                                updatePlayerSprite(false);
                            }
                        }
                        else if (failed && mode == 2)
                        {
                            // In mode 2, a loss first plays the hint sprite to its last frame.
                            // finishLevel held back the result for this.
                            if (hintSprite.getFrame() < hintSprite.getFrameSequenceLength() - 1)
                            {
                                hintSprite.nextFrame();
                            }
                            else
                            {
                                openSubState(5);
                            }
                        }
                        else
                        {
                            // Move one step, then test whether the figure has reached or passed
                            // its tile's centre in the direction of travel.
                            ball.x += stepDx * stepSize;
                            ball.y += stepDy * stepSize;
                            int tileCenterX = currentTile.sprite.getX() + (cellSize >> 1);
                            int tileCenterY = currentTile.sprite.getY() + (cellSize >> 1);
                            // the ball has reached or passed the centre of its tile
                            if (stepDx == -1 && ball.x <= tileCenterX || stepDx == 1 && ball.x >= tileCenterX
                                    || stepDy == -1 && ball.y <= tileCenterY || stepDy == 1 && ball.y >= tileCenterY)
                            {
                                int slot;
                                // A collectible cell gives one point, is removed, and raises the
                                // stored stars as soon as the score passes them, before the level
                                // ends.
                                if ((slot = goalSlotIndex(currentTile)) != -1)
                                {
                                    score++;
                                    slotCells[slot] = -1;
                                    if (score > cellStars[recordIndex(levelNum)])
                                    {
                                        cellStars[recordIndex(levelNum)] = score;
                                    }
                                }
                                if (atSpecial)
                                {
                                    // Snapping to the centre before turning keeps the figure on
                                    // the tile's axis when its direction changes.
                                    ball.x = tileCenterX;
                                    ball.y = tileCenterY;
                                    updatePlayerSprite(true);
                                    atSpecial = false;
                                }
                                else if (currentTile.type == 3)
                                {
                                    ball.x = tileCenterX;
                                    ball.y = tileCenterY;
                                    // Reaching a type 3 tile ends the level. In mode 0 it is a win
                                    // only when at least one collectible was picked up.
                                    finishLevel(mode != 0 || score != 0);
                                }
                            }
                            lastX = ball.x;
                            lastY = ball.y;
                            // Once the foot point leaves the tile, advanceTile follows the exit
                            // side. A null result means the track is broken, and the level is
                            // lost.
                            if (!tileContains(currentTile, lastX, lastY))
                            {
                                advanceTile(currentTile);
                                if (currentTile == null)
                                {
                                    finishLevel(false);
                                }
                                else
                                {
                                    // The new tile's entry sets the facing, and placeBall moves
                                    // the figure to that tile's entry edge.
                                    updatePlayerSprite(false);
                                    placeBall();
                                }
                            }
                        }
                        // The step counter restarts after every action, so the wait applies
                        // between every pair of steps.
                        moveTimer = 0;
                    }
                    else
                    {
                        moveTimer++;
                    }
                }
                else if (pathState == 0)
                {
                    // Idle pulse. pulseTimer first counts milliseconds up to nextPulse, set to
                    // 30000 + RandomUtil.randomBelow(90000). After that it counts ticks, and every
                    // fourth tick shows the next pulse frame while nextPulse follows pulseTimer.
                    // More than 10 ticks after the last frame the timer resets with a new random
                    // delay.
                    if (pulseTimer >= nextPulse)
                    {
                        if (pulseTimer % 4 == 0)
                        {
                            if (pulseSprite.getFrame() < pulseSprite.getFrameSequenceLength() - 1)
                            {
                                pulseSprite.nextFrame();
                                nextPulse = pulseTimer;
                            }
                            else if (pulseTimer > nextPulse + 10)
                            {
                                pulseTimer = 0;
                                nextPulse = 30000 + RandomUtil.randomBelow(90000);
                                pulseSprite.setFrame(0);
                            }
                        }
                        pulseTimer++;
                    }
                    else
                    {
                        pulseTimer = (int) (pulseTimer + delta);
                    }
                }
                // With no hints left, timeMs counts down. At zero one hint is given back and
                // saved. Once lives is above 0 the countdown stops, and the next use of the last
                // hint sets it to 600000 again.
                if (GameProfile.lives == 0)
                {
                    timeMs -= delta;
                    if (timeMs <= 0L)
                    {
                        GameProfile.lives++;
                        GameProfile.save();
                    }
                }
            }
            else if (subState == 5)
            {
                particles.update();
            }
        }
        canvas.repaint();
    }

    /**
     * Covers the screen with the tile image, then draws the current view and any overlay. Parts of
     * the state also advance here: drawBoard slides tiles and places the figure on a level's first
     * paint, the hint arrow moves by arrowStep, and drawResult reveals stars. These depend on
     * paint being called after each tick.
     */
    @Override
    public final void paint(Graphics g)
    {
        for (int row = 0; row < tilesDown; row++)
        {
            for (int col = 0; col < tilesAcross; col++)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT. Anchor 3, used below, is HCENTER |
                // VCENTER, and 17 is TOP | HCENTER.
                g.drawImage(tileImage, col * tileW, row * tileH, 20);
            }
        }
        switch (screen)
        {
            case 0:
                switch (screenState)
                {
                    case 0:
                        g.drawImage(titleImage, centerX, centerY, 3);
                        return;
                    case 1:
                        g.drawImage(panelImage, centerX, pad, 17);
                        for (int i = 0; i < 6; i++)
                        {
                            // Menu sprite frames follow the button index, except that the sixth
                            // button shows frame 6 instead of 5.
                            menuSprite.setFrame(i == 5 ? i + 1 : i);
                            menuSprite.setPosition(menuRects[i].x, menuRects[i].y);
                            menuSprite.paint(g);
                        }
                        return;
                    case 2:
                    {
                        g.drawImage(panelImage, centerX, pad, 17);
                        drawPanel(g, true);
                        int lineH = fontHeight(4);
                        // The intro text is wrapped once, the first time it is drawn. The block is
                        // then centred vertically in the panel using listHeight.
                        if (introLines == null)
                        {
                            introLines = wrapText(introBody, 4, viewW - (innerPad << 1));
                            listHeight = introLines.length * lineH;
                        }
                        for (int i = 0; i < introLines.length; i++)
                        {
                            drawText(g, 4, introLines[i], centerX, viewY + (viewH >> 1) - (listHeight >> 1) + i * lineH, 16, 1);
                        }
                        drawBottomBar(g);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 1:
                switch (screenState)
                {
                    case 0:
                    {
                        if (height > 176)
                        {
                            g.drawImage(panelImage, centerX, pad, 17);
                        }
                        // Locked modes show this total across all modes against the unlock
                        // thresholds 120 and 300, the same totals setScreen uses for unlockedTier.
                        int total = starTotals[0] + starTotals[1] + starTotals[2];
                        for (int i = 0; i < modeRects.length; i++)
                        {
                            HitRect rect = modeRects[i];
                            Image image;
                            int fontIndex;
                            if (i == 0)
                            {
                                image = levelBgA;
                                fontIndex = 1;
                            }
                            else if (i == 1)
                            {
                                image = levelBgB;
                                fontIndex = 2;
                            }
                            else
                            {
                                image = levelBgC;
                                fontIndex = 3;
                            }
                            g.drawImage(image, rect.x, rect.y, 20);
                            if (height <= 176)
                            {
                                drawText(g, fontIndex, modeNames[i], rect.x + (rect.width >> 1), rect.y + (rect.height >> 1), 32, 1);
                            }
                            else
                            {
                                drawText(g, fontIndex, modeNames[i], rect.x + (rect.width >> 1), rect.y + (rect.height >> 2) + 1, 2, 1);
                            }
                            Sprite counter;
                            StringBuffer buffer;
                            int limit;
                            if (i <= unlockedTier)
                            {
                                counter = counterSpriteB;
                                buffer = new StringBuffer().append(starTotals[i]).append("/");
                                // 720 is the most a mode can hold: 240 levels times 3 stars.
                                limit = 720;
                            }
                            else
                            {
                                // locked modes show the stars needed to unlock them
                                counter = counterSpriteA;
                                buffer = new StringBuffer().append(total).append("/");
                                limit = i == 1 ? 120 : 300;
                            }
                            String text = buffer.append(limit).toString();
                            int counterW = counter.getWidth();
                            if (height > 176)
                            {
                                // The counter frame follows the mode only on screens taller than
                                // 176. Short screens keep the sprite's current frame.
                                counter.setFrame(i + 1);
                            }
                            // The counter icon sits pad pixels to the left of the centred count
                            // text, so icon and text read as one group.
                            counter.setPosition(centerX - pad - counterW - (textWidth(text, fontIndex) >> 1),
                                    rect.y + lineOffset - (counter.getHeight() >> 1));
                            counter.paint(g);
                            drawText(g, fontIndex, text, centerX, rect.y + lineOffset, 2, 1);
                        }
                        // Help and about are drawn over the mode list, not instead of it.
                        if (subState == 2)
                        {
                            drawHelp(g);
                            break;
                        }
                        if (subState == 3)
                        {
                            drawAbout(g);
                        }
                        break;
                    }
                    case 1:
                        drawLevelGrid(g);
                        drawTopBar(g);
                        break;
                    default:
                        break;
                }
                drawBottomBar(g);
                return;
            case 2:
                if (screenState == 0)
                {
                    drawTopBar(g);
                    drawBoard(g);
                    if (mode == 0)
                    {
                        drawGoalSlots(g);
                    }
                    drawPlayer(g);
                    // Hint display: a source image marks the target cell, and the arrow slides
                    // from the hinted tile's centre toward the target centre by arrowStep per
                    // paint. It jumps back to the start once it passes the target, which gives a
                    // repeating motion.
                    if (hintActive)
                    {
                        if (hintTile != null)
                        {
                            g.drawImage(flowSource, goalX, goalY, 20);
                            g.drawImage(flowArrow, arrowX, arrowY, 20);
                            switch (hintDir)
                            {
                                case 0:
                                    arrowY -= arrowStep;
                                    if (arrowY < tileCenterY(hintTarget))
                                    {
                                        arrowY = tileCenterY(hintTile);
                                    }
                                    break;
                                case 1:
                                    arrowX += arrowStep;
                                    if (arrowX > tileCenterX(hintTarget))
                                    {
                                        arrowX = tileCenterX(hintTile);
                                    }
                                    break;
                                case 2:
                                    arrowY += arrowStep;
                                    if (arrowY > tileCenterY(hintTarget))
                                    {
                                        arrowY = tileCenterY(hintTile);
                                    }
                                    break;
                                case 3:
                                    arrowX -= arrowStep;
                                    if (arrowX < tileCenterX(hintTarget))
                                    {
                                        arrowX = tileCenterX(hintTile);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (subState == 4)
                    {
                        drawPause(g);
                    }
                    drawBottomBar(g);
                    if (subState == 5)
                    {
                        drawResult(g);
                        particles.draw(g);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the screen with the floor image. floorAcross and floorDown were rounded up in
     * setScreen so the right and bottom edges are covered.
     */
    private void drawFloor(Graphics g)
    {
        for (int row = 0; row < floorDown; row++)
        {
            for (int col = 0; col < floorAcross; col++)
            {
                g.drawImage(floorImage, col * floorW, row * floorH, 20);
            }
        }
    }

    /**
     * Draws the floor, then the panel: one of two header images at the panel's top-left with the
     * footer image directly below it.
     */
    private void drawPanel(Graphics g, boolean withHeader)
    {
        drawFloor(g);
        g.drawImage(withHeader ? headerImage : headerAltImage, viewX, viewY, 20);
        g.drawImage(footerImage, viewX, viewY + headerH, 20);
    }

    /**
     * Draws one grid page. Slot i shows level page * gridSize + i, and the loop stops at level 240
     * on the last page. A level above GameProfile.unlocked[mode] is locked: for example, with
     * unlocked 5, levels 0 to 5, shown as 1 to 6, are open. Every cell is shifted by dragDx while
     * dragging.
     */
    private void drawLevelGrid(Graphics g)
    {
        int level;
        for (int i = 0; i < gridRects.length && (level = levelOnPage(i)) != 240; i++)
        {
            HitRect rect = gridRects[i];
            int x = rect.x + dragDx;
            int textX = x + (rect.width >> 1);
            int textY = rect.y + (rect.height >> 2);
            tileSprite.setPosition(x, rect.y);
            int fontIndex;
            if (level > GameProfile.unlocked[mode])
            {
                tileSprite.setFrame(1);
                tileSprite.paint(g);
                g.drawImage(lockImage, textX, textY + (fontHeight(5) >> 1), 17);
                fontIndex = 5;
            }
            else
            {
                tileSprite.setFrame(0);
                tileSprite.paint(g);
                byte stars = cellStars[recordIndex(level)];
                // Centres three pips under the number: the first starts one and a half pip widths
                // left of the cell centre.
                int starX = textX - (pipW + (pipW >> 1));
                for (int j = 0; j < 3; j++)
                {
                    pipSprite.setFrame(stars >= j + 1 ? 0 : 1);
                    pipSprite.setPosition(starX + j * pipW, rect.y + (rect.height >> 1));
                    pipSprite.paint(g);
                }
                fontIndex = 6;
            }
            // Levels are shown counting from 1.
            drawText(g, fontIndex, String.valueOf(level + 1), x + (rect.width >> 1), textY, 2, 1);
        }
        // Bonus marks are drawn in a second pass, after all cells, so no later cell covers them.
        // Anchor 24 is TOP | RIGHT, pinning each mark to its cell's top-right corner.
        for (int i = 0; i < gridRects.length; i++)
        {
            int bonusLevel;
            if ((bonusLevel = levelOnPage(i)) < 240 && isBonusLevel(bonusLevel))
            {
                HitRect rect = gridRects[i];
                g.drawImage(markImage, rect.x + dragDx + rect.width, rect.y, 24);
            }
        }
    }

    /**
     * Draws five help blocks one after another, the first two in font 0 and the rest in font 4,
     * clipped to the panel's inner area and shifted by scrollY. Each block is wrapped once. Its
     * height plus a pad gap is added to helpHeight, which pointerDragged uses to stop scrolling at
     * the end of the text. The clip is reset to the full screen afterwards.
     */
    private void drawHelp(Graphics g)
    {
        drawPanel(g, true);
        g.setClip(viewX, viewY + innerPad, viewW, viewH - (innerPad << 1));
        int y = viewY + innerPad + scrollY;
        int bodyH = fontHeight(4);
        int maxWidth = viewW - (innerPad << 1);
        if (helpLinesA == null)
        {
            helpLinesA = wrapText(helpTextA, 0, maxWidth);
            helpHeight = helpLinesA.length * fontHeight(0) + pad;
        }
        for (int i = 0; i < helpLinesA.length; i++)
        {
            drawText(g, 0, helpLinesA[i], centerX, y, 16, 1);
            y += fontHeight(0);
        }
        int yB = y + pad;
        if (helpLinesB == null)
        {
            helpLinesB = wrapText(helpTextB, 0, maxWidth);
            helpHeight += helpLinesB.length * fontHeight(0) + pad;
        }
        for (int i = 0; i < helpLinesB.length; i++)
        {
            drawText(g, 0, helpLinesB[i], centerX, yB, 16, 1);
            yB += fontHeight(0);
        }
        int yC = yB + pad;
        if (helpLinesC == null)
        {
            helpLinesC = wrapText(helpTextC, 4, maxWidth);
            helpHeight += helpLinesC.length * bodyH + pad;
        }
        for (int i = 0; i < helpLinesC.length; i++)
        {
            drawText(g, 4, helpLinesC[i], centerX, yC, 16, 1);
            yC += bodyH;
        }
        int yD = yC + pad;
        if (helpLinesD == null)
        {
            helpLinesD = wrapText(helpTextD, 4, maxWidth);
            helpHeight += helpLinesD.length * bodyH + pad;
        }
        for (int i = 0; i < helpLinesD.length; i++)
        {
            drawText(g, 4, helpLinesD[i], centerX, yD, 16, 1);
            yD += bodyH;
        }
        int yE = yD + pad;
        if (helpLinesE == null)
        {
            helpLinesE = wrapText(helpTextE, 4, maxWidth);
            helpHeight += helpLinesE.length * bodyH;
        }
        for (int i = 0; i < helpLinesE.length; i++)
        {
            drawText(g, 4, helpLinesE[i], centerX, yE, 16, 1);
            yE += bodyH;
        }
        g.setClip(0, 0, width, height);
    }

    /**
     * Wraps the about text once and centres the block vertically in the panel, using statHeight as
     * its total height.
     */
    private void drawAbout(Graphics g)
    {
        drawPanel(g, true);
        int lineH = fontHeight(4);
        if (aboutLines == null)
        {
            aboutLines = wrapText(aboutText, 4, viewW - (innerPad << 1));
            statHeight = aboutLines.length * lineH;
        }
        for (int i = 0; i < aboutLines.length; i++)
        {
            drawText(g, 4, aboutLines[i], centerX, viewY + (viewH >> 1) - (statHeight >> 1) + i * lineH, 16, 1);
        }
    }

    /**
     * Draws the board in two halves, the second with transform 2, Sprite.TRANS_MIRROR. Then it
     * draws the markers and every non-empty tile with its highlight below it, the start countdown,
     * the figure's shadow, and the ring on the type 3 tile. movingTile advances moveStep pixels
     * per paint toward its cell, carrying the figure when the figure stands on it. The first paint
     * of a level also places the figure.
     */
    private void drawBoard(Graphics g)
    {
        int goalTileX = 0;
        int goalTileY = 0;
        boardSprite.setTransform(0);
        boardSprite.setPosition(boardX, boardY);
        boardSprite.paint(g);
        boardSprite.setTransform(2);
        boardSprite.setPosition(boardX + boardW, boardY);
        boardSprite.paint(g);
        if (boardDrawn)
        {
            for (int i = 0; i < markerSpots.length; i++)
            {
                Image marker;
                if (i == 0)
                {
                    marker = markerImageA;
                }
                else if (i == 1)
                {
                    marker = markerImageB;
                }
                else
                {
                    marker = markerImageC;
                }
                g.drawImage(marker, markerSpots[i].x, markerSpots[i].y, 3);
            }
        }
        for (int i = 0; i < tiles.length; i++)
        {
            Tile tile;
            if ((tile = tiles[i]).type != 0)
            {
                Sprite sprite = tile.sprite;
                targetX = columnX(tile.col);
                targetY = rowY(tile.row);
                if (tile.equals(movingTile))
                {
                    int x = sprite.getX();
                    int y = sprite.getY();
                    // When the tile has arrived, clearing movingTile lets canMove accept swipes
                    // again.
                    if (x == targetX && y == targetY)
                    {
                        movingTile = null;
                    }
                    else
                    {
                        int nextX = x + swapDx * moveStep;
                        int nextY = y + swapDy * moveStep;
                        if (ballTile.equals(movingTile))
                        {
                            ball.x += swapDx * moveStep;
                            ball.y += swapDy * moveStep;
                        }
                        // Overshoot is clamped to the target cell, and the figure is pulled back
                        // by the same amount. For example, x 100 with target 105 and moveStep 9
                        // gives 109, which becomes 105, and the figure moves a net 5.
                        if (swapDx == 1 && nextX > targetX || swapDx == -1 && nextX < targetX
                                || swapDy == 1 && nextY > targetY || swapDy == -1 && nextY < targetY)
                        {
                            if (ballTile.equals(movingTile))
                            {
                                ball.x -= nextX - targetX;
                                ball.y -= nextY - targetY;
                            }
                            nextX = targetX;
                            nextY = targetY;
                        }
                        sprite.setPosition(nextX, nextY);
                    }
                }
                else
                {
                    sprite.setPosition(targetX, targetY);
                }
                sprite.paint(g);
                Image highlight;
                // Bottom-row tiles get a different highlight image. Anchor 17 hangs it from the
                // bottom-centre of the cell.
                if (tile.row == boardSize - 1)
                {
                    highlight = goalHighlight;
                }
                else
                {
                    highlight = cellHighlight;
                }
                g.drawImage(highlight, sprite.getX() + (cellSize >> 1), sprite.getY() + cellSize, 17);
                // The start tile shows whole seconds left, such as 5 for 5400 ms. Below 1000 ms it
                // shows goLabel. Anchor 32 is BOTTOM, so the text sits above the figure's head.
                if (tile.type == 2 && startCountdownMs > 0 && !hintActive)
                {
                    int seconds = startCountdownMs / 1000;
                    drawText(g, 0, seconds > 0 ? String.valueOf(seconds) : goLabel, ball.x, ball.y - (ball.height >> 1), 32, 1);
                }
                else if (tile.type == 3)
                {
                    goalTileX = targetX;
                    goalTileY = targetY;
                }
            }
        }
        if (!introPlaying)
        {
            g.drawImage(shadowImage, ball.x, ball.y, 3);
        }
        // If no type 3 tile was drawn, goalTileX and goalTileY stay 0 and the ring is drawn near
        // the screen's top-left.
        g.drawImage(cursorShadow, goalTileX + (cellSize >> 1), goalTileY + (cellSize >> 1), 3);
        g.drawImage(cursorRing, goalTileX + (cellSize >> 1), goalTileY + (cellSize >> 1), 33);
        // Runs once per level, on the first paint after startLevel. It starts the figure on the
        // start tile, reads the first hint instruction when a hint replay is on, and scatters the
        // three markers over the span between the first and last cell centres.
        if (!boardDrawn)
        {
            advanceTile(null);
            updatePlayerSprite(false);
            placeBall();
            if (hintActive)
            {
                nextHint();
            }
            for (int i = 0; i < markerSpots.length; i++)
            {
                int x = columnX(0) + (cellSize >> 1) + RandomUtil.randomBelow((boardSize - 1) * cellSize);
                int y = rowY(0) + (cellSize >> 1) + RandomUtil.randomBelow((boardSize - 1) * cellSize);
                markerSpots[i] = new HitRect(x, y, 0, 0);
            }
            boardDrawn = true;
        }
    }

    /**
     * In mode 0, marks each collectible still on the board with a ring and a star icon centred on
     * its tile.
     */
    private void drawGoalSlots(Graphics g)
    {
        for (int i = 0; i < slotCells.length; i++)
        {
            if (slotCells[i] != -1)
            {
                Tile tile = tiles[slotCells[i]];
                int x = tile.sprite.getX() + (cellSize >> 1);
                int y = tile.sprite.getY() + (cellSize >> 1);
                g.drawImage(selectRing, x, y, 3);
                g.drawImage(starCountImage, x, y, 33);
            }
        }
    }

    /**
     * Draws the figure with its bottom headOffset pixels below the foot point. While walking or
     * cheering, the frame is picked from the distance travelled into the current tile along the
     * axis of travel; the highest threshold reached wins. After that it draws the idle pulse when
     * one is due, or the mode 2 failure sprite over the head.
     */
    private void drawPlayer(Graphics g)
    {
        int spriteW = pathSprite.getWidth();
        int spriteH = pathSprite.getHeight();
        if (currentTile != null && (pathState == 1 || pathState == 2))
        {
            int travelled = (ball.x - currentTile.sprite.getX()) * Math.abs(stepDx)
                    + (ball.y - currentTile.sprite.getY()) * Math.abs(stepDy);
            for (int i = 0; i < frameThresholds.length; i++)
            {
                if (travelled >= frameThresholds[i])
                {
                    pathSprite.setFrame(i);
                }
            }
        }
        pathSprite.setPosition(ball.x - (spriteW >> 1), ball.y - spriteH + headOffset);
        pathSprite.paint(g);
        if (pathState == 0 && pulseTimer >= nextPulse)
        {
            pulseSprite.setPosition(ball.x, ball.y - (spriteH >> 1));
            pulseSprite.paint(g);
            return;
        }
        if (failed && mode == 2)
        {
            hintSprite.setPosition(ball.x - (hintW >> 1), ball.y - (spriteH >> 1) + headOffset - (hintH >> 1));
            hintSprite.paint(g);
        }
    }

    /**
     * On screens taller than 480 the pause panel has no buttons, because pauseRects is null there
     * and only the title is drawn. Otherwise the title sits halfway down the space above the first
     * button, and the label of the pressed button appears just above it.
     */
    private void drawPause(Graphics g)
    {
        drawPanel(g, true);
        if (pauseRects == null)
        {
            drawText(g, 0, pausedLabel, centerX, viewY + (viewH >> 1), 2, 1);
            return;
        }
        drawText(g, 0, pausedLabel, centerX, viewY + ((pauseRects[0].y - fontHeight(0) - viewY) >> 1), 2, 1);
        for (int i = 0; i < pauseRects.length; i++)
        {
            HitRect rect = pauseRects[i];
            int id = pauseIds[i];
            Sprite sprite = buttonSprite(id);
            String label = buttonLabel(id);
            sprite.setPosition(rect.x, rect.y);
            sprite.paint(g);
            if (hovered == id)
            {
                drawText(g, 0, label, centerX, rect.y, 32, 1);
            }
        }
    }

    /**
     * Shows the result. Short screens draw the panel and tall screens the stats image. Star i
     * appears once introTimer reaches (i + 1) * 15, and the timer stops at score * 15, so only
     * earned stars light up. For example, score 2 stops at 30 and reveals the first two stars.
     */
    private void drawResult(Graphics g)
    {
        if (height <= 480)
        {
            drawPanel(g, false);
        }
        else
        {
            drawFloor(g);
            g.drawImage(statsBgImage, statsX, statsY, 20);
        }
        int startX = centerX - (heartW >> 1) - heartW - (height <= 480 ? pad : 0);
        int rowY = height <= 480 ? viewY + (headerH >> 1) : statsY + listTop;
        for (int i = 0; i < 3; i++)
        {
            int x = startX + i * (heartW + (height <= 480 ? pad : 0));
            if (introTimer >= (i + 1) * 15)
            {
                if (!starsEarned[i])
                {
                    // The first time a star lights up, 30 dust particles are spawned at its
                    // centre. starsEarned stops the burst from repeating on later paints.
                    int burstX = x + (heartW >> 1);
                    for (int j = 0; j < 30; j++)
                    {
                        Image dust;
                        if (RandomUtil.randomBit() == 0)
                        {
                            dust = dustImageA;
                        }
                        else
                        {
                            dust = dustImageB;
                        }
                        particles.spawn(burstX, rowY, RandomUtil.randomRange(10), RandomUtil.randomRange(10),
                                RandomUtil.randomRange(15), RandomUtil.randomRange(15),
                                GameAssets.createSprite(dust, 1, 1), 0, RandomUtil.randomRange(20));
                    }
                    starsEarned[i] = true;
                }
                // Short screens use frame 0 for a lit star and 1 for a dim one. The taller sprite
                // has its own frames: i lit and i + 3 dim.
                heartSprite.setFrame(height <= 480 ? 0 : i);
            }
            else
            {
                heartSprite.setFrame(height <= 480 ? 1 : i + 3);
            }
            heartSprite.setPosition(x, rowY - (heartH >> 1));
            heartSprite.paint(g);
        }
        if (introTimer < score * 15)
        {
            introTimer++;
        }
        int titleY = height <= 480 ? viewY + headerH : statsY;
        drawText(g, 0, failed ? failedLabel : completedLabel, centerX, titleY, 16, 1);
        int bodyY = height <= 480 ? titleY + fontHeight(0) + pad : statsY + statsOffset - pad;
        if (failed)
        {
            if (failedLines == null)
            {
                // failedLines and starsLines are wrapped once. startLevel clears starsLines so a
                // new score is shown, while failedLines keeps the same text.
                int wrapWidth = height <= 480 ? viewW - (innerPad << 1) : statsW - (topPad << 1);
                failedLines = wrapText(failedText, 0, wrapWidth);
            }
            for (int i = 0; i < failedLines.length; i++)
            {
                drawText(g, 0, failedLines[i], centerX, bodyY + i * fontHeight(0), 16, 1);
            }
        }
        else if (mode == 0)
        {
            if (starsLines == null)
            {
                int wrapWidth = height <= 480 ? viewW - (innerPad << 1) : statsW - (topPad << 1);
                starsLines = wrapText(new StringBuffer().append(starsLabel).append(" ").append(String.valueOf(score)).toString(), 0,
                        wrapWidth);
            }
            for (int i = 0; i < starsLines.length; i++)
            {
                drawText(g, 0, starsLines[i], centerX, bodyY + i * fontHeight(0), 16, 1);
            }
        }
        else
        {
            // Modes 1 and 2 show the moves used, the three-star target and the stored best.
            drawText(g, 0, new StringBuffer().append(movesResultLabel).append(String.valueOf(movesUsed)).toString(), centerX, bodyY, 16, 1);
            int nextY = bodyY + fontHeight(0);
            drawText(g, 0,
                    new StringBuffer().append(parLabel).append(": ").append(String.valueOf(threeStarMoves)).append(", ").append(bestLabel)
                    .append(": ").append(String.valueOf(bestMoves)).toString(), centerX, nextY, 16, 1);
        }
        for (int i = 0; i < resultRects.length; i++)
        {
            HitRect rect = resultRects[i];
            int id = resultIds[i];
            Sprite sprite = buttonSprite(id);
            String label = buttonLabel(id);
            if (hovered == id)
            {
                drawText(g, 0, label, centerX, rect.y, 32, 1);
            }
            sprite.setPosition(rect.x, rect.y);
            sprite.paint(g);
        }
    }

    /**
     * Draws the top bar in two views. On the level grid it shows the mode badge and the mode's
     * star total at the right edge. On the board, short screens show this level's stars, moves and
     * best, and the mode name. Taller screens add a wide badge, a star row, the sound and pause
     * buttons, and the level number.
     */
    private void drawTopBar(Graphics g)
    {
        if (screen == 1 && screenState == 1)
        {
            // Anchor 36 is BOTTOM | LEFT, so the bar ends exactly at topBarY. Anchor 6, used
            // below, is VCENTER | LEFT.
            g.drawImage(barImage, 0, topBarY, 36);
            g.drawImage(levelBadge, centerX, pad, 17);
            String name = modeNames[mode];
            int rowY = pad + (levelBadgeH >> 1);
            if (height <= 176)
            {
                drawText(g, labelFont, name, centerX, pad, 16, 1);
            }
            else
            {
                drawText(g, labelFont, name, centerX, rowY, 2, 1);
            }
            String stars = String.valueOf(starTotals[mode]);
            // Right-aligns the icon and the count: the text ends pad pixels from the right edge,
            // with the icon pad pixels before it.
            int starX = width - (pad << 1) - textWidth(stars, 0) - starCountW;
            g.drawImage(starCountImage, starX, rowY, 6);
            drawText(g, 0, stars, starX + starCountW + pad, rowY, 2, 4);
            return;
        }
        if (screen == 2 && screenState == 0)
        {
            // Stars come from cellStars, so points collected during this attempt show as soon as
            // tick raises the stored value.
            byte stars = cellStars[recordIndex(levelNum)];
            g.drawImage(barImage, 0, badgeBarY, 36);
            if (height <= 480)
            {
                g.drawImage(badgeImage, pad, pad, 20);
                int starX = pad + (badgeW >> 1) - (heartW >> 1) - heartW - pad;
                int rowY = pad + (badgeH >> 1);
                for (int i = 0; i < 3; i++)
                {
                    heartSprite.setFrame(stars >= i + 1 ? 0 : 1);
                    heartSprite.setPosition(starX + i * (heartW + pad), rowY - (heartH >> 1));
                    heartSprite.paint(g);
                }
                int labelY;
                // A small vertical offset for the moves line, chosen from the height band.
                if (height <= 176)
                {
                    labelY = -2;
                }
                else if (height < 480)
                {
                    labelY = -1;
                }
                else
                {
                    labelY = 2;
                }
                if (mode != 0)
                {
                    int textX = (pad << 1) + badgeW;
                    drawText(g, 0, new StringBuffer().append(movesLabel).append(":").append(String.valueOf(movesUsed)).toString(), textX,
                            labelY, 16, 4);
                    drawText(g, 0,
                            new StringBuffer().append(bestLabel).append(":").append(bestMoves == 0 ? "-" : String.valueOf(bestMoves))
                            .toString(), textX, rowY, 16, 4);
                }
                int badgeX = width - pad - levelBadgeW;
                g.drawImage(levelBadge, badgeX, rowY, 6);
                String name = modeNames[mode];
                if (height <= 176)
                {
                    drawText(g, labelFont, name, badgeX + (levelBadgeW >> 1), rowY - (levelBadgeH >> 1), 16, 1);
                    return;
                }
                drawText(g, labelFont, name, badgeX + (levelBadgeW >> 1), rowY, 2, 1);
                return;
            }
            int badgeCenterX = pad + (badgeWideW >> 1);
            int badgeCenterY = pad + (badgeWideH >> 1);
            g.drawImage(badgeWideImage, pad, pad, 20);
            if (mode != 0)
            {
                drawText(g, 0, movesLabel, badgeCenterX, pad, 16, 1);
                drawText(g, 0, String.valueOf(movesUsed), badgeCenterX, badgeCenterY, 32, 1);
                drawText(g, 0, bestLabel, badgeCenterX, badgeCenterY, 16, 1);
                drawText(g, 0, bestMoves == 0 ? "-" : String.valueOf(bestMoves), badgeCenterX, badgeCenterY + (badgeWideH >> 1), 32, 1);
            }
            else
            {
                g.drawImage(emptyHint, badgeCenterX, badgeCenterY, 3);
            }
            g.drawImage(levelBadge, centerX, pad, 17);
            drawText(g, labelFont, modeNames[mode], centerX, pad + (levelBadgeH >> 1), 2, 1);
            int starsY = pad + badgeWideH;
            for (int i = 0; i < 3; i++)
            {
                int tipX = centerX - tipW - (tipW >> 1);
                // The tall screen draws two star sprites per slot: frame i when earned, i + 3 when
                // not.
                tipSprite.setFrame(stars >= i + 1 ? i : i + 3);
                tipSprite.setPosition(tipX + i * tipW, starsY - (heartH >> 1) - (tipH >> 1));
                tipSprite.paint(g);
                int heartX = centerX - heartW - (heartW >> 1);
                heartSprite.setFrame(stars >= i + 1 ? i : i + 3);
                heartSprite.setPosition(heartX + i * heartW, starsY - heartH);
                heartSprite.paint(g);
            }
            int levelX = soundRect.x + ((pad + (menuBtnW << 1)) >> 1);
            int levelY = starsY - badgeH;
            Sprite soundSprite;
            (soundSprite = buttonSprite(15)).setPosition(soundRect.x, soundRect.y);
            soundSprite.paint(g);
            Sprite pauseSprite;
            (pauseSprite = buttonSprite(16)).setPosition(pauseRect.x, pauseRect.y);
            pauseSprite.paint(g);
            g.drawImage(badgeImage, levelX, levelY, 17);
            drawText(g, 0, levelLabel, levelX, levelY, 16, 1);
            drawText(g, 0, String.valueOf(levelNum + 1), levelX, levelY + badgeH, 32, 1);
        }
    }

    /**
     * Draws the bottom bar and each slot whose id is not -1. Labels are skipped on screens 287
     * pixels tall or less and while the result is open. On the board only the pressed button's
     * label is shown; elsewhere every label sits above its button. The grid adds a page counter
     * such as 3/12, and short game screens show the level number.
     */
    private void drawBottomBar(Graphics g)
    {
        g.drawImage(bottomBarImage, 0, bottomY, 20);
        for (int i = 0; i < bottomIds.length; i++)
        {
            HitRect rect = bottomRects[i];
            int id;
            if ((id = bottomIds[i]) != -1)
            {
                Sprite sprite = buttonSprite(id);
                String label = buttonLabel(id);
                sprite.setPosition(rect.x, rect.y);
                sprite.paint(g);
                if (label != null && height > 287 && subState != 5)
                {
                    if (screen == 2 && screenState == 0)
                    {
                        if (hovered == id)
                        {
                            drawText(g, 0, label, centerX, rect.y, 32, 1);
                        }
                    }
                    else
                    {
                        int textX = rect.x + (rect.width >> 1);
                        int align = 1;
                        int labelW = textWidth(label, 0);
                        // keep the outer labels inside the screen
                        if (i == 0 && textX - (labelW >> 1) < 0)
                        {
                            // The label is clamped to the screen. For example, on a 240-wide
                            // screen slot 0 is centred at 24, and a 60-pixel label would start at
                            // -6, so it is drawn left-aligned from x 0 instead.
                            textX = 0;
                            align = 4;
                        }
                        else if (i == bottomIds.length - 1 && textX + (labelW >> 1) > width)
                        {
                            textX = width;
                            align = 8;
                        }
                        drawText(g, 0, label, textX, rect.y, 32, align);
                    }
                }
            }
        }
        if (screen == 1 && screenState == 1)
        {
            drawText(g, 0, new StringBuffer().append(page + 1).append("/").append(pageCount).toString(), centerX,
                    bottomRects[0].y + (menuBtnH >> 1), 2, 1);
            return;
        }
        if (screen == 2 && screenState == 0 && subState != 4 && height <= 480)
        {
            drawText(g, 0, new StringBuffer().append(levelLabel).append(": ").append(levelNum + 1).toString(), centerX,
                    bottomRects[0].y + (menuBtnH >> 1), 2, 1);
        }
    }

    /**
     * Ends an attempt. On a win it opens the next level when this was the highest unlocked and not
     * the last (239), updates the stored record and stars, and grants the bonus hint, saving once
     * if anything changed. It then resets the result animation and opens the result overlay,
     * except after a mode 2 loss, when tick first plays the failure animation and opens it
     * afterwards.
     */
    private void finishLevel(boolean won)
    {
        if (won)
        {
            boolean changed = false;
            int record = recordIndex(levelNum);
            short unlocked = GameProfile.unlocked[mode];
            if (levelNum == unlocked && levelNum < 239)
            {
                GameProfile.unlocked[mode] = (short) (unlocked + 1);
                changed = true;
            }
            if (mode == 0)
            {
                if (score > bestMoves)
                {
                    bestMoves = (short) score;
                    GameProfile.levelScores[record] = (short) score;
                    changed = true;
                }
            }
            else
            {
                // Modes 1 and 2 keep the fewest moves, and 0 means no record yet.
                if (movesUsed < bestMoves || bestMoves == 0)
                {
                    bestMoves = movesUsed;
                    GameProfile.levelScores[record] = movesUsed;
                    changed = true;
                }
                // Grade from moves. For example, with threeStarMoves 12, a win in 12 or fewer
                // moves earns 3, 13 to 15 earns 2, and more earns 1.
                if (movesUsed <= threeStarMoves)
                {
                    score = 3;
                }
                else if (movesUsed <= twoStarMoves)
                {
                    score = 2;
                }
                else
                {
                    score = 1;
                }
                if (score > cellStars[record])
                {
                    cellStars[record] = score;
                }
            }
            // A bonus level gives one hint only while fewer than 10 are held. The claimed flag
            // uses the same index as isBonusLevel: mode 1 level 19 is record 259, and (259 + 1) /
            // 10 - 1 is 25.
            if (isBonusLevel(levelNum) && GameProfile.lives < 10)
            {
                GameProfile.lives++;
                GameProfile.bonusClaimed[(record + 1) / 10 - 1] = true;
                changed = true;
            }
            if (changed)
            {
                GameProfile.save();
            }
        }
        else
        {
            score = 0;
        }
        introTimer = 0;
        moveTimer = 0;
        starsEarned = new boolean[3];
        particles.reset();
        failed = !won;
        if (failed && mode == 2)
        {
            hintSprite.setFrame(0);
            return;
        }
        openSubState(5);
    }

    /**
     * Flips the saved sound setting, saves it, and starts or stops audio to match.
     */
    private void toggleSound()
    {
        GameProfile.soundEnabled = !GameProfile.soundEnabled;
        GameProfile.save();
        applySound();
    }

    private static void stopSound()
    {
        MainCanvas.sound.setEnabled(false);
        MainCanvas.sound.stopAll();
    }

    /**
     * With sound on, it stops whatever is playing and restores the volume. It then starts the game
     * track on the board view and track 0 on any other view. With sound off it falls through to
     * stopSound.
     */
    private void applySound()
    {
        if (GameProfile.soundEnabled)
        {
            MainCanvas.sound.setEnabled(true);
            MainCanvas.sound.stopAll();
            MainCanvas.sound.restoreVolume();
            if (screen == 2 && screenState == 0)
            {
                MainCanvas.sound.play(AppConfig.gameMusic, -1);
                return;
            }
            MainCanvas.sound.play(0, -1);
            return;
        }
        stopSound();
    }

    /**
     * Records where the press began and sets hovered to the button under it, checked in order. On
     * the grid it tests unlocked level cells. On the board it tests the sound and pause corners
     * with no overlay, or the pause or result buttons with one open. It then tests the bottom bar
     * if nothing matched and the result is not open.
     */
    @Override
    public final void pointerPressed(int x, int y)
    {
        touchX = x;
        touchY = y;
        if (screen == 1 && screenState == 1)
        {
            for (int i = 0; i < gridRects.length; i++)
            {
                int level;
                // Locked cells are never hovered, so tapping them does nothing.
                if ((level = levelOnPage(i)) <= GameProfile.unlocked[mode] && gridRects[i].contains(x, y))
                {
                    // level buttons use ids from 17 up
                    hovered = level + 17;
                    return;
                }
            }
        }
        else if (screen == 2 && screenState == 0)
        {
            if (subState == 0)
            {
                if (soundRect.contains(x, y))
                {
                    hovered = 15;
                }
                else if (pauseRect.contains(x, y))
                {
                    hovered = 16;
                }
            }
            else
            {
                int[] ids = subState == 4 ? pauseIds : resultIds;
                HitRect[] rects = subState == 4 ? pauseRects : resultRects;
                if (ids != null)
                {
                    for (int i = 0; i < ids.length; i++)
                    {
                        int id = ids[i];
                        HitRect rect = rects[i];
                        if (id != -1 && rect != null && rect.contains(x, y))
                        {
                            hovered = id;
                            return;
                        }
                    }
                }
            }
        }
        if (hovered == -1 && subState != 5)
        {
            for (int i = 0; i < bottomIds.length; i++)
            {
                int id = bottomIds[i];
                HitRect rect = bottomRects[i];
                if (id != -1 && rect != null && rect.contains(x, y))
                {
                    hovered = id;
                    // Pressing launch (id 13) ends the countdown and switches to full speed at
                    // once. pointerReleased goes back to the slow walk in mode 2, so the figure is
                    // fast only while the button is held.
                    if (hovered == 13)
                    {
                        waitTicks = 0;
                        stepSize = normalStep;
                        startCountdownMs = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * On the level grid, drags inside the band between the bars move the page horizontally. On the
     * first page a rightward drag is ignored and on the last a leftward one, and movements of 5
     * pixels or less are ignored too. dragDir is kept only while the drag is still growing, so
     * pulling back cancels the page turn. In help, the text scrolls down while scrollY is
     * negative, and up while content remains below the panel.
     */
    @Override
    public final void pointerDragged(int x, int y)
    {
        if (screen == 1)
        {
            if (screenState == 1 && y > topBarY && y < bottomY)
            {
                int dx;
                int absDx;
                boolean further = (absDx = Math.abs(dx = x - touchX)) > Math.abs(dragDx);
                if (absDx > 5 && (page != 0 || dx <= 0) && (page != pageCount - 1 || dx >= 0))
                {
                    dragDx = dx;
                }
                if (further && dragDx != 0)
                {
                    // Dragging right shows the previous page (-1), dragging left the next (+1).
                    dragDir = dragDx > 0 ? -1 : 1;
                    return;
                }
                dragDir = 0;
                return;
            }
            int dy;
            if (subState == 2 && ((dy = y - touchY) > 0 && scrollY < 0 || dy < 0 && helpHeight - viewH + (innerPad << 1) + scrollY > 0))
            {
                scrollY = scrollBase + y - touchY;
            }
        }
    }

    /**
     * Classifies the gesture from press to release. Movement of 5 pixels or less on both axes is a
     * tap; otherwise the larger axis sets one of four directions. Taps drive the title, menu, mode
     * list and grid. A swipe turns a grid page, or on the board slides a tile. Finally the button
     * pressed at pointerPressed is acted on, whatever the gesture was.
     */
    @Override
    public final void pointerReleased(int x, int y)
    {
        int dx = x - touchX;
        int dy = y - touchY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // 0 = up, 1 = right, 2 = down, 3 = left, 4 = tap
        int direction;
        if (absDx <= 5 && absDy <= 5)
        {
            direction = 4;
        }
        else if (absDx > absDy)
        {
            direction = dx > 0 ? 1 : 3;
        }
        else
        {
            direction = dy > 0 ? 2 : 0;
        }
        if (direction == 4)
        {
            switch (screen)
            {
                case 0:
                    if (screenState == 0)
                    {
                        if (introTimer < 2900)
                        {
                            // Skipping leaves about 100 ms, so the title closes through tick's
                            // normal path.
                            introTimer = 2900;
                        }
                        break;
                    }
                    if (screenState == 1)
                    {
                        for (int i = 0; i < 6; i++)
                        {
                            if (menuRects[i].contains(x, y))
                            {
                                // Picks the language folder, for example /lang/ followed by the
                                // code and a slash, from which later text and assets are read.
                                GameAssets.dataPath = new StringBuffer().append("/lang/").append(GameAssets.languageCodes[i]).append("/").toString();
                                setScreen(0, 2);
                            }
                        }
                    }
                    break;
                case 1:
                    switch (screenState)
                    {
                        case 0:
                            if (subState == 0)
                            {
                                for (int i = 0; i < modeRects.length; i++)
                                {
                                    // Locked modes do not respond to taps.
                                    if (modeRects[i].contains(x, y) && i <= unlockedTier)
                                    {
                                        mode = i;
                                        if (mode == 0)
                                        {
                                            levelBadge = levelBadgeA;
                                            labelFont = 1;
                                        }
                                        else if (mode == 1)
                                        {
                                            levelBadge = levelBadgeB;
                                            labelFont = 2;
                                        }
                                        else
                                        {
                                            levelBadge = levelBadgeC;
                                            labelFont = 3;
                                        }
                                        setScreen(1, 1);
                                    }
                                }
                            }
                            break;
                        case 1:
                            if (hovered >= 17)
                            {
                                startLevel(hovered - 17);
                                hovered = -1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        else if (screen == 1 && screenState == 1)
        {
            page += dragDir;
            dragDir = 0;
        }
        else if (canMove())
        {
            for (int i = 0; i < tiles.length; i++)
            {
                Tile tile;
                // Finds the rotatable tile under the press start and slides it one cell in the
                // swipe direction, but only into an empty (type 0) neighbour. During a hint replay
                // only the hinted tile moving in the hinted direction is accepted. Any other swipe
                // ends the search with no effect.
                if ((tile = tiles[i]).rotatable && tileContains(tile, touchX, touchY))
                {
                    Tile other;
                    if (hintActive && (!tile.equals(hintTile) || hintDir != direction) || (other = neighbour(tile, direction)) == null
                            || other.type != 0)
                    {
                        break;
                    }
                    swapTiles(tile, other);
                    // Mode 2 keeps no undo history, and its bottom bar offers launch in place of
                    // undo.
                    if (mode != 2)
                    {
                        pushUndo(tile, direction);
                    }
                    if (hintActive)
                    {
                        nextHint();
                    }
                    // Checking after each swap sets reachedGoal once the track is complete, which
                    // starts the walk.
                    checkPath();
                    break;
                }
            }
        }
        switch (hovered)
        {
            // Button 0 in the sound prompt (subState 1) turns sound off and goes to the mode list.
            // In any other overlay it closes the overlay.
            case 0:
                if (subState == 1)
                {
                    if (GameProfile.soundEnabled)
                    {
                        toggleSound();
                    }
                    applySound();
                    setScreen(1, 0);
                    break;
                }
                openSubState(0);
                break;
            case 1:
                // Button 1 in the sound prompt turns sound on and goes to the mode list. Outside
                // the prompt it quits the app.
                if (subState == 1)
                {
                    if (!GameProfile.soundEnabled)
                    {
                        toggleSound();
                    }
                    applySound();
                    setScreen(1, 0);
                    break;
                }
                GameMidlet.quit();
                break;
            case 2:
                setScreen(1, 1);
                break;
            case 3:
                setScreen(1, 0);
                break;
            case 4:
                openSubState(2);
                break;
            case 5:
                openSubState(3);
                break;
            case 7:
                // Back closes help or pause. Anywhere else it returns to the mode list.
                if (subState != 2 && subState != 4)
                {
                    setScreen(1, 0);
                    break;
                }
                openSubState(0);
                break;
            case 8:
                startLevel(levelNum + 1);
                break;
            case 9:
                startLevel(levelNum);
                break;
            case 10:
                // Undo slides the last moved tile back the opposite way. canUndo rules out a
                // sliding tile, an active hint and an empty history.
                if (canUndo())
                {
                    if (undoCount > 0)
                    {
                        Tile tile = undoStack[--undoCount];
                        swapTiles(tile, neighbour(tile, undoDirs[undoCount]));
                        // the swap counted one move, the undo takes back the original one too
                        movesUsed -= 2;
                    }
                }
                break;
            case 11:
                // A paid hint restarts the level and turns on hint replay at full speed from the
                // first instruction. It spends one hint, and spending the last starts a 600-second
                // wait for a refill.
                if (canUseHint())
                {
                    startLevel(levelNum);
                    if (!hintActive)
                    {
                        hintActive = true;
                        hintPos = 1;
                        waitTicks = 0;
                        stepSize = normalStep;
                        if (--GameProfile.lives == 0)
                        {
                            GameProfile.refillSeconds = 600;
                            timeMs = 600000L;
                        }
                        GameProfile.save();
                    }
                }
                break;
            case 15:
                toggleSound();
                break;
            case 16:
                openSubState(4);
                break;
            default:
                break;
        }
        // Releasing launch in mode 2 without a hint returns to the slow walk.
        if (mode == 2 && hovered == 13 && !hintActive)
        {
            waitTicks = pauseTicks;
            stepSize = slowStep;
        }
        hovered = -1;
        dragDx = 0;
        // The next help drag continues from the current scroll position.
        scrollBase = scrollY;
    }

    /**
     * Loads the saved profile before the title opens, because later screens read lives, unlocked
     * levels and scores from it.
     */
    @Override
    public final void start()
    {
        GameProfile.load();
        setScreen(0, 0);
    }

    /**
     * Silences audio when the app is hidden, and pauses a level in progress so play does not
     * continue unseen.
     */
    @Override
    public final void hideNotify()
    {
        stopSound();
        if (screen == 2 && screenState == 0 && subState == 0)
        {
            openSubState(4);
        }
    }

    /**
     * Pauses again on return in case hiding did not, then restores audio according to the saved
     * setting.
     */
    @Override
    public final void showNotify()
    {
        if (screen == 2 && screenState == 0 && subState == 0)
        {
            openSubState(4);
        }
        applySound();
    }

    /**
     * Scans a digit resource once and returns 1440 offsets. Entry k is where the k-th run of
     * digits starts and entry 720 + k is its last digit. For example, "12;345;" gives starts 0 and
     * 3 and ends 1 and 5. Entry 0 is preset to 0, so the resource must begin with a digit. Each
     * record must end with a non-digit, and there can be at most 720 records.
     */
    private int[] readRecordOffsets(String path)
    {
        InputStream stream = getClass().getResourceAsStream(path);
        try
        {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            // The size comes from available(), so the whole resource is expected to be readable in
            // one call.
            int available = stream.available();
            char[] chars = new char[available];
            reader.read(chars, 0, available);
            reader.close();
            int count = 0;
            int[] offsets = new int[1440];
            offsets[0] = 0;
            boolean inSeparator = false;
            for (int i = 0; i < chars.length; i++)
            {
                char c = chars[i];
                boolean digit = c >= '0' && c <= '9';
                if (!digit && !inSeparator)
                {
                    inSeparator = true;
                    offsets[720 + count++] = i - 1;
                }
                else if (digit && inSeparator)
                {
                    inSeparator = false;
                    offsets[count] = i;
                }
            }
            return offsets;
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
            throw new NullPointerException();
        }
    }

    /**
     * Reads one record by reopening the resource, skipping to its start and reading start to end
     * inclusive. Each character is turned into its digit value by subtracting 48, the code of '0'.
     * For example, start 3 and end 5 give three bytes. It returns null if reading fails.
     */
    private byte[] readRecord(String path, int index, boolean levels)
    {
        InputStream stream = getClass().getResourceAsStream(path);
        try
        {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int start = levels ? levelOffsets[index] : hintOffsets[index];
            int length = (levels ? levelOffsets[index + 720] : hintOffsets[index + 720]) - start + 1;
            char[] chars = new char[length];
            byte[] data = new byte[length];
            reader.skip(start);
            reader.read(chars, 0, length);
            reader.close();
            for (int i = 0; i < chars.length; i++)
            {
                data[i] = (byte) (chars[i] - 48);
            }
            return data;
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Fills cellStars from the saved scores. In mode 0 (records below 240) the score is the star
     * count itself. Modes 1 and 2 store best moves, which are graded against the three-star target
     * in characters 3 and 4 of the level's record. Records with score 0 are left as they are.
     */
    private byte[] loadStars()
    {
        InputStream stream = getClass().getResourceAsStream("/Levels.dat");
        try
        {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            char[] chars = new char[4];
            int position = 0;
            for (int i = 0; i < 720; i++)
            {
                short best;
                if ((best = GameProfile.levelScores[i]) != 0)
                {
                    if (i < 240)
                    {
                        cellStars[i] = (byte) best;
                    }
                    else
                    {
                        // move-based modes derive stars from the level's move targets
                        reader.skip(levelOffsets[i] - position);
                        reader.read(chars, 0, 4);
                        position = levelOffsets[i] + 4;
                        // For example, characters "1", "4", "1", "2" give threeStar 12 and twoStar
                        // 15, so a best of 14 earns 2 stars. startLevel reads the same two digits.
                        int threeStar = (chars[2] - 48) * 10 + (chars[3] - 48);
                        int twoStar = threeStar + 3;
                        if (best <= threeStar)
                        {
                            cellStars[i] = 3;
                        }
                        else if (best <= twoStar)
                        {
                            cellStars[i] = 2;
                        }
                        else
                        {
                            cellStars[i] = 1;
                        }
                    }
                }
            }
            reader.close();
            return cellStars;
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Spaces count buttons evenly along the bottom of the panel on short screens or of the stats
     * image on tall ones, each centred in an equal slot. For example, width 200 with inset 7 and
     * pad 3 gives slots of (200 - 20) / 3 = 60 pixels, with buttons centred 30, 90 and 150 pixels
     * after the first slot's left edge.
     */
    private HitRect[] layoutButtons(int count)
    {
        int left;
        int top;
        int inset;
        int areaW;
        int areaH;
        if (height <= 480)
        {
            left = viewX;
            top = viewY;
            inset = innerPad;
            areaW = viewW;
            areaH = viewH;
        }
        else
        {
            left = statsX;
            top = statsY;
            inset = topPad;
            areaW = statsW;
            areaH = statsH;
        }
        int x = left + inset + pad;
        int y = top + areaH - inset - (height <= 480 ? pad : 0) - menuBtnH;
        int step = (areaW - ((inset + pad) << 1)) / count;
        HitRect[] rects = new HitRect[count];
        for (int i = 0; i < count; i++)
        {
            rects[i] = new HitRect(x + (step >> 1) - (menuBtnW >> 1), y, menuBtnW, menuBtnH);
            x += step;
        }
        return rects;
    }

    /**
     * Resets the per-attempt state and parses a level record. Byte 0 is the kind and byte 1 the
     * board size. Kind 0 holds three two-digit collectible cells; any other kind has the
     * three-star target in bytes 2 and 3. Tile triples follow, at index 10 for kind 0 and 8
     * otherwise, in row-major order. It then loads the images for the board size and the hint
     * record, and opens the board. busy blocks tick meanwhile.
     */
    private void startLevel(int level)
    {
        busy = true;
        boardDrawn = false;
        hintActive = false;
        reachedGoal = false;
        atSpecial = false;
        introPlaying = true;
        failed = false;
        starsLines = null;
        int record = recordIndex(level);
        levelNum = level;
        undoCount = 0;
        score = 0;
        movesUsed = 0;
        bestMoves = GameProfile.levelScores[record];
        // Mode 2 starts with the slow walk and a 6-second countdown, while the other modes wait
        // for a finished track.
        waitTicks = mode == 2 ? pauseTicks : 0;
        stepSize = mode == 2 ? slowStep : normalStep;
        moveTimer = 0;
        nextPulse = 30000 + RandomUtil.randomBelow(90000);
        pulseTimer = 0;
        undoStack = new Tile[10];
        undoDirs = new int[10];
        movingTile = null;
        byte[] data = readRecord("/Levels.dat", record, true);
        int pos = 0;
        byte kind = data[pos++];
        boardSize = data[pos++];
        tiles = new Tile[boardSize * boardSize];
        if (kind == 0)
        {
            for (int i = 0; i < slotCells.length; i++)
            {
                // Each collectible cell is two digits. For example, digits 1 and 3 give cell 13,
                // which on a 4x4 board is row 3, column 1.
                slotCells[i] = data[pos++] * 10 + data[pos++];
            }
        }
        else
        {
            pos++;
            int tens = data[2] * 10;
            pos++;
            threeStarMoves = tens + data[3];
            twoStarMoves = threeStarMoves + 3;
            pos += 2;
        }
        startCountdownMs = mode == 2 ? 6000 : 0;
        pos += 2;
        int row = 0;
        int col = 0;
        int id = 0;
        for (; pos < data.length; pos += 3)
        {
            // Ids count up in file order. Each triple's first two digits and a boolean from the
            // third go to the Tile constructor.
            Tile tile = new Tile(id++, data[pos], data[pos + 1], data[pos + 2] != 0, boardSize);
            tile.row = row;
            tile.col = col++;
            tiles[cellIndex(tile.row, tile.col)] = tile;
            if (tile.type == 2)
            {
                startTile = tile;
                // Every board cell is assumed to be as wide as the start tile's sprite.
                cellSize = tile.sprite.getWidth();
            }
            if (col == boardSize)
            {
                row++;
                col = 0;
            }
        }
        // 4x4 boards and all other sizes use different highlight and hint-source images, and
        // different row overlaps.
        if (boardSize == 4)
        {
            GameAssets.loadImages(new int[]{35, 27, 28});
            flowSource = GameAssets.images[35];
            cellHighlight = GameAssets.images[27];
            goalHighlight = GameAssets.images[28];
            cellInset = cellInsetSmall;
        }
        else
        {
            GameAssets.loadImages(new int[]{36, 29, 30});
            flowSource = GameAssets.images[36];
            cellHighlight = GameAssets.images[29];
            goalHighlight = GameAssets.images[30];
            cellInset = cellInsetLarge;
        }
        GameAssets.flushImages();
        hintData = readRecord("/Hints.dat", record, false);
        busy = false;
        setScreen(2, 0);
    }

    /**
     * Switches to a view. The bottom buttons for the target are set first, through setSubState(0,
     * ...), before screen and screenState change. Images, fonts and sprites are reloaded only when
     * the screen number changes, and assets of the other screens are dropped. Size-based layouts
     * of screens 1 and 2 are computed on their first visit only. busy is held for the whole
     * switch.
     */
    private void setScreen(int newScreen, int newState)
    {
        boolean changed = screen != newScreen;
        busy = true;
        setSubState(0, newScreen, newState);
        screen = newScreen;
        screenState = newState;
        switch (screen)
        {
            case 0:
                if (changed)
                {
                    GameAssets.loadImages(new int[]{0, 1, 2, 34, 3, 4, 6, 8});
                    titleImage = GameAssets.images[0];
                    panelImage = GameAssets.images[1];
                    tileImage = GameAssets.images[2];
                    flowArrow = GameAssets.images[34];
                    floorImage = GameAssets.images[3];
                    headerImage = GameAssets.images[4];
                    footerImage = GameAssets.images[6];
                    bottomBarImage = GameAssets.images[8];
                    GameAssets.loadFonts(new int[]{0, 1, 2, 3, 4, 5, 6}, new int[]{0, 1, 2, 3, 4, 5, 6});
                    fontMain = GameAssets.fonts[0];
                    fontModeA = GameAssets.fonts[1];
                    fontModeB = GameAssets.fonts[2];
                    fontModeC = GameAssets.fonts[3];
                    fontBody = GameAssets.fonts[4];
                    fontLocked = GameAssets.fonts[5];
                    fontLevel = GameAssets.fonts[6];
                    fonts = new BitmapFont[]{fontMain, fontModeA, fontModeB, fontModeC, fontBody, fontLocked, fontLevel};
                    viewW = headerImage.getWidth();
                    headerH = headerImage.getHeight();
                    footerH = footerImage.getHeight();
                    viewH = headerH + footerH;
                    tileW = tileImage.getWidth();
                    tileH = tileImage.getHeight();
                    floorW = floorImage.getWidth();
                    floorH = floorImage.getHeight();
                    bottomBarH = bottomBarImage.getHeight();
                    // Tile counts round up so the last partial tile still covers the edge. For
                    // example, width 240 with 64-pixel tiles gives 3 full tiles plus 1.
                    tilesAcross = width / tileW + (width % tileW > 0 ? 1 : 0);
                    tilesDown = height / tileH + (height % tileH > 0 ? 1 : 0);
                    floorAcross = width / floorW + (width % floorW > 0 ? 1 : 0);
                    floorDown = height / floorH + (height % floorH > 0 ? 1 : 0);
                    GameAssets.loadSprites(new int[]{0, 1, 2, 13});
                    menuSprite = GameAssets.sprites[0];
                    iconSprite = GameAssets.sprites[1];
                    iconSpriteAlt = GameAssets.sprites[2];
                    menuBtnW = iconSprite.getWidth();
                    menuBtnH = iconSprite.getHeight();
                    // The bottom buttons sit bottomMargin above the edge. 640x480 instead aligns
                    // them with the bar image, and other screens taller than 287 leave a line of
                    // space above for labels.
                    bottomY = height - menuBtnH - bottomMargin;
                    if (width == 640 && height == 480)
                    {
                        bottomY = height - bottomBarH;
                    }
                    else if (height > 287)
                    {
                        bottomY -= fontHeight(0);
                    }
                    viewX = centerX - (viewW >> 1);
                    viewY = (bottomY >> 1) - (viewH >> 1);
                    int flagW = menuSprite.getWidth();
                    int flagH = menuSprite.getHeight();
                    int row = 0;
                    int titleBottom = (pad << 1) + panelImage.getHeight();
                    // Centres three rows of two flags in the space below the title panel.
                    int top = titleBottom + ((height - titleBottom) >> 1) - ((3 * (flagH + rowGap) - rowGap) >> 1);
                    for (int i = 0; i < 6; i++)
                    {
                        int y = top + row * (flagH + rowGap);
                        int x;
                        if (i % 2 == 0)
                        {
                            x = centerX - (columnGap >> 1) - flagW;
                        }
                        else
                        {
                            x = centerX + (columnGap >> 1);
                            row++;
                        }
                        menuRects[i] = new HitRect(x, y, flagW, flagH);
                    }
                    bottomRects = new HitRect[5];
                    bottomIds = new int[]{-1, -1, -1, -1, -1};
                    int slotW = width / bottomRects.length;
                    for (int i = 0; i < bottomRects.length; i++)
                    {
                        bottomRects[i] = new HitRect(i * slotW + (slotW >> 1) - (menuBtnW >> 1), height - menuBtnH, menuBtnW, menuBtnH);
                    }
                    GameAssets.flushImages();
                    GameAssets.flushFonts();
                    GameAssets.flushSprites();
                }
                if (screenState == 0)
                {
                    // Record boundaries are indexed once, on the title view, before any level is
                    // opened.
                    levelOffsets = readRecordOffsets("/Levels.dat");
                    hintOffsets = readRecordOffsets("/Hints.dat");
                }
                else if (screenState == 2)
                {
                    GameAssets.openStorage(0);
                    Storage texts = GameAssets.storages[0];
                    helpTextD = texts.getText(4);
                    helpTextA = texts.getText(1);
                    helpTextB = texts.getText(2);
                    helpTextC = texts.getText(3);
                    helpTextE = texts.getText(12);
                    goLabel = texts.getText(13);
                    starsLabel = texts.getText(14);
                    replayLabel = texts.getText(15);
                    nextLabel = texts.getText(16);
                    modeNameA = texts.getText(17);
                    modeNameB = texts.getText(18);
                    modeNameC = texts.getText(19);
                    aboutText = texts.getText(20);
                    backLabel = texts.getText(21);
                    restartLabel = texts.getText(22);
                    launchLabel = texts.getText(23);
                    hintsLabel = texts.getText(24);
                    undoLabel = texts.getText(25);
                    menuLabel = texts.getText(26);
                    levelLabel = texts.getText(27);
                    movesLabel = texts.getText(28);
                    parLabel = texts.getText(29);
                    bestLabel = texts.getText(30);
                    movesResultLabel = texts.getText(31);
                    completedLabel = texts.getText(32);
                    failedLabel = texts.getText(33);
                    failedText = texts.getText(34);
                    introBody = texts.getText(35);
                    soundLabel = texts.getText(36);
                    helpLabel = texts.getText(37);
                    pausedLabel = texts.getText(38);
                    aboutLabel = texts.getText(39);
                    modeNames = new String[]{modeNameA, modeNameB, modeNameC};
                    // Indexed by button id: for example, id 9 is restart, 10 undo, 11 hints and 13
                    // launch. Empty strings mark ids drawn without a label.
                    buttonLabels = new String[]{"", "", levelLabel, menuLabel, helpLabel, aboutLabel, "", backLabel, nextLabel,
                            restartLabel, undoLabel, hintsLabel, "", launchLabel, soundLabel, soundLabel, ""};
                    GameAssets.closeStorage();
                    // After the texts load, the sound prompt opens over the intro.
                    openSubState(1);
                }
                introTimer = 0;
                // Resumes the saved refill wait in milliseconds.
                timeMs = GameProfile.refillSeconds * 1000;
                break;
            case 1:
                if (changed)
                {
                    shadowImage = null;
                    badgeWideImage = null;
                    badgeImage = null;
                    headerAltImage = null;
                    markerImageC = null;
                    markerImageB = null;
                    markerImageA = null;
                    cursorShadow = null;
                    cursorRing = null;
                    selectRing = null;
                    dustImageB = null;
                    dustImageA = null;
                    statsBgImage = null;
                    goalHighlight = null;
                    cellHighlight = null;
                    emptyHint = null;
                    flowSource = null;
                    hintSprite = null;
                    pulseSprite = null;
                    boardSprite = null;
                    heartSprite = null;
                    tipSprite = null;
                    idleSpriteSide = null;
                    idleSpriteUp = null;
                    idleSpriteDown = null;
                    walkSpriteSide = null;
                    walkSpriteUp = null;
                    walkSpriteDown = null;
                    pathSprite = null;
                    cheerSpriteSide = null;
                    cheerSpriteUp = null;
                    cheerSpriteDown = null;
                    tiles = null;
                    GameAssets.loadImages(new int[]{1, 9, 10, 11, 17, 18});
                    panelImage = GameAssets.images[1];
                    levelBgA = GameAssets.images[9];
                    levelBgB = GameAssets.images[10];
                    levelBgC = GameAssets.images[11];
                    lockImage = GameAssets.images[17];
                    markImage = GameAssets.images[18];
                    GameAssets.loadSprites(new int[]{3, 4, 5, 6});
                    counterSpriteA = GameAssets.sprites[3];
                    counterSpriteB = GameAssets.sprites[4];
                    tileSprite = GameAssets.sprites[5];
                    pipSprite = GameAssets.sprites[6];
                    bottomRects = new HitRect[5];
                    int slotW = width / bottomRects.length;
                    for (int i = 0; i < bottomRects.length; i++)
                    {
                        bottomRects[i] = new HitRect(i * slotW + (slotW >> 1) - (menuBtnW >> 1), height - menuBtnH, menuBtnW, menuBtnH);
                    }
                    if (!layoutDone[1])
                    {
                        menuRects = null;
                        titleImage = null;
                        menuSprite = null;
                        GameAssets.loadImages(new int[]{7, 12, 13, 14, 23});
                        barImage = GameAssets.images[7];
                        levelBadgeA = GameAssets.images[12];
                        levelBadgeB = GameAssets.images[13];
                        levelBadgeC = GameAssets.images[14];
                        starCountImage = GameAssets.images[23];
                        pipW = pipSprite.getWidth();
                        levelBadgeW = levelBadgeA.getWidth();
                        levelBadgeH = levelBadgeA.getHeight();
                        starCountW = starCountImage.getWidth();
                        topBarY = levelBadgeH + (pad << 1) + lineSpacing;
                        int buttonW = levelBgA.getWidth();
                        int buttonH = levelBgA.getHeight();
                        int top = 0;
                        if (height > 176)
                        {
                            top = panelImage.getHeight() + (pad << 1);
                        }
                        int firstY = top + ((bottomY - top) >> 1) - ((3 * (buttonH + cellGap) - cellGap) >> 1);
                        for (int i = 0; i < 3; i++)
                        {
                            modeRects[i] = new HitRect(centerX - (buttonW >> 1), firstY + i * (buttonH + cellGap), buttonW, buttonH);
                        }
                        int gridCenterY = topBarY + ((bottomY - topBarY) >> 1);
                        int cellW = tileSprite.getWidth();
                        int cellH = tileSprite.getHeight();
                        // One column is left out of the width to leave a margin. The number of
                        // rows is whatever fits between the bars.
                        gridCols = width / cellW - 1;
                        gridRows = (bottomY - topBarY) / cellH;
                        gridSize = gridCols * gridRows;
                        // Pages are rounded up. For example, a 4 by 5 grid holds 20 levels, so 240
                        // levels need 12 pages.
                        pageCount = 240 / gridSize + (240 % gridSize > 0 ? 1 : 0);
                        gridRects = new HitRect[gridSize];
                        int gridX = centerX - ((gridCols * cellW) >> 1);
                        int gridY = gridCenterY - ((gridRows * cellH) >> 1);
                        int row = 0;
                        int col = 0;
                        for (int i = 0; i < gridRects.length; i++)
                        {
                            gridRects[i] = new HitRect(gridX + col++ * cellW, gridY + row * cellH, cellW, cellH);
                            if (col == gridCols)
                            {
                                row++;
                                col = 0;
                            }
                        }
                        layoutDone[1] = true;
                    }
                    GameAssets.flushImages();
                    GameAssets.flushSprites();
                    loadStars();
                    applySound();
                    starTotals = new int[3];
                    // Records 0 to 239 belong to mode 0, 240 to 479 to mode 1, and 480 to 719 to
                    // mode 2.
                    for (int i = 0; i < 720; i++)
                    {
                        if (i >= 480)
                        {
                            starTotals[2] += cellStars[i];
                        }
                        else if (i >= 240)
                        {
                            starTotals[1] += cellStars[i];
                        }
                        else
                        {
                            starTotals[0] += cellStars[i];
                        }
                    }
                    // Saves the refill time left, in whole seconds.
                    GameProfile.refillSeconds = (short) (timeMs / 1000L);
                    GameProfile.save();
                }
                if (screenState == 0)
                {
                    unlockedTier = 0;
                    int total;
                    // The same thresholds as the locked counters in paint: a total of 120 stars
                    // opens mode 1 and 300 opens mode 2.
                    if ((total = starTotals[0] + starTotals[1] + starTotals[2]) >= 300)
                    {
                        unlockedTier = 2;
                        break;
                    }
                    if (total >= 120)
                    {
                        unlockedTier = 1;
                    }
                    break;
                }
                if (screenState == 1)
                {
                    // Opens on the page holding the highest unlocked level. For example, level 45
                    // with 20 levels per page opens page 2.
                    page = GameProfile.unlocked[mode] / gridSize;
                }
                break;
            case 2:
                if (changed)
                {
                    markImage = null;
                    lockImage = null;
                    levelBgC = null;
                    levelBgB = null;
                    levelBgA = null;
                    panelImage = null;
                    pipSprite = null;
                    tileSprite = null;
                    counterSpriteB = null;
                    counterSpriteA = null;
                    GameAssets.loadImages(new int[]{5, 15, 16, 19, 20, 21, 22, 24, 25, 26, 31, 32, 33, 34, 37});
                    headerAltImage = GameAssets.images[5];
                    badgeImage = GameAssets.images[15];
                    badgeWideImage = GameAssets.images[16];
                    shadowImage = GameAssets.images[19];
                    markerImageA = GameAssets.images[20];
                    markerImageB = GameAssets.images[21];
                    markerImageC = GameAssets.images[22];
                    selectRing = GameAssets.images[24];
                    cursorRing = GameAssets.images[25];
                    cursorShadow = GameAssets.images[26];
                    statsBgImage = GameAssets.images[31];
                    dustImageA = GameAssets.images[32];
                    dustImageB = GameAssets.images[33];
                    flowArrow = GameAssets.images[34];
                    emptyHint = GameAssets.images[37];
                    GameAssets.loadSprites(new int[]{7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22});
                    tipSprite = GameAssets.sprites[7];
                    // Short and tall screens use different star sprites. drawTopBar and drawResult
                    // pick frames to match.
                    heartSprite = GameAssets.sprites[height <= 480 ? 8 : 9];
                    boardSprite = GameAssets.sprites[10];
                    pulseSprite = GameAssets.sprites[11];
                    hintSprite = GameAssets.sprites[12];
                    idleSpriteDown = GameAssets.sprites[14];
                    idleSpriteUp = GameAssets.sprites[15];
                    idleSpriteSide = GameAssets.sprites[16];
                    walkSpriteDown = GameAssets.sprites[17];
                    walkSpriteUp = GameAssets.sprites[18];
                    walkSpriteSide = GameAssets.sprites[19];
                    cheerSpriteDown = GameAssets.sprites[20];
                    cheerSpriteUp = GameAssets.sprites[21];
                    cheerSpriteSide = GameAssets.sprites[22];
                    // indexed by direction: up, right, down, left (left mirrors right)
                    idleSprites = new Sprite[]{idleSpriteUp, idleSpriteSide, idleSpriteDown, idleSpriteSide};
                    walkSprites = new Sprite[]{walkSpriteUp, walkSpriteSide, walkSpriteDown, walkSpriteSide};
                    cheerSprites = new Sprite[]{cheerSpriteUp, cheerSpriteSide, cheerSpriteDown, cheerSpriteSide};
                    bottomRects = new HitRect[4];
                    int slotW = width / bottomRects.length;
                    for (int i = 0; i < bottomRects.length; i++)
                    {
                        bottomRects[i] = new HitRect(i * slotW + (slotW >> 1) - (menuBtnW >> 1), height - menuBtnH, menuBtnW, menuBtnH);
                    }
                    if (!layoutDone[2])
                    {
                        boardW = boardSprite.getWidth();
                        boardH = boardSprite.getHeight();
                        badgeW = badgeImage.getWidth();
                        badgeH = badgeImage.getHeight();
                        heartW = heartSprite.getWidth();
                        heartH = heartSprite.getHeight();
                        hintW = hintSprite.getWidth();
                        hintH = hintSprite.getHeight();
                        if (height <= 480)
                        {
                            badgeBarY = badgeH + (pad << 1) + lineSpacing;
                        }
                        else
                        {
                            badgeWideW = badgeWideImage.getWidth();
                            badgeWideH = badgeWideImage.getHeight();
                            statsW = statsBgImage.getWidth();
                            statsH = statsBgImage.getHeight();
                            tipW = tipSprite.getWidth();
                            tipH = tipSprite.getHeight();
                            badgeBarY = badgeWideH + (pad << 1) + lineSpacing;
                            statsX = centerX - (statsW >> 1);
                            statsY = (bottomY >> 1) - (statsH >> 1);
                        }
                        int boardArea = bottomY - badgeBarY;
                        // The board is two mirrored halves of boardW each, so starting at centerX
                        // - boardW centres it.
                        boardX = centerX - boardW;
                        boardY = badgeBarY + (boardArea >> 1) - (boardH >> 1);
                        ball = new HitRect(0, 0, walkSpriteDown.getWidth(), walkSpriteDown.getHeight());
                        soundRect = new HitRect(width - (pad << 1) - (menuBtnH << 1), pad, menuBtnW, menuBtnH);
                        pauseRect = new HitRect(width - pad - menuBtnH, pad, menuBtnW, menuBtnH);
                        layoutDone[2] = true;
                    }
                    GameAssets.flushImages();
                    GameAssets.flushSprites();
                    applySound();
                }
                // Saves the refill time rounded up by one second, then reloads timeMs from it. For
                // example, 42500 ms is stored as 43 and becomes 43000.
                GameProfile.refillSeconds = (short) (timeMs / 1000L + 1L);
                GameProfile.save();
                if (screenState == 0)
                {
                    timeMs = GameProfile.refillSeconds * 1000;
                }
                break;
            default:
                break;
        }
        busy = false;
    }

    /**
     * Opens overlay newSubState for the given view and sets the button ids it needs. When an
     * overlay is already open, another non-zero overlay is refused, so overlays never stack; 0
     * always succeeds and restores the view's base buttons. The pause and result layouts are also
     * built here.
     */
    private void setSubState(int newSubState, int forScreen, int forState)
    {
        if (subState != 0 && newSubState != 0)
        {
            return;
        }
        switch (newSubState)
        {
            case 0:
                if (forScreen == 1)
                {
                    if (forState == 0)
                    {
                        bottomIds = new int[]{15, -1, 4, -1, 5};
                        break;
                    }
                    if (forState == 1)
                    {
                        bottomIds = new int[]{7, -1, -1, -1, -1};
                    }
                    break;
                }
                if (forScreen == 2 && forState == 0)
                {
                    if (height <= 480)
                    {
                        // The board's bottom bar holds pause and either launch (mode 2) or undo.
                        // Taller screens hold back, restart, hints and launch or undo.
                        bottomIds = new int[]{16, -1, -1, mode == 2 ? 13 : 10};
                        break;
                    }
                    bottomIds = new int[]{7, 9, 11, mode == 2 ? 13 : 10};
                }
                break;
            case 1:
            case 3:
                bottomIds = new int[]{1, -1, -1, -1, 0};
                break;
            case 2:
                bottomIds = new int[]{7, -1, -1, -1, -1};
                break;
            case 4:
                bottomIds = new int[]{7, -1, -1, -1};
                if (height <= 480)
                {
                    // Pause buttons, on short screens only: mode list, restart, hints and sound.
                    pauseIds = new int[]{3, 9, 11, 15};
                    pauseRects = layoutButtons(pauseIds.length);
                    break;
                }
                pauseRects = null;
                break;
            case 5:
                // Result buttons: level grid, replay, next. After a loss the third becomes hints,
                // and after the last level (239) it becomes the mode list.
                resultIds = new int[]{2, 9, 8};
                if (failed)
                {
                    resultIds[2] = 11;
                }
                else if (levelNum == 239)
                {
                    resultIds[2] = 3;
                }
                resultRects = layoutButtons(resultIds.length);
                break;
            default:
                break;
        }
        subState = newSubState;
    }

    private void openSubState(int newSubState)
    {
        setSubState(newSubState, screen, screenState);
    }

    /**
     * Every button shares one icon sprite whose frame equals the button id. The other icon sprite
     * is used for launch outside mode 2, and for hint or undo when they are unavailable. The sound
     * button shows frame 15 when on and 14 when off. Because the sprite is shared, callers set its
     * position right before painting.
     */
    private Sprite buttonSprite(int id)
    {
        Sprite sprite = iconSprite;
        if (id == 13 && mode != 2 || id == 11 && !canUseHint() || id == 10 && !canUndo())
        {
            sprite = iconSpriteAlt;
        }
        if (id == 15)
        {
            sprite.setFrame(GameProfile.soundEnabled ? 15 : 14);
        }
        else
        {
            sprite.setFrame(id);
        }
        return sprite;
    }

    /**
     * Most labels come from buttonLabels by id. Restart reads as replay on the result panel. Hints
     * shows the number left, or when none are left the refill time as mm:ss: for example, 75000 ms
     * shows 01:15.
     */
    private String buttonLabel(int id)
    {
        String label = buttonLabels[id];
        if (id == 9)
        {
            label = subState == 5 ? replayLabel : restartLabel;
        }
        else if (id == 11)
        {
            String count = String.valueOf(GameProfile.lives);
            if (GameProfile.lives == 0)
            {
                // no hints left: show the time until the next one
                int seconds = (int) (timeMs / 1000L);
                int minutes = seconds / 60;
                int rest = seconds % 60;
                count = new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).append(rest < 10 ? ":0" : ":").append(rest)
                        .toString();
            }
            label = new StringBuffer().append(hintsLabel).append(": ").append(count).toString();
        }
        return label;
    }

    /**
     * Moves the figure to its next tile. A null argument restarts at the start tile, entering by
     * its direction and leaving by its rampDirection. Otherwise it steps through exitDir into the
     * neighbour, entering from the opposite side, and sets currentTile to null when that tile does
     * not connect. It also updates the cursor and the type 5 flag.
     */
    private void advanceTile(Tile from)
    {
        if (from == null)
        {
            currentTile = startTile;
            entryDir = currentTile.direction;
            exitDir = currentTile.rampDirection;
        }
        else
        {
            Tile next = neighbour(from, exitDir);
            int entry = TransformMap.opposite[exitDir];
            int exit;
            if ((exit = exitDirection(next, entry)) == -1)
            {
                currentTile = null;
                return;
            }
            currentTile = next;
            entryDir = entry;
            exitDir = exit;
            // During a hint replay each tile entered uses up one of hintsLeft, and running out
            // reads the next hint instruction.
            if (mode == 2 && hintActive)
            {
                hintsLeft--;
                if (hintsLeft == 0)
                {
                    nextHint();
                }
            }
        }
        cursorX = tileCenterX(currentTile);
        cursorY = tileCenterY(currentTile);
        atSpecial = currentTile.type == 5;
    }

    /**
     * Sets the figure's direction and animation. When turning, it faces exitDir; otherwise it
     * faces away from the side it entered. The direction gives the step, for example 1 (right)
     * gives stepDx 1 and 0 (up) gives stepDy -1. The state is cheering on a collectible after the
     * goal is reached, or while turning after cheering. It is idle on the start tile during the
     * intro, and walking otherwise.
     */
    private void updatePlayerSprite(boolean turning)
    {
        int dir = turning ? exitDir : TransformMap.opposite[entryDir];
        stepDx = (dir == 1 ? 1 : 0) - (dir == 3 ? 1 : 0);
        stepDy = (dir == 2 ? 1 : 0) - (dir == 0 ? 1 : 0);
        int state;
        if (reachedGoal)
        {
            if (goalSlotIndex(currentTile) == -1 && (!turning || pathState != 2))
            {
                state = 1;
            }
            else
            {
                state = 2;
            }
        }
        else if (currentTile.type == 2 && introPlaying)
        {
            state = 0;
        }
        else
        {
            state = 1;
        }
        // The sprite is swapped only on a turn or a state change, so the walk keeps its frame
        // between tiles. A turn also carries the frame over to the new sprite.
        if (turning || state != pathState || state == 0)
        {
            int frame = -1;
            pathState = state;
            switch (pathState)
            {
                case 0:
                    pathSprite = idleSprites[dir];
                    pathSprite.setFrameSequence(new int[]{0, 1, 2, 1, 2, 3, 2, 3});
                    break;
                case 1:
                    if (turning)
                    {
                        frame = pathSprite.getFrame();
                    }
                    pathSprite = walkSprites[dir];
                    pathSprite.setFrameSequence(new int[]{1, 2, 1, 0});
                    break;
                case 2:
                    if (turning)
                    {
                        frame = pathSprite.getFrame();
                    }
                    pathSprite = cheerSprites[dir];
                    pathSprite.setFrameSequence(new int[]{0, 1, 2, 3, 2, 1});
                    break;
                default:
                    break;
            }
            if (frame != -1)
            {
                pathSprite.setFrame(frame);
            }
        }
        // Left reuses the right-facing sprite with transform 2, Sprite.TRANS_MIRROR.
        pathSprite.setTransform(dir == 3 ? 2 : 0);
        int frames = pathSprite.getFrameSequenceLength();
        // Frame steps are spread evenly across a cell. For example, a 40-pixel cell with 4 frames
        // steps every 10 pixels.
        int stepLength = cellSize / frames;
        frameThresholds = new int[frames];
        for (int i = 0; i < frames; i++)
        {
            frameThresholds[i] = currentTile.row + stepLength * i;
        }
    }

    /**
     * Puts the figure at the centre of the start tile, or on the edge of any other tile it entered
     * by. Top and bottom entries sit cellInset inside the edge because the rows overlap. ballTile
     * and ballExit then record where checkPath resumes.
     */
    private void placeBall()
    {
        if (currentTile.type == 2)
        {
            ball.x = cursorX;
            ball.y = cursorY;
            lastX = ball.x;
            lastY = ball.y;
            ballTile = currentTile;
            ballExit = ballTile.rampDirection;
            return;
        }
        switch (entryDir)
        {
            case 0:
                ball.x = tileCenterX(currentTile);
                ball.y = rowY(currentTile.row) + cellInset;
                break;
            case 1:
                ball.x = columnX(currentTile.col) + cellSize;
                ball.y = tileCenterY(currentTile);
                break;
            case 2:
                ball.x = tileCenterX(currentTile);
                ball.y = rowY(currentTile.row) + cellSize - cellInset;
                break;
            case 3:
                ball.x = columnX(currentTile.col);
                ball.y = tileCenterY(currentTile);
                break;
            default:
                break;
        }
        ballTile = currentTile;
        ballExit = exitDir;
    }

    /**
     * The test includes the right and bottom edges. Empty tiles and null never contain a point.
     */
    private boolean tileContains(Tile tile, int x, int y)
    {
        if (tile != null && tile.type != 0)
        {
            int left = tile.sprite.getX();
            int top = tile.sprite.getY();
            if (x >= left && x <= left + cellSize && y >= top && y <= top + cellSize)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only mode 0 has collectibles. It returns the slot index whose cell matches the tile's
     * current position, or -1.
     */
    private int goalSlotIndex(Tile tile)
    {
        if (mode == 0)
        {
            for (int i = 0; i < slotCells.length; i++)
            {
                if (cellIndex(tile.row, tile.col) == slotCells[i])
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Exchanges two tiles' rows, columns and array slots, and moves a collectible from the moved
     * tile's old cell along with it. It counts a move and sets the slide direction. The sprite is
     * not moved, so drawBoard slides it from the old cell, and canMove blocks input until it
     * arrives.
     */
    private void swapTiles(Tile moved, Tile other)
    {
        int row = moved.row;
        int col = moved.col;
        int otherRow = other.row;
        int otherCol = other.col;
        moved.row = otherRow;
        moved.col = otherCol;
        other.row = row;
        other.col = col;
        int index = cellIndex(row, col);
        int otherIndex = cellIndex(otherRow, otherCol);
        tiles[index] = other;
        tiles[otherIndex] = moved;
        if (mode == 0)
        {
            for (int i = 0; i < slotCells.length; i++)
            {
                if (slotCells[i] == index)
                {
                    slotCells[i] = otherIndex;
                }
            }
        }
        movesUsed++;
        swapDx = (col < otherCol ? 1 : 0) - (col > otherCol ? 1 : 0);
        swapDy = (row < otherRow ? 1 : 0) - (row > otherRow ? 1 : 0);
        movingTile = moved;
    }

    /**
     * Pushes one move. The array grows by 10 when full. The stored direction is the opposite of
     * the swipe, so undo slides the tile back.
     */
    private void pushUndo(Tile tile, int direction)
    {
        if (undoStack.length == undoCount)
        {
            Tile[] grownStack = new Tile[undoStack.length + 10];
            int[] grownDirs = new int[undoDirs.length + 10];
            for (int i = 0; i < undoStack.length; i++)
            {
                grownStack[i] = undoStack[i];
                grownDirs[i] = undoDirs[i];
            }
            undoStack = grownStack;
            undoDirs = grownDirs;
        }
        undoStack[undoCount] = tile;
        undoDirs[undoCount++] = TransformMap.opposite[direction];
    }

    /**
     * Row-major cell index. For example, on a 5x5 board row 2, column 3 is 13.
     */
    private int cellIndex(int row, int col)
    {
        return boardSize * row + col;
    }

    /**
     * Returns the tile one cell away: 0 up, 1 right, 2 down, 3 left. It returns null off the board
     * or for an unknown direction.
     */
    private Tile neighbour(Tile tile, int direction)
    {
        int row = tile.row;
        int col = tile.col;
        switch (direction)
        {
            case 0:
                return tileAt(row - 1, col);
            case 1:
                return tileAt(row, col + 1);
            case 2:
                return tileAt(row + 1, col);
            case 3:
                return tileAt(row, col - 1);
            default:
                return null;
        }
    }

    private Tile tileAt(int row, int col)
    {
        if (row >= 0 && row < boardSize && col >= 0 && col < boardSize)
        {
            return tiles[cellIndex(row, col)];
        }
        return null;
    }

    // follows the track from the ball's tile and marks the level solved when it reaches the goal
    private void checkPath()
    {
        // The loop stops at the first tile that does not connect, or when the track loops back to
        // the figure's own tile.
        Tile tile = neighbour(ballTile, ballExit);
        int entry = TransformMap.opposite[ballExit];
        int exit;
        for (; (exit = exitDirection(tile, entry)) != -1; tile = neighbour(tile, exit), entry = TransformMap.opposite[exit])
        {
            if (tile != null && tile.type == 3)
            {
                reachedGoal = true;
                // A finished track starts the walk at once, at full speed.
                waitTicks = 0;
                stepSize = normalStep;
                return;
            }
            if (tile.equals(ballTile))
            {
                return;
            }
        }
    }

    /**
     * Side through which a tile is left when entered from entry, or -1. Null tiles and tiles of
     * type 0, 1 or 2 never pass the figure on. Entering by direction leaves by rampDirection and
     * the reverse also works, except that a type 3 tile can only be entered through its direction.
     */
    private static int exitDirection(Tile tile, int entry)
    {
        if (tile != null && tile.type != 0 && tile.type != 1 && tile.type != 2)
        {
            if (tile.direction == entry)
            {
                return tile.rampDirection;
            }
            if (tile.rampDirection == entry && tile.type != 3)
            {
                return tile.direction;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Reads the next hint triple from hintPos: two digits of a tile id, then one value. A valid id
     * names the tile whose tileType matches and the direction to slide it. For example, digits 1,
     * 2, 3 mean slide tile 12 left, with the arrow start and target cell set. At the end of the
     * data no hint is shown and hintsLeft is 0.
     */
    private void nextHint()
    {
        if (hintPos < hintData.length)
        {
            int tileId = hintData[hintPos++] * 10 + hintData[hintPos++];
            byte value = hintData[hintPos++];
            if (tileId < boardSize * boardSize)
            {
                for (int i = 0; i < tiles.length; i++)
                {
                    hintTile = tiles[i];
                    if (hintTile.tileType == tileId)
                    {
                        break;
                    }
                }
                hintDir = value;
                hintTarget = neighbour(hintTile, hintDir);
                arrowX = tileCenterX(hintTile);
                arrowY = tileCenterY(hintTile);
                goalX = columnX(hintTarget.col);
                goalY = rowY(hintTarget.row);
                return;
            }
            // an out-of-range tile id means: let the ball run for the given number of tiles
            hintTile = null;
            // For example, on a 4x4 board an id of 16 or more is not a tile, and a value of 3 lets
            // the figure enter three tiles before the next instruction.
            hintsLeft = value;
            return;
        }
        hintTile = null;
        hintsLeft = 0;
    }

    /**
     * Swipes are accepted only on the board with no overlay, before the goal is reached, and while
     * no tile is sliding.
     */
    private boolean canMove()
    {
        if (screen == 2 && screenState == 0 && subState == 0 && !reachedGoal && movingTile == null)
        {
            return true;
        }
        return false;
    }

    /**
     * A hint needs at least one left and no replay already running. It is offered during play, on
     * the pause panel and on the result panel.
     */
    private boolean canUseHint()
    {
        if (screen == 2 && GameProfile.lives > 0 && !hintActive && (canMove() || subState == 5 || subState == 4))
        {
            return true;
        }
        return false;
    }

    private boolean canUndo()
    {
        if (canMove() && !hintActive && undoCount > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Cells are centred on the board's centre line boardX + boardW. For example, with a 4x4 board,
     * 40-pixel cells and a centre at 200, columns start at 120, 160, 200 and 240. A 5x5 board
     * shifts half a cell further left so its middle column straddles the centre.
     */
    private int columnX(int col)
    {
        return boardX + boardW - ((boardSize >> 1) - col) * cellSize - (boardSize == 5 ? cellSize >> 1 : 0);
    }

    /**
     * Rows are spaced cellSize - cellInset apart so they overlap. They are centred on the board's
     * vertical middle and raised by twice cellInset, with 5x5 boards shifted by half a row as in
     * columnX.
     */
    private int rowY(int row)
    {
        return boardY + (boardH >> 1) - ((boardSize >> 1) - row) * (cellSize - cellInset)
                - (boardSize == 5 ? (cellSize >> 1) - cellInset : 0) - (cellInset << 1);
    }

    private int tileCenterX(Tile tile)
    {
        return columnX(tile.col) + (cellSize >> 1);
    }

    private int tileCenterY(Tile tile)
    {
        return rowY(tile.row) + (cellSize >> 1);
    }

    /**
     * For example, page 2 with 20 cells per page starts at level 40.
     */
    private int levelOnPage(int slot)
    {
        return page * gridSize + slot;
    }

    /**
     * For example, mode 1 level 5 is record 245.
     */
    private int recordIndex(int level)
    {
        return mode * 240 + level;
    }

    // every tenth level grants a hint once
    private boolean isBonusLevel(int level)
    {
        // Level indexes 9, 19, 29 and so on, shown as 10, 20, 30, qualify while their flag is
        // unclaimed. The flag index matches finishLevel: mode 0 level 9 uses index 0.
        if (level > 0 && (level + 1) % 10 == 0 && !GameProfile.bonusClaimed[recordIndex(level + 1) / 10 - 1])
        {
            return true;
        }
        return false;
    }

    private void drawText(Graphics g, int fontIndex, String text, int x, int y, int anchor, int align)
    {
        // large screens draw body text with the system font
        if (fontIndex == 4 && height > 480)
        {
            int shift = 0;
            g.setColor(216, 172, 100);
            if (anchor == 2)
            {
                shift = fontHeight(4) >> 1;
            }
            else if (anchor == 32)
            {
                shift = fontHeight(4);
            }
            g.drawString(text, x, y - shift, 0x10 | align);
            return;
        }
        // Other text goes to the bitmap font with anchor and alignment combined into one value.
        fonts[fontIndex].drawString(g, text.toCharArray(), x, y, anchor | align);
    }

    /**
     * Greedy word wrap. While the rest is too wide, it cuts at the last space that makes the line
     * fit, trying earlier spaces in turn, and drops that space. When no space is left it trims
     * characters until the word fits, takes off one more, and adds a hyphen. For example, if
     * "abcde" fits, "abcdefgh" gives "abcd-" and continues with "efgh". The final piece that fits
     * is added as the last line.
     */
    private String[] wrapText(String text, int fontIndex, int maxWidth)
    {
        String[] lines = new String[1];
        int count = 0;
        int cut;
        for (; textWidth(text, fontIndex) >= maxWidth; text = text.substring(cut))
        {
            String line = text;
            do
            {
                int space;
                if ((space = line.lastIndexOf(32)) == -1)
                {
                    // no space left: break the word with a hyphen
                    for (; textWidth(line, fontIndex) >= maxWidth; line = line.substring(0, line.length() - 1))
                    {
                    }
                    String head = line.substring(0, line.length() - 1);
                    cut = (line = new StringBuffer().append(head).append("-").toString()).length() - 1;
                }
                else
                {
                    cut = (line = line.substring(0, space)).length() + 1;
                }
            }
            while (textWidth(line, fontIndex) >= maxWidth);
            lines = appendLine(lines, line, count++);
        }
        return appendLine(lines, text, count);
    }

    /**
     * Returns a copy one longer holding line at index. index must equal the number of lines so
     * far; the first call overwrites the single empty slot of the starting array.
     */
    private static String[] appendLine(String[] lines, String line, int index)
    {
        String[] grown = new String[index + 1];
        System.arraycopy(lines, 0, grown, 0, lines.length);
        grown[index] = line;
        return grown;
    }

    /**
     * Measures with the same font drawText uses, so wrapping and layout agree with what is drawn.
     */
    private int textWidth(String text, int fontIndex)
    {
        if (fontIndex == 4 && height > 480)
        {
            return font.stringWidth(text);
        }
        return fonts[fontIndex].stringWidth(text.toCharArray());
    }

    private int fontHeight(int fontIndex)
    {
        if (fontIndex == 4 && height > 480)
        {
            return font.getHeight();
        }
        return fonts[fontIndex].getLineHeight();
    }
}
