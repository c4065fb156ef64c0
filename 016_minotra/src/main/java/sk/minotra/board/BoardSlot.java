/*
 * One player's corner of the board: its four pieces, the dice panel beside the corner and the roll
 * state. update makes the panel blink while this slot is the active one and steps the roll
 * animation started by rollDice; when the animation ends it draws a new dice value and calls
 * game.chooseMove. movePiece, setQueue and finishUnit move pieces on the shared board, and
 * mergeUnits then folds pieces on one cell into a single visible piece with a stack count. setup
 * must run before update or paint, because it fills the units array that both loops read, and
 * layout sets the positions paint draws at.
 */
package sk.minotra.board;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameView;
import sk.minotra.game.LudoGameScreen;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

public final class BoardSlot {
    public boolean animating;
    public int level; // corner: 0=bottom left, 1=top left, 2=top right, 3=bottom right
    private LudoGameScreen game;
    public Rect bounds;
    public Piece[] units;         // the four pieces of this corner
    public Piece[] movablePieces;     // pieces offered for the move, cleared once one is chosen
    public int type;             // 2 = not drawn
    public int state;
    public int rank;
    private int blinkTimer;
    public int color;
    public int diceValue;
    private boolean blinkOn;
    private int labelY;
    private int centerX;
    private int centerY;
    private int delay;
    private Piece[] queue;
    private int numAdd;
    public String name;

    public BoardSlot(int type, int color, String name, LudoGameScreen g) {
    	this.type = type;
        this.color = color;
        this.name = name;
        this.game = g;
        // Starts in 1..6, so paint's buttonSprite frame diceValue - 1 is valid before the first
        // roll.
        this.diceValue = 1 + Rand.nextBelow(6);
        this.bounds = new Rect(0, 0, LudoGameScreen.buttonSprite.getWidth(), LudoGameScreen.buttonSprite.getHeight());
        // Entries stay null until setup creates the pieces.
        this.units = new Piece[4];
    }

    public final void update(long elapsed, BoardSlot active) {
        // Only the active slot blinks; any other slot is forced to the unlit state.
        if (this.equals(active)) {
            this.blinkTimer = (int) (this.blinkTimer + elapsed);
            // Toggles every 500 ms and drops the remainder: with 30 ms frames, the 17th frame
            // reaches 510, flips and restarts at 0.
            if (this.blinkTimer >= 500) {
                this.blinkOn = !blinkOn;
                this.blinkTimer = 0;
            }
        } else if (blinkOn) {
            this.blinkOn = false;
        }
        if (animating) {
            this.delay = (int) (this.delay + elapsed);
            // A pending save ends the roll at once; chooseMove receives true only for a slot whose
            // type is not 0 and when no save is pending.
            if ((LudoGameScreen.iconSprite.getFrame() == LudoGameScreen.iconSprite.getFrameSequenceLength() - 1) || this.game.savePending) {
                this.delay = 0;
                this.diceValue = 1 + Rand.nextBelow(6);
                this.animating = false;
                LudoGameScreen.iconSprite.setFrame(0);
                this.game.chooseMove((this.type != 0) && !this.game.savePending);
            }
            else if (this.delay >= 50) {
                LudoGameScreen.iconSprite.nextFrame();
                this.delay -= 50;
            }
        } else if (state != 2) {
            for (int i = 0; i < units.length; i++)
            	units[i].update(elapsed);
        }
    }

