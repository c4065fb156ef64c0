/*
 * Lifecycle entry point: the first startApp builds the one static GameView and shows it, later
 * starts call its showNotify, and pauseApp calls its hideNotify. The static exit helpers stop all
 * sound before destroying the MIDlet.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	private static GameView gameScreen = null;
	public static GameMidlet instance = null;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (gameScreen == null) {
			gameScreen = new GameView();
		} else {
			gameScreen.showNotify();
		}
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	protected void pauseApp() {
		gameScreen.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void exitToUrl(String url) {
		GameView.sound.stopAll();
		instance.destroyApp(true);
		try {
			// A failing platform request is swallowed, so notifyDestroyed is still reached
			// afterwards.
			this.platformRequest(url);
		} catch (Exception exc) {
		}
		instance.notifyDestroyed();
	}

	public static void exitApp() {
		GameView.sound.stopAll();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
