/*
 * Runs a word-unscrambling game in which each level picks a word and shuffles its letters into a
 * single row of tiles. The player reorders the tiles by picking one up and moving it along the
 * row, until submitWord accepts the order. A correct word adds its score, raises the level and
 * calls setupLevel, which uses the level to choose the word length range and the time limit. The
 * cursor is a tile index, or negative when it sits on the submit position. update accumulates the
 * elapsed time that getTimer and isTimeOut report, and readState and writeState save and restore
 * the whole row.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.game.ParticleSystem;
import sk.minotra.game.RandomUtil;
import sk.minotra.game.Rect;
import sk.minotra.screen.GameScreen;



public final class WordRowScreen implements GameScreen {
    /**
     * Letter tiles in on-screen order, left to right.
     */
    private Vector tiles; 
    /**
     * Index of the carried tile, or -1. While it is set it equals cursor, and the move methods
     * shift both together.
     */
    private int selectedIdx;
    /**
     * Tile index, or negative after moveCursorBack subtracts the row length: 2 in a 5-letter row
     * becomes -3. A negative cursor means the submit position.
     */
    public int cursor;

    private int score;
    private int level;
    private int stage;
    /**
     * Milliseconds spent on the current level; setupLevel resets it.
     */
    private int timer;
    private int levelTimeLimit;
    private int hiScore;
    
    public String hiScoreWord;
    private static int anim;
    /**
     * Row rectangle, shared by all instances and resized by setupLevel and readState to fit the
     * word.
     */
    public static Rect area;


    public WordRowScreen()
    {
        tiles =new Vector();
    }

    public final void startGame()
    {
        LetterTile.cell = ((Layer)GameResources.sprites[4]).getWidth();
        // Speed in 1/256 pixels per millisecond, chosen so a tile slides one cell in 120 ms.
        LetterTile.move = (LetterTile.cell << 8) / 120;

        Messages.currentWord = "";
        ParticleSystem.clearAll();
        ParticleEffects.clearAll();
        
        score = 0;
        level = 1;
        stage = 1;

        hiScore = 0;
        hiScoreWord = "";

        this.anim = 0;
        setupLevel();
    }


    private void setupLevel()
    {
        int min = 2;
        int max = 4;

        timer = 0;

        // The tens digit of the level sets the time limit: levels 1-9 get 60 s, 10-19 get 45 s,
        // 20-29 get 30 s, and 30 onward get 15 s.
        if (level / 10 == 0)
            levelTimeLimit = 60000;
        else if (level / 10 == 1)
            levelTimeLimit = 45000;
        else if (level / 10 == 2)
            levelTimeLimit = 30000;
        else
            levelTimeLimit = 15000;

        // The units digit sets the word length range, cycling every ten levels; level 13, for
        // example, asks for exactly five letters within 45 s.
        switch (level % 10) {
        case 0:
        case 1:
            min = 2;
            max = 4;
            break;
        case 2:
            min = 4;
            max = 5;
            break;
        case 3:
            min = 5;
            max = 5;
            break;
        case 4:
            min = 4;
            max = 5;
            break;
        case 5:
            min = 4;
            max = 6;
            break;
        case 6:
            min = 6;
            max = 6;
            break;
        case 7:
            min = 5;
            max = 6;
            break;
        case 8:
            min = 5;
            max = 7;
            break;
        case 9:
            min = 6;
            max = 7;
            break;
        }

        // pickWord takes the maximum length first, then the minimum.
        String challange = Messages.pickWord(max, min);
        tiles.removeAllElements();
        for (int current = 0; current < challange.length(); current++) {
            LetterTile t = new LetterTile((byte)challange.charAt(current));
            // Inserting each letter at a random position from 0 to the current size builds a
            // random permutation of the word.
            tiles.insertElementAt(t, RandomUtil.randomIndex(tiles.size() + 1));
        }
		

        area.width = challange.length() * LetterTile.cell;
        // Subtraction binds tighter than the shift, so this centres the row at (width -
        // area.width) / 2.
        area.x = GameCanvas.width - area.width >> 1;
        selectedIdx = -1;
        cursor = 0;
    }

    public final void update(long delta)
    {
        if (delta < 1000) {
            LetterTile.delta_ms = delta * LetterTile.move;

            // The timer only advances on frames shorter than one second, so a long pause does not
            // use up level time.
            timer += delta;

            for (int current = 0; current < tiles.size(); current++)
                ((LetterTile) tiles.elementAt(current)).animate();
        }

        ParticleSystem.update();
        ParticleEffects.update();
        
    }

    public final void paint(Graphics g)
    {
        Sprite sprite = GameResources.sprites[4];
        Sprite sprite2 = GameResources.sprites[25];
        int x, i;

        g.setClip(area.x, area.y, area.width, area.height);

        for (i = 0; i < tiles.size(); i++) {
            x = area.x + LetterTile.cell * i;

            // The carried tile is drawn with its highlighted frame.
            sprite.setFrame(((LetterTile) tiles.elementAt(i)).getFrameStep() + ((selectedIdx == i) ? 1 : 0));
            // offset_x is in 1/256 pixels and slides a swapped tile back into its cell.
            sprite.setPosition(x + (((LetterTile) tiles.elementAt(i)).offset_x >> 8), area.y);
            sprite.paint(g);

            sprite2.setFrame(((LetterTile) tiles.elementAt(i)).getLetter() - 'A');
            sprite2.setPosition(x + (((LetterTile) tiles.elementAt(i)).offset_x >> 8), area.y);
            sprite2.paint(g);
        }


        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        int tempx0, tempy0;
        Sprite sprite3;
        if (cursor >= 0) {
            tempx0 = (area.x + (LetterTile.cell * cursor)) + (LetterTile.cell >> 1);
            tempy0 = area.y + (LetterTile.cell >> 1);

            sprite3 = GameResources.sprites[28];
            sprite3.setFrame(anim / 2);
            sprite3.setPosition(
                        tempx0 - (((Layer) sprite3).getWidth() >> 1),
                        tempy0 - (((Layer) sprite3).getHeight() >> 1));
            sprite3.paint(g);

            anim = (anim + 1) % 8;
        }

        ParticleSystem.render(g);
        ParticleEffects.render(g);


	}

    
    
    /**
     * Moves the cursor one tile left; a carried tile moves with it and swaps places with its left
     * neighbour. The offsets draw both tiles at their old cells first, one cell right and one cell
     * left, so both then slide into place.
     */
    public final void moveTileLeft()
    {
        Object o;

        if (cursor < 0)
            return;

        if (cursor > 0) {
            cursor--;
        } else
            return;

        if (selectedIdx >= 0) {
            o = tiles.elementAt(selectedIdx);
            tiles.removeElementAt(selectedIdx);
            tiles.insertElementAt(o, cursor);
            selectedIdx--;

            ((LetterTile) tiles.elementAt(cursor)).offset_x = (LetterTile.cell << 8);
            ((LetterTile) tiles.elementAt(cursor + 1)).offset_x = -(LetterTile.cell << 8);
        }
    }

    /**
     * Mirror of moveTileLeft: the carried tile swaps with its right neighbour, and both start
     * drawn at their previous cells.
     */
    public final void moveTileRight()
    {

        if (cursor < 0) {
            return;
        }

        if (cursor < tiles.size() - 1) {
            cursor++;
        } else
            return;


        if (selectedIdx >= 0) {
            Object o = tiles.elementAt(selectedIdx);
            tiles.removeElementAt(selectedIdx);
            tiles.insertElementAt(o, cursor);

            selectedIdx++;
            ((LetterTile) tiles.elementAt(cursor)).offset_x = -(LetterTile.cell << 8);
            ((LetterTile) tiles.elementAt(cursor - 1)).offset_x = (LetterTile.cell << 8);
        }
    }

    /**
     * Moves the cursor off the row to the submit position while keeping the index recoverable by
     * moveCursorForward.
     */
    public final void moveCursorBack()
    {
        if (cursor >= 0)
            cursor -= tiles.size();
    }

    public final void moveCursorForward()
    {
        if (cursor < 0)
            cursor += tiles.size();

    }

    /**
     * On the submit position this submits the word; on a tile it picks up or drops that tile.
     */
    public final void toggleSelect()
    {
        if (cursor < 0) {
            submitWord();
            return;
        }

        if (selectedIdx < 0)
            selectedIdx = cursor;
        else
            selectedIdx = -1;
    }

    public final int getLevel()
    { return level; }

    /**
     * Encodes the time limit: 3 for 60 s, 2 for 45 s, 1 for 30 s, and 0 for anything else.
     */
    public final int getTimerCapt()
    {
        if (levelTimeLimit == 30000) return 1;
        if (levelTimeLimit == 45000) return 2;
        if (levelTimeLimit == 60000) return 3;
        return 0;
    }

    /**
     * Elapsed whole seconds, capped one below the limit, so a 60000 ms limit shows at most 59.
     */
    public final int getTimer()
    {
        if (timer < levelTimeLimit)
            return timer / 1000;
        else
            return ((levelTimeLimit - 1) / 1000);
    }

    public final int getScore()
    { return score; }

    public final boolean isTimeOut()
    {
        if (timer >= levelTimeLimit)
            return true;
        else
            return false;
    }

    /**
     * Checks the letters in their current order. On success it adds the score, keeps the
     * best-scoring word and starts the next level; otherwise nothing changes.
     */
    public final void submitWord()
    {
        byte[] challange = new byte[tiles.size()];
        for (int current = 0; current < tiles.size(); current++)
            challange[current] = ((LetterTile) tiles.elementAt(current)).getLetter();

        if (Messages.checkWord(challange)) {
            score += Messages.wordScore;

            if (Messages.wordScore > hiScore) {
                hiScore = Messages.wordScore;
                hiScoreWord = Messages.currentWord;
            }

            level++;
            setupLevel();
        }
    }

    
    
    /**
     * Maps an x coordinate to a tile index and picks that tile up at once for dragging.
     */
    public final void setCursorFromX(int x)
    {
        cursor = (x - area.x) / LetterTile.cell;
        selectedIdx = cursor;
    }

    /**
     * Moves the carried tile one cell toward the tile under x on each call, so a drag across
     * several cells needs several calls.
     */
    public final void dragTileTo(int x)
    {
        int dstIdx = (x - area.x) / LetterTile.cell;

        if (selectedIdx > dstIdx)
            moveTileLeft();
        else if (selectedIdx < dstIdx)
            moveTileRight();
    }

    public final void clearSelection()
    {
        selectedIdx = -1;
    }

    /**
     * Reads fields in the order writeState writes them, then rebuilds the row and recomputes area
     * from the tile count.
     */
    public final void readState(DataInputStream dis) throws IOException
    {
        selectedIdx = dis.readInt();
        cursor = dis.readInt();
        score = dis.readInt();
        level = dis.readInt();
        stage = dis.readInt();
        timer = dis.readInt();
        levelTimeLimit = dis.readInt();
        hiScore = dis.readInt();
        hiScoreWord = dis.readUTF();
        anim = 0;

        int size = dis.readInt();
        tiles.removeAllElements();
        for (int i = 0; i < size; i++) {
            LetterTile t = new LetterTile();
            t.readState(dis);
            tiles.addElement(t);
        }
        area.width = tiles.size() * LetterTile.cell;
        area.x = (GameCanvas.width - area.width) >> 1;
    }

    public final void writeState(DataOutputStream dos) throws IOException
    {
        dos.writeInt(selectedIdx);
        dos.writeInt(cursor);
        dos.writeInt(score);
        dos.writeInt(level);
        dos.writeInt(stage);
        dos.writeInt(timer);
        dos.writeInt(levelTimeLimit);
        dos.writeInt(hiScore);
        dos.writeUTF(hiScoreWord);

        // The tile count comes before the tiles so readState knows how many to read.
        dos.writeInt(tiles.size());
        for (int i = 0; i < tiles.size(); i++)
            ((LetterTile) tiles.elementAt(i)).writeState(dos);
    }

    public final void writeExtra(DataOutputStream dos)
    {
    }
}
