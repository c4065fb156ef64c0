/*
 * Draws borders from a sprite whose frames form a three-by-three grid: frames 0, 1 and 2 are the
 * top-left corner, top edge and top-right corner, 3, 4 and 5 the left edge, centre and right edge,
 * and 6, 7 and 8 the bottom row. Edge and centre tiles repeat under a narrowed clip so that a
 * partial last tile is cut off, and then the clip is reset to controlClip for the corners. Both
 * methods leave the sprite's frame and position changed.
 */
package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.core.Rect;

public final class BorderPainter {
	
	
	public static void paintHorizontal(
		Graphics g, Rect controlClip, Sprite tiles, Rect bounds) {
	
		Rect newClip   = null;
		int actualLeft = bounds.left;
		int tileWidth  = tiles.getWidth();
		tiles.setFrame(1);
		
		actualLeft   += tiles.getWidth();
		int maxRight = bounds.getRight() - tiles.getWidth();
		
		// Clips to the span between the two end caps. With bounds.left 0, width 50 and 16-pixel
		// tiles, tiles land at 16 and 32 and the clip stops at 34, which trims the second tile.
		newClip = controlClip.intersect(new Rect(
				actualLeft, 
				bounds.top, 
				maxRight - actualLeft, 
				tiles.getHeight()));
		// A null intersection means nothing is visible, so an empty clip makes the loop's paints
		// draw nothing.
		if (newClip == null) {
			newClip = new Rect(0, 0, 0, 0);
		}
		
		g.setClip(newClip.left, newClip.top, newClip.width, newClip.height);
		
		while (actualLeft < maxRight) {

			tiles.setPosition(actualLeft, bounds.top);
			tiles.paint(g);
			actualLeft += tileWidth;
		}
		
		// Restored before the caps so they are not cut by the middle-span clip.
		g.setClip(controlClip.left, controlClip.top, controlClip.width, controlClip.height);
		
		tiles.setFrame(0);
		tiles.setPosition(bounds.left, bounds.top);
		tiles.paint(g);
		
		tiles.setFrame(2);
		tiles.setPosition(bounds.getRight() - tiles.getWidth(), bounds.top);
		tiles.paint(g);
		
		g.setClip(controlClip.left, controlClip.top, controlClip.width, controlClip.height);
	}
	
	
	public static void paintFrame(
			Graphics g, Rect controlClip, Sprite tiles, Rect bounds) {
	
		Rect newClip = null;
		
		final int tileWidth = tiles.getWidth();
		final int tileHeight = tiles.getHeight();
		
		final int actualLeft = bounds.left + tileWidth;
		final int actualTop  = bounds.top + tileHeight;
		
		final int maxRight     = bounds.getRight() - tileWidth;
		final int maxBottom    = bounds.getBottom() - tileHeight;
		
		// Only the columns between the corners are exposed while the top and bottom rows are
		// tiled.
		newClip = controlClip.intersect(new Rect(actualLeft, bounds.top, bounds.width - (tileWidth * 2), bounds.height));
		if (newClip == null) {
			newClip = new Rect(0, 0, 0, 0);
		}
		
		g.setClip(newClip.left, newClip.top, newClip.width, newClip.height);
		
		int x;
		for (x = actualLeft; x < maxRight; x += tileWidth) {

			// top
			tiles.setFrame(1);
			tiles.setPosition(x, bounds.top);
			tiles.paint(g);
			
			// bottom
			tiles.setFrame(7);
			tiles.setPosition(x, maxBottom);
			tiles.paint(g);
		}
		// Now only the rows between the corners are exposed for the left and right columns.
		newClip = controlClip.intersect(new Rect(bounds.left, actualTop, bounds.width, bounds.height - (tileHeight * 2)));
		if (newClip == null) {
			newClip = new Rect(0, 0, 0, 0);
		}
		g.setClip(newClip.left, newClip.top, newClip.width, newClip.height);
		
		int y;
		for (y = actualTop; y < maxBottom; y += tileHeight) {

			// left
			tiles.setFrame(3);
			tiles.setPosition(bounds.left, y);
			tiles.paint(g);
			
			// right
			tiles.setFrame(5);
			tiles.setPosition(maxRight, y);
			tiles.paint(g);			
		}
		
		g.setClip(controlClip.left, controlClip.top, controlClip.width, controlClip.height);
		
		// four corners
		tiles.setFrame(0);
		tiles.setPosition(bounds.left, bounds.top);
		tiles.paint(g);
		
		tiles.setFrame(2);
		tiles.setPosition(bounds.getRight() - tileWidth, bounds.top);
		tiles.paint(g);
		
		tiles.setFrame(6);
		tiles.setPosition(bounds.left, bounds.getBottom() - tileHeight);
		tiles.paint(g);
		
		tiles.setFrame(8);
		tiles.setPosition(bounds.getRight() - tileWidth, bounds.getBottom() - tileHeight);
		tiles.paint(g);
		
		
		newClip = controlClip.intersect(
				new Rect(bounds.left + tileWidth,
						 bounds.top + tileHeight, 
						 bounds.width - (tileWidth * 2), 
						 bounds.height - (tileHeight * 2)));
		// When there is no visible centre, returning here still leaves the clip as controlClip,
		// because it was reset before the corners were drawn.
		if (newClip == null) {
			return;
		}
		g.setClip(newClip.left, newClip.top, newClip.width, newClip.height);
		
		// center
		
		for (x = bounds.left + tileWidth; x < maxRight; x += tileWidth) {
			for (y = bounds.top + tileHeight; y < maxBottom; y += tileHeight) {
			
				tiles.setFrame(4);
				tiles.setPosition(x, y);
				tiles.paint(g);
				
			}
		}
		
		g.setClip(controlClip.left, controlClip.top, controlClip.width, controlClip.height);
	}

}
