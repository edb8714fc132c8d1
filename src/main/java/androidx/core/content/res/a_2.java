/*
 * Wraps one int and one target object in a Runnable whose mode picks one of eight branches when it
 * runs, and the target is cast to the type that branch expects. Modes 0 to 3 hand the value to a
 * font callback, a title bar layout, a progress listener or a chat presenter helper. Mode 4 sends
 * a resolver's next query only while the resolver is open and no later query has started. Mode 5
 * reuses or creates a stored withdrawal-cancel operation and submits it. Mode 6 validates and
 * sends a packet, and any other mode validates and starts a transfer.
 */
package androidx.core.content.res;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.component.progress.ProgressPresenter;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.UUID;

import app.network.WalletManager;
import app.route.DnsResolver;
import app.trade.AmountUtils;
import app.trade.ApiQuote;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.CancelWithdrawalRequest;
import app.wallet.handlers.WalletOperationCallback;

import app.account.AccountTypes;

// Deferred action; mode selects which target and action run with the stored value.
public final class a_2 implements Runnable {
    /**
     * Any mode outside 0 to 6 falls to the transfer branch, so target must have the type the
     * chosen branch casts to or run throws ClassCastException.
     */
    public final int mode;
    public final Object target;
    /**
     * The same int serves as an error code, a query counter, an expected record version, a coin
     * type or an asset type, depending on mode.
     */
    public final int value;

