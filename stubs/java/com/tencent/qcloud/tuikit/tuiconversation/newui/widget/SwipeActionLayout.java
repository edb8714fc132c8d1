// Replaces the chat UI kit's swipeable row: dragging the row to the left shows its action buttons.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeActionLayout extends FrameLayout {
    public interface OnActionListener {
        void onAction();
    }

    public interface Listener {
        void onSwipeStarted(SwipeActionLayout layout);

        void onSwipeSettled(SwipeActionLayout layout, boolean open);
    }

    public static class Action {
        final String text;
        final int iconRes;
        final int color;
        final int widthDp;
        final OnActionListener listener;

        public Action(String text, int iconRes, int color, int widthDp, OnActionListener listener) {
            this.text = text;
            this.iconRes = iconRes;
            this.color = color;
            this.widthDp = widthDp;
            this.listener = listener;
        }
    }

    private final LinearLayout actionsView;
    private View contentView;
    private Listener listener;
    private Object boundKey;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private boolean open;
    private float downX;
    private float downY;
    private float startTranslation;
    private int actionsWidth;
    private final int touchSlop;

    public SwipeActionLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        actionsView = new LinearLayout(context);
        actionsView.setOrientation(LinearLayout.HORIZONTAL);
        addView(actionsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /** The click on one action button: closes the row and runs the action. */
    public static void b(SwipeActionLayout layout, Action action, View view) {
        layout.setOpen(false, true);
        if (action.listener != null) action.listener.onAction();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setContentView(View view) {
        if (contentView != null) removeView(contentView);
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void setActions(Action[] actions) {
        actionsView.removeAllViews();
        actionsWidth = 0;
        for (Action action : actions) {
            TextView button = new TextView(getContext());
            button.setText(action.text);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(action.color);
            if (action.iconRes != 0) button.setCompoundDrawablesWithIntrinsicBounds(0, action.iconRes, 0, 0);
            int width = dp(action.widthDp);
            actionsWidth += width;
            button.setOnClickListener(v -> b(this, action, v));
            actionsView.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
    }

    public void setListener(Listener listener) { this.listener = listener; }
    public Object getBoundKey() { return boundKey; }
    public void setBoundKey(Object key) { this.boundKey = key; }
    public boolean isDragging() { return dragging; }
    public boolean isOpen() { return open; }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        actionsView.setVisibility(enabled ? VISIBLE : INVISIBLE);
        if (!enabled) setOpen(false, false);
    }

    public void setOpen(boolean open, boolean animate) {
        this.open = open && swipeEnabled;
        if (contentView == null) return;
        float target = this.open ? -actionsWidth : 0;
        if (animate) contentView.animate().translationX(target).setDuration(150).start();
        else contentView.setTranslationX(target);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || contentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = contentView.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onSwipeStarted(this);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || contentView == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = Math.max(-actionsWidth, Math.min(0, startTranslation + ev.getX() - downX));
                contentView.setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOpen(contentView.getTranslationX() < -actionsWidth / 2f, true);
                if (listener != null) listener.onSwipeSettled(this, open);
                return true;
            default:
                return true;
        }
    }
}
