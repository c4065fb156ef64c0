/*
 * Lets the player spell a name of up to eight letters A–Z from a scrolling letter wheel. It then
 * stores that name with the given level and score in the high-score table, saves store 0 and opens
 * HighScoreScreen. enter builds the layout rectangles and loads the last used name, update scrolls
 * the wheel while direction actions are held, and paint draws the panel, name, wheel and corner
 * buttons. Touches on the rectangles become presses of fixed key codes. keyPressed passes either
 * that code or the real key to handleKey, which commits, deletes or appends.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Game;
import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.scores.ScoreEntry;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;

public final class NameEntryScreen implements Screen {

    public NameEntryScreen(GameCanvas canvas, int levelID, int score) {
        this.canvas = canvas;
        this.score = score;
        this.levelID = levelID;
    }

    public void enter() {
        Resources.loadImages(new int[]{3,4});
        Resources.loadSprites(new int[]{1,21,23,25});
        Resources.loadFont(0);
        if(!Resources.useSystemFont){
            Resources.loadFont(0);
        }

        int buttonW = ((Layer)(Resources.sprites[1])).getWidth();
        int buttonH = ((Layer)(Resources.sprites[1])).getHeight();
        int nameX = (GameCanvas.screenWidth - Metrics.panelWidth) >> 1;
        // The input box is the panel image height less the margin, moved down by half the margin
        // so it sits centered in the image's span. Image height 100 and margin 20 give nameH 90, a
        // box 10 below nameY and 80 tall.
        int nameY = (GameCanvas.screenHeight - Resources.images[3].getHeight()) >> 1;
        int nameH = Resources.images[3].getHeight() - Metrics.panelMargin;
        nameH += (Metrics.panelMargin >> 1);
        inputBox = new Rect(nameX, nameY + (Metrics.panelMargin >> 1), Metrics.panelWidth, nameH - (Metrics.panelMargin >> 1));

        // Slots 0 and 4 are the bottom-left and bottom-right corner buttons. Slot 5 is the
        // 20-pixel-high name field, inset 20 from the box sides, with its bottom 10 above the box
        // bottom.
        buttons[0] = new Rect(0, GameCanvas.screenHeight - buttonH, buttonW, buttonH);
        buttons[4] = new Rect(GameCanvas.screenWidth - buttonW, GameCanvas.screenHeight - buttonH, buttonW, buttonH);
        buttons[5] = new Rect(inputBox.x + 20, inputBox.bottom() - 20 - 10, inputBox.width - 40, 20);

        int charW = ((Layer)(Resources.sprites[21])).getWidth();
        int charH = ((Layer)(Resources.sprites[21])).getHeight();
        int charX = inputBox.x + 20;
        int charY = inputBox.bottom() + 10;
        // Slots 1 and 2 are the left and right arrows and slot 3 is the current-letter cell. All
        // three are one character sprite in size and sit 10 pixels below the box.
        buttons[1] = new Rect(charX, charY, charW, charH);
        buttons[2] = new Rect(inputBox.right() - 20 - charW, charY, charW, charH);
        buttons[3] = new Rect(inputBox.centerX() - (charW >> 1), charY, charW, charH);

        // The wheel restarts at 'A', while the name starts from the last name kept in the high
        // scores, which needs store 0 opened and loaded first.
        letterIndex = 0;
        Game.openStore(0);
        Game.stores[0].load();
        name = Game.highScores.lastName;
        System.out.println(name);
    }

    public void exit() {
        Resources.unloadImages(new int[]{2,3,4});
        Resources.unloadSprites(new int[]{1,21,23,25});
        Resources.unloadFont(0);
    }

    public void pause() {
    }

    public void resume() {
        if(GameCanvas.music.isEnabled()){
            GameCanvas.music.play(0, -1);
        }
    }

    public void update(long delta) {
        frameCount++;
        // held left/right keys scroll the letter wheel every fifth frame
        if(frameCount % 5 == 0 && frameCount > 0){
            if(Keys.isHeld(3)){
                letterIndex--;
                // The index is clamped to 0..25, so holding action 3 on 'A' leaves it at 'A'.
                if(letterIndex < 0){
                    letterIndex = 0;
                }
            }
            if(Keys.isHeld(4)){
                letterIndex++;
                if(letterIndex > letters.length-1){
                    letterIndex = letters.length-1;
                }
            }
            // Resetting keeps the counter small; update repaints only on these fifth calls.
            frameCount = 0;
            canvas.repaint();
        }
    }

    private void handleKey(int key){
        // A confirm key or a held code -9999 commits. The entry gets type 0, the name becomes the
        // next default, and store 0 is created if needed before saving.
        if(Keys.isConfirm(key) || Keys.isPressed(-9999)){
            ScoreEntry entry = new ScoreEntry();
            entry.level = levelID;
            entry.type = 0;
            entry.score = score;
            entry.name = name;

            Game.highScores.lastName = name;
            Game.highScores.add(entry, true);

            if(!Game.stores[0].exists()){
                Game.stores[0].create();
            }
            Game.stores[0].save();

            canvas.setScreen(new HighScoreScreen(canvas, levelID));
        }else if(Keys.isBack(key) || Keys.isPressed(-8)) {
            //delete
            int nameChars = name.length();
            // Deleting from an empty name does nothing.
            if(nameChars > 0){
                name = name.substring(0, nameChars-1);
            }

        }else if(Keys.isAction(5, key)){
            //add
            if(name.length() < 8) {
                // Appending stops at eight characters, so "ABCDEFGH" stays as it is.
                name = name + letters[letterIndex];
            }
        }
        canvas.repaint();
    }

    public void paint(Graphics g) {
        g.setColor(0x021702);
        //bg
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        //corners
        Sprite spr = Resources.sprites[25];
        spr.setTransform(Sprite.TRANS_NONE);
        spr.setPosition(0, 0);
        spr.paint(g);
        spr.setTransform(Sprite.TRANS_MIRROR);
        spr.setPosition(GameCanvas.screenWidth - spr.getWidth(), 0);
        spr.paint(g);

        //name panel
        spr = Resources.sprites[23];
        spr.setTransform(Sprite.TRANS_NONE);
        spr.setPosition(inputBox.x - Metrics.sideOffset, inputBox.centerY() - (spr.getHeight() >> 1));
        spr.paint(g);
        spr.setTransform(Sprite.TRANS_MIRROR);
        spr.setPosition(inputBox.right() - (spr.getWidth() - Metrics.sideOffset), inputBox.centerY() - (spr.getHeight() >> 1));
        spr.paint(g);

        g.setColor(0x053d01);
        g.fillRect(inputBox.x, inputBox.y, inputBox.width, inputBox.height);

        g.drawImage(Resources.images[4], inputBox.centerX(), inputBox.y - Metrics.titleOffset, Graphics.HCENTER | Graphics.VCENTER);

        //text boxes
        g.setColor(0xffe700);
        g.drawRect(buttons[5].x, buttons[5].y, buttons[5].width, buttons[5].height);
        g.drawRect(buttons[3].x, buttons[3].y, buttons[3].width, buttons[3].height);

        //chars
        spr = Resources.sprites[21];
        spr.setFrame(0);
        spr.setPosition(buttons[1].right() - spr.getWidth(), buttons[1].y);
        spr.paint(g);

        spr.setFrame(1);
        spr.setPosition(buttons[2].x, buttons[2].y);
        spr.paint(g);


        // With the system font, strings are anchored at their top and drawn half a font height
        // above the cell bottoms. The bitmap font branch instead centers them vertically on those
        // bottoms.
        if(Resources.useSystemFont){
            g.setFont(Font.getDefaultFont());
            g.setColor(0xe6bd00);
            int h = g.getFont().getHeight();
            //name
            g.drawString(name, buttons[5].x + 3, buttons[5].bottom() - h/2 , Graphics.TOP | Graphics.LEFT);
            //chars
            g.drawString(""+letters[letterIndex], buttons[3].centerX(), buttons[3].bottom() - h/2, Graphics.TOP | Graphics.HCENTER);
            // Up to two neighbours are drawn on each side, one cell width apart, and only indexes
            // inside 0..25. At 'B' (index 1) the wheel shows A, B, C, D.
            if(letterIndex - 1 >= 0 ){
                g.drawString(""+letters[letterIndex - 1], buttons[3].centerX() - buttons[3].width, buttons[3].bottom()- h/2, Graphics.TOP | Graphics.HCENTER);
                if(letterIndex - 2 >= 0 ){
                    g.drawString(""+letters[letterIndex - 2], buttons[3].centerX() - (buttons[3].width << 1), buttons[3].bottom()- h/2, Graphics.TOP | Graphics.HCENTER);
                }
            }

            if(letterIndex + 1 < letters.length ){
                g.drawString(""+letters[letterIndex + 1], buttons[3].centerX() + buttons[3].width, buttons[3].bottom()- h/2, Graphics.TOP | Graphics.HCENTER);
                if(letterIndex + 2 < letters.length){
                    g.drawString(""+letters[letterIndex + 2], buttons[3].centerX() + (buttons[3].width << 1), buttons[3].bottom()- h/2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }else{
            // The bitmap font spaces neighbours two pixels wider than a cell.
            int dw = buttons[3].width + 2;

            Resources.fonts[0].drawChars(g,name.toCharArray(), buttons[5].x + 3, buttons[5].bottom(), Graphics.VCENTER | Graphics.LEFT);

            Resources.fonts[0].drawChars(g,(""+letters[letterIndex]).toCharArray(), buttons[3].centerX(), buttons[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);

            if(letterIndex - 1 >= 0 ){
                Resources.fonts[0].drawChars(g,(""+letters[letterIndex - 1]).toCharArray(), buttons[3].centerX() - dw, buttons[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);
                if(letterIndex - 2 >= 0 ){
                    Resources.fonts[0].drawChars(g,(""+letters[letterIndex - 2]).toCharArray(), buttons[3].centerX() - (dw << 1), buttons[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if(letterIndex + 1 < letters.length ){
                Resources.fonts[0].drawChars(g,(""+letters[letterIndex + 1]).toCharArray(), buttons[3].centerX() + dw, buttons[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);
                if(letterIndex + 2 < letters.length){
                    Resources.fonts[0].drawChars(g,(""+letters[letterIndex + 2]).toCharArray(), buttons[3].centerX() + (dw << 1), buttons[3].bottom(), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

        // Frames 3 and 10 of the button sprite fill the two corner slots.
        spr = Resources.sprites[1];
        spr.setFrame(3);
        spr.setPosition(buttons[0].x, buttons[0].y);
        spr.paint(g);
        spr.setFrame(10);
        spr.setPosition(buttons[4].x, buttons[4].y);
        spr.paint(g);
    }

    public void pointerPressed(int x, int y) {
        // The loop does not stop on a hit, so with overlapping rectangles selectedButton ends at
        // the highest hit index. Slots 3 and 5 both press 53 through the default case.
        for(int i=0; i<buttons.length; i++){
            if(buttons[i].contains(x, y)){
                selectedButton = i;
                switch(selectedButton){
                    case 0: {
                        Keys.press(-6);
                        break;
                    }
                    case 4:{
                        Keys.press(-7);
                        break;
                    }
                    case 1:{
                        //left
                        Keys.press(52);
                        break;
                    }
                    case 2:{
                        //right
                        Keys.press(54);
                        break;
                    }
                    default: {
                        Keys.press(53);
                    }
                }
            }
        }

    }

    public void pointerReleased(int x, int y) {
            // Lifting outside the pressed slot withdraws its key for the corner buttons and the
            // letter cells; the arrow keys 52 and 54 are left as they are.
            if(!buttons[selectedButton].contains(x, y)){
            switch(selectedButton){
                case 0: {
                    Keys.release(-6);
                    break;
                }
                case 4:{
                    Keys.release(-7);
                    break;
                }
                case 2:{
                    break;
                }
                case 1:{
                    break;
                }
                default: {
                    Keys.release(53);
                }
            }
        }
    }

    public void keyPressed(int key) {
        // When the key of the last touched slot is not down, the incoming key is passed on
        // directly. Before any touch selectedButton is 0, so this checks -6.
        if(!Keys.isPressed(buttonKey(selectedButton))){
            handleKey(key);
            return;
        }
        // Otherwise the touch code is handled in place of the incoming key and then released, so
        // it acts once.
        switch(selectedButton){
            case 0: {
                if(Keys.isPressed(-6)){
                    handleKey(-6);
                    Keys.release(-6);
                }
                break;
            }
            case 4:{
                if(Keys.isPressed(-7)){
                    handleKey(-7);
                    Keys.release(-7);
                }
                break;
            }
            case 2:{
                //right
                if(Keys.isPressed(54)){
                    handleKey(54);
                    Keys.release(54);
                }
                break;
            }
            case 1:{
                //left
                if(Keys.isPressed(52)){
                    handleKey(52);
                    Keys.release(52);
                }
                break;
            }
            default: {
                if(Keys.isPressed(53)){
                    handleKey(53);
                    Keys.release(53);
                }
            }
        }
    }


    /**
     * Must match the key codes pressed in pointerPressed.
     */
    private static int buttonKey(int button){
        switch(button){
            case 0: return -6;
            case 4: return -7;
            case 2: return 54;
            case 1: return 52;
            default: return 53;
        }
    }

    private GameCanvas canvas;
    private int levelID;
    private int score;
    private Rect[] buttons = new Rect[6];
    private Rect inputBox;
    /**
     * letterIndex indexes this table; only enter and update change it, keeping it in 0..25.
     */
    private static final char[] letters = {
        'A','B','C', 'D', 'E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
    };
    private int frameCount = 0;
    private int letterIndex;
    private int selectedButton;
    private String name;

}
