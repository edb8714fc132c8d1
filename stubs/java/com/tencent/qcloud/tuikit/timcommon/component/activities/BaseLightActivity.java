// Replaces the chat UI kit's base screen: an AppCompat activity in the chosen theme and language.
package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuicore.TUIThemeManager;

public class BaseLightActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TUIThemeManager.getInstance().applyLanguage(this);
    }
}
