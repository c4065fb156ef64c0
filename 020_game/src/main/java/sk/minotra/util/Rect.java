/*
 * Mutable rectangle given by its top-left corner and size, with an overlap test, far edges and
 * centre.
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

    public final boolean intersects(Rect r) {
        // The comparisons are strict: (0, 0, 10, 10) and (10, 0, 5, 5) share only an edge and do
        // not intersect.
        return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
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
}
