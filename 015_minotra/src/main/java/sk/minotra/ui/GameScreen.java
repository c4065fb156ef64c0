/*
 * Runs the in-game screen of a 5x5 letter-grid word game as a four-state machine (play, pause,
 * game over, word already used). enter() loads assets and lays out every on-screen rectangle from
 * sprite sizes, and the later draw, key and pointer handlers read those rectangles. Key and
 * pointer input move the grid cursor and submit words through the shared GameState.grid, or switch
 * state. update() advances the grid only while playing, and draw() paints the board first and then
 * an overlay chosen by the current state. The saved game lives in the GameState record slot given
 * by MenuScreen.levelCode(2): it is saved on pause or hide and deleted when the game ends.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Constants;
import sk.minotra.LetterTile;
import sk.minotra.MainCanvas;
import sk.minotra.SoundIds;
import sk.minotra.GameState;
import sk.minotra.WordDictionary;
import sk.minotra.WordGrid;
import sk.minotra.font.BitmapFont;
import sk.minotra.menu.MenuScreen;
import sk.minotra.menu.Screen;
import sk.minotra.text.TextView;

public final class GameScreen implements Screen
  {
    /**
     * State codes stored in state. Only STATE_PLAY lets update() advance the grid, and each code
     * picks both the draw() overlay and the input branch that runs.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_GAME_OVER = 2;
    private static final int STATE_WORD_USED = 3;
    /**
     * Canvas that owns this screen; used for repaints and for switching to the menu screen.
     */
    private MainCanvas       game;
    private int              state;
    /**
     * Pause-menu selection. It holds a buttons index (2, 3, 4 or 6), so drawing and keyboard
     * navigation can test it directly against those entries.
     */
    private int              selectedIndex;
    /**
     * Screen-centred areas built in enter() from the frame sprite size; nothing can be drawn
     * before enter() has run.
     */
    private Rect             listArea;
    private Rect             softKeyArea;
    private Rect             menuArea;
    private Rect              helpArea;
    private Rect             resultArea;
    /**
     * Index 0 and 1 are the left and right soft keys. Indexes 3, 4, 6 and 2 are the pause-menu
     * entries, stacked top to bottom in that order.
     */
    private Rect[]           buttons;
    
    /**
     * Marks every slot as empty with the sentinel -9999999, which insertValue() later looks for.
     * Arrays must be filled this way before values are inserted.
     */
    public static final void fill( int[] anArray )
      {
        int value = -9999999;
        for( int i = 0; i < anArray.length; ++i )
          {
            anArray[ i ] = value;
          }
      }
    /**
     * Linear scan that returns true on the first slot equal to que. Because empty slots hold the
     * sentinel, asking for -9999999 returns true while any slot is still empty.
     */
    public static final boolean contains( int[] anArray, int que )
      {
        int[] ary = anArray;
        int idx = -1;
        for( int i = 0; i < ary.length; ++i )
          {
            if( ary[ i ] == que )
              {
                idx =  i;
                break;
              }
          }
        return ( idx != -1 );
      }
    /**
     * Set-like insert into a fixed array: a duplicate value leaves the array unchanged.
     */
    public static final void addIfAbsent( int[] anArray, int que )
      {
        if( !contains( anArray, que ) )
          {
            insertValue( anArray, que );
          }
      }
    /**
     * Writes que into the first slot still holding the sentinel, then stops. If no slot is empty,
     * the value is silently dropped, so capacity is set by the array length given to fill().
     */
    public static final void insertValue( int[] anArray, int que )
      {
        int val = -9999999;
        for( int i = 0; i < anArray.length; ++i )
          {
            if( anArray[ i ] == val )
              {
                anArray[ i ] = que;
                return;
              }
          }
      }
    
    public GameScreen()
      {
      }
    /**
     * Only allocates the button table and sets the starting state; the layout is built in enter().
     * pauseUpdates() is called on the parameter, before the field is assigned.
     */
    public GameScreen( MainCanvas game )
      {
        buttons = new Rect[ 7 ];
        game.pauseUpdates();
        this.game = game;
        state = STATE_PLAY;
      }
    public final void enter()
      {
        // Stops any running track before starting the game music. The -1 argument is passed the
        // same way for the menu music later.
        MainCanvas.soundManager.stop();
        MainCanvas.soundManager.play( SoundIds.GAME_MUSIC, -1 );
        // Assets must be loaded before the layout code below, because every size is read from
        // these images and sprites.
        Assets.loadImages( new int[]{ 8 } );
        Assets.loadSprites( new int[]{ 4, 28, 5 , 23, 25, 26 } );
        Assets.loadSprites( new int[] { 
                                   6, 24
            });
        Assets.loadFonts( new int[]{ 1, 2, 3, 4 } );
        
        // The frame sprite's width and height are the unit cell for all panels. For example,
        // menuArea is menuColumns cells wide and menuRows + 1 cells tall, and it sits at the top
        // of the screen, centred horizontally by (screenWidth - width) >> 1.
        Layer frame = Assets.sprites[ 5 ];
        int frameWidth  = Constants.menuColumns * frame.getWidth();
        int frameHeight  = frame.getHeight() + ( Constants.menuRows * frame.getHeight() );
        
        this.menuArea = new Rect( ( MainCanvas.screenWidth  - frameWidth  ) >> 1, 0, frameWidth, frameHeight );
        frameWidth  = Constants.menuColumns * frame.getWidth();
        // The help panel is always three cells tall, centred both ways.
        frameHeight  = ( 3 * frame.getHeight() );
        this.helpArea = new Rect(( MainCanvas.screenWidth  - frameWidth  ) >> 1, ( MainCanvas.screenHeight  - frameHeight  ) >> 1, frameWidth, frameHeight );
        frameWidth  = Constants.dialogColumns * frame.getWidth();
        frameHeight   = Constants.dialogRows * frame.getHeight();
        this.resultArea = new Rect( ( MainCanvas.screenWidth  - frameWidth  ) >> 1, ( MainCanvas.screenHeight  - frameHeight  ) >> 1, frameWidth, frameHeight );
        int listwidth = Constants.menuColumns * frame.getWidth();
        int listheight = Constants.dialogRows * frame.getHeight();
        // The pause list uses menuColumns for its width and dialogRows for its height, so it is as
        // wide as the top frame and as tall as the result dialog.
        this.listArea = new Rect( ( MainCanvas.screenWidth  - listwidth  ) >> 1, ( MainCanvas.screenHeight  - listheight  ) >> 1, listwidth, listheight );
        Image bar   = Assets.images[ 8 ];
        // The soft-key bar spans the full width at the bottom; its top edge limits the grid area
        // below.
        this.softKeyArea = new Rect( 0, MainCanvas.screenHeight  - bar.getHeight(), MainCanvas.screenWidth, bar.getHeight() );
        Layer softKey = Assets.sprites[ 23 ];
        // The left and right soft-key hit boxes sit in the bottom corners, each the size of one
        // soft-key sprite.
        buttons[ 0 ] = new Rect( 0, MainCanvas.screenHeight  - softKey.getHeight(), softKey.getWidth(), softKey.getHeight() );
        buttons[ 1 ] = new Rect( MainCanvas.screenWidth  - softKey.getWidth(), MainCanvas.screenHeight  - softKey.getHeight(), softKey.getWidth(), softKey.getHeight() );
        buttons[ 2 ] = null;
        // The grid is 5 background tiles square and is centred in the gap between the top frame
        // and the soft-key bar. For example, a bar top at 300, a frame bottom at 60 and a grid of
        // 200 give padding (300 - 60 - 200) / 2 = 20, so the grid starts at y = 80.
        int gridy = softKeyArea.y;
        Layer bg = Assets.sprites[ 4 ];
        int gridsize = 5 * bg.getHeight();
        int padding = (gridy - menuArea.bottom() - gridsize) / 2;
        WordGrid.gridBounds = new Rect(( MainCanvas.screenWidth  - gridsize  ) >> 1, ( menuArea.bottom()) + padding, gridsize, gridsize);
         // Each pause button is four option sprites wide. The first y centres a stack of four
         // buttons on the list, then moves up by one spacing. For example, centreY 160, height 20
         // and spacing 4 give 160 - 40 - 4 = 116, and the later entries land at 140, 164 and 188.
         int bwidth  = ( 4 ) *  Assets.sprites[ 6 ].getWidth();
        int bheight   = Assets.sprites[ 6 ].getHeight();
        int bx   = ( MainCanvas.screenWidth  - bwidth  ) >> 1;
        int by   = ( listArea.centerY() - ( ( bheight  ) << ( 2 ) ) / 2 ) - Constants.buttonSpacing;
        buttons[ 3 ] = new Rect( bx, by, bwidth, bheight );
        // The post-increment on by stacks the buttons in the order 3, 4, 6, 2. Keyboard navigation
        // in keyPressed follows this same vertical order.
        buttons[ 4 ] = new Rect( bx , by += ( bheight + Constants.buttonSpacing ), bwidth, bheight );
        buttons[ 6 ] = new Rect( bx , by += ( bheight + Constants.buttonSpacing ), bwidth, bheight );
        buttons[ 2 ] = new Rect( bx , by += ( bheight + Constants.buttonSpacing ), bwidth, bheight );
        // The grid is reset first. If the stored record for this slot exists but fails validation,
        // it is deleted and the grid is reset again, so a damaged save is never kept.
        GameState.grid.init();
        int slot = MenuScreen.levelCode( 2 );
        GameState.openRecord( slot );
        if( GameState.records[ slot ].exists() ) 
          {
            if( !GameState.records[ slot ].isValid() ) 
              {
                GameState.records[ slot ].delete();
                GameState.grid.init();
              }
          }
      }
    /**
     * Undoes enter(): frees assets, closes the same record slot that enter() opened, and silences
     * the music.
     */
    public final void exit()
      {
        Assets.release();
        GameState.closeRecord( MenuScreen.levelCode( 2 ) );
        MainCanvas.soundManager.stop();
      }
    /**
     * Called when the screen loses focus. A finished game is left untouched. An active game,
     * including one showing the used-word message, is saved and then dropped into the pause menu
     * with the first entry selected.
     */
    public final void hide()
      {
        if( state == STATE_GAME_OVER )
          {
            return;
          }
        if( state == STATE_PLAY || state == STATE_WORD_USED )
          {
            saveSlot();
          }
        selectedIndex = 3;
        state = STATE_PAUSE;
      }
    public final void show()
      {
        MainCanvas.scheduleSound( SoundIds.GAME_MUSIC );
      }
    /**
     * Only the play state advances the grid and repaints every tick. Other states repaint only in
     * response to input.
     */
    public final void update( long deltaTime )
      {
        switch ( state )
          {
            case STATE_PLAY :
              {
                // update game logic here.
                GameState.grid.update( deltaTime );
                game.repaint();
              }
              break;
          }
      }
    public final void draw( Graphics g )
      {
        // The paint order is: clear to white, top frame with the current word, bottom bar with the
        // score, the grid, and last the state overlay, so overlays always cover the board.
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

        TextView.paintSpriteFrame( g, Assets.sprites[ 5 ], menuArea );
        // The current word is only shown while it is non-empty. Font 3 or 4 is chosen by
        // wordFound, and its "+score" line is drawn at the same centre point with a different
        // anchor value so the two lines do not overlap.
        if( ( WordDictionary.currentWord.length()  ) > 0 )
          {
            BitmapFont fnt = Assets.fonts[ WordDictionary.wordFound ? 3 : 4 ];
            fnt.drawString( g, WordDictionary.currentWord, menuArea.centerX(), menuArea.centerY() + ( fnt.getHeight() >> ( 2 ) ), 33 );
            String s = "+" + Integer.toString( WordDictionary.wordScore );
            fnt = Assets.fonts[ 1 ];
            fnt.drawString( g, s, menuArea.centerX(), menuArea.centerY(), 17 );
          }
        BitmapFont fnt = Assets.fonts[ 1 ];
        Image bar = Assets.images[ 8 ];
         TextView.tileImageRow( g, bar, softKeyArea );

        // The label and the running score share the bar centre and are split apart by anchors 33
        // and 17, like the word display above.
        fnt.drawString( g, Assets.texts.get( 33 ).toUpperCase(), softKeyArea.centerX(), softKeyArea.centerY(), 33 );
        Assets.fonts[ 2 ].drawString( g, Integer.toString( GameState.grid.getScore() ), softKeyArea.centerX(), softKeyArea.centerY(), 17 );

        Sprite softKey = Assets.sprites[ 23 ];
        
        GameState.grid.paint( g );

        switch ( state )
          { 
            // The message box is framed by helpArea, but the text is placed at resultArea's
            // centre; both rectangles are centred on the screen.
            case STATE_WORD_USED: 
              TextView.paintSpriteFrame( g, Assets.sprites[ 5 ], helpArea );
              fnt.drawString( g, "You already made", resultArea.centerX(), resultArea.centerY(), 33 );
              fnt.drawString( g, "that word.", resultArea.centerX(), resultArea.centerY(), 17 );
              break;
            case STATE_PAUSE :
              Sprite option = Assets.sprites[ 6 ];
              Sprite optionCursor = Assets.sprites[ 24 ];
              
              TextView.paintSpriteFrame( g, Assets.sprites[ 5 ] , listArea);
              // Each entry uses the cursor sprite when selectedIndex equals its buttons index,
              // otherwise the plain option sprite. Its label is then drawn at the button centre
              // plus buttonTextOffset.
              TextView.paintSpriteRow( g, selectedIndex == 3 ? optionCursor : option, buttons[ 3 ] );
              TextView.paintSpriteRow( g, selectedIndex == 4 ? optionCursor : option, buttons[ 4 ] );
              TextView.paintSpriteRow( g, selectedIndex == 6 ? optionCursor : option, buttons[ 6 ] );
              fnt = Assets.fonts[ 1 ];
              fnt.drawString( g, Assets.texts.get( 42 ), buttons[ 3 ].centerX(), buttons[3].centerY() + Constants.buttonTextOffset, 3 );
              fnt.drawString( g, Assets.texts.get( 44 ), buttons[ 4 ].centerX(), buttons[4].centerY() + Constants.buttonTextOffset, 3 );
              fnt.drawString( g, Assets.texts.get( 45 ), buttons[ 6 ].centerX(), buttons[6].centerY() + Constants.buttonTextOffset, 3 );
              Sprite newgame = Assets.sprites[ 6 ];
              Sprite newgameCursor = Assets.sprites[ 24 ];              
              TextView.paintSpriteRow( g, selectedIndex == 2 ? newgameCursor : newgame, buttons[ 2 ] );
              fnt.drawString( g, Assets.texts.get( 35 ), buttons[ 2 ].centerX(), buttons[2].centerY() + Constants.buttonTextOffset, 3 );
              break;
            case STATE_PLAY :
              // The soft-key sprite holds frames 0 and 1 for the left key and 2 and 3 for the
              // right key. Each key moves to its second frame while KeyState reports that key as
              // queued.
              softKey.setPosition( buttons[ 0 ].x, buttons[ 0 ].y );
              softKey.setFrame( 0 + ( KeyState.isQueued( KeyState.KEY_SOFT1 ) ? 1 : 0 ) );
              softKey.paint( g );
              softKey.setPosition( buttons[ 1 ].x, buttons[ 1 ].y );
              softKey.setFrame( 2 + ( KeyState.isQueued( KeyState.KEY_SOFT2 ) ? 1 : 0 ) );
              softKey.paint( g );
              break;
            case STATE_GAME_OVER :
              {
              // Result lines are stacked around y, which sits half a font height above the dialog
              // centre, with an extra half-height gap (offset) between blocks. For example, a font
              // height of 10 gives rows at y-35, y-20, y-10, y, y+10, and then y+25 onward.
              int offset = fnt.getHeight() >> 1;
              TextView.paintSpriteFrame( g, Assets.sprites[ 5 ], resultArea );
              int y = resultArea.centerY() -  ( fnt.getHeight() / 2  ) ;
              fnt.drawString( g, Assets.texts.get( 32 ), resultArea.centerX(), y - fnt.getHeight() * 3 -offset + Constants.resultTextOffset, 33 );
              fnt.drawString( g, Assets.texts.get( 33 ) + ":", resultArea.centerX(), y - ( fnt.getHeight() << ( 1 ) ) + Constants.resultTextOffset, 33 );
              fnt.drawString( g, Integer.toString( GameState.grid.getScore() ), resultArea.centerX(), y - fnt.getHeight() + Constants.resultTextOffset, 33 );
              fnt.drawString( g, Assets.texts.get( 38 ), resultArea.centerX(), y + Constants.resultTextOffset, 33 );
              fnt.drawString( g, Integer.toString( GameState.grid.chainCount), resultArea.centerX(), y + fnt.getHeight() + Constants.resultTextOffset, 33 );
              String text = Assets.texts.get( 34 );
              // Text 34 may contain a newline. If it does, it is drawn as two lines and the best
              // word moves one row lower (y+45 instead of y+35 in the example above).
              int splitidx = text.indexOf( '\n' );
              if( splitidx >= 0 )
                {
                  String text1 = text.substring( 0, splitidx );
                  String text2 = text.substring( splitidx + 1 );
                  fnt.drawString( g, text1, resultArea.centerX(), y + ( fnt.getHeight() << 1 ) + offset + Constants.resultTextOffset, 33 );
                  fnt.drawString( g, text2, resultArea.centerX(), y + fnt.getHeight() * 3 + offset + Constants.resultTextOffset, 33 );
                  fnt.drawString( g, GameState.grid.bestWord, resultArea.centerX(), y + ( fnt.getHeight() << 2 ) + offset + Constants.resultTextOffset, 33 );
                }
              else
                {
                  fnt.drawString( g, text, resultArea.centerX(), y + ( fnt.getHeight() << 1 ) + offset + Constants.resultTextOffset, 33 );
                  fnt.drawString( g, GameState.grid.bestWord, resultArea.centerX(), y + fnt.getHeight() * 3 + offset + Constants.resultTextOffset, 33 );
                }
              // Only the left soft key is drawn here, because it is the only key that leaves the
              // result screen.
              softKey.setPosition( buttons[ 0 ].x, buttons[ 0 ].y );
              softKey.setFrame( 0 + ( KeyState.isQueued( KeyState.KEY_SOFT1 ) ? 1 : 0 ) );
              softKey.paint( g );
              }
              break;
          }
      }
    /**
     * Creates the record on first save, then writes the current game into the slot that enter()
     * opened.
     */
    private final static void saveSlot()
      {
        int slot = MenuScreen.levelCode( 2 );
        if( !GameState.records[ slot ].exists() ) 
          {
            GameState.records[ slot ].create();
          }
        GameState.records[ slot ].save();
      }
    public final void keyPressed( int keyCode )
      {
        switch ( state )
          {
            case STATE_PLAY :
              // The right soft key saves and opens the pause menu on its first entry. It does not
              // return early, so the checks below still see the same key code.
              if ( KeyState.isRightSoftKey( keyCode ) )
              {
                saveSlot();
                selectedIndex = 3;
                state = STATE_PAUSE;
                game.repaint();
              }
              if ( KeyState.isLeftSoftKey ( keyCode )
                    || KeyState.matchesAction( KeyState.BUTTON5, keyCode )  )
              {
                // With a negative cursor, confirming ends the game: the save is deleted, the score
                // is handed to the menu screen's score list for mode 2, and the result screen is
                // shown. Otherwise the word is submitted, and a true result opens the used-word
                // message.
                if( GameState.grid.cursor < 0 ) 
                  {
                    GameState.records[ MenuScreen.levelCode( 2 ) ].delete();
                    sk.minotra.menu.GameScreen.addScore( GameState.grid.getScore(), 2 );
                    state = STATE_GAME_OVER;
                    game.repaint();
                  }
                else
                  {
                    if( GameState.grid.submitWord() )
                      {
                        state = STATE_WORD_USED;
                        game.repaint();
                      }
                  }
                // Returning here stops a confirm key from also being read as a movement key.
                return;
              }
              if ( KeyState.matchesAction( KeyState.BUTTON3, keyCode ) )
                {
                  // The cursor index is row * 5 + column. Left and right stay within a row by
                  // checking cursor % 5, so for example 10 (column 0) cannot move left, and 14
                  // (column 4) cannot move right.
                  if( GameState.grid.cursor >= 0 && ( ( GameState.grid.cursor % 5 ) > 0 ) ) 
                    {
                      --GameState.grid.cursor;
                    }
                }
              else
              if ( KeyState.matchesAction( KeyState.BUTTON4, keyCode ) )
                {
                  if( GameState.grid.cursor >= 0 && ( ( GameState.grid.cursor % 5 ) < 4 ) ) 
                    {
                      ++GameState.grid.cursor;
                    }
                }
              else
              if ( KeyState.matchesAction( KeyState.BUTTON2 , keyCode  ) )
                {
                  // Downward movement is handled by the grid itself; upward movement is handled
                  // here by subtracting one row, only from row 1 or below.
                  GameState.grid.moveDown();
                }
              else
              if ( KeyState.matchesAction( KeyState.BUTTON1, keyCode ) )
                {
                  if( ( GameState.grid.cursor >= 0 ) && ( GameState.grid.cursor >= 5 ) ) 
                    {
                      GameState.grid.cursor -= 5;
                    }
                }
              break;
            case STATE_PAUSE :
              // Navigation wraps around the stack order 3, 4, 6, 2. BUTTON1 moves up (3 to 2) and
              // BUTTON2 moves down (2 to 3). BUTTON5 activates the selected entry.
              switch( selectedIndex ) 
                {
                  case 2:
                    if( KeyState.matchesAction( KeyState.BUTTON1, keyCode ) ) 
                      {
                        selectedIndex = 6;
                      }
                    else
                    if( KeyState.matchesAction( KeyState.BUTTON2, keyCode ) ) 
                      {
                        selectedIndex = 3;
                      }
                    else
                    if ( KeyState.matchesAction( ( KeyState.BUTTON5 ), keyCode ) )
                      {
                        // Entry 2 ends the game the same way the play-state confirm does with a
                        // negative cursor.
                        GameState.records[ MenuScreen.levelCode( 2 ) ].delete();
                        sk.minotra.menu.GameScreen.addScore( GameState.grid.getScore(), 2 );
                        state = STATE_GAME_OVER;
                        game.repaint();
                      }
                    break;
                  case 4 :
                    if( KeyState.matchesAction( KeyState.BUTTON1, keyCode ) ) 
                      {
                        selectedIndex = 3;
                      }
                    else
                    if( KeyState.matchesAction( KeyState.BUTTON2, keyCode ) ) 
                      {
                        selectedIndex = 6;
                      }
                    else
                    if ( KeyState.matchesAction( ( KeyState.BUTTON5 ), keyCode ) )
                      {
                        // Entry 4 resets the grid and resumes play at once.
                        GameState.grid.init();
                        state = STATE_PLAY;
                      }
                    break;
                  case 6 :
                    if( KeyState.matchesAction( KeyState.BUTTON1, keyCode ) ) 
                      {
                        selectedIndex = 4;
                      }
                    else
                    if( KeyState.matchesAction( KeyState.BUTTON2, keyCode ) ) 
                      {
                        selectedIndex = 2;
                      }
                    else
                    if ( KeyState.matchesAction( ( KeyState.BUTTON5 ), keyCode ) )
                      {
                        // Entry 6 returns to the menu. The menu track (id 0) is restarted only
                        // when music is enabled.
                        game.replaceScreen( new MenuScreen( game, 3, 2 ) );
                        if( MainCanvas.soundManager.isMusicOn() )
                          {
                            MainCanvas.soundManager.stop();
                            MainCanvas.soundManager.play( 0, -1 );
                          }
                      }
                    break;
                  case 3 :
                    if( KeyState.matchesAction( KeyState.BUTTON1, keyCode ) ) 
                      {
                        selectedIndex = 2;
                      }
                    else
                    if( KeyState.matchesAction( KeyState.BUTTON2, keyCode ) ) 
                      {
                        selectedIndex = 4;
                      }
                    else
                    if ( KeyState.matchesAction( ( KeyState.BUTTON5 ), keyCode ) )
                      {
                        state = STATE_PLAY;
                      }
                }
              // Repaints after any key in the pause menu, so the cursor highlight updates even
              // when no entry was activated.
              game.repaint();
              break;
            case STATE_WORD_USED :
              // The used-word message is dismissed only by the left soft key; every other key is
              // ignored until then.
              if ( KeyState.isLeftSoftKey( keyCode ) )
              {
                state = STATE_PLAY;
              }
              break;
            case STATE_GAME_OVER :
              if ( KeyState.isLeftSoftKey( keyCode ) )
              {
                game.replaceScreen( new MenuScreen( game, 3, 2 ) );
              }
              break;
          }
      }
    
    /**
     * Touch input mirrors the keys: the right soft key box pauses, pause entries are hit-tested by
     * their rectangles, and the left soft key box leaves the result screen.
     */
    public final void pointerPressed( int x, int y )
      {
        switch ( state )
          {
            case STATE_PLAY :
              {
                if ( buttons[ 1 ].contains( x, y ) )
                  {
                    saveSlot();
                    state = STATE_PAUSE;
                    game.repaint();
                    return;
                  }
                if ( WordGrid.gridBounds.contains( x, y ) )
                  {
                    WordGrid g = GameState.grid;
                    // The grid cell is computed from the tap offset divided by the tile size. An
                    // index of 25 or more, which is past the last row, is pulled back one row. For
                    // example, cx=2 and cy=5 give 27, which becomes 22.
                    int cx  = ( x - WordGrid.gridBounds.x ) /  LetterTile.tileSize;
                    int cy   = ( y - WordGrid.gridBounds.y ) /  LetterTile.tileSize;
                    g.cursor  = cx +  cy * 5;
                    if( g.cursor >= 25 ) 
                      {
                        g.cursor -= 5;
                      }
                    g.submitWord();
                    return;
                  }
              }
              break;
            case STATE_PAUSE :
              {
                if ( buttons[ 3 ].contains( x, y ) )
                  {
                    state = STATE_PLAY;
                    return;
                  }
                if ( buttons[ 4 ].contains( x, y ) )
                  {
                    GameState.grid.init();
                    state = STATE_PLAY;
                    return;
                  }
                if ( buttons[ 6 ].contains( x, y ) )
                  {
                    game.replaceScreen( new MenuScreen( game, 3, 2 ) );
                    return;
                  }
              }
              break;
            case STATE_GAME_OVER :
              {
                if ( buttons[ 0 ].contains( x, y ) )
                  {
                    game.replaceScreen( new MenuScreen( game, 3, 2 ) );
                    return;
                  }
              }
              break;
          }
      }
    
    /**
     * Releasing inside the grid passes the raw screen coordinates to the grid, which resolves them
     * itself; releases outside the grid, or in other states, do nothing.
     */
    public final void pointerReleased( int x, int y )
      {
        switch ( state )
          {
            case STATE_PLAY :
              {
                if ( WordGrid.gridBounds.contains( x, y ) )
                  {
                    GameState.grid.touchAt( x, y );
                  }
              }
              break;
          }
      }

    /**
     * Key releases are not used; input is driven entirely by press events.
     */
    public final void keyReleased( int keyCode )
      {
        
      }

    /**
     * Drags are ignored; only press and release positions affect the grid.
     */
    public final void pointerDragged( int x, int y )
      {
      }   
    
  }
