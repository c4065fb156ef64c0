package sk.minotra.entity;

import javax.microedition.lcdui.game.Sprite;

import sk.minotra.SaveData;
import sk.minotra.util.Rect;
import sk.minotra.util.Rng;

/**
 * Level item: type, collision bounds, use counter and frame animation.
 */
public final class Item {
	public int type,
	hits, // movement direction of type-1 items; 2 marks an item that cycles through types 9-14
	// Target vertical velocity fed to Character.steerY when the character touches
	// this item. Comes from jumpSpeeds[] below.
	jumpSpeed;
	public int minSpeed;
	public int lifetime;
	public int useCount;
	private int maxUses;
	private int frame, // current frame number
	frameDelayMs;
	public long lastUsedMs;
	private long lastFrameMs;
	public Rect bounds;
	public Sprite sprite;

	public static final int
	MUSHROOM =
		1,
	PLANT =
		2,
	TRAMPOLINE =
		3;
	public static final int
	EMPTY9TO12 =
					4,
			STAR =
					5,
			CRYSTAL =
					6,
			EARTH =
					7,
			COIN =
					8;
	public static final int BEETLE =
			9,
					SQUIRREL =
							10,
					KANGAROO =
							11,
					CROCODILE =
							12,
					CHAMELEON =
							13,
					EMU =
							14,
					// turns into a random type 9-14 and keeps cycling
					EMPTY =
							15;

	public static int[] jumpSpeeds, minSpeeds;

	/**
	 * Frame number of the item types 9-14 on their sprite.
	 */
	public static final int[] frameIndices = {3, 1, 7, 2, 4, 0};

	/**
	 * Lifetime in milliseconds of the item types 9-14, per level.
	 */
	private static int[][] lifetimeTables = {
		{2000, 2250, 2500, 2750, 3000, 3250},
		{2000, 2250, 2500, 2750, 3000, 3250},
		{1000, 1200, 1400, 1600, 1800, 2000},
		{1000, 1200, 1400, 1600, 1800, 2000},
		{1500},
		{2000},
	};

	public static final int[][] durationTables =
		new int[][]{
			{1500, 3500, 6000, 9000, 12500},
			{1500, 3500, 6000, 9000, 12500},
			{1500, 3500, 6000, 9000, 12500},
			{1500, 3500, 6000, 9000, 12500},
			{1000, 1000, 1000, 1000, 1000},
			{2500, 2500, 2500, 2500, 2500},
	};

	public Item(int type, int level, int x, int y, Sprite sprite) {
		// Type 15 never stays. It becomes a random 9-14, and hits = 2 makes advanceFrame cycle it
		// every 250 ms instead of 100.
		if (type == EMPTY) {
			hits = 2;
			// start with a random type 9-14
			type = BEETLE
					+ Rng.nextIndex(6);
			frameDelayMs = 250;
		} else {
			frameDelayMs = 100;
		}

		this.type = type;
		// jumpSpeeds must have an entry for every type up to 14. minSpeeds needs one for each of
		// types 9-14.
		this.jumpSpeed = jumpSpeeds[type];
		this.sprite = sprite;

		switch (type) {
		case PLANT:
			this.maxUses = 2;
			break;
		case STAR:
		case CRYSTAL:
		case EARTH:
			this.maxUses = 1;
			this.frame = Rng.nextIndex(sprite.getFrameSequenceLength());
			break;
		case COIN:
			this.maxUses = 2;
			this.frame =
				Rng.nextIndex(sprite.getFrameSequenceLength());
			break;
		case BEETLE:
		case SQUIRREL:
		case KANGAROO:
		case CROCODILE:
		case CHAMELEON:
		case EMU:
			this.maxUses = 1;
			this.frame =
				Item
				.frameIndices[type
				- Item.BEETLE];
			this.minSpeed =
				minSpeeds[type
				- Item.BEETLE];
			// Types 9-12 take levels 0-5. Types 13 and 14 have only level 0, so any other level
			// throws.
			this.lifetime =
					lifetimeTables[type - BEETLE][level];
			break;
		default :
			break;
		}

		int width, height;

		width = this.sprite.getWidth();
		height = this.sprite.getHeight();

		// Bounds are the full sprite size, centred on x, y.
		this.bounds = new Rect(x - (width >> 1),
				y - (height >> 1),
				width,
				height);
	}

	public final boolean isActive() {
		// maxUses stays 0 for types without a case above, so those never run out.
		if (this.maxUses == 0 || this.useCount < this.maxUses) {
			return true;
		}

		return false;
	}

	public final void markUsed() {
		this.useCount++;

		// A collected coin stays on frame 0, because advanceFrame only animates uncollected coins.
		if (this.useCount == 1 && this.type == COIN) {
			this.frame = 0; // collected coin - reset the frame
		}

		// Also starts the 100 ms contact guard and the slot lifetime, both counted from here.
		this.lastUsedMs = System.currentTimeMillis();
	}

	public static void advanceFrame(Item item) {
		int value = item.type;

		Sprite linkSprite = item.sprite;

		// update
		if (System.currentTimeMillis()
				>= item.lastFrameMs + item.frameDelayMs) {
			// Steps 9 to 14, then back to 9. The lifetime level comes from save data for 9-12 and
			// is 0 for 13 and 14.
			if (item.hits == 2) {
				// cycling item - switch to the next type 9-14
				if (++value == EMPTY) {
					value = BEETLE;
				}

				item.type = value;
				item.jumpSpeed = jumpSpeeds[value];
				item.frame = frameIndices[value - BEETLE];
				item.minSpeed = minSpeeds[value - BEETLE];

				int level =
					(value < CHAMELEON ? SaveData.unlocks[value - BEETLE] : 0);
				item.lifetime = lifetimeTables[value - BEETLE][level];
			}

			// Trampolines animate only after use. A used plant stops on its last frame.
			if ((value == TRAMPOLINE && item.useCount > 0)
					||
					// type-2 item after use - play only once
					(value == PLANT && item.useCount > 0
					&&
					item.frame < linkSprite.getFrameSequenceLength()
					- 1)
					||
					(value == COIN
					&& item.useCount == 0)
					||
					value == STAR
					|| value == CRYSTAL || value == EARTH) {
				item.frame++;
			}

			// The frame wraps only on reaching the sequence length. A wrapping trampoline becomes
			// usable again.
			if (item.frame
					== linkSprite.getFrameSequenceLength()) {
				item.frame = 0;

				if (value == TRAMPOLINE) {
					item.useCount = 0; // a used type-3 item becomes usable again after its animation
				}
			}

			item.lastFrameMs = System.currentTimeMillis();
		}

		// render
		linkSprite.setFrame(item.frame);
	}
}
