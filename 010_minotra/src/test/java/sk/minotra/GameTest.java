/*
 * Tests run in name order against one running game and the game's own board, so each test starts
 * where the previous one stopped. a0 leaves the main menu, a starts a new game, b plays a move, c
 * pauses and continues, d restarts, e wins, f loses on time, and g clears the last stage. Screens
 * are driven by tapping the centres of the top screen's area rectangles, read through reflection
 * by index. Waits poll the top screen's state field or its class until the expected step appears.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

import sk.minotra.engine.MainMenu;
import sk.minotra.engine.Rect;
import sk.minotra.screen.GameMenu;
import sk.minotra.screen.LevelScreen;
import sk.minotra.screen.Screen;

/** Jobs 3 to 7 from the MIDlet: new game and continue, a stage, win and lose, pause, tips and achievements. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * This is the same object the game plays on, so setting progress or timeLeft here drives the
     * live stage.
     */
    private static final GameBoard board = ArchiveRegistry.gameData;

    @BeforeClass
    public static void boot() throws Exception {
        Play.start("");
        // Language 0 with music on.
        Play.firstRun(0, true);
    }

    private static int state() {
        return Play.intOf(Play.top(), "state");
    }

    private static Rect area(int i) {
        return Play.rects(Play.top(), "areas")[i];
    }

    private static void tapCell(int cell) throws Exception {
        Play.tap(GameMenu.boardArea.x + cell % 8 * 24 + 12, GameMenu.boardArea.y + cell / 8 * 24 + 12);
    }

    private static void pause() throws Exception {
        // Area 20 is the pause button. Pause menu state 2 is awaited because the tap may land
        // while other events are pending.
        Play.tap(area(20));
        Play.waitFor("the pause menu", () -> state() == 2);
    }

    private static void toMainMenuAndPlay() throws Exception {
        // Area 4 asks first (state 5), and area 5 confirms leaving. Hit area 4 of the main menu is
        // PLAY.
        Play.tap(area(4));
        assertEquals(5, state());
        Play.tap(area(5));
        Play.waitFor("the main menu", () -> Play.top() instanceof MainMenu);
        Play.tap(Play.rects(Play.top(), "hitAreas")[4]);
    }

    /** Taps the tips away until the board has settled and no message, shown or queued, is left. */
    private static void settle() throws Exception {
        // Each poll taps away any showing tip. The loop ends only when no message layout is left
        // and the board's phase is 0.
        Play.waitFor("a settled board", () -> {
            if (MessageBox.isShowing()) {
                Play.tap(120, 300);
            }
            return Play.get(MessageBox.class, "messageLayout") == null && Play.intOf(board, "phase") == 0;
        });
    }

    private static void win() throws Exception {
        // Settling first makes the winning progress count on an idle board, after which the
        // results show as state 1.
        settle();
        board.progress = board.goal;
        Play.waitFor("the results", () -> state() == 1);
    }

    private static void next() throws Exception {
        Play.tap(area(5));
        Play.waitFor("the star map", () -> Play.top() instanceof LevelScreen);
    }

    private static void playStage() throws Exception {
        LevelScreen map = (LevelScreen) Play.top();
        // Waits until the map's delay has run out and stepX is 0 before tapping PLAY.
        Play.waitFor("the PLAY button", () -> Play.intOf(map, "delay") <= 0 && Play.intOf(map, "stepX") == 0);
        Play.tap(Play.rects(map, "buttons")[0]);
        Play.waitFor("the board", () -> Play.top() instanceof GameMenu);
    }

    @Test
    public void a0_theBottomAlignedControlsTextEndsAtTheScreenBottom() throws Exception {
        Play.tap(Play.rects(Play.top(), "hitAreas")[4]);
        Play.waitFor("the controls page", () -> state() == 3);
        int[] row = new int[GameView.screenWidth];
        Play.serially(() -> {
            Image shot = Image.createImage(GameView.screenWidth, GameView.screenHeight);
            ((Screen) Play.top()).paint(shot.getGraphics());
            // the last line is one font line (14 px) high: its middle row
            shot.getRGB(row, 0, row.length, 0, GameView.screenHeight - 7, row.length, 1);
        });
        // The mask drops alpha, so any pure white pixel in that row counts as text.
        boolean text = false;
        for (int i = 0; i < row.length; i++) {
            text |= (row[i] & 0xffffff) == 0xffffff;
        }
        // Puts a fresh main menu back for the next test in name order.
        Play.serially(() -> Play.view().setScreen(new MainMenu(Play.view())));
        assertTrue(text);
    }

    @Test
    public void a_newGameShowsControlsStarMapAndTheFirstTip() throws Exception {
        // No save exists yet, and PLAY leads to level 0, stage 0 with goal 3, showing the first
        // tip and setting flag 0.
        assertNull(Play.record("game.conf"));
        Play.playFromMenu();
        assertEquals(0, GameBoard.level);
        assertEquals(0, GameBoard.stage);
        assertEquals(3, board.goal);
        assertTrue(MessageBox.isShowing());
        assertTrue(ProgressFlags.flags[0]);
    }

    @Test
    public void b_aSwapThatMatchesScoresAndUnlocksAnAchievementAlsoAfterTheShuffleCharge() throws Exception {
        // Dismisses the first tip, and area 23 spends the shuffle charge.
        Play.tap(120, 300);
        assertFalse(MessageBox.isShowing());
        GameBoard.shuffleBonusCount = 1;
        Play.tap(area(23));
        assertEquals(0, GameBoard.shuffleBonusCount);
        settle();
        int before = board.score;
        Player2[] tiles = Play.tiles(board);
        // Row 7 becomes 0,0,1,0,... Swapping cells 58 and 59 then gives 0,0,0 in cells 56 to 58,
        // worth at least 100 points, and unlocks hint 0.
        int[] row = {0, 0, 1, 0, 2, 3, 2, 3};
        for (int c = 0; c < 8; c++) {
            tiles[56 + c].setChipType(row[c]);
        }
        tapCell(58);
        tapCell(59);
        Play.waitFor("the score", () -> board.score >= before + 100);
        assertTrue(HintFlags.shown[0]);
    }

    @Test
    public void c_pauseSavesTheGameAndContinueRestoresIt() throws Exception {
        settle();
        board.score = 4321;
        pause();
        // Pausing writes game.conf, and the first byte of achievements.conf is 1 from hint 0.
        assertNotNull(Play.record("game.conf"));
        assertEquals(1, Play.record("achievements.conf")[0]);
        // Area 0 resumes the stage. hideNotify then pauses it again, just as the device would.
        Play.tap(area(0));
        assertEquals(0, state());
        Play.serially(() -> Play.view().hideNotify());
        assertEquals(2, state());
        Play.serially(() -> Play.view().showNotify());

        // Walks the pause sub-pages: area 19 opens state 6, area 2 state 4 and area 3 state 3,
        // with area 6 going back each time. Area 13 turns tips off and on again.
        Play.tap(area(19));
        assertEquals(6, state());
        Play.tap(area(6));
        Play.tap(area(2));
        assertEquals(4, state());
        Play.tap(area(6));
        Play.tap(area(3));
        assertEquals(3, state());
        Play.tap(area(13));
        assertFalse(ProgressFlags.notificationsEnabled);
        Play.tap(area(13));
        Play.tap(area(6));
        assertEquals(2, state());
        Play.tap(area(4));
        Play.tap(area(6));
        assertEquals(2, state());

        // With a save present, the main menu opens in state 10, and hit area 8 continues with the
        // saved score.
        toMainMenuAndPlay();
        assertEquals(10, Play.intOf(Play.top(), "state"));
        Play.tap(Play.rects(Play.top(), "hitAreas")[8]);
        Play.waitFor("the saved board", () -> Play.top() instanceof GameMenu);
        assertEquals(4321, board.score);
        assertTrue(HintFlags.shown[0]);
    }

    @Test
    public void d_newGameAsksBeforeDroppingTheSave() throws Exception {
        pause();
        // Area 1 restarts the stage at once, with score 0 and no tip.
        Play.tap(area(1));
        assertEquals(0, state());
        assertEquals(0, board.score);
        assertFalse(MessageBox.isShowing());
        pause();
        toMainMenuAndPlay();
        Rect[] areas = Play.rects(Play.top(), "hitAreas");
        // Hit area 9 asks (state 4), and area 1 declines back to state 10. Choosing area 9 then
        // area 0 drops game.conf and opens state 3, which leads to the star map at level 0, page
        // 0.
        Play.tap(areas[9]);
        assertEquals(4, Play.intOf(Play.top(), "state"));
        Play.tap(areas[1]);
        assertEquals(10, Play.intOf(Play.top(), "state"));
        Play.tap(areas[9]);
        Play.tap(areas[0]);
        assertNull(Play.record("game.conf"));
        assertEquals(3, Play.intOf(Play.top(), "state"));
        Play.tap(120, 160);
        Play.waitFor("the star map", () -> Play.top() instanceof LevelScreen);
        assertEquals(0, LevelScreen.level);
        assertEquals(0, LevelScreen.page);
        playStage();
    }

    @Test
    public void e_winShowsTheResultsAndTheNextStage() throws Exception {
        // timeLeft is read before winning. For example, 90000 ms left requires a score of at least
        // 9000 - 100 + 10000 = 18900.
        long timeLeft = board.timeLeft;
        win();
        assertTrue(board.score >= timeLeft / 10 - 100 + 10000);
        // After the first win, totalScore equals the stage score.
        assertEquals(board.score, GameBoard.totalScore);
        next();
        assertEquals(1, LevelScreen.page);
        playStage();
        assertEquals(1, GameBoard.stage);
    }

    @Test
    public void f_timeUpLosesAndATapRetriesTheStage() throws Exception {
        // One millisecond left runs out at the next tick and gives state 7. The tap afterwards
        // returns to the same page 1.
        board.timeLeft = 1;
        Play.waitFor("time up", () -> state() == 7);
        Play.tap(120, 160);
        Play.waitFor("the star map", () -> Play.top() instanceof LevelScreen);
        assertEquals(1, LevelScreen.page);
        playStage();
    }

    @Test
    public void g_theLastStageBuildsTheZodiacWheelAndLeadsToTheNextSign() throws Exception {
        win();
        next();
        playStage();
        assertTrue(GameBoard.isLastStage());
        // Marking the level's pair as cleared makes the last stage's win worth at least 1,000,000,
        // which is added to totalScore.
        GameBoard.levelCleared[0] = true;
        int before = GameBoard.totalScore;
        win();
        assertTrue(board.score >= 1000000);
        assertEquals(before + board.score, GameBoard.totalScore);
        next();
        LevelScreen map = (LevelScreen) Play.top();
        assertTrue((Boolean) Play.get(map, "finished"));
        // The finished map is continued only once its phase is 0 and its delay has run out. This
        // leads to level 1, page 0.
        Play.waitFor("the CONTINUE button", () -> Play.intOf(map, "phase") == 0 && Play.intOf(map, "delay") <= 0);
        Play.tap(Play.rects(map, "buttons")[0]);
        Play.waitFor("the next sign", () -> Play.top() != map);
        assertEquals(1, LevelScreen.level);
        assertEquals(0, LevelScreen.page);
    }
}
