/*
 * Lets the player enter a name of up to eight letters for a new score, then saves it and moves to
 * screen 8. show lays out the soft buttons, the two arrows, a centre letter cell and an input
 * strip, then starts from the stored player name. The letter cursor moves once per key press, and
 * while a direction flag stays set, update moves it again every fifth tick after a delay.
 * keyPressed confirms and saves, deletes the last character or appends the selected letter,
 * depending on which flags are set. Touch works by setting the same KeyHandler flags.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.graphics.BorderPainter;
import sk.minotra.render.Scene;
import sk.minotra.state.Item;

public final class NameEntryScreen implements Scene {

	private Canvas canvas;
	private Rect[] buttons;
	private int selectedButton;

	private Rect nameArea = null;
	/**
	 * Holds 26 letters; letterIndex stays in 0..25 and is clamped at the ends, not wrapped.
	 */
	private static final char[] alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'R', 'S', 'T',
			'Q', 'U', 'V', 'W', 'X', 'Y', 'Z'};
	private int letterIndex;
	/**
	 * Starts as the stored playerName; keyPressed only appends while it has fewer than 8
	 * characters.
	 */
	private String name;
	private int score;
	private int slot;
	/**
	 * Counts update calls to pace auto-repeat of the letter cursor; negative values delay it.
	 */
	private int repeatTimer = 0;

	public NameEntryScreen(Canvas canvas, int slot, int score) {
		// Slots: 0 is bottom-left (confirm), 4 bottom-right (delete), 1 and 2 the arrows, 3 the
		// centre letter cell and 5 the input strip.
		this.buttons = new Rect[6];
		this.canvas = canvas;
		this.score = score;
		this.slot = slot;
	}

	public final void show() {
		ResourceLoader.loadImages(new int[]{0, 22, 33, 25, 26});
		ResourceLoader.loadSprites(new int[]{2, 3});
		ResourceLoader.loadFonts(new int[]{0, 1});
		int leftSoftWidth = ResourceLoader.images[22].getWidth();
		int leftSoftHeight = ResourceLoader.images[22].getHeight();
		this.buttons[0] = new Rect(0 + 0, 0 + (GameScreen.screenHeight - leftSoftHeight), leftSoftWidth, leftSoftHeight);
		this.buttons[4] = new Rect(0 + (GameScreen.screenWidth - leftSoftWidth), 0 + (GameScreen.screenHeight - leftSoftHeight), leftSoftWidth,
				leftSoftHeight);
		this.nameArea = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight - leftSoftHeight);
		int frameWidth = ResourceLoader.sprites[2].getWidth();
		int frameHeight = ResourceLoader.sprites[2].getHeight();
		int inputHeight = ResourceLoader.sprites[3].getHeight();
		// The input strip sits below the frame top plus two font-1 line heights, leaving room for
		// the score text above it.
		this.buttons[5] = new Rect(this.nameArea.left + frameWidth, this.nameArea.top + frameHeight + (2 * ResourceLoader.fonts[1].getLineHeight()),
				this.nameArea.width - (2 * frameWidth), inputHeight);
		int arrowWidth = ResourceLoader.images[25].getWidth();
		int arrowHeight = ResourceLoader.images[25].getHeight();
		// All three cells share the panel's vertical centre: the left arrow and right arrow sit
		// inside the frame, and the letter cell is centred between them.
		int arrowY = this.nameArea.getCenterY();
		this.buttons[1] = new Rect(this.nameArea.left + frameWidth, arrowY, arrowWidth, arrowHeight);
		this.buttons[2] = new Rect((this.nameArea.getRight() - frameWidth) - arrowWidth, arrowY, arrowWidth, arrowHeight);
		this.buttons[3] = new Rect(this.nameArea.getCenterX() - (arrowWidth / 2), arrowY, arrowWidth, arrowHeight);
		this.letterIndex = 0;
		StoreRegistry.openStore(1);
		// The load result is not checked; the name is taken from scoreStore either way.
		StoreRegistry.stores[1].load();
		this.name = StoreRegistry.scoreStore.playerName;
	}

	public final void hide() {
		ResourceLoader.unloadImages(new int[]{0, 22, 33, 25, 26});
		ResourceLoader.unloadSprites(new int[]{2, 3});
		ResourceLoader.unloadFonts(new int[]{0, 1});
	}

	public final void update(long elapsedMillis) {
		this.repeatTimer++;
		// Trace: after release sets -20, the cursor first moves on the 25th update (at 0, the test
		// > 0 fails) and then every 5 updates while the flag stays set.
		if (this.repeatTimer % 5 == 0 && this.repeatTimer > 0) {
			moveLetterCursor();
			this.repeatTimer = 0;
		}
		this.canvas.repaint();
	}

	private void moveLetterCursor() {
		if (KeyHandler.leftPressed) {
			this.letterIndex--;
			if (this.letterIndex < 0) {
				this.letterIndex = 0;
			}
		} else if (KeyHandler.rightPressed) {
			this.letterIndex++;
			if (this.letterIndex > alphabet.length - 1) {
				this.letterIndex = alphabet.length - 1;
			}
		}
	}

	public final void release() {
		// Pushes the next auto-repeat step 25 updates away.
		this.repeatTimer = -20;
	}

	public final void keyPressed(int keyCode) {
		// Moves the cursor at once on a key press; later steps come from update.
		moveLetterCursor();
		if (KeyHandler.leftSoftPressed || KeyHandler.altPressed) {
			Item item = new Item();
			// Kind is mapped through mapSlot; the score goes into priority with order 0, and the
			// name is also kept as the stored playerName.
			item.kind = StoreRegistry.mapSlot(this.slot);
			item.order = 0;
			item.priority = this.score;
			item.label = this.name;
			StoreRegistry.scoreStore.playerName = this.name;
			StoreRegistry.scoreStore.addItem(item, true);
			// If the store is missing, it is reset first so that save has contents to write.
			if (!StoreRegistry.stores[1].exists()) {
				StoreRegistry.stores[1].reset();
			}
			StoreRegistry.stores[1].save();
			// The unmapped slot is passed on, boxed as an Integer.
			GameMidlet.gameScreen.setScreen(8, new Integer(this.slot));
		} else if (KeyHandler.rightSoftPressed || KeyHandler.poundPressed) {
			// Removes the last character; on an empty name nothing happens.
			int length = this.name.length();
			if (length > 0) {
				this.name = this.name.substring(0, length - 1);
			}
		} else if (KeyHandler.firePressed && this.name.length() < 8) {
			this.name = this.name + alphabet[this.letterIndex];
		}
		this.canvas.repaint();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.drawImage(ResourceLoader.images[0], 0, 0, 0x14);
		Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		BorderPainter.paintFrame(g, clip, ResourceLoader.sprites[2], this.nameArea);
		// The score is shown with an "S" prefix, centred under the top frame edge.
		ResourceLoader.fonts[1].drawText(g, new StringBuffer().append("S").append(this.score).toString().toCharArray(), this.nameArea.getCenterX(),
				this.nameArea.top + ResourceLoader.sprites[2].getHeight(), 0x11);
		BorderPainter.paintHorizontal(g, clip, ResourceLoader.sprites[3], this.buttons[5]);
		g.drawImage(ResourceLoader.images[25], this.buttons[1].left, this.buttons[1].top, 0x14);
		g.drawImage(ResourceLoader.images[26], this.buttons[2].left, this.buttons[2].top, 0x14);
		g.setColor(0xff0000);
		g.drawRect(this.buttons[3].left, this.buttons[3].top, this.buttons[3].width, this.buttons[3].height);
		int inputFrameWidth = ResourceLoader.sprites[3].getWidth();
		// Anchor 6 has the bits of VCENTER|LEFT; the text starts one input-frame sprite width
		// inside the strip.
		ResourceLoader.fonts[0].drawText(g, this.name.toCharArray(), this.buttons[5].left + inputFrameWidth, this.buttons[5].getCenterY(), 6);
		ResourceLoader.fonts[0].drawText(g, new StringBuffer().append("").append(alphabet[this.letterIndex]).toString().toCharArray(),
				this.buttons[3].getCenterX(), this.buttons[3].getCenterY(), 0x3);
		// Neighbouring letters are drawn one cell width to each side and left out at either end of
		// the alphabet.
		if (this.letterIndex - 1 >= 0) {
			ResourceLoader.fonts[0].drawText(g, new StringBuffer().append("").append(alphabet[this.letterIndex - 1]).toString().toCharArray(),
					this.buttons[3].getCenterX() - this.buttons[3].width, this.buttons[3].getCenterY(), 0x3);
		}
		if (this.letterIndex + 1 < alphabet.length) {
			ResourceLoader.fonts[0].drawText(g, new StringBuffer().append("").append(alphabet[this.letterIndex + 1]).toString().toCharArray(),
					this.buttons[3].getCenterX() + this.buttons[3].width, this.buttons[3].getCenterY(), 0x3);
		}
		g.drawImage(ResourceLoader.images[22], this.buttons[0].left, this.buttons[0].top, 0x14);
		g.drawImage(ResourceLoader.images[33], this.buttons[4].left, this.buttons[4].top, 0x14);
	}

	public final void pointerPressed(int x, int y) {
		// Buttons 3 and 5 fall to the default case, so tapping them appends a letter. Any hit also
		// delays auto-repeat.
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i].contains(x, y)) {
				this.selectedButton = i;
				switch (this.selectedButton) {
				case 0:
					KeyHandler.leftSoftPressed = true;
					break;
				case 1:
					KeyHandler.leftPressed = true;
					break;
				case 2:
					KeyHandler.rightPressed = true;
					break;
				case 4:
					KeyHandler.rightSoftPressed = true;
					break;
				default:
					KeyHandler.firePressed = true;
					break;
				}
				this.repeatTimer = -20;
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// keyPressed runs only on a release inside the pressed button; the matching flag is
		// cleared afterwards.
		if (this.buttons[this.selectedButton].contains(x, y)) {
			keyPressed(8);
		}
		switch (this.selectedButton) {
		case 0:
			KeyHandler.leftSoftPressed = false;
			return;
		case 1:
			KeyHandler.leftPressed = false;
			return;
		case 2:
			KeyHandler.rightPressed = false;
			return;
		case 4:
			KeyHandler.rightSoftPressed = false;
			return;
		default:
			KeyHandler.firePressed = false;
			return;
		}
	}
}
