package sk.minotra.engine;

import javax.microedition.lcdui.Canvas;

/**
 * @brief Provides utilities for managing key input in a cross-platform way.
 *
 * The Input class handles key press and release events, supports 
 * matching physical keys to logical actions, and manages a list of 
 * currently pressed keys. It also exposes access to the game's Canvas.
 */
public final class Input {

    /**
     * The Canvas object associated with the current game.
     * Must be set externally before using input querying.
     */
    public static Canvas canvas;

    /**
     * Array containing action constants that are currently activated (up to 4 actions).
     */
    private static int pressed[] = new int[ 4 ];

    /**
     * Array containing key codes that the player is currently holding (up to 2 keys).
     */
    private static int held[] = new int[ 2 ];
    /**
     * Resets the input state, clearing all held and pressed keys.
     */
    public static void clearKeys() {
        TextLayout.clearSlots( held );
        TextLayout.clearSlots( pressed );
    }
    /**
     * Called when a key is pressed by the player.
     *
     * @param keyCode The key code of the pressed key.
     */
    public static void keyPressed( int keyCode ) {
        // register the pressed key
        TextLayout.addToFreeSlot( held, keyCode );

        // update actions
        updateActions( keyCode );
    }
    /**
     * Called when a key is released by the player.
     *
     * @param keyCode The key code of the released key.
     */
    public static void keyReleased( int keyCode ) {
        // remove the key from held
        for ( int i = 0; i < held.length; ++i ) {
            if ( held[ i ] == keyCode ) {
                held[ i ] = -9999999;
            }
        }

        // clear everything from the pressed keys
        TextLayout.clearSlots( pressed );

        // rebuild the state of pressed keys
        // from th held keys buffer

        // iterate through held keys
        for ( int i = 0; i < held.length; ++i ) {
            // check if there is a key in the slot
            if ( held[ i ] != -9999999 ) {
                // update actions
                updateActions( held[ i ] );
            }
        }
    }
    /**
     * Checks if a specific key is currently being held down.
     *
     * @param keyCode The key code to check.
     * @return true if the key is held, false otherwise.
     */
    public static boolean isKeyHeld( int keyCode ) {
        return TextLayout.containsValue( held, keyCode );
    }
    /**
     * Determines whether the given key code corresponds to the left soft key.
     *
     * @param keyCode The key code to check.
     * @return true if it's the left soft key, false otherwise.
     */

    public static boolean isLeftSoftKey( int keyCode ) {
        return ( Math.abs( keyCode ) == Math.abs( -6 ) ) ? true : false;
    }
    /**
     * Determines whether the given key code corresponds to the right soft key.
     *
     * @param keyCode The key code to check.
     * @return true if it's the right soft key, false otherwise.
     */
    public static boolean isRightSoftKey( int keyCode ) {
        return ( Math.abs( keyCode ) == Math.abs( -7 ) ) ? true : false;
    }
    /**
     * Checks whether the provided key code matches a logical game action.
     *
     * @param action  The action to check (1 up, 2 down, 3 left, 4 right, 5 fire).
     * @param keyCode The key code to evaluate.
     * @return true if the key matches the specified action, false otherwise.
     */

    public static boolean matchesAction( int action, int keyCode ) {
        // soft keys are not translated to a game action

        // get the action for the specified key
        int ka = ( ( isLeftSoftKey( keyCode ) || isRightSoftKey( keyCode ) ) ? -9999 : canvas.getGameAction( keyCode ) );

        // check if the key is pressed
        switch ( action ) {
            case 1:
                if ( ( keyCode == '2' ) || ( ka == Canvas.UP ) ) {
                    return true;
                }

                break;

            case 2:
                if ( ( keyCode == '8' ) || ( ka == Canvas.DOWN ) ) {
                    return true;
                }

                break;

            case 3:
                if ( ( keyCode == '4' ) || ( ka == Canvas.LEFT ) ) {
                    return true;
                }

                break;

            case 4:
                if ( ( keyCode == '6' ) || ( ka == Canvas.RIGHT ) ) {
                    return true;
                }

                break;

            case 5:
                if ( ( keyCode == '5' ) || ( ka == Canvas.FIRE ) ) {
                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * Updates the pressed actions based on the key code.
     *
     * @param keyCode The key code to evaluate.
     */
    private static void updateActions( int keyCode ) {
        if ( matchesAction( 1, keyCode ) ) {
            TextLayout.addUnique( pressed, 1 );
        }

        if ( matchesAction( 2, keyCode ) ) {
            TextLayout.addUnique( pressed, 2 );
        }

        if ( matchesAction( 3, keyCode ) ) {
            TextLayout.addUnique( pressed, 3 );
        }

        if ( matchesAction( 4, keyCode ) ) {
            TextLayout.addUnique( pressed, 4 );
        }

        if ( matchesAction( 5, keyCode ) ) {
            TextLayout.addUnique( pressed, 5 );
        }
    }
}
