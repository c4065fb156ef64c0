/*
 * Checks which pawn the computer moves. The one-time setup starts a game with a human in seat 0, a
 * CPU in seat 1 and two empty seats. Each test lets the human pass, sets both seats' pawns once
 * the CPU is on turn, and waits for the human's turn again to read the result.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.board.BoardLayout;
import sk.minotra.board.BoardSlot;

public class CpuTest {

	private static final int Y = Ludo.YARD;

	private static BoardSlot human, cpu;

	@BeforeClass
	public static void humanAndCpu() throws Exception {
		Ludo.newGame(new int[] {0, 1, 2, 2});
		human = Ludo.game.players[0];
		cpu = Ludo.game.players[1];
	}

	/** The human passes with every pawn in the yard; then the CPU's pawns and the human's are placed. */
	private static void cpuRolls(int[] cpuPieces, int[] humanPieces, int dice) throws Exception {
		Ludo.waitTurn(human, 1);
		Ludo.place(human, new int[] {Y, Y, Y, Y});
		// With every pawn in the yard and no six, the human's roll passes the turn. The forced
		// value repeats, so the CPU rolls the same number.
		Ludo.dice(dice);
		Ludo.tapDice(human);
		Ludo.waitFor("the CPU's turn", new Ludo.Check() {
			public boolean ok() { return Ludo.turn() == cpu; }
		});
		Ludo.place(cpu, cpuPieces);
		Ludo.place(human, humanPieces);
		Ludo.waitTurn(human, 1);
	}

	@Test
	public void aCaptureComesFirst() throws Exception {
		cpuRolls(new int[] {20, 30, Y, Y}, new int[] {23, Y, Y, Y}, 3);
		assertTrue(BoardLayout.isHome(human.units[0].position));
		assertEquals(26, cpu.units[0].position);
		assertEquals(30, cpu.units[1].position);
	}

	@Test
	public void withNothingElseTheFurthestPawnMoves() throws Exception {
		// The pawn at 76 moves to 77 and the one at 74 stays.
		cpuRolls(new int[] {74, 76, 79, 79}, new int[] {Y, Y, Y, Y}, 1);
		assertEquals(74, cpu.units[0].position);
		assertEquals(77, cpu.units[1].position);
	}
}
