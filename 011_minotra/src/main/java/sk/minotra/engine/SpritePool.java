/*
 * Holds up to 240 particles in parallel arrays, and spawn and update treat a slot as free only
 * when its x holds -9999999. Positions are kept in tenths of a pixel: spawn multiplies the given
 * coordinates by 10 and draw divides them back. update advances each live slot until its tick
 * count runs out, and draw paints either a centred sprite frame or, when there is no sprite, a
 * filled square of the slot's size and color.
 */
package sk.minotra.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;

public final class SpritePool
{
	private int[] x = new int[240];
	private int[] y = new int[240];
	private int[] vx = new int[240];
	private int[] vy = new int[240];
	private int[] ax = new int[240];
	private int[] ay = new int[240];
	private int[] color = new int[240];
	private int[] size = new int[240];
	private int[] t = new int[240];
	private Sprite[] sp = new Sprite[240];
	private int[] frame = new int[240];

	public final void reset()
	{
		BitmapFont.fillWithSentinel(x);

		Sprite[] tmp = sp;
		if (tmp != null)
		{
			for (int i = 0; i < tmp.length; i++)
				tmp[i] = null;
		}
		System.gc();
	}

	public final int spawn(int xx, int yy, int vxx, int vyy, int axx, int ayy, Sprite spp, int ssize, int ttime)
	{
		// The search runs from the last index down, so the highest free slot is taken; -1 means no
		// slot is free.
		for (int i = x.length - 1; i >= 0; i--)
			if (x[i] == -9999999)
			{
				sp[i] = spp;
				frame[i] = 0;
				// Example: spawning at pixel (12, 5) stores 120 and 50, and since velocities are
				// not scaled, vx 10 moves one pixel per update.
				x[i] = xx * 10;
				y[i] = yy * 10;
				vx[i] = vxx;
				vy[i] = vyy;
				ax[i] = axx;
				ay[i] = ayy;
				size[i] = ssize;
				color[i] = 0;
				t[i] = ttime;
				return i;
			}
		return -1;
	}

	public final boolean update()
	{
		boolean any = false;
		for (int i = x.length - 1; i >= 0; i--)
		{
			// A slot whose t is already 0 is freed without moving, so a slot spawned with time n
			// moves n times and is freed on call n+1.
			if (x[i] != -9999999)
				if (t[i] > 0)
				{
					t[i]--;
					x[i] += vx[i];
					y[i] += vy[i];
					vx[i] += ax[i];
					vy[i] += ay[i];
					// any stays false only when no slot moved during this call.
					any = true;
				}
				else
				{
					x[i] = -9999999;
				}
		}
		return any;
	}

	public final void draw(Graphics g)
	{
		for (int i = x.length - 1; i >= 0; i--)
			if (x[i] != -9999999)
			{
				final int xx = x[i] / 10;
				final int yy = y[i] / 10;
				if (sp[i] != null)
				{
					sp[i].setPosition(
							xx - sp[i].getWidth() / 2,
							yy - sp[i].getHeight() / 2);
					sp[i].setFrame(frame[i]);
					sp[i].paint(g);
				}
				else
				{
					g.setColor(color[i]);
					// Even sizes sit half a pixel off centre: size 4 gives s2 2 and covers xx-2 to
					// xx+1.
					int s2 = size[i] / 2;
					g.fillRect(xx - s2, yy - s2, size[i], size[i]);
				}
			}
	}
}
