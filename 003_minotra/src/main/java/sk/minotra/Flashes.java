/*
 * Keeps a counter for each of the 64 cells of an 8x8 board, indexed row*8+col, and fills it with
 * geometric patterns at the start of a level. init either picks fixed patterns for levels 1 to 17
 * or stacks random ones for any other level. flash lowers one cell's counter, and activeCount
 * reports how many cells are still above zero. init only assigns the cells its patterns cover and
 * never clears the rest, so reset is what zeroes the board beforehand.
 */
package sk.minotra;

import sk.minotra.util.Rnd;

public final class Flashes {
	private static int[] counters = new int[64];

	public static void reset() {
		for (int i = 0; i < 64; i++) {
			counters[i] = 0;
		}
	}

	/**
	 * Decrements only positive counters, so a counter never drops below zero and cells that are
	 * already zero stay unchanged.
	 */
	public static void flash(int pos) {
		if (counters[pos] > 0) {
			counters[pos]--;
		}
	}

	public static int activeCount() {
		int count = 0;
		for (int i = 0; i < 64; i++) {
			if (counters[i] > 0) {
				count++;
			}
		}
		return count;
	}

	public static int levelOf(int pos) {
		return counters[pos];
	}

	public static void setLevel(int pos, int val) {
		counters[pos] = val;
	}

	/**
	 * Patterns assign rather than add, so where two patterns overlap, the later call's count wins.
	 * In the random branch, r below 2 applies one pattern and then two more (three in all), r of 2
	 * or 3 applies two, and any larger r applies three.
	 */
	public static void init(int level) {
		int r;
		switch (level) {
			default:
				if ((r = Rnd.nextInt(5)) < 2) {
					applyRandomPattern();
				}
				if (r < 4) {
					applyRandomPattern();
					applyRandomPattern();
				} else {
					applyRandomPattern();
					applyRandomPattern();
					applyRandomPattern();
				}
				break;

			case 1:
				fillFrame(2, 1);
				fillCorners(3, 2);
				break;

			case 2:
				fillStripes(2, 1);
				fillFrame(3, 3);
				break;

			case 3:
				fillDiagonal(2, 2);
				fillFrame(3, 1);
				break;

			case 4:
				fillStripes(3, 2);
				fillBands(3, 2);
				break;

			case 5:
				fillFrame(1, 1);
				fillFrame(2, 2);
				fillFrame(3, 3);
				break;

			case 6:
				fillBands(2, 1);
				fillCorners(2, 3);
				break;

			case 7:
				fillDiagonal(2, 1);
				fillCorners(1, 3);
				break;

			case 8:
				fillBands(1, 2);
				fillFrame(2, 1);
				break;

			case 9:
				fillChecker(1, 2);
				fillCorners(1, 3);
				break;

			case 10:
				fillFrame(2, 1);
				fillCorners(1, 2);
				fillCorners(1, 3);
				fillCorners(1, 4);
				break;

			case 11:
				fillDiagonal(1, 2);
				fillStripes(1, 1);
				fillBands(1, 1);
				break;

			case 12:
				fillFrame(2, 3);
				fillCorners(2, 4);
				break;

			case 13:
				fillChecker(1, 3);
				break;

			case 14:
				fillStripes(2, 4);
				fillFrame(2, 2);
				break;

			case 15:
				fillDiagonal(2, 1);
				fillFrame(1, 4);
				break;

			case 16:
				fillChecker(3, 2);
				fillCorners(2, 4);
				break;

			case 17:
				fillDiagonal(3, 2);
				break;
		}
	}

	/**
	 * cnt is Rnd.nextInt(3)+1 and becomes the counter value. type chooses one of six fillers. The
	 * diagonal filler gets an id of 1 or 2, and the others get an id from Rnd.nextInt(4)+1.
	 */
	private static void applyRandomPattern() {
		int cnt = Rnd.nextInt(3) + 1;
		int type = Rnd.nextInt(6);
		if (type == 0) {
			fillDiagonal(cnt, Rnd.nextInt(2) + 1);
		} else {
			int id = Rnd.nextInt(4) + 1;
			if (type == 1) {
				fillBands(cnt, id);
			} else if (type == 2) {
				fillStripes(cnt, id);
			} else if (type == 3) {
				fillFrame(cnt, id);
			} else if (type == 4) {
				fillChecker(cnt, id);
			} else if (type == 5) {
				fillCorners(cnt, id);
			}
		}
	}

	/**
	 * id 1 marks a ring of eight cells around the centre: row 2 cols 3-4, rows 3-4 cols 2 and 5,
	 * and row 5 cols 3-4. id 2 marks a wider diamond reaching the board edges, for example 24 and
	 * 31 (row 3, cols 0 and 7). Any other id leaves the board unchanged.
	 */
	private static void fillDiagonal(int cnt, int id) {
		if (id == 1) {
			counters[19] = cnt;
			counters[20] = cnt;
			counters[26] = cnt;
			counters[29] = cnt;
			counters[34] = cnt;
			counters[37] = cnt;
			counters[43] = cnt;
			counters[44] = cnt;
		} else if (id == 2) {
			counters[3] = cnt;
			counters[4] = cnt;
			counters[9] = cnt;
			counters[10] = cnt;
			counters[13] = cnt;
			counters[14] = cnt;
			counters[17] = cnt;
			counters[22] = cnt;
			counters[24] = cnt;
			counters[31] = cnt;
			counters[32] = cnt;
			counters[39] = cnt;
			counters[41] = cnt;
			counters[46] = cnt;
			counters[49] = cnt;
			counters[50] = cnt;
			counters[53] = cnt;
			counters[54] = cnt;
			counters[59] = cnt;
			counters[60] = cnt;
		}
	}

