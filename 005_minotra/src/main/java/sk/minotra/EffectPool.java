/*
 * Keeps a pool of up to 40 moving image effects in parallel static arrays indexed by slot. spawn
 * claims a free slot, update moves each live slot once per call, and draw paints every slot that
 * is not free. reset and collectArrived hand the lifetimes array to TextWrapper.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.util.TextWrapper;

public final class EffectPool {
  public static final int POOL_SIZE = 40;

  // positions are fixed-point with 8 fractional bits
  private static int[] posX = new int[POOL_SIZE];
  private static int[] posY = new int[POOL_SIZE];
  private static int[] speedX = new int[POOL_SIZE];
  private static int[] speedY = new int[POOL_SIZE];

  private static int[] lifetimes = new int[POOL_SIZE]; // -9999999 = free slot
  private static Image[] frames = new Image[POOL_SIZE];

  public static void reset() {
    TextWrapper.clearSlots(lifetimes);
  }

  /**
   * Claims the lowest-index free slot. The start point is shifted into 8.8 fixed point, while dx
   * and dy are added raw each tick, so dx 256 moves one pixel per update. Returns the slot index,
   * or -1 when all 40 slots are taken.
   */
  public static int spawn(Image img, int x, int y, int dx, int dy, int ignored) {
    for (int i = 0; i < 40; i++) {
      if (lifetimes[i] == -9999999) {
        posX[i] = x << 8;
        posY[i] = y << 8;
        speedX[i] = dx;
        speedY[i] = dy;
        lifetimes[i] = 10;
        frames[i] = img;
        return i;
      }
    }
    return -1;
  }

  /**
   * A slot stops moving once its lifetime counts down from 10 to 0, but it is not freed here, so
   * it keeps being drawn at its last spot.
   */
  public static void update() {
    for (int i = 0; i < 40; i++) {
      if (lifetimes[i] == -9999999) continue;
      if (lifetimes[i] > 0) {
        posX[i] += speedX[i];
        posY[i] += speedY[i];
        lifetimes[i]--;
      }
    }
  }

  /**
   * Anchor 3 combines HCENTER and VCENTER, so each image is centred on its position after the 8
   * fractional bits are dropped.
   */
  public static void draw(Graphics g) {
    for (int i = 0; i < 40; i++) {
      if (lifetimes[i] == -9999999) continue;
      if (frames[i] != null) {
        g.drawImage(frames[i], posX[i] >> 8, posY[i] >> 8, 3);
      }
    }
  }

  public static int collectArrived() {
    return TextWrapper.removeSlot(lifetimes, 0);
  }
}
