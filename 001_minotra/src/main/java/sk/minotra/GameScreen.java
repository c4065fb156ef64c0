/*
 * Full-screen canvas that hosts one Scene at a time and routes updates, painting and input to it.
 * A thread started in the constructor calls update every frameInterval ms, paint hands drawing to
 * the scene, and setScreen swaps scenes, using the switching and painting flags so a scene is not
 * painted while it is being replaced. The first paint measures the screen and opens scene 0.
 * Static fields share the screen size, touch mode and sound player with the scenes.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.core.KeyHandler;
import sk.minotra.render.Scene;
import sk.minotra.sound.SoundPlayer;

public final class GameScreen extends GameCanvas implements Runnable
{			
	public static int screenWidth=0, screenHeight=0;	
	
	private static int designWidth=0, designHeight=0;
	private static Thread loopThread;	
	private static Scene currentScreen;
	private static KeyHandler keys;
	private long lastTick;
	private int frameInterval;
			
	private Scene [] screens = new Scene [10];		
	
	private boolean paused, painting, switching,sizeKnown;
	
	public static SoundPlayer soundPlayer;

	public static boolean touched=false;
	
	public GameScreen()
	{
		super(false);		
		super.setFullScreenMode(true);		
		loopThread = new Thread(this);
		loopThread.start();		
		paused = false;
		painting = false;
		switching = false;
		sizeKnown = false;
		lastTick = 0x00;
		frameInterval = 40;
			
		keys = new KeyHandler(this);

		soundPlayer = new SoundPlayer(1);
		soundPlayer.setResources(SoundConstants.soundFiles, SoundConstants.soundTypes, SoundConstants.soundPriorities);
	}	
	
	
	/**
	 * Parses the design size from the WxH string, 128 before the x and 128 after it, which also
	 * seeds the screen size until the first paint measures the clip.
	 */
	static
	{
		String res="128x128";
		try
		{
			designWidth=screenWidth=Integer.valueOf(res.substring(0,res.indexOf("x")));
			designHeight=screenHeight=Integer.valueOf(res.substring(res.indexOf("x")+1));			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Builds a fresh scene for the index and replaces any older instance; data must be an Integer
	 * for 3 and 8 and an int array of at least two entries for 7. An unknown index returns after
	 * the key reset and keeps the current scene.
	 */
	public final void setScreen(int newScreen, Object data) {

		keys.reset();		

		this.screens[newScreen]=null;
		
		switch(newScreen)
		{
		case 0:
			this.screens[newScreen] = new IntroScreen(this);
			break;
		case 1:
			this.screens[newScreen] = new MenuScreen(this);
			break;
		case 2:
			this.screens[newScreen] = new MenuScreen2(this);
			break;
		case 3:			
			this.screens[newScreen] = new GameScreen2(this,(Integer) data);
			break;		
		case 4:			
			this.screens[newScreen] = new SlideScreen(this);
			break;
		case 5:
			this.screens[newScreen] = new ButtonScreen(this);
			break;			
		case 6:
			this.screens[newScreen] = new GalleryScreen(this);
			break;		
		case 7:
			this.screens[newScreen] = new NameEntryScreen(this,((int [])data)[0],((int [])data)[1]);
			break;
		case 8:
			this.screens[newScreen] = new HighScoreScreen(this,(Integer)data);
			break;
		case 9:
			this.screens[newScreen] = new PromptScreen(this);
			break;	
		}

		if (this.screens[newScreen] == null)
			return;

		// While switching is set, paint returns at once; the loop below waits for a paint already
		// running before the old scene is hidden.
		switching = true;

		if (currentScreen != null) 
		{
			while (painting)
				System.out.println("wait");
			
			currentScreen.hide();
			currentScreen = null;
			System.gc();
		}

		// The new scene is shown before it becomes current, so the update thread never reaches a
		// scene that has not been shown.
		this.screens[newScreen].show();
		currentScreen = this.screens[newScreen];
		
		switching = false;

	}

	/**
	 * paused makes this run once per pause; showNotify clears the flag.
	 */
	public final void hideNotify()
	{
		if(paused)
			return;			
		paused=true;	
		soundPlayer.stopAll();
		if(currentScreen==screens[3])
		{
			GameScreen2 gs2=((GameScreen2)(currentScreen));
			if(gs2.state==0)
				((GameScreen2)(currentScreen)).startGame();
		}
	}
	
	public final void showNotify()
	{
		if(!paused) return;		
		paused=false;		
		if(currentScreen!=screens[0] && soundPlayer.isEnabled())
			soundPlayer.play(0, -1);
		repaint();
	}
	
	/**
	 * Each pass yields and skips work until frameInterval ms have passed since lastTick, then
	 * passes the fixed interval, not the measured time, as delta; 40 ms gives at most 25 updates a
	 * second. currentScreen is copied because setScreen can null it between the check and the
	 * call.
	 */
	public final void run()
	{
		while (Thread.currentThread() == loopThread)
		{
			Thread.yield();
						
			if ((System.currentTimeMillis() - lastTick) < frameInterval)
				continue;

			Scene screen = currentScreen;
			if (screen != null)
				screen.update((long) frameInterval);

			lastTick = System.currentTimeMillis();

		}
	}
		
	public final void paint(Graphics g)
	{			
		if (switching)
			return;
		
		if(!sizeKnown)
		{			
			screenHeight=g.getClipHeight();
			screenWidth=g.getClipWidth();			
			sizeKnown=true;
			
			setScreen(0,null);			
		}		
		
		// Orientation differs from the design resolution: show the rotate hint
		if( 	(designWidth<designHeight && screenWidth>screenHeight) ||
				(designWidth>designHeight && screenWidth<screenHeight))
		{	
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			// The hint image is loaded on the first such paint and only drawn from the next one.
			if(ResourceLoader.images[34]==null)
				ResourceLoader.loadImage(34);
			else
				g.drawImage(ResourceLoader.images[34], screenWidth/2, screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);
		}
		else if (currentScreen != null)			
		{ 
			painting = true;	
			
			currentScreen.paint(g);
			
			painting = false;
		}
		
	}

	protected final void keyPressed(int keyCode)
	{	
		keys.press(keyCode);

		if (currentScreen != null)
			currentScreen.release();
	}

	/**
	 * The scene acts on release while the KeyHandler flags from the press are still set; release
	 * clears them afterwards, so this order matters.
	 */
	protected final void keyReleased(int keyCode)
	{
		if (currentScreen != null)
			currentScreen.keyPressed(keyCode);
		keys.release(keyCode);
	}		
	
	protected final void pointerPressed(int x, int y)
	{
		// Nothing in this class clears the flag, so after the first touch, scenes stay in touch
		// mode.
		touched=true;
		if(currentScreen!=null)			
			currentScreen.pointerPressed(x,y);
	}
	
	protected final void pointerReleased(int x, int y)
	{
		if(currentScreen!=null)			
			currentScreen.pointerReleased(x,y);
	}
	
}
