/*
 * Both touch hooks return false while scrollEnabled is false, so the list neither intercepts nor
 * consumes touches and its tab views handle them alone.
 */
package com.calviro.im.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The bottom tab bar: a RecyclerView that the user can't scroll while scrollEnabled is false, so
 * taps reach the tabs and drags do nothing.
 */
public class TabRecyclerView extends RecyclerView {
    public boolean scrollEnabled = true;

    public TabRecyclerView(Context context) {
        super(context);
    }

    public TabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The && skips super entirely when disabled, so RecyclerView never starts tracking a drag.
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scrollEnabled && super.onTouchEvent(e);
    }
}
