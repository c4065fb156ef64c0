/*
 * With German chosen, tapping the first seat's name opens a TextBox filled with that name. After
 * typing udo and firing MainMidlet's command from field cm, the seat's name is stored upper-cased
 * as UDO.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import sk.minotra.util.Rect;

public class NameBoxTest {

	@Test
	public void germanSeatNameOpensTheNameBox() throws Exception {
		Ludo.start();
		Ludo.toMenu(1, false);
		Ludo.skipTutorial();
		Rect name = ((Rect[]) Ludo.get("nameRects"))[0];
		Ludo.tapCells(name, Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		Ludo.waitFor("the name box", new Ludo.Check() {
			public boolean ok() { return Display.getDisplay(MainMidlet.instance).getCurrent() instanceof TextBox; }
		});
		TextBox box = (TextBox) Display.getDisplay(MainMidlet.instance).getCurrent();
		assertEquals(Ludo.game.players[0].name, box.getString());
		box.setString("udo");
		MainMidlet.instance.commandAction((Command) Ludo.get(MainMidlet.class, MainMidlet.instance, "cm"), box);
		assertEquals("UDO", Ludo.game.players[0].name);
	}
}
