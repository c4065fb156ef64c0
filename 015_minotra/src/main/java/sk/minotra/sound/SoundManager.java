/*
 * Loads and plays MIDP media players by id. Ids below tracks name the AudioAssets music files and
 * later ids index effectFiles. create builds and realizes a Player on first use and caches it in
 * players, so load and play share it; a failed creation leaves the slot null and is tried again on
 * the next call. play rewinds and restarts the player and records it as current, which stop and
 * isPlaying then act on, while the two flags only decide whether play starts anything.
 */
package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import sk.minotra.AudioAssets;

/**
 * Plays the music tracks of AudioAssets (ids from 0) and the sound effects (the ids after them).
 */
public final class SoundManager {

  private static final String[] effectFiles = { "/click.wav", "/match.wav", "/error.wav" };

  private Player[] players;
  private int tracks;
  private Player current;
  private boolean musicOn = true;
  private boolean soundOn = true;

  public SoundManager(int tracks) {
    this.tracks = tracks;
    // One slot per music track, then one per effect file: with 4 tracks the array has 7 slots.
    players = new Player[tracks + effectFiles.length];
  }

  public final void load(int first, int second, int third) {
    create(first);
    create(second);
    create(third);
  }

  private Player create(int id) {
    if (players[id] == null) {
      try {
        // With tracks at 4, id 5 maps to effectFiles[1], "/match.wav", and is opened as
        // audio/x-wav.
        String file = id < tracks ? AudioAssets.musicFiles[id] : effectFiles[id - tracks];
        Player player = Manager.createPlayer(getClass().getResourceAsStream(file), id < tracks ? "audio/midi" : "audio/x-wav");
        player.realize();
        players[id] = player;
      } catch (Exception e) {
      }
    }
    return players[id];
  }

  // false when the sound could not be started
  public final boolean play(int id, int loops) {
    // A muted category returns true, so it is not reported as a failure to start.
    if (id < tracks ? !musicOn : !soundOn) {
      return true;
    }
    Player player = create(id);
    if (player == null) {
      return false;
    }
    try {
      player.stop();
      try {
        player.setMediaTime(0);
      } catch (Exception e) {
      }
      player.setLoopCount(loops);
      player.start();
      current = player;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public final void stop() {
    try {
      current.stop();
    } catch (Exception e) {
    }
    current = null;
  }

  public final boolean isPlaying() {
    return current != null && current.getState() == Player.STARTED;
  }

  public final boolean isSoundOn() {
    return soundOn;
  }

  public final boolean isMusicOn() {
    return musicOn;
  }

  public final void setMusicOn(boolean on) {
    musicOn = on;
  }

  public final void setSoundOn(boolean on) {
    soundOn = on;
  }
}
