/*
 * The menu button opens dialog 7, and its OK saves the game and leaves to the menu. Play then asks
 * in dialog 4 whether to continue, and its OK restores the placed pawns, with the one at 71
 * counted as on the board. Hiding the view opens dialog 7 as a pause, and cancel there keeps the
 * game screen.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.board.BoardSlot;
import sk.minotra.util.Rect;

public class SaveTest {

	private static final int Y = Ludo.YARD;

	@Test
	public void saveLeaveContinueAndPauseOnHide() throws Exception {
		Ludo.newGame(new int[] {0, 1, 2, 2});
		BoardSlot human = Ludo.game.players[0];
		Ludo.waitTurn(human, 1);
		Ludo.place(human, new int[] {Y, 20, 71, Y});
		Rect[] menu = new Rect[] {(Rect) Ludo.get("menuButton")};
		Ludo.tap(menu, 0);
		Ludo.waitDialog(7);
		Ludo.tapCells("okButton");
		Ludo.waitScreen(1, 1);
		assertTrue(GameData.hasSavedGame);

		Ludo.play();
		Ludo.waitDialog(4);
		Ludo.tapCells("okButton");
		Ludo.waitScreen(2, -1);
		human = Ludo.game.players[0];
		assertEquals(20, human.units[1].position);
		assertEquals(71, human.units[2].position);
		assertTrue(human.units[2].onBoard);
		Ludo.waitTurn(human, 1);

		Ludo.view.hideNotify();
		Ludo.waitDialog(7);
		Ludo.view.showNotify();
		Ludo.tapCells("cancelButton");
		Ludo.waitDialog(0);
		assertEquals(2, Ludo.num("screen"));

		// a view paused before its first paint has no scene yet
		GameView unpainted = new GameView();
		unpainted.hideNotify();
		unpainted.showNotify();
	}
}
