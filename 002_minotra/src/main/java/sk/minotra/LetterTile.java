/*
 * A board tile that holds a letter, a state byte, a link byte and pixel offsets that update()
 * slides toward zero. A new tile draws its letter at random from cumulative weights. The state
 * picks the sprite frame and the score multiplier, and state 4 runs a 12-step jitter that update()
 * advances. Each scored word steps states 1, 2 and 3 down to 0. save and load carry state, letter,
 * link and offsets in a fixed order, but not the animation step.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.ui.RandomUtil;




public final class LetterTile
{
 
    public static int tileSize;
    public static int cell_padding;
    public static int halfSize;
    public static long delta;
    public static int speed;

    private byte state;
    private byte letter;
    private byte direction;

    public int offsetX;
    public int offsetY;

    /**
     * Cumulative thresholds out of 1,000,000, one for each letter A to Z. A roll of 100000 is not
     * below 84966 but is below 105686, so it gives 'B'.
     */
    private int[] dist = { 84966, 105686, 151074, 184918, 296525, 314646, 339351, 369385, 444833, 446798, 457814, 512707, 542836, 609380, 681015, 712686, 714648, 790457, 847808, 917317, 953625, 963699, 976598, 979500, 997279, 1000000 };
    
    private byte anim;

    public LetterTile()
    { reset(); }

    public LetterTile( byte letter )
    {
        this.state = 0;
        this.direction = 0;
        this.letter = letter;
        this.offsetX = 0;
        this.offsetY = 0;
        this.anim = 0;
    }

    public final void reset()
    {
        state = 0;
        direction = 0;
        int roll = RandomUtil.randomIndex(1000000);
        // The first threshold above the roll picks the letter. If no threshold matches, letter
        // keeps its earlier value.
        for (int i = 0; i < dist.length; i++)
            if (roll < dist[i]) {
                letter = (byte)('A' + i);
                break;
            }

        offsetX = 0;
        offsetY = 0;
        anim = 0;
    }

    public final void update()
    {
        // Each offset moves toward zero by delta and is clamped so it never overshoots. offsetY
        // moves only while it is negative; a positive offsetY is left as is.
        if (offsetY < 0) {
            // delta is a long, so the compound assignment narrows the result back to int.
            offsetY += delta;

            if (offsetY > 0) {
                offsetY = 0;
            }
        }

        if (offsetX > 0) {
            offsetX -= delta;

            if (offsetX < 0)
                offsetX = 0;
        }
        else if (offsetX < 0) {
            offsetX += delta;

            if (offsetX > 0)
                offsetX = 0;
        }

        if (state == 4) {
            anim++;
            // Keeps anim in 0..11 to match the cases in getOffsetX and getOffsetY.
            anim %= 12;
        }

        
    }

    public final void onWordScored()
    {
        // States 0 and 4 are left unchanged.
        switch( state ) {
        case 1:
            state = 2;
            return;
        case 2:
            state = 3;
            return;
        case 3:
            state = 0;
            break;
        }
    }

    public final byte getLetter()
    { return letter; }

    public final byte getType()
    { return state; }

    public final void setType( byte state )
    { this.state = state; }

    public final byte getLink()
    { return direction; }

    public final void setLink( byte direction )
    { this.direction = direction; }


    public final int getFrame()
    {
        switch( state ) {
        case 1:
            return 2;
        case 2:
            return 4;
        case 3:
            return 6;			
        case 4:
            return 8;
        default:
            return 0;
        }
    }

    /**
     * The multiplier drops 4, 3, 2, 1 as onWordScored advances the state.
     */
    public final int getMultiplier()
    {
        switch( state ) {
        case 1:
            return 4;
        case 2:
            return 3;
        case 3:
            return 2;
        default:
            return 1;
        }
    }


    public final int getOffsetX()
    {
        if( state != 4 )
            return 0;

        // Together with getOffsetY this traces a small loop around the tile. With tileSize 64,
        // tileSize >> 4 is 4 and tileSize >> 8 is 0, so the small steps only appear once tileSize
        // reaches 256.
        switch( anim ) {
        case 0:
        case 9:
        case 10:
        case 11:
            return -(tileSize >> 4);
        case 1:
        case 8:
            return -(tileSize >> 8);
        case 2:
        case 7:
            return tileSize >> 8;
        case 3:
        case 4:
        case 5:
        case 6:
            return tileSize >> 4;
        }

        return 0;
    }

    public final int getOffsetY()
    {
        if( state != 4 )
            return 0;

        switch( anim ) {
        case 0:
        case 1:
        case 2:
        case 3:
            return -(tileSize >> 4);
        case 4:
        case 11:
            return -(tileSize >> 8);
        case 5:
        case 10:
            return tileSize >> 8;
        case 6:
        case 7:
        case 8:
        case 9:
            return tileSize >> 4;
        }

        return 0;
    }


    public final void save( DataOutputStream dos ) throws IOException
    {
        // The field order must match load exactly.
        dos.writeByte( state );
        dos.writeByte( letter );
        dos.writeByte( direction );	
        dos.writeInt( offsetX );
        dos.writeInt( offsetY );
    }

    public final void load( DataInputStream dis ) throws IOException
    {
        state = dis.readByte();
        letter = dis.readByte();
        direction = dis.readByte();
        offsetX = dis.readInt();	
        offsetY = dis.readInt();	
        // anim is not stored, so a loaded state-4 tile restarts its jitter at step 0.
        anim = 0;
    }
}
