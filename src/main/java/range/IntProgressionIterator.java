/*
 * Iterates from start toward end by step, stopping after it returns a value equal to end.
 */
package range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    public final int end;
    public boolean hasNextValue;
    public int nextValue;
    public final int step;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean z = true;
        // A start already past end in the step's direction gives an empty iterator, and nextInt on
        // it throws NoSuchElementException.
        if (step > 0 ? start > end : start < end) {
            z = false;
        }
        this.hasNextValue = z;
        this.nextValue = !z ? end : start;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override 
    public final int nextInt() {
        int value = this.nextValue;
        // Example: start 1, end 5, step 2 returns 1, then 3, then 5, which equals end and clears
        // hasNextValue.
        if (value == this.end) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }
            this.hasNextValue = false;
        } else {
            this.nextValue = value + this.step;
        }
        return value;
    }
}
