/*
 * A Consumer that sets or clears isDefault on each ServerUrlBean it receives. Variants 0 and 2 set
 * the flag, while 1 and any other value clear it. The two pairs differ only in which list screen's
 * static field they read; the flag they write is the same.
 */
package app.callbacks;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.login.serverurl.ServerUrlListActivity;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public final class ServerUrlDefaultSetter implements Consumer {
  public final int variant;

  public ServerUrlDefaultSetter(int variant) {
    this.variant = variant;
  }

  @Override
  public final void accept(Object value) {
    switch (this.variant) {
      case 0:
         {
          // Any value that is not a ServerUrlBean makes accept throw ClassCastException.
          ServerUrlBean it = (ServerUrlBean) value;
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          it.isDefault = true;
          break;
        }
      case 1:
         {
          ServerUrlBean it = (ServerUrlBean) value;
          WeakReference instanceRef = ServerUrlListActivityNew.instanceRef;
          it.isDefault = false;
          break;
        }
      case 2:
         {
          ServerUrlBean it = (ServerUrlBean) value;
          int countdownSeconds = ServerUrlListActivity.countdownSeconds;
          it.isDefault = true;
          break;
        }
      default:
         {
          ServerUrlBean it = (ServerUrlBean) value;
          int countdownSeconds = ServerUrlListActivity.countdownSeconds;
          it.isDefault = false;
          break;
        }
    }
  }
}
