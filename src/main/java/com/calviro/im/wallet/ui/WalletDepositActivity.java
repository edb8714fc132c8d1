/*
 * Shows the USDT deposit screen. When an address is ready, the page has an address card with a QR
 * code and a copy button, a pending-confirmation banner, the latest deposit and the deposit rules.
 * Otherwise it shows a single message card for loading, error, pause or not-ready. Resuming starts
 * loadDepositAddress, while reload and pause go through resetState, which clears the fields and
 * bumps requestSeq so ids handed out earlier no longer match the current one. Results arrive
 * through DepositCallback and WalletDispatcher, which are given this activity and the request id.
 * renderPage rebuilds all content from the fields, so a field change appears only after it runs.
 */
package com.calviro.im.wallet.ui;

import app.push.ResultDispatcher;

import app.dispatch.DispatchRunnable;
import app.dispatch.MultiActionClickListener;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.linkoo.chat.R;

import app.common.AppHelper;


import java.util.ArrayList;
import java.util.EnumMap;

import app.network.WalletManager;

import app.trade.AmountUtils;
import app.trade.OrderFormatter;
import app.trade.ApiException;
import app.trade.TimeFormat;

import app.wallet.handlers.DepositCallback;
import app.wallet.handlers.WalletDispatcher;
import app.wallet.handlers.ActivityRefreshListener;


import app.ui.layout.ViewUtils;
import app.trade.JsonHelper;

