/*
 * Main menu with four entries stacked in a column that open GameScreen, HelpScreen,
 * HighScoreScreen and CreditsScreen. handleKey moves the selection through the four entries with
 * wrap-around, opens the selected screen, toggles music on the left soft key and opens
 * ConfirmScreen on the right soft key. render reads lastState to highlight the selected button and
 * to place two arrows beside it. The constructor's state sets the first selection, as when
 * HighScoreScreen returns with 2.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class MenuScreen implements Screen
{
    private MainCanvas canvas;
    /**
     * Indices 0 to 3 are the menu rows in state order, 4 is the bottom-left music button and 5 is
     * the bottom-right soft-key button.
     */
    private Rect[] buttons = new Rect[7];
    private Rect panel;
    /**
     * Selected entry, 0 to 3; handleKey changes it and then copies it into lastState, which is the
     * value render and ConfirmScreen see.
     */
    private int state;
    private int lastState;
    private int paused = 0;
    
    public MenuScreen(MainCanvas canvas, int state) {
        this.canvas = canvas;
        this.state = state;
        lastState = state;
    }
    
    public final void loadAssets() {
        ResourceManager.loadImages(new int[] { 2, 3, 14 });
        ResourceManager.loadSprites(new int[] { 0, 1, 20 });
        int buttonW = ResourceManager.sprites[0].getWidth();
        int buttonH = ResourceManager.sprites[0].getHeight();
        int bottomButtonW = ResourceManager.sprites[1].getWidth();
        int bottomButtonH = ResourceManager.sprites[1].getHeight();
        int panelY = MainCanvas.screenHeight / 2 - ResourceManager.images[14].getHeight() / 2;
        // Panel centred vertically and inset on both sides by the width of a bottom button.
        this.panel = new Rect(bottomButtonW, panelY, MainCanvas.screenWidth - (bottomButtonW << 1), ResourceManager.images[14].getHeight());

        // State 0:Play
        int x = MainCanvas.screenWidth / 2 - buttonW / 2;
        // Starting two row heights above centre puts the four rows in a block centred on the
        // screen; with height 320 and rows 40 tall they sit at y 80, 120, 160 and 200.
        int y = MainCanvas.screenHeight / 2 - (buttonH << 1);
        this.buttons[0] = new Rect(x, y, buttonW, buttonH);

        // State 1:Help
        y += buttonH;
        this.buttons[1] = new Rect(x, y, buttonW, buttonH);

        // State 2:High Score
        y += buttonH;
        this.buttons[2] = new Rect(x, y, buttonW, buttonH);

        // State 3:Credits
        y += buttonH;
        this.buttons[3] = new Rect(x, y, buttonW, buttonH);

        // Music toggle
        this.buttons[4] = new Rect(0, MainCanvas.screenHeight - bottomButtonH, bottomButtonW, bottomButtonH);

        // Right soft key button
        this.buttons[5] = new Rect(MainCanvas.screenWidth - bottomButtonW, MainCanvas.screenHeight - bottomButtonH, bottomButtonW, bottomButtonH);
    }
    
    public final void unloadAssets() {
        ResourceManager.unloadImages(new int[] { 2, 3, 14 });
        ResourceManager.unloadSprites(new int[] { 0, 1, 20 });
    }
    
    public final void update(long dt) {}
    
    public final void pause() {
        MainCanvas.sound.stop();
        this.paused = 1;
    }
    
    public final void resume() {
        if (this.paused == 1) {
            this.paused = 0;
            this.pollInput();
        }
    }
    
    public final void pollInput() {
        if (this.paused == 0) {
            if (MainCanvas.sound.isEnabled()) {
                MainCanvas.sound.play(0, -1);
            }
        }
    }
    
    public final void render(final Graphics g) {
        g.drawImage(ResourceManager.images[2], 0, 0, 20);
        g.drawImage(ResourceManager.images[14], this.panel.getCenterX(), this.panel.getCenterY(), 3);
        final Sprite sprite;
        (sprite = ResourceManager.sprites[0]).setFrame(0 + ((this.lastState == 0) ? 1 : 0));
        sprite.setPosition(this.buttons[0].x, this.buttons[0].y);
        sprite.paint(g);
        sprite.setFrame(2 + ((this.lastState == 1) ? 1 : 0));
        sprite.setPosition(this.buttons[1].x, this.buttons[1].y);
        sprite.paint(g);
        sprite.setFrame(4 + ((this.lastState == 2) ? 1 : 0));
        sprite.setPosition(this.buttons[2].x, this.buttons[2].y);
        sprite.paint(g);
        sprite.setFrame(6 + ((this.lastState == 3) ? 1 : 0));
        sprite.setPosition(this.buttons[3].x, this.buttons[3].y);
        sprite.paint(g);
        final Sprite arrow;
        (arrow = ResourceManager.sprites[20]).setFrame(0);
        // Transform 2 is Sprite.TRANS_MIRROR, which turns the left arrow to face the other way.
        // The arrow sprite is shared, so the transform is set back to TRANS_NONE before the right
        // arrow is drawn.
        arrow.setTransform(2);
        // Both arrows sit just outside the panel image, vertically centred on the selected row.
        arrow.setPosition(this.canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2 - arrow.getWidth(), this.buttons[this.lastState].getCenterY() - ResourceManager.sprites[20].getHeight() / 2);
        arrow.paint(g);
        arrow.setTransform(0);
        arrow.setPosition(this.canvas.getWidth() / 2 + ResourceManager.images[14].getWidth() / 2, this.buttons[this.lastState].getCenterY() - ResourceManager.sprites[20].getHeight() / 2);
        arrow.paint(g);
        final Sprite softKey;
        (softKey = ResourceManager.sprites[1]).setFrame(MainCanvas.sound.isEnabled() ? 7 : 8);
        softKey.setPosition(this.buttons[4].x, this.buttons[4].y);
        softKey.paint(g);
        softKey.setFrame(1);
        softKey.setPosition(this.buttons[5].x, this.buttons[5].y);
        softKey.paint(g);
    }
    
    public final void handleKey(final int key) {
        if (KeyInput.isLeftSoftKey(key)) {
            // Turning sound off also stops playback, and turning it on starts it, so no pause or
            // resume is needed to hear the change.
            if (MainCanvas.sound.isEnabled()) {
                MainCanvas.sound.setEnabled(false);
                MainCanvas.sound.stop();
            }
            else {
                MainCanvas.sound.setEnabled(true);
                MainCanvas.sound.play(0, -1);
            }
        }
        else if (KeyInput.isRightSoftKey(key)) {
            // The right soft key ignores navigation and passes the currently highlighted entry on.
            this.canvas.setScreen(new ConfirmScreen(this.canvas, this.lastState));
        }
        else {
            // Key codes 49, 51, 55 and 57 are Canvas.KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9;
            // they never move the selection, though lastState is still re-copied.
            if (key != 49 && key != 51 && key != 57 && key != 55) {
                // In every state action 1 steps to the previous entry and action 2 to the next,
                // wrapping between 0 and 3, and action 5 opens that entry's screen; each match
                // breaks, so one key does at most one of these.
                switch (this.state) {
                    case 0:
                        if (KeyInput.isAction(1, key)) {
                            this.state = 3;
                            break;
                        }
                        if (KeyInput.isAction(2, key)) {
                            this.state = 1;
                            break;
                        }
                        if (KeyInput.isAction(5, key)) {
                            this.canvas.setScreen(new GameScreen(this.canvas, 0));
                            break;
                        }
                        break;
                    case 1:
                        if (KeyInput.isAction(1, key)) {
                            this.state = 0;
                            break;
                        }
                        if (KeyInput.isAction(2, key)) {
                            this.state = 2;
                            break;
                        }
                        if (KeyInput.isAction(5, key)) {
                            this.canvas.setScreen(new HelpScreen(this.canvas));
                            break;
                        }
                        break;
                    case 2:
                        if (KeyInput.isAction(1, key)) {
                            this.state = 1;
                            break;
                        }
                        if (KeyInput.isAction(2, key)) {
                            this.state = 3;
                            break;
                        }
                        if (KeyInput.isAction(5, key)) {
                            // The high score screen always opens on category 1.
                            this.canvas.setScreen(new HighScoreScreen(this.canvas, 1));
                            break;
                        }
                        break;
                    case 3:
                        if (KeyInput.isAction(1, key)) {
                            this.state = 2;
                            break;
                        }
                        if (KeyInput.isAction(2, key)) {
                            this.state = 0;
                            break;
                        }
                        if (KeyInput.isAction(5, key)) {
                            this.canvas.setScreen(new CreditsScreen(this.canvas));
                            break;
                        }
                        break;
                }
            }
            // Copying only after the switch keeps render and the soft keys on the entry that was
            // just settled.
            this.lastState = this.state;
        }
        // Repaints after every key, soft keys included.
        this.canvas.repaint();
    }
}
