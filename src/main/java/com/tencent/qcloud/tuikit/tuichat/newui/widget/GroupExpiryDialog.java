/*
 * Builds a dialog from an inflated layout that back-press and outside touch cannot close, then
 * lets callers fill it through chained setters that each return the same dialog. The title,
 * message and group ID setters overwrite earlier values. Each button call appends a button, with a
 * divider before it from the second call on. The copy link for the group ID goes through
 * ClickActionDispatcher kind 2 back into copyGroupIdToClipboard. Callers that want back-press or
 * outside-touch closing must call dismissible, because the constructor turns both off.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.R;

/**
 * Group expiry dialog with title, message, optional copyable group ID and a row or column of buttons.
 */
public class GroupExpiryDialog extends Dialog {
    /**
     * The constructor looks these views up once in the inflated layout, and every setter reuses
     * them.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final View groupIdBox;
    private final TextView groupIdView;
    private final TextView copyView;
    private final LinearLayout buttons;

    public GroupExpiryDialog(@NonNull Context context) {
        super(context, R.style.DefaultDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(com.tencent.qcloud.tuikit.tuichat.R.layout.group_expiry_dialog_new, null, false);
        titleView = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_title);
        messageView = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_message);
        groupIdBox = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_group_id_box);
        groupIdView = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_group_id);
        copyView = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_copy);
        buttons = root.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.expiry_dialog_buttons);
        setContentView(root);
        // The dialog starts fully modal; dismissible() is the only shown way to undo this.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public GroupExpiryDialog title(String title, boolean destructive) {
        titleView.setText(title);
        // destructive picks the tuichat destructive color; otherwise the timcommon text color is
        // used.
        titleView.setTextColor(color(destructive ? com.tencent.qcloud.tuikit.tuichat.R.color.group_expiry_destructive
                : R.color.wq_tg_text));
        return this;
    }

    public GroupExpiryDialog message(String message) {
        messageView.setText(message);
        // A null or empty message hides the view so it takes no space; a later non-empty message
        // shows it again.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public GroupExpiryDialog groupId(@Nullable String groupId) {
        // A null or empty ID hides the whole box but leaves any earlier ID text and copy listener
        // in place, unseen.
        if (TextUtils.isEmpty(groupId)) {
            groupIdBox.setVisibility(View.GONE);
            return this;
        }
        groupIdBox.setVisibility(View.VISIBLE);
        groupIdView.setText("群 ID：" + groupId);
        copyView.setText("复制");
        // Each call replaces the copy listener, so the copied ID always matches the most recent
        // non-empty groupId call.
        copyView.setOnClickListener(new ClickActionDispatcher(this, groupId, 2));
        return this;
    }

    public GroupExpiryDialog button(String text, boolean destructive, boolean vertical, View.OnClickListener listener) {
        // Every call resets the row orientation, so the last button's vertical flag sets the
        // layout of the whole row, while earlier buttons and dividers keep the layout params they
        // were added with.
        buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // A divider goes before every button except the first, so n buttons get n−1 dividers.
        if (buttons.getChildCount() > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(color(R.color.dialog_line_bg));
            // ScreenUtil rounds half a dp to pixels; the max keeps the line at least one pixel
            // wide on screens where it would round to 0.
            int size = Math.max(1, ScreenUtil.dip2px(0.5f));
            LinearLayout.LayoutParams dividerParams = vertical
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                    : new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
            buttons.addView(divider, dividerParams);
        }
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(17);
        button.setTextColor(color(destructive ? com.tencent.qcloud.tuikit.tuichat.R.color.group_expiry_destructive
                : R.color.wq_tg_accent));
        if (destructive) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        TypedValue value = new TypedValue();
        // The theme's selectable background is used only when the attribute resolves to a real
        // resource; otherwise the button gets no background.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            button.setBackgroundResource(value.resourceId);
        }
        button.setOnClickListener(listener);
        int height = ScreenUtil.dip2px(46);
        LinearLayout.LayoutParams params = vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                : new LinearLayout.LayoutParams(0, height, 1f);
        buttons.addView(button, params);
        return this;
    }

    public GroupExpiryDialog dismissible() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        return this;
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Reached only through ClickActionDispatcher kind 2. With no clipboard service it returns
     * without changing the link text or showing a toast. On success the link keeps its copied
     * label until groupId is called again.
     */
    void copyGroupIdToClipboard(String groupId, View view) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("群 ID", groupId));
        copyView.setText("已复制");
        ToastUtil.toastShortMessage("复制成功");
    }
}
