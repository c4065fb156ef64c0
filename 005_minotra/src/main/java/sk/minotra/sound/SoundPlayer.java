/*
 * Plays sound resources through a single MMAPI Player slot. load stores parallel arrays of
 * resource names, MIME-type indices and flags, all indexed by the resource number later given to
 * play. play builds a player for that resource, or reuses the one already holding it, then sets
 * its volume and starts it. stop2 closes the slot's player and clears playingIndex, and load and
 * the enable setters rely on it.
 */
package sk.minotra.sound;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    /**
     * mimeTypeIndices entries select from this array, so each must be 0 or 1.
     */
    private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};

    private int[] volumes = null;

    private Player[] players = null;

    private byte[] flags;
    /**
     * Resource number held by the slot's player, or -1 when the slot is empty.
     */
    private int[] playingIndex = null;

    private boolean soundEnabled = true;
    private boolean musicEnabled = true;

    private String[] resourceNames;
    private byte[] mimeTypeIndices;
    private boolean loaded;

    /**
     * Always allocates exactly one slot, whatever noEffectChannels says.
     */
    public SoundPlayer(int noEffectChannels) {
        final int validChannels = 1;
        
        players = new Player[validChannels];
        volumes = new int[validChannels];
        playingIndex = new int[validChannels];

        int i = volumes.length;
        while(i-- != 0) {
            volumes[i] = 100;
            playingIndex[i] = -1;
        }
    }

    /**
     * If creation succeeded but realize threw, the new player is closed. Any failure returns null,
     * which play reports as false.
     */
    private Player createPlayer(Player current, String resName, int mimeIrx) {
        try
        {
            current = Manager.createPlayer(getClass().getResourceAsStream(resName), MIME_TYPES[mimeIrx]);
            current.realize();
        }
        catch (Throwable t) {
            if (current != null) {
                current.close();
            }
            return null;
        }
        return current;
    }

    /**
     * Reloading first stops the slot's player when its resource is within the old flags range. The
     * new arrays are then kept by reference.
     */
    public final boolean load(final String[] _resourceNames, final byte[] _mimeTypeIndices, final byte[] _flags) {
        if (loaded) {
            //need to delete current resources

            for (int i = 0; i < flags.length; i++) {
                //used in player
                if (playingIndex[0] == i) {
                    //try to stop player
                    playingIndex[0] = -1;
                    stop2(0);
                }
            }

            flags = null;
            loaded = false;
        }

        flags = _flags;
        resourceNames = _resourceNames;
        mimeTypeIndices = _mimeTypeIndices;
        loaded = true;

        return true;
    }

    /**
     * Returns true both when a sound starts and when it is skipped on purpose (disabled, not
     * loaded, flagged, zero volume). It returns false only when creating or starting the player
     * fails.
     */
    public final boolean play(final int rsrc, final int loops)
    {
        if (!soundEnabled || !loaded) {
            return true;
        }

        // resources flagged with bit 1 are never played
        if ((flags[rsrc] & 1) != 0) {
            return true;
        }

        if (volumes[0] == 0) {
            return true;
        }

        // A different resource needs a fresh player. The same resource reuses its player after
        // stopping it and resetting its media time.
        if (playingIndex[0] != rsrc) {
            stop2(0);

            //create player
            players[0] = createPlayer(players[0], resourceNames[rsrc], mimeTypeIndices[rsrc]);
        }
        else {
            try
            {
                players[0].stop();
                players[0].setMediaTime(-1);
            }
            catch (Throwable t) {}
        }
        if (players[0] == null) {
            return false;
        }
        players[0].setLoopCount(loops);
        try
        {
            VolumeControl vc;
            players[0].prefetch();
            // The level is set after prefetch, on the standard 0–100 VolumeControl scale. Players
            // without this control play at their default level.
            vc = (VolumeControl) ((Controllable) players[0]).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volumes[0]);
            }
            players[0].start();
        }
        catch (Throwable t)
        {
            playingIndex[0] = -1;
            return false;
        }

        playingIndex[0] = rsrc;

        return true;
    }

    public final void stopAll() {
        for (int i = 0; i < 1; i++) {
            stop2(i);
        }
    }

    /**
     * Works on slot 0 whatever channel is passed. Stopping errors are ignored so that close and
     * the reset always run.
     */
    private void stop2(final int channel) {
        if (players[0] == null) {
            return;
        }

        try
        {
            final int state = players[0].getState();

            if (state == Player.STARTED || state == Player.PREFETCHED) {
                players[0].stop();
            }
         }
        catch (Throwable t) {}

        players[0].close();
        players[0] = null;
        playingIndex[0] = -1;
    }

    public final void setSoundEnabled( boolean m) {
        soundEnabled = m;
        if (!m)
        {
            stopAll();
        }
    }
    /**
     * Disabling music stops the slot's player, exactly as disabling sound does.
     */
    public final void setMusicEnabled(boolean m)
    {
        musicEnabled = m;
        if (!m) {
            stopAll();
        }
    }
    
    public final boolean isSoundEnabled() {
        return soundEnabled;
    }
    public final boolean isMusicEnabled() {
        return musicEnabled;
    }
}
