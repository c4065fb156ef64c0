/*
 * Records a path of board cells and draws it as a jittered line: reset fills the 64 slots with -1,
 * add writes a cell into the first empty slot, and paint joins the top point to the first cell and
 * each cell to the next.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.engine.Rect;
import sk.minotra.engine.RandomUtil;

public final class TrailRenderer {
    private static int[] points = new int[64];

    public static void reset() {
        for (int i = 0; i < 64; i++) {
            points[i] = -1;
        }
    }

    public static void add(int cell) {
        int i = 0;
        while (i < 64 && points[i] != -1) {
            i++;
        }
        points[i] = cell;
    }

    public static void paint(Graphics g, Rect r) {
        if (points[0] != -1) {
            drawSegment(g, -1, points[0], r);
            // Only the previous slot is checked, so after the last recorded cell a segment to the
            // following -1 slot runs back to the top point.
            for (int i = 1; i < 64 && points[i - 1] != -1; i++) {
                drawSegment(g, points[i - 1], points[i], r);
            }
        }
    }

    // draws a jagged line between two cells of the 8-wide board; -1 stands for a point at the top of the screen
    private static void drawSegment(Graphics g, int from, int to, Rect r) {
        int startX = GameView.screenWidth >> 1;
        int startY = 20;
        if (from != -1) {
            // The point is the tile centre at column cell % 8 and row cell / 8; with tileSize 16,
            // cell 10 gives r.x + 40, r.y + 24.
            startX = r.x + ((from % 8) * Player2.tileSize) + (Player2.tileSize >> 1);
            startY = r.y + ((from / 8) * Player2.tileSize) + (Player2.tileSize >> 1);
        }
        int endX = GameView.screenWidth >> 1;
        int endY = 20;
        if (to != -1) {
            endX = r.x + ((to % 8) * Player2.tileSize) + (Player2.tileSize >> 1);
            endY = r.y + ((to / 8) * Player2.tileSize) + (Player2.tileSize >> 1);
        }
        int segmentGap = Player2.tileSize >> 1;
        int jitter = Player2.tileSize >> 2;
        int color = 59107;
        int deltaX = endX - startX;
        int deltaY = endY - startY;
        int maxSteps = Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX) : Math.abs(deltaY);
        int segmentGapCounter = RandomUtil.randomIndex(segmentGap);
        int stepX = 0;
        int stepY = 0;
        if (maxSteps != 0) {
            // The step is delta / maxSteps in 8-bit fixed point, since the extra shifts cancel;
            // deltaX 40, deltaY 10 gives maxSteps 40, stepX 256 and stepY 64.
            stepX = ((deltaX << 8) << 8) / (maxSteps << 8);
            stepY = ((deltaY << 8) << 8) / (maxSteps << 8);
        }
        int posX = startX << 8;
        int posY = startY << 8;
        int step = 1;
        while (step <= maxSteps) {
            posX += stepX;
            posY += stepY;
            // A jittered vertex is drawn only when the random countdown runs out, so the line
            // bends at uneven intervals.
            if (segmentGapCounter > 0) {
                segmentGapCounter--;
            } else {
                segmentGapCounter = RandomUtil.randomIndex(segmentGap);
                int endX2 = (posX >> 8) + RandomUtil.randomInt(jitter);
                int endY2 = (posY >> 8) + RandomUtil.randomInt(jitter);
                g.setColor(color);
                g.drawLine(startX, startY, endX2, endY2);
                startX = endX2;
                startY = endY2;
            }
            // The final step joins the exact end point so segments meet at cell centres; when
            // maxSteps is 0 nothing is drawn.
            if (step == maxSteps) {
                g.drawLine(startX, startY, endX, endY);
            }
            step++;
        }
    }
}
