/*
 * Runs a timed word round and its overlays on one screen in three states: playing, paused and game
 * over. enter loads assets, lays out the boxes, soft keys and three pause buttons, places the
 * letter row, and resets the shared game in GameState. It also drops a saved slot record that
 * fails its check. While playing, update advances the game until time is up, then deletes the
 * slot, adds the score and shows the result. hide and the menu key save the slot before pausing.
 * Keys and pointer presses act on the game, the pause choice or the way back to the menu.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Constants;
import sk.minotra.GameState;
import sk.minotra.MainCanvas;
import sk.minotra.SoundIds;
import sk.minotra.TimedWordGame;
import sk.minotra.WordDictionary;
import sk.minotra.font.BitmapFont;
import sk.minotra.text.TextView;
import sk.minotra.ui.KeyState;
import sk.minotra.ui.Rect;

/**
 * Timed anagram screen: rebuild the word from its shuffled letters before the time runs out.
 */
public final class TimedWordScreen implements Screen {

    /**
     * state decides which handlers act and which overlay is drawn. Only STATE_PLAYING runs the
     * game in update.
     */
    private static final int STATE_PLAYING   = 0;
    private static final int STATE_PAUSED    = 1;
    private static final int STATE_GAME_OVER = 2;

    // Button ids
    private static final int BTN_BACK    = 0;
    /**
     * BTN_BACK and BTN_MENU are the two soft-key corners. BTN_RESUME to BTN_EXIT are consecutive,
     * so loops and the wrapping selection can walk them.
     */
    private static final int BTN_MENU    = 1;
    private static final int BTN_RESUME  = 2;
    private static final int BTN_RESTART = 3;
    private static final int BTN_EXIT    = 4;

    private MainCanvas canvas;
    private int state;
    private Rect[] buttons = new Rect[5];
    private Rect topArea;
    private Rect bottomArea;
    private Rect menuArea;
    private Rect messageArea;
    /**
     * Holds a pause-button id from BTN_RESUME to BTN_EXIT, reset to BTN_RESUME on each pause.
     */
    private int selection;
    /**
     * Set by a press inside the letter row and cleared on release, so drags that start elsewhere
     * never reach the game.
     */
    private boolean dragging;

    public TimedWordScreen(MainCanvas canvas) {
        canvas.pauseUpdates();
        this.canvas = canvas;
        state = STATE_PLAYING;
    }

