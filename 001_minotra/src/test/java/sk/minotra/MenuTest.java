/*
 * Drives the main menu in one emulated MIDlet that all of these tests share: key and pointer
 * navigation to each screen, the sound toggle, scrolling of the info text, and gallery pictures
 * unlocked by saved data.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.core.FlagStore;
import sk.minotra.core.Rect;

public class MenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		startAtMenu();
	}

	/**
	 * Each test starts from the main menu, whatever screen the previous test left open.
	 */
	@Before
	public void backToMenu() throws Exception {
		toMenu();
	}

	private static void tapButton(int index) throws Exception {
		// Reads the current screen's private button rectangles and taps the centre of the one at
		// the index.
		Rect r = ((Rect[]) field(scene(), "buttons"))[index];
		tap(r.getCenterX(), r.getCenterY());
	}

	@Test
	public void menuWithKeysAndPointer() throws Exception {
		key(DOWN);
		assertEquals(1, field(scene(), "selected"));
		key(FIRE);
		waitForScene(SlideScreen.class);
		key(RIGHT_SOFT);
		waitForScene(MenuScreen.class);

		key(RIGHT);
		key(FIRE);
		waitForScene(GalleryScreen.class);
		key(RIGHT_SOFT);
		waitForScene(MenuScreen.class);

		boolean sound = GameScreen.soundPlayer.isEnabled();
		// The left soft key and button 4 each toggle sound, so after both it is back where it
		// started.
		key(LEFT_SOFT);
		assertEquals(!sound, GameScreen.soundPlayer.isEnabled());
		tapButton(4);
		assertEquals(sound, GameScreen.soundPlayer.isEnabled());

		tapButton(0);
		waitForScene(MenuScreen2.class);
		tapButton(3);
		waitForScene(MenuScreen.class);
		tapButton(2);
		waitForScene(ButtonScreen.class);
		key(RIGHT_SOFT);
		waitForScene(MenuScreen.class);
		tapButton(5);
		waitForScene(PromptScreen.class);
	}

	@Test
	public void infoTextScrolls() throws Exception {
		key(DOWN);
		key(FIRE);
		waitForScene(SlideScreen.class);
		hold(DOWN, 400);
		int offset = ((Integer) field(scene(), "scrollOffset")).intValue();
		assertTrue("scrolled down", offset > 0);
		hold(UP, 1500);
		assertEquals(0, field(scene(), "scrollOffset"));
	}

	@Test
	public void galleryShowsUnlockedPicturesFromAnEarlierRun() throws Exception {
		// an earlier run unlocked the second picture and saved the gallery
		StoreRegistry.openStore(2);
		// Writes the unlocked flag straight to gallery store 2, then replaces the in-memory
		// gallery flags so that the screen must read them back from the store.
		StoreRegistry.stores[2].reset();
		StoreRegistry.galleryStore.setFlag(1, true);
		StoreRegistry.stores[2].save();
		StoreRegistry.closeStore(2);
		StoreRegistry.galleryStore = new FlagStore(6);

		key(RIGHT);
		key(FIRE);
		waitForScene(GalleryScreen.class);
		// Picture images sit at index 11 plus the picture index; they are loaded for unlocked
		// pictures and stay null for locked ones.
		assertNull("first picture locked", ResourceLoader.images[11]);
		key(RIGHT);
		assertEquals(1, field(scene(), "pictureIndex"));
		assertNotNull("second picture unlocked", ResourceLoader.images[12]);
		// From picture 1, two presses of LEFT go to 0 and then round to 5.
		key(LEFT);
		key(LEFT);
		assertEquals("cycles round to the sixth", 5, field(scene(), "pictureIndex"));
		assertNull(ResourceLoader.images[16]);
		assertFalse(StoreRegistry.galleryStore.isSet(5));
	}
}
