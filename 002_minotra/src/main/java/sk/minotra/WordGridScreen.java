/*
 * Runs a 5x5 letter-grid word game in which the player links orthogonally adjacent tiles into a
 * chain of up to seven letters, and selecting the last tile again submits the chain as a word.
 * Tiles are a row-major array of 25 LetterTile objects, and the chain holds references to those
 * same objects, so identity comparisons decide membership and adjacency. An accepted word removes
 * its tiles, shifts each affected column down and reuses each removed tile as a new letter at the
 * top; fixed-point offsets drive the fall animation. startGame must run before update, paint or
 * readState, because it creates the tiles and sets LetterTile's cell size and speed.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.ParticleSystem;
import sk.minotra.game.RandomUtil;
import sk.minotra.game.Rect;
import sk.minotra.screen.GameScreen;

public final class WordGridScreen implements GameScreen
{
	/**
	 * Screen rectangle of the grid, shared by all instances and used for layout and hit testing,
	 * so it must be assigned before painting or pointer input.
	 */
	public static Rect area;
	/**
	 * Row-major grid: index i is column i % 5, row i / 5.
	 */
	private LetterTile[] tiles; 

	/**
	 * Tiles picked so far, in order. Each element is also in tiles, and each tile except the last
	 * carries a direction arrow toward the next one.
	 */
	private Vector chain;
	/**
	 * Grid index 0..24, or a negative value meaning the cursor sits below the grid. moveCursorDown
	 * subtracts 25 so the column is kept: 22 becomes -3, and moveCursorUp turns it back into 22.
	 */
	public int cursor;

	private int score;

	private boolean ready;

	/**
	 * Accepted words, oldest first, capped at 30 entries; a word still in here is refused.
	 */
	private Vector usedWords;
	public int wordsFound;
	/**
	 * Highest single-word score this game; lastWord holds the word that earned it.
	 */
	private int bestScore;
	
	public String lastWord;
	/**
	 * Cursor animation counter cycling 0..7, advanced once per paint; the frame shown is anim / 2,
	 * so each of four frames lasts two paints.
	 */
	private static int anim;




    public WordGridScreen()
    {
		tiles = new LetterTile[ 25 ];
		chain = new Vector();
		usedWords = new Vector();
    }

	public final void startGame()
	{
		LetterTile.cell = ( ( Layer )GameResources.sprites[ 4 ] ).getWidth();
		// Speed with 8 fractional bits, chosen so a tile moves one cell in 120 ms; with a 24-pixel
		// cell, move is 6144 / 120 = 51.
		LetterTile.move = ( LetterTile.cell << 8 ) / 120;

		Messages.currentWord="";

		ParticleSystem.clearAll();
		ParticleEffects.clearAll();
		
		for ( int i = 0; i < 25; i++ )
			tiles[ i ] = new LetterTile();
		
		score = 0;

		cursor = 12;
		ready = false;
		
		chain.removeAllElements();
		usedWords.removeAllElements();

		bestScore = 0;
		lastWord = "";
		
		wordsFound = 0;
		anim = 0;

	}

	public final void update( long delta )
	{
		// Frames of one second or longer are skipped entirely, so a stall does not jump animations
		// and particles forward.
		if ( delta < 1000 ) {
			// Distance for this frame in 1/256 pixels: 40 ms at move 51 gives 2040, just under 8
			// pixels.
			LetterTile.delta_ms = delta * LetterTile.move;

			for (int i = 0; i < 25;i++){
				tiles[i].animate();
			}

			ParticleSystem.update();
			ParticleEffects.update();
			
		}
	}


	public final void paint( Graphics g )
	{
		Sprite sprite = GameResources.sprites[ 4 ];
		Sprite sprite2 = GameResources.sprites[ 25 ];
		Sprite sprite_m2 = GameResources.sprites[ 26 ];
		
		int x, y, i, tempx0, tempy0;

		g.setClip( area.x, area.y, area.width, area.height );

		for ( i = 0; i < tiles.length; i++ ) {
			x = area.x + LetterTile.cell * ( i % 5 );
			y = area.y + LetterTile.cell * ( i / 5 );

		
			// A tile in the chain is drawn with the frame after its normal one as its highlight.
			sprite.setFrame( tiles[i].getFrameStep() + ( ( chain.contains( tiles[i] ) ) ? 1 : 0 ) );
			// offset_y is in 1/256 pixels; shifting by 8 gives the pixel displacement of a tile
			// still falling into place.
			sprite.setPosition( x, y + ( tiles[i].offset_y >> 8 ) );
			sprite.paint( g );
			
			sprite2.setFrame( tiles[ i ].getLetter() - 'A' );
			sprite2.setPosition( x, y + ( tiles[i].offset_y  >> 8 ) );
			sprite2.paint( g );
		}

		// Arrows are drawn in a second pass, after every tile, and each is centred on the edge a
		// tile shares with the next tile in the chain.
		for ( i = 0; i < tiles.length; i++ ) {
			// link arrow on the tile's edge: 1 left, 2 right, 3 top, 4 bottom
			switch ( tiles[ i ].getDirection() ) {
		
			case 1:{
				x = area.x + LetterTile.cell * ( i % 5 );
				y = area.y + LetterTile.cell * ( i / 5 );			

				sprite_m2.setFrame( 1 );
				sprite_m2.setPosition( x - ( sprite_m2.getWidth() >> 1 ),y + ( ( LetterTile.cell - sprite_m2.getHeight() ) >> 1 ) );
				sprite_m2.paint( g );
				break;
			}
					

			case 2:{
				x = area.x + LetterTile.cell * ( i % 5 );
				y = area.y + LetterTile.cell * ( i / 5 );

				sprite_m2.setFrame( 0);
				sprite_m2.setPosition(
					x + LetterTile.cell - ( sprite_m2.getWidth() >> 1 ),
					y + ( ( LetterTile.cell - sprite_m2.getHeight() ) >> 1 ) );

				sprite_m2.paint( g );
				break;
			}
		
			case 3:{
				x = area.x + LetterTile.cell * ( i % 5 );
				y = area.y + LetterTile.cell * ( i / 5 );

				sprite_m2.setFrame( 2 );
				sprite_m2.setPosition( x + ( ( LetterTile.cell - sprite_m2.getWidth() ) >> 1 ),y - ( sprite_m2.getHeight() >> 1 ) );
				sprite_m2.paint( g );
				break;
			}
		
			case 4:{
				x = area.x + LetterTile.cell * ( i % 5 );
				y = area.y + LetterTile.cell * ( i / 5 );
				sprite_m2.setFrame(3);
				
				sprite_m2.setPosition(x + ( ( LetterTile.cell - sprite_m2.getWidth() ) >> 1 ),y + LetterTile.cell - ( sprite_m2.getHeight() >> 1 ) );
				sprite_m2.paint( g );
				break;
			}
			}
			
		}

                 // The clip is widened back to the full canvas so the cursor and particles can
                 // extend past the grid.
                 g.setClip( 0, 0, GameCanvas.width, GameCanvas.height );

		if ( cursor >= 0 ){
			tempx0 = ( area.x + ( LetterTile.cell * ( cursor % 5 ) ) + ( LetterTile.cell >> 1 ) );
			tempy0 = area.y + ( LetterTile.cell * ( cursor / 5 ) ) + ( LetterTile.cell >> 1 );

			sprite = GameResources.sprites[ 28 ];
			sprite.setFrame( anim / 2 );
			sprite.setPosition( tempx0 - (((Layer)sprite).getWidth() >> 1 ) , tempy0 - (((Layer)sprite).getHeight() >> 1 ));
			sprite.paint( g );
			anim = ( anim + 1) % 8;			
		}

        ParticleEffects.render(g);
        ParticleSystem.render(g);
	}


	/**
	 * From the top row the cursor stays put; from below the grid, adding 25 returns it to the
	 * bottom row of the same column.
	 */
	public final void moveCursorUp()
	{
	   if(cursor >= 0){
   		if ( cursor >= 5 ) {
			cursor -= 5;
    	      return;
   		}
	   }
	   else
	     cursor += tiles.length;
	}

	/**
	 * From the bottom row the cursor leaves the grid by subtracting 25, for example 21 becomes -4;
	 * when it is already below the grid it does not move.
	 */
	public final void moveCursorDown()
	{
	   if ( cursor >= 0 ) {
   		if ( cursor < (tiles.length  - 5) ) {
			
	        cursor += 5;
	    	      return;
	   	}
   		else{
			cursor -= tiles.length;
   		}
	   }
	}


	public final void setCursorFromPoint( int x, int y )
	{
		// A point up to one row below the grid maps to the bottom row, so index 27 becomes 22.
		cursor = ( x - area.x ) / LetterTile.cell + ( ( y - area.y ) / LetterTile.cell ) * 5;
		if( cursor>=25)
		   cursor -= 5;
		// Tapping a tile outside the chain extends or restarts the chain; tapping a chain tile
		// only moves the cursor.
		if (!chain.contains( tiles[ cursor ] ))
		   submitChain();
	}
	
	

	/**
	 * Applies a selection at the cursor. Re-selecting the last chain tile submits the word, a tile
	 * already in the chain cuts the chain back to it, a neighbour of the last tile is appended
	 * while the chain is shorter than seven, and any other tile starts a new chain. Returns true
	 * only when a valid word is refused because it was already used.
	 */
	public final boolean submitChain()
	{
		boolean found = false;
		int i;

		if( cursor < 0)
			return found;

		if ( chain.size() > 0 ) {
			if ( chain.lastElement() == tiles[ cursor ] ) {
				// found is assigned only after checkWord succeeds, so it is true just for a
				// repeated valid word; that case and invalid words go to the else branch, which
				// clears the chain.
				if ( Messages.checkWord( chainLetters() ) && !( found = usedWords.contains( Messages.currentWord ) ) ) {
					usedWords.addElement( Messages.currentWord );

					if ( usedWords.size() > 30)
						usedWords.removeElementAt( 0 );

					score += Messages.wordScore;

					if ( Messages.wordScore > bestScore ) {
						bestScore = Messages.wordScore;
						lastWord  = Messages.currentWord;
					}

					wordsFound += 1;

					// Scanning in ascending order reaches the topmost chain tile of each column
					// first. The shift therefore only moves non-chain tiles down, and every lower
					// chain tile is still at its own index when it is reached.
					for ( i = 0; i < 25; i++ ) {
						if ( chain.contains( tiles[ i ] ) ) {

							int jk;

							LetterTile tile;
							tile = tiles[ i ];

							// Each tile above moves down one row, and its offset drops by one cell
							// so it is drawn at its old spot and then falls; removing index 17
							// moves 12 to 17, 7 to 12 and 2 to 7.
							for ( jk = i; jk >= 5; jk -= 5 ) {
								tiles[ jk ] = tiles[ jk - 5 ];
									tiles[ jk ].offset_y -= LetterTile.cell << 8;
							}



							int x = area.x + (i % 5) * LetterTile.cell;
							int y = area.y + (i / 5) * LetterTile.cell;


							ParticleEffects.spawnBurst(tile.getLetter(), tile.getFrameStep(), x, y,
								RandomUtil.randomBetween(300, 100),
								-RandomUtil.randomIndex(200) + 200,
								0,
								RandomUtil.randomIndex(100) + 100);

							for( jk = 0; jk < 7; jk++ ) {
								ParticleSystem.spawn(
									x + LetterTile.cell_padding,
									y + LetterTile.cell_padding,
									RandomUtil.randomBetween( Constants.burstSpeedMin,Constants.burstSpeedMax),
									RandomUtil.randomBetween( Constants.burstSpeedMin,Constants.burstSpeedMax),
									0,
									Constants.burstGravity,
									0xffffff,
									RandomUtil.randomBetween( 20, 10 ) );
							}
							
							chain.removeElement( tile );
							tile.randomizeLetter();

								
							// tiles[i % 5] still holds the old top tile, now also one row down, so
							// the reused tile copies its offset and falls one cell above it. A
							// zero offset, as when the removed tile came from the top row itself,
							// makes it start one cell above the grid.
							tile.offset_y = ( tiles[ i % 5 ].offset_y == 0 ) ? -( LetterTile.cell << 8 ) : tiles[ i % 5 ].offset_y;

							tiles[ i % 5 ] = tile;

						}
						
					}
				}
				else {
					chain.removeAllElements();
					for ( i = 0; i < 25; i++ )
						tiles[ i ].setDirection( (byte) 0 );
				}
			}
			else if ( chain.contains( tiles[ cursor ] ) ) {
				// Drops chain tiles after the cursor's tile and clears the arrow of each new last
				// element, so the chain ends at the selected tile with no arrow leading out of it.
				while ( chain.lastElement() != tiles[ cursor ] ) {
					chain.removeElement( chain.lastElement() );
					( ( LetterTile )chain.lastElement() ).setDirection( (byte) 0 );
				}
			}
			else if ( chain.size() < 7 && cursor % 5 < 4 && tiles[ cursor + 1 ] == chain.lastElement() ) {
				tiles[ cursor + 1 ].setDirection( (byte) 1 );
				chain.addElement( tiles[ cursor ] );
			}
			

			else if ( chain.size() < 7 && cursor % 5 > 0 && tiles[ cursor - 1 ] == chain.lastElement() ) {
				tiles[ cursor - 1 ].setDirection((byte) 2);
				chain.addElement( tiles[ cursor ] );
			}

			else if ( chain.size() < 7 && cursor < 20 && tiles[ cursor + 5 ] == chain.lastElement() ) {
				tiles[ cursor + 5 ].setDirection((byte) 3);
				chain.addElement( tiles[ cursor ] );
			}
			else if ( chain.size() < 7 && cursor >= 5 && tiles[ cursor - 5 ] == chain.lastElement() ) {
				tiles[ cursor - 5 ].setDirection((byte) 4);
				chain.addElement( tiles[ cursor ] );
			}
				
			else {
				// A tile that is not adjacent to the chain end starts a fresh one-tile chain,
				// after every arrow is cleared.
				chain.removeAllElements();
				for ( i = 0; i < 25; i++ )
					tiles[ i ].setDirection( (byte) 0 );
				chain.addElement( tiles[ cursor ] );
			}
		}
		else {
			chain.addElement( tiles[ cursor ] );
		}
		
		// Refreshes Messages for the chain as it now stands, so the displayed word and score match
		// the selection.
		if ( chain.size() > 0 )
			Messages.checkWord( chainLetters() );
		else {
			Messages.currentWord = "";
			Messages.wordScore = 0;
		}

		return found;
	}


