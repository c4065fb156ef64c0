/*
 * Creates one MIDP media player per track the first time that track is played and reuses it after
 * that, rewinding and restarting it on each call. Volume is set once, when the player is created.
 * stopAll halts every started player. Turning either sound or music off stops everything, and play
 * does nothing until both flags are on again.
 */
package sk.minotra.media;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays the game's tracks: files[i] of MIME type types[i], at volume levels[i] quarters.
public final class SoundPlayer {
    /**
     * types[i] indexes this table: 0 is MIDI, 1 is WAV.
     */
    private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};

    private Player[] players;
    private String[] files;
    private byte[] types, levels;
    private boolean soundEnabled = true, musicEnabled = true;

    public SoundPlayer(int count) {
        // One slot per track id; ids must be below count.
        players = new Player[count];
    }

    /**
     * Must run before play, which indexes all three arrays by id.
     */
    public void init(String[] files, byte[] types, byte[] levels) {
        this.files = files;
        this.types = types;
        this.levels = levels;
    }

    // loops: -1 repeats until stopped
    public void play(int id, int loops) {
        // Both flags must be on; if either is off, every play request is ignored.
        if (!soundEnabled || !musicEnabled) {
            return;
        }
        try {
            if (players[id] == null) {
                Player player = Manager.createPlayer(getClass().getResourceAsStream(files[id]), MIME_TYPES[types[id]]);
                player.realize();
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null) {
                    // Level 1 gives 25 and level 4 gives 100; higher levels are capped at 100.
                    volume.setLevel(Math.min(100, levels[id] * 25));
                }
                players[id] = player;
            }
            // Stopping and rewinding first makes a track that is already playing start over; a
            // player that cannot seek carries on from its current position.
            players[id].stop();
            try {
                players[id].setMediaTime(0);
            } catch (Exception e) {
            }
            // A loop count of -1 repeats until the track is stopped.
            players[id].setLoopCount(loops);
            players[id].start();
        } catch (Throwable e) {
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (Throwable e) {
            }
        }
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }
}
