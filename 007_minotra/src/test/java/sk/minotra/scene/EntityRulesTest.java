/*
 * Checks the rules of play, shop and saving against the running MIDlet's real sprites and tuning.
 * Before each test, setUp builds a fresh Character at (100,100) and an EntityManager with four
 * item slots. touch then spawns one item 30 pixels below the character and runs a single update so
 * the two meet. Static state in GameScene and SaveData is shared by every test. setUp resets only
 * the coin arrays, so SaveData values set by one test carry into the next.
 */
package sk.minotra.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.GameResources;
import sk.minotra.SaveData;
import sk.minotra.entity.Character;
import sk.minotra.entity.EntityManager;
import sk.minotra.entity.Item;

/** The rules the play, the shop and the saving rest on, with the MIDlet's own tuning and sprites. */
public class EntityRulesTest {

	private Character character;
	private EntityManager entities;

	@BeforeClass
	public static void start() throws Exception {
		// The emulator and MIDlet are started once for the class, before any setUp reads
		// GameResources.sprites.
		GigaJump.start();
	}

	@Before
	public void setUp() {
		Sprite[] s = GameResources.sprites;
		// Nine frames, with s[34] used twice, for a character placed at x 100, y 100.
		character = new Character(new Sprite[] { s[31], s[32], s[33], s[34], s[35], s[36], s[37], s[34], s[10] },
				100, 100, 0);
		character.ready = true;
		// A negative velocityY means falling, as the tests below show: bounces only happen from
		// -5, never from +10.
		character.velocityY = -5;
		entities = new EntityManager(4, GameScene.levelWidth,
				new Sprite[] { s[52], s[53], s[54], s[55], s[56], s[5], s[6], s[7], s[9], s[10] });
		// Fresh four-entry coin arrays, so one test's coin pickups can't leak into another.
		GameScene.coinItems = new Item[4];
		GameScene.coinCollected = new boolean[4];
	}

	/**
	 * The mode is handed straight to update. Mode 3 lets a blocker pass without stunning, and mode
	 * 4 is used where no bounce is wanted.
	 */
	private Item touch(int type, int mode) {
		entities.spawnItem(0, type, 100, 130);
		entities.update(character, 0, mode);
		return entities.items[0];
	}

	@Test
	public void platformsBounceFromAbove() {
		int[] types = { 0, 1, 3, 4 };
		for (int i = 0; i < types.length; i++) {
			// Reset before each item, because the previous bounce has set the velocity upward.
			character.velocityY = -5;
			touch(types[i], 0);
			assertEquals(Item.jumpSpeeds[types[i]], character.velocityY);
		}
		character.velocityY = 10;
		touch(0, 0);
		assertEquals("no bounce while rising", 10, character.velocityY);
	}

	@Test
	public void breakingPlatformBouncesOnceThenFalls() throws Exception {
		Item plank = touch(Item.PLANT, 0);
		assertEquals(28, character.velocityY);
		character.velocityY = -5;
		// After this pause, a second update gives no bounce (velocity stays -5) and moves the
		// plank down.
		Thread.sleep(110);
		int y = plank.bounds.y;
		entities.update(character, 0, 0);
		assertEquals(-5, character.velocityY);
		assertTrue(plank.bounds.y > y);
	}

	@Test
	public void blockerStunsFromBelowUnlessIgnored() {
		// Placed at y 160, below the item at 130, and rising, so the contact comes from
		// underneath.
		character.y = 160;
		character.velocityY = 10;
		character.update();
		touch(Item.EMPTY9TO12, 3);
		assertEquals(0, character.state & 7);
		touch(Item.EMPTY9TO12, 0);
		// Mode 0 stuns: the state becomes 7 and the character is no longer ready.
		assertEquals(7, character.state);
		assertFalse(character.ready);
		character.y = 100;
		character.velocityY = -5;
		character.update();
		touch(0, 4);
		assertEquals("a stunned character falls through", -5, character.velocityY);
	}

