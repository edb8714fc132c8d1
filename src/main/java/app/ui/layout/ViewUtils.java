package app.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import com.calviro.im.wallet.ui.WalletUi$Segmented;

import app.wallet.handlers.ClearButtonEditText;

import java.util.List;

/**
 * The wallet's screens and dialogs are built in code; these are their shared parts. Levels used for
 * colours, banners and tags: 1 information, 2 warning, 3 error, 4 success, anything else neutral.
 */
public final class ViewUtils {

    /** The one progress dialog shown at a time. */
    public static Dialog progressDialog;

    private ViewUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int withAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static int getStatusColor(Context context, int level) {
        switch (level) {
            case 1:
                return ContextCompat.getColor(context, R.color.wallet_accent);
            case 2:
                return ContextCompat.getColor(context, R.color.wallet_warn);
            case 3:
                return ContextCompat.getColor(context, R.color.wallet_error);
            case 4:
                return ContextCompat.getColor(context, R.color.wallet_good);
            default:
                return ContextCompat.getColor(context, R.color.wallet_muted);
        }
    }

    public static LinearLayout.LayoutParams matchWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static GradientDrawable createRoundedBackground(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /** The platform's ripple/highlight for touchable rows. */
    public static Drawable selectableBackground(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static LinearLayout createHorizontalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /** A white rounded card that stacks its children. */
    public static LinearLayout createCard(Context context) {
        LinearLayout card = createVerticalLayout(context);
        card.setBackground(createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_card), dpToPx(context, 14)));
        return card;
    }

    /** Text in sp with the colour resource {@code colorRes}. */
    public static TextView createTextView(Context context, CharSequence text, float sizeSp, int colorRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        return view;
    }

    public static TextView createCaptionText(Context context, String text) {
        TextView view = createTextView(context, text, 13f, R.color.wallet_muted);
        view.setLineSpacing(dpToPx(context, 2), 1f);
        return view;
    }

    public static void setMediumTypeface(TextView view) {
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void applyEmphasis(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }

    /** Digits of equal width, so amounts and countdowns don't jump while they change. */
    public static void lockNumberFont(TextView view) {
        view.setFontFeatureSettings("tnum");
    }

    /** Large amounts shrink to fit one line, starting at {@code maxSp}. */
    public static void setAutoSizeText(TextView view, float maxSp) {
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxSp);
        view.setAutoSizeTextTypeUniformWithConfiguration(12, Math.max(13, Math.round(maxSp)), 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public static void setEnabledWithAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.45f);
    }

    /** Adds the view below the others with a small top gap. */
    public static void addPaddedView(LinearLayout parent, View child) {
        // The child gets a padded holder of its own, so that hiding the child's parent
        // (WalletPasswordActivity.setVisibleFor) hides only the holder.
        FrameLayout holder = new FrameLayout(parent.getContext());
        holder.setPadding(0, dpToPx(parent.getContext(), 8), 0, 0);
        holder.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(holder, matchWidthParams());
    }

