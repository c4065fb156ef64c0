/*
 * Holds music resource paths with matching type and flag bytes as three parallel five-entry
 * arrays, which MainCanvas passes to SoundPlayer.load, plus indices naming the track used for each
 * game and for game over.
 */
package sk.minotra;

/**
 * Sound settings passed to the sound player.
 */
public final class SoundConfig
{
    public static final byte[] musicTypes =
    {
		0,0,0,0,0
    };

    public static final String[] musicFiles =
    {
        "/menu.mid",
        "/game1.mid",
        "/game2.mid",
        "/game3.mid",
        "/over.mid"
    };

    public static final byte[] musicFlags =
    {
		4,4,4,4,4
    };

    static
    {
		// sound effect file names; not passed to the player
		String[] sfx =
		{
			"rotate.wav",
			"drop.wav",
			"time.wav",
			"tetris_remove.wav",
			"tri_remove.wav",
			"cascade_remove0.wav",
			"cascade_remove1.wav",
			"cascade_remove2.wav",
			"cascade_remove3.wav",
			"cascade_remove4.wav",
			"explosion.wav"
		};
    }

    /**
     * Indices into musicFiles: 1 is /game1.mid and 4 is /over.mid; index 0, /menu.mid, has no
     * named field here.
     */
    public static int game1Music = 1;
    public static int game2Music = 2;
    public static int game3Music = 3;
    public static int gameOverMusic = 4;
}
