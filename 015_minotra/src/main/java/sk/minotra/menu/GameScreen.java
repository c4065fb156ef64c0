/*
 * Runs one round of the word game: it lays out the HUD, board viewport, soft keys and pause menu,
 * drives GameState.game, and draws it. The state field switches between playing, paused and game
 * over, and every update, draw and input handler branches on it. enter() must run before draw or
 * input, because it builds every Rect those methods read and sets GameBoard.viewport. Progress is
 * saved to the record slot from MenuScreen.levelCode(0) on each pause and deleted on game over.
 * The static helpers keep the high-score table in record 0.
 */
package sk.minotra.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Assets;
import sk.minotra.Constants;
import sk.minotra.GameBoard;
import sk.minotra.GameState;
import sk.minotra.MainCanvas;
import sk.minotra.SoundIds;
import sk.minotra.WordDictionary;
import sk.minotra.font.BitmapFont;
import sk.minotra.score.ScoreEntry;
import sk.minotra.text.TextView;
import sk.minotra.ui.KeyState;
import sk.minotra.ui.Rect;

/**
 * Main game screen with its pause menu and game-over summary.
 */
public final class GameScreen implements Screen {

    private static final int STATE_PLAYING   = 0;
    private static final int STATE_PAUSED    = 1;
    private static final int STATE_GAME_OVER = 2;

    // Button ids
    private static final int BTN_BACK   = 0;
    private static final int BTN_MENU   = 1;
    private static final int BTN_SHUFFLE   = 2;
    private static final int BTN_RESUME  = 3;
    private static final int BTN_NEW_GAME = 4;
    private static final int BTN_EXIT = 5;

    private MainCanvas canvas;
    /**
     * One of STATE_PLAYING, STATE_PAUSED or STATE_GAME_OVER; input and drawing branch on it.
     */
    private int state;
    /**
     * Indexed by the BTN_ ids. The two soft keys sit at the bottom corners and the four pause
     * items are stacked in the menu.
     */
    private Rect[] buttons;
    private Rect topArea;
    private Rect bottomArea;
    private Rect messageArea;
    private Rect menuArea;
    private Rect hintArea;
    /**
     * The BTN_ id of the highlighted pause item; key navigation moves it through Resume, Shuffle,
     * New Game, Exit.
     */
    private int selection;

    /**
     * Starts in play with an empty button table. The Rects are filled in later by enter().
     */
    public GameScreen(MainCanvas canvas) {
        buttons = new Rect[6];
        canvas.pauseUpdates();
        this.canvas = canvas;
        state = STATE_PLAYING;
    }

