/*
 * Holds the state of a sliding-tile puzzle: a square grid stored row by row in a flat int array,
 * where each tile holds its solved index and -9999999 marks the gap. init builds the solved layout
 * for the level, scrambles it with 500 random legal moves, then resets the counters. moveTile
 * swaps a tile with the gap only when canMove finds them side by side in a row or column, and
 * counts each move. Only elapsed time and move count go through the Saveable methods; the tiles do
 * not.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.core.RandomUtil;
import sk.minotra.store.Saveable;

public final class PuzzleModel implements Saveable {

	private int level;
	/**
	 * Sum of the short gaps between updateTimer calls.
	 */
	private int elapsedMillis;
	private int moveCount;
	/**
	 * Timestamp of the last updateTimer call, zero until the first one.
	 */
	private long lastTimeMillis;
	private int gridSize = 0;
	private int[] tiles = null;

	public final void init(int level) {

		this.level = level;
		// -9999999 marks the empty slot
		switch (level) {
		case 0:
			this.gridSize = 3;
			this.tiles = new int[this.gridSize * this.gridSize];
			this.tiles[0] = 0;
			this.tiles[1] = 1;
			this.tiles[2] = 2;
			this.tiles[3] = 3;
			this.tiles[4] = 4;
			this.tiles[5] = 5;
			this.tiles[6] = 6;
			this.tiles[7] = 7;
			this.tiles[8] = -9999999;
			break;
		case 1:
			this.gridSize = 4;
			this.tiles = new int[this.gridSize * this.gridSize];
			this.tiles[0] = 0;
			this.tiles[1] = 1;
			this.tiles[2] = 2;
			this.tiles[3] = 3;
			this.tiles[4] = 4;
			this.tiles[5] = 5;
			this.tiles[6] = 6;
			this.tiles[7] = 7;
			this.tiles[8] = 8;
			this.tiles[9] = 9;
			this.tiles[10] = 10;
			this.tiles[11] = 11;
			this.tiles[12] = 12;
			this.tiles[13] = 13;
			this.tiles[14] = 14;
			this.tiles[15] = -9999999;
			break;
		default:
			this.gridSize = 5;
			this.tiles = new int[this.gridSize * this.gridSize];
			this.tiles[0] = 0;
			this.tiles[1] = 1;
			this.tiles[2] = 2;
			this.tiles[3] = 3;
			this.tiles[4] = 4;
			this.tiles[5] = 5;
			this.tiles[6] = 6;
			this.tiles[7] = 7;
			this.tiles[8] = 8;
			this.tiles[9] = 9;
			this.tiles[10] = 10;
			this.tiles[11] = 11;
			this.tiles[12] = 12;
			this.tiles[13] = 13;
			this.tiles[14] = 14;
			this.tiles[15] = 15;
			this.tiles[16] = 16;
			this.tiles[17] = 17;
			this.tiles[18] = 18;
			this.tiles[19] = 19;
			this.tiles[20] = 20;
			this.tiles[21] = 21;
			this.tiles[22] = 22;
			this.tiles[23] = 23;
			this.tiles[24] = -9999999;
			break;
		}
		// Each pass retries random indices until one is next to the gap, so every pass makes one
		// real move; those moves raise moveCount, which is why it is zeroed afterwards.
		for (int i = 0; i < 500; i++) {
			int index;
			do {
				index = RandomUtil.nextInt(this.tiles.length);
			} while (!canMove(index));
			moveTile(index);
		}
		this.moveCount = 0;
		this.elapsedMillis = 0;
	}

	public final int getLevel() {
		return this.level;
	}

	public final int[] getTiles() {
		return this.tiles;
	}

	public final int getGridSize() {
		return this.gridSize;
	}

	public final int getSeconds() {
		return this.elapsedMillis / 1000;
	}

	public final void updateTimer() {
		long now = System.currentTimeMillis();
		// Only gaps under one second are added: calls 300 ms apart add 300, while a 5 s pause, or
		// the first call with lastTimeMillis still 0, adds nothing.
		if (now - this.lastTimeMillis < 1000) {
			this.elapsedMillis = (int) (((long) this.elapsedMillis) + (now - this.lastTimeMillis));
		}
		this.lastTimeMillis = now;
	}

	public final int getMoves() {
		return this.moveCount;
	}

	public final int findEmptyIndex() {
		int[] arr = this.tiles;
		int emptyTile = -9999999;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == emptyTile) {
				return i;
			}
		}
		// Reached only if no slot holds the gap.
		return -1;
	}

	private boolean canMove(int idx) {
		int emptyIndex = findEmptyIndex();
		boolean canMove = true;
		if (idx == emptyIndex) {
			canMove = false;
		} else if (idx < 0 || idx >= this.tiles.length) {
			canMove = false;
		} else {
			// On a 4x4 grid, index 6 is column 2, row 1; since idx differs from emptyIndex, a
			// difference of at most 1 means exactly one step, so diagonals and wraps across row
			// ends are refused.
			int idxX = idx % this.gridSize;
			int emptyX = emptyIndex % this.gridSize;
			int idxY = idx / this.gridSize;
			int emptyY = emptyIndex / this.gridSize;
			if (idxX == emptyX && Math.abs(idxY - emptyY) <= 1) {
				canMove = true;
			} else if (idxY == emptyY && Math.abs(idxX - emptyX) <= 1) {
				canMove = true;
			} else {
				canMove = false;
			}
		}
		return canMove;
	}

	public final void moveTile(int idx) {
		if (!canMove(idx)) {
			return;
		}
		int[] arr = this.tiles;
		int emptyIndex = findEmptyIndex();
		int tmp = arr[emptyIndex];
		arr[emptyIndex] = arr[idx];
		arr[idx] = tmp;
		this.moveCount++;
	}

	public final boolean isSolved() {
		if (this.tiles[this.tiles.length - 1] != -9999999) {
			return false;
		}
		// The second-to-last slot needs no check: the tiles are a permutation, so once all the
		// others match it can only hold its own index.
		for (int i = 0; i < this.tiles.length - 2; i++) {
			if (this.tiles[i] != i) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fields are read in the order writeTo writes them; the tiles must still come from init.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		this.elapsedMillis = dis.readInt();
		this.moveCount = dis.readInt();
	}

	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(this.elapsedMillis);
		dos.writeInt(this.moveCount);
	}

	/**
	 * Writes the same two-int layout as writeTo, with zero time and zero moves.
	 */
	public final void writeDefault(DataOutputStream dos) throws IOException {
		dos.writeInt(0);
		dos.writeInt(0);
	}
}
