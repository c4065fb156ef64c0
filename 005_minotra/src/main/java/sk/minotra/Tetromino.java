/*
 * Models one falling piece as a type character, a rotation, a column and row, and a kind byte.
 * reset picks a random type from I, J, L, S, Z, O and T with a random rotation, and starts the
 * piece at row 0, column 3. Shape masks, mark indices and type indices are read from constant
 * tables keyed by type, rotation and kind. setKind either turns the piece into one of the special
 * types a, e or v, or gives it a random kind. The type '-' marks a removed piece, and load and
 * save read and write all five fields in one fixed order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.util.RandomUtil;

public final class Tetromino {
    /**
     * One of I, J, L, S, Z, O, T, one of the special types a, e, v, or '-' after remove.
     */
    private char type;
    /**
     * Stays in 0 to 3 through reset and rotate; load can store any byte value.
     */
    private byte rotation;
    private byte column;
    private byte row;
    /**
     * 0 for a plain piece. setKind(4) sets it to between 1 and 4, and getMarkIndex and getKindCode
     * both check whether it is 0.
     */
    private byte kind;

    public Tetromino() {
        reset();
    }

    public final void reset() {
        kind = 0;
        row = 0;
        // Every new piece starts at column 3 of row 0, with kind cleared.
        column = 3;
        rotation = (byte) RandomUtil.nextInt(4);
        // The seven cases cover the results 0 to 6, one letter each.
        switch (RandomUtil.nextInt(7)) {
            case 0:
                type = 'I';
                break;
            case 1:
                type = 'J';
                break;
            case 2:
                type = 'L';
                break;
            case 3:
                type = 'S';
                break;
            case 4:
                type = 'Z';
                break;
            case 5:
                type = 'O';
                break;
            case 6:
                type = 'T';
                break;
        }
    }

    public final void moveDown() {
        // These moves perform no bounds check; moveLeft can take the column below 0.
        ++row;
    }

    public final void moveLeft() {
        --column;
    }

    public final void moveRight() {
        ++column;
    }

    public final void rotate() {
        // The special types and '-' never rotate. The seven standard letters step 0, 1, 2, 3, 0
        // with the same code, so O changes rotation too even though its mask does not depend on
        // it.
        switch (type) {
            case 'O':
                ++rotation;
                rotation %= 4;
                return;
            case 'v':
                return;
            case 'a':
                return;
            case 'e':
                return;
            case 'I':
                ++rotation;
                rotation %= 4;
                return;
            case 'J':
                ++rotation;
                rotation %= 4;
                return;
            case 'L':
                ++rotation;
                rotation %= 4;
                return;
            case 'S':
                ++rotation;
                rotation %= 4;
                return;
            case 'Z':
                ++rotation;
                rotation %= 4;
                return;
            case 'T':
                ++rotation;
                rotation %= 4;
                return;
        }
    }

    public final int getShapeMask() {
        switch (type) {
            case 'O':
                return 26112;
            case 'v':
                return 16384;
            case 'a':
                return 16384;
            case 'e':
                return 16384;
            case 'S':
                return (rotation == 0 || rotation == 2) ? 27648
                        : ((rotation == 1 || rotation == 3) ? 17952 : 26112);
            case 'I':
                return (rotation == 0 || rotation == 2) ? 17476
                        : ((rotation == 1 || rotation == 3) ? 61440 : 26112);
            case 'Z':
                return (rotation == 0 || rotation == 2) ? 50688
                        : ((rotation == 1 || rotation == 3) ? 9792 : 26112);
            case 'L':
                return (rotation == 0) ? 17504
                        : (rotation == 1) ? 59392
                        : (rotation == 2) ? 25120
                        : (rotation == 3) ? 11776 : 26112;
            case 'T':
                return (rotation == 0) ? 58368
                        : (rotation == 1) ? 9760
                        : (rotation == 2) ? 19968
                        : (rotation == 3) ? 17984 : 26112;
            case 'J':
                return (rotation == 0) ? 8800
                        : (rotation == 1) ? 36352
                        : (rotation == 2) ? 25664
                        : (rotation == 3) ? 57856 : 26112;
            default:
                return 0;
        }
    }

    public final int peekShapeMask() {
        // Saves the rotation, rotates, reads the mask and restores the rotation, giving the mask
        // the next rotate would produce without changing the piece. For J at rotation 3 it returns
        // the rotation 0 value 8800 and leaves the rotation at 3.
        final byte b = rotation;
        rotate();
        final int shapeMask = this.getShapeMask();
        rotation = b;
        return shapeMask;
    }

    public final int getType() {
        // The char is widened to int, so callers get its character code.
        return type;
    }

    public final byte getMarkIndex() {
        // A plain piece has no mark.
        if (kind == 0) {
            return -1;
        }
        // Chooses by type, then rotation, then kind. O uses rotation only; I, Z and S give a value
        // only for kinds 1 and 2; J, L and T give one for kinds 1 to 4; every other case,
        // including the special types, returns -1. For T at rotation 1 with kind 3 the result is
        // 10.
        switch (type) {
            case 'O':
                return (byte) ((rotation == 0) ? 1 : (rotation == 1) ? 2 : (rotation == 2) ? 5 : (rotation == 3) ? 6 : -1);
            case 'I':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 1 : ((kind == 2) ? 5 : -1))
                        : (rotation == 1) ? ((kind == 1) ? 3 : ((kind == 2) ? 2 : -1))
                        : (rotation == 2) ? ((kind == 1) ? 13 : ((kind == 2) ? 9 : -1))
                        : (rotation == 3) ? ((kind == 1) ? 0 : ((kind == 2) ? 1 : -1)) : -1);
            case 'Z':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 0 : ((kind == 2) ? 1 : -1))
                        : (rotation == 1) ? ((kind == 1) ? 2 : ((kind == 2) ? 6 : -1))
                        : (rotation == 2) ? ((kind == 1) ? 6 : ((kind == 2) ? 5 : -1))
                        : (rotation == 3) ? ((kind == 1) ? 9 : ((kind == 2) ? 5 : -1)) : -1);
            case 'S':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 2 : ((kind == 2) ? 1 : -1))
                        : (rotation == 1) ? ((kind == 1) ? 10 : ((kind == 2) ? 6 : -1))
                        : (rotation == 2) ? ((kind == 1) ? 4 : ((kind == 2) ? 5 : -1))
                        : (rotation == 3) ? ((kind == 1) ? 1 : ((kind == 2) ? 5 : -1)) : -1);
            case 'J':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 2 : ((kind == 2) ? 6 : ((kind == 3) ? 10 : ((kind == 4) ? 9 : -1))))
                        : (rotation == 1) ? ((kind == 1) ? 6 : ((kind == 2) ? 5 : ((kind == 3) ? 4 : ((kind == 4) ? 0 : -1))))
                        : (rotation == 2) ? ((kind == 1) ? 9 : ((kind == 2) ? 5 : ((kind == 3) ? 1 : ((kind == 4) ? 2 : -1))))
                        : (rotation == 3) ? ((kind == 1) ? 0 : ((kind == 2) ? 1 : ((kind == 3) ? 2 : ((kind == 4) ? 6 : -1)))) : -1);
            case 'L':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 1 : ((kind == 2) ? 5 : ((kind == 3) ? 9 : ((kind == 4) ? 10 : -1))))
                        : (rotation == 1) ? ((kind == 1) ? 2 : ((kind == 2) ? 1 : ((kind == 3) ? 0 : ((kind == 4) ? 4 : -1))))
                        : (rotation == 2) ? ((kind == 1) ? 10 : ((kind == 2) ? 6 : ((kind == 3) ? 2 : ((kind == 4) ? 1 : -1))))
                        : (rotation == 3) ? ((kind == 1) ? 4 : ((kind == 2) ? 5 : ((kind == 3) ? 6 : ((kind == 4) ? 2 : -1)))) : -1);
            case 'T':
                return (byte) ((rotation == 0) ? ((kind == 1) ? 0 : ((kind == 2) ? 1 : ((kind == 3) ? 2 : ((kind == 4) ? 5 : -1))))
                        : (rotation == 1) ? ((kind == 1) ? 2 : ((kind == 2) ? 6 : ((kind == 3) ? 10 : ((kind == 4) ? 5 : -1))))
                        : (rotation == 2) ? ((kind == 1) ? 6 : ((kind == 2) ? 5 : ((kind == 3) ? 4 : ((kind == 4) ? 1 : -1))))
                        : (rotation == 3) ? ((kind == 1) ? 9 : ((kind == 2) ? 5 : ((kind == 3) ? 1 : ((kind == 4) ? 6 : -1)))) : -1);
            default:
                return -1;
        }
    }

    public final byte getTypeIndex() {
        // Maps the standard letters to 0 to 6 and the special types to 7, 8 and 9; '-' and any
        // other character fall back to 0, the same as I.
        switch (type) {
            case 'J':
                return 2;
            case 'L':
                return 5;
            case 'T':
                return 6;
            case 'S':
                return 4;
            case 'Z':
                return 3;
            case 'O':
                return 1;
            case 'I':
                return 0;
            case 'a':
                return 7;
            case 'e':
                return 8;
            case 'v':
                return 9;
            default:
                return 0;
        }
    }

    public final void setKind(final byte b) {
        // Codes 1, 2 and 3 replace the type with a, e and v and leave kind unchanged. Code 4 keeps
        // the type and picks kind 1 or 2 for I, Z and S, 1 for O, and 1 to 4 for any other type.
        // Other codes do nothing.
        switch (b) {
            case 1:
                type = '\u0061';
                break;
            case 2:
                type = '\u0065';
                break;
            case 3:
                type = '\u0076';
                break;
            case 4:
                if (type == 'I' || type == 'Z' || type == 'S') {
                    kind = (byte) (RandomUtil.nextInt(2) + 1);
                } else if (type == 'O') {
                    kind = 1;
                } else {
                    kind = (byte) (RandomUtil.nextInt(4) + 1);
                }
                break;
        }
    }

    public final byte getKindCode() {
        // Reverses setKind: any non-zero kind reports 4, otherwise a, e and v report 1, 2 and 3,
        // and standard pieces report 0. So a piece given setKind(2) while its kind is 0 reports 2.
        if (kind != 0) {
            return 4;
        }
        switch (type) {
            case 'a':
                return 1;
            case 'e':
                return 2;
            case 'v':
                return 3;
            default:
                return 0;
        }
    }

    public final byte getColumn() {
        return column;
    }

    public final void setColumn(final byte column) {
        this.column = column;
    }

    public final byte getRow() {
        return row;
    }

    public final boolean isActive() {
        // remove sets the type to '-'; after that getShapeMask returns 0, rotate does nothing and
        // getTypeIndex returns 0.
        return type != '-';
    }

    public final void remove() {
        type = '-';
    }

    public final void load(final DataInputStream dataInputStream) throws IOException {
        // Reads fields in the same order save writes them: a two-byte char, then rotation, column,
        // row and kind as single bytes, six bytes in all. Changing the order in either method
        // breaks saved data.
        type = dataInputStream.readChar();
        rotation = dataInputStream.readByte();
        column = dataInputStream.readByte();
        row = dataInputStream.readByte();
        kind = dataInputStream.readByte();
    }

    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        // Must write the fields in exactly the order load reads them.
        dataOutputStream.writeChar(type);
        dataOutputStream.writeByte(rotation);
        dataOutputStream.writeByte(column);
        dataOutputStream.writeByte(row);
        dataOutputStream.writeByte(kind);
    }
}
