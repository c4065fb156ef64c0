/*
 * Static cache of fonts, images, sprites and text tables, each stored at the index of its id. The
 * loaders take arrays of ids, build each entry from a resource file and skip entries already
 * present. A file that fails to load leaves its slot null. Sprites are cut into equal frames from
 * a table of frames across and down, and fonts get fixed-width glyphs from per-font character
 * lists.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.BitmapFont;

public final class Resources {
    public static BitmapFont[] fonts = new BitmapFont[3];
    public static Image[] images = new Image[13];
    public static Sprite[] sprites = new Sprite[9];
    public static TextTable[] texts = new TextTable[1];
    public static String language = "en";

    /**
     * Slots 0 and 1 have no file name.
     */
    private static final String[] IMAGE_FILES = {
        null, null, "/title.png", "/banner.png", "/road.png", "/button.png", "/button_wide.png",
        "/badge.png", "/tutorial.png", "/bar.png", "/shade.png", "/collect.png", "/obstacle.png"
    };

    // file, frames across, frames down
    private static final String[] SPRITE_FILES = {
        "/flags.png", "/arrow.png", "/icons.png", "/panel_small.png", "/panel_large.png",
        "/panel_medium.png", "/cars.png", "/header.png", "/hand.png"
    };
    /**
     * Frame size is the image size divided by these counts: a 120-pixel-wide flags image split 6
     * across gives 20-pixel frames.
     */
    private static final int[][] SPRITE_FRAMES = {
        { 6, 1 }, { 1, 1 }, { 9, 1 }, { 1, 3 }, { 1, 3 }, { 1, 3 }, { 2, 1 }, { 1, 1 }, { 2, 1 }
    };

    // glyph strips: every glyph of a font has the width given here
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            + "0123456789.,:;!?'\"-+/()%&"
            + "ÀÁÂÃÄÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäçèéêëìíîïñòóôõöùúûüß¿¡";
    private static final String[] FONT_FILES = { "/font.png", "/font_small.png", "/font_digits.png" };
    private static final String[] FONT_CHARS = { LETTERS, LETTERS, "0123456789" };
    /**
     * Used both as every glyph's width and as the width for characters not in the list.
     */
    private static final int[] GLYPH_WIDTHS = { 8, 6, 12 };

    public static void loadFonts(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Image image = readImage(FONT_FILES[id]);
            // The image is read before this check, even for a font that is already built.
            if (fonts[id] != null || image == null) {
                continue;
            }
            char[] chars = FONT_CHARS[id].toCharArray();
            short[] widths = new short[chars.length];
            for (int c = 0; c < chars.length; c++) {
                // Every glyph gets the same width, so glyph c starts at c times that width. With
                // its spacing of 1, font 0 measures "AB" as (8 + 1) * 2 = 18.
                widths[c] = (short) GLYPH_WIDTHS[id];
            }
            fonts[id] = new BitmapFont(image, chars, widths, 1, GLYPH_WIDTHS[id]);
        }
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            // Only empty slots are read. A failed load stays null and is tried again on the next
            // call.
            if (images[ids[i]] == null) {
                images[ids[i]] = readImage(IMAGE_FILES[ids[i]]);
            }
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Image image = readImage(SPRITE_FILES[id]);
            if (sprites[id] == null && image != null) {
                sprites[id] = new Sprite(image, image.getWidth() / SPRITE_FRAMES[id][0],
                        image.getHeight() / SPRITE_FRAMES[id][1]);
            }
        }
    }

    public static void freeSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            // Dropping the reference makes a later loadSprites build the sprite again.
            sprites[ids[i]] = null;
        }
    }

    public static void setLanguage(String code) {
        language = code;
    }

    public static void loadTexts(int id) {
        // The path uses the current language, so setLanguage has to come first for a new code to
        // take effect.
        texts[id] = new TextTable("/lang/" + language + "/m.csr");
    }

    private static Image readImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // Any failure to create the image gives null, and callers treat that slot as not
            // loaded.
            return null;
        }
    }
}