    public final void paint(Graphics g) {
    	if (type == 2)
    		return;
        // blinkOn selects the second frame row of the dice grid.
        LudoGameScreen.drawSpriteGridInRect(g, LudoGameScreen.diceSprite, color, blinkOn ? 1: 0, this.bounds, LudoGameScreen.diceWidth, LudoGameScreen.diceHeight);
        game.drawText(g, 5, name, centerX, labelY, 16, 1);
        if (animating) {
            LudoGameScreen.iconSprite.setPosition(centerX - (LudoGameScreen.iconWidth >> 1), labelY + LudoGameScreen.titleFontHeight + LudoGameScreen.margin + (LudoGameScreen.buttonHeight >> 1) - (LudoGameScreen.iconHeight >> 1));
            LudoGameScreen.iconSprite.paint(g);
        } else if (this.rank >= 0) {
            LudoGameScreen.medalSprite.setFrame(this.rank);
            LudoGameScreen.medalSprite.setPosition(centerX - (LudoGameScreen.medalWidth >> 1), centerY - (LudoGameScreen.medalHeight >> 1));
            LudoGameScreen.medalSprite.paint(g);
        } else {
            LudoGameScreen.buttonSprite.setFrame(this.diceValue - 1);
            LudoGameScreen.buttonSprite.setPosition(centerX - (LudoGameScreen.buttonWidth >> 1), centerY - (LudoGameScreen.buttonHeight >> 1));
            LudoGameScreen.buttonSprite.paint(g);
        }
        Piece selected = null;
        for (int i = 0; i < units.length; i++) {
        	Piece u = units[i];
        	if (u.moving)
        		selected = u;
        	else if (u.visible) {
	        	u.paint(g, blinkOn);
	        	// The badge frame is stackCount - 1, centred on the piece.
	        	if (u.stackCount > 1) {
	                LudoGameScreen.starSprite2.setFrame(u.stackCount - 1);
	                LudoGameScreen.starSprite2.setPosition(u.bounds.x + (u.bounds.width >> 1) - (LudoGameScreen.star2Width >> 1), u.bounds.y + (u.bounds.height >> 1) - (LudoGameScreen.star2Height >> 1));
	                LudoGameScreen.starSprite2.paint(g);
	        	}
            }
        }
        // the moving piece is drawn last so it stays on top
        if (selected != null)
        	selected.paint(g, blinkOn);
    }

    /**
     * Creates four new pieces on consecutive home cells starting at homeEntry[level].
     */
    public final void setup(int level) {
        this.level = level;
        this.state = 0;
        this.rank = -1;
        this.delay = 0;
        this.animating = false;
        for (int i = 0; i < units.length; i++) {
            units[i] = new Piece(color, this, game.board);
            units[i].moveTo(BoardLayout.homeEntry[level] + i, false);
        }
    }

    public final void rollDice() {
        this.state = 0;
        this.animating = true;
    }

    /**
     * Requires movablePieces to have been set; clearing it here ends the offer. A home piece goes
     * to this corner's start cell, and any other piece advances by diceValue; a pending save uses
     * moveTo instead of startMove or startHop.
     */
    public final void movePiece(Piece u) {
    	for (int i = 0; i < movablePieces.length; i++)
    		movablePieces[i].selectable = false;
    	movablePieces = null;
        if (BoardLayout.isHome(u.position)) {
            if (game.savePending)
                u.moveTo(BoardLayout.startOffsets[level], true);
            else
                u.startMove(BoardLayout.startOffsets[level]);
        } else if (game.savePending)
            u.moveTo(BoardLayout.nextIndex(u, diceValue), true);
        else {
            // p keeps the cell from before startHop, and that cell is handed to claimCell.
            int p = u.position;
            u.startHop(diceValue);
            game.board.claimCell(p);
            mergeUnits();
        }
    }

    /**
     * Pieces are placed one per call, from the end of the queue backwards; finishUnit requests the
     * next until numAdd is 0, then lets the board resolve the landing.
     */
    public final void setQueue(Piece[] queue) {
        this.queue = queue;
        this.numAdd = queue.length;
        addUnitsToBoard();
    }

    public final void finishUnit(Piece added) {
        if (numAdd > 0)
            addUnitsToBoard();
        else {
        	game.board.onLand(added);
        	mergeUnits();
        }
    }

    public final boolean hasPieceAt(int position) {
        for (int i = 0; i < units.length; i++)
            if (units[i].position == position)
                return true;
        return false;
    }

