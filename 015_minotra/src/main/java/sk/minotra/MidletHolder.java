/*
 * Creates the main canvas on the first start and shows it; later starts and pauses are forwarded
 * to it as showNotify and hideNotify. All three static fields point at the one instance, which
 * next uses to end the application.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the main canvas.
 */
public final class MidletHolder extends MIDlet {

  public static MidletHolder midlet;
  public static MidletHolder instance;
  public static MidletHolder platform;

  private MainCanvas canvas;

  public MidletHolder() {
    midlet = instance = platform = this;
  }

  protected void startApp() {
    if (canvas == null) {
      canvas = new MainCanvas();
      Display.getDisplay(this).setCurrent(canvas);
    } else {
      canvas.showNotify();
    }
  }

  protected void pauseApp() {
    canvas.hideNotify();
  }

  protected void destroyApp(boolean unconditional) {
  }

  public final void openUrl(String url) {
    try {
      platformRequest(url);
    } catch (Exception e) {
    }
  }

  public static void next() {
    instance.notifyDestroyed();
  }
}
