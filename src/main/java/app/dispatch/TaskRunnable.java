/*
 * Holds a target object, an argument and an integer kind, and when run casts both to the types the
 * chosen case expects and does that case's one action. The actions range from refreshing list
 * adapters and drawing gradient text to clearing caches, starting wallet requests, completing task
 * sources and checking a downloaded update package. Callers build the instance with the pair that
 * matches the kind and hand it to an executor or handler, so the caller decides which thread the
 * work runs on. Cases share no state beyond the three final fields, and any kind outside 0 to 28
 * falls into the update-package check.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.TransactionExecutor;

import app.callbacks.DispatchCallback;
import app.callbacks.MiscTask;

import app.main.support.SoundPlayer;

import app.storage.ChatStorageUtils;

import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.ApiCallback;
import app.trade.ApiQuote;
import app.trade.HttpRequest;
import app.trade.JsonHelper;
import app.trade.WalletClient;

import app.server.ServerConfigUtils;

import app.ui.dialog.DialogHolder;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.UpdateDialog;

import app.ui.layout.ViewUtils;

import app.support.DownloadListener;

import app.common2.TaskCallback;

import app.update.AppConfig;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ExchangeQuoteCallback;
import app.wallet.handlers.ReceivingMethodDeleteTask;
import app.wallet.handlers.ReceivingMethodQuoteTask;

import diagnostics.DiagnosticReports;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import app.account.AccountTypes;

import app.network.WalletManager;

import com.bumptech.glide.Glide;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.login.account.AccountAdapter;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountAdapter;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.login.newui.ServerUrlAdapterNew;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupChatFragment;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ServerUrlDialog;
import com.tencent.qcloud.tuikit.tuichat.component.camera.view.CameraInterface;
import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.bean.OfficialAccountInfo;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountInfoActivity;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountListActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on a target and an argument.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Picks the case in run(); any value without its own case, including negatives, takes the
     * default branch, which expects a download listener and a file.
     */
    public final int kind;
    /**
     * Cast in run() to the type the chosen case needs, so a target that does not match the kind
     * throws ClassCastException when the task runs, not when it is built.
     */
    public final Object target;
    /**
     * Second operand, cast per case like target; in case 17 the roles are swapped, with the string
     * as target and the activity as argument.
     */
    public final Object argument;

    /**
     * Takes target and argument before kind; the pair must match the types that case kind casts to
     * in run().
     */
    public TaskRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The locals below are shared scratch values: result starts at 0 and serves as a loop
        // index in cases 6 and 24, as the false value in case 19 and as the pass flag in the
        // default branch.
        int kind = this.kind;
        String nullValue = null;
        int result = 0;
        // Stays 1 unless the update-package check finds a mismatch; only the default branch reads
        // it.
        int valid = 1;
        Object argumentValue = argument;
        Object targetValue = target;
        switch (kind) {
            // Swaps the account list into the adapter and redraws every row; the adapter keeps the
            // same list object rather than a copy.
            case 0:
                {
                    AccountListActivity activity = (AccountListActivity) targetValue;
                    List list = (List) argumentValue;
                    AccountAdapter adapter = activity.adapter;
                    adapter.users = list;
                    adapter.notifyDataSetChanged();
                    return;
                }
            // Hands the loaded typeface to the font callback that asked for it.
            case 1:
                ((ResourcesCompat.FontCallback) targetValue).onFontRetrieved((Typeface) argumentValue);
                return;
            // Tells the invalidation tracker's observers that the tables named in the string array
            // have changed.
            case 2:
                ((MultiInstanceInvalidationClient) targetValue).getInvalidationTracker().notifyObserversByTableNames((String[]) argumentValue);
                return;
            // The finally block makes the executor move on to its next queued task even when this
            // one throws, so one failing task cannot stall the queue.
            case 3:
                try {
                    ((Runnable) targetValue).run();
                } finally {
                    ((TransactionExecutor) argumentValue).scheduleNext();
                }
                return;
            // Same as case 0, but for the newer account list screen and adapter.
            case 4:
                {
                    NewAccountListActivity activity = (NewAccountListActivity) targetValue;
                    List list = (List) argumentValue;
                    NewAccountAdapter adapter = activity.adapter;
                    adapter.users = list;
                    adapter.notifyDataSetChanged();
                    return;
                }
            case 5:
                {
                    NewLoginActivity activity = (NewLoginActivity) targetValue;
                    TextView view = (TextView) argumentValue;
                    int defaultMode = NewLoginActivity.DEFAULT_MODE;
                    // The gradient runs from x 0 to the measured text width, so the three colours
                    // span exactly the text; for text 120 px wide the middle colour sits near 60
                    // px, and CLAMP repeats the edge colours past either end.
                    float measureText = view.getPaint().measureText(view.getText().toString());
                    LinearGradient gradient = new LinearGradient(0.0F, 0.0F, measureText, 0.0F,
                            new int[]{ContextCompat.getColor(activity, R.color.auth_grad_start),
                            ContextCompat.getColor(activity, R.color.auth_grad_center),
                            ContextCompat.getColor(activity, R.color.auth_grad_end)}, null, Shader.TileMode.CLAMP);
                    view.getPaint().setShader(gradient);
                    // Setting a shader does not redraw on its own, so the view is invalidated to
                    // repaint the text with the gradient.
                    view.invalidate();
                    return;
                }
            case 6:
                {
                    NewOtherSettingActivity activity = (NewOtherSettingActivity) targetValue;
                    Context context = (Context) argumentValue;
                    ExecutorService executor = NewOtherSettingActivity.backgroundExecutor;
                    // Glide's disk cache clear blocks on file work, so this case has to run off
                    // the main thread.
                    Glide.get(context).clearDiskCache();
                    if (DiagnosticReports.appContext != null) {
                        try {
                            // get() waits until the diagnostics task has finished before the log
                            // entry is written; any failure or interruption is ignored so the rest
                            // of the clean-up still runs.
                            DiagnosticReports.executor.submit(new MiscTask(6)).get();
                        } catch (Exception e1) {}
                        DiagnosticReports.logEvent("\u6e05\u7406\u7f13\u5b58\uff1a\u5df2\u6e05\u9664\u8bca\u65ad\u8bb0\u5f55\u4e0e\u8f83\u65e9\u7684\u804a\u5929 SDK \u65e5\u5fd7");
                    }
                    // After the log clean-up, each media directory returned by the storage helper
                    // is emptied in turn.
                    ChatStorageUtils.cleanExpiredLogs(context, 1);
                    ArrayList list = ChatStorageUtils.getMediaDirs(context);
                    int size = list.size();
                    int mediaIndex = 0;
                    while (mediaIndex < size) {
                        Object item = list.get(mediaIndex);
                        mediaIndex++;
                        ChatStorageUtils.clearDirectory((File) item);
                    }
                    File photoCacheDir = Glide.getPhotoCacheDir(context);
                    File[] files = context.getCacheDir().listFiles();
                    if (files != null) {
                        int length = files.length;
                        // Keep compiled code, the image cache and the diagnostics folder.
                        for (; result < length; result++) {
                            File file = files[result];
                            if (!file.getName().startsWith("oat") && !file.equals(photoCacheDir)
                                    && !file.getName().equals("wq-diagnostics")) {
                                // Directories are emptied first because File.delete does not
                                // remove a directory that still has entries.
                                if (file.isDirectory()) {
                                    ChatStorageUtils.clearDirectory(file);
                                }
                                file.delete();
                            }
                        }
                    }
                    ChatStorageUtils.clearDirectory(context.getExternalCacheDir());
                    // The slow clean-up above runs where this task was posted; only the follow-up
                    // step is posted back to the activity's main handler.
                    activity.mainHandler.post(new DispatchRunnable(activity, 4));
                    return;
                }
            case 7:
                {
                    ServerUrlListActivityNew activity = (ServerUrlListActivityNew) targetValue;
                    ArrayList list = (ArrayList) argumentValue;
                    WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
                    // Skips all work once the screen is closing, so no ping tasks start for an
                    // adapter that is about to go away.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ServerUrlAdapterNew adapter = activity.adapter;
                        HashMap pingStartByUrl = adapter.pingStartByUrl;
                        HashMap pingTaskByUrl = adapter.pingTaskByUrl;
                        // While the user has a selection in progress the list and its ping tasks
                        // are left alone, but the adapter is still refreshed below.
                        if (!adapter.hasSelection) {
                            // Copies the new list so later changes to the caller's list do not
                            // reach the adapter.
                            adapter.items = new ArrayList<>(list);
                            ServerUrlBean bean = ServerConfigUtils.getSelectedServerUrl();
                            adapter.selectedUrlId = bean != null ? bean.id : nullValue;
                            HashSet urls = new HashSet<>();
                            ArrayList current = adapter.items;
                            int size = current.size();
                            int j = 0;
                            while (j < size) {
                                Object item = current.get(j);
                                j++;
                                urls.add(((ServerUrlBean) item).url);
                            }
                            // Cancel delay checks for servers no longer listed.
                            ArrayList keys = new ArrayList<>(pingTaskByUrl.keySet());
                            int keyCount = keys.size();
                            int k = 0;
                            while (k < keyCount) {
                                Object item = keys.get(k);
                                k++;
                                String url = (String) item;
                                if (!urls.contains(url)) {
                                    ((NetworkUtils.DelayRequest) pingTaskByUrl.remove(url)).cancel();
                                    pingStartByUrl.remove(url);
                                }
                            }
                            adapter.delayByUrl.keySet().retainAll(urls);
                            // Start delay checks for newly listed servers.
                            for (String url : (HashSet<String>) urls) {
                                if (pingTaskByUrl.containsKey(url)) {
                                    continue;
                                }
                                Object token = new Object();
                                pingStartByUrl.put(url, token);
                                pingTaskByUrl.put(url, NetworkUtils.getNetworkDelayAsync(url, new DispatchCallback(adapter, url, token, 0)));
                            }
                        }
                        // Runs whether or not the list was replaced, so the rows always show
                        // current delay values.
                        activity.adapter.notifyDataSetChanged();
                    }
                    return;
                }
            case 8:
                {
                    FirebaseMessaging messaging = (FirebaseMessaging) targetValue;
                    TaskCompletionSource handler = (TaskCompletionSource) argumentValue;
                    try {
                        // Tasks.await blocks until the token task ends, so this case must not run
                        // on the main thread; the token or the failure is passed to the completion
                        // source.
                        handler.setResult(Tasks.await(messaging.getToken()));
                    } catch (Exception e1) {
                        handler.setException(e1);
                    }
                    return;
                }
            case 9:
                {
                    ImageDownload message = (ImageDownload) targetValue;
                    TaskCompletionSource handler = (TaskCompletionSource) argumentValue;
                    try {
                        // The image download blocks on this thread; its result or any exception
                        // completes the task source, so waiting callers are always released.
                        handler.setResult(message.blockingDownload());
                    } catch (Exception e1) {
                        handler.setException(e1);
                    }
                    return;
                }
            case 10:
                // Forwards the target and the string to the static helper on the captcha class.
                com.netease.nis.captcha.h_2.f((com.netease.nis.captcha.h_2) targetValue, (String) argumentValue);
                return;
            case 11:
                // Forwards the fragment and the expiry-check request to the fragment's static
                // helper.
                TUIGroupChatFragment.n((TUIGroupChatFragment) targetValue, (GroupExpiryCheck.Request) argumentValue);
                return;
            case 12:
                // Forwards the dialog and the url string to showUrlDelay.
                ServerUrlDialog.showUrlDelay((ServerUrlDialog) targetValue, (String) argumentValue);
                return;
            case 13:
                // Forwards the camera interface and the stop-record callback to its static helper.
                CameraInterface.a((CameraInterface) targetValue, (CameraInterface.StopRecordCallback) argumentValue);
                return;
            case 14:
                // Hands the expiry-check request to the newer fragment's timeout handler.
                com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment.onExpiryCheckTimeout((com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment) targetValue,
                        (GroupExpiryCheck.Request) argumentValue);
                return;
            case 15:
                // Forwards the presenter and the string to the presenter's static helper.
                ConversationPresenter.a((ConversationPresenter) targetValue, (String) argumentValue);
                return;
            case 16:
                // Forwards the activity and the account info to the activity's static helper.
                OfficialAccountInfoActivity.h((OfficialAccountInfoActivity) targetValue, (OfficialAccountInfo) argumentValue);
                return;
            case 17:
                // Passes the string first and the activity second, matching the order of the
                // fields in this case.
                OfficialAccountListActivity.d((String) targetValue, (OfficialAccountListActivity) argumentValue);
                return;
            case 18:
                {
                    // Plays the sound named by the string argument using the given context.
                    SoundPlayer.play((Context) targetValue, (String) argumentValue);
                    return;
                }
            case 19:
                {
                    DialogHolder holder = (DialogHolder) targetValue;
                    ServerUrlBean bean = (ServerUrlBean) argumentValue;
                    LoadingDialog loadingDialog = holder.dialog;
                    // A null bean yields result's value 0, so the posted task gets false; any bean
                    // gives true.
                    int hasBean = bean != null ? 1 : result;
                    // The result is posted to the loading dialog's own handler, so the dialog is
                    // only touched from that handler's thread.
                    loadingDialog.handler.post(new com.tencent.qcloud.tuikit.timcommon.util.c_2(loadingDialog, hasBean != 0, 3));
                    return;
                }
            case 20:
                {
                    WalletClient client = (WalletClient) targetValue;
                    // Cancels the transport's calls with the argument as tag, then tells every
                    // listener the state changed.
                    client.transport.cancelByTag(argumentValue);
                    // The listener list is copy-on-write, so a listener that adds or removes
                    // listeners during onChanged does not break this loop.
                    for (ApiCallback callback : (CopyOnWriteArrayList<ApiCallback>) client.listeners) {
                        callback.onChanged();
                    }
                    return;
                }
            case 21:
                {
                    WalletClient client = (WalletClient) targetValue;
                    ApiQuote quote = (ApiQuote) argumentValue;
                    try {
                        LinkedHashMap headers = new LinkedHashMap<>();
                        // Sends a DELETE to the session endpoint with the quote's access token as
                        // a bearer credential and "revoke" as the request tag.
                        headers.put("Authorization", "Bearer ".concat(quote.accessToken));
                        client.transport.send(new HttpRequest("DELETE", quote.account.baseUrl, "/sessions/current", null, headers, "revoke"));
                    } catch (IOException e1) {}
                    return;
                }
            case 22:
                {
                    WalletExchangeActivity activity = (WalletExchangeActivity) targetValue;
                    String message = (String) argumentValue;
                    String amountText = activity.amountInput.getText().toString();
                    String assetCode = AccountTypes.assetCode(activity.sourceAsset);
                    JsonObject rateInfo = activity.quote;
                    // A null or empty server message is replaced by a fixed fallback text.
                    String fallback = message == null || message.isEmpty() ? "\u8d85\u51fa\u9650\u989d" : message;
                    BigDecimal amount = AmountFormat.parseAmount(amountText, assetCode);
                    BigDecimal minAmount = AmountUtils.parseDecimal(JsonHelper.getString(rateInfo, "minFromAmount"));
                    // If the typed amount parses and is below the quote's minFromAmount, the
                    // dialog shows the formatted minimum instead of the message; for example 5
                    // against a minimum of 10 shows the minimum, while 20, or an amount that fails
                    // to parse, shows the message.
                    ViewUtils.showConfirmDialog(activity, null,
                            amount != null && minAmount != null && amount.compareTo(minAmount) < 0 ? AmountFormat.formatMinRate(minAmount, assetCode)
                            : fallback, null, null);
                    return;
                }
            case 23:
                {
                    WalletExchangeActivity activity = (WalletExchangeActivity) targetValue;
                    BigDecimal decimal = (BigDecimal) argumentValue;
                    int from = activity.sourceAsset;
                    int to;
                    // Source 2 exchanges to 1, and any other source exchanges to 2.
                    if (from == 2) {
                        to = 1;
                    } else {
                        to = 2;
                    }
                    activity.hideKeyboard();
                    // The submitting flag is set before updateForm so the form redraws in its
                    // submitting state before the request starts.
                    activity.submitting = true;
                    activity.updateForm();
                    // Each request takes the next sequence number, and the callback captures that
                    // number along with the assets and amount.
                    int attempt = ++activity.quoteSeq;
                    activity.showLoading();
                    activity.requestExchangeQuote(from, to, decimal, new ExchangeQuoteCallback(activity, attempt, from, to, decimal));
                    return;
                }
            case 24:
                {
                    WalletHomeActivity activity = (WalletHomeActivity) targetValue;
                    ArrayList list = (ArrayList) argumentValue;
                    int defaultPage = WalletHomeActivity.DEFAULT_PAGE;
                    int size = list.size();
                    // Every pending operation is added to the shared wallet store before the view
                    // is rebuilt, so the rebuilt view can read them all.
                    while (result < size) {
                        Object item = list.get(result);
                        result++;
                        PendingOperation operation = (PendingOperation) item;
                        WalletManager.getInstance().store.add(operation);
                    }
                    activity.buildWalletView();
                    return;
                }
            case 25:
                {
                    WalletPasswordActivity activity = (WalletPasswordActivity) targetValue;
                    View view = (EditText) argumentValue;
                    int defaultCode = WalletPasswordActivity.defaultCode;
                    // The keyboard is shown only if the screen is still alive and the field still
                    // has focus, since focus may have moved before this ran.
                    if (activity.isAlive() && view.hasFocus()) {
                        // getSystemService can return null, so the manager is checked before use.
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
                        if (inputManager != null) {
                            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                    return;
                }
            case 26:
                {
                    WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) targetValue;
                    JsonObject method = (JsonObject) argumentValue;
                    HashMap typeCache = activity.drawableCache;
                    // While the screen is busy the tap is ignored, so two deletes cannot run at
                    // once.
                    if (!activity.isBusy()) {
                        String methodId = JsonHelper.getString(method, "id");
                        Integer version = JsonHelper.getInteger(method, "version");
                        if (methodId != null && version != null) {
                            // Reuse one request id per method version so retries are idempotent.
                            String key = methodId + "/" + version;
                            String requestId = (String) typeCache.get(key);
                            if (requestId == null) {
                                requestId = UUID.randomUUID().toString();
                                typeCache.put(key, requestId);
                            }
                            // The loading flag is set before the request is queued, so isBusy
                            // holds for the whole round trip.
                            activity.loading = true;
                            activity.showLoading();
                            WalletManager.getInstance()
                                    .request(new ReceivingMethodDeleteTask(activity, methodId, version, requestId), new ActivityRefreshListener(activity), new ReceivingMethodQuoteTask(activity, key));
                        } else {
                            ToastUtil.toastShortMessage("\u8bf7\u5237\u65b0\u6536\u6b3e\u65b9\u5f0f");
                            activity.refreshData();
                        }
                    }
                    return;
                }
            case 27:
                {
                    WalletTradeActivity activity = (WalletTradeActivity) targetValue;
                    JsonObject json = (JsonObject) argumentValue;
                    String[] amountChoices = WalletTradeActivity.AMOUNT_CHOICES;
                    // Passes the tapped listing's JSON to takeOffShelf.
                    activity.takeOffShelf(json);
                    return;
                }
            case 28:
                {
                    JobService service = (JobInfoSchedulerService) targetValue;
                    JobParameters parameters = (JobParameters) argumentValue;
                    // Passing false marks the job done and asks the scheduler not to reschedule
                    // it.
                    service.jobFinished(parameters, false);
                    return;
                }
            default:
                {
                    // Reached for any kind not listed above; the listener must be an UpdateDialog
                    // or the cast below throws.
                    DownloadListener listener = (DownloadListener) targetValue;
                    String absolutePath = ((File) argumentValue).getAbsolutePath();
                    UpdateDialog dialog = (UpdateDialog) listener;
                    // Cleared first, so the dialog no longer counts as downloading whatever the
                    // check below decides.
                    dialog.downloading = false;
                    Context context = dialog.getContext();
                    int configValue = AppConfig.value;
                    PackageManager packageManager = context.getPackageManager();
                    // Signing certificates on API 28+, legacy signatures before.
                    int flags;
                    if (Build.VERSION.SDK_INT >= 28) {
                        flags = 134217728;
                    } else {
                        flags = 64;
                    }
                    // The downloaded APK must have this app's package name and signatures.
                    try {
                        // Reads the downloaded archive and the installed app with the same flags,
                        // so both sides carry comparable signature data.
                        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(absolutePath, flags);
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
                        // Fails when the archive cannot be parsed, names a different package, or
                        // has signatures that differ as arrays, which also compares their order.
                        if (packageArchiveInfo == null
                                || !context.getPackageName().equals(packageArchiveInfo.packageName)
                                || !Arrays.equals(AppConfig.getSignatures(packageArchiveInfo), AppConfig.getSignatures(packageInfo))) {
                            valid = 0;
                        }
                        if (valid == 0) {
                            DiagnosticReports.logEvent(new StringBuilder("\u66f4\u65b0\u5305\u6821\u9a8c\u5931\u8d25\uff1a")
                                    .append(packageArchiveInfo == null ? "\u65e0\u6cd5\u89e3\u6790"
                                    : packageArchiveInfo.packageName).toString());
                            // A file that fails the check is deleted so it cannot be installed
                            // later.
                            new File(absolutePath).delete();
                        }
                        // Only this success path copies the flag into result; if an exception is
                        // thrown result stays 0 and the file is deleted in the catch block.
                        result = valid;
                    } catch (Exception e1) {
                        DiagnosticReports.logEvent("\u66f4\u65b0\u5305\u6821\u9a8c\u5931\u8d25\uff1a"
                                .concat(e1.getClass().getSimpleName()));
                        new File(absolutePath).delete();
                    }
                    // On failure a fixed long toast is shown and the dialog switches to its
                    // install state without installing.
                    if (result == 0) {
                        ToastUtil.toastLongMessage("\u5b89\u88c5\u5305\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        dialog.showInstallState();
                    } else {
                        // A forced update keeps the dialog open with the stored path in its
                        // install state; otherwise a dialog that is showing is closed. Both paths
                        // then start the install.
                        if (dialog.forceUpdate) {
                            dialog.apkPath = absolutePath;
                            dialog.showInstallState();
                        } else if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog.installApk(absolutePath);
                    }
                    return;
                }
        }
    }
}
