/*
 * Activity base that reapplies ImmersionBar styling each time content is set, whether by layout ID
 * or by view. Status and navigation bar icons turn dark when the chat style is not night, and the
 * status bar area is taken from the layout's status_bar_view.
 */
package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.BarParams;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

public class BaseNewUILightActivity extends BaseLightActivity {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the content is set so that findViewById can locate the status bar view in the new
    // layout.
    initImmersionBar();
  }

  public void initImmersionBar() {
    ImmersionBar immersionBar = ImmersionBar.with(this);
    immersionBar.statusBarDarkFont(!WQChatStyle.isNight(this));
    immersionBar.statusBarView(findViewById(R.id.status_bar_view));
    immersionBar.navigationBarColor(R.color.auth_bg_0);
    // Uses the same non-night condition as the statusBarDarkFont call above.
    immersionBar.navigationBarDarkIcon(!WQChatStyle.isNight(this));
    // enable keyboard handling while keeping the current keyboard mode
    BarParams barParams = immersionBar.getBarParams();
    int keyboardMode = barParams.keyboardMode;
    immersionBar.keyboardEnable(true, keyboardMode);
    immersionBar.init();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    initImmersionBar();
  }
}
