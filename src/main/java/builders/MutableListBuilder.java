/*
 * A list that can be locked, where a sub-list view also obeys the lock of its backing list.
 */
package builders;

import java.util.ArrayList;

/**
 * A list that is filled and then made read-only; a sub-list view keeps its backing list.
 */
public class MutableListBuilder extends ArrayList<Object> {
    public MutableListBuilder backing;
    public boolean isReadOnly;

    public void checkIsMutable() {
        // Only the direct backing list is checked. A read-only flag on either list throws
        // UnsupportedOperationException.
        if (isReadOnly || (backing != null && backing.isReadOnly)) {
            throw new UnsupportedOperationException();
        }
    }
}
