/*
 * Runs a 10x10 gem-clearing board held in parallel [col][row] arrays that update, paint, select
 * and persistence walk together. select flood-fills the same-coloured group under the cursor and
 * marks it clicked; update then steps each clicked cell's animation, drops the column above it
 * once finished, and animates falls and slides through pixel offsets. In mode 0 cleared cells stay
 * empty, gaps between columns close and a near-empty board refills for an extra move; in mode 1
 * cells refill at random and the board is patched to keep matches available. A countdown places a
 * bonus on one matchable cell, fired when clearFrom clears it. init must run first, and setCursor
 * before select.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.storage.Persistable;
import sk.minotra.menu.BonusScreen;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

/**
 * Gem matching game on a 10x10 board. The player clicks a gem and all the
 * connected gems of the same color are removed; the gems above fall down.
 * 
 * Mode 0: removed gems are not replaced, empty columns are closed up and
 * the board is refilled when it is (almost) empty. Clicking a gem that
 * cannot be matched costs a move.
 * 
 * Mode 1: removed gems are replaced by new random ones and the game is
 * limited by time. After gems have fallen, the board is adjusted so that
 * enough matches are available.
 * 
 * From time to time one matchable gem is marked with a bonus hint.
 * 
 * Time steps of 1 second or more are ignored.
 */
public final class GemBoard implements Persistable
{
	/**
	 * Board rectangle in screen pixels, centred by init; setCursor and select test points against
	 * it and paint clips to it. Being static, it holds the values of the latest init call.
	 */
	public static Rect bounds;
	
	/**
	 * Pixel width of one cell, taken from the gem sprite's width; it is also the unit for the fall
	 * and slide offsets.
	 */
	private static int cellSize;
	
	/**
	 * Gem states. A clicked gem advances one state per update until the
	 * last state is reached; then it is removed from the play field.
	 */
	private static final int IDLE = 0;
	/**
	 * countConnected also treats any non-IDLE cell as already visited, and paint indexes
	 * stateFrames with the state, so it must stay below 8.
	 */
	private static final int CLICKED = 1;
	
	/** Gem frame offset for each state */
	private static final int[] stateFrames = new int[] {
			0, 0, 1, 1, 2, 2, 3, 3
	};
	
	/** Explosion frame for each effect timer step */
	private static final int[] effectFrames = new int[] {
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
	};
	
	/**
	 * Set by init to 4 in mode 0 and 5 in mode 1; RandomUtil.nextByte(gemTypes) picks each new
	 * gem's colour.
	 */
	private static int gemTypes; // How many different gems
	
	private byte[][] gems = new byte[10][10]; // Content, -1 is empty
	private byte[][] cellState = new byte[10][10]; // Gem state
	/**
	 * -1 means no explosion; otherwise an index into effectFrames that update advances each tick,
	 * so an effect started at 0 shows for twelve ticks and then returns to -1.
	 */
	private byte[][] effectTimers = new byte[10][10];
	/**
	 * Vertical draw offset per cell in pixels; a negative value draws the gem higher, and update
	 * raises it by cellSize/2 per tick until zero, which animates falling.
	 */
	private int[][] offsetY = new int[10][10];
	/**
	 * Horizontal draw offset per column; update moves it toward zero by cellSize/4 per tick so a
	 * shifted column slides into place.
	 */
	private int[] offsetX = new int[10];
	/**
	 * 0 means no bonus is shown; 1 clears surrounding gems, 2 sends a time bonus icon, 3 doubles
	 * the multiplier.
	 */
	private byte hintType;
	/**
	 * Example: column 3, row 7 is stored as 0x37; the row fits the low four bits because rows are
	 * below 16.
	 */
	private int hintPos; // (col << 4) | row
	private int timer; // Milliseconds until the hint changes
	private int mode; // 0 - board clearing, 1 - timed
	
