/*
 * Runs one of the jobs picked by switching_field (cases 0 to 13, plus a default for every other
 * value) on three Object slots given at construction. The jobs are: forwarding a Room query to its
 * query callback, measuring a server URL's delay for an adapter row, finishing an intent task,
 * dispatching a log event to its transport backend, updating wallet screens, answering quick-login
 * listeners, and reading or writing users through a DAO. Each case casts the slots to the types it
 * expects, so the caller must pass values that suit the chosen case or run() throws
 * ClassCastException.
 */
package androidx.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.account.AccountAddListener;
import app.backend.TransportBackend;
import app.callbacks.AccountAddCallback;
import app.callbacks.DispatchCallback;
import app.connection.TaskDispatcher;
import app.event.EventData;
import app.event.LogEvent;
import config.RunConfig;
import app.privacy.PrivacyTextBuilder;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.schedule.ScheduleCallback;
import app.serverurl.ui.DelayCallback;
import app.serverurl.ui.ServerUrlViewHolder;
import app.store.LogStore;
import app.trade.ApiException;
import app.trade.OrderFormatter;
import app.transport.TransportConfig;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.EvidenceItem;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.chen.database.dao.UserDao;
import com.chen.database.entity.User;
import com.google.firebase.messaging.EnhancedIntentService;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.calviro.im.login.serverurl.ServerUrlAdapter;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter;

import task.TaskRunner;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * {@link Runnable} that runs one of several small tasks, chosen by {@code switching_field},
 * on the three values it was created with.
 */
public final class e_2 implements Runnable {
    /**
     * Third slot. It holds the query callback in case 1 and the bind-argument array in case 0, and
     * elsewhere a view holder, completion source, event payload, bitmap, error, JSON object,
     * mobile number or result callback.
     */
    public final Object val$queryCallback;
    /**
     * Second slot, usually the thing the case acts on: the SQL string, a server URL bean, an
     * intent, a log event, a token, or a User.
     */
    public final Object val$query;
    /**
     * First slot, the object the case works through: the interceptor database, an adapter, a
     * service, a runner, an activity, a listener, or a TaskDispatcher whose first field is cast to
     * UserDao.
     */
    public final Object val$queryInterceptorDatabase;
    /**
     * Selects the branch in run(). Any value other than 0 to 13, including negatives, reaches the
     * default branch, which deletes a user.
     */
    public final int switching_field;

    /**
     * Parameter order is first slot, query, third slot, then the case; nothing checks that the
     * slots fit the case.
     */
    public e_2(Object val$queryInterceptorDatabase, Object val$query, Object val$queryCallback, int switching_field) {
        this.switching_field = switching_field;
        this.val$queryInterceptorDatabase = val$queryInterceptorDatabase;
        this.val$query = val$query;
        this.val$queryCallback = val$queryCallback;

    }

