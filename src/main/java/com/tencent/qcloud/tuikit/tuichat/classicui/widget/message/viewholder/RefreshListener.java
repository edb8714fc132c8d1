/*
 * Sends a click to one of two holders' static handlers, chosen by the kind fixed at construction,
 * and passes the bean and the clicked view through unchanged.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletEventMessageBean;

/**
 * Click on a wallet event card. Kind 0 is the classic holder's card, any other kind the new-UI
 * holder's; both open the event for the bean.
 */
public final class RefreshListener implements View.OnClickListener {
    public final WalletEventMessageBean bean;
    public final int kind;

    public RefreshListener(WalletEventMessageBean bean, int kind) {
        this.bean = bean;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Only 0 picks the classic handler; every other value, negative ones included, goes to the
        // new-UI handler.
        switch (kind) {
            case 0:
                WalletEventMessageHolder.onCardClick(bean, view);
                return;
            default:
                com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.WalletEventMessageHolder.openWalletEvent(bean, view);
        }
    }
}
