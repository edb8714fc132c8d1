/*
 * Three-step route check chained across threads; kind is fixed by which constructor is used. Kind
 * 0 takes the tested route's delay: when it is not positive, kind 0 removes the tested route from
 * the candidates and queues kind 1 on routeExecutor; otherwise it reports no change. Kind 1 asks
 * RouteManager.pickFastest for the best remaining route and posts kind 2 to mainHandler. Kind 2
 * logs the result and may save the new route. The chain ends in RouteManager.notifyCallbacks, with
 * true only after a switch.
 */
package app.route;

import android.text.TextUtils;

import com.chen.apilibrary.bean.MessageEvent;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import diagnostics.DiagnosticReports;

import java.io.Serializable;
import java.util.ArrayList;

import app.server.ServerConfigUtils;

/** 线路检查系列任务：筛选其他线路/测速选路/切换线路。多态任务以构造参数区分角色。 */
public final class RouteCheckTask implements Runnable {

    public final ServerUrlBean server;
    public final Serializable payload;
    public final boolean autoSwitch;
    public final int kind;
    public final long delay;

    /**
     * The three constructors differ only in parameter order; this one, with the long first, builds
     * kind 0, so swapping arguments silently selects a different kind.
     */
    public RouteCheckTask(long delay, ArrayList payload, ServerUrlBean server, boolean autoSwitch) {
        this.kind = 0;
        this.delay = delay;
        this.payload = payload;
        this.server = server;
        this.autoSwitch = autoSwitch;
    }

    public RouteCheckTask(ServerUrlBean server, long delay, ServerUrlBean payload, boolean autoSwitch) {
        this.kind = 2;
        this.server = server;
        this.delay = delay;
        this.payload = payload;
        this.autoSwitch = autoSwitch;
    }

    public RouteCheckTask(ArrayList payload, ServerUrlBean server, long delay, boolean autoSwitch) {
        this.kind = 1;
        this.payload = payload;
        this.server = server;
        this.delay = delay;
        this.autoSwitch = autoSwitch;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            ArrayList candidates = (ArrayList) this.payload;
            long oldDelay = this.delay;
            if (oldDelay <= 0) {
                ArrayList otherRoutes = new ArrayList();
                for (Object o : candidates) {
                    ServerUrlBean route = (ServerUrlBean) o;
                    if (route != null && !TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(route.url), ServerUrlUtils.trimTrailingSlashes(server.url))) {
                        otherRoutes.add(route);
                    }
                }
                // The filtered list moves on as kind 1 with the same delay and autoSwitch, and the
                // tested route stays in server for the final log line.
                RouteManager.routeExecutor.execute(new RouteCheckTask(otherRoutes, server, oldDelay, autoSwitch));
                return;
            }
            RouteManager.notifyCallbacks(false);
            return;
        case 1:
            // The result may be null; it is passed through unchanged and kind 2 treats null as no
            // usable route.
            ServerUrlBean best = RouteManager.pickFastest((ArrayList) payload);
            // Posting to mainHandler runs the save, toast and event post on the handler's thread.
            RouteManager.mainHandler.post(new RouteCheckTask(server, delay, best, autoSwitch));
            return;
        default:
            ServerUrlBean newBest = (ServerUrlBean) payload;
            String delayText = NetworkUtils.delayText(delay);
            ServerUrlBean tested = server;
            if (newBest == null) {
                DiagnosticReports.logEvent("线路检查：" + tested.name + " " + delayText + "，其他线路也不可用，保持不变");
                RouteManager.notifyCallbacks(false);
                return;
            } else {
                boolean wasAutoMode = ServerConfigUtils.isGetUrlListByManual();
                boolean autoTrigger = autoSwitch;
                // Switches only when autoSwitch equals isGetUrlListByManual() and the tested route
                // is still the selected one; if the selection changed while testing, it is not
                // overwritten.
                if (autoTrigger == wasAutoMode && TextUtils.equals(tested.url, ServerConfigUtils.getSelectedServerUrl().url)) {
                    ServerConfigUtils.saveSelectedServerUrl(newBest);
                    DiagnosticReports.logEvent("线路检查：" + tested.name + " " + delayText + "，已切换到 " + newBest.name + " " + "(" + NetworkUtils.delayText(newBest.delay) + ")");
                    // With autoSwitch the user gets a toast; otherwise the current time is stored
                    // in Hawk under KEY_ROUTE_LAST_AUTO_SELECTION.
                    if (autoTrigger) {
                        ToastUtil.toastLongMessage("当前线路不可用，已切换到「" + newBest.name + "」");
                    } else {
                        Hawk.put("KEY_ROUTE_LAST_AUTO_SELECTION", System.currentTimeMillis());
                    }
                    // The "refresh_server_url" event is posted before callbacks hear true.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("refresh_server_url"));
                    RouteManager.notifyCallbacks(true);
                    return;
                }
                RouteManager.notifyCallbacks(false);
                return;
            }
    }
}
}
