package com.tencent.qcloud.tuikit.timcommon.util;

/**
 * Limits the number of item updates in one batch.
 *
 * <ul>
 *   <li>{@link Decision#NOTIFY_ITEM}: still within the budget, notify the single item.</li>
 *   <li>{@link Decision#FULL_REFRESH}: the budget was just exceeded, do one full refresh instead.</li>
 *   <li>{@link Decision#COVERED}: a full refresh is already queued for this batch.</li>
 * </ul>
 */
public final class PendingUpdateBudget {

    public enum Decision { NOTIFY_ITEM, FULL_REFRESH, COVERED }

    private final int maxPendingUpdates;
    private int pendingUpdates;
    private boolean fullRefreshQueued;

    /**
     * A maximum of zero or less makes the first update of a batch a FULL_REFRESH.
     */
    public PendingUpdateBudget(int maxPendingUpdates) {
        this.maxPendingUpdates = maxPendingUpdates;
    }

    /**
     * Counts one more update and decides how to publish it.
     *
     * @param continuingDataSetChanged false starts a new batch.
     */
    public Decision next(boolean continuingDataSetChanged) {
        // Starting a new batch clears both the count and the queued flag.
        if (!continuingDataSetChanged) reset();
        // The counter stops growing once a full refresh is queued.
        if (fullRefreshQueued) return Decision.COVERED;
        pendingUpdates++;
        // For example, with a maximum of 3: calls 1–3 notify the item, call 4 asks for a full
        // refresh, and later calls are COVERED until a reset.
        if (pendingUpdates <= maxPendingUpdates) return Decision.NOTIFY_ITEM;
        fullRefreshQueued = true;
        return Decision.FULL_REFRESH;
    }

    public void reset() {
        pendingUpdates = 0;
        fullRefreshQueued = false;
    }
}
