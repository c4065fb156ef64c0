// Stand-in for the BlackBerry API's key listener: only the members the games call.
// MicroEmulator sends no BlackBerry key events, so nothing calls it here.
package net.rim.device.api.system;

public interface KeyListener {
	boolean keyChar(char key, int status, int time);

	boolean keyDown(int keycode, int time);

	boolean keyRepeat(int keycode, int time);

	boolean keyStatus(int keycode, int time);

	boolean keyUp(int keycode, int time);
}
