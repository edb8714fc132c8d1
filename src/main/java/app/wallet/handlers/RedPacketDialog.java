/*
 * Shows a full-screen red packet overlay over a wallet event activity: a card with a close button,
 * sender avatar and title, a greeting, a round open button and a bottom link. onCreate builds the
 * view tree, and bindData then fills it from the redPacket JSON. Whether the packet is active and
 * whether the current user sent it decide the greeting, the open button's visibility and the link
 * text. release tears down everything the dialog is tied to and marks it finished, so later open
 * requests and activity-destroy callbacks do nothing. onOpenRequested always releases first, then
 * may open the packet detail screen, then runs onDismiss.
 */
package app.wallet.handlers;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletEventActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

import app.dispatch.DispatchRunnable;
import app.network.RedPacketStatusUtils;
import app.network.WalletManager;
import app.trade.ApiCallback;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

public final class RedPacketDialog extends Dialog implements ApiCallback, Application.ActivityLifecycleCallbacks {

    public final WalletEventActivity activity;
    public final String redPacketId;
    public final DispatchRunnable onDismiss;
    /**
     * Packet data read by onCreate and bindData; while it is null, bindData leaves the greeting
     * and buttons untouched.
     */
    public JsonObject redPacket;
    public FrameLayout root;
    public TextView openButton;
    public TextView greetingView;
    public TextView moreButton;
    public ObjectAnimator spinAnimator;
    /**
     * Set through setBusy; while true the back key is ignored.
     */
    public boolean busy;
    /**
     * Set only by release; guards onOpenRequested and onActivityDestroyed against acting twice.
     */
    public boolean finished;
    /**
     * When true, release also dismisses the shared progress dialog and resets this flag.
     */
    public boolean shown;
    /**
     * Static reference that release clears only if it still points to this dialog, so releasing an
     * older dialog leaves a newer one in place.
     */
    public static RedPacketDialog current;

    public RedPacketDialog(WalletEventActivity activity, String redPacketId, DispatchRunnable onDismiss) {
        // Translucent, title-less theme so the dialog draws its own backdrop over the whole
        // screen.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.redPacketId = redPacketId;
        this.onDismiss = onDismiss;
        setOwnerActivity(activity);
        // Outside touches do not cancel the dialog; taps on the backdrop go to the root's own
        // click listener instead.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onChanged() {
        WalletManager manager = WalletManager.getInstance();
        WalletActionRunnable action = new WalletActionRunnable(this, 7);
        manager.mainHandler.post(action);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Makes the window edge to edge: no window animation, transparent background and bars,
            // no system dim, and layout behind the status and navigation bars. On API 28 and later
            // it also lays out into the display cutout. The root's semi-transparent black fill
            // supplies the dim instead.
            window.setWindowAnimations(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                window.setNavigationBarContrastEnforced(false);
            }
        }
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(0x8C000000);
        root.setOnClickListener(new WalletBalanceClickListener(this, 0));
        root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        root.setOnApplyWindowInsetsListener(new InsetsListener());
        this.root = root;

        // The card is clickable so it consumes its own taps and they do not reach the backdrop
        // listener on root.
        AspectRatioFrameLayout packet = new AspectRatioFrameLayout(this, getContext());
        packet.setBackgroundResource(R.drawable.bg_wallet_packet);
        packet.setClipToOutline(true);
        packet.setClickable(true);
        FrameLayout.LayoutParams packetParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(packet, packetParams);

