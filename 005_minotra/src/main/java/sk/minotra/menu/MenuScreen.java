/*
 * Runs every menu screen of the game as one state machine: the state index decides which
 * rectangles in buttons[] are laid out, animated, painted and accepted as input. A state change
 * goes through slideOut, which sends the bottom arrows off screen. Once update sees them fully
 * out, it calls buildState, which rebuilds the rectangles and label strings and slides the arrows
 * back in. Touches become the same simulated soft-key and select presses that handleKey handles on
 * pointer release, so keys and pointer share one menu logic. Leaderboards and saved-game checks go
 * through ResourceRegistry stores: store 0 holds scores and slotIndex picks the store for a game
 * type and variant. show must run before update or paint, since it sets the spacing, arrow
 * rectangles and text wrapper they use.
 */
package sk.minotra.menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.GameResources;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.ResourceRegistry;
import sk.minotra.font.BitmapFont;
import sk.minotra.score.ScoreEntry;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;
import sk.minotra.util.TextWrapper;

/**
 * Menu screen.
 * Handles all menu states, their input and all menu animations.
 * Menu elements are kept in the buttons[] array, buttons[0] and buttons[1] are the bottom arrow buttons.
 * Buttons are selected either by keys or by pointer (touch).
 */
public final class MenuScreen implements Screen {

    /** Screen states. */
    private static final int STATE_GAME_TYPE            = 0;
    /**
     * State indices are plain ints used as switch labels in buildState, update, paint,
     * isButtonActive and handleKey. A state missing from one of those switches falls to a default
     * branch that does nothing.
     */
    private static final int STATE_EXIT_CONFIRM         = 1;
    private static final int STATE_VARIANT              = 2;
    private static final int STATE_GAME_MENU            = 3;
    private static final int STATE_NEW_GAME_CONFIRM     = 4;
    private static final int STATE_ABOUT                = 5;
    private static final int STATE_HIGHSCORES           = 6;
    private static final int STATE_CREDITS              = 7;
    private static final int STATE_RESULTS              = 8;
    private static final int STATE_QUIT                 = 9;
    private static final int STATE_MAIN_MENU            = 10;
    private static final int STATE_INSTRUCTIONS         = 11;
    private static final int STATE_SETTINGS             = 12;
    private static final int STATE_MORE_GAMES           = 13;

    /** Canvas - used for callback (repaint) */
    private MainCanvas canvas;
    /** Selected game type and variant. */
    private static int levelType;
    /**
     * Both selections are static, so they survive while a game screen replaces the menu and are
     * still set when a new menu is built; the constructor overwrites them only with nonzero
     * arguments.
     */
    private static int variant;

    /** Current menu state. */
    private int state;
    /** State built after the slide-out animation. */
    private int returnState;
    /** Quit screen timer. */
    private long timer;
    /**
     * buttons[] array.
     *  [0] [1] - bottom arrow buttons
     *  [2] - [5] - main menu ([5] only if more games are offered)
     *  [6] - [8] - game type selection
     *  [9] - [10] - variant selection
     *  [11] - [14] - game menu ([11] only if a saved game exists)
     *  [15] - [16] - settings
     *  [17] - logo (credits screen)
     */
    private Rect buttons[] = new Rect[18];

    /** Button touched by the pointer. */
    private int selected = 0;

    /** Focused button. */
    private int focus;

    /** Text box area. */
    private Rect listArea;
    /** Scrollable text area inside the text box. */
    private Rect scrollArea;
    /**
     * Wraps and scrolls the body text of the about, credits, instructions and highscore screens;
     * it uses the bitmap font, or the platform default font when the Russian flag is set.
     */
    private TextWrapper text;

    /** Leaderboard values and names. */
    private String[] scoreValues = new String[10];
    /**
     * Filled in parallel by loadScoreTable, one entry per rank; a null in scoreValues marks the
     * end of the painted list, while scoreNames keeps older entries past that point.
     */
    private String[] scoreNames = new String[10];
    /** Score earned in the last game. */
    private int earnedScore;
    /** True, if the earned score beats the best stored one. */
    private boolean newRecord;
    /** Blinking timer of the results screen. */
    private int countdown;
    /** Text scrolling velocity. */
    private int scrollVelocity;

    /**
     * Vertical center line on which every button column and text box is centered; it lies midway
     * between the bottom of the header image and the top of the arrow row, plus one margin.
     */
    private static int baseY;
    /**
     * Gap between stacked buttons, scaled from a 320-pixel-high layout: 2 * 320 / 320 = 2 pixels,
     * and 1 pixel on a 208-pixel-high screen.
     */
    private static int margin;
    /**
     * Line thickness of the scroll bar gutter frame, scaled from a 240-pixel-wide layout and kept
     * at least 1: a 176-pixel screen gives 2 * 176 / 240 = 1.
     */
    private static int borderWidth;
    /**
     * Inner space of text boxes, also scaled by width: 10 pixels at 240 wide and 7 at 176 wide,
     * since 1760 / 240 = 7.
     */
    private static int padding;
    /**
     * The four label fields are reused by every state with different meanings: button labels in
     * menu states, dialog lines in confirm states, and title, heading and score lines on the
     * results screen.
     */
    private String titleText;
    private String subtitleText;
    /**
     * Assigned only by the game type, game menu, results, main menu and more-games states; other
     * states keep whatever the previous state stored.
     */
    private String footerText;
    /**
     * Holds the fourth button label, the new-record message on the results screen, or the
     * more-games label on the quit screen; STATE_QUIT and STATE_MAIN_MENU both read it from the
     * same menu string.
     */
    private String extraText;

    /** Maximum width for menu buttons and text area. */
    private static int boxWidth;

    /** Horizontal scrolling speed of menu elements. */
    private int scrollSpeed;

    /** Arrow buttons slide speed. */
    private int slideSpeed;

    /** Menu Constructor. */
    public MenuScreen(MainCanvas canvas, int state, int levelType, int variant, int earnedScore) {

        // The screen is built fresh for each visit, so per-screen fields start empty while the
        // static selections and layout values carry over from earlier instances.
        this.canvas = canvas;
        // A zero argument keeps the earlier static choice, so an explicit 0 leaves the previous
        // type or variant in place.
        if (levelType != 0) {
            MenuScreen.levelType = levelType;
        }
        if (variant != 0) {
            MenuScreen.variant = variant;
        }
        // Only records the state; buildState runs later from show, after the sprites it measures
        // have been loaded.
        this.state = state;

        /* Set earned score. */
        this.earnedScore = earnedScore;
        /* Set text scrolling velocity. */
        scrollVelocity = 0;

        /* Set proper focus for menu screens. */
        if (state == STATE_GAME_MENU) focus = 11;
        else if (state == STATE_MAIN_MENU) focus = 2;

        /* Initialize score storage, if not present. */
        ResourceRegistry.openStore(0);
        // Store 0 holds the leaderboard; it is opened, created when missing and closed again
        // before any screen reads it.
        if (!ResourceRegistry.stores[0].exists()) {
            ResourceRegistry.stores[0].create();
            ResourceRegistry.stores[0].create();
        }
        ResourceRegistry.closeStore(0);
    }

    /**
     * Must run before the first update or paint: it loads the images, sprites and font that the
     * other methods index, and creates the arrow rectangles and the text wrapper.
     */
    public final void show() {
        /* Start music. */
        if (!canvas.isHidden()) {
            // Music starts only while the canvas is visible; resume can start it later.
            MainCanvas.sound.stopAll();
            MainCanvas.sound.play(0, -1);
        }

        /* Preload images, sprites and font. */
        GameResources.loadImages(new int[]{10, 12, 13, 11, 14, 28, 1, 29});

        GameResources.loadSprites(new int[]{2, 0, 1, 3});

        if (!GameResources.russian) {
            GameResources.loadFont(0);
        }

        /* Set spacing for menu and button elements. */
        margin = 2 * MainCanvas.screenHeight / 320;
        borderWidth = 2 * MainCanvas.screenWidth / 240;
        padding = 10 * MainCanvas.screenWidth / 240;
        // The clamp keeps the gutter frame visible on screens narrower than 120 pixels, where the
        // scaled value would be 0.
        if (borderWidth < 1) {
            borderWidth = 1;
        }

        // dx and dy are one arrow cell plus a margin and become the arrow rectangle size, so the
        // slide step of width / 4 in buildState depends on this sprite.
        int dx = GameResources.sprites[1].getWidth() + margin;
        int dy = GameResources.sprites[1].getHeight() + margin;
        // Example: a 320-high screen with dy = 40, header height h = 80 and margin 2 gives baseY =
        // 80 + (320 - 40 - 80) / 2 + 2 = 182.
        int h = GameResources.images[11].getHeight();
        /* Vertical center of text-box. */
        baseY = h + (MainCanvas.screenHeight - dy - h) / 2 + margin;

        /* LEFT and RIGHT bottom arrows start off the screen. */
        buttons[0] = new Rect((dx * -3) / 2, MainCanvas.screenHeight - dy, dx, dy);
        // Each arrow starts half its width beyond its edge. With dx = 40 the left one sits at x =
        // -60 and the right one at screenWidth + 20, the same off-screen limits that update clamps
        // to when sliding out.
        buttons[1] = new Rect(MainCanvas.screenWidth + dx / 2, MainCanvas.screenHeight - dy, dx, dy);

        // The Russian build draws text with the platform default font in white instead of the
        // bitmap font.
        if (GameResources.russian) {
            text = new TextWrapper(Font.getDefaultFont());
            text.setColor(0xFFFFFF);
        } else {
            GameResources.loadFont(0);
            text = new TextWrapper(GameResources.fonts[0]);
        }

        scrollSpeed = 0;

        // Building the first state also sets slideSpeed positive, so the arrows slide in during
        // the first updates.
        buildState(state);
    }

    /**
     * Releases the shared game resources, so show must run again before this screen can paint.
     */
    public final void hide() {
        /* Unload menu resources. */
        GameResources.unloadAll();
        /* Set music off. */
        MainCanvas.sound.stopAll();
    }

    public final void pause() {
    }

