/*
 * Full-screen canvas that owns the game scene and drives it. The constructor records the screen
 * size and creates the shared sound player and the scene. It then starts a thread whose loop feeds
 * the scene the elapsed time about every 40 ms. Key events go to KeyInput and then to the scene,
 * and visibility changes pause or resume the scene once per change.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameScreen;
import sk.minotra.util.KeyInput;

public final class MainCanvas extends Canvas implements Runnable {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static SoundPlayer sound = null;

    private static final int FRAME_TIME = 40;
    private GameScreen scene;
    private boolean suspended = false;

    public MainCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        sound = new SoundPlayer();
        scene = new GameScreen(this);
        scene.reset();
        // The thread starts last, after the scene is reset, so the first update sees a ready
        // scene.
        new Thread(this).start();
    }

    public final boolean isSuspended() {
        return suspended;
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            scene.update(now - last);
            last = now;
            // Sleeps for what is left of the frame: an update taking 15 ms leaves 25 ms. One
            // taking over 40 ms still sleeps 1 ms.
            long rest = FRAME_TIME - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        scene.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        // KeyInput is updated first so the scene already sees the key as held.
        KeyInput.press(keyCode, gameAction(keyCode));
        scene.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.release(keyCode);
    }

    private int gameAction(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key,
            // and such keys get action 0.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    protected final void hideNotify() {
        // The flag makes repeated hide calls, including the one from pauseApp, pause the scene
        // only once.
        if (suspended) {
            return;
        }
        suspended = true;
        scene.pause();
    }

    protected final void showNotify() {
        if (!suspended) {
            return;
        }
        suspended = false;
        scene.resume();
    }
}
