/*
 * Runs the game in MicroEmulator's headless launcher, with an in-memory record store and a
 * descriptor written at start-up, then keeps the canvas's first screen in screen. Tests drive the
 * game with key codes run on the display's event thread through serially, poll conditions with
 * waitFor, and read or write private fields through reflection with get and set. state joins the
 * screen's state and sub-state into one number, so tests compare a single value.
 */
package sk.minotra;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import sk.minotra.game.GameScreen;
import sk.minotra.play.RoadRace;

// Starts the real MIDlet in MicroEmulator's headless mode and plays it through its canvas.
final class Polar {
    /**
     * Raw codes sent to the canvas; -6 and -7 match the soft-key codes the game checks.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameScreen screen;

    static void start() throws Exception {
        // The descriptor goes into a temporary file because the launcher takes it as a path; it
        // names GameContext as the MIDlet class.
        File jad = File.createTempFile("polar", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-Name: Polar Pong\nMIDlet-Vendor: Minotra\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: Polar Pong, /minca_m.png, sk.minotra.GameContext\n"
                    + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        }
        // The options choose the in-memory record store and a device file, then give the MIDlet
        // class and the descriptor path.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "-d", "org/microemu/device/default/polar176x220.xml",
                "sk.minotra.GameContext", "--propertiesjad", jad.getPath()});
        // Waits until the canvas exists and its screen list holds at least one screen; the first
        // screen is the one every test drives.
        waitFor("the game screen", () -> GameContext.canvas != null
                && ((Vector) get(GameContext.canvas, "screens")).size() > 0);
        screen = (GameScreen) ((Vector) get(GameContext.canvas, "screens")).elementAt(0);
    }

    // start, English, sound off: the level select
    static void toLevelSelect() throws Exception {
        start();
        waitFor("the language choice", () -> state() == 3);
        key(FIRE);
        key(SOFT_RIGHT);
        waitFor("the level select", () -> state() == 10);
    }

    static void key(int code) {
        // Press and release run together in one event-thread call, so the key arrives as one tap.
        serially(() -> {
            GameContext.canvas.keyPressed(code);
            GameContext.canvas.keyReleased(code);
        });
    }

    // runs on the event thread, after the paints before it, as the device delivers a key
    static void serially(Runnable r) {
        // The latch lets the test thread wait for the event thread; if the call does not finish
        // within 15 s, the test fails instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameContext.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(15, TimeUnit.SECONDS)) {
                fail("the event thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // state and sub-state as one number: 21 is (2,1)
    static int state() {
        return (Integer) get(screen, "state") * 10 + screen.subState;
    }

    static RoadRace race() {
        return (RoadRace) get(screen, "pong");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms, for 15 s at most, on the test thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up the class chain, so fields declared in a superclass are found too; an unknown
        // name throws IllegalArgumentException.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private fields be read and written.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }
}
