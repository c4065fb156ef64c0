/*
 * Runs one game stage on a MIDP canvas: it lays out the board, progress bar, status row and a
 * central panel from loaded sprites, advances the shared game state each tick, and paints either
 * the live board or a panel for the pause menu, results, tutorial or star dialog. The field state
 * drives everything. tick moves play to a result once the game state reports failure or
 * completion, onKey moves between panels, and paint and paintButtons choose what to draw from the
 * same value. Layout rectangles, fonts and resources come from setup, so setup must run before
 * tick, paint or onKey, and release unloads them again.
 */
package sk.minotra.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.Constants;
import sk.minotra.Layout;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.ScoreStore;
import sk.minotra.b.Input;
import sk.minotra.b.Rect;
import sk.minotra.b.ScrollText;
import sk.minotra.d.TextRenderer;
import sk.minotra.f.ScoreEntry;

/**
 * A Screen whose behaviour is a small state machine kept in the field state, with
 * ScoreStore.gameState holding the actual board, score and stars that every method reads or
 * resets.
 */
public final class LevelScreen implements Screen {

   /**
    * Values of state: live play, pause menu, stage result (failed or completed), tutorial text,
    * and the star dialog that follows a failed stage.
    */
   private static final int STATE_SELECTING = 0;
   private static final int STATE_PAUSED = 1;
   private static final int STATE_COMPLETED = 2;
   private static final int STATE_TUTORIAL = 3;
   private static final int STATE_DIALOG = 4;
   /**
    * Offsets of the four pause buttons. selectedIndex stores offset + 2, which is the matching
    * slot in hitAreas, and paint also derives sprite frames from them.
    */
   private static final int PAUSED_RESUME = 0;
   private static final int PAUSED_RESET = 1;
   private static final int PAUSED_SOUND = 2;
   private static final int PAUSED_BACK = 3;
   private MainCanvas canvas;
   private int state;
   private int mode;
   /**
    * Slots 0 and 1 are the bottom-left and bottom-right corner buttons, and slots 2 to 5 are the
    * four pause-menu buttons inside buttonArea.
    */
   private Rect[] hitAreas = new Rect[6];
   /**
    * The 8x8-cell board rectangle centred on the screen. The progress bar, top and bottom
    * background pieces and status row are placed relative to it.
    */
   private Rect centerRect;
   /**
    * The central panel used by every non-play state. textArea is its lower half and holds the
    * scrolling dialog text.
    */
   private Rect buttonArea;
   private Rect textArea;
   /**
    * Bounds of the progress bar sprite drawn centred above the board.
    */
   private Rect iconArea;
   /**
    * Highlighted pause button as a hitAreas index (2 to 5), set to 2 whenever beginSelection opens
    * the menu.
    */
   private int selectedIndex;
   /**
    * Set to -1 on completion, or to 0 when the score beats the stored top score, and then cycled 0
    * to 9 by tick while the result is shown.
    */
   private int blinkFrame;
   /**
    * X positions computed in setup for the score icon and the star-count icon in the status row
    * below the board. They are static, so the last setup wins.
    */
   private static int iconMargin;
   private static int leftX;
   private static int rightX;
   /**
    * Scrolling texts laid out to the panel width in setup. titleText is shown with the arrow in
    * the odd-star dialog, and valueText in the even-star dialog.
    */
   private static ScrollText titleText;
   private static ScrollText valueText;

   public LevelScreen(MainCanvas canvas, int mode) {
      this.canvas = canvas;
      this.mode = mode;
      state = STATE_SELECTING;
   }

   /**
    * Maps a game-state stage number to a slot in ScoreStore.stages: 0 to 4 become 1 to 5 (stage 2
    * gives slot 3), and any other value falls through default into case 0 and gives slot 1.
    */
   private static int toStageIndex(int i) {
      int index;
      switch (i) {
      default:
      case 0:
         index = 1;
         break;
      case 1:
         index = 2;
         break;
      case 2:
         index = 3;
         break;
      case 3:
         index = 4;
         break;
      case 4:
         index = 5;
         break;
      }
      return index;
   }

