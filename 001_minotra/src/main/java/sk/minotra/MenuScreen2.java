/*
 * Shows a menu of three stacked buttons plus a corner button, driven by keys or by touch. show
 * loads the images, lays the buttons out and puts the cursor on the first button; hide unloads the
 * same image set. Touch input becomes key input: pointerPressed raises the static KeyHandler flag
 * for the touched button, and pointerReleased calls keyPressed so the same key logic acts on it,
 * then clears that flag. The first three buttons open screen 3, passing their own index, while the
 * corner button opens screen 1.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.render.Scene;

public final class MenuScreen2 implements Scene {

	private Canvas canvas;
	private Rect[] buttons;
	private Rect cursor;
	private int selectedButton;

	public MenuScreen2(Canvas canvas) {
		this.buttons = new Rect[4];
		this.canvas = canvas;
	}

	/**
	 * The cursor image's top-left corner goes on the center of the chosen button; in touch mode
	 * the cursor is neither moved nor drawn.
	 */
	private void updateCursor() {
		if (GameScreen.touched) {
			return;
		}
		this.cursor.left = this.buttons[this.selectedButton].getCenterX();
		this.cursor.top = this.buttons[this.selectedButton].getCenterY();
	}

	public final void show() {
		ResourceLoader.loadImages(new int[]{0, 8, 9, 10, 23, 7});
		Rect layout = LayoutCalculator.computeLayout(GameScreen.screenWidth, GameScreen.screenHeight);
		int buttonWidth = ResourceLoader.images[8].getWidth();
		int buttonHeight = ResourceLoader.images[8].getHeight();
		// The height left after three buttons is split into four equal gaps: above, between and
		// below them. For a layout 300 high with buttons 60 high, spacingY is 30 and the buttons
		// start at top+30, top+120 and top+210.
		int spacingY = (layout.height - (3 * buttonHeight)) / 4;
		int buttonX = layout.getRight() - (buttonWidth << 1);
		int startY = spacingY + layout.top;
		this.buttons[0] = new Rect(buttonX, startY, buttonWidth, buttonHeight);
		int nextY = startY + (buttonHeight + spacingY);
		this.buttons[1] = new Rect(buttonX, nextY, buttonWidth, buttonHeight);
		this.buttons[2] = new Rect(buttonX, nextY + (buttonHeight + spacingY), buttonWidth, buttonHeight);
		int rightSoftWidth = ResourceLoader.images[23].getWidth();
		int rightSoftHeight = ResourceLoader.images[23].getHeight();
		// The fourth button sits flush in the bottom-right screen corner and takes its size from
		// its image.
		this.buttons[3] = new Rect(0 + (GameScreen.screenWidth - rightSoftWidth), 0 + (GameScreen.screenHeight - rightSoftHeight), rightSoftWidth, rightSoftHeight);
		this.cursor = new Rect(0, 0, ResourceLoader.images[7].getWidth(), ResourceLoader
				.images[7].getHeight());
		this.selectedButton = 0;
		updateCursor();
	}

	public final void hide() {
		ResourceLoader.unloadImages(new int[]{0, 8, 9, 10, 23, 7});
	}

	public final void update(long elapsedMillis) {
	}

	public final void release() {
	}

	public final void keyPressed(int keyCode) {
		if (KeyHandler.rightSoftPressed) {
			GameMidlet.gameScreen.setScreen(1, null);
		} else {
			// Up and down wrap around the three buttons, so 0 up goes to 2 and 2 down goes to 0;
			// there is no case 3, so that button acts only through rightSoftPressed.
			switch (this.selectedButton) {
			case 0:
				if (KeyHandler.upPressed) {
					this.selectedButton = 2;
					updateCursor();
				} else if (KeyHandler.downPressed) {
					this.selectedButton = 1;
				} else if (KeyHandler.firePressed) {
					GameMidlet.gameScreen.setScreen(3, new Integer(0));
				}
				break;
			case 1:
				if (KeyHandler.upPressed) {
					this.selectedButton = 0;
				} else if (KeyHandler.downPressed) {
					this.selectedButton = 2;
				} else if (KeyHandler.firePressed) {
					GameMidlet.gameScreen.setScreen(3, new Integer(1));
				}
				break;
			case 2:
				if (KeyHandler.upPressed) {
					this.selectedButton = 1;
				} else if (KeyHandler.downPressed) {
					this.selectedButton = 0;
				} else if (KeyHandler.firePressed) {
					GameMidlet.gameScreen.setScreen(3, new Integer(2));
				}
				break;
			}
			updateCursor();
		}
		canvas.repaint();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.drawImage(ResourceLoader.images[0], 0, 0, 0x14);
		g.drawImage(ResourceLoader.images[8], this.buttons[0].left, this.buttons[0].top, 0x14);
		g.drawImage(ResourceLoader.images[9], this.buttons[1].left, this.buttons[1].top, 0x14);
		g.drawImage(ResourceLoader.images[10], this.buttons[2].left, this.buttons[2].top, 0x14);
		g.drawImage(ResourceLoader.images[23], this.buttons[3].left, this.buttons[3].top, 0x14);
		if (!GameScreen.touched) {
			g.drawImage(ResourceLoader.images[7], this.cursor.left, this.cursor.top, 0x14);
		}
	}

	public final void pointerPressed(int x, int y) {
		for (int i = 0; i < this.buttons.length; i++) {
			// Every button is tested, so where buttons overlap the last one that contains the
			// point becomes selectedButton.
			if (this.buttons[i].contains(x, y)) {
				this.selectedButton = i;
				switch (this.selectedButton) {
				case 3:
					KeyHandler.rightSoftPressed = true;
					break;
				default:
					KeyHandler.firePressed = true;
					break;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// The release counts only if it lands inside the button that was pressed; keyPressed does
		// not read the code it is passed and acts on the static flags instead.
		if (this.buttons[this.selectedButton].contains(x, y)) {
			keyPressed(8);
		}
		switch (this.selectedButton) {
		case 3:
			KeyHandler.rightSoftPressed = false;
			return;
		default:
			KeyHandler.firePressed = false;
			return;
		}
	}
}