    @Override
    public void run() {
        switch (this.switching_field){
            case 0:
                // In this case the third slot holds the Object[] of bind arguments, not a
                // callback.
                // The interceptor's query callback is told of the query and its bind arguments;
                // Room keeps that callback private to the interceptor.
                try {
                    java.lang.reflect.Field callbackField = QueryInterceptorDatabase.class.getDeclaredField("queryCallback");
                    callbackField.setAccessible(true);
                    ((RoomDatabase.QueryCallback) callbackField.get(this.val$queryInterceptorDatabase)).onQuery((String) this.val$query, java.util.Arrays.asList((Object[]) this.val$queryCallback));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case 1:
                // The database's query callback is told of a query that has no bind arguments.
                ((RoomDatabase.QueryCallback) this.val$queryCallback).onQuery((String) this.val$query, java.util.Collections.emptyList());
                break;
            case 2: {
                ServerUrlAdapter adapter = (ServerUrlAdapter) this.val$queryInterceptorDatabase;
                ServerUrlBean bean = (ServerUrlBean) this.val$query;
                ServerUrlViewHolder holder = (ServerUrlViewHolder) this.val$queryCallback;
                // DelayCallback is given the adapter and holder, so the delay reported for
                // bean.url can be tied back to that row.
                NetworkUtils.getNetworkDelay(bean.url, new DelayCallback(adapter, holder));
                break;
            }
            case 3: {
                EnhancedIntentService service = (EnhancedIntentService) this.val$queryInterceptorDatabase;
                Intent intent = (Intent) this.val$query;
                TaskCompletionSource handler = (TaskCompletionSource) this.val$queryCallback;
                // The finally sets a null result on the completion source even when handleIntent
                // throws, so its task still completes. The exception then propagates out of run().
                try {
                    service.handleIntent(intent);
                } finally {
                    handler.setResult(null);
                }
                break;
            }
            case 4:
                ChatProvider.d((ChatProvider) this.val$queryInterceptorDatabase, (String) this.val$query, (String) this.val$queryCallback);
                break;
            case 5:
                MessageAdapter.forwardRowsInserted((MessageAdapter) this.val$queryInterceptorDatabase, (List) this.val$query, (List) this.val$queryCallback);
                break;
            case 6: {
                TaskRunner runner = (TaskRunner) this.val$queryInterceptorDatabase;
                LogEvent event = (LogEvent) this.val$query;
                // The backend name carried by the event is the key into runner.cache.
                String backendName = event.backendName;
                EventData eventData = (EventData) this.val$queryCallback;
                Logger logger = TaskRunner.LOG;
                try {
                    TransportBackend backend = runner.cache.get(backendName);
                    // When the name is not registered, the event is only logged and is never
                    // decorated or dispatched.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The backend decorates the payload first; the DispatchCallback then
                        // carries runner, event and decorated data, and it is queued by executing
                        // it on the runner's config cast to LogStore.
                        EventData decorated = ((TransportConfig) backend).decorate(eventData);
                        RunConfig store = runner.config;
                        DispatchCallback callback = new DispatchCallback(runner, event, decorated, 5);
                        ((LogStore) store).execute(callback);
                    }
                } catch (Exception e) {
                    // Any exception from lookup, decoration or scheduling is reduced to a log
                    // line, so run() returns normally.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                break;
            }
            case 7: {
                WalletTradeCaseActivity activity = (WalletTradeCaseActivity) this.val$queryInterceptorDatabase;
                EvidenceItem item = (EvidenceItem) this.val$query;
                Bitmap bitmap = (Bitmap) this.val$queryCallback;
                // Only fill in the image if the item is still shown and has none yet
                if (activity.isAlive() && activity.evidenceItems.contains(item) && item.thumbnail == null) {
                    item.thumbnail = bitmap;
                    // The whole evidence list is re-rendered so the newly attached thumbnail
                    // appears.
                    activity.renderEvidence();
                }
                break;
            }
            case 8: {
                WalletWithdrawActivity activity = (WalletWithdrawActivity) this.val$queryInterceptorDatabase;
                String response = (String) this.val$query;
                ApiException error = (ApiException) this.val$queryCallback;
                // A non-null message built from the response and activity.minWithdraw wins over
                // the ApiException: it is shown in a confirm dialog, and the error is shown only
                // when the message is null.
                String message = OrderFormatter.getMinWithdrawMessage(response, activity.minWithdraw);
                if (message != null) {
                    ViewUtils.showConfirmDialog(activity, null, message, null, null);
                } else {
                    activity.showError(error);
                }
                break;
            }
            case 9: {
                QuickLoginTokenListener listener = (QuickLoginTokenListener) this.val$queryInterceptorDatabase;
                String token = (String) this.val$query;
                JSONObject object = (JSONObject) this.val$queryCallback;
                // With a null listener the result is dropped; otherwise the JSON is serialized and
                // passed through PrivacyTextBuilder.encode before delivery.
                if (listener != null) {
                    listener.onGetTokenSuccess(token, PrivacyTextBuilder.encode(object.toString()));
                }
                break;
            }
            case 10: {
                QuickLoginPreMobileListener listener = (QuickLoginPreMobileListener) this.val$queryInterceptorDatabase;
                String token = (String) this.val$query;
                String mobileNumber = (String) this.val$queryCallback;
                if (listener != null) {
                    listener.onGetMobileNumberSuccess(token,
                            TextUtils.isEmpty(mobileNumber) ? "\u8054\u901a\u65e0\u6cd5\u76f4\u63a5\u83b7\u53d6\u63a9\u7801"
                            : mobileNumber);
                }
                break;
            }
            case 11:
                ((TaskDispatcher) this.val$queryCallback)
                        .saveUser(((UserDao) ((TaskDispatcher) this.val$queryInterceptorDatabase).first)
                        .findUserByLoginPassword((String) val$query));
                break;
            case 12:
                ((UserDao) ((TaskDispatcher) this.val$queryInterceptorDatabase).first).insert(((User) this.val$query).withoutPassword());
                ((AccountAddCallback) this.val$queryCallback).onResult(((User) this.val$query));
                break;
            case 13:
                ((UserDao) ((TaskDispatcher) this.val$queryInterceptorDatabase).first).update(((User) this.val$query).withoutPassword());
                ((AccountAddCallback) this.val$queryCallback).onResult(((User) this.val$query));
                break;
            default:
                AccountAddListener listener = (AccountAddListener) this.val$queryCallback;
                ((UserDao) ((TaskDispatcher) this.val$queryInterceptorDatabase).first).delete(((User) val$query));
                if (listener != null) {
                    listener.onResult(((User) val$query));
                }
                break;

        }

    }

    /**
     * Shortcut for event dispatch: fixes case 6 and places eventData in the third slot, where case
     * 6 reads it.
     */
    public e_2(TaskRunner runner, LogEvent event, ScheduleCallback callback, EventData eventData) {
        this.switching_field = 6;
        this.val$queryInterceptorDatabase = runner;
        this.val$query = event;
        this.val$queryCallback = eventData;
    }

}
