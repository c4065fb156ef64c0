/*
 * Caches images, sprites and fonts in static arrays indexed by numeric id, building each file path
 * from a base path plus a name chosen per id. Every load method skips an id whose slot is already
 * filled, and the unload methods null slots so a later load reads the file again. A few paths
 * depend on shared state set elsewhere in the class. The theme from updateSeason picks images 12,
 * 13 and 21, and the language from setLanguage picks image 29 and the menu data file, so those
 * setters must run before the matching loads. Load failures leave null entries rather than
 * throwing.
 */
package sk.minotra;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.io.ResourceReader;
import sk.minotra.font.BitmapFont;

public final class GameResources {
  /**
   * Both base paths point at the resource root, so files named with either one resolve to the same
   * place.
   */
  private static String basePath = "/";
  private static String basePathAlt = "/";
  /**
   * Theme digit inserted into seasonal file names; it stays "1" until updateSeason runs.
   */
  private static String theme = "1";
  /**
   * Thirty slots matching loadImage ids 0 to 29; ids with no case there stay null.
   */
  public static Image[] images = new Image[30];
  /**
   * Twelve slots matching the sprite ids 0 to 11 handled in loadSprites.
   */
  public static Sprite[] sprites = new Sprite[12];
  public static BitmapFont[] fonts = new BitmapFont[2];
  private static String langPath = "/";
  public static String language = "";
  public static ResourceReader[] menuData = new ResourceReader[1];
  public static boolean russian = false;

  /**
   * Calendar.MONTH is zero-based. Theme "4" covers 1 Jan to 20 Mar and 21 Dec onward, "1" covers
   * 21 Mar to 20 Jun, "2" covers 21 Jun to 22 Sep, and "3" covers 23 Sep to 20 Dec.
   */
  public static void updateSeason() {
    Calendar cal = Calendar.getInstance();
    int day = cal.get(Calendar.DAY_OF_MONTH);
    switch (cal.get(Calendar.MONTH)) {
      case 0:
      case 1:
        theme = "4";
        break;
      case 2:
        if (day < 21) {
          theme = "4";
        } else {
          theme = "1";
        }
        break;
      case 3:
      case 4:
        theme = "1";
        break;
      case 5:
        if (day >= 21) {
          theme = "2";
        } else {
          theme = "1";
        }
        break;
      case 6:
      case 7:
        theme = "2";
        break;
      case 8:
        if (day < 23) {
          theme = "2";
          break;
        }
      // September from day 23 has no break above and falls into this case, so 23 Sep gives theme
      // "3" while 22 Sep gives "2".
      case 9:
      case 10:
        theme = "3";
        break;
      case 11:
        if (day < 21) {
          theme = "3";
        } else {
          theme = "4";
        }
        break;
      default:
        theme = "1";
    }
  }

  /**
   * Prints the path and swallows any Throwable, so a missing or corrupt file yields null after
   * printing "null"; every caller has to cope with a null result.
   */
  private static Image loadImageFile(String path) {
    Image img = null;
    try {
      System.out.println(path);
      img = Image.createImage(path);
    } catch (Throwable e) {
    }
    if (img == null) {
      System.out.println("null");
    }
    return img;
  }