    /**
     * Builds every layout rectangle from loaded sprite sizes, then starts a new game and drops the
     * saved slot if it exists but fails validation. Assets must be loaded before any size is read.
     */
    public final void enter() {
        MainCanvas.soundManager.stop();
        MainCanvas.soundManager.play(SoundIds.GAME_MUSIC, -1);

        Assets.loadImages(new int[]{8});
        Assets.loadSprites(new int[]{4, 28, 6, 24, 5, 23, 25, 26});
        Assets.loadFonts(new int[]{1, 2, 3, 4});

        Layer tab = Assets.sprites[5];
        // The top bar's height comes from sprite 6 when there is one row and from sprite 5
        // otherwise. draw() paints it with the same choice, so the two must change together.
        Layer tabL = Assets.sprites[Constants.topRows == 1 ? 6 : 5];
        int areaW = Constants.topColumns * tab.getWidth();
        int areaH = Constants.topRows * tabL.getHeight();

        // Subtraction binds tighter than the shift, so x is (screenWidth - areaW) / 2. For
        // example, 240 and 200 give x = 20.
        topArea = new Rect(
            MainCanvas.screenWidth - areaW >> 1,
            0,
            areaW,
            areaH);

        Layer tabLong = Assets.sprites[6];
        hintArea = new Rect(
            MainCanvas.screenWidth - areaW >> 1,
            MainCanvas.screenHeight - tabLong.getHeight() >> 1,
            areaW,
            tabLong.getHeight());

        int msgW = Constants.dialogColumns * tab.getWidth();
        int msgH = Constants.dialogRows * tab.getHeight();
        messageArea = new Rect(
            MainCanvas.screenWidth - msgW >> 1,
            MainCanvas.screenHeight - msgH >> 1,
            msgW,
            msgH);

        int menuAreaH = Constants.dialogRows * tab.getHeight();
        menuArea = new Rect(
            MainCanvas.screenWidth - areaW >> 1,
            MainCanvas.screenHeight - menuAreaH >> 1,
            areaW,
            menuAreaH);

        Image bar = Assets.images[8];
        bottomArea = new Rect(0, MainCanvas.screenHeight - bar.getHeight(),
            MainCanvas.screenWidth, bar.getHeight());

        Layer softKey = Assets.sprites[23];
        buttons[BTN_BACK] = new Rect(0, MainCanvas.screenHeight - softKey.getHeight(),
            softKey.getWidth(), softKey.getHeight());
        buttons[BTN_MENU] = new Rect(MainCanvas.screenWidth - softKey.getWidth(), MainCanvas.screenHeight - softKey.getHeight(),
            softKey.getWidth(), softKey.getHeight());

        Layer piece = Assets.sprites[4];
        // The grid is seven tiles wide and seven and a half tiles high. gapY splits the space left
        // between the top bar and the bottom bar evenly, which centers the board vertically in
        // that gap.
        int gridW = 7 * piece.getHeight();
        int gridH = 7 * piece.getWidth() + (piece.getWidth() >> 1);
        int gapY = (bottomArea.y - topArea.bottom() - gridH) >> 1;

        GameBoard.viewport = new Rect(
            MainCanvas.screenWidth - gridW >> 1,
            topArea.bottom() + gapY,
            gridW,
            gridH);

        int btnW = 4 * Assets.sprites[6].getWidth();
        int btnH = Assets.sprites[6].getHeight();
        // Four buttons and three gaps span 4*btnH + 3*spacing, so starting half of that above
        // centerY centers the column. For example, centerY 160, btnH 30 and spacing 10 give startY
        // 85, and the last button ends at 235, whose midpoint is 160.
        int startY = menuArea.centerY() - (btnH << 1) - Constants.buttonSpacing * 3 / 2;
        int btnX = MainCanvas.screenWidth - btnW >> 1;

        buttons[BTN_RESUME]  = new Rect(btnX, startY, btnW, btnH);
        buttons[BTN_SHUFFLE]   = new Rect(btnX, startY + btnH + Constants.buttonSpacing, btnW, btnH);
        buttons[BTN_NEW_GAME] = new Rect(btnX, startY + 2 * (btnH + Constants.buttonSpacing), btnW, btnH);
        buttons[BTN_EXIT] = new Rect(btnX, startY + 3 * (btnH + Constants.buttonSpacing), btnW, btnH);

        GameState.game.newGame();

        // The saved game lives in the record at this slot; exit() closes the same slot.
        int slot = MenuScreen.levelCode(0);
        GameState.openRecord(slot);
        if (GameState.records[slot].exists() && !GameState.records[slot].isValid()) {
            GameState.records[slot].delete();
            GameState.game.newGame();
        }
    }

    /**
     * Releases all assets and the slot record, then stops the music.
     */
    public final void exit() {
        Assets.release();
        GameState.closeRecord(MenuScreen.levelCode(0));
        MainCanvas.soundManager.stop();
    }

    /**
     * A finished game stays on its summary. A running game is saved, then shown paused with Resume
     * highlighted when the screen returns.
     */
    public final void hide() {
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
        MainCanvas.scheduleSound(SoundIds.GAME_MUSIC);
    }

