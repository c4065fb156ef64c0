/*
 * Shows the top ten scores for one of four categories inside a centred popup, with two arrows that
 * bob sideways beside its header. loadAssets lays out the rectangles, opens score store 0 (seeding
 * it with default entries when it is missing or invalid) and then calls loadScores. loadScores
 * copies the current category's entries into the names and scores string arrays, which render
 * reads each frame. update moves the arrows and requests a repaint. handleKey cycles the category
 * from 1 to 4 and reloads the rows, or returns to MenuScreen.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.RecordManager;
import sk.minotra.ResourceManager;
import sk.minotra.score.ScoreEntry;
import sk.minotra.util.BitmapFont;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;

public final class HighScoreScreen implements Screen
{
    private static int columnSpacing;
    private MainCanvas canvas;
    /**
     * 1 after pause() and 0 otherwise; resume only restarts music while this is 1.
     */
    private int paused = 0;
    private Rect[] buttons = new Rect[3];
    private Rect headerRect;
    private Rect listRect;
    /**
     * Rank slots 0 to 9; a null name ends the list for render, so the matching scores slot is only
     * read when its name is non-null.
     */
    private String[] names = new String[10];
    private String[] scores = new String[10];
    /**
     * Score category shown, kept in 1..4 by handleKey and used to pick the title text 8 +
     * category.
     */
    private int category;
    /**
     * Sideways arrow displacement in pixels, swinging between -2 and 8; arrowReturning tells which
     * way it is moving.
     */
    private int arrowOffset;
    private boolean arrowReturning;

    public HighScoreScreen(MainCanvas canvas, int category) {
        this.arrowOffset = 0;
        this.arrowReturning = false;
        this.canvas = canvas;
        this.category = category;
    }

    public final void loadAssets() {
        ResourceManager.loadImages(new int[] { 2, 15 });
        ResourceManager.loadSprites(new int[] { 1, 18, 2 });
        int buttonW = ResourceManager.sprites[1].getWidth();
        int buttonH = ResourceManager.sprites[1].getHeight();
        HighScoreScreen.columnSpacing = ResourceManager.sprites[18].getWidth();
        // Header area: the size of the popup image, centred on the canvas, then shifted right by
        // the width of sprite 2.
        this.headerRect = new Rect(this.canvas.getWidth() / 2 - ResourceManager.images[15].getWidth() / 2 + ResourceManager.sprites[2].getWidth(), this.canvas.getHeight() / 2 - ResourceManager.images[15].getHeight() / 2, ResourceManager.images[15].getWidth(), ResourceManager.images[15].getHeight());
        // List area: starts one arrow height below the popup top, is two sprite-2 widths narrower
        // and three arrow heights shorter; e.g. canvas 240x320, popup 200x160, sprite 2 width 10,
        // arrow 16x16 gives x 30, y 96, width 180, height 112.
        this.listRect = new Rect(this.canvas.getWidth() / 2 - ResourceManager.images[15].getWidth() / 2 + ResourceManager.sprites[2].getWidth(), this.canvas.getHeight() / 2 - ResourceManager.images[15].getHeight() / 2 + ResourceManager.sprites[18].getHeight(), ResourceManager.images[15].getWidth() - 2 * ResourceManager.sprites[2].getWidth(), ResourceManager.images[15].getHeight() - 3 * ResourceManager.sprites[18].getHeight());
        this.buttons[0] = new Rect(MainCanvas.screenWidth - buttonW, MainCanvas.screenHeight - buttonH, buttonW, buttonH);
        this.canvas.getHeight();
        ResourceManager.images[15].getHeight();
        HighScoreScreen.columnSpacing = ResourceManager.sprites[18].getWidth();
        final int arrowW = ResourceManager.sprites[18].getWidth();
        final int arrowH = ResourceManager.sprites[18].getHeight();
        final Layer arrowLayer = ResourceManager.sprites[18];
        final Image popup = ResourceManager.images[15];
        // Arrow hit boxes are three times the arrow size, placed where render draws the arrows
        // when arrowOffset is 0.
        this.buttons[1] = new Rect(this.canvas.getWidth() / 2 - popup.getWidth() / 2 - arrowLayer.getWidth(), this.headerRect.getCenterY(), 3 * arrowW, 3 * arrowH);
        this.buttons[2] = new Rect(this.canvas.getWidth() / 2 + popup.getWidth() / 2, this.headerRect.getCenterY(), 3 * arrowW, 3 * arrowH);
        // Clearing the names means render draws no rows until loadScores fills them.
        for (int i = 0; i < 10; ++i) {
            this.names[i] = null;
        }
        // The bitmap font is only needed when text is not drawn with the system font.
        if (!ResourceManager.useSystemFont) {
            ResourceManager.loadFont(0);
        }
        RecordManager.open(0);
        // Fill the table with default entries when no valid score data is stored
        if (!RecordManager.stores[0].exists() || !RecordManager.stores[0].isValid()) {
            // Seeds each category 1..4 with ten entries named "AA" at level 0, scoring 100, 200,
            // ... 1000, and saves them, so loadScores finds a full table.
            RecordManager.stores[0].reset();
            for (int j = 1; j <= 4; ++j) {
                for (int k = 0; k < 10; ++k) {
                    final ScoreEntry entry;
                    (entry = new ScoreEntry()).category = j;
                    entry.level = 0;
                    entry.score = (k + 1) * 100;
                    entry.name = "AA";
                    RecordManager.ScoreTable.add(entry, true);
                }
            }
            RecordManager.stores[0].save();
        }
        this.loadScores();
    }

    public final void unloadAssets() {
        ResourceManager.unloadImages(new int[] { 2, 15 });
        ResourceManager.unloadSprites(new int[] { 1, 18, 2 });
        ResourceManager.unloadFont(0);
    }

    public final void update(final long dt) {
        // Counts up to 8, spends one call flipping direction, counts down to -2, then flips again,
        // so one full swing takes 22 calls; every call repaints.
        if (!this.arrowReturning) {
            if (this.arrowOffset < 8) {
                ++this.arrowOffset;
            }
            else if (this.arrowOffset == 8) {
                this.arrowReturning = true;
            }
        }
        else if (this.arrowOffset > -2) {
            --this.arrowOffset;
        }
        else if (this.arrowOffset == -2) {
            this.arrowReturning = false;
        }
        this.canvas.repaint();
    }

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
        // Music starts only when the screen is not paused and sound is enabled.
        if (this.paused == 0 && MainCanvas.sound.isEnabled()) {
            MainCanvas.sound.play(0, -1);
        }
    }

    public final void render(final Graphics graphics) {
        // Anchor 20 is TOP|LEFT; anchor 3 below centres the popup on the canvas.
        graphics.drawImage(ResourceManager.images[2], 0, 0, 20);
        final Image popup = ResourceManager.images[15];
        graphics.drawImage(popup, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 3);
        final Sprite sprite;
        (sprite = ResourceManager.sprites[18]).setFrame(0);
        // The left arrow (frame 0) moves left as arrowOffset grows and the right arrow (frame 1)
        // moves right, so the two swing apart and back together.
        sprite.setPosition(this.canvas.getWidth() / 2 - popup.getWidth() / 2 - sprite.getWidth() - this.arrowOffset, this.headerRect.getCenterY());
        sprite.paint(graphics);
        sprite.setFrame(1);
        sprite.setPosition(this.canvas.getWidth() / 2 + popup.getWidth() / 2 + this.arrowOffset, this.headerRect.getCenterY());
        sprite.paint(graphics);
        if (ResourceManager.useSystemFont) {
            graphics.setColor(13813276);
            graphics.setFont(Font.getDefaultFont());
            // Title anchored at TOP|HCENTER (17), centred over the list area.
            graphics.drawString(ResourceManager.texts[0].getText(8 + this.category), this.listRect.getCenterX(), this.listRect.y, 17);
            int dY = this.listRect.y;
            // dY advances by one line before the fit test and each row is drawn one more line
            // below dY, so the first row sits two lines under the list top. Rows stop after 10, at
            // the first null name, or when dY + height passes the bottom; with y 96, bottom 208
            // and height 16, six rows are drawn.
            for (int i = 0; i < 10 && this.names[i] != null && (dY += Font.getDefaultFont().getHeight()) + Font.getDefaultFont().getHeight() <= this.listRect.getBottom(); ++i) {
                // Rank and name are left-aligned at one and two column spacings from the left; the
                // score is anchored TOP|RIGHT (24) one spacing in from the right edge.
                graphics.drawString(Integer.toString(i + 1), this.listRect.x + HighScoreScreen.columnSpacing, Font.getDefaultFont().getHeight() + dY, 20);
                graphics.drawString(this.names[i], this.listRect.x + 2 * HighScoreScreen.columnSpacing, Font.getDefaultFont().getHeight() + dY, 20);
                graphics.drawString(this.scores[i], this.listRect.getRight() - HighScoreScreen.columnSpacing, Font.getDefaultFont().getHeight() + dY, 24);
            }
        }
        else {
            final BitmapFont font;
            (font = ResourceManager.fonts[0]).drawChars(graphics, ResourceManager.texts[0].getText(8 + this.category).toCharArray(), this.listRect.getCenterX(), this.listRect.y, 17);
            int dY = this.listRect.y;
            // Same layout as the system-font branch; the row step uses the bitmap font's height,
            // while the offset added to each drawn row uses the default system font's height.
            for (int i = 0; i < 10 && this.names[i] != null && (dY += font.getHeight()) + font.getHeight() <= this.listRect.getBottom(); ++i) {
                font.drawChars(graphics, Integer.toString(i + 1).toCharArray(), this.listRect.x + HighScoreScreen.columnSpacing, Font.getDefaultFont().getHeight() + dY, 20);
                font.drawChars(graphics, this.names[i].toCharArray(), this.listRect.x + 2 * HighScoreScreen.columnSpacing, dY + Font.getDefaultFont().getHeight(), 20);
                font.drawChars(graphics, this.scores[i].toCharArray(), this.listRect.getRight() - HighScoreScreen.columnSpacing, dY + Font.getDefaultFont().getHeight(), 24);
            }
        }
        final Sprite backButton;
        (backButton = ResourceManager.sprites[1]).setFrame(5);
        backButton.setPosition(this.buttons[0].x, this.buttons[0].y);
        backButton.paint(graphics);
    }

    public final void handleKey(final int key) {
        if (KeyInput.isRightSoftKey(key)) {
            // State 2 makes the menu come back with its high-score entry selected.
            this.canvas.setScreen(new MenuScreen(this.canvas, 2));
            this.canvas.repaint();
        }
        else if (KeyInput.isKeyDown(3)) {
            if (--this.category <= 0) {
                this.category = 4;
            }
            this.loadScores();
            this.canvas.repaint();
        }
        else if (KeyInput.isKeyDown(4)) {
            // Going up from 4 wraps to 1; the rows are reloaded before repainting so the new
            // category shows at once.
            if (++this.category > 4) {
                this.category = 1;
            }
            this.loadScores();
            this.canvas.repaint();
        }
    }

    private void loadScores() {
        // A null result is treated as an empty list, which leaves every name null.
        final Vector scores = RecordManager.ScoreTable.getScores(this.category);
        int size = 0;
        if (scores != null) {
            size = scores.size();
        }
        // Only the first ten entries are used. Scores are formatted once here so render does not
        // convert numbers each frame; slots past the list only have their name cleared.
        for (int i = 0; i < 10; ++i) {
            if (i < size) {
                final ScoreEntry score = (ScoreEntry) scores.elementAt(i);
                this.names[i] = new String(score.name);
                this.scores[i] = Integer.toString(score.score);
            }
            else {
                this.names[i] = null;
            }
        }
    }
}
