package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the game's tracks; a track whose flags hold 4 is music, the others are effects. */
public final class SoundPlayer {

	/**
	 * mimeIdx indexes this array: 0 is MIDI and 1 is WAV.
	 */
	private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};

	private String[] files = new String[0];
	private byte[] mimeIdx;
	private byte[] flags;
	private Player[] players = new Player[0];
	private boolean musicEnabled = true;
	private boolean effectsEnabled = true;

	public SoundPlayer(int channels) {
	}

	public final void load(String[] files, byte[] mimeIdx, byte[] flags) {
		this.files = files;
		this.mimeIdx = mimeIdx;
		this.flags = flags;
		// Every player starts null; prefetch creates them on demand.
		players = new Player[files.length];
	}

	/** Creates and prefetches the players that are missing. */
	public final void prefetch() {
		for (int i = 0; i < files.length; i++) {
			if (players[i] == null) {
				try {
					// A track that fails to load stays null, is tried again on the next prefetch,
					// and play skips it.
					players[i] = Manager.createPlayer(getClass().getResourceAsStream(files[i]), MIME_TYPES[mimeIdx[i]]);
					players[i].prefetch();
				} catch (Exception e) {
					players[i] = null;
				}
			}
		}
	}

	/** Starts track id; loops -1 repeats it until it is stopped. */
	public final void play(int id, int loops) {
		// A switched-off kind of track returns before any player is created.
		if (!((flags[id] & 4) != 0 ? musicEnabled : effectsEnabled)) {
			return;
		}
		// This also brings back the players closed by release.
		prefetch();
		if (players[id] != null) {
			try {
				// The player is stopped and rewound so a playing track starts over; if the rewind
				// fails, the track plays on from where it stopped.
				players[id].stop();
				try {
					players[id].setMediaTime(0);
				} catch (Exception e) {
				}
				// The loop count is set while the player is stopped, before start.
				players[id].setLoopCount(loops);
				players[id].start();
			} catch (Exception e) {
			}
		}
	}

	public final void stop() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Closes the players; prefetch creates them again. */
	public final void release() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				players[i] = null;
			}
		}
	}

	public final void setMusicEnabled(boolean enabled) {
		// This only affects later play calls; a track already playing goes on.
		musicEnabled = enabled;
	}

	public final void setEffectsEnabled(boolean enabled) {
		effectsEnabled = enabled;
	}
}
