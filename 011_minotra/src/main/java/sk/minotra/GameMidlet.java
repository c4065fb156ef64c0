/*
 * Hosts the game as a MIDlet. The canvas is built once on the first start and shown again on later
 * starts. Pausing hides it, and quit stops all sound before ending.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
	private static MainCanvas canvas;

	public GameMidlet()
	{
		AppConfig.instance = this;
	}

	protected void startApp()
	{
		if (canvas == null)
			canvas = new MainCanvas();
		else
			canvas.showNotify();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{
		MainCanvas.sound.stopAll();
		AppConfig.instance.notifyDestroyed();
	}
}
