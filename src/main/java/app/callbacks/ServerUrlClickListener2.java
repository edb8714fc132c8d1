/*
 * Handles clicks on ServerUrlListActivityNew's controls, one action per variant. The actions are
 * going back, opening a ServerUrlDialog2, starting a countdown, or switching mode off or on.
 */
package app.callbacks;

import android.view.View;

import app.ui.dialog.ServerUrlDialog2;
import com.calviro.im.login.newui.ServerUrlListActivityNew;

import java.lang.ref.WeakReference;

public final class ServerUrlClickListener2 implements View.OnClickListener {
  public final int variant;

  public final ServerUrlListActivityNew activity;

  public ServerUrlClickListener2(ServerUrlListActivityNew activity, int variant) {
    this.variant = variant;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      case 0:
         {
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          activity.onBackPressed();
          break;
        }
      case 1:
         {
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          // The layout is built before show. The checker is a ServerUrlCallback, so the dialog can
          // make this activity reload its URL list.
          ServerUrlDialog2 dialog = new ServerUrlDialog2(activity);
          dialog.buildLayout();
          dialog.checker = new ServerUrlCallback(activity);
          dialog.show();
          break;
        }
      case 2:
         {
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          // Passes false to startCountdown.
          activity.startCountdown(false);
          break;
        }
      case 3:
         {
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          activity.switchMode(false);
          break;
        }
      // Every variant above 3 switches mode on.
      default:
         {
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          activity.switchMode(true);
          break;
        }
    }
  }
}
