/*
 * Runs one play session as a small state machine over the integer state: gameplay (0), a
 * four-entry pause menu (1), a level-complete or game-over result (2), a prompt shown when the
 * mode's record slot already holds a saved game (3), a between-levels message (4) and a scrolling
 * text page (5). setup() loads resources, derives every layout rectangle from screen and sprite
 * sizes, starts the shared RecordStore.game and opens the mode's record slot. tick(), paint() and
 * keyPressed() all read those rectangles, so setup() must run before them, and release() frees
 * resources and closes the slot again. tick() advances the game and detects the end of a level or
 * of the game, keyPressed() moves between states and forwards moves to the game, and paint() draws
 * the current state, with paintHud() adding the soft-key buttons. Game data lives in static
 * RecordStore and ResourceManager fields shared with other screens, and setup() also writes layout
 * values into static PlayerSprite fields.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.PlayerSprite;
import sk.minotra.RecordStore;
import sk.minotra.ResourceManager;
import sk.minotra.SoundBank;
import sk.minotra.score.ScoreEntry;
import sk.minotra.ui.BitmapFont;
import sk.minotra.ui.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextBox;

public final class GameScreen2 implements Screen
{

    /**
     * Owning canvas, used to request repaints, to read its size in paint and to replace this
     * screen with another one from the pause menu or the game-over result.
     */
    private MainCanvas canvas;
    /**
     * state selects which branch tick, paint, paintHud and keyPressed take (0 play, 1 pause menu,
     * 2 result, 3 saved-game prompt, 4 next-level message, 5 text page); slot is the first
     * argument setup passes to RecordStore.game.start, while later restarts pass the game's
     * current mode instead.
     */
    private int state, slot;
    /**
     * Set to 1 by onPause and cleared by resume(), which is what lets onResume restart the music.
     */
    private int paused = 0;
    /**
     * Touch and drawing rectangles: 0 and 4 are the same bottom-left soft-key box, 1 is
     * bottom-right, 2, 3, 6 and 5 are the pause-menu rows from top to bottom in that order, and 7
     * and 8 hold the up and down arrows above and below textArea.
     */
    private Rect[] buttonAreas = new Rect[9];
    /**
     * Rectangles computed in setup from screen and image sizes; listArea is instead rebuilt on
     * every paint of state 4.
     */
    private Rect boardArea, panelArea, titleArea, textArea, scrollArea, listArea;
    /**
     * subState holds the buttonAreas index of the highlighted pause-menu row (2, 3, 5 or 6);
     * blinkCounter is -1 when no blinking is wanted and otherwise cycles 0 to 9 in the result
     * state.
     */
    private int subState, blinkCounter;
    /**
     * Pixel width of the bar drawn above the board in gameplay; its clipped part covers cardWidth
     * * progress / 256 pixels.
     */
    private static int cardWidth;
    /**
     * The three text boxes are static and are filled and laid out once per setup call, so every
     * instance shares the latest layout.
     */
    private static TextBox bodyText;
    private static TextBox labelText;
    private static TextBox footerText;
    /**
     * Pixel offset into bodyText on the text page, kept between 0 and the amount by which the text
     * is taller than textArea.
     */
    private int scrollOffset;
    /**
     * True only for the tick in which an up or down key was held on the text page.
     */
    private boolean scrolled;
    /**
     * Which scroll arrows paint draws on the text page; the text starts at the top, so only the
     * down arrow shows at first.
     */
    private boolean showUpArrow = false, showDownArrow = true;
    /**
     * Bounce offset in pixels for the scroll arrows, swinging between 0 and 4 while the text page
     * is open.
     */
    private int arrowOffset = 0;
    /**
     * Direction of the arrow bounce: false while arrowOffset grows, true while it shrinks.
     */
    private boolean arrowReturning = false;

    /**
     * Only stores the canvas and slot and starts in gameplay; no layout exists until setup runs.
     */
    public GameScreen2(MainCanvas c, int slot)
    {
        this.canvas = c;
        this.slot = slot;
        state = 0;
    }

    /**
     * Loads the images and sprites this screen draws, then derives all layout rectangles from
     * their sizes, so the loads must come before any getWidth or getHeight call on them. It
     * finishes by starting the game at level 1 with score 0 and checking the mode's record slot,
     * which may switch the screen to the saved-game prompt.
     */
    public final void setup()
    {
        ResourceManager.loadImages(new int[]
                {
                    2, 20, 19, 14, 15, 17, 18
                });
        ResourceManager.loadSprites(new int[]
                {
                    20, 2, 22, 10, 7, 12, 14, 9, 11, 8, 17, 5, 16, 6, 21, 15, 19, 1, 12, 7
                });

        // Screen-size test that picks the taller layout, in which the board sits just under sprite
        // 19 instead of being centred vertically; the same test is repeated in setup and in paint
        // and must stay identical in all copies, or boardArea and the drawn positions disagree.
        if ((MainCanvas.screenHeight == 854) || (MainCanvas.screenHeight == 800) || (MainCanvas.screenHeight == 696) || (MainCanvas.screenHeight == 960) || (MainCanvas.screenHeight == 348) || (MainCanvas.screenHeight == 432) || ((MainCanvas.screenHeight == 640) && (MainCanvas.screenWidth == 360)) || ((MainCanvas.screenHeight == 480) && (MainCanvas.screenWidth == 320)) || ((MainCanvas.screenHeight == 400) && (MainCanvas.screenWidth == 240)))
        {
            ResourceManager.loadImage(21);
        }
        else
        {
            ResourceManager.loadImage(4);
        }

        ResourceManager.loadSprites(new int[]
                {
                    13
                });

        // The board side is scrollX << 3, eight times the width of sprite 12; for example a 24 px
        // sprite on a 240 px wide screen gives a 192 px board at x = (240 - 192) >> 1 = 24.
        PlayerSprite.scrollX = ((Layer) ResourceManager.sprites[12]).getWidth();
        if ((MainCanvas.screenHeight == 854) || (MainCanvas.screenHeight == 800) || (MainCanvas.screenHeight == 696) || (MainCanvas.screenHeight == 960) || (MainCanvas.screenHeight == 348) || (MainCanvas.screenHeight == 432) || ((MainCanvas.screenHeight == 640) && (MainCanvas.screenWidth == 360)) || ((MainCanvas.screenHeight == 480) && (MainCanvas.screenWidth == 320)) || ((MainCanvas.screenHeight == 400) && (MainCanvas.screenWidth == 240)))
        {
            // Taller layout: the board top equals the height of sprite 19, which paint draws at y
            // 0 in this layout.
            this.boardArea = new Rect((MainCanvas.screenWidth - (PlayerSprite.scrollX << 3)) >> 1, ((Layer) ResourceManager.sprites[19]).getHeight(), (PlayerSprite.scrollX << 3), (PlayerSprite.scrollX << 3));
        }
        else
        {
            // Other screens centre the square board both horizontally and vertically.
            this.boardArea = new Rect((MainCanvas.screenWidth - (PlayerSprite.scrollX << 3)) >> 1, ((MainCanvas.screenHeight - (PlayerSprite.scrollX << 3)) >> 1), (PlayerSprite.scrollX << 3), (PlayerSprite.scrollX << 3));
        }

        // Board width over 48 kept with 8 fraction bits; a 192 px board gives 192 * 256 / 48 =
        // 1024, which is 4.0.
        PlayerSprite.scrollY = (boardArea.width << 8) / 48;

        // Half the amount by which sprite 7 is wider than one board cell, so it can be centred
        // over a cell; a 32 px sprite over 24 px cells gives 4.
        PlayerSprite.effectOffset = (((Layer) ResourceManager.sprites[7]).getWidth() - PlayerSprite.scrollX) >> 1;
        // Same centring offset for sprite 15, computed from its width in the same way.
        PlayerSprite.effectRadius = (((Layer) ResourceManager.sprites[15]).getWidth() - PlayerSprite.scrollX) >> 1;

        // The soft-key rectangles take their size from sprite 1, the sprite paintHud draws into
        // them.
        int btnWidth = ((Layer) ResourceManager.sprites[1]).getWidth();
        int btnHeight = ((Layer) ResourceManager.sprites[1]).getHeight();

        // Left and right soft keys sit flush with the bottom corners of the screen.
        buttonAreas[0] = new Rect(0, MainCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
        buttonAreas[1] = new Rect(MainCanvas.screenWidth - btnWidth, MainCanvas.screenHeight - btnHeight, btnWidth, btnHeight);

        // Size of sprite 2, the scroll arrow shown on the text page; it also trims titleArea and
        // sizes the arrow rectangles.
        int w = ((Layer) ResourceManager.sprites[2]).getWidth();
        int h = ((Layer) ResourceManager.sprites[2]).getHeight();

        // Screens shorter than 320 px give the panel two thirds of image 14's height; a 180 px
        // image on a 240 px tall screen yields y = 120 - 60 = 60 and height 120, while taller
        // screens use the full image height centred.
        if (MainCanvas.screenHeight < 320)
        {
            this.panelArea = new Rect(btnWidth, (MainCanvas.screenHeight >> 1) - ResourceManager.images[14].getHeight() / 3, MainCanvas.screenWidth - (btnWidth << 1), 2 * ResourceManager.images[14].getHeight() / 3);
        }
        else
        {
            this.panelArea = new Rect(btnWidth, (MainCanvas.screenHeight >> 1) - (ResourceManager.images[14].getHeight() >> 1), MainCanvas.screenWidth - (btnWidth << 1), ResourceManager.images[14].getHeight());
        }
        // titleArea is cut out of image 15, which paint centres on the text page, trimmed by the
        // arrow sprite size and soft-key size so the text stays clear of the arrows and buttons.
        this.titleArea = new Rect(canvas.getWidth() / 2 - ResourceManager.images[15].getWidth() / 2 + (w >> 1), (MainCanvas.screenHeight >> 1) - (ResourceManager.images[15].getHeight() >> 1) + btnHeight + h, ResourceManager.images[15].getWidth() - w, ResourceManager.images[15].getHeight() - btnWidth - h);
        // Lower half of panelArea; paint compares text heights against it to decide whether arrows
        // are needed.
        this.scrollArea = new Rect(panelArea.x, panelArea.y + (panelArea.height >> 1), panelArea.width, panelArea.height >> 1);
        // textArea loses one and a half eighths of image 15's height at the bottom; for a 160 px
        // image that is 20 + 10 = 30 px, leaving room for the down arrow.
        int buttonSpacing = (ResourceManager.images[15].getHeight() >> 3);
        // Text is inset 16 px on the left and 20 px on the right overall, and its top matches
        // titleArea.
        this.textArea = new Rect(titleArea.x + 16, titleArea.y, titleArea.width - 32 - 4, titleArea.height - buttonSpacing - (buttonSpacing >> 1));

        // The four pause-menu rows use sprite 13 and are stacked from two row heights above the
        // screen centre, so the block of four is centred vertically.
        Layer mBtn = ResourceManager.sprites[13];
        int startY = (MainCanvas.screenHeight >> 1) - (mBtn.getHeight() << 1);
        int startX = (MainCanvas.screenWidth >> 1) - (mBtn.getWidth() >> 1);
        int centerX = this.panelArea.centerX();

        // Each later row pre-increments startY by one row height, giving the top-to-bottom order
        // 2, 3, 6, 5 that the up/down handling in keyPressed follows with wrap-around.
        buttonAreas[2] = new Rect(startX, startY, mBtn.getWidth(), mBtn.getHeight());
        buttonAreas[3] = new Rect(startX, startY += mBtn.getHeight(), mBtn.getWidth(), mBtn.getHeight());
        // Same rectangle as buttonAreas[0]; the pause menu draws the sound toggle here.
        buttonAreas[4] = new Rect(0, MainCanvas.screenHeight - btnHeight, btnWidth, btnHeight);
        buttonAreas[6] = new Rect(startX, startY += mBtn.getHeight(), mBtn.getWidth(), mBtn.getHeight());
        buttonAreas[5] = new Rect(startX, startY += mBtn.getHeight(), mBtn.getWidth(), mBtn.getHeight());
        // Arrow rectangles are two arrow heights tall, so the arrow can bounce by arrowOffset
        // without leaving its rectangle.
        buttonAreas[7] = new Rect(centerX - (w >> 1), textArea.y - (h << 1), w, h << 1);
        buttonAreas[8] = new Rect(centerX - (w >> 1), textArea.bottom(), w, h << 1);

        // Card Width calc
        cardWidth = ((MainCanvas.screenWidth * 194) / 240);
        // Before this chain cardWidth is scaled as width * 194 / 240, so a 300 px screen gets 242;
        // the listed widths then override that value, and a width not listed keeps the scaled one.
        if (MainCanvas.screenWidth == 128)
        {
            cardWidth = 108;
        }
        else if (MainCanvas.screenWidth == 176)
        {
            cardWidth = 140;
        }
        else if (MainCanvas.screenWidth == 208)
        {
            cardWidth = 160;
        }
        else if (MainCanvas.screenWidth == 220)
        {
            cardWidth = 126;
        }
        else if (MainCanvas.screenWidth == 240)
        {
            cardWidth = 194;
        }
        else if (MainCanvas.screenWidth == 320)
        {
            // A 320 px wide screen gets the wider bar only when it is 480 px tall; other heights
            // get 178.
            if (MainCanvas.screenHeight == 480)
            {
                cardWidth = 256;
            }
            else
            {
                cardWidth = 178;
            }
        }
        else if (MainCanvas.screenWidth == 352)
        {
            cardWidth = 282;
        }
        else if (MainCanvas.screenWidth == 360)
        {
            cardWidth = 288;
        }
        else if (MainCanvas.screenWidth == 480)
        {
            // 480 px wide screens of at least 640 px height get 390; shorter ones fall back to
            // 194.
            if (MainCanvas.screenHeight >= 640)
            {
                cardWidth = 390;
            }
            else
            {
                cardWidth = 194;
            }
        }
        else if (MainCanvas.screenWidth == 540)
        {
            cardWidth = 438;
        }
        // End width calc

        // Text Init
        if (ResourceManager.useSystemFont)
        {
            // System-font path: only fonts[1] is loaded, because paint always draws the score and
            // level digits with it, and the three boxes draw in colour 0xD2C61C.
            ResourceManager.loadFonts(new int[]
                    {
                        1
                    });
            ResourceManager.loadTexts(1);
            bodyText = new TextBox(Font.getDefaultFont());
            bodyText.setColor(0xD2C61C);
            labelText = new TextBox(Font.getDefaultFont());
            labelText.setColor(0xD2C61C);
            footerText = new TextBox(Font.getDefaultFont());
            footerText.setColor(0xD2C61C);
        }
        else
        {
            // Bitmap-font path: fonts[0] draws the boxes and status text, fonts[1] the score
            // digits.
            ResourceManager.loadFonts(new int[]
                    {
                        0, 1
                    });
            bodyText = new TextBox(ResourceManager.fonts[0]);
            labelText = new TextBox(ResourceManager.fonts[0]);
            footerText = new TextBox(ResourceManager.fonts[0]);
            ResourceManager.loadTexts(0);
        }

        // The text page body is text 1, a blank line and text 34, wrapped to textArea's width; the
        // two other boxes are wrapped to panelArea's width and are shown in the next-level
        // message.
        String scoreTableLabel = ResourceManager.texts[0].get(34);
        bodyText.setText(ResourceManager.texts[0].get(1) + "\n\n" + scoreTableLabel, textArea.width);
        // layout() must follow setText so getHeight() reflects the wrapped lines, which the scroll
        // limit in tick and the arrow check in paint depend on.
        bodyText.layout();
        labelText.setText(ResourceManager.texts[0].get(25), panelArea.width);
        labelText.layout();
        footerText.setText(ResourceManager.texts[0].get(26), panelArea.width);
        footerText.layout();

        // The game is started before the slot check so getMode() returns this session's mode when
        // the slot index is derived.
        RecordStore.game.start(slot, 1, 0);

        // Opens the record slot for this mode; release closes the same index.
        int i = toStageIndex(RecordStore.game.getMode());
        RecordStore.open(i);
        // A slot that exists but holds no saved game is deleted and play restarts with menu music;
        // a slot with a saved game switches to the prompt in state 3; with no slot the screen
        // stays in gameplay.
        if (RecordStore.slots[i].exists())
        {
            if (!RecordStore.slots[i].hasSavedGame())
            {
                RecordStore.slots[i].delete();
                RecordStore.game.start(slot, 1, 0);
                MainCanvas.sound.stop();
                if (MainCanvas.sound.isEnabled())
                {
                    MainCanvas.sound.play(SoundBank.menuMusic, -1);
                }
            }
            else
            {
                state = 3;
            }
        }

        Layer digitLayer = ResourceManager.sprites[9];
        if ((RecordStore.game.getMode() == 3) || (RecordStore.game.getMode() == 2))
        {
            digitLayer.getWidth();
            digitLayer.getWidth();
        }
    }

    /**
     * Maps game modes 0 to 4 onto slot indexes 1 to 5; any other mode also maps to 1, sharing mode
     * 0's slot. For example mode 3 gives 4.
     */
    private static int toStageIndex(int i)
    {
        switch (i)
        {
            case 0:
                i = 1;
                break;
            case 1:
                i = 2;
                break;
            case 2:
                i = 3;
                break;
            case 3:
                i = 4;
                break;
            case 4:
                i = 5;
                break;
            default:
                i = 1;
        }

        return i;
    }

    /**
     * Hands back the images, sprites and both font slots used by this screen and closes the record
     * slot opened in setup.
     */
    public final void release()
    {
        ResourceManager.freeImages(new int[]
                {
                    2, 4, 20, 19, 17, 18, 15, 14
                });
        ResourceManager.freeSprites(new int[]
                {
                    20, 2, 1, 5, 19, 22, 21, 6, 17, 10, 8, 9, 11, 12, 14, 15, 16, 7
                });
        ResourceManager.freeSprites(new int[]
                {
                    13, 19
                });
        ResourceManager.freeFont(0);
        ResourceManager.freeFont(1);
        // The index is recomputed from the current mode, so it matches the slot opened in setup
        // only while the mode is unchanged.
        int i = toStageIndex(RecordStore.game.getMode());
        RecordStore.close(i);
    }

    /**
     * Pausing in gameplay saves the game to its slot and opens the pause menu through startStage;
     * in any other state only the sound stops and the paused flag is set.
     */
    public final void onPause()
    {
        if (state == 0)
        {
            startStage();
        }
        MainCanvas.sound.stop();
        paused = 1;
    }

    /**
     * Restarts menu music only when the screen is not flagged as paused; resume() clears the flag
     * before calling this, so that path plays the music, while a direct call during a pause does
     * nothing.
     */
    public final void onResume()
    {
        if (paused == 0)
        {
            if (MainCanvas.sound.isEnabled())
            {
                MainCanvas.sound.play(SoundBank.menuMusic, -1);
            }
        }
    }

    /**
     * Advances the game during play and runs the two small animations: the high-score blink in the
     * result state and the arrow bounce plus held-key scrolling on the text page.
     */
    public final void tick(long t)
    {
        if (state == 0)
        {
            // Level completion is tested before game over, so if both hold at once the result
            // screen shows the level-complete branch and the blink and slot deletion are skipped.
            RecordStore.game.update(t);
            if (RecordStore.game.isLevelComplete())
            {
                state = 2;
            }
            else if (RecordStore.game.isGameOver())
            {
                // blinkCounter starts at -1 and becomes 0 only when the score beats the best
                // stored entry for this mode; with no entries the best counts as 0, so any
                // positive score blinks, and for example a best of 500 and a score of 620 starts
                // the blink.
                state = 2;
                this.blinkCounter = -1;
                int scoreCount = 0, topScore = 0;
                Vector vs = RecordStore.scores.getEntries(RecordStore.game.getMode());
                if (vs != null)
                {
                    scoreCount = vs.size();
                }
                if (scoreCount > 0)
                {
                    topScore = ((ScoreEntry) (vs.elementAt(0))).score;
                }
                if (topScore < RecordStore.game.getScore())
                {
                    this.blinkCounter = 0;
                }
                // The finished game's save is removed, so the next setup for this mode finds no
                // saved game and does not show the prompt.
                int i = toStageIndex(RecordStore.game.getMode());
                if (RecordStore.slots[i].exists())
                {
                    RecordStore.slots[i].delete();
                }
            }
            // Gameplay repaints on every tick, including the tick that switches to the result
            // state.
            canvas.repaint();
        }

        // The counter runs 0 to 9 and wraps; paint shows the blinking line while blinkCounter / 5
        // is 0, which is 5 of every 10 ticks.
        if (state == 2 && blinkCounter >= 0)
        {
            blinkCounter++;
            blinkCounter %= 10;
            canvas.repaint();
        }

        // The offset climbs 1, 2, 3, 4, holds at 4 for the tick that flips the direction, drops
        // back to 0 and holds one tick there, giving a ten-tick cycle.
        if (state == 5)
        {
            if (!arrowReturning)
            {
                if (arrowOffset < 4)
                {
                    arrowOffset++;
                }
                else if (arrowOffset == 4)
                {
                    arrowReturning = true;
                }
            }
            else if (arrowOffset > 0)
            {
                arrowOffset--;
            }
            else if (arrowOffset == 0)
            {
                arrowReturning = false;
            }

            canvas.repaint();

            scrolled = false;

            // Holding up scrolls half a font line per tick, e.g. 7 px for a 14 px font; reaching
            // the top clamps to 0 and hides the up arrow, otherwise both arrows show.
            if (KeyInput.isActionHeld(1))
            {
                if (ResourceManager.useSystemFont)
                {
                    scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
                    showUpArrow = true;
                    showDownArrow = true;
                }
                else
                {
                    scrollOffset -= ResourceManager.fonts[0].getHeight() >> 1;
                    showUpArrow = true;
                    showDownArrow = true;
                }
                if (scrollOffset < 0)
                {
                    scrollOffset = 0;
                    showUpArrow = false;
                    showDownArrow = true;
                }
                scrolled = true;
            }
            else if (KeyInput.isActionHeld(2))
            {
                // The scroll limit is how far the wrapped text overflows textArea, 0 when it fits;
                // a 300 px text in a 120 px area can scroll 180 px, and reaching that hides the
                // down arrow.
                int max = Math.max(0, bodyText.getHeight() - textArea.height);
                if (ResourceManager.useSystemFont)
                {
                    scrollOffset += Font.getDefaultFont().getHeight() >> 1;
                    showUpArrow = true;
                    showDownArrow = true;
                }
                else
                {
                    scrollOffset += ResourceManager.fonts[0].getHeight() >> 1;
                    showUpArrow = true;
                    showDownArrow = true;
                }
                if (scrollOffset > max)
                {
                    scrollOffset = max;
                    showUpArrow = true;
                    showDownArrow = false;
                }
                scrolled = true;
            }

            if (scrolled)
            {
                canvas.repaint();
            }
        }
    }

    /**
     * Draws background image 2 first for every state, then the state's own content; the switch
     * covers states 0 to 5 and draws nothing more for other values.
     */
    public final void paint(Graphics gfx)
    {
        gfx.drawImage(ResourceManager.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (state)
        {
            case 0:
            {
                // Gameplay resets the clip and fills the screen black before the game draws
                // itself, so leftovers from the previous frame never show.
                gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                gfx.setColor(0);
                gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                RecordStore.game.paint(gfx);

                Graphics gBGbottom;
                Graphics gBall;

                gBall = gfx;
                gBGbottom = gfx;

                // Sprite 8 is the bar above the board and sprite 19 the strip around it; in this
                // branch sprite 19 is drawn with frame 0 and later again with frame 1 below the
                // board.
                Sprite gball = ResourceManager.sprites[8];
                Sprite gbg_bottom = ResourceManager.sprites[19];
                // Taller layout: sprite 19 sits at the top of the screen and the bar is centred
                // vertically inside it.
                if ((MainCanvas.screenHeight == 854) || (MainCanvas.screenHeight == 800) || (MainCanvas.screenHeight == 696) || (MainCanvas.screenHeight == 960) || (MainCanvas.screenHeight == 348) || (MainCanvas.screenHeight == 432) || ((MainCanvas.screenHeight == 640) && (MainCanvas.screenWidth == 360)) || ((MainCanvas.screenHeight == 480) && (MainCanvas.screenWidth == 320)) || ((MainCanvas.screenHeight == 400) && (MainCanvas.screenWidth == 240)))
                {
                    gbg_bottom.setPosition(0, 0);
                    gbg_bottom.setFrame(0);
                    gbg_bottom.paint(gBGbottom);
                    int startY = ((Layer) gbg_bottom).getHeight() / 2;
                    gball.setPosition(boardArea.centerX() - (((Layer) gball).getWidth() >> 1), (startY - ((Layer) gball).getHeight() / 2));
                    gball.setFrame(1);
                    gball.paint(gBall);
                    // The clip starts half a cardWidth left of the board centre and is cardWidth *
                    // progress >> 8 wide, e.g. 194 * 128 >> 8 = 97 px; its height ends at the
                    // board top, so only the bar above the board is affected.
                    gBall.setClip(boardArea.centerX() - (cardWidth >> 1), 0, (cardWidth * RecordStore.game.getProgress()) >> 8, boardArea.y);
                    gball.setFrame(1);
                    gball.paint(gBall);
                    // The full clip is restored after each clipped draw; otherwise everything
                    // painted afterwards, including the score panel and soft keys, would be cut to
                    // the bar area.
                    gBall.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    gball.setFrame(0);
                    gball.paint(gBall);
                    gBall.setClip(boardArea.centerX() - (cardWidth >> 1), 0, (cardWidth * RecordStore.game.getProgress()) >> 8, boardArea.y);
                    gball.setFrame(1);
                    gball.paint(gBall);
                    gBall.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    // Modes 2 and 3 also overlay image 19 and the game's info text, centred over
                    // the bar and drawn with fonts[1].
                    if ((RecordStore.game.getMode() == 3) || (RecordStore.game.getMode() == 2))
                    {
                        BitmapFont font = ResourceManager.fonts[1];

                        gBall.drawImage(ResourceManager.images[19], boardArea.centerX(), startY - ((Layer) gball).getHeight() / 2 - 1, Graphics.HCENTER | Graphics.TOP);
                        font.drawChars(gBall, RecordStore.game.getInfoText().toCharArray(), boardArea.centerX(), startY - ((Layer) gball).getHeight() / 2 - 1 + ResourceManager.images[19].getHeight() / 4, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                else
                {
                    // Other layouts place sprite 19 so its bottom edge meets the board top, and
                    // position the bar from half of image 4's height and a quarter of the strip
                    // height.
                    gbg_bottom.setPosition(0, boardArea.bottom() - boardArea.height - ((Layer) gbg_bottom).getHeight());
                    gbg_bottom.setFrame(0);
                    gbg_bottom.paint(gBGbottom);

                    int h = ResourceManager.images[4].getHeight() / 2;
                    gball.setPosition(boardArea.centerX() - (((Layer) gball).getWidth() >> 1), (boardArea.y - h + ((Layer) gbg_bottom).getHeight() / 4));
                    gball.setFrame(1);
                    gball.paint(gBall);
                    gBall.setClip(boardArea.centerX() - (cardWidth >> 1), 0, (cardWidth * RecordStore.game.getProgress()) >> 8, boardArea.y);
                    gball.setFrame(1);
                    gball.paint(gBall);
                    gBall.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    gball.setFrame(0);
                    gball.paint(gBall);
                    gBall.setClip(boardArea.centerX() - (cardWidth >> 1), 0, (cardWidth * RecordStore.game.getProgress()) >> 8, boardArea.y);
                    gball.setFrame(1);
                    gball.paint(gBall);
                    gBall.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    if ((RecordStore.game.getMode() == 3) || (RecordStore.game.getMode() == 2))
                    {
                        BitmapFont font = ResourceManager.fonts[1];

                        gBall.drawImage(ResourceManager.images[19], boardArea.centerX(), (boardArea.y - h + ((Layer) gbg_bottom).getHeight() / 4 - 1), Graphics.HCENTER | Graphics.TOP);
                        font.drawChars(gBall, RecordStore.game.getInfoText().toCharArray(), boardArea.centerX(), (boardArea.y - h + ((Layer) gbg_bottom).getHeight() / 4 - 1 + ResourceManager.images[19].getHeight() / 4), Graphics.HCENTER | Graphics.TOP);
                    }
                }

                Graphics gScoreBoardNew;
                gScoreBoardNew = gfx;

                // Below the board, sprite 19 frame 1 is drawn at the board bottom and image 20
                // holds sprite 9 frames 0 and 1 plus the score, left of centre, and the level,
                // right of centre, both in fonts[1].
                Image scoreboard_new = ResourceManager.images[20];
                Sprite gbg_top = ResourceManager.sprites[19];
                if ((MainCanvas.screenHeight == 854) || (MainCanvas.screenHeight == 800) || (MainCanvas.screenHeight == 696) || (MainCanvas.screenHeight == 960) || (MainCanvas.screenHeight == 348) || (MainCanvas.screenHeight == 432) || ((MainCanvas.screenHeight == 640) && (MainCanvas.screenWidth == 360)) || ((MainCanvas.screenHeight == 480) && (MainCanvas.screenWidth == 320)) || ((MainCanvas.screenHeight == 400) && (MainCanvas.screenWidth == 240)))
                {
                    Image dashboard07 = ResourceManager.images[21];

                    gbg_top.setPosition(0, boardArea.bottom());
                    gbg_top.setFrame(1);
                    gbg_top.paint(gScoreBoardNew);

                    // Only the taller layout draws image 21 under the strip; image 20's bottom
                    // edge is then anchored half its own height above the strip's lower edge.
                    gScoreBoardNew.drawImage(dashboard07, 0, (boardArea.bottom() + ((Layer) gbg_top).getHeight()), Graphics.TOP | Graphics.LEFT);

                    Sprite gnumbers = ResourceManager.sprites[9];
                    BitmapFont gfont0 = ResourceManager.fonts[1];

                    int midX = canvas.getWidth() / 2;
                    int scoreY = (boardArea.bottom() + ((Layer) gbg_top).getHeight()) - (scoreboard_new.getHeight() / 2);
                    gScoreBoardNew.drawImage(scoreboard_new, midX, scoreY, Graphics.HCENTER | Graphics.BOTTOM);
                    gnumbers.setFrame(0);
                    gnumbers.setPosition((midX + 1) - (scoreboard_new.getWidth() / 2) + (2 * ((Layer) gnumbers).getWidth()), ((scoreY - 2 - (scoreboard_new.getHeight())) + (((Layer) gnumbers).getHeight())));
                    gnumbers.paint(gScoreBoardNew);
                    gnumbers.setFrame(1);
                    gnumbers.setPosition((midX) + (((Layer) gnumbers).getWidth()), ((scoreY - 2 - (scoreboard_new.getHeight())) + (((Layer) gnumbers).getHeight())));
                    gnumbers.paint(gScoreBoardNew);
                    gfont0.drawChars(gScoreBoardNew, Integer.toString(RecordStore.game.getScore()).toCharArray(), (midX + 1) - (scoreboard_new.getWidth() / 2) + (3 * ((Layer) gnumbers).getWidth()) + (((Layer) gnumbers).getWidth() / 2), ((scoreY - (scoreboard_new.getHeight())) + ((((Layer) gnumbers).getHeight()) / 2) + (((Layer) gnumbers).getHeight()) - 2), Graphics.LEFT | Graphics.VCENTER);
                    gfont0.drawChars(gScoreBoardNew, Integer.toString(RecordStore.game.getLevel()).toCharArray(), (midX + 1) + (3 * ((Layer) gnumbers).getWidth()), ((scoreY - (scoreboard_new.getHeight())) + ((((Layer) gnumbers).getHeight()) / 2) + (((Layer) gnumbers).getHeight()) - 2), Graphics.LEFT | Graphics.VCENTER);
                }
                else
                {
                    gbg_top.setPosition(0, boardArea.bottom());
                    gbg_top.setFrame(1);
                    gbg_top.paint(gScoreBoardNew);
                    Sprite gnumbers = ResourceManager.sprites[9];
                    BitmapFont gfont0 = ResourceManager.fonts[1];

                    int midX = canvas.getWidth() / 2;
                    // Here image 20's bottom edge sits a quarter of its height above the bottom of
                    // the canvas instead.
                    int scoreY = canvas.getHeight() - (scoreboard_new.getHeight() / 4);
                    gScoreBoardNew.drawImage(scoreboard_new, midX, scoreY, Graphics.HCENTER | Graphics.BOTTOM);
                    gnumbers.setFrame(0);
                    gnumbers.setPosition((midX + 1) - (scoreboard_new.getWidth() / 2) + (2 * ((Layer) gnumbers).getWidth()), ((scoreY - (scoreboard_new.getHeight())) + (((Layer) gnumbers).getHeight())));
                    gnumbers.paint(gScoreBoardNew);
                    gnumbers.setFrame(1);
                    gnumbers.setPosition((midX) + (((Layer) gnumbers).getWidth() / 2) + (((Layer) gnumbers).getWidth()), ((scoreY - (scoreboard_new.getHeight())) + (((Layer) gnumbers).getHeight())));
                    gnumbers.paint(gScoreBoardNew);
                    gfont0.drawChars(gScoreBoardNew, Integer.toString(RecordStore.game.getScore()).toCharArray(), (midX + 1) - (scoreboard_new.getWidth() / 2) + (3 * ((Layer) gnumbers).getWidth()) + (((Layer) gnumbers).getWidth() / 2), ((scoreY - (scoreboard_new.getHeight())) + ((((Layer) gnumbers).getHeight()) / 2) + (((Layer) gnumbers).getHeight())), Graphics.LEFT | Graphics.VCENTER);
                    gfont0.drawChars(gScoreBoardNew, Integer.toString(RecordStore.game.getLevel()).toCharArray(), (midX + 1) + (3 * ((Layer) gnumbers).getWidth()), ((scoreY - (scoreboard_new.getHeight())) + ((((Layer) gnumbers).getHeight()) / 2) + (((Layer) gnumbers).getHeight())), Graphics.LEFT | Graphics.VCENTER);
                }

                // Draw soft key buttons
                paintHud(gfx);
                break;
            }
            // Pause menu: image 14 centred, then the four rows from sprite 13, each using a pair
            // of frames where the second one marks the highlighted row (row 2 uses 0/1, 3 uses
            // 2/3, 6 uses 6/7, 5 uses 4/5).
            case 1:
            {
                gfx.drawImage(ResourceManager.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                gfx.drawImage(ResourceManager.images[14], canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2, canvas.getHeight() / 2 - ResourceManager.images[14].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

                Sprite menuButton = ResourceManager.sprites[13];

                menuButton.setPosition(this.buttonAreas[2].x, this.buttonAreas[2].y);
                menuButton.setFrame(0 + (this.subState == 2 ? 1 : 0));
                menuButton.paint(gfx);

                menuButton.setPosition(this.buttonAreas[3].x, this.buttonAreas[3].y);
                menuButton.setFrame(2 + (this.subState == 3 ? 1 : 0));
                menuButton.paint(gfx);

                menuButton.setPosition(this.buttonAreas[6].x, this.buttonAreas[6].y);
                menuButton.setFrame(6 + (this.subState == 6 ? 1 : 0));
                menuButton.paint(gfx);

                menuButton.setPosition(this.buttonAreas[5].x, this.buttonAreas[5].y);
                menuButton.setFrame(4 + (this.subState == 5 ? 1 : 0));
                menuButton.paint(gfx);

                // Sprite 20 is drawn mirrored just left of image 14 and unmirrored just right of
                // it, on the highlighted row; a subState other than 2, 3, 5 or 6 draws no arrows.
                Sprite arrow = ResourceManager.sprites[20];

                if (this.subState == 2)
                {

                    arrow.setFrame(0);
                    arrow.setTransform(Sprite.TRANS_MIRROR);
                    arrow.setPosition(canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2 - arrow.getWidth(), this.buttonAreas[2].y);
                    arrow.paint(gfx);
                    arrow.setTransform(Sprite.TRANS_NONE);
                    arrow.setPosition(canvas.getWidth() / 2 + ResourceManager.images[14].getWidth() / 2, this.buttonAreas[2].y);
                    arrow.paint(gfx);
                }
                else if (this.subState == 3)
                {
                    arrow.setFrame(0);
                    arrow.setTransform(Sprite.TRANS_MIRROR);
                    arrow.setPosition(canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2 - arrow.getWidth(), this.buttonAreas[3].y);
                    arrow.paint(gfx);
                    arrow.setTransform(Sprite.TRANS_NONE);
                    arrow.setPosition(canvas.getWidth() / 2 + ResourceManager.images[14].getWidth() / 2, this.buttonAreas[3].y);
                    arrow.paint(gfx);
                }
                else if (this.subState == 6)
                {
                    arrow.setFrame(0);
                    arrow.setTransform(Sprite.TRANS_MIRROR);
                    arrow.setPosition(canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2 - arrow.getWidth(), this.buttonAreas[6].y);
                    arrow.paint(gfx);
                    arrow.setTransform(Sprite.TRANS_NONE);
                    arrow.setPosition(canvas.getWidth() / 2 + ResourceManager.images[14].getWidth() / 2, this.buttonAreas[6].y);
                    arrow.paint(gfx);
                }
                else if (this.subState == 5)
                {
                    arrow.setFrame(0);
                    arrow.setTransform(Sprite.TRANS_MIRROR);
                    arrow.setPosition(canvas.getWidth() / 2 - ResourceManager.images[14].getWidth() / 2 - arrow.getWidth(), this.buttonAreas[5].y);
                    arrow.paint(gfx);
                    arrow.setTransform(Sprite.TRANS_NONE);
                    arrow.setPosition(canvas.getWidth() / 2 + ResourceManager.images[14].getWidth() / 2, this.buttonAreas[5].y);
                    arrow.paint(gfx);
                }

                paintHud(gfx);

                break;
            }
            // Result screen over the plain rose background: level complete shows text 18 with the
            // level number and text 20 with the score, while game over shows text 23, an optional
            // reason line and the score.
            case 2:
            {
                clearBackground(gfx);

                if (RecordStore.game.isLevelComplete())
                {
                    // level complete
                    if (ResourceManager.useSystemFont)
                    {
                        gfx.setColor(0xD2C61C);
                        gfx.setFont(Font.getDefaultFont());
                        gfx.drawString(ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel()), this.panelArea.centerX(), canvas.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                        gfx.drawString(ResourceManager.texts[0].get(20) + " " + Format.formatNumber(RecordStore.game.getScore()), this.panelArea.centerX(), canvas.getHeight() / 2 + Font.getDefaultFont().getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        BitmapFont font = ResourceManager.fonts[0];
                        font.drawChars(gfx, (ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel())).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                        font.drawChars(gfx, (ResourceManager.texts[0].get(20) + " " + Format.formatNumber(RecordStore.game.getScore())).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 + font.getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                else if (RecordStore.game.isGameOver())
                {
                    // game over
                    int reason = RecordStore.game.getGameOverReason();
                    // getGameOverReason() doubles as an index into texts[0]; 0 means no extra
                    // line, and any other value adds that text beneath the heading, which moves
                    // down 4 px.
                    if (ResourceManager.useSystemFont)
                    {
                        gfx.setColor(0xD2C61C);
                        gfx.setFont(Font.getDefaultFont());
                        if (reason == 0)
                        {
                            gfx.drawString(ResourceManager.texts[0].get(23), this.panelArea.centerX(), canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        else
                        {
                            gfx.drawString(ResourceManager.texts[0].get(23), this.panelArea.centerX(), canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2 + 4, Graphics.BOTTOM | Graphics.HCENTER);
                            gfx.drawString(ResourceManager.texts[0].get(reason), this.panelArea.centerX(), canvas.getHeight() / 2 + Font.getDefaultFont().getHeight() / 2 + 2, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        gfx.drawString(ResourceManager.texts[0].get(20) + " " + Format.formatNumber(RecordStore.game.getScore()), this.panelArea.centerX(), canvas.getHeight() / 2 + Font.getDefaultFont().getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        BitmapFont font = ResourceManager.fonts[0];
                        if (reason == 0)
                        {
                            font.drawChars(gfx, (ResourceManager.texts[0].get(23)).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 - font.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        else
                        {
                            font.drawChars(gfx, (ResourceManager.texts[0].get(23)).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 - font.getHeight() / 2 + 4, Graphics.BOTTOM | Graphics.HCENTER);
                            font.drawChars(gfx, (ResourceManager.texts[0].get(reason)).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 + font.getHeight() / 2 + 4, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        font.drawChars(gfx, (ResourceManager.texts[0].get(20) + " " + Format.formatNumber(RecordStore.game.getScore())).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 + font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                        // While blinking, the extra text 27 line appears on counter values 0 to 4
                        // and is hidden on 5 to 9.
                        if (this.blinkCounter >= 0 && this.blinkCounter / 5 == 0)
                        {
                            font.drawChars(gfx, (ResourceManager.texts[0].get(27)).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 + font.getHeight() * 3 / 2 + 4, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }

                paintHud(gfx);

                break;
            }
            // Saved-game prompt: text 24 centred, with paintHud showing sprite 1 frames 3 and 4
            // for the two soft keys that keyPressed handles.
            case 3:
            {
                clearBackground(gfx);

                if (ResourceManager.useSystemFont)
                {
                    gfx.setColor(0xD2C61C);
                    gfx.setFont(Font.getDefaultFont());
                    gfx.drawString(ResourceManager.texts[0].get(24), this.panelArea.centerX(), canvas.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    BitmapFont font = ResourceManager.fonts[0];
                    font.drawChars(gfx, (ResourceManager.texts[0].get(24)).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                }

                paintHud(gfx);

                break;
            }
            // Message shown after a level is completed; by now keyPressed has already started the
            // next level, so getLevel() is the new level number.
            case 4:
            {
                clearBackground(gfx);

                // listArea is rebuilt on every paint, inset from the panel's left edge by a
                // quarter of the soft-key width.
                int w = ((Layer) ResourceManager.sprites[1]).getWidth() / 4;
                this.listArea = new Rect(this.panelArea.x + w, canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2,
                        this.panelArea.width - w, ResourceManager.images[15].getWidth());

                // strType reuses the text id of the box to show, 25 for labelText and 26 for
                // footerText. Mode 0 shows labelText after levels 3, 5 and 7; other modes
                // alternate footerText (2, 4, 6) and labelText (3, 5, 7), and use footerText above
                // 7.
                int strType = 0;
                if (RecordStore.game.getMode() == 0)
                {
                    if (RecordStore.game.getLevel() == 3)
                    {
                        strType = 25;
                    }
                    else if (RecordStore.game.getLevel() == 5)
                    {
                        strType = 25;
                    }
                    else if (RecordStore.game.getLevel() == 7)
                    {
                        strType = 25;
                    }
                }
                else
                {
                    if (RecordStore.game.getLevel() == 2)
                    {
                        strType = 26;
                    }
                    else if (RecordStore.game.getLevel() == 3)
                    {
                        strType = 25;
                    }
                    else if (RecordStore.game.getLevel() == 4)
                    {
                        strType = 26;
                    }
                    else if (RecordStore.game.getLevel() == 5)
                    {
                        strType = 25;
                    }
                    else if (RecordStore.game.getLevel() == 6)
                    {
                        strType = 26;
                    }
                    else if (RecordStore.game.getLevel() == 7)
                    {
                        strType = 25;
                    }
                    else if (RecordStore.game.getLevel() > 7)
                    {
                        strType = 26;
                    }
                }

                // With nothing to show, paint itself switches back to gameplay; e.g. mode 0
                // entering level 4 skips the message, and the next repaint draws play.
                if (strType == 0)
                {
                    this.state = 0;
                }
                else
                {
                    if (ResourceManager.useSystemFont)
                    {
                        gfx.setColor(0xD2C61C);
                        gfx.setFont(Font.getDefaultFont());
                        if (strType == 25)
                        {
                            gfx.drawString(ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel()), this.panelArea.centerX(), canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            labelText.paint(gfx, this.listArea, 0, Graphics.TOP | Graphics.HCENTER);
                            Sprite arrow = ResourceManager.sprites[5];
                            // The frame of sprite 5 is changed only when panelArea has room below
                            // the text; 6 * (3 + (level - 1) / 2) gives 24 for level 3, 30 for
                            // level 5 and 36 for level 7, and otherwise the sprite keeps its
                            // previous frame.
                            if (this.scrollArea.y + labelText.getHeight() + arrow.getHeight() < this.panelArea.bottom())
                            {
                                arrow.setFrame(6 * (3 + (RecordStore.game.getLevel() - 1) / 2));
                            }
                            arrow.setPosition(this.panelArea.centerX() - (arrow.getWidth() >> 1), canvas.getHeight() / 2 + labelText.getHeight());
                            arrow.paint(gfx);
                        }
                        else
                        {
                            gfx.drawString(ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel()), this.panelArea.centerX(), canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            footerText.paint(gfx, this.listArea, 0, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    else
                    {
                        BitmapFont font = ResourceManager.fonts[0];
                        if (strType == 25)
                        {
                            font.drawChars(gfx, (ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel())).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 - font.getHeight() / 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            labelText.paint(gfx, this.listArea, 0, Graphics.TOP | Graphics.HCENTER);
                            Sprite arrow = ResourceManager.sprites[5];
                            if (this.scrollArea.y + labelText.getHeight() + arrow.getHeight() < this.panelArea.bottom())
                            {
                                arrow.setFrame(6 * (3 + (RecordStore.game.getLevel() - 1) / 2));
                            }
                            arrow.setPosition(this.panelArea.centerX() - (arrow.getWidth() >> 1), canvas.getHeight() / 2 + labelText.getHeight());
                            arrow.paint(gfx);
                        }
                        else
                        {
                            font.drawChars(gfx, (ResourceManager.texts[0].get(18) + " " + Integer.toString(RecordStore.game.getLevel())).toCharArray(), this.panelArea.centerX(), canvas.getHeight() / 2 - font.getHeight() / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
                            footerText.paint(gfx, this.listArea, 0, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }

                paintHud(gfx);

                break;
            }
            // Text page: image 15 centred, the bouncing arrows when needed, then bodyText painted
            // into textArea shifted up by scrollOffset.
            case 5:
            {
                gfx.drawImage(ResourceManager.images[15], canvas.getWidth() / 2 - ResourceManager.images[15].getWidth() / 2, canvas.getHeight() / 2 - ResourceManager.images[15].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                // Arrows appear only when the body text is at least as tall as scrollArea;
                // otherwise it is shown without them.
                if (bodyText.getHeight() >= this.scrollArea.height)
                {
                    Sprite arrow = ResourceManager.sprites[2];
                    if (this.showUpArrow)
                    {
                        arrow.setFrame(1);
                        // The up arrow rises by arrowOffset from the bottom of its rectangle and
                        // the down arrow drops by it from the top of its rectangle, so both bounce
                        // away from the text.
                        arrow.setPosition(this.buttonAreas[7].x, this.buttonAreas[7].bottom() - arrow.getHeight() - this.arrowOffset);
                        arrow.paint(gfx);
                    }
                    if (this.showDownArrow)
                    {
                        arrow.setFrame(0);
                        arrow.setPosition(this.buttonAreas[8].x, this.buttonAreas[8].y + this.arrowOffset);
                        arrow.paint(gfx);
                    }
                }

                bodyText.paint(gfx, this.textArea, this.scrollOffset, Graphics.TOP | Graphics.LEFT);
                paintHud(gfx);

                break;
            }
        }
    }

    /**
     * Draws the soft-key buttons from sprite 1, choosing frames per state so they match the keys
     * keyPressed accepts there: gameplay 6 and 2, game over 9 and 0, level complete, prompt and
     * next-level message 3 on the left (the prompt also 4 on the right), text page 5 on the right.
     */
    private void paintHud(Graphics gfx)
    {
        Sprite gsecSkin = ResourceManager.sprites[1];
        if (state == 0)
        {
            gsecSkin.setFrame(6);
            gsecSkin.setPosition(buttonAreas[0].x, buttonAreas[0].y);
            gsecSkin.paint(gfx);

            gsecSkin.setFrame(2);
            gsecSkin.setPosition(buttonAreas[1].x, buttonAreas[1].y);
            gsecSkin.paint(gfx);
        }
        else if (state == 2)
        {
            if (RecordStore.game.isGameOver())
            {
                gsecSkin.setFrame(9);
                gsecSkin.setPosition(buttonAreas[0].x, buttonAreas[0].y);
                gsecSkin.paint(gfx);

                gsecSkin.setFrame(0);
                gsecSkin.setPosition(buttonAreas[1].x, buttonAreas[1].y);
                gsecSkin.paint(gfx);

            }
            else if (RecordStore.game.isLevelComplete())
            {
                gsecSkin.setFrame(3);
                gsecSkin.setPosition(buttonAreas[0].x, buttonAreas[0].y);
                gsecSkin.paint(gfx);
            }
        }
        else if (state == 3)
        {
            gsecSkin.setFrame(3);
            gsecSkin.setPosition(buttonAreas[0].x, buttonAreas[0].y);
            gsecSkin.paint(gfx);

            gsecSkin.setFrame(4);
            gsecSkin.setPosition(buttonAreas[1].x, buttonAreas[1].y);
            gsecSkin.paint(gfx);
        }
        else if (state == 4)
        {
            gsecSkin.setFrame(3);
            gsecSkin.setPosition(buttonAreas[0].x, buttonAreas[0].y);
            gsecSkin.paint(gfx);
        }
        else if (state == 1)
        {
            gsecSkin.setPosition(buttonAreas[4].x, buttonAreas[4].y);
            // The pause menu's left button shows frame 7 while sound is on and 8 while it is off,
            // matching the toggle in keyPressed.
            gsecSkin.setFrame(8 + (MainCanvas.sound.isEnabled() ? -1 : 0));
            gsecSkin.paint(gfx);
        }
        else if (state == 5)
        {
            gsecSkin.setFrame(5);
            gsecSkin.setPosition(buttonAreas[1].x, buttonAreas[1].y);
            gsecSkin.paint(gfx);
        }
    }

    /**
     * Resets the clip before filling so the rose fill covers the whole screen whatever clip
     * earlier drawing left, hiding image 2 that is drawn first.
     */
    private static void clearBackground(Graphics gfx)
    {
        gfx.drawImage(ResourceManager.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        gfx.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gfx.setColor(94, 18, 48);
        gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Only acts after onPause; clearing the flag first is what lets onResume restart the music.
     */
    public final void resume()
    {
        if (paused == 1)
        {
            paused = 0;
            onResume();
        }
    }

    /**
     * Routes each key by state and always ends with a repaint, so state changes made here show at
     * once.
     */
    public final void keyPressed(int keyCode)
    {
        switch (state)
        {
            case 0:
            {
                // The right soft key during play saves the game and opens the pause menu, the same
                // path onPause takes.
                if (KeyInput.isRightSoftKey(keyCode))
                {
                    startStage();
                }
                else if (KeyInput.isLeftSoftKey(keyCode))
                {
                    // The left soft key during play is handed to the game itself.
                    RecordStore.game.onLeftSoftKey();
                }
                else if ((keyCode == 49) || (keyCode == 51) || (keyCode == 57) || (keyCode == 55))
                {
                    // keys 1, 3, 7 and 9 are ignored
                }
                else if (KeyInput.isAction(3, keyCode))
                {
                    // Action codes 3, 4, 1, 2 and 5 go to the game's move and fire methods; the
                    // same codes 1, 2 and 5 serve as up, down and select in the pause menu.
                    RecordStore.game.moveLeft();
                }
                else if (KeyInput.isAction(4, keyCode))
                {
                    RecordStore.game.moveRight();
                }
                else if (KeyInput.isAction(1, keyCode))
                {
                    RecordStore.game.moveUp();
                }
                else if (KeyInput.isAction(2, keyCode))
                {
                    RecordStore.game.moveDown();
                }
                else if (KeyInput.isAction(5, keyCode))
                {
                    RecordStore.game.fire();
                }
                break;
            }
            case 1:
            {
                // The left soft key toggles sound and, when turning it on, starts menu music; this
                // check is not an else branch, so the same key is still passed to the row
                // navigation below.
                if (KeyInput.isLeftSoftKey(keyCode))
                {
                    if (MainCanvas.sound.isEnabled())
                    {
                        MainCanvas.sound.setEnabled(false);
                        MainCanvas.sound.stop();
                    }
                    else
                    {
                        MainCanvas.sound.setEnabled(true);
                        MainCanvas.sound.play(SoundBank.menuMusic, -1);
                    }
                }

                if ((keyCode == 49) || (keyCode == 51) || (keyCode == 57) || (keyCode == 55))
                {
                    // keys 1, 3, 7 and 9 are ignored
                }
                else
                {
                    GameScreen2 s = this;
                    int key = keyCode;
                    // Up and down move through the rows in the drawn order 2, 3, 6, 5 and wrap at
                    // both ends, e.g. up from row 2 goes to row 5.
                    switch (s.subState)
                    {
                        case 2:
                        {
                            if (KeyInput.isAction(1, key))
                            {
                                s.subState = 5;
                            }
                            else if (KeyInput.isAction(2, key))
                            {
                                s.subState = 3;
                            }
                            else if (KeyInput.isAction(5, key))
                            {
                                // Selecting row 2 returns to play with the game left as it was.
                                s.state = 0;
                            }
                            break;
                        }
                        case 3:
                        {
                            if (KeyInput.isAction(1, key))
                            {
                                s.subState = 2;
                            }
                            else if (KeyInput.isAction(2, key))
                            {
                                s.subState = 6;
                            }
                            else if (KeyInput.isAction(5, key))
                            {
                                // Selecting row 3 restarts the current mode at level 1 with score
                                // 0.
                                RecordStore.game.start(RecordStore.game.getMode(), 1, 0);
                                s.state = 0;
                            }
                            break;
                        }
                        case 5:
                        {
                            if (KeyInput.isAction(1, key))
                            {
                                s.subState = 6;
                            }
                            else if (KeyInput.isAction(2, key))
                            {
                                s.subState = 2;
                            }
                            else if (KeyInput.isAction(5, key))
                            {
                                // Selecting row 5 replaces this screen with a GameScreen for the
                                // same mode and, if sound is on, switches to track 0.
                                s.canvas.setScreen(new GameScreen(s.canvas, RecordStore.game.getMode()));
                                if (MainCanvas.sound.isEnabled())
                                {
                                    MainCanvas.sound.stop();
                                    MainCanvas.sound.play(0, -1);
                                }
                            }
                            break;
                        }
                        case 6:
                        {
                            if (KeyInput.isAction(1, key))
                            {
                                s.subState = 3;
                            }
                            else if (KeyInput.isAction(2, key))
                            {
                                s.subState = 5;
                            }
                            else if (KeyInput.isAction(5, key))
                            {
                                // Selecting row 6 opens the scrolling text page.
                                s.state = 5;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2:
            {
                GameScreen2 s = this;
                int key = keyCode;
                // After game over the right soft key opens name entry with the mode and final
                // score, and the left soft key restarts the mode from level 1.
                if (RecordStore.game.isGameOver())
                {
                    if (KeyInput.isRightSoftKey(key))
                    {

                        s.canvas.setScreen(new NameEntryScreen(s.canvas, RecordStore.game.getMode(), RecordStore.game.getScore()));
                        MainCanvas.sound.stop();
                        if (MainCanvas.sound.isEnabled())
                        {
                            MainCanvas.sound.play(0, -1);
                        }
                    }
                    else if (KeyInput.isLeftSoftKey(key))
                    {
                        RecordStore.game.start(RecordStore.game.getMode(), 1, 0);
                        s.state = 0;
                        MainCanvas.sound.stop();
                        if (MainCanvas.sound.isEnabled())
                        {
                            MainCanvas.sound.play(SoundBank.menuMusic, -1);
                        }
                    }
                }
                else if (RecordStore.game.isLevelComplete())
                {
                    if (KeyInput.isLeftSoftKey(key))
                    {
                        // The next level keeps the score, e.g. finishing level 3 with 1200 points
                        // starts level 4 at 1200, then the between-levels message is shown.
                        RecordStore.game.start(RecordStore.game.getMode(), RecordStore.game.getLevel() + 1, RecordStore.game.getScore());
                        s.state = 4;
                        MainCanvas.sound.stop();
                        if (MainCanvas.sound.isEnabled())
                        {
                            MainCanvas.sound.play(SoundBank.menuMusic, -1);
                        }
                    }
                }
                break;
            }
            case 3:
            {
                // The right soft key on the prompt deletes the saved slot and restarts from level
                // 1; the left soft key returns to play without touching the slot or the game.
                if (KeyInput.isRightSoftKey(keyCode))
                {
                    int index = toStageIndex(RecordStore.game.getMode());
                    RecordStore.slots[index].delete();
                    RecordStore.game.start(RecordStore.game.getMode(), 1, 0);
                    state = 0;
                }
                else if (KeyInput.isLeftSoftKey(keyCode))
                {
                    state = 0;
                }
                break;
            }
            case 4:
            {
                if (KeyInput.isLeftSoftKey(keyCode))
                {
                    state = 0;
                }
                break;
            }
            case 5:
            {
                if ((keyCode == 49) || (keyCode == 51) || (keyCode == 57) || (keyCode == 55))
                {
                    // keys 1, 3, 7 and 9 are ignored
                }
                else
                {
                    // Leaving the text page resets the scroll and arrows for the next visit and
                    // highlights row 6, the row that opened the page.
                    if (KeyInput.isRightSoftKey(keyCode))
                    {
                        this.state = 1;
                        this.scrollOffset = 0;

                        this.showUpArrow = false;
                        this.showDownArrow = true;

                        this.subState = 6;
                    }
                }
                break;
            }
        }
        canvas.repaint();
    }

    /**
     * Creates the mode's record slot if needed, saves the current game into it and opens the pause
     * menu with row 2 highlighted; onPause and the right soft key both call it only during
     * gameplay.
     */
    private void startStage()
    {
        int i = toStageIndex(RecordStore.game.getMode());
        if (!RecordStore.slots[i].exists())
        {
            RecordStore.slots[i].create();
        }
        RecordStore.slots[i].save();
        state = 1;
        subState = 2;
    }
}
