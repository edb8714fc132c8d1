// Replaces the chat UI kit's base chat page (new style): builds the chat view and its title bar.
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

public abstract class TUIBaseChatFragment extends BaseFragment {
    protected View baseView;
    protected ChatView chatView;
    protected TitleBarLayout titleBar;
    protected boolean loginUserIsManager;
    protected boolean canCheckUserDetail = true;
    protected String mChatBackgroundThumbnailUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatView = new ChatView(inflater.getContext());
        titleBar = chatView.getTitleBar();
        baseView = chatView;
        return baseView;
    }

    public abstract ChatInfo getChatInfo();

    public abstract ChatPresenter getPresenter();

    public void initView(boolean keepScroll) {
        titleBar.setOnLeftClickListener(v -> {
            if (getActivity() != null) getActivity().finish();
        });
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo != null) {
            String background = TUIChatService.getChatBackgroundUri(chatInfo.getId());
            if (background != null && background.contains(",")) {
                mChatBackgroundThumbnailUrl = background.substring(0, background.indexOf(','));
                // The chosen picture, once on this device, is the message list's background.
                String localPath = background.substring(background.indexOf(',') + 1);
                if (new java.io.File(localPath).isFile()) {
                    chatView.getMessageLayout().setBackground(android.graphics.drawable.Drawable.createFromPath(localPath));
                }
            }
        }
    }

    public ChatView getChatView() {
        return chatView;
    }
}