    public final void enter() {
        // Any playing sound is stopped first so that the game music starts alone.
        MainCanvas.soundManager.stop();
        MainCanvas.soundManager.play(SoundIds.GAME_MUSIC, -1);

        Assets.loadImages(new int[]{8});
        Assets.loadSprites(new int[]{4, 28, 6, 24, 5, 23, 25});
        Assets.loadFonts(new int[]{1, 2, 3, 4});

        // Sprite 5 is the box frame tile. The top and pause boxes are topColumns tiles wide; with
        // 16 px tiles that is 208 px, and (240 - 208) >> 1 puts them at x 16. The minus binds
        // before the shift.
        Layer box = Assets.sprites[5];
        int areaW = Constants.topColumns * box.getWidth();
        int dialogH = Constants.dialogRows * box.getHeight();
        int dialogW = Constants.dialogColumns * box.getWidth();
        topArea = new Rect(MainCanvas.screenWidth - areaW >> 1, 0, areaW, Constants.topRows * box.getHeight());
        // Both dialogs are dialogRows tiles tall and centred vertically: 10 × 16 = 160 px, at y 80
        // on a 320 px screen.
        menuArea = new Rect(MainCanvas.screenWidth - areaW >> 1, MainCanvas.screenHeight - dialogH >> 1, areaW, dialogH);
        messageArea = new Rect(MainCanvas.screenWidth - dialogW >> 1, MainCanvas.screenHeight - dialogH >> 1, dialogW, dialogH);

        Image bar = Assets.images[8];
        bottomArea = new Rect(0, MainCanvas.screenHeight - bar.getHeight(), MainCanvas.screenWidth, bar.getHeight());

        Layer softKey = Assets.sprites[23];
        // The soft keys take the sprite's size in the bottom-left and bottom-right corners.
        buttons[BTN_BACK] = new Rect(0, MainCanvas.screenHeight - softKey.getHeight(), softKey.getWidth(), softKey.getHeight());
        buttons[BTN_MENU] = new Rect(MainCanvas.screenWidth - softKey.getWidth(), MainCanvas.screenHeight - softKey.getHeight(),
            softKey.getWidth(), softKey.getHeight());

        // Pause buttons are four sprite-6 tiles wide, with buttonSpacing gaps between them.
        // Starting at the centre minus 1.5 heights and one gap puts the middle button's centre
        // exactly on the pause box's centre.
        int btnW = 4 * Assets.sprites[6].getWidth();
        int btnH = Assets.sprites[6].getHeight();
        int btnY = menuArea.centerY() - btnH * 3 / 2 - Constants.buttonSpacing;
        for (int i = BTN_RESUME; i <= BTN_EXIT; ++i) {
            buttons[i] = new Rect(MainCanvas.screenWidth - btnW >> 1, btnY, btnW, btnH);
            btnY += btnH + Constants.buttonSpacing;
        }

        // the row is centred between the top box and the bottom bar; the game sets its x and width
        int tile = Assets.sprites[4].getWidth();
        // The y is the top box's bottom plus half of the gap minus one tile, so the tile-high row
        // sits midway between the boxes.
        TimedWordGame.rowBounds = new Rect(0, topArea.bottom() + (bottomArea.y - topArea.bottom() - tile >> 1), 0, tile);
        GameState.timedGame.init();

        // A slot record that exists but fails isValid is deleted and init runs again, so a damaged
        // save starts a fresh round. The record stays open until exit closes it.
        int slot = MenuScreen.levelCode(1);
        GameState.openRecord(slot);
        if (GameState.records[slot].exists() && !GameState.records[slot].isValid()) {
            GameState.records[slot].delete();
            GameState.timedGame.init();
        }
    }

    public final void exit() {
        // Frees the loaded assets, closes the slot record opened in enter and stops the music.
        Assets.release();
        GameState.closeRecord(MenuScreen.levelCode(1));
        MainCanvas.soundManager.stop();
    }

    public final void hide() {
        // After game over the slot is already deleted and the result stays on screen, so hiding
        // changes nothing. While playing, the slot is saved before pausing; while paused, only the
        // selection resets.
        if (state == STATE_GAME_OVER) {
            return;
        }
        if (state == STATE_PLAYING) {
            saveSlot();
        }
        selection = BTN_RESUME;
        state = STATE_PAUSED;
    }

    public final void show() {
        // Asks the canvas to start the game music again; the round stays paused until the player
        // resumes.
        MainCanvas.scheduleSound(SoundIds.GAME_MUSIC);
    }

    public final void update(long elapsed) {
        // Only a round in play advances and repaints. When time is up the slot is deleted so no
        // saved round remains, the score goes to GameScreen.addScore with 1, and the result is
        // shown.
        if (state == STATE_PLAYING) {
            GameState.timedGame.update(elapsed);
            if (GameState.timedGame.isTimeUp()) {
                GameState.records[MenuScreen.levelCode(1)].delete();
                GameScreen.addScore(GameState.timedGame.getScore(), 1);
                state = STATE_GAME_OVER;
            }
            canvas.repaint();
        }
    }

