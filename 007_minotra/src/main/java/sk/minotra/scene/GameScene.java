/*
 * Runs every screen of a vertical jumping game from one object: splash images, a flag grid to pick
 * the language, the main menu, the shop, play and the result box. The current state selects what
 * update, paint and the pointer callbacks do. Public statics pass screen size, the coin target and
 * shared sprites to the entity classes, and init sets their tuning before anything else runs. A
 * round builds the character, an item pool and sprite lanes. Each tick moves the character,
 * scrolls the world by however far it rose past a line, spawns rows above the screen, and ends the
 * round when the character falls off the bottom.
 */
package sk.minotra.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameContext;
import sk.minotra.GameResources;
import sk.minotra.GameView;
import sk.minotra.SaveData;
import sk.minotra.entity.Character;
import sk.minotra.entity.EntityManager;
import sk.minotra.entity.Item;
import sk.minotra.entity.SpriteLane;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.Rect;
import sk.minotra.util.Rng;

/**
 * Die Spielszene: Splash, Sprachwahl, Menue, Shop, Spiel und Ergebnis.
 */
public final class GameScene implements Screen {

	// Werte, die die Spielobjekte lesen
	public static int levelWidth, levelHeight, screenWidth, screenHeight, coinTargetX, coinTargetY;
	public static Sprite sparkSprite, particleSprite;
	/**
	 * Parallel to the item pool: slot n holds the pool's item when a coin was spawned there, and a
	 * true flag marks that coin as picked up. tick counts it once the item is no longer active,
	 * then clears both.
	 */
	public static Item[] coinItems;
	public static boolean[] coinCollected;

	// Zustaende
	static final int SPLASH = 0, LANGUAGE = 1, MENU = 2, SHOP = 3, PLAY = 4, RESULT = 5;

	// Text-Ids in m.csr
	static final int T_PLAY = 0, T_SHOP = 1, T_EXIT = 2, T_SCORE = 3, T_BEST = 4, T_COINS = 5, T_AGAIN = 6,
			T_MENU = 7, T_NOT_ENOUGH = 8, T_CHARACTERS = 9, T_POWERUPS = 12, T_PAUSED = 16, T_MUSIC_ON = 17,
			T_MUSIC_OFF = 18, T_STAGES = 19, T_NEW_BEST = 22;

	// Symbole auf ikony.png
	private static final int ICON_SHOP = 0, ICON_EXIT = 1, ICON_BACK = 2, ICON_AGAIN = 3, ICON_MENU = 4;

	// Musikstuecke (GameConfig.musicFiles)
	private static final int MUSIC_MENU = 0, MUSIC_GAME = 1, MUSIC_RESULT = 2;

	// Preise der Ausbaustufen 1-5 in Muenzen
	static final int[] PRICES = { 20, 40, 80, 160, 320 };
	/**
	 * Shop levels run from 0 to 5. PRICES[level] is the cost of the next step, so level 5 has no
	 * price.
	 */
	static final int MAX_LEVEL = 5;

	// Spielphysik
	private static final int GRAVITY = 2;
	/**
	 * Screen y the character may not rise above; any rise past it is turned into scrolling of the
	 * world.
	 */
	private static final int SCROLL_LINE = 200;
	/**
	 * Climb per stage: stage 1 starts at 6000 and stage 2 at 12000.
	 */
	static final int STAGE_HEIGHT = 6000;
	/**
	 * Size of the item pool and of both coin arrays, which share its slot numbers.
	 */
	private static final int ITEM_COUNT = 48;

