/*
 * Runs a column of sprite slots, one per lane index, each placed about one screen height above the
 * previous one and scrolled by the caller's offset. The mode sets placement, movement and hit
 * behaviour. update() moves the slots, tests them against the host's hit box, adds score and sets
 * hit slots to state 1. paint() then animates and draws them. Per-slot data sits in parallel
 * arrays, while dirY and the static speeds are shared by all slots.
 */
package sk.minotra.entity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.scene.GameScene;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.Rect;
import sk.minotra.util.Rng;

public final class SpriteLane
{
	// spawn and movement behaviour, 0 to 3
	private int		mode;
	/**
	 * One vertical direction shared by all slots, set when a mode 3 slot is hit.
	 */
	private int		dirY;
	private int[]	dirX;
	/**
	 * 0 is untouched and 1 is hit; outside mode 3 the state also picks sprites[state] for drawing.
	 */
	private int[]	states;
	private int[]	frames;
	private long	lastTick;
	/**
	 * A null entry is an empty slot that update() and paint() skip.
	 */
	private Rect[]	rects;
	private Sprite	marker;
	private Sprite[] sprites;
	private ParticleSystem particles;
	private Character		host;

	private static int	blinkInterval	= 225;
	public static int	scrollSpeed, altScrollSpeed, verticalSpeed;
	public static int	markerSize;

	public SpriteLane(int mode, int laneCount, Sprite[] sprites, Character host)
	{
		this.mode = mode;
		this.sprites = sprites;
		this.host = host;
		marker = sprites[sprites.length - 1];
		this.dirX = new int[laneCount];
		this.states = new int[laneCount];
		this.frames = new int[laneCount];
		this.rects = new Rect[laneCount];
		particles = new ParticleSystem();
		Sprite lane = sprites[0];
		for (int i = 0; i < laneCount; i++)
		{
			// in modes 0 and 1 the first slot stays empty, the others spawn with 50% chance
			if (mode < 2 && (i == 0 || Rng.nextIndex(2) == 0))
				continue;
			dirX[i] = Rng.nextIndex(2) == 0 ? -1 : 1;
			frames[i] = Rng.nextIndex(lane.getFrameSequenceLength());
			if (mode == 3) lane = sprites[i];
			int x;
			if (mode == 0) x = dirX[i] == -1 ? GameScene.screenWidth - lane.getWidth() : 0;
			else if (mode == 1) x = Rng.nextIndex(GameScene.screenWidth - lane.getWidth());
			else if (mode == 2 || mode == 3 && lane.getFrameSequenceLength() > 1) x = dirX[i] == -1 ? GameScene.screenWidth + lane.getWidth() + Rng.nextIndex(lane.getWidth()) : -lane.getWidth() - Rng.nextIndex(lane.getWidth());
			else x = (GameScene.screenWidth >> 1) - (lane.getWidth() >> 1);
			// Example with screenHeight 320 and a 20 px sprite: slot 1 gets y = -20 minus a random
			// amount, so it starts just above the top edge.
			int y = GameScene.screenHeight - i * GameScene.screenHeight - lane.getHeight() - Rng.nextIndex(GameScene.screenHeight - lane.getHeight());
			rects[i] = new Rect(x, y, lane.getWidth(), lane.getHeight());
		}
	}