	/**
	 * Selected cell as col + 10 * row; init puts it at column 4, row 4.
	 */
	private int cursor;
	private int score;
	/**
	 * Score factor for one click: select resets it to 1 and a type 3 bonus doubles it during the
	 * same click.
	 */
	private int multiplier;
	/**
	 * Decreases on a failed click in mode 0 and increases when the board is refilled.
	 */
	private int moves;
	private long timeLeft; // Milliseconds left in this level
	
	
	/**
	 * Resets the board for a new game in the given mode: the static cellSize, bounds and gemTypes
	 * are recomputed, and play starts with 5 moves, 60 s and score 0.
	 */
	public final void init(int mode)
	{
		this.mode = mode;
		
		cellSize = GameResources.sprites[9].getWidth();
		// Centres the board; e.g. a 240-pixel-wide screen with 20-pixel cells gives x = (240 -
		// 200) >> 1 = 20.
		int x = (MainCanvas.screenWidth - 10 * cellSize) >> 1;
		int y = (MainCanvas.screenHeight - 10 * cellSize) >> 1;
		bounds = new Rect(x, y, 10 * cellSize, 10 * cellSize);
		
		ParticleSystem.reset();
		EffectPool.reset();
		ScoreLabels.setFont(GameResources.fonts[1]);
		score = 0;
		moves = 5;
		timeLeft = 60 * 1000;
		cursor = 4 + 4 * 10;
		gemTypes = mode == 0 ? 4 : 5;
		
		for (int col = 0; col < 10; ++col)
		{
			offsetX[col] = 0;
			
			for (int row = 0; row < 10; ++row)
			{
				gems[col][row] = RandomUtil.nextByte(gemTypes);
				cellState[col][row] = IDLE;
				effectTimers[col][row] = -1;
				offsetY[col][row] = 0;
			}
		}
		
		// Clears any hint and schedules the first one.
		resetTimer();
	}
	
	
	/**
	 * Advances one tick: animations first, then removal of finished cells with column shifts, then
	 * the mode 1 match top-up, hint scheduling and collection of arrived time bonuses. Timers fall
	 * by delta milliseconds, but animations step a fixed amount per call whatever delta is.
	 */
	public final void update(long delta)
	{
		if (delta < 1000) // Ignore long time steps
		{
			if (mode == 1)
			{
				timeLeft -= delta;
				// The hint timer counts down only here, so it runs only in mode 1.
				timer -= delta;
			}
		}
		
		// finishedMoving and fallingGems together detect the tick on which the last falling gem
		// lands; idle stays true only if nothing moves or animates, which gates placing a new
		// hint.
		boolean finishedMoving = true;
		boolean fallingGems = false;
		boolean idle = true; // If the board is currently idle
		int numerator;
		
		for (int col = 0; col < 10; ++col)
		{
			if (offsetX[col] > 0)
			{
				idle = false;
				offsetX[col] -= cellSize >> 2;
				
				if (offsetX[col] < 0)
				{
					offsetX[col] = 0;
				}
			}
			else if (offsetX[col] < 0)
			{
				idle = false;
				offsetX[col] += cellSize >> 2;
				
				if (offsetX[col] > 0)
				{
					offsetX[col] = 0;
				}
			}
			
			for (int row = 0; row < 10; ++row)
			{
				if (offsetY[col][row] < 0)
				{
					idle = false;
					fallingGems = true;
					finishedMoving &= true;
					// Example: with 20-pixel cells an offset of -40 becomes -20, then reaches 0 on
					// the next tick.
					offsetY[col][row] += cellSize >> 1;
					
					if (offsetY[col][row] >= 0)
					{
						offsetY[col][row] = 0;
					}
					else
					{
						finishedMoving = false;
					}
				}
				
				// Cells stop at the last state so the loop below can detect and remove them.
				if (cellState[col][row] > IDLE
					&& cellState[col][row] < stateFrames.length - 1)
				{
					idle = false;
					++cellState[col][row];
				}
				
				// Effect timers
				if (effectTimers[col][row] >= 0)
				{
					if (effectTimers[col][row] < effectFrames.length - 1)
					{
						++effectTimers[col][row];
					}
					else
					{
						effectTimers[col][row] = -1;
					}
				}
			}
		}
		
		// Rows go top to bottom, so a cell shifted into the current row comes from a row already
		// checked, and removed cells higher in a column are handled first.
		boolean someTransformed = false;
		for (int col = 0; col < 10; ++col)
		{
			for (int row = 0; row < 10; ++row)
			{
				// The gem leaves board, all gems move down
				if (cellState[col][row] >= stateFrames.length - 1)
				{
					someTransformed = true;
					
					// Each cell above moves down one row and keeps its old screen position by
					// subtracting one cell height from its offset, so it is then drawn falling
					// into place.
					for (int row2 = row; row2 > 0; --row2)
					{
						gems[col][row2] = gems[col][row2 - 1];
						cellState[col][row2] = cellState[col][row2 - 1];
						offsetY[col][row2] = offsetY[col][row2 - 1] - cellSize;
						
						// An active effect moves with its cell; an inactive one leaves the lower
						// cell's timer as it was.
						if (effectTimers[col][row2 - 1] >= 0)
						{
							effectTimers[col][row2] = effectTimers[col][row2 - 1];
						}
						
						// A hint on the moved cell follows it: adding 1 raises the row held in the
						// low nibble.
						if (hintType != 0 && col == hintPos >> 4
											&& row2 - 1 == (hintPos & 0x0f))
						{
							hintPos++;
						}
					}
					
					// The top row becomes empty in mode 0 or gets a new random gem in mode 1,
					// drawn one and a half cells above where the gem below it is drawn.
					gems[col][0] = mode == 0 ? -1 : RandomUtil.nextByte(gemTypes);
					cellState[col][0] = IDLE;
					offsetY[col][0] = offsetY[col][1] - (cellSize >> 1);
					
					// A column became empty: refill the board or close the gap
					if (mode == 0 && gems[col][9] < 0)
					{
						int colFree = 0;
						int colFree2 = 0;
						
						// colFree counts empty columns from the left edge and colFree2 from the
						// right edge; each stops at the first non-empty column.
						for (int cx = 0; cx < 10 && gems[cx][9] < 0; ++cx)
						{
							++colFree;
						}
						
						// True once columns 0 to 8 are all empty; the whole board is then refilled
						// with one extra move, even if column 9 still holds gems.
						if (colFree >= 9) // Empty board
						{
							for (int cx = 0; cx < 10; ++cx)
							{
								offsetX[cx] = 0;
								
								for (int cy = 0; cy < 10; ++cy)
								{
									gems[cx][cy] = RandomUtil.nextByte(gemTypes);
									cellState[cx][cy] = IDLE;
									// Starts each gem more than ten cells above its place, higher
									// rows further up, with a random jitter under one cell; e.g.
									// with 20-pixel cells row 9 starts between -220 and -201.
									offsetY[cx][cy] = -10 * cellSize - cellSize * (10 - cy)
												+ RandomUtil.nextInt(cellSize);
								}
							}
							
							++moves;
							ScoreLabels.add("+1", BonusScreen.secondX * 3, BonusScreen.rowY,
										-MainCanvas.screenHeight / 5, -(MainCanvas.screenWidth >> 1), 20);
						}
						else // Ordinary shift
						{
							for (int cx = 9; cx >= 0 && gems[cx][9] < 0; --cx)
							{
								++colFree2;
							}
							
							// Shifts only when the emptied column has non-empty columns on both
							// sides. Example: columns 0, 1 and 9 empty and column 5 just emptied
							// give colFree 2 and colFree2 1; 2 < 5 < 8 holds and 1 < 2, so the
							// columns to the right shift left.
							if (col > colFree && col < 9 - colFree2)
							{
								if (colFree2 < colFree) // shift left
								{
									for (int c2 = col; c2 < 9; ++c2)
									{
										for (int row2 = 0; row2 < 10; ++row2)
										{
											gems[c2][row2] = gems[c2 + 1][row2];
											cellState[c2][row2] = cellState[c2 + 1][row2];
											offsetY[c2][row2] = offsetY[c2 + 1][row2];
										}
										
										// Each moved column starts one cell to the right of its
										// new place and slides left as update reduces offsetX.
										offsetX[c2] = offsetX[c2 + 1] + cellSize;
									}
									
									for (int row2 = 0; row2 < 10; ++row2)
									{
										gems[9][row2] = -1;
										cellState[9][row2] = IDLE;
										offsetY[9][row2] = 0;
									}
								}
								else // shift right
								{
									for (int c2 = col; c2 > 0; --c2)
									{
										for (int row2 = 0; row2 < 10; ++row2)
										{
											gems[c2][row2] = gems[c2 - 1][row2];
											cellState[c2][row2] = cellState[c2 - 1][row2];
											offsetY[c2][row2] = offsetY[c2 - 1][row2];
										}
										
										// Moved columns start one cell to the left and slide
										// right.
										offsetX[c2] = offsetX[c2 - 1] - cellSize;
									}
									
									for (int row2 = 0; row2 < 10; ++row2)
									{
										gems[0][row2] = -1;
										cellState[0][row2] = IDLE;
										offsetY[0][row2] = 0;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Removing or shifting gems can break the hint's match; then the hint is dropped and
		// rescheduled.
		if (someTransformed && hintType != 0 && !hasMatchAt(hintPos >> 4, hintPos & 0x0f))
		{
			// Hint gem can no longer be matched
			resetTimer();
		}
		
		if (mode == 1 && fallingGems && finishedMoving) // Gems finished falling
		{
			// count is the number of cells hasMatchAt accepts.
			int count = 0;
			
			for (int i = 0; i < 10; ++i)
			{
				for (int j = 0; j < 10; ++j)
				{
					if (hasMatchAt(i, j))
					{
						++count;
					}
				}
			}
			
			// Create matches until at least 10 gems can be matched
			while (count < 10)
			{
				// Each pass picks a random cell without a match and recolours it to join a
				// same-coloured pair, trying the patterns in hasMatchAt's order. count grows by
				// the cell plus each partner that had no match before; only those cells are
				// rechecked.
				int x = RandomUtil.nextInt(10);
				int y = RandomUtil.nextInt(10);
				
				if (!hasMatchAt(x, y))
				{
					if (x > 1 && gems[x - 1][y] == gems[x - 2][y])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x - 2, y)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (y > 1 && gems[x][y - 1] == gems[x][y - 2])
					{
						if (!hasMatchAt(x, y - 1)) {++count;}
						if (!hasMatchAt(x, y - 2)) {++count;}
						++count;
						gems[x][y] = gems[x][y - 1];
					}
					else if (x < 8 && gems[x + 1][y] == gems[x + 2][y])
					{
						if (!hasMatchAt(x + 1, y)) {++count;}
						if (!hasMatchAt(x + 2, y)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y];
					}
					else if (y < 8 && gems[x][y + 1] == gems[x][y + 2])
					{
						if (!hasMatchAt(x, y + 1)) {++count;}
						if (!hasMatchAt(x, y + 2)) {++count;}
						++count;
						gems[x][y] = gems[x][y + 1];
					}
					else if (x > 0 && x < 9 && gems[x - 1][y] == gems[x + 1][y])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x + 1, y)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (y > 0 && y < 9 && gems[x][y - 1] == gems[x][y + 1])
					{
						if (!hasMatchAt(x, y - 1)) {++count;}
						if (!hasMatchAt(x, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x][y - 1];
					}
					else if (x > 0 && y > 0 && gems[x - 1][y] == gems[x][y - 1])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x, y - 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (x > 0 && y < 9 && gems[x - 1][y] == gems[x][y + 1])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (x < 9 && y > 0 && gems[x + 1][y] == gems[x][y - 1])
					{
						if (!hasMatchAt(x + 1, y)) {++count;}
						if (!hasMatchAt(x, y - 1)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y];
					}
					else if (x < 9 && y < 9 && gems[x + 1][y] == gems[x][y + 1])
					{
						if (!hasMatchAt(x + 1, y)) {++count;}
						if (!hasMatchAt(x, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y];
					}
					else if (x > 0 && y > 0 && gems[x - 1][y] == gems[x - 1][y - 1])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x - 1, y - 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (x > 0 && y < 9 && gems[x - 1][y + 1] == gems[x][y + 1])
					{
						if (!hasMatchAt(x - 1, y + 1)) {++count;}
						if (!hasMatchAt(x, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y + 1];
					}
					else if (x < 9 && y > 0 && gems[x + 1][y - 1] == gems[x][y - 1])
					{
						if (!hasMatchAt(x + 1, y - 1)) {++count;}
						if (!hasMatchAt(x, y - 1)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y - 1];
					}
					else if (x < 9 && y < 9 && gems[x + 1][y] == gems[x + 1][y + 1])
					{
						if (!hasMatchAt(x + 1, y)) {++count;}
						if (!hasMatchAt(x + 1, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y];
					}
					else if (x > 0 && y > 0 && gems[x - 1][y - 1] == gems[x][y - 1])
					{
						if (!hasMatchAt(x - 1, y - 1)) {++count;}
						if (!hasMatchAt(x, y - 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y - 1];
					}
					else if (x > 0 && y < 9 && gems[x - 1][y] == gems[x - 1][y + 1])
					{
						if (!hasMatchAt(x - 1, y)) {++count;}
						if (!hasMatchAt(x - 1, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x - 1][y];
					}
					else if (x < 9 && y > 0 && gems[x + 1][y - 1] == gems[x + 1][y])
					{
						if (!hasMatchAt(x + 1, y - 1)) {++count;}
						if (!hasMatchAt(x + 1, y)) {++count;}
						++count;
						gems[x][y] = gems[x + 1][y - 1];
					}
					else if (x < 9 && y < 9 && gems[x][y + 1] == gems[x + 1][y + 1])
					{
						if (!hasMatchAt(x, y + 1)) {++count;}
						if (!hasMatchAt(x + 1, y + 1)) {++count;}
						++count;
						gems[x][y] = gems[x][y + 1];
					}
					else // No matches near
					{
						// With no such pair nearby, the cell and its horizontal neighbour toward
						// the centre take the colour of the diagonal cell toward the centre,
						// forming an L of three; e.g. x 2, y 7 copies gems[3][6] into gems[2][7]
						// and gems[3][7].
						if (x < 5)
						{
							if (y < 5)
							{
								if (!hasMatchAt(x + 1, y)) {++count;}
								if (!hasMatchAt(x + 1, y + 1)) {++count;}
								++count;
								gems[x][y] = gems[x + 1][y + 1];
								gems[x + 1][y] = gems[x + 1][y + 1];
							}
							else
							{
								if (!hasMatchAt(x + 1, y)) {++count;}
								if (!hasMatchAt(x + 1, y - 1)) {++count;}
								++count;
								gems[x][y] = gems[x + 1][y - 1];
								gems[x + 1][y] = gems[x + 1][y - 1];
							}
						}
						else
						{
							if (y < 5)
							{
								if (!hasMatchAt(x - 1, y)) {++count;}
								if (!hasMatchAt(x - 1, y + 1)) {++count;}
								++count;
								gems[x][y] = gems[x - 1][y + 1];
								gems[x - 1][y] = gems[x - 1][y + 1];
							}
							else
							{
								if (!hasMatchAt(x - 1, y)) {++count;}
								if (!hasMatchAt(x - 1, y - 1)) {++count;}
								++count;
								gems[x][y] = gems[x - 1][y - 1];
								gems[x - 1][y] = gems[x - 1][y - 1];
							}
						}
					}
				}
			}
		}
		
		// When the timer expires with no hint, one is placed only if the board is idle, otherwise
		// it is retried next tick; an expired visible hint is cleared instead.
		if (timer <= 0)
		{
			if (hintType == 0)
			{
				if (idle)
				{
					int randomCol;
					int randomRow;
					
					// Retries random cells until a matchable one is found.
					do
					{
						randomCol = RandomUtil.nextInt(10);
						randomRow = RandomUtil.nextInt(10);
					}
					while (!hasMatchAt(randomCol, randomRow));
					
					hintPos = (randomCol << 4) | randomRow;
					
					// Of the 15 values, 7 give type 1, 3 give type 2 and 5 give type 3.
					numerator = RandomUtil.nextInt(15);
					if (numerator < 7)
					{
						hintType = 1; // Clears surrounding gems
					}
					else if (numerator < 10)
					{
						hintType = 2; // Flying bonus icon
					}
					else
					{
						hintType = 3; // Double multiplier
					}
					
					// The hint stays visible for 3 s before the else branch below clears it.
					timer = 3000; // Hint timer
				}
			}
			else
			{
				resetTimer();
			}
		}
		
		ParticleSystem.update();
		ScoreLabels.update();
		EffectPool.update();
		
		// Each arrived bonus icon adds 5 s; e.g. two arrivals show "+10s" and add 10000 ms.
		if ((numerator = EffectPool.collectArrived()) > 0)
		{
			ScoreLabels.add("+" + Integer.toString(numerator * 5) + "s",
						BonusScreen.secondX, BonusScreen.rowY,
						MainCanvas.screenHeight / 5, -(MainCanvas.screenWidth >> 1), 20);
			timeLeft += numerator * 5 * 1000;
		}
	}
	
	
	/**
	 * Clears the hint and schedules the next one 2000 ms plus RandomUtil.nextInt(4000) later.
	 */
	private void resetTimer()
	{
		hintType = 0;
		timer = 2000 + RandomUtil.nextInt(4000);
	}
	
	
	/**
	 * Flood-fills the 4-connected same-colour group from the cell, marking each cell clicked
	 * through clearFrom and returning how many cells were newly marked. clearFrom sets the state
	 * before neighbours are tried, so a revisited cell returns 0 and the recursion ends; depth can
	 * reach the group size.
	 */
	private int countConnected(int col, int row)
	{
		if (cellState[col][row] != IDLE)
		{
			return 0;
		}
		
		byte gem = gems[col][row];
		// Extra cells cleared by a type 1 bonus are included in this count.
		int count = clearFrom(col, row);
		
		if (col > 0 && gems[col - 1][row] == gem)
		{
			count += countConnected(col - 1, row);
		}
		
		if (col < 9 && gems[col + 1][row] == gem)
		{
			count += countConnected(col + 1, row);
		}
		
		if (row > 0 && gems[col][row - 1] == gem)
		{
			count += countConnected(col, row - 1);
		}
		
		if (row < 9 && gems[col][row + 1] == gem)
		{
			count += countConnected(col, row + 1);
		}
		
		return count;
	}
	
	
	/**
	 * Marks the gem as clicked and triggers the hint bonus when the gem
	 * carries it.
	 * @return number of gems marked
	 */
	private int clearFrom(int col, int row)
	{
		// Marking first stops the recursive calls below and countConnected from visiting this cell
		// again.
		cellState[col][row] = CLICKED;
		int count = 1;
		
		// Matches the hint cell even when hintType is 0; then no branch acts and resetTimer only
		// reschedules the next hint.
		if (col == hintPos >> 4 && row == (hintPos & 0x0f)) // Bonus item clicked
		{
			if (hintType == 2) // Flying bonus icon
			{
				int screenX = bounds.x + (col * cellSize) + (cellSize >> 1);
				int screenY = bounds.y + (row * cellSize) + (cellSize >> 1);
				
				// The icon's per-step velocity is one tenth of the distance to the bonus counter,
				// scaled by 256; e.g. a 100-pixel gap gives (100 << 8) / 10 = 2560.
				EffectPool.spawn(GameResources.images[17],
							screenX, screenY,
							((BonusScreen.secondX - screenX) << 8) / 10,
							((BonusScreen.rowY - screenY) << 8) / 10, 10);
			}
			
			if (hintType == 1) // Clears surrounding gems
			{
				count = 1;
				// All eight neighbours get an explosion; those of another colour that are still
				// idle are cleared too, while same-coloured ones are left to countConnected's
				// flood fill.
				byte testedGem = gems[col][row];
				effectTimers[col][row] = 0;
				
				if (col > 0)
				{
					effectTimers[col - 1][row] = 0;
					
					if (gems[col - 1][row] != testedGem && cellState[col - 1][row] == IDLE)
					{
						count += clearFrom(col - 1, row);
					}
				}
				
				if (col < 9)
				{
					effectTimers[col + 1][row] = 0;
					
					if (gems[col + 1][row] != testedGem && cellState[col + 1][row] == IDLE)
					{
						count += clearFrom(col + 1, row);
					}
				}
				
				if (row > 0)
				{
					effectTimers[col][row - 1] = 0;
					
					if (gems[col][row - 1] != testedGem && cellState[col][row - 1] == IDLE)
					{
						count += clearFrom(col, row - 1);
					}
					
					if (col > 0)
					{
						effectTimers[col - 1][row - 1] = 0;
						
						if (gems[col - 1][row - 1] != testedGem && cellState[col - 1][row - 1] == IDLE)
						{
							count += clearFrom(col - 1, row - 1);
						}
					}
					
					if (col < 9)
					{
						effectTimers[col + 1][row - 1] = 0;
						
						if (gems[col + 1][row - 1] != testedGem && cellState[col + 1][row - 1] == IDLE)
						{
							count += clearFrom(col + 1, row - 1);
						}
					}
				}
				
				if (row < 9)
				{
					effectTimers[col][row + 1] = 0;
					
					if (gems[col][row + 1] != testedGem && cellState[col][row + 1] == IDLE)
					{
						count += clearFrom(col, row + 1);
					}
					
					if (col > 0)
					{
						effectTimers[col - 1][row + 1] = 0;
						
						if (gems[col - 1][row + 1] != testedGem && cellState[col - 1][row + 1] == IDLE)
						{
							count += clearFrom(col - 1, row + 1);
						}
					}
					
					if (col < 9)
					{
						effectTimers[col + 1][row + 1] = 0;
						
						if (gems[col + 1][row + 1] != testedGem && cellState[col + 1][row + 1] == IDLE)
						{
							count += clearFrom(col + 1, row + 1);
						}
					}
				}
			}
			
			if (hintType == 3) // Double multiplier
			{
				// select sets multiplier to 1 before the flood fill, so the doubling applies to
				// this click's score.
				multiplier <<= 1;
			}
			
			// Clearing hintType here makes each bonus fire only once.
			resetTimer();
		}
		
		return count;
	}
	
	
	/**
	 * Draws the board clipped to bounds, then restores full-screen clipping so score labels and
	 * flying icons can appear outside it.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		
		if (mode == 0)
		{
			g.drawImage(GameResources.images[21],
						bounds.centerX(), bounds.centerY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		
		Sprite sprite = GameResources.sprites[9];
		
		for (int y = 0; y < 10; ++y)
		{
			for (int x = 0; x < 10; ++x)
			{
				if (gems[x][y] >= 0)
				{
					int px = bounds.x + x * cellSize + offsetX[x];
					int py = bounds.y + y * cellSize + offsetY[x][y];
					// Each gem colour owns four sprite frames; e.g. gem 2 in state 5 shows frame
					// (2 << 2) + 2 = 10.
					sprite.setFrame((gems[x][y] << 2) + stateFrames[cellState[x][y]]);
					sprite.setPosition(px, py);
					sprite.paint(g);
				}
			}
		}
		
		if (hintType != 0)
		{
			int hintX = hintPos >> 4;
			int hintY = hintPos & 0x0f;
			int x, y;
			
			// Uses the gem's current offsets so the hint moves with a falling or sliding gem.
			x = bounds.x + (hintX * cellSize) + offsetX[hintX];
			y = bounds.y + (hintY * cellSize) + offsetY[hintX][hintY];
			
			switch (hintType)
			{
			case 1:
				g.drawImage(GameResources.images[20],
							x + (cellSize >> 1), y + (cellSize >> 1),
							Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				g.drawImage(GameResources.images[17],
							x + (cellSize >> 1), y + (cellSize >> 1),
							Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 3:
				sprite = GameResources.sprites[10];
				// Frame follows the gem's colour; the icon sits centred at the bottom of the cell.
				sprite.setFrame(gems[hintX][hintY]);
				sprite.setPosition(x + (cellSize >> 1) - (sprite.getWidth() >> 1),
								 y + cellSize - sprite.getHeight());
				sprite.paint(g);
				break;
			default:
				break;
			}
		}
		// Effect particles
		for (int y = 0; y < 10; ++y)
		{
			for (int x = 0; x < 10; ++x)
			{
				// Explosions show only over non-empty cells and ignore the fall and slide offsets.
				if (gems[x][y] >= 0 && effectTimers[x][y] >= 0)
				{
					int startX = bounds.x + x * cellSize;
					int startY = bounds.y + y * cellSize;
					
					sprite = GameResources.sprites[8];
					sprite.setFrame(effectFrames[effectTimers[x][y]]);
					sprite.setPosition(startX + (cellSize >> 1) - (sprite.getWidth() >> 1),
						startY + (cellSize >> 1) - (sprite.getHeight() >> 1));
					sprite.paint(g);
				}
			}
		}
		ParticleSystem.render(g);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		ScoreLabels.paint(g);
		EffectPool.draw(g);
	}
	
	
	/**
	 * Tells whether a click on the cell counts as a match. In mode 0 one same-coloured orthogonal
	 * neighbour is enough. In mode 1 the 18 tests cover every 4-connected set of three cells
	 * containing this one, so it is true exactly when the cell lies in a same-coloured group of at
	 * least three. Empty cells compare by their -1 value like any colour.
	 */
	private boolean hasMatchAt(int col, int row)
	{
		byte gem = gems[col][row];
		
		if (mode == 0)
		{
			if (col > 0 && gems[col - 1][row] == gem) {return true;}
			if (row > 0 && gems[col][row - 1] == gem) {return true;}
			if (col < 9 && gems[col + 1][row] == gem) {return true;}
			if (row < 9 && gems[col][row + 1] == gem) {return true;}
		}
		else // mode 1
		{
			if (col > 1 && gems[col - 1][row] == gem && gems[col - 2][row] == gem) {return true;}
			if (row > 1 && gems[col][row - 1] == gem && gems[col][row - 2] == gem) {return true;}
			if (col < 8 && gems[col + 1][row] == gem && gems[col + 2][row] == gem) {return true;}
			if (row < 8 && gems[col][row + 1] == gem && gems[col][row + 2] == gem) {return true;}
			if (col > 0 && col < 9 && gems[col - 1][row] == gem && gems[col + 1][row] == gem) {return true;}
			if (row > 0 && row < 9 && gems[col][row - 1] == gem && gems[col][row + 1] == gem) {return true;}
			if (col > 0 && row > 0 && gems[col - 1][row] == gem && gems[col][row - 1] == gem) {return true;}
			if (col > 0 && row < 9 && gems[col - 1][row] == gem && gems[col][row + 1] == gem) {return true;}
			if (col < 9 && row > 0 && gems[col + 1][row] == gem && gems[col][row - 1] == gem) {return true;}
			if (col < 9 && row < 9 && gems[col + 1][row] == gem && gems[col][row + 1] == gem) {return true;}
			if (col > 0 && row > 0 && gems[col - 1][row] == gem && gems[col - 1][row - 1] == gem) {return true;}
			if (col > 0 && row < 9 && gems[col - 1][row + 1] == gem && gems[col][row + 1] == gem) {return true;}
			if (col < 9 && row > 0 && gems[col + 1][row - 1] == gem && gems[col][row - 1] == gem) {return true;}
			if (col < 9 && row < 9 && gems[col + 1][row] == gem && gems[col + 1][row + 1] == gem) {return true;}
			if (col > 0 && row > 0 && gems[col - 1][row - 1] == gem && gems[col][row - 1] == gem) {return true;}
			if (col > 0 && row < 9 && gems[col - 1][row] == gem && gems[col - 1][row + 1] == gem) {return true;}
			if (col < 9 && row > 0 && gems[col + 1][row - 1] == gem && gems[col + 1][row] == gem) {return true;}
			if (col < 9 && row < 9 && gems[col][row + 1] == gem && gems[col + 1][row + 1] == gem) {return true;}
		}
			
		return false;
	}
	
	
	public final int getScore()
	{
		return score;
	}
	
	
	public final int getTimeLeft()
	{
		// Truncates to whole seconds; e.g. 5999 ms gives 5.
		return (int)(timeLeft / 1000);
	}
	
	
	public final int getMoves()
	{
		return moves;
	}
	
	
	/**
	 * Converts a screen point to a cell index; points outside the board leave the cursor
	 * unchanged. Example: bounds.x 20 and 20-pixel cells turn x 65 into column 2.
	 */
	public final void setCursor(int x, int y)
	{
		if (bounds.contains(x, y))
		{
			int col = (x - bounds.x) / cellSize;
			int row = (y - bounds.y) / cellSize;
			cursor = col + 10 * row;
		}
	}
	
	/**
	 * Acts on the cell stored by setCursor; the passed point is only checked against the board, so
	 * setCursor must run first for the same point.
	 */
	public final void select(int x, int y)
	{
		if (bounds.contains(x, y))
		{
			int col = cursor % 10;
			int row = cursor / 10;
			int count;
			
			if (gems[col][row] >= 0) // Is not empty
			{
				count = 0;
				multiplier = 1;
				
				if (hasMatchAt(col, row))
				{
					count = countConnected(col, row);
				}
				else if (mode == 0 && cellState[col][row] == IDLE)
				{
					clearFrom(col, row);
					--moves;
				}
				
				if (count > 0)
				{
					// Points per gem rise with group size: 100 up to 4 gems, 200 for 5 to 8, then
					// doubling past 8, 16, 32 and 64. Example: 6 gems with multiplier 1 score 200
					// * 6 = 1200, or 2400 after a type 3 bonus.
					int bonus = 100;
					
					if (count > 4)
					{
						bonus = 200;
					}
					
					if (count > 8)
					{
						bonus <<= 1;
					}
					
					if (count > 16)
					{
						bonus <<= 1;
					}
					
					if (count > 32)
					{
						bonus <<= 1;
					}
					
					if (count > 64)
					{
						bonus <<= 1;
					}
					
					score += bonus * count * multiplier;
				}
			}
		}
	}
	
	/**
	 * The game lasts until the player has no more moves left or until
	 * the time runs out.
	 */
	public final boolean isGameOver()
	{
		// In play timeLeft only falls in mode 1 and moves only fall in mode 0, so each mode ends
		// on its own limit.
		return moves <= 0 || timeLeft <= 0;
	}
	
	public final boolean isTimeUp()
	{
		return timeLeft <= 0;
	}
	
	/**
	 * Reads fields in exactly the order save writes them. The static cellSize, bounds and gemTypes
	 * are not stored, so they keep the values from the latest init call.
	 */
	public final void load(DataInputStream in) throws IOException
	{
		timeLeft = in.readLong();
		score = in.readInt();
		multiplier = in.readInt();
		moves = in.readInt();
		cursor = in.readInt();
		mode = in.readInt();
		hintType = in.readByte();
		hintPos = in.readInt();
		timer = in.readInt();
		
		for (int col = 0; col < 10; ++col)
		{
			for (int row = 0; row < 10; ++row)
			{
				gems[col][row] = in.readByte();
				cellState[col][row] = in.readByte();
				effectTimers[col][row] = in.readByte();
				offsetY[col][row] = in.readInt();
			}
			
			offsetX[col] = in.readInt();
		}
	}
	
	/**
	 * Writes a fixed 777-byte record: 37 bytes of single fields, then for each column ten cells of
	 * three bytes and an int, followed by that column's offsetX.
	 */
	public final void save(DataOutputStream out) throws IOException
	{
		out.writeLong(timeLeft);
		out.writeInt(score);
		out.writeInt(multiplier);
		out.writeInt(moves);
		out.writeInt(cursor);
		out.writeInt(mode);
		out.writeByte(hintType);
		out.writeInt(hintPos);
		out.writeInt(timer);
		
		for (int col = 0; col < 10; ++col)
		{
			for (int row = 0; row < 10; ++row)
			{
				out.writeByte(gems[col][row]);
				out.writeByte(cellState[col][row]);
				out.writeByte(effectTimers[col][row]);
				out.writeInt(offsetY[col][row]);
			}
			
			out.writeInt(offsetX[col]);
		}
	}
	
	public final void saveDefault(DataOutputStream out)
	{
	}
}
