/*
 * Represents one piece sprite on a board owned by a Board. A piece can jump straight to a position
 * with moveTo, or glide there along a quadratic arc with startMove for one move or queueSteps for
 * several. Repeated update calls advance the arc and chain the queued steps. When the last step
 * ends, the piece reports to its owner through pieceArrived. The flagged state is set or cleared
 * from the turn, the move direction and whether the landing position counts as safe.
 */
package sk.minotra.anim;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.effects.Rect;
import sk.minotra.scene.GameScene;

public final class MovingPiece
{
	private final Layout layout;
	public final Rect bounds;
	public final Rect homeBounds;
	private Sprite sprite;
	private int elapsed;
	private int duration;
	private int startX, startY, targetX, targetY, endX, endY;
	public boolean moving;
	public boolean active;
	public int stage;
	public int position;
	public boolean hidden;
	private int pendingSteps;
	public boolean flagged;
	public final Board owner;
	private final int frame;

	public MovingPiece(int frame, Board parent, Layout layout)
	{
		this.owner = parent;
		this.layout = layout;
		this.frame = frame;
		bounds = new Rect(0, 0, 0, 0);
		homeBounds = new Rect(0, 0, GameScene.boardWidth, GameScene.boardHeight);
		this.active = true;
		this.stage = 1;
		updateSprite();
	}

	public void update(long delta)
	{
		if (this.moving)
		{
			elapsed += delta;
			// On reaching the duration, the piece snaps exactly onto the target and the timer
			// restarts for the next queued step.
			if (elapsed >= duration)
			{
				bounds.x = targetX;
				bounds.y = targetY;
				elapsed = 0;
				if (pendingSteps > 0)
				{
					advanceStep();
					return;
				}
				else
				{
					// Landing on a safe position clears the flag before the owner is told.
					if (Layout.isSafe(position))
						this.flagged = false;
					this.moving = false;
					owner.pieceArrived(this);
					return;
				}
			}
			bounds.x = interpolate(startX, endX, targetX, elapsed);
			bounds.y = interpolate(startY, endY, targetY, elapsed);
		}
	}

	public void draw(Graphics g)
	{
		sprite.setFrame(frame);
		sprite.setPosition(bounds.x, bounds.y);
		sprite.paint(g);
	}

	public void moveTo(int target, boolean notify)
	{
		Rect rect = computeBounds(target, 1, 1);
		bounds.x = rect.x;
		bounds.y = rect.y;
		int previous = position;
		position = target;
		if (Layout.isSafe(this.position))
		{
			this.flagged = false;
		}
		else
		{
			// Sets the flag when the owner's turn is 0, or when the piece moves backwards from
			// below caps[0].
			if (!this.flagged && (owner.turn == 0 || (previous < Layout.caps[0] && target < previous)))
				this.flagged = true;
		}
		if (notify)
			owner.pieceArrived(this);
	}

	public void startMove(int target)
	{
		pendingSteps = 0;
		// 200 ms when both ends are off safe positions, 650 ms otherwise.
		duration = !Layout.isSafe(position) && !Layout.isSafe(target) ? 200 : 650;
		moving = true;
		prepareMove(target);
	}

	public void queueSteps(int steps)
	{
		pendingSteps = steps;
		duration = 200;
		moving = true;
		advanceStep();
	}

	private void advanceStep()
	{
		int next = Layout.nextIndex(this, 1);
		if (!this.flagged && (owner.turn == 0 || next < position))
		{
			this.flagged = true;
		}
		pendingSteps--;
		prepareMove(next);
	}

