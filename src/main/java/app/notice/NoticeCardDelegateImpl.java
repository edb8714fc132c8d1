/*
 * Connects the chat UI's notice-card bridge to the app. Opening a notice, the notice center or a
 * notice action starts NoticeActivity, and the other calls load a card's content or the inbox
 * switch. Cached data in NoticeHelper belongs to the API client's current generation object, which
 * is compared by reference. When that object changes, load drops every cached notice and pending
 * callback. A notice fetch stores its callback list in NoticeHelper.pendingCallbacks before
 * sending the GET, so several loads of the same id share one request. The MultiTaskCallback for
 * that request receives the owner and the id.
 */
package app.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.calviro.im.notice.NoticeActivity;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.network.WalletManager;

public final class NoticeCardDelegateImpl implements NoticeCardBridge.Delegate {

    @Override
    public void open(Context context, String noticeId) {
        NoticeActivity.startIfValid(context, noticeId);
    }

    @Override
    public void openCenter(Context context) {
        NoticeActivity.start(context, null, null);
    }

    @Override
    public void act(Context context, String noticeId, int index, String label) {
        // 仅接受合法编号、序号 0/1 且文案存在的动作。
        if (!NoticeCardBridge.validId(noticeId)
                || index < 0 || index > 1 || label == null) {
            return;
        }
        // Id, index and label travel as extras, so NoticeActivity reads the action from these
        // keys.
        Intent intent = new Intent(context, NoticeActivity.class)
                .putExtra("noticeId", noticeId)
                .putExtra("noticeActionIndex", index)
                .putExtra("noticeActionLabel", label);
        // A context that is not an Activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void inboxEnabled(NoticeCardBridge.Flag cb) {
        // 仅当缓存属于当前身份时复用已取得的开关。
        if (WalletManager.getInstance().apiClient.currentGeneration()
                == NoticeHelper.configOwner && NoticeHelper.cachedInboxEnabled != null) {
            cb.on(NoticeHelper.cachedInboxEnabled);
            return;
        }
        // On a miss or a stale owner, loadConfig fetches the flag and passes cb on to that
        // request.
        NoticeHelper.loadConfig(cb);
    }

    @Override
    public void load(String noticeId, NoticeCardBridge.Callback cb) {
        if (!NoticeCardBridge.validId(noticeId)) {
            // An invalid id returns without ever calling cb.
            return;
        }
        // 通知正文按当前身份缓存，身份变化时整体清空。
        Object owner = WalletManager.getInstance().apiClient.currentGeneration();
        // This is a reference comparison, so an equal but distinct generation object still clears
        // everything, including the bridge's own state through forgetAll.
        if (owner != NoticeHelper.cacheOwner) {
            NoticeHelper.noticeCache.evictAll();
            NoticeHelper.pendingCallbacks.clear();
            NoticeCardBridge.forgetAll();
            NoticeHelper.cacheOwner = owner;
        }
        JsonObject hit = NoticeHelper.noticeCache.get(noticeId);
        // A cache hit answers at once and sends no request.
        if (hit != null) {
            cb.show(NoticeHelper.buildCard(hit));
            return;
        }
        // 同编号只发起一次请求：后续回调并入同一个回调列表。
        List<NoticeCardBridge.Callback> pending =
                NoticeHelper.pendingCallbacks.get(noticeId);
        // A request for this id is already in flight, so the callback only joins its list.
        if (pending != null) {
            pending.add(cb);
            return;
        }
        // An ArrayList copy is used because later loads append to this list.
        List<NoticeCardBridge.Callback> list = new ArrayList<>(Collections.singleton(cb));
        NoticeHelper.pendingCallbacks.put(noticeId, list);
        NoticeHelper.request("GET", NoticeHelper.noticePath(noticeId), null, null,
                new MultiTaskCallback(owner, noticeId, 7));
    }
}
