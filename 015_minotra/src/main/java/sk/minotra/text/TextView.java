/*
 * Wraps text into lines that fit a pixel width using a bitmap font, then paints them scrolled
 * inside a rectangle. It also holds static helpers that paint a sprite row made of caps and tiles,
 * a tiled image row, and a nine-patch sprite frame. setText must run before paint or
 * getContentHeight, because lines stays null until then. Every painter saves the Graphics clip,
 * narrows it to its area and restores the caller's clip before returning.
 */
package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.ui.Rect;

public final class TextView {
   private Vector lines;
   private BitmapFont font;
   private int scrollOffset;

   public TextView(BitmapFont font) {
      this.lines = null;
      this.font = null;
      this.scrollOffset = 0;
      this.font = font;
   }

   // Splits one paragraph into lines no wider than maxWidth, breaking at spaces.
   private void wrapLine(Vector target, String text, int maxWidth) {
      String fitted = "";
      String current = "";
      int width = 0;
      Tokenizer tokenizer = new Tokenizer(text, " ");

      while(tokenizer.hasMoreTokens()) {
         String word = tokenizer.nextToken();
         // The identity test current == "" is true only while current still holds the starting
         // literal, so the first word gets no leading space; after a break, current is the bare
         // word.
         current = new StringBuffer().append(current).append(current == "" ? "" : " ").append(word).toString();
         if(this.font != null) {
            // With no font, width stays 0, so every word fits and the paragraph becomes one line.
            width = this.font.stringWidth(current.toCharArray());
         }

         if(width <= maxWidth) {
            fitted = new String(current);
            continue;
         }

         // If "one two" measures wider than maxWidth, "one" is emitted and "two" begins the next
         // line. A single word wider than maxWidth is still kept whole.
         target.addElement(new String(fitted));
         current = word;
         fitted = word;
      }

      target.addElement(new String(fitted));
   }

   public final void setText(String text, int maxWidth) {
      // New text always starts scrolled to the top.
      this.scrollOffset = 0;
      Vector paragraphs = new Vector();
      Tokenizer tokenizer = new Tokenizer(text, "\n");

      while(tokenizer.hasMoreTokens()) {
         paragraphs.addElement(tokenizer.nextToken());
      }

      // Each paragraph is wrapped on its own, so every newline forces a line break.
      this.lines = new Vector();
      int count = paragraphs.size();

      for(int i = 0; i < count; ++i) {
         this.wrapLine(this.lines, (String)paragraphs.elementAt(i), maxWidth);
      }
   }

   public final void paint(Graphics g, Rect area, int unused) {
      int lineHeight = 0;
      Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      Rect clip = oldClip.intersection(area);
      // A null intersection means the area is fully outside the current clip, so nothing is drawn
      // and the clip is never changed.
      if(clip == null) {
         return;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);
      if(this.font != null) {
         lineHeight = this.font.getHeight();
      }

      int count = this.lines.size();
      int x = area.x;
      int y = area.y;

      for(int i = 0; i < count; ++i) {
         if(this.font != null) {
            this.font.drawString(g, (String)this.lines.elementAt(i), x, y + i * lineHeight - this.scrollOffset, 20);
         }
      }

      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
   }

   public final int getContentHeight() {
      // The full height of the wrapped text, for example 10 lines at 12 pixels give 120, which is
      // what a caller scrolls across.
      return this.lines.size() * this.getLineHeight();
   }

   public final int getLineHeight() {
      return this.font != null ? this.font.getHeight() : 0;
   }

   public final void setScrollOffset(int offset) {
      this.scrollOffset = offset;
      // Only negative values are clamped; there is no upper bound tied to getContentHeight.
      if(this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }
   }

   public final int getScrollOffset() {
      return this.scrollOffset;
   }

   public TextView() {
   }

   // Frames: 0 = left cap, 1 = middle tile, 2 = right cap.
   public static void paintClippedSpriteRow(Graphics g, Sprite sprite, Rect area) {
      int tileWidth = sprite.getWidth();
      sprite.setFrame(1);
      int x = area.x + sprite.getWidth();
      int end = area.right() - sprite.getWidth();
      Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      // Middle tiles are clipped to the span between the caps so the last tile cannot spill over
      // the right cap. With area.x 0, width 40 and 8-pixel tiles, tiles go at 8, 16 and 24.
      Rect clip = oldClip.intersection(new Rect(x, area.y, end - x, sprite.getHeight()));
      if(clip == null) {
         clip = oldClip;
         // Setting x to end skips the tile loop when the span is not visible.
         x = end;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);

      for(; x < end; x += tileWidth) {
         sprite.setPosition(x, area.y);
         sprite.paint(g);
      }

      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
      // The caps are drawn under the caller's clip. Afterwards the sprite is left on frame 2 at
      // the right cap's position.
      sprite.setFrame(0);
      sprite.setPosition(area.x, area.y);
      sprite.paint(g);
      sprite.setFrame(2);
      sprite.setPosition(area.right() - sprite.getWidth(), area.y);
      sprite.paint(g);
      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
   }

