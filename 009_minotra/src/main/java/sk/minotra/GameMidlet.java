/*
 * Entry point that builds one canvas screen on first start, reuses it on later starts with a show
 * notification, and hides it on pause. The static instance lets exit be called from anywhere.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    /**
     * Set by the constructor; exit needs it non-null.
     */
    public static GameMidlet instance = null;
    private static GameCanvasScreen gameScreen = null;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (gameScreen == null) {
            gameScreen = new GameCanvasScreen();
        } else {
            gameScreen.showNotify();
        }
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        // Audio stops before the MIDlet reports itself destroyed.
        GameCanvasScreen.audio.stop();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
