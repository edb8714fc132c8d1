/*
 * Builds the wallet screens' views in code and wires their clicks. Most methods create a
 * LinearLayout, TextView or FrameLayout sized through ViewUtils.dpToPx, style it with the wallet
 * colour resources, attach any given listener and return it for the caller to add; the class holds
 * no fields, so nothing carries over between calls. A few act on an activity directly:
 * showConfirmDialog shows an AlertDialog, handleScanResult interprets a QR scan result, and
 * addTradeTabBar and addSegmentedTitle insert views into a WalletPayActivity's existing layout.
 * Several rows set a content description joining their visible texts so a screen reader announces
 * the row as one item.
 */
package app.wallet.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ServerUrlClickListener;
import app.main.support.ViewAttachListener;
import app.main.support.WalletPayTask;
import app.main.support.WalletPayState;
import app.main.support.WalletTabs;
import app.trade.DetailItem;
import app.account.AccountTypeResolver;
import app.trade.AddressValidator;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

import com.google.firebase.messaging.l;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class WalletViews {
    /**
     * Stacks the given views in a vertical layout, each full width and 50dp tall, with 10dp above
     * every view but the first. Each element must be a View, or the cast throws.
     */
    public static LinearLayout createColumn(WalletBaseActivity activity, ArrayList views) {
        LinearLayout createVerticalLayout = ViewUtils.createVerticalLayout(activity);
        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(activity, 50.0f));
            // Checked before adding, so the first view gets no top margin: for three views the
            // gaps above them are 0, 10 and 10dp.
            if (createVerticalLayout.getChildCount() > 0) {
                layoutParams.topMargin = ViewUtils.dpToPx(activity, 10.0f);
            }
            createVerticalLayout.addView(view, layoutParams);
        }
        return createVerticalLayout;
    }

    /**
     * Shows a confirmation dialog from prompt: b is used as the title, c as an optional message
     * and d as the positive button's text, and when a is true that button is tinted with
     * wallet_error. The negative button 再想想 has no listener and only closes the dialog; the
     * positive one gets a RunnableClickListener wrapping runnable.
     */
    public static void showConfirmDialog(Activity activity, l prompt, final Runnable runnable) {
        // A finishing or destroyed activity can no longer show a window, so the call does nothing
        // then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle((String) prompt.b);
        String str = (String) prompt.c;
        if (str != null) {
            builder.setMessage(str);
        }
        builder.setNegativeButton("再想想", null);
        builder.setPositiveButton((String) prompt.d, new RunnableClickListener(runnable, 0));
        // show() creates and displays the dialog; its buttons exist only after that, which is why
        // the tinting comes after it.
        AlertDialog show = builder.show();
        // getButton may return null, so it is checked
        // before tinting.
        if (prompt.a) {
            TextView button = show.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(ContextCompat.getColor(activity, R.color.wallet_error));
            }
        }
    }

    /**
     * Builds a label and value row with a copy icon: the label keeps its natural width, the value
     * takes the remaining width aligned to the end, and a 36dp icon closes the row with clicks
     * going to a ServerUrlClickListener built from the label and value.
     */
    public static LinearLayout createCopyRow(WalletBaseActivity activity, String label, final String value) {
        LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
        createHorizontalLayout.setMinimumHeight(ViewUtils.dpToPx(activity, 48.0f));
        createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 4.0f), ViewUtils.dpToPx(activity, 8.0f), ViewUtils.dpToPx(activity, 4.0f));
        TextView createTextView = ViewUtils.createTextView(activity, label, 16.0f, R.color.wallet_subtext);
        createTextView.setMaxLines(1);
        createHorizontalLayout.addView(createTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView createTextView2 = ViewUtils.createTextView(activity, value, 16.0f, R.color.wallet_text);
        ViewUtils.setMediumTypeface(createTextView2);
        // The value hugs the right edge in left-to-right layouts.
        createTextView2.setGravity(Gravity.END);
        // Width 0 with weight 1 gives the value all the space the label and icon leave, so a long
        // value wraps inside that space instead of pushing the icon off the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
        createHorizontalLayout.addView(createTextView2, layoutParams);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_wallet_order_copy);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_accent));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 9dp padding on each side of the 36dp box leaves an 18dp area for the image.
        int dpToPx = ViewUtils.dpToPx(activity, 9.0f);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        // The description prefixes the label with 复制, so each row's icon is announced with its own
        // label.
        imageView.setContentDescription("复制".concat(label));
        imageView.setOnClickListener(new ServerUrlClickListener(activity, label, value, 2));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 36.0f), ViewUtils.dpToPx(activity, 36.0f));
        layoutParams2.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
        createHorizontalLayout.addView(imageView, layoutParams2);
        return createHorizontalLayout;
    }

    /**
     * Turns DetailItem entries into row views in list order. AccountTypeResolver.ordinalOf(level)
     * picks the kind: 1 gives a copy row, 2 a payment method row with paymentMethod's icon beside
     * the value, anything else a plain key and value row.
     */
    public static ArrayList buildOrderRows(WalletTradeOrdersActivity activity, List list, String paymentMethod) {
        ArrayList rows = new ArrayList();
        // Every element must be a DetailItem; anything else throws ClassCastException here.
        for (DetailItem entry : (List<DetailItem>) list) {
            int level = entry.level;
            String str = entry.key;
            String value = entry.value;
            int kind = AccountTypeResolver.ordinalOf(level);
            // Example: an entry whose level maps to 2 is shown under the fixed label 收款方式, so its
            // own key is not displayed.
            if (kind != 1) {
                if (kind != 2) {
                    rows.add(ViewUtils.createKeyValueRow(activity, str, value, 0, false));
                } else {
                    LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
                    createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f), ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f));
                    createHorizontalLayout.addView(ViewUtils.createTextView(activity, "收款方式", 16.0f, R.color.wallet_subtext), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // An empty view with weight 1 pushes the icon and value to the row's end.
                    createHorizontalLayout.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
                    createHorizontalLayout.addView(createPaymentMethodIcon(20, paymentMethod, activity));
                    TextView createTextView = ViewUtils.createTextView(activity, value, 16.0f, R.color.wallet_text);
                    createTextView.setMaxLines(1);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = ViewUtils.dpToPx(activity, 8.0f);
                    createHorizontalLayout.addView(createTextView, layoutParams);
                    // The row is announced as one item, the fixed label joined to the value.
                    createHorizontalLayout.setContentDescription("收款方式，" + value);
                    rows.add(createHorizontalLayout);
                }
            } else {
                rows.add(createCopyRow(activity, str, value));
            }
        }
        return rows;
    }

    /**
     * On API 28 and later the default family is requested at weight 500; older versions fall back
     * to ViewUtils.setMediumTypeface, because Typeface.create with a weight argument only exists
     * from API 28.
     */
    public static void applyTypeface(TextView textView) {
        if (Build.VERSION.SDK_INT >= 28) {
            Typeface typeface = Typeface.DEFAULT;
            textView.setTypeface(Typeface.create(typeface, 500, false));
            return;
        }
        ViewUtils.setMediumTypeface(textView);
    }

    /**
     * Wraps text in a card with 16dp side and 12dp vertical padding; the 2dp extra line spacing
     * spreads long descriptions out.
     */
    public static LinearLayout createCaseDescription(WalletTradeCaseActivity activity, String text) {
        LinearLayout createCard = ViewUtils.createCard(activity);
        TextView createTextView = ViewUtils.createTextView(activity, text, 15.0f, R.color.wallet_text);
        createTextView.setLineSpacing(ViewUtils.dpToPx(activity, 2.0f), 1.0f);
        createTextView.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f), ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f));
        createCard.addView(createTextView, ViewUtils.matchWidthParams());
        return createCard;
    }

    /**
     * Builds a clickable row with a label, an end-aligned value and a chevron. A null value shows
     * as empty text; textColor 0 keeps the muted colour, and any other value is applied as a
     * colour int directly, not as a resource id.
     */
    public static LinearLayout createSelectableRow(WalletTradeOrdersActivity activity, String label, String value, int textColor, View.OnClickListener onClickListener) {
        LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(activity);
        createHorizontalLayout.setMinimumHeight(ViewUtils.dpToPx(activity, 50.0f));
        createHorizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), 0, ViewUtils.dpToPx(activity, 14.0f), 0);
        createHorizontalLayout.addView(ViewUtils.createTextView(activity, label, 16.0f, R.color.wallet_text), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView createTextView = ViewUtils.createTextView(activity, value == null ? "" : value, 16.0f, R.color.wallet_muted);
        if (textColor != 0) {
            createTextView.setTextColor(textColor);
        }
        createTextView.setGravity(Gravity.END);
        createTextView.setMaxLines(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.leftMargin = ViewUtils.dpToPx(activity, 10.0f);
        createHorizontalLayout.addView(createTextView, layoutParams);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_wallet_g_chevron);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_muted));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 14.0f), ViewUtils.dpToPx(activity, 14.0f));
        layoutParams2.leftMargin = ViewUtils.dpToPx(activity, 10.0f);
        createHorizontalLayout.addView(imageView, layoutParams2);
        // A non-empty value is passed with the label and a comma to g_2.l to form the description;
        // a null or empty value leaves the description as the label alone.
        if (value != null && !value.isEmpty()) {
            label = android.support.v4.media.g_2.l(label, "，", value);
        }
        createHorizontalLayout.setContentDescription(label);
        // list_selector_background gives the press highlight, and the listener is set on the whole
        // row rather than one child.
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
        // The scan button is always added and the address book button only with withAddressBook,
        // so the row holds one or two 40dp icons.
        LinearLayout actions = ViewUtils.createHorizontalLayout(activity);
        actions.addView(createActionIcon(activity, R.drawable.ic_wallet_g_camera, "扫码", new WalletNavClickListener(activity, 1)));
        if (withAddressBook) {
            actions.addView(createActionIcon(activity, R.drawable.ic_wallet_g_list, "地址簿", new WalletNavClickListener(activity, 0)));
        }
        return actions;
    }

    /**
     * Each icon is a 40dp square with 8dp padding, tinted with the accent colour and given a
     * selectable background for press feedback.
     */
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
        // ZXing returns null when the request code is not its scan request, which is how the
        // caller learns the result belongs to something else.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            return false;
        }
        String contents = result.getContents();
        // A cancelled scan leaves contents null: nothing else happens, but true is still returned
        // because the result was the scan's.
        if (contents != null) {
            // Whitespace around the scanned text is trimmed before validation; an invalid address
            // only shows a toast and the callback is not called.
            String address = contents.trim();
            if (AddressValidator.isValidTronAddress(address)) {
                callback.onValue(address);
            } else {
                ToastUtil.toastShortMessage("未识别到有效的 TRON 地址");
            }
        }
        return true;
    }

    /**
     * Builds the empty-list state: a 72dp tinted tile holding a 36dp icon, the message 14dp below
     * it, and, when actionButton is non-null, that button at 200 by 50dp another 14dp below.
     */
    public static LinearLayout buildEmptyView(Context context, String message, View actionButton) {
        LinearLayout layout = ViewUtils.createVerticalLayout(context);
        // The tile, text and button share one centre line.
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, ViewUtils.dpToPx(context, 48), 0, ViewUtils.dpToPx(context, 24));
        int tintColor = ContextCompat.getColor(context, R.color.wallet_accent);
        FrameLayout iconContainer = new FrameLayout(context);
        // The tile background and the icon both derive from the accent colour, at 0.12 and 0.7
        // alpha through ViewUtils.withAlpha, with an 18dp corner radius.
        iconContainer.setBackground(ViewUtils.createRoundedBackground(ViewUtils.withAlpha(tintColor, 0.12f), ViewUtils.dpToPx(context, 18)));
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_wallet_trade_orders);
        iconView.setColorFilter(ViewUtils.withAlpha(tintColor, 0.7f));
        iconContainer.addView(iconView, new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 36), ViewUtils.dpToPx(context, 36), Gravity.CENTER));
        layout.addView(iconContainer, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 72), ViewUtils.dpToPx(context, 72)));
        TextView textView = ViewUtils.createTextView(context, message, 15.0f, R.color.wallet_muted);
        // A message that wraps stays centred line by line.
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ViewUtils.dpToPx(context, 14);
        layout.addView(textView, textParams);
        if (actionButton != null) {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 200), ViewUtils.dpToPx(context, 50));
            buttonParams.topMargin = ViewUtils.dpToPx(context, 14);
            layout.addView(actionButton, buttonParams);
        }
        return layout;
    }

    /**
     * Builds a 32dp high chip whose text is the title followed by ▾. When selected, the text uses
     * the accent colour over the accent at 0.12 alpha; otherwise the subtext colour over the card
     * colour, both with 8dp corners.
     */
    public static TextView createFilterChip(WalletTradeActivity activity, String title, boolean selected, View.OnClickListener listener) {
        TextView button = ViewUtils.createTextView(activity, android.support.v4.media.g_2.k(title, " ▾"), 14.0f, selected ? R.color.wallet_accent : R.color.wallet_subtext);
        button.setGravity(Gravity.CENTER);
        int horizontalPadding = ViewUtils.dpToPx(activity, 12);
        button.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        button.setBackground(ViewUtils.createRoundedBackground(selected ? ViewUtils.withAlpha(ContextCompat.getColor(activity, R.color.wallet_accent), 0.12f) : ContextCompat.getColor(activity, R.color.wallet_card), ViewUtils.dpToPx(activity, 8)));
        // The selected state is stored on the view itself, so selectors and accessibility services
        // can read it.
        button.setSelected(selected);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(activity, 32)));
        return button;
    }

    /**
     * Builds the loading state: a 28dp indeterminate spinner with 加载中 10dp below it, centred
     * horizontally with 40dp above.
     */
    public static LinearLayout createLoadingView(Context context) {
        LinearLayout layout = ViewUtils.createVerticalLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, ViewUtils.dpToPx(context, 40), 0, ViewUtils.dpToPx(context, 24));
        ProgressBar indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        layout.addView(indicator, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 28), ViewUtils.dpToPx(context, 28)));
        TextView label = ViewUtils.createTextView(context, "加载中", 15.0f, R.color.wallet_muted);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = ViewUtils.dpToPx(context, 10);
        layout.addView(label, labelParams);
        return layout;
    }

    /**
     * Builds a square payment method tile of sizeDp: ALIPAY shows 支 in bold white, WECHAT and
     * every other type an icon, each type on its own background colour. Sizes scale with sizeDp:
     * for 20 the corner radius is round(5.4) = 5dp, the text size round(11.0) = 11 and the icon
     * round(12.4) = 12dp.
     */
    public static FrameLayout createPaymentMethodIcon(int sizeDp, String type, Context context) {
        FrameLayout container = new FrameLayout(context);
        int backgroundColor;
        if ("ALIPAY".equals(type)) {
            backgroundColor = -15304705;
        } else if ("WECHAT".equals(type)) {
            backgroundColor = -16268960;
        } else {
            backgroundColor = -13397780;
        }
        container.setBackground(ViewUtils.createRoundedBackground(backgroundColor, ViewUtils.dpToPx(context, Math.round(sizeDp * 0.27f))));
        if ("ALIPAY".equals(type)) {
            TextView text = ViewUtils.createTextView(context, "支", Math.round(sizeDp * 0.55f), android.R.color.white);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setGravity(Gravity.CENTER);
            text.setIncludeFontPadding(false);
            // The text fills the tile, so the glyph is centred within the whole tile.
            container.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            ImageView icon = new ImageView(context);
            icon.setImageResource("WECHAT".equals(type) ? R.drawable.ic_wallet_method_chat : R.drawable.ic_wallet_method_card);
            int iconSize = ViewUtils.dpToPx(context, Math.round(sizeDp * 0.62f));
            container.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        }
        // The tile is announced with paymentMethodLabel's text for the type, since the glyph or
        // image carries no description of its own.
        container.setContentDescription(android.support.v4.media.c_2.paymentMethodLabel(type));
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, sizeDp), ViewUtils.dpToPx(context, sizeDp)));
        return container;
    }

    /**
     * Builds one order list row from an order object. The role field picks the variant: BUYER
     * gives the 卖 flag, the action 购买 and the label 商户; SELLER gives 买 on a different colour, 出售
     * and 买家; any other or missing role gives a blank flag without background, the action 订单 and
     * no counterpart label.
     */
    public static LinearLayout createOrderRow(Context context, JsonObject order, View.OnClickListener listener) {
        LinearLayout row = ViewUtils.createHorizontalLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 10), ViewUtils.dpToPx(context, 14), ViewUtils.dpToPx(context, 10));
        String role = JsonHelper.getString(order, "role");
        if (role == null) {
            role = "";
        }
        // sellOrder is true for either known role, BUYER or SELLER, and false otherwise.
        boolean sellOrder = role.equals("BUYER") || role.equals("SELLER");
        String sellLabel = role.equals("BUYER") ? "商户" : "买家";
        TextView actionFlag = ViewUtils.createTextView(context, role.equals("BUYER") ? "卖" : "买", 13.0f, android.R.color.white);
        ViewUtils.setMediumTypeface(actionFlag);
        actionFlag.setGravity(Gravity.CENTER);
        actionFlag.setIncludeFontPadding(false);
        if (sellOrder) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(role.equals("BUYER") ? -27392 : -13318311);
            actionFlag.setBackground(circle);
        } else {
            actionFlag.setText("");
        }
        row.addView(actionFlag, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 30), ViewUtils.dpToPx(context, 30)));
        LinearLayout textColumn = ViewUtils.createVerticalLayout(context);
        // For role SELLER the primary line reads 出售, the formatted amount and C; a missing amount
        // is formatted from an empty string.
        String actionType = !sellOrder ? "订单" : role.equals("BUYER") ? "购买" : "出售";
        String amountText = JsonHelper.getString(order, "amount");
        String amount = android.support.v4.media.c_2.formatAmount(amountText != null ? amountText : "");
        TextView primaryText = ViewUtils.createTextView(context, actionType + " " + amount + " C", 16.0f, R.color.wallet_text);
        primaryText.setSingleLine(true);
        String createdAt = android.support.v4.media.c_2.formatIsoTimeShort(JsonHelper.getString(order, "createdAt"));
        TextView secondaryText = ViewUtils.createTextView(context, sellOrder ? android.support.v4.media.g_2.l(sellLabel, " · ", createdAt) : createdAt, 13.0f, R.color.wallet_muted);
        secondaryText.setSingleLine(true);
        textColumn.addView(primaryText);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.topMargin = ViewUtils.dpToPx(context, 2);
        textColumn.addView(secondaryText, subParams);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textParams.leftMargin = ViewUtils.dpToPx(context, 12);
        row.addView(textColumn, textParams);
        LinearLayout amountColumn = ViewUtils.createVerticalLayout(context);
        // The amount and status align to the end edge.
        amountColumn.setGravity(Gravity.END);
        // The same formatted amount is repeated with a ¥ prefix; the tnum font feature selects
        // tabular digits so amounts line up across rows.
        TextView amountText2 = ViewUtils.createTextView(context, "¥" + amount, 16.0f, R.color.wallet_text);
        amountText2.setFontFeatureSettings("tnum");
        amountText2.setSingleLine(true);
        amountColumn.addView(amountText2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String status = android.support.v4.media.c_2.orderStatusLabel(order);
        TextView statusText = ViewUtils.createTextView(context, status, 13.0f, R.color.wallet_muted);
        statusText.setSingleLine(true);
        // The status takes the same colour as the BUYER flag when needsUserAction holds or the
        // appeal status is OPEN.
        if (android.support.v4.media.c_2.needsUserAction(order) || "OPEN".equals(JsonHelper.getString(order, "appealStatus"))) {
            statusText.setTextColor(-27392);
        }
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = ViewUtils.dpToPx(context, 2);
        amountColumn.addView(statusText, statusParams);
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        amountParams.leftMargin = ViewUtils.dpToPx(context, 12);
        row.addView(amountColumn, amountParams);
        ImageView chevron = new ImageView(context);
        chevron.setImageResource(R.drawable.ic_wallet_g_chevron);
        chevron.setColorFilter(ContextCompat.getColor(context, R.color.wallet_muted));
        LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 14), ViewUtils.dpToPx(context, 14));
        chevronParams.leftMargin = ViewUtils.dpToPx(context, 12);
        row.addView(chevron, chevronParams);
        // The description joins the primary text, the counterpart label for a known role and the
        // status, separated by ，.
        String description = sellOrder ? primaryText.getText() + "，" + sellLabel : String.valueOf(primaryText.getText());
        row.setContentDescription(description + "，" + status);
        row.setOnClickListener(listener);
        row.setBackgroundResource(android.R.drawable.list_selector_background);
        return row;
    }

    /**
     * Builds a circular 卖 badge of sizeDp with text at 0.45 of that size: for 30 it is round(13.5)
     * = 14. It is hidden from accessibility, so the view around it has to describe it.
     */
    public static TextView createSellBadge(Context context, int sizeDp) {
        TextView badge = ViewUtils.createTextView(context, "卖", Math.round(sizeDp * 0.45f), android.R.color.white);
        ViewUtils.setMediumTypeface(badge);
        badge.setGravity(Gravity.CENTER);
        badge.setIncludeFontPadding(false);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(-27392);
        badge.setBackground(circle);
        badge.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        badge.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, sizeDp), ViewUtils.dpToPx(context, sizeDp)));
        return badge;
    }

    /**
     * Adds the trade tab bar to a WalletPayActivity, but only when the launching intent has
     * wq_trade_as_tab set to true and at least one entry in WalletTabs.tabs is selected.
     */
    public static void addTradeTabBar(WalletPayActivity activity) {
        if (!activity.getIntent().getBooleanExtra("wq_trade_as_tab", false)) {
            return;
        }
        FrameLayout barLayout = null;
        Iterator<WalletPayState> iterator = WalletTabs.tabs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            // The bar is only built when at least one tab is enabled
            if (iterator.next().selected) {
                // Built at the first selected entry, after which the loop breaks, so at most one
                // bar is created however many entries are selected.
                FrameLayout root = new FrameLayout(activity);
                root.setBackgroundColor(activity.getResources().getColor(R.color.wq_tg_bar));
                LinearLayout bar = new LinearLayout(activity);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                bar.setPadding(ScreenUtil.dip2px(8.0f), 0, ScreenUtil.dip2px(8.0f), 0);
                // The 56dp bar and the 1px divider both sit at the root's top edge, so the divider
                // is drawn over the bar's top.
                root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(56.0f)));
                View divider = new View(activity);
                divider.setBackgroundColor(activity.getResources().getColor(R.color.main_navigation_divider));
                root.addView(divider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
                WalletPayTask task = new WalletPayTask(activity, bar, 0);
                // The WalletPayTask built over the bar is handed to a ViewAttachListener on the
                // root, tying it to the root being attached to or detached from the window.
                root.addOnAttachStateChangeListener(new ViewAttachListener(task, 0));
                WalletTabs.renderTabs(activity, bar);
                barLayout = root;
                break;
            }
        }
        // Without a bar nothing changes; otherwise the bar is appended to refreshLayout's parent,
        // which must be a ViewGroup or the cast throws.
        if (barLayout == null) {
            return;
        }
        ((ViewGroup) activity.refreshLayout.getParent()).addView(barLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.wq_tg_bar));
        // The title bar's left group is made invisible, so it keeps its space, and animateFinish
        // is set on the activity.
        activity.titleBar.getLeftGroup().setVisibility(View.INVISIBLE);
        activity.animateFinish = true;
    }

    /**
     * Builds a row of equally wide 42dp tab cells, one per title. The cell at index selected gets
     * the main text colour, a medium typeface and a 28 by 2dp accent indicator at its bottom
     * centre, the others the muted colour; each cell's click goes to a HomeActionClickListener
     * given its index, the selected index and listener.
     */
    public static LinearLayout createTabBar(WalletBaseActivity activity, String[] tabs, int selected, PageSelectListener listener) {
        LinearLayout row = ViewUtils.createHorizontalLayout(activity);
        // A selected index outside tabs leaves every cell unselected.
        for (int i = 0; i < tabs.length; i++) {
            boolean selected2 = i == selected;
            FrameLayout cell = new FrameLayout(activity);
            TextView button = ViewUtils.createTextView(activity, tabs[i], 16.0f, selected2 ? R.color.wallet_text : R.color.wallet_muted);
            if (selected2) {
                ViewUtils.setMediumTypeface(button);
            }
            button.setGravity(Gravity.CENTER);
            cell.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (selected2) {
                View indicator = new View(activity);
                indicator.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(activity, R.color.wallet_accent), ViewUtils.dpToPx(activity, 1)));
                cell.addView(indicator, new FrameLayout.LayoutParams(ViewUtils.dpToPx(activity, 28), ViewUtils.dpToPx(activity, 2), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
            }
            cell.setSelected(selected2);
            cell.setContentDescription(tabs[i]);
            cell.setOnClickListener(new HomeActionClickListener(i, selected, listener, 1));
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(activity, 42), 1.0f));
        }
        return row;
    }

    /**
     * Covers the title with a 180 by 34dp segmented control for 交易区 and 汇兑区, starting at
     * selectedSegment, whose changes go to a WalletDispatcher. The original title is made
     * invisible rather than gone, so the title bar keeps its layout.
     */
    public static void addSegmentedTitle(WalletPayActivity activity, int selectedSegment) {
        ViewGroup titleParent = (ViewGroup) activity.titleBar.getMiddleTitle().getParent();
        activity.titleBar.getMiddleTitle().setVisibility(View.INVISIBLE);
        WalletUi$Segmented segmented = new WalletUi$Segmented(activity, "交易区", "汇兑区");
        segmented.setSelected(selectedSegment);
        segmented.setOnChange(new WalletDispatcher(segmented, selectedSegment, activity, 5));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(activity, 180), ViewUtils.dpToPx(activity, 34));
        // The rule only takes effect when the title's
        // parent is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The control is added last to the title's own parent, so it is drawn above the hidden
        // title.
        titleParent.addView(segmented, params);
    }
}