   public static void paintSpriteRow(Graphics g, Sprite sprite, Rect area) {
      int tileWidth = sprite.getWidth();
      int x = area.x + tileWidth;
      int end = area.right() - tileWidth;
      sprite.setFrame(1);

      // No extra clip is set here: with width 30 and 8-pixel tiles the tile at 16 reaches 24, past
      // end at 22, and the right cap drawn afterwards covers the overlap.
      for(; x < end; x += tileWidth) {
         sprite.setPosition(x, area.y);
         sprite.paint(g);
      }

      sprite.setFrame(0);
      sprite.setPosition(area.x, area.y);
      sprite.paint(g);
      sprite.setFrame(2);
      sprite.setPosition(area.right() - tileWidth, area.y);
      sprite.paint(g);
   }

   public static void tileImageRow(Graphics g, Image image, Rect area) {
      int tileWidth = image.getWidth();
      Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      Rect clip = oldClip.intersection(area);
      if(clip == null) {
         return;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);
      int x = area.x;
      int end = clip.right();

      // Tiles stay aligned to area.x, and the loop stops at the clip's right edge.
      for(; x < end; x += tileWidth) {
         // Tiles that end before the visible region starts are skipped without drawing.
         if(x + tileWidth >= clip.x) {
            g.drawImage(image, x, area.y, 20);
         }
      }

      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
   }

   // Nine-patch frames: 0-2 top row, 3-5 middle row, 6-8 bottom row.
   public static void paintSpriteFrame(Graphics g, Sprite sprite, Rect area) {
      int tileWidth = sprite.getWidth();
      int tileHeight = sprite.getHeight();
      int x = area.x + tileWidth;
      int y = area.y + tileHeight;
      int right = area.right() - tileWidth;
      int bottom = area.bottom() - tileHeight;
      Rect oldClip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      // Top and bottom edges (frames 1 and 7) are clipped to the horizontal span between the
      // corners.
      Rect region = new Rect(x, area.y, area.width - (tileWidth << 1), area.height);
      Rect clip = oldClip.intersection(region);
      if(clip == null) {
         clip = oldClip;
         x = right;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);

      for(; x < right; x += tileWidth) {
         sprite.setFrame(1);
         sprite.setPosition(x, area.y);
         sprite.paint(g);
         sprite.setFrame(7);
         sprite.setPosition(x, bottom);
         sprite.paint(g);
      }

      region.x = area.x;
      region.y = y;
      region.width = area.width;
      region.height = area.height - (tileHeight << 1);
      // Left and right edges (frames 3 and 5) are clipped to the vertical span between the
      // corners.
      clip = oldClip.intersection(region);
      if(clip == null) {
         clip = oldClip;
         y = bottom;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);

      for(; y < bottom; y += tileHeight) {
         sprite.setFrame(3);
         sprite.setPosition(area.x, y);
         sprite.paint(g);
         sprite.setFrame(5);
         sprite.setPosition(right, y);
         sprite.paint(g);
      }

      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
      // Corners are drawn last, under the caller's clip, so they sit over any edge tile that
      // overran.
      sprite.setFrame(0);
      sprite.setPosition(area.x, area.y);
      sprite.paint(g);
      sprite.setFrame(2);
      sprite.setPosition(area.right() - tileWidth, area.y);
      sprite.paint(g);
      sprite.setFrame(6);
      sprite.setPosition(area.x, area.bottom() - tileHeight);
      sprite.paint(g);
      sprite.setFrame(8);
      sprite.setPosition(area.right() - tileWidth, area.bottom() - tileHeight);
      sprite.paint(g);
      region.x = area.x + tileWidth;
      region.y = area.y + tileHeight;
      region.width = area.width - (tileWidth << 1);
      region.height = area.height - (tileHeight << 1);
      clip = oldClip.intersection(region);
      if(clip == null) {
         return;
      }

      g.setClip(clip.x, clip.y, clip.width, clip.height);
      int cellX = area.x + tileWidth;
      int cellY = area.y + tileHeight;

      // The center (frame 4) fills column by column. cellY is reset after each column, and the
      // clip trims partial tiles at the right and bottom.
      while(cellX < right) {
         for(; cellY < bottom; cellY += tileHeight) {
            sprite.setFrame(4);
            sprite.setPosition(cellX, cellY);
            sprite.paint(g);
         }

         cellX += tileWidth;
         cellY = area.y + tileHeight;
      }

      g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
   }
}
