/*
 * Entry point that builds one shared MainCanvas on the first start, shows it on every start, and
 * forwards pause and resume to it.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	private static MainCanvas screen = null;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new MainCanvas();
		}
		else {
			screen.showNotify();
		}

		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
		screen.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Saves all stored records before the app is destroyed and ended.
	 */
	public static void shutdown() {
		RecordManager.saveAll();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