  /**
   * Frame size is integer division of the image size, for example a 300-pixel-wide strip with 9
   * columns gives 33-pixel frames. A null image or a frame size Sprite rejects, such as width 100
   * split into 3, ends in the catch and returns null.
   */
  private static Sprite createSprite(Image src, int columns, int rows) {
    try {
      int frameW = src.getWidth() / columns;
      int frameH = src.getHeight() / rows;
      return new Sprite(src, frameW, frameH);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Ids 8 and 9 have no case and load nothing. Images 12, 13, 21 and 29 embed theme or language
   * when first loaded, so changing either later has no effect until that id is unloaded.
   */
  public static void loadImage(int id) {
    String path = null;
    switch (id) {
      case 0:
        path = basePath + "rot.png";
        break;
      case 10:
        path = basePathAlt + "MnuBg.png";
        break;
      case 11:
        path = basePath + "MnuBgTitle.png";
        break;
      case 12:
        path = basePath + "MnuBgSash" + theme + "B.png";
        break;
      case 13:
        path = basePath + "MnuBgSash" + theme + "R.png";
        break;
      case 14:
        path = basePath + "MnuHand.png";
        break;
      case 15:
        path = basePathAlt + "Gam1Bg.png";
        break;
      case 16:
        path = basePathAlt + "Gam2Bg.png";
        break;
      case 17:
        path = basePath + "Gam2BonusTime.png";
        break;
      case 18:
        path = basePathAlt + "Gam3Bg.png";
        break;
      case 19:
        path = basePathAlt + "Gam3Selector.png";
        break;
      case 20:
        path = basePathAlt + "Gam3BonusBomb.png";
        break;
      case 21:
        path = basePath + "GamPic" + theme + ".png";
        break;
      case 22:
        path = basePath + "GamIcoScore.png";
        break;
      case 23:
        path = basePath + "GamIcoLevel.png";
        break;
      case 24:
        path = basePath + "GamIcoLevelUp.png";
        break;
      case 25:
        path = basePath + "GamIcoPause.png";
        break;
      case 26:
        path = basePath + "GamIcoTime.png";
        break;
      case 27:
        path = basePath + "GamIcoLife.png";
        break;
      case 28:
        path = basePath + "lm.png";
        break;
      case 29:
        if (language == "es") {
          path = basePath + "MnuBgTitle2.png";
        } else if (language == "pt") {
          path = basePath + "MnuBgTitle3.png";
        } else {
          path = basePath + "MnuBgTitle1.png";
        }
        break;
      case 1:
        path = basePath + "l.png";
        break;
      case 2:
        path = basePath + "lang_en.png";
        break;
      case 3:
        path = basePath + "lang_de.png";
        break;
      case 4:
        path = basePath + "lang_fr.png";
        break;
      case 5:
        path = basePath + "lang_it.png";
        break;
      case 6:
        path = basePath + "lang_es.png";
        break;
      case 7:
        path = basePath + "lang_pt.png";
    }
    // Keeps an already loaded image, so repeated calls cost nothing; a failed load stores null and
    // is retried on the next call.
    if (path != null && images[id] == null) {
      images[id] = loadImageFile(path);
    }
  }

  public static void unloadImage(int id) {
    images[id] = null;
  }

  public static void loadImages(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      loadImage(ids[i]);
    }
  }

  public static void unloadImages(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      images[ids[i]] = null;
    }
  }

