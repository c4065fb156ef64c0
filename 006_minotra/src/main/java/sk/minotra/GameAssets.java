/*
 * Loads the game's images, sprite sheets, bitmap fonts and text resource into public static arrays
 * that callers index by small integer ids. The image, sprite and font loaders map an id to a
 * resource path through a switch and read the image from the class path. They fill a slot only
 * while it is still null, so repeated calls reuse what is already loaded. Sprites and fonts are
 * built from loaded images, and font glyph widths are picked by the image height. Text loading
 * reads from the folder that setLanguage last set.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.TextResource;
import sk.minotra.font.BitmapFont;

public final class GameAssets {

    /**
     * Both prefixes are "/", so every path resolves from the class-path root; altPath is used only
     * for image ids 4 and 6.
     */
    private static String basePath = "/";
    private static String altPath = "/";

    /**
     * Slots for image ids 0 to 8 of loadImageById; a slot stays null until loaded, or after a
     * failed read.
     */
    public static Image[] images = new Image[9];

    /**
     * Slots for sprite ids 0 to 13; releaseSprites sets them back to null.
     */
    public static Sprite[] sprites = new Sprite[14];

    /**
     * Font ids 0 to 3 hold full character sets, and ids 4 and 5 hold digit fonts.
     */
    public static BitmapFont[] fonts = new BitmapFont[6];

    /**
     * Remains "/" until setLanguage is called, so loadText would read "/m.csr" before that.
     */
    private static String langPath = "/";

    /**
     * Single slot; loadText always writes index 0.
     */
    public static TextResource[] texts = new TextResource[1];

    /**
     * Prints the path, then swallows any Throwable from Image.createImage, including a missing
     * resource or an out-of-memory error, and returns null. Callers must check the result for
     * null.
     */
    private static Image readImage(String path) {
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
     * Frame size comes from integer division, e.g. a 110-pixel-wide image with 11 columns gives
     * 10-pixel frames. A null image throws inside the try and yields null. A size that Sprite
     * rejects also yields null: 111 pixels with 11 columns gives frames 10 wide, and 111 is not a
     * multiple of 10.
     */
    private static Sprite createSprite(Image img, int cols, int rows) {
        Sprite s = null;
        try {
            int fw = img.getWidth() / cols;
            int fh = img.getHeight() / rows;
            s = new Sprite(img, fw, fh);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Ids outside 0 to 8 leave path null, so the array is never touched and the call does nothing.
     * A failed read stores null, so a later call tries the file again.
     */
    public static void loadImageById(int id) {
        String path = null;
        switch (id) {
            case 0:
                path = basePath + "rot.png";
                break;
            case 1:
                path = basePath + "logo_inlogic.png";
                break;
            case 2:
                path = basePath + "logo_inlogic_about.png";
                break;
            case 3:
                path = basePath + "logo_polar_pong.png";
                break;
            case 4:
                path = altPath + "podstavec.png";
                break;
            case 5:
                path = basePath + "rucka.png";
                break;
            case 6:
                path = altPath + "pozadie_hra.png";
                break;
            case 7:
                path = basePath + "minca_v_bez.png";
                break;
            case 8:
                path = basePath + "minca_m.png";
                break;
        }
        if (path != null) {
            if (images[id] == null) {
                images[id] = readImage(path);
            }
        }
    }

    /**
     * Loads in array order; ids that are already loaded are skipped inside loadImageById.
     */
    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadImageById(ids[i]);
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            String path = null;
            int cols = 1;
            int rows = 1;
            // cols and rows give the frame grid, e.g. id 7 is 5 by 2, which makes 10 frames; ids
            // outside 0 to 13 keep path null and are skipped.
            switch (id) {
                case 0:
                    path = basePath + "vlajky.png";
                    cols = 6;
                    rows = 1;
                    break;
                case 1:
                    path = basePath + "buttons.png";
                    cols = 11;
                    rows = 1;
                    break;
                case 2:
                    path = basePath + "button.png";
                    cols = 3;
                    rows = 3;
                    break;
                case 3:
                    path = basePath + "play.png";
                    cols = 11;
                    rows = 1;
                    break;
                case 4:
                    path = basePath + "dialog.png";
                    cols = 3;
                    rows = 3;
                    break;
                case 5:
                    path = basePath + "zvieratka_ladovec.png";
                    cols = 5;
                    rows = 1;
                    break;
                case 6:
                    path = basePath + "zvieratka_ladovec_zam.png";
                    cols = 5;
                    rows = 1;
                    break;
                case 7:
                    path = basePath + "zvieratka_hra.png";
                    cols = 5;
                    rows = 2;
                    break;
                case 8:
                    path = basePath + "minca_r.png";
                    cols = 5;
                    rows = 1;
                    break;
                case 9:
                    path = basePath + "medved1.png";
                    cols = 1;
                    rows = 1;
                    break;
                case 10:
                    path = basePath + "medved2.png";
                    cols = 1;
                    rows = 1;
                    break;
                case 11:
                    path = basePath + "pruzina.png";
                    cols = 1;
                    rows = 4;
                    break;
                case 12:
                    path = basePath + "vlocka.png";
                    cols = 1;
                    rows = 4;
                    break;
                case 13:
                    path = basePath + "dialogMince.png";
                    cols = 3;
                    rows = 3;
                    break;
            }
            if (path != null) {
                if (sprites[id] == null) {
                    // If the image read or Sprite construction fails, null is stored, so the next
                    // call with this id retries.
                    sprites[id] = createSprite(readImage(path), cols, rows);
                }
            }
        }
    }

    /**
     * Has no range check: an id outside 0 to 13 throws ArrayIndexOutOfBoundsException, and ids
     * after it in the array are not cleared. A cleared slot makes the next loadSprites read the
     * file again.
     */
    public static void releaseSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            sprites[id] = null;
        }
    }

    // Glyph widths are chosen by the height of the font image.
    private static BitmapFont buildFont(Image fontImg) {
        // The same character list is used for every height; only the widths table and the inset
        // change with the image.
        char[] chars = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','Ã','Á','À','Â','Ä','Ç','Č','Ď','Ê','Ë','É','È','Ï','Í','Ì','Ľ','Ñ','Ň','Ô','Õ','Ö','Ó','Ò','Ü','Ú','Ù','Ř','Š','Ś','Ť','Ý','Ž','$','#','*','@','\\','[','(','{','}',')',']','|','—','÷','%','<','>','+','-','=',';',',','.',':','"','\'','!','?','0','1','2','3','4','5','6','7','8','9','Đ','⁄','¡','¿'};
        short[] widths = null;
        int charInset = 0;
        // Example: a 15-pixel-high image selects the second table with inset 1. Every listed
        // height sets the inset to 1.
        switch (fontImg.getHeight()) {
            case 11:
                charInset = 1;
                widths = new short[]{7,5,7,6,4,4,8,5,1,4,5,4,8,6,8,5,8,5,5,4,5,7,9,6,6,5,7,7,7,7,7,7,7,6,4,4,4,4,3,3,3,4,6,6,8,8,8,8,8,5,5,5,5,5,5,4,6,5,4,5,3,7,4,2,3,3,3,3,2,1,9,5,7,5,5,5,3,5,2,2,1,1,3,1,1,5,5,2,5,5,5,5,5,5,5,5,7,4,1,5,0};
                break;
            case 15:
                charInset = 1;
                widths = new short[]{9,6,9,8,6,5,10,7,2,5,7,5,10,8,10,7,10,7,6,6,7,9,12,8,8,6,9,9,9,9,9,9,9,8,6,6,6,6,3,3,3,5,8,8,10,10,10,10,10,7,7,7,7,6,6,6,8,6,6,6,4,10,5,3,4,4,4,4,3,2,12,7,9,7,7,7,4,7,3,3,2,2,3,2,2,6,7,3,6,6,7,7,7,6,6,7,9,5,2,6,0};
                break;
            case 18:
                charInset = 1;
                widths = new short[]{11,8,12,10,7,6,12,9,2,7,8,6,12,9,12,8,13,8,7,7,8,11,15,10,10,8,11,11,11,11,11,12,12,10,7,7,7,7,4,4,4,6,9,9,12,12,12,12,12,8,8,8,8,7,7,7,10,8,7,8,5,12,6,4,5,5,5,5,4,2,15,8,12,8,8,8,5,8,3,3,2,2,4,2,2,8,8,4,8,8,8,8,8,7,8,8,11,7,2,8,0};
                break;
            case 21:
                charInset = 1;
                widths = new short[]{13,9,13,11,8,7,14,10,2,7,9,7,14,11,14,9,14,9,8,8,9,12,17,11,11,8,13,13,13,13,13,13,13,11,8,8,8,8,4,5,5,7,11,11,14,14,14,14,14,9,9,9,9,8,8,8,11,8,8,9,6,13,7,4,6,5,5,6,4,2,16,9,13,9,9,9,5,9,3,3,2,2,5,2,2,9,9,4,9,9,9,9,9,8,9,9,13,7,2,9,0};
                break;
            case 26:
                charInset = 1;
                widths = new short[]{16,11,16,14,9,9,17,12,2,9,11,9,17,13,17,11,17,11,10,9,11,15,20,13,13,10,16,16,16,16,16,16,16,14,9,9,9,9,5,6,5,9,13,13,17,17,17,17,17,11,11,11,11,10,10,9,13,10,9,11,7,16,8,5,7,6,6,7,5,2,20,11,16,11,11,11,6,11,4,4,2,2,6,2,2,10,11,5,11,11,11,11,11,10,11,11,15,9,2,10,0};
                break;
            case 35:
                charInset = 1;
                widths = new short[]{21,14,22,19,12,11,23,16,3,12,15,12,23,18,23,15,24,15,14,13,15,21,28,18,18,14,21,21,21,21,21,22,22,19,12,12,12,12,7,7,7,12,18,18,23,23,23,23,23,15,15,15,15,14,14,13,18,14,13,15,10,22,11,7,10,8,8,10,7,3,28,15,22,15,15,15,9,15,5,5,3,3,8,3,3,14,15,6,14,14,16,15,15,13,14,15,21,12,3,14,0};
                break;
            case 46:
                charInset = 1;
                widths = new short[]{28,19,28,24,16,15,31,21,3,16,20,15,30,23,30,19,31,20,18,16,20,27,36,23,23,18,28,28,28,28,28,28,28,24,16,16,16,16,9,9,9,15,23,23,30,30,30,30,30,20,20,20,20,18,18,16,23,18,16,19,12,29,14,8,12,11,11,12,8,3,36,20,29,20,20,20,11,20,7,7,3,3,10,4,3,18,20,8,19,19,20,20,20,17,19,20,27,16,3,18,0};
                break;
            case 51:
                charInset = 1;
                widths = new short[]{31,20,31,27,18,16,34,23,4,17,22,17,33,25,34,21,34,22,20,18,22,29,40,26,25,20,31,31,31,31,31,31,31,27,18,18,18,18,10,10,10,17,25,25,34,34,34,34,34,22,22,22,22,20,20,18,25,20,18,21,14,32,16,9,14,12,12,14,9,4,40,22,31,22,22,22,12,22,7,7,4,4,11,4,4,20,22,9,21,20,22,22,22,19,20,22,30,17,4,20,0};
                break;
        }
        // The first entry of the chosen table goes in as the last argument, e.g. 7 for an 11-pixel
        // image or 9 for a 15-pixel one.
        return new BitmapFont(fontImg, chars, widths, charInset, widths[0]);
    }

    // Digit font: every glyph has the same width, chosen by the image height.
    private static BitmapFont buildDigitFont(Image fontImg) {
        // Eleven characters: the ten digits and a space.
        char[] chars = new char[]{'0','1','2','3','4','5','6','7','8','9',' '};
        // These 12s are placeholders; the loop below overwrites all of them.
        short[] widths = new short[]{12,12,12,12,12,12,12,12,12,12,12};
        int cw = 0;
        // Example: a 28-pixel-high image sets cw to 19, so all 11 widths become 19, and 19 is also
        // passed as the last constructor argument with inset 0.
        switch (fontImg.getHeight()) {
            case 14:
                cw = 9;
                break;
            case 20:
                cw = 13;
                break;
            case 28:
                cw = 19;
                break;
            case 32:
                cw = 22;
                break;
            case 33:
                cw = 23;
                break;
            case 41:
                cw = 28;
                break;
            case 51:
                cw = 34;
                break;
            case 59:
                cw = 39;
                break;
        }
        // For a height not listed, cw stays 0 and every width becomes 0.
        for (int i = 0; i < widths.length; i++) {
            widths[i] = (short) cw;
        }
        return new BitmapFont(fontImg, chars, widths, 0, widths[0]);
    }

    /**
     * The slot is read before the switch, so an id outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException. A failed image read leaves the slot null for a later retry.
     */
    public static void loadFonts(int[] ids) {
        for (int k = 0; k < ids.length; k++) {
            int id = ids[k];
            if (fonts[id] == null) {
                switch (id) {
                    case 0:
                        {
                            String p = basePath + "fontVelky_zlty-fialovy.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                fonts[id] = buildFont(img);
                            }
                            break;
                        }

                    case 1:
                        {
                            String p = basePath + "fontMaly_zlty-oranz.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                fonts[id] = buildFont(img);
                            }
                            break;
                        }

                    case 2:
                        {
                            String p = basePath + "fontMaly_zlty-fialovy.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                fonts[id] = buildFont(img);
                            }
                            break;
                        }

                    case 3:
                        {
                            String p = basePath + "fontNajmensi_zlty-fialovy.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                // Font 3 is built here instead of in buildFont, with its own
                                // default widths table. That table is kept when the image height
                                // is not 11, 15, 21 or 26.
                                char[] chars = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','Ã','Á','À','Â','Ä','Ç','Č','Ď','Ê','Ë','É','È','Ï','Í','Ì','Ľ','Ñ','Ň','Ô','Õ','Ö','Ó','Ò','Ü','Ú','Ù','Ř','Š','Ś','Ť','Ý','Ž','$','#','*','@','\\','[','(','{','}',')',']','|','—','÷','%','<','>','+','-','=',';',',','.',':','"','\'','!','?','0','1','2','3','4','5','6','7','8','9','Đ','⁄','¡','¿'};
                                int charInset = 1;
                                short[] widths = new short[]{6,6,5,6,5,5,5,6,3,5,6,5,7,6,6,6,6,6,5,5,6,6,7,6,6,5,6,6,6,6,6,5,5,6,5,5,5,5,3,3,3,5,6,6,6,6,6,6,6,6,6,6,6,5,5,5,6,5,5,6,3,8,5,4,3,3,4,3,4,3,8,4,7,4,4,4,3,4,3,2,3,3,4,2,3,4,6,4,5,5,5,5,5,5,6,6,6,6,3,4,0};
                                // The tables for these heights match those buildFont uses for the
                                // same heights. Height 26 differs in one way: it sets the inset to
                                // 0, while buildFont uses 1.
                                switch (img.getHeight()) {
                                    case 11:
                                        charInset = 1;
                                        widths = new short[]{7,5,7,6,4,4,8,5,1,4,5,4,8,6,8,5,8,5,5,4,5,7,9,6,6,5,7,7,7,7,7,7,7,6,4,4,4,4,3,3,3,4,6,6,8,8,8,8,8,5,5,5,5,5,5,4,6,5,4,5,3,7,4,2,3,3,3,3,2,1,9,5,7,5,5,5,3,5,2,2,1,1,3,1,1,5,5,2,5,5,5,5,5,5,5,5,7,4,1,5,0};
                                        break;
                                    case 15:
                                        charInset = 1;
                                        widths = new short[]{9,6,9,8,6,5,10,7,2,5,7,5,10,8,10,7,10,7,6,6,7,9,12,8,8,6,9,9,9,9,9,9,9,8,6,6,6,6,3,3,3,5,8,8,10,10,10,10,10,7,7,7,7,6,6,6,8,6,6,6,4,10,5,3,4,4,4,4,3,2,12,7,9,7,7,7,4,7,3,3,2,2,3,2,2,6,7,3,6,6,7,7,7,6,6,7,9,5,2,6,0};
                                        break;
                                    case 21:
                                        charInset = 1;
                                        widths = new short[]{13,9,13,11,8,7,14,10,2,7,9,7,14,11,14,9,14,9,8,8,9,12,17,11,11,8,13,13,13,13,13,13,13,11,8,8,8,8,4,5,5,7,11,11,14,14,14,14,14,9,9,9,9,8,8,8,11,8,8,9,6,13,7,4,6,5,5,6,4,2,16,9,13,9,9,9,5,9,3,3,2,2,5,2,2,9,9,4,9,9,9,9,9,8,9,9,13,7,2,9,0};
                                        break;
                                    case 26:
                                        charInset = 0;
                                        widths = new short[]{16,11,16,14,9,9,17,12,2,9,11,9,17,13,17,11,17,11,10,9,11,15,20,13,13,10,16,16,16,16,16,16,16,14,9,9,9,9,5,6,5,9,13,13,17,17,17,17,17,11,11,11,11,10,10,9,13,10,9,11,7,16,8,5,7,6,6,7,5,2,20,11,16,11,11,11,6,11,4,4,2,2,6,2,2,10,11,5,11,11,11,11,11,10,11,11,15,9,2,10,0};
                                        break;
                                }
                                // The last argument is the first entry of whichever table was
                                // kept, e.g. 6 for the default table.
                                fonts[id] = new BitmapFont(img, chars, widths, charInset, widths[0]);
                            }
                            break;
                        }

                    case 4:
                        {
                            // Fonts 4 and 5 differ only in the image file; both go through
                            // buildDigitFont.
                            String p = basePath + "fontCisla_zlty.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                fonts[id] = buildDigitFont(img);
                            }
                            break;
                        }

                    case 5:
                        {
                            String p = basePath + "fontCisla_zlty-fialovy.png";
                            Image img;
                            if ((img = readImage(p)) != null) {
                                fonts[id] = buildDigitFont(img);
                            }
                            break;
                        }

                }
            }
        }
    }

    /**
     * Only sets the folder, e.g. "en" gives "/lang/en/"; nothing is loaded until loadText is
     * called.
     */
    public static void setLanguage(String lang) {
        langPath = "/lang/" + lang + "/";
    }

    public static void loadText(int id) {
        // With the example above the path is "/lang/en/m.csr". Each call builds a new TextResource
        // and replaces slot 0, whatever it held before.
        String p = langPath + "m.csr";
        texts[0] = new TextResource(GameContext.instance, p);
    }

}
