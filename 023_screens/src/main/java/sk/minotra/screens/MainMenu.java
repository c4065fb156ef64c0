/*
 * Browses five items one at a time. Each item shows a sprite frame, a one-line caption and a
 * scrollable body text inside the panel, with swinging arrows on both sides and two soft keys.
 * onShow loads resources, picks a system or bitmap font, and lays out nine touch rectangles plus
 * the text box that update, paint and the pointer handlers read, so it must run first. update
 * scrolls the body while a scroll key is held and advances the arrow animation. Touches queue key
 * codes through Keys, and keyPressed replays them into handleKey, which changes the item, opens
 * its detail screen or leaves.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Direction;
import sk.minotra.GameCanvas;
import sk.minotra.Metrics;
import sk.minotra.Resources;
import sk.minotra.ui.Keys;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextView;

public final class MainMenu implements Screen {
   private GameCanvas gameCanvas;
   /**
    * Touch areas: 0 and 1 are the soft keys, 2 the item picture, 3 and 4 the sides beside it, 5
    * and 6 the scroll arrows, and 7 and 8 the strips below the sides.
    */
   private Rect[] buttons = new Rect[9];
   private Rect panel;
   private Rect textBox;
   /**
    * Index into buttons of the last touched area; keyPressed and pointerReleased use it to find
    * the key queued by that touch. It starts at 0.
    */
   private int selectedButton;
   private int selectedItem;
   private String description;
   private TextView textView;
   /**
    * The animation works in 1/256-pixel units, and paint shifts the side arrows by animOffset >>
    * 8.
    */
   private int animOffset;
   private int animStep;
   private int animLimit;
   /**
    * Pixels of body text scrolled past the top of textBox, kept between 0 and contentHeight -
    * textBox.height.
    */
   private int scrollOffset;
   /**
    * Top of the caption line. It is computed in onShow and read by paint, and because it is static
    * every instance shares it.
    */
   private static int textY;

   public MainMenu(GameCanvas gameCanvas) {
      this.gameCanvas = gameCanvas;
      this.selectedItem = 0;
   }

   public final void onShow() {
      Resources.loadImages(new int[]{3, 4, 17});
      Resources.loadSprites(new int[]{1, 2, 4, 23, 25, 21});
      if (Resources.useSystemFont) {
         // Uses the small plain system face (FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL) when the system
         // font is chosen; otherwise bitmap font 0 is loaded.
         Font font = Font.getFont(0, 0, 8);
         this.textView = new TextView(font);
         this.textView.setColor(15121664);
      } else {
         Resources.loadFont(0);
         this.textView = new TextView(Resources.fonts[0]);
      }

      int sideWidth = (GameCanvas.width - Metrics.panelWidth) >> 1;
      int panelTop = (GameCanvas.height - Resources.images[3].getHeight()) >> 1;
      int panelHeight = Resources.images[3].getHeight() - Metrics.panelMargin;
      this.panel = new Rect(sideWidth, panelTop + (Metrics.panelMargin >> 1), Metrics.panelWidth, panelHeight);
      Layer itemSprite = Resources.sprites[4];
      Resources.images[4].getHeight();
      // The item area spans the panel width and sits a quarter of the sprite height above centre.
      // For sprite height 64 and panel centerY 160, y is 160 - 32 - 16 = 112 and the bottom is
      // 176.
      this.buttons[2] = new Rect(this.panel.x, this.panel.centerY() - (itemSprite.getHeight() >> 1) - (itemSprite.getHeight() >> 2), this.panel.width, itemSprite.getHeight());
      int lineHeight;
      if (Resources.useSystemFont) {
         lineHeight = Font.getDefaultFont().getHeight();
      } else {
         lineHeight = Resources.fonts[0].getHeight();
      }

      textY = this.buttons[2].bottom() + Metrics.spacing;
      Layer scrollArrow = Resources.sprites[2];
      // The side areas fill the margins to the left and right of the panel, at the item row's
      // height.
      this.buttons[3] = new Rect(0, this.buttons[2].y, sideWidth, this.buttons[2].height);
      this.buttons[4] = new Rect(this.panel.right(), this.buttons[2].y, sideWidth, this.buttons[2].height);
      // Scroll-arrow touch areas are twice the arrow height. The upper one starts one text line
      // below the caption, and the lower one starts an arrow height above the panel bottom, so it
      // reaches below the panel.
      this.buttons[5] = new Rect(this.panel.centerX() - (scrollArrow.getWidth() >> 1), textY + lineHeight, scrollArrow.getWidth(), scrollArrow.getHeight() << 1);
      this.buttons[6] = new Rect(this.panel.centerX() - (scrollArrow.getWidth() >> 1), this.panel.bottom() - scrollArrow.getHeight(), scrollArrow.getWidth(), scrollArrow.getHeight() << 1);
      Layer sideArrow = Resources.sprites[21];
      // Strips 7 and 8 run from the side areas down to the upper scroll arrow and reach two arrow
      // widths into the panel, which widens the left and right touch targets.
      int sideAreaHeight = this.buttons[5].y - this.buttons[3].bottom();
      this.buttons[7] = new Rect(0, this.buttons[3].bottom(), sideWidth + (sideArrow.getWidth() << 1), sideAreaHeight);
      this.buttons[8] = new Rect(this.panel.right() - (sideArrow.getWidth() << 1), this.buttons[4].bottom(), sideWidth + (sideArrow.getWidth() << 1), sideAreaHeight);
      int softKeyWidth = ((Layer)Resources.sprites[1]).getWidth();
      int softKeyHeight = ((Layer)Resources.sprites[1]).getHeight();
      this.buttons[0] = new Rect(0, GameCanvas.height - softKeyHeight, softKeyWidth, softKeyHeight);
      this.buttons[1] = new Rect(GameCanvas.width - softKeyWidth, GameCanvas.height - softKeyHeight, softKeyWidth, softKeyHeight);
      // The text box starts at the upper arrow's centre, ends an arrow height above the panel
      // bottom, and is inset panel.width/16 on each side. A 160-pixel panel gives a left inset of
      // 10 and a width of 140.
      int textTop = this.buttons[5].centerY();
      int textLeft = this.panel.x + (this.panel.width >> 4);
      int textHeight = this.panel.bottom() - textTop - scrollArrow.getHeight();
      this.textBox = new Rect(textLeft, textTop, this.panel.width - (this.panel.width >> 3), textHeight);
      this.animOffset = 0;
      // The limit is the arrow width times 64, so the swing reaches a quarter arrow width in
      // pixels, and the step is a quarter of the limit. For a 16-pixel arrow the limit is 1024,
      // the step is 256, and the drawn shift runs 0 to 4, back down to -4, and up again.
      this.animLimit = sideArrow.getWidth() << 6;
      this.animStep = this.animLimit >> 2;
      // refreshText needs textBox for its width, so it must come after the layout above.
      this.textView.layout();
      this.refreshText();
   }

   public final void onHide() {
      Resources.releaseImages(new int[]{3, 4, 17});
      Resources.releaseSprites(new int[]{1, 2, 4, 23, 25, 21});
      Resources.releaseFont(0);
   }

   public final void onPause() {
   }

   public final void onTick() {
      if (GameCanvas.navigator.isActive()) {
         GameCanvas.navigator.move(0, -1);
      }
   }

   private void refreshText() {
      // Changing item always restarts the body at the top. Captions are texts 8 to 12 and bodies
      // are texts 13 to 17, one of each per item.
      this.scrollOffset = 0;
      this.description = Resources.texts.get(8 + this.selectedItem);
      this.textView.setText(Resources.texts.get(13 + this.selectedItem), this.textBox.width);
   }

   public final void update(long time) {
      // While key 1 is held, the body scrolls up half a text line per update, clamped at 0. While
      // key 2 is held, it scrolls down, clamped so the last line stays at the box bottom. A body
      // shorter than the box gives maxOffset 0, so it never scrolls.
      if (Keys.isHeld(1)) {
         if (Resources.useSystemFont) {
            this.scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
         } else {
            this.scrollOffset -= Resources.fonts[0].getHeight() >> 1;
         }

         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }

         this.gameCanvas.repaint();
      } else if (Keys.isHeld(2)) {
         int maxOffset = Math.max(0, this.textView.contentHeight() - this.textBox.height);
         if (Resources.useSystemFont) {
            this.scrollOffset += Font.getDefaultFont().getHeight() >> 1;
         } else {
            this.scrollOffset += Resources.fonts[0].getHeight() >> 1;
         }

         if (this.scrollOffset > maxOffset) {
            this.scrollOffset = maxOffset;
         }

         this.gameCanvas.repaint();
      }

      // side arrows swing back and forth between -animLimit and animLimit
      this.animOffset += this.animStep;
      // Because the step is exactly a quarter of the limit, the offset lands on ±animLimit and
      // reverses there rather than overshooting.
      if (this.animOffset >= this.animLimit || this.animOffset <= -this.animLimit) {
         this.animStep = -this.animStep;
      }

      // Repaints on every update because the arrow animation changes on every call.
      this.gameCanvas.repaint();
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
      Sprite item;
      (item = Resources.sprites[4]).setFrame(this.selectedItem);
      item.setPosition(this.buttons[2].centerX() - (item.getWidth() >> 1), this.buttons[2].y);
      item.paint(g);
      // Anchor 17 is HCENTER|TOP, so image 17 is centred under the item area, panel.width/64 below
      // it.
      g.drawImage(Resources.images[17], this.buttons[2].centerX(), this.buttons[2].bottom() + (this.panel.width >> 6), 17);
      Sprite sideArrow = Resources.sprites[21];
      int shift = 0;
      // At a screen height of exactly 307, both arrows are pushed one arrow width outward.
      if (GameCanvas.height == 307) {
         shift = sideArrow.getWidth();
      }

      sideArrow.setFrame(0);
      // The two arrows move by animOffset >> 8 in opposite directions, mirroring each other, and
      // align with the bottoms of strips 7 and 8.
      sideArrow.setPosition(this.buttons[7].right() - sideArrow.getWidth() + (this.animOffset >> 8) - shift, this.buttons[7].bottom() - sideArrow.getHeight());
      sideArrow.paint(g);
      sideArrow.setFrame(1);
      sideArrow.setPosition(this.buttons[8].x - (this.animOffset >> 8) + shift, this.buttons[8].bottom() - sideArrow.getHeight());
      sideArrow.paint(g);
      if (Resources.useSystemFont) {
         g.setColor(15121664);
         g.setFont(Font.getFont(0, 0, 8));
         g.drawString(this.description, this.textBox.centerX(), textY, 17);
      } else {
         Resources.fonts[0].draw(g, this.description.toCharArray(), this.textBox.centerX(), textY, 17);
      }

      this.textView.draw(g, this.textBox, this.scrollOffset, 20);
      // Scroll arrows appear only when the body is taller than textBox, which is the only case in
      // which scrolling can move it.
      if (this.textView.contentHeight() > this.textBox.height) {
         Sprite scrollArrow;
         (scrollArrow = Resources.sprites[2]).setFrame(0);
         scrollArrow.setPosition(this.buttons[5].x, this.buttons[5].y);
         scrollArrow.paint(g);
         scrollArrow.setFrame(1);
         scrollArrow.setPosition(this.buttons[6].x, this.buttons[6].y);
         scrollArrow.paint(g);
      }

      Sprite ornament = Resources.sprites[23];
      g.drawImage(Resources.images[4], this.panel.centerX(), this.panel.y - Metrics.offsetY, 3);
      ornament.setTransform(0);
      // The ornaments are raised by the same amount as the item area, so their vertical centre
      // sits on buttons[2].y.
      ornament.setPosition(this.panel.x - Metrics.arrowOffset, this.panel.centerY() - (ornament.getHeight() >> 1) - (Resources.sprites[4].getHeight() >> 1) - (Resources.sprites[4].getHeight() >> 2));
      ornament.paint(g);
      ornament.setTransform(2);
      ornament.setPosition(this.panel.right() - (ornament.getWidth() - Metrics.arrowOffset), this.panel.centerY() - (ornament.getHeight() >> 1) - (Resources.sprites[4].getHeight() >> 1) - (Resources.sprites[4].getHeight() >> 2));
      ornament.paint(g);
      Sprite softKey;
      (softKey = Resources.sprites[1]).setFrame(GameCanvas.navigator.isActive() ? 8 : 7);
      softKey.setPosition(this.buttons[0].x, this.buttons[0].y);
      softKey.paint(g);
      softKey.setFrame(5);
      softKey.setPosition(this.buttons[1].x, this.buttons[1].y);
      softKey.paint(g);
   }

   private void handleKey(int key) {
      // Select switches the navigator off and resets it, or switches it on with a first (0, -1)
      // move.
      if (Keys.isSelect(key)) {
         if (GameCanvas.navigator.isActive()) {
            GameCanvas.navigator.setActive(false);
            GameCanvas.navigator.reset();
         } else {
            GameCanvas.navigator.setActive(true);
            GameCanvas.navigator.move(0, -1);
         }
      } else if (Keys.isBack(key)) {
         // Back returns to the level menu with its first button selected.
         this.gameCanvas.setScreen(new LevelMenu(this.gameCanvas, 0));
      } else if (Keys.matches(3, key)) {
         --this.selectedItem;
         if (this.selectedItem < 0) {
            this.selectedItem = 4;
         }

         this.refreshText();
      } else if (Keys.matches(4, key)) {
         ++this.selectedItem;
         if (this.selectedItem > 4) {
            this.selectedItem = 0;
         }

         this.refreshText();
      } else if (Keys.matches(5, key)) {
         ItemScreen itemScreen = new ItemScreen(this.gameCanvas, this.selectedItem);
         this.gameCanvas.setScreen(itemScreen);
         if (GameCanvas.navigator.isActive()) {
            GameCanvas.navigator.move(Direction.NONE, -1);
         }
      }

      this.gameCanvas.repaint();
   }

   // touching a button simulates the matching key press
   public final void pointerPressed(int x, int y) {
      // Areas are tested in index order and the first hit wins. Areas 3 and 7 queue 52, 4 and 8
      // queue 54, 5 queues 50, 6 queues 56, the item area queues 53, and the soft keys queue -6
      // and -7.
      for(int i = 0; i < this.buttons.length; ++i) {
         if (this.buttons[i].contains(x, y)) {
            this.selectedButton = i;
            switch(this.selectedButton) {
            case 0:
               Keys.press(-6);
               return;
            case 1:
               Keys.press(-7);
               return;
            case 2:
               Keys.press(53);
               return;
            case 3:
            case 7:
               Keys.press(52);
               return;
            case 4:
            case 8:
               Keys.press(54);
               return;
            case 5:
               Keys.press(50);
               return;
            case 6:
               Keys.press(56);
               return;
            default:
               Keys.press(53);
               return;
            }
         }
      }

   }

   public final void pointerReleased(int x, int y) {
      // A release outside the pressed area withdraws its queued key, so dragging off a button
      // cancels it; a release inside leaves the key queued.
      if (!this.buttons[this.selectedButton].contains(x, y)) {
         switch(this.selectedButton) {
         case 0:
            Keys.release(-6);
            break;
         case 1:
            Keys.release(-7);
            break;
         case 2:
            Keys.release(53);
            break;
         case 3:
         case 7:
            Keys.release(52);
            break;
         case 4:
         case 8:
            Keys.release(54);
            break;
         case 5:
            Keys.release(50);
            break;
         case 6:
            Keys.release(56);
            break;
         default:
            Keys.release(53);
         }
      }

   }

   public final void keyPressed(int key) {
      // a key the last touch did not queue is a real key
      if (!Keys.wasPressed(buttonKey(this.selectedButton))) {
         this.handleKey(key);
         return;
      }

      // Replays the touched area's queued key into handleKey and then releases it, so one touch
      // acts only once.
      switch(this.selectedButton) {
      case 0:
         if (Keys.wasPressed(-6)) {
            this.handleKey(-6);
            Keys.release(-6);
         }
         break;
      case 1:
         if (Keys.wasPressed(-7)) {
            this.handleKey(-7);
            Keys.release(-7);
         }
         break;
      case 2:
         if (Keys.wasPressed(53)) {
            this.handleKey(53);
            Keys.release(53);
         }
         break;
      case 3:
      case 7:
         if (Keys.wasPressed(52)) {
            this.handleKey(52);
            Keys.release(52);
         }
         break;
      case 4:
      case 8:
         if (Keys.wasPressed(54)) {
            this.handleKey(54);
            Keys.release(54);
         }
         break;
      case 5:
         if (Keys.wasPressed(50)) {
            this.handleKey(50);
            Keys.release(50);
         }
         break;
      case 6:
         if (Keys.wasPressed(56)) {
            this.handleKey(56);
            Keys.release(56);
         }
         break;
      default:
         if (Keys.wasPressed(53)) {
            this.handleKey(53);
            Keys.release(53);
         }
      }

   }

   // the key that a touch on the button queues
   private static int buttonKey(int button) {
      // This mapping must match the keys that pointerPressed queues for each area; the item area 2
      // falls to the default and returns 53.
      switch(button) {
      case 0:
         return -6;
      case 1:
         return -7;
      case 3:
      case 7:
         return 52;
      case 4:
      case 8:
         return 54;
      case 5:
         return 50;
      case 6:
         return 56;
      default:
         return 53;
      }
   }
}
