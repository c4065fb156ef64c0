/*
 * Runs a full-screen game canvas that holds a stack of screens and drives them from its own frame
 * thread. The constructor starts that thread, loads sound through the shared Sequencer and
 * registers for system and key events. The thread only requests repaints until the first paint has
 * set up the Layout values and pushed the first screen. After that it updates every screen with
 * the elapsed time, at most once per 40 ms. Key events are translated and sent to Keys and to the
 * top screen. setScreen and paint share the screens vector under a lock and coordinate through the
 * volatile painting, switching and frozen flags.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

import sk.minotra.input.Keys;
import sk.minotra.screens.LanguageMenu;
import sk.minotra.screens.Screen;
import sk.minotra.sound.Sequencer;

public final class MainCanvas extends GameCanvas implements Runnable, GlobalEventListener, KeyListener
{

	
	/**
	 * Updated from the clip size on every paint; until then it holds the default resolution parsed
	 * in the static block.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * Default resolution, used only to tell landscape from portrait: with 320x240 the default is
	 * landscape, so a taller-than-wide clip counts as wrong orientation.
	 */
	private static int defaultWidth = 0, defaultHeight = 0;
	
	private static Thread thread;
	private Vector screens;
	private long lastFrameTime;
	private boolean hidden;
	private boolean wrongOrientation;
	/**
	 * Volatile because they are written and read by the frame thread, the paint call and whichever
	 * thread calls setScreen.
	 */
	private volatile boolean painting, switching, frozen;
	private boolean initialized;

	/**
	 * -1 means no sound retry is pending; a positive value counts frames down to the next attempt
	 * to play pendingKey.
	 */
	private static int retryCountdown;
	private static int pendingKey;

	public static Sequencer engine;

	private UiApplication uiApp;

	static
	{
		try
		{
			String resolution = "320x240";
			// Splits "320x240" at the 'x': the text before gives 320 and the text after gives 240.
			// If parsing throws, both values stay 0, and the orientation test in paint can then
			// never report a wrong orientation.
			defaultWidth = screenWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
			defaultHeight = screenHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1));
		} catch(Exception e)
		{
				
		}
	}
	
	public MainCanvas()
	{
		// false keeps normal key events flowing to keyPressed and keyReleased instead of
		// suppressing them for the game-key polling API.
		super(false);
		this.screens = new Vector();
		super.setFullScreenMode(true);
		(thread = new Thread(this)).start();
		this.hidden = false;
		this.painting = this.switching = this.frozen = this.initialized = false;
		lastFrameTime = 0;
		Keys.canvas = this;
		this.wrongOrientation = false;
		retryCountdown = -1;
		MainCanvas.engine = new Sequencer(2);
		this.engine.load(
			SoundConfig.files, 
			SoundConfig.types, 
			SoundConfig.flags);

		uiApp = UiApplication.getUiApplication();
		// Without these registrations eventOccurred, keyDown and keyUp would never be called.
		uiApp.addGlobalEventListener(this);
		uiApp.addKeyListener(this);
	}



	// system event whose data0 tells whether the application goes to background (1) or foreground (2)
	public final void eventOccurred(long guid,int data0,int data1,Object object0, Object object1) 
	{
		if (guid==5961289116197897667L)
		{
			if (data0 == 1)
			{
				hideNotify();
			}
			else if (data0 == 2)
			{
				showNotify();
			}
		}
	}

	public final boolean keyChar(char key, int status, int time)
	{
		return false;
	}

	/**
	 * Select keys are forwarded as code 4098 and escape (27) unchanged, and returning true
	 * consumes them. Every other key returns false, so it is left to other handlers.
	 */
	public final boolean keyDown(int keycode, int status)
	{
		if (Keys.isSelectKey(Keypad.key(keycode)))
		{
			keyPressed(4098);
			return true;
		}
		else if (Keypad.key(keycode)==27)
		{
			keyPressed(27);
			return true;
		}
		return false;
	}

	public final boolean keyRepeat(int keycode, int time)
	{
		return false;
	}
	
	public final boolean keyStatus(int keycode, int time)
	{
		return false;
	}
	
	/**
	 * Mirrors keyDown so every translated press gets a matching release with the same code.
	 */
	public final boolean keyUp(int keycode, int time)
	{
		if (Keys.isSelectKey(Keypad.key(keycode)))
		{
			keyReleased(4098);
			return true;
		}
		else if (Keypad.key(keycode)==27)
		{
			keyReleased(27);
			return true;
		}
		return false;
	}


	/**
	 * Ignored while hidden. Otherwise the code is stored and the countdown armed, so run tries to
	 * play it ten frames later (about 400 ms at the 40 ms pace). A later call overwrites the
	 * earlier one.
	 */
	public final void queueKey(int key)
	{
		if(!this.hidden)
		{
			pendingKey = key;
			retryCountdown = 10;
		}
	}
	
	/**
	 * Replaces the top screen rather than pushing one. A null screen or an empty stack is ignored,
	 * so the first screen has to come from paint's initialization.
	 */
	public final void setScreen(Screen s)
	{
		if(s == null || this.screens.size() == 0)
		{
			return;
		}
		Keys.clearKeys();


		// switching makes paint return at once and frozen stops the frame loop. The loop then
		// polls every 5 ms until any paint already in progress clears painting, so the stack never
		// changes while screens are drawn or updated.
		this.switching = true;
		this.frozen = true;
		while(this.painting)
		{
			try
			{
				Thread.sleep(5L);
			} catch(InterruptedException e)
			{
				
			}
		}
		synchronized(this.screens)
		{
			((Screen)this.screens.lastElement()).onExit();
			this.screens.removeElement(this.screens.lastElement());
			// Asks for garbage collection after the old screen is dropped and before the new one
			// is reset.
			System.gc();
			s.reset();
			this.screens.addElement(s);
		}
		// Restarts frame timing so the new screen's first update does not receive the time spent
		// switching. It also stops that gap from triggering the 2000 ms hide/show check.
		lastFrameTime = System.currentTimeMillis();
		this.switching = false;
		this.frozen = false;
	}
	
	/**
	 * Idempotent through hidden: the sound engine is stopped and the top screen told only on the
	 * first call.
	 */
	public final void hideNotify()
	{
		if(this.hidden)
		{
			return;
		}
		this.hidden = true;
		MainCanvas.engine.stop();
		if(this.screens.size() > 0)
		{
			((Screen)this.screens.lastElement()).onHide();
		}
	}
	
	/**
	 * Only acts after a hide; a repaint is requested so the restored screen is drawn.
	 */
	public final void showNotify()
	{
		
		if(!this.hidden)
		{
			return;
		}
		this.hidden = false;
		if(this.screens.size() > 0)
		{
			((Screen)this.screens.lastElement()).onShow();
		}
		this.repaint();
	}
	
	public final void run()
	{
		lastFrameTime = System.currentTimeMillis();
		while(Thread.currentThread() == thread)
		{
            // While frozen, no update runs and lastFrameTime is not advanced.
            if (frozen) continue;
			Thread.yield();
			long currTime;
			// Frame gate: with less than 40 ms since the last frame, the loop skips, which caps
			// updates at 25 per second.
			if((currTime = System.currentTimeMillis()) - lastFrameTime < 40L)
			{
				continue;
			}
			else if(!this.initialized || this.wrongOrientation)
			{
				// Before initialization, or while orientation is wrong, the loop only repaints,
				// because paint is where setup and orientation detection happen.
				this.repaint();
				lastFrameTime = currTime;
			} else
			{
				// A gap over two seconds outside a switch is treated as a pause, for example last
				// frame at 10000 and now 12500. Hiding then showing stops sound and runs the
				// screens' onHide and onShow.
				if(!this.switching && currTime - lastFrameTime > 2000)
				{
					hideNotify();
					showNotify();
				}

				if (retryCountdown > 0) {
                    --retryCountdown;
                    if (retryCountdown == 0) {
                        MainCanvas.engine.stop();
                        // Stops current playback before playing. A failed play re-arms the
                        // countdown, so the attempt repeats every ten frames until one succeeds.
                        boolean played = MainCanvas.engine.play(pendingKey, -1);
                        if (!played) {
                            retryCountdown = 10;
                        }
                    }
                }

                // update a copy outside the lock: an update may call serviceRepaints, which waits for paint
                Screen[] current;
                // Only the copy is taken under the lock, so setScreen and paint are not blocked
                // for the whole update pass.
                synchronized (this.screens) {
                    current = new Screen[this.screens.size()];
                    this.screens.copyInto(current);
                }
                for (int i = 0; i < current.length; i++) {
                    // Each screen receives the elapsed milliseconds, for example 10045 - 10000 =
                    // 45.
                    current[i].update(currTime - lastFrameTime);
                }
                
				// lastFrameTime only moves forward, so a clock that steps back cannot make later
				// elapsed times negative.
				if(currTime > lastFrameTime)
				{
					lastFrameTime = currTime;
				}
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		// Drawing is skipped while setScreen swaps screens; the next repaint draws the new stack.
		if(this.switching)
		{
			return;
		}

		screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // Wrong orientation means the clip's shape differs from the default. With the 320x240
        // default, a 240x320 clip has width < height while the default is wider, so the flag is
        // set.
        if (defaultWidth < defaultHeight && screenWidth > screenHeight || defaultWidth > defaultHeight && screenWidth < screenHeight) {
            this.wrongOrientation = true;
        } else {
            this.wrongOrientation = false;
        }

        if (this.wrongOrientation) {
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The image is drawn centered when already loaded. Otherwise it is loaded and paint
            // returns, so it shows on a later repaint that run keeps requesting every frame.
            if (Resources.images[16] != null) {
                g.drawImage(Resources.images[16], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER + Graphics.VCENTER);
                return;
            }
            Resources.loadImage(16);
            return;
        }
		
		
        // One-time setup on the first paint made in the correct orientation.
        if (!this.initialized) {
            Resources.init();
            int width = screenWidth;
            int height = screenHeight;
            // defaults derived from the screen size, tuned below for known resolutions
            Layout.menuWidth = (width << 1) / 3;
            Layout.lineSpacing = height / 20;
            Layout.menuOffsetY = 0;
            Layout.menuX = width / 6;
            Layout.menuY = height / 2;
            Layout.itemPadding = Layout.menuWidth / 20;
            Layout.topMargin = 0;
            Layout.titleOffset = 0;
            Layout.largeScreen = false;
            switch (width) {
                case 128:
                    Layout.menuWidth = 80;
                    Layout.menuX = 24;
                    Layout.menuY = 78;
                    Layout.topMargin = 5;
                    Layout.lineSpacing = 12;
                    if (height <= 128) {
                        Layout.lineSpacing = 14;
                        break;
                    }
                    // Taken together these conditions match heights from 150 to 160.
                    if (height > 142 && height > 149 && height <= 160) {
                        Layout.lineSpacing = 11;
                    }
                    break;
                case 176:
                case 208:
                    Layout.menuWidth = 116;
                    Layout.menuX = 30;
                    Layout.menuY = 97;
                    Layout.lineSpacing = 14;
                    Layout.topMargin = 5;
                    Layout.titleOffset = -10;
                    break;
                case 220:
                    Layout.menuWidth = 116;
                    Layout.menuX = 30;
                    Layout.menuY = 97;
                    Layout.topMargin = 5;
                    Layout.menuOffsetY = -9;
                    Layout.lineSpacing = 22;
                    Layout.titleOffset = -15;
                    break;
                case 240:
                    Layout.menuWidth = 162;
                    Layout.topMargin = 10;
                    // Height bands are tested in ascending order and the first match wins. A
                    // height over 432 keeps only menuWidth and topMargin from this case.
                    if (height <= 260) {
                        Layout.titleOffset = -5;
                        Layout.menuX = 30;
                        Layout.menuY = 97;
                        Layout.lineSpacing = 14;
                        Layout.menuOffsetY = -9;
                        break;
                    }
                    if (height <= 287) {
                        Layout.menuX = 39;
                        Layout.menuY = 147;
                        Layout.menuOffsetY = -6;
                        break;
                    }
                    if (height <= 307) {
                        Layout.menuY = 157;
                        Layout.menuOffsetY = -4;
                        break;
                    }
                    if (height <= 320) {
                        Layout.menuY = 165;
                        break;
                    }
                    if (height <= 348) {
                        Layout.lineSpacing = 15;
                        Layout.menuY = 165;
                        Layout.largeScreen = true;
                        break;
                    }
                    if (height <= 400) {
                        Layout.lineSpacing = 15;
                        Layout.menuY = 165;
                        Layout.largeScreen = true;
                        break;
                    }
                    if (height <= 432) {
                        Layout.lineSpacing = 15;
                        Layout.menuY = 165;
                        Layout.largeScreen = true;
                    }
                    break;
                case 320:
                    if (height <= 240) {
                        Layout.menuWidth = 116;
                        Layout.menuX = 30;
                        Layout.menuY = 97;
                        Layout.lineSpacing = 14;
                        Layout.topMargin = 5;
                        Layout.titleOffset = -8;
                        break;
                    }
                    if (height <= 480) {
                        Layout.menuWidth = 212;
                        Layout.menuX = 75;
                        Layout.menuY = 239;
                        Layout.lineSpacing = 12;
                        Layout.topMargin = 25;
                        Layout.largeScreen = true;
                    }
                    break;
                case 352:
                    Layout.menuWidth = 162;
                    Layout.menuX = 40;
                    Layout.menuY = 165;
                    Layout.lineSpacing = 16;
                    Layout.topMargin = 13;
                    break;
                case 360:
                    if (height <= 400) {
                        Layout.menuWidth = 162;
                        Layout.menuX = 40;
                        Layout.menuY = 165;
                        Layout.lineSpacing = 16;
                        Layout.topMargin = 13;
                        break;
                    }
                    if (height <= 480) {
                        Layout.menuWidth = 212;
                        Layout.menuX = 75;
                        Layout.menuY = 239;
                        Layout.lineSpacing = 12;
                        Layout.topMargin = 25;
                        break;
                    }
                    if (height <= 640) {
                        Layout.menuWidth = 212;
                        Layout.menuX = 75;
                        Layout.menuY = 239;
                        Layout.lineSpacing = 12;
                        Layout.topMargin = 25;
                        Layout.largeScreen = true;
                    }
                    break;
                case 480:
                    Layout.menuWidth = 318;
                    Layout.menuX = 81;
                    Layout.menuY = 358;
                    Layout.lineSpacing = 20;
                    Layout.topMargin = 25;
                    // The values set above apply only to heights over 640. Those over 854 keep
                    // them without largeScreen.
                    if (height <= 320) {
                        Layout.menuWidth = 162;
                        Layout.menuX = 40;
                        Layout.menuY = 165;
                        Layout.lineSpacing = 16;
                        Layout.topMargin = 13;
                        break;
                    }
                    if (height <= 360) {
                        Layout.menuWidth = 162;
                        Layout.menuX = 40;
                        Layout.menuY = 165;
                        Layout.lineSpacing = 16;
                        Layout.topMargin = 13;
                        break;
                    }
                    if (height <= 640) {
                        Layout.lineSpacing = 30;
                        Layout.menuX = 81;
                        Layout.menuY = 347;
                        break;
                    }
                    if (height <= 696) {
                        Layout.largeScreen = true;
                        break;
                    }
                    if (height <= 800) {
                        Layout.largeScreen = true;
                        break;
                    }
                    if (height <= 854) {
                        Layout.largeScreen = true;
                    }
                    break;
                case 540:
                    Layout.menuWidth = 318;
                    Layout.largeScreen = true;
                    break;
                case 640:
                    if (height <= 480) {
                        Layout.menuWidth = 212;
                        Layout.menuX = 75;
                        Layout.menuY = 239;
                        Layout.lineSpacing = 12;
                        Layout.topMargin = 25;
                    }
                    break;
                // Any other width keeps the proportional defaults computed above.
                default:
                    break;
            }
            // Set before the first screen is pushed; run starts updating screens only after this
            // flag is true.
            this.initialized = true;
            Screen s = new LanguageMenu(this);
            // first screen: the stack is still empty, so it is pushed directly
            Keys.clearKeys();
            s.reset();
            this.screens.addElement(s);
        }

        synchronized (this.screens) {
            if (this.screens.size() > 0) {
                // Raised inside the lock so setScreen waits for the whole pass. Screens are
                // painted bottom to top over a black clear, so later screens draw over earlier
                // ones.
                this.painting = true;
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                for (int i = 0, size = this.screens.size(); i < size; i++) {
                    ((Screen) this.screens.elementAt(i)).paint(g);
                }
                this.painting = false;
            }
        }
    }
	
	/**
	 * The letters s, f, d, e and x become the character codes of the digits 4, 6, 5, 2 and 8. The
	 * listed keys return 0, which the callers treat as "ignore". Any other code passes through
	 * unchanged.
	 */
	private static int mapKey(int key)
	{
		if(key == 's') {// left
			key = 52;
		} else
		if(key == 'f')// right
		{
			key = 54;
		} else
		if(key == 'd') {// fire
			key = 53;
		} else
		if(key == 'e') {// up
			key = 50;
		} else
		if(key == 'x') {// down
			key = 56;
		} else
		if(key == 'a' ||
				key == 8 || 
				key == 32 || 
				key == 'j' ||
				key == 'u' ||
				key == 'k' ||
				key == 'h' ||
				key == 'n' ||
				key == 'l' ||
				key == 'g' ||
				key == 'c' ||
				key == 'r' )
			
		{
			return 0;
		}

        return key;
    }
	
	/**
	 * Nothing is accepted while orientation is wrong. Keys records the press before the top
	 * screen's onKeyDown runs.
	 */
	public final void keyPressed(int key)
    {
        if (this.wrongOrientation) {
            return;
        }

        if ((key = mapKey(key)) == 0) {
            return;
        }
        Keys.pressKey(key);
        if (this.screens.size() > 0) {
            Screen s = ((Screen) this.screens.lastElement());
            s.onKeyDown();
        }
    }

    /**
     * The top screen handles the key before Keys records its release.
     */
    public final void keyReleased(int key) {
        if (this.wrongOrientation) {
            return;
        }
        if ((key = mapKey(key)) == 0) {
            return;
        }
        if (this.screens.size() > 0) {
            ((Screen) this.screens.lastElement()).handleKey(key);
        }
        Keys.releaseKey(key);
    }
	
	

	/**
	 * Pointer input is accepted and ignored.
	 */
	public final void pointerPressed(int x, int y)
	{
	}

	public final void pointerDragged(int x, int y)
	{
	}
	
	public final void pointerReleased(int x, int y)
	{
	}
	
}
