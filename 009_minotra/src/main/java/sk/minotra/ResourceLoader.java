/*
 * Loads images, frame-sliced sprites, bitmap fonts and a language text table from application
 * resources into static arrays indexed by the ID constants. Each load method takes a list of IDs
 * and maps each one to a resource path with a switch. Images and sprites fill only slots that are
 * still null, and fonts do so too after their image is read. The finish methods null every slot,
 * so the next load reads the files again. Load failures are swallowed: a missing image leaves its
 * slot null, and any sprite built from it is null too. Both fonts share one code point list and
 * pick a width table by image height.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.text.TextResource;

public final class ResourceLoader {

    // language files
    private static String[] LANGUAGE_CODES = {"en", "de", "es", "fr", "it", "br"};

    // images
    public static final int IMG_SPLASH = 0;
    public static final int IMG_INL = 1;
    public static final int IMG_LOGO = 2;
    public static final int IMG_OVERLAY = 3;
    public static final int IMG_PLAY = 4;
    public static final int IMG_WINBANNER = 5;
    public static final int IMG_BG = 6;
    public static final int IMG_BG2 = 7;
    public static final int IMG_BG3 = 8;
    public static final int IMG_BG4 = 9;
    public static final int IMG_BG5 = 10;
    public static final int IMG_TUT1 = 11;
    public static final int IMG_TUT2 = 12;
    public static final int IMG_BESTSCORE = 13;
    /**
     * Holds six frame indices, each from 0 to 5. The vlajky sprite is cut 2 by 3 into six frames,
     * so every value here is a valid frame of it.
     */
    public static final int[] flagFrames = new int[]{0, 1, 3, 2, 5, 4};
    /**
     * Has one slot per IMG_ constant, 0 to 13. A slot stays null until it is loaded, and again
     * after finishImages.
     */
    public static Image[] images = new Image[14];

    // sprites
    public static final int SPR_RUKA = 0;
    public static final int SPR_VLAJKY = 1;
    public static final int SPR_TOPBAR = 2;
    public static final int SPR_BUTTONSMALL = 3;
    public static final int SPR_BUTTONOPT = 4;
    public static final int SPR_DIALOGBUTTON = 5;
    public static final int SPR_DRAWBUTTON = 6;
    public static final int SPR_INGAMEBUTTON = 7;
    public static final int SPR_NAVIGATION = 8;
    public static final int SPR_ARROWS = 9;
    public static final int SPR_OPTION = 10;
    public static final int SPR_DRAWKARTY = 11;
    public static final int SPR_MIESTA = 12;
    public static final int SPR_BACKS = 13;
    public static final int SPR_KARTY1 = 14;
    public static final int SPR_BIGKARTY = 15;
    public static final int SPR_COOLKARTY = 16;
    /**
     * Has one slot per SPR_ constant, 0 to 16, with the same null-until-loaded rule as images.
     */
    public static Sprite[] sprites = new Sprite[17];

    // fonts
    public static final int FNT_FONT = 0;
    public static final int FNT_TMFONT = 1;
    /**
     * Has one slot per FNT_ constant, 0 and 1.
     */
    public static BitmapFont[] fonts = new BitmapFont[2];

    // texts
    public static TextResource[] texts = new TextResource[1];

    private static Image loadImage(String path) {
        Image image = null;
        try {
            // Prints each requested path to the console, and "null" when the load failed.
            System.out.println(path);
            // Any Throwable from reading or decoding is caught, so a missing or bad resource
            // yields null rather than an exception.
            image = Image.createImage(path);
        } catch (Throwable t) {
        }
        if (image == null) {
            System.out.println("null");
        }
        return image;
    }

    private static Sprite createSprite(Image image, int frameCols, int frameRows) {
        Sprite sprite = null;
        // A null image from a failed load throws on getWidth, and the catch turns that into a null
        // sprite.
        try {
            // Frame size is the image size divided by the grid: a 520-pixel-wide image with 13
            // columns gives 40-pixel frames. If the size is not an exact multiple, the Sprite
            // constructor rejects the frame size and the method returns null.
            int frameWidth = image.getWidth() / frameCols;
            int frameHeight = image.getHeight() / frameRows;
            sprite = new Sprite(image, frameWidth, frameHeight);
        } catch (Exception e) {
        }
        return sprite;
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            String path = null;
            // IDs outside 0 to 13 match no case and leave path null. They are skipped before
            // images[id] is touched, so they cause no index error.
            switch (id) {
                case IMG_SPLASH:
                    path = "/splash.png";
                    break;
                case IMG_INL:
                    path = "/inl.png";
                    break;
                case IMG_LOGO:
                    path = "/logo.png";
                    break;
                case IMG_OVERLAY:
                    path = "/overlay.png";
                    break;
                case IMG_PLAY:
                    path = "/play.png";
                    break;
                case IMG_WINBANNER:
                    path = "/winbanner.png";
                    break;
                case IMG_BG:
                    path = "/bg.png";
                    break;
                case IMG_BG2:
                    path = "/bg2.png";
                    break;
                case IMG_BG3:
                    path = "/bg3.png";
                    break;
                case IMG_BG4:
                    path = "/bg4.png";
                    break;
                case IMG_BG5:
                    path = "/bg5.png";
                    break;
                case IMG_TUT1:
                    path = "/tut1.png";
                    break;
                case IMG_TUT2:
                    path = "/tut2.png";
                    break;
                case IMG_BESTSCORE:
                    path = "/bestscore.png";
                    break;
            }
            // Already loaded slots are kept, so listing an ID twice, or calling again, reads the
            // file only once.
            if (path != null && images[id] == null) {
                images[id] = loadImage(path);
            }
        }
    }

    public static void finishImages() {
        // Releases this class's references. Each slot reads null until it is loaded again.
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            String path = null;
            // The defaults give a single-frame sprite; each case sets only the counts that differ.
            int framesX = 1;
            int framesY = 1;
            switch (id) {
                case SPR_RUKA:
                    path = "/ruka.png";
                    framesX = 2;
                    break;
                case SPR_VLAJKY:
                    path = "/vlajky.png";
                    framesX = 2;
                    framesY = 3;
                    break;
                case SPR_TOPBAR:
                    path = "/ingame_topbar.png";
                    framesX = 4;
                    break;
                case SPR_BUTTONSMALL:
                    path = "/buttonsmall.png";
                    framesX = 3;
                    break;
                case SPR_BUTTONOPT:
                    path = "/buttonopt.png";
                    framesX = 3;
                    break;
                case SPR_DIALOGBUTTON:
                    path = "/dialogbutton.png";
                    framesX = 3;
                    break;
                case SPR_DRAWBUTTON:
                    path = "/drawbutton.png";
                    framesX = 6;
                    framesY = 2;
                    break;
                case SPR_INGAMEBUTTON:
                    path = "/ingamebutton.png";
                    framesX = 4;
                    break;
                case SPR_NAVIGATION:
                    path = "/navigation.png";
                    framesX = 5;
                    framesY = 3;
                    break;
                case SPR_ARROWS:
                    path = "/arrows.png";
                    framesX = 2;
                    break;
                case SPR_OPTION:
                    path = "/option.png";
                    framesX = 2;
                    break;
                case SPR_DRAWKARTY:
                    path = "/drawkarty.png";
                    framesX = 2;
                    break;
                case SPR_MIESTA:
                    path = "/miesta.png";
                    framesX = 3;
                    break;
                case SPR_BACKS:
                    path = "/backs.png";
                    framesX = 5;
                    break;
                case SPR_KARTY1:
                    path = "/karty1.png";
                    // The three card sheets are cut into 13 columns by 4 rows, which is 52 frames
                    // each.
                    framesX = 13;
                    framesY = 4;
                    break;
                case SPR_BIGKARTY:
                    path = "/bigKarty.png";
                    framesX = 13;
                    framesY = 4;
                    break;
                case SPR_COOLKARTY:
                    path = "/coolKarty.png";
                    framesX = 13;
                    framesY = 4;
                    break;
            }
            // The source image goes straight into the sprite and is not stored in images[].
            if (path != null && sprites[id] == null) {
                sprites[id] = createSprite(loadImage(path), framesX, framesY);
            }
        }
    }

    public static void finishSprites() {
        // Clears every sprite slot, as finishImages does for images.
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
    }

    public static void loadFonts(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            Image image = null;
            // Unknown IDs leave image null and are skipped by the check below.
            switch (id) {
                case FNT_FONT:
                    image = loadImage("/font_d.png");
                    break;
                case FNT_TMFONT:
                    image = loadImage("/tmfont_d.png");
                    break;
            }
            // The image is read before fonts[id] is checked, so a repeat call reads the file again
            // but keeps the existing font.
            if (image != null && fonts[id] == null) {
                char[] codePoints = null;
                short[] charWidths = null;
                switch (id) {
                    case FNT_FONT:
                    case FNT_TMFONT:
                        // Both fonts share this character order, so only the image height decides
                        // which width table is paired with it.
                        codePoints = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß', '$', '#', '&', '@', '\\', '€', '(', ')', '%', '°', '+', '=', '÷', '~', 'ˆ', '.', ',', ':', ';', '\"', '!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\'', '/', ' '};
                        break;
                }
                // The width table is chosen by the image's pixel height: 12, 16, 18 or 25. Any
                // other height leaves charWidths null, and the length lookup below throws
                // NullPointerException.
                switch (image.getHeight()) {
                    case 12:
                        charWidths = new short[]{3, 4, 4, 5, 4, 4, 5, 5, 1, 3, 5, 3, 6, 5, 5, 4, 5, 5, 4, 3, 4, 5, 7, 4, 5, 4, 3, 3, 3, 3, 3, 4, 4, 4, 5, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 5, 5, 5, 4, 4, 3, 4, 4, 4, 4, 5, 6, 4, 4, 2, 2, 7, 3, 5, 5, 3, 5, 3, 1, 2, 1, 2, 3, 1, 4, 1, 4, 5, 2, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 2, 4, 3};
                        break;
                    case 16:
                        charWidths = new short[]{8, 6, 6, 7, 5, 5, 6, 6, 1, 4, 6, 5, 7, 6, 6, 6, 6, 6, 6, 5, 6, 7, 11, 7, 7, 5, 8, 8, 8, 8, 8, 8, 6, 6, 7, 5, 5, 5, 5, 5, 3, 3, 3, 3, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 6, 5, 5, 6, 7, 5, 7, 9, 6, 5, 3, 3, 10, 4, 7, 6, 7, 6, 4, 1, 2, 1, 2, 4, 1, 6, 1, 6, 6, 3, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 8};
                        break;
                    case 18:
                        charWidths = new short[]{10, 8, 9, 8, 7, 7, 9, 8, 2, 7, 8, 6, 10, 8, 9, 8, 9, 8, 8, 10, 9, 10, 13, 10, 10, 8, 10, 10, 10, 10, 10, 10, 9, 9, 8, 7, 7, 7, 7, 7, 3, 3, 5, 5, 7, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 8, 8, 8, 8, 10, 8, 8, 7, 9, 9, 13, 6, 8, 4, 5, 10, 5, 8, 7, 9, 9, 5, 2, 2, 2, 2, 3, 2, 6, 2, 6, 7, 5, 7, 5, 7, 7, 9, 7, 7, 8, 7, 7, 2, 5, 10};
                        break;
                    case 25:
                        charWidths = new short[]{14, 11, 12, 12, 11, 11, 13, 13, 3, 10, 12, 11, 16, 13, 13, 12, 13, 12, 12, 12, 12, 14, 19, 13, 14, 12, 14, 14, 14, 14, 14, 14, 12, 12, 12, 10, 11, 11, 11, 11, 5, 5, 8, 7, 11, 13, 13, 14, 14, 13, 13, 13, 12, 12, 12, 12, 12, 14, 12, 12, 12, 12, 13, 12, 12, 11, 13, 13, 18, 9, 10, 7, 6, 15, 6, 12, 10, 12, 12, 7, 3, 4, 3, 4, 5, 4, 10, 4, 10, 11, 6, 11, 7, 11, 10, 12, 10, 11, 11, 11, 11, 2, 9, 14};
                        break;
                }
                // The last entry of the chosen width table is passed as the final argument. That
                // entry is 3 for a 12-pixel image and 14 for a 25-pixel one.
                fonts[id] = new BitmapFont(image, codePoints, charWidths, 1, charWidths[charWidths.length - 1]);
            }
        }
    }

    public static void finishFonts() {
        // Clears both font slots; loadFonts must run again before they are used.
        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = null;
        }
    }

    public static void loadLanguage(int lang) {
        // lang must be 0 to 5, or this throws ArrayIndexOutOfBoundsException. The new table is
        // built from the running MIDlet instance and replaces the previous one.
        texts[0] = new TextResource(GameMidlet.instance, "/lang/" + LANGUAGE_CODES[lang] + "/m.csr");
    }

    public static void freeStringTables() {
        // Clears the text table; loadLanguage must run before texts[0] is used again.
        texts[0] = null;
    }
}