	/**
	 * Fills whole rows in pairs mirrored about the centre. Type 1 fills rows 3 and 4, type 2 rows
	 * 2 and 5, type 3 rows 1 and 6, and type 4 rows 0 and 7.
	 */
	private static void fillBands(int cnt, int type) {
		int i;
		if (type == 1) {
			for (i = 24; i < 40; i++) {
				counters[i] = cnt;
			}
		} else if (type == 2) {
			for (i = 16; i < 24; i++) {
				counters[i] = cnt;
			}
			for (i = 40; i < 48; i++) {
				counters[i] = cnt;
			}
		} else if (type == 3) {
			for (i = 8; i < 16; i++) {
				counters[i] = cnt;
			}
			for (i = 48; i < 56; i++) {
				counters[i] = cnt;
			}
		} else if (type == 4) {
			for (i = 0; i < 8; i++) {
				counters[i] = cnt;
			}
			for (i = 56; i < 64; i++) {
				counters[i] = cnt;
			}
		}
	}

	/**
	 * Fills whole columns in mirrored pairs. Each loop steps by 8 down one column, for example 3,
	 * 11, ... 59. Type 1 fills columns 3 and 4, and type 4 fills the outer columns 0 and 7.
	 */
	private static void fillStripes(int cnt, int type) {
		int i;
		if (type == 1) {
			for (i = 3; i < 60; i += 8) {
				counters[i] = cnt;
			}
			for (i = 4; i < 61; i += 8) {
				counters[i] = cnt;
			}
		} else if (type == 2) {
			for (i = 2; i < 59; i += 8) {
				counters[i] = cnt;
			}
			for (i = 5; i < 62; i += 8) {
				counters[i] = cnt;
			}
		} else if (type == 3) {
			for (i = 1; i < 58; i += 8) {
				counters[i] = cnt;
			}
			for (i = 6; i < 63; i += 8) {
				counters[i] = cnt;
			}
		} else if (type == 4) {
			for (i = 0; i < 57; i += 8) {
				counters[i] = cnt;
			}
			for (i = 7; i < 64; i += 8) {
				counters[i] = cnt;
			}
		}
	}

	/**
	 * Fills centred solid squares rather than alternating cells. Type 1 fills the 2x2 centre, type
	 * 2 rows and cols 2-5, type 3 rows and cols 1-6, and type 4 the whole board.
	 */
	private static void fillChecker(int cnt, int type) {
		int i;
		if (type == 1) {
			counters[27] = cnt;
			counters[28] = cnt;
			counters[35] = cnt;
			counters[36] = cnt;
		} else if (type == 2) {
			for (i = 18; i < 50; i += 8) {
				for (int j = 0; j < 4; j++) {
					counters[i + j] = cnt;
				}
			}
		} else if (type == 3) {
			for (i = 9; i < 57; i += 8) {
				for (int j = 0; j < 6; j++) {
					counters[i + j] = cnt;
				}
			}
		} else if (type == 4) {
			for (i = 0; i < 64; i += 8) {
				for (int j = 0; j < 8; j++) {
					counters[i + j] = cnt;
				}
			}
		}
	}

	/**
	 * Marks four cells placed symmetrically on one diagonal ring. Type 1 is the centre 2x2, type 2
	 * the corners of the 4x4 square (18, 21, 42, 45), type 3 those of the 6x6 square, and type 4
	 * the board corners.
	 */
	private static void fillCorners(int cnt, int type) {
		if (type == 1) {
			counters[27] = cnt;
			counters[28] = cnt;
			counters[35] = cnt;
			counters[36] = cnt;
		} else if (type == 2) {
			counters[18] = cnt;
			counters[21] = cnt;
			counters[42] = cnt;
			counters[45] = cnt;
		} else if (type == 3) {
			counters[9] = cnt;
			counters[14] = cnt;
			counters[49] = cnt;
			counters[54] = cnt;
		} else if (type == 4) {
			counters[0] = cnt;
			counters[7] = cnt;
			counters[56] = cnt;
			counters[63] = cnt;
		}
	}

	/**
	 * Marks the border of a centred square, growing with type: the 2x2 centre, then the 4x4
	 * outline, then the 6x6 outline, then the outer edge of the board. The row loops cover the top
	 * and bottom edges, and the step-8 loops cover the sides.
	 */
	private static void fillFrame(int cnt, int type) {
		int i;
		if (type == 1) {
			counters[27] = cnt;
			counters[28] = cnt;
			counters[35] = cnt;
			counters[36] = cnt;
		} else if (type == 2) {
			for (i = 18; i < 22; i++) {
				counters[i] = cnt;
			}
			counters[26] = cnt;
			counters[29] = cnt;
			counters[34] = cnt;
			counters[37] = cnt;
			for (i = 42; i < 46; i++) {
				counters[i] = cnt;
			}
		} else if (type == 3) {
			for (i = 9; i < 15; i++) {
				counters[i] = cnt;
			}
			for (i = 49; i < 55; i++) {
				counters[i] = cnt;
			}
			for (i = 17; i < 49; i += 8) {
				counters[i] = cnt;
			}
			for (i = 22; i < 54; i += 8) {
				counters[i] = cnt;
			}
		} else if (type == 4) {
			for (i = 0; i < 8; i++) {
				counters[i] = cnt;
			}
			for (i = 56; i < 64; i++) {
				counters[i] = cnt;
			}
			for (i = 8; i < 56; i += 8) {
				counters[i] = cnt;
			}
			for (i = 15; i < 63; i += 8) {
				counters[i] = cnt;
			}
		}
	}
}
