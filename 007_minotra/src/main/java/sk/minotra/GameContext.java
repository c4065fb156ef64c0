/*
 * MIDlet entry point: keeps itself in a static field for exit, creates and shows the GameView on
 * the first start, and forwards later starts and pauses to the view's show and hide notifications.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet des Spiels - erzeugt den GameView.
 */
public final class GameContext extends MIDlet {

	public static GameContext context;
	GameView view;

	public GameContext() {
		context = this;
	}

	protected void startApp() {
		if (view == null) {
			view = new GameView();
			Display.getDisplay(this).setCurrent(view);
		} else {
			view.showNotify();
		}
	}

	protected void pauseApp() {
		view.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		GameView.audioManager.stopAll();
	}

	public static void exit() {
		context.destroyApp(true);
		context.notifyDestroyed();
	}
}
