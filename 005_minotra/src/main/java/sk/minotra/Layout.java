package sk.minotra;

/**
 * Screen layout values, set by the canvas for the screen size on the first
 * paint and read by the screens.
 */
public final class Layout {
    public static int spacingX, spacingY;
    public static int itemSpacingX, itemSpacingY;
    public static int lineHeight, lineGap;
    public static int offsetX, offsetXCorrection, offsetY;
    public static int extraOffsetX, extraOffsetY;
    public static int panelOffsetX, panelOffsetXCorrection;
    public static int TEXT_OFFSET_Y;

    // vertical shift of the status rows under the boards
    public static int playRowOffset = 0, bonusRowOffset = 0;

    // text box sizes, in frames of the dialog sprite
    public static final int DIALOG_WIDTH = 8, DIALOG_HEIGHT = 3;
    public static final int TEXT_WIDTH = 9, TEXT_HEIGHT = 8;
    public static final int RESULT_WIDTH = 8, RESULT_HEIGHT = 4;
}
