/*
 * Shows a scrollable help text inside a centred popup. loadAssets sizes the text viewport and the
 * arrow and back-button hit boxes from popup image 15 and sprites 1 and 2. It then joins three
 * entries of text set 0 and wraps them into the static TextBox. Each update moves a small bounce
 * offset for the arrows and shifts scrollOffset by half a font line while KeyInput key 1 or 2 is
 * held. render draws the text at that offset, and handleKey leaves for MenuScreen on the right
 * soft key. pause, resume and pollInput share pauseState so music restarts only after a pause.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.util.KeyInput;
import sk.minotra.util.Rect;
import sk.minotra.util.TextBox;

public final class HelpScreen implements Screen
{
    private MainCanvas canvas;
    private Rect[] buttons;
    private Rect textArea;
    private Rect textViewport;
    private boolean scrolled;
    private boolean showUpArrow;
    private boolean showDownArrow;
    /**
     * Static, so it is shared by every HelpScreen; each loadAssets call replaces it.
     */
    private static TextBox textPanel;
    /**
     * Pixels the text is shifted up inside the viewport, kept between 0 and text height minus
     * viewport height.
     */
    private int scrollOffset;
    /**
     * Bounces between 0 and 4 and nudges both arrows; arrowReturning tells which way it is moving.
     */
    private int arrowOffset;
    private boolean arrowReturning;
    private int pauseState;

    public HelpScreen(MainCanvas canvas) {
        this.buttons = new Rect[3];
        this.showUpArrow = false;
        // The text starts at the top, so only the down arrow is shown at first.
        this.showDownArrow = true;
        this.arrowOffset = 0;
        this.arrowReturning = false;
        this.pauseState = 0;
        this.canvas = canvas;
    }

    public final void loadAssets() {
        ResourceManager.loadImages(new int[] { 2, 15 });
        ResourceManager.loadSprites(new int[] { 1, 2 });
        final int buttonW = ResourceManager.sprites[1].getWidth();
        final int buttonH = ResourceManager.sprites[1].getHeight();
        final int arrowW = ResourceManager.sprites[2].getWidth();
        final int arrowH = ResourceManager.sprites[2].getHeight();
        final int topOffset = MainCanvas.screenHeight / 2 - ResourceManager.images[15].getHeight() / 2;
        // The left edge is inset by half an arrow width and the width shrinks by a whole one,
        // which keeps the area centred on the popup. The top sits one button height plus one arrow
        // height below the popup's top.
        this.textArea = new Rect(this.canvas.getWidth() / 2 - ResourceManager.images[15].getWidth() / 2 + arrowW / 2, topOffset + buttonH + arrowH, ResourceManager.images[15].getWidth() - arrowW, ResourceManager.images[15].getHeight() - buttonW - arrowH);
        this.buttons[0] = new Rect(MainCanvas.screenWidth - buttonW, MainCanvas.screenHeight - buttonH, buttonW, buttonH);
        final int popupPadding = ResourceManager.images[15].getHeight() / 8;
        // Inset 16 px on the left and 36 px narrower overall. Height loses one and a half
        // paddings: a 160 px popup gives padding 20 and removes 30 px.
        this.textViewport = new Rect(this.textArea.x + 16, this.textArea.y, this.textArea.width - 32 - 4, this.textArea.height - popupPadding - (popupPadding >> 1));
        final int arrowX = this.textArea.getCenterX();
        // Both arrow hit boxes are two arrow heights tall, one directly above the viewport and one
        // directly below it.
        this.buttons[1] = new Rect(arrowX - (arrowW >> 1), this.textViewport.y - (arrowH << 1), arrowW, arrowH << 1);
        this.buttons[2] = new Rect(arrowX - (arrowW >> 1), this.textViewport.getBottom(), arrowW, arrowH << 1);
        ResourceManager.loadTexts(0);
        this.scrollOffset = 0;
        if (ResourceManager.useSystemFont) {
            (HelpScreen.textPanel = new TextBox(Font.getDefaultFont())).setColor(13813276);
        }
        else {
            ResourceManager.loadFont(0);
            HelpScreen.textPanel = new TextBox(ResourceManager.fonts[0]);
        }
        final String rules = ResourceManager.texts[0].getText(34);
        // Entries 1, 34 and 36 are separated by blank lines.
        final String text = String.valueOf(ResourceManager.texts[0].getText(1)) + "\n\n" + rules + "\n\n" + ResourceManager.texts[0].getText(36);
        // Wraps to the viewport width; layout must follow before getTextHeight is used by update
        // and render.
        HelpScreen.textPanel.setText(text, this.textViewport.width);
        HelpScreen.textPanel.layout();
    }

    public final void unloadAssets() {
        ResourceManager.unloadImages(new int[] { 2, 15 });
        ResourceManager.unloadSprites(new int[] { 1, 2 });
        ResourceManager.unloadFont(0);
    }

    public final void update(final long dt) {
        // Each direction takes five updates: 0 to 4, flip, 4 to 0, flip. The whole cycle is ten
        // updates, and dt is not used.
        if (!this.arrowReturning) {
            if (this.arrowOffset < 4) {
                ++this.arrowOffset;
            }
            else if (this.arrowOffset == 4) {
                this.arrowReturning = true;
            }
        }
        else if (this.arrowOffset > 0) {
            --this.arrowOffset;
        }
        else if (this.arrowOffset == 0) {
            this.arrowReturning = false;
        }
        this.canvas.repaint();
        this.scrolled = false;
        if (KeyInput.isKeyDown(1)) {
            if (ResourceManager.useSystemFont) {
                // Step is half the font height, for example 7 px for a 14 px font.
                this.scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
                this.showUpArrow = true;
                this.showDownArrow = true;
            }
            else {
                this.scrollOffset -= ResourceManager.fonts[0].getHeight() >> 1;
                this.showUpArrow = true;
                this.showDownArrow = true;
            }
            // Clamped at the top, so the up arrow is hidden there.
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
                this.showUpArrow = false;
                this.showDownArrow = true;
            }
            this.scrolled = true;
        }
        else if (KeyInput.isKeyDown(2)) {
            // Zero when the text fits, so scrolling down then stays at offset 0.
            final int max = Math.max(0, HelpScreen.textPanel.getTextHeight() - this.textViewport.height);
            if (ResourceManager.useSystemFont) {
                this.scrollOffset += Font.getDefaultFont().getHeight() >> 1;
                this.showUpArrow = true;
                this.showDownArrow = true;
            }
            else {
                this.scrollOffset += ResourceManager.fonts[0].getHeight() >> 1;
                this.showUpArrow = true;
                this.showDownArrow = true;
            }
            if (this.scrollOffset > max) {
                this.scrollOffset = max;
                this.showUpArrow = true;
                this.showDownArrow = false;
            }
            this.scrolled = true;
        }
        if (this.scrolled) {
            this.canvas.repaint();
        }
    }

    public final void pause() {
        // Marks the pause so that resume knows to restart the music.
        MainCanvas.sound.stop();
        this.pauseState = 1;
    }

    public final void resume() {
        // Music is restarted only when coming back from pause; repainting happens in every case.
        if (this.pauseState == 1) {
            this.pauseState = 0;
            this.pollInput();
        }
        this.canvas.repaint();
    }

    public final void pollInput() {
        if (this.pauseState == 0 && MainCanvas.sound.isEnabled()) {
            // Plays sound 0 with loop argument -1, only when not paused and sound is enabled.
            MainCanvas.sound.play(0, -1);
        }
    }

    public final void render(final Graphics g) {
        // Anchor 20 is TOP|LEFT; 3 below is HCENTER|VCENTER, centring the popup.
        g.drawImage(ResourceManager.images[2], 0, 0, 20);
        g.drawImage(ResourceManager.images[15], this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, 3);
        // Scroll arrows are only shown when the text does not fit the viewport
        if (HelpScreen.textPanel.getTextHeight() >= this.textViewport.height) {
            final Sprite arrow = ResourceManager.sprites[2];
            if (this.showUpArrow) {
                arrow.setFrame(1);
                // The up arrow sits on the bottom of its box and rises by arrowOffset. The down
                // arrow starts at the top of its box and drops by it, so both bounce away from the
                // text.
                arrow.setPosition(this.buttons[1].x, this.buttons[1].getBottom() - arrow.getHeight() - this.arrowOffset);
                arrow.paint(g);
            }
            if (this.showDownArrow) {
                arrow.setFrame(0);
                arrow.setPosition(this.buttons[2].x, this.buttons[2].y + this.arrowOffset);
                arrow.paint(g);
            }
        }
        // The TextBox gets the viewport and the scroll offset and draws with TOP|LEFT anchoring.
        HelpScreen.textPanel.draw(g, this.textViewport, this.scrollOffset, 20);
        final Sprite backButton;
        (backButton = ResourceManager.sprites[1]).setFrame(5);
        backButton.setPosition(this.buttons[0].x, this.buttons[0].y);
        backButton.paint(g);
    }

    public final void handleKey(final int key) {
        // Key codes 49, 51, 55 and 57 are the MIDP number keys 1, 3, 7 and 9. They are excluded
        // before the soft key test, so they never close the screen.
        if (key != 49 && key != 51 && key != 57 && key != 55 && KeyInput.isRightSoftKey(key)) {
            this.canvas.setScreen(new MenuScreen(this.canvas, 1));
            this.canvas.repaint();
        }
    }
}
