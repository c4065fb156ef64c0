/*
 * Loads the game's images, sprite sheets and bitmap fonts into static arrays indexed by small
 * integer keys, and opens a per-language resource file. The image, sprite and font loaders map a
 * key to a file name under a path prefix. They fill a slot only if it is empty and leave it null
 * when the file cannot be read. The unload methods just null the slot so a later load reads the
 * file again. setLanguage should run before loading language-dependent assets, because loadImage
 * picks alternate menu files from the stored language and loadLangData builds its path from
 * langPath.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.data.ResourceFile;
import sk.minotra.font.BitmapFont;

public final class GameResources 
{
	/**
	 * Prefixes put in front of every asset file name; resetPaths sets both back to the root "/".
	 */
	private static String gamePath = "/";
	private static String menuPath = "/";
	/**
	 * Slots 0 to 20; loadImage has file names only for keys 0 to 17 and 20, so slots 18 and 19 are
	 * never filled by it.
	 */
	public static Image images [] = new Image [21];
	/**
	 * loadSprite has no case for keys 3 and 5, so those slots stay null.
	 */
	public static Sprite sprites [] = new Sprite [25];
	public static BitmapFont fonts [] = new BitmapFont [3];
	public static ResourceFile langData = null;
	/**
	 * Stays "/" until setLanguage runs, so calling loadLangData earlier opens "/m.csr".
	 */
	private static String langPath = "/";
	/**
	 * Starts null, so loadImage picks the plain files for keys 0 and 4 until setLanguage is
	 * called.
	 */
	private static String language;
	/**
	 * Set to true by setLanguage for "ru" and "tr" and to false for any other language.
	 */
	public static boolean extendedCharset = false;
	
	
	public static void resetPaths ()
	{
		gamePath = "/";
		menuPath = "/";
	}
	
	
	/**
	 * Catches Throwable, including errors such as running out of memory, so a failed load prints
	 * the path and the exception and returns null instead of throwing.
	 */
	private static Image createImage (String path)
	{
		Image image = null;
		try
		{
			System.out.println (path);
			image = Image.createImage (path);
		}
		catch (Throwable e)
		{
			System.out.println ("Image exeption.");
			System.out.println (e.toString ());
			
		}
		if (image == null)
		{
			System.out.println ("null");
		}
		
		return image;
	}
	
	/**
	 * Frame size is the image size divided by the column and row counts, with integer division;
	 * for example, a 160x20 image with 8 columns and 1 row gives 20x20 frames. A null image throws
	 * NullPointerException, and the MIDP Sprite constructor rejects frame sizes that don't evenly
	 * divide the image; both are caught and null is returned.
	 */
	private static Sprite createSprite (Image image, int cola, int roww)
	{
		Sprite sprite = null;
		try
		{
			int w = image.getWidth ()/cola;
			int h = image.getHeight ()/roww;
			sprite = new Sprite (image, w, h);
		}
		catch (Exception e)
		{
			System.out.println ("Sprite exeption.");
		}
		return sprite;
	}
	
	
	/**
	 * A key with no case leaves path null, so nothing is loaded and the array is not read, even
	 * for keys past its end. A slot that is already filled is kept, so a file is reloaded only
	 * after unloadImage.
	 */
	public static void loadImage (int i)
	{
		String path = null;
		switch (i)
		{
			case 0: 
				// Only the language "es" selects a separate file; every other language, and null,
				// uses the plain one.
				if (language == "es")
	 				path = menuPath +"s_es.png";
				else
					path = menuPath +"s.png";
				break;
			case 1: path = gamePath+ "I.png"; break;
			case 2: path = menuPath+ "GamBg.png"; break;
			case 3: path = menuPath+ "MnuDlg.png"; break;
			case 4: 
				if (language == "es")
					path = menuPath+ "MnuTtl_es.png";
				else
					path = menuPath+ "MnuTtl.png";
				break;
			case 5: path = gamePath+ "GamTimeBar.png"; break;
			case 6: path = gamePath+ "GamPnls.png"; break;
			case 7: path = gamePath+ "GamDotted.png"; break;
			case 8: path = gamePath+ "lang_en.png"; break;
			case 9: path = gamePath+ "lang_de.png"; break;
			case 10: path = gamePath+ "lang_fr.png"; break;
			case 11: path = gamePath+ "lang_tr.png"; break;
			case 12: path = gamePath+ "lang_es.png"; break;
			case 13: path = gamePath+ "lang_pt.png"; break;
			case 14: path = gamePath+ "lang_ru.png"; break;
			case 15: path = gamePath+ "lang_sk.png"; break;
			case 16: path = gamePath+ "rot.png"; break;
			case 17: path = menuPath+ "MnuEdge.png"; break;
			case 20: path = menuPath+ "hand.png"; break;
		}
		
		// Checking path first keeps keys without a file name from indexing the array.
		if (path != null && images [i] == null)
		{	
			images [i] = GameResources.createImage (path);
		}
	}

	/**
	 * Drops the reference only; a key outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	public static void unloadImage (int i)
	{
		images [i] = null;
	}
	
	
	public static void loadImages (int [] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			loadImage (keys [i]);
		}
	}
	
	/**
	 * Keys that were never loaded are harmless; keys outside the array throw.
	 */
	public static void unloadImages (int [] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			images [keys [i]] = null;
		}
	}
	
	/**
	 * Each case sets a file and its frame grid as columns by rows; unknown keys leave path null
	 * and change nothing.
	 */
	public static void loadSprite (int i)
	{
		String path = null;
		int cola = 1, roww = 1;
		switch (i)
		{
		case 0: path = gamePath+ "MnuMItms.png"; cola = 8; roww = 1; break;
		case 1: path = gamePath+ "MnuFK.png"; cola = 11; roww = 1; break;
		case 2: path = gamePath+ "MnuArrwUpDown.png"; cola = 1; roww = 2; break;
		case 4: path = gamePath+ "MnuMods.png"; cola = 5; roww = 1; break;
		case 6: path = gamePath+ "GamDiaAnm.png"; cola = 1; roww = 7; break;
		case 7: path = gamePath+ "GamDiaFad.png"; cola = 5; roww = 7; break;
		case 8: path = gamePath+ "GamBnsSpectrum.png"; cola = 10; roww = 1; break;
		case 9: path = gamePath+ "GamBnsFall.png"; cola = 5; roww = 1; break;
		case 10: path = gamePath+ "GamBnsBomb.png"; cola = 4; roww = 1; break;
		case 11: path = gamePath+ "GamPrgrs.png"; cola = 1; roww = 2; break;
		case 12: path = gamePath+ "GamIco.png"; cola = 3; roww = 1; break;
		case 13: path = gamePath+ "GamBnsEsc.png"; cola = 4; roww = 1; break;
		case 14: path = gamePath+ "GamSlctr.png"; cola = 2; roww = 1; break;
		case 15: path = gamePath+ "GamBlock.png"; cola = 3; roww = 1; break;
		case 16: path = gamePath+ "GamMnuItms.png"; cola = 2; roww = 5; break;
		case 17: path = gamePath+ "GamParticles.png"; cola = 21; roww = 1; break;
		case 18: path = gamePath+ "GamBnsCross.png"; cola = 4; roww = 1; break;
		case 19: path = gamePath+ "GamFlame.png"; cola = 8; roww = 1; break;
		case 20: path = gamePath+ "GamBnsFallF.png"; cola = 9; roww = 1; break;
		case 21: path = gamePath+ "MnuScrollArrows.png"; cola = 2; roww = 1; break;
		// Reads the same file as image key 6, through its own createImage call, split into two
		// rows.
		case 22: path = gamePath+ "GamPnls.png"; cola = 1; roww = 2; break;
		case 23: path = gamePath+ "MnuOrnamentUp.png"; cola = 1; roww = 1; break;
		case 24: path = gamePath+ "MnuOrnamentDown.png"; cola = 1; roww = 1; break;
		}
		
		if (path != null && sprites [i] == null)
		{
			// When the image fails, createSprite gets null and returns null, so the slot stays
			// empty and a later call tries again.
			sprites [i] = GameResources.createSprite (GameResources.createImage (path), cola, roww);
		}
	}
	
	public static void loadSprites (int [] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			loadSprite (keys [i]);
		}
	}
	
	public static void unloadSprites (int [] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			sprites [keys [i]] = null;
		}
	}
	
	
	public static void loadFont (int i)
	{
		// A font already in its slot is kept; an index outside 0 to 2 throws here before the
		// switch.
		if (fonts [i] != null)
			return;
		switch (i)
		{
		case 0:
		{
			Image image;

			if ((image = GameResources.createImage (gamePath+ "fontMain.png")) != null)
			{
				char [] chars = new char []{'A', 'Æ', 'B', 'C', 'D', 'Ð', 'E', 
					'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Ø', 'P', 'Q', 'R', 'S', 
					'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã', 'Ç', 'Č', 
					'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě', 'Í', 'Ì', 'Ï', 'Î', 'İ', 'Ľ', 'Ň', 'Ñ', 'Ó', 
					'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 
					'Č', 'Ğ', 'Ş', 'Ý', 'ß', '$', '£', '¥', '#', '&', '*', '@', '\\', '€', '©', 
					'®', '™', '[', '(', '{', '}', ')', ']', '|', '%', '°', '<', '>', '+', '=', 
					'÷', '~', '^', '\'', '.', ',', ':', ';', '/', '`', '"', '!', '?', '?', '¿', 
					'_', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
				// character widths depend on the font image height
				short [] widths;
				// The table is chosen by the image height. The default table holds the same
				// numbers as the height-11 table, so any height without a case is treated as 11.
				switch (image.getHeight ())
				{
				case 9:
					widths = new short [] {7, 7, 5, 5, 6, 5, 5, 5, 6, 6, 3, 3, 6, 5, 7, 6, 6, 6, 4, 7, 5, 4, 5, 7, 
						6, 9, 5, 5, 5, 6, 7, 6, 6, 5, 7, 5, 5, 5, 5, 5, 5, 5, 4, 3, 3, 3, 3, 3, 5, 6, 5, 
						6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 5, 5, 4, 4, 5, 5, 5, 6, 4, 6, 4, 5, 4, 5, 4, 6, 3, 
						7, 3, 4, 6, 6, 7, 3, 2, 3, 3, 2, 3, 2, 7, 3, 4, 4, 4, 5, 4, 4, 4, 2, 2, 2, 2, 2, 
						4, 2, 3, 2, 3, 3, 2, 4, 3, 4, 3, 4, 5, 3, 4, 4, 4, 5, 4};
					break;
				case 11:
					widths = new short [] {7, 9, 6, 7, 7, 7, 7, 5, 6, 8, 4, 4, 7, 6, 9, 8, 7, 8, 6, 9, 7, 6, 7, 8, 
						8, 11, 8, 7, 6, 7, 8, 8, 8, 8, 8, 6, 6, 8, 5, 5, 6, 7, 5, 4, 4, 3, 4, 4, 6, 7, 
						7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 7, 6, 7, 6, 4, 6, 6, 7, 6, 6, 7, 7, 5, 5, 6, 6, 8, 
						3, 8, 4, 6, 8, 7, 9, 3, 3, 4, 3, 4, 3, 2, 9, 3, 5, 4, 6, 5, 5, 5, 5, 3, 2, 2, 2, 
						2, 5, 3, 4, 2, 4, 2, 4, 5, 4, 4, 5, 5, 6, 5, 6, 5, 5, 5, 6};
					break;
				case 14:
					widths = new short [] {9, 11, 7, 8, 9, 8, 7, 6, 9, 9, 4, 5, 8, 8, 11, 9, 9, 9, 7, 11, 8, 6, 7, 
						9, 10, 13, 8, 9, 8, 9, 10, 9, 9, 9, 9, 8, 7, 9, 6, 7, 7, 7, 7, 4, 4, 4, 4, 4, 7, 
						9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 8, 8, 7, 6, 7, 7, 7, 9, 6, 8, 7, 7, 7, 7, 6, 
						9, 4, 10, 5, 7, 9, 9, 11, 3, 4, 4, 4, 3, 3, 2, 10, 3, 6, 6, 7, 6, 6, 6, 5, 3, 2, 
						2, 2, 3, 4, 4, 4, 3, 5, 2, 5, 7, 4, 5, 6, 6, 6, 7, 6, 6, 6, 7, 6};
					break;
				case 18:
					widths = new short [] {12, 15, 10, 10, 11, 11, 8, 8, 11, 12, 5, 6, 11, 9, 14, 12, 12, 12, 9, 
						15, 10, 8, 10, 11, 13, 17, 11, 11, 9, 12, 12, 12, 12, 12, 11, 10, 10, 11, 8, 9, 
						10, 9, 8, 6, 6, 6, 5, 6, 9, 11, 12, 11, 12, 11, 12, 12, 12, 11, 11, 13, 11, 11, 
						10, 8, 7, 9, 10, 10, 11, 7, 11, 9, 8, 8, 10, 8, 11, 5, 13, 6, 9, 12, 12, 14, 4, 
						5, 5, 5, 5, 4, 2, 13, 5, 7, 8, 7, 8, 8, 8, 8, 3, 3, 3, 3, 3, 5, 5, 6, 3, 6, 3, 
						6, 9, 5, 6, 8, 8, 8, 7, 8, 7, 8, 8, 8};
					break;
				case 22:
					widths = new short [] {13, 18, 11, 13, 12, 13, 11, 10, 14, 12, 4, 9, 12, 9, 14, 12, 14, 14, 
						11, 14, 13, 12, 12, 12, 14, 20, 13, 14, 11, 13, 13, 13, 13, 14, 14, 13, 12, 13, 
						11, 11, 11, 11, 12, 4, 5, 6, 6, 10, 11, 12, 14, 13, 14, 14, 14, 12, 12, 12, 11, 
						12, 13, 13, 13, 12, 12, 12, 12, 11, 10, 10, 11, 11, 12, 7, 18, 7, 11, 15, 15, 
						16, 5, 5, 7, 7, 6, 5, 3, 16, 6, 10, 10, 10, 10, 10, 11, 9, 3, 3, 4, 4, 3, 4, 6, 
						3, 10, 3, 10, 12, 6, 10, 6, 11, 10, 10, 10, 11, 10, 10, 10};
					break;
				default:
					widths = new short [] {7, 9, 6, 7, 7, 7, 7, 5, 6, 8, 4, 4, 7, 6, 9, 8, 7, 8, 6, 9, 7, 6, 7, 8, 
						8, 11, 8, 7, 6, 7, 8, 8, 8, 8, 8, 6, 6, 8, 5, 5, 6, 7, 5, 4, 4, 3, 4, 4, 6, 7, 
						7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 7, 6, 7, 6, 4, 6, 6, 7, 6, 6, 7, 7, 5, 5, 6, 6, 8, 
						3, 8, 4, 6, 8, 7, 9, 3, 3, 4, 3, 4, 3, 2, 9, 3, 5, 4, 6, 5, 5, 5, 5, 3, 2, 2, 2, 
						2, 5, 3, 4, 2, 4, 2, 4, 5, 4, 4, 5, 5, 6, 5, 6, 5, 5, 5, 6};
					break;
				}
				// Spacing is 0 and the width of the first character is passed as the last
				// argument; for example, a 14-pixel-high image passes 9.
				fonts [i] = new BitmapFont (image, chars, widths, 0, widths [0]);
				return;
			}
			break;
		}
		case 1:
		{
			Image image;

			if ((image = GameResources.createImage (gamePath + "fontGame.png")) != null)
			{
				char [] chars = new char []{'.', ',', ':', '/', 
					'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
				// Only the 15-pixel image sets spacing to 1; every other height keeps 0.
				int spacing = 0;
				short [] widths;
				switch (image.getHeight ())
				{
				case 10:
					spacing = 0;
					widths = new short []{3, 2, 4, 4, 6, 4, 5, 5, 6, 5, 6, 6, 6, 6};
					break;
				case 12:
					widths = new short []{3, 3, 3, 5, 8, 6, 7, 7, 7, 7, 7, 7, 7, 7};
					break;
				case 15:
					spacing = 1;
					widths = new short []{4, 4, 4, 7, 9, 7, 8, 8, 9, 9, 9, 9, 9, 8};
					break;
				case 24:
					widths = new short []{5,5,5,11,14,10,14,14,14,14,14,13,14,14};
					break;
				case 32:
					widths = new short []{7,6,7,14,18,13,17,18,19,18,18,18,18,18};
					break;
				default:
					widths = new short []{7, 8, 8, 12, 18, 14, 19, 19, 20, 19, 18, 19, 18, 18};
					break;
				}
				// For example, a 15-pixel-high image gives spacing 1 and passes the first width,
				// 4, as the last argument.
				fonts [i] = new BitmapFont (image, chars, widths, spacing, widths [0]);
			}
			break;
		}
		}
	}
	
	public static void unloadFont (int i)
	{
		fonts [i] = null;
	}

	public static void loadFonts (int [] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			loadFont (keys [i]);
		}
	}
	
	
	/**
	 * Stores the code and builds the folder path; for example, "sk" gives "/lang/sk/". It loads
	 * nothing itself, so images and language data loaded earlier keep their old files until they
	 * are reloaded.
	 */
	public static void setLanguage (String lang)
	{
		language = lang;
		langPath = "/lang/" + lang + "/";
		
		if (lang == "ru" || lang == "tr")
			extendedCharset = true;
		else
			extendedCharset = false;
	}
	
	
	public static void loadLangData ()
	{
		// Each call builds a new ResourceFile and replaces the previous one. It needs
		// MainCanvas.instance to be set, and it reads m.csr from the folder that setLanguage
		// chose.
		langData = new ResourceFile (MainCanvas.instance, langPath +"m.csr");
	}
	
}
