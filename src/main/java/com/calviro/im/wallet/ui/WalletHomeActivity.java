/*
 * Builds the wallet home screen and keeps it in step with fetched wallet data. onResume and
 * pull-to-refresh call requestData, which stamps each request with a sequence number and hands
 * this activity to WalletHomeCallback objects. buildWalletView reads the shared fields snapshot,
 * balanceJson, walletJson, statsJson, c57Selected and unavailableReason, then rebuilds every
 * section from scratch after clearContent. Click listeners receive this activity together with an
 * integer code. Pending operations are pruned from the wallet store under the current token's
 * account key and wallet uid, and settlePending submits them in a single request.
 */
package com.calviro.im.wallet.ui;

import com.calviro.im.wallet.core.PendingOperation;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.common.AppHelper;
import app.dispatch.CallbackDispatcher;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiQuote;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.HomeActionClickListener;
import app.wallet.handlers.HomeMenuClickListener;
import app.wallet.handlers.LoadResult;
import app.wallet.handlers.RecordsTabClickListener;
import app.wallet.handlers.ToggleClickListener;
import app.wallet.handlers.WalletCallbackHandler;
import app.wallet.handlers.WalletHomeCallback;
import app.trade.WalletGate;
import app.trade.RecordLabels;

import java.util.ArrayList;

public class WalletHomeActivity extends WalletBaseActivity {
    /**
     * Page value of 0, passed both to the status-check callback and to each records row listener.
     */
    public static final int DEFAULT_PAGE = 0;

    /**
     * Status snapshot whose error gate drives the banners, the action enablement, the trade
     * section and the KYC row; while it is null, the actions render as disabled.
     */
    public LoadResult snapshot;
    public JsonObject balanceJson;
    /**
     * Second-asset data; when non-null, the currency toggle, the 57C figures, the trade section
     * (if trading is enabled) and the longer footer appear.
     */
    public JsonObject walletJson;
    public JsonObject statsJson;
    @Nullable public ApiException unavailableReason;
    /**
     * Guards requestData against overlapping requests and picks the "···" placeholder over "—"
     * while no balance has arrived.
     */
    public boolean loading;
    /**
     * Counter stamped onto each request's callbacks; both requestData and resetState advance it,
     * so an earlier stamp no longer equals the current value.
     */
    public int requestSeq = 0;
    /**
     * Which asset the balance card shows; it only takes effect while walletJson is non-null.
     */
    public boolean c57Selected = false;

    @NonNull
    public static ArrayList<PendingOperation> getPendingRecords() {
        final ApiQuote s = WalletManager.getInstance().apiClient.getToken();
        return s == null ? new ArrayList<>() : WalletManager.getInstance().store.pruneExpired(s.account.getKey(), s.walletUid);
    }

    @Override
    public final void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    public final void resetState() {
        balanceJson = null;
        walletJson = null;
        statsJson = null;
        c57Selected = false;
        unavailableReason = null;
        requestSeq++;
        super.resetState();
    }

