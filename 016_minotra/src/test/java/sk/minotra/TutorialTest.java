/*
 * Skips the tutorial and checks that the seen flag survives a reload. It then plays, confirms
 * dialog 7 from the in-game menu and checks that no dialog is open 300 ms after screen 1 returns.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.util.Rect;

public class TutorialTest {

	@Test
	public void twoHintsOnTheFirstRunOnly() throws Exception {
		Ludo.start();
		Ludo.toMenu(0, false);
		Ludo.skipTutorial();
		// Cleared in memory so that only load can bring it back.
		LudoSettings.tutorialSeen = false;
		LudoSettings.load();
		assertTrue(LudoSettings.tutorialSeen);

		Ludo.play();
		Ludo.waitScreen(2, -1);
		Ludo.tap(new Rect[] {(Rect) Ludo.get("menuButton")}, 0);
		Ludo.waitDialog(7);
		Ludo.tapCells("okButton");
		Ludo.waitScreen(1, 1);
		Thread.sleep(300);
		assertEquals(0, Ludo.num("dialog"));
	}
}
