package com.chen.apilibrary.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    /** Completion sentinels for getNetworkDelayAsync(). */
    public static final long DELAY_TIMEOUT = -1L;
    public static final long DELAY_UNAVAILABLE = -2L;

    private static final int TIMEOUT_SECONDS = 5;

    /** A finished probe's result is reused for 30 seconds. */
    private static final long CACHE_TTL_NANOS = TimeUnit.SECONDS.toNanos(30);

    /** Lazily created client shared by all probes. */
    private static OkHttpClient sharedClient;

    /** Guards IN_FLIGHT, CACHE, the probes' subscriber lists and every DelayRequest's state. */
    private static final Object LOCK = new Object();

    /** Finished probe results by URL, at most 128, least recently used evicted first. */
    private static final Map<String, DelayResult> CACHE = new LinkedHashMap<String, DelayResult>(128, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, DelayResult> eldest) {
            return size() > 128;
        }
    };

    /** A single daemon thread that fires the probe timeouts. */
    private static final ScheduledExecutorService TIMEOUTS = Executors.newSingleThreadScheduledExecutor(NetworkUtils::createTimeoutThread);

    /**
     * Completion listener for getNetworkDelayAsync().
     */
    public interface NetworkUtilCallback {
        /**
         * @param delay milliseconds, or DELAY_TIMEOUT / DELAY_UNAVAILABLE
         */
        void getDelayDone(long delay);
    }

    /**
     * Waits up to six seconds for the delay to a host, then reports it (DELAY_TIMEOUT if none arrived).
     */
    public static void getNetworkDelay(String host, NetworkUtilCallback getNetworkDelayCallback) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Preset to DELAY_TIMEOUT so a wait that ends unanswered reports a timeout.
        long[] delay = new long[]{DELAY_TIMEOUT};
        DelayRequest request = getNetworkDelayAsync(host, new MultiTaskCallback(delay, countDownLatch));
        try {
            // Waits one second past the probe's own five-second timeout, so the scheduled timeout
            // normally answers first. An interrupt ends the wait early and re-sets the thread's
            // flag.
            countDownLatch.await(TIMEOUT_SECONDS + 1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Always drops this waiter. If it was the probe's last subscriber, this also aborts
            // the call. It does nothing once the probe has finished.
            request.cancel();
        }
        getNetworkDelayCallback.getDelayDone(delay[0]);
    }

    /**
     * Callers probing the same URL at the same time share one probe and one request.
     */
    public static DelayRequest getNetworkDelayAsync(String url, NetworkUtilCallback callback) {
        return getNetworkDelayAsync(url, false, callback);
    }

    /**
     * The one Call every waiter on the route owns: cancelling it severs the in-flight
     * probe connection, so a result nobody is waiting for stops consuming a transfer.
     */
    public static final class Probe {
        final String url;
        final List<DelayRequest> subscribers = new ArrayList<>();
        Call call;
        /**
         * Overwritten by TimingInterceptor on the dispatcher thread and read on the callback
         * thread, hence volatile.
         */
        volatile long startedAt = System.nanoTime();
        ScheduledFuture<?> timeout;

        public Probe(String url) {this.url = url;}
    }

    /** A completed probe's result, kept until the TTL lapses. */
    public static final class DelayResult {
        final long delay;
        final long savedAt = System.nanoTime();

        public DelayResult(long delay) {this.delay = delay;}
    }

    /**
     * The client used for probing: at most three concurrent requests, five-second
     * timeouts, no retries, no redirects, and a connection pool that keeps no idle
     * connections, so a probe's connection is never handed to another request.
     */
    public static OkHttpClient createClient(Dns dns) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(3);
        dispatcher.setMaxRequestsPerHost(3);

        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .dns(dns)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(new TimingInterceptor())
                .build();
    }

    /**
     * Restarts a probe's clock when its request leaves the dispatcher queue, so time
     * spent waiting behind other probes is not counted.
     */
    public static Response proceedWithTiming(Interceptor.Chain chain) {
        Object probe = chain.request().tag();
        // Only requests built by getNetworkDelayAsync carry a Probe tag. Other requests pass
        // through untimed.
        if (probe instanceof Probe p) {
            p.startedAt = System.nanoTime();
        }
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            // Rethrows the IOException unwrapped, so OkHttp still routes it to onFailure although
            // no throws clause is declared.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Thread factory for the timeout executor.
     */
    public static Thread createTimeoutThread(Runnable body) {
        return newTimeoutThread(body);
    }

    /** A subscriber's handle on a probe it joined; cancelling aborts a probe only when nobody else is still waiting on it. */
    public static final class DelayRequest {
        private final NetworkUtilCallback callback;
        private boolean canceled;
        private boolean delivered;
        private Probe probe;

        private DelayRequest(NetworkUtilCallback callback) {this.callback = callback;}

        private void deliver(long delay) {
            synchronized (LOCK) {
                // Each request gets at most one answer and none after cancel(). finish() calls
                // this outside LOCK, but the cached and malformed-URL paths call it with LOCK
                // still held.
                if (canceled || delivered) {
                    return;
                }
                delivered = true;
            }
            callback.getDelayDone(delay);
        }

        public void cancel() {
            synchronized (LOCK) {
                // Marked under LOCK before anything else, so a finish() already delivering outside
                // the lock skips this request.
                canceled = true;
                // A probe that already finished, or was replaced for its URL, is left alone.
                if (probe == null || IN_FLIGHT.get(probe.url) != probe) {
                    return;
                }
                probe.subscribers.remove(this);
                if (!probe.subscribers.isEmpty()) {
                    return;
                }
                // Removed first so the onFailure caused by the cancel finds no matching probe, and
                // nothing is cached.
                IN_FLIGHT.remove(probe.url);
                if (probe.timeout != null) {
                    probe.timeout.cancel(false);
                }
                probe.call.cancel();
            }
        }
    }

    private static final Map<String, Probe> IN_FLIGHT = new HashMap<>();

    /** Path that a probe requests on a host. */
    static final String PROBE_PATH = "/";

    /**
     * Appends the trailing slash unless the URL already ends with one.
     */
    public static String probeUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Measures the delay to a URL: a cached result younger than the TTL is delivered
     * at once unless forceRefresh is set, a probe already running for the URL is
     * joined, and otherwise a new probe is started.
     */
    public static DelayRequest getNetworkDelayAsync(String url, boolean forceRefresh, NetworkUtilCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is required");
        }
        DelayRequest request = new DelayRequest(callback);
        // A null URL is treated like an empty one. Trimming makes URLs that differ only by
        // surrounding spaces share a cache entry and a probe.
        String key = url == null ? "" : url.trim();

        synchronized (LOCK) {
            DelayResult cached = CACHE.get(key);
            // forceRefresh skips only the cache; a running probe is still joined. Stale entries
            // stay until the next result overwrites them.
            if (!forceRefresh && cached != null && System.nanoTime() - cached.savedAt < CACHE_TTL_NANOS) {
                request.deliver(cached.delay);
                return request;
            }
            Probe existing = IN_FLIGHT.get(key);
            if (existing != null) {
                existing.subscribers.add(request);
                request.probe = existing;
                return request;
            }
            try {
                Probe probe = new Probe(key);
                Request httpRequest = new Request.Builder()
                        .url(probeUrl(key))
                        .get()
                        .tag(probe)
                        .build();
                // Built under LOCK, so only one client is ever created.
                if (sharedClient == null) {
                    sharedClient = createClient(OkHttpDns.getInstance());
                }
                probe.call = sharedClient.newCall(httpRequest);
                probe.subscribers.add(request);
                request.probe = probe;
                // Registered before the timeout is scheduled and the call enqueued, so a callback
                // that fires at once finds the probe.
                IN_FLIGHT.put(key, probe);

                /*
                 * Answers every subscriber after five seconds even if the call itself
                 * never completes, and cancels the call.
                 */
                probe.timeout = TIMEOUTS.schedule(() -> {
                    // finish() comes first so subscribers get DELAY_TIMEOUT. The onFailure caused
                    // by the cancel then does nothing. If the call already finished, both steps do
                    // nothing.
                    finish(probe, DELAY_TIMEOUT);
                    probe.call.cancel();
                }, TIMEOUT_SECONDS, TimeUnit.SECONDS);

                probe.call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        finish(probe, DELAY_TIMEOUT);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        long delay;
                        try {
                            // Floored at 1 ms so a real measurement is never 0, which delayText
                            // would show as a timeout. For example, 0.4 ms becomes 0 ms after
                            // toMillis and is then raised to 1.
                            long delay1 = Math.max(1, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - probe.startedAt));
                            delay = isHealthyProbe(response.code()) ? delay1 : DELAY_UNAVAILABLE;
                        } finally {
                            // Closed even if reading the code throws, so the probe's connection is
                            // released.
                            response.close();
                        }
                        finish(probe, delay);
                    }
                });
            } catch (IllegalArgumentException e) {
                // A malformed URL is reported as a timeout.
                request.deliver(DELAY_TIMEOUT);
            }
        }
        return request;
    }

    /**
     * Records a probe's result, unless the probe was already finished or cancelled,
     * and hands it to every subscriber still waiting.
     */
    private static void finish(Probe probe, long delay) {
        List<DelayRequest> subscribers;
        synchronized (LOCK) {
            // Runs at most once per probe: whichever of timeout and response comes second, or any
            // call after cancellation, returns here.
            if (IN_FLIGHT.get(probe.url) != probe) {
                return;
            }
            IN_FLIGHT.remove(probe.url);
            // Timeouts and DELAY_UNAVAILABLE are cached for the TTL too.
            CACHE.put(probe.url, new DelayResult(delay));
            if (probe.timeout != null) {
                probe.timeout.cancel(false);
            }
            // Copied so the callbacks run outside LOCK.
            subscribers = new ArrayList<>(probe.subscribers);
            probe.subscribers.clear();
        }
        for (DelayRequest subscriber : subscribers) {
            subscriber.deliver(delay);
        }
    }

    /**
     * 2xx and 3xx answers count as a reachable route.
     */
    public static boolean isHealthyProbe(int code) {
        // Redirects are not followed, so a 3xx answer is measured as reachable.
        return code >= 200 && code < 400;
    }

    private static final class MultiTaskCallback implements NetworkUtilCallback {

        private final CountDownLatch countDownLatch;
        private final long[] delay;

        MultiTaskCallback(long[] delay, CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
            this.delay = delay;
        }

        @Override
        public void getDelayDone(long delay) {
            storeDelayAndRelease(this.delay, countDownLatch, delay);
        }
    }

    private static Thread newTimeoutThread(Runnable body) {
        Thread thread = new Thread(body, "route-timeout");
        // Daemon, so a pending timeout never keeps the process alive.
        thread.setDaemon(true);
        return thread;
    }

    public static void storeDelayAndRelease(long[] delay, CountDownLatch countDownLatch, long value) {
        // Written before countDown, so the thread returning from await sees the value.
        delay[0] = value;
        countDownLatch.countDown();
    }

    /**
     * Red for failures, green below 100 ms, orange otherwise.
     */
    public static String getColorByDelay(long delay) {
        // Both sentinels are negative.
        if (delay < 0) {
            return "#CC3428";
        } else if (delay < 100) {
            return "#70C160";
        } else {
            return "#F0A05E";
        }
    }

    /**
     * Positive milliseconds for measurements; sentinel names otherwise.
     */
    public static String delayText(long delay) {
        // Zero and any other non-positive value that is not DELAY_UNAVAILABLE show the timeout
        // text.
        if (delay > 0) {
            return delay + "ms";
        } else if (delay == DELAY_UNAVAILABLE) {
            return "不可用";
        } else {
            return "超时";
        }
    }
}
