// Replaces the chat UI kit's base chat screen (new style): reads the chat from the intent and hosts its fragment.
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.util.ChatSessionRestore;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public abstract class TUIBaseChatNewActivity extends BaseLightActivity {
    private static final String TAG = "TUIBaseChatNewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.empty_view);
        setContentView(container);
        chat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        chat(intent);
    }

    private void chat(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString("chatId"))) {
            TUIChatLog.e(TAG, "no chat to open");
            finish();
            return;
        }
        int type = extras.getInt("chatType", V2TIMConversation.V2TIM_C2C);
        ChatInfo chatInfo = type == V2TIMConversation.V2TIM_GROUP ? new GroupInfo() : new ChatInfo();
        chatInfo.setType(type);
        chatInfo.setId(extras.getString("chatId"));
        chatInfo.setChatName(extras.getString("chatName"));
        chatInfo.setFaceUrl(extras.getString("faceUrl"));
        chatInfo.setTopChat(extras.getBoolean("isTopChat"));
        chatInfo.setDraftText(extras.getString("draftText"));
        chatInfo.setLocateMessageId(extras.getString("locateMessageId"));
        if (chatInfo instanceof GroupInfo) ((GroupInfo) chatInfo).setGroupType(extras.getString("groupType"));
        initChat(chatInfo);
    }

    public abstract void initChat(ChatInfo chatInfo);

    /** The arguments of a chat fragment: the chat, and the account that opened it. */
    public Bundle createChatArguments(ChatInfo chatInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", chatInfo);
        bundle.putInt(ChatSessionRestore.OWNER_APP_ID, TUILogin.getSdkAppId());
        bundle.putString(ChatSessionRestore.OWNER_ACCOUNT, TUILogin.getLoginUser());
        return bundle;
    }

    /** A shown fragment is kept when it shows the same chat for the same account. */
    public boolean canReuseChatFragment(Fragment fragment, ChatInfo chatInfo) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null || !(arguments.getSerializable("chatInfo") instanceof ChatInfo)) return false;
        ChatInfo shown = (ChatInfo) arguments.getSerializable("chatInfo");
        return shown.getType() == chatInfo.getType()
                && ChatSessionRestore.sameChat(arguments.getInt(ChatSessionRestore.OWNER_APP_ID), shown.getId(),
                TUILogin.getSdkAppId(), chatInfo.getId())
                && TextUtils.equals(arguments.getString(ChatSessionRestore.OWNER_ACCOUNT), TUILogin.getLoginUser());
    }
}
