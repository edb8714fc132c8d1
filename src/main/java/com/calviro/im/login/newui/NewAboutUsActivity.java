/*
 * Sets up the About Us screen: immersive status and navigation bars, a title with a back action, a
 * version row filled from a fixed string, and four rows. Those rows report their clicks to a
 * shared listener class with codes 1 to 4. openLink opens a URL in whichever app handles it.
 * onDestroy tears down the dialog held in helper.second.
 */
package com.calviro.im.login.newui;

import app.connection.TaskDispatcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.callbacks.AboutUsClickListener;
import app.ui.dialog.UpdateDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class NewAboutUsActivity extends BaseLightActivity {

    public TaskDispatcher helper;
    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_new);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        TitleBarLayout titleBar = findViewById(R.id.about_title_bar);
        titleBar.setTitle("关于我们", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        // Code 0 marks the back action, while the rows below use codes 1 to 4 on the same listener
        // class.
        titleBar.setOnLeftClickListener(new AboutUsClickListener(this, DEFAULT_CODE));

        // 设置应用版本号
        ProfileCommonRowView pcrvVersion = findViewById(R.id.pcrv_version);
        String versionRightValue = "V2.21";
        pcrvVersion.setRightValue(versionRightValue);

        helper = new TaskDispatcher(this);

        findViewById(R.id.pcrv_check_update).setOnClickListener(new AboutUsClickListener(this, DEFAULT_CODE + 1));
        findViewById(R.id.pcrv_official_website).setOnClickListener(new AboutUsClickListener(this, DEFAULT_CODE + 2));
        findViewById(R.id.pcrv_user_agreement).setOnClickListener(new AboutUsClickListener(this, DEFAULT_CODE + 3));
        findViewById(R.id.pcrv_privacy_policy).setOnClickListener(new AboutUsClickListener(this, DEFAULT_CODE + 4));
    }

    /**
     * Any failure while parsing or launching becomes a short toast instead of a crash, for example
     * when no installed app can view the URI.
     */
    public final void openLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.toastShortMessage("链接无效");
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            // Dismissing a dialog that is still showing before the activity goes away avoids a
            // leaked window. Nulling the field then drops the reference.
            UpdateDialog loadingDialog = (UpdateDialog) helper.second;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            helper.second = null;
        }
        super.onDestroy();
    }
}
