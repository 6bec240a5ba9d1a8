/*
 * Small int helpers that reject zero with throw null, which raises a NullPointerException.
 */
package app.core;

public abstract class ArrayUtils {
    public static final int[] DEFAULT_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public static boolean isEqual(int i, int other) {
        if (i != 0) {
            return i == other;
        }
        throw null;
    }

    public static int decrement(int i) {
        if (i != 0) {
            return i - 1;
        }
        throw null;
    }

    /**
     * Returns the first i entries of DEFAULT_VALUES, so copyOf(3) is {1, 2, 3}. An i above 11
     * makes arraycopy throw.
     */
    public static int[] copyOf(int i) {
        int[] values = new int[i];
        System.arraycopy(DEFAULT_VALUES, 0, values, 0, i);
        return values;
    }
}
