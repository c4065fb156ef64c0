/*
 * Keeps up to 240 particles in parallel arrays indexed by slot, where a slot counts as free while
 * its posX holds -9999999. add claims a free slot, update advances each live particle by one tick
 * and frees expired ones, and render draws each live slot as a centered sprite frame or as a
 * colored square. Positions are stored at ten times pixel scale so that velocities can move
 * particles by fractions of a pixel.
 */
package sk.minotra.effects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.ArrayUtils;

public final class ParticlePool {
    // состояние пула
    private int[] posX = new int[240];
    private int[] posY = new int[240];
    private int[] velX = new int[240];
    private int[] velY = new int[240];
    private int[] accelX = new int[240];
    private int[] accelY = new int[240];
    private int[] color = new int[240];
    private int[] size = new int[240];
    private int[] life = new int[240];
    private Sprite[] sprites = new Sprite[240];
    private int[] frames = new int[240];


    public final void clear()
    {
        ArrayUtils.clear(posX);
        
        if (sprites != null)
        {
            for (int i = 0; i < sprites.length; i++)
            {
                sprites[i] = null;
            }
        }
        
        System.gc();
    }


   /**
    * Scans from the last slot down and fills the first free one, returning its index, or -1 when
    * no slot is free; size and color are reset to 0.
    */
   public final int add(int x, int y, int vx, int vy, int ax, int ay, Sprite sprite, int frameNo, int lifeTime)
   {
      for (int i = posX.length - 1; i >= 0; i--)
      {
         if (posX[i] == -9999999)
         {
             sprites[i] = sprite;
             frames[i] = frameNo;
             // Example: x = 5 stores 50; with vx = 3 and ax = 0, four updates give 62, which
             // render draws at pixel 6.
             posX[i] = x * 10;
             posY[i] = y * 10;
             velX[i] = vx;
             velY[i] = vy;
             accelX[i] = ax;
             accelY[i] = ay;
             size[i] = 0;
             color[i] = 0;
             life[i] = lifeTime;

            return i;
         }
      }
      
      return -1;
   }



   public final boolean update()
   {
       boolean alive = false;

       for (int i = posX.length - 1; i >= 0; i--)
       {
           if (posX[i] != -9999999)
           {
               if (life[i] > 0)
               {
                   life[i]--;
                   // Position moves by the old velocity before acceleration is added, so
                   // acceleration first shows one tick later.
                   posX[i] += velX[i];
                   posY[i] += velY[i];
                   velX[i] += accelX[i];
                   velY[i] += accelY[i];
                   alive = true;
               }
               else
               {
                   // A particle whose life reached 0 on an earlier tick is freed here, so it stays
                   // visible for one more render.
                   posX[i] = -9999999;
               }
           }
       }

       return alive;
   }


   public final void render(Graphics g)
   {
       for (int i = posX.length - 1; i >= 0; i--)
       {
           if (posX[i] != -9999999)
           {
               int x = posX[i] / 10;
               int y = posY[i] / 10;

               if (sprites[i] != null)
               {
                   sprites[i].setPosition(x - sprites[i].getWidth() / 2, y - sprites[i].getHeight() / 2);
                   sprites[i].setFrame(frames[i]);
                   sprites[i].paint(g);
               }
               else
               {
                   int h = size[i] / 2;
                   g.setColor(color[i]);
                   g.fillRect(x - h, y - h, size[i], size[i]);
               }
           }
       }
   }
}
