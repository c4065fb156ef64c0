/*
 * Starts the game through Ludo, taps past the first screen, picks flag 1 of six and checks the
 * player names it sets, cancels a dialog with sound left off and goes past the title.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import sk.minotra.util.Rect;

public class StartTest {

	@Test
	public void logoLanguageSoundQuestionTitleAndMenu() throws Exception {
		Ludo.start();
		Ludo.waitIdle();
		assertEquals(0, Ludo.num("screen"));
		assertEquals(0, Ludo.num("page"));
		Ludo.tap(180, 320);
		Ludo.waitScreen(0, 1);
		Rect[] flags = (Rect[]) Ludo.get("flagRects");
		assertEquals(6, flags.length);
		Ludo.tap(flags, 1);
		Ludo.waitDialog(1);
		assertEquals("SPIEL. 1", LudoSettings.playerNames[0]);
		Ludo.tapCells("cancelButton");
		assertFalse(((Boolean) Ludo.get("soundOn")).booleanValue());
		Ludo.pastTitle();
		assertEquals("SPIEL. 4", Ludo.game.players[3].name);
	}
}
