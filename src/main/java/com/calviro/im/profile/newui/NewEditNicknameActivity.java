/*
 * Shows the nickname edit screen, filled from the "nickname" extra that NewSelfDetailActivity
 * passes. It puts the cursor after the text and shows the length against 32, so a six-character
 * nickname reads "6 / 32". It then wires the watcher and the save button.
 */
package com.calviro.im.profile.newui;

import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.callbacks.MultiTextWatcher;

import com.linkoo.chat.R;

public class NewEditNicknameActivity extends NewBaseProfileActivity {

    public EditText nicknameInput;
    public TextView countView;
    public String nickname;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_new_edit_nickname;
    }

    @Override
    public final String getTitleText() {
        return "修改昵称";
    }

    @Override
    public final void initView() {
        nickname = getIntent().getStringExtra("nickname");
        nicknameInput = findViewById(R.id.et_nickname);
        countView = findViewById(R.id.tv_nickname_count);
        nicknameInput.setText(nickname);
        nicknameInput.setSelection(nicknameInput.length());
        countView.setText(nicknameInput.length() + " / 32");
        // Added only after the initial setText, so filling in the value does not trigger it.
        nicknameInput.addTextChangedListener(new MultiTextWatcher(this, 3));
        findViewById(R.id.btn_save).setOnClickListener(new MultiActionClickListener(this, 25));
    }
}
