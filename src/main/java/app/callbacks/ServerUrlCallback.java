/*
 * Lets a server URL dialog ask ServerUrlListActivityNew to reload its URL list; refreshServerList
 * simply calls the activity's loadUrlList.
 */
package app.callbacks;

import app.ui.dialog.DialogCallback;
import com.calviro.im.login.newui.ServerUrlListActivityNew;

import java.lang.ref.WeakReference;

public final class ServerUrlCallback implements DialogCallback {
  public final ServerUrlListActivityNew activity;

  public ServerUrlCallback(ServerUrlListActivityNew activity) {
    this.activity = activity;
  }

  @Override
  public void refreshServerList() {
    WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
    activity.loadUrlList();
  }
}
