/*
 * Pool of up to 64 flying sprites held in parallel static arrays, where ids holding -1 marks a
 * free slot. spawn stores a target point and a fixed-point offset from it, update shrinks that
 * offset toward zero each frame, and paint draws the sprite at target plus offset. takeFinished
 * frees one arrived particle per call and returns its type, so callers poll it after update. clear
 * must run before first use, because Java fills the arrays with zero, and zero makes every slot
 * look taken.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.screen.GameMenu;

public final class ParticleSet {
	/**
	 * Each slot's target x; -1 marks the slot as free.
	 */
	private static int[] ids = new int[64];
	private static int[] baseY = new int[64];
	private static int[] offsetX = new int[64];
	private static int[] offsetY = new int[64];
	private static int[] velX = new int[64];
	private static int[] velY = new int[64];
	private static int[] types = new int[64];
	private static int[] frames = new int[64];

	public static void clear() {
		for (int i = 0; i < 64; i++) {
			ids[i] = -1;
		}
	}

	public static void spawn(int x, int y, int targetX, int targetY, int type, int frame) {

		for (int i = 0; i < 64; i++) {
			if (ids[i] == -1) {
				ids[i] = targetX;
				baseY[i] = targetY;
				// Shift binds looser than minus, so this is (x - targetX) << 8, a 24.8 fixed-point
				// offset.
				offsetX[i] = x - targetX << 8;
				offsetY[i] = y - targetY << 8;
				// The velocity is one fifteenth of the offset and points back at the target. With
				// x 100 and targetX 40 the offset is 15360 and velX is -1024, four pixels per
				// frame. A particle spawned on its target gets zero velocity and counts as
				// finished at once.
				velX[i] = -offsetX[i] / 15;
				velY[i] = -offsetY[i] / 15;
				types[i] = type;
				frames[i] = frame;
				return;
			}
		}
	}

	public static void update() {
		for (int i = 0; i < 64; i++) {
			if (ids[i] != -1) {
				// Once the offset reaches or crosses zero, the velocity is zeroed and motion on
				// that axis ends. The offset is not clamped, so rounding can leave it slightly
				// past zero.
				if (offsetX[i] <= 0) {
					offsetX[i] += velX[i];
					if (offsetX[i] >= 0) {
						velX[i] = 0;
					}
				} else if (offsetX[i] >= 0) {
					offsetX[i] += velX[i];
					if (offsetX[i] <= 0) {
						velX[i] = 0;
					}
				}

				if (offsetY[i] <= 0) {
					offsetY[i] += velY[i];
					if (offsetY[i] >= 0) {
						velY[i] = 0;
					}
				} else if (offsetY[i] >= 0) {
					offsetY[i] += velY[i];
					if (offsetY[i] <= 0) {
						velY[i] = 0;
					}
				}
			}
		}
	}

	public static void paint(Graphics graphics) {
		int x;
		int y;
		Sprite sprite;
		for (int i = 0; i < 64; i++) {
			if (ids[i] != -1) {
				// Centres a cell-sized sprite on the target point, moved by the offset in whole
				// pixels.
				x = ids[i] + (offsetX[i] >> 8) - (Player2.tileSize >> 1);
				y = baseY[i] + (offsetY[i] >> 8) - (Player2.tileSize >> 1);
				if (types[i] == 1) {
					sprite = Resources.sprites[GameMenu.spriteIndex];
				} else {
					sprite = Resources.sprites[6];
				}
				sprite.setFrame(frames[i]);
				sprite.setPosition(x, y);
				sprite.paint(graphics);
			}
		}
	}

	public static int takeFinished() {
		for (int i = 0; i < 64; i++) {
			if (ids[i] != -1) {
				// A particle counts as arrived only when both axes have stopped. Slots are scanned
				// in index order, and only the first arrived slot is freed per call.
				if (velX[i] == 0 && velY[i] == 0) {
					ids[i] = -1;
					return types[i];
				}
			}
		}
		return -1;
	}

	public static int countType(int type) {
		int count = 0;
		for (int i = 0; i < 64; i++) {
			if (ids[i] != -1 && types[i] == type) {
				count++;
			}
		}
		return count;
	}

	public static int countActive() {
		int count = 0;
		for (int i = 0; i < 64; i++) {
			if (ids[i] != -1) {
				count++;
			}
		}
		return count;
	}
}
