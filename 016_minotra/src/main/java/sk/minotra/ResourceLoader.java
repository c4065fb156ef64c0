/*
 * Loads images, sprites, bitmap fonts and the language table from application resources into
 * static caches indexed by small integers, which other code reads directly. Each load method maps
 * an index to a fixed resource path through a switch and skips unknown indexes and slots that are
 * already filled. The matching flush method empties a cache so the next load reads the files
 * again. A failed image load leaves its slot null, so the next call for that index tries again.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.BitmapFont;
import sk.minotra.text.StringTable;

public final class ResourceLoader {

    /**
     * loadLanguage picks a code by index; for example, index 2 gives "es".
     */
    private static String[] languageCodes = new String[]{"en","de","es","fr","it","br"};
    /**
     * Holds each of 0 to 5 exactly once, matching the six language codes.
     */
    public final static int[] order = new int[]{0,1,3,2,5,4};

    /**
     * Any failure, including a missing resource, is swallowed and returns null. The path is
     * printed to standard output, and "null" is printed too when loading fails.
     */
    private static Image loadImage(String fileName) {
    	Image img = null;
    	try {
    	    System.out.println(fileName);
    	    img = Image.createImage(fileName);
    	} catch (Throwable e) {

    	}
    	if (img == null) {
    	    System.out.println("null");
    	}
        return img;
    }

    /**
     * One slot for each case 0 to 9 of loadImageByIndex.
     */
    public static Image[] images = new Image[10];

	/**
	 * Frame size is the image size divided by the grid count, rounded down. If the image is null,
	 * or its size is not a whole multiple of the frame size, the exception is caught and null is
	 * returned; for example, a 100 px wide image with hcount 3 gives 33 px frames, which fails.
	 */
	private static Sprite createSprite(Image img, int hcount, int vcount){
		Sprite spr = null;
		try {
			int w = img.getWidth() / hcount;
			int h = img.getHeight() / vcount;
			spr = new Sprite(img, w, h);
		} catch (Exception e) {

		}
		return spr;
	}

    public static void loadImageByIndex(int index){
		String filename = null;
		switch (index) {
		case 0:
			filename = "/splash.png";
			break;
		case 1:
			filename = "/inl1.png";
			break;
		case 2:
			filename = "/inl2.png";
			break;
		case 3:
			filename = "/logo.png";
			break;
		case 4:
			filename = "/overlay.png";
			break;
		case 5:
			filename = "/bg1.png";
			break;
		case 6:
			filename = "/bg2.png";
			break;
		case 7:
			filename = "/ciarky.png";
			break;
		case 8:
			filename = "/plocha.png";
			break;
		case 9:
			filename = "/first.png";
			break;
		}
		// The && short-circuits, so an index outside 0 to 9, which leaves filename null, never
		// touches images.
		if ((filename != null) && (images[index] == null)){
			images[index] = loadImage(filename);
		}
	}

    /**
     * Indexes load in array order, and a duplicate is skipped once its first load has succeeded.
     */
    public static void loadImages(int[] indexes){
    	for (int i = 0; i < indexes.length; i++){
    		loadImageByIndex(indexes[i]);
    	}
    }

    /**
     * Only drops the references; the next load call reads the files again.
     */
    public static void flushImages(){
    	for (int i = 0; i < images.length; i++){
    		images[i] = null;
    	}
    }

    /**
     * One slot for each case 0 to 21 of loadSprites.
     */
    public static Sprite[] sprites = new Sprite[22];

    public static void loadSprites(int[] indexes){
    	for (int i = 0; i < indexes.length; i++){
    		String filename = null;
    		// Cases that set no counts keep a 1 by 1 grid, so the whole image becomes a single
    		// frame.
    		int hcount = 1, vcount = 1;
    		int index = indexes[i];
    		switch (index) {
    		case 0:
    			filename = "/ruka.png";
    			hcount = 2;
    			break;
    		case 1:
    			filename = "/vlajky.png";
    			hcount = 2;
    			vcount = 3;
    			break;
    		case 2:
    			filename = "/gombiky.png";
    			hcount = 18;
    			break;
    		case 3:
    			filename = "/startgombik.png";
    			hcount = 6;
    			break;
    		case 4:
    			filename = "/pause.png";
    			hcount = 2;
    			break;
    		case 5:
    			filename = "/hraci.png";
    			hcount = 3;
    			break;
    		case 6:
    			filename = "/bottombar.png";
    			hcount = 3;
    			break;
    		case 7:
    			filename = "/onoff.png";
    			hcount = 2;
    			break;
    		case 8:
    			filename = "/backgrounds.png";
    			hcount = 2;
    			break;
    		case 9:
    			filename = "/sipka.png";
    			break;
    		case 10:
    			filename = "/tutsipka.png";
    			break;
    		case 11:
    			filename = "/stred.png";
    			break;
    		case 12:
    			filename = "/home.png";
    			hcount = 4;
    			break;
    		case 13:
    			filename = "/ukazovacgombika.png";
    			hcount = 4;
    			break;
    		case 14:
    			// A 12 by 6 grid gives 72 frames, numbered row by row as MIDP Sprite does.
    			filename = "/menovky.png";
    			hcount = 12;
    			vcount = 6;
    			break;
    		case 15:
    			filename = "/kocka.png";
    			hcount = 6;
    			break;
    		case 16:
    			filename = "/kockaanim.png";
    			hcount = 8;
    			break;
    		case 17:
    			filename = "/panaci.png";
    			hcount = 4;
    			vcount = 2;
    			break;
    		case 18:
    			filename = "/multiples.png";
    			hcount = 4;
    			vcount = 2;
    			break;
    		case 19:
    			filename = "/cisla.png";
    			hcount = 4;
    			break;
    		case 20:
    			filename = "/trophy.png";
    			hcount = 4;
    			break;
    		case 21:
    			filename = "/particle.png";
    			hcount = 4;
    			vcount = 4;
    			break;
    		}
    		// A failed image or sprite build stores null, so the next call for this index retries.
    		if ((filename != null) && (sprites[index] == null)){
    			Image img = loadImage(filename);
    			sprites[index] = createSprite(img, hcount, vcount);
    		}
    	}
    }

    public static void flushSprites(){
    	for (int i = 0; i < sprites.length; i++){
    		sprites[i] = null;
    	}
    }

    /**
     * One slot for each case 0 to 5 of loadFonts.
     */
    public static BitmapFont[] fonts = new BitmapFont[6];

    /**
     * smallScreen matters only for a 20-pixel-high font image.
     */
    public static void loadFonts(int[] indexes, boolean smallScreen){
    	for (int i = 0; i < indexes.length; i++){
    		int idx = indexes[i];
    		String filename = null;
    		switch (idx) {
    		case 0:
    			filename = "/font_d.png";
    			break;
    		case 1:
    			filename = "/vfont_d.png";
    			break;
    		case 2:
    			filename = "/vfont_cerveny_d.png";
    			break;
    		case 3:
    			filename = "/vfont_zel_d.png";
    			break;
    		case 4:
    			filename = "/vfont_modry_d.png";
    			break;
    		case 5:
    			filename = "/vfont_zlty_d.png";
    			break;
    		}
    		Image img = null;
    		// An index outside 0 to 5 leaves img null, so the slot check below skips it.
    		if (filename != null){
    			img = loadImage(filename);
    		}
    		if ((img != null) && (fonts[idx] == null)){
    			char[] map = null;
    		    short[] widths = null;
    		    int spacing = 1;
    		    // glyph widths depend on the font image height
    		    int height = img.getHeight();
    		    // The height must match one of the five cases. Each case supplies a widths table
    		    // and the same 104-character map ending in the space, and only height 41 widens
    		    // spacing to 2.
    		    switch (height) {
    			case 12:
    			    // These 104 widths line up one to one with the 104 map characters below.
    			    widths = new short[]{3,4,4,5,4,4,5,5,1,3,5,3,6,5,5,4,5,5,4,3,4,5,7,4,5,4,
    			    3,3,3,3,3,4,4,4,5,4,4,4,4,4,2,2,3,3,4,5,5,5,5,5,5,5,4,4,4,
    			    4,4,5,5,5,4,4,3,4,4,4,4,5,6,4,4,2,2,7,3,5,5,3,5,3,1,2,1,2,
    			    3,1,4,1,4,5,2,4,3,4,4,4,4,4,4,4,4,2,4,3};
    			map = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    				 '\u00C1','\u00C0','\u00C4','\u00C5','\u00C2','\u00C3','\u00C7','\u010C','\u010E','\u00C9','\u00C8','\u00CB','\u00CA','\u011A',
    				 '\u00CD','\u00CC','\u00CF','\u00CE','\u013D','\u0147','\u00D1','\u00D3','\u00D2','\u00D6','\u00D4','\u00D5','\u00DA','\u00D9','\u00DC',
    				 '\u00DB','\u016E','\u00DD','\u0154','\u0158','\u015A','\u0160','\u0164','\u017D','\u00DF','$','#','&','@','\\','\u20AC','(',')',
    				 '%','\u00B0','+','=','\u00F7','~','\u02C6','.',',',':',';','"','!','?','\u00A1','\u00BF','_','-','0','1','2','3','4','5','6','7','8','9','\'','/',' '};
    			    break;
    			case 36:
    			    widths = new short[]{18,15,15,16,12,12,16,16,5,10,16,12,18,15,18,15,
    			    18,15,14,13,16,18,19,18,17,14,18,18,18,17,18,18,
    			    16,15,16,12,12,12,12,12,7,7,10,11,12,15,15,18,18,
    			    18,18,18,16,16,16,16,16,17,15,15,14,14,13,14,15,
    			    14,17,16,19,12,14,10,10,20,6,10,10,10,12,12,4,5,4,5,8,6,12,6,12,12,10,17,8,13,13,13,12,14,12,14,15,4,12,18};
    			map = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    				 '\u00C1','\u00C0','\u00C4','\u00C5','\u00C2','\u00C3','\u00C7','\u010C','\u010E','\u00C9','\u00C8','\u00CB','\u00CA','\u011A',
    				 '\u00CD','\u00CC','\u00CF','\u00CE','\u013D','\u0147','\u00D1','\u00D3','\u00D2','\u00D6','\u00D4','\u00D5','\u00DA','\u00D9','\u00DC',
    				 '\u00DB','\u016E','\u00DD','\u0154','\u0158','\u015A','\u0160','\u0164','\u017D','\u00DF','$','#','&','@','\\','\u20AC','(',')',
    				 '%','\u00B0','+','=','\u00F7','~','\u02C6','.',',',':',';','"','!','?','\u00A1','\u00BF','_','-','0','1','2','3','4','5','6','7','8','9','\'','/',' '};
    			break;
    			case 41:
    			    spacing = 2;
    			    widths = new short[]{25,20,21,22,17,16,24,22,9,17,23,15,26,22,25,20,
    			    25,22,18,18,22,24,25,29,24,23,25,25,25,25,25,25,20,
    			    21,22,17,16,16,16,17,11,10,11,10,15,23,22,25,26,25,
    			    25,25,22,22,23,23,23,25,22,22,18,18,18,22,23,18,16,
    			    27,26,22,16,7,8,21,12,16,17,19,29,17,7,10,7,11,16,7,16,8,16,18,18,20,13,20,23,24,21,20,22,17,20,10,22,25};
    		    map = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    					 '\u00C1','\u00C0','\u00C4','\u00C5','\u00C2','\u00C3','\u00C7','\u010C','\u010E','\u00C9','\u00C8','\u00CB','\u00CA','\u011A',
    					 '\u00CD','\u00CC','\u00CF','\u00CE','\u013D','\u0147','\u00D1','\u00D3','\u00D2','\u00D6','\u00D4','\u00D5','\u00DA','\u00D9','\u00DC',
    					 '\u00DB','\u016E','\u00DD','\u0154','\u0158','\u015A','\u0160','\u0164','\u017D','\u00DF','$','#','&','@','\\','\u20AC','(',')',
    					 '%','\u00B0','+','=','\u00F7','~','\u02C6','.',',',':',';','"','!','?','\u00A1','\u00BF','_','-','0','1','2','3','4','5','6','7','8','9','\'','/',' '};
    			    break;
    			case 18:
    			    widths = new short[]{11,8,8,9,7,7,10,9,3,6,9,7,10,9,10,8,10,8,8,9,9,11,11,11,9,8,11,
    			    11,11,10,11,11,9,8,9,7,7,7,7,7,4,4,5,7,7,9,9,10,10,10,10,10,9,9,9,9,9,9,8,8,8,8,9,8,8,8,10,10,11,7,9,5,5,12,3,6,6,6,
    			    7,7,3,3,3,3,6,3,7,3,7,7,6,10,5,8,7,9,8,9,7,9,9,3,7,11};
    			map = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    				 '\u00C1','\u00C0','\u00C4','\u00C5','\u00C2','\u00C3','\u00C7','\u010C','\u010E','\u00C9','\u00C8','\u00CB','\u00CA','\u011A',
    				 '\u00CD','\u00CC','\u00CF','\u00CE','\u013D','\u0147','\u00D1','\u00D3','\u00D2','\u00D6','\u00D4','\u00D5','\u00DA','\u00D9','\u00DC',
    				 '\u00DB','\u016E','\u00DD','\u0154','\u0158','\u015A','\u0160','\u0164','\u017D','\u00DF','$','#','&','@','\\','\u20AC','(',')',
    				 '%','\u00B0','+','=','\u00F7','~','\u02C6','.',',',':',';','"','!','?','\u00A1','\u00BF','_','-','0','1','2','3','4','5','6','7','8','9','\'','/',' '};
    			    break;
    			case 20:
    			    // For the 20-pixel image, smallScreen selects one of two width tables, while
    			    // the map stays the same.
    			    if (smallScreen){
    	    			widths = new short[]{12,10,10,10,9,9,11,10,4,7,11,9,
    	    					12,10,12,10,12,10,9,10,11,12,13,
    	    					12,12,9,12,12,11,12,12,12,
    	    					10,10,10,9,9,8,9,9,
    	    					5,5,5,8,9,10,10,12,12,12,12,12,
    	    					11,11,11,11,11,12,
    	    					10,10,9,9,10,9,10,9,
    	    					12,12,11,8,10,6,6,13,5,6,7,6,8,8,3,4,3,4,6,4,8,4,8,8,7,11,6,8,9,9,8,9,8,9,10,3,8,12};
    			    }
    			    else {
    			    	widths = new short[]{11,9,9,10,7,7,11,10,4,8,10,7,11,11,12,9,12,11,9,9,11,12,11,14,11,9,11,12,12,11,12,12,10,9,11,8,8,8,8,8,5,4,4,5,7,10,11,12,13,12,12,13,11,11,11,10,11,10,10,10,9,8,8,10,11,8,8,12,13,10,8,3,3,10,6,7,8,9,13,12,3,4,3,4,
    		    	    			8,3,8,3,7,9,9,9,7,10,11,11,10,9,10,8,9,5,10,11};
    			    }
    			map = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
    				 '\u00C1','\u00C0','\u00C4','\u00C5','\u00C2','\u00C3','\u00C7','\u010C','\u010E','\u00C9','\u00C8','\u00CB','\u00CA','\u011A',
    				 '\u00CD','\u00CC','\u00CF','\u00CE','\u013D','\u0147','\u00D1','\u00D3','\u00D2','\u00D6','\u00D4','\u00D5','\u00DA','\u00D9','\u00DC',
    				 '\u00DB','\u016E','\u00DD','\u0154','\u0158','\u015A','\u0160','\u0164','\u017D','\u00DF','$','#','&','@','\\','\u20AC','(',')',
    				 '%','\u00B0','+','=','\u00F7','~','\u02C6','.',',',':',';','"','!','?','\u00A1','\u00BF','_','-','0','1','2','3','4','5','6','7','8','9','\'','/',' '};
    			    break;
    		    }
    			// The final argument is the last width entry; for the 12-pixel table, that is the
    			// width of the space character.
    			fonts[idx] = new BitmapFont(img, map, widths, spacing, widths[widths.length-1]);
    		}
    	}
    }

    public static void flushFonts(){
    	for (int i = 0; i < fonts.length; i++){
    		fonts[i] = null;
    	}
    }

    /**
     * A single slot, so each loadLanguage call replaces the previous table.
     */
    public static StringTable[] languageFiles = new StringTable[1];

    public static void loadLanguage(int idx){
    	// Builds "/lang/<code>/m.csr"; for example, idx 2 gives "/lang/es/m.csr". idx must be 0 to
    	// 5, and MainMidlet.instance, which the MIDlet constructor sets, is passed to StringTable.
    	languageFiles[0] = new StringTable(MainMidlet.instance, "/lang/" + languageCodes[idx] + "/" + "m" + ".csr");
    }

    public static void unloadLanguage(){
    	languageFiles[0] = null;
    }
}
