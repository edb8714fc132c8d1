/*
 * Shows the privacy settings screen, where each switch is sent to the server as a numbered setting
 * type. The activity itself is the switch listener: onCheckedChanged finds which row's switch
 * fired, maps it to a type code and calls updateUserSetting, which shows a progress dialog and
 * posts type and value through HttpClient. The add-friend verification row is a click row backed
 * by two parallel lists of labels and server values. Every onResume reloads the logged-in user's
 * profile from the IM SDK and the current user info from the HTTP API, and the results go to
 * callback classes.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.view.View;

import app.callbacks.PrivacySettingCallback;
import app.callbacks.PrivacySettingClickListener;
import app.common2.TaskCallback;
import app.ui.layout.ViewUtils;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import app.account.AccountTypes;

import java.util.ArrayList;

public class PrivacySettingActivity extends BaseLightActivity implements WSwitch.OnCheckedChangeListener {
    public static final int defaultValue = 0;

    public TitleBarLayout titleBar;
    public ProfileCommonRowView phoneSearchRow;
    public ProfileCommonRowView accountSearchRow;
    public ProfileCommonRowView cardSearchRow;
    public ProfileCommonRowView qrcodeSearchRow;
    public ProfileCommonRowView bindDeviceRow;
    public ProfileCommonRowView onlyCodeLoginRow;
    public ProfileCommonRowView addFriendVerifyRow;

    /**
     * Parallel to allowTypeValues: the label at index i stands for the value at index i.
     */
    public final ArrayList<String> allowTypeLabels = new ArrayList<>();
    public final ArrayList<Integer> allowTypeValues = new ArrayList<>();

    /**
     * Holds one of the allow-type values: 0, 1 or 2.
     */
    public int allowTypeDefault = 2;

    @Override
    public void onCheckedChanged(WSwitch buttonView, boolean isChecked) {
        // -1 stays when the view belongs to no mapped row, and then no request is sent; views are
        // matched by identity against each row's switch.
        int type = -1;
        if (buttonView == phoneSearchRow.getSwitchView()) {
            // allow by phone
            type = 3;
        } else if (buttonView == accountSearchRow.getSwitchView()) {
            // allow by account
            type = 2;
        } else if (buttonView == cardSearchRow.getSwitchView()) {
            // allow by card
            type = 5;
        } else if (buttonView == qrcodeSearchRow.getSwitchView()) {
            // allow by qrcode
            type = 4;
        } else if (buttonView == bindDeviceRow.getSwitchView()) {
            // Full mapping: phone 3, account 2, card 5, QR code 4, bind device 1, code-only login
            // 6.
            type = 1;
        } else if (buttonView == onlyCodeLoginRow.getSwitchView()) {
            type = 6;
        }
        if (type != -1) {
            updateUserSetting(type, isChecked);
        }
    }

    /**
     * The switch state is encoded as 1 for on and 2 for off, so turning off phone search sends
     * type=3, value=2. The progress dialog is shown before the request; the result is handled by
     * PrivacySettingCallback.
     */
    public final void updateUserSetting(final int type, boolean checked) {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        baseRequestBean.addParams("type", type);
        baseRequestBean.addParams("value", checked ? 1 : 2);
        ViewUtils.showProgressDialog(this, "", false);
        HttpClient.changeUserSetting(baseRequestBean, new PrivacySettingCallback(this), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        titleBar = findViewById(R.id.privacy_title_bar);
        titleBar.setTitle("隐私设置", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new PrivacySettingClickListener(this, 0));

        phoneSearchRow = findViewById(R.id.pcrv_phone_search);
        accountSearchRow = findViewById(R.id.pcrv_account_search);
        cardSearchRow = findViewById(R.id.pcrv_card_search);
        qrcodeSearchRow = findViewById(R.id.pcrv_qrcode_search);
        bindDeviceRow = findViewById(R.id.pcrv_bind_device);
        onlyCodeLoginRow = findViewById(R.id.pcrv_only_code_login);
        addFriendVerifyRow = findViewById(R.id.pcrv_add_friend_verify);
        // Only six switches are registered; addFriendVerifyRow uses a click listener instead, so
        // its switch never reaches onCheckedChanged.
        phoneSearchRow.setOnSwitchCheckedChangeListener(this);
        accountSearchRow.setOnSwitchCheckedChangeListener(this);
        cardSearchRow.setOnSwitchCheckedChangeListener(this);
        qrcodeSearchRow.setOnSwitchCheckedChangeListener(this);
        bindDeviceRow.setOnSwitchCheckedChangeListener(this);
        onlyCodeLoginRow.setOnSwitchCheckedChangeListener(this);

        allowTypeLabels.add(getResources().getString(R.string.allow_type_allow_any));
        allowTypeLabels.add(getResources().getString(R.string.allow_type_deny_any));
        allowTypeLabels.add(getResources().getString(R.string.allow_type_need_confirm));
        // These values are not in label order: "allow any" maps to 0, "deny any" to 2 and "need
        // confirm" to 1.
        allowTypeValues.add(0);
        allowTypeValues.add(2);
        allowTypeValues.add(1);
        addFriendVerifyRow.setOnClickListener(new PrivacySettingClickListener(this, 1));
    }

    public final void loadLoginUserInfo() {
        // A single-element list holding the logged-in user id, which is the form getUsersInfo
        // takes.
        ArrayList<String> user =
            AccountTypes.listOf(V2TIMManager.getInstance().getLoginUser());
        V2TIMManager.getInstance().getUsersInfo(user, new PrivacySettingCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the switches are refreshed from both the SDK and the HTTP
        // source each time the screen is shown.
        loadLoginUserInfo();
        HttpClient.getCurrUserInfo(new TaskCallback(this, 4), 1);
    }
}
