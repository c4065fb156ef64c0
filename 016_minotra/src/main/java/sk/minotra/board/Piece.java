/*
 * A pawn that keeps its screen bounds, board position index and an animated move. startMove glides
 * to one target, while startHop chains single forward steps, each through BoardLayout.nextIndex.
 * update adds the elapsed time and interpolates along a quadratic curve through a raised midpoint;
 * on arrival it either takes the next step or reports to owner.finishUnit. slotBounds turns a
 * position, plus a rank among capacity sharers, into top-left coordinates from BoardLayout.getX
 * and getY, and moveTo, setTarget, updateSprite and BoardLayout.claimCell all use it.
 */
package sk.minotra.board;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rect;
import sk.minotra.game.LudoGameScreen;

public final class Piece
{
	/** Pawn graphic. */
	private Sprite sprite;
	/**
	 * paint adds 4 to this frame while the pawn is selectable and flipping is allowed.
	 */
	private final int frameBase;
	
	/** Pawn bounds. */
	public final Rect bounds;
	
	/** Graphic position bounds on screen. */
	public final Rect screenBounds;
	
	/** Pawn position on board. */
	public int position;

	/** Is pawn on board yet? */
	public boolean onBoard, selectable, stacked, visible;
	
	/** Is pawn moving? */
	public boolean moving;
	
	/** Animation movement attributes. */
	private int startX, startY, midX, midY, targetX, targetY, elapsed, duration;
	
	/** Moves pawn has to make. */
	private int pendingSteps;
	
	public final BoardSlot owner;
	private final BoardLayout board;
	/**
	 * A value above 1 switches updateSprite to the star sprite.
	 */
	public int stackCount;

	public Piece(int frameBase, BoardSlot owner, BoardLayout board)
	{
		this.owner = owner;
		this.board = board;
		this.frameBase = frameBase;
		this.bounds = new Rect(0, 0, 0, 0);
		this.screenBounds = new Rect(0, 0, LudoGameScreen.thumbWidth, LudoGameScreen.thumbHeight);
		this.visible = true;
		this.stackCount = 1;
		updateSprite();
	}
	
	/** Updates pawn movement animation. */
	public final void update(long nanos)
	{
		if (moving)
		{
			// elapsed takes the argument in the same units as duration (200 or 650).
			elapsed += nanos;
			if (elapsed >= duration)
			{
				// Snapping to the exact target removes any rounding left by interpolate.
				bounds.x = targetX;
				bounds.y = targetY;
				elapsed = 0;
				if (pendingSteps > 0) advance();
				else
				{
					// A pawn that lands in a yard is off the board again.
					if (BoardLayout.isHome(position)) onBoard = false;
					moving = false;
					owner.finishUnit(this);
				}
			}
			else
			{
				bounds.x = interpolate(startX, midX, targetX, elapsed);
				bounds.y = interpolate(startY, midY, targetY, elapsed);
			}
		}
	}
	
	/** Paints the pawn. */
	public final void paint(Graphics g, boolean flipAllowed)
	{
		sprite.setFrame(frameBase + (selectable && flipAllowed ? 4 : 0));
		sprite.setPosition(bounds.x, bounds.y);
		sprite.paint(g);
	}
	
	/** Places pawn directly at the specified position. */
	public final void moveTo(int pathId, boolean canPlaceOnBoard)
	{
		Rect slotBounds = slotBounds(pathId, 1, 1);
		bounds.x = slotBounds.x;
		bounds.y = slotBounds.y;
		if (BoardLayout.isHome(pathId)) onBoard = false;
		else if (!onBoard && (owner.level == 0 || (position < BoardLayout.homeEntry[0] && pathId < position))) onBoard = true;
		position = pathId;
		if (canPlaceOnBoard) owner.finishUnit(this);
	}
	
	/** Starts move animation toward target. */
	public final void startMove(int targetId)
	{
		pendingSteps = 0;
		// Moves to or from a yard take longer.
		duration = BoardLayout.isHome(position) || BoardLayout.isHome(targetId) ? 650 : 200;
		moving = true;
		setTarget(targetId);
	}
	
	/** Starts step-by-step forward movement animation. */
	public final void startHop(int steps)
	{
		pendingSteps = steps;
		duration = 200;
		moving = true;
		advance();
	}
	
	/** Moves pawn to next position. */
	private void advance()
	{
		int nextPos = BoardLayout.nextIndex(this, 1);
		// Wrapping to a lower index marks the pawn onBoard, which lets nextIndex turn it into its
		// lane later.
		if (!onBoard && (owner.level == 0 || nextPos < position)) onBoard = true;
		// Decrementing before setTarget means the final step sees zero and may center on an own
		// piece.
		pendingSteps--;
		setTarget(nextPos);
	}
	
