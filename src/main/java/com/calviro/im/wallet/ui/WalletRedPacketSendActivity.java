/*
 * Builds a red-packet sending screen with a packet-type switch, a coin switch, amount, count and
 * wish fields, and a live summary of the total. Editing the amount or count field fires one shared
 * watcher. refreshSummary derives the shown total from parseAmount and parseCount through
 * computeAmount, and lists balance and rule lines under the fields. A send goes through
 * sendPacket, which the sending flag guards, and requestQuote replays it from the stored title,
 * message, count and extra fields. onPayDataLoaded records the new packet as open, shows a toast
 * and closes the screen.
 */
package com.calviro.im.wallet.ui;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;

import app.account.AccountTypes;
import app.callbacks.MultiTextWatcher;
import app.network.RedPacketStatusUtils;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.InputLimitFilter;
import app.wallet.handlers.RedPacketSendCallback;
import app.wallet.handlers.RedPacketSendTask;
import app.wallet.handlers.ViewClickListener;
import app.wallet.handlers.WalletActionRunnable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class WalletRedPacketSendActivity extends WalletPayActivity {
    public static final int KIND_NONE = 0;
    public TextView amountText;
    public ClearButtonEditText amountInput;
    public ClearButtonEditText countInput;
    public TextView detailsText;
    public TextView hintView;
    public WalletUi$Segmented typeSwitch;
    public ClearButtonEditText wishInput;
    /**
     * Selects the asset used for labels, validation and minor-unit conversion; the coin switch
     * starts on its second option when this is 1, and on its first otherwise.
     */
    public int coinType = 1;
    public String groupId;
    /**
     * Set by sendPacket before its request goes out, so a second call while this is true returns
     * at once instead of sending again.
     */
    public boolean sending;
    /**
     * Arguments kept for requestQuote, which resends with them only once title is non-null.
     */
    public int sendKind;
    public String title;
    public String message;
    public int count;
    public String extra;
    /**
     * Title view of the amount row, found by its "title" tag; refreshSummary relabels it on every
     * call, so the row must carry that tag or the call fails on null.
     */
    public TextView totalLabel;
    /**
     * Read by refreshSummary for redPacketMaxCount, while walletInfo supplies the available
     * balance; either may still be null when the summary is first drawn.
     */
    public JsonObject configJson;
    public JsonObject walletInfo;

    @Override
    public final String getTitleText() {
        return "发红包";
    }

    @Override
    public final void onLoadData() {
        this.groupId = getIntent().getStringExtra("groupId");
        String groupName = getIntent().getStringExtra("groupName");
        // Index 0 is the lucky packet and index 1 the ordinary one; computeAmount and
        // refreshSummary both branch on this index.
        WalletUi$Segmented segmented = new WalletUi$Segmented(this, "拼手气红包", "普通红包");
        this.typeSwitch = segmented;
        segmented.setOnChange(new RedPacketSendCallback(this, 0));
        addSection(this.typeSwitch);
        WalletUi$Segmented segmented2 = new WalletUi$Segmented(this, "USDT", "57C");
        segmented2.setSelected(this.coinType == 1 ? 1 : 0);
        segmented2.setOnChange(new RedPacketSendCallback(this, 1));
        addSection(ViewUtils.createSegmentedRow(this, segmented2));
        // The target-group row appears only when a non-empty group name was passed in.
        if (!TextUtils.isEmpty(groupName)) {
            addSection(ViewUtils.createDividedLayout(this, ViewUtils.createKeyValueRow(this, "发到群", groupName, 0, false)));
        }
        // The decimal flag lets a fractional amount be typed.
        ClearButtonEditText createEditText = ViewUtils.createEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "0.00", this);
        this.amountInput = createEditText;
        createEditText.clearButtonEnabled = false;
        this.amountInput.updateClearButton();
        this.amountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        this.amountInput.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.amountInput.setFontFeatureSettings("tnum");
        // Right-aligns the text beside its unit label.
        this.amountInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Only caps the raw text at 20 characters; the amount's format is checked later by
        // parseAmount.
        this.amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Without the decimal flag only whole counts can be typed.
        this.countInput = ViewUtils.createEditText(InputType.TYPE_CLASS_NUMBER, "填写个数", this);
        this.countInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Six characters bound the count to 999999, which parseCount also enforces and which fits
        // in an int.
        this.countInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new InputLimitFilter(1)});
        this.wishInput = ViewUtils.createEditText(InputType.TYPE_CLASS_TEXT, "恭喜发财，大吉大利", this);
        this.wishInput.setFilters(new InputFilter[]{new InputLimitFilter(0)});
        TextView createTextView = ViewUtils.createTextView(this, AccountTypes.assetLabel(this.coinType), 16.0f, R.color.wallet_text);
        this.hintView = createTextView;
        View amountRow = ViewUtils.createEditRow(this, this.amountInput, "总金额", createTextView);
        this.totalLabel = (TextView) amountRow.findViewWithTag("title");
        TextView createTextView2 = ViewUtils.createTextView(this, "个", 16.0f, R.color.wallet_text);
        View countRow = ViewUtils.createEditRow(this, this.countInput, "红包个数", createTextView2);
        View wishRow = ViewUtils.createEditRow(this, this.wishInput, "祝福语", null);
        addSection(ViewUtils.createDividedLayout(this, amountRow, countRow, wishRow));
        TextView createCaptionText = ViewUtils.createCaptionText(this, "");
        this.detailsText = createCaptionText;
        FrameLayout detailWrap = new FrameLayout(this);
        detailWrap.setPadding(ViewUtils.dpToPx(this, 16.0f), 0, ViewUtils.dpToPx(this, 16.0f), 0);
        detailWrap.addView(createCaptionText);
        // detailsText starts empty and is filled by refreshSummary.
        addSectionWithMargin(detailWrap, 20);
        // Starts at a formatted zero, the same value computeAmount gives for blank inputs.
        TextView createTextView3 = ViewUtils.createTextView(this, AccountTypes.formatDisplay(this.coinType, "0.00"), 38.0f, R.color.wallet_text);
        this.amountText = createTextView3;
        createTextView3.setTypeface(Typeface.DEFAULT_BOLD);
        this.amountText.setFontFeatureSettings("tnum");
        this.amountText.setGravity(Gravity.CENTER);
        ViewUtils.setAutoSizeText(this.amountText, 38.0f);
        LinearLayout.LayoutParams amountLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 48.0f));
        this.amountText.setLayoutParams(amountLp);
        addSectionWithMargin(this.amountText, 44);
        View fund = ViewUtils.createPrimaryButton(this, "塞钱进红包", new ViewClickListener(this, 1));
        fund.setBackgroundResource(R.drawable.bg_wallet_btn_packet);
        addSection(ViewUtils.createLabeledView(this, null, fund, "红包 24 小时后过期，未领取的金额由系统自动退回"));
        // One watcher serves both fields, so editing either one runs the same action.
        MultiTextWatcher watcher = new MultiTextWatcher(new WalletActionRunnable(this, 8), 12);
        this.amountInput.addTextChangedListener(watcher);
        this.countInput.addTextChangedListener(watcher);
        // Issued before the first refreshSummary, which renders with whatever config and wallet
        // data are present at that moment.
        WalletManager.getInstance().request(new ResultDispatcher(29), new ActivityRefreshListener(this), new RedPacketSendCallback(this, 2));
        // Fills the label, the zero total and the detail line straight away instead of waiting for
        // a text change.
        refreshSummary();
    }

    /**
     * Returns minor units: 0 for blank input or validation code 4, and -1 for any other failed
     * validation, so callers can tell bad input from none. A comma counts as the decimal point, so
     * "1,5" is read as "1.5".
     */
    public final BigInteger parseAmount() {
        String s = this.amountInput.getText() == null ? "" : this.amountInput.getText().toString().trim().replace(',', '.');
        if (s.isEmpty()) {
            return BigInteger.ZERO;
        }
        int validation = AmountUtils.validateAmount(this.coinType, s);
        if (validation == 4) {
            return BigInteger.ZERO;
        }
        if (validation != 0) {
            return BigInteger.ONE.negate();
        }
        return AccountTypes.toMinorUnits(this.coinType, AccountTypes.normalizeAmount(this.coinType, s));
    }

    /**
     * Returns 0 for blank text, for text over six characters and for text that is not a number
     * (for example "1a" throws NumberFormatException, which is caught), so 0 doubles as "no valid
     * count".
     */
    public final int parseCount() {
        String s = this.countInput.getText() == null ? "" : this.countInput.getText().toString().trim();
        if (s.isEmpty() || s.length() > 6) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Gives the total to pay in minor units, or 0 when either input is blank or invalid,
     * parseAmount's -1 included. For an ordinary packet of 50 each with count 3 the total is 150;
     * a lucky packet of 50 stays 50.
     */
    public final BigInteger computeAmount() {
        BigInteger v = parseAmount();
        int c = parseCount();
        if (v.signum() <= 0 || c <= 0) {
            return BigInteger.ZERO;
        }
        // Ordinary packets (index 1) are entered per packet, lucky packets as a total.
        return this.typeSwitch.selectedIndex == 1 ? v.multiply(BigInteger.valueOf(c)) : v;
    }

    /**
     * Rebuilds the whole summary from the current inputs, so it can safely follow any change.
     */
    public final void refreshSummary() {
        // The amount field means the per-packet amount for ordinary packets and the total for
        // lucky ones.
        this.totalLabel.setText(this.typeSwitch.selectedIndex == 1 ? "单个金额" : "总金额");
        this.amountText.setText(AccountTypes.formatDisplay(this.coinType, AccountTypes.toAmountString(this.coinType, computeAmount())));
        this.amountText.setContentDescription("合计 " + this.amountText.getText());
        // Detail lines are joined with " · ", for example the balance, then the distribution rule,
        // then the count limit when it applies.
        List<String> lines = new ArrayList<>();
        String available = AccountTypes.availableBalance(this.coinType, this.walletInfo);
        if (available != null) {
            lines.add("可用余额 " + AccountTypes.formatDisplay(this.coinType, available));
        }
        lines.add(this.typeSwitch.selectedIndex == 1 ? "每人领到相同金额" : "每人领到的金额随机");
        Integer max = JsonHelper.getInteger(this.configJson, "redPacketMaxCount");
        // The maximum-count note shows only for coin type 2, and only when the config gives a
        // positive value.
        if (this.coinType == 2 && max != null && max.intValue() > 0) {
            lines.add("最多 " + max + " 个");
        }
        this.detailsText.setText(TextUtils.join(" · ", lines));
    }

    public final void sendPacket(int kind, String packetTitle, String packetMessage, int packetCount, String packetExtra) {
        if (this.sending) {
            return;
        }
        // Set before loading starts and the request goes out, so a repeat tap during the round
        // trip is ignored.
        this.sending = true;
        showLoading();
        // Two separate RedPacketSendTask instances with the same arguments fill the request slot
        // and the callback slot.
        WalletManager.getInstance().request(new RedPacketSendTask(this, kind, packetTitle, packetMessage, packetCount, packetExtra), new ActivityRefreshListener(this), new RedPacketSendTask(this, kind, packetTitle, packetMessage, packetCount, packetExtra));
    }

    @Override
    public final void requestQuote() {
        // Nothing is sent while title is null, so a send must have stored its fields before this
        // runs.
        String packetTitle = this.title;
        if (packetTitle != null) {
            sendPacket(this.sendKind, packetTitle, this.message, this.count, this.extra);
        }
    }

    @Override
    public final void onPayDataLoaded(JsonObject info, JsonObject code) {
        String string = JsonHelper.getString(info, "redPacketId");
        String id = string != null ? string : JsonHelper.getString(info, "id");
        if (!TextUtils.isEmpty(id)) {
            // The status utility gets the wallet API client before the status center is updated.
            RedPacketStatusUtils.setApiClient(WalletManager.getInstance().apiClient);
            // Marks the new packet as OPEN in the local status center.
            WalletRedPacketStatusCenter.get().updatePacketId(id, new WalletRedPacketStatusCenter.State("OPEN", false, null));
        }
        ToastUtil.toastShortMessage("红包已发出");
        finish();
    }
}
