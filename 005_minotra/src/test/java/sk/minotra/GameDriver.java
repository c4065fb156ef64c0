/*
 * Runs the real MIDlet in MicroEmulator's headless mode and lets the tests drive it. It can start
 * the MIDlet, poll for conditions, find the top scene, tap menu buttons, and read or write private
 * fields by reflection. The canvas is kept in one static field, so the MIDlet starts once per JVM
 * and every test class shares the same running game and its record stores. Every wait polls every
 * 20 ms and fails with an AssertionError after 15 seconds, so a wrong expected state fails the
 * test instead of hanging it.
 */
package sk.minotra;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

import sk.minotra.menu.MenuScreen;
import sk.minotra.menu.Screen;
import sk.minotra.util.KeyState;
import sk.minotra.util.Rect;

/** Starts the real MIDlet in MicroEmulator's headless mode and plays it through the canvas. */
final class GameDriver {
    /**
     * Null until start has found the canvas. Once set, start returns at once.
     */
    static MainCanvas canvas;

    /** Starts the MIDlet once per JVM, with the given extra descriptor lines. */
    static void start(String extraJadLines) throws Exception {
        // Because later calls return here, extra descriptor lines take effect only on the first
        // call in a JVM.
        if (canvas != null) return;
        // The descriptor goes to a temporary file deleted when the JVM exits. Extra lines are
        // appended after the MIDlet-1 entry, so each must end with its own line break.
        File jad = File.createTempFile("005-test", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Block Puzzle 3in1\nMIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-1: Block Puzzle 3in1, /l.png, sk.minotra.GameMidlet\n" + extraJadLines);
        w.close();
        // --rms memory keeps record stores in memory, so saves and scores last only for this JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "-d", "org/microemu/device/default/test240x348.xml",
                "sk.minotra.GameMidlet", "--propertiesjad", jad.getPath()});
        // Polls until the MIDlet has put its canvas in KeyState and then pushed a first scene.
        waitFor("the canvas", new Check() { public boolean ok() { return KeyState.canvas != null; } });
        canvas = (MainCanvas) KeyState.canvas;
        waitFor("the first paint", new Check() { public boolean ok() throws Exception { return scene() != null; } });
    }

    /** Plays from the splash to the main menu: English, sound on. */
    static void toMainMenu() throws Exception {
        // Taps at fixed screen points: (60, 70) on the language screen and (20, 300) on the intro
        // screen. State 10 is the main menu.
        waitScene("LanguageScreen");
        tap(60, 70);
        waitScene("IntroScreen");
        tap(20, 300);
        waitState(10);
    }

    /** Starts a new game from the main menu: game type button 6-8, variant button 9-10. */
    static void newGame(int type, int variant, String screen) throws Exception {
        start("");
        toMainMenu();
        // Button 2 opens the game type choice (state 0), the type button opens the variant choice
        // (state 2), and the variant button opens the game menu (state 3), where 12 starts play.
        press(2);
        waitState(0);
        press(type);
        waitState(2);
        press(variant);
        waitState(3);
        press(12);
        waitScene(screen);
    }

    interface Check { boolean ok() throws Exception; }

    static void waitFor(String what, Check check) throws Exception {
        // The deadline is fixed once, and the check runs before each sleep, so a condition that is
        // already true returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static Screen scene() throws Exception {
        // Scenes are stacked in the canvas's Vector with the top one last. An empty stack gives
        // null.
        Vector scenes = (Vector) get(canvas, "scenes");
        return scenes.isEmpty() ? null : (Screen) scenes.lastElement();
    }

    static void waitScene(final String name) throws Exception {
        waitFor(name, new Check() { public boolean ok() throws Exception {
            Screen s = scene();
            return s != null && s.getClass().getSimpleName().equals(name);
        } });
    }

    /** Waits for the menu to stand in the given state with its arrows in place. */
    static void waitState(final int state) throws Exception {
        waitFor("menu state " + state, new Check() { public boolean ok() throws Exception {
            Screen s = scene();
            // Button positions are read only after slideSpeed reaches 0, when the menu has stopped
            // sliding.
            return s instanceof MenuScreen && ((Integer) get(s, "state")).intValue() == state
                    && ((Integer) get(s, "slideSpeed")).intValue() == 0;
        } });
    }

    static Rect button(int i) throws Exception {
        // Entries are null for buttons the current state does not show, which some tests assert.
        return ((Rect[]) get(scene(), "buttons"))[i];
    }

    /** Taps a menu button; 0 and 1 are the bottom arrows. */
    static void press(int i) throws Exception {
        Rect r = button(i);
        tap(r.centerX(), r.centerY());
    }

    static void tap(int x, int y) {
        // A tap is a press and a release at the same point, with no drag in between.
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void drag(int x, int y, int toX, int toY) {
        canvas.pointerPressed(x, y);
        canvas.pointerDragged(toX, toY);
        canvas.pointerReleased(toX, toY);
    }

    static Object get(Object o, String name) throws Exception {
        // Passing a Class reads a static field of that class. Otherwise it reads an instance
        // field, and getDeclaredField only searches the object's own class, not its superclasses.
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        // Like get, this only finds fields declared in the object's own class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The wrapped lines of the menu's text box, joined by spaces. */
    static String wrapped() throws Exception {
        Vector lines = (Vector) get(get(scene(), "text"), "lines");
        StringBuffer all = new StringBuffer();
        // Joins the lines with single spaces and trims the result.
        for (int i = 0; i < lines.size(); i++) all.append(i > 0 ? " " : "").append(lines.elementAt(i));
        return all.toString().trim();
    }
}
