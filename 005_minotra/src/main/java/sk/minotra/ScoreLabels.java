/*
 * Keeps a pool of 40 floating text labels in parallel arrays: add fills a free slot, update moves
 * live labels and frees expired ones, and paint draws them with the font set through setFont.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.font.BitmapFont;
import sk.minotra.util.TextWrapper;

public final class ScoreLabels
{
	private static BitmapFont gFont = null;

	static private int xs[] = new int[20*2];
	static private int ys[] = new int[20*2];
	static private int vxs[] = new int[20*2];
	static private int vys[] = new int[20*2];
	static private int lives[] = new int[20*2];
	static private String texts[] = new String[20*2];

	public static void setFont(BitmapFont bf)
	{
		TextWrapper.clearSlots(xs);
		gFont = bf;
	}

	public static int add(String text, int x, int y, int vx, int vy, int life)
	{
		for (int i = xs.length-1; i >= 0; --i)
		{
			// Free slots hold -9999999 in xs; with none free, -1 is returned.
			if (xs[i] == -9999999)
			{
				// Positions are kept shifted left 8 bits so velocities count 1/256 pixels: a vx of
				// 128 moves half a pixel per update.
				xs[i] = x << 8;
				ys[i] = y << 8;
				vxs[i] = vx;
				vys[i] = vy;
				lives[i] = 20;
				texts[i] = text;
				return i;
			}
		}
		return -1;
	}

	public static void update()
	{
		for (int i = xs.length-1; i >= 0; --i)
		{
			if (xs[i] != -9999999)
			{
				if (lives[i] > 0)
				{
					xs[i] += vxs[i];
					ys[i] += vys[i];
					--lives[i];
				}
				else xs[i] = -9999999;
			}
		}
	}
	
	public static void paint(Graphics g)
	{		
		for (int i = xs.length-1; i >= 0; --i)
		{
			if (xs[i] != -9999999)
			{
				if (gFont == null)
				{
					System.out.println("ScoreLabels.paint() gFont is not set!");
					return;
				}
				gFont.drawString(g, texts[i], xs[i]>>8, ys[i]>>8, 3);
			}
		}
	}
}
