package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A lightweight particle system, for creating simple special graphical
 * effects. A maximum of 240 particles can be active at a time.
 * Particles may move with a given velocity and acceleration, and decay after a
 * certain lifetime. They may either be represented by a colored square or by
 * frames of an animation.
 * 
 */
public final class ParticleSystem {
	/** Static arrays keeping track of active particle properties. */
	private static int[] xs = new int[240], ys = new int[240], velXs = new int[240], velYs = new int[240], accelXs = new int[240], accelYs = new int[240], colors = new int[240], sizes = new int[240], lives = new int[240];
	private static Sprite[] sprites = new Sprite[240];

	/**
	 * Resets all active particles.
	 * 
	 */
	public static void reset() {
		TextWrapper.clearSlots(xs);

		if (sprites != null)
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;

		System.gc();
	}

	/**
	 * Updates the particle system for one frame, moving all active particles
	 * and applying their acceleration.
	 * 
	 */
	public static void update() {
		for (int i = xs.length - 1; i >= 0; i--) {
			if (xs[i] == TextWrapper.SLOT_EMPTY)
				continue;

			if (lives[i] > 0) {
				lives[i]--;
				xs[i] += velXs[i];
				ys[i] += velYs[i];
				velXs[i] += accelXs[i];
				velYs[i] += accelYs[i];
			} else {
				xs[i] = TextWrapper.SLOT_EMPTY;
			}
		}
	}

	/**
	 * Renders the particle system.
	 * 
	 */
	public static void render(Graphics graphics) {
		int px, py, edge;

		for (int i = xs.length - 1; i >= 0; i--) {
			if (xs[i] == TextWrapper.SLOT_EMPTY)
				continue;

			px = (xs[i] >> 8);
			py = (ys[i] >> 8);

			if (sprites[i] != null) {
				sprites[i]
						.setPosition(
								px - (sprites[i].getWidth() / 2),
								py - (sprites[i].getHeight() / 2));
				sprites[i].setFrame(sizes[i]);
				sprites[i].paint(graphics);
			} else {
				edge = sizes[i] / 2;
				graphics.setColor(colors[i]);
				graphics
						.fillRect(px - edge, py - edge, sizes[i], sizes[i]);
			}
		}
	}
}
