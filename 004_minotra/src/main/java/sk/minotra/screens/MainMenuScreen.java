/*
 * Runs a menu of five entries inside a centred panel. Each entry shows a header frame, a one-line
 * description and a body text that can scroll. initLayout loads resources, lays out nine
 * rectangles that render and tick read, then calls updateText. tick scrolls the body while action
 * 1 or 2 is held and animates two side decorations. handleKey changes the selection, toggles the
 * shared engine, goes back to a list menu or starts a GameScreen for the chosen index. selected
 * picks both the header frame and the text ids, so it stays within 0 to 4.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.graphics.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;
import sk.minotra.input.TextBox;

public final class MainMenuScreen
  implements Screen
{
  private MainCanvas gameCanvas;
  /**
   * Index 0 and 1 are the left and right softkeys, 2 the entry header, 3 and 4 the strips beside
   * the header, 5 and 6 the upper and lower arrow boxes, and 7 and 8 the decoration areas under
   * the side strips.
   */
  private Button[] rects = new Button[9];
  private Button panel;
  private Button textArea;
  private int selected;
  private String description;
  private TextBox textRenderer;
  /**
   * Decoration shift in units of 1/256 pixel; render draws it as spriteOffset >> 8.
   */
  private int spriteOffset;
  private int spriteSpeed;
  private int spriteRange;
  /**
   * Pixels of body text scrolled past the top of textArea, held between 0 and the content height
   * minus the area height.
   */
  private int scrollY;
  /**
   * Static, so every instance shares the description's top line set by the latest initLayout.
   */
  private static int textBaseY;
  
  public MainMenuScreen(MainCanvas canvas)
  {
    gameCanvas = canvas;
    selected = 0;
  }
  
  public final void initLayout()
  {
    Resources.loadImages(new int[] { 3, 4, 17 });
    Resources.loadLayers(new int[] { 1, 2, 4, 24, 21 });
    
    if (Resources.useDefaultFont)
    {
      textRenderer = new TextBox(Font.getDefaultFont());
      textRenderer.setColor(15121664);
    }
    else
    {
      Resources.loadFont(0);
      textRenderer = new TextBox(Resources.fonts[0]);
    }
    
    int sideWidth = (MainCanvas.screenWidth - Layout.buttonWidth) >> 1;
    int panelY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
    panel = new Button(sideWidth, panelY, Layout.buttonWidth, Resources.images[3].getHeight());
    


    Layer itemLayer = Resources.layers[4];
    int titleOffset = Resources.images[4].getHeight() >> 2;
    // The header row starts a quarter of the title image's height plus Layout.gapAfterTitle below
    // the panel top, and is as tall as one header frame.
    rects[2] = new Button(panel.x, panel.y + titleOffset + Layout.gapAfterTitle, panel.width, itemLayer.getHeight());
    

    int lineHeight = 0;
    if (Resources.useDefaultFont) {
      lineHeight = Font.getDefaultFont().getHeight();
    } else {
      lineHeight = Resources.fonts[0].getHeight();
    }
    textBaseY = rects[2].bottom() + Layout.gapBelow;
    


    Layer arrowLayer = Resources.layers[2];
    // The side strips fill the margins left and right of the panel at the header's height.
    rects[3] = new Button(0, rects[2].y, sideWidth, rects[2].height);
    rects[4] = new Button(panel.right(), rects[2].y, sideWidth, rects[2].height);
    
    // The upper arrow box sits one text line below the description's top, and the lower one starts
    // one arrow height above the panel bottom. Both are two arrow heights tall, and render paints
    // frames 0 and 1 at their tops.
    rects[5] = new Button(panel.centerX() - 
      (arrowLayer.getWidth() >> 1), textBaseY + lineHeight, arrowLayer
      .getWidth(), arrowLayer.getHeight() << 1);
    rects[6] = new Button(panel.centerX() - 
      (arrowLayer.getWidth() >> 1), panel.bottom() - arrowLayer
      .getHeight(), arrowLayer
      .getWidth(), arrowLayer.getHeight() << 1);
    

    Layer decorLayer = Resources.layers[21];
    // The decoration areas reach from below the side strips down to the upper arrow box, and each
    // extends two decoration widths over the panel.
    int decorHeight = rects[5].y - rects[3].bottom();
    rects[7] = new Button(0, rects[3].bottom(), sideWidth + (decorLayer
      .getWidth() << 1), decorHeight);
    rects[8] = new Button(panel.right() - (decorLayer
      .getWidth() << 1), rects[4].bottom(), sideWidth + (decorLayer
      .getWidth() << 1), decorHeight);
    
    int softkeyWidth = Resources.layers[1].getWidth();
    int softkeyHeight = Resources.layers[1].getHeight();
    rects[0] = new Button(0, MainCanvas.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
    rects[1] = new Button(MainCanvas.screenWidth - softkeyWidth, MainCanvas.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
    

    int textTop = rects[5].centerY();
    // The body is inset by width/16 on each side and runs from the upper arrow box's centre down
    // to one arrow height above the panel bottom. A 160-pixel panel gives a body 10 pixels in and
    // 140 wide.
    textArea = new Button(panel.x + (panel.width >> 4), textTop, panel.width - (panel.width >> 3), panel.bottom() - textTop - arrowLayer.getHeight());
    



    spriteOffset = 0;
    // A 16-pixel decoration gives a range of 1024 and a speed of 256. The offset then reverses at
    // plus or minus 1024, and the drawn shift swings between -4 and 4 pixels, a quarter of the
    // decoration width.
    spriteRange = (decorLayer.getWidth() << 6);
    spriteSpeed = (spriteRange >> 2);
    textRenderer.reset();
    
    // Runs after textArea is built because the body is wrapped to its width.
    updateText();
  }
  
  public final void unloadResources()
  {
    Resources.unloadImages(new int[] { 3, 4, 17 });
    Resources.unloadLayers(new int[] { 1, 2, 4, 24, 21 });
    Resources.unloadFont(0);
  }
  
  public final void onShow() {}
  
  public final void onHide() {}
  
  public final void goBack() {
    gameCanvas.queueKey(0);
  }
  
  private void updateText()
  {
    // New text always starts scrolled to the top.
    scrollY = 0;
    // Description ids start at 8 and body ids at 13, one id of each per entry.
    description = Resources.texts.getText(8 + selected);
    textRenderer.setText(Resources.texts.getText(13 + selected), textArea.width);
  }
  
  public final void tick(long time) {
    if (Keys.isActionDown(1))
    {
      if (Resources.useDefaultFont) {
        // Each tick with action 1 held scrolls up by half a line height and stops at 0.
        scrollY -= (Font.getDefaultFont().getHeight() >> 1);
      } else {
        scrollY -= (Resources.fonts[0].getHeight() >> 1);
      }
      if (scrollY < 0)
        scrollY = 0;
      gameCanvas.repaint();
    }
    else if (Keys.isActionDown(2))
    {
      // A body shorter than the area makes maxScroll negative (content 100 and area 120 give -20),
      // so the later clamp to 0 keeps it from scrolling.
      int maxScroll = textRenderer.getContentHeight() - textArea.height;
      if (Resources.useDefaultFont) {
        scrollY += (Font.getDefaultFont().getHeight() >> 1);
      } else {
        scrollY += (Resources.fonts[0].getHeight() >> 1);
      }
      if (scrollY > maxScroll) {
        scrollY = maxScroll;
      }
      if (scrollY < 0) {
        scrollY = 0;
      }
      gameCanvas.repaint();
    }
    // Side decorations swing back and forth between -spriteRange and spriteRange.
    spriteOffset += spriteSpeed;
    // The speed is a quarter of the range, so the offset lands exactly on plus or minus
    // spriteRange and flips there.
    if ((spriteOffset >= spriteRange) || (spriteOffset <= -spriteRange)) {
      spriteSpeed = (-spriteSpeed);
    }
    // Repaints on every tick because the decorations move even without input.
    gameCanvas.repaint();
  }
  
  public final void render(Graphics g)
  {
    g.setColor(2359329);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    

    TextRenderer.drawPanel(g, Resources.images[3], panel);
    

    g.drawImage(Resources.images[4], panel.centerX(), panel.y + Layout.imageOffsetY, 3);
    




    Sprite sprite = Resources.layers[24];
    // The shared corner layer may still be mirrored from the previous frame, so its transform is
    // reset first.
    sprite.setTransform(Sprite.TRANS_NONE);
    sprite.setPosition(panel.x - Layout.spriteInsetX, panel.bottom() - Layout.spriteInsetY);
    sprite.paint(g);
    sprite.setTransform(Sprite.TRANS_MIRROR);
    sprite.setPosition(panel.right() - (((Layer)sprite).getWidth() - Layout.spriteInsetX), panel.bottom() - Layout.spriteInsetY);
    



    sprite.paint(g);
    
    sprite = Resources.layers[4];
    // The header layer holds one frame per entry, picked by selected.
    sprite.setFrame(selected);
    sprite.setPosition(rects[2].centerX() - (((Layer)sprite).getWidth() >> 1), rects[2].y);
    sprite.paint(g);
    

    g
      .drawImage(Resources.images[17], rects[2].centerX(), rects[2].bottom() + (panel.width >> 6), 17);
    



    sprite = Resources.layers[21];
    sprite.setFrame(0);
    // The left decoration hugs the right edge of rects[7] and the right one the left edge of
    // rects[8]; the same offset moves them in opposite directions.
    sprite.setPosition(rects[7].right() - ((Layer)sprite).getWidth() + (spriteOffset >> 8), rects[7].bottom() - ((Layer)sprite).getHeight());
    


    sprite.paint(g);
    sprite.setFrame(1);
    sprite.setPosition(rects[8].x - (spriteOffset >> 8), rects[8].bottom() - ((Layer)sprite).getHeight());
    




    sprite.paint(g);
    
    if (Resources.useDefaultFont)
    {
      g.setColor(15121664);
      g.setFont(Font.getDefaultFont());
      // Anchor 17 is TOP|HCENTER, which centres the description over the body at textBaseY.
      g.drawString(description, textArea.centerX(), textBaseY, 17);
    } else {
      Resources.fonts[0].drawText(g, description.toCharArray(), textArea.centerX(), textBaseY, 17);
    }
    
    textRenderer.paint(g, textArea, scrollY, 20);
    
    // The arrows appear only when the body overflows the text area.
    if (textRenderer.getContentHeight() > textArea.height)
    {
      sprite = Resources.layers[2];
      sprite.setFrame(0);
      sprite.setPosition(rects[5].x, rects[5].y);
      sprite.paint(g);
      sprite.setFrame(1);
      sprite.setPosition(rects[6].x, rects[6].y);
      sprite.paint(g);
    }
    

    sprite = Resources.layers[1];
    // The left softkey frame shows whether the engine is enabled; the select key toggles that
    // state.
    sprite.setFrame(MainCanvas.engine.isEnabled() ? 8 : 7);
    sprite.setPosition(rects[0].x, rects[0].y);
    sprite.paint(g);
    
    sprite.setFrame(5);
    sprite.setPosition(rects[1].x, rects[1].y);
    sprite.paint(g);
    
    if (Resources.useDefaultFont)
    {
      g.setColor(15121664);
      g.setFont(Font.getDefaultFont());
      // Anchor 36 (BOTTOM|LEFT) starts the left label at its softkey's right edge, and 40
      // (BOTTOM|RIGHT) ends the right label at its softkey's left edge.
      g.drawString(Resources.texts.getText(29), rects[0].right(), rects[0].bottom(), 36);
      g.drawString(Resources.texts.getText(30), rects[1].x, rects[1].bottom(), 40);
    } else {
      TextRenderer font = Resources.fonts[0];
      font.drawText(g, Resources.texts.getText(29).toCharArray(), rects[0].right(), rects[0].bottom(), 36);
      
      font.drawText(g, Resources.texts.getText(30).toCharArray(), rects[1].x, rects[1].bottom(), 40);
    }
  }
  
  public final void handleKey(int keyCode)
  {
    if (Keys.isSelectKey(keyCode))
    {
      // Enabling plays the engine from 0 and disabling stops it, so the flag and playback change
      // together.
      if (MainCanvas.engine.isEnabled()) {
        MainCanvas.engine.setEnabled(false);
        MainCanvas.engine.stop();
      } else {
        MainCanvas.engine.setEnabled(true);
        MainCanvas.engine.play(0, -1);
      }
    }
    else if (Keys.isBackKey(keyCode)) {
      gameCanvas.setScreen(new ListMenuScreen(gameCanvas, 0));
    } else if (Keys.matchesAction(3, keyCode))
    {
      // Previous wraps from 0 to 4 and next wraps from 4 to 0; both then reload the texts.
      selected -= 1;
      if (selected < 0)
        selected = 4;
      updateText();
    }
    else if (Keys.matchesAction(4, keyCode)) {
      selected += 1;
      if (selected > 4) {
        selected = 0;
      }
      updateText();
    } else if (Keys.matchesAction(5, keyCode)) {
      // The chosen index goes to the new GameScreen. The engine is replayed with
      // Config.defaultSelection only if it is enabled.
      GameScreen gameScreen = new GameScreen(gameCanvas, selected);
      gameCanvas.setScreen(gameScreen);
      if (MainCanvas.engine.isEnabled()) MainCanvas.engine.play(Config.defaultSelection, -1);
    }
    // Repaints after every key, whether or not it was handled.
    gameCanvas.repaint();
  }
}
