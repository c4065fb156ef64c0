/*
 * Runs a fixed-step game canvas. A dedicated thread advances every screen on a stack about every
 * 40 ms. paint renders those screens bottom to top, after deriving the Config layout values from
 * the first clip size it sees. The first paint pushes a StartScreen, and switchScreen then
 * replaces the top entry, unloading the old screen's resources before the new layout loads. The
 * flags switching, painting, orientationMismatch and initialized are shared between the game
 * thread and the platform callbacks to keep these steps from overlapping. Key events are dropped
 * while the clip's orientation differs from the nominal one.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.screens.Screen;
import sk.minotra.screens.StartScreen;
import sk.minotra.sound.SoundManager;
import sk.minotra.util.Input;

public final class MainCanvas extends GameCanvas implements Runnable {

    /**
     * Current drawable size: every paint overwrites it from the clip, and a mismatched-orientation
     * paint leaves it swapped until the next paint.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Design size parsed once in the static block; only its aspect, portrait or landscape, is
     * used, to detect an orientation mismatch in paint.
     */
    private static int nominalWidth = 0;
    private static int nominalHeight = 0;

    /**
     * Static so the loop in run keeps going only while the running thread is the one stored here;
     * constructing another canvas ends the previous loop.
     */
    private static Thread gameThread;


    /**
     * Screens from bottom to top; every entry is updated and painted each frame, but only the last
     * one receives key, pause and resume events.
     */
    private Vector screenStack = new Vector();

    private long lastFrameTime;
    private boolean paused;
    /**
     * Set by paint when the clip orientation disagrees with the nominal one; while true, key
     * events are ignored and run only repaints.
     */
    private boolean orientationMismatch;
    private boolean painting;
    /**
     * True while switchScreen exchanges the top screen, so paint returns immediately instead of
     * rendering a half-replaced stack.
     */
    private boolean switching;
    private boolean initialized;

    public static SoundManager audioManager;

    static {
        try {
            // Split at the x: width 320, height 213, so the nominal layout is landscape. If
            // parsing fails, both sizes stay zero and paint never reports a mismatch, because both
            // of its comparisons need width and height to differ.
            String display = "320x213";
            screenWidth = nominalWidth = Integer.valueOf(display.substring(0, display.indexOf("x"))).intValue();
            screenHeight = nominalHeight = Integer.valueOf(display.substring(display.indexOf("x") + 1)).intValue();
        } catch (Exception e) {
        }
    }

    public MainCanvas() {
        // false leaves key events flowing to keyPressed and keyReleased instead of suppressing the
        // game-action keys.
        super(false);
        setFullScreenMode(true);
        // The thread starts before the other fields are set; run only requests repaints until the
        // first paint sets initialized.
        gameThread = new Thread(this);
        gameThread.start();
        paused = false;
        painting = false;
        switching = false;
        initialized = false;
        lastFrameTime = 0;
        Input.canvas = this;
        this.orientationMismatch = false;
        audioManager = new SoundManager(2);
        audioManager.setup(Constants.audioConfigFirst, Constants.audioConfigSecond, Constants.audioConfigThird);
    }

    public final void switchScreen(Screen screen) {
        // Null screens are ignored, and so is any call before the first paint has pushed the start
        // screen, since there is no top entry to replace.
        if (null == screen || screenStack.size() == 0) {
            return;
        }
        Input.clear();
        // switching is raised before the wait, so any paint starting from now returns early and
        // only a paint already rendering is waited out.
        this.switching = true;
        // wait until the current frame has been painted
        while (this.painting) {
            System.out.println("wait");
        }
        ((Screen) screenStack.lastElement()).unloadResources();
        screenStack.removeElement(screenStack.lastElement());
        System.gc();
        screen.loadLayout();
        this.screenStack.addElement(screen);
        // Restarting the frame clock keeps the loading time out of the next update's elapsed time
        // and out of run's 3000 ms gap check.
        this.lastFrameTime = System.currentTimeMillis();
        switching = false;
    }

    /**
     * The paused flag makes repeated calls no-ops, so audio is stopped and onPause reaches the top
     * screen once per pause.
     */
    public final void hideNotify() {
        if (paused) {
            return;
        }
        paused = true;
        audioManager.stop();
        ((Screen) this.screenStack.lastElement()).onPause();
    }

    /**
     * Only acts after a matching hideNotify: the top screen gets onResume, then a repaint is
     * requested.
     */
    public final void showNotify() {
        if (!paused) {
            return;
        }
        paused = false;
        ((Screen) this.screenStack.lastElement()).onResume();
        this.repaint();
    }


    /**
     * Touch input is not used; the pointer handlers do nothing.
     */
    public final void pointerPressed(int x, int y) {
    }


    public final void pointerDragged(int x, int y) {
    }


    public final void pointerReleased(int x, int y) {
    }


    /**
     * Game loop that yields between clock checks and acts only once at least 40 ms have passed
     * since lastFrameTime, which is about 25 frames a second.
     */
    public final void run() {
        this.lastFrameTime = System.currentTimeMillis();
        for (; Thread.currentThread() == gameThread;) {
            Thread.yield();
            long time = System.currentTimeMillis();
            if (time - lastFrameTime >= 40) {
                // Until the first paint has set up the layout and the start screen, the loop only
                // requests repaints, 40 ms apart.
                if (!initialized) {
                    repaint();
                    lastFrameTime = time;
                    continue;
                }
                // lastFrameTime is not advanced here, so this branch repaints on every pass once
                // 40 ms have passed. If the mismatch lasted over 3000 ms, the first normal frame
                // afterwards triggers the pause and resume pair below.
                if (orientationMismatch) {
                    repaint();
                    continue;
                }
                if (!switching) {
                    // a long gap between frames is treated like an interruption
                    if ((time - lastFrameTime) >  3000 ) {
                        // Running hideNotify then showNotify stops audio and sends onPause then
                        // onResume to the top screen; for example, a 5000 ms gap triggers it.
                        hideNotify();
                        showNotify();
                    }
                }
                // Every screen receives the same elapsed time, about 40 ms in steady running.
                int j = screenStack.size();
                for (int k = 0; k < j; k++) {
                    ((Screen) screenStack.elementAt(k)).update(time - lastFrameTime);
                }
                // lastFrameTime never moves backwards; if the clock steps back, no frame runs
                // until it passes the stored time plus 40 ms.
                if (time > lastFrameTime) {
                    lastFrameTime = time;
                }
            }
        }

    }

    /**
     * Each repaint first checks orientation. On the first matching paint it derives the Config
     * metrics and pushes the start screen, then it clears to black and renders every screen bottom
     * to top.
     */
    public final void paint(Graphics g) {
        if (switching) {
            return;
        }
        // The clip size at entry is taken as the screen size, so the first full-screen paint fixes
        // the layout.
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();
        // A portrait nominal size with a landscape clip, or the reverse, counts as a mismatch;
        // square sizes never do. With the nominal 320x213, a 240x320 clip is a mismatch.
        if ((nominalWidth < nominalHeight && screenWidth > screenHeight)
                || (nominalWidth > nominalHeight && screenWidth < screenHeight)) {
            this.orientationMismatch = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Image 16 is loaded on the first mismatched paint and drawn centred from the next one
            // on; run keeps repainting while the flag is set.
            if (Resources.images[16] == null) {
                Resources.loadImage(16);
            } else {
                g.drawImage(Resources.images[16], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Swapping before returning leaves screenWidth and screenHeight in the nominal
            // orientation until the next paint reads the clip again.
            int buffer = screenWidth;
            screenWidth = screenHeight;
            screenHeight = buffer;
            return;
        } else {
            this.orientationMismatch = false;
        }
        // Runs once, on the first paint with matching orientation, so the metrics depend on the
        // size seen at that moment.
        if (!initialized) {
            int SCR_W = screenWidth;
            int SCR_H = screenHeight;

            // default layout metrics, adjusted below for known resolutions
            Config.panelWidth = 2 * SCR_W / 3;
            // For a 300x400 clip the defaults are panelWidth 200, headerOffsetY 20,
            // decorationOffsetX 50, decorationOffsetY 200 and itemSpacing 10.
            Config.headerOffsetY = SCR_H / 20;
            Config.cicaddy = 0;
            Config.decorationOffsetX = SCR_W / 6;
            Config.decorationOffsetY = SCR_H / 2;
            Config.itemSpacing = Config.panelWidth / 20;
            Config.panelMargin = 0;
            Config.tallScreen = false;

            // Known widths override the defaults, and widths not listed keep them. Height
            // thresholds are tested in ascending order and the first fit wins. Above the last
            // threshold, only the values set before the ifs apply; for example, 240x500 keeps
            // panelWidth 162 and margin 10 with the default offsets. itemSpacing is never
            // recomputed, so it stays a twentieth of the default panel width.
            switch (SCR_W) {
                case 240:
                    Config.panelWidth = 162;
                    Config.panelMargin = 10;
                    if (SCR_H <= 260) {
                        Config.decorationOffsetX = 30;
                        Config.decorationOffsetY = 97;
                        Config.headerOffsetY = 14;
                        Config.cicaddy = -9;
                        break;
                    }
                    if (SCR_H <= 287) {
                        Config.decorationOffsetX = 30;
                        Config.decorationOffsetY = 97;
                        Config.cicaddy = -6;
                        break;
                    }
                    if (SCR_H <= 300) {
                        Config.decorationOffsetY = 165;
                        Config.cicaddy = -4;
                        break;
                    }
                    if (SCR_H <= 307) {
                        Config.decorationOffsetY = 165;
                        break;
                    }
                    if (SCR_H <= 320) {
                        Config.decorationOffsetY = 165;
                        break;
                    }
                    if (SCR_H <= 348) {
                        Config.decorationOffsetY = 165;
                        Config.tallScreen = true;
                        break;
                    }
                    if (SCR_H <= 400) {
                        Config.decorationOffsetY = 165;
                        Config.tallScreen = true;
                        break;
                    }
                    if (SCR_H <= 432) {
                        Config.decorationOffsetY = 165;
                        Config.tallScreen = true;
                    }
                    break;
                case 128:
                    Config.panelWidth = 80;
                    Config.decorationOffsetY = 78;
                    Config.panelMargin = 5;
                    Config.headerOffsetY = 11;
                    if (SCR_H <= 128) {
                        Config.headerOffsetY = 14;
                    }
                    break;
                case 176:
                case 208:
                    Config.panelWidth = 116;
                    Config.decorationOffsetX = 30;
                    Config.decorationOffsetY = 97;
                    Config.headerOffsetY = 14;
                    Config.panelMargin = 5;
                    break;
                case 220:
                    Config.panelWidth = 116;
                    Config.decorationOffsetX = 30;
                    Config.decorationOffsetY = 97;
                    Config.headerOffsetY = 14;
                    Config.panelMargin = 5;
                    Config.cicaddy = -9;
                    break;
                case 320:
                    if (SCR_H <= 224) {
                        Config.panelWidth = 116;
                        Config.decorationOffsetX = 30;
                        Config.decorationOffsetY = 97;
                        Config.headerOffsetY = 14;
                        Config.panelMargin = 5;
                        break;
                    }
                    if (SCR_H <= 240) {
                        Config.panelWidth = 116;
                        Config.decorationOffsetX = 30;
                        Config.decorationOffsetY = 97;
                        Config.headerOffsetY = 14;
                        Config.panelMargin = 5;
                        break;
                    }
                    if (SCR_H <= 480) {
                        Config.panelWidth = 212;
                        Config.decorationOffsetX = 75;
                        Config.decorationOffsetY = 239;
                        Config.headerOffsetY = 12;
                        Config.panelMargin = 25;
                        Config.tallScreen = true;
                    }
                    break;
                // Starts from the large-screen values. Heights up to 360 replace them with the
                // mid-size set, and heights up to 640 change only the header and decoration
                // offsets. Heights up to 854 keep the large values and set tallScreen, while
                // taller ones keep them without it.
                case 480:
                    Config.panelWidth = 318;
                    Config.decorationOffsetX = 81;
                    Config.decorationOffsetY = 358;
                    Config.headerOffsetY = 20;
                    Config.panelMargin = 25;
                    if (SCR_H <= 320) {
                        Config.panelWidth = 162;
                        Config.decorationOffsetX = 40;
                        Config.decorationOffsetY = 165;
                        Config.headerOffsetY = 16;
                        Config.panelMargin = 13;
                        break;
                    }
                    if (SCR_H <= 360) {
                        Config.panelWidth = 162;
                        Config.decorationOffsetX = 40;
                        Config.decorationOffsetY = 165;
                        Config.headerOffsetY = 16;
                        Config.panelMargin = 13;
                        break;
                    }
                    if (SCR_H <= 640) {
                        Config.headerOffsetY = 30;
                        Config.decorationOffsetX = 81;
                        Config.decorationOffsetY = 347;
                        break;
                    }
                    if (SCR_H <= 696) {
                        Config.tallScreen = true;
                        break;
                    }
                    if (SCR_H <= 800) {
                        Config.tallScreen = true;
                        break;
                    }
                    if (SCR_H <= 854) {
                        Config.tallScreen = true;
                    }
                    break;
                case 352:
                    Config.panelWidth = 162;
                    Config.decorationOffsetX = 40;
                    Config.decorationOffsetY = 165;
                    Config.headerOffsetY = 16;
                    Config.panelMargin = 13;
                    break;
                case 540:
                    Config.panelWidth = 318;
                    Config.tallScreen = true;
                    break;
                case 360:
                    if (SCR_H <= 400) {
                        Config.panelWidth = 162;
                        Config.decorationOffsetX = 40;
                        Config.decorationOffsetY = 165;
                        Config.headerOffsetY = 16;
                        Config.panelMargin = 13;
                        break;
                    }
                    if (SCR_H <= 480) {
                        Config.panelWidth = 212;
                        Config.decorationOffsetX = 75;
                        Config.decorationOffsetY = 239;
                        Config.headerOffsetY = 12;
                        Config.panelMargin = 25;
                        break;
                    }
                    if (SCR_H <= 640) {
                        Config.panelWidth = 212;
                        Config.decorationOffsetX = 75;
                        Config.decorationOffsetY = 239;
                        Config.headerOffsetY = 12;
                        Config.panelMargin = 25;
                        Config.tallScreen = true;
                    }
                    break;
                case 640:
                    if (SCR_H <= 480) {
                        Config.panelWidth = 212;
                        Config.decorationOffsetX = 75;
                        Config.decorationOffsetY = 239;
                        Config.headerOffsetY = 12;
                        Config.panelMargin = 25;
                    }
                    break;
            }
            // From this point run starts updating the stack on its next frame.
            initialized = true;
            Screen ker = new StartScreen(this);
            Input.clear();
            ker.loadLayout();
            screenStack.addElement(ker);
        }
        if (screenStack.size() > 0) {
            // painting brackets only the render loop, which is what switchScreen waits on.
            this.painting = true;
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            int size = screenStack.size();
            for (int i = 0; i < size; i++) {
                ((Screen) screenStack.elementAt(i)).renderScreen(g);
            }
            painting = false;
        }
    }

    /**
     * Ignored while the orientation is wrong; Input.pressKey runs before the top screen's
     * onKeyPressed.
     */
    public final void keyPressed(int keyCode) {
        if (this.orientationMismatch) {
            return;
        }
        Input.pressKey(keyCode);

        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).onKeyPressed();
        }
    }

    /**
     * The reverse order from keyPressed: the top screen handles the release before
     * Input.releaseKey is called.
     */
    public final void keyReleased(int keyCode) {
        if (this.orientationMismatch) {
            return;
        }
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).onKeyReleased(keyCode);
        }
        Input.releaseKey(keyCode);
    }
}