        ImageView close = new ImageView(getContext());
        close.setImageResource(R.drawable.ic_wallet_g_close);
        close.setColorFilter(ViewUtils.withAlpha(Color.WHITE, 0.85f));
        close.setPadding(dp(14), dp(14), dp(14), dp(14));
        close.setContentDescription("关闭");
        close.setOnClickListener(new WalletBalanceClickListener(this, 1));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP | Gravity.START);
        closeParams.topMargin = dp(8);
        closeParams.leftMargin = dp(8);
        packet.addView(close, closeParams);

        LinearLayout content = ViewUtils.createVerticalLayout(getContext());
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        String avatarUrl = JsonHelper.getString(JsonHelper.getJsonObject(redPacket, "sender"), "avatarUrl");
        JsonObject sender = JsonHelper.getJsonObject(redPacket, "sender");
        String senderNameValue = JsonHelper.getString(sender, "displayName");
        // With no display name, the fallback label depends on WalletRedPacketActivity.isSentByMe
        // for this packet.
        if (TextUtils.isEmpty(senderNameValue)) {
            senderNameValue = WalletRedPacketActivity.isSentByMe(redPacket) ? "我" : "群成员";
        }
        content.addView(ViewUtils.createAvatar(getContext(), avatarUrl, senderNameValue, 56, ViewUtils.withAlpha(Color.WHITE, 0.25f)), new LinearLayout.LayoutParams(dp(56), dp(56)));
        TextView title = ViewUtils.createTextView(getContext(), WalletRedPacketActivity.getPacketTitle(redPacket), 16.0f, android.R.color.white);
        ViewUtils.setMediumTypeface(title);
        title.setTextColor(ViewUtils.withAlpha(Color.WHITE, 0.92f));
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams titleParams = ViewUtils.matchWidthParams();
        titleParams.topMargin = dp(10);
        content.addView(title, titleParams);
        TextView greeting = ViewUtils.createTextView(getContext(), "", 22.0f, android.R.color.white);
        greeting.setTypeface(Typeface.DEFAULT_BOLD);
        this.greetingView = greeting;
        greeting.setGravity(Gravity.CENTER);
        greeting.setMaxLines(3);
        greeting.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams greetingParams = ViewUtils.matchWidthParams();
        greetingParams.topMargin = dp(18);
        content.addView(greeting, greetingParams);
        ViewGroup.MarginLayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margins reserve 56dp at the top for the close button row and 188dp at the bottom.
        // The 92dp open button sits 84dp above the bottom edge, so its top is at 176dp, leaving a
        // 12dp gap below the greeting area.
        contentParams.setMargins(dp(24), dp(56), dp(24), dp(188));
        packet.addView(content, contentParams);

        TextView open = ViewUtils.createTextView(getContext(), "開", 38.0f, android.R.color.white);
        open.setTypeface(Typeface.DEFAULT_BOLD);
        this.openButton = open;
        open.setTextColor(0xFF731F0F);
        open.setGravity(Gravity.CENTER);
        GradientDrawable openBackground = new GradientDrawable();
        openBackground.setShape(GradientDrawable.OVAL);
        openBackground.setColor(0xFFF2C76B);
        open.setBackground(openBackground);
        open.setElevation(dp(6));
        // Camera distance scaled by screen density so the Y-axis spin started in setBusy keeps the
        // same perspective on every screen density.
        open.setCameraDistance(getContext().getResources().getDisplayMetrics().density * 8000f);
        open.setContentDescription("拆红包");
        open.setOnClickListener(new WalletBalanceClickListener(this, 2));
        FrameLayout.LayoutParams openParams = new FrameLayout.LayoutParams(dp(92), dp(92), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        openParams.bottomMargin = dp(84);
        packet.addView(open, openParams);

        TextView more = ViewUtils.createTextView(getContext(), "", 14.0f, android.R.color.white);
        this.moreButton = more;
        more.setTextColor(ViewUtils.withAlpha(Color.WHITE, 0.9f));
        more.setGravity(Gravity.CENTER);
        more.setMinHeight(dp(44));
        more.setPadding(dp(16), 0, dp(16), 0);
        more.setOnClickListener(new WalletBalanceClickListener(this, 3));
        FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        moreParams.bottomMargin = dp(14);
        packet.addView(more, moreParams);

        setContentView(root);
        // Fills the views from data already set; bindData can be called again later once redPacket
        // changes.
        bindData();
    }

    public final void bindData() {
        // Skips work before onCreate has built the views or while no packet data exists.
        if (greetingView == null || redPacket == null) return;
        boolean active = RedPacketStatusUtils.isActive(redPacket);
        boolean mine = WalletRedPacketActivity.isSentByMe(redPacket);
        if (active) {
            String greeting = JsonHelper.getString(redPacket, "greeting");
            greetingView.setText(TextUtils.isEmpty(greeting) ? "恭喜发财，大吉大利" : greeting);
            openButton.setVisibility(View.VISIBLE);
        } else {
            // For an inactive packet, status COMPLETED selects the all-claimed message and any
            // other status the expired message. The open button becomes INVISIBLE rather than
            // GONE, so the card layout does not shift.
            greetingView.setText("COMPLETED".equals(JsonHelper.getString(redPacket, "status")) ? "手慢了，红包派完了" : "该红包已过期");
            openButton.setVisibility(View.INVISIBLE);
        }
        String label = null;
        // The link shows for every inactive packet, and for an active packet only when the current
        // user sent it; otherwise it is hidden with empty text.
        if (!active) {
            label = "看看大家的手气 ›";
        } else if (mine) {
            label = "查看红包详情 ›";
        }
        moreButton.setText(label == null ? "" : label);
        moreButton.setVisibility(label == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * immediate true opens WalletRedPacketActivity for redPacketId; false, as from the back key,
     * only closes. release runs first, so the dialog is dismissed and finished before navigating.
     * If the host activity is finishing or destroyed, nothing more happens, and onDismiss is
     * skipped too.
     */
    public final void onOpenRequested(boolean immediate) {
        if (finished) return;
        release();
        if (isActivityGone()) return;
        if (immediate) {
            Intent intent = new Intent(activity, WalletRedPacketActivity.class).putExtra("redPacketId", redPacketId);
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
        if (onDismiss != null) onDismiss.run();
    }

    /**
     * Also disables the open button while busy. Any running spin is always cancelled and the
     * rotation reset first, so repeated calls never stack animators and the button always ends
     * upright when not busy.
     */
    public final void setBusy(boolean value) {
        busy = value;
        if (openButton == null) return;
        openButton.setEnabled(!value);
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        openButton.setRotationY(0f);
        // ValueAnimator.areAnimatorsEnabled exists only from API 26, so older devices are treated
        // as having animations on.
        boolean animate = Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled();
        if (value && animate) {
            // Endless linear 360-degree Y-axis spin, one turn per 800 ms, until setBusy or release
            // cancels it.
            spinAnimator = ObjectAnimator.ofFloat(openButton, View.ROTATION_Y, 0f, 360f);
            spinAnimator.setDuration(800);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.start();
        }
    }

    public final int dp(float value) {
        return ViewUtils.dpToPx(getContext(), value);
    }

    public final boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    @Override
    public final void onBackPressed() {
        if (busy) return;
        onOpenRequested(false);
    }

    /**
     * Marks the dialog finished first, then unregisters the lifecycle callback and removes the
     * dialog from the API client's listeners, so no further callbacks reach it.
     */
    public final void release() {
        finished = true;
        if (current == this) current = null;
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        WalletManager.getInstance().apiClient.listeners.remove(this);
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        if (shown) {
            shown = false;
            ViewUtils.dismissProgressDialog();
        }
        // Any RuntimeException from dismiss is swallowed so release still completes when the
        // window can no longer be dismissed.
        try {
            if (isShowing()) dismiss();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The other lifecycle events need no handling here.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Lifecycle callbacks arrive for every activity in the application; only destruction of
        // the host activity releases the dialog, and finished prevents a second release.
        if (activity == this.activity && !finished) release();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
