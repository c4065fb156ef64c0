/*
 * Application entry point. It keeps a static reference to itself, builds the canvas once and shows
 * it on each start.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppHolder extends MIDlet {
    public static AppHolder midlet = null;
    private static MainCanvas canvas = null;

    public AppHolder() {
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) {
            // Built only on the first start, so a resume after a pause keeps the same canvas and
            // its scene.
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        // Music is stopped before the application tells the platform it is done.
        MainCanvas.sound.stopAll();
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
