/*
 * A reusable key whose equals and hashCode use only size and the identity of type, and never pool.
 */
package z5;

import android.support.v4.media.c_2;

/**
 * The key of a pooled array: its size and element type. Keys are reused from the pool they came
 * from.
 */
public final class f_2 {
    public final c_2 pool;
    public int size;
    public Class type;

    public f_2(c_2 pool) {
        this.pool = pool;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && size == ((f_2) o).size && type == ((f_2) o).type;
    }

    @Override
    public int hashCode() {
        // A null type hashes as 0, so size 4 with no type gives 124.
        return size * 31 + (type != null ? type.hashCode() : 0);
    }
}
