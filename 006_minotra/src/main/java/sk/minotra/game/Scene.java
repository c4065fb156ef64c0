/*
 * Contract for a game screen: timed update, painting, key events, reset, and pause and resume.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    public void update(long dt);
    public void paint(Graphics g);
    public void keyPressed();
    public void keyReleased(int keyCode);
    public void reset();
    public void pause();
    public void resume();
}
