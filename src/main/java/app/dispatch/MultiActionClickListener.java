/*
 * Routes clicks from many screens through one listener: the type given at construction picks a
 * branch, which casts owner and payload to the types that branch expects and then calls into that
 * screen, adapter or dialog. Types 0 to 20 each have their own branch, and any other value falls
 * to the default branch, which runs trade order actions. Each branch returns right after its work,
 * so one click runs exactly one branch. The listener keeps no state beyond its three final fields.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.callback.RequestContext;
import app.common2.TaskCallback;
import app.connection.TaskDispatcher;
import app.main.support.SoundPlayer;
import app.report.ReportReasonAdapter;
import app.trade.OrderFormatter;
import app.trade.OrderAction;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.AppealRunnable;
import app.wallet.handlers.WalletSecureActivity;
import app.wallet.handlers.OrderActionRunnable;
import app.wallet.handlers.PasswordInputDialog;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.StringResultCallback;
import app.wallet.handlers.WalletViews;

import com.chen.database.entity.User;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.bean.ReportReasonBean;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountAdapter;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.profile.newui.MessageSoundActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.tuichat.util.NoticeCardBinder;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIConversationNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIFoldedConversationNewUiFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.SwipeActionLayout;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountMessageHolder;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.adapter.OfficialAccountListAdapter;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.adapter.OfficialAccountSectionItem;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * Shared click listener; {@code type} selects which action runs on {@code owner} with {@code payload}.
 */
