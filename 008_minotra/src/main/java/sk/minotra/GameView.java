/*
 * Hosts the game on a full-screen canvas. A dedicated thread ticks every scene no more often than
 * every 40 ms. The first unrotated paint sets up the panel layout from the real clip size and
 * pushes the first GameScene, and each paint then draws the scene stack from the bottom up.
 * setScreen replaces the top scene, and the switching and painting flags keep that swap from
 * overlapping a paint. When the screen orientation disagrees with the design resolution, updates
 * and keys stop and a rotate notice is drawn instead.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.effects.Input;
import sk.minotra.screens.GameScene;
import sk.minotra.screens.Screen;
import sk.minotra.sound.SoundManager;

public final class GameView extends GameCanvas implements Runnable {
	/**
	 * Real drawable size, refreshed on each paint; while the screen is rotated these hold the
	 * swapped values.
	 */
	public static int screenWidth=0;
	public static int screenHeight=0;
	// the resolution the game was designed for, used to detect a rotated screen
	private static int designWidth=0;
	private static int designHeight=0;
	
	private static Thread loopThread;
	/**
	 * Stack of scenes: all of them are updated and painted from index 0 upward, but only the last
	 * one gets keys, pause and resume, and only it is replaced by setScreen.
	 */
	private Vector scenes = new Vector();
	private long lastTick=0;
	
	private boolean paused;
	private boolean swapped;
	
	/**
	 * painting is true while paint draws the stack, and switching is true while setScreen swaps
	 * scenes; together they keep a scene from being disposed in the middle of a draw.
	 */
	private boolean painting;
	private boolean switching;
	private boolean initialized;
	public static SoundManager audio;

	static {
		// Splits the text at the x, giving 240 by 320 for both the design size and the starting
		// screen size; the design is portrait because its width is less than its height.
		String s="240x320";
		try {
			screenWidth=designWidth=Integer.valueOf(s.substring(0,s.indexOf("x")));
			screenHeight=designHeight=Integer.valueOf(s.substring(s.indexOf("x")+1));
		} catch(Exception e) {
		}
	}

	public GameView() {
		super(false);
		super.setFullScreenMode(true);
		// The loop starts before the remaining fields are set; until paint has run once,
		// initialized stays false, so the loop only asks for repaints.
		loopThread = new Thread(this);
		loopThread.start();
		paused=false;
		painting=false;
		switching=false;
		initialized=false;
		lastTick=0;
		Input.canvas=this;
		swapped=false;
        audio = new SoundManager(2);
        audio.load(AudioConfig.soundNames, AudioConfig.soundTypes, AudioConfig.soundLoops);
	}
	
	public final void setScreen(Screen s) {
		if(s==null) {
			return;
		}
		if(scenes.size()==0) {
			return;
		}
		Input.reset();
		// Setting switching first makes new paints return at once; the loop below then spins until
		// a paint already in progress clears painting, so the old scene is never disposed while it
		// is being drawn.
		switching=true;
		while(painting) {
			System.out.println("wait");
		}
		((Screen)scenes.lastElement()).dispose();
		scenes.removeElement(scenes.lastElement());
		System.gc();
		s.init();
		scenes.addElement(s);
		// Restarting the clock gives the new scene's first update a delta near 40 ms rather than
		// the time spent in init, and keeps the 3000 ms stall check from firing.
		lastTick=System.currentTimeMillis();
		switching=false;
	}
 
	public final void hideNotify() {
		// The paused flag makes repeated hide or show calls do nothing, so the top scene gets one
		// pause for each resume.
		if(paused) {
			return;
		}
		paused=true;
		audio.stopAll();
		((Screen)scenes.lastElement()).pause();
	}

	public final void showNotify() {
		if(!paused) {
			return;
		}
		paused=false;
		((Screen)scenes.lastElement()).resume();
		repaint();
	}
	
	public final void run() {
		lastTick=System.currentTimeMillis();
		// Runs until loopThread points at another thread; each pass yields and skips until at
		// least 40 ms have passed, which caps updates at about 25 per second.
		while (Thread.currentThread()==loopThread) {
			Thread.yield();
			long now=System.currentTimeMillis();
			if(now-lastTick<40L) {
				continue;
			}
			if(!initialized) {
				repaint();
				lastTick=now;
				continue;
			}
			// While rotated, lastTick is not advanced, so after turning back the gap is usually
			// over 3000 ms and the check below pauses and resumes the top scene once.
			if(swapped) {
				repaint();
				continue;
			}
			// a long stall is treated like an interruption
			if(!switching && now-lastTick>3000L) {
				hideNotify();
				showNotify();
			}
			int size=scenes.size();
			for(int i=0;i<size;i++) {
				((Screen)scenes.elementAt(i)).update(now-lastTick);
			}
			if(now>lastTick) {
				lastTick=now;
			}
		}
	}
	
	public final void paint(Graphics g) {
		if(switching) {
			return;
		}
		// The clip size is taken as the screen size, so the layout below depends on the clip of
		// the first unrotated paint.
		screenHeight=g.getClipHeight();
		screenWidth=g.getClipWidth();
		// The orientation differs from the 240x320 design: a portrait design on a landscape clip,
		// or the reverse.
		if((designWidth<designHeight && screenWidth>screenHeight) || (designWidth>designHeight && screenWidth<screenHeight)) {
			swapped=true;

			g.setClip(0,0,screenWidth,screenHeight);
			g.setColor(0);
			g.fillRect(0,0,screenWidth,screenHeight);
			// Image 16 is only loaded on the first rotated paint and is drawn from the next one
			// on, since the run loop keeps repainting while swapped.
			if(GameResources.images[16]==null) {
				GameResources.loadImage(16);
			} else {
				g.drawImage(GameResources.images[16],screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
			}
			// After this swap, screenWidth and screenHeight hold the opposite of the clip size
			// until the next unrotated paint.
			int swp=screenHeight;
			screenHeight=screenWidth;
			screenWidth=swp;
			return;
		}
		swapped=false;
		// Layout runs once, inside the first unrotated paint, because only here is the real
		// drawable size known.
		if(!initialized) {
			int realWidth=screenWidth;
			int realHeight=screenHeight;

			// Proportional defaults: a 300-wide screen gives panelWidth 200, panelLeft 50 and
			// panelPadding 10. Widths not listed below, and heights past a case's last branch,
			// keep these values.
			GameConfig.panelWidth=(realWidth<<1)/3;
			GameConfig.panelTop=realHeight/20;
			GameConfig.panelLeft=realWidth/6;
			// panelPadding is fixed from the default width and no case changes it, so on a
			// 240-wide screen it stays 160/20=8 even though panelWidth becomes 162.
			GameConfig.panelPadding=GameConfig.panelWidth/20;
			GameConfig.panelInset=0;
			GameConfig.extraTop=0;
			GameConfig.extraLeft=0;
			GameConfig.tallScreen=false;
			switch(realWidth) {
				case 208:
				case 176: {
					GameConfig.panelWidth=116;
					GameConfig.panelLeft=30;
					GameConfig.panelTop=3;
					GameConfig.extraTop=14;
					GameConfig.panelInset=5;
					break;
				}
				// panelLeft is set only up to height 287; taller 240-wide screens keep the default
				// 240/6=40, and above 432 panelTop also stays at height/20.
				case 240: {
					GameConfig.panelWidth=162;
					GameConfig.panelInset=10;
					if(realHeight<=260) {
						GameConfig.panelLeft=30;
						GameConfig.panelTop=14;
						GameConfig.panelTop=3;
						GameConfig.extraLeft=3;
					} else if(realHeight<=287) {
						GameConfig.panelLeft=30;
						GameConfig.panelTop=3;
						GameConfig.extraLeft=3;
					} else if(realHeight<=300) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
					} else if(realHeight<=307) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
					} else if(realHeight<=320) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
					} else if(realHeight<=348) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
						GameConfig.tallScreen=true;
					} else if(realHeight<=400) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
						GameConfig.tallScreen=true;
					} else if(realHeight<=432) {
						GameConfig.panelTop=6;
						GameConfig.extraLeft=3;
						GameConfig.tallScreen=true;
					}
					break;
				}
				case 220: {
					GameConfig.panelWidth=116;
					GameConfig.panelLeft=30;
					GameConfig.panelTop=4;
					GameConfig.panelInset=5;
					GameConfig.extraTop=16;
					break;
				}
				case 128: {
					GameConfig.panelWidth=80;
					GameConfig.panelInset=5;
					GameConfig.panelTop=11;
					if(realHeight<=128) {
						GameConfig.panelTop=14;
					}
					break;
				}
				case 320: {
					if(realHeight<=224) {
						GameConfig.panelWidth=116;
						GameConfig.panelLeft=30;
						GameConfig.panelTop=3;
						GameConfig.panelInset=5;
						GameConfig.extraLeft=7;
					} else if(realHeight<=240) {
						GameConfig.panelWidth=116;
						GameConfig.panelLeft=30;
						GameConfig.panelTop=3;
						GameConfig.panelInset=5;
						GameConfig.extraLeft=7;
					} else if(realHeight<=480) {
						GameConfig.panelWidth=212;
						GameConfig.panelLeft=75;
						GameConfig.panelTop=6;
						GameConfig.panelInset=25;
						GameConfig.extraTop=16;
						GameConfig.tallScreen=true;
						GameConfig.extraLeft=7;
					}
					break;
				}
				case 352: {
					GameConfig.panelWidth=162;
					GameConfig.panelLeft=40;
					GameConfig.panelTop=6;
					GameConfig.panelInset=13;
					GameConfig.extraLeft=8;
					break;
				}
				case 360: {
					if(realHeight<=400) {
						GameConfig.panelWidth=162;
						GameConfig.panelLeft=40;
						GameConfig.panelTop=8;
						GameConfig.extraLeft=4;
						GameConfig.panelInset=13;
					} else if(realHeight<=480) {
						GameConfig.panelWidth=212;
						GameConfig.panelLeft=75;
						GameConfig.panelTop=6;
						GameConfig.extraLeft=8;
						GameConfig.panelInset=25;
					} else if(realHeight<=640) {
						GameConfig.panelWidth=212;
						GameConfig.panelLeft=75;
						GameConfig.panelTop=6;
						GameConfig.panelInset=25;
						GameConfig.tallScreen=true;
					}
					break;
				}
				case 640: {
					if(realHeight<=480) {
						GameConfig.panelWidth=212;
						GameConfig.panelLeft=75;
						GameConfig.panelTop=6;
						GameConfig.panelInset=25;
						GameConfig.extraTop=20;
						GameConfig.extraLeft=13;
					}
					break;
				}
				// Base values for a 480-wide screen, overridden by height; above 854 all of them
				// apply and tallScreen stays false.
				case 480: {
					GameConfig.panelWidth=318;
					GameConfig.panelLeft=81;
					GameConfig.panelTop=20;
					GameConfig.panelInset=25;
					if(realHeight<=320) {
						GameConfig.panelWidth=162;
						GameConfig.panelLeft=40;
						GameConfig.panelTop=10;
						GameConfig.panelInset=13;
					} else if(realHeight<=360) {
						GameConfig.panelWidth=162;
						GameConfig.panelLeft=40;
						GameConfig.panelTop=10;
						GameConfig.panelInset=13;
					} else if(realHeight<=640) {
						GameConfig.panelTop=30;
						GameConfig.panelLeft=81;
					} else if(realHeight<=696) {
						GameConfig.panelTop=10;
						GameConfig.tallScreen=true;
					} else if(realHeight<=800) {
						GameConfig.panelTop=10;
						GameConfig.tallScreen=true;
					} else if(realHeight<=854) {
						GameConfig.tallScreen=true;
					}
					break;
				}
				case 540: {
					GameConfig.panelWidth=318;
					GameConfig.tallScreen=true;
					break;
				}
				default: {
					break;
				}
			}
			initialized=true;
			// The first scene is pushed here, and setScreen returns on an empty stack, so scene
			// changes take effect only after the first paint.
			Screen gs=new GameScene(this);
			Input.reset();
			gs.init();
			scenes.addElement(gs);
		}
		if(scenes.size()>0) {
			// Clears to black and sets white as the starting colour, then paints every scene from
			// the bottom of the stack up.
			painting=true;
			g.setColor(0);
			g.setClip(0,0,screenWidth,screenHeight);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setColor(0xFFFFFF);
			int size=scenes.size();
			for(int i=0;i<size;i++) {
				((Screen)scenes.elementAt(i)).paint(g);
			}
			painting=false;
		}
	}

    public final void keyPressed(int keyCode) {
    	try {
			// Keys are dropped while the rotate notice is shown; otherwise Input records the key
			// before the top scene reacts to it.
			if(swapped) {
				return;
			}
			Input.pressKey(keyCode);
			if(scenes.size()>0) {
				((Screen)scenes.lastElement()).onKeyPressed();
			}
		} catch(IllegalArgumentException e) {
			System.out.println("som tu");
		}
	}

    public final void keyReleased(int keyCode) {
    	if(swapped) {
			return;
		}
    	// Release runs in the other order: the top scene hears it before Input.releaseKey. An
    	// IllegalArgumentException from either step is printed and dropped.
    	try {
			if(scenes.size()>0) {
				((Screen)scenes.lastElement()).onKeyReleased(keyCode);
			}
			Input.releaseKey(keyCode);
		} catch(IllegalArgumentException e) {
			System.out.println("som tu");
		}
	}

	/**
	 * Pointer input is ignored; all three pointer handlers are empty.
	 */
	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}
	
	public final void pointerDragged(int x, int y) {
	}
}
