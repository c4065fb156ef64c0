/*
 * Shows a menu of three stacked buttons inside a decorated panel, with a soft key in each bottom
 * corner, and switches to another screen when a button is chosen. onShow loads the artwork and
 * builds the rectangles that paint and the pointer handlers read, so it must run before either of
 * them. A touch queues a key through Keys and records the touched button in state. keyPressed then
 * either passes a real key to handleKey or replays the queued one. handleKey moves the selection
 * among the three buttons and copies it into focus, which paint uses to choose highlighted frames.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;

public final class LevelMenu implements Screen {
   private GameCanvas gameCanvas;
   private Rect[] buttons = new Rect[5];
   private Rect panel;
   /**
    * Index of the selected button: 0 to 2 from keys, or 3 and 4 after a soft-key touch. It also
    * tells keyPressed and pointerReleased which queued key belongs to the last touch.
    */
   private int state;
   /**
    * Button that paint highlights. It is copied from state when a key other than select or back is
    * handled, and set directly on a menu-button touch.
    */
   private int focus;

   public LevelMenu(GameCanvas gameCanvas, int selected) {
      this.gameCanvas = gameCanvas;
      this.state = selected;
      this.focus = selected;
   }

   public final void onShow() {
      Resources.loadImages(new int[]{3, 4});
      Resources.loadSprites(new int[]{0, 1, 23, 25});
      int buttonWidth = ((Layer)Resources.sprites[0]).getWidth();
      int buttonHeight = ((Layer)Resources.sprites[0]).getHeight();
      int softKeyWidth = ((Layer)Resources.sprites[1]).getWidth();
      int softKeyHeight = ((Layer)Resources.sprites[1]).getHeight();
      // The panel is centred horizontally and placed by the full height of image 3, then shrunk by
      // panelMargin with half the margin taken off the top. For example, screen height 320, image
      // height 200 and margin 20 give panelTop 60, panel y 70 and height 180.
      int panelLeft = (GameCanvas.width - Metrics.panelWidth) >> 1;
      int panelTop = (GameCanvas.height - Resources.images[3].getHeight()) >> 1;
      int panelHeight = Resources.images[3].getHeight() - Metrics.panelMargin;
      this.panel = new Rect(panelLeft, panelTop + (Metrics.panelMargin >> 1), Metrics.panelWidth, panelHeight);
      int gap = buttonHeight >> 4;
      int buttonX = (GameCanvas.width >> 1) - (buttonWidth >> 1);
      // Places the middle button centred on the panel. With button height 48 the gap is 3; for
      // centerY 160, buttonY is 85, so buttons[1] spans 136 to 184 and buttons[2] starts at 187.
      int buttonY = this.panel.centerY() - gap - (buttonHeight >> 1) - buttonHeight;
      this.buttons[0] = new Rect(buttonX, buttonY, buttonWidth, buttonHeight);
      this.buttons[1] = new Rect(buttonX, buttonY + buttonHeight + gap, buttonWidth, buttonHeight);
      this.buttons[2] = new Rect(buttonX, buttonY + ((buttonHeight + gap) << 1), buttonWidth, buttonHeight);
      // Touch areas for the soft keys are sized to the soft-key sprite and pinned to the
      // bottom-left and bottom-right corners.
      this.buttons[3] = new Rect(0, GameCanvas.height - softKeyHeight, softKeyWidth, softKeyHeight);
      this.buttons[4] = new Rect(GameCanvas.width - softKeyWidth, GameCanvas.height - softKeyHeight, softKeyWidth, softKeyHeight);
   }

   public final void onHide() {
      Resources.releaseImages(new int[]{2, 3, 4});
      Resources.releaseSprites(new int[]{0, 1, 23, 25});
   }

   public final void onPause() {
   }

   public final void onTick() {
      // While the navigator is active, it receives a (0, -1) move on every tick.
      if (GameCanvas.navigator.isActive()) {
         GameCanvas.navigator.move(0, -1);
      }
   }

   public final void update(long time) {
   }

   public final void paint(Graphics g) {
      g.setColor(136962);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
      Sprite corner;
      (corner = Resources.sprites[25]).setTransform(0);
      corner.setPosition(0, 0);
      corner.paint(g);
      corner.setTransform(2);
      corner.setPosition(GameCanvas.width - corner.getWidth(), 0);
      corner.paint(g);
      MainMenuScreen.drawPanel(g, Resources.images[3], this.panel);
      // Anchor 3 is HCENTER|VCENTER, which centres image 4 on the panel's top edge, raised by
      // offsetY.
      g.drawImage(Resources.images[4], this.panel.centerX(), this.panel.y - Metrics.offsetY, 3);
      Sprite ornament;
      (ornament = Resources.sprites[23]).setTransform(0);
      ornament.setPosition(this.panel.x - Metrics.arrowOffset, this.panel.centerY() - (ornament.getHeight() >> 1));
      ornament.paint(g);
      ornament.setTransform(2);
      ornament.setPosition(this.panel.right() - (ornament.getWidth() - Metrics.arrowOffset), this.panel.centerY() - (ornament.getHeight() >> 1));
      ornament.paint(g);
      // each button has a normal frame followed by a highlighted one
      Sprite button;
      (button = Resources.sprites[0]).setFrame(0 + (this.focus == 0 ? 1 : 0));
      button.setPosition(this.buttons[0].x, this.buttons[0].y);
      button.paint(g);
      button.setFrame(2 + (this.focus == 1 ? 1 : 0));
      button.setPosition(this.buttons[1].x, this.buttons[1].y);
      button.paint(g);
      button.setFrame(4 + (this.focus == 2 ? 1 : 0));
      button.setPosition(this.buttons[2].x, this.buttons[2].y);
      button.paint(g);
      Sprite softKey;
      (softKey = Resources.sprites[1]).setFrame(GameCanvas.navigator.isActive() ? 8 : 7);
      softKey.setPosition(this.buttons[3].x, this.buttons[3].y);
      softKey.paint(g);
      softKey.setFrame(1);
      softKey.setPosition(this.buttons[4].x, this.buttons[4].y);
      softKey.paint(g);
   }

   private void handleKey(int key) {
      // Select toggles the navigator: switching it off also resets it, and switching it on gives
      // it a first (0, -1) move.
      if (Keys.isSelect(key)) {
         if (GameCanvas.navigator.isActive()) {
            GameCanvas.navigator.setActive(false);
            GameCanvas.navigator.reset();
         } else {
            GameCanvas.navigator.setActive(true);
            GameCanvas.navigator.move(0, -1);
         }
      } else if (Keys.isBack(key)) {
         // Back leaves for the stage screen and passes the focused button index.
         this.gameCanvas.setScreen(new StageScreen(this.gameCanvas, this.focus));
      } else {
         // Key 1 steps the selection back and key 2 forward, wrapping among 0, 1 and 2 (0 goes to
         // 2 on key 1, and 2 goes to 0 on key 2). Key 5 opens the screen for the current button.
         // After a soft-key touch, state is 3 or 4, no case matches, and focus takes that value.
         switch(this.state) {
         case 0:
            if (Keys.matches(1, key)) {
               this.state = 2;
               break;
            }

            if (Keys.matches(2, key)) {
               this.state = 1;
               break;
            }

            if (Keys.matches(5, key)) {
               this.gameCanvas.setScreen(new MainMenu(this.gameCanvas));
            }
            break;
         case 1:
            if (Keys.matches(1, key)) {
               this.state = 0;
               break;
            }

            if (Keys.matches(2, key)) {
               this.state = 2;
               break;
            }

            if (Keys.matches(5, key)) {
               this.gameCanvas.setScreen(new AboutScreen(this.gameCanvas));
            }
            break;
         case 2:
            if (Keys.matches(1, key)) {
               this.state = 1;
               break;
            }

            if (Keys.matches(2, key)) {
               this.state = 0;
               break;
            }

            if (Keys.matches(5, key)) {
               this.gameCanvas.setScreen(new HighScoreScreen(this.gameCanvas, 1));
            }
         }

         this.focus = this.state;
      }

      // Every handled key ends in a repaint, including select and back.
      this.gameCanvas.repaint();
   }

   public final void pointerPressed(int x, int y) {
      // Buttons are tested in index order and the first that contains the point wins. The soft
      // keys queue -6 and -7, while the menu buttons move focus and queue 53.
      for(int i = 0; i < this.buttons.length; ++i) {
         if (this.buttons[i].contains(x, y)) {
            this.state = i;
            switch(this.state) {
            case 3:
               Keys.press(-6);
               return;
            case 4:
               Keys.press(-7);
               return;
            default:
               this.focus = i;
               Keys.press(53);
               this.gameCanvas.repaint();
               return;
            }
         }
      }

   }

   public final void pointerReleased(int x, int y) {
      // Releasing outside the pressed button withdraws the key that pointerPressed queued, which
      // cancels the touch; releasing inside leaves it queued. state still holds the last pressed
      // index, so that button's rectangle is the one tested.
      if (!this.buttons[this.state].contains(x, y)) {
         switch(this.state) {
         case 3:
            Keys.release(-6);
            return;
         case 4:
            Keys.release(-7);
            return;
         default:
            Keys.release(53);
         }
      }

   }

   public final void keyPressed(int key) {
      // a key the last touch did not queue is a real key
      if (!Keys.wasPressed(this.state == 3 ? -6 : (this.state == 4 ? -7 : 53))) {
         this.handleKey(key);
         return;
      }

      // The queued key for the touched button is handled and then released, so one touch acts only
      // once.
      switch(this.state) {
      case 3:
         if (Keys.wasPressed(-6)) {
            this.handleKey(-6);
            Keys.release(-6);
         }
         break;
      case 4:
         if (Keys.wasPressed(-7)) {
            this.handleKey(-7);
            Keys.release(-7);
         }
         break;
      default:
         if (Keys.wasPressed(53)) {
            this.handleKey(53);
            Keys.release(53);
         }
      }

   }
}
