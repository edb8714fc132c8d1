/*
 * Entry point for a tapped offline push. Only when a user is logged in is the ext text tried,
 * first as a notice pointer and then as chat JSON, and it is logged when neither matches. The
 * callback is told the login state after routing, whether or not anything opened.
 */
package app.route;

import android.content.Context;
import android.content.Intent;

import app.ui.layout.FinishCallback;
import app.util2.CommonUtils;

import com.calviro.im.notice.NoticeActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.tuicontact.newui.util.NewUIContactStartChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes a tapped offline push: its "ext" payload opens what it points to (a notice opens the
 * notice page, a chat message its chat), and the callback learns whether a user is logged in, so the screen that received
 * the push stays (true) or closes (false).
 */
public final class RouteDispatcher {
    private RouteDispatcher() {
    }

    public static void dispatchIntent(Intent intent, FinishCallback callback) {
        // A null intent is passed on as a null ext.
        dispatch(intent == null ? null : intent.getStringExtra("ext"), callback);
    }

    public static void dispatch(String ext, FinishCallback callback) {
        boolean loggedIn = TUILogin.isUserLogined();
        if (loggedIn) {
            String noticeId = NoticeCardBridge.noticePointer(ext);
            if (noticeId != null) {
                Context context = CommonUtils.fastChatContext;
                NoticeActivity.startIfValid(context, noticeId);
            } else if (!openChat(ext) && ext != null) {
                DemoLog.logInfo("RouteDispatcher", "offline push without a route: " + ext);
            }
        }
        // The callback runs even when nothing was routed, and gets false when no user is logged
        // in.
        if (callback != null) {
            callback.onResult(loggedIn);
        }
    }

    /** A push of a chat message names its chat ({chatType 1 or 2, chatId, chatName}): the chat opens. */
    private static boolean openChat(String ext) {
        try {
            // A null ext is parsed as "", which throws JSONException and returns false.
            JSONObject chat = new JSONObject(ext == null ? "" : ext);
            int chatType = chat.optInt("chatType");
            String chatId = chat.optString("chatId");
            // A missing chatType reads as 0 and fails the check. For example,
            // {"chatType":3,"chatId":"a"} returns false and is then logged by dispatch.
            if (chatId.isEmpty() || chatType != 1 && chatType != 2) {
                return false;
            }
            // Without a chatName, the chat id is used as the chat's title.
            NewUIContactStartChatUtils.startChatActivity(chatId, chatType, chat.optString("chatName", chatId), null);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
