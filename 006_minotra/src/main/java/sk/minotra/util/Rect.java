/*
 * Rectangle with a bottom edge and an overlap test.
 */
package sk.minotra.util;

public final class Rect {
    public int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getBottom() {
        return y + height;
    }

    /**
     * Strict comparisons: rectangles that merely touch at an edge do not intersect.
     */
    public boolean intersects(Rect r) {
        return x < r.x + r.width && r.x < x + width
                && y < r.y + r.height && r.y < y + height;
    }
}
