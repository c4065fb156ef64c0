/*
 * Draws text by copying glyph rectangles out of one font image. The constructor splits the
 * character map on '\n' into rows of equal height and walks each row left to right, using the
 * glyph widths to record where each glyph starts. drawString looks up each character's glyph and
 * draws it, moving the pen by that glyph's width plus spacing. Characters without a glyph move the
 * pen by spaceWidth. stringWidth adds up the same advances, so centred text can be measured before
 * it is drawn.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
	
	private Image image = null;
	private short[] charWidths = null;
	private short[] charX = null;
	private short[] charY = null;
	private char[] chars = null;
	private int lineHeight = 0;
	private int spaceWidth = 0;
	private int charSpacing = 0;
	
	/**
	 * charWidths is read in glyph order with the newlines skipped, so it needs one entry for each
	 * character in charMap that is not '\n'.
	 */
	public BitmapFont(Image img,char[] charMap,short[] charWidths,int charSpacing,int spaceWidth){
		image = img;
		this.charWidths = charWidths;
		this.spaceWidth = spaceWidth;
		this.charSpacing = charSpacing;
		int lines = 1;
		//calculate lines in font map
		for(int i=0;i<charMap.length;i++){
			if(charMap[i] == '\n'){
				lines++;
			}
		}
		// Example: an image 40 pixels high with a map "AB\nC" has 2 rows, so lineHeight is 20 and
		// chars gets 4-1=3 slots.
		lineHeight = image.getHeight() / lines;
		
		this.chars = new char[charMap.length-(lines-1)];
		charX = new short[chars.length];
		charY = new short[chars.length];
		
		int x=0,y=0;
		int charNum=0;
		for(int i=0;i<charMap.length;i++){
			if(charMap[i] != '\n'){
				chars[charNum] = charMap[i];
				charX[charNum] = (short) x;
				charY[charNum] = (short) y;
				// Glyphs in a row are packed with no gap, so each start is the sum of the widths
				// before it; '\n' returns x to 0 and moves down one row.
				x+=charWidths[charNum];
				charNum++;
			} else {
				x=0;
				y+=lineHeight;
			}
		}
	}
	
	public final void drawString(Graphics g,String s,int x,int y,int anchor){
		int len = s.length();
		int index;
		
		// Moves y to the top edge of the text; TOP and BASELINE anchors leave y unchanged.
		if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM){
			y-=lineHeight;
		} else if((anchor & Graphics.VCENTER) == Graphics.VCENTER){
			y-=lineHeight/2;
		}
		
		//draw string from left to right
		if((anchor & Graphics.LEFT) == Graphics.LEFT ||
				(anchor & Graphics.HCENTER) == Graphics.HCENTER){
			if((anchor & Graphics.HCENTER) == Graphics.HCENTER){
				x-=stringWidth(s)/2;
			}
			
			for(int i=0;i<len;i++){
				if((index = indexOf(s.charAt(i))) != -1){
					g.drawRegion(image, charX[index], charY[index], charWidths[index],
							lineHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
					x+=charWidths[index];
					x+=charSpacing;
				} else {
					x+=spaceWidth;
				}
			}
		//draw string from right to left
		} else if((anchor & Graphics.RIGHT) == Graphics.RIGHT){
			len--;
			for(int i=len;i>=0;i--){
				if((index = indexOf(s.charAt(i))) != -1){
					x-=charWidths[index];
					g.drawRegion(image, charX[index], charY[index], charWidths[index],
							lineHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
					x-=charSpacing;
				} else {
					x-=spaceWidth;
				}
			}
		}
	}
	
	public final void draw(Graphics g,String s,int x,int y,int anchor){
		drawString(g,s,x,y,anchor);
	}
	
	/**
	 * Linear search; if a character appears twice in the map, the first glyph is used.
	 */
	private int indexOf(char c){
		for(int i=0;i<chars.length;i++){
			if(chars[i] == c){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Example: glyph widths 5 and 6 with charSpacing 1 give "AB" a width of 13, an unknown
	 * character adds spaceWidth, and an empty input gives 0.
	 */
	public final int stringWidth(char[] data){
		int newWidth=0;
		int pos;
		for(int i=data.length-1;i>=0;i--){
			if((pos = indexOf(data[i])) == -1){
				newWidth+=spaceWidth;
			} else {
				newWidth+=charWidths[pos];
				newWidth+=charSpacing;
			}
		}
		return newWidth;
	}
	
	public final int stringWidth(String data){
		int newWidth=0;
		int pos;
		for(int i=data.length()-1;i>=0;i--){
			if((pos = indexOf(data.charAt(i))) == -1){
				newWidth+=spaceWidth;
			} else {
				newWidth+=charWidths[pos];
				newWidth+=charSpacing;
			}
		}
		return newWidth;
	}
	
	public final int getHeight(){
		return lineHeight;
	}

	public final int height(){
		return lineHeight;
	}

}
