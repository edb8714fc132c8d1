/*
 * Shows whether a payment password is set and offers the matching actions. Each onResume clears
 * the cached status, renders at once, then requests fresh status. buildStatusContent rebuilds the
 * screen from statusJson, and falls back to the API client's token when statusJson lacks the flag.
 * There are three outcomes: unknown gives no actions, plus a notice if legacyServer is set; not
 * set gives a create button; set gives change and forgot rows.
 */
package com.calviro.im.wallet.ui;

import app.dispatch.CallbackDispatcher;

import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.network.WalletManager;
import app.trade.ApiQuote;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.PasswordModeClickListener;
import app.wallet.handlers.WalletLoader;

import java.util.Arrays;

public class WalletSecurityActivity extends WalletBaseActivity {
    public static final int KIND_NONE = 0;
    /**
     * Null until the status request answers; buildStatusContent reads paymentPasswordSet from it
     * before trying the token.
     */
    public JsonObject statusJson;
    /**
     * Matters only when the status is unknown, where it adds the notice banner.
     */
    public boolean legacyServer;

    @Override
    public final String getTitleText() {
        return "安全设置";
    }

    @Override
    public final void buildContent() {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reset so an earlier response cannot decide the first render after returning.
        this.statusJson = null;
        this.legacyServer = false;
        buildStatusContent();
        WalletManager.getInstance().request(new WalletLoader(0), new ActivityRefreshListener(this), new CallbackDispatcher(this, 28));
    }

    public final void buildStatusContent() {
        // Clears first, so repeated rebuilds replace the sections instead of stacking them.
        clearContent();
        Boolean paymentSet = JsonHelper.getBoolean(this.statusJson, "paymentPasswordSet");
        if (paymentSet == null) {
            ApiQuote data = WalletManager.getInstance().apiClient.getToken();
            paymentSet = data == null ? null : data.paymentPasswordSet;
        }
        LinearLayout head = ViewUtils.createVerticalLayout(this);
        head.setGravity(Gravity.CENTER_HORIZONTAL);
        head.setPadding(0, ViewUtils.dpToPx(this, 10), 0, 0);
        head.addView(ViewUtils.createCircleIcon(this, R.drawable.ic_wallet_g_key, -10987818, 64));
        TextView keyText = ViewUtils.createTextView(this, "支付密码", 20.0f, R.color.wallet_text);
        ViewUtils.setMediumTypeface(keyText);
        addRow(head, keyText, false);
        // null, true and false map to the labels 无法确认, 已设置 and 未设置, and to tag kinds 2, 4 and 1.
        String statusLabel = paymentSet == null ? "无法确认" : paymentSet.booleanValue() ? "已设置" : "未设置";
        TextView statusTag = ViewUtils.createTag(paymentSet == null ? 2 : paymentSet.booleanValue() ? 4 : 1, statusLabel, this);
        addRow(head, statusTag, false);
        TextView desc = ViewUtils.createTextView(this, "转账、发红包和提现时只需输入六位数字支付密码。首次设置和忘记密码时，通过已绑定的手机号或邮箱验证本人。", 14.0f, R.color.wallet_subtext);
        desc.setGravity(Gravity.CENTER);
        desc.setLineSpacing(ViewUtils.dpToPx(this, 2), 1.0f);
        addRow(head, desc, true);
        addSection(head);
        // With the status unknown no action is offered; the banner is added only when legacyServer
        // is set.
        if (paymentSet == null) {
            if (this.legacyServer) {
                addSection(ViewUtils.createNoticeBanner(2, "钱包服务暂未返回支付密码状态（可能为旧版本服务），付款功能已关闭", this));
                return;
            }
            return;
        }
        if (!paymentSet.booleanValue()) {
            Button create = ViewUtils.createPrimaryButton(this, "设置支付密码", new PasswordModeClickListener(this, 0));
            // Sets both the TextView minimum and the View minimum, so neither one holds the button
            // below 50dp.
            create.setMinHeight(ViewUtils.dpToPx(this, 50));
            create.setMinimumHeight(ViewUtils.dpToPx(this, 50));
            addSection(create);
            return;
        }
        // The change row passes mode 1 and the forgot row mode 2; the create button uses mode 0.
        LinearLayout change = ViewUtils.createArrowRow(this, "修改支付密码", null, R.drawable.ic_wallet_g_key, -13397780, new PasswordModeClickListener(this, 1));
        LinearLayout forgot = ViewUtils.createArrowRow(this, "忘记支付密码", "短信 / 邮箱验证", R.drawable.ic_wallet_g_refresh, -27392, new PasswordModeClickListener(this, 2));
        addSection(ViewUtils.createLabeledView(this, null, ViewUtils.createDividedList(this, 56, Arrays.asList(change, forgot)), "修改后，此前未使用的付款确认全部失效"));
    }

    /**
     * Adds a child with a 10dp top margin; matchWidth lets centred text wrap across the full width
     * instead of hugging its content.
     */
    public final void addRow(LinearLayout parent, TextView view, boolean matchWidth) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewUtils.dpToPx(this, 10);
        parent.addView(view, lp);
    }
}
