/*
 * Shows six flags in a grid of two columns and three rows, moves a highlight with the keys, and on
 * key 5 sets the matching language and opens the intro screen. init must run before paint or
 * keyPressed, because it loads the images and builds the buttons they read. imageIds and
 * languageCodes pair up by index.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Button;
import sk.minotra.input.IntroScreen;
import sk.minotra.input.Keys;

public final class LanguageMenu implements Screen {

    private MainCanvas canvas;
    private static int[] imageIds = {8, 9, 10, 12, 13, 15};
    private static String[] languageCodes = {"en", "de", "fr", "es", "pt", "sk"};
    private Button[] buttons = new Button[imageIds.length];
    private int selected;

    public LanguageMenu(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void init() {
        Resources.loadImages(new int[]{8, 9, 10, 12, 13, 15});
        
        // Every cell takes the size of image 8, so all flags are laid out as if they shared it.
        int buttonWidth = Resources.images[8].getWidth();
        int buttonHeight = Resources.images[8].getHeight();

        // Free space splits into equal gaps: a 240-pixel screen with 100-pixel flags gives (240 -
        // 200) / 3 = 13, so the columns start at 13 and 126.
        int xFreeSpace = (MainCanvas.screenWidth - 2 * buttonWidth) / 3;
        int yFreeSpace = (MainCanvas.screenHeight - 3 * buttonHeight) / 4;

        // flags laid out in a grid of two columns and three rows
        for (int i = 0; i < imageIds.length; i++) {
            // i % 2 picks the column and i / 2 the row, so index 5 lands in column 1, row 2.
            buttons[i] = new Button(xFreeSpace + (i % 2) * (buttonWidth + xFreeSpace), yFreeSpace + i / 2 * (buttonHeight + yFreeSpace), buttonWidth, buttonHeight);
        }
        
        selected = 0;
    }

    public void release() {
        Resources.freeImages(new int[]{8, 9, 10, 12, 13, 15});
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void update(long uptime) {
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0x590052);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        for (int i = 0; i < imageIds.length; i++) {
            g.drawImage(Resources.images[imageIds[i]], buttons[i].x, buttons[i].y, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffe700);
        // Two nested rectangles make a two-pixel frame around the selected flag.
        g.drawRect(buttons[selected].x, buttons[selected].y, buttons[selected].width, buttons[selected].height);
        g.drawRect(buttons[selected].x - 1, buttons[selected].y - 1, buttons[selected].width + 2, buttons[selected].height + 2);
        g.setColor(0xffe700);
    }

    public void stop() {
    }

    /**
     * selected % 2 is the column and selected / 2 the row; each branch moves only inside the 2 by
     * 3 grid, so from 4 (row 2) key 2 does nothing.
     */
    public void keyPressed(int keyState) {
        if (Keys.matches(3, keyState)) {
            if (selected % 2 == 1) {
                selected--;
            }
        } else if (Keys.matches(4, keyState)) {
            if (selected % 2 == 0) {
                selected++;
            }
        } else if (Keys.matches(1, keyState)) {
            if (selected / 2 > 0) {
                selected -= 2;
            }
        } else if (Keys.matches(2, keyState)) {
            if (selected / 2 < 2) {
                selected += 2;
            }
        } else if (Keys.matches(5, keyState)) {
            Resources.setLanguage(languageCodes[selected]);
            canvas.setScreen(new IntroScreen(canvas));
        }
        canvas.repaint();
    }
}
