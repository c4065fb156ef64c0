/*
 * Walks through the player's jobs in name order on one running MIDlet. Each job starts on the
 * screen the previous one left, so renaming or reordering them breaks the chain: splash, menu,
 * music, shop, play, result, replay, pause, exit. Taps use fixed canvas coordinates, and waitFor
 * polls conditions the game loop brings about.
 */
package sk.minotra.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.scene.GigaJump.scene;
import static sk.minotra.scene.GigaJump.tap;
import static sk.minotra.scene.GigaJump.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import sk.minotra.GameContext;
import sk.minotra.GameResources;
import sk.minotra.SaveData;

/** The player's jobs, one after another through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		GigaJump.start();
	}

	@Test
	public void job1SplashLanguageMenu() throws Exception {
		// Only start has run, so the splash is still showing.
		assertEquals(GameScene.SPLASH, scene.state);
		GigaJump.toMenu(1);
		// Flag slot 1 picks the language whose play label is stored upper-cased as "SPIELEN".
		assertEquals("SPIELEN", GameResources.texts[0].getText(GameScene.T_PLAY));
	}

	@Test
	public void job2MusicSwitchIsSaved() throws Exception {
		tap(290, 300);
		assertTrue(SaveData.musicOn);
		SaveData.musicOn = false;
		// Clearing the flag and reloading shows the toggle was written to the store.
		SaveData.load();
		assertTrue(SaveData.musicOn);
		tap(290, 300);
		SaveData.load();
		assertFalse(SaveData.musicOn);
	}

	@Test
	public void job3Shop() throws Exception {
		tap(80, 290);
		assertEquals(GameScene.SHOP, scene.state);
		tap(310, 130);
		assertEquals(1, SaveData.extraData[0]);
		// 25 coins buy level 1 and leave 5, so the price is 20. The second tap fails because 5
		// coins are too few.
		SaveData.coins = 25;
		tap(300, 285);
		assertEquals(1, SaveData.unlocks[0]);
		tap(300, 285);
		assertEquals(1, SaveData.unlocks[0]);
		assertEquals(5, SaveData.coins);
		SaveData.unlocks[0] = 0;
		SaveData.load();
		assertEquals(1, SaveData.unlocks[0]);
		assertEquals(1, SaveData.extraData[0]);
		// The tap at the top right returns from the shop to the menu.
		tap(320, 35);
		assertEquals(GameScene.MENU, scene.state);
	}

	@Test
	public void job4Play() throws Exception {
		tap(180, 200);
		assertEquals(GameScene.PLAY, scene.state);
		waitFor(() -> scene.climbed > 0);
		// A press at the left edge steers the character left, giving a negative velocityX.
		GigaJump.view.pointerPressed(0, 300);
		waitFor(() -> scene.character.velocityX < 0);
		GigaJump.view.pointerReleased(0, 300);
		// Each multiple of STAGE_HEIGHT climbed moves the game to the next stage.
		scene.climbed = GameScene.STAGE_HEIGHT;
		waitFor(() -> scene.stage == 1);
		scene.climbed = 2 * GameScene.STAGE_HEIGHT;
		waitFor(() -> scene.stage == 2);
		// Dropping the character far below the screen ends the run on the result screen.
		scene.character.y = 2000;
		waitFor(() -> scene.state == GameScene.RESULT);
	}

	@Test
	public void job5ResultIsSaved() throws Exception {
		// The tap at (120,400) on the result screen starts a new run.
		tap(120, 400);
		waitFor(() -> scene.state == GameScene.PLAY);
		int coins = SaveData.coins;
		scene.character.score = 1234;
		scene.character.collected = 3;
		scene.character.y = 2000;
		waitFor(() -> scene.state == GameScene.RESULT);
		assertTrue(scene.newBest);
		SaveData.score = 0;
		SaveData.coins = 0;
		SaveData.load();
		assertEquals(1234, SaveData.score);
		// The run's 3 collected coins are added to the saved total.
		assertEquals(coins + 3, SaveData.coins);
		tap(240, 400);
		assertEquals(GameScene.MENU, scene.state);
	}

	@Test
	public void job6PauseAndResume() throws Exception {
		tap(180, 200);
		waitFor(() -> scene.climbed > 0);
		// While hidden, the game is paused and neither the character nor the climb changes for 300
		// ms.
		GigaJump.view.hideNotify();
		assertTrue(scene.paused);
		int y = scene.character.y, climbed = scene.climbed;
		Thread.sleep(300);
		assertEquals(y, scene.character.y);
		assertEquals(climbed, scene.climbed);
		GigaJump.view.showNotify();
		waitFor(() -> scene.character.y != y || scene.climbed != climbed);
		scene.character.y = 2000;
		waitFor(() -> scene.state == GameScene.RESULT);
	}

	@Test
	public void job7Exit() throws Exception {
		// As in job5, (240,400) leads back to the menu; the tap at (180,290) then ends the MIDlet,
		// which removes its context.
		tap(240, 400);
		assertNotNull(MIDletBridge.getMIDletContext(GameContext.context));
		tap(180, 290);
		assertNull(MIDletBridge.getMIDletContext(GameContext.context));
	}
}
