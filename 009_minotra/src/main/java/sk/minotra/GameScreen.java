/*
 * Runs a full-screen canvas that owns a stack of GameView screens and a dedicated thread that
 * drives them. The thread updates every screen about every 40 ms with the elapsed time. paint
 * draws the screens bottom to top, and key events go to the shared KeyHandler and the top screen.
 * The first paint pushes the first screen, so nothing updates until the system has painted once. A
 * paint in the other orientation sets the suspended flag, which stops updates and key handling
 * until a paint in the default orientation clears it.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.KeyHandler;
import sk.minotra.screen.GameView;
import sk.minotra.sound.SoundPlayer;

public final class GameScreen extends GameCanvas implements Runnable {

    // current screen resolution
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int defaultWidth = 0;
    private static int defaultHeight = 0;
    // thread in which we do game updates
    private static Thread gameThread;
    // stack of screens
    private Vector screens = new Vector();
    // time of last screen update
    private long lastFrameTime;
    // is application paused?
    private boolean paused;
    private boolean suspended;
    private boolean initialized;
    // music player
    public static SoundPlayer resourceLoader;
    private static int fps = 0;
    private static long fpsWindowMillis = 0;
    private static int fpsFrames = 0;
    private static long lastUpdateTime = 0;

    // static constructor
    static {
        String res = "240x432";
        try {
            // Splits "240x432" at the 'x': index 3 gives "240" before it and "432" after it. A
            // parse failure is swallowed and leaves all four sizes at 0.
            screenWidth = defaultWidth = Integer.valueOf(res.substring(0, res.indexOf("x")));
            screenHeight = defaultHeight = Integer.valueOf(res.substring(res.indexOf("x") + 1));
        } catch (Exception e) {
        }
    }

    public GameScreen() {
        super(false);
        super.setFullScreenMode(true);
        // The thread starts before the remaining fields are set. run keeps looping only while it
        // is the thread stored here, so replacing gameThread ends the loop.
        gameThread = new Thread(this);
        gameThread.start();
        paused = false;
        initialized = false;
        lastFrameTime = 0;
        KeyHandler.canvas = this;
        suspended = false;
        resourceLoader = new SoundPlayer(2);
        resourceLoader.loadSounds(MusicConstants.menuMusicPaths, MusicConstants.menuMusicTypes, MusicConstants.menuMusicModes);
    }

    public final void hideNotify() {
        // The paused flag makes a repeated hide call a no-op, so the top screen is paused only
        // once per hide/show cycle.
        if (paused) {
            return;
        }
        paused = true;
        resourceLoader.stop();
        if (screens.size() > 0) {
            ((GameView) screens.lastElement()).pause();
        }
    }

    public final void showNotify() {
        // Mirrors hideNotify: it acts only after a hide, resumes just the top screen and asks for
        // a repaint.
        if (!paused) {
            return;
        }
        paused = false;
        if (screens.size() > 0) {
            ((GameView) screens.lastElement()).resume();
        }
        repaint();
    }

    public final void run() {
        long timeDelta = 0;
        long currentTime = 0;
        int size = 0;
        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            currentTime = System.currentTimeMillis();
            // Busy-waits with yield until 40 ms have passed since the last update, which caps
            // updates at 25 per second.
            if (currentTime - lastFrameTime < 40) {
                continue;
            }
            // frame rate counter, skipped until the first update has run
            if (lastUpdateTime != 0) {
                fpsWindowMillis += currentTime - lastUpdateTime;
                fpsFrames++;
                // Once the window reaches a second, the count becomes fps. For example, 25 updates
                // 40 ms apart fill 1000 ms and publish fps = 25.
                if (fpsWindowMillis >= 1000) {
                    fps = fpsFrames;
                    fpsFrames = 0;
                    fpsWindowMillis = 0;
                }
            }
            if (!initialized) {
                repaint();
                // Keeping lastFrameTime current until the first screen exists gives the first real
                // update a small delta instead of the whole startup time.
                lastFrameTime = currentTime;
                continue;
            }
            if (suspended) {
                // lastFrameTime is not advanced while suspended, so the first update after
                // resuming receives the whole suspended period as its delta.
                repaint();
                continue;
            }
            // update screen
            timeDelta = currentTime - lastFrameTime;
            // A gap of more than 2 s, such as after a suspension, runs a pause/resume cycle on the
            // top screen. The update below still receives the full delta.
            if (timeDelta > 2000 && lastFrameTime != 0) {
                hideNotify();
                showNotify();
            }
            size = screens.size();
            // Every screen on the stack is updated, from bottom to top, not only the top one.
            for (int i = 0; i < size; i++) {
                ((GameView) screens.elementAt(i)).update(timeDelta);
            }
            // update time
            lastFrameTime = System.currentTimeMillis();
            lastUpdateTime = lastFrameTime;
        }
    }

    public final void paint(Graphics g) {
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();
        screenWidth = 240;
        screenHeight = 432;
        // orientation differs from the default one: blank the screen and wait
        if ((defaultWidth < defaultHeight && screenWidth > screenHeight) || (defaultWidth > defaultHeight && screenWidth < screenHeight)) {
            suspended = true;
            Graphics graphics2D = g;
            g.setClip(0, 0, screenWidth, screenHeight);
            graphics2D.setColor(0);
            graphics2D.fillRect(0, 0, screenWidth, screenHeight);
            int tmp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tmp;
            return;
        }
        suspended = false;
        // The first paint in the default orientation builds the first screen, resets key state and
        // pushes it. Until then run only repaints.
        if (!initialized) {
            initialized = true;
            // push on screen stack first screen
            GameView introScreen = new GameView(this);
            KeyHandler.reset();
            introScreen.init();
            screens.addElement(introScreen);
        }
        if (screens.size() > 0) {
            // clear screen black
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // reset color + clip
            g.setColor(0xffffff);
            g.setClip(0, 0, screenWidth, screenHeight);
            int size = screens.size();
            // Screens paint in stack order, so the one pushed last is drawn on top.
            for (int i = 0; i < size; ++i) {
                ((GameView) screens.elementAt(i)).paint(g);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (suspended) {
            return;
        }
        // On press, KeyHandler is updated before the top screen sees the key. On release, the
        // order is reversed.
        KeyHandler.keyPressed(keyCode);
        if (screens.size() > 0) {
            ((GameView) screens.lastElement()).keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (suspended) {
            return;
        }
        if (screens.size() > 0) {
            ((GameView) screens.lastElement()).keyReleased();
        }
        KeyHandler.keyReleased(keyCode);
    }
}
