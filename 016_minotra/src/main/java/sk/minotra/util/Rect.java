/*
 * Holds a mutable rectangle. contains counts the right and bottom edges as inside, so (x+width,
 * y+height) is included.
 */
package sk.minotra.util;

public final class Rect {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect() {}

	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public final boolean contains(int px, int py) {
        return (!((px < x) || (px > x + width) || (py < y) || (py > y + height)));
	}

}
