/*
 * Response side of DnsResolver's staggered lookup. Each instance is bound to one slot and is the
 * only writer of that slot's entry in results. Every read and write of shared state happens under
 * the resolver's monitor.
 */
package app.route;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** 接收第 index 个 DoH 查询的结果并存入 results；结果为空且它是最近发出的查询时，立即发出下一个查询。
 *  随后按下标顺序扫描：遇到尚未返回的结果则继续等待，遇到第一个非空结果即以它结束，全部为空时以空列表结束。 */
public final class DnsResultConsumer implements Consumer {

    public final DnsResolver resolver;
    public final int index;

    public DnsResultConsumer(DnsResolver resolver, int index) {

        this.resolver = resolver;
        this.index = index;
    }

    @Override
    public final void accept(Object result) {
        DnsResolver r = resolver;
        int idx = index;
        List parsed = (List) result;
        // 存入结果；null 按空列表处理
        boolean shouldAdvance;
        synchronized (r) {
            // Late or repeated deliveries are ignored: a closed resolver, an out-of-range slot, or
            // a slot already filled.
            if (r.closed || idx >= r.count || r.results.get(idx) != null) {
                return;
            }
            r.results.set(idx, parsed != null ? parsed : new ArrayList());
            // Example with slots 0–2: slot 0 returns empty while nextQuery is 1, so slot 1 is sent
            // now instead of after the timer; if slot 1 had already gone out, nextQuery would be 2
            // and nothing advances.
            shouldAdvance = ((List) r.results.get(idx)).isEmpty() && r.nextQuery == idx + 1;
        }
        if (shouldAdvance) {
            // Called after leaving the lock, so the monitor is not held while the next request is
            // built and enqueued.
            r.sendNextQuery();
        }
        // 扫描最前一个非空结果；遇到未返回的结果则等待，全空则以空列表结束
        synchronized (r) {
            if (r.closed) {
                return;
            }
            // Slot order beats speed: if slot 1 holds a list but slot 0 is still null, the scan
            // stops at slot 0 and finishing waits for it.
            for (int i = 0; i < r.count; i++) {
                List c = (List) r.results.get(i);
                if (c == null) {
                    return;
                }
                if (!c.isEmpty()) {
                    r.finish(i, c);
                    return;
                }
            }
            r.finish(-1, new ArrayList());
        }
    }
}