    /**
     * The argument order is value, mode, target, which differs from the field order.
     */
    public a_2(int value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                ((ResourcesCompat.FontCallback)this.target).onFontRetrievalFailed(this.value);
                return;
            }
            case 1: {
                TitleBarLayout.a(((FrameLayout)this.target), this.value);
                return;
            }
            case 2: {
                ProgressPresenter.a(((ProgressPresenter.ProgressListener)this.target), this.value);
                return;
            }
            case 3: {
                ChatPresenter.b(((ChatPresenter)this.target), this.value);
                return;
            }
            case 4: {
                DnsResolver resolver = (DnsResolver)this.target;
                int query = this.value;
                boolean due;
                // Reading closed and nextQuery under the resolver's lock keeps the two consistent.
                // sendNextQuery is then called outside the lock.
                synchronized(resolver) {
                    // With value 3 the send runs only if nextQuery is still 4, so a callback for
                    // an older query is ignored.
                    due = !resolver.closed && resolver.nextQuery == query + 1;
                }

                if(due) {
                    resolver.sendNextQuery();
                }
                return;
            }
            case 5: {
                WalletDetailActivity activity = (WalletDetailActivity)this.target;
                int version = this.value;
                // loaded is set true further down before the request is submitted, so running a
                // second time for the same activity returns here.
                if(activity.loaded) {
                    return;
                }

                // Without a token no cancel is attempted and the detail is simply loaded again.
                ApiQuote quote = WalletManager.getInstance().apiClient.getToken();
                if(quote != null) {
                    ArrayList list = WalletManager.getInstance().store.pruneExpired(quote.account.getKey(), quote.walletUid);
                    int size = list.size();
                    int index = 0;
                    PendingOperation operation = null;
                    while(true) {
                        if(index >= size) {
                            break;
                        }

                        PendingOperation candidate = (PendingOperation)list.get(index);
                        ++index;
                        // A stored operation matches only when the action, the record id and the
                        // expected version all agree. One with a different version is skipped, and
                        // scanning stops at the first match.
                        if("WITHDRAWAL_CANCEL".equals(candidate.action) && activity.recordId.equals(candidate.resourceId)) {
                            Integer expectedVersion = candidate.expectedVersion;
                            if(expectedVersion != null && expectedVersion.intValue() == version) {
                                operation = candidate;
                                break;
                            }

                            continue;
                        }
                    }

                    // Reusing a matched operation keeps its earlier random id. Only when nothing
                    // matched is a new id made here, and the operation is stored before the
                    // request so a later run finds it.
                    if(operation == null) {
                        operation = PendingOperation.forResource(quote, "WITHDRAWAL_CANCEL", UUID.randomUUID().toString(), activity.recordId, version, "\u64A4\u9500\u63D0\u73B0", WalletManager.getInstance().apiClient.serverTimeMillis());
                        WalletManager.getInstance().store.add(operation);
                    }

                    activity.loaded = true;
                    activity.showLoading();
                    // The request, the refresh listener and the callback all receive the same
                    // operation object, whether it was reused or newly created.
                    WalletManager.getInstance().request(new CancelWithdrawalRequest(operation, 1), new ActivityRefreshListener(activity), new MultiTaskCallback(activity, operation, 12));
                    return;
                }

                activity.loadDetail();
                return;
            }
            case 6: {
                WalletRedPacketSendActivity activity = (WalletRedPacketSendActivity)this.target;
                int coinType = this.value;
                // A result posted for one coin type is dropped if the screen has since switched to
                // another.
                if(activity.coinType != coinType) {
                    return;
                }

                ViewUtils.dismissProgressDialog();
                // An empty group id stops the send after the confirm dialog, before any amount is
                // checked.
                if(TextUtils.isEmpty(activity.groupId)) {
                    ViewUtils.showConfirmDialog(activity, null, "\u65E0\u6CD5\u8BC6\u522B\u7FA4\u804A\uFF0C\u8BF7\u4ECE\u7FA4\u804A\u91CD\u65B0\u53D1\u8D77", null, null);
                    return;
                }

                BigInteger amount = activity.parseAmount();
                // Selected index 1 chooses one label and also maps to "EQUAL" when sending, while
                // every other index maps to "RANDOM".
                String amountLabel = activity.typeSwitch.selectedIndex == 1 ? "\u5355\u4E2A\u91D1\u989D" : "\u603B\u91D1\u989D";
                String message;
                // The checks run in order and the first failure sets message. A negative parse
                // result is reported with the allowed decimal places, and zero gets the shorter
                // message.
                if(amount.signum() < 0) {
                    message = "\u8BF7\u8F93\u5165\u6B63\u786E\u7684" + amountLabel + "\uFF0C\u6700\u591A " + AccountTypes.decimalPlaces(activity.coinType) + " \u4F4D\u5C0F\u6570";
                }
                else if(amount.signum() == 0) {
                    message = "\u8BF7\u8F93\u5165" + amountLabel;
                }
                else {
                    int count = activity.parseCount();
                    if(count < 1) {
                        message = "\u8BF7\u8F93\u5165\u7EA2\u5305\u4E2A\u6570";
                    }
                    else {
                        Integer maxCount = JsonHelper.getInteger(activity.configJson, "redPacketMaxCount");
                        // A missing or non-positive redPacketMaxCount means no cap. With a cap of
                        // 100, a count of 101 fails and 100 passes.
                        if(maxCount != null && (maxCount.intValue() > 0) && count > maxCount.intValue()) {
                            message = "\u7EA2\u5305\u4E2A\u6570\u6700\u591A " + maxCount + " \u4E2A";
                        }
                        else {
                            // From here on the amount comes from computeAmount rather than
                            // parseAmount, and the limits below are compared against that value.
                            amount = activity.computeAmount();
                            BigInteger limit = AccountTypes.parseConfigAmount(activity.coinType, JsonHelper.getString(activity.configJson, "maximumAmount"), false);
                            // A configured limit that parses to zero or less disables the check.
                            // The third argument differs between the maximum lookup and the two
                            // minimum lookups.
                            if(limit.signum() > 0 && (amount.compareTo(limit) > 0)) {
                                message = "\u7EA2\u5305\u603B\u91D1\u989D\u4E0D\u80FD\u8D85\u8FC7 " + AccountTypes.formatAmount(activity.coinType, AccountTypes.toAmountString(activity.coinType, limit));
                            }
                            else {
                                limit = AccountTypes.parseConfigAmount(activity.coinType, JsonHelper.getString(activity.configJson, "minimumAmount"), true);
                                if(limit.signum() > 0 && (amount.compareTo(limit) < 0)) {
                                    message = "\u7EA2\u5305\u603B\u91D1\u989D\u4E0D\u80FD\u4F4E\u4E8E " + AccountTypes.formatAmount(activity.coinType, AccountTypes.toAmountString(activity.coinType, limit));
                                }
                                else {
                                    limit = AccountTypes.parseConfigAmount(activity.coinType, JsonHelper.getString(activity.configJson, "redPacketMinimum"), true);
                                    // The per-packet floor uses truncating integer division: a
                                    // total of 10 minor units over 3 packets gives 3 each, which
                                    // is what gets compared with the minimum.
                                    if(limit.signum() > 0 && (amount.divide(BigInteger.valueOf(((long)count))).compareTo(limit) < 0)) {
                                        message = "\u6BCF\u4E2A\u7EA2\u5305\u4E0D\u80FD\u4F4E\u4E8E " + AccountTypes.formatAmount(activity.coinType, AccountTypes.toAmountString(activity.coinType, limit));
                                    }
                                    else {
                                        limit = AccountTypes.toMinorUnits(activity.coinType, AccountTypes.availableBalance(activity.coinType, activity.walletInfo));
                                        // A null balance skips the balance check, and message
                                        // stays null only when every check has passed.
                                        message = limit != null && (amount.compareTo(limit) > 0) ? "\u53EF\u7528\u4F59\u989D\u4E0D\u8DB3\uFF0C\u5F53\u524D\u53EF\u7528 " + AccountTypes.formatAmount(activity.coinType, AccountTypes.toAmountString(activity.coinType, limit)) : null;
                                    }
                                }
                            }
                        }
                    }
                }

                if(message != null) {
                    ToastUtil.toastShortMessage(message);
                    return;
                }

                // A null or blank wish is replaced by a fixed default text.
                String wish = activity.wishInput.getText() == null ? "" : activity.wishInput.getText().toString().trim();
                // computeAmount and parseCount are called again here rather than reusing the
                // validated values.
                activity.sendPacket(coinType, AccountTypes.toAmountString(coinType, activity.computeAmount()), activity.typeSwitch.selectedIndex == 1 ? "EQUAL" : "RANDOM", activity.parseCount(), wish.isEmpty() ? "\u606D\u559C\u53D1\u8D22\uFF0C\u5927\u5409\u5927\u5229" : wish);
                return;
            }
            default: {
                WalletTransferActivity activity = (WalletTransferActivity)this.target;
                int assetType = this.value;
                // The same stale-result guard as in the packet branch, keyed on the asset type.
                if(activity.assetType != assetType) {
                    return;
                }

                ViewUtils.dismissProgressDialog();
                // Replacing the comma with a dot turns an input such as "1,5" into "1.5" before
                // validation.
                String amountText = activity.amountField.getText() == null ? "" : activity.amountField.getText().toString().trim().replace(',', '.');
                String memo = activity.memoField.getText() == null ? "" : activity.memoField.getText().toString().trim();
                // Any nonzero result from validateAmount rejects the input.
                if(AmountUtils.validateAmount(assetType, amountText) != 0) {
                    ToastUtil.toastShortMessage("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u91D1\u989D\uFF0C\u6700\u591A " + AccountTypes.decimalPlaces(assetType) + " \u4F4D\u5C0F\u6570");
                    return;
                }

                // The limit counts code points, so a character stored as a surrogate pair counts
                // as one of the 140.
                if(memo.codePointCount(0, memo.length()) > 140) {
                    ToastUtil.toastShortMessage("\u5907\u6CE8\u6700\u591A 140 \u5B57");
                    return;
                }

                // The balance is compared as strings through compareAmounts after the input is
                // normalized, and a null balance skips the comparison.
                String normalized = AccountTypes.normalizeAmount(assetType, amountText);
                String available = AccountTypes.availableBalance(assetType, activity.assetInfo);
                if(available != null && (AmountUtils.compareAmounts(normalized, available) > 0)) {
                    ToastUtil.toastShortMessage("\u53EF\u7528\u4F59\u989D\u4E0D\u8DB3\uFF0C\u5F53\u524D\u53EF\u7528 " + AccountTypes.formatAmount(assetType, available));
                    return;
                }

                // inFlight is set before resolveAndTransfer starts. The callback receives the
                // normalized amount and memo, so the transfer uses the same values that were
                // checked.
                activity.inFlight = true;
                activity.resolveAndTransfer(new WalletOperationCallback(assetType, 2, activity, normalized, memo));
                return;
            }
        }
    }
}
