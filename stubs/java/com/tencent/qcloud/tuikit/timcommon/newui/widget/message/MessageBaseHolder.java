// Replaces the chat UI kit's base message row holder (new style).
package com.tencent.qcloud.tuikit.timcommon.newui.widget.message;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.interfaces.ICommonMessageAdapter;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;

public abstract class MessageBaseHolder extends RecyclerView.ViewHolder {
    public ICommonMessageAdapter mAdapter;
    protected OnItemClickListener onItemClickListener;
    public CheckBox mMutiSelectCheckBox;
    public FrameLayout msgContentFrame;
    public ViewGroup mContentLayout;
    private ValueAnimator highLightAnimator;

    public MessageBaseHolder(View itemView) {
        super(itemView);
    }

    public abstract int getVariableLayout();

    public abstract void layoutViews(TUIMessageBean msg, int position);

    public void setAdapter(ICommonMessageAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setHighLightBackground(int color) {
        if (mContentLayout != null) mContentLayout.setBackgroundColor(color);
    }

    public void clearHighLightBackground() {
        if (mContentLayout != null) mContentLayout.setBackground(null);
    }

    /** Flashes the row a few times to point it out. */
    public void startHighLight() {
        stopHighLight();
        highLightAnimator = ValueAnimator.ofInt(0, 6);
        highLightAnimator.setDuration(1800);
        highLightAnimator.addUpdateListener(animation -> {
            int step = (int) animation.getAnimatedValue();
            if (step % 2 == 0) setHighLightBackground(Color.argb(64, 255, 149, 0));
            else clearHighLightBackground();
        });
        highLightAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                clearHighLightBackground();
            }
        });
        highLightAnimator.start();
    }

    public void stopHighLight() {
        if (highLightAnimator != null) {
            highLightAnimator.cancel();
            highLightAnimator = null;
        }
        clearHighLightBackground();
    }
}
