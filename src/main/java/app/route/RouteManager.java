/*
 * Chooses which server route the app uses: it gathers candidate routes from remote sources or the
 * stored list, probes their delay in parallel and switches the selected route to the fastest
 * responder. requestRoutes is the entry point; it creates or joins a RouteRequest and queues a
 * RouteFetchTask on a single-thread executor, and that task calls fetchRouteSources and
 * selectRoute. currentRequest and the RouteRequest flags are guarded by lock, and results reach
 * waiting holders through mainHandler. fetchRoutes is a separate path that checks the selected
 * route's delay and hands one result to every caller that queued meanwhile.
 */
package app.route;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.callbacks.DispatchCallback;
import app.dispatch.CallbackDispatcher;
import app.dispatch.DispatchRunnable;
import app.push.ResultDispatcher;
import app.server.ServerConfigUtils;
import app.ui.dialog.DialogHolder;
import app.ui2.BooleanCallback;

import com.chen.apilibrary.bean.MessageEvent;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.MultiTaskCallback;
import com.chen.apilibrary.http.NetworkUtils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public abstract class RouteManager {
    /**
     * Timing windows for an automatic choice, a failure backoff, fetchRoutes' rate limit and the
     * freshness of a fetched list.
     */
    public static final long AUTO_SELECTION_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    public static final long FAILURE_BACKOFF = TimeUnit.MINUTES.toMillis(5);

    public static final long MIN_FETCH_INTERVAL = TimeUnit.MINUTES.toMillis(2);

    public static final long ROUTE_REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(6);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The single running route request, or null; read and replaced only while holding lock.
     */
    public static RouteRequest currentRequest = null;

    public static final Object lock = new Object();

    public static OkHttpClient httpClient;

    /**
     * fetchRoutes state: fetching stays true until notifyCallbacks resets it, and lastFetchTime
     * holds an elapsedRealtime value, not wall-clock time.
     */
    public static boolean fetching = false;

    public static long lastFetchTime = 0;

    public static final ArrayList pendingCallbacks = new ArrayList<>();

    /**
     * One thread each: RouteFetchTask runs one at a time, and source queries share the scheduler
     * with their deadline task.
     */
    public static final ExecutorService routeExecutor = Executors.newSingleThreadExecutor(new ErrorHandler("routes", 0));

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ErrorHandler("route-sources", 0));

    public static final Pattern IP_PATTERN = Pattern.compile("^[0-9.]+$|:");

    public static void cancelCurrent() {
        synchronized (lock) {
            if (currentRequest != null) {
                currentRequest.cancel();
            }
            currentRequest = null;
        }
    }

    /**
     * True only for a past timestamp inside the window: with a five-minute window, a stamp three
     * minutes old gives true, while 0, a stamp six minutes old or one in the future gives false.
     */
    public static boolean isWithin(long timestamp, long window) {
        long currentTimeMillis = System.currentTimeMillis() - timestamp;
        return timestamp > 0 && currentTimeMillis >= 0 && currentTimeMillis < window;
    }

    /**
     * Delay check of the selected route; callers that arrive while a check runs are queued and all
     * receive its single result.
     */
    public static void fetchRoutes(boolean force, final BooleanCallback booleanCallback) {
        if (!fetching) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long lastFetch = lastFetchTime;
            // Unless forced, a new check needs two minutes on the monotonic clock since the
            // previous start: started at 100 s, the next is allowed from 220 s, and an earlier
            // caller gets false at once.
            if (force || lastFetch <= 0 || SystemClock.elapsedRealtime() - lastFetch >= MIN_FETCH_INTERVAL) {
                fetching = true;
                lastFetchTime = elapsedRealtime;
                if (booleanCallback != null) {
                    pendingCallbacks.add(booleanCallback);
                }
                final boolean isGetUrlListByManual = ServerConfigUtils.isGetUrlListByManual();
                ServerUrlBean selectedServerUrl = ServerConfigUtils.getSelectedServerUrl();
                // Copy of the stored defaults, plus the manual list in manual mode, handed to
                // DelayCallback for the follow-up check.
                final ArrayList arrayList = new ArrayList(ServerConfigUtils.getDefaultServerUrlList());
                if (isGetUrlListByManual) {
                    arrayList.addAll(ServerConfigUtils.getServerUrlList());
                }
                if (selectedServerUrl == null || !ServerUrlUtils.isValidHttpUrl(selectedServerUrl.url)) {
                    // Nothing to probe, so release the queue with false right away.
                    notifyCallbacks(false);
                } else {
                    // DelayCallback posts a RouteCheckTask with the measured delay to the main
                    // thread; fetching stays true until notifyCallbacks runs.
                    NetworkUtils.getNetworkDelayAsync(selectedServerUrl.url, true, new DelayCallback(arrayList, selectedServerUrl, isGetUrlListByManual));
                }
            } else if (booleanCallback != null) {
                booleanCallback.accept(false);
            }
        } else if (booleanCallback != null) {
            pendingCallbacks.add(booleanCallback);
        }
    }

    public static void notifyCallbacks(boolean success) {
        fetching = false;
        // The queue is copied and cleared before any callback runs, so a callback that starts a
        // new fetch gets a fresh queue instead of this result.
        ArrayList arrayList = new ArrayList(pendingCallbacks);
        pendingCallbacks.clear();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((Consumer) it.next()).accept(Boolean.valueOf(success));
        }
    }

    /**
     * Adds each built-in default whose url matches no stored route after trailing slashes are
     * trimmed, and writes back only when something was added; stored A with built-in A and B
     * stores A, B.
     */
    public static void mergeDefaultRoutes() {
        List<ServerUrlBean> currentDefaultRoutes = new ArrayList<>(ServerConfigUtils.getDefaultServerUrlList());
        boolean changed = false;
        for (ServerUrlBean serverUrlBean : ServerConfigUtils.getDefaultServerUrls()) {
            boolean missing = true;
            Iterator<ServerUrlBean> it = currentDefaultRoutes.iterator();
            while (it.hasNext()) {
                ServerUrlBean next = it.next();
                if (next != null && TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(next.url), serverUrlBean.url)) {
                    missing = false;
                    break;
                }
            }
            if (missing) {
                currentDefaultRoutes.add(serverUrlBean);
                changed = true;
            }
        }
        if (changed) {
            Hawk.put("KEY_CURR_DEFAULT_SERVER_URL_LIST", currentDefaultRoutes);
        }
    }

    /**
     * Queries four sources through a DnsResolver, each with its own flag and timeout (4000 ms for
     * the first three, 6000 ms for the last); the outcome goes through CallbackDispatcher to a
     * RouteListMerger, which stores it and calls the given callback.
     */
    public static void fetchRouteSources(BooleanSupplier booleanSupplier, RouteListCallback routeListCallback) {
        RouteListMerger routeListMerger = new RouteListMerger(booleanSupplier, routeListCallback);
        List listAsList = Arrays.asList("https://mock.example/api", "https://223.5.5.5/resolve?name=routes.example&type=TXT", "https://1.12.12.12/resolve?name=routes.example&type=TXT", "https://storage.example/api.json");
        List listAsList2 = Arrays.asList(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
        DnsResolver resolver = new DnsResolver(listAsList.size(), scheduler, new DispatchCallback(listAsList, listAsList2, Arrays.asList(4000L, 4000L, 4000L, 6000L), 4), new CallbackDispatcher(routeListMerger, 16));
        // The deadline is scheduled under the resolver's monitor before the first query is sent,
        // so it exists before any query can answer.
        synchronized (resolver) {
            // nothing to query: report an empty result right away
            if (resolver.count == 0) {
                resolver.finish(-1, new ArrayList<>());
                return;
            }
            // overall deadline for all sources
            resolver.pendingTasks.add(resolver.scheduler.schedule(new DispatchRunnable(resolver, 23), resolver.timeoutMs, TimeUnit.MILLISECONDS));
        }
        resolver.sendNextQuery();
    }

    /**
     * Picks the fastest of the given routes and switches to it if the request is still active.
     * With retryWithSources, finding no route triggers one source fetch whose result is selected
     * with retry off, so this runs at most twice per request.
     */
    public static void selectRoute(RouteRequest routeRequest, List<ServerUrlBean> list, boolean retryWithSources) {
        if (routeRequest.isActive()) {
            ServerUrlBean fastest = pickFastest(list);
            // pickFastest can block for up to six seconds, and the request may be cancelled or
            // replaced meanwhile.
            if (!routeRequest.isActive()) {
                return;
            }
            if (fastest == null) {
                if (!retryWithSources) {
                    Log.d("p", "no healthy route, keeping the current one");
                    // Completing with null means no new route is delivered.
                    RouteRequest.complete(routeRequest, null);
                    return;
                } else {
                    fetchRouteSources(new BooleanSupplier() {
                        @Override
                        public boolean getAsBoolean() {
                            return routeRequest.isActive();
                        }
                    }, new RouteListCallback() {
                        @Override
                        public void onRoutesLoaded(boolean success, ArrayList routes) {
                            RouteManager.selectRoute(routeRequest, routes, false);
                        }
                    });
                    return;
                }
            }
            boolean selected = false;
            synchronized (lock) {
                // only switch if nobody changed the route meanwhile
                if (!routeRequest.cancelled && !ServerConfigUtils.isGetUrlListByManual() && TextUtils.equals(routeRequest.initialUrl, ServerConfigUtils.getSelectedServerUrl().url)) {
                    ServerConfigUtils.saveSelectedServerUrl(fastest);
                    selected = true;
                }
            }
            // Stamping the selection time lets requestRoutes skip probing for 30 minutes while the
            // list is also fresh.
            if (selected) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("refresh_server_url"));
                Hawk.put("KEY_ROUTE_LAST_AUTO_SELECTION", Long.valueOf(System.currentTimeMillis()));
                RouteRequest.complete(routeRequest, fastest);
                return;
            }
            // A cancel, manual mode or a route change since the request began wins, so the current
            // route is kept.
            RouteRequest.complete(routeRequest, null);
        }
    }

    /**
     * Probes at most the first 32 valid routes in parallel and returns the one with the smallest
     * positive delay, or null.
     */
    public static ServerUrlBean pickFastest(List<ServerUrlBean> list) {
        ArrayList<ServerUrlBean> arrayList = new ArrayList<>();
        if (list != null) {
            for (ServerUrlBean serverUrlBean : list) {
                if (serverUrlBean != null && ServerUrlUtils.isValidHttpUrl(serverUrlBean.url)) {
                    arrayList.add(serverUrlBean);
                    if (arrayList.size() >= 32) {
                        break;
                    }
                }
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        ArrayList arrayList2 = new ArrayList();
        CountDownLatch countDownLatch = new CountDownLatch(arrayList.size());
        try {
            try {
                Iterator<ServerUrlBean> it = arrayList.iterator();
                while (it.hasNext()) {
                    ServerUrlBean serverUrlBean2 = it.next();
                    // Resets the delay so a value from an earlier probe can't win; routes that
                    // never get a value keep -1 and are skipped below.
                    serverUrlBean2.delay = -1L;
                    arrayList2.add(NetworkUtils.getNetworkDelayAsync(serverUrlBean2.url, new MultiTaskCallback(serverUrlBean2, countDownLatch, 9)));
                }
                // Waits at most six seconds in total, not per route; the wait's result is not
                // checked, so slow routes just stay unmeasured.
                countDownLatch.await(6L, TimeUnit.SECONDS);
            } catch (InterruptedException interrupted) {
                // Restores the interrupt flag and gives up; the finally block still cancels every
                // probe.
                Thread.currentThread().interrupt();
                return null;
            }
        } finally {
            // Runs on both the normal and the interrupted path, cancelling each started probe.
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                ((NetworkUtils.DelayRequest) it3.next()).cancel();
            }
        }
        ServerUrlBean serverUrlBean3 = null;
        for (ServerUrlBean serverUrlBean4 : arrayList) {
            // Strict less-than keeps the first of equal delays: 120, -1, 80, 80 picks the first
            // 80.
            if (serverUrlBean4.delay > 0 && (serverUrlBean3 == null || serverUrlBean4.delay < serverUrlBean3.delay)) {
                serverUrlBean3 = serverUrlBean4;
            }
        }
        return serverUrlBean3;
    }

    /**
     * Returns a RouteRequest whose DialogHolders are each posted a TaskRunnable carrying the
     * chosen route, or null when the route is kept.
     */
    public static RouteRequest requestRoutes(final boolean force, DialogHolder dialogHolder) {
        if (!ServerConfigUtils.isGetUrlListByManual()) {
            boolean urlListFresh = isWithin(((Long) Hawk.get("KEY_GET_URL_LIST_LAST_TIME", 0L)).longValue(), ROUTE_REFRESH_INTERVAL);
            boolean recentFailure = isWithin(((Long) Hawk.get("KEY_ROUTE_LAST_FETCH_FAILURE", 0L)).longValue(), FAILURE_BACKOFF);
            ServerUrlBean selectedServerUrl = ServerConfigUtils.getSelectedServerUrl();
            // Shortcut: with a fresh list, a valid selected route and an automatic choice in the
            // last 30 minutes, return an already completed request with that route; it never
            // becomes currentRequest.
            if (!force && urlListFresh && ServerUrlUtils.isValidHttpUrl(selectedServerUrl.url) && isWithin(((Long) Hawk.get("KEY_ROUTE_LAST_AUTO_SELECTION", 0L)).longValue(), AUTO_SELECTION_INTERVAL)) {
                RouteRequest routeRequest = new RouteRequest(dialogHolder);
                RouteRequest.complete(routeRequest, selectedServerUrl);
                return routeRequest;
            }
            RouteRequest routeRequest2;
            synchronized (lock) {
                // When forced or when no live request exists, any running request is cancelled and
                // a new one is registered as current.
                if (force || currentRequest == null || !currentRequest.isActive()) {
                    if (currentRequest != null) {
                        currentRequest.cancel();
                    }
                    routeRequest2 = new RouteRequest(dialogHolder);
                    currentRequest = routeRequest2;
                } else {
                    // join the request that is already running
                    RouteRequest routeRequest3 = currentRequest;
                    synchronized (lock) {
                        if (dialogHolder != null) {
                            routeRequest3.callbacks.add(dialogHolder);
                        }
                    }
                    return currentRequest;
                }
            }
            // Argument order maps urlListFresh to forceRefresh, recentFailure to lastRouteHealthy
            // and force to recentlySelected: a fresh list probes the stored routes, and a stale
            // one fetches sources unless a failure in the last five minutes occurred without
            // force.
            routeExecutor.execute(new RouteFetchTask(urlListFresh, recentFailure, force, routeRequest2));
            return routeRequest2;
        }
        // Manual mode never switches routes here; a background source fetch runs only when the
        // list is stale and there was no failure in the last five minutes, unless forced.
        boolean urlListFresh = isWithin(((Long) Hawk.get("KEY_GET_URL_LIST_LAST_TIME", 0L)).longValue(), ROUTE_REFRESH_INTERVAL);
        if ((!isWithin(((Long) Hawk.get("KEY_ROUTE_LAST_FETCH_FAILURE", 0L)).longValue(), FAILURE_BACKOFF) || force) && !urlListFresh) {
            fetchRouteSources(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return true;
                }
            }, new ResultDispatcher(16));
        }
        // Returned already completed with null, so callers never wait in manual mode.
        RouteRequest routeRequest4 = new RouteRequest(dialogHolder);
        RouteRequest.complete(routeRequest4, null);
        return routeRequest4;
    }
}
