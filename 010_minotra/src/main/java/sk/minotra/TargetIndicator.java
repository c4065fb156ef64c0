/*
 * Queue of up to 64 board cell indices that are pointed at one by one. After add there is a 500 ms
 * wait; then each update pops the next index, records its cell centre and starts a 200 ms flash.
 * takePending hands the popped index to the caller once. When a scan finds no queued index, the
 * indicator goes inactive.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.screen.GameMenu;

public final class TargetIndicator {
	public static int[] slots = new int[64];

	private static int pendingIndex;
	private static int targetX;
	private static int targetY;
	private static boolean active;
	private static int showTimer;
	private static int flashTimer;

	public static boolean isActive() {
		return active;
	}

	public static void reset() {
		pendingIndex = -1;
		showTimer = 500;
		flashTimer = -1;
		active = false;
		for (int i = 0; i < 64; i++) {
			slots[i] = -1;
		}
	}

	/**
	 * Every add restarts the 500 ms wait and discards any popped index not yet taken.
	 */
	public static void add(int target) {
		showTimer = 500;
		flashTimer = -1;
		pendingIndex = -1;
		active = true;
		for (int i = 0; i < 64; i++) {
			if (slots[i] == -1) {
				slots[i] = target;
				return;
			}
		}
	}

	public static void update(long deltaMs) {
		if (!active) {
			return;
		}

		if (showTimer > 0) {
			showTimer -= deltaMs;
			return;
		}

		if (flashTimer > 0) {
			flashTimer -= deltaMs;
			return;
		}

		for (int i = 0; i < 64; i++) {
			if (slots[i] >= 0) {
				pendingIndex = slots[i];
				// Uses the same 8-column cell layout as PopupQueue: index 10 is column 2, row 1.
				targetX = GameMenu.boardArea.x + pendingIndex % 8 * Player2.tileSize + (Player2.tileSize >> 1);
				targetY = GameMenu.boardArea.y + pendingIndex / 8 * Player2.tileSize + (Player2.tileSize >> 1);
				flashTimer = 200;
				slots[i] = -1;
				return;
			}

			// Reached only when no slot holds an index, since any hit returns first.
			if (i == 63) {
				active = false;
			}
		}
	}

	public static void paint(Graphics graphics) {
		if (!active) {
			return;
		}

		Sprite targetSprite;
		if ((targetSprite = Resources.sprites[26]) != null) {
			targetSprite.paint(graphics);
		}

		// The triangle shows only during the first 100 ms of each 200 ms flash. Its base sits on
		// centerLineY around the screen's horizontal middle, and its apex is the target cell
		// centre.
		if (flashTimer > 100) {
			graphics.setColor(255, 255, 0);
			graphics.fillTriangle((GameView.screenWidth >> 1) - ScreenLayout.smallStepX,
					ScreenLayout.centerLineY,
					(GameView.screenWidth >> 1) + ScreenLayout.smallStepX,
					ScreenLayout.centerLineY,
					targetX, targetY);
		}
	}

	public static int takePending() {
		int result = pendingIndex;
		pendingIndex = -1;
		return result;
	}
}
