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

    /** zmeni viewport objektu
     */
    void setViewport(int x, int y);

    /** prida k viewportu objektu zadane hodnoty
     */
    void moveViewport(int x, int y);

    /** odrata od viewportu objektu zadane hodnoty
     */
    void scrollViewport(int x, int y);

    /** prida objekt do renderovacieho kontajnera
     */
    void show();

    /** odstrani objekt z renderovacieho kontajnera
     */
    void hide();

    /** vynuluje objekt
     */
    void reset();
}
