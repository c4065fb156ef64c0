/*
 * Runs a fixed pool of 240 particles stored as parallel arrays, where a posX of -9999999 marks a
 * free slot. spawn fills a free slot, step advances each live particle one tick and frees those
 * whose time has run out, and render draws the live ones. Positions are kept in tenths of a pixel:
 * they are multiplied by 10 on spawn and divided by 10 when drawn.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.board.BoardSlot;

public final class ParticleSystem {

    private int[] posX = new int[240];
    private int[] posY = new int[240];
    private int[] velX = new int[240];
    private int[] velY = new int[240];
    private int[] accX = new int[240];
    private int[] accY = new int[240];
    private int[] color = new int[240];
    private int[] size = new int[240];
    private int[] timeAlive = new int[240];
    private Sprite[] sprite = new Sprite[240];
    private int[] spriteId = new int[240];

    /**
     * Drops the sprite references so they can be collected before a garbage collection is
     * requested.
     */
    public final void clear() {
        BoardSlot.clearArray(posX);
        if (sprite != null)
            for (int i = 0; i < sprite.length; i++)
                sprite[i] = null;
        System.gc();
    }

    /**
     * Takes the highest-indexed free slot and returns its index, or -1 when all 240 slots are in
     * use. Velocities and accelerations are in tenths of a pixel per tick, so velX 5 moves the
     * particle half a pixel each step.
     */
    public final int spawn(int x, int y, int velX, int velY, int accX, int accY, Sprite sprite, int spriteId, int duration) {
        for (int i = this.posX.length - 1; i >= 0 ; i--) {
            if (this.posX[i] == -9999999) {
                this.sprite[i] = sprite;
                this.spriteId[i] = spriteId;
                this.posX[i] = x * 10;
                this.posY[i] = y * 10;
                this.velX[i] = velX;
                this.velY[i] = velY;
                this.accX[i] = accX;
                this.accY[i] = accY;
                this.size[i] = 0;
                this.color[i] = 0;
                this.timeAlive[i] = duration;
                return i;
            }
        }
        return -1;
    }

    /**
     * Position is moved by velocity before acceleration is applied. A particle spawned with
     * duration 3 moves on three steps and is freed on the fourth. The return value is true if any
     * particle moved.
     */
    public final boolean step() {
        boolean anyActive = false;
        for (int i = this.posX.length - 1; i >= 0; i--) {
            if (posX[i] != -9999999) {
                if (this.timeAlive[i] > 0) {
                    this.timeAlive[i]--;
                    this.posX[i] += this.velX[i];
                    this.posY[i] += this.velY[i];
                    this.velX[i] += this.accX[i];
                    this.velY[i] += this.accY[i];
                    anyActive = true;
                } else
                    this.posX[i] = -9999999;
            }
        }
        return anyActive;
    }

    public final void render(Graphics g) {
        for (int i = posX.length - 1; i >= 0; i--) {
            if (posX[i] != -9999999) {
                int x = posX[i] / 10;
                int y = posY[i] / 10;
                // A sprite is centred on the point and shows frame spriteId; without a sprite, a
                // square of size[i] in color[i] is filled around the point.
                if (sprite[i] != null) {
                    sprite[i].setPosition(x - sprite[i].getWidth() / 2, y - sprite[i].getHeight() / 2);
                    sprite[i].setFrame(spriteId[i]);
                    sprite[i].paint(g);
                } else {
                    g.setColor(color[i]);
                    int extent = size[i] / 2;
                    g.fillRect(x - extent, y - extent, size[i], size[i]);
                }
            }
        }
    }

}
