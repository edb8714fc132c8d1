/*
 * Adapts a RouteListCallback to route selection: when routes finish loading, it queues a
 * DelegateTask on RouteManager.routeExecutor, with success as the flag that picks between the
 * loaded list and the defaults.
 */
package app.route;

import java.util.ArrayList;

/** 线路列表加载完成后，在 routeExecutor 上执行 DelegateTask 进行选路。 */
public final class ListenerDispatcher implements RouteListCallback {

    public final int mode;
    public final RouteRequest listener;

    public ListenerDispatcher(RouteRequest listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onRoutesLoaded(boolean success, ArrayList routes) {
        // mode 0 maps to task kind 0 and every other mode maps to kind 1.
        switch (mode) {
        case 0:
            RouteManager.routeExecutor.execute(new DelegateTask(0, listener, routes, success));
            return;
        default:
            RouteManager.routeExecutor.execute(new DelegateTask(1, listener, routes, success));
            return;
        }
    }
}
