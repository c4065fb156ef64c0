// Stand-in for the BlackBerry API's application object: only the members the games call.
// It keeps the listeners it is given; MicroEmulator has no BlackBerry events to send them.
package net.rim.device.api.ui;

import java.util.Vector;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;

public final class UiApplication {
	/**
	 * Always this one instance, not the application running on the device, as the BlackBerry API
	 * gives.
	 */
	private static final UiApplication application = new UiApplication();

	private final Vector listeners = new Vector();

	public static UiApplication getUiApplication() {
		return application;
	}

	public void addGlobalEventListener(GlobalEventListener listener) {
		listeners.addElement(listener);
	}

	public void addKeyListener(KeyListener listener) {
		listeners.addElement(listener);
	}
}
