package sk.minotra.entity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.scene.GameScene;
import sk.minotra.util.Rect;

/**
 * Player character: position, velocity, animation state and three item slots. Slot 0 holds the
 * magnet item, slot 1 the squirrel or emu, and slot 2 the kangaroo, crocodile, chameleon and other
 * types.
 */
public final class Character {
	private Sprite[] animations;
	public Sprite currentSprite;
	private Sprite indicatorSprite;
	private long lastAnimMs;
	private static int animDelayMs = 100;
	private boolean pendingInit;
	public Rect hitBox;
	public Item[] slots;
	public int x, y, velocityX, velocityY;
	public int powerLevel;
	public int score, collected;
	public int cooldown;
	public boolean doubleScore, ready;
	public static int maxVelocityX;
	public static int maxVelocityY;
	public int state;
	private int facing;

	public Character(Sprite[] animations, int x, int y) {
		this.animations = animations;
		indicatorSprite = this.animations[this.animations.length - 1]; // last sprite
		this.x = x;
		this.y = y;
		this.slots = new Item[3];

		this.setAnimation(0, 1, false);
	}

	/**
	 * With this constructor the first draw() only sets ready, so the animation starts advancing
	 * one draw later.
	 */
	public Character(Sprite[] animations, int x, int y, int velocityY) {
		this(animations, x, y);
		this.pendingInit = true;

		this.launch(velocityY);
	}

	public final void launch(int velocityY) {
		this.velocityY = velocityY;
		this.slots = new Item[3];

		this.setAnimation(0, 1, true);
	}

	private void setAnimation(int state, int facing, boolean forceUpdate) {
		// State 7 locks the animation, and only forceUpdate leaves it. An unchanged state and
		// facing is a no-op.
		if ((this.state != state || this.facing != facing) && this.state != 7 || forceUpdate == true) {
			int width, height;

			this.facing = facing;
			// States 0/1 depend on the facing (facing 0 -> animations 0/1,
			// facing 1 -> animations 2/3); all other states index the animations directly.
			this.currentSprite = this.animations[state < 2 ? (facing << 1) + state : state];

			if (this.state != state) {
				// state changed - reset the image
				this.currentSprite.setFrame(0);
				this.state = state;
			}

			// The hit box is half the sprite width and the full height, centred on x, y. Example:
			// a 64 px sprite at x = 100 gives width 32 and hitBox.x = 84.
			width = this.currentSprite.getWidth() >> 1;
			height = this.currentSprite.getHeight();

			if (hitBox == null) {
				this.hitBox = new Rect(x - (width >> 1),
						y - (height >> 1),
						width,
						height);
			} else {
				this.hitBox.width = width;
				this.hitBox.height = height;
				this.hitBox.x = x - (this.hitBox.width >> 1);
				this.hitBox.y = y - (this.hitBox.height >> 1);
			}
		}
	}

	public final void changeAnimation(int state, int direction) {
		this.setAnimation(state, direction, false);
	}

	public final void update() {
		int halfWidth;

		// horizontal wrap-around at the level edges
		halfWidth = this.hitBox.width >> 1;
		// Example with levelWidth 360 and half width 16: x = -20 gives -4 < 0, so x becomes -20 +
		// 376 = 356.
		if (this.x + halfWidth < 0)
			this.x += GameScene.levelWidth + halfWidth;
		else if (this.x - halfWidth >= GameScene.levelWidth)
			this.x -= GameScene.levelWidth + halfWidth;

		this.hitBox.x = this.x - (this.hitBox.width >> 1);
		this.hitBox.y = this.y - (this.hitBox.height >> 1);

		for (int slot = 0; slot < this.slots.length; slot++) {
			Item useItem;

			// check the item (if any) in each slot
			if ((useItem = this.slots[slot]) != null) {
				// correct the character's vertical velocity for as long as the item is active
				if (useItem.minSpeed > 0 && this.velocityY < useItem.minSpeed) {
					this.steerY(useItem.minSpeed, 0);
				}

				// free the slot once the item's lifetime has run out
				if (System.currentTimeMillis() >= useItem.lastUsedMs + useItem.lifetime) {
					this.slots[slot] = null;

					// A slot-1 item sets facing 0 or 2. Facing 1 restores the default look when it
					// expires.
					if (slot == 1) {
						this.setAnimation(state, 1, false); // reset the character's animation
					}
				}
			}
		}

		// A held kangaroo keeps its own animation (state 6). Otherwise fall or rise is picked from
		// velocityY.
		if (this.slots[2] == null || this.slots[2].type != Item.KANGAROO) {
			if (this.velocityY > 0) {
				this.setAnimation(0, facing, false); // fall
			} else {
				this.setAnimation(1, facing, false); // rise
			}
		}
	}

