/*
 * Axis-aligned rectangle used for point hit tests.
 */
package sk.minotra.engine;

public final class HitRect
{
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	/**
	 * Both edges count as inside: with x 0 and width 10, px from 0 to 10 hits, which is eleven
	 * columns.
	 */
	public boolean contains(int px, int py)
	{
		if (px < this.x || px > this.x + this.width || py < this.y || py > this.y + this.height)
			return false;
		return true;

	}

	public HitRect()
	{
	}

	public HitRect(int xx, int yy, int ww, int hh)
	{
		this.x = xx;
		this.y = yy;
		this.width = ww;
		this.height = hh;
	}

}
