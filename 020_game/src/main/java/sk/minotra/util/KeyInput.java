/*
 * Tracks a single held key as static state. press records the code and its game action, and
 * release clears both only for that same key.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

/** The key held down now, read as a key code or as a game action. */
public final class KeyInput {
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static final int[] ACTIONS = { 0, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };

    private static int heldKey = 0;
    private static int heldAction = 0;

    public static void press(int keyCode, int gameAction) {
        heldKey = keyCode;
        // Soft keys carry no game action, so they never read as movement or fire.
        heldAction = (keyCode == LEFT_SOFT || keyCode == RIGHT_SOFT) ? 0 : gameAction;
    }

    public static void release(int keyCode) {
        // Releasing a key other than the last one pressed leaves the held state unchanged.
        if (keyCode == heldKey) {
            heldKey = 0;
            heldAction = 0;
        }
    }

    // 1 up, 2 down, 3 left, 4 right, 5 fire
    public static boolean isActionPressed(int action) {
        // action indexes ACTIONS. Index 0 maps to 0, which the first test always rejects.
        return heldAction != 0 && heldAction == ACTIONS[action];
    }

    public static boolean isKeyPressed(int keyCode) {
        return heldKey == keyCode;
    }

    public static boolean isConfirm(int keyCode) {
        return keyCode == LEFT_SOFT;
    }

    public static boolean isBack(int keyCode) {
        return keyCode == RIGHT_SOFT;
    }
}
