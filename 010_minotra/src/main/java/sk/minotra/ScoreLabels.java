/*
 * Animates up to 40 floating text labels in a fixed slot pool: add claims a free slot, update
 * moves each label and frees it when its life runs out, and paint draws the live ones with the
 * font passed to setFont.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.engine.TextLayout;
import sk.minotra.font.BitmapFont;

public final class ScoreLabels {
    private static BitmapFont font = null;
    // positions and velocities are fixed point with 8 fractional bits
    private static int[] posX = new int[40];
    private static int[] posY = new int[40];
    private static int[] velX = new int[40];
    private static int[] velY = new int[40];
    private static int[] life = new int[40];
    private static String[] texts = new String[40];

    public static void setFont(BitmapFont f) {
        TextLayout.clearSlots(posX);
        font = f;
    }

    public static int add(String text, int x, int y, int align) {
        for (int i = posX.length - 1; i >= 0; i--) {
            // A posX of -9999999 marks a free slot; the search runs from the last slot down and
            // returns -1 when all 40 are taken.
            if (posX[i] == -9999999) {
                posX[i] = x << 8;
                posY[i] = y << 8;
                // Each update moves the label 20/256 px left and 128/256 px up, so over its 25
                // updates it rises 12.5 px.
                velX[i] = -20;
                velY[i] = -128;
                life[i] = 25;
                texts[i] = text;
                return i;
            }
        }
        return -1;
    }

    public static void update() {
        for (int i = posX.length - 1; i >= 0; i--) {
            if (posX[i] != -9999999) {
                if (life[i] > 0) {
                    posX[i] = posX[i] + velX[i];
                    posY[i] = posY[i] + velY[i];
                    life[i] = life[i] - 1;
                    if (posX[i] < 0) {
                        posX[i] = 0;
                    }
                } else {
                    // The slot is freed on the update after life reaches 0, so the label is still
                    // painted once at its final spot.
                    posX[i] = -9999999;
                }
            }
        }
    }

    public static void paint(Graphics g) {
        for (int i = posX.length - 1; i >= 0; i--) {
            if (posX[i] != -9999999) {
                if (font == null) {
                    System.out.println("ScoreLabels.paint() gFont is not set!");
                    return;
                }
                font.drawText(g, texts[i], posX[i] >> 8, posY[i] >> 8, 6);
            }
        }
    }
}
