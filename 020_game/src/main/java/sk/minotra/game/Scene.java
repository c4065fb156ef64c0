/*
 * Declares a scene's per-frame update, painting, key handling, and pause and resume hooks.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    void update(long deltaTime);

    void paint(Graphics g);

    void onKeyPressed(int keyCode);

    void resume();

    void pause();
}
