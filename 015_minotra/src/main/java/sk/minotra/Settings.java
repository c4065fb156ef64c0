/*
 * A single shared sound flag that starts true; any code may read or change it.
 */
package sk.minotra;

/**
 * Player settings.
 */
public final class Settings {
  public static boolean soundEnabled = true;
}
