/*
 * Holds up to eight key codes in a small array and maps them to actions 1 to 5 through the keypad
 * digits or the canvas's game actions. press ignores a code already held and any code past the
 * eighth. release fills each freed slot with the last entry.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

// keys held down and the actions they give: 1 up, 2 down, 3 left, 4 right, 5 fire
public final class Keys {

	public static Canvas canvas;
	private static int[] held = new int[8];
	private static int count;

	public static void reset() {
		count = 0;
	}

	public static void press(int key) {
		if (!isKeyCode(key) && count < held.length) held[count++] = key;
	}

	public static void release(int key) {
		// The last code moves into the freed slot and i steps back so that the moved code is
		// checked too; held order is not kept.
		for (int i = 0; i < count; i++)
			if (held[i] == key) held[i--] = held[--count];
	}

	// is the key code held down
	public static boolean isKeyCode(int key) {
		for (int i = 0; i < count; i++)
			if (held[i] == key) return true;
		return false;
	}

	// is a key giving the action held down
	public static boolean isHeld(int action) {
		for (int i = 0; i < count; i++)
			if (isAction(action, held[i])) return true;
		return false;
	}

	public static boolean isPressed(int action) {
		return isHeld(action);
	}

	public static boolean isDirection(int action) {
		return isHeld(action);
	}

	public static boolean isAction(int action, int key) {
		// Soft keys never give an action, whatever game action the canvas maps them to.
		if (isLeftSoftKey(key) || isRightSoftKey(key)) return false;
		// game stays 0 when canvas is null or the lookup throws, and 0 equals none of the compared
		// Canvas constants, so only the digits count.
		int game = 0;
		try {
			game = canvas.getGameAction(key);
		} catch (Exception e) {
		}
		switch (action) {
		case 1: return key == Canvas.KEY_NUM2 || game == Canvas.UP;
		case 2: return key == Canvas.KEY_NUM8 || game == Canvas.DOWN;
		case 3: return key == Canvas.KEY_NUM4 || game == Canvas.LEFT;
		case 4: return key == Canvas.KEY_NUM6 || game == Canvas.RIGHT;
		case 5: return key == Canvas.KEY_NUM5 || game == Canvas.FIRE;
		}
		return false;
	}

	public static boolean isKey(int action, int key) {
		return isAction(action, key);
	}

	public static boolean matches(int action, int key) {
		return isAction(action, key);
	}

	public static boolean isLeftSoftKey(int key) {
		return key == -6;
	}

	public static boolean isRightSoftKey(int key) {
		return key == -7;
	}

	public static boolean isSelect(int key) {
		return isLeftSoftKey(key);
	}

	public static boolean isBack(int key) {
		return isRightSoftKey(key);
	}
}
