package sk.minotra.engine;

/**
 * @brief A rectangle given by its top-left corner and its size.
 */
public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect( int x, int y, int width, int height ) {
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
        return x + ( width >> 1 );
    }

    public final int centerY() {
        return y + ( height >> 1 );
    }

    public final int getRight() {
        return right();
    }

    public final int getBottom() {
        return bottom();
    }

    public final int getCenterX() {
        return centerX();
    }

    public final int getCenterY() {
        return centerY();
    }

    public final boolean contains( int px, int py ) {
        return px >= x && px < right() && py >= y && py < bottom();
    }

/**
 * @brief Returns the overlap of this rectangle and another one.
 *
 * @param r The other rectangle.
 * @return The overlap, or null when the rectangles do not overlap.
 */
    public final Rect intersect( Rect r ) {
        int left = Math.max( x, r.x );
        int top = Math.max( y, r.y );
        int w = Math.min( right(), r.right() ) - left;
        int h = Math.min( bottom(), r.bottom() ) - top;

        if ( w <= 0 || h <= 0 ) {
            return null;
        }

        return new Rect( left, top, w, h );
    }
}
