/*
 * Mutable integer rectangle in which the right and bottom edges are left + width and top + height;
 * there is a point test, an overlap test and an intersection builder.
 */
package sk.minotra.core;

public final class Rect {

	public int left = 0;
	public int top = 0; 
	public int width = 0;
	public int height = 0;
	
	
	public Rect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	
	public Rect() {}
	
	
	public final int getRight() {
		return (this.left + this.width);
	}
	
	
	public final int getBottom() {
		return (this.top + this.height);
	}
	
	
	public final int getCenterX() {
		return (this.left + (this.width / 2));
	}
	
	
	public final int getCenterY() {
		return (this.top + (this.height / 2));
	}
	

	/**
	 * Includes the right and bottom edges: Rect(0,0,10,10) contains (10,10).
	 */
	public final boolean contains(int x, int y) {
		
		return (
				x >= left
				&& x <= this.getRight()
				&& y >= top
				&& y <= this.getBottom());
	}

	
	/**
	 * Edges that only touch do not overlap: (0,0,10,10) against (10,0,5,5) gives getRight 10 <=
	 * 10, so false. A null argument also gives false.
	 */
	final boolean intersects(Rect rect) {
		return (rect == null ? false : this.getBottom() <= rect.top
				? false : this.top >= rect.getBottom() 
					? false : this.getRight() <= rect.left 
						? false : !(this.left >= rect.getRight()));
	}
	
	
	/**
	 * Returns null when there is no overlap; (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
	 */
	public final Rect intersect(Rect rect) {
		
		if (!this.intersects(rect)) {
			return null;
		}

		Rect newRect = new Rect();
		newRect.left = Math.max(this.left, rect.left);
		newRect.top = Math.max(this.top, rect.top);
		newRect.width = Math.min(this.getRight(), rect.getRight()) - newRect.left;
		newRect.height = Math.min(this.getBottom(), rect.getBottom()) - newRect.top;
		return newRect;
	}
		
}
