package sk.minotra.engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.font.BitmapFont;
import sk.minotra.text.Tokenizer;

/**
 * @brief Utility class to represent a text layout element
 * 
 * Manages word wrapping, multiline text display, alignment, and rendering
 * using a BitmapFont instance.
 *
 */
 
public final class TextLayout {

    /**
     * @brief Constructs an empty TextLayout.
     */
    public TextLayout() {
    }

    /**
     * @brief Clears all values in an array by setting them to -9999999 (empty marker).
     *
     * @param values Array to clear.
     */
    public static void clearSlots(int[] values) {
        // -9999999 is the free-slot marker that addToFreeSlot looks for, so that value can never
        // be stored as real data.
        for (int i = 0; i < values.length; ++i) {
            values[i] = -9999999;
        }
    }

    /**
     * @brief Checks if the array contains the specified value.
     *
     * @param values Array to search in.
     * @param value The value to search for.
     * @return true if found, false otherwise.
     */
    public static boolean containsValue(int[] values, int value) {
        // Linear scan that stops at the first match; an empty array always gives false.
        int idx = -1;
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                idx = i;
                break;
            }
        }
        return (idx != -1) ? true : false;
    }

    /**
     * @brief Adds a value only if it is not already present in the array.
     *
     * @param values Array to modify.
     * @param value Value to add.
     */
    public static void addUnique(int[] values, int value) {
        // If the array has no free slot left, the value is silently dropped.
        if (containsValue(values, value) == false) {
            addToFreeSlot(values, value);
        }
    }

    /**
     * @brief Adds a value to the first free slot in an array (marked as -9999999).
     *
     * @param values Array to modify.
     * @param value Value to add.
     */
    public static void addToFreeSlot(int[] values, int value) {
        // Only the first free slot is filled; a full array is left unchanged.
        for (int i = 0; i < values.length; ++i) {
            // check if the slot is empty (-9999999 marks a free slot)
            if (values[i] == -9999999) {
                values[i] = value;
                return;
            }
        }
    }

// font to handle the text layout
    private BitmapFont font;
// spacing between lines of text
    private int lineSpacing;
// lines
    private Vector lines;

/**
 * @brief Constructs a new TextLayout with a given font.
 *
 * @param font The BitmapFont used for layout and rendering.
 */
    public TextLayout( BitmapFont font ) {
        // initialization
        lines = null;
        this.font = null;
        lineSpacing = 0;

        // set the font
        this.font = font;
    }

/**
 * @brief Sets the vertical spacing between lines.
 *
 * @param spacing Number of pixels between lines.
 */
    public final void setLineSpacing( int spacing ) {
        lineSpacing = spacing;
    }

/**
 * @brief Wraps a paragraph of text into multiple lines fitting the given max width.
 *
 * @param lines The output vector where wrapped lines will be stored.
 * @param text The input paragraph.
 * @param maxWidth The maximum allowed line width (in pixels).
 */
    private void wrapLine( Vector lines, String text, int maxWidth ) {
        // temporary string buffer
        String sb = "";

        String str = "";

        // Stays 0 when there is no font, so every word then fits and the whole paragraph becomes a
        // single line.
        int w = 0;

        // tokenizer to proccess the text
        Tokenizer tok = new Tokenizer( text, " " );

        // process the text
        while ( tok.hasMore() ) {
            // get the next token
            String token = tok.next();

            // build a new trial string
            str = str + ( str == "" ? "" : " " ) + token;

            // measure the trial string directly

            if ( font != null ) {
                w = font.measureText( str.toCharArray() );
            }

            // Words are never split, so a word wider than maxWidth still becomes a line of its
            // own.
            if ( w <= maxWidth ) {
                // the word fits, so we add it separated from the others with space
                sb = new String( str );
            } else {
                // the trial string is exceeding the max width, so we add the string from before and start a new string
                lines.addElement( new String( sb ) );

                // start building a new string (start from the word that cause the new line)
                str = token;

                // update the string buffer
                sb = token;
            }
        }

        // add the last string buffer
        lines.addElement( new String( sb ) );
    }

/**
 * @brief Breaks a full text into lines, applying wrapping based on width.
 *
 * @param text The text to break, paragraphs separated by \n.
 * @param maxWidth The maximum allowed line width (in pixels).
 */
    public final void wrapText( String text, int maxWidth ) {
        // split into paragraphs delimited by \n
        Vector paragraphs = new Vector();

        // Consecutive or trailing newlines give empty paragraphs. For example, "a\n\nb" gives "a",
        // "", "b", and each empty paragraph becomes one empty line.
        Tokenizer tok = new Tokenizer( text, "\n" );

        while ( tok.hasMore() ) {
            paragraphs.addElement( tok.next() );
        }

        // replace existing lines
        lines = new Vector();

        // iterate through all paragraphs and split them into lines
        int plength = paragraphs.size();

        for ( int i = 0; i < plength; ++i ) {
            // Every paragraph adds at least one line, because wrapLine always appends its last
            // buffer.
            wrapLine( lines, (String)paragraphs.elementAt( i ), maxWidth );
        }
    }

/**
 * @brief Draws the text inside a given rectangle and alignment.
 * @param gr The graphics context.
 * @param rect The drawing area.
 * @param alignment Alignment flags.
 */
    public final void paint( Graphics gr, Rect rect, int alignment ) {
        // determine new clipping rectangle
        Rect clip = new Rect( gr.getClipX(), gr.getClipY(), gr.getClipWidth(), gr.getClipHeight() );
        // apply the clipping
        Rect tclip = clip.intersect( rect );

        // The rect lies outside the current clip, so nothing is drawn and the clip is left
        // untouched.
        if ( tclip == null ) {
            return;
        }

        // set the clipping
        gr.setClip( tclip.x, tclip.y, tclip.width, tclip.height );

        // get the font line height
        int fontHeight = 0;

        if ( font != null ) {
            // This is the vertical step per line. It stays 0 without a font, which stacks all
            // lines at one y.
            fontHeight = font.getLineHeight() + lineSpacing;
        }

        // render the lines
        int llength = lines.size();
        int y = rect.y;
        int x = rect.x;

        // adjust the initial y pos if vertical alignment is used
        if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            // Example: line height 10, spacing 2 and three lines give a step of 12 and a text
            // height of 36. With a bottom of 100, the lines get y 76, 88 and 100, so the last
            // line's anchor lands on the bottom edge.
            y = rect.getBottom() - getTextHeight() + fontHeight;
        } else if  ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
          y = rect.getCenterY() - (getTextHeight() / 2) + font.getLineHeight()/2;
        }
        
        // adjust the initial x pos if hcorizontal alignment is used
        if ( (alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            // x becomes the anchor point; the same alignment flags are passed to drawText for
            // every line.
            x = rect.getRight();
        } else if ( (alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            x = rect.getCenterX();
        }

        // iterate through all lines to be rendered
        for ( int i = 0; i < llength; ++i ) {
            // calculate the line position
            if ( font != null ) {
                font.drawText( gr, (String)lines.elementAt( i ), x, y + ( i * fontHeight ), alignment );
            }
        }

        // clean the clipping
        gr.setClip( clip.x, clip.y, clip.width, clip.height );
    }

/**
 * @brief Returns the total height of the text including line spacing.
 * @return Total text height in pixels.
 */
    public final int getTextHeight() {
        // wrapText must have run first, since lines starts out null; returns 0 without a font.
        return lines.size() * ( ( font != null ) ? ( font.getLineHeight() + lineSpacing ) : 0 );
    }

}
