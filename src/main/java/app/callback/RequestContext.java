/*
 * Provides one callback class for many listener interfaces. The int type chosen at construction
 * picks which behaviour a shared method such as onSuccess, onError or onResult runs. The target
 * field holds the object that behaviour acts on, cast to whatever that branch expects. The wallet
 * methods treat target as a WalletClient and build ApiRequests for quotes, config, authorization
 * challenges, wallet reads and operation submission. Exchange-dialog callbacks treat it as an
 * ExchangeConfirmDialog, and profile and login callbacks treat it as an activity, so a type paired
 * with the wrong target shows up only as a ClassCastException when the callback fires.
 */
package app.callback;

import app.account.AccountAddListener;
import app.account.AccountTypes;
import app.assembly.ProviderBundle;
import app.callbacks.ReturnCallback;
import app.config.JobInfoScheduler;
import app.connection.TaskDispatcher;
import app.dispatch.DispatchRunnable;
import app.dispatch.TaskRunnable;
import app.graph.ProviderGraph;
import app.graph.RootFactory;
import app.holder.ValueHolder;
import app.inject.CachedValue;
import app.inject.ValueFactory;
import app.logging.LogBatch;
import app.main.support.TuiNotificationListener;
import app.provider.ValueProvider;
import app.route.DemoLog;
import app.security.nativeload.NativeLoader;
import app.settings.DefaultSettings;
import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.ApiResponse;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.WalletClient;
import app.ui.layout.FinishCallback;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ExchangeConfirmDialog;
import app.wallet.handlers.WalletCallback;
import app.wallet.handlers.WalletExchangeHolder;

