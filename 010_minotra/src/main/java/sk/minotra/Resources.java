/*
 * Loads game images, frame-split sprites and bitmap fonts from the application's resources on
 * demand and caches them in public static arrays indexed by numeric id. Each load method maps an
 * id to a fixed file name in a switch, then reads the file only when the matching cache slot is
 * still empty, so repeated calls cost nothing and a failed read is tried again on the next call.
 * Sprites and fonts are both built on readImage; fonts also pick their glyph widths from the
 * height of the loaded image. setLanguage has to run before loadTexts so the string table comes
 * from the language folder, and clearCache empties every cache so later load calls read the files
 * again.
 */
package sk.minotra;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.text.ResourceStrings;

public final class Resources {
    /**
     * Both path prefixes are the resource root, so UI and game graphics come from the same folder;
     * changing one of them moves only the files whose names are built from it.
     */
    private static String uiPath = "/";
    private static String gfxPath = "/";

    /**
     * One cache slot per image id as used by loadImage; the ids it maps stop at 123, so the higher
     * slots and any unmapped ones stay null.
     */
    public static Image[] images = new Image[200];
    /**
     * One slot per sprite id; loadSprite maps exactly the ids 0 to 30, which matches this length.
     */
    public static Sprite[] sprites = new Sprite[31];

    /**
     * Slot 0 holds the font built by createFont and slot 1 the one built by createDigitFont, both
     * filled by loadFont.
     */
    public static BitmapFont[] fonts = new BitmapFont[2];

    /**
     * Stays "/" until setLanguage runs, so calling loadTexts before that reads m.csr from the
     * resource root.
     */
    private static String langPath = "/";
    /**
     * Holds the code last passed to setLanguage; it is not used by any loading here.
     */
    public static String language = "";

    /**
     * Replaced by a new table on each loadTexts call and left alone by clearCache.
     */
    public static ResourceStrings textTable;

