package sk.minotra.util;

/**
 * A rectangle given by its top left corner and its size.
 */
public final class Rect {
	public int x, y, width, height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int right() {
		return x + width;
	}

	public final int bottom() {
		return y + height;
	}

	public final int centerX() {
		return x + (width >> 1);
	}

	public final int centerY() {
		return y + (height >> 1);
	}

	public final boolean contains(int px, int py) {
		return px >= x && px < right() && py >= y && py < bottom();
	}

	/**
	 * Returns the common part of both rectangles, or null when they do not
	 * overlap.
	 */
	public final Rect intersection(Rect other) {
		int left = Math.max(x, other.x);
		int top = Math.max(y, other.y);
		int w = Math.min(right(), other.right()) - left;
		int h = Math.min(bottom(), other.bottom()) - top;

		if (w <= 0 || h <= 0)
			return null;

		return new Rect(left, top, w, h);
	}
}
