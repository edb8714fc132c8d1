/*
 * Shows the signature edit screen, filled from the "signature" extra, with a length counter
 * against 128, a text watcher and a save button listener.
 */
package com.calviro.im.profile.newui;

import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.callbacks.MultiTextWatcher;

import com.linkoo.chat.R;

public class NewEditSignatureActivity extends NewBaseProfileActivity {

    public EditText signatureInput;
    public TextView countView;
    public String signature;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_new_edit_signature;
    }

    @Override
    public final String getTitleText() {
        return "修改签名";
    }

    @Override
    public final void initView() {
        signature = getIntent().getStringExtra("signature");
        signatureInput = findViewById(R.id.et_signature);
        countView = findViewById(R.id.tv_signature_count);
        signatureInput.setText(signature);
        // With no extra, the cursor and counter are left alone, so the counter keeps whatever text
        // the layout gives it. With "hello" it reads "5 / 128".
        if (signature != null) {
            signatureInput.setSelection(signatureInput.length());
            countView.setText(signatureInput.length() + " / 128");
        }
        signatureInput.addTextChangedListener(new MultiTextWatcher(this, 4));
        findViewById(R.id.btn_save).setOnClickListener(new MultiActionClickListener(this, 26));
    }
}
