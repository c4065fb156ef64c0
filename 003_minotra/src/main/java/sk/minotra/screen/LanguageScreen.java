package sk.minotra.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.Assets;
import sk.minotra.GameCanvas;
import sk.minotra.util.Keys;
import sk.minotra.util.Offset;

public final class LanguageScreen implements Screen {
	
	private GameCanvas canvas;
	private Offset buttonRects[] = new Offset[8];
	private static int ICON_IDS[] = {8,9,10,11,12,13,14,15};
	private static String LANG_CODES[] = {"en","de","fr","tr","es","pt", "ru", "sk"};
	private int selected;
	
	public LanguageScreen(GameCanvas c) {
		super();
		this.canvas = c;
		
	}
	
	public void activate() {
		
	}
	
	public void load() {
		Assets.loadImages(ICON_IDS);
		int w = Assets.images[8].getWidth();
		int h = Assets.images[8].getHeight();
		int xSpace = (GameCanvas.screenWidth - (w << 1)) / 3;
		int ySpace = (GameCanvas.screenHeight - (h << 2)) / 5;
		
		for (int i = 0; i < ICON_IDS.length; i++)
			buttonRects[i] = new Offset(xSpace + (i % 2) * (w + xSpace), ySpace + (i / 2) * (h + ySpace), w, h);
		
		selected = 0;
	}

	public void release() {
		Assets.unloadImages(ICON_IDS);
	}

	public void pause() {
		
	}
	
	public void poll() {
		
	}
	
	public void tick(long dt) {
		((Canvas) canvas).repaint();
	}

	public void paint(Graphics g) {

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				
		for (int i = 0; i < ICON_IDS.length; i++)
			g.drawImage(Assets.images[ICON_IDS[i]], buttonRects[i].x, buttonRects[i].y, Graphics.TOP | Graphics.LEFT);

		g.setColor(16770816);
		g.drawRect(buttonRects[selected].x, buttonRects[selected].y, buttonRects[selected].width, buttonRects[selected].height);
		g.drawRect(buttonRects[selected].x - 1, buttonRects[selected].y - 1, buttonRects[selected].width + 2, buttonRects[selected].height + 2);
		g.setColor(16770816);
	}

	public void handleKey(int key) {
		System.out.println(key);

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
			Assets.setLanguage(LANG_CODES[selected]);
			canvas.setScreen(new MenuScreen(canvas));
		}
		((Canvas)canvas).repaint();
	}
}
