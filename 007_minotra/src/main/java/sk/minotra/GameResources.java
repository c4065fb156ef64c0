/*
 * Keeps process-wide caches of images, sprites, bitmap fonts and one text table in static arrays
 * indexed by numeric ids the caller passes in. Each load method turns each id into a resource path
 * and, for sprites and fonts, frame or glyph layout, and fills only empty slots. The clear methods
 * null every slot so the next load call reads the files again. Sprites and fonts build on
 * loadImage, so a missing file leaves a null slot rather than throwing. loadTexts picks a language
 * folder by index and always replaces the single text slot.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.BitmapFont;
import sk.minotra.text.TextTable;

public final class GameResources{
	
	/**
	 * Indexed by loadTexts; the position in this array is the language index callers pass, so
	 * index 0 selects "en" and index 5 selects "br".
	 */
	private static String[] languageCodes = {"en", "de", "es", "fr", "it", "br"};
	public static final int[] order={0,1,2,4,3,5};
	
	/**
	 * Sized to the 24 ids (0 to 23) that loadImages knows; a slot stays null until its image loads
	 * and again after clearImages.
	 */
	public static Image[] images=new Image[24];
	/**
	 * Sized to the 71 ids (0 to 70) handled by loadSprites.
	 */
	public static Sprite[] sprites=new Sprite[71];
	/**
	 * One slot per font id 0 to 2 handled by loadFonts.
	 */
	public static BitmapFont[] fonts=new BitmapFont[3];
	public static TextTable[] texts=new TextTable[1];
	
	/**
	 * Prints the path, then swallows any Throwable from createImage, so a missing or unreadable
	 * file gives null (and prints "null") instead of an exception; every caller must cope with a
	 * null result.
	 */
	private static Image loadImage(String path){
		Image image=null;
		try{
			System.out.println(path);
			image = Image.createImage(path);
		}catch(Throwable ex){}
		if(image==null){
			System.out.println("null");
		}
		return image;
	}
	
	/**
	 * Frame size is the image size divided by the column and row counts, e.g. a 180x20 image with
	 * 18 columns and 1 row gives 10x20 frames. A null image, a zero count or a frame size the
	 * Sprite constructor rejects raises an exception that is caught here, so the result is null.
	 */
	private static Sprite createSprite(Image image, int columns, int rows){
		Sprite result;
		try{
			result=new Sprite(image, image.getWidth()/columns, image.getHeight()/rows);
		}catch(Exception ex){
			result=null;
		}
		return result;
	}
	
	
	/**
	 * Ids without a case leave path null and are skipped, so unknown or out-of-range ids are
	 * ignored without touching the array. A slot that failed to load stays null and is tried again
	 * on the next call.
	 */
	public static void loadImages(int[] elements){
		for(int i=0;i<elements.length;i++){
			int element=elements[i];
			String path=null;

			switch(element){
				case 0:
					path="/kurzor.png";
					break;
				case 1:
					path="/splash.png";
					break;
				case 2:
					path="/logo_INL.png";
					break;
				case 3:
					path="/logo_GJ2.png";
					break;
				case 4:
					path="/button_play.png";
					break;
				case 5:
					path="/menu_mrakydole.png";
					break;
				case 6:
					path="/kladka.png";
					break;
				case 7:
					path="/shop_img.png";
					break;
				case 8:
					path="/BG_den.png";
					break;
				case 9:
					path="/mraky2.png";
					break;
				case 10:
					path="/BG_noc.png";
					break;
				case 11:
					path="/BG_noc_hviezdy.png";
					break;
				case 12:
					path="/BG_hory.png";
					break;
				case 13:
					path="/hory_vrchol.png";
					break;
				case 14:
					path="/mraky.png";
					break;
				case 15:
					path="/stromy_2.png";
					break;
				case 16:
					path="/stromy_1.png";
					break;
				case 17:
					path="/stromy_spodok.png";
					break;
				case 18:
					path="/particle_mraky1.png";
					break;
				case 19:
					path="/particle_mraky2.png";
					break;
				case 20:
					path="/particle_mraky3.png";
					break;
				case 21:
					path="/particle_mraky4.png";
					break;
				case 22:
					path="/particle_mraky5.png";
					break;
				case 23:
					path="/particle_zem.png";
					break;
			}
			// The null-path test must come first: short-circuiting keeps an unknown id such as 30
			// from indexing images and throwing.
			if(path!=null && images[element]==null){
				images[element]=loadImage(path);
			}
		}
	}
	
	/**
	 * Only drops the references; images are read from disk again by the next loadImages call for
	 * those ids.
	 */
	public static void clearImages(){
		for(int i=0;i<images.length;i++){
			images[i]=null;
		}
	}
	
	/**
	 * w is the number of frame columns and h the number of rows in the strip image, both
	 * defaulting to 1, which makes the whole image a single frame.
	 */
	public static void loadSprites(int[] elements){
		for(int i=0;i<elements.length;i++){
			int element=elements[i];
			String path=null; 
			int w=1;
			int h=1;
			
			switch(element){
			case 0:
				path="/button_maly.png";
				w=4;
				break;
			case 1:
				path="/button_malyMenu.png";
				w=2;
				break;
			case 2:
				path="/shop_button.png";
				// 18 columns by 3 rows gives 54 frames, each one eighteenth of the image width and
				// one third of its height.
				w=18;
				h=3;
				break;
			case 3:
				path="/vlajky.png";
				w=6;
				break;
			case 4:
				path="/ikony.png";
				w=18;
				break;
			case 5:
				path="/mince_bronz.png";
				w=6;
				break;
			case 6:
				path="/mince_striebro.png";
				w=6;
				break;
			case 7:
				path="/mince_zlato.png";
				w=6;
				break;
				case 8:
					path="/hviezda_noc.png";
					w=3;
					break;
			case 9:
				path="/hviezda_tociaca.png";
				w=6;
				break;
				
			case 10:
				path="/veci.png";
				w=9;
				break;
			case 11:
				path="/menu_char.png";
				w=5;
				break;
			case 12:
				path="/menu_char_usta.png";
				w=6;
				break;
			case 13:
				path="/menu_char_oci.png";
				w=6;
				break;
			case 14:
				path="/menu_sykorky.png";
				w=3;
				break;
			case 15:
				path="/menu_sykorkyNespievaju.png";
				w=2;
				break;
			case 16:
				path="/menu_sykorkynoty.png";
				w=3;
				break;
			case 17:
				path="/vtak_1.png";
				w=4;
				break;
			case 18:
				path="/vtak_2.png";
				w=4;
				break;
			case 19:
				path="/menu_hviezda.png";
				w=2;
				break;
				
			case 20:
				path="/shop_postavickymini.png";
				w=3;
				break;
			case 21:
				path="/shop_okno.png";
				w=3;
				h=3;
				break;
			case 22:
				path="/shop_sipka.png";
				w=2;
				break;
			case 23:
				path="/shop_upgrade.png";
				w=2;
				break;
			case 24:
				path="/shop_mincehviezdy.png";
				w=2;
				break;
			case 25:
				path="/shop_postavicky.png";
				w=3;
				break;
				
			case 26:
				path="/topbar_1.png";
				w=3;
				break;
			case 27:
				path="/topbar_odpocet.png";
				w=3;
				break;
			case 28:
				path="/topbar_2.png";
				w=4;
				break;
			case 29:
				path="/progresBar.png";
				// Width stays 1, so this image is cut into three frames stacked vertically.
				h=3;
				break;
			case 30:
				path="/progresBar_hlavy.png";
				w=3;
				break;
				
			case 31:
				path="/CH_lisiak_8_let.png";
				w=4;
				break;
			case 32:
				path="/CH_lisiak_9_pad.png";
				w=4;
				break;
			case 33:
				path="/CH_lisiak_2_let.png";
				w=4;
				break;
			case 34:
				path="/CH_lisiak_3_pad.png";
				w=4;
				break;
			case 35:
				path="/CH_lisiak_4_nafuknutie.png";
				w=4;
				break;
			case 36:
				path="/CH_lisiak_5_let.png";
				w=4;
				break;
			case 37:
				path="/CH_lisiak_6_pad.png";
				w=4;
				break;
				
			case 38:
				path="/CH_prasa_8_let.png";
				w=4;
				break;
			case 39:
				path="/CH_prasa_9_pad.png";
				w=4;
				break;
			case 40:
				path="/CH_prasa_2_let.png";
				w=4;
				break;
			case 41:
				path="/CH_prasa_3_pad.png";
				w=4;
				break;
			case 42:
				path="/CH_prasa_4_nafuknutie.png";
				w=4;
				break;
			case 43:
				path="/CH_prasa_5_let.png";
				w=4;
				break;
			case 44:
				path="/CH_prasa_6_pad.png";
				w=4;
				break;
				
			case 45:
				path="/CH_slonik_8_let.png";
				w=4;
				break;
			case 46:
				path="/CH_slonik_9_pad.png";
				w=4;
				break;
			case 47:
				path="/CH_slonik_2_let.png";
				w=4;
				break;
			case 48:
				path="/CH_slonik_3_pad.png";
				w=4;
				break;
			case 49:
				path="/CH_slonik_4_nafuknutie.png";
				w=4;
				break;
			case 50:
				path="/CH_slonik_5_let.png";
				w=4;
				break;
			case 51:
				path="/CH_slonik_6_pad.png";
				w=4;
				break;
				
			case 52:
				// No counts are set here, so the whole image becomes one frame; the same holds for
				// the other cases without w or h.
				path="/plosinka_2.png";
				break;
				
			case 53:
				path="/plosinka_3_pohyb.png";
				break;
				
			case 54:
				path="/plosinka_1.png";
				w=5;
				break;
				
			case 55:
				path="/plosinka_3.png";
				w=3;
				break;
				
			case 56:
				path="/prekazka_1.png";
				break;
				
				
			case 57:
				path="/fluff_sykorka.png";
				w=2;
				break;
				
			case 58:
				path="/fluff_koza1.png";
				w=2;
				break;
				
			case 59:
				path="/fluff_koza2.png";
				w=2;
				break;
				
			case 60:
				path="/fluff_bocian1.png";
				w=2;
				break;
				
			case 61:
				path="/fluff_bocian2.png";
				break;
				
			case 62:
				path="/fluff_astronaut.png";
				w=5;
				break;
			case 63:
				path="/noc_meteor.png";
				break;
			case 64:
				path="/noc_planeta1.png";
				break;
			case 65:
				path="/noc_planeta2.png";
				break;
				
			case 66:
				path="/endelss_veci.png";
				w=3;
				break;
			case 67:
				path="/endelss_hviezda.png";
				w=4;
				break;
			case 68:
				path="/particle_listy.png";
				w=3;
				break;
			case 69:
				path="/particle_hviezdy.png";
				w=3;
				break;
			case 70:
				path="/particle_puff.png";
				w=5;
				break;
			}
			// Same guard as for images: unknown ids are skipped, and a null from loadImage or
			// createSprite leaves the slot empty for a later retry.
			if(path!=null && sprites[element]==null){
				sprites[element]=createSprite(loadImage(path), w, h);
			}
		}
	}
	
	public static void clearSprites(){
		
		for(int i=0;i<sprites.length;i++){
			sprites[i]=null;
		}
	}
	
	/**
	 * Each id 0 to 2 loads one font image; its character set is chosen by id, and glyph widths and
	 * spacing by the pixel height of the loaded image, so a resized font image changes which width
	 * table is used.
	 */
	public static void loadFonts(int[] elements){
		for(int i=0;i<elements.length;i++){
			int element=elements[i];
			Image image=null; 
			switch(element){
			case 0:
				image=loadImage("/num_maletopbar.png");
				break;
			case 1:
				image=loadImage("/num_velkeLevel.png");
				break;
			case 2:
				image=loadImage("/fnt_d.png");		
				break;
			}
			
			// Unknown ids and failed loads give a null image and are skipped before fonts is
			// indexed; a font already present is not rebuilt.
			if(image!=null && fonts[element]==null){
				
				int spacing = 0;
				
				char[] availableCharacters=null;
				short[] charW=null;
				switch(element){
				
				case 0:
				case 1:
					// Both digit fonts list '1' first and '0' last; the width tables passed with
					// them have ten entries to match.
					availableCharacters = new char[]{'1','2','3','4','5','6','7','8','9','0'};
					break;
					
				case 2:
					 // The screen height decides which of two character lists the text font gets;
					 // the lists differ in content and order, and the width table is still picked
					 // only by image height, so the image shipped for each screen must have a
					 // height whose table suits its list.
					 if(GameView.screenHeight <= 208) {
						availableCharacters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
							'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â', 'Ã',
							'Ç', 'Č', 'Ď', 'Ě', 'É', 'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö',
							'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß', '$', '#', '&',
							'@', '\\', '/', '€', '(', ')', '%', '°', '+', '=', '÷', '~', '^', '.', ',', ':', ';', '\'',
							'\"', '!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' ' };
					} else {
						availableCharacters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
								'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'W', 'V', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Å', 'Â',
								'Ã', 'Ç', 'Č', 'Ď', 'Ě', 'É', 'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò',
								'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'ß', '#', '&',
								'@', '*', '\\', '/', '(', ')', '%', '°', '+', '=', '~', '.', ',', ':', ';', '`', 8220,
								'!', '?', '¡', '¿', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
					}
				}
				
				// glyph widths are chosen by the height of the font image
				switch(image.getHeight()){
				
				case 6:
					charW= new short[]{4, 4, 4,
					4, 4, 4,
					4, 4, 4, 4};
					break;

				case 9:
					charW= new short[]{7, 7, 7,
					7, 7, 7,
					7, 7, 7, 7};
					break;
					
				case 10:
					// Height 10 is the only case that sets spacing to 1; every other height passes
					// 0.
					spacing = 1;
					charW = new short[]{ 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4,
							4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
							4, 4, 5, 4, 4, 4, 4, 5, 4, 4, 5, 5, 5, 5, 4, 4, 5, 2, 2, 5, 3, 5, 3, 3, 5, 3, 1, 1, 1,
							1, 2, 3, 1, 4, 1, 3, 3, 3, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3 };
					break;

				case 11:
					// Height 11 is shared by the digit fonts: element 0 gets 8-pixel glyphs, any
					// other element 7-pixel ones.
					if(element==0){
						charW= new short[]{8, 8, 8,
						8, 8, 8,
						8, 8, 8, 8};
					}else{
						charW= new short[]{7, 7, 7,
						7, 7, 7,
						7, 7, 7, 7};
					}

					break;

				case 12:
					charW = new short[] { 7, 6, 7, 8, 7, 5, 7, 8, 3, 6, 7, 7, 9, 8, 7, 6, 7, 6, 8, 7, 8, 10, 8, 8, 8, 8,
							8, 8, 7, 8, 8, 8, 6, 7, 8, 6, 7, 6, 6, 7, 4, 4, 5, 6, 6, 7, 7, 7, 8, 7, 7, 7, 8, 8, 8,
							8, 8, 8, 6, 7, 7, 7, 8, 8, 6, 10, 7, 8, 8, 7, 6, 5, 5, 7, 5, 8, 9, 7, 4, 4, 4, 4, 3, 5,
							4, 5, 4, 5, 7, 6, 6, 6, 7, 6, 6, 7, 7, 6, 5 };
					break;

				case 15:
					// Height 15 serves both the text font (element 2, per-character widths) and
					// the digit fonts (a fixed 11 pixels each).
					if(element==2){
						charW = new short[] { 9, 8, 8, 10, 8, 7, 9, 10, 4, 7, 9, 8, 12, 9, 9, 8, 9, 8, 9, 9, 10, 13, 10,
								9, 10, 10, 10, 10, 10, 10, 10, 10, 7, 9, 10, 8, 8, 8, 8, 8, 4, 5, 7, 7, 8, 9, 8, 9,
								9, 9, 9, 10, 9, 10, 10, 10, 10, 10, 8, 8, 9, 9, 10, 10, 8, 12, 9, 10, 10, 9, 8, 5,
								6, 9, 5, 10, 12, 9, 4, 5, 5, 5, 4, 6, 5, 7, 4, 7, 7, 8, 7, 8, 9, 7, 8, 8, 9, 7, 7 };
					}else{
						charW= new short[]{11, 11, 11,
						11, 11, 11,
						11, 11, 11, 11};
					}

					break;

				case 18:
					charW= new short[]{12, 12, 12,
					12, 12, 12,
					12, 12, 12, 12};
					break;

				case 19:
					charW= new short[]{13, 13, 13,
					13, 13, 13,
					13, 13, 13, 13};
					break;

				case 21:
					charW = new short[] { 12, 9, 12, 13, 11, 9, 12, 12, 5, 9, 12, 11, 15, 12, 12, 10, 12, 10, 11, 12, 12,
							16, 13, 12, 13, 13, 13, 12, 13, 13, 13, 12, 9, 12, 13, 10, 10, 11, 10, 10, 7, 6, 9, 8,
							11, 11, 11, 12, 12, 12, 11, 11, 13, 13, 13, 13, 13, 13, 10, 10, 11, 11, 12, 13, 10, 17,
							11, 13, 13, 12, 11, 7, 8, 12, 7, 13, 15, 12, 6, 7, 6, 6, 5, 8, 6, 8, 6, 9, 10, 9, 10,
							11, 12, 9, 10, 10, 11, 10, 8 };
					break;

				case 23:
					charW= new short[]{16, 16, 16,
					16, 16, 16,
					16, 16, 16, 16};
					break;

				case 25:
					charW = new short[] { 14, 10, 13, 14, 12, 9, 13, 13, 5, 10, 12, 12, 17, 13, 13, 10, 12, 11, 13, 14,
							14, 19, 15, 13, 15, 15, 14, 14, 14, 14, 14, 15, 10, 13, 14, 12, 11, 11, 12, 11, 6, 6, 9,
							8, 11, 12, 13, 13, 13, 13, 13, 13, 14, 15, 15, 14, 14, 15, 11, 11, 13, 12, 14, 14, 11,
							19, 12, 14, 14, 13, 11, 8, 9, 13, 7, 14, 17, 13, 6, 7, 6, 6, 5, 9, 6, 9, 5, 9, 11, 10,
							10, 12, 12, 9, 11, 11, 13, 9, 10 };
					break;
					
				case 28:
					charW= new short[]{19, 19, 19,
					19, 19, 19,
					19, 19, 19, 19};
					break;
					
				case 31:
					charW = new short[] { 18, 12, 16, 18, 15, 12, 17, 16, 7, 13, 15, 15, 21, 16, 16, 13, 16, 13, 16, 18,
							18, 23, 18, 17, 18, 18, 18, 17, 17, 18, 18, 18, 12, 15, 18, 14, 14, 14, 14, 14, 8, 8,
							11, 11, 15, 15, 15, 17, 17, 16, 16, 16, 18, 18, 18, 18, 18, 18, 14, 14, 15, 16, 18, 18,
							13, 23, 16, 18, 17, 16, 13, 10, 11, 16, 8, 19, 21, 16, 7, 8, 8, 7, 6, 11, 7, 11, 7, 11,
							14, 12, 12, 15, 16, 12, 14, 13, 16, 12, 13 };
					break;
					
				case 34:
					charW= new short[]{23, 23, 23,
					23, 23, 23,
					23, 23, 23, 23};
					break;
					
				case 42:
					charW= new short[]{28, 28, 28,
					28, 28, 28,
					28, 28, 28, 28};
					break;
				}
				// The last argument is the width of the final table entry, e.g. 4 for the height-6
				// digit table. charW is read here without a null test, so the font image height
				// must be one of the heights handled above.
				fonts[element]=new BitmapFont(image, availableCharacters, charW, spacing, charW[charW.length-1]);
			}

		}
	}
	
	/**
	 * Nulls every font so the next loadFonts call rebuilds them from their images.
	 */
	public static void clearFonts(){
		
		for(int i=0;i<fonts.length;i++){
			fonts[i]=null;
		}
	}
	
	/**
	 * Unlike the other loaders this has no already-loaded check and always builds a new table,
	 * e.g. index 3 reads "/lang/fr/m.csr"; an index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void loadTexts(int languageIndex){
		texts[0]=new TextTable(GameContext.context, "/lang/"+languageCodes[languageIndex]+"/m.csr");
	}
	
	/**
	 * Drops the single text table until loadTexts is called again.
	 */
	public static void clearTexts(){
		texts[0]=null;
	}

}
