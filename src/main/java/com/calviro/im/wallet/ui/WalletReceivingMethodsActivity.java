/*
 * Shows the user's saved receiving methods (bank card and the two QR types in METHOD_TYPES) and
 * switches between a list mode and an editor mode for adding or replacing one. refreshData asks
 * WalletManager for data, and renderMethods draws rows from methodsData, gated by the rules in
 * config. A non-null editingType marks editor mode: openNextMethod or openEditor enter it,
 * buildEditorForm redraws it, and cancelEdit leaves it. A QR image picked in onActivityResult goes
 * through qrUploader, and updateSubmitState enables submit from the field contents and upload
 * state. isBusy combines loading, the upload and any in-flight pendingRequest, and most actions
 * refuse to run while it is true.
 */
package com.calviro.im.wallet.ui;

import app.callbacks.MultiTextWatcher;
import app.callbacks.ServerUrlClickListener;
import app.connection.TaskDispatcher;
import app.dispatch.MultiActionClickListener;
import app.network.WalletManager;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.ImagePicker;
import app.wallet.handlers.ReceivingMethodClickListener;
import app.wallet.handlers.ReceivingMethodQuoteTask;
import app.wallet.handlers.ReceivingMethodsClickListener;
import app.wallet.handlers.ReceivingMethodsLoader;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.WalletActionRunnable;
import app.wallet.handlers.WalletViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.g_2;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import autofill.AutofillHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class WalletReceivingMethodsActivity extends WalletBaseActivity {
    /**
     * The order here sets the order of available types, of the editor's option row, and of
     * openNextMethod's preference.
     */
    public static final String[] METHOD_TYPES = {"BANK_CARD", "ALIPAY", "WECHAT"};

    public final HashMap drawableCache = new HashMap();
    /**
     * Holds one QR upload's state (uploading, thumbnail, cachedUrl, canSend). It is reset when the
     * editor opens or closes and when the activity is destroyed, so no image carries over between
     * edits.
     */
    public final ImagePicker qrUploader = new ImagePicker();
    public TaskDispatcher presenter;
    public ClearButtonEditText holderNameField;
    public ClearButtonEditText cardNumberField;
    public ClearButtonEditText bankNameField;
    public ClearButtonEditText branchNameField;
    public Button submitButton;
    /**
     * Both this and qrBitmap are released only through releaseResources.
     */
    public AlertDialog dialog;
    public Bitmap qrBitmap;
    /**
     * Counts as busy only while its inFlight flag is set. cancelEdit drops it.
     */
    public RequestController pendingRequest;
    public JsonObject config;
    public JsonObject methodsData;
    /**
     * Null means the editor adds a new method. Otherwise it holds the saved item for the same
     * type, and saving replaces that item.
     */
    public JsonObject editingMethod;
    /**
     * A non-null value means the editor is open. refreshData refuses to reload while it is set.
     */
    public String editingType;
    /**
     * Set by refreshData before the request starts. While it is true, isBusy blocks edits, back
     * navigation and QR results.
     */
    public boolean loading;
    /**
     * While it is true, getAvailableTypes is empty, openEditor refuses, and rows lose their view,
     * replace and delete actions.
     */
    public boolean resultPending;
    /**
     * When true, onHide leaves the holder field's keyboard alone. A request-30 result, openEditor
     * and cancelEdit all set it back to false.
     */
    public boolean keepHolderField;

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletReceivingMethodsActivity.class);
        // Only a non-Activity context needs the new-task flag. From an Activity the screen joins
        // the caller's task.
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
            // started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void buildContent() {
        presenter = new TaskDispatcher(WalletManager.getInstance().apiClient);
        titleBar.setOnLeftClickListener(new ReceivingMethodsClickListener(this, 1));
        // The first load happens as soon as the content is built, so the list appears without a
        // pull-to-refresh.
        refreshData();
    }

    @Override
    public final void onHide() {
        if (!keepHolderField) {
            ViewUtils.hideKeyboard(holderNameField);
        }
        ViewUtils.hideKeyboard(cardNumberField);
        ViewUtils.hideKeyboard(bankNameField);
        ViewUtils.hideKeyboard(branchNameField);
        // Because openEditor and cancelEdit call onHide, switching modes also dismisses any dialog
        // and recycles qrBitmap.
        releaseResources();
    }

    @Override
    public final boolean isSecureScreen() {
        return true;
    }

    @Override
    public final void refreshData() {
        // Reloading while busy or editing would replace data under an open form. The spinner is
        // cleared because a pull gesture may already have started it.
        if (isBusy() || editingType != null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Setting loading before the request makes isBusy true at once, so a second pull or an
        // edit cannot start in between.
        loading = true;
        refreshLayout.setRefreshing(true);
        WalletManager.getInstance().request(new ReceivingMethodsLoader(this), new ActivityRefreshListener(this), new ReceivingMethodsLoader(this));
    }

    @Override
    public final String getTitleText() {
        return "\u6536\u6b3e\u65b9\u5f0f";
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any result for request code 30 clears the flag, even a cancelled one, so the holder
        // field's keyboard is handled normally again.
        if (i == 30) {
            keepHolderField = false;
        }
        // The image is used only when the result is RESULT_OK (-1), carries a data URI, the editor
        // is on a QR type, and nothing else is running. Anything else is dropped silently.
        if (i == 30 && i2 == -1 && intent != null && intent.getData() != null && isQrMethod(editingType) && !isBusy()) {
            Uri uriData = intent.getData();
            qrUploader.reset();
            qrUploader.imageUri = uriData;
            // A fresh random name per upload keeps a retried or replacement image from reusing the
            // previous upload's path.
            qrUploader.mediaPath = UUID.randomUUID().toString();
            // The task captures editingType at upload time, so the result is tied to the type that
            // was being edited when the image was picked.
            qrUploader.upload(this, new ReceivingMethodQuoteTask(this, editingType), new WalletActionRunnable(this, 5));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is swallowed while busy so the screen is not left mid-request or mid-upload.
        if (isBusy()) {
            return;
        }
        // In editor mode, back returns to the list instead of closing the activity.
        if (editingType != null) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        releaseResources();
        qrUploader.reset();
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // Releasing on stop keeps the dialog and bitmap from outliving a hidden screen. Calling it
        // again in onDestroy is harmless because both fields are nulled.
        releaseResources();
        super.onStop();
    }

    /**
     * Rebuilds the list screen from config and methodsData. It shows a retry view when config is
     * null, an empty-state view when there are no items, and otherwise one row per saved item.
     */
    public final void renderMethods() {
        clearContent();
        setTitleText("\u6536\u6b3e\u65b9\u5f0f");
        refreshLayout.setEnabled(true);
        ArrayList availableTypes = getAvailableTypes();
        // A null label is passed when no type can currently be added.
        setRightAction(availableTypes.isEmpty() ? null : "\u6dfb\u52a0", new ReceivingMethodsClickListener(this, 4));
        // A missing config is treated as a failed load. Only the retry view is drawn and nothing
        // else is evaluated.
        if (config == null) {
            addSection(WalletViews.buildEmptyView(this, "\u52a0\u8f7d\u5931\u8d25", ViewUtils.createCardButton(this, "\u91cd\u65b0\u52a0\u8f7d", new ReceivingMethodsClickListener(this, 5))));
            return;
        }
        if (resultPending) {
            addSection(ViewUtils.createNoticeBanner(1, "\u4e0a\u4e00\u7b14\u4fdd\u5b58\u7ed3\u679c\u6b63\u5728\u786e\u8ba4\uff0c\u4e0b\u62c9\u5237\u65b0\u53ef\u91cd\u65b0\u67e5\u8be2\u3002", this));
        }
        List jsonObjectList = JsonHelper.getJsonObjectList(methodsData, "items");
        if (jsonObjectList.isEmpty()) {
            addSection(WalletViews.buildEmptyView(this, "\u8fd8\u6ca1\u6709\u6536\u6b3e\u65b9\u5f0f\n\u51fa\u552e C \u524d\u9700\u8981\u5148\u6dfb\u52a0", availableTypes.isEmpty() ? null : ViewUtils.createPrimaryButton(this, "\u6dfb\u52a0\u6536\u6b3e\u65b9\u5f0f", new ReceivingMethodsClickListener(this, 6))));
            return;
        }
        ArrayList linearLayouts = new ArrayList();
        for (JsonObject jsonObject : (List<JsonObject>) jsonObjectList) {
            String typeField = JsonHelper.getString(jsonObject, "type");
            // An item with no type becomes "", so isQrMethod and isMethodAvailable return false
            // for it and getTypeLabel falls back to its generic label.
            if (typeField == null) {
                typeField = "";
            }
            LinearLayout rowLayout = ViewUtils.createHorizontalLayout(this);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            rowLayout.setMinimumHeight(ViewUtils.dpToPx(this, 64.0f));
            rowLayout.setPadding(ViewUtils.dpToPx(this, 16.0f), ViewUtils.dpToPx(this, 10.0f), ViewUtils.dpToPx(this, 12.0f), ViewUtils.dpToPx(this, 10.0f));
            rowLayout.addView(WalletViews.createPaymentMethodIcon(30, typeField, this));
            LinearLayout verticalLayout = ViewUtils.createVerticalLayout(this);
            LinearLayout innerLayout = ViewUtils.createHorizontalLayout(this);
            innerLayout.setGravity(Gravity.CENTER_VERTICAL);
            innerLayout.addView(ViewUtils.createTextView(this, getTypeLabel(typeField), 16.0f, R.color.wallet_text));
            if (JsonHelper.getBooleanOrFalse(jsonObject, "inUse")) {
                View statusTag = ViewUtils.createTag(1, "\u5356\u5355\u4f7f\u7528\u4e2d", this);
                LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                statusParams.leftMargin = ViewUtils.dpToPx(this, 6.0f);
                statusTag.setLayoutParams(statusParams);
                innerLayout.addView(statusTag);
            }
            // getBooleanOrFalse makes a missing eligible field count as not eligible, so the
            // second tag is also shown for items with no flag.
            if (!JsonHelper.getBooleanOrFalse(jsonObject, "eligible")) {
                View tag2 = ViewUtils.createTag(2, "\u6682\u4e0d\u53ef\u7528", this);
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tagParams.leftMargin = ViewUtils.dpToPx(this, 6.0f);
                tag2.setLayoutParams(tagParams);
                innerLayout.addView(tag2);
            }
            verticalLayout.addView(innerLayout);
            String holderName = JsonHelper.getString(jsonObject, "holderNameMasked");
            if (holderName == null) {
                holderName = "";
            }
            // A QR item with no masked holder name gets a warning hint instead of its account
            // line, because the name is still to be filled in.
            if (isQrMethod(typeField) && holderName.isEmpty()) {
                verticalLayout.addView(createHintView(ContextCompat.getColor(this, R.color.wallet_warn), "\u5f85\u8865\u6536\u6b3e\u4eba\u59d3\u540d"));
            } else {
                String formattedAccount = OrderFormatter.formatPaymentAccount(jsonObject);
                if (!formattedAccount.isEmpty()) {
                    verticalLayout.addView(createHintView(ContextCompat.getColor(this, R.color.wallet_muted), formattedAccount));
                }
            }
            // The full-details link needs a server id and is hidden while a save result is
            // pending.
            if (JsonHelper.getString(jsonObject, "id") != null && !resultPending) {
                TextView viewLink = ViewUtils.createTextView(this, "\u67e5\u770b\u5b8c\u6574\u8d44\u6599", 13.0f, R.color.wallet_accent);
                viewLink.setPadding(0, ViewUtils.dpToPx(this, 4.0f), 0, ViewUtils.dpToPx(this, 2.0f));
                viewLink.setOnClickListener(new ReceivingMethodClickListener(this, jsonObject, 0));
                verticalLayout.addView(viewLink, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            verticalParams.leftMargin = ViewUtils.dpToPx(this, 12.0f);
            rowLayout.addView(verticalLayout, verticalParams);
            // With a pending result the row is read-only. Otherwise delete is always offered, and
            // replace only when isMethodAvailable allows that type now.
            if (!resultPending) {
                if (isMethodAvailable(typeField)) {
                    TextView replaceBtn = ViewUtils.createLinkButton(this, "\u66ff\u6362", new ServerUrlClickListener(this, typeField, jsonObject, 3));
                    replaceBtn.setTextColor(ContextCompat.getColor(this, R.color.wallet_accent));
                    replaceBtn.setPadding(ViewUtils.dpToPx(this, 8.0f), 0, ViewUtils.dpToPx(this, 4.0f), 0);
                    rowLayout.addView(replaceBtn);
                }
                TextView deleteBtn = ViewUtils.createLinkButton(this, "\u5220\u9664", new ReceivingMethodClickListener(this, jsonObject, 1));
                deleteBtn.setTextColor(ContextCompat.getColor(this, R.color.wallet_error));
                deleteBtn.setPadding(ViewUtils.dpToPx(this, 8.0f), 0, ViewUtils.dpToPx(this, 4.0f), 0);
                rowLayout.addView(deleteBtn);
            }
            linearLayouts.add(rowLayout);
        }
        addSection(ViewUtils.createLabeledView(this, null, ViewUtils.createDividedList(this, 58, linearLayouts), "\u6bcf\u79cd\u6536\u6b3e\u65b9\u5f0f\u53ef\u4fdd\u5b58\u4e00\u4e2a\u8d26\u6237\u3002\u66ff\u6362\u540e\uff0c\u4f7f\u7528\u539f\u8d26\u6237\u7684\u5356\u5355\u5c06\u505c\u6b62\u63a5\u5355\u3002"));
        // Three matches the number of METHOD_TYPES, with one account per type. For example, with 2
        // saved items and ALIPAY still available, the extra add button is shown; with 3 items it
        // is not.
        if (jsonObjectList.size() < 3 && !availableTypes.isEmpty()) {
            addSection(ViewUtils.createCardButton(this, "\u6dfb\u52a0\u6536\u6b3e\u65b9\u5f0f", new ReceivingMethodsClickListener(this, 7)));
        }
    }

    /**
     * Example: if all three types are available and BANK_CARD is already saved, ALIPAY is chosen
     * and opened for adding. If every available type is already saved, the first available type
     * stays selected and opens as a replace of its existing item.
     */
    public final void openNextMethod() {
        if (isBusy()) {
            return;
        }
        ArrayList availableTypes = getAvailableTypes();
        if (availableTypes.isEmpty()) {
            return;
        }
        // Prefer the first available type that has not been added yet
        String type = (String) availableTypes.get(0);
        Iterator<String> iterator = availableTypes.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String next = iterator.next();
            if (findMethod(next) == null) {
                type = next;
                break;
            }
        }
        openEditor(findMethod(type), type);
    }

    /**
     * Refuses while busy, while a result is pending, or for a type that cannot be added, and
     * leaves the current screen unchanged.
     */
    public final void openEditor(JsonObject methodObj, String selectedType) {
        if (isBusy() || resultPending || !isMethodAvailable(selectedType)) {
            return;
        }
        editingMethod = methodObj;
        editingType = selectedType;
        qrUploader.reset();
        keepHolderField = false;
        // onHide runs before the fields are recreated so it hides the keyboard on the old field
        // objects, not the new ones.
        onHide();
        // Fresh fields on each open mean no text from an earlier edit survives.
        holderNameField = createInputField("", false);
        cardNumberField = createInputField("\u8bf7\u8f93\u5165\u94f6\u884c\u5361\u53f7", true);
        bankNameField = createInputField("\u5fc5\u586b", false);
        branchNameField = createInputField("\u9009\u586b", false);
        // Pull-to-refresh is turned off so a gesture cannot trigger a reload while the form is
        // shown.
        refreshLayout.setEnabled(false);
        buildEditorForm();
    }

    /** Shows a QR upload's new state (uploading, recognised, failed, expired): the form while editing, else the list. */
    public final void refresh() {
        if (editingType != null) {
            buildEditorForm();
        } else {
            refreshData();
        }
    }

    public final void cancelEdit() {
        keepHolderField = false;
        // Nulling the button turns updateSubmitState into a no-op once the form is gone.
        submitButton = null;
        onHide();
        qrUploader.reset();
        editingType = null;
        editingMethod = null;
        pendingRequest = null;
        // The list is first redrawn from the cached data. The reload follows, and it is no longer
        // blocked because editingType is already null.
        renderMethods();
        refreshData();
    }

    /**
     * All four checks must pass: availableActions contains ADD_RECEIVING_METHOD, supportedMethods
     * contains the type, and receivingMarketRequired is exactly false (missing counts as failing).
     * Then BANK_CARD also needs bankVerificationMode BANK_CARD_2_META and
     * bankDocumentNumberRequired exactly false, while any other type passes only if it is ALIPAY
     * or WECHAT. For example, "CASH" always fails.
     */
    public final boolean isMethodAvailable(String methodType) {
        return TaskDispatcher.jsonArrayContains(config, "availableActions", "ADD_RECEIVING_METHOD")
                && TaskDispatcher.jsonArrayContains(config, "supportedMethods", methodType)
                && Boolean.FALSE.equals(JsonHelper.getBoolean(config, "receivingMarketRequired"))
                && (!"BANK_CARD".equals(methodType)
                ? isQrMethod(methodType)
                : "BANK_CARD_2_META".equals(JsonHelper.getString(config, "bankVerificationMode"))
                && Boolean.FALSE.equals(JsonHelper.getBoolean(config, "bankDocumentNumberRequired")));
    }

    public final ArrayList getAvailableTypes() {
        ArrayList availableTypes = new ArrayList();
        // Returns an empty list when config is null or a result is pending, which hides every add
        // entry point.
        if (config != null && !resultPending) {
            for (String methodType : METHOD_TYPES) {
                if (isMethodAvailable(methodType)) {
                    availableTypes.add(methodType);
                }
            }
        }
        return availableTypes;
    }

    public final boolean isBusy() {
        // && binds tighter than ||, so pendingRequest is null-checked before inFlight is read.
        return loading || qrUploader.uploading || pendingRequest != null && pendingRequest.inFlight;
    }

    /**
     * Returns the first item whose type matches, or null. methodType must be non-null because
     * equals is called on it.
     */
    public final JsonObject findMethod(String methodType) {
        for (JsonObject jsonObject : (List<JsonObject>) JsonHelper.getJsonObjectList(methodsData, "items")) {
            if (methodType.equals(JsonHelper.getString(jsonObject, "type"))) {
                return jsonObject;
            }
        }
        return null;
    }

    public final ClearButtonEditText createInputField(String hint, boolean numeric) {
        ClearButtonEditText editText = ViewUtils.createEditText(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, hint, this);
        // Turning off state saving keeps Android from restoring old text into these freshly
        // created fields.
        editText.setSaveEnabled(false);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Each keystroke notifies the activity through this watcher.
        editText.addTextChangedListener(new MultiTextWatcher(this, 10));
        // The autofill framework exists only from API 26 (Android 8.0), so hints are applied only
        // there.
        if (Build.VERSION.SDK_INT >= 26) {
            AutofillHelper.applyHints(editText);
        }
        return editText;
    }

    /**
     * The same field objects are reused across form rebuilds. Android throws when a view that
     * already has a parent is added again, so each field is detached from its old row first.
     */
    public static void detachFromParent(ClearButtonEditText editText) {
        if (editText.getParent() instanceof ViewGroup) {
            ((ViewGroup) editText.getParent()).removeView(editText);
        }
    }

    public final LinearLayout buildQrUploadSection(String typeLabel) {
        LinearLayout layout = ViewUtils.createHorizontalLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(ViewUtils.dpToPx(this, 16.0f), ViewUtils.dpToPx(this, 14.0f), ViewUtils.dpToPx(this, 14.0f), ViewUtils.dpToPx(this, 14.0f));
        LinearLayout textColumn = ViewUtils.createVerticalLayout(this);
        TextView titleView = ViewUtils.createTextView(this, g_2.C("\u8bf7\u4e0a\u4f20", typeLabel, "\u6536\u6b3e\u7801"), 15.0f, R.color.wallet_text);
        ViewUtils.applyEmphasis(titleView);
        textColumn.addView(titleView);
        TextView hintView = ViewUtils.createTextView(this, g_2.C("\u8bf7\u4e0d\u8981\u4e0a\u4f20\u622a\u56fe\u3002\u5728", typeLabel, "\u7684\u4e8c\u7ef4\u7801\u6536\u6b3e\u9875\u70b9\u300c\u4fdd\u5b58\u6536\u6b3e\u7801\u300d\uff0c\u518d\u4e0a\u4f20\u4fdd\u5b58\u7684\u56fe\u7247\u3002\u56fe\u4e2d\u53ea\u4fdd\u7559\u4e00\u4e2a\u4e8c\u7ef4\u7801\u3002"), 13.0f, R.color.wallet_muted);
        hintView.setLineSpacing(ViewUtils.dpToPx(this, 2.0f), 1.0f);
        LinearLayout.LayoutParams hintParams = ViewUtils.matchWidthParams();
        hintParams.topMargin = ViewUtils.dpToPx(this, 4.0f);
        textColumn.addView(hintView, hintParams);

        // Level 4 is the default, used for the recognised state. Uploading uses level 1, whose
        // status line keeps the muted color, and a failure uses level 3.
        int statusLevel = 4;
        String statusText;
        // Branches in priority order: uploading (with text depending on whether a thumbnail exists
        // yet), then a cached URL, then canSend. If none applies, no status line is drawn.
        if (qrUploader.uploading) {
            statusLevel = 1;
            statusText = qrUploader.thumbnail == null ? "\u6b63\u5728\u5904\u7406\u56fe\u7247\u2026" : "\u6b63\u5728\u4e0a\u4f20\u5e76\u8bc6\u522b\u6536\u6b3e\u7801\u2026";
        } else if (qrUploader.cachedUrl() != null) {
            statusText = "\u6536\u6b3e\u7801\u5df2\u8bc6\u522b";
        } else if (qrUploader.canSend()) {
            statusLevel = 3;
            statusText = "\u4e0a\u4f20\u5931\u8d25";
        } else {
            statusText = null;
        }
        if (statusText != null) {
            TextView statusView = ViewUtils.createTextView(this, statusText, 13.0f, R.color.wallet_muted);
            ViewUtils.applyEmphasis(statusView);
            if (statusLevel != 1) {
                statusView.setTextColor(ViewUtils.getStatusColor(this, statusLevel));
            }
            LinearLayout.LayoutParams statusParams = ViewUtils.matchWidthParams();
            statusParams.topMargin = ViewUtils.dpToPx(this, 4.0f);
            textColumn.addView(statusView, statusParams);
        }
        // The retry link depends only on canSend, which is checked separately from the status
        // branch above.
        if (qrUploader.canSend()) {
            TextView retryBtn = ViewUtils.createLinkButton(this, "\u91cd\u8bd5\u4e0a\u4f20", new ReceivingMethodsClickListener(this, 2));
            retryBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams retryParams = ViewUtils.matchWidthParams();
            retryParams.topMargin = ViewUtils.dpToPx(this, 2);
            textColumn.addView(retryBtn, retryParams);
        }
        layout.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        int previewSizePx = ViewUtils.dpToPx(this, 84.0f);
        int previewMarginPx = ViewUtils.dpToPx(this, 14.0f);
        int accentColor = ContextCompat.getColor(this, R.color.wallet_accent);
        // The preview shows the thumbnail when there is one, otherwise the upload icon. It also
        // receives the uploading flag.
        View previewView = ViewUtils.createImagePreview(this, qrUploader.thumbnail, R.drawable.ic_wallet_g_upload, accentColor, 30, qrUploader.uploading, 0, 0, 84, 84, 10);
        previewView.setContentDescription(qrUploader.thumbnail != null ? "\u5df2\u9009\u62e9\u6536\u6b3e\u7801\uff0c\u70b9\u6309\u91cd\u65b0\u9009\u62e9" : "\u4e0a\u4f20\u6536\u6b3e\u7801");
        previewView.setOnClickListener(new ReceivingMethodsClickListener(this, 3));
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(previewSizePx, previewSizePx);
        previewParams.leftMargin = previewMarginPx;
        layout.addView(previewView, previewParams);
        return ViewUtils.createDividedLayout(this, layout);
    }

    /**
     * Redraws the whole editor from editingType, editingMethod, config and qrUploader. It runs
     * again on each type switch, upload state change, or holder-name error.
     */
    public final void buildEditorForm() {
        clearContent();
        setRightAction(null, null);
        setTitleText(editingMethod == null ? "\u6dfb\u52a0\u6536\u6b3e\u65b9\u5f0f" : "\u66ff\u6362\u6536\u6b3e\u65b9\u5f0f");
        boolean isBankCard = "BANK_CARD".equals(editingType);
        String typeLabel = getTypeLabel(editingType);
        LinearLayout methodRow = ViewUtils.createHorizontalLayout(this);
        int methodGapPx = ViewUtils.dpToPx(this, 10.0f);
        boolean firstMethod = true;
        // Only types that pass isMethodAvailable get an option. The selected one gets an accent
        // stroke, and every option after the first gets a left gap.
        for (String methodType : METHOD_TYPES) {
            if (!isMethodAvailable(methodType)) {
                continue;
            }
            boolean selected = methodType.equals(editingType);
            LinearLayout option = ViewUtils.createVerticalLayout(this);
            option.setGravity(Gravity.CENTER_HORIZONTAL);
            option.setPadding(0, ViewUtils.dpToPx(this, 12.0f), 0, ViewUtils.dpToPx(this, 10.0f));
            GradientDrawable background = ViewUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.wallet_card), ViewUtils.dpToPx(this, 12.0f));
            if (selected) {
                background.setStroke(ViewUtils.dpToPx(this, 2.0f), ContextCompat.getColor(this, R.color.wallet_accent));
            }
            option.setBackground(background);
            option.addView(WalletViews.createPaymentMethodIcon(26, methodType, this));
            TextView nameView = ViewUtils.createTextView(this, getTypeLabel(methodType), 14.0f, R.color.wallet_text);
            ViewUtils.applyEmphasis(nameView);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = ViewUtils.dpToPx(this, 6.0f);
            option.addView(nameView, nameParams);
            option.setContentDescription(getTypeLabel(methodType));
            option.setSelected(selected);
            option.setOnClickListener(new MultiActionClickListener(this, methodType, 17));
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (!firstMethod) {
                optionParams.leftMargin = methodGapPx;
            }
            methodRow.addView(option, optionParams);
            firstMethod = false;
        }
        addSection(ViewUtils.createLabeledView(this, "\u9009\u62e9\u6536\u6b3e\u65b9\u5f0f", methodRow, null));
        holderNameField.setHint(isBankCard ? "\u8bf7\u8f93\u5165\u5f00\u6237\u59d3\u540d" : "\u8bf7\u8f93\u5165\u5b9e\u9645\u6536\u6b3e\u4eba\u59d3\u540d");
        // Bank cards always need the holder name. QR types need it only when config sets
        // qrHolderNameRequired.
        boolean showHolder = isBankCard || JsonHelper.getBooleanOrFalse(config, "qrHolderNameRequired");
        // A QR method without a required holder name shows only the upload section in the form card
        boolean showQrUpload = !isBankCard && !showHolder;
        // A QR type that needs a name gets the upload section as its own block, with the name row
        // in the card below. Without the name, the upload section itself becomes the card, as
        // computed above.
        if (!isBankCard && showHolder) {
            addSection(buildQrUploadSection(typeLabel));
        }
        ArrayList fieldRows = new ArrayList();
        if (showHolder) {
            detachFromParent(holderNameField);
            fieldRows.add(ViewUtils.createEditRow(this, holderNameField, isBankCard ? "\u6301\u5361\u4eba\u59d3\u540d" : "\u6536\u6b3e\u4eba\u59d3\u540d", null));
        }
        if (isBankCard) {
            detachFromParent(cardNumberField);
            fieldRows.add(ViewUtils.createEditRow(this, cardNumberField, "\u94f6\u884c\u5361\u53f7", null));
            detachFromParent(bankNameField);
            fieldRows.add(ViewUtils.createEditRow(this, bankNameField, "\u5f00\u6237\u94f6\u884c", null));
            detachFromParent(branchNameField);
            fieldRows.add(ViewUtils.createEditRow(this, branchNameField, "\u5f00\u6237\u652f\u884c", null));
        }

        StringBuilder descBuilder = new StringBuilder(isBankCard
                ? "\u7cfb\u7edf\u5c06\u6838\u9a8c\u6301\u5361\u4eba\u59d3\u540d\u4e0e\u94f6\u884c\u5361\u53f7\u3002\u53ef\u4ee5\u6dfb\u52a0\u5176\u4ed6\u6301\u5361\u4eba\u7684\u94f6\u884c\u5361\u3002"
                : "\u8bf7\u4e0a\u4f20\u6240\u9009\u65b9\u5f0f\u7684\u6536\u6b3e\u7801\u3002");
        if (editingMethod != null) {
            descBuilder.append("\u5df2\u6dfb\u52a0\u8fc7").append(typeLabel);
            JsonObject methodObj = editingMethod;
            String accountSuffix = "";
            // The masked account is appended in parentheses only for types that are not
            // third-party payments and only when it is non-empty.
            if (!OrderFormatter.isThirdPartyPayment(JsonHelper.getString(methodObj, "type"))) {
                String accountMasked = JsonHelper.getString(methodObj, "accountMasked");
                if (accountMasked == null) {
                    accountMasked = "";
                }
                if (!accountMasked.isEmpty()) {
                    accountSuffix = g_2.C("\uff08", accountMasked, "\uff09");
                }
            }
            descBuilder.append(accountSuffix);
            descBuilder.append("\uff0c\u4fdd\u5b58\u540e\u4f1a\u66ff\u6362\u539f\u6765\u7684\u3002");
            if (JsonHelper.getBooleanOrFalse(editingMethod, "inUse")) {
                descBuilder.append("\u5b83\u6b63\u88ab\u5356\u5355\u4f7f\u7528\uff0c\u66ff\u6362\u540e\u90a3\u5f20\u5356\u5355\u4f1a\u6682\u505c\u5c55\u793a\u3002");
            }
        }
        View formView = showQrUpload
                ? buildQrUploadSection(typeLabel)
                : ViewUtils.createDividedList(this, 16, fieldRows);
        addSection(ViewUtils.createLabeledView(this, null, formView, descBuilder.toString()));
        // The button label depends on whether this is an add or a replace. updateSubmitState then
        // sets its enabled state right away.
        submitButton = ViewUtils.createPrimaryButton(this, editingMethod == null ? "\u786e\u5b9a" : "\u66ff\u6362", new ReceivingMethodsClickListener(this, 0));
        addSection(submitButton);
        updateSubmitState();
    }

    public final TextView createHintView(int color, String text) {
        TextView textView = ViewUtils.createTextView(this, text, 13.0f, R.color.wallet_muted);
        textView.setTextColor(color);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, ViewUtils.dpToPx(this, 2.0f), 0, 0);
        return textView;
    }

    /**
     * Does nothing when there is no form.
     */
    public final void updateSubmitState() {
        if (submitButton == null || editingType == null) {
            return;
        }
        boolean enabled;
        // The branch field is optional. For example, a card number of "6222 0200 1234 5678"
        // becomes 16 digits and passes, while 11 digits fails the 12–19 rule.
        if ("BANK_CARD".equals(editingType)) {
            enabled = isPrintable(textOf(holderNameField))
                    && textOf(cardNumberField).replace(" ", "").matches("[0-9]{12,19}")
                    && !textOf(bankNameField).isEmpty();
        } else {
            // A QR method needs a recognised upload URL, plus a printable holder name only when
            // config requires one.
            enabled = qrUploader.cachedUrl() != null
                    && (!JsonHelper.getBooleanOrFalse(config, "qrHolderNameRequired") || isPrintable(textOf(holderNameField)));
        }
        // Even valid input stays disabled while anything is busy.
        ViewUtils.setEnabledWithAlpha(submitButton, enabled && !isBusy());
    }

    /**
     * Rejects empty text and any text containing an ISO control character, such as a newline or a
     * tab.
     */
    public static boolean isPrintable(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isISOControl(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public final void showHolderNameError() {
        if (editingType == null) {
            return;
        }
        // The flag is forced on locally so the rebuilt form includes the holder row. If config is
        // null, the form is rebuilt without it.
        if (!JsonHelper.getBooleanOrFalse(config, "qrHolderNameRequired") && config != null) {
            config.addProperty("qrHolderNameRequired", Boolean.TRUE);
        }
        // Rebuilding first puts the holder field back into the layout, so the error and focus land
        // on a visible view.
        buildEditorForm();
        holderNameField.setError("\u8bf7\u586b\u5199\u5b9e\u9645\u6536\u6b3e\u4eba\u59d3\u540d");
        holderNameField.requestFocus();
    }

    public static String textOf(EditText editText) {
        return editText == null ? "" : g_2.trimmedText(editText);
    }

    /**
     * Constant-first equals makes this false for null instead of throwing.
     */
    public static boolean isQrMethod(String methodType) {
        return "WECHAT".equals(methodType) || "ALIPAY".equals(methodType);
    }

    public static String getTypeLabel(String methodType) {
        if ("BANK_CARD".equals(methodType)) {
            return "\u94f6\u884c\u5361";
        }
        if ("WECHAT".equals(methodType)) {
            return "\u5fae\u4fe1";
        }
        // Any other value, including "" and null, gets the generic label.
        return "ALIPAY".equals(methodType) ? "\u652f\u4ed8\u5b9d" : "\u6536\u6b3e\u65b9\u5f0f";
    }

    public final void releaseResources() {
        // The field is cleared before dismissing, so repeated calls from onHide, onStop and
        // onDestroy do nothing.
        AlertDialog alertDialog = dialog;
        dialog = null;
        if (alertDialog != null && alertDialog.isShowing()) {
            // The dismiss listener is removed first so its callback does not run during teardown.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            // Nulling after recycle stops a later call from recycling or drawing an already
            // recycled bitmap.
            qrBitmap = null;
        }
    }
}
