/*
 * Shows the account ID edit screen. initView fills the input from the "id" extra that
 * NewSelfDetailActivity sends and puts the cursor at the end. It then shows a character count out
 * of 20 and the current ID, and attaches the text watcher and the save button listener.
 */
package com.calviro.im.profile.newui;

import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.callbacks.MultiTextWatcher;

import com.linkoo.chat.R;

public class NewEditIdActivity extends NewBaseProfileActivity {

    public EditText idInput;
    public TextView idCountView;
    public TextView currentIdView;
    public String accountId;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_new_edit_id;
    }

    @Override
    public final String getTitleText() {
        return "修改账号";
    }

    @Override
    public final void initView() {
        accountId = getIntent().getStringExtra("id");
        idInput = findViewById(R.id.et_id);
        idCountView = findViewById(R.id.tv_id_count);
        currentIdView = findViewById(R.id.tv_current_id);
        idInput.setText(accountId);
        idInput.setSelection(idInput.length());
        idCountView.setText(idInput.length() + " / 20");
        currentIdView.setText("当前账号 " + accountId);
        // Attached after setText, so loading the initial value does not fire the watcher.
        idInput.addTextChangedListener(new MultiTextWatcher(this, 2));
        findViewById(R.id.btn_save).setOnClickListener(new MultiActionClickListener(this, 24));
    }
}
