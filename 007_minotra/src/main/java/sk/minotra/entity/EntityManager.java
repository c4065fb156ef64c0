package sk.minotra.entity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.SaveData;
import sk.minotra.scene.GameScene;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.Rng;

/**
 * Holds the level items. Moves them, resolves contact with the character, and draws them with coin
 * particles.
 */
public final class EntityManager {
	public Item[] items;
	public int areaWidth;
	private Sprite[] sprites;
	private ParticleSystem particleSystem;
	private long lastTickMs;
	public static int maxMoveSpeed;
	public static int chaseSpeed;
	public static int tickIntervalMs; // Mindestpause in ms, nach der die Item-Logik (Bewegung/Verfolgung) erneut
										// ausgefuehrt wird

	/**
	 * Table of item codes; -1 marks unused entries.
	 */
	public static final int[] itemTypeMap = {
			2,
			0,
			3,
			4,
			1,
			5,
			8,
			9,
			11,
			13,
			-1,
			-1,
			12,
			14,
			10,
			-1,
			15,
			6,
			7
	};

	/**
	 * Slots start null. spawnItem fills them by index.
	 */
	public EntityManager(int size, int areaWidth, Sprite[] sprites) {
		this.items = new Item[size];
		this.areaWidth = areaWidth;
		this.sprites = sprites;
		this.particleSystem = new ParticleSystem();
	}

