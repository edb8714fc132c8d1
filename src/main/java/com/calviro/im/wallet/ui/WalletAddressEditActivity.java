/*
 * Add-or-edit screen for one saved USDT TRC20 address. The entry being edited arrives as a JSON
 * string extra; getTitleText parses it into entry before the base onCreate calls buildContent,
 * which depends on it. buildContent builds the currency, network, address and alias sections. In
 * edit mode it locks the address and adds a delete button; in add mode it attaches address actions
 * and accepts scan results through AddressEditCallback. loadAddressNames fetches the saved list
 * under a sequence number. updateSaveState, which runs after building and on every setBusy call,
 * sets the status caption and enables save only for a valid address that is not already saved,
 * with a non-blank alias, while not busy.
 */
package com.calviro.im.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.media.g_2;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.MultiTextWatcher;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;


import java.util.ArrayList;
import java.util.Objects;

import app.notice.WalletResponseHandler;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.AddressValidator;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.AddressEditCallback;
import app.wallet.handlers.AddressEditClickListener;
import app.wallet.handlers.ClearButtonEditText;

import app.model.AppContextHolder;
import app.account.AccountTypeResolver;
import app.wallet.handlers.WalletViews;

public final class WalletAddressEditActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int DEFAULT_ID = 0;

    /**
     * Null in add mode; assigned in getTitleText from the "entry" extra.
     */
    public JsonObject entry;
    public ClearButtonEditText addressInput;
    public ClearButtonEditText aliasInput;
    public TextView statusText;
    public Button saveButton;
    public Button deleteButton;
    /**
     * While true, save stays disabled and the delete button is dimmed.
     */
    public boolean busy;
    /**
     * Increases by one per address-list request; the captured value travels with the response
     * handler so older replies can be told apart.
     */
    public int requestSeq;
    /**
     * Saved entries used for duplicate checks; starts empty so updateSaveState can run before any
     * list arrives.
     */
    public ArrayList addresses = new ArrayList<>();

    /**
     * Sends the entry as its JSON text; a null entry leaves the extra out, which opens the screen
     * in add mode.
     */
    public static void start(Context context, JsonObject entry) {
        Intent intent = new Intent(context, WalletAddressEditActivity.class);
        if (entry != null) {
            intent.putExtra("entry", entry.toString());
        }
        context.startActivity(intent);
    }

    @Override
    public final String getTitleText() {
        // Parsing happens here because the base onCreate calls getTitleText before buildContent,
        // and buildContent reads entry.
        String stringExtra = getIntent().getStringExtra("entry");

        entry = stringExtra != null
                ? JsonHelper.parseJsonObject(stringExtra)
                : null;

        return entry != null ? "编辑地址" : "添加地址";
    }

    @Override
    public final void buildContent() {
        boolean isEdit = entry != null;

        LinearLayout currencyLayout = ViewUtils.createHorizontalLayout(this);
        currencyLayout.setPadding(ViewUtils.dpToPx(this, 16.0f), ViewUtils.dpToPx(this, 12.0f), ViewUtils.dpToPx(this, 14.0f), ViewUtils.dpToPx(this, 12.0f));

        View currencyIcon = ViewUtils.createAssetIcon(this, true, 30);
        // Hidden from accessibility because the row's content description already names the
        // currency.
        currencyIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        currencyLayout.addView(currencyIcon);

        TextView currencyText = ViewUtils.createTextView(this, "USDT", 17.0f, R.color.wallet_text);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textParams.leftMargin = ViewUtils.dpToPx(this, 12.0f);
        currencyLayout.addView(currencyText, textParams);

        ImageView chevron = new ImageView(this);
        chevron.setImageResource(R.drawable.ic_wallet_g_chevron);
        chevron.setColorFilter(ContextCompat.getColor(this, R.color.wallet_muted));
        currencyLayout.addView(chevron, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 14.0f), ViewUtils.dpToPx(this, 14.0f)));

        currencyLayout.setContentDescription("币种，USDT");
        currencyLayout.setForeground(ViewUtils.selectableBackground(this));
        currencyLayout.setOnClickListener(new AddressEditClickListener(this, 0));

        addSection(ViewUtils.createLabeledView(this, "币种", ViewUtils.createDividedLayout(this, currencyLayout), null));

        // TRC20 is shown as a fixed label with no click listener, so the network cannot be
        // changed.
        TextView trc20Button = ViewUtils.createTextView(this, "TRC20", 16.0f, android.R.color.white);
        ViewUtils.setMediumTypeface(trc20Button);
        trc20Button.setGravity(Gravity.CENTER);
        trc20Button.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.wallet_accent), ViewUtils.dpToPx(this, 10.0f)));

        ViewGroup actionRow = ViewUtils.createHorizontalLayout(this);
        actionRow.addView(trc20Button, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 92.0f), ViewUtils.dpToPx(this, 40.0f)));

        addSection(ViewUtils.createLabeledView(this, "转账网络", actionRow, null));

        // The visible-password variation with no suggestions stops the keyboard from correcting or
        // capitalising the address.
        addressInput = ViewUtils.createEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, "请输入 USDT 地址", this);
        addressInput.setTypeface(Typeface.MONOSPACE);
        addressInput.setTextSize(15.0f);
        // Input is capped at 64 characters.
        addressInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        LinearLayout codeAction = null;
        if (isEdit) {
            // The address of an existing entry cannot be changed
            addressInput.setText(JsonHelper.getString(entry, "address"));
            addressInput.setEnabled(false);
            addressInput.setTextColor(ContextCompat.getColor(this, R.color.wallet_subtext));
            if (addressInput != null) {
                // Hiding the clear button keeps the locked address from being wiped.
                addressInput.clearButtonEnabled = false;
                addressInput.updateClearButton();
            }
        } else {
            // Only add mode gets the trailing address actions; in edit mode codeAction stays null
            // and the row has none.
            codeAction = WalletViews.createAddressActions(this, false, new AddressEditCallback(this));
        }

        addressInput.addTextChangedListener(new MultiTextWatcher(this, 6));

        LinearLayout addressLayout = ViewUtils.createLabeledView(this, "地址", ViewUtils.createDividedLayout(this, ViewUtils.createEditRow(this, addressInput, null, codeAction)), null);

        // Starts empty; updateSaveState fills it at the end of buildContent.
        statusText = ViewUtils.createCaptionText(this, "");
        ViewUtils.addPaddedView(addressLayout, statusText);
        addSection(addressLayout);

        aliasInput = ViewUtils.createEditText(InputType.TYPE_CLASS_TEXT, "请输入别名", this);
        if (isEdit) {
            String alias = JsonHelper.getString(entry, "alias");
            // A missing alias is shown as empty text.
            aliasInput.setText(alias != null ? alias : "");
        }

        aliasInput.addTextChangedListener(new MultiTextWatcher(this, 6));
        addSection(ViewUtils.createLabeledView(this, "别名", ViewUtils.createDividedLayout(this, ViewUtils.createEditRow(this, aliasInput, null, null)), null));

        saveButton = ViewUtils.createPrimaryButton(this, "确定", new AddressEditClickListener(this, 1));
        addSection(saveButton);

        if (isEdit) {
            // Delete exists only in edit mode, so deleteButton stays null when adding and later
            // code checks it.
            deleteButton = ViewUtils.createCardButton(this, "删除地址", new AddressEditClickListener(this, 2));
            deleteButton.setTextColor(ViewUtils.getStatusColor(this, 3));
            addSection(deleteButton);
        }

        // Runs before the list request so the caption and buttons start consistent even while
        // addresses is still empty.
        updateSaveState();
        loadAddressNames();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results apply only when adding, matching the locked address field in edit mode.
        if (entry == null) {
            WalletViews.handleScanResult(this, requestCode, resultCode, data, new AddressEditCallback(this));
        }
    }

    public final void loadAddressNames() {
        // Each call invalidates any earlier request's sequence number.
        int seq = ++requestSeq;
        WalletManager.getInstance().request(new ResultDispatcher(19), new ActivityRefreshListener(this), new WalletResponseHandler(this, seq, 2));
    }

    /**
     * Shows or dismisses the progress dialog, then recomputes both buttons since busy gates save
     * and delete.
     */
    public final void setBusy(boolean busy) {
        this.busy = busy;
        if (busy) {
            showLoading();
        } else {
            ViewUtils.dismissProgressDialog();
        }
        updateSaveState();
    }

    public static String textOf(EditText editText) {
        // A null Editable gives empty text; otherwise the helper's text for the field is returned.
        return editText.getText() == null ? "" : g_2.trimmedText(editText);
    }

    public final void updateSaveState() {
        // Guards calls made before buildContent has created the save button.
        if (saveButton == null) {
            return;
        }

        Editable rawAliasEditable = aliasInput.getText();
        // Together with the next check this turns an absent Editable into empty text.
        String rawAlias = rawAliasEditable == null ? "" : aliasInput.getText().toString();

        if (rawAlias == null) {
            rawAlias = "";
        }

        String alias = rawAlias.trim();

        // Aliases are limited to 20 code points
        if (alias.codePointCount(0, alias.length()) > 20) {
            // Cutting at offsetByCodePoints keeps surrogate pairs whole: 25 code points that
            // include emoji keep exactly the first 20, with no half character.
            alias = alias.substring(0, alias.offsetByCodePoints(0, 20));
        }

        // True only when the cut above shortened the alias; e.g. a 23-character trimmed alias is
        // written back as its first 20, the cursor is moved to the end, and this pass returns
        // before the caption and buttons are updated.
        if (alias.length() < rawAlias.trim().length()) {
            alias = rawAlias.trim();

            if (alias.codePointCount(0, alias.length()) > 20) {
                alias = alias.substring(0, alias.offsetByCodePoints(0, 20));
            }

            aliasInput.setText(alias);
            aliasInput.setSelection(alias.length());
            return;
        }

        ArrayList addressList = addresses;

        // Id of the edited entry, so that the entry's own saved copy is not reported as a
        // duplicate.
        String entryAddress = entry == null
                ? null
                : OrderFormatter.getAddressId(entry);

        String address = textOf(addressInput);

        String trimmedAddress = address == null ? "" : address.trim();

        AppContextHolder status;

        // Empty input counts as acceptable here, so the caption shows the hint instead of an error
        // before anything is typed.
        if (trimmedAddress.isEmpty() || AddressValidator.isValidTronAddress(trimmedAddress)) {

            JsonObject existingAddress =
                    OrderFormatter.findAddressEntry(trimmedAddress, addressList);

            // A match whose id equals the edited entry's id is its own record, not a duplicate.
            if (existingAddress != null &&
                    Objects.equals(OrderFormatter.getAddressId(existingAddress), entryAddress)) {
                existingAddress = null;
            }

            if (existingAddress == null) {

                status = new AppContextHolder(
                        "只保存 TRC20 地址，平台内的充值地址不能保存",
                        1
                );

            } else {

                String existingAlias =
                        JsonHelper.getString(existingAddress, "alias");

                if (existingAlias == null) {
                    existingAlias = "";
                }

                // A true duplicate names the alias it is already saved under, using empty text
                // when it has none.
                status = new AppContextHolder(
                        g_2.q(
                                new StringBuilder("这个地址已经保存为「"),
                                existingAlias,
                                "」"
                        ),
                        3
                );
            }

        } else {

            status = new AppContextHolder(
                    "请输入正确的 TRON 主网地址",
                    2
            );
        }

        statusText.setText(status.text);

        // The caption colour follows the kind's ordinal: 1 takes status colour 3, 2 takes status
        // colour 2, and any other value the muted colour.
        int statusType = AccountTypeResolver.ordinalOf(status.kind);

        if (statusType != 1) {

            if (statusType != 2) {

                statusText.setTextColor(
                        ContextCompat.getColor(this, R.color.wallet_muted)
                );

            } else {

                statusText.setTextColor(
                        ViewUtils.getStatusColor(this, 2)
                );
            }

        } else {

            statusText.setTextColor(
                    ViewUtils.getStatusColor(this, 3)
            );
        }

        // The save check re-reads both fields instead of reusing the caption result; unlike the
        // caption, empty input cannot pass, because the address must satisfy isValidTronAddress.
        boolean canSave = false;

        // 更新保存按钮状态
        if (!busy) {

            ArrayList addrList = addresses;

            String currentAddressId =
                    entry == null ? null : OrderFormatter.getAddressId(entry);

            String currentAddress = textOf(addressInput);

            String currentAlias = textOf(aliasInput);

            currentAddress = currentAddress == null
                    ? ""
                    : currentAddress.trim();

            if (AddressValidator.isValidTronAddress(currentAddress)) {

                JsonObject duplicate =
                        OrderFormatter.findAddressEntry(currentAddress, addrList);

                if (duplicate != null &&
                        Objects.equals(
                                OrderFormatter.getAddressId(duplicate),
                                currentAddressId)) {
                    duplicate = null;
                }

                // Example: a valid unsaved address with alias "  " stays disabled; the same
                // address with alias "Home" enables save unless busy.
                if (duplicate == null &&
                        currentAlias != null &&
                        !currentAlias.trim().isEmpty()) {
                    canSave = true;
                }
            }
        }

        saveButton.setEnabled(canSave);
        // Disabled save is dimmed to 45% opacity.
        saveButton.setAlpha(canSave ? 1.0f : 0.45f);

        // Null in add mode; in edit mode delete is disabled only while busy.
        if (deleteButton != null) {
            ViewUtils.setEnabledWithAlpha(deleteButton, !busy);
        }
    }
}
