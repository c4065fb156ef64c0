/*
 * Maps path position indices to screen coordinates on a board 15 cells wide, and applies the rules
 * that run when a piece lands. Positions below homeEntry[0] form a loop that nextIndex wraps
 * around. Positions from homeEntry[0] up to homeEntry[3] + 4 are yard slots, placed through
 * per-seat slot origins; getX and getY place all other positions through the rows and columns
 * tables. The constructor fills the static slot arrays that getX and getY read, so each new layout
 * overwrites them, and one must be built before any coordinate query. onLand checks for a finished
 * piece, sends captured pieces to their owner's queue or packs a shared safe cell through
 * claimCell, then tells the game which turn follows.
 */
package sk.minotra.board;

import javax.microedition.lcdui.Graphics;

import sk.minotra.util.Rect;
import sk.minotra.game.LudoGameScreen;

public final class BoardLayout
{
	private final LudoGameScreen game;
	
	/**
	 * Static and rewritten by every constructor call; index 0 and 1 are the left yards, 2 and 3
	 * the right ones (0 and 3 at the bottom, 1 and 2 at the top).
	 */
	private static int[] slotX, slotY;
	/**
	 * homeEntry[0] is also the loop length: nextIndex wraps by it and isSafe treats every index
	 * from it upward as safe. Each seat's yard holds the four indices starting at its entry.
	 */
	public static final byte[] homeEntry = new byte[] { 52, 56, 60, 64 };
	/**
	 * onLand treats finishEntry[level] + 5 as the last cell of a seat's lane, and nextIndex turns
	 * a piece into the lane once it passes safeSpots[level].
	 */
	public static final byte[] finishEntry = new byte[] { 68, 74, 80, 86 };
	public static final byte[] startOffsets = new byte[] { 0, 13, 26, 39 };
	private static byte[] safeStarts = new byte[] { 8, 21, 34, 47 };
	public static final byte[] safeSpots = new byte[] { 50, 11, 24, 37 };
	/**
	 * Indexed by path position; getY multiplies the value by cellSize, and columns feeds getX the
	 * same way.
	 */
	private static byte[] rows = new byte[] { 13, 12, 11, 10, 9, 8, 8, 8, 8, 8, 8, 7, 6, 6, 6, 6, 6, 6, 5, 4, 3, 2, 1, 0, 0, 0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6, 7, 8, 8, 8, 8, 8, 8, 9, 10, 11, 12, 13, 14, 14, 14, 13, 12, 13, 14, 1, 0, 1, 2, 1, 0, 1, 2, 13, 12, 13, 14, 13, 12, 11, 10, 9, 8, 7, 7, 7, 7, 7, 7, 1, 2, 3, 4, 5, 6, 7, 7, 7, 7, 7, 7 };
	private static byte[] columns = new byte[] { 6, 6, 6, 6, 6, 5, 4, 3, 2, 1, 0, 0, 0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6, 7, 8, 8, 8, 8, 8, 8, 9, 10, 11, 12, 13, 14, 14, 14, 13, 12, 11, 10, 9, 8, 8, 8, 8, 8, 8, 7, 6, 0, 1, 2, 1, 0, 1, 2, 1, 12, 13, 14, 13, 12, 13, 14, 13, 7, 7, 7, 7, 7, 7, 1, 2, 3, 4, 5, 6, 7, 7, 7, 7, 7, 7, 13, 12, 11, 10, 9, 8 };
	/**
	 * Positions listed here have sharing pieces spread along x by Piece.slotBounds, and getX drops
	 * the half-cell centering for them; verticalSpecial does the same for getY.
	 */
	private static byte[] horizontalSpecial = new byte[] { 0, 1, 2, 3, 4, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 44, 45, 46, 47, 48, 49, 51 };
	private static byte[] verticalSpecial = new byte[] { 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 31, 32, 33, 34, 35, 36, 38, 39, 40, 41, 42, 43 };
	/**
	 * Cell-unit rectangles filled by paint, one per loop index i, with glyphOffsets added to x, y,
	 * width and height.
	 */
	private static byte[] rectY = new byte[] { 8, 0, 0, 7 };
	private static byte[] rectX = new byte[] { 0, 0, 7, 8 };
	private static byte[] rectWidth = new byte[] { 8, 7, 8, 7 };
	private static byte[] rectHeight = new byte[] { 7, 8, 7, 8 };
	/**
	 * Offsets within a yard frame, indexed by slot 0 to 3 (pathId minus the yard's entry). In
	 * thirds of the frame, x gives 1, 1, 2, 2 and y gives 2, 1, 1, 2, which places the four slots
	 * at the corners of a square.
	 */
	private static int[] slotOffsetX, slotOffsetY;
	public final int originX, originY, cellSize;
	private final int playerIndex, optionWidth, optionHeight, centerX, centerY;

