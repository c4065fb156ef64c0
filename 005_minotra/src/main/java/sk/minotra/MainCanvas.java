/*
 * Runs a full-screen MIDP game. A background thread, started in the constructor, calls update on
 * every scene in a Vector about every 40 ms, while paint draws all scenes from first to last and
 * pointer events go only to the last scene. The first paint reads the real screen size from the
 * clip, fills the static Layout fields from a table keyed on exact width and then height, and
 * pushes the splash screen as the first scene. setScene replaces the last scene and uses the
 * painting and switchingScene flags so that a scene swap and a paint do not overlap. hideNotify
 * and showNotify pause and resume the last scene, and hideNotify also stops all sounds of the
 * shared SoundPlayer.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.menu.Screen;
import sk.minotra.menu.SplashScreen;
import sk.minotra.sound.SoundPlayer;
import sk.minotra.util.KeyState;

/**
 * Main game canvas. Runs the game loop and passes painting, key and pointer
 * events to the stack of scenes.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    // mouse info
    public static int pointerX, pointerY;

    // screen size
    public static int screenWidth, screenHeight;

    // screen size the game was designed for
    private static int MODELWIDTH, MODELHEIGHT;

    static {
        // The text before the x gives the width and the text after it gives the height. indexOf
        // finds the x at index 3, so substring(0, 3) is 240 and substring(4) is 348. If parsing
        // throws, the exception is swallowed and all four fields keep their default of 0.
        String modelSize = "240x348";
        try {
            screenWidth = MODELWIDTH = Integer.valueOf(modelSize.substring(0, modelSize.indexOf("x")));
            screenHeight = MODELHEIGHT = Integer.valueOf(modelSize.substring(modelSize.indexOf("x") + 1));
        } catch (Exception e) {
        }
    }

    // game thread
    private static Thread gameThread;

    // list of scenes to show, the one on the end of list will receive events
    private Vector scenes = new Vector();

    /**
     * Time of the last frame that ran update; run measures each step from it and moves it forward
     * only after the scenes are updated.
     */
    private long lastFrameTime;
    // true if application was hidden
    private boolean hidden;
    /**
     * True while paint walks the scene list; setScene waits for it to drop before changing the
     * list.
     */
    private boolean painting;
    /**
     * Set by setScene for the whole swap; any paint that starts while it is true returns at once.
     */
    private boolean switchingScene;
    /**
     * False until the first paint has set up Layout and pushed the splash screen; until then run
     * only requests repaints, and setScene finds an empty list and returns.
     */
    private boolean initialized;

    /**
     * Shared player created in the constructor with room for two sounds at once; hideNotify stops
     * all of its sounds.
     */
    public static SoundPlayer sound;

    /** constructor */
    public MainCanvas() {
        // Passing false keeps ordinary key events, so keyPressed and keyReleased below are called.
        super(false);
        super.setFullScreenMode(true);

        // start game thread
        gameThread = new Thread(MainCanvas.this);
        // run keeps looping for as long as this thread is still the one stored in gameThread.
        gameThread.start();

        hidden = false;
        this.painting = false;
        this.switchingScene = false;
        initialized = false;
        lastFrameTime = 0;

        KeyState.canvas = this;

        //init sound player. PARAMETER 2 SETS MAXIMUM NUMBER OF SOUNDS IN THE SAME TIME!
        sound = new SoundPlayer(2);
        // The three SoundConfig arrays are passed as parallel lists, with one entry per music
        // file.
        sound.load(SoundConfig.musicFiles, SoundConfig.musicTypes, SoundConfig.musicFlags);
    }

    /**
     * Shows screen, previous screen is hidden.
     */
    public final void setScene(Screen newScene) {
        // Does nothing for a null scene or before the first paint has pushed the splash screen, so
        // setScene always replaces a scene and never adds the first one.
        if (newScene == null || scenes.size() == 0) {
            return;
        }
        // KeyState is reset here, just as paint does before the splash screen is shown.
        KeyState.reset();
        // Once switchingScene is set, any paint that starts returns at once; the loop then waits
        // for a paint that is already drawing to finish before the list changes.
        switchingScene = true;
        while (painting) {
            System.out.println("wait");
        }
        Screen oldScene = (Screen) scenes.lastElement();

        // Order of steps: hide the old scene, remove it, collect garbage, show the new scene,
        // append it. The new scene ends up last, so it gets the next events.
        oldScene.hide();
        scenes.removeElement(scenes.lastElement());
        // Runs once the old scene is no longer referenced by the list, and before the new one is
        // shown.
        System.gc();
        newScene.show();
        scenes.addElement(newScene);
        switchingScene = false;
    }

    /**
     * Pauses the active scene and stops all sounds.
     */
    public final void hideNotify() {
        // The hidden flag makes repeated hide calls do nothing, so the last scene is paused only
        // once for each hide and show cycle.
        if (hidden == true) {
            return;
        }
        hidden = true;
        if (scenes.size() > 0) {
            ((Screen) scenes.lastElement()).pause();
        }
        // Sounds are stopped even when no scene exists yet.
        sound.stopAll();
    }

    /**
     * Resumes the active scene and requests a repaint.
     */
    public final void showNotify() {
        // Mirrors hideNotify: only a change from hidden to visible resumes the last scene and
        // requests a repaint.
        if (hidden == false) {
            return;
        }
        hidden = false;
        if (scenes.size() > 0) {
            ((Screen) scenes.lastElement()).resume();
        }
        repaint();
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Game loop: about every 40 ms calls update() on every scene. Until the
     * canvas is initialized it only requests repaints.
     */
    public final void run() {
        long now;
        // The clock starts when the thread begins, so the first step is measured from that moment.
        lastFrameTime = System.currentTimeMillis();
        // Ends when gameThread refers to a different thread, for example one started by a newer
        // MainCanvas.
        while (Thread.currentThread() == gameThread) {
            // The loop only yields and has no sleep, so it keeps polling the clock until 40 ms
            // have passed.
            Thread.yield();
            now = System.currentTimeMillis();
            // Work happens only once at least 40 ms have passed since lastFrameTime. The full
            // elapsed time is passed on, so a slow frame of 65 ms gives update(65), not 40.
            if (now - lastFrameTime >= 40) 
			{
                //if isn't initialised do repaint;
                if (initialized == false) 
				{
                    // lastFrameTime is not moved forward on this path, so once 40 ms have passed a
                    // repaint is requested on every pass until paint sets initialized.
                    repaint();
					continue;
                }
				// Every scene is updated, not only the last, in list order and with the same
				// elapsed time.
				int size = scenes.size();
                for (int i = 0; i < size; i++) {
                    ((Screen) scenes.elementAt(i)).update(now - lastFrameTime);
                }

                // Set after the updates, so the next step is measured from the clock value read at
                // the start of this frame.
                lastFrameTime = now;
            }
        }
    }

    /**
     * On the first call sets up the layout for the screen size and shows the
     * splash screen. When the screen orientation differs from the designed
     * one, only an image is drawn; otherwise all scenes are painted.
     */
    public final void paint(Graphics g) {
        // Nothing is drawn for this call while setScene is swapping scenes.
        if (this.switchingScene) {
            return;
        }
        if (!initialized) {
            // The clip of the first paint is taken as the screen size and replaces the model size
            // from the static block.
            screenHeight = g.getClipHeight();
            screenWidth = g.getClipWidth();
            GameResources.updateSeason();

            int h = screenHeight;
            int w = screenWidth;
            // These defaults stay in place for any width the switch below does not list, and for
            // any height above the last threshold of a listed width.
            Layout.spacingX = 10;
            Layout.spacingY = 8;
            Layout.itemSpacingX = 10;
            Layout.itemSpacingY = 8;
            Layout.lineHeight = 10;
            Layout.lineGap = 3;
            // Scales with width at 8 pixels per 240: a width of 240 gives (240 << 3) / 240 = 8,
            // and 480 gives 16.
            Layout.offsetX = (w << 3) / 240;
            Layout.offsetXCorrection = 0;
            // Half the height minus 150/320 of it, using integer division: for h = 348 this is 174
            // - 52200 / 320 = 174 - 163 = 11.
            Layout.offsetY = (h >> 1) - ((h * 150) / 320);
            Layout.extraOffsetX = 0;
            Layout.extraOffsetY = 0;
            Layout.panelOffsetX = 0;
            Layout.panelOffsetXCorrection = 0;

            // Cases match the exact clip width. Within a case, heights are tested from smallest up
            // and the first threshold not exceeded wins. For example, 240x348 fails h <= 320 and
            // matches h <= 348, so offsetY becomes 24 and lineHeight becomes 11.
            switch (w) {
                case 540:
                    Layout.lineHeight = 12;
                    Layout.lineGap = 3;
                    Layout.spacingX = 13;
                    Layout.spacingY = 14;
                    Layout.itemSpacingX = 12;
                    Layout.itemSpacingY = 10;
                    Layout.offsetY = 140;
                    Layout.extraOffsetX = -3;
                    Layout.extraOffsetY = -8;
                    // TEXT_OFFSET_Y gets no default above; only the branches that set it change
                    // it, and all others leave the value Layout already holds.
                    Layout.TEXT_OFFSET_Y = -6;
                    break;
                case 600:
                    Layout.lineHeight = 12;
                    Layout.lineGap = 3;
                    Layout.spacingX = 13;
                    Layout.spacingY = 14;
                    Layout.itemSpacingX = 12;
                    Layout.itemSpacingY = 10;
                    Layout.offsetX = 48;
                    Layout.offsetY = 172;
                    Layout.offsetXCorrection = -20;
                    Layout.extraOffsetX = -3;
                    Layout.extraOffsetY = -8;
                    Layout.TEXT_OFFSET_Y = -6;
                    Layout.panelOffsetX = 30;
                    Layout.panelOffsetXCorrection = -20;
                    break;
                case 640:
                    Layout.lineHeight = 12;
                    Layout.lineGap = 3;
                    Layout.spacingX = 13;
                    Layout.spacingY = 14;
                    Layout.itemSpacingX = 12;
                    Layout.itemSpacingY = 10;
                    Layout.offsetX = 68;
                    Layout.offsetY = 172;
                    Layout.offsetXCorrection = -35;
                    Layout.extraOffsetX = -3;
                    Layout.extraOffsetY = -8;
                    Layout.TEXT_OFFSET_Y = -6;
                    Layout.panelOffsetX = 30;
                    Layout.panelOffsetXCorrection = -20;
                    break;

                // The values set first apply to every 480-wide screen and the height chain then
                // overrides some of them. 480x320 and 480x360 set extraOffsetX and extraOffsetY
                // back to 0, and 480x800 gets spacingY 12 and offsetY 94.
                case 480:
                    Layout.spacingX = 12;
                    Layout.itemSpacingX = 12;
                    Layout.itemSpacingY = 9;
                    Layout.extraOffsetX = 18;
                    Layout.extraOffsetY = 10;
                    if (h <= 320) {
                        Layout.spacingX = 14;
                        Layout.spacingY = 8;
                        Layout.itemSpacingX = 8;
                        Layout.itemSpacingY = 8;
                        Layout.offsetX = 128;
                        Layout.offsetXCorrection = -85;
                        Layout.offsetY = 10;
                        Layout.extraOffsetX = 0;
                        Layout.panelOffsetX = 105;
                        Layout.panelOffsetXCorrection = -75;
                        Layout.extraOffsetY = 0;
                        Layout.TEXT_OFFSET_Y = 0;
                    } else if (h <= 360) {
                        Layout.spacingX = 14;
                        Layout.spacingY = 10;
                        Layout.offsetX = 128;
                        Layout.offsetXCorrection = -85;
                        Layout.offsetY = 30;
                        Layout.extraOffsetX = 0;
                        Layout.panelOffsetX = 105;
                        Layout.panelOffsetXCorrection = -75;
                        Layout.extraOffsetY = 0;
                        Layout.TEXT_OFFSET_Y = 0;
                    } else if (h <= 640) {
                        Layout.spacingY = 9;
                        Layout.offsetY = 11;
                        Layout.extraOffsetX = -2;
                        Layout.extraOffsetY = -7;
                        Layout.TEXT_OFFSET_Y = -6;
                    } else if (h <= 696) {
                        Layout.spacingY = 10;
                        Layout.offsetY = 21;
                        Layout.TEXT_OFFSET_Y = -6;
                    } else if (h <= 800) {
                        Layout.spacingY = 12;
                        Layout.offsetY = 94;
                        Layout.TEXT_OFFSET_Y = -6;
                    } else if (h <= 854) {
                        Layout.spacingY = 14;
                        Layout.offsetY = 121;
                    }
                    break;
                case 360:
                    Layout.spacingX = 9;
                    Layout.TEXT_OFFSET_Y = -4;
                    // 360-wide screens taller than 640 keep only the spacingX and TEXT_OFFSET_Y
                    // set for every 360-wide screen.
                    if (h <= 480) {
                        Layout.spacingY = 7;
                        Layout.itemSpacingX = 7;
                        Layout.itemSpacingY = 6;
                        Layout.offsetY = 6;
                        Layout.extraOffsetY = -5;
                    } else if (h <= 640) {
                        Layout.spacingY = 10;
                        Layout.itemSpacingX = 9;
                        Layout.itemSpacingY = 8;
                        Layout.offsetY = 89;
                        Layout.extraOffsetX = 12;
                        Layout.extraOffsetY = 5;
                    }
                    break;
                case 320:
                    // A 320-wide screen taller than 480 gets no values beyond the defaults.
                    if (h <= 240) {
                        Layout.spacingY = 6;
                        Layout.itemSpacingX = 8;
                        Layout.itemSpacingY = 5;
                        Layout.offsetX = 85;
                        Layout.offsetXCorrection = -50;
                        Layout.offsetY = 22;
                        Layout.extraOffsetX = 3;
                        Layout.panelOffsetX = 62;
                        Layout.panelOffsetXCorrection = -45;
                    } else if (h <= 480) {
                        Layout.spacingX = 8;
                        Layout.spacingY = 7;
                        Layout.itemSpacingX = 8;
                        Layout.itemSpacingY = 6;
                        Layout.offsetX = 13;
                        Layout.offsetY = 26;
                        Layout.extraOffsetX = 11;
                        Layout.extraOffsetY = 7;
                        Layout.TEXT_OFFSET_Y = -4;
                        Layout.lineHeight = 8;
                    }
                    break;
                case 352:
                    Layout.spacingX = 12;
                    Layout.spacingY = 10;
                    Layout.itemSpacingX = 10;
                    Layout.itemSpacingY = 9;
                    Layout.offsetX = 64;
                    Layout.offsetXCorrection = -40;
                    Layout.offsetY = 58;
                    Layout.panelOffsetX = 45;
                    Layout.panelOffsetXCorrection = -35;
                    break;
                case 240:
                    // spacingX 11 stays unless one of the first two height branches sets it to 8,
                    // so it applies to heights from 288 upward.
                    Layout.spacingX = 11;
                    if (h <= 260) {
                        Layout.spacingX = 8;
                        Layout.spacingY = 7;
                        Layout.itemSpacingX = 7;
                        Layout.itemSpacingY = 6;
                        Layout.offsetX = 45;
                        Layout.offsetXCorrection = -24;
                        Layout.offsetY = 32;
                        Layout.extraOffsetX = 3;
                        Layout.panelOffsetX = 28;
                        Layout.panelOffsetXCorrection = -18;
                    } else if (h <= 287) {
                        Layout.spacingX = 8;
                        Layout.spacingY = 8;
                        Layout.itemSpacingX = 7;
                        Layout.itemSpacingY = 6;
                        Layout.offsetX = 45;
                        Layout.offsetXCorrection = -24;
                        Layout.offsetY = 45;
                        Layout.extraOffsetX = 3;
                        Layout.panelOffsetX = 28;
                        Layout.panelOffsetXCorrection = -18;
                    } else if (h <= 300) {
                        Layout.spacingY = 7;
                        Layout.itemSpacingX = 7;
                        Layout.itemSpacingY = 7;
                        Layout.offsetX = 13;
                        Layout.offsetY = 1;
                        Layout.extraOffsetX = -6;
                        Layout.extraOffsetY = -7;
                    } else if (h <= 307) {
                        Layout.spacingY = 7;
                        Layout.itemSpacingX = 7;
                        Layout.itemSpacingY = 7;
                        Layout.offsetX = 13;
                        Layout.offsetY = 4;
                        Layout.extraOffsetX = -6;
                        Layout.extraOffsetY = -7;
                    } else if (h <= 320) {
                        Layout.lineHeight = 11;
                        Layout.spacingY = 8;
                    } else if (h <= 348) {
                        Layout.lineHeight = 11;
                        Layout.spacingY = 8;
                        Layout.offsetY = 24;
                    } else if (h <= 400) {
                        Layout.lineHeight = 11;
                        Layout.spacingY = 10;
                        Layout.offsetY = 50;
                    } else if (h <= 432) {
                        Layout.lineHeight = 11;
                        Layout.spacingY = 10;
                        Layout.offsetY = 66;
                    }
                    break;
                case 220:
                    Layout.spacingX = 12;
                    Layout.spacingY = 10;
                    Layout.itemSpacingX = 11;
                    Layout.itemSpacingY = 8;
                    Layout.offsetX = 60;
                    Layout.offsetXCorrection = -38;
                    Layout.offsetY = 26;
                    Layout.extraOffsetY = -1;
                    Layout.panelOffsetX = 40;
                    Layout.panelOffsetXCorrection = -27;
                    break;
                case 208:
                    Layout.spacingX = 8;
                    Layout.spacingY = 5;
                    Layout.itemSpacingX = 7;
                    Layout.itemSpacingY = 5;
                    Layout.offsetX = 29;
                    Layout.offsetXCorrection = -11;
                    Layout.offsetY = 6;
                    Layout.extraOffsetX = 3;
                    Layout.panelOffsetX = 10;
                    Layout.panelOffsetXCorrection = -8;
                    break;
                case 176:
                    Layout.lineHeight = 7;
                    Layout.lineGap = 2;
                    Layout.spacingX = 7;
                    Layout.spacingY = 5;
                    Layout.itemSpacingX = 7;
                    Layout.itemSpacingY = 5;
                    Layout.offsetX = 13;
                    Layout.extraOffsetX = 3;
                    // 176-wide screens taller than 220 keep the computed default offsetY.
                    if (h <= 208) {
                        Layout.offsetY = 6;
                    } else if (h <= 220) {
                        Layout.offsetY = 12;
                    }
                    break;
                case 128:
                    Layout.itemSpacingX = 11;
                    Layout.itemSpacingY = 7;
                    Layout.offsetX = 14;
                    Layout.offsetXCorrection = -6;
                    Layout.extraOffsetY = -1;
                    // For 128x128 screens, the itemSpacingY of 7 set above is replaced by 6.
                    if (h <= 128) {
                        Layout.spacingY = 6;
                        Layout.itemSpacingY = 6;
                        Layout.offsetY = 2;
                    } else if (h <= 142) {
                        Layout.spacingY = 9;
                        Layout.offsetY = 9;
                    } else if (h <= 149) {
                        Layout.spacingY = 8;
                        Layout.offsetY = 12;
                    } else if (h <= 160) {
                        Layout.spacingY = 7;
                        Layout.offsetY = 17;
                    }
                    break;
            }
            // Set before the splash screen is created, so this block runs only once and the run
            // loop starts updating scenes.
            initialized = true;
            // The list is still empty here, so the splash screen becomes the only scene; setScene
            // replaces it later.
            Screen splashScreen = new SplashScreen(this);
            KeyState.reset();
            splashScreen.show();
            scenes.addElement(splashScreen);
        }

        // The model 240x348 is taller than it is wide, so this branch runs when the real screen is
        // wider than it is tall, or the reverse for a wide model. In that case no scene is drawn,
        // only image 0 on black.
        if ((MainCanvas.MODELWIDTH < MainCanvas.MODELHEIGHT
                && MainCanvas.screenWidth > MainCanvas.screenHeight)
                || (MainCanvas.MODELWIDTH > MainCanvas.MODELHEIGHT
                && MainCanvas.screenWidth < MainCanvas.screenHeight)) 
				{
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // When image 0 is not loaded yet, this call loads it and shows only the black fill;
            // the image is drawn on a later paint.
            if (GameResources.images[0] == null) 
			{
                GameResources.loadImage(0);
            } 
			else 
			{
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
                g.drawImage(GameResources.images[0], screenWidth / 2, screenHeight / 2, 3);
            }
        } 
		else if (scenes.size() > 0) 
		{
            // painting stays true for the whole loop, so setScene waits rather than changing the
            // list in the middle of a draw.
            this.painting = true;
            // Clears to black and sets white as the starting colour; the scenes then draw in list
            // order, so the last one ends up on top.
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
			int size = scenes.size();
            for (int i = 0; i < size; i++) 
			{
                ((Screen) scenes.elementAt(i)).paint(g);
            }
            this.painting = false;
        }
    }

    /**
     * Key presses are recorded in KeyState only; no scene method is called from here.
     */
    public final void keyPressed(int keyPressed) {
        KeyState.press(keyPressed);
        if (scenes.size() > 0) {
            scenes.lastElement();
        }
    }

    /**
     * Only records the release in KeyState; no scene is called.
     */
    public final void keyReleased(int keyReleased) {
        Screen activeScreen;
        if (scenes.size() > 0) {
            activeScreen = (Screen) scenes.lastElement();
        }
        KeyState.release(keyReleased);
    }

    /**
     * Stores the position in the static fields before passing it to the last scene.
     */
    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (scenes.size() > 0) {
            ((Screen) scenes.lastElement()).pointerPressed(x, y);
        }
    }

    /**
     * Only the last scene receives drags, and pointerX and pointerY are not updated.
     */
    public final void pointerDragged(int x, int y) {
        if (scenes.size() > 0) {
            ((Screen) scenes.lastElement()).pointerDragged(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (scenes.size() > 0) {
            ((Screen) scenes.lastElement()).pointerReleased(x, y);
        }
    }
}
