/*
 * Runs an 8 by 8 tile-matching game in five modes. setup fills the board and sets each mode's
 * clock and goals. The move and fire methods drive a cursor that swaps neighbouring tiles, and
 * update advances a state machine each frame that checks matches, collapses columns and decides
 * the next turn. Matches of three or more go through removeTile, which scores and sets off the
 * effects of special tile kinds, and setState recomputes the hint or ends the game whenever the
 * board returns to waiting for input. Effect and path data live in the static Flashes, Glows, Draw
 * and Chain helpers; setup must run before load, and save, load and saveDefault share one field
 * order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.api.Game;
import sk.minotra.effects.Draw;
import sk.minotra.util.Rect;
import sk.minotra.util.Rnd;

public final class PuzzleBoard implements Game {

    /**
     * The state constants drive the switch in update; only READY accepts fire and skip, while
     * READY, COUNTER and ANIMATE accept cursor moves.
     */
    private static final int STATE_APPEAR = 0;
    private static final int STATE_ANIMATE = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_CLICKED = 3;
    private static final int STATE_CLICKED_NOMATCH = 4;
    private static final int STATE_COUNTER = 5;
    private static final int STATE_LEVEL_DONE = 6;
    private static final int STATE_GAME_OVER = 7;
    private static final int STATE_ADDBLOCKER = 8;
    /**
     * The mode constants pick the timing and goal rules used by setup, checkTime, addScore, skip
     * and the end-of-cascade check in update.
     */
    private static final int MODE_FIXED = 0;
    private static final int MODE_COUNT = 1;
    private static final int MODE_LEVEL = 2;
    private static final int MODE_SINGLE = 3;
    private static final int MODE_TIMED = 4;
    /**
     * Static, so shared by every board: the milliseconds MODE_COUNT adds per point value and combo
     * step in addScore; every other mode sets it to zero.
     */
    private static int scale;
    /**
     * Cells are indexed row by row: index i is row i / 8 and column i % 8, so 27 is row 3, column
     * 3, and its neighbours are i - 1, i + 1, i - 8 and i + 8.
     */
    private Tile[] tiles = new Tile[64];
    /**
     * One slot per column holds a bottom-row kind-6 tile that has been lifted off the board and is
     * still flying; update steps it and empties the slot once it has fallen far enough.
     */
    private Tile[] counter = new Tile[8];
    /**
     * Board rectangle in screen pixels, eight tiles wide and high; a cell is drawn at area.x +
     * column * Tile.size, area.y + row * Tile.size.
     */
    private Rect area;
    private int state;
    private int mode;
    private int level;
    /**
     * Milliseconds played, summed by checkTime.
     */
    private long time;
    private int points;
    /**
     * Score multiplier: reset to 1 on entering READY and raised by one each time a collapse starts
     * another cascade step.
     */
    private int combo;
    /**
     * Cell of a tile that can form a line with one move, or -1 when setState found none; skip
     * moves the cursor there.
     */
    private int hint;
    /**
     * Cursor blink counter: cycles 0 to 3 while a tile is selected, and paint shows frame toggle %
     * 2.
     */
    private int toggle;
    /**
     * timeLeft against timeNeed is the progress bar, counted in milliseconds except in MODE_FIXED,
     * where it gathers points; getProgress scales it to 0..256.
     */
    private long timeLeft;
    private long timeNeed;
    /**
     * Count of cleared kind-7 blockers or lifted kind-6 tiles, compared with blockersNeed and
     * shown by getInfoText.
     */
    private int blockers;
    private int blockersNeed;
    /**
     * Sets the odds for spawning new kind-6 and kind-7 tiles; only MODE_LEVEL and MODE_SINGLE
     * assign it in setup.
     */
    private int colors;
    /**
     * Milliseconds not yet spent on tile steps, which update takes in 50 ms ticks.
     */
    private int timer;
    /**
     * Set once the end animation has finished; update then does nothing, and isGameOver or
     * isLevelComplete report the result.
     */
    private boolean end;
    /**
     * current is the cursor cell; during a swap next is the other cell of the pair.
     */
    private int current;
    private int next;
    private boolean selected;
    /**
     * Number of colours drawn for new tiles, from 4 to 7 depending on the level.
     */
    private int levelPart;
    /**
     * Set on entering READY and cleared by extraTime, so in MODE_LEVEL the first cascade that
     * settles after a turn raises the blockers once.
     */
    private boolean extraTime;
    /**
     * Set by the first skip of a turn so the time cost is taken only once; entering READY clears
     * it.
     */
    private boolean cheated;

    /**
     * Chain, Flashes, Glows and Draw are static, so they are reset here to drop data left by the
     * previous board.
     */
    public final void setup(int gameMode, int level, int score) {
        Chain.begin(0);
        this.mode = gameMode;
        this.level = level;
        this.points = score;
        this.cheated = false;
        this.toggle = 1;
        boolean small = false;
        // On the listed screen sizes the board is placed just below sprites[19] instead of being
        // centred vertically.
        if (MainCanvas.screenHeight == 854 || MainCanvas.screenHeight == 800 || MainCanvas.screenHeight == 696 || MainCanvas.screenHeight == 960) {
            small = true;
        }
        if (MainCanvas.screenHeight == 348 || MainCanvas.screenHeight == 432) {
            small = true;
        }
        if (MainCanvas.screenHeight == 640 && MainCanvas.screenWidth == 360) {
            small = true;
        }
        if (MainCanvas.screenHeight == 480 && MainCanvas.screenWidth == 320) {
            small = true;
        }
        if (MainCanvas.screenHeight == 400 && MainCanvas.screenWidth == 240) {
            small = true;
        }
        if (small) {
            // Subtraction binds tighter than the shift, so x is the centring margin (screenWidth -
            // 8 * Tile.size) / 2.
            this.area = new Rect(MainCanvas.screenWidth - (Tile.size << 3) >> 1, Resources.sprites[19].getHeight(), Tile.size << 3, Tile.size << 3);
        } else {
            this.area = new Rect(MainCanvas.screenWidth - (Tile.size << 3) >> 1, MainCanvas.screenHeight - (Tile.size << 3) >> 1, Tile.size << 3, Tile.size << 3);
        }
        this.timer = 0;
        this.current = 27;
        this.selected = false;
        this.time = 0;
        this.state = STATE_APPEAR;
        this.end = false;
        this.combo = 1;
        this.hint = -1;
        Flashes.reset();
        Glows.reset();
        Draw.reset();
        // Levels 1 and 2 draw from 4 colours, 3 and 4 from 5, 5 and 6 from 6, and 7 and up from 7.
        if (this.level > 6) {
            this.levelPart = 7;
        } else if (this.level > 4) {
            this.levelPart = 6;
        } else if (this.level > 2) {
            this.levelPart = 5;
        } else {
            this.levelPart = 4;
        }
        switch (this.mode) {
            case MODE_FIXED:
                scale = 0;
                // MODE_FIXED measures points rather than time: level 1 needs 500 * 3 * 3 = 4500.
                this.timeNeed = 500 * (this.level + 2) * (this.level + 2);
                break;
            case MODE_COUNT:
                // For example, level 1 gets 120000 ms and scale 300, level 2 gets 110000 and 150,
                // level 5 gets 100000 and 400, and level 8 gets 85000 and 350.
                if (this.level > 6) {
                    this.timeNeed = 90000 - (this.level - 7) * 5000;
                    scale = 400 - (this.level - 7) * 50;
                } else if (this.level > 4) {
                    this.timeNeed = 100000 - (this.level - 5) * 10000;
                    scale = 400 - (this.level - 5) * 100;
                } else if (this.level > 2) {
                    this.timeNeed = 110000 - (this.level - 3) * 10000;
                    scale = 300 - (this.level - 3) * 75;
                } else {
                    this.timeNeed = 120000 - (this.level - 1) * 10000;
                    scale = 300 - (this.level - 1) * 150;
                }
                break;
            case MODE_LEVEL:
                // At level 3 this gives 7 colours for the spawn odds, a clock of 10000 - 1 * 1000
                // = 9000 ms and a goal of 1 + 9 = 10 blockers; level 1 needs 7.
                this.colors = 4 + this.level;
                scale = 0;
                this.timeNeed = 10000 - this.level / 2 * 1000;
                if (this.level > 6) {
                    this.blockersNeed = -5 + this.level * 3;
                } else if (this.level > 4) {
                    this.blockersNeed = -2 + this.level * 3;
                } else if (this.level > 2) {
                    this.blockersNeed = 1 + this.level * 3;
                } else {
                    this.blockersNeed = 4 + this.level * 3;
                }
                break;
            case MODE_SINGLE:
                this.colors = 4;
                scale = 0;
                // For example, level 1 gets 240000 ms and needs 2 blockers, level 4 gets 200000
                // and 4, and level 8 gets 185000 and 5.
                if (this.level > 6) {
                    this.timeNeed = 190000 - (this.level - 7) * 5000;
                    this.blockersNeed = -3 + this.level;
                } else if (this.level > 4) {
                    this.timeNeed = 200000 - (this.level - 5) * 10000;
                    this.blockersNeed = 4;
                } else if (this.level > 2) {
                    this.timeNeed = 220000 - (this.level - 3) * 20000;
                    this.blockersNeed = this.level;
                } else {
                    this.timeNeed = 240000 - (this.level - 1) * 20000;
                    this.blockersNeed = 1 + this.level;
                }
                break;
            case MODE_TIMED:
                scale = 0;
                // Level 1 gets 240000 ms and level 6 gets 180000; this mode ends when Flashes
                // reports no active cells, which is why Flashes is prepared here.
                if (this.level > 6) {
                    this.timeNeed = 180000 - (this.level - 7) * 10000;
                } else if (this.level > 4) {
                    this.timeNeed = 200000 - (this.level - 5) * 20000;
                } else if (this.level > 2) {
                    this.timeNeed = 220000 - (this.level - 3) * 20000;
                } else {
                    this.timeNeed = 240000 - (this.level - 1) * 20000;
                }
                Flashes.init(this.level);
                break;
            default:
                break;
        }

        // The bottom row starts a full board height above its place, plus up to two more tiles at
        // random.
        int offsetY = -8 * Tile.size;
        for (int i = 0; i < 64; i++) {
            if (i < 8) {
                this.counter[i] = null;
            }
            this.tiles[i] = new Tile();
            // reroll the colour while the new tile would complete a line of three
            do {
                this.tiles[i].setColor(Rnd.nextInt(this.levelPart));
            } while (i / 8 > 1 && this.tiles[i].hasPiece() && this.tiles[i].getColor() == this.tiles[i - 8].getColor() && this.tiles[i - 8].hasPiece() && this.tiles[i].getColor() == this.tiles[i - 16].getColor() && this.tiles[i - 16].hasPiece()
                    || i % 8 > 1 && this.tiles[i].hasPiece() && this.tiles[i].getColor() == this.tiles[i - 1].getColor() && this.tiles[i - 1].hasPiece() && this.tiles[i].getColor() == this.tiles[i - 2].getColor() && this.tiles[i - 2].hasPiece());
            this.tiles[i].setAccelY(256);
            if (i >= 56) {
                this.tiles[i].setOffsetY(offsetY - Rnd.nextInt(2 * Tile.size));
            }
        }

        // MODE_COUNT starts with the bar half full and MODE_FIXED starts empty; the others start
        // full.
        switch (this.mode) {
            case MODE_FIXED:
                this.timeLeft = 0;
                break;
            case MODE_COUNT:
                this.timeLeft = this.timeNeed / 2;
                break;
            case MODE_LEVEL:
                this.timeLeft = this.timeNeed;
                // MODE_LEVEL starts with one kind-7 blocker in a random bottom-row cell.
                this.tiles[56 + Rnd.nextInt(8)].setKind(7);
                this.blockers = 0;
                break;
            case MODE_SINGLE:
                // MODE_SINGLE puts one kind-6 tile in the top row, then falls through to
                // MODE_TIMED to fill the clock.
                this.tiles[Rnd.nextInt(8)].setKind(6);
                this.blockers = 0;
            case MODE_TIMED:
                this.timeLeft = this.timeNeed;
                break;
            default:
                break;
        }

        // Each row starts higher than the row below it by up to two tiles, so the board falls in
        // with the top row arriving last, and STATE_APPEAR waits on that row.
        for (int i = 55; i >= 0; i--) {
            this.tiles[i].setOffsetY(this.tiles[i + 8].getOffsetY() - Rnd.nextInt(2 * Tile.size));
        }
    }

    /**
     * With a tile selected this swaps it upward and enters STATE_CLICKED, with current following
     * the moved tile, e.g. current 27 gives current 19 and next 27; otherwise only the cursor
     * moves, and row 0 ignores the call.
     */
    public final void moveUp() {
        if (this.state == STATE_READY || this.state == STATE_COUNTER || this.state == STATE_ANIMATE) {
            if (this.current >= 8) {
                if (this.selected) {
                    this.next = this.current - 8;
                    this.swapTiles(this.current, this.next);
                    this.current -= 8;
                    this.next += 8;
                    this.setState(STATE_CLICKED);
                } else {
                    this.current -= 8;
                }
            }
        }
    }

    /**
     * The mirror of moveUp: the bottom row ignores the call, and after a swap next names the cell
     * the moved tile left.
     */
    public final void moveDown() {
        if (this.state == STATE_READY || this.state == STATE_COUNTER || this.state == STATE_ANIMATE) {
            if (this.current < 56) {
                if (this.selected) {
                    this.next = this.current + 8;
                    this.swapTiles(this.current, this.next);
                    this.current += 8;
                    this.next -= 8;
                    this.setState(STATE_CLICKED);
                } else {
                    this.current += 8;
                }
            }
        }
    }

    /**
     * Column 0 ignores the call, so the cursor never wraps onto the previous row.
     */
    public final void moveLeft() {
        if (this.state == STATE_READY || this.state == STATE_COUNTER || this.state == STATE_ANIMATE) {
            if (this.current % 8 > 0) {
                if (this.selected) {
                    this.next = this.current - 1;
                    this.swapTiles(this.current, this.next);
                    this.current--;
                    this.next++;
                    this.setState(STATE_CLICKED);
                } else {
                    this.current--;
                }
            }
        }
    }

    /**
     * Column 7 ignores the call, so the cursor never wraps onto the next row.
     */
    public final void moveRight() {
        if (this.state == STATE_READY || this.state == STATE_COUNTER || this.state == STATE_ANIMATE) {
            if (this.current % 8 < 7) {
                if (this.selected) {
                    this.next = this.current + 1;
                    this.swapTiles(this.current, this.next);
                    this.current++;
                    this.next--;
                    this.setState(STATE_CLICKED);
                } else {
                    this.current++;
                }
            }
        }
    }

    /**
     * Exchanges two adjacent Tile objects and gives each an offset equal to its displacement, so
     * it is drawn at its old cell, plus a speed toward its new one; any other pair returns
     * unchanged. For t2 = t1 - 8, the tile leaving t1 gets offsetY Tile.size and speed
     * -Tile.speed, and the other tile gets the opposite.
     */
    private void swapTiles(int t1, int t2) {
        int x1 = 0;
        int y1 = 0;
        int speedx1 = 0;
        int speedy1 = 0;

        if (t2 == t1 - 8) {
            y1 = Tile.size;
            speedy1 = -Tile.speed;
        } else if (t2 == t1 + 8) {
            y1 = -Tile.size;
            speedy1 = Tile.speed;
        } else if (t2 == t1 - 1) {
            x1 = Tile.size;
            speedx1 = -Tile.speed;
        } else if (t2 == t1 + 1) {
            x1 = -Tile.size;
            speedx1 = Tile.speed;
        } else {
            return;
        }

        tiles[t1].setOffsetX(x1);
        tiles[t1].setOffsetY(y1);
        tiles[t1].setSpeedX(speedx1);
        tiles[t1].setSpeedY(speedy1);
        tiles[t2].setOffsetX(-x1);
        tiles[t2].setOffsetY(-y1);
        tiles[t2].setSpeedX(-speedx1);
        tiles[t2].setSpeedY(-speedy1);

        Tile t3 = tiles[t1];
        tiles[t1] = tiles[t2];
        tiles[t2] = t3;

        if (tiles[t1].getState() == 0) {
            tiles[t1].setActive(1);
        }

        if (tiles[t2].getState() == 0) {
            tiles[t2].setActive(1);
        }
    }

    /**
     * Only in READY; selecting turns the next cursor move into a swap, and deselecting resets the
     * blink counter.
     */
    public final void fire() {
        if (this.state == STATE_READY) {
            this.selected = !this.selected;
            if (!this.selected) {
                this.toggle = 1;
            }
        }
    }

    public final int getWorld() {
        return this.mode;
    }

    public final int getLevelNumber() {
        return this.level;
    }

    public final int getScore() {
        return this.points;
    }

    /**
     * For example, timeLeft 60000 of timeNeed 120000 gives 128; 256 or more is a full bar, which
     * ends MODE_COUNT and MODE_FIXED levels.
     */
    public final int getProgress() {
        return (int) ((this.timeLeft << 8) / this.timeNeed);
    }

    /**
     * For example "3/10".
     */
    public final String getInfoText() {
        return Integer.toString(this.blockers) + "/" + Integer.toString(this.blockersNeed);
    }

    /**
     * end is only set after the tiles have fallen away, so this and isLevelComplete report only
     * once the exit animation is done.
     */
    public final boolean isGameOver() {
        if (this.end && this.state == STATE_GAME_OVER) {
            return true;
        }
        return false;
    }

    public final boolean isLevelComplete() {
        if (this.end && this.state == STATE_LEVEL_DONE) {
            return true;
        }
        return false;
    }

    public final void update(long t) {
        if (this.end) {
            return;
        }
        // At most one 50 ms tile step happens per call; the rest of timer carries over to the next
        // call.
        this.timer = (int) (this.timer + t);
        if (this.timer > 50) {
            int i = 0;
            while (i < 64) {
                this.tiles[i].advance();
                // Each step a flying kind-6 tile trails a spark; once it is 1.5 tiles below its
                // cell it bursts into five more sparks and its slot is freed.
                if (i < 8 && this.counter[i] != null) {
                    this.counter[i].step();
                    Sprite s = Resources.sprites[14];
                    Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                    if (this.counter[i].getOffsetY() > 3 * Tile.size / 2) {
                        Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                        Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                        Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                        Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                        Draw.spawnSpark(this.area.x + i % 8 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetX(), this.area.y + 7 * Tile.size + (Tile.size >> 1) + this.counter[i].getOffsetY(), Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 1);
                        this.counter[i] = null;
                    }
                }

                i++;
            }
            this.timer -= 50;
        }

        // The cursor blinks only while a tile is selected.
        if (this.selected) {
            this.toggle = (this.toggle + 1) % 4;
        } else {
            this.toggle = 1;
        }
        int counts;
        switch (this.state) {
            // Returning early skips checkTime, so the clock does not run while the board falls in.
            case STATE_APPEAR:
                counts = 0;
                while (counts < 8) {
                    if (this.tiles[counts].isMoving()) {
                        Draw.flush();
                        Glows.update();
                        return;
                    }
                    counts++;
                }
                this.setState(STATE_READY);
                break;

            case STATE_ANIMATE:
                // Resolution waits until the top row has stopped, then scans every cell once.
                counts = 0;
                while (counts < 8) {
                    if (this.tiles[counts].isMoving()) {
                        break;
                    }
                    counts++;
                }
                if (counts == 8) {
                    for (int y = 0; y < 64; y++) {
                        // A kind-6 tile in the bottom row leaves the board into counter, and a
                        // fresh Tile in state 4 takes its cell so that STATE_COUNTER collapses the
                        // column over it.
                        if (y >= 56 && this.tiles[y].getKind() == 6) {
                            this.tiles[y].setState(4);
                            this.tiles[y].setActive(-1);
                            // toX is the distance from the cell's left edge to x = sprites[1]
                            // width; the upward throw and its pull scale with board width, e.g.
                            // width 240 gives speed -3840 and accel 256.
                            int toX = Resources.sprites[1].getWidth() - this.area.x - y % 8 * Tile.size;
                            this.tiles[y].setSpeedX(toX << 3);
                            this.tiles[y].setSpeedY(-this.area.width * 3840 / 240);
                            this.tiles[y].setAccelY((this.area.width << 8) / 240);
                            this.counter[y % 8] = this.tiles[y];
                            this.tiles[y] = new Tile();
                            this.tiles[y].setState(4);
                            this.setState(STATE_COUNTER);
                            this.blockers++;
                        } else {
                            int startX = this.endColumn(y);
                            int rowsCount = this.checkH(startX);
                            int startY = this.endRow(y);
                            int rowsCount2 = this.checkV(startY);
                            // A cell that lies in both a horizontal and a vertical run of three or
                            // more becomes kind 5 after both runs are removed.
                            if (rowsCount > 2 && rowsCount2 > 2) {
                                this.removeH(startX, rowsCount);
                                this.removeV(startY, rowsCount2);
                                this.tiles[y].setKind(5);
                                this.addScore(3);
                                this.setState(STATE_COUNTER);
                            } else if (rowsCount > 2 && y == startX + rowsCount - 1) {
                                // A tile already in state 1 was removed by another match in this
                                // pass, so its run is not removed again.
                                if (this.tiles[y].getState() != 1) {
                                    this.removeH(startX, rowsCount);
                                }
                                if (rowsCount > 4) {
                                    this.tiles[y].setKind(2);
                                    this.addScore(4);
                                } else if (rowsCount > 3) {
                                    this.tiles[y].setKind(1);
                                    this.addScore(2);
                                }
                                this.setState(STATE_COUNTER);
                            } else {
                                // A vertical run is handled at its bottom cell, but its special
                                // goes to the top cell startY.
                                if (rowsCount2 > 2 && y == startY + (rowsCount2 - 1) * 8) {
                                    if (this.tiles[y].getState() != 1) {
                                        this.removeV(startY, rowsCount2);
                                    }
                                    if (rowsCount2 > 4) {
                                        this.tiles[startY].setKind(2);
                                        this.addScore(4);
                                    } else if (rowsCount2 > 3) {
                                        this.tiles[startY].setKind(1);
                                        this.addScore(2);
                                    }
                                    this.setState(STATE_COUNTER);
                                }
                            }
                        }
                    }

                    // If no match started a new collapse, the cascade is over and the mode decides
                    // the next state.
                    if (this.state == STATE_ANIMATE) {
                        if (this.mode != MODE_COUNT && this.mode != MODE_FIXED) {
                            if (this.mode == MODE_LEVEL) {
                                if (this.blockers < this.blockersNeed) {
                                    // If extraTime is still set from the last READY, the settled
                                    // cascade raises the blockers and refills the clock; otherwise
                                    // play resumes.
                                    if (this.extraTime) {
                                        this.extraTime();
                                    } else {
                                        this.setState(STATE_READY);
                                    }
                                } else {
                                    this.setState(STATE_LEVEL_DONE);
                                }
                            } else if (this.mode == MODE_SINGLE) {
                                if (this.blockers >= this.blockersNeed) {
                                    this.setState(STATE_LEVEL_DONE);
                                } else {
                                    this.setState(STATE_READY);
                                }
                            } else if (this.mode == MODE_TIMED) {
                                // MODE_TIMED ends once Flashes reports no active cells.
                                if (Flashes.activeCount() > 0) {
                                    this.setState(STATE_READY);
                                } else {
                                    this.setState(STATE_LEVEL_DONE);
                                }
                            }
                        } else if (this.getProgress() >= 256) {
                            this.setState(STATE_LEVEL_DONE);
                        } else {
                            this.setState(STATE_READY);
                        }
                    }
                }

                this.checkTime(t);
                break;

            case STATE_READY:
                this.checkTime(t);
                break;

            case STATE_CLICKED:
                // Once the swapped tile arrives, both cells are checked. If neither formed a
                // match, the state is still CLICKED and the tiles swap back, with current and next
                // exchanged so the cursor returns to where the move started.
                if (!this.tiles[this.current].isMoving()) {
                    this.selected = false;
                    this.checkMatch(this.current);
                    this.checkMatch(this.next);
                    if (this.state == STATE_CLICKED) {
                        this.swapTiles(this.current, this.next);
                        int swap = this.current;
                        this.current = this.next;
                        this.next = swap;
                        this.setState(STATE_CLICKED_NOMATCH);
                    }
                }

                this.checkTime(t);
                break;

            case STATE_CLICKED_NOMATCH:
                // Waits for the swap back to finish.
                if (!this.tiles[this.current].isMoving()) {
                    this.setState(STATE_READY);
                }

                this.checkTime(t);
                break;

            case STATE_COUNTER: {
                int column = -1;
                int blockersNew = 0;
                counts = 0;

                // Removal animations are done when no tile in state 1 still has a non-zero delay.
                while (counts < 64) {
                    if (this.tiles[counts].getState() == 1 && this.tiles[counts].getDelay() != 0) {
                        break;
                    }
                    counts++;
                }

                if (counts == 64) {
                    for (int i = 0; i < 64; i++) {
                        if (this.tiles[i].getKind() == 6) {
                            blockersNew++;
                        }

                        if (this.tiles[i].getState() == 4 || this.tiles[i].getState() == 1 && this.tiles[i].getDelay() == 0) {
                            // drop the column above the removed tile and refill it from the top
                            Tile hold = this.tiles[i];
                            // Moving each tile down a row while subtracting Tile.size from its
                            // offset keeps it drawn where it was, so it falls from there.
                            for (int x = i; x >= 8; x -= 8) {
                                this.tiles[x] = this.tiles[x - 8];
                                int offY = this.tiles[x].getOffsetY();
                                this.tiles[x].setOffsetY(offY - Tile.size);
                                this.tiles[x].setSpeedY(Tile.speed);
                                this.tiles[x].setAccelY(128);
                            }

                            // The removed Tile object is reused at the top of the column with a
                            // new colour.
                            this.tiles[i % 8] = hold;
                            hold.reset();
                            hold.setColor(Rnd.nextInt(this.levelPart));
                            // The new tile sits one tile above the tile now below it, and at least
                            // one tile above the board. With one removal it starts at -Tile.size;
                            // with a second in the same column, the first moves to row 1 with
                            // offset -2 * Tile.size and the new one takes that offset in row 0,
                            // one tile higher on screen.
                            int top = this.tiles[i % 8 + 8].getOffsetY();
                            if (top > -Tile.size) {
                                top = -Tile.size;
                            }
                            hold.setOffsetY(top);
                            hold.setSpeedY(Tile.speed);
                            hold.setAccelY(128);
                            // Only the first collapse in a pass starts STATE_ANIMATE, restarts
                            // Chain and raises combo; in MODE_SINGLE that column is also picked
                            // for a possible new kind-6 tile.
                            if (this.state != STATE_ANIMATE) {
                                if (this.mode == MODE_SINGLE) {
                                    column = i % 8;
                                }
                                Chain.begin(0);
                                this.setState(STATE_ANIMATE);
                                this.combo++;
                            }
                        }
                    }

                    // The chance shrinks with the kind-6 tiles counted: with 4 colours and 1
                    // present it is (4 - 1) * 100 / 4 = 75 percent, and with 4 present it is zero.
                    if (column >= 0 && Rnd.nextInt(100) < (this.colors - blockersNew) * 100 / this.colors) {
                        this.tiles[column].setKind(6);
                    }
                }

                this.checkTime(t);
                break;
            }

            case STATE_LEVEL_DONE:
            case STATE_GAME_OVER:
                // setState gave every tile a downward speed; end is set once the whole top row is
                // at least eight tiles below its cell, that is, off the board.
                for (counts = 0; counts < 8; counts++) {
                    if (this.tiles[counts].getOffsetY() < 8 * Tile.size) {
                        Draw.flush();
                        Glows.update();
                        return;
                    }
                }

                this.end = true;
                break;

            case STATE_ADDBLOCKER:
                // A blocker pushed more than 30 pixels above its cell ends the game, and any
                // blocker still offset keeps the board waiting.
                for (counts = 0; counts < 64; counts++) {
                    if (this.tiles[counts].getKind() == 7) {
                        if (this.tiles[counts].getOffsetY() < -30) {
                            this.setState(STATE_GAME_OVER);
                            break;
                        }
                        if (this.tiles[counts].getOffsetY() != 0) {
                            break;
                        }
                    }
                }
                // Once all blockers rest, each one and the tile swapped below it are checked for
                // matches; if none is found the turn returns to READY.
                if (counts == 64) {
                    for (counts = 0; counts < 64; counts++) {
                        if (this.tiles[counts].getKind() == 7) {
                            this.checkMatch(counts);
                            if (counts < 56) {
                                this.checkMatch(counts + 8);
                            }
                        }
                    }
                    if (this.state == STATE_ADDBLOCKER) {
                        this.setState(STATE_READY);
                    }
                }

                this.checkTime(t);
                break;

            default:
                break;
        }
        Draw.flush();
        Glows.update();
    }

    /**
     * Steps of 1000 ms or more are dropped entirely, so a long gap between frames costs no time.
     * MODE_FIXED never loses time, and MODE_LEVEL loses time only while the player is choosing or
     * swapping.
     */
    private void checkTime(long t) {
        if (t < 1000) {
            this.time += t;
            if ((this.mode == MODE_COUNT || this.mode == MODE_SINGLE || this.mode == MODE_TIMED || this.mode == MODE_LEVEL) && (this.mode != MODE_LEVEL || this.state == STATE_READY || this.state == STATE_CLICKED || this.state == STATE_CLICKED_NOMATCH)) {
                this.timeLeft -= t;
                if (this.timeLeft < 0) {
                    // In MODE_LEVEL an empty clock raises the blockers and refills instead of
                    // ending the game.
                    if (this.mode == MODE_LEVEL) {
                        this.extraTime();
                        return;
                    }
                    this.setState(STATE_GAME_OVER);
                }
            }
        }
    }

    /**
     * Removes the horizontal and vertical runs through pos and turns one of their tiles into a
     * special; it is called for both cells of a swap and for blockers after they rise.
     */
    private void checkMatch(int pos) {
        int rowStart = this.endColumn(pos);
        int rowLength = this.checkH(rowStart);
        if (rowLength > 2) {
            this.removeH(rowStart, rowLength);
            this.setState(STATE_COUNTER);
        }

        int columnStart = this.endRow(pos);
        int columnLength = this.checkV(columnStart);
        if (columnLength > 2) {
            this.removeV(columnStart, columnLength);
            this.setState(STATE_COUNTER);
        }

        // A kind-2 tile that was moved goes off even without forming a line.
        if (this.tiles[pos].getKind() == 2) {
            this.removeTile(pos);
            this.setState(STATE_COUNTER);
        }

        // For a cross, pos becomes kind 5 and a long arm adds a special next to pos: a row from
        // pos - 2 to pos + 2 starts left of pos, so pos - 1 gets kind 2. A column arm's special
        // goes to its top cell, or to pos + 8 when pos itself is the top.
        if (rowLength > 2 && columnLength > 2) {
            this.tiles[pos].setKind(5);
            this.addScore(3);
            if (rowLength > 4) {
                if (rowStart < pos) {
                    this.tiles[pos - 1].setKind(2);
                } else {
                    this.tiles[pos + 1].setKind(2);
                }
                this.addScore(4);
            } else if (rowLength > 3) {
                if (rowStart < pos - 1) {
                    this.tiles[pos - 1].setKind(1);
                } else {
                    this.tiles[pos + 1].setKind(1);
                }
                this.addScore(2);
            }
            if (columnLength > 4) {
                this.tiles[columnStart == pos ? pos + 8 : columnStart].setKind(2);
                this.addScore(4);
            } else if (columnLength > 3) {
                this.tiles[columnStart == pos ? pos + 8 : columnStart].setKind(1);
                this.addScore(2);
            }
        } else {
            // Without a cross the special stays at pos, and a five-run takes precedence over a
            // four-run in either direction.
            if (rowLength > 4) {
                this.tiles[pos].setKind(2);
                this.addScore(4);
            } else if (columnLength > 4) {
                this.tiles[pos].setKind(2);
                this.addScore(4);
            } else if (rowLength > 3) {
                this.tiles[pos].setKind(1);
                this.addScore(2);
            } else if (columnLength > 3) {
                this.tiles[pos].setKind(1);
                this.addScore(2);
            }

        }
    }

    /**
     * Walks left while the neighbour has a piece of the same colour and returns the leftmost cell
     * of the run; column 0 stops it, so it never wraps. A cell without a piece is its own start.
     */
    private int endColumn(int pos) {
        if (!this.tiles[pos].hasPiece()) {
            return pos;
        }

        while (pos % 8 > 0 && this.tiles[pos - 1].hasPiece() && this.tiles[pos].getColor() == this.tiles[pos - 1].getColor()) {
            pos--;
        }
        return pos;
    }

    /**
     * Same as endColumn but upward, returning the top cell of the vertical run.
     */
    private int endRow(int pos) {
        if (!this.tiles[pos].hasPiece()) {
            return pos;
        }

        while (pos / 8 > 0 && this.tiles[pos - 8].hasPiece() && this.tiles[pos].getColor() == this.tiles[pos - 8].getColor()) {
            pos -= 8;
        }
        return pos;
    }

    /**
     * Counts the run rightwards from pos, at least 1, stopping at column 7; pass it the start from
     * endColumn, since from a mid-run cell it counts only the part to the right.
     */
    private int checkH(int pos) {
        int count = 1;

        if (!this.tiles[pos].hasPiece()) {
            return count;
        }

        while (pos % 8 < 7 && this.tiles[pos + 1].hasPiece() && this.tiles[pos].getColor() == this.tiles[pos + 1].getColor()) {
            count++;
            pos++;
        }

        return count;
    }

    /**
     * Counts the run downwards from pos, at least 1, stopping at row 7; pass it the start from
     * endRow.
     */
    private int checkV(int pos) {
        int count = 1;

        if (!this.tiles[pos].hasPiece()) {
            return count;
        }

        while (pos / 8 < 7 && this.tiles[pos + 8].hasPiece() && this.tiles[pos].getColor() == this.tiles[pos + 8].getColor()) {
            count++;
            pos += 8;
        }

        return count;
    }

    /**
     * Removes cells pos to pos + length - 1 of one row.
     */
    private void removeH(int pos, int length) {
        for (int i = pos; i < pos + length; i++) {
            this.removeTile(i);
        }
    }

    /**
     * Removes length cells down one column in steps of 8.
     */
    private void removeV(int pos, int length) {
        for (int i = pos; i < pos + length * 8; i += 8) {
            this.removeTile(i);
        }
    }

    /**
     * The tile is marked state 1 before its special effect runs, so every recursive call meets it
     * as already removed; each tile scores and flashes once, and chains of specials come to an
     * end.
     */
    private void removeTile(int pos) {
        if (this.tiles[pos].getState() != 1) {
            Flashes.flash(pos);
            this.addScore(1);

            this.tiles[pos].setState(1);
            this.tiles[pos].setActive(1);

            Sprite s = Resources.sprites[14];
            // Each spark takes one of the colour's three frames: colour * 3 plus 0 to 2.
            Draw.spawnSpark(area.x + pos % 8 * Tile.size + Tile.size / 2, area.y + pos / 8 * Tile.size + Tile.size / 2, Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, this.tiles[pos].getColor() * 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 0);
            Draw.spawnSpark(area.x + pos % 8 * Tile.size + Tile.size / 2, area.y + pos / 8 * Tile.size + Tile.size / 2, Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, this.tiles[pos].getColor() * 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 0);
            Draw.spawnSpark(area.x + pos % 8 * Tile.size + Tile.size / 2, area.y + pos / 8 * Tile.size + Tile.size / 2, Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, this.tiles[pos].getColor() * 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 0);
            Draw.spawnSpark(area.x + pos % 8 * Tile.size + Tile.size / 2, area.y + pos / 8 * Tile.size + Tile.size / 2, Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, this.tiles[pos].getColor() * 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 0);
            Draw.spawnSpark(area.x + pos % 8 * Tile.size + Tile.size / 2, area.y + pos / 8 * Tile.size + Tile.size / 2, Rnd.nextSigned(8), -Rnd.nextInt(16) - 12, Rnd.nextDelta(3), Rnd.nextInt(4) + 2, s, this.tiles[pos].getColor() * 3 + Rnd.nextInt(3), Rnd.nextInt(10) + 15, 0);

            // Kind 1 clears the eight surrounding cells, checking column and row so nothing wraps
            // across an edge.
            if (this.tiles[pos].getKind() == 1) {
                if (pos % 8 > 0) {
                    this.removeTile(pos - 1);
                    Glows.glow(pos - 1);
                    if (pos / 8 > 0) {
                        this.removeTile(pos - 8 - 1);
                        Glows.glow(pos - 8 - 1);
                    }
                    if (pos / 8 < 7) {
                        this.removeTile(pos + 8 - 1);
                        Glows.glow(pos + 8 - 1);
                    }
                }
                if (pos % 8 < 7) {
                    this.removeTile(pos + 1);
                    Glows.glow(pos + 1);
                    if (pos / 8 > 0) {
                        this.removeTile(pos - 8 + 1);
                        Glows.glow(pos - 8 + 1);
                    }
                    if (pos / 8 < 7) {
                        this.removeTile(pos + 8 + 1);
                        Glows.glow(pos + 8 + 1);
                    }
                }
                if (pos / 8 > 0) {
                    this.removeTile(pos - 8);
                    Glows.glow(pos - 8);
                }
                if (pos / 8 < 7) {
                    this.removeTile(pos + 8);
                    Glows.glow(pos + 8);
                }
                // push the two surrounding rings of tiles outwards
                int p0 = pos;
                // Push strength scales with board width: width 240 gives speed 1024 and spin 256,
                // and the outer ring, i = 2, gets half of each.
                int speed = (area.width << 10) / 240;
                int spin = (area.width << 8) / 240;
                for (int i = 1; i < 3; i++) {
                    // rem is the ring's top-left corner p0 - 9 * i and rep is its bottom-right
                    // corner p0 + 9 * i; j walks the 2 * i + 1 cells of the top and left edges
                    // from rem and of the bottom and right edges back from rep.
                    int rem = p0 - i * 8 - i;
                    int rep = p0 + i * 8 + i;

                    for (int j = 0; j <= (i << 1); j++) {
                        // The row test drops cells that the index arithmetic would wrap onto
                        // another row: for p0 = 25 and i = 2, rem = 7 lies in row 0 instead of row
                        // 1, so it is skipped while 8 to 11 are pushed.
                        if (rem + j >= 0 && rem + j < 64 && (rem + j) / 8 == p0 / 8 - i) {
                            this.tiles[rem + j].setOffsetY(-1);
                            this.tiles[rem + j].setSpeedY(-speed / i);
                            this.tiles[rem + j].setAccelY(spin / i);
                            // off runs from -i to i along the edge, so corner cells fly out
                            // diagonally and middle cells straight out.
                            int off = j - i;
                            this.tiles[rem + j].setOffsetX(off);
                            this.tiles[rem + j].setSpeedX((off * speed) / i);
                            this.tiles[rem + j].setAccelX((-off * spin) / i);
                        }
                        // The row test, with its adjustment for a negative rem, keeps the left
                        // edge from wrapping; for p0 = 25 and i = 2, the cells from rem = 7 lie in
                        // column 7, so the whole edge is skipped.
                        if (rem + j * 8 >= 0 && rem + j * 8 < 64 && (rem / 8 + j - (rem < 0 ? 1 : 0)) == (p0 / 8 - i + j)) {
                            this.tiles[rem + j * 8].setOffsetX(-1);
                            this.tiles[rem + j * 8].setSpeedX(-speed / i);
                            this.tiles[rem + j * 8].setAccelX(spin / i);
                            int off = j - i;
                            this.tiles[rem + j * 8].setOffsetY(off);
                            this.tiles[rem + j * 8].setSpeedY((off * speed) / i);
                            this.tiles[rem + j * 8].setAccelY((-off * spin) / i);
                        }
                        if (rep - j >= 0 && rep - j < 64 && (rep - j) / 8 == p0 / 8 + i) {
                            this.tiles[rep - j].setOffsetY(1);
                            this.tiles[rep - j].setSpeedY(speed / i);
                            this.tiles[rep - j].setAccelY(-spin / i);
                            int off = i - j;
                            this.tiles[rep - j].setOffsetX(off);
                            this.tiles[rep - j].setSpeedX((off * speed) / i);
                            this.tiles[rep - j].setAccelX((-off * spin) / i);
                        }
                        if (rep - j * 8 >= 0 && rep - j * 8 < 64 && (rep / 8 - j + (rep >= 64 ? 1 : 0)) == (p0 / 8 + i - j)) {
                            this.tiles[rep - j * 8].setOffsetX(1);
                            this.tiles[rep - j * 8].setSpeedX(speed / i);
                            this.tiles[rep - j * 8].setAccelX(-spin / i);
                            int off = i - j;
                            this.tiles[rep - j * 8].setOffsetY(off);
                            this.tiles[rep - j * 8].setSpeedY((off * speed) / i);
                            this.tiles[rep - j * 8].setAccelY((-off * spin) / i);
                        }
                    }
                }
            } else if (this.tiles[pos].getKind() == 5) {
                // Kind 5 clears its whole column and then its whole row.
                for (int i = pos % 8; i < 64; i += 8) {
                    this.removeTile(i);
                    Glows.glow(i);
                }

                for (int i = (pos / 8) * 8; i < 8 + (pos / 8) * 8; i++) {
                    this.removeTile(i);
                    Glows.glow(i);
                }
            } else if (this.tiles[pos].getKind() == 2) {
                // If pos and the other swap cell are both kind 2, every tile on the board is
                // removed; otherwise one colour is cleared.
                if ((pos != this.current && pos != this.next) || (this.tiles[this.current].getKind() != 2) || (this.tiles[this.next].getKind() != 2)) {
                    int color;
                    // The colour comes from the swap partner, then from a blocker directly above,
                    // and otherwise at random.
                    if (pos == this.current && this.tiles[this.next].hasPiece()) {
                        color = this.tiles[this.next].getColor();
                    } else if (pos == this.next && this.tiles[this.current].hasPiece()) {
                        color = this.tiles[this.current].getColor();
                    } else if (pos >= 8 && this.tiles[pos - 8].getKind() == 7) {
                        color = this.tiles[pos - 8].getColor();
                    } else {
                        color = Rnd.nextInt(this.levelPart);
                    }
                    // Chain records the path of removed cells; a new path begins only when none is
                    // running.
                    if (Chain.size() == 0) {
                        Chain.begin(pos);
                    }
                    // chain to the nearest tile of the colour, searching rows above, at and below it
                    do {
                        int found = -1;
                        search:
                        for (int count = 1; count < 8; count++) {
                            // For each distance count, the row count above, then the row of pos,
                            // then the row count below are scanned from count cells left to count
                            // cells right as plain index ranges, and the first live tile of the
                            // colour found becomes the next link.
                            for (int l = pos - count - (count << 3); l <= pos + count - (count << 3); l++) {
                                if (l >= 0 && l < 64 && this.tiles[l].getColor() == color && this.tiles[l].hasPiece() && this.tiles[l].getState() != 1) {
                                    found = l;
                                    break search;
                                }
                            }
                            for (int l = pos - count; l <= pos + count; l++) {
                                if (l >= 0 && l < 64 && this.tiles[l].getColor() == color && this.tiles[l].hasPiece() && this.tiles[l].getState() != 1) {
                                    found = l;
                                    break search;
                                }
                            }
                            for (int l = pos - count + (count << 3); l <= pos + count + (count << 3); l++) {
                                if (l >= 0 && l < 64 && this.tiles[l].getColor() == color && this.tiles[l].hasPiece() && this.tiles[l].getState() != 1) {
                                    found = l;
                                    break search;
                                }
                            }
                        }

                        // Each found tile is removed and becomes the new search centre; the walk
                        // ends when no live tile of the colour lies within seven rows.
                        pos = found;

                        if (pos != -1) {
                            this.removeTile(pos);
                            Chain.append(pos);
                        }
                    } while (pos != -1);

                    // Tiles of the colour that the walk did not reach are removed last and added
                    // to the chain.
                    for (int i = 0; i < 64; i++) {
                        if (this.tiles[i].getColor() == color && this.tiles[i].hasPiece() && this.tiles[i].getState() != 1) {
                            this.removeTile(i);
                            Chain.append(i);
                        }
                    }
                } else {
                    for (int i = 0; i < 64; i++) {
                        this.removeTile(i);
                    }
                }
            } else if (this.tiles[pos].getKind() == 7) {
                // A removed kind-7 blocker counts toward blockersNeed.
                this.blockers++;
            }
        }
    }

    /**
     * Refills the clock and moves every blocker one row up; a blocker already in the top row is
     * launched upward, which STATE_ADDBLOCKER turns into game over.
     */
    private void extraTime() {
        this.extraTime = false;
        this.timeLeft = this.timeNeed;
        for (int i = 0; i < 8; i++) {
            if (this.tiles[i].getKind() == 7) {
                this.tiles[i].setOffsetY(-1);
                this.tiles[i].setSpeedY(-(Tile.speed << 8));
                this.setState(STATE_ADDBLOCKER);
            }
        }

        // Each blocker swaps with the tile above, both animating from their old cells. Scanning up
        // from row 1 means a moved blocker is never met again, and a blocker directly under one
        // left in the top row stays put.
        for (int i = 8; i < 64; i++) {
            if (this.tiles[i].getKind() == 7 && this.tiles[i - 8].getKind() != 7) {
                Tile swapKind = this.tiles[i];
                swapKind.setOffsetY(Tile.size);
                swapKind.setSpeedY(-Tile.speed);
                this.tiles[i] = this.tiles[i - 8];
                this.tiles[i].setOffsetY(-Tile.size);
                this.tiles[i].setSpeedY(Tile.speed);
                this.tiles[i - 8] = swapKind;
                this.setState(STATE_ADDBLOCKER);
            }
        }

        int blockerCount = 0;
        for (int i = 0; i < 64; i++) {
            if (this.tiles[i].getKind() == 7) {
                blockerCount++;
            }
        }

        // The spawn chance is (colors - blockerCount) * 100 / colors, so 5 colours with 2 blockers
        // give 60 percent.
        if (Rnd.nextInt(100) < (this.colors - blockerCount) * 100 / this.colors) {
            int randCol = 56 + Rnd.nextInt(8);
            int i = 0;

            // Starting from a random bottom cell it steps right, wrapping 63 to 56, e.g. 62, 63,
            // 56, until it reaches a kind-0 tile; after eight steps it stops at whatever cell it
            // has reached.
            while (i < 8 && this.tiles[randCol].getKind() != 0) {
                randCol++;
                i++;
                if (randCol >= 64) {
                    randCol -= 8;
                }
            }

            this.tiles[randCol].setKind(7);
        }
    }

    private void addScore(int value) {
        // This works out to value * level * (combo + 4): value 1 at level 3 with combo 2 gives (60
        // + 120) / 10 = 18.
        int gained = ((value << 1) * 5 * this.combo * this.level + (value << 3) * 5 * this.level) / 10;
        this.points += gained;
        // MODE_FIXED adds the points to its bar; MODE_COUNT adds value * scale * combo
        // milliseconds, e.g. 1 * 300 * 1 = 300.
        if (this.mode == MODE_FIXED) {
            this.timeLeft += gained;
            return;
        }
        if (this.mode == MODE_COUNT) {
            this.timeLeft += value * scale * this.combo;
        }
    }

    /**
     * Returns 22 when there is no hint, 21 when the clock has run out, and 0 otherwise.
     */
    public final int getMessageId() {
        if (this.hint == -1) {
            return 22;
        }
        if (this.timeLeft <= 0) {
            return 21;
        }
        return 0;
    }

    /**
     * Loops so that a READY with no possible move can turn into GAME_OVER within the same call by
     * changing value; states other than READY and the two end states are just stored.
     */
    private void setState(int value) {
        while (value != this.state) {
            this.state = value;
            // The end states play their sound, move blockers still above their cell off the side
            // of the screen, and make every tile fall with speed and pull scaled by board width,
            // e.g. 1280 and 256 for width 240.
            if (this.state == STATE_LEVEL_DONE || this.state == STATE_GAME_OVER) {
                if (MainCanvas.engine.isSoundOn()) {
                    if (this.state == STATE_LEVEL_DONE) {
                        MainCanvas.engine.playSound(Config.soundLevelDone, 1);
                    }
                    if (this.state == STATE_GAME_OVER) {
                        MainCanvas.engine.playSound(Config.soundGameOver, 1);
                    }
                }

                for (int i = 0; i < 64; i++) {
                    if (this.tiles[i].getKind() == 7 && this.tiles[i].getOffsetY() < 0) {
                        this.tiles[i].setOffsetX(MainCanvas.screenWidth);
                        this.tiles[i].setSpeedX(0);
                        this.tiles[i].setAccelX(0);
                    }
                    this.tiles[i].setOffsetY(1);
                    this.tiles[i].setSpeedY((area.width * 1280) / 240);
                    this.tiles[i].setAccelY((area.width << 8) / 240);
                }
                return;
            }

            if (this.state != STATE_READY) {
                break;
            }

            // Entering READY starts a new turn: clock refill pending, combo back to 1, skip cost
            // available again.
            this.extraTime = true;
            this.combo = 1;
            int hintCount = 0;
            this.cheated = false;
            this.hint = -1;
            // rand is drawn once, and candidate number k takes the hint when rand < 100 / k. Since
            // 100 / k shrinks as k grows, the last passing candidate wins: rand 40 passes for k =
            // 2 (50) but not for k = 3 (33), so the second candidate found is the hint.
            int rand = Rnd.nextInt(100);
            // count tiles that can make a line with one move, picking one of them at random as the hint
            for (int i = 0; i < 64; i++) {
                // A kind-2 tile always counts as a move, and kind-6 tiles are never candidates.
                if (this.tiles[i].getKind() == 2) {
                    hintCount++;
                    if (rand < 100 / hintCount) {
                        this.hint = i;
                    }
                } else if (this.tiles[i].getKind() != 6) {
                    int row = i / 8;
                    int column = i % 8;

                    // Each test asks whether moving tile i one cell puts it beside two partners of
                    // its colour; here it moves up or down into the middle of a diagonal pair,
                    // e.g. between i - 9 and i - 7 when moved up.
                    if (column > 0 && column < 7) {
                        if (row > 0 && this.isConnected(i, i - 1 - 8) && this.isConnected(i, i + 1 - 8)) {
                            hintCount++;
                            if (rand < 100 / hintCount) {
                                this.hint = i;
                            }
                            continue;
                        }
                        if (row < 7 && this.isConnected(i, i - 1 + 8) && this.isConnected(i, i + 1 + 8)) {
                            hintCount++;
                            if (rand < 100 / hintCount) {
                                this.hint = i;
                            }
                            continue;
                        }
                    }

                    // Moving up or down to the right end of a pair, e.g. beside i - 9 and i - 10
                    // when moved up.
                    if (column > 1) {
                        if (row > 0 && this.isConnected(i, i - 1 - 8) && this.isConnected(i, i - 2 - 8)) {
                            hintCount++;
                            if (rand < 100 / hintCount) {
                                this.hint = i;
                            }
                            continue;
                        }
                        if (row < 7 && this.isConnected(i, i - 1 + 8) && this.isConnected(i, i - 2 + 8)) {
                            hintCount++;
                            if (rand < 100 / hintCount) {
                                this.hint = i;
                            }
                            continue;
                        }
                    }

                    // Moving left completes i - 3, i - 2 and the moved tile; when this passes, the
                    // else chain skips every remaining test for i.
                    if (column > 2 && this.isConnected(i, i - 2) && this.isConnected(i, i - 3)) {
                        hintCount++;
                        if (rand < 100 / hintCount) {
                            this.hint = i;
                        }
                    } else {
                        // The mirrored cases on the right side.
                        if (column < 6) {
                            if (row > 0 && this.isConnected(i, i + 1 - 8) && this.isConnected(i, i + 2 - 8)) {
                                hintCount++;
                                if (rand < 100 / hintCount) {
                                    this.hint = i;
                                }
                                continue;
                            }
                            if (row < 7 && this.isConnected(i, i + 1 + 8) && this.isConnected(i, i + 2 + 8)) {
                                hintCount++;
                                if (rand < 100 / hintCount) {
                                    this.hint = i;
                                }
                                continue;
                            }
                        }

                        if (column < 5 && this.isConnected(i, i + 2) && this.isConnected(i, i + 3)) {
                            hintCount++;
                            if (rand < 100 / hintCount) {
                                this.hint = i;
                            }
                        } else {
                            // Moving left or right into the middle of a vertical pair.
                            if (row > 0 && row < 7) {
                                if (column > 0 && this.isConnected(i, i - 1 - 8) && this.isConnected(i, i - 1 + 8)) {
                                    hintCount++;
                                    if (rand < 100 / hintCount) {
                                        this.hint = i;
                                    }
                                    continue;
                                }
                                if (column < 7 && this.isConnected(i, i + 1 - 8) && this.isConnected(i, i + 1 + 8)) {
                                    hintCount++;
                                    if (rand < 100 / hintCount) {
                                        this.hint = i;
                                    }
                                    continue;
                                }
                            }

                            // Moving sideways to the bottom of a vertical pair above.
                            if (row > 1) {
                                if (column > 0 && this.isConnected(i, i - 1 - 8) && this.isConnected(i, i - 1 - 16)) {
                                    hintCount++;
                                    if (rand < 100 / hintCount) {
                                        this.hint = i;
                                    }
                                    continue;
                                }
                                if (column < 7 && this.isConnected(i, i + 1 - 8) && this.isConnected(i, i + 1 - 16)) {
                                    hintCount++;
                                    if (rand < 100 / hintCount) {
                                        this.hint = i;
                                    }
                                    continue;
                                }
                            }

                            // Moving up completes i - 24, i - 16 and the moved tile.
                            if (row > 2 && this.isConnected(i, i - 16) && this.isConnected(i, i - 24)) {
                                hintCount++;
                                if (rand < 100 / hintCount) {
                                    this.hint = i;
                                }
                            } else {
                                // The mirrored cases with the pair below.
                                if (row < 6) {
                                    if (column > 0 && this.isConnected(i, i - 1 + 8) && this.isConnected(i, i - 1 + 16)) {
                                        hintCount++;
                                        if (rand < 100 / hintCount) {
                                            this.hint = i;
                                        }
                                        continue;
                                    }
                                    if (column < 7 && this.isConnected(i, i + 1 + 8) && this.isConnected(i, i + 1 + 16)) {
                                        hintCount++;
                                        if (rand < 100 / hintCount) {
                                            this.hint = i;
                                        }
                                        continue;
                                    }
                                }

                                if (row < 5 && this.isConnected(i, i + 16) && this.isConnected(i, i + 24)) {
                                    hintCount++;
                                    if (rand < 100 / hintCount) {
                                        this.hint = i;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Any move found keeps the board in READY.
            if (hintCount != 0) {
                break;
            }

            // no move left: mode 0 shuffles the board, the other modes end the game
            if (this.mode == MODE_FIXED) {
                // Every resting tile swaps with a random resting neighbour while the board
                // animates; when that cascade settles it returns to READY, which searches for
                // moves again.
                this.setState(STATE_ANIMATE);
                for (int i = 0; i < 64; i++) {
                    if (!this.tiles[i].isMoving()) {
                        int move = Rnd.nextInt(4);
                        if (move == 0) {
                            if (i % 8 < 7 && !this.tiles[i + 1].isMoving()) {
                                this.swapTiles(i, i + 1);
                            }
                        } else if (move == 1) {
                            if (i / 8 < 7 && !this.tiles[i + 8].isMoving()) {
                                this.swapTiles(i, i + 8);
                            }
                        } else if (move == 2) {
                            if (i % 8 > 0 && !this.tiles[i - 1].isMoving()) {
                                this.swapTiles(i, i - 1);
                            }
                        } else if (move == 3 && i / 8 > 0 && !this.tiles[i - 8].isMoving()) {
                            this.swapTiles(i, i - 8);
                        }
                    }
                }
                return;
            }
            // Other modes loop once more with GAME_OVER, which runs the end sequence.
            value = STATE_GAME_OVER;
        }
    }

    /**
     * True when i2 has the colour of i1 and is neither kind 2 nor kind 6; whether i2 holds a piece
     * is not checked.
     */
    private boolean isConnected(int i1, int i2) {
        if (this.tiles[i2].getKind() == 2) {
            return false;
        }

        if (this.tiles[i2].getKind() == 6) {
            return false;
        }

        if (this.tiles[i1].getColor() == this.tiles[i2].getColor()) {
            return true;
        }

        return false;
    }

    /**
     * Only in READY. The first use in a turn costs time: MODE_COUNT keeps 96 percent, MODE_LEVEL
     * keeps 60 percent, and MODE_TIMED and MODE_SINGLE lose 2000 ms, while MODE_FIXED loses
     * nothing. The cursor then jumps to the hint.
     */
    public final void skip() {
        if (this.state == STATE_READY) {
            if (!this.cheated) {
                this.cheated = true;
                if (this.mode == MODE_COUNT) {
                    this.timeLeft = this.timeLeft * 96 / 100;
                } else if (this.mode == MODE_TIMED) {
                    this.timeLeft -= 2000;
                } else if (this.mode == MODE_SINGLE) {
                    this.timeLeft -= 2000;
                } else if (this.mode == MODE_LEVEL) {
                    this.timeLeft = this.timeLeft * 6 / 10;
                }
            }
            this.current = this.hint;
            if (this.tiles[this.current].getDelay() == 0) {
                this.tiles[this.current].setActive(1);
            }
        }
    }

    /**
     * Drawing order: background, then inside the board clip the flash layer, tiles, cursor, glows,
     * Draw layer 0 and the chain, and finally Draw layer 1 over the whole screen.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(94, 18, 48);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setClip(this.area.x, this.area.y, this.area.width, this.area.height);
        Sprite s = Resources.sprites[12];
        Sprite spr = Resources.sprites[16];

        int ff;
        int i;
        for (i = 0; i < 64; i++) {
            ff = Flashes.levelOf(i);
            if (ff > 0) {
                s.setRefPixelPosition(this.area.x + i % 8 * Tile.size, this.area.y + i / 8 * Tile.size);
                // Flash level 3 shows frame 0 and level 1 shows frame 2.
                s.setFrame(3 - ff);
                s.paint(g);
            }
        }

        for (i = 0; i < 64; i++) {
            int newX = this.area.x + i % 8 * Tile.size;
            int newY = this.area.y + i / 8 * Tile.size;
            boolean light = false;
            // In MODE_LEVEL, blockers in the top three rows are drawn with the light flag.
            if (this.mode == MODE_LEVEL && this.tiles[i].getKind() == 7 && i / 8 < 3) {
                light = true;
            }
            // During game over a tile is drawn only once its offset is positive, that is, once it
            // has started falling below its cell.
            if (this.state != STATE_GAME_OVER || this.tiles[i].getOffsetY() > 0) {
                this.tiles[i].paint(g, newX, newY, light);
                // Flying counter tiles leave the board, so the clip is widened to the screen for
                // them and then restored for the remaining tiles.
                if (i >= 56 && this.counter[i % 8] != null) {
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    this.counter[i % 8].paint(g, newX, newY, false);
                    g.setClip(area.x, area.y, area.width, area.height);
                }
            }
        }
        Sprite cu = Resources.sprites[11];

        cu.setFrame(toggle % 2);
        // The cursor follows the moving tile's offset, except in ANIMATE, where it stays on its
        // cell.
        if (this.state != STATE_ANIMATE) {
            cu.setRefPixelPosition(this.area.x + this.current % 8 * Tile.size + this.tiles[this.current].getOffsetX(), this.area.y + this.current / 8 * Tile.size + this.tiles[this.current].getOffsetY());
        } else {
            cu.setRefPixelPosition(this.area.x + this.current % 8 * Tile.size, this.area.y + this.current / 8 * Tile.size);
        }
        cu.paint(g);
        // dx centres the larger glow sprite on the cell; only glow frames 0 to 7 are drawn.
        int dx = (spr.getWidth() - Tile.size) / 2;
        for (i = 0; i < 64; i++) {

            ff = Glows.frameOf(i);
            if (ff >= 0 && ff < 8) {
                int xx = this.area.x + i % 8 * Tile.size;
                int yy = this.area.y + i / 8 * Tile.size;

                spr.setRefPixelPosition(xx + this.tiles[i].getOffsetX() - dx, yy + this.tiles[i].getOffsetY() - dx);
                spr.setFrame(ff);
                spr.paint(g);
            }
        }
        Draw.paintLayer(g, 0);
        Chain.paint(g, this.area);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Draw.paintLayer(g, 1);
    }

    /**
     * Reads fields in the order save writes them, then each cell's tile data and flash level. The
     * Tile objects must already exist, so setup has to run first; area, scale, counter, toggle,
     * end and cheated are not stored and keep their current values.
     */
    public final void load(DataInputStream in) throws IOException {
        this.state = in.readInt();
        this.mode = in.readInt();
        this.level = in.readInt();
        this.time = in.readLong();
        this.points = in.readInt();
        this.combo = in.readInt();
        this.hint = in.readInt();
        this.timeLeft = in.readLong();
        this.timeNeed = in.readLong();
        this.blockersNeed = in.readInt();
        this.blockers = in.readInt();
        this.current = in.readInt();
        this.next = in.readInt();
        this.selected = in.readBoolean();
        this.levelPart = in.readInt();
        this.extraTime = in.readBoolean();
        this.colors = in.readInt();

        for (int i = 0; i < 64; i++) {
            this.tiles[i].load(in);

            Flashes.setLevel(i, in.readInt());
        }
    }

    /**
     * Writes the fields in the order load reads them, then each cell's tile data and flash level.
     */
    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(this.state);
        out.writeInt(this.mode);
        out.writeInt(this.level);
        out.writeLong(this.time);
        out.writeInt(this.points);
        out.writeInt(this.combo);
        out.writeInt(this.hint);
        out.writeLong(this.timeLeft);
        out.writeLong(this.timeNeed);
        out.writeInt(this.blockersNeed);
        out.writeInt(this.blockers);
        out.writeInt(this.current);
        out.writeInt(this.next);
        out.writeBoolean(this.selected);
        out.writeInt(this.levelPart);
        out.writeBoolean(this.extraTime);
        out.writeInt(this.colors);

        for (int i = 0; i < 64; i++) {
            this.tiles[i].save(out);

            out.writeInt(Flashes.levelOf(i));
        }
    }

    /**
     * Writes the save layout with starting values and the current mode and colours: level 1, combo
     * 1, a clock of 1000 of 1000, 5 blockers needed, cursor 27, levelPart 5, extraTime set, and 64
     * new tiles with flash level 0.
     */
    public final void saveDefault(DataOutputStream dout) throws IOException {
        dout.writeInt(0);
        dout.writeInt(this.mode);
        dout.writeInt(1);
        dout.writeLong(0);
        dout.writeInt(0);
        dout.writeInt(1);
        dout.writeInt(0);
        dout.writeLong(1000);
        dout.writeLong(1000);
        dout.writeInt(5);
        dout.writeInt(0);
        dout.writeInt(27);
        dout.writeInt(0);
        dout.writeBoolean(false);
        dout.writeInt(5);
        dout.writeBoolean(true);
        dout.writeInt(this.colors);

        for (int i = 0; i < 64; i++) {
            new Tile().save(dout);

            dout.writeInt(0);
        }
    }
}
