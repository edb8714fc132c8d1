/*
 * Tests PagedHistoryLoader.load against a fake history source that records each requested page
 * size and refuses sizes above a limit with ERR_REPLY_TOO_LARGE. The loader halves the page on
 * that error and asks again from the same cursor, then delivers all gathered messages in one
 * onSuccess or a single error code.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PagedHistoryLoaderTest {
    /**
     * Page sizes the loader asked for, in order.
     */
    private final List<Integer> asked = new ArrayList<>();
    /**
     * What the loader delivered: a list on success or the error code on failure.
     */
    private final List<Object> outcome = new ArrayList<>();

    /** History 1..last, refusing pages larger than maxPage with the too-large error. */
    private PagedHistoryLoader.Source<Integer> history(int last, int maxPage) {
        // The cursor is the last ID already delivered and null starts at 1, so cursor 4 with count
        // 2 gives [5, 6].
        return (count, cursor, callback) -> {
            asked.add(count);
            if (count > maxPage) {
                callback.onError(PagedHistoryLoader.ERR_REPLY_TOO_LARGE, "too large");
                return;
            }
            List<Integer> page = new ArrayList<>();
            for (int id = cursor == null ? 1 : cursor + 1; id <= last && page.size() < count; id++) {
                page.add(id);
            }
            callback.onSuccess(page);
        };
    }

    /**
     * Records whatever load reports into outcome.
     */
    private final PagedHistoryLoader.Callback<Integer> result = new PagedHistoryLoader.Callback<Integer>() {
        @Override
        public void onError(int code, String message) {
            outcome.add(code);
        }

        @Override
        public void onSuccess(List<Integer> messages) {
            outcome.add(messages);
        }
    };

    @Test
    public void aTooLargePageIsHalvedAndRefetchedFromTheSameCursorKeepingEveryMessageInOrder() {
        // Trace: 10 and 5 are refused, then pages of 2 give [1, 2], [3, 4], [5, 6] and the short
        // page [7], which ends the load with all seven in order.
        PagedHistoryLoader.load(10, null, history(7, 2), result);
        assertEquals(List.of(10, 5, 2, 2, 2, 2), asked);
        assertEquals(List.of(List.of(1, 2, 3, 4, 5, 6, 7)), outcome);
    }

    @Test
    public void aPageRefusedEvenAtOneMessageOrAnotherErrorFailsTheLoad() {
        // With a limit of 0 even a single message is refused: 4, 2 and 1 all fail, and the
        // too-large code is reported instead of halving below 1.
        PagedHistoryLoader.load(4, null, history(7, 0), result);
        assertEquals(List.of(4, 2, 1), asked);
        assertEquals(List.of(PagedHistoryLoader.ERR_REPLY_TOO_LARGE), outcome);
        outcome.clear();
        // Any other error code is passed on at once without a retry.
        PagedHistoryLoader.load(4, null, (count, cursor, callback) -> callback.onError(6014, "offline"), result);
        assertEquals(List.of(6014), outcome);
    }
}
