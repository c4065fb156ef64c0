/*
 * Tracks the keys currently down on the canvas. press() stores raw key codes in a two-slot queue,
 * and held keeps the abstract BUTTON1–BUTTON5 ids those codes map to, rebuilt on every release.
 * Soft keys are recognised by raw code; other keys are recognised through keypad digits or the
 * canvas's game actions. canvas must therefore be set before matchesAction sees a non-soft key.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;

public final class KeyState
  {
    // raw key codes of the left and right soft keys
    public static final int KEY_SOFT1 = -6;
    public static final int KEY_SOFT2 = -7;
    /**
     * Must be set before any non-soft key is matched, because getGameAction is called on it.
     */
    public static Canvas canvas;
    /**
     * Both arrays use GameScreen's -9999999 empty marker but start as zeros, so reset() must run
     * before press() can store anything. queued holds raw codes and held holds BUTTON ids.
     */
    private static int[] held   = new int[ 4 ];
    private static int[] queued = new int[ 2 ];
    public static final void reset()
      {
        GameScreen.fill( queued );
        GameScreen.fill( held );
      }
    
    /**
     * A third key pressed while two are queued is not stored, but held still gains its action.
     */
    public static final void press( int key )
      {
        GameScreen.insertValue( queued, key );
        updateHeld( key );
      }
    /**
     * Clears every copy of key from the queue, then rebuilds held from the codes still queued.
     * Releasing one of two keys therefore keeps the other key's action held.
     */
    public static final void release( int key )
      {
        int[] ary = queued;
        for( int i = 0; i < ary.length; ++i )
          {
            if( ary[ i ] == key )
              {
                ary[ i ] = - 9999999;
              }
          }
        GameScreen.fill( held );
        for( int i = 0; i < queued.length; ++i )
          {
            if( queued[ i ] !=  -9999999 )
              {
                updateHeld( queued[ i ] );
              }
          }
      }
    public static final boolean isQueued( int key )
      {
        return GameScreen.contains( queued, key );
      }
    public static final boolean isHeld( int key )
      {
        return GameScreen.contains( held, key );
      }
    
    public static final boolean isLeftSoftKey( int keyCode )
      {
        // Compares absolute values, so both -6 and 6 count as the left soft key.
        if ( Math.abs( keyCode ) == Math.abs( KEY_SOFT1 )  )
          {
            return true;
          }
        else
          {
            return false;
          }
      }
    public static final boolean isRightSoftKey( int keyCode )
      {
        if ( Math.abs( keyCode ) == Math.abs( KEY_SOFT2 )  )
          {
            return true;
          }
        else
          {
            return false;
          }
      }
    public static final int BUTTON1     = 1;
    public static final int BUTTON2     = 2;
    public static final int BUTTON3     = 3;
    public static final int BUTTON4     = 4;
    public static final int BUTTON5     = 5;
    public static final boolean matchesAction( int buttonId, int keyCode )
      {
        // Soft keys skip getGameAction and leave osKey at -9999, which matches no game action, so
        // they never count as a button. For example, KEY_NUM2 matches BUTTON1 directly, and an
        // arrow key matches it through the UP game action.
        int osKey    = -9999;  
        if( !isLeftSoftKey ( keyCode ) 
            && !isRightSoftKey( keyCode ) )
          {
            osKey = canvas.getGameAction( keyCode );
          }
        switch( buttonId )
          {
            case BUTTON1 :
              return ( keyCode == Canvas.KEY_NUM2 || osKey == Canvas.UP   );
            case BUTTON2 :
              return ( keyCode == Canvas.KEY_NUM8 || osKey == Canvas.DOWN );
            case BUTTON3 :
              return ( keyCode == Canvas.KEY_NUM4 || osKey == Canvas.LEFT );
            case BUTTON4 :
              return ( keyCode == Canvas.KEY_NUM6 || osKey == Canvas.RIGHT );
            case BUTTON5 :
              return ( keyCode == Canvas.KEY_NUM5 || osKey == Canvas.FIRE  );
          }
        return false;
      }
    /**
     * Adds every BUTTON id the raw key matches, without duplicates.
     */
    private static void updateHeld( int rawKey )
      {
        if( matchesAction( BUTTON1, rawKey ) ) 
          {
            GameScreen.addIfAbsent( held, BUTTON1 );
          }
        if( matchesAction( BUTTON2, rawKey ) ) 
          {
            GameScreen.addIfAbsent( held, BUTTON2 );
          }
        if( matchesAction( BUTTON3, rawKey ) ) 
          {
            GameScreen.addIfAbsent( held, BUTTON3 );
          }
        if( matchesAction( BUTTON4, rawKey ) ) 
          {
            GameScreen.addIfAbsent( held, BUTTON4 );
          }
        if( matchesAction( BUTTON5, rawKey ) ) 
          {
            GameScreen.addIfAbsent( held, BUTTON5 );
          }
      }
  }
