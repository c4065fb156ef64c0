/*
 * Walks the options page opened by the first tab. Row 0 turns sound off after it was switched on
 * at the start, and row 2 sets theme 1, which LudoSettings.load reads back even after the field is
 * reset to 0. Row 3 opens scrolling text, where a drag of 100 px upward stops at scrollMin. Row 4
 * opens another dialog, and closing it leaves page 0.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.util.Rect;

public class OptionsTest {

	@Test
	public void soundThemeHelpAndAbout() throws Exception {
		Ludo.start();
		Ludo.toMenu(0, true);
		Ludo.skipTutorial();
		Ludo.tap((Rect[]) Ludo.get("tabRects"), 0);
		Ludo.waitScreen(1, 0);
		Rect[] rows = (Rect[]) Ludo.get("rowRects");
		Ludo.tap(rows, 0);
		assertEquals(Boolean.FALSE, Ludo.get("soundOn"));
		Ludo.tap(rows, 2);
		assertEquals(1, LudoSettings.theme);
		LudoSettings.theme = 0;
		LudoSettings.load();
		assertEquals(1, LudoSettings.theme);

		Ludo.tapCells(rows[3], Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		Ludo.waitDialog(5);
		int y = Ludo.num("dialogTextY") + Ludo.num("scrollHeight") / 2;
		Ludo.view.pointerPressed(180, y);
		Ludo.view.pointerDragged(180, y - 100);
		Ludo.view.pointerReleased(180, y - 100);
		assertTrue(Ludo.num("scrollMin") < 0);
		assertEquals(Ludo.num("scrollMin"), Ludo.num("scrollOffset"));
		Ludo.tapCells("okButton");
		Ludo.waitDialog(0);

		Ludo.tapCells(rows[4], Ludo.num("cellWidth"), Ludo.num("cellHeight"));
		Ludo.waitDialog(6);
		Ludo.tapCells("okButton");
		Ludo.waitDialog(0);
		assertEquals(0, Ludo.num("page"));
	}
}