	private void prepareMove(int target)
	{
		boolean placed = false;
		MovingPiece[] allPieces = owner.pieces;
		startX = bounds.x;
		startY = bounds.y;

		// Only the final step may stack onto a piece already at the target, centring on it;
		// intermediate steps use the computed position.
		if (pendingSteps == 0)
		{
			for (int i = 0; i < allPieces.length; i++)
			{
				MovingPiece candidate = allPieces[i];
				if (candidate.position == target)
				{
					targetX = candidate.bounds.x + (candidate.bounds.width >> 1) - (bounds.width >> 1);
					targetY = candidate.bounds.y + (candidate.bounds.height >> 1) - (bounds.height >> 1);
					placed = true;
					break;
				}
			}
		}
		if (!placed)
		{
			Rect rect = computeBounds(target, 1, 1);
			targetX = rect.x;
			targetY = rect.y;
		}

		// control point of the arc: halfway across, above the higher end
		endX = startX + targetX >> 1;
		endY = (targetY > startY ? startY : targetY) - (bounds.height >> 1);
		// Position becomes the target as soon as the move starts, so it is already the destination
		// during the animation.
		this.position = target;
	}

	public int getStepsLeft()
	{
		int start = Layout.isSafe(this.position) ? (int) Layout.starts[this.owner.turn] : this.position;
		int steps = Layout.goals[owner.turn] - start;
		// Wraps around the track: with goal 5, start 30 and caps[0] 40, the result is -25 + 40 =
		// 15.
		if (steps < 0)
			steps = steps + Layout.caps[0];
		return steps;
	}

	public Rect computeBounds(int position, int col, int row)
	{
		boolean horizontal = Layout.isHorizontal(position);
		int width, height;
		if (moving)
		{
			width = GameScene.pieceWidth;
			height = GameScene.pieceHeight;
		}
		else
		{
			width = bounds.width;
			height = bounds.height;
		}
		int side1, side2, centerX, centerY;
		if (horizontal)
		{
			side1 = width;
			side2 = height;
			centerX = layout.xOf(position);
			centerY = layout.yOf(position);
		}
		else
		{
			side1 = height;
			side2 = width;
			centerX = layout.yOf(position);
			centerY = layout.xOf(position);
		}
		int along;
		// With col and row both 1, as every call here uses, the rectangle is centred on the layout
		// point in either orientation.
		if ((row == 1) || (col == 2 && row == 3))
		{
			along = centerX - (side1 >> 1);
		}
		else if (col == 1 && row >= 3)
		{
			along = centerX - (layout.pitch);
		}
		else if (row == 2)
		{
			along = centerX + (col == 1 ? -1 : 1) * (layout.pitch >> 1) - (side1 >> 1);
		}
		else if (col == row)
		{
			along = centerX + layout.pitch - side1;
		}
		else
		{
			int p = ((side1 << 1) - ((layout.pitch << 1) - (side1 << 1))) / 3;
			along = centerX + (col == 2 ? (p >> 1) - side1 : -(p >> 1));
		}
		int across;
		if (row == 4)
		{
			if (col % 2 != 0)
			{
				across = centerY - (layout.pitch >> 1);
			}
			else
			{
				across = centerY + (layout.pitch >> 1) - side2;
			}
		}
		else
		{
			across = centerY - (side2 >> 1);
		}
		if (horizontal)
		{
			return new Rect(along, across, 0, 0);
		}
		return new Rect(across, along, 0, 0);
	}

	// quadratic Bezier from start to end through the control point
	private int interpolate(int from, int mid, int to, int t)
	{
		// With duration 200 and t 100, the result is from/4 + mid/2 + to/4.
		int rest = duration - t;
		return (rest * rest * from + 2 * rest * t * mid + t * t * to) / (duration * duration);
	}

	public void updateSprite()
	{
		// Hidden pieces and pieces past stage 1 use the large sprite; the size is copied into
		// bounds before recentring.
		this.sprite = (this.hidden || stage > 1) ? GameScene.largeSprite : GameScene.smallSprite;
		bounds.width = sprite.getWidth();
		bounds.height = sprite.getHeight();
		if (!this.hidden && !this.moving)
		{
			Rect rect = computeBounds(this.position, 1, 1);
			bounds.x = rect.x;
			bounds.y = rect.y;
		}
	}

}
