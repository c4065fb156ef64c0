/*
 * Runs a sliding-tile picture puzzle. show() picks one of two pictures for the current level,
 * slices it into a grid of tile images, lays out the play field, a bottom bar and a three-button
 * pause menu, and opens the level's save slot. The puzzle state itself lives in
 * StoreRegistry.gameStore; this class maps positions to tile images, turns keys and taps into
 * moveTile calls and draws the result. The state field selects the mode: 0 playing, 1 paused, 2
 * solved with the whole picture shown. Taps set KeyHandler flags and go through keyPressed, so
 * touch and keys share one path.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.core.KeyHandler;
import sk.minotra.core.RandomUtil;
import sk.minotra.core.Rect;
import sk.minotra.graphics.BorderPainter;
import sk.minotra.render.Scene;

public final class GameScreen2 implements Scene {
    private Canvas canvas;
    /**
     * Hit areas by index: 0 is the play field, 1 the bottom-bar button while playing, 2 to 4 the
     * pause menu, and 5 the button on the solved screen. Buttons 1 and 5 use the same rectangle.
     */
    private Rect[] buttons = new Rect[6];
    private Rect cursor;
    /**
     * One image per grid cell in row-major order. The constructor sizes this array from the grid
     * size, so gameStore must be initialised before it is built.
     */
    private Image[] tiles = null;
    /**
     * Screen rectangle of each grid position, with the same indexing as the array returned by
     * gameStore.getTiles().
     */
    private Rect[] tileRects = null;
    /**
     * Resource id of the picture being solved. It also selects the gallery entry that a win
     * unlocks.
     */
    private int currentImage;

    int state; // ako sa hybe hra
    /**
     * In state 1 this holds the highlighted pause button (2, 3 or 4). pointerPressed also writes
     * the tapped button index here.
     */
    private int subState; // ako sa hybe v menu

    /**
     * Button index under the last press, or -1 when the press hit no button valid in the current
     * mode. pointerReleased acts only on this button.
     */
    private int hoverIndex;

    public GameScreen2(Canvas canvas, int level) {
        this.canvas = canvas;
        // The grid size is only known after init, so this call must come before the tile array is
        // sized.
        StoreRegistry.gameStore.init(level);
        int gridSize = StoreRegistry.gameStore.getGridSize();
        tiles = new Image[gridSize * gridSize];
    }

    /**
     * Puts the cursor's top-left corner at the centre of the highlighted button. With touch input
     * the cursor is not drawn, so it is left unchanged.
     */
    private void updateCursor() {
        if (GameScreen.touched)
            return;
        cursor.left = buttons[subState].getCenterX();
        cursor.top = buttons[subState].getCenterY();
    }

    /**
     * Maps level 0, 1 and 2 to save-slot store ids 3, 4 and 5. Any other level falls back to 3,
     * the same slot as level 0.
     */
    private static int gameSlot(int level) {
        switch (level) {
        case 0:
            return 3;

        case 1:
            return 4;

        case 2:
            return 5;

        default:
            return 3;
        }
    }

    public final void show() {
        // Every image, sprite and font read below must be loaded here first. hide() unloads the
        // same lists.
        ResourceLoader.loadImages(new int[] {
                17, 18, 19, 20, 21, 7, 22
        });

        ResourceLoader.loadSprites(new int[] {
                0, 1, 2
        });
        ResourceLoader.loadFont(1);

        // Every branch replaces this default. An even random draw picks the first picture of the
        // level's pair and an odd draw picks the second, so level 1 gives 13 or 14.
        currentImage = 11;
        switch (StoreRegistry.gameStore.getLevel()) {
        case 0:
            if (RandomUtil.nextInt(100) % 2 == 0) {
                currentImage = 11;
            } else {
                currentImage = 12;
            }
            break;

        case 1:
            if (RandomUtil.nextInt(100) % 2 == 0) {
                currentImage = 13;
            } else {
                currentImage = 14;
            }
            break;

        default:
            if (RandomUtil.nextInt(100) % 2 == 0) {
                currentImage = 15;
            } else {
                currentImage = 16;
            }
            break;
        }

        ResourceLoader.loadImage(currentImage);
        Image source = ResourceLoader.images[currentImage];

        int gridSize = StoreRegistry.gameStore.getGridSize();
        // Splits the screen minus the bottom bar evenly among the tiles. The remainder of the
        // integer division is left uncovered: width 240 with grid 7 gives tiles 34 wide and leaves
        // 2 columns unused.
        int tileWidth = GameScreen.screenWidth / gridSize;
        int tileHeight =
                (GameScreen.screenHeight - ResourceLoader.sprites[1]
                        .getHeight()) / gridSize;

        Graphics tileGfx = null;

        for (int y = 0; y < gridSize; ++y) {
            for (int x = 0; x < gridSize; ++x) {
                tiles[y * gridSize + x] = Image.createImage(tileWidth, tileHeight);
                tileGfx = tiles[y * gridSize + x].getGraphics();
                // Drawing the whole picture shifted by minus the cell's offset leaves only that
                // cell's part inside the tile image. For example, column 2 with 80-pixel tiles
                // draws the source at -160 and keeps source pixels 160 to 239.
                int dx = 0 - x * tileWidth;
                int dy = 0 - y * tileHeight;
                tileGfx.drawImage(source, dx, dy, Graphics.LEFT | Graphics.TOP);
                tileGfx.setColor(0x0);
                // drawRect covers width+1 pixels, so the minus one keeps the black outline inside
                // the tile.
                tileGfx.drawRect(0, 0, tileWidth - 1, tileHeight - 1);
            }
        }

        int fieldHeight = GameScreen.screenHeight - ResourceLoader.sprites[1].getHeight();

        // The whole area above the bottom bar is one hit area. findImageIndex later finds which
        // tile lies under the pointer.
        buttons[0] =
                new Rect(0, 0, GameScreen.screenWidth, fieldHeight);

        int btnW = ResourceLoader.images[17].getWidth();
        int btnH = ResourceLoader.images[17].getHeight();

        buttons[1] =
                new Rect(GameScreen.screenWidth - btnW, GameScreen.screenHeight
                        - btnH, btnW, btnH);

        buttons[5] =
                new Rect(GameScreen.screenWidth - btnW, GameScreen.screenHeight
                        - btnH, btnW, btnH);

        // pause menu buttons
        btnW = ResourceLoader.images[19].getWidth();
        btnH = ResourceLoader.images[19].getHeight();
        int x;
        int y;
        y = (GameScreen.screenHeight - btnH) / 2;
        // Leaves four equal gaps around three buttons. For example, width 240 with buttons 60 wide
        // gives a gap of 15 and buttons at x 15, 90 and 165, all centred vertically.
        x = (GameScreen.screenWidth - btnW * 3) / 4;
        buttons[2] =
                new Rect(x , y, btnW, btnH);
        
        buttons[3] =
                new Rect((buttons[2].getRight() + x), y, btnW, btnH);
        buttons[4] =
                new Rect((buttons[3].getRight() + x), y, btnW, btnH);

        cursor =
                new Rect(0, 0, ResourceLoader.images[7].getWidth(),
                        ResourceLoader.images[7].getHeight());

        // Rectangles use the real tile image size, so the positions match the sliced images
        // exactly.
        tileRects = new Rect[tiles.length];
        int width = tiles[0].getWidth();
        int height = tiles[0].getHeight();
        int count = StoreRegistry.gameStore.getGridSize();

        for (int y_ = 0; y_ < count; ++y_) {
            for (int x_ = 0; x_ < count; ++x_) {
                tileRects[y_ * count + x_] =
                        new Rect(x_ * width, y_ * height, width, height);
            }
        }

        // Starts in play mode. The constructor already initialised the puzzle; it is reset for
        // this level only when the slot store fails to load, after that slot's data is deleted.
        state = 0;
        subState = 0;
        int id = gameSlot(StoreRegistry.gameStore.getLevel());
        StoreRegistry.openStore(id);
        if (!StoreRegistry.stores[id].load()) {
            StoreRegistry.stores[id].delete();
            StoreRegistry.gameStore.init(StoreRegistry.gameStore.getLevel());
        }
        // Store 2 is the store that update() loads and saves when a win sets a gallery flag.
        StoreRegistry.openStore(2);
    }

    /**
     * Releases what show() loaded, plus the chosen picture, and closes this level's slot store.
     */
    public final void hide() {
        ResourceLoader.unloadImages(new int[] {
                17, 18, 19, 20, 21, 7, 22
        });
        ResourceLoader.unloadSprites(new int[] {
                0, 1, 2
        });
        ResourceLoader.unloadFont(1);
        ResourceLoader.unloadImage(currentImage);
        StoreRegistry.closeStore(gameSlot(StoreRegistry.gameStore
                .getLevel()));
    }

    /**
     * Only play mode does work each frame; the paused and solved modes wait for input.
     */
    public final void update (long delta) {
        switch (state) {
        case 0:
            // On a win, switches to the solved view, makes sure store 2 holds data (reset if it
            // cannot be loaded), records the picture in the gallery and deletes the level's slot
            // save.
            if (StoreRegistry.gameStore.isSolved()) {
                state = 2;
                if (!StoreRegistry.stores[2].load()) {
                    StoreRegistry.stores[2].reset();
                }
                int imageIndex = 0;
                // Pictures 11 to 16 map to gallery entries 0 to 5, and any other value falls into
                // entry 5.
                switch (currentImage) {
                case 11:
                    imageIndex = 0;
                    break;

                case 12:
                    imageIndex = 1;
                    break;

                case 13:
                    imageIndex = 2;
                    break;

                case 14:
                    imageIndex = 3;
                    break;

                case 15:
                    imageIndex = 4;
                    break;

                default:
                    imageIndex = 5;
                    break;

                }
                // Saves only when the flag is newly set, so solving the same picture again writes
                // nothing.
                if (!StoreRegistry.galleryStore.isSet(imageIndex)) {
                    StoreRegistry.galleryStore.setFlag(imageIndex, true);
                    StoreRegistry.stores[2].save();
                }
                StoreRegistry.stores[gameSlot(StoreRegistry.gameStore.getLevel())].delete();
            } else {
                // The timer is only updated while in play mode.
                StoreRegistry.gameStore.updateTimer();
            }
            canvas.repaint();
            break;
        }
    }

    public final void release() {
    }

    /**
     * The key code is ignored; the KeyHandler flags decide the action, which lets pointerReleased
     * call this method with any code.
     */
    public final void keyPressed(int keyCode) {
        switch (state) {
        case 0:
            int index = StoreRegistry.gameStore.findEmptyIndex();
            int gridSize = StoreRegistry.gameStore.getGridSize();
            // Each direction moves the neighbour on the opposite side into the empty cell. Left
            // takes the tile to the right (index+1), and up takes the tile below (index+gridSize).
            if (KeyHandler.leftPressed) {
                StoreRegistry.gameStore.moveTile(index + 1);
            } else if (KeyHandler.rightPressed) {
                StoreRegistry.gameStore.moveTile(index - 1);
            } else if (KeyHandler.upPressed) {
                StoreRegistry.gameStore.moveTile(index + gridSize);
            } else if (KeyHandler.downPressed) {
                StoreRegistry.gameStore.moveTile(index - gridSize);
            } else if (KeyHandler.rightSoftPressed) {
                // The right soft key saves the game through startGame and opens the pause menu.
                startGame();
            }
            break;

        case 1:
            // Left and right move the highlight around buttons 2, 3 and 4 in a ring, so right from
            // 4 wraps to 2.
            switch (subState) {
            case 2: // resume
                if (KeyHandler.leftPressed) {
                    subState = 4;
                    updateCursor();
                } else if (KeyHandler.rightPressed) {
                    subState = 3;
                    updateCursor();
                } else if (KeyHandler.firePressed) {
                    state = 0;
                }
                break;

            case 3: // restart level
                if (KeyHandler.leftPressed) {
                    subState = 2;
                    updateCursor();
                } else if (KeyHandler.rightPressed) {
                    subState = 4;
                    updateCursor();
                } else if (KeyHandler.firePressed) {
                    // Reinitialises the puzzle for the same level and goes back to play mode.
                    StoreRegistry.gameStore.init(StoreRegistry.gameStore.getLevel());
                    state = 0;
                }
                break;

            case 4: // leave the game
                if (KeyHandler.leftPressed) {
                    subState = 3;
                    updateCursor();
                } else if (KeyHandler.rightPressed) {
                    subState = 2;
                    updateCursor();
                } else if (KeyHandler.firePressed) {
                    GameMidlet.gameScreen.setScreen(1, null); 
                }
                break;
            }
            break;

        case 2:
            if (KeyHandler.rightSoftPressed) {
                // Starts at 10000, loses one point per move and per second, and is floored at
                // zero. For example, 120 moves in 300 seconds gives 9580. The level and score are
                // passed to screen 7.
                int score = 10000 - StoreRegistry.gameStore.getMoves() - StoreRegistry.gameStore.getSeconds();
                if (score < 0)
                    score = 0;
                GameMidlet.gameScreen.setScreen(7, new int[] {
                    StoreRegistry.gameStore.getLevel(),
                    score
                });
            }
            break;
        }
        canvas.repaint();
    }

    /**
     * Draws the grid, the bottom bar with the move and time counters, and the bar's button. Play
     * mode and paused mode both use it, and paused mode draws the pattern over it.
     */
    private void drawHud(Graphics g) {
        int[] tileIndices = StoreRegistry.gameStore.getTiles();

        Rect clipRect =
                new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),
                        g.getClipHeight());

        for (int i = 0; i < tileRects.length; ++i) {
            // Cells holding this value get a painted frame instead of a tile image. Any other
            // value is the index of the sliced tile shown at that position.
            if (tileIndices[i] == -9999999) {
                BorderPainter.paintFrame(g, clipRect, ResourceLoader.sprites[0],
                                  tileRects[i]);
            } else {
                g.drawImage(tiles[tileIndices[i]], tileRects[i].left,
                            tileRects[i].top, Graphics.LEFT | Graphics.TOP);
            }
        }

        int horizontalBorderHeight =
                ResourceLoader.sprites[1].getHeight();
        Rect borderRect =
                new Rect(0, GameScreen.screenHeight - horizontalBorderHeight,
                        GameScreen.screenWidth, horizontalBorderHeight);

        BorderPainter.paintHorizontal(g, clipRect,
                                   ResourceLoader.sprites[1], borderRect);

        int lineHeight = ResourceLoader.fonts[1].getLineHeight();
        int textX = 0;
        int textY =
                GameScreen.screenHeight - horizontalBorderHeight
                        + (horizontalBorderHeight - lineHeight) / 2;

        String maxMovesText = " T99999";
        // The time counter starts at the width of this sample string, which reserves that much
        // room on the left for the moves counter.
        int textWidth =
                ResourceLoader.fonts[1].measureWidth(maxMovesText.toCharArray());

        String movesText = " M" + StoreRegistry.gameStore.getMoves();
        ResourceLoader.fonts[1].drawText(g, movesText.toCharArray(), textX, textY,
                                Graphics.LEFT | Graphics.TOP);

        String timeText = " T" + StoreRegistry.gameStore.getSeconds();
        ResourceLoader.fonts[1].drawText(g, timeText.toCharArray(), textWidth, textY,
                                Graphics.LEFT | Graphics.TOP);

        g.drawImage(ResourceLoader.images[17], buttons[1].left, buttons[1].top,
                    Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Saves the game to the level's slot, creating the store with reset() if it does not exist
     * yet. It then opens the pause menu with button 2 (resume) highlighted; subState must be set
     * before updateCursor reads it.
     */
    public final void startGame() {
        int id = gameSlot(StoreRegistry.gameStore.getLevel());
        if (!StoreRegistry.stores[id].exists()) {
            StoreRegistry.stores[id].reset();
        }
        StoreRegistry.stores[id].save();
        subState = 2;
        updateCursor();
        state = 1;
    }

    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            // Clears the full screen to black first, so the pixels that the integer tile sizes
            // leave uncovered stay black.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0x0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            drawHud(g);
            break;

        case 1:
            // Redraws the game, then tiles the pattern image over the current clip from its
            // top-left corner, then draws the three menu buttons on top.
            drawHud(g);

            Rect clipRect =
                    new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),
                            g.getClipHeight());

            Image pattern = ResourceLoader.images[18];
            int patternWidth = pattern.getWidth();
            int patternHeight = pattern.getHeight();

            Rect oldClip = null;
            Rect tempClip = null;
            oldClip =
                    new Rect(clipRect.left, clipRect.top, clipRect.width,
                            clipRect.height);
            tempClip = clipRect.intersect(oldClip);

            if (tempClip != null) {
                g.setClip(tempClip.left, tempClip.top, tempClip.width,
                        tempClip.height);
                int initialX = oldClip.left;
                int x = initialX;
                int y = oldClip.top;
                int right = tempClip.getRight();
                int bottom = tempClip.getBottom();

                while (y < bottom) {
                    while (x < right) {
                        // Skips tiles that end before the clip's left or top edge; the graphics
                        // context clips the others.
                        if (x + patternWidth >= tempClip.left
                                && y + patternHeight >= tempClip.top) {
                            g.drawImage(pattern, x, y, Graphics.LEFT
                                    | Graphics.TOP);
                        }
                        x += patternWidth;
                    }
                    // Each row starts again at the clip's left edge.
                    x = initialX;
                    y += patternHeight;
                }
                oldClip =
                        new Rect(oldClip.left, oldClip.top, oldClip.width,
                                oldClip.height);
                // Puts the clip back to the rectangle captured before the pattern pass.
                g.setClip(oldClip.left, oldClip.top, oldClip.width,
                        oldClip.height);
            }

            g.drawImage(ResourceLoader.images[19], buttons[2].left,
                        buttons[2].top, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ResourceLoader.images[20], buttons[3].left,
                        buttons[3].top, Graphics.LEFT | Graphics.TOP);
            
            g.drawImage(ResourceLoader.images[21], buttons[4].left,
                        buttons[4].top, Graphics.LEFT | Graphics.TOP);

            if (!GameScreen.touched) {
                g.drawImage(ResourceLoader.images[7], cursor.left, cursor.top,
                            Graphics.LEFT | Graphics.TOP);
            }
            break;

        case 2:
            // Shows the whole picture and the button whose tap sets the right soft flag.
            g.drawImage(ResourceLoader.images[currentImage], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ResourceLoader.images[22], buttons[5].left, buttons[5].top, Graphics.LEFT | Graphics.TOP);
            break;
        }
    }

    /**
     * Only buttons valid in the current mode are tested. A field tap moves the tile under the
     * pointer at once, buttons 1 and 5 set the right soft flag, and menu buttons set fire. The hit
     * index also goes into subState, which moves the pause highlight to the tapped button.
     */
    public final void pointerPressed(int x, int y) {
        hoverIndex = -1;
        for (int i = 0; i < buttons.length; ++i) {
            boolean valid = false;
            switch (state) {
            case 0:
                if (i == 0 || i == 1)
                    valid = true;
                break;
            case 1:
                if (i == 2 || i == 3 || i == 4)
                    valid = true;
                break;
                
            case 2:
                if (i == 5)
                    valid = true;
                break;
            }
            
            if (valid && buttons[i].contains(x, y)) {
                hoverIndex = subState = i;
                switch (subState) {
                case 0:
                    // findImageIndex returns -1 when the point is in the field but outside every
                    // tile rectangle, and that value is passed on as it is.
                    StoreRegistry.gameStore.moveTile(findImageIndex(x, y));
                    break;

                case 1:
                case 5:
                    KeyHandler.rightSoftPressed = true;
                    break;

                default:
                    KeyHandler.firePressed = true;
                    break;
                }
            }
        }
    }

    /**
     * A press counts only if it is released inside the same button. keyPressed must run while the
     * flag is still set, so the flag is cleared only afterwards.
     */
    public final void pointerReleased(int x, int y) {
        if (hoverIndex == -1)
            return;

        if (buttons[hoverIndex].contains(x, y)) {
            keyPressed(8);
        }

        switch (hoverIndex) {
        case 0:
            break;

        case 1:
        case 5:
            KeyHandler.rightSoftPressed = false;
            break;

        default:
            KeyHandler.firePressed = false;
            break;
        }
    }

    /**
     * Checks the tile rectangles one by one and returns -1 when none contains the point.
     */
    private int findImageIndex(int x, int y) {
        for (int i = 0; i < tileRects.length; ++i) {
            if (tileRects[i].contains(x, y))
                return i;
        }
        return -1;
    }
}
