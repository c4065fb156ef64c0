/*
 * Shows a static splash: a panel with a header image, a mirrored pair of decorations, a logo, a
 * line with the application name and version from the MIDlet properties, and a sprite frame in the
 * bottom-right corner. loadLayout loads the images, sprites and font and computes every rectangle
 * once, and renderScreen only draws from those rectangles. Releasing the fire key replaces this
 * screen with a MainMenu through the canvas, while update and key presses do nothing.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.X;
import sk.minotra.ui.Panel;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.util.ScrollText;

public final class SplashScreen implements Screen {
    private MainCanvas canvas;
    private Rect panelRect;
    private Rect[] iconRects;
    private Rect textRect;
    /**
     * Static, so it is shared by all instances and replaced on each loadLayout.
     */
    private static ScrollText infoText;

    public SplashScreen(MainCanvas canvas) {
        iconRects = new Rect[2];
        this.canvas = canvas;
    }

    public final void loadLayout() {
        Resources.loadImages(new int[]{3, 4, 1});
        Resources.loadSprites(new int[]{1, 24});
        final SplashScreen splashScreen = this;
        final int tigerWidth = ((Layer) Resources.sprites[1]).getWidth(), tigerHeight = ((Layer) Resources.sprites[1]).getHeight();
        // The panel is centred on the screen, Config.panelWidth wide and as tall as image 3.
        splashScreen.panelRect = new Rect((MainCanvas.screenWidth - Config.panelWidth) >> 1, (MainCanvas.screenHeight - Resources.images[3].getHeight()) >> 1, Config.panelWidth, Resources.images[3].getHeight());
        splashScreen.iconRects[0] = new Rect(MainCanvas.screenWidth - tigerWidth, MainCanvas.screenHeight - tigerHeight, tigerWidth, tigerHeight);
        Image logo = Resources.images[1];
        // The logo is centred in the panel, then raised 20 px; a 200x150 panel at (60,30) with a
        // 40x40 logo gives (140,65).
        splashScreen.iconRects[1] = new Rect(splashScreen.panelRect.x + (splashScreen.panelRect.width >> 1) - (logo.getWidth() >> 1), splashScreen.panelRect.y + (splashScreen.panelRect.height >> 1) - (logo.getHeight() >> 1) - 20, logo.getWidth(), logo.getHeight());
        // The text area starts 20 px below the logo and is half the panel height minus 20; in the
        // example above that is y 125 and height 55.
        splashScreen.textRect = new Rect(splashScreen.panelRect.x, splashScreen.iconRects[1].bottom() + 20, splashScreen.panelRect.width, (splashScreen.panelRect.height >> 1) - 20);
        // The system font is drawn with an explicit colour; otherwise the bitmap font in slot 0 is
        // loaded and used.
        if (Resources.useSystemFont) {
            infoText = new ScrollText(Font.getDefaultFont());
            infoText.setColor(0xe6bd00);
        } else {
            Resources.loadFont(0);
            infoText = new ScrollText(Resources.fonts[0]);

        }

        StringBuffer info = new StringBuffer();
        // With name Game and version 1.2 this yields "GAME, 1.2"; the name is upper-cased.
        info.append((((MIDlet) X.instance).getAppProperty("MIDlet-Name").toUpperCase() + ", ")).append(((MIDlet) X.instance).getAppProperty("MIDlet-Version"));
        infoText.setText(info.toString(), textRect.width);

    }

    public final void unloadResources() {
        Resources.unloadImages(new int[]{2, 3, 4, 1});
        Resources.unloadSprites(new int[]{1, 24});
        Resources.unloadFont(0);
    }

    public final void onPause() {
    }

    /**
     * Audio resumes only when the audio manager reports it is enabled.
     */
    public final void onResume() {
        if (MainCanvas.audioManager.isEnabled()) {
            MainCanvas.audioManager.play(0, -1);
        }
    }

    public final void update(long timeElapsed) {

    }

    public final void onKeyPressed() {

    }

    public final void onKeyReleased(int keys) {

        // Only the fire key leaves the splash; any release still requests a repaint.
        if (Input.isFireKey(keys)) {
            canvas.switchScreen(new MainMenu(canvas, 3));
        }
        canvas.repaint();
    }

    public final void renderScreen(Graphics g) {
        g.setColor(0x021702);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Panel.paintBackgroundPanel(g, Resources.images[3], panelRect);
        g.drawImage(Resources.images[4], panelRect.centerX(), panelRect.y + Config.headerOffsetY, Graphics.HCENTER | Graphics.VCENTER);

        // decoration drawn on both sides, the right one mirrored
        Sprite sprite = Resources.sprites[24];
        sprite.setTransform(Sprite.TRANS_NONE);
        // The left copy sits decorationOffsetX left of the panel and the mirrored copy is placed
        // symmetrically at the right edge, both decorationOffsetY above the panel bottom.
        sprite.setPosition(panelRect.x - Config.decorationOffsetX, panelRect.bottom() - Config.decorationOffsetY);
        sprite.paint(g);
        sprite.setTransform(Sprite.TRANS_MIRROR);
        sprite.setPosition(panelRect.right() - (sprite.getWidth() - Config.decorationOffsetX), panelRect.bottom() - Config.decorationOffsetY);
        sprite.paint(g);
        g.drawImage(Resources.images[1], iconRects[1].x, iconRects[1].y, Graphics.LEFT | Graphics.TOP);

        SplashScreen.infoText.paint(g, textRect, 0, Graphics.HCENTER | Graphics.TOP);

        sprite = Resources.sprites[1];
        // Frame 5 is set on every paint, and update changes nothing, so this sprite stays on a
        // single frame.
        sprite.setFrame(5);
        sprite.setPosition(iconRects[0].x, iconRects[0].y);
        sprite.paint(g);
    }

    public SplashScreen() {
    }

    // formats a number with a dot between each group of three digits
    public static String formatThousands(int value) {
        String s = "";
        // Peels off three digits per pass, padding each group to three. For 1002003 the passes
        // give ".003", then ".002.003", and the remaining 1 yields "1.002.003". Values below 1000,
        // including negatives, come back as Integer.toString.
        for (; value >= 1000; value /= 1000) {
            if (value % 1000 < 10) {
                s = new StringBuffer().append(".00").append(Integer.toString(value % 1000)).append(s).toString();
            } else if (value % 1000 < 100) {
                s = new StringBuffer().append(".0").append(Integer.toString(value % 1000)).append(s).toString();
            } else {
                s = new StringBuffer().append(".").append(Integer.toString(value % 1000)).append(s).toString();
            }
        }
        return new StringBuffer().append(Integer.toString(value)).append(s).toString();
    }

}