	/**
	 * Ids passed to GameResources in init; every image and sprite that paint, startGame and
	 * createLanes read is among them.
	 */
	private static final int[] IMAGES = { 0, 1, 2, 3, 4, 5, 7, 8, 10, 11, 12, 14, 17 };
	private static final int[] SPRITES = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
			51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 };

	private final GameView view;

	/**
	 * One of the six state constants; it is changed through setState, so the timer and music
	 * follow.
	 */
	int state;
	private int splashPhase;
	/**
	 * Milliseconds in the current state. update advances it only while not paused, and the shop
	 * message is timed against it.
	 */
	private long stateTime;
	boolean paused;
	/**
	 * The stateTime at which the shop's not-enough-coins message stops showing.
	 */
	private long messageUntil;
	private int pointerX, pointerY;
	/**
	 * A held pointer; in play, the character steers toward pointerX while it is down.
	 */
	private boolean pointerDown;

	// Menue
	private final Rect playButton = new Rect(90, 160, 180, 90);
	private final Rect shopButton = new Rect(50, 262, 60, 60);
	private final Rect exitButton = new Rect(150, 262, 60, 60);
	private final Rect birdsArea = new Rect(250, 260, 90, 105);

	// Shop
	private final Rect backButton = new Rect(290, 5, 60, 60);
	private final Rect leftArrow = new Rect(30, 100, 40, 60);
	private final Rect rightArrow = new Rect(290, 100, 40, 60);
	/**
	 * Shop rows start at y 265 and are 52 apart; each row's buy button sits 6 below the row's top.
	 */
	private static final int UPGRADE_TOP = 265, UPGRADE_ROW = 52;

	// Ergebnis
	private final Rect againButton = new Rect(90, 370, 60, 60);
	private final Rect menuButton = new Rect(210, 370, 60, 60);

	// Spiel
	Character character;
	EntityManager entities;
	SpriteLane[] lanes;
	int stage;
	/**
	 * Total pixels scrolled in this round; it drives stage changes, background movement and the
	 * spacing between rows.
	 */
	int climbed;
	/**
	 * The climb when the current lanes were built; tick rebuilds them after three screen heights
	 * of further climb within a stage.
	 */
	private int laneStart;
	/**
	 * Screen y of the next platform row: scrolling moves it down and spawning moves it up.
	 */
	private int nextRowY;
	int coinsShown;
	int lastScore;
	boolean newBest;

	public GameScene(GameView view) {
		this.view = view;
	}

	/**
	 * Must run before any other call. It sets the sizes and the tuning of Character,
	 * EntityManager, SpriteLane and Item, loads the profile and resources, then opens the splash.
	 */
	public void init() {
		levelWidth = screenWidth = GameView.screenWidth;
		levelHeight = screenHeight = GameView.screenHeight;
		coinTargetX = 250;
		coinTargetY = 8;

		Character.maxVelocityX = 16;
		Character.maxVelocityY = 40;
		EntityManager.maxMoveSpeed = 3;
		EntityManager.chaseSpeed = 12;
		EntityManager.tickIntervalMs = 40;
		SpriteLane.scrollSpeed = 4;
		SpriteLane.altScrollSpeed = 2;
		SpriteLane.verticalSpeed = 8;
		SpriteLane.markerSize = 8;
		// Sprunggeschwindigkeit je Typ: Plattformen 0-4, Sammelobjekte 5-8, Extras 9-14
		Item.jumpSpeeds = new int[] { 28, 28, 28, 40, 28, 0, 0, 0, 0, 24, 24, 30, 34, 24, 24 };
		// Mindestgeschwindigkeit, solange ein Extra 9-14 gehalten wird
		Item.minSpeeds = new int[] { 0, 14, 30, 34, 0, 10 };

		// The profile is loaded before audio is set up, so the saved music choice applies at once.
		SaveData.load();
		GameView.audioManager.setEnabled(SaveData.musicOn);

		GameResources.loadImages(IMAGES);
		GameResources.loadSprites(SPRITES);
		GameResources.loadFonts(new int[] { 0, 1, 2 });
		sparkSprite = GameResources.sprites[69];
		particleSprite = GameResources.sprites[68];

		setState(SPLASH);
	}

	/**
	 * Every state change resets the timer and the shop message, then picks music: a loop count of
	 * -1 for MENU, SHOP and PLAY, and 1 for RESULT. SPLASH and LANGUAGE leave whatever is already
	 * playing.
	 */
	void setState(int newState) {
		state = newState;
		stateTime = 0;
		messageUntil = 0;
		if (state == MENU || state == SHOP) {
			GameView.audioManager.play(MUSIC_MENU, -1);
		} else if (state == PLAY) {
			GameView.audioManager.play(MUSIC_GAME, -1);
		} else if (state == RESULT) {
			GameView.audioManager.play(MUSIC_RESULT, 1);
		}
	}

	// ---------------------------------------------------------------- Ablauf

	public void update(long ms) {
		// While paused, the timer, the round and repaint all stop.
		if (paused) {
			return;
		}
		stateTime += ms;
		// The phase goes from 0 to 1 to 2, and the third step opens LANGUAGE, so the three splash
		// images take 4.5 s unless taps skip them.
		if (state == SPLASH && stateTime >= 1500) {
			nextSplash();
		} else if (state == PLAY) {
			tick();
		}
		view.repaint();
	}

	private void nextSplash() {
		stateTime = 0;
		if (++splashPhase > 2) {
			setState(LANGUAGE);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		// Re-entering the same state restarts its music.
		setStateMusic();
	}

	private void setStateMusic() {
		// setState clears stateTime, so the time is saved and restored around the call;
		// messageUntil is cleared and not restored.
		long time = stateTime;
		setState(state);
		stateTime = time;
	}

	public void pointerPressed(int x, int y) {
		// Position and press are recorded even while paused, so steering and paint see them after
		// a resume.
		pointerX = x;
		pointerY = y;
		pointerDown = true;
		if (paused) {
			return;
		}
		switch (state) {
		case SPLASH:
			nextSplash();
			break;
		case LANGUAGE:
			// Flag rectangles do not overlap, so at most one tap matches; a match loads that
			// language's texts and opens MENU.
			for (int k = 0; k < 6; k++) {
				if (flagRect(k).contains(x, y)) {
					GameResources.loadTexts(GameResources.order[k]);
					setState(MENU);
				}
			}
			break;
		case MENU:
			if (playButton.contains(x, y)) {
				startGame();
			} else if (shopButton.contains(x, y)) {
				setState(SHOP);
			} else if (birdsArea.contains(x, y)) {
				toggleMusic();
			} else if (exitButton.contains(x, y)) {
				// The profile is saved before the MIDlet is told to exit.
				SaveData.save();
				GameContext.exit();
			}
			break;
		case SHOP:
			shopPressed(x, y);
			break;
		case RESULT:
			if (againButton.contains(x, y)) {
				startGame();
			} else if (menuButton.contains(x, y)) {
				setState(MENU);
			}
			break;
		}
	}

	public void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	public void pointerReleased() {
		pointerDown = false;
	}

	void toggleMusic() {
		// Flips and saves the music flag. It is reached only from the menu, so the menu track is
		// the one requested again.
		SaveData.musicOn = !SaveData.musicOn;
		GameView.audioManager.setEnabled(SaveData.musicOn);
		GameView.audioManager.play(MUSIC_MENU, -1);
		SaveData.save();
	}

	private Rect flagRect(int slot) {
		// Two columns and three rows: slot 3 is column 1, row 1, which gives a 100x66 box at (220,
		// 220).
		return new Rect(40 + (slot & 1) * 180, 110 + (slot >> 1) * 110, 100, 66);
	}

	// ---------------------------------------------------------------- Shop

	static int chosenCharacter() {
		// The chosen character, from 0 to 2, is kept in the first byte of the profile's extra
		// data.
		return SaveData.extraData[0];
	}

	private void shopPressed(int x, int y) {
		if (backButton.contains(x, y)) {
			setState(MENU);
			return;
		}
		int character = chosenCharacter();
		if (leftArrow.contains(x, y)) {
			// Adding 2 then taking mod 3 steps back with wrap-around: 0 becomes 2.
			character = (character + 2) % 3;
		} else if (rightArrow.contains(x, y)) {
			character = (character + 1) % 3;
		}
		for (int k = 0; k < 3; k++) {
			// A tap on one of the three 30x30 dots, at x 125, 165 and 205, picks that character
			// directly.
			if (new Rect(125 + k * 40, 215, 30, 30).contains(x, y)) {
				character = k;
			}
		}
		// Saved only when the choice actually changed.
		if (character != chosenCharacter()) {
			SaveData.extraData[0] = (byte) character;
			SaveData.save();
		}
		for (int k = 0; k < 4; k++) {
			// Buy buttons are 70x40 at x 270. A failed purchase shows the message for 1500 ms.
			if (new Rect(270, UPGRADE_TOP + k * UPGRADE_ROW + 6, 70, 40).contains(x, y)) {
				if (!buyUpgrade(k)) {
					messageUntil = stateTime + 1500;
				}
			}
		}
	}

	/**
	 * Baut das Extra k (0 Kaefer, 1 Eichhoernchen, 2 Kaenguru, 3 Krokodil) eine Stufe aus.
	 * Zu wenige Muenzen oder die hoechste Stufe: nichts wird gekauft.
	 */
	static boolean buyUpgrade(int k) {
		int level = SaveData.unlocks[k];
		// The level is checked first, so PRICES is never read at index 5.
		if (level >= MAX_LEVEL || SaveData.coins < PRICES[level]) {
			return false;
		}
		// Example: at level 2 with 100 coins the price is 80, so 20 coins are left and the level
		// becomes 3.
		SaveData.coins -= PRICES[level];
		SaveData.unlocks[k]++;
		SaveData.save();
		return true;
	}

	// ---------------------------------------------------------------- Spiel

	void startGame() {
		// Each character owns seven sprites in a row, starting at 31: 31–37, 38–44 and 45–51. Slot
		// 7 reuses the fourth of them and slot 8 is sprite 10.
		int base = 31 + 7 * chosenCharacter();
		Sprite[] animations = new Sprite[9];
		for (int i = 0; i < 7; i++) {
			animations[i] = GameResources.sprites[base + i];
		}
		animations[7] = GameResources.sprites[base + 3];
		animations[8] = GameResources.sprites[10];
		// The character starts at the bottom centre, 100 px above the edge, with the type 0 jump
		// speed.
		character = new Character(animations, screenWidth >> 1, screenHeight - 100, Item.jumpSpeeds[0]);

		Sprite[] itemSprites = new Sprite[10];
		// Item sprites: 52 to 56, then 5, 6, 7, 9 and 10.
		int[] ids = { 52, 53, 54, 55, 56, 5, 6, 7, 9, 10 };
		for (int i = 0; i < ids.length; i++) {
			itemSprites[i] = GameResources.sprites[ids[i]];
		}
		entities = new EntityManager(ITEM_COUNT, levelWidth, itemSprites);
		coinItems = new Item[ITEM_COUNT];
		coinCollected = new boolean[ITEM_COUNT];

		stage = 0;
		climbed = 0;
		coinsShown = 0;
		newBest = false;
		pointerDown = false;
		// Pool slot 0 gets a type 0 item at the bottom centre, 20 px above the edge, below the
		// character's start.
		entities.spawnItem(0, 0, screenWidth >> 1, screenHeight - 20);
		// Rows start 100 px above the bottom and are filled to just above the top before play
		// begins.
		nextRowY = screenHeight - 100;
		spawnRows();
		createLanes();
		setState(PLAY);
	}

	/**
	 * Ein Spieltakt: Steuerung, Schwerkraft, Rollen der Welt, Objekte, Ende.
	 */
	void tick() {
		Character c = character;
		// Steering closes a third of the gap to the pointer each tick. Without a press, or in
		// character state 7, the speed decays to three quarters each tick: 16, then 12, then 9.
		if (pointerDown && c.state != 7) {
			c.steerX((pointerX - c.x) / 3, 0);
		} else {
			c.steerX(c.velocityX * 3 / 4, 0);
		}
		// Gravity lowers the upward speed by 2 each tick, but never below -maxVelocityY, which is
		// -40 after init.
		c.velocityY = Math.max(c.velocityY - GRAVITY, -Character.maxVelocityY);
		c.x += c.velocityX;
		// velocityY is positive upward while screen y grows downward, hence the subtraction.
		c.y -= c.velocityY;

		int scroll = 0;
		// A rise past SCROLL_LINE becomes scrolling: at y 170 the world moves 30 down, the
		// character stays at 200, and climbed and nextRowY both grow by 30.
		if (c.y < SCROLL_LINE) {
			scroll = SCROLL_LINE - c.y;
			c.y = SCROLL_LINE;
			climbed += scroll;
			nextRowY += scroll;
		}
		c.update();
		// Double score holds only while slot 2 holds a chameleon.
		c.doubleScore = c.slots[2] != null && c.slots[2].type == Item.CHAMELEON;

		// The entity update gets mode 4 in character state 7, 3 while slot 2 holds anything, and 0
		// otherwise.
		int mode = c.state == 7 ? 4 : c.slots[2] != null ? 3 : 0;
		entities.update(c, scroll, mode);
		for (int i = 0; i < lanes.length; i++) {
			lanes[i].update(scroll, c.state != 7, 0);
		}

		// eingesammelte Muenzen zaehlen, sobald sie beim Zaehler angekommen sind
		for (int u = 0; u < ITEM_COUNT; u++) {
			if (coinCollected[u] && !coinItems[u].isActive()) {
				coinsShown++;
				coinCollected[u] = false;
				coinItems[u] = null;
			}
		}

		// The stage goes up at each STAGE_HEIGHT of climb until stage 2; between stage changes,
		// the lanes are rebuilt after three screen heights. From stage 2 on, neither happens.
		if (stage < 2 && climbed >= (stage + 1) * STAGE_HEIGHT) {
			stage++;
			createLanes();
		} else if (stage < 2 && climbed - laneStart >= 3 * screenHeight) {
			createLanes();
		}
		spawnRows();

		// The round ends once y minus half the hit-box height is past the screen's bottom.
		if (c.y - (c.hitBox.height >> 1) > screenHeight) {
			endGame();
		}
	}

	private void createLanes() {
		Sprite[] s = GameResources.sprites;
		// Recording the climb here lets tick time the next rebuild.
		laneStart = climbed;
		// Stage 0 has three lanes and stage 2 one. In stage 1 the second lane is kept when the
		// current array already has two, and built new after stage 0's three.
		if (stage == 0) {
			lanes = new SpriteLane[] {
					new SpriteLane(0, 3, new Sprite[] { s[57], s[57], s[16] }, character),
					new SpriteLane(1, 3, new Sprite[] { s[58], s[59], s[70] }, character),
					new SpriteLane(2, 3, new Sprite[] { s[60], s[61], s[70] }, character) };
		} else if (stage == 1) {
			// die Vogelreihe kommt neu, die Nachtreihe bleibt
			lanes = new SpriteLane[] {
					new SpriteLane(2, 3, new Sprite[] { s[17], s[18], s[70] }, character),
					lanes.length == 2 ? lanes[1]
							: new SpriteLane(3, 4, new Sprite[] { s[63], s[64], s[65], s[62], s[8] }, character) };
		} else {
			lanes = new SpriteLane[] {
					new SpriteLane(3, 2, new Sprite[] { s[66], s[67], s[8] }, character) };
		}
	}

	/**
	 * Erzeugt Plattformreihen bis knapp ueber den Bildschirm, darueber Sammelobjekte und Extras.
	 */
	private void spawnRows() {
		// Keeps adding rows until the next one would lie more than 60 px above the top of the
		// screen.
		while (nextRowY > -60) {
			int r = Rng.nextIndex(100);
			// By roll r: below 50 gives type 0, 50–64 type 1, 65–79 type 2 and 80–87 type 3.
			// Higher rolls give type 4 once the stage is above 0 or the climb passes 1000, and
			// type 0 before that.
			int type = r < 50 ? 0 : r < 65 ? 1 : r < 80 ? 2 : r < 88 ? 3 : stage > 0 || climbed > 1000 ? 4 : 0;
			int x = 40 + Rng.nextIndex(screenWidth - 80);
			spawn(type, x, nextRowY);

			r = Rng.nextIndex(100);
			// At most one extra item, placed 50 px above the row. Rolls 55–58 pick one of six
			// types from BEETLE on, and rolls of 60 or more add nothing.
			int bonus = r < 25 ? Item.STAR : r < 35 ? Item.CRYSTAL : r < 40 ? Item.EARTH : r < 55 ? Item.COIN
					: r < 59 ? Item.BEETLE + Rng.nextIndex(6) : r < 60 ? Item.EMPTY : -1;
			if (bonus >= 0) {
				spawn(bonus, 30 + Rng.nextIndex(screenWidth - 60), nextRowY - 50);
			}
			// The fixed part of the gap grows with climb: 60 plus climbed/200, with the added
			// amount capped at 70. At a climb of 4000 the fixed part is 80; from 14000 on it stays
			// at 130.
			nextRowY -= 60 + Math.min(climbed / 200, 70) + Rng.nextIndex(30);
		}
	}

	private void spawn(int type, int x, int y) {
		Item[] items = entities.items;
		for (int n = 0; n < items.length; n++) {
			// Takes the first slot that is empty, inactive or below the level's bottom. When no
			// slot qualifies, the item is not spawned.
			if (items[n] == null || !items[n].isActive() || items[n].bounds.y > levelHeight) {
				entities.spawnItem(n, type, x, y);
				// Only coins are mirrored, so they can be counted after pickup; any other type
				// clears the slot.
				coinItems[n] = type == Item.COIN ? items[n] : null;
				coinCollected[n] = false;
				return;
			}
		}
	}

	void endGame() {
		lastScore = character.score;
		// Collected coins add to the saved total on every run, while the best score and the
		// furthest stage only ever rise.
		SaveData.coins += character.collected;
		if (lastScore > SaveData.score) {
			SaveData.score = lastScore;
			newBest = true;
		}
		if (stage > SaveData.level) {
			SaveData.level = (short) stage;
		}
		SaveData.save();
		setState(RESULT);
	}

	// ---------------------------------------------------------------- Zeichnen

	public void paint(Graphics g) {
		Sprite[] s = GameResources.sprites;
		switch (state) {
		case SPLASH:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Splash phases 0 to 2 show images 1 to 3.
			drawCentered(g, GameResources.images[1 + splashPhase], screenHeight >> 1);
			break;
		case LANGUAGE:
			drawImage(g, 8, 0, 0);
			drawCentered(g, GameResources.images[3], 55);
			for (int k = 0; k < 6; k++) {
				Rect r = flagRect(k);
				drawSprite(g, s[3], GameResources.order[k], r.x, r.y);
			}
			break;
		case MENU:
			paintMenu(g, s);
			break;
		case SHOP:
			paintShop(g, s);
			break;
		case PLAY:
			paintPlay(g, s);
			break;
		case RESULT:
			paintBackground(g);
			paintResult(g, s);
			break;
		}
		// Outside play, an image marks where the pointer is held.
		if (pointerDown && state != PLAY && GameResources.images[0] != null) {
			g.drawImage(GameResources.images[0], pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
		}
		// The paused label is drawn over any state, as long as texts are loaded.
		if (paused && GameResources.texts[0] != null) {
			drawText(g, T_PAUSED, screenWidth >> 1, screenHeight >> 1);
		}
	}

	private void paintMenu(Graphics g, Sprite[] s) {
		long now = System.currentTimeMillis();
		drawImage(g, 8, 0, 0);
		drawCentered(g, GameResources.images[3], 75);
		// The two sprites switch frames every 400 ms, out of step with each other.
		drawSprite(g, s[19], (int) (now / 400 % 2), 40, 150);
		drawSprite(g, s[19], (int) ((now / 400 + 1) % 2), 300, 120);
		drawImage(g, 4, playButton.x, playButton.y);
		drawText(g, T_PLAY, screenWidth >> 1, playButton.y + (playButton.height >> 1));
		drawButton(g, shopButton, ICON_SHOP, T_SHOP);
		drawButton(g, exitButton, ICON_EXIT, T_EXIT);
		drawImage(g, 5, 0, screenHeight - 100);

		// Figur mit Augen und Mund
		drawSprite(g, s[11], (int) (now / 150 % 5), 10, 350);
		// Sprite 13 animates only in the first 300 ms of every 3 s, at 50 ms per frame; sprite 12
		// animates only while music is on.
		drawSprite(g, s[13], now % 3000 < 300 ? (int) (now / 50 % 6) : 0, 30, 380);
		drawSprite(g, s[12], SaveData.musicOn ? (int) (now / 120 % 6) : 0, 40, 420);

		// Meisen: singen, solange die Musik an ist
		if (SaveData.musicOn) {
			drawSprite(g, s[16], (int) (now / 200 % 3), birdsArea.x + 15, birdsArea.y);
			drawSprite(g, s[14], (int) (now / 150 % 3), birdsArea.x, birdsArea.y + 45);
		} else {
			// With music off only sprite 15 shows, switching to frame 1 for 200 ms every 2 s.
			drawSprite(g, s[15], now % 2000 < 200 ? 1 : 0, birdsArea.x, birdsArea.y + 45);
		}
		drawText(g, SaveData.musicOn ? T_MUSIC_ON : T_MUSIC_OFF, birdsArea.x + 45, birdsArea.y + 120);
	}

	private void paintShop(Graphics g, Sprite[] s) {
		drawImage(g, 7, 0, 0);
		drawSprite(g, s[24], 0, 15, 15);
		drawNumber(g, 0, SaveData.coins, 55, 22, Graphics.TOP | Graphics.LEFT);
		drawButton(g, backButton, ICON_BACK, -1);

		int character = chosenCharacter();
		drawPanel(g, s[21], 20, 70, 320, 185);
		drawSprite(g, s[22], 0, leftArrow.x, leftArrow.y);
		drawSprite(g, s[22], 1, rightArrow.x, rightArrow.y);
		drawSprite(g, s[25], character, 120, 72);
		drawText(g, T_CHARACTERS + character, screenWidth >> 1, 204);
		for (int k = 0; k < 3; k++) {
			// The chosen character's dot is drawn 6 px higher than the others.
			drawSprite(g, s[20], k, 125 + k * 40, k == character ? 213 : 219);
		}

		for (int k = 0; k < 4; k++) {
			int y = UPGRADE_TOP + k * UPGRADE_ROW;
			int level = SaveData.unlocks[k];
			drawSprite(g, s[10], Item.frameIndices[k], 15, y + 6);
			drawString(g, 2, GameResources.texts[0].getText(T_POWERUPS + k), 65, y + 4, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < MAX_LEVEL; i++) {
				// Frame 1 marks each bought level, out of five.
				drawSprite(g, s[2], i < level ? 1 : 0, 65 + i * 22, y + 30);
			}
			if (level < MAX_LEVEL) {
				drawNumber(g, 0, PRICES[level], 262, y + 30, Graphics.TOP | Graphics.RIGHT);
			}
			// The buy button uses frame 0 when a next level exists and is affordable, frame 1
			// otherwise.
			drawSprite(g, s[23], level < MAX_LEVEL && SaveData.coins >= PRICES[level] ? 0 : 1, 270, y + 6);
		}
		if (stateTime < messageUntil) {
			drawText(g, T_NOT_ENOUGH, screenWidth >> 1, 140);
		}
	}

	private void paintBackground(Graphics g) {
		if (stage == 0) {
			drawImage(g, 8, 0, 0);
			Image hills = GameResources.images[12];
			// Layers move with the climb at different rates: image 12 at a quarter, image 14 at a
			// half and wrapping every screen height, image 17 at full rate.
			drawImage(g, 12, 0, screenHeight - hills.getHeight() + climbed / 4);
			Image clouds = GameResources.images[14];
			int y = climbed / 2 % screenHeight;
			drawImage(g, 14, 0, y - clouds.getHeight());
			drawImage(g, 14, 0, y + screenHeight / 2);
			drawImage(g, 17, 0, screenHeight - GameResources.images[17].getHeight() + climbed);
		} else {
			if (stage == 1) {
				drawImage(g, 10, 0, 0);
			} else {
				g.setColor(0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			// Image 11 moves at an eighth of the climb and is drawn twice, one screen height
			// apart, so it wraps around.
			int y = climbed / 8 % screenHeight;
			drawImage(g, 11, 0, y - screenHeight);
			drawImage(g, 11, 0, y);
		}
	}

	private void paintPlay(Graphics g, Sprite[] s) {
		paintBackground(g);
		for (int i = 0; i < lanes.length; i++) {
			lanes[i].paint(g);
		}
		entities.render(g);
		character.draw(g);

		// Leiste oben: Punkte, Restzeit des Extras, Muenzen
		drawSprite(g, s[26], stage, 0, 0);
		drawNumber(g, 0, character.score, 12, 12, Graphics.TOP | Graphics.LEFT);
		// The extra's remaining time, scaled to the width of sprite 27; the clip shows only that
		// much of the bar.
		int left = character.getRemainingCooldown(s[27].getWidth());
		if (left > 0) {
			g.setClip(0, 40, left, s[27].getHeight());
			drawSprite(g, s[27], stage, 0, 40);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		drawSprite(g, s[28], stage, screenWidth - s[28].getWidth(), 0);
		drawNumber(g, 0, coinsShown, screenWidth - 12, 12, Graphics.TOP | Graphics.RIGHT);

		// Fortschritt in der Etappe, rechts am Rand
		Sprite bar = s[29];
		// The bar runs from y 60 to 60 above the bottom: frame 0 on top, frame 1 repeated, and
		// frame 2 at the end.
		int top = 60, bottom = screenHeight - 60, x = screenWidth - bar.getWidth() - 4;
		drawSprite(g, bar, 0, x, top);
		for (int y = top + bar.getHeight(); y < bottom - bar.getHeight(); y += bar.getHeight()) {
			drawSprite(g, bar, 1, x, y);
		}
		drawSprite(g, bar, 2, x, bottom - bar.getHeight());
		// Progress is the climb within the current stage, and counts as full at stage 2. The head
		// rises in step with it, so at 3000 of 6000 it sits halfway up the bar.
		int progress = stage < 2 ? climbed - stage * STAGE_HEIGHT : STAGE_HEIGHT;
		Sprite head = s[30];
		drawSprite(g, head, chosenCharacter(), x + (bar.getWidth() >> 1) - (head.getWidth() >> 1),
				bottom - head.getHeight() - (bottom - top - head.getHeight()) * progress / STAGE_HEIGHT);
	}

	private void paintResult(Graphics g, Sprite[] s) {
		drawPanel(g, s[21], 30, 70, 300, 280);
		int cx = screenWidth >> 1;
		// Text ids T_STAGES plus the stage give 19, 20 or 21.
		drawText(g, T_STAGES + stage, cx, 95);
		drawText(g, T_SCORE, cx, 130);
		drawNumber(g, 1, lastScore, cx, 150, Graphics.TOP | Graphics.HCENTER);
		drawText(g, newBest ? T_NEW_BEST : T_BEST, cx, 205);
		drawNumber(g, 1, SaveData.score, cx, 225, Graphics.TOP | Graphics.HCENTER);
		drawText(g, T_COINS, cx, 280);
		drawSprite(g, s[24], 0, cx - 60, 297);
		drawNumber(g, 1, SaveData.coins, cx, 300, Graphics.TOP | Graphics.HCENTER);
		drawButton(g, againButton, ICON_AGAIN, T_AGAIN);
		drawButton(g, menuButton, ICON_MENU, T_MENU);
	}

	// ---------------------------------------------------------------- Hilfen

	private static void drawImage(Graphics g, int id, int x, int y) {
		g.drawImage(GameResources.images[id], x, y, Graphics.TOP | Graphics.LEFT);
	}

	private void drawCentered(Graphics g, Image image, int y) {
		g.drawImage(image, screenWidth >> 1, y, Graphics.VCENTER | Graphics.HCENTER);
	}

	private static void drawSprite(Graphics g, Sprite sprite, int frame, int x, int y) {
		// The same Sprite objects are drawn in many places, so the transform, frame and position
		// are set again before each paint.
		sprite.setTransform(Sprite.TRANS_NONE);
		sprite.setFrame(frame);
		sprite.setPosition(x, y);
		sprite.paint(g);
	}

	private void drawButton(Graphics g, Rect r, int icon, int text) {
		// Frame 1 while the held pointer is inside the button.
		drawSprite(g, GameResources.sprites[0], pointerDown && r.contains(pointerX, pointerY) ? 1 : 0, r.x, r.y);
		drawSprite(g, GameResources.sprites[4], icon, r.x + 10, r.y + 10);
		// A text id of -1 draws the icon only.
		if (text >= 0) {
			drawString(g, 2, GameResources.texts[0].getText(text), r.x + (r.width >> 1), r.y + r.height + 4,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Fenster aus den 3x3 Teilen von shop_okno.
	 */
	private static void drawPanel(Graphics g, Sprite parts, int x, int y, int w, int h) {
		// Tiles one 3x3 sprite: index 0 for the first row or column, 2 for the tile that reaches
		// the far edge, and 1 in between. The last tile is pulled back to end exactly at the edge.
		// For example, x 30, w 300 with 64-wide parts: columns at 30, 94, 158 and 222, then the
		// last one at 266 instead of 286.
		int pw = parts.getWidth(), ph = parts.getHeight();
		for (int py = y; py < y + h; py += ph) {
			int row = py == y ? 0 : py + ph >= y + h ? 2 : 1;
			int top = Math.min(py, y + h - ph);
			for (int px = x; px < x + w; px += pw) {
				int column = px == x ? 0 : px + pw >= x + w ? 2 : 1;
				drawSprite(g, parts, row * 3 + column, Math.min(px, x + w - pw), top);
			}
		}
	}

	private static void drawText(Graphics g, int id, int x, int y) {
		drawString(g, 2, GameResources.texts[0].getText(id), x, y, Graphics.VCENTER | Graphics.HCENTER);
	}

	private static void drawNumber(Graphics g, int font, int value, int x, int y, int anchor) {
		drawString(g, font, String.valueOf(value), x, y, anchor);
	}

	private static void drawString(Graphics g, int font, String text, int x, int y, int anchor) {
		BitmapFont bitmapFont = GameResources.fonts[font];
		bitmapFont.drawString(g, text.toCharArray(), x, y, anchor);
	}
}
