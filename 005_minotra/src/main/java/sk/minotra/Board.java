/*
 * Runs the falling-block playfield: a 10-column by 19-row grid of piece kinds, plus per-cell
 * clearing animation, bonus markers and falling shot cells. start lays out the board and resets
 * all state. update is called each frame with the elapsed milliseconds; it moves and locks the
 * active piece, advances the left-to-right clearing wave, collapses finished rows with a sliding
 * offset and scores them. When nothing is moving, update swaps the preview piece in and checks it
 * for a collision at spawn. Touch input comes through enableTouch, onDrag and onRelease, which set
 * flags and counters that update consumes; paint draws the same arrays, and save and load stream
 * every field in one fixed order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.menu.GameScreen;
import sk.minotra.storage.Persistable;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

public final class Board implements Persistable
{
	/**
	 * Cell side in pixels, taken from the block sprite width in start; every board pixel position
	 * is a multiple of it.
	 */
	private static int cellSize;
	/**
	 * Screen rectangle of the board, set in start: left edge at Layout.offsetX, vertically
	 * centred, 10 by 19 cells.
	 */
	public static Rect viewport;
	
	/**
	 * Piece kind per cell, indexed [column][row] with row 0 at the top; -1 means empty.
	 */
	private byte[][] cells = new byte[10][19];
	private int[] rowShift = new int[19];           ///< used for any row-shifting in Y axe
	/**
	 * 0 is idle, 1 to 5 are clearing frames, and -1 means the cell has finished clearing and its
	 * row waits to be collapsed.
	 */
	private byte[][] cellStates = new byte[10][19]; ///< used for any cell-state after Tetromino was mounted on the Board - explosion, animation etc 
	/**
	 * 4 means the cell holds a bonus marker, which flies to the timer when its row clears.
	 */
	private byte[][] marked = new byte[10][19];
	/**
	 * Nonzero where a shot cell is falling; it moves one row per update.
	 */
	private byte[][] pendingFall = new byte[10][19];
	/**
	 * Kind code of the piece that fired the current shot, read when the shot lands.
	 */
	private byte shotKind;
	/**
	 * Maps a cellStates value to a frame offset within the six frames each piece kind has in the
	 * block sprite.
	 */
	private static final int[] frameOffsets = new int[] { 0, 1, 2, 3, 4, 5 };
	
	private int gameMode;
	private Tetromino current;
	private Tetromino next;
	private int score;
	private int level;
	private int linesLeft;
	
	/**
	 * Milliseconds accumulated toward the next gravity step.
	 */
	private long dropTimer;
	/**
	 * Set while a slide-down is held, which makes the piece fall one row every update.
	 */
	private boolean dropRequested;
	/**
	 * Set by a quick release after a slide-down; the next update drops the piece to the bottom and
	 * locks it.
	 */
	private boolean tapped;
	/**
	 * A negative value repeats left moves and a positive value repeats right moves, once every 200
	 * ms; zero means no repeat.
	 */
	private int moveCooldown;

	/**
	 * Set when a newly spawned piece overlaps the stack; isGameOver then reports true.
	 */
	private boolean blocked;
	/**
	 * Remaining time in milliseconds; only mode 1 counts it down.
	 */
	private long timeLeft;
	
	/**
	 * True from touch start until any slide is recognised; a release while it is still true is
	 * treated as a tap.
	 */
	private boolean dragging;
	/**
	 * Gate for onDrag, opened by enableTouch and closed on release or when the next piece spawns.
	 */
	private boolean touchReady;
	/**
	 * Milliseconds after the first slide-down during which a release triggers a hard drop.
	 */
	private int tapWindow;

	public final void start(int gameMode)
	{
		this.gameMode = gameMode;
		cellSize = GameResources.sprites[4].getWidth();

		int boardHeight = 19*cellSize;
		// Half of the leftover height, so the board is vertically centred; e.g. a 320 pixel screen
		// with 16 pixel cells gives (320-304)/2 = 8.
		int boardTemplateY = (MainCanvas.screenHeight-boardHeight)>>1;
		viewport = new Rect(Layout.offsetX, boardTemplateY, 10*cellSize, 19*cellSize);
		ParticleSystem.reset();
		
		ScoreLabels.setFont(GameResources.fonts[1]);
		EffectPool.reset();
		
		score = 0;
		// Mode 1 starts at level 3 and stays there, because only mode 0 raises the level.
		level = (gameMode == 0 ? 0 : 3);
		linesLeft = 10;
		
		dropTimer = 0;
		dropRequested = false;
		tapped = false;
		moveCooldown = 0;
		
		blocked = false;
		timeLeft = 90000;
		
		for(int j = 0; j < 19; ++j)
		{
			rowShift[j] = 0;
			for(int i = 0; i < 10; ++i)
			{
				cells[i][j] = -1;
				cellStates[i][j] = 0;
				marked[i][j] = 0;
				pendingFall[i][j] = 0;
			}
		}
		
		dragging = false;
		touchReady = false;
		tapWindow = 0;
		
		// Both pieces are created here and then reused by swapping, so load relies on start having
		// run first.
		current = new Tetromino();
		next = new Tetromino();
	}

    public final void update(long et)
    {
		if (et < 1000) // timers skip too long elapsedTime situations
		{
			if (gameMode == 1) timeLeft -= et;
			dropTimer += et;
			if (tapWindow > 0) tapWindow -= et;
		}
        if (moveCooldown < 0) // delayed move left
        {
            // Counts up from a negative value; each time it reaches zero it is pushed back by 200
            // ms and the piece steps left if nothing blocks it.
            moveCooldown += et;
            if (moveCooldown >= 0)
            {
                moveCooldown -= 200;
                if (canMoveLeft(current.getShapeMask())) current.moveLeft();
            }
        }
        else if (moveCooldown > 0) // delayed move right
        {
            moveCooldown -= et;
            if (moveCooldown <= 0)
            {
                moveCooldown += 200;
                if (canMoveRight(current.getShapeMask())) current.moveRight();
            }
        }
        // current stops only if it hits a stack or reaches the bottom
        boolean onIdle = true;
        if (current.isActive()) // only if current is active...
        {
            onIdle = false;
            // The gravity interval is 800 - 80*level ms, e.g. 560 ms at level 3. A soft drop or a
            // tap forces a step at once.
            if ((dropTimer > 800 - (level<<6) - (level<<4)) || dropRequested || tapped) // dropSpeed is based on game level
            {
				// Forced steps restart the timer. Timed steps subtract one interval, so leftover
				// time carries into the next step.
				if (dropRequested || tapped) dropTimer = 0;
                else dropTimer -= 800 - (level<<6) - (level<<4);
				
				while (tapped && canFall()) current.moveDown();
				// After the hard-drop loop canFall is false, so the piece locks in this same
				// update.
				tapped = false;
                if (canFall()) current.moveDown();
                else
                {
                	// The piece is copied into the grid before it is removed, because
                	// transferTetromino reads its position and mask.
                	transferTetromino();
                    current.remove();
                }
            }
        }
		
		// advance clearing animations and falling bomb cells
		for(int j = 18; j >= 0; --j)
		{
			for(int i = 0; i < 10; ++i)
			{
				if (cellStates[i][j] > 0)
				{
					onIdle = false;
					// A state below 5 advances one frame; a state of 5 becomes -1, which ends that
					// cell's animation.
					if (cellStates[i][j] < frameOffsets.length-1)
					{
						++cellStates[i][j];
						// A cell reaching frame 2 starts its right neighbour at 1 and leaves the
						// row, so the wave advances one column per update. Column 9 therefore
						// finishes last.
						if (cellStates[i][j] == 2 && i < 9)
						{
							cellStates[i+1][j] = 1;
							break;
						}
					}
					else cellStates[i][j] = -1;
				}
				if (pendingFall[i][j] != 0) // make fall only if not on floor/roof
				{
					onIdle = false;
					// Rows are scanned bottom-up, so a shot moved to row j+1 is not visited again
					// in this update and falls only one row per call.
					if (j != 18 && cells[i][j+1] < 0)
					{
						pendingFall[i][j] = 0;
						pendingFall[i][j+1] = 1;
					}
					else
					{
						pendingFall[i][j] = 0;
						// A landing shot of kind 1 fills its cell with a random kind from 0 to 6;
						// kind 2 instead empties the cell it landed on.
						if (shotKind == 1) cells[i][j] = (byte)RandomUtil.nextInt(7);
						else if (shotKind == 2 && j < 18) cells[i][j+1] = -1;
					}
				}
			}
		}

        // collapse cleared rows from the bottom of the board, counting them
        int emptyLines = 0;
        for (int j = 18; j >= 0; --j)
        {
            // Column 9 ends the wave, so -1 there means the whole row has cleared. emptyLines
            // counts the cleared rows found so far from the bottom.
            if (j - emptyLines >= 0 && cellStates[9][j-emptyLines] == -1) ++emptyLines;
			if (emptyLines > 0)
			{
				// Each moved row is drawn raised by the distance it dropped, then slides down as
				// rowShift decays.
				rowShift[j] = -cellSize*emptyLines;
				for(int i = 0; i < 10; ++i)
				{
					cells[i][j] = (j - emptyLines < 0 ? (byte)-1 : cells[i][j - emptyLines]);
					cellStates[i][j] = (j - emptyLines < 0 ? (byte)0 : cellStates[i][j - emptyLines]);
					marked[i][j] = (j - emptyLines < 0 ? (byte)0 : marked[i][j - emptyLines]);
				}
				// If the row just copied down is itself cleared, j is repeated; the next pass
				// counts that row and copies from one row higher.
				if (j - emptyLines >= 0 && cellStates[9][j-emptyLines] == -1) ++j;
			}
        }
		if (gameMode == 0) // cleared lines raise the level
		{
			// Mode 0 scoring scales with level+1; e.g. two lines at level 2 give 100*3 = 300, and
			// four lines give 4*300 = 1200 per level step.
			if (emptyLines == 1)      {                   score += 40 *(level+1);}
			else if (emptyLines == 2) {                  score += 100 *(level+1);}
			else if (emptyLines == 3) {                  score += 300 *(level+1);}
			else if (emptyLines > 3)  { score += emptyLines*(300+100*(emptyLines-4))*(level+1);}
			linesLeft -= emptyLines;
			// Overflow carries over; e.g. with 2 lines left, clearing 3 gives -1, so the level
			// rises and 9 lines remain.
			if (linesLeft <= 0)
			{
				++level;
				linesLeft += 10;
			}
		}
		else
		{
			// Mode 1 keeps the level at 3, so one line is worth 200.
			if (emptyLines == 1)      {                   score += 50 *(level+1);}
			else if (emptyLines == 2) {                  score += 200 *(level+1);}
			else if (emptyLines == 3) {                  score += 500 *(level+1);}
			else if (emptyLines == 4) {                 score += 1200 *(level+1);}
		}
		for(int j = 0; j < 19; ++j)
		{
			if (rowShift[j] < 0)
			{
				// Each update closes a quarter cell of the offset, so a row dropped two cells
				// slides for eight updates.
				rowShift[j] += cellSize/4;
				if (rowShift[j] >= 0)
				{
					rowShift[j] = 0;
				}
				else onIdle = false;
			}
		}

        // check if all cellStates are 0 -> transfer next to current; spawn random next
        if (onIdle)
        {
            // Reached only when no piece is active and no cell animates, falls or slides.
            dropTimer = 0;
			touchReady = false;

            // The two pieces swap, so the old object becomes the new preview after reset.
            Tetromino temp = current;
            current = next;
            next = temp;
            next.reset();
			dropRequested = false;
			
            if (gameMode == 1) // timed mode also spawns special pieces
            {
				// In mode 1 the preview becomes kind 1, 2 or 3 with a 5% chance each, and kind 4
				// with 15%.
				final int r = RandomUtil.nextInt(100);
				if (r < 5)
				{
					next.setKind((byte)1);
				}
				else if (r < 10)
				{
					next.setKind((byte)2);
				}
				else if (r < 15)
				{
					next.setKind((byte)3);
				}
				else if (r < 30)
				{
					next.setKind((byte)4);
				}
            }
			
			// Mask index r maps to column offset r%4 and row offset r/4, with index 15 in the
			// lowest bit, so shifting right walks from index 15 down to 0. Any overlap ends the
			// game.
			int row = 15;
			int tempShapeMask = current.getShapeMask();
			while (row >= 0)
			{
				if ((tempShapeMask & 0x0001) != 0 && 
					cells[current.getColumn() + row % 4][current.getRow() + row/4] >=  0) 
				{
					blocked = true;
					break;
				}
				tempShapeMask = tempShapeMask >> 1;
				--row;
			}
        }
		ParticleSystem.update();
		ScoreLabels.update();
		EffectPool.update();
		int bonusTime;
		// Each arrived bonus marker adds 5 seconds, shown as a floating label.
		if ((bonusTime = EffectPool.collectArrived()) > 0)
		{
            ScoreLabels.add("+"+Integer.toString(bonusTime*5)+"s", GameScreen.centerX, GameScreen.row2Y, -MainCanvas.screenHeight/5, -(MainCanvas.screenWidth>>1), 20);
			timeLeft += bonusTime*5*1000;
		}
    }

    /**
     * Tests each occupied cell of the active piece against the floor and the cell below. A kind-3
     * piece may pass a blocking cell when some cell further down that column is empty, and the
     * method then returns true at once.
     */
    private boolean canFall()
    {
        int row = 15;
        int tempShapeMask = current.getShapeMask();
        while (row >= 0)
        {
            if ((tempShapeMask & 0x0001) != 0)
            {
                if (current.getRow() + row/4 >= 18) return false;
                if (cells[current.getColumn() + row % 4][current.getRow() + row/4 + 1] >= 0)
				{
					if (current.getKindCode() == 3)
					{
						for(int i = current.getRow() + row/4 + 2; i < 19; ++i)
						{
							if (cells[current.getColumn() + row % 4][i] < 0) return true;
						}
				    }
					return false;
				}
            }
            tempShapeMask = tempShapeMask >> 1;
            --row;
        }
        return true;
    }
	
	/**
	 * Writes the active piece into cells and its bonus marker into marked, then flags each full
	 * row by starting its clearing wave at column 0. Marked cells in full rows launch a flying
	 * effect toward the timer label. Its velocity is the distance shifted left by 8 and divided by
	 * 10, the same count passed as the last argument.
	 */
	private void transferTetromino()
	{
		int row = 15;
		int tempShapeMask = current.getShapeMask();
		byte kindCode = current.getTypeIndex();
		byte putMarkAtIndex = current.getMarkIndex();
		while (row >= 0)
		{
			if ((tempShapeMask & 0x0001) != 0)
				cells[current.getColumn() + row % 4][current.getRow() + row/4] = kindCode ;
			tempShapeMask = tempShapeMask >> 1;
			if (putMarkAtIndex == row) marked[current.getColumn() + row % 4][current.getRow() + row/4] = 4 ;
			--row;
		}
		// mark every full row for clearing
		for (int j = 0; j < 19; ++j)
		{
			boolean full = true;
			for(int i = 0; i < 10; ++i)
			{
				if (cells[i][j] < 0)
				{
					full = false;
					break;
				}
			}
			if (full)
			{
				cellStates[0][j] = 1;
				for(int i = 0; i < 10; ++i)
				{
					if (marked[i][j] == 4)
					{
						final int cellX = viewport.x + i*cellSize + (cellSize>>1), cellY = viewport.y + j*cellSize + (cellSize>>1);
						EffectPool.spawn(GameResources.images[17], cellX, cellY, 
							((GameScreen.centerX-cellX)<<8)/10, ((GameScreen.row2Y-cellY)<<8)/10, 10);
						marked[i][j] = 0;
					}
				}
			}
		}
	}

    /**
     * Draws inside the board clip: the background, settled cells offset by their row slide, shot
     * cells as small rectangles, then the active piece at its unshifted grid position.
     */
    public final void paint(Graphics gfx)
    {
		gfx.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
		gfx.drawImage(GameResources.images[21], viewport.centerX(), viewport.centerY(), Graphics.VCENTER | Graphics.HCENTER);

		final Sprite gSprite = GameResources.sprites[4];
		final Image flashIc = GameResources.images[17];
        for (int j = 0; j < 19; ++j)
        {
            for(int i = 0; i < 10; ++i)
            {
				final int cellX = viewport.x + i*cellSize, cellY = viewport.y + j*cellSize + rowShift[j];
				if (pendingFall[i][j] != 0) gfx.fillRect(cellX+(cellSize>>1)-4, cellY+(cellSize>>1)-5, 8, 10);
				if (cells[i][j] >= 0 && cellStates[i][j] >= 0)
				{
					// The frame is kind*6 plus the clearing offset; cells in state -1 were skipped
					// above.
					gSprite.setFrame(cells[i][j]*6 + frameOffsets[cellStates[i][j]]);
					gSprite.setPosition(cellX, cellY );
					gSprite.paint(gfx);
					if (marked[i][j] == 4)
					{
						gfx.drawImage(flashIc, cellX+(cellSize>>1), cellY+(cellSize>>1), Graphics.VCENTER | Graphics.HCENTER);
					}
				}
            }					
        }
        if (current.isActive())
        {
            int row = 15;
            int tempShapeMask = current.getShapeMask();
            byte putMarkAtIndex = current.getMarkIndex();
            gSprite.setFrame(current.getTypeIndex()*6);
            while (row >= 0)
            {
                if ((tempShapeMask & 0x0001) != 0)
                {
                    final int cellX = viewport.x + (current.getColumn() + row % 4)*cellSize, cellY = viewport.y + (current.getRow() + row/4)*cellSize;
					gSprite.setPosition(cellX, cellY);
					gSprite.paint(gfx);
					if (row == putMarkAtIndex)
					{
						gfx.drawImage(GameResources.images[17], cellX+(cellSize>>1), cellY+(cellSize>>1), Graphics.VCENTER | Graphics.HCENTER);
					}
                }
                tempShapeMask = tempShapeMask >> 1;
                --row;
            }
        }
		ParticleSystem.render(gfx);
		// The clip is widened again so that labels and effects can be drawn outside the board.
		gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		ScoreLabels.paint(gfx);
		EffectPool.draw(gfx);
	}

    /**
     * Returns false if any occupied cell of the mask is in column 0 or has a filled cell to its
     * left. Cells past column 9 are ignored, so a rotated mask hanging off the right edge can
     * still be pushed left during rotation.
     */
    private boolean canMoveLeft(int shapeMask)
    {
        int row = 15;
        while (row >= 0)
        {
            if ((shapeMask & 0x0001) != 0)
            {
                if (current.getColumn() + row % 4 > 9)
                {
                    // cells beyond the right edge are skipped
                    shapeMask = shapeMask >> 1;
                    --row;
                    continue;
                }
                else if (current.getColumn() + row % 4 <= 0) return false;
                else if (cells[current.getColumn() + row % 4 - 1][current.getRow() + row/4] >= 0) return false;
            }
            shapeMask = shapeMask >> 1;
            --row;
        }
        return true;
    }

    /**
     * Mirror of canMoveLeft for the right edge; cells left of column 0 are ignored.
     */
    private boolean canMoveRight(int shapeMask)
    {
        int row = 15;
        while (row >= 0)
        {
            if ((shapeMask & 0x0001) != 0)
            {
                if (current.getColumn() + row % 4 < 0)
                {
                    // cells beyond the left edge are skipped
                    shapeMask = shapeMask >> 1;
                    --row;
                    continue;
                }
                else if (current.getColumn() + row % 4 >= 9) return false;
                else if (cells[current.getColumn() + row % 4 + 1][current.getRow() + row/4] >= 0) return false;
            }
            shapeMask = shapeMask >> 1;
            --row;
        }
        return true;
    }

	public final void enableTouch()
	{
		dragging = true;
		touchReady = true;
	}
	
	/**
	 * Distances are measured from MainCanvas.pointerX and pointerY. A downward slide of two cells
	 * requests a soft drop and, when first detected, opens a 100 ms tap window. Each cell of
	 * horizontal slide moves the piece one column and shifts pointerX by one cell, so a long drag
	 * steps repeatedly.
	 */
	public final void onDrag(int x, int y)
	{
		if (!touchReady) return;
		// if slide down detected
		if ((y - MainCanvas.pointerY) >= (cellSize<<1))
		{
			if (!dropRequested)
			{
				tapWindow = 100;
			}
			dragging = false;
			dropRequested = true;
			return;
		}
		
		if ((x - MainCanvas.pointerX) >= cellSize)           // if slide right detected
		{
			dragging = false;
			MainCanvas.pointerX += cellSize;
			if (canMoveRight(current.getShapeMask())) current.moveRight();
		}
		else if ((x - MainCanvas.pointerX) <= -cellSize)           // if slide left detected
		{
			dragging = false;
			MainCanvas.pointerX -= cellSize;
			if (canMoveLeft(current.getShapeMask())) current.moveLeft();
		}
	}
	
	/**
	 * A release with no slide is a tap: kind 1 and 2 pieces fire a shot, and other pieces try to
	 * rotate. A release after a slide-down, while the tap window is open, sets tapped, which
	 * update turns into a hard drop.
	 */
	public final void onRelease()
	{
		touchReady = false;
		dropRequested = false;
		if (dragging)
		{
			if (current.isActive())
			{
				if (current.getKindCode() == 1 || current.getKindCode() == 2)
				{
					// The shot starts just below the piece's second column, and only if that cell
					// is empty.
					if (current.getRow() + 1 < 19 && cells[current.getColumn() + 1][current.getRow() + 1] == -1)
					{
						pendingFall[current.getColumn() + 1][current.getRow() + 1] = 1;
						shotKind = current.getKindCode();
					}
					return;
				}
				
            	// check if we can perform rotation; push left or right if necessary
				int row = 15;
				// The rotated mask is tested before rotating. The piece is pushed right when a
				// cell lies left of the board and pushed left while one lies past column 9; the
				// test fails if a push is blocked or a cell is below the floor or on a filled
				// cell.
				int tempShapeMask = current.peekShapeMask();
				boolean canPerform = true;
				byte originalColumn = current.getColumn();
				scan:
				while (row >= 0)
				{
					if ((tempShapeMask & 0x0001) != 0)
					{
						if (current.getColumn() + row % 4 < 0)
						{
							if (!canMoveRight(current.peekShapeMask())) { canPerform = false; break; }
							current.moveRight();
						}
						byte columnBeforePush = current.getColumn();
						while (current.getColumn() + row % 4 > 9)
						{
							if (!canMoveLeft(current.peekShapeMask())) { current.setColumn(columnBeforePush); canPerform = false; break scan; }
							current.moveLeft();
						}
						
						if (current.getRow() + row/4 > 18) { canPerform = false; break; }
						if (cells[current.getColumn() + row % 4][current.getRow() + row/4] >= 0) { canPerform = false; break; }
					}
					tempShapeMask = tempShapeMask >> 1;
					--row;
				}
				// On failure the column is restored, which undoes any pushes made during the test.
				if (canPerform) current.rotate();
				else current.setColumn(originalColumn);
			}
		}	
		else if (tapWindow > 0) tapped = true;
	}
	
	public final Tetromino getNext(){ return next; } 
	public final int getScore(){ return score; }
	public final int getLevel(){ return level; }
	public final int getLinesLeft(){ return linesLeft; }
	public final int getTimeLeft(){ return (int)(timeLeft/1000); }
	/**
	 * Game over comes from a blocked spawn or, in mode 1, from time running out.
	 */
	public final boolean isGameOver(){ if (!blocked && timeLeft > 0) return false; return true; }
	public final boolean isTimeUp(){ if (timeLeft <= 0) return true; return false; }

	/**
	 * Resets the input state, then reads fields in exactly the order save writes them; current and
	 * next must be the objects created by start.
	 */
	public final void load(DataInputStream is) throws IOException
	{
		touchReady = false;
		dropRequested = false;
		moveCooldown = 0;
		tapped = false;
		dragging = false;
		tapWindow = 0;
		dropTimer = 0;
		
		gameMode = is.readInt();
		score = is.readInt();
		level = is.readInt();
		linesLeft = is.readInt();
		blocked = is.readBoolean();
		timeLeft = is.readLong();
		current.load(is);
		next.load(is);
		for (int j = 0; j < 19; ++j)
		{
			rowShift[j] = is.readInt();
			for(int i = 0; i < 10; ++i)
			{
				cells[i][j] = is.readByte();
				cellStates[i][j] = is.readByte();
				marked[i][j] = is.readByte();
				pendingFall[i][j] = is.readByte();
			}
		}
	}
	
	/**
	 * Field order must stay in step with load.
	 */
	public final void save(DataOutputStream os) throws IOException
	{
		os.writeInt(gameMode);
		os.writeInt(score);
		os.writeInt(level);
		os.writeInt(linesLeft);
		os.writeBoolean(blocked);
		os.writeLong(timeLeft);
		current.save(os);
		next.save(os);
		for (int j = 0; j < 19; ++j)
		{
			os.writeInt(rowShift[j]);
			for(int i = 0; i < 10; ++i)
			{
				os.writeByte(cells[i][j]);
				os.writeByte(cellStates[i][j]);
				os.writeByte(marked[i][j]);
				os.writeByte(pendingFall[i][j]);
			}
		}
	}
	
	public final void saveDefault(DataOutputStream os)
	{
	}
}
