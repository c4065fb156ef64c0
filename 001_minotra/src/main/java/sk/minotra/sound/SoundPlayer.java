package sk.minotra.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" }; // The
																				// mime
																				// types
																				// of
																				// different
																				// sounds
																				// to
																				// be
																				// played

	/** Whether sound is on */
	private boolean enabled = true;

	private byte[] sounds;
	private String[] resourceNames;
	private byte[] typeIndices;

	/** Whether play() is available */
	private boolean loaded;

	private int[] volumes;

	private Player[] players;

	private int[] playingIndex;

	/**
	 * Only one player slot exists whatever playerCount is; slot 0 starts at full volume with no
	 * sound playing.
	 */
	public SoundPlayer(int playerCount) {
		int size = 1;
		volumes = new int[size];

		players = new Player[size];

		playingIndex = new int[size];

		for (int i = 0; i < size; i++) {
			volumes[i] = 100;
			playingIndex[i] = -1;
		}

	}

	// ========================================================================

	/********************************************************************
	 * Creates and realizes a new player from the resource. On failure the
	 * player (or oldPlayer, if creation itself failed) is closed.
	 * 
	 * @return The created player or null in case of a failure
	 ********************************************************************/
	private Player createPlayer(Player oldPlayer, String resource, int mimeTypeIndex) {
		Player player = oldPlayer;

		try {
			InputStream stream = getClass().getResourceAsStream(resource);

			player = Manager.createPlayer(stream, MIME_TYPES[mimeTypeIndex]);

			player.realize();

		} catch (Throwable e) {
			// close player
			if (player != null)
				player.close();

			return null;

		}

		return player;
	}

	/**
	 * Sets the sound resources; if resources were already set, a sound
	 * playing from them is stopped first.
	 */
	public final boolean setResources(String[] resourceNames_, byte[] typeIndices_, byte[] sounds_) {
		if (loaded) { // already loaded
			// A sound still playing from the old set is closed before the arrays are replaced.
			for (int i = 0; i < sounds.length; i++) { // stop possible playing
				// sounds
				if (playingIndex[0] == i) {
					playingIndex[0] = -1;
					closePlayer(0);
				}
			}

			sounds = null;

			loaded = false; // now there should be no resources
		}

		sounds = sounds_;

		resourceNames = resourceNames_;
		typeIndices = typeIndices_;

		loaded = true; // resources are loaded for sure

		return true;
	}

	/**
	 * Plays the given sound in a loop.<br>
	 * Note: If you create looping sound, you must be able to stop it by
	 * stopAll().
	 * 
	 * @param soundNumber
	 *            The number of sound from the prepared sounds array.
	 * @param numLoops
	 *            Not used; the sound always loops.
	 */
	public final boolean play(int soundNumber, int numLoops) {
		if (!enabled || !loaded) // sound off or not ready, nothing to play
			return true;

		if (volumes[0] == 0) // volume is set to 0, so there is no point in
			// playing
			return true;

		// Playing the same sound again rewinds the existing player instead of creating a new one.
		boolean reinit = playingIndex[0] != soundNumber;

		// close the player of another sound, or rewind the same sound
		if (reinit) {
			closePlayer(0);
		} else {
			// just stop current sound

			try {
				// Stop and rewind failures are ignored so playback is still attempted.
				players[0].stop();
				players[0].setMediaTime(-1);
			} catch (Throwable e) {
			}

		}

		if (reinit) {
			// After closePlayer the slot is null, so a creation failure leaves null for the check
			// below.
			players[0] = createPlayer(players[0], resourceNames[soundNumber], typeIndices[soundNumber]);
		}

		if (players[0] == null) {
			return false;
		}

		// A loop count of -1 loops indefinitely, so numLoops has no effect.
		players[0].setLoopCount(-1); // always loop

		try {
			players[0].prefetch();
			// VolumeControl is optional; without it the device default level applies.
			VolumeControl vc = (VolumeControl) ((Controllable) players[0]).getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(volumes[0]);

			players[0].start();
		} catch (Throwable e) {
			// Marking the slot as not playing makes the next call close and re-create the player.
			playingIndex[0] = -1;
			return false; // the sound is not playing
		}

		playingIndex[0] = soundNumber;
		return true;
	}

	/**
	 * Stops all sounds.
	 */
	public final void stopAll() {
		int i;

		// stop all players
		for (i = 0; i < 1; i++) {
			closePlayer(0);
		}
	}

	/**
	 * Stops and closes the player.
	 */
	private void closePlayer(int i) {
		if (players[0] == null)
			return;

		try {
			int state = players[0].getState();

			// Only started or prefetched players need stopping; close runs even if stop fails.
			if (state == Player.STARTED || state == Player.PREFETCHED) {
				players[0].stop();
			}

		} catch (Throwable e) {
		}

		players[0].close();
		players[0] = null;

		playingIndex[0] = -1;
	}

	/**
	 * Sets whether the sound should be on or off
	 */
	public final void setEnabled(boolean state) {

		// Assigns the flag; only turning sound off closes the player.
		if (enabled = state)
			;
		else
			stopAll();
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
