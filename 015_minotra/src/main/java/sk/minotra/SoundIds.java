package sk.minotra;

/**
 * Sound ids: the music tracks of AudioAssets first, then the effects.
 */
public final class SoundIds {
  public static final int GAME_MUSIC = 1;
  public static final int CLICK = 2;
  public static final int MATCH = 3;
  public static final int ERROR = 4;
}
