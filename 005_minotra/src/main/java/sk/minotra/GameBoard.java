/*
 * Runs a falling-block match game on a 10-column by 12-row board. A three-cell horizontal piece
 * drops one row per 800 ms, and each of its cells lands on its own. Once nothing moves, the board
 * is scanned for runs of three or more equal colours in four directions. start must run first,
 * because it builds the piece and sets the static cell size, speed and board rectangle that
 * update, paint and the input methods read. Each frame the caller passes the elapsed milliseconds
 * to update and then paints; activate, handlePointer and processInput turn a touch into a
 * rotation, a sideways move, a faster fall or an instant drop, and save and load write and read
 * the whole board in one fixed order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.storage.Persistable;
import sk.minotra.menu.PlayScreen;
import sk.minotra.util.ParticleSystem;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

public final class GameBoard implements Persistable {

	/**
	 * Clearing animation. The index is the cell timer (0 to 11) and the value is the column in a
	 * colour's six-frame strip, so each frame shows for two updates; a timer reaching 11 removes
	 * the cell.
	 */
	private static final int frames[] = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
	/**
	 * Indicator animation, indexed by a cellIndicators value. Values 0 to 3 draw nothing (-1), and
	 * 4 to 15 step through six sprite frames, two updates each; after 15 the value returns to 0.
	 */
	private static final int indicators[] = { -1, -1, -1, -1, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };

	/**
	 * Every grid is indexed [column][row], with row 0 at the top. cells holds a colour index, or
	 * -1 for empty; cellTypes is 0 for plain, 1 for a cell that triggers its neighbours, 2 for one
	 * that sends a time bonus and 3 for one that doubles match points.
	 */
	private byte cells[][] = new byte[ 10 ][ 12 ];
	private byte cellTypes[][] = new byte[ 10 ][ 12 ];
	/**
	 * 0 means untouched; any positive value means the cell is clearing and counts up through
	 * frames.
	 */
	private byte cellTimers[][] = new byte[ 10 ][ 12 ];
	private byte cellIndicators[][] = new byte[ 10 ][ 12 ];
	/**
	 * Pixel offset added to a cell's drawn y. It is set negative when a cell drops, so the cell
	 * slides back to 0 by a quarter cell per update.
	 */
	private int cellOffsets[][] = new int[ 10 ][ 12 ];
	
	/**
	 * Static, so it is shared by every board; start sets it from the width of sprite 5.
	 */
	private static int cellSize;
	
	private Sequence currentPiece;
	/**
	 * fallOffset is fixed point with 12 fraction bits. The sign of swapCooldown picks the repeat
	 * direction (negative is left, positive is right). boostTimer is the milliseconds left in
	 * which a release still drops the piece at once, and spawnBias raises the odds of special
	 * cells after misses.
	 */
	private int fallOffset, swapCooldown, boostTimer, mode, score, spawnBias;
	/**
	 * Milliseconds; the clock only counts down in mode 1.
	 */
	private long timeLeft;
	private boolean fastDrop, topReached, active, tapPending;
	private static int speed;
	public static Rect area;

	public final void start( int mode )
	{
		this.mode = mode;

		cellSize = GameResources.sprites[ 5 ].getWidth();
		// One cell per 800 ms in 12-bit fixed point: with a 16 px cell, (16 << 12) / 800 = 81
		// units per ms, so the 65536 units of one cell take about 809 ms.
		speed = ( cellSize << 12 ) / 800;
		// The board is centred horizontally: a 240 px screen with 20 px cells gives x = (240 -
		// 200) / 2 = 20.
		area = new Rect( ( MainCanvas.screenWidth - 10 * cellSize ) >> 1, Layout.offsetY, 10 * cellSize, 12 * cellSize );

		ParticleSystem.reset();
		EffectPool.reset();
		ScoreLabels.setFont( GameResources.fonts[ 1 ] );
		topReached = false;
		score = 0;
		timeLeft = 180 * 1000;
		spawnBias = 0;
		swapCooldown = 0;
		// Every cell is cleared to -1, which each occupancy test (>= 0) relies on.
		for ( int y = 0; y < 12; y++ ) {
			for ( int x = 0; x < 10; x++ ) {
				cells[ x ][ y ] = -1;
				cellTypes[ x ][ y ] = 0;
				cellTimers[ x ][ y ] = 0;
				cellIndicators[ x ][ y ] = 0;
				cellOffsets[ x ][ y ] = 0;
			}
		}
		tapPending = false;
		active = false;
		boostTimer = 0;
		// currentPiece is created only here, so load and update need start to have run first.
		currentPiece = new Sequence();
		spawnPieces();
	}

	private void spawnPieces()
	{
		active = false;
		currentPiece.randomize();
		fastDrop = false;
		// The piece starts a full cell above its row; update moves it down once this value rises
		// above 0.
		fallOffset = - ( cellSize << 12 );

		// spawn special pieces
		if ( mode == 1 ) {
			// Each slot rolls against a bound of 100 - spawnBias, and specials take the rolls
			// below 15. Each miss adds 2 to the bias, shrinking the bound so a special becomes
			// likelier, and any hit resets it; with a bias of 20 the bound is 80.
			for ( int i = 0; i < 3; i++ ) {
				int type = RandomUtil.nextInt( 100 - spawnBias );
				if ( type < 7 ) {
					currentPiece.setSlotType( ( byte ) i,  ( byte ) 1); // 7%
					spawnBias = 0;
				} else if ( type < 10 ) {
					currentPiece.setSlotType( ( byte ) i,  ( byte ) 2); // 3%
					spawnBias = 0;
				} else if ( type < 15 ) {
					currentPiece.setSlotType( ( byte ) i,  ( byte ) 3); // 5%
					spawnBias = 0;
				} else {
					spawnBias += 2;
				}
			}
		}
	}

	public final void update( long tick )
	{
		boolean boardEmpty = true;

		// time update
		if ( tick < 1000 ) { // ignore abnormally long frames
			// Long frames still advance the cooldown, the fall and the cell animations below; only
			// the clock and the boost window skip them.
			if ( mode == 1 ) {
				timeLeft -= tick;
			}
			if ( boostTimer > 0 ) {
				boostTimer -= tick;
			}
		}

		// tick swap cooldown
		if ( swapCooldown < 0 ) { // to left
			// Counts up by elapsed time. Each time it crosses 0 it is pushed back by 200 ms and
			// the piece steps left if it can, so the move keeps repeating every 200 ms.
			swapCooldown += tick;
			if ( swapCooldown >= 0 ) {
				swapCooldown -= 200;
				if ( canMoveLeft() ) {
					currentPiece.moveLeft();
				}
			}
		} else if ( swapCooldown > 0 ) { // to right
			// Mirror of the left case: counts down and, on each crossing of 0, adds 200 ms back
			// and steps right.
			swapCooldown -= tick;
			if ( swapCooldown <= 0 ) {
				swapCooldown += 200;
				if ( canMoveRight() ) {
					currentPiece.moveRight();
				}
			}
		}

		// read from sequence
		byte newCell_0 = currentPiece.getSlot( ( byte ) 0 );
		byte newCell_1 = currentPiece.getSlot( ( byte ) 1 );
		byte newCell_2 = currentPiece.getSlot( ( byte ) 2 );
		
		// 0xF marks an empty slot. While any slot still holds a cell the piece is falling, so no
		// match scan runs in this update.
		if ( ( newCell_0 != 0xF || newCell_1 != 0xF || newCell_2 != 0xF ) ) {
			boardEmpty = false;
			// Example: at 81 units per ms, a 16 ms frame adds 1296. When the offset passes 0, one
			// cell (cellSize << 12) is subtracted and the piece moves down a row, keeping the
			// remainder. In a fast drop the offset is pinned to 0, so the piece drops a row on
			// every update.
			fallOffset += speed * tick;
			if ( fastDrop || fallOffset > 0 ) {
				if ( fastDrop ) {
					fallOffset = 0;
				} else {
					fallOffset -= cellSize << 12;
				}
				// land pieces that rest on the bottom or on another cell
				if ( newCell_0 != 0xF )
				{
					// Each slot lands on its own when it sits on the bottom row or has a filled
					// cell directly below it. A landed slot becomes 0xF while the others keep
					// falling, so a piece can split across uneven ground.
					if ( currentPiece.getRow() >= 12 - 1  ||  cells[ currentPiece.getColumn() ][ currentPiece.getRow() + 1 ] >= 0 ) {
						cells[ currentPiece.getColumn() ][ currentPiece.getRow() ] = newCell_0;
						cellTypes[ currentPiece.getColumn() ][ currentPiece.getRow() ] = currentPiece.getSlotType( ( byte ) 0 );
						currentPiece.setSlot( ( byte ) 0, ( byte ) 0xF );
					}
				}
				if ( newCell_1 != 0xF )
				{
					if ( currentPiece.getRow() >= 12 - 1  ||  cells[ currentPiece.getColumn() + 1 ][ currentPiece.getRow() + 1 ] >= 0 ) {
						cells[ currentPiece.getColumn() + 1 ][ currentPiece.getRow() ] = newCell_1;
						cellTypes[ currentPiece.getColumn() + 1 ][ currentPiece.getRow() ] = currentPiece.getSlotType( ( byte ) 1 );
						currentPiece.setSlot( ( byte ) 1, ( byte ) 0xF );
					}
				}
				if ( newCell_2 != 0xF )
				{
					if ( currentPiece.getRow() >= 12 - 1  ||  cells[ currentPiece.getColumn() + 2 ][ currentPiece.getRow() + 1 ] >= 0 ) {
						cells[ currentPiece.getColumn() + 2 ][ currentPiece.getRow() ] = newCell_2;
						cellTypes[ currentPiece.getColumn() + 2 ][ currentPiece.getRow() ] = currentPiece.getSlotType( ( byte ) 2 );
						currentPiece.setSlot( ( byte ) 2, ( byte ) 0xF );
					}
				}
				// The row advances for the whole piece even when every slot has just landed; empty
				// slots are ignored from then on.
				currentPiece.moveDown();
			}
		}

		// tick all the cells
		for ( int y = 0; y < 12; y++ ) {
			for ( int x = 0; x < 10; x++ ) {
				// Drop slide: four updates per cell, whatever the tick.
				if ( cellOffsets[ x ][ y ] < 0 ) {
					boardEmpty = false;
					cellOffsets[ x ][ y ] += cellSize / 4;
					if ( cellOffsets[ x ][ y ] >= 0 ) {
						cellOffsets[ x ][ y ] = 0;
					}
				}
				if ( cellTimers[ x ][ y ] > 0 ) {
					boardEmpty = false;
					// The timer steps once per update from 1 up to 11 (frames has 12 entries), and
					// then the cell is removed.
					if ( cellTimers[ x ][ y ] < frames.length - 1 ) {
						cellTimers[ x ][ y ]++;
					} else {
						// remove and shake down cells above
						for ( int i = y; i > 0; i-- ) {
							// Everything above moves down one row. An indicator is copied only if
							// the cell above has one, so a marker at this spot keeps playing. Each
							// moved cell gets an offset one cell higher than it had, so it slides
							// into place instead of jumping.
							cells[ x ][ i ] = cells[ x ][ i - 1 ];
							cellTypes[ x ][ i ] = cellTypes[ x ][ i - 1 ];
							cellTimers[ x ][ i ] = cellTimers[ x ][ i - 1 ];
							if ( cellIndicators[ x ][ i - 1 ] != 0 ) {
								cellIndicators[ x ][ i ] = cellIndicators[ x ][ i - 1 ];
							}
							if ( cells[ x ][ i ] >= 0 ) {
								cellOffsets[ x ][ i ] = cellOffsets[ x ][ i - 1 ] - cellSize;
							}
						}
						// The top row is left empty after the shift.
						cells[ x ][ 0 ] = -1;
						cellTypes[ x ][ 0 ] = 0;
						cellTimers[ x ][ 0 ] = 0;
						cellIndicators[ x ][ 0 ] = 0;
					}
				}
				if ( cellIndicators[ x ][ y ] > 0 ) {
					boardEmpty = false;
					// The indicator counts from 1 to 15 and then resets to 0. triggerCell starts
					// it at 1 for type-1 cells, so it reaches 4, the first visible frame, three
					// updates later.
					if ( cellIndicators[ x ][ y ] < indicators.length - 1 ) {
						// At value 4 a type-1 cell triggers each occupied neighbour among its
						// eight. Neighbours earlier in this row-by-row scan (the row above, or the
						// left cell in the same row) get indicator and timer 2, because this pass
						// has already stepped past them. Later neighbours get 1 and are raised to
						// 2 when the scan reaches them, so all of them stay in step.
						if ( cellIndicators[ x ][ y ] == 4 && cellTypes[ x ][ y ] == 1 ) {
							int delta = 0;
							if ( y > 0 && cells[ x ][ y - 1 ] >= 0 ) {
								if ( cellIndicators[ x ][ y - 1 ] == 0 ) {
									cellIndicators[ x ][ y - 1 ] = 2;
								}
								if ( cellTimers[ x ][ y - 1 ] == 0 ) {
									triggerCell( x, y - 1 );
									cellTimers[ x ][ y - 1 ] = 2;
									delta++;
								}
							} 
							if ( y < 11 && cells[ x ][ y + 1 ] >= 0 ) {
								if ( cellIndicators[ x ][ y + 1 ] == 0 ) {
									cellIndicators[ x ][ y + 1 ] = 1;
								}
								if ( cellTimers[ x ][ y + 1 ] == 0 ) {
									triggerCell( x, y + 1 );
									delta++;
								}
							}
							if ( x > 0 ) {
								if ( cells[ x - 1 ][ y ] >= 0 ) {
									if ( cellIndicators[ x - 1 ][ y ] == 0 ) {
										cellIndicators[ x - 1 ][ y ] = 2;
									}
									if ( cellTimers[ x - 1 ][ y ] == 0 ) {
										triggerCell( x - 1, y );
										cellTimers[ x - 1 ][ y ] = 2;
										delta++;
									}
								}
								if ( y > 0 && cells[ x - 1 ][ y - 1 ] >= 0  && cellOffsets[ x - 1 ][ y - 1 ] > - cellSize ) {
									if ( cellIndicators[ x - 1 ][ y - 1 ] == 0 ) {
										cellIndicators[ x - 1 ][ y - 1 ] = 2;
									}
									if ( cellTimers[ x - 1 ][ y - 1 ] == 0 ) {
										triggerCell( x - 1, y - 1 );
										cellTimers[ x - 1 ][ y - 1 ] = 2;
										delta++;
									}
								}
								if ( y < 11 && cells[ x - 1 ][ y + 1 ] >= 0 ) {
									if ( cellIndicators[ x - 1 ][ y + 1 ] == 0 ) {
										cellIndicators[ x - 1 ][ y + 1 ] = 1;
									}
									if ( cellTimers[ x - 1 ][ y + 1 ] == 0 ) {
										triggerCell( x - 1, y + 1 );
										delta++;
									}
								}
							}
							if ( x < 9 ) {
								if ( cells[ x + 1 ][ y ] >= 0 ) {
									if ( cellIndicators[ x + 1 ][ y ] == 0 ) {
										cellIndicators[ x + 1 ][ y ] = 1;
									}
									if ( cellTimers[ x + 1 ][ y ] == 0 ) {
										triggerCell( x + 1, y );
										delta++;
									}
								}
								if ( y > 0 && cells[ x + 1 ][ y - 1 ] >= 0 ) {
									if ( cellIndicators[ x + 1 ][ y - 1 ] == 0 ) {
										cellIndicators[ x + 1 ][ y - 1 ] = 2;
									}
									if ( cellTimers[ x + 1 ][ y - 1 ] == 0 ) {
										triggerCell( x + 1, y - 1 );
										cellTimers[ x + 1 ][ y - 1 ] = 2;
										delta++;
									}
								}
								if ( y < 11 && cells[ x + 1 ][ y + 1 ] >= 0 ) {
									if ( cellIndicators[ x + 1 ][ y + 1 ] == 0 ) {
										cellIndicators[ x + 1 ][ y + 1 ] = 1;
									}
									if ( cellTimers[ x + 1 ][ y + 1 ] == 0 ) {
										triggerCell( x + 1, y + 1 );
										delta++;
									}
								}
							}
							// delta counts the neighbours newly triggered. The score adds 10 *
							// delta * (delta - 2) with delta at least 3: 3 gives 30 and 8 gives
							// 480.
							if ( delta < 3 ) {
								delta = 3; // minimum reward for an explosion
							}
							score += 10 * delta * ( delta - 2 );
						}
						cellIndicators[ x ][ y ]++;
					} else {
						cellIndicators[ x ][ y ] = 0;
					}
				}
			}
		}

		// boardEmpty here means nothing is moving: there is no falling slot, sliding offset,
		// clearing timer or running indicator.
		if ( boardEmpty ) {
			// look for matches once nothing is moving
			int i, points, multiplier, j, k, l, matches = 0;
			for ( int y = 0; y < 12; y++ ) {
				for ( int x = 0; x < 10; x++ ) {
					if ( cells[ x ][ y ] >= 0 ) {
						
						// Four scans start at each occupied cell: rightward, down-right, downward
						// and down-left. A run of n equal colours with n >= 3 scores 10 * n * (n -
						// 2), so 3 gives 30, 4 gives 80 and 5 gives 150. Each type-3 cell newly
						// triggered in any of the four scans doubles this cell's total.
						points = 0;
						multiplier = 1;
						
						// left to right
						for ( i = x, j = 0, k = 0; ; ) {
							k = k == 0  &&  cellTimers[ i ][ y ] != 0 ? 0 : 1; // a run counts only if it has an untriggered cell
							j++;
							i++;
							// The start cell is occupied, so an empty neighbour (-1) always
							// differs and ends the run.
							if ( i >= 10 || cells[ i ][ y ] != cells[ i - 1 ][ y ] ) {
								break;
							}
						}
						// k is 0 when every cell of the run is already clearing, such as the tail
						// of a longer run found from an earlier start cell; such runs score
						// nothing.
						if ( ( j = ( k != 0 ? j : 0 ) ) > 2 ) {
							points += 10 * j * ( j - 2 );
							for ( i = 0; i < j; i++ ) {
								if ( cellTimers[ x + i ][ y ] == 0 ) {
									triggerCell( x + i , y  );
									if ( cellTypes[ x + i ][ y ] == 3 ) {
										multiplier <<= 1;
									}
									// matches counts only newly triggered cells, so it stays 0
									// when every run found is already clearing.
									matches++;
								}
							}
						}
						
						// left to right, diagonal
						for ( i = x, j = y, k = 0, l = 0; ; ) {
							k = k == 0  &&  cellTimers[ i ][ j ] != 0 ? 0 : 1;
							l++;
							i++;
							j++;
							if ( i >= 10  ||  j >= 12  ||  cells[ i ][ j ] != cells[ i - 1 ][ j - 1 ] ) {
								break;
							}
						}
						if ( ( l = ( k != 0 ? l : 0 ) ) > 2 ) {
							points += 10 * l * ( l - 2 );
							for ( i = 0; i < l; i++ ) {
								if ( cellTimers[ x + i ][ y + i ] == 0 ) {
									triggerCell( x + i, y + i );
									if ( cellTypes[ x + i ][ y + i ] == 3 ) {
										multiplier <<= 1;
									}
									matches++;
								}
							}
						}
						// top to bottom
						for ( i = y, j = 0, k = 0; ; ) {
							k = k == 0  &&  cellTimers[ x ][ i ] != 0 ? 0 : 1;
							j++;
							i++;
							if ( i >= 12  ||  cells[ x ][ i ] != cells[ x ][ i - 1 ] ) {
								break;
							}
						}
						if ( ( j = ( k != 0 ? j : 0 ) ) > 2 ) {
							points += 10 * j * ( j - 2 );
							for ( i = 0; i < j; i++ ) {
								if ( cellTimers[ x ][ y + i ] == 0 ) {
									triggerCell( x, y + i );
									if ( cellTypes[ x ][ y + i ] == 3 ) {
										multiplier <<= 1;
									}
									matches++;
								}
							}
						}
						// right to left, top - down, diagonal
						for ( i = x, j = y, k = 0, l = 0; ; ) {
							k = k == 0 && cellTimers[ i ][ j ] != 0 ? 0 : 1;
							l++;
							i--;
							j++;
							if ( i < 0  ||  j >= 12  ||  cells[ i ][ j ] != cells[ i + 1 ][ j - 1 ] ) {
								break;
							}
						}
						if ( ( l = ( k != 0 ? l : 0 ) ) > 2 ) {
							points += 10 * l * ( l - 2 );
							for ( i = 0; i < l; i++ ) {
								if ( cellTimers[ x - i ][ y + i ] == 0 ) {
									triggerCell( x - i, y + i );
									if ( cellTypes[ x - i ][ y + i ] == 3 ) {
										multiplier <<= 1;
									}
									matches++;
								}
							}
						}
						
						score += points * multiplier;
					}
				}
			}
			// A new piece comes only once a scan finds nothing. If any of its three spawn cells is
			// already filled, topReached ends the game.
			if ( matches == 0 ) {
				// no more matches, spawn piece
				spawnPieces();
				for ( i = 0; i < 3; i++ ) {
					if ( cells[ currentPiece.getColumn() + i ][ currentPiece.getRow() ] >= 0 ) {
						topReached = true;
					}
				}
			}
		}

		ParticleSystem.update();
		ScoreLabels.update();
		EffectPool.update();
		int m;
		// Each arrived time bonus adds 5 seconds: two arrivals show +10s and add 10000 ms.
		if ( ( m = EffectPool.collectArrived() ) > 0 ) {
			ScoreLabels.add( "+" + Integer.toString( m * 5 ) + "s", PlayScreen.secondX, PlayScreen.rowY, - ( MainCanvas.screenHeight / 5 ), - ( MainCanvas.screenWidth >> 1 ), 20 );
			timeLeft += m * 5 * 1000;
		}
	}

	private void triggerCell( int x, int y )
	{
		// Timer 1 starts the clearing animation. A type-1 cell also starts its indicator, and a
		// type-2 cell sends an effect from its centre towards the time display.
		cellTimers[ x ][ y ] = 1;
		if ( cellTypes[ x ][ y ] == 1 ) {
			cellIndicators[ x ][ y ] = 1;
		} else if ( cellTypes[ x ][ y ] == 2 ) {
			int xx = area.x + x * cellSize + ( cellSize >> 1 );
			int yy = area.y + y * cellSize + ( cellSize >> 1 );
			// The velocity is the distance in 8-bit fixed point split over 10 steps. The type is
			// then cleared, so the icon is no longer drawn and the bonus cannot be sent twice.
			EffectPool.spawn( GameResources.images[ 17 ], xx, yy, ( ( PlayScreen.secondX - xx ) << 8 ) / 10, ( ( PlayScreen.rowY - yy ) << 8 ) / 10, 10 );
			cellTypes[ x ][ y ] = 0;
		}
	}
	
	public final void paint( Graphics g )
	{
		// Drawing is clipped to the board. The clip is widened to the full screen afterwards, so
		// score labels and flying bonuses can leave the board.
		g.setClip( area.x, area.y, area.width, area.height );
		g.drawImage( GameResources.images[ 21 ], area.centerX(), area.centerY(), Graphics.VCENTER | Graphics.HCENTER );
		
		// cells
		for ( int y = 0; y < 12; y++ ) {
			for ( int x = 0; x < 10; x++ ) {
				if ( cells[ x ][ y ] >= 0 ) {
					int xx = area.x + x * cellSize;
					int yy = area.y + y * cellSize + cellOffsets[ x ][ y ];
					// Type-1 cells use sprite 6, with one frame per colour and no clearing
					// animation. Other cells use sprite 5, with six frames per colour picked by
					// the clearing timer.
					if ( cellTypes[ x ][ y ] == 1 ) {
						// special
						Sprite cell = GameResources.sprites[ 6 ];
						cell.setFrame( cells[ x ][ y ] );
						cell.setPosition( xx, yy );
						cell.paint( g );
					} else {
						Sprite cell = GameResources.sprites[ 5 ];
						cell.setFrame( cells[ x ][ y ] * 6 + frames[ cellTimers[ x ][ y ] ] );
						cell.setPosition( xx, yy );
						cell.paint( g );
						if ( cellTypes[ x ][ y ] == 2 ) {
							g.drawImage( GameResources.images[ 17 ], xx + ( cellSize >> 1 ), yy + ( cellSize >> 1 ), Graphics.VCENTER | Graphics.HCENTER );
						} else if ( cellTypes[ x ][ y ] == 3 && cellTimers[ x ][ y ] == 0 ) {
							Sprite ind = GameResources.sprites[ 7 ];
							ind.setFrame( cells[ x ][ y ] );
							ind.setPosition( xx + ( cellSize >> 1 ) - ( ind.getWidth() >> 1 ), yy + cellSize - ind.getHeight() );
							ind.paint( g );
						}
					} 
				}
			}
		}
		
		// cell indicators
		for ( int y = 0; y < 12; y++ ) {
			for ( int x = 0; x < 10; x++ ) {
				// cellIndicators must stay within 0 to 15 to index this table.
				if ( indicators[ cellIndicators[ x ][ y ] ] >= 0 ) {
					int xx = area.x + x * cellSize;
					int yy = area.y + y * cellSize;
					Sprite iSprite = GameResources.sprites[ 8 ];
					iSprite.setFrame( indicators[ cellIndicators[ x ][ y ] ] );
					iSprite.setPosition(
							xx + ( cellSize >> 1 ) - ( iSprite.getWidth() >> 1 ),
							yy + ( cellSize >> 1 ) - ( iSprite.getHeight() >> 1 ) );
					iSprite.paint( g );
				}
			}
		}
		
		// current piece
		Sprite cell = GameResources.sprites[ 5 ];
		int xx = area.x + currentPiece.getColumn() * cellSize;
		// fallOffset is negative between rows, so shifting out the 12 fraction bits draws the
		// piece partway above its row.
		int yy = area.y + currentPiece.getRow() * cellSize + ( fallOffset >> 12 );
		for ( byte i = 0; i <= 2; i++ ) {
			if ( currentPiece.getSlot( i ) != 0xF ) {
				if ( currentPiece.getSlotType( i ) == 1 ) {
					// special
					Sprite sp = GameResources.sprites[ 6 ];
					sp.setFrame( currentPiece.getSlot( i ) );
					sp.setPosition( xx + ( cellSize * i ), yy );
					sp.paint( g );					
				} else {
					// Piece cells always show the first frame of their colour.
					cell.setFrame( currentPiece.getSlot( i ) * 6 );
					cell.setPosition( xx + ( i * cellSize ), yy );
					cell.paint( g );
					if ( currentPiece.getSlotType( i ) == 2 ) {
						g.drawImage( GameResources.images[ 17 ], xx + ( i * cellSize ) + ( cellSize >> 1 ), yy + ( cellSize >> 1 ), Graphics.VCENTER | Graphics.HCENTER );
					} else if ( currentPiece.getSlotType( i ) == 3 ) {
						Sprite ind = GameResources.sprites[ 7 ];
						ind.setFrame( currentPiece.getSlot( i ) );
						ind.setPosition( xx + ( i * cellSize ) + ( cellSize >> 1 ) - ( ind.getWidth() >> 1 ), yy + cellSize - ind.getHeight() );
						ind.paint( g );					
					}
				}
			}
		}
		
		ParticleSystem.render( g );
		
		g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
		
		ScoreLabels.paint( g );
		EffectPool.draw( g );
	}

	private boolean canMoveLeft()
	{
		// The piece spans columns getColumn() to getColumn() + 2; only occupied slots are checked
		// against the cell to their left.
		if ( currentPiece.getColumn() <= 0 ) {
			return false;
		}
		if ( currentPiece.getSlot( ( byte ) 0 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() - 1 ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		if ( currentPiece.getSlot( ( byte ) 1 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		if ( currentPiece.getSlot( ( byte ) 2 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() + 1 ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		return true;
	}

	private boolean canMoveRight()
	{
		// Column 7 is the last start column that keeps all three slots inside the 10 columns.
		if ( currentPiece.getColumn() >= 10 - 3 ) {
			return false;
		}
		if ( currentPiece.getSlot( ( byte ) 0 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() + 1 ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		if ( currentPiece.getSlot( ( byte ) 1 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() + 2 ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		if ( currentPiece.getSlot( ( byte ) 2 ) != 0xF ) {
			if ( cells[ currentPiece.getColumn() + 3 ][ currentPiece.getRow() ] >= 0 ) {
				return false;
			}
		}
		return true;
	}
	
	public final void activate()
	{
		// A touch begins as a tap; any drag or pull in handlePointer clears tapPending.
		tapPending = true;
		active = true;
	}

	public final void handlePointer( int x, int y )
	{
		if ( !active ) {
			return;
		}
		// Pulling down two cells from MainCanvas.pointerY starts a fast fall. Only the first pull
		// opens the 100 ms boost window, within which processInput drops the piece straight down.
		if ( y - MainCanvas.pointerY >= cellSize << 1 ) { // pull down
			if ( !fastDrop ) {
				boostTimer = 100;
			}
			tapPending = false;
			fastDrop = true;
		} else if ( x - MainCanvas.pointerX >= cellSize ) { // drag
			tapPending = false;
			// Moving the reference point by one cell means each further cell of drag gives one
			// more step.
			MainCanvas.pointerX += cellSize;
			if ( canMoveRight() ) {
				currentPiece.moveRight();
			}
		} else if ( x - MainCanvas.pointerX <= - cellSize ) { // drag
			tapPending = false;
			MainCanvas.pointerX -= cellSize;
			if ( canMoveLeft() ) {
				currentPiece.moveLeft();
			}
		}
	}
	
	public final void processInput()
	{
		if ( !active ) {
			return;
		}
		// The fast fall ends here.
		fastDrop = false;

		// A tap rotates the colours and types of the occupied slots right by one: with all three,
		// a b c becomes c a b; with two, they swap.
		if ( tapPending ) {
			Sequence seq = currentPiece;
			byte a = seq.getSlot( ( byte ) 0 );
			byte b = seq.getSlot( ( byte ) 1 );
			byte c = seq.getSlot( ( byte ) 2 );
			byte t;
			if ( a != 0xF && b != 0xF && c != 0xF ) {
				seq.setSlot( ( byte ) 2, b );
				seq.setSlot( ( byte ) 1, a );
				seq.setSlot( ( byte ) 0, c );
				t = seq.getSlotType( ( byte ) 2 );
				seq.setSlotType( ( byte ) 2, seq.getSlotType( ( byte ) 1 ) );
				seq.setSlotType( ( byte ) 1, seq.getSlotType( ( byte ) 0 ) );
				seq.setSlotType( ( byte ) 0, t );
			} else if ( a != 0xF && b != 0xF ) {
				seq.setSlot( ( byte ) 1, a );
				seq.setSlot( ( byte ) 0, b );
				t = seq.getSlotType( ( byte ) 1 );
				seq.setSlotType( ( byte ) 1, seq.getSlotType( ( byte ) 0 ) );
				seq.setSlotType( ( byte ) 0, t );
			} else if ( a != 0xF && c != 0xF ) {
				seq.setSlot( ( byte ) 2, a );
				seq.setSlot( ( byte ) 0, c );
				t = seq.getSlotType( ( byte ) 2 );
				seq.setSlotType( ( byte ) 2, seq.getSlotType( ( byte ) 0 ) );
				seq.setSlotType( ( byte ) 0, t );
			} else if ( b != 0xF && c != 0xF ) {
				seq.setSlot( ( byte ) 2, b );
				seq.setSlot( ( byte ) 1, c );
				t = seq.getSlotType( ( byte ) 2 );
				seq.setSlotType( ( byte ) 2, seq.getSlotType( ( byte ) 1 ) );
				seq.setSlotType( ( byte ) 1, t );
			}
		} else if ( boostTimer > 0 ) {
			for ( byte i = 0; i <= 2; i++ ) {
				byte t;
				if ( ( t = currentPiece.getSlot( i ) ) != 0xF ) {
					int j = currentPiece.getRow();
					while ( j < 12 - 1 ) {
						if ( cells[ currentPiece.getColumn() + i ][ j + 1 ] >= 0 ) {
							break;
						}
						j++;
					}
					cells[ currentPiece.getColumn() + i ][ j ] = t;
					cellTypes[ currentPiece.getColumn() + i ][ j ] = currentPiece.getSlotType( i );
	
					currentPiece.setSlot( i, ( byte ) 0xF );
				}
			}
		}
	}

	public final int getScore()
	{
		return score;
	}

	public final int getTimeLeft()
	{
		// Whole seconds, truncated: 1999 ms reads as 1.
		return ( int ) ( timeLeft / 1000 );
	}

	public final boolean isFinished()
	{
		// Outside mode 1 the clock never counts down, so only a blocked spawn ends the game.
		return topReached || ( timeLeft <= 0 );
	}

	public final boolean isTimeUp()
	{
		return timeLeft <= 0;
	}

	public final void load( DataInputStream dis ) throws IOException {
		// Input state is not saved, so it is reset here. The static cellSize, speed and area, and
		// currentPiece, all come from start, which must have run first.
		fastDrop = false;
		swapCooldown = 0;
		tapPending = false;
		active = false;
		boostTimer = 0;
		// The field order must match save exactly.
		mode = dis.readInt();
		fallOffset = dis.readInt();
		topReached = dis.readBoolean();
		score = dis.readInt();
		timeLeft = dis.readLong();
		spawnBias = dis.readInt();
		currentPiece.load( dis );
		// Column-major: for each column, every row gives 4 bytes and an int, which is 960 bytes
		// for the 120 cells.
		for ( int x = 0; x < 10; x++ ) {
			for ( int y = 0; y < 12; y++ ) {
				cells[ x ][ y ] = dis.readByte();
				cellTypes[ x ][ y ] = dis.readByte();
				cellTimers[ x ][ y ] = dis.readByte();
				cellIndicators[ x ][ y ] = dis.readByte();
				cellOffsets[ x ][ y ] = dis.readInt();
			}
		}
	}

	public final void save( DataOutputStream dos ) throws IOException {
		dos.writeInt( mode );
		dos.writeInt( fallOffset );
		dos.writeBoolean( topReached );
		dos.writeInt( score );
		dos.writeLong( timeLeft );
		dos.writeInt( spawnBias );
		currentPiece.save( dos );
		for ( int x = 0; x < 10; x++ ) {
			for ( int y = 0; y < 12; y++ ) {
				dos.writeByte( cells[ x ][ y ] );
				dos.writeByte( cellTypes[ x ][ y ] );
				dos.writeByte( cellTimers[ x ][ y ] );
				dos.writeByte( cellIndicators[ x ][ y ] );
				dos.writeInt( cellOffsets[ x ][ y ] );
			}
		}
	}

	/**
	 * Writes nothing.
	 */
	public final void saveDefault( DataOutputStream dos ) { }
}
