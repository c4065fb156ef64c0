/*
 * Runs a three-step startup sequence before the main menu: a first image on white, then a prompt
 * with two soft-key labels, then a second image. The state field selects what draw, update and the
 * input handlers do, and advance is the only method that changes it, moving from 0 to 1 to 2 and
 * then replacing this screen with a MenuScreen. Steps 0 and 2 end when the timer runs out or on
 * the fire action, while step 1 waits for a soft key that turns sound and music on or off. Each
 * image is loaded when its step starts and freed when it ends.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.Assets;
import sk.minotra.MainCanvas;
import sk.minotra.Settings;
import sk.minotra.GameState;
import sk.minotra.menu.MenuScreen;
import sk.minotra.menu.Screen;

public final class SplashScreen implements Screen
  {
    /**
     * Canvas that owns this screen, used for repaints, for replacing the screen and for forwarding
     * keys.
     */
    private MainCanvas game;
    /**
     * Current step: 0 is the first image, 1 is the sound prompt and 2 is the second image.
     */
    private int        state;
    /**
     * Countdown for steps 0 and 2, reduced by each update's deltaTime; step 1 never reads it.
     */
    private long       timer;
    public SplashScreen()
      {
      }
    public SplashScreen( MainCanvas game )
      {
        this.game = game;
        GameState.closeRecord( 0 );
      }
    public final void enter()
      {
        // Restarts at step 0 with a 2000 countdown and loads image 1, which draw needs for that
        // step, along with the shared assets.
        state = 0;
        timer = 2000;
        Assets.loadImage( 1 );
        Assets.loadCommon();
      }
    public final void exit()
      {
      }
    public final void show()
      {
      }
    public final void hide()
      {
      }
    public final void onPause()
      {
      }
    public final void update( long deltaTime )
      {
        switch ( state )
          {
            case 0 :
            case 2 :
              // The step changes on the first update after the timer reaches zero or below, not in
              // the update that gets it there: with timer 2000 and deltaTime 50, the 40th update
              // leaves 0 and the 41st calls advance.
              if ( timer > 0 )
                {
                  timer -= deltaTime;
                }
              else
                {
                  advance();
                }
          }
      }
    /**
     * Frees the image of the step being left and loads the image for the next one, then asks for a
     * repaint so draw shows the new step straight away; from step 2 it hands control to a
     * MenuScreen built with 10 and 0.
     */
    private void advance()
      {
        switch ( state )
          {
            case 0 :
              Assets.freeImage( 1 );
              state = 1;
              break;
            case 1 :
              Assets.loadImage( 11 );
              // Step 2 needs a fresh countdown because the one left over from step 0 has already
              // run out.
              timer = 2000;
              state = 2;
              break;
            case 2 :
              Assets.freeImage( 11 );
              game.replaceScreen( new MenuScreen( game, 10, 0 ) );
              break;
          }
        game.repaint();
      }
    public final void draw( Graphics g )
      {
        switch ( state )
          {
            case 0 :
              {
                g.setColor( 0xffffff );
                g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
                // Shifting by one halves each size, so on a 240 by 320 screen the image is centred
                // at 120, 160.
                g.drawImage( Assets.images[ 1 ], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
              }
              break;
            case 2 :
              {
                g.setColor( 0xffffff );
                g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
                g.drawImage( Assets.images[ 11 ], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
              }
              break;
            case 1 :
              {
                g.setColor( 0xffffff );
                g.setFont( Font.getDefaultFont() );
                // Text 1 hangs just below the centre line, and texts 5 and 6 label the left and
                // right soft keys in the bottom corners, matching the two choices keyPressed
                // accepts.
                g.drawString( Assets.texts.get( 1 ), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER );
                String lsk = Assets.texts.get( 5 );
                String rsk = Assets.texts.get( 6 );
                g.drawString( lsk, 0, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT );
                g.drawString( rsk, MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT );
              }
              return;
          }
      }
    public final void keyPressed( int keyCode )
      {
        switch ( state )
          {
            case 2 :
            case 0 :
              {
                // Lets the fire action skip the rest of the countdown.
                if ( KeyState.matchesAction( KeyState.BUTTON5, keyCode ) )
                  {
                    advance();
                  }
              }
              break;
            case 1 :
              {
                if ( KeyState.isLeftSoftKey( keyCode ) )
                  {
                    // The left soft key turns sound and music on and stores that choice in
                    // Settings; the right soft key below turns both off.
                    Settings.soundEnabled = true;
                    MainCanvas.soundManager.setMusicOn( true );
                    MainCanvas.soundManager.setSoundOn( true );
                    advance();
                  }
                else
                if ( KeyState.isRightSoftKey( keyCode ) )
                  {
                    Settings.soundEnabled = false;
                    MainCanvas.soundManager.setMusicOn( false );
                    MainCanvas.soundManager.setSoundOn( false );
                    advance();
                  }
              }
              break;
          }
      }


        
      
    public final void pointerPressed( int x, int y )
      {
        switch ( state )
          {
            case 0 :
            case 2 :
              {
                // A tap only queues key 5 here, and pointerReleased turns it into a keyPressed
                // call, so the step changes when the finger lifts.
                KeyState.press( Canvas.KEY_NUM5 );
              }
              break;
            case 1 :
              {
                // Taps left of the middle count as the left soft key and all other taps as the
                // right one.
                if ( x < ( MainCanvas.screenWidth >> 1 ) )
                  {
                    game.keyPressed( KeyState.KEY_SOFT1 );
                  }
                else
                  {
                    KeyState.press( KeyState.KEY_SOFT2 );
                  }
              }
              break;
          }
      }
    public final void pointerDragged( int x, int y )
      {
      }
    public final void keyReleased( int keyCode )
      {
      }
    
    public final void pointerReleased( int x, int y )
      {
        switch ( state )
        {
          case 0 :
          case 2 :
            {
              // Acts only on a press that pointerPressed queued, then clears it in KeyState.
              if ( KeyState.isQueued( Canvas.KEY_NUM5 ) )
              {
                keyPressed( Canvas.KEY_NUM5 );
                KeyState.release( Canvas.KEY_NUM5 );
              }
            }
          break;
          case 1 :
          {
            // the value is compared against the horizontal middle of the screen
            if ( x < ( MainCanvas.screenWidth >> 1 ) )
            {
              // Simulates the soft key for the half where the pointer was lifted, then clears that
              // key in KeyState.
              keyPressed( KeyState.KEY_SOFT1 );
              KeyState.release( KeyState.KEY_SOFT1 );
            }
            else
            {
              keyPressed( KeyState.KEY_SOFT2 );
              KeyState.release( KeyState.KEY_SOFT2 );
            }
          }
          break;
        }
      }    
  }
