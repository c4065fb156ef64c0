package sk.minotra.ui;

import java.util.Random;

public final class RandomUtil {

	private static Random random = new Random();

	
	// magnitude between min and max, sign taken from the random remainder
	public static final int randomBetween(int max, int min) {
		int value = random.nextInt() % (max - min);
		return value > 0 ? value + min : value - min;
	}

	
	public static final int randomIndex(int maxNumber) {
		return (maxNumber == 1) ? 0 : Math.abs(random.nextInt() % (maxNumber));
	}

}
