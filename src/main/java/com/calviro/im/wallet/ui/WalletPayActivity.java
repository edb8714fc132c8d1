/*
 * An abstract payment screen with two stacked layouts: a form that subclasses fill in onLoadData,
 * and a confirmation area that applyQuote builds from a ParamBundle and shows in place of the
 * form. quoteActive picks the live layout, and getContentLayout returns it. Back leaves the
 * confirmation stage for the form unless the RequestController is in flight. The countdown task is
 * posted on a main-thread Handler; updateCountdown reposts it one second later only while resumed,
 * and pause and destroy remove it. requirePayPassword fetches the cached WalletGate if absent, and
 * onPaymentResult forwards only the answer whose key matches the current payment task.
 */
package com.calviro.im.wallet.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.chen.apilibrary.http.MultiTaskCallback;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.a_2;

import app.common.AppHelper;
import app.connection.TaskDispatcher;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.PendingOperationHandle;
import app.trade.WalletGate;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ParamBundle;
import app.wallet.handlers.PayPasswordNavigator;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.WalletPayClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 付款页骨架：报价倒计时 + 支付密码确认。
 */
public abstract class WalletPayActivity extends WalletBaseActivity {

    public static final int MODE_DEFAULT;

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and may touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout formLayout;
    public LinearLayout confirmLayout;
    public Button confirmButton;

    /**
     * Created by applyQuote and cleared when leaving the confirmation stage; its inFlight flag
     * blocks back, and its name is what onPaymentResult matches against.
     */
    public RequestController paymentTask;

    // 报价
    public boolean           quoteActive;
    /**
     * Holds the quote's expiry (quoteExpiresAtMillis) and the payload handed to onPayDataLoaded.
     */
    public PendingOperationHandle        quote;
    /**
     * Null whenever no confirmation area is built, which makes updateCountdown return early.
     */
    public TextView              countdownView;
    public final PayPasswordNavigator countdownTask =
            new PayPasswordNavigator(this, 0);

    // 缓存的支付密码状态，为空时需先拉取。
    public WalletGate passwordInput;

    static {
        MODE_DEFAULT = 0;
    }

    public static String formatUsdt(String amount) {
        // Appends the unit to the formatted amount, so the result reads like "<formatted amount>
        // USDT".
        return AmountUtils.formatAmount(amount) + " USDT";
    }

    @Override
    public final void buildContent() {
        formLayout = ViewUtils.createVerticalLayout(this);
        confirmLayout = ViewUtils.createVerticalLayout(this);
        // The confirmation area starts hidden; applyQuote reveals it.
        confirmLayout.setVisibility(View.GONE);
        contentLayout.addView(formLayout, ViewUtils.matchWidthParams());
        contentLayout.addView(confirmLayout, ViewUtils.matchWidthParams());
        titleBar.setOnLeftClickListener(new WalletPayClickListener(this, 0));
        onLoadData();

        // Starts a wallet status check with no follow-up action, unlike requirePayPassword, which
        // passes one.
        AppHelper.checkWalletStatus(this, new MultiTaskCallback(this, null, 14));
    }

