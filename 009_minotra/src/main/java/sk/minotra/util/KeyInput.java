/*
 * Tracks held key codes and the actions they map to. press records a key and adds its actions;
 * release frees that key's slots, clears all actions and re-dispatches the keys still held.
 * Queries just test membership in the two arrays.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

import sk.minotra.util.ArrayUtil;

public final class KeyInput {

	// actions: 1 up, 2 down, 3 left, 4 right, 5 fire

	public static Canvas canvas;

	private static int[] actionStates = new int[4],
			keyStates = new int[2];


	public static void reset() {
		ArrayUtil.clear(keyStates);
		ArrayUtil.clear(actionStates);

	}

	public static void press(int keyCode) {
		ArrayUtil.push(keyStates, keyCode);
		dispatchKey(keyCode);
	}

	public static void release(int keyCode) {
		// Held slots matching the key take the sentinel -9999999, which marks a free slot for the
		// re-dispatch loop below.
		for (int i = 0; i < keyStates.length; i++)
			if (keyStates[i] == keyCode)
				keyStates[i] = -9999999;
		// Actions are rebuilt, not removed one at a time, since two held keys such as '2' and the
		// UP key can share one.
		ArrayUtil.clear(actionStates);
		for (int i = 0; i < keyStates.length; i++)
			if (keyStates[i] != -9999999)
				dispatchKey(keyStates[i]);
	}

	public static boolean isKeyPressed(int keyCode) {
		return ArrayUtil.contains(keyStates, keyCode);
	}

	public static boolean isActionPressed(int action) {
		return ArrayUtil.contains(actionStates, action);
	}

	public static boolean isPrimaryKey(int keyCode) {
		return Math.abs(keyCode) == Math.abs(-6);
	}

	public static boolean isSecondaryKey(int keyCode) {
		return Math.abs(keyCode) == Math.abs(-7);
	}

	private static boolean matchesAction(int action, int keyCode) {
		int game_action = -9999;

		// These two keys skip getGameAction, so they never yield a direction or fire.
		if (isPrimaryKey(keyCode) || isSecondaryKey(keyCode)){
			game_action = -9999;
		}
		else {
			// A null canvas or a throwing getGameAction leaves only the digit keys '2', '4', '6',
			// '8' and '5' able to match.
			try {
				game_action = canvas.getGameAction(keyCode);
			} catch (Exception ex) {
				game_action = -9999;
			}
		}

		switch (action) {
		case 1:
			return keyCode == '2' || game_action == Canvas.UP;
		case 3:
			return keyCode == '4' || game_action == Canvas.LEFT;
		case 4:
			return keyCode == '6' || game_action == Canvas.RIGHT;
		case 2:
			return keyCode == '8' || game_action == Canvas.DOWN;
		case 5:
			return keyCode == '5' || game_action == Canvas.FIRE;
		}
		return false;
	}

	private static void dispatchKey(int keyCode) {
		if (matchesAction(1, keyCode))
			ArrayUtil.add(actionStates, 1);
		if (matchesAction(2, keyCode))
			ArrayUtil.add(actionStates, 2);
		if (matchesAction(3, keyCode))
			ArrayUtil.add(actionStates, 3);
		if (matchesAction(4, keyCode))
			ArrayUtil.add(actionStates, 4);
		if (matchesAction(5, keyCode))
			ArrayUtil.add(actionStates, 5);

	}
}
