/*
 * Main menu with four stacked buttons, a sound toggle and a back button. Key releases move the
 * selection with wrap-around, open the chosen item's screen, toggle sound or leave for a message
 * screen, and every release ends in a repaint. paint reads only highlighted and the rectangles
 * built in load.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class MainMenu
  implements Screen
{
  private MainCanvas canvas;
  private Rect[] buttonRects = new Rect[7];
  private Rect panelRect;
  /**
   * Current item, 0 to 3; after each navigation key highlighted is copied from it, and both paint
   * and the back key use highlighted.
   */
  private int selected;
  private int highlighted;
  
  public MainMenu(MainCanvas canvas, int selectedItem)
  {
    this.canvas = canvas;
    this.selected = selectedItem;
    this.highlighted = selectedItem;
  }
    
  public final void load()
  {    
    Resources.loadImages(new int[] { 2, 3, 14 });
    Resources.loadSprites(new int[] { 0, 1, 20 });
    
    int bigWidth = Resources.sprites[0].getWidth();
    int bigHeight = Resources.sprites[0].getHeight();
    int smallWidth = Resources.sprites[1].getWidth();
    int smallHeight = Resources.sprites[1].getHeight();
    // The panel spans the screen width less one small button width on each side and is centred
    // vertically on the height of image 14.
    panelRect = new Rect(smallWidth, (MainCanvas.screenHeight >> 1) - (Resources.images[14].getHeight() >> 1), MainCanvas.screenWidth - (smallWidth << 1), Resources.images[14].getHeight());
    
    int buttonX = (MainCanvas.screenWidth >> 1) - (bigWidth >> 1);
    // Starting two button heights above centre keeps the four buttons centred: with a screen 320
    // tall and buttons 40 tall they fill 80 to 240.
    int buttonY = (MainCanvas.screenHeight >> 1) - (bigHeight << 1);
    buttonRects[0] = new Rect(buttonX, buttonY, bigWidth, bigHeight);
    buttonY += bigHeight;
    buttonRects[1] = new Rect(buttonX, buttonY, bigWidth, bigHeight);
    buttonY += bigHeight;
    buttonRects[2] = new Rect(buttonX, buttonY, bigWidth, bigHeight);
    buttonY += bigHeight;
    buttonRects[3] = new Rect(buttonX, buttonY, bigWidth, bigHeight);

    // Small buttons in the bottom corners: the sound toggle on the left, frame 7 or 8 by sound
    // state, and the button drawn with frame 1 on the right.
    buttonRects[4] = new Rect(0, MainCanvas.screenHeight - smallHeight, smallWidth, smallHeight);
    buttonRects[5] = new Rect(MainCanvas.screenWidth - smallWidth, MainCanvas.screenHeight - smallHeight, smallWidth, smallHeight);
  }
  
  public final void release()
  {
    Resources.releaseImages(new int[] { 2, 3, 14 });
    Resources.releaseSprites(new int[] { 0, 1, 20 });
  }
  
  public final void onHide()
  {
    MainCanvas.engine.stopAll();
  }
  
  public final void onShow()
  {
    MainCanvas.engine.play(0, -1);
  }
  
  public final void update(long time) {}
  
  public final void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

    graphics.setColor(94, 18, 48);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.drawImage(Resources.images[14], panelRect.centerX(), panelRect.centerY(), 3);
    
    Sprite sprite = Resources.sprites[0];
    
    // Each big button has two frames, an even one for normal and the next odd one when
    // highlighted; button 2 uses frame 4, or 5 when highlighted.
    sprite.setFrame(0 + (highlighted == 0 ? 1 : 0));
    sprite.setPosition(buttonRects[0].x, buttonRects[0].y);
    sprite.paint(graphics);
    
    sprite.setFrame(2 + (highlighted == 1 ? 1 : 0));
    sprite.setPosition(buttonRects[1].x, buttonRects[1].y);
    sprite.paint(graphics);
    
    sprite.setFrame(4 + (highlighted == 2 ? 1 : 0));
    sprite.setPosition(buttonRects[2].x, buttonRects[2].y);
    sprite.paint(graphics);
    
    sprite.setFrame(6 + (highlighted == 3 ? 1 : 0));
    sprite.setPosition(buttonRects[3].x, buttonRects[3].y);
    sprite.paint(graphics);

    Sprite arrow;
    (arrow = Resources.sprites[20]).setFrame(0);
    // Transform 2 is Sprite.TRANS_MIRROR, so the left arrow is mirrored. Resetting it to 0 before
    // drawing the right arrow leaves the shared sprite unmirrored. Both arrows sit just outside
    // image 14, vertically centred on the highlighted button.
    arrow.setTransform(2);
    arrow.setPosition(canvas.getWidth() / 2 - Resources.images[14].getWidth() / 2 - arrow.getWidth(), buttonRects[highlighted].centerY() - Resources.sprites[20].getHeight() / 2);
    arrow.paint(graphics);
    arrow.setTransform(0);
    arrow.setPosition(canvas.getWidth() / 2 + Resources.images[14].getWidth() / 2, buttonRects[highlighted].centerY() - Resources.sprites[20].getHeight() / 2);
    arrow.paint(graphics);
    
    sprite = Resources.sprites[1];
    
    sprite.setFrame(MainCanvas.engine.isSoundOn() ? 7 : 8);
    sprite.setPosition(buttonRects[4].x, buttonRects[4].y);
    sprite.paint(graphics);
    
    sprite.setFrame(1);
    sprite.setPosition(buttonRects[5].x, buttonRects[5].y);
    sprite.paint(graphics);
  }

  public final void onKeyPressed() {}
  
  public final void onKeyReleased(int keyCode)
  {
    if (Keys.isSelect(keyCode))
    {
      // Select toggles sound on any item: turning it off stops all playback, and turning it on
      // calls play(0, -1) as onShow does.
      if (MainCanvas.engine.isSoundOn())
      {
        MainCanvas.engine.setSoundOn(false);
        MainCanvas.engine.stopAll();
      }
      else
      {
        MainCanvas.engine.setSoundOn(true);
        MainCanvas.engine.play(0, -1);
      }
    }
    else if (Keys.isBack(keyCode))
    {
      canvas.setScreen(new MessageScreen(canvas, highlighted));
    }
    else
    {
      // the number keys 1, 3, 7 and 9 do not move the selection
      if ((keyCode != Canvas.KEY_NUM1) && (keyCode != Canvas.KEY_NUM3) && (keyCode != Canvas.KEY_NUM9) && (keyCode != Canvas.KEY_NUM7))
      {
        // Keys.isKey with 1 moves to the previous item and with 2 to the next, both wrapping
        // between 0 and 3. With 5 it opens MenuScreen, InfoScreen, HighScores at category 1 or
        // AboutScreen for items 0 to 3.
        switch (selected)
        {
        case 0: 
          if (Keys.isKey(1, keyCode)) {
            selected = 3;
          } else if (Keys.isKey(2, keyCode)) {
            selected = 1;
          } else if (Keys.isKey(5, keyCode)) {
            canvas.setScreen(new MenuScreen(canvas, 0));
          }
          break;
        case 1: 
          if (Keys.isKey(1, keyCode)) {
            selected = 0;
          } else if (Keys.isKey(2, keyCode)) {
            selected = 2;
          } else if (Keys.isKey(5, keyCode)) {
            canvas.setScreen(new InfoScreen(canvas));
          }
          break;
        case 2: 
          if (Keys.isKey(1, keyCode)) {
            selected = 1;
          } else if (Keys.isKey(2, keyCode)) {
            selected = 3;
          } else if (Keys.isKey(5, keyCode)) {
            canvas.setScreen(new HighScores(canvas, 1));
          }
          break;
        case 3: 
          if (Keys.isKey(1, keyCode)) {
            selected = 2;
          } else if (Keys.isKey(2, keyCode)) {
            selected = 0;
          } else if (Keys.isKey(5, keyCode)) {
            canvas.setScreen(new AboutScreen(canvas));
          }
          break;
        }
      }
      // Runs after the ignored number keys as well, so highlighted always matches selected once
      // this branch finishes.
      highlighted = selected;
    }
    canvas.repaint();
  }
}
