/*
 * Shows a wallet event message by passing all card drawing and card highlighting to the Card
 * helper nested in the newui WalletEventMessageHolder. This holder itself only removes the bubble
 * styling when there are no reactions, chooses where a highlight is drawn and sets the click
 * listener on the content frame. One Card is created per holder in the constructor and rebound on
 * every layoutVariableViews call.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletEventMessageBean;

public class WalletEventMessageHolder extends MessageContentHolder {

    private final com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.WalletEventMessageHolder.Card card;

    public WalletEventMessageHolder(View itemView) {
        super(itemView);
        card = new com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.WalletEventMessageHolder.Card(itemView);
    }

    /**
     * Static entry point that forwards to openCard, which calls Card.open with the bean.
     */
    public static void onCardClick(WalletEventMessageBean walletEventMessageBean, View v) {
        openCard(walletEventMessageBean, v);
    }

    private static void openCard(WalletEventMessageBean walletEventMessageBean, View v) {
        com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.WalletEventMessageHolder.Card.open(walletEventMessageBean);
    }

    @Override
    public void clearHighLightBackground() {
        // Clears both places where setHighLightBackground may have drawn a highlight: the base
        // bubble and the card.
        super.clearHighLightBackground();
        card.clearHighlight();
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_wallet_event_layout;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        final WalletEventMessageBean walletEventMessageBean;
        if (msg instanceof WalletEventMessageBean) {
            walletEventMessageBean = (WalletEventMessageBean) msg;
        } else {
            // For a message of another type the bean stays null, and Card.bind receives null
            // together with the sender flag.
            walletEventMessageBean = null;
        }

        card.bind(walletEventMessageBean, msg.isSelf());

        if (msg.getMessageReactBean() == null || (msg.getMessageReactBean().getReactSize() <= 0)) {
            msgArea.setBackground(null);
            msgArea.setPadding(0, 0, 0, 0);
        }

        this.msgContentFrame.setClickable(true);
        // A new RefreshListener, built from the bean and 0, replaces any listener set by an
        // earlier bind.
        this.msgContentFrame.setOnClickListener(new RefreshListener(walletEventMessageBean, 0));
    }

    @Override
    public void setHighLightBackground(int color) {
        // When msgArea has no background, as after the reaction-free path above cleared it, the
        // card draws the tint itself; otherwise the base class highlights the bubble.
        if (this.msgArea.getBackground() != null) {
            super.setHighLightBackground(color);
        } else {
            card.setHighlight(color);
        }
    }

}
