/*
 * Handles clicks that need nothing beyond the clicked view: the type given at construction picks a
 * branch. Types 3 through 16 each pass the view to a static handler on a contact, conversation,
 * group or official account screen, and any type not matched, including negative ones, goes to the
 * default handler.
 */
package app.dispatch;

import android.view.View;

import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupMemberSelectNewUIActivity;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIConversationNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIFoldedConversationNewUiFragment;
import com.tencent.qcloud.tuikit.tuigroup.newui.widget.GroupApplyManagerLayoutNew;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountInfoActivity;

import java.util.concurrent.ExecutorService;

/**
 * Click listener without captured state; {@code type} selects the handler.
 */
public final class ShortcutClickListener implements View.OnClickListener {

    /**
     * Set once in the constructor and read on every click; the instance holds no other state, so
     * it can be shared between views that need the same handler.
     */
    public final int type;

    public ShortcutClickListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                int i = AccountListActivity.DEFAULT_CODE;
                return;
            case 1:
                int i2 = NewAccountListActivity.DEFAULT_CODE;
                return;
            case 2:
                ExecutorService executorService = NewOtherSettingActivity.backgroundExecutor;
                return;
            case 3:
                // Types 3 to 10 all go to FriendProfileNewUIActivity, each to a different cancel
                // or acknowledge handler, and each gets only the clicked view.
                FriendProfileNewUIActivity.onUnblockPeerCancelled(v);
                return;
            case 4:
                FriendProfileNewUIActivity.onBlockedByPeerAcknowledged(v);
                return;
            case 5:
                FriendProfileNewUIActivity.onPeerDeniesAllAcknowledged(v);
                return;
            case 6:
                FriendProfileNewUIActivity.onMuteMemberCancelled(v);
                return;
            case 7:
                FriendProfileNewUIActivity.onRemoveMemberCancelled(v);
                return;
            case 8:
                FriendProfileNewUIActivity.onClearHistoryCancelled(v);
                return;
            case 9:
                FriendProfileNewUIActivity.onAddBlackCancelled(v);
                return;
            case 10:
                FriendProfileNewUIActivity.onDeleteFriendCancelled(v);
                return;
            case 11:
                StartGroupMemberSelectNewUIActivity.d(v);
                return;
            case 12:
                // Types 12 and 13 go to the two conversation list pages, the normal one and the
                // folded one.
                TUIConversationNewUIFragment.onDeleteCancelled(v);
                return;
            case 13:
                TUIFoldedConversationNewUiFragment.ignoreClickAction(v);
                return;
            case 14:
                GroupApplyManagerLayoutNew.c(v);
                return;
            case 15:
                OfficialAccountInfoActivity.b(v);
                return;
            case 16:
                OfficialAccountInfoActivity.f(v);
                return;
            default:
                // Any type not matched above, including negative values, ends here.
                OfficialAccountInfoActivity.m(v);
                return;
        }
    }
}