    // Pieces standing on the same cell are shown as one piece with a stack count.
    public final void mergeUnits() {
        // newUnits collects the first non-moving piece at each cell; later pieces on that cell are
        // hidden and add to its stackCount. With pieces at 5, 5, 9, 5, the first gets a count of
        // 3, the second and fourth are hidden, and the one at 9 keeps 1.
        int index = 0;
        Piece[] newUnits = new Piece[units.length];
        for (int i = 0; i < units.length; i++) {
            Piece u = units[i];
            boolean found = true;
        	// A moving piece is never merged and stays visible with a count of 1.
        	if (u.moving)
				u.stacked = false;
        	else {
	        	for (int j = 0; j < index; j++) {
	        		Piece w;
	        		if (!(w = newUnits[j]).moving && u.position == w.position) {
	        			u.visible = false;
	        			w.stackCount++;
	        			w.updateSprite();
	        			found = false;
	        		}
	        	}
        	}
        	if (found) {
                newUnits[index++] = u;
    			u.visible = true;
        		u.stackCount = 1;
    			u.updateSprite();
        	}
        }
    }

    public final void layout(int offset, Rect size) {
    	// Squares the grid size to its larger side; an offset of 0 falls back to the board's
    	// originX.
    	size.width = size.height = Math.max(size.width, size.height);
    	if (offset == 0)
    		offset = game.board.originX;
		// Centres the dice grid vertically in a band originY tall: with originY 40, size 2 and
		// diceHeight 12, the result is 20 - 12 = 8.
		int centerY = (game.board.originY >> 1) - (size.height * LudoGameScreen.diceHeight >> 1);
		switch (this.level) {
		// Bottom corners 0 and 3 use the same offset below the 15 board cells, and right corners 2
		// and 3 mirror the x from the screen's right edge.
		case 0:
			this.bounds.x = offset;
			this.bounds.y = game.board.originY + game.board.cellSize * 15 + centerY;
			break;
		case 1:
			this.bounds.x = offset;
			this.bounds.y = centerY;
			break;
		case 2:
			this.bounds.x = GameView.screenWidth - offset - size.width * LudoGameScreen.diceWidth;
			this.bounds.y = centerY;
			break;
		case 3:
			this.bounds.x = GameView.screenWidth - offset - size.width * LudoGameScreen.diceWidth;
			this.bounds.y = game.board.originY + game.board.cellSize * 15 + centerY;
			break;
		default:
			break;
		}
		this.bounds.width = this.bounds.height = size.width;
		// Centres the block of name text, margin and dice face inside the grid; centerY then marks
		// the middle of the dice face under the name.
		this.labelY = this.bounds.y + (this.bounds.height * LudoGameScreen.diceHeight >> 1) - (LudoGameScreen.titleFontHeight + LudoGameScreen.margin + LudoGameScreen.buttonHeight >> 1);
		this.centerX = this.bounds.x + (size.width * LudoGameScreen.diceWidth >> 1);
		this.centerY = this.labelY + LudoGameScreen.titleFontHeight + LudoGameScreen.margin + (LudoGameScreen.buttonHeight >> 1);
	}

	/**
	 * Gathers the corner's home cells that no piece occupies and sends the next queued piece to a
	 * random one of them.
	 */
	private void addUnitsToBoard() {
        // home cells of this corner that no piece occupies
        int[] indices = new int[4];
        int numFree = 0;
        for (int i = 0; i < units.length; i++) {
        	boolean found = true;
        	int free = BoardLayout.homeEntry[this.level] + i;
            for (int j = 0; j < units.length; j++)
                if (units[j].position == free) {
                	found = false;
                	break;
                }
            if (found)
            	indices[numFree++] = free;
        }
        // With a save pending, the piece is placed by moveTo and mergeUnits is skipped.
        if (this.game.savePending) {
	    	queue[--numAdd].moveTo(indices[Rand.nextBelow(numFree)], true);
	    	return;
        }
    	queue[--numAdd].startMove(indices[Rand.nextBelow(numFree)]);
        mergeUnits();
	}

    public BoardSlot() {}

    // Marks every entry as unused.
    public static void clearArray(int[] values) {
        for (int i = 0; i < values.length; i++)
            values[i] = -9999999;
    }

}
