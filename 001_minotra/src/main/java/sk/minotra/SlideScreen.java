/*
 * Shows a long text, string 2 of map 0, in a framed and scrollable area with arrow images above
 * and below it, plus one button image in the bottom-right corner that leaves to screen 1. show()
 * works out the button, content and text rectangles from image and sprite sizes and wraps the text
 * to the text width; hide() frees those images, sprites and the font. Keys and touch both act
 * through KeyHandler flags, which scroll() reads on each key press and on every update.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.graphics.BorderPainter;
import sk.minotra.render.Scene;
import sk.minotra.text.TextBox;

public final class  SlideScreen
        implements Scene {
    private Canvas canvas;
    /**
     * Hit areas indexed by action: 0 is the exit button, and 1 and 2 are the upper and lower
     * halves of the content that scroll up and down.
     */
    private Rect[] buttons = new Rect[3];
    /**
     * Button last hit in pointerPressed; pointerReleased clears the flag for this index, and it
     * keeps its old value if a press hits nothing.
     */
    private int selectedButton;
    private Rect textArea = null;
    private Rect contentArea = null;
    /**
     * Static, so every instance shares one layout; each show() replaces it.
     */
    private static TextBox textLayout = null;
    /**
     * Pixels of text scrolled past the top of textArea, kept from 0 to text height minus area
     * height.
     */
    private int scrollOffset;

    public SlideScreen(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void show() {
        ResourceLoader.loadImages(new int[] {0, 23, 27, 28});
        ResourceLoader.loadSprites(new int[] {2});

        // buttons
        int iBtnHeight = ResourceLoader.images[23].getHeight();
        int iBtnWidth = ResourceLoader.images[23].getWidth();
        // Example: on a 240x320 screen with a 40x30 button image, the button is at (200, 290) and
        // the content area is 240x290.
        buttons[0] = new Rect(GameScreen.screenWidth - iBtnWidth,
                              GameScreen.screenHeight - iBtnHeight,
                              iBtnWidth, iBtnHeight);

        // content area
        contentArea = new Rect(0, 0, GameScreen.screenWidth,
                               GameScreen.screenHeight - iBtnHeight);

        // From here the two variables hold the size of frame sprite 2, which is the border
        // thickness used to inset the text.
        iBtnHeight = ResourceLoader.sprites[2].
                     getHeight();
        iBtnWidth = ResourceLoader.sprites[2].
                    getWidth();

        // calculate text area
        int arrowHeight = ResourceLoader.images[27].
                          getHeight();
        // Continuing the example with a 16x16 frame sprite and a 12-pixel arrow: left 16, top
        // 0+32+12=44, width 240-32=208, and height 290-64-24=202.
        textArea = new Rect(contentArea.left + iBtnWidth,
                            contentArea.top + iBtnHeight * 2 + arrowHeight,
                            contentArea.width - iBtnWidth * 2,
                            contentArea.height - iBtnHeight * 4 -
                            arrowHeight * 2);

        // upper and lower half of the content area scroll the text
        int iTextCenter = contentArea.getCenterY();
        // The lower half reuses iTextCenter - 1 as its height, which matches the upper half when
        // contentArea.top is 0.
        buttons[1] = new Rect(contentArea.left, contentArea.top,
                              contentArea.width, iTextCenter - 1);
        buttons[2] = new Rect(contentArea.left, iTextCenter,
                              contentArea.width, iTextCenter - 1);

        ResourceLoader.loadMap(0);
        scrollOffset = 0;

        ResourceLoader.loadFont(0);
        textLayout = new TextBox(ResourceLoader.fonts[0]);
        // Wrapped to the text area width, so no line is drawn wider than the frame allows unless a
        // single word is wider.
        textLayout.setText(ResourceLoader.maps[0].getString(2),
                           textArea.width);
    }

    public final void hide() {
        ResourceLoader.unloadImages(new int[] {0, 23, 27, 28});
        ResourceLoader.unloadSprites(new int[] {2});
        ResourceLoader.unloadFont(0);
    }

    public final void update(long deltaTime) {
        // Runs every frame, so a held key or touch keeps scrolling by half a line per update.
        scroll();

        canvas.repaint();
    }

    private void scroll() {
        if (KeyHandler.rightSoftPressed) {
            // Exit takes priority; when several flags are set, only the first matching branch
            // runs.
            GameMidlet.gameScreen.setScreen(1, null);
        } else if (KeyHandler.upPressed) {
            scrollOffset -= ResourceLoader.fonts[0].
                            getLineHeight() / 2;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (KeyHandler.downPressed) {
            // Example: 30 lines at 16 pixels give 480, minus a 202-pixel area, for a limit of 278
            // reached in 8-pixel steps; text that fits gives no positive limit and does not
            // scroll.
            int maxOffset = textLayout.getTextHeight() - textArea.height;
            if (maxOffset > 0) {
                scrollOffset += ResourceLoader.fonts[0].
                                getLineHeight() / 2;
                if (scrollOffset > maxOffset) {
                    scrollOffset = maxOffset;
                }
            }
        }
    }

    public final void release() {

    }

    public final void keyPressed(int keyCode) {
        scroll();

        canvas.repaint();
    }

    public final void paint(Graphics g) {
        // The clip is reset to the full screen because BorderPainter takes the current clip as its
        // outer rectangle.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // paint background
        g.setColor(0x000000);        // black background
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // paint background image and border
        g.drawImage(ResourceLoader.images[0], 0, 0, 20);

        BorderPainter.paintFrame(g,
                                 new Rect(g.getClipX(), g.getClipY(),
                                          g.getClipWidth(), g.getClipHeight()),
                                 ResourceLoader.sprites[2],
                                 contentArea);

        // paint arrow text
        g.drawImage(ResourceLoader.images[27],
                    contentArea.getCenterX(),
                    contentArea.top +
                    ResourceLoader.sprites[2].
                    getHeight(),
                    Graphics.HCENTER | Graphics.TOP);

        // The arrows sit one frame-sprite height inside the content edges, in the bands that the
        // text area leaves free.
        g.drawImage(ResourceLoader.images[28],
                    contentArea.getCenterX(),
                    contentArea.getBottom() -
                    ResourceLoader.sprites[2].
                    getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);

        // paint text
        textLayout.draw(g, textArea, scrollOffset, Graphics.TOP | Graphics.LEFT);

        // buttons
        g.drawImage(ResourceLoader.images[23],
                    buttons[0].left, buttons[0].top,
                    Graphics.TOP | Graphics.LEFT);
    }

    public final void pointerPressed(int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            // Each button holding the point sets its flag; the exit button lies below contentArea,
            // so it never overlaps the two halves.
            if (buttons[i].contains(x, y)) {
                selectedButton = i;
                switch (selectedButton) {
                case 0:
                    KeyHandler.rightSoftPressed = true;
                    break;
                case 1:
                    KeyHandler.upPressed = true;
                    break;
                case 2:
                    KeyHandler.downPressed = true;
                    break;
                default:
                    KeyHandler.firePressed = true;
                    break;
                }
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        if (buttons[selectedButton].contains(x, y)) {
            // Scrolls once more with the flag set on press, but only when the release lands in the
            // same button.
            keyPressed(8);
        }

        switch (selectedButton) {
        case 0:
            KeyHandler.rightSoftPressed = false;
            break;
        case 1:
            KeyHandler.upPressed = false;
            break;
        case 2:
            KeyHandler.downPressed = false;
            break;
        default:
            KeyHandler.firePressed = false;
            break;
        }
    }

}
