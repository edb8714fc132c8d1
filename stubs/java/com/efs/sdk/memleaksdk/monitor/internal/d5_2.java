// Stand-in for the memory-leak monitor SDK's ordering helper (com.efs.sdk.memleaksdk.monitor.internal, obfuscated
// name d5): compares two pairs by the key that a selector picks from each.
package com.efs.sdk.memleaksdk.monitor.internal;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class d5_2 {
    private d5_2() {}

    /** Orders by selector(first) against selector(second); nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int a(Function1 selector, Pair first, Pair second) {
        Comparable a = (Comparable) selector.invoke(first);
        Comparable b = (Comparable) selector.invoke(second);
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