   public final void setup() {
      // The top and bottom background come either from the multi-frame sprite layer 22 or from
      // image 6, depending on Config.useLayers. The same choice is repeated in the size
      // calculations here and in paint.
      Resources.loadImages(new int[] { 2, 3, 4, 5, 7 });
      Resources.loadLayers(new int[] { 18, 19, 1, 6, 7, 8, 20, 9, 13, 11, 12, 14, 15, 17, 10, 16 });
      if (Config.useLayers) {
         Resources.loadLayer(22);
      } else {
         Resources.loadImage(6);
      }
      // Every cell-based size derives from the width of layer 15. For example, with cellSize 20 on
      // a 240x320 screen the board is 160 square at (40, 80).
      Layout.cellSize = Resources.layers[15].getWidth();
      // board of 8x8 cells centered on the screen
      centerRect = new Rect((MainCanvas.sizeX - (Layout.cellSize << 3)) >> 1,
               (MainCanvas.sizeY - (Layout.cellSize << 3)) >> 1, Layout.cellSize << 3,
               Layout.cellSize << 3);
      // Board width relative to 48, in 8.8 fixed point. A 160-pixel board gives (160 << 8) / 48 =
      // 853, about 3.33.
      Layout.scale = (centerRect.width << 8) / 48;
      // Half the amount by which sprites 10 and 18 are wider than a cell, so they can be drawn
      // centred on a cell. A 30-pixel sprite on 20-pixel cells gives 5.
      Layout.offsetX = (Resources.layers[10].getWidth() - Layout.cellSize) >> 1;
      Layout.offsetY = (Resources.layers[18].getWidth() - Layout.cellSize) >> 1;
      int w = Resources.layers[1].getWidth();
      int h = Resources.layers[1].getHeight();
      // Corner buttons take the size of a layer 1 frame and sit flush with the bottom-left and
      // bottom-right screen corners.
      hitAreas[0] = new Rect(0, MainCanvas.sizeY - h, w, h);
      hitAreas[1] = new Rect(MainCanvas.sizeX - w, MainCanvas.sizeY - h, w, h);
      // Panel height is half the panel background image height, or two thirds of it on screens
      // shorter than 320 pixels. A 90-pixel image gives 45, or 60 on a short screen.
      int bg = Resources.images[3].getHeight() >> 1;
      if (MainCanvas.sizeY < 320) {
         bg = 2 * Resources.images[3].getHeight() / 3;
      }
      buttonArea = new Rect((MainCanvas.sizeX - Config.panelWidth) >> 1,
               ((MainCanvas.sizeY - bg) >> 1), Config.panelWidth, bg);
      textArea = new Rect(buttonArea.x, buttonArea.y + buttonArea.height / 2,
               buttonArea.width, buttonArea.height / 2);
      Layer onOff = Resources.layers[16];
      // sp splits the spare width into five equal gaps: before, between and after the four
      // buttons. A 200-wide panel with 40-wide buttons gives sp 8 and button x offsets 8, 56, 104
      // and 152, all vertically centred in the panel.
      int sp = (buttonArea.width - (4 * onOff.getWidth())) / 5;
      int startY = buttonArea.centerY() - (onOff.getHeight() >> 1);
      int startX = buttonArea.x + sp;
      hitAreas[2] = new Rect(startX, startY, onOff.getWidth(), onOff.getHeight());
      startX += sp + onOff.getWidth();
      hitAreas[3] = new Rect(startX, startY, onOff.getWidth(), onOff.getHeight());
      startX += sp + onOff.getWidth();
      hitAreas[4] = new Rect(startX, startY, onOff.getWidth(), onOff.getHeight());
      startX += sp + onOff.getWidth();
      hitAreas[5] = new Rect(startX, startY, onOff.getWidth(), onOff.getHeight());
      Layer icons = Resources.layers[11];
      int sh = 0;
      // sh is a third of the layer 22 height or half of image 6's height. The bar's vertical
      // centre sits that far above the board top.
      if (Config.useLayers) {
         sh = Resources.layers[22].getHeight() / 3;
      } else {
         sh = Resources.images[6].getHeight() >> 1;
      }
      iconArea = new Rect(centerRect.centerX() - (icons.getWidth() >> 1), centerRect.y - sh -
               (icons.getHeight() >> 1), icons.getWidth(),
               icons.getHeight());
      // With the system font, only bitmap font 1 (used by the status row) is loaded, and the
      // scrolling texts use the default font tinted 0xe6bd00. Otherwise bitmap font 0 is loaded as
      // well and used for the panels.
      if (Resources.systemFont) {
         Resources.loadFonts(new int[] { 1 });
         titleText = new ScrollText(Font.getDefaultFont());
         titleText.setColor(0xe6bd00);
         valueText = new ScrollText(Font.getDefaultFont());
         valueText.setColor(0xe6bd00);
      } else {
         Resources.loadFonts(new int[] { 0, 1 });
         titleText = new ScrollText(Resources.fonts[0]);
         valueText = new ScrollText(Resources.fonts[0]);
      }
      titleText.setText(Resources.texts.getText(25), buttonArea.width);
      titleText.layout();
      valueText.setText(Resources.texts.getText(26), buttonArea.width);
      valueText.layout();
      // Resets the game state to stage mode. Since onKey calls the same method with stars + 1 and
      // the score when continuing, the trailing 1 and 0 fill those two slots.
      ScoreStore.gameState.setStage(mode, 1, 0);
      int index = toStageIndex(ScoreStore.gameState.getStage());
      // toStageIndex is applied to the stage just set, so the stage record loaded here matches the
      // one release unloads.
      ScoreStore.loadStage(index);
      // A stage record not yet completed is marked complete, reset, and play starts with the click
      // sound. An already completed one opens the tutorial panel first.
      if (!ScoreStore.stages[index].isCompleted()) {
         ScoreStore.stages[index].complete();
         ScoreStore.gameState.setStage(mode, 1, 0);
         MainCanvas.audioManager.stop();
         if (MainCanvas.audioManager.isEnabled()) {
            MainCanvas.audioManager.play(Constants.SOUND_CLICK, -1);
         }
      } else {
         state = STATE_TUTORIAL;
      }
      iconMargin = 5;
      if (MainCanvas.sizeX == 128) {
         iconMargin = 5;
      }
      Layer star = Resources.layers[12];
      // Stages 2 and 3 also show a stage-name icon at the left of the status row. So the score
      // icon moves to just left of the board centre and the star icon to just left of the right
      // button. Otherwise score follows the left button and stars start at two thirds of the
      // screen width.
      if (ScoreStore.gameState.getStage() == 3 || ScoreStore.gameState.getStage() == 2) {
         leftX = centerRect.centerX() - star.getWidth() - iconMargin;
         rightX = hitAreas[1].x - star.getWidth() - iconMargin;
      } else {
         leftX = hitAreas[0].width;
         rightX = (2 * MainCanvas.sizeX) / 3;
      }
   }

