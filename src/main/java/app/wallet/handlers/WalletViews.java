package app.wallet.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ServerUrlClickListener;
import app.trade.DetailItem;
import app.account.AccountTypeResolver;
import app.trade.AddressValidator;
import app.ui.layout.ViewUtils;

import com.google.firebase.messaging.l;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class WalletViews {
    /**
     * Stacks the views vertically, each full width and 50dp tall; an empty list gives an empty
     * layout.
     */
    public static LinearLayout createColumn(WalletBaseActivity activity, ArrayList views) {
        LinearLayout createVerticalLayout = ViewUtils.createVerticalLayout(activity);
        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(activity, 50.0f));
            // Only views after the first get the 10dp top gap.
            if (createVerticalLayout.getChildCount() > 0) {
                layoutParams.topMargin = ViewUtils.dpToPx(activity, 10.0f);
            }
            createVerticalLayout.addView(view, layoutParams);
        }
        return createVerticalLayout;
    }

    public static void showConfirmDialog(Activity activity, l prompt, final Runnable runnable) {
        // Showing a dialog on a finishing or destroyed activity fails, so nothing is shown then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle((String) prompt.b);
        String str = (String) prompt.c;
        // The message is optional; the dialog is built without one when it is null.
        if (str != null) {
            builder.setMessage(str);
        }
        builder.setNegativeButton("再想想", null);
        builder.setPositiveButton((String) prompt.d, new RunnableClickListener(runnable, 0));
        AlertDialog show = builder.show();
        // -1 is DialogInterface.BUTTON_POSITIVE; getButton may return null, so it is checked
        // before tinting.
        if (prompt.a) {
            TextView button = show.getButton(-1);
            if (button != null) {
                button.setTextColor(ContextCompat.getColor(activity, R.color.wallet_error));
            }
        }
    }

    /**
     * Row of label, end-aligned value and a 36dp copy icon, at least 48dp tall.
     */
    public static LinearLayout createCopyRow(WalletBaseActivity activity, String label, final String value) {
        LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
        createHorizontalLayout.setMinimumHeight(ViewUtils.dpToPx(activity, 48.0f));
        createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 4.0f), ViewUtils.dpToPx(activity, 8.0f), ViewUtils.dpToPx(activity, 4.0f));
        TextView createTextView = ViewUtils.createTextView(activity, label, 16.0f, R.color.wallet_subtext);
        createTextView.setMaxLines(1);
        createHorizontalLayout.addView(createTextView, new LinearLayout.LayoutParams(-2, -2));
        TextView createTextView2 = ViewUtils.createTextView(activity, value, 16.0f, R.color.wallet_text);
        ViewUtils.setMediumTypeface(createTextView2);
        // 8388613 is Gravity.END, so the value hugs the right edge in left-to-right layouts.
        createTextView2.setGravity(8388613);
        // Width 0 with weight 1 lets the value take all the space the label and icon leave.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
        createHorizontalLayout.addView(createTextView2, layoutParams);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_wallet_order_copy);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_accent));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int dpToPx = ViewUtils.dpToPx(activity, 9.0f);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        // The icon's content description repeats the label so screen readers can tell copy buttons
        // apart.
        imageView.setContentDescription("复制".concat(label));
        imageView.setOnClickListener(new ServerUrlClickListener(activity, label, value, 2));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 36.0f), ViewUtils.dpToPx(activity, 36.0f));
        layoutParams2.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
        createHorizontalLayout.addView(imageView, layoutParams2);
        return createHorizontalLayout;
    }

    public static ArrayList buildOrderRows(WalletTradeOrdersActivity activity, List list, String paymentMethod) {
        ArrayList rows = new ArrayList();
        // Every element must be a DetailItem; anything else throws ClassCastException here.
        for (DetailItem entry : (List<DetailItem>) list) {
            int level = entry.level;
            String str = entry.key;
            String value = entry.value;
            // Kind 1 gives a copy row, kind 2 a payment-method row, and any other kind a plain
            // key-value row.
            int kind = AccountTypeResolver.ordinalOf(level);
            if (kind != 1) {
                if (kind != 2) {
                    rows.add(ViewUtils.createKeyValueRow(activity, str, value, 0, false));
                } else {
                    // This row ignores entry.key and always shows a fixed label, with
                    // paymentMethod driving the icon.
                    LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
                    createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f), ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f));
                    createHorizontalLayout.addView(ViewUtils.createTextView(activity, "收款方式", 16.0f, R.color.wallet_subtext), new LinearLayout.LayoutParams(-2, -2));
                    // The zero-width weighted spacer pushes the icon and value to the end of the
                    // row.
                    createHorizontalLayout.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
                    createHorizontalLayout.addView(WalletViews2.createPaymentMethodIcon(20, paymentMethod, activity));
                    TextView createTextView = ViewUtils.createTextView(activity, value, 16.0f, R.color.wallet_text);
                    createTextView.setMaxLines(1);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
                    createHorizontalLayout.addView(createTextView, layoutParams);
                    createHorizontalLayout.setContentDescription("收款方式，" + value);
                    rows.add(createHorizontalLayout);
                }
            } else {
                rows.add(createCopyRow(activity, str, value));
            }
        }
        return rows;
    }

    public static void applyTypeface(TextView textView) {
        // Below API 28 the typeface falls back to ViewUtils.setMediumTypeface.
        if (Build.VERSION.SDK_INT >= 28) {
            Typeface typeface = Typeface.DEFAULT;
            textView.setTypeface(Typeface.create(typeface, 500, false));
            return;
        }
        ViewUtils.setMediumTypeface(textView);
    }

    public static LinearLayout createCaseDescription(WalletTradeCaseActivity activity, String text) {
        LinearLayout createCard = ViewUtils.createCard(activity);
        TextView createTextView = ViewUtils.createTextView(activity, text, 15.0f, R.color.wallet_text);
        // Adds 2dp of extra spacing between lines while keeping the 1.0 multiplier.
        createTextView.setLineSpacing(ViewUtils.dpToPx(activity, 2.0f), 1.0f);
        createTextView.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f), ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f));
        createCard.addView(createTextView, ViewUtils.matchWidthParams());
        return createCard;
    }

    /**
     * A textColor of 0 keeps the default muted color, so 0 cannot be passed as an explicit color.
     */
    public static LinearLayout createSelectableRow(WalletTradeOrdersActivity activity, String label, String value, int textColor, View.OnClickListener onClickListener) {
        LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
        createHorizontalLayout.setMinimumHeight(ViewUtils.dpToPx(activity, 50.0f));
        createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), 0, ViewUtils.dpToPx(activity, 14.0f), 0);
        createHorizontalLayout.addView(ViewUtils.createTextView(activity, label, 16.0f, R.color.wallet_text), new LinearLayout.LayoutParams(-2, -2));
        // A null value is shown as empty text.
        TextView createTextView = ViewUtils.createTextView(activity, value == null ? "" : value, 16.0f, R.color.wallet_muted);
        if (textColor != 0) {
            createTextView.setTextColor(textColor);
        }
        createTextView.setGravity(8388613);
        createTextView.setMaxLines(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.leftMargin = ViewUtils.dpToPx(activity, 10.0f);
        createHorizontalLayout.addView(createTextView, layoutParams);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_wallet_g_chevron);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_muted));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 14.0f), ViewUtils.dpToPx(activity, 14.0f));
        layoutParams2.leftMargin = ViewUtils.dpToPx(activity, 10.0f);
        createHorizontalLayout.addView(imageView, layoutParams2);
        // The content description includes the value only when it is non-empty.
        if (value != null && !value.isEmpty()) {
            label = android.support.v4.media.g_2.l(label, "，", value);
        }
        createHorizontalLayout.setContentDescription(label);
        // The list selector background gives the clickable row press feedback.
        createHorizontalLayout.setBackgroundResource(android.R.drawable.list_selector_background);
        createHorizontalLayout.setOnClickListener(onClickListener);
        return createHorizontalLayout;
    }

    /**
     * The buttons beside an address field: scan a QR code (the result comes back through
     * {@link #handleScanResult}) and, with {@code withAddressBook}, pick from the address book (the
     * activity reads that result, request code 5731).
     */
    public static LinearLayout createAddressActions(WalletBaseActivity activity, boolean withAddressBook, StringResultCallback callback) {
        LinearLayout actions = ViewUtils.createHorizontalLayout(activity);
        actions.addView(createActionIcon(activity, R.drawable.ic_wallet_g_camera, "扫码", new WalletNavClickListener(activity, 1)));
        if (withAddressBook) {
            actions.addView(createActionIcon(activity, R.drawable.ic_wallet_g_list, "地址簿", new WalletNavClickListener(activity, 0)));
        }
        return actions;
    }

    private static ImageView createActionIcon(WalletBaseActivity activity, int iconRes, String description, View.OnClickListener listener) {
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_accent));
        int padding = ViewUtils.dpToPx(activity, 8);
        icon.setPadding(padding, padding, padding, padding);
        icon.setBackground(ViewUtils.selectableBackground(activity));
        icon.setContentDescription(description);
        icon.setOnClickListener(listener);
        icon.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 40), ViewUtils.dpToPx(activity, 40)));
        return icon;
    }

    /**
     * Reads a QR scan's result: a valid TRON address goes to the callback. Returns whether the
     * result was the scan's (false leaves it to the activity).
     */
    public static boolean handleScanResult(Activity activity, int requestCode, int resultCode, Intent data, StringResultCallback callback) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            return false;
        }
        String contents = result.getContents();
        if (contents != null) {
            String address = contents.trim();
            if (AddressValidator.isValidTronAddress(address)) {
                callback.onValue(address);
            } else {
                ToastUtil.toastShortMessage("未识别到有效的 TRON 地址");
            }
        }
        return true;
    }
}
