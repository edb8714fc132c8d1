/*
 * Handles three click actions behind one View.OnClickListener: removing a saved account, switching
 * to one, and confirming a leave from a group chat page. The first constructor serves the account
 * list adapter and stores a User. The second fixes kind 2 and stores a group-expiry request for
 * the chat fragment. owner and user are held as Object and cast in onClick according to kind, so a
 * kind that does not match what was stored throws ClassCastException. The account actions act only
 * through the adapter's listener and do nothing while it is null.
 */
package app.callbacks;

import android.view.View;

import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.NewAccountAdapter;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment;
import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck;

import app.common2.TaskCallback;
import app.dispatch.MultiActionClickListener;
import app.dispatch.ShortcutClickListener;

public final class AccountClickListener implements View.OnClickListener {
    /**
     * For the account kinds this is true when the row is the account now in use; for kind 2 it is
     * passed to the fragment unchanged.
     */
    public final boolean flag;
    public final Object owner;
    public final int kind;
    public final Object user;

    public AccountClickListener(NewAccountAdapter that, boolean flag, User that2, int kind) {
        this.kind = kind;
        this.owner = that;
        this.flag = flag;
        this.user = that2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NewAccountAdapter that = (NewAccountAdapter) this.owner;
                boolean isCurrent = this.flag;
                User account = (User) this.user;
                // The account in use cannot be removed, so it only gets a toast saying so; any
                // other account gets a confirm dialog.
                if (isCurrent) {
                    TaskCallback currentListener = that.listener;
                    if(currentListener != null) {
                        String message = "当前账号不可移除";
                        ToastUtil.toastShortMessage(message);
                    }
                } else {
                    TaskCallback removeListener = that.listener;
                    if(removeListener != null) {
                        // The listener's target must be the account list activity, which hosts the
                        // dialog and supplies its strings.
                        NewAccountListActivity that2 = (NewAccountListActivity) removeListener.target;
                        int defaultCode = NewAccountListActivity.DEFAULT_CODE;
                        TUIKitDialog builder = new TUIKitDialog(that2).builder();
                        TUIKitDialog setCancelable = builder.setCancelable(true);
                        TUIKitDialog cancelOutside = setCancelable.setCancelOutside(true);
                        String titleText = "确定删除该账号吗？";
                        TUIKitDialog title = cancelOutside.setTitle(titleText);
                        float widthRatio = 0.75f;
                        TUIKitDialog width = title.setDialogWidth(widthRatio);
                        String sureText = that2.getString(R.string.sure);
                        // Confirming hands the account to MultiActionClickListener with action 2,
                        // and cancelling uses ShortcutClickListener action 1. Nothing is removed
                        // until the positive button is pressed.
                        MultiActionClickListener listener2 = new MultiActionClickListener(that2, account, 2);
                        TUIKitDialog positive = width.setPositiveButton(sureText, listener2);
                        String cancelText = that2.getString(R.string.cancel);
                        ShortcutClickListener listener3 = new ShortcutClickListener(1);
                        TUIKitDialog negative = positive.setNegativeButton(cancelText, listener3);
                        negative.show();
                    }
                }
                break;
            case 1:
                NewAccountAdapter that3 = (NewAccountAdapter) this.owner;
                boolean isCurrentAccount = this.flag;
                User selectedUser = (User) this.user;
                boolean manageMode = that3.manageMode;
                // Switching is ignored in manage mode and for the account already in use, so only
                // a tap on another account in normal mode reaches switchAccount.
                if (!manageMode) {
                    if (!isCurrentAccount) {
                        TaskCallback callback = that3.listener;
                        if(callback != null) {
                            callback.switchAccount(selectedUser);
                        }
                    }
                }
                break;
            default:
                TUIGroupChatFragment that4 = (TUIGroupChatFragment) this.owner;
                GroupExpiryCheck.Request request = (GroupExpiryCheck.Request) this.user;
                boolean flagValue = this.flag;
                that4.confirmLeaveFromDialog(request, flagValue, view);
                break;
        }
    }

    public AccountClickListener(TUIGroupChatFragment fragment, GroupExpiryCheck.Request request, boolean something) {
        this.kind = 2;
        this.owner = fragment;
        this.user = request;
        this.flag = something;
    }
}
