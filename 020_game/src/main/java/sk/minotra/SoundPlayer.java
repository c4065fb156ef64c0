/*
 * Holds at most one MIDI player. play closes any previous player before creating the next, and
 * does nothing unless both switches are on. stopAll halts the current player without closing it.
 */
package sk.minotra;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one music track at a time: 0 menu, SoundIds.game, SoundIds.gameOver. */
public final class SoundPlayer {
    private static final String[] FILES = { "/menu.mid", "/game.mid", "/gameover.mid" };

    private boolean musicEnabled = true;
    private boolean soundEnabled = true;
    private Player player = null;

    public final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public final void play(int id, int loops) {
        if (!musicEnabled || !soundEnabled) {
            return;
        }
        release();
        try {
            // The id indexes FILES, so it must be 0 to 2.
            player = Manager.createPlayer(getClass().getResourceAsStream(FILES[id]), "audio/midi");
            player.realize();
            // Under MMAPI, a count of -1 repeats without end.
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            // A failed start closes the half-built player, so no broken player is kept.
            release();
        }
    }

    public final void stopAll() {
        if (player != null) {
            try {
                // Stops without closing. The next play or release closes the player.
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