    public final void draw(Graphics g) {
        // The whole screen is cleared to white each paint. The top box then shows the level on the
        // left and the elapsed seconds on the right.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        BitmapFont font = Assets.fonts[1];
        TextView.paintSpriteFrame(g, Assets.sprites[5], topArea);
        font.drawString(g, Assets.texts.get(29) + " " + GameState.timedGame.getLevel(), topArea.x + Constants.spacing * 2, topArea.centerY(),
            Graphics.LEFT | Graphics.VCENTER);
        font.drawString(g, Assets.texts.get(30) + " " + GameState.timedGame.getElapsedSeconds(), topArea.right() - Constants.spacing * 2,
            topArea.centerY(), Graphics.RIGHT | Graphics.VCENTER);

        // The word uses font 3 once found and font 4 otherwise. Its centre is shifted left by half
        // the score's width, and the "+score" centre is shifted right by half the word's width.
        // Both are bottom-aligned just above the letter row.
        if (WordDictionary.currentWord.length() > 0) {
            BitmapFont wordFont = Assets.fonts[WordDictionary.wordFound ? 3 : 4];
            String scoreText = " +" + Integer.toString(WordDictionary.wordScore);
            int y = TimedWordGame.rowBounds.y - Constants.spacing;
            wordFont.drawString(g, WordDictionary.currentWord, MainCanvas.screenWidth - font.stringWidth(scoreText) >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
            font.drawString(g, scoreText, MainCanvas.screenWidth + wordFont.stringWidth(WordDictionary.currentWord) >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
        }

        TextView.tileImageRow(g, Assets.images[8], bottomArea);
        // The label and the score share the bar's centre point; the BOTTOM and TOP anchors put the
        // label above it and the number below.
        font.drawString(g, Assets.texts.get(33).toUpperCase(), bottomArea.centerX(), bottomArea.centerY(), Graphics.HCENTER | Graphics.BOTTOM);
        Assets.fonts[2].drawString(g, Integer.toString(GameState.timedGame.getScore()), bottomArea.centerX(), bottomArea.centerY(), Graphics.HCENTER | Graphics.TOP);

        // The game paints its row after the background and bars, and the overlays come after it so
        // they cover it.
        GameState.timedGame.paint(g);

        Sprite softKey = Assets.sprites[23];
        // Soft-key frames are 0 and 1 for the left key and 2 and 3 for the right. The odd frame
        // shows while that key is queued in KeyState.
        switch (state) {
            case STATE_PLAYING:
                softKey.setPosition(buttons[BTN_BACK].x, buttons[BTN_BACK].y);
                softKey.setFrame(KeyState.isQueued(KeyState.KEY_SOFT1) ? 1 : 0);
                softKey.paint(g);
                softKey.setPosition(buttons[BTN_MENU].x, buttons[BTN_MENU].y);
                softKey.setFrame(KeyState.isQueued(KeyState.KEY_SOFT2) ? 3 : 2);
                softKey.paint(g);
                break;

            case STATE_PAUSED:
                TextView.paintSpriteFrame(g, Assets.sprites[5], menuArea);
                for (int i = BTN_RESUME; i <= BTN_EXIT; ++i) {
                    TextView.paintSpriteRow(g, selection == i ? Assets.sprites[24] : Assets.sprites[6], buttons[i]);
                }
                // Anchor 3 is Graphics.HCENTER (1) | Graphics.VCENTER (2), so each label is
                // centred on its button.
                font.drawString(g, Assets.texts.get(42), buttons[BTN_RESUME].centerX(), buttons[BTN_RESUME].centerY() + Constants.buttonTextOffset, 3);
                font.drawString(g, Assets.texts.get(44), buttons[BTN_RESTART].centerX(), buttons[BTN_RESTART].centerY() + Constants.buttonTextOffset, 3);
                font.drawString(g, Assets.texts.get(45), buttons[BTN_EXIT].centerX(), buttons[BTN_EXIT].centerY() + Constants.buttonTextOffset, 3);
                break;

            case STATE_GAME_OVER: {
                TextView.paintSpriteFrame(g, Assets.sprites[5], messageArea);
                // The result text is split on newlines and centred as a block. Five lines of a 12
                // px font start 30 px above the box centre.
                String[] lines = GameScreen.split(Assets.texts.get(32) + "\n" + Assets.texts.get(33) + ":\n"
                    + GameState.timedGame.getScore() + "\n" + Assets.texts.get(34) + "\n" + GameState.timedGame.bestWord, "\n");
                int y = messageArea.centerY() - (lines.length * font.getHeight() >> 1) + Constants.dialogTextOffset;
                for (int i = 0; i < lines.length; ++i, y += font.getHeight()) {
                    font.drawString(g, lines[i], messageArea.centerX(), y, Graphics.HCENTER | Graphics.TOP);
                }
                softKey.setPosition(buttons[BTN_BACK].x, buttons[BTN_BACK].y);
                softKey.setFrame(KeyState.isQueued(KeyState.KEY_SOFT1) ? 1 : 0);
                softKey.paint(g);
                break;
            }
        }
    }

    /**
     * Creates the slot record on first use, then saves it. hide and pause both call it.
     */
    private static void saveSlot() {
        int slot = MenuScreen.levelCode(1);
        if (!GameState.records[slot].exists()) {
            GameState.records[slot].create();
        }
        GameState.records[slot].save();
    }

    /**
     * Reached only while playing, from the menu soft key, so unlike hide it always saves the slot.
     */
    private void pause() {
        saveSlot();
        selection = BTN_RESUME;
        state = STATE_PAUSED;
    }

    /**
     * Resume keeps the round. Restart runs init and plays on. Exit replaces this screen with a
     * MenuScreen built with 3 and 1.
     */
    private void choose(int button) {
        if (button == BTN_RESUME) {
            state = STATE_PLAYING;
        } else if (button == BTN_RESTART) {
            GameState.timedGame.init();
            state = STATE_PLAYING;
        } else if (button == BTN_EXIT) {
            canvas.replaceScreen(new MenuScreen(canvas, 3, 1));
        }
    }

    public final void keyPressed(int keyCode) {
        switch (state) {
            case STATE_PLAYING:
                // The right soft key pauses and the left submits the word. BUTTON5, BUTTON3 and
                // BUTTON4 select, move left and move right.
                if (KeyState.isRightSoftKey(keyCode)) {
                    pause();
                } else if (KeyState.isLeftSoftKey(keyCode)) {
                    GameState.timedGame.submitWord();
                } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                    GameState.timedGame.select();
                } else if (KeyState.matchesAction(KeyState.BUTTON3, keyCode)) {
                    GameState.timedGame.moveLeft();
                } else if (KeyState.matchesAction(KeyState.BUTTON4, keyCode)) {
                    GameState.timedGame.moveRight();
                }
                break;

            case STATE_PAUSED:
                if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                    // BUTTON1 and BUTTON2 step the selection through ids 2 to 4 with wrap-around:
                    // up from resume goes to exit, and down from exit goes to resume.
                    selection = selection == BTN_RESUME ? BTN_EXIT : selection - 1;
                } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                    selection = selection == BTN_EXIT ? BTN_RESUME : selection + 1;
                } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                    choose(selection);
                }
                break;

