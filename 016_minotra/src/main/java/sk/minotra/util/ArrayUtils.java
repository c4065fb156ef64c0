package sk.minotra.util;

public final class ArrayUtils {

    // marks a free slot
    private static final int EMPTY = -9999999;

    public static void clear(int[] values) {
        for (int i = 0; i < values.length; i++)
            values[i] = EMPTY;
    }

    // puts the value in the first free slot
    public static void push(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == EMPTY) {
                values[i] = value;
                return;
            }
        }
    }

    // puts the value in the first free slot unless it is there already
    public static void add(int[] values, int value) {
        if (!contains(values, value))
            push(values, value);
    }

    public static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return true;
        return false;
    }

}
