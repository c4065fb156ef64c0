package sk.minotra.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.engine.Rect;

/**
 *
 *
 * @brief Utility class for splitting strings into tokens.
 *           
 * The Tokenizer class allows iterative tokenization of a string by a delimiter.
 * 
 */

public final class Tokenizer {

/**
 * @brief Constructs an empty Tokenizer.
 */
    public Tokenizer() {
    }
/**
 * @brief Constructs a new Tokenizer with the given text and delimiter.
 *
 * @param text      The input string to tokenize.
 * @param delimiter The delimiter used to split the text.
 */
    public Tokenizer( String text, String delimiter ) {
        // A null text ends tokenization at once, because hasMore() is false from the start.
        this.text = text;
        this.delimiter = delimiter;
    }
/**
 * @brief Checks if there are more tokens available.
 *
 * @return true if more tokens are available, false otherwise.
 */

    public final boolean hasMore() {
        // check if the string contains other tokens
        if ( text != null ) {
            // This is also true for an empty remainder, so a trailing delimiter yields one final
            // empty token.
            return true;
        }

        // no more tokens
        return false;
    }

/**
 * @brief Returns the next token from the string.
 *
 * @return The next token, or the full remaining text if no more delimiters are found.
 */
    public final String next() {
        // get index of the delimiter
        int i = text.indexOf( delimiter );

        // extract first token
        String result;

        // Adjacent delimiters give empty tokens. For example, "ab  c" split on " " gives "ab", "",
        // "c".
        if ( i != -1 ) {
            // extract the first token
            result = text.substring( 0, i );

            // remove the first token from the text
            text = text.substring( i + delimiter.length() );
        } else {
            // no more tokens
            result = text;
            // Null marks the end. next() must only be called while hasMore() is true, otherwise
            // indexOf on null throws.
            text = null;
        }

        return result;
    }

/**
 * @brief Draws a tiled horizontal sprite across a rectangle.
 *
 * Takes a 3-frame sprite and draws it as a tiled strip across the rectangle.
 * Frame 0: left end
 * Frame 1: middle tile
 * Frame 2: right end
 *
 * @param gr Graphics context.
 * @param sp Sprite with 3 frames.
 * @param r The rectangle where the sprite will be drawn.
 */
    public static void tileHorizontal( Graphics gr, Sprite sp, Rect r ) {
        // get the width of the sprite
        int sw = sp.getWidth();

        // set the middle part as frame
        sp.setFrame( 1 );

        // it's a horizontal rectangle...
        int x = r.x + sw;

        // iterate
        while ( x < r.getRight() - sw ) {
            // draw the middle part of the sprite
            sp.setPosition( x, r.y );
            // Middle tiles are not clipped, so the last one can reach into the right cap's area.
            // For example, with sw 16, r.x 0 and getRight() 50, tiles go at 16 and 32, and the one
            // at 32 spans to 47.
            sp.paint( gr );

            //increase x
            x += sw;
        }

        // set the leftmost part of the sprite
        sp.setFrame( 0 );
        sp.setPosition( r.x, r.y );
        sp.paint( gr );

        // set the rightmost part of the sprite
        sp.setFrame( 2 );
        // The caps are drawn after the middle tiles so they cover any overlap; in the example the
        // right cap at 34 hides the end of the tile at 32. The sprite is left on frame 2 at this
        // position.
        sp.setPosition( r.getRight() - sp.getWidth(), r.y );
        sp.paint( gr );
    }

/**
 * @brief Draws a full frame around a rectangle using a 9-frame sprite.
 *
 * Frames:
 * 0 -> top-left
 * 1 -> top-middle
 * 2 -> top-right
 * 3 -> left-middle
 * 4 -> center
 * 5 -> right-middle
 * 6 -> bottom-left
 * 7 -> bottom-middle
 * 8 -> bottom-right
 *
 * @param gr Graphics context.
 * @param sp Sprite with 9 frames.
 * @param r The area to surround with the sprite frame.
 */

