package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * All sounds share the single channel 0, so starting one sound stops the one before it.
 */
public final class SoundManager {

    /** ContentTypes */
    private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" };
    /** flag hovori ci su data nahraty */
    private boolean loaded;
    /** Typy zvukovych suborov,
     * rozumej contentTypes suborov. */
    private byte[] types;
    /** Cesty k zvukovym suborom. */
    private String[] paths;
    /** Povolenia */
    private byte[] flags;
    /** flag hovori ci sa zvuky prehravaju,
    alebo ich napojenie je vypnute */
    private boolean enabled = true;
    /** jednotlive hlasitosti */
    private int[] volumes = new int[1];
    /** instancie prehravacov */
    private Player players[] = new Player[1];
    /** aky zvuk sa na kanaloch prave hra */
    private int[] playing = new int[1];

    public SoundManager(int numChannels) {
        for (int c = 1; c-- != 0;) { //na zaciatku ma kazdy 70 (max je 100) ako hlasitost
            volumes[0] = 70;
            playing[0] = -1; // nic sa nehra
        }
    }

    /** nastavi prehravac */
    private Player createPlayer(Player pc, String path, int type) {
        try {
            // type indexes MIME_TYPES: 0 is MIDI, 1 is WAV. Any failure closes a partly built
            // player and returns null.
            pc = Manager.createPlayer(getClass().getResourceAsStream(path), MIME_TYPES[type]);
            pc.realize();
            return pc;
        } catch (Throwable any) {
            if (pc != null) {
                pc.close();
            }
            return null;
        }

    }

    /** Nahra vsetky zvuky pre nasledovny level. */
    public final boolean load(String[] paths, byte[] types, byte[] priorities) {
        if (loaded) {
            // The current sound is stopped before its tables are replaced, because the playing
            // index points into the old arrays.
            for (int i = 0; i < flags.length; i++) {
                if (playing[0] == i) {
                    playing[0] = -1;
                    stopPlayer(0);
                }
            }
            flags = null;
            loaded = false;
        }
        flags = priorities;
        this.paths = paths;
        this.types = types;
        loaded = true;//pripravene
        return true;
    }

    /** Zahra efekt. Ak je efekt disablovany je ignorovany. */
    public final boolean play(int id, int chan) {
        if (!enabled || !loaded) {//ak neni aktivne alebo nemam data
            return true;
        }
        // Bit 1 set in a sound's flags disables it. Skipped sounds still return true; false only
        // means the player failed.
        if (((flags[id] & 1) != 0)) {//nehralo
            return true;
        }
        final int channel = 0;
        if (volumes[channel] == 0) {//nehralo
            return true;
        }
        if (playing[channel] != id) {//rozny zvuk
            stopPlayer(channel);// zastavi kanal
            players[channel] = createPlayer(players[channel], paths[id], types[id]); // da novy hrac
        } else {
            // Replaying the current sound rewinds the existing player instead of creating a new
            // one.
            try {
                players[channel].stop();// zastavi ten hrac
                players[channel].setMediaTime(-1);// mozno netreba
            } catch (Throwable any) {
            }
        }
        if (players[channel] == null) {//ak neni hrac
            return false;//nemam hrat
        }
        // Loops until stopped.
        players[channel].setLoopCount(-1);// opakuje donekonecna
        try {
            players[channel].prefetch();
            VolumeControl vlc = (VolumeControl) players[channel].getControl("VolumeControl");
            if (vlc != null) {
                vlc.setLevel(volumes[channel]);// korektna hlasitost
            }
            players[channel].start();// a hraje
        } catch (Throwable any) {
            // Reset so that the next play of this id closes this player and creates a new one.
            playing[channel] = -1;// ako keby sa to nikdy nehralo
            return false;
        }
        playing[channel] = id;// zapamata si hrany zvuk
        return true;//reportuj ok
    }

    /** Zastavi vsetky formy zvuku. */
    public final void stopAll() {
        for (int c = 0;c < 1;c++) {
            stopPlayer(c);
        }
    }

   /** Zastavi komu treba zvuk. */
    private void stopPlayer(int pl) {
        if (players[pl] == null) {//uz nebezi
            return;
        }
        try {
            int realState = players[pl].getState();
            // stop() is called only in these states; the player is closed and dropped either way.
            if (realState == Player.REALIZED || realState == Player.STARTED) {
                players[pl].stop();
            }
        } catch (Throwable ignored) {
        }
        players[pl].close();
        players[pl] = null;
        playing[pl] = -1;
    }

    /** Nastavuje enabled/disabled. */
    public final void setEnabled(boolean fg) {
        enabled = fg;
        if (!fg) {
            stopAll();
        }
    }

    /** Set a flag indicating whether the game should maintain all sounds
     * currently playing or it should stop them */
    public final void setActive(boolean fg) {
        // true does nothing; stopped sounds are not resumed.
        if (!fg) {
            stopAll();
        }
    }

    /** Obnovi hlasitost hrajuceho prehravaca. */
    public final void restoreVolume() {
        for (int c = 0;c < 1;c++) {
            volumes[c] = 70;
            Player pc = players[c];
            // Only a started player gets the level now; others take the stored level at their next
            // play.
            if (pc == null || pc.getState() != Player.STARTED) {
                continue;
            }
            VolumeControl vlc = (VolumeControl) pc.getControl("VolumeControl");
            if (vlc != null) {
                vlc.setLevel(volumes[c]);// korektna hlasitost
            }
        }

    }
}