    /** A label on the left, a value on the right; {@code valueColor} 0 keeps the normal text colour. */
    public static LinearLayout createKeyValueRow(Context context, String key, String value, int valueColor, boolean bold) {
        LinearLayout row = createHorizontalLayout(context);
        row.setGravity(Gravity.TOP);
        int padding = dpToPx(context, 14);
        row.setPadding(padding, dpToPx(context, 12), padding, dpToPx(context, 12));
        TextView keyView = createTextView(context, key, 14f, R.color.wallet_muted);
        row.addView(keyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView valueView = createTextView(context, value == null ? "" : value, 14f, R.color.wallet_text);
        if (valueColor != 0) {
            valueView.setTextColor(valueColor);
        }
        if (bold) {
            setMediumTypeface(valueView);
        }
        valueView.setGravity(Gravity.END);
        valueView.setTextIsSelectable(true);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        valueParams.leftMargin = dpToPx(context, 16);
        row.addView(valueView, valueParams);
        return row;
    }

    /** A row that shows a longer text over several lines. */
    public static LinearLayout createMultiLineRow(Context context, String text) {
        LinearLayout row = createVerticalLayout(context);
        int padding = dpToPx(context, 14);
        row.setPadding(padding, dpToPx(context, 12), padding, dpToPx(context, 12));
        TextView view = createTextView(context, text, 14f, R.color.wallet_text);
        view.setLineSpacing(dpToPx(context, 2), 1f);
        row.addView(view, matchWidthParams());
        return row;
    }

    /** A card holding the views one under the other, with hairlines between them indented by {@code insetDp}. */
    public static LinearLayout createDividedList(Context context, int insetDp, List<? extends View> views) {
        LinearLayout card = createCard(context);
        boolean first = true;
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (!first) {
                View divider = new View(context);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.wallet_soft));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(context, 0.5f)));
                params.leftMargin = dpToPx(context, insetDp);
                card.addView(divider, params);
            }
            card.addView(view, matchWidthParams());
            first = false;
        }
        return card;
    }

    public static LinearLayout createDividedLayout(Context context, View... views) {
        return createDividedList(context, 16, java.util.Arrays.asList(views));
    }

    /** An optional title above the content and an optional note below it. */
    public static LinearLayout createLabeledView(Context context, String title, View content, String footer) {
        LinearLayout section = createVerticalLayout(context);
        int side = dpToPx(context, 4);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = createTextView(context, title, 13f, R.color.wallet_muted);
            titleView.setPadding(side, 0, side, dpToPx(context, 8));
            section.addView(titleView, matchWidthParams());
        }
        if (content != null) {
            section.addView(content, matchWidthParams());
        }
        if (!TextUtils.isEmpty(footer)) {
            TextView footerView = createCaptionText(context, footer);
            footerView.setPadding(side, dpToPx(context, 8), side, 0);
            section.addView(footerView, matchWidthParams());
        }
        return section;
    }

    /** A tinted banner with a coloured edge: level 1 information, 2 warning, 3 error, 4 success. */
    public static TextView createNoticeBanner(int level, String text, Context context) {
        int color = getStatusColor(context, level);
        TextView banner = createTextView(context, text, 13f, R.color.wallet_text);
        banner.setTextColor(color);
        banner.setLineSpacing(dpToPx(context, 2), 1f);
        int padding = dpToPx(context, 12);
        banner.setPadding(padding, dpToPx(context, 10), padding, dpToPx(context, 10));
        GradientDrawable background = createRoundedBackground(withAlpha(color, 0.1f), dpToPx(context, 10));
        background.setStroke(Math.max(1, dpToPx(context, 0.5f)), withAlpha(color, 0.35f));
        banner.setBackground(background);
        return banner;
    }

    /** A small rounded label in the level's colour. */
    public static TextView createTag(int level, String text, Context context) {
        int color = getStatusColor(context, level);
        TextView tag = new TextView(context);
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tag.setTextColor(color);
        tag.setSingleLine(true);
        tag.setPadding(dpToPx(context, 8), dpToPx(context, 2), dpToPx(context, 8), dpToPx(context, 2));
        tag.setBackground(createRoundedBackground(withAlpha(color, 0.12f), dpToPx(context, 10)));
        return tag;
    }

    /** A round tinted badge with the icon in the middle; {@code sizeDp} is its diameter. */
    public static FrameLayout createCircleIcon(Context context, int iconRes, int color, int sizeDp) {
        FrameLayout container = new FrameLayout(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(withAlpha(color, 0.12f));
        container.setBackground(circle);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setColorFilter(color);
        int iconSize = dpToPx(context, Math.round(sizeDp * 0.5f));
        container.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        container.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, sizeDp), dpToPx(context, sizeDp)));
        return container;
    }

    /** The user's picture, or the first letter of the name on a coloured circle while none loads. */
    public static FrameLayout createAvatar(Context context, String url, String name, int sizeDp, int backgroundColor) {
        FrameLayout container = new FrameLayout(context);
        container.setBackground(createRoundedBackground(backgroundColor, dpToPx(context, Math.round(sizeDp * 0.27f))));
        String initial = TextUtils.isEmpty(name) ? "?" : name.trim().isEmpty() ? "?" : name.trim().substring(0, name.trim().offsetByCodePoints(0, 1));
        TextView letter = new TextView(context);
        letter.setText(initial);
        letter.setTextColor(Color.WHITE);
        letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(12, sizeDp * 0.4f));
        letter.setGravity(Gravity.CENTER);
        container.addView(letter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "https://", 0, 8)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setClipToOutline(true);
            image.setBackground(createRoundedBackground(Color.TRANSPARENT, dpToPx(context, Math.round(sizeDp * 0.27f))));
            container.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
                Glide.with(context).load(url).into(image);
            }
        }
        return container;
    }

    /** The round mark of an asset: "U" for USDT, "C" for the platform coin 57C. */
    public static FrameLayout createAssetIcon(Context context, boolean usdt, int sizeDp) {
        int color = ContextCompat.getColor(context, usdt ? R.color.wallet_good : R.color.wallet_accent);
        FrameLayout icon = createAvatar(context, null, usdt ? "U" : "C", sizeDp, color);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        icon.setBackground(circle);
        icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, sizeDp), dpToPx(context, sizeDp)));
        return icon;
    }

    /**
     * A picked picture in a rounded frame of widthDp x heightDp: the thumbnail when there is one,
     * else the placeholder icon ({@code iconRes} tinted {@code iconColor}, {@code iconSizeDp}; 0 for
     * none). A status icon ({@code overlayIcon}, 0 for none) sits in the middle when there is no
     * thumbnail and in the corner over one; a spinner covers it while uploading.
     */
    public static FrameLayout createImagePreview(Context context, Bitmap thumbnail, int iconRes, int iconColor, int iconSizeDp,
            boolean uploading, int overlayIcon, int overlayColor, int widthDp, int heightDp, int radiusDp) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_page), dpToPx(context, radiusDp)));
        frame.setClipToOutline(true);
        frame.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, widthDp), dpToPx(context, heightDp)));
        if (thumbnail != null) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(thumbnail);
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (iconRes != 0) {
            ImageView placeholder = new ImageView(context);
            placeholder.setImageResource(iconRes);
            placeholder.setColorFilter(iconColor);
            int size = dpToPx(context, iconSizeDp);
            frame.addView(placeholder, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        if (overlayIcon != 0) {
            ImageView status = new ImageView(context);
            status.setImageResource(overlayIcon);
            status.setColorFilter(overlayColor);
            if (thumbnail == null) {
                int size = dpToPx(context, 28);
                frame.addView(status, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            } else {
                int size = dpToPx(context, 22);
                int padding = dpToPx(context, 3);
                status.setPadding(padding, padding, padding, padding);
                GradientDrawable badge = new GradientDrawable();
                badge.setShape(GradientDrawable.OVAL);
                badge.setColor(Color.WHITE);
                status.setBackground(badge);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
                params.setMargins(0, 0, padding, padding);
                frame.addView(status, params);
            }
        }
        if (uploading) {
            FrameLayout cover = new FrameLayout(context);
            cover.setBackgroundColor(withAlpha(Color.BLACK, 0.35f));
            int size = dpToPx(context, 24);
            cover.addView(new ProgressBar(context), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }

    /** A touchable row: icon badge, title, a muted value and a chevron. */
    public static LinearLayout createArrowRow(Context context, String title, String value, int iconRes, int iconColor,
            View.OnClickListener listener) {
        LinearLayout row = createHorizontalLayout(context);
        int padding = dpToPx(context, 14);
        row.setPadding(padding, dpToPx(context, 12), padding, dpToPx(context, 12));
        row.setMinimumHeight(dpToPx(context, 52));
        if (iconRes != 0) {
            FrameLayout icon = createCircleIcon(context, iconRes, iconColor, 32);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(context, 32), dpToPx(context, 32));
            iconParams.rightMargin = dpToPx(context, 12);
            row.addView(icon, iconParams);
        }
        TextView titleView = createTextView(context, title, 15f, R.color.wallet_text);
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!TextUtils.isEmpty(value)) {
            TextView valueView = createTextView(context, value, 14f, R.color.wallet_muted);
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView chevron = createTextView(context, "›", 20f, R.color.wallet_muted);
        chevron.setPadding(dpToPx(context, 8), 0, 0, 0);
        row.addView(chevron);
        if (listener != null) {
            row.setOnClickListener(listener);
            row.setBackground(selectableBackground(context));
        }
        return row;
    }

    /** The big filled button of a screen. */
    public static Button createPrimaryButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        button.setTextColor(Color.WHITE);
        setMediumTypeface(button);
        button.setMinHeight(dpToPx(context, 48));
        button.setBackground(createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_accent), dpToPx(context, 12)));
        button.setOnClickListener(listener);
        return button;
    }

    /** A secondary button: card-coloured with accent text. */
    public static Button createCardButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        button.setTextColor(ContextCompat.getColor(context, R.color.wallet_accent));
        button.setMinHeight(dpToPx(context, 46));
        GradientDrawable background = createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_card), dpToPx(context, 12));
        background.setStroke(Math.max(1, dpToPx(context, 0.5f)), ContextCompat.getColor(context, R.color.wallet_soft));
        button.setBackground(background);
        button.setOnClickListener(listener);
        return button;
    }

    /** Accent text that acts as a link. */
    public static TextView createLinkButton(Context context, String text, View.OnClickListener listener) {
        TextView view = createTextView(context, text, 14f, R.color.wallet_accent);
        int padding = dpToPx(context, 6);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener);
        view.setBackground(selectableBackground(context));
        return view;
    }

    /** A plain text field; the hint shows while it is empty. */
    public static ClearButtonEditText createEditText(int inputType, String hint, Context context) {
        ClearButtonEditText field = new ClearButtonEditText(context);
        field.setInputType(inputType);
        field.setHint(hint);
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        field.setTextColor(ContextCompat.getColor(context, R.color.wallet_text));
        field.setHintTextColor(ContextCompat.getColor(context, R.color.wallet_muted));
        field.setBackground(null);
        field.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        field.setPadding(0, dpToPx(context, 12), 0, dpToPx(context, 12));
        field.clearButtonEnabled = true;
        return field;
    }

    /** A decimal amount field. */
    public static ClearButtonEditText createAmountInput(Context context) {
        ClearButtonEditText field = createEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "0.00", context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        setMediumTypeface(field);
        lockNumberFont(field);
        return field;
    }

    /**
     * A field for a 6-digit code or payment password; {@code secret} hides the digits.
     */
    public static ClearButtonEditText createCodeInput(Context context, String hint, boolean secret) {
        ClearButtonEditText field = createEditText(secret
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_NUMBER, hint, context);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        lockNumberFont(field);
        return field;
    }

    /** An input inside a padded row, with an optional label before it and a view after it. */
    public static LinearLayout createEditRow(Context context, EditText field, String label, View trailing) {
        LinearLayout row = createHorizontalLayout(context);
        int padding = dpToPx(context, 14);
        row.setPadding(padding, 0, padding, 0);
        row.setMinimumHeight(dpToPx(context, 52));
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = createTextView(context, label, 15f, R.color.wallet_text);
            // Callers find the label by this tag to change its text (the red packet form's 总金额 / 单个金额).
            labelView.setTag("title");
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = dpToPx(context, 12);
            row.addView(labelView, labelParams);
        }
        row.addView(field, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (trailing != null) {
            LinearLayout.LayoutParams trailingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trailingParams.leftMargin = dpToPx(context, 8);
            row.addView(trailing, trailingParams);
        }
        return row;
    }

    /** An amount field with its unit after it, on a card. */
    public static LinearLayout createInputRow(Context context, EditText field, TextView suffix) {
        return createDividedLayout(context, createEditRow(context, field, null, suffix));
    }

    public static LinearLayout createSegmentedRow(Context context, WalletUi$Segmented segmented) {
        LinearLayout row = createHorizontalLayout(context);
        row.addView(segmented, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return row;
    }

    /** A big amount with a caption under it, centred. */
    public static LinearLayout createAmountHeader(Context context, String amount, String caption) {
        LinearLayout header = createVerticalLayout(context);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setPadding(0, dpToPx(context, 16), 0, dpToPx(context, 16));
        TextView amountView = createTextView(context, amount, 34f, R.color.wallet_text);
        setMediumTypeface(amountView);
        lockNumberFont(amountView);
        amountView.setGravity(Gravity.CENTER);
        header.addView(amountView, matchWidthParams());
        if (!TextUtils.isEmpty(caption)) {
            TextView captionView = createTextView(context, caption, 13f, R.color.wallet_muted);
            captionView.setGravity(Gravity.CENTER);
            header.addView(captionView, matchWidthParams());
        }
        return header;
    }

    public static void clearEditText(EditText field) {
        if (field != null && field.getText() != null) {
            field.getText().clear();
        }
    }

    public static void hideKeyboard(View view) {
        // A form's fields don't exist before its first build (WalletReceivingMethodsActivity.onHide).
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public static void showToast(String message) {
        ToastUtil.toastShortMessage(message);
    }

    /**
     * A dialog with a message. With a {@code confirmText} it has that button and a cancel button;
     * without one it has a single OK button. {@code onConfirm} runs on the confirming button.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String confirmText,
            Runnable onConfirm) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, (dialog, which) -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        if (!TextUtils.isEmpty(confirmText)) {
            builder.setNegativeButton("取消", null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** Shows a modal spinner with an optional text; it replaces one that is still showing. */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Dialog dialog = new Dialog(context);
        LinearLayout content = createHorizontalLayout(context);
        int padding = dpToPx(context, 20);
        content.setPadding(padding, padding, padding, padding);
        content.setBackground(createRoundedBackground(Color.WHITE, dpToPx(context, 12)));
        content.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.DKGRAY);
            text.setPadding(dpToPx(context, 12), 0, 0, 0);
            content.addView(text);
        }
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        progressDialog = dialog;
        dialog.show();
    }

    public static void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window went away with its activity.
            }
        }
    }
}
