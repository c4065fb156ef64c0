/*
 * Full-screen game canvas that drives a stack of Scene objects from its own loop thread. The
 * thread updates every scene roughly every 40 ms with the elapsed time and counts frames per
 * second. paint draws the scenes bottom to top, and only the last scene in the vector receives key
 * events and pause/resume calls. The first paint in the default orientation creates the
 * GameScreen. A paint in the other orientation draws only a centered image, and keys are ignored
 * until the orientation returns.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.GameContext;
import sk.minotra.media.SoundPlayer;
import sk.minotra.game.GameScreen;
import sk.minotra.game.Scene;

public final class MainCanvas extends GameCanvas implements Runnable {
    public static int screenHeight, screenWidth;
    public static SoundPlayer sound;

    private static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7;

    /**
     * Counted down by one per loop frame until it reaches zero.
     */
    private static int vibraCntDown = 0;
    private boolean paused;

    private boolean loaded;

    static private int fps = 0;
    static private long fpsTime = 0;
    static private int framesTime = 0;

    static private long lastFrameTick = 0;

    /**
     * Scenes in stacking order; the last element is the top one.
     */
    private Vector screens = new Vector();

    static private int defaultWidth, defaultHeight;
    static {
        // The string is split at "x": indexOf gives 3, so the width parses "176" and the height
        // parses "195", making the default orientation portrait. If parsing fails, the catch
        // leaves both at 0.
        String sdefaultSize = "176x195";

        screenHeight = screenWidth = 0;
        defaultWidth = defaultHeight = 0;

        // standard notation is <width>x<height>
        try {
            defaultWidth = screenWidth = Integer.valueOf(sdefaultSize.substring(0, sdefaultSize.indexOf("x"))).intValue();
            defaultHeight = screenHeight = Integer.valueOf(sdefaultSize.substring(sdefaultSize.indexOf("x") + 1)).intValue();
        } catch (Exception ignore) {
        }
    }

    private static Thread tMainLoop = null;
    private long prevTime;

    private boolean rotation;

    public MainCanvas() {
        super(false);

        super.setFullScreenMode(true);

        // The loop thread starts before the remaining fields are set. With prevTime at 0 its first
        // check passes at once, but it updates nothing until paint adds the first scene.
        tMainLoop = new Thread(this);
        tMainLoop.start();

        prevTime = 0;
        paused = false;
        loaded = false;
        GameContext.canvas = this;
        rotation = false;

        sound = new SoundPlayer(2);
        sound.init(SoundConfig.trackFiles,
                SoundConfig.trackTypes,
                SoundConfig.trackLevels);
    }

    public final void hideNotify() {

        // The flag makes repeated hide notifications do nothing, so sounds are stopped and the top
        // scene paused once per hide.
        if (paused) {
            return;
        }
        paused = true;

        sound.stopAll();

        if (screens.size() > 0) {
            Scene scr = (Scene) screens.lastElement();
            scr.pause();
        }
    }

    public final void showNotify() {
        if (!paused) {
            return;
        }
        paused = false;

        if (screens.size() > 0) {
            Scene scr = (Scene) screens.lastElement();
            scr.resume();
        }
        repaint();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void run() {
        // The loop runs until tMainLoop refers to another thread, spinning with yield between
        // frames instead of sleeping.
        while (Thread.currentThread() == tMainLoop) {
            Thread.yield();
            // A frame starts only after at least 40 ms since the last one, so at that pace about
            // 25 frames are counted in 1000 ms before fps is set.
            if ((System.currentTimeMillis() - prevTime) >= 40) {
                if (lastFrameTick != 0) {
                    fpsTime += System.currentTimeMillis() - lastFrameTick;
                    framesTime++;
                    if (fpsTime >= 1000) {
                        fps = framesTime;
                        framesTime = 0;
                        fpsTime = 0;
                    }
                }

                for (int i = 0, n = screens.size(); i < n; i++) {
                    Scene scr = (Scene) screens.elementAt(i);
                    // Each scene gets the time since the previous frame. currentTimeMillis is read
                    // once per scene, so later scenes can see a slightly larger value.
                    scr.update(System.currentTimeMillis() - prevTime);
                }

                if (vibraCntDown > 0) {
                    vibraCntDown--;
                }

                prevTime = System.currentTimeMillis();
                lastFrameTick = prevTime;
            }
        }
    }

    public final void paint(Graphics g) {
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // screen orientation differs from the default one
        if ((defaultWidth < defaultHeight && screenWidth > screenHeight)
                || (defaultWidth > defaultHeight && screenWidth < screenHeight)) {
            // With the default 176x195, a clip wider than it is tall, such as 220x176, counts as
            // rotated.
            rotation = true;

            // black background
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // On the first rotated paint the image is only loaded; it is drawn on later rotated
            // paints.
            if (GameAssets.images[0] == null) {
                GameAssets.loadImageById(0);
            } else {
                g.drawImage(GameAssets.images[0], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            // swap width and height
            int tmp = screenWidth;
            // Swapping stores the size in the default orientation, and returning skips painting
            // every scene.
            screenWidth = screenHeight;
            screenHeight = tmp;
            return;
        }

        rotation = false;

        // Only the first paint in the default orientation builds the GameScreen, resets
        // GameContext and then the scene, and pushes it on the stack.
        if (!loaded) {
            loaded = true;

            Scene scr = new GameScreen(this);
            GameContext.reset();
            scr.reset();

            screens.addElement(scr);
        }

        int n = screens.size();
        if (n > 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.setClip(0, 0, screenWidth, screenHeight);
            // Painting in index order draws the bottom scene first, so later scenes cover it.
            for (int i = 0; i < n; i++) {
                Scene scr = (Scene) screens.elementAt(i);
                scr.paint(g);
            }
        }
    }

    public final void keyPressed(int keyCode) {

        // keys are ignored while the screen is rotated
        if (rotation) {
            return;
        }

        // The key is recorded in GameContext before the top scene's keyPressed handles it.
        GameContext.pressKey(keyCode);

        if (screens.size() > 0) {
            Scene scr = (Scene) screens.lastElement();
            scr.keyPressed();
        }

        // Soft keys are released right after the press, because keyReleased drops them; the top
        // scene sees press and release together.
        if (GameContext.isKeyPressed(KEY_SOFT_LEFT)
                || GameContext.isKeyPressed(KEY_SOFT_RIGHT)) {
            dispatchKey(keyCode);
        }
    }

    private void dispatchKey(int keyCode) {
        if (screens.size() > 0) {
            Scene scr = (Scene) screens.lastElement();
            scr.keyReleased(keyCode);
        }
        // The scene handles the release before GameContext clears the key.
        GameContext.releaseKey(keyCode);
    }

    public final void keyReleased(int keyCode) {

        // keys are ignored while the screen is rotated
        if (rotation) {
            return;
        }

        if (keyCode == KEY_SOFT_LEFT
                || keyCode == KEY_SOFT_RIGHT) {
            return;
        }

        dispatchKey(keyCode);
    }
}
