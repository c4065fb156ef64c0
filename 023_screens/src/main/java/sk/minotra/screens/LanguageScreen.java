/*
 * Shows eight language images in a two-column, four-row grid, and the player picks one with
 * direction actions or a tap. Confirming sets the language in Resources and replaces this screen
 * with MainMenuScreen. A tap becomes a press of key 53, which keyPressed then handles like the
 * keypad '5'.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class LanguageScreen implements Screen {

	public LanguageScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void enter() {
		Resources.loadImages(languageIds);
		int w = Resources.images[languageIds[0]].getWidth();
		int h = Resources.images[languageIds[0]].getHeight();
		// Gaps are spread evenly: three across two columns and five down four rows. For example,
		// width 240 and image width 80 give dx = (240-160)/3 = 26, so column 1 starts at 26+106 =
		// 132.
		int dx = (GameCanvas.screenWidth - (w << 1))/3;
		int dy = (GameCanvas.screenHeight - (h << 2))/5;

		for(int i=0; i<languageIds.length; i++){
			// Cell i sits in column i%2 and row i/2, the same order as the language codes in
			// keyPressed.
			cells[i] = new Rect(dx + (w+dx)*(i%2), dy + (h+dy)*(i/2), w, h);
		}
		selected = 0;
	}

	public void exit() {
		Resources.unloadImages(languageIds);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void update(long delta) {
		canvas.repaint();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for(int i=0; i<languageIds.length; i++){
			g.drawImage(Resources.images[languageIds[i]], cells[i].x, cells[i].y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void pointerPressed(int x, int y) {
		for(int i=0; i<cells.length; i++){
			if(cells[i].contains(x, y)){
				selected = i;
				Keys.press(53);
			}
		}
		canvas.repaint();
	}

	public void pointerReleased(int x, int y) {
		// Lifting outside the tapped cell withdraws the press, so the tap does not count as a
		// choice.
		if(!cells[selected].contains(x, y)){
			Keys.release(53);
		}
	}

	public void keyPressed(int key) {
		// a tap on a flag leaves '5' pressed, whatever code comes with it
		if(Keys.isPressed(53)){
			key = 53;
		}
		if(Keys.isPressed(key)){
			{
				if(Keys.isAction(3 , key)){
					if(selected%2 == 1){
						selected--;
					}
				}else if(Keys.isAction(4 , key)){
					if(selected%2 == 0){
						selected++;
					}
				}else if(Keys.isAction(1 , key)){
					if((selected/2)>0){
						selected-=2;
					}
				}else if(Keys.isAction(2 , key)){
					if((selected/2)<3){
						selected+=2;
					}
				}else if(Keys.isAction(5, key)){
						String[] lang = {	"en", "de", "fr", "tr",
											"es", "pt","ru", "sk"};
						Resources.setLanguage(lang[selected]);
						canvas.setScreen(new MainMenuScreen(canvas));
				}
			
			canvas.repaint();
			// Releasing here makes one press move the selection only one step.
			Keys.release(key);
			}
		}

	}

	private GameCanvas canvas;
	/**
	 * This works although languageIds is declared later, because the static array is set at class
	 * loading, before any instance field.
	 */
	private Rect[] cells = new Rect[languageIds.length];
	private int selected;
	private static int[] languageIds = {
		8,9,10,11,12,13,14,15
	};

}
