// Replaces the chat UI kit's typed click listener under its short name: the tree's TypedClickListener.
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom;

import android.view.View;

public final class a_2 implements View.OnClickListener {
    private final TypedClickListener listener;

    public a_2(Object target, Object extra, int code, int type) {
        this.listener = new TypedClickListener(target, extra, code, type);
    }

    public a_2(Object target, int code, Object extra, int type) {
        this.listener = new TypedClickListener(target, extra, code, type);
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }
}
