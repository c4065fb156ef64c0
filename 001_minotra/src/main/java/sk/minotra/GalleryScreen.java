/*
 * Shows a gallery of six pictures one at a time, flipped left and right by keys or by tapping
 * on-screen buttons. show loads the shared images, reads saved state from store 2 and loads the
 * first picture only if galleryStore has its flag set. keyPressed moves pictureIndex with
 * wrap-around and swaps which picture image is loaded. paint draws whichever picture is loaded, or
 * image 24 in its place, plus the buttons and a counter. Pointer presses set KeyHandler flags, and
 * releases call keyPressed, so touch and keys share one path.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.render.Scene;

public final class  GalleryScreen
        implements Scene {
    private Canvas canvas;
    /**
     * Buttons are all sized from image 23: index 0 sits bottom-right, 1 top-left and 2 top-right.
     * pointerPressed maps them to the right-soft, left and right flags.
     */
    private Rect[] buttons = new Rect[3];
    /**
     * Index of the button last hit in pointerPressed; pointerReleased uses it to clear the same
     * flag that was set.
     */
    private int selectedButton;
    /**
     * One image id per gallery slot. pictureIndex picks the entry, and the "n/total" counter takes
     * its total from this array's length.
     */
    private int[] pictureIds = new int[] {11, 12,
                                       13, 14, 15,
                                       16};
    private int pictureIndex;

    public GalleryScreen(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void show() {
        // This set must match the one hide unloads.
        ResourceLoader.loadImages(new int[] {24,
                                  23,
                                  25, 26});
        ResourceLoader.loadFont(0);

        // buttons
        int w = ResourceLoader.images[23].getWidth();
        int h = ResourceLoader.images[23].getHeight();
        buttons[0] = new Rect(GameScreen.screenWidth - w, GameScreen.screenHeight -
                              h, w, h);
        buttons[1] = new Rect(0, 0, w, h);
        buttons[2] = new Rect(GameScreen.screenWidth - w, 0, w, h);

        // read state from store
        StoreRegistry.openStore(2);
        // Saved state is read only if the store already exists; on a first run nothing is loaded.
        if (StoreRegistry.stores[2].exists()) {
            StoreRegistry.stores[2].load();
        }

        // select first level
        pictureIndex = 0;
        // A picture whose flag is unset is never loaded, so its images entry stays null and paint
        // draws image 24 instead.
        if (StoreRegistry.galleryStore.isSet(pictureIndex)) {
            ResourceLoader.loadImage(pictureIds[pictureIndex]);
        }
    }

    public final void hide() {
        ResourceLoader.unloadImages(new int[] {24,
                                               23,
                                               25, 26});
        ResourceLoader.unloadFont(0);
        // Releases the picture for the current index, whether or not its flag let it load.
        ResourceLoader.unloadImage(pictureIds[pictureIndex]);
        StoreRegistry.closeStore(2);
    }

    public final void update(long deltaTime) {
    }

    public final void release() {
    }

    /**
     * keyCode is ignored; the action comes from KeyHandler flags, which lets the pointer handlers
     * call this with any code. Left is checked before right.
     */
    public final void keyPressed(int keyCode) {
        if (KeyHandler.leftPressed) {
            // Unload before moving the index, since afterwards the index no longer names this
            // picture.
            ResourceLoader.unloadImage(pictureIds[pictureIndex]);

            pictureIndex--;
            // Wraps: pressing left at index 0 goes to 5 (length 6 minus 1).
            if (pictureIndex < 0) {
                pictureIndex = pictureIds.length - 1;
            }

            if (StoreRegistry.galleryStore.isSet(pictureIndex)) {
                ResourceLoader.loadImage(pictureIds[pictureIndex]);
            }
        } else if (KeyHandler.rightPressed) {
            ResourceLoader.unloadImage(pictureIds[pictureIndex]);

            pictureIndex++;
            // Wraps: pressing right at index 5 goes back to 0.
            if (pictureIndex >= pictureIds.length) {
                pictureIndex = 0;
            }
            if (StoreRegistry.galleryStore.isSet(pictureIndex)) {
                ResourceLoader.loadImage(pictureIds[pictureIndex]);
            }

        } else if (KeyHandler.rightSoftPressed) {
            GameMidlet.gameScreen.setScreen(1, null);
        }

        canvas.repaint();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // A null entry means the slot's flag was not set, so no picture was loaded.
        if (ResourceLoader.images[pictureIds[pictureIndex]] != null) {
            g.drawImage(ResourceLoader.images[pictureIds[pictureIndex]], 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(ResourceLoader.images[24],
                        GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
        }

        // buttons
        g.drawImage(ResourceLoader.images[23],
                    buttons[0].left, buttons[0].top,
                    Graphics.TOP | Graphics.LEFT);

        g.drawImage(ResourceLoader.images[25],
                    buttons[1].left, buttons[1].top,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(ResourceLoader.images[26],
                    buttons[2].left, buttons[2].top,
                    Graphics.TOP | Graphics.LEFT);

        // The counter is 1-based: index 0 shows "1/6". It is drawn at the bottom-left corner.
        ResourceLoader.fonts[0].drawText(g,
                                         (new StringBuffer()).append(pictureIndex + 1).
                                          append("/").
                                          append(pictureIds.length).
                                          toString().toCharArray(),
                                         0, GameScreen.screenHeight,
                                         Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void pointerPressed(int x, int y) {
        // Every button is tested, so if rectangles overlapped, the last one containing the point
        // would win. A miss leaves selectedButton unchanged.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(x, y)) {
                selectedButton = i;
                switch (selectedButton) {
                case 0:
                    KeyHandler.rightSoftPressed = true;
                    break;
                case 1:
                    KeyHandler.leftPressed = true;
                    break;
                case 2:
                    KeyHandler.rightPressed = true;
                    break;
                default:
                    KeyHandler.firePressed = true;
                    break;
                }
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        // The action runs only if the release lands in the pressed button, so dragging off cancels
        // it. The flag is cleared after keyPressed, because keyPressed reads it.
        if (buttons[selectedButton].contains(x, y)) {
            keyPressed(8);
        }

        switch (selectedButton) {
        case 0:
            KeyHandler.rightSoftPressed = false;
            break;
        case 1:
            KeyHandler.leftPressed = false;
            break;
        case 2:
            KeyHandler.rightPressed = false;
            break;
        default:
            KeyHandler.firePressed = false;
        }
    }
}
