/*
 * Tracks which raw key codes are currently held and derives from them a set of held directions,
 * numbered 1 up to 5 fire. Each press records the key and adds its directions. Each release
 * removes the key, then rebuilds the directions from the keys still held. The canvas field must be
 * assigned before any key other than a soft key is checked.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
	public static final int ACTION_UNSET = -9999;

	public static Canvas canvas;

	/**
	 * keyStates holds raw key codes and actionStates holds direction numbers, both kept through
	 * the TextWrapper slot helpers.
	 */
	private static int[] actionStates = new int[4], keyStates = new int[2];

	public static void reset() {
		TextWrapper.clearSlots(keyStates);
		TextWrapper.clearSlots(actionStates);
	}

	public static void press(int keycode) {
		TextWrapper.addSlot(keyStates, keycode);
		updateActions(keycode);
	}

	public static void release(int keycode) {
		TextWrapper.removeSlot(keyStates, keycode);
		// Directions are rebuilt from scratch because another held key may share one; holding '1'
		// and '2' then releasing '2' still leaves up held through '1'.
		TextWrapper.clearSlots(actionStates);

		for (int i = 0; i < keyStates.length; i++)
			if (keyStates[i] != TextWrapper.SLOT_EMPTY)
				updateActions(keyStates[i]);
	}

	public static boolean isKeyHeld(int keycode) {
		return TextWrapper.containsSlot(keyStates, keycode);
	}

	public static boolean isActionHeld(int gameAction) {
		return TextWrapper.containsSlot(actionStates, gameAction);
	}

	// -6 and -7 are the soft key codes
	public static boolean isLeftSoftKey(int keycode) {
		return Math.abs(keycode) == Math.abs(-6);
	}

	public static boolean isRightSoftKey(int keycode) {
		return Math.abs(keycode) == Math.abs(-7);
	}

	/**
	 * Checks whether the key code triggers the given direction: 1 up, 2 down,
	 * 3 left, 4 right, 5 fire.
	 */
	public static boolean matchesAction(int gameAction, int keycode) {
		int myAction = ACTION_UNSET;

		// Soft keys skip getGameAction, so they can only match through the digit checks, which
		// they never equal.
		if (!isLeftSoftKey(keycode) && !isRightSoftKey(keycode))
			myAction = canvas.getGameAction(keycode);

		switch (gameAction) {
		case 1:
			// Corner keypad digits count as two directions: '1' matches up here and left in case
			// 3.
			return (keycode == '1' || keycode == '2' || keycode == '3'
					|| myAction == Canvas.UP);
		case 2:
			return (keycode == '7' || keycode == '8' || keycode == '9'
					|| myAction == Canvas.DOWN);
		case 3:
			return (keycode == '1' || keycode == '4' || keycode == '7'
					|| myAction == Canvas.LEFT);
		case 4:
			return (keycode == '3' || keycode == '6' || keycode == '9'
					|| myAction == Canvas.RIGHT);
		case 5:
			return (keycode == '5' || myAction == Canvas.FIRE);
		}

		return false;
	}

	private static void updateActions(int keycode) {
		// Only adds directions; removing them is left to reset and release.
		if (matchesAction(1, keycode))
			TextWrapper.addUnique(actionStates, 1);
		if (matchesAction(2, keycode))
			TextWrapper.addUnique(actionStates, 2);
		if (matchesAction(3, keycode))
			TextWrapper.addUnique(actionStates, 3);
		if (matchesAction(4, keycode))
			TextWrapper.addUnique(actionStates, 4);
		if (matchesAction(5, keycode))
			TextWrapper.addUnique(actionStates, 5);
	}
}
