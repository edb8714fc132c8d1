// Replaces the chat UI kit's message row holder (new style): avatar, name, bubble, time and status around the content.
package com.tencent.qcloud.tuikit.timcommon.newui.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQMessageRun;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;

import java.util.Date;
import java.util.List;

public abstract class MessageContentHolder extends MessageBaseHolder {
    public LinearLayout msgContentLinear;
    public LinearLayout msgAreaAndReply;
    public LinearLayout msgArea;
    public ShadeImageView leftUserIcon;
    public ShadeImageView rightUserIcon;
    public FrameLayout leftUserIconHolder;
    public FrameLayout rightUserIconHolder;
    public TextView usernameText;
    public TextView msgTimeText;
    public TextView isReadText;
    /** The day's pill above the first message of a day. */
    public TextView datePill;
    /** The row under a message that lists its replies; this build shows no such row, so it stays null. */
    public View msgReplyDetailLayout;
    public ImageView statusImage;
    public ProgressBar sendingProgress;
    public MessageProperties properties = MessageProperties.getInstance();
    public SelectTextHelper selectableTextHelper;
    public boolean isForwardMode = false;
    public boolean isReplyDetailMode = false;
    public boolean isMultiSelectMode = false;
    protected boolean isShowRead = false;
    protected boolean isNeedShowTranslation = false;
    protected RecyclerView recyclerView;
    protected Fragment fragment;
    protected List<TUIMessageBean> mDataSource;
    protected TUIMessageBean currentMessage;
    protected int currentPosition;

    public MessageContentHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        RelativeLayout content = new RelativeLayout(context);
        content.setPadding(dp(8), dp(4), dp(8), dp(4));
        mContentLayout = content;

        mMutiSelectCheckBox = new CheckBox(context);
        mMutiSelectCheckBox.setId(View.generateViewId());
        mMutiSelectCheckBox.setVisibility(View.GONE);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(-2, -2);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(mMutiSelectCheckBox, checkParams);

        leftUserIconHolder = new FrameLayout(context);
        leftUserIconHolder.setId(View.generateViewId());
        leftUserIcon = new ShadeImageView(context);
        leftUserIcon.setRadius(dp(20));
        leftUserIcon.setContentDescription("Avatar");
        leftUserIconHolder.addView(leftUserIcon, new FrameLayout.LayoutParams(dp(40), dp(40)));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
        leftParams.addRule(RelativeLayout.END_OF, mMutiSelectCheckBox.getId());
        content.addView(leftUserIconHolder, leftParams);

        rightUserIconHolder = new FrameLayout(context);
        rightUserIconHolder.setId(View.generateViewId());
        rightUserIcon = new ShadeImageView(context);
        rightUserIcon.setRadius(dp(20));
        rightUserIconHolder.addView(rightUserIcon, new FrameLayout.LayoutParams(dp(40), dp(40)));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        content.addView(rightUserIconHolder, rightParams);

        msgContentLinear = new LinearLayout(context);
        msgContentLinear.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(-1, -2);
        middleParams.addRule(RelativeLayout.END_OF, leftUserIconHolder.getId());
        middleParams.addRule(RelativeLayout.START_OF, rightUserIconHolder.getId());
        middleParams.leftMargin = dp(8);
        middleParams.rightMargin = dp(8);
        content.addView(msgContentLinear, middleParams);

        usernameText = new TextView(context);
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        usernameText.setTextColor(Color.GRAY);
        msgContentLinear.addView(usernameText, new LinearLayout.LayoutParams(-2, -2));

        msgAreaAndReply = new LinearLayout(context);
        msgAreaAndReply.setOrientation(LinearLayout.VERTICAL);
        // A horizontal row of the column's width: a holder may give the message the row's width by weight (notices).
        LinearLayout areaRow = new LinearLayout(context);
        areaRow.addView(msgAreaAndReply, new LinearLayout.LayoutParams(-2, -2));
        msgContentLinear.addView(areaRow, new LinearLayout.LayoutParams(-1, -2));

        msgArea = new LinearLayout(context);
        msgArea.setOrientation(LinearLayout.VERTICAL);
        msgArea.setPadding(dp(10), dp(8), dp(10), dp(8));
        msgAreaAndReply.addView(msgArea, new LinearLayout.LayoutParams(-2, -2));

