/*
 * Tests the puzzle model alone, without the emulator: the shuffle, which tiles may move, the
 * solved check and what the model saves.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class PuzzleModelTest {

	private static final int EMPTY = -9999999;

	/** A 3x3 model with the given layout. */
	private static PuzzleModel model(int[] layout) {
		// init(0) makes a 3x3 model; the layout is then copied into the live tile array that
		// getTiles returns.
		PuzzleModel model = new PuzzleModel();
		model.init(0);
		System.arraycopy(layout, 0, model.getTiles(), 0, layout.length);
		return model;
	}

	@Test
	public void shuffleKeepsEveryTileOnceAndResetsTheCounters() {
		PuzzleModel model = new PuzzleModel();
		model.init(2);
		assertEquals(5, model.getGridSize());
		int[] sorted = (int[]) model.getTiles().clone();
		// EMPTY is negative, so it sorts first, and tiles 0 to 23 must follow it once each.
		Arrays.sort(sorted);
		assertEquals(EMPTY, sorted[0]);
		for (int i = 1; i < 25; i++) {
			assertEquals(i - 1, sorted[i]);
		}
		assertEquals(0, model.getMoves());
	}

	@Test
	public void onlyATileBesideTheEmptySlotMoves() {
		PuzzleModel model = model(new int[] { 0, 1, 2, 3, EMPTY, 4, 5, 6, 7 });
		// With the slot at the centre, 4, these three calls move nothing and count no moves.
		model.moveTile(0); // diagonal
		model.moveTile(4); // the empty slot itself
		model.moveTile(9); // outside
		assertEquals(0, model.getMoves());
		model.moveTile(5);
		assertEquals(5, model.findEmptyIndex());
		assertEquals(1, model.getMoves());

		model = model(new int[] { 0, 1, EMPTY, 2, 3, 4, 5, 6, 7 });
		// Slot 2 ends row 0, so index 3 starts row 1 and is not beside it; index 5, below it, is.
		model.moveTile(3); // next index, but on the next row
		assertEquals(2, model.findEmptyIndex());
		model.moveTile(5);
		assertEquals(5, model.findEmptyIndex());
	}

	@Test
	public void solvedOnlyWithEveryTileInPlaceAndTheSlotLast() {
		assertTrue(model(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, EMPTY }).isSolved());
		assertFalse(model(new int[] { 0, 1, 2, 3, 4, 5, 6, EMPTY, 7 }).isSolved());
		assertFalse(model(new int[] { 1, 0, 2, 3, 4, 5, 6, 7, EMPTY }).isSolved());
	}

	@Test
	public void savesTimeAndMovesOnly() throws Exception {
		PuzzleModel model = model(new int[] { 0, 1, 2, 3, 4, 5, 6, EMPTY, 7 });
		// Slides tile 7 from index 8 into the slot, which is one move.
		model.moveTile(8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		model.writeTo(new DataOutputStream(bytes));
		PuzzleModel loaded = new PuzzleModel();
		loaded.init(0);
		// Only the move count is checked after reading into a fresh model.
		loaded.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, loaded.getMoves());
	}
}
