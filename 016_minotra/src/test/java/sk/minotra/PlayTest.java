/*
 * A six lets any of the four yard pawns out, and the tapped pawn lands on position 0 with the
 * human rolling again. The next draws, 3, 6, 2 and 2, move that pawn to 3 without a tap and then
 * let the CPU act by itself, leaving exactly one CPU pawn on 15.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import sk.minotra.board.BoardSlot;
import sk.minotra.board.Piece;

public class PlayTest {

	@Test
	public void humanRollsAndTapsCpuPlaysByItself() throws Exception {
		Ludo.newGame(new int[] {0, 1, 2, 2});
		BoardSlot human = Ludo.game.players[0], cpu = Ludo.game.players[1];
		Ludo.waitTurn(human, 1);
		Ludo.dice(6);
		Ludo.tapDice(human);
		Ludo.waitTurn(human, 2);
		assertEquals(4, human.movablePieces.length);
		Ludo.tapPiece(human.units[2]);
		Ludo.waitTurn(human, 1);
		Piece out = null;
		for (int i = 0; i < 4; i++)
			if (human.units[i].position == 0)
				out = human.units[i];
		assertNotNull(out);

		Ludo.dice(new int[] {3, 6, 2, 2});
		Ludo.tapDice(human);
		Ludo.waitTurn(human, 1);
		assertEquals(3, out.position);
		int moved = 0;
		for (int i = 0; i < 4; i++)
			if (cpu.units[i].position == 15)
				moved++;
		assertEquals(1, moved);
	}
}
