/*
 * Shows the security settings screen with phone, email, password and device rows. onCreate wires
 * the back arrow and the four rows to one listener class, using codes 0 to 4. onResume re-reads
 * the bound phone and email from the Hawk store on every return, so values changed elsewhere
 * appear without recreating the screen. The rows are kept in fields so that onResume, which runs
 * after onCreate, can update them.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.callbacks.SecuritySettingClickListener;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class NewSecuritySettingActivity extends BaseLightActivity {
    public static final int defaultValue = 0;

    public TitleBarLayout titleBar;
    public ProfileCommonRowView phoneRow;
    public ProfileCommonRowView emailRow;
    public ProfileCommonRowView changePasswordRow;
    public ProfileCommonRowView devicesRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting_new);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        titleBar = findViewById(R.id.security_title_bar);
        titleBar.setTitle("安全设置", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        // Code 0 is the back arrow; the rows below use codes 1 (phone), 2 (email), 3 (password)
        // and 4 (devices).
        titleBar.setOnLeftClickListener(new SecuritySettingClickListener(this, 0));

        phoneRow = findViewById(R.id.pcrv_phone);
        emailRow = findViewById(R.id.pcrv_email);
        changePasswordRow = findViewById(R.id.pcrv_change_password);
        devicesRow = findViewById(R.id.pcrv_devices);
        phoneRow.setOnClickListener(new SecuritySettingClickListener(this, 1));
        emailRow.setOnClickListener(new SecuritySettingClickListener(this, 2));
        changePasswordRow.setOnClickListener(new SecuritySettingClickListener(this, 3));
        devicesRow.setOnClickListener(new SecuritySettingClickListener(this, 4));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing key and an empty stored string both fall back to "未绑定"; any other value is
        // shown as stored.
        String phone = Hawk.get("USER_PHONE", "");
        phoneRow.setRightValue(TextUtils.isEmpty(phone) ? "未绑定" : phone);
        String email = Hawk.get("USER_EMAIL", "");
        emailRow.setRightValue(TextUtils.isEmpty(email) ? "未绑定" : email);
    }
}
