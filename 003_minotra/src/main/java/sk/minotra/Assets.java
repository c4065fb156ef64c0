/*
 * Loads and caches the game's images, sprite sheets, bitmap fonts and menu strings in static
 * arrays indexed by small integer ids. Each load method maps an id to a resource path through a
 * switch, skips ids whose slot is already filled, and reads the file through loadImageFile.
 * Sprites are cut from their image into equal frames, and fonts pair their image with a character
 * set and a width table picked by the image height. Unload methods only clear the slot, so a later
 * load reads the file again. setLanguage has to run before initMenuData, because it sets the
 * folder the menu string table is read from.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.StringTable;
import sk.minotra.graphics.BitmapFont;

public final class Assets
{
	//Paths
	private static String basePath            = "/";
	/**
	 * Copied from basePath when the class is initialised, so changing basePath later would not
	 * move the menu resources.
	 */
	private static String menuBasePath        = basePath;


	//Globals
	public static Image[] images              = new Image[20];
	/**
	 * One slot per sprite id up to 25; loadSprite has no case for ids 3, 5 and 24, so those slots
	 * stay null.
	 */
	public static Sprite[] sprites            = new Sprite[26];
	/**
	 * Only ids 0 and 1 have font files in loadFont, so slot 2 stays null.
	 */
	public static BitmapFont[] fonts          = new BitmapFont[3];


	//Strings
	private static String langPath            = basePath;
	public static StringTable menuData        = null;

	//Languages
	public static boolean wideCharset         = false;


	//Images
	private static Image loadImageFile (String path)
	{
		Image image = null;

		// Catching Throwable turns any failure, including a missing file, a decoding error or an
		// Error such as running out of memory, into a null return; the path and the failure are
		// only printed.
		try
		{
			System.out.println(path);
			image = Image.createImage(path);
		}
		catch (Throwable e)
		{
			System.out.println("Image exeption.");
			System.out.println(e.toString());
		}

		if (image == null)
		{
			System.out.println("null");
		}

		// Callers store this null in their slot, so the next load call for that id tries the file
		// again.
		return image;
	}

	private static Sprite createSprite (Image image, int numCols, int numRows)
	{
		Sprite sprite = null;

		// A null image makes getWidth throw NullPointerException, which the catch turns into a
		// null sprite, so a failed file load does not propagate to the caller.
		try
		{
			// Frame size is the image size divided by the grid: a 160x20 sheet with 8 columns and
			// 1 row gives 20x20 frames. Integer division drops any remainder, and Sprite rejects
			// frame sizes that do not divide the image evenly.
			final int w = image.getWidth() / numCols;
			final int h = image.getHeight() / numRows;

			sprite = new Sprite(image, w, h);
		}
		catch (Exception e)
		{
			System.out.println("Sprite exeption.");
		}

		return sprite;
	}

	public static void loadImage (int id)
	{
		String path = null;

		// An id with no case leaves path null, so nothing is loaded and the array is not indexed.
		switch (id)
		{
			case 0:
			{
				// menuBasePath and basePath both hold "/", so the choice of prefix does not change
				// the resulting path.
				path = menuBasePath + "s.png";
			}
			break;


			case 1:
			{
				path = basePath + "l.png";
			}
			break;


			case 2:
			{
				path = menuBasePath + "GamBg.png";
			}
			break;


			case 3:
			{
				path = menuBasePath + "MnuDlg.png";
			}
			break;


			case 4:
			{
				path = menuBasePath + "MnuTtl.png";
			}
			break;


			case 5:
			{
				path = basePath + "GamTimeBar.png";
			}
			break;


			case 6:
			{
				path = basePath + "GamPnls.png";
			}
			break;


			case 7:
			{
				path = basePath + "GamDotted.png";
			}
			break;


			case 8:
			{
				path = basePath + "lang_en.png";
			}
			break;

			case 9:
			{
				path = basePath + "lang_de.png";
			}
			break;


			case 10:
			{
				path = basePath + "lang_fr.png";
			}
			break;


			case 11:
			{
				path = basePath + "lang_tr.png";
			}
			break;


			case 12:
			{
				path = basePath + "lang_es.png";
			}
			break;


			case 13:
			{
				path = basePath + "lang_pt.png";
			}
			break;


			case 14:
			{
				path = basePath + "lang_ru.png";
			}
			break;


			case 15:
			{
				path = basePath + "lang_sk.png";
			}
			break;


			case 16:
			{
				path = basePath + "rot.png";
			}
			break;


			case 17:
			{
				path = menuBasePath + "MnuEdge.png";
			}
			break;


			case 18:
			{
				path = menuBasePath + "bbIconMenu.png";
			}
			break;


			case 19:
			{
				path = menuBasePath + "bbIconBack.png";
			}
			break;


			default: break;
		}

		// An occupied slot is kept as it is; to reload an image, call unloadImage first.
		if (path != null && images[id] == null)
		{
			images[id] = loadImageFile(path);
		}
	}

	public static void unloadImage (int id)
	{
		// Only drops the reference; an id outside 0 to 19 throws ArrayIndexOutOfBoundsException.
		images[id] = null;
	}

	public static void loadImages (int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
		{
			// Each id is handled on its own; ids with no case are skipped without notice.
			loadImage(ids[i]);
		}
	}

	public static void unloadImages (int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
		{
			unloadImage(ids[i]);
		}
	}


	//Sprites
	public static void loadSprite (int id)
	{
		String path = null;
		// The defaults describe a single-frame sheet; each case overrides only the dimensions it
		// splits.
		int cols    = 1;
		int rows    = 1;

		switch (id)
		{
			case 0:
			{
				path = basePath + "MnuMItms.png";
				cols = 8;
				rows = 1;
			}
			break;


			case 1:
			{
				path = basePath + "MnuFK.png";
				cols = 11;
				rows = 1;
			}
			break;


			case 2:
			{
				path = basePath + "MnuArrwUpDown.png";
				// Frames are stacked vertically: one column, two rows.
				rows = 2;
			}
			break;


			case 4:
			{
				path = basePath + "MnuMods.png";
				cols = 5;
			}
			break;


			case 6:
			{
				path = basePath + "GamDiaAnm.png";
				cols = 1;
				rows = 7;
			}
			break;


			case 7:
			{
				path = basePath + "GamDiaFad.png";
				cols = 5;
				rows = 7;
			}
			break;


			case 8:
			{
				path = basePath + "GamBnsSpectrum.png";
				cols = 10;
			}
			break;


			case 9:
			{
				path = basePath + "GamBnsFall.png";
				cols = 5;
			}
			break;


			case 10:
			{
				path = basePath + "GamBnsBomb.png";
				cols = 4;
			}
			break;


			case 11:
			{
				path = basePath + "GamPrgrs.png";
				rows = 2;
			}
			break;


			case 12:
			{
				path = basePath + "GamIco.png";
				cols = 3;
			}
			break;


			case 13:
			{
				path = basePath + "GamBnsEsc.png";
				cols = 4;
			}
			break;


			case 14:
			{
				path = basePath + "GamSlctr.png";
				cols = 2;
			}
			break;


			case 15:
			{
				path = basePath + "GamBlock.png";
				cols = 3;
			}
			break;


			case 16:
			{
				path = basePath + "GamMnuItms.png";
				cols = 2;
				rows = 5;
			}
			break;


			case 17:
			{
				path = basePath + "GamParticles.png";
				cols = 21;
			}
			break;


			case 18:
			{
				path = basePath + "GamBnsCross.png";
				cols = 4;
			}
			break;


			case 19:
			{
				path = basePath + "GamFlame.png";
				cols = 8;
			}
			break;


			case 20:
			{
				path = basePath + "GamBnsFallF.png";
				cols = 9;
			}
			break;


			case 21:
			{
				path = basePath + "MnuScrollArrows.png";
				cols = 2;
			}
			break;


			case 22:
			{
				// Reads the same file as image id 6, but through a separate loadImageFile call, so
				// this sprite gets its own Image.
				path = basePath + "GamPnls.png";
				rows = 2;
			}
			break;


			case 23:
			{
				path = basePath + "MnuOrnamentUp.png";
			}
			break;


			case 25:
			{
				path = basePath + "snah.png";
			}
			break;


			default: break;
		}

		// A failed load leaves the slot null, so the next call for this id tries again.
		if (path != null && sprites[id] == null)
		{
			sprites[id] = createSprite(loadImageFile(path), cols, rows);
		}
	}

	public static void loadSprites (int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
		{
			loadSprite(ids[i]);
		}
	}

	public static void unloadSprites (int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
		{
			// Clears the slot directly, without going through the switch used for loading.
			sprites[ids[i]] = null;
		}
	}


	//Fonts
	public static void loadFont (int id)
	{
		// A font that is already loaded returns here, before its image file is read.
		if (fonts[id] != null)
		{
			return;
		}

		Image fontImage = null;

		switch (id)
		{
			case 0:
			{
				fontImage = loadImageFile(basePath + "fontMain.png");
			}
			break;


			case 1:
			{
				fontImage = loadImageFile(basePath + "fontGame.png");
			}
			break;


			default: break;
		}

		// Ids other than 0 and 1, or a failed image load, end here without creating a font.
		if (fontImage == null)
		{
			return;
		}

		// Character set of font 0, passed to BitmapFont together with the width table chosen
		// below; the array is built on every call that gets this far, including for font 1, which
		// does not use it.
		char[] id_en          = new char[] {
			//latin
			'A',  'Æ',  'B',   'C',  'D',  'Ð',  'E',   'F',  'G',  'H',  'I',   'J',  'K',  'L',  'M',  'N',  'O',  'Ø',  'P',  'Q',  'R',  'S',  'T',  'U',  'V',  'W',  'X',  'Y',   'Z',
			//accented
			(char)193,  (char)192,  (char)196, (char)197,(char)194,(char)195,(char)199,  (char)268,(char)270,(char)201,(char)200,(char)203,(char)202, (char)282, (char)205,(char)204,(char)207,(char)206,  (char)304,(char)317,(char)327,(char)209,(char)211,(char)210,(char)214,(char)212,
			(char)213,  (char)218,(char)217, (char)220,(char)219, (char)366,(char)340, (char)344,   (char)346,(char)352,(char)356,(char)381,(char)268, (char)286,(char)350,(char)221,   (char)223,
			//symbols
			'$',  (char)163,(char)165, '#',  '&',  '*',   '@',  '\\', (char)8364, (char)169,(char)174,(char)8482,'[',  '(',  '{',  '}',  ')',   ']',  '|',  '%',  (char)176,'<',  '>',   '+',  '=',  (char)247,'~',  '^',   '\'',  '.',   ',',  ':',  ';',   '/',  '`',   '"',
			//punctuation and numbers
			'!',  '?',  '?',  '?',  '_',  '-',   '1',  '2',  '3',  '4',  '5',   '6',  '7',  '8',  '9',  '0'
		};

		switch (id)
		{
			case 0:
			{
				// The image height selects the width table, so the same file name can ship at
				// several pixel sizes. A height with no case falls back to the default table,
				// whose values match the height-11 table.
				short[] widths;

				// glyph widths depend on the size of the font image
				switch (fontImage.getHeight())
				{
					case 9:
					{
						widths = new short[] {
							7, 7, 5, 5, 6, 5, 5, 5, 6, 6, 3, 3, 6, 5, 7, 6, 6, 6, 4, 7, 5, 4, 5, 7,
							6, 9, 5, 5, 5, 6, 7, 6, 6, 5, 7, 5, 5, 5, 5, 5, 5, 5, 4, 3, 3, 3, 3, 3, 5, 6, 5,
							6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 5, 5, 4, 4, 5, 5, 5, 6, 4, 6, 4, 5, 4, 5, 4, 6, 3,
							7, 3, 4, 6, 6, 7, 3, 2, 3, 3, 2, 3, 2, 7, 3, 4, 4, 4, 5, 4, 4, 4, 2, 2, 2, 2, 2,
							4, 2, 3, 2, 3, 3, 2, 4, 3, 4, 3, 4, 5, 3, 4, 4, 4, 5, 4
						};
					}
					break;


					case 11:
					{
						widths = new short[] {
							7, 9, 6, 7, 7, 7, 7, 5, 6, 8, 4, 4, 7, 6, 9, 8, 7, 8, 6, 9, 7, 6, 7, 8,
							8, 11, 8, 7, 6, 7, 8, 8, 8, 8, 8, 6, 6, 8, 5, 5, 6, 7, 5, 4, 4, 3, 4, 4, 6, 7,
							7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 7, 6, 7, 6, 4, 6, 6, 7, 6, 6, 7, 7, 5, 5, 6, 6, 8,
							3, 8, 4, 6, 8, 7, 9, 3, 3, 4, 3, 4, 3, 2, 9, 3, 5, 4, 6, 5, 5, 5, 5, 3, 2, 2, 2,
							2, 5, 3, 4, 2, 4, 2, 4, 5, 4, 4, 5, 5, 6, 5, 6, 5, 5, 5, 6
						};
					}
					break;


					case 14:
					{
						widths = new short[] {
							9, 11, 7, 8, 9, 8, 7, 6, 9, 9, 4, 5, 8, 8, 11, 9, 9, 9, 7, 11, 8, 6, 7,
							9, 10, 13, 8, 9, 8, 9, 10, 9, 9, 9, 9, 8, 7, 9, 6, 7, 7, 7, 7, 4, 4, 4, 4, 4, 7,
							9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 8, 8, 7, 6, 7, 7, 7, 9, 6, 8, 7, 7, 7, 7, 6,
							9, 4, 10, 5, 7, 9, 9, 11, 3, 4, 4, 4, 3, 3, 2, 10, 3, 6, 6, 7, 6, 6, 6, 5, 3, 2,
							2, 2, 3, 4, 4, 4, 3, 5, 2, 5, 7, 4, 5, 6, 6, 6, 7, 6, 6, 6, 7, 6
						};
					}
					break;


					case 18:
					{
						widths = new short[] {
							12, 15, 10, 10, 11, 11, 8, 8, 11, 12, 5, 6, 11, 9, 14, 12, 12, 12, 9,
							15, 10, 8, 10, 11, 13, 17, 11, 11, 9, 12, 12, 12, 12, 12, 11, 10, 10, 11, 8, 9,
							10, 9, 8, 6, 6, 6, 5, 6, 9, 11, 12, 11, 12, 11, 12, 12, 12, 11, 11, 13, 11, 11,
							10, 8, 7, 9, 10, 10, 11, 7, 11, 9, 8, 8, 10, 8, 11, 5, 13, 6, 9, 12, 12, 14, 4,
							5, 5, 5, 5, 4, 2, 13, 5, 7, 8, 7, 8, 8, 8, 8, 3, 3, 3, 3, 3, 5, 5, 6, 3, 6, 3,
							6, 9, 5, 6, 8, 8, 8, 7, 8, 7, 8, 8, 8
						};
					}
					break;


					case 22:
					{
						widths = new short[] {
							13, 18, 11, 13, 12, 13, 11, 10, 14, 12, 4, 9, 12, 9, 14, 12, 14, 14,
							11, 14, 13, 12, 12, 12, 14, 20, 13, 14, 11, 13, 13, 13, 13, 14, 14, 13, 12, 13,
							11, 11, 11, 11, 12, 4, 5, 6, 6, 10, 11, 12, 14, 13, 14, 14, 14, 12, 12, 12, 11,
							12, 13, 13, 13, 12, 12, 12, 12, 11, 10, 10, 11, 11, 12, 7, 18, 7, 11, 15, 15,
							16, 5, 5, 7, 7, 6, 5, 3, 16, 6, 10, 10, 10, 10, 10, 11, 9, 3, 3, 4, 4, 3, 4, 6,
							3, 10, 3, 10, 12, 6, 10, 6, 11, 10, 10, 10, 11, 10, 10, 10
						};
					}
					break;


					default:
					{
						widths = new short[] {
							7, 9, 6, 7, 7, 7, 7, 5, 6, 8, 4, 4, 7, 6, 9, 8, 7, 8, 6, 9, 7, 6, 7, 8,
							8, 11, 8, 7, 6, 7, 8, 8, 8, 8, 8, 6, 6, 8, 5, 5, 6, 7, 5, 4, 4, 3, 4, 4, 6, 7,
							7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 7, 6, 7, 6, 4, 6, 6, 7, 6, 6, 7, 7, 5, 5, 6, 6, 8,
							3, 8, 4, 6, 8, 7, 9, 3, 3, 4, 3, 4, 3, 2, 9, 3, 5, 4, 6, 5, 5, 5, 5, 3, 2, 2, 2,
							2, 5, 3, 4, 2, 4, 2, 4, 5, 4, 4, 5, 5, 6, 5, 6, 5, 5, 5, 6
						};
					}
					break;
				}

				// Spacing is 0 for this font, and the last argument is the first entry of the
				// chosen table, for example 7 for an image 11 pixels high.
				fonts[id] = new BitmapFont(fontImage, id_en, widths, 0, widths[0]);
			}
			break;


			case 1:
			{
				// Digits plus four separators; each width table below lists one entry per
				// character, in this order.
				char[] fontCharset           = new char[] { '.', ',', ':', '/', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
				// Stays 0 unless the image is 14 pixels high, the only case that sets it to 1.
				int spacing = 0;
				short[] widths;

				switch (fontImage.getHeight())
				{
					case 9:
					{
						spacing = 0;

						widths = new short[] {
							// . ,  : / 0  1  2  3  4  5  6  7  8  9
							2, 3, 3, 5, 6, 4, 5, 5, 6, 5, 6, 5, 7, 6
						};
					}
					break;


					case 11:
					{
						widths = new short[] {
							// . ,  : / 0  1  2  3  4  5  6  7  8  9
							3, 3, 3, 6, 7, 5, 7, 7, 7, 7, 7, 8, 7, 7
						};
					}
					break;


					case 14:
					{
						spacing = 1;

						widths = new short[] {
							// . ,  : / 0  1  2  3  4  5  6  7  8  9
							3, 4, 4, 7, 9, 6, 9, 8, 9, 9, 9, 9, 9, 8
						};
					}
					break;


					case 23:
					{
						widths = new short[] {
							// . ,  : / 0  1  2  3  4  5  6  7  8  9
							6, 4, 6, 11, 14, 10, 14, 13, 14, 13, 15, 14, 14, 14
						};
					}
					break;


					case 31:
					{
						widths = new short[] {
							// . ,  : / 0  1  2   3  4  5  6  7  8  9
							7, 7,  7, 12, 18, 12, 19, 18, 20, 19, 18, 18, 18, 18
						};
					}
					break;


					default:
					{
						widths = new short[]   {
							// . ,  : / 0  1  2  3  4  5  6  7  8  9
							7, 8, 8, 12, 18, 14, 19, 19, 20, 19, 18, 19, 18, 18
						};
					}
				}

				// Example: an image 14 pixels high gives spacing 1 and widths[0] = 3, the width
				// listed for '.'.
				fonts[id] = new BitmapFont(fontImage, fontCharset, widths, spacing, widths[0]);
			}
			break;


			default: break;
		}
	}


	public static void unloadFont (int id)
	{
		// Drops the reference only; the next loadFont call for this id reads the file again.
		fonts[id] = null;
	}

	public static void loadFonts (int[] indices)
	{
		for (int i = 0; i < indices.length; i++)
		{
			// Each index is loaded on its own; indices already loaded, or without a font file,
			// return early inside loadFont.
			loadFont(indices[i]);
		}
	}

	//Strings and stuff

	public static void setLanguage (String code)
	{
		// Example: setLanguage("de") gives "/lang/de/", so a later initMenuData reads
		// "/lang/de/m.csr".
		langPath = "/lang/" + code + "/";

		// Comparing from the literal side keeps a null code from throwing here; any code other
		// than "ru" or "tr" clears the flag.
		if ("ru".equals(code) || "tr".equals(code))
		{
			wideCharset = true;
		}
		else
		{
			wideCharset = false;
		}
	}

	public static void initMenuData ()
	{
		// Reads from whatever langPath holds at call time, so without an earlier setLanguage the
		// table comes from "/m.csr". GameMidlet.instance has to be set before this runs. Each call
		// replaces any earlier table.
		menuData = new StringTable(GameMidlet.instance, langPath + "m.csr");
	}

}
