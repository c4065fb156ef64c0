/*
 * Serves as the MIDlet and as a static hub for the game: it exposes the running instance and the
 * canvas, and keeps the set of key codes held down. startApp builds the canvas on the first call
 * only and treats later calls as a resume; pauseApp and destroyApp pass the event on to the canvas
 * and the sound player. Game code checks held keys either by raw code or by Canvas game action,
 * which needs the canvas to exist.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameContext extends MIDlet {
    public static GameContext instance;
    public static MIDlet midlet;
    public static MainCanvas canvas;

    // key codes that are held down
    private static Vector keys = new Vector();

    /**
     * Both statics are set at construction, before the platform calls startApp.
     */
    public GameContext() {
        instance = this;
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) {
            // The object from new is not kept here; the next line reads the static canvas field.
            new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            // resumed after pauseApp
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (MainCanvas.sound != null) {
            MainCanvas.sound.stopAll();
        }
    }

    public static void exitGame() {
        // Expects MainCanvas.sound to be set, because it is used here without the null check that
        // destroyApp makes.
        MainCanvas.sound.stopAll();
        instance.notifyDestroyed();
    }

    public static void reset() {
        keys.removeAllElements();
    }

    public static void pressKey(int keyCode) {
        // Adds a code only once, so the vector holds no duplicates and a single release clears it.
        if (!isKeyPressed(keyCode)) {
            keys.addElement(new Integer(keyCode));
        }
    }

    public static void releaseKey(int keyCode) {
        keys.removeElement(new Integer(keyCode));
    }

    public static boolean isKeyPressed(int keyCode) {
        return keys.contains(new Integer(keyCode));
    }

    // true when a held key stands for the given Canvas game action
    public static boolean isActionPressed(int gameAction) {
        for (int i = 0; i < keys.size(); i++) {
            // Maps each held code through the canvas, so any key the device binds to the action
            // counts.
            if (canvas.getGameAction(((Integer) keys.elementAt(i)).intValue()) == gameAction) {
                return true;
            }
        }
        return false;
    }
}