	@Test
	public void collectiblesScoreAndDoubleScoreDoubles() {
		touch(Item.STAR, 4);
		touch(Item.CRYSTAL, 4);
		touch(Item.EARTH, 4);
		// Star, crystal and earth together give 9. A doubled earth then adds 10, so an earth is
		// worth 5 and star plus crystal 4.
		assertEquals(9, character.score);
		character.doubleScore = true;
		touch(Item.EARTH, 4);
		assertEquals(19, character.score);
	}

	@Test
	public void powerUpsLastTheirUpgradedLifetime() {
		// Lifetimes are fixed at spawn from the upgrade levels; these levels give 2500, 2000 and
		// 1500 ms.
		SaveData.unlocks[0] = 2;
		SaveData.unlocks[2] = 5;
		entities.spawnItem(1, Item.BEETLE, 0, 0);
		entities.spawnItem(2, Item.KANGAROO, 0, 0);
		entities.spawnItem(3, Item.CHAMELEON, 0, 0);
		assertEquals(2500, entities.items[1].lifetime);
		assertEquals(2000, entities.items[2].lifetime);
		assertEquals(1500, entities.items[3].lifetime);

		Item kangaroo = touch(Item.KANGAROO, 0);
		assertEquals(kangaroo, character.slots[2]);
		character.velocityY = -10;
		character.update();
		assertEquals("held kangaroo keeps the character rising", Item.minSpeeds[2], character.velocityY);
		// Moving the last-use time back by a full lifetime makes the kangaroo expire on the next
		// update.
		kangaroo.lastUsedMs -= kangaroo.lifetime;
		character.update();
		assertNull(character.slots[2]);
	}

	@Test
	public void coinIsCountedOnceAndFliesToTheCounter() throws Exception {
		entities.spawnItem(0, Item.COIN, 100, 130);
		Item coin = GameScene.coinItems[0] = entities.items[0];
		// Two updates over the same coin still count it only once.
		entities.update(character, 0, 0);
		entities.update(character, 0, 0);
		assertEquals(1, character.collected);
		assertTrue(GameScene.coinCollected[0]);
		// Up to 40 rounds of 5 ms, while the coin flies to the counter and turns inactive.
		for (int i = 0; i < 40 && coin.isActive(); i++) {
			Thread.sleep(5);
			entities.update(character, 0, 0);
		}
		assertFalse(coin.isActive());
		assertEquals(GameScene.coinTargetX, coin.bounds.x);
		assertEquals(1, character.collected);
	}

	@Test
	public void upgradeNeedsCoinsAndStopsAtLevelFive() {
		SaveData.unlocks[1] = 4;
		// One coin short of the level-4 price fails. With 1000 coins it succeeds, and at level 5
		// no further buy is allowed.
		SaveData.coins = GameScene.PRICES[4] - 1;
		assertFalse(GameScene.buyUpgrade(1));
		SaveData.coins = 1000;
		assertTrue(GameScene.buyUpgrade(1));
		assertFalse(GameScene.buyUpgrade(1));
		assertEquals(5, SaveData.unlocks[1]);
		assertEquals(1000 - GameScene.PRICES[4], SaveData.coins);
	}

	@Test
	public void saveAndLoadKeepTheProfile() throws Exception {
		SaveData.musicOn = true;
		SaveData.score = 77;
		SaveData.coins = 12;
		SaveData.unlocks[3] = 4;
		SaveData.extraData[0] = 2;
		SaveData.save();
		SaveData.score = SaveData.coins = 0;
		SaveData.unlocks[3] = SaveData.extraData[0] = 0;
		SaveData.load();
		assertEquals(77, SaveData.score);
		assertEquals(12, SaveData.coins);
		assertEquals(4, SaveData.unlocks[3]);
		assertEquals(2, SaveData.extraData[0]);

		// With the store deleted, load keeps the values in memory and creates a store whose first
		// record is one byte long.
		RecordStore.deleteRecordStore("profileGigaJump2.conf");
		SaveData.load();
		assertEquals("an empty profile leaves the values", 12, SaveData.coins);
		RecordStore store = RecordStore.openRecordStore("profileGigaJump2.conf", false);
		assertEquals(1, store.getRecord(1).length);
		store.closeRecordStore();
	}
}
