/*
 * A TextView that keeps its initial text in normalText and holds the timer and counting flag used
 * by the countdown. When the view leaves the window it cancels any running timer and clears
 * counting. No tick then reaches a detached view, and a reattached view starts idle.
 */
package com.chen.apilibrary.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get code" button: once a code is sent it is disabled and counts down (tickFormat with the
 * seconds left), then shows its normal text again.
 */
public class CountdownTextView extends TextView {
    public CountDownTimer timer;
    public boolean counting;
    public CharSequence normalText;
    public String tickFormat = "%ds";
    public long totalMillis = 60000L;
    public long intervalMillis = 1000L;

    public CountdownTextView(Context context) {
        this(context, null);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = getText();
        // An empty or absent text from the layout falls back to the default label.
        if (normalText == null || normalText.length() == 0) normalText = "获取验证码";
        setText(normalText);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        counting = false;
    }
}
