/*
 * Routes callbacks from many Android, Firebase, Tencent IM and wallet interfaces to one target
 * object. An integer mode chooses the branch inside the methods that serve more than one caller.
 * Each callback casts the target to the type its branch expects, so a dispatcher built with a
 * target of another type fails with a ClassCastException at its first callback. execute2 runs
 * blocking wallet requests, while onResult and onResult2 write their outcomes back into dialogs
 * and activities. The WalletManager pending-operation store is shared state: buy orders are
 * recorded there before sending and removed once their outcome is known.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.support.v4.media.g_2;
import android.util.Log;
import android.view.View;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.chen.apilibrary.http.NetworkUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.WakefulIntents;
import com.google.firebase.messaging.ServiceIntentRequest;
import com.google.firebase.messaging.r_2;
import com.google.firebase.messaging.TopicSync;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletSecurityActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionActivity;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ServerUrlDialog;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.minimalistui.widget.FriendProfileLayout;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupMemberSelectNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUIAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationListAdapter;

import app.account.AccountTypes;
import app.callback.RequestContext;
import com.google.firebase.encoders.EncodingException;
import app.util3.AppUtils;
import components.Dependency;
import components.ServiceFactory;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.firebase.encoders.DataEncoder;
import app.dialog.PendingOperationStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import transport.TransportConfig;
import transport.TransportResponse;
import app.ui.layout.ViewUtils;
import upload.UploadRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.trade.ApiException;
import app.trade.ApiQuote;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.LookupResult;
import app.trade.OrderFormatter;
import app.trade.PendingOperationHandle;
import app.trade.TimeFormat;
import app.trade.WalletClient;
import app.trade.WalletGate;

import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;

import app.wallet.handlers.ExchangeConfirmDialog;
import app.wallet.handlers.JsonResultCallback;
import app.wallet.handlers.LoadResult;
import app.wallet.handlers.PublishCallback;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.ResultCallback2;
import app.wallet.handlers.SegmentSelectionListener;
import app.wallet.handlers.WalletActionRunnable;
import app.wallet.handlers.WalletExchangeHolder;

/**
 * Implements every listener interface so one small object can be handed to any of these callers.
 * The interface method that is invoked, together with mode, decides which code runs.
 */
