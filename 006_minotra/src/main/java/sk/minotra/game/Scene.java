package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    public void update(long dt);
    public void paint(Graphics g);
    public void togglePause();
    public void setStage(int stage);
    public void reset();
    public void start();
    public void stop();
}
