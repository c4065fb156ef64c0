package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.game.RandomUtil;




public final class LetterTile
{
 
    public static int cell;
    public static int cell_padding;
    public static long delta_ms;
    public static int move;

    private byte state;
    private byte letter;
    private byte direction;

    public int offset_x;
    public int offset_y;

    private int[] dist = { 84966, 105686, 151074, 184918, 296525, 314646, 339351, 369385, 444833, 446798, 457814, 512707, 542836, 609380, 681015, 712686, 714648, 790457, 847808, 917317, 953625, 963699, 976598, 979500, 997279, 1000000 };
    
    private byte anim;

    public LetterTile()
    { randomizeLetter(); }

    public LetterTile( byte letter )
    {
        this.state = 0;
        this.direction = 0;
        this.letter = letter;
        this.offset_x = 0;
        this.offset_y = 0;
        this.anim = 0;
    }

    public final void randomizeLetter()
    {
        state = 0;
        direction = 0;
        int index = RandomUtil.randomIndex(1000000);
        for (int index2 = 0; index2 < dist.length; index2++)
            if (index < dist[index2]) {
                letter = (byte)('A' + index2);
                break;
            }

        offset_x = 0;
        offset_y = 0;
        anim = 0;
    }

    public final void animate()
    {
        if (offset_y < 0) {
            offset_y += delta_ms;

            if (offset_y > 0) {
                offset_y = 0;
            }
        }

        if (offset_x > 0) {
            offset_x -= delta_ms;

            if (offset_x < 0)
                offset_x = 0;
        }
        else if (offset_x < 0) {
            offset_x += delta_ms;

            if (offset_x > 0)
                offset_x = 0;
        }

        if (state == 4) {
            anim++;
            anim %= 12;
        }

        
    }

    public final void advanceState()
    {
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

    public final byte getState()
    { return state; }

    public final void setState( byte state )
    { this.state = state; }

    public final byte getDirection()
    { return direction; }

    public final void setDirection( byte direction )
    { this.direction = direction; }


    public final int getFrameStep()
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

    public final int getAnimDuration()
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


    public final int getBounceX()
    {
        if( state != 4 )
            return 0;

        switch( anim ) {
        case 0:
        case 9:
        case 10:
        case 11:
            return -(cell >> 4);
        case 1:
        case 8:
            return -(cell >> 8);
        case 2:
        case 7:
            return cell >> 8;
        case 3:
        case 4:
        case 5:
        case 6:
            return cell >> 4;
        }

        return 0;
    }

    public final int getBounceY()
    {
        if( state != 4 )
            return 0;

        switch( anim ) {
        case 0:
        case 1:
        case 2:
        case 3:
            return -(cell >> 4);
        case 4:
        case 11:
            return -(cell >> 8);
        case 5:
        case 10:
            return cell >> 8;
        case 6:
        case 7:
        case 8:
        case 9:
            return cell >> 4;
        }

        return 0;
    }


    public final void writeState( DataOutputStream dos ) throws IOException
    {
        dos.writeByte( state );
        dos.writeByte( letter );
        dos.writeByte( direction );	
        dos.writeInt( offset_x );
        dos.writeInt( offset_y );
    }

    public final void readState( DataInputStream dis ) throws IOException
    {
        state = dis.readByte();
        letter = dis.readByte();
        direction = dis.readByte();
        offset_x = dis.readInt();	
        offset_y = dis.readInt();	
        anim = 0;
    }
}
