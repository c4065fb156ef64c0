/*
 * Plays rounds on one MIDlet started at the level select, in name order, so each test begins where
 * the last one ended. job4 plays until a bear ends the run, job5 checks the result and a second
 * run, and job6 pauses from inside the game and from the platform. Fields of the race are read and
 * written through reflection: bears are removed, or placed on the ball's path, so the test decides
 * when a run ends.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Polar.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import sk.minotra.game.GameScreen;
import sk.minotra.play.RoadRace;

// Jobs 4, 5 and 6 in the order a player meets them, on one MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        toLevelSelect();
    }

    private static int ballY() {
        return (Integer) get(race(), "ballY");
    }

    private static boolean down() {
        return (Boolean) get(race(), "ballMovingDown");
    }

    // a bear that waits on its lane right where the ball passes
    private static void bearOnTheBallsPath() {
        // A huge pause timer holds the first bear in place. Putting it at the ball's x, with only
        // that bear active, makes the ball's next pass a hit.
        RoadRace race = race();
        ((int[]) get(race, "pauseTimer"))[0] = 1000000;
        ((int[]) get(race, "obstacleX"))[0] = (Integer) get(race, "ballX");
        set(race, "activeObstacles", 1);
    }

    @Test
    public void job4_playBounceSteerCoinsAndBears() {
        // FIRE on the level select leads to the ready screen (20), and the next FIRE starts play
        // (21).
        key(FIRE);
        waitFor("the ready screen", () -> state() == 20);
        key(FIRE);
        assertEquals(21, state());
        // After one more FIRE all bears are removed, so only the bear the test places later can
        // end this run.
        key(FIRE);
        set(race(), "activeObstacles", 0);

        int y = ballY();
        waitFor("the ball to move", () -> ballY() != y);
        // The reversal is checked near the centre line, where a press turns the ball at once
        // instead of waiting for a spring.
        waitFor("the ball in mid field", () -> Math.abs(ballY() - GameScreen.centerY) < 8);
        boolean wasDown = down();
        key(FIRE);
        assertNotEquals("the button reverses the ball", wasDown, down());

        waitFor("a coin", () -> race().score >= 1);
        bearOnTheBallsPath();
        waitFor("a bear to end the run", () -> state() == 22);
        assertTrue(race().isGameOver());
    }

    @Test
    public void job5_resultAddsCoinsAndBestScore() {
        // The first run's coins must equal both the coin total and the best score, so the test
        // relies on both starting at zero.
        int run = race().score;
        assertEquals(run, screen.score);
        assertEquals(run, GameSettings.highScore);
        assertTrue((Boolean) get(screen, "newHighScore"));
        // Setting both to -1 before loading proves the values come from the saved profile.
        GameSettings.score = -1;
        GameSettings.highScore = -1;
        GameSettings.loadProfile(); // loads the saved profile
        assertEquals(run, GameSettings.score);
        assertEquals(run, GameSettings.highScore);

        // FIRE is sent only after the result box has stopped scrolling.
        waitFor("the result box to land", () -> !(Boolean) get(screen, "scrolling"));
        key(FIRE); // play again
        assertEquals(20, state());
        key(FIRE);
        assertEquals(21, state());
        assertFalse(race().isGameOver());
        bearOnTheBallsPath();
        waitFor("a bear to end the run", () -> state() == 22);
        int second = race().score;
        // newHighScore must be true exactly when the second run beats the first. The coins of both
        // runs add up either way.
        assertEquals("a new best only when the run beats it", second > run, get(screen, "newHighScore"));
        assertEquals(Math.max(run, second), GameSettings.highScore);
        assertEquals(run + second, screen.score);

        key(SOFT_RIGHT); // back
        assertEquals(10, state());
    }

    @Test
    public void job6_pauseContinueSoundMainMenuAndResume() throws Exception {
        key(FIRE);
        waitFor("the ready screen", () -> state() == 20);
        key(FIRE);
        set(race(), "activeObstacles", 0);
        // SOFT_RIGHT in play pauses the game (23), and the ball's y must stay the same for 200 ms.
        key(SOFT_RIGHT);
        assertEquals(23, state());
        int y = ballY();
        sleep(200);
        assertEquals("paused", y, ballY());

        // In the pause menu, DOWN then FIRE turns sound on, and UP then FIRE continues.
        key(DOWN);
        key(FIRE);
        assertTrue(GameSettings.soundEnabled);
        key(UP);
        key(FIRE); // continue
        assertEquals(21, state());
        waitFor("the ball to move", () -> ballY() != y);

        // pauseApp and startApp are called the way the platform calls them. A platform pause also
        // ends in state 23, and the resume shows a dialog that a single FIRE closes.
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(GameContext.instance);
        midlet.pauseApp();
        assertEquals(23, state());
        midlet.startApp();
        waitFor("the resume dialog", () -> (Boolean) get(screen, "transitioning"));
        sleep(200);
        // While the dialog is shown, the canvas must not report itself paused.
        assertFalse(GameContext.canvas.isPaused());
        key(FIRE);
        assertFalse((Boolean) get(screen, "transitioning"));
        key(DOWN); // the first key after the dialog is swallowed

        // Two DOWNs then FIRE pick the pause-menu entry that returns to the level select (10).
        key(DOWN);
        key(DOWN);
        key(FIRE); // main menu
        assertEquals(10, state());
    }

    /**
     * Turns an interrupt into a runtime exception, so tests can sleep without a throws clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
