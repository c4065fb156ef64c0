/*
 * Caches the game's images, frame-split sprites, bitmap fonts and one save storage in static
 * arrays indexed by small integer ids. Callers pass arrays of ids to loadImages, loadSprites and
 * loadFonts. A switch maps each id to a resource file under resourcePrefix, loadImage reads it,
 * and the result stays in its slot until the matching flush method clears the array. A filled slot
 * is not reloaded, and a failed load leaves it null so a later call tries again. createTileSprite
 * builds uncached board tile sprites from a file name made of wood kind, tile type, direction and
 * a variant number.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.e.Storage;
import sk.minotra.engine.RandomUtil;
import sk.minotra.font.BitmapFont;

public final class GameAssets
{
	public static final String[] languageCodes = new String[]{"en", "de", "es", "fr", "it", "pt"};

	/**
	 * Suffix tables indexed by tile direction 0 to 3 in createTileSprite; each has exactly four
	 * entries, so a direction outside 0..3 throws ArrayIndexOutOfBoundsException there. Several
	 * directions share one asset: line tiles use V for 0 and 2 and H for 1 and 3, turn tiles use
	 * DR for 0 and 1 and UR for 2 and 3, and start and goal tiles use R for both 1 and 3.
	 */
	private static final String[] startSuffixes = new String[]{"U", "R", "D", "R"};
	private static final String[] goalSuffixes = new String[]{"D", "R", "U", "R"};
	private static final String[] lineSuffixes = new String[]{"V", "H", "V", "H"};
	private static final String[] turnSuffixes = new String[]{"DR", "DR", "UR", "UR"};

	/**
	 * Prepended to every resource name; the leading slash makes Image.createImage resolve the name
	 * from the root of the application's resources.
	 */
	private static String resourcePrefix = "/";
	/**
	 * Directory prefix for the file opened by openStorage; it is read at that call, so a change
	 * must come before it.
	 */
	public static String dataPath = "/";

	/**
	 * Slot counts match the id ranges the loaders handle: images 0–37, sprites 0–22, fonts 0–6,
	 * plus a single storage slot.
	 */
	public static Image[] images = new Image[38];
	public static Sprite[] sprites = new Sprite[23];
	public static BitmapFont[] fonts = new BitmapFont[7];
	public static Storage[] storages = new Storage[1];

	/**
	 * Logs the path and tries to load it. Every Throwable is caught, including a missing file or
	 * an out-of-memory error, so callers get null instead of an exception and the log shows
	 * "null".
	 */
	private static Image loadImage(String path)
	{
		Image img = null;

		try
		{
			System.out.println(path);
			img = Image.createImage(path);
		}
		catch (Throwable th)
		{
		}

		if (img == null)
		{
			System.out.println("null");
		}

		return img;
	}

	/**
	 * Splits the image horizontally into columnCount frames of full image height
	 */
	public static Sprite createSprite(Image img, int columnCount, int rowCount)
	{
		// Any failure yields null: a null image gives NullPointerException, a columnCount of 0
		// gives ArithmeticException, and the MIDP Sprite constructor rejects an image whose width
		// is not a whole multiple of the frame width. Frames come from one row spanning the full
		// image height; for example, a 70×20 image with columnCount 7 gives seven 10×20 frames.
		Sprite sprite = null;

		try
		{
			int frameWidth = img.getWidth() / columnCount;
			int frameHeight = img.getHeight();

			sprite = new Sprite(img, frameWidth, frameHeight);
		}
		catch (Exception ex)
		{
		}

		return sprite;
	}

	/**
	 * Loads images via ids and stores them by their id
	 */
	public static void loadImages(int[] ids)
	{
		String path;
		int id;

		// Ids outside 0–37 reach the default branch and are skipped; the null path check runs
		// first, so images[id] is never indexed with such an id.
		for (int i = 0; i < ids.length; ++i)
		{
			switch (id = ids[i])
			{
				case 0:
					path = resourcePrefix + "logo.png";
					break;

				case 1:
					path = resourcePrefix + "ui-logo.png";
					break;

				case 2:
					path = resourcePrefix + "back-grass.png";
					break;

				case 3:
					path = resourcePrefix + "zavoj-tile.png";
					break;

				case 4:
					path = resourcePrefix + "ui-window1-b.png";
					break;

				case 5:
					path = resourcePrefix + "ui-window1-a.png";
					break;

				case 6:
					path = resourcePrefix + "ui-window1.png";
					break;

				case 7:
					path = resourcePrefix + "gp-top.png";
					break;

				case 8:
					path = resourcePrefix + "gp-bottom.png";
					break;

				case 9:
					path = resourcePrefix + "ui-mod1.png";
					break;

				case 10:
					path = resourcePrefix + "ui-mod2.png";
					break;

				case 11:
					path = resourcePrefix + "ui-mod3.png";
					break;

				case 12:
					path = resourcePrefix + "bar-mod1.png";
					break;

				case 13:
					path = resourcePrefix + "bar-mod2.png";
					break;

				case 14:
					path = resourcePrefix + "bar-mod3.png";
					break;

				case 15:
					path = resourcePrefix + "bar-win2.png";
					break;

				case 16:
					path = resourcePrefix + "bar-win1.png";
					break;

				case 17:
					path = resourcePrefix + "lvl-kladka.png";
					break;

				case 18:
					path = resourcePrefix + "lvl-lupa.png";
					break;

				case 19:
					path = resourcePrefix + "gp-zaj-shadow.png";
					break;

				case 20:
					path = resourcePrefix + "gp-lekno1.png";
					break;

				case 21:
					path = resourcePrefix + "gp-lekno2.png";
					break;

				case 22:
					path = resourcePrefix + "gp-lekno3.png";
					break;

				case 23:
					path = resourcePrefix + "gp-mrkva.png";
					break;

				case 24:
					path = resourcePrefix + "gp-mrkva-shadow.png";
					break;

				case 25:
					path = resourcePrefix + "gp-target.png";
					break;

				case 26:
					path = resourcePrefix + "gp-target-shadow.png";
					break;

				case 27:
					path = resourcePrefix + "shadow.png";
					break;

				case 28:
					path = resourcePrefix + "shadow-small.png";
					break;

				case 29:
					path = resourcePrefix + "shadow5.png";
					break;

				case 30:
					path = resourcePrefix + "shadow-small5.png";
					break;

				case 31:
					path = resourcePrefix + "end-win.png";
					break;

				case 32:
					path = resourcePrefix + "partik-star.png";
					break;

				case 33:
					path = resourcePrefix + "partik-star2.png";
					break;

				case 34:
					path = resourcePrefix + "gp-ruka.png";
					break;

				case 35:
					path = resourcePrefix + "gp-select.png";
					break;

				case 36:
					path = resourcePrefix + "gp-select5x5.png";
					break;

				case 37:
					path = resourcePrefix + "gp-hlava.png";
					break;

				default:
					path = null;
			}

			// Existing entries are kept, so requesting an id twice loads it once; a failed load
			// stores null, and the next request for that id retries.
			if (path != null && images[id] == null)
			{
				images[id] = loadImage(path);
			}
		}
	}

	/**
	 * Clears every cached image reference; the next loadImages call reloads whatever ids it is
	 * given.
	 */
	public static void flushImages()
	{
		for (int i = 0; i < images.length; ++i)
		{
			images[i] = null;
		}
	}

	/**
	 * Loads sprites via ids and stores them by their id
	 */
	public static void loadSprites(int[] ids)
	{
		String path;
		int frameCount;
		int id;

		for (int i = 0; i < ids.length; ++i)
		{
			// Reset for every id because several cases set a count only when the sheet has more
			// than one frame; without the reset, ids 10 and 13 would inherit the previous id's
			// count.
			frameCount = 1;

			switch (id = ids[i])
			{
				case 0:
					path = resourcePrefix + "flags.png";
					frameCount = 7;
					break;

				case 1:
					path = resourcePrefix + "buttons.png";
					frameCount = 17;
					break;

				case 2:
					path = resourcePrefix + "buttons-unactive.png";
					frameCount = 17;
					break;

				case 3:
					path = resourcePrefix + "ui-kladka.png";
					// On a 128-pixel-wide screen this sheet is cut as one frame, otherwise as four
					// equal frames, so the asset shipped for each screen size must match that
					// layout.
					frameCount = MainCanvas.screenWidth == 128 ? 1 : 4;
					break;

				case 4:
					path = resourcePrefix + "ui-mrkva.png";
					frameCount = MainCanvas.screenWidth == 128 ? 1 : 4;
					break;

				case 5:
					path = resourcePrefix + "lvl-back.png";
					frameCount = 3;
					break;

				case 6:
					path = resourcePrefix + "lvl-mrkva.png";
					frameCount = 2;
					break;

				case 7:
					path = resourcePrefix + "bar-prog.png";
					frameCount = 6;
					break;

				case 8:
					path = resourcePrefix + "ui-results-mrkv.png";
					frameCount = 2;
					break;

				case 9:
					path = resourcePrefix + "bar-mrkva.png";
					frameCount = 6;
					break;

				case 10:
					path = resourcePrefix + "gp-back-half.png";
					break;

				case 11:
					path = resourcePrefix + "gp-bublina.png";
					frameCount = 3;
					break;

				case 12:
					path = resourcePrefix + "gp-vybuch.png";
					frameCount = 5;
					break;

				case 13:
					path = resourcePrefix + "ui-mod-selector.png";
					break;

				case 14:
					path = resourcePrefix + "gp-grow1.png";
					frameCount = 4;
					break;

				case 15:
					path = resourcePrefix + "gp-grow2.png";
					frameCount = 4;
					break;

				case 16:
					path = resourcePrefix + "gp-grow3.png";
					frameCount = 4;
					break;

				case 17:
					path = resourcePrefix + "gp-zaj-down-run.png";
					frameCount = 3;
					break;

				case 18:
					path = resourcePrefix + "gp-zaj-up-run.png";
					frameCount = 3;
					break;

				case 19:
					path = resourcePrefix + "gp-zaj-side-run.png";
					frameCount = 3;
					break;

				case 20:
					path = resourcePrefix + "gp-zaj-down-eat.png";
					frameCount = 4;
					break;

				case 21:
					path = resourcePrefix + "gp-zaj-up-eat.png";
					frameCount = 4;
					break;

				case 22:
					path = resourcePrefix + "gp-zaj-side-eat.png";
					frameCount = 4;
					break;

				default:
					path = null;
			}

			// A failed image load makes createSprite return null, so the slot stays empty and can
			// be retried, as in loadImages.
			if (path != null && sprites[id] == null)
			{
				sprites[id] = createSprite(loadImage(path), frameCount, 1);
			}
		}
	}

	public static void flushSprites()
	{
		for (int i = 0; i < sprites.length; ++i)
		{
			sprites[i] = null;
		}
	}

	/**
	 * Loads a fresh image on every call and caches nothing. The name is the wood prefix, the tile
	 * part, "_", the seed and ".png". For example, type 4, direction 1, onWood false, seed 2 gives
	 * "/greywood_line_H_2.png", and type 3, direction 0, onWood false, seed 1 gives
	 * "/redwood_goal_D_1.png". Type 0 and types outside 1–5 return null.
	 */
	public static Sprite createTileSprite(int type, int direction, boolean onWood, int seed)
	{
		StringBuffer path = new StringBuffer();

		if (onWood)
		{
			path.append("wood_");
		}
		else
		{
			if (type == 3)
			{
				path.append("redwood_");
			}
			else
			{
				path.append("greywood_");
			}
		}

		switch (type)
		{
			case 0:
				return null;

			case 1:
				if (onWood)
				{
					// Plain base tiles on wood pick one of two variants at random, so two calls
					// with the same arguments can load different images.
					path.append(RandomUtil.randomBit() == 0 ? "base1" : "base2");
				}
				else
				{
					path.append("base");
				}
				break;

			case 2:
				path.append("start_");
				path.append(startSuffixes[direction]);
				break;

			case 3:
				path.append("goal_");
				path.append(goalSuffixes[direction]);
				break;

			case 4:
				path.append("line_");
				path.append(lineSuffixes[direction]);
				break;

			case 5:
				path.append("turn_");
				path.append(turnSuffixes[direction]);
				break;

			default:
				return null;
		}

		path.append("_");
		path.append(seed);
		path.append(".png");

		// A missing file gives a null sprite rather than an exception, because loadImage and
		// createSprite both swallow errors.
		return createSprite(loadImage(resourcePrefix + path), 1, 1);
	}

	/**
	 * Loads fonts via ids and stores them by their id
	 */
	public static void loadFonts(int[] ids, int[] typeIds)
	{
		String path;
		int id;
		int typeId;
		Image img;
		BitmapFont font;

		// ids and typeIds are parallel arrays, so typeIds must be at least as long as ids.
		// typeIds[i] picks the glyph set for ids[i], and the image's pixel height then picks the
		// width table.
		for (int i = 0; i < ids.length; ++i)
		{
			id = ids[i];
			typeId = typeIds[i];

			switch (id)
			{
				case 0:
					path = resourcePrefix + "f-main-brown.png";
					break;

				case 1:
					path = resourcePrefix + "f-blue.png";
					break;

				case 2:
					path = resourcePrefix + "f-pink.png";
					break;

				case 3:
					path = resourcePrefix + "f-yellow.png";
					break;

				case 4:
					path = resourcePrefix + "f-text.png";
					break;

				case 5:
					path = resourcePrefix + "ui-level-locked.png";
					break;

				case 6:
					path = resourcePrefix + "ui-level-unlocked.png";
					break;

				default:
					path = null;
			}

			img = null;
			font = null;

			// An id with no path, or whose image fails to load, leaves its font slot untouched.
			if (path != null)
			{
				img = loadImage(path);
			}

			if (img != null && fonts[id] == null)
			{
				switch (typeId)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					{
						char[] chars;
						short[] widths = null;
						
						// A 14-pixel-high sheet holds upper- and lower-case letters and extra
						// punctuation; every other height of these types uses the upper-case-only
						// set with fewer symbols.
						if (img.getHeight() == 14)
						{
							chars = new char[] {
									'A', 'Æ', 'B', 'C', 'D', 'Đ', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
									'M', 'N', 'O', 'Ø', 'P', 'Þ', 'Q', 'R',
									'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
									'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň',
									'Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý','Ÿ','Ž',
									
									'a', 'æ', 'b', 'c', 'd', 'đ', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
									'm', 'n', 'o', 'ø', 'p', 'þ', 'q', 'r',
									's', 'ß', 't', 'u', 'v', 'w', 'x', 'y', 'z', 
									'á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì','ï','î','ľ','ñ','ň',
									'ó','ò','ö','ô','õ','ř','š','ť','ů','ú','ù','ü','ý','ÿ','ž',

									'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
									'#', '&',
									'/', '\\', '(', ')', '<', '>', '-',
									',', '.', ':', '!', '?', '¡', '¿', '\''
							};
						}
						else
						{
							chars = new char[] {
								'A', 'Æ', 'B', 'C', 'D', 'Đ', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
								'M', 'N', 'O', 'Ø', 'P', 'Þ', 'Q', 'R',
								'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
								'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň',
								'Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý','Ÿ','Ž',
											
								'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
								'-', '.', ':', '/',
								'!', '?', '¡', '¿', '\''
							};
						}

						// A height not listed here leaves widths null, so the constructor call
						// below throws NullPointerException. A new sheet size needs its own table,
						// with widths in the same order as chars.
						switch (img.getHeight())
						{
							case 14:
								widths = new short[] {
										 7,  9,  5,  5,  5,  6,  5,  4,  6,  5,  1,  4,  6,  5,
										 7,  5,  6,  6,  5,  5,  6,  5,  5,  5,  5,  7,  9,  7,
										 6,  7,  7,  7,  7,  7,  7,  7,  5,  5,  5,  5,  5,  5,  5,  2,  2,  3,  3,  4,  5,  5,  6,  6,
										 6,  6,  6,  5,  5,  5,  5,  5,  5,  5,  7,  7,  6,  4,  7,  4,  4,  4,  5,  4,  3,  4,  4,  1,  2,  4,  1,  7,  4,  4,  4,  4,  4,
										 4,  2,  4,  5,  3,  4,  5,  7,  5,  5,  5,  4,  4,  4,  4,  4,  4,  4,  4,  6,  4,  4,  4,  4,  2,  2,  3,  3,  3,  4,  4,  4,  4,
										 4,  4,  4,  3,  4,  4,  4,  4,  4,  4,  5,  5,  5,  5,  3,  5,  5,  6,  5,  5,  5,  5,  5,  5,  7,  3,  3,  3,  3,  4,  4,  2,  1,  1,  1,  1,  6,  1,  4,  1,  4
								};
								break;
								
							case 15:
								widths = new short[] {
										 6,  7,  5,  6,  6,  5,  4,  5,  6,  6,  5,  5,  6,  4,  7,  5,
										 5,  6,  6,  5,  6,  5,  5,  6,  6,  6,  7,  6,  5,  6,  6,  5,
										 6,  5,  6,  5,  5,  5,  5,  5,  4,  4,  5,  5,  4,  5,  4,  4,  6,  5,  5,  5,  5,
										 5,  5,  6,  5,  6,  5,  5,  5,  5,  5,  5,  6,  5,  4,  5,  5,  6,  6,  5,  5,  5,  6,  5,
										 2,  2,  4,  3,  5,  3,  5,  3,  3 
								};
								break;

							case 18:
								widths = new short[] {
										 7,  9,  7,  7,  6,  9,  7,  6,  7,  7,  6,  6,  7,  5,
										 9,  7,  7,  7,  7,  7,  8,  8,  6,  8,  7,  8,  9,  8,
										 7,  8,  7,  7,  7,  7,  7,  7,  7,  7,  8,  6,  6,  6,  6,  6,  6,  6,  6,  7,  7,  7,  7,  7,
										 7,  7,  7,  7,  6,  7,  7,  7,  7,  7,  7,  7,  8,  6,  5,  6,  6,  8,  7,  7,  7,  7,  6,
										 6,  3,  3,  5,  3,  6,  4,  6,  3,  4
								};
								break;

							case 27:
								widths = new short[] {
										10, 14, 10,  9, 11, 12,  9, 10, 10, 10,  8,  8, 11,  8,
										12, 11,  9, 11, 12,  9, 11, 11,  9, 11,  9, 11, 13, 10,
										 9, 11, 10, 10, 10, 10, 10,  9,  9,  9, 11,  9,  9,  9,  8,  8,  9,  8,  8,  9, 10, 10, 10,  9, 10, 10,
										 9, 11,  9,  12, 9, 10, 10, 10,  9,  9, 11,  9,  7,  8,  9, 11, 10, 10,  9, 10, 10, 8, 3,  4,  7,  4,  9,  4,  8,  3,  5
								};
								break;

							case 36:
								widths = new short[] {
										13, 18, 13, 11, 14, 15, 11, 13, 14, 13, 11, 11, 13,  9,
										16, 13, 13, 13, 15, 14, 14, 14, 12, 14, 13, 15, 17, 15,
										12, 14, 14, 13, 13, 13, 13, 13, 12, 12, 14, 12, 12, 11, 12, 11, 12, 10, 12, 12, 13, 13, 13,
										13, 13, 13, 13, 14, 12, 14, 13, 13, 13, 13, 12, 12, 14, 11, 10, 11, 11,
										16, 14, 13, 13, 12, 12, 11,  4,  5, 10,  6, 10, 5, 11,  4,  7
								};
								break;
						}

						// widths has one entry more than chars has glyphs, for example 84 glyphs
						// and 85 widths at height 15. That trailing entry is also passed
						// separately as the last constructor argument.
						font = new BitmapFont(img, chars, widths, 2, widths[widths.length - 1]);
						break;
					}

					// Type 4 always uses the full mixed-case set and has widths only for a
					// 13-pixel-high image; any other height throws at the constructor call, as for
					// the types above.
					case 4:
					{
						char[] chars = new char[] {
								'A', 'Æ', 'B', 'C', 'D', 'Đ', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
								'M', 'N', 'O', 'Ø', 'P', 'Þ', 'Q', 'R',
								'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
								'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ñ','Ň',
								'Ó','Ò','Ö','Ô','Õ','Ř','Š','Ť','Ů','Ú','Ù','Ü','Ý','Ÿ','Ž',
								
								'a', 'æ', 'b', 'c', 'd', 'đ', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
								'm', 'n', 'o', 'ø', 'p', 'þ', 'q', 'r',
								's', 'ß', 't', 'u', 'v', 'w', 'x', 'y', 'z', 
								'á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì','ï','î','ľ','ñ','ň',
								'ó','ò','ö','ô','õ','ř','š','ť','ů','ú','ù','ü','ý','ÿ','ž',

								'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
								'#', '&',
								'/', '\\', '(', ')', '<', '>', '-',
								',', '.', ':', '!', '?', '¡', '¿', '\''
						};
						
						short[] widths = null;

						switch (img.getHeight())
						{
							case 13:
								widths = new short[] {
										 7,  9,  5,  5,  5,  6,  5,  4,  6,  5,  1,  4,  6,  5,
										 7,  5,  6,  6,  5,  5,  6,  5,  5,  5,  5,  7,  9,  7,
										 6,  7,  7,  7,  7,  7,  7,  7,  5,  5,  5,  5,  5,  5,  5,  2,  2,  3,  3,  4,  5,  5,  6,  6,
										 6,  6,  6,  5,  5,  5,  5,  5,  5,  5,  7,  7,  6,  4,  7,  4,  4,  4,  5,  4,  3,  4,  4,  1,  2,  4,  1,  7,  4,  4,  4,  4,  4,
										 4,  2,  4,  5,  3,  4,  5,  7,  5,  5,  5,  4,  4,  4,  4,  4,  4,  4,  4,  6,  4,  4,  4,  4,  2,  2,  3,  3,  3,  4,  4,  4,  4,
										 4,  4,  4,  3,  4,  4,  4,  4,  4,  4,  5,  5,  5,  5,  3,  5,  5,  6,  5,  5,  5,  5,  5,  5,  7,  3,  3,  3,  3,  4,  4,  2,  1,  1,  1,  1,  6,  1,  4,  1,  4
								};
								break;
						}

						font = new BitmapFont(img, chars, widths, 2, widths[widths.length - 1]);
						break;
					}

					// Digit-only fonts: ten equal widths plus a trailing entry. For example, a
					// 19-pixel-high sheet gives each digit 13 pixels and passes 7 as the last
					// argument.
					case 5:
					case 6:
					{
						char[] chars = new char[] {
									'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
						};
						
						short[] widths = null;

						switch (img.getHeight())
						{
							case 10:
								widths = new short[] {
										 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3
								};
								break;

							case 11:
								widths = new short[] {
										 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 5
								};
								break;

							case 15:
								widths = new short[] {
										10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 5
								};
								break;

							case 19:
								widths = new short[] {
										13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 7
								};
								break;

							case 27:
								widths = new short[] {
										19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 10
								};
								break;
						}

						font = new BitmapFont(img, chars, widths, 0, widths[widths.length - 1]);
						break;
					}

					// An unknown type stores null, and a later load for that id may fill the slot
					// because it still counts as empty.
					default:
						font = null;
				}

				fonts[id] = font;
			}
		}
	}

	public static void flushFonts()
	{
		for (int i = 0; i < fonts.length; ++i)
		{
			fonts[i] = null;
		}
	}

	/**
	 * Each call creates a new Storage on dataPath + "m.csr" in slot 0 and replaces any earlier
	 * one; the slot and file name are the same for every id.
	 */
	public static void openStorage(int id)
	{
		String path = dataPath + "m.csr";

		storages[0] = new Storage(AppConfig.instance, path);
	}

	/**
	 * Only drops the reference; no method of Storage is called here.
	 */
	public static void closeStorage()
	{
		storages[0] = null;
	}
	
}
