/*
 * Runs the first-launch sequence: two timed splash images, then, if no settings archive existed, a
 * language picker and a help page whose two buttons turn music on or off. start loads archive 1
 * and sets ready when it already held settings. In that case the sequence ends after the splashes:
 * the saved language, music and notification settings are applied and MainMenu opens. Timers, keys
 * and touches all advance one state value (0 and 1 splashes, 2 picker, 3 help). Touches become
 * simulated key presses that fire later passes to handleKey.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.ArchiveRegistry;
import sk.minotra.GameView;
import sk.minotra.ProgressFlags;
import sk.minotra.Resources;
import sk.minotra.ScreenLayout;
import sk.minotra.engine.Input;
import sk.minotra.engine.MainMenu;
import sk.minotra.engine.Rect;
import sk.minotra.font.BitmapFont;
import sk.minotra.text.Tokenizer;

public final class MenuScreen implements Screen {
    /**
     * languageNames and languageCodes are parallel: index i in both, in buttons and in
     * settings.languageIndex stands for the same language.
     */
    public static String[] languageNames = new String[]{"ENGLISH", "DEUTSCH", "FRANÇAIS", "ESPAÑOL", "PORTUGUÊS"};
    public static String[] languageCodes = new String[]{"en", "de", "fr", "es", "pt"};

    private GameView host;
    private int state;
    /**
     * Milliseconds left on the current splash; each splash lasts 2000 ms.
     */
    private long timer;

    /**
     * Filled when a language is confirmed in state 2; state 3 paints these lines and is reached
     * only through that confirmation.
     */
    private String[] helpLines;
    /**
     * Indices 0 to 4 are the language buttons, and 5 and 6 the help page's two buttons. The array
     * has two slots beyond languageNames, so those fixed indices line up only while there are five
     * languages.
     */
    private Rect[] buttons;
    /**
     * Highlighted language in state 2. A touch in state 3 sets it to 5 or 6, so that
     * pointerReleased and fire check the matching simulated key.
     */
    private int selected;

    private BitmapFont font;
    /**
     * True only when archive 1 already existed and was loaded by start.
     */
    private boolean ready;

    public MenuScreen(GameView view) {
        this.host = view;
        this.buttons = new Rect[languageNames.length + 2];
    }

    public final void start() {
        Resources.loadImage(1);
        Resources.loadImage(3);
        Resources.loadImage(4);
        Resources.loadSprites(new int[]{0, 1});
        Resources.loadFont(0);
        this.font = Resources.fonts[0];

        Layer button = Resources.sprites[0];
        // Language buttons form a column centred vertically, with gaps of a quarter button height;
        // totalHeight leaves out the gap after the last button.
        int buttonWidth = ScreenLayout.barCount * button.getWidth();
        int padding = button.getHeight() / 4;
        int totalHeight = languageNames.length * (button.getHeight() + padding) - padding;
        int startY = (GameView.screenHeight - totalHeight) >> 1;

        for (int i = 0; i < languageNames.length; i++) {
            this.buttons[i] = new Rect((GameView.screenWidth - buttonWidth) >> 1, startY, buttonWidth, button.getHeight());
            startY += button.getHeight() + padding;
        }

        int halfWidth = buttonWidth / 2;
        // Two half-width buttons share the bottom row with three equal gaps. A screen 240 wide
        // with buttonWidth 160 gives halfWidth 80 and a gap of 26, placing the buttons at x 26 and
        // 132.
        int sidePadding = (GameView.screenWidth - 2 * halfWidth) / 3;
        this.buttons[5] = new Rect(sidePadding, GameView.screenHeight - button.getHeight() - button.getHeight() / 2, halfWidth, button.getHeight());
        this.buttons[6] = new Rect(sidePadding * 2 + halfWidth, GameView.screenHeight - button.getHeight() - button.getHeight() / 2, halfWidth, button.getHeight());

        this.state = 0;
        this.timer = 2000L;
        this.selected = 0;
        this.ready = false;

        // A missing archive is created and ready stays false, which leads to the language picker;
        // an existing one is loaded.
        ArchiveRegistry.loadArchive(1);
        if (!ArchiveRegistry.archives[1].exists()) {
            ArchiveRegistry.archives[1].create();
        } else {
            ArchiveRegistry.archives[1].load();
            this.ready = true;
        }
    }

    public final void stop() {
        Resources.clearCache();
        ArchiveRegistry.unloadArchive(1);
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void update(long elapsed) {
        switch (this.state) {
            case 0:
                // After 2000 ms the first splash gives way to the second, which gets a fresh 2000
                // ms.
                if (this.timer > 0L) {
                    this.timer -= elapsed;
                } else {
                    this.timer = 2000L;
                    this.state = 1;
                    this.host.repaint();
                }
                break;
            case 1:
                if (this.timer > 0L) {
                    this.timer -= elapsed;
                } else {
                    // With saved settings, these are applied and MainMenu is set; state still
                    // moves to 2 afterwards.
                    if (this.ready) {
                        Resources.setLanguage(languageCodes[ArchiveRegistry.settings.languageIndex]);
                        Resources.loadTexts();
                        GameView.sound.setEnabled(ArchiveRegistry.settings.musicOn);
                        ProgressFlags.notificationsEnabled = ArchiveRegistry.settings.notificationsOn;
                        System.out.println(ProgressFlags.notificationsEnabled);

                        this.host.setScreen(new MainMenu(this.host));
                    }

                    this.state = 2;
                    this.host.repaint();
                }
                break;
            default:
                // States 2 and 3 wait for input only.
                return;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                graphics.drawImage(Resources.images[1], GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 1:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                graphics.drawImage(Resources.images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                // Background image 4, or plain black if it is not loaded.
                if (Resources.images[4] != null) {
                    graphics.drawImage(Resources.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                }

                for (int i = 0; i < languageNames.length; i++) {
                    // The selected language uses sprite 0 and the others use sprite 1.
                    if (this.selected == i) {
                        Tokenizer.tileHorizontal(graphics, Resources.sprites[0], this.buttons[i]);
                    } else {
                        Tokenizer.tileHorizontal(graphics, Resources.sprites[1], this.buttons[i]);
                    }

                    this.font.drawText(graphics, languageNames[i], this.buttons[i].centerX(), this.buttons[i].centerY(), Graphics.VCENTER | Graphics.HCENTER);
                }

                return;

            case 3:
                if (Resources.images[4] != null) {
                    graphics.drawImage(Resources.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                }

                for (int i = 0; i < this.helpLines.length; i++) {
                    // Line i sits at screenHeight / 4 + (i - 1) * lineHeight, so the first line is
                    // one line above the quarter height.
                    this.font.drawText(graphics, this.helpLines[i], GameView.screenWidth >> 1, (GameView.screenHeight >> 2) + i * this.font.getLineHeight() - this.font.getLineHeight(), Graphics.VCENTER | Graphics.HCENTER);
                }

                Tokenizer.tileHorizontal(graphics, Resources.sprites[0], this.buttons[5]);
                Tokenizer.tileHorizontal(graphics, Resources.sprites[0], this.buttons[6]);
                this.font.drawText(graphics, Resources.textTable.getText(4), this.buttons[5].centerX(), this.buttons[5].centerY(), Graphics.VCENTER | Graphics.HCENTER);
                this.font.drawText(graphics, Resources.textTable.getText(5), this.buttons[6].centerX(), this.buttons[6].centerY(), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Keyboard path of the state machine. In states 0 and 1 any key skips the current splash
     * exactly as the timer would.
     */
    private void handleKey(int keyCode) {
        switch (this.state) {
            case 0:
                this.state = 1;
                this.timer = 2000L;
                this.host.repaint();
                return;
            case 1:
                if (this.ready) {
                    Resources.setLanguage(languageCodes[ArchiveRegistry.settings.languageIndex]);
                    Resources.loadTexts();
                    GameView.sound.setEnabled(ArchiveRegistry.settings.musicOn);
                    ProgressFlags.notificationsEnabled = ArchiveRegistry.settings.notificationsOn;
                    this.host.setScreen(new MainMenu(this.host));
                }

                this.state = 2;
                this.host.repaint();
                return;
            case 2:
                // Action 1 moves up and wraps from the first entry to the last (0 to 4); action 2
                // moves down and wraps from 4 to 0.
                if (Input.matchesAction(1, keyCode)) {
                    if (this.selected > 0) {
                        this.selected--;
                    } else {
                        this.selected = languageNames.length - 1;
                    }

                    this.host.repaint();
                    return;
                }

                if (Input.matchesAction(2, keyCode)) {
                    if (this.selected < languageNames.length - 1) {
                        this.selected++;
                    } else {
                        this.selected = 0;
                    }

                    this.host.repaint();
                    return;
                }

                if (Input.matchesAction(5, keyCode)) {
                    // Confirming switches the language, stores its index in settings, reloads the
                    // texts and splits text 1 into help lines before state 3 paints them.
                    Resources.setLanguage(languageCodes[this.selected]);
                    ArchiveRegistry.settings.languageIndex = this.selected;
                    Resources.loadTexts();
                    this.helpLines = BitmapFont.split(Resources.textTable.getText(1), "\n");
                    this.state = 3;
                    this.host.repaint();
                    return;
                }

                return;

            case 3:
                // Either soft key stores the music choice and saves archive 1, the only save in
                // this class, before opening MainMenu.
                if (Input.isLeftSoftKey(keyCode)) {
                    ArchiveRegistry.settings.musicOn = true;
                    GameView.sound.setEnabled(true);
                    ArchiveRegistry.archives[1].save();
                    this.host.setScreen(new MainMenu(this.host));
                    this.host.repaint();
                } else if (Input.isRightSoftKey(keyCode)) {
                    ArchiveRegistry.settings.musicOn = false;
                    GameView.sound.setEnabled(false);
                    ArchiveRegistry.archives[1].save();
                    this.host.setScreen(new MainMenu(this.host));
                    this.host.repaint();
                }
        }
    }

    /**
     * Splash states advance directly here. The picker and help states only simulate keys, leaving
     * the action to fire.
     */
    public final void pointerPressed(int x, int y) {
        switch (this.state) {
            case 0:
                this.state = 1;
                this.timer = 2000L;
                break;

            case 1:
                if (this.ready) {
                    Resources.setLanguage(languageCodes[ArchiveRegistry.settings.languageIndex]);
                    Resources.loadTexts();
                    GameView.sound.setEnabled(ArchiveRegistry.settings.musicOn);
                    ProgressFlags.notificationsEnabled = ArchiveRegistry.settings.notificationsOn;
                    this.host.setScreen(new MainMenu(this.host));
                }

                this.state = 2;
                break;

            case 2:
                for (int i = 0; i < languageNames.length; i++) {
                    // Touching a language both selects it and holds key 53, which fire then hands
                    // to handleKey as a confirm.
                    if (this.buttons[i].contains(x, y)) {
                        this.selected = i;
                        Input.keyPressed(53);
                    }
                }
                break;

            case 3:
                // Help buttons hold key codes -6 and -7, which handleKey tests with isLeftSoftKey
                // and isRightSoftKey.
                if (this.buttons[5].contains(x, y)) {
                    this.selected = 5;
                    Input.keyPressed(-6);
                } else if (this.buttons[6].contains(x, y)) {
                    this.selected = 6;
                    Input.keyPressed(-7);
                }
        }

        this.host.repaint();
    }

    public final void pointerReleased(int x, int y) {
        // Releasing outside the selected button drops its simulated key; releasing inside keeps
        // the key held for fire.
        if (!this.buttons[this.selected].contains(x, y)) {
            switch (this.selected) {
                case 5:
                    Input.keyReleased(-6);
                    break;
                case 6:
                    Input.keyReleased(-7);
                    break;
                default:
                    Input.keyReleased(53);
            }
        }
    }

    public final void fire() {
        // Checks the key belonging to selected, passes it to handleKey once and releases it, so a
        // held press is consumed by a single call.
        switch (this.selected) {
            case 5:
                if (Input.isKeyHeld(-6)) {
                    handleKey(-6);
                    Input.keyReleased(-6);
                }
                break;
            case 6:
                if (Input.isKeyHeld(-7)) {
                    handleKey(-7);
                    Input.keyReleased(-7);
                }
                break;
            default:
                if (Input.isKeyHeld(53)) {
                    handleKey(53);
                    Input.keyReleased(53);
                }
        }
    }
}
