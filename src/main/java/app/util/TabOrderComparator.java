/*
 * Sorts tab objects by rank, highest first, reading the rank from a field chosen by mode.
 */
package app.util;

import app.main.support.TabItem;
import app.main.support.TabItem2;

import java.util.Comparator;

/**
 * Orders the bottom tabs by their rank, highest first (conversations 100, recent calls 95,
 * contacts 80, profile 0). Modes 1 and 2 sort the classic main screen's TabItem2 list by tabType;
 * mode 3 sorts the minimalist screen's TabItem list, whose rank is kept in titleRes.
 */
public final class TabOrderComparator implements Comparator<Object> {
    public final int mode;

    public TabOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        // The arguments are swapped so higher ranks sort first, and Integer.compare avoids the
        // overflow that subtracting ranks could cause; ranks 100 and 95 give -1, so 100 comes
        // first.
        return Integer.compare(rank(second), rank(first));
    }

    private int rank(Object tab) {
        // Any mode other than 3 casts to TabItem2, so passing a list of the other tab type throws
        // ClassCastException.
        if (mode == 3) {
            return ((TabItem) tab).titleRes;
        }
        return ((TabItem2) tab).tabType;
    }
}
