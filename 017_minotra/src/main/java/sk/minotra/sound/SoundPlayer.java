/*
 * Plays entries of Config's track table through Players that are created on first use and cached
 * in tracks by id. Each start stops what its channel held, rewinds the cached Player and starts it
 * with the loop count. play always uses channel 0 and playSound the last channel, so with one
 * channel both share it. Until init runs in mode 0, tracks is empty and every start returns at
 * once.
 */
package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sk.minotra.Config;
import sk.minotra.Options;
import sk.minotra.RecordManager;

// music and tunes of Config's track table; channel 0 plays music, channel 1 the tunes
public final class SoundPlayer {

	private static final String[] TYPES = { "audio/midi", "audio/x-wav" };
	private Player[] channels;
	private Player[] tracks = new Player[0];
	private int volume;

	public SoundPlayer(int channels) {
		this.channels = new Player[channels];
	}

	// mode 0 plays the track table, any other mode keeps the game silent
	public void init(int mode, int channels, int volume) {
		RecordManager.open(6); // the saved switches
		// The table is capped by both the channels argument and the number of paths; worked, 4 and
		// 3 paths give ids 0 to 2.
		if (mode == 0) tracks = new Player[Math.min(channels, Config.midiPaths.length)];
		this.volume = volume;
	}

	public boolean isEnabled() {
		return Options.musicEnabled;
	}

	public boolean isSoundOn() {
		return isEnabled();
	}

	public void setEnabled(boolean on) {
		Options.musicEnabled = on;
	}

	public void setSoundOn(boolean on) {
		setEnabled(on);
	}

	private void start(int channel, int id, int loops) {
		if (!isEnabled() || id < 0 || id >= tracks.length) return;
		stopChannel(channel);
		try {
			if (tracks[id] == null) {
				tracks[id] = Manager.createPlayer(getClass().getResourceAsStream(Config.midiPaths[id]), TYPES[Config.zeroBytes[id]]);
				tracks[id].realize();
				VolumeControl control = (VolumeControl) tracks[id].getControl("VolumeControl");
				if (control != null) control.setLevel(volume);
			}
			tracks[id].stop();
			try {
				// A Player that cannot seek still starts, just without the rewind.
				tracks[id].setMediaTime(0);
			} catch (Exception e) {
			}
			tracks[id].setLoopCount(loops);
			tracks[id].start();
			channels[channel] = tracks[id];
		} catch (Exception e) {
			System.out.println("sound " + id + ": " + e);
		}
	}

	private void stopChannel(int channel) {
		try {
			if (channels[channel] != null) channels[channel].stop();
		} catch (Exception e) {
		}
		// Cleared even when stop throws, so a channel never keeps a Player that failed to stop.
		channels[channel] = null;
	}

	// music, loops -1 = for ever
	public void play(int id, int loops) {
		start(0, id, loops);
	}

	public void playSound(int id, int loops) {
		start(channels.length - 1, id, loops);
	}

	public void stopAll() {
		for (int i = 0; i < channels.length; i++)
			stopChannel(i);
	}

	public void stop() {
		stopAll();
	}
}