public final class CallbackDispatcher implements
        InputConnectionCompat.OnCommitContentListener, WSwitch.OnCheckedChangeListener,
        SelectionActivity.OnResultReturnListener, OnSuccessListener, OnCompleteListener,
        ChatPresenter.LatestPageListener, NetworkUtils.NetworkUtilCallback,
        PopupInputCard.OnClickListener, ContactNewUIAdapter.SelectionGate,
        ConversationListAdapter.SwipeHoldListener, ServiceFactory,
        NetworkCall, JsonResultCallback, NestedScrollView.OnScrollChangeListener,
        ResultCallback, SegmentSelectionListener {

    /**
     * Read only by onResult, execute2, onResult2 and onComplete; the other callbacks ignore it. A
     * value that no case matches falls to that switch's default branch, so in onResult every mode
     * except 19 treats the target as an ExchangeConfirmDialog.
     */
    public final int mode;

    /**
     * Its runtime type must match what the invoked method and mode cast it to. In onResult mode 19
     * it is another CallbackDispatcher, which then handles the call with its own mode.
     */
    public final Object target;

    public CallbackDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onResult(JsonObject result, ApiException error) {
        switch(mode) {
            case 19:
            ((CallbackDispatcher)target).onResult(result, error);
                return;
            default:
            ExchangeConfirmDialog dialog = (ExchangeConfirmDialog) target;
            // Cleared on every outcome, success or failure, so the dialog can submit again.
            dialog.submitting = false;
            // A null result means the request failed. The countdown is refreshed first;
            // LIMIT_EXCEEDED then closes the dialog and makes the exchange activity reload its
            // quote and balance. Any other error is shown in a confirm dialog, and a null error
            // shows nothing.
            if (result == null) {
              dialog.refreshCountdown();
              if (error != null && error.hasErrorCode("LIMIT_EXCEEDED")) {
                dialog.dismissDialog();
                WalletExchangeHolder holder = dialog.dismissCallback;
                if (holder != null) {
                  WalletExchangeActivity activity = holder.activity;
                  int exchangeFlag = WalletExchangeActivity.STABILITY;
                  String message = OrderFormatter.describeError(error);
                  // The reload is given a TaskRunnable built from the activity, the described
                  // error text and mode 22.
                  activity.refreshQuoteAndBalance(new TaskRunnable(activity, message, 22));
                }
              } else if (error != null) {
                ViewUtils.showConfirmDialog(dialog.activity, null, OrderFormatter.describeError(error), null, null);
              }
              return;
            } else {
              // The new quote replaces the old one and the expired flag is reset before rendering,
              // so renderDetails sees a current quote.
              dialog.exchangeData = result;
              dialog.quoteExpired = false;
              dialog.renderDetails();
              return;
            }
        }
    }

    @Override
  public Object createService(r_2 container) {
    Dependency executorKey = (Dependency) target;
    // The executor is resolved through the Dependency key held in the target, so the same factory
    // class can be bound to different executors.
    // The heartbeat controller is built by Firebase's own component; the app's instance serves it.
    return com.google.firebase.FirebaseApp.getInstance().get(com.google.firebase.heartbeatinfo.HeartBeatController.class);
  }

    @Override
    public Object execute2(RequestContext context) throws ApiException {
        switch(mode) {
            case 17:
            // Case 17 places a buy order for the quote held in target. Before the order is sent,
            // each earlier unfinished buy order for the same account and wallet is probed by its
            // idempotency key.
            JsonObject quote = (JsonObject) target;
            PendingOperationStore store = WalletManager.getInstance().store;
            WalletClient client = (WalletClient) context.target;
            ApiQuote quoteContext = client.refreshToken(null);
            String quoteId = JsonHelper.getString(quote, "quoteId");
            c_2.checkResourceId(quoteId);
            // pruneExpired returns the remaining pending operations for this account key and
            // wallet uid. The loop below looks only at C2C_ORDER_CREATE entries.
            ArrayList pendingList = store.pruneExpired(quoteContext.account.getKey(), quoteContext.walletUid);
            int pendingCount = pendingList.size();
            int index = 0;
            PendingOperation stale;

            while(index < pendingCount) {
              stale = (PendingOperation) pendingList.get(index);
              index++;
              if ("C2C_ORDER_CREATE".equals(stale.action)) {
                LookupResult lookup = PendingOperationHandle.lookupIdempotent(context, store, stale);
                ApiException probeException = lookup.error;
                JsonObject probeResult = lookup.result;
                // A stored result for an earlier buy order becomes this call's result, so no
                // second order is sent.
                if (probeResult != null) {
                  return probeResult;
                }

                // Drop stale orders the server rejected for good; any other unfinished order blocks a new one.
                if ((probeException != null && (probeException.hasErrorCode("VERSION_CONFLICT") || probeException.hasErrorCode("QUOTE_EXPIRED") || probeException.hasErrorCode("QUOTE_USED") || probeException.hasErrorCode("QUOTE_MISMATCH") || probeException.hasErrorCode("C2C_INELIGIBLE") || probeException.hasErrorCode("INVALID_REQUEST"))) || probeException != null && probeException.isNotFound() && PendingOperationHandle.isQuoteExpired(context, stale)) {
                  store.remove(stale);
                } else if (!quoteId.equals(stale.quoteId)) {
                  throw new ApiException(1, 409, "REQUEST_IN_PROGRESS", "\u4e0a\u4e00\u7b14\u4e70\u5355\u7684\u7ed3\u679c\u786e\u8ba4\u4e2d\uff0c\u8bf7\u5148\u67e5\u770b\u6211\u7684\u8ba2\u5355", null, null, null);
                }
              }
            }

            // The key depends only on the quote: quoteId q1 gives c2c-buy-q1, so every attempt for
            // one quote reaches the server with the same idempotency key.
            String operationKey = "c2c-buy-".concat(quoteId);
             // The record keeps the quote, its expiry parsed from expiresAt, a label built around
             // the quote's amount and the client's server time, so a later probe can judge expiry.
             stale = PendingOperation.forCommand(quoteContext, "C2C_ORDER_CREATE", operationKey, quote, TimeFormat.parseIsoTime(JsonHelper.getString(quote, "expiresAt")), "\u8d2d\u4e70 " + JsonHelper.getString(quote, "amount") + " " + "57C", client.serverTimeMillis());

            // Marked sent and stored before the POST, so an interrupted request still leaves a
            // record to probe on the next attempt.
            stale.sent = true;
            store.add(stale);

            try {
              ApiRequest request = ApiRequest.post("/c2c/orders", Collections.singletonMap("quoteId", quoteId));
              request.idempotencyKey = operationKey;
              JsonObject success = client.execute(request).body;
              // A body without orderId is treated as a bad response and goes through the catch
              // below, which keeps or drops the record by its retryability.
              if (JsonHelper.getString(success, "orderId") == null) {
                throw ApiException.badResponse("missing orderId", null);
              } else {
                store.remove(stale);
                return success;
              }
            } catch (ApiException ex) {
              // On a retryable failure the record is kept and probed once, and a found result is
              // returned. Otherwise the error is rethrown with the record left for later.
              // Non-retryable failures drop the record before rethrowing.
              if (ex.isRetryable()) {
                LookupResult probe = PendingOperationHandle.lookupIdempotent(context, store, stale);
                if (probe.result != null) {
                  return probe.result;
                }
              } else {
                store.remove(stale);
              }
              throw ex;
            }
            default:
            String normal;
            boolean dispute;
            // The default branch loads a trade case: with no caseId it fetches the order itself,
            // otherwise the dispute or appeal with that id.
            WalletTradeCaseActivity activity = (WalletTradeCaseActivity) target;
            if (activity.caseId == null) {
              normal = c_2.orderPath(activity.orderId);
              return ((WalletClient) context.target).execute(ApiRequest.get(normal)).body;
            } else {
              dispute = activity.isDispute;
              // For example, isDispute true with caseId 42 gives /c2c/payment-disputes/42, and
              // false gives /c2c/appeals/42.
              normal = "/" + (dispute?"c2c/payment-disputes/":"c2c/appeals/");
              c_2.checkResourceId(activity.caseId);
              normal = normal + activity.caseId;
              return ((WalletClient) context.target).execute(ApiRequest.get(normal)).body;
            }
            case 27:
              // The caller builds the full path; it is read as is.
              StringBuilder path = (StringBuilder) target;
              int LAYOUT = WalletRecordsActivity.DEFAULT_KIND;
              return ((WalletClient) context.target).execute(ApiRequest.get(path.toString())).body;
            case 18:
              // The map is posted unchanged as the exchange-quote body, and the response body is
              // returned.
              LinkedHashMap<String, Object> body = (LinkedHashMap) target;
              int exchangeFlag = WalletExchangeActivity.STABILITY;
              WalletClient exchangeClient = (WalletClient) context.target;
              return exchangeClient.execute(ApiRequest.post("/exchange-quotes", body)).body;
            case 23:
              // Case 23 probes each receipt that belongs to the client's current token. It returns
              // one array per matching receipt holding the operation, the probe and the expiry
              // flag; receipts for other tokens are skipped.
              ArrayList receipts = (ArrayList) target;
              int homePage = WalletHomeActivity.DEFAULT_PAGE;
              ArrayList<Object[]> output = new ArrayList();
              int receiptCount = receipts.size();
              int position = 0;

              while(position < receiptCount) {
                PendingOperation operation = (PendingOperation) receipts.get(position);
                position++;
                if (operation.belongsTo(((WalletClient) context.target).getToken())) {
                  LookupResult probe = PendingOperationHandle.lookupIdempotent(context, WalletManager.getInstance().store, operation);
                  // True only when the probe status is not 1, the error is not-found and the
                  // handle reports the quote expired. A probe with a result or any other error
                  // yields false.
                  boolean quoteExpired = probe.status != 1 && probe.error != null && probe.error.isNotFound() && PendingOperationHandle.isQuoteExpired(context, operation);
                  output.add(new Object[]{operation, probe, quoteExpired});
                }
              }

              return output;
        }
    }

    @Override
    public boolean canSelect(ContactItemBean bean) {
        return StartGroupMemberSelectNewUIActivity.c((StartGroupMemberSelectNewUIActivity) target, bean);
    }

    @Override
    public void onResult2(Object value, ApiException error) {
        switch(mode) {
            case 22:
            // A null LoadResult is never passed on; it is replaced by one holding a WalletGate for
            // the current server type with its flag false.
            ResultCallback2 callback = (ResultCallback2) target;
            LoadResult result = (LoadResult) value;
            callback.onResult(result == null ? new LoadResult(null, new WalletGate(WalletManager.getServerType(), false, null, null, null)) : result);
            return;
            default:
            // The default branch handles security status. An error is toasted and the previous
            // statusJson kept, while a success replaces it; in both cases the screen is rebuilt
            // with legacyServer set.
            WalletSecurityActivity activity = (WalletSecurityActivity) target;
            JsonObject status = (JsonObject) value;
            if (error != null) {
              int securityKind = WalletSecurityActivity.KIND_NONE;
              WalletBaseActivity.showToastError(error);
            } else {
              activity.statusJson = status;
            }

            activity.legacyServer = true;
            activity.buildStatusContent();
            return;
            case 24:
            WalletHomeActivity homeActivity = (WalletHomeActivity) target;
            JsonObject walletData = (JsonObject) value;
            int homePage = WalletHomeActivity.DEFAULT_PAGE;
            // A null walletData leaves the home screen as it is. Otherwise both accounts are
            // extracted again, and a missing wallet account clears c57Selected before the view is
            // rebuilt.
            if (walletData != null) {
              homeActivity.balanceJson = AccountTypes.accountOf(2, walletData);
              homeActivity.walletJson = AccountTypes.accountOf(1, walletData);
              if (homeActivity.walletJson == null) {
                homeActivity.c57Selected = false;
              }

              homeActivity.buildWalletView();
            }

            return;
            case 26:
            WalletPublishActivity publishActivity = (WalletPublishActivity) target;
            JsonObject published = (JsonObject) value;
            int publishFlag = WalletPublishActivity.FLAG_NONE;
            // The progress dialog closes on both outcomes before anything else is shown.
            ViewUtils.dismissProgressDialog();
            if (published == null) {
              // On failure forceRefresh is cleared and the submit state recomputed.
              // PAYMENT_PASSWORD_NOT_SET opens a confirm dialog whose action is
              // WalletActionRunnable mode 3; any other error goes to showError.
              publishActivity.forceRefresh = false;
              publishActivity.updateSubmitState();
              if (error != null && error.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                ViewUtils.showConfirmDialog(publishActivity, "\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801", "\u51fa\u552e\u51bb\u7ed3\u548c\u653e\u5e01\u65f6\u9700\u8981\u9a8c\u8bc1\u652f\u4ed8\u5bc6\u7801\u3002", "\u53bb\u8bbe\u7f6e", new WalletActionRunnable(publishActivity, 3));
              } else {
                publishActivity.showError(error);
              }
            } else {
              String amount = JsonHelper.getString(published, "amount");
              // The title prefers totalAmount, then amount, then an empty string: totalAmount null
              // with amount 10 formats 10.
              String amountText = amount == null?"":amount;
              String totalAmount = JsonHelper.getString(published, "totalAmount");
              String title = g_2.C("\u53d1\u5e03\u5356\u5355 ", c_2.formatAmount(totalAmount != null?totalAmount:amountText), " C");
              // The published ad is tracked as a C2C_AD_CREATE pending operation, and a
              // RequestController with a PublishCallback runs it immediately.
              PendingOperationHandle handle = new PendingOperationHandle(WalletManager.getInstance().session, WalletManager.getInstance().store, "C2C_AD_CREATE", published, title);
              publishActivity.pendingTask = new RequestController(publishActivity, handle, title, new PublishCallback(publishActivity), null);
              publishActivity.pendingTask.execute();
            }

            return;
        }
    }

  /**
   * Posts one batch to request.url and returns the status code, any redirect location and the wait
   * the server asks for before the next request.
   */
  public TransportResponse uploadEvents(UploadRequest request) throws IOException {
    TransportConfig config = (TransportConfig) this.target;
    URL url = (URL) request.url;
    String tag = AppUtils.buildLogTag("CctTransportBackend");
    if (Log.isLoggable(tag, Log.INFO)) {
      Log.i(tag, String.format("Making request to: %s", url));
    }

    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    // The connect timeout is fixed at 30 seconds; the read timeout comes from the config.
    connection.setConnectTimeout(30000);
    connection.setReadTimeout(config.readTimeoutMs);
    connection.setDoOutput(true);
    connection.setInstanceFollowRedirects(false);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
    connection.setRequestProperty("Content-Encoding", "gzip");
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("Accept-Encoding", "gzip");

    // The API key header is sent only when the request carries one.
    String apiKey = (String) request.apiKey;
    if (apiKey != null) {
      connection.setRequestProperty("X-Goog-Api-Key", apiKey);
    }

    // Connection failures map to 500, encoding or other write failures to 400.
    try (OutputStream output = connection.getOutputStream();
         OutputStream gzipOutputStream = new GZIPOutputStream(output)) {
        // The encoder streams JSON straight into the gzip stream. Closing the resources writes the
        // gzip trailer before the response is read, so the body must be complete when the try
        // ends.
        c_2 dispatch = config.dispatch;
        BatchedLogRequest body = (BatchedLogRequest) request.body;
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
        DataEncoder encoder = (DataEncoder) dispatch.target;
        encoder.encode(body, writer);
        writer.flush();
    } catch (ConnectException | UnknownHostException ex) {
      AppUtils.logError(ex, "CctTransportBackend", "Couldn't open connection, returning with 500");
      return new TransportResponse(500, null, 0L);
    } catch (EncodingException | IOException ex) {
      AppUtils.logError(ex, "CctTransportBackend", "Couldn't encode request, returning with 400");
      return new TransportResponse(400, null, 0L);
    }

      int responseCode = connection.getResponseCode();
      Integer status = responseCode;
      String statusTag = AppUtils.buildLogTag("CctTransportBackend");
      if (Log.isLoggable(statusTag, Log.INFO)) {
          Log.i(statusTag, String.format("Status Code: %d", status));
      }

      AppUtils.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
      AppUtils.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
    // 301, 302 and 307 return the Location header as a URL with a zero wait. Any other non-200
    // code returns with nothing parsed.
    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
      if (responseCode != 200) {
        return new TransportResponse(responseCode, null, 0L);
      }
      try (InputStream inputStream = connection.getInputStream();
           InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
          // Only a 200 reply is parsed; its nextRequestWaitMillis becomes the wait, and every
          // other path returns 0.
          long waitTime = LogResponse.fromJson(reader).getNextRequestWaitMillis();
          return new TransportResponse(responseCode, null, waitTime);
      }
    } else {
        // Redirects are not followed here; the caller gets the new location.
        String location = connection.getHeaderField("Location");
        return new TransportResponse(responseCode, new URL(location), 0L);
    }
  }

    @Override
    public void onSegmentSelected(int index) {
        // The selected index is ignored; any selection runs the same reset check.
        WalletPasswordActivity activity = (WalletPasswordActivity) target;
        int passwordCode = WalletPasswordActivity.defaultCode;
        activity.resetIfChannelChanged();
    }

    @Override
    public void getDelayDone(long delay) {
        ((ServerUrlDialog) target).postDelayResult(delay);
    }

    @Override
    public void onCheckedChanged(WSwitch view, boolean checked) {
        ProfileCommonRowView item = (ProfileCommonRowView) target;
        ExecutorService backgroundExecutor = NewOtherSettingActivity.backgroundExecutor;
        // Only a change made while the switch is pressed is saved to Hawk; a change made without a
        // press is not written.
        if (item.getSwitchView().isPressed()) {
          Hawk.put("KEY_NEW_MESSAGE_REMIND", checked);
        }
    }

    @Override
    public void onClick(String text) {
        FriendProfileLayout.a((FriendProfileLayout) target, text);
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat contentInfo, int flags, Bundle options) {
        // The committed content goes to the view's receiver, as the library's listener does: read
        // permission first when the keyboard grants it, then the content as from an input method.
        if (android.os.Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // A failed permission request rejects the commit without passing any content on.
                return false;
            }
        }
        android.content.ClipData clip = new android.content.ClipData(contentInfo.getDescription(), new android.content.ClipData.Item(contentInfo.getContentUri()));
        androidx.core.view.ContentInfoCompat payload = new androidx.core.view.ContentInfoCompat.Builder(clip, androidx.core.view.ContentInfoCompat.SOURCE_INPUT_METHOD)
                .setLinkUri(contentInfo.getLinkUri()).setExtras(options).build();
        // True only when the receiver consumed all of the content, that is, when
        // performReceiveContent returns no remainder.
        return androidx.core.view.ViewCompat.performReceiveContent((View) target, payload) == null;
    }

    @Override
    public void onComplete(Task task) {
        // Mode 6 completes the wakeful intent, mode 7 completes the request's pending task with
        // null, and any other mode cancels the scheduled future without interrupting it if
        // running.
        switch(mode) {
            case 6: WakefulIntents.complete((Intent) target); return;
            case 7: ((ServiceIntentRequest) target).completion.trySetResult(null); return;
            default: ((ScheduledFuture) target).cancel(false); return;
        }
    }

    @Override
    public void onFetchingLatest(boolean fetching) {
        ChatView.f((ChatView) target, fetching);
    }

    @Override
    public void onReturn(Object selection) {
        PrivacySettingActivity activity = (PrivacySettingActivity) target;
        int privacyDefault = PrivacySettingActivity.defaultValue;
        // The selection is an index, stored first and then mapped through allowTypeValues;
        // selection 1 sends allowTypeValues.get(1). The IM reply goes to a RequestContext in mode
        // 4.
        activity.allowTypeDefault = (Integer) selection;
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setAllowType((Integer) activity.allowTypeValues.get(activity.allowTypeDefault));
        V2TIMManager.getInstance().setSelfInfo(info, new RequestContext(activity, 4));
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        WalletExchangeRecordsActivity activity = (WalletExchangeRecordsActivity) target;
        int recordsPage = WalletExchangeRecordsActivity.DEFAULT_PAGE;
        View view = scrollView.getChildAt(0);
        // The next page loads when the visible bottom comes within 120 dp of the content's end,
        // with no request outstanding, more pages left and no failed last load. For example, a
        // 1000 px view, 3000 px content and 120 dp equal to 360 px trigger at scrollY of at least
        // 1640.
        if (view != null && scrollView.getHeight() + scrollY >= view.getHeight() - ViewUtils.dpToPx(activity, 120.0F) && !activity.hasRequested && activity.hasMore && activity.loadError == null) {
          activity.loadPage(activity.nextCursor);
        }
    }

    @Override
    public void onSuccess(Object value) {
        FirebaseMessaging messaging = (FirebaseMessaging) this.target;
        TopicSync subscriber = (TopicSync) value;
        // A sync starts at once only when auto-init is on, operations are queued and no sync is
        // running. The syncing flag is read under the subscriber's lock.
        if (messaging.isAutoInitEnabled() && subscriber.pendingOperations.peek() != null) {
            synchronized (subscriber) {
                if (subscriber.syncing) return;
            }
            subscriber.syncAfter(0L);
        }
    }

    @Override
    public void onSwipeHoldChanged(boolean holding) {
        ConversationLayout.a((ConversationLayout) target, holding);
    }
}
