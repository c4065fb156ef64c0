/*
 * Keeps a fixed pool of 320 particles in parallel arrays. spawnSpark claims a free slot. flush
 * advances each live particle one step and frees it once its life count runs out. paintLayer draws
 * the particles of one layer, either as a centered sprite frame or as a filled square. Positions
 * are fixed point with 8 fractional bits.
 */
package sk.minotra.effects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.util.TextDrawer;

public final class Draw 
{
	// voľný slot má x == -9999999; polohy sú posunuté o 8 bitov (<<8)
	private static int[] xs = new int[320];
	private static int[] ys = new int[320];
	private static int[] velX = new int[320];
	private static int[] velY = new int[320];
	private static int[] accX = new int[320];
	private static int[] accY = new int[320];
	private static int[] colors = new int[320];
	private static int[] sizes = new int[320];
	private static int[] lives = new int[320];
	private static Sprite[] sprites = new Sprite[320];
	private static int[] frames = new int[320];
	private static int[] layers = new int[320];
	
	public static void reset()
	{
		TextDrawer.fill(xs);
		Sprite[] t=sprites;
		if( t!=null )
		for( int i=0; i<t.length; i++ )
			t[i]=null;
		System.gc();
	}
	
	public static int spawnSpark(int x, int y, int vx, int vy, int ax, int ay, 
							Sprite sprite, int frame, int lifes, int layer )
	{
		// Scans from the highest index down and takes the first free slot; returns -1 when all 320
		// slots are in use.
		for( int i=xs.length-1; i>=0; i-- )
			if( xs[i]==-9999999 )
			{
				sprites[i]=sprite;
				frames[i]=frame;
				xs[i]= x<<8;
				ys[i]= y<<8;
				// Scales by screen width relative to 240, then shifts 5 bits: vx=8 on a 240-wide
				// screen gives 256, one pixel per tick; on a 480-wide screen it gives two pixels.
				velX[i]= MainCanvas.screenWidth*(vx<<5)/240;
				velY[i]=MainCanvas.screenWidth*(vy<<5)/240;
				accX[i]=MainCanvas.screenWidth*(ax<<5)/240;
				accY[i]=MainCanvas.screenWidth*(ay<<5)/240;
				sizes[i]= 0;
				colors[i]= 0;
				lives[i]=lifes;
				layers[i]=layer;
				return i;
			}
		return -1;
	}
	
	public static void flush() 
	{
		for( int i=xs.length-1; i>=0; i-- )
			if( xs[i]!=-9999999 )
			{
				// Position takes the old velocity before acceleration updates it; a particle moves
				// lives times and is freed on the next flush.
				if(lives[i]>0)
				{
					lives[i]--;
					xs[i]+=velX[i];
					ys[i]+=velY[i];					
					velX[i]+=accX[i];
					velY[i]+=accY[i];
				}
				else
				{
					xs[i]=-9999999;
				}
			}
	}
	
	public static void paintLayer(Graphics g, int layer) 
	{
		
		for( int i=xs.length-1; i>=0; i-- )
			if( xs[i]!=-9999999 && layers[i]==layer)
			{   
				
				int x=xs[i]>>8;
				int y=ys[i]>>8;
		
				if( sprites[i]!=null )
				{
					sprites[i].setPosition( x-sprites[i].getWidth()/2, y-sprites[i].getHeight()/2 );
					sprites[i].setFrame(frames[i]);
					sprites[i].paint(g);
				}
				else
				{
					// Centers the square on the position, with d being half its side.
					int d=sizes[i]/2;
					g.setColor(colors[i]);
					g.fillRect(x-d,y-d,sizes[i],sizes[i]);
				}
			}
	}
}
