/*
 * Runs the briefing shown before a level: a header, the level's sprite and title, a footer with
 * the level name and page number, and a blinking marker image that glides between per-page
 * positions read from two ScreenLayout tables. start must run first, since it loads every image
 * used and places the marker and the button. advancePage moves to the next page; past the last
 * page it starts a closing animation that reveals one image per reached level. update drives the
 * glide, the blink and that animation. fire turns the held confirm key into the next level's
 * screen, or, before the last page, into a return to GameMenu.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ArchiveRegistry;
import sk.minotra.GameBoard;
import sk.minotra.GameView;
import sk.minotra.Resources;
import sk.minotra.ScreenLayout;
import sk.minotra.engine.Input;
import sk.minotra.engine.Rect;
import sk.minotra.font.BitmapFont;
import sk.minotra.text.Tokenizer;

public final class LevelScreen implements Screen {
    private GameView host;
    /**
     * Single on-screen button; its rectangle serves both the touch hit tests and the painting of
     * the page prompt and the closing prompt.
     */
    private Rect[] buttons;

    /**
     * level and page are static, so they outlive this screen; start clamps page into the current
     * level's page range.
     */
    public static int level = 0;
    public static int page = 0;
    // Marker position and per-frame step, in 16.16 fixed point
    private int scrollX;
    private int scrollY;
    /**
     * Both steps are zero while the marker rests; update, paint and fire read a zero stepX as "not
     * moving".
     */
    private int stepX;
    private int stepY;
    private boolean finished;
    /**
     * When set, start begins music track 0; resume starts it regardless.
     */
    public static boolean needsReset;
    private BitmapFont font;

    /**
     * Blink clock in milliseconds. The marker is drawn while it is above zero, and it counts down
     * only while the marker rests. It wraps from below -300 back to 300, giving roughly 300 ms
     * shown and 300 ms hidden.
     */
    private int frameTimer;
    private int pageCount;
    /**
     * Filled in the constructor from text entries 46 to 57, one per level index 0 to 11.
     */
    private static String[] levelNames;
    private int headerImage;
    private int footerImage;
    private int titleImage;
    private int hintImage;
    /**
     * Holds image id 88 + level once the last page is passed, and -1 before that. paint draws the
     * ids from 88 below it steadily, and this id only while animTimer is positive.
     */
    private int unlockedCount;
    private int bonusImage;

    private int animTimer;
    /**
     * Remaining blink steps of the closing animation. advancePage sets 4 with animTimer at -600.
     * update decrements it each time animTimer passes 100 and restarts the timer from -100, so the
     * first step ends after about 700 ms and each later one after 200 ms.
     */
    private int phase;
    /**
     * Milliseconds during which update does nothing, not even repaint; the button stays hidden
     * until it reaches zero.
     */
    private int delay;

    public LevelScreen(GameView gameView, int levelIndex, int pageIndex) {
        this.buttons = new Rect[1];
        levelNames = new String[12];

        for (int i = 0; i < levelNames.length; i++) {
            levelNames[i] = Resources.textTable.getText(46 + i);
        }

        this.host = gameView;
        level = levelIndex;
        page = pageIndex;
        this.frameTimer = 300;
        this.phase = 0;
        this.delay = 0;
    }

    public final void start() {
        if (needsReset) {
            this.host.playMusic(0);
        }

        // Header and footer cycle every four levels: level 5 uses images 22 and 38. Title images
        // run one per level from 25.
        this.headerImage = 21 + level % 4;
        this.footerImage = 37 + level % 4;
        this.titleImage = 25 + level;
        this.hintImage = -1;
        this.unlockedCount = -1;
        this.bonusImage = -1;

        Resources.loadImages(new int[]{headerImage, footerImage, titleImage});
        Resources.loadImages(new int[]{19});
        Resources.loadSprites(new int[]{0, 1, 8});
        Resources.loadFont(0);
        this.font = Resources.fonts[0];

        Layer button = Resources.sprites[0];
        // Button spans barCount sprite widths, centred horizontally, with its bottom edge half a
        // button height above the screen bottom.
        this.buttons[0] = new Rect(
                (GameView.screenWidth - ScreenLayout.barCount * button.getWidth()) >> 1,
                GameView.screenHeight - button.getHeight() - (button.getHeight() >> 1),
                ScreenLayout.barCount * button.getWidth(),
                button.getHeight()
        );

        Sprite levelSprite = Resources.sprites[8];
        // Sprite 8 shows the frame matching the level index, centred on the screen width and on
        // ScreenLayout.topY.
        levelSprite.setFrame(level);
        levelSprite.setPosition(
                (GameView.screenWidth >> 1) - (levelSprite.getWidth() >> 1),
                ScreenLayout.topY - (levelSprite.getHeight() >> 1)
        );

        this.finished = false;
        this.pageCount = countPages(level);

        // Out-of-range page indices are clamped so the table lookups below stay inside the level's
        // row.
        if (page < 0) {
            page = 0;
        } else if (page > this.pageCount - 1) {
            page = this.pageCount - 1;
        }

        // The marker starts at rest on the page's stored position, shifted into 16.16 form.
        this.scrollX = ScreenLayout.sequenceTable[level][page] << 16;
        this.scrollY = ScreenLayout.secondaryTable[level][page] << 16;
        this.stepY = 0;
        this.stepX = 0;
    }

    public final void stop() {
        Resources.clearCache();
        GameView.sound.stopAll();
    }

    public final void pause() {
    }

    public final void resume() {
        this.host.playMusic(0);
    }

    public final void advancePage() {
        if (page < this.pageCount - 1) {
            page++;
            // The step is the distance divided by 20, so the glide takes 20 updates. Moving x from
            // 40 to 100 gives (60 << 16) / 20 = 196608, which is 3 pixels per update. The 1000 ms
            // delay holds the marker still before it moves.
            this.stepX = (ScreenLayout.sequenceTable[level][page] - ScreenLayout.sequenceTable[level][page - 1]) << 16;
            this.stepX /= 20;
            this.stepY = (ScreenLayout.secondaryTable[level][page] - ScreenLayout.secondaryTable[level][page - 1]) << 16;
            this.stepY /= 20;
            this.frameTimer = 300;
            this.delay = 1000;
        } else {
            // Past the last page, preload image 88 + i for every level up to this one and the
            // cleared mark 100 + i for each cleared level. The bonus picture 112 + level is loaded
            // only if this level is cleared. Then start the four-step blink.
            this.finished = true;
            this.unlockedCount = 88 + level;

            for (int i = 0; i <= level; i++) {
                Resources.loadImage(i + 88);
                if (GameBoard.levelCleared[i]) {
                    Resources.loadImage(i + 100);
                }
            }

            if (GameBoard.levelCleared[level]) {
                this.bonusImage = 112 + level;
                Resources.loadImage(this.bonusImage);
            }

            this.animTimer = -600;
            this.phase = 4;
        }

        // Hint id = 41 + 4 * level, minus 1 for levels above 0, plus page, minus 1 unless
        // finished. For level 2, page 1: 41 + 8 - 1 + 1 - 1 = 48.
        this.hintImage = 41 + (level << 2) - (level > 0 ? 1 : 0) + page - (this.finished ? 0 : 1);
        Resources.loadImage(this.hintImage);
    }

    /**
     * Page count is the row length shared by both tables; when the two rows differ in length it is
     * 0.
     */
    public static int countPages(int levelIndex) {
        if (ScreenLayout.sequenceTable[levelIndex].length == ScreenLayout.secondaryTable[levelIndex].length) {
            return ScreenLayout.sequenceTable[levelIndex].length;
        }

        return 0;
    }

    public final void update(long elapsed) {
        // While the delay runs, elapsed time is only subtracted from it and the frame ends without
        // movement or repaint.
        if (this.delay > 0) {
            this.delay = (int) (this.delay - elapsed);
            return;
        }

        this.scrollX += this.stepX;
        this.scrollY += this.stepY;

        // Snaps to the target once the marker reaches or passes its x in the direction of travel.
        // Both steps and both coordinates are reset exactly, which drops the rounding left by the
        // integer division of the step.
        if ((this.stepX > 0 && this.scrollX >> 16 >= ScreenLayout.sequenceTable[level][page]) ||
                (this.stepX < 0 && this.scrollX >> 16 <= ScreenLayout.sequenceTable[level][page])) {
            this.stepY = 0;
            this.stepX = 0;
            this.scrollX = ScreenLayout.sequenceTable[level][page] << 16;
            this.scrollY = ScreenLayout.secondaryTable[level][page] << 16;
        }

        if (this.stepX == 0) {
            this.frameTimer = (int) (this.frameTimer - elapsed);
            if (this.frameTimer < -300) {
                this.frameTimer = 300;
            }
        }

        if (this.phase > 0) {
            this.animTimer = (int) (this.animTimer + elapsed);
            if (this.animTimer > 100) {
                this.phase--;
                if (this.phase > 0) {
                    this.animTimer = -100;
                } else {
                    // After the last blink, a 1000 ms pause passes before the continue prompt
                    // appears and fire accepts input.
                    this.delay = 1000;
                }
            }
        }

        this.host.repaint();
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(Resources.images[this.headerImage], GameView.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        Resources.sprites[8].paint(graphics);

        // hintImage stays -1 until the first advancePage, so nothing is drawn here before that.
        if (this.hintImage > 0 && Resources.images[this.hintImage] != null) {
            graphics.drawImage(Resources.images[this.hintImage], GameView.screenWidth >> 1, ScreenLayout.midY, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (Resources.images[this.titleImage] != null) {
            graphics.drawImage(Resources.images[this.titleImage], GameView.screenWidth >> 1, ScreenLayout.mode, Graphics.TOP | Graphics.HCENTER);
        }

        // Page content shows only before the end. The confirm button, labelled with text 19,
        // appears only once the marker rests and the delay is over.
        if (!this.finished) {
            if (this.frameTimer > 0 && Resources.images[19] != null) {
                graphics.drawImage(Resources.images[19], this.scrollX >> 16, this.scrollY >> 16, Graphics.VCENTER | Graphics.HCENTER);
            }

            Image footer = Resources.images[this.footerImage];
            graphics.drawImage(footer, 0, GameView.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

            if (this.delay <= 0 && this.stepX == 0) {
                Tokenizer.tileHorizontal(graphics, Resources.sprites[0], this.buttons[0]);
                this.font.drawText(graphics, Resources.textTable.getText(19), this.buttons[0].centerX(), this.buttons[0].centerY(), Graphics.VCENTER | Graphics.HCENTER);
            }

            // For page index 1 of 3 this reads the level name followed by " 2/3".
            String pageInfo = levelNames[level] + " " + (page + 1) + "/" + this.pageCount;
            this.font.drawText(graphics, pageInfo, GameView.screenWidth >> 1, GameView.screenHeight - footer.getHeight() + this.font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
        }

        if (this.unlockedCount >= 0) {
            for (int i = 88; i < this.unlockedCount; i++) {
                graphics.drawImage(Resources.images[i], GameView.screenWidth >> 1, GameView.screenHeight - ScreenLayout.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            for (int i = 0; i <= level; i++) {
                if (GameBoard.levelCleared[i]) {
                    graphics.drawImage(Resources.images[i + 100], GameView.screenWidth >> 1, GameView.screenHeight - ScreenLayout.lowY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }

            // animTimer is positive in the second half of each blink step, and it stays positive
            // after phase reaches 0 because it is left above 100.
            if (this.animTimer > 0) {
                graphics.drawImage(Resources.images[this.unlockedCount], GameView.screenWidth >> 1, GameView.screenHeight - ScreenLayout.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
                if (GameBoard.levelCleared[level] && Resources.images[this.bonusImage] != null) {
                    graphics.drawImage(Resources.images[this.bonusImage], GameView.screenWidth >> 1, GameView.screenHeight - ScreenLayout.lowHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // Continue prompt, labelled with text 17, appears only after the animation and its
            // pause.
            if (this.phase == 0 && this.delay <= 0) {
                Tokenizer.tileHorizontal(graphics, Resources.sprites[0], this.buttons[0]);
                this.font.drawText(graphics, Resources.textTable.getText(17), this.buttons[0].centerX(), this.buttons[0].centerY(), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        // A touch on the button simulates pressing key 53; pointerReleased lets it go only outside
        // the button. Dragging off therefore cancels, while releasing inside leaves the key held
        // for fire.
        if (this.buttons[0].contains(x, y)) {
            Input.keyPressed(53);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (!this.buttons[0].contains(x, y)) {
            Input.keyReleased(53);
        }
    }

    public final void fire() {
        // Acts only when key 53 is held and maps to action 5. The key is released either way, so
        // each press is handled once.
        if (Input.isKeyHeld(53)) {
            if (Input.matchesAction(5, 53)) {
                if (this.finished) {
                    if (this.delay <= 0 && this.phase == 0) {
                        // After level 11 the next screen starts again at level 0, with
                        // GameBoard.specialTiles set.
                        if (level == 11) {
                            level = -1;
                            GameBoard.specialTiles = true;
                        }
                        this.host.setScreen(new LevelScreen(this.host, level + 1, 0));
                    }
                } else if (this.delay <= 0 && this.stepX == 0) {
                    // Leaving before the end deletes archive 0 if it exists, then opens GameMenu.
                    ArchiveRegistry.loadArchive(0);
                    if (ArchiveRegistry.archives[0].exists()) {
                        ArchiveRegistry.archives[0].delete();
                    }
                    ArchiveRegistry.unloadArchive(0);
                    this.host.setScreen(new GameMenu(this.host));
                }
            }

            Input.keyReleased(53);
        }
    }
}
