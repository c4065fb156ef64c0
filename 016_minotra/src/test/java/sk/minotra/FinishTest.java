/*
 * Checks the end of a game with three human seats. The first seat to bring all pawns in gets rank
 * 0 and dialog 8, and when the second finishes, the third is ranked last. OK starts another round
 * with ranks cleared and pawns reset, while cancel leaves to the menu without a saved game.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import sk.minotra.board.BoardSlot;

public class FinishTest {

	/**
	 * Three pawns go on the goal and one a cell before it, so the forced roll of 1 finishes the
	 * seat.
	 */
	private static void finish(BoardSlot player, int goal) throws Exception {
		Ludo.waitTurn(player, 1);
		Ludo.place(player, new int[] {goal, goal - 1, goal, goal});
		Ludo.dice(1);
		Ludo.tapDice(player);
	}

	@Test
	public void firstWinnerThenRankingWithTrophies() throws Exception {
		Ludo.newGame(new int[] {0, 0, 0, 2});
		BoardSlot[] players = Ludo.game.players;
		finish(players[0], 73);
		Ludo.waitDialog(8);
		assertEquals(0, players[0].rank);
		Ludo.tapCells("okButton");
		finish(players[1], 79);
		Ludo.waitDialog(9);
		assertEquals(1, players[1].rank);
		assertEquals(2, players[2].rank);
		assertSame(players[2], ((BoardSlot[]) Ludo.get("rankedPlayers"))[2]);

		Ludo.tapCells("okButton");
		Ludo.waitTurn(players[0], 1);
		assertEquals(-1, players[0].rank);
		assertEquals(52, players[0].units[0].position);
		finish(players[0], 73);
		Ludo.waitDialog(8);
		Ludo.tapCells("cancelButton");
		Ludo.waitScreen(1, 1);
		assertFalse(GameData.hasSavedGame);
	}
}
