/*
 * Turns MIDP key press and release events into nine static "pressed" flags and a bit mask of held
 * directions. press and release each look up the key's game action, except for soft keys, and
 * update keyBits from the key code. press, release and reset then call updateStates, which
 * recomputes every flag from that one key code. All of this state is static, so every instance
 * shares it, and each constructor call resets it.
 */
package sk.minotra.core;

import javax.microedition.lcdui.Canvas;

 public final class KeyHandler {
	
	private Canvas canvas;
	
	/**
	 * 9999 marks "no game action"; each event sets it back to this before the lookup, so a soft
	 * key keeps it.
	 */
	private static int gameAction = 9999;
	private static int keyBits = 0;
	/**
	 * True from press until release. updateStates ANDs every flag with it, so false clears them
	 * all.
	 */
	private static boolean held = false;
	
	public static boolean leftSoftPressed;
	public static boolean rightSoftPressed;
	public static boolean altPressed;
	public static boolean poundPressed;
	public static boolean firePressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	public static boolean upPressed;
	public static boolean downPressed;
	
	/*
	 * Device-specific key codes for softkeys and special keys
	 */
	public static int leftSoftCode  = -6; 
	private static int rightSoftCode = -7;
	private static int poundCode = Canvas.KEY_POUND;
	/**
	 * altCode starts at -999, so altPressed is true only for a key code equal to -999.
	 */
	private static int spareCode = -999;
	private static int altCode = -999;
	
	static {
		// fall back to default codes when no softkey code is known
  	    if (leftSoftCode == -999) {
  	    	leftSoftCode = 9;
  	    }
  	    if (rightSoftCode == -999) {
  	    	rightSoftCode = 10;
  	    }
	}
	
	
	public KeyHandler(Canvas canvas) {
		this.canvas = canvas;
		gameAction = 9999;
		keyBits = 0;
		held = false;
	}
	
	/**
	 * Clears only the flags; keyBits and gameAction keep their values.
	 */
	public final void reset() {
		held = false;
		this.updateStates(-9999);
	}
	
	/**
	 * Compares absolute values, so with leftSoftCode -6 both -6 and 6 match.
	 */
	private static boolean matchesLeftSoft(int keyCode) {    
		return Math.abs(keyCode) == Math.abs(leftSoftCode);
	}

	
	private static boolean matchesRightSoft(int keyCode) {
		return Math.abs(keyCode) == Math.abs(rightSoftCode);
	}
	
	
	/**
	 * Each flag reflects only this keyCode: pressing a second key recomputes all flags from it
	 * alone. Digits 2, 4, 5, 6 and 8 count as up, left, fire, right and down next to the game
	 * actions.
	 */
	private void updateStates(int keyCode) {		
		leftSoftPressed  = held && matchesLeftSoft(keyCode);
		rightSoftPressed = held && matchesRightSoft(keyCode);
		poundPressed     = held && keyCode == poundCode;
		altPressed       = held && keyCode == altCode;
		firePressed      = held && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE);
		leftPressed      = held && (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT);
		rightPressed     = held && (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT);
		upPressed        = held && (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP);
		downPressed      = held && (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN);
	}
	
	
	public final void press(int keyCode) {
		held = true;
		gameAction = 9999;
		// Soft keys skip getGameAction, so their code is never read as a direction or fire.
		if (!matchesLeftSoft(keyCode) && !matchesRightSoft(keyCode)) {
			gameAction = canvas.getGameAction(keyCode);
		}
		
		this.updateStates(keyCode);
		
		// Bits: 0x02 up, 0x04 left, 0x20 right, 0x40 down. Corner digits set two bits and clear
		// the other two; for example, 9 sets down and right and clears up and left.
		if (keyCode == Canvas.KEY_NUM9) {
			keyBits |= 0x40 | 0x20;
			keyBits &= ~0x06;
		} else if (keyCode == Canvas.KEY_NUM3) {
			keyBits |= 0x02 | 0x20;
			keyBits &= ~0x44;
		} else if (keyCode == Canvas.KEY_NUM7){
			keyBits |= 0x40 | 0x04;
			keyBits &= ~0x22;
		} else if (keyCode == Canvas.KEY_NUM1){
			keyBits |= 0x02 | 0x04;
			keyBits &= ~0x60;
		} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN){
			keyBits |= 0x40;
		} else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP){
			keyBits |= 0x02;
		} else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT){
			keyBits |= 0x04;
			keyBits &= ~0x20;
		} else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT){
			keyBits |= 0x20;
			keyBits &= ~0x04;
		} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE){
			keyBits += 0x100;
		} else if (keyCode == leftSoftCode) {
			keyBits |= 0x200;
		} else if (keyCode == rightSoftCode) {
			keyBits |= 0x400;
		}
	}
	
	public final void release(int keyCode) {	
		    	
		gameAction = 9999;
		
		if (!matchesLeftSoft(keyCode) && !matchesRightSoft(keyCode)) {
			gameAction = canvas.getGameAction(keyCode);
		}

		// Each corner digit clears both of its bits; 9 clears 0x60, which is down and right.
		if (keyCode == Canvas.KEY_NUM9) {
			keyBits &= ~0x60;
		} else if (keyCode == Canvas.KEY_NUM3) {
			keyBits &= ~0x22;
		} else if (keyCode == Canvas.KEY_NUM7){
			keyBits &= ~0x44;
		} else if (keyCode == Canvas.KEY_NUM1){
			keyBits &= ~0x06;
		} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN){
			keyBits &= ~0x40;
		} else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP){
			keyBits &= ~0x02;
		} else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT){
			keyBits &= ~0x04;
		} else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT){
			keyBits &= ~0x20;
		} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE){
			keyBits &= ~0x100;
		}
		// held must be false before updateStates so that every flag is cleared.
		held = false;
		this.updateStates(keyCode);
	}
	
}