    @Override
    public final String getTitleText() {
        return "钱包";
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public final void refreshData() {
        requestData();
    }

    @Override
    public final void buildContent() {
        buildWalletView();
    }

    public final void requestData() {
        // A second call while a request is outstanding returns without starting another one or
        // changing requestSeq.
        if (loading) return;
        loading = true;
        // The pre-incremented value is shared by both callbacks created below, so they carry the
        // same stamp.
        final int seq = ++requestSeq;

        // Server type 3 adds an extra request whose callback uses page 2. The status check below
        // still runs in every case.
        if (WalletManager.getServerType() == 3) {
            WalletManager.getInstance().request(new ResultDispatcher(26), new ActivityRefreshListener(this), new WalletHomeCallback(this, seq, 2));
        }
        AppHelper.checkWalletStatus(this, new WalletHomeCallback(this, seq, DEFAULT_PAGE));
    }

    /**
     * Clears the content and re-adds all sections in a fixed order: notice banner, balance card,
     * actions, optional trade list, optional pending list, records and security.
     */
    public final void buildWalletView() {
        clearContent();

        // The gate is null when no snapshot exists yet, which leaves paymentPasswordSet null as
        // well.
        final WalletGate gate = snapshot == null ? null : snapshot.error;
        Boolean paymentPasswordSet = null;
        if (gate != null) {
            // The flag in the user info takes precedence; the session flag is used only when the
            // user info yields null.
            paymentPasswordSet = JsonHelper.getBoolean(gate.userInfo, "paymentPasswordSet");
            if (paymentPasswordSet == null) paymentPasswordSet = gate.sessionPaymentPasswordSet;
        }

        // 公告横幅
        if (unavailableReason != null) {
            addSection(ViewUtils.createNoticeBanner(3, "钱包暂不可用：" + OrderFormatter.describeError(unavailableReason), this));
        } else if (gate != null && gate.state == 2) {
            addSection(ViewUtils.createNoticeBanner(2, "钱包维护中：资金功能暂停，余额和记录可正常查看", this));
        } else if (Boolean.FALSE.equals(paymentPasswordSet)) {
            addSection(ViewUtils.createNoticeBanner(1, "尚未设置支付密码，设置后才能转账、发红包和提现", this));
        }

        // 余额卡片
        final LinearLayout balanceCard = ViewUtils.createVerticalLayout(this);
        balanceCard.setBackgroundResource(R.drawable.bg_wallet_hero);
        balanceCard.setPadding(ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 18));

        final boolean show57C = walletJson != null;
        // Example: if c57Selected is true but walletJson is null, is57C is false and the card
        // falls back to USDT.
        final boolean is57C = show57C && c57Selected;

        // Top row with currency switcher
        final LinearLayout topRow = ViewUtils.createHorizontalLayout(this);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        if (show57C) {
            final LinearLayout currencyToggle = ViewUtils.createHorizontalLayout(this);
            final int toggleP = ViewUtils.dpToPx(this, 2);
            currencyToggle.setPadding(toggleP, toggleP, toggleP, toggleP);
            currencyToggle.setBackground(ViewUtils.createRoundedBackground(0x29FFFFFF, ViewUtils.dpToPx(this, 9)));
            // Builds two chips, i=0 for USDT and i=1 for 57C. The chip matching c57Selected gets a
            // white background, accent text and a spoken "selected" suffix.
            for (int i = 0; i < 2; i++) {
                final boolean isC57 = (i == 1);
                final boolean sel = isC57 == c57Selected;
                final String label = isC57 ? "57C" : "USDT";
                final TextView param = ViewUtils.createTextView(this, label, 13, android.R.color.white);
                param.setTypeface(Typeface.DEFAULT_BOLD);
                param.setTextColor(sel ? ContextCompat.getColor(this, R.color.wallet_accent) : Color.WHITE);
                param.setGravity(Gravity.CENTER);
                if (sel) {
                    param.setBackground(ViewUtils.createRoundedBackground(Color.WHITE, ViewUtils.dpToPx(this, 7)));
                }
                param.setSelected(sel);
                param.setContentDescription(label + (sel ? "，已选中" : ""));
                param.setOnClickListener(new ToggleClickListener(this, isC57));
                final LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                    ViewUtils.dpToPx(this, 56),
                    ViewUtils.dpToPx(this, 26)
                );
                if (i > 0) cp.leftMargin = ViewUtils.dpToPx(this, 2);
                currencyToggle.addView(param, cp);
            }
            topRow.addView(currencyToggle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            View spacer = new View(this);
            // A zero-width view with weight 1 fills the row so the asset pill sits at the far end.
            // In the else branch, the label itself carries that weight.
            topRow.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0f));
        } else {
            TextView availLabel = ViewUtils.createTextView(this, "可用余额", 14, android.R.color.white);
            ViewUtils.setMediumTypeface(availLabel);
            availLabel.setAlpha(0.85f);
            topRow.addView(availLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }

        final TextView assetPill = ViewUtils.createTextView(this, is57C ? "平台币 · 1 C = ¥1" : "USDT · TRC20", 11, android.R.color.white);
        ViewUtils.setMediumTypeface(assetPill);
        assetPill.setBackground(ViewUtils.createRoundedBackground(0x2EFFFFFF, ViewUtils.dpToPx(this, 9)));
        assetPill.setGravity(Gravity.CENTER);
        assetPill.setPadding(ViewUtils.dpToPx(this, 7), 0, ViewUtils.dpToPx(this, 7), 0);
        final LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            ViewUtils.dpToPx(this, 18)
        );
        topRow.addView(assetPill, pillParams);
        balanceCard.addView(topRow, ViewUtils.matchWidthParams());

        // Balance display
        final String avail = balanceJson != null ? AmountUtils.formatAmount(JsonHelper.getString(balanceJson, "available")) :
            (loading ? "···" : "—");
        // avail is still computed in 57C mode, because the secondary line further down shows it.
        final String displayBalance = is57C ? formatAsset("available") : avail;

        // With the toggle occupying the top row, the "available balance" label moves into its own
        // line below it.
        if (show57C) {
            final TextView availLabel = ViewUtils.createTextView(this, "可用余额", 13, android.R.color.white);
            availLabel.setAlpha(0.8f);
            final LinearLayout.LayoutParams labelParams = ViewUtils.matchWidthParams();
            labelParams.topMargin = ViewUtils.dpToPx(this, 14);
            balanceCard.addView(availLabel, labelParams);
        }

        // The height is fixed at 50dp and auto-size caps the text at 40. The "tnum" font feature
        // keeps digits equal-width so the figure does not shift between values.
        final TextView balanceText = ViewUtils.createTextView(this, displayBalance, 40, android.R.color.white);
        balanceText.setTypeface(Typeface.DEFAULT_BOLD);
        balanceText.setFontFeatureSettings("tnum");
        ViewUtils.setAutoSizeText(balanceText, 40);
        balanceText.setGravity(Gravity.CENTER_VERTICAL);
        balanceText.setContentDescription("可用余额 " + displayBalance + (is57C ? " C" : " USDT"));
        final LinearLayout.LayoutParams balParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(this, 50)
        );
        balParams.topMargin = ViewUtils.dpToPx(this, 4);
        balanceCard.addView(balanceText, balParams);

        final View divider = new View(this);
        divider.setBackgroundColor(0x33FFFFFF);
        final LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Math.max(1, ViewUtils.dpToPx(this, 0.5f))
        );
        divParams.topMargin = ViewUtils.dpToPx(this, 16);

        // When both assets exist, a line shows the asset that is not selected, and the divider
        // margin shrinks from 16dp to 14dp to balance the extra line.
        if (show57C) {
            final String otherText = is57C ?
                    android.support.v4.media.g_2.C("另有 ", avail, " USDT") :
                    "另有 " + formatAsset("available") + " C";
            final TextView otherBalanceText = ViewUtils.createTextView(this, otherText, 13, android.R.color.white);
            otherBalanceText.setFontFeatureSettings("tnum");
            otherBalanceText.setAlpha(0.8f);
            final LinearLayout.LayoutParams otherParams = ViewUtils.matchWidthParams();
            otherParams.topMargin = ViewUtils.dpToPx(this, 2);
            balanceCard.addView(otherBalanceText, otherParams);
            divParams.topMargin = ViewUtils.dpToPx(this, 14);
        }

        balanceCard.addView(divider, divParams);

        final LinearLayout statsRow = new LinearLayout(this);
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        final String[][] stats;
        // Only the first stat differs between modes: tradeHeld for 57C and withdrawalHeld for
        // USDT. The red-packet and risk keys are shared.
        if (is57C) {
            stats = new String[][]{
                {"交易占用", "tradeHeld"},
                {"红包托管", "redPacketHeld"},
                {"风险冻结", "riskHeld"}
            };
        } else {
            stats = new String[][]{
                {"提现占用", "withdrawalHeld"},
                {"红包托管", "redPacketHeld"},
                {"风险冻结", "riskHeld"}
            };
        }

        for (int i = 0; i < stats.length; i++) {
            final LinearLayout.LayoutParams statParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
            );
            if (i > 0) {
                statParams.leftMargin = ViewUtils.dpToPx(this, 8);
            }

            final String label = stats[i][0];
            final String key = stats[i][1];
            final String value;
            // In 57C mode values come from walletJson through formatAsset. Otherwise they come
            // from balanceJson, or "—" when it is absent.
            if (is57C) {
                value = formatAsset(key);
            } else {
                value = balanceJson == null ? "—" : AmountUtils.formatAmount(
                    JsonHelper.getString(balanceJson, key)
                );
            }
            final LinearLayout statView = ViewUtils.createVerticalLayout(this);
            final TextView statLabelText = ViewUtils.createTextView(this, label, 12, android.R.color.white);
            statLabelText.setAlpha(0.72f);
            final TextView statValueText = ViewUtils.createTextView(this, value, 16, android.R.color.white);
            ViewUtils.setMediumTypeface(statValueText);
            statValueText.setFontFeatureSettings("tnum");
            statValueText.setMaxLines(1);
            statView.addView(statLabelText);
            final LinearLayout.LayoutParams statValParams = ViewUtils.matchWidthParams();
            statValParams.topMargin = ViewUtils.dpToPx(this, 3);
            statView.addView(statValueText, statValParams);
            statsRow.addView(statView, statParams);
        }
        final LinearLayout.LayoutParams statsRowParams = ViewUtils.matchWidthParams();
        statsRowParams.topMargin = ViewUtils.dpToPx(this, 14);
        balanceCard.addView(statsRow, statsRowParams);

        addSection(balanceCard);

        // 快捷操作：充值、提现、交易(可选)
        final LinearLayout actionCard = new LinearLayout(this);
        actionCard.setOrientation(LinearLayout.HORIZONTAL);
        actionCard.addView(buildActionButton(R.drawable.ic_wallet_g_deposit, 1, "充值"),
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        actionCard.addView(buildActionButton(R.drawable.ic_wallet_g_withdraw, 2, "提现"),
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        final boolean tradeEnabled = snapshot != null
                && snapshot.error.state == 3
                && WalletGate.isC57Configured(snapshot.config);
        if (tradeEnabled) {
            final LinearLayout tradeBtn = ViewUtils.createVerticalLayout(this);
            tradeBtn.setGravity(Gravity.CENTER_HORIZONTAL);
            tradeBtn.addView(ViewUtils.createCircleIcon(
                this,
                R.drawable.ic_wallet_c57_trade,
                ContextCompat.getColor(this, R.color.wallet_accent),
                52
            ));
            final TextView tradeLabelText = ViewUtils.createTextView(this, "交易", 13, R.color.wallet_text);
            ViewUtils.setMediumTypeface(tradeLabelText);
            tradeLabelText.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams tradeLabelParams = ViewUtils.matchWidthParams();
            tradeLabelParams.topMargin = ViewUtils.dpToPx(this, 8);
            tradeBtn.addView(tradeLabelText, tradeLabelParams);
            // A blank hint line gives this button the same height as the two action buttons, whose
            // hint may read "暂停".
            final TextView tradeHint = ViewUtils.createTextView(this, " ", 11, R.color.wallet_muted);
            final LinearLayout.LayoutParams tradeHintParams = ViewUtils.matchWidthParams();
            tradeHintParams.topMargin = ViewUtils.dpToPx(this, 1);
            tradeBtn.addView(tradeHint, tradeHintParams);
            tradeBtn.setContentDescription("交易");
            tradeBtn.setOnClickListener(new HomeMenuClickListener(this, 0));
            actionCard.addView(tradeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        addSection(actionCard);

        // The trade list additionally needs walletJson, so an enabled trade button can appear
        // without this section.
        if (tradeEnabled && walletJson != null) {
            final ArrayList<View> items = new ArrayList<>();
            final Integer pendingOrders = JsonHelper.getInteger(statsJson, "pendingOrderCount");
            items.add(ViewUtils.createArrowRow(
                this,
                "我的订单",
                pendingOrders != null && pendingOrders > 0 ? pendingOrders + " 笔待处理" : "",
                R.drawable.ic_wallet_trade_orders,
                0xFFFF9500,
                new HomeMenuClickListener(this, 4)
            ));

            final String receivingSubtitle;
            // A missing statsJson yields an empty subtitle. A count of zero or a missing count
            // shows "未添加", and 2 gives "2 个".
            if (statsJson == null) {
                receivingSubtitle = "";
            } else {
                final Integer receivingMethodCount = JsonHelper.getInteger(statsJson, "receivingMethodCount");
                receivingSubtitle = receivingMethodCount != null && receivingMethodCount > 0 ?
                    receivingMethodCount + " 个" :
                    "未添加";
            }
            items.add(ViewUtils.createArrowRow(
                this,
                "收款方式",
                receivingSubtitle,
                R.drawable.ic_wallet_method_card,
                0xFF34C759,
                new HomeMenuClickListener(this, 5)
            ));

            final String tradeHint = "买入 57C 需要完成钱包实名。出售时请选择已核验的收款方式。";
            addSection(ViewUtils.createLabeledView(
                this,
                "57C 平台币",
                ViewUtils.createDividedList(this, 56, items),
                tradeHint
            ));
        }

        // The store is queried again here on every rebuild, so the count reflects expiry pruning
        // done at draw time.
        final ArrayList pendingRecords = getPendingRecords();
        // The section is omitted entirely when nothing is pending; otherwise a single row shows
        // the count and opens menu code 1.
        if (!pendingRecords.isEmpty()) {
            final ArrayList<View> pendingItems = new ArrayList<>();
            pendingItems.add(ViewUtils.createArrowRow(
                this,
                "结果确认中",
                pendingRecords.size() + " 笔",
                R.drawable.ic_wallet_g_clock,
                0xFFFF9500,
                new HomeMenuClickListener(this, 1)
            ));
            addSection(ViewUtils.createLabeledView(
                this,
                null,
                ViewUtils.createDividedList(this, 56, pendingItems),
                "这些操作还没收到结果，点按查询，不会重复扣款"
            ));
        }

        final ArrayList<View> records = new ArrayList<>();
        // Each record type gets its own row with a matching icon and colour. Type 0 has no case of
        // its own and takes the default icon and colour in both switches.
        final int[] recordTypes = new int[]{0, 1, 2, 3, 4};
        for (int i = 0; i < recordTypes.length; i++) {
            final int recordType = recordTypes[i];
            final int iconRes;
            switch (recordType) {
                case 1:
                    iconRes = R.drawable.ic_wallet_g_deposit;
                    break;
                case 2:
                    iconRes = R.drawable.ic_wallet_g_withdraw;
                    break;
                case 3:
                    iconRes = R.drawable.ic_wallet_g_transfer;
                    break;
                case 4:
                    iconRes = R.drawable.ic_wallet_g_gift;
                    break;
                default:
                    iconRes = R.drawable.ic_wallet_g_list;
                    break;
            }
            final int iconColor;
            switch (recordType) {
                case 1:
                    iconColor = 0xFF34C759;
                    break;
                case 2:
                    iconColor = 0xFFFF9500;
                    break;
                case 3:
                    iconColor = 0xFF32ADE6;
                    break;
                case 4:
                    iconColor = 0xFFFF3B30;
                    break;
                default:
                    iconColor = 0xFF3390EC;
                    break;
            }
            // The row title comes from RecordLabels for the type, and the listener gets the type
            // plus DEFAULT_PAGE.
            records.add(ViewUtils.createArrowRow(
                this,
                RecordLabels.titleFor(recordType),
                null,
                iconRes,
                iconColor,
                new RecordsTabClickListener(this, recordType, DEFAULT_PAGE)
            ));
        }
        addSection(ViewUtils.createLabeledView(
            this,
            "记录",
            ViewUtils.createDividedList(this, 56, records),
            null
        ));

        // 安全
        final ArrayList<View> security = new ArrayList<>();
        final String pwdValue;
        // A known flag shows set or not set. When it is unknown, the value is an empty string
        // rather than null.
        if (paymentPasswordSet != null) {
            pwdValue = paymentPasswordSet ? "已设置" : "未设置";
        } else {
            pwdValue = "";
        }
        security.add(ViewUtils.createArrowRow(this, "支付密码", pwdValue, R.drawable.ic_wallet_g_key, 0xFF5856D6, new HomeMenuClickListener(this, 2)));
        // The KYC row appears only under the same gate state 3 that enables trading, and it does
        // not check snapshot.error for null.
        if (snapshot != null && snapshot.error.state == 3) {
            final String kycValue;
            if (statsJson == null) {
                kycValue = null;
            } else {
                final String status = JsonHelper.getString(statsJson, "kycStatus");
                if (status == null) {
                    kycValue = null;
                } else {
                    // Four known statuses map to labels. Any other status, a missing status or a
                    // missing statsJson leaves the row value null.
                    switch (status) {
                        case "NONE":
                            kycValue = "未认证";
                            break;
                        case "PENDING":
                            kycValue = "审核中";
                            break;
                        case "VERIFIED":
                            kycValue = "已认证";
                            break;
                        case "REJECTED":
                            kycValue = "未通过";
                            break;
                        default:
                            kycValue = null;
                            break;
                    }
                }
            }
            security.add(ViewUtils.createArrowRow(this, "实名认证", kycValue, R.drawable.ic_wallet_c57_id, 0xFF5856D6, new HomeMenuClickListener(this, 3)));
        }
        // The footer adds the 57C sentence only when walletJson is present.
        final String footer = walletJson != null
                ? "USDT 使用 TRON 主网（TRC20）。57C 可在平台内使用。"
                : "USDT 使用 TRON 主网（TRC20）。";
        addSection(ViewUtils.createLabeledView(
            this,
            "安全",
            ViewUtils.createDividedList(this, 56, security),
            footer
        ));
    }

    public final LinearLayout buildActionButton(int iconRes, int target, String label) {
        // Without a snapshot, minRole is 3 and the button is disabled. Otherwise checkAccess
        // decides, and only a result of 0 enables the button.
        final int minRole = snapshot == null ? 3 : snapshot.error.checkAccess(target, 2);
        final boolean enabled = minRole == 0;
        LinearLayout icon = ViewUtils.createVerticalLayout(this);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        View circle = ViewUtils.createCircleIcon(
            this,
            iconRes,
            ContextCompat.getColor(this, enabled ? R.color.wallet_accent : R.color.wallet_muted),
            52
        );
        icon.addView(circle);
        TextView textView = ViewUtils.createTextView(
            this,
            label,
            13,
            enabled ? R.color.wallet_text : R.color.wallet_muted
        );
        ViewUtils.setMediumTypeface(textView);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = ViewUtils.matchWidthParams();
        textParams.topMargin = ViewUtils.dpToPx(this, 8);
        icon.addView(textView, textParams);
        // A disabled button shows "暂停" in muted colours and appends it to its spoken description.
        // An enabled button keeps a blank hint so the layout height stays the same.
        TextView hintView = ViewUtils.createTextView(this, enabled ? " " : "暂停", 11, R.color.wallet_muted);
        hintView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = ViewUtils.matchWidthParams();
        hintParams.topMargin = ViewUtils.dpToPx(this, 1);
        icon.addView(hintView, hintParams);
        icon.setContentDescription(enabled ? label : label + "，暂停");
        // The listener is attached even when the button is disabled, and receives minRole so the
        // click handler can react to the access result.
        icon.setOnClickListener(new HomeActionClickListener(this, target, minRole));
        return icon;
    }

    public final String formatAsset(String key) {
        // A missing wallet object gives "—", and a missing key within it gives "0.00". Otherwise
        // the raw string is formatted.
        if (walletJson == null) return "—";
        String value = JsonHelper.getString(walletJson, key);
        return value == null ? "0.00" : android.support.v4.media.c_2.formatAmount(value);
    }

    /**
     * The flag decides whether a loading indicator is shown, and is also passed on to the callback
     * handler.
     */
    public final void settlePending(boolean bld) {
        ArrayList list = getPendingRecords();
        // With nothing pending, this returns before showing a loading indicator or sending any
        // request.
        if (list.isEmpty()) return;
        if (bld) showLoading();
        // The whole pending list goes to the dispatcher in one request, with this activity
        // attached as the refresh listener.
        WalletManager.getInstance().request(new CallbackDispatcher(list, 23), new ActivityRefreshListener(this), new WalletCallbackHandler(this, bld, 1));
    }

}
