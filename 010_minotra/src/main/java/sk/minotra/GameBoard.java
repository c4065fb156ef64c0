/*
 * Runs an 8×8 match-three board: lays out each level and stage, moves a cursor over the board and
 * two groups of on-screen items, swaps tiles, clears lines of three or more, refills columns, and
 * awards and spends four power-ups. Cells are numbered 0..63 row by row, so row = cell / 8 and
 * column = cell % 8. Input methods pick, swap or aim and set phase; tick, run each frame, animates
 * and steps phase: 2 judges a swap, 3 awaits a swap back, 4 refills, 1 rescans and collects, 5
 * reshuffles, 0 awaits input. startLevel must create the tiles before tick, paint or read.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.engine.ParticlePool;
import sk.minotra.engine.RandomUtil;
import sk.minotra.font.BitmapFont;
import sk.minotra.screen.GameMenu;
import sk.minotra.screen.LevelScreen;
import sk.minotra.storage.RecordSerializer;

/**
 * Implements RecordSerializer so a save slot can call read and write. Per-board state lives in
 * instance fields, while level, stage, totalScore, the four power-up counts, levelCleared and
 * specialTiles are static: they are shared by every instance and, apart from level and stage,
 * survive startLevel and are zeroed only by resetStatics.
 */
public final class GameBoard implements RecordSerializer {
    /**
     * 0 means the cursor is on ScreenLayout items 0..1, reached by moving up past the top row; 1
     * means it is on the board; 2 means it is on items 2..5, reached by moving down past the
     * bottom row or through startMove.
     */
    public byte mode;
    /**
     * Board cell under the cursor, 0..63; startLevel puts it on cell 27, which is row 3, column 3.
     */
    private int cursor;
    /**
     * Cell the cursor left on its last board move, used with cursor as the pair of a swap. During
     * the swap power-up it holds the first picked cell instead, and -1 there means no cell has
     * been picked yet.
     */
    public int prevCursor;
    /**
     * Which of items 0 and 1 is highlighted in mode 0; left and right flip it, and confirm calls
     * triggerBonus only when it is 0.
     */
    public int startDir;
    /**
     * Which of items 2..5 is highlighted in mode 2, also the power-up confirm arms: 2 queues every
     * tile of one chip type, 3 does five random swaps, 4 triggers a 3×3 block, and 5 swaps two
     * chosen cells.
     */
    public int moveDir;
    /**
     * Cell aimed at while powerUpActive is set; the arrow methods move it one cell at a time and
     * stop at the board edges instead of wrapping.
     */
    private int targetCell;
    /**
     * offsetX/offsetY is the cursor highlight's pixel distance from where it is heading and
     * velX/velY the step tick adds each frame; tick clamps at zero so a slide never overshoots.
     */
    private int offsetX;
    private int offsetY;
    private int velX;
    private int velY;
    /**
     * True while the tile under the cursor is picked; a following one-cell move then swaps tiles
     * instead of only moving. A picked tile carries stun time -1 and an unpicked one 0.
     */
    private boolean selected;
    /**
     * Row-major board of 8 cells per row. The slots stay null until buildBoard fills them; after
     * that, whole Player2 objects are moved between slots rather than replaced.
     */
    private Player2[] tiles = new Player2[64];
    /**
     * Board state machine stepped by tick. confirm and handlePress pick tiles only in phase 0,
     * while the arrow methods refuse board moves only in phase 2.
     */
    private int phase;
    public int score;
    /**
     * Only reset, saved and restored here; this class never adds the board score into it.
     */
    public static int totalScore;
    /**
     * Current level, 0..11; chooses the tile set in selectTileTypes and the layout in buildBoard.
     * Other values fall back to level 0's tile set and get no layout.
     */
    public static int level;
    /**
     * Stage within the level; buildBoard has layouts for stages 0..2 of level 0 and for stages
     * 0..3 of levels 1..11.
     */
    public static int stage;
    /**
     * Number of chip types in play, taken from the length of Player2.frameIndices: 4, 5 or 6
     * depending on the level.
     */
    private int typeCount;
    /**
     * Set false by startLevel and changed otherwise only by read; isTimeUp returns false only
     * while this is false and time remains.
     */
    private boolean noTimeLimit;
    /**
     * Remaining time in milliseconds; tick subtracts each frame's elapsed time when that is under
     * 1000 ms and bonusTimer is not positive.
     */
    public long timeLeft;
    /**
     * Copy of the level's starting limit, taken at the end of buildBoard before tick starts
     * lowering timeLeft.
     */
    public long savedTime;
    /**
     * True while the player aims a power-up; the arrow methods then move targetCell instead of the
     * cursor, and confirm applies the power-up chosen by moveDir.
     */
    public boolean powerUpActive;
    /**
     * Four static power-up counters that carry over between levels; tick adds one when a bonus
     * particle lands, confirm removes one when that power-up is used, and paint shows each
     * positive count.
     */
    public static int matchBonusCount = 0;
    public static int shuffleBonusCount = 0;
    public static int blastBonusCount = 0;
    public static int swapBonusCount = 0;
    /**
     * Combo meter: advanceBonusStage adds 2 for each evaluation that clears more than three tiles,
     * stopping at 12, so it only holds even values. triggerBonus spends it at 6, 8, 10 or 12 and
     * then resets it to 0.
     */
    public int rewardStage;
    /**
     * Set by each triggerBonus payout and cleared by swapTiles; while set, every collected goal
     * item also counts in bonusCounter, and reaching the goal unlocks hint 11.
     */
    private boolean bonusMode;
    /**
     * Set when a power-up is used and cleared by the next swapTiles; reaching the goal while it is
     * set unlocks hint 14.
     */
    private boolean clearEffectPending;
    /**
     * True from startLevel until the first power-up of the level is used; reaching the goal while
     * it is still true unlocks hint 15.
     */
    private boolean clearSoundPending;
    /**
     * Number of goal items to collect. The layouts set it to match the tiles they give states 11
     * upward, so states 11, 12 and 13 come with goal 3.
     */
    public int goal;
    /**
     * Goal items collected so far; tick adds one per finished type-1 particle, and write also adds
     * those still flying before saving.
     */
    public int progress;
    /**
     * Row hit by the rewardStage-6 sweep, -1 while none runs; pendingCol is the column about to be
     * hit, counting from 7 down to -1, and pendingOffset the sprite's pixel distance to the right
     * of that column.
     */
    public int pendingRow;
    private int pendingCol;
    private int pendingOffset;
    /**
     * Milliseconds left of the clock freeze bought by triggerBonus, -1 when none. While positive,
     * the clock stops and each clear adds time; advanceBonusStage only runs once it is negative
     * again.
     */
    public int bonusTimer;
    /**
     * One flag per level 0..11, set in tick's phase 2 when both swapped tiles report isDying.
     * resetStatics has to create the array before tick or read can use it.
     */
    public static boolean[] levelCleared;
    /**
     * When true, dropTile may refill a cell with a state-20 tile instead of a chip; inside this
     * class it is only loaded by read.
     */
    public static boolean specialTiles;
    /**
     * Cell countMoves picked to outline as a hint, -1 for none. hintTimer holds milliseconds until
     * the next hint step, and hintPhase is -1 while waiting and 0..7 while blinking; paint draws
     * the outline for phases 0..3.
     */
    private int hintTile;
    private int hintTimer;
    private int hintPhase;
    /**
     * True from a swap power-up until phase 2 has judged it, so that evaluation checks targetCell
     * and prevCursor and never swaps back.
     */
    private boolean swapPending;
    /**
     * Milliseconds to wait after the goal is reached. confirm does nothing and isLevelComplete
     * stays false until it is zero or below; -1 means no wait.
     */
    private int cooldown;
    /**
     * Set by every triggerBonus payout; within this class only startLevel clears it.
     */
    public boolean rewardPending;
    /**
     * Goal items collected while bonusMode is set; swapTiles and each triggerBonus payout zero it.
     */
    public int bonusCounter;

    /**
     * Zeroes every static counter and gives levelCleared a fresh 12-slot array, one per level.
     * startLevel leaves these statics alone, apart from level and stage, so a new game needs this
     * call.
     */
    public static void resetStatics() {
        levelCleared = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
        matchBonusCount = 0;
        shuffleBonusCount = 0;
        blastBonusCount = 0;
        swapBonusCount = 0;
        totalScore = 0;
        level = 0;
        stage = 0;
    }

    /**
     * Starts a level: clears the cursor, hint, sweep, freeze and effect state, builds the layout,
     * then rerolls chips until a move exists. mode 1 puts the cursor on the board at cell 27, and
     * moveDir 2 and startDir 0 preselect the first item of each group for when the player leaves
     * the board.
     */
    public final void startLevel(int levelIndex, int stageIndex) {
        hintTile = -1;
        hintPhase = -1;
        hintTimer = -1;
        cooldown = -1;
        clearSoundPending = true;
        pendingRow = -1;
        bonusTimer = -1;
        rewardPending = false;
        mode = 1;
        cursor = 27;
        targetCell = 27;
        prevCursor = 0;
        moveDir = 2;
        startDir = 0;
        offsetX = 0;
        offsetY = 0;
        velX = 0;
        velY = 0;
        selected = false;
        // Empties the shared effect queues so that nothing left from the previous board triggers
        // tiles on the new one in tick.
        ParticlePool.reset();
        PopupQueue.reset();
        ParticleSet.clear();
        TrailRenderer.reset();
        TargetIndicator.reset();
        ScoreLabels.setFont(Resources.fonts[1]);
        phase = 0;
        score = 0;
        level = levelIndex;
        stage = stageIndex;
        noTimeLimit = false;
        powerUpActive = false;
        rewardStage = 0;
        // buildBoard avoids ready-made lines but can still leave no possible move. The loop
        // rerolls only tiles on the ground, each under the same no-three rule, until countMoves
        // finds a move; countMoves also resets the hint cycle.
        buildBoard();
        int moves = countMoves();
        while (moves == 0) {
            for (int cell = 0; cell < 64; cell++) {
                if (tiles[cell].isOnGround()) {
                    do {
                        tiles[cell].setChipType((byte) RandomUtil.randomIndex(typeCount));
                    } while (!isPlacementValid(cell));
                }
            }
            moves = countMoves();
        }
    }

    /**
     * Picks which sprite frames serve as chip types for the current level: 4 types for levels
     * 0..3, 5 for levels 4..7 and 6 for levels 8..11, with level 0's set for any other value.
     * buildBoard takes the array length as typeCount, so random chip types run from 0 to length -
     * 1.
     */
    public static void selectTileTypes() {
        switch (level) {
            case 0:
                Player2.frameIndices = new int[]{9, 4, 8, 0};
                return;
            case 1:
                Player2.frameIndices = new int[]{4, 2, 9, 7};
                return;
            case 2:
                Player2.frameIndices = new int[]{2, 6, 4, 11};
                return;
            case 3:
                Player2.frameIndices = new int[]{6, 2, 10, 3};
                return;
            case 4:
                Player2.frameIndices = new int[]{10, 6, 5, 1, 11};
                return;
            case 5:
                Player2.frameIndices = new int[]{5, 10, 0, 8, 3};
                return;
            case 6:
                Player2.frameIndices = new int[]{0, 5, 7, 9, 1};
                return;
            case 7:
                Player2.frameIndices = new int[]{7, 0, 11, 4, 8};
                return;
            case 8:
                Player2.frameIndices = new int[]{11, 7, 1, 2, 9, 10};
                return;
            case 9:
                Player2.frameIndices = new int[]{3, 11, 1, 6, 4, 5};
                return;
            case 10:
                Player2.frameIndices = new int[]{1, 3, 8, 10, 2, 0};
                return;
            case 11:
                Player2.frameIndices = new int[]{8, 1, 9, 5, 6, 7};
                return;
            default:
                Player2.frameIndices = new int[]{9, 4, 8, 0};
                return;
        }
    }

