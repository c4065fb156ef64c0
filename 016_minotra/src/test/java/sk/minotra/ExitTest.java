/*
 * Opens the exit dialog from the third menu tab. Its no button leads back to menu page 1, and its
 * yes button ends the MIDlet, after which the emulator holds no context for it.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import sk.minotra.util.Rect;

public class ExitTest {

	@Test
	public void noReturnsYesEndsTheMidlet() throws Exception {
		Ludo.start();
		Ludo.toMenu(0, false);
		Ludo.skipTutorial();
		Rect[] tabs = (Rect[]) Ludo.get("tabRects");
		Ludo.tap(tabs, 2);
		Ludo.waitScreen(1, 2);
		Ludo.tapCells((Rect) Ludo.get("noButton"), Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		Ludo.waitScreen(1, 1);
		Ludo.tap(tabs, 2);
		Ludo.waitScreen(1, 2);
		Ludo.tapCells((Rect) Ludo.get("yesButton"), Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		assertNull(MIDletBridge.getMIDletContext(MainMidlet.instance));
	}
}