import android.content.Context;
import android.text.TextUtils;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.database.entity.User;
import com.google.firebase.messaging.r_2;
import com.google.gson.JsonObject;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.c_2;
import com.netease.nis.quicklogin.e_2;
import com.netease.nis.quicklogin.f_2;
import com.netease.nis.quicklogin.g_2;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.profile.SelfDetailActivity;
import com.calviro.im.profile.SelfDetailMinamalistActivity;
import com.calviro.im.profile.newui.NewSelfDetailActivity;
import com.calviro.im.profile.newui.ReportChatActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuigroup.util.TUIGroupLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class RequestContext implements AccountAddListener, ReturnCallback, V2TIMCallback, e_2, FinishCallback, V2TIMValueCallback, HttpInterface, WalletCallback, ValueFactory {
    public static RequestContext sharedInstance;
    // Selects which callback behaviour this instance provides.
    public final int type;
    /**
     * Object the selected behaviour acts on; its runtime class must match what the branch casts
     * to, for example WalletClient for the wallet request methods and ExchangeConfirmDialog for
     * the exchange callbacks.
     */
    public Object target;

    /**
     * Only type is stored and target stays null, so any callback that casts and dereferences
     * target needs target assigned before it fires.
     */
    public RequestContext(int type, boolean flag) {
        this.type = type;
    }

    public RequestContext(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public RequestContext(int type) {
        this.type = type;
        // Type 22 gets a one-count CountDownLatch as target; every other type gets a NativeLoader
        // set to pending, not loaded and with no load error.
        switch (type) {
            case 22:
                this.target = new CountDownLatch(1);
                break;
            default:
                NativeLoader loader = new NativeLoader();
                loader.pending = true;
                loader.loaded = false;
                loader.loadError = null;
                FlaggingSecureRandom random = new FlaggingSecureRandom();
                this.target = loader;
        }
    }

    /**
     * Fixes the type at 7 and keeps the listener as target, which a(c_2) casts back to report
     * prefetch errors.
     */
    public RequestContext(QuickLoginPreMobileListener listener) {
        type = 7;
        target = listener;
    }

    @Override
    public void onResult(User user) {
        // Type 1 posts DispatchRunnable code 0 to an AccountListActivity's UI thread; every other
        // type assumes a NewAccountListActivity and posts code 2, and the user argument is not
        // passed on in either case.
        switch (type) {
            case 1:
                ((AccountListActivity) target).runOnUiThread(new DispatchRunnable(this, 0));
                break;
            default:
                ((NewAccountListActivity) target).runOnUiThread(new DispatchRunnable(this, 2));
                break;
        }
    }

    // Starts prefetching the mobile number and reports failures to the listener.
    @Override
    public void a(c_2 c2) {
        // The client and start time are stored on the shared g_2 instance from f_2.a before the
        // call, and its g value is passed as the first argument both to the call and to the error
        // callback.
        g_2 instance = f_2.a;
        instance.c = c2;
        g_2.r = System.currentTimeMillis();
        Logger.d("prefetchMobileNumber [startTime] " + g_2.r);
        c_2 client = instance.c;
        String str = instance.g;
        QuickLoginPreMobileListener quickLoginPreMobileListener = (QuickLoginPreMobileListener) target;
        try {
            client.a().c(str, quickLoginPreMobileListener);
        } catch (Exception e) {
            e.printStackTrace();
            quickLoginPreMobileListener.onGetMobileNumberError(str, e.toString());
        }
    }

    @Override
    public void onStart() {
        // Used when the exchange outcome is unknown: the confirm dialog is closed first, then a
        // titled dialog on its activity says the result is pending and that the exchange should
        // not be repeated.
        ExchangeConfirmDialog dialog = (ExchangeConfirmDialog) target;
        dialog.dismissDialog();
        ViewUtils.showConfirmDialog(dialog.activity, "结果确认中", "结果确认中：网络中断，暂未收到服务器结果。请勿重复兑换，稍后在兑换明细中查看结果。", null, null);
    }

    @Override
    public void onSuccess2(JsonObject jsonObject) {
        // The quote's own toAmount and toAsset are read first and replaced only when the server
        // JSON carries a non-null value; a null response is treated as an empty object, so the
        // quote values are shown. For example, quote toAmount 10 with response toAmount 9.8 shows
        // 9.8, and a response without toAmount shows 10.
        ExchangeConfirmDialog object = (ExchangeConfirmDialog) this.target;
        JsonObject quotePayload = object.exchangeData;
        object.dismissDialog();
        WalletExchangeHolder walletExchangeHolder = object.cancelCallback;
        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        WalletExchangeActivity activity = walletExchangeHolder.activity;

        String fallbackToAmount = JsonHelper.getString(quotePayload, "toAmount");
        String toAmount = JsonHelper.getString(jsonObject, "toAmount");
        if (toAmount != null) {
            fallbackToAmount = toAmount;
        }

        String fallbackToAsset = JsonHelper.getString(quotePayload, "toAsset");
        String toAsset = JsonHelper.getString(jsonObject, "toAsset");
        if (toAsset != null) {
            fallbackToAsset = toAsset;
        }

        // The amount input is cleared and quote and balance are refreshed with no follow-up task
        // before the success toast.
        activity.amountInput.setText("");
        activity.refreshQuoteAndBalance(null);
        ToastUtil.toastShortMessage("兑换成功，到账 " + AmountFormat.formatWithUnit(AmountUtils.parseDecimal(fallbackToAmount), fallbackToAsset));
    }

    @Override
    public void onResult(boolean isLogin) {
        if (isLogin) {
            ((MainActivity) target).setIntent(null);
        } else {
            ((MainActivity) target).finish();
        }
    }

    @Override
    public Object get() {
        // Reads the package name from the Context that the wrapped provider yields; a null name
        // becomes a NullPointerException instead of being returned.
        String packageName = ((Context) ((ValueProvider) target).get()).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        } else {
            return packageName;
        }
    }

    /**
     * Delegates to the dialog's countdown refresh; onError2 calls the same method after marking
     * the quote expired.
     */
    @Override
    public void onFinish() {
        ((ExchangeConfirmDialog) target).refreshCountdown();
    }

    @Override
    public void onError2(ApiException error) {
        // quoteExpired is set before refreshCountdown runs, so the refresh already sees the quote
        // as expired; the described error is then shown without a title.
        ExchangeConfirmDialog dialog = (ExchangeConfirmDialog) target;
        dialog.quoteExpired = true;
        dialog.refreshCountdown();
        ViewUtils.showConfirmDialog(dialog.activity, null, OrderFormatter.describeError(error), null, null);
    }

    /**
     * Posts requestBody to path s and accepts the response only if its asset matches
     * AccountTypes.assetCode(n), with a missing asset counting as USDT. For example, when the
     * expected code is USDT a body without asset passes, while a body whose asset is BTC, or a
     * null body, throws badResponse with a currency-mismatch message.
     */
    public JsonObject fetchQuote(int n, String s, LinkedHashMap<String, Object> requestBody) throws ApiException {
        WalletClient walletClient = (WalletClient) this.target;
        ApiResponse response = walletClient.execute(ApiRequest.post(s, requestBody));
        JsonObject responseBody = response.body;
        if (responseBody != null) {
            String quoteAccount;
            String expectedAsset = AccountTypes.assetCode(n);
            String selectedAccount = JsonHelper.getString(responseBody, "asset");
            if (selectedAccount != null) {
                quoteAccount = selectedAccount;
            } else {
                quoteAccount = "USDT";
            }

            if (expectedAsset.equals(quoteAccount)) {
                return responseBody;
            }
        }

        throw ApiException.badResponse("报价币种与所选币种不一致", null);
    }

    public JsonObject fetchConfig() throws ApiException {
        WalletClient walletClient = (WalletClient) this.target;
        ApiRequest request = ApiRequest.get("/config");
        // The config request is the only one here given mode 1.
        request.mode = 1;
        // The body is returned without the asset check that fetchQuote applies.
        return walletClient.execute(request).body;
    }

    /**
     * Fields are sent in insertion order: action, quoteId, then targetIdempotencyKey. The value
     * passed as authToken is placed in the request's idempotencyKey.
     */
    public JsonObject createAuthorizationChallenge(String action, String quoteId, String targetIdempotencyKey, String authToken) throws ApiException {
        Map map = new LinkedHashMap<>();
        map.put("action", action);
        map.put("quoteId", quoteId);
        map.put("targetIdempotencyKey", targetIdempotencyKey);
        WalletClient walletClient = (WalletClient) this.target;
        ApiRequest request = ApiRequest.post("/operation-authorization-challenges", map);
        request.idempotencyKey = authToken;
        return walletClient.execute(request).body;
    }

    // Submits the quoted operation to the endpoint that matches the action.
    public ApiResponse submitOperation(JsonObject quote, String action, String authToken, String requestKey) throws ApiException {
        WalletClient walletClient = (WalletClient) this.target;
        String quoteId = JsonHelper.getString(quote, "quoteId");
        // Every action other than C2C_ORDER_RELEASE posts only the quoteId to a fixed path; an
        // action outside the listed cases throws IllegalArgumentException before any request is
        // built.
        if (!"C2C_ORDER_RELEASE".equals(action)) {
            Map map = Collections.singletonMap("quoteId", quoteId);
            String path;
            switch (action) {
                case "RECEIVING_METHOD_SAVE":
                    path = "/receiving-methods";
                    break;
                case "C2C_AD_CREATE":
                    path = "/c2c/ads";
                    break;
                case "EXCHANGE_CREATE":
                    path = "/exchanges";
                    break;
                case "WITHDRAWAL_CREATE":
                    path = "/withdrawals";
                    break;
                case "TRANSFER_CREATE":
                    path = "/transfers";
                    break;
                case "RED_PACKET_CREATE":
                    path = "/red-packets";
                    break;
                case "C2C_ORDER_CREATE":
                    path = "/c2c/orders";
                    break;
                default:
                    throw new IllegalArgumentException(action);
            }
            ApiRequest request = ApiRequest.post(path, map);
            // authToken and requestKey are attached the same way on both branches, so a retry with
            // the same requestKey carries the same idempotency key.
            request.authToken = authToken;
            request.idempotencyKey = requestKey;
            return walletClient.execute(request);
        }
        // A release needs an order id from the quote of 1 to 128 letters, digits, underscores or
        // hyphens before it goes into the path. For example, ORD_42 passes, while a missing id, an
        // empty id or one containing a slash throws badResponse.
        String orderId = JsonHelper.getString(quote, "orderId");
        if (orderId == null || !orderId.matches("[A-Za-z0-9_-]{1,128}")) {
            throw ApiException.badResponse("放币报价缺少有效订单号", null);
        }
        Map body = Collections.singletonMap("quoteId", quoteId);
        ApiRequest request = ApiRequest.post(android.support.v4.media.g_2.C("/c2c/orders/", orderId, "/releases"), body);
        request.authToken = authToken;
        request.idempotencyKey = requestKey;
        return walletClient.execute(request);
    }

    /** Drops the wallet session of the client held here (the wallet manager's session, type 19). */
    public void clear() {
        ((WalletClient) target).reset();
    }

    /**
     * Reads the wallet endpoint and returns its body; failures from execute propagate as
     * ApiException.
     */
    public JsonObject fetchWallet() throws ApiException {
        return ((WalletClient) target).execute(ApiRequest.get("/me/wallet")).body;
    }

    @Override
    public boolean shouldSuppressError(ApiException error) {
        // Only a LIMIT_EXCEEDED error is suppressed. The dialog is closed and, when a dismiss
        // holder exists, its activity refreshes quote and balance with a TaskRunnable carrying the
        // described error. True is returned whether or not a holder is present; any other error
        // returns false and leaves the dialog open.
        ExchangeConfirmDialog object = (ExchangeConfirmDialog) this.target;
        if (!error.hasErrorCode("LIMIT_EXCEEDED")) {
            return false;
        } else {
            object.dismissDialog();
            WalletExchangeHolder holder = object.dismissCallback;
            if (holder != null) {
                WalletExchangeActivity activity = holder.activity;
                String tipMsg = OrderFormatter.describeError(error);
                activity.refreshQuoteAndBalance(new TaskRunnable(activity, tipMsg, 22));
            }

            return true;
        }
    }

    /**
     * Form-encodes with UTF-8, then turns each plus into %20 so spaces come out as %20; a literal
     * plus was already encoded as %2B and is left alone. For example, "a b+c" becomes a%20b%2Bc.
     * UTF-8 is a required charset, so the catch only wraps the checked exception.
     */
    public static String urlEncode(String string) {
        try {
            String str = URLEncoder.encode(string, "UTF-8");
            str = str.replace("+", "%20");
            return str;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the provider graph from the Context held in target, which must not be null. Most
     * providers are wrapped in CachedValue.of, while contextFactory, contextDerivedFactory and the
     * scheduler c are stored unwrapped. The single sharedProvider instance serves as the shared,
     * aux and extra provider and is passed twice to r_2.
     */
    public ProviderGraph createAppComponent() {
        Context context = (Context) target;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        } else {
            ProviderGraph object = new ProviderGraph();
            object.rootProvider = CachedValue.of(RootFactory.instance);
            ValueHolder module = new ValueHolder(context);
            object.contextFactory = module;
            android.support.v4.media.c_2 disp = new android.support.v4.media.c_2(module, 15);
            object.dispatcherProvider = CachedValue.of(new TaskDispatcher(module, disp, 12));
            // module is re-read from contextFactory, which still holds the same ValueHolder, so
            // every node shares one context holder.
            module = object.contextFactory;
            object.contextDerivedFactory = new android.support.v4.media.c_2(module, 19);
            // A type-21 RequestContext wraps the context holder; its get() reads the package name
            // from the Context that this holder yields.
            ValueProvider contextProvider = CachedValue.of(new RequestContext(module, 21));
            disp = object.contextDerivedFactory;
            ValueProvider sharedProvider = CachedValue.of(new TaskDispatcher(disp, contextProvider, 22));
            object.sharedProvider = sharedProvider;
            DefaultSettings settings = new DefaultSettings();
            module = object.contextFactory;
            JobInfoScheduler c = new JobInfoScheduler(module, sharedProvider, settings, 10);
            ValueProvider rootProvider = object.rootProvider;
            ValueProvider dispatcherProvider = object.dispatcherProvider;
            r_2 pr = new r_2(rootProvider, dispatcherProvider, c, sharedProvider, sharedProvider);
            ProviderBundle instance = new ProviderBundle();
            instance.contextFactory = module;
            instance.dispatcherProvider = dispatcherProvider;
            instance.sharedProvider = sharedProvider;
            instance.scheduler = c;
            instance.rootProvider = rootProvider;
            instance.auxProvider = sharedProvider;
            instance.extraProvider = sharedProvider;

            LogBatch l = new LogBatch();
            l.rootProvider = rootProvider;
            l.auxProvider = sharedProvider;
            l.scheduler = c;
            l.sharedProvider = sharedProvider;

            // resultProvider combines r_2, the bundle and the LogBatch, all of which were fed the
            // same root, shared and scheduler objects.
            object.resultProvider = CachedValue.of(new JobInfoScheduler(pr, instance, l, 7));
            return object;
        }
    }

    @Override
    public void onReturn(Object result) {
        NewLoginActivity activity = (NewLoginActivity) target;
        // The result must be a String. It is stored before updateServiceIdText runs so that the call can
        // read it.
        activity.serviceId = (String) result;
        activity.updateServiceIdText();
    }

    @Override
    public void onSuccess(int code, BaseResponseData data) {
        // The report was accepted: a toast is shown and the report screen is closed; code and data
        // are not inspected.
        ToastUtil.toastShortMessage("举报成功，我们将尽快处理");
        ((ReportChatActivity) target).finish();
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failure only shows the message with the prefix, and the report screen stays open.
        ToastUtil.toastShortMessage("提交失败: " + msg);
    }

    @Override
    public String toString() {
        // Type 18 holds a String target and wraps it in angle brackets, so target "abc" gives
        // <abc>; other types fall back to Object.toString.
        switch (type) {
            case 18:
                return "<" + (String) target + ">";
            default:
                return super.toString();
        }
    }

    @Override
    public void onSuccess() {
        // Types 12 and 13 copy the activity's nickName into UserInfo and its avatar only when
        // non-empty; type 4 reloads the privacy screen's user info; any other type sets the avatar
        // from NewSelfDetailActivity even when it is empty.
        switch (type) {
            case 4:
                DemoLog.logInfo("PrivacySettingActivity", "modifySelfProfile success");
                ((PrivacySettingActivity) target).loadLoginUserInfo();
                break;
            case 12:
                DemoLog.logInfo("SelfDetailActivity", "modifySelfProfile success");
                SelfDetailActivity user = (SelfDetailActivity) target;
                if (!TextUtils.isEmpty(user.avatarUrl)) {
                    UserInfo.getInstance().setAvatar(user.avatarUrl);
                }
                UserInfo.getInstance().setName(user.nickName);
                break;
            case 13:
                DemoLog.logInfo("SelfDetailMinamalistActivity", "modifySelfProfile success");
                SelfDetailMinamalistActivity user1 = (SelfDetailMinamalistActivity) target;
                if (!TextUtils.isEmpty(user1.avatarUrl)) {
                    UserInfo.getInstance().setAvatar(user1.avatarUrl);
                }
                UserInfo.getInstance().setName(user1.nickName);
                break;
            default:
                UserInfo.getInstance().setAvatar(((NewSelfDetailActivity) target).avatarUrl);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Types 4, 12 and 13 log and toast the converted IM error, and type 4 also reloads the
        // user info. Type 9 logs the group-info failure and still plays the new-message sound.
        // Every other type toasts an avatar-setting failure.
        switch (type) {
            case 4:
                DemoLog.logError("PrivacySettingActivity", android.support.v4.media.g_2.s(errorCode, "modifySelfProfile err code = ", ", desc = ") + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                ToastUtil.toastShortMessage("Error code = " + errorCode + ", desc = " + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                ((PrivacySettingActivity) target).loadLoginUserInfo();
                break;
            case 9:
                Object listener = target;
                TUIGroupLog.e("MainActivity", "loadGroupPublicInfo failed, code: " + errorCode + "|desc: " + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                ((MainActivity) ((TuiNotificationListener) listener).context).playNewMessageSound();
                break;
            case 12:
                DemoLog.logError("SelfDetailActivity", android.support.v4.media.g_2.s(errorCode, "modifySelfProfile err code = ", ", desc = ") + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                ToastUtil.toastShortMessage("Error code = " + errorCode + ", desc = " + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                break;
            case 13:
                DemoLog.logError("SelfDetailMinamalistActivity", android.support.v4.media.g_2.s(errorCode, "modifySelfProfile err code = ", ", desc = ") + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                ToastUtil.toastShortMessage("Error code = " + errorCode + ", desc = " + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
                break;
            default:
                ToastUtil.toastShortMessage("设置头像失败: " + ErrorMessageConverter.convertIMError(errorCode, errorMessage));
        }
    }

    /**
     * No type does anything on completion.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onSuccess(Object object) {
        // The object must be a List of group info results. The sound plays only when the list is
        // non-empty and the first group's receive option is not 2; an empty list plays nothing.
        List<V2TIMGroupInfoResult> results = (List<V2TIMGroupInfoResult>) object;
        int count = results.size();
        if (count > 0 && results.get(0).getGroupInfo().getRecvOpt() != 2) {
            ((MainActivity) ((TuiNotificationListener) this.target).context).playNewMessageSound();
        }

    }
}
