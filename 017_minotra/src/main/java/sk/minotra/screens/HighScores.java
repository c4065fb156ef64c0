/*
 * Shows a ten-row high-score table for one of four categories, with swaying arrows on either side
 * of a centred panel. load lays out the rectangles from resource sizes and makes sure the score
 * store holds data through loadScores. It then copies the current category into the names and
 * scores arrays with refreshText, and paint reads only those arrays. update drives the arrow sway
 * and repaints on every tick, while key releases either switch category, which refreshes the
 * arrays, or return to the main menu.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.RecordManager;
import sk.minotra.Resources;
import sk.minotra.score.ScoreRecord;
import sk.minotra.util.BitmapFont;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class HighScores
  implements Screen
{
  private MainCanvas canvas;
  private Rect[] buttonRects = new Rect[3];
  private Rect panelRect;
  private Rect listRect;
  /**
   * Static, so the width stored by the latest load is shared by every instance; paint uses it as
   * the column inset for rank, name and score.
   */
  private static int arrowWidth;
  /**
   * A null entry marks the end of the list. paint stops at the first one, so entries in scores
   * past it are never read.
   */
  private String[] names = new String[10];
  private String[] scores = new String[10];
  /**
   * Category shown, kept in 1..4 to match the four levels written by loadScores.
   */
  private int slot;
  /**
   * Rises by one per update to 8, stays one more update while slideOut flips, falls to -2, then
   * stays one update as it flips back: a cycle of 20 updates. paint pushes both arrows outward by
   * it.
   */
  private int slideOffset = 0;
  private boolean slideOut = false;

  public HighScores(MainCanvas mainCanvas, int startSlot)
  {
    canvas = mainCanvas;
    slot = startSlot;
  }
  
  public final void load()
  {
    Resources.loadImages(new int[] { 2, 15 });
    Resources.loadSprites(new int[] { 1, 18, 2 });
    
    int buttonWidth = Resources.sprites[1].getWidth();
    int buttonHeight = Resources.sprites[1].getHeight();
    arrowWidth = Resources.sprites[18].getWidth();

    // The panel image is centred and then shifted right by the width of sprite 2. The list area
    // inside it starts one arrow height lower and is two sprite-2 widths narrower and three arrow
    // heights shorter.
    panelRect = new Rect(canvas.getWidth() / 2 - Resources.images[15].getWidth() / 2 + Resources.sprites[2].getWidth(), canvas.getHeight() / 2 - Resources.images[15].getHeight() / 2, Resources.images[15].getWidth(), Resources.images[15].getHeight());
    listRect = new Rect(canvas.getWidth() / 2 - Resources.images[15].getWidth() / 2 + Resources.sprites[2].getWidth(), canvas.getHeight() / 2 - Resources.images[15].getHeight() / 2 + Resources.sprites[18].getHeight(), Resources.images[15].getWidth() - 2 * Resources.sprites[2].getWidth(), Resources.images[15].getHeight() - 3 * Resources.sprites[18].getHeight());

    
    buttonRects[0] = new Rect(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);
    
    canvas.getHeight();
    Resources.images[15].getHeight();
    arrowWidth = Resources.sprites[18].getWidth();
    int arrowHeight = Resources.sprites[18].getHeight();
    Sprite arrow;
    Image panel;
    // Arrow hit areas sit just outside the left and right panel edges, start at the panel's
    // vertical centre and are three times the arrow size.
    buttonRects[1] = new Rect(canvas.getWidth() / 2 - (panel = Resources.images[15]).getWidth() / 2 - (arrow = Resources.sprites[18]).getWidth(), panelRect.centerY(), arrowWidth * 3, arrowHeight * 3);
    
    buttonRects[2] = new Rect(canvas.getWidth() / 2 + panel.getWidth() / 2, panelRect.centerY(), arrowWidth * 3, arrowHeight * 3);
    
    for (int i = 0; i < 10; i++) {
      names[i] = null;
    }
    if (!Resources.useSystemFont) {
      Resources.loadFont(0);
    }
    // loadScores runs before refreshText because it fills the score store that refreshText reads.
    loadScores();
    refreshText();
  }

  // reads the high scores, or writes the default entries when there are none
  public static void loadScores()
  {
    RecordManager.open(0);
    if ((!RecordManager.records[0].isLoaded()) || (!RecordManager.records[0].isChecked()))
    {
      // Stored data that is absent or fails its check is thrown away and replaced by 40 entries,
      // ten for each of levels 1 to 4, with scores from 100 up to 1000, and then saved.
      RecordManager.records[0].clear();
      
      // fill every class with default entries
      for (int level = 1; level <= 4; level++) {
        for (int rank = 0; rank < 10; rank++) {
          ScoreRecord record;
          (record = new ScoreRecord()).level = level;
          record.mode = 0;
          record.score = (100 * (rank + 1));
          record.name = "JB";
          RecordManager.scoreStore.add(record, true);
        }
      }
      RecordManager.records[0].save();
    }
  }
  
  public final void release()
  {
    Resources.releaseImages(new int[] { 2, 15 });
    Resources.releaseSprites(new int[] { 1, 18, 2 });
    Resources.releaseFont(0);
  }
  
  public final void onHide()
  {
    MainCanvas.engine.stopAll();
  }

  public final void onShow()
  {
    MainCanvas.engine.play(0, -1);
  }

  private void refreshText()
  {
    // A null list from the store counts as empty, so every row is cleared; at most the first ten
    // entries are copied, in store order.
    Vector scoreList = RecordManager.scoreStore.getScores(slot);
    int count = 0;

    if (scoreList != null) {
      count = scoreList.size();
    }
    for (int i = 0; i < 10; i++)
    {
      if (i < count)
      {
        ScoreRecord record;
        names[i] = new String((record = (ScoreRecord)scoreList.elementAt(i)).name);
        scores[i] = Integer.toString(record.score);
      }
      else
      {
        names[i] = null;
      }
    } 
  }

  public final void update(long time)
  {
    if (!slideOut)
    {
      if (slideOffset < 8) {
        slideOffset += 1;
      } else if (slideOffset == 8) {
        slideOut = true;
      }
    }
    else if (slideOffset > -2) {
      slideOffset -= 1;
    } else if (slideOffset == -2) {
      slideOut = false;
    } 
    
    canvas.repaint();
  }

  public final void onKeyPressed() {}
  
  public final void onKeyReleased(int keyCode)
  {
    if (Keys.isBack(keyCode)) {
      // Reopens the main menu with item 2 selected, the item that opens this screen.
      canvas.setScreen(new MainMenu(canvas, 2));
      canvas.repaint();
      return;
    }
    
    // Key 3 steps to the previous category and key 4 to the next, wrapping at both ends (slot 1
    // goes to 4, slot 4 goes to 1); the rows are reloaded before the repaint.
    if (Keys.isPressed(3)) {
      if (--slot <= 0) {
        slot = 4;
      }
      refreshText();
      canvas.repaint();
      return;
    }

    if (Keys.isPressed(4)) {
      if (++slot > 4) {
        slot = 1;
      }
      refreshText();
      canvas.repaint();
    }
  }
  
  public final void paint(Graphics graphics)
  {
    Resources.selectFont(2);
    
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    
    graphics.setColor(94, 18, 48);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.drawImage(Resources.images[15], canvas.getWidth() / 2, canvas.getHeight() / 2, 3);
    
    Sprite sprite;
    (sprite = Resources.sprites[18]).setFrame(0);
    // The left arrow uses frame 0 and the right arrow frame 1, each moved outward by slideOffset;
    // at -2 they overlap the panel edge by two pixels.
    sprite.setPosition(canvas.getWidth() / 2 - Resources.images[15].getWidth() / 2 - sprite.getWidth() - slideOffset, panelRect.centerY());
    sprite.paint(graphics);
    sprite.setFrame(1);
    sprite.setPosition(canvas.getWidth() / 2 + Resources.images[15].getWidth() / 2 + slideOffset, panelRect.centerY());
    sprite.paint(graphics);
    
    if (Resources.useSystemFont)
    {
      graphics.setColor(13813276);
      graphics.setFont(Font.getDefaultFont());
      // The title is string 8 + slot, so categories 1 to 4 use strings 9 to 12, centred at the top
      // of the list area.
      graphics.drawString(Resources.strings[0].getString(8 + slot), listRect.centerX(), listRect.y, 17);
      int y = listRect.y;
      
      int i;
      for (i = 0; (i < 10) && (names[i] != null); i++)
      {
        // y moves down one line before each row, and the loop stops once that row would pass the
        // list bottom. The rank is left-aligned one arrow width in, the name two widths in, and
        // the score right-aligned one width from the right edge.
        if ((y += Font.getDefaultFont().getHeight()) + Font.getDefaultFont().getHeight() > listRect.bottom()) {
          break;
        }
        graphics.drawString(Integer.toString(i + 1), listRect.x + arrowWidth, Font.getDefaultFont().getHeight() + y, 20);
        graphics.drawString(names[i], listRect.x + 2 * arrowWidth, Font.getDefaultFont().getHeight() + y, 20);
        graphics.drawString(scores[i], listRect.right() - arrowWidth, Font.getDefaultFont().getHeight() + y, 24);
      }
    }
    else
    {
      BitmapFont font;
      (font = Resources.fonts[0]).drawText(graphics, Resources.strings[0].getString(8 + slot).toCharArray(), listRect.centerX(), listRect.y, 17);
      int y = listRect.y;
      
      for (int i = 0; (i < 10) && (names[i] != null); i++)
      {
        // Same rows and stop rule as the system-font branch, but stepping by the bitmap font's
        // line height.
        if ((y += font.lineHeight()) + font.lineHeight() > listRect.bottom()) {
          break;
        }
        font.drawText(graphics, Integer.toString(i + 1).toCharArray(), listRect.x + arrowWidth, Font.getDefaultFont().getHeight() + y, 20);
        font.drawText(graphics, names[i].toCharArray(), listRect.x + 2 * arrowWidth, y + Font.getDefaultFont().getHeight(), 20);
        font.drawText(graphics, scores[i].toCharArray(), listRect.right() - arrowWidth, y + Font.getDefaultFont().getHeight(), 24);
      }
    }

    (sprite = Resources.sprites[1]).setFrame(5);
    sprite.setPosition(buttonRects[0].x, buttonRects[0].y);
    sprite.paint(graphics);
  }
}
