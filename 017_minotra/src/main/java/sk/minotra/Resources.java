/*
 * Loads images, sprite sheets, bitmap fonts and one text table on demand into public static arrays
 * indexed by id, and frees them by setting slots to null. Loads skip ids past the name tables and
 * slots already filled, so repeated calls cost nothing; a failed image load leaves its slot null
 * and a later call tries again. The many same-effect methods route to one loader or one releaser
 * per kind. setLanguage changes the text path and drops the loaded table, so the next loadTexts
 * reads the new language.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.StringTable;
import sk.minotra.util.BitmapFont;

// images, sprite sheets, fonts and texts, loaded by id and kept until released
public final class Resources {

	private static final String[] IMAGES = { "s.png", "l.png", "GamBg.png", "MnuTtl.png", "GamTimeBar.png",
			"lang_en.png", "lang_de.png", "lang_fr.png", "lang_tr.png", "lang_es.png", "lang_pt.png", "lang_ru.png", "lang_sk.png",
			"rot.png", "MnuPanel.png", "MnuDlg.png", null, null, null, "GamInfo.png", "GamScore.png", "GamTimeBarTall.png" };
	// file, columns, rows
	private static final String[] SPRITES = { "MnuMItms.png", "MnuFK.png", "MnuArrwUpDown.png", "MnuArrwSide.png", "MnuMods.png",
			"GamDia.png", "GamBnsSpectrum.png", "GamBnsBomb.png", "GamPrgrs.png", "GamIco.png", "GamBnsEsc.png", "GamSlctr.png",
			"GamBlock.png", "GamMnuItms.png", "GamParticles.png", "GamBnsCross.png", "GamFlame.png", "GamBnsFall.png",
			"MnuScrollArrows.png", "GamPnls.png", "MnuPointer.png", "GamDiaSmall.png" };
	private static final int[] COLUMNS = { 8, 11, 1, 2, 5, 6, 7, 8, 1, 2, 12, 2, 3, 2, 21, 16, 8, 16, 2, 1, 1, 1 };
	private static final int[] ROWS = { 1, 1, 2, 1, 1, 8, 1, 1, 2, 1, 1, 1, 1, 4, 1, 1, 1, 1, 1, 2, 1, 8 };
	// font 0: text, font 1: digits; glyph widths of the 11 pixel high strips
	private static final String[] FONTS = { "fontMain.png", "fontGame.png" };
	private static final String[] CHARS = {
			"A\u00c6BCD\u00d0EFGHIJKLMNO\u00d8PQRSTUVWXYZ\u00c1\u00c0\u00c4\u00c5\u00c2\u00c3\u00c7\u010c\u010e\u00c9\u00c8\u00cb\u00ca\u011a\u00cd\u00cc\u00cf\u00ce\u0130\u013d\u0147\u00d1\u00d3\u00d2\u00d6\u00d4\u00d5\u00da\u00d9\u00dc\u00db\u016e\u0154\u0158\u015a\u0160\u0164\u017d\u010c\u011e\u015e\u00dd\u00df$\u00a3\u00a5#&*@\\\u20ac\u00a9\u00ae\u2122[({})]|%\u00b0<>+=\u00f7~^'.,:;/`\"!??\u00bf_-1234567890",
			".,:/0123456789" };
	private static final short[][] WIDTHS = {
			{ 7, 9, 6, 7, 7, 7, 7, 5, 6, 8, 4, 4, 7, 6, 9, 8, 7, 8, 6, 9, 7, 6, 7, 8, 8, 11, 8, 7, 6, 7, 8, 8, 8, 8, 8, 6, 6, 8, 5, 5, 6, 7, 5, 4, 4, 3, 4, 4, 6, 7, 7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 7, 6, 7, 6, 4, 6, 6, 7, 6, 6, 7, 7, 5, 5, 6, 6, 8, 3, 8, 4, 6, 8, 7, 9, 3, 3, 4, 3, 4, 3, 2, 9, 3, 5, 4, 6, 5, 5, 5, 5, 3, 2, 2, 2, 2, 5, 3, 4, 2, 4, 2, 4, 5, 4, 4, 5, 5, 6, 5, 6, 5, 5, 5, 6 },
			{ 3, 3, 3, 6, 7, 5, 7, 7, 7, 7, 7, 8, 7, 7 } };

	public static Image[] images = new Image[IMAGES.length];
	public static Sprite[] sprites = new Sprite[SPRITES.length + 1];
	public static Sprite[] layers = sprites;
	public static BitmapFont[] fonts = new BitmapFont[3];
	public static StringTable[] texts = new StringTable[1];
	public static StringTable[] strings = texts;
	// the bitmap fonts hold no Cyrillic or Turkish letters: those languages use the system font
	public static boolean useSystemFont;
	public static boolean useDefaultFont;
	private static String langPath = "/lang/en/";

	/**
	 * The leading slash makes the path absolute within the application's resources; any failure is
	 * printed and turned into null.
	 */
	private static Image load(String file) {
		try {
			return Image.createImage("/" + file);
		} catch (Exception e) {
			System.out.println("image " + file + ": " + e);
			return null;
		}
	}

	public static void loadImage(int id) {
		// Ids whose name is null have no image, so their slots stay null.
		if (id < IMAGES.length && images[id] == null && IMAGES[id] != null) images[id] = load(IMAGES[id]);
	}

	public static void loadImages(int[] ids) {
		for (int i = 0; i < ids.length; i++)
			loadImage(ids[i]);
	}

	public static void releaseImage(int id) {
		// Unlike releaseImages this has no range check, so an id past the array throws.
		images[id] = null;
	}

	public static void releaseImages(int[] ids) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] < images.length) images[ids[i]] = null;
	}

	public static void unloadImages(int[] ids) {
		releaseImages(ids);
	}

	public static void freeImages(int[] ids) {
		releaseImages(ids);
	}

	public static void loadSprite(int id) {
		if (id >= SPRITES.length || sprites[id] != null) return;
		Image image = load(SPRITES[id]);
		// The sheet is cut into equal frames, width divided by columns and height by rows: a 120
		// by 160 sheet with 6 columns and 8 rows gives 20 by 20 frames, and integer division drops
		// any remainder.
		if (image != null) sprites[id] = new Sprite(image, image.getWidth() / COLUMNS[id], image.getHeight() / ROWS[id]);
	}

	public static void loadSprites(int[] ids) {
		for (int i = 0; i < ids.length; i++)
			loadSprite(ids[i]);
	}

	public static void loadLayer(int id) {
		loadSprite(id);
	}

	public static void loadLayers(int[] ids) {
		loadSprites(ids);
	}

	public static void releaseSprites(int[] ids) {
		// No range check: an id equal to SPRITES.length still fits the extra slot, and anything
		// higher throws.
		for (int i = 0; i < ids.length; i++)
			sprites[ids[i]] = null;
	}

	public static void releaseLayers(int[] ids) {
		releaseSprites(ids);
	}

	public static void unloadSprites(int[] ids) {
		releaseSprites(ids);
	}

	public static void freeSprites(int[] ids) {
		releaseSprites(ids);
	}

	public static void loadFont(int id) {
		// Only ids 0 and 1 have a file, so fonts[2] is never filled here.
		if (id >= FONTS.length || fonts[id] != null) return;
		Image image = load(FONTS[id]);
		// Each font is built from its glyph strip, its character string and matching widths, with
		// 0 and its first width as the last two arguments.
		if (image != null) fonts[id] = new BitmapFont(image, CHARS[id].toCharArray(), WIDTHS[id], 0, WIDTHS[id][0]);
	}

	public static void loadFonts(int id) {
		loadFont(id);
	}

	public static void loadFonts(int[] ids) {
		for (int i = 0; i < ids.length; i++)
			loadFont(ids[i]);
	}

	// a font is selected for drawing by having it loaded
	public static void selectFont(int id) {
		loadFont(id);
	}

	public static void selectSet(int id) {
		selectFont(id);
	}

	public static void releaseFont(int id) {
		fonts[id] = null;
	}

	public static void unloadFonts(int id) {
		releaseFont(id);
	}

	public static void freeFont(int id) {
		releaseFont(id);
	}

	// the texts of the language chosen, loaded once and kept
	public static void loadTexts(int id) {
		// texts has one slot, so id must be 0; the file comes from whatever language folder is
		// current at the first call.
		if (texts[id] == null) texts[id] = new StringTable(langPath + "m.csr");
	}

	public static void setLanguage(String code) {
		langPath = "/lang/" + code + "/";
		// Only the codes ru and tr turn both flags on; every other code turns them off.
		useSystemFont = useDefaultFont = "ru".equals(code) || "tr".equals(code);
		texts[0] = null;
	}
}
