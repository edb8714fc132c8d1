/*
 * Yields chars from start, adding step each time, and stops only at the edge of the char range
 * because it has no end bound; a zero step gives an empty iterator.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.CharIterator;

/**
 * Chars from start by step, up to the last char value that the step reaches.
 */
public final class CharProgressionIterator extends CharIterator {
    public final int step;
    public int next;
    public boolean hasNextValue;

    public CharProgressionIterator(char start, int step) {
        this.step = step;
        this.next = start;
        this.hasNextValue = step != 0;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }

    @Override
    public char nextChar() {
        if (!hasNextValue) {
            throw new NoSuchElementException();
        }
        int value = next;
        int following = value + step;
        // The sum is worked in int, so it can leave the char range without wrapping: start 'a'
        // (97) by 30000 yields 97, 30097 and 60097, then 90097 passes 65535 and ends the
        // iteration.
        if (following < Character.MIN_VALUE || following > Character.MAX_VALUE) {
            hasNextValue = false;
        } else {
            next = following;
        }
        return (char) value;
    }
}
