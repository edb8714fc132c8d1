/*
 * Runs a staggered series of DNS-over-HTTPS lookups. In queries, first, second and third give each
 * slot's URL, JSON-accept flag and call timeout. sendNextQuery claims the next slot under the
 * object lock, schedules a timer for the following slot and enqueues an OkHttp call. Each call's
 * response reaches a DnsResultConsumer bound to that slot. The consumers fill results and decide
 * when finish runs. finish marks the resolver closed, cancels pending timers and delivers the
 * chosen list once, through the scheduler.
 */
package app.route;

import app.callbacks.DispatchCallback;
import app.callbacks.DispatchTask;
import app.connection.ResponseCallback;
import app.dispatch.CallbackDispatcher;
import app.push.ResultDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** 瀑布式 DoH 解析：依次发出 DoH 查询，每个查询发出 initialDelayMs 后（或它返回空结果时）发出下一个；
 *  按下标顺序取第一个非空结果回调，全部为空时回调空列表，结束时取消所有待发的查询。 */
public final class DnsResolver {

    /**
     * Set by finish; once true, sendNextQuery returns at once and consumers drop late results.
     */
    public boolean closed;
    /**
     * Next slot to send, from 0 up to count; DnsResultConsumer compares it with idx + 1 to tell
     * whether its slot is the most recently sent one.
     */
    public int nextQuery;
    public final int count;
    public final long initialDelayMs;
    public final long timeoutMs;
    public final ScheduledExecutorService scheduler;
    public final DispatchCallback queries;
    public CallbackDispatcher callback;
    /**
     * One entry per slot, pre-filled with null so the constructor fixes its size at count; null
     * means "no response yet" and makes the consumer's scan wait.
     */
    public final ArrayList results = new ArrayList<>();
    public final ArrayList pendingTasks = new ArrayList<>();

    public DnsResolver(int count, ScheduledExecutorService scheduler, DispatchCallback queries, CallbackDispatcher callback) {
        this.count = count;
        // The stagger is fixed at 2 s: with count 3 and no early advances, slots go out at about
        // 0, 2 and 4 s.
        this.initialDelayMs = 2000L;
        this.timeoutMs = 12000L;
        this.scheduler = scheduler;
        this.queries = queries;
        this.callback = callback;
        for (int i = 0; i < count; i++) {
            results.add(null);
        }
    }

    /** 以第 fromIndex 个查询的线路列表触发最终回调（只回调一次），并取消所有待发的查询。 */
    public void finish(int fromIndex, List result) {
        closed = true;
        // cancel(false) stops timers that have not fired and leaves one that is already running
        // uninterrupted.
        for (Object task : pendingTasks) {
            ((ScheduledFuture) task).cancel(false);
        }
        // Reading and clearing the field makes delivery one-shot even if finish is reached a
        // second time.
        CallbackDispatcher cb = callback;
        callback = null;
        if (cb != null) {
            scheduler.execute(new DispatchTask(cb, result, fromIndex, 6));
        }
    }

    /** 发出下一个 DoH 查询；若它不是最后一个，则在 initialDelayMs 后安排下一个。
     *  结果由 DnsResultConsumer 接收。已结束或已全部发出时直接返回。 */
    public void sendNextQuery() {
        int slot;
        synchronized (this) {
            if (closed || nextQuery >= count) {
                return;
            }
            // Claiming the slot under the lock keeps a timer and an early advance from ever
            // sending the same slot twice.
            slot = nextQuery++;
            // 非最后一个查询：initialDelayMs 后发出下一个
            if (slot < count - 1) {
                // The last slot schedules nothing, so with count 1 exactly one query is sent.
                pendingTasks.add(scheduler.schedule(new androidx.core.content.res.a_2(slot, 4, this), initialDelayMs,
                        TimeUnit.MILLISECONDS));
            }
        }
        DispatchCallback q = queries;
        DnsResultConsumer consumer = new DnsResultConsumer(this, slot);
        // Read outside the lock; each of the three lists must have at least count entries or
        // get(slot) throws.
        List urls = (List) q.first;
        List jsonFlags = (List) q.second;
        List timeouts = (List) q.third;
        String url = (String) urls.get(slot);
        boolean dnsJson = (Boolean) jsonFlags.get(slot);
        long timeout = (Long) timeouts.get(slot);
        Request.Builder builder = new Request.Builder().url(url).get();
        if (dnsJson) {
            builder.header("Accept", "application/dns-json");
        }
        // 共享的 OkHttpClient 延迟创建
        OkHttpClient client;
        synchronized (RouteManager.class) {
            // Built once under the RouteManager class lock, with a custom dns, 4 s connect and 6 s
            // read timeouts and no retry on connection failure; later calls reuse it.
            if (RouteManager.httpClient == null) {
                ResultDispatcher dns = new ResultDispatcher(15);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().dns(dns);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                RouteManager.httpClient = clientBuilder.connectTimeout(4000L, unit).readTimeout(6000L, unit)
                        .retryOnConnectionFailure(false).build();
            }
            client = RouteManager.httpClient;
        }
        // newBuilder derives a client that shares the base client's pool and dispatcher while
        // applying this slot's own whole-call timeout.
        client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build().newCall(builder.build())
                .enqueue(new ResponseCallback(consumer, dnsJson));
    }
}
