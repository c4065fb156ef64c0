package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	private static GameCanvas screen = null;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new GameCanvas();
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

	public static void shutdown() {
		GameCanvas.storage.saveAll();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
