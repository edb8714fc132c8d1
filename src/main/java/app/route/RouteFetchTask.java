/*
 * Runs on the route executor and decides where a route request gets its candidates, fetched
 * sources or the stored default list, before handing them to RouteManager.selectRoute.
 */
package app.route;

import app.server.ServerConfigUtils;

public final class RouteFetchTask implements Runnable {

    public final boolean forceRefresh;

    public final boolean lastRouteHealthy;

    public final boolean recentlySelected;

    public final RouteRequest request;

    public RouteFetchTask(boolean force, boolean healthy, boolean recent, RouteRequest request) {
        this.forceRefresh = force;
        this.lastRouteHealthy = healthy;
        this.recentlySelected = recent;
        this.request = request;
    }

    @Override
    public final void run() {
        // Fetched routes are selected with retry off, so an empty fetch ends the request with no
        // switch.
        if (!this.forceRefresh && (!this.lastRouteHealthy || this.recentlySelected)) {
            RouteRequest request = this.request;
            RouteManager.fetchRouteSources(() -> request.isActive(), (success, routes) -> RouteManager.selectRoute(request, routes, false));
        } else {
            // If no stored route answers, selectRoute fetches sources once when recentlySelected
            // is true or lastRouteHealthy is false.
            RouteManager.selectRoute(this.request, ServerConfigUtils.getDefaultServerUrlList(), this.recentlySelected || !this.lastRouteHealthy);
        }
    }
}
