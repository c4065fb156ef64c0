/*
 * Runs a timed word puzzle: each level deals the letters of one dictionary word as a shuffled row
 * of tiles, and the player reorders them against a clock. init resets shared state and calls
 * startLevel, and a correct submitWord scores the word and starts the next level. update advances
 * the timer and tile motion, and paint draws the row and cursor. The cursor and selectedIndex link
 * the input methods: a selected tile travels with the cursor, swapping with its neighbour at each
 * step. save and load write and read the same fields in the same order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.scene.GameScene;
import sk.minotra.ui.ParticleSystem;
import sk.minotra.ui.RandomUtil;
import sk.minotra.ui.Rect;

public final class TimedWordGame implements GameScene {
	/**
	 * Shared row rectangle. This class only assigns width and x, centring the row; paint also
	 * relies on y and height.
	 */
	public static Rect rowBounds;
	private Vector tiles=new Vector();
	private int selectedIndex;
	private int cursor;
	private int score;
	private int level;
	private int attempts;
	private int elapsedMs;
	private int timeLimitMs;
	private int bestWordScore;
	public String bestWord;
	private static int animFrame;

	public void init() {
		// Tile metrics are static and shared with any other scene, so they are reset on every
		// init. Speed is in 1/256-pixel units per millisecond; with 32-pixel tiles, (32<<8)/120 =
		// 68, about one tile per 120 ms.
		LetterTile.tileSize=Assets.sprites[4].getWidth();
		LetterTile.speed=(LetterTile.tileSize<<8)/120;
		WordDictionary.currentWord="";
		ParticleSystem.clear();
		ParticleEffects.resetSlots();
		score=0;
		level=1;
		attempts=1;
		bestWordScore=0;
		bestWord="";
		animFrame=0;
		startLevel();
	}

	private void startLevel() {
		elapsedMs=0;
		// The time limit drops by level decade: levels 1–9 get 60 s, 10–19 get 45 s, 20–29 get 30
		// s, and 30 and above get 15 s.
		if (level/10==0) timeLimitMs=60000;
		else if (level/10==1) timeLimitMs=45000;
		else if (level/10==2) timeLimitMs=30000;
		else timeLimitMs=15000;

		int minLength;
		int maxLength;
		// The word length range cycles every ten levels. For example, level 12 uses case 2, so 4
		// to 5 letters, under a 45 s limit.
		switch (level%10) {
			case 0:
			case 1:minLength=2;maxLength=4;break;
			case 2:minLength=4;maxLength=5;break;
			case 3:minLength=5;maxLength=5;break;
			case 4:minLength=4;maxLength=5;break;
			case 5:minLength=4;maxLength=6;break;
			case 6:minLength=6;maxLength=6;break;
			case 7:minLength=5;maxLength=6;break;
			case 8:minLength=5;maxLength=7;break;
			case 9:minLength=6;maxLength=7;break;
			default:minLength=2;maxLength=4;break;
		}

		String guaranteed=WordDictionary.generateWord(maxLength,minLength);
		tiles.removeAllElements();
		for (int i=0;i<guaranteed.length();i++) {
			LetterTile tile=new LetterTile((byte)guaranteed.charAt(i));
			// Inserting each letter at a random index among size+1 slots shuffles the word as the
			// row is built, so the row always holds exactly the letters of a real word.
			tiles.insertElementAt(tile, RandomUtil.randomIndex(tiles.size()+1));
		}
		rowBounds.width=guaranteed.length()*LetterTile.tileSize;
		// Centres the row. For example, 5 tiles of 32 px on a 240 px screen gives width 160 and x
		// = 40.
		rowBounds.x=(MainCanvas.screenWidth-rowBounds.width)>>1;
		selectedIndex=-1;
		cursor=0;
	}
	public void update(long elapsedMillis) {
		// A frame gap of a second or more is skipped, so a stall neither moves tiles nor eats into
		// the time limit; particles still advance.
		if (elapsedMillis<1000) {
			LetterTile.delta=elapsedMillis*LetterTile.speed;
			elapsedMs+=elapsedMillis;
			for (int i=0;i<tiles.size();i++) ((LetterTile)tiles.elementAt(i)).update();
		}
		ParticleSystem.update();
		ParticleEffects.updateParticles();
	}
	public void paint(Graphics g) {
		g.setClip(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height);
		Sprite sprite=Assets.sprites[4];	// tile plates
		Sprite letters=Assets.sprites[25];	// letter glyphs
		for (int i=0;i<tiles.size();i++){
			int x=rowBounds.x+i*LetterTile.tileSize;
			// The plate frame is one higher for the selected tile. Offsets are fixed-point, so >>8
			// turns them into pixels.
			sprite.setFrame(((LetterTile)tiles.elementAt(i)).getFrame()+(selectedIndex==i?1:0));
			sprite.setPosition(x+(((LetterTile)tiles.elementAt(i)).offsetX>>8), rowBounds.y);
			sprite.paint(g);
			letters.setFrame(((LetterTile)tiles.elementAt(i)).getLetter()-'A');
			letters.setPosition(x+(((LetterTile)tiles.elementAt(i)).offsetX>>8), rowBounds.y);
			letters.paint(g);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (cursor>=0) {
			int cx=rowBounds.x+cursor*LetterTile.tileSize+(LetterTile.tileSize>>1);
			int cy=rowBounds.y+(LetterTile.tileSize>>1);
			sprite=Assets.sprites[28];	// animated cursor
			// animFrame cycles 0–7, so each of the four cursor frames shows for two paints.
			sprite.setFrame(animFrame/2);
			sprite.setPosition(cx-(sprite.getWidth()>>1), cy-(sprite.getHeight()>>1));
			sprite.paint(g);
			animFrame=(animFrame+1)%8;
		}
		ParticleSystem.paint(g);
		ParticleEffects.paintParticles(g);
	}
	public void moveLeft() {
		if (cursor<0) return;
		if (cursor>0) {
			cursor--;
			// Swaps the held tile one slot left. The offsets draw both tiles at their previous
			// positions, one tile-width away from their new slots.
			if (selectedIndex>=0) {
				Object selected=tiles.elementAt(selectedIndex);
				tiles.removeElementAt(selectedIndex);
				tiles.insertElementAt(selected, cursor);
				selectedIndex--;
				((LetterTile)tiles.elementAt(cursor)).offsetX=(LetterTile.tileSize<<8);
				((LetterTile)tiles.elementAt(cursor+1)).offsetX=-(LetterTile.tileSize<<8);
			}
		}
	}
	public void moveRight() {
		if (cursor<0) return;
		if (cursor<(tiles.size()-1)) {
			cursor++;
			// Mirror of moveLeft: the held tile moves right and both swapped tiles start drawn at
			// their former slots.
			if (selectedIndex>=0) {
				Object selected=tiles.elementAt(selectedIndex);
				tiles.removeElementAt(selectedIndex);
				tiles.insertElementAt(selected, cursor);
				selectedIndex++;
				((LetterTile)tiles.elementAt(cursor)).offsetX=-(LetterTile.tileSize<<8);
				((LetterTile)tiles.elementAt(cursor-1)).offsetX=(LetterTile.tileSize<<8);
			}
		}
	}
	public void select() {
		// A negative cursor turns select into a word submission; otherwise it toggles holding the
		// tile under the cursor.
		if (cursor<0) {
			submitWord();
			return;
		}
		if (selectedIndex<0) {
			selectedIndex=cursor;
		} else {
			selectedIndex=-1;
		}
	}
	public int getLevel() {
		return level;
	}
	public int getTimeRating() {
		// Maps the current limit to a rating; the 15 s limit and any other value give 0.
		if (timeLimitMs==30000) return 1;
		if (timeLimitMs==45000) return 2;
		if (timeLimitMs==60000) return 3;
		return 0;
	}
	public int getElapsedSeconds() {
		// Clamped below the limit, so with 60000 ms the display stops at 59.
		if (elapsedMs<timeLimitMs) return elapsedMs/1000;
		return (timeLimitMs-1)/1000;
	}
	public int getScore() {
		return score;
	}
	public boolean isTimeUp() {
		if (elapsedMs>=timeLimitMs) return true;
    return false;
	}
	public void submitWord() {
		// The word is read in the row's current order. A rejected word changes nothing, and the
		// player keeps rearranging.
		byte[] letters=new byte[tiles.size()];
		for (int i=0;i<tiles.size();i++) letters[i]=((LetterTile)tiles.elementAt(i)).getLetter();
		if (WordDictionary.checkWord(letters)) {
			// Reads the score WordDictionary holds after the check that just passed.
			score+=WordDictionary.wordScore;
			if (WordDictionary.wordScore>bestWordScore) {
				bestWordScore=WordDictionary.wordScore;
				bestWord=WordDictionary.currentWord;
			}
			level++;
			startLevel();
		}
	}

	public void pressAt(int x) {
		// Integer division maps a pixel x to a slot; the pressed tile becomes held at once.
		cursor=(x-rowBounds.x)/LetterTile.tileSize;
		selectedIndex=cursor;
	}
	public void dragTo(int x) {
		// Each call moves the held tile at most one slot toward the pointer, so a fast drag
		// catches up over several calls.
		int newIndex=(x-rowBounds.x)/LetterTile.tileSize;
		if (selectedIndex>newIndex) {
			moveLeft();
		} else if (selectedIndex<newIndex) {
			moveRight();
		}
	}
	public void releaseSelection() {
		selectedIndex=-1;
	}
	public void load(DataInputStream is) throws IOException {
		selectedIndex=is.readInt();
		cursor=is.readInt();
		score=is.readInt();
		level=is.readInt();
		attempts=is.readInt();
		elapsedMs=is.readInt();
		timeLimitMs=is.readInt();
		bestWordScore=is.readInt();
		bestWord=is.readUTF();
		animFrame=0;
		int tcount=is.readInt();
		tiles.removeAllElements();
		for (int i=0;i<tcount;i++) {
			LetterTile t=new LetterTile();
			t.load(is);
			tiles.addElement(t);
		}
		// Row geometry is not stored, so it is rebuilt from the loaded tile count. The cursor
		// animation restarts from frame 0.
		rowBounds.width=tiles.size()*LetterTile.tileSize;
		rowBounds.x=(MainCanvas.screenWidth-rowBounds.width)>>1;
	}
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(selectedIndex);
		os.writeInt(cursor);
		os.writeInt(score);
		os.writeInt(level);
		os.writeInt(attempts);
		os.writeInt(elapsedMs);
		os.writeInt(timeLimitMs);
		os.writeInt(bestWordScore);
		os.writeUTF(bestWord);
		os.writeInt(tiles.size());
		for (int i=0;i<tiles.size();i++) {
			((LetterTile)tiles.elementAt(i)).save(os);
		}
	}
	public void saveExtra(DataOutputStream dos) {
	}
}
