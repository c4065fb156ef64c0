/*
 * Runs up to 240 particles in parallel arrays, a slot being free while its x holds -9999999. add
 * fills the free slot with the highest index, update moves each live particle and frees it once
 * its lifetime is spent, and paint draws each live one as a centred sprite or a filled square.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.ArrayUtil;

public final class ParticleSystem {

	private int[] xPositions = new int[240];
	private int[] yPositions = new int[240];
	private int[] xVelocities = new int[240];
	private int[] yVelocities = new int[240];
	private int[] xAccelerations = new int[240];
	private int[] yAccelerations = new int[240];
	private int[] colors = new int[240];
	private int[] sizes = new int[240];
	private int[] lifetimes = new int[240];
	private Sprite[] sprites = new Sprite[240];
	private int[] frames = new int[240];

	public final void clear() {
		ArrayUtil.clear(xPositions);
		if ((sprites) != null) {
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;
		}
		System.gc();
	}

	public final int add(int nX, int nY, int nVX, int nVY, int nAX, int nAY,
			int nSize, int nColor, int nLifetime) {
		for (int i = xPositions.length - 1; i >= 0; i--) {
			if (xPositions[i] == -9999999) {
				sprites[i] = null;
				frames[i] = 0;
				// Positions are kept in tenths of a pixel, and velocities and accelerations are
				// too: x 12 is stored as 120, and with velocity 5 and no acceleration it paints at
				// 13 after two updates.
				xPositions[i] = nX * 10;
				yPositions[i] = nY * 10;
				xVelocities[i] = nVX;
				yVelocities[i] = nVY;
				xAccelerations[i] = nAX;
				yAccelerations[i] = nAY;
				sizes[i] = nSize;
				colors[i] = nColor;
				lifetimes[i] = nLifetime;
				return i;
			}
		}
		// Returns -1 when no slot is free.
		return -1;
	}

	public final boolean update() {
		boolean v = false;
		for (int i = xPositions.length - 1; i >= 0; i--) {
			if (xPositions[i] == -9999999)
				continue;
			// A particle whose lifetime is 0 is freed on the next update without moving.
			if (lifetimes[i] > 0) {
				lifetimes[i]--;
				// Position moves by the old velocity before acceleration changes it.
				xPositions[i] += xVelocities[i];
				yPositions[i] += yVelocities[i];
				xVelocities[i] += xAccelerations[i];
				yVelocities[i] += yAccelerations[i];
				v = true;
			} else
				xPositions[i] = -9999999;
		}
		// True while any particle moved, letting a caller stop updating once all are spent.
		return v;
	}

	public final void paint(Graphics g) {
		for (int i = xPositions.length - 1; i >= 0; i--) {
			if (xPositions[i] == -9999999)
				continue;
			int x = xPositions[i] / 10, y = yPositions[i] / 10;
			if (sprites[i] != null) {
				sprites[i].setPosition(x - sprites[i].getWidth() / 2, y
						- sprites[i].getHeight() / 2);
				sprites[i].setFrame(frames[i]);
				sprites[i].paint(g);
			} else {
				int hs = sizes[i] / 2;
				g.setColor(colors[i]);
				g.fillRect(x - hs, y - hs, sizes[i], sizes[i]);
			}
		}
	}

}