    /**
     * Only a running game advances. On game over it deletes the slot record, files the score under
     * session 0 and switches state, so later updates do nothing. A repaint is requested on every
     * playing frame.
     */
    public final void update(long elapsed) {
        switch (state) {
            case STATE_PLAYING:
                GameState.game.update(elapsed);
                if (GameState.game.isOver()) {
                    GameState.records[MenuScreen.levelCode(0)].delete();
                    addScore(GameState.game.getScore(), 0);
                    state = STATE_GAME_OVER;
                }
                canvas.repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Paints from back to front: the white background, top bar and current word, bottom score bar,
     * and the board, then the overlay for the current state on top.
     */
    public final void draw(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        if (Constants.topRows == 1) {
            TextView.paintClippedSpriteRow(g, Assets.sprites[6], topArea);
        } else {
            TextView.paintSpriteFrame(g, Assets.sprites[5], topArea);
        }

        // Nothing is drawn in the top bar while no word is being built. Fonts 3 and 4 show whether
        // the word was found.
        if (WordDictionary.currentWord.length() > 0) {
            BitmapFont wordFont = Assets.fonts[WordDictionary.wordFound ? 3 : 4];
            BitmapFont scoreFont = Assets.fonts[1];
            String scoreText = " +" + Integer.toString(WordDictionary.wordScore);

            int wordW = wordFont.stringWidth(WordDictionary.currentWord);
            int scoreW = scoreFont.stringWidth(scoreText);

            // Each text is shifted by half the other's width, so the word and its " +score" sit
            // side by side around topArea's center.
            wordFont.draw(g, WordDictionary.currentWord, topArea.centerX() - (scoreW >> 1), topArea.centerY(), 3);
            scoreFont.draw(g, scoreText, topArea.centerX() + (wordW >> 1), topArea.centerY(), 3);
        }

        TextView.tileImageRow(g, Assets.images[8], bottomArea);

        BitmapFont bodyFont = Assets.fonts[1];
        // The score label and the score value share the bottom bar's center point but use
        // different anchor values, so they do not overlap.
        bodyFont.draw(g, Assets.texts.get(33).toUpperCase(), bottomArea.centerX(), bottomArea.centerY(), 33);
        Assets.fonts[2].draw(g, Integer.toString(GameState.game.getScore()), bottomArea.centerX(), bottomArea.centerY(), 17);

        Sprite btnSprite = Assets.sprites[23];
        GameState.game.paint(g);

        switch (state) {
            case STATE_PLAYING:
                // The hint bar shows only while the board's feedback timer is running.
                if (GameBoard.feedbackTimer > 0) {
                    TextView.paintClippedSpriteRow(g, Assets.sprites[6], hintArea);
                    bodyFont.draw(g, GameBoard.feedbackText, hintArea.centerX(), hintArea.centerY(), 3);
                }
                btnSprite.setPosition(buttons[BTN_BACK].x, buttons[BTN_BACK].y);
                // Frames 0 and 1 belong to the back key and frames 2 and 3 to the menu key. The
                // frame is advanced by one while that soft key is queued.
                btnSprite.setFrame(0 + (KeyState.isQueued(KeyState.KEY_SOFT1) ? 1 : 0));
                btnSprite.paint(g);
                btnSprite.setPosition(buttons[BTN_MENU].x, buttons[BTN_MENU].y);
                btnSprite.setFrame(2 + (KeyState.isQueued(KeyState.KEY_SOFT2) ? 1 : 0));
                btnSprite.paint(g);
                break;

            case STATE_PAUSED: {
                TextView.paintSpriteFrame(g, Assets.sprites[5], menuArea);
                // The highlighted item is painted with sprite 24 and the others with sprite 6.
                TextView.paintSpriteRow(g,
                    selection == BTN_RESUME ? Assets.sprites[24] : Assets.sprites[6],
                    buttons[BTN_RESUME]);
                TextView.paintSpriteRow(g,
                    selection == BTN_SHUFFLE ? Assets.sprites[24] : Assets.sprites[6],
                    buttons[BTN_SHUFFLE]);
                TextView.paintSpriteRow(g,
                    selection == BTN_NEW_GAME ? Assets.sprites[24] : Assets.sprites[6],
                    buttons[BTN_NEW_GAME]);
                TextView.paintSpriteRow(g,
                    selection == BTN_EXIT ? Assets.sprites[24] : Assets.sprites[6],
                    buttons[BTN_EXIT]);

                BitmapFont menuFont = Assets.fonts[1];
                menuFont.draw(g, Assets.texts.get(42), buttons[BTN_RESUME].centerX(), buttons[BTN_RESUME].centerY() + Constants.buttonTextOffset, 3);
                menuFont.draw(g, Assets.texts.get(43), buttons[BTN_SHUFFLE].centerX(), buttons[BTN_SHUFFLE].centerY() + Constants.buttonTextOffset, 3);
                menuFont.draw(g, Assets.texts.get(44), buttons[BTN_NEW_GAME].centerX(), buttons[BTN_NEW_GAME].centerY() + Constants.buttonTextOffset, 3);
                menuFont.draw(g, Assets.texts.get(45), buttons[BTN_EXIT].centerX(), buttons[BTN_EXIT].centerY() + Constants.buttonTextOffset, 3);
                break;
            }

            case STATE_GAME_OVER: {
                // msgStartY adds one extra font height between the score block and the message
                // block. With a height of 10, the lines land at cy-30, cy-10 and cy, then at cy+20
                // and onward.
                int msgStartY = bodyFont.height();
                TextView.paintSpriteFrame(g, Assets.sprites[5], messageArea);
                int cy = messageArea.centerY();
                bodyFont.draw(g, Assets.texts.get(32), messageArea.centerX(), cy - (bodyFont.height() << 1) - msgStartY + Constants.dialogTextOffset,
                    33);
                bodyFont.draw(g, new StringBuffer().append(Assets.texts.get(33)).append(":").toString(),
                    messageArea.centerX(), cy - bodyFont.height() + Constants.dialogTextOffset, 33);
                bodyFont.draw(g, Integer.toString(GameState.game.getScore()), messageArea.centerX(), cy + Constants.dialogTextOffset,
                    33);

                String msg = Assets.texts.get(34);
                // The message text may hold one newline. If it does, it is drawn as two lines with
                // the best word on a third; otherwise one line and the best word follow.
                int newlineIdx = msg.indexOf('\n');
                if (newlineIdx >= 0) {
                    String line1 = msg.substring(0, newlineIdx);
                    String line2 = msg.substring(msg.indexOf('\n') + 1);
                    bodyFont.draw(g, line1, messageArea.centerX(), cy + bodyFont.height() + msgStartY + Constants.dialogTextOffset, 33);
                    bodyFont.draw(g, line2, messageArea.centerX(), cy + (bodyFont.height() << 1) + msgStartY + Constants.dialogTextOffset, 33);
                    bodyFont.draw(g, GameState.game.bestWord, messageArea.centerX(), cy + bodyFont.height() * 3 + msgStartY + Constants.dialogTextOffset, 33);
                } else {
                    bodyFont.draw(g, msg, messageArea.centerX(), cy + bodyFont.height() + msgStartY + Constants.dialogTextOffset, 33);
                    bodyFont.draw(g, GameState.game.bestWord, messageArea.centerX(), cy + (bodyFont.height() << 1) + msgStartY + Constants.dialogTextOffset, 33);
                }

                btnSprite.setPosition(buttons[BTN_BACK].x, buttons[BTN_BACK].y);
                btnSprite.setFrame(0 + (KeyState.isQueued(KeyState.KEY_SOFT1) ? 1 : 0));
                btnSprite.paint(g);
                break;
            }
        }
    }

    /**
     * Creates the slot record on first use and then saves it. The pause paths call it before
     * changing state.
     */
    private static void saveSlot() {
        int slot = MenuScreen.levelCode(0);
        if (!GameState.records[slot].exists()) {
            GameState.records[slot].create();
        }
        GameState.records[slot].save();
    }

    /**
     * In play, the right soft key pauses, and both the left soft key and BUTTON5 submit. BUTTON1
     * to BUTTON4 move up, down, left and right. On the summary, only the left soft key returns to
     * the menu.
     */
    public final void keyPressed(int keyCode) {
        switch (state) {
            case STATE_PLAYING:
                if (KeyState.isRightSoftKey(keyCode)) {
                    saveSlot();
                    selection = BTN_RESUME;
                    state = STATE_PAUSED;
                    canvas.repaint();
                } else if (KeyState.isLeftSoftKey(keyCode)) {
                    GameState.game.submit();
                } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                    GameState.game.submit();
                } else if (KeyState.matchesAction(KeyState.BUTTON3, keyCode)) {
                    GameState.game.moveLeft();
                } else if (KeyState.matchesAction(KeyState.BUTTON4, keyCode)) {
                    GameState.game.moveRight();
                } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                    GameState.game.moveDown();
                } else if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                    GameState.game.moveUp();
                }
                break;

            case STATE_PAUSED:
                // BUTTON1 moves the highlight up and BUTTON2 moves it down, wrapping between
                // Resume and Exit. BUTTON5 activates the highlighted item.
                switch (selection) {
                    case BTN_SHUFFLE:
                        if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                            selection = BTN_RESUME;
                        } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                            selection = BTN_NEW_GAME;
                        } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                            GameState.game.shuffleTiles();
                            state = STATE_PLAYING;
                        }
                        break;
                    case BTN_RESUME:
                        if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                            selection = BTN_EXIT;
                        } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                            selection = BTN_SHUFFLE;
                        } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                            state = STATE_PLAYING;
                        }
                        break;
                    case BTN_NEW_GAME:
                        if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                            selection = BTN_SHUFFLE;
                        } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                            selection = BTN_EXIT;
                        } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                            GameState.game.newGame();
                            state = STATE_PLAYING;
                        }
                        break;
                    case BTN_EXIT:
                        if (KeyState.matchesAction(KeyState.BUTTON1, keyCode)) {
                            selection = BTN_NEW_GAME;
                        } else if (KeyState.matchesAction(KeyState.BUTTON2, keyCode)) {
                            selection = BTN_RESUME;
                        } else if (KeyState.matchesAction(KeyState.BUTTON5, keyCode)) {
                            // Leaving for the menu restarts sound 0 looping, but only if something
                            // is already playing, so muted sound stays off.
                            canvas.replaceScreen(new MenuScreen(canvas, 3, 0));
                            if (MainCanvas.soundManager.isPlaying()) {
                                MainCanvas.soundManager.stop();
                                MainCanvas.soundManager.play(0, -1);
                            }
                        }
                        break;
                }
                // The pause menu repaints after any key, because the highlight may have moved.
                canvas.repaint();
                break;

            case STATE_GAME_OVER:
                if (KeyState.isLeftSoftKey(keyCode)) {
                    this.canvas.replaceScreen(new MenuScreen(this.canvas, 3, 0));
                }
                break;
        }
    }

    /**
     * A tap on the menu key pauses and saves, and the highlight is left unchanged. Board taps are
     * passed to the game only when they fall inside the viewport. The pause items act directly on
     * a tap, and on the summary only the back key responds.
     */
    public final void pointerPressed(int x, int y) {
        switch (state) {
            case STATE_PLAYING:
                if (buttons[BTN_MENU].contains(x, y)) {
                    saveSlot();
                    state = STATE_PAUSED;
                    canvas.repaint();
                } else if (GameBoard.viewport.contains(x, y)) {
                    GameState.game.pointerPressed(x, y);
                }
                break;

            case STATE_PAUSED:
                if (buttons[BTN_RESUME].contains(x, y)) {
                    state = STATE_PLAYING;
                } else if (buttons[BTN_NEW_GAME].contains(x, y)) {
                    GameState.game.newGame();
                    state = STATE_PLAYING;
                } else if (buttons[BTN_SHUFFLE].contains(x, y)) {
                    GameState.game.shuffleTiles();
                    state = STATE_PLAYING;
                } else if (buttons[BTN_EXIT].contains(x, y)) {
                    this.canvas.replaceScreen(new MenuScreen(this.canvas, 3, 0));
                }
                break;

            case STATE_GAME_OVER:
                if (buttons[BTN_BACK].contains(x, y)) {
                    this.canvas.replaceScreen(new MenuScreen(this.canvas, 3, 0));
                }
                break;
        }
    }

    /**
     * Releases reach the game only during play and only inside the board viewport.
     */
    public final void pointerReleased(int x, int y) {
        switch (state) {
            case STATE_PLAYING:
                if (GameBoard.viewport.contains(x, y)) {
                    GameState.game.pointerReleased(x, y);
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Leaves every field at its default, so the lifecycle methods that read canvas or buttons need
     * the other constructor.
     */
    public GameScreen() {
    }

    /**
     * Creates record 0 and seeds ten entries with scores 100 to 1000 for each of sessions 0, 1 and
     * 2, thirty in all. It then saves the record, and the caller must have opened it.
     */
    public static void resetScores() {
        GameState.records[0].create();

        for (int session = 0; session <= 2; session++) {
            for (int i = 0; i < 10; i++) {
                ScoreEntry entry = new ScoreEntry();
                entry.category = MenuScreen.levelCode(session);
                entry.level = 0;
                entry.score = (i + 1) * 100;
                entry.name = "365";
                GameState.highScores.add(entry, true);
            }
        }

        GameState.records[0].save();
    }

    /**
     * Opens record 0, rebuilds it with default scores if it is missing or invalid, and adds the
     * score only when it is non-zero. It then saves and closes the record, so each call pairs its
     * own open and close.
     */
    public static void addScore(int score, int session) {
        GameState.openRecord(0);
        if (!GameState.records[0].exists() || !GameState.records[0].isValid()) {
            resetScores();
        }
        if (score != 0) {
            ScoreEntry entry = new ScoreEntry();
            entry.category = MenuScreen.levelCode(session);
            entry.level = 0;
            entry.score = score;
            entry.name = "Player";
            GameState.highScores.add(entry, true);
        }
        GameState.records[0].save();
        GameState.closeRecord(0);
    }

    /**
     * Cuts text at each occurrence of delimiter and keeps empty pieces, so there is always one
     * more part than matches. For example, "a,,b" with "," gives "a", "", "b"; "a," gives "a", "";
     * and text with no match comes back as a single element. The delimiter must be non-empty for
     * the loop to advance.
     */
    public static String[] split(String text, String delimiter) {
        Vector parts = new Vector();
        int idx = text.indexOf(delimiter);

        while (idx >= 0) {
            parts.addElement(text.substring(0, idx));
            // Dropping the consumed prefix each time means the next search starts just past the
            // delimiter.
            text = text.substring(idx + delimiter.length());
            idx = text.indexOf(delimiter);
        }
        parts.addElement(text);

        String[] result = new String[parts.size()];
        if (parts.size() > 0) {
            for (int i = 0; i < parts.size(); i++) {
                result[i] = (String) parts.elementAt(i);
            }
        }
        return result;
    }
}
