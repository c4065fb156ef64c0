/*
 * Plays the timed falling triples game by touch on the shared bars board, reading its private
 * piece and cells by reflection. The tests run in name order, so job 5 plays before job 8 cuts the
 * clock.
 */
package sk.minotra;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 5: the falling triples game, timed variant, played by touch; job 8 when its time is up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BarsJobTest {
    private static final GameBoard board = ResourceRegistry.barsBoard;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.newGame(7, 10, "PlayScreen");
    }

    private static Sequence piece() throws Exception {
        // The falling piece; a slot 0 that reads 0xF means no piece is falling.
        return (Sequence) GameDriver.get(board, "currentPiece");
    }

    @Test
    public void job5_rotateMoveDropTimed() throws Exception {
        GameDriver.waitFor("a falling bar", new GameDriver.Check() { public boolean ok() throws Exception {
            return piece().getSlot((byte) 0) != 0xF && piece().getRow() < 4;
        } });
        byte a = piece().getSlot((byte) 0), b = piece().getSlot((byte) 1), c = piece().getSlot((byte) 2);
        // A tap rotates the colours down one slot, so a, b, c become c, a, b.
        GameDriver.tap(100, 100);
        assertEquals("colours turned", c, piece().getSlot((byte) 0));
        assertEquals(a, piece().getSlot((byte) 1));
        assertEquals(b, piece().getSlot((byte) 2));

        int column = piece().getColumn();
        // A 22-pixel drag to the right moves the bar one column.
        GameDriver.drag(100, 100, 122, 100);
        assertEquals("moved right", column + 1, piece().getColumn());

        GameDriver.drag(100, 100, 100, 150);
        assertEquals("dropped", 0xF, piece().getSlot((byte) 0));
        byte[][] cells = (byte[][]) GameDriver.get(board, "cells");
        // The bar lands in row 11, starting at its column, with its colours in the rotated order
        // c, a, b.
        assertEquals(c, cells[column + 1][11]);
        assertEquals(a, cells[column + 2][11]);
        assertEquals(b, cells[column + 3][11]);
        final int time = board.getTimeLeft();
        GameDriver.waitFor("the clock", new GameDriver.Check() { public boolean ok() {
            return board.getTimeLeft() < time;
        } });
        // The clock counts down from at most 180.
        assertTrue(time <= 180);
    }

    @Test
    public void job8_timeUpShowsItsResults() throws Exception {
        // With 50 left the time runs out soon; state 8 shows the time-up results, and pressing 1
        // leads on to state 3.
        GameDriver.set(board, "timeLeft", new Long(50));
        GameDriver.waitState(8);
        assertEquals("Time is up!", GameDriver.get(GameDriver.scene(), "titleText"));
        GameDriver.press(1);
        GameDriver.waitState(3);
    }
}