        msgContentFrame = new FrameLayout(context);
        msgArea.addView(msgContentFrame, new LinearLayout.LayoutParams(-2, -2));

        LinearLayout statusRow = new LinearLayout(context);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        msgTimeText = new TextView(context);
        msgTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        msgTimeText.setTextColor(Color.GRAY);
        statusRow.addView(msgTimeText);
        isReadText = new TextView(context);
        isReadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        isReadText.setTextColor(Color.GRAY);
        isReadText.setPadding(dp(4), 0, 0, 0);
        isReadText.setVisibility(View.GONE);
        statusRow.addView(isReadText);
        statusImage = new ImageView(context);
        statusImage.setImageResource(android.R.drawable.stat_notify_error);
        statusImage.setVisibility(View.GONE);
        statusRow.addView(statusImage, new LinearLayout.LayoutParams(dp(16), dp(16)));
        sendingProgress = new ProgressBar(context);
        sendingProgress.setVisibility(View.GONE);
        statusRow.addView(sendingProgress, new LinearLayout.LayoutParams(dp(16), dp(16)));
        msgContentLinear.addView(statusRow, new LinearLayout.LayoutParams(-2, -2));

        if (itemView instanceof ViewGroup) {
            // The row is built here; of the inflated item layout only the quote and translation frames stay, under the
            // message, for the holders that fill them.
            for (int id : new int[] {com.tencent.qcloud.tuikit.timcommon.R.id.quote_content_fl,
                    com.tencent.qcloud.tuikit.timcommon.R.id.translate_content_fl}) {
                View frame = itemView.findViewById(id);
                if (frame == null) continue;
                ((ViewGroup) frame.getParent()).removeView(frame);
                msgAreaAndReply.addView(frame);
            }
            ((ViewGroup) itemView).removeAllViews();
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            datePill = new TextView(context);
            datePill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            datePill.setTextColor(Color.WHITE);
            datePill.setPadding(dp(10), dp(2), dp(10), dp(2));
            column.addView(datePill, new LinearLayout.LayoutParams(-2, -2));
            column.addView(content, new LinearLayout.LayoutParams(-1, -2));
            ((ViewGroup) itemView).addView(column, new ViewGroup.LayoutParams(-1, -2));
        }
        int layout = getVariableLayout();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, msgContentFrame, true);
        }
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                itemView.getResources().getDisplayMetrics());
    }

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    /** The click on a message's content: hands it to the row listener. */
    public static void a(MessageContentHolder holder, TUIMessageBean msg, View view) {
        if (holder.onItemClickListener != null) {
            holder.onItemClickListener.onMessageClick(view, holder.currentPosition, msg);
        }
    }

    /** Where the row shows its time and status: 0 below the bubble, 1 inside it. */
    public int getTelegramMetaPlacement() {
        return 0;
    }

    public boolean isTelegramNameInBubble() {
        return false;
    }

    public void reserveTelegramMetaSpace(int width) {}

    /** The rounded bubble layout, used whenever the message asks for it and no mode overrides it. */
    public boolean isTelegramLayout() {
        return currentMessage != null && currentMessage.isTelegramBubble() && !isForwardMode && !isReplyDetailMode;
    }

    @Override
    public void layoutViews(final TUIMessageBean msg, final int position) {
        currentMessage = msg;
        currentPosition = position;
        if (msg == null) return;
        boolean self = msg.isSelf();
        boolean pill = datePill != null && !isForwardMode && WQMessageRun.showsDatePill(mAdapter == null ? null : mAdapter.getItem(position - 1), msg);
        if (datePill != null) datePill.setVisibility(pill ? View.VISIBLE : View.GONE);
        if (pill) {
            datePill.setText(WQMessageRun.dayTitle(itemView.getContext(), msg.getMessageTime()));
            datePill.setBackground(WQMessageRun.servicePill(WQChatStyle.currentPalette(itemView.getContext()).servicePill));
        }
        leftUserIconHolder.setVisibility(self ? View.GONE : View.VISIBLE);
        leftUserIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        rightUserIconHolder.setVisibility(self ? View.VISIBLE : View.GONE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        GlideEngine.loadUserIcon(self ? rightUserIcon : leftUserIcon, msg.getFaceUrl(), dp(20));
        msgContentLinear.setGravity(self ? Gravity.END : Gravity.START);
        ((LinearLayout) msgAreaAndReply.getParent()).setGravity(self ? Gravity.END : Gravity.START);
        usernameText.setVisibility(msg.isGroup() && !self ? View.VISIBLE : View.GONE);
        String nameCard = msg.getV2TIMMessage() == null ? null : msg.getV2TIMMessage().getNameCard();
        usernameText.setText(TextUtils.isEmpty(nameCard) ? msg.getNickName() : nameCard);
        msgTimeText.setVisibility(View.VISIBLE);
        msgTimeText.setText(DateFormat.format("HH:mm", new Date(msg.getMessageTime() * 1000L)));
        statusImage.setVisibility(msg.getStatus() == TUIMessageBean.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
        sendingProgress.setVisibility(msg.getStatus() == TUIMessageBean.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        if (isShowRead && self && !msg.isGroup()) {
            isReadText.setVisibility(View.VISIBLE);
            isReadText.setText(msg.isPeerRead() ? "Read" : "Unread");
        } else {
            isReadText.setVisibility(View.GONE);
        }
        if (self && properties.getRightBubble() != null) {
            msgArea.setBackground(properties.getRightBubble().getConstantState().newDrawable());
        } else if (!self && properties.getLeftBubble() != null) {
            msgArea.setBackground(properties.getLeftBubble().getConstantState().newDrawable());
        } else if (isTelegramLayout() && mAdapter != null) {
            // The messages of one run share their inner corners: the first keeps its large top corner, the last the tail.
            msgArea.setBackground(WQMessageRun.bubble(self, !WQMessageRun.continuesRun(msg, mAdapter.getItem(position - 1)),
                    !WQMessageRun.continuesRun(mAdapter.getItem(position + 1), msg), self
                            ? WQChatStyle.currentPalette(itemView.getContext()).selfBubble : WQTelegramTheme.incomingBubble(itemView.getContext())));
        } else {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(12));
            bubble.setColor(self ? Color.rgb(220, 248, 198) : Color.WHITE);
            msgArea.setBackground(bubble);
        }
        View.OnClickListener iconClick = v -> {
            if (onItemClickListener != null) onItemClickListener.onUserIconClick(v, position, msg);
        };
        View.OnLongClickListener iconLongClick = v -> {
            if (onItemClickListener != null) onItemClickListener.onUserIconLongClick(v, position, msg);
            return true;
        };
        leftUserIcon.setOnClickListener(iconClick);
        rightUserIcon.setOnClickListener(iconClick);
        leftUserIcon.setOnLongClickListener(iconLongClick);
        rightUserIcon.setOnLongClickListener(iconLongClick);
        msgArea.setOnLongClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, position, msg);
            return true;
        });
        msgContentFrame.setOnClickListener(v -> a(this, msg, v));
        statusImage.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageClick(v, position, msg);
        });
        isReadText.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageReadStatusClick(v, msg);
        });
        layoutVariableViews(msg, position);
        if (getTelegramMetaPlacement() == 1 && isTelegramLayout()) {
            reserveTelegramMetaSpace(dp(40));
        }
    }

    public void setSelectableTextHelper(TUIMessageBean msg, TextView textView, int position, boolean isEmoji) {
        selectableTextHelper = new SelectTextHelper(textView);
        selectableTextHelper.setSelectListener(content -> {
            msg.setSelectText(content == null ? null : content.toString());
            if (onItemClickListener != null) onItemClickListener.onTextSelected(msgArea, position, msg);
        });
    }

    public void resetSelectableText() {
        if (selectableTextHelper != null) selectableTextHelper.reset();
    }

    public void setShowRead(boolean showRead) { this.isShowRead = showRead; }
    public void setNeedShowTranslation(boolean need) { this.isNeedShowTranslation = need; }
    public void setRecyclerView(RecyclerView recyclerView) { this.recyclerView = recyclerView; }
    public void setFragment(Fragment fragment) { this.fragment = fragment; }
    public void setDataSource(List<TUIMessageBean> dataSource) { this.mDataSource = dataSource; }

    public void onRecycled() {
        resetSelectableText();
        currentMessage = null;
    }
}
