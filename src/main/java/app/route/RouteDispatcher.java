package app.route;

import android.content.Context;
import android.content.Intent;

import app.ui.layout.FinishCallback;
import app.util2.CommonUtils;

import com.calviro.im.notice.NoticeActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

/**
 * Routes a tapped offline push: its "ext" payload opens what it points to (a notice opens the
 * notice page), and the callback learns whether a user is logged in, so the screen that received
 * the push stays (true) or closes (false).
 */
public final class RouteDispatcher {
    private RouteDispatcher() {
    }

    public static void dispatchIntent(Intent intent, FinishCallback callback) {
        dispatch(intent == null ? null : intent.getStringExtra("ext"), callback);
    }

    public static void dispatch(String ext, FinishCallback callback) {
        boolean loggedIn = TUILogin.isUserLogined();
        if (loggedIn) {
            String noticeId = NoticeCardBridge.noticePointer(ext);
            if (noticeId != null) {
                Context context = CommonUtils.fastChatContext;
                NoticeActivity.startIfValid(context, noticeId);
            } else if (ext != null) {
                DemoLog.logInfo("RouteDispatcher", "offline push without a route: " + ext);
            }
        }
        if (callback != null) {
            callback.onResult(loggedIn);
        }
    }
}
