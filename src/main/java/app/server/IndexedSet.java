/*
 * Mutable set base that routes size() through the abstract getSize(), so subclasses report their
 * count in one place.
 */
package app.server;

import java.util.AbstractSet;
import java.util.Set;

public abstract class IndexedSet extends AbstractSet implements Set, kotlin.jvm.internal.markers.KMutableSet {
    public IndexedSet() {}

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public IndexedSet(int ignored) {}
}