	/**
	 * @param character
	 *            the player character
	 * @param offsetY
	 *            the current vertical offset (speed)
	 * @param mode
	 *            the current interaction mode
	 */
	public final void update(Character character, int offsetY, int mode) {
		boolean moveTick;

		// item movement runs at most once per tickIntervalMs
		moveTick = System.currentTimeMillis() >= lastTickMs + tickIntervalMs;
		if(moveTick) {
			lastTickMs = System.currentTimeMillis();
		}

		for (int n = 0; n < items.length; n++) {
			Item item; // current item

			// Empty slots and used-up items are skipped here and in render.
			if ((item = items[n]) == null || !item.isActive())
				continue;

			// update the item state
			if (item.type == Item.PLANT && item.useCount == 1) {
				// used type-2 item - drops down until it leaves the level
				item.bounds.y += SpriteLane.verticalSpeed;
				// A dropping plant moves every frame, not only on move ticks.
				if (item.bounds.y >= GameScene.levelHeight)
					item.markUsed();
			} else if (moveTick) {
				if (item.type == Item.MUSHROOM) // type-1 items move sideways and turn at the level edges
				{
					// Moving left, the step never passes x = 0, and then hits flips to 1. Moving
					// right, it continues until its right edge reaches levelWidth - 1.
					item.bounds.x += item.hits == 0 ? -Math.min(item.bounds.x, maxMoveSpeed)
							: Math.min((GameScene.levelWidth - 1) - item.bounds.x + item.bounds.width,
							maxMoveSpeed);
					if (item.bounds.x <= 0)
						item.hits = 1;
					else if (item.bounds.x + item.bounds.width >= GameScene.levelWidth - 1)
						item.hits = 0;
				} else if (character.slots[0] != null && item.type >= Item.STAR && item.type <= Item.COIN) // magnet
				{
					int ix, iy;

					// coordinates of the item's center point
					ix = item.bounds.x + (item.bounds.width >> 1);
					iy = item.bounds.y + (item.bounds.height >> 1);

					// while the magnet effect is active, nearby items move toward the game character
					if (Math.abs(character.x - ix) < GameScene.levelHeight >> 2) {
						if (character.x > ix) {
							item.bounds.x += Math.min(character.x - ix, chaseSpeed);
						} else if (character.x < ix) {
							item.bounds.x -= Math.min(ix - character.x, chaseSpeed);
						}
					}
					if (Math.abs(character.y - iy) < GameScene.levelHeight >> 2) {
						if (character.y > iy) {
							item.bounds.y += Math.min(character.y - iy, chaseSpeed);
						} else if (character.y < iy) {
							item.bounds.y -= Math.min(iy - character.y, chaseSpeed);
						}
					}
				}
			}

			// update the item's position if necessary
			if (item.type != Item.COIN) {
				// Everything except collected coins scrolls with offsetY.
				item.bounds.y += offsetY;
			} else if (item.useCount == 0) // coin item - moves with the level and emits particles
			{
				item.bounds.y += offsetY;

				int dirX, dirY, accX, accY;

				// Particle direction X lies in -10..10 and Y in -5..5 plus the scroll. The
				// acceleration is half the direction.
				dirX = -10
						+ Rng.nextIndex(21);
				dirY = -5
						+ Rng.nextIndex(11)
						+ offsetY;
				accX = dirX >> 1;
				accY = dirY >> 1;

				particleSystem.spawn(
						item.bounds.x + (item.bounds.width >> 1), // particle pos X
						item.bounds.y + (item.bounds.height >> 1), // particle pos Y
						dirX, // direction X
						dirY, // direction Y
						accX,
						accY,
						GameScene.sparkSprite, // sprite
						Rng.nextIndex(
								GameScene.sparkSprite.getFrameSequenceLength()), // frame
						5);
			} else {
				// collected coin - flies to the coin target, then is used up
				final int
				SPEED = 25;

				int dx, // distance along X
				dy, // distance along Y
				dir; // sign of the step, then the particle direction X

				dx = GameScene.coinTargetX - item.bounds.x;
				dir = dx >= 0 ? 1 : -1;
				// Each axis moves up to 25 px and the last step lands exactly on the target.
				// Example: 60 px takes 25, 25, 10.
				item.bounds.x += dir * Math.min(Math.abs(dx), SPEED);

				dy = GameScene.coinTargetY - item.bounds.y;
				dir = dy >= 0 ? 1 : -1;
				item.bounds.y += dir * Math.min(Math.abs(dy), SPEED);

				if (item.bounds.x == GameScene.coinTargetX && item.bounds.y == GameScene.coinTargetY)
					item.markUsed();

				dir = -10
						+ Rng.nextIndex(21);

				particleSystem.spawn(
						character.x, // particle pos X
						character.y, // particle pos Y
						dir, // direction X
						offsetY, // direction Y
						dir >> 1,
						offsetY >> 1,
						GameScene.sparkSprite, // sprite
						Rng.nextIndex(
								GameScene.sparkSprite.getFrameSequenceLength()), // frame
						20);
			}

			// check for an intersection between the item graphic and the character graphic;
			// at most one contact per item every 100 milliseconds
			if (character.hitBox.intersects(item.bounds)
					&& System.currentTimeMillis() >= item.lastUsedMs + 100) {
				// mode 3 ignores type-4 items, mode 4 only allows types 5-8
				if (mode < 3
						|| mode == 3 && item.type != Item.EMPTY9TO12
						|| mode == 4 && item.type >= Item.STAR
						&& item.type <= Item.COIN) {
					// Types 1-4 bounce only while velocityY <= 0 and the character's y is not past
					// the item's bottom edge.
					if (item.type < Item.STAR) {
						if (character.velocityY <= 0
								&& character.y <= item.bounds.y + item.bounds.height) {
							// A plant bounces only on first contact. After that it drops away.
							if (!(item.type == Item.PLANT && item.useCount != 0)) {
								character.steerY(item.jumpSpeed, 0);
								item.markUsed();
							}
						} else if (item.type == Item.EMPTY9TO12
								&& character.velocityY > 0
								&& character.hitBox.y > item.bounds.y
								&& character.ready) // contact from below the item
						{
							// Clearing ready stops this branch from firing again, and state 7
							// locks the animation.
							character.ready = false;
							character.changeAnimation(7, 1);
						}
					} else {
						switch (item.type) {
						case Item.STAR:
							// Star, crystal and earth give 1, 3 and 5 points, doubled while
							// doubleScore is set.
							character.score += 1
									* (character.doubleScore ? 2 : 1);
							item.markUsed();
							break;

						case Item.CRYSTAL:
							character.score += 3
									* (character.doubleScore ? 2 : 1);
							item.markUsed();
							break;

						case Item.EARTH:
							character.score += 5
									* (character.doubleScore ? 2 : 1);
							item.markUsed();
							break;

						case Item.COIN:
							// useCount 1 means the coin is already flying to the target, so
							// further contact is ignored.
							if (item.useCount == 0) {
								character.collected++;
								item.markUsed();
								for (int u = 0; u < GameScene.coinItems.length; u++) {
									if (GameScene.coinItems[u] != null && GameScene.coinItems[u].equals(item)) {
										GameScene.coinCollected[u] = true;
									}
								}
							}
							break;

						case Item.BEETLE:
							// Replaces any magnet already held, dropping its remaining time.
							character.slots[0] = item;
							item.markUsed();
							break;

						case Item.SQUIRREL:
						case Item.EMU:
							// The squirrel or emu and the kangaroo exclude each other. Taking one
							// clears the other slot.
							if (character.slots[2] != null && character.slots[2].type == Item.KANGAROO) {
								character.slots[2] = null;
							}
							character.slots[1] = item;
							character.changeAnimation(character.state,
									item.type == Item.SQUIRREL ? 2 : 0);
							item.markUsed();
							break;

						default:
							if (item.type == Item.KANGAROO && character.slots[1] != null) // kangaroo item
							{
								character.slots[1] = null;
							}

							character.slots[2] = item;

							if (item.type == Item.KANGAROO) // kangaroo item
							{
								character.changeAnimation(6, 1);
							}

							item.markUsed();
						}

						// After a pick-up, jumpSpeed boosts the character unless slot 2 holds a
						// kangaroo or crocodile, including one just taken.
						if (item.jumpSpeed > 0
								&& character.velocityY < item.jumpSpeed
								&& (character.slots[2] == null
								|| (character.slots[2].type != Item.KANGAROO
								&& character.slots[2].type != Item.CROCODILE)))
							character.steerY(item.jumpSpeed, 0);
					}

				}
			}
		}
	}

	public final void render(Graphics g) {
		for (int n = 0; n < items.length; n++) {
			Item item;

			if ((item = items[n]) == null || !item.isActive())
				continue;

			// Items fully off screen are neither animated nor drawn, so their frame timers and
			// type cycling pause.
			if (item.bounds.y + item.bounds.height < 0 || item.bounds.y >= GameScene.levelHeight)
				continue;

			// update
			Item.advanceFrame(item);

			if (item.type == Item.COIN) // render particles around coin items
			{
				// The shared particle system is updated and painted once for each visible coin.
				particleSystem.update();
				particleSystem.paint(g);
			}

			// render
			item.sprite.setPosition(item.bounds.x, item.bounds.y);
			item.sprite.paint(g);
		}
	}

	public final void spawnItem(int index, int type, int x, int y) {
		int level = 0; // lifetime level of the item

		// only item types 9 to 12 take their lifetime level from the save data
		if (type >= Item.BEETLE && type < Item.CHAMELEON)
			level = SaveData.unlocks[type - Item.BEETLE];

		// Types above 9 share sprite 9. Example: type 14 uses sprites[9].
		items[index] = new Item(type, level, x, y, sprites[Math.min(type, 9)]);
	}
}
