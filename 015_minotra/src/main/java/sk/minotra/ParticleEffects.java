/*
 * Keeps a fixed pool of 40 letter tiles in parallel static arrays, one index per slot.
 * spawnParticle claims a free slot. updateParticles moves every live slot by its velocity and
 * frees it once it falls below the screen. paintParticles draws a tile frame and then a letter
 * frame at each live slot. A slot counts as free only while its posX holds the marker, so all the
 * methods agree through that array.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ParticleEffects {
	private static int[] letters = new int[40];
	private static int[] frames = new int[40];
	// positions are fixed-point values with 8 fractional bits; -9999999 marks a free slot
	private static int[] posX = new int[40];
	private static int[] posY = new int[40];
	private static int[] velX = new int[40];
	private static int[] velY = new int[40];
	private static int[] accX = new int[40];
	private static int[] accY = new int[40];

	public static void resetSlots() {
		sk.minotra.ui.GameScreen.fill(posX);
	}

	// accelX is ignored, the horizontal acceleration always starts at zero
	public static int spawnParticle(int letter, int frame, int x, int y, int speedX, int speedY, int accelX, int accelY) {
		// Scans from the highest slot downward and takes the first free one; returns -1 when every
		// slot is in use.
		for (int slot = posX.length - 1; slot >= 0; --slot) {
			if (posX[slot] == -9999999) {
				letters[slot] = letter;
				frames[slot] = frame;
				// Pixels are shifted into 8.8 fixed point, for example x=10 becomes 2560; speeds
				// are added raw, so speedX=256 moves one pixel per update.
				posX[slot] = x << 8;
				posY[slot] = y << 8;
				velX[slot] = speedX;
				velY[slot] = speedY;
				accX[slot] = 0;
				accY[slot] = accelY;
				return slot;
			}
		}

		return -1;
	}

	public static void updateParticles() {
		for (int slot = posX.length - 1; slot >= 0; --slot) {
			if (posX[slot] != -9999999) {
				// Compares the whole-pixel row, so a tile is freed on the first update after its
				// top edge passes screenHeight and is not moved that time.
				if (posY[slot] >> 8 > MainCanvas.screenHeight) {
					posX[slot] = -9999999;
				} else {
					posX[slot] += velX[slot];
					posY[slot] += velY[slot];
					// Velocity changes after the position step, so acceleration only affects the
					// next update.
					velX[slot] += accX[slot];
					velY[slot] += accY[slot];
				}
			}
		}

	}

	public static void paintParticles(Graphics graphics) {
		Sprite tileSprite = Assets.sprites[4];
		Sprite letterSprite = Assets.sprites[25];

		for (int slot = posX.length - 1; slot >= 0; --slot) {
			// Both values are computed even for free slots but are only used for live ones.
			int x = posX[slot] >> 8;
			int y = posY[slot] >> 8;
			if (posX[slot] != -9999999) {
				tileSprite.setFrame(frames[slot]);
				tileSprite.setPosition(x, y);
				tileSprite.paint(graphics);
				// letters holds character codes; subtracting 65 maps 'A' to frame 0.
				letterSprite.setFrame(letters[slot] - 65);
				letterSprite.setPosition(x, y);
				letterSprite.paint(graphics);
			}
		}

	}

	/**
	 * Walks all 40 slots and counts those not holding the free marker.
	 */
	public static int countActive() {
		int count = 0;
		int[] positions = posX;

		for (int slot = 0; slot < positions.length; ++slot) {
			if (positions[slot] != -9999999) {
				++count;
			}
		}

		return count;
	}
}