  /**
   * Each id maps to a file and a grid of columns by rows, for example id 4 cuts Gam1Quads.png into
   * 6 by 10, giving 60 frames. A missing file passes null to createSprite and leaves the slot
   * null.
   */
  public static void loadSprites(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      int id = ids[i];
      String path = null;
      int columns = 1;
      int rows = 1;
      switch (id) {
        case 0:
          path = basePath + "MnuButton.png";
          columns = 3;
          rows = 1;
          break;
        case 1:
          path = basePath + "MnuIcons.png";
          columns = 9;
          rows = 1;
          break;
        case 2:
          path = basePath + "MnuDialog.png";
          columns = 3;
          rows = 3;
          break;
        case 3:
          path = basePath + "MnuArrwUpDown.png";
          columns = 2;
          rows = 1;
          break;
        case 4:
          path = basePathAlt + "Gam1Quads.png";
          columns = 6;
          rows = 10;
          break;
        case 5:
          path = basePathAlt + "Gam2Quads.png";
          columns = 6;
          rows = 5;
          break;
        case 6:
          path = basePathAlt + "Gam2BonusBomb.png";
          columns = 5;
          rows = 1;
          break;
        case 7:
          path = basePathAlt + "Gam2BonusMulti.png";
          columns = 5;
          rows = 1;
          break;
        case 8:
          path = basePath + "Gam2Explosion.png";
          columns = 6;
          rows = 1;
          break;
        case 9:
          path = basePathAlt + "Gam3Quads.png";
          columns = 4;
          rows = 5;
          break;
        case 10:
          path = basePathAlt + "Gam3BonusMulti.png";
          columns = 5;
          rows = 1;
          break;
        case 11:
          path = basePath + "321.png";
          columns = 3;
          rows = 1;
      }
      if (path != null && sprites[id] == null) {
        sprites[id] = createSprite(loadImageFile(path), columns, rows);
      }
    }
  }

  public static void unloadSprites(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      sprites[ids[i]] = null;
    }
  }

  /**
   * Returns at once if the font is cached. Font 0 fails silently when its image is missing; font 1
   * does the same through the null check below.
   */
  public static void loadFont(int id) {
    if (fonts[id] != null) {
      return;
    }
    Image fontImage = null;
    switch (id) {
      case 0:
        Image srcImg = loadImageFile(basePath + "fontMain.png");
        if (srcImg == null) {
          return;
        }
        fontImage = srcImg;
        // Character codes listed in the order the glyphs appear in the image; widths below are
        // read in the same order.
        char[] chars = {
          65, 198, 66, 67, 68, 208, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
          85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202,
          205, 204, 207, 206, 317, 327, 209, 211, 210, 214, 212, 213, 218, 217, 220, 219, 366, 221,
          340, 344, 346, 352, 356, 381, 223, 97, 230, 98, 99, 100, 240, 101, 102, 103, 104, 105,
          106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 225,
          224, 228, 229, 226, 227, 231, 269, 271, 233, 232, 235, 234, 237, 236, 239, 238, 318, 328,
          241, 243, 242, 246, 244, 245, 250, 249, 252, 251, 367, 253, 341, 345, 347, 353, 357, 382,
          223, 38, 64, 92, 37, 43, 61, 247, 45, 46, 44, 58, 39, 8220, 33, 63, 161, 191, 95, 48, 49,
          50, 51, 52, 53, 54, 55, 56, 57, 124, 169, 281
        };
        short[] widths = null;
        int spacing = 0;
        // The image height selects which width table matches this image, so one code path serves
        // fonts drawn at several pixel sizes. Only the 12-pixel table adds one pixel of spacing.
        switch (fontImage.getHeight()) {
          case 12:
            spacing = 1;
            widths = new short[] {
              5, 8, 4, 5, 4, 4, 4, 4, 5, 3, 1, 3, 3, 4, 7, 4, 5, 4, 6, 5, 3, 5, 4, 5, 7, 5, 5, 4,
              5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4,
              4, 5, 5, 5, 3, 3, 5, 4, 4, 4, 7, 4, 4, 4, 4, 4, 3, 5, 4, 2, 2, 4, 1, 5, 4, 4, 4, 4, 3,
              3, 3, 4, 5, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 6, 4, 4, 4, 4, 2, 2, 3, 3, 3, 4, 4, 4,
              4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 4, 4, 4, 5, 7, 3, 6, 3, 4, 3, 2, 1, 1, 1, 1,
              3, 1, 3, 1, 3, 5, 4, 2, 4, 3, 4, 3, 4, 3, 4, 4, 1, 6, 0,
            };
            break;
          case 14:
            widths = new short[] {
              7, 10, 6, 6, 6, 7, 6, 6, 7, 7, 2, 6, 7, 6, 9, 7, 7, 6, 8, 6, 5, 8, 7, 7, 10, 6, 7, 6,
              7, 7, 7, 8, 8, 7, 6, 6, 7, 6, 6, 6, 5, 3, 3, 6, 5, 6, 6, 6, 8, 8, 7, 7, 7, 6, 6, 7, 7,
              6, 7, 7, 7, 5, 6, 7, 6, 6, 6, 9, 6, 6, 6, 6, 6, 5, 6, 5, 3, 4, 6, 3, 8, 6, 6, 6, 6, 4,
              4, 4, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 8, 6, 6, 6, 6, 3, 3, 6, 5, 5, 6, 5, 7,
              6, 6, 7, 6, 6, 6, 5, 6, 5, 6, 5, 5, 5, 5, 6, 6, 6, 8, 8, 4, 8, 5, 5, 6, 4, 3, 3, 2, 2,
              5, 2, 4, 2, 4, 7, 6, 4, 6, 5, 6, 5, 5, 6, 6, 6, 2, 8, 0,
            };
            break;
          case 21:
            widths = new short[] {
              10, 15, 9, 10, 10, 11, 9, 9, 10, 10, 3, 9, 10, 8, 12, 10, 11, 9, 12, 10, 8, 10, 9, 11,
              15, 10, 10, 8, 10, 11, 11, 10, 10, 11, 10, 9, 9, 8, 8, 9, 9, 5, 4, 8, 8, 9, 10, 9, 11,
              11, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 9, 8, 8, 11, 9, 9, 8, 14, 9, 8, 9, 9, 9, 7,
              9, 8, 5, 5, 9, 4, 13, 8, 9, 9, 9, 7, 7, 7, 9, 9, 13, 10, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8,
              11, 9, 9, 10, 10, 5, 4, 8, 7, 6, 9, 8, 9, 9, 10, 9, 9, 9, 9, 9, 9, 8, 9, 7, 7, 7, 7, 9,
              9, 8, 11, 12, 6, 11, 8, 8, 9, 6, 3, 4, 4, 3, 7, 4, 7, 3, 7, 10, 10, 6, 9, 8, 10, 8, 9,
              9, 9, 9, 2, 12, 9,
            };
            break;
          case 29:
            widths = new short[] {
              17, 24, 13, 15, 15, 16, 13, 14, 16, 15, 4, 13, 15, 13, 19, 15, 17, 13, 19, 15, 12, 17,
              15, 17, 24, 16, 16, 13, 16, 16, 17, 16, 17, 17, 15, 15, 15, 12, 13, 13, 12, 6, 6, 12,
              10, 13, 14, 15, 17, 17, 17, 17, 17, 15, 14, 14, 15, 14, 16, 15, 15, 12, 12, 16, 14, 13,
              13, 22, 13, 13, 14, 14, 14, 11, 13, 13, 6, 8, 13, 5, 20, 13, 14, 14, 14, 10, 10, 9, 13,
              14, 21, 15, 14, 13, 14, 13, 13, 14, 13, 13, 12, 13, 18, 14, 14, 14, 7, 6, 12, 10, 9,
              13, 13, 14, 14, 14, 14, 14, 14, 13, 13, 12, 13, 13, 13, 10, 11, 11, 11, 15, 12, 13,
              17, 19, 10, 18, 12, 12, 12, 8, 6, 6, 6, 4, 11, 5, 9, 5, 10, 16, 14, 8, 13, 13, 15, 12,
              13, 14, 13, 13, 4, 18, 14,
            };
            break;
          case 41:
            widths = new short[] {
              22, 32, 18, 20, 20, 22, 17, 18, 22, 20, 6, 17, 20, 17, 26, 19, 23, 18, 26, 20, 16, 22,
              20, 22, 31, 21, 22, 18, 22, 22, 22, 22, 22, 22, 20, 19, 20, 17, 17, 16, 17, 8, 8, 16,
              14, 17, 20, 19, 22, 23, 23, 23, 22, 19, 20, 20, 19, 20, 21, 20, 20, 16, 16, 21, 18, 18,
              17, 30, 17, 16, 18, 18, 18, 14, 17, 17, 8, 12, 17, 7, 26, 17, 18, 17, 18, 13, 13, 13,
              17, 19, 27, 19, 19, 17, 17, 17, 17, 18, 17, 17, 16, 16, 24, 18, 18, 18, 18, 10, 8, 16,
              14, 11, 17, 17, 19, 18, 18, 18, 18, 17, 17, 17, 17, 17, 18, 12, 14, 13, 14, 19, 17, 18,
              22, 25, 13, 23, 17, 16, 17, 10, 6, 8, 6, 5, 15, 7, 12, 7, 13, 22, 19, 11, 18, 16, 19,
              17, 17, 18, 17, 17, 5, 25, 18,
            };
            break;
        }
        // The width of the first glyph is passed as the last constructor argument.
        fonts[id] = new BitmapFont(fontImage, chars, widths, spacing, widths[0]);
        return;
      case 1:
        Image gameFontImg = loadImageFile(basePath + "fontGame.png");
        if (gameFontImg != null) {
          fontImage = gameFontImg;
          // A smaller glyph set with its own width tables, again chosen by image height.
          char[] numChars = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 45, 58, 46, 115 };
          short[] numWidths = null;
          switch (fontImage.getHeight()) {
            case 6:
              numWidths = new short[] { 4, 2, 4, 3, 5, 3, 4, 3, 4, 4, 3, 2, 1, 1, 3 };
              break;
            case 7:
              numWidths = new short[] { 6, 3, 6, 5, 7, 5, 6, 6, 6, 6, 5, 4, 2, 2, 4 };
              break;
            case 11:
              numWidths = new short[] { 10, 6, 9, 8, 10, 8, 9, 9, 9, 9, 8, 6, 4, 3, 7 };
              break;
            case 19:
              numWidths = new short[] { 14, 8, 14, 12, 14, 12, 13, 13, 13, 13, 12, 8, 5, 6, 11 };
              break;
            case 25:
              numWidths = new short[] { 19, 11, 18, 16, 19, 16, 17, 18, 17, 17, 17, 10, 6, 6, 13 };
              break;
          }
          // This font is built with zero spacing.
          fonts[id] = new BitmapFont(fontImage, numChars, numWidths, 0, numWidths[0]);
        }
    }
  }

  /**
   * Drops only the game font; font 0 stays cached.
   */
  public static void unloadGameFont() {
    fonts[1] = null;
  }

  public static void loadFonts(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      loadFont(ids[i]);
    }
  }

  /**
   * Builds the language folder used by loadMenuData, for example "de" gives "/lang/de/", and sets
   * the russian flag only for "ru".
   */
  public static void setLanguage(String lang) {
    language = lang;
    langPath = "/lang/" + lang + "/";
    if (lang == "ru") {
      russian = true;
    } else {
      russian = false;
    }
  }

  /**
   * The id argument is not used: the reader for m.csr always goes into slot 0 and replaces any
   * previous reader.
   */
  public static void loadMenuData(int id) {
    String path = langPath + "m.csr";
    menuData[0] = new ResourceReader(GameMidlet.instance, path);
  }

  /**
   * Clears the image, sprite and font caches; menuData, theme, language and the base paths keep
   * their values.
   */
  public static void unloadAll() {
    for (int i = 0; i < images.length; i++) {
      images[i] = null;
    }
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = null;
    }
    for (int i = 0; i < fonts.length; i++) {
      fonts[i] = null;
    }
  }
}
