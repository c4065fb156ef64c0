/*
 * A mutable rectangle whose contains test includes the left and top edges but excludes x + width
 * and y + height.
 */
package sk.minotra.util;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
