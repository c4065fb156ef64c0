/*
 * Axis-aligned integer rectangle with public fields; point tests include the right and bottom
 * edges, while overlap tests reject rectangles that only share an edge.
 */
package sk.minotra.util;

public final class Rect
{
	public int	x		= 0;
	public int	y		= 0;
	public int	width	= 0;
	public int	height	= 0;
	public int	tag		= 0;

	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect()
	{}

	private int getRight()
	{
		return x + width;
	}

	private int getBottom()
	{
		return y + height;
	}

	public final boolean contains(int x, int y)
	{
		if (x >= this.x && x <= getRight() && y >= this.y && y <= getBottom()) { return true; }
		return false;
	}

	public final boolean intersects(Rect rect)
	{
		if (rect == null) return false;
		// Touching edges do not overlap: y 0 height 10 against y 10 returns false here.
		if (getBottom() <= rect.y) return false;
		if (y >= rect.getBottom()) return false;
		if (getRight() <= rect.x) return false;
		if (x >= rect.getRight()) return false;
		return true;
	}
}
