/*
 * Queue of up to 64 board cell indices, each shown as an image dropping onto its cell; -1 marks a
 * free slot. add restarts the drop delay, tick shrinks the delay and then removes the front item,
 * and paint draws only the first item, raised by the remaining delay. isDone reports completion
 * once, after the last item is gone.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.screen.GameMenu;

public final class PopupQueue {
	public static int[] items = new int[64];
	private static boolean pending;
	private static int delay;

	public static boolean isPending() {
		return pending;
	}

	public static boolean isDone() {
		for (int i = 0; i < 64; i++) {
			if (items[i] != -1) {
				return false;
			}
		}

		// pending lets this return true once per batch; later calls return false until add runs
		// again.
		if (pending) {
			pending = false;
			return true;
		}
		return false;
	}

	public static void reset() {
		pending = false;
		delay = 0;
		for (int i = 0; i < 64; i++) {
			items[i] = -1;
		}
	}

	public static void add(int item) {
		for (int i = 0; i < 64; i++) {
			if (items[i] == -1) {
				items[i] = item;
				break;
			}
		}
		// The delay starts at eight cells' height and tick takes one cell per call, so each image
		// falls for eight ticks. An item that finds no free slot is lost, but the delay and
		// pending flag are still set.
		delay = Player2.tileSize << 3;
		pending = true;
	}

	public static void tick() {
		if (delay > 0) {
			delay -= Player2.tileSize;
			return;
		}

		for (int i = 0; i < 64; i++) {
			if (items[i] != -1) {
				items[i] = -1;
				delay = Player2.tileSize << 3;
				return;
			}
		}
	}

	public static void paint(Graphics graphics) {
		for (int i = 0; i < 64; i++) {
			if (items[i] != -1) {
				// Items are cell indices on an 8-column grid
				int x = GameMenu.boardArea.x + items[i] % 8 * Player2.tileSize + (Player2.tileSize >> 1);
				int y = GameMenu.boardArea.y + items[i] / 8 * Player2.tileSize + (Player2.tileSize >> 1);
				// Anchor 33 is Graphics.HCENTER | BOTTOM, so the image is centred on the cell with
				// its bottom edge lifted by delay pixels.
				graphics.drawImage(Resources.images[10], x, y - delay, 33);
				return;
			}
		}
	}

	public static int peekFirst() {
		if (delay > 0) {
			return -1;
		}

		for (int i = 0; i < 64; i++) {
			if (items[i] != -1) {
				return items[i];
			}
		}
		return -1;
	}
}
