// Replaces the chat UI kit's message list view: scrolls to new messages, loads older ones at the top, offers row actions.
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

public class MessageRecyclerView extends RecyclerView {
    private ChatPresenter presenter;
    private int selectedPosition = -1;
    private boolean canRevoke = true;
    private boolean loadingOlder;

    public MessageRecyclerView(Context context) {
        this(context, null);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setItemAnimator(null);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState != SCROLL_STATE_IDLE || presenter == null || loadingOlder) return;
                if (getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    loadingOlder = true;
                    if (getAdapter() instanceof MessageAdapter) ((MessageAdapter) getAdapter()).showLoading();
                    presenter.loadOlderMessages();
                }
            }
        });
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setCanRevoke(boolean canRevoke) {
        this.canRevoke = canRevoke;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (getAdapter() instanceof MessageAdapter) ((MessageAdapter) getAdapter()).setOnItemClickListener(listener);
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) scrollToPosition(getAdapter().getItemCount() - 1);
    }

    /** A new message was added at the end: follow it. */
    public void onMsgAddBack() {
        scrollToEnd();
    }

    public void loadMessageFinish() {
        loadingOlder = false;
    }

    public void scrollMessageFinish() {
        loadingOlder = false;
    }

    public void setHighShowPosition(int position) {
        if (getAdapter() == null) return;
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder instanceof com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageBaseHolder) {
                ((com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageBaseHolder) holder).startHighLight();
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /** The long-press menu of a message: copy, recall (own messages), delete. */
    public void showItemPopMenu(int index, TUIMessageBean bean, View anchor) {
        if (bean == null || anchor == null) return;
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        boolean text = bean.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        if (text) menu.getMenu().add(0, 1, 0, "Copy");
        if (bean.isSelf() && canRevoke && bean.getStatus() != TUIMessageBean.MSG_STATUS_REVOKE) {
            menu.getMenu().add(0, 2, 1, "Recall");
        }
        menu.getMenu().add(0, 3, 2, "Delete");
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: {
                    String copy = bean.getSelectText() != null ? bean.getSelectText() : bean.getExtra();
                    if (bean.getV2TIMMessage() != null && bean.getV2TIMMessage().getTextElem() != null && bean.getSelectText() == null) {
                        copy = app.util3.AppUtils.decryptText(bean.getV2TIMMessage().getTextElem().getText());
                    }
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("message", copy));
                    ToastUtil.toastShortMessage("Copied");
                    return true;
                }
                case 2:
                    if (presenter != null) presenter.revokeMessage(bean, null);
                    return true;
                case 3:
                    if (presenter != null) presenter.deleteMessage(bean, null);
                    return true;
                default:
                    return false;
            }
        });
        menu.show();
    }
}
