// Stand-in for the BlackBerry API's keypad helper: only the members the games call.
// A key code here is its character in the low 16 bits.
package net.rim.device.api.ui;

public final class Keypad {
	public static final char KEY_ESCAPE = 27;

	public static char key(int keycode) {
		return (char) keycode;
	}
}
