package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.util.KeyInput;
import sk.minotra.sound.SoundManager;
import sk.minotra.screens.LanguageScreen;
import sk.minotra.screens.Screen;

/**
 * The main game canvas and Java-ME game loop. Extends {@link GameCanvas} and
 * implements {@link Runnable} to drive the game loop in a dedicated thread.
 *
 * <p>On startup, creates the {@link SoundManager}; on the first paint it pushes a
 * {@link LanguageScreen}, then ticks all active screens at a fixed ~25 fps
 * frame interval (40 ms).</p>
 *
 * <p>Screen stack management is provided by {@link #setScreen(Screen)}, which
 * pops and releases the current top screen before pushing a replacement.</p>
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	
	
	//vars-------------------------------
	
	
	//stack of screens. last is VYSUNNE, first is HLAvny
	private Vector screens = new Vector();
	//game - screen size
	public static int screenWidth=0;
	public static int screenHeight=0;
	//working - design screen size
	private static int designWidth=0;
	private static int designHeight=0;
	//things for loop
	private static Thread gameThread;
	private long lastFrameTime;
	//state flags
	private boolean transitioning;
	private boolean paused;
	private boolean painting;
	private boolean switchingScreen;
	private boolean started;
	public static SoundManager sound;
	
	
	//consruktors------------------------
	
	
	static{
		// The design size is parsed from a "WxH" string; if parsing fails, both sizes stay 0.
		String dims = "320x240";
		try{
			screenWidth = designWidth = Integer.valueOf(dims.substring(0,dims.indexOf("x"))).intValue();
			screenHeight = designHeight = Integer.valueOf(dims.substring(dims.indexOf("x")+1)).intValue();
		}catch(Exception e){}
	}
	/**
	 *
	 * Creates game Canvas, sets some Attributes, sounds
	 *
	 */
	public MainCanvas(){     
		super(false);
		super.setFullScreenMode(true);
		//vlakno na update a repaint
		gameThread = new Thread(this);
		gameThread.start();
		//info
		this.paused = false;
		this.painting = false;
		this.switchingScreen = false;
		this.started = false;
		//aby som vedel synhronizovat z casom
		this.lastFrameTime = 0;
		KeyInput.canvas=this;
		this.transitioning = false;
		
		sound = new SoundManager(2);
		sound.init(Config.soundNames,Config.soundTypes,Config.soundSettings);
	}
	
	
	//methods----------------------------
	
	
	/**
	 * 
	 * call init() on the passed screen and push it in the stack. call for the old
	 * to clean() and remove it from stack
	 *
	 * @param next
	 * 
	 */
	public final void setScreen(Screen next) {
		// Nothing happens before the first paint has pushed LanguageScreen, because the stack is
		// still empty.
		if(next==null || this.screens.size()==0){return;}
		// clear keys
		KeyInput.clear();
		// paint() returns at once while this is set, so the stack is not read while it changes.
		this.switchingScreen = true;
		//cakam kym neskonci paint
		while(this.painting){
			System.out.println("wait");
		}
		// The old top is released and removed before next.init(), so the two screens are never
		// initialized at the same time.
		synchronized(this.screens){
		//jeho metoda ukoncenia
		((Screen)(this.screens.lastElement())).release();
		//odoberiem
		this.screens.removeElement(this.screens.lastElement());
		System.gc();
		//novemu init
		next.init();
		//pridaj ho na pole
		this.screens.addElement(next);
		}
		this.switchingScreen = false;
	}
	
	/**
	 * hold all sounds, set flag paused and tell the top screen it was hidden
	 */
	public final void hideNotify() {
		// Repeated hide notifications pause sound and hide the screen only once; showNotify guards
		// the same way.
		if(this.paused){return;}
		// lastElement needs a non-empty stack; a Vector throws when empty.
		this.paused = true;
		sound.pause();
		((Screen)(this.screens.lastElement())).hide();
	}
	
	/**
	 * resume the top screen, reset flag paused, call repaint
	 */
	public final void showNotify() {
		if(!paused){return;}
		this.paused = false;
		((Screen)(this.screens.lastElement())).resume();
		this.repaint();
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * 
	 * Every 40 ms updates all screens with the elapsed time. Before the first
	 * paint or while the screen orientation is wrong it only repaints.
	 * 
	 */
	public final void run() {
		this.lastFrameTime = System.currentTimeMillis();
		
		// gameThread is static, so constructing another MainCanvas replaces it and this loop exits
		// on its next check, leaving only the newest thread running.
		while(Thread.currentThread()==gameThread){
			Thread.yield();
			long currentTimeMillis = System.currentTimeMillis();
			
			// lastFrameTime advances only when a frame runs, so each update receives at least 40
			// ms, e.g. 47 when this check comes late.
			if((currentTimeMillis-this.lastFrameTime)>=40L){
				//not started yet - only repaint
				if(!started){
					this.lastFrameTime = currentTimeMillis;
					this.repaint();
					continue;
				}
				//wrong orientation - only repaint
				if(this.transitioning){
					this.lastFrameTime = currentTimeMillis;
					this.repaint();
					continue;
				}
				//update a copy outside the lock: an update may call serviceRepaints, which waits for the event thread
				Screen[] current;
				synchronized(this.screens){
					current = new Screen[this.screens.size()];
					this.screens.copyInto(current);
				}
				//update each screen
				for(int i=0;i<current.length;i++){
				    current[i].update(currentTimeMillis-this.lastFrameTime);
				}
			    this.lastFrameTime = currentTimeMillis;
			}	
		}
	}
	

	
	/**
	 * Paints all screens in the stack. When the screen orientation differs from the
	 * design orientation, only the centered image 13 is drawn on black. The first
	 * paint pushes the {@link LanguageScreen}.
	 */
	public final void paint(Graphics graphics)
	{
		//skip while the screen stack is changed
		if(this.switchingScreen) {
			return;
		}
		// The clip size is taken as the screen size on every paint.
		screenHeight = graphics.getClipHeight();
		screenWidth = graphics.getClipWidth();
		//orientation differs from the design one
		if(designWidth < designHeight && screenWidth > screenHeight || designWidth > designHeight && screenWidth < screenHeight ){
			// While this is set, run() only repaints and both key handlers drop every key.
			this.transitioning = true;
			//set clip
			graphics.setClip(0,0,screenWidth,screenHeight);
			//select color and clear screen
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,screenWidth,screenHeight);
			//if image did not loaded, load it
			if(ResourceManager.images[13]==null){
					// The image loaded here is drawn on a later paint; run() keeps repainting
					// every 40 ms while transitioning.
					ResourceManager.loadImage(13);
			//if image loaded, draw it
			}else{
				//centered on the screen
				graphics.drawImage(ResourceManager.images[13], (screenWidth)/2, (screenHeight)/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			//swap width and height
			int var = screenHeight;
			// After the swap, the sizes are given in the design orientation, e.g. a 240x320 clip
			// leaves screenWidth 320 and screenHeight 240.
			screenHeight = screenWidth;
			screenWidth = var;
			return;
		}
		this.transitioning = false;
		//first paint - push the first screen
		if (! this.started) {
			// Screen resolution
			screenHeight = graphics.getClipHeight();
			screenWidth = graphics.getClipWidth();
			// run() starts updating screens only from here, after LanguageScreen is on the stack.
			this.started = true;
			Screen langScr = new LanguageScreen(this);
			KeyInput.clear();
			langScr.init();
			this.screens.addElement(langScr);
		}
		//not empty
		if(this.screens.size()>0){
			// setScreen waits on this flag before it changes the stack.
			this.painting = true;
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			//go through stack and for each one draw
			int length = this.screens.size();
			for(int i=0;i<length;i++){
				((Screen)(this.screens.elementAt(i))).paint(graphics);
			}
			this.painting = false;
		}
	}
	/**
	 * Maps letter keys of a QWERTZ keypad to number key codes; other listed
	 * letters map to 9999999.
	 * @param keyCode - The key code of the pressed key
	 * @return the mapped key code
	 */
	private static int mapKey(int keyCode){
	        // Listed letter codes map to 49..57, the Canvas KEY_NUM1..KEY_NUM9 values.
	        if(keyCode == 114)
	            keyCode = 49;
	        else
	        if(keyCode == 116)
	            keyCode = 50;
	        else
	        if(keyCode == 122)
	            keyCode = 51;
	        else
	        if(keyCode == 102)
	            keyCode = 52;
	        else
	        if(keyCode == 103)
	            keyCode = 53;
	        else
	        if(keyCode == 104)
	            keyCode = 54;
	        else
	        if(keyCode == 118)
	            keyCode = 55;
	        else
	        if(keyCode == 98)
	            keyCode = 56;
	        else
	        if(keyCode == 110)
	        	keyCode = 57;
	        else
	           if(keyCode == 'p' || keyCode == 'r' || keyCode == 'a' 
	           || keyCode == 'j' ||  keyCode == 'v' ||
	           keyCode == 'd' || keyCode == 'l'  || keyCode == 'q' 
	           || keyCode == 'w' ||  keyCode == 'e' ||  
	           keyCode == 's' || keyCode == 'z' ||  keyCode == 'x' || keyCode == 'c' || 
	           keyCode == 'u' || keyCode == 'm' || keyCode == 'i' || keyCode == 'o' ||
	           keyCode == 'k' || keyCode == ',' || keyCode == '.' || keyCode == '!')
	            keyCode = 9999999;
	        // Codes not listed are returned unchanged.
	        return keyCode;
	}
	/**
	 * Marks the key as pressed and refreshes the top screen.
	 * Keys 1, 3, 7 and 9 are ignored.
	 */
	public final void keyPressed(int keyCode)
	{
		if(this.transitioning){
			return;
		}
		// Mapping happens before the ignore check, so letters mapped to 49, 51, 55 or 57
		// (KEY_NUM1, 3, 7, 9) are dropped as well, e.g. 114 gives 49 and is ignored.
		int key = mapKey(keyCode);
		// Call the KeyInput class
		if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9) return;
		KeyInput.press(key);
		// Only the top screen is refreshed.
		if(this.screens.size()>0){
			((Screen)(this.screens.lastElement())).onRefresh();
		}
	}
	/**
     * Called when a key is released: passes the key to the top screen, then
     * marks it as released. Keys 1, 3, 7 and 9 are ignored.
     * @param keyCode key released
     */
	public final void keyReleased(int keyCode)
	{
		if(this.transitioning){return;}
		// The top screen's onKey runs before KeyInput.release, so during onKey the key still
		// counts as pressed.
		int key = mapKey(keyCode);
		// Do not process KEY_NUMx keys
		if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9) return;
		//from screen
		if(this.screens.size()>0){
			((Screen)(this.screens.lastElement())).onKey(key);
		}
		//release it !!
		KeyInput.release(key);	
	}

	/**
     * Called when a pointer is pressed.
     * @param x the x coordinate where the screen was pressed
     * @param y the y coordinate where the screen was pressed
     */
	public final void pointerPressed(int x, int y) {
	}

	/**
     * Called when a pointer is dragged.
     * @param x the x coordinate of the dragged pointer
     * @param y the y coordinate of the dragged pointer
     */
	public final void pointerDragged(int x, int y) {
	}

	/**
     * Called when a pointer is released.
     * @param x the x coordinate where the pointer was released
     * @param y the y coordinate where the pointer was released
     */
	public final void pointerReleased(int x, int y) {
	}
}