public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick; it is the last constructor argument even though it is declared
     * first.
     */
    public final int type;
    /**
     * The object the action works on, such as an activity, adapter, holder or dialog; each branch
     * casts it to the one type it expects, and a mismatch throws ClassCastException at click time.
     */
    public final Object owner;
    /**
     * The value the action works with, such as a User, a String, a JsonObject or an OrderAction,
     * cast per branch just like owner.
     */
    public final Object payload;

    public MultiActionClickListener(Object obj, Object obj2, int i) {
        this.type = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Object obj = this.owner;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                // Types 0 and 2 do the same work for the old and new account list screens: a task
                // built from the helper, the clicked user and a RequestContext is run on the
                // helper's ExecutorService, so the work leaves the click handler; only the
                // RequestContext code differs, 1 here and 2 there.
                AccountListActivity accountListActivity = (AccountListActivity) obj;
                User user = (User) obj2;
                TaskDispatcher taskDispatcher = accountListActivity.helper;
                RequestContext requestContext = new RequestContext(accountListActivity, 1);
                ((ExecutorService) taskDispatcher.second).execute(new androidx.room.e_2(taskDispatcher, user, requestContext, 14));
                return;
            case 1:
                NewAccountAdapter adapter = (NewAccountAdapter) obj;
                User accountInfo = (User) obj2;
                TaskCallback callback = adapter.listener;
                // With no listener set on the adapter, the tap is dropped.
                if (callback != null) {
                    callback.switchAccount(accountInfo);
                    return;
                }
                return;
            case 2:
                NewAccountListActivity activity = (NewAccountListActivity) obj;
                User account = (User) obj2;
                TaskDispatcher helper = activity.helper;
                RequestContext requestContext2 = new RequestContext(activity, 2);
                ((ExecutorService) helper.second).execute(new androidx.room.e_2(helper, account, requestContext2, 14));
                return;
            case 3:
                // Types 3 to 9 hand owner, payload and the clicked view to handlers on chat,
                // conversation, swipe and official account views; this class only casts and
                // forwards.
                MessageContentHolder.a((MessageContentHolder) obj, (TUIMessageBean) obj2, view);
                return;
            case 4:
                NoticeCardBinder.openNoticeAction(view, (String) obj2, (NoticeCardBridge.Delegate) obj);
                return;
            case 5:
                TUIConversationNewUIFragment.onDeleteConfirmed((TUIConversationNewUIFragment) obj, (ConversationInfo) obj2, view);
                return;
            case 6:
                ((TUIFoldedConversationNewUiFragment) obj).deleteConversationAction((ConversationInfo) obj2, view);
                return;
            case 7:
                SwipeActionLayout.b((SwipeActionLayout) obj, (SwipeActionLayout.Action) obj2, view);
                return;
            case 8:
                OfficialAccountMessageHolder.a((OfficialAccountMessageHolder) obj, (String) obj2, view);
                return;
            case 9:
                OfficialAccountListAdapter.AccountItemViewHolder.a((OfficialAccountListAdapter) obj, (OfficialAccountSectionItem.AccountItem) obj2, view);
                return;
            case 10:
                NoticeActivity activity2 = (NoticeActivity) obj;
                String url = (String) obj2;
                int i7 = NoticeActivity.DEFAULT_INDEX;
                // startIfValid decides whether the url leads anywhere; nothing is checked here.
                NoticeActivity.startIfValid(activity2, url);
                return;
            case 11:
                MessageSoundActivity activity3 = (MessageSoundActivity) obj;
                String soundName = (String) obj2;
                int i8 = MessageSoundActivity.INITIAL_INDEX;
                // The choice is saved only when getValidSoundName returns the name unchanged. The
                // preview below still plays the resolved name, and the selection is updated with
                // the raw name.
                if (SoundPlayer.getValidSoundName(soundName).equals(soundName)) {
                    Hawk.put("wuquan_new_message_sound", soundName);
                }
                Context applicationContext = activity3.getApplicationContext();
                String resolvedSoundName = SoundPlayer.getValidSoundName(soundName);
                // The preview is posted to SoundPlayer's handler instead of being played inline.
                SoundPlayer.getHandler().post(new TaskRunnable(applicationContext, resolvedSoundName, 18));
                activity3.updateSelection(soundName);
                return;
            case 12:
                ReportReasonAdapter adapter3 = (ReportReasonAdapter) obj;
                ReportReasonBean reasonBean = (ReportReasonBean) obj2;
                // The choice is stored on the adapter's host, and the full data set change redraws
                // every row, so the old mark clears as the new one is drawn.
                adapter3.host.selectedReason = reasonBean;
                adapter3.notifyDataSetChanged();
                return;
            case 13:
                PasswordInputDialog dialog = (PasswordInputDialog) obj;
                TaskCallback callback2 = (TaskCallback) obj2;
                // While the dialog is verifying a password, the click is ignored and the dialog
                // stays open.
                if (dialog.verifying) {
                    return;
                }
                // After that the order is: dismiss the dialog, clear the controller's inFlight
                // flag, run the controller, open WalletPasswordActivity in RESET mode, then call
                // onFinish on the controller's callback. The controller is reached through
                // callback2.target, so that target must be a RequestController.
                dialog.dismiss();
                RequestController requestController = (RequestController) callback2.target;
                requestController.inFlight = false;
                Context context = requestController.activity;
                requestController.execute();
                context.startActivity(new Intent(context, WalletPasswordActivity.class).putExtra("mode", "RESET"));
                requestController.callback.onFinish();
                return;
            case 14:
                Activity activity4 = (WalletBaseActivity) obj;
                StringResultCallback stringCallback = (StringResultCallback) obj2;
                // Only the first clip item is read, coerced to text; a missing clipboard, an empty
                // clip or null text all end up as an empty string.
                ClipboardManager clipboardManager = (ClipboardManager) activity4.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
                CharSequence text = (clip != null && clip.getItemCount() != 0) ? clip.getItemAt(0).coerceToText(activity4) : null;
                // Trimming means a clip of only spaces counts as empty, and a clip of "  T9x  "
                // reaches the callback as "T9x".
                String value = (text == null ? "" : text.toString()).trim();
                if (value.isEmpty()) {
                    ViewUtils.showToast("剪贴板是空的");
                    return;
                } else {
                    stringCallback.onValue(value);
                    return;
                }
            case 15:
                WalletDepositActivity walletDepositActivity = (WalletDepositActivity) obj;
                String value2 = (String) obj2;
                // The address is copied only while the deposit info passes
                // isActiveTronUsdtAddress; otherwise the click does nothing at all, not even a
                // toast.
                if (!OrderFormatter.isActiveTronUsdtAddress(walletDepositActivity.depositInfo)) {
                    return;
                }
                ClipboardManager clipboardManager2 = (ClipboardManager) walletDepositActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager2 != null) {
                    // The clip is labeled as a TRC20 USDT deposit address and holds the full value
                    // from payload.
                    clipboardManager2.setPrimaryClip(ClipData.newPlainText("TRC20 USDT 充值地址", value2));
                }
                ToastUtil.toastShortMessage("已复制完整地址，请核对首尾字符");
                return;
            case 16:
                WalletPublishActivity publishActivity = (WalletPublishActivity) obj;
                String methodId = (String) obj2;
                int i9 = WalletPublishActivity.FLAG_NONE;
                // Taps while the screen reports busy are ignored; otherwise the id is stored
                // before the list is redrawn and the submit state is rechecked against it.
                if (publishActivity.isBusy()) {
                    return;
                }
                publishActivity.selectedMethodId = methodId;
                publishActivity.renderPaymentMethods();
                publishActivity.updateSubmitState();
                return;
            case 17:
                WalletReceivingMethodsActivity methodsActivity = (WalletReceivingMethodsActivity) obj;
                String methodType = (String) obj2;
                String[] strArr = WalletReceivingMethodsActivity.METHOD_TYPES;
                // A tap is ignored if the screen is busy, the tapped type is already being edited,
                // or the type is not available, so tapping the current type again leaves the form
                // as it is.
                if (methodsActivity.isBusy() || methodType.equals(methodsActivity.editingType) || !methodsActivity.isMethodAvailable(methodType)) {
                    return;
                }
                methodsActivity.editingType = methodType;
                // The editing type and its stored method are set, and the QR uploader is reset,
                // before buildEditorForm runs, so the rebuilt form starts from the new type.
                methodsActivity.editingMethod = methodsActivity.findMethod(methodType);
                methodsActivity.qrUploader.reset();
                methodsActivity.buildEditorForm();
                return;
            case 18:
                WalletRecordsActivity recordsActivity = (WalletRecordsActivity) obj;
                String orderId = (String) obj2;
                // A null order id ends the click; kind 4 opens the red packet screen by id, and
                // every other kind goes to WalletDetailActivity with the kind passed along.
                if (orderId == null) {
                    int i10 = WalletRecordsActivity.DEFAULT_KIND;
                    return;
                } else if (recordsActivity.kind == 4) {
                    recordsActivity.startActivity(new Intent(recordsActivity, WalletRedPacketActivity.class).putExtra("redPacketId", orderId));
                    return;
                } else {
                    WalletDetailActivity.open(recordsActivity.kind, orderId, recordsActivity);
                    return;
                }
            case 19:
                WalletTradeCaseActivity walletTradeCaseActivity = (WalletTradeCaseActivity) obj;
                String reason = (String) obj2;
                walletTradeCaseActivity.reasonText = reason;
                Iterator it = walletTradeCaseActivity.reasonRows.iterator();
                while (it.hasNext()) {
                    View itemView = (View) it.next();
                    // Each row holds its reason in the R.id.wallet_content tag; only rows whose
                    // tag equals the tapped reason are marked and all others are unmarked, so a
                    // prior selection clears.
                    boolean selected = reason.equals(itemView.getTag(R.id.wallet_content));
                    View findViewWithTag = itemView.findViewWithTag("check");
                    if (findViewWithTag != null) {
                        // INVISIBLE rather than GONE keeps the check mark's space, so rows do not
                        // shift when the selection moves.
                        findViewWithTag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                    }
                    itemView.setSelected(selected);
                }
                return;
            case 20:
                WalletTradeOrdersActivity tradeOrdersActivity = (WalletTradeOrdersActivity) obj;
                JsonObject jsonObject = (JsonObject) obj2;
                int i11 = WalletTradeOrdersActivity.defaultTab;
                // Opens the tapped order by its orderId field, read with stringOrEmpty.
                WalletTradeOrdersActivity.start(tradeOrdersActivity, WalletSecureActivity.stringOrEmpty(jsonObject, "orderId"));
                return;
            default:
                WalletTradeOrdersActivity tradeOrdersActivity2 = (WalletTradeOrdersActivity) obj;
                OrderAction action = (OrderAction) obj2;
                int i12 = WalletTradeOrdersActivity.defaultTab;
                // The action's code string drives everything below; the dialog spec is built for
                // every code but used only by WITHDRAW_APPEAL, MARK_PAID and CANCEL.
                String key = action.code;
                JsonObject jsonObject2 = tradeOrdersActivity2.order;
                // Nothing happens without a loaded order, while more data is loading, or while the
                // pay task exists and is in flight.
                if (jsonObject2 != null && !tradeOrdersActivity2.loadingMore) {
                    RequestController requestController2 = tradeOrdersActivity2.payTask;
                    if (requestController2 == null || !requestController2.inFlight) {
                        com.google.firebase.messaging.l dialogSpec = OrderFormatter.buildActionDialog(jsonObject2, key);
                        int actionIndex;
                        // Codes map to indexes 0 to 7 for the dispatch below; any other code gets
                        // -1 and the click does nothing. For example, "CANCEL" gives 7, which
                        // confirms and then runs OrderActionRunnable with variant 1.
                        switch (key) {
                            case "ADD_EVIDENCE":
                                actionIndex = 0;
                                break;
                            case "OPEN_PAYMENT_DISPUTE":
                                actionIndex = 1;
                                break;
                            case "VIEW_APPEAL":
                                actionIndex = 2;
                                break;
                            case "WITHDRAW_APPEAL":
                                actionIndex = 3;
                                break;
                            case "RELEASE":
                                actionIndex = 4;
                                break;
                            case "MARK_PAID":
                                actionIndex = 5;
                                break;
                            case "APPEAL":
                                actionIndex = 6;
                                break;
                            case "CANCEL":
                                actionIndex = 7;
                                break;
                            default:
                                actionIndex = -1;
                                break;
                        }
                        switch (actionIndex) {
                            case 0:
                                // With an empty appealId the order data is refreshed instead;
                                // otherwise the case screen opens for that appeal in evidence
                                // mode, with dispute set to false.
                                if (WalletSecureActivity.stringOrEmpty(tradeOrdersActivity2.order, "appealId").isEmpty()) {
                                    tradeOrdersActivity2.refreshData();
                                    return;
                                } else {
                                    tradeOrdersActivity2.startActivity(new Intent(tradeOrdersActivity2, WalletTradeCaseActivity.class).putExtra("order", tradeOrdersActivity2.orderId).putExtra("dispute", false).putExtra("case", WalletSecureActivity.stringOrEmpty(tradeOrdersActivity2.order, "appealId")).putExtra("evidence", true));
                                    return;
                                }
                            case 1:
                                // OPEN_PAYMENT_DISPUTE and APPEAL open the same case screen with
                                // the order id and version; the only difference is the flag, true
                                // here and false for APPEAL.
                                WalletTradeCaseActivity.start(tradeOrdersActivity2, tradeOrdersActivity2.orderId, WalletSecureActivity.versionOf(tradeOrdersActivity2.order), true, null);
                                return;
                            case 2:
                                tradeOrdersActivity2.openCase(false);
                                return;
                            case 3:
                                // WITHDRAW_APPEAL runs AppealRunnable only after the confirm
                                // dialog built from dialogSpec.
                                WalletViews.showConfirmDialog(tradeOrdersActivity2, dialogSpec, new AppealRunnable(tradeOrdersActivity2, 0));
                                return;
                            case 4:
                                // RELEASE asks for a quote only once ensurePayPasswordSet returns
                                // true.
                                if (tradeOrdersActivity2.ensurePayPasswordSet()) {
                                    tradeOrdersActivity2.requestQuote();
                                    return;
                                }
                                return;
                            case 5:
                                // MARK_PAID and CANCEL share OrderActionRunnable behind a confirm
                                // dialog, with the code passed along and variant 0 here, 1 for
                                // CANCEL.
                                WalletViews.showConfirmDialog(tradeOrdersActivity2, dialogSpec, new OrderActionRunnable(tradeOrdersActivity2, key, 0));
                                return;
                            case 6:
                                WalletTradeCaseActivity.start(tradeOrdersActivity2, tradeOrdersActivity2.orderId, WalletSecureActivity.versionOf(tradeOrdersActivity2.order), false, null);
                                return;
                            case 7:
                                WalletViews.showConfirmDialog(tradeOrdersActivity2, dialogSpec, new OrderActionRunnable(tradeOrdersActivity2, key, 1));
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
