/*
 * Converts between 1-based numbers and 0-based positions with plain arithmetic and no range
 * checks.
 */
package app.account;

/**
 * The wallet's kinds, states and levels are numbered from 1; screens pick their branch by the
 * 0-based position ({@code ordinalOf}), so that 0 is the first kind.
 */
public final class AccountTypeResolver {

    private AccountTypeResolver() {
    }

    /** The 0-based position of a kind numbered from 1. */
    public static int ordinalOf(int value) {
        // There is no range check: 0 gives -1, and 3 gives 2.
        return value - 1;
    }

    /** The numbers of {@code count} kinds, in order: 1 to count. */
    public static int[] valuesOf(int count) {
        // valuesOf(3) gives {1, 2, 3}, and 0 gives an empty array; a negative count throws
        // NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
