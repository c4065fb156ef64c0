/*
 * Draws text from a single image holding rows of glyphs. The constructor reads '\n' in the
 * character list as a row break, gives each row an equal share of the image height and lays the
 * glyphs left to right by their widths. drawString() draws each glyph by clipping the whole image
 * down to that glyph's cell, then restores the caller's clip.
 */
package sk.minotra.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.util.Rect;

public final class BitmapFont
{
	private Image						image;

	private short[]					charWidths, charX, charY;
	private char[]							chars;
	private int									lineHeight, spaceWidth, letterSpacing;

	public BitmapFont(Image image, char[] chars, short[] charSpacings, int letterSpacing, int spaceSize)
	{
		this.image = image;
		this.charWidths = charSpacings;
		this.spaceWidth = spaceSize;
		this.letterSpacing = letterSpacing;
		// count lines
		int lines = 1;
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == '\n') lines++;
		// Example: chars "AB\nC" with widths {5, 6, 7} on a 20 px image give lineHeight 10, with A
		// at (0,0), B at (5,0) and C at (0,10).
		this.lineHeight = image.getHeight() / lines;
		// map each glyph to its position in the image
		this.chars = new char[chars.length - (lines - 1)];
		this.charX = new short[this.chars.length];
		this.charY = new short[this.chars.length];
		int glyph = 0;
		int cx = 0;
		int cy = 0;
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] != '\n')
			{
				this.chars[glyph] = chars[i];
				this.charX[glyph] = (short)cx;
				this.charY[glyph] = (short)cy;
				// charSpacings is indexed by glyph with newlines excluded, so it needs exactly one
				// width per glyph.
				cx += charSpacings[glyph];
				glyph++;
			}
			else
			{
				cx = 0;
				cy += lineHeight;
			}
		}
	}

	public final void drawString(Graphics g, char[] c, int x, int y, int anchor)
	{
		int l = c.length;
		Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		int i, cn;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
		{
			y -= lineHeight;
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
		{
			y -= lineHeight / 2;
		}
		// An anchor without LEFT, HCENTER or RIGHT draws nothing. RIGHT walks the text backwards,
		// using x as the right edge.
		if ((anchor & Graphics.LEFT) == Graphics.LEFT || (anchor & Graphics.HCENTER) == Graphics.HCENTER)
		{
			if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
				x -= measureString(c) / 2;
			for (i = 0; i < l; i++)
			{
				// A character missing from the font advances by spaceWidth, without letterSpacing.
				if ((cn = indexOfChar(c[i])) == -1)
					x += spaceWidth;
				else
				{
					drawCharClipped(g, clip, x, y, cn);
					x += charWidths[cn] + letterSpacing;
				}
			}
		}
		else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			for (i = l - 1; i >= 0; i--)
			{
				if ((cn = indexOfChar(c[i])) == -1)
					x -= spaceWidth;
				else
				{
					int glyphX = x - charWidths[cn];
					drawCharClipped(g, clip, glyphX, y, cn);
					x = glyphX - letterSpacing;
				}
			}
		// drawCharClipped changes the clip for each glyph, so the saved clip is put back here.
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	private void drawCharClipped(Graphics g, Rect clip, int x, int y, int cn)
	{
		// Skips glyphs lying wholly outside the caller's clip, then narrows the clip to the
		// overlap of the glyph cell and that clip.
		if (!(x + charWidths[cn] > clip.x && x < clip.x + clip.width && y + lineHeight > clip.y && y < clip.y + clip.height)) return;
		Rect drawClip = new Rect(x, y, charWidths[cn], lineHeight);
		if (x < clip.x)
		{
			drawClip.x = clip.x;
			drawClip.width = charWidths[cn] - (clip.x - x);
		}
		if (y < clip.y)
		{
			drawClip.y = clip.y;
			drawClip.height = lineHeight - (clip.y - y);
		}
		if (drawClip.x + drawClip.width > clip.x + clip.width) drawClip.width -= drawClip.x + drawClip.width - (clip.x + clip.width);
		if (drawClip.y + drawClip.height > clip.y + clip.height) drawClip.height -= drawClip.y + drawClip.height - (clip.y + clip.height);
		g.setClip(drawClip.x, drawClip.y, drawClip.width, drawClip.height);
		// Shifts the whole image so the glyph's cell lands at (x, y). Example: a glyph at image x
		// 5 drawn at x 100 places the image at 95.
		g.drawImage(image, x - charX[cn], y - charY[cn], Graphics.TOP | Graphics.LEFT);
	}

	private int indexOfChar(char ch)
	{
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == ch) return i;
		return -1;
	}

	public final int measureString(char[] text)
	{
		// Each known glyph adds its width plus letterSpacing, including after the last glyph.
		int len = 0;
		for (int i = text.length - 1; i >= 0; i--)
		{
			int cn;
			if ((cn = indexOfChar(text[i])) == -1) len += spaceWidth;
			else len += charWidths[cn] + letterSpacing;
		}
		return len;
	}

	public final int getLineHeight()
	{
		return lineHeight;
	}

	public BitmapFont()
	{}

	public static void clearArray(int[] arr)
	{
		// -9999999 is the free-slot marker that ParticleSystem checks.
		for (int i = 0; i < arr.length; i++)
			arr[i] = -9999999;
	}
}
