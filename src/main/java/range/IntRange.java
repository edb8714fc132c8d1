/*
 * Integer range from first to last inclusive, exposed as a ClosedRange; emptiness, equality,
 * hashing and contains all use only the two bounds.
 */
package range;

public final class IntRange extends IntProgression implements ClosedRange {
    /**
     * Shared empty range: 1 > 0, so isEmpty is true.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public final boolean contains(int value) {
        return this.first <= value && value <= this.last;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds; otherwise both bounds must
            // match.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRangeImpl = (IntRange) obj;
                if (this.first != intRangeImpl.first || this.last != intRangeImpl.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.last);
    }

    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.first);
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 2 * 31 + 5 = 67, while every empty range hashes to -1, matching
        // equals.
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