    public static void tileFrame( Graphics gr, Sprite sp, Rect r ) {
        // dimensions of the sprite
        int sw = sp.getWidth();
        // The frame size is the tiling step in both directions, so all nine frames must share it.
        int sh = sp.getHeight();

        // start point of the filling area
        int x0 = r.x + sw;
        int y0 = r.y + sh;

        // end point of the filling area
        int x1 = r.getRight() - sw;
        int y1 = r.getBottom() - sh;

        // get the clipping rectangle
        Rect clip = new Rect( gr.getClipX(), gr.getClipY(), gr.getClipWidth(), gr.getClipHeight() );

        // fill the horizontal positions
        int x = x0;

        // create the clipping area
        Rect clipArea = new Rect( x0, r.y, r.width - ( sw << 1 ), r.height );

        // intersect with clipping
        Rect tclip = clip.intersect( clipArea );

        // The top and bottom strip is outside the clip. x = x1 skips the loop, and the old clip is
        // kept so setClip still gets a valid rectangle.
        if ( tclip == null ) {
            // nothing of the strip is visible, skip its tiles
            x = x1;
            tclip = clip;
        }

        // apply the clipping
        gr.setClip( tclip.x, tclip.y, tclip.width, tclip.height );

        // iterate
        while ( x < x1 ) {
            // draw the top and bottom horizontal tiles
            sp.setFrame( 1 );
            // Clipping to the strip between the corners keeps these tiles off the corner areas.
            // For example, width 100 and sw 16 give a 68-pixel strip.
            sp.setPosition( x, r.y );
            sp.paint( gr );

            sp.setFrame( 7 );
            sp.setPosition( x, y1 );
            sp.paint( gr );

            x += sw;
        }

        // clipping for the left and right vertical tiles
        clipArea.x = r.x;
        clipArea.y = y0;
        clipArea.width = r.width;
        // The side strip spans the full width but only the height between the corners.
        clipArea.height = r.height - ( sh << 1 );
        tclip = clip.intersect( clipArea );

        // draw the vertical tiles
        int y = y0;

        // The sides are outside the clip; y = y1 skips their loop.
        if ( tclip == null ) {
            // nothing of the sides is visible, skip their tiles
            y = y1;
            tclip = clip;
        }

        // apply the clipping
        gr.setClip( tclip.x, tclip.y, tclip.width, tclip.height );

        // iterate
        while ( y < y1 ) {
            // draw the left and right vertical tiles
            sp.setFrame( 3 );
            // Right-side tiles sit at x1, the same x as the right corners.
            sp.setPosition( r.x, y );
            sp.paint( gr );

            sp.setFrame( 5 );
            sp.setPosition( x1, y );
            sp.paint( gr );

            // increase y
            y += sh;
        }

        // remove clipping
        gr.setClip( clip.x, clip.y, clip.width, clip.height );

        // draw the corner pieces

        // top left corner
        sp.setFrame( 0 );
        // Corners are drawn with the caller's original clip, which was restored just above.
        sp.setPosition( r.x, r.y );
        sp.paint( gr );

        // top right corner
        sp.setFrame( 2 );
        sp.setPosition( r.getRight() - sw, r.y );
        sp.paint( gr );

        // bottom left corner
        sp.setFrame( 6 );
        sp.setPosition( r.x, r.getBottom() - sh );
        sp.paint( gr );

        // bottom right corner
        sp.setFrame( 8 );
        sp.setPosition( r.getRight() - sw, r.getBottom() - sh );
        sp.paint( gr );

        // center part
        // clipping for the center area
        clipArea.x = r.x + sw;
        clipArea.y = r.y + sh;
        clipArea.width = r.width - ( sw << 1 );
        clipArea.height = r.height - ( sh << 1 );
        tclip = clip.intersect( clipArea );

        // The clip is already restored here, so an invisible center can return directly.
        if ( tclip == null ) {
            return;
        }

        // apply the clipping
        gr.setClip( tclip.x, tclip.y, tclip.width, tclip.height );

        // draw the filling
        x = r.x + sw;
        y = r.y + sh;

        // iterate
        while ( x < x1 ) {
            // draw the filling
            while ( y < y1 ) {
                // draw the center tile
                sp.setFrame( 4 );
                sp.setPosition( x, y );
                sp.paint( gr );

                // increase y
                y += sh;
            }

            x += sw;
            // y restarts at the top of the center area for each column.
            y = r.y + sh;
        }

        // remove the clipping
        gr.setClip( clip.x, clip.y, clip.width, clip.height );
    }

// remaining text to tokenize
    private String text;
// delimiter for extracting the tokens
    private String delimiter;

}
