// Replaces the chat UI kit's one-line input popup; callers receive the entered text.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

public class PopupInputCard {
    public interface OnClickListener {
        void onClick(String result);
    }

    private final Activity activity;
    private String title;
    private String content;
    private OnClickListener listener;

    public PopupInputCard(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setOnPositive(OnClickListener listener) { this.listener = listener; }

    public void show() {
        EditText input = new EditText(activity);
        input.setText(content);
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) listener.onClick(input.getText().toString());
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
