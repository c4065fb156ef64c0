/*
 * Drives PuzzleBoard directly, not through keys. board(mode) builds a settled board, the tests
 * overwrite colours and kinds, swap sets the private cursor and calls fire and a move, and settle
 * runs update until the board waits for input or ends. Private fields such as tiles, state,
 * timeLeft and blockersNeed are reached by reflection through Emulator.get and set, so these tests
 * depend on their names.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.get;
import static sk.minotra.Emulator.set;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// the board's rules: matches and specials, gravity and refill, each mode's end, save and load
public class BoardTest {

	private static final int X = 4; // a colour the level 1 refill never brings

	@BeforeClass
	public static void emulator() throws Exception {
		Emulator.start(); // the engine and the sprites the board draws sparks with
		Resources.loadSprites(new int[] { 1, 12, 14, 19 });
		Tile.size = 20;
		Tile.speed = (160 << 8) / 48;
	}

	// a board of the mode, settled, holding colours (2 row + column) % 4: no line of three, and one
	// move in the top right corner, away from the cells the tests play
	private static PuzzleBoard board(int mode) throws Exception {
		PuzzleBoard board = new PuzzleBoard();
		board.setup(mode, 1, 0);
		// Settled before the colours are written, so no fall or refill left from setup can move
		// them afterwards.
		settle(board);
		for (int i = 0; i < 64; i++) {
			tiles(board)[i].setKind(0);
			// Worked: cell 10, row 1 column 2, gets (2 + 2) % 4 = 0. Each row runs through four
			// colours and each column alternates two, so no three match.
			tiles(board)[i].setColor((2 * (i / 8) + i % 8) % 4);
		}
		// Swapping cell 7 with 15 puts colour 2 at 5, 6 and 7 of the top row, the one move.
		colour(board, 2, 5, 6, 15);
		return board;
	}

	private static Tile[] tiles(PuzzleBoard board) throws Exception {
		return (Tile[]) get(board, "tiles");
	}

	private static int state(PuzzleBoard board) throws Exception {
		return ((Integer) get(board, "state")).intValue();
	}

	private static void settle(PuzzleBoard board) throws Exception {
		// Stops at state 2, the state the tests play in, or at either end; 2000 steps of 60 bound
		// the loop if neither comes.
		for (int n = 0; n < 2000 && !(state(board) == 2 || board.isGameOver() || board.isLevelComplete()); n++)
			board.update(60);
	}

	// swaps the cell with the one below (down) or to the right
	private static void swap(PuzzleBoard board, int cell, boolean down) throws Exception {
		set(board, "current", Integer.valueOf(cell));
		board.fire();
		if (down) board.moveDown();
		else board.moveRight();
		settle(board);
	}

	private static void colour(PuzzleBoard board, int colour, int... cells) throws Exception {
		for (int i = 0; i < cells.length; i++)
			tiles(board)[cells[i]].setColor(colour);
	}

	@Test
	public void lineOfThreeScoresAndTheColumnsFall() throws Exception {
		PuzzleBoard board = board(0);
		colour(board, X, 56, 57, 50);
		// 48 is right above 56. Clearing 56 to 58 drops column 0 by one row, so this tile lands in
		// 56.
		Tile above = tiles(board)[48];
		swap(board, 50, true);
		assertTrue(board.getScore() > 0);
		assertSame(above, tiles(board)[57 - 1]);
		// The refill never brings X, so an X still present would be a cleared cell left on the
		// board.
		for (int i = 0; i < 64; i++)
			assertTrue(tiles(board)[i].getColor() != X);
	}

	@Test
	public void swapWithoutMatchIsUndone() throws Exception {
		PuzzleBoard board = board(0);
		Tile a = tiles(board)[27], b = tiles(board)[28];
		// Worked: 27 holds 1 and 28 holds 2. Swapped, neither meets a like neighbour, so the board
		// swaps them back and scores nothing.
		swap(board, 27, false);
		assertSame(a, tiles(board)[27]);
		assertSame(b, tiles(board)[28]);
		assertEquals(0, board.getScore());
	}

	@Test
	public void fourMakeABombFiveAColourBombCrossingLinesACross() throws Exception {
		PuzzleBoard board = board(0);
		// Once 50 drops into 58, the bottom row holds four X at 56 to 59; the bomb, kind 1, stays
		// on the swapped cell.
		colour(board, X, 56, 57, 59, 50);
		swap(board, 50, true);
		assertEquals(1, tiles(board)[58].getKind());

		board = board(0);
		colour(board, X, 56, 57, 59, 60, 50);
		swap(board, 50, true);
		assertEquals(2, tiles(board)[58].getKind());

		board = board(0);
		// 58 and 59 swap, which brings X into 58, where 56-57-58 crosses 42-50-58.
		colour(board, X, 56, 57, 42, 50, 59);
		swap(board, 58, false);
		assertEquals(5, tiles(board)[58].getKind());
	}

	@Test
	public void aFiveFromTheSwappedCornerKeepsItsColourBombInTheLine() throws Exception {
		PuzzleBoard board = board(0);
		colour(board, X, 32, 41, 42, 43, 44, 48, 56);
		set(board, "current", Integer.valueOf(32));
		board.fire();
		board.moveDown();
		// Stopped at state 5 instead of settled, so the specials are read before anything falls.
		for (int n = 0; n < 200 && state(board) != 5; n++)
			board.update(60);
		// (5,0)-(5,4) crosses (5,0)-(7,0) at the swapped cell: the cross there, the colour bomb beside it
		assertEquals(5, tiles(board)[40].getKind());
		assertEquals(2, tiles(board)[41].getKind());
		assertEquals(0, tiles(board)[39].getKind());
	}

	@Test
	public void aBombTakesItsNeighbours() throws Exception {
		PuzzleBoard board = board(0);
		colour(board, X, 56, 57, 50);
		tiles(board)[56].setKind(1);
		set(board, "current", Integer.valueOf(50));
		board.fire();
		board.moveDown();
		for (int n = 0; n < 200 && state(board) != 5; n++)
			board.update(60);
		// the line (7,0)-(7,2) and the bomb's neighbours (6,0) and (6,1) go; (5,0) stays
		int[] gone = { 56, 57, 58, 48, 49 };
		for (int i = 0; i < gone.length; i++)
			assertEquals(1, tiles(board)[gone[i]].getState());
		// 40 is two rows above the bomb at 56, and 50 is not next to it, so neither goes.
		assertTrue(tiles(board)[40].getState() != 1);
		assertTrue(tiles(board)[50].getState() != 1);
	}

	@Test
	public void fixedModeFillsTheBarAndShufflesInsteadOfEnding() throws Exception {
		PuzzleBoard board = board(0);
		board.update(600000);
		assertFalse(board.isGameOver());
		set(board, "timeLeft", Long.valueOf(((Long) get(board, "timeNeed")).longValue() - 1));
		colour(board, X, 56, 57, 50);
		swap(board, 50, true);
		assertTrue(board.isLevelComplete());

		board = board(0);
		noMoves(board);
		assertFalse(board.isGameOver());
		assertEquals(1, state(board)); // shuffled
	}

	@Test
	public void noMoveEndsTheOtherModes() throws Exception {
		PuzzleBoard board = board(1);
		noMoves(board);
		settle(board);
		assertTrue(board.isGameOver());
		assertEquals(22, board.getMessageId());
	}

	// seven colours that no swap can line up, then the board looks for a move
	private static void noMoves(PuzzleBoard board) throws Exception {
		for (int i = 0; i < 64; i++)
			tiles(board)[i].setColor((i % 8 + 3 * (i / 8)) % 7);
		set(board, "state", Integer.valueOf(5));
		Method setState = PuzzleBoard.class.getDeclaredMethod("setState", int.class);
		setState.setAccessible(true);
		setState.invoke(board, Integer.valueOf(2));
	}

	@Test
	public void countModeEndsWhenTheBarDrains() throws Exception {
		PuzzleBoard board = board(1);
		assertEquals(128, board.getProgress());
		set(board, "timeLeft", Long.valueOf(100));
		for (int n = 0; n < 3; n++)
			board.update(60);
		settle(board);
		assertTrue(board.isGameOver());
		assertEquals(21, board.getMessageId());
	}

	@Test
	public void levelModeCountsClearedBlockersAndEndsWhenOneLeavesTheTop() throws Exception {
		PuzzleBoard board = board(2);
		set(board, "blockersNeed", Integer.valueOf(1));
		colour(board, X, 56, 57, 50);
		// The kind 7 in the line is cleared with it, which meets blockersNeed 1.
		tiles(board)[57].setKind(7);
		swap(board, 50, true);
		assertTrue(board.isLevelComplete());

		board = board(2);
		tiles(board)[3].setKind(7);
		set(board, "timeLeft", Long.valueOf(10));
		for (int n = 0; n < 3; n++)
			board.update(60);
		settle(board);
		assertTrue(board.isGameOver());
	}

	@Test
	public void singleModeCountsItemsReachingTheBottom() throws Exception {
		PuzzleBoard board = board(3);
		set(board, "blockersNeed", Integer.valueOf(1));
		// The item already sits on the bottom row at 63; the match at the top only has to let the
		// board count it.
		tiles(board)[63].setKind(6);
		colour(board, X, 0, 1, 10);
		swap(board, 2, true);
		assertTrue(board.isLevelComplete());

		board = board(3);
		set(board, "timeLeft", Long.valueOf(10));
		board.update(60);
		settle(board);
		assertTrue(board.isGameOver());
		assertEquals(21, board.getMessageId());
	}

	@Test
	public void timedModeEndsWhenTheMarkedCellsAreCleared() throws Exception {
		PuzzleBoard board = board(4);
		assertTrue(Flashes.activeCount() > 0);
		// The marks from setup are replaced by one mark on 57, a cell of the line cleared next.
		Flashes.reset();
		Flashes.setLevel(57, 1);
		colour(board, X, 56, 57, 50);
		swap(board, 50, true);
		assertEquals(0, Flashes.activeCount());
		assertTrue(board.isLevelComplete());
	}

	@Test
	public void aSavedBoardLoadsBack() throws Exception {
		PuzzleBoard board = board(3);
		tiles(board)[5].setKind(6);
		colour(board, X, 56, 57, 50);
		swap(board, 50, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		board.save(new DataOutputStream(bytes));

		PuzzleBoard loaded = new PuzzleBoard();
		// Set up as another mode and level first, so the world and level checked below can only
		// come from the bytes.
		loaded.setup(0, 4, 0);
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(3, loaded.getWorld());
		assertEquals(1, loaded.getLevelNumber());
		assertEquals(board.getScore(), loaded.getScore());
		assertEquals(board.getProgress(), loaded.getProgress());
		for (int i = 0; i < 64; i++) {
			assertEquals(tiles(board)[i].getColor(), tiles(loaded)[i].getColor());
			assertEquals(tiles(board)[i].getKind(), tiles(loaded)[i].getKind());
			assertNotSame(tiles(board)[i], tiles(loaded)[i]);
		}
	}
}
