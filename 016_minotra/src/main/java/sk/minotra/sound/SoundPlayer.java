/*
 * Plays sounds from bundled resources through one MIDP Player slot. setSources supplies parallel
 * arrays indexed by sound id, and play does nothing until it has run. play reuses the open Player
 * when the same id is requested again, otherwise replaces it, and records the loaded id in
 * playerStates. Disabling or deactivating closes the slot.
 */
package sk.minotra.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private boolean enabled = true;
    private boolean loaded;
 
    /**
     * Allocates one slot whatever numPlayers is, with volume 70 and no loaded sound (-1); the loop
     * body runs exactly once as i goes from 1 to 0.
     */
    public SoundPlayer( int numPlayers )
    {
        volumes = new int[ 1 ];
        players = new Player[ 1 ];
        playerStates = new int[ 1 ];
 
        for ( int i = 1; i-- != 0; ) {
            volumes[ 0 ] = 70;
            playerStates[ 0 ] = -1; // undefined
        }
    }
 
    /**
     * Any failure opening the resource, creating or realizing the Player gives null, which play
     * reports as false.
     */
    private Player createPlayer( Player player, String soundResourcePath, int mimeTypeIdx )
    {
        try {
            InputStream is = getClass().getResourceAsStream( soundResourcePath );
            player = Manager.createPlayer( is, MIME_TYPES[ mimeTypeIdx ] );
            player.realize();
            return player;
        } catch ( Throwable ex2 ) {
            if ( player != null ) {
                player.close();
            }
            return null;
        }
    }
 
    /**
     * A slot holding an id inside the old flag table is closed before the arrays are replaced; the
     * result is always true.
     */
    public final boolean setSources( String[] soundResourcePaths, byte[] mimeTypeIndexes, byte[] soundFlags )
    {
        if ( loaded ) {
            for ( int i = 0; i < flags.length; i++ ) {
                if ( playerStates[ 0 ] == i ) {
                    playerStates[ 0 ] = -1;
                    closePlayer( 0 );
                }
            }
 
            flags = null;
            loaded = false;
        }
 
        flags = soundFlags;
        resourceNames = soundResourcePaths;
        mimeIndexes = mimeTypeIndexes;
        loaded = true;
 
        return true;
    }
 
    public final boolean play( int id, int loopCount )
    {
        // Returning true when nothing can or should play leaves false for real playback failures
        // only.
        if ( !enabled || !loaded ) {
            return true;
        }
 
        // A sound whose flag has bit 0x1 set is never played.
        boolean skipWhenPlaying = ( flags[ id ] & 0x1 ) != 0;
 
        if ( skipWhenPlaying ) {
            return true;
        }
 
        if ( volumes[ 0 ] == 0 ) {
            return true; // volume is 0, don't play
        }
 
        // A new id closes the current Player and opens one for that id; the same id, e.g. play(3,
        // 1) twice, stops and rewinds the open Player instead.
        if ( playerStates[ 0 ] != id ) {
            closePlayer( 0 );
            players[ 0 ] = createPlayer( players[ 0 ], resourceNames[ id ], mimeIndexes[ id ] );
        } else {
            try {
                players[ 0 ].stop();
                players[ 0 ].setMediaTime( -1L );
            } catch ( Throwable ex ) {
            }
        }
 
        if ( players[ 0 ] ==  null ) {
            return false;
        }
 
        players[ 0 ].setLoopCount( loopCount );
         
        try {
            players[ 0 ].prefetch();
 
            VolumeControl cont;
            if ( ( cont = (VolumeControl)( (Controllable)players[ 0 ] ).getControl( "VolumeControl" ) ) != null ) {
                cont.setLevel( volumes[ 0 ] );
            }
 
            players[ 0 ].start();
        } catch ( Throwable ex2 ) {
            // The Player stays open but is no longer matched to any id, so the next play closes
            // it.
            playerStates[ 0 ] = -1;
            return false;
        }
 
        playerStates[ 0 ] = id;
 
        return true;
    }
 
    public final void stopAll()
    {
        for ( int i = 0; i < 1; i++ ) {
            closePlayer( 0 );
        }
    }
 
    /**
     * Stops the Player first when it is PREFETCHED (300) or STARTED (400), then closes it and
     * marks the slot empty.
     */
    private void closePlayer( int idx )
    {
        if ( players[ 0 ] == null ) return;
 
        try {
            int  state = players[ 0 ].getState();
 
            if ( state == 300 || state == 400 ) {
                players[ 0 ].stop();
            }
        } catch ( Throwable ex ) {
        }
 
        players[ 0 ].close();
        players[ 0 ] = null;
 
        playerStates[ 0 ] = -1;
    }
 
    public final void setEnabled( boolean state )
    {
        enabled = state;
        if ( !enabled ) stopAll();
    } 
     
    public final void setActive( boolean state )
    {
        if ( !state ) stopAll();
    } 

    public final void applyVolume()
    {
        for ( int i = 0; i < 1; i++ ) {
            volumes[ i ] = 70;
 
            Player player;
            // The fixed level 70 is pushed only to a Player in the STARTED state.
            if ( ( player = players[ i ] ) != null && player.getState() == 400 ) {
                VolumeControl  vc;
                if ( (vc = (VolumeControl)( (Controllable)player ).getControl( "VolumeControl" ) ) != null ) {
                    vc.setLevel( volumes[ i ] );
                }
            }
        }
    }
 
    private static final String[] MIME_TYPES = new String[]{ "audio/midi", "audio/x-wav" };
 
    private byte[] flags;
    private String[] resourceNames;
    private byte[] mimeIndexes;
    private int[] volumes;
 
    private Player[] players;
    /**
     * Sound id currently loaded in each slot, or -1 for none.
     */
    private int[] playerStates;
}
