// Replaces the chat UI kit's message list view: scrolls to new messages, loads older ones at the top, offers row actions
// (copy, quote, forward, pick several to forward as one, recall, delete).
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

import java.util.ArrayList;
import java.util.List;

public class MessageRecyclerView extends RecyclerView {
    /** What the chat view does for the quote and forward actions. */
    public interface MessageActions {
        void quote(TUIMessageBean bean);

        void forward(List<TUIMessageBean> beans, boolean merged);
    }

    private ChatPresenter presenter;
    private MessageActions actions;
    private final List<TUIMessageBean> picked = new ArrayList<>();
    private int selectedPosition = -1;
    private boolean canRevoke = true;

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
                if (newState != SCROLL_STATE_IDLE || presenter == null) return;
                if (getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    if (getAdapter() instanceof MessageAdapter) ((MessageAdapter) getAdapter()).showLoading();
                    presenter.loadOlderMessages();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A swipe that pulls the list down to its top asks for the page before.
                if (dy < 0) onScrollStateChanged(view, SCROLL_STATE_IDLE);
            }
        });
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setMessageActions(MessageActions actions) {
        this.actions = actions;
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

    /** A page finished loading; the presenter itself keeps a second page from loading meanwhile. */
    public void loadMessageFinish() {
    }

    public void scrollMessageFinish() {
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

    /** The long-press menu of a message: copy, quote, forward, pick, recall (own messages), delete. */
    public void showItemPopMenu(int index, TUIMessageBean bean, View anchor) {
        if (bean == null || anchor == null) return;
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        boolean text = bean.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        boolean sendable = bean.getStatus() != TUIMessageBean.MSG_STATUS_REVOKE && bean.getV2TIMMessage() != null;
        // The forwarding actions come first, so that a short menu near the screen's edge still shows them.
        if (actions != null && !picked.isEmpty()) menu.getMenu().add(0, 7, 0, "Forward " + picked.size() + " as one");
        if (actions != null && sendable) {
            menu.getMenu().add(0, 4, 0, "Quote");
            menu.getMenu().add(0, 5, 0, "Forward");
            menu.getMenu().add(0, 6, 0, picked.contains(bean) ? "Unselect" : "Select");
        }
        if (text) menu.getMenu().add(0, 1, 0, "Copy");
        if (bean.isSelf() && canRevoke && bean.getStatus() != TUIMessageBean.MSG_STATUS_REVOKE) {
            menu.getMenu().add(0, 2, 0, "Recall");
        }
        menu.getMenu().add(0, 3, 0, "Delete");
        menu.setOnMenuItemClickListener(item -> {
            menu.dismiss();
            switch (item.getItemId()) {
                case 4:
                    actions.quote(bean);
                    return true;
                case 5: {
                    List<TUIMessageBean> one = new ArrayList<>();
                    one.add(bean);
                    actions.forward(one, false);
                    return true;
                }
                case 6:
                    if (!picked.remove(bean)) picked.add(bean);
                    ToastUtil.toastShortMessage(picked.size() + " selected");
                    return true;
                case 7: {
                    List<TUIMessageBean> chosen = new ArrayList<>(picked);
                    picked.clear();
                    actions.forward(chosen, true);
                    return true;
                }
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
