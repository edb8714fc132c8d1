/*
 * Tracks one route selection: the holders waiting for it, the route selected when it began, and
 * whether it was cancelled or finished. After construction its state changes only under
 * RouteManager.lock.
 */
package app.route;

import com.chen.apilibrary.bean.ServerUrlBean;

import java.util.ArrayList;
import java.util.Iterator;

import app.dispatch.TaskRunnable;
import app.server.ServerConfigUtils;
import app.ui.dialog.DialogHolder;

public final class RouteRequest {
    public boolean cancelled;
    public boolean done;
    public final ArrayList<DialogHolder> callbacks = new ArrayList<>();
    /**
     * Captured at construction; selectRoute switches only if the selected url still equals it.
     */
    public final String initialUrl = ServerConfigUtils.getSelectedServerUrl().url;

    public RouteRequest(DialogHolder dialogHolder) {
        if (dialogHolder != null) {
            this.callbacks.add(dialogHolder);
        }
    }

    /**
     * Delivers once: a cancelled or finished request ignores later calls, and holders are posted
     * to the main thread outside the lock.
     */
    public static void complete(RouteRequest routeRequest, ServerUrlBean serverUrlBean) {
        ArrayList arrayList;
        synchronized (RouteManager.lock) {
            if (routeRequest.cancelled || routeRequest.done) {
                return;
            }
            routeRequest.done = true;
            if (RouteManager.currentRequest == routeRequest) {
                RouteManager.currentRequest = null;
            }
            arrayList = new ArrayList(routeRequest.callbacks);
            routeRequest.callbacks.clear();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            RouteManager.mainHandler.post(new TaskRunnable((DialogHolder) it.next(), serverUrlBean, 19));
        }
    }

    public final void cancel() {
        synchronized (RouteManager.lock) {
            this.cancelled = true;
            this.callbacks.clear();
            if (RouteManager.currentRequest == this) {
                RouteManager.currentRequest = null;
            }
        }
    }

    public final boolean isActive() {
        boolean active;
        synchronized (RouteManager.lock) {
            // A request replaced as currentRequest turns inactive, while one never registered
            // stays active only while no other request is current.
            active = !this.cancelled && !this.done && (RouteManager.currentRequest == this || RouteManager.currentRequest == null);
        }
        return active;
    }
}
