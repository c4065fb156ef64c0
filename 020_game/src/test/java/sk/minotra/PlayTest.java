/*
 * Plays the real game loop in one emulator session shared by all tests. Before each test, play()
 * starts or replays a run, passes the title, waits for the cars to come to rest and moves every
 * block off the road. Each test then places single blocks next to the cars by reflection and ends
 * in game over, so the next play() can replay from there.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.util.Rect;

public class PlayTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startAtMenu();
	}

	/** Play from the main menu or replay from game over, through the tutorial, with the cars at rest. */
	@Before
	public void play() throws Exception {
		// State 2 means the last test ended in game over; waiting for stage 5 lets that sequence
		// finish before CONFIRM replays.
		if (getInt("screenState") == 2) {
			waitFor(new Condition() {
				public boolean holds() throws Exception {
					return getInt("stage") >= 5;
				}
			});
			key(CONFIRM);
		} else {
			key(FIRE);
		}
		waitState(2, 0);
		if (((Boolean) get("showTitle")).booleanValue()) {
			key(CONFIRM);
		}
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				// Drops are placed relative to paddleRestY, so the cars must be settled there
				// first.
				return paddle(0).y == getInt("paddleRestY") && !((Boolean) get("topPanelHiding")).booleanValue();
			}
		});
		clearRoad();
	}

	private static Rect paddle(int side) throws Exception {
		return ((Rect[]) get("paddles"))[side];
	}

	/** Every block far above the screen. */
	private static void clearRoad() throws Exception {
		Rect[] left = (Rect[]) get("leftBlocks");
		Rect[] right = (Rect[]) get("rightBlocks");
		// A y of -100000 keeps the first 10 blocks of each side out of reach during a test.
		for (int i = 0; i < 10; i++) {
			left[i].y = -100000;
			right[i].y = -100000;
		}
	}

	/** Puts block 0 of a side, of a type, in a lane, a little above the cars. */
	private static void drop(int side, int type, int lane) throws Exception {
		Rect block = ((Rect[]) get(side == 0 ? "leftBlocks" : "rightBlocks"))[0];
		((int[]) get(side == 0 ? "leftBlockType" : "rightBlockType"))[0] = type;
		int[] slots = (int[]) get("paddleSlots");
		// Slots run left lane 0, left lane 1, right lane 0, right lane 1. With a slot of 100 and a
		// width of 20, the block spans 90 to 110, centred on the slot.
		block.x = slots[side * 2 + lane] - (block.width >> 1);
		block.y = getInt("paddleRestY") - 60;
	}

	private static void waitForGameOver() throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				// Dragging marks a lost run; it stays false after a block is caught.
				return ((Boolean) get("dragging")).booleanValue();
			}
		});
		waitState(2, 1);
	}

	@Test
	public void lanesCollectingAndACrash() throws Exception {
		int[] frames = (int[]) get("paddleFrame");
		assertEquals(0, frames[0]);
		// LEFT moves only the left car and RIGHT only the right one, so the frames go 0,1, then
		// 1,1, 1,0 and 0,0.
		assertEquals(1, frames[1]);
		key(LEFT);
		assertEquals("left car to its inner lane", 1, frames[0]);
		assertEquals("right car stays", 1, frames[1]);
		key(RIGHT);
		assertEquals(0, frames[1]);
		key(LEFT);
		assertEquals(0, frames[0]);

		// With the left car at frame 0, a type-0 block in lane 0 is caught for one point and no
		// crash.
		drop(0, 0, 0);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return getInt("timeElapsed") == 1;
			}
		});
		assertFalse(((Boolean) get("dragging")).booleanValue());

		// A type-1 block in the right car's lane ends the run.
		drop(1, 1, 0);
		waitForGameOver();
		assertEquals("the obstacle blinks", 0, getInt("lastRight"));
	}

	@Test
	public void missingACollectibleEndsTheRun() throws Exception {
		drop(0, 0, 1);
		waitForGameOver();
		assertEquals(0, getInt("lastLeft"));
	}

	@Test
	public void speedRisesEveryFifteenPoints() throws Exception {
		for (int i = 0; i < 14; i++) {
			// Fourteen ticks leave the bonus at 0; the fifteenth raises it to 1.
			call("tickTimer");
		}
		assertEquals(0, getInt("bonusScore"));
		call("tickTimer");
		assertEquals(1, getInt("bonusScore"));
		set("timeElapsed", new Integer(9999));
		call("tickTimer");
		assertEquals("capped", 9999, getInt("timeElapsed"));
		drop(0, 1, 0);
		waitForGameOver();
	}

	@Test
	public void gameOverCountsUpSavesTheBestAndReplays() throws Exception {
		// Zeroing the best lets 40 become the new best; zeroing it again before load shows that it
		// was stored.
		Settings.bestScore = 0;
		set("timeElapsed", new Integer(40));
		drop(1, 1, 1);
		waitForGameOver();
		assertEquals(40, Settings.bestScore);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return getInt("stage") >= 5;
			}
		});
		assertEquals("counted up", 40, getInt("displayTime"));
		assertEquals("best shown", 40, getInt("recordTime"));
		Settings.bestScore = 0;
		Settings.load();
		assertEquals("saved", 40, Settings.bestScore);

		// a lower score keeps the best
		key(CONFIRM);
		waitState(2, 0);
		key(CONFIRM);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return paddle(0).y == getInt("paddleRestY");
			}
		});
		clearRoad();
		set("timeElapsed", new Integer(7));
		drop(0, 1, 0);
		waitForGameOver();
		assertEquals(40, Settings.bestScore);

		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return getInt("stage") >= 5;
			}
		});
		key(BACK);
		waitState(1, 0);
		assertTrue(getInt("selectedMenuItem") == 0);
	}
}