public class WalletDepositActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int clinitTrigger = 0;

    public static final int DEFAULT_CODE = 0;

    /**
     * When non-null, refreshData polls this deposit's status instead of fetching the address
     * again; resetState sets it back to null.
     */
    public String depositId;
    /**
     * Address payload; the address card is shown only when OrderFormatter.isActiveTronUsdtAddress
     * accepts it, and its address, minimumCreditAmount and tokenContract keys feed the card and
     * the rules list.
     */
    public JsonObject depositInfo;
    /**
     * Most recent deposit, read for amount, status and createdAt; null hides the recent-deposit
     * section.
     */
    public JsonObject lastDeposit;
    /**
     * Error from the last call: ADDRESS_NOT_READY is shown as the preparing message, code 4 leaves
     * only the top banner, and the two pause codes show the maintenance text.
     */
    public ApiException depositStatus;
    public String errorMessage;
    public long lastUpdateTime;
    /**
     * Guards loadDepositAddress, queryDepositStatus and refreshData against overlapping requests;
     * resetState clears it.
     */
    public boolean loading;
    /**
     * Only together with a negative pending count does this turn on the banner saying confirmation
     * progress cannot be updated.
     */
    public boolean chainQueryFailed;
    public long lastRequestTime;
    /**
     * Bumped by loadDepositAddress and resetState; queryDepositStatus reuses the current value
     * without bumping it.
     */
    public int requestSeq;
    /**
     * Main-thread handler; timeoutTask is removed from it before each status query and on every
     * reset.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable timeoutTask = new DispatchRunnable(this, 28);

    @Override
    public final String getTitleText() { return "充值"; }

    @Override
    public final boolean isRefreshEnabled() { return true; }

    @Override
    public final void reloadData() {
        // State is cleared first, so whatever the base reload triggers sees loading false and no
        // address.
        resetState();
        super.reloadData();
    }

    @Override
    public final void buildContent() {
        renderPage();
    }

    @Override
    public final void refreshData() {
        // Skipped while a request runs; with a known depositId only the status is polled,
        // otherwise the address is fetched again.
        if (loading) return;
        if (depositId != null) {
            queryDepositStatus();
        } else {
            loadDepositAddress();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resetting and then re-rendering drops the address card; errorMessage and depositStatus
        // are not cleared, so a message card from before the pause can remain.
        resetState();
        renderPage();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each return to the screen fetches the address anew, matching the reset done in onPause.
        loadDepositAddress();
    }

    public final void loadDepositAddress() {
        if (loading) return;
        // The previous result is cleared and the page rendered before the request, so the loading
        // message shows while waiting; the new requestSeq value travels with DepositCallback.
        loading = true;
        depositInfo = null;
        depositStatus = null;
        errorMessage = null;
        renderPage();
        int requestId = ++requestSeq;
        AppHelper.checkWalletStatus(this, new DepositCallback(this, requestId, 0));
    }

    public final void queryDepositStatus() {
        // Polls only while resumed and idle with a known depositId. The request id and depositId
        // are copied before the call, so WalletDispatcher gets the values current at sending time
        // even if resetState changes the fields later.
        if (loading || !resumed || depositId == null) return;
        handler.removeCallbacks(timeoutTask);
        int requestId = requestSeq;
        String id = depositId;
        loading = true;
        WalletManager.getInstance().request(new ResultDispatcher(20), new ActivityRefreshListener(this), new WalletDispatcher(this, requestId, id, 0));
    }

    public final void renderPage() {
        // Branches are tried in order: loading without a usable address comes first, then
        // errorMessage, then depositStatus, and the address card shows only when none applies.
        // Example: a status poll running while depositInfo is still active keeps the address card
        // on screen.
        clearContent();
        // The network warning banner is added in every case, before any branch.
        addSection(ViewUtils.createNoticeBanner(2, "仅接收 TRON 主网（TRC20）USDT。其他网络或币种转入将无法到账，也无法找回。", this));
        if (loading && !OrderFormatter.isActiveTronUsdtAddress(depositInfo)) {
            addSection(createMessageView("正在获取充值地址…", false));
        } else if (errorMessage != null) {
            addSection(createMessageView(errorMessage, true));
        } else if (depositStatus != null && !depositStatus.hasErrorCode("ADDRESS_NOT_READY")) {
            // Code 4 ends rendering here, leaving only the warning banner.
            if (depositStatus.code == 4) return;
            String message = depositStatus.hasErrorCode("SERVICE_PAUSED")
                    || depositStatus.hasErrorCode("WALLET_PAUSED")
                    ? "充值维护中，暂不可用" : OrderFormatter.describeError(depositStatus);
            addSection(createMessageView(message, true));
        } else if (!OrderFormatter.isActiveTronUsdtAddress(depositInfo)) {
            addSection(createMessageView("充值地址正在准备中，就绪后才会显示", true));
        } else {
            String address = JsonHelper.getString(depositInfo, "address");
            LinearLayout addressCard = ViewUtils.createCard(this);
            addressCard.setGravity(Gravity.CENTER_HORIZONTAL);
            int addressPadding = ViewUtils.dpToPx(this, 20);
            addressCard.setPadding(addressPadding, addressPadding, addressPadding, addressPadding);
            addressCard.addView(ViewUtils.createTag(4, "USDT · TRON 主网（TRC20）", this), createTopMarginParams(0));
            FrameLayout qrCard = new FrameLayout(this);
            qrCard.setBackground(ViewUtils.createRoundedBackground(-1, ViewUtils.dpToPx(this, 14)));
            ImageView qrImage = new ImageView(this);
            qrImage.setContentDescription("充值地址二维码");
            // If QR encoding throws, the image is made INVISIBLE, which keeps its 196dp space so
            // the card layout does not shift.
            try {
                EnumMap hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.MARGIN, 1);
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                qrImage.setImageBitmap(app.AppHelper.createQrBitmap(address, BarcodeFormat.QR_CODE, ViewUtils.dpToPx(this, 196), ViewUtils.dpToPx(this, 196), hints));
            } catch (Exception et) {
                qrImage.setVisibility(View.INVISIBLE);
            }
            // The 196dp image sits centred in a 220dp white rounded frame, leaving a 12dp border
            // on each side.
            qrCard.addView(qrImage, new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 196), ViewUtils.dpToPx(this, 196), Gravity.CENTER));
            LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 220), ViewUtils.dpToPx(this, 220));
            qrParams.topMargin = ViewUtils.dpToPx(this, 14);
            addressCard.addView(qrCard, qrParams);
            addressCard.addView(ViewUtils.createTextView(this, "我的充值地址", 13, R.color.wallet_muted), createTopMarginParams(14));
            TextView addressText = ViewUtils.createTextView(this, address, 15, R.color.wallet_text);
            ViewUtils.setMediumTypeface(addressText);
            addressText.setTypeface(Typeface.MONOSPACE);
            addressText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams addressParams = ViewUtils.matchWidthParams();
            addressParams.topMargin = ViewUtils.dpToPx(this, 6);
            addressCard.addView(addressText, addressParams);
            MultiActionClickListener copyAddress = new MultiActionClickListener(this, address, 15);
            LinearLayout copyButton = ViewUtils.createHorizontalLayout(this);
            copyButton.setGravity(Gravity.CENTER);
            copyButton.setBackgroundResource(R.drawable.bg_wallet_btn_primary);
            ImageView copyIcon = new ImageView(this);
            copyIcon.setImageResource(R.drawable.ic_wallet_g_copy);
            copyIcon.setColorFilter(-1);
            copyButton.addView(copyIcon, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 18), ViewUtils.dpToPx(this, 18)));
            TextView copyText = ViewUtils.createTextView(this, "复制完整地址", 17, android.R.color.white);
            ViewUtils.setMediumTypeface(copyText);
            copyText.setMaxLines(1);
            LinearLayout.LayoutParams copyTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            copyTextParams.setMarginStart(ViewUtils.dpToPx(this, 8));
            copyButton.addView(copyText, copyTextParams);
            copyButton.setContentDescription("复制完整地址");
            copyButton.setFocusable(true);
            copyButton.setOnClickListener(copyAddress);
            copyButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 50)));
            LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 50));
            copyParams.topMargin = ViewUtils.dpToPx(this, 14);
            addressCard.addView(copyButton, copyParams);
            addSection(addressCard);
            // The pending count drives at most one banner. A positive count is shown, so 3 reads
            // as three detected transfers. A negative count shows the failure banner only when
            // chainQueryFailed is set, and zero shows nothing.
            int pending = OrderFormatter.getPendingDepositCount(depositInfo);
            if (pending > 0) {
                addSection(ViewUtils.createNoticeBanner(1, "确认中 · 已检测到 " + pending + " 笔转入，等待链上确认", this));
            } else if (pending < 0 && chainQueryFailed) {
                addSection(ViewUtils.createNoticeBanner(2, "暂时无法更新链上确认进度", this));
            }
            if (lastDeposit != null) {
                String amount = AmountUtils.formatAmount(JsonHelper.getString(lastDeposit, "amount")) + " USDT";
                String status = JsonHelper.getString(lastDeposit, "status");
                String statusText;
                // A null or empty status shows a dash; three statuses have fixed labels and every
                // other value goes to OrderFormatter.describePendingStatus.
                if (status == null || status.isEmpty()) {
                    statusText = "—";
                } else {
                    switch (status) {
                        case "CREDITED_AVAILABLE":
                            statusText = "已入账";
                            break;
                        case "CREDITED_RISK_HELD":
                            statusText = "已入账（受限）";
                            break;
                        case "BELOW_MINIMUM":
                            statusText = "未入账（低于最低金额）";
                            break;
                        default:
                            statusText = OrderFormatter.describePendingStatus(status);
                            break;
                    }
                }
                addSection(ViewUtils.createLabeledView(this, "最近充值", ViewUtils.createDividedLayout(this, ViewUtils.createKeyValueRow(this, "金额与状态", amount + " · " + statusText, 0, false), ViewUtils.createKeyValueRow(this, "时间", TimeFormat.formatTime(JsonHelper.getString(lastDeposit, "createdAt")), 0, false)), null));
            }
            ArrayList list = new ArrayList<>();
            list.add(ViewUtils.createKeyValueRow(this, "网络", "TRON 主网（TRC20）", 0, false));
            list.add(ViewUtils.createKeyValueRow(this, "币种", "USDT", 0, false));
            // Minimum and contract rows are added only when their keys hold non-empty text, while
            // the network and coin rows are always listed.
            String minimum = JsonHelper.getString(depositInfo, "minimumCreditAmount");
            if (minimum != null && !minimum.isEmpty()) {
                list.add(ViewUtils.createKeyValueRow(this, "最低入账", AmountUtils.formatAmount(minimum) + " USDT", 0, false));
            }
            String contract = JsonHelper.getString(depositInfo, "tokenContract");
            if (contract != null && !contract.isEmpty()) {
                list.add(ViewUtils.createKeyValueRow(this, "合约", contract, ContextCompat.getColor(this, R.color.wallet_subtext), true));
            }
            addSection(ViewUtils.createLabeledView(this, "充值说明", ViewUtils.createDividedList(this, 16, list), "低于最低入账金额的转入不会入账。到账以本人充值记录为准，无需准备 TRX 手续费。"));
        }
    }

    /**
     * Builds the centred clock-icon card used by every non-address branch; the retry link is added
     * only when showRetry is true, which the loading message never passes.
     */
    public final LinearLayout createMessageView(String message, boolean showRetry) {
        LinearLayout card = ViewUtils.createCard(this);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 28), ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 24));
        card.addView(ViewUtils.createCircleIcon(this, R.drawable.ic_wallet_g_clock, ContextCompat.getColor(this, R.color.wallet_muted), 52));
        TextView content = ViewUtils.createTextView(this, message, 15, R.color.wallet_subtext);
        content.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = ViewUtils.matchWidthParams();
        contentParams.topMargin = ViewUtils.dpToPx(this, 14);
        card.addView(content, contentParams);
        if (showRetry) {
            card.addView(ViewUtils.createLinkButton(this, "重试", new app.callbacks.MultiActionClickListener(this, 29)), createTopMarginParams(8));
        }
        return card;
    }

    /**
     * Converts dp using the system display density and truncates: 14 at density 1.5 gives 21px, 8
     * at 2.75 gives 22px; 0 skips the multiplication.
     */
    public static LinearLayout.LayoutParams createTopMarginParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (topMargin == 0) {
            params.topMargin = 0;
        } else {
            float density = Resources.getSystem().getDisplayMetrics().density;
            params.topMargin = (int) (topMargin * density);
        }
        return params;
    }

    /**
     * Invalidates in-flight work by bumping requestSeq and removing timeoutTask, then clears
     * address, deposit and timing fields and loading; errorMessage and depositStatus are left as
     * they are.
     */
    public final void resetState() {
        handler.removeCallbacks(timeoutTask);
        ++requestSeq;
        depositInfo = null;
        depositId = null;
        lastUpdateTime = 0L;
        lastDeposit = null;
        lastRequestTime = 0L;
        chainQueryFailed = false;
        loading = false;
    }
}