    /**
     * Creates all 64 tiles with random chip types, then overlays the fixed layout for level and
     * stage and sets goal and timeLeft. Cells are filled in index order, so the two cells to the
     * left and the two above are already set when isPlacementValid checks a new chip, and the
     * random chips form no line of three.
     */
    private void buildBoard() {
        // Defaults for a level and stage pair with no layout: goal becomes 1, and timeLeft keeps
        // whatever value it already held.
        goal = 1;
        progress = 0;
        selectTileTypes();
        typeCount = Player2.frameIndices.length;
        for (int i = 0; i < 64; i++) {
            tiles[i] = new Player2();
            do {
                tiles[i].setChipType((byte) RandomUtil.randomIndex(typeCount));
            } while (!isPlacementValid(i));
        }
        // Each branch gives cells fixed states by index (row * 8 + column), then sets goal and the
        // time limit in milliseconds. A later setState call on the same cell overrides an earlier
        // one.
        switch (level) {
            case 0:
                if (stage == 0) {
                    ProgressFlags.setFlag(0);
                    // Goal items take states 11 upward, one state per goal point; here 11, 12 and
                    // 13 go with goal 3.
                    tiles[33].setState((byte) 11);
                    tiles[37].setState((byte) 12);
                    tiles[45].setState((byte) 13);
                    goal = 3;
                    // 580000 ms is 9 min 40 s. tick shows a warning once, on the frame where this
                    // drops below 60000.
                    timeLeft = 580000;
                    break;
                } else if (stage == 1) {
                    // paint draws no background square under state-19 cells. This stage places six
                    // of them, including the bottom corners 56 and 63.
                    tiles[1].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[4].setState((byte) 11);
                    tiles[9].setState((byte) 12);
                    tiles[14].setState((byte) 13);
                    goal = 3;
                    timeLeft = 600000;
                    break;
                } else if (stage == 2) {
                    ProgressFlags.setFlag(4);
                    ProgressFlags.setFlag(5);
                    tiles[0].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[19].setState((byte) 19);
                    tiles[20].setState((byte) 19);
                    tiles[22].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[1].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[6].setState((byte) 13);
                    goal = 3;
                    tiles[47].setState((byte) 8);
                    // Tiles in states 17 and 18 get their own case in swapTiles, which lets two of
                    // them swap even when canMove is false.
                    tiles[27].setState((byte) 17);
                    tiles[52].setState((byte) 18);
                    timeLeft = 600000;
                    break;
                }
                break;
            case 1:
                if (stage == 0) {
                    ProgressFlags.setFlag(18);
                    ProgressFlags.setFlag(7);
                    tiles[1].setState((byte) 19);
                    tiles[4].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[21].setState((byte) 12);
                    tiles[33].setState((byte) 13);
                    goal = 3;
                    // States 5, 6, 7 and 8 are what phase 1 collects into the match, blast, swap
                    // and shuffle power-ups respectively, once such a tile is the lowest live cell
                    // of its column.
                    tiles[7].setState((byte) 6);
                    tiles[57].setState((byte) 1);
                    tiles[59].setState((byte) 1);
                    tiles[61].setState((byte) 1);
                    timeLeft = 600000;
                    break;
                } else if (stage == 1) {
                    tiles[32].setState((byte) 19);
                    tiles[40].setState((byte) 19);
                    tiles[41].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[49].setState((byte) 19);
                    tiles[50].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[5].setState((byte) 11);
                    tiles[6].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    goal = 3;
                    tiles[0].setState((byte) 6);
                    tiles[14].setState((byte) 1);
                    tiles[15].setState((byte) 1);
                    tiles[23].setState((byte) 3);
                    timeLeft = 600000;
                    break;
                } else if (stage == 2) {
                    ProgressFlags.setFlag(16);
                    tiles[0].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[16].setState((byte) 19);
                    tiles[24].setState((byte) 19);
                    tiles[25].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[23].setState((byte) 19);
                    tiles[31].setState((byte) 19);
                    tiles[30].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[2].setState((byte) 11);
                    tiles[5].setState((byte) 12);
                    tiles[32].setState((byte) 13);
                    tiles[39].setState((byte) 14);
                    goal = 4;
                    tiles[36].setState((byte) 5);
                    timeLeft = 600000;
                    break;
                } else if (stage == 3) {
                    // Cells 8..15 are the whole of row 1.
                    for (int i = 8; i < 16; i++) {
                        tiles[i].setState((byte) 19);
                    }
                    tiles[16].setState((byte) 19);
                    tiles[18].setState((byte) 19);
                    tiles[21].setState((byte) 19);
                    tiles[23].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[1].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[4].setState((byte) 13);
                    tiles[6].setState((byte) 14);
                    goal = 4;
                    tiles[24].setState((byte) 6);
                    tiles[47].setState((byte) 8);
                    tiles[29].setState((byte) 17);
                    tiles[52].setState((byte) 18);
                    // 575000 ms is 9 min 35 s, slightly less than the 600000 ms (10 min) given to
                    // most stages of this level.
                    timeLeft = 575000;
                    break;
                }
                break;
            case 2:
                if (stage == 0) {
                    tiles[1].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[4].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[13].setState((byte) 19);
                    tiles[14].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[5].setState((byte) 12);
                    tiles[6].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[18].setState((byte) 5);
                    tiles[21].setState((byte) 1);
                    tiles[23].setState((byte) 1);
                    tiles[30].setState((byte) 1);
                    timeLeft = 510000;
                    break;
                } else if (stage == 1) {
                    tiles[2].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[1].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    goal = 3;
                    // i takes the values 8, 16, ..., 56, so cells i and i + 7 are columns 0 and 7
                    // of rows 1..7.
                    for (int i = 8; i < 64; i += 8) {
                        tiles[i].setState((byte) 1);
                        tiles[i + 7].setState((byte) 1);
                    }
                    tiles[27].setState((byte) 1);
                    tiles[28].setState((byte) 1);
                    tiles[35].setState((byte) 1);
                    tiles[36].setState((byte) 1);
                    tiles[3].setState((byte) 6);
                    timeLeft = 450000;
                    break;
                } else if (stage == 2) {
                    ProgressFlags.setFlag(17);
                    // Cells 48..55 are the whole of row 6.
                    for (int i = 48; i < 56; i++) {
                        tiles[i].setState((byte) 19);
                    }
                    tiles[56].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[5].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    goal = 3;
                    tiles[0].setState((byte) 1);
                    tiles[30].setState((byte) 1);
                    tiles[24].setState((byte) 6);
                    tiles[26].setState((byte) 7);
                    tiles[28].setState((byte) 5);
                    timeLeft = 450000;
                    break;
                } else if (stage == 3) {
                    ProgressFlags.setFlag(8);
                    tiles[8].setState((byte) 19);
                    tiles[10].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[1].setState((byte) 12);
                    tiles[2].setState((byte) 13);
                    tiles[3].setState((byte) 14);
                    tiles[4].setState((byte) 15);
                    goal = 5;
                    tiles[9].setState((byte) 2);
                    tiles[11].setState((byte) 2);
                    tiles[60].setState((byte) 1);
                    tiles[61].setState((byte) 1);
                    tiles[62].setState((byte) 1);
                    tiles[63].setState((byte) 1);
                    tiles[19].setState((byte) 17);
                    tiles[44].setState((byte) 18);
                    tiles[51].setState((byte) 8);
                    timeLeft = 600000;
                    break;
                }
                break;
            case 3:
                if (stage == 0) {
                    ProgressFlags.setFlag(9);
                    // i = 0, 8 and 16 give cells 1, 9, 17 and 6, 14, 22, which are columns 1 and 6
                    // of rows 0..2.
                    for (int i = 0; i < 24; i += 8) {
                        tiles[i + 1].setState((byte) 19);
                        tiles[i + 6].setState((byte) 19);
                    }
                    // i = 16..56 gives columns 0 and 7 of rows 2..7, continuing the two lines
                    // started just above.
                    for (int i = 16; i < 64; i += 8) {
                        tiles[i].setState((byte) 19);
                        tiles[i + 7].setState((byte) 19);
                    }
                    tiles[0].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    goal = 3;
                    tiles[8].setState((byte) 3);
                    tiles[15].setState((byte) 3);
                    tiles[49].setState((byte) 2);
                    tiles[57].setState((byte) 2);
                    tiles[54].setState((byte) 2);
                    tiles[62].setState((byte) 2);
                    tiles[46].setState((byte) 6);
                    timeLeft = 600000;
                    break;
                } else if (stage == 1) {
                    tiles[16].setState((byte) 19);
                    tiles[24].setState((byte) 19);
                    tiles[25].setState((byte) 19);
                    tiles[26].setState((byte) 19);
                    tiles[29].setState((byte) 19);
                    tiles[30].setState((byte) 19);
                    tiles[31].setState((byte) 19);
                    tiles[23].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[9].setState((byte) 11);
                    tiles[14].setState((byte) 12);
                    tiles[42].setState((byte) 13);
                    tiles[45].setState((byte) 14);
                    goal = 4;
                    tiles[27].setState((byte) 1);
                    tiles[28].setState((byte) 1);
                    tiles[19].setState((byte) 7);
                    // 360000 ms is 6 min.
                    timeLeft = 360000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[8].setState((byte) 11);
                    tiles[11].setState((byte) 12);
                    tiles[12].setState((byte) 13);
                    tiles[15].setState((byte) 14);
                    goal = 4;
                    tiles[19].setState((byte) 3);
                    tiles[20].setState((byte) 3);
                    tiles[40].setState((byte) 1);
                    tiles[49].setState((byte) 1);
                    tiles[58].setState((byte) 1);
                    tiles[61].setState((byte) 1);
                    tiles[54].setState((byte) 1);
                    tiles[39].setState((byte) 1);
                    timeLeft = 360000;
                    break;
                } else if (stage == 3) {
                    tiles[1].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[22].setState((byte) 12);
                    tiles[43].setState((byte) 13);
                    goal = 3;
                    tiles[34].setState((byte) 3);
                    tiles[35].setState((byte) 3);
                    tiles[36].setState((byte) 3);
                    tiles[19].setState((byte) 6);
                    tiles[28].setState((byte) 17);
                    tiles[44].setState((byte) 18);
                    timeLeft = 360000;
                    break;
                }
                break;
            case 4:
                if (stage == 0) {
                    tiles[0].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[4].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[13].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[1].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[5].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[17].setState((byte) 1);
                    tiles[19].setState((byte) 1);
                    tiles[21].setState((byte) 1);
                    tiles[23].setState((byte) 1);
                    tiles[24].setState((byte) 1);
                    tiles[26].setState((byte) 1);
                    tiles[28].setState((byte) 1);
                    tiles[30].setState((byte) 1);
                    timeLeft = 360000;
                    break;
                } else if (stage == 1) {
                    tiles[2].setState((byte) 19);
                    tiles[3].setState((byte) 19);
                    tiles[4].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[10].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[13].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[61].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[1].setState((byte) 12);
                    tiles[6].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[8].setState((byte) 1);
                    tiles[9].setState((byte) 1);
                    tiles[14].setState((byte) 1);
                    tiles[15].setState((byte) 1);
                    tiles[27].setState((byte) 2);
                    tiles[28].setState((byte) 2);
                    tiles[19].setState((byte) 6);
                    tiles[20].setState((byte) 5);
                    timeLeft = 360000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[14].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[16].setState((byte) 19);
                    tiles[23].setState((byte) 19);
                    tiles[48].setState((byte) 11);
                    tiles[55].setState((byte) 12);
                    tiles[35].setState((byte) 13);
                    goal = 3;
                    tiles[43].setState((byte) 1);
                    tiles[44].setState((byte) 1);
                    tiles[50].setState((byte) 1);
                    tiles[51].setState((byte) 1);
                    tiles[52].setState((byte) 2);
                    tiles[53].setState((byte) 2);
                    tiles[57].setState((byte) 2);
                    tiles[62].setState((byte) 2);
                    tiles[58].setState((byte) 3);
                    tiles[59].setState((byte) 3);
                    tiles[60].setState((byte) 3);
                    tiles[61].setState((byte) 3);
                    tiles[36].setState((byte) 8);
                    timeLeft = 360000;
                    break;
                } else if (stage == 3) {
                    tiles[8].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[43].setState((byte) 19);
                    tiles[44].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[35].setState((byte) 12);
                    tiles[36].setState((byte) 13);
                    goal = 3;
                    tiles[51].setState((byte) 3);
                    tiles[52].setState((byte) 3);
                    tiles[6].setState((byte) 17);
                    tiles[25].setState((byte) 18);
                    timeLeft = 360000;
                    break;
                }
                break;
            case 5:
                if (stage == 0) {
                    tiles[0].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[35].setState((byte) 19);
                    tiles[41].setState((byte) 19);
                    tiles[42].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[49].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    // Cells 56..63 are the whole bottom row.
                    for (int i = 56; i < 64; i++) {
                        tiles[i].setState((byte) 19);
                    }
                    tiles[3].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[8].setState((byte) 13);
                    tiles[12].setState((byte) 14);
                    tiles[13].setState((byte) 15);
                    goal = 5;
                    tiles[10].setState((byte) 1);
                    tiles[22].setState((byte) 1);
                    tiles[24].setState((byte) 1);
                    tiles[26].setState((byte) 1);
                    tiles[36].setState((byte) 1);
                    tiles[38].setState((byte) 1);
                    tiles[40].setState((byte) 1);
                    timeLeft = 380000;
                    break;
                } else if (stage == 1) {
                    tiles[0].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[18].setState((byte) 19);
                    tiles[19].setState((byte) 19);
                    tiles[20].setState((byte) 19);
                    tiles[26].setState((byte) 19);
                    tiles[27].setState((byte) 19);
                    // Cells 56..60 are columns 0..4 of the bottom row.
                    for (int i = 56; i < 61; i++) {
                        tiles[i].setState((byte) 19);
                    }
                    tiles[1].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[3].setState((byte) 13);
                    tiles[4].setState((byte) 14);
                    tiles[6].setState((byte) 15);
                    goal = 5;
                    tiles[5].setState((byte) 1);
                    tiles[7].setState((byte) 1);
                    tiles[14].setState((byte) 1);
                    tiles[22].setState((byte) 1);
                    tiles[8].setState((byte) 6);
                    timeLeft = 405000;
                    break;
                } else if (stage == 2) {
                    ProgressFlags.setFlag(11);
                    tiles[3].setState((byte) 19);
                    tiles[4].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[49].setState((byte) 11);
                    tiles[54].setState((byte) 12);
                    tiles[44].setState((byte) 13);
                    goal = 3;
                    tiles[52].setState((byte) 10);
                    tiles[0].setState((byte) 3);
                    tiles[7].setState((byte) 3);
                    tiles[9].setState((byte) 3);
                    tiles[14].setState((byte) 3);
                    tiles[36].setState((byte) 1);
                    tiles[43].setState((byte) 1);
                    tiles[45].setState((byte) 1);
                    tiles[8].setState((byte) 5);
                    tiles[15].setState((byte) 7);
                    timeLeft = 440000;
                    break;
                } else if (stage == 3) {
                    tiles[0].setState((byte) 19);
                    tiles[1].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[30].setState((byte) 19);
                    tiles[31].setState((byte) 19);
                    tiles[36].setState((byte) 19);
                    tiles[37].setState((byte) 19);
                    tiles[38].setState((byte) 19);
                    tiles[46].setState((byte) 19);
                    tiles[47].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[2].setState((byte) 11);
                    tiles[5].setState((byte) 12);
                    tiles[16].setState((byte) 13);
                    tiles[23].setState((byte) 14);
                    goal = 4;
                    tiles[32].setState((byte) 1);
                    tiles[40].setState((byte) 1);
                    tiles[41].setState((byte) 1);
                    tiles[49].setState((byte) 1);
                    tiles[50].setState((byte) 1);
                    tiles[58].setState((byte) 1);
                    tiles[39].setState((byte) 8);
                    tiles[4].setState((byte) 17);
                    tiles[43].setState((byte) 18);
                    timeLeft = 380000;
                    break;
                }
                break;
            case 6:
                if (stage == 0) {
                    tiles[0].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[14].setState((byte) 11);
                    tiles[15].setState((byte) 12);
                    tiles[27].setState((byte) 13);
                    tiles[40].setState((byte) 14);
                    goal = 4;
                    tiles[56].setState((byte) 10);
                    tiles[48].setState((byte) 3);
                    tiles[49].setState((byte) 3);
                    tiles[35].setState((byte) 3);
                    tiles[36].setState((byte) 3);
                    tiles[22].setState((byte) 3);
                    tiles[23].setState((byte) 3);
                    timeLeft = 450000;
                    break;
                } else if (stage == 1) {
                    ProgressFlags.setFlag(10);
                    tiles[51].setState((byte) 19);
                    tiles[52].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[5].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[1].setState((byte) 4);
                    tiles[6].setState((byte) 4);
                    tiles[3].setState((byte) 1);
                    tiles[12].setState((byte) 1);
                    tiles[19].setState((byte) 1);
                    tiles[28].setState((byte) 1);
                    tiles[35].setState((byte) 1);
                    tiles[44].setState((byte) 1);
                    timeLeft = 300000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[16].setState((byte) 19);
                    tiles[24].setState((byte) 19);
                    tiles[39].setState((byte) 19);
                    tiles[47].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[2].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[6].setState((byte) 13);
                    goal = 3;
                    tiles[10].setState((byte) 3);
                    tiles[14].setState((byte) 3);
                    tiles[26].setState((byte) 3);
                    tiles[30].setState((byte) 3);
                    tiles[42].setState((byte) 3);
                    tiles[46].setState((byte) 3);
                    tiles[58].setState((byte) 3);
                    tiles[60].setState((byte) 3);
                    tiles[62].setState((byte) 3);
                    tiles[59].setState((byte) 1);
                    tiles[61].setState((byte) 1);
                    timeLeft = 300000;
                    break;
                } else if (stage == 3) {
                    tiles[51].setState((byte) 19);
                    tiles[52].setState((byte) 19);
                    tiles[59].setState((byte) 19);
                    tiles[60].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[4].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[11].setState((byte) 2);
                    tiles[12].setState((byte) 2);
                    tiles[48].setState((byte) 3);
                    tiles[55].setState((byte) 3);
                    tiles[56].setState((byte) 3);
                    tiles[57].setState((byte) 3);
                    tiles[58].setState((byte) 3);
                    tiles[61].setState((byte) 3);
                    tiles[62].setState((byte) 3);
                    tiles[63].setState((byte) 3);
                    tiles[27].setState((byte) 8);
                    tiles[28].setState((byte) 6);
                    tiles[8].setState((byte) 17);
                    tiles[37].setState((byte) 18);
                    timeLeft = 400000;
                    break;
                }
                break;
            case 7:
                if (stage == 0) {
                    tiles[0].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[48].setState((byte) 10);
                    tiles[55].setState((byte) 10);
                    tiles[56].setState((byte) 10);
                    tiles[63].setState((byte) 10);
                    tiles[8].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[15].setState((byte) 13);
                    goal = 3;
                    tiles[10].setState((byte) 1);
                    tiles[13].setState((byte) 1);
                    tiles[57].setState((byte) 1);
                    tiles[62].setState((byte) 1);
                    tiles[9].setState((byte) 3);
                    tiles[14].setState((byte) 3);
                    tiles[49].setState((byte) 7);
                    tiles[54].setState((byte) 8);
                    timeLeft = 490000;
                    break;
                } else if (stage == 1) {
                    tiles[1].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[19].setState((byte) 19);
                    tiles[20].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[61].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[4].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[16].setState((byte) 1);
                    tiles[23].setState((byte) 1);
                    tiles[28].setState((byte) 1);
                    tiles[32].setState((byte) 1);
                    tiles[35].setState((byte) 1);
                    tiles[39].setState((byte) 1);
                    tiles[44].setState((byte) 1);
                    tiles[51].setState((byte) 1);
                    tiles[60].setState((byte) 1);
                    tiles[40].setState((byte) 3);
                    tiles[47].setState((byte) 3);
                    timeLeft = 400000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 19);
                    tiles[1].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[16].setState((byte) 19);
                    tiles[38].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[6].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    tiles[48].setState((byte) 14);
                    goal = 4;
                    tiles[11].setState((byte) 3);
                    tiles[49].setState((byte) 3);
                    tiles[56].setState((byte) 3);
                    tiles[57].setState((byte) 3);
                    tiles[14].setState((byte) 1);
                    tiles[15].setState((byte) 1);
                    tiles[40].setState((byte) 1);
                    tiles[41].setState((byte) 1);
                    tiles[47].setState((byte) 1);
                    tiles[39].setState((byte) 6);
                    timeLeft = 400000;
                    break;
                } else if (stage == 3) {
                    tiles[14].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[53].setState((byte) 13);
                    goal = 3;
                    tiles[56].setState((byte) 1);
                    tiles[60].setState((byte) 2);
                    tiles[61].setState((byte) 2);
                    tiles[62].setState((byte) 2);
                    tiles[63].setState((byte) 10);
                    tiles[40].setState((byte) 7);
                    tiles[2].setState((byte) 17);
                    tiles[30].setState((byte) 18);
                    timeLeft = 400000;
                    break;
                }
                break;
            case 8:
                if (stage == 0) {
                    tiles[0].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[32].setState((byte) 19);
                    tiles[40].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[39].setState((byte) 19);
                    tiles[47].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[58].setState((byte) 19);
                    tiles[61].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[24].setState((byte) 13);
                    tiles[31].setState((byte) 14);
                    goal = 4;
                    tiles[49].setState((byte) 1);
                    tiles[50].setState((byte) 1);
                    tiles[51].setState((byte) 1);
                    tiles[52].setState((byte) 1);
                    tiles[53].setState((byte) 1);
                    tiles[54].setState((byte) 1);
                    tiles[59].setState((byte) 3);
                    tiles[60].setState((byte) 3);
                    tiles[23].setState((byte) 6);
                    timeLeft = 400000;
                    break;
                } else if (stage == 1) {
                    tiles[6].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[3].setState((byte) 13);
                    goal = 3;
                    tiles[8].setState((byte) 1);
                    tiles[58].setState((byte) 1);
                    tiles[59].setState((byte) 1);
                    tiles[1].setState((byte) 3);
                    tiles[10].setState((byte) 3);
                    tiles[19].setState((byte) 3);
                    tiles[57].setState((byte) 3);
                    tiles[50].setState((byte) 3);
                    tiles[43].setState((byte) 3);
                    tiles[56].setState((byte) 10);
                    timeLeft = 400000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[14].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[40].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[62].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[16].setState((byte) 13);
                    tiles[46].setState((byte) 14);
                    tiles[50].setState((byte) 15);
                    goal = 5;
                    tiles[54].setState((byte) 1);
                    timeLeft = 410000;
                    break;
                } else if (stage == 3) {
                    tiles[1].setState((byte) 19);
                    tiles[3].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[19].setState((byte) 19);
                    tiles[21].setState((byte) 19);
                    tiles[23].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[6].setState((byte) 13);
                    tiles[24].setState((byte) 14);
                    goal = 4;
                    tiles[16].setState((byte) 1);
                    tiles[18].setState((byte) 1);
                    tiles[20].setState((byte) 1);
                    tiles[22].setState((byte) 1);
                    tiles[9].setState((byte) 3);
                    tiles[11].setState((byte) 3);
                    tiles[13].setState((byte) 3);
                    tiles[15].setState((byte) 3);
                    tiles[7].setState((byte) 6);
                    tiles[32].setState((byte) 8);
                    tiles[26].setState((byte) 17);
                    tiles[46].setState((byte) 18);
                    timeLeft = 470000;
                    break;
                }
                break;
            case 9:
                if (stage == 0) {
                    tiles[1].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[7].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[24].setState((byte) 19);
                    tiles[25].setState((byte) 19);
                    tiles[32].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[56].setState((byte) 19);
                    tiles[57].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[14].setState((byte) 13);
                    goal = 3;
                    tiles[13].setState((byte) 1);
                    tiles[21].setState((byte) 1);
                    tiles[22].setState((byte) 1);
                    tiles[33].setState((byte) 3);
                    tiles[44].setState((byte) 4);
                    tiles[36].setState((byte) 7);
                    tiles[58].setState((byte) 10);
                    timeLeft = 470000;
                    break;
                } else if (stage == 1) {
                    tiles[1].setState((byte) 19);
                    tiles[8].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[15].setState((byte) 19);
                    tiles[2].setState((byte) 11);
                    tiles[3].setState((byte) 12);
                    tiles[4].setState((byte) 13);
                    tiles[5].setState((byte) 14);
                    goal = 4;
                    tiles[51].setState((byte) 1);
                    tiles[52].setState((byte) 1);
                    tiles[34].setState((byte) 3);
                    tiles[37].setState((byte) 3);
                    tiles[16].setState((byte) 6);
                    tiles[59].setState((byte) 10);
                    tiles[60].setState((byte) 10);
                    timeLeft = 500000;
                    break;
                } else if (stage == 2) {
                    tiles[0].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[51].setState((byte) 13);
                    tiles[52].setState((byte) 14);
                    goal = 4;
                    tiles[48].setState((byte) 4);
                    tiles[49].setState((byte) 4);
                    tiles[54].setState((byte) 4);
                    tiles[55].setState((byte) 4);
                    tiles[56].setState((byte) 4);
                    tiles[57].setState((byte) 4);
                    tiles[62].setState((byte) 4);
                    tiles[63].setState((byte) 4);
                    tiles[59].setState((byte) 10);
                    tiles[60].setState((byte) 10);
                    timeLeft = 440000;
                    break;
                } else if (stage == 3) {
                    tiles[1].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[9].setState((byte) 19);
                    tiles[14].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[22].setState((byte) 19);
                    tiles[24].setState((byte) 19);
                    tiles[31].setState((byte) 19);
                    tiles[32].setState((byte) 19);
                    tiles[39].setState((byte) 19);
                    tiles[40].setState((byte) 19);
                    tiles[47].setState((byte) 19);
                    tiles[48].setState((byte) 19);
                    tiles[55].setState((byte) 19);
                    tiles[0].setState((byte) 11);
                    tiles[2].setState((byte) 12);
                    tiles[5].setState((byte) 13);
                    tiles[7].setState((byte) 14);
                    goal = 4;
                    tiles[56].setState((byte) 2);
                    tiles[63].setState((byte) 2);
                    tiles[25].setState((byte) 3);
                    tiles[30].setState((byte) 3);
                    tiles[12].setState((byte) 6);
                    tiles[13].setState((byte) 6);
                    tiles[36].setState((byte) 8);
                    tiles[26].setState((byte) 17);
                    tiles[46].setState((byte) 18);
                    tiles[59].setState((byte) 10);
                    tiles[60].setState((byte) 10);
                    timeLeft = 440000;
                    break;
                }
                break;
            case 10:
                if (stage == 0) {
                    tiles[1].setState((byte) 19);
                    tiles[2].setState((byte) 19);
                    tiles[5].setState((byte) 19);
                    tiles[6].setState((byte) 19);
                    tiles[10].setState((byte) 19);
                    tiles[11].setState((byte) 19);
                    tiles[12].setState((byte) 19);
                    tiles[13].setState((byte) 19);
                    tiles[19].setState((byte) 19);
                    tiles[20].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[43].setState((byte) 12);
                    tiles[44].setState((byte) 13);
                    goal = 3;
                    tiles[59].setState((byte) 2);
                    tiles[60].setState((byte) 2);
                    tiles[35].setState((byte) 3);
                    tiles[36].setState((byte) 4);
                    tiles[51].setState((byte) 4);
                    tiles[52].setState((byte) 3);
                    tiles[27].setState((byte) 7);
                    tiles[28].setState((byte) 6);
                    timeLeft = 400000;
                    break;
                } else if (stage == 1) {
                    // i + 6 for i = 0, 8, ..., 56 marks column 6 in every row.
                    for (int i = 0; i < 64; i += 8) {
                        tiles[i + 6].setState((byte) 19);
                    }
                    tiles[0].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[23].setState((byte) 13);
                    tiles[39].setState((byte) 14);
                    tiles[55].setState((byte) 15);
                    goal = 5;
                    tiles[1].setState((byte) 4);
                    tiles[56].setState((byte) 10);
                    tiles[27].setState((byte) 7);
                    tiles[28].setState((byte) 6);
                    timeLeft = 450000;
                    break;
                } else if (stage == 2) {
                    tiles[3].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[11].setState((byte) 13);
                    tiles[12].setState((byte) 14);
                    goal = 4;
                    tiles[0].setState((byte) 4);
                    tiles[1].setState((byte) 4);
                    tiles[2].setState((byte) 4);
                    tiles[9].setState((byte) 4);
                    tiles[10].setState((byte) 4);
                    tiles[56].setState((byte) 1);
                    tiles[63].setState((byte) 1);
                    tiles[5].setState((byte) 2);
                    tiles[6].setState((byte) 2);
                    tiles[7].setState((byte) 2);
                    tiles[13].setState((byte) 2);
                    tiles[14].setState((byte) 2);
                    tiles[21].setState((byte) 2);
                    tiles[59].setState((byte) 10);
                    tiles[60].setState((byte) 10);
                    tiles[33].setState((byte) 6);
                    tiles[38].setState((byte) 6);
                    tiles[48].setState((byte) 7);
                    tiles[55].setState((byte) 7);
                    timeLeft = 500000;
                    break;
                } else if (stage == 3) {
                    tiles[8].setState((byte) 19);
                    tiles[17].setState((byte) 19);
                    tiles[26].setState((byte) 19);
                    tiles[27].setState((byte) 19);
                    tiles[16].setState((byte) 11);
                    tiles[15].setState((byte) 12);
                    tiles[25].setState((byte) 13);
                    goal = 3;
                    tiles[0].setState((byte) 3);
                    tiles[1].setState((byte) 3);
                    tiles[9].setState((byte) 3);
                    tiles[2].setState((byte) 4);
                    tiles[3].setState((byte) 4);
                    tiles[10].setState((byte) 4);
                    tiles[11].setState((byte) 4);
                    tiles[18].setState((byte) 4);
                    tiles[19].setState((byte) 4);
                    tiles[7].setState((byte) 1);
                    tiles[23].setState((byte) 1);
                    tiles[55].setState((byte) 1);
                    tiles[63].setState((byte) 10);
                    tiles[34].setState((byte) 8);
                    tiles[35].setState((byte) 18);
                    tiles[22].setState((byte) 17);
                    // 700000 ms is 11 min 40 s; every level-11 stage gets 800000 ms.
                    timeLeft = 700000;
                    break;
                }
                break;
            case 11:
                if (stage == 0) {
                    // Cells 9..13 are columns 1..5 of row 1.
                    for (int i = 9; i < 14; i++) {
                        tiles[i].setState((byte) 19);
                    }
                    tiles[0].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[48].setState((byte) 13);
                    tiles[55].setState((byte) 14);
                    goal = 4;
                    tiles[8].setState((byte) 4);
                    tiles[15].setState((byte) 4);
                    tiles[56].setState((byte) 10);
                    tiles[63].setState((byte) 10);
                    tiles[2].setState((byte) 7);
                    tiles[3].setState((byte) 6);
                    tiles[4].setState((byte) 5);
                    tiles[5].setState((byte) 6);
                    timeLeft = 800000;
                    break;
                } else if (stage == 1) {
                    tiles[0].setState((byte) 11);
                    tiles[1].setState((byte) 12);
                    tiles[7].setState((byte) 13);
                    goal = 3;
                    tiles[2].setState((byte) 3);
                    tiles[8].setState((byte) 3);
                    tiles[9].setState((byte) 3);
                    tiles[10].setState((byte) 3);
                    tiles[39].setState((byte) 1);
                    tiles[46].setState((byte) 1);
                    tiles[47].setState((byte) 1);
                    tiles[53].setState((byte) 2);
                    tiles[54].setState((byte) 2);
                    tiles[55].setState((byte) 2);
                    tiles[61].setState((byte) 10);
                    tiles[62].setState((byte) 10);
                    tiles[63].setState((byte) 10);
                    tiles[16].setState((byte) 5);
                    tiles[17].setState((byte) 8);
                    timeLeft = 800000;
                    break;
                } else if (stage == 2) {
                    tiles[9].setState((byte) 19);
                    tiles[26].setState((byte) 19);
                    tiles[1].setState((byte) 11);
                    tiles[7].setState((byte) 12);
                    tiles[48].setState((byte) 13);
                    goal = 3;
                    tiles[15].setState((byte) 3);
                    tiles[25].setState((byte) 4);
                    tiles[31].setState((byte) 3);
                    tiles[34].setState((byte) 4);
                    tiles[47].setState((byte) 3);
                    tiles[56].setState((byte) 10);
                    tiles[63].setState((byte) 10);
                    tiles[23].setState((byte) 5);
                    tiles[39].setState((byte) 6);
                    tiles[41].setState((byte) 8);
                    tiles[49].setState((byte) 7);
                    timeLeft = 800000;
                    break;
                } else if (stage == 3) {
                    tiles[56].setState((byte) 19);
                    tiles[63].setState((byte) 19);
                    tiles[3].setState((byte) 11);
                    tiles[4].setState((byte) 12);
                    tiles[5].setState((byte) 13);
                    goal = 3;
                    tiles[11].setState((byte) 4);
                    tiles[12].setState((byte) 4);
                    tiles[19].setState((byte) 4);
                    tiles[20].setState((byte) 4);
                    tiles[40].setState((byte) 1);
                    tiles[48].setState((byte) 1);
                    tiles[47].setState((byte) 1);
                    tiles[55].setState((byte) 1);
                    tiles[57].setState((byte) 10);
                    tiles[58].setState((byte) 10);
                    tiles[59].setState((byte) 10);
                    tiles[60].setState((byte) 10);
                    tiles[61].setState((byte) 10);
                    tiles[62].setState((byte) 10);
                    tiles[0].setState((byte) 17);
                    tiles[39].setState((byte) 18);
                    timeLeft = 800000;
                    break;
                }
                break;
            // Levels outside 0..11 keep the defaults set at the top.
            default:
                break;
        }
        // Keeps the starting limit, since tick lowers timeLeft from here on.
        savedTime = timeLeft;
    }

    /**
     * True when stage is the last page LevelScreen counts for the current level; with four pages,
     * that is stage 3.
     */
    public static boolean isLastStage() {
        if (LevelScreen.countPages(level) - 1 == stage) {
            return true;
        }
        return false;
    }

    /**
     * Rejects a chip that would complete a line of three with the two ground tiles above it or the
     * two ground tiles to its left. It only looks up and left, which matches buildBoard's
     * ascending fill order. Example: cell 18 (row 2, column 2) is compared with 10 and 2 above and
     * with 17 and 16 to the left.
     */
    private boolean isPlacementValid(int i) {
        // i / 8 > 1 means row 2 or lower, so cells i - 8 and i - 16 both exist.
        if (i / 8 > 1 && tiles[i].isOnGround() && tiles[i].getChipType() == tiles[i - 8].getChipType() && tiles[i - 8].isOnGround() && tiles[i].getChipType() == tiles[i - 16].getChipType() && tiles[i - 16].isOnGround()) {
            return false;
        }
        // i % 8 <= 1 means column 0 or 1, which leaves no room for two tiles to the left.
        if (i % 8 <= 1 || !tiles[i].isOnGround() || tiles[i].getChipType() != tiles[i - 1].getChipType() || !tiles[i - 1].isOnGround() || tiles[i].getChipType() != tiles[i - 2].getChipType() || !tiles[i - 2].isOnGround()) {
            return true;
        }
        return false;
    }

    /**
     * Up key: raises the power-up aim by one row, moves the board cursor up (swapping if a tile is
     * picked), leaves the board for items 0..1 from the top row, or returns from items 2..5 to the
     * board.
     */
    public final void moveUp() {
        if (powerUpActive) {
            if (targetCell >= 8) {
                targetCell -= 8;
                // The aim moves at once and the offset records where the highlight still is: one
                // tile below, closing at half a tile per frame, so the slide takes two frames.
                offsetY += Player2.tileSize;
                velY = (-Player2.tileSize) >> 1;
            }
            return;
        }
        switch (mode) {
            case 1:
                if (phase != 2) {
                    int steps = 0;
                    // Counts rows upward until the first cell that is not dead, so the cursor hops
                    // over dead cells. For example, from cell 35 with 27 dead and 19 live, steps
                    // ends at 2.
                    for (int row = cursor / 8; row > 0; row--) {
                        steps++;
                        if (!tiles[cursor - (steps << 3)].isDead()) {
                            break;
                        }
                    }
                    // If every cell above is dead the count ends on a dead cell; steps 0 then
                    // sends the cursor off the board, just as from the top row.
                    if (tiles[cursor - (steps << 3)].isDead()) {
                        steps = 0;
                    }
                    if (cursor < 8 || steps <= 0) {
                        mode = 0;
                        // The slide starts at the cursor cell's pixel position and ends at item
                        // startDir, so the highlight visibly leaves the board.
                        startSlide(GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize), GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize), ScreenLayout.itemX[startDir], ScreenLayout.itemY[startDir]);
                        return;
                    }
                    // prevCursor has to hold the old cell before cursor changes, because swapTiles
                    // and the phase-2 evaluation use both cells.
                    prevCursor = cursor;
                    // Without a pick any hop is allowed. swapTiles runs only for a one-row step,
                    // so a longer hop over dead cells just moves the cursor and keeps the pick.
                    if (!selected || tiles[cursor - 8].canMove()) {
                        cursor -= steps << 3;
                        offsetY += Player2.tileSize * steps;
                        velY = (-Player2.tileSize) >> 1;
                        if (selected && steps == 1) {
                            swapTiles(cursor, prevCursor);
                        }
                        return;
                    }
                    // Here the neighbor has already failed canMove. The cursor still moves up
                    // whenever both tiles report isDying, but swapTiles goes through only if both
                    // tiles are in state 17 or 18.
                    if (tiles[cursor].isDying() && tiles[cursor - 8].isDying()) {
                        cursor -= 8;
                        offsetY += Player2.tileSize;
                        velY = (-Player2.tileSize) >> 1;
                        swapTiles(cursor, prevCursor);
                    }
                }
                return;
            case 2:
                // From the lower items, up returns to the board cell the cursor last had, sliding
                // from item moveDir.
                mode = 1;
                int toX = GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize);
                int toY = GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize);
                startSlide(ScreenLayout.itemX[moveDir], ScreenLayout.itemY[moveDir], toX, toY);
                return;
            default:
                return;
        }
    }

    /**
     * Jumps the cursor from the board straight to the lower item last highlighted (moveDir),
     * without walking to the bottom row; it does nothing outside mode 1.
     */
    public final void startMove() {
        if (mode == 1) {
            mode = 2;
            startSlide(GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize), GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize), ScreenLayout.itemX[moveDir], ScreenLayout.itemY[moveDir]);
        }
    }

    /**
     * Down key, the mirror of moveUp: lowers the aim, enters the board from items 0..1, steps the
     * cursor down over dead cells, or leaves the bottom row for items 2..5. There is no mode-2
     * case, so down does nothing on the lower items.
     */
    public final void moveDown() {
        if (powerUpActive) {
            // targetCell < 56 keeps the aim inside row 7.
            if (targetCell < 56) {
                targetCell += 8;
                offsetY -= Player2.tileSize;
                velY = Player2.tileSize >> 1;
            }
            return;
        }
        switch (mode) {
            case 0:
                mode = 1;
                int toX = GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize);
                int toY = GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize);
                startSlide(ScreenLayout.itemX[startDir], ScreenLayout.itemY[startDir], toX, toY);
                return;
            case 1:
                if (phase != 2) {
                    int steps = 0;
                    // Same dead-cell hop as moveUp, counting rows down toward row 7. From cell 20
                    // with 28 dead and 36 live, steps becomes 2.
                    for (int row = cursor / 8; row < 7; row++) {
                        steps++;
                        if (!tiles[cursor + (steps << 3)].isDead()) {
                            break;
                        }
                    }
                    if (tiles[cursor + (steps << 3)].isDead()) {
                        steps = 0;
                    }
                    // In the bottom row the loop does not run and steps stays 0, so the cursor
                    // slides off to item moveDir.
                    if (cursor >= 56 || steps <= 0) {
                        mode = 2;
                        startSlide(GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize), GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize), ScreenLayout.itemX[moveDir], ScreenLayout.itemY[moveDir]);
                        return;
                    }
                    prevCursor = cursor;
                    if (!selected || tiles[cursor + 8].canMove()) {
                        cursor += steps << 3;
                        offsetY -= Player2.tileSize * steps;
                        velY = Player2.tileSize >> 1;
                        if (selected && steps == 1) {
                            swapTiles(cursor, prevCursor);
                        }
                        return;
                    }
                    // As in moveUp, the cursor moves, but swapTiles completes only for a pair of
                    // tiles in states 17 or 18.
                    if (tiles[cursor].isDying() && tiles[cursor + 8].isDying()) {
                        cursor += 8;
                        offsetY -= Player2.tileSize;
                        velY = Player2.tileSize >> 1;
                        swapTiles(cursor, prevCursor);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Left key: shifts the aim, flips between items 0 and 1, steps the board cursor left over dead
     * cells, or cycles the lower items.
     */
    public final void moveLeft() {
        if (powerUpActive) {
            // targetCell % 8 > 0 stops the aim at column 0 instead of wrapping into the previous
            // row's last column.
            if (targetCell % 8 > 0) {
                targetCell--;
                offsetX += Player2.tileSize;
                velX = (-Player2.tileSize) >> 1;
            }
            return;
        }
        switch (mode) {
            case 0:
                // With only two upper items, left and right both just flip startDir and slide
                // between them.
                switch (startDir) {
                    case 0:
                        startDir = 1;
                        startSlide(ScreenLayout.itemX[0], ScreenLayout.itemY[0], ScreenLayout.itemX[1], ScreenLayout.itemY[1]);
                        return;
                    case 1:
                        startDir = 0;
                        startSlide(ScreenLayout.itemX[1], ScreenLayout.itemY[1], ScreenLayout.itemX[0], ScreenLayout.itemY[0]);
                        return;
                    default:
                        return;
                }
            case 1:
                if (phase != 2) {
                    int steps = 0;
                    for (int col = cursor % 8; col > 0; col--) {
                        steps++;
                        if (!tiles[cursor - steps].isDead()) {
                            break;
                        }
                    }
                    if (tiles[cursor - steps].isDead()) {
                        steps = 0;
                    }
                    // Unlike vertical moves, running out of cells does not leave the board: steps
                    // stays 0 and the cursor keeps its cell.
                    prevCursor = cursor;
                    // The cursor % 8 == 0 test keeps tiles[cursor - 1] from reading the last cell
                    // of the row above, or index -1 from cell 0.
                    if (!selected || cursor % 8 == 0 || tiles[cursor - 1].canMove()) {
                        cursor -= steps;
                        offsetX += Player2.tileSize * steps;
                        velX = (-Player2.tileSize) >> 1;
                        if (selected && steps == 1) {
                            swapTiles(cursor, prevCursor);
                        }
                        return;
                    }
                    if (tiles[cursor].isDying() && tiles[cursor - 1].isDying()) {
                        cursor--;
                        offsetX += Player2.tileSize;
                        velX = (-Player2.tileSize) >> 1;
                        swapTiles(cursor, prevCursor);
                    }
                }
                return;
            case 2:
                // Left walks the lower items 2→5→4→3→2, the reverse of moveRight's cycle.
                switch (moveDir) {
                    case 2:
                        moveDir = 5;
                        startSlide(ScreenLayout.itemX[2], ScreenLayout.itemY[2], ScreenLayout.itemX[5], ScreenLayout.itemY[5]);
                        return;
                    case 3:
                        moveDir = 2;
                        startSlide(ScreenLayout.itemX[3], ScreenLayout.itemY[3], ScreenLayout.itemX[2], ScreenLayout.itemY[2]);
                        return;
                    case 4:
                        moveDir = 3;
                        startSlide(ScreenLayout.itemX[4], ScreenLayout.itemY[4], ScreenLayout.itemX[3], ScreenLayout.itemY[3]);
                        return;
                    case 5:
                        moveDir = 4;
                        startSlide(ScreenLayout.itemX[5], ScreenLayout.itemY[5], ScreenLayout.itemX[4], ScreenLayout.itemY[4]);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Right key, the mirror of moveLeft; on the lower items it cycles 2→3→4→5→2.
     */
    public final void moveRight() {
        if (powerUpActive) {
            if (targetCell % 8 < 7) {
                targetCell++;
                offsetX -= Player2.tileSize;
                velX = Player2.tileSize >> 1;
            }
            return;
        }
        switch (mode) {
            case 0:
                switch (startDir) {
                    case 0:
                        startDir = 1;
                        startSlide(ScreenLayout.itemX[0], ScreenLayout.itemY[0], ScreenLayout.itemX[1], ScreenLayout.itemY[1]);
                        return;
                    case 1:
                        startDir = 0;
                        startSlide(ScreenLayout.itemX[1], ScreenLayout.itemY[1], ScreenLayout.itemX[0], ScreenLayout.itemY[0]);
                        return;
                    default:
                        return;
                }
            case 1:
                if (phase != 2) {
                    int steps = 0;
                    for (int col = cursor % 8; col < 7; col++) {
                        steps++;
                        if (!tiles[cursor + steps].isDead()) {
                            break;
                        }
                    }
                    if (tiles[cursor + steps].isDead()) {
                        steps = 0;
                    }
                    prevCursor = cursor;
                    // cursor % 8 == 7 keeps tiles[cursor + 1] from being the first cell of the
                    // next row, or index 64 from cell 63.
                    if (!selected || cursor % 8 == 7 || tiles[cursor + 1].canMove()) {
                        cursor += steps;
                        offsetX -= Player2.tileSize * steps;
                        velX = Player2.tileSize >> 1;
                        if (selected && steps == 1) {
                            swapTiles(cursor, prevCursor);
                        }
                        return;
                    }
                    if (tiles[cursor].isDying() && tiles[cursor + 1].isDying()) {
                        cursor++;
                        offsetX -= Player2.tileSize;
                        velX = Player2.tileSize >> 1;
                        swapTiles(cursor, prevCursor);
                    }
                }
                return;
            case 2:
                switch (moveDir) {
                    case 2:
                        moveDir = 3;
                        startSlide(ScreenLayout.itemX[2], ScreenLayout.itemY[2], ScreenLayout.itemX[3], ScreenLayout.itemY[3]);
                        return;
                    case 3:
                        moveDir = 4;
                        startSlide(ScreenLayout.itemX[3], ScreenLayout.itemY[3], ScreenLayout.itemX[4], ScreenLayout.itemY[4]);
                        return;
                    case 4:
                        moveDir = 5;
                        startSlide(ScreenLayout.itemX[4], ScreenLayout.itemY[4], ScreenLayout.itemX[5], ScreenLayout.itemY[5]);
                        return;
                    case 5:
                        moveDir = 2;
                        startSlide(ScreenLayout.itemX[5], ScreenLayout.itemY[5], ScreenLayout.itemX[2], ScreenLayout.itemY[2]);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Sets the cursor offset to the vector pointing from the new spot back to the old one, and a
     * velocity of a quarter of it in the opposite direction, so tick closes the gap in about four
     * frames. Example: from x = 100 to x = 40 gives offsetX 60 and velX -15.
     */
    private void startSlide(int fromX, int fromY, int toX, int toY) {
        offsetX = fromX - toX;
        offsetY = fromY - toY;
        velX = -(offsetX >> 2);
        velY = -(offsetY >> 2);
        // An offsetX of 0..3 shifts to a velocity of 0, so velX is forced to -1 or 1 to keep the
        // horizontal slide moving.
        if (velX == 0) {
            if (offsetX > 0) {
                velX = -1;
            } else {
                velX = 1;
            }
        }
    }

    /**
     * Exchanges two adjacent tiles in the array, starts each one gliding from its old cell, and
     * enters phase 2 so that tick judges the result. The reward flags and bonusCounter are cleared
     * before any check, so even a rejected or non-adjacent call clears them.
     */
    private void swapTiles(int first, int second) {
        swapPending = false;
        bonusMode = false;
        clearEffectPending = false;
        bonusCounter = 0;
        // two tiles of state 17/18 may swap even when they cannot move
        if ((tiles[first].getState() != 18 && tiles[first].getState() != 17) || (tiles[second].getState() != 18 && tiles[second].getState() != 17)) {
            if (!tiles[first].canMove()) {
                return;
            }
            if (!tiles[second].canMove()) {
                return;
            }
        }
        // Only the four orthogonal neighbors are accepted; for any other pair, nothing moves and
        // phase keeps its value.
        int dx = 0;
        int dy = 0;
        int vx = 0;
        int vy = 0;
        // If second is the cell above first, the object now at first is drawn one tile higher and
        // moves down, and the other object the reverse. Velocities are tileSize << 6, 64 times the
        // tile size, with the sign pointing toward the new cell.
        if (second == first - 8) {
            dy = Player2.tileSize;
            vy = (-Player2.tileSize) << 6;
        } else if (second == first + 8) {
            dy = -Player2.tileSize;
            vy = Player2.tileSize << 6;
        } else if (second == first - 1) {
            dx = Player2.tileSize;
            vx = (-Player2.tileSize) << 6;
        } else if (second == first + 1) {
            dx = -Player2.tileSize;
            vx = Player2.tileSize << 6;
        } else {
            return;
        }
        // The offsets are set on the objects before they trade slots, so each object is drawn at
        // the cell it is leaving and glides to its new one.
        tiles[first].setX(dx);
        tiles[first].setY(dy);
        tiles[first].setVelX(vx);
        tiles[first].setVelY(vy);
        tiles[second].setX(-dx);
        tiles[second].setY(-dy);
        tiles[second].setVelX(-vx);
        tiles[second].setVelY(-vy);
        Player2 tile = tiles[first];
        tiles[first] = tiles[second];
        tiles[second] = tile;
        // Stun time 0 removes the pick marker (-1) from both tiles; selected is then cleared as
        // well.
        tiles[first].setStunTime(0);
        tiles[second].setStunTime(0);
        selected = false;
        phase = 2;
    }

    /**
     * Pays out the combo meter when confirm hits item 0 in phase 0: 12 triggers 16 random tiles,
     * 10 freezes the clock for 25 s, 8 marks six targets, and exactly 6 sweeps one row. Since the
     * meter rises by 2, values 2 and 4 pay nothing. Each payout resets the meter and sets
     * bonusMode and rewardPending.
     */
    public final void triggerBonus() {
        if (phase != 0) {
            return;
        }
        // Needs 16 accepted picks, and i-- repeats a pick. A tile off the ground is always
        // retried. A ground tile that is an obstacle, or has an attacking or special tile at or
        // above it in its column, is always taken; any other ground tile is taken half the time.
        // The same cell may be picked twice.
        if (rewardStage >= 12) {
            for (int i = 0; i < 16; i++) {
                int cell = RandomUtil.randomIndex(64);
                if (tiles[cell].isOnGround()) {
                    boolean covered = false;
                    for (int above = cell; above > 0; above -= 8) {
                        if (tiles[above].isAttacking() || tiles[above].isSpecial()) {
                            covered = true;
                            break;
                        }
                    }
                    if (!covered && !tiles[cell].isObstacle() && RandomUtil.randomIndex(100) >= 50) {
                        i--;
                    } else {
                        TrailRenderer.add(cell);
                        tiles[cell].triggerAction();
                    }
                } else {
                    i--;
                }
            }
            // Phase 4 makes tick wait until the triggered tiles are done before refilling the
            // board.
            phase = 4;
            rewardStage = 0;
            ArchiveRegistry.hints.unlock(10);
            bonusMode = true;
            rewardPending = true;
            bonusCounter = 0;
            return;
        }
        if (rewardStage >= 9) {
            // 25000 ms during which tick does not lower timeLeft and each clear adds time.
            bonusTimer = 25000;
            rewardStage = 0;
            ArchiveRegistry.hints.unlock(8);
            bonusMode = true;
            rewardPending = true;
            bonusCounter = 0;
            return;
        }
        if (rewardStage >= 7) {
            // Selection sampling: each obstacle is taken with probability remaining / candidates,
            // which gives min(6, obstacle count) of them uniformly. With 4 obstacles,
            // randomIndex(4) < 6 always holds, so all four are taken and two free cells make up
            // the six; with 10, the first is taken with chance 6 in 10.
            int candidates = 0;
            int remaining = 6;
            for (int i = 0; i < 64; i++) {
                if (tiles[i].isObstacle()) {
                    candidates++;
                }
            }
            for (int i = 0; i < 64; i++) {
                if (tiles[i].isObstacle()) {
                    if (RandomUtil.randomIndex(candidates) < remaining) {
                        TargetIndicator.add(i);
                        remaining--;
                    }
                    candidates--;
                }
            }
            // Free cells are state-0 tiles without a path, drawn independently, so the same cell
            // can be added more than once.
            for (; remaining > 0; remaining--) {
                int cell;
                do {
                    cell = RandomUtil.randomIndex(64);
                } while (tiles[cell].getState() != 0 || tiles[cell].hasPath());
                TargetIndicator.add(cell);
            }
            rewardStage = 0;
            ArchiveRegistry.hints.unlock(8);
            bonusMode = true;
            rewardPending = true;
            bonusCounter = 0;
            return;
        }
        // The sweep starts one tile to the right of column 7, and tick moves it leftward.
        if (rewardStage == 6) {
            pendingCol = 7;
            pendingOffset = Player2.tileSize;
            // Draws 0..15 and folds 8..15 into rows 4..7, so lower rows come up more often: rows
            // 0..3 each 1 in 16, rows 4 and 5 each 2 in 16, rows 6 and 7 each 4 in 16. For
            // example, 13 becomes 5, 10 becomes 6 and 9 becomes 7.
            pendingRow = RandomUtil.randomIndex(16);
            if (pendingRow >= 12) {
                pendingRow -= 8;
            } else if (pendingRow >= 10) {
                pendingRow -= 4;
            } else if (pendingRow >= 8) {
                pendingRow -= 2;
            }
            rewardStage = 0;
            ArchiveRegistry.hints.unlock(8);
            bonusMode = true;
            rewardPending = true;
            bonusCounter = 0;
        }
    }

    /**
     * Removes the pick marker from prevCursor's tile; prevCursor -1, the swap power-up's "nothing
     * picked", is skipped.
     */
    public final void deselectPrevious() {
        if (prevCursor >= 0) {
            tiles[prevCursor].setStunTime(0);
        }
    }

    /**
     * Fire key: applies an aimed power-up in any phase; otherwise, in phase 0 only, it picks or
     * unpicks the cursor tile, arms a power-up from the lower items, or calls triggerBonus from
     * item 0. Nothing happens while the post-goal cooldown runs.
     */
    public final void confirm() {
        if (cooldown > 0) {
            return;
        }
        if (powerUpActive) {
            if (moveDir == 2) {
                // Queues every live tile with the target's chip type into PopupQueue; tick
                // triggers them one per frame and sets phase 4 when the queue is done. Aiming at a
                // tile off the ground ends the power-up without spending it.
                if (tiles[targetCell].isOnGround()) {
                    for (int i = 0; i < 64; i++) {
                        if (!tiles[i].isDead() && tiles[i].getChipType() == tiles[targetCell].getChipType()) {
                            PopupQueue.add(i);
                        }
                    }
                    matchBonusCount--;
                    ArchiveRegistry.hints.unlock(13);
                    clearEffectPending = true;
                    clearSoundPending = false;
                }
                powerUpActive = false;
                return;
            }
            if (moveDir == 4) {
                // from and to bound the block's columns (to is exclusive) and are cut at the side
                // edges: target 9 covers cells 0..2, 8..10 and 16..18, while target 0 covers only
                // 0, 1, 8 and 9.
                int from = -1;
                if (targetCell % 8 == 0) {
                    from = 0;
                }
                int to = 2;
                if (targetCell % 8 == 7) {
                    to = 1;
                }
                for (int dx = from; dx < to; dx++) {
                    // targetCell >= 8 - dx is the same as targetCell + dx - 8 >= 0, so a cell
                    // above exists; targetCell < 56 - dx makes the same test for the cell below.
                    if (targetCell >= 8 - dx) {
                        tiles[targetCell + dx - 8].triggerAction();
                    }
                    tiles[targetCell + dx].triggerAction();
                    if (targetCell < 56 - dx) {
                        tiles[targetCell + dx + 8].triggerAction();
                    }
                }
                phase = 4;
                blastBonusCount--;
                powerUpActive = false;
                ArchiveRegistry.hints.unlock(13);
                clearEffectPending = true;
                clearSoundPending = false;
                return;
            }
            // The swap power-up needs two state-0 cells. The first press stores one in prevCursor
            // and marks it; a second press on a different cell swaps them at any distance. Presses
            // on other states, or on the same cell again, do nothing.
            if (moveDir == 5 && tiles[targetCell].getState() == 0) {
                if (prevCursor < 0) {
                    prevCursor = targetCell;
                    tiles[prevCursor].setStunTime(-1);
                    return;
                }
                if (targetCell != prevCursor) {
                    Player2 tile = tiles[prevCursor];
                    tiles[prevCursor] = tiles[targetCell];
                    tiles[targetCell] = tile;
                    // dx, dy is the pixel vector between the two cells. Each offset is moved so
                    // the tile is drawn at its old cell, and its velocity gets 16 times that
                    // vector pointing home. With tileSize 16, cells 3 and 5 give dx = -32, so the
                    // object now at 3 starts 32 px to the right.
                    int dx = (prevCursor % 8 - targetCell % 8) * Player2.tileSize;
                    int dy = (prevCursor / 8 - targetCell / 8) * Player2.tileSize;
                    tiles[prevCursor].setX(tiles[prevCursor].getX() - dx);
                    tiles[prevCursor].setY(tiles[prevCursor].getY() - dy);
                    tiles[prevCursor].setStunTime(1);
                    tiles[prevCursor].setVelX(tiles[prevCursor].getVelX() + (dx << 4));
                    tiles[prevCursor].setVelY(tiles[prevCursor].getVelY() + (dy << 4));
                    tiles[targetCell].setX(tiles[targetCell].getX() + dx);
                    tiles[targetCell].setY(tiles[targetCell].getY() + dy);
                    tiles[targetCell].setStunTime(1);
                    tiles[targetCell].setVelX(tiles[targetCell].getVelX() - (dx << 4));
                    tiles[targetCell].setVelY(tiles[targetCell].getVelY() - (dy << 4));
                    // swapPending makes phase 2 judge targetCell and prevCursor and keep the swap
                    // even without a match.
                    phase = 2;
                    swapPending = true;
                    swapBonusCount--;
                    powerUpActive = false;
                    ArchiveRegistry.hints.unlock(13);
                    clearEffectPending = true;
                    clearSoundPending = false;
                    return;
                }
            }
        } else if (phase == 0) {
            if (mode == 1) {
                // A tile that cannot move is never picked; picking sets stun time -1 and unpicking
                // sets 0.
                if (tiles[cursor].canMove()) {
                    if (selected) {
                        tiles[cursor].setStunTime(0);
                    } else {
                        tiles[cursor].setStunTime(-1);
                    }
                    selected = !selected;
                }
            } else if (mode == 2) {
                // A power-up arms only while its counter is positive. Match, blast and swap then
                // wait for a target and are spent when applied; shuffle runs and is spent at once
                // below.
                if ((moveDir == 2 && matchBonusCount > 0) || (moveDir == 3 && shuffleBonusCount > 0) || (moveDir == 4 && blastBonusCount > 0) || (moveDir == 5 && swapBonusCount > 0)) {
                    powerUpActive = true;
                    if (moveDir == 5) {
                        // -1 tells the swap branch above that no first cell has been chosen yet.
                        prevCursor = -1;
                        return;
                    }
                    if (moveDir == 3) {
                        // Five random swaps between state-0 cells, animated like the swap
                        // power-up; first and second may be the same cell, which changes nothing.
                        // Phase 1 then rescans the whole board for lines.
                        for (int n = 0; n < 5; n++) {
                            int first;
                            do {
                                first = RandomUtil.randomIndex(64);
                            } while (tiles[first].getState() != 0);
                            int second;
                            do {
                                second = RandomUtil.randomIndex(64);
                            } while (tiles[second].getState() != 0);
                            Player2 tile = tiles[first];
                            tiles[first] = tiles[second];
                            tiles[second] = tile;
                            int dx = (first % 8 - second % 8) * Player2.tileSize;
                            int dy = (first / 8 - second / 8) * Player2.tileSize;
                            tiles[first].setX(tiles[first].getX() - dx);
                            tiles[first].setY(tiles[first].getY() - dy);
                            tiles[first].setStunTime(1);
                            tiles[first].setVelX(tiles[first].getVelX() + (dx << 4));
                            tiles[first].setVelY(tiles[first].getVelY() + (dy << 4));
                            tiles[second].setX(tiles[second].getX() + dx);
                            tiles[second].setY(tiles[second].getY() + dy);
                            tiles[second].setStunTime(1);
                            tiles[second].setVelX(tiles[second].getVelX() - (dx << 4));
                            tiles[second].setVelY(tiles[second].getVelY() - (dy << 4));
                        }
                        phase = 1;
                        shuffleBonusCount--;
                        ArchiveRegistry.hints.unlock(13);
                        clearEffectPending = true;
                        clearSoundPending = false;
                        powerUpActive = false;
                    }
                }
            } else if (mode == 0 && startDir == 0) {
                // In mode 0 only item 0 does something: it spends the combo meter.
                triggerBonus();
            }
        }
    }

    /**
     * Adds 2 to the combo meter for a clear of more than three tiles, up to 12, but only while
     * bonusTimer is negative. On reaching 6, 8, 10 or 12, the matching text is shown only if its
     * progress flag was already set before this call, and then the flag is set; reaching 12 also
     * unlocks hint 9.
     */
    private void advanceBonusStage() {
        if (rewardStage < 12 && bonusTimer < 0) {
            rewardStage += 2;
            ProgressFlags.setFlag(2);
            if (rewardStage == 6) {
                if (ProgressFlags.flags[12]) {
                    MessageBox.show(Resources.textTable.getText(98), 3);
                }
                ProgressFlags.setFlag(12);
            }
            if (rewardStage == 8) {
                if (ProgressFlags.flags[13]) {
                    MessageBox.show(Resources.textTable.getText(99), 3);
                }
                ProgressFlags.setFlag(13);
            }
            if (rewardStage == 10) {
                if (ProgressFlags.flags[14]) {
                    MessageBox.show(Resources.textTable.getText(100), 3);
                }
                ProgressFlags.setFlag(14);
            }
            if (rewardStage == 12) {
                if (ProgressFlags.flags[15]) {
                    MessageBox.show(Resources.textTable.getText(101), 3);
                }
                ProgressFlags.setFlag(15);
                ArchiveRegistry.hints.unlock(9);
            }
        }
    }

    /**
     * Advances one frame of elapsed milliseconds: timers, cursor slide, effect queues, landed
     * particles, the row sweep and tile animation, then one step of the phase machine, and finally
     * the particle pool and score labels.
     */
    public final void tick(long elapsed) {
        // A frame of 1000 ms or more skips the clock, cooldown and hint timers, so one long gap
        // does not use up play time.
        if (elapsed < 1000) {
            if (cooldown > 0) {
                cooldown = (int) (cooldown - elapsed);
            }
            // The warning fires only on the frame that crosses below 60000 ms, for example from
            // 60010 to 59980.
            boolean aboveMinute = false;
            if (timeLeft > 60000) {
                aboveMinute = true;
            }
            if (bonusTimer <= 0) {
                timeLeft -= elapsed;
            }
            if (aboveMinute && timeLeft < 60000) {
                MessageBox.show(Resources.textTable.getText(91), 2);
            }
            // Hint cycle: countMoves sets hintTimer to 10000 and hintPhase to -1. When the timer
            // runs out, hintPhase starts at 0 for a 5 s blink, after which countMoves picks a new
            // hint and the following wait is 5 s rather than 10.
            if (hintTimer > 0) {
                hintTimer = (int) (hintTimer - elapsed);
            } else if (hintPhase < 0) {
                hintPhase = 0;
                hintTimer = 5000;
            } else {
                countMoves();
                hintTimer = 5000;
            }
            // hintPhase cycles 0..7, one step per frame; paint outlines hintTile on 0..3, so the
            // outline blinks four frames on and four off.
            if (hintPhase >= 0) {
                hintPhase++;
                hintPhase %= 8;
            }
        }
        boolean moving = false;
        boolean pathing = false;
        // Each offset moves toward zero by its velocity and is clamped at zero, so a step larger
        // than the rest of the distance does not overshoot.
        if (offsetX > 0) {
            offsetX += velX;
            if (offsetX < 0) {
                offsetX = 0;
            }
        } else if (offsetX < 0) {
            offsetX += velX;
            if (offsetX > 0) {
                offsetX = 0;
            }
        }
        if (offsetY > 0) {
            offsetY += velY;
            if (offsetY < 0) {
                offsetY = 0;
            }
        } else if (offsetY < 0) {
            offsetY += velY;
            if (offsetY > 0) {
                offsetY = 0;
            }
        }
        // PopupQueue holds the match power-up's cells; peekFirst gives the cell due this frame,
        // and once the queue is done the board goes to phase 4 to refill.
        PopupQueue.tick();
        int popupCell = PopupQueue.peekFirst();
        if (popupCell >= 0) {
            tiles[popupCell].triggerAction();
        }
        if (PopupQueue.isDone()) {
            phase = 4;
        }
        // TargetIndicator works the same way for the six targets of the rewardStage-8 payout,
        // releasing one cell at a time through takePending.
        if (TargetIndicator.isActive()) {
            TargetIndicator.update(elapsed);
            int hitCell = TargetIndicator.takePending();
            if (hitCell >= 0) {
                tiles[hitCell].triggerAction();
            }
            if (!TargetIndicator.isActive()) {
                phase = 4;
            }
        }
        ParticleSet.update();
        int finished;
        // Drains every particle that reached its destination this frame. Type 1 is a goal item;
        // types 2, 3, 4 and 5 add one match, blast, swap or shuffle power-up, the types phase 1
        // spawns for states 5, 6, 7 and 8.
        while ((finished = ParticleSet.takeFinished()) >= 0) {
            if (finished == 1) {
                progress++;
                if (bonusMode) {
                    bonusCounter++;
                }
                // Reaching the goal starts the 3 s cooldown that isLevelComplete and confirm wait
                // for; the three flags decide which extra hints are unlocked.
                if (progress >= goal) {
                    cooldown = 3000;
                    if (bonusMode) {
                        ArchiveRegistry.hints.unlock(11);
                    }
                    if (clearEffectPending) {
                        ArchiveRegistry.hints.unlock(14);
                    }
                    if (clearSoundPending) {
                        ArchiveRegistry.hints.unlock(15);
                    }
                }
            } else if (finished == 5) {
                shuffleBonusCount++;
                ArchiveRegistry.hints.unlock(12);
                ProgressFlags.setFlag(22);
            } else if (finished == 4) {
                swapBonusCount++;
                ArchiveRegistry.hints.unlock(12);
                ProgressFlags.setFlag(19);
            } else if (finished == 3) {
                blastBonusCount++;
                ArchiveRegistry.hints.unlock(12);
                ProgressFlags.setFlag(20);
            } else if (finished == 2) {
                matchBonusCount++;
                ArchiveRegistry.hints.unlock(12);
                ProgressFlags.setFlag(21);
            }
        }
        // Row sweep: the sprite closes half a tile per frame. Each time it passes a column, that
        // cell is triggered and the next column starts a tile away; after column 0, one more empty
        // step at column -1 runs before phase 4. With tileSize 16 the offset goes 16, 8, 0, -8, so
        // each column takes three frames.
        if (pendingRow >= 0) {
            pendingOffset -= Player2.tileSize >> 1;
            if (pendingOffset < 0) {
                if (pendingCol >= 0) {
                    tiles[(pendingRow << 3) + pendingCol].triggerAction();
                }
                pendingCol--;
                pendingOffset = Player2.tileSize;
                if (pendingCol < -1) {
                    pendingRow = -1;
                    phase = 4;
                }
            }
        }
        // bonusTimer stops counting once it is negative, which both ends the freeze and lets
        // advanceBonusStage run again.
        if (bonusTimer >= 0) {
            bonusTimer = (int) (bonusTimer - elapsed);
        }
        // Updates every tile and records whether any is still moving or still has a path; the
        // phase steps below wait on these two flags.
        for (int i = 0; i < 64; i++) {
            tiles[i].update();
            moving |= tiles[i].isMoving();
            pathing |= tiles[i].hasPath();
        }
        // Phase 2: once the swap animation stops, looks for lines through both swapped cells.
        // countMatch triggers whatever it finds and sets phase 4.
        if (phase == 2) {
            if (!moving) {
                int matched;
                if (swapPending) {
                    matched = 0 + countMatch(targetCell) + countMatch(prevCursor);
                } else {
                    matched = 0 + countMatch(cursor) + countMatch(prevCursor);
                }
                // While a freeze runs, a three-tile clear adds 2 s to the clock and a larger one
                // adds 3 s.
                if (bonusTimer > 0) {
                    if (matched == 3) {
                        timeLeft += 2000;
                    } else if (matched > 3) {
                        timeLeft += 3000;
                    }
                }
                if (matched > 3) {
                    advanceBonusStage();
                }
                // matched sums both cells' clears: 3 scores 100, 4 scores 250, 5 scores 1000 and 6
                // or more score 10000. A row of three through one cell plus a column of three
                // through the other counts 6 and scores 10000. The label is placed at the cursor's
                // cell.
                int points = 0;
                if (matched == 3) {
                    points = 100;
                } else if (matched == 4) {
                    points = 250;
                } else if (matched == 5) {
                    points = 1000;
                } else if (matched >= 6) {
                    points = 10000;
                }
                if (points > 0) {
                    ScoreLabels.add("+" + Integer.toString(points), GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize), GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize), -20);
                }
                score += points;
                // When both swapped tiles report isDying, each bursts into 20 particles and is
                // reset and finished, the board goes to phase 4, and the current level is marked
                // cleared.
                if (tiles[cursor].isDying() && tiles[prevCursor].isDying()) {
                    int cursorX = GameMenu.boardArea.x + ((cursor % 8) * Player2.tileSize) + (Player2.tileSize / 2);
                    int cursorY = GameMenu.boardArea.y + ((cursor / 8) * Player2.tileSize) + (Player2.tileSize / 2);
                    int prevX = GameMenu.boardArea.x + ((prevCursor % 8) * Player2.tileSize) + (Player2.tileSize / 2);
                    int prevY = GameMenu.boardArea.y + ((prevCursor / 8) * Player2.tileSize) + (Player2.tileSize / 2);
                    for (int n = 0; n < 20; n++) {
                        ParticlePool.spawn(cursorX, cursorY, RandomUtil.randomSigned(1024), -RandomUtil.randomIndex(2048) - 1536, RandomUtil.randomInt(384), RandomUtil.randomIndex(512) + 256, 2, 16776960, RandomUtil.randomIndex(10) + 15);
                        ParticlePool.spawn(prevX, prevY, RandomUtil.randomSigned(1024), -RandomUtil.randomIndex(2048) - 1536, RandomUtil.randomInt(384), RandomUtil.randomIndex(512) + 256, 2, 16776960, RandomUtil.randomIndex(10) + 15);
                    }
                    tiles[cursor].reset();
                    tiles[prevCursor].reset();
                    tiles[cursor].finish();
                    tiles[prevCursor].finish();
                    phase = 4;
                    levelCleared[level] = true;
                    ArchiveRegistry.hints.unlock(16);
                    int clearedCount = 0;
                    // Counts cleared levels over all 12 flags; reaching 4, 8 and 12 unlocks hints
                    // 17, 18 and 19, and each threshold repeats its unlock on later clears.
                    for (int i = 0; i < 12; i++) {
                        if (levelCleared[i]) {
                            clearedCount++;
                        }
                    }
                    if (clearedCount >= 4) {
                        ArchiveRegistry.hints.unlock(17);
                    }
                    if (clearedCount >= 8) {
                        ArchiveRegistry.hints.unlock(18);
                    }
                    if (clearedCount >= 12) {
                        ArchiveRegistry.hints.unlock(19);
                    }
                }
                // phase is still 2 only if nothing matched. A normal swap is then undone and phase
                // 3 waits for the slide back; the swap power-up just returns to phase 0.
                if (phase == 2) {
                    if (!swapPending) {
                        // no match: swap the tiles back
                        swapTiles(cursor, prevCursor);
                        // swapTiles set phase 2 again, so it is overwritten with 3 to keep the
                        // reverse swap from being judged as a new move.
                        phase = 3;
                        // Puts the cursor back on prevCursor with a slide: after moving left from
                        // 27 to 26, the cursor returns to 27.
                        if (cursor == prevCursor - 1) {
                            cursor++;
                            offsetX -= Player2.tileSize;
                            velX = Player2.tileSize >> 1;
                        } else if (cursor == prevCursor + 1) {
                            cursor--;
                            offsetX += Player2.tileSize;
                            velX = (-Player2.tileSize) >> 1;
                        } else if (cursor == prevCursor - 8) {
                            cursor += 8;
                            offsetY -= Player2.tileSize;
                            velY = Player2.tileSize >> 1;
                        } else if (cursor == prevCursor + 8) {
                            cursor -= 8;
                            offsetY += Player2.tileSize;
                            velY = (-Player2.tileSize) >> 1;
                        }
                    } else {
                        // The swap power-up is never undone, even without a match.
                        phase = 0;
                    }
                    swapPending = false;
                }
            }
        } else if (phase == 3) {
            // Phase 3 only waits for the swap-back animation to finish before input is accepted
            // again.
            if (!moving) {
                phase = 0;
            }
        } else if (phase == 4) {
            // Phase 4: once no tile has a path left, every live finished tile is removed and
            // replaced through dropTile, then phase 1 checks the new board.
            if (!pathing) {
                for (int i = 0; i < 64; i++) {
                    if (!tiles[i].isDead() && tiles[i].isFinished()) {
                        dropTile(i);
                    }
                }
                phase = 1;
                TrailRenderer.reset();
            }
        } else if (phase == 1) {
            // Phase 1: after all falls stop, scans every live cell for new lines (cascades),
            // scores them as in phase 2, then collects items. Any clear or collection sets phase
            // 4, so the 4→1 loop repeats until the board is stable.
            if (!moving) {
                for (int i = 0; i < 64; i++) {
                    tiles[i].actionPending = false;
                }
                // countMatch leaves out tiles that already have a path; lastMatchCell ends as the
                // highest cell with a clear and places the score label.
                int matched = 0;
                int lastMatchCell = 0;
                for (int i = 0; i < 64; i++) {
                    if (!tiles[i].isDead()) {
                        int count = countMatch(i);
                        matched += count;
                        if (count > 0) {
                            lastMatchCell = i;
                        }
                    }
                }
                if (bonusTimer > 0) {
                    if (matched == 3) {
                        timeLeft += 2000;
                    } else if (matched > 3) {
                        timeLeft += 3000;
                    }
                }
                if (matched > 3) {
                    advanceBonusStage();
                }
                int points = 0;
                if (matched == 3) {
                    points = 100;
                } else if (matched == 4) {
                    points = 250;
                } else if (matched == 5) {
                    points = 1000;
                } else if (matched >= 6) {
                    points = 10000;
                }
                if (points > 0) {
                    ScoreLabels.add("+" + Integer.toString(points), GameMenu.boardArea.x + ((lastMatchCell % 8) * Player2.tileSize), GameMenu.boardArea.y + ((lastMatchCell / 8) * Player2.tileSize), -20);
                }
                score += points;
                // collect items that reached the lowest live cell of each column
                for (int column = 56; column < 64; column++) {
                    int cell = column;
                    while (cell >= 0) {
                        if (tiles[cell].isDead()) {
                            cell -= 8;
                            continue;
                        }
                        int centerX = GameMenu.boardArea.x + ((cell % 8) * Player2.tileSize) + (Player2.tileSize >> 1);
                        int centerY = GameMenu.boardArea.y + ((cell / 8) * Player2.tileSize) + (Player2.tileSize >> 1);
                        // A state 5..8 tile flies to the lower item of the power-up it grants
                        // (items 2, 4, 5 and 3, the same indices moveDir uses), a state-20 tile is
                        // just finished, and an attacking tile flies to the bottom centre as a
                        // type-1 goal particle.
                        if (tiles[cell].getState() == 5) {
                            tiles[cell].finish();
                            phase = 4;
                            ParticleSet.spawn(centerX, centerY, ScreenLayout.itemX[2], ScreenLayout.itemY[2], 2, 4);
                        } else if (tiles[cell].getState() == 6) {
                            tiles[cell].finish();
                            phase = 4;
                            ParticleSet.spawn(centerX, centerY, ScreenLayout.itemX[4], ScreenLayout.itemY[4], 3, 5);
                        } else if (tiles[cell].getState() == 7) {
                            tiles[cell].finish();
                            phase = 4;
                            ParticleSet.spawn(centerX, centerY, ScreenLayout.itemX[5], ScreenLayout.itemY[5], 4, 6);
                        } else if (tiles[cell].getState() == 8) {
                            tiles[cell].finish();
                            phase = 4;
                            ParticleSet.spawn(centerX, centerY, ScreenLayout.itemX[3], ScreenLayout.itemY[3], 5, 7);
                        } else if (tiles[cell].getState() == 20) {
                            tiles[cell].finish();
                            phase = 4;
                        } else if (tiles[cell].isAttacking()) {
                            tiles[cell].finish();
                            phase = 4;
                            // The last argument is the tile's state minus 10 plus 6 × (3 - stage),
                            // so state 12 in stage 1 passes 14.
                            ParticleSet.spawn(centerX, centerY, GameView.screenWidth >> 1, ScreenLayout.bottomLineY, 1, tiles[cell].getState() - 10 + 6 * (3 - stage));
                        }
                        break;
                    }
                }
                // Nothing was cleared or collected, so the board is stable: count moves, and go to
                // phase 5 with a message if none remain.
                if (phase == 1) {
                    phase = 0;
                    int moves = countMoves();
                    System.out.print(moves);
                    System.out.println(" moznych tahov.");
                    if (moves == 0) {
                        phase = 5;
                        MessageBox.show(Resources.textTable.getText(90), 2);
                    }
                }
            }
        } else if (phase == 5) {
            // Phase 5: within one frame, rerolls every ground chip under the no-three rule until
            // countMoves finds a move.
            do {
                for (int i = 0; i < 64; i++) {
                    if (tiles[i].isOnGround()) {
                        do {
                            tiles[i].setChipType((byte) RandomUtil.randomIndex(typeCount));
                        } while (!isPlacementValid(i));
                    }
                }
            } while (countMoves() == 0);
            phase = 0;
        }
        ParticlePool.update();
        ScoreLabels.update();
    }

    /**
     * Removes the finished tile at cell: tiles above shift down one live slot each, jumping over
     * dead cells, and the same object is reused as a new random tile at the column's top live
     * cell, dropped from above the board.
     */
    private void dropTile(int cell) {
        Player2 tile = tiles[cell];
        int gap = 1;
        // gap is one more than the dead cells just passed, so a tile above them lands below the
        // gap. With cell 44 finished, 36 dead and 28 live, the tile from 28 moves to 44 and starts
        // drawn two tiles higher.
        for (int pos = cell; pos >= 8; pos -= 8) {
            if (tiles[pos - 8].isDead()) {
                gap++;
            } else if (!tiles[pos - 8].canJump()) {
                // A tile that cannot jump blocks the column: the finished tile is parked with
                // state 9 in the first live slot at or below pos, and no new tile is spawned from
                // the top.
                for (int below = pos; below < 64; below += 8) {
                    if (!tiles[below].isDead()) {
                        tile.setState((byte) 9);
                        tiles[below] = tile;
                        return;
                    }
                }
            } else {
                int dest = pos + ((gap - 1) << 3);
                tiles[dest] = tiles[pos - 8];
                int y = tiles[dest].getY();
                tiles[dest].setY(y - (Player2.tileSize * gap));
                tiles[dest].setVelY(Player2.tileSize << 6);
                tiles[dest].applyGravity();
                gap = 1;
            }
        }
        int top = cell % 8;
        // skip dead cells from the top of the column
        for (int n = 1; n < 8 && tiles[top].isDead(); top += 8, n++) {
        }
        // emptyBelow - 1 dead cells follow top, so top + emptyBelow * 8 is the next live cell
        // down; its height decides where the new tile starts.
        int emptyBelow = 1;
        for (int pos = top; pos < 56 && tiles[pos + 8].isDead(); pos += 8) {
            emptyBelow++;
        }
        // Special tiles get rarer as more of them exist: the chance is (12 - 3 × count) in 300, so
        // 4 % with none, 3 % with one, and none at four or more.
        int specialCount = 0;
        if (specialTiles) {
            for (int i = 0; i < 64; i++) {
                if (tiles[i].getState() == 20) {
                    specialCount++;
                }
            }
        }
        tiles[top] = tile;
        tile.reset();
        if (specialTiles && RandomUtil.randomIndex(300) < 12 - (specialCount * 3)) {
            tile.setState((byte) 20);
        } else {
            tile.setChipType(RandomUtil.randomIndex(typeCount));
        }
        // The new tile starts at least one tile above its slot, and higher still if the live tile
        // below is itself still above its own slot, so refills in one column do not overlap.
        int startY = tiles[top + (emptyBelow << 3)].getY();
        if (startY > (-Player2.tileSize)) {
            startY = -Player2.tileSize;
        }
        tile.setY(startY);
        tile.setVelY(Player2.tileSize << 6);
        tile.applyGravity();
    }

    /**
     * Finds the horizontal and the vertical run of same-type ground tiles through cell, triggers
     * every tile of a run of three or more, and returns how many tiles without a path it
     * triggered; any clear sets phase 4. It also unlocks hints by clear size and by shape.
     */
    private int countMatch(int cell) {
        int removed = 0;
        int rowStart = cell;
        if (tiles[cell].isOnGround()) {
            // Walks left to the run's first tile; a dead tile, a tile off the ground or a
            // different type ends the run.
            while (rowStart % 8 > 0 && !tiles[rowStart - 1].isDead() && tiles[rowStart - 1].isOnGround() && tiles[rowStart].getChipType() == tiles[rowStart - 1].getChipType()) {
                rowStart--;
            }
        }
        int rowLength = 1;
        if (tiles[rowStart].isOnGround()) {
            for (int pos = rowStart; pos % 8 < 7 && !tiles[pos + 1].isDead() && tiles[pos + 1].isOnGround() && tiles[pos].getChipType() == tiles[pos + 1].getChipType(); pos++) {
                rowLength++;
            }
        }
        if (rowLength > 2) {
            int cleared = 0;
            // Tiles that already have a path are skipped by removeTile and not counted in cleared.
            for (int pos = rowStart; pos < rowStart + rowLength; pos++) {
                if (!tiles[pos].hasPath()) {
                    cleared++;
                }
                removeTile(pos);
            }
            removed = 0 + cleared;
            phase = 4;
        } else {
            // Runs shorter than three are zeroed, so the shape tests below only see real lines.
            rowLength = 0;
        }
        int colStart = cell;
        if (tiles[cell].isOnGround()) {
            while (colStart / 8 > 0 && !tiles[colStart - 8].isDead() && tiles[colStart - 8].isOnGround() && tiles[colStart].getChipType() == tiles[colStart - 8].getChipType()) {
                colStart -= 8;
            }
        }
        int colLength = 1;
        if (tiles[colStart].isOnGround()) {
            for (int pos = colStart; pos / 8 < 7 && !tiles[pos + 8].isDead() && tiles[pos + 8].isOnGround() && tiles[pos].getChipType() == tiles[pos + 8].getChipType(); pos += 8) {
                colLength++;
            }
        }
        if (colLength > 2) {
            int cleared = 0;
            // The column walk steps by 8 and stops colLength rows below colStart.
            for (int pos = colStart; pos < colStart + (colLength << 3); pos += 8) {
                if (!tiles[pos].hasPath()) {
                    cleared++;
                }
                removeTile(pos);
            }
            removed += cleared;
            phase = 4;
        } else {
            colLength = 0;
        }
        // Hints 0..3 unlock for exactly 3, 4, 5 or 6 counted tiles, and hint 4 for a horizontal
        // run with no vertical run.
        if (removed > 2) {
            ProgressFlags.setFlag(1);
        }
        if (removed == 3) {
            ArchiveRegistry.hints.unlock(0);
        }
        if (removed == 4) {
            ArchiveRegistry.hints.unlock(1);
        }
        if (removed == 5) {
            ArchiveRegistry.hints.unlock(2);
        }
        if (removed == 6) {
            ArchiveRegistry.hints.unlock(3);
        }
        if (rowLength > 2 && colLength == 0) {
            ArchiveRegistry.hints.unlock(4);
        }
        // shape of a crossing of two lines of three
        if (rowLength == 3 && colLength == 3) {
            // The column is colStart, +8, +16 and the row rowStart..+2, so each test places their
            // shared cell: when it is an end of both lines, the lines form an L, which unlocks
            // hint 5.
            if (colStart + 16 == rowStart) {
                ArchiveRegistry.hints.unlock(5);
            }
            if (colStart + 16 == rowStart + 2) {
                ArchiveRegistry.hints.unlock(5);
            }
            if (colStart == rowStart) {
                ArchiveRegistry.hints.unlock(5);
            }
            if (colStart == rowStart + 2) {
                ArchiveRegistry.hints.unlock(5);
            }
            // Shared cell in the middle of both lines, a plus shape, unlocks hint 6.
            if (colStart + 8 == rowStart + 1) {
                ArchiveRegistry.hints.unlock(6);
            }
            // Shared cell in the middle of one line and at an end of the other, a T shape, unlocks
            // hint 7.
            if (colStart + 8 == rowStart) {
                ArchiveRegistry.hints.unlock(7);
            }
            if (colStart + 16 == rowStart + 1) {
                ArchiveRegistry.hints.unlock(7);
            }
            if (colStart == rowStart + 1) {
                ArchiveRegistry.hints.unlock(7);
            }
            if (colStart + 8 == rowStart + 2) {
                ArchiveRegistry.hints.unlock(7);
            }
        }
        return removed;
    }

    /**
     * Triggers a tile only if it has no path yet, so a tile lying in both a row and a column run
     * is triggered once.
     */
    private void removeTile(int i) {
        if (!tiles[i].hasPath()) {
            tiles[i].triggerAction();
        }
    }

    /**
     * Draws the board clipped to boardArea: cell backgrounds, then tiles with the hint outline,
     * then the sweep sprite; effects and power-up counters follow with wider clips.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(GameMenu.boardArea.x, GameMenu.boardArea.y, GameMenu.boardArea.width, GameMenu.boardArea.height);
        Sprite chipsBack = Resources.sprites[4];
        Sprite chipsDie = Resources.sprites[5];
        int x = GameMenu.boardArea.x;
        int y = GameMenu.boardArea.y;
        // checker flips at every cell and once more at each row end; with 8 cells per row, the
        // extra flip shifts the next row so the squares alternate both ways instead of forming
        // stripes.
        int checker = 0;
        for (int i = 0; i < 64; i++) {
            // State-19 cells get no background; a cell with a path uses the other sprite, with its
            // frame offset by the path step.
            if (tiles[i].getState() != 19) {
                if (tiles[i].hasPath()) {
                    chipsDie.setFrame(tiles[i].getPathStep() + checker);
                    chipsDie.setPosition(x, y);
                    chipsDie.paint(graphics);
                } else {
                    chipsBack.setFrame(checker);
                    chipsBack.setPosition(x, y);
                    chipsBack.paint(graphics);
                }
            }
            checker++;
            checker %= 2;
            x += Player2.tileSize;
            if (x >= GameMenu.boardArea.getRight()) {
                checker++;
                checker %= 2;
                x = GameMenu.boardArea.x;
                y += Player2.tileSize;
            }
        }
        int tileX = GameMenu.boardArea.x;
        int tileY = GameMenu.boardArea.y;
        for (int i = 0; i < 64; i++) {
            tiles[i].paint(graphics, tileX, tileY);
            // The outline is drawn only during hint phases 0..3, which tick cycles.
            if (hintPhase >= 0 && hintTile == i && hintPhase < 4) {
                graphics.setColor(77, 200, 0);
                graphics.drawRect(tileX, tileY, Player2.tileSize, Player2.tileSize);
            }
            tileX += Player2.tileSize;
            if (tileX >= GameMenu.boardArea.getRight()) {
                tileX = GameMenu.boardArea.x;
                tileY += Player2.tileSize;
            }
        }
        if (pendingRow >= 0) {
            Sprite asteroid = Resources.sprites[24];
            asteroid.nextFrame();
            // The sweep sprite sits pendingOffset pixels right of its current column in the swept
            // row.
            asteroid.setPosition(GameMenu.boardArea.x + (pendingCol * Player2.tileSize) + pendingOffset, GameMenu.boardArea.y + (pendingRow * Player2.tileSize));
            asteroid.paint(graphics);
        }
        // The target markers are clipped above the image drawn at the screen bottom, but never
        // above the board's bottom edge.
        int height = GameView.screenHeight - Resources.images[18].getHeight();
        if (height < GameMenu.boardArea.getBottom()) {
            height = GameMenu.boardArea.getBottom();
        }
        graphics.setClip(0, 0, GameView.screenWidth, height);
        TargetIndicator.paint(graphics);
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        TrailRenderer.paint(graphics, GameMenu.boardArea);
        PopupQueue.paint(graphics);
        ParticlePool.render(graphics);
        ParticleSet.paint(graphics);
        ScoreLabels.paint(graphics);
        Sprite bonusIcons = Resources.sprites[7];
        if (powerUpActive) {
            Image image = null;
            if (moveDir == 2) {
                image = Resources.images[12];
            } else if (moveDir == 3) {
                image = Resources.images[13];
            } else if (moveDir == 4) {
                image = Resources.images[14];
            } else if (moveDir == 5) {
                image = Resources.images[15];
            }
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the aimed power-up's picture is
            // centered on the screen's bottom edge.
            graphics.drawImage(image, GameView.screenWidth >> 1, GameView.screenHeight, 33);
        }
        BitmapFont bitmapFont = Resources.fonts[1];
        if (matchBonusCount > 0) {
            bonusIcons.setFrame(0);
            bonusIcons.setPosition(ScreenLayout.leftX, ScreenLayout.bottomY);
            bonusIcons.paint(graphics);
            // Counts above 9 are drawn as "+", so 12 shows "+".
            bitmapFont.drawText(graphics, matchBonusCount > 9 ? "+" : Integer.toString(matchBonusCount), ScreenLayout.narrowLeftX, ScreenLayout.narrowBottomY, 3);
        }
        if (shuffleBonusCount > 0) {
            bonusIcons.setFrame(1);
            bonusIcons.setPosition(ScreenLayout.leftEdgeX, ScreenLayout.bottomLeftY);
            bonusIcons.paint(graphics);
            bitmapFont.drawText(graphics, shuffleBonusCount > 9 ? "+" : Integer.toString(shuffleBonusCount), ScreenLayout.narrowMidX, ScreenLayout.narrowTopY, 3);
        }
        if (blastBonusCount > 0) {
            bonusIcons.setFrame(2);
            bonusIcons.setPosition(ScreenLayout.centerX, ScreenLayout.centerBottomY);
            bonusIcons.paint(graphics);
            bitmapFont.drawText(graphics, blastBonusCount > 9 ? "+" : Integer.toString(blastBonusCount), ScreenLayout.rightNarrowX, ScreenLayout.rightNarrowTopY, 3);
        }
        if (swapBonusCount > 0) {
            bonusIcons.setFrame(3);
            bonusIcons.setPosition(ScreenLayout.rightX, ScreenLayout.rightBottomY);
            bonusIcons.paint(graphics);
            bitmapFont.drawText(graphics, swapBonusCount > 9 ? "+" : Integer.toString(swapBonusCount), ScreenLayout.wideX, ScreenLayout.wideBottomY, 3);
        }
    }

    /**
     * Removes the pick marker from the cursor tile without clearing selected.
     */
    public final void deselectCursor() {
        tiles[cursor].setStunTime(0);
    }

    /**
     * Pointer press: turns the point into a cell, then aims and applies a power-up, or moves and
     * picks the cursor. A press next to a picked tile goes through the arrow methods, so the same
     * swap rules apply.
     */
    public final void handlePress(int x, int y) {
        if (powerUpActive) {
            // Cell size is the board size divided by 8, and y - 1 shifts row edges up one pixel:
            // with 16 px cells and boardArea.y 0, y = 48 maps to row 2 and y = 49 to row 3; x = 40
            // with boardArea.x 0 gives column 2.
            int col = (x - GameMenu.boardArea.x) / (GameMenu.boardArea.width / 8);
            targetCell = (((y - 1) - GameMenu.boardArea.y) / (GameMenu.boardArea.height / 8) << 3) + col;
            confirm();
            // Once the power-up is applied or cancelled, focus returns to the board; the swap
            // power-up's first press keeps it active.
            if (!powerUpActive) {
                mode = 1;
            }
            return;
        }
        // Presses are ignored in phases 2, 3 and 5.
        if (phase == 0 || phase == 4 || phase == 1) {
            int col = (x - GameMenu.boardArea.x) / (GameMenu.boardArea.width / 8);
            int cell = (((y - 1) - GameMenu.boardArea.y) / (GameMenu.boardArea.height / 8) << 3) + col;
            // With a pick, an adjacent press swaps through the arrow method; any other press moves
            // the pick marker to the pressed cell.
            if (selected) {
                if (cursor == cell - 1) {
                    moveRight();
                } else if (cursor == cell + 1) {
                    moveLeft();
                } else if (cursor == cell - 8) {
                    moveDown();
                } else if (cursor == cell + 8) {
                    moveUp();
                } else {
                    tiles[cursor].setStunTime(0);
                    cursor = cell;
                }
            } else {
                cursor = cell;
            }
            // Only phase 0 picks the pressed tile. A swap has already set phase 2, so the swapped
            // tile is not picked again; in phases 1 and 4 the press only moves the cursor.
            if (phase == 0) {
                selected = true;
                tiles[cursor].setStunTime(-1);
            }
        }
    }

    public static int getStage() {
        return stage;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Returns false only while noTimeLimit is false and timeLeft is still positive.
     */
    public final boolean isTimeUp() {
        if (!noTimeLimit && timeLeft > 0) {
            return false;
        }
        return true;
    }

    /**
     * The level is complete only when progress has reached goal, the board is idle in phase 0, no
     * particle is still flying and the 3 s cooldown has run out.
     */
    public final boolean isLevelComplete() {
        if (progress >= goal && phase == 0 && ParticleSet.countActive() == 0 && cooldown <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts state-0 cells that would complete a line of three by swapping with a movable
     * neighbor, picks one as hintTile and restarts the hint cycle. Each cell counts at most once,
     * so the result is the number of cells with a move, not the number of moves.
     */
    private int countMoves() {
        int moves = 0;
        hintTile = -1;
        hintTimer = 10000;
        hintPhase = -1;
        // One roll per scan: the k-th cell found becomes the hint if roll < 100 / k, so the first
        // always does and later ones less and less often. With roll 40 the second cell replaces
        // the first, but the third does not (100 / 3 = 33).
        int roll = RandomUtil.randomIndex(100);
        for (int cell = 0; cell < 64; cell++) {
            if (tiles[cell].getState() == 0) {
                int row = cell / 8;
                int col = cell % 8;
                // Moving up or down into a spot whose left and right neighbors match: cell 27 with
                // 18 and 20 of its type and 19 movable.
                if (col > 0 && col < 7) {
                    if (row > 0 && sameTypeAs(cell, cell - 1 - 8) && sameTypeAs(cell, cell + 1 - 8) && tiles[cell - 8].canMove()) {
                        moves++;
                        if (roll < 100 / moves) {
                            hintTile = cell;
                        }
                        continue;
                    }
                    if (row < 7 && sameTypeAs(cell, cell - 1 + 8) && sameTypeAs(cell, cell + 1 + 8) && tiles[cell + 8].canMove()) {
                        moves++;
                        if (roll < 100 / moves) {
                            hintTile = cell;
                        }
                        continue;
                    }
                }
                // Moving up or down beside two matching tiles to the left of the new spot.
                if (col > 1) {
                    if (row > 0 && sameTypeAs(cell, cell - 1 - 8) && sameTypeAs(cell, cell - 2 - 8) && tiles[cell - 8].canMove()) {
                        moves++;
                        if (roll < 100 / moves) {
                            hintTile = cell;
                        }
                        continue;
                    }
                    if (row < 7 && sameTypeAs(cell, cell - 1 + 8) && sameTypeAs(cell, cell - 2 + 8) && tiles[cell + 8].canMove()) {
                        moves++;
                        if (roll < 100 / moves) {
                            hintTile = cell;
                        }
                        continue;
                    }
                }
                // Moving left beside two matching tiles further left: cell 27 with 25 and 24,
                // swapping with 26. A hit here skips, through the else, all checks that follow.
                if (col > 2 && sameTypeAs(cell, cell - 2) && sameTypeAs(cell, cell - 3) && tiles[cell - 1].canMove()) {
                    moves++;
                    if (roll < 100 / moves) {
                        hintTile = cell;
                    }
                } else {
                    // Mirror cases with the two matching tiles to the right of the new spot.
                    if (col < 6) {
                        if (row > 0 && sameTypeAs(cell, cell + 1 - 8) && sameTypeAs(cell, cell + 2 - 8) && tiles[cell - 8].canMove()) {
                            moves++;
                            if (roll < 100 / moves) {
                                hintTile = cell;
                            }
                            continue;
                        }
                        if (row < 7 && sameTypeAs(cell, cell + 1 + 8) && sameTypeAs(cell, cell + 2 + 8) && tiles[cell + 8].canMove()) {
                            moves++;
                            if (roll < 100 / moves) {
                                hintTile = cell;
                            }
                            continue;
                        }
                    }
                    if (col < 5 && sameTypeAs(cell, cell + 2) && sameTypeAs(cell, cell + 3) && tiles[cell + 1].canMove()) {
                        moves++;
                        if (roll < 100 / moves) {
                            hintTile = cell;
                        }
                    } else {
                        // Vertical lines: moving left or right between matching tiles above and
                        // below the new spot.
                        if (row > 0 && row < 7) {
                            if (col > 0 && sameTypeAs(cell, cell - 1 - 8) && sameTypeAs(cell, cell - 1 + 8) && tiles[cell - 1].canMove()) {
                                moves++;
                                if (roll < 100 / moves) {
                                    hintTile = cell;
                                }
                                continue;
                            }
                            if (col < 7 && sameTypeAs(cell, cell + 1 - 8) && sameTypeAs(cell, cell + 1 + 8) && tiles[cell + 1].canMove()) {
                                moves++;
                                if (roll < 100 / moves) {
                                    hintTile = cell;
                                }
                                continue;
                            }
                        }
                        // Moving left or right under two matching tiles in that neighboring
                        // column.
                        if (row > 1) {
                            if (col > 0 && sameTypeAs(cell, cell - 1 - 8) && sameTypeAs(cell, cell - 1 - 16) && tiles[cell - 1].canMove()) {
                                moves++;
                                if (roll < 100 / moves) {
                                    hintTile = cell;
                                }
                                continue;
                            }
                            if (col < 7 && sameTypeAs(cell, cell + 1 - 8) && sameTypeAs(cell, cell + 1 - 16) && tiles[cell + 1].canMove()) {
                                moves++;
                                if (roll < 100 / moves) {
                                    hintTile = cell;
                                }
                                continue;
                            }
                        }
                        // Moving up under cell - 16 and cell - 24, the two tiles beyond the
                        // neighbor above; a hit skips the downward checks.
                        if (row > 2 && sameTypeAs(cell, cell - 16) && sameTypeAs(cell, cell - 24) && tiles[cell - 8].canMove()) {
                            moves++;
                            if (roll < 100 / moves) {
                                hintTile = cell;
                            }
                        } else {
                            // Mirror cases with the two matching tiles below the new spot.
                            if (row < 6) {
                                if (col > 0 && sameTypeAs(cell, cell - 1 + 8) && sameTypeAs(cell, cell - 1 + 16) && tiles[cell - 1].canMove()) {
                                    moves++;
                                    if (roll < 100 / moves) {
                                        hintTile = cell;
                                    }
                                    continue;
                                }
                                if (col < 7 && sameTypeAs(cell, cell + 1 + 8) && sameTypeAs(cell, cell + 1 + 16) && tiles[cell + 1].canMove()) {
                                    moves++;
                                    if (roll < 100 / moves) {
                                        hintTile = cell;
                                    }
                                    continue;
                                }
                            }
                            if (row < 5 && sameTypeAs(cell, cell + 16) && sameTypeAs(cell, cell + 24) && tiles[cell + 8].canMove()) {
                                moves++;
                                if (roll < 100 / moves) {
                                    hintTile = cell;
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.print("Hint: ");
        System.out.println(hintTile);
        return moves;
    }

    /**
     * True when other is on the ground and shares cell's chip type; cell's own ground state is not
     * checked, and countMoves only passes state-0 cells.
     */
    private boolean sameTypeAs(int cell, int other) {
        if (tiles[other].isOnGround() && tiles[cell].getChipType() == tiles[other].getChipType()) {
            return true;
        }
        return false;
    }

    /**
     * Restores a game saved by write, reading fields in exactly the order write emits them. Tiles
     * are read into the existing objects and levelCleared into the existing array, so startLevel
     * and resetStatics must have run first.
     */
    @Override // sk.minotra.storage.RecordSerializer
    public final void read(DataInputStream dataInputStream) throws IOException {
        ProgressFlags.load(dataInputStream);
        MessageBox.init(Resources.fonts[0]);
        mode = dataInputStream.readByte();
        cursor = dataInputStream.readInt();
        prevCursor = dataInputStream.readInt();
        startDir = dataInputStream.readInt();
        moveDir = dataInputStream.readInt();
        targetCell = dataInputStream.readInt();
        offsetX = dataInputStream.readInt();
        offsetY = dataInputStream.readInt();
        velX = dataInputStream.readInt();
        velY = dataInputStream.readInt();
        selected = dataInputStream.readBoolean();
        // Tiles are read in index order, the same order write uses.
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].read(dataInputStream);
        }
        phase = dataInputStream.readInt();
        score = dataInputStream.readInt();
        totalScore = dataInputStream.readInt();
        // level and stage are also copied into LevelScreen.level and LevelScreen.page.
        LevelScreen.level = level = dataInputStream.readInt();
        LevelScreen.page = stage = dataInputStream.readInt();
        GameMenu.spriteIndex = dataInputStream.readInt();
        typeCount = dataInputStream.readInt();
        noTimeLimit = dataInputStream.readBoolean();
        timeLeft = dataInputStream.readLong();
        savedTime = dataInputStream.readLong();
        powerUpActive = dataInputStream.readBoolean();
        matchBonusCount = dataInputStream.readInt();
        shuffleBonusCount = dataInputStream.readInt();
        blastBonusCount = dataInputStream.readInt();
        swapBonusCount = dataInputStream.readInt();
        rewardStage = dataInputStream.readInt();
        bonusMode = dataInputStream.readBoolean();
        clearEffectPending = dataInputStream.readBoolean();
        clearSoundPending = dataInputStream.readBoolean();
        goal = dataInputStream.readInt();
        progress = dataInputStream.readInt();
        pendingRow = dataInputStream.readInt();
        pendingCol = dataInputStream.readInt();
        pendingOffset = dataInputStream.readInt();
        bonusTimer = dataInputStream.readInt();
        hintTile = dataInputStream.readInt();
        hintTimer = dataInputStream.readInt();
        hintPhase = dataInputStream.readInt();
        swapPending = dataInputStream.readBoolean();
        specialTiles = dataInputStream.readBoolean();
        cooldown = dataInputStream.readInt();
        // Reads levelCleared.length flags; write and writeDefaults emit one per slot, 12 after
        // resetStatics.
        for (int i = 0; i < levelCleared.length; i++) {
            levelCleared[i] = dataInputStream.readBoolean();
        }
    }

    /**
     * Saves the game in the order read expects. Effects in flight are settled first: cells waiting
     * in TargetIndicator or PopupQueue are triggered now and goal particles still flying are added
     * to progress, so this changes the live game as well.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        ProgressFlags.save(dataOutputStream);
        // Scans 64 entries of both arrays; negative entries are skipped.
        for (int i = 0; i < 64; i++) {
            if (TargetIndicator.slots[i] >= 0) {
                tiles[TargetIndicator.slots[i]].triggerAction();
            }
            if (PopupQueue.items[i] >= 0) {
                tiles[PopupQueue.items[i]].triggerAction();
            }
        }
        // Only type-1 goal particles are credited here.
        progress += ParticleSet.countType(1);
        dataOutputStream.writeByte(mode);
        dataOutputStream.writeInt(cursor);
        dataOutputStream.writeInt(prevCursor);
        dataOutputStream.writeInt(startDir);
        dataOutputStream.writeInt(moveDir);
        dataOutputStream.writeInt(targetCell);
        dataOutputStream.writeInt(offsetX);
        dataOutputStream.writeInt(offsetY);
        dataOutputStream.writeInt(velX);
        dataOutputStream.writeInt(velY);
        dataOutputStream.writeBoolean(selected);
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].write(dataOutputStream);
        }
        dataOutputStream.writeInt(phase);
        dataOutputStream.writeInt(score);
        dataOutputStream.writeInt(totalScore);
        dataOutputStream.writeInt(level);
        dataOutputStream.writeInt(stage);
        dataOutputStream.writeInt(GameMenu.spriteIndex);
        dataOutputStream.writeInt(typeCount);
        dataOutputStream.writeBoolean(noTimeLimit);
        dataOutputStream.writeLong(timeLeft);
        dataOutputStream.writeLong(savedTime);
        dataOutputStream.writeBoolean(powerUpActive);
        dataOutputStream.writeInt(matchBonusCount);
        dataOutputStream.writeInt(shuffleBonusCount);
        dataOutputStream.writeInt(blastBonusCount);
        dataOutputStream.writeInt(swapBonusCount);
        dataOutputStream.writeInt(rewardStage);
        dataOutputStream.writeBoolean(bonusMode);
        dataOutputStream.writeBoolean(clearEffectPending);
        dataOutputStream.writeBoolean(clearSoundPending);
        dataOutputStream.writeInt(goal);
        dataOutputStream.writeInt(progress);
        dataOutputStream.writeInt(pendingRow);
        dataOutputStream.writeInt(pendingCol);
        dataOutputStream.writeInt(pendingOffset);
        dataOutputStream.writeInt(bonusTimer);
        dataOutputStream.writeInt(hintTile);
        dataOutputStream.writeInt(hintTimer);
        dataOutputStream.writeInt(hintPhase);
        dataOutputStream.writeBoolean(swapPending);
        dataOutputStream.writeBoolean(specialTiles);
        dataOutputStream.writeInt(cooldown);
        for (int i = 0; i < levelCleared.length; i++) {
            dataOutputStream.writeBoolean(levelCleared[i]);
        }
    }

    /**
     * Writes the same record as write, but with all 12 levelCleared flags false, so read still
     * finds the layout it expects.
     */
    public final void writeDefaults(DataOutputStream dataOutputStream) throws IOException {
        ProgressFlags.save(dataOutputStream);
        for (int i = 0; i < 64; i++) {
            if (TargetIndicator.slots[i] >= 0) {
                tiles[TargetIndicator.slots[i]].triggerAction();
            }
            if (PopupQueue.items[i] >= 0) {
                tiles[PopupQueue.items[i]].triggerAction();
            }
        }
        progress += ParticleSet.countType(1);
        dataOutputStream.writeByte(mode);
        dataOutputStream.writeInt(cursor);
        dataOutputStream.writeInt(prevCursor);
        dataOutputStream.writeInt(startDir);
        dataOutputStream.writeInt(moveDir);
        dataOutputStream.writeInt(targetCell);
        dataOutputStream.writeInt(offsetX);
        dataOutputStream.writeInt(offsetY);
        dataOutputStream.writeInt(velX);
        dataOutputStream.writeInt(velY);
        dataOutputStream.writeBoolean(selected);
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].write(dataOutputStream);
        }
        dataOutputStream.writeInt(phase);
        dataOutputStream.writeInt(score);
        dataOutputStream.writeInt(totalScore);
        dataOutputStream.writeInt(level);
        dataOutputStream.writeInt(stage);
        dataOutputStream.writeInt(GameMenu.spriteIndex);
        dataOutputStream.writeInt(typeCount);
        dataOutputStream.writeBoolean(noTimeLimit);
        dataOutputStream.writeLong(timeLeft);
        dataOutputStream.writeLong(savedTime);
        dataOutputStream.writeBoolean(powerUpActive);
        dataOutputStream.writeInt(matchBonusCount);
        dataOutputStream.writeInt(shuffleBonusCount);
        dataOutputStream.writeInt(blastBonusCount);
        dataOutputStream.writeInt(swapBonusCount);
        dataOutputStream.writeInt(rewardStage);
        dataOutputStream.writeBoolean(bonusMode);
        dataOutputStream.writeBoolean(clearEffectPending);
        dataOutputStream.writeBoolean(clearSoundPending);
        dataOutputStream.writeInt(goal);
        dataOutputStream.writeInt(progress);
        dataOutputStream.writeInt(pendingRow);
        dataOutputStream.writeInt(pendingCol);
        dataOutputStream.writeInt(pendingOffset);
        dataOutputStream.writeInt(bonusTimer);
        dataOutputStream.writeInt(hintTile);
        dataOutputStream.writeInt(hintTimer);
        dataOutputStream.writeInt(hintPhase);
        dataOutputStream.writeBoolean(swapPending);
        dataOutputStream.writeBoolean(specialTiles);
        dataOutputStream.writeInt(cooldown);
        for (int i = 0; i < 12; i++) {
            dataOutputStream.writeBoolean(false);
        }
    }
}
