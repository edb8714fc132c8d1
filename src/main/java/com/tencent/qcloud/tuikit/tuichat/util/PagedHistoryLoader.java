package com.tencent.qcloud.tuikit.tuichat.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages chat history by page size, adapting when the source rejects a page with {@code 10018}.
 *
 * <p>On that error this loader halves the page size and re-fetches from the <em>same</em>
 * cursor until a page is accepted (down to one message), preserving every message in order.
 *
 * <p>Generic over the message type, so it has no dependency on the message class it pages.
 */
public final class PagedHistoryLoader {

    /** Error code on which the page size is halved and the page fetched again. */
    public static final int ERR_REPLY_TOO_LARGE = 10018;

    /** Fetches a page of up to {@code count} messages continuing from {@code cursor}. */
    public interface Source<M> {
        void fetch(int count, M cursor, Callback<M> callback);
    }

    public interface Callback<M> {
        void onError(int code, String message);

        void onSuccess(List<M> messages);
    }

    private PagedHistoryLoader() {}

    /**
     * Loads up to {@code pageSize} messages from {@code cursor}, accumulating pages and
     * shrinking the page size on {@code 10018}. {@code callback} receives the assembled
     * messages in the order the source returns them, or a non-shrink error.
     */
    public static <M> void load(int pageSize, M cursor, Source<M> source, Callback<M> callback) {
        // pageSize is both the total ask and the first page size.
        loadPage(pageSize, pageSize, cursor, new ArrayList<M>(), source, callback);
    }

    /**
     * One page of an adaptive load. {@code size} is the page size to try now; {@code target} is
     * the caller's original total ask; {@code cursor} is the last message of the previous page
     * (the caller's cursor at the start), the cursor the next page continues from. Recursion
     * re-enters here, so the parameters are never reassigned.
     */
    private static <M> void loadPage(
            final int target,
            final int size,
            final M cursor,
            final List<M> accumulated,
            final Source<M> source,
            final Callback<M> callback) {
        source.fetch(
                size,
                cursor,
                new Callback<M>() {
                    @Override
                    public void onError(int code, String message) {
                        // Only an over-size page is shrinkable; the floor is a single message.
                        if (code == ERR_REPLY_TOO_LARGE && size > 1) {
                            // Retries the same cursor at half size, e.g. 20, 10, 5, 2, 1, keeping
                            // the pages already obtained.
                            loadPage(target, size / 2, cursor, accumulated, source, callback);
                        } else if (code == ERR_REPLY_TOO_LARGE && !accumulated.isEmpty()) {
                            // Deliver the pages already obtained instead of failing the whole load.
                            callback.onSuccess(accumulated);
                        } else {
                            callback.onError(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(List<M> page) {
                        // The one accumulated list is shared by every recursion and is the list
                        // delivered to callback.
                        accumulated.addAll(page);
                        int stillNeeded = target - accumulated.size();
                        // A page shorter than asked means the source has no more.
                        boolean moreExists = !page.isEmpty() && page.size() >= size;
                        if (moreExists && stillNeeded > 0) {
                            // Pages are not trimmed, so a source returning more than asked can
                            // leave more than target.
                            loadPage(
                                    target,
                                    Math.min(size, stillNeeded),
                                    page.get(page.size() - 1),
                                    accumulated,
                                    source,
                                    callback);
                        } else {
                            callback.onSuccess(accumulated);
                        }
                    }
                });
    }
}
