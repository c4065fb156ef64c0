/*
 * Contract for a screen: timed update, painting, key input, and reset, start, stop and destroy
 * calls.
 */
package sk.minotra.scene;

import javax.microedition.lcdui.Graphics;

public interface Scene {
   void update(long time);

   void paint(Graphics graphics);

   void handleKey(int keyCode);

   void reset();

   void start();

   void stop();

   void destroy();
}
