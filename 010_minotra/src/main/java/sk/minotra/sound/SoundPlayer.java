package sk.minotra.sound;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements basic sound functionality.
 */
public final class SoundPlayer {
	/**
	 * Sound types index this array: 0 is MIDI, 1 is WAV.
	 */
	private static final String[] MIME_TYPES = new String[] { "audio/midi", "audio/x-wav"

	};

	private boolean enabled = true, loaded;

	private int[] volumes;
	private Player[] players;
	private int[] playingIndex;

	private byte[] soundFlags;

	private String[] soundNames;
	private byte[] soundTypes;

	/**
	 * 
	 * @param NumPlayers -
	 *            ignored, a single player is always used
	 */
	public SoundPlayer(int NumPlayers) {
		// Only slot 0 is ever used, whatever NumPlayers is.
		players = new Player[1];
		volumes = new int[1];
		playingIndex = new int[1];
		
		// init
		for (int i = 1; i-- != 0;) {
			volumes[i] = 70;
			playingIndex[i] = -1;
		}
	}

	private Player createPlayer(Player prevPlayer, String filename, int type) {

		try {
			// Returns null on any failure. The passed player is closed only if the new one could
			// not be created.
			prevPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(filename), MIME_TYPES[type]);
			prevPlayer.realize();
			return prevPlayer;
		} catch (Throwable t) {
			if (prevPlayer != null)
				prevPlayer.close();
		}

		return null;
	}

	/**
	 * Sets the sounds to be played, stopping a sound of the previous set that
	 * is still playing.
	 * 
	 * @param sounds -
	 *            array of sound filenames
	 */
	public final boolean loadSounds(String[] sounds, byte[] types, byte[] sFlags) {
		// Only the sound still playing from the old set is stopped. Its index is cleared before
		// the player is closed.
		if (loaded) {
			for (int i = 0; i < soundFlags.length; i++) {
				if (playingIndex[0] == i) {
					playingIndex[0] = -1;

					stopPlayer(0);
				}
			}

			soundFlags = null;
			loaded = false;
		}

		soundFlags = sFlags;
		soundNames = sounds;
		soundTypes = types;

		loaded = true;

		return true;
	}

	/**
	 * 
	 * @param soundNumber -
	 *            playing sound index
	 * @param playerNumber -
	 *            ignored, the single player is used
	 * @return false if the sound could not be started
	 */
	public final boolean play(int soundNumber, int playerNumber) {
		// Skipped sounds report success; false means only that creating or starting a player
		// failed.
		if (!enabled || !loaded) {
			return true;
		}

		if ((soundFlags[soundNumber] & 1) != 0) {
			// sounds flagged with bit 1 are not played
			return true;
		}

		if (volumes[0] == 0)
			return true;

		// A different sound replaces the player. The same sound reuses it and is rewound.
		if (playingIndex[0] != soundNumber) {
			stopPlayer(0);
			players[0] = createPlayer(players[0], soundNames[soundNumber],
					soundTypes[soundNumber]);
		} else {
			try {
				players[0].stop();

				// rewinds or starts the media from the beginning
				players[0].setMediaTime(-1);
			} catch (Throwable e) {
			}
		}

		if (players[0] == null) {
			return false;
		}
		
		// Every sound loops until stopped.
		players[0].setLoopCount(-1); // infinite

		try {
			players[0].prefetch();

			Control c = null;
			if ((c = players[0].getControl("VolumeControl")) != null) {
				((VolumeControl) c).setLevel(volumes[0]);
			}
			players[0].start();
		} catch (Throwable t) {
			// Clearing the index makes the next play close this player and create a new one.
			playingIndex[0] = -1;
			return false;
		}

		playingIndex[0] = soundNumber;
		return true;
	}

	/**
	 * Stops all currently playing sounds.
	 */
	public final void stopAll() {
		for (int i = 0; i < 1; i++) {
			stopPlayer(i);
		}
	}

	private void stopPlayer(int index) {
		if (players[index] == null) {
			return;
		}

		try {
			int state = players[index].getState();
			if (state == Player.PREFETCHED || state == Player.STARTED) {
				players[index].stop();
			}
		} catch (Throwable t) {
		}
		// Close runs even when stop threw. Nulling the slot forces a new player on the next play.
		players[index].close();

		players[index] = null;
		playingIndex[index] = -1;
	}

	/**
	 * SoundPlayer disable/enable.
	 * 
	 * @param flag -
	 *            if true, then enable sound, disable otherwise.
	 */
	public final void setEnabled(boolean flag) {
		enabled = flag;
		if (!flag) {
			stopAll();
		}
	}

}
