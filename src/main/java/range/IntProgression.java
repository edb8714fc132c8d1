/*
 * Fixes last at construction, so iteration and isEmpty work from first, last and step alone.
 */
package range;

import java.util.Iterator;

/**
 * Ints from first to last by step; last is the last value actually reached from first.
 */
public class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    // For example 1..10 by 4 ends at 9.
    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // An empty range keeps end: 5..1 by 1 has last 1, and isEmpty then sees first above
            // last.
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        // With a negative step, 10 down to 1 by -3 gives differenceModulo(10, 1, 3) = 0, so last
        // is 1 and the values are 10, 7, 4, 1.
        return start <= end ? end : end + differenceModulo(start, end, -step);
    }

    private static int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static int mod(int a, int b) {
        int m = a % b;
        // Java's % keeps the dividend's sign, so -7 % 3 is -1, and adding b gives 2.
        return m >= 0 ? m : m + b;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
