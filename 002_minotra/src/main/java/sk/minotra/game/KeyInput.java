/*
 * Tracks which raw key codes are down and which game actions (up, down, left, right, fire) they
 * map to. press records the key in pressedKeys and adds its matching action codes to heldKeys.
 * release frees the key's slot, then rebuilds heldKeys from the keys still down. canvas must be
 * set before any non-soft key reaches isGameAction, which calls getGameAction on it.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {
	public final static int ACTION_LEFT = 3;
	public final static int ACTION_RIGHT = 4;
	public final static int ACTION_UP = 1;
	public final static int ACTION_DOWN = 2;
	public final static int ACTION_EXE = 5;
	public final static int KEY_LEFT = 52;
	public final static int KEY_RIGHT = 54;
	public final static int KEY_UP = 50;
	public final static int KEY_DOWN = 56;
	public final static int KEY_EXE = 53;
	
	public static Canvas canvas = null;

	public static void reset() {
		GameScreen.clearArray(pressedKeys);
		GameScreen.clearArray(heldKeys);
	}

	
	public static void press(int key) {
		GameScreen.addValue(pressedKeys,key);
		updateKeys(key);
	}

	
	public static void release(int key) {
		// -9999999 marks a free slot
		for (int i = 0; i < pressedKeys.length; i++) {
			if(pressedKeys[i]==key){
				pressedKeys[i] = -9999999;
			}
		}
		// heldKeys is rebuilt rather than trimmed, because two down keys can map to one action:
		// with KEY_LEFT and a key whose game action is LEFT both down, releasing either keeps
		// ACTION_LEFT held.
		GameScreen.clearArray(heldKeys);
		for (int i = 0; i < pressedKeys.length; i++) {
			if(pressedKeys[i]!=-9999999){
				updateKeys(pressedKeys[i]);
			}
		}
	}

	
	public static boolean isPressed(final int key) {
		return GameScreen.containsValue(pressedKeys,key);
	}

	
	public static boolean isHeld(final int key) {
		return GameScreen.containsValue(heldKeys,key);
	}

	
	public static boolean isLeftSoftKey(final int key) {
		// Comparing absolute values matches the code whether it arrives as -21 or 21.
		return (Math.abs(key)==Math.abs(-21)) ? true:false;
	}

	
	public static boolean isRightSoftKey(final int key) {
		return (Math.abs(key)==Math.abs(-22)) ? true:false;
	}

	
	/**
	 * Returns true if key matches the action's fixed key code or its canvas game action; an action
	 * outside the ACTION_ constants gives false.
	 */
	public static boolean isGameAction(final int action, final int key) {
		boolean keyPressed = false;
		int gameAction = -9999; // invalid

		// Soft keys skip getGameAction, so gameAction stays -9999 and only the fixed key codes can
		// match.
		if(!isLeftSoftKey(key) && !isRightSoftKey(key)){
			gameAction = canvas.getGameAction(key);
		}

		switch (action) {
			case ACTION_LEFT:
				keyPressed = (key == KEY_LEFT || gameAction == Canvas.LEFT) ? true : false;
				break;

			case ACTION_RIGHT:
				keyPressed = (key == KEY_RIGHT || gameAction == Canvas.RIGHT) ? true : false;
				break;

			case ACTION_UP:
				keyPressed = (key == KEY_UP || gameAction == Canvas.UP) ? true : false;
				break;

			case ACTION_DOWN:
				keyPressed = (key == KEY_DOWN || gameAction == Canvas.DOWN) ? true : false;
				break;

			case ACTION_EXE:
				keyPressed = (key == KEY_EXE || gameAction == Canvas.FIRE) ? true : false;
				break;
		}
		return keyPressed;
	}
	
	private static void updateKeys(final int key){
		if(isGameAction(ACTION_UP, key)){
			GameScreen.addUnique(heldKeys,ACTION_UP);
		}
		if(isGameAction(ACTION_DOWN, key)){
			GameScreen.addUnique(heldKeys,ACTION_DOWN);
		}
		if(isGameAction(ACTION_LEFT, key)){
			GameScreen.addUnique(heldKeys,ACTION_LEFT);
		}
		if(isGameAction(ACTION_RIGHT, key)){
			GameScreen.addUnique(heldKeys,ACTION_RIGHT);
		}
		if(isGameAction(ACTION_EXE, key)){
			GameScreen.addUnique(heldKeys,ACTION_EXE);
		}
	}

	/**
	 * heldKeys stores ACTION_ codes, while pressedKeys stores raw key codes, two at most.
	 */
	private static int[] heldKeys = new int[4];
	private static int[] pressedKeys = new int[2];
	
}
