/*
 * Tracks one on-screen figure as a pixel offset stored in 8.8 fixed point, steps its motion and
 * animation once per tick, and draws it. updateMotion or advanceMotion moves the offset, then
 * advances the body frame (chosen by state) and the overlay frame (chosen by animType). paint
 * draws whatever indices the last tick left. save and load write and read the same twelve ints in
 * one order, so both must change together.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.RandomUtil;

public final class Player {
	private int state;
	private int frameIndex;
	private int delay;
	private int speed;
	/**
	 * Offset from the drawing origin with 8 fractional bits: setX(3) stores 768, and getX on 640
	 * returns 2 because the shift floors.
	 */
	private int posXFixed;
	private int posYFixed;
	private int velX;
	private int velY;
	private int accX;
	private int accY;
	private int animType;
	private int animIndex;

	public static int shiftX;
	public static int shiftY;
	public static int spriteHalf = 0;
	public static int bigSpriteHalf = 0;
	private static final int[] idleFrames = {0};
	private static final int[] walkFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3,
			4, 4,
	};
	private static final int[] jumpFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3,
			4, 4, 5, 5,
			6, 6, 7, 7,
			8, 8, 9, 9
	};
	private static final int[] fallFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3,
			4, 4,
	};
	private static final int[] spinFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3,
			4, 4, 5, 5,
			6, 6, 7, 7,
			8, 8,
	};
	private static final int[] hurtFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3
	};
	private static final int[] dieFrames = {
			0, 0, 1, 1,
			2, 2, 3, 3
	};
	private static final int[] fireFrames = {
			1, 1, 1,
			2, 2, 2,
			3, 3, 3,
			2, 2, 2,
	};

	public Player() {
		reset();
	}

	public final void reset() {
		state = 0;
		speed = 0;
		posXFixed = 0;
		posYFixed = 0;
		velX = 0;
		velY = 0;
		accX = 0;
		accY = 0;
		delay = 0;
		frameIndex = 0;
		animType = 0;
		animIndex = 0;
	}

	/**
	 * Pulls each axis back toward zero. It acts only while that offset is nonzero, and it zeroes
	 * position, velocity and acceleration once the offset reaches or crosses zero. With posXFixed
	 * 512 and velX -300, the offset goes to 212, then to -88, which becomes 0. An axis already at
	 * zero stays put whatever its velocity.
	 */
	public final void updateMotion() {
		Player player;
		if ((player = this).posXFixed > 0) {
			player.posXFixed += player.velX;
			player.velX += player.accX;
			if (player.posXFixed <= 0) {
				player.posXFixed = 0;
				player.velX = 0;
				player.accX = 0;
			}
		} else if (player.posXFixed < 0) {
			player.posXFixed += player.velX;
			player.velX += player.accX;
			if (player.posXFixed >= 0) {
				player.posXFixed = 0;
				player.velX = 0;
				player.accX = 0;
			}
		}

		if (player.posYFixed > 0) {
			player.posYFixed += player.velY;
			player.velY += player.accY;
			if (player.posYFixed <= 0) {
				player.posYFixed = 0;
				player.velY = 0;
				player.accY = 0;
			}
		} else if (player.posYFixed < 0) {
			player.posYFixed += player.velY;
			player.velY += player.accY;
			if (player.posYFixed >= 0) {
				player.posYFixed = 0;
				player.velY = 0;
				player.accY = 0;
			}
		}
		updateFrame();
		updateAnimIndex();
	}

	/**
	 * Integrates both axes without snapping at zero, so the offset moves freely. velX is clamped
	 * at -5 << 8 (-1280), which is five whole pixels per tick in the negative direction.
	 */
	public final void advanceMotion() {
		Player player;
		posXFixed += (player = this).velX;
		player.velX += player.accX;
		player.posYFixed += player.velY;
		player.velY += player.accY;
		if (player.velX < -5 << 8) {
			player.velX = -5 << 8;
		}

		updateFrame();
		updateAnimIndex();
	}

	/**
	 * delay controls how the body frames loop: 0 freezes frameIndex, and -1 loops forever. A
	 * positive value counts down once per full cycle, so delay 2 plays two cycles and then stops
	 * at frame 0. A state without a table here keeps maxIndex 0, so its frameIndex resets every
	 * tick.
	 */
	private void updateFrame() {
		if (delay != 0) {
			int maxIndex = 0;
			if (state == 0) {
				maxIndex = idleFrames.length - 1;
			} else if (state == 1) {
				maxIndex = walkFrames.length - 1;
			} else if (state == 2) {
				maxIndex = jumpFrames.length - 1;
			} else if (state == 3) {
				maxIndex = fallFrames.length - 1;
			} else if (state == 4) {
				maxIndex = spinFrames.length - 1;
			}

			if (frameIndex < maxIndex) {
				frameIndex++;
			} else {
				if (delay > 0) {
					delay--;
				}

				frameIndex = 0;
			}
		}
	}

	/**
	 * Only animType 1, 5 and 7 have overlay tables. animIndex wraps to 0 after the last entry, for
	 * example after 11 in the twelve-entry fireFrames.
	 */
	private void updateAnimIndex() {
		if (animType == 5) {
			if (animIndex < hurtFrames.length - 1) {
				animIndex++;
			} else {
				animIndex = 0;
			}
		} else if (animType == 1) {
			if (animIndex < dieFrames.length - 1) {
				animIndex++;
			} else {
				animIndex = 0;
			}
		} else if (animType == 7) {
			if (animIndex < fireFrames.length - 1) {
				animIndex++;
			} else {
				animIndex = 0;
			}
		}
	}

	/**
	 * Draws the animType overlay first, so it sits behind the body, then the body sprite picked by
	 * state. For type 7 it then draws frame 0 of sprite 13 in front. flag adds random jitter to
	 * the body only in state 0.
	 */
	public final void paint(Graphics g, int x, int y, boolean flag) {
		if (animType == 1) {
			Sprite sprite = Assets.sprites[10];
			sprite.setFrame(dieFrames[animIndex]);
			sprite.setPosition(x + (posXFixed >> 8) - spriteHalf, y + (posYFixed >> 8) - spriteHalf);
			sprite.paint(g);
		} else if (animType == 7) {
			Sprite sprite = Assets.sprites[13];
			sprite.setFrame(fireFrames[animIndex]);
			sprite.setPosition(x + (posXFixed >> 8), y + (posYFixed >> 8));
			sprite.paint(g);
		} else if (animType == 5) {
			Sprite sprite = Assets.sprites[18];
			sprite.setFrame(hurtFrames[animIndex]);
			sprite.setPosition(x + (posXFixed >> 8) - bigSpriteHalf, y + (posYFixed >> 8) - bigSpriteHalf);
			sprite.paint(g);
		}

		Sprite sprite = Assets.sprites[6];
		int frame = 0;
		int offX = 0;
		int offY = 0;
		if (state == 0) {
			// frameIndex may be left over from another state's longer table, and idleFrames has
			// only one entry.
			if (frameIndex >= idleFrames.length) {
				frameIndex = 0;
			}

			frame = speed + idleFrames[frameIndex];
			if (flag) {
				offX = RandomUtil.nextOffset(2);
				offY = RandomUtil.nextOffset(2);
			}
		} else if (state == 1) {
			sprite = Assets.sprites[7];
			// speed selects a row of five walk frames: speed 2 with table entry 3 gives frame 13.
			frame = speed * 5 + walkFrames[frameIndex];
		} else if (state == 2) {
			sprite = Assets.sprites[8];
			frame = jumpFrames[frameIndex];
		} else if (state == 3) {
			sprite = Assets.sprites[9];
			frame = fallFrames[frameIndex];
		} else if (state == 4) {
			sprite = Assets.sprites[20];
			frame = spinFrames[frameIndex];
		}

		sprite.setFrame(frame);
		sprite.setPosition(x + (posXFixed >> 8) + offX, y + (posYFixed >> 8) + offY);
		sprite.paint(g);
		if (animType == 7) {
			sprite = Assets.sprites[13];
			sprite.setFrame(0);
			sprite.setPosition(x + (posXFixed >> 8), y + (posYFixed >> 8));
			sprite.paint(g);
		}
	}

	public final int getState() {
		return state;
	}

	public final int getSpeed() {
		return speed;
	}

	public final int getX() {
		return posXFixed >> 8;
	}

	public final int getY() {
		return posYFixed >> 8;
	}

	public final int getDelay() {
		return delay;
	}

	public final void setState(int s) {
		state = s;
	}

	public final void setSpeed(int s) {
		speed = s;
	}

	public final void setVelX(int v) {
		velX = v;
	}

	public final void setVelY(int v) {
		velY = v;
	}

	public final void setAccY(int a) {
		accY = a;
	}

	public final void setAccX(int a) {
		accX = a;
	}

	public final void setX(int x) {
		posXFixed = x << 8;
	}

	public final void setY(int y) {
		posYFixed = y << 8;
	}

	public final boolean isMoving() {
		if (posXFixed == 0 && posYFixed == 0) {
			return false;
		} else {
			return true;
		}
	}

	public final void setDelay(int i) {
		delay = i;
		frameIndex = 0;
	}

	/**
	 * Sets state from the type: type 2 gives state 2 and type 6 gives state 3, both looping with
	 * delay -1. Any other type returns the body to state 0. canMove is false for exactly these two
	 * types.
	 */
	public final void setAnimType(int type) {
		animType = type;
		animIndex = 0;
		state = 0;
		if (type == 2) {
			state = 2;
			setDelay(-1);
		} else if (type == 6) {
			state = 3;
			setDelay(-1);
		}
	}

	public final int getAnimType() {
		return animType;
	}

	public final boolean canMove() {
		return animType != 2 && animType != 6;
	}

	public final void load(DataInputStream dis) throws IOException {
		state = dis.readInt();
		frameIndex = dis.readInt();
		delay = dis.readInt();
		speed = dis.readInt();
		posXFixed = dis.readInt();
		posYFixed = dis.readInt();
		velX = dis.readInt();
		velY = dis.readInt();
		accX = dis.readInt();
		accY = dis.readInt();
		animType = dis.readInt();
		animIndex = dis.readInt();
	}

	public final void save(DataOutputStream dos) throws IOException {
		dos.writeInt(state);
		dos.writeInt(frameIndex);
		dos.writeInt(delay);
		dos.writeInt(speed);
		dos.writeInt(posXFixed);
		dos.writeInt(posYFixed);
		dos.writeInt(velX);
		dos.writeInt(velY);
		dos.writeInt(accX);
		dos.writeInt(accY);
		dos.writeInt(animType);
		dos.writeInt(animIndex);
	}
}
