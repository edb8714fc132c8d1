// Replaces the chat UI kit's chat view (new style): title bar, group notice, connection line, message list and input.
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.component.noticelayout.GroupAnnouncementView;
import com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

public class ChatView extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final GroupAnnouncementView noticeLayout;
    private final TextView connectionLine;
    private final MessageRecyclerView messageLayout;
    private final MessageAdapter adapter;
    private final InputView inputLayout;
    private final WQConnectionStatus.Listener statusListener = () -> refreshConnectionStatus(this);
    private ChatPresenter presenter;
    private ChatInfo chatInfo;
    private boolean groupManager;
    private boolean fetchingLatest;
    private boolean loaded;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackground(new com.tencent.qcloud.tuikit.timcommon.telegram.WQChatWallpaperDrawable(getResources(), com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle.currentPalette(context)));
        titleBar = new TitleBarLayout(context);
        titleBar.setBackgroundColor(Color.WHITE);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeLayout = new com.tencent.qcloud.tuikit.tuichat.classicui.component.noticelayout.CustomNoticeLayout(context);
        noticeLayout.setVisibility(GONE);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        connectionLine = new TextView(context);
        connectionLine.setGravity(Gravity.CENTER);
        connectionLine.setPadding(8, 6, 8, 6);
        connectionLine.setBackgroundColor(Color.rgb(255, 243, 205));
        connectionLine.setVisibility(GONE);
        addView(connectionLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageRecyclerView(context);
        adapter = new MessageAdapter();
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputView(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout.setMessageActions(new MessageRecyclerView.MessageActions() {
            @Override
            public void quote(com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean bean) {
                inputLayout.setQuote(bean);
            }

            @Override
            public void forward(java.util.List<com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean> beans, boolean merged) {
                forwardMessages(beans, merged);
            }
        });
        messageLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) inputLayout.hideSoftInput();
            return false;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WQConnectionStatus.get(getContext()).addListener(statusListener);
        refreshConnectionStatus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WQConnectionStatus.get(getContext()).removeListener(statusListener);
        if (presenter != null) presenter.destroy();
        super.onDetachedFromWindow();
    }

    /** Forwards messages to a chat picked from the recent ones: each on its own, or all as one merged message. */
    private void forwardMessages(java.util.List<com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean> beans, boolean merged) {
        java.util.List<com.tencent.imsdk.v2.V2TIMMessage> messages = new java.util.ArrayList<>();
        java.util.List<String> abstracts = new java.util.ArrayList<>();
        for (com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean bean : beans) {
            if (bean.getV2TIMMessage() != null) messages.add(bean.getV2TIMMessage());
        }
        messages.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        for (com.tencent.imsdk.v2.V2TIMMessage m : messages) {
            String sender = m.getNickName() == null || m.getNickName().isEmpty() ? m.getSender() : m.getNickName();
            abstracts.add(sender + ": " + (m.getTextElem() != null ? app.util3.AppUtils.decryptText(m.getTextElem().getText()) : "[Message]"));
        }
        if (messages.isEmpty()) return;
        com.tencent.imsdk.v2.V2TIMManager.getConversationManager().getConversationList(0, 100,
                new com.tencent.imsdk.v2.V2TIMValueCallback<com.tencent.imsdk.v2.V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(com.tencent.imsdk.v2.V2TIMConversationResult result) {
                        java.util.List<V2TIMConversation> targets = result.getConversationList();
                        String[] names = new String[targets.size()];
                        for (int i = 0; i < names.length; i++) {
                            V2TIMConversation c = targets.get(i);
                            names[i] = TextUtils.isEmpty(c.getShowName())
                                    ? (c.getType() == V2TIMConversation.V2TIM_GROUP ? c.getGroupID() : c.getUserID()) : c.getShowName();
                        }
                        new android.app.AlertDialog.Builder(getContext()).setTitle("Forward to")
                                .setItems(names, (dialog, which) -> {
                                    V2TIMConversation c = targets.get(which);
                                    java.util.List<com.tencent.imsdk.v2.V2TIMMessage> out = new java.util.ArrayList<>();
                                    if (merged) {
                                        String title = "Chat history" + (chatInfo == null || TextUtils.isEmpty(chatInfo.getChatName())
                                                ? "" : " of " + chatInfo.getChatName());
                                        out.add(com.tencent.imsdk.v2.V2TIMManager.getMessageManager()
                                                .createMergerMessage(messages, title, abstracts, "[Chat history]"));
                                    } else {
                                        for (com.tencent.imsdk.v2.V2TIMMessage m : messages) {
                                            out.add(com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createForwardMessage(m));
                                        }
                                    }
                                    boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
                                    // One "Forwarded" once every message went out.
                                    com.tencent.qcloud.tuikit.tuichat.util.CompletionLatch sent =
                                            new com.tencent.qcloud.tuikit.tuichat.util.CompletionLatch(out.size());
                                    sent.whenComplete(() -> ToastUtil.toastShortMessage("Forwarded"));
                                    for (com.tencent.imsdk.v2.V2TIMMessage m : out) {
                                        com.tencent.imsdk.v2.V2TIMManager.getMessageManager().sendMessage(m,
                                                group ? null : c.getUserID(), group ? c.getGroupID() : null, 0, false, null,
                                                new com.tencent.imsdk.v2.V2TIMValueCallback<com.tencent.imsdk.v2.V2TIMMessage>() {
                                                    @Override
                                                    public void onSuccess(com.tencent.imsdk.v2.V2TIMMessage message) {
                                                        sent.countDown();
                                                    }

                                                    @Override
                                                    public void onError(int code, String desc) {
                                                        ToastUtil.toastShortMessage(desc);
                                                    }
                                                });
                                    }
                                }).setNegativeButton("Cancel", null).show();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtil.toastShortMessage(desc);
                    }
                });
    }

    public TitleBarLayout getTitleBar() { return titleBar; }
    public MessageRecyclerView getMessageLayout() { return messageLayout; }
    public InputView getInputLayout() { return inputLayout; }
    public GroupAnnouncementView getNoticeLayout() { return noticeLayout; }
    public ChatInfo getChatInfo() { return chatInfo; }
    public ChatPresenter getPresenter() { return presenter; }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
        adapter.setPresenter(presenter);
        if (messageLayout.getAdapter() != adapter) messageLayout.setAdapter(adapter);
        messageLayout.setPresenter(presenter);
        inputLayout.setPresenter(presenter);
        presenter.setMessageListAdapter(adapter);
        if (chatInfo != null) load();
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        if (chatInfo == null) return;
        String title = TextUtils.isEmpty(chatInfo.getChatName()) ? chatInfo.getId() : chatInfo.getChatName();
        titleBar.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        if (presenter != null) load();
    }

    private void load() {
        if (loaded && presenter.getChatInfo() == chatInfo) return;
        loaded = true;
        presenter.setChatInfo(chatInfo);
        presenter.loadMessage();
    }

    public void setGroupManager(boolean manager) { this.groupManager = manager; }
    public boolean isGroupManager() { return groupManager; }

    public void setCanRevoke(boolean canRevoke) {
        messageLayout.setCanRevoke(canRevoke);
    }

    /** Shows the group notice; an empty text hides it. */
    public void showCustomNotice(String notice) {
        if (chatInfo != null && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            noticeLayout.bindScope(com.tencent.qcloud.tuicore.TUILogin.getSdkAppId(),
                    com.tencent.qcloud.tuicore.TUILogin.getLoginUser(), chatInfo.getId());
        }
        noticeLayout.setAnnouncement(notice == null ? "" : notice);
        noticeLayout.setVisibility(TextUtils.isEmpty(notice) ? GONE : VISIBLE);
    }

    public void dismissGroupAnnouncement() {
        noticeLayout.dismissAnnouncementDialog();
    }

    /** The header with a right-hand action: the title stays centred over the list. */
    public void applyTelegramHeader() {
        titleBar.getRightGroup().setVisibility(VISIBLE);
        titleBar.getRightIcon().setVisibility(VISIBLE);
    }

    /** Scrolls the messages to the newest. */
    public static void a(ChatView view) {
        view.messageLayout.scrollToEnd();
    }

    /** A tap on the messages hides the keyboard. */
    public static void b(ChatView view, View clicked) {
        view.inputLayout.hideSoftInput();
    }

    /** A tap on the notice opens the whole announcement. */
    public static void d(ChatView view, View clicked) {
        view.noticeLayout.openAnnouncement(clicked);
    }

    /** While the newest page loads, the status line says so. */
    public static void f(ChatView view, boolean fetching) {
        view.fetchingLatest = fetching;
        refreshConnectionStatus(view);
    }

    /** Copies a group id shown in the chat. */
    public static void onGroupIdClick(ChatView view, String groupId, View clicked) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("groupId", groupId));
        ToastUtil.toastShortMessage("Copied");
    }

    /** Opens the group chat of a group id shown in the chat. */
    public static void onGroupIdSecondaryClick(ChatView view, String groupId, View clicked) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", groupId);
        bundle.putInt("chatType", V2TIMConversation.V2TIM_GROUP);
        TUICore.startActivity("TUIGroupChatNewActivity", bundle);
    }

    public static void refreshConnectionStatus(ChatView view) {
        WQConnectionStatus.Line line = WQConnectionStatus.get(view.getContext()).currentLine(view.fetchingLatest);
        String text;
        switch (line) {
            case WAITING_FOR_NETWORK: text = "Waiting for network..."; break;
            case CONNECTING: text = "Connecting..."; break;
            case UPDATING: text = "Updating..."; break;
            default: text = null; break;
        }
        view.connectionLine.setText(text);
        view.connectionLine.setVisibility(text == null ? GONE : VISIBLE);
    }
}
