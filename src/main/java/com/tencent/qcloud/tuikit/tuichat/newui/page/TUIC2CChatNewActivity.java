/*
 * Puts the one-to-one chat screen in place by loading a C2C chat fragment into the activity's
 * container view. It rejects a chat whose type is not C2C and keeps an existing fragment when the
 * base class allows reuse.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class TUIC2CChatNewActivity extends TUIBaseChatNewActivity {
    private static final String TAG = "TUIC2CChatNewActivity";

    @Override
    public void initChat(ChatInfo chatInfo) {
        TUIChatLog.i(TAG, "inti chat " + chatInfo);
        // A non-C2C chat shows a toast and closes the activity before any fragment is touched.
        if (!TUIChatUtils.isC2CChat(chatInfo.getType())) {
            TUIChatLog.e(TAG, "init C2C chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init c2c chat failed.");
            finish();
            return;
        }
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.empty_view);
        // Keeping the current fragment avoids rebuilding the screen when the same chat is opened
        // again.
        if (existingFragment instanceof TUIC2CChatFragment && canReuseChatFragment(existingFragment, chatInfo)) {
            return;
        }
        TUIC2CChatFragment fragment = new TUIC2CChatFragment();
        fragment.setArguments(createChatArguments(chatInfo));
        // commitAllowingStateLoss does not throw if state was already saved, though the swap may
        // then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, fragment).commitAllowingStateLoss();
    }
}
