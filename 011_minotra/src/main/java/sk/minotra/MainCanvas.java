/*
 * Runs the game loop on its own thread, which ticks every screen in the stack at most once per 40
 * ms with the elapsed milliseconds, while paint draws the screens bottom to top over black. The
 * first paint in the design orientation creates a LevelScreen as the only screen, and until then
 * the loop only requests repaints. When the clip orientation differs from the 320x240 design size,
 * paint swaps the stored dimensions, sets rotated and returns, which halts ticking and pointer
 * input until the orientation matches again. Pause, resume and pointer events go only to the top
 * screen, and pausing also stops all sound.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.LevelScreen;
import sk.minotra.game.Renderable;
import sk.minotra.sound.SoundManager;
import sk.minotra.engine.ScratchBuffers;

public final class MainCanvas extends GameCanvas implements Runnable
{
  
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  private static int designWidth = 0;
  private static int designHeight = 0;

  static
  {
    // The design size comes from this string, 320x240 giving width 320 and height 240; if parsing
    // failed both would stay 0 and the orientation test in paint could never fire.
    String str = "320x240";
    try
    {
      screenWidth = designWidth = Integer.parseInt(str.substring(0, str.indexOf("x")));
      screenHeight = designHeight = Integer.parseInt(str.substring(str.indexOf("x") + 1));
    }
    catch (Exception e)
    {
    }
  }

  private static Thread loopThread;
  private Vector screens = new Vector();
  private long lastTime;
  private boolean paused;
  private boolean rotated;
  private boolean ready;

  public static SoundManager sound;
  
  private static int fps = 0;
  private static long sec = 0;
  private static int frames = 0;
  private static long lastTickTime = 0;


  public MainCanvas()
  {
    super(false);

    setFullScreenMode(true);

    loopThread = new Thread(this);
    loopThread.start();
    paused = false;
    ready = false;
    lastTime = 0;
    rotated = false;
    sound = new SoundManager(2);
    sound.load(CONST.SAMPLE_FILES, CONST.SAMPLE_TYPES, CONST.SAMPLE_PRELOAD);
  }

  /**
   * The paused flag makes repeated calls do nothing, so stopAll and the top screen's hideNotify
   * run once per pause; showNotify mirrors this.
   */
  public void hideNotify()
  {
    if(paused)
      return;
    
    paused = true;
    sound.stopAll();
    if(screens.size() > 0)
      ((Renderable)screens.lastElement()).hideNotify();
  }

  public void showNotify()
  {
    if(!paused)
      return;
    paused = false;
    if(screens.size() > 0)
      ((Renderable)screens.lastElement()).showNotify();
    repaint();
  }

  public void run()
  {
    long current;
    // The loop ends once loopThread refers to another thread, and it spins with yield instead of
    // sleeping between ticks.
    while(Thread.currentThread() == loopThread)
    {
      Thread.yield();
      if((current = System.currentTimeMillis()) - lastTime >= 40)
      {
          // Counts ticks in one-second windows: at 40 ms per tick, sec reaches 1000 after 25 ticks
          // and fps becomes 25.
          if(lastTickTime != 0)
          {
            sec += current - lastTickTime;
            frames++;
            if(sec >= 1000)
            {
              fps = frames;
              frames = 0;
              sec = 0;
            }
          }

        // lastTime keeps advancing while no screen exists, so the first real tick does not see a
        // large gap.
        if(!ready)
        {
          repaint();
          lastTime = current;
          continue;
        }
        // lastTime is not updated while rotated, so the first tick after turning back receives the
        // whole rotated time as its delta and, past 2000 ms, also a hide and show cycle.
        if(rotated)
        {
          repaint();
          continue;
        }
        
        // a long gap since the last tick is treated like a pause and resume
        if(current - lastTime > 2000 && lastTime != 0)
        {
          hideNotify();
          showNotify();
        }

        // Every screen in the stack is ticked, not only the top one.
        for(int i = 0, sz = screens.size(); i < sz; i++)
        {
          Renderable r = (Renderable)screens.elementAt(i);
          r.tick(current - lastTime);
        }
        // lastTime is read again after ticking, so the time spent inside tick is left out of the
        // next delta.
        lastTime = System.currentTimeMillis();
        lastTickTime = lastTime;
      }
    }
  }

  public void paint(Graphics g)
  {
    screenHeight = g.getClipHeight();
    screenWidth = g.getClipWidth();
    // Example: with the 320x240 design, a 240x320 clip is portrait, so the stored size becomes
    // 320x240 again and nothing is drawn this time.
    if((designWidth < designHeight && screenWidth > screenHeight) || (designWidth > designHeight && screenWidth < screenHeight))
    {
      rotated = true;
      int a = screenHeight;
      screenHeight = screenWidth;
      screenWidth = a;
      return;
    }
    rotated = false;

    if(!ready)
    {
      ready = true;
      Renderable r = new LevelScreen(this);
      ScratchBuffers.clearScratch();
      r.start();
      screens.addElement(r);
    }
    if(screens.size() > 0)
    {
      g.setColor(0x0000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0x00FFFFFF);
      g.setClip(0, 0, screenWidth, screenHeight);
      for(int i = 0, sz = screens.size(); i < sz; i++)
      {
        Renderable r = (Renderable)screens.elementAt(i);
        r.paint(g);
      }
    }
  }

  public void pointerPressed(int x, int y)
  {
    // Touches are dropped while rotated and otherwise reach only the top screen.
    if(rotated)
      return;
    if(screens.size() > 0)
      ((Renderable)screens.lastElement()).pointerPressed(x, y);
  }

  public void pointerDragged(int x, int y)
  {
    if(rotated)
      return;
    if(screens.size() > 0)
      ((Renderable)screens.lastElement()).pointerDragged(x, y);
  }

  public void pointerReleased(int x, int y)
  {
    if(rotated)
      return;
    if(screens.size() > 0)
      ((Renderable)screens.lastElement()).pointerReleased(x, y);
  }
}
