/*
 * Draws text from one image that holds glyph rows. The constructor splits the character list at
 * '\n' into rows and adds up advances to find each glyph's offset in the image. drawText aligns
 * the string and, through drawGlyph, clips to each glyph's cell and draws the whole image shifted
 * so only that glyph shows. Characters missing from the font move the pen by spaceWidth.
 */
package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.core.Rect;

public final class BitmapFont {

	private Image image = null;
	private short[] advances = null;
	private short[] glyphX = null;
	private short[] glyphY = null;
	private char[] chars = null; 
	private int lineHeight = 0;

	private int spaceWidth = 0;
	private int letterSpacing = 0;

	
	/**
	 * advances must have one entry per non-newline character, in order, because it is indexed by
	 * the compacted position j.
	 */
	public BitmapFont(Image image, char[] chars, short[] advances, int letterSpacing, int spaceWidth) {
	
		this.image     = image;
		this.advances  = advances;

		this.spaceWidth = spaceWidth;
		this.letterSpacing = letterSpacing;
		
		int lineCount = 1;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\n') {
				lineCount++;
			}
		}
		// Rows share the image height equally; "AB\nC" on a 20-pixel image gives 2 rows of height
		// 10, with C at (0,10) and B at (advances[0],0).
		this.lineHeight = this.image.getHeight() / lineCount;
		
		this.chars  = new char[chars.length -  (lineCount - 1)];
		this.glyphX = new short[this.chars.length];
		this.glyphY = new short[this.chars.length];

		int j = 0;
		int gx = 0;
		int gy = 0;
		int i;
		for (i = 0; i < chars.length; i++) {
			if (chars[i] != '\n') {
				this.chars[j] = chars[i];
				this.glyphX[j] = (short) gx;
				this.glyphY[j] = (short) gy;
				gx += advances[j];
				j++;
			} else {
				gx = 0;
				gy += lineHeight;
				
			}
		}
		
	}
	
	
	public final void drawText(Graphics g, char[] t, int x, int y, int anchor) {	
	
		int length = t.length;
		// Saved so each glyph's clip can be cut to it and the caller's clip restored at the end.
		Rect oldClip = new Rect(
				g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		
		// vertical alignment
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= lineHeight;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= lineHeight / 2;	
		}
		
		// horizontal alignment
		if (((anchor & Graphics.LEFT) == Graphics.LEFT)
				|| ((anchor & Graphics.HCENTER) == Graphics.HCENTER)) {
		    if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
		    	x -= this.measureWidth(t) / 2;
		    }
		    for (int i = 0; i < length; i++) {
		    	int ci;
		    	if ((ci = this.indexOf(t[i])) == -1) {
		    		x += spaceWidth;
		    		continue;
		    	}
		    	drawGlyph(g, oldClip, x, y, ci);
		    	x += this.advances[ci] + this.letterSpacing;
		    }

		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
		    // RIGHT walks the text backwards, moving x leftward and placing each glyph at x minus
		    // its advance.
		    for (int i = length -1; i >= 0; i--) {
		    	int ci;
		    	if ((ci = this.indexOf(t[i])) == -1) {
		    		x -= spaceWidth;
		    		continue;
		    	}
		    	drawGlyph(g, oldClip, x - this.advances[ci], y, ci);
		    	x -= this.advances[ci] + this.letterSpacing;
		    }
		}
		g.setClip(oldClip.left, oldClip.top, oldClip.width, oldClip.height);
    }
	
	
	private void drawGlyph(Graphics g, Rect oldClip, int x, int y, int ci) {

		// Skips glyphs whose cell lies wholly outside the saved clip.
		if (x + this.advances[ci] <= oldClip.left
				|| x >= oldClip.left + oldClip.width
					|| y + this.lineHeight <= oldClip.top
						|| y >= oldClip.top + oldClip.height) {
			return;
		}  
		Rect glyphRect=  new Rect(x, y, this.advances[ci], this.lineHeight);

		// Trims the cell to the saved clip; x 5 with clip left 8 and advance 6 gives left 8, width
		// 3.
		if (x < oldClip.left) {
			glyphRect.left  = oldClip.left;
			glyphRect.width = this.advances[ci] - (oldClip.left - x);
		}	
		if (y < oldClip.top) {
			glyphRect.top    = oldClip.top;
			glyphRect.height = this.lineHeight - (oldClip.top - y);
		}
		if (glyphRect.left + glyphRect.width > oldClip.left + oldClip.width) {
			glyphRect.width -= (((glyphRect.left + glyphRect.width)) - (oldClip.left + oldClip.width));
		}
		if (glyphRect.top + glyphRect.height > oldClip.top + oldClip.height) {
			glyphRect.height -= (((glyphRect.top + glyphRect.height)) - (oldClip.top + oldClip.height));
		}
		g.setClip(glyphRect.left, glyphRect.top, glyphRect.width, glyphRect.height);	
		// Shifting the image by the glyph's offset puts that glyph's top-left at (x, y).
		g.drawImage(this.image, x - this.glyphX[ci], y - this.glyphY[ci], Graphics.TOP | Graphics.LEFT);
	}


    /**
     * Linear search; -1 means the character is not in the font.
     */
    private int indexOf(char c) {
    	for (int i = 0; i < this.chars.length; i++) {
    		if (this.chars[i] == c) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    
    /**
     * Each known glyph adds its advance plus letterSpacing, including the last one, so the width
     * matches how far drawText moves x.
     */
    public final int measureWidth(char[] text) {

    	int width   = 0;
    	int charIdx = 0;

    	for (int i = text.length -1; i >= 0; i--) {
    		if ((charIdx = this.indexOf(text[i])) == -1) {
    			width += this.spaceWidth;
    			continue;
    		}
    		width += this.advances[charIdx] + this.letterSpacing;
    	}
    	
    	return width;
    }

    
    public final int getLineHeight() {
    	return lineHeight;
    }


}
