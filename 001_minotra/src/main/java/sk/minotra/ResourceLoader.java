/*
 * Loads and caches the game's images, sprite sheets, bitmap fonts and a string resource in public
 * static arrays indexed by numeric ids, so screens can request assets up front and release them
 * later. Each load method maps an id to a resource path through a switch and fills the slot only
 * when it is empty. Unload methods null the slots and then call System.gc. Image and sprite
 * failures are swallowed and leave a null slot, so callers must check for null before drawing, and
 * a later load call retries the read.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.ResourceStrings;
import sk.minotra.graphics.BitmapFont;

public final class ResourceLoader
{	
	/**
	 * Both prefixes are "/", so every path resolves from the root of the application's resources.
	 * Images 0 and 11 to 16 are built from altPath and the rest from basePath.
	 */
	private static String basePath = "/";
	private static String altPath = "/";
	
	/**
	 * Array sizes match the ids handled below: images 0 to 34, sprites 0 to 3, fonts 0 and 1, and
	 * a single map slot.
	 */
	public static Image []images = new Image [35];
	public static Sprite []sprites = new Sprite [4];
	public static BitmapFont [] fonts = new BitmapFont [2]; 
	public static ResourceStrings [] maps = new ResourceStrings[1];
	
	/**
	 * Catches Throwable, so a missing resource or an out-of-memory error while decoding both come
	 * back as null instead of propagating.
	 */
	private static Image readImage(String fileName)
	{
		Image ret = null;
		try { ret = Image.createImage(fileName); } 
		catch (Throwable e) { }
		
		return ret;
	}
	/**
	 * Frame size is the image size divided by the grid. For example, a 96x48 image split into 3
	 * columns and 3 rows gives 32x16 frames. A null image or a zero divisor throws inside the try,
	 * and the method returns null.
	 */
	private static Sprite createSprite(Image src,int columns,int rows)
	{
		Sprite ret=null;		
		int w=0,h=0;
		try
		{
			w=src.getWidth()/columns;
			h=src.getHeight()/rows;
			ret=new Sprite(src,w,h);
		}
		catch(Exception e){}
		return ret;		
	} 
	public static void loadImage(int image) 
	{
		String path = null;
		switch(image)
		{
		case 0:
			path = altPath + "s.png";
			break;
		case 1:
			path = basePath + "l.png"; 
			break;
		case 2:
			path = basePath + "mi_play.png";
			break;
		case 3:
			path = basePath + "mi_info.png"; 
			break;
		case 4:
			path = basePath + "mi_developer.png"; 
			break;
		case 5:
			path = basePath + "mi_restart.png"; 
			break;
		case 6:
			path = basePath + "mi_score.png"; 
			break;
		case 7:
			path = basePath + "mi_selector.png";
			break;
		case 8:
			path = basePath + "gt_1.png";
			break;
		case 9:
			path = basePath + "gt_2.png";
			break;
		case 10:
			path = basePath + "gt_3.png";
			break;
		case 11:
			path = altPath + "puzzle0.png";
			break;
		case 12:
			path = altPath + "puzzle1.png";
			break;
		case 13:
			path = altPath + "puzzle2.png";
			break;
		case 14:
			path = altPath + "puzzle3.png";
			break;
		case 15:
			path = altPath + "puzzle4.png";
			break;
		case 16:
			path = altPath + "puzzle5.png";
			break;
		case 17:
			path = basePath + "menu.png";
			break;
		case 18:
			path = basePath + "dotted.png";
			break;
		case 19:
			path = basePath + "mi_play.png";
			break;
		case 20:
			path = basePath + "mi_restart.png";
			break;
		case 21:
			path = basePath + "mi_menu.png";
			break;
		case 22:
			path = basePath + "yes.png";
			break;
		case 23:
			path = basePath + "no.png";
			break;
		case 24:
			path = basePath + "locker.png";
			break;
		case 25:
			path = basePath + "arrowLeft.png";
			break;
		case 26:
			path = basePath + "arrowRight.png";
			break;
		case 27:
			path = basePath + "arrowUp.png";
			break;
		case 28:
			path = basePath + "arrowDown.png";
			break;
		case 29:
			path = basePath + "mi_gallery.png";
			break;
		case 30:
			path = basePath + "musicOn.png";
			break;
		case 31:
			path = basePath + "musicOff.png";
			break;
		case 32:
			path = basePath + "quit.png";
			break;
		case 33:
			path = basePath + "clear.png";
			break;
		case 34:
			path = basePath + "rot.png";
			break;
		}
		
		// Path is tested before the array is indexed, so an unknown or negative id returns
		// quietly. A filled slot is kept, which makes repeated loads cheap. Ids 2/19 and 5/20 name
		// the same files but hold separate Image objects.
		if(path == null || images[image]!=null)
			return;
		 
		images[image] = ResourceLoader.readImage(path);
	}
	
	public static void unloadImage(int image) 
	{		
		// Unlike loadImage, an id outside 0..34 throws ArrayIndexOutOfBoundsException here.
		images[image] = null;		
		System.gc();
	}
	
	public static void loadImages(int [] ids) 
	{
		for(int i=0;i<ids.length;i++)
			loadImage(ids[i]);		
	}
	
	public static void unloadImages(int [] ids) 
	{
		for(int i=0;i<ids.length;i++)
			images[ids[i]] = null;
		// Runs a single collection after all the slots are cleared, rather than one per id.
		System.gc();
	}
	
	public static void loadSprites(int [] ids)
	{
		for(int i=0;i<ids.length;i++)
		{
			int s=ids[i];
			String p=null;
			int h=0;
			
			switch(s)
			{
			case 0:
				p=basePath+"emptyBox.png";
				h=3;
				break;
			case 1:
				p=basePath+"scoreBar.png";
				h=1;
				break;
			case 2:
				p=basePath+"dialogSkin.png";
				h=3;
				break;
			case 3:
				p=basePath+"texteditSkin.png";
				h=1;
				break;
			}
			// Every sheet is cut into 3 columns, and h supplies the rows: 3 for the box and dialog
			// skins, 1 for the bar and edit skins. If the image read fails, createSprite returns
			// null and the slot stays empty.
			if(p==null || sprites[s]!=null)
				continue;
			
			sprites[s]=createSprite(ResourceLoader.readImage(p),3,h);		
		}
	}
	
	public static void unloadSprites(int[] ids) 
	{
		for(int i=0;i<ids.length;i++)
			sprites[ids[i]]=null;
		System.gc();
	}
	
	public static void loadFont(int font)
	{
		Image src=null;		
		char []chars=null;
		short[]space;		
		short[]width;
		// The slot is indexed before the switch, so ids other than 0 and 1 throw here instead of
		// being ignored as in loadImage.
		if(fonts[font]!=null)
			return;		
		switch(font)
		{
		case 0:
			if((src=ResourceLoader.readImage(basePath+"fontMenu.png"))!=null)
			{											   
								
				chars=new char[]{					
						'A','Æ','B','C','D','Ð','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö','Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß',

						'a','æ','b','c','d','ð','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì','ï','î','ľ','ň','ñ','ó','ò','ö','ô','õ','ú','ù','ü','û','ů','ý','ŕ','ř','ś','š','ť','ž','ß',
						
						'&','@','\\','%','+','=','÷','-','.',',',':','\'','“','!','?','¡','¿','_',
						
						'0','1','2','3','4','5','6','7','8','9',

						'|','/'		
				};				
				// The width table is chosen by the height of the font image, so different-sized
				// font images share one character list. Entries run parallel to chars, and any
				// height other than 11 or 18 falls to the largest table.
				switch(src.getHeight())
				{
				case 11:
					width=new short[]{			
							6,9,6,6,7,7,6,6,5,7,3,3,7,5,9,8,6,5,6,6,4,7,8,6,9,6,5,7,6,6,6,7,6,6,5,6,7,6,6,6,6,3,3,3,3,5,8,8,6,6,6,6,6,8,8,8,8,8,5,6,6,4,4,7,7,5,5,6,5,4,6,4,4,4,5,6,3,2,5,3,8,6,4,5,6,4,3,3,5,5,7,5,5,4,5,5,5,5,5,5,5,4,6,4,4,4,4,3,3,3,3,4,6,6,4,4,4,4,4,5,5,5,5,5,5,4,4,3,3,4,4,5,6,7,
							
							3,6,5,5,5,3,
							1,2,1,2,4,
							1,3,1,3,
							
							5,5,3,5,

							4,4,4,5,
							
							4,5,5,1,3};
					break;		
				case 18:
					width=new short[]{
							12,15,10,10,12,11,10,9,11,13,6,6,12,9,14,12,12,9,12,11,9,10,12,12,15,12,11,10,11,11,12,11,11,11,10,11,12,9,9,10,10,6,6,6,6,9,12,13,12,11,12,12,11,12,13,13,12,12,11,11,11,8,9,10,10,9,8,11,9,7,9,8,7,6,8,9,5,5,10,5,13,9,8,8,9,7,6,6,9,9,12,8,8,7,8,8,8,9,8,8,7,7,11,7,8,7,8,5,5,6,5,6,9,9,8,8,9,9,8,9,8,9,9,8,9,7,7,5,5,6,7,9,12,11,5,11,9,8,8,5,3,4,3,2,7,3,6,3,6,9,7,6,8,8,9,8,8,8,7,8,2,5
						};
					break;
				default:
					width=new short[]{			
							21,27,17,19,21,21,16,14,20,22,10,11,21,16,26,22,20,16,20,19,13,18,22,21,29,21,20,18,21,20,20,21,20,20,19,19,21,16,16,16,16,10,10,10,10,16,22,22,20,21,20,21,20,22,22,22,22,22,19,19,19,14,14,18,18,16,14,19,16,12,16,14,12,12,15,16,8,8,16,8,25,16,14,16,16,12,11,10,16,15,22,16,15,13,13,13,13,13,13,13,12,12,19,12,12,12,12,8,8,10,8,10,16,16,14,14,15,15,14,16,16,16,16,16,15,12,12,11,11,11,13,16,21,21,8,21,16,15,15,8,5,6,5,4,11,5,10,5,10,15,14,10,13,13,15,13,14,14,14,13,3,8

					};
					break;
				}
				// Spacing is fixed at 2 for this font, while font 1 takes its spacing from the
				// height case.
				fonts[font]=new BitmapFont(src,chars,width,2,width[0]);
			}	
			break;
			
		case 1:
			if((src=ResourceLoader.readImage(basePath+"scoreNum.png"))!=null)
			{
				chars=new char[]{'1','2','3','4','5','6','7','8','9','0','S','T','M'};
				// For example, a 15-pixel-high image gives '1' a width of 7 and a spacing of 2.
				// Only the 7-pixel image uses spacing 1, and unmatched heights use the largest
				// widths.
				switch(src.getHeight())
				{
				case 7:
					space=new short[]{1};
					width=new short[]{3,5,4,4,4,5,4,5,5,5,7,7,6};
					break;								 
				case 9:
					space=new short[]{2};
					width=new short[]{5,7,7,8,7,7,7,7,7,6,11,9,8};
					break;				
				case 15:
					space=new short[]{2};
					width=new short[]{7,9,9,10,9,10,9,10,9,9,17,13,12};
					break;				
				case 21:
					space=new short[]{2};
					width=new short[]{10,13,14,15,13,14,14,13,14,14,23,17,18};
					break;				
				case 29:
					space=new short[]{2};
					width=new short[]{12,17,16,18,16,18,18,17,18,17,29,23,24};
					break;				
				default:
					space=new short[]{2};
					width=new short[]{14,20,20,22,20,21,21,21,21,20,35,27,28};
					break;		
				}
				fonts[font]=new BitmapFont(src,chars,width,space[0],width[0]);
			}
			break;
		}
	}
	
	public static void unloadFont(int font)
	{
		fonts[font]=null;
		System.gc();
	}
	/**
	 * The parameter shadows the static fonts field inside this loop, but loadFont still writes to
	 * the field.
	 */
	public static void loadFonts(int[] fonts)
	{
		for(int i=0;i<fonts.length;i++)
			loadFont(fonts[i]);
	}
	public static void unloadFonts(int[] ids)
	{
		for(int i=0;i<ids.length;i++)
			fonts[ids[i]]=null;
		System.gc();
	}
	
	/**
	 * The argument is ignored. Every call builds a new ResourceStrings from "/m.csr" and
	 * overwrites maps[0], with no check for an already loaded instance.
	 */
	public static void loadMap(int map)
	{
		String path="/m.csr";
		
		maps[0]=new ResourceStrings(GameMidlet.instance,path);	
	}
}