	public final void draw(Graphics g) {
		if (pendingInit == true) {
			this.ready = true;
			pendingInit = false;
		} else {
			// update animation; while a kangaroo item is held it stops on the last frame
			if ((this.ready || this.state == 7)
					&& System.currentTimeMillis() >= lastAnimMs + animDelayMs
					&& (this.slots[2] == null || this.slots[2].type != Item.KANGAROO
							|| currentSprite.getFrame() < currentSprite.getFrameSequenceLength() - 1)) {
				this.currentSprite.nextFrame();

				lastAnimMs = System.currentTimeMillis();
			}
		}

		// indicator drawn at the character's feet while the chameleon item is held
		if (this.slots[2] != null && this.slots[2].type == Item.CHAMELEON) {
			this.indicatorSprite.setFrame(Item.frameIndices[4]);
			this.indicatorSprite.setPosition(x - (this.indicatorSprite.getWidth() >> 1),
					this.hitBox.y + this.hitBox.height - (this.indicatorSprite.getHeight() >> 1));
			this.indicatorSprite.paint(g);
		}

		// render the character graphic
		this.currentSprite.setPosition(this.hitBox.x - (this.hitBox.width >> 1),
				this.hitBox.y);
		this.currentSprite.paint(g);
	}

	/**
	 * Scales the remaining time of the highest occupied slot to offset. Example: offset 100,
	 * lifetime 2000 and 1000 ms left give 100*10/20*1000/1000 = 50. Lifetimes need at least 100
	 * ms, or the divisor is 0.
	 */
	public final int getRemainingCooldown(int offset) {
		// check the slots and return the value representing the time remaining on the active item's timer
		int time;

		for (int slot = this.slots.length - 1; slot >= 0; slot--) {
			Item useItem;

			if ((useItem = this.slots[slot]) != null) {
				time = (int) (useItem.lastUsedMs + useItem.lifetime
						- System.currentTimeMillis());

				return offset * 10
						/ (useItem.lifetime / 100)
						* time / 1000;
			}
		}

		return 0;
	}

	public final void steerX(int vx, int i) {
		int di;

		// The step is the whole difference, so velocityX becomes vx and is then clamped. Example:
		// maxVelocityX 8 and vx -12 give -8.
		if ((di = vx - this.velocityX) != 0) {
			if (vx > this.velocityX) {
				this.velocityX += Math.min(di, di);
			} else if (vx < this.velocityX) {
				this.velocityX += Math.max(di, di);
			}

			if (this.velocityX < 0) {
				this.velocityX = Math.max(this.velocityX, -maxVelocityX);
			} else if (this.velocityX > 0) {
				this.velocityX = Math.min(this.velocityX, maxVelocityX);
			}
		}
	}

	public final void steerY(int vy, int i) {
		int diffY;

		// Same as steerX: velocityY becomes vy, clamped to plus or minus maxVelocityY.
		if ((diffY = vy - this.velocityY) != 0) {
			if (vy > this.velocityY) {
				this.velocityY += Math.min(diffY, diffY);
			} else if (vy < this.velocityY) {
				this.velocityY += Math.max(diffY, diffY);
			}

			if (this.velocityY < 0) {
				this.velocityY = Math.max(this.velocityY, -maxVelocityY);
			} else if (this.velocityY > 0) {
				this.velocityY = Math.min(this.velocityY, maxVelocityY);
			}
		}
	}
}
