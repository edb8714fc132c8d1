/*
 * A list of Objects kept in array starting at offset for length elements. get and set check a list
 * index against length and then read or write slot offset + index. add shifts the tail right and
 * grows the array when it is full. build seals the list, so later set, add or a second build throw
 * through checkIsMutable.
 */
package x4;

import app.server.IndexedList;

import java.util.Arrays;

/**
 * A list that is filled and then made read-only: elements live in
 * array[offset .. offset + length).
 */
public final class b_2 extends IndexedList {
    /** The elements. */
    public Object[] array;
    /** Offset of the first element in array. */
    public int offset;
    /** Number of elements. */
    public int length;
    /** Set once the list is built. */
    public boolean readOnly;

    public b_2() {
        this(10);
    }

    public b_2(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity must be non-negative.");
        }
        // A capacity of 0 is allowed: the first add grows the array to max(0 + 0 + 1, 0 * 2 + 1) =
        // 1 slot.
        this.array = new Object[capacity];
    }

    /** Throws once the list is read-only. */
    public void checkIsMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** Removes and returns the element at the absolute index i of array. */
    public Object removeAtInternal(int i) {
        modCount++;
        Object removed = array[i];
        // i indexes array directly, not the list, and the elements after it up to offset + length
        // move one slot left; for example offset 2, length 5 and i 3 move 2 + 5 - 3 - 1 = 3
        // elements.
        System.arraycopy(array, i + 1, array, i, offset + length - i - 1);
        // The freed last slot is nulled so the array keeps no second reference to the moved
        // element.
        array[offset + length - 1] = null;
        length--;
        return removed;
    }

    /** Marks the list read-only and returns it. */
    public b_2 build() {
        checkIsMutable();
        readOnly = true;
        return this;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        return array[offset + index];
    }

    @Override
    public Object set(int index, Object element) {
        checkIsMutable();
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        Object old = array[offset + index];
        array[offset + index] = element;
        return old;
    }

    @Override
    public void add(int index, Object element) {
        checkIsMutable();
        if (index < 0 || index > length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        modCount++;
        // Growth takes the larger of the exact need and twice plus one: a full 10-slot array with
        // offset 0 and length 10 becomes max(11, 21) = 21 slots.
        if (offset + length + 1 > array.length) {
            array = Arrays.copyOf(array, Math.max(offset + length + 1, array.length * 2 + 1));
        }
        int at = offset + index;
        // When index equals length nothing is moved and the element is appended.
        System.arraycopy(array, at, array, at + 1, offset + length - at);
        array[at] = element;
        length++;
    }
}