    /**
     * Restarts track 0 only when sound is enabled; pause does nothing, so nothing else is undone
     * here.
     */
    public final void resume() {
        if (MainCanvas.sound.isSoundEnabled()) {
            MainCanvas.sound.play(0, -1);
        }
    }

    /**
     * Get leaderboard category for a game type and variant.
     * @param type
     * @param variant
     * @return
     */
    public static int slotIndex(int type, int variant) {

        // Maps the three game types and two variants to slots 1 to 6; for example, type 1 with
        // variant 1 gives 4. Any nonzero variant counts as the second one, and an unknown type
        // gives -1. The value serves both as the leaderboard category and as the index of the
        // saved-game store, and slot 0 stays free for the score store.
        switch (type) {
            case 0: {
                if (variant == 0) return 1;
                return 2;
            }
            case 1: {
                if (variant == 0) return 3;
                return 4;
            }
            case 2: {
                if (variant == 0) return 5;
                return 6;
            }
            default:
                return -1;
        }
    }

    /**
     * Animate buttons out and switch to another state.
     * @param destState State built at the end of the animation.
     */
    private void slideOut(final int destState) {

        // A negative speed of a quarter arrow width moves the arrows out in update. With 40-pixel
        // arrows the left one steps 0, -10 and so on to -70, where it is clamped to -60 and update
        // calls buildState(returnState). Callers set scrollSpeed themselves.
        slideSpeed = -(buttons[0].width >> 2);

        // Kept until the arrows are off screen; a second slideOut before then replaces the
        // destination.
        returnState = destState;
    }

