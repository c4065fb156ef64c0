/*
 * Computes screen positions once from the screen size and keeps them in public static fields for
 * other code to read. configureLayout must run before any field is read, since until then they
 * hold zero and the two tables hold null rows. The board is 8 tiles of 24 pixels, and the height
 * left over is split into equal bands above and below it for the items.
 */
package sk.minotra;

/** Positions read by the screens, set once from the real screen size. */
public final class ScreenLayout {
    // board tile and board size in pixels
    private static final int TILE = 24;
    private static final int BOARD = 8 * TILE;
    // the constellation picture is 160x100; marker points per level and stage inside it
    private static final int STARS_WIDTH = 160;
    private static final int[][] STAR_X = {{20, 80, 140}, {15, 60, 105, 145}, {140, 95, 55, 20}, {25, 70, 120, 140},
            {20, 60, 100, 140}, {145, 110, 70, 30}, {30, 65, 110, 135}, {130, 90, 50, 25},
            {20, 55, 95, 140}, {140, 100, 60, 15}, {25, 75, 115, 145}, {135, 85, 45, 20}};
    private static final int[][] STAR_Y = {{70, 30, 60}, {80, 50, 65, 20}, {25, 55, 40, 80}, {50, 20, 45, 85},
            {30, 75, 25, 65}, {80, 45, 70, 25}, {20, 60, 35, 80}, {65, 25, 80, 40},
            {45, 80, 30, 60}, {20, 50, 85, 45}, {75, 35, 65, 20}, {40, 80, 25, 70}};

    public static int barCount;
    public static int baseOffset;
    public static int smallStepY;
    public static int smallStepX;
    public static int minSpan;
    public static int[] itemX = new int[6];
    public static int[] itemY = new int[6];
    public static int centerLineY;
    public static int bottomLineY;
    public static int stepSize;
    public static int leftX, bottomY, leftEdgeX, bottomLeftY, centerX, centerBottomY, rightX, rightBottomY;
    public static int narrowLeftX, narrowBottomY, narrowMidX, narrowTopY, rightNarrowX, rightNarrowTopY, wideX, wideBottomY;
    public static int topY;
    public static int mode;
    public static int midY;
    public static int offsetY;
    public static int lowY;
    public static int lowHeight;
    public static int[][] sequenceTable = new int[12][];
    public static int[][] secondaryTable = new int[12][];

    public static void configureLayout(int w, int h) {
        // band is the height of each strip above and below the board; for a 240 by 320 screen it
        // is (320 - 192) >> 1 = 64, and half is 12.
        int band = (h - BOARD) >> 1;
        int half = TILE >> 1;
        barCount = 8;
        baseOffset = 2;
        smallStepY = 8;
        smallStepX = 4;
        minSpan = 3;
        // reward disc at the top centre, pause at the top right, the four charges in the bottom band
        itemX[0] = w >> 1;
        itemY[0] = band >> 1;
        itemX[1] = w - (band >> 1);
        itemY[1] = band >> 1;
        // The four bottom items sit at one to four fifths of the width; with w = 240 that gives x
        // = 48, 96, 144 and 192, all at y = 320 - 32 = 288.
        for (int k = 2; k < 6; k++) {
            itemX[k] = w * (k - 1) / 5;
            itemY[k] = h - (band >> 1);
        }
        centerLineY = itemY[0];
        bottomLineY = itemY[0] - half;
        stepSize = band - 6;
        // These corners lie half a tile left of and above an item centre and the next group half a
        // tile right of and below it, so each pair frames a 24 pixel square around one item.
        leftX = itemX[2] - half;
        bottomY = itemY[2] - half;
        leftEdgeX = itemX[3] - half;
        bottomLeftY = itemY[3] - half;
        centerX = itemX[4] - half;
        centerBottomY = itemY[4] - half;
        rightX = itemX[5] - half;
        rightBottomY = itemY[5] - half;
        narrowLeftX = itemX[2] + half;
        narrowBottomY = itemY[2] + half;
        narrowMidX = itemX[3] + half;
        narrowTopY = itemY[3] + half;
        rightNarrowX = itemX[4] + half;
        rightNarrowTopY = itemY[4] + half;
        wideX = itemX[5] + half;
        wideBottomY = itemY[5] + half;
        // star map: sign, constellation and shrine from the top, zodiac wheel and planets from the bottom
        topY = h / 10;
        mode = h / 4;
        midY = mode + 50;
        offsetY = h / 5;
        lowY = offsetY + 90;
        lowHeight = offsetY + 66;
        // Each marker is its offset inside the picture plus the offset that centres the 160 pixel
        // picture, with mode as the picture's top; for 240 by 320, level 0 stage 0 lands at x = 40
        // + 20 = 60 and y = 80 + 70 = 150. Rows are sized from the picture tables, so each level
        // gets one entry per marker.
        for (int level = 0; level < 12; level++) {
            sequenceTable[level] = new int[STAR_X[level].length];
            secondaryTable[level] = new int[STAR_Y[level].length];
            for (int page = 0; page < STAR_X[level].length; page++) {
                sequenceTable[level][page] = ((w - STARS_WIDTH) >> 1) + STAR_X[level][page];
                secondaryTable[level][page] = mode + STAR_Y[level][page];
            }
        }
    }
}
