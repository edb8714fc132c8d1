/*
 * Checks how PendingUpdateBudget spends a per-batch budget of single-item notifications before
 * falling back to one full refresh.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import static org.junit.Assert.assertEquals;

import com.tencent.qcloud.tuikit.timcommon.util.PendingUpdateBudget.Decision;

import org.junit.Test;

public class PendingUpdateBudgetTest {
    @Test
    public void aBatchNotifiesItemsUpToTheBudgetThenOneFullRefreshCoversTheRest() {
        // With budget 2, the first two calls notify single items, the third asks for one full
        // refresh and later calls report COVERED by it; next(false) starts a new batch and resets
        // the count.
        PendingUpdateBudget budget = new PendingUpdateBudget(2);
        assertEquals(Decision.NOTIFY_ITEM, budget.next(false));
        assertEquals(Decision.NOTIFY_ITEM, budget.next(true));
        assertEquals(Decision.FULL_REFRESH, budget.next(true));
        assertEquals(Decision.COVERED, budget.next(true));
        assertEquals(Decision.NOTIFY_ITEM, budget.next(false));
        // A budget of zero turns even the first update into a full refresh.
        assertEquals(Decision.FULL_REFRESH, new PendingUpdateBudget(0).next(false));
    }
}