    /**
     * Use this method to build current screen elements.
     * It sets buttons positions, widths and texts for the screen.
     * @param state
     */
    private void buildState(final int state) {

        // The state is stored first, since isButtonActive and the animation methods read
        // this.state once the new rectangles exist.
        this.state = state;

        /* Arrow transition speed is 1/4 of button width. */
        slideSpeed = buttons[0].width >> 2;

        // Horizontal motion belongs only to the outgoing screen; the new rectangles just widen
        // from their narrow start to boxWidth.
        scrollSpeed = 0;

        switch (state) {

            case STATE_GAME_TYPE: {

                /* Max button width is 6 button squares. */
                boxWidth = 6 * GameResources.sprites[0].getWidth();

                // Buttons start 1.5 sprite cells wide, and animateButtons widens them one cell per
                // frame: with 16-pixel cells the widths are 24, 40, 56, 72, 88 and then 96,
                // clamped to boxWidth.
                int tx = 3 * GameResources.sprites[0].getWidth() / 2;
                int ty = GameResources.sprites[0].getHeight();
                /* Center the buttons horizontally. */
                int x = (MainCanvas.screenWidth - tx) >> 1;
                // Centers three stacked buttons on baseY. Their total height is 3 * ty + 2 *
                // margin, so the top sits half of that above baseY; with ty = 30 and margin 2 it
                // is at baseY - 47.
                int y = baseY - ((ty * 3) / 2) - margin;

                buttons[6] = new Rect(x, y, tx, ty);
                y += ty + margin;
                buttons[7] = new Rect(x, y, tx, ty);
                y += ty + margin;
                buttons[8] = new Rect(x, y, tx, ty);

                // Labels for buttons 6, 7 and 8 in that order; paint draws titleText, subtitleText
                // and footerText on them.
                titleText = GameResources.menuData[0].getString(7);
                subtitleText = GameResources.menuData[0].getString(8);
                footerText = GameResources.menuData[0].getString(9);
            } break;

            case STATE_EXIT_CONFIRM: {
                /* Smaller text box on narrow screens. */
                if (MainCanvas.screenWidth == 176) {
                    // On a 176-pixel-wide screen the dialog is 5 by 2 panel cells instead of 8 by
                    // 3; setTextArea multiplies these by the panel sprite size.
                    setTextArea(5, 2);
                }
                else {
                    setTextArea(8, 3);
                }
                titleText = GameResources.menuData[0].getString(4);
                // The empty literal makes paint draw only the title, centered in the dialog.
                subtitleText = "";
            }
            break;

            case STATE_VARIANT: {

                boxWidth = 6 * GameResources.sprites[0].getWidth();

                int tx = 3 * GameResources.sprites[0].getWidth() / 2;
                int ty = GameResources.sprites[0].getHeight();
                int x = (MainCanvas.screenWidth - tx) >> 1;
                // Two buttons total 2 * ty + margin in height, so the top sits ty + margin / 2
                // above baseY to center them.
                int y = baseY - ty - margin / 2;

                buttons[9] = new Rect(x, y, tx, ty);
                buttons[10] = new Rect(x, y + (ty + margin), tx, ty);

                titleText = GameResources.menuData[0].getString(11);
                subtitleText = GameResources.menuData[0].getString(12);
            }
            break;

            case STATE_GAME_MENU: {

                boxWidth = 6 * GameResources.sprites[0].getWidth();

                int tx = 3 * GameResources.sprites[0].getWidth() / 2;
                int ty = GameResources.sprites[0].getHeight();
                int x = (MainCanvas.screenWidth - tx) >> 1;
                int y;

                // The saved-game store of the current slot is opened to test whether a game
                // exists; the first button appears only when it does.
                int slot = slotIndex(levelType, variant);
                ResourceRegistry.openStore(slot);
                /* If a game is saved, add the first button, otherwise leave it out. */
                if (ResourceRegistry.stores[slot].exists()) {
                    // Four buttons span 4 * ty + 3 * margin, so the top sits 2 * ty + 3 * margin /
                    // 2 above baseY; with ty = 30 and margin 2 that is baseY - 63.
                    y = baseY - (ty << 1) - 3 * margin / 2;
                    buttons[11] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                }
                else {
                    y = baseY - ((ty * 3) / 2) - margin;
                    // A null buttons[11] is what paint, isButtonActive and the key handling check
                    // for the missing first option.
                    buttons[11] = null;

                    /* Switch focus if needed. */
                    if (this.focus == 11) {
                        // Focus moves to the next button so the select key never targets the
                        // removed one.
                        this.focus = 12;
                    }
                }

                buttons[12] = new Rect(x, y, tx, ty);
                y += ty + margin;
                buttons[13] = new Rect(x, y, tx, ty);
                y += ty + margin;
                buttons[14] = new Rect(x, y, tx, ty);

                titleText = GameResources.menuData[0].getString(17);
                subtitleText = GameResources.menuData[0].getString(18);
                footerText = GameResources.menuData[0].getString(19);
                extraText = GameResources.menuData[0].getString(20);
            }
            break;

            case STATE_NEW_GAME_CONFIRM: {
                // The dialog size comes from Layout constants counted in panel cells.
                setTextArea(Layout.DIALOG_WIDTH, Layout.DIALOG_HEIGHT);

                titleText = GameResources.menuData[0].getString(14);
                subtitleText = "";
            }
            break;

            case STATE_ABOUT: {
                setTextArea(Layout.TEXT_WIDTH, Layout.TEXT_HEIGHT);

                Layer t = GameResources.sprites[3];
                // The text column starts one padding inside the left edge of the final box width
                // and leaves room on the right for padding, the scroll bar sprite and its gap.
                // scrollArea stays fixed while listArea widens, which is why paint clips text to
                // their intersection.
                scrollArea = new Rect(listArea.centerX() - (boxWidth >> 1) + padding, listArea.y + padding, boxWidth - padding * 3 - t.getWidth(), listArea.height - (padding << 1));

                String newString = GameResources.menuData[0].getString(29);

                String moreGames;
                try {
                    // The locale code picks which localized URL property is read, and any other
                    // language falls back to the English one; a failed read leaves moreGames null.
                    if (GameResources.language == "pt") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
                    } else if (GameResources.language == "es") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
                    } else if (GameResources.language == "fr") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
                    } else if (GameResources.language == "de") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
                    } else if (GameResources.language == "it") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
                    } else {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
                    }
                } catch (Exception e) {
                    moreGames = null;
                }

                String buySetup;
                try {
                    // The buy setup is a comma-separated list from the application properties; a
                    // missing or failed read means no more-games line.
                    buySetup = GameMidlet.instance.getAppProperty("C2M-BuySetup");
                } catch (Exception e) {
                    buySetup = null;
                }

                // The extra line is added only when an item of the list starts with menu and a URL
                // exists, the same condition that adds the fourth main-menu button.
                if (listContains(buySetup, "menu") && moreGames != null) {
                    newString += "\n" + GameResources.menuData[0].getString(41);
                }
                newString += "\n" + GameResources.menuData[0].getString(43);

                /* Set text wrapper. */
                text.wrapText(newString, scrollArea.width);
                /* Scroll set just to text beginning. */
                text.setScrollOffset(0);
            }
            break;

            case STATE_HIGHSCORES: {
                setTextArea(Layout.TEXT_WIDTH, Layout.TEXT_HEIGHT);

                Layer t = GameResources.sprites[3];
                // Uses the same text column as the about screen, so the score table and scroll bar
                // line up the same way.
                scrollArea = new Rect(listArea.centerX() - (boxWidth >> 1) + padding, listArea.y + padding, boxWidth - padding * 3 - t.getWidth(), listArea.height - (padding << 1));

                // loadScoreTable needs scrollArea set first, since it wraps placeholder lines to
                // that width.
                loadScoreTable();
                text.setScrollOffset(0);
            }
            break;

            case STATE_CREDITS: {
                setTextArea(Layout.TEXT_WIDTH, Layout.TEXT_HEIGHT);

                /* Text starts two lines lower, the title line is next to the logo. */
                Layer t = GameResources.sprites[3];
                // The column starts two lines lower than on other text screens and subtracts two
                // paddings instead of three, so it is one padding wider. Paint then puts the
                // scroll bar directly at its right edge, so the bar lands where it does on the
                // other screens.
                scrollArea = new Rect(listArea.centerX() - (boxWidth >> 1) + padding, listArea.y + padding + (text.getLineHeight() << 1),
                        boxWidth - (padding << 1) - t.getWidth(), listArea.height - (padding << 1) - (text.getLineHeight() << 1));

                Image logo = GameResources.images[28];
                // buttons[17] only records the logo position and size; paint moves its x with
                // scrollArea and draws the title to its right.
                buttons[17] = new Rect(scrollArea.x, listArea.y + padding, logo.getWidth(), logo.getHeight());

                // The title combines the application name and version from the application
                // properties, separated by a comma.
                titleText = GameMidlet.instance.getAppProperty("MIDlet-Name") + ", "
                        + GameMidlet.instance.getAppProperty("MIDlet-Version");
                String newString = "Developed By:\n" + GameMidlet.instance.getAppProperty("MIDlet-Vendor");
                newString += "\nVisit us at:\nsample-studio.example";
                newString += "\n\nSupport contact:\nsupport@sample-studio.example\n\u00a9 Sample Studio, 2012.";

                text.wrapText(newString, scrollArea.width);
                text.setScrollOffset(0);
            }
            break;

            case STATE_RESULTS: {
                // Building this state writes the earned score to the leaderboard, so it must be
                // built once per finished game.
                setTextArea(Layout.RESULT_WIDTH, Layout.RESULT_HEIGHT);

                newRecord = false;
                // Start of the new-record blink cycle; update counts it down by each frame's
                // delta.
                countdown = 300;

                ResourceRegistry.openStore(0);
                // A failed load is treated as a missing leaderboard and replaced with default
                // entries, which fillDefaultScores saves.
                if (!ResourceRegistry.stores[0].load()) {
                    fillDefaultScores();
                }

                // The first entry of the category is taken as the best score. With no entries the
                // best counts as 0, so any positive score is a new record.
                Vector scores = ResourceRegistry.scoreStore.getScores(slotIndex(levelType, variant));
                int count = 0;
                if (scores != null) {
                    count = scores.size();
                }
                /* New record, if the earned score beats the best stored one. */
                if ((count > 0 ? ((ScoreEntry) scores.elementAt(0)).score : 0) < earnedScore) {
                    newRecord = true;
                }

                // A zero score is not stored; the record test above has already run and can only
                // flag scores above the best.
                if (earnedScore != 0) {
                    ScoreEntry score = new ScoreEntry();
                    score.category = slotIndex(levelType, variant);
                    score.bonus = 0;
                    score.score = earnedScore;
                    score.name = GameResources.menuData[0].getString(45);
                    ResourceRegistry.scoreStore.add(score, true);
                }
                // The store is saved and closed before the message is chosen, so it is not left
                // open while the results screen shows.
                ResourceRegistry.stores[0].save();
                ResourceRegistry.closeStore(0);

                int message;
                // Message 13 is shown when the board of the played type reports time up, and
                // message 15 otherwise, including for an unknown type.
                if (levelType == 0 && ResourceRegistry.blocksBoard.isTimeUp()) {
                    message = 13;
                } else if (levelType == 1 && ResourceRegistry.barsBoard.isTimeUp()) {
                    message = 13;
                } else if (levelType == 2 && ResourceRegistry.gemsBoard.isTimeUp()) {
                    message = 13;
                } else {
                    message = 15;
                }

                titleText = GameResources.menuData[0].getString(message);
                subtitleText = GameResources.menuData[0].getString(25).toUpperCase();
                // The score line is formatted by BitmapFont and painted starting at the box
                // center.
                footerText = BitmapFont.formatNumber(earnedScore);
                extraText = GameResources.menuData[0].getString(16);
            }
            break;

            case STATE_QUIT: {

                boxWidth = 6 * GameResources.sprites[0].getWidth();

                int ty = GameResources.sprites[0].getHeight();

                // Cleared first, so the more-games button exists only when the buy setup list has
                // an exit item and a URL is present.
                buttons[5] = null;

                String moreGames;
                try {
                    if (GameResources.language == "pt") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
                    } else if (GameResources.language == "es") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
                    } else if (GameResources.language == "fr") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
                    } else if (GameResources.language == "de") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
                    } else if (GameResources.language == "it") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
                    } else {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
                    }
                } catch (Exception e) {
                    moreGames = null;
                }

                String buySetup;
                try {
                    buySetup = GameMidlet.instance.getAppProperty("C2M-BuySetup");
                } catch (Exception e) {
                    buySetup = null;
                }

                if (listContains(buySetup, "exit") && moreGames != null) {
                    // The button spans boxWidth from the left edge in the bottom row.
                    buttons[5] = new Rect(0, MainCanvas.screenHeight - ty, boxWidth, ty);
                }

                extraText = GameResources.menuData[0].getString(27);

                /* Stay longer, if the more games button is shown. */
                if (buttons[5] == null) {
                    // Time before update closes the application; the longer 5000 is used when the
                    // button is offered so there is time to press it.
                    timer = 2000;
                } else {
                    timer = 5000;
                }
            }
            break;

            case STATE_MAIN_MENU: {

                boxWidth = 6 * GameResources.sprites[0].getWidth();

                int tx = 3 * GameResources.sprites[0].getWidth() / 2;
                int ty = GameResources.sprites[0].getHeight();
                int x = (MainCanvas.screenWidth - tx) >> 1;
                int y;

                String moreGames;
                try {
                    if (GameResources.language == "pt") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
                    } else if (GameResources.language == "es") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
                    } else if (GameResources.language == "fr") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
                    } else if (GameResources.language == "de") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
                    } else if (GameResources.language == "it") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
                    } else {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
                    }
                } catch (Exception e) {
                    moreGames = null;
                }

                String buySetup;
                try {
                    buySetup = GameMidlet.instance.getAppProperty("C2M-BuySetup");
                } catch (Exception e) {
                    buySetup = null;
                }

                /* Four buttons, if more games are offered in the menu, otherwise three. */
                if (listContains(buySetup, "menu") && moreGames != null) {
                    // Same four-button spacing as the game menu, with buttons[5] holding the
                    // more-games entry.
                    y = baseY - (ty << 1) - 3 * margin / 2;
                    buttons[2] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                    buttons[3] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                    buttons[4] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                    buttons[5] = new Rect(x, y, tx, ty);
                } else {
                    y = baseY - ((ty * 3) / 2) - margin;
                    buttons[2] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                    buttons[3] = new Rect(x, y, tx, ty);
                    y += ty + margin;
                    buttons[4] = new Rect(x, y, tx, ty);
                    // A null buttons[5] drops the fourth entry from painting, hit testing and
                    // focus wrapping.
                    buttons[5] = null;
                }

                titleText = GameResources.menuData[0].getString(26);
                subtitleText = GameResources.menuData[0].getString(28);
                footerText = GameResources.menuData[0].getString(10);
                extraText = GameResources.menuData[0].getString(27);
            } break;

            case STATE_INSTRUCTIONS: {
                setTextArea(Layout.TEXT_WIDTH, Layout.TEXT_HEIGHT);

                Layer t = GameResources.sprites[3];
                scrollArea = new Rect(listArea.centerX() - (boxWidth >> 1) + padding, listArea.y + padding, boxWidth - padding * 3 - t.getWidth(), listArea.height - (padding << 1));

                // An unknown levelType leaves the text empty.
                String newString = "";
                switch (levelType) {
                    case 0: {
                        String head;
                        if (variant == 0) {
                            head = GameResources.menuData[0].getString(1);
                        } else {
                            head = GameResources.menuData[0].getString(2);
                        }
                        // Each instruction text is a variant heading, a blank line and then the
                        // rules text for the game type.
                        newString = head + "\n\n" + GameResources.menuData[0].getString(33);
                        break;
                    }
                    case 1: {
                        String head;
                        if (variant == 0) {
                            head = GameResources.menuData[0].getString(21);
                        } else {
                            head = GameResources.menuData[0].getString(22);
                        }
                        newString = head + "\n\n" + GameResources.menuData[0].getString(34);
                        break;
                    }
                    case 2: {
                        String head;
                        if (variant == 0) {
                            head = GameResources.menuData[0].getString(23);
                        } else {
                            head = GameResources.menuData[0].getString(24);
                        }
                        newString = head + "\n\n" + GameResources.menuData[0].getString(35);
                        break;
                    }
                    default:
                        break;
                }

                text.wrapText(newString, scrollArea.width);
                text.setScrollOffset(0);
            }
            break;

            case STATE_SETTINGS: {

                boxWidth = 6 * GameResources.sprites[0].getWidth();

                int tx = 3 * GameResources.sprites[0].getWidth() / 2;
                int ty = GameResources.sprites[0].getHeight();
                int x = (MainCanvas.screenWidth - tx) >> 1;
                // Same two-button centering as the variant screen.
                int y = baseY - ty - margin / 2;

                buttons[15] = new Rect(x, y, tx, ty);
                y += ty + margin;
                buttons[16] = new Rect(x, y, tx, ty);

                // The labels show the current music and sound settings by appending one of two
                // status strings; handleKey rebuilds them the same way when a setting is toggled.
                titleText = GameResources.menuData[0].getString(36);
                if (MainCanvas.sound.isMusicEnabled()) {
                    titleText += (" " + GameResources.menuData[0].getString(38));
                }
                else {
                    titleText += (" " + GameResources.menuData[0].getString(39));
                }

                subtitleText = GameResources.menuData[0].getString(37);
                if (MainCanvas.sound.isSoundEnabled()) {
                    subtitleText += (" " + GameResources.menuData[0].getString(38));
                }
                else {
                    subtitleText += (" " + GameResources.menuData[0].getString(39));
                }
            }
            break;

            case STATE_MORE_GAMES: {
                // A fixed height of 4 panel cells holds the three message lines.
                setTextArea(Layout.DIALOG_WIDTH, 4);

                String newString = GameResources.menuData[0].getString(44);

                /* The message has three lines. */
                titleText = newString.substring(0, newString.indexOf('\n'));
                // The message needs at least one line break, since substring(0, -1) throws without
                // one. The title is everything before the first break, the subtitle runs from the
                // first break up to the last, and the footer from the last break to the end, both
                // keeping the break character at their start.
                subtitleText = newString.substring(newString.indexOf('\n'), newString.lastIndexOf('\n'));
                footerText = newString.substring(newString.lastIndexOf('\n'));
            }
            break;

            default:
            break;
        }

        /* Run garbage collector for unused objects. */
        System.gc();
    }

    /**
     * Walks a comma-separated list, trimming each item and testing whether it starts with match,
     * so a longer item such as menus also matches menu. For the list exit, menu and the match
     * menu, the first pass fails; the text after the comma is then trimmed to menu and the second
     * pass returns true. A null list returns false.
     */
    private static boolean listContains(String listText, String match) {

        if (listText == null) {
            return false;
        }

        /* Check each item of the list - separator is a comma. */
        int cit = 0;
        String val;
        do {
            val = listText.trim();
            if (val.startsWith(match)) {
                return true;
            }
            // Only the text after the first comma is kept; when no comma is left the list is
            // emptied and the loop ends.
            cit = val.indexOf(",");
            if (cit < 0) {
                listText = "";
            } else {
                listText = val.substring(cit + 1, val.length());
            }
        } while (listText != "");

        return false;
    }

    /**
     * Set text box width and height.
     * @param value Width multiplier (scaled by text panel sprite width).
     * @param height Height multiplier (scaled by text panel sprite height).
     */
    private void setTextArea(final int value, final int height) {

        /* Maximum text box width. */
        boxWidth = value * GameResources.sprites[2].getWidth();

        // The box starts two panel cells wide, and animateTextArea widens it by one cell per frame
        // up to boxWidth; for value 8 and 20-pixel cells the widths are 40, 60 and so on up to
        // 160, over six frames.
        int tx = 2 * GameResources.sprites[2].getWidth();
        // The height is final at once; only the width animates.
        int ty = height * GameResources.sprites[2].getHeight();
        /* Center-align text box to the screen center. */
        int x = (MainCanvas.screenWidth - tx) >> 1;
        /* Center-align text-box to given baseY. */
        int y = baseY - (ty >> 1);

        // A new rectangle is made each time, so the widening restarts whenever a text state is
        // built.
        listArea = new Rect(x, y, tx, ty);
    }

    /**
     * Recreates store 0 and adds ten entries to each of the six categories, scoring 1000 up to
     * 10000, then saves the store.
     */
    private static void fillDefaultScores() {

        // Both callers open store 0 before calling this.
        ResourceRegistry.stores[0].create();
        /* Create default scores for all game types and variants. */
        for (int tlacko = 0; tlacko <= 2; tlacko++) {
            for (int panak = 0; panak <= 1; panak++) {
                for (int hore = 0; hore < 10; hore++) {
                    ScoreEntry score = new ScoreEntry();
                    // Categories come from slotIndex, the same mapping the results and highscore
                    // screens use to read them back.
                    score.category = slotIndex(tlacko, panak);
                    score.bonus = 0;
                    score.score = (hore + 1) * 1000;
                    score.name = "Sample";
                    ResourceRegistry.scoreStore.add(score, true);
                }
            }
        }
        ResourceRegistry.stores[0].save();
    }

    /**
     * Opens store 0 and fills in defaults if it cannot load. It then copies at most ten entries of
     * the current category into the parallel arrays and closes the store again.
     */
    private void loadScoreTable() {

        /* Read leaderboard values from RMS. */
        ResourceRegistry.openStore(0);

        if (!ResourceRegistry.stores[0].load()) {
            fillDefaultScores();
        }

        Vector scores = ResourceRegistry.scoreStore.getScores(slotIndex(levelType, variant));

        int count = 0;
        if (scores != null) {
            count = scores.size();
        }
        // At most ten ranks are shown, matching the size of the arrays.
        if (count > 10) {
            count = 10;
        }

        for (int hore = 0; hore < 10; hore++) {
            if (hore < count) {
                ScoreEntry item = (ScoreEntry) scores.elementAt(hore);
                scoreNames[hore] = item.name;
                scoreValues[hore] = Integer.toString(item.score);
            } else {
                // A null value ends the painted list; the name slot is not cleared.
                scoreValues[hore] = null;
            }
        }

        /* Wrap empty lines, so the text height matches the score list. */
        StringBuffer lines = new StringBuffer();
        // Takes count - 1 line breaks from the ten-character string: 10 scores give 9 breaks, that
        // is ten lines, and zero scores give an empty string.
        lines.append("\n\n\n\n\n\n\n\n\n\n".toCharArray(), 0, count < 1 ? 0 : count - 1);

        text.wrapText(lines.toString(), scrollArea.width);

        ResourceRegistry.closeStore(0);
    }

    /**
     * Runs once per frame. It advances the animation of the current state, then the arrow slide,
     * and repaints only if something moved or blinked. delta is subtracted from the blink and quit
     * timers.
     */
    public final void update(long delta) {

        boolean forcePaint = false;

        switch (state) {
            case STATE_GAME_TYPE:
            case STATE_VARIANT:
            case STATE_GAME_MENU:
            case STATE_MAIN_MENU:
                forcePaint = animateButtons();
            break;

            case STATE_EXIT_CONFIRM:
            case STATE_NEW_GAME_CONFIRM:
            case STATE_MORE_GAMES:
                forcePaint = animateTextArea();
            break;

            case STATE_ABOUT:
            case STATE_HIGHSCORES:
            case STATE_CREDITS:
            case STATE_INSTRUCTIONS: {

                // Box animation and scrolling are computed separately, and either one forces a
                // repaint.
                boolean animating = animateTextArea();
                boolean scrolled = false;

                // A negative velocity scrolls toward the top; the offset is not clamped here.
                if (scrollVelocity < 0) {
                    /* Scroll content up. */
                    text.setScrollOffset(text.getScrollOffset() + scrollVelocity);

                    // The velocity loses a quarter each frame with integer division: -20 becomes
                    // -15, -12, -9, -7, -6, -5, -4, -3 and then stops.
                    scrollVelocity -= scrollVelocity / 4;
                    if (scrollVelocity > -4) scrollVelocity = 0;

                    scrolled = true;
                }

                // The key branches hang off this test, so holding a key has no effect while a
                // downward fling is still moving.
                if (scrollVelocity > 0) {
                    /* Scroll content down. */
                    int position = text.getScrollOffset() + scrollVelocity;

                    /* Test for bottom scroll limit. */
                    int bottom = text.getContentHeight() - scrollArea.height;
                    // Content shorter than the column gives a negative limit, which is clamped to
                    // 0 so the text cannot move; 300 pixels of content in a 120-pixel column allow
                    // offsets up to 180.
                    if (bottom < 0) bottom = 0;

                    if (position > bottom) position = bottom;
                    text.setScrollOffset(position);

                    // Same quarter decay as above: 20 becomes 15, 12, 9, 7, 6, 5, 4, 3 and stops
                    // below 4.
                    scrollVelocity -= scrollVelocity / 4;
                    if (scrollVelocity < 4) scrollVelocity = 0;

                    scrolled = true;
                }
                else if (KeyState.isActionHeld(1)) {
                    /* Up key scrolls by half a line. */
                    int mez = text.getScrollOffset();
                    // Moves half a line per frame while the key is held; with an 18-pixel line
                    // that is 9 pixels.
                    mez -= text.getLineHeight() >> 1;
                    text.setScrollOffset(mez);
                    scrolled = true;
                }
                else if (KeyState.isActionHeld(2)) {
                    /* Down key scrolls by half a line. */
                    int mez = text.getScrollOffset();
                    mez += text.getLineHeight() >> 1;
                    int bottom = text.getContentHeight() - scrollArea.height;
                    if (bottom < 0) {
                        bottom = 0;
                    }
                    if (mez > bottom) {
                        mez = bottom;
                    }
                    text.setScrollOffset(mez);
                    scrolled = true;
                }

                forcePaint = animating | scrolled;
            }
            break;

            case STATE_RESULTS: {
                boolean animating = animateTextArea();
                boolean blink = false;

                /* Blink the new record message. */
                if (newRecord) {
                    // The first phase counts the initial 300 down once; the record message shows
                    // while countdown is positive.
                    if (countdown >= 0) {
                        countdown -= delta;
                        if (countdown < 0) {
                            blink = true;
                        }
                    }
                    else {
                        countdown -= delta;
                        // Below -300 the value is moved up by 600 into the positive range, so the
                        // message alternates roughly 300 on and 300 off; for example, -310 becomes
                        // 290.
                        if (countdown < -300) {
                            countdown += 600;
                            blink = true;
                        }
                    }
                }

                forcePaint = animating | blink;
            }
            break;

            case STATE_QUIT: {
                // The timer counts down each frame; the first update after it is no longer
                // positive calls quit.
                if (timer > 0) {
                    timer -= delta;
                } else {
                    /* Close app. */
                    GameMidlet.quit();
                }
            } break;

            case STATE_SETTINGS:
                forcePaint = animateButtons();
            break;

            default:
            break;
        }

        /* Move arrow buttons. */
        boolean sliding = false;
        // Both arrows move by the same step in opposite directions; on slide-in the left one stops
        // at x = 0 and the right one flush with the right edge.
        if (slideSpeed > 0) {
            buttons[0].x += slideSpeed;
            buttons[1].x -= slideSpeed;
            if (buttons[0].x > 0) {
                buttons[0].x = 0;
                buttons[1].x = MainCanvas.screenWidth - buttons[1].width;
                slideSpeed = 0;
            }
            sliding = true;
        }
        else if (slideSpeed < 0) {
            buttons[0].x += slideSpeed;
            buttons[1].x -= slideSpeed;
            // Once the left arrow is more than 1.5 widths off screen, both arrows are set to their
            // exact off-screen positions before the next state is built. buildState then makes
            // slideSpeed positive, so they slide back in.
            if (buttons[0].x < -3 * buttons[0].width / 2) {
                buttons[0].x = -3 * buttons[0].width / 2;
                buttons[1].x = MainCanvas.screenWidth + (buttons[1].width >> 1);
                slideSpeed = 0;
                /* When arrows are off the screen, screen content can be switched. */
                buildState(returnState);
            }
            sliding = true;
        }

        /* Repaint the whole canvas, if animation is running. */
        if (forcePaint | sliding) {
            canvas.repaint();
        }
    }

    /**
     * Scale and move menu buttons.
     * @return True, if at least one button is animating.
     */
    private boolean animateButtons() {

        boolean value = false;

        // Walks all slots from the end, skipping 0, 1, 17 and any slot unused by the current state
        // or null, so rectangles left over from earlier states are ignored.
        int i = buttons.length;
        while (--i >= 0) {

            /* Arrow buttons and the logo are not animated here. */
            if (i == 0 || i == 1 || i == 17) {
                continue;
            }

            if (!isButtonActive(i) || buttons[i] == null) {
                continue;
            }
            // Widens around the current center by one cell per frame until boxWidth is reached.
            if (buttons[i].width < boxWidth) {
                int cx = buttons[i].centerX();
                buttons[i].width += GameResources.sprites[0].getWidth();
                if (buttons[i].width > boxWidth) {
                    buttons[i].width = boxWidth;
                }
                buttons[i].x = cx - (buttons[i].width >> 1);

                value = true;
            }

            /* Move horizontally. */
            if (scrollSpeed != 0) {
                // Each visible button moves by the current speed, and the speed grows by width /
                // 16 after each button, so buttons handled later in the loop move further in the
                // same frame. With 96-pixel buttons and speed -1 the steps are -1, -7, -13 and so
                // on.
                buttons[i].x += scrollSpeed;
                scrollSpeed += (scrollSpeed < 0 ? -buttons[i].width >> 4 : buttons[i].width >> 4);

                /* Keep animating while visible. */
                if (buttons[i].x < MainCanvas.screenWidth && buttons[i].right() > 0) {
                    value = true;
                }
            }
        }

        /* Stop scrolling, if nothing is animating anymore. */
        if (!value) {
            scrollSpeed = 0;
        }

        return value;
    }

    /**
     * Scale and move text box and scroller.
     * @return True, if the text box is animating.
     */
    private boolean animateTextArea() {

        boolean value = false;

        /* Scale text-box */
        if (listArea.width < boxWidth) {
            // Grows by one panel cell per frame around the current center, as animateButtons does
            // for buttons.
            int cx = listArea.centerX();
            listArea.width += GameResources.sprites[2].getWidth();
            if (listArea.width > boxWidth) listArea.width = boxWidth;
            listArea.x = cx - (listArea.width >> 1);

            value = true;
        }

        /* Move horizontally. */
        if (scrollSpeed != 0) {
            listArea.x += scrollSpeed;
            // The speed grows by width / 16 each frame; a 160-pixel box starting at speed 1 moves
            // 1, then 11, then 21 pixels and so on.
            scrollSpeed += (scrollSpeed < 0 ? -listArea.width >> 4 : listArea.width >> 4);

            /* Test for text box visibility, stop it, if not visible anymore. */
            if (listArea.x < MainCanvas.screenWidth && listArea.right() > 0) {
                value = true;
            }
            else {
                // Once the box has left the screen it stops moving and no longer reports animation
                // in later frames.
                scrollSpeed = 0;
            }

            /* Text area follows the text box. */
            if (scrollArea != null) {
                Layer t = GameResources.sprites[3];
                // Recenters the text column plus the scroll bar width on the moving box, so the
                // text slides with it.
                scrollArea.x = listArea.centerX() - ((scrollArea.width + t.getWidth()) >> 1);
            }
        }

        return value;
    }

    /**
     * Draws the shared background, corner images, header and badge, then the parts of the current
     * state. Each branch that narrows the clip restores the full-screen clip, so later drawing is
     * not cut off.
     */
    public final void paint(Graphics graphics) {

        /* Draw background image. */
        graphics.drawImage(GameResources.images[10], 0, 0, Graphics.TOP | Graphics.LEFT);

        /* Draw bottom corner images. */
        if (GameResources.images[12] != null) {
            // Corner images are optional and are skipped when null.
            graphics.drawImage(GameResources.images[12], 0, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (GameResources.images[13] != null) {
            graphics.drawImage(GameResources.images[13], MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        /* Center header and badge together. */
        int x = (MainCanvas.screenWidth - (GameResources.images[11].getWidth() + GameResources.images[29].getWidth())) >> 1;

        // Header and badge are centered as a pair; when the pair is wider than the screen the
        // header is pinned to x = 0.
        graphics.drawImage(GameResources.images[11], x < 0 ? 0 : x, 0, Graphics.TOP | Graphics.LEFT);

        // The badge is right-anchored at the end of the pair, clamped to the screen edge, and
        // bottom-aligned with the header.
        x = x + GameResources.images[11].getWidth() + GameResources.images[29].getWidth();
        if (x > MainCanvas.screenWidth) {
            x = MainCanvas.screenWidth;
        }

        graphics.drawImage(GameResources.images[29], x, GameResources.images[11].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        switch (state) {
            case STATE_GAME_TYPE: {
                paintSideArrows(graphics);

                Sprite s = GameResources.sprites[0];
                SplashScreen.paintTopRow(graphics, s, buttons[6]);
                SplashScreen.paintTopRow(graphics, s, buttons[7]);
                SplashScreen.paintTopRow(graphics, s, buttons[8]);

                // All three buttons share x and width, so one clip keeps the labels inside the
                // button column while the buttons are still narrow during the widening.
                graphics.setClip(buttons[6].x, 0, buttons[6].width, MainCanvas.screenHeight);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    // MIDP text drawing does not accept a VCENTER anchor, so default-font labels
                    // are top-anchored half a font height above the button center.
                    graphics.drawString(titleText, buttons[6].centerX(), buttons[6].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(subtitleText, buttons[7].centerX(), buttons[7].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(footerText, buttons[8].centerX(), buttons[8].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    BitmapFont font = GameResources.fonts[0];
                    // The bitmap font supports vertical centering directly.
                    font.drawString(graphics, titleText, buttons[6].centerX(), buttons[6].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, subtitleText, buttons[7].centerX(), buttons[7].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, footerText, buttons[8].centerX(), buttons[8].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                break;
            }

            case STATE_EXIT_CONFIRM:
            case STATE_NEW_GAME_CONFIRM:
            case STATE_MORE_GAMES: {
                SplashScreen.paintFrame(graphics, GameResources.sprites[2], listArea);

                graphics.setClip(listArea.x, listArea.y, listArea.width, listArea.height);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(titleText, listArea.centerX(), listArea.centerY() - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    BitmapFont font = GameResources.fonts[0];
                    // Confirm dialogs store the empty literal as subtitle and take this
                    // single-line branch; the more-games dialog draws three lines one font height
                    // apart.
                    if (subtitleText == "") {
                        font.drawString(graphics, titleText, listArea.centerX(), listArea.centerY(), Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        font.drawString(graphics, titleText, listArea.centerX(), listArea.centerY() - font.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
                        font.drawString(graphics, subtitleText, listArea.centerX(), listArea.centerY(), Graphics.VCENTER | Graphics.HCENTER);
                        font.drawString(graphics, footerText, listArea.centerX(), listArea.centerY() + font.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                /* Paint arrows. */
                Sprite s = GameResources.sprites[1];
                // Dialog states use arrow frames 4 and 5, with the left sprite right-aligned
                // inside its rectangle.
                s.setFrame(4);
                s.setPosition(buttons[0].right() - s.getWidth(), buttons[0].y);
                s.paint(graphics);
                s.setFrame(5);
                s.setPosition(buttons[1].x, buttons[1].y);
                s.paint(graphics);
                break;
            }

            case STATE_VARIANT: {
                paintSideArrows(graphics);

                Sprite s = GameResources.sprites[0];
                SplashScreen.paintTopRow(graphics, s, buttons[9]);
                SplashScreen.paintTopRow(graphics, s, buttons[10]);

                graphics.setClip(buttons[9].x, 0, buttons[9].width, MainCanvas.screenHeight);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(titleText, buttons[9].centerX(), buttons[9].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(subtitleText, buttons[10].centerX(), buttons[10].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    BitmapFont font = GameResources.fonts[0];
                    font.drawString(graphics, titleText, buttons[9].centerX(), buttons[9].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, subtitleText, buttons[10].centerX(), buttons[10].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                break;
            }

            case STATE_GAME_MENU: {
                paintSideArrows(graphics);

                Sprite s = GameResources.sprites[0];

                /* The first button is shown only for a saved game. */
                if (buttons[11] != null) {
                    SplashScreen.paintTopRow(graphics, s, buttons[11]);
                }
                SplashScreen.paintTopRow(graphics, s, buttons[12]);
                SplashScreen.paintTopRow(graphics, s, buttons[13]);
                SplashScreen.paintTopRow(graphics, s, buttons[14]);

                // buttons[12] supplies the clip because buttons[11] can be null.
                graphics.setClip(buttons[12].x, 0, buttons[12].width, MainCanvas.screenHeight);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);

                    if (buttons[11] != null) {
                        graphics.drawString(titleText, buttons[11].centerX(), buttons[11].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawString(subtitleText, buttons[12].centerX(), buttons[12].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(footerText, buttons[13].centerX(), buttons[13].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(extraText, buttons[14].centerX(), buttons[14].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    BitmapFont font = GameResources.fonts[0];
                    if (buttons[11] != null) {
                        font.drawString(graphics, titleText, buttons[11].centerX(), buttons[11].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    font.drawString(graphics, subtitleText, buttons[12].centerX(), buttons[12].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, footerText, buttons[13].centerX(), buttons[13].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, extraText, buttons[14].centerX(), buttons[14].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                break;
            }

            case STATE_ABOUT:
            case STATE_INSTRUCTIONS: {
                /* Show text-box. */
                SplashScreen.paintFrame(graphics, GameResources.sprites[2], listArea);

                // scrollArea is fixed while listArea still widens, so text is clipped to their
                // overlap; with no overlap neither text nor scroll bar is drawn.
                Rect clippedArea = scrollArea.intersection(listArea);
                if (clippedArea != null) {
                    graphics.setClip(clippedArea.x, clippedArea.y, clippedArea.width, clippedArea.height);
                    /* Paint text. */
                    text.paint(graphics, scrollArea, Graphics.TOP | Graphics.LEFT);
                    /* Revert to text box clip. */
                    graphics.setClip(listArea.x, listArea.y, listArea.width, listArea.height);
                    /* Scroller is painted to the right of the text + "padding" pixels. */
                    paintScrollBar(graphics, scrollArea.right() + padding, scrollArea.y);
                    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }

                paintRightArrow(graphics);
                break;
            }

            case STATE_HIGHSCORES: {

                /* Show text-box. */
                SplashScreen.paintFrame(graphics, GameResources.sprites[2], listArea);

                Rect clippedArea = scrollArea.intersection(listArea);
                if (clippedArea != null) {
                    graphics.setClip(clippedArea.x, clippedArea.y, clippedArea.width, clippedArea.height);

                    // With the Russian flag set, no score rows are drawn here, only the frame and
                    // scroll bar.
                    if (!GameResources.russian) {
                        /* Paint scores and ranks manually. */
                        BitmapFont font = GameResources.fonts[0];

                        // Rows start at the column top minus the scroll offset, one font height
                        // per rank; names begin after the width of "10 " so they line up for ranks
                        // 1 to 10, and scores are right-aligned to the column edge.
                        int yPos = scrollArea.y - text.getScrollOffset();

                        for (int i = 0; i < 10 && scoreValues[i] != null; i++) {
                            if (yPos > scrollArea.bottom()) {
                                /* This line and all following ones are below the visible area. */
                                break;
                            }

                            /* Render only lines reaching into the visible area. */
                            if (yPos + font.getHeight() >= scrollArea.y) {
                                /* Paint rank. */
                                font.drawString(graphics, Integer.toString(i + 1), scrollArea.x, yPos, Graphics.TOP | Graphics.LEFT);
                                /* Paint name. */
                                font.drawString(graphics, scoreNames[i], scrollArea.x + font.stringWidth("10 "), yPos, Graphics.TOP | Graphics.LEFT);
                                /* Paint score. */
                                font.drawString(graphics, scoreValues[i], scrollArea.right(), yPos, Graphics.TOP | Graphics.RIGHT);
                            }
                            yPos += font.getHeight();
                        }
                    }

                    /* Revert to text box clip. */
                    graphics.setClip(listArea.x, listArea.y, listArea.width, listArea.height);
                    paintScrollBar(graphics, scrollArea.right() + padding, scrollArea.y);
                    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }

                paintRightArrow(graphics);
                break;
            }

            case STATE_CREDITS: {

                /* Show text-box. */
                SplashScreen.paintFrame(graphics, GameResources.sprites[2], listArea);

                graphics.setClip(listArea.x, listArea.y, listArea.width, listArea.height);

                /* Logo follows the text area. */
                buttons[17].x = scrollArea.x;
                graphics.drawImage(GameResources.images[28], buttons[17].x, buttons[17].y, Graphics.TOP | Graphics.LEFT);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(titleText, buttons[17].right() + padding, listArea.y + padding, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameResources.fonts[0].drawString(graphics, titleText, buttons[17].right() + padding, listArea.y + padding, Graphics.TOP | Graphics.LEFT);
                }

                // Credits text uses the box clip only, not the intersection used on the other text
                // screens.
                text.paint(graphics, scrollArea, Graphics.TOP | Graphics.LEFT);

                graphics.setClip(listArea.x, listArea.y, listArea.width, listArea.height);
                // The scroll bar sits directly at the column edge here; the wider column set in
                // buildState makes up for the missing padding.
                paintScrollBar(graphics, scrollArea.right(), scrollArea.y);

                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                paintRightArrow(graphics);
                break;
            }

            case STATE_RESULTS: {

                SplashScreen.paintFrame(graphics, GameResources.sprites[2], listArea);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    // The Russian results screen draws only message 15, without the score or
                    // record lines.
                    graphics.drawString(GameResources.menuData[0].getString(15), listArea.centerX(), listArea.centerY() - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    BitmapFont font = GameResources.fonts[0];
                    // The title sits two font heights above the center, the subtitle ends at the
                    // center, the score starts at it, and the record message sits two heights
                    // below.
                    font.drawString(graphics, titleText, listArea.centerX(), listArea.centerY() - (font.getHeight() << 1), Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, subtitleText, listArea.centerX(), listArea.centerY(), Graphics.BOTTOM | Graphics.HCENTER);
                    font.drawString(graphics, footerText, listArea.centerX(), listArea.centerY(), Graphics.TOP | Graphics.HCENTER);
                    /* Blinking new record message. */
                    if (newRecord && countdown > 0) {
                        font.drawString(graphics, extraText, listArea.centerX(), listArea.centerY() + (font.getHeight() << 1), Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                // Draw arrows.
                Sprite s = GameResources.sprites[1];
                // The results screen uses arrow frames 6 and 7.
                s.setFrame(6);
                s.setPosition(buttons[0].right() - s.getWidth(), buttons[0].y);
                s.paint(graphics);
                s.setFrame(7);
                s.setPosition(buttons[1].x, buttons[1].y);
                s.paint(graphics);
                break;
            }

            case STATE_QUIT: {

                /* White background. */
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Image 1 is centered on a white screen while the quit timer runs.
                graphics.drawImage(GameResources.images[1], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                Sprite s = GameResources.sprites[0];

                /* Paint more games button, if it is set. */
                if (buttons[5] != null) {

                    SplashScreen.paintTopRow(graphics, s, buttons[5]);

                    if (GameResources.russian) {
                        /* Use default font. */
                        graphics.setFont(Font.getDefaultFont());
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(extraText, buttons[5].centerX(), buttons[5].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        GameResources.fonts[0].drawString(graphics, extraText, buttons[5].centerX(), buttons[5].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    Sprite arrow = GameResources.sprites[1];
                    arrow.setFrame(0);
                    arrow.setPosition(buttons[1].right() - arrow.getWidth(), buttons[1].y);
                    arrow.paint(graphics);
                }
                break;
            }

            case STATE_MAIN_MENU: {

                Sprite arrow = GameResources.sprites[1];
                // The left arrow frame shows whether sound is on, as in paintSideArrows, while the
                // right arrow uses frame 0 here.
                arrow.setFrame(MainCanvas.sound.isSoundEnabled() ? 1 : 2);
                arrow.setPosition(buttons[0].right() - arrow.getWidth(), buttons[0].y);
                arrow.paint(graphics);
                arrow.setFrame(0);
                arrow.setPosition(buttons[1].x, buttons[1].y);
                arrow.paint(graphics);

                Sprite s = GameResources.sprites[0];
                SplashScreen.paintTopRow(graphics, s, buttons[2]);
                SplashScreen.paintTopRow(graphics, s, buttons[3]);
                SplashScreen.paintTopRow(graphics, s, buttons[4]);

                if (buttons[5] != null) {
                    SplashScreen.paintTopRow(graphics, s, buttons[5]);
                }

                graphics.setClip(buttons[2].x, 0, buttons[2].width, MainCanvas.screenHeight);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(titleText, buttons[2].centerX(), buttons[2].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(subtitleText, buttons[3].centerX(), buttons[3].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(footerText, buttons[4].centerX(), buttons[4].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);

                    if (buttons[5] != null) {
                        graphics.drawString(extraText, buttons[5].centerX(), buttons[5].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                else {
                    BitmapFont font = GameResources.fonts[0];
                    font.drawString(graphics, titleText, buttons[2].centerX(), buttons[2].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, subtitleText, buttons[3].centerX(), buttons[3].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, footerText, buttons[4].centerX(), buttons[4].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);

                    if (buttons[5] != null) {
                        font.drawString(graphics, extraText, buttons[5].centerX(), buttons[5].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                break;
            }

            case STATE_SETTINGS: {

                Sprite s = GameResources.sprites[0];
                SplashScreen.paintTopRow(graphics, s, buttons[15]);
                SplashScreen.paintTopRow(graphics, s, buttons[16]);

                graphics.setClip(buttons[15].x, 0, buttons[15].width, MainCanvas.screenHeight);

                if (GameResources.russian) {
                    /* Use default font. */
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(titleText, buttons[15].centerX(), buttons[15].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(subtitleText, buttons[16].centerX(), buttons[16].centerY() - (Font.getDefaultFont().getHeight() >> 1) + Layout.TEXT_OFFSET_Y, Graphics.TOP | Graphics.HCENTER);
                } else {
                    BitmapFont font = GameResources.fonts[0];
                    font.drawString(graphics, titleText, buttons[15].centerX(), buttons[15].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                    font.drawString(graphics, subtitleText, buttons[16].centerX(), buttons[16].centerY() + Layout.TEXT_OFFSET_Y, Graphics.VCENTER | Graphics.HCENTER);
                }

                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                paintRightArrow(graphics);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Paint scroller bar to show the visible part of the text box content.
     * @param graphics
     * @param x X-axis coordinate to draw scroller.
     * @param y Y-axis coordinate to draw scroller.
     */
    private void paintScrollBar(Graphics graphics, final int x, final int y) {

        // Edge sprites mark the top and bottom of the column. Between them, a frame of borderWidth
        // nested rectangles forms the gutter, and a filled cursor half its height shows the scroll
        // position.
        Sprite t = GameResources.sprites[3];

        /* Draw top edge of scroller. */
        t.setFrame(1);
        t.setPosition(x, y);
        t.paint(graphics);

        /* Draw bottom edge of scroller. */
        t.setFrame(0);
        t.setPosition(x, scrollArea.bottom() - t.getHeight());
        t.paint(graphics);

        /* Gutter between both edges. */
        int y1 = y + (t.getHeight() + borderWidth);
        int h = t.getWidth();
        // Gutter height is the column height minus both edge sprites and two borders; a 120-pixel
        // column with 8-pixel edges and borders of 2 gives 100.
        int y2 = scrollArea.height - (t.getHeight() << 1) - (borderWidth << 1);

        graphics.setColor(0x6E35A0);
        /* Scroller cursor is half of the gutter size. */
        int h2 = (y2 >> 1) - borderWidth;
        for (int i = 0; i < borderWidth; i++) {
            // Each pass insets the rectangle by one pixel on every side, building a frame
            // borderWidth pixels thick.
            graphics.drawRect(x + i, y1 + i, h - (i << 1) - 1, y2 - (i << 1) - 1);
        }

        /* Cursor is drawn only if the content is scrollable. */
        int bottom = text.getContentHeight() - scrollArea.height;
        if (bottom > 0) {
            // Cursor travel is y2 - h2 - 2 * borderWidth, scaled by offset / bottom. With y2 = 100
            // and borders of 2, h2 is 48 and the travel is 48, so an offset of 90 out of 180 puts
            // the cursor 24 pixels down. Content that cannot scroll skips the cursor, which also
            // avoids dividing by zero.
            int mez = text.getScrollOffset() * (y2 - h2 - (borderWidth << 1)) / bottom;
            graphics.fillRect(x, y1 + borderWidth + mez, h, h2);
        }
    }

    /**
     * Paint both bottom arrows, the left one shows the sound state.
     * @param graphics
     */
    private void paintSideArrows(final Graphics graphics) {

        Sprite s = GameResources.sprites[1];
        // Frame 1 or 2 follows the sound setting; frame 3 is used for the right arrow.
        s.setFrame(MainCanvas.sound.isSoundEnabled() ? 1 : 2);
        s.setPosition(buttons[0].right() - s.getWidth(), buttons[0].y);
        s.paint(graphics);

        s.setFrame(3);
        s.setPosition(buttons[1].x, buttons[1].y);
        s.paint(graphics);
    }

    /**
     * Paint the right bottom arrow.
     * @param graphics
     */
    private void paintRightArrow(final Graphics graphics) {

        // Used by screens where the right arrow is the only active arrow, matching isButtonActive.
        Sprite s = GameResources.sprites[1];
        s.setFrame(3);
        s.setPosition(buttons[1].x, buttons[1].y);
        s.paint(graphics);
    }

    /* Key actions: 1 - up, 2 - down, 5 - select. */
    private void handleKey(int code) {

        // Dispatches on state, then on focus. Up and down move focus with wraparound, select acts
        // on the focused button, left soft toggles sound or confirms, and right soft goes back.
        // Back moves mostly set scrollSpeed to 1 and forward moves to -1, so the old screen slides
        // that way until buildState resets it.
        switch (state) {

        case STATE_GAME_TYPE:

            if (KeyState.isLeftSoftKey(code)) {
                toggleSound();
            }
            else if (KeyState.isRightSoftKey(code)) {
                // Focus is set before sliding out because buildState keeps it; the main menu comes
                // back with its first button focused.
                focus = 2;
                slideOut(STATE_MAIN_MENU);
                scrollSpeed = 1;
            }
            else switch (focus) {

            // Up from the first button wraps to the last, and down from the last wraps to the
            // first.
            case 6: if (KeyState.matchesAction(1, code)) {
                focus = 8;
            }
            else if (KeyState.matchesAction(2, code)) {
                focus = 7;
            }
            else if (KeyState.matchesAction(5, code)) {
                // levelType is set before sliding out, so the variant and game menu states read it
                // when they are built.
                levelType = 0;
                focus = 9;
                slideOut(STATE_VARIANT);
                scrollSpeed = -1;
            }
            break;

            case 7: if (KeyState.matchesAction(1, code)) {
                focus = 6;
            }
            else if (KeyState.matchesAction(2, code)) {
                focus = 8;
            }
            else if (KeyState.matchesAction(5, code)) {
                levelType = 1;
                focus = 9;
                slideOut(STATE_VARIANT);
                scrollSpeed = -1;
            }
            break;

            case 8: if (KeyState.matchesAction(1, code)) {
                focus = 7;
            }
            else if (KeyState.matchesAction(2, code)) {
                focus = 6;
            }
            else if (KeyState.matchesAction(5, code)) {
                levelType = 2;
                focus = 9;
                slideOut(STATE_VARIANT);
                scrollSpeed = -1;
            }
            break;

            default:
            break;
            }
            break;

        case STATE_EXIT_CONFIRM:
            if (KeyState.isLeftSoftKey(code)) {
                // Confirming exit goes to the quit screen with focus on the more-games button,
                // which the STATE_QUIT branch requires.
                scrollSpeed = 1;
                slideOut(STATE_QUIT);
                focus = 5;
            }
            else if (KeyState.isRightSoftKey(code)) {
                scrollSpeed = -1;
                slideOut(STATE_MAIN_MENU);
            }
            break;

        case STATE_VARIANT:

            if (KeyState.isLeftSoftKey(code)) {
                toggleSound();
            }
            else if (KeyState.isRightSoftKey(code)) {
                /* Focus the previously selected game type. */
                focus = levelType == 2 ? 8 : levelType == 1 ? 7 : 6;
                slideOut(STATE_GAME_TYPE);
                scrollSpeed = 1;
            }
            else switch (focus) {
                // With only two buttons, up and down both switch to the other one.
                case 9: if (KeyState.matchesAction(1, code)) {
                    focus = 10;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 10;
                }
                else if (KeyState.matchesAction(5, code)) {
                    focus = 11;
                    // variant is set before sliding out; the game menu checks the saved-game store
                    // of this slot when it is built.
                    variant = 0;
                    slideOut(STATE_GAME_MENU);
                    scrollSpeed = -1;
                }
                break;

                case 10: if (KeyState.matchesAction(1, code)) {
                    focus = 9;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 9;
                }
                else if (KeyState.matchesAction(5, code)) {
                    focus = 11;
                    variant = 1;
                    slideOut(STATE_GAME_MENU);
                    scrollSpeed = -1;
                }
                break;

                default:
                break;
            }
            break;

        case STATE_GAME_MENU:

            if (KeyState.isLeftSoftKey(code)) {
                toggleSound();
            } else if (KeyState.isRightSoftKey(code)) {
                /* Focus the previously selected variant. */
                focus = variant == 1 ? 10 : 9;
                slideOut(STATE_VARIANT);
                scrollSpeed = 1;
            } else switch (focus) {

                case 11: if (KeyState.matchesAction(1, code)) {
                    focus = 14;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 12;
                }
                else if (KeyState.matchesAction(5, code)) {
                    // Select on the first button starts the game of the current slot directly,
                    // without the confirmation that button 12 asks for.
                    openNextScreen();
                }
                break;

                case 12: if (KeyState.matchesAction(1, code)) {
                    // Up from button 12 skips a missing first button and wraps to 14.
                    if (buttons[11] == null)
                        focus = 14;
                    else
                        focus = 11;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 13;
                }
                else if (KeyState.matchesAction(5, code)) {
                    /* Ask before overwriting a saved game. */
                    if (buttons[11] == null) {
                        openNextScreen();
                    }
                    else {
                        slideOut(STATE_NEW_GAME_CONFIRM);
                        scrollSpeed = -1;
                    }
                }
                break;

                case 13: if (KeyState.matchesAction(1, code)) {
                    focus = 12;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 14;
                }
                else if (KeyState.matchesAction(5, code)) {
                    slideOut(STATE_HIGHSCORES);
                    scrollSpeed = -1;
                }
                break;

                case 14: if (KeyState.matchesAction(1, code)) {
                    focus = 13;
                }
                else if (KeyState.matchesAction(2, code)) {
                    if (buttons[11] == null) {
                        focus = 12;
                    }
                    else
                        focus = 11;
                }
                else if (KeyState.matchesAction(5, code)) {
                    slideOut(STATE_INSTRUCTIONS);
                    scrollSpeed = -1;
                }
                break;

                default:
                break;
            }
            break;

        case STATE_NEW_GAME_CONFIRM:
            if (KeyState.isLeftSoftKey(code)) {
                // Confirming calls create() on the saved-game store of this slot before starting
                // the game.
                ResourceRegistry.stores[slotIndex(levelType, variant)].create();
                openNextScreen();
            }
            else if (KeyState.isRightSoftKey(code)) {
                slideOut(STATE_GAME_MENU);
                scrollSpeed = 1;
            }
            break;

        case STATE_ABOUT:
        case STATE_CREDITS:
            if (KeyState.isRightSoftKey(code)) {
                slideOut(STATE_MAIN_MENU);
                scrollSpeed = 1;
                canvas.repaint();
            }
            break;

        case STATE_HIGHSCORES:
        case STATE_INSTRUCTIONS:
            if (KeyState.isRightSoftKey(code)) {
                slideOut(STATE_GAME_MENU);
                scrollSpeed = 1;
                canvas.repaint();
            }
            break;

        case STATE_RESULTS:
            if (KeyState.isRightSoftKey(code)) {
                // Going back from results focuses button 12; the left soft key instead starts
                // another game of the same type and variant.
                focus = 12;
                slideOut(STATE_GAME_MENU);
                scrollSpeed = 1;
                canvas.repaint();
            }
            else if (KeyState.isLeftSoftKey(code)) {
                openNextScreen();
                canvas.repaint();
            }
            break;

        case STATE_QUIT:
            // Input counts only when the more-games button exists and has focus, as set when exit
            // was confirmed; otherwise keys are ignored until the timer closes the application.
            if (focus == 5 && buttons[5] != null) {
                if (KeyState.isLeftSoftKey(code) || (focus == 5 && KeyState.matchesAction(5, code))) {

                    String moreGames;
                    if (GameResources.language == "pt") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
                    } else if (GameResources.language == "es") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
                    } else if (GameResources.language == "fr") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
                    } else if (GameResources.language == "de") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
                    } else if (GameResources.language == "it") {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
                    } else {
                        moreGames = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
                    }

                    // Launching is skipped when the property is missing, and the quit timer keeps
                    // running either way.
                    if (moreGames != null) {
                        GameMidlet.instance.launchUrl(moreGames);
                    }
                } else if (KeyState.isRightSoftKey(code)) {
                    // The right soft key quits at once instead of waiting for the timer.
                    GameMidlet.quit();
                }
            }
            break;

        case STATE_MAIN_MENU:

            if (KeyState.isLeftSoftKey(code)) {
                toggleSound();
            }
            else if (KeyState.isRightSoftKey(code)) {
                scrollSpeed = 1;
                slideOut(STATE_EXIT_CONFIRM);
            }
            else switch (focus) {

                case 2: if (KeyState.matchesAction(1, code)) {
                    // Up and down wrap across three or four buttons, depending on whether
                    // buttons[5] exists.
                    if (buttons[5] != null) {
                        focus = 5;
                    } else {
                        focus = 4;
                    }
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 3;
                }
                else if (KeyState.matchesAction(5, code)) {
                    focus = 6;
                    slideOut(STATE_GAME_TYPE);
                    scrollSpeed = -1;
                }
                break;

                case 3: if (KeyState.matchesAction(1, code)) {
                    focus = 2;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 4;
                }
                else if (KeyState.matchesAction(5, code)) {
                    slideOut(STATE_ABOUT);
                    scrollSpeed = -1;
                }
                break;

                case 4: if (KeyState.matchesAction(1, code)) {
                    focus = 3;
                }
                else if (KeyState.matchesAction(2, code)) {
                    if (buttons[5] != null) {
                        focus = 5;
                    } else {
                        focus = 2;
                    }
                }
                else if (KeyState.matchesAction(5, code)) {
                    slideOut(STATE_CREDITS);
                    scrollSpeed = -1;
                }
                break;

                case 5: if (KeyState.matchesAction(1, code)) {
                    focus = 4;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 2;
                }
                else if (KeyState.matchesAction(5, code)) {
                    slideOut(STATE_MORE_GAMES);
                    scrollSpeed = 1;
                }
                break;

                default:
                break;
            }
            break;

        case STATE_SETTINGS:
            // The right soft key returns to the main menu; select on either button toggles its
            // setting, and up or down switch between them.
            if (KeyState.isRightSoftKey(code)) {
                slideOut(STATE_MAIN_MENU);
                scrollSpeed = -1;
            }
            else switch (focus) {
                case 15: if (KeyState.matchesAction(1, code)) {
                    focus = 16;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 16;
                }
                else if (KeyState.matchesAction(5, code)) {
                    /* Toggle music. */
                    titleText = GameResources.menuData[0].getString(36);
                    if (MainCanvas.sound.isMusicEnabled()) {
                        MainCanvas.sound.setMusicEnabled(false);
                        MainCanvas.sound.stopAll();
                        titleText += " " + GameResources.menuData[0].getString(39);
                    } else {
                        MainCanvas.sound.setMusicEnabled(true);
                        MainCanvas.sound.play(0, -1);
                        titleText += " " + GameResources.menuData[0].getString(38);
                    }
                }
                break;

                case 16: if (KeyState.matchesAction(1, code)) {
                    focus = 15;
                }
                else if (KeyState.matchesAction(2, code)) {
                    focus = 15;
                }
                else if (KeyState.matchesAction(5, code)) {
                    /* Toggle sound. */
                    subtitleText = GameResources.menuData[0].getString(37);
                    // Only the flag and the label change here; playback is neither stopped nor
                    // started.
                    if (MainCanvas.sound.isSoundEnabled()) {
                        MainCanvas.sound.setSoundEnabled(false);
                        subtitleText += " " + GameResources.menuData[0].getString(39);
                    } else {
                        MainCanvas.sound.setSoundEnabled(true);
                        subtitleText += " " + GameResources.menuData[0].getString(38);
                    }
                }
                break;

                default:
                break;
            }
            canvas.repaint();
            break;

        case STATE_MORE_GAMES:
            if (KeyState.isLeftSoftKey(code)) {
                String moreGames;
                if (GameResources.language == "pt") {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-pt-PT");
                } else if (GameResources.language == "es") {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-es-ES");
                } else if (GameResources.language == "fr") {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-fr-FR");
                } else if (GameResources.language == "de") {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-de-DE");
                } else if (GameResources.language == "it") {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-it-IT");
                } else {
                    moreGames = GameMidlet.instance.getAppProperty("C2M-URL-en-GB");
                }
                // The URL is chosen by the same locale rule used in buildState.
                GameMidlet.instance.launchUrl(moreGames);
            }
            else if (KeyState.isRightSoftKey(code)) {
                scrollSpeed = -1;
                slideOut(STATE_MAIN_MENU);
            }
            break;

        default:
            break;
        }
        // Every key triggers a repaint, even one that changed nothing.
        canvas.repaint();
    }

    /**
     * Enable / Disable sound.
     */
    private static void toggleSound() {

        // Static because it only touches the shared sound object; disabling also stops all
        // playback, and enabling restarts track 0.
        if (MainCanvas.sound.isSoundEnabled()) {
            MainCanvas.sound.setSoundEnabled(false);
            MainCanvas.sound.stopAll();
            return;
        }
        MainCanvas.sound.setSoundEnabled(true);
        MainCanvas.sound.play(0, -1);
    }

    /**
     * Start selected game.
     */
    private void openNextScreen() {

        // Replaces the menu scene with the game screen for the current levelType, passing variant
        // along; any other type leaves the menu in place.
        if (levelType == 0) {
            canvas.setScene(new GameScreen(canvas, variant));
            return;
        }
        if (levelType == 1) {
            canvas.setScene(new PlayScreen(canvas, variant));
            return;
        }
        if (levelType == 2) {
            canvas.setScene(new BonusScreen(canvas, variant));
        }
    }

    public final void pointerPressed(int x, int y) {
        // Hits are tested from index 0 upward, and the first active, non-null rectangle containing
        // the point wins, so the arrows take priority over menu buttons.
        for (int i = 0; i < buttons.length; i++) {

            if (isButtonActive(i) && buttons[i] != null) {

                if (buttons[i].contains(x, y)) {
                    /* Needed for correct pointerReleased() behaviour. */
                    selected = i;

                    /* Simulate key press event, to match generic menu logic. */
                    switch (selected) {
                    case 0:
                        /* Left soft key. */
                        KeyState.press(-6);
                        break;

                    case 1:
                        /* Right soft key. */
                        KeyState.press(-7);
                        break;

                    default:
                        /* Menu buttons. */
                        focus = selected;
                        // Focus moves first so the simulated select acts on the touched button;
                        // handleKey itself runs only on release.
                        KeyState.press(Canvas.KEY_NUM5);
                        break;
                    }

                    break;
                }
            }
        }
        canvas.repaint();
        /* Stop text scrolling when pointer is pressed. */
        scrollVelocity = 0;
    }

    /**
     * Check whether a button is used in the current state.
     * @param item
     * @return
     */
    private boolean isButtonActive(int item) {

        // Decides which rectangles each state hit-tests and animates; a slot listed here may still
        // be null, so callers also check for null.
        switch (state) {
        case STATE_GAME_TYPE:
            if (item == 6) {
                return true;
            }
            if (item == 7) {
                return true;
            }
            if (item == 8) {
                return true;
            }
            if (item == 0) {
                return true;
            }
            if (item == 1) {
                return true;
            }
            break;

        case STATE_EXIT_CONFIRM:
        case STATE_NEW_GAME_CONFIRM:
        case STATE_RESULTS:
        case STATE_MORE_GAMES:
            if (item == 0) {
                return true;
            }
            if (item == 1) {
                return true;
            }
            break;

        case STATE_VARIANT:
            if (item == 9) {
                return true;
            }
            if (item == 10) {
                return true;
            }
            if (item == 0) {
                return true;
            }
            if (item == 1) {
                return true;
            }
            break;

        case STATE_GAME_MENU:
            if (item == 11) {
                return true;
            }
            if (item == 12) {
                return true;
            }
            if (item == 13) {
                return true;
            }
            if (item == 14) {
                return true;
            }
            if (item == 0) {
                return true;
            }
            if (item == 1) {
                return true;
            }
            break;

        case STATE_ABOUT:
        case STATE_HIGHSCORES:
        case STATE_CREDITS:
        case STATE_INSTRUCTIONS:
            if (item == 1) {
                return true;
            }
            break;

        case STATE_MAIN_MENU:
            if (item == 2) {
                return true;
            }
            if (item == 3) {
                return true;
            }
            if (item == 4) {
                return true;
            }
            if (item == 0) {
                return true;
            }
            /* Falls through to check buttons 1 and 5. */

        case STATE_QUIT:
            // Reached by STATE_QUIT directly and by STATE_MAIN_MENU through fall-through, so both
            // accept the right arrow and buttons[5].
            if (item == 1) {
                return true;
            }
            if (item == 5) {
                return true;
            }
            break;

        case STATE_SETTINGS:
            // Settings accepts the right arrow but not the left one.
            if (item == 15) {
                return true;
            }
            if (item == 16) {
                return true;
            }
            if (item == 1) {
                return true;
            }
            break;

        default:
            break;
        }

        return false;
    }

    public final void pointerDragged(int x, int y) {

        // Leaving the pressed rectangle releases its simulated key, so pointerReleased then does
        // nothing; moving back onto it does not press the key again.
        if (!buttons[selected].contains(x, y)) {
            /* Simulate generic key release events. */
            switch (selected) {
                case 0:
                    KeyState.release(-6);
                    break;

                case 1:
                    KeyState.release(-7);
                    break;

                default:
                    KeyState.release(Canvas.KEY_NUM5);
                    break;
            }
        }

        /* Adjust text scrolling velocity according to drag length. */
        if (state == STATE_CREDITS || state == STATE_INSTRUCTIONS || state == STATE_ABOUT || state == STATE_HIGHSCORES) {
            // Dragging upward makes pointerY - y positive and scrolls the text down; pointerY is
            // updated so each event adds only its own movement.
            scrollVelocity += (MainCanvas.pointerY - y);
            MainCanvas.pointerY = y;
        }
    }

    /**
     * handleKey runs only while the simulated key is still held, that is, when the pointer was not
     * dragged off the button; the key is released after handling.
     */
    public final void pointerReleased(int x, int y) {

        /* Button is active only when pointer is released over it. */
        switch (selected) {

            case 0:
                /* Left soft key. */
                if (KeyState.isKeyHeld(-6)) {
                    handleKey(-6);
                    KeyState.release(-6);
                    return;
                }
                break;

            case 1:
                /* Right soft key. */
                if (KeyState.isKeyHeld(-7)) {
                    handleKey(-7);
                    KeyState.release(-7);
                    return;
                }
                break;

            default:
                // Covers all menu buttons, which share the select key; pointerPressed has already
                // set focus to the touched one.
                if (KeyState.isKeyHeld(Canvas.KEY_NUM5)) {
                    handleKey(Canvas.KEY_NUM5);
                    KeyState.release(Canvas.KEY_NUM5);
                }
                break;
        }
    }
}
