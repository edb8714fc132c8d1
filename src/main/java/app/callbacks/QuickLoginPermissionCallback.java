/*
 * Once the needed permission is granted, configures the quick-login library's authorization page
 * and starts the one-pass login. The page is shown as a dialog sized from the screen and themed
 * for day or night mode. The configuration is installed on the shared QuickLogin instance before
 * onePass is called, and the token result goes to QuickLoginTokenHandler.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.qcloud.tuicore.permission.PermissionCallback;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

public final class QuickLoginPermissionCallback extends PermissionCallback {
  public final NewLoginActivity activity;

  public QuickLoginPermissionCallback(NewLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGranted() {
    int loginMode = NewLoginActivity.loginMode;
    QuickLogin quickLogin = QuickLogin.getInstance();
    NewLoginActivity activity = this.activity;
    // "window" is the same key as Context.WINDOW_SERVICE.
    WindowManager windowManager = (WindowManager) activity.getSystemService("window");
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    // Converts the screen width from pixels to dp, rounding by adding 0.5 before truncating; for
    // example, 1080 px at density 2.75 gives 392.7 + 0.5, so 393 dp.
    int dialogWidth = (int) (metrics.widthPixels / activity.getResources().getDisplayMetrics().density + 0.5F);
    WindowManager heightWindowManager = (WindowManager) activity.getSystemService("window");
    DisplayMetrics heightMetrics = new DisplayMetrics();
    // The height is rounded to whole dp the same way and then halved with another truncation: 2340
    // px at density 2.75 gives 851 dp, and so a 425 dp dialog.
    heightWindowManager.getDefaultDisplay().getMetrics(heightMetrics);
    // dialog takes half of the screen height in dp
    int dialogHeight = (int) ((int) (heightMetrics.heightPixels / activity.getResources().getDisplayMetrics().density + 0.5F) * 0.5);
    // Night mode decides whether the extra colors below are applied and which side each ternary
    // color takes.
    boolean night = WQChatStyle.isNight(activity);

    UnifyUiConfig.Builder builder = new UnifyUiConfig.Builder();
    // Background, navigation and protocol-page title colors are set only in night mode; in day
    // mode the builder keeps its own defaults for them.
    if (night) {
      builder.setBackgroundImageDrawable(new ColorDrawable(-15261397))
          .setNavigationBackgroundColor(-15261397)
          .setNavigationTitleColor(-657931)
          .setProtocolPageNavTitleColor(-657931);
    }

    // setDialogMode receives the computed width and height, so the page opens as a dialog of that
    // size, and setActivityTranslateAnimation names its enter and exit animations.
    quickLogin.setUnifyUiConfig(builder.setStatusBarColor(night ? -15261397 : Color.parseColor("#ffffff"))
        .setStatusBarDarkColor(!night).setNavigationHeight(48)
        .setNavigationTitle("欢迎来到一键登录")
        .setNavigationIcon("login_demo_close").setNavigationIconGravity(5).setNavTitleBold(true)
        .setNavigationIconMargin(ScreenUtil.dip2px(16.0F)).setHideLogo(true)
        .setMaskNumberColor(!night ? -16777216 : -657931).setMaskNumberSize(25).setMaskNumberTypeface(Typeface.SERIF)
        .setMaskNumberTopYOffset(60).setSloganSize(13)
        .setSloganColor(night ? -8549479 : Color.parseColor("#9A9A9A")).setSloganTopYOffset(90)
        .setLoginBtnText("易盾一键登录").setLoginBtnTextColor(-1)
        .setLoginBtnBackgroundRes("login_demo_auth_bt").setLoginBtnWidth(240).setLoginBtnHeight(45)
        .setLoginBtnTextSize(15).setLoginBtnTopYOffset(130)
        .setPrivacyTextStart("我已阅读并同意")
        .setProtocolText("用户协议").setProtocolLink("https://www.baidu.com")
        .setPrivacyTextEnd("").setPrivacyTextColor(night ? -5655619 : Color.parseColor("#292929"))
        .setPrivacyProtocolColor(night ? -9397761 : Color.parseColor("#3F51B5")).setPrivacySize(13)
        .setPrivacyBottomYOffset(24).setPrivacyMarginLeft(40).setPrivacyMarginRight(40)
        .setPrivacyTextMarginLeft(8).setPrivacyTextGravityCenter(true).setPrivacyTextLayoutGravity(17)
        .setPrivacyCheckBoxWidth(20).setPrivacyCheckBoxHeight(20).setHidePrivacySmh(true)
        .setCheckedImageName("login_demo_check_cus").setUnCheckedImageName("login_demo_uncheck_cus")
        .setProtocolPageNavTitle("移动服务及隐私协议", "联通服务及隐私协议", "电信服务及隐私协议")
        .setProtocolPageNavColor(!night ? Color.parseColor("#FFFFFF") : -15261397)
        .setDialogMode(true, dialogWidth, dialogHeight, 0, 0, true).setProtocolDialogMode(true).setPrivacyDialogAuto(true)
        .setActivityTranslateAnimation("xd_dialog_enter", "xd_dialog_exit").build(activity));

    // Starts the one-tap flow; the token handler closes the page and then either reports the error
    // or sends the login request.
    QuickLogin.getInstance().onePass(new QuickLoginTokenHandler(activity));
  }
}