	/** Returns steps remaining to home. */
	public final int stepsToHome()
	{
		// Measured to safeSpots from the current cell, or from the start cell for a yard pawn, and
		// wrapped by 52. Seat 1 at 20 gives 11 - 20 = -9, then 43.
		int steps = BoardLayout.safeSpots[owner.level] - (BoardLayout.isHome(position) ? BoardLayout.startOffsets[owner.level] : position);
		if (steps < 0) steps += BoardLayout.homeEntry[0];
		return steps;
	}
	
	/** Computes bounds for slot index. */
	public final Rect slotBounds(int slotId, int rank, int capacity)
	{
		boolean specialSlot = BoardLayout.isSpecial(slotId);
		// A moving pawn is sized as the plain check sprite.
		int w = moving ? LudoGameScreen.checkWidth : bounds.width;
		int h = moving ? LudoGameScreen.checkHeight : bounds.height;
		int axisMain, axisOrtho, coordMain, coordOrtho;
		// Placement is worked out along a main axis (x for special positions, y otherwise), and
		// the final line swaps back.
		if (specialSlot)
		{
			axisMain = w;
			axisOrtho = h;
			coordMain = board.getX(slotId);
			coordOrtho = board.getY(slotId);
		}
		else
		{
			axisMain = h;
			axisOrtho = w;
			coordMain = board.getY(slotId);
			coordOrtho = board.getX(slotId);
		}
		int finalX, finalY;
		// Case by rank: a lone pawn or the middle of three is centered, rank 1 of three or more
		// starts a cell before, the last rank ends a cell after, and two pawns sit half a cell
		// either side. With cellSize 16 and width 10, two pawns give c - 13 and c + 3.
		if (capacity == 1 || (rank == 2 && capacity == 3)) finalX = coordMain - (axisMain >> 1);
		else if (rank == 1 && capacity >= 3) finalX = coordMain - board.cellSize;
		else if (capacity == 2) finalX = coordMain + ((rank == 1 ? -1 : 1) * (board.cellSize >> 1)) - (axisMain >> 1);
		else if (rank == capacity) finalX = coordMain + board.cellSize - axisMain;
		else
		{
			int gap = ((axisMain << 1) - ((board.cellSize << 1) - (axisMain << 1))) / 3;
			finalX = coordMain + (rank == 2 ? (gap >> 1) - axisMain : -(gap >> 1));
		}
		// With four sharers, odd ranks move toward one side of the cell and even ranks toward the
		// other, making two rows.
		if (capacity == 4)
		{
			if (rank % 2 != 0) finalY = coordOrtho - (board.cellSize >> 1);
			else finalY = coordOrtho + (board.cellSize >> 1) - axisOrtho;
		}
		else finalY = coordOrtho - (axisOrtho >> 1);
		if (specialSlot) return new Rect(finalX, finalY, 0, 0);
		return new Rect(finalY, finalX, 0, 0);
	}
	
	/** Interpolates movement value quadratic. */
	private int interpolate(int start, int mid, int end, int currentStep)
	{
		int t = this.duration, a = t - currentStep;
		// A quadratic Bezier: weights (t - s)^2, 2(t - s)s and s^2 over t^2, giving start at s = 0
		// and end at s = t.
		return (a * a * start + ((a * currentStep * mid) << 1) + currentStep * currentStep * end) / (t * t);
	}
	
	/** Sets animation target, centering on an own piece already at the slot. */
	private void setTarget(int targetId)
	{
		boolean found = false;
		Piece[] kin = owner.units;
		startX = bounds.x;
		startY = bounds.y;
		// Only the final step centers on an own pawn already on the target cell.
		if (pendingSteps == 0) for (int i = 0; i < kin.length; i++)
		{
			Piece p = kin[i];
			if (p.position == targetId)
			{
				targetX = p.bounds.x + (p.bounds.width >> 1) - (bounds.width >> 1);
				targetY = p.bounds.y + (p.bounds.height >> 1) - (bounds.height >> 1);
				found = true;
				break;
			}
		}
		if (!found)
		{
			Rect b = slotBounds(targetId, 1, 1);
			targetX = b.x;
			targetY = b.y;
		}
		midX = (startX + targetX) >> 1;
		// The midpoint sits half a pawn above the higher end, so the path arcs upward.
		midY = (targetY > startY ? startY : targetY) - (bounds.height >> 1);
		// position changes as soon as the animation starts, not when it ends.
		position = targetId;
	}
	
	/** Updates graphics-related metadata. */
	public final void updateSprite()
	{
		if (stacked || stackCount > 1) sprite = LudoGameScreen.starSprite;
		else sprite = LudoGameScreen.checkSprite;
		bounds.width = sprite.getWidth();
		bounds.height = sprite.getHeight();
		// Stacked pawns keep the placement claimCell gave them.
		if (!stacked && !moving)
		{
			Rect b = slotBounds(position, 1, 1);
			bounds.x = b.x;
			bounds.y = b.y;
		}
	}
}
