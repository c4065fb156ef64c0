/*
 * Runs one game session as a small state machine held in state: play, pause menu, end of level or
 * game over, resume prompt, level summary and scrolling help. load must run first, because it
 * builds every layout rectangle, the three static text drawers and the game itself, then loads the
 * save slot for the game's world and picks the prompt state when a valid save is found. After
 * that, update advances the shared RecordManager.game and the screen's own animation counters.
 * paint draws whatever the current state calls for and ends with paintHud for the soft-key icons.
 * onKeyReleased moves between states, and release frees the loaded resources and unloads the save
 * slot.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.MainCanvas;
import sk.minotra.RecordManager;
import sk.minotra.Resources;
import sk.minotra.Tile;
import sk.minotra.util.BitmapFont;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.util.TextDrawer;
import sk.minotra.score.ScoreRecord;

public final class PlayScreen implements Screen
{
	// the record store that holds the saved game of a mode
	private static int saveSlot(int mode)
	{
		// Maps worlds 0 to 4 onto record slots 1 to 5, so world 2 uses slot 3; any other value
		// falls back to slot 1, which world 0 also uses.
		switch(mode)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			
		}
		
		return 1;
	}
	
	public PlayScreen(MainCanvas display, int mode)
	{
		this.display = display;
		this.mode = mode;
		// The screen starts in the playing state; load can still switch it to the resume prompt.
		state = 0;
	}
	
	public void load()
	
    {
        Resources.loadImages(new int[]{20, 19, 14, 15});
    	Resources.loadSprites(new int[]
 		{
 		   	20, 2, 10, 7, 12, 14, 9, 11, 8, 17, 5, 16, 6, 21, 15, 19, 1, 12, 7
 		});
 		
    	// Screen sizes that match this list get image 21 and put the board directly under the top
    	// panel sprite. The same size test is repeated at 219, 548 and 621, so any change to it
    	// must be made in all four places.
    	if(MainCanvas.screenHeight == 854 || MainCanvas.screenHeight == 800 || MainCanvas.screenHeight == 696 || MainCanvas.screenHeight == 960 || MainCanvas.screenHeight == 348 || MainCanvas.screenHeight == 432 || (MainCanvas.screenHeight == 640 && MainCanvas.screenWidth == 360) || (MainCanvas.screenHeight == 480 && MainCanvas.screenWidth == 320) || (MainCanvas.screenHeight == 400 && MainCanvas.screenWidth == 240))
        	Resources.loadImage(21);
        else
        	Resources.loadImage(4);
 		
    	Resources.loadSprites(new int[]
 		{
 		   	13,
 		});
 		
    	// The board is a square of 8 by 8 tiles, with each tile as wide as sprite 12. With a
    	// 24-pixel tile the board is 192 pixels wide, and on a 240-wide screen it starts at x =
    	// (240-192)/2 = 24.
    	Tile.size = Resources.sprites[12].getWidth();
         
    	if(MainCanvas.screenHeight == 854 || MainCanvas.screenHeight == 800 || MainCanvas.screenHeight == 696 || MainCanvas.screenHeight == 960 || MainCanvas.screenHeight == 348 || MainCanvas.screenHeight == 432 || (MainCanvas.screenHeight == 640 && MainCanvas.screenWidth == 360) || (MainCanvas.screenHeight == 480 && MainCanvas.screenWidth == 320) || (MainCanvas.screenHeight == 400 && MainCanvas.screenWidth == 240))
    	{
        	panel = new Rect((MainCanvas.screenWidth-((Tile.size<<3)+0) ) >> 1, Resources.sprites[19].getHeight(), (Tile.size<<3), (Tile.size<<3));
    	}
        else
    	{
        	// On other screen sizes the board is centered both ways.
        	panel = new Rect((MainCanvas.screenWidth-((Tile.size<<3)+0) ) >> 1, (MainCanvas.screenHeight-((Tile.size<<3)+0) ) >> 1, (Tile.size<<3), (Tile.size<<3));
    	}
  
        // Tile.speed is the board width scaled by 256 and divided by 48; for a 192-pixel board
        // that gives 192*256/48 = 1024, which is 4 once the 256 is taken out.
        Tile.speed = (panel.width<<8)/48;
         
        // Each offset is half the extra width of a wider sprite over one tile, so the sprite can
        // be centered on that tile.
        Tile.barOffset = (Resources.sprites[7].getWidth() - Tile.size)>>1;
        Tile.panelOffset = (Resources.sprites[15].getWidth() - Tile.size)>>1;
 		
        final int w = Resources.sprites[1].getWidth();
        final int h = Resources.sprites[1].getHeight();
 		
        // The soft-key icon (sprite 1) goes in the bottom-left corner for regions 0 and 4 and in
        // the bottom-right corner for region 1; paintHud draws it there.
        regions[0] = new Rect(0, MainCanvas.screenHeight - h, w, h);
  	    regions[1] = new Rect(MainCanvas.screenWidth - w, MainCanvas.screenHeight - h, w, h);
 		
        //menu
        final int menuOff = Resources.sprites[2].getWidth();
        final int pageOff = Resources.sprites[2].getHeight();
 		
        // On screens under 320 pixels high the menu area is two thirds of image 14's height;
        // otherwise it is the full height, centered either way. With a 300-high screen and a
        // 150-high image, y is 150-50 = 100 and the height is 100.
        if(MainCanvas.screenHeight < 320)
        {
            menuArea = new Rect(w,
                                (MainCanvas.screenHeight>>1) - (Resources.images[14].getHeight()/3), 
                                MainCanvas.screenWidth-(w<<1), 
                                (2*Resources.images[14].getHeight()/3));
        }
        else
        {
            menuArea = new Rect(w,
                                (MainCanvas.screenHeight>>1) - (Resources.images[14].getHeight()>>1), 
                                MainCanvas.screenWidth-(w<<1), 
                                Resources.images[14].getHeight());        	
        }
 		
        // The dialog area is image 15 once it is centered, made narrower by menuOff and pushed
        // down by the soft-key height plus pageOff.
        dialogArea = new Rect(display.getWidth() / 2 - Resources.images[15].getWidth() / 2 + menuOff/2,
        		              (MainCanvas.screenHeight>>1)-(Resources.images[15].getHeight()>>1)+(h)+(pageOff),
        		              Resources.images[15].getWidth()-(menuOff), 
        		              Resources.images[15].getHeight()-(w)-(pageOff));
 		
        // scrollArea is the lower half of menuArea; paint compares the help text height with it to
        // decide whether to show the scroll arrows.
        scrollArea = new Rect(menuArea.x, menuArea.y+(menuArea.height/2), menuArea.width, menuArea.height/2);
        
    	final int scrollHeight = (Resources.images[15].getHeight() / 8);    	
    	
    	// The text is inset 16 pixels from each side, with 4 more on the right, and one and a half
    	// eighths of image 15's height is kept free at the bottom. With a 160-high image,
    	// scrollHeight is 20 and 30 pixels are kept.
    	textArea = new Rect(dialogArea.x + 16, dialogArea.y, dialogArea.width - 16*2 - 4, dialogArea.height - scrollHeight - (scrollHeight>>1));
    	
    	// menu buttons
    	Sprite menuIcons = Resources.sprites[13];
    	// Four menu icons are stacked starting two icon heights above the screen middle, which
    	// centers the block vertically. From top to bottom they are regions 2, 3, 6 and 5, and the
    	// focus values use the same numbers.
    	int menuTop = (MainCanvas.screenHeight>>1)-(menuIcons.getHeight()<<1);
    	int menuLeft = (MainCanvas.screenWidth>>1)-(menuIcons.getWidth()>>1);
    	int menuCenterX = menuArea.centerX();
    		
    	regions[2] = new Rect(menuLeft, menuTop, menuIcons.getWidth(), menuIcons.getHeight());
        regions[3] = new Rect(menuLeft, menuTop + menuIcons.getHeight() , menuIcons.getWidth(), menuIcons.getHeight());
         
        regions[4] = new Rect(0, MainCanvas.screenHeight - h, w, h);
        regions[6] = new Rect(menuLeft, menuTop + menuIcons.getHeight() * 2, menuIcons.getWidth(), menuIcons.getHeight());
        regions[5] = new Rect(menuLeft, menuTop + menuIcons.getHeight() * 3, menuIcons.getWidth(), menuIcons.getHeight());
 
        // Regions 7 and 8 hold the up and down scroll arrows just above and just below the text
        // area, each twice the arrow sprite's height.
        regions[7] = new Rect(menuCenterX-(menuOff>>1), textArea.y - (pageOff<<1), menuOff, (pageOff<<1));
        regions[8] = new Rect(menuCenterX-(menuOff>>1), textArea.bottom(), menuOff, (pageOff<<1));
 		
        // By default the gauge width is 194/240 of the screen width, so an unlisted 300-wide
        // screen gets 300*194/240 = 242. The widths listed below replace that value with fixed
        // ones; at 320 and 480 the height also decides which one applies.
        scoreGaugeWidth = MainCanvas.screenWidth * 194 / 240;
        if(MainCanvas.screenWidth == 128)
            scoreGaugeWidth = 108;
 		   else if(MainCanvas.screenWidth == 176)
         scoreGaugeWidth = 140;
        else if(MainCanvas.screenWidth == 208)
        scoreGaugeWidth = 160;
     else if(MainCanvas.screenWidth == 220)
         scoreGaugeWidth = 126;
     else if(MainCanvas.screenWidth == 240)
         scoreGaugeWidth = 194;
     else if(MainCanvas.screenWidth == 320)
     {
         if(MainCanvas.screenHeight == 480)
             scoreGaugeWidth = 256;
     	else
             scoreGaugeWidth = 178;
     }
 	else if( MainCanvas.screenWidth == 352 )
 	    scoreGaugeWidth = 282;
 	else if( MainCanvas.screenWidth == 360 )
 	    scoreGaugeWidth = 288;
 	else if( MainCanvas.screenWidth == 480 )
 	{
 		if	( MainCanvas.screenHeight >= 640 )
 		{
 		    scoreGaugeWidth = 390;
 		}
 		else
 		{
 		    scoreGaugeWidth = 194;
 		}
 	}
 	else if( MainCanvas.screenWidth == 540 )
 	{
 	    scoreGaugeWidth = 438;
 	}
 		
 	// With the system font all three drawers use the default font and one color. Otherwise bitmap
 	// fonts 0 and 1 are loaded and the drawers use font 0, while paint uses font 1 for the score
 	// digits.
 	if (Resources.useSystemFont)
 	{
        Resources.selectFont( 1 );
 
        helpText = new TextDrawer(Font.getDefaultFont());
        helpText.setColor(13813276);
 		
        scoreText = new TextDrawer(Font.getDefaultFont());
        scoreText.setColor(13813276);
 		
        hintText = new TextDrawer(Font.getDefaultFont());
        hintText.setColor(13813276);
 	} else {
         Resources.loadFonts( new int[]
                     {
                      0,
                      1
                     } );

        helpText = new TextDrawer(Resources.fonts[0]);
 		
        scoreText = new TextDrawer(Resources.fonts[0]);
 		
        hintText = new TextDrawer(Resources.fonts[0]);
 	   
         Resources.selectFont( 0 );
 	}
         
        // Help text is entry 1 with entry 34 added after a blank line, wrapped to the text area
        // width. The score and hint texts are wrapped to the menu area width.
        String hint = Resources.texts[0].get(34);
        
     	//make help text
     	helpText.setText( Resources.texts[0].get(1) + "\n\n" + hint, 
     			    textArea.width );
         
        helpText.layout();
 		
        scoreText.setText(Resources.texts[0].get(25), menuArea.width);
        scoreText.layout();
         
        hintText.setText(Resources.texts[0].get(26), menuArea.width);
        hintText.layout();
  
         // The game is first set up fresh for this mode at level 1 with score 0, and only then is
         // the save slot for its world loaded.
         RecordManager.game.setup(mode, 1, 0);
         RecordManager.loadSlot(saveSlot(RecordManager.game.getWorld()));
         
         if(RecordManager.saves[saveSlot(RecordManager.game.getWorld())].exists())
         {
             // A save that fails validation is deleted, the game is set up fresh again and the
             // game music restarts if sound is on. A valid save opens the resume prompt instead.
             if(!RecordManager.saves[saveSlot(RecordManager.game.getWorld())].isValid())
             {
                 RecordManager.saves[saveSlot(RecordManager.game.getWorld())].delete();
                 RecordManager.game.setup(mode, 1, 0);
                 MainCanvas.engine.stop();
                 if(MainCanvas.engine.isEnabled())
                     MainCanvas.engine.play(Config.gameMusic, -1);
             }
             else
             {
                 state = 3;
             }
         }//is there a saved game?
 	
         final Layer LIFE_FULL = Resources.sprites[9];
     
         if(RecordManager.game.getWorld() == 3 || RecordManager.game.getWorld() == 2)
         {
         	LIFE_FULL.getWidth();
         	LIFE_FULL.getWidth();
         }
    }
    
	public void onKeyPressed() {
	}
	
	/**
	 * The images and sprites listed here are released together with both font slots, and the save
	 * slot is unloaded by the world the game holds now.
	 */
	public void release()
	{
    	Resources.freeImages(new int[]{2, 4, 20, 19, 17, 18, 15, 14});
		
        Resources.freeSprites(new int[]{20, 2, 1, 
        		5, 19, 22, 21, 
        		6, 17, 10, 8, 9, 
        		11, 12, 14, 15, 16, 7});
        
    	Resources.freeSprites(new int[]{13, 19});
    	
    	Resources.freeFont(0);
        Resources.freeFont(1);
    	
        RecordManager.unloadSlot(saveSlot(RecordManager.game.getWorld()));
	}
	
	public void onHide()
	{
	    // Only the playing state is saved and turned into the pause menu; the stop on the next
	    // line runs in every state, because the if covers only one statement.
	    if(state == 0)
	        saveAndPause();
	    	MainCanvas.engine.stop();
	}
	
	public void onShow()
	{
	    	// Starts the game music on every show, whether or not sound is enabled.
	    	MainCanvas.engine.play(Config.gameMusic, -1);
	}

	public void update(long deltaTime)
	{
		if(state == 0)
		{  
			// While playing, the game advances; finishing a level or losing moves to state 2, and
			// the screen repaints on every playing tick.
			RecordManager.game.update(deltaTime);
			if(RecordManager.game.isLevelComplete())
			{
				state = 2;
			}
			else if(RecordManager.game.isGameOver())
			{
				state = 2;
				// rollFrame stays at -1 unless the score beats the best entry in this world's
				// table. An empty or missing table counts as a best score of 0, so any positive
				// score turns on the flashing high-score text.
				rollFrame = -1; //so that it won't flicker
				Vector stats = RecordManager.scores.getTable(RecordManager.game.getWorld());
				int statsSize = 0;
				if(stats != null)
					statsSize = stats.size();
				int topScore = statsSize > 0 ?
                        ((ScoreRecord)stats.elementAt(0)).score : 0;
		        
		        if(topScore < RecordManager.game.getScore())
		        {
		            rollFrame = 0;
		        }
		        
				// A finished game's save is removed, so the resume prompt will not offer it later.
				final int MAPPEDLEVEL = saveSlot(RecordManager.game.getWorld()); 
				if(RecordManager.saves[MAPPEDLEVEL].exists())  
					RecordManager.saves[MAPPEDLEVEL].delete();
			}
			display.repaint();
		}
		
        if(state == 2 && rollFrame >= 0)
        {
            // rollFrame counts 0 to 9 and wraps; paint shows the high-score text on frames 0 to 4
            // and hides it on frames 5 to 9, so it flashes.
            rollFrame++;
            rollFrame %= 10;
            display.repaint();
        }
        
		if(state == 5)
		{
			// In help mode bounce climbs one step per update from 0 to 4, then falls back to 0 and
			// turns again. paint adds it to the arrow positions to make them bob.
			if(!bounceDown)
			{
				if(bounce < 4)
					bounce++;
				else if(bounce == 4)
					bounceDown = true;
			}
			else
			{
				if(bounce > 0)
					bounce--;
				else if(bounce == 0)
					bounceDown = false;
			}
            display.repaint();			
            
            scrolled = false;
            
            // Holding up scrolls back by half a line height, and at 0 it stops and hides the up
            // arrow. Both arrows are first set visible and then corrected by the clamp.
            if(Keys.isHeld(1))
            {
   		    	   if(Resources.useSystemFont)
   		    	   {
   		    		    scrollPos -= Font.getDefaultFont().getHeight() >> 1;
             		    showUp = true;
             		    showDown = true;     
   		    	   }
   		    	   else
   		    	   {
            		    scrollPos -= Resources.fonts[0].getHeight() >> 1;
             		    showUp = true;
             		    showDown = true;        		    	   
   		    	   }
         		    if(scrollPos < 0)
         		    {
         		       scrollPos = 0;
         		       showUp = false;
         		       showDown = true;   
         		    }
         		    scrolled = true;
            }
            else if(Keys.isHeld(2))
            {
    	   		// The scroll limit is the text height minus the visible height, but never below 0;
    	   		// 500 pixels of text in a 200-pixel area gives 300, reached in steps of 8 with a
    	   		// 16-pixel font.
    	   		int maxScroll = Math.max(0, helpText.getHeight() - textArea.height);
    	   		   if(Resources.useSystemFont)
    	   		   {
                    scrollPos += Font.getDefaultFont().getHeight() >> 1;
      		       showUp = true;
      		       showDown = true;     
    	   		   }
    	   		   else
    	   		   {
         		    scrollPos += Resources.fonts[0].getHeight() >> 1;
          		    showUp = true;
          		    showDown = true; 
    	   		   }
     		    if(scrollPos > maxScroll)
     		    {
     		       scrollPos = maxScroll;
     		       showUp = true;
     		       showDown = false;     
     		    }
     		    scrolled = true;
            }
            
            if(scrolled)
            	display.repaint();
		}
	}

	public void paint(Graphics gra)
	{
		// Each case clears or fills the screen itself and ends with paintHud, which draws the
		// soft-key icons for the current state.
		switch(state)
		{
			case 0:
	            gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	            gra.setColor(0x5e1230);
	            gra.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				
				RecordManager.game.paint(gra);			
				final Sprite BAR = Resources.sprites[8];
				final Sprite PANEL = Resources.sprites[19];
				
		        if(MainCanvas.screenHeight != 854 && MainCanvas.screenHeight != 800 && MainCanvas.screenHeight != 696 && MainCanvas.screenHeight != 960 && MainCanvas.screenHeight != 348 && MainCanvas.screenHeight != 432 && !(MainCanvas.screenHeight == 640 && MainCanvas.screenWidth == 360) && !(MainCanvas.screenHeight == 480 && MainCanvas.screenWidth == 320) && !(MainCanvas.screenHeight == 400 && MainCanvas.screenWidth == 240))
		        {
		             PANEL.setPosition(0, panel.bottom() - panel.height - PANEL.getHeight());
		             PANEL.setFrame(0);
		             PANEL.paint(gra);
		             
		             int barCY = Resources.images[4].getHeight()>>1;
		             
		    		 BAR.setPosition(panel.centerX() - (BAR.getWidth()>>1), (panel.y - barCY) + (PANEL.getHeight()>>2));
		    		 BAR.setFrame(1);
		    		 
		    		 BAR.paint(gra);
		    		 
		    		 // The gauge fill is clipped to scoreGaugeWidth*progress/256 pixels from the
		    		 // left end of the gauge, and only above the board. With a width of 194 and a
		    		 // progress of 128, 97 pixels show. Progress is therefore scaled to 0..256.
		    		 gra.setClip(panel.centerX()- (scoreGaugeWidth>>1), 0, ((scoreGaugeWidth * RecordManager.game.getProgress()) >> 8), panel.y);
			    		 BAR.setFrame(1);
			    		 BAR.paint(gra);
		    		 // The clip goes back to full screen after each clipped draw, so later drawing
		    		 // is not cut off.
		    		 gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		    		 
		    		 // Frame 0 is drawn over the full bar and then the clipped frame 1 is drawn
		    		 // again, so the filled part stays on top.
		    		 BAR.setFrame(0);
		    		 BAR.paint(gra);
		    	    		 
			    	 gra.setClip(panel.centerX()- (scoreGaugeWidth>>1), 0, ((scoreGaugeWidth * RecordManager.game.getProgress()) >> 8), panel.y);
			    		 BAR.setFrame(1);
			     		 BAR.paint(gra);
			     	 gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					         
		    		 // Only worlds 2 and 3 show image 19 with the game's info text over the bar.
		    		 if(RecordManager.game.getWorld() == 3 || RecordManager.game.getWorld() == 2)
		    		 {	    	 
				    	 final BitmapFont SCORE_FONT = Resources.fonts[1];
				    	 
				         gra.drawImage(Resources.images[19], panel.centerX(), panel.y - barCY + (PANEL.getHeight()>>2)-1, Graphics.TOP | Graphics.HCENTER);        
				         
				         SCORE_FONT.drawChars(gra, RecordManager.game.getInfoText().toCharArray(), panel.centerX(), panel.y - barCY + (PANEL.getHeight()>>2)-1 + (Resources.images[19].getHeight()>>2), Graphics.TOP | Graphics.HCENTER);
		    		 }
		        }
		        else
		        {
		    		 // For the listed screen sizes the top panel sits at the screen's top edge and
		    		 // the bar is centered on the middle of its height.
		    		 PANEL.setPosition(0, 0);
		    		 PANEL.setFrame(0);
		    		 PANEL.paint(gra);
		             
		             int yOff = (Resources.sprites[19].getHeight()>>1);
		             
		    		 BAR.setPosition(panel.centerX() - (BAR.getWidth()>>1), (yOff - (BAR.getHeight()>>1)));
		    		 BAR.setFrame(1);
		    		 		    		 
		    		 BAR.paint(gra);
		    		 
		    		 gra.setClip(panel.centerX()- (scoreGaugeWidth>>1), 0, ((scoreGaugeWidth * RecordManager.game.getProgress()) >> 8), panel.y);
			    		 BAR.setFrame(1);
			    		 BAR.paint(gra);
		    		 gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		    		 
		    		 BAR.setFrame(0);
		    		 BAR.paint(gra);
		    	    		 
			    	 gra.setClip(panel.centerX()- (scoreGaugeWidth>>1), 0, ((scoreGaugeWidth * RecordManager.game.getProgress()) >> 8), panel.y);
			    		 BAR.setFrame(1);
			     		 BAR.paint(gra);
			     	 gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					         
		    		 if(RecordManager.game.getWorld() == 3 || RecordManager.game.getWorld() == 2)
		    		 {	    	 
				    	 final BitmapFont SCORE_FONT = Resources.fonts[1];
				    	 
				         gra.drawImage(Resources.images[19], panel.centerX(), yOff - (BAR.getHeight()>>1) -1 , Graphics.TOP | Graphics.HCENTER);        
				         
				         SCORE_FONT.drawChars(gra, RecordManager.game.getInfoText().toCharArray(), panel.centerX(), yOff - (BAR.getHeight()>>1) -1  + (Resources.images[19].getHeight()>>2), Graphics.TOP | Graphics.HCENTER);
		    		 }
		        }				
				final Image PANEL_STRING = Resources.images[20];
				final Sprite PANEL_PART = Resources.sprites[19];
				
		        if(MainCanvas.screenHeight != 854 && MainCanvas.screenHeight != 800 && MainCanvas.screenHeight != 696 && MainCanvas.screenHeight != 960 && MainCanvas.screenHeight != 348 && MainCanvas.screenHeight != 432 && !(MainCanvas.screenHeight == 640 && MainCanvas.screenWidth == 360) && !(MainCanvas.screenHeight == 480 && MainCanvas.screenWidth == 320) && !(MainCanvas.screenHeight == 400 && MainCanvas.screenWidth == 240))
		        {	    	    
		    		 // Below the board, frame 1 of the panel sprite is drawn, then image 20 with
		    		 // two flower frames, followed by the score and the level number. All x
		    		 // positions are measured in flower widths from the strip's center.
		    		 PANEL_PART.setPosition(0,  panel.bottom() );
		    		 PANEL_PART.setFrame(1);
		    		 PANEL_PART.paint(gra);
		    		 
		    		 final Sprite FLOWERS = Resources.sprites[9];
		    		 final BitmapFont FONT = Resources.fonts[1];
		    		 final int halfWidth = display.getWidth() / 2;
		    		 final int stringY = display.getHeight() - (PANEL_STRING.getHeight()>>2);
		    		 final int margin = 1;
		    		 
		    		 gra.drawImage(PANEL_STRING, halfWidth, stringY, Graphics.BOTTOM | Graphics.HCENTER);	
		    		 
		    		 FLOWERS.setFrame(0);
		    		 FLOWERS.setPosition(halfWidth + margin - (PANEL_STRING.getWidth()>>1) + FLOWERS.getWidth()*2, stringY - PANEL_STRING.getHeight() + FLOWERS.getHeight());
		    		 FLOWERS.paint(gra);
		    		 
		    		 FLOWERS.setFrame(1);
		    		 FLOWERS.setPosition(halfWidth + (FLOWERS.getWidth()>>1) + FLOWERS.getWidth(), stringY - PANEL_STRING.getHeight() + FLOWERS.getHeight());
		    		 FLOWERS.paint(gra);
		    		 
		        	 FONT.drawChars(gra, Integer.toString(RecordManager.game.getScore()).toCharArray(), halfWidth + margin - (PANEL_STRING.getWidth()>>1) + 3*FLOWERS.getWidth() + (FLOWERS.getWidth()>>1), stringY - PANEL_STRING.getHeight() + (FLOWERS.getHeight()>>1) + FLOWERS.getHeight() , Graphics.VCENTER | Graphics.LEFT);
		        	 FONT.drawChars(gra, Integer.toString(RecordManager.game.getLevelNumber()).toCharArray(), halfWidth + margin + 3*FLOWERS.getWidth(), stringY - PANEL_STRING.getHeight() + (FLOWERS.getHeight()>>1) + FLOWERS.getHeight(), Graphics.VCENTER | Graphics.LEFT);
		        }
		        else
		        {
		        	// For the listed sizes image 21 is drawn under the panel part, and the strip
		        	// is anchored to it rather than to the screen bottom.
		        	final Image PANEL_TOP = Resources.images[21];
		        	
		    		 PANEL_PART.setPosition(0,  panel.bottom() );
		    		 PANEL_PART.setFrame(1);
		    		 PANEL_PART.paint(gra);
		    		 
		    		 gra.drawImage(PANEL_TOP, 0,  panel.bottom() + PANEL_PART.getHeight() , Graphics.TOP | Graphics.LEFT);
		    		 
		    		 final Sprite FLOWERS = Resources.sprites[9];
		    		 final BitmapFont FONT = Resources.fonts[1];
		    		 final int halfWidth = display.getWidth() / 2;
		    		 final int stringY = panel.bottom() + PANEL_PART.getHeight() - (PANEL_STRING.getHeight()>>1);
		    		 final int margin = 1;
		    		 
		    		 gra.drawImage(PANEL_STRING, halfWidth, stringY , Graphics.BOTTOM | Graphics.HCENTER);	
		    		 
		    		 FLOWERS.setFrame(0);
		    		 FLOWERS.setPosition(halfWidth + margin - (PANEL_STRING.getWidth()>>1) + FLOWERS.getWidth()*2, stringY - PANEL_STRING.getHeight() + FLOWERS.getHeight() - 2);
		    		 FLOWERS.paint(gra);
		    		 
		    		 
		    		 FLOWERS.setFrame(1);
		    		 FLOWERS.setPosition(halfWidth + (FLOWERS.getWidth()>>0), stringY - PANEL_STRING.getHeight() + FLOWERS.getHeight() - 2);
		    		 FLOWERS.paint(gra);
		    		 
		        	 FONT.drawChars(gra, Integer.toString(RecordManager.game.getScore()).toCharArray(), halfWidth + margin - (PANEL_STRING.getWidth()>>1) + 3*FLOWERS.getWidth() + (FLOWERS.getWidth()>>1), stringY - PANEL_STRING.getHeight() + (FLOWERS.getHeight()>>1) + FLOWERS.getHeight()-2, Graphics.VCENTER | Graphics.LEFT);
		        	 FONT.drawChars(gra, Integer.toString(RecordManager.game.getLevelNumber()).toCharArray(), halfWidth + 1 + 3*FLOWERS.getWidth(), stringY - PANEL_STRING.getHeight() + (FLOWERS.getHeight()>>1) + FLOWERS.getHeight()-2, Graphics.VCENTER | Graphics.LEFT);
		        }
				paintHud(gra);
			break;
			case 1:
                gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                gra.setColor(0x5e1230);
                gra.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		    		
				// Pause menu: image 14 is centered, each of the four icons uses its own frame
				// pair, and the focused icon adds 1 to its frame.
				gra.drawImage(Resources.images[14], display.getWidth() / 2 - Resources.images[14].getWidth() / 2, display.getHeight() / 2 - Resources.images[14].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		        final Sprite UPARROW = Resources.sprites[13];
		        
		        UPARROW.setPosition(regions[2].x, regions[2].y);
		        UPARROW.setFrame(0+((focus==2)?1 : 0));
		        UPARROW.paint(gra);
		        
		 		UPARROW.setPosition(regions[3].x, regions[3].y);
		 		UPARROW.setFrame(2+((focus==3)?1 : 0));
		 		UPARROW.paint(gra);
		 		
		 		UPARROW.setPosition(regions[6].x, regions[6].y);
		 		UPARROW.setFrame(6+((focus==6)?1 : 0));
		 		UPARROW.paint(gra);
		 		
		 		UPARROW.setPosition(regions[5].x, regions[5].y);
		 		UPARROW.setFrame(4+((focus==5)?1 : 0));
		 		UPARROW.paint(gra);
		        
		    	final Sprite MENUARROW = Resources.sprites[20];
		        
		    	// The focused row is flanked by two arrows, a mirrored one left of image 14 and a
		    	// plain one to its right.
		    	if(focus == 2)
		    	{
		    		MENUARROW.setFrame(0);
		    		MENUARROW.setTransform(Sprite.TRANS_MIRROR);
		    		MENUARROW.setPosition(display.getWidth() / 2 - Resources.images[14].getWidth() / 2 - MENUARROW.getWidth(), regions[2].y);
		    		MENUARROW.paint(gra);
		    		
		    		MENUARROW.setTransform(Sprite.TRANS_NONE);
		    		MENUARROW.setPosition(display.getWidth() / 2 + Resources.images[14].getWidth() / 2, regions[2].y);
		    		MENUARROW.paint(gra);
		    		
		    	}
	    		else if(focus == 3)
		    	{
		    		MENUARROW.setFrame(0);
		    		MENUARROW.setTransform(Sprite.TRANS_MIRROR);
		    		MENUARROW.setPosition(display.getWidth() / 2 - Resources.images[14].getWidth() / 2 - MENUARROW.getWidth(), regions[3].y);
		    		MENUARROW.paint(gra);
		    		
		    		MENUARROW.setTransform(Sprite.TRANS_NONE);
		    		MENUARROW.setPosition(display.getWidth() / 2 + Resources.images[14].getWidth() / 2, regions[3].y);
		    		MENUARROW.paint(gra);		    		
		    	}
		    	else if(focus == 6)
		    	{
		    		MENUARROW.setFrame(0);
		    		MENUARROW.setTransform(Sprite.TRANS_MIRROR);
		    		MENUARROW.setPosition(display.getWidth() / 2 - Resources.images[14].getWidth() / 2 - MENUARROW.getWidth(), regions[6].y);
		    		MENUARROW.paint(gra);		    		
		    		
		    		MENUARROW.setTransform(Sprite.TRANS_NONE);
		    		MENUARROW.setPosition(display.getWidth() / 2 + Resources.images[14].getWidth() / 2, regions[6].y);
		    		MENUARROW.paint(gra);
		    	}   
		    	else if(focus == 5)
		    	{
		    		MENUARROW.setFrame(0);
				    MENUARROW.setTransform(Sprite.TRANS_MIRROR);
				    MENUARROW.setPosition(display.getWidth() / 2 - Resources.images[14].getWidth() / 2 - MENUARROW.getWidth(), regions[5].y);
				    MENUARROW.paint(gra);
				    
				    MENUARROW.setTransform(Sprite.TRANS_NONE);
				    MENUARROW.setPosition(display.getWidth() / 2 + Resources.images[14].getWidth() / 2, regions[5].y);
				    MENUARROW.paint(gra);		    		
		    	}    	                       
		        paintHud(gra); 
			break;
			case 2:		
				final BitmapFont TEXT1 = Resources.fonts[0];
				
		        clearScreen(gra);
		        
		        // Level complete shows the level number and the score on either side of the screen
		        // middle.
		        if(RecordManager.game.isLevelComplete())
				{
				 	if(Resources.useSystemFont)
				 	{
				         gra.setColor( 13813276 );
				         gra.setFont( Font.getDefaultFont() );
				    
				         gra.drawString(Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber()), menuArea.centerX(), display.getHeight() / 2, Graphics.BOTTOM|Graphics.HCENTER);
				         gra.drawString(Resources.texts[0].get(20) + " " + AboutScreen.formatNumber(RecordManager.game.getScore()), menuArea.centerX(), display.getHeight() / 2 + (Font.getDefaultFont().getHeight()/2) + 4, Graphics.TOP|Graphics.HCENTER);
				 	}
				 	else
				 	{
				 	
					 	TEXT1.drawChars(gra, (Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber())).toCharArray(), menuArea.centerX(), display.getHeight() / 2, Graphics.BOTTOM|Graphics.HCENTER);
					    TEXT1.drawChars(gra, (Resources.texts[0].get(20) + " " + AboutScreen.formatNumber(RecordManager.game.getScore())).toCharArray(), menuArea.centerX(), display.getHeight() / 2 + (TEXT1.getHeight()/2) + 4, Graphics.TOP|Graphics.HCENTER);
				 	}           
				}
		        else if(RecordManager.game.isGameOver())
		        {
		        	// Message id 0 means only the game-over line; any other id adds that text
		        	// entry below it. The flashing high-score line exists only in the bitmap-font
		        	// branch.
		        	int msgId = RecordManager.game.getMessageId();

		         	if(Resources.useSystemFont)
		         	{
				         gra.setColor( 13813276 );
				         gra.setFont( Font.getDefaultFont() );
				   
				         if(msgId == 0)
				         {
				        	gra.drawString(Resources.texts[0].get(23), menuArea.centerX(), display.getHeight() / 2 - Font.getDefaultFont().getHeight() /2, Graphics.BOTTOM|Graphics.HCENTER);
				         }
				         else
				         {
		        	     	gra.drawString(Resources.texts[0].get(23), menuArea.centerX(), display.getHeight() / 2 - Font.getDefaultFont().getHeight() /2 + 4, Graphics.BOTTOM|Graphics.HCENTER);
		        	     	gra.drawString(Resources.texts[0].get(msgId), menuArea.centerX(), display.getHeight() / 2 + Font.getDefaultFont().getHeight() /2 + 2, Graphics.BOTTOM|Graphics.HCENTER);
				         }
				         
		        	     gra.drawString(Resources.texts[0].get(20) + " " + AboutScreen.formatNumber(RecordManager.game.getScore()), menuArea.centerX(), display.getHeight() / 2 + (Font.getDefaultFont().getHeight()/2) + 4, Graphics.TOP|Graphics.HCENTER);
		         	} 
		         	else
		            {
		            	final BitmapFont TEXT2 = Resources.fonts[0];
		            	 
		                 if(msgId == 0)
		                 	TEXT2.drawChars(gra, Resources.texts[0].get(23).toCharArray(), menuArea.centerX(), display.getHeight() / 2 - TEXT2.getHeight() /2, Graphics.BOTTOM|Graphics.HCENTER);
		                 else
		                 {
		                 	TEXT2.drawChars(gra, Resources.texts[0].get(23).toCharArray(), menuArea.centerX(), display.getHeight() / 2 - TEXT2.getHeight() /2 + 4, Graphics.BOTTOM|Graphics.HCENTER);
		                 	TEXT2.drawChars(gra, Resources.texts[0].get(msgId).toCharArray(), menuArea.centerX(), display.getHeight() / 2 + TEXT2.getHeight() /2 + 4, Graphics.BOTTOM|Graphics.HCENTER);
		                 }
		            	 
		                 TEXT2.drawChars(gra, (Resources.texts[0].get(20) + " " + AboutScreen.formatNumber(RecordManager.game.getScore())).toCharArray(), menuArea.centerX(), display.getHeight() / 2 + TEXT2.getHeight()/2, Graphics.TOP|Graphics.HCENTER);
		            	
					    if( rollFrame >= 0 && (rollFrame / 5) == 0)//flicker the roll text only
					    	TEXT2.drawChars(gra, Resources.texts[0].get(27).toCharArray(), menuArea.centerX(), display.getHeight() / 2 + (3 * TEXT2.getHeight()/2) + 4, Graphics.TOP|Graphics.HCENTER);
		            }         
		        }
				
				paintHud(gra); 
			break;
			case 3:
		        // Resume prompt: a single text line, with the left soft key for exit and the right
		        // one for resume.
		        clearScreen(gra);

		        if(Resources.useSystemFont)
		        {
				    gra.setColor( 13813276 );
				    gra.setFont( Font.getDefaultFont() );
					gra.drawString(Resources.texts[0].get(24), menuArea.centerX(), display.getHeight() / 2, Graphics.TOP|Graphics.HCENTER);        
		        }
		        else
		        {
		        	Resources.fonts[0].drawChars(gra, Resources.texts[0].get(24).toCharArray(), menuArea.centerX(), display.getHeight() / 2, Graphics.TOP|Graphics.HCENTER);   
		        }
				paintHud(gra);				
			break;
			case 4:
		        clearScreen(gra);

				// topScoreIteration holds a text id: 25 draws scoreText with the arrow sprite and
				// 26 draws hintText. In world 0 only levels 3, 5 and 7 get 25. In other worlds,
				// odd levels 3 to 7 get 25 and levels 2, 4, 6 and anything above 7 get 26. Level 1
				// gets 0.
				int topScoreIteration = 0;
				int offset = Resources.sprites[1].getWidth() / 4;

				itemArea = new Rect(menuArea.x + offset, display.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2, menuArea.width - offset, Resources.images[15].getWidth());
				
				if(RecordManager.game.getWorld() == 0)
				{
			        if(RecordManager.game.getLevelNumber() == 3 || RecordManager.game.getLevelNumber() == 5 || RecordManager.game.getLevelNumber() == 7)
			        	topScoreIteration = 25;
				}
				else
				{
					if(RecordManager.game.getLevelNumber() == 2)
						topScoreIteration = 26;
			        else if(RecordManager.game.getLevelNumber() == 3)
			        	topScoreIteration = 25;
					else if(RecordManager.game.getLevelNumber() == 4)
						topScoreIteration = 26;
			        else if(RecordManager.game.getLevelNumber() == 5)
			        	topScoreIteration = 25;
					else if(RecordManager.game.getLevelNumber() == 6)
						topScoreIteration = 26;
			        else if(RecordManager.game.getLevelNumber() == 7)
			        	topScoreIteration = 25;
			        else if(RecordManager.game.getLevelNumber() > 7)
			        	topScoreIteration = 26;
				}
				
				if(topScoreIteration == 0)
				{
					// The state changes inside paint, so the summary is skipped and play is drawn
					// from the next repaint on.
					this.state = 0; // nothing to show for this level
				}
				else
				{
			        if(Resources.useSystemFont)
			        {
					    gra.setColor( 13813276 );
					    gra.setFont( Font.getDefaultFont() );
					    
					    if(topScoreIteration == 25)
				        {
				        	gra.drawString(Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber()), menuArea.centerX(), display.getHeight() / 2 - (Font.getDefaultFont().getHeight()/2) -2, Graphics.BOTTOM|Graphics.HCENTER);
				        	
				            scoreText.paint(gra, itemArea, 0, Graphics.TOP|Graphics.HCENTER);
				            
		    				final Sprite ARR = Resources.sprites[5];
		    				
		    				if(scrollArea.y + scoreText.getHeight() + ARR.getHeight() < menuArea.bottom())
		    				{
		    					// The arrow frame is a multiple of 6 chosen by level; level 5
		    					// gives (3+2)*6 = 30. The frame is only changed when the text and
		    					// arrow fit inside the menu area.
		    					ARR.setFrame((3 + (RecordManager.game.getLevelNumber() - 1) / 2) * 6);
		    				}
		    				
		    				ARR.setPosition(menuArea.centerX() - (ARR.getWidth()>>1), display.getHeight() / 2 + scoreText.getHeight());            
		                    
		    				ARR.paint(gra);
				        }
				        else
				        {
				        	gra.drawString(Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber()), menuArea.centerX(), display.getHeight() / 2 - (Font.getDefaultFont().getHeight()/2) -2, Graphics.BOTTOM|Graphics.HCENTER);
				        	
							hintText.paint(gra, itemArea, 0, Graphics.TOP|Graphics.HCENTER);
				        }      
			        }
			        else
			        {
			        	final BitmapFont TEXT4 = Resources.fonts[0];
		        	 
				        if(topScoreIteration == 25)
			            {
			                TEXT4.drawChars(gra, (Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber())).toCharArray(), menuArea.centerX(), display.getHeight() / 2 - TEXT4.getHeight() /2 - 2, Graphics.BOTTOM|Graphics.HCENTER);
			            	 
			                scoreText.paint(gra, itemArea, 0, Graphics.TOP|Graphics.HCENTER);
			            
			                
		    				final Sprite ARR = Resources.sprites[5];
		    				
		    				if(scrollArea.y + scoreText.getHeight() + ARR.getHeight() < menuArea.bottom())
		    				{
		    					ARR.setFrame((3 + (RecordManager.game.getLevelNumber() - 1) / 2) * 6);
		    				}
		    				
		    				ARR.setPosition(menuArea.centerX() - (ARR.getWidth()>>1), display.getHeight() / 2 + scoreText.getHeight());            
			           		 ARR.paint(gra); 
			            }
			            else
			            {
			                TEXT4.drawChars(gra, (Resources.texts[0].get(18) + " " + Integer.toString(RecordManager.game.getLevelNumber())).toCharArray(), menuArea.centerX(), display.getHeight() / 2 - TEXT4.getHeight() /2 - 4, Graphics.BOTTOM|Graphics.HCENTER);
			            	 
			            	hintText.paint(gra, itemArea, 0, Graphics.TOP|Graphics.HCENTER);	 
			            }			        	
			        }
				}
			    
				paintHud(gra);				
			break;
			
			case 5:
                gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                gra.setColor(0x5e1230);
                gra.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				gra.drawImage(Resources.images[15], display.getWidth() / 2 - Resources.images[15].getWidth() / 2, display.getHeight() / 2 - Resources.images[15].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			    // The scroll arrows appear only when the help text is at least as tall as
			    // scrollArea. The up arrow rises by bounce and the down arrow sinks by bounce.
			    if(helpText.getHeight() >= scrollArea.height)
				{
					final Sprite DIALOG = Resources.sprites[2];
					
					if(showUp)
					{
						DIALOG.setFrame(1);
						DIALOG.setPosition(regions[7].x, regions[7].bottom() - DIALOG.getHeight() - bounce);
						DIALOG.paint(gra);
					}
						
					if(showDown)
					{
						DIALOG.setFrame(0);
						DIALOG.setPosition(regions[8].x, regions[8].y+bounce);
						DIALOG.paint(gra);
					}
				}
			    
		        // Help text is drawn in textArea starting scrollPos pixels into the text.
		        helpText.paint(gra, textArea, scrollPos, Graphics.TOP|Graphics.LEFT);				
				paintHud(gra);
			break;
		}
	}
	
	/**
	 * The soft-key icon is drawn at region 0 (left) or region 1 (right), and the state decides
	 * which corners are used and which frame each gets.
	 */
	private void paintHud(Graphics gra)
	{
		final Sprite ARROW = Resources.sprites[1];
		if(state == 0)
		{
			ARROW.setFrame(6);
			ARROW.setPosition(regions[0].x, regions[0].y);
			ARROW.paint(gra);
			ARROW.setFrame(2);
			ARROW.setPosition(regions[1].x, regions[1].y);
			ARROW.paint(gra);			
		}
		else if(state == 2)
		{
			if(RecordManager.game.isGameOver())
			{
				ARROW.setFrame(9);
				ARROW.setPosition(regions[0].x, regions[0].y);
				ARROW.paint(gra);
				ARROW.setFrame(0);
				ARROW.setPosition(regions[1].x, regions[1].y);
				ARROW.paint(gra);				
			}
			else if(RecordManager.game.isLevelComplete())
			{
				ARROW.setFrame(3);
				ARROW.setPosition(regions[1].x, regions[1].y);
				ARROW.paint(gra);			}						
		}
		else if(state == 3)
		{
			ARROW.setFrame(3);
			ARROW.setPosition(regions[0].x, regions[0].y);
			ARROW.paint(gra);
			
			ARROW.setFrame(4);
			ARROW.setPosition(regions[1].x, regions[1].y);
			ARROW.paint(gra);
		}
	    else if(state == 4)
		{
			ARROW.setFrame(3);
			ARROW.setPosition(regions[1].x, regions[1].y);
			ARROW.paint(gra);	
		}
		else if(state == 1)
		{
			int frame = 8;
			
			ARROW.setPosition(regions[1].x, regions[1].y);
			// In the pause menu the right icon uses frame 7 while sound is enabled and frame 8
			// when it is off.
			frame += MainCanvas.engine.isEnabled() ? -1 : 0;
			ARROW.setFrame(frame);	    	
			ARROW.paint(gra);
		}
		else if(state == 5)
		{
			ARROW.setFrame(5);
			ARROW.setPosition(regions[0].x, regions[0].y);
			ARROW.paint(gra);
		}
	}

	private static void clearScreen(Graphics gra)
	{
		gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		gra.setColor(0x5e1230);
		gra.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		gra.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		gra.setColor(0x5e1230);
		gra.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);		
	}
	
	/**
	 * Input acts on key release. In every state the numeric keys 1, 3, 7 and 9 are caught first
	 * and do nothing, so none of the action tests below sees them.
	 */
	public void onKeyReleased(int keyCode)
	{
		if(state == 0)
		{
			// While playing, the left soft key saves and pauses, the right soft key calls skip,
			// and the direction and fire actions go to the game.
			if(Keys.isLeftSoftKey(keyCode))
				saveAndPause();
			else if(Keys.isRightSoftKey(keyCode))
				RecordManager.game.skip();
        	else if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9 || keyCode == Canvas.KEY_NUM7)
        	{
	        }
			else if(Keys.isAction(3, keyCode))
	       		RecordManager.game.moveLeft();
			else if(Keys.isAction(4, keyCode))
				RecordManager.game.moveRight();
			else if(Keys.isAction(1, keyCode))
				RecordManager.game.moveUp();
			else if(Keys.isAction(2, keyCode))
				RecordManager.game.moveDown();
			else if(Keys.isAction(5, keyCode))
				RecordManager.game.fire();
		}
		else if(state == 1)
		{
			// The right soft key toggles sound and starts or stops the game music. The key then
			// still goes through the focus switch below.
			if(Keys.isRightSoftKey(keyCode))
			{
				if(MainCanvas.engine.isEnabled())
				{
					MainCanvas.engine.setEnabled(false);
					MainCanvas.engine.stop();
				}
				else
				{
					MainCanvas.engine.setEnabled(true);
					MainCanvas.engine.play(Config.gameMusic, -1);					
				}
			}
			if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9 || keyCode == Canvas.KEY_NUM7)
        	{
	        }
	        else
	        {
				// Down moves focus through 2, 3, 6, 5 and back to 2, and up moves the other way,
				// matching the order of the drawn icons. Fire resumes from 2, restarts level 1
				// with score 0 from 3, opens help from 6 and opens the menu screen from 5.
				switch(focus)
				{
					case 2:
						if(Keys.isAction(1, keyCode))
						{
							this.focus = 5;
						}
						else if(Keys.isAction(2, keyCode))
						{
							this.focus = 3;
						}
						else if(Keys.isAction(5, keyCode))
						{
							state = 0;
						}   			    							
					break;
					case 3:
						if(Keys.isAction(1, keyCode))
						{
							this.focus = 2;
						}
						else if(Keys.isAction(2, keyCode))
						{
							this.focus = 6;
						}
						else if(Keys.isAction(5, keyCode))
						{
							RecordManager.game.setup(RecordManager.game.getWorld(), 1, 0);
							state = 0;
						}
					break;
					case 5:
						if(Keys.isAction(1, keyCode))
						{
							this.focus = 6;
						}
						else if(Keys.isAction(2, keyCode))
						{
							this.focus = 2;
						}
						else if(Keys.isAction(5, keyCode))
						{
							display.setScreen(new MenuScreen(display, RecordManager.game.getWorld()));
	                        if(MainCanvas.engine.isEnabled())
	                        {
	                            MainCanvas.engine.stop();
								MainCanvas.engine.play(0, -1);	
	                        }
						}
					break;
					case 6:
						if(Keys.isAction(1, keyCode))
						{
							this.focus = 3;
						}
						else if(Keys.isAction(2, keyCode))
						{
							this.focus = 5;
						}
						else if(Keys.isAction(5, keyCode))
						{
							state = 5;
						}      			    							
					break;				
				}
			}
		}//menu
		else if(state == 2)
		{
			if(RecordManager.game.isGameOver())
			{
				// After a game over, the left soft key opens name entry with the world and the
				// final score, and the right soft key starts the world again at level 1.
				if(Keys.isLeftSoftKey(keyCode))
		   		{
					display.setScreen(new NameEntryScreen(display, RecordManager.game.getWorld(), RecordManager.game.getScore()));
					MainCanvas.engine.stop();
	                if(MainCanvas.engine.isEnabled())
	                    MainCanvas.engine.play(0, -1);	
				}
				else if(Keys.isRightSoftKey(keyCode))
				{
					RecordManager.game.setup(RecordManager.game.getWorld(), 1, 0);
		            state = 0;
		            MainCanvas.engine.stop();
	                if(MainCanvas.engine.isEnabled())
	                    MainCanvas.engine.play(Config.gameMusic, -1);	
				}
			}
			else if(RecordManager.game.isLevelComplete())
			{
				if(Keys.isRightSoftKey(keyCode))
				{
					// The next level keeps the current score, and the summary state shows before
					// play goes on.
					RecordManager.game.setup(RecordManager.game.getWorld(), RecordManager.game.getLevelNumber() + 1, RecordManager.game.getScore()); 
					
					state = 4;
                    MainCanvas.engine.stop();
                    if(MainCanvas.engine.isEnabled())
                        MainCanvas.engine.play(Config.gameMusic, -1);	
				}				
			}
		}
		else if(state == 3)
		{
			if(Keys.isLeftSoftKey(keyCode)) //exit
		   	{
		        final int MAPPEDLEVEL = saveSlot(RecordManager.game.getWorld()); //a saved game exists, clean it
		        RecordManager.saves[MAPPEDLEVEL].delete();
		        RecordManager.game.setup(RecordManager.game.getWorld(), 1, 0);
				state = 0;
		   	}
		   	else if(Keys.isRightSoftKey(keyCode)) //resume
		   	{
				state = 0;
		   	}
		}
	    else if(state == 4)
		{
			if(Keys.isRightSoftKey(keyCode))
		   	{
				state = 0; 
		   	}			
		}
		else if(state == 5)
		{
			if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9 || keyCode == Canvas.KEY_NUM7)
        	{
	        }
	        else if(Keys.isLeftSoftKey(keyCode))
	        {
				// Leaving help returns to the pause menu with the help entry focused, and the
				// scroll is reset so help opens at the top next time.
				state = 1;
				scrollPos = 0;
				showDown = true;
				showUp = false;
				focus = 6;
	        }
			
		}
		
	  // Every key release repaints, whether or not anything changed.
	  display.repaint();
		
	}

    private void saveAndPause()
    {
        // save the game to its slot and open the pause menu
        final int MAPPEDLEVEL = saveSlot(RecordManager.game.getWorld()); 
        // The record is created only if it is missing, so that save always has a record to write
        // to. The pause menu then opens with the resume entry focused.
        if(!RecordManager.saves[MAPPEDLEVEL].exists())
            RecordManager.saves[MAPPEDLEVEL].create();
 
        RecordManager.saves[MAPPEDLEVEL].save();
        state = 1;
        focus = 2;	    	
    }
	
	private MainCanvas display;
	// 0 playing, 1 menu, 2 game over or level done, 3 saved game prompt, 4 level summary, 5 help
	private int state;
	private int mode;
	
	/**
	 * Regions 0, 1 and 4 are the soft-key corners, 2, 3, 5 and 6 are the menu rows, and 7 and 8
	 * are the scroll arrows.
	 */
	private Rect[] regions = new Rect[9];
	private Rect panel;
	private Rect menuArea;
	private Rect dialogArea;
	private Rect textArea;
	private Rect scrollArea;
	private Rect itemArea;
	
	/**
	 * Focus uses the region numbers of the menu rows: 2, 3, 5 or 6.
	 */
	private int focus;
	/**
	 * -1 turns the high-score flashing off; values 0 to 9 are the flashing cycle.
	 */
	private int rollFrame;
	
	/**
	 * These fields are static, so every instance shares them, and each load rebuilds them for the
	 * current screen size.
	 */
	private static int scoreGaugeWidth;
	private static TextDrawer helpText;
	private static TextDrawer scoreText;
	private static TextDrawer hintText;
	/**
	 * Pixel offset into the help text, kept between 0 and the text height minus textArea's height.
	 */
	private int scrollPos;
	private boolean scrolled;
	
	private boolean showUp = false;
	private boolean showDown = true;
	private int bounce = 0;
	private boolean bounceDown = false;
}
