/*
 * Runs a full-screen MIDP canvas whose own thread ticks about every 40 ms, updating a stack of
 * screens and requesting repaints, while paint draws that stack from bottom to top. The first
 * unpaused paint loads assets, derives layout values in Constants from the real clip size and
 * pushes a splash screen; until then the loop only repaints. Key and pointer events reach only the
 * top screen, and updates and input stop while the display orientation disagrees with the base
 * resolution. The paused and painting flags, replaceScreen and a one-shot sound countdown
 * coordinate the loop thread with the UI thread.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.sound.SoundManager;
import sk.minotra.menu.Screen;
import sk.minotra.ui.KeyState;
import sk.minotra.ui.SplashScreen;

/**
 * Main canvas.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

  /**
   * Start at the base resolution and are overwritten from the clip size on every unpaused paint.
   */
  public static int screenWidth = 0;
  public static int screenHeight = 0;

  /**
   * Base resolution used by the orientation test; with equal width and height neither comparison
   * in paint can hold, so only a non-square base can flag wrong orientation.
   */
  private static int baseWidth = 0;
  private static int baseHeight = 0;

  static {
    String resolution = "128x128";

    try {
      // Splits at the "x", so "128x128" gives 128 and 128; if parsing throws, the values stay 0.
      screenWidth = baseWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
      screenHeight = baseHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1));
    } catch (Exception e) {
    }
  }

  /**
   * Static, so run keeps looping only while this still names its own thread; building another
   * canvas replaces it and ends the earlier loop.
   */
  private static Thread loopThread;

  /**
   * Stack of Screen objects: the last element is the top and alone gets input, but every element
   * is updated and drawn.
   */
  private Vector screens = new Vector();

  /**
   * Milliseconds of the last update; run derives each update's elapsed time from it.
   */
  private long lastFrameTime;

  private boolean hidden;
  private boolean wrongOrientation;
  /**
   * True while paint draws the stack; replaceScreen waits for it to clear before swapping screens.
   */
  private boolean painting;
  /**
   * Makes paint return at once and disables the two-second stall check in run; set by pauseUpdates
   * and cleared at the end of replaceScreen.
   */
  private boolean paused;
  private boolean started;

  /**
   * Ctor. Runs the loop thread.
   */
  public MainCanvas() {
    super(false);
    super.setFullScreenMode(true);
    loopThread = new Thread(this);
    loopThread.start();
    this.hidden = false;
    this.painting = false;
    this.paused = false;
    this.started = false;
    this.lastFrameTime = 0;
    KeyState.canvas = this;
    wrongOrientation = false;
    // -1 means no sound is pending; scheduleSound arms the countdown with 1.
    soundCountdown = -1;
    MainCanvas.soundManager = new SoundManager(2);
    soundManager.load(SoundIds.CLICK, SoundIds.MATCH, SoundIds.ERROR);
    String buySetup = null;
    try {
      // Read as a comma-separated list; if the property is missing or reading it throws, buySetup
      // stays null and both flags below become false.
      buySetup = MidletHolder.midlet.getAppProperty("C2M-BuySetup");
    } catch (Exception ex) {
    }
    menuEnabled = MainCanvas.containsItem(buySetup, "menu");
    exitEnabled = MainCanvas.containsItem(buySetup, "exit");
    try {
      // Picks the buy URL property for the current locale, falling back to en-GB; any exception
      // leaves buyUrl null.
      if (Assets.locale == "pt") {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-pt-PT");
      } else if (Assets.locale == "es") {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-es-ES");
      } else if (Assets.locale == "fr") {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-fr-FR");
      } else if (Assets.locale == "de") {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-de-DE");
      } else if (Assets.locale == "it") {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-it-IT");
      } else {
        buyUrl = MidletHolder.midlet.getAppProperty("C2M-URL-en-GB");
      }
    } catch (Exception ex) {
      buyUrl = null;
    }
  }
  public static boolean menuEnabled = false;
  public static boolean exitEnabled = false;
  public static String buyUrl = null;
  public static int lastPointerY = 0;

  /**
   * Walks the list one comma segment at a time, trimming each remainder and testing it as a
   * prefix, so "menu, exit" finds "exit" on the second pass after the remainder " exit" is
   * trimmed; a null list gives false.
   */
  private static boolean containsItem(String menuItems, String item) {
    if (menuItems == null) {
      return false;
    }
    do {
      String r = menuItems.trim();
      if (r.startsWith(item)) {
        return true;
      }
      // With no comma left this is the last segment, so the remainder becomes the empty literal
      // and the loop ends.
      int x = r.indexOf(",");
      if (x < 0) {
        menuItems = "";
      } else {
        menuItems = r.substring(x + 1, r.length());
      }
    } while (menuItems != "");
    return false;
  }

  /**
   * Nothing shown clears this except the end of replaceScreen, so updates and painting stay off
   * until a screen is replaced.
   */
  public final void pauseUpdates() {
    this.paused = true;
  }
  private static int pendingSound;
  private static int soundCountdown;

  /**
   * A countdown of 1 makes the next tick past the 40 ms gate play the sound; a second call before
   * then replaces the pending id.
   */
  public static void scheduleSound(int id) {
    pendingSound = id;
    soundCountdown = 1;
  }
  public static SoundManager soundManager;

  /**
   * Ignored when the stack is empty or the new screen is null; otherwise the top screen is exited
   * and removed before the new one enters and is pushed.
   */
  public final void replaceScreen(Screen screen) {
    if (screen == null || screens.size() == 0) {
      return;
    }
    KeyState.reset();
    paused = true;
    // Waits for an in-progress paint so the stack is not changed while draw is iterating it.
    while (painting) {
      System.out.println("wait");
    }
    ((Screen) screens.lastElement()).exit();
    screens.removeElement(screens.lastElement());
    System.gc();
    screen.enter();
    screens.addElement(screen);
    // Resets the clock so the new screen's first update does not count the time spent in exit, gc
    // and enter.
    this.lastFrameTime = System.currentTimeMillis();
    paused = false;
  }

  public final void hideNotify() {
    // The hidden flag keeps repeated calls from stopping sound or hiding the top screen twice.
    if (hidden || screens.size() == 0) {
      return;
    }
    this.hidden = true;
    soundManager.stop();
    ((Screen) screens.lastElement()).hide();
  }

  /**
   * Acts only after a matching hideNotify, then repaints to bring back the shown screen.
   */
  public final void showNotify() {
    if (!hidden) {
      return;
    }
    this.hidden = false;
    ((Screen) screens.lastElement()).show();
    this.repaint();
  }

  public final void run() {
    Thread thisThread = Thread.currentThread();
    this.lastFrameTime = System.currentTimeMillis();

    while (thisThread == loopThread) {
      Thread.yield();
      long currentFrameTime = System.currentTimeMillis();

      // The 40 ms gate limits the loop to about 25 updates per second.
      if (currentFrameTime - this.lastFrameTime < 40) {
        continue;
      }
      // Before start the loop only requests repaints, because the first paint performs
      // initialization and pushes the splash screen.
      if (!started) {
        this.repaint();
        this.lastFrameTime = currentFrameTime;
        continue;
      }
      // Leaves lastFrameTime untouched, so once orientation is corrected the first delta includes
      // the blocked time and a gap over two seconds triggers the hide/show cycle below.
      if (wrongOrientation) {
        this.repaint();
        continue;
      }
      // A gap over two seconds, as after the device suspends the thread, runs hideNotify then
      // showNotify so sound stops and the top screen gets hide and show; the large delta is still
      // passed to update.
      if (!paused && currentFrameTime - this.lastFrameTime > 2000) {
        hideNotify();
        showNotify();
      }
      // Traced: scheduleSound sets 1, this tick decrements it to 0, stops current sound and plays
      // the id with -1; if play returns false the countdown becomes 10, retrying about 400 ms
      // later.
      if (soundCountdown > 0) {
        if (--soundCountdown == 0) {
          soundManager.stop();
          if (!soundManager.play(pendingSound, -1)) {
            soundCountdown = 10;
          }
        }
      }
      // Every screen on the stack, not only the top, receives the elapsed milliseconds.
      for (int i = 0, size = screens.size(); i < size; ++i) {
        ((Screen) screens.elementAt(i)).update(currentFrameTime - lastFrameTime);
      }
      // Moves the clock only forward, so a clock that steps back never produces a negative delta
      // later.
      if (currentFrameTime > this.lastFrameTime) {
        this.lastFrameTime = currentFrameTime;
      }
    }
  }

  public final void paint(Graphics g) {
    if (paused) {
      return;
    }
    screenHeight = g.getClipHeight();
    screenWidth = g.getClipWidth();

    // A portrait base with a landscape clip, or the reverse, counts as wrong orientation.
    if ((baseWidth < baseHeight && screenWidth > screenHeight)
            || (baseWidth > baseHeight && screenWidth < screenHeight)) {
      wrongOrientation = true;
    } else {
      wrongOrientation = false;
    }

    if (wrongOrientation) {
      g.setColor(0x000000);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // The first wrong-orientation paint only loads image 0; later ones draw it centered on
      // black.
      if (Assets.images[0] == null) {
        Assets.loadImage(0);
      } else {
        g.drawImage(Assets.images[0], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
      }
      return;
    }
    // Runs once, on the first unpaused paint in the correct orientation.
    if (started == false) {
      Assets.init();
      Assets.load();
      int w = screenWidth;
      int h = screenHeight;
      // layout metrics scaled from a 240x320 reference screen
      Constants.span = w * 200 / 240;
      Constants.wideSpan = w * 600 / 240;
      Constants.step = w * 3 / 240;
      Constants.titleFontSize = 10;
      Constants.textFontSize = 8;
      Constants.headerFontSize = 10;
      Constants.lineSpacing = 3;
      Constants.offsetY = 0;
      // Integer division on 128x128 gives span 106, wideSpan 320, step 1, unitY 0, unitX 1 and
      // margin 5.
      Constants.unitY = h * 2 / 320;
      Constants.unitX = w * 2 / 240;

      // Widths under 120 would make unitX 0; unitY has no such floor.
      if (Constants.unitX < 1) {
        Constants.unitX = 1;
      }
      Constants.margin = w * 10 / 240;
      Constants.padding = 0;
      Constants.buttonFontSize = 8;
      Constants.labelFontSize = 10;
      Constants.hintFontSize = 10;
      Constants.scale = 1;
      // per-resolution tuning
      switch (w) {
        // Widths without a case keep the defaults above, and heights past a case's last step keep
        // its width-level values, so 128x176 keeps textFontSize 8.
        case 128: {
          Constants.labelFontSize = 8;
          Constants.hintFontSize = 8;
          Constants.padding = 5;
          if (h <= 128) {
            Constants.textFontSize = 6;
          } else if (h <= 142) {
            Constants.textFontSize = 9;
          } else if (h <= 149) {
            Constants.textFontSize = 8;
          } else if (h <= 160) {
            Constants.textFontSize = 7;
          }
        }
        break;
        case 176: {
          Constants.titleFontSize = 7;
          Constants.textFontSize = 5;
          Constants.headerFontSize = 7;
          Constants.lineSpacing = 2;
          Constants.labelFontSize = 7;
          Constants.hintFontSize = 8;
          Constants.padding = 5;
        }
        break;
        case 208: {
          Constants.titleFontSize = 8;
          Constants.textFontSize = 5;
          Constants.headerFontSize = 7;
          Constants.lineSpacing = 2;
          Constants.labelFontSize = 7;
          Constants.hintFontSize = 8;
          Constants.padding = 5;
        }
        break;
        case 220: {
          Constants.titleFontSize = 12;
          Constants.textFontSize = 10;
          Constants.scale = 2;
          Constants.labelFontSize = 9;
          Constants.buttonFontSize = 11;
        }
        break;
        case 240: {
          Constants.titleFontSize = 11;
          Constants.labelFontSize = 10;
          Constants.buttonFontSize = 9;
          // For 240x320 the h <= 320 branch applies: textFontSize 8, headerFontSize 11, padding
          // 10, with titleFontSize 11, labelFontSize 10 and buttonFontSize 9 from above.
          if (h <= 260) {
            Constants.titleFontSize = 8;
            Constants.textFontSize = 7;
            Constants.buttonFontSize = 7;
            Constants.labelFontSize = 7;
            Constants.headerFontSize = 10;
            Constants.scale = 2;
          } else if (h <= 287) {
            Constants.titleFontSize = 8;
            Constants.textFontSize = 8;
            Constants.buttonFontSize = 7;
            Constants.labelFontSize = 7;
            Constants.headerFontSize = 10;
            Constants.scale = 2;
          } else if (h <= 300) {
            Constants.textFontSize = 7;
            Constants.headerFontSize = 10;
          } else if (h <= 307) {
            Constants.textFontSize = 7;
            Constants.headerFontSize = 10;
          } else if (h <= 320) {
            Constants.textFontSize = 8;
            Constants.headerFontSize = 11;
            Constants.padding = 10;
          } else if (h <= 348) {
            Constants.textFontSize = 8;
            Constants.headerFontSize = 11;
            Constants.scale = 2;
          } else if (h <= 400) {
            Constants.textFontSize = 10;
            Constants.headerFontSize = 11;
            Constants.scale = 2;
          } else if (h <= 432) {
            Constants.textFontSize = 10;
            Constants.headerFontSize = 11;
            Constants.scale = 2;
          }

        }
        break;
        case 320: {
          if (h <= 240) {
            Constants.textFontSize = 6;
            Constants.labelFontSize = 8;
          } else if (h <= 480) {
            Constants.titleFontSize = 9;
            Constants.textFontSize = 7;
            Constants.headerFontSize = 8;
            Constants.hintFontSize = 8;
            Constants.offsetY = -4;
          }
        }
        break;
        case 352: {
          Constants.titleFontSize = 12;
          Constants.textFontSize = 10;
          Constants.scale = 2;
        }
        break;
        case 360: {
          Constants.titleFontSize = 9;
          Constants.offsetY = -4;
          if (h <= 400) {
            Constants.titleFontSize = 13;
            Constants.textFontSize = 10;
            Constants.headerFontSize = 13;
            Constants.offsetY = 0;
            Constants.scale = 2;
          } else if (h <= 480) {
            Constants.textFontSize = 7;
          } else if (h <= 640) {
            Constants.textFontSize = 10;
            Constants.scale = 2;
          }
        }
        break;
        case 480: {
          Constants.titleFontSize = 12;
          if (h <= 320) {
            Constants.titleFontSize = 14;
            Constants.textFontSize = 8;
            Constants.offsetY = 0;
          } else if (h <= 360) {
            Constants.titleFontSize = 14;
            Constants.textFontSize = 10;
            Constants.scale = 2;
            Constants.offsetY = 0;
          } else if (h <= 640) {
            Constants.textFontSize = 9;
            Constants.offsetY = -6;
          } else if (h <= 696) {
            Constants.textFontSize = 10;
            Constants.offsetY = -6;
          } else if (h <= 800) {
            Constants.textFontSize = 12;
            Constants.scale = 2;
            Constants.offsetY = -6;
          } else if (h <= 854) {
            Constants.textFontSize = 14;
            Constants.scale = 2;
            Constants.offsetY = -6;
          }
        }
        break;
        case 540: {
          Constants.titleFontSize = 13;
          Constants.textFontSize = 14;
          Constants.headerFontSize = 12;
          Constants.lineSpacing = 3;
          Constants.offsetY = -6;
          Constants.scale = 2;
        }
        break;
        case 600: {
          Constants.titleFontSize = 13;
          Constants.textFontSize = 14;
          Constants.headerFontSize = 12;
          Constants.lineSpacing = 3;
          Constants.offsetY = -6;
          Constants.scale = 2;
        }
        break;
        case 640: {
          if (h <= 480) {
            Constants.titleFontSize = 13;
            Constants.textFontSize = 8;
            Constants.offsetY = -4;
          } else {
            Constants.titleFontSize = 13;
            Constants.textFontSize = 14;
            Constants.headerFontSize = 12;
            Constants.lineSpacing = 3;
            Constants.scale = 2;
            Constants.offsetY = -6;
          }
        }
        break;
      }
      // Set before pushing the splash screen so this same paint goes on to draw it.
      this.started = true;
      addScreen(new SplashScreen(this));
    }
    if (screens.size() <= 0) {
      return;
    }
    // Marks drawing in progress for replaceScreen, and is cleared after the loop.
    painting = true;
    g.setColor(0x000000);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Bottom to top, so the top screen is drawn last over the others.
    for (int i = 0, size = screens.size(); i < size; ++i) {
      ((Screen) screens.elementAt(i)).draw(g);
    }
    painting = false;
  }

  /**
   * Pushes without exiting the current top, which keeps being updated and drawn beneath the new
   * screen.
   */
  private void addScreen(Screen s) {
    KeyState.reset();
    s.enter();
    screens.addElement(s);
  }

  public final void keyPressed(int keyCode) {
    if (wrongOrientation) {
      return;
    }
    // KeyState records the press even when no screen exists yet, and before the top screen handles
    // it.
    KeyState.press(keyCode);
    if (screens.size() <= 0) {
      return;
    }
    ((Screen) screens.lastElement()).keyPressed(keyCode);
  }

  public final void keyReleased(int keyCode) {
    if (wrongOrientation) {
      return;
    }
    if (screens.size() > 0) {
      ((Screen) screens.lastElement()).keyReleased(keyCode);
    }
    // Released only after the top screen handles the event, so the screen still sees the key as
    // held.
    KeyState.release(keyCode);
  }

  public final void pointerPressed(int x, int y) {
    if (wrongOrientation) {
      return;
    }
    // Stored in a public static field before dispatch, even when the stack is empty.
    lastPointerY = y;
    if (screens.size() > 0) {
      ((Screen) screens.lastElement()).pointerPressed(x, y);
    }
  }

  public final void pointerDragged(int x, int y) {
    if (wrongOrientation) {
      return;
    }
    if (screens.size() > 0) {
      ((Screen) screens.lastElement()).pointerDragged(x, y);
    }
  }

  public final void pointerReleased(int x, int y) {
    if (wrongOrientation) {
      return;
    }
    if (screens.size() > 0) {
      ((Screen) screens.lastElement()).pointerReleased(x, y);
    }
  }
}