   public final void release() {
      // Both background variants and both fonts' slots are listed here, whichever one setup
      // actually loaded, and the stage slot is recomputed from the current stage.
      Resources.unloadImages(new int[] { 6, 2, 3, 4, 5, 7 });
      Resources.unloadLayers(new int[] { 18, 19, 1, 6, 7, 8, 20, 9, 13, 11, 12, 14, 15, 17, 10, 16, 22 });
      Resources.unloadFont(1);
      ScoreStore.unloadStage(toStageIndex(ScoreStore.gameState.getStage()));
   }

   public final void onHide() {
      if (MainCanvas.audioManager.isEnabled()) {
         MainCanvas.audioManager.play(Constants.SOUND_CLICK, -1);
      }
   }

   /**
    * While in play this immediately starts the stage and opens the pause menu. Once state has left
    * STATE_SELECTING, further calls do nothing until play resumes.
    */
   public final void onUpdate() {
      if (state == STATE_SELECTING) {
         beginSelection();
      }
   }

   public final void tick(long timePassed) {
      if (state == STATE_SELECTING) {
         // The game state advances only during play, so the pause menu and every other panel
         // freeze the board and its timer.
         ScoreStore.gameState.update(timePassed);
         // Failure is checked before completion, and both lead to STATE_COMPLETED. paint and onKey
         // then tell them apart again through the same two queries.
         if (ScoreStore.gameState.isFailed()) {
            state = STATE_COMPLETED;
         } else if (ScoreStore.gameState.isCompleted()) {
            state = STATE_COMPLETED;
            blinkFrame = -1;
            int topScore = 0;
            // The first entry of the stage's score list is taken as the top score. With no list or
            // an empty one, topScore stays 0, so any positive score starts the blink.
            Vector scores = ScoreStore.scores.getScores(ScoreStore.gameState.getStage());
            if (scores != null && scores.size() > 0) {
               topScore = ((ScoreEntry) scores.elementAt(0)).score;
            }
            if (topScore < ScoreStore.gameState.getScore()) {
               blinkFrame = 0;
            }
            int index = toStageIndex(ScoreStore.gameState.getStage());
            // The stage record is marked complete here only if it is currently available.
            if (ScoreStore.stages[index].isAvailable()) {
               ScoreStore.stages[index].complete();
            }
         }
         // During play the screen repaints every tick, whether or not anything changed.
         canvas.repaint();
      }
      if (state == STATE_COMPLETED) {
         // While the result panel is up and blinking is active, blinkFrame runs 0 to 9 and wraps,
         // repainting every tick.
         if (blinkFrame >= 0) {
            blinkFrame++;
            blinkFrame %= 10;
            canvas.repaint();
         }
      }
   }

