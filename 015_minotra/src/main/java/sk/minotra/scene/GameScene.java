package sk.minotra.scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A game kept in a save slot.
 */
public interface GameScene {

	void paint(Graphics g);

	void load(DataInputStream stream) throws IOException;

	void save(DataOutputStream stream) throws IOException;
}
