package sk.minotra;

/**
 * Layout and effect values. The first group is set by MainCanvas for the screen size;
 * the rest fit the 240x320 art: 16 px box and dialog frames, 28 px tiles, 12 px fonts.
 */
public final class Constants {
  /**
   * Set by MainCanvas for the screen size; zero until it runs.
   */
  public static int span;
  public static int wideSpan;
  public static int step;
  public static int titleFontSize;
  public static int textFontSize;
  public static int headerFontSize;
  public static int lineSpacing;
  public static int offsetY;
  public static int unitX;
  public static int unitY;
  public static int margin;
  public static int padding;
  public static int buttonFontSize;
  public static int labelFontSize;
  public static int hintFontSize;
  public static int scale;

  // menu
  public static int spacing = 4;
  public static int textOffset = 0;
  public static int scrollbarBorder = 2;
  public static int panelWidthUnits = 14;
  public static int panelHeightUnits = 10;
  public static int listWidthUnits = 12;
  public static int listHeightUnits = 4;
  public static int messageWidthUnits = 12;
  public static int messageHeightUnits = 4;

  // game screens, in box frames
  public static int topRows = 2;
  /**
   * With 16 px box frames, 13 columns give 208 px and 2 rows give 32 px, which fits a 240 px
   * width.
   */
  public static int topColumns = 13;
  public static int dialogRows = 10;
  public static int dialogColumns = 13;
  public static int menuRows = 2;
  public static int menuColumns = 13;
  public static int buttonSpacing = 6;
  public static int buttonTextOffset = 0;
  public static int dialogTextOffset = 0;
  public static int resultTextOffset = 0;

  // sparks: speeds in 1/256 px a frame, size in px
  public static int sparkSpeedMax = 600;
  /**
   * From 100 to 600 in 1/256 px is about 0.4 to 2.3 px a frame.
   */
  public static int sparkSpeedMin = 100;
  public static int sparkSize = 3;
}
