/*
 * Renders a wallet-event chat message as a colored card and, when tapped, opens a routed wallet
 * event screen. The holder hands binding and highlighting to the nested Card. Card picks the icon,
 * colors and texts from the bean and, for red packets, reads live status from the shared
 * WalletRedPacketStatusCenter singleton. Each Card listens for status changes only while its item
 * view is attached, and removes itself on detach. The static open path throttles taps with a
 * timestamp shared by every card, then builds the route bundle.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletEventMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.RefreshListener;

import java.util.Collection;

public class WalletEventMessageHolder extends MessageContentHolder {
    private final Card card;

    public WalletEventMessageHolder(View itemView) {
        super(itemView);
        card = new Card(itemView);
    }

    /**
     * The anchor view is unused; validation and throttling happen in Card.open.
     */
    public static void openWalletEvent(WalletEventMessageBean bean, View anchor) {
        openCard(bean);
    }

    private static void openCard(WalletEventMessageBean bean) {
        Card.open(bean);
    }

    @Override
    public int getVariableLayout() { return R.layout.custom_message_wallet_event_layout_new; }
    @Override
    public int getTelegramMetaPlacement() { return 2; }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // A message of any other type binds as null, which Card renders as the generic fallback
        // card instead of failing.
        WalletEventMessageBean bean = msg instanceof WalletEventMessageBean ? (WalletEventMessageBean) msg : null;
        card.bind(bean, msg.isSelf());
        // The bubble background and padding are removed only when the message has no reactions, so
        // the card itself serves as the bubble; with reactions the bubble stays to hold them.
        if (!(msg.getMessageReactBean() != null && msg.getMessageReactBean().getReactSize() > 0)) {
            msgArea.setBackground(null);
            msgArea.setPadding(0, 0, 0, 0);
        }
        msgContentFrame.setClickable(true);
        msgContentFrame.setOnClickListener(new RefreshListener(bean, 1));
    }

    @Override
    public void clearHighLightBackground() {
        super.clearHighLightBackground();
        card.clearHighlight();
    }

    @Override
    public void setHighLightBackground(int color) {
        // With the bubble background removed, the bubble has nothing visible to highlight, so the
        // tint goes onto the card's own drawable instead.
        if (msgArea.getBackground() != null) {
            super.setHighLightBackground(color);
            return;
        }
        card.setHighlight(color);
    }

    public static final class Card implements WalletRedPacketStatusCenter.Listener,
            View.OnAttachStateChangeListener {
        private static final String ROUTE = "WalletEventActivity";
        private static final float DIMMED_ALPHA = 0.60f;
        private static final String EXTRA_KIND = "walletEventKind";
        private static final String EXTRA_RESOURCE_ID = "walletEventResourceId";
        private static final String EXTRA_RED_PACKET_ID = "walletEventRedPacketId";
        /**
         * Static, so the 600 ms throttle applies across all cards, not per message.
         */
        private static long lastOpenAt;

        private final View panel;
        private final ImageView icon;
        private final TextView title, subtitle, tag;
        /**
         * Each card owns its drawable, so setColor and color filters affect only this card.
         */
        private final GradientDrawable background = new GradientDrawable();
        private WalletEventMessageBean bean;
        private boolean self;

        public Card(View v) {
            panel = v.findViewById(R.id.wallet_event_panel);
            icon = v.findViewById(R.id.wallet_event_icon);
            title = v.findViewById(R.id.wallet_event_title);
            subtitle = v.findViewById(R.id.wallet_event_subtitle);
            tag = v.findViewById(R.id.wallet_event_tag);
            background.setCornerRadius(ScreenUtil.dip2px(10));
            panel.setBackground(background);
            v.addOnAttachStateChangeListener(this);
            // An attach listener added after the view is already attached gets no retroactive
            // callback, so registration with the center is done here directly for that case.
            if (v.isAttachedToWindow()) {
                WalletRedPacketStatusCenter.get().addListener(this);
            }
        }

        public void bind(WalletEventMessageBean value, boolean selfMessage) {
            bean = value;
            self = selfMessage;
            // A red packet counts only when the bean is valid, and it is dimmed only while not yet
            // created. For example, a valid red packet with isRedPacketCreated false gives
            // packet=true and dimmed=true, which yields the red color at reduced alpha.
            boolean valid = value != null && value.isValid();
            boolean packet = valid && value.isRedPacket();
            boolean dimmed = packet && !value.isRedPacketCreated();
            setPanel(packet, dimmed);
            // Red packets get the gift icon and valid transfers the transfer icon; everything
            // else, including invalid beans, gets the wallet icon.
            icon.setImageResource(packet
                    ? R.drawable.wallet_event_ic_gift
                    : (valid && value.isTransfer()
                            ? R.drawable.wallet_event_ic_transfer
                            : R.drawable.wallet_event_ic_wallet));
            title.setText(valid ? value.getTitle() : "钱包通知");
            // findViewById returns null when the layout has no tag view, so the tag is optional.
            if (tag != null) {
                tag.setText(valid ? ("DemoChat 钱包 · " + value.getAsset()) : "DemoChat 钱包");
            }
            setSubtitle(valid ? value.getSubtitle() : "无法识别此通知，可在钱包记录查看");
            // applyPacketState overwrites the color and subtitle set above with the center's
            // current status. Created packets request status; uncreated ones request a refresh
            // only when takePacketRefresh returns true.
            if (packet) {
                applyPacketState();
                String packetId = value.getRedPacketId();
                if (value.isRedPacketCreated()) {
                    WalletRedPacketStatusCenter.get().requestPacketId(packetId);
                } else if (packetId != null && value.takePacketRefresh()) {
                    WalletRedPacketStatusCenter.get().refreshPacketId(packetId);
                }
            }
        }

        public static void open(WalletEventMessageBean info) {
            if (info == null || !info.isValid()) {
                return;
            }
            // Ignore repeated taps within 600 ms.
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime is monotonic, so clock changes don't matter. Taps at 1000 and 1400
            // ms: the second returns since 400 < 600; a tap at 1700 proceeds.
            if (now - lastOpenAt < 600) {
                return;
            }
            lastOpenAt = now;
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_KIND, info.getKind());
            // The kind is always put, while the resource id and the red packet id are added only
            // when present.
            if (!TextUtils.isEmpty(info.getResourceId())) {
                bundle.putString(EXTRA_RESOURCE_ID, info.getResourceId());
            }
            if (info.getDataRedPacketId() != null) {
                bundle.putString(EXTRA_RED_PACKET_ID, info.getDataRedPacketId());
            }
            TUICore.startActivity(ROUTE, bundle);
        }

        private void setPanel(boolean packet, boolean dimmed) {
            int base = ContextCompat.getColor(panel.getContext(),
                    packet ? R.color.wallet_event_red : R.color.wallet_event_blue);
            // Dimming keeps the base RGB and sets alpha to round(255 × 0.60) = 153.
            background.setColor(dimmed
                    ? Color.argb(Math.round(255 * DIMMED_ALPHA),
                                 Color.red(base), Color.green(base), Color.blue(base))
                    : base);
        }

        private void setSubtitle(String text) {
            subtitle.setText(text);
            // The content description reads title.getText(), so the title must already be set;
            // bind does this before calling setSubtitle.
            panel.setContentDescription(title.getText() + "，" + text);
        }

        public void clearHighlight() {
            background.setColorFilter(null);
        }

        public void setHighlight(int color) {
            // SRC_OVER draws the given color over the fill, so a translucent color tints the card;
            // clearHighlight removes the filter.
            background.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
        }

        private void applyPacketState() {
            if (bean == null || !bean.isRedPacket()) {
                return;
            }
            boolean created = bean.isRedPacketCreated();
            WalletRedPacketStatusCenter.State state =
                    WalletRedPacketStatusCenter.get().stateFor(bean.getRedPacketId());
            // For created packets, the center's state text is used if known; otherwise a
            // placeholder that differs for sender and receiver. Uncreated packets keep the bean's
            // subtitle. The panel is dimmed when the packet is not created or the state reports
            // dimmed.
            String text = created
                    ? (state != null ? state.cardText() : (self ? "查看红包" : "领取红包"))
                    : bean.getSubtitle();
            setPanel(true, !created || (state != null && state.dimmed()));
            setSubtitle(text);
        }

        @Override
        public void onRedPacketStatesChanged(Collection<String> changedPacketIds) {
            String packetId = bean == null ? null : bean.getRedPacketId();
            // A null collection means every packet may have changed; otherwise, updates for other
            // packet ids are ignored.
            if (packetId == null || (changedPacketIds != null
                    && !changedPacketIds.contains(packetId))) {
                return;
            }
            applyPacketState();
            // After an all-packets change, a created packet asks the center for its status again.
            if (changedPacketIds == null && bean.isRedPacketCreated()) {
                WalletRedPacketStatusCenter.get().requestPacketId(packetId);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // On reattach, the card re-registers, repaints from whatever state the center holds
            // (applyPacketState tolerates a null bean), and re-requests status for created
            // packets.
            WalletRedPacketStatusCenter.get().addListener(this);
            applyPacketState();
            if (bean != null && bean.isRedPacketCreated()) {
                WalletRedPacketStatusCenter.get().requestPacketId(bean.getRedPacketId());
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removing the listener keeps the singleton from holding detached cards and from
            // repainting views that are off screen.
            WalletRedPacketStatusCenter.get().removeListener(this);
        }
    }
}
