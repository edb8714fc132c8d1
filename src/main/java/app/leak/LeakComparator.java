/*
 * Comparator for kotlin Pair values that casts both arguments and leaves the ordering to d5_2.a
 * with the stored function. Non-Pair arguments throw ClassCastException.
 */
package app.leak;

import com.efs.sdk.memleaksdk.monitor.internal.d5_2;
import com.efs.sdk.memleaksdk.monitor.internal.d5_2$e;

import kotlin.jvm.functions.Function1;

import java.util.Comparator;

import kotlin.Pair;

public final class LeakComparator implements Comparator {
    public final Function1 sorter;

    public LeakComparator(d5_2$e sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Pair first = (Pair) o1;
        Pair second = (Pair) o2;
        return d5_2.a(sorter, first, second);
    }
}
