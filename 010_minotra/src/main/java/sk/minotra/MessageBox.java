/*
 * Shows one framed text message at a time and queues up to ten more in a fixed array, all held in
 * static state that init must set up before show or paint. Type 3 messages sit at the top for 1000
 * ms, and type 1 messages sit near the upper quarter under a banner for 1500 ms. update counts
 * these timed messages down with the tick delta and then moves to the next queued one. Any other
 * type is centred and stays until showNext is called, and only such untimed messages make
 * isShowing report true.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.engine.Rect;
import sk.minotra.engine.TextLayout;
import sk.minotra.font.BitmapFont;
import sk.minotra.text.Tokenizer;

public final class MessageBox {
    private static BitmapFont font;
    private static Rect messageRect;
    private static int messageType;
    private static Rect bannerRect;
    private static TextLayout messageLayout;
    /**
     * Queue slots, where null marks a free slot. show fills the lowest free slot and showNext
     * takes the lowest filled one, so a message added after a dequeue can overtake older ones.
     */
    private static String[] messages = new String[10];
    private static int[] messageTypes = new int[10];
    /**
     * Milliseconds left for a timed message; -1 means the message is untimed or nothing is shown.
     */
    private static int remainingMs;

    public static void init(BitmapFont f) {
        font = f;
        remainingMs = -1;
        for (int i = 0; i < messages.length; i++) {
            messages[i] = null;
        }
        messageLayout = null;
        // Banner for type 1 titles, inset by smallStepY on each side and two lines tall.
        bannerRect = new Rect(ScreenLayout.smallStepY, 0, GameView.screenWidth - (ScreenLayout.smallStepY * 2), f.getLineHeight() * 2);
    }

    public static boolean isShowing() {
        // True only for an untimed message that waits for showNext; timed messages report false.
        return messageLayout != null && remainingMs < 0;
    }

    public static void show(String text, int type) {
        if (messageLayout == null) {
            messageLayout = new TextLayout(font);
            messageLayout.wrapText(text, GameView.screenWidth - (ScreenLayout.smallStepY * 4));
            // The frame is centred with half a line of padding above and below the text: for a 260
            // px screen, 40 px of text and 20 px lines, y is (260-40-20)>>1 = 100 and the height
            // is 60.
            messageRect = new Rect(ScreenLayout.smallStepY, ((GameView.screenHeight - messageLayout.getTextHeight()) - font.getLineHeight()) >> 1, GameView.screenWidth - (ScreenLayout.smallStepY * 2), messageLayout.getTextHeight() + font.getLineHeight());
            if (type == 3) {
                remainingMs = 1000;
                messageRect.y = 0;
            } else if (type == 1) {
                remainingMs = 1500;
                // The same figures put a type 1 message at 65-20-10 = 35, centred on a quarter of
                // the screen height.
                messageRect.y = ((GameView.screenHeight >> 2) - (messageLayout.getTextHeight() >> 1)) - (font.getLineHeight() >> 1);
            }
            messageType = type;
            return;
        }
        // a message is already shown: queue this one in the first free slot
        for (int i = 0; i < messages.length; i++) {
            // When all ten slots are taken, the message is dropped.
            if (messages[i] == null) {
                messages[i] = text;
                messageTypes[i] = type;
                return;
            }
        }
    }

    public static void update(long delta) {
        if (remainingMs >= 0) {
            // A large delta pushes the count below zero, which also ends the message.
            remainingMs = (int) (remainingMs - delta);
            if (remainingMs <= 0) {
                showNext();
            }
        }
    }

    public static void paint(Graphics g) {
        if (messageLayout != null) {
            // Type 1 also draws the banner at the top, holding text entry 28.
            if (messageType == 1) {
                Tokenizer.tileFrame(g, Resources.sprites[27], bannerRect);
                font.drawText(g, Resources.textTable.getText(28), bannerRect.centerX(), bannerRect.centerY(), 3);
            }
            Tokenizer.tileFrame(g, Resources.sprites[27], messageRect);
            messageLayout.paint(g, messageRect, 3);
        }
    }

    /**
     * Discards the current message and builds the next queued one by the same placement rules as
     * show; with an empty queue, nothing remains shown.
     */
    public static void showNext() {
        messageLayout = null;
        remainingMs = -1;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                messageLayout = new TextLayout(font);
                messageLayout.wrapText(messages[i], GameView.screenWidth - (ScreenLayout.smallStepY * 4));
                messageRect = new Rect(ScreenLayout.smallStepY, ((GameView.screenHeight - messageLayout.getTextHeight()) - font.getLineHeight()) >> 1, GameView.screenWidth - (ScreenLayout.smallStepY * 2), messageLayout.getTextHeight() + font.getLineHeight());
                messageType = messageTypes[i];
                if (messageType == 3) {
                    remainingMs = 1000;
                    messageRect.y = 0;
                } else if (messageType == 1) {
                    remainingMs = 1500;
                    messageRect.y = ((GameView.screenHeight >> 2) - (messageLayout.getTextHeight() >> 1)) - (font.getLineHeight() >> 1);
                }
                // Freeing the slot here lets show reuse it.
                messages[i] = null;
                return;
            }
        }
    }
}
