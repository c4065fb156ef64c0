package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Spielt die Musikstuecke des Spiels, immer eines zur Zeit.
 */
public final class SoundManager {

	// MIME-Typen, Index = Typ des Stuecks
	private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" };

	private String[] files;
	private byte[] types;
	// Bit 1 gesetzt: Stueck wird nicht gespielt
	private byte[] flags;
	/**
	 * playing is -1 whenever no player is held; stopAll resets both together.
	 */
	private boolean enabled = true;
	private Player player;
	private int playing = -1;

	public SoundManager(int channels) {
	}

	public final void loadTracks(String[] files, byte[] types, byte[] flags) {
		// Stops the current track first, so playing never indexes the new arrays.
		stopAll();
		this.files = files;
		this.types = types;
		this.flags = flags;
	}

	/**
	 * Spielt das Stueck id; loops -1 = endlos. Ein schon laufendes Stueck laeuft weiter.
	 */
	public final void play(int id, int loops) {
		// Skips when music is off, no tracks are loaded, the track's flag bit is set, or the same
		// id is already started. Another id, or a stopped player, restarts.
		if (!enabled || files == null || (flags[id] & 1) != 0
				|| (playing == id && player != null && player.getState() == Player.STARTED)) {
			return;
		}
		// Only one Player exists at a time.
		stopAll();
		try {
			// types[id] indexes MIME_TYPES: 0 is MIDI, 1 is WAV.
			player = Manager.createPlayer(getClass().getResourceAsStream(files[id]), MIME_TYPES[types[id]]);
			player.realize();
			player.setLoopCount(loops);
			player.start();
			// Set only after start succeeds.
			playing = id;
		} catch (Throwable ex) {
			// Any failure releases the partial player and leaves playing at -1 without reporting
			// the error.
			stopAll();
		}
	}

	public final void stopAll() {
		if (player != null) {
			try {
				// Close errors are ignored so the state still resets.
				player.close();
			} catch (Throwable ex) {
			}
			player = null;
		}
		playing = -1;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Turning music on again does not resume. The next play call starts it.
		if (!enabled) {
			stopAll();
		}
	}
}
