package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

/** Rozhranie renderovateľného objektu
 */
public interface Renderable {

    /** pohne objektom */
    void tick(long delta);

    /** vykresli objekt
     * @param g grafický kontext
     */
    void paint(Graphics g);

    /** prst sa dotkol obrazovky
     */
    void pointerPressed(int x, int y);

    /** prst sa posunul po obrazovke
     */
    void pointerDragged(int x, int y);

    /** prst sa zdvihol z obrazovky
     */
    void pointerReleased(int x, int y);

    /** spusti objekt
     */
    void start();

    /** pozastavi objekt pri preruseni
     */
    void hideNotify();

    /** obnovi objekt po preruseni
     */
    void showNotify();
}
