/*
 * Draws a centred title dialog with an ornament sprite on each side, a central text line, and two
 * stone panels in the bottom corners labelled for the soft keys. The left soft key exits and the
 * right one opens ListMenuScreen for the stored level. init loads what paint draws and starts
 * music unless simpleMode is set; release frees resources and stops the music.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Platform;
import sk.minotra.Resources;
import sk.minotra.graphics.TextRenderer;
import sk.minotra.input.Button;
import sk.minotra.input.Keys;

public final class TitleScreen implements Screen {

    private Button[] panels = new Button[2];
    private Button titleRect;
    private MainCanvas game;
    private int level;

    public TitleScreen(MainCanvas game, int level) {
        this.game = game;
        this.level = level;
    }

    public void init() {
        Resources.loadImages(new int[]{3, 4});
        Resources.loadSprites(new int[]{1, 24});

        int layerWidth = Resources.sprites[1].getWidth();
        int layerHeight = Resources.sprites[1].getHeight();

        // Subtraction binds tighter than the shift, so this is (width - dialogWidth) / 2: 240 and
        // 200 give 20.
        int x = MainCanvas.screenWidth - Layout.dialogWidth >> 1;
        int y = MainCanvas.screenHeight - Resources.images[3].getHeight() >> 1;

        titleRect = new Button(x, y, Layout.dialogWidth, Resources.images[3].getHeight());
        // Each panel takes the size of one frame of sprite 1 and sits flush in a bottom corner of
        // the screen.
        panels[0] = new Button(0, MainCanvas.screenHeight - layerHeight, layerWidth, layerHeight);
        panels[1] = new Button(MainCanvas.screenWidth - layerWidth, MainCanvas.screenHeight - layerHeight, layerWidth, layerHeight);

        if (!Resources.simpleMode) {
            Resources.playMusic(0);
        }
    }

    public void release() {
        Resources.freeImages(new int[]{2, 3, 4});
        Resources.freeSprites(new int[]{1, 24});
        Resources.stopMusic(0);
    }

    public void showNotify() {
    }

    public void hideNotify() {
        // Each time the screen is hidden, key 0 goes into the canvas queue.
        game.queueKey(0);
    }

    public void update(long uptime) {
    }

    public void paint(Graphics g) {
        g.setColor(0x240021);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        TextRenderer.drawPanel(g, Resources.images[3], titleRect);
        g.drawImage(Resources.images[4], titleRect.getCenterX(), titleRect.y + Layout.titleOffsetY, Graphics.HCENTER | Graphics.VCENTER);

        Sprite eagle = Resources.sprites[24];

        // The sprite is shared and was left mirrored by the previous paint, so its transform is
        // reset first.
        eagle.setTransform(Sprite.TRANS_NONE);
        eagle.setPosition(titleRect.x - Layout.ornamentOffsetX, titleRect.getBottom() - Layout.ornamentOffsetY);
        eagle.paint(g);

        // mirrored copy on the right side of the dialog
        eagle.setTransform(Sprite.TRANS_MIRROR);
        // The left copy overhangs the dialog's left edge by ornamentOffsetX; placing this one at
        // right minus (width minus that offset) makes it overhang the right edge by the same
        // amount.
        eagle.setPosition(titleRect.getRight() - (eagle.getWidth() - Layout.ornamentOffsetX), titleRect.getBottom() - Layout.ornamentOffsetY);
        eagle.paint(g);

        if (Resources.simpleMode) {
            g.setFont(Font.getDefaultFont());
            g.setColor(0xE6BD00);
            // The default font is anchored at its top, so moving up by half its height centres it
            // vertically, as VCENTER does in the other branch.
            g.drawString(Resources.texts.get(2), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) - (Font.getDefaultFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
            g.setColor(0x000000);
        } else {
            Resources.fonts[0].drawChars(g, Resources.texts.get(2).toCharArray(), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        Sprite stones = Resources.sprites[1];

        // Both panels share one sprite, so its frame and position are set before each paint.
        stones.setFrame(3);
        stones.setPosition(panels[0].x, panels[0].y);
        stones.paint(g);

        stones.setFrame(4);
        stones.setPosition(panels[1].x, panels[1].y);
        stones.paint(g);

        // The left label starts at the first panel's right edge and the right label ends at the
        // second panel's left edge, both resting on the panel bottoms.
        Resources.fonts[0].drawChars(g, Resources.texts.get(29).toCharArray(), panels[0].getRight(), panels[0].getBottom(), Graphics.LEFT | Graphics.BOTTOM);
        Resources.fonts[0].drawChars(g, Resources.texts.get(30).toCharArray(), panels[1].x, panels[1].getBottom(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void stop() {
    }

    public void keyPressed(int keyState) {
        if (Keys.isLeftSoft(keyState)) {
            Platform.exit();
        } else if (Keys.isRightSoft(keyState)) {
            game.setScreen(new ListMenuScreen(game, level));
        }

        game.repaint();
    }
}
