/*
 * Plays the sliding puzzle through the emulator with keys and taps, reading the model from
 * StoreRegistry.gameStore and the game screen's private fields by reflection. play opens a
 * difficulty; the tests then check the shuffle, tile moves, counters, pausing and restarting, and
 * a full solve that uses a key sequence found by breadth-first search.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.core.Rect;
import sk.minotra.store.RecordStoreSaver;

public class PlayTest {

	/**
	 * Value the model keeps in the empty slot of its tile array.
	 */
	private static final int EMPTY = -9999999;

	@BeforeClass
	public static void startGame() throws Exception {
		startAtMenu();
	}

	@Before
	public void backToMenu() throws Exception {
		toMenu();
	}

	/** Menu, play, then the difficulty button reached with the given number of down presses. */
	private static void play(int downs) throws Exception {
		// play(1) starts level 1 with a 4x4 grid, and play(0) starts the 3x3 level that solution
		// handles.
		key(FIRE);
		waitForScene(MenuScreen2.class);
		for (int i = 0; i < downs; i++) {
			key(DOWN);
		}
		key(FIRE);
		waitForScene(GameScreen2.class);
	}

	private static int[] tiles() {
		// Cloned so that a snapshot stays fixed while later moves change the model's array.
		return (int[]) StoreRegistry.gameStore.getTiles().clone();
	}

	@Test
	public void difficultyChoiceStartsAShuffledPuzzle() throws Exception {
		play(1);
		assertEquals(1, StoreRegistry.gameStore.getLevel());
		assertEquals(4, StoreRegistry.gameStore.getGridSize());
		assertFalse(StoreRegistry.gameStore.isSolved());
		int picture = ((Integer) field(scene(), "currentImage")).intValue();
		assertTrue("a medium picture", picture == 13 || picture == 14);
	}

	@Test
	public void arrowsAndTapsSlideTilesAndCountMovesAndSeconds() throws Exception {
		play(2);
		int n = StoreRegistry.gameStore.getGridSize();
		// left moves the tile right of the empty slot into it, until the slot reaches the right edge
		while (StoreRegistry.gameStore.findEmptyIndex() % n != n - 1) {
			int empty = StoreRegistry.gameStore.findEmptyIndex();
			int moves = StoreRegistry.gameStore.getMoves();
			key(LEFT);
			assertEquals(empty + 1, StoreRegistry.gameStore.findEmptyIndex());
			assertEquals(moves + 1, StoreRegistry.gameStore.getMoves());
		}
		int[] before = tiles();
		int moves = StoreRegistry.gameStore.getMoves();
		key(LEFT);
		assertTrue("no tile right of the edge", java.util.Arrays.equals(before, tiles()));
		assertEquals(moves, StoreRegistry.gameStore.getMoves());

		// a tap on the tile left of the empty slot moves it; a tap on a far tile does nothing
		Rect[] rects = (Rect[]) field(scene(), "tileRects");
		int empty = StoreRegistry.gameStore.findEmptyIndex();
		// Takes a tile two rows above or below the empty slot, so never its neighbour; with n 5
		// and the slot at 9, far is 19.
		int far = empty < n * 2 ? empty + n * 2 : empty - n * 2;
		tap(rects[far].getCenterX(), rects[far].getCenterY());
		assertEquals(empty, StoreRegistry.gameStore.findEmptyIndex());
		// The slot is in the last column, so empty - 1 is its left neighbour in the same row.
		tap(rects[empty - 1].getCenterX(), rects[empty - 1].getCenterY());
		assertEquals(empty - 1, StoreRegistry.gameStore.findEmptyIndex());

		Thread.sleep(1300);
		assertTrue("seconds counted", StoreRegistry.gameStore.getSeconds() >= 1);
	}

	@Test
	public void pauseResumesRestartsAndKeepsTheCounters() throws Exception {
		play(1);
		// At least one of these presses finds a tile to move, whatever row the empty slot is in,
		// so moves ends above zero.
		key(UP);
		key(DOWN);
		int moves = StoreRegistry.gameStore.getMoves();
		assertTrue(moves > 0);

		key(RIGHT_SOFT);
		assertEquals("paused", 1, field(scene(), "state"));
		key(FIRE);
		assertEquals("resumed", 0, field(scene(), "state"));

		// hiding the MIDlet pauses the game and saves its counters
		GameMidlet.gameScreen.hideNotify();
		GameMidlet.gameScreen.showNotify();
		assertEquals(1, field(scene(), "state"));
		RecordStoreSaver saved = new RecordStoreSaver("game2.conf", new PuzzleModel());
		assertTrue(saved.load());

		key(LEFT);
		assertEquals("menu button selected", 4, field(scene(), "subState"));
		key(FIRE);
		waitForScene(MenuScreen.class);

		play(1);
		assertEquals("counters continued", moves, StoreRegistry.gameStore.getMoves());

		key(RIGHT_SOFT);
		key(RIGHT);
		assertEquals("restart selected", 3, field(scene(), "subState"));
		key(FIRE);
		assertEquals(0, field(scene(), "state"));
		assertEquals("restart clears the counters", 0, StoreRegistry.gameStore.getMoves());
		assertFalse(StoreRegistry.gameStore.isSolved());
	}

	@Test
	public void solvingShowsThePictureUnlocksItAndAsksForAName() throws Exception {
		play(0);
		// Each key of the shortest solution slides one tile; state 2 shows the solved picture.
		for (int k : solution(tiles())) {
			key(k);
		}
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) field(scene(), "state")).intValue() == 2;
			}
		});
		// Gallery flags count pictures from 0, while their images start at index 11.
		int picture = ((Integer) field(scene(), "currentImage")).intValue() - 11;
		assertTrue(StoreRegistry.galleryStore.isSet(picture));
		assertFalse("game store removed", new RecordStoreSaver("game1.conf", new PuzzleModel()).exists());
		assertNotNull(ResourceLoader.images[22]);

		// The score offered to the name entry is 10000 minus moves minus seconds, for example
		// 10000 - 20 - 35 = 9945.
		int score = 10000 - StoreRegistry.gameStore.getMoves() - StoreRegistry.gameStore.getSeconds();
		key(RIGHT_SOFT);
		waitForScene(NameEntryScreen.class);
		assertEquals(score, field(scene(), "score"));
		assertEquals(0, field(scene(), "slot"));
	}

	/** The shortest key sequence that solves a 3x3 layout. */
	private static int[] solution(int[] start) {
		String goal = layout(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, EMPTY });
		// from maps each layout seen, as text, to the key path that first reached it; the first-in
		// first-out queue makes that path a shortest one.
		Map from = new HashMap();
		LinkedList queue = new LinkedList();
		from.put(layout(start), "");
		queue.add(start);
		// Each step gives the offset from the slot of the tile that slides into it and the key
		// that moves it: LEFT pulls the tile on the right, UP the one below.
		int[][] steps = { { 1, LEFT }, { -1, RIGHT }, { 3, UP }, { -3, DOWN } };
		while (!queue.isEmpty()) {
			int[] t = (int[]) queue.removeFirst();
			String path = (String) from.get(layout(t));
			if (layout(t).equals(goal)) {
				int[] keys = new int[path.length()];
				for (int i = 0; i < keys.length; i++) {
					// Key codes were stored as chars, so each char converts back to its code.
					keys[i] = path.charAt(i);
				}
				return keys;
			}
			int e = 0;
			while (t[e] != EMPTY) {
				e++;
			}
			for (int s = 0; s < steps.length; s++) {
				int o = e + steps[s][0];
				// Left and right moves must stay in the row: with the slot at 2, offset 1 gives 3,
				// which is on the next row and is skipped.
				if (o < 0 || o > 8 || (Math.abs(steps[s][0]) == 1 && o / 3 != e / 3)) {
					continue;
				}
				int[] next = (int[]) t.clone();
				next[e] = t[o];
				next[o] = EMPTY;
				if (!from.containsKey(layout(next))) {
					from.put(layout(next), path + (char) steps[s][1]);
					queue.add(next);
				}
			}
		}
		// Reached only when every layout reachable from the start was tried without meeting the
		// goal.
		throw new IllegalStateException("unsolvable");
	}

	private static String layout(int[] t) {
		return java.util.Arrays.toString(t);
	}
}
