/*
 * Checks the rules behind the play and menu jobs on objects the test builds itself, not on the
 * round the running screen holds. Each round is a fresh RoadRace, advanced by hand in 40 ms steps
 * and painted into an off-screen image. The tests cover spring bounces and coin pickup, how the
 * button reverses the ball, how bears come and go with score, saving and loading the profile,
 * texts in every language, and word wrapping.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Polar.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.game.GameScreen;
import sk.minotra.play.RoadRace;
import sk.minotra.text.TextResource;
import sk.minotra.util.Rect;
import sk.minotra.util.TextLayout;

// The rules the jobs rest on, on a round the test drives tick by tick.
public class RulesTest {
    /**
     * Off-screen target for paint, so a tick runs without the display.
     */
    private static Graphics g;

    @BeforeClass
    public static void startGame() throws Exception {
        toLevelSelect();
        g = Image.createImage(176, 220).getGraphics();
    }

    /**
     * A fresh round with every bear removed, so only the springs and the coin decide what happens.
     */
    private static RoadRace roundWithoutBears() {
        RoadRace race = new RoadRace(screen);
        race.initialize();
        race.restartGame();
        set(race, "activeObstacles", 0);
        return race;
    }

    private static void tick(RoadRace race) {
        // One step is 40 ms of update followed by a paint into the off-screen image.
        race.update(40);
        race.paint(g);
    }

    private static boolean down(RoadRace race) {
        return (Boolean) get(race, "ballMovingDown");
    }

    private static int ballY(RoadRace race) {
        return (Integer) get(race, "ballY");
    }

    // ticks until the ball changes direction; false if it does not within 200 ticks
    private static boolean tickUntilTurn(RoadRace race) {
        boolean before = down(race);
        // The limit stops a broken rule from hanging the test; 200 ticks are 8 s of game time.
        for (int i = 0; i < 200; i++) {
            tick(race);
            if (down(race) != before) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ballBouncesOnTheSpringsAndTakesTheCoinThere() {
        RoadRace race = roundWithoutBears();
        Rect top = (Rect) get(race, "topPaddleRect");
        Rect bottom = (Rect) get(race, "bottomPaddleRect");
        // A round starts with the ball moving down. The first turn is on the bottom spring and
        // gives no coin. The second, on the top spring, picks up the coin and moves it to the
        // bottom spring. The third takes it there, for a score of 2.
        assertTrue(down(race));

        assertTrue(tickUntilTurn(race));
        assertTrue("turned on the bottom spring", ((Rect) get(race, "ballRect")).getBottom() > bottom.y);
        assertEquals("the coin waits at the top", 0, race.score);

        assertTrue(tickUntilTurn(race));
        assertTrue("turned on the top spring", ((Rect) get(race, "ballRect")).y < top.getBottom());
        assertEquals(1, race.score);
        assertEquals("the coin jumped to the bottom spring", get(race, "bottomPaddleY"), get(race, "bonusY"));

        assertTrue(tickUntilTurn(race));
        assertEquals(2, race.score);
        // After the pickup at the bottom, the coin is marked as up again.
        assertTrue((Boolean) get(race, "bonusUp"));
    }

    @Test
    public void buttonReversesBetweenTheSpringsAndWaitsNearThem() {
        RoadRace race = roundWithoutBears();
        // A release in mid field reverses the ball at once.
        race.onInputRelease();
        assertFalse("reversed at once in mid field", down(race));

        Rect top = (Rect) get(race, "topPaddleRect");
        // Ticks until the ball's y reaches the top spring's bottom edge, where a release no longer
        // turns the ball at once.
        while (ballY(race) > top.getBottom()) {
            tick(race);
        }
        race.onInputRelease();
        assertFalse("near a spring the turn waits", down(race));
        assertTrue(tickUntilTurn(race)); // the spring turns it down
        assertTrue(tickUntilTurn(race)); // the waiting turn, back in mid field
        assertFalse(down(race));
        assertTrue(ballY(race) > top.getBottom());
    }

    @Test
    public void bearsComeWithScoreAndLeaveFromTwentyFive() {
        // Unlike the other rounds here, this one keeps its bears, starting with one.
        RoadRace race = new RoadRace(screen);
        race.initialize();
        race.restartGame();
        assertEquals(1, get(race, "activeObstacles"));

        int spawnScore = (Integer) get(race, "spawnScore");
        // Reaching spawnScore adds a bear and moves spawnScore on by 7 to 13 points.
        race.score = spawnScore;
        tick(race);
        assertEquals(2, get(race, "activeObstacles"));
        int gap = (Integer) get(race, "spawnScore") - spawnScore;
        assertTrue("next bear 7 to 13 points later: " + gap, gap >= 7 && gap <= 13);

        set(race, "activeObstacles", 5);
        // With five bears active, reaching the next spawn score adds none.
        race.score = (Integer) get(race, "spawnScore");
        tick(race);
        assertEquals("five at most", 5, get(race, "activeObstacles"));

        set(race, "activeObstacles", 2);
        ((int[]) get(race, "pauseTimer"))[1] = 1000;
        // With two bears active and a long wait on the second, a score of 25 makes the newest
        // waiting bear leave within two ticks and sets bonusStep to 35.
        race.score = 25;
        tick(race);
        tick(race);
        assertEquals("the newest waiting bear left", 1, get(race, "activeObstacles"));
        assertEquals(35, get(race, "bonusStep"));
    }

    @Test
    public void profileKeepsWhatWasSaved() {
        // Distinctive values are saved and then overwritten in memory; a new screen's reset must
        // bring back the saved ones.
        GameSettings.soundEnabled = false;
        GameSettings.level = 3;
        GameSettings.score = 77;
        GameSettings.highScore = 12;
        GameSettings.level3Price = 0;
        GameSettings.saveProfile(); // saves

        GameSettings.soundEnabled = true;
        GameSettings.level = 0;
        GameSettings.score = 0;
        GameSettings.highScore = 0;
        GameSettings.level3Price = 650;
        GameScreen started = new GameScreen(GameContext.canvas);
        started.reset(); // start-up loads the profile
        assertEquals(77, started.score);
        assertFalse(GameSettings.soundEnabled);
        assertEquals(3, GameSettings.level);
        assertEquals(12, GameSettings.highScore);
        assertEquals(0, GameSettings.level3Price);
    }

    @Test
    public void newProfileHasTheDefaults() throws Exception {
        // Deleting the store first makes the load start from a newly created empty profile, which
        // must hold the defaults: score 0, prices 150 and 1000, and sound on.
        RecordStore.deleteRecordStore("profile.conf");
        GameSettings.score = 5;
        GameSettings.level1Price = 0;
        GameSettings.loadProfile(); // loads: creates an empty profile first
        assertEquals(0, GameSettings.score);
        assertEquals(150, GameSettings.level1Price);
        assertEquals(1000, GameSettings.level4Price);
        assertTrue(GameSettings.soundEnabled);
    }

    @Test
    public void everyLanguageHasEveryText() {
        // The text ids the game reads; each of the six language files must give a non-null string
        // for every one of them.
        int[] ids = {2, 6, 7, 8, 9, 10, 11, 12, 15, 16, 17, 19, 22, 23, 24, 27, 28, 30, 31, 32, 33, 34};
        String[] languages = {"en", "de", "fr", "es", "br", "it"};
        for (int l = 0; l < languages.length; l++) {
            TextResource texts = new TextResource(GameContext.instance, "/lang/" + languages[l] + "/m.csr");
            for (int i = 0; i < ids.length; i++) {
                assertNotNull(languages[l] + " " + ids[i], texts.getString(ids[i]));
            }
        }
    }

    @Test
    public void textWrapsAtWordsAndNewLines() {
        TextLayout layout = new TextLayout(GameAssets.fonts[0]);
        // font 0 is 15 high: A 9, B 6, space 9, one more pixel after each
        layout.wrap("AAA BBB CCC\nDD", 61);
        // AAA is 3×10 = 30, the space 10 more, and BBB 3×7 = 21, which reaches 61 and fits. Adding
        // " CCC" would not fit, so CCC starts a second line, and the newline puts DD on a third,
        // for a height of 3×15 = 45.
        assertEquals("AAA BBB", layout.getLine(0));
        assertEquals("CCC", layout.getLine(1));
        assertEquals("DD", layout.getLine(2));
        assertEquals(3 * 15, layout.getHeight());
    }
}