    // Reads the current day and month; the values are not used.
    public static void readDate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
    }

    /**
     * Prints the path, then turns any Throwable from Image.createImage (missing file, unreadable
     * data, out of memory) into a null result, so every caller has to handle null.
     */
    private static Image readImage(String path) {
        Image i = null;

        try {
            System.out.println(path);
            i = Image.createImage(path);

        } catch (Throwable th) {

        }

        // Only logs; the null is still returned so the caller's cache slot stays empty.
        if (i == null)
            System.out.println(path + " is NULL");

        return i;
    }

    /**
     * x and y are the column and row counts of the frame grid, and frame size comes from integer
     * division: a 240 by 20 image split into 12 columns and 1 row gives 20 by 20 frames. If the
     * division leaves a remainder, as 100 / 3 = 33 does, MIDP's Sprite rejects the frame size with
     * an exception; that, a zero frame size, and the NullPointerException from a null image are
     * all caught, leaving s null.
     */
    private static Sprite createSprite(Image i, int x, int y) {
        Sprite s = null;

        try {
            int frameWidth = i.getWidth() / x;
            int frameHeight = i.getHeight() / y;
            s = new Sprite(i, frameWidth, frameHeight);

        } catch (Exception e) {
            System.out.println("Sprite is NULL");
        }

        // Checked after the catch, so a null image logs the message twice: once from the caught
        // exception and once here.
        if (i == null)
            System.out.println("Sprite is NULL");

        return s;
    }

    /**
     * Maps an image id to its file name; ids missing from the switch, such as 2, 8, 9, 11 and 20,
     * fall through to the default case and load nothing.
     */
    public static void loadImage(int imgId) {
        String imgPath = null;

        switch (imgId) {
            case 0:
                imgPath = uiPath + "rot.png";
                break;

            case 1:
                imgPath = uiPath + "l.png";
                break;

            case 3:
                imgPath = gfxPath + "splash.png";
                break;

            case 4:
                imgPath = gfxPath + "background.png";
                break;

            case 5:
                imgPath = gfxPath + "title.png";
                break;

            case 6:
                imgPath = uiPath + "bbIconMenu.png";
                break;

            case 7:
                imgPath = uiPath + "bbIconBack.png";
                break;

            case 10:
                imgPath = gfxPath + "energy.png";
                break;

            case 12:
                imgPath = gfxPath + "hud_highlight1.png";
                break;

            case 13:
                imgPath = gfxPath + "hud_highlight2.png";
                break;

            case 14:
                imgPath = gfxPath + "hud_highlight3.png";
                break;

            case 15:
                imgPath = gfxPath + "hud_highlight4.png";
                break;

            case 16:
                imgPath = gfxPath + "cursor.png";
                break;

            case 17:
                imgPath = gfxPath + "plate_top.png";
                break;

            case 18:
                imgPath = gfxPath + "plate_bottom.png";
                break;

            case 19:
                imgPath = gfxPath + "effect_11.png";
                break;

            case 21:
                imgPath = gfxPath + "general_green.png";
                break;

            case 22:
                imgPath = gfxPath + "general_yellow.png";
                break;

            case 23:
                imgPath = gfxPath + "general_blue.png";
                break;

            case 24:
                imgPath = gfxPath + "general_red.png";
                break;

            case 25:
                imgPath = gfxPath + "stars_capricorn.png";
                break;

            case 26:
                imgPath = gfxPath + "stars_aquarius.png";
                break;

            case 27:
                imgPath = gfxPath + "stars_pisces.png";
                break;

            case 28:
                imgPath = gfxPath + "stars_aries.png";
                break;

            case 29:
                imgPath = gfxPath + "stars_taurus.png";
                break;

            case 30:
                imgPath = gfxPath + "stars_gemini.png";
                break;

            case 31:
                imgPath = gfxPath + "stars_cancer.png";
                break;

            case 32:
                imgPath = gfxPath + "stars_leo.png";
                break;

            case 33:
                imgPath = gfxPath + "stars_virgo.png";
                break;

            case 34:
                imgPath = gfxPath + "stars_libra.png";
                break;

            case 35:
                imgPath = gfxPath + "stars_scorpio.png";
                break;

            case 36:
                imgPath = gfxPath + "stars_sagittarius.png";
                break;

            case 37:
                imgPath = gfxPath + "patch_green.png";
                break;

            case 38:
                imgPath = gfxPath + "patch_yellow.png";
                break;

            case 39:
                imgPath = gfxPath + "patch_blue.png";
                break;

            case 40:
                imgPath = gfxPath + "patch_red.png";
                break;

            case 41:
                imgPath = gfxPath + "shrine_capricorn_01.png";
                break;

            case 42:
                imgPath = gfxPath + "shrine_capricorn_02.png";
                break;

            case 43:
                imgPath = gfxPath + "shrine_capricorn_03.png";
                break;

            case 44:
                imgPath = gfxPath + "shrine_aquarius_01.png";
                break;

            case 45:
                imgPath = gfxPath + "shrine_aquarius_02.png";
                break;

            case 46:
                imgPath = gfxPath + "shrine_aquarius_03.png";
                break;

            case 47:
                imgPath = gfxPath + "shrine_aquarius_04.png";
                break;

            case 48:
                imgPath = gfxPath + "shrine_pisces_01.png";
                break;

            case 49:
                imgPath = gfxPath + "shrine_pisces_02.png";
                break;

            case 50:
                imgPath = gfxPath + "shrine_pisces_03.png";
                break;

            case 51:
                imgPath = gfxPath + "shrine_pisces_04.png";
                break;

            case 52:
                imgPath = gfxPath + "shrine_aries_01.png";
                break;

            case 53:
                imgPath = gfxPath + "shrine_aries_02.png";
                break;

            case 54:
                imgPath = gfxPath + "shrine_aries_03.png";
                break;

            case 55:
                imgPath = gfxPath + "shrine_aries_04.png";
                break;

            case 56:
                imgPath = gfxPath + "shrine_taurus_01.png";
                break;

            case 57:
                imgPath = gfxPath + "shrine_taurus_02.png";
                break;

            case 58:
                imgPath = gfxPath + "shrine_taurus_03.png";
                break;

            case 59:
                imgPath = gfxPath + "shrine_taurus_04.png";
                break;

            case 60:
                imgPath = gfxPath + "shrine_gemini_01.png";
                break;

            case 61:
                imgPath = gfxPath + "shrine_gemini_02.png";
                break;

            case 62:
                imgPath = gfxPath + "shrine_gemini_03.png";
                break;

            case 63:
                imgPath = gfxPath + "shrine_gemini_04.png";
                break;

            case 64:
                imgPath = gfxPath + "shrine_cancer_01.png";
                break;

            case 65:
                imgPath = gfxPath + "shrine_cancer_02.png";
                break;

            case 66:
                imgPath = gfxPath + "shrine_cancer_03.png";
                break;

            case 67:
                imgPath = gfxPath + "shrine_cancer_04.png";
                break;

            case 68:
                imgPath = gfxPath + "shrine_leo_01.png";
                break;

            case 69:
                imgPath = gfxPath + "shrine_leo_02.png";
                break;

            case 70:
                imgPath = gfxPath + "shrine_leo_03.png";
                break;

            case 71:
                imgPath = gfxPath + "shrine_leo_04.png";
                break;

            case 72:
                imgPath = gfxPath + "shrine_virgo_01.png";
                break;

            case 73:
                imgPath = gfxPath + "shrine_virgo_02.png";
                break;

            case 74:
                imgPath = gfxPath + "shrine_virgo_03.png";
                break;

            case 75:
                imgPath = gfxPath + "shrine_virgo_04.png";
                break;

            case 76:
                imgPath = gfxPath + "shrine_libra_01.png";
                break;

            case 77:
                imgPath = gfxPath + "shrine_libra_02.png";
                break;

            case 78:
                imgPath = gfxPath + "shrine_libra_03.png";
                break;

            case 79:
                imgPath = gfxPath + "shrine_libra_04.png";
                break;

            case 80:
                imgPath = gfxPath + "shrine_scorpio_01.png";
                break;

            case 81:
                imgPath = gfxPath + "shrine_scorpio_02.png";
                break;

            case 82:
                imgPath = gfxPath + "shrine_scorpio_03.png";
                break;

            case 83:
                imgPath = gfxPath + "shrine_scorpio_04.png";
                break;

            case 84:
                imgPath = gfxPath + "shrine_sagittarius_01.png";
                break;

            case 85:
                imgPath = gfxPath + "shrine_sagittarius_02.png";
                break;

            case 86:
                imgPath = gfxPath + "shrine_sagittarius_03.png";
                break;

            case 87:
                imgPath = gfxPath + "shrine_sagittarius_04.png";
                break;

            case 88:
                imgPath = gfxPath + "zodiac_circle_capricorn.png";
                break;

            case 89:
                imgPath = gfxPath + "zodiac_circle_aquarius.png";
                break;

            case 90:
                imgPath = gfxPath + "zodiac_circle_pisces.png";
                break;

            case 91:
                imgPath = gfxPath + "zodiac_circle_aries.png";
                break;

            case 92:
                imgPath = gfxPath + "zodiac_circle_taurus.png";
                break;

            case 93:
                imgPath = gfxPath + "zodiac_circle_gemini.png";
                break;

            case 94:
                imgPath = gfxPath + "zodiac_circle_cancer.png";
                break;

            case 95:
                imgPath = gfxPath + "zodiac_circle_leo.png";
                break;

            case 96:
                imgPath = gfxPath + "zodiac_circle_virgo.png";
                break;

            case 97:
                imgPath = gfxPath + "zodiac_circle_libra.png";
                break;

            case 98:
                imgPath = gfxPath + "zodiac_circle_scorpio.png";
                break;

            case 99:
                imgPath = gfxPath + "zodiac_circle_sagittarius.png";
                break;

            case 100:
                imgPath = gfxPath + "circle_planet_00.png";
                break;

            case 101:
                imgPath = gfxPath + "circle_planet_01.png";
                break;

            case 102:
                imgPath = gfxPath + "circle_planet_02.png";
                break;

            case 103:
                imgPath = gfxPath + "circle_planet_03.png";
                break;

            case 104:
                imgPath = gfxPath + "circle_planet_04.png";
                break;

            case 105:
                imgPath = gfxPath + "circle_planet_05.png";
                break;

            case 106:
                imgPath = gfxPath + "circle_planet_06.png";
                break;

            case 107:
                imgPath = gfxPath + "circle_planet_07.png";
                break;

            case 108:
                imgPath = gfxPath + "circle_planet_08.png";
                break;

            case 109:
                imgPath = gfxPath + "circle_planet_09.png";
                break;

            case 110:
                imgPath = gfxPath + "circle_planet_10.png";
                break;

            case 111:
                imgPath = gfxPath + "circle_planet_11.png";
                break;

            case 112:
                imgPath = gfxPath + "circle_light_planet_00.png";
                break;

            case 113:
                imgPath = gfxPath + "circle_light_planet_01.png";
                break;

            case 114:
                imgPath = gfxPath + "circle_light_planet_02.png";
                break;

            case 115:
                imgPath = gfxPath + "circle_light_planet_03.png";
                break;

            case 116:
                imgPath = gfxPath + "circle_light_planet_04.png";
                break;

            case 117:
                imgPath = gfxPath + "circle_light_planet_05.png";
                break;

            case 118:
                imgPath = gfxPath + "circle_light_planet_06.png";
                break;

            case 119:
                imgPath = gfxPath + "circle_light_planet_07.png";
                break;

            case 120:
                imgPath = gfxPath + "circle_light_planet_08.png";
                break;

            case 121:
                imgPath = gfxPath + "circle_light_planet_09.png";
                break;

            case 122:
                imgPath = gfxPath + "circle_light_planet_10.png";
                break;

            case 123:
                imgPath = gfxPath + "circle_light_planet_11.png";
                break;

            default:
                // A null path marks the id as unknown for the check below.
                imgPath = null;
                break;
        }

        // The null test runs first, so an unknown id, even one outside 0 to 199, never indexes the
        // array and is ignored. A mapped id whose slot is already filled is skipped, and a failed
        // read stores null, so the next call for that id reads the file again.
        if (imgPath != null && (images[imgId] == null)) {
            images[imgId] = readImage(imgPath);
        }
    }

    /**
     * Loads in array order; duplicate ids cost nothing after the first because loadImage skips
     * filled slots. A null array throws NullPointerException.
     */
    public static void loadImages(int imgIds[]) {
        for (int i = 0; i < imgIds.length; i++) {
            loadImage(imgIds[i]);
        }
    }

    /**
     * Maps a sprite id to its file and frame grid; every case overwrites the 1 by 1 defaults, so
     * they only matter for the default branch, which loads nothing.
     */
    public static void loadSprite(int sprId) {
        String imgPath = null;
        int columns = 1;
        int rows = 1;

        switch (sprId) {
            case 0:
                imgPath = gfxPath + "button_selected.png";
                columns = 3;
                rows = 1;
                break;

            case 1:
                imgPath = gfxPath + "button_unselected.png";
                columns = 3;
                rows = 1;
                break;

            case 2:
                imgPath = gfxPath + "arrows.png";
                columns = 2;
                rows = 2;
                break;

            case 3:
                imgPath = gfxPath + "chips.png";
                // A 12 by 12 grid, so the sheet's width and height must both divide evenly by 12
                // or createSprite returns null.
                columns = 12;
                rows = 12;
                break;

            case 4:
                imgPath = gfxPath + "chips_back.png";
                columns = 2;
                rows = 1;
                break;

            case 5:
                imgPath = gfxPath + "chips_die.png";
                columns = 10;
                rows = 1;
                break;

            case 6:
                imgPath = gfxPath + "bonus.png";
                columns = 11;
                rows = 1;
                break;

            case 7:
                imgPath = gfxPath + "hud_bonus.png";
                columns = 4;
                rows = 1;
                break;

            case 8:
                imgPath = gfxPath + "sign.png";
                columns = 4;
                rows = 3;
                break;

            case 9:
                imgPath = gfxPath + "planets.png";
                columns = 13;
                rows = 1;
                break;

            case 10:
                imgPath = gfxPath + "time.png";
                columns = 1;
                rows = 2;
                break;

            case 11:
                imgPath = gfxPath + "shards_capricorn.png";
                columns = 6;
                rows = 4;
                break;

            case 12:
                imgPath = gfxPath + "shards_aquarius.png";
                columns = 6;
                rows = 4;
                break;

            case 13:
                imgPath = gfxPath + "shards_pisces.png";
                columns = 6;
                rows = 4;
                break;

            case 14:
                imgPath = gfxPath + "shards_aries.png";
                columns = 6;
                rows = 4;
                break;

            case 15:
                imgPath = gfxPath + "shards_taurus.png";
                columns = 6;
                rows = 4;
                break;

            case 16:
                imgPath = gfxPath + "shards_gemini.png";
                columns = 6;
                rows = 4;
                break;

            case 17:
                imgPath = gfxPath + "shards_cancer.png";
                columns = 6;
                rows = 4;
                break;

            case 18:
                imgPath = gfxPath + "shards_leo.png";
                columns = 6;
                rows = 4;
                break;

            case 19:
                imgPath = gfxPath + "shards_virgo.png";
                columns = 6;
                rows = 4;
                break;

            case 20:
                imgPath = gfxPath + "shards_libra.png";
                columns = 6;
                rows = 4;
                break;

            case 21:
                imgPath = gfxPath + "shards_scorpio.png";
                columns = 6;
                rows = 4;
                break;

            case 22:
                imgPath = gfxPath + "shards_sagittarius.png";
                columns = 6;
                rows = 4;
                break;

            case 23:
                imgPath = gfxPath + "kotuc_segment.png";
                columns = 12;
                rows = 1;
                break;

            case 24:
                imgPath = gfxPath + "asteroid.png";
                columns = 1;
                rows = 8;
                break;

            case 25:
                imgPath = gfxPath + "kotuc_ikony.png";
                columns = 4;
                rows = 1;
                break;

            case 26:
                imgPath = gfxPath + "sun.png";
                columns = 3;
                rows = 1;
                break;

            case 27:
                imgPath = gfxPath + "table.png";
                columns = 3;
                rows = 3;
                break;

            case 28:
                imgPath = gfxPath + "stars.png";
                columns = 3;
                rows = 1;
                break;

            case 29:
                imgPath = gfxPath + "shards_neutral.png";
                columns = 1;
                rows = 4;
                break;

            case 30:
                imgPath = gfxPath + "MnuArrwUpDown.png";
                columns = 2;
                rows = 1;
                break;

            default:
                imgPath = null;
                break;
        }

        // Because the path is tested first, an id outside 0 to 30 never indexes sprites. When
        // readImage returns null, createSprite also returns null, so the slot stays empty and a
        // later call retries.
        if (imgPath != null && (sprites[sprId] == null)) {
            sprites[sprId] = createSprite(readImage(imgPath), columns, rows);
        }
    }

    /**
     * Same order and duplicate handling as loadImages, one loadSprite call per entry.
     */
    public static void loadSprites(int sprIds[]) {
        for (int i = 0; i < sprIds.length; i++) {
            loadSprite(sprIds[i]);
        }
    }

    // Glyph set and glyph widths are chosen by the height of the font image.
    private static BitmapFont createFont(Image i) {
        // Default glyph order, kept for the heights 14, 24 and 29; only height 11 swaps it for its
        // own order below.
        String fontIndex = "AÆBCDÐEFGHIJKLMNOØPQRSTUVWXYZÁÀÄÅÂÃÇČĎÉÈËÊĚÍÌÏÎĽŇÑÓÒÖÔÕÚÙÜÛŮÝŔŘŚŠŤŽß$£¥#&*@\\/€®©™[({})]|%°<>+=÷~^.,:;'`\"!?¡¿_-0123456789";
        char chars[] = fontIndex.toCharArray();

        short widths[] = null;

        // Only the heights 11, 14, 24 and 29 set widths; any other height leaves widths null, so
        // widths.length below throws a NullPointerException that createFont does not catch and
        // that reaches loadFont's caller.
        switch (i.getHeight()) {
            case 11:
                // Height 11 replaces the glyph order as well as the widths, so its two arrays are
                // a pair and must be edited together.
                chars = "AÆBCDÐEFGHIJKLMNOØPQRSTUVWXYZÁÀÄÅÂÃÇČĎÉÈËÊĚÍÌÏÎİĽŇÑÓÒÖÔÕÚÙÜÛŮŔŘŚŠŤŽČĞŞÝß$£¥#&*@\\\\€©®™[({})]|%°<>+=÷~^’.,:;//`“!?¡¿_-1234567890".toCharArray();
                widths = new short[]{4, 5, 4, 4, 4, 5, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 5, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 5, 5, 5, 5, 5, 3, 5, 4, 4, 5, 5, 5, 5, 2, 2, 3, 3, 2, 2, 1, 5, 3, 3, 3, 5, 3, 5, 5, 3, 2, 1, 1, 1, 1, 4, 4, 2, 3, 1, 4, 1, 4, 2, 3, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                break;

            case 14:
                widths = new short[]{9, 12, 8, 8, 8, 9, 7, 7, 9, 8, 3, 7, 8, 7, 9, 8, 9, 10, 8, 10, 9, 8, 7, 8, 9, 12, 9, 9, 8, 10, 10, 10, 10, 10, 9, 9, 9, 8, 8, 7, 7, 8, 8, 5, 3, 6, 4, 7, 7, 7, 9, 9, 10, 9, 10, 8, 8, 8, 8, 8, 9, 9, 9, 8, 8, 8, 8, 7, 7, 7, 8, 8, 9, 6, 13, 4, 4, 8, 10, 10, 10, 4, 4, 5, 5, 4, 4, 2, 11, 5, 7, 7, 7, 7, 7, 7, 7, 2, 3, 3, 3, 3, 4, 5, 3, 7, 3, 7, 8, 5, 7, 5, 7, 7, 7, 7, 7, 7, 6, 7};
                break;

            case 24:
                widths = new short[]{15, 21, 13, 13, 13, 15, 12, 11, 15, 13, 4, 10, 14, 11, 15, 13, 15, 16, 12, 15, 14, 13, 12, 13, 15, 19, 15, 15, 13, 16, 15, 16, 15, 16, 15, 13, 14, 13, 12, 12, 12, 12, 12, 5, 6, 8, 7, 11, 13, 12, 15, 15, 15, 15, 15, 12, 13, 12, 13, 13, 15, 14, 14, 13, 12, 12, 12, 11, 10, 11, 12, 12, 14, 8, 20, 6, 7, 12, 16, 16, 16, 6, 6, 7, 8, 6, 6, 3, 17, 7, 11, 11, 11, 12, 11, 11, 10, 4, 4, 4, 4, 4, 6, 9, 4, 12, 4, 11, 12, 7, 10, 8, 11, 10, 12, 11, 11, 11, 11, 11};
                break;


            case 29:
                widths = new short[]{19, 26, 16, 16, 16, 18, 15, 13, 18, 16, 5, 13, 17, 14, 19, 14, 18, 19, 15, 19, 17, 16, 15, 15, 18, 25, 18, 18, 16, 19, 19, 20, 19, 19, 19, 17, 17, 16, 14, 15, 15, 15, 15, 7, 7, 9, 9, 14, 15, 15, 18, 19, 18, 18, 19, 15, 15, 16, 15, 15, 18, 17, 18, 15, 15, 15, 16, 14, 13, 15, 15, 14, 18, 10, 25, 8, 8, 14, 20, 20, 21, 7, 7, 9, 10, 8, 7, 3, 21, 9, 14, 14, 14, 13, 14, 14, 12, 4, 5, 4, 4, 5, 6, 11, 5, 14, 4, 14, 15, 7, 12, 9, 14, 12, 14, 13, 13, 13, 13, 13};
                break;
        }

        // Diagnostic output: glyph count, width count and, after the loop, the sum of all widths;
        // none of it affects the result.
        System.out.println(chars.length);
        System.out.println(widths.length);

        int count = 0;
        for (int j = 0; j < widths.length; j++) {
            count += widths[j];
        }
        System.out.println(count);

        // The last two constructor arguments are 0 and the first width, which is 9 for a
        // 14-pixel-high image and 15 for a 24-pixel-high one.
        return new BitmapFont(i, chars, widths, 0, widths[0]);
    }

    /**
     * Builds a twelve-glyph font from the fixed string below, choosing widths by image height; the
     * heights 6, 11, 14 and 20 are the only ones handled, and any other leaves widths null and
     * throws a NullPointerException at widths.length.
     */
    private static BitmapFont createDigitFont(Image i) {
        String fontIndex = "0123456789:+";
        char chars[] = fontIndex.toCharArray();

        short widths[] = null;

        switch (i.getHeight()) {
            case 6:
                widths = new short[]{4, 4, 5, 5, 5, 4, 4, 5, 5, 3, 4, 4};
                break;

            case 11:
                widths = new short[]{8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 5, 8};
                break;

            case 14:
                widths = new short[]{10, 8, 10, 10, 11, 10, 9, 9, 10, 10, 6, 10};
                break;

            case 20:
                widths = new short[]{14, 11, 14, 14, 15, 15, 14, 13, 14, 13, 8, 14};
                break;
        }

        System.out.println(chars.length);
        System.out.println(widths.length);

        int count = 0;
        for (int j = 0; j < widths.length; j++) {
            count += widths[j];
        }
        // For a 6-pixel-high image the printed sum is 4+4+5+5+5+4+4+5+5+3+4+4 = 52.
        System.out.println(count);

        // As in createFont, the first width is passed last: 4 for height 6, 14 for height 20.
        return new BitmapFont(i, chars, widths, 0, widths[0]);
    }

    /**
     * fontId indexes fonts before the switch, so only 0 and 1 are valid; any other value throws
     * ArrayIndexOutOfBoundsException. An already loaded font returns at once.
     */
    public static void loadFont(int fontId) {
        if (fonts[fontId] != null) {
            return;
        }

        Image i = null;

        switch (fontId) {
            case 0:
                i = readImage(uiPath + "font_main.png");
                // A failed image read leaves the slot null, so a later call tries the file again
                // instead of caching the failure.
                if (i != null) {
                    fonts[fontId] = createFont(i);
                }
                break;

            case 1:
                i = readImage(uiPath + "font_game.png");
                if (i != null) {
                    // Font 1 uses the digit builder, so its image height must be one of the
                    // heights createDigitFont handles.
                    fonts[fontId] = createDigitFont(i);
                }
                break;
        }
    }

    /**
     * Builds the language folder from the code, for example "en" gives "/lang/en/"; the code is
     * not checked, and null gives "/lang/null/" through string concatenation. It does not reload
     * texts, so loadTexts has to be called afterwards.
     */
    public static void setLanguage(String l) {
        language = l;
        langPath = "/lang/" + l + "/";
    }

    /**
     * Reads m.csr from the folder set by setLanguage, for example "/lang/en/m.csr", and needs
     * GameMidlet.instance to be set first; each call builds a fresh table.
     */
    public static void loadTexts() {
        textTable = new ResourceStrings(GameMidlet.instance, langPath + "m.csr");
    }

    /**
     * Sets every image, sprite and font slot back to null so the next load call for each id reads
     * its file again; language and textTable are kept.
     */
    public static void clearCache() {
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
