/*
 * A four-entry vertical menu that builds its item and softkey rectangles once in initLayout, draws
 * them in render and moves a selection with handleKey, so initLayout must run before the other two
 * use rects or panel. The selection lives in state and is copied to lastState, which render uses
 * to highlight one item. handleKey wraps the selection across the four entries, opens another
 * screen on action 5, toggles the engine on the select key and returns to TitleScreen on back,
 * then repaints in every case.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.graphics.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;

public final class ListMenuScreen
  implements Screen
{
  private MainCanvas gameCanvas;
  /**
   * Slots 0 to 3 are the menu items; slots 4 and 5 are the bottom-left and bottom-right softkeys.
   */
  private Button[] rects = new Button[6];
  private Button panel;
  private int state;
  /**
   * Copied from state after each navigation key; render highlights from it and the back key passes
   * it to TitleScreen.
   */
  private int lastState;
  
  public ListMenuScreen(MainCanvas canvas, int selection)
  {
    gameCanvas = canvas;
    state = selection;
    lastState = selection;
  }
  
  public final void initLayout()
  {
    Resources.loadImages(new int[] {3,4});
    Resources.loadLayers(new int[] {0,1,23});
    
    int itemWidth = Resources.layers[0].getWidth();
    int itemHeight = Resources.layers[0].getHeight();
    int softkeyWidth = Resources.layers[1].getWidth();
    int softkeyHeight = Resources.layers[1].getHeight();
    
    // Halving the leftover width centres the panel, e.g. screenWidth 240 and buttonWidth 200 give
    // panelX 20.
    int panelX = (MainCanvas.screenWidth - Layout.buttonWidth) >> 1;
    int panelY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
    panel = new Button(panelX, panelY, Layout.buttonWidth, Resources.images[3].getHeight());
    

    int centerX = MainCanvas.screenWidth >> 1;
    // One sixteenth of the item height, so a 32-pixel item gets a 2-pixel gap.
    int gap = itemHeight >> 4;
    int itemX = centerX - (itemWidth >> 1);
    // Four items with three gaps, centred vertically on the panel.
    int itemY = panel.centerY() - ((itemHeight << 2) + gap * 3) / 2;
    rects[0] = new Button(itemX, itemY, itemWidth, itemHeight);
    rects[1] = new Button(itemX, itemY + (itemHeight + gap), itemWidth, itemHeight);
    rects[2] = new Button(itemX, itemY + ((itemHeight + gap) << 1), itemWidth, itemHeight);
    rects[3] = new Button(itemX, itemY + ((itemHeight + gap) * 3), itemWidth, itemHeight);
    
    // Both softkeys sit flush with the bottom edge, one in each corner.
    rects[4] = new Button(0, MainCanvas.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
    rects[5] = new Button(MainCanvas.screenWidth - softkeyWidth, MainCanvas.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
    

    Resources.loadFont(0);
  }
  
  public final void unloadResources()
  {
    Resources.unloadImages(new int[] { 2, 3, 4 });
    Resources.unloadLayers(new int[] { 0, 1, 23 });
  }
  
  public final void onShow() {}
  
  public final void onHide() {}
  
  public final void goBack()
  {
    gameCanvas.queueKey(0);
  }
  
  public final void tick(long time) {}
  
  public final void render(Graphics g)
  {
    g.setColor(2359329);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    
    TextRenderer.drawPanel(g, Resources.images[3], panel);
    

    // Anchor 3 is Graphics.HCENTER|VCENTER, so the image is centred on the panel's centre x at the
    // offset height.
    g.drawImage(Resources.images[4], panel.centerX(), panel.y + Layout.imageOffsetY, 3);
    




    // One sprite is painted twice: plain at the panel's lower-left corner, then mirrored at the
    // lower-right so the two sit symmetrically.
    Sprite sprite = Resources.layers[23];
    sprite.setTransform(Sprite.TRANS_NONE);
    sprite.setPosition(panel.x - Layout.spriteInsetX, panel.bottom() - Layout.spriteInsetY);
    sprite.paint(g);
    // The transform is set before setPosition because a Sprite transform shifts its drawn
    // position; positioning afterwards keeps the intended top-left.
    sprite.setTransform(Sprite.TRANS_MIRROR);
    sprite.setPosition(panel.right() - (((Layer)sprite).getWidth() - Layout.spriteInsetX), panel.bottom() - Layout.spriteInsetY);
    



    sprite.paint(g);
    

    sprite = Resources.layers[0];
    // Item n uses frame 2n normally and 2n+1 when it is the highlighted entry.
    sprite.setFrame(0 + (lastState == 0 ? 1 : 0));
    sprite.setPosition(rects[0].x, rects[0].y);
    sprite.paint(g);
    
    sprite.setFrame(2 + (lastState == 1 ? 1 : 0));
    sprite.setPosition(rects[1].x, rects[1].y);
    sprite.paint(g);
    
    sprite.setFrame(4 + (lastState == 2 ? 1 : 0));
    sprite.setPosition(rects[2].x, rects[2].y);
    sprite.paint(g);
    
    sprite.setFrame(6 + (lastState == 3 ? 1 : 0));
    sprite.setPosition(rects[3].x, rects[3].y);
    sprite.paint(g);
    
    sprite = Resources.layers[1];
    // The left softkey's frame follows the engine's enabled flag: 8 when on, 7 when off.
    sprite.setFrame(MainCanvas.engine.isEnabled() ? 8 : 7);
    sprite.setPosition(rects[4].x, rects[4].y);
    sprite.paint(g);
    
    sprite.setFrame(1);
    sprite.setPosition(rects[5].x, rects[5].y);
    sprite.paint(g);
    
    TextRenderer font = Resources.fonts[0];
    // The first label is placed at the right-bottom corner of the left softkey and the second at
    // the left-bottom corner of the right softkey; 36 and 40 equal Graphics BOTTOM|RIGHT and
    // BOTTOM|LEFT.
    font.drawText(g, Resources.texts.getText(29).toCharArray(), rects[4].right(), rects[4].bottom(), 36);
    
    font.drawText(g, Resources.texts.getText(30).toCharArray(), rects[5].x, rects[5].bottom(), 40);
  }
  
  public final void handleKey(int keyCode)
  {
    if (Keys.isSelectKey(keyCode))
    {
      if (MainCanvas.engine.isEnabled()) {
        MainCanvas.engine.setEnabled(false);
        MainCanvas.engine.stop();
      } else {
        MainCanvas.engine.setEnabled(true);
        MainCanvas.engine.play(0, -1);
      }
    }
    else if (Keys.isBackKey(keyCode)) {
      gameCanvas.setScreen(new TitleScreen(gameCanvas, lastState));
    } else {
      // Action 1 steps to the previous index and action 2 to the next, both wrapping (1 from 0
      // gives 3, 2 from 3 gives 0); action 5 opens the current entry's screen without changing
      // state.
      switch (state)
      {
      case 0: 
        if (Keys.matchesAction(1, keyCode)) {
          state = 3;
        } else if (Keys.matchesAction(2, keyCode)) {
          state = 1;
        } else if (Keys.matchesAction(5, keyCode)) {
          gameCanvas.setScreen(new MainMenuScreen(gameCanvas));
        }
        break;
      case 1: 
        if (Keys.matchesAction(1, keyCode)) {
          state = 0;
        } else if (Keys.matchesAction(2, keyCode)) {
          state = 2;
        } else if (Keys.matchesAction(5, keyCode)) {
          gameCanvas.setScreen(new HelpScreen(gameCanvas));
        }
        break;
      case 2: 
        if (Keys.matchesAction(1, keyCode)) {
          state = 1;
        } else if (Keys.matchesAction(2, keyCode)) {
          state = 3;
        } else if (Keys.matchesAction(5, keyCode)) {
          gameCanvas.setScreen(new HighScoreScreen(gameCanvas, 1));
        }
        break;
      case 3: 
        if (Keys.matchesAction(1, keyCode)) {
          state = 2;
        } else if (Keys.matchesAction(2, keyCode)) {
          state = 0;
        } else if (Keys.matchesAction(5, keyCode)) {
          gameCanvas.setScreen(new AboutScreen(gameCanvas));
        }
        break;
      }
      // Runs for any non-select, non-back key, including after a screen switch, so the highlight
      // matches the selection.
      lastState = state;
    }
    // Also follows the select toggle, so the left softkey frame is redrawn to show the new engine
    // state.
    gameCanvas.repaint();
  }
}