   public final void paint(Graphics g) {
      g.setColor(0x021702);
      g.fillRect(0, 0, MainCanvas.sizeX, MainCanvas.sizeY);
      // Draws the board frame with image 2 around centerRect before anything else, so the board
      // content drawn later sits inside it.
      TextRenderer.drawFrame(g, Resources.images[2], centerRect);
      if (Config.useLayers) {
         Sprite s = Resources.layers[22];
         // Frame 0 of layer 22 is the top piece, placed so that its bottom edge meets the board
         // top.
         s.setPosition(0, centerRect.y - s.getHeight());
         s.setFrame(0);
         s.paint(g);
      } else {
         g.drawImage(Resources.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      Sprite icon = Resources.layers[11];
      Rect space = iconArea;
      // Frame 0 is the empty bar. Frame 1 is the filled bar, painted over it inside a clip.
      icon.setPosition(space.x, space.y);
      icon.setFrame(0);
      icon.paint(g);
      // filled part of the bar, clipped to the current fraction (8.8 fixed point)
      g.setClip(space.x, 0, (icon.getWidth() * ScoreStore.gameState.getFraction()) >> 8, centerRect.y);
      icon.setFrame(1);
      icon.paint(g);
      // The clip is restored to the full screen so later drawing, including paintFrame which reads
      // the clip, covers the whole display.
      g.setClip(0, 0, MainCanvas.sizeX, MainCanvas.sizeY);
      g.drawImage(Resources.images[5], space.centerX(), space.centerY(),
               Graphics.HCENTER | Graphics.VCENTER);
      int halfHeight = 0;
      if (Config.useLayers) {
         Sprite bgPiece = Resources.layers[22];
         // Frame 1 of layer 22 is the bottom piece, drawn from the board's bottom edge downward.
         bgPiece.setPosition(0, centerRect.bottom());
         bgPiece.setFrame(1);
         bgPiece.paint(g);
         halfHeight = bgPiece.getHeight() / 3;
      } else {
         g.drawImage(Resources.images[6], 0, MainCanvas.sizeY,
                  Graphics.LEFT | Graphics.BOTTOM);
         halfHeight = Resources.images[6].getHeight() / 2;
      }
      Sprite star = Resources.layers[12];
      TextRenderer font = Resources.fonts[1];
      // ly is the vertical centre line of the status row. Every icon is centred on it, and its
      // text starts at the icon's right edge.
      int ly = centerRect.bottom() + halfHeight;
      if (ScoreStore.gameState.getStage() == 3 || ScoreStore.gameState.getStage() == 2) {
         star.setFrame(0);
         star.setPosition(hitAreas[0].width - iconMargin, ly - (star.getHeight() >> 1));
         star.paint(g);
         font.drawText(g, ScoreStore.gameState.getStageName().toCharArray(), hitAreas[0].width - iconMargin
                  + star.getWidth(), ly, Graphics.VCENTER | Graphics.LEFT);
      }
      star.setFrame(1);
      star.setPosition(leftX, ly - (star.getHeight() >> 1));
      star.paint(g);
      star.setFrame(2);
      star.setPosition(rightX, ly - (star.getHeight() >> 1));
      star.paint(g);
      font.drawText(g, Integer.toString(ScoreStore.gameState.getScore()).toCharArray(), leftX
               + star.getWidth(), ly, Graphics.VCENTER | Graphics.LEFT);
      font.drawText(g, Integer.toString(ScoreStore.gameState.getStars()).toCharArray(), rightX
               + star.getWidth(), ly, Graphics.VCENTER | Graphics.LEFT);
      // Board content is drawn only during play. Every other state covers it with paintFrame and
      // its own panel text.
      switch (state) {
      case STATE_SELECTING:
         ScoreStore.gameState.paint(g);
         paintButtons(g);
         break;
      case STATE_PAUSED:
         paintFrame(g);
         Sprite checkbox = Resources.layers[16];
         checkbox.setPosition(hitAreas[2].x, hitAreas[2].y);
         // Frames of layer 16 by button: resume 0 or 1, reset 2 or 3, back 4 or 5, with the higher
         // frame when highlighted. Sound uses 6 to 9: 6 + (2 if audio is on) + (1 if highlighted),
         // so sound on and highlighted gives 9.
         checkbox.setFrame(PAUSED_RESUME + (selectedIndex == 2 ? 1 : 0));
         checkbox.paint(g);
         checkbox.setPosition(hitAreas[3].x, hitAreas[3].y);
         checkbox.setFrame(PAUSED_RESET + 1 + (selectedIndex == 3 ? 1 : 0));
         checkbox.paint(g);
         checkbox.setPosition(hitAreas[4].x, hitAreas[4].y);
         checkbox.setFrame(PAUSED_SOUND + 4 + (MainCanvas.audioManager.isEnabled() ? 2 : 0) +
                  (selectedIndex == 4 ? 1 : 0));
         checkbox.paint(g);
         checkbox.setPosition(hitAreas[5].x, hitAreas[5].y);
         checkbox.setFrame(PAUSED_BACK + 1 + (selectedIndex == 5 ? 1 : 0));
         checkbox.paint(g);
         break;
      case STATE_COMPLETED:
         paintFrame(g);
         // A failed stage shows text 18 with the star count just above the panel centre, and text
         // 20 with the formatted score just below it.
         if (ScoreStore.gameState.isFailed()) {
            if (Resources.systemFont) {
               g.setColor(0xe6bd00);
               g.setFont(Font.getDefaultFont());
               g.drawString(Resources.texts.getText(18) + " " +
                        Integer.toString(ScoreStore.gameState.getStars()), buttonArea.centerX(), buttonArea
                        .centerY(), Graphics.HCENTER
                        | Graphics.BOTTOM);
               g.drawString(Resources.texts.getText(20) + " " +
                        SplashScreen.formatThousands(ScoreStore.gameState.getScore()), buttonArea
                        .centerX(),
                        buttonArea.centerY() + Font.getDefaultFont().getHeight() / 2,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
               TextRenderer f = Resources.fonts[0];
               f
                        .drawText(g, (Resources.texts.getText(18) + " " + Integer
                                 .toString(ScoreStore.gameState.getStars())).toCharArray(), buttonArea
                                 .centerX(),
                                 buttonArea.centerY(), Graphics.HCENTER | Graphics.BOTTOM);
               f.drawText(g, (Resources.texts.getText(20) + " " +
                        SplashScreen.formatThousands(ScoreStore.gameState.getScore())).toCharArray(),
                        buttonArea.centerX(), buttonArea.centerY() + f.getHeight() / 2,
                        Graphics.HCENTER
                                 | Graphics.TOP);
            }
         } else if (ScoreStore.gameState.isCompleted()) {
            // Message id 0 means only text 23 is shown. Any other id also draws that text entry
            // below text 23.
            int message = ScoreStore.gameState.getMessageId();
            if (Resources.systemFont) {
               g.setColor(0xe6bd00);
               g.setFont(Font.getDefaultFont());
               if (message == 0) {
                  g.drawString(Resources.texts.getText(23), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                                    | Graphics.BOTTOM);
               } else {
                  g.drawString(Resources.texts.getText(23), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                                    | Graphics.BOTTOM);
                  // Bottom-anchored at centre + half a line, this message occupies the line above
                  // the score, which is top-anchored at the same y.
                  g.drawString(Resources.texts.getText(message), buttonArea.centerX(),
                           buttonArea
                                    .centerY() +
                                    Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                                    | Graphics.BOTTOM);
               }
               g.drawString(Resources.texts.getText(20) + " " +
                        SplashScreen.formatThousands(ScoreStore.gameState.getScore()), buttonArea
                        .centerX(),
                        buttonArea.centerY() + Font.getDefaultFont().getHeight() / 2,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
               TextRenderer f = Resources.fonts[0];
               if (message == 0) {
                  f.drawText(g, Resources.texts.getText(23).toCharArray(), buttonArea
                           .centerX(), buttonArea.centerY() -
                           f.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
               } else {
                  f.drawText(g, Resources.texts.getText(23).toCharArray(), buttonArea
                           .centerX(), buttonArea.centerY() -
                           f.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                  // the message may span two lines separated by '\n'
                  String s = Resources.texts.getText(message);
                  String s1 = "";
                  String first;
                  int n;
                  if ((n = s.indexOf('\n')) >= 0) {
                     first = s.substring(0, n);
                     s1 = s.substring(s.indexOf('\n'));
                  } else {
                     first = s;
                  }
                  f.drawText(g, first.toCharArray(), buttonArea.centerX(), buttonArea.centerY() +
                           f.getHeight() / 2,
                           Graphics.HCENTER | Graphics.BOTTOM);
                  f.drawText(g, s1.toCharArray(), buttonArea.centerX(), buttonArea.centerY() +
                           3 * f.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
               }
               // In the bitmap-font layout the score is pushed one line lower than with the system
               // font, leaving room for the second message line.
               f.drawText(g, (Resources.texts.getText(20) + " " +
                        SplashScreen.formatThousands(ScoreStore.gameState.getScore())).toCharArray(),
                        buttonArea.centerX(), buttonArea.centerY() + 3 * f.getHeight() / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
         }
         paintButtons(g);
         break;
      case STATE_TUTORIAL:
         paintFrame(g);
         if (Resources.systemFont) {
            g.setColor(0xe6bd00);
            g.setFont(Font.getDefaultFont());
            g.drawString(Resources.texts.getText(24), buttonArea.centerX(),
                     buttonArea.centerY(), Graphics.HCENTER | Graphics.TOP);
         } else {
            Resources.fonts[0].drawText(g, Resources.texts.getText(
                     24).toCharArray(), buttonArea.centerX(), buttonArea.centerY(),
                     Graphics.HCENTER | Graphics.TOP);
         }
         paintButtons(g);
         break;
      case STATE_DIALOG:
         paintFrame(g);
         // f selects the dialog variant: 0 returns to play, 1 shows titleText with an arrow, 2
         // shows valueText. Stage 0 uses 1 for 3, 5 or 7 stars and 0 otherwise. Other stages use 1
         // for 3, 5 or 7, 2 for 2, 4, 6 or more than 7, and 0 for fewer than 2.
         int f = 0;
         if (ScoreStore.gameState.getStage() == 0) {
            if (ScoreStore.gameState.getStars() == 3) {
               f = 1;
            } else if (ScoreStore.gameState.getStars() == 5) {
               f = 1;
            } else if (ScoreStore.gameState.getStars() == 7) {
               f = 1;
            }
         } else {
            if (ScoreStore.gameState.getStars() == 2) {
               f = 2;
            } else if (ScoreStore.gameState.getStars() == 3) {
               f = 1;
            } else if (ScoreStore.gameState.getStars() == 4) {
               f = 2;
            } else if (ScoreStore.gameState.getStars() == 5) {
               f = 1;
            } else if (ScoreStore.gameState.getStars() == 6) {
               f = 2;
            } else if (ScoreStore.gameState.getStars() == 7) {
               f = 1;
            } else if (ScoreStore.gameState.getStars() > 7) {
               f = 2;
            }
         }
         if (f == 0) {
            // state changes during paint, so the paintButtons call below already draws the
            // play-state corner buttons, and the next paint shows the board.
            state = STATE_SELECTING;
         } else {
            if (Resources.systemFont) {
               g.setColor(0xe6bd00);
               g.setFont(Font.getDefaultFont());
               if (f == 1) {
                  g.drawString(Resources.texts.getText(18) + " " +
                           Integer.toString(ScoreStore.gameState.getStars()), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                                    | Graphics.BOTTOM);
                  titleText.draw(g, textArea, 0, Graphics.HCENTER | Graphics.TOP);
                  Sprite arrow = Resources.layers[6];
                  // The arrow is drawn only when it fits under the laid-out text without reaching
                  // the panel bottom.
                  if ((textArea.y + titleText.getHeight() + arrow.getHeight()) < buttonArea
                           .bottom()) {
                     // The arrow frame follows the star count: 3 stars give frame 4, 5 give 5, and
                     // 7 give 6.
                     arrow.setFrame(3 + ((ScoreStore.gameState.getStars() - 1) / 2));
                     arrow.setPosition(buttonArea.centerX() - (arrow.getWidth() >> 1), textArea.y +
                              titleText.getHeight());
                     arrow.paint(g);
                  }
               } else {
                  g.drawString(Resources.texts.getText(18) + " " +
                           Integer.toString(ScoreStore.gameState.getStars()), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                                    | Graphics.BOTTOM);
                  valueText.draw(g, textArea, 0, Graphics.HCENTER | Graphics.TOP);
               }
            } else {
               TextRenderer fb = Resources.fonts[0];
               if (f == 1) {
                  fb.drawText(g, (Resources.texts.getText(18) + " " + Integer
                           .toString(ScoreStore.gameState.getStars())).toCharArray(), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    fb.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                  titleText.draw(g, textArea, 0, Graphics.HCENTER | Graphics.TOP);
                  Sprite arrow = Resources.layers[6];
                  if ((textArea.y + titleText.getHeight() + arrow.getHeight()) < buttonArea
                           .bottom()) {
                     arrow.setFrame(3 + ((ScoreStore.gameState.getStars() - 1) / 2));
                     arrow.setPosition(buttonArea.centerX() - (arrow.getWidth() >> 1), textArea.y +
                              titleText.getHeight());
                     arrow.paint(g);
                  }
               } else {
                  fb.drawText(g, (Resources.texts.getText(18) + " " + Integer
                           .toString(ScoreStore.gameState.getStars())).toCharArray(), buttonArea.centerX(),
                           buttonArea.centerY() -
                                    fb.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                  valueText.draw(g, textArea, 0, Graphics.HCENTER | Graphics.TOP);
               }
            }
         }
         paintButtons(g);
         break;
      }
   }

   public final void onPause() {
   }

   public final void onKey(int key) {
      switch (state) {
      case STATE_TUTORIAL:
         // Fire marks the stage complete and restarts it before play resumes. Back resumes play
         // without touching the stage record.
         if (Input.isFirePressed(key)) {
            int index = toStageIndex(ScoreStore.gameState.getStage());
            ScoreStore.stages[index].complete();
            ScoreStore.gameState.setStage(ScoreStore.gameState.getStage(), 1, 0);
            state = STATE_SELECTING;
         } else if (Input.isBackPressed(key)) {
            state = STATE_SELECTING;
         }
         break;
      case STATE_SELECTING:
         // Fire is tested before the action codes, so a key that matches both acts as fire and
         // opens the pause menu via beginSelection. Back is passed to the game state, and actions
         // 3, 4, 1, 2 and 5 move up, down, left, right or select on the board.
         if (Input.isFirePressed(key)) {
            beginSelection();
         } else if (Input.isBackPressed(key)) {
            ScoreStore.gameState.back();
         } else if (Input.isAction(3, key)) {
            ScoreStore.gameState.moveUp();
         } else if (Input.isAction(4, key)) {
            ScoreStore.gameState.moveDown();
         } else if (Input.isAction(1, key)) {
            ScoreStore.gameState.moveLeft();
         } else if (Input.isAction(2, key)) {
            ScoreStore.gameState.moveRight();
         } else if (Input.isAction(5, key)) {
            ScoreStore.gameState.select();
         }
         break;
      case STATE_PAUSED:
         // Action 3 moves the highlight to the previous button and action 4 to the next, wrapping
         // between 2 and 5 (resume up gives back, back down gives resume). Action 5 activates the
         // highlighted button. Fire and back are not checked here.
         switch (selectedIndex) {
         case PAUSED_RESUME + 2:
            if (Input.isAction(3, key)) {
               selectedIndex = PAUSED_BACK + 2;
            } else if (Input.isAction(4, key)) {
               selectedIndex = PAUSED_RESET + 2;
            } else if (Input.isAction(5, key)) {
               state = STATE_SELECTING;
            }
            break;
         case PAUSED_RESET + 2:
            if (Input.isAction(3, key)) {
               selectedIndex = PAUSED_RESUME + 2;
            } else if (Input.isAction(4, key)) {
               selectedIndex = PAUSED_SOUND + 2;
            } else if (Input.isAction(5, key)) {
               // Reset restarts the current stage with the same 1 and 0 arguments setup uses, then
               // returns to play.
               ScoreStore.gameState.setStage(ScoreStore.gameState.getStage(), 1, 0);
               state = STATE_SELECTING;
            }
            break;
         case PAUSED_SOUND + 2:
            if (Input.isAction(3, key)) {
               selectedIndex = PAUSED_RESET + 2;
            } else if (Input.isAction(4, key)) {
               selectedIndex = PAUSED_BACK + 2;
            } else if (Input.isAction(5, key)) {
               // The sound button flips the audio flag, stopping playback when turned off and
               // starting the click sound when turned on.
               if (MainCanvas.audioManager.isEnabled()) {
                  MainCanvas.audioManager.setEnabled(false);
                  MainCanvas.audioManager.stop();
               } else {
                  MainCanvas.audioManager.setEnabled(true);
                  MainCanvas.audioManager.play(Constants.SOUND_CLICK, -1);
               }
            }
            break;
         case PAUSED_BACK + 2:
            if (Input.isAction(3, key)) {
               selectedIndex = PAUSED_SOUND + 2;
            } else if (Input.isAction(4, key)) {
               selectedIndex = PAUSED_RESUME + 2;
            } else if (Input.isAction(5, key)) {
               // Leaving for the main menu replaces this screen through the canvas and switches to
               // sound 0 if audio is on.
               canvas.switchScreen(new MainMenu(canvas, 0));
               if (MainCanvas.audioManager.isEnabled()) {
                  MainCanvas.audioManager.stop();
                  MainCanvas.audioManager.play(0, -1);
               }
            }
            break;
         }
         break;
      case STATE_COMPLETED:
         // Completion is checked before failure. Fire on a completed stage goes to name entry with
         // its stage and score, and back restarts the stage.
         if (ScoreStore.gameState.isCompleted()) {
            if (Input.isFirePressed(key)) {
               canvas.switchScreen(new NameEntryScreen(canvas, ScoreStore.gameState.getStage(),
                        ScoreStore.gameState.getScore()));
               MainCanvas.audioManager.stop();
               if (MainCanvas.audioManager.isEnabled()) {
                  MainCanvas.audioManager.play(0, -1);
               }
            } else if (Input.isBackPressed(key)) {
               ScoreStore.gameState.setStage(ScoreStore.gameState.getStage(), 1, 0);
               state = STATE_SELECTING;
               MainCanvas.audioManager.stop();
               if (MainCanvas.audioManager.isEnabled()) {
                  MainCanvas.audioManager.play(Constants.SOUND_CLICK, -1);
               }
            }
         } else if (ScoreStore.gameState.isFailed()) {
            if (Input.isBackPressed(key)) {
               // Continuing after a failure keeps the current score and adds one star before
               // opening the star dialog.
               ScoreStore.gameState.setStage(ScoreStore.gameState.getStage(),
                        ScoreStore.gameState.getStars() + 1, ScoreStore.gameState.getScore());
               state = STATE_DIALOG;
               MainCanvas.audioManager.stop();
               if (MainCanvas.audioManager.isEnabled()) {
                  MainCanvas.audioManager.play(Constants.SOUND_CLICK, -1);
               }
            }
         }
         break;
      case STATE_DIALOG:
         if (Input.isBackPressed(key)) {
            state = STATE_SELECTING;
         }
         break;
      }
      // Every key press triggers a repaint, whether or not it changed anything.
      canvas.repaint();
   }

   /**
    * Draws the corner buttons from layer 1 frames chosen by state. Play uses frames 6 and 2, a
    * completed result 9 and 0, a failed result only 3 on the left, the tutorial 3 and 4, and the
    * dialog only 3. The pause menu draws no corner buttons.
    */
   private void paintButtons(Graphics g) {
      Sprite s = Resources.layers[1];
      if (state == STATE_SELECTING) {
         s.setFrame(6);
         s.setPosition(hitAreas[0].x, hitAreas[0].y);
         s.paint(g);
         s.setFrame(2);
         s.setPosition(hitAreas[1].x, hitAreas[1].y);
         s.paint(g);
      } else if (state == STATE_COMPLETED) {
         if (ScoreStore.gameState.isCompleted()) {
            s.setFrame(9);
            s.setPosition(hitAreas[0].x, hitAreas[0].y);
            s.paint(g);
            s.setFrame(0);
            s.setPosition(hitAreas[1].x, hitAreas[1].y);
            s.paint(g);
         } else if (ScoreStore.gameState.isFailed()) {
            s.setFrame(3);
            s.setPosition(hitAreas[0].x, hitAreas[0].y);
            s.paint(g);
         }
      } else if (state == STATE_TUTORIAL) {
         s.setFrame(3);
         s.setPosition(hitAreas[0].x, hitAreas[0].y);
         s.paint(g);
         s.setFrame(4);
         s.setPosition(hitAreas[1].x, hitAreas[1].y);
         s.paint(g);
      } else if (state == STATE_DIALOG) {
         s.setFrame(3);
         s.setPosition(hitAreas[0].x, hitAreas[0].y);
         s.paint(g);
      }
   }

   private void paintFrame(Graphics g) {
      // The frame drawn with image 7 takes its bounds from the current clip. paint resets that
      // clip to the whole screen first, so the frame spans the display.
      Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      TextRenderer.drawFrame(g, Resources.images[7], clip);
      Image dlgBg = Resources.images[3];
      // The panel is shorter than image 3 (a half or two thirds of its height). This clip trims
      // the centred image to the panel rows.
      g.setClip(0, buttonArea.y, MainCanvas.sizeX, buttonArea.height);
      // stretch the one-pixel-wide panel image across the dialog
      for (int x = buttonArea.x; x < buttonArea.right(); x++) {
         g.drawImage(dlgBg, x, buttonArea.centerY(), Graphics.LEFT | Graphics.VCENTER);
      }
      g.setClip(0, 0, MainCanvas.sizeX, MainCanvas.sizeY);
      // Image 4 is centred horizontally on the panel, at Config.panelOffsetY below the panel top.
      g.drawImage(Resources.images[4], buttonArea.centerX(), buttonArea.y
               + Config.panelOffsetY,
               Graphics.HCENTER | Graphics.VCENTER);
      // MIDP setColor ignores the high byte, so only the RGB part 0x62892c is used for the panel's
      // bottom edge line.
      g.setColor(0xff62892c);
      g.drawLine(buttonArea.x, buttonArea.bottom(), buttonArea.right() - 1, buttonArea.bottom());
   }

   /**
    * Unlocks the current stage record if it is not available yet, starts it, and opens the pause
    * menu with resume (hitAreas slot 2) highlighted.
    */
   private void beginSelection() {
      int index = toStageIndex(ScoreStore.gameState.getStage());
      if (!ScoreStore.stages[index].isAvailable()) {
         ScoreStore.stages[index].unlock();
      }
      ScoreStore.stages[index].start();
      state = STATE_PAUSED;
      selectedIndex = 2;
   }
}
