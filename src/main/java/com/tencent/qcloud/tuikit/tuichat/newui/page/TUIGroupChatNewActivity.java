/*
 * Puts a group chat screen in place by loading a group chat fragment into the activity's container
 * view. The chat must be of group type and also a GroupInfo, and an existing group fragment is
 * kept when the base class allows reuse. Otherwise a new fragment built from the group info
 * replaces the current one.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class TUIGroupChatNewActivity extends TUIBaseChatNewActivity {
    private static final String TAG = "TUIGroupChatNewActivity";

    @Override
    public void initChat(ChatInfo chatInfo) {
        TUIChatLog.i(TAG, "inti chat " + chatInfo);
        // Both checks are needed: a chat of group type that is not a GroupInfo is rejected here
        // instead of failing at the cast below.
        if (!(TUIChatUtils.isGroupChat(chatInfo.getType()) && chatInfo instanceof GroupInfo)) {
            TUIChatLog.e(TAG, "init group chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init group chat failed.");
            finish();
            return;
        }
        GroupInfo groupInfo = (GroupInfo) chatInfo;
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.empty_view);
        // Only an existing group fragment can be reused; for example, a C2C fragment left in the
        // container gets replaced.
        if (existingFragment instanceof TUIGroupChatFragment && canReuseChatFragment(existingFragment, chatInfo)) {
            return;
        }
        TUIGroupChatFragment fragment = new TUIGroupChatFragment();
        fragment.setArguments(createChatArguments(groupInfo));
        // Replacing the container's fragment means at most one chat fragment is shown in it at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, fragment).commitAllowingStateLoss();
    }
}
