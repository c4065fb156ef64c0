/*
 * Mutable rectangle given by its top-left corner and size, with a derived centre and far edges.
 */
package sk.minotra.util;

public final class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int centerX() {
		// Half the width rounds down: width 7 at x 10 gives 13.
		return x + (width >> 1);
	}

	public int centerY() {
		return y + (height >> 1);
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}
}
