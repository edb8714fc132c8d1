// Replaces the chat UI kit's two-button alert dialog.
package com.tencent.qcloud.tuikit.timcommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCommonAlertDialog extends Dialog {
    public interface AlertDialogListener {
        void onOK();

        void onCancel();
    }

    private int dialogType;

    public MyCommonAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog; an empty button text leaves that button out. */
    public void init(boolean cancelable, String title, String message, String okText, String cancelText,
                     AlertDialogListener listener) {
        setCancelable(cancelable);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 40, 48, 24);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, 24, 0, 24);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (!TextUtils.isEmpty(cancelText)) {
            Button cancel = new Button(context);
            cancel.setText(cancelText);
            cancel.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onCancel();
            });
            buttons.addView(cancel);
        }
        if (!TextUtils.isEmpty(okText)) {
            Button ok = new Button(context);
            ok.setText(okText);
            ok.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onOK();
            });
            buttons.addView(ok);
        }
        root.addView(buttons);
        setContentView(root);
    }

    /** The type tells dialogs of one screen apart (for example 1000 for a plain notice). */
    public void setDialogType(int type) {
        this.dialogType = type;
    }

    public int getDialogType() {
        return dialogType;
    }
}
