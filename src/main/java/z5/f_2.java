package z5;

import android.support.v4.media.c_2;

/**
 * The key of a pooled array: its size and element type. Keys are reused from the pool (a) they
 * came from.
 */
public final class f_2 {
    public final c_2 a;
    public int b;
    public Class c;

    public f_2(c_2 pool) {
        this.a = pool;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && b == ((f_2) o).b && c == ((f_2) o).c;
    }

    @Override
    public int hashCode() {
        return b * 31 + (c != null ? c.hashCode() : 0);
    }
}
