// Replaces the chat UI kit's dialog asking how many popular accounts to add to a group; a valid count goes to its
// listener.
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuigroup.util.PopularAccountCount;

public class PopularAccountDialogNew extends Dialog {
    public interface OnSubmitListener {
        void onSubmit(String number);
    }

    private final EditText input;
    private OnSubmitListener listener;

    public PopularAccountDialogNew(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        input = new EditText(context);
        input.setHint("Number of popular accounts");
        root.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new PopularAccountClickListener(this, 1));
        buttons.addView(cancel);
        Button submit = new Button(context);
        submit.setText("OK");
        submit.setOnClickListener(new PopularAccountClickListener(this, 0));
        buttons.addView(submit);
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public static void onSubmitClick(PopularAccountDialogNew dialog, View view) {
        int number = PopularAccountCount.parse(dialog.input.getText().toString(), 0);
        if (number == 0) {
            ToastUtil.toastShortMessage("请输入 1-" + PopularAccountCount.max(0) + " 之间的数量");
            return;
        }
        if (dialog.listener != null) dialog.listener.onSubmit(String.valueOf(number));
        dialog.dismiss();
    }

    public static void onCancelClick(PopularAccountDialogNew dialog, View view) {
        dialog.dismiss();
    }
}
