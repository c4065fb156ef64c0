/*
 * Keeps up to 240 particles in parallel static arrays indexed by slot, where an xPos of -9999999
 * marks a free slot. spawn() claims a slot, update() moves live particles and frees expired ones,
 * and paint() draws each live one as a sprite frame or a filled square. Positions are stored in
 * 8.8 fixed point.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ParticleSystem
  {
    /**
     * Positions are pixels shifted left by 8, and velocities are added to them on each update, so
     * a velocity of 128 moves half a pixel per update. New arrays hold zeros, so no slot is free
     * until clear() has run.
     */
    private static int[] xPos = new int[ 8 * 30 ];
    private static int[] yPos = new int[ 8 * 30 ];
    private static int[] xVel = new int[ 8 * 30 ];
    private static int[] yVel = new int[ 8 * 30 ];
    private static int[] xAcc = new int[ 8 * 30 ];
    private static int[] yAcc = new int[ 8 * 30 ];
    private static int[] color = new int[ 8 * 30 ];
    private static int[] size = new int[ 8 * 30 ];
    private static int[] life = new int[ 8 * 30 ];
    
    private static Sprite[] sprites = new Sprite[ 8 * 30 ];
      
    /**
     * Frees every slot by resetting xPos only, drops all sprite references and asks for garbage
     * collection.
     */
    public static final void clear()
      {
        GameScreen.fill( xPos );
        Sprite[] data = sprites;
        if ( null != data )
          {
            for (int i = 0 ; i < data.length ; ++i)
              {
                // Force GC
                data[ i ] = null;
              }
          }
        System.gc();
    }

    /**
     * Searches from the highest slot down and returns the claimed index, or -1 when all 240 slots
     * are in use. The sprite is cleared so the particle paints as a square, and acceleration
     * starts at zero.
     */
    public static final int spawn( int x, int y, int velx, int vely, 
                                   int xacc, int size, int color, int life ) 
      {
        for(int i = xPos.length -1; i >= 0; --i) 
          {
            if(xPos[i] == -9999999 ) 
              {
                sprites[ i ] = null;
                xPos[i] = x << 8;
                yPos[i] = y << 8;
                xVel[i] = velx;
                yVel[i] = vely;
                xAcc[i] = (0);
                yAcc[i] = (0);
                ParticleSystem.size[i] = size;
                ParticleSystem.color[i] = color;
                ParticleSystem.life[i] = life;
                return i;
              }
          }
        return -1;
      }

    /**
     * A particle spawned with life 3 moves on three updates, and its slot is freed on the fourth.
     */
    public static final void update()
      {
        for(int i = xPos.length -1; i >= 0; --i) 
          {
            if(xPos[i] != -9999999 ) 
              {
                if(life[i] > 0) 
                  {
                    --life[i];
                    xPos[i]+=xVel[i];
                    yPos[i]+=yVel[i];
                    xVel[i] += xAcc[i];
                    yVel[i] += yAcc[i];
                  }
                else
                  {
                    xPos[i] = -9999999;
                  }
              }
          }
      }
    
    public static final void paint( Graphics g )
      {
        for(int i = xPos.length -1; i >= 0; --i) 
          {
            if(xPos[i] != -9999999 ) 
              {
                int x = xPos[i] >> 8;
                int y = yPos[i] >> 8;
                if( null != sprites[ i ] ) 
                  {
                    sprites[ i ].setPosition( x - sprites[ i ].getWidth()/2, y - sprites[ i ].getHeight()/2 );
                    sprites[ i ].setFrame( size[i] );
                    sprites[ i ].paint( g );
                  }
                else
                  {
                    // Draws a square of side size centred on the point. With size 5, rx is 2 and
                    // the square covers x - 2 to x + 2.
                    int rx = size[i] / 2;
                    g.setColor( (color[ i ]) );
                    g.fillRect( (x - (  rx ) ), (y - (  rx ) ), (size[i]), (size[i]) );
                  }
              }
          }
      }
  }
