/*
 * Stores a path of board cells, each as row*8+col, in a 64-slot array whose first -1 marks the
 * end, and draws it as jittered lines between the centres of consecutive tiles. begin must run
 * first: it sets the start cell and writes the -1 markers that size and append look for. paint
 * only reads the array.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.Rect;
import sk.minotra.util.Rnd;

public final class Chain {
	private static int[] cells = new int[64];

	/**
	 * Returns the index of the last used slot, which is the number of links. For example,
	 * begin(10) then append(11) leaves cells[2] at -1, so the result is 1. If no slot holds -1, it
	 * returns 0.
	 */
	public static int size() {
		for (int i = 0; i < 64; i++) {
			if (cells[i] == -1) {
				return i - 1;
			}
		}
		return 0;
	}

	public static void begin(int startIdx) { // startIdx y*8+x
		cells[0] = startIdx;
		for (int i = 1; i < 64; i++) {
			cells[i] = -1;
		}
	}

	/**
	 * Writes into the first -1 slot, so the path must stay under 64 cells. If every slot is
	 * filled, i ends at 64.
	 */
	public static void append(int idx) {
		int i;
		for (i = 0; i < 64 && cells[i] != -1; ++i) {
			;
		}
		cells[i] = idx;
	}

	public static void paint(Graphics g, Rect offset) {
		for (int i = 1; i < 64 && cells[i] != -1; ++i) {
			int startIdx = cells[i - 1];
			int endIdx = cells[i];

			int startX = offset.x + startIdx % 8 * Tile.size + (Tile.size >> 1);
			int startY = offset.y + startIdx / 8 * Tile.size + (Tile.size >> 1);

			int endX = offset.x + endIdx % 8 * Tile.size + (Tile.size >> 1);
			int endY = offset.y + endIdx / 8 * Tile.size + (Tile.size >> 1);

			int maxWobbleAmount = Tile.size >> 1;
			int maxOffsetAmount = Tile.size >> 2;
			int color = 59107;

			int toWayX = endX - startX;
			int toWayY = endY - startY;
			int lineLen;
			if (Math.abs(toWayX) > Math.abs(toWayY)) {
				lineLen = Math.abs(toWayX);
			} else {
				lineLen = Math.abs(toWayY);
			}

			int nextWobbleStepCounter = Rnd.nextInt(maxWobbleAmount);
			int stepX;
			int stepY;

			int curX = startX;
			int curY = startY;

			// per-step increments in 8.8 fixed point
			if (lineLen != 0) {
				// This works out to the axis distance times 256, divided by lineLen, so the longer
				// axis advances exactly 256 (one pixel) per step. For example, toWayX 40 and
				// toWayY 10 give lineLen 40, stepX 256 and stepY 64.
				stepX = (toWayX << 8 << 8) / (lineLen << 8);
				stepY = (toWayY << 8 << 8) / (lineLen << 8);
			} else {
				stepX = 0;
				stepY = 0;
			}

			int pathX = startX << 8;
			int pathY = startY << 8;

			for (int step = 1; step <= lineLen; step++) {
				pathX += stepX;
				pathY += stepY;
				// Each time the counter runs out, a segment is drawn to the current path point,
				// shifted by a random offset bounded by a quarter tile. The last step always joins
				// the exact tile centre. If both cells are the same, lineLen is 0 and nothing is
				// drawn.
				if (nextWobbleStepCounter > 0) {
					nextWobbleStepCounter--;
				} else {
					nextWobbleStepCounter = Rnd.nextInt(maxWobbleAmount);
					int nextX = (pathX >> 8) + Rnd.nextSigned(maxOffsetAmount);
					int nextY = (pathY >> 8) + Rnd.nextSigned(maxOffsetAmount);

					g.setColor(color);
					g.drawLine(curX, curY, nextX, nextY);

					curX = nextX;
					curY = nextY;
				}
				if (step == lineLen) {
					g.drawLine(curX, curY, endX, endY);
				}

			}
		}
	}
}