            case STATE_GAME_OVER:
                if (KeyState.isLeftSoftKey(keyCode)) {
                    canvas.replaceScreen(new MenuScreen(canvas, 3, 1));
                }
                break;
        }
        // Every key repaints, because update repaints only while playing and the pause and result
        // overlays would otherwise not change.
        canvas.repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        switch (state) {
            case STATE_PLAYING:
                // The soft-key rectangles are tested before the letter row. A press on the row
                // also starts a drag.
                if (buttons[BTN_MENU].contains(x, y)) {
                    pause();
                } else if (buttons[BTN_BACK].contains(x, y)) {
                    GameState.timedGame.submitWord();
                } else if (TimedWordGame.rowBounds.contains(x, y)) {
                    GameState.timedGame.pressAt(x);
                    dragging = true;
                }
                break;

            case STATE_PAUSED:
                // Only the first pause button under the pointer is chosen.
                for (int i = BTN_RESUME; i <= BTN_EXIT; ++i) {
                    if (buttons[i].contains(x, y)) {
                        choose(i);
                        break;
                    }
                }
                break;

            case STATE_GAME_OVER:
                if (buttons[BTN_BACK].contains(x, y)) {
                    canvas.replaceScreen(new MenuScreen(canvas, 3, 1));
                }
                break;
        }
    }

    public final void pointerDragged(int x, int y) {
        // A drag is passed on only while playing and after a press that began on the row.
        if (state == STATE_PLAYING && dragging) {
            GameState.timedGame.dragTo(x);
        }
    }

    public final void pointerReleased(int x, int y) {
        // The state is not checked here, so a drag begun while playing is ended even if the screen
        // has paused since.
        if (dragging) {
            GameState.timedGame.releaseSelection();
            dragging = false;
        }
    }
}
