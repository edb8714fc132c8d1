package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.b_2;
import com.gyf.immersionbar.h_2;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

/**
 * Activity that applies immersion-bar styling each time its content view is set.
 */
public class BaseNewUILightActivity extends BaseLightActivity {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the layout is set, so the status_bar_view lookup in initImmersionBar can find the
    // view.
    initImmersionBar();
  }

  public void initImmersionBar() {
    h_2 immersionBar = h_2.m(this);
    immersionBar.j(!WQChatStyle.isNight(this));
    immersionBar.k(findViewById(R.id.status_bar_view));
    immersionBar.f(R.color.auth_bg_0);
    // Uses the same non-night condition as the call to j above.
    immersionBar.g(!WQChatStyle.isNight(this));
    // enable keyboard handling while keeping the current keyboard mode
    b_2 barParams = immersionBar.k;
    int keyboardMode = barParams.j;
    barParams.i = true;
    barParams.j = keyboardMode;
    immersionBar.r = true;
    immersionBar.d();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    initImmersionBar();
  }
}
