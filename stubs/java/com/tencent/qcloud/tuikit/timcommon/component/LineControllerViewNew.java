// Replaces the chat UI kit's settings row (new style): title, content, navigation mark or switch.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LineControllerViewNew extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView noteView;
    private final TextView navView;
    private final WSwitch switchView;
    private boolean masked;

    public LineControllerViewNew(Context context) {
        this(context, null);
    }

    public LineControllerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        setPadding(pad, dp(12), pad, dp(12));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        noteView = new TextView(context);
        noteView.setTextColor(Color.GRAY);
        noteView.setVisibility(GONE);
        addView(noteView);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView);
        navView = new TextView(context);
        navView.setText(" >");
        navView.setTextColor(Color.GRAY);
        addView(navView);
        switchView = new WSwitch(context);
        switchView.setVisibility(GONE);
        switchView.setContentDescription("Switch");
        addView(switchView);
        if (attrs != null) {
            CharSequence title = attr(context, attrs, "name");
            int titleRes = attrRes(context, attrs, "name");
            if (titleRes != 0) title = context.getString(titleRes);
            if (title != null) titleView.setText(title);
            String isSwitch = attr(context, attrs, "isSwitch");
            if ("true".equals(isSwitch)) {
                switchView.setVisibility(VISIBLE);
                navView.setVisibility(GONE);
            }
            String canNav = attr(context, attrs, "canNav");
            if ("false".equals(canNav)) navView.setVisibility(GONE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) { titleView.setText(title); }
    public String getContent() { return contentView.getText().toString(); }
    public void setContent(String content) { contentView.setText(content); }
    public void setCanNav(boolean canNav) { navView.setVisibility(canNav ? VISIBLE : GONE); }

    public WSwitch getSwitchView() { return switchView; }

    public void setChecked(boolean checked) {
        showSwitch();
        switchView.setChecked(checked);
    }

    public void setCheckedSilently(boolean checked) {
        showSwitch();
        switchView.setCheckedSilently(checked);
    }

    public void setCheckListener(WSwitch.OnCheckedChangeListener listener) {
        showSwitch();
        switchView.setOnCheckedChangeListener(listener);
    }

    private void showSwitch() {
        switchView.setVisibility(VISIBLE);
        navView.setVisibility(GONE);
    }

    /** A masked row shows its state but takes no input. */
    public void setMask(boolean mask) {
        masked = mask;
        switchView.setEnabled(!mask);
        setAlpha(mask ? 0.5f : 1f);
    }

    public boolean isMasked() { return masked; }

    public void setSwitchNote(String note) {
        noteView.setText(note);
        noteView.setVisibility(TextUtils.isEmpty(note) ? GONE : VISIBLE);
    }

    /** An app attribute of the row in the layout, by name (app:name, app:isSwitch, app:canNav). */
    static String attr(Context context, AttributeSet attrs, String name) {
        String value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", name);
        return value != null ? value
                : attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), name);
    }

    static int attrRes(Context context, AttributeSet attrs, String name) {
        int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", name, 0);
        return value != 0 ? value
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/" + context.getPackageName(), name, 0);
    }
}