	public final void update(int offset, boolean checkCollision, int worldOffsetY)
	{
		int rectY;
		for (int i = 0; i < rects.length; i++)
		{
			Rect r = rects[i];
			// In mode 3 each slot has its own sprite, and it is looked up before the null check.
			Sprite sp = sprites[mode == 3 ? i : states[i]];
			if (r == null) continue;
			r.y += offset;
			if (mode == 3 && r.y >= GameScene.screenHeight)
			{
				// A slot scrolled past the bottom jumps up by the whole column height and returns
				// to state 0.
				r.y -= GameScene.screenHeight * rects.length;
				states[i] = 0;
			}
			if (states[i] == 0)
			{
				if (mode == 2 || mode == 3 && sp.getFrameSequenceLength() > 1)
					if (dirX[i] == -1)
					{
						r.x -= mode == 2 ? scrollSpeed : altScrollSpeed;
						if (r.x + (sp.getWidth() << 1) < 0) r.x = GameScene.screenWidth;
					}
					else
					{
						r.x += mode == 2 ? scrollSpeed : altScrollSpeed;
						if (r.x >= GameScene.screenWidth) r.x = -(sp.getWidth() << 1);
					}
				// Single-frame mode 3 sprites are never collected. A hit adds 25 points, or 50
				// while doubleScore is set.
				if (checkCollision && host.hitBox.intersects(r) && (mode != 3 || sp.getFrameSequenceLength() > 1))
				{
					states[i] = 1;
					frames[i] = 0;
					host.score += 25 * (host.doubleScore ? 2 : 1);
					if (mode == 0)
						for (int n = 0; n < 20; n++)
							particles.spawn(r.x + (r.width >> 1), (r.y + (r.height >> 1)) - offset, Rng.nextSigned(GameScene.screenWidth >> 3), Rng.nextSigned(GameScene.screenWidth >> 3), 0, 0, GameScene.particleSprite, Rng.nextIndex(GameScene.particleSprite.getFrameSequenceLength()), 20);
					else if (mode == 3)
					{
						// Sends the hit sprite away from the host: up if the host is at or below
						// its centre, and left if the host is at or right of it.
						dirY = host.y >= r.y + (r.height >> 1) ? -1 : 1;
						dirX[i] = host.x >= r.x + (r.width >> 1) ? -1 : 1;
					}
				}
			}
			else if (mode == 2) r.y += verticalSpeed;
			else if (mode == 3 && r.x + r.width >= 0 && r.x < GameScene.screenWidth)
			{
				// Reverses dirY before a step that would leave the band from worldOffsetY to one
				// screen height below it.
				if ((rectY = r.y + dirY * verticalSpeed) < worldOffsetY || rectY + r.height >= worldOffsetY + GameScene.screenHeight) dirY = dirY == -1 ? 1 : -1;
				r.x += dirX[i] * verticalSpeed;
				r.y += dirY * verticalSpeed;
			}
		}
		particles.update();
	}

	public final void paint(Graphics g)
	{
		// Computed once, so every slot advances in the same call once 225 ms have passed.
		boolean blink = System.currentTimeMillis() >= lastTick + blinkInterval;
		for (int i = 0; i < rects.length; i++)
		{
			Rect r = rects[i];
			Sprite sp = sprites[mode == 3 ? i : states[i]];
			if (r == null) continue;
			if (states[i] == 1)
				if (mode == 0) continue;
				else if (mode == 1)
				{
					g.setColor(89, 48, 1);
					// Places the square on the side opposite the marker, half a marker width from
					// the sprite.
					g.fillRoundRect(dirX[i] == -1 ? r.x + r.width + (markerSize >> 1) : r.x - markerSize - (markerSize >> 1), r.y + r.height - markerSize, markerSize, markerSize, markerSize >> 1, markerSize >> 1);
				}
			if (blink)
			{
				frames[i]++;
				if (frames[i] >= sp.getFrameSequenceLength()) frames[i] = 0;
				// moving sprites jitter vertically, the others pick a random marker frame
				if (mode == 2 || mode == 3 && sp.getFrameSequenceLength() > 1)
				{
					// Changes the stored rect, so the hit box tested in update() moves too.
					r.y += Rng.nextSigned(scrollSpeed << 1);
				}
				else marker.setFrame(Rng.nextIndex(marker.getFrameSequenceLength()));
				lastTick = System.currentTimeMillis();
			}
			sp.setFrame(frames[i]);
			// Mirrors left-facing sprites, except in mode 2, where right-facing ones are mirrored.
			sp.setTransform(dirX[i] == -1 && mode != 2 || dirX[i] == 1 && mode == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
			sp.setPosition(r.x, r.y);
			sp.paint(g);
			if (mode != 2 && mode != 3 && states[i] == 0)
			{
				marker.setPosition(dirX[i] == -1 ? r.x - marker.getWidth() : r.x + r.width, r.y);
				marker.paint(g);
			}
		}
		particles.paint(g);
	}
}
