/*
 * Turns the routes gathered from remote sources into the stored route list, keeps route ids stable
 * and keeps the selected route present, then reports to a RouteListCallback. Failure is reported
 * with an empty list when the request went inactive or no routes arrived.
 */
package app.route;

import android.text.TextUtils;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.server.ServerConfigUtils;

public final class RouteListMerger implements Consumer {

    public final BooleanSupplier activeCheck;

    public final RouteListCallback callback;


    public RouteListMerger(BooleanSupplier booleanSupplier, RouteListCallback routeListCallback) {
        this.activeCheck = booleanSupplier;
        this.callback = routeListCallback;
    }

    @Override
    public final void accept(Object obj) {
        List list = (List) obj;
        // A request that was cancelled or replaced gets an empty failure result, and nothing is
        // stored.
        if (!this.activeCheck.getAsBoolean()) {
            this.callback.onRoutesLoaded(false, new ArrayList());
            return;
        }
        // No routes: stamp the failure time, which starts the five-minute backoff that
        // RouteManager.requestRoutes checks.
        if (list.isEmpty()) {
            Hawk.put("KEY_ROUTE_LAST_FETCH_FAILURE", Long.valueOf(System.currentTimeMillis()));
            // If no fetch ever succeeded, the built-in defaults are folded into the stored list
            // instead.
            if (((Long) Hawk.get("KEY_GET_URL_LIST_LAST_TIME", 0L)).longValue() <= 0) {
                RouteManager.mergeDefaultRoutes();
            }
            this.callback.onRoutesLoaded(false, new ArrayList());
            return;
        }
        // Zero clears the backoff, because isWithin treats a non-positive timestamp as never.
        Hawk.put("KEY_ROUTE_LAST_FETCH_FAILURE", 0L);
        List<ServerUrlBean> defaultServerUrlList = ServerConfigUtils.getDefaultServerUrlList();
        String trimTrailingSlashes = ServerUrlUtils.trimTrailingSlashes(ServerConfigUtils.getSelectedServerUrl().url);
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ServerUrlBean serverUrlBean = (ServerUrlBean) it.next();
            // Each route gets a random id, but a stored route whose trimmed url equals the fetched
            // url, compared as is, lends its id instead.
            serverUrlBean.id = UUID.randomUUID().toString();
            // keep the id of a known route with the same address
            for (ServerUrlBean serverUrlBean2 : defaultServerUrlList) {
                if (serverUrlBean2 != null && TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(serverUrlBean2.url), serverUrlBean.url)) {
                    serverUrlBean.id = serverUrlBean2.id;
                    break;
                }
            }
            arrayList.add(serverUrlBean);
        }
        boolean found = false;
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            if (TextUtils.equals(((ServerUrlBean) it2.next()).url, trimTrailingSlashes)) {
                found = true;
            }
        }
        // keep the selected route in the list even if the sources dropped it
        if (!found) {
            Iterator it3 = defaultServerUrlList.iterator();
            while (true) {
                if (!it3.hasNext()) {
                    break;
                } else {
                    ServerUrlBean serverUrlBean3 = (ServerUrlBean) it3.next();
                    if (serverUrlBean3 != null && TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(serverUrlBean3.url), trimTrailingSlashes)) {
                        arrayList.add(serverUrlBean3);
                        break;
                    }
                }
            }
        }
        // Overwrites the stored list and stamps the fetch time, which makes the list count as
        // fresh for six hours.
        Hawk.put("KEY_CURR_DEFAULT_SERVER_URL_LIST", arrayList);
        Hawk.put("KEY_GET_URL_LIST_LAST_TIME", Long.valueOf(System.currentTimeMillis()));
        this.callback.onRoutesLoaded(true, arrayList);
    }
}
