/*
 * A game screen contract: time-based update, painting, pointer press, drag and release input, and
 * init, pause and resume hooks.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    abstract void update( long elapsedTime );
    abstract void paint( Graphics g );

    abstract void onPointerPress( int x, int y );
    abstract void onPointerDrag( int x, int y );
 
    abstract void onPointerRelease();
    abstract void init();
 
    abstract void pause();
    abstract void resume();
}
