/*
 * Shows a full-width prompt naming this device's model, whose confirm and cancel clicks go to
 * SettingClickListener kinds 0 and 1. The activity field is never set here; the creator must
 * assign it before confirm is clicked, because that path hands it on.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.linkoo.chat.R;
import com.calviro.im.main.MainActivity;

public final class DeviceBindDialog extends Dialog {
    public MainActivity activity;
    public TextView cancelButton;
    public TextView confirmButton;

    public DeviceBindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_bind_hint_layout);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside touches do nothing, so only the two buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.confirmButton = findViewById(R.id.btn_ok);
        this.cancelButton = findViewById(R.id.btn_cancel);
        TextView tvDeviceName = findViewById(R.id.tv_device_name);
        if (tvDeviceName != null) {
            tvDeviceName.setText(Build.MODEL);
        }
        // The layout must provide btn_ok and btn_cancel; unlike the device-name view they are used
        // without a null check.
        this.confirmButton.setOnClickListener(new SettingClickListener(this, 0));
        this.cancelButton.setOnClickListener(new SettingClickListener(this, 1));
    }
}
