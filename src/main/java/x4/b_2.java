package x4;

import app.server.IndexedList;

import java.util.Arrays;

/**
 * A list that is filled and then made read-only: elements live in a[b .. b + c).
 */
public final class b_2 extends IndexedList {
    /** The elements. */
    public Object[] a;
    /** Offset of the first element in a. */
    public int b;
    /** Number of elements. */
    public int c;
    /** Set once the list is built. */
    public boolean d;

    public b_2() {
        this(10);
    }

    public b_2(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity must be non-negative.");
        }
        this.a = new Object[capacity];
    }

    /** Throws once the list is read-only. */
    public void c() {
        if (d) {
            throw new UnsupportedOperationException();
        }
    }

    /** Removes and returns the element at the absolute index i of a. */
    public Object e(int i) {
        modCount++;
        Object removed = a[i];
        System.arraycopy(a, i + 1, a, i, b + c - i - 1);
        a[b + c - 1] = null;
        c--;
        return removed;
    }

    /** Marks the list read-only and returns it. */
    public b_2 build() {
        c();
        d = true;
        return this;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= c) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        }
        return a[b + index];
    }

    @Override
    public Object set(int index, Object element) {
        c();
        if (index < 0 || index >= c) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        }
        Object old = a[b + index];
        a[b + index] = element;
        return old;
    }

    @Override
    public void add(int index, Object element) {
        c();
        if (index < 0 || index > c) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + c);
        }
        modCount++;
        if (b + c + 1 > a.length) {
            a = Arrays.copyOf(a, Math.max(b + c + 1, a.length * 2 + 1));
        }
        int at = b + index;
        System.arraycopy(a, at, a, at + 1, b + c - at);
        a[at] = element;
        c++;
    }
}
