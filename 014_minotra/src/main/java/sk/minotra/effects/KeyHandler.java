/*
 * Tracks which raw key codes are held on a MIDP Canvas and derives from them a set of held
 * directional and fire actions. pressKey records a code and adds the actions it maps to.
 * releaseKey blanks that code, then recomputes every action from the keys still held.
 * matchesAction maps a key through the number keys or through canvas.getGameAction.
 */
package sk.minotra.effects;

import javax.microedition.lcdui.Canvas;

import sk.minotra.util.ArrayUtils;

public final class KeyHandler {
    public static Canvas canvas;

    // marks a free slot in the key arrays
    private static final int EMPTY = -9999999;

    /**
     * Action ids kept in actionStates and tested by isActionDown, numbered 1 to 5.
     */
    private static final int UP_BUTTON = 1;
    private static final int DOWN_BUTTON = 2;
    private static final int LEFT_BUTTON = 3;
    private static final int RIGHT_BUTTON = 4;
    private static final int FIRE_BUTTON = 5;

    /**
     * Has four slots for five possible action ids.
     */
    private static int[] actionStates = new int[4];
    private static int[] keyCodes = new int[2];

    public static void clearKeys() {
        ArrayUtils.clear(keyCodes);
        ArrayUtils.clear(actionStates);
    }

    public static void pressKey(int keyCode) {
        // Only this key's actions are added, and actions from keys already held stay set.
        ArrayUtils.push(keyCodes, keyCode);
        updateActions(keyCode);
    }

    public static void releaseKey(int keyCode) {
        int[] arr = keyCodes;

        // Every slot equal to keyCode is blanked, so a code recorded twice is removed completely.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == keyCode) {
                arr[i] = EMPTY;
            }
        }

        // Rebuilding keeps an action down while another held key still maps to it, for example up
        // stays set when KEY_NUM2 is released while the up arrow is still held.
        ArrayUtils.clear(actionStates);

        // rebuild the action states from the keys still held
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] != EMPTY) {
                updateActions(keyCodes[i]);
            }
        }
    }

    public static boolean isKeyDown(int keyCode) {
        return ArrayUtils.contains(keyCodes, keyCode);
    }

    public static boolean isActionDown(int action) {
        return ArrayUtils.contains(actionStates, action);
    }

    public static boolean isSelectKey(int keyCode) {
        // Both 4098 and -4098 match because absolute values are compared.
        return (Math.abs(keyCode) == Math.abs(4098));
    }

    public static boolean isBackKey(int keyCode) {
        if (Math.abs(keyCode) == Math.abs(27)) {
            return true;
        }

        return false;
    }

    private static boolean matchesAction(int action, int keyCode) {
        // -9999 equals no Canvas game action constant, so an unmapped key matches only through the
        // number keys.
        int gameAction = -9999;

        // select and back keys are not mapped to game actions
        if (!isSelectKey(keyCode) && !isBackKey(keyCode)) {
            try {
                // If canvas is null, the NullPointerException is caught and only the digit mapping
                // applies.
                gameAction = canvas.getGameAction(keyCode);
            } catch (Exception e) {
                gameAction = -9999;
            }
        }

        switch (action) {
            case UP_BUTTON:
                return (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP);

            case DOWN_BUTTON:
                return (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN);

            case LEFT_BUTTON:
                return (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT);

            case RIGHT_BUTTON:
                return (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT);

            case FIRE_BUTTON:
                return (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE);
        }

        return false;
    }

    private static void updateActions(int keyCode) {
        if (matchesAction(UP_BUTTON, keyCode)) {
            ArrayUtils.add(actionStates, UP_BUTTON);
        }

        if (matchesAction(DOWN_BUTTON, keyCode)) {
            ArrayUtils.add(actionStates, DOWN_BUTTON);
        }

        if (matchesAction(LEFT_BUTTON, keyCode)) {
            ArrayUtils.add(actionStates, LEFT_BUTTON);
        }

        if (matchesAction(RIGHT_BUTTON, keyCode)) {
            ArrayUtils.add(actionStates, RIGHT_BUTTON);
        }

        if (matchesAction(FIRE_BUTTON, keyCode)) {
            ArrayUtils.add(actionStates, FIRE_BUTTON);
        }
    }
}
