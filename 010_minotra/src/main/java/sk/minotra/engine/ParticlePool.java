package sk.minotra.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * @brief A static particle system for managing and updating efficient lightweight particles.
 *
 * This class provides a low-overhead particle pool using primitive arrays
 * instead of object instances to minimize GC overhead.
 *
 * Each particle has:
 * - Position (fixed-point, 8 fractional bits)
 * - Velocity and acceleration
 * - Size and color (or sprite frame index)
 * - Lifetime in frames
 *
 * Rendering can use either colored rects or sprites (if assigned).
 *
 */
public final class ParticlePool {

    /**
     * Maximum number of particles alive.
     */
    private static final int MAX_PARTICLES = 240;

    /**
     * Fixed-point particle positions (8 fractional bits).
     * -9999999 means particle is inactive.
     */
    private static int xPos[];
    private static int yPos[];

    /**
     * Fixed-point particle velocities and accelerations.
     */
    private static int xVel[];
    private static int yVel[];
    private static int xAccel[];
    private static int yAccel[];

    /**
     * Sizes and colors (or sprite frame values).
     */
    private static int sizes[];
    private static int colors[];

    /**
     * Lifetime counters (number of frames a particle is active).
     */
    private static int lifetimes[];

    /**
     * Optional sprites for each particle.
     */
    private static Sprite sprites[];

    /**
     * Initializes particle arrays.
     */
    static {
        xPos = new int[ MAX_PARTICLES ];
        yPos = new int[ MAX_PARTICLES ];
        xVel = new int[ MAX_PARTICLES ];
        yVel = new int[ MAX_PARTICLES ];

        xAccel = new int[ MAX_PARTICLES ];
        yAccel = new int[ MAX_PARTICLES ];

        colors = new int[ MAX_PARTICLES ];
        sizes = new int[ MAX_PARTICLES ];
        lifetimes = new int[ MAX_PARTICLES ];
        sprites = new Sprite[ MAX_PARTICLES ];
    }

    /**
     * Resets and clears all particle data.
     */
    public static void reset() {
        // clear slots
        TextLayout.clearSlots( xPos );

        // clear the sprites
        Sprite sp[] = sprites;
        if ( sp != null ) {
            for ( int i = 0; i < sp.length; ++i ) {
                // remove the sprite
                sp[ i ] = null;
            }
        }

        // garbage-collect freed sprites
        System.gc();
    }

    /**
     * Spawns a new particle in the pool.
     *
     * @param tx Initial X position (integer).
     * @param ty Initial Y position (integer).
     * @param txv Initial X velocity (fixed-point).
     * @param tyv Initial Y velocity (fixed-point).
     * @param txa X acceleration (fixed-point).
     * @param tya Y acceleration (fixed-point).
     * @param ttype Particle type (reserved, unused).
     * @param tcolor Color or sprite frame index.
     * @param tlife Lifetime in frames.
     * @return Index of the spawned particle or -1 if pool is full.
     */
    public static int spawn( int tx, int ty, int txv, int tyv, int txa, int tya, int ttype, int tcolor, int tlife ) {
        for ( int i = xPos.length - 1; i >= 0; --i ) {
            if ( xPos[ i ] == -9999999 ) {
                sprites[ i ] = null;
                xPos[ i ] = tx << 8;
                yPos[ i ] = ty << 8;

                xVel[ i ] = txv;
                yVel[ i ] = tyv;

                xAccel[ i ] = txa;
                yAccel[ i ] = tya;
                sizes[ i ] = 2;
                colors[ i ] = tcolor;
                lifetimes[ i ] = tlife;

                return i;
            }
        }

        // we didn't find space for a new particle
        return -1;
    }

    /**
     * Updates all active particles, applying velocity, acceleration, and lifetime logic.
     */
    public static void update() {
        for ( int i = xPos.length - 1; i >= 0; --i ) {
            if ( xPos[ i ] != -9999999 ) {
                if ( lifetimes[ i ] > 0 ) {
                    // decrease the particle lifetime
                    --lifetimes[ i ];

                    // position
                    xPos[ i ] += xVel[ i ];
                    yPos[ i ] += yVel[ i ];

                    // velocity
                    xVel[ i ] += xAccel[ i ];
                    yVel[ i ] += yAccel[ i ];
                } else {
                    // deactivate the particle
                    xPos[ i ] = -9999999;
                }
            }
        }
    }

    /**
     * Renders all active particles. If a sprite is assigned, it is drawn;
     * otherwise, a colored rectangle is filled.
     *
     * @param gr Graphics context to render into.
     */
    public static void render( Graphics gr ) {
        for ( int i = xPos.length - 1 ; i >= 0; --i ) {
            if ( xPos[ i ] != -9999999 ) {
                int x = xPos[ i ] >> 8;
                int y = yPos[ i ] >> 8;

                if ( sprites[ i ] != null ) {
                    int hs = sizes[ i ] >> 1;

                    sprites[ i ].setPosition( x - hs, y - hs );
                    sprites[ i ].setFrame( colors[ i ] );
                    sprites[ i ].paint( gr );
                } else {
                    int hs = sizes[ i ] >> 1;

                    gr.setColor( colors[ i ] );
                    gr.fillRect( x - hs, y - hs, sizes[ i ], sizes[ i ] );
                }
            }
        }
    }

}
