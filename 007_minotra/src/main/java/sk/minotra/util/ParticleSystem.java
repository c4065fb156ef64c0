/*
 * Keeps a fixed pool of 240 particles in parallel arrays indexed by slot, where an xPos of
 * -9999999 marks a free slot. spawn() fills a free slot, update() steps the live particles and
 * frees expired ones, and paint() draws them. Positions are stored in tenths of a pixel.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;

public final class ParticleSystem
{
	// particle count
	public static final int	PCNT			= 240;

	// position
	private int[]				xPos			= new int[PCNT];
	private int[]				yPos			= new int[PCNT];
	private int[]				velX			= new int[PCNT];
	private int[]				velY			= new int[PCNT];
	private int[]				accelX		= new int[PCNT];
	private int[]				accelY		= new int[PCNT];
	private int[]				color		= new int[PCNT];
	private int[]				size			= new int[PCNT];
	private int[]				life			= new int[PCNT];
	private Sprite[]		 sprites			= new Sprite[PCNT];
	private int[]				frameIndex	= new int[PCNT];
	
	public final void clear()
	{
		BitmapFont.clearArray(xPos);
		if (sprites != null)
		{
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;
		}
		System.gc();
	}

	public final int spawn(int x, int y, int velocityX, int velocityY, int accelerationX, int accelerationY, Sprite sprite, int frame, int life)
	{
		// Scans from the last slot down and returns the slot it used, or -1 when all slots are
		// taken.
		for (int a = xPos.length - 1; a >= 0; a--)
		{
			if (xPos[a] == -9999999)
			{
				this.sprites[a] = sprite;
				this.frameIndex[a] = frame;
				// Example: x 12 is stored as 120, and a velocity of 5 then moves it half a pixel
				// per update().
				xPos[a] = x * 10;
				yPos[a] = y * 10;
				velX[a] = velocityX;
				velY[a] = velocityY;
				accelX[a] = accelerationX;
				accelY[a] = accelerationY;
				size[a] = 0;
				color[a] = 0;
				this.life[a] = life;
				return a;
			}
		}
		return -1;
	}

	public final boolean update()
	{
		boolean returnValue = false;
		for (int a = xPos.length - 1; a >= 0; a--)
			if (xPos[a] != -9999999)
			{
				if (life[a] > 0)
				{
					life[a]--;
					// Position moves by the old velocity before acceleration changes it. A
					// particle with life 20 moves 20 times and is freed on the next call.
					this.xPos[a] += this.velX[a];
					this.yPos[a] += this.velY[a];
					this.velX[a] += this.accelX[a];
					this.velY[a] += this.accelY[a];
					returnValue = true;
				}
				else
				{
					xPos[a] = -9999999;
				}
			}
		// True while any particle moved during this call.
		return returnValue;
	}

	public final void paint(Graphics g)
	{
		for (int a = xPos.length - 1; a >= 0; a--)
		{
			if (xPos[a] != -9999999)
			{
				int x = this.xPos[a] / 10;
				int y = this.yPos[a] / 10;
				if (sprites[a] != null)
				{
					sprites[a].setPosition(x - sprites[a].getWidth()/2, y - sprites[a].getHeight()/2);
					sprites[a].setFrame(frameIndex[a]);
					sprites[a].paint(g);
				}
				else
				{
					int rs2 = this.size[a] / 2;
					g.setColor(this.color[a]);
					g.fillRect(x - rs2, y - rs2, this.size[a], this.size[a]);
				}
			}
		}
	}
}
