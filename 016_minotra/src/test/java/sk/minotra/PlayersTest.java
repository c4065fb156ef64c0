/*
 * Checks the seat cards. With one human and three empty seats, play leaves screen 1 in place,
 * while with two humans it opens the game screen. The first seat's name box is titled for player
 * 1, and the entry " ann " comes back trimmed and upper-cased as ANN.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import sk.minotra.util.Rect;

public class PlayersTest {

	@Test
	public void seatTypesNamesAndPlayNeedsTwo() throws Exception {
		Ludo.start();
		Ludo.toMenu(0, false);
		Ludo.skipTutorial();
		Ludo.seats(new int[] {0, 2, 2, 2});
		// Overwriting the field and then calling load shows that seat types persist; the same
		// check follows for names.
		LudoSettings.playerTypes[1] = 9;
		LudoSettings.load();
		assertEquals(2, LudoSettings.playerTypes[1]);
		Ludo.play();
		// The pause gives the screen time to change, in case play had started a game.
		Thread.sleep(300);
		assertEquals(1, Ludo.num("screen"));

		Rect name = ((Rect[]) Ludo.get("nameRects"))[0];
		Ludo.tapCells(name, Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		Ludo.waitFor("the name box", new Ludo.Check() {
			public boolean ok() { return Display.getDisplay(MainMidlet.instance).getCurrent() instanceof TextBox; }
		});
		TextBox box = (TextBox) Display.getDisplay(MainMidlet.instance).getCurrent();
		assertEquals("NAME: PLAYER 1", box.getTitle());
		box.setString(" ann ");
		MainMidlet.instance.commandAction((Command) Ludo.get(MainMidlet.class, MainMidlet.instance, "cm"), box);
		assertEquals("ANN", Ludo.game.players[0].name);
		LudoSettings.playerNames[0] = "";
		LudoSettings.load();
		assertEquals("ANN", LudoSettings.playerNames[0]);

		Ludo.seats(new int[] {0, 0, 2, 2});
		Ludo.play();
		Ludo.waitScreen(2, -1);
	}
}
