/*
 * Shows an about panel: a centred box with a title image, mirrored corner sprites, a logo, the
 * application name and version read from the MIDlet properties, and one softkey at the bottom
 * right. initLayout must run before render, because it loads the images, layers and font that
 * render reads and computes every rectangle. unloadResources releases them afterwards. The text
 * box is static, so all instances share the one built by the latest initLayout. The back key
 * replaces this screen with a list menu, and any other key only triggers a repaint.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Platform;
import sk.minotra.Resources;
import sk.minotra.graphics.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;
import sk.minotra.input.TextBox;

public final class AboutScreen
  implements Screen
{
  private MainCanvas gameCanvas;
  /**
   * Index 0 is the bottom-right softkey area and index 1 the logo's bounds; initLayout fills both.
   */
  private Button[] rects;
  private Button textArea;
  private Button centerBox;
  private static TextBox textRenderer;
  
  public AboutScreen(MainCanvas canvas)
  {
    rects = new Button[2];
    gameCanvas = canvas;
  }
  
  /**
   * Leaves every field null; only the canvas constructor allocates rects, which initLayout writes
   * into.
   */
  public AboutScreen() {}
  
  public final void initLayout()
  {
    Resources.loadImages(new int[] { 3, 4, 1 });
    Resources.loadLayers(new int[] { 1, 24 });
    int softkeyWidth = Resources.layers[1].getWidth();
    int softkeyHeight = Resources.layers[1].getHeight();
    // Centres a box Layout.buttonWidth wide and as tall as the panel image. On a 240x320 screen
    // with a width of 200 and an image height of 280, the box starts at (20, 20).
    int boxX = (MainCanvas.screenWidth - Layout.buttonWidth) >> 1;
    int boxY = (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
    centerBox = new Button(boxX, boxY, Layout.buttonWidth, Resources.images[3].getHeight());
    

    rects[0] = new Button(MainCanvas.screenWidth - softkeyWidth, MainCanvas.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
    Image logo = Resources.images[1];
    // Centres the logo inside the box, then lifts it 20 pixels above the box's vertical middle.
    rects[1] = new Button(centerBox.x + (centerBox.width >> 1) - (logo.getWidth() >> 1), centerBox.y + (centerBox.height >> 1) - (logo.getHeight() >> 1) - 20, logo.getWidth(), logo.getHeight());
    




    // The text starts 20 pixels under the logo and gets half the box height less 20, so it has to
    // be built after rects[1].
    textArea = new Button(centerBox.x, rects[1].bottom() + 20, centerBox.width, (centerBox.height >> 1) - 20);
    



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
    
    // Builds the upper-cased MIDlet-Name, a comma and the MIDlet-Version into one string, and
    // wraps it to the text area's width.
    textRenderer.setText(
      new StringBuffer().append(((MIDlet)Platform.midlet).getAppProperty("MIDlet-Name").toUpperCase()).append(", ").append(((MIDlet)Platform.midlet).getAppProperty("MIDlet-Version")).toString(), textArea.width);
  }
  


  public final void unloadResources()
  {
    Resources.unloadImages(new int[] { 2, 3, 4, 1 });
    Resources.unloadLayers(new int[] { 1, 24 });
    Resources.unloadFont(0);
  }
  
  public final void onShow() {}
  
  public final void onHide() {}
  
  public final void goBack()
  {
    gameCanvas.queueKey(0);
  }
  
  public final void tick(long time) {}
  
  public final void handleKey(int keyCode)
  {
    if (Keys.isBackKey(keyCode)) {
      gameCanvas.setScreen(new ListMenuScreen(gameCanvas, 3));
    }
    gameCanvas.repaint();
  }
  
  public final void render(Graphics g)
  {
    g.setColor(2359329);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    
    TextRenderer.drawPanel(g, Resources.images[3], centerBox);
    

    g.drawImage(Resources.images[4], centerBox.centerX(), centerBox.y + Layout.imageOffsetY, 3);
    




    Sprite sprite = Resources.layers[24];
    // The layer is shared and stays mirrored from the previous frame, so the transform is reset
    // before the left corner is painted.
    sprite.setTransform(Sprite.TRANS_NONE);
    sprite.setPosition(centerBox.x - Layout.spriteInsetX, centerBox.bottom() - Layout.spriteInsetY);
    sprite.paint(g);
    sprite.setTransform(Sprite.TRANS_MIRROR);
    // The mirrored copy is placed so its right edge sits spriteInsetX past the box's right edge,
    // matching the left copy.
    sprite.setPosition(centerBox.right() - (((Layer)sprite).getWidth() - Layout.spriteInsetX), centerBox.bottom() - Layout.spriteInsetY);
    



    sprite.paint(g);
    

    // Anchor 20 is TOP|LEFT, so the logo lands at the corner computed in initLayout.
    g.drawImage(Resources.images[1], rects[1].x, rects[1].y, 20);
    
    textRenderer.paint(g, textArea, 0, 17);
    
    sprite = Resources.layers[1];
    sprite.setFrame(5);
    sprite.setPosition(rects[0].x, rects[0].y);
    sprite.paint(g);
    
    if (Resources.useDefaultFont)
    {
      g.setFont(Font.getDefaultFont());
      g.setColor(15121664);
      // Anchor 40 is BOTTOM|RIGHT, so the label ends at the softkey's left edge and shares its
      // bottom line.
      g.drawString(Resources.texts.getText(30), rects[0].x, rects[0].bottom(), 40);
    }
    else
    {
      Resources.fonts[0].drawText(g, Resources.texts.getText(30).toCharArray(), rects[0].x, rects[0].bottom(), 40);
    }
  }
  
  // Formats the number with a dot between each group of three digits.
  public static String formatWithDots(int value)
  {
    String suffix = "";
    // Each pass takes the lowest three digits and prepends them, zero-padded to three. For 1234567
    // this builds ".567", then ".234.567", and returns "1.234.567"; 1005 yields "1.005". Values
    // under 1000, negatives included, skip the loop and come back unchanged.
    while (value >= 1000)
    {
      if (value % 1000 < 10) {
        suffix = new StringBuffer().append(".00").append(Integer.toString(value % 1000)).append(suffix).toString();
      } else if (value % 1000 < 100) {
        suffix = new StringBuffer().append(".0").append(Integer.toString(value % 1000)).append(suffix).toString();
      } else {
        suffix = new StringBuffer().append(".").append(Integer.toString(value % 1000)).append(suffix).toString();
      }
      value /= 1000;
    }
    return new StringBuffer().append(Integer.toString(value)).append(suffix).toString();
  }
}
