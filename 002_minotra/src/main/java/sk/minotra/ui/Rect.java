/*
 * Mutable rectangle given by its top left corner and size, with edge, center, point and overlap
 * helpers; right and bottom lie one past the last covered pixel.
 */
package sk.minotra.ui;

public final class Rect{
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public Rect(){

	}

	public Rect(final int x, final int y, final int width, final int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	
	public final int right(){
		return x + width;
	}

	
	public final int bottom(){
		return y + height;
	}

	
	public final int centerX(){
		return x + (width / 2);
	}

	
	public final int centerY(){
		return y + (height / 2);
	}

	
	/**
	 * Half-open test: Rect(0,0,10,10) contains (9,9) but not (10,0).
	 */
	public final boolean contains(final int px, final int py){
		return (px >= x && px < right() && py >= y && py < bottom());
	}

	
	/**
	 * Returns null when other is null or the rectangles share no area; rectangles that only touch,
	 * such as one ending at y 10 and one starting there, count as apart.
	 */
	public final Rect intersection(final Rect other){
		// does there exist an intersection?
		boolean intersecting = false;

		if (other == null || bottom() <= other.y){
			intersecting = false; // no other rect or intersection top
		} else if (y >= other.bottom()){
			intersecting = false; // intersection bottom
		} else if (right() <= other.x){
			intersecting = false; // intersection left
		} else if (x >= other.right()){
			intersecting = false; // intersection right
		} else {
			intersecting = true;
		}

		if(!intersecting){
			return null;
		}

		Rect intersecRect = new Rect();

		intersecRect.x = Math.max(x, other.x);
		intersecRect.y = Math.max(y, other.y);

		// Size is the nearer far edge minus the new corner: (0,0,10,10) with (5,5,10,10) gives
		// (5,5,5,5).
		intersecRect.width = Math.min(right(), other.right());
		intersecRect.width -= intersecRect.x;
		intersecRect.height = Math.min(bottom(), other.bottom());
		intersecRect.height -= intersecRect.y;

		return intersecRect;
	}

}
