/*
 * Contract each game screen implements: start, stop, pause and resume lifecycle, timed update,
 * paint, touch input and fire.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void update(long elapsed);

    void paint(Graphics graphics);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void fire();

    void stop();

    void start();

    void pause();

    void resume();
}
