/*
 * Shows eight language icons in a two-column, four-row grid and moves a highlight over them on key
 * release. On the action key it sets the chosen language and switches to a SplashScreen. load must
 * run before paint, because it loads the icons and builds the button rectangles that paint reads.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.screens.Screen;
import sk.minotra.screens.SplashScreen;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class LanguageScreen implements Screen {
	
	private MainCanvas canvas;
	private Rect buttonRects[] = new Rect[8];
	/**
	 * Indices line up with LANG_CODES, so slot i shows icon ICON_IDS[i] and selects LANG_CODES[i].
	 */
	private static int ICON_IDS[] = {5,6,7,8,9,10,11,12};
	private static String LANG_CODES[] = {"en","de","fr","tr","es","pt", "ru", "sk"};
	private int selected;
	
	public LanguageScreen(MainCanvas c) {
		super();
		this.canvas = c;
		
	}
	
	public void onKeyPressed() {
		
	}
	
	public void load() {
		Resources.loadImages(ICON_IDS);
		// Every cell uses the size of image 5, the first icon.
		int w = Resources.images[5].getWidth();
		int h = Resources.images[5].getHeight();
		// Leftover width is split into three equal gaps around two columns, e.g. (240 - 2*80) / 3
		// = 26.
		int xSpace = (MainCanvas.screenWidth - (w << 1)) / 3;
		int ySpace = (MainCanvas.screenHeight - (h << 2)) / 5;
		
		for (int i = 0; i < ICON_IDS.length; i++)
			buttonRects[i] = new Rect(xSpace + (i % 2) * (w + xSpace), ySpace + (i / 2) * (h + ySpace), w, h);
		
		selected = 0;
	}

	public void release() {
		Resources.unloadImages(ICON_IDS);
	}

	public void onHide() {
		
	}
	
	public void onShow() {
		
	}
	
	public void update(long dt) {
		canvas.repaint();
	}

	public void paint(Graphics g) {

		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				
		for (int i = 0; i < ICON_IDS.length; i++)
			g.drawImage(Resources.images[ICON_IDS[i]], buttonRects[i].x, buttonRects[i].y, Graphics.TOP | Graphics.LEFT);

		g.setColor(16770816);
		g.drawRect(buttonRects[selected].x, buttonRects[selected].y, buttonRects[selected].width, buttonRects[selected].height);
		// The second, larger outline makes the highlight two pixels thick.
		g.drawRect(buttonRects[selected].x - 1, buttonRects[selected].y - 1, buttonRects[selected].width + 2, buttonRects[selected].height + 2);
		g.setColor(16770816);
	}

	public void onKeyReleased(int key) {
		System.out.println(key);

		// The column is selected % 2 and the row is selected / 2, so each move stays inside the
		// 2x4 grid.
		if (Keys.isAction(3, key)) {
			if (selected % 2 == 1)
				selected--;
		}
		else if (Keys.isAction(4, key)) {
			if (selected % 2 == 0)
				selected++;
		}
		else if (Keys.isAction(1, key)) {
			if (selected/2 > 0)
				selected -= 2;
		}
		else if (Keys.isAction(2, key)) {
			if (selected/2 < 3)
				selected += 2;
		}
		else if (Keys.isAction(5, key)) {
			Resources.setLanguage(LANG_CODES[selected]);
			canvas.setScreen(new SplashScreen(canvas));
		}
		canvas.repaint();
	}
}
