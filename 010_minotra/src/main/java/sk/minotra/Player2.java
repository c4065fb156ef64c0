/*
 * One game object with a byte state code, a chip type, and a position offset that springs back to
 * zero. update moves the offset by velocity and acceleration until it crosses zero. It also loops
 * the animation while stunned and steps a short move sequence that ends by setting finished. The
 * predicate methods group state codes for callers, and paint picks the sprite and frame from the
 * state. read and write serialize the same fields in the same order, so they must change together.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.engine.RandomUtil;
import sk.minotra.screen.GameMenu;
import sk.minotra.screen.LevelScreen;

public final class Player2 {
	/**
	 * Maps animFrame to a sprite frame: each of 12 frames is shown for two ticks, 24 entries in
	 * all.
	 */
	private static final int[] frameTable = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11 };
	/**
	 * Indexed by moveStep while a move runs; its length of 10 sets how many update ticks a move
	 * lasts.
	 */
	private static final int[] moveStepTable = { 0, 0, 2, 2, 4, 4, 6, 6, 8, 8 };

	// Offsets, velocities and accelerations are stored in 24.8 fixed point
	private int posX;
	private int posY;
	/**
	 * Cell size in pixels, shared by every instance and used by the overlay classes to place
	 * cells.
	 */
	public static int tileSize;
	private int velX;
	private int velY;
	private int accelX;
	private int accelY;
	private byte chipType;
	private byte state;
	private byte animFrame;
	/**
	 * -1 means no move is running; 0 and up index moveStepTable.
	 */
	private byte moveStep;
	/**
	 * A positive value counts down once per full animation loop. A negative value never counts
	 * down, so the object animates until setStunTime changes it.
	 */
	private byte stunTime;
	private boolean finished;
	/**
	 * Set by triggerAction but never cleared by this class, reset included, so each instance
	 * reacts to one trigger until a caller clears it.
	 */
	public boolean actionPending;
	/**
	 * Per-chip-type row into the body sprite sheet; each row is 12 frames wide.
	 */
	public static int[] frameIndices;

	public Player2() {
		this.reset();
	}

	/**
	 * Position, velocity, acceleration and actionPending are left untouched.
	 */
	public final void reset() {
		this.chipType = 0;
		this.animFrame = 0;
		this.moveStep = -1;
		this.state = 0;
		this.stunTime = 0;
		this.finished = false;
	}

	public final void update() {
		// An axis moves only while its offset is non-zero. When the offset reaches or crosses
		// zero, it is clamped there and that axis's motion is cleared. A velocity set on an axis
		// whose offset is already zero therefore does nothing.
		if (this.posX > 0) {
			this.posX += this.velX;
			this.velX += this.accelX;
			if (this.posX <= 0) {
				this.posX = 0;
				this.velX = 0;
				this.accelX = 0;
			}
		} else if (this.posX < 0) {
			this.posX += this.velX;
			this.velX += this.accelX;
			if (this.posX >= 0) {
				this.posX = 0;
				this.velX = 0;
				this.accelX = 0;
			}
		}

		// Same rule vertically; with applyGravity's accelY of 128, velY grows by half a pixel per
		// tick.
		if (this.posY > 0) {
			this.posY += this.velY;
			this.velY += this.accelY;
			if (this.posY <= 0) {
				this.posY = 0;
				this.velY = 0;
				this.accelY = 0;
			}
		} else if (this.posY < 0) {
			this.posY += this.velY;
			this.velY += this.accelY;
			if (this.posY >= 0) {
				this.posY = 0;
				this.velY = 0;
				this.accelY = 0;
			}
		}

		if (this.stunTime != 0) {
			this.animFrame++;
			// After 24 ticks the loop restarts and one unit of stun is used up.
			if (this.animFrame >= this.frameTable.length) {
				this.animFrame = 0;
				if (this.stunTime > 0) {
					this.stunTime--;
				}
			}
		}

		// A move started by triggerAction runs while moveStep goes 0 to 9; on the tick it reaches
		// 10, the object is marked finished.
		if (this.moveStep >= 0) {
			this.moveStep++;
			if (this.moveStep >= this.moveStepTable.length) {
				this.finished = true;
				this.moveStep = -1;
			}
		}
	}

	public final void setStunTime(int time) {
		this.stunTime = (byte) time;
		this.animFrame = 0;
	}

	/**
	 * Transitions run 2 to 1, 1 to 0, 4 to 3 and 3 to 0, so the higher obstacle states need more
	 * than one trigger to clear. From 0 a move starts, and from 20 the object finishes at once.
	 * Any other state stays unchanged but still uses up the trigger.
	 */
	public final void triggerAction() {
		if (this.actionPending) {
			return;
		}
		
		if(this.state == 2) { 
			this.state = 1;
		} else if(this.state == 1) { 
			this.state = 0;
		} else if(this.state == 3) {
			this.state = 0;
		} else if(this.state == 4) {
			this.state = 3;
		} else if (this.state == 0) {
			this.moveStep = 0;
		} else if(this.state == 20) { 
			this.finished = true;
		}
		
		
		this.actionPending = true;
	}

	public final void finish() {
		this.finished = true;
	}

	/**
	 * States 1 to 4, 9, 10 and 18 to 20 block movement; every other code allows it.
	 */
	public final boolean canMove() {
		if(this.state == 1) {
			return false;
		}
		
		if(this.state == 2) {
			return false;
		}

		if(this.state == 3) {
			return false;
		}
		
		if(this.state == 4) {
			return false;
		}
		
		if (this.state == 9) {
			return false;
		}

		if (this.state == 10) {
			return false;
		}

		if (this.state == 18) {
			return false;
		}

		if (this.state == 19) {
			return false;
		}

		if(this.state == 20) {
			return false;
		}
		
		return true;
	}

	/**
	 * States 1 to 4 are exactly the ones that triggerAction steps down toward 0.
	 */
	public final boolean isObstacle() {
		if (this.state == 1) {
			return true;
		}

		if (this.state == 2) {
			return true;
		}
		
		if(this.state == 3) {
			return true;
		}
		
		if(this.state == 4) {
			return true;
		}
		
		return false;
	}

	public final boolean canJump() {
		if(this.state == 3) {
			return false;
		}

		if(this.state == 4) {
			return false;
		}

		if (this.state == 10) {
			return false;
		}
		
		return true;
	}

	/**
	 * States 11 to 16, which paint draws from the menu-selected sprite sheet.
	 */
	public final boolean isAttacking() {
		if (this.state == 11) {
			return true;
		}

		if (this.state == 12) {
			return true;
		}

		if (this.state == 13) {
			return true;
		}

		if (this.state == 14) {
			return true;
		}
		
		if(this.state == 15) {
			return true;
		}
		
		if(this.state == 16) {
			return true;
		}
		
		return false;
	}

	public final boolean isSpecial() {
		if(this.state == 5) {
			return true;
		}

		if(this.state == 6) {
			return true;
		}

		if (this.state == 7) {
			return true;
		}

		if (this.state == 8) {
			return true;
		}
		
		return false;
	}

	/**
	 * State 18 counts as both dying and dead; 17 is only dying and 19 only dead.
	 */
	public final boolean isDying() {
		if (this.state == 18) {
			return true;
		}
		
		if(this.state == 17) {
			return true;
		}
		
		return false;
	}

	public final boolean isDead() {
		if (this.state == 19) {
			return true;
		}
		
		if(this.state == 18) {
			return true;
		}
		
		return false;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final byte getState() {
		return this.state;
	}

	public final void setChipType(byte chipType) {
		this.chipType = chipType;
	}

	public final byte getChipType() {
		return this.chipType;
	}

	public final void setChipType(int chipType) {
		this.chipType = (byte) chipType;
	}

	/**
	 * Whole-pixel offset; the arithmetic shift rounds toward negative infinity, so a fixed-point
	 * -1 gives -1.
	 */
	public final int getX() {
		return this.posX >> 8;
	}

	public final int getY() {
		return this.posY >> 8;
	}

	public final int getVelX() {
		return this.velX;
	}

	public final int getVelY() {
		return this.velY;
	}

	public final void setVelX(int velX) {
		this.velX = velX;
	}

	public final void setVelY(int velY) {
		this.velY = velY;
	}

	/**
	 * 128 is half a pixel per tick per tick in 24.8 fixed point; it only acts while posY is
	 * non-zero.
	 */
	public final void applyGravity() {
		this.accelY = 128;
	}

	/**
	 * Takes whole pixels and stores them shifted into fixed point.
	 */
	public final void setX(int x) {
		this.posX = x << 8;
	}

	public final void setY(int y) {
		this.posY = y << 8;
	}

	public final boolean isOnGround() {
		if (this.state == 0) {
			return true;
		}

		if(this.state == 1) {
			return true;
		}

		if(this.state == 2) {
			return true;
		}

		if (this.state == 3) {
			return true;
		}

		if(this.state == 4) {
			return true;
		}
		
		return false;
	}

	public final boolean isMoving() {
		if (this.posX != 0 || this.posY != 0) {
			return true;
		}
		return false;
	}

	public final boolean hasPath() {
		if (this.moveStep >= 0) {
			return true;
		}
		return false;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final int getPathStep() {
		if (this.moveStep >= 0) {
			return this.moveStepTable[this.moveStep];
		}
		return 0;
	}

	/**
	 * Nothing is drawn while a move runs or once the object is finished.
	 */
	public final void paint(Graphics graphics, int baseX, int baseY) {
		if (this.hasPath() || this.finished) {
			return;
		}

		Sprite bodySprite = Resources.sprites[3];
		Sprite fxSprite = Resources.sprites[6];
		Sprite enemySprite = Resources.sprites[GameMenu.spriteIndex];
		Sprite skullSprite = Resources.sprites[9];
		
		// States 9 and 19 draw nothing.
		if (this.state == 9 || this.state == 19) {
			return;
		}

		if (this.isAttacking()) {
			if (this.finished) {
				return;
			}

			// While stunned, the sprite is shifted each frame by random amounts from
			// RandomUtil.randomInt(ScreenLayout.minSpan).
			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}

			// Picks the frame from the state and page: state 11 gives frame 1 on page 3 and frame
			// 19 on page 0. Each page lower adds six frames.
			enemySprite.setFrame(this.state - 10 + 6 * (3 - LevelScreen.page));
			enemySprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			enemySprite.paint(graphics);
			return;
		}
		
		if(this.state == 18) {
			if (this.finished) {
				return;
			}

			skullSprite.setFrame(12);
			skullSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			skullSprite.paint(graphics);
			return;
		}

		if(this.state == 17) {
			if (this.finished) {
				return;
			}
			
			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}			

			// State 17 uses the level number as its skull frame, while state 18 always uses frame
			// 12.
			skullSprite.setFrame(GameBoard.getLevel());
			skullSprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			skullSprite.paint(graphics);
			return;
		}		
		
		// States 5 to 8 draw effect frames 4 to 7, with the same stun jitter.
		if (this.state == 5) {
			if (this.finished) {
				return;
			}

			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}

			fxSprite.setFrame(4);
			fxSprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			fxSprite.paint(graphics);
			return;
		}

		if (this.state == 6) {
			if (this.finished) {
				return;
			}

			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}

			fxSprite.setFrame(5);
			fxSprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			fxSprite.paint(graphics);
			return;
		}

		if (this.state == 7) {
			if (this.finished) {
				return;
			}

			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}

			fxSprite.setFrame(6);
			fxSprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			fxSprite.paint(graphics);
			return;
		}

		if (this.state == 8) {
			if (this.finished) {
				return;
			}

			int shakeX = 0;
			int shakeY = 0;
			if (this.stunTime != 0) {
				shakeX = RandomUtil.randomInt(ScreenLayout.minSpan);
				shakeY = RandomUtil.randomInt(ScreenLayout.minSpan);
			}

			fxSprite.setFrame(7);
			fxSprite.setPosition(baseX + (this.posX >> 8) + shakeX, baseY + (this.posY >> 8) + shakeY);
			fxSprite.paint(graphics);
			return;
		}

		if (this.state == 10) {
			if (this.finished) {
				return;
			}

			fxSprite.setFrame(10);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}
		
		if(this.state == 20) {
			if (this.finished) {
				return;
			}

			fxSprite.setFrame(9);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}
		
		// With frameIndices[chipType] 2 and animFrame 5, the frame is 2 * 12 + frameTable[5] = 24
		// + 2 = 26. The body is drawn first so the overlays for states 1 to 4 appear on top.
		bodySprite.setFrame(frameIndices[this.chipType] * 12 + this.frameTable[this.animFrame]);
		bodySprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
		bodySprite.paint(graphics);

		// Obstacle states 1 to 4 add effect frames 0 to 3 over the body.
		if(this.state == 1) {
			fxSprite.setFrame(0);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}		
		
		if(this.state == 2) {
			fxSprite.setFrame(1);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}

		if(this.state == 3) {
			fxSprite.setFrame(2);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}

		if(this.state == 4) {
			fxSprite.setFrame(3);
			fxSprite.setPosition(baseX + (this.posX >> 8), baseY + (this.posY >> 8));
			fxSprite.paint(graphics);
			return;
		}
	}

	/**
	 * Field order must match write. finished and actionPending are not stored, so a restored
	 * object keeps whatever values those already hold.
	 */
	public final void read(DataInputStream inputStream) throws IOException {
		this.chipType = inputStream.readByte();
		this.state = inputStream.readByte();
		this.animFrame = inputStream.readByte();
		this.moveStep = inputStream.readByte();
		this.stunTime = inputStream.readByte();
		this.posX = inputStream.readInt();
		this.posY = inputStream.readInt();
		this.velX = inputStream.readInt();
		this.velY = inputStream.readInt();
		this.accelX = inputStream.readInt();
		this.accelY = inputStream.readInt();
	}

	/**
	 * Writes 5 bytes and then 6 ints, 29 bytes per object.
	 */
	public final void write(DataOutputStream outputStream) throws IOException {
		outputStream.writeByte(this.chipType);
		outputStream.writeByte(this.state);
		outputStream.writeByte(this.animFrame);
		outputStream.writeByte(this.moveStep);
		outputStream.writeByte(this.stunTime);
		outputStream.writeInt(this.posX);
		outputStream.writeInt(this.posY);
		outputStream.writeInt(this.velX);
		outputStream.writeInt(this.velY);
		outputStream.writeInt(this.accelX);
		outputStream.writeInt(this.accelY);
	}
}
