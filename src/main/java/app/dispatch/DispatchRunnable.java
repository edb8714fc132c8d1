/*
 * Runs one of many unrelated deferred actions, picked by the integer kind and applied to the
 * single target object. Callers pair a kind with a target of the type that kind expects; run()
 * casts target to that type, so a mismatched pair fails with ClassCastException only when the task
 * runs. The actions cover several areas: account screens, login-tab layout, cache clearing, server
 * delay checks, preference writes, messaging timeouts, chat and contact UI refreshes, DNS result
 * selection and wallet address deletion. Any kind without its own case finishes a
 * WalletEventActivity.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import androidx.room.InvalidationTracker;

import app.callback.RequestContext;
import app.callbacks.DispatchTask;
import app.callbacks.ServerUrlDelayCallback;
import app.connection.TaskDispatcher;
import app.connection.UserInfoCallback;
import app.network.WalletManager;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountMessageHolder;
import app.route.DnsResolver;
import app.server.ServerConfigUtils;
import app.support.TaskRunnable;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.AddressEditCallback;
import app.wallet.handlers.AddressEditCallback2;
import app.wallet.handlers.PasswordInputDialog;

import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.NetworkUtils;
import com.google.firebase.messaging.ServiceIntentRequest;
import com.google.firebase.messaging.NotificationOpenLogger;
import com.google.firebase.messaging.r_2;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.login.newui.ServerUrlView;
import com.calviro.im.main.MainMinimalistActivity;
import com.calviro.im.profile.newui.ProfileFragment;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletEventActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.component.camera.view.CameraView;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.GroupListNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.TUIContactNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIConversationNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountMessageHolder;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run(). Kinds 0 to 28 have their own cases, and every other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * Typed only as Object. Each case casts it to the type its kind needs, and kinds 0 and 2
     * unwrap it from a RequestContext first.
     */
    public final Object target;

    /**
     * This constructor always builds kind 6, so run() hands the intent to NotificationOpenLogger.logOpen.
     */
    public DispatchRunnable(NotificationOpenLogger handler, Intent intent) {
        this.kind = 6;
        this.target = intent;
    }

    @Override
    public final void run() {
        // Every case returns after its own work, so no case falls through into the next one.
        switch(this.kind) {
            case 0: {
                AccountListActivity activity = (AccountListActivity)((RequestContext)this.target).target;
                int defaultCode = AccountListActivity.DEFAULT_CODE;
                // The dispatcher's second field is used as an ExecutorService, so the TaskRunnable
                // runs off the calling thread. The CallbackDispatcher gets the same code as this
                // kind: 0 here and 2 in the kind-2 case.
                TaskDispatcher dispatcher = activity.helper;
                ((ExecutorService)dispatcher.second).execute(new TaskRunnable(dispatcher, new CallbackDispatcher(activity, 0), 1));
                return;
            }
            case 1: {
                // The database was closed for being idle: the tracker forgets its triggers, so they
                // are set up again when it reopens. Room keeps this step private to the tracker.
                try {
                    java.lang.reflect.Method onAutoClose = InvalidationTracker.class.getDeclaredMethod("onAutoCloseCallback");
                    // The method is not public, so invoke would throw IllegalAccessException
                    // without this call.
                    onAutoClose.setAccessible(true);
                    onAutoClose.invoke(((InvalidationTracker)this.target));
                } catch (ReflectiveOperationException e) {
                    // Any lookup or invocation failure is rethrown unchecked, so it reaches
                    // whichever thread runs this task.
                    throw new IllegalStateException(e);
                }
                return;
            }
            case 2: {
                NewAccountListActivity activity = (NewAccountListActivity)((RequestContext)this.target).target;
                int defaultCode = NewAccountListActivity.DEFAULT_CODE;
                TaskDispatcher dispatcher = activity.helper;
                ((ExecutorService)dispatcher.second).execute(new TaskRunnable(dispatcher, new CallbackDispatcher(activity, 2), 1));
                return;
            }
            case 3: {
                NewLoginActivity activity = (NewLoginActivity)this.target;
                int defaultMode = NewLoginActivity.DEFAULT_MODE;
                // getWidth is 0 until the tab row has been laid out. A zero width skips the resize
                // and leaves the slider unchanged.
                int tabsWidth = activity.findViewById(R.id.top_tabs).getWidth();
                if(tabsWidth > 0) {
                    ViewGroup.LayoutParams layoutParams = activity.tabSlider.getLayoutParams();
                    // The slider takes half of the row width minus 8dp. For example, a 400px row
                    // at density 2.0 gives (400 − 16) / 2 = 192px, and integer division drops any
                    // remainder.
                    layoutParams.width = (tabsWidth - ((int)(activity.getResources().getDisplayMetrics().density * 8.0f))) / 2;
                    activity.tabSlider.setLayoutParams(layoutParams);
                    // On the login tab the slider sits at x = 0. On the other tab it moves right
                    // by one slider width, which places it over the second half of the row.
                    activity.tabSlider.setTranslationX((activity.isLoginTab ? 0.0f : ((float)layoutParams.width)));
                }
                return;
            }
            case 4: {
                NewOtherSettingActivity activity = (NewOtherSettingActivity)this.target;
                ExecutorService executor = NewOtherSettingActivity.backgroundExecutor;
                // The toast is shown before the finishing check, so it appears even if the
                // activity is going away.
                ToastUtil.toastShortMessage("\u7f13\u5b58\u5df2\u6e05\u7406");
                if(activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Each run increments requestSeq on the activity and passes the new value to the
                // background task, along with the application context rather than the activity.
                int seq = ++activity.requestSeq;
                Context appContext = activity.getApplicationContext();
                NewOtherSettingActivity.backgroundExecutor.execute(new DispatchTask(activity, appContext, seq, 0));
                return;
            }
            case 5: {
                ServerUrlView view = (ServerUrlView)this.target;
                int state = ServerUrlView.defaultState;
                // The delay to the current server URL is measured asynchronously, and the result
                // is delivered to ServerUrlDelayCallback, which is bound to this view.
                NetworkUtils.getNetworkDelay(ServerConfigUtils.getCurrentServerUrl(), new ServerUrlDelayCallback(view));
                return;
            }
            case 6: {
                NotificationOpenLogger.logOpen(((Intent)this.target));
                return;
            }
            case 7: {
                r_2 prefsQueue = (r_2)this.target;
                // Holding the deque's monitor keeps any other code that locks the same deque from
                // changing it during iteration.
                synchronized(((ArrayDeque)prefsQueue.d)) {
                    SharedPreferences.Editor editor = ((SharedPreferences)prefsQueue.c).edit();
                    String key = (String)prefsQueue.a;
                    StringBuilder builder = new StringBuilder();
                    // Each item is followed by separator b, so the stored string ends with a
                    // trailing separator. Items "x" and "y" with separator "," give "x,y,", and an
                    // empty deque stores "".
                    for(String item : (ArrayDeque<String>)prefsQueue.d) {
                        builder.append(item);
                        builder.append((String)prefsQueue.b);
                    }
                    // commit() writes synchronously on the thread running this task, and its
                    // boolean result is ignored.
                    editor.putString(key, builder.toString()).commit();
                }
                return;
            }
            case 8: {
                ServiceIntentRequest timeoutHandler = (ServiceIntentRequest)this.target;
                // Logs the intent's action, then completes the request's completion with a null
                // result instead of waiting any longer.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + timeoutHandler.intent.getAction() + " Releasing WakeLock.");
                timeoutHandler.completion.trySetResult(null);
                return;
            }
            case 9: {
                // Kinds 9 to 19 each pass the target to a single method of its own class and add
                // no logic here.
                com.netease.nis.captcha.a_2.a(((com.netease.nis.captcha.a_2)this.target));
                return;
            }
            case 10: {
                ((WSwitch)this.target).notifyCheckedChanged();
                return;
            }
            case 11: {
                ChatView.a(((ChatView)this.target));
                return;
            }
            case 12: {
                CameraView.a(((CameraView)this.target));
                return;
            }
            case 13: {
                com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView.a(((com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView)this.target));
                return;
            }
            case 14: {
                ChatPresenter.c(((ChatPresenter)this.target));
                return;
            }
            case 15: {
                GroupListNewUIActivity.d(((GroupListNewUIActivity)this.target));
                return;
            }
            case 16: {
                ((TUIContactNewUIFragment)this.target).refreshAccountBinding();
                return;
            }
            case 17: {
                ((TUIConversationNewUIFragment)this.target).updateSkeleton();
                return;
            }
            case 18: {
                ConversationPresenter.c(((ConversationPresenter)this.target));
                return;
            }
            case 19: {
                OfficialAccountMessageHolder.b(((OfficialAccountMessageHolder)this.target));
                return;
            }
            case 20: {
                MainMinimalistActivity activity = (MainMinimalistActivity)this.target;
                WeakReference ref = MainMinimalistActivity.instanceRef;
                // The task can run after the activity has started finishing or has been destroyed,
                // and in that case the UI refresh is skipped.
                if(activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.refreshUi();
                return;
            }
            case 21: {
                ((ProfileFragment)this.target).loadUserInfo();
                return;
            }
            case 22: {
                ((Disposable)this.target).dispose();
                return;
            }
            case 23: {
                DnsResolver resolver = (DnsResolver)this.target;
                // The closed check and the result scan both run under the resolver's lock, so
                // finish is not reached once closed is seen as true.
                synchronized(resolver) {
                    if(resolver.closed) {
                        return;
                    }
                    // Picks the lowest index below count whose list is non-empty. For results
                    // [null, [], [a]], this calls finish(2, [a]). When no list qualifies,
                    // finish(-1, empty list) is called instead.
                    for(int i = 0; i < resolver.count; ++i) {
                        List list = (List)resolver.results.get(i);
                        if(list != null && !list.isEmpty()) {
                            resolver.finish(i, list);
                            return;
                        }
                    }
                    resolver.finish(-1, new ArrayList());
                    return;
                }
            }
            case 24: {
                // The anonymous subclass overrides nothing, so UserInfoCallback's own behaviour
                // handles the quiet user-info fetch.
                UserInfoCallback userInfoCallback = new UserInfoCallback() {};
                HttpClient.getCurrUserInfoQuietly(userInfoCallback, 0);
                return;
            }
            case 25: {
                ((PasswordInputDialog)this.target).focusInput();
                return;
            }
            case 26: {
                WalletAddressEditActivity activity = (WalletAddressEditActivity)this.target;
                JsonObject entry = activity.entry;
                // Nothing is sent when no entry is loaded or a request is already in progress.
                if(entry != null) {
                    if(!activity.busy) {
                        Integer version = JsonHelper.getInteger(entry, "version");
                        // Without a version, no delete is sent and the address names are reloaded
                        // instead.
                        if(version == null) {
                            activity.loadAddressNames();
                            return;
                        }
                        // The body serialises to a single field, for example
                        // {"expectedVersion":3}.
                        Map body = new LinkedHashMap();
                        body.put("expectedVersion", version);
                        StringBuilder path = new StringBuilder();
                        path.append("/me/withdrawal-addresses/");
                        JsonObject current = activity.entry;
                        // The path is the prefix followed by the id from the current entry, so an
                        // id of 42 gives /me/withdrawal-addresses/42.
                        path.append((current == null ? null : OrderFormatter.getAddressId(current)));
                        ApiRequest request = new ApiRequest("DELETE", path.toString(), JsonHelper.GSON.toJson(body));
                        // A new random UUID is generated on each run, so every delete sent from
                        // this case carries its own idempotency key.
                        request.idempotencyKey = UUID.randomUUID().toString();
                        // busy is set before the request starts, so running this kind again before
                        // it is cleared stops at the busy check.
                        activity.setBusy(true);
                        WalletManager.getInstance().request(new AddressEditCallback2(request, 1), new ActivityRefreshListener(activity), new AddressEditCallback(activity));
                        return;
                    }
                }
                return;
            }
            case 27: {
                WalletBaseActivity activity = (WalletBaseActivity)this.target;
                int initial = WalletBaseActivity.INITIAL;
                // Teardown happens only while the activity is alive: hide, clear the content
                // views, dismiss the shared progress dialog, then finish.
                if(activity.isAlive()) {
                    activity.onHide();
                    activity.contentLayout.removeAllViews();
                    ViewUtils.dismissProgressDialog();
                    activity.finish();
                }
                return;
            }
            case 28: {
                WalletDepositActivity activity = (WalletDepositActivity)this.target;
                int defaultCode = WalletDepositActivity.DEFAULT_CODE;
                activity.queryDepositStatus();
                return;
            }
            // Any kind without its own case treats target as a WalletEventActivity and finishes
            // it.
            default: {
                ((WalletEventActivity)this.target).finish();
            }
        }
    }

    /**
     * Used for every kind except 6. The caller must supply a target whose runtime type matches
     * what run() casts to for that kind.
     */
    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
