/*
 * Keeps the game's images, sprites, fonts and compressed text file in static slots that screens
 * fill and clear by numeric ID. init should run first: it picks the language from the device
 * locale, derives dataPath from it, resets the base paths and sets the seasonal sash variant. load
 * reads texts from dataPath, and image IDs 5 and 6 build their file names from the sash variant.
 * Every loader reads a file only when its slot is null and leaves the slot null if reading fails,
 * so a later call retries. release empties every slot so the next loader calls read the files
 * again.
 */
package sk.minotra;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.data.CsrFile;
import sk.minotra.font.BitmapFont;

public final class Assets {
	/* Paths to data */
	private static String basePath = "/";
	/**
	 * Only image 3 uses menuPath. resetPaths sets both it and basePath back to the root.
	 */
	private static String menuPath = "/";
	/**
	 * Seasonal digit that loadImage puts into the sash file names for IDs 5 and 6. updateSeason
	 * keeps it within "1" to "4".
	 */
	private static String sashColor = "1";

	/* Image array */
	public static Image[] images = new Image[12];
	/* Sprite array */
	public static Sprite[] sprites = new Sprite[29];
	/* Font array */
	public static BitmapFont[] fonts = new BitmapFont[5];
	/**
	 * Set by init to "/" + locale + "/", for example "/de/", and used by load to find m.csr.
	 */
	private static String dataPath = "/";
	/* Language of the texts: "en", "pt", "es", "fr", "de" or "it" */
	public static String locale = "en";

	public static String text = "";
	/* Compressed data file */
	public static CsrFile texts = null;

	/**
	 * Picks the menu sash variant from the current date.
	 */

	public static void updateSeason() {
		// Calendar.getInstance gives the current time in the default time zone, so the variant
		// follows the device clock.
		Calendar c = Calendar.getInstance();

		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// The variant changes on fixed days: "1" from 21 March, "2" from 21 June, "3" from 23
		// September and "4" from 21 December through 20 March. For example, 22 December gives "4"
		// and 20 March still gives "4".
		switch (month) {
			case Calendar.DECEMBER: { // December
				if (day >= 21) {
					sashColor = "4";
				} else {
					sashColor = "3";
				}
				break;
			}

			case Calendar.JANUARY: // January
			case Calendar.FEBRUARY: { // February
				sashColor = "4";
				break;
			}

			case Calendar.MARCH: { // March
				if (day >= 21) {
					sashColor = "1";
				} else {
					sashColor = "4";
				}
				break;
			}

			case Calendar.APRIL: // April
			case Calendar.MAY: { // May
				sashColor = "1";
				break;
			}

			case Calendar.JUNE: { // June
				if (day >= 21) {
					sashColor = "2";
				} else {
					sashColor = "1";
				}
				break;
			}

			case Calendar.JULY: // July
			case Calendar.AUGUST: { // August
				sashColor = "2";
				break;
			}

			case Calendar.SEPTEMBER: { // September
				// September switches on the 23rd instead of the 21st. Both branches break, so
				// control never falls through into the October case.
				if (day >= 23) {
					sashColor = "3";
					break;
				} else {
					sashColor = "2";
					break;
				}
			}

			case Calendar.OCTOBER: // October
			case Calendar.NOVEMBER: { // November
				sashColor = "3";
				break;
			}

			// Any other month value falls back to the first variant.
			default: {
				sashColor = "1";
			}
		}
	}

	/**
	 * Picks the language from the device locale, the paths and the season.
	 */

	public static void init() {
		// English is missing from the list because it is the fallback. A locale such as "en-US",
		// an unlisted language or a null property keeps "en".
		String[] languages = { "pt", "es", "fr", "de", "it" };
		String deviceLocale = System.getProperty("microedition.locale");
		locale = "en";
		// The loop does not stop at a match, but the two-letter prefixes are all distinct, so at
		// most one matches. For example, "fr-FR" gives "fr".
		for (int i = 0; deviceLocale != null && i < languages.length; i++) {
			if (deviceLocale.startsWith(languages[i])) {
				locale = languages[i];
			}
		}
		// The path is fixed here, so a later change to locale has no effect on load until init
		// runs again.
		dataPath = "/" + locale + "/";
		// Both calls must run before images 5 and 6 are loaded, because those file names are built
		// from the path and the sash variant current at load time.
		resetPaths();
		updateSeason();
	}

