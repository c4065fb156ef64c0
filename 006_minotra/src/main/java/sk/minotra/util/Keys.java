package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

import sk.minotra.GameContext;

public final class Keys {
    // actions 1..5: up, down, left, right, fire
    private static final int[] ACTIONS = {0, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};

    /**
     * These are the same codes the tests send as SOFT_LEFT and SOFT_RIGHT.
     */
    private static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7;

    /**
     * action must be 0 to 5, or the lookup throws.
     */
    public static boolean isDown(int action) {
        return GameContext.isActionPressed(ACTIONS[action]);
    }

    public static boolean isKeyChar(char c) {
        // The char is widened to its code, so this matches keys whose codes equal a character such
        // as '5'.
        return GameContext.isKeyPressed(c);
    }

    // the left soft key: yes, select, menu
    public static boolean isLeftSoft(int key) {
        return key == KEY_SOFT_LEFT;
    }

    // the right soft key: no, back, exit, pause
    public static boolean isRightSoft(int key) {
        return key == KEY_SOFT_RIGHT;
    }
}
