/*
 * Shows a scrollable text page made of three joined strings, laid out once in load to the width of
 * the text area. update polls keys 1 and 2 on each tick and moves scrollOffset by half a line,
 * clamped to the range from 0 to text height minus area height. It also pulses the scroll arrows,
 * and paint draws those arrows only when the text doesn't fit. Releasing the back key returns to
 * the main menu.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.TextDrawer;

public final class InfoScreen
  implements Screen
{
  private MainCanvas canvas;
  private boolean repaintNeeded;
  /**
   * At scrollOffset 0 only the down arrow shows. After any scroll step both arrows show, and the
   * arrow at an end that has been reached turns off when the offset is clamped.
   */
  private boolean scrollUpVisible = false;
  private boolean scrollDownVisible = true;
  private Rect[] buttonRects = new Rect[3];
  private Rect panelRect;
  private Rect textArea;
  private static TextDrawer textDrawer;
  private int scrollOffset;
  /**
   * Moves from 0 up to 4 and back, one step per update, with one extra update at each end to flip
   * pulseBack: a cycle of 10 updates.
   */
  private int arrowPulse = 0;
  private boolean pulseBack = false;

  public InfoScreen(MainCanvas mainCanvas)
  {
    canvas = mainCanvas;
  }

  public final void load()
  {
    Resources.loadImages(new int[] { 2, 15 });
    Resources.loadSprites(new int[] { 1, 2 });
    
    int buttonWidth = Resources.sprites[1].getWidth();
    int buttonHeight = Resources.sprites[1].getHeight();

    int arrowWidth = Resources.sprites[2].getWidth();
    int arrowHeight = Resources.sprites[2].getHeight();

    int panelTop = (MainCanvas.screenHeight >> 1) - (Resources.images[15].getHeight() >> 1);
    // The panel image is centred. This area starts a button height plus an arrow height below the
    // panel's top and is one arrow width narrower, split evenly between the two sides.
    panelRect = new Rect(canvas.getWidth() / 2 - Resources.images[15].getWidth() / 2 + arrowWidth / 2, panelTop + buttonHeight + arrowHeight, Resources.images[15].getWidth() - arrowWidth, Resources.images[15].getHeight() - buttonWidth - arrowHeight);

    buttonRects[0] = new Rect(MainCanvas.screenWidth - buttonWidth, MainCanvas.screenHeight - buttonHeight, buttonWidth, buttonHeight);

    // For example, a panel 240 tall gives margin 30, so the text area is 45 shorter than
    // panelRect; it is also inset 16 on the left and is 36 narrower.
    int margin = Resources.images[15].getHeight() / 8;
    textArea = new Rect(panelRect.x + 16, panelRect.y, panelRect.width - 32 - 4, panelRect.height - margin - (margin >> 1));

    int centerX = panelRect.centerX();
    // The up and down arrow hit areas are two arrows tall, centred on the panel, directly above
    // and below the text area.
    buttonRects[1] = new Rect(centerX - (arrowWidth >> 1), textArea.y - (arrowHeight << 1), arrowWidth, arrowHeight << 1);
    buttonRects[2] = new Rect(centerX - (arrowWidth >> 1), textArea.bottom(), arrowWidth, arrowHeight << 1);

    Resources.loadFont(0);
    scrollOffset = 0;
    
    if (Resources.useSystemFont)
    {
      (textDrawer = new TextDrawer(Font.getDefaultFont())).setColor(13813276);
    }
    else
    {
      Resources.loadFont(0);
      textDrawer = new TextDrawer(Resources.fonts[0]);
    }
    
    String text = Resources.strings[0].getString(34);

    // String 1, string 34 and string 36 are joined with blank lines between them and wrapped to
    // the text area width; layout runs here, before any textHeight or draw call.
    textDrawer.setText(Resources.strings[0].getString(1) + "\n\n" + text + "\n\n" + Resources.strings[0].getString(36), textArea.width);

    textDrawer.layout();
  }

  public final void release()
  {
    Resources.releaseImages(new int[] { 2, 15 });
    Resources.releaseSprites(new int[] { 1, 2 });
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

  public final void update(long time)
  {
    if (!pulseBack)
    {
      if (arrowPulse < 4) {
        arrowPulse += 1;
      } else if (arrowPulse == 4) {
        pulseBack = true;
      }
    }
    else if (arrowPulse > 0) {
      arrowPulse -= 1;
    } else if (arrowPulse == 0) {
      pulseBack = false;
    } 
    
    canvas.repaint();
    repaintNeeded = false;

    if (Keys.isPressed(1))
    {
      if (Resources.useSystemFont)
      {
        scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
        scrollUpVisible = true;
        scrollDownVisible = true;
      }
      else
      {
        scrollOffset -= Resources.fonts[0].lineHeight() >> 1;
        scrollUpVisible = true;
        scrollDownVisible = true;
      }
      if (scrollOffset < 0)
      {
        scrollOffset = 0;
        scrollUpVisible = false;
        scrollDownVisible = true;
      }
      repaintNeeded = true;
      
    }
    else if (Keys.isPressed(2))
    {
      // Math.max keeps the limit at 0 when the text fits, so short text never scrolls; text 500
      // tall in an area 200 tall allows offsets 0 to 300. Each tick moves half a line, so a
      // 14-pixel line scrolls 7 pixels.
      int maxOffset = Math.max(0, textDrawer.textHeight() - textArea.height);
      
      if (Resources.useSystemFont)
      {
        scrollOffset += Font.getDefaultFont().getHeight() >> 1;
        scrollUpVisible = true;
        scrollDownVisible = true;
      }
      else
      {
        scrollOffset += Resources.fonts[0].lineHeight() >> 1;
        scrollUpVisible = true;
        scrollDownVisible = true;
      }
      if (scrollOffset > maxOffset)
      {
        scrollOffset = maxOffset;
        scrollUpVisible = true;
        scrollDownVisible = false;
      }
      repaintNeeded = true;
    }
    
    if (repaintNeeded)
    {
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
    if (textDrawer.textHeight() >= textArea.height)
    {
      sprite = Resources.sprites[2];
      if (scrollUpVisible)
      {
        sprite.setFrame(1);
        // The up arrow's bottom rests on the bottom of its hit area and rises by arrowPulse, while
        // the down arrow starts at the top of its area and drops by it, so both bob away from the
        // text.
        sprite.setPosition(buttonRects[1].x, buttonRects[1].bottom() - sprite.getHeight() - arrowPulse);
        sprite.paint(graphics);
      }
      if (scrollDownVisible)
      {
        sprite.setFrame(0);
        sprite.setPosition(buttonRects[2].x, buttonRects[2].y + arrowPulse);
        sprite.paint(graphics);
      }
    }
    textDrawer.draw(graphics, textArea, scrollOffset, 20);

    (sprite = Resources.sprites[1]).setFrame(5);
    sprite.setPosition(buttonRects[0].x, buttonRects[0].y);
    sprite.paint(graphics);
  }

  public final void onKeyPressed()
  {
    canvas.repaint();
  }

  public final void onKeyReleased(int keyCode)
  {
    // Keys 1, 3, 7 and 9 are ignored. Back reopens the main menu with item 1, the item that opens
    // this screen.
    if ((keyCode != Canvas.KEY_NUM1) && (keyCode != Canvas.KEY_NUM3) && (keyCode != Canvas.KEY_NUM9) && (keyCode != Canvas.KEY_NUM7))
    {
      if (Keys.isBack(keyCode))
      {
        canvas.setScreen(new MainMenu(canvas, 1));
        canvas.repaint();
      }
    }
  }
}