	/**
	 * Sets paths for file access.
	 * 
	 */

	public static void resetPaths() {
		basePath = "/";
		menuPath = "/";
	}

	/**
	 * Reads image.
	 * 
	 * @param path
	 *            Image path
	 * @return loaded Image, or null if not successfull
	 */

	private static Image readImage(String path) {
		// Catching Throwable turns a missing resource, a decode error or running out of memory
		// into a null return. Callers treat null as "not loaded".
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Throwable t) {
		}

		return image;
	}

	/**
	 * Creates sprite.
	 * 
	 * @param image
	 *            the image where the Sprite is in
	 * @param columns
	 *            the count of columns
	 * @param rows
	 *            the count of rows
	 * @return sprite, or null if not successfull
	 */

	private static Sprite createSprite(Image image, int columns, int rows) {
		// The frame size is the image size divided by the grid. For example, a 300 px wide image
		// with 3 columns gives 100 px frames. A null image, a zero count or a size that the Sprite
		// constructor rejects (it needs the image to be an exact multiple of the frame size) is
		// caught, and the method returns null.
		Sprite sprite = null;
		try {
			int w = image.getWidth() / columns;
			int h = image.getHeight() / rows;

			sprite = new Sprite(image, w, h);
		} catch (Exception e) {
		}

		return sprite;
	}

	/**
	 * Loads an image.
	 * 
	 * @param i
	 *            Image ID
	 */

	public static void loadImage(int i) {
		// Unknown IDs leave s null, so nothing is read and no slot is touched.
		String s = null;

		switch (i) {
			case 0: {
				s = basePath + "rot.png";
				break;
			}

			case 1: {
				s = basePath + "l.png";
				break;
			}

			case 2: {
				s = basePath + "lm.png";
				break;
			}

			case 3: {
				s = menuPath + "MnuBg.png";
				break;
			}

			case 4: {
				s = basePath + "MnuBgTitle.png";
				break;
			}

			case 5: {
				// Cases 5 and 6 use the sash variant current at load time. A season change takes
				// effect only after the slot is freed and loaded again.
				s = basePath + "MnuBgSash" + sashColor + "B.png";
				break;
			}

			case 6: {
				s = basePath + "MnuBgSash" + sashColor + "R.png";
				break;
			}

			case 7: {
				s = basePath + "MnuHand.png";
				break;
			}

			case 8: {
				s = basePath + "GamPanel.png";
				break;
			}

			case 9: {
				s = basePath + "bbIconMenu.png";
				break;
			}

			case 10: {
				s = basePath + "bbIconBack.png";
				break;
			}

			case 11: {
				s = basePath + "s.png";
				break;
			}
		}

		// An occupied slot is never reloaded, and a failed read leaves it null, so the next call
		// tries again.
		if (s != null && images[i] == null) {
			images[i] = readImage(s);
		}
	}

	/**
	 * Unloads image.
	 * 
	 * @param i
	 *            Image ID
	 */

	public static void freeImage(int i) {
		// Clearing the slot makes the next loadImage for this ID read the file again. An ID
		// outside 0-11 throws ArrayIndexOutOfBoundsException here.
		images[i] = null;
	}

	/**
	 * Loads an array of images.
	 * 
	 * @param ia
	 *            Image IDs
	 */

	public static void loadImages(int[] ia) {
		for (int i = 0; i < ia.length; i++) {
			loadImage(ia[i]);
		}
	}

	/**
	 * Loads array of sprites
	 * 
	 * @param sa
	 *            the IDs of sprites
	 */

	public static void loadSprites(int[] sa) {
		for (int i = 0; i < sa.length; i++) {
			int j = sa[i];
			// z is the column count and mids the row count of the frame grid passed to
			// createSprite. Both default to 1, which makes the whole image one frame.
			int z = 1;
			int mids = 1;
			String s = null;

			switch (j) {
				case 0: {
					s = basePath + "MnuButton.png";
					z = 3;
					mids = 1;
					break;
				}

				case 1: {
					s = basePath + "MnuIcons.png";
					z = 9;
					mids = 1;
					break;
				}

				case 2: {
					s = basePath + "MnuDialog.png";
					z = 3;
					// A 3 by 3 grid gives nine frames, read left to right and top to bottom.
					mids = 3;
					break;
				}

				case 3: {
					s = basePath + "MnuArrwUpDown.png";
					z = 2;
					mids = 1;
					break;
				}

				case 4: {
					s = basePath + "GamTiles.png";
					z = 10;
					mids = 1;
					break;
				}

				case 5: {
					s = basePath + "GamBox.png";
					z = 3;
					mids = 3;
					break;
				}

				case 6: {
					s = basePath + "GamButton1.png";
					z = 3;
					mids = 1;
					break;
				}

				case 7: {
					s = basePath + "GamClock.png";
					z = 4;
					mids = 1;
					break;
				}

				case 8: {
					s = basePath + "clockhand00.png";
					z = 1;
					mids = 1;
					break;
				}

				case 9: {
					s = basePath + "clockhand01.png";
					z = 1;
					mids = 1;
					break;
				}

				case 10: {
					s = basePath + "clockhand02.png";
					z = 1;
					mids = 1;
					break;
				}

				case 11: {
					s = basePath + "clockhand03.png";
					z = 1;
					mids = 1;
					break;
				}

				case 12: {
					s = basePath + "clockhand04.png";
					z = 1;
					mids = 1;
					break;
				}

				case 13: {
					s = basePath + "clockhand05.png";
					z = 1;
					mids = 1;
					break;
				}

				case 14: {
					s = basePath + "clockhand06.png";
					z = 1;
					mids = 1;
					break;
				}

				case 15: {
					s = basePath + "clockhand07.png";
					z = 1;
					mids = 1;
					break;
				}

				case 16: {
					s = basePath + "clockhand08.png";
					z = 1;
					mids = 1;
					break;
				}

				case 17: {
					s = basePath + "clockhand09.png";
					z = 1;
					mids = 1;
					break;
				}

				case 18: {
					s = basePath + "clockhand10.png";
					z = 1;
					mids = 1;
					break;
				}

				case 19: {
					s = basePath + "clockhand11.png";
					z = 1;
					mids = 1;
					break;
				}

				case 20: {
					s = basePath + "clockhand12.png";
					z = 1;
					mids = 1;
					break;
				}

				case 21: {
					s = basePath + "clockhand13.png";
					z = 1;
					mids = 1;
					break;
				}

				case 22: {
					s = basePath + "clockhand14.png";
					z = 1;
					mids = 1;
					break;
				}

				case 23: {
					s = basePath + "GamIcons.png";
					z = 4;
					mids = 1;
					break;
				}

				case 24: {
					s = basePath + "GamButton2.png";
					z = 3;
					mids = 1;
					break;
				}

				case 25: {
					s = basePath + "GamLettersBlack.png";
					// One column per letter A to Z, so there are 26 frames in a single row.
					z = 26;
					mids = 1;
					break;
				}

				case 26: {
					s = basePath + "GamArrows.png";
					z = 8;
					mids = 1;
					break;
				}

				case 28: {
					s = basePath + "GamSel.png";
					z = 4;
					mids = 1;
					break;
				}
			}

			// ID 27 and any ID without a case leave s null, so the check stops before indexing the
			// array and the slot stays untouched. A failed read passes null to createSprite, which
			// returns null, so the slot is retried later.
			if (s != null && sprites[j] == null) {
				Image im = readImage(s);
				sprites[j] = createSprite(im, z, mids);
			}
		}
	}

	/* Create a game .png font */

	private static BitmapFont createFont(Image image) {
		// The glyphs sit in the image in this order, and each width table below lines up with it
		// index by index.
		char[] charMatrix = new char[] { 'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
				'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2',
				'\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc',
				'\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5',
				'\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160',
				'\u0164', '\u017d', '\u00df', 'a', '\u00e6', 'b', 'c', 'd', '\u00f0', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
				'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u00e1', '\u00e0', '\u00e4',
				'\u00e5', '\u00e2', '\u00e3', '\u00e7', '\u010d', '\u010f', '\u00e9', '\u00e8', '\u00eb', '\u00ea',
				'\u00ed', '\u00ec', '\u00ef', '\u00ee', '\u013e', '\u0148', '\u00f1', '\u00f3', '\u00f2', '\u00f6',
				'\u00f4', '\u00f5', '\u00fa', '\u00f9', '\u00fc', '\u00fb', '\u016f', '\u00fd', '\u0155', '\u0159',
				'\u015b', '\u0161', '\u0165', '\u017e', '\u00df', '&', '@', '\\', '%', '+', '=', '\u00f7', '-', '.',
				',', ':', '\'', '\u201c', '!', '?', '\u00a1', '\u00bf', '_', '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', '|', '\u00a9', '\u0119', '(', ')', '/', };

		short[] charWidths = null;
		int charSpace = 0;

		// The image height picks the width table, so the font image must be one of the heights
		// listed here. Only the 12 px font adds one pixel of spacing between characters. Every
		// other height uses 0.
		switch (image.getHeight()) {
			case 12: {
				charSpace = 1;
				charWidths = new short[] { 5, 8, 4, 5, 4, 4, 4, 4, 5, 3, 1, 3, 3, 4, 7, 4, 5, 4, 6, 5, 3, 5, 4, 5, 7, 5, 5, 4, 5,
						5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 5, 5, 5,
						3, 3, 5, 4, 4, 4, 7, 4, 4, 4, 4, 4, 3, 5, 4, 2, 2, 4, 1, 5, 4, 4, 4, 4, 3, 3, 3, 4, 5, 7, 4, 4,
						4, 4, 4, 4, 4, 4, 4, 3, 3, 6, 4, 4, 4, 4, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
						3, 3, 3, 3, 4, 4, 4, 5, 7, 3, 6, 3, 4, 3, 2, 1, 1, 1, 1, 3, 1, 3, 1, 3, 5, 4, 2, 4, 3, 4, 3, 4,
						3, 4, 4, 1, 6, 0, 2, 2, 3 };

				break;
			}

			case 14: {
				charWidths = new short[] { 7, 10, 6, 6, 6, 7, 6, 6, 7, 7, 2, 6, 7, 6, 9, 7, 7, 6, 8, 6, 5, 8, 7, 7, 10, 6, 7, 6,
						7, 7, 7, 8, 8, 7, 6, 6, 7, 6, 6, 6, 5, 3, 3, 6, 5, 6, 6, 6, 8, 8, 7, 7, 7, 6, 6, 7, 7, 6, 7, 7,
						7, 5, 6, 7, 6, 6, 6, 9, 6, 6, 6, 6, 6, 5, 6, 5, 3, 4, 6, 3, 8, 6, 6, 6, 6, 4, 4, 4, 6, 6, 8, 6,
						6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 8, 6, 6, 6, 6, 3, 3, 6, 5, 5, 6, 5, 7, 6, 6, 7, 6, 6, 6, 5, 6, 5,
						6, 5, 5, 5, 5, 6, 6, 6, 8, 8, 4, 8, 5, 5, 6, 4, 3, 3, 2, 2, 5, 2, 4, 2, 4, 7, 6, 4, 6, 5, 6, 5,
						5, 6, 6, 6, 2, 8, 0, 3, 3, 4 };

				break;
			}

			case 29: {
				charWidths = new short[] { 17, 24, 13, 15, 15, 16, 13, 14, 16, 15, 4, 13, 15, 13, 19, 15, 17, 13, 19, 15, 12, 17,
						15, 17, 24, 16, 16, 13, 16, 16, 17, 16, 17, 17, 15, 15, 15, 12, 13, 13, 12, 6, 6, 12, 10, 13,
						14, 15, 17, 17, 17, 17, 17, 15, 14, 14, 15, 14, 16, 15, 15, 12, 12, 16, 14, 13, 13, 22, 13, 13,
						14, 14, 14, 11, 13, 13, 6, 8, 13, 5, 20, 13, 14, 14, 14, 10, 10, 9, 13, 14, 21, 15, 14, 13, 14,
						13, 13, 14, 13, 13, 12, 13, 18, 14, 14, 14, 7, 6, 12, 10, 9, 13, 13, 14, 14, 14, 14, 14, 14, 13,
						13, 12, 13, 13, 13, 10, 11, 11, 11, 15, 12, 13, 17, 19, 10, 18, 12, 12, 12, 8, 6, 6, 6, 4, 11,
						5, 9, 5, 10, 16, 14, 8, 13, 13, 15, 12, 13, 14, 13, 13, 4, 18, 14, 6, 6, 10 };

				break;
			}

			case 41: {
				charWidths = new short[] { 22, 32, 18, 20, 20, 22, 17, 18, 22, 20, 6, 17, 20, 17, 26, 19, 23, 18, 26, 20, 16, 22,
						20, 22, 31, 21, 22, 18, 22, 22, 22, 22, 22, 22, 20, 19, 20, 17, 17, 16, 17, 8, 8, 16, 14, 17,
						20, 19, 22, 23, 23, 23, 22, 19, 20, 20, 19, 20, 21, 20, 20, 16, 16, 21, 18, 18, 17, 30, 17, 16,
						18, 18, 18, 14, 17, 17, 8, 12, 17, 7, 26, 17, 18, 17, 18, 13, 13, 13, 17, 19, 27, 19, 19, 17,
						17, 17, 17, 18, 17, 17, 16, 16, 24, 18, 18, 18, 18, 10, 8, 16, 14, 11, 17, 17, 19, 18, 18, 18,
						18, 17, 17, 17, 17, 17, 18, 12, 14, 13, 14, 19, 17, 18, 22, 25, 13, 23, 17, 16, 17, 10, 6, 8, 6,
						5, 15, 7, 12, 7, 13, 22, 19, 11, 18, 16, 19, 17, 17, 18, 17, 17, 5, 25, 18, 8, 8, 13 };

				break;
			}

			case 42: {
				char[] cc = charMatrix;

				charMatrix = new char[charMatrix.length + 1];

				System.arraycopy(cc, 0, charMatrix, 0, 66);
				charMatrix[66] = 10;

				System.arraycopy(cc, 66, charMatrix, 67, cc.length - 66);

				charWidths = new short[] { 10, 15, 9, 10, 10, 11, 9, 9, 10, 10, 3, 9, 10, 8, 12, 10, 11, 9, 12, 10, 8, 10, 9,
						11, 15, 10, 10, 8, 10, 11, 11, 10, 10, 11, 10, 9, 9, 8, 8, 9, 9, 5, 4, 8, 8, 9, 10, 9, 11,
						11, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 9, 8, 8, 11, 9, 9, 8, 14, 9, 8, 9, 9, 9, 7, 9, 8,
						5, 5, 9, 4, 13, 8, 9, 9, 9, 7, 7, 7, 9, 9, 13, 10, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8, 11, 9, 9,
						10, 10, 5, 4, 8, 7, 6, 9, 8, 9, 9, 10, 9, 9, 9, 9, 9, 9, 8, 9, 7, 7, 7, 7, 9, 9, 8, 11, 12,
						6, 11, 8, 8, 9, 6, 3, 4, 4, 3, 7, 4, 7, 3, 7, 10, 10, 6, 9, 8, 10, 8, 9, 9, 9, 9, 2, 12, 9,
						5, 5, 6 };

				break;
			}
		}

		// charWidths[0] is the width of 'A', for example 5 for the 12 px image and 10 for the 42
		// px one.
		return new BitmapFont(image, charMatrix, charWidths, charSpace, charWidths[0]);
	}

	/* Create a letter .png font */

	private static BitmapFont createLetterFont(Image image) {
		// Letter fonts cover only uppercase A to Z, with no spacing between characters. As with
		// game fonts, the image height selects the width table.
		char[] charMatrix = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', };

		short[] charWidths = null;

		switch (image.getHeight()) {
			case 10: {
				charWidths = new short[] { 8, 7, 8, 8, 7, 6, 8, 7, 2, 5, 8, 6, 8, 7, 8, 7, 9, 7, 7, 7, 7, 8, 11, 8, 8, 7, 8 };

				break;
			}

			case 13: {
				charWidths = new short[] { 13, 10, 12, 11, 10, 9, 12, 11, 3, 7, 11, 9, 12, 11, 13, 11, 12, 12, 11, 10, 11, 12, 17,
						11, 12, 11, 13 };

				break;
			}

			case 32: {
				charWidths = new short[] { 20, 18, 18, 19, 17, 16, 20, 19, 7, 15, 20, 17, 21, 18, 21, 17, 22, 18, 17, 17, 18, 18,
						23, 16, 17, 18 };

				break;
			}

			case 48: {
				charWidths = new short[] { 25, 23, 26, 24, 22, 19, 28, 23, 6, 19, 24, 20, 27, 24, 28, 22, 29, 24, 22, 23, 23, 25,
						29, 22, 23, 24 };

				break;
			}

			case 64: {
				charWidths = new short[] { 34, 31, 33, 32, 29, 27, 36, 31, 9, 25, 32, 27, 36, 32, 37, 29, 39, 32, 29, 31, 32, 32,
						39, 29, 30, 33 };

				break;
			}
		}

		return new BitmapFont(image, charMatrix, charWidths, 0, charWidths[0]);
	}

	/**
	 * Loads game font.
	 * 
	 * @param i
	 *            Game font
	 */

	public static void loadFonts(int i) {
		// A font that is already loaded is kept as it is. A failed read leaves the slot null, so a
		// later call retries.
		if (fonts[i] != null) {
			return;
		}

		switch (i) {
			case 0: {
				Image image;

				// Fonts 0 and 1 use the full game character set. Font 2 has digits only, and fonts
				// 3 and 4 are the green and red letter sets.
				if ((image = readImage(basePath + "fontMain.png")) != null) {
					fonts[i] = createFont(image);
				}

				break;
			}

			case 1: {
				Image image;

				if ((image = readImage(basePath + "fontGame.png")) != null) {
					fonts[i] = createFont(image);
				}

				break;
			}

			case 2: {
				Image image;

				if ((image = readImage(basePath + "fontGameNums.png")) != null) {
					char[] charMatrix = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
					short[] charWidths = null;

					// The digit image must be 6, 7, 11, 19 or 25 px high. Each table gives the
					// widths of the digits 0 to 9 in order.
					switch (image.getHeight()) {
						case 6: {
							charWidths = new short[] { 4, 2, 4, 3, 4, 3, 4, 3, 4, 4 };
							break;
						}

						case 7: {
							charWidths = new short[] { 6, 4, 6, 5, 6, 5, 5, 6, 6, 6 };
							break;
						}

						case 11: {
							charWidths = new short[] { 10, 6, 9, 8, 10, 8, 9, 9, 9, 9 };
							break;
						}

						case 19: {
							charWidths = new short[] { 14, 8, 13, 13, 15, 12, 13, 14, 13, 13 };
							break;
						}

						case 25: {
							charWidths = new short[] { 19, 11, 18, 16, 19, 17, 17, 18, 17, 17 };
							break;
						}
					}

					fonts[i] = new BitmapFont(image, charMatrix, charWidths, 0, charWidths[0]);
				}
				break;
			}

			case 3: {
				Image image;

				if ((image = readImage(basePath + "GamLettersGreen.png")) != null) {
					fonts[i] = createLetterFont(image);
				}

				break;
			}

			case 4: {
				Image image;

				if ((image = readImage(basePath + "GamLettersRed.png")) != null) {
					fonts[i] = createLetterFont(image);
				}

				break;
			}
		}
	}

	/**
	 * Loads an array of fonts.
	 * 
	 * @param ia
	 *            Font IDs
	 */

	public static void loadFonts(int[] ia) {
		// Order does not matter, because each ID loads only into its own slot.
		for (int i = 0; i < ia.length; i++) {
			loadFonts(ia[i]);
		}
	}

	/**
	 * Loads game data file.
	 * 
	 */

	public static void load() {
		// Call this after init. Before init, dataPath is still the root. Each call replaces texts
		// with a newly opened file.
		texts = new CsrFile(MidletHolder.instance, dataPath + "m.csr");
	}

	/**
	 * Loads what every screen uses: the main font.
	 */

	public static void loadCommon() {
		loadFonts(0);
	}

	/**
	 * Releases resources that are still taken up.
	 */

	public static void release() {
		// Only the image, sprite and font slots are cleared. texts, the paths, locale and the sash
		// variant stay as they are.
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
