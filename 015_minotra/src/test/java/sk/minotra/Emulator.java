/*
 * Starts the word game's MIDlet in MicroEmulator's headless mode and gives the job classes one
 * shared way to drive it. start must run first: it sets the static canvas, which every other
 * helper uses. Input goes through serially, so key and pointer events reach the canvas on the
 * display's event thread. Reflection reads private fields such as the screen stack, state, cursor
 * and menu mode. The record-store helpers write and probe the game's save stores by slot number.
 * waitFor polls every 20 ms and fails the job after 15 s.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import sk.minotra.menu.MenuScreen;

/**
 * Starts the word game's MIDlet in MicroEmulator's headless mode at 240x320 and plays it through its canvas.
 */
final class Emulator {

    static MainCanvas canvas;

    /**
     * Key codes handed unchanged to keyPressed and keyReleased; the two soft keys are the negative
     * ones.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start(String jadExtra) throws Exception {
        File jad = File.createTempFile("word-game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // jadExtra is appended after the fixed attributes, so a caller can add descriptor entries.
        // Every shown caller passes "", which leaves the buy entry out of the main menu.
        out.write("MIDlet-Name: Word Game\nMIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n"
            + "MIDlet-1: Word Game, /l.png, sk.minotra.MidletHolder\n" + jadExtra);
        out.close();
        // Record stores are kept in memory, so a fresh start has no saves from earlier runs.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "-d", "org/microemu/device/default/test240x320.xml",
            "sk.minotra.MidletHolder", "--propertiesjad", jad.getPath()});
        // The display is polled because the MIDlet has not necessarily shown its canvas when the
        // emulator call returns; the cast expects the first current displayable to be the
        // MainCanvas.
        waitFor("the canvas", new Condition() { public boolean holds() { return Display.getDisplay(MidletHolder.instance).getCurrent() != null; } });
        canvas = (MainCanvas) Display.getDisplay(MidletHolder.instance).getCurrent();
        waitFor("the splash", new Condition() { public boolean holds() { return top() instanceof sk.minotra.ui.SplashScreen; } });
    }

    /** Skips the logos and answers the sound question with the given soft key, then waits for the main menu. */
    static void toMainMenu(int soundAnswer) {
        waitFor("the first logo", new Condition() { public boolean holds() { return top() instanceof sk.minotra.ui.SplashScreen; } });
        // The first FIRE skips the logo, the soft key answers the sound question, and the last
        // FIRE moves past whatever screen the splash shows next.
        key(FIRE);
        key(soundAnswer);
        key(FIRE);
        waitForMenu(10);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        // The condition is checked before the deadline, so one already true returns at once;
        // otherwise the assertion fails the first time a check finds the 15000 ms passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Waits until the menu shows the given mode and has finished sliding in. */
    static void waitForMenu(final int mode) {
        waitFor("menu mode " + mode, new Condition() {
            public boolean holds() {
                Object s = top();
                // Both fields are boxed ints read by reflection, so they are compared with equals
                // on new Integer objects; a slideDistance of 0 means the slide-in has ended.
                return s instanceof MenuScreen && get(s, "mode").equals(new Integer(mode)) && get(s, "slideDistance").equals(new Integer(0));
            }
        });
    }

    /** Runs the events on the display's event thread, between two paints, as the device delivers them. */
    static void serially(final Runnable events) {
        // A one-element array, because the anonymous class can capture only final locals; it is
        // set in finally so the wait ends even when an event throws.
        final boolean[] done = new boolean[1];
        Display.getDisplay(MidletHolder.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    events.run();
                } finally {
                    done[0] = true;
                }
            }
        });
        waitFor("the event thread", new Condition() { public boolean holds() { return done[0]; } });
    }

    static void press(final int code) {
        serially(new Runnable() { public void run() { canvas.keyPressed(code); } });
    }

    static void release(final int code) {
        serially(new Runnable() { public void run() { canvas.keyReleased(code); } });
    }

    /** Hides the canvas, as an incoming call does, checks the pause and the save, and shows it again. */
    static void hideAndShow(int slot) {
        serially(new Runnable() { public void run() { canvas.hideNotify(); } });
        assertEquals("hiding pauses", 1, state());
        assertTrue("hiding saves", slotExists(slot));
        serially(new Runnable() { public void run() { canvas.showNotify(); } });
    }

    static void key(int code) {
        // Press and release go as two separate event-thread calls, so the canvas handles the
        // release after the press has been processed.
        press(code);
        release(code);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; ++i) {
            key(code);
        }
    }

    static void tap(final int x, final int y) {
        serially(new Runnable() { public void run() { canvas.pointerPressed(x, y); canvas.pointerReleased(x, y); } });
    }

    static Object top() {
        Vector screens = (Vector) get(canvas, "screens");
        // The last element of the screens Vector is the one on top; null when the stack is empty.
        return screens.isEmpty() ? null : screens.lastElement();
    }

    static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and surfaces as IllegalStateException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int state() {
        return ((Integer) get(top(), "state")).intValue();
    }

    /** Writes a save record the way the game's save slot does. */
    static void writeSlot(int slot, byte[] data) throws Exception {
        try {
            // The old store is deleted first so the slot holds exactly this one record; deleting a
            // store that does not exist throws, and that is ignored.
            RecordStore.deleteRecordStore("minotra-word-" + slot);
        } catch (Exception e) {
        }
        RecordStore store = RecordStore.openRecordStore("minotra-word-" + slot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static boolean slotExists(int slot) {
        try {
            // Opening with create false throws when the store is missing, which yields false, as
            // does a store with no records.
            RecordStore store = RecordStore.openRecordStore("minotra-word-" + slot, false);
            int records = store.getNumRecords();
            store.closeRecordStore();
            return records > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** One saved letter tile: type, letter, link, offsets. */
    static void tile(DataOutputStream out, int type, char letter) throws Exception {
        out.writeByte(type);
        // writeByte keeps the low 8 bits of the char: 'C' is written as 67.
        out.writeByte(letter);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(0);
    }

    static DataOutputStream stream(ByteArrayOutputStream bytes) {
        return new DataOutputStream(bytes);
    }
}
