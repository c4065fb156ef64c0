/*
 * Launches the MIDlet headless in MicroEmulator with a temporary JAD and an in-memory record
 * store. It then helps the tests move through screens and read the game's private fields. Taps and
 * reads that must not interleave with the MIDlet's own events go through serially on the event
 * thread. Waits poll every 20 ms for up to 20 seconds. top is the last entry of the view's screens
 * Vector, and the tests pass it to intOf and rects.
 */
package sk.minotra;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import sk.minotra.engine.Rect;
import sk.minotra.screen.GameMenu;
import sk.minotra.screen.LevelScreen;
import sk.minotra.screen.MenuScreen;
import sk.minotra.engine.MainMenu;

/** Starts the real MIDlet in MicroEmulator at 240x320 and plays it through the canvas. */
final class Play {
    static void start(String jadExtra) throws Exception {
        File jad = File.createTempFile("zodiac", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        // jadExtra is appended after the base attributes, so each of its lines needs its own line
        // break.
        out.write(("MIDlet-Name: Zodiac Match\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Minotra\n"
                + "MIDlet-1: Zodiac Match, /l.png, sk.minotra.GameMidlet\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n" + jadExtra).getBytes("UTF-8"));
        out.close();
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "-d", "org/microemu/device/default/zodiac.xml",
                "sk.minotra.GameMidlet", "--propertiesjad", jad.getPath()});
        // The wait covers the time until the view exists and its first screen is pushed.
        waitFor("the logo", () -> top() instanceof MenuScreen);
    }

    /** Skips logo and splash, picks a language and answers the music question. */
    static void firstRun(int language, boolean music) throws Exception {
        // The first two taps skip the logo and the splash screen.
        tap(120, 160);
        tap(120, 160);
        waitFor("the language choice", () -> intOf(top(), "state") == 2);
        tap(rects(top(), "buttons")[language]);
        waitFor("the music question", () -> intOf(top(), "state") == 3);
        // Buttons 5 and 6 answer the music question with on and off.
        tap(rects(top(), "buttons")[music ? 5 : 6]);
        waitFor("the main menu", () -> top() instanceof MainMenu);
    }

    /** From the main menu: PLAY, the controls page and the star map's PLAY. */
    static GameMenu playFromMenu() throws Exception {
        tap(rects(top(), "hitAreas")[4]);
        waitFor("the controls page", () -> intOf(top(), "state") == 3);
        // A tap anywhere leaves the controls page.
        tap(120, 160);
        waitFor("the star map", () -> top() instanceof LevelScreen);
        tap(rects(top(), "buttons")[0]);
        waitFor("the board", () -> top() instanceof GameMenu);
        return (GameMenu) top();
    }

    static GameView view() {
        return (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    static Object top() {
        // top is null while another displayable is current or no screen is pushed. intOf turns
        // that null into -1, so waits can poll through screen changes.
        if (!(Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameView)) {
            return null;
        }
        Vector screens = (Vector) get(view(), "screens");
        return screens.isEmpty() ? null : screens.lastElement();
    }

    /** Runs on the MIDlet's event thread, after the events and paints before it, as the device delivers a tap. */
    static void serially(Runnable r) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                // The latch is released in finally, so a runnable that throws still frees the
                // waiting test. A stuck event thread fails the test after 20 seconds.
                done.countDown();
            }
        });
        assertTrue("the event thread is stuck", done.await(20, TimeUnit.SECONDS));
    }

    static void tap(int x, int y) throws Exception {
        serially(() -> {
            // Press and release run in the same serial call, so no other event is handled between
            // them.
            view().pointerPressed(x, y);
            view().pointerReleased(x, y);
        });
    }

    static void tap(Rect r) throws Exception {
        tap(r.centerX(), r.centerY());
    }

    static Object get(Object o, String name) {
        try {
            // A Class argument reads a static field, using a null receiver. Only fields declared
            // on the object's exact class are found, not inherited ones.
            Class c = o instanceof Class ? (Class) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static int intOf(Object o, String name) {
        // The field must hold an int, or the cast fails.
        return o == null ? -1 : ((Integer) get(o, name)).intValue();
    }

    static Rect[] rects(Object o, String name) {
        return (Rect[]) get(o, name);
    }

    static Player2[] tiles(GameBoard board) {
        return (Player2[]) get(board, "tiles");
    }

    /** Bytes of the first record of a record store, or null when it does not exist. */
    static byte[] record(String name) throws Exception {
        // The existence check comes first because openRecordStore with false throws for a missing
        // store.
        if (!new sk.minotra.storage.RecordStorage(name, ArchiveRegistry.settings).exists()) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(name, false);
        // Takes the first id from an unfiltered, unsorted enumeration.
        byte[] data = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        return data;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once.
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
