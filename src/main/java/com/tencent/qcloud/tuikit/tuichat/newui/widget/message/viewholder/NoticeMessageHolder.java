package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.MaxWidthFrameLayout;
import com.tencent.qcloud.tuikit.timcommon.component.MaxWidthLinearLayout;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.NoticeCardBinder;

/**
 * Platform-notice messages render as bubble-less, full-width cards.
 *
 * After the parent class lays out the standard message row, the avatars,
 * nickname and status views are hidden, the bubble is stripped from msgArea,
 * every other child inside msgContentFrame is hidden, and the card is bound
 * via NoticeCardBinder.
 */
public final class NoticeMessageHolder extends MessageContentHolder {

    public NoticeMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_platform_notice;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // The cast requires that this holder is registered only for NoticeMessageBean messages;
        // any other bean throws ClassCastException.
        NoticeCardBinder.bind(itemView, msgContentFrame, (NoticeMessageBean) msg);
    }

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        // The parent lays out first on every bind, and layoutAsCard then overrides its avatar,
        // bubble and width settings. Reversing the order would let the parent undo the card
        // layout.
        super.layoutViews(msg, position);
        layoutAsCard();
    }

    /**
     * Turn MessageContentHolder's "text bubble + avatar" layout into a bare
     * full-width card.
     */
    private void layoutAsCard() {
        // Hide avatars and the nickname strip
        leftUserIcon.setVisibility(View.GONE);
        rightUserIcon.setVisibility(View.GONE);
        rightUserIconHolder.setVisibility(View.GONE);
        usernameText.setVisibility(View.GONE);

        // Hide status icons / time / read
        if (msgTimeText != null) msgTimeText.setVisibility(View.GONE);
        if (isReadText != null) isReadText.setVisibility(View.GONE);
        if (statusImage != null) statusImage.setVisibility(View.GONE);
        if (sendingProgress != null) sendingProgress.setVisibility(View.GONE);

        // Hide every child of the content frame except the card root
        for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
            View child = msgContentFrame.getChildAt(i);
            if (child.getId() != R.id.official_notice_card_root) {
                child.setVisibility(View.GONE);
            }
        }
        // Drop the bubble and its width cap
        msgArea.setBackground(null);
        msgArea.setPadding(0, 0, 0, 0);
        if (msgArea instanceof MaxWidthLinearLayout) {
            ((MaxWidthLinearLayout) msgArea).setMaxWidthPx(0);
        }
        if (msgContentFrame instanceof MaxWidthFrameLayout) {
            ((MaxWidthFrameLayout) msgContentFrame).setMaxWidthPx(0);
        }

        // Vertical padding around the card
        int vPad = ScreenUtil.dip2px(6);
        if (mContentLayout != null) {
            mContentLayout.setPadding(0, vPad, 0, vPad);
        }

        int hMargin = ScreenUtil.dip2px(16);
        RelativeLayout.LayoutParams msgBarLp =
                (RelativeLayout.LayoutParams) msgContentLinear.getLayoutParams();
        msgBarLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        msgBarLp.leftMargin = hMargin;
        msgBarLp.rightMargin = hMargin;
        // An anchor of 0 removes the RIGHT_OF and LEFT_OF rules. Without this the bar would stay
        // placed beside the avatar slots, and the margins and MATCH_PARENT would not span the row.
        msgBarLp.addRule(RelativeLayout.RIGHT_OF, 0);
        msgBarLp.addRule(RelativeLayout.LEFT_OF, 0);
        msgContentLinear.setLayoutParams(msgBarLp);

        LinearLayout.LayoutParams msgAreaLp =
                (LinearLayout.LayoutParams) msgAreaAndReply.getLayoutParams();
        // Width 0 with weight 1 makes msgAreaAndReply take all the width left in its LinearLayout
        // parent.
        msgAreaLp.width = 0;
        msgAreaLp.weight = 1f;
        msgAreaAndReply.setLayoutParams(msgAreaLp);

        msgArea.setLayoutParams(fillParent(msgArea.getLayoutParams()));
        msgContentFrame.setLayoutParams(fillParent(msgContentFrame.getLayoutParams()));

        View cardRoot = msgContentFrame.findViewById(R.id.official_notice_card_root);
        // findViewById can return null, so the card width is widened only when the root is
        // present.
        if (cardRoot != null) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) cardRoot.getLayoutParams();
            flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cardRoot.setLayoutParams(flp);
        }
    }

    /**
     * Changes and returns the same params object so the result can go straight into
     * setLayoutParams.
     */
    private static ViewGroup.LayoutParams fillParent(ViewGroup.LayoutParams lp) {
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return lp;
    }
}
