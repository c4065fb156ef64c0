/*
 * Boots the real game once, pauses it, and then builds separate GameBoard objects from
 * hand-written layouts, driving them with taps and 40 ms ticks. The shared statics are reset
 * before each test: the four charge counters and the notification switch. Other statics, such as
 * levelCleared, HintFlags.shown and ProgressFlags.flags, are set by the tests that check them. A
 * typical test swaps two cells, ticks until phase leaves the state it waits on, and then reads
 * score, progress, tile identities or tile states. The tests cover scoring, taking back a swap,
 * locks, falling, collectibles, charges, disc rewards, hints and shuffling, save and load, and
 * notifications.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.screen.GameMenu;

/**
 * The board rules the stages rest on, on boards laid out by hand. Layout: digits are chip kinds, '.' a hole,
 * 'b' a locked chip of kind 1, 'B' a chained one, 'r' a rock, 's' a shard, 'm' a bonus item, 'p' and 'q' planet halves.
 */
public class BoardRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Play.start("");
        Play.firstRun(0, false);
        GameMenu game = Play.playFromMenu();
        // Drains every queued message, so that no box is left covering the pause area before it is
        // tapped.
        while (MessageBox.isShowing()) {
            MessageBox.showNext();
        }
        // the paused game leaves the board statics to these tests
        Play.tap(Play.rects(game, "areas")[20]);
        Play.waitFor("the pause menu", () -> Play.intOf(game, "state") == 2);
    }

    @Before
    public void quiet() {
        // Turns notifications off, so setFlag calls made by the boards do not queue message boxes
        // over later checks.
        ProgressFlags.notificationsEnabled = false;
        MessageBox.init(Resources.fonts[0]);
        // The charge counters are statics shared by every GameBoard, and several tests set them,
        // so each test starts from zero.
        GameBoard.matchBonusCount = GameBoard.shuffleBonusCount = GameBoard.blastBonusCount = GameBoard.swapBonusCount = 0;
    }

    /** The lower four rows of a board of holes whose column 7 keeps a spare move, so a board never runs out of moves. */
    private static GameBoard holes(String... lower) {
        // Column 7 of the upper rows holds 0,0,1,0. Swapping cell 23 (the 1) with cell 31 lines up
        // three 0s in rows 0 to 2.
        return board(".......0", ".......0", ".......1", ".......0", lower[0], lower[1], lower[2], lower[3]);
    }

    /** A full board in diagonal stripes of the four kinds: no line and no move. */
    private static GameBoard still() {
        // The cell in row r and column c has kind (r + c) mod 4. For example, cell 27 (row 3,
        // column 3) is kind 2.
        return board("01230123", "12301230", "23012301", "30123012", "01230123", "12301230", "23012301", "30123012");
    }

    private static GameBoard board(String... rows) {
        GameBoard b = new GameBoard();
        // startLevel runs first to set the board up for a stage, and then every tile is
        // overwritten below.
        b.startLevel(0, 0);
        Player2[] t = Play.tiles(b);
        String s = String.join("", rows);
        // The joined rows must hold at least 64 characters, one per cell in row-major order, or
        // charAt throws.
        for (int i = 0; i < 64; i++) {
            char ch = s.charAt(i);
            // Clears what startLevel left on the tile before the layout's kind and state are
            // applied.
            t[i].reset();
            // Any non-digit gets kind 1. That makes 'b' and 'B' kind-1 chips, and holes, rocks and
            // items carry kind 1 too.
            t[i].setChipType(Character.isDigit(ch) ? ch - '0' : 1);
            // The character's index in ".bBrsmpq" picks the state from the parallel array. For
            // example, 'r' is index 3, which gives state 10. Digits return -1 and keep the state
            // that reset gave them.
            int state = ".bBrsmpq".indexOf(ch);
            if (state >= 0) {
                t[i].setState((byte) new int[]{19, 1, 3, 10, 11, 5, 17, 18}[state]);
            }
        }
        return b;
    }

    private static int phase(GameBoard b) {
        // Reads the private phase through reflection. The tests treat 0 as the settled board.
        return Play.intOf(b, "phase");
    }

    private static void tap(GameBoard b, int cell) {
        // Cells are 24 px squares in 8 columns from the board area's corner, and the +12 hits the
        // middle. Cell 58 is column 2, row 7, so the tap lands at x+60, y+180.
        b.handlePress(GameMenu.boardArea.x + cell % 8 * 24 + 12, GameMenu.boardArea.y + cell / 8 * 24 + 12);
    }

    private static void swap(GameBoard b, int first, int second) {
        tap(b, first);
        tap(b, second);
    }

    private static void tickWhile(GameBoard b, Play.Condition c) throws Exception {
        // Each pass advances 40 ms while the condition holds. The test fails after 3000 passes
        // (120 s of game time) instead of hanging on a board that never settles.
        for (int n = 0; c.holds(); n++) {
            assertTrue("the board does not settle", n < 3000);
            b.tick(40);
        }
    }

    @Test
    public void matchesScoreByTheirSize() throws Exception {
        // Each layout swaps the 1 at cell 50 down into row 7. This makes three 1s (100 points),
        // four (250), five (1000), or, in the last layout, also 2,2,2 in row 6 at the same time
        // (10000).
        String[][] boards = {
            {"..1.....", "112....."},
            {"..1.....", "1121...."},
            {"..1.....", "11211..."},
            {"221.....", "112....."}};
        int[] points = {100, 250, 1000, 10000};
        for (int i = 0; i < boards.length; i++) {
            GameBoard b = holes("........", "........", boards[i][0], boards[i][1]);
            swap(b, 50, 58);
            tickWhile(b, () -> phase(b) == 2);
            assertEquals(points[i], b.score);
        }
    }

    @Test
    public void aSwapWithoutAMatchIsTakenBack() throws Exception {
        // After the swap, row 7 reads .01, so no line forms.
        GameBoard b = holes("........", "........", "..1.....", ".02.....");
        Player2 upper = Play.tiles(b)[50];
        swap(b, 50, 58);
        // Right after the second tap the upper tile already sits in cell 58. It is back in cell 50
        // only once the board settles.
        assertSame(upper, Play.tiles(b)[58]);
        tickWhile(b, () -> phase(b) != 0);
        assertSame(upper, Play.tiles(b)[50]);
        assertEquals(0, b.score);
    }

    @Test
    public void locksOpenByAMatchAndCannotBeSwapped() throws Exception {
        // Cell 56 is a locked kind-1 chip. Trying to swap it leaves phase at 0. Then moving the 1
        // from cell 50 into cell 58 makes 56, 57 and 58 a line of three, which opens the lock in
        // place and scores 100.
        GameBoard b = holes("........", "........", ".31.....", "b12.....");
        Player2 lock = Play.tiles(b)[56];
        swap(b, 57, 56);
        assertEquals(0, phase(b));
        swap(b, 50, 58);
        tickWhile(b, () -> phase(b) != 0);
        assertSame(lock, Play.tiles(b)[56]);
        assertEquals(0, lock.getState());
        assertEquals(100, b.score);
    }

    @Test
    public void chipsFallIntoClearedCellsButNotPastChainsAndRocks() throws Exception {
        // Clearing the 0s in cells 48 to 50 lets the 3 in cell 41 drop into cell 49. The chain in
        // cell 40 and the rock in cell 42 stay put, and cell 48, under the chain, ends in state 9.
        GameBoard b = holes("........", "B3r.....", "001.....", "..0.....");
        Player2[] t = Play.tiles(b);
        Player2 chain = t[40];
        Player2 chip = t[41];
        Player2 rock = t[42];
        swap(b, 50, 58);
        tickWhile(b, () -> phase(b) != 0);
        assertSame(chain, t[40]);
        assertSame(rock, t[42]);
        assertEquals(9, t[48].getState());
        assertSame(chip, t[49]);
    }

    @Test
    public void shardsAndBonusItemsAreCollectedAtTheLowestLiveCell() throws Exception {
        // Swapping cells 54 and 62 lines up three 1s in cells 60 to 62. The wait also covers the
        // particles, so that both 's' cells count in progress and the 'm' adds one match charge.
        GameBoard b = holes("........", ".3......", "3s0.231.", "s.m.112.");
        swap(b, 54, 62);
        tickWhile(b, () -> phase(b) != 0 || ParticleSet.countActive() > 0);
        assertEquals(2, b.progress);
        assertEquals(1, GameBoard.matchBonusCount);
        assertFalse(b.isLevelComplete());
        b.progress = b.goal;
        // Reaching the goal is not enough by itself: isLevelComplete turns true only after the
        // cooldown runs down.
        tickWhile(b, () -> Play.intOf(b, "cooldown") > 0);
        assertTrue(b.isLevelComplete());
    }

    @Test
    public void joiningThePlanetHalvesClearsTheLevelsPair() throws Exception {
        // levelCleared is static, so it is cleared first for the assertion to mean anything.
        GameBoard.levelCleared[0] = false;
        GameBoard b = holes("........", "........", "........", "pq0.....");
        swap(b, 56, 57);
        tickWhile(b, () -> phase(b) == 2);
        assertTrue(GameBoard.levelCleared[0]);
        assertTrue(HintFlags.shown[16]);
    }

    @Test
    public void chargesClearAColourBlastShuffleAndSwapFreely() throws Exception {
        // The match charge is used with powerUpActive set and moveDir 2. Tapping cell 0 (kind 0)
        // must queue, in order, every cell where (row + col) mod 4 is 0, which is every kind-0
        // cell.
        GameBoard b = still();
        GameBoard.matchBonusCount = 1;
        b.powerUpActive = true;
        b.moveDir = 2;
        tap(b, 0);
        assertEquals(0, GameBoard.matchBonusCount);
        for (int cell = 0, n = 0; cell < 64; cell++) {
            if ((cell / 8 + cell % 8) % 4 == 0) {
                assertEquals(cell, PopupQueue.items[n++]);
            }
        }

        b = still();
        GameBoard.blastBonusCount = 1;
        b.powerUpActive = true;
        b.moveDir = 4;
        // The blast centred on cell 27 marks the 3x3 block of rows 2 to 4 and columns 2 to 4. Cell
        // 29, two columns away, is left unmarked.
        tap(b, 27);
        Player2[] t = Play.tiles(b);
        for (int cell : new int[]{18, 19, 20, 26, 27, 28, 34, 35, 36}) {
            assertTrue(t[cell].hasPath());
        }
        assertFalse(t[29].hasPath());
        assertEquals(0, GameBoard.blastBonusCount);

        b = still();
        // The clone keeps the tile references in their old order, so Arrays.equals detects any
        // reordering done by the shuffle.
        Player2[] before = Play.tiles(b).clone();
        GameBoard.shuffleBonusCount = 1;
        b.mode = 2;
        b.moveDir = 3;
        b.confirm();
        assertEquals(0, GameBoard.shuffleBonusCount);
        assertFalse(Arrays.equals(before, Play.tiles(b)));

        b = still();
        t = Play.tiles(b);
        Player2 first = t[0];
        Player2 far = t[63];
        GameBoard.swapBonusCount = 1;
        b.powerUpActive = true;
        b.moveDir = 5;
        // With prevCursor at -1 no cell is already selected, so taps on cells 0 and 63 swap the
        // two far corners.
        b.prevCursor = -1;
        tap(b, 0);
        tap(b, 63);
        assertSame(far, t[0]);
        assertSame(first, t[63]);
        assertEquals(0, GameBoard.swapBonusCount);
    }

    @Test
    public void bigMatchesFillTheDiscWhoseRewardsFireARowLightningTimeStopAndStorm() throws Exception {
        // Swapping cell 50 down makes four 1s in row 7, which moves rewardStage to 2.
        GameBoard four = holes("........", "........", "..1.....", "1121....");
        swap(four, 50, 58);
        tickWhile(four, () -> phase(four) == 2);
        assertEquals(2, four.rewardStage);

        GameBoard b = still();
        b.rewardStage = 6;
        b.triggerBonus();
        assertTrue(b.pendingRow >= 0 && b.pendingRow < 8);

        // The 'b' cells sit at 49 (row 6, column 1) and 61 (row 7, column 5). Those are the first
        // two targets, and slot 6 stays -1.
        b = board("01230123", "12301230", "23012301", "30123012", "01230123", "12301230", "2b012301", "30123b12");
        b.rewardStage = 8;
        b.triggerBonus();
        int[] targets = Arrays.copyOf(TargetIndicator.slots, 7);
        assertEquals(-1, targets[6]);
        assertEquals(49, targets[0]);
        assertEquals(61, targets[1]);

        b = still();
        b.rewardStage = 10;
        b.triggerBonus();
        long frozen = b.timeLeft;
        // 25 ticks of 40 ms make one second of game time, and timeLeft must not change during it.
        for (int i = 0; i < 25; i++) {
            b.tick(40);
        }
        assertEquals(frozen, b.timeLeft);
        assertTrue(b.bonusTimer > 0);

        b = still();
        b.rewardStage = 12;
        b.triggerBonus();
        int hit = 0;
        for (Player2 tile : Play.tiles(b)) {
            hit += tile.hasPath() ? 1 : 0;
        }
        // The storm must mark between 1 and 16 tiles. It also resets rewardStage and leaves the
        // board in phase 4.
        assertTrue(hit > 0 && hit <= 16);
        assertEquals(0, b.rewardStage);
        assertEquals(4, phase(b));
    }

    @Test
    public void aHintAppearsAfterTenSecondsAndABoardWithoutMovesIsShuffled() throws Exception {
        GameBoard b = new GameBoard();
        b.startLevel(0, 0);
        // 249 ticks are 9.96 s without a hint. Two more ticks pass the 10 s mark, after which both
        // a hint phase and a hint tile are set.
        for (int i = 0; i < 249; i++) {
            b.tick(40);
        }
        assertEquals(-1, Play.intOf(b, "hintPhase"));
        b.tick(40);
        b.tick(40);
        assertTrue(Play.intOf(b, "hintPhase") >= 0);
        assertTrue(Play.intOf(b, "hintTile") >= 0);

        GameBoard still = still();
        java.lang.reflect.Field phase = GameBoard.class.getDeclaredField("phase");
        phase.setAccessible(true);
        // There is no setter for phase, so reflection forces it to 1 on a board that has no move.
        // One tick then gives phase 5, and the next gives 0 with a hint tile, so the shuffled
        // board has a move again.
        phase.setInt(still, 1);
        still.tick(40);
        assertEquals(5, phase(still));
        still.tick(40);
        assertEquals(0, phase(still));
        assertTrue(Play.intOf(still, "hintTile") >= 0);
    }

    @Test
    public void aSavedBoardLoadsBackTheSame() throws Exception {
        GameBoard b = holes("..s.....", "........", "..1b....", "112rm...");
        b.score = 777;
        b.progress = 1;
        GameBoard.blastBonusCount = 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.write(new DataOutputStream(bytes));

        // Both the static blast counter and the board, which was started at level 3, stage 1,
        // differ from what was saved. This proves that read restores both.
        GameBoard.blastBonusCount = 0;
        GameBoard loaded = new GameBoard();
        loaded.startLevel(3, 1);
        loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        loaded.write(new DataOutputStream(again));
        // Writing the loaded board again must give the same bytes. The shard in cell 34 must keep
        // state 11, the state from 's'.
        assertArrayEquals(bytes.toByteArray(), again.toByteArray());
        assertEquals(777, loaded.score);
        assertEquals(0, GameBoard.level);
        assertEquals(2, GameBoard.blastBonusCount);
        assertEquals(11, Play.tiles(loaded)[34].getState());
    }

    @Test
    public void tipsAndAchievementsShowOnceAndTipsOnlyWhenOn() throws Exception {
        // Both flags are cleared so each test run sees them unset. setFlag(22) shows a message the
        // first time only, and with notifications off setFlag(21) shows nothing.
        ProgressFlags.flags[22] = false;
        ProgressFlags.flags[21] = false;
        ProgressFlags.notificationsEnabled = true;
        ProgressFlags.setFlag(22);
        assertTrue(MessageBox.isShowing());
        MessageBox.showNext();
        ProgressFlags.setFlag(22);
        assertFalse(MessageBox.isShowing());
        ProgressFlags.notificationsEnabled = false;
        ProgressFlags.setFlag(21);
        assertFalse(MessageBox.isShowing());

        HintFlags.shown[19] = false;
        // The first unlock of hint 19 returns false and raises a message of type 1. Once that
        // message is shown, a second unlock returns true and no message layout is left.
        assertFalse(ArchiveRegistry.hints.unlock(19));
        assertEquals(1, Play.intOf(MessageBox.class, "messageType"));
        MessageBox.showNext();
        assertTrue(ArchiveRegistry.hints.unlock(19));
        assertEquals(null, Play.get(MessageBox.class, "messageLayout"));
    }
}
