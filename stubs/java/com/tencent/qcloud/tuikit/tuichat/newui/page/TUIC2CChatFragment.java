// Replaces the chat UI kit's one-to-one chat page (new style).
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatSessionRestore;

import java.io.Serializable;

public class TUIC2CChatFragment extends TUIBaseChatFragment {
    private ChatInfo chatInfo;
    private ChatPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Serializable serializable = bundle == null ? null : bundle.getSerializable("chatInfo");
        if (!(serializable instanceof ChatInfo) || ((ChatInfo) serializable).getType() != V2TIMConversation.V2TIM_C2C
                || !ChatSessionRestore.sameAccount(bundle.getInt(ChatSessionRestore.OWNER_APP_ID),
                bundle.getString(ChatSessionRestore.OWNER_ACCOUNT), TUILogin.getSdkAppId(), TUILogin.getLoginUser(),
                TUILogin.isUserLogined())) {
            if (getActivity() != null) getActivity().finish();
            return null;
        }
        chatInfo = (ChatInfo) serializable;
        if (presenter == null) presenter = new ChatPresenter();
        presenter.setChatInfo(chatInfo);
        super.onCreateView(inflater, container, savedInstanceState);
        initView(true);
        return baseView;
    }

    @Override
    public void initView(boolean keepScroll) {
        super.initView(keepScroll);
        chatView.setPresenter(presenter);
        chatView.setChatInfo(chatInfo);
        chatView.getMessageLayout().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageBean, view);
            }

            @Override
            public void onTextSelected(View view, int position, TUIMessageBean messageBean) {
                chatView.getMessageLayout().setSelectedPosition(position);
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageBean, view);
            }

            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
                // A merged forward opens in the forward viewer, as in the group chat.
                if (messageBean instanceof com.tencent.qcloud.tuikit.tuichat.bean.message.MergeMessageBean) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_merge_message_key", messageBean);
                    bundle.putSerializable("chatInfo", chatInfo);
                    TUICore.startActivity("TUIForwardChatNewActivity", bundle);
                }
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageBean) {
                if (messageBean == null) return;
                Bundle bundle = new Bundle();
                bundle.putString("chatId", messageBean.getSender());
                TUICore.startActivity("FriendProfileNewUIActivity", bundle);
            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {
                if (messageBean != null && messageBean.getV2TIMMessage() != null
                        && messageBean.getV2TIMMessage().getTextElem() != null) {
                    chatView.getInputLayout().appendText(messageBean.getV2TIMMessage().getTextElem().getText());
                }
            }
        });
        NoticeCardBridge.Delegate delegate = NoticeCardBridge.delegate;
        if (delegate != null && TIMCommonConstants.isNoticeAccount(chatInfo.getId())) {
            delegate.inboxEnabled(enabled -> m(this, delegate, enabled));
        }
    }

    /** The notice account's chat offers its notice centre in the title bar while the inbox is on. */
    public static void m(TUIC2CChatFragment fragment, NoticeCardBridge.Delegate delegate, boolean enabled) {
        if (fragment.titleBar == null) return;
        if (enabled) {
            fragment.titleBar.setTitle("Notices", ITitleBarLayout.Position.RIGHT);
            fragment.titleBar.setOnRightClickListener(new ChatClickListener(delegate, 0));
        } else {
            fragment.titleBar.setTitle("", ITitleBarLayout.Position.RIGHT);
            fragment.titleBar.setOnRightClickListener(null);
        }
    }

    public static void invokeNoticeCardClick(NoticeCardBridge.Delegate delegate, View view) {
        delegate.openCenter(view.getContext());
    }

    @Override
    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    @Override
    public ChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.markRead();
    }
}