    @Override
    public void onBackPressed() {
        // While a payment request is running, back only shows a toast so the screen cannot be left
        // mid-payment.
        if (paymentTask != null && paymentTask.inFlight) {
            ToastUtil.toastShortMessage("付款处理中，请稍候");
            return;
        }
        // Back from the confirmation stage drops the quote and task, stops the countdown and
        // restores the form and its title instead of closing the screen.
        if (quoteActive) {
            quoteActive = false;
            quote = null;
            paymentTask = null;
            countdownView = null;
            handler.removeCallbacks(countdownTask);
            confirmLayout.removeAllViews();
            confirmLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
            setTitleText(getTitleText());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while hidden; onResume restarts it if a quote is showing.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (quoteActive) updateCountdown();
    }

    // ─────────────────────────────────────────────────────────────
    //  报价 + 支付密码确认阶段
    // ─────────────────────────────────────────────────────────────

    public abstract void requestQuote();

    @Override
    public final LinearLayout getContentLayout() {
        return quoteActive ? confirmLayout : formLayout;
    }

    public final void checkPayPassword(int page, int result, Runnable callback) {
        // Precondition: passwordInput is non-null, which requirePayPassword ensures before calling
        // here.
        int exit = passwordInput.checkAccess(page, result);
        // Code 0 runs the action, 7 prompts the user to set a password, and any other code shows
        // its wallet error message. Both failure paths drop the cache so the next attempt fetches
        // a fresh status.
        if (exit == 0) {
            callback.run();
        } else if (exit == 7) {
            passwordInput = null;
            ViewUtils.showConfirmDialog(this, null, "付款前请先设置六位数字支付密码", "去设置", new PayPasswordNavigator(this, 1));
        } else {
            passwordInput = null;
            ViewUtils.showConfirmDialog(this, null, AppHelper.getWalletErrorMessage(exit), null, null);
        }
    }

    public final void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused == null) return;
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        focused.clearFocus();
    }

    // 尚无支付密码状态时先拉取，拉取完成后再校验。
    public final void requirePayPassword(int page, int result, Runnable callback) {
        // With no cached status, the check runs again after a wallet status fetch, carrying the
        // same page, result and callback.
        if (passwordInput == null) {
            showLoading();
            a_2 retry = new a_2(this, page, result, callback);
            AppHelper.checkWalletStatus(this, new MultiTaskCallback(this, retry, 14));
            return;
        }
        checkPayPassword(page, result, callback);
    }

    // ─────────────────────────────────────────────────────────────
    //  确认区域
    // ─────────────────────────────────────────────────────────────

    public final void applyQuote(ParamBundle bundle) {
        // Captured before the state is overwritten so a replacement quote shows the "quote
        // updated" banner.
        boolean wasActive = quoteActive;
        quote = new PendingOperationHandle(
                WalletManager.getInstance().session, WalletManager.getInstance().store,
                bundle.method, bundle.settings, bundle.token);
        // Replacing the task also changes the key onPaymentResult accepts, so answers tied to an
        // earlier quote no longer match.
        paymentTask = new RequestController(
                this, quote, bundle.token,
                new TaskDispatcher(bundle, this, 19),
                null);
        quoteActive = true;
        formLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        // The area is rebuilt from scratch on each quote.
        confirmLayout.removeAllViews();
        setTitleText(bundle.path);
        hideKeyboard();

        if (wasActive) {
            addSection(ViewUtils.createNoticeBanner(2,
                    "报价已更新，请核对后再确认", this));
        }

        if (bundle.query != null) {
            addSection(ViewUtils.createAmountHeader(this, bundle.query, bundle.body));
        }

        List<View> rows = new ArrayList<>();
        for (String[] pair : bundle.pairs) {
            // A null value shows as empty text; the last flag is true for values over 24
            // characters or keys containing "地址" (a 30-character value gives true).
            String value = pair[1] != null ? pair[1] : "";
            rows.add(ViewUtils.createKeyValueRow(this, pair[0], value,
                    0, value.length() > 24 || pair[0].contains("地址")));
        }
        addSection(ViewUtils.createLabeledView(this, null,
                ViewUtils.createDividedList(this, 16, rows),
                bundle.digest));

        countdownView = ViewUtils.createTextView(this, "", 13, R.color.wallet_subtext);
        ViewUtils.setMediumTypeface(countdownView);
        // Tabular digits keep each number the same width, so the text does not shift as seconds
        // tick down.
        countdownView.setFontFeatureSettings("tnum");
        countdownView.setBackground(ViewUtils.createRoundedBackground(
                ContextCompat.getColor(this, R.color.wallet_soft), ViewUtils.dpToPx(this, 14)));
        countdownView.setPadding(ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 6),
                ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 6));
        LinearLayout countdownWrap = ViewUtils.createVerticalLayout(this);
        countdownWrap.setGravity(Gravity.CENTER_HORIZONTAL);
        countdownWrap.addView(countdownView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addSection(countdownWrap);

        confirmButton = ViewUtils.createPrimaryButton(
                this, "确认并输入支付密码", new WalletPayClickListener(this, 1));
        addSectionWithMargin(confirmButton, 12);

        scrollView.scrollTo(0, 0);
        // Any pending tick is dropped and the countdown is drawn at once rather than after a
        // second.
        handler.removeCallbacks(countdownTask);
        updateCountdown();
    }

    // 每秒刷新报价剩余秒数（仅在页面可见时继续计时）；到期后按钮改为重新获取报价。
    public final void updateCountdown() {
        // Removing first keeps at most one tick pending, however often this is called.
        handler.removeCallbacks(countdownTask);
        if (!quoteActive || quote == null || countdownView == null) return;

        long remainMs = quote.quoteExpiresAtMillis - System.currentTimeMillis();
        // An expiry of zero or less means no deadline: the countdown is hidden and the button text
        // is left as is.
        if (quote.quoteExpiresAtMillis <= 0) {
            countdownView.setVisibility(View.GONE);
        } else if (remainMs > 0) {
            // Rounds up, so 1500 ms left shows 2 and 1 ms shows 1; "expired" appears only once the
            // time is fully past.
            long remainSec = (long) Math.ceil(remainMs / 1000.0);
            countdownView.setText("报价 " + remainSec + " 秒后失效");
            confirmButton.setText("确认并输入支付密码");
        } else {
            countdownView.setText("报价已失效");
            confirmButton.setText("重新获取报价");
        }

        // Ticks are only rescheduled while resumed; a paused screen stops here.
        if (resumed) handler.postDelayed(countdownTask, 1000);
    }

    // ─────────────────────────────────────────────────────────────
    //  子类钩子
    // ─────────────────────────────────────────────────────────────

    public abstract void onLoadData();

    /**
     * The wallet's answer to the payment of the quote shown; an answer for an earlier quote is
     * dropped.
     */
    public final void onPaymentResult(JsonObject result, String requestKey) {
        // Objects.equals lets a null name match only a null key.
        if (paymentTask == null || quote == null || !java.util.Objects.equals(paymentTask.name, requestKey)) return;
        onPayDataLoaded(result, quote.payload);
    }

    public abstract void onPayDataLoaded(JsonObject adConfig, JsonObject walletInfo);
}
