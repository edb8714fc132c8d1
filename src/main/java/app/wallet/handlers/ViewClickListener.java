/*
 * Dispatches clicks by kind for several unrelated screens, casting target to the class each kind
 * expects: exchange-records paging, red-packet send, a forwarded TextView click, transfer,
 * withdraw and the server-line dialog. Payment actions go through requirePayPassword unless a send
 * is already running. The dialog branch then splits on the clicked view's id to cancel, save or
 * delete a server line stored through ServerConfigUtils and Hawk.
 */
package app.wallet.handlers;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.server.ServerConfigUtils;
import app.ui.dialog.ServerUrlDialog2;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;
import java.util.UUID;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * The field is typed as KeyEvent.Callback, which Activity, Dialog and View all implement. A
     * target of the wrong class for its kind throws ClassCastException on click.
     */
    public final KeyEvent.Callback target;

    public ViewClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                WalletExchangeRecordsActivity activity = (WalletExchangeRecordsActivity) target;
                // A cursor is passed only when the list is not filtered to one exchangeId and some
                // records are already loaded; otherwise loadPage gets null.
                String cursor = activity.exchangeId == null && !activity.recordsById.isEmpty() ? activity.nextCursor : null;
                activity.loadPage(cursor);
                break;
            case 1:
                WalletRedPacketSendActivity redpacketSend = (WalletRedPacketSendActivity) target;
                // The tap is ignored while a send is in progress, so a double tap does not ask for
                // the password twice.
                if (!redpacketSend.sending) {
                    int currentCoinType = redpacketSend.coinType;
                    redpacketSend.requirePayPassword(4, currentCoinType, new androidx.core.content.res.a_2(currentCoinType, 6, redpacketSend));
                    break;
                } else {
                    break;
                }
            case 2:
                TextView keywordSearch = (TextView) target;
                // The click is forwarded to the target TextView so that view's own click handling
                // runs.
                keywordSearch.performClick();
                break;
            case 3:
                WalletTransferActivity transferActivity = (WalletTransferActivity) target;
                if (!transferActivity.inFlight) {
                    int currentAssetType = transferActivity.assetType;
                    transferActivity.requirePayPassword(3, currentAssetType, new androidx.core.content.res.a_2(currentAssetType, 7, transferActivity));
                    break;
                } else {
                    break;
                }
            case 4:
                WalletWithdrawActivity withdrawActivity = (WalletWithdrawActivity) target;
                if (!withdrawActivity.inFlight) {
                    // Withdraw passes the fixed arguments 2 and 2 instead of a field read from the
                    // activity.
                    withdrawActivity.requirePayPassword(2, 2, new WalletActionRunnable(withdrawActivity, 11));
                    break;
                } else {
                    break;
                }
            default:
                ServerUrlDialog2 urlDialog = (ServerUrlDialog2) target;
                int id = view.getId();
                if (id == R.id.btn_cancel) {
                    urlDialog.dismiss();
                } else if (id == R.id.btn_submit) {
                    String dialogName = urlDialog.nameInput.getText().toString().trim();
                    String dialogUrl = urlDialog.urlInput.getText().toString().trim();
                    // Both inputs are trimmed first, so input made only of spaces counts as empty.
                    if (!TextUtils.isEmpty(dialogName) && !TextUtils.isEmpty(dialogUrl)) {
                        if (!dialogUrl.startsWith("http://") && !dialogUrl.startsWith("https://")) {
                            ToastUtil.toastShortMessage("线路地址必须要 http:// 或者 https:// 开头");
                        } else {
                            // A new entry gets a random UUID as its id. An existing bean is edited
                            // in place and keeps its id before it is saved.
                            if (urlDialog.serverUrl == null) {
                                urlDialog.serverUrl = new ServerUrlBean();
                                urlDialog.serverUrl.id = UUID.randomUUID().toString();
                            }
                            ServerUrlBean dialogServer = urlDialog.serverUrl;
                            dialogServer.name = dialogName;
                            dialogServer.url = dialogUrl;
                            ServerConfigUtils.saveServerUrl(dialogServer);
                            urlDialog.dismiss();
                            if (urlDialog.checker != null) {
                                urlDialog.checker.refreshServerList();
                            }
                        }
                    } else {
                        ToastUtil.toastShortMessage("请输入完整信息");
                    }
                } else if (id == R.id.tvDelete) {
                    // Delete does nothing when the dialog has no serverUrl, because there is no
                    // stored entry to remove.
                    if (urlDialog.serverUrl != null) {
                        List list;
                        // Default lines and user lines are kept in separate lists, and the
                        // matching key is used when the list is written back.
                        if (urlDialog.serverUrl.isDefault) {
                            list = ServerConfigUtils.getDefaultServerUrlList();
                        } else {
                            list = ServerConfigUtils.getServerUrlList();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Only the first entry with the same id is removed.
                            if (((ServerUrlBean) list.get(i)).id.equals(urlDialog.serverUrl.id)) {
                                list.remove(i);
                                break;
                            }
                        }
                        Hawk.put(urlDialog.serverUrl.isDefault ? "KEY_CURR_DEFAULT_SERVER_URL_LIST" : "KEY_SERVER_URL_LIST",
                                list);
                        if (urlDialog.checker != null) {
                            // The checker is told through onComplete before the dialog closes.
                            urlDialog.checker.onComplete();
                        }
                        urlDialog.dismiss();
                    }
                }
                break;
        }
    }
}
