/*
 * Checks the moving rules with two human seats in one shared game. A test may begin with either
 * seat on turn, so nextTurn names the seat on turn me and the other one other. roll then sets both
 * seats' pawns before forcing the dice for me.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.board.BoardLayout;
import sk.minotra.board.BoardSlot;
import sk.minotra.board.Piece;

public class RulesTest {

	private static final int Y = Ludo.YARD;

	private static BoardSlot me, other;

	@BeforeClass
	public static void twoHumans() throws Exception {
		Ludo.newGame(new int[] {0, 0, 2, 2});
	}

	/** Waits for a seat to roll: it is me, the other seat is other. */
	private static void nextTurn() throws Exception {
		BoardSlot[] players = Ludo.game.players;
		Ludo.waitFor("a turn", new Ludo.Check() {
			public boolean ok() { return Ludo.turn().state == 1 && Ludo.num("dialog") == 0; }
		});
		me = Ludo.turn();
		other = players[me == players[0] ? 1 : 0];
	}

	/** Places the pawns of both seats and rolls the dice for me. */
	private static void roll(int[] mine, int[] others, int dice) throws Exception {
		Ludo.place(me, mine);
		Ludo.place(other, others);
		Ludo.dice(dice);
		Ludo.tapDice(me);
	}

	@Test
	public void leavingTheYardNeedsASixAndASixRollsAgain() throws Exception {
		nextTurn();
		roll(new int[] {Y, Y, Y, Y}, new int[] {Y, Y, Y, Y}, 5);
		Ludo.waitTurn(other, 1);
		nextTurn();
		roll(new int[] {Y, Y, Y, Y}, new int[] {Y, Y, Y, Y}, 6);
		Ludo.waitTurn(me, 2);
		assertEquals(4, me.movablePieces.length);
		Ludo.tapPiece(me.units[0]);
		Ludo.waitTurn(me, 1);
	}

	@Test
	public void captureSendsTheOpponentHomeAndRollsAgain() throws Exception {
		nextTurn();
		roll(new int[] {30, Y, Y, Y}, new int[] {32, Y, Y, Y}, 2);
		Ludo.waitTurn(me, 1);
		assertEquals(32, me.units[0].position);
		assertTrue(BoardLayout.isHome(other.units[0].position));
	}

	@Test
	public void aSafeCellKeepsBothPawns() throws Exception {
		nextTurn();
		roll(new int[] {32, Y, Y, Y}, new int[] {34, Y, Y, Y}, 2);
		Ludo.waitTurn(other, 1);
		assertEquals(34, me.units[0].position);
		assertEquals(34, other.units[0].position);
	}

	@Test
	public void noOvershootAndTheGoalRollsAgain() throws Exception {
		nextTurn();
		int goal = BoardLayout.finishEntry[me.level] + 5;
		roll(new int[] {goal - 2, Y, Y, Y}, new int[] {Y, Y, Y, Y}, 3);
		BoardSlot first = me;
		Ludo.waitTurn(other, 1);
		assertEquals(goal - 2, first.units[0].position);
		Ludo.dice(1);
		Ludo.tapDice(other);
		Ludo.waitTurn(first, 1);
		Ludo.dice(2);
		Ludo.tapDice(first);
		Ludo.waitTurn(first, 1);
		assertEquals(goal, first.units[0].position);
	}

	@Test
	public void ownPawnsOnOneCellStackWithACount() throws Exception {
		nextTurn();
		roll(new int[] {30, 32, Y, Y}, new int[] {Y, Y, Y, Y}, 2);
		Ludo.waitTurn(me, 2);
		Ludo.tapPiece(me.units[0]);
		Ludo.waitTurn(other, 1);
		Piece shown = me.units[0].visible ? me.units[0] : me.units[1];
		Piece hidden = shown == me.units[0] ? me.units[1] : me.units[0];
		assertEquals(2, shown.stackCount);
		assertFalse(hidden.visible);
		assertEquals(32, hidden.position);
	}

	@Test
	public void anInstantMoveRoundTheCornerCountsAsOnBoard() throws Exception {
		Piece piece = Ludo.game.players[1].units[3];
		piece.moveTo(BoardLayout.startOffsets[1], false);
		assertFalse(piece.onBoard);
		piece.moveTo(50, false);
		piece.moveTo(2, false);
		assertTrue(piece.onBoard);
		piece.moveTo(BoardLayout.homeEntry[1] + 3, false);
		assertFalse(piece.onBoard);
	}
}
