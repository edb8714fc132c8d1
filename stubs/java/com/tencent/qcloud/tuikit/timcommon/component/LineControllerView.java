// Replaces the chat UI kit's settings row (classic style): title, content and an optional switch.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class LineControllerView extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final Switch switchView;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(32, 24, 32, 24);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        addView(contentView);
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView);
        if (attrs != null) {
            int titleRes = LineControllerViewNew.attrRes(context, attrs, "name");
            String title = titleRes != 0 ? context.getString(titleRes)
                    : LineControllerViewNew.attr(context, attrs, "name");
            if (title != null) titleView.setText(title);
            if ("true".equals(LineControllerViewNew.attr(context, attrs, "isSwitch"))) {
                switchView.setVisibility(VISIBLE);
            }
        }
    }

    public void setTitle(String title) { titleView.setText(title); }
    public String getContent() { return contentView.getText().toString(); }
    public void setContent(String content) { contentView.setText(content); }

    public void setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        switchView.setChecked(checked);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }
}
