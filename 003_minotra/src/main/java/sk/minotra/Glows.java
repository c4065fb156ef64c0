/*
 * Tracks 64 short glow animations: glow starts a slot at stage 0, each update advances it through
 * eleven stages and then frees it, and frameOf maps the stage to a frame or -1.
 */
package sk.minotra;

public final class Glows {
	private static int[] stages = new int[64];
	private static final int[] stageValues = {
			0, 1, 2, 3,
			4, 4, 5, 5,
			6, 6, 7
	};

	public static void reset() {
		for (int i = 0; i < 64; i++) {
			stages[i] = -1;
		}
	}

	public static void update() {
		for (int i = 0; i < 64; i++) {
			if (stages[i] >= 0) {
				if (stages[i] < stageValues.length - 1) {
					stages[i]++;
				} else {
					stages[i] = -1;
				}
			}
		}
	}

	public static void glow(int i) {
		stages[i] = 0;
	}

	public static int frameOf(int i) {
		if (stages[i] < 0) {
			return -1;
		}
		return stageValues[stages[i]];
	}
}
