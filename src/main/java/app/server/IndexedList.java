/*
 * Mutable list base whose size and indexed removal read length and offset from the concrete
 * subclass, to whose type it casts itself; a subclass of any other type fails with
 * ClassCastException.
 */
package app.server;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, kotlin.jvm.internal.markers.KMutableList {
    public IndexedList() {}

    @Override
    public final Object remove(int index) {
        var builder = (x4.b_2) this;
        // Runs before the bounds check, so a read-only list rejects removal even with a bad index.
        builder.checkIsMutable();
        int length = builder.length;
        // The index is checked against length, then shifted by offset before removeAtInternal
        // is called.
        if  (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        return builder.removeAtInternal(builder.offset + index);
    }
    @Override
    public final int size() {
        var builder = (x4.b_2) this;
        return builder.length;
    }

    public IndexedList(int ignored) {}
}
