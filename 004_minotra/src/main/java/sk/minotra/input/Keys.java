/*
 * Tracks held keys and the direction and select actions they map to, so other code can poll them.
 * pressKey records a key and adds its actions. releaseKey clears that key and rebuilds all actions
 * from the keys still held, so an action stays down while another held key maps to it.
 * matchesAction does the mapping, either by keypad digit or by the canvas game action.
 */
package sk.minotra.input;

import javax.microedition.lcdui.Canvas;

public final class Keys
{
	/**
	 * Must be set before matchesAction gets any key other than select or back, because it is used
	 * to look up game actions.
	 */
	public static Canvas canvas;
	private static int[] actionStates = new int[4];
	/**
	 * Holds up to two keys at once; releaseKey marks a freed slot with -9999999.
	 */
	private static int[] keyStates = new int[2];
	
	public static void clearKeys()
	{
		IntArrays.clear(keyStates);
		IntArrays.clear(actionStates);
	}
	
	public static void pressKey(int key)
	{
		IntArrays.push(keyStates, key);
		updateActions(key);
	}

	public static void releaseKey(int key)
	{
		int[] keys = keyStates;
		int n = key;
		// mark the released key's slots as empty
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == n) {
				keys[i] = -9999999;
			}
		}
		// rebuild the action states from the keys still held
		IntArrays.clear(actionStates);
		for (int i = 0; i < keyStates.length; i++) {
			if (keyStates[i] != -9999999) {
				updateActions(keyStates[i]);
			}
		}
	}
	
	public static boolean isKeyDown(int keyCode)
	{
		return IntArrays.contains(keyStates, keyCode);
	}
	
	public static boolean isActionDown(int action)
	{
		return IntArrays.contains(actionStates, action);
	}
	
	public static boolean isSelectKey(int keyCode)
	{
		// Math.abs lets both 4098 and -4098 count as select.
		if(Math.abs(keyCode) == Math.abs(4098))
		{
			return true;
		}
		return false;
	}

	public static boolean isBackKey(int keyCode)
	{
		if(Math.abs(keyCode) == Math.abs(27))
		{
			return true;
		}
		return false;
	}

	
	// actions: 1 up, 2 down, 3 left, 4 right, 5 select
	public static boolean matchesAction(int action, int keyCode)
	{
		
		final int OFF = -9999;
        // Select and back get -9999, which equals no Canvas game action, so they never match
        // actions 1 to 5 here and the canvas is not queried for them.
        int gameKey = isSelectKey(keyCode) || isBackKey(keyCode) 
                ? OFF 
                : canvas.getGameAction(keyCode);
        
		switch(action)
		{
			case 1:
				// Each action also accepts its keypad digit; for example, key '2' means up even if
				// the device maps it to another game action.
				if(keyCode == '2' || 
					 gameKey == Canvas.UP)
				{
					return true;
				}
			break;
			case 2:
				if(keyCode == '8' || 
					gameKey == Canvas.DOWN)
				{
					return true;
				}
			break;
			case 3:
				if(keyCode == '4' || 
					gameKey == Canvas.LEFT)
				{
					return true;
				}
				break;
			case 4:
				if(keyCode == '6' || 
					gameKey == Canvas.RIGHT)
				{
					return true;
				}
			break;
			case 5:
				if(keyCode == '5' ||
                    gameKey == Canvas.FIRE)
				{
					return true;
				}
			break;
		}
		return false;
	}
	
	/**
	 * Checks all five actions, so one key can add more than one action entry.
	 */
	private static void updateActions(int key)
	{
		
		if(Keys.matchesAction(1, key))
		{
			IntArrays.add(Keys.actionStates, 1);
		}
		if(Keys.matchesAction(2, key))
		{
			IntArrays.add(Keys.actionStates, 2);
		}
		if(Keys.matchesAction(3, key))
		{
			IntArrays.add(Keys.actionStates, 3);
		}
		if(Keys.matchesAction(4, key))
		{
			IntArrays.add(Keys.actionStates, 4);
		}
		if(Keys.matchesAction(5, key))
		{
			IntArrays.add(Keys.actionStates, 5);
		}
	}
	
}
