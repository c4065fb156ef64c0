/*
 * Serves as the MIDlet entry point: the first start builds one MainCanvas and shows it, later
 * starts resume it, pausing hides it, and both exit paths stop all sound before ending the
 * application.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public static GameMidlet instance = null;
	private static MainCanvas canvas = null;

	public GameMidlet() { instance = this; }

	protected void startApp() 
	{
		if (canvas == null) canvas = new MainCanvas();
		else canvas.showNotify();
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	protected void pauseApp() 
	{
		canvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional) { }

	public final void launchUrl(String url)
	{
		MainCanvas.sound.stopAll();
		GameMidlet.instance.destroyApp(true);
		// A failed platform request is ignored so the exit still happens.
		try { platformRequest(url); } catch (Exception ce) { }
		GameMidlet.instance.notifyDestroyed();
	}
	
	public static void quit()
	{
		MainCanvas.sound.stopAll();
		GameMidlet.instance.destroyApp(true);
		GameMidlet.instance.notifyDestroyed();
	}
}
