/*
 * Runs the opening sequence as a three-state machine: a sound on/off prompt, then a logo held for
 * three seconds, then a splash image, after which it plays sound 0 if sound is enabled and
 * switches the game screen to screen 1. show() must run first, because it resets to the prompt and
 * loads string map 0 and store 0. Key and touch input both work through the static KeyHandler
 * flags rather than key codes.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.core.KeyHandler;
import sk.minotra.render.Scene;

public final class  IntroScreen
        implements Scene {
    private Canvas canvas;
    // 0: sound prompt, 1: logo, 2: splash image
    private int state;
    /**
     * Milliseconds left in a timed state; update subtracts deltaTime and advances once it reaches
     * zero or below.
     */
    private long timer;

    public IntroScreen(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void show() {
        state = 0;

        // Map 0 supplies strings 5 to 7 for the prompt, and store 0 is loaded before the prompt so
        // saved settings are read first.
        ResourceLoader.loadMap(0);

        StoreRegistry.openStore(0);

        // read data
        if (StoreRegistry.stores[0].exists()) {
            StoreRegistry.stores[0].load();
        }
    }

    public final void hide() {
    }

    public final void update(long deltaTime) {
        switch (state) {
        case 1:
        case 2:
            // The prompt state has no timeout and leaves only through keyPressed; a splash timer
            // of 0 means the next update advances at once.
            if (timer > 0) {
                timer -= deltaTime;
            } else {
                advanceState();
            }
            break;
        }
    }

    private void advanceState() {
        switch (state) {
        case 0:
            ResourceLoader.loadImage(1);
            // With 50 ms updates, the logo stays for 60 updates before the countdown reaches 0.
            timer = 3000L;
            state = 1;
            // serviceRepaints waits until the pending repaint finishes, so the new state is on
            // screen before this call returns.
            canvas.repaint();
            canvas.serviceRepaints();
            break;
        case 1:
            // Image 1 is freed before image 0 is loaded, so the two are not held together.
            ResourceLoader.unloadImage(1);
            ResourceLoader.loadImage(0);
            timer = 0;
            state = 2;
            canvas.repaint();
            canvas.serviceRepaints();
            break;
        case 2:
            if (GameScreen.soundPlayer.isEnabled()) {
                GameScreen.soundPlayer.play(0, -1);
            }

            GameMidlet.gameScreen.setScreen(1, null);
            canvas.repaint();
            canvas.serviceRepaints();
            break;
        }

    }

    public final void release() {
    }

    public final void keyPressed(int keyCode) {
        switch (state) {
        case 0:
            // keyCode is not read; the choice comes from the soft-key flags. The option is set
            // before store 0 is saved, and the sound player is then switched to match.
            if (KeyHandler.leftSoftPressed) {
                Options.soundEnabled = true;
                StoreRegistry.stores[0].save();
                GameScreen.soundPlayer.setEnabled(true);
                advanceState();
            } else if (KeyHandler.rightSoftPressed) {
                Options.soundEnabled = false;
                StoreRegistry.stores[0].save();
                GameScreen.soundPlayer.setEnabled(false);
                advanceState();
            }
            break;
        case 1:
        case 2:
            if (KeyHandler.firePressed) {
                advanceState();
            }
            break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth,
                       GameScreen.screenHeight);

            g.setColor(0xffffff);
            g.setFont(Font.getDefaultFont());
            // String 5 is centred, and strings 6 and 7 sit in the bottom-left and bottom-right
            // corners, the sides whose soft keys turn sound on and off.
            g.drawString(ResourceLoader.maps[0].getString(5),
                         GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString(ResourceLoader.maps[0].getString(6), 0,
                         GameScreen.screenHeight,
                         Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(ResourceLoader.maps[0].getString(7),
                         GameScreen.screenWidth,
                         GameScreen.screenHeight,
                         Graphics.RIGHT | Graphics.BOTTOM);
            break;
        case 1:
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth,
                       GameScreen.screenHeight);
            g.drawImage(ResourceLoader.images[1],
                        GameScreen.screenWidth / 2, GameScreen.screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);

            break;
        case 2:
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth,
                       GameScreen.screenHeight);
            g.drawImage(ResourceLoader.images[0], 0, 0,
                        Graphics.TOP | Graphics.LEFT);
            break;
        }
    }

    public final void pointerPressed(int x, int y) {
        switch (state) {
        case 0:
            // A touch on the left half stands in for the left soft key (sound on), and one on the
            // right half for the right soft key (sound off).
            if (x < GameScreen.screenWidth / 2) {
                KeyHandler.leftSoftPressed = true;
            } else {
                KeyHandler.rightSoftPressed = true;
            }
            break;
        case 1:
        case 2:
            KeyHandler.firePressed = true;
            break;
        }
    }

    public final void pointerReleased(int x, int y) {
        // keyPressed ignores the code passed; the flag set in pointerPressed decides the action,
        // and the switch below then clears it.
        keyPressed(KeyHandler.leftSoftCode);

        switch (state) {
        case 0:
            if (x < GameScreen.screenWidth / 2) {
                KeyHandler.leftSoftPressed = false;
            } else {
                KeyHandler.rightSoftPressed = false;
            }
            break;
        case 1:
        case 2:
            KeyHandler.firePressed = false;
            break;
        }
    }
}