	public BoardLayout(int cx, int cy, int index, LudoGameScreen game)
	{
		this.centerX = cx;
		this.centerY = cy;
		this.playerIndex = index;
		this.game = game;
		int totalBoardWidth = LudoGameScreen.backdropImage.getWidth();
		// The transform is taken from a four-entry table, so index must be 0 to 3.
		LudoGameScreen.optionSprite.setTransform((new int[]{5, 0, 6, 3})[index]);
		optionWidth = LudoGameScreen.optionSprite.getWidth();
		optionHeight = LudoGameScreen.optionSprite.getHeight();
		// the board is 15 cells wide, each yard 5 cells deep
		cellSize = totalBoardWidth / 15;
		// Centers the grid on (cx, cy). For example, a backdrop 240 wide gives cellSize 16, a
		// board 240 wide, and originX = cx - 120.
		originX = cx - ((15 * cellSize) >> 1);
		originY = cy - ((15 * cellSize) >> 1);
		// Each yard is centered 2.5 cells in from the board edge, minus half a frame width, so the
		// frame sprite is centered in it.
		slotX = new int[] { originX + ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originX + ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originX + 15 * cellSize - ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originX + 15 * cellSize - ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1) };
		slotY = new int[] { originY + 15 * cellSize - ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originY + ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originY + ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1),
						originY + 15 * cellSize - ((5 * cellSize) >> 1) - (LudoGameScreen.frameWidth >> 1) };
		slotOffsetX = new int[] { LudoGameScreen.frameWidth / 3, LudoGameScreen.frameSprite.getWidth() / 3,
				(LudoGameScreen.frameWidth / 3) << 1, (LudoGameScreen.frameSprite.getWidth() / 3) << 1 };
		slotOffsetY = new int[] { (LudoGameScreen.frameWidth / 3) << 1, LudoGameScreen.frameWidth / 3, LudoGameScreen.frameWidth / 3, (LudoGameScreen.frameWidth / 3) << 1 };
		// The font offset shifts every slot down by the same amount.
		for (int i = 0; i < 4; i++) slotOffsetY[i] += LudoGameScreen.fontOffset;
	}
	
	/** Paints the static backdrop. */
	public final void paint(Graphics g)
	{
		// paint start color
		for (int i = 0; i < game.players.length; i++)
		{
			// Rotates the color index so this layout's own seat is painted in rectangle 0 and slot
			// 0. With playerIndex 2 and four players, i = 0 uses color 2 and i = 2 uses color 0.
			int siblingIndex = playerIndex + i;
			if (siblingIndex >= game.players.length) siblingIndex -= game.players.length;
			g.setColor(LudoGameScreen.COLORS[siblingIndex]);
			g.fillRect(originX + rectX[i] * cellSize + LudoGameScreen.glyphOffsets[i],
					originY + rectY[i] * cellSize + LudoGameScreen.glyphOffsets[i + 4],
					rectWidth[i] * cellSize + LudoGameScreen.glyphOffsets[i + 8],
					rectHeight[i] * cellSize + LudoGameScreen.glyphOffsets[i + 12]);
			LudoGameScreen.frameSprite.setFrame(siblingIndex);
			LudoGameScreen.frameSprite.setPosition(slotX[i], slotY[i]);
			LudoGameScreen.frameSprite.paint(g);
		}
		// paint pointer
		LudoGameScreen.optionSprite.setPosition(centerX - (optionWidth >> 1), centerY - (optionHeight >> 1));
		LudoGameScreen.optionSprite.paint(g);
		// paint backdrop
		g.drawImage(LudoGameScreen.backdropImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
	}
	
	/** Whether any other seat is on this position. */
	public final boolean hasOtherPlayerAt(int pathId, BoardSlot self)
	{
		// A seat is skipped through equals, so only other seats count.
		BoardSlot[] kin = game.players;
		for (int i = 0; i < kin.length; i++)
		{
			BoardSlot foe = kin[i];
			if (!foe.equals(self) && foe.hasPieceAt(pathId)) return true;
		}
		return false;
	}
	
	/** Whether the position is a safe cell. */
	public static boolean isSafe(int pathId)
    {
        // Every yard and lane index is safe, as are the start cells and safeStarts. For example,
        // 13 is safe and 14 is not.
        if (pathId >= homeEntry[0]) return true;
        for (int i = 0; i < startOffsets.length; i++) if (pathId == startOffsets[i]) return true;
        for (int i = 0; i < safeStarts.length; i++) if (pathId == safeStarts[i]) return true;
        return false;
    }
	
	/** Whether piece is in home. */
	public static boolean isHome(int pathId)
    {
        if (pathId >= homeEntry[0] && pathId < homeEntry[3] + 4) return true;
        return false;
    }
	
	/** Computes target position index. */
	public static int nextIndex(Piece p, int offset)
    {
        // A yard piece always goes to its seat's start cell, whatever the offset. Otherwise, once
        // an onBoard piece passes safeSpots it turns into its lane. Seat 0 at 48 with offset 4
        // gives 68 + 4 - 2 - 1 = 69 (49, 50, 68, 69). Other results wrap at 52: 50 + 3 gives 1.
        // onBoard is what stops a seat whose start lies past its safeSpots from turning in before
        // it has gone round.
        int kind = p.owner.level;
        int res = p.position + offset;
        if (offset >= 0)
        {
            if (isHome(p.position)) return startOffsets[kind];
            if (p.onBoard && res > safeSpots[kind])
            {
                if (p.position < finishEntry[kind]) return finishEntry[kind] + offset - (safeSpots[kind] - p.position) - 1;
                return res;
            }
            if (res >= homeEntry[0]) return res - homeEntry[0];
            return res;
        }
        // Backward moves wrap below zero: -2 becomes 50.
        if (res < 0) return res + homeEntry[0];
        return res;
    }
	
	/** Returns the screen x coordinate of a position. */
	public final int getX(int pathId)
    {
        // Cells are centered by half a cell, but special positions sit on a grid line: column 6
        // gets no offset and any other column gets a full cell.
        byte alignment = columns[pathId];
        int diff = cellSize >> 1;
        if (isSpecial(pathId)) diff = (alignment == 6 ? 0 : cellSize);
        if (isHome(pathId))
        {
            // The slot index works out to pathId - homeEntry[i]. For 57 the first match is i = 1
            // (57 < 60), giving slot 4 - (60 - 57) = 1.
            for (int i = 0; i < homeEntry.length; i++) if (pathId < homeEntry[i] + 4) return slotX[i] + slotOffsetX[4 - ((homeEntry[i] + 4) - pathId)];
            return 0;
        }
        return originX + alignment * cellSize + diff;
    }
	
	/** Returns the screen y coordinate of a position. */
	public final int getY(int pathId)
    {
        byte alignment = rows[pathId];
        int diff = cellSize >> 1;
        boolean vspecial = false;
        for (int i = 0; i < verticalSpecial.length; i++)
        {
        	if (verticalSpecial[i] == pathId)
        	{
        		vspecial = true;
        		break;
        	}
        }
        if (vspecial) diff = (alignment == 6 ? 0 : cellSize);
        if (isHome(pathId))
        {
            for (int i = 0; i < homeEntry.length; i++) if (pathId < homeEntry[i] + 4) return slotY[i] + slotOffsetY[4 - ((homeEntry[i] + 4) - pathId)];
            return 0;
        }
        return originY + alignment * cellSize + diff;
    }
	
	/** Whether pieces at the position are spread along the x axis. */
	public static boolean isSpecial(int pathId)
    {
        for (int i = 0; i < horizontalSpecial.length; i++) if (horizontalSpecial[i] == pathId) return true;
        return false;
    }
	
	/** Handles a piece that has finished its move. */
	public final void onLand(Piece p)
    {
        BoardSlot owner = p.owner;
        // The last lane cell: for seat 0 this is 68 + 5 = 73. The owner finishes only when all of
        // its units sit on it.
        if (p.position == finishEntry[owner.level] + 6 - 1)
        {
        	boolean finished = true;
        	Piece[] units = owner.units;
        	for (int i = 0; i < units.length; i++)
        	{
        		if (units[i].position != p.position)
        		{
        			finished = false;
        			break;
        		}
        	}
        	game.spawnParticles(p.bounds.x + p.bounds.width / 2, p.bounds.y + p.bounds.height / 2, owner.color);
            if (finished) game.playerFinished(owner);
            else game.nextTurn(false);
            return;
        }
        boolean advance = true;
        if (isHome(p.position)) advance = false;
        else
        {
	        // Only the first other seat found on an unsafe cell is captured. All of its units at
	        // that cell are queued back through setQueue, and the method returns without calling
	        // nextTurn.
	        int occur = 0;
	        if (!isSafe(p.position))
	        {
		        BoardSlot[] others = game.players;
		        for (int i = 0; i < others.length; i++)
		        {
		            BoardSlot other = others[i];
		            if (!other.equals(owner) && other.hasPieceAt(p.position))
		            {
		            	Piece[] units = other.units;
		            	for (int z = 0; z < units.length; z++) if (units[z].position == p.position) occur++;
		            	Piece[] falling = new Piece[occur];
		            	occur = 0;
		            	for (int z = 0; z < units.length; z++) if (units[z].position == p.position) falling[occur++] = units[z];
		                other.setQueue(falling);
		                break;
		            }
		        }
	        }
	        
	        if (occur != 0) return;
	        claimCell(p.position);
            // Passes true unless the owner rolled a six; landing in a yard passes false.
            if (owner.diceValue != 6) advance = true;
	        else advance = false;
        }
        game.nextTurn(advance);
    }
	
	/** Arranges pieces sharing a safe cell side by side. */
	public final void claimCell(int pathId)
	{
		// Lane, yard and unsafe cells are left alone. The count is of seats present, not pieces.
		if (pathId >= homeEntry[0] || !isSafe(pathId)) return;
		int all = 0;
		BoardSlot[] kin = game.players;
		for (int i = 0; i < kin.length; i++) if (kin[i].hasPieceAt(pathId)) all++;
		// The rank k rises once per seat, so pieces of one seat share a rank and overlap. With
		// seats A and C at 13, all = 2; A's pieces get rank 1 and C's get rank 2, and both are
		// marked stacked.
		int k = 1;
		for (int i = 0; i < kin.length; i++)
		{
			Piece[] pieces = kin[i].units;
			boolean order = false;
			for (int j = 0; j < pieces.length; j++)
			{
				Piece p;
				if ((p = pieces[j]).position == pathId)
				{
					p.stacked = (all > 1);
					p.updateSprite();
					Rect b = p.slotBounds(pathId, k, all);
					p.bounds.x = b.x;
					p.bounds.y = b.y;
					order = true;
				}
			}
			if (order) k++;
		}
	}
}
