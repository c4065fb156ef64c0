/*
 * Drives the game as a full-screen canvas with its own thread. run ticks every 40 ms and passes
 * the elapsed milliseconds to each screen's update, while paint draws every screen in the vector
 * over a black background. Setup is deferred to the first paint whose clip matches the designed
 * orientation; that paint loads data, lays out the screen and pushes a MenuScreen, and until then
 * the loop only repaints. Pointer input and hide or show events reach only the last screen in the
 * vector, and setScreen swaps only that screen. The static size fields are rewritten from the clip
 * on each paint and are read elsewhere, for example by MessageBox.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.engine.Input;
import sk.minotra.screen.MenuScreen;
import sk.minotra.screen.Screen;
import sk.minotra.sound.SoundPlayer;

public final class GameView extends GameCanvas implements Runnable {
    /**
     * Current drawable size, refreshed from the clip on every paint and swapped width-for-height
     * while the orientation notice is shown.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Designed size parsed from the resolution string; it only decides which orientation is
     * expected, and a 0 by 0 size turns the check off.
     */
    private static int designHeight = 0;
    private static int designWidth = 0;
    /**
     * run keeps looping only while the thread executing it is the one stored here.
     */
    private static Thread gameThread;
    public static SoundPlayer sound;
    private boolean initialized;
    /**
     * Timestamp of the last tick; the deltas passed to update are measured from it.
     */
    private long lastTickTime;
    /**
     * Set while paint walks the screens, so setScreen waits before stopping the last screen.
     */
    private boolean painting;
    /**
     * Track to start again when playMusic failed; used together with retryTicks.
     */
    private int pendingMusic;
    private boolean paused;
    /**
     * Screen stack: every screen updates and paints in order, but only the last one gets input and
     * is replaced by setScreen.
     */
    private Vector screens = new Vector();
    /**
     * While true, paint returns at once and run skips the stall check.
     */
    public boolean switchingScreen;
    /**
     * Ticks left before the pending track is tried again; -1 means no retry is pending.
     */
    private int retryTicks;
    private boolean wrongOrientation;

    static {
        // Parsing 240x260 gives a design width of 240 and a height of 260, so portrait is
        // expected; if parsing throws, all four sizes stay 0.
        String resolution = "240x260";
        screenHeight = 0;
        screenWidth = 0;
        designHeight = 0;
        designWidth = 0;
        try {
            int width = Integer.valueOf(resolution.substring(0, resolution.indexOf("x"))).intValue();
            int height = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1)).intValue();
            screenWidth = width;
            designWidth = width;
            screenHeight = height;
            designHeight = height;
        } catch (Exception e) {
        }
    }

    /**
     * Starts the game thread, points Input at this canvas and loads the music files listed in
     * GameConstants.
     */
    public GameView() {
        super(false);
        setFullScreenMode(true);
        gameThread = new Thread(this);
        gameThread.start();
        this.paused = false;
        this.painting = false;
        this.switchingScreen = false;
        this.initialized = false;
        this.lastTickTime = 0;
        Input.canvas = this;
        this.wrongOrientation = false;
        this.retryTicks = -1;
        sound = new SoundPlayer(2);
        sound.loadSounds(GameConstants.musicFiles, GameConstants.musicTypes, GameConstants.musicFlags);
    }

    /**
     * Ignored while paused. Otherwise it stops all sound and plays the track; if play reports
     * failure, run tries again after 10 ticks, about 400 ms.
     */
    public final void playMusic(int track) {
        if (!this.paused) {
            sound.stopAll();
            if (!sound.play(track, -1)) {
                this.pendingMusic = track;
                this.retryTicks = 10;
            }
        }
    }

    /**
     * Does nothing for a null screen or before the first screen exists. Keys are cleared and
     * switchingScreen is set so paint and the stall check stay out. The old screen stops before
     * the new one starts, and lastTickTime is reset so the first update does not count the time
     * spent switching.
     */
    public final void setScreen(Screen screen) {
        if (screen != null && this.screens.size() != 0) {
            Input.clearKeys();
            this.switchingScreen = true;
            while (this.painting) {
                System.out.println("wait");
            }
            ((Screen) this.screens.lastElement()).stop();
            System.gc();
            screen.start();
            this.screens.setElementAt(screen, this.screens.size() - 1);
            this.lastTickTime = System.currentTimeMillis();
            this.switchingScreen = false;
        }
    }

    /**
     * The paused flag makes this act once per hide and also makes playMusic ignore calls until
     * showNotify.
     */
    public final void hideNotify() {
        if (!this.paused) {
            this.paused = true;
            sound.stopAll();
            if (this.screens.size() > 0) {
                ((Screen) this.screens.lastElement()).pause();
            }
        }
    }

    /**
     * Resumes the last screen and repaints only if a hide was seen first.
     */
    public final void showNotify() {
        if (this.paused) {
            this.paused = false;
            if (this.screens.size() > 0) {
                ((Screen) this.screens.lastElement()).resume();
            }
            repaint();
        }
    }

    public final void run() {
        // Polls the clock with yields instead of sleeping; a tick fires once at least 40 ms have
        // passed.
        this.lastTickTime = System.currentTimeMillis();
        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            long now = System.currentTimeMillis();
            if (now - this.lastTickTime >= 40L) {
                // Before the first full paint, or while the orientation is wrong, only repaints
                // are requested so that paint can set up or redraw the notice.
                if (!this.initialized || this.wrongOrientation) {
                    repaint();
                    this.lastTickTime = now;
                } else {
                    if (!this.switchingScreen) {
                        // a long stall is treated like the application being hidden and shown again
                        if (now - this.lastTickTime > 3000L) {
                            hideNotify();
                            showNotify();
                        }
                    }
                    // After 10 ticks play is tried again, and another failure restarts the
                    // countdown.
                    if (this.retryTicks > 0) {
                        this.retryTicks--;
                        if (this.retryTicks == 0 && !sound.play(this.pendingMusic, -1)) {
                            this.retryTicks = 10;
                        }
                    }
                    int count = this.screens.size();
                    for (int i = 0; i < count; i++) {
                        Screen screen = (Screen) this.screens.elementAt(i);
                        // Every screen gets the same delta, for example 43 when the previous tick
                        // was 43 ms ago.
                        screen.update(now - this.lastTickTime);
                    }
                    if (now > this.lastTickTime) {
                        this.lastTickTime = now;
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.switchingScreen) {
            return;
        }
        // The clip size is taken as the screen size on every paint.
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();
        // the device is held in the other orientation than the game was designed for
        if ((designWidth < designHeight && screenWidth > screenHeight) || (designWidth > designHeight && screenWidth < screenHeight)) {
            // With the 240x260 design, a 320x240 clip counts as wrong; a square clip, or a 0 by 0
            // design, never does.
            this.wrongOrientation = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Image 0 is loaded on the first such paint and drawn centred (anchor 3) on later
            // ones.
            if (Resources.images[0] == null) {
                Resources.loadImage(0);
            } else {
                g.drawImage(Resources.images[0], screenWidth / 2, screenHeight / 2, 3);
            }
            // Width and height are swapped so the static size reads in the designed orientation
            // while the notice is up.
            int tmp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tmp;
            return;
        }
        this.wrongOrientation = false;
        // First paint in the right orientation: it reads data, lays out for the clip size and
        // pushes the menu as the first screen.
        if (!this.initialized) {
            Resources.readDate();
            ScreenLayout.configureLayout(screenWidth, screenHeight);
            this.initialized = true;
            MenuScreen menu = new MenuScreen(this);
            Input.clearKeys();
            menu.start();
            this.screens.addElement(menu);
        }
        if (this.screens.size() <= 0) {
            return;
        }
        // Marks painting so setScreen waits; screens paint from first to last over black, starting
        // with white as the colour.
        this.painting = true;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.setClip(0, 0, screenWidth, screenHeight);
        int count = this.screens.size();
        for (int i = 0; i < count; i++) {
            ((Screen) this.screens.elementAt(i)).paint(g);
        }
        // Leaves red and the default font set on the Graphics after all screens are drawn.
        g.setColor(16711680);
        g.setFont(Font.getDefaultFont());
        this.painting = false;
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    }

    /**
     * All pointer events are dropped while the orientation notice is shown.
     */
    public final void pointerPressed(int px, int py) {
        if (this.wrongOrientation) {
            return;
        }
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).pointerPressed(px, py);
        }
    }

    /**
     * Drags are passed to the last screen's pointerReleased handler.
     */
    public final void pointerDragged(int px, int py) {
        if (this.wrongOrientation) {
            return;
        }
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).pointerReleased(px, py);
        }
    }

    /**
     * A release triggers the last screen's fire action, with no coordinates.
     */
    public final void pointerReleased(int px, int py) {
        if (this.wrongOrientation) {
            return;
        }
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).fire();
        }
    }
}
