/*
 * Runs a 5×5 letter grid in which the player chains adjacent tiles into words. Cells are indexed
 * row*5+column. The chain is kept as tile objects in selection order, and each tile records a link
 * code that paint draws toward the next tile. Each tap goes through submitWord, which either
 * extends, trims or restarts the chain, or scores it when the chain's last tile is tapped again.
 * Scored tiles drop out of their columns, the tiles above fall, and reset tiles refill from the
 * top. The 30 most recent accepted words are kept, and repeating one is refused.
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

public final class WordGrid implements GameScene {
	public static Rect gridBounds;
	private LetterTile[] cells=new LetterTile[25];
	private Vector selectedCells=new Vector();
	public int cursor;
	private int score;
	private boolean unused;
	public int chainCount;
	private int bestWordScore;
	public String bestWord;
	private static int animFrame;
	/**
	 * Words accepted so far, oldest first, capped at 30 entries.
	 */
	private Vector usedWords=new Vector();

	public void init() {
		LetterTile.tileSize=Assets.sprites[4].getWidth();
		LetterTile.speed=(LetterTile.tileSize<<8)/120;
		WordDictionary.currentWord="";
		ParticleSystem.clear();
		ParticleEffects.resetSlots();
		for (int i=0;i<25;i++) cells[i]=new LetterTile();
		score=0;
		// 12 is the centre cell, row 2 column 2.
		cursor=12;
		unused=false;
		selectedCells.removeAllElements();
		usedWords.removeAllElements();
		bestWordScore=0;
		bestWord="";
		chainCount=0;
		animFrame=0;
	}
	public void update(long elapsedMillis) {
		// Frames of a second or more are dropped whole, particles included.
		if (elapsedMillis<1000) {
			LetterTile.delta=elapsedMillis*LetterTile.speed;
			for (int i=0;i<25;i++) cells[i].update();
			ParticleSystem.update();
			ParticleEffects.updateParticles();
		}
	}
	public void paint(Graphics g) {
		g.setClip(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
		Sprite sprite=Assets.sprites[4];	// tile plates
		Sprite letters=Assets.sprites[25];	// letter glyphs
		Sprite linkSprite=Assets.sprites[26];	// links between chained tiles
		for (int i=0;i<cells.length;i++){
			int x=gridBounds.x+(i%5)*LetterTile.tileSize;
			int y=gridBounds.y+(i/5)*LetterTile.tileSize;
			sprite.setFrame(cells[i].getFrame()+(selectedCells.contains(cells[i])?1:0));
			sprite.setPosition(x, y+(cells[i].offsetY>>8));
			sprite.paint(g);
			letters.setFrame(cells[i].getLetter()-'A');
			letters.setPosition(x, y+(cells[i].offsetY>>8));
			letters.paint(g);
		}
		for (int i=0;i<cells.length;i++) {
			// Link codes are stored on the earlier tile of a pair and name the side facing the
			// next tile: 1 draws on the left edge, 2 on the right, 3 on the top and 4 on the
			// bottom, each centred along that edge.
			switch(cells[i].getLink()) {
				case 1:{
					int x=gridBounds.x+(i%5)*LetterTile.tileSize;
					int y=gridBounds.y+(i/5)*LetterTile.tileSize;
					linkSprite.setFrame(1);
					linkSprite.setPosition(x-(linkSprite.getWidth()>>1), y+((LetterTile.tileSize-linkSprite.getHeight())>>1));
					linkSprite.paint(g);
				}
				break;
				case 2:{
					int x=gridBounds.x+(i%5)*LetterTile.tileSize;
					int y=gridBounds.y+(i/5)*LetterTile.tileSize;
					linkSprite.setFrame(0);
					linkSprite.setPosition(x+LetterTile.tileSize-(linkSprite.getWidth()>>1), y+((LetterTile.tileSize-linkSprite.getHeight())>>1));
					linkSprite.paint(g);
				}
				break;
				case 3:{
					int x=gridBounds.x+(i%5)*LetterTile.tileSize;
					int y=gridBounds.y+(i/5)*LetterTile.tileSize;
					linkSprite.setFrame(2);
					linkSprite.setPosition(x+((LetterTile.tileSize-linkSprite.getWidth())>>1), y-(linkSprite.getHeight()>>1));
					linkSprite.paint(g);
				}
				break;
				case 4:{
					int x=gridBounds.x+(i%5)*LetterTile.tileSize;
					int y=gridBounds.y+(i/5)*LetterTile.tileSize;
					linkSprite.setFrame(3);
					linkSprite.setPosition(x+((LetterTile.tileSize-linkSprite.getWidth())>>1), y+LetterTile.tileSize-(linkSprite.getHeight()>>1));
					linkSprite.paint(g);
				}
				break;
			}
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (cursor>=0) {
			int cx=gridBounds.x+(cursor%5)*LetterTile.tileSize+(LetterTile.tileSize>>1);
			int cy=gridBounds.y+(cursor/5)*LetterTile.tileSize+(LetterTile.tileSize>>1);
			sprite=Assets.sprites[28];	// animated cursor
			sprite.setFrame(animFrame/2);
			sprite.setPosition(cx-(sprite.getWidth()>>1), cy-(sprite.getHeight()>>1));
			sprite.paint(g);
			animFrame=(animFrame+1)%8;
		}
		ParticleEffects.paintParticles(g);
		ParticleSystem.paint(g);
	}
	public void moveDown() {
		if (cursor<0) return;
		// Stops on the bottom row, for indexes 20–24.
		if (cursor<(cells.length-5)) {
			cursor+=5;
		}
	}
	public void touchAt(int x, int y) {
		int newCursor=(x-gridBounds.x)/LetterTile.tileSize;
		newCursor+=5*((y-gridBounds.y)/LetterTile.tileSize);
		// A touch just below the grid is clamped to the bottom row. Touching a tile already in the
		// chain does nothing here.
		if (newCursor>=25) {
			newCursor-=5;
		}
		cursor=newCursor;
		if (!selectedCells.contains(cells[cursor])) submitWord();
	}
	// Returns true when the finished word had already been used.
	public boolean submitWord() {
		boolean alreadyUsed=false;
		if (cursor>=0) {
			if (selectedCells.size()>0) {
				// Tapping the chain's last tile again ends the word and tests it.
				if (selectedCells.lastElement()==cells[cursor]) {
					// an already used word is rejected like an invalid one
					if (WordDictionary.checkWord(selectedCodes())&&!(alreadyUsed=usedWords.contains(WordDictionary.currentWord))) {
						usedWords.addElement(WordDictionary.currentWord);
						// Drops the oldest entry, so a word can be scored again once 30 newer
						// words are accepted.
						if (usedWords.size()>30) usedWords.removeElementAt(0);
						score+=WordDictionary.wordScore;
						if (WordDictionary.wordScore>bestWordScore) {
							bestWordScore=WordDictionary.wordScore;
							bestWord=WordDictionary.currentWord;
						}
						chainCount++;
						// Scanning row by row from the top means any chained tile above a lower
						// one is already removed before the lower one's column shifts down.
						for (int i=0;i<25;i++) {
							if (selectedCells.contains(cells[i])) {
								LetterTile removed=cells[i];
								// Everything above the removed tile moves down one row and is
								// given a one-tile upward offset, so it is drawn at its old row.
								for (int j=i;j>=5;j-=5) {
									cells[j]=cells[j-5];
									cells[j].offsetY-=(LetterTile.tileSize<<8);
								}
								int sx=gridBounds.x+(i%5)*LetterTile.tileSize;
								int sy=gridBounds.y+(i/5)*LetterTile.tileSize;
								ParticleEffects.spawnParticle(removed.getLetter(), removed.getFrame(), sx, sy, RandomUtil.randomBetween(300, 100), -RandomUtil.randomIndex(200)+200, 0, RandomUtil.randomIndex(100)+100);
								for (int j=0;j<7;j++) {
									ParticleSystem.spawn(sx+LetterTile.halfSize, sy+LetterTile.halfSize, RandomUtil.randomBetween(Constants.sparkSpeedMax,Constants.sparkSpeedMin), RandomUtil.randomBetween(Constants.sparkSpeedMax,Constants.sparkSpeedMin), 0, Constants.sparkSize, 0xffffff, RandomUtil.randomBetween(20,10));
								}
								selectedCells.removeElement(removed);
								removed.reset();
								int col=i%5;
								// The refilled top tile copies the offset of the tile now below
								// it, stacking above it. For example, removing cell 11 shifts
								// cells 6 and 1 down with offsets −T, so the new tile at cell 1 is
								// drawn at −T, above the clipped grid.
								removed.offsetY=(cells[col].offsetY==0)?-(LetterTile.tileSize<<8):cells[col].offsetY;
								cells[col]=removed;
							}
						}
					} else {
						selectedCells.removeAllElements();
						for (int i=0;i<25;i++) cells[i].setLink((byte)0);
					}
				} else if (selectedCells.contains(cells[cursor])) {
					// Tapping an earlier chain tile trims the chain back to it and clears the new
					// last tile's link, which pointed at a dropped tile.
					for (;;) {
						if (selectedCells.lastElement()==cells[cursor]) break;
						selectedCells.removeElement(selectedCells.lastElement());
						((LetterTile)selectedCells.lastElement()).setLink((byte)0);
					}
				} else if ((selectedCells.size()<7)&&(cursor%5<4)&&(cells[1+cursor]==selectedCells.lastElement())) {
					cells[1+cursor].setLink((byte)1);
					selectedCells.addElement(cells[cursor]);
				} else if ((selectedCells.size()<7)&&(cursor%5>0)&&(cells[cursor-1]==selectedCells.lastElement())) {
					cells[cursor-1].setLink((byte)2);
					selectedCells.addElement(cells[cursor]);
				} else if ((selectedCells.size()<7)&&(cursor<(5*4))&&(cells[cursor+5]==selectedCells.lastElement())) {
					cells[cursor+5].setLink((byte)3);
					selectedCells.addElement(cells[cursor]);
				} else if ((selectedCells.size()<7)&&(cursor>=5)&&(cells[cursor-5]==selectedCells.lastElement())) {
					cells[cursor-5].setLink((byte)4);
					selectedCells.addElement(cells[cursor]);
				} else {
					// A non-adjacent tap starts a new chain at the tapped cell and clears all
					// links.
					selectedCells.removeAllElements();
					for (int i=0;i<25;i++) cells[i].setLink((byte)(0));
					selectedCells.addElement(cells[cursor]);
				}
			} else {
				selectedCells.addElement(cells[cursor]);
			}
			// Refreshes the dictionary's current word and score for the chain, or blanks them when
			// it is empty, as after a scored word.
			if (selectedCells.size()>0) {
				WordDictionary.checkWord(selectedCodes());
			} else {
				WordDictionary.currentWord="";
				WordDictionary.wordScore=0;
			}
		}
		return alreadyUsed;
	}
	private byte[] selectedCodes() {
		// Letter codes in chain order.
		byte[] b=new byte[selectedCells.size()];
		for (int i=0;i<selectedCells.size();i++) {
			b[i]=((LetterTile)selectedCells.elementAt(i)).getLetter();
		}
		return b;
	}
	public int getScore() {
		return score;
	}
	public void load(DataInputStream is) throws IOException {
		cursor=is.readInt();
		score=is.readInt();
		unused=is.readBoolean();
		bestWordScore=is.readInt();
		bestWord=is.readUTF();
    for (int i=0;i<25;i++) cells[i].load(is);
		// Chain tiles are saved as cell indexes and turned back into references to the loaded
		// cells.
		int selSize=is.readInt();
		for (int i=0;i<selSize;i++) {
			int elem=is.readInt();
			selectedCells.addElement(cells[elem]);
		}
		int usedSize=is.readInt();
		for (int i=0;i<usedSize;i++) {
			String word=is.readUTF();
			usedWords.addElement(word);
		}
		// Re-checks the chain so the dictionary shows its word again.
		WordDictionary.checkWord(selectedCodes());
		animFrame=0;
	}
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(cursor);
		os.writeInt(score);
		os.writeBoolean(unused);
		os.writeInt(bestWordScore);
		os.writeUTF(bestWord);
    for (int i=0;i<25;i++) cells[i].save(os);
		os.writeInt(selectedCells.size());
		for (int i=0;i<selectedCells.size();i++) {
			// Tiles are matched by identity to find each one's cell index.
			for (int j=0;j<25;j++) if (selectedCells.elementAt(i)==cells[j]) {
				os.writeInt(j);
			}
		}
		os.writeInt(usedWords.size());
		for (int i=0;i<usedWords.size();i++) {
			os.writeUTF((String)usedWords.elementAt(i));
		}
	}
	public void saveExtra(DataOutputStream dos) {
	}
}
