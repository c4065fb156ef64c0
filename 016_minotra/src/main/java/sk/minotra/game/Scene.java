package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    abstract void update( long elapsedTime );
    abstract void paint( Graphics g );

    abstract void onResize( int width, int height );
    abstract void onPointerDrag( int x, int y );
 
    abstract void show();
    abstract void hide();
 
    abstract void start();
    abstract void stop();
}
