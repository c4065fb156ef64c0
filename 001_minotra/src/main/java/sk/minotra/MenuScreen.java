/*
 * Main menu scene. show() loads its images and lays out six buttons: three stacked in a column,
 * one to their right, and one in each bottom corner. Navigation keys move a selection index
 * between the buttons, and fire or a soft key opens another screen or toggles sound. paint draws
 * the buttons and a cursor on the selection. Taps set the matching KeyHandler flag on press and
 * call keyPressed on release, so touch reuses the key logic.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.Rect;
import sk.minotra.render.Scene;

public final class MenuScreen implements Scene {
    private Canvas canvas;
    /**
     * Indexes 0 to 2 are the column, 3 is the side button, 4 is the sound toggle at bottom left
     * and 5 is the bottom-right soft button.
     */
    private Rect[] buttons = new Rect[6];
    private Rect cursor;
    /**
     * Index of the highlighted button. pointerPressed also sets it to the tapped button.
     */
    private int selected;

    public MenuScreen(Canvas canvas) {
        this.canvas = canvas;
    }

    private void updateCursor() {
        if (GameScreen.touched)
            return;
        cursor.left = buttons[selected].getCenterX();
        cursor.top = buttons[selected].getCenterY();
    }

    public final void show() {
        ResourceLoader.loadImages(new int[] {
                0, 2, 3, 6, 29, 7, 30, 31, 32
        });

        Rect containerRect =
                LayoutCalculator.computeLayout(GameScreen.screenWidth,
                                               GameScreen.screenHeight);

        int btnW = ResourceLoader.images[2].getWidth();
        int btnH = ResourceLoader.images[2].getHeight();
        // Vertical gap that leaves four equal spaces around three buttons. A container 200 high
        // with buttons 40 high gives 20, so the tops are at +20, +80 and +140.
        int btnXPad = (containerRect.height - btnH * 3) / 4;

        // The column's right edge sits one button width in from the container's right edge.
        int x = containerRect.getRight() - btnW * 2;
        int y = containerRect.top + btnXPad;
        buttons[0] = new Rect(x, y, btnW, btnH);
        y += btnH + btnXPad;
        buttons[1] = new Rect(x, y, btnW, btnH);
        y += btnH + btnXPad;
        buttons[2] = new Rect(x, y, btnW, btnH);

        btnW = ResourceLoader.images[29].getWidth();
        btnH = ResourceLoader.images[29].getHeight();
        // Centred horizontally in the space right of the column, with its top at the first
        // button's vertical centre.
        x = buttons[0].getRight()
                + (GameScreen.screenWidth - buttons[0].getRight() - btnW) / 2;
        y = buttons[0].getCenterY();
        
        buttons[3] = new Rect(x, y, btnW, btnH);
        
        // Both corner buttons take the size of image 31, one of the two sound-toggle images drawn
        // at buttons[4].
        btnW = ResourceLoader.images[31].getWidth();
        btnH = ResourceLoader.images[31].getHeight();
        x = 0;
        y = GameScreen.screenHeight - btnH;
        buttons[4] = new Rect(x, y, btnW, btnH);
        x = GameScreen.screenWidth - btnW;
        buttons[5] = new Rect(x, y, btnW, btnH);

        cursor =
                new Rect(0, 0, ResourceLoader.images[7].getWidth(),
                        ResourceLoader.images[7].getHeight());
        // The selection resets to the first button each time the menu is shown.
        selected = 0;
        updateCursor();
    }

    public final void hide() {
        ResourceLoader.unloadImages(new int[] {
                0, 2, 3, 6, 29, 7, 30, 31, 32
        });
    }

    public final void update (long delta) {
    }

    public final void release() {
    }

    /**
     * Reads KeyHandler flags, not the key code. Soft keys act at once. Otherwise up and down cycle
     * through 0, 1 and 2, right jumps to 3, left from 3 returns to 0, and fire opens the screen
     * for the selected button.
     */
    public final void keyPressed(int keyCode) {
        if (KeyHandler.leftSoftPressed) {
            // Turning sound off also stops playback, and turning it on starts sound 0 again.
            if (GameScreen.soundPlayer.isEnabled()) {
                GameScreen.soundPlayer.setEnabled(false);
                GameScreen.soundPlayer.stopAll();
            } else {
                GameScreen.soundPlayer.setEnabled(true);
                GameScreen.soundPlayer
                        .play(0, -1);
            }
        } else if (KeyHandler.rightSoftPressed) {
            GameMidlet.gameScreen.setScreen(9, null);
        } else {
            switch (selected) {
            case 0:
                if (KeyHandler.upPressed) {
                    selected = 2;
                    updateCursor();
                } else if (KeyHandler.downPressed) {
                    selected = 1;
                } else if (KeyHandler.rightPressed) {
                    selected = 3;
                } else if (KeyHandler.firePressed) {
                    GameMidlet.gameScreen.setScreen(2, null);
                }
                break;

            case 1:
                if (KeyHandler.upPressed) {
                    selected = 0;
                } else if (KeyHandler.downPressed) {
                    selected = 2;
                } else if (KeyHandler.rightPressed) {
                    selected = 3;
                } else if (KeyHandler.firePressed) {
                    GameMidlet.gameScreen.setScreen(4, null);
                }
                break;

            case 2:
                if (KeyHandler.upPressed) {
                    selected = 1;
                } else if (KeyHandler.downPressed) {
                    selected = 0;
                } else if (KeyHandler.rightPressed) {
                    selected = 3;
                } else if (KeyHandler.firePressed) {
                    GameMidlet.gameScreen.setScreen(5, null);
                }
                break;

            case 3:
                if (KeyHandler.leftPressed) {
                    selected = 0;
                } else if (KeyHandler.firePressed) {
                    GameMidlet.gameScreen.setScreen(6, null);
                }
                break;
            }
            // Runs after every selection change, so the cursor follows the new selection.
            updateCursor();
        }
        canvas.repaint();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.drawImage(ResourceLoader.images[0], 0, 0, Graphics.LEFT
                | Graphics.TOP);
        g.drawImage(ResourceLoader.images[2], buttons[0].left, buttons[0].top,
                Graphics.LEFT | Graphics.TOP);
        g.drawImage(ResourceLoader.images[3], buttons[1].left, buttons[1].top,
                Graphics.LEFT | Graphics.TOP);
        g.drawImage(ResourceLoader.images[6], buttons[2].left, buttons[2].top,
                Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(ResourceLoader.images[29], buttons[3].left, buttons[3].top,
                Graphics.LEFT | Graphics.TOP);
        
        // The toggle's image shows the current sound setting.
        if (GameScreen.soundPlayer.isEnabled())
            g.drawImage(ResourceLoader.images[30], buttons[4].left,
                        buttons[4].top, Graphics.LEFT | Graphics.TOP);
        else
            g.drawImage(ResourceLoader.images[31], buttons[4].left,
                        buttons[4].top, Graphics.LEFT | Graphics.TOP);
        g.drawImage(ResourceLoader.images[32], buttons[5].left, buttons[5].top,
                Graphics.LEFT | Graphics.TOP);

        // The cursor is hidden once GameScreen.touched is set.
        if (!GameScreen.touched) {
            g.drawImage(ResourceLoader.images[7], cursor.left, cursor.top,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Each button containing the point becomes the selection and sets the flag that keyPressed
     * will read: left soft for 4, right soft for 5 and fire for the others.
     */
    public final void pointerPressed(int x, int y) {
        for (int i = 0; i < buttons.length; ++i) {
            if (buttons[i].contains(x, y)) {
                selected = i;
                switch (selected) {
                case 4:
                    KeyHandler.leftSoftPressed = true;
                    break;
                    
                case 5:
                    KeyHandler.rightSoftPressed = true;
                    break;
                    
                default:
                    KeyHandler.firePressed = true;
                    break;
                }
            }
        }
    }

    /**
     * Calls keyPressed only when the release is inside the selected button, then clears that
     * button's flag; the flag must still be set during that call. If the press hit no button, the
     * previous selection is used.
     */
    public final void pointerReleased(int x, int y) {
        if (buttons[selected].contains(x, y)) {
            keyPressed(8);
        }
        switch (selected) {
        case 4:
            KeyHandler.leftSoftPressed = false;
            break;
            
        case 5:
            KeyHandler.rightSoftPressed = false;
            break;
            
        default:
            KeyHandler.firePressed = false;
            break;
        }
    }
}