/**
 * Letter codes of the chain tiles in selection order, in the form Messages.checkWord takes.
 */
private byte[] chainLetters()
{
   byte[] letters = new byte[ chain.size() ];
	
   for ( int i = 0; i < chain.size(); i++ )
	  letters[ i ] = ( ( LetterTile )chain.elementAt( i ) ).getLetter();

	return letters;
}

	public final int getScore()
	{ return score; }

	
	

	/**
	 * Reads fields in the same order writeState writes them. The tiles must already exist, so
	 * startGame has to run first, and chain entries come back as grid indices that are mapped to
	 * the restored tiles.
	 */
	public final void readState(DataInputStream dis) throws IOException
	{
		cursor = dis.readInt();
		score = dis.readInt();
		ready  = dis.readBoolean();
		bestScore = dis.readInt();
		lastWord = dis.readUTF();

		for (int i = 0; i < 25; i++) {
			tiles[i].readState(dis); 
		}

		int ch = dis.readInt();
		for( int i=0; i < ch; i++ ) {
			chain.addElement( tiles[ dis.readInt() ] );
		}

		ch = dis.readInt();
		for( int i = 0; i < ch; i++ ) {
		    String b = dis.readUTF();
			usedWords.addElement( b );
		}
		
		Messages.checkWord( chainLetters() );
		anim = 0;
	}
	
	

	public final void writeState( DataOutputStream dos ) throws IOException
	{
		dos.writeInt( cursor );
		dos.writeInt( score );
		dos.writeBoolean( ready );
		dos.writeInt(bestScore);
		dos.writeUTF(lastWord);

		for (int i = 0; i < 25; i++) {
			tiles[i].writeState( dos );
		}

		// The chain is stored as grid indices found by identity search, so readState can map them
		// back to the same tile objects.
		dos.writeInt( chain.size() );

		for ( int i = 0; i < chain.size(); i++ ) 
			for ( int j = 0; j < 25; j++ ) 
				if ( chain.elementAt( i ) == tiles[ j ] )
					dos.writeInt( j );

		dos.writeInt( usedWords.size() );
		
		for ( int i = 0; i < usedWords.size(); i++ )
			dos.writeUTF( ( String )usedWords.elementAt( i ) );

		
	}
	
	

	public final void writeExtra( DataOutputStream dos )
	{
	}
}
