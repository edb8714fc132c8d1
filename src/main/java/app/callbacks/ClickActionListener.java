/*
 * Routes a view click to one of nine actions chosen by variant, casting target to the type that
 * action needs. The actions are opening one of two server URL list screens from a ServerUrlView's
 * context, finishing one of four activities, logging out through TUILogin, or calling
 * onBackPressed on a theme screen. Variant and target are fixed at construction, so each instance
 * performs one action for its whole lifetime.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.calviro.im.login.LanguageSelectActivity;
import com.calviro.im.login.ResetPasswordActivity;
import com.calviro.im.login.StyleSelectActivity;
import com.calviro.im.login.ThemeSelectActivity;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.login.newui.ServerUrlView;
import com.calviro.im.login.serverurl.ServerUrlListActivity;
import com.calviro.im.profile.AboutIMActivity;
import com.tencent.qcloud.tuicore.TUILogin;

public final class ClickActionListener implements View.OnClickListener {
  /**
   * Selects the switch branch in onClick: 0 to 7 each have their own case, and any other value
   * falls to the ThemeSelectActivity branch.
   */
  public final int variant;

  /**
   * Must be of the type the chosen variant casts to, otherwise onClick throws ClassCastException.
   */
  public final Object target;

  public ClickActionListener(Object target, int variant) {
    this.variant = variant;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      case 0:
         {
          ServerUrlView serverUrlView = (ServerUrlView) this.target;
          Intent intent = new Intent(serverUrlView.context, ServerUrlListActivityNew.class);
          serverUrlView.context.startActivity(intent);
          break;
        }
      case 1:
         {
          ((AboutIMActivity) this.target).finish();
          break;
        }
      case 2:
         {
          // Variants 2 and 3 differ only in the LogoutCallback variant, 1 or 2, that receives the
          // logout result.
          TUILogin.logout(new LogoutCallback(this, 1));
          break;
        }
      case 3:
         {
          TUILogin.logout(new LogoutCallback(this, 2));
          break;
        }
      case 4:
         {
          com.calviro.im.widget.ServerUrlView serverUrlView = (com.calviro.im.widget.ServerUrlView) this.target;
          Intent intent = new Intent(serverUrlView.context, ServerUrlListActivity.class);
          serverUrlView.context.startActivity(intent);
          break;
        }
      case 5:
         {
          ((LanguageSelectActivity) this.target).finish();
          break;
        }
      case 6:
         {
          ((ResetPasswordActivity) this.target).finish();
          break;
        }
      case 7:
         {
          ((StyleSelectActivity) this.target).finish();
          break;
        }
      default:
         {
          ((ThemeSelectActivity) this.target).onBackPressed();
          break;
        }
    }
  }
}
