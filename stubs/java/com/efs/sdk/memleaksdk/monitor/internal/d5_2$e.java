// Stand-in for the memory-leak monitor SDK's sort key (com.efs.sdk.memleaksdk.monitor.internal, obfuscated name
// d5$e): the key of a leak pair is its second value.
package com.efs.sdk.memleaksdk.monitor.internal;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class d5_2$e implements Function1<Object, Object> {
    @Override
    public Object invoke(Object pair) {
        return ((Pair) pair).getSecond();
    }
}
